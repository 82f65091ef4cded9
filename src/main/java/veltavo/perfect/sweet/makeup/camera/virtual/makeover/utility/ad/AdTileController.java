/*
 * Drives the native ad tile on the launcher. create returns a working controller when AdController
 * allows network ads and a no-op otherwise. In the working controller, getLoadResult sets up an
 * AdController with the tile params and returns a replay subject of load outcomes. The host's
 * onShow and onHide calls track visibility and pause or resume a scheduler whose task reloads the
 * primary ad. Listener callbacks set the loaded, shown and pending flags and push true or false
 * into the subject. Since getLoadResult is where the controller receives its params and listener,
 * it must run before ads are loaded or shown.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherEvent;

import com.pf.common.utility.Log;
import com.lanroRel.AdInstance;

import io.reactivex.subjects.ReplaySubject;

import schedulers.SchedulerProvider;

import app.util.HangupListeners;
import util.TileScheduler;

import io.reactivex.Observable;

/**
 * Controls the native ad shown in the launcher tile.
 */

public abstract class AdTileController {

    /**
     * The check runs only once, at creation; the working controller repeats it in bindView and
     * loadAd.
     */
    public static AdTileController create(Fragment fragment) {
        return AdController.isNetworkAdAllowed() ? new AdTileControllerImpl(fragment) : new NoOpAdTileController();
    }

    public abstract void release();

    // Emits whether the tile ad was loaded and shown
    public abstract Observable<Boolean> getLoadResult();

    public abstract void onHide();

    public abstract void onShow();

    public abstract void bindView(View root);

    public static class NoOpAdTileController extends AdTileController {
        @Override
        public void release() {

        }

        @Override
        public Observable<Boolean> getLoadResult() {
            // Returns null rather than an empty Observable, so callers must check before
            // subscribing.
            return null;
        }

        @Override
        public void onHide() {

        }

        @Override
        public void onShow() {

        }

        @Override
        public void bindView(View root) {

        }
    }

    public static class AdTileControllerImpl extends AdTileController {

        /**
         * One scheduler is shared by every instance: each constructor makes its own loadRunnable
         * the task, and any instance's release clears the task for all of them.
         */
        public static final TileScheduler tileScheduler = new TileScheduler(SchedulerProvider.mainThread());

        public AdController adController = new AdController();

        /**
         * visible follows onShow/onHide; pendingShow is set by a click; adShown is set by the
         * first onAdShow; adLoaded is set when an instance is loaded.
         */
        public boolean visible;
        public boolean pendingShow;
        public boolean adShown;
        public boolean adLoaded;

        /**
         * Size 1 means a late subscriber receives only the latest outcome.
         */
        public final ReplaySubject<Boolean> loadSubject = ReplaySubject.createWithSize(1);

        public final Fragment fragment;

        public static void logLifecycle(String operation) {
        }

        public AdTileControllerImpl(Fragment fragment) {
            this.fragment = fragment;
            // loadRunnable is already non-null here, because instance field initializers run
            // before the constructor body whatever their textual order.
            tileScheduler.setTask(loadRunnable);
        }

        @Override
        public void release() {
            if (adController != null) {
                adController.destroyAdUtils(null);
                // After this, onShow, bindView, loadAd and loadRunnable all find the controller
                // null and do nothing.
                adController = null;
            }
            tileScheduler.setTask(null);
        }

        @Override
        public Observable<Boolean> getLoadResult() {
            Log.debug("AdTileCtrl", "init tile ad");
            adController.initAdUtils(null, adListener, AdConfig.createTileAdParams(), false);
            adController.setAdListener(adListener);
            AdInstance i = adController.getCurrentAdView();
            // When nothing is loaded and nothing is loading, false is emitted at once; while a
            // load is running nothing is emitted, and the listener later reports the outcome; a
            // loaded ad only sets adLoaded, and true comes from onAdShow.
            if (i == null || !i.isLoaded()) {
                if (!AdController.isAdLoading()) {
                    loadSubject.onNext(false);
                }
            } else {
                adLoaded = true;
            }

            return loadSubject;
        }

