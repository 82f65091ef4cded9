/*
 * Loads, caches and displays the launcher banners, keeping all state in static fields that every
 * caller shares. requestBanners first wipes a stale cache (clearCache), then sendQueryImpl parses
 * the cached ad-unit JSON into bannerGroups and rebuilds banners through loadBanners and
 * addBannerIfAllowed. When a cache slot is empty or expired, it starts a network query that
 * downloads the banner assets; the first file to arrive triggers updateBannerCache, which fills
 * the primary or the "next" cache slot. createBannerPagers later filters the loaded banners and
 * wires two ViewPagers, their adapters, a controller and BannerPageChangeListener, while
 * bannerBitmapCache decodes and crops banner images on demand.
 */
package app.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import ad.unit.AdUnitPayload;

import app.about.ProductInfo;
import app.cache.KeyedCache;
import app.cache.ValueLoader;
import app.content.BitmapUtils;
import app.content.CacheConfig;
import app.content.DisplayAspectUtils;
import app.appinfo.PfCommons;
import app.futures.DefaultFutureCallback;
import app.response.AdStatusResponse;
import app.response.ResultResponse;
import app.share.CameraFeatureFlags;
import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.ResourceUtils;
import w.IndicatorView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherFragment;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherFragment2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherBannerEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtil;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LowMemoryRestriction;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VersionUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdEventListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerLoader;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils.BannerAdUnitType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.launcher.Type;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.makeupcam.utility.CameraIdUtils;

import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import look.download.DownloadLookInfo;

import network.NetworkTaskProvider;

import org.apache.commons.io.FileUtils;

import rx.ErrorConsumers;
import rx.ListenableFutures;

/**
 * Every field and method of this class is static, so the banner list, the parsed groups and the
 * in-flight query handle are shared across the whole process, and each method reads or replaces
 * the same objects.
 */
public final class LauncherBannerRequest {
    private static final String TAG = "LauncherBannerRequest";

    /**
     * The static block sets inSampleSize to 2, so every decode that goes through the
     * bannerBitmapCache loaders yields half the width and height of the source; for example, a
     * 1080x1920 image decodes to 540x960.
     */
    public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * One Gson instance does both jobs: it parses the cached ad-unit JSON into ResultResponse and
     * serializes fresh responses before updateBannerCache stores them. serializeNulls makes null
     * fields appear explicitly in that stored JSON.
     */
    public static final com.google.gson.Gson jsonParser = new com.google.gson.GsonBuilder().serializeNulls().create();
    /**
     * Starts with the single LauncherBanner.EMPTY entry, so readers see one element before
     * anything loads. loadBanners, clearBanners and clearCache all empty it, and none of them puts
     * EMPTY back.
     */
    public static final List<LauncherBanner> banners = new LinkedList<>(Collections.singletonList(LauncherBanner.EMPTY));

    /**
     * Taken from the first ad in the racing-mode response. When true, the layout listener in
     * setupBannerPagers ignores the seen-banner history and starts at the default position.
     */
    public static boolean serverAdEnabled = false;
    /**
     * Written by createBannerPagers and read once by the layout listener, which resets it to null
     * after its check, so the value affects only the first layout after setup.
     */
    public static String pendingBannerId = null;
    /**
     * Set to true when a drag starts on LauncherBanner.AD_BANNER. onPageSelected consumes it and
     * resets it, but only when liveBannerActive is set and a listener exists.
     */
    public static boolean userScrollChange = false;
    public static LauncherFragment.BannerUrlListener bannerListener = null;

    /**
     * A single-thread executor, so network query subscriptions started by sendQueryImpl run one at
     * a time on the same dedicated thread.
     */
    public static final io.reactivex.Scheduler requestScheduler = io.reactivex.schedulers.Schedulers.from(PfThreadPoolExecutor.newSingleThreadExecutor(ThreadFactories.newPoolName("LauncherBannerRequest")));
    /**
     * Used as an identity sentinel: queryDisposable equals this exact object whenever no query is
     * running, and onQueryEnd and clearCache restore it.
     */
    public static final io.reactivex.disposables.Disposable emptyDisposable = io.reactivex.disposables.Disposables.empty();
    /**
     * Any value other than emptyDisposable means a query is in flight. sendQueryImpl then skips a
     * new network query, and clearCache disposes it.
     */
    public static io.reactivex.disposables.Disposable queryDisposable = emptyDisposable;
    @Nullable
    public static ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * When true, the next clearCache call wipes the cache even if it is fresh, and clearCache sets
     * it back to false.
     */
    public static boolean forceRefresh = false;

    /**
     * Read only by onPageSelected, where it lets a user swipe forward a banner id to the banner
     * listener instead of updating the indicator.
     */
    public static boolean liveBannerActive = false;
    /**
     * When non-empty, createBannerFuture sends this id instead of the TestConfigHelper item id.
     * When banners holds only this banner, sendQueryImpl and queryDownloadCount also skip
     * rebuilding the banners locally.
     */
    public static String testBannerId = null;
    /**
     * Maps each image key to its ValueLoader, so bannerBitmapCache.create reuses one loader per
     * key. releaseBannerResources clears it together with evictAll.
     */
    public static final Map<String, ValueLoader<Bitmap>> bitmapCache = new HashMap<>();
    /**
     * The parsed result list of the ad-unit response. Only element 0 is used to build banners.
     * sendQueryImpl reparses it on each call when JSON is present, while queryDownloadCount parses
     * only when the list is empty.
     */
    public static List<AdUnitPayload> bannerGroups = new ArrayList<>();


    static {
        decodeOptions.inSampleSize = 2;
    }

