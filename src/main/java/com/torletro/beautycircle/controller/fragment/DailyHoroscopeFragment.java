/*
 * Shows a daily horoscope card as a carousel of sign pages inside a fragment. onResume calls
 * loadHoroscope when the last fetch was not today or an account change is pending; it takes data
 * from a per-user cache in launcher mode or from a network fetch, and hands the result to
 * applyHoroscope. showHoroscope then builds the pager adapter, the page listener and an
 * AutoRotator. Callers register one-shot callbacks with whenReady, postImageReady and
 * setErrorAction; each is kept in a field, run at most once and then cleared. All delayed work
 * goes through mainHandler.
 */
package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.appinfo.PfCommons;
import cache.CacheExpiryChecker;
import app.resources.AppPreferences;
import app.resources.LayoutRes2;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.DateUtils;

import com.torletro.beautycircle.controller.adapter.HoroscopePagerAdapter;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.HoroscopeUtils;
import com.torletro.beautycircle.view.widgetpool.common.NonSwipableViewPager;
import com.renvivel.model.Cache;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.database.CacheStore;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.Date;
import java.util.Objects;

public class DailyHoroscopeFragment extends Fragment {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Time of the last loadHoroscope call in epoch milliseconds; at 0 it is not today, so the
     * first onResume always loads.
     */
    public long lastFetchTime;
    /**
     * Set when the account changes while the fragment is not resumed. loadHoroscope reads it
     * before onResume clears it, so that reload skips the cache.
     */
    public boolean reloadPending;
    public boolean autoRotation;
    public boolean manualRotation = true;
    public boolean fakeInfinity = true;
    public boolean launcherMode = true;
    /**
     * -1 means no start page was given; showHoroscope then takes the data's signIndex.
     */
    public int horoscopeIndex = -1;
    public boolean adapterReady;
    public boolean greetingShown = true;

    public long imageRequestTime;
    public Runnable readyAction;
    public Runnable fallbackAction;
    public Runnable errorAction;
    public Runnable imageReadyAction;
    public HoroscopePagerAdapter adapter;
    public NonSwipableViewPager pager;
    public AutoRotator autoRotator;
    /**
     * A no-op listener by default, so the pager listener can forward events without a null check.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener();
    /**
     * The listener last added to the pager, kept so a later showHoroscope can remove it instead of
     * stacking a second one.
     */
    private ViewPager.OnPageChangeListener pagerListener;
    public HoroscopePagerAdapter.OnHoroscopeActionListener displayMode = HoroscopePagerAdapter.OnHoroscopeActionListener.EMPTY;
    /**
     * The fallback for postImageReady: posted with a delay, it runs the pending image action if
     * the adapter has not already done so.
     */
    public final Runnable imageCheckTask = new Runnable() {
        @Override
        public void run() {
            scheduleImageReadyCheck();
        }
    };

    public static boolean isFeatureEnabled() {
        return false;
    }

    public static long getLastClickDate() {
        // Returns 0 when the preference was never stored.
        return AppPreferences.getInstance().getLong("LastDailyHoroscopeClickDate", 0L);
    }

    public static boolean hasLoggedInUser() {
        return AccountManager.getUserInfo() != null;
    }

    public final AccountManager.UserInfoListener accountListener = new AccountManager.UserInfoListener() {
        @Override
        public void onUserInfoChanged(UserInfo userInfo) {
            if (adapter != null) {
                // Refreshing a paused fragment is put off until onResume, which reloads because
                // reloadPending is set.
                if (isResumed()) {
                    adapter.refresh();
                } else {
                    reloadPending = true;
                }
            }
        }
    };

    /**
     * If the adapter is already built, onReady runs at once on the caller's thread and onFallback
     * is dropped. Otherwise both are stored; showHoroscope posts readyAction, and a failed fetch
     * posts fallbackAction. A second call before that replaces both.
     */
    public void whenReady(final Runnable onReady, @Nullable Runnable onFallback) {
        if (adapterReady && onReady != null) {
            onReady.run();
            this.readyAction = null;
        } else {
            this.readyAction = onReady;
            this.fallbackAction = onFallback;
        }
    }