        @Override
        public void onHide() {
            visible = false;
            logLifecycle("Launcher Hide");
            tileScheduler.pause();
        }

        @Override
        public void onShow() {
            logLifecycle("Launcher Show");
            visible = true;
            if (adController == null) {
                return;
            }

            // After a click, the scheduler restarts and a reload runs immediately; if an ad was
            // already shown, the scheduler resumes; otherwise the controller is asked to show.
            if (pendingShow) {
                pendingShow = false;
                tileScheduler.restart();
                loadRunnable.run();
            } else if (adShown) {
                showIfVisible();
            } else {
                adController.showAdView(adListener);
            }
        }

        @Override
        public void bindView(View root) {

            ViewGroup adViewContainer = root.findViewById(R.id.SimpleNativeAdContainer);

            if (AdController.isNetworkAdAllowed() && adController != null) {
                adController.setAdContainerWithView(adViewContainer, root, 0);
                // Covers an ad that finished loading before the view was bound.
                if (adLoaded) {
                    adController.showAdView(adListener);
                }
            }
        }

        public final void loadAd() {
            if (!AdController.isNetworkAdAllowed() || adController == null || !HangupListeners.fragmentAlive(fragment).get()) {
                return;
            }

            if (!adLoaded) {
                adController.loadPrimaryAd();
                final AdInstance i = adController.getCurrentAdView();
                // If loadPrimaryAd left no loaded instance, false is emitted and nothing is shown.
                if (i == null || !i.isLoaded()) {
                    loadSubject.onNext(false);
                    return;
                }

                adLoaded = true;
            }
            adController.setAdListener(adListener);
            adController.showAdView(adListener);
        }

        public final void showIfVisible() {
            // The scheduler resumes only when both the tile is visible and an ad has been shown.
            if (visible && adShown) {
                tileScheduler.resume();
            }
        }

        public final AdEventListener adListener = new AdEventListener() {
            @Override
            public void onAdImpression() {
                logLifecycle("onAdImpression");
            }

            @Override
            public void onAdLoaded(int pfadType) {
                logLifecycle("onAdLoaded");
                adLoaded = true;
            }

            @Override
            public void onAdLoadFailed(int pfadType) {
                logLifecycle("onAdLoadFailed");
                resetLoadState();
            }

            @Override
            public void onAdExpired(int pfadType) {
                logLifecycle("onAdExpired");
            }

            @Override
            public void onAdShow(int pfadType) {
                logLifecycle("onAdShow");
                adShown = true;
                // Subscribers learn of success only here, on display, not on load.
                loadSubject.onNext(true);

                if (visible) {
                    showIfVisible();
                }
            }

            @Override
            public void onAdClick(int pfadType) {
                logLifecycle("onAdClick");
                // Makes the next onShow, normally on return from the ad's target, restart the
                // schedule and reload.
                pendingShow = true;
                new YMKLauncherEvent.Builder(
                        YMKLauncherEvent.TileType.AD_TILE,
                        YMKLauncherEvent.Operation.CLICK
                ).send();
            }

            @Override
            public void onRejectLoad(int pfadType) {
                logLifecycle("onRejectLoad");
                resetLoadState();
            }

            // Shared by load failure and rejection: it stops the scheduled reloads and reports
            // false.
            public final void resetLoadState() {
                tileScheduler.cancel();
                loadSubject.onNext(false);
            }

            @Override
            public void onServerCallback() {
                logLifecycle("onServerCallback");
                loadAd();
            }
        };

        public final Runnable loadRunnable = new Runnable() {
            @Override
            public void run() {
                // The scheduled reload is skipped once release has run or the fragment is no
                // longer alive.
                if (adController != null && HangupListeners.fragmentAlive(fragment).get()) {
                    adController.reloadPrimaryAd();
                }
            }
        };
    }

}
