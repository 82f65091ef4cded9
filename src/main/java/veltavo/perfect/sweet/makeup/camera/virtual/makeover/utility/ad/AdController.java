/*
 * Decides whether each ad slot may show right now, paces slots through stored show counts and
 * check times, and drives up to three ad loaders per screen: a primary banner or native ad, a next
 * ad and an interstitial. The static gates combine device checks, purchase state and server
 * settings, and most slots index a server "showOrder" string with a stored count. On an instance,
 * create() or initAdUtils builds the primary loader and starts loading at once. setAdListener then
 * routes each load event into refreshAd, which renders the ad into adContainer and animates an
 * inner view. A container must be set before a load completes, or rendering returns false.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.annotation.IdRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads3.AdPreferences;
import app.ads3.AdsCache;
import app.about.ProductInfo;
import app.cpu.DebugFlags;
import app.collect.WeakIdentityMap;
import app.content.AppGuard;
import app.content.CacheConfig;
import io.reactivex.functions.Action;
import app.util.HangupListeners;
import intents.ActivityLauncher;
import schedulers.SchedulerProvider;
import app.ui.ToastHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.abtest.ABTestController;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudSettingUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DeviceInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VersionUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;

import com.torletro.beautycircle.utility.CheckerHolder;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.utility.Log;
import com.lanroRel.AdInstance;
import com.lanroRel.PFADBase;
import com.lanroRel.PFADInitParam;
import com.lanroRel.PFAdViewResult;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AdController {
    /**
     * Logs only in debug builds. It reads primaryInitParam, which initAdUtils sets, so it relies
     * on that having run first.
     */
    public final void logAdEvent(String event) {
       if(DebugFlags.isDebug())
            Log.debug("AdController",  event + " ID: " + primaryInitParam.adUnitId);
    }
    /**
     * Called when the interstitial closes. setCloseListener sets it and releaseInterstitialAd
     * clears it.
     */
    public OnAdCloseListener closeListener;
    /**
     * Rendered ads go into this container. It stays null until setAdContainer or
     * setAdContainerWithView, and renderAdView returns false while it is null.
     */
    public ViewGroup adContainer;
    /**
     * The last view the primary loader rendered. showCachedAdView reuses it by moving it from its
     * current parent back into adContainer.
     */
    public View adContentView;
    /**
     * Created by initNextAdUtils and loaded right away. Only destroyAdUtils destroys it.
     */
    public AdController2 nextAdUtil;
    public AdController2 primaryAdUtil;
    /**
     * The fullscreen loader, wired by initInterstitialAdUtils. releaseInterstitialAd destroys it
     * and nulls it.
     */
    public AdController2 interstitialAdUtil;
    public PFADInitParam nextInitParam;
    public PFADInitParam primaryInitParam;
    /**
     * Makes onResumed skip the reload on its first call only.
     */
    public boolean resumedOnce;
    public AnimationType animationType = AnimationType.DEFAULT; // animation of view state
    /**
     * The animator from the latest startViewAnimation call. releaseViews cancels it.
     */
    public ViewAnimator2 viewAnimator;
    /**
     * When false, startViewAnimation puts the view straight into its final state instead of
     * animating.
     */
    public boolean animateOnLoad = true;
    /**
     * The view made visible after a render and searched for adContainerId. It is the container
     * itself under setAdContainer, or a separate view under setAdContainerWithView.
     */
    public View adContainerView;
    /**
     * True when initAdUtils registered this controller in activeControllers. destroyAdUtils
     * removes the entry only in that case.
     */
    public boolean keepInActiveMap;
    /**
     * Id of the inner view to animate after a render. 0 skips the lookup and the animation.
     */
    public int adContainerId;

    public interface OnAdCloseListener {
        void onAdClosed();
    }

    /**
     * All four conditions must hold: not a low-end device, not a restricted device, no
     * consultation brand id stored, and in-app purchase available.
     */
    public static boolean isAdEnabled() {
        return  (
                !ABTestController.isLowEndDevice() && !DeviceInfo.isRestrictedDevice() &&
                !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && IAPInfo.getInstance().canPurchase()
        );
    }

    /** Native ads (share result, photo picker tiles) follow the general ad switch. */
    public static boolean isNativeAdEnabled() {
        return isAdEnabled();
    }

    // Always reports false; the checks are still evaluated.
    public static boolean isNetworkAdAllowed() {
        // With ads off, this returns before the network check runs.
        if (!isAdEnabled()) {
            return false;
        }
        YMKNetworkAPI.isNetworkAvailable();
        return false;
    }

    public static boolean isPlacementAllowed(String placementId) {
        // getAdType runs first, so an id whose type is 20 is rejected without the network check.
        // Because isNetworkAdAllowed returns false on both of its paths, this yields false for
        // every id.
        return AdController.getAdType(placementId) != 20 && isNetworkAdAllowed();
    }

    /** Whether an ad is still on its way: the ad settings it waits for are being fetched. */
    public static boolean isAdLoading() {
        return AdsCache.isLoading();
    }

    public static boolean isAdsCacheNeedQuery() {
        return AdsCache.isNeedQuery();
    }

    public static boolean shouldShowInterstitial() {
        // When purchases cannot be restored and the checker is checked, no interstitial is shown,
        // whatever the version or age of the install.
        if (!IAPInfo.getInstance().canRestore() && CheckerHolder.isChecked()) {
            return false;
        }

        VersionUtils.Version currentVersion = VersionUtils.parseVersion(ProductInfo.getVersionName());
        String upgradeVersion = null;
        String versionHistory = QuickLaunchPreferenceHelper.getVersionUpgradeHistory();
        if (!TextUtils.isEmpty(versionHistory)) {
            try {
                // Takes the first entry of the ';'-separated history. A history such as ";" splits
                // to zero elements, so [0] throws, the catch swallows it, and upgradeVersion stays
                // null.
                upgradeVersion = versionHistory.split(";")[0];
            } catch (Exception ignored) {

            }
        }

        if (TextUtils.isEmpty(upgradeVersion)) {
            // With no usable history, the upgrade version is the current version, so the distance
            // measured below is from a version to itself.
            upgradeVersion = currentVersion.toString();
        }

        CloudSettingUtils cloudSettingUtils = CloudSettingUtils.INSTANCE;
        GetCloudSettingsResponse.AdShowCondition adShowCondition = cloudSettingUtils.getAdShowCondition();
        VersionUtils.Version upgrade = VersionUtils.parseVersion(upgradeVersion);
        // Below the server's version threshold, the ad waits for the install's age. For example, a
        // distance of 1 with adShowCondition.version 2 shows only after adShowCondition.day days
        // since first launch. At or above the threshold it is allowed at once.
        if (VersionUtils.versionDistance(upgrade, currentVersion) < adShowCondition.version) {
            return AppGuard.isExpired(PreferenceHelper.getAppFirstLaunchTime(), TimeUnit.DAYS.toMillis(adShowCondition.day));
        } else {
            return true;
        }
    }

    public static boolean shouldShowOpenAd() {
        AdConfig.AdSettings openAdSettings = AdController.getAdConfig("ymk_android_open_ad_ad1");
        // A maxShowCount of 0 or less turns the open ad off. For example, with max 3, 2 shows and
        // intervalDays 1, it shows only if the last show is more than a day old.
        if (openAdSettings.maxShowCount > 0 && AdController.getShownCount() < openAdSettings.maxShowCount) {
            if (AppGuard.isExpired(AdController.getLastShownTime(), TimeUnit.DAYS.toMillis(openAdSettings.intervalDays))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLiveCamInterstitialEnabled() {
        AdConfig.AdSettings ads = AdController.getAdConfig("ymk_android_live_cam_interstitial_ad3");

        if (!TextUtils.isEmpty(ads.showOrder)) {
            // The stored count picks a character of showOrder, cycling. With "YNN", count 3 gives
            // index 0 ('Y', show) and count 4 gives index 1 ('N', skip). An empty or null
            // showOrder never shows.
            int lastIndex = AdPreferences.getCameraInterstitialShowCount() % ads.showOrder.length();
            if ("Y".equalsIgnoreCase(ads.showOrder.substring(lastIndex, lastIndex + 1))) {
                // The general ad switch is consulted only when the slot's character is 'Y'.
                return AdController.isAdEnabled();
            }
        }
        return false;
    }

    public static boolean isLauncherBannerEnabled() {
        AdConfig.AdSettings s = AdController.getAdConfig("ymk_android_launcher_banner_ad4");


        if (!TextUtils.isEmpty(s.showOrder)) {
            // Same cycling rule as the camera slot, but this slot does not consult isAdEnabled.
            int lastIndex = AdPreferences.getLauncherBannerShowCount() % s.showOrder.length();

            ToastHelper.show("isDisplayLauncherBannerAd showADOrder: " + s.showOrder + ", index: " + (lastIndex + 1) + ", value: " + s.showOrder.substring(lastIndex, lastIndex + 1));

            return "Y".equalsIgnoreCase(s.showOrder.substring(lastIndex, lastIndex + 1));
        }

        return false;
    }

    public static boolean isPhotoPickerInterstitialEnabled() {
        AdConfig.AdSettings s = AdController.getAdConfig("ymk_android_photopicker_interstitial_ad1");

        if (!TextUtils.isEmpty(s.showOrder)) {
            int lastIndex = AdPreferences.getPickerInterstitialShowCount() % s.showOrder.length();
            ToastHelper.show("isDisplayPhotoPicker InterstitialAd showADOrder: " + s.showOrder + ", index: " + (lastIndex + 1) + ", value: " + s.showOrder.substring(lastIndex, lastIndex + 1));
            // isAdEnabled is evaluated only after the character check passes, because of &&
            // short-circuiting.
            return "Y".equalsIgnoreCase(s.showOrder.substring(lastIndex, lastIndex + 1)) && AdController.isAdEnabled();
        }

        return false;
    }

    public static boolean isResultPageInterstitialEnabled() {
        AdConfig.AdSettings ads = AdController.getAdConfig("ymk_android_result_page_interstitial_ad3");
        if (!TextUtils.isEmpty(ads.showOrder)) {
            int lastIndex = AdPreferences.getResultPageInterstitialShowCount() % ads.showOrder.length();
            // 'Y' alone is not enough; the general ad switch must also be on.
            if ("Y".equalsIgnoreCase(ads.showOrder.substring(lastIndex, lastIndex + 1))) {
                return AdController.isAdEnabled();
            }
        }

        return false;
    }

    public static boolean isLauncherAdWindowOpen() {
        long lastShow = AdPreferences.getLastLauncherBannerCheckTime();
        // The window is open when no check time is stored (0 or less) or the last one is more than
        // 86400000 ms (24 hours) old.
        return lastShow <= 0 || AppGuard.isExpired(lastShow, 86400000L);
    }

    public static boolean isPhotoPickerAdWindowOpen() {
        long lastShowPhotoPicker = AdPreferences.getLastPickerInterstitialCheckTime();
        // Same 24-hour rule as the launcher window, applied to the photo picker's own check time.
        return lastShowPhotoPicker <= 0 || AppGuard.isExpired(lastShowPhotoPicker, 86400000L);
    }

    public static boolean isResultPageAdWindowOpen() {
        long lastShowResultPage = AdPreferences.getLastResultPageInterstitialCheckTime();
        // Same 24-hour rule, applied to the result page's check time.
        return lastShowResultPage <= 0 || AppGuard.isExpired(lastShowResultPage, 86400000L);
    }

    public static void resetLaunchAdsIfDue() {
        long lastCached = AdPreferences.getLastAppOpenAdCheckTime();
        // Resets the app-open count at most once per day. The check time is stamped together with
        // the count, so later calls the same day leave the count alone.
        if (lastCached <= 0 || AppGuard.shouldRequestToday(lastCached)) {
            resetAppOpenAdShowCount();
            markAppOpenAdChecked();
        }
    }

    /**
     * Shows nothing itself. Once the 24-hour window is open, it zeroes the launcher count and
     * stamps the check time, so the showOrder index restarts at its first character for the new
     * window.
     */
    public static void maybeShowLauncherAd() {
        if (AdController.isLauncherAdWindowOpen()) {
            resetLauncherBannerShowCount();
            markLauncherAdShown();
        }
    }

    public static void maybeShowPhotoPickerAd() {
        // Same pattern for the photo picker: the count is zeroed and the window closes again for
        // 24 hours.
        if (AdController.isPhotoPickerAdWindowOpen()) {
            resetPickerInterstitialShowCount();
            markPhotoPickerAdShown();
        }
    }

    public static void runWhenAdsCacheReady(Runnable runnable) {
        // The runnable is called on the main thread once the ads cache reports ready, not
        // synchronously.
        AdsCache.getInstance().whenReady(new Action() {
            @Override
            public void run() throws Exception {
                runnable.run();
            }
        }, SchedulerProvider.mainThread());
    }

    public static void maybeShowResultPageAd() {
        // Same window-and-reset pattern for the result page interstitial.
        if (AdController.isResultPageAdWindowOpen()) {
            resetResultPageInterstitialShowCount();
            markResultAdShown();
        }
    }

    public static void releaseAllAds() {
        // Starts a native ad cache load, then clears every slot's show count and check time, so
        // each pacing cycle starts over.
        CacheConfig.nativeAd.load();
        resetLauncherBannerShowCount();
        resetCameraInterstitialShowCount();
        resetLastPickerInterstitialCheckTime();
        resetResultPageInterstitialShowCount();
        resetLastLauncherBannerCheckTime();
        resetPickerInterstitialShowCount();
        resetLastResultPageInterstitialCheckTime();
        resetLastAppOpenAdCheckTime();
        resetAppOpenAdShowCount();
    }

    /**
     * Holds controllers that initAdUtils registered with keepUntilDestroy, keyed by activity.
     * getControllerFor reads it and destroyAdUtils removes entries.
     */
    public static final Map<Activity, AdController> activeControllers = new WeakIdentityMap<>();

    public static void markAppOpenAdChecked() {
        AdPreferences.updateLastAppOpenAdCheckTime();
    }

    public static void resetCameraInterstitialShowCount() {
        AdPreferences.resetCameraInterstitialShowCount();
    }

    public static void resetLauncherBannerShowCount() {
        AdPreferences.resetLauncherBannerShowCount();
    }

    public static void resetPickerInterstitialShowCount() {
        AdPreferences.resetPickerInterstitialShowCount();
    }

    public static void resetLastLauncherBannerCheckTime() {
        AdPreferences.resetLastLauncherBannerCheckTime();
    }

    public static void resetLastPickerInterstitialCheckTime() {
        AdPreferences.resetLastPickerInterstitialCheckTime();
    }

    public static void resetAppOpenAdShowCount() {
        AdPreferences.resetAppOpenAdShowCount();
    }

    public static void resetLastAppOpenAdCheckTime() {
        AdPreferences.resetLastAppOpenAdCheckTime();
    }

    public static void resetLastResultPageInterstitialCheckTime() {
        AdPreferences.resetLastResultPageInterstitialCheckTime();
    }

    public static void resetResultPageInterstitialShowCount() {
        AdPreferences.resetResultPageInterstitialShowCount();
    }

    public static void incrementCameraInterstitialShowCount() {
        AdPreferences.incrementCameraInterstitialShowCount();
    }

    public static void incrementLauncherBannerShowCount() {
        AdPreferences.incrementLauncherBannerShowCount();
    }

    public static void incrementPickerInterstitialShowCount() {
        AdPreferences.incrementPickerInterstitialShowCount();
    }

    public static void incrementAppOpenShowCount() {
        AdPreferences.incrementAppOpenShowCount();
    }

    public static void incrementResultPageInterstitialShowCount() {
        AdPreferences.incrementResultPageInterstitialShowCount();
    }

    public static void markLauncherAdShown() {
        AdPreferences.updateLastLauncherBannerCheckTime();
    }

    public static void markPhotoPickerAdShown() {
        AdPreferences.updateLastPickerInterstitialCheckTime();
    }

    public static void markResultAdShown() {
        AdPreferences.updateLastResultPageInterstitialCheckTime();
    }
    public static AdController getControllerFor(Activity activity) {
        return activeControllers.get(activity);
    }
    public static AdConfig.AdSettings getAdConfig(String id) {
        // Every slot's settings come from AdController2.getITPAdSetting, and getAdType reads
        // adType from the same object.
        return AdController2.getITPAdSetting(id);
    }

    public static int getAdType(String id) {
        return AdController2.getITPAdSetting(id).adType;
    }

    public static int getShownCount() {
        // Reads the app-open count, which shouldShowOpenAd compares with maxShowCount.
        return AdPreferences.getAppOpenAdShowCount();
    }
    public static long getLastShownTime() {
        // Reads the app-open last-show time that shouldShowOpenAd measures intervalDays against.
        return AdPreferences.getLastAppOpenAdShowTime();
    }

    /** The activity a controller made by create() loads its share banner for. */
    @Nullable
    public java.lang.ref.WeakReference<Activity> ownerRef;

    /**
     * A controller for the share result banner of the activity, or null when ads are off or the
     * activity is gone. It loads once a listener is added (addListener).
     */
    @Nullable
    public static AdController create(@Nullable Activity activity) {
        // A finishing activity is treated like a missing one, so no controller is made for a
        // screen that is closing.
        if (activity == null || activity.isFinishing() || !isAdEnabled()) {
            return null;
        }
        AdController controller = new AdController();
        // Only a weak reference is kept. addListener and release read it again and skip their
        // activity work once it is cleared.
        controller.ownerRef = new java.lang.ref.WeakReference<>(activity);
        return controller;
    }

    /** The native ad goes into the container; mediaId is the media view inside it. */
    public void setNativeAdView(ViewGroup container, @IdRes int mediaId) {
        setAdContainer(container, mediaId);
    }

    /** Starts the share banner for the listener (settings-ready and ad events), once. */
    @MainThread
    public void addListener(AdEventListener listener) {
        // When the activity is gone, the listener is not bound at all.
        Activity activity = ownerRef == null ? null : ownerRef.get();
        if (activity == null) {
            return;
        }
        if (primaryAdUtil == null) {
            // The first call builds and loads the primary loader with share banner params. Later
            // calls reuse it and only rebind the listener. keepUntilDestroy is false here, so the
            // controller is not put in activeControllers.
            initAdUtils(activity, listener, AdConfig.createShareBannerParams(), false);
        }
        setAdListener(listener);
    }

    /** Detaches the listener; the ad stops reporting to it. */
    public void removeListener(AdEventListener listener) {
        // Only the primary loader is detached; the next and interstitial loaders keep their
        // listeners.
        if (primaryAdUtil != null) {
            primaryAdUtil.setListener(null);
            primaryAdUtil.setAdStateListener(null);
        }
    }

    /** Drops the views and the ad utils this controller holds. */
    public void release() {
        // Views go first, so the primary listener is already detached when the loaders are
        // destroyed. destroyAdUtils still runs when the activity is gone.
        releaseViews();
        Activity activity = ownerRef == null ? null : ownerRef.get();
        destroyAdUtils(activity);
    }

    public void resume() {
        resumeAd();
    }

    @MainThread
    public void initAdUtils(Activity activity, AdConfig.ServerCallback listener, PFADInitParam param, boolean keepUntilDestroy) {
        // Builds the primary loader, attaches the state listener, and records param for logAdEvent
        // and the placement lookups. Loading starts before the controller is registered in the
        // map.
        Log.debug("AdController","initAdUtils");
        this.primaryAdUtil = new AdController2(param, activity);
        this.primaryAdUtil.setAdStateListener(listener);
        this.primaryInitParam = param;
        loadPrimaryAd();
        keepInActiveMap = keepUntilDestroy;
        if (keepInActiveMap) {
            activeControllers.put(activity, this);
        }
    }

    @MainThread
    public void loadPrimaryAd() {
        if (primaryAdUtil != null) {
            primaryAdUtil.initAdAdapter();
        }
    }

    @MainThread
    public void loadInterstitialIfReady() {
        // The interstitial loads only when its loader reports a fullscreen ad type. Otherwise it
        // is built but never loaded.
        if (interstitialAdUtil != null && interstitialAdUtil.isFullscreenAd()) {
            interstitialAdUtil.initAdAdapter();
        }
    }

    @MainThread
    public void initInterstitialAdUtils(Activity activity, AdConfig.ServerCallback listener, PFADInitParam param) {
        Log.debug("AdController", "initInterstitialAdUtils");
        interstitialAdUtil = new AdController2(param, activity);
        interstitialAdUtil.setAdStateListener(listener);
        loadInterstitialIfReady();
        // The listener is attached after loading has started. An impression turns the app-open ad
        // off while the interstitial is up, and closing turns it back on and forwards to
        // closeListener. setInterstitialListener replaces this listener, so that handling is lost
        // after it is called.
        interstitialAdUtil.setListener(new PFADBase.AdListener() {
            @Override
            public void onAdClosed() {
                AppOpenAdUtil.INSTANCE.setAdDisabled(false);
                if (closeListener != null) {
                    closeListener.onAdClosed();
                }
            }

            @Override
            public void onImpression() {
                AppOpenAdUtil.INSTANCE.setAdDisabled(true);
            }
        });
    }

    @MainThread
    public void initNextAdUtils(AdConfig.ServerCallback listener,
                                PFADInitParam param,
                                Activity activity) {
        Log.debug("AdController","initNextAdUtils");
        // Keeps its own params and loads at once, independently of the primary loader.
        nextAdUtil = new AdController2(param, activity);
        nextAdUtil.setAdStateListener(listener);
        nextInitParam = param;
        loadNextAd();
    }

    @MainThread
    public void loadNextAd() {
        if (nextAdUtil != null) {
            nextAdUtil.initAdAdapter();
        }
    }

    /**
     * Each loader is destroyed and nulled, so a second call finds nothing left to destroy. The map
     * entry is removed only for registered controllers.
     */
    public void destroyAdUtils(Activity activity) {
        if (primaryAdUtil != null) {
            primaryAdUtil.destroy();
            primaryAdUtil = null;
            if (keepInActiveMap) {
                activeControllers.remove(activity);
            }
        }

        if (nextAdUtil != null) {
            nextAdUtil.destroy();
            nextAdUtil = null;
        }

        // Also clears closeListener, even when no interstitial was made.
        releaseInterstitialAd();
    }

    public void releaseViews() {
        if (adContainer != null) {
            // Children are removed before the reference is dropped, so the rendered ad leaves the
            // screen as well as this controller.
            adContainer.removeAllViews();
            adContainer = null;
        }
        adContentView = null;
        adContainerView = null;

        // Only the latest animator is cancelled.
        if (viewAnimator != null) {
            viewAnimator.cancelAnimation();
        }
        if (primaryAdUtil != null) {
            // Detaches ad events so that later loads no longer reach refreshAd and render into
            // released views.
            primaryAdUtil.setListener(null);
        }
    }

    /** Set when the shown ad went stale; the next reload then fetches a new ad. */
    public boolean refreshRequired;

    @Nullable
    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public void setRefreshRequired(boolean refreshRequired) {
        this.refreshRequired = refreshRequired;
    }

    /** Takes the shown ad view out of the container; the container itself stays attached. */
    public void clearAd() {
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        adContentView = null;
    }

    @Nullable
    public AdInstance getCurrentAdView() {
        // Null until a primary loader exists.
        return primaryAdUtil == null ? null : primaryAdUtil.getAdInstance();
    }

    @Nullable
    public AdInstance getAdInstance() {
        return getCurrentAdView();
    }

    public void setAnimationType(@NonNull AnimationType animationType) {
        this.animationType = animationType;
    }

    public void onResumed() {
        if (resumedOnce) {
            // Sequence: first resume marks only, pause, second resume reloads through tryShowAd.
            // Each later resume reloads too.
            reloadPrimaryAd();
        }
        resumedOnce = true;
    }

    public void pauseAd() {
        if (primaryAdUtil != null) {
            primaryAdUtil.pause();
        }
    }

    public void presentAd() {
        if (primaryAdUtil != null && primaryAdUtil.getAdInstance() != null) {
            // Presents only when the loader already holds an ad instance.
            primaryAdUtil.getAdInstance().present();
        }
    }

    public void resumeAd() {
        if (primaryAdUtil != null) {
            primaryAdUtil.resume();
        }
    }

    public void reloadPrimaryAd() {
        if (primaryAdUtil != null) {
            // Delegates to tryShowAd. Renders then arrive through the listener that setAdListener
            // installed.
            primaryAdUtil.tryShowAd();
        }
    }

    public void reloadInterstitialAd() {
        if (interstitialAdUtil != null) {
            interstitialAdUtil.tryShowAd();
        }
    }

    public void setShown(boolean show) {
        // Requires the primary loader, because there is no null check.
        primaryAdUtil.setShown(show);
    }

    /****************************************************************************
     * Animations
     ***************************************************************************/

    public final void startViewAnimation(View view) {
        // Each call makes a fresh animator for the current animationType and replaces the stored
        // one without cancelling it.
        viewAnimator = animationType.createAnimator(view);
        if (animateOnLoad) {
            viewAnimator.startAnimation();
        } else {
            viewAnimator.showView();
        }
    }

    /**
     * Subclasses register themselves as the AnimatorSet listener, so onAnimationStart sets the
     * start state and visibility. cancelAnimation removes listeners before cancelling, so the
     * cancel callback does not reach this object.
     */
    public abstract static class ViewAnimator2
            extends AnimatorListenerAdapter {

        public final View view;
        public AnimatorSet animatorSet;

        public ViewAnimator2(View view) {
            this.view = view;
        }

        public abstract void startAnimation();

        public abstract void showView();

        public void cancelAnimation() {
            if (animatorSet != null) {
                animatorSet.removeAllListeners();
                animatorSet.cancel();
            }
        }
    }

    public enum AnimationType {
        SCALE {
            @Override
            public ViewAnimator2 createAnimator(final View view) {
                return new ViewAnimator2(view) {
                    public final float startValue = 0.8f;
                    public final float endValue = 1.0f;

                    @Override
                    public void startAnimation() {
                        // The literal 1 equals endValue, so both axes run 0.8 to 1.0 over 300 ms.
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, startValue, 1);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, startValue, endValue);

                        animatorSet = new AnimatorSet();
                        animatorSet.playTogether(scaleX, scaleY);
                        animatorSet.setDuration(300);
                        animatorSet.setInterpolator(new LinearInterpolator());
                        animatorSet.addListener(this);
                        animatorSet.start();
                    }

                    @Override
                    public void showView() {
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Sets the start scale on the first callback, so the view is never visible
                        // at full size before the animation begins.
                        view.setScaleX(0.8f);
                        view.setScaleY(0.8f);
                        view.setVisibility(View.VISIBLE);
                    }
                };
            }
        },
        FADE_IN {
            @Override
            public ViewAnimator2 createAnimator(final View view) {
                return new ViewAnimator2(view) {

                    // The ad fades from 30% to full opacity over 300 ms.
                    public final float startValue = 0.3f;
                    public final float endValue = 1.0f;

                    @Override
                    public void startAnimation() {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, startValue, endValue);
                        animatorSet = new AnimatorSet();
                        animatorSet.play(animator);
                        animatorSet.setDuration(300);
                        animatorSet.setInterpolator(new LinearInterpolator());
                        animatorSet.addListener(this);
                        animatorSet.start();
                    }

                    @Override
                    public void showView() {
                        view.setAlpha(1f);
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Visibility and the starting alpha are set together when the animation
                        // begins.
                        view.setAlpha(0.3f);
                        view.setVisibility(View.VISIBLE);
                    }
                };
            }
        },
        DEFAULT {
            @Override
            public ViewAnimator2 createAnimator(final View view) {
                return new ViewAnimator2(view) {
                    @Override
                    public void startAnimation() {

                        // Pivot at the top-left, so the vertical scale from 0 to 1 unfolds the
                        // view downward from its top edge.
                        view.setPivotX(0f);
                        view.setPivotY(0f);

                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.0f, 1f);

                        animatorSet = new AnimatorSet();
                        animatorSet.play(scaleY);
                        animatorSet.setDuration(300);
                        animatorSet.setInterpolator(new LinearInterpolator());
                        animatorSet.addListener(this);
                        animatorSet.start();
                    }

                    @Override
                    public void showView() {
                        view.setScaleY(1f);
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Starts flat at scale 0 so the unfold begins from nothing.
                        view.setScaleY(0.0f);
                        view.setVisibility(View.VISIBLE);
                    }
                };
            }
        },
        /**
         * Neither method touches the view, so its scale, alpha and visibility stay as the layout
         * left them.
         */
        NONE {
            @Override
            public ViewAnimator2 createAnimator(final View view) {
                return new ViewAnimator2(view) {
                    @Override
                    public void startAnimation() {
                    }

                    @Override
                    public void showView() {
                    }
                };
            }
        };

        public abstract ViewAnimator2 createAnimator(View view);
    }

    public void setAdContainer(ViewGroup adContainer, int adContainerId) {
        this.adContainer = adContainer;
        // The container is also the view made visible and searched for the animation target.
        this.adContainerView = this.adContainer;
        this.adContainerId = adContainerId;
    }

    public void setAdContainerWithView(ViewGroup adContainer, View view, @IdRes int adContainerId) {
        this.adContainer = adContainer;
        // The view may be an outer wrapper. It is the one made visible and searched for
        // adContainerId.
        this.adContainerView = view;
        this.adContainerId = adContainerId;
    }

    public void setAdListener(final AdEventListener listener) {
        // Before a primary loader exists, this does nothing and the listener is not kept.
        if (primaryAdUtil == null) {
            return;
        }
        // Replaces any earlier listener on the loader.
        primaryAdUtil.setListener(new PFADBase.AdListener() {
            @Override
            public void onAdLoaded(int adType) {
                logAdEvent("onAdLoaded");
                listener.onAdLoaded(adType);
                // Each load renders at once. refreshAd rebinds, calling this method again with the
                // same listener, then renders the new ad.
                refreshAd(listener);
            }

            @Override
            public void onAdClick(int adType) {
                logAdEvent("onAdClick");
                listener.onAdClick(adType);
            }

            @Override
            public void onAdExpired(int adType) {
                logAdEvent("onAdExpired");
                // The reload is requested before the caller hears of the expiry.
                reloadPrimaryAd();
                listener.onAdExpired(adType);
            }

            @Override
            public void onAdLoadFailed(int adType) {
                logAdEvent("onAdLoadFailed");
                listener.onAdLoadFailed(adType);
            }

            @Override
            public void onRejectLoad(int adType) {
                logAdEvent("onRejectLoad");
                listener.onRejectLoad(adType);
            }

            @Override
            public void onImpression() {
                logAdEvent("onImpression");
                listener.onAdImpression();
            }
        });
    }

    /** This controller's interstitial has been shown (rendered) on its screen. */
    public boolean isInterstitialShown() {
        // Reads the loader's own shown flag; false when there is no interstitial.
        return interstitialAdUtil != null && interstitialAdUtil.shown;
    }

    /** Drops the cached ad answers (ads, ad units and their content, native ads): the next requests ask the server. */
    public static void clearCache() {
        CacheConfig.ads.clear();
        CacheConfig.adUnitList.clear();
        CacheConfig.adUnitContent.clear();
        CacheConfig.nativeAd.clear();
    }

    /** Starts the result-page interstitial's pacing afresh: its show count and check time go back to zero. */
    public static void resetInterstitial() {
        resetResultPageInterstitialShowCount();
        resetLastResultPageInterstitialCheckTime();
    }

    public void setInterstitialListener(final PFADBase.AdListener listener) {
        if (interstitialAdUtil == null) {
            return;
        }
        // Replaces the close and impression handling that initInterstitialAdUtils installed.
        interstitialAdUtil.setListener(listener);
    }

    public void showAdView(AdEventListener l) {
        if (primaryAdUtil != null) {
            AdInstance instance = getCurrentAdView();
            // Binding happens whether or not an ad is ready. A ready instance renders now;
            // otherwise the next load renders through the bound listener.
            bindAdListener(l);
            if (instance != null && instance.isReady()) {
                showCachedAdView(l);
            }
        }
    }

    public final String getPlacementName() {
        String name = "";
        // Placement values are compared with ==. An unknown placement gives "", which then goes
        // into the store URL.
        if (primaryInitParam.placement == AdConfig.RESULT_PAGE) {
            name = "savephoto";
        } else if (primaryInitParam.placement == AdConfig.PHOTO_PICKER) {
            name = "selectphoto";
        } else if (primaryInitParam.placement == AdConfig.BACK_KEY) {
            name = "popup";
        }
        return name;
    }

    public final String getNoAdReason() {
        String noAdReason = "";
        // Parallel to getPlacementName: the same three placements map to reason keys, and any
        // other placement gives "".
        if (primaryInitParam.placement == AdConfig.RESULT_PAGE) {
            noAdReason = " no_ad_result_page";
        } else if (primaryInitParam.placement == AdConfig.PHOTO_PICKER) {
            noAdReason = "no_ad_photopicker";
        } else if (primaryInitParam.placement == AdConfig.BACK_KEY) {
            noAdReason = "no_ad_back_key";
        }

        return noAdReason;
    }
    private void openIapWebStore(View v) {
        String source = getPlacementName();
        String key = getNoAdReason();
        String url = IAPWebStoreHelper.buildStoreUrl(source, key);

        // The store opens only while the loader's activity is still referenced and reported alive.
        // Otherwise the click does nothing.
        Activity activity = primaryAdUtil.getActivityRef() == null ? null : primaryAdUtil.getActivityRef().get();
        if (activity != null && HangupListeners.activityAlive(activity).isValid()) {
            Log.debug("AdController", "startIAPWebViewActivity");
            ActivityLauncher.startIapWebStore(activity, url);
        }

    }
    public final void bindAdListener(AdEventListener l) {
        if (primaryAdUtil == null) {
            return;
        }
        // The state listener and the event listener are set from the same object.
        primaryAdUtil.setAdStateListener(l);
        setAdListener(l);
    }

    public final void showCachedAdView(AdEventListener l) {
        if (primaryAdUtil == null) {
            return;
        }
        bindAdListener(l);
        // Reuse path: the earlier view is moved from its current parent into the container. This
        // expects adContentView to still have a parent. Without a cached view or container, it
        // renders afresh.
        if (adContentView != null && adContainer != null) {
            ((ViewGroup) adContentView.getParent()).removeView(adContentView);
            adContainer.addView(adContentView);
        } else {
            renderAdView(l);
        }
    }

    public void setCloseListener(OnAdCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public final void releaseInterstitialAd() {
        // closeListener is cleared first, so destroying the interstitial cannot call back into it.
        closeListener = null;
        if (interstitialAdUtil != null) {
            interstitialAdUtil.destroy();
            interstitialAdUtil = null;
        }
    }

    public View getAdContentView() {
        return adContentView;
    }

    public boolean isOpenAdShowable() {
        // False without an interstitial loader; otherwise the loader decides.
        return interstitialAdUtil != null && interstitialAdUtil.isOpenAdShowable();
    }

    public final void refreshAd(AdEventListener l) {
        if (primaryAdUtil == null) {
            return;
        }
        // Rebinding before rendering means the listener is current for onAdShow and later events.
        bindAdListener(l);
        renderAdView(l);
    }

    public final boolean renderAdView(final AdEventListener l) {
        // Without a container, nothing is asked of the loader.
        if (adContainer == null) {
            return false;
        }

        final PFAdViewResult result = primaryAdUtil.renderAdView(adContainer, null);

        adContentView = result.view;

        if (adContentView == null) {

            // A failed render collapses the container only when it is empty, so an ad already on
            // screen stays visible.
            if (adContainer.getChildCount() <= 0) {
                adContainer.setScaleY(0f);
                adContainer.setVisibility(View.GONE);
            }

            // An expired ad triggers a reload, and the method still reports failure.
            if (PFAdViewResult.ViewError.AD_EXPIRED == result.error) {
                reloadPrimaryAd();
            }
            return false;
        }

        // Old children are replaced. Scale is restored to 1 because an earlier failure may have
        // set it to 0.
        adContainer.removeAllViews();
        adContainer.addView(result.view);
        adContainer.setScaleY(1.0f);
        adContainer.setVisibility(View.VISIBLE);
        adContainerView.setVisibility(View.VISIBLE);

        // The animation target is found in adContainerView first. The loader is asked only when
        // that search fails.
        if (adContainerId != 0) {
            View htmlAdView = adContainerView.findViewById(adContainerId);

            if (htmlAdView == null) {
                htmlAdView = primaryAdUtil.getAdView(adContainer, adContainerId);
            }

            if (htmlAdView != null) {
                htmlAdView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // The listener removes itself, so the animation runs on the first layout
                        // only, when the view has its size.
                        view.removeOnLayoutChangeListener(this);
                        startViewAnimation(view);
                    }
                });
            }
        }

        View closeView = result.view.findViewById(R.id.ad_close_btn);
        if (closeView != null) {
            // The close button opens the in-app store page for this placement instead of just
            // dismissing the ad.
            closeView.setOnClickListener(this::openIapWebStore);
        }

        // onAdShow is reported only on a successful render, with the loader's ad type.
        l.onAdShow(primaryAdUtil.getAdType());
        return true;
    }
}
