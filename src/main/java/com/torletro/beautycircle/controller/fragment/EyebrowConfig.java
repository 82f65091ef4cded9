/*
 * Runs a two-tab horoscope screen: tab 0 shows a list of looks and tab 1 shows a daily horoscope
 * header, a swipeable sign banner and a post list for the chosen sign. onCreate picks the sign and
 * starting tab from the launching intent. onCreateView builds the views and binds the tabs, and
 * selectTab then creates each list adapter the first time its tab is shown and points the
 * inherited adapter field at the active one. Account and follow-change listeners and expired
 * refresh timers only set forceRefresh flags; the actual reload happens when a tab is selected or
 * the fragment resumes. Swiping the banner drives changeSign, which reloads the post list and
 * scrolls the daily fragment.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.controller.adapter.HoroscopeDailyPagerAdapter;
import com.torletro.beautycircle.controller.adapter.HoroscopePostListAdapter;
import com.torletro.beautycircle.controller.adapter.PfHoroscopeLooksListAdapter;
import com.torletro.beautycircle.controller.adapter.PostAdapterListener;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.HoroscopeUtils;
import com.torletro.beautycircle.utility.RefreshManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.android.DeviceUtils;
import com.pf.common.utility.Log;

import app.resources.DimenIds;
import app.resources.LayoutRes2;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.ResourceUtils;
import analytics.HoroscopeEvent;

import java.util.Objects;

public class EyebrowConfig extends BasePagingFragment {

    public View rootView;
    public ViewPager headerViewPager;
    public PfHoroscopeLooksListAdapter looksAdapter;
    public HoroscopePostListAdapter followingAdapter;
    public HoroscopeDailyPagerAdapter bannerAdapter;
    /**
     * Tab views found by bindTabViews; toolBarSelectorView is the sliding indicator that
     * animateTabIndicator scales and moves.
     */
    public View toolBarSelectorView, lookTextView, fortuneTextView;
    public View headerOuterView;
    public DailyHoroscopeFragment horoscopeDailyFragment;
    /**
     * Load flags recorded by HeaderCollapseListener for tab 1, so selectTab can replay them into
     * updateEmptyState when that tab is shown again.
     */
    public boolean headerCollapsed, headerPinned;
    /**
     * Load flags recorded by HeaderPinListener for tab 0, replayed the same way when switching
     * back to tab 0.
     */
    public boolean bannerFlag, footerFlag;
    /**
     * tabIndex is 0 for the looks tab and 1 for the fortune tab; horoscopeIndex indexes the two
     * sign arrays below.
     */
    public int tabIndex, horoscopeIndex;
    public String sign;

    /**
     * Parallel to horoscopeDates: both hold 12 entries in the same sign order, and the banner
     * reads them at position % 12.
     */
    public final int[] horoscopeTitles = new int[] {
            StringResources.bc_horoscope_title_aquarius,
            StringResources.bc_horoscope_title_pisces,
            StringResources.bc_horoscope_title_aries,
            StringResources.bc_horoscope_title_taurus,
            StringResources.bc_horoscope_title_gemini,
            StringResources.bc_horoscope_title_cancer,
            StringResources.bc_horoscope_title_leo,
            StringResources.bc_horoscope_title_virgo,
            StringResources.bc_horoscope_title_libra,
            StringResources.bc_horoscope_title_scorpio,
            StringResources.bc_horoscope_title_sagittarius,
            StringResources.bc_horoscope_title_capricorn,
    };

    public final int[] horoscopeDates = new int[] {
            StringResources.bc_horoscope_title_aquarius_date ,
            StringResources.bc_horoscope_title_pisces_date,
            StringResources.bc_horoscope_title_aries_date,
            StringResources.bc_horoscope_title_taurus_date,
            StringResources.bc_horoscope_title_gemini_date,
            StringResources.bc_horoscope_title_cancer_date,
            StringResources.bc_horoscope_title_leo_date ,
            StringResources.bc_horoscope_title_virgo_date,
            StringResources.bc_horoscope_title_libra_date,
            StringResources.bc_horoscope_title_scorpio_date,
            StringResources.bc_horoscope_title_sagittarius_date,
            StringResources.bc_horoscope_title_capricorn_date,
    };

    /**
     * Stays false only until the first onPageSelected call for this fragment instance, so that
     * first call is not logged as a scroll_banner event.
     */
    public boolean bannerScrolling = false;

    /**
     * Only marks existing adapters as needing a refresh; a null adapter is skipped because a newly
     * created one loads anyway.
     */
    public AccountManager.UserInfoListener userInfoListener = new AccountManager.UserInfoListener() {
        @Override
        public void onUserInfoChanged(UserInfo updatedUserInfo) {
            Log.infoArgs();
            if (followingAdapter != null) {
                followingAdapter.forceRefresh = true;
            }
            if (looksAdapter != null) {
                looksAdapter.forceRefresh = true;
            }
        }
    };

    /**
     * Registered on the follow-change event in onCreateView and removed in onDestroyView, like
     * userInfoListener.
     */
    public RefreshManager.RefreshListener brandListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefreshEvent(Bundle bundle) {
            Log.infoArgs("mOnBrandEventChange");
            if (followingAdapter != null) {
                followingAdapter.forceRefresh = true;
            }
            if (looksAdapter != null) {
                looksAdapter.forceRefresh = true;
            }
        }
    };

    /**
     * Pull-to-refresh acts on the visible tab only; the fortune tab also rebuilds the daily
     * horoscope fragment so its header is reloaded.
     */
    @Override
    public void onRefresh() {
        if (tabIndex == 0) {
            // A refresh already in flight is not restarted.
            if (looksAdapter != null && !looksAdapter.isLoading()) {
                looksAdapter.refresh();
            }
        } else {
           if (followingAdapter != null && !followingAdapter.isLoading()) {
               // reset runs before refresh, so the fortune list starts again from its first page
               // rather than reloading its current state.
               followingAdapter.reset();
               followingAdapter.refresh();
           }
           attachHoroscopeFragment();
        }
    }

    @Override
    public void updateEmptyState(boolean isHeaderLoading, boolean isFooterLoading) {
        super.updateEmptyState(isHeaderLoading, isFooterLoading);
        // On the fortune tab the header is hidden while it is still loading.
        if (tabIndex == 1 && headerOuterView != null) {
            headerOuterView.setVisibility(isHeaderLoading ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Moves the indicator under the active tab label. If any of the three views has not been laid
     * out yet (width 0), the method registers a one-shot layout listener that calls it again, and
     * returns.
     */
    public final void animateTabIndicator(final boolean isFortuneActive) {
        final View toolBar = toolBarSelectorView;
        if (toolBar == null || lookTextView == null || fortuneTextView == null) {
            return;
        }
        final int maxWidth = toolBar.getWidth();
        int fortuneTextWidth = fortuneTextView.getWidth();
        if(fortuneTextWidth == 0) {
            fortuneTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself first, so it fires once per deferral.
                    v.removeOnLayoutChangeListener(this);
                    animateTabIndicator(isFortuneActive);
                }
            });
            return;
        }
        int lookTextWidth = lookTextView.getWidth();
        if(lookTextWidth == 0) {
            lookTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    animateTabIndicator(isFortuneActive);
                }
            });
            return;
        }
        if (maxWidth == 0) {
            toolBarSelectorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    animateTabIndicator(isFortuneActive);
                }
            });
            return;
        }
        // The indicator is scaled from its left edge to the wider label's width and centred under
        // the active label's parent. Example: maxWidth 400, labels 80 and 120 wide, so width 120
        // and scaleX 0.3; with a parent at left 200 and 200 wide, endX = 200 + 100 - 60 = 240.
        int width = Math.max(fortuneTextWidth, lookTextWidth);
        final View activeTextView = (View) (isFortuneActive? fortuneTextView : lookTextView).getParent();
        float scaleX = width / (float) maxWidth;
        float endX = activeTextView.getLeft() + activeTextView.getWidth() / 2.0f - width / 2.0f;
        // Cancelling first stops a running slide from overriding the new target.
        toolBar.animate().cancel();
        toolBar.setPivotX(0.0f);
        toolBar.setScaleX(scaleX);
        // A visible indicator slides there over 200 ms; a hidden one jumps into place and is then
        // shown, so it does not slide in on first display.
        if(toolBar.getVisibility() == View.VISIBLE) {
            toolBar.animate()
                    .translationX(endX)
                    .setDuration(200)
                    .start();
        } else {
            toolBar.setScaleX(scaleX);
            toolBar.setTranslationX(endX);
            toolBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a new DailyHoroscopeFragment each time and replaces whatever is in the container.
     * The container stays hidden until the fragment reports ready, and it then clears the empty
     * state.
     */
    public final void attachHoroscopeFragment() {
        horoscopeDailyFragment = new DailyHoroscopeFragment();
        final int fragmentContainerId = ViewIds.bc_daily_horoscope;
        final View horoscopeView = rootView.findViewById(fragmentContainerId);
        horoscopeView.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putBoolean("BUNDLE_KEY_FAKE_INFINITY", false);
        bundle.putBoolean("BUNDLE_KEY_AUTO_ROTATION", false);
        bundle.putBoolean("BUNDLE_KEY_MANUAL_ROTATION", false);
        bundle.putBoolean("BUNDLE_KEY_YMK_LAUNCHER_MODE", false);
        // The current sign index tells the daily fragment which sign to show first.
        bundle.putInt("BUNDLE_KEY_HOROSCOPE_INDEX", horoscopeIndex);
        horoscopeDailyFragment.setArguments(bundle);
        Objects.requireNonNull(getChildFragmentManager()).beginTransaction()
                .replace(fragmentContainerId, horoscopeDailyFragment)
        .commit();
        horoscopeDailyFragment.whenReady(new Runnable() {
            @Override
            public void run() {
                horoscopeView.setVisibility(View.VISIBLE);
                updateEmptyState(false, false);
            }
        }, null);
    }

    /**
     * An explicit sign from the intent wins; otherwise the sign comes from the stored time,
     * falling back to the current time when none is stored.
     */
    public final void initHoroscopeIndex() {
        Long storedTime = HoroscopeUtils.getStoredTime();
        if(storedTime == null) {
            storedTime = System.currentTimeMillis();
        }
        if (sign == null) {
            sign = HoroscopeUtils.toSignDate(storedTime);
        }
        horoscopeIndex = HoroscopeUtils.toSignIndex(sign);
    }

    /**
     * Builds the sign banner: a ViewPager whose adapter also serves as its page transformer.
     */
    public final void setupBannerPager() {
        FragmentActivity baseActivity = getActivity();
        if (baseActivity == null) {
            return;
        }
        headerViewPager = (ViewPager) rootView.findViewById(ViewIds.bc_horo_header_view_pager);
        bannerAdapter = new HoroscopeDailyPagerAdapter(baseActivity, baseActivity.getSupportFragmentManager());
        headerViewPager.setAdapter(bannerAdapter);
        headerViewPager.setPageTransformer(false, bannerAdapter);
        // Keeps up to five pages on each side alive, which matches the two neighbours on each side
        // that updateBannerSelection touches.
        headerViewPager.setOffscreenPageLimit(5);
        // The negative margin equals the screen width minus 90dp, so neighbouring pages overlap
        // the current one and several banners show at once.
        int pagerWidth = DeviceUtils.getScreenWidth() - ResourceUtils.dimenToPx(DimenIds.f90dp);
        headerViewPager.setPageMargin(-pagerWidth);
        headerViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if(bannerScrolling) {
                    new HoroscopeEvent("scroll_banner");
                }
                bannerScrolling = true;
                // Positions wrap every 12 pages, so page 6003 maps to sign 3, as does 3 or 15.
                int sign = position % 12;
                ((TextView) rootView.findViewById(ViewIds.horoscope_date)).setText(horoscopeDates[sign]);
                ((TextView) rootView.findViewById(ViewIds.horoscope_name)).setText(horoscopeTitles[sign]);
                changeSign(sign);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Past the halfway point of a swipe the next page is already highlighted.
                if (positionOffset > 0.5f) {
                    updateBannerSelection(position + 1);
                } else {
                    updateBannerSelection(position);
                }
            }
        });
        // start far from the first page so the banner can be swiped both ways
        headerViewPager.setCurrentItem(horoscopeIndex + 6000);
    }

    /**
     * Reads headerView, so it runs after setupViews. It ends by selecting the tab chosen in
     * onCreate, which creates that tab's adapter.
     */
    public final void bindTabViews() {
        toolBarSelectorView = rootView.findViewById(ViewIds.HoroscopeToolBarSelector);
        lookTextView = rootView.findViewById(ViewIds.bc_horo_look_text);
        fortuneTextView = rootView.findViewById(ViewIds.bc_horo_fortune_text);
        headerOuterView = headerView.findViewById(ViewIds.bc_horo_header_outer);
        lookTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0, true);
            }
        });
        fortuneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1, true);
            }
        });
        selectTab(tabIndex, true);
    }

    /**
     * Switches tabs, creating the tab's adapter lazily. An existing adapter is reattached to the
     * shared listView and reloaded only if it was flagged and is idle. canRefresh only controls
     * whether a newly created looks adapter loads right away.
     */
    public final void selectTab(int index, boolean canRefresh) {
        lookTextView.setSelected(index == 0);
        fortuneTextView.setSelected(index == 1);
        animateTabIndicator(index == 1);
        tabIndex = index;
        if (index == 0) {
            if (headerOuterView != null) {
                headerOuterView.setVisibility(View.GONE);
            }
            // Replays the last load flags seen by HeaderPinListener so the empty view matches this
            // tab.
            updateEmptyState(bannerFlag, footerFlag);
            if (looksAdapter != null) {
                looksAdapter.attachTo(listView);
                if (looksAdapter.forceRefresh && !looksAdapter.isLoading()) {
                    looksAdapter.refresh();
                }
            } else {
                looksAdapter = new PfHoroscopeLooksListAdapter(getActivity(), listView, LayoutRes2.bc_view_item_horoscope, headerPinListener);
                if (canRefresh) {
                    looksAdapter.refresh();
                }
            }
            // The inherited adapter field must point at the visible adapter, because onResume and
            // the base class act through it.
            adapter = looksAdapter;
        } else {
            if (headerOuterView != null) {
                if (horoscopeDailyFragment == null) {
                    // The daily fragment is attached the first time the fortune tab is shown with
                    // a header present.
                    attachHoroscopeFragment();
                }
                headerOuterView.setVisibility(headerCollapsed ? View.GONE : View.VISIBLE);
            }
            updateEmptyState(headerCollapsed, headerPinned);
            if (followingAdapter != null) {
                if (headerViewPager != rootView.findViewById(ViewIds.bc_horo_header_view_pager)) {
                    setupBannerPager();
                }
                followingAdapter.attachTo(listView);
                if (followingAdapter.forceRefresh && !followingAdapter.isLoading()) {
                    followingAdapter.refresh();
                }
            } else {
                // The banner pager is set up when the following adapter is first created, and again
                // above when the view is recreated, so it is built once per fragment view.
                followingAdapter = new HoroscopePostListAdapter(getActivity(),
                        listView,
                        LayoutRes2.bc_view_item_following_post,
                        headerCollapseListener);
                setupBannerPager();
                // Auto-load is turned off for the post list, and the first page is requested
                // explicitly.
                followingAdapter.setAutoLoad(false);
                followingAdapter.refresh();
            }
            adapter = followingAdapter;
        }
        ((RecyclerView) listView).scrollToPosition(0);
        ((RecyclerView) listView).startNestedScroll(View.SCROLL_AXIS_VERTICAL);
        // After jumping to the top, the list starts a nested scroll and is flung upward at the
        // device's maximum fling velocity.
        int fling = -ViewConfiguration.get(getActivity()).getScaledMaximumFlingVelocity();
        ((RecyclerView) listView).fling(0, fling);
        ((RecyclerView) listView).setNestedScrollingEnabled(true);
        updateFooterVisibility(listView, scrollToTopButton);
    }

    /**
     * Highlights selectedItem and clears the two pages on each side. Example: 6003 touches 6001 to
     * 6005, which are tags 1 to 5, and only tag 3 is selected.
     */
    public final void updateBannerSelection(int selectedItem) {
        for (int i = -2; i <= 2 ; i++) {
            setBannerItemSelected(selectedItem + i, (i == 0));
        }
    }

    /**
     * Banner pages are found by an Integer tag equal to their sign index, so positions are reduced
     * modulo 12; negative positions are ignored.
     */
    public final void setBannerItemSelected(int selectedItem, boolean selected) {
        if (selectedItem < 0) {
            return;
        }
        selectedItem = selectedItem % 12;
        // The search starts at the pager's root view, so it finds tagged views anywhere in that
        // window's hierarchy.
        View child = headerViewPager.getRootView().findViewWithTag(selectedItem);
        if(child != null) {
            child.setSelected(selected);
        }
    }

    /**
     * Does nothing before setupBannerPager has built the pager.
     */
    public void setBannerPosition(int position) {
        if(headerViewPager != null) {
            headerViewPager.setCurrentItem(position);
        }
    }

    /**
     * Called from the banner's page listener, which setupBannerPager installs only after
     * followingAdapter exists; it also uses horoscopeDailyFragment. It stores the new index and
     * name, reloads the post list for that sign and scrolls the daily fragment to match.
     */
    public final void changeSign(int sign) {
        horoscopeIndex = sign;
        this.sign = HoroscopeUtils.toSignName(sign);
        followingAdapter.setMonthIndex(horoscopeIndex);
        followingAdapter.refresh();
        this.horoscopeDailyFragment.scrollToPage(horoscopeIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity baseActivity = getActivity();
        if (baseActivity != null) {
            Intent intent = baseActivity.getIntent();
            if (intent != null) {
                sign = intent.getStringExtra("sign");
                // A non-empty sign extra opens the fortune tab; a missing or empty one opens the
                // looks tab.
                tabIndex = TextUtils.isEmpty(sign) ? 0 : 1;
            }
        }
        // Runs even without an activity or intent, so horoscopeIndex is always set before the
        // views are built.
        initHoroscopeIndex();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes2.bc_fragment_pf_horoscope, container, false);
        setupViews(inflater, rootView, LayoutRes2.bc_view_header_horoscope, LayoutRes2.bc_view_footer);
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            // Tab binding and the title need the hosting BaseActivity, so they are skipped while
            // the fragment is detached.
            baseActivity.getTopBarFragment().setButtonStyles(Integer.MIN_VALUE, TopBarFragment.ButtonStyle.DEFAULT, 0, 0);
            bindTabViews();
            baseActivity.setTopBarTitle(StringResources.bc_horoscope_title);
        }
        setupButtons(rootView, true, false, false);
        setEmptyView(rootView, 0, true);
        // These registrations are paired with the removals in onDestroyView, one pair per created
        // view.
        AccountManager.addUserInfoListener(userInfoListener);
        RefreshManager.followChangeEvent.addListener(brandListener);
        attachBottomBar();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        AccountManager.removeUserInfoListener(userInfoListener);
        RefreshManager.followChangeEvent.removeListener(brandListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An expired adapter is only flagged here; only the visible adapter is reloaded now, and
        // the other reloads when its tab is next selected.
        if (followingAdapter != null && followingAdapter.isRefreshExpired()) {
            Log.infoArgs("Set ForcedRefresh by refresh expired.");
            followingAdapter.forceRefresh = true;
        }
        if (looksAdapter != null && looksAdapter.isRefreshExpired()) {
            Log.infoArgs("Set ForcedRefresh by refresh expired.");
            looksAdapter.forceRefresh = true;
        }
        if(adapter != null && adapter.forceRefresh) {
            adapter.refresh();
        }
        // A HoroscopeEvent named show is created on every resume.
        new HoroscopeEvent("show");
    }

    /**
     * Load callback for the post list. The header counts as collapsed only while loading and
     * before the daily fragment's adapter is ready, and that collapsed value is passed to the base
     * class in place of isLoading.
     */
    public class HeaderCollapseListener extends AdapterCallback {
        @Override
        public void onLoadStateChanged(
                final boolean isLoading, boolean isFull) {
            headerCollapsed = isLoading && (horoscopeDailyFragment == null || !horoscopeDailyFragment.isAdapterReady());
            headerPinned = isFull;
            super.onLoadStateChanged(headerCollapsed, isFull);
        }
    }

    /**
     * Load callback for the looks list: it records both flags for selectTab and forwards them
     * unchanged.
     */
    public class HeaderPinListener extends AdapterCallback {
        @Override
        public void onLoadStateChanged(
                final boolean isLoading, boolean isFull) {
            bannerFlag = isLoading;
            footerFlag = isFull;
            super.onLoadStateChanged(bannerFlag, isFull);
        }
    }

    /**
     * Field initialisers run at construction, so both callbacks exist before selectTab passes them
     * to new adapters.
     */
    public final PostAdapterListener headerPinListener = new HeaderPinListener();
    public final PostAdapterListener headerCollapseListener = new HeaderCollapseListener();


}