    /**
     * Called both by the adapter's image callback and by the delayed imageCheckTask. Whichever
     * comes first runs imageReadyAction and clears it, so the later one finds null and does
     * nothing. The log gives the time since postImageReady.
     */
    public final void scheduleImageReadyCheck() {
        PfCommons.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imageReadyAction != null) {
                    Log.infoArgs("Image Ready, Delay: " + (System.currentTimeMillis() - imageRequestTime));
                    imageReadyAction.run();
                    imageReadyAction = null;
                }
            }
        });
    }

    public void postImageReady(final Runnable onImageReady) {
        imageRequestTime = System.currentTimeMillis();
        this.imageReadyAction = onImageReady;
        // After 1.5 seconds the action runs even if the adapter never reports its image.
        mainHandler.postDelayed(imageCheckTask, 1500L);
    }

    public final void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each field's current value is the default, so a key missing from the bundle leaves
            // the setting as it was.
            fakeInfinity = bundle.getBoolean("BUNDLE_KEY_FAKE_INFINITY", fakeInfinity);
            autoRotation = bundle.getBoolean("BUNDLE_KEY_AUTO_ROTATION", autoRotation);
            manualRotation = bundle.getBoolean("BUNDLE_KEY_MANUAL_ROTATION", manualRotation);
            launcherMode = bundle.getBoolean("BUNDLE_KEY_YMK_LAUNCHER_MODE", launcherMode);
            horoscopeIndex = bundle.getInt("BUNDLE_KEY_HOROSCOPE_INDEX", horoscopeIndex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so the listener does not outlive the fragment.
        AccountManager.addUserInfoListener(accountListener);
    }

    @Override
    public void onDestroy() {
        AccountManager.removeUserInfoListener(accountListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update once per day.
        if (!DateUtils.isToday(new Date(lastFetchTime)) || reloadPending) {
            loadHoroscope();
            reloadPending = false;
        }
    }

    public void loadHoroscope() {
        lastFetchTime = System.currentTimeMillis();
        // The key includes the user id, so each account has its own cached horoscope.
        final String cacheKey = "CUSTOM_KEY_LAST_LAUNCHER_HOROSCOPE_CACHE_"+AccountManager.getUserId();
        HoroscopeUtils.DailyHoroscope horoscope = null;
        // The cache is read only in launcher mode, and never on a reload caused by an account
        // change.
        if (launcherMode && !reloadPending) {
            // A missing entry, a failed expiry check or a parse error ends here and leaves
            // horoscope null, so the code falls through to a network fetch. Expired entries are
            // removed.
            try {
                Cache cache = CacheStore.getInstance().get(cacheKey);
                CacheExpiryChecker checker = new CacheExpiryChecker();
                boolean isExpired = checker.isExpired(cache.lastModified, cacheKey);
                if (!isExpired) {
                    horoscope = Model.parseFromJSON(HoroscopeUtils.DailyHoroscope.class, cache.data);
                } else {
                    CacheStore.getInstance().remove(cacheKey);
                }
            } catch (Exception e) {
            }
        }
        if (horoscope != null) {
            Log.infoArgs("Launcher Horoscope has cache");
            applyHoroscope(horoscope);
            // With cached data already shown, this fetch only refreshes the cache for the next
            // load; the screen is not updated from it.
            HoroscopeUtils.fetchHoroscope(launcherMode, true).chainTo(new PromisedTask.ResultTask<HoroscopeUtils.DailyHoroscope>() {
                @Override
                public void onResult(HoroscopeUtils.DailyHoroscope training) {
                    if (training != null && training.posts != null) {
                        Log.infoArgs("Launcher Horoscope update cache");
                        CacheStore.getInstance().put(cacheKey, training.toString());
                    }
                }
            });
        } else {
            Log.infoArgs("Launcher Horoscope no cache, query data");
            HoroscopeUtils.fetchHoroscope(launcherMode, false).chainTo(new PromisedTask.ResultTask<HoroscopeUtils.DailyHoroscope>() {
                @Override
                public void onResult(HoroscopeUtils.DailyHoroscope horoscope) {
                    if (horoscope != null && horoscope.posts != null) {
                        if (launcherMode) {
                            Log.infoArgs("Launcher Horoscope write cache");
                            CacheStore.getInstance().put(cacheKey, horoscope.toString());
                        }
                        applyHoroscope(horoscope);
                    } else {
                        // An empty result runs the whenReady fallback once, since the ready action
                        // cannot fire without data.
                        if (fallbackAction != null) {
                            mainHandler.post(fallbackAction);
                            fallbackAction = null;
                        }
                        fail(-2147483644);
                    }
                }
                @Override
                public void onErrorCode(int stateCode) {
                    // The error action is posted to the main thread and cleared, so it runs at
                    // most once.
                    if (errorAction != null) {
                        mainHandler.post(errorAction);
                        errorAction = null;
                    }
                }
            });
        }
    }

    public final void applyHoroscope(HoroscopeUtils.DailyHoroscope horoscope) {
        if (horoscope == null || horoscope.posts == null) {
            return;
        }
        // Rotation is turned off before showHoroscope, so the startAutoRotation call there does
        // nothing on a birthday.
        if (horoscope.isBirthday) {
            disableAutoRotation();
        }
        // The fetch result can arrive after the fragment has been detached, and building views
        // then would fail.
        if (isAdded() && !isRemoving()) {
            showHoroscope(horoscope);
        }
    }

    public final void showHoroscope(HoroscopeUtils.DailyHoroscope horoscope) {
        // A new adapter is built on every call, and the old one is simply replaced.
        adapter = new HoroscopePagerAdapter(getActivity(), horoscope, launcherMode);
        adapter.setListener(displayMode);
        if (fakeInfinity) {
            adapter.setLooping(true);
        }
        if (horoscopeIndex < 0) {
            horoscopeIndex = horoscope.signIndex;
        }
        // Shifts the start page far from 0 so the looping pager can also be swiped backwards.
        // Example: with 12 posts and signIndex 3 the pager opens at 3 + 12 × 10 = 123. Because
        // horoscopeIndex keeps its value, a later call starts from 123 and shifts again, to 243.
        if (fakeInfinity) {
            horoscopeIndex = horoscopeIndex + horoscope.posts.size() * 10;
        }
        // The adapter's callback for the page at horoscopeIndex runs the same image check as the
        // postImageReady timeout.
        adapter.setCallback(horoscopeIndex, new Runnable() {
            @Override
            public void run() {
                scheduleImageReadyCheck();
            }
        });
        pager = (NonSwipableViewPager)findView(ViewIds.daily_horo_viewpager);
        pager.setSwipeEnabled(manualRotation);
        pager.setAdapter(adapter);
        pager.setCurrentItem(horoscopeIndex, false);
        autoRotator = new AutoRotator(pager);
        startAutoRotation();
        if (pagerListener != null) {
            pager.removeOnPageChangeListener(pagerListener);
        }
        pager.addOnPageChangeListener(pagerListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageChangeListener.onPageSelected(position);
                adapter.playAnimationAt(position);
            }

            @Override
            public void onPageScrolled(
                    int position, float positionOffset, int positionOffsetPixels) {

                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);

                adapter.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {
                pageChangeListener.onPageScrollStateChanged(scrollState);
                // Rotation pauses during a drag or settle and restarts when the pager is idle.
                // After each automatic smooth scroll, the pager settles to idle, which re-arms the
                // next three-second step.
                if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
                    autoRotator.stop();
                } else {
                    autoRotator.start();
                }
            }
        });
        // Set before readyAction is posted, so whenReady calls made from that action run at once.
        adapterReady = true;
        if (readyAction != null) {
            mainHandler.post(readyAction);
            readyAction = null;
        }
        if (launcherMode) {
            View greeting = findView(ViewIds.daily_horo_greeting);
            if (greeting != null) {
                greeting.setVisibility(View.VISIBLE);
            }
            // Re-applies the greeting state last chosen through updateGreeting, since the default
            // is to show it.
            updateGreeting(greetingShown);
            TextView tvDate = (TextView)findView(ViewIds.daily_horo_date);
            if (tvDate != null && adapter != null) {
                tvDate.setText(adapter.formatDate());
            }
            View seeMore = findView(ViewIds.daily_horo_see_more_btn);
            if (seeMore != null) {
                seeMore.setVisibility(View.VISIBLE);
                seeMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapter != null) {
                            adapter.openHoroscope();
                        }
                    }
                });
            }
        }
    }

    /**
     * Scroll pager to selected horoscope sign
     * @param horoscopeIndex target page index
     */
    public void scrollToPage(int horoscopeIndex) {
        // Before any data is shown there is no pager, and the call does nothing. The index goes
        // straight to the pager, without the offset showHoroscope adds in looping mode.
        if (pager != null) {
            pager.setCurrentItem(horoscopeIndex, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes2.bc_fragment_daily_horoscope, container, false);
    }

    public HoroscopePagerAdapter getAdapter2() {
        return adapter;
    }

    public boolean isAdapterReady() {
        return adapterReady;
    }

    public void setPageChangeListener(@NonNull ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setDisplayMode(@NonNull HoroscopePagerAdapter.OnHoroscopeActionListener displayMode) {
        this.displayMode = displayMode;
    }

    public void setErrorAction(Runnable errorAction) {
        this.errorAction = errorAction;
    }

    public void disableAutoRotation() {
        autoRotation = false;
    }

    public final <V extends View> V findView(@IdRes int id) {
        // Throws NullPointerException if the fragment has no view yet.
        return Objects.requireNonNull(getView()).findViewById(id);
    }

    /**
     * Shows the greeting icon and title with the personal greeting when
     * isValidState is true; otherwise hides them and shows the default
     * "Daily Horoscope" label.
     */
    public void updateGreeting(boolean isValidState) {
        // Checked before greetingShown is stored, so a call made before the view exists is not
        // remembered.
        if (getView() == null || getContext() == null) {
            return;
        }
        greetingShown = isValidState;
        ImageView icon = (ImageView)findView(ViewIds.daily_horo_greeting_icon);
        TextView greeting = (TextView)findView(ViewIds.daily_horo_greeting_text);
        TextView title = (TextView)findView(ViewIds.daily_horo_title);
        TextView date = (TextView)findView(ViewIds.daily_horo_date);
        if (icon == null || greeting == null || title == null || date == null) {
            return;
        }
        if (isValidState) {
            icon.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            HoroscopeUtils.applyGreeting(getContext(), icon, greeting);
        } else {
            icon.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            greeting.setText(StringResources.bc_daily_horoscope);
        }
    }

    /**
     * The list holding the card (the launcher) scrolled: the signs do not turn while the card is
     * off screen, and turn again once it is back, unless rotation was turned off.
     */
    public void onHostScrolled() {
        View view = getView();
        if (autoRotator == null || view == null) {
            return;
        }
        // getGlobalVisibleRect returns false when no part of the view is on screen.
        if (!view.getGlobalVisibleRect(new android.graphics.Rect())) {
            autoRotator.stop();
        } else if (autoRotation) {
            autoRotator.start();
        }
    }

    public void startAutoRotation() {
        if (autoRotator != null) {
            autoRotator.start();
        }
    }

    public class AutoRotator {
        public final ViewPager pager;
        public final Runnable advanceTask = new Runnable() {
            @Override
            public void run() {
                // Rotation happens only while it is enabled, no user is signed in, and the
                // fragment is still attached.
                if (autoRotation && !hasLoggedInUser() && isAdded() && !isRemoving()) {
                    PagerAdapter pagerAdapter = pager.getAdapter();
                    if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
                        // At the largest possible position there is no next page, so the pager
                        // jumps back to the middle of the range.
                        if (Integer.MAX_VALUE == pager.getCurrentItem()) {
                            pager.setCurrentItem(Integer.MAX_VALUE / 2);
                        } else {
                            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                        }
                    }
                }
            }
        };
        public AutoRotator(ViewPager pager) {
            this.pager = pager;
        }
        public void start() {
            if (!autoRotation) {
                return;
            }
            // Cancelling first keeps at most one advance pending, however often start is called.
            stop();
            mainHandler.postDelayed(advanceTask, 3000L);
        }
        public void stop() {
            mainHandler.removeCallbacks(advanceTask);
        }
    }
}
