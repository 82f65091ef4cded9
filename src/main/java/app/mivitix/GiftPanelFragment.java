/*
 * Shows a live room's gift catalogue as pages in a ViewPager, with eight gift ids per page.
 * onCreateView inflates the layout and keeps the root view and pager. onActivityCreated then
 * stores the activity, parses the room info from the arguments and calls loadGifts. loadGifts
 * shows a waiting circle, fetches the gift items asynchronously and passes their ids to
 * setupPages. setupPages builds one GiftPageFragment per slice of ids and installs a fresh
 * adapter. hasVisiblePage and isBusy ask the pages of the current adapter, and both return false
 * before any pages exist.
 */
package app.mivitix;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.common.primitives.Longs;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

import app.futures.FutureCallbacks;

import ycl.daltarex.model.Gift;
import ycl.daltarex.network.SimpleDb;
import ycl.daltarex.pages.live.LiveRoomInfo;
import app.daltarex.pages.live.fragment.AudienceListenerFragment;
import app.daltarex.pages.live.fragment.GiftPageFragment;

public class GiftPanelFragment extends AudienceListenerFragment {
    public LiveRoomInfo roomInfo;

    public GiftPagerAdapter adapter;
    public ViewPager pager;
    public FragmentActivity activity;
    public View rootView;

    /**
     * Does nothing while activity is null, which holds until onActivityCreated stores it.
     * runOnUiThread makes the page fragments and the adapter be created on the main thread,
     * whatever thread delivers the id list.
     */
    public final void setupPages(final List<Long> giftIds) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<GiftPageFragment> fragments = new ArrayList<>();
                    // Eight gifts per page.
                    for (int i = 0; i < Math.ceil(giftIds.size() / 8.0); i++) {
                        GiftPageFragment f = new GiftPageFragment();
                        // The end index is clamped to the list size, so the last page holds the
                        // remainder. With 19 ids, page 2 takes subList(16, 19), which is three
                        // ids; Longs.toArray then copies the slice into a long[].
                        List<Long> subGiftIds = giftIds.subList(i * 8, (i + 1) * 8 > giftIds.size() ? giftIds.size() : (i + 1) * 8);
                        Bundle pageArgument = new Bundle();
                        pageArgument.putLongArray(
                                "GiftPanelGIFT_ITEM_ID_LIST",
                                Longs.toArray(subGiftIds));
                        // Reads roomInfo.live.liveId, so this relies on onActivityCreated having
                        // parsed room info from the arguments.
                        pageArgument.putLong("GiftPanelLIVE_ID", roomInfo.live.liveId);

                        f.setArguments(pageArgument);
                        fragments.add(f);
                    }
                    // The child fragment manager is used because the pages live inside this
                    // fragment. Each call replaces the adapter, so hasVisiblePage and isBusy only
                    // see the latest set of pages.
                    adapter = new GiftPagerAdapter(getChildFragmentManager(), fragments);
                    pager.setAdapter(adapter);
                }
            });
        }
    }

    /**
     * Uses rootView, so it needs onCreateView to have run first; onActivityCreated, which calls
     * this, comes after onCreateView in the fragment lifecycle.
     */
    public final void loadGifts() {
        if (rootView.findViewById(R.id.waitingCircle) != null)
            rootView.findViewById(R.id.waitingCircle).setVisibility(View.VISIBLE);

        FutureCallbacks.addCallback(SimpleDb.getInstance().getGiftItems(), new FutureCallback<List<Gift.GiftItem>>() {
            @Override
            public void onSuccess(List<Gift.GiftItem> result) {
                // Ids are collected in the order the results arrive, so pages and slots follow
                // that order.
                List<Long> giftIds = new ArrayList<>();
                for (Gift.GiftItem gi : result)
                    giftIds.add(gi.id);

                setupPages(giftIds);
                if (rootView.findViewById(R.id.waitingCircle) != null)
                    rootView.findViewById(R.id.waitingCircle).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure the waiting circle is hidden and no pages are built.
                Log.debugThrowable("GiftPanel", "", t);
                if (rootView.findViewById(R.id.waitingCircle) != null)
                    rootView.findViewById(R.id.waitingCircle).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (getArguments() != null)
            roomInfo = LiveRoomInfo.parse(getArguments().getString("ARG_LIVE_ROOM_INFO"));
        loadGifts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.daltarex_fragment_gift_panel, container, false);
        pager = v.findViewById(R.id.gift_pager);
        // The empty listener makes the root clickable, so touches on empty parts of the panel are
        // consumed here instead of reaching views behind it.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rootView = v;

        return v;
    }

    /**
     * Returns true as soon as any page reports a selected gift.
     */
    public boolean hasVisiblePage() {
        if(adapter != null && adapter.pages != null){
            for(GiftPageFragment f : adapter.pages){
                if(f.hasSelectedGift())
                    return true;
            }
        }
        return false;
    }

    /** True while a page's gift taps are still waiting to be sent. */
    public boolean isBusy() {
        if (adapter != null && adapter.pages != null) {
            for (GiftPageFragment f : adapter.pages) {
                if (f.isBusy())
                    return true;
            }
        }
        return false;
    }

    /**
     * Serves the fixed list it was given, and each position indexes straight into pages.
     */
    public static class GiftPagerAdapter extends FragmentPagerAdapter {
        public List<GiftPageFragment> pages;

        public GiftPagerAdapter(FragmentManager fm, List<GiftPageFragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }
    }
}
