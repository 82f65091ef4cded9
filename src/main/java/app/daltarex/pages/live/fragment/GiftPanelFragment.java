/*
 * Shows a grid of gifts whose ids come from the fragment arguments, and sends a gift to the live
 * show on each tap of the send button, the burst button or the already selected cell.
 * onActivityCreated must run loadGifts and setLiveId before bindViews, because bindViews builds
 * the adapter from the loaded list and fetches the live info that holds the remaining counts for
 * free gifts. GiftStockTracker pairs those counts with the gift list, and onSendGift lowers a
 * count before each request and raises it again if the request fails. Each send runs on a lazily
 * created background executor. Successful sends go to the selected gift's PendingGift, whose
 * countdown posts a summary text message once taps stop.
 */
package app.daltarex.pages.live.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.futures.FutureCallbacks;
import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;
import app.daltarex.DaltaRexConfig;
import app.daltarex.LayoutIds;
import app.daltarex.ViewIds;
import app.daltarex.DrawableIds;
import app.daltarex.StringResources;
import app.daltarex.ColorRes;
import app.util.BooleanUtils;
import app.util.CollectionUtils;
import app.util.ResourceUtils;

import ycl.daltarex.model.Gift;
import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.GiftApi;
import ycl.daltarex.model.network.NetworkLive;
import ycl.daltarex.network.SimpleDb;
import ycl.daltarex.pages.live.MessageDispatcher;

/**
 * Extends AudienceListenerFragment, which supplies the listener used below for coin, message and
 * limit notices.
 */
public class GiftPanelFragment extends AudienceListenerFragment {
    @Nullable
    private Activity activity;
    @NonNull
    private List<Gift.GiftItem> gifts = new ArrayList<>();
    /**
     * Set from the arguments before bindViews runs, so the static info request and every send use
     * the show's id.
     */
    private long liveId = 0;
    /**
     * Holds the selected gift and its tap counters; a new instance is made each time a different
     * grid cell is selected.
     */
    private PendingGift selectedGift;
    private GridView gridView;
    private GiftAdapter adapter;
    private View giftRootView;
    private View sendButton;
    private ExecutorService executor = null;
    private TextView countDownText;
    /**
     * Stays false until the static live info arrives; until then free gifts can't be sent and are
     * drawn disabled.
     */
    private boolean dataLoaded;
    @NonNull
    private GiftStockTracker giftStockTracker = new GiftStockTracker(new ArrayList<>(), new ArrayList<>());

    public boolean hasSelectedGift() {
        return selectedGift != null;
    }

    /** True while taps on the selected gift are still waiting to be sent (its countdown runs). */
    public boolean isBusy() {
        // flush sets pendingCount back to 0, so the panel stays busy from the first reserved tap
        // until the countdown posts its summary.
        return selectedGift != null && selectedGift.getPendingCount() > 0;
    }

