/*
 * Drives automatic rotation of two banner pagers that are kept in lockstep: every position change
 * is applied to the primary and then the secondary pager. Timing comes from the primary adapter's
 * rotate period for the current page. loopScrollTask advances one page and re-posts itself through
 * Globals, unless the new page is a video banner. Both tasks check that the activity is alive and
 * that the pager has more than one page before moving. release must be called when the screen goes
 * away, so that pending tasks, cached fragments and listeners do not outlive it.
 */
package app.banner;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import app.util.HangupListeners;

import com.pf.common.utility.Log;

public class LauncherBannerController {
    public final String tag = "LauncherBannerViewPagerCtrl";
    public final Activity activity;
    public final ViewPager primaryPager;
    public final ViewPager secondaryPager;
    public final BannerPagerAdapter primaryAdapter;
    public final BannerPagerAdapter secondaryAdapter;

    /**
     * A one-shot advance of one page. Unlike loopScrollTask it does not reschedule.
     */
    public final Runnable scrollNextTask = new Runnable() {
        @Override
        public void run() {
            if (HangupListeners.isActivityAlive(activity) && primaryPager.getAdapter() != null && primaryPager.getAdapter().getCount() > 1) {
                advancePage();
            }
        }
    };
    public final Runnable loopScrollTask = new Runnable() {
        @Override
        public void run() {
            if (HangupListeners.isActivityAlive(activity) && primaryPager.getAdapter() != null && primaryPager.getAdapter().getCount() > 1) {
                // for infinite left & right move
                if (primaryAdapter.getCount() - 1 <= primaryPager.getCurrentItem()) {
                    final int newPosition = primaryAdapter.banners.size() * 10;
                    primaryPager.setCurrentItem(newPosition, false);
                    secondaryPager.setCurrentItem(newPosition, false);
                } else if (primaryPager.isShown()) {
                    final int newPosition = primaryPager.getCurrentItem() + 1;
                    primaryPager.setCurrentItem(newPosition, false);
                    secondaryPager.setCurrentItem(newPosition, false);
                }
                // Rescheduling stops at video banners, so rotation resumes only after something
                // else calls scheduleIfRotating or scheduleNextPage.
                scheduleIfRotating();
                Log.debug(tag, "show next banner called from ViewPagerCtrl.showNextPageRunnable");
            }
        }
    };

    public LauncherBannerController(final Activity activity, final ViewPager primaryPager, ViewPager secondaryPager, final BannerPagerAdapter primaryAdapter, final BannerPagerAdapter secondaryAdapter) {
        this.activity = activity;
        this.primaryPager = primaryPager;
        this.secondaryPager = secondaryPager;
        this.primaryAdapter = primaryAdapter;
        this.secondaryAdapter = secondaryAdapter;
    }

    /**
     * Also detaches LauncherBannerRequest.layoutListener from both pagers and clears that shared
     * static, so a later screen starts without it.
     */
    public void release() {
        cancelScheduled();
        primaryAdapter.clearFragments();
        secondaryAdapter.clearFragments();
        primaryPager.clearOnPageChangeListeners();
        secondaryPager.clearOnPageChangeListeners();
        if (LauncherBannerRequest.layoutListener != null) {
            primaryPager.getViewTreeObserver().removeOnGlobalLayoutListener(LauncherBannerRequest.layoutListener);
            secondaryPager.getViewTreeObserver().removeOnGlobalLayoutListener(LauncherBannerRequest.layoutListener);
            LauncherBannerRequest.layoutListener = null;
        }
    }

    public void logCurrentBanner() {
        if (HangupListeners.isActivityAlive(activity) && primaryAdapter != null && primaryPager != null) {
            primaryAdapter.logBannerShown(primaryPager.getCurrentItem());
        }
    }

    /**
     * Does nothing while the primary pager is not shown. The move is not animated.
     */
    public final void advancePage() {
        if (primaryPager.isShown()) {
            final int newPosition = primaryPager.getCurrentItem() + 1;
            primaryPager.setCurrentItem(newPosition, false);
            secondaryPager.setCurrentItem(newPosition, false);
        }
    }

    public void scheduleIfRotating() {
        if (primaryAdapter.isVideoAt(primaryPager.getCurrentItem())) {
            //if it is a video banner, no schedule
            return;
        }
        scheduleNextPage();
    }

    public final void scheduleNextPage() {
        final long delay = primaryAdapter.getRotatePeriod(primaryPager.getCurrentItem());
        // A non-positive period posts nothing and leaves any tasks already posted in place.
        // Otherwise both tasks are cancelled first, so only one loopScrollTask is ever pending.
        if (delay > 0) {
            cancelScheduled();
            Globals.postDelayed(loopScrollTask, delay);
            Log.verbose(tag, "Show next banner. RotatePeriod: " + delay + ". Pager index: " + primaryPager.getCurrentItem());
        }
    }

    public void resume() {
        // Moves one page at once and then restarts the timer for the page it lands on.
        advancePage();
        scheduleIfRotating();
    }

    public void startScrollTask() {
        final long duration = primaryAdapter.getRotatePeriod(primaryPager.getCurrentItem());
        // When the period is positive, scheduleNextPage's cancelScheduled removes this
        // scrollNextTask right after posting, so only loopScrollTask stays pending.
        Globals.postDelayed(scrollNextTask, duration);
        scheduleNextPage();
    }

    public void cancelScheduled() {
        Globals.removeCallbacks(loopScrollTask);
        Globals.removeCallbacks(scrollNextTask);
    }
}
