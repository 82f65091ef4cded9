/*
 * Loads the ad configuration for one placement and builds the matching ad adapter. The constructor
 * creates adLoader, a cached Completable that runs the AdsCache work and then fillInitParam.
 * fillInitParam copies the ad type and network unit ids found for the placement in the cached
 * native-ad JSON into initParam. loadAd and initAdAdapter both subscribe to adLoader, so that work
 * runs once and later subscribers get its outcome; initAdAdapter then picks a banner,
 * interstitial, app-open or native adapter by type, stores it in adInstance, and adCallback relays
 * that adapter's events to the state listener and to analytics. The shown, showRequested and
 * adExpired flags are written by callbacks, rendering and the showable checks, and they decide in
 * tryShowAd whether to show the ad or only notify the listener.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.AppOpenAdAdapter;
import ads.BannerAdAdapter;
import ads.InterstitialAdAdapter;
import ads.NativeAdAdapter;

import ads.AdLayoutConfig;
import app.ads3.AdUtils;
import app.ads3.AdsCache;
import app.appinfo.PfCommons;
import app.content.CacheConfig;
import app.ui.GdprManager;

import io.reactivex.disposables.Disposable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.AllAppAdvertisementEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.AllAppAdvertisementEvent.AdEventData;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.AllAppAdvertisementEvent.Operation;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetAdsResponse;
import com.google.common.base.Optional;
import com.renvivel.model.Model;
import com.pf.common.utility.Log;
import com.lanroRel.AdCallbacks;
import com.lanroRel.AdInstance;
import com.lanroRel.PFADInitParam;
import com.lanroRel.PFAdViewResult;

import io.reactivex.disposables.Disposables;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

import rx.ErrorConsumers;
import rx.SingleObservers;

import schedulers.IoScheduler;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import schedulers.SchedulerProvider;

public final class AdController2 extends AdConfig {

    /**
     * One instance, built in the constructor, is handed to every adapter createAdLoader builds, so
     * all adapter events for this controller pass through it.
     */
    public final AdCallbacks.AdEventCallback adCallback;
    /**
     * Subscribed on SchedulerProvider's scheduler; cache() makes the AdsCache call and
     * fillInitParam run only on the first subscription, and replays their completion or error to
     * every later subscriber.
     */
    public final Completable adLoader;

    /**
     * Set by onAdError or by an AD_EXPIRED render result; while true, tryShowAd calls showAd even
     * if the ad is not ready, and then clears it.
     */
    public boolean adExpired;

    /**
     * Held weakly so the controller does not keep the Activity alive; null when the constructor
     * got no Activity or after releaseActivity, and banner and interstitial adapters are only
     * built while it still resolves.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Starts disposed so disposeLoading always has something to dispose; loadAd replaces it with
     * the live subscription.
     */
    public Disposable loadDisposable = Disposables.disposed();

    /**
     * Told through onServerCallback once fillInitParam has filled initParam; a listener set after
     * that point misses the call.
     */
    public ServerCallback listener;

    @Nullable
    private Runnable fallbackAction;

    public AdController2(PFADInitParam pfadInitParam, Activity activity) {
        super(pfadInitParam);
        adLoader = AdsCache.getCachedAds().subscribeOn(SchedulerProvider.scheduler()).andThen(Completable.fromAction(this::fillInitParam)).cache();
        // Load, load-failure, click and show events are posted to the UI thread before touching
        // the listener or analytics; onAdReady, onAdError and onAdRequested run on whatever thread
        // the adapter calls them from.
        adCallback = new AdCallbacks.AdEventCallback() {

            @Override
            public void onAdLoaded(int adType, String placementId, int requestedAd, int adNumber) {
                PfCommons.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // adListener is cleared by disposeLoading and destroy, and this runnable
                        // may run after that, hence the check.
                        if (adListener != null) {
                            adListener.onFilled(adType);
                        }
                        // Reports request_fill with both counts as strings, e.g. 3 requested and 2
                        // filled become "3" and "2".
                        AdEventData adEventData = new AdEventData(Operation.request_fill, placementId);
                        adEventData.requestedAdCount = String.valueOf(requestedAd);
                        adEventData.filledAdCount = String.valueOf(adNumber);

                        AllAppAdvertisementEvent.send(adEventData);
                    }
                });
            }

            @Override
            public void onAdReady() {
                if (adListener != null) {
                    adListener.onReady();
                }
            }

            @Override
            public void onAdError(int adType, String placementId) {
                // Flags the ad as expired so the next tryShowAd forces showAd and then resets the
                // flag.
                adExpired = true;

                if (adListener != null) {
                    adListener.onError(adType);
                }
            }

            @Override
            public void onAdLoadFailed(int adType, String placementId, int requestedAd, int adNumber,
                                       boolean blockByTs, String errorCode) {
                // Logged for every failure, including those with blockByTs set, which the
                // UI-thread step below neither reports nor passes on.
                Log.verbose("AdUtils", "onAdLoadFailed adType: " + adType + ", placementId: " +
                        placementId + ", errorCode: " + errorCode + " requestCount: " + requestedAd +
                        ", fillCount: " + adNumber + " networkError: " + blockByTs);

                PfCommons.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!blockByTs) {
                            AdEventData adEventData = new AdEventData(Operation.request_fill, placementId);
                            adEventData.requestedAdCount = String.valueOf(requestedAd);
                            adEventData.filledAdCount = String.valueOf(adNumber);
                            // Unlike the fill event in onAdLoaded, this one also carries the error
                            // code.
                            adEventData.errorCode = errorCode;

                            AllAppAdvertisementEvent.send(adEventData);

                            if (adListener != null) {
                                adListener.onLoadFailed(adType);
                            }
                        }
                    }
                });
            }

            @Override
            public void onAdRequested(int adType, String placementId, int requestedAd) {
                // Records only the requested count; the filled count and error code stay unset
                // here.
                AdEventData adEventData = new AdEventData(Operation.request_fill,
                        placementId);
                adEventData.requestedAdCount = String.valueOf(requestedAd);
                AllAppAdvertisementEvent.send(adEventData);
            }

            @Override
            public void onAdClicked(int adType, String placementId) {

                PfCommons.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdEventData adEventData = new AdEventData(Operation.click, placementId);
                        AllAppAdvertisementEvent.send(adEventData);
                        if (adListener != null) {
                            adListener.onClicked(adType);
                        }
                    }
                });
            }

            @Override
            public void onAdShown(String placementId) {
                PfCommons.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Takes the same lock as tryShowAd, so marking the show as requested and
                        // telling the listener cannot interleave with a show decision there.
                        synchronized (showRequested) {
                            showRequested.set(true);
                            AdEventData adEventData = new AdEventData(Operation.show, placementId);
                            AllAppAdvertisementEvent.send(adEventData);
                            if (adListener != null) {
                                adListener.onShown();
                            }
                        }
                    }
                });
            }
        };

        // Set before loadAd because fillInitParam, run by the load, writes the unit ids into
        // initParam.
        initParam = pfadInitParam;
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
        // Starts the shared config load right away; no adapter exists until initAdAdapter is
        // called.
        loadAd();
    }

    /**
     * Assigns static layout settings shared by all controllers; these must be set before anything
     * reads flatBannerParams, shareBannerParams or resultBannerParams.
     */
    public static void initAdLayouts() {
        AdController2.flatBannerParams = new AdLayoutConfig()
                .layout(R.layout.view_launcher_center_ad_item);
        AdController2.shareBannerParams = new AdLayoutConfig()
                .layout(R.layout.view_aging_share_ad_item);
        AdController2.resultBannerParams = new AdLayoutConfig()
                .layout(R.layout.view_aging_preview_ad_item);
    }

    public void loadAd() {
        // Load errors are only logged, so neither the fill-end log nor the fallback runs on
        // failure; since adLoader is cached, calling loadAd again completes at once with the
        // earlier outcome.
        loadDisposable = adLoader
                .subscribe(() -> {
                            AdController2.logFillEnd();
                            // A load that ends without an ad runs the fallback, if one is set, once:
                            // it is cleared first, as a fallback that loads again would rerun it.
                            final Runnable fallback = fallbackAction;
                            if (adInstance == null && fallback != null) {
                                fallbackAction = null;
                                fallback.run();
                            }
                        },
                        ErrorConsumers.ERROR_LOGGER);
    }

    /**
     * Runs when a load finishes without an ad (null: nothing runs).
     */
    public void setFallbackAction(@Nullable Runnable action) {
        fallbackAction = action;
    }

    /**
     * Disposing only detaches this subscriber from the cached load, which may still finish and
     * fill initParam; clearing both listeners keeps pending UI-thread callbacks and the server
     * callback from reaching them.
     */
    public void disposeLoading() {
        loadDisposable.dispose();
        adListener = null;
        listener = null;
    }

    /**
     * Listeners are dropped before the adapter is stopped and released, and adInstance is nulled
     * so later render, show and view calls see no ad.
     */
    public void destroy() {
        disposeLoading();

        setListener(null);

        setEventListener(null);

        if (adInstance != null) {
            adInstance.stop();
            adInstance.release();
            adInstance = null;
        }

        releaseActivity();
    }

    public void initAdAdapter() {
        // While the GDPR prompt is still due, this call builds no adapter.
        if (GdprManager.shouldShowGdpr()) {
            return;
        }
        // The old adapter stops receiving events; it stays in adInstance until onAdCreated
        // replaces it, and is kept if the new type yields no adapter.
        if (adInstance != null) {
            adInstance.setListener(null);
        }
        Log.verbose("AdUtils", "initAdAdapter(): mADInitParam.pfAdUnitId = " + initParam.pfAdUnitId + " mAdType = " + adType);
        // The callable reads adType only after adLoader completes, so it sees the value
        // fillInitParam set; if the load fails, onAdCreated is never reached.
        adLoader.andThen(Single.fromCallable(() -> adType))
                .flatMap(this::createAdLoader)
                .subscribe(SingleObservers.forSuccess(this::onAdCreated));
    }

    /**
     * Returns an Optional holding the adapter, or absent when none fits: types 20 and 29 give a
     * banner only while the Activity is alive, 30 gives an interstitial with an Activity, 31 and
     * an Activity-less 30 give an app-open adapter built on Globals, 26 gives a native adapter,
     * and any other type, such as 21 or 28, gives absent.
     */
    private SingleSource createAdLoader(Integer adType) throws Exception {

        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }

        switch (adType) {
            case 20:
            case 29:
                if (activity != null) {
                    return Single.just(Optional.of(new BannerAdAdapter(activity, initParam, adCallback)));
                } else {
                    break;
                }

            case 31:
            case 30:
                if (adType == 30 && activity != null) {
                    return Single.just(Optional.of(new InterstitialAdAdapter(activity, initParam, adCallback)));
                } else {
                    Globals globals = Globals.getInstance();
                    return Single.just(Optional.of(new AppOpenAdAdapter(globals, initParam, adCallback)));
                }

            case 26:
                // The native adapter is constructed on the IO scheduler and its result handed back
                // on SchedulerProvider's scheduler, where onAdCreated runs.
                return Single.fromCallable(this::createNativeAdLoader)
                        .subscribeOn(IoScheduler.scheduler())
                        .observeOn(SchedulerProvider.scheduler());

        }

        return Single.just(Optional.absent());
    }

    private Optional createNativeAdLoader() throws Exception {
        return Optional.of(new NativeAdAdapter(Globals.getInstance(), initParam, adCallback));
    }

    /**
     * An absent result leaves adInstance and showRequested untouched; a present one seeds
     * showRequested from shouldAutoShow, so an auto-show ad counts as already requested in
     * tryShowAd.
     */
    private void onAdCreated(Optional optional) throws Exception {
        if (optional.isPresent()) {
            adInstance = (AdInstance) optional.get();
            showRequested.set(((AdInstance) optional.get()).shouldAutoShow());
        }
    }

    /**
     * Returns AD_NULL while no adapter exists; a NO_ERROR render marks the ad shown and an
     * AD_EXPIRED one sets adExpired, both of which steer the next tryShowAd.
     */
    @NonNull
    public PFAdViewResult renderAdView(@NonNull ViewGroup adViewContainer, @Nullable View mediator) {
        if (adInstance == null) {
            return PFAdViewResult.newResult().withError(PFAdViewResult.ViewError.AD_NULL);
        }

        PFAdViewResult adViewResult = adInstance.renderView(adViewContainer, mediator);

        if (PFAdViewResult.ViewError.NO_ERROR == adViewResult.error) {
            shown = true;
        } else if (PFAdViewResult.ViewError.AD_EXPIRED == adViewResult.error) {
            adExpired = true;
        }
        return adViewResult;
    }

    /**
     * Afterward createAdLoader finds no Activity, so banner types yield no adapter and type 30
     * falls back to the app-open adapter.
     */
    public final void releaseActivity() {
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    public void pause() {
        if (adInstance != null) adInstance.pause();
    }

    public void resume() {
        if (adInstance != null) adInstance.resume();
    }

    /**
     * True only when the adapter is an AppOpenAdAdapter whose showOpenAd returns true, which also
     * marks the ad as shown; any other adapter gives false.
     */
    public boolean isInterstitialShowable() {
        if (adInstance instanceof AppOpenAdAdapter) {
            AppOpenAdAdapter openAd = (AppOpenAdAdapter) adInstance;
            if (openAd.showOpenAd()) {
                shown = true;
                return true;
            }
        }
        return false;
    }

    /**
     * True only for an InterstitialAdAdapter that is ready and can show; it then sets both shown
     * and showRequested, so a following tryShowAd on a still-ready ad takes the show branch.
     */
    public boolean isOpenAdShowable() {
        if (adInstance instanceof InterstitialAdAdapter) {
            InterstitialAdAdapter openAd = (InterstitialAdAdapter) adInstance;
            if (openAd.isReady() && openAd.canShow()) {
                shown = true;
                showRequested.set(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Shows when the ad is ready, shown and requested, or when either expiry flag is set.
     * Otherwise a ready ad not yet shown triggers onFilled, a ready shown ad without a request
     * triggers onReadyToShow, and an ad that is not ready does nothing. For example, after
     * isOpenAdShowable returns true all three conditions hold, so showAd runs and the flags reset.
     */
    public void tryShowAd() {
        synchronized (showRequested) {

            if (adInstance != null) {
                if (((adInstance.isReady() && shown && showRequested.get())
                        || adInstance.isExpired()
                        || adExpired)) {
                    showRequested.set(false);
                    shown = false;
                    adExpired = false;
                    adInstance.showAd();
                    updateAdState(false);
                } else {
                    if (adInstance.isReady() && !shown) {
                        if (adListener != null) {
                            adListener.onFilled(adType);
                        }
                    } else if (adInstance.isReady() && shown && !showRequested.get()) {
                        if (adListener != null) {
                            adListener.onReadyToShow(adType);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs once inside adLoader, after the AdsCache work; it sets adType, which createAdLoader and
     * isFullscreenAd read, and copies the four unit ids into initParam for the adapters.
     */
    private void fillInitParam() {

        AdSettings settings = getITPAdSetting(initParam.pfAdUnitId);
        adType = settings.adType;
        initParam.admobNativeUnitId = settings.admobNativeUnitId;
        initParam.admobBannerUnitId = settings.admobBannerUnitId;
        initParam.admobInterstitialUnitId = settings.admobInterstitialUnitId;
        initParam.admobOpenAdUnitId = settings.admobOpenAdUnitId;

        Log.verbose("AdUtils", "fillInitParamCompletable(): mADInitParam.pfAdUnitId = "
                + initParam.pfAdUnitId + " mAdType = " + adType);

        if (listener != null) {
            listener.onServerCallback();
        }
    }

    /**
     * Settings keep their defaults when the id is empty, the cache holds no JSON, no unit matches,
     * or the matching unit has no items; only the first matching unit and its first item are used,
     * and the loop stops at that unit either way.
     */
    public static AdSettings getITPAdSetting(String adUnitId) {
        AdSettings settings = new AdSettings();
        if (TextUtils.isEmpty(adUnitId)) {
            return settings;
        }

        // The forced type from the test config, turned into a code, overrides the server's ad
        // source only where filterAdTypeByPlacement allows it for this placement.
        int testCode = AdUtils.getAdTypeCode(TestConfigHelper.getInstance().getForceAdType());

        JSONObject jsonObject = CacheConfig.nativeAd.getJsonObject();
        if (jsonObject == null) {
            Log.debug("AdUtils", "PeriodicCacheUtils.NATIVE_AD.getJsonCache() is null");
            return settings;
        }

        try {
            GetAdsResponse.Ads result = Model.parseFromJSON(GetAdsResponse.Ads.class, jsonObject.toString());
            ArrayList<GetAdsResponse.Ads.Result> ads = result.result;
            if (ads == null) {
                return settings;
            }

            for (GetAdsResponse.Ads.Result value : result.result) {
                if (value != null) {
                    GetAdsResponse.Ads.Result.AdUnit adUnit = value.adUnit;
                    if (adUnit != null && adUnitId.equals(adUnit.adUnitID)) {
                        // Example: a forced 29 on ymk_android_result_page_ad8 passes the filter,
                        // setAdSource writes admob_banner, resolveAdType turns that back into 29,
                        // and applyAdUnitId fills the banner id; a filtered result of 0 keeps the
                        // server's source, and a forced 20 sets an empty source so the type and
                        // ids stay at their defaults.
                        int adType = filterAdTypeByPlacement(testCode, adUnitId);
                        ArrayList<GetAdsResponse.Ads.Result.AdUnitItem> result1 = value.adUnitItems;
                        if (result1 != null && !result1.isEmpty()) {
                            GetAdsResponse.Ads.Result.AdUnitItem adUnitItem = value.adUnitItems.get(0);
                            setAdSource(adType, adUnitItem.adSource, settings);
                            resolveAdType(settings);
                            applyAdUnitId(adUnitItem, settings);

                            // The daily cap and show cadence fields are copied straight from the
                            // first item.
                            settings.maxShowCount = adUnitItem.showMaxTimesPerDay;
                            settings.showInTimes = adUnitItem.showInTimes;
                            settings.showOrder = adUnitItem.showADOrder;
                            settings.intervalDays = adUnitItem.showEveryNDay;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A parse or access failure is logged as a wtf with the raw JSON and starts a cache
            // reload; the settings filled so far are still returned.
            Log.wtf("AdUtils",
                    "getNativeAdResult",
                    new IllegalStateException("Get Native ad type failed. Result:'" + jsonObject + "'"));
            CacheConfig.nativeAd.load();
        }
        return settings;
    }

    /**
     * Matching ignores case; unknown or empty sources leave adType unchanged, and facebook maps to
     * 20 in a restricted region and to 21 elsewhere.
     */
    public static void resolveAdType(@NonNull AdSettings settings) {
        if (TextUtils.isEmpty(settings.adSource)) {
            return;
        }

        switch (settings.adSource.toLowerCase()) {
            case "google":
            case "admob_native":
                settings.adType = 26;
                break;
            case "admob_banner":
                settings.adType = 29;
                break;
            case "admob_interstitial":
                settings.adType = 30;
                break;
            case "facebook":
                settings.adType = AdUtils.isRestrictedRegion() ? 20 : 21;
                break;
            case "admob_openad":
                settings.adType = 31;
                break;
            case "intowow":
                settings.adType = 28;
                break;
        }
    }

    /**
     * Maps a forced type code to its source string; 20 gives an empty source, which makes
     * resolveAdType and applyAdUnitId do nothing, and any other code, including 0, keeps the
     * server's source.
     */
    public static void setAdSource(int adType, String adSource, @NonNull AdSettings settings) {
        switch (adType) {
            case 26:
                settings.adSource = "google";
                break;
            case 29:
                settings.adSource = "admob_banner";
                break;
            case 30:
                settings.adSource = "admob_interstitial";
                break;
            case 31:
                settings.adSource = "admob_openad";
                break;
            case 20:
                settings.adSource = "";
                break;
            default:
                settings.adSource = adSource;
                break;
        }
    }

    /**
     * Only admob sources get a unit id: native, interstitial and banner ids pass through helper
     * lookups, the open-ad id is copied as is, and facebook or intowow sources set none.
     */
    public static void applyAdUnitId(@NonNull GetAdsResponse.Ads.Result.AdUnitItem adUnitItem,
                                      @NonNull AdSettings settings) {
        if (TextUtils.isEmpty(settings.adSource)) {
            return;
        }

        switch (settings.adSource.toLowerCase()) {
            case "google":
            case "admob_native":
                settings.admobNativeUnitId = AdConfig.getAdmobUnitId(adUnitItem.adSourceId);
                break;
            case "admob_interstitial":
                settings.admobInterstitialUnitId = getInterstitialUnitId(adUnitItem.adSourceId);
                break;
            case "admob_banner":
                settings.admobBannerUnitId = getBannerUnitId(adUnitItem.adSourceId);
                break;
            case "admob_openad":
                settings.admobOpenAdUnitId = adUnitItem.adSourceId;
                break;
        }
    }

    public static void logFillEnd() throws Exception {
        Log.debug("AdUtils", "determineAdType(): fill end!");
    }

    /**
     * Returns null while no adapter exists, otherwise whatever the adapter builds for the parent
     * and stub id.
     */
    public View getAdView(ViewGroup parentLayout, int stubId) {
        return adInstance != null ? adInstance.getAdView(parentLayout, stubId) : null;
    }

    public WeakReference<Activity> getActivityRef() {
        return activityRef;
    }

    public AdInstance getAdInstance() {
        return adInstance;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * Also true while the adapter is still being built, since a configured type 30 alone is
     * enough.
     */
    public boolean isFullscreenAd() {
        return adInstance instanceof InterstitialAdAdapter
                || 30 == adType;
    }

    // Keeps the ad type only if the placement supports it, otherwise returns 0.
    public static int filterAdTypeByPlacement(int adType, @NonNull String pfAdUnitId) {

        // A zero type means no forced type and is returned as is. The three interstitial
        // placements accept 20 or 30, the ad8 and ad7 placements accept 20, 26 or 29, the open-ad
        // placement accepts only 20, and every other placement accepts 20 or 26; anything else
        // gives 0, e.g. 31 on any placement.
        if (adType == 0) {
            return adType;
        }

        switch (pfAdUnitId) {
            case "ymk_android_photopicker_interstitial_ad1":
            case "ymk_android_live_cam_interstitial_ad3":
            case "ymk_android_result_page_interstitial_ad3":
                if (adType == 20
                        || adType == 30) {
                    return adType;
                }
                return 0;

            case "ymk_android_result_page_ad8":
            case "ymk_android_photopicker_ad7":
            case "ymk_android_leaveapp_ad7":
                if (adType == 20
                        || adType == 26
                        || adType == 29) {
                    return adType;
                }
                return 0;

            case "ymk_android_open_ad_ad1":
                if (adType == 20) {
                    return adType;
                }
                return 0;
        }

        if ((adType == 20
                || adType == 26)) {
            return adType;
        }

        return 0;
    }

    /**
     * Sets adListener, the AdStateListener that adCallback and tryShowAd notify; the
     * ServerCallback used by fillInitParam is set through setAdStateListener instead.
     */
    public void setListener(AdCallbacks.AdStateListener listener) {
        this.adListener = listener;
    }

    /**
     * Lets a caller mark the ad as rendered outside renderAdView, which changes which branch
     * tryShowAd takes.
     */
    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setAdStateListener(ServerCallback listener) {
        this.listener = listener;
    }
}