    private ListenableFuture<Gift.SendGiftResponse> sendGift(final long giftId, final long giftCount) {
        // Created on first use. With no core threads, an unbounded maximum and a SynchronousQueue,
        // each submit that finds no idle thread starts a new one, and threads idle for 60 seconds
        // end.
        if (executor == null) {
            executor = new PfThreadPoolExecutor(
                    0,
                    Integer.MAX_VALUE,
                    60L,
                    TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(),
                    ThreadFactories.named("BUY_GIFT_EXECUTOR"),
                    new ThreadPoolExecutor.DiscardPolicy(),
                    getChildFragmentManager());
        }
        ListeningExecutorService e = MoreExecutors.listeningDecorator(executor);

        return e.submit(new Callable<Gift.SendGiftResponse>() {
            @Override
            public Gift.SendGiftResponse call() throws Exception {
                // Runs on a worker thread: get2 waits for the API call to finish and returns its
                // response as the future's result.
                PromisedTask<Gift.SendGiftResponse, Void, Gift.SendGiftResponse> promise = GiftApi.sendGift(DaltaRexConfig.requireHost().getAccountToken(), giftId, liveId, giftCount)
                        .setNext(new PromisedTask<Gift.SendGiftResponse, Void, Gift.SendGiftResponse>() {
                            @Override
                            public void onErrorCode(int errorCode) {
                                super.onErrorCode(errorCode);
                                // Error code 420 is reported to the listener as not having enough
                                // coins for a live gift.
                                if (errorCode == 420) {
                                    GiftPanelFragment.this.listener.showNotEnoughCoins("live_gift");
                                }
                            }

                            @Override
                            public Gift.SendGiftResponse doWork(Gift.SendGiftResponse response) {
                                return response;
                            }
                        });

                return promise.get2();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (activity == null) {
            return;
        }

        Bundle argument = getArguments();
        if (argument == null) {
            return;
        }

        // The list must be loaded before bindViews creates the adapter from it.
        loadGifts(argument.getLongArray("GiftPanelGIFT_ITEM_ID_LIST"));
        setLiveId(argument.getLong("GiftPanelLIVE_ID"));
        bindViews();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(LayoutIds.daltarex_gift_gridview, container, false);
        gridView = (GridView) root.findViewById(ViewIds.gridView);
        return root;
    }

    private void bindViews() {
        // Without the gift root view in the activity layout, no buttons, adapter or live info
        // request are set up.
        if (activity.findViewById(ViewIds.gift_root_view) == null) {
            return;
        }
        giftRootView = activity.findViewById(ViewIds.gift_root_view);
        final View giftBurstSend = giftRootView.findViewById(ViewIds.burst_send);
        sendButton = giftRootView.findViewById(ViewIds.send_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClick();
            }
        });

        countDownText = (TextView) giftRootView.findViewById(ViewIds.text_count_down);
        giftBurstSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClick();
            }
        });

        adapter = new GiftAdapter(activity, gifts);
        if (gridView != null) {
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
                    onGridItemClick((GridView) parent, view, position, id);
                }
            });
        }

        // Loads the remaining counts for free gifts asynchronously; a null response leaves
        // dataLoaded false, so free gifts stay blocked.
        NetworkLive.getStaticLiveInfo(liveId).chainTo(new PromisedTask.ResultTask<Live.GetStaticLiveInfoResponse>() {
            @Override
            public void onResult(Live.GetStaticLiveInfoResponse response) {
                if (response != null) {
                    dataLoaded = true;
                    //Update free gifts' left counter.
                    giftStockTracker = new GiftStockTracker(response.remainGifts, gifts);
                    //To trigger gridView rebind again.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    protected void onGridItemClick(@NonNull GridView parent, View view, int position, long id) {
        // Tapping the cell that is already selected sends another gift instead of selecting it
        // again; selectedPosition starts invalid, so the first tap always selects.
        if (adapter.selectedPosition == position) {
            onSendGift(selectedGift);
            return;
        }
        // loadGifts keeps whatever SimpleDb returns for each id, so a cell may have no gift;
        // tapping it changes nothing.
        if (gifts.get(position) == null) {
            return;
        }
        selectedGift = new PendingGift(gifts.get(position));
        sendButton.setEnabled(true);
        adapter.setSelectedPosition(position);
    }

    protected void onSendClick() {
        onSendGift(selectedGift);
    }

    protected void onSendGift(final PendingGift pending) {

        if (pending == null) {
            return;
        }

        // Free gifts can't be sent before the remaining counts are loaded, nor once their free limit is used up.
        boolean needPreventQuickSend = !dataLoaded && pending.giftItem.cost != null && pending.giftItem.cost == 0;
        if (!needPreventQuickSend) {
            if (pending.giftItem.id != null) {
                needPreventQuickSend = giftStockTracker.isFreeLimited(pending.giftItem.id)
                        && !giftStockTracker.hasRemain(pending.giftItem.id);
            }
        }

        if (needPreventQuickSend) {
            this.listener.showMessage(DaltaRexConfig.getAppContext().getString(StringResources.daltarex_free_gift_exceed_limit, selectedGift.giftItem.limit));
            return;
        }
        // The reservation and the count decrease happen before the request, so a quick second tap
        // already sees the lowered count; onFailure undoes both.
        pending.reservePending();
        giftStockTracker.consumeRemain(pending.giftItem.id);
        // Each request sends one gift, matching the single reservation made for this tap.
        FutureCallbacks.addCallback(sendGift(pending.giftItem.id, 1), new FutureCallback<Gift.SendGiftResponse>() {
            @Override
            public void onSuccess(Gift.SendGiftResponse response) {
                // A missing response or remain field is handled like a failed send, so the
                // reservation and count are restored.
                if (response == null || response.remain == null) {
                    onFailure(new Throwable("coin is not enough"));
                    return;
                }
                // addGift restarts the three-second countdown, and the message carries the running
                // total sent since the last flush.
                pending.addGift();
                MessageDispatcher.getInstance().sendGiftMessage(String.valueOf(pending.giftItem.id), pending.getSentCount());
                // Refresh the grid once a free gift has run out.
                if (giftStockTracker.isFreeLimited(pending.giftItem.id)
                        && !giftStockTracker.hasRemain(pending.giftItem.id)) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                pending.cancelPending();
                giftStockTracker.restoreRemain(pending.giftItem.id);
            }
        });
    }

    /**
     * Keeps the input order and one entry per id, including any null lookups; null or empty input
     * leaves the current list as it is.
     */
    private final void loadGifts(final long... giftIds) {
        if (giftIds == null || giftIds.length <= 0) {
            return;
        }
        final List<Gift.GiftItem> tmp = new ArrayList<>();
        for (long giftId : giftIds) {
            final Gift.GiftItem gift = SimpleDb.getInstance().getGift(giftId);
            tmp.add(gift);
        }

        this.gifts = tmp;
    }

    private final void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    /**
     * Pairs the server's remaining counts with the gift list. The local counts are changed in
     * place as sends are reserved or fail, and are replaced when the live info is fetched again.
     */
    private static class GiftStockTracker {
        @NonNull
        private final List<Live.GetStaticLiveInfoResponse.RemainGift> remainGifts;
        private final List<Gift.GiftItem> gifts;

        private GiftStockTracker(@NonNull List<Live.GetStaticLiveInfoResponse.RemainGift> remainGifts, @NonNull List<Gift.GiftItem> gifts) {
            this.remainGifts = remainGifts;
            this.gifts = gifts;
        }

        /**
         * Returns whether the given gift still has a remaining count.
         */
        private boolean hasRemain(long giftId) {
            // A gift that has no entry in the remaining list counts as having nothing left.
            boolean hasRemain = false;

            if (CollectionUtils.isEmpty(remainGifts)) {
                return hasRemain;
            }

            for (Live.GetStaticLiveInfoResponse.RemainGift remainGift : remainGifts) {
                if (remainGift.id == giftId) {
                    hasRemain = remainGift.remain > 0;
                    break;
                }
            }
            return hasRemain;
        }

        /**
         * Returns whether the given gift is free and has a limit.
         */
        private boolean isFreeLimited(long giftId) {
            // A gift counts as free-limited only when it is listed with a positive limit and a
            // cost of exactly 0; a null cost means not free.
            boolean freeLimited = false;

            if (CollectionUtils.isEmpty(gifts)) {
                return freeLimited;
            }

            for (Gift.GiftItem giftItem : gifts) {
                if (giftItem.id != null && giftItem.id.longValue() == giftId) {
                    freeLimited = giftItem.limit > 0
                            && giftItem.cost != null
                            && giftItem.cost == 0;
                    break;
                }

            }
            return freeLimited;
        }

        /**
         * Only the first entry with a matching id changes; a gift with no entry is left alone.
         */
        private void restoreRemain(long giftId) {
            if (CollectionUtils.isEmpty(remainGifts)) {
                return;
            }

            for (Live.GetStaticLiveInfoResponse.RemainGift remainGift : remainGifts) {
                if (remainGift.id == giftId) {
                    remainGift.remain += 1;
                    break;
                }
            }
        }

        private void consumeRemain(long giftId) {
            if (CollectionUtils.isEmpty(remainGifts)) {
                return;
            }

            for (Live.GetStaticLiveInfoResponse.RemainGift remainGift : remainGifts) {
                if (remainGift.id == giftId) {
                    remainGift.remain -= 1;
                    break;
                }
            }
        }
    }

    /**
     * Counts reserved and confirmed sends for one selected gift, and batches the confirmations
     * into one text message after a quiet countdown. Counter methods are synchronized because the
     * send callbacks and the handler both reach them.
     */
    private class PendingGift {
        long countdownMillis = 3000L;
        long pendingCount;
        long sentCount;
        /**
         * Made in the constructor, so it posts to the looper of the thread that creates the
         * PendingGift; onGridItemClick creates it from a grid tap.
         */
        private final Handler handler = new Handler();
        final Gift.GiftItem giftItem;

        private PendingGift(@NonNull final Gift.GiftItem giftItem) {
            this.giftItem = giftItem;
        }


        private synchronized void cancelPending() {
                pendingCount--;
        }

        private synchronized void flush() {
            // With nothing sent since the last flush, no message is posted; otherwise both
            // counters go back to zero.
            Log.debug("GiftGridFragment", "flush gift:" + giftItem.singularName + ", count:" + sentCount);

            if (sentCount <= 0) {
                return;
            } else {
                // For example, sentCount 3 gives "sent 3 " plus the plural name, and sentCount 1
                // uses the singular name.
                MessageDispatcher.getInstance().sendTextMessage(String.format(Locale.US, "sent %d ", sentCount) + (sentCount > 1 ? giftItem.pluralName : giftItem.singularName));
                sentCount = 0;
                pendingCount = 0;
            }
        }

        /**
         * Each confirmed send resets the countdown to 3000 ms and restarts the ticking at once, so
         * the summary waits until taps stop.
         */
        private synchronized void addGift() {
            countdownMillis = 3000L;
            handler.removeCallbacks(flushRunnable);
            sentCount++;
            handler.post(flushRunnable);
        }

        private synchronized void reservePending() {
            pendingCount++;
        }

        private final Runnable flushRunnable = new Runnable() {
            @Override
            public void run() {
                // From 3000 ms the ticks show 30, 29 and so on down to 0, one every 100 ms; the
                // next tick finds -100, stops posting and flushes, about 3.1 seconds after the
                // last send.
                if (getCountdown() < 0L) {
                    getHandler().removeCallbacks(this);
                    // countdown finished, post the summary message.
                    flush();
                } else {
                     // show the remaining countdown.
                     countDownText.setText(String.valueOf(getCountdown()/100));
                    // update countdown timer every 100ms.
                    getHandler().postDelayed(this, 100L);
                }
                //decrease for next countdown tick.
                countdownMillis -= 100;
            }
        };

        private long getCountdown() {
            return countdownMillis;
        }

        private Handler getHandler() {
            return handler;
        }

        private long getPendingCount() {
            return pendingCount;
        }

        private long getSentCount() {
            return sentCount;
        }
    }


    /**
     * Binds each gift to a grid cell and shows the selection and whether the gift can be sent now.
     */
    class GiftAdapter extends BaseAdapter {
        class ViewHolder {
            private ImageView image;
            private TextView pointText;
            /**
             * The gift last bound to this recycled cell, so the image and price are set again only
             * when the cell shows a different gift.
             */
            private long giftId;
            private ImageView pointIcon;
        }
        private final List<Gift.GiftItem> gifts;
        private final LayoutInflater inflater;
        /**
         * Cleared to INVALID_POSITION at first, so no cell starts activated.
         */
        private int selectedPosition = GridView.INVALID_POSITION;

        GiftAdapter(final Context context, final List<Gift.GiftItem> gifts) {
            this.gifts = gifts;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Gift.GiftItem getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id; onGridItemClick also works by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(LayoutIds.daltarex_view_item_gift, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(ViewIds.gift_image);
                holder.pointText = (TextView) convertView.findViewById(ViewIds.gift_point);
                holder.pointIcon = (ImageView) convertView.findViewById(ViewIds.gift_point_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Set the selected state
            convertView.setActivated(selectedPosition == position);
            convertView.setBackground(ResourceUtils.getDrawable(DrawableIds.daltarex_image_selector_gift));

            final Gift.GiftItem gift = gifts.get(position);
            // gift.id is compared with the cached primitive id through equals, so a cell showing
            // the same gift skips the image and price work.
            if (gift != null && gift.id != null && gift.id.equals(holder.giftId) == false) {
                final boolean isFree = BooleanUtils.toInt(gift.cost)  == 0;
                if (gift.images != null) {
                    holder.image.setImageURI(Uri.parse(gift.images.store));
                }
                holder.pointText.setText(isFree ? getString(StringResources.daltarex_gift_free) : String.valueOf(gift.cost));
                holder.pointIcon.setVisibility(isFree ? View.GONE : View.VISIBLE);
                holder.giftId = gift.id;
            }
            boolean isActiveGift = true;

            if (gift != null) {
                // The gift is shown disabled when either of these holds:
                // A: dataLoaded is false && gift cost is free.
                // B: gift id isn't null && the free limit gift has no remain && this gift is free limited.
                isActiveGift = dataLoaded || gift.cost == null || gift.cost != 0;
                if (gift.id != null) {
                    isActiveGift = isActiveGift
                            && (!giftStockTracker.isFreeLimited(gift.id)
                            || giftStockTracker.hasRemain(gift.id));
                }
            }

            if (isActiveGift) {
                int giftCountColor = DaltaRexConfig.getAppContext().getResources().getColor(ColorRes.daltarex_text_style_l);
                holder.pointText.setTextColor(giftCountColor);
                // Color 0 replaces the disabled tint, so a recycled cell that was drawn disabled
                // loses its grey.
                holder.image.setColorFilter(0);
                holder.pointIcon.setColorFilter(0);
            } else {
                int disableColor = DaltaRexConfig.getAppContext().getResources().getColor(ColorRes.daltarex_button_background);
                holder.pointText.setTextColor(disableColor);
                // SRC_IN paints the image's visible pixels in the disabled color, greying out both
                // the gift and the coin icon.
                PorterDuffColorFilter disableFilter = new PorterDuffColorFilter(disableColor, PorterDuff.Mode.SRC_IN);
                holder.image.setColorFilter(disableFilter);
                holder.pointIcon.setColorFilter(disableFilter);
            }
            return convertView;
        }
    }
}