    /**
     * NO_OP stands in when requestBanners receives a null completion callback, so the rest of the
     * flow can call it without null checks.
     */
    public interface CompletionCallback {
        CompletionCallback NO_OP = new CompletionCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }
        };

        void onStart();

        void onCompleted();

        void onError(@NonNull Throwable t);
    }

    /**
     * updateBannerCache reports true when the primary slot was filled from the fresh response,
     * false when the next slot was filled, and otherwise whether the primary slot is expired.
     */
    public interface ResultCallback {
        ResultCallback NO_OP_RESULT = new ResultCallback() {
            @Override
            public void onResult(boolean active) {
                // no operation
            }
        };

        void onResult(boolean active);
    }

    /**
     * Keyed by image source: either the literal "DEFAULT_IMAGE" or a file path. Values are
     * produced by the ValueLoader kept in bitmapCache for that key.
     */
    public static final KeyedCache<String> bannerBitmapCache = new KeyedCache<String>(4096, "LauncherBannerRequest") {
        // Looks up the key's loader in bitmapCache and creates and stores one on first use, so a
        // later create for the same key reuses that loader for as long as bitmapCache holds it.
        @Override
        public Bitmap create(@NonNull String bannerKey) {
            ValueLoader<Bitmap> loader = bitmapCache.get(bannerKey);
            if (loader == null) {
                loader = createLoader(bannerKey);
                bitmapCache.put(bannerKey, loader);
            }
            return loader.get();
        }

        // The loader decodes the image at half size through decodeOptions. If a launcher activity
        // exists, it crops the result to the banner area before returning it.
        public final ValueLoader<Bitmap> createLoader(@NonNull String bannerKey) {
            return new ValueLoader<Bitmap>() {
                @Override
                public Bitmap load() throws Throwable {
                    Bitmap bitmap;
                    // The default image comes from app resources: the 16:9 drawable when
                    // LauncherFragment2 is in use, the other launcher drawable otherwise. Any
                    // other key is treated as a file to decode.
                    if ("DEFAULT_IMAGE".equals(bannerKey)) {
                        // Try to fetch one from the resources.
                        bitmap = BitmapFactory.decodeResource(Globals.getInstance().getResources(),
                                LauncherUtil.isUsingLauncherFragment2() ? R.drawable.top_default_banner_16to9 : R.drawable.launcher_images, decodeOptions);
                    } else {
                        bitmap = BitmapUtils.decodeBitmapWithOptions(Globals.getInstance(), bannerKey, decodeOptions);
                    }
                    // Without a launcher activity there is no window to measure, so the decoded
                    // bitmap is returned uncropped.
                    LauncherActivity activity = Globals.getInstance().getLauncherActivity();
                    if (activity == null) {
                        return bitmap;
                    }
                    final Bitmap croppedBitmap = cropBannerBitmap(activity, bitmap);
                    // Recycles the original only when cropping produced a different object.
                    // cropBannerBitmap returns its input unchanged on non-16:9 displays or with a
                    // dead activity, and recycling in that case would destroy the bitmap being
                    // returned.
                    if (bitmap != null && croppedBitmap != bitmap) {
                        bitmap.recycle();
                    }
                    return croppedBitmap;
                }
            };
        }
    };

    @Nullable
    public static LauncherBanner.FragmentBanner findLiveBanner(Iterable<LauncherBanner> banners) {
        for (LauncherBanner banner : banners) {
            if (banner.getType() == Type.LIVE_BANNER) {
                return (LauncherBanner.FragmentBanner) banner;
            }
        }
        return null;
    }

    /**
     * Switches to new content when the primary cache expired or when every banner in the primary
     * adapter is in the seen list. If the next slot holds JSON, it passes that JSON to the primary
     * config's removeEntry, clears bannerGroups so the next sendQueryImpl reparses, reloads the
     * next slot and clears the seen ids. Otherwise it starts a network request with no-op
     * callbacks.
     */
    public static void resetBanners(@NonNull final LauncherBannerController controller) {
        final CacheConfig previousConfig = CacheConfig.launcherBanner;
        boolean needUpdate = previousConfig.isExpired() || allBannersSeen(controller.primaryAdapter.banners);
        if (needUpdate) {
            final CacheConfig nextConfig = CacheConfig.launcherBannerNext;
            if (!TextUtils.isEmpty(nextConfig.getCacheKey())) {
                Log.debug(TAG, "[resetBanners] replace by next");
                previousConfig.removeEntry(nextConfig.getCacheKey());
                bannerGroups.clear();
                nextConfig.load();
                PreferenceHelper.clearLauncherBannerSeenIds();
            } else {
                Log.debug(TAG, "[resetBanners] request next");
                requestBanners(null, CompletionCallback.NO_OP, ResultCallback.NO_OP_RESULT);
            }
        }
    }

    /**
     * Without a consultation brand id, low-memory restriction stops the request with an error
     * before any work. clearCache runs before sendQueryImpl so a stale or force-refreshed cache is
     * wiped before it is parsed, and requestRacingMode starts regardless of how the query ends.
     */
    public static void requestBanners(@Nullable final DefaultFutureCallback<File> bannerFutureCallback, @Nullable CompletionCallback completionCallback, @NonNull ResultCallback resultCallback) {
        if (completionCallback == null) {
            completionCallback = CompletionCallback.NO_OP;
        }
        final boolean noBrandId = !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId();
        if (noBrandId && LowMemoryRestriction.isBannerRestricted()) {
            completionCallback.onError(new RuntimeException("Low memory restriction"));
            return;
        }

        clearCache();
        sendQueryImpl(bannerFutureCallback, completionCallback, resultCallback);
        requestRacingMode();
    }

    /**
     * Parses the cached JSON, rebuilds banners from its first group, and then decides on a network
     * query. It skips the query when one is already running, reports an error without network, and
     * queries when the active slot is expired or either slot is empty; otherwise it completes at
     * once.
     */
    public static void sendQueryImpl(@Nullable final DefaultFutureCallback<File> bannerFutureCallback, final CompletionCallback completionCallback, final ResultCallback resultCallback) {
        // A stored consultation brand id selects the consultation cache; otherwise the launcher
        // cache is used. The next slot is always the launcher "next" cache.
        final CacheConfig bannerAdUnitCache = QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ? CacheConfig.consultationBanner : CacheConfig.launcherBanner;
        final CacheConfig bannerAdUnitNextCache = CacheConfig.launcherBannerNext;
        BannerAdUnitType bannerAdUnitType = getAdUnitType();
        String bannerAdUnitJson = bannerAdUnitCache.getCacheKey();
        try {
            if (!TextUtils.isEmpty(bannerAdUnitJson)) {
                // A parse failure reports the error and returns before any network work, leaving
                // bannerGroups as it was.
                bannerGroups = jsonParser.fromJson(bannerAdUnitJson, ResultResponse.class).getResult();
            }
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "[Banner] parse json error", e);
            completionCallback.onError(e);
            return;
        }

        if (!CollectionUtils.isEmpty(bannerGroups)) {
            AdUnitPayload ads = bannerGroups.get(0);
            // Test mode: if banners holds exactly one banner whose id equals testBannerId, only
            // that banner's primary asset is fetched. Completion is then left to fetchPrimary, and
            // no network query follows.
            if (hasTestBannerId() && banners.size() == 1 && testBannerId.equals(banners.get(0).getId())) {
                // if we selected a banner to test, don't load banner from local preferences
                banners.get(0).fetchPrimary(bannerFutureCallback, completionCallback);
                return;
            } else {
                loadBanners(ads, bannerFutureCallback);
            }
        }

        // skip network query if there is an ongoing query
        if (queryDisposable != emptyDisposable) {
            Log.debug(TAG, "[QueryFlow] in-progress, skip sendImpl");
            return;
        }

        // skip network query if no network connection
        if (!YMKNetworkAPI.isNetworkAvailable()) {
            completionCallback.onError(new RuntimeException("No network"));
            Log.debug(TAG, "[QueryFlow] no network, skip sendImpl");
            return;
        }

        // For example, a fresh primary slot with an empty next slot still triggers a query,
        // because primaryIsNotReady covers either slot being empty.
        final boolean needQueryPrimary = bannerAdUnitCache.isExpired();
        boolean primaryIsNotReady = TextUtils.isEmpty(bannerAdUnitCache.getCacheKey()) || TextUtils.isEmpty(bannerAdUnitNextCache.getCacheKey());
        if (primaryIsNotReady || needQueryPrimary) {
            Log.debug(TAG, "[QueryFlow] begin");
            // The response is fetched on requestScheduler, flatMapped into the asset download
            // flow, and delivered on the main thread. doFinally restores the sentinel on success,
            // error or disposal, and the Disposable is stored so clearCache can cancel it.
            queryDisposable = ListenableFutures.fromListenable(createBannerFuture(bannerAdUnitType), CallingThread.ANY)
                    .subscribeOn(requestScheduler)
                    .flatMap((ResultResponse r) -> onRequestBannerItemsComplete(bannerAdUnitCache, bannerAdUnitNextCache, completionCallback, resultCallback, r))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doFinally(LauncherBannerRequest::onQueryEnd)
                    .subscribe(list -> onQuerySuccess(completionCallback, list)
                            , t -> onQueryError(completionCallback, t));
        } else {
            // Both slots are kept and fresh: nothing to fetch, so the request is done.
            completionCallback.onCompleted();
        }
    }

    /**
     * Restores the sentinel so the next sendQueryImpl may start a new query. Because it runs from
     * doFinally, this also happens after clearCache disposes the query.
     */
    public static void onQueryEnd() throws Exception {
        Log.debug(TAG, "[QueryFlow] end");
        queryDisposable = emptyDisposable;
    }

    /**
     * The list of downloaded files is ignored; only completion is reported.
     */
    public static void onQuerySuccess(@NonNull CompletionCallback callback, List onNext) throws Exception {
        Log.debug(TAG, "[QueryFlow] onSuccess");
        callback.onCompleted();
    }

    public static void onQueryError(@NonNull CompletionCallback callback, Throwable onError) throws Exception {
        Log.debug(TAG, "[QueryFlow] onError:" + onError);
        callback.onError(onError);
    }

    /**
     * Adapts the ad-unit response into the download Single used by the flatMap in sendQueryImpl.
     */
    public static io.reactivex.SingleSource<List<File>> onRequestBannerItemsComplete(@NonNull CacheConfig bannerAdUnitCache, @NonNull CacheConfig bannerAdUnitNextCache, @NonNull CompletionCallback completionCallback, @NonNull ResultCallback resultCallback, ResultResponse response) throws Exception {
        Log.debug(TAG, "[QueryFlow] requestBannerItemAsync complete");
        return createDownloadFlow(response, bannerAdUnitCache, bannerAdUnitNextCache, completionCallback, resultCallback);
    }

    /**
     * Fetches the ad on/off status for the current ad unit type and handles the result on the main
     * thread. Errors are only logged.
     */
    public static void requestRacingMode() {
        new Factory.RacingModeRequest(getAdUnitType().getType()).fetch()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(r -> onRacingModeResult(r), e -> onRacingModeError(e));
    }

    /**
     * Ignores null or empty responses. On a switch from off (stored preference false) to on, every
     * current banner id is marked seen and the next slot is reloaded. Storing the flag afterwards
     * means the next on response does not repeat this; for example, stored false and server on
     * appends the ids once, then stores true.
     */
    public static void onRacingModeResult(AdStatusResponse response) throws Exception {
        if (response == null || CollectionUtils.isEmpty(response.getAds())) {
            return;
        }
        serverAdEnabled = response.getAds().get(0).isOn();
        if (serverAdEnabled == true && !PreferenceHelper.isLauncherBannerRacingMode()) {
            List<String> bannerIds = new ArrayList<>();
            for (LauncherBanner banner : banners) {
                bannerIds.add(banner.bannerId);
            }
            PreferenceHelper.appendLauncherBannerSeenIds(bannerIds.toArray(new String[bannerIds.size()]));
            CacheConfig.launcherBannerNext.load();
        }
        PreferenceHelper.setLauncherBannerRacingMode(serverAdEnabled);
    }

    public static void onRacingModeError(Throwable e) throws Exception {
        Log.error(TAG, "getRacingMode " + e);
    }

    /**
     * Builds a banner per response item and queues its downloads. The changed flag is true when
     * the item's id is in findChangedBannerIds. The returned Single emits the files that exist,
     * and the first such file triggers the cache update through the subject.
     */
    public static io.reactivex.SingleSource<List<File>> createDownloadFlow(@Nullable final ResultResponse ads, @NonNull final CacheConfig bannerAdUnitCache, @NonNull final CacheConfig bannerAdUnitNextCache, @NonNull final CompletionCallback completionCallback, @NonNull final ResultCallback resultCallback) {
        if (ads == null || CollectionUtils.isEmpty(ads.getResult()) || ads.getResult().get(0) == null) {
            return io.reactivex.Single.error(new RuntimeException("Invalid getBannersResponse"));
        }
        List<ListenableFuture<File>> futures = new ArrayList<>();
        List<LauncherBanner> loadedBanners = new ArrayList<>();
        List<AdUnitPayload.BannerItem> bannerItems = Collections.unmodifiableList(ads.getResult().get(0).getBanners());
        List<String> changedBannerIds = findChangedBannerIds(banners, bannerItems);
        for (AdUnitPayload.BannerItem items : bannerItems) {
            LauncherBanner banner = LauncherBanner.create(items);
            loadedBanners.add(banner);
            // Each item adds at least the AR banner and the static asset, plus a video download
            // when hasVideo is set. For example, three items where one has video give seven
            // futures.
            futures.add(banner.fetchBanner(null, completionCallback, changedBannerIds.contains(banner.getId()), banner.getArKey(), false));
            futures.add(banner.fetchStatic(null, completionCallback, changedBannerIds.contains(banner.getId()), banner.getStaticArKey(), false));
            if (banner.hasVideo) {
                futures.add(banner.fetchBanner(null, completionCallback, changedBannerIds.contains(banner.getId()), banner.getVideoArKey(), true));
            }
        }

        // Since every item adds at least two futures, this error occurs only when the response's
        // first group has no banner items.
        if (CollectionUtils.isEmpty(futures)) {
            return io.reactivex.Single.error(new RuntimeException("No downloadTasks"));
        }

        // The subject only signals that a first file arrived; its completion runs onQueryComplete
        // once, independent of how the remaining downloads end.
        final io.reactivex.subjects.Subject subject = PublishSubject.create();
        final io.reactivex.disposables.Disposable disposable = subject.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnComplete(() -> {
                    // the first finished download completes the subject, which then updates the banner caches
                    onQueryComplete(bannerAdUnitCache, ads, resultCallback, bannerAdUnitNextCache);
                })
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), ErrorConsumers.errorLogger);

        // flatMapSingle subscribes to all futures at once. Results that are null or point to a
        // missing file are filtered out, so they neither count as arrivals nor appear in the list.
        return io.reactivex.Observable.fromIterable(futures)
                .flatMapSingle(future -> ListenableFutures.fromListenable(future, CallingThread.ANY))
                .filter(resultFile -> resultFile != null && resultFile.exists())
                .doOnNext(resultFile -> {
                    // The hasComplete guard means only the first existing file completes the
                    // subject, so the cache update runs at most once per flow.
                    if (!subject.hasComplete()) {
                        subject.onComplete();
                    }
                })
                .toList()
                .doFinally(() -> {
                    // If no file passed the filter, the subject never completed. Disposing its
                    // subscription here ensures onQueryComplete cannot run for this flow later.
                    if (!subject.hasComplete()) {
                        disposable.dispose();
                    }
                });
    }

    /**
     * Defers the cache write through PfCommons.post instead of running it inline on the thread
     * that completed the subject.
     */
    public static void onQueryComplete(@NonNull CacheConfig bannerAdUnitCache, @NonNull ResultResponse getBannersResponse, @NonNull ResultCallback resultCallback, @NonNull final CacheConfig bannerAdUnitNextCache) throws Exception {
        Log.debug(TAG, "[QueryFlow] doOnComplete");
        PfCommons.post(() -> updateBannerCache(bannerAdUnitCache, getBannersResponse, resultCallback, bannerAdUnitNextCache));
    }

    /**
     * Slots are checked in order: an empty primary slot gets the response and bannerGroups is
     * replaced (result true); otherwise an empty next slot gets it (false); otherwise, if either
     * slot expired, the next slot gets it and the result is whether the primary expired. For
     * example, a filled, expired primary with a fresh next slot overwrites the next slot and
     * reports true. A filled primary slot is never overwritten here.
     */
    public static void updateBannerCache(@NonNull CacheConfig bannerAdUnitCache, @NonNull ResultResponse getBannersResponse, @NonNull ResultCallback resultCallback, @NonNull final CacheConfig bannerAdUnitNextCache) {
        if (TextUtils.isEmpty(bannerAdUnitCache.getCacheKey())) {
            Log.debug(TAG, "[QueryFlow] update bannerAdUnitCache due to bannerAdUnitCache is empty");
            bannerAdUnitCache.removeEntry(jsonParser.toJson(getBannersResponse, ResultResponse.class));
            bannerAdUnitCache.reset();
            bannerGroups = getBannersResponse.getResult();
            resultCallback.onResult(true);
        } else if (TextUtils.isEmpty(bannerAdUnitNextCache.getCacheKey())) {
            Log.debug(TAG, "[QueryFlow] update nextBannerAdUnitCache due to nextBannerAdUnitCache is empty.");
            bannerAdUnitNextCache.removeEntry(jsonParser.toJson(getBannersResponse, ResultResponse.class));
            bannerAdUnitNextCache.reset();
            resultCallback.onResult(false);
        } else if (bannerAdUnitCache.isExpired() || bannerAdUnitNextCache.isExpired()) {
            Log.debug(TAG, "[QueryFlow] update nextBannerAdUnitCache, current needQuery:" + bannerAdUnitCache.isExpired() + ", next needQuery:" + bannerAdUnitNextCache.isExpired());
            bannerAdUnitNextCache.removeEntry(jsonParser.toJson(getBannersResponse, ResultResponse.class));
            bannerAdUnitNextCache.reset();
            resultCallback.onResult(bannerAdUnitCache.isExpired());
        } else {
            Log.debug(TAG, "[QueryFlow] No need update cache");
        }
    }

    /**
     * Rebuilds the banner list from the given ad unit, skipping expired or unsupported items.
     */
    public static void loadBanners(AdUnitPayload newApp, @Nullable DefaultFutureCallback<File> completionCallback) {
        // Clearing first means the EMPTY placeholder is dropped, and the list holds only items
        // that pass the checks below.
        banners.clear();
        for (AdUnitPayload.BannerItem bannerItem : newApp.getBanners()) {
            // endDate is compared with the current epoch milliseconds, so an item whose end time
            // has already passed is skipped.
            if (bannerItem.getEndDate() < System.currentTimeMillis()) {
                Log.debug(TAG, "banner:" + bannerItem.getAdUnitItemID() + " is overdue, no need to show it");
                continue;
            }
            try {
                // An unknown type string makes Type.valueOf throw IllegalArgumentException, which
                // is caught below, so only that item is skipped.
                final Type type = Type.valueOf(bannerItem.getType());
                switch (type) {
                    case CONSULTATION_BANNER:
                    case FEATURE_BANNER:
                    case VIDEO_BANNER:
                    case EVENT_BANNER:
                        // This break leaves the switch, so video items in these content types are
                        // dropped whenever BannerLoader reports the feature enabled.
                        if (BannerLoader.isFeatureEnabled() && bannerItem.isVideoBanner()) {
                            break;
                        }
                        addBannerIfAllowed(true, bannerItem);
                        break;
                    // Live banners skip the deep-link check but still pass the tag, capability and
                    // version checks. Types not listed, such as AD_BANNER, are never added here.
                    case LIVE_BANNER:
                        addBannerIfAllowed(false, bannerItem);
                        break;
                    default:
                        break;
                }
            } catch (IllegalArgumentException e) {
                Log.error(TAG, "server return a type that is not define in our enum ");
            }
        }
        // When no item qualifies, the seen history is reset as well.
        if (CollectionUtils.isEmpty(banners)) {
            PreferenceHelper.clearLauncherBannerSeenIds();
        }
    }

    /**
     * to release the resource of banners
     */
    public static void releaseBanners(final Collection<LauncherBanner> banners) {
        // Calls applyPendingUpdate on each banner; an empty collection returns at once.
        if (CollectionUtils.isEmpty(banners)) {
            return;
        }
        for (LauncherBanner banner : banners) {
            banner.applyPendingUpdate();
        }
    }

    @Nullable
    public static LauncherBanner findBannerById(Iterable<LauncherBanner> banners, String bannerId) {
        for (LauncherBanner banner : banners) {
            if (banner.getId().equals(bannerId)) {
                return banner;
            }
        }
        return null;
    }


    /**
     * Clears the live banner's fragment, evicts the decoded bitmaps and drops their loaders, so
     * later images are decoded from scratch. It also drops the banner URL listener.
     */
    public static void releaseBannerResources() {
        LauncherBanner.FragmentBanner liveBanner = findLiveBanner(banners);
        if (liveBanner != null) {
            liveBanner.clearFragment();
        }
        bannerBitmapCache.evictAll();
        bitmapCache.clear();
        bannerListener = null;
    }

    /**
     * On API 30 and above, the width is the window bounds minus the left and right system-bar
     * insets, whether or not the bars are visible; for example, 1080 bounds with a 126 px right
     * inset give 954. Older versions return the default display's widthPixels.
     */
    public static int getScreenWidth(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            Insets statusInsets = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            return metrics.getBounds().width() - statusInsets.left - statusInsets.right;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        }
    }

    /**
     * The &= does not stop early, so every banner is checked. An empty list returns true, and a
     * single unseen id makes the result false.
     */
    public static boolean allBannersSeen(List<LauncherBanner> bannersToShow) {
        List<String> seenIds = PreferenceHelper.getLauncherBannerSeenIds();
        boolean allSeen = true;

        for (LauncherBanner banner : bannersToShow) {
            allSeen &= seenIds.contains(banner.bannerId);
        }

        return allSeen;
    }

    /**
     * Leaves the list empty, without the EMPTY placeholder.
     */
    public static void clearBanners() {
        banners.clear();
    }

    public static void setTestBannerId(@NonNull String testBannerId) {
        LauncherBannerRequest.testBannerId = testBannerId;
    }

    /**
     * Describes a cache entry with a fixed guid, the given key as its name and size 0. getUri
     * always throws, so consumers must not need a URI.
     */
    public static DownloadLookInfo createCacheRequest(final String cacheKey) {
        return new DownloadLookInfo() {
            @Override
            public String getGuid() {
                return "launcher_banner";
            }

            @Override
            public String getName() {
                return cacheKey;
            }

            @Override
            public long getSize() {
                return 0;
            }

            @NonNull
            @Override
            public URI getUri() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public static boolean isServerAdEnabled() {
        return serverAdEnabled;
    }

    public static boolean hasTestBannerId() {
        return !TextUtils.isEmpty(testBannerId);
    }

    public static boolean isUserScrollChange() {
        return userScrollChange;
    }

    public static void setUserScrollChange(boolean userScrollChange) {
        LauncherBannerRequest.userScrollChange = userScrollChange;
    }

    /**
     * A China store build always hides the entry with GONE. Otherwise live and ad banners make it
     * INVISIBLE, which keeps its layout space, and every other type shows it. A null view is
     * ignored.
     */
    public static void updateInstagramVisibility(final LauncherBanner banner, final View launcherInstagramEntry) {
        final boolean isYoucamLiveBanner = banner.getType() == Type.LIVE_BANNER;
        final boolean isYoucamAdBanner = banner.getType() == Type.AD_BANNER;
        if (launcherInstagramEntry != null) {
            launcherInstagramEntry.setVisibility(
                    StoreProvider.CURRENT.isChina() ? View.GONE :
                            (isYoucamLiveBanner || isYoucamAdBanner) ? View.INVISIBLE : View.VISIBLE
            );
        }
    }

    /**
     * Same rule as the Instagram entry, without the China check.
     */
    public static void updateLogoVisibility(final LauncherBanner banner, final View launcherLogo) {
        final boolean isYoucamLiveBanner = banner.getType() == Type.LIVE_BANNER;
        final boolean isYoucamAdBanner = banner.getType() == Type.AD_BANNER;
        if (launcherLogo != null) {
            launcherLogo.setVisibility((isYoucamLiveBanner || isYoucamAdBanner) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Cleans the cached banner data and downloaded files when the cache is stale or a refresh is forced.
     */
    public static void clearCache() {
        // Uses the same brand-id choice as sendQueryImpl, so the slot checked is the one that
        // would be parsed next.
        final boolean noBrandId = !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId();
        final CacheConfig bannerAdUnitCache = (noBrandId) ? CacheConfig.launcherBanner : CacheConfig.consultationBanner;

        // check if this cache should be clean up.
        final boolean cleanIfExpired = bannerAdUnitCache.isLanguageStale() && bannerAdUnitCache.getJsonObject() != null;
        if (!cleanIfExpired && !forceRefresh) {
            return;
        }

        // Disposing runs the query's doFinally as well; resetting the sentinel here makes the next
        // sendQueryImpl see no query in progress right away.
        if (queryDisposable != emptyDisposable) {
            // dispose the downloading task
            queryDisposable.dispose();
            queryDisposable = emptyDisposable;
        }
        forceRefresh = false;
        if (!CollectionUtils.isEmpty(bannerGroups)) {
            bannerGroups.clear();
        }
        // Both slots are reloaded and the seen ids cleared, so the next query starts as if nothing
        // had been shown.
        bannerAdUnitCache.load();
        CacheConfig.launcherBannerNext.load();
        PreferenceHelper.clearLauncherBannerSeenIds();
        // cancel the ongoing tasks
        for (LauncherBanner launcherBanner : banners) {
            launcherBanner.cancelDownloads();
        }

        try {
            // A deletion failure is only logged; the list is still cleared.
            FileUtils.deleteDirectory(new File(DownloadFolderHelper.getLauncherBannerFolder()));
        } catch (IOException e) {
            Log.errorThrowable(TAG, "deleteDirectory", e);
        }
        banners.clear();
    }

    /**
     * Follows the same steps as sendQueryImpl but returns a count instead of downloading. It
     * returns 0 when restricted, on a parse failure or without network, and 1 in test mode;
     * otherwise it returns the number of items in the first group of a fresh network response. It
     * does not check whether a query is already running.
     */
    public static io.reactivex.Single<Integer> queryDownloadCount() {
        ConsultationModeUnit.logInfo("Test_Log", "start create launcher banner download count single");

        //return zero if the banner is restricted
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && LowMemoryRestriction.isBannerRestricted()) {
            ConsultationModeUnit.logInfo("Test_Log", "No banner, return single with value 0");
            return io.reactivex.Single.just(0);
        }

        ConsultationModeUnit.logInfo("Test_Log", "start delete cache if necessary");
        clearCache();
        ConsultationModeUnit.logInfo("Test_Log", "finish delete cache if necessary");

        ConsultationModeUnit.logInfo("Test_Log", "start get launcher banner item list");
        CacheConfig bannerCache = QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ? CacheConfig.consultationBanner : CacheConfig.launcherBanner;

        final BannerAdUnitType adUnitType = getAdUnitType();
        String bannerAdUnitJson = bannerCache.getCacheKey();

        try {
            if (CollectionUtils.isEmpty(bannerGroups) && !TextUtils.isEmpty(bannerAdUnitJson)) {
                bannerGroups = jsonParser.fromJson(bannerAdUnitJson, ResultResponse.class).getResult();
            }
        } catch (Throwable e) {
            ConsultationModeUnit.logInfo("Test_Log", "failed get launcher banner item list, return single with value 0");
            return io.reactivex.Single.just(0);
        }

        if (!CollectionUtils.isEmpty(bannerGroups)) {
            ConsultationModeUnit.logInfo("Test_Log", "banner item list not empty");
            final AdUnitPayload bannerItem = bannerGroups.get(0);
            if (hasTestBannerId() && banners.size() == 1 && testBannerId.equals(banners.get(0).getId())) {
                ConsultationModeUnit.logInfo("Test_Log", "banner item list not empty, in test mode, return single with value 1");
                return io.reactivex.Single.just(1);
            }

            ConsultationModeUnit.logInfo("Test_Log", "start fetch banner data");
            loadBanners(bannerItem, null);
            ConsultationModeUnit.logInfo("Test_Log", "finish fetch banner data");
        }

        if (!YMKNetworkAPI.isNetworkAvailable()) {
            ConsultationModeUnit.logInfo("Test_Log", "no network, return single with value 0");
            return io.reactivex.Single.just(0);
        }

        ConsultationModeUnit.logInfo("Test_Log", "start query download count from banner id");
        return fetchDownloadCount(adUnitType);
    }

    /**
     * Runs on the io scheduler, not on requestScheduler, so it is not ordered with the main banner
     * query.
     */
    public static io.reactivex.Single<Integer> fetchDownloadCount(BannerAdUnitType bannerAdUnitType) {
        ConsultationModeUnit.logInfo("Test_Log", "send get banner task to network manager");
        return ListenableFutures.fromListenable(createBannerFuture(bannerAdUnitType), CallingThread.ANY)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map((ResultResponse r) -> countDownloadResult(r));
    }

    /**
     * Counts the raw items of the first group, including expired or filtered ones; for example, a
     * group of five items returns 5 even if loadBanners would keep fewer. A null response or an
     * empty result gives 0.
     */
    public static Integer countDownloadResult(ResultResponse response) throws Exception {
        ConsultationModeUnit.logInfo("Test_Log", "banner task returned");
        if (response == null) {
            ConsultationModeUnit.logInfo("Test_Log", "banner task return null, return count 0");
            return 0;
        }
        final List<AdUnitPayload> result = response.getResult();
        final int returnValue = CollectionUtils.isEmpty(result) ? 0 : result.get(0).getBanners().size();
        ConsultationModeUnit.logInfo("Test_Log", "return count from banner task result");
        return returnValue;
    }

    /**
     * Placeholder banners are skipped. A banner's id is matched case-insensitively against each
     * item's id, and it counts as changed when its timeout differs from that item's lastModified.
     * For example, banner "A1" with timeout 100 and item "a1" with lastModified 200 is reported.
     * Banners missing from the response are not reported.
     */
    public static List<String> findChangedBannerIds(final Iterable<LauncherBanner> banners, final Collection<AdUnitPayload.BannerItem> bannerItems) {
        List<String> ids = new ArrayList<>();
        if (CollectionUtils.isEmpty(bannerItems)) {
            return ids;
        }

        for (final LauncherBanner banner : banners) {
            // ignore placeholder banners
            if (banner.isPlaceholder()) {
                continue;
            }

            boolean modified = false;
            for (final AdUnitPayload.BannerItem bannerItem : bannerItems) {
                if (banner.getId().equalsIgnoreCase(bannerItem.getAdUnitItemID())
                        && banner.getTimeout() != bannerItem.getLastModified()) {
                    modified = true;
                    break;
                }
            }
            if (modified) {
                ids.add(banner.getId());
            }
        }

        return ids;
    }

    /**
     * Adapts the Rx request into a SettableFuture that receives either the response or the
     * exception. The test banner id wins over the test config id. The brand id is sent only for
     * the consultation ad unit type with a stored brand id; otherwise an empty string is sent.
     */
    public static ListenableFuture<ResultResponse> createBannerFuture(BannerAdUnitType currentBannerAdUnitType) {
        final SettableFuture<ResultResponse> responseFuture = SettableFuture.create();
        RequestBuilderHelper.fetchBannerAd(currentBannerAdUnitType,
                (TextUtils.isEmpty(getTestBannerId())) ? TestConfigHelper.getInstance().getBannerAdUnitItemId() : getTestBannerId(),
                (BannerAdUnitType.CONSULTATION_LAUNCHER_BANNER == currentBannerAdUnitType && QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) ? QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId() : "")
                .submit(NetworkTaskProvider.getTaskManager(), io.reactivex.schedulers.Schedulers.io())
                .subscribe(responseFuture::set, e -> responseFuture.setException(e));
        return responseFuture;
    }

    /**
     * The 4b platform check takes precedence over the China store check; the generic type is the
     * fallback.
     */
    public static BannerAdUnitType getAdUnitType() {
        return PackageUtils.isYmk4bPlatform() ? BannerAdUnitType.CONSULTATION_LAUNCHER_BANNER :
                                                       (StoreProvider.CURRENT.isChina() ? BannerAdUnitType.YMK_CHINA_LAUNCHER_BANNER : BannerAdUnitType.GENERIC_LAUNCHER_BANNER);
    }

    public static String getTestBannerId() {
        return testBannerId;
    }

    public static LauncherFragment.BannerUrlListener getBannerListener() {
        return bannerListener;
    }

    /**
     * Stores the listener and the pending id statically for the page listener and the layout
     * listener. It filters the global banners list into ordered positions and applies pending
     * updates to those banners before building the pagers. The forceRefresh parameter is passed
     * only to the filter; it does not change the static field.
     */
    public static LauncherBannerController createBannerPagers(FragmentActivity activity,
                                                              final Fragment fragment,
                                                              final ViewPager pager,
                                                              final ViewPager fragmentPager,
                                                              final IndicatorView indicatorView,
                                                              @Nullable final AdEventListener listener,
                                                              final boolean forceRefresh,
                                                              final LauncherFragment.BannerUrlListener bannerListener,
                                                              final @Nullable String pendingBannerId) {
        LauncherBannerRequest.bannerListener = bannerListener;
        LauncherBannerRequest.pendingBannerId = pendingBannerId;
        final LauncherBannerFilter bannerPreprocessor = new LauncherBannerFilter(banners, listener, forceRefresh);
        final List<LauncherBanner> bannersToShow = bannerPreprocessor.assignPositions();
        releaseBanners(bannersToShow);
        return setupBannerPagers(activity, fragment, bannersToShow, pager, fragmentPager, indicatorView);
    }

    /**
     * Both adapters show the same banner list; the second is built with the flag set to true. Only
     * the primary pager gets the page-change listener, so both pagers are moved together only
     * where setCurrentItem is called on each.
     */
    public static LauncherBannerController setupBannerPagers(final FragmentActivity activity,
                                                              final Fragment fragment, final List<LauncherBanner> bannersToShow,
                                                              final ViewPager primaryPager, final ViewPager secondaryPager,
                                                              final IndicatorView launcherBannerPagerIndicator) {
        final BannerPagerAdapter primaryAdapter = new BannerPagerAdapter(fragment, bannersToShow, false);
        primaryPager.setAdapter(primaryAdapter);
        primaryAdapter.notifyDataSetChanged();

        final BannerPagerAdapter secondaryAdapter = new BannerPagerAdapter(fragment, bannersToShow, true);
        secondaryPager.setAdapter(secondaryAdapter);
        secondaryAdapter.notifyDataSetChanged();

        final LauncherBannerController pagerHolder = new LauncherBannerController(activity, primaryPager, secondaryPager, primaryAdapter, secondaryAdapter);

        // Clearing first keeps listeners added by an earlier setup on the same pagers from firing
        // alongside the new one.
        primaryPager.clearOnPageChangeListeners();

        secondaryPager.clearOnPageChangeListeners();

        // Keeps one page on each side of the current page attached.
        primaryPager.setOffscreenPageLimit(1);
        secondaryPager.setOffscreenPageLimit(1);

        final ViewPager.SimpleOnPageChangeListener pageChangeListener = new BannerPageChangeListener(bannersToShow, launcherBannerPagerIndicator, primaryAdapter, activity, fragment, secondaryAdapter, pagerHolder, primaryPager);
        primaryPager.addOnPageChangeListener(pageChangeListener);

        // With one banner there is no indicator and no layout listener: the banner is shown,
        // logged as seen, and the logo and Instagram entry are updated right away.
        if (bannersToShow.size() > 1) {
            final boolean isUpdated = PackageUtils.isYmk4bPlatform() || QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId();
            final int indicatorResId = isUpdated ? R.drawable.shape_indicator_dot_launcher_banner : R.drawable.shape_indicator_flat_rectangle_launcher_banner;
            final int indicatorSelectedResId = isUpdated ? R.drawable.shape_indicator_dot_launcher_banner_focus : R.drawable.shape_indicator_flat_rectangle_launcher_banner_focus;
            // Dot indicators are 7x7 in both states. Flat indicators are 14 wide and 2 high, and 9
            // wide when selected.
            final float normalWidth = isUpdated ? 7 : 14;
            final float normalHeight = isUpdated ? 7 : 2;
            final float selectedWidth = isUpdated ? 7 : 9;
            IndicatorView.setup(launcherBannerPagerIndicator, bannersToShow.size(), indicatorResId, indicatorSelectedResId, normalWidth, normalHeight, selectedWidth);
            launcherBannerPagerIndicator.setVisibility(View.VISIBLE);
            final LauncherBannerController mainPagerHolder = pagerHolder;
            // Positions map to banners with % size, so size*10 still maps to index 0 while leaving
            // ten full cycles of lower positions; for example, with 4 banners the start is 40, and
            // 40 % 4 is 0.
            final int targetPosition = bannersToShow.size() * 10;
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int tempTargetPosition = -1;
                    List<String> seenBannerIds = PreferenceHelper.getLauncherBannerSeenIds();
                    // If seen ids exist and the server ad is off, the start is the banner after
                    // the last seen one: with 4 banners and the last seen at index 2, the target
                    // is 2 + 40 + 1 = 43, which is index 3; index 3 gives 44, which wraps to 0. A
                    // pending id in the adapter replaces this with its raw adapter index, without
                    // the size*10 offset. An unknown last-seen id falls back to 40.
                    if (!CollectionUtils.isEmpty(seenBannerIds) && !isServerAdEnabled()) {
                        String lastSeenBannerId = seenBannerIds.get(seenBannerIds.size() - 1);
                        tempTargetPosition = primaryAdapter.indexOfBannerId(lastSeenBannerId);
                        if (tempTargetPosition >= 0) {
                            tempTargetPosition += targetPosition + 1;
                            if (!TextUtils.isEmpty(getPendingBannerId()) && primaryAdapter.indexOfBannerId(getPendingBannerId()) > -1) {
                                tempTargetPosition = primaryAdapter.indexOfBannerId(getPendingBannerId());
                            }
                        } else {
                            tempTargetPosition = 0 + targetPosition;
                        }
                        // Cleared in the seen-history branch even when no override happened, so a
                        // pending id affects at most one layout.
                        setPendingBannerId(null);
                    } else {
                        tempTargetPosition = targetPosition;
                    }
                    int before = primaryPager.getCurrentItem();

                    Log.debug(TAG, "setCurrentItem index=" + tempTargetPosition + " " + mainPagerHolder + " pager current index=" + before);

                    // Both pagers jump without animation, so the visible image pager and the
                    // fragment pager start on the same position.
                    primaryPager.setCurrentItem(tempTargetPosition, false);
                    secondaryPager.setCurrentItem(tempTargetPosition, false);

                    // The banner shown first is recorded as seen, using the same modulo mapping as
                    // the page listener.
                    PreferenceHelper.appendLauncherBannerSeenIds(bannersToShow.get(tempTargetPosition % bannersToShow.size()).bannerId);

                    mainPagerHolder.scheduleIfRotating();
                    Log.debug(TAG, "show next banner called from @OnGlobalLayoutListener");

                    // Removing the listener makes this positioning run only on the first layout
                    // after setup.
                    primaryPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (before == tempTargetPosition) {
                        // the pager does not report a selection when the position is unchanged
                        pageChangeListener.onPageSelected(tempTargetPosition);
                    }
                }
            };
            primaryPager.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        } else {
            launcherBannerPagerIndicator.setVisibility(View.INVISIBLE);
            bannersToShow.get(0).onBannerShow();
            updateLogoVisibility(bannersToShow.get(0), activity.findViewById(R.id.launcherLogo));
            updateInstagramVisibility(bannersToShow.get(0), activity.findViewById(R.id.launcherInstagramEntry));
            PreferenceHelper.appendLauncherBannerSeenIds(bannersToShow.get(0).bannerId);
        }

        // attach the controller to banners that have a video
        for (LauncherBanner launcherBanner : bannersToShow) {
            if (launcherBanner.hasVideo) {
                launcherBanner.setVideoController(pagerHolder);
            }
        }
        return pagerHolder;
    }

    /**
     * Stores the id and returns the same value it was given.
     */
    public static String setPendingBannerId(String pendingBannerId) {
        LauncherBannerRequest.pendingBannerId = pendingBannerId;
        return pendingBannerId;
    }

    public static String getPendingBannerId() {
        return pendingBannerId;
    }

    /**
     * Crops only on 16:9 displays with a live activity. In full screen the crop starts at the top;
     * otherwise it starts t24dp lower. Width is the usable screen width and height comes from the
     * banner ratio. In any other case the same bitmap object is returned, which the loader relies
     * on to skip recycling.
     */
    public static Bitmap cropBannerBitmap(Activity activity, Bitmap bitmap) {
        if (DisplayAspectUtils.isRatio16by9() && HangupListeners.activityAlive(activity).isAlive()
                && LauncherUtility.isFullScreen(activity.getWindow().getDecorView())) {
            bitmap = BannerUtils.cropBitmap(bitmap, 0, 0,
                    getScreenWidth(activity),
                    LauncherUtility.getBannerHeight(activity.getWindow().getDecorView(), activity.getWindowManager().getDefaultDisplay(), LauncherUtility.getBannerRatio()));
        } else if (DisplayAspectUtils.isRatio16by9() && HangupListeners.activityAlive(activity).isAlive()
                && !LauncherUtility.isFullScreen(activity.getWindow().getDecorView())) {
            final int bannerWidth = getScreenWidth(activity);
            final int bannerHeight = LauncherUtility.getBannerHeight(activity.getWindow().getDecorView(), activity.getWindowManager().getDefaultDisplay(), LauncherUtility.getBannerRatio());
            bitmap = BannerUtils.cropBitmap(bitmap, 0, ResourceUtils.getDimensionPixelSize(R.dimen.t24dp), bannerWidth, bannerHeight);
        }
        return bitmap;
    }

    /**
     * Tags split on ";" and compared case-insensitively without trimming, so "Camera;Video" sets
     * both flags while " Video" sets neither. When checkDeepLink is true, the action URL's
     * deep-link mode can also set a flag, and a URL that fails to parse drops the banner. Banners
     * that need the camera or the video feature are dropped when it is unavailable.
     */
    public static void addBannerIfAllowed(final boolean checkDeepLink, final AdUnitPayload.BannerItem bannerItem) {
        boolean checkingFor4k = false;
        boolean checkingVideo = false;

        // only check when 'Tag' is available
        if ((TextUtils.isEmpty(bannerItem.getTag())) == false) {
            // parse the tags for this banner
            String tags[] = bannerItem.getTag().split(";");
            for (String tag : tags) {
                if ("Camera".equalsIgnoreCase(tag)) {
                    checkingFor4k = true;
                } else if ("Video".equalsIgnoreCase(tag)) {
                    checkingVideo = true;
                }
            }
        }

        if (checkDeepLink) {
            // if 'Tag' doesn't existed, still can parse deep link
            switch (ActionUrlHelper.parseDeepLinkMode(bannerItem.getActionURL())) {
                case CAMERA:
                    checkingFor4k = true;
                    break;
                case VIDEO:
                    checkingVideo = true;
                    break;
                case PARSE_FAILED:
                    return;
                default:
                    break;
            }
        }

        if (checkingFor4k && !CameraIdUtils.isCameraSupported()) {
            return;
        }

        if (checkingVideo && !CameraFeatureFlags.isFeatureEligible()) {
            return;
        }

        // check the applicable app version
        VersionUtils.Version versionName = VersionUtils.parseVersion(ProductInfo.getVersionName());
        VersionUtils.Version maxVersion = VersionUtils.parseVersion(bannerItem.getMaxAppVersion());
        VersionUtils.Version minVersion = VersionUtils.parseVersion(bannerItem.getMinAppVersion());

        if (versionName != VersionUtils.Version.INVALID && maxVersion != VersionUtils.Version.INVALID
                && VersionUtils.versionComparator.compare(versionName, maxVersion) > 0) {
            return;
        }

        if (versionName != VersionUtils.Version.INVALID && minVersion != VersionUtils.Version.INVALID
                && VersionUtils.versionComparator.compare(versionName, minVersion) < 0) {
            return;
        }

        // Appends to the shared banners list, so the order follows the order of the response
        // items.
        banners.add(LauncherBanner.create(bannerItem));
    }

    /**
     * Listens to the primary pager only. It maps pager positions to banners with % size, keeps the
     * indicator, logo, Instagram entry and seen ids in step, and pauses or resumes video and
     * auto-rotation as scrolling starts and stops.
     */
    public static final class BannerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        public final IndicatorView indicatorView;
        public final BannerPagerAdapter imageAdapter;
        public final FragmentActivity activity;
        public final BannerPagerAdapter fragmentAdapter;
        public final List<LauncherBanner> banners;
        public final Fragment fragment;
        public final LauncherBannerController pagerHolder;
        public final ViewPager pager;
        public int lastScrollState = ViewPager.SCROLL_STATE_IDLE;

        public BannerPageChangeListener(List<LauncherBanner> bannersToShow, IndicatorView launcherBannerPagerIndicator, BannerPagerAdapter primaryAdapter, FragmentActivity activity, Fragment fragment, BannerPagerAdapter secondaryAdapter, LauncherBannerController pagerHolder, ViewPager primaryPager) {
            banners = bannersToShow;
            indicatorView = launcherBannerPagerIndicator;
            imageAdapter = primaryAdapter;
            this.activity = activity;
            fragmentAdapter = secondaryAdapter;
            this.fragment = fragment;
            this.pagerHolder = pagerHolder;
            this.pager = primaryPager;
        }

        @Override
        public void onPageSelected(int position) {
            // For example, position 43 with 4 banners selects index 3.
            final int index = position % this.banners.size();
            LauncherBanner currentBanner = banners.get(index);
            // A user swipe while a live banner is active only forwards the new banner's id and
            // returns early, skipping the indicator, seen-id and visibility updates below.
            if (liveBannerActive && isUserScrollChange() && getBannerListener() != null) {
                getBannerListener().onUrl(currentBanner.bannerId);
                setUserScrollChange(false);
                return;
            } else {
                // The identity check against the shared AD_BANNER instance hides the indicator
                // completely with GONE.
                if (currentBanner == LauncherBanner.AD_BANNER) {
                    indicatorView.setVisibility(View.GONE);
                } else {
                    indicatorView.setVisibility(View.VISIBLE);
                }

                indicatorView.setIndex(index);
            }
            Log.verbose(TAG, "onPageSelected, pos: " + index);
            imageAdapter.setCurrentBanner(currentBanner);

            currentBanner.onBannerShow();
            // Each page shown is added to the seen list, which allBannersSeen and the next setup's
            // start position both read.
            PreferenceHelper.appendLauncherBannerSeenIds(currentBanner.bannerId);

            // For a live banner, the fragment at the same index in the fragment adapter gets the
            // banner's click listener. Its view can still be null before the fragment has created
            // it, in which case no listener is set.
            if (HangupListeners.activityAlive(activity).isAlive()) {
                if (currentBanner.getType() == Type.LIVE_BANNER) {
                    final Fragment fragment = fragmentAdapter.getItem(index);
                    final View fragmentRoot = fragment.getView();
                    if (fragmentRoot != null) {
                        fragmentRoot.setOnClickListener(currentBanner.getClickListener(activity));
                    }
                }
                updateLogoVisibility(currentBanner, activity.findViewById(R.id.launcherLogo));
                updateInstagramVisibility(currentBanner, activity.findViewById(R.id.launcherInstagramEntry));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.verbose(TAG, "onPageScrollStateChanged(): state = " + state);
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    if (this.banners.size() > 1) {
                        LauncherBanner currentBanner = this.banners.get(this.pager.getCurrentItem() % this.banners.size());
                        if (currentBanner == LauncherBanner.AD_BANNER) {
                            setUserScrollChange(true);
                        }
                        YMKLauncherBannerEvent.Builder eventBuilder = new YMKLauncherBannerEvent.Builder(YMKLauncherBannerEvent.Operation.SLIP);
                        // The status is attached to the event only when the banner's status is
                        // something other than NOT_LIVE.
                        if (currentBanner.getStatus() != YMKLauncherBannerEvent.BannerStatus.NOT_LIVE) {
                            eventBuilder.withStatus(currentBanner.getStatus());
                        }
                        eventBuilder.withSequence(currentBanner).send();
                    }
                    this.imageAdapter.pauseCurrentVideo();
                    this.pagerHolder.cancelScheduled();
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    Log.verbose(TAG, "show next banner called from viewPager's @onPageScrollStateChanged, case: state idle");
                    this.pagerHolder.scheduleIfRotating();
                    this.imageAdapter.resumeCurrentVideo();
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    // Settling counts as a user change only directly after dragging; settling
                    // after a programmatic scroll does not mark the promotion as shown.
                    if (lastScrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                        Log.debug(TAG, "userScrollChange = true");
                        if (fragment instanceof LauncherFragment2) {
                            ((LauncherFragment2)fragment).setPromoteShown(true);
                        }
                    }
                    break;
                default:
                    this.imageAdapter.pauseCurrentVideo();
                    this.pagerHolder.cancelScheduled();
                    break;
            }
            // Recorded last, so the next call can tell whether a drag came just before settling.
            lastScrollState = state;
        }
    }
}
