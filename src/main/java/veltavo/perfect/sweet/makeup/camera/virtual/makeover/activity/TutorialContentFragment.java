/*
 * Shows a paged tutorial in which each page fragment reads a serializable Tutorial from its
 * arguments, fills a background image, title and description, and can play a video bundled with
 * the app. When a page's video finishes, the pager moves to the next page unless that page is an
 * in-app purchase page. The pager adapter owns the ordered list of page fragments and a reference
 * to its ViewPager. setViewPager must be called before addTutorialFragment, because adding scrolls
 * the pager to the new page. Each tutorial fragment gets a back-link to the adapter so its video
 * callback can reach the pager.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.TextureVideoView;

import com.pf.common.android.PackageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.ResourceUtils;

public class TutorialContentFragment extends Fragment
{
    public Tutorial tutorial;
    public TextureVideoView videoView;
    public TutorialPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.opening_tutorial_content, container, false);

        // The Tutorial is parsed in setArguments. A fragment with no arguments gets null here, and
        // the inflated layout is returned without any content filled in.
        final Tutorial tutorial = getTutorial();
        if (tutorial != null)
        {
            ImageView bgView = (ImageView) view.findViewById(R.id.opening_tutorial_background);
            // bg is a boxed resource id, so null means keep the layout's default background.
            if (bgView != null && tutorial.bg != null)
            {
                bgView.setImageResource(tutorial.bg);
            }

            TextView title = (TextView) view.findViewById(R.id.opening_tutorial_title);
            if (title != null && tutorial.title != null)
            {
                // color is a @ColorRes id resolved to an actual color before any text is set.
                if (tutorial.color != null) title.setTextColor(ResourceUtils.getColor(tutorial.color));
                // In CDATA mode the resource string contains HTML markup and is parsed with
                // Html.fromHtml. Otherwise setText(int) resolves the plain string resource
                // directly. Unless hasShadow is set, the shadow is cleared by using a zero radius
                // and the font switches to sans-serif-light.
                if (tutorial.isCDATAString)
                {
                    if (!tutorial.hasShadow)
                    {
                        title.setShadowLayer(0,0,0,0);
                        title.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                    }

                    title.setText(Html.fromHtml(getString(tutorial.title)));
                }
                else
                {
                    title.setText(tutorial.title);
                }
            }

            TextView desc = (TextView) view.findViewById(R.id.opening_tutorial_description);
            if (desc != null && tutorial.desc != null)
            {
                if (tutorial.color != null) desc.setTextColor(ResourceUtils.getColor(tutorial.color));
                if (tutorial.isCDATAString)
                {
                    if (!tutorial.hasShadow)
                    {
                        desc.setShadowLayer(0,0,0,0);
                        desc.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                    }

                    desc.setText(Html.fromHtml(getString(tutorial.desc)));
                }
                else
                {
                    desc.setText(tutorial.desc);
                }
            }

            // Stored in a field so the fragment keeps a handle on its video view.
            videoView = (TextureVideoView) view.findViewById(R.id.opening_tutorial_video);
            // Only tutorials built with isVideo true get a video. The short constructor leaves
            // isVideo false and videoSourceId at -1.
            if (videoView != null && tutorial.isVideo && bgView != null)
            {
                initVideo(videoView, tutorial.videoSourceId, bgView, tutorial.bg);
            }
        }
        return view;
    }

    public final void initVideo(TextureVideoView targetVideoView, int videoSourceId, final ImageView bgImageView, final Integer bgRes)
    {
        targetVideoView.setListener(new TextureVideoView.Listener()
        {
            @Override
            public void onError()
            {

            }

            @Override
            public void onCompletion()
            {
                if (pagerAdapter == null) {
                    return;
                }
                // Example: on page 0 of 3, nextItem is 1, which is less than 3, so the pager
                // scrolls to page 1. On the last page nextItem equals getCount() and nothing
                // happens.
                ViewPager viewPager = TutorialPagerAdapter.getViewPager(pagerAdapter);
                int nextItem = viewPager.getCurrentItem() + 1;
                if (nextItem < pagerAdapter.getCount())
                {
                    // getItem returns the adapter's own stored fragment instance, so the page
                    // checked here is the one the pager will show.
                    TutorialContentFragment fragment = (TutorialContentFragment) pagerAdapter.getItem(nextItem);
                    if (fragment.getTutorial() != null && ! fragment.getTutorial().isIap)
                    {
                        TutorialPagerAdapter.getViewPager(pagerAdapter).setCurrentItem(nextItem, true); // auto go to next page after finishing current video
                    }
                }
            }

            @Override
            public void onPrepared()
            {
                targetVideoView.setVisibility(View.VISIBLE);
                targetVideoView.play();
            }

            @Override
            public void onRenderingStart()
            {
            }
        });
        targetVideoView.setVideoUri(targetVideoView.getContext(), Uri.parse("android.resource://" + PackageUtils.getOwnPackageName() + "/" + videoSourceId));
    }

    @Override
    public void setArguments(@Nullable Bundle args)
    {
        // Parses the tutorial as soon as arguments are set. The bundle key is
        // Tutorial.class.toString(), which must match the key the adapter uses when building the
        // bundle.
        super.setArguments(args);
        if (getArguments() != null)
            tutorial = (Tutorial) getArguments().getSerializable(Tutorial.class.toString());
    }

    public static TutorialPagerAdapter getPagerAdapter(TutorialContentFragment fragment)
    {
        return fragment.pagerAdapter;
    }

    public void setPagerAdapter(TutorialPagerAdapter adapter)
    {
        pagerAdapter = adapter;
    }

    @Nullable
    public Tutorial getTutorial()
    {
        return tutorial;
    }

    /**
     * Serializable so it can travel in a fragment's argument Bundle. Resource ids are boxed
     * Integers, so null means not set. cdata, withShadow and withColor return this so calls can be
     * chained after a constructor.
     */
    public static class Tutorial implements Serializable
    {
        public String guid;
        public Integer bg;
        public Integer title;
        public Integer desc;
        public int videoSourceId;
        public boolean isVideo;
        public boolean isIap;
        public boolean isCDATAString;
        public boolean hasShadow;

        public Integer color;

        public Tutorial(String guid, Integer bg, Integer title, Integer desc)
        {
            // Creates a non-video page: videoSourceId is -1 and isVideo is false.
            this(guid, bg, title, desc, -1, false);
        }

        public Tutorial(String guid, Integer bg, Integer title, Integer desc, int videoSourceId, boolean isVideo)
        {
            this.guid = guid;
            this.bg = bg;
            this.title = title;
            this.desc = desc;
            this.videoSourceId = videoSourceId;
            this.isVideo = isVideo;
        }

        /**
         * Leaves every field null or false. addIapFragment uses this and then sets only isIap.
         */
        public Tutorial()
        {
        }

        public Tutorial cdata()
        {
            isCDATAString = true;
            return this;
        }

        public Tutorial withShadow(boolean v)
        {
            hasShadow = v;
            return this;
        }

        public Tutorial withColor(@ColorRes Integer v)
        {
            color = v;
            return this;
        }
    }

    /**
     * The fragments list is the only source for getItem and getCount, so notifyDataSetChanged is
     * called after each append to let the pager pick up the new count.
     */
    public static class TutorialPagerAdapter extends FragmentPagerAdapter
    {
        public final List<TutorialContentFragment> fragments = new ArrayList<>();
        public ViewPager viewPager;

        public TutorialPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * setViewPager must have been called first. getCount() is the page count, so getCount() - 1 is the page
         * just added.
         */
        public void addFragment(TutorialContentFragment fragment)
        {
            fragments.add(fragment);
            notifyDataSetChanged();
            viewPager.setCurrentItem(getCount() - 1, true);
        }

        public void addTutorialFragment(Serializable tutorial)
        {
            Bundle bundle = new Bundle();
            bundle.putSerializable(Tutorial.class.toString(), tutorial);

            TutorialContentFragment fragment = new TutorialContentFragment();
            fragment.setArguments(bundle);
            // The back-link lets this page's video-completion callback find the ViewPager and
            // advance it.
            fragment.setPagerAdapter(this);

            addFragment(fragment);
        }

        /**
         * Appends a page marked isIap. Unlike addFragment, it does not scroll the pager, does not
         * touch viewPager, and does not link the fragment back to the adapter.
         */
        public void addIapFragment()
        {
            Tutorial tutorial = new Tutorial();
            tutorial.isIap = true;

            Bundle bundle = new Bundle();
            bundle.putSerializable(Tutorial.class.toString(), tutorial);

            TutorialContentFragment fragment = new TutorialContentFragment();
            fragment.setArguments(bundle);

            fragments.add(fragment);
            notifyDataSetChanged();
        }

        public void addPageChangeListener(ViewPager.OnPageChangeListener listener)
        {
            // Does nothing if setViewPager has not been called yet.
            if (viewPager != null)
            {
                viewPager.addOnPageChangeListener(listener);
            }
        }

        public static ViewPager getViewPager(TutorialPagerAdapter adapter)
        {
            return adapter.viewPager;
        }

        public void setViewPager(ViewPager viewPager)
        {
            this.viewPager = viewPager;
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }
    }
}
