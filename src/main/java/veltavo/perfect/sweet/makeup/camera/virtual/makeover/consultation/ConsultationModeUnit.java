/*
 * Runs the app's brand consultation mode: a brand id is entered or arrives by deep link, may be
 * activated against the server, and its brand-setting JSON is fetched, parsed into BrandSetting
 * objects and cached both in memory and in QuickLaunchPreferenceHelper.ConsultationPrefs. A
 * close-app dialog then restarts the app into that brand, and ConsultationDownloader fetches the
 * brand's SKUs, logos, pages and other files behind a progress dialog. Most state is static and
 * shared: the parsed brand list (guarded by its own monitor), the raw JSON, the camera mode, the
 * migration and ready flags, and singleton idle helpers. Network work is built from RxJava Singles
 * and Completables on io schedulers, and dialogs and activity launches switch back to the main
 * thread. Nested types parse the brand, shade-finder, compare-mode, capture-button and AI
 * recommendation settings and drive the idle-return and session timers.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import app.about.ProductInfo;
import app.appinfo.PfCommons;
import app.beauty2.LeaveConfirmDialog;
import intents.ActivityLauncher;
import location.LocationCallback;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DeviceInfo;
import app.response.BrandListResponse;
import app.response.BrandSettingListResponse;
import app.response.InitResponse;
import rx.ListenableFutures;
import rx.SingleObservers;
import app.content.SkuItemLoader;
import app.threading.ThreadChecks;
import app.util.CollectionUtils;
import app.util.ConsultationLabels;
import app.util.HangupListeners;
import app.util.LocaleNames;
import app.util.LocaleUtils2;
import app.util.StringUtils2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VersionUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.CacheProviders;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.MakeupItemTreeManager;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandActivationResponse;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.collect.Lists;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.NotAnError;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.json.JSONObject;
import android.content.Intent;
import android.os.Build;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import analytics2.FacialSessionEndEvent;
import analytics2.FacialSessionStartEvent;
import analytics2.SessionEndEvent;
import analytics2.SessionStartEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.WebViewerExActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import app.cpu.DebugFlags;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.android.PackageUtils;
import com.pf.common.gson.Gsonlizable;
import app.dialogs.HintInputTextDialog;
import io.reactivex.subjects.ReplaySubject;
import java.util.concurrent.TimeUnit;
import app.beauty2.AppLog;
import metrics.analytics.UmaIdHelper;
import network.NetworkTaskProvider;
import app.content.ToastUtils;
import w.dialogs.AlertDialog;
import ycl.daltarex.clflurry.CLFlurryAgentHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKHeartbeatEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.ConsultationBipaDataModel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.model.FileMetadata;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.uma.UMA;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.restart.RestartService;
import com.pf.common.utility.PromisedTask;
import app.content.ActivityIdleTimer;
import app.content.LocaleHelper;
import app.content.LocationPermissions;
import app.content.ServerLogRouter;
import app.beauty2.StatusMonitor;
import app.dialogs.DownloadProgressDialog;
import app.futures.FutureCallbacks;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import rx.CompletableObservers;
import app.response.UrlResponse;
import app.beauty.settings.BeautyEffectBuilder;
import app.download.cache.KeyedDownloadTask;
import app.ids.YmkDatabase;
import app.response.ProductResponse;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuDao;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraEyeShadowPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.beautycircle.model.network.Key;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper.ConsultationPrefs;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;
import java.net.URI;
import java.util.EnumSet;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;
import makeup.pattern.PatternLookup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.PromotionWebViewerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ShadeFinderUtils;
import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.pf.ymk.model.YMKFeatures;
import java.util.EnumMap;
import java.util.regex.Pattern;
import javax.annotation.Nonnull;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl.LiveCategory;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider.ShareActionType;
import java.util.Arrays;
import app.sku2.SkuInfo2;
import app.util.PriceParser;
import org.json.JSONArray;
import org.json.JSONException;
import json.GsonHelper;
import android.graphics.Color;
import com.google.gson.annotations.SerializedName;
import java.util.Locale;
import app.util.ResourceUtils;
import region.RegionMonitor;


public class ConsultationModeUnit {

    /**
     * Migration state read by showMigrationDialog and showMigrationPrompt. checkSunsetMigration
     * can only raise it to 2 and nothing in this class lowers it, so once the sunset has passed it
     * stays at 2 for the rest of the process. It is volatile so that a write on one thread is seen
     * by the dialog code on another.
     */
    public static volatile int sMigration = 1;

    /**
     * The parsed brand settings; the first element is the current brand. Every read and every
     * replacement synchronizes on the list itself, and replaceBrandSettings swaps the whole
     * content under that lock, so a reader holding the lock never sees a half-filled list.
     */
    public static final List<BrandSetting> brandSettings = new ArrayList<>();
 // (0: no migration, 1: notify migration, 2: force migration)
    public static JSONObject brandSettingJson = null;

    /**
     * Consultation on/off switch, combined with a saved brand id in isConsultEnabled.
     * checkLocationPermission clears it, RegionChangeListener sets it from the store region, and
     * saveConsultationData sets it back to true.
     */
    public static boolean enabled = true;

    /**
     * Holds the last result of the brand-setting update check: checkBrandSettingUpdate writes it
     * through setActive, isActive and isConsultationActive read it, and ConsultationDownloader
     * resets it to false when a download run ends.
     */
    public static boolean locationEnabled = false;
    /**
     * Set by markConsultationReady and never cleared in this class. activateBrandAtLaunch returns
     * at once when it is already set, so launch-time activation runs at most once per process.
     */
    public static boolean consultationReady = false;

    @NonNull
    public static Rect previewRect = new Rect();
    @Nullable
    public static LocationCallback pendingRequest = null;

    /**
     * Returns false without touching the cache when the response carries no brand settings, so the
     * brand loaded before stays current; onBrandSettingLoaded turns that false into an activation
     * failure. Otherwise the JSON is stored first and the list replaced after it.
     */
    public static boolean cacheBrandSetting(@NonNull BrandSettingListResponse response) {
        if (response.getBrandSettings().isEmpty()) {
            return false;
        }

        brandSettingJson = response.getJson();
        replaceBrandSettings(response.getBrandSettings());
        return true;
    }

    /**
     * Copies the new settings in under the list's monitor; the local alias only shortens the name.
     * Passing an empty list makes getCurrentBrandSetting try the JSON cache on its next call and
     * fall back to the default brand when that gives nothing.
     */
    public static void replaceBrandSettings(List<BrandSetting> newBrandSettings) {
        List<BrandSetting> brandSettings = ConsultationModeUnit.brandSettings;
        synchronized (brandSettings) {
            brandSettings.clear();
            brandSettings.addAll(newBrandSettings);
        }
    }

    /**
     * Selects where BrandSetting's mode-dependent getters read from: DEFAULT uses the brand's own
     * fields, SHADE_FINDER uses the brand's ShadeFinderSetting.
     */
    public enum CameraMode {
        DEFAULT,
        SHADE_FINDER
    
}

    /**
     * Process-wide. Every BrandSetting getter that switches on getCameraMode reads it at call
     * time, so changing it changes the answers of all settings objects at once.
     */
    @NonNull
    public static CameraMode cameraMode = CameraMode.DEFAULT;

    /**
     * Monitor held while the pending-callback map is cleared (clearPendingCallbacksLocked, the
     * FaceMe idle helpers and BrandIdleCallback), so those clears do not interleave with other
     * sequences guarded by the same lock.
     */
    public static final Object lock = new Object();
    /**
     * When set, openBrandWebPage appends its longitude and latitude to non-promotion brand pages
     * as the lng and lat query parameters.
     */
    public static Location lastLocation = null;

    /**
     * A synchronized map, so each single call is atomic on its own; getPendingFutures and
     * getPendingCallbacks hand out this same instance.
     */
    @GuardedBy("getLock()")
    public static final Map<Long, LocationCallback> pendingCallbacks = Collections.synchronizedMap(new HashMap<Long, LocationCallback>());

    /**
     * Waits for the network API's ready future with delivery on the main thread, and hangs up when
     * the activity is no longer alive, so the web viewer is never started from a dead activity.
     * The ready result is passed on as a string.
     */
    public static void onConsultationClicked(Activity activity, DialogInterface dialogInterface, int which) {
        ListenableFutures.fromListenable(YMKNetworkAPI.getReady(), CallingThread.MAIN)
                .compose(RxHangUpSingle.hangUp(HangupListeners.activityAlive(activity)))
                .subscribe(SingleObservers.forSuccess(result -> openConsultationPage(activity, String.valueOf(result))));
    }

    /**
     * Opens the consultation URL of the cached init response in the web viewer; a missing
     * response, a missing consultation block or an empty URL does nothing.
     */
    public static void openConsultationPage(Activity activity, String result) throws Exception {
        InitResponse initResponse = YMKInitDomainHandler.getInitResponse();
        if (initResponse != null && initResponse.getConsultation() != null
                && !TextUtils.isEmpty(initResponse.getConsultation().url)) {
            ActivityLauncher.startWebViewerExSimple(activity, initResponse.getConsultation().url, false);
        }
    }

    /**
     * Result of an activation, consumed by saveConsultationData: the brand id plus the value in
     * activateTime, which prepareAndRequestBrand fills with the expiry date from the activation
     * response, or with 0 when the activation request was skipped.
     */
    public static final class ActivateData {
        @NonNull
        public final String brandId;
        public final long activateTime;

        public ActivateData(@NonNull final String brandId, final long activateTime) {
            this.brandId = brandId;
            this.activateTime = activateTime;
        }

        public static String getBrandId(ActivateData data) {
            return data.brandId;
        }

        public static long getActivateTime(ActivateData data) {
            return data.activateTime;
        }
}

    /**
     * Reloads from the JSON cache first when the list is empty, then returns the first brand, or
     * the shared default BrandSetting when nothing could be loaded. The default instance is the
     * same object for every caller, so changing its fields would change them for all.
     */
    public static BrandSetting getCurrentBrandSetting() {
        loadBrandSettingsFromCache();
        List<BrandSetting> brandSettings = ConsultationModeUnit.brandSettings;
        synchronized (brandSettings) {
            return brandSettings.isEmpty() ? BrandSetting.getDefaultBrand() : brandSettings.get(0);
        }
    }

    /**
     * Stamps the activate time only when turning on; turning off keeps the old stamp.
     * isBrandExpired measures the watermark period from this stamp, so each re-activation restarts
     * that period.
     */
    public static void setActivated(final boolean activated) {
        log("Test_Log", "setActivate " + activated);
        QuickLaunchPreferenceHelper.ConsultationPrefs.setActivated(activated);
        if (activated) {
            QuickLaunchPreferenceHelper.ConsultationPrefs.setActivateTime(System.currentTimeMillis());
        }
    }

    /**
     * Last step of checkBrandActivation, reached only when the status and message checks passed;
     * it marks the brand activated with the current time and passes the response on unchanged.
     */
    public static BrandActivationResponse onBrandActivated(BrandActivationResponse response) throws Exception {
        setActivated(true);
        log("Test_Log", "finish request brand activation success, complete save activate data");
        return response;
    }

    /**
     * Consultation keys, and the brand settings held in memory with them, are cleared before the
     * dialog shows, whatever the user picks: the mode is off, not on without its licence date. Retry is
     * offered only for errors that are not BrandActivationFailedException.
     */
    public static void showActivationErrorDialog(
        Activity activity, BaseFragmentActivity.Support support, String brandId, Throwable throwable)
            throws Exception {

        QuickLaunchPreferenceHelper.ConsultationPrefs.clearConsultationKeys();
        clearBrandSettings();

        LeaveConfirmDialog dialog = new LeaveConfirmDialog(activity, getActivationErrorMessage(throwable))
                .setConfirmListener(ConsultationModeUnit::onDismissClick);

        // A BrandActivationFailedException carries a server refusal or an empty brand list, while
        // any other error is described as a network problem. Only the latter get a retry, and the
        // retry runs the full activation again with createRequestOptions rather than the config of
        // the first attempt.
        if (!(throwable instanceof BrandActivationFailedException)) {
            dialog.setRetryListener((d, i) -> onRetryClick(activity, support, brandId, d, i));
        }

        dialog.show();
    }

    /**
     * Called after the old files were deleted in handleUpdateCheck. A null response only logs.
     * When the new list is empty, cacheBrandSetting keeps the old setting and the old JSON is
     * written back to the preference cache.
     */
    public static void saveBrandSettings(BrandSettingListResponse brandSettingListResponse) {
        log("Test_Log", "after delete old files, start save brand setting to json");
        if (brandSettingListResponse != null) {
            ConsultationModeUnit.cacheBrandSetting(brandSettingListResponse);
            QuickLaunchPreferenceHelper.ConsultationPrefs.saveBrandSettingJsonCache(getConfigJson());
        }
        log("Test_Log", "finish save brand setting to json");
    }

    /**
     * Empties the JSON network cache and resets the makeup item tree, so the next requests for
     * them cannot be served from old data; clearOldData runs it before deleting the consultation
     * files.
     */
    public static void clearCacheData() {
        CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.getCache().clear();
        MakeupItemTreeManager.INSTANCE.resetCache();
    }

    /**
     * Fire-and-forget variant used at launch when the brand is neither expired nor blocked. It
     * sends the same request as requestBrandActivation without forcing ALWAYS_NETWORK, and its
     * result only matters for the side effects inside checkBrandActivation: the expiry date, the
     * blocking flag and the activated stamp.
     */
    public static void requestBrandActivationDelayed(String brandId) {
        String jsonString = DeviceInfo.collect(Globals.getContext());
        String adid = QuickLaunchPreferenceHelper.getAdvertisingId();

        log("Test_Log", "start request brand activation delay one");

        checkBrandActivation(new Factory.BrandActivationRequest(brandId, jsonString, adid).build())
                .subscribe(SingleObservers.empty());
    }

    /**
     * Always goes to the network. The collected device description and the advertising id go into
     * the request; checkBrandActivation then validates the response and updates the expiry and
     * blocking preferences before the Single succeeds.
     */
    public static io.reactivex.Single<BrandActivationResponse> requestBrandActivation(String brandId) {
        String jsonString = DeviceInfo.collect(Globals.getContext());
        String adid = QuickLaunchPreferenceHelper.getAdvertisingId();

        log("Test_Log", "start request brand activation from network");

        return checkBrandActivation(new Factory.BrandActivationRequest(brandId, jsonString, adid)
                .cacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK).build());
    }

    // Pair of (needs update, brand settings); deletes old files and saves the new settings when an update is needed
    public static io.reactivex.SingleSource<Boolean> handleUpdateCheck(androidx.core.util.Pair<Boolean, BrandSettingListResponse> pair) throws Exception {
        // A null first element fails fast with a NullPointerException, which the Single turns into
        // an error. When an update is needed the old files are removed first:
        // deleteConsultationFiles reads the look-button guids of the still-current setting, which
        // is why the new settings are cached and saved only afterwards.
        Boolean needUpdate = (Boolean) pair.first;
        Objects.requireNonNull(needUpdate);
        BrandSettingListResponse response = (BrandSettingListResponse) pair.second;
        if (needUpdate) {
            log("Test_Log", " need update start delete old files");
            return deleteConsultationFiles().andThen(io.reactivex.Completable.fromRunnable(() -> saveBrandSettings(response))).toSingleDefault(Boolean.TRUE);
        }
        log("Test_Log", "don't need update");
        return io.reactivex.Single.just(Boolean.FALSE);
    }

    /**
     * Reports whether the last content download finished;
     * ConsultationDownloader.checkBrandSettings treats false as a reason to download again.
     */
    public static Boolean checkLastDownloadStatus() throws Exception {
        log("Test_Log", "start check last download status");
        return QuickLaunchPreferenceHelper.ConsultationPrefs.isDownloadFinished();
    }

    /**
     * Saves synchronously, then clears the SKU data asynchronously without waiting for it to
     * finish.
     */
    public static void saveConsultationDataAndReload(String brandId, long expiredDate) {
        saveConsultationData(brandId, expiredDate);
        getVoidFutureAsync().subscribe(CompletableObservers.empty());
    }

    /**
     * Fetches the brand's settings on the io scheduler and caches them, failing with
     * BrandActivationFailedException when the list is empty. It emits the expiredDate argument
     * unchanged so the caller can build ActivateData from it.
     */
    public static io.reactivex.Single<Long> requestBrandSetting(@NonNull String brandId, long expiredDate) {
        log("Test_Log", "start request brand setting using id " + brandId);
        return RequestBuilderHelper.fetchBrand(brandId).submit(NetworkTaskProvider.getTaskManager(), io.reactivex.schedulers.Schedulers.io())
                .map(response -> onBrandSettingLoaded(brandId, response))
                .map(response -> toExpiredDate(expiredDate, response));
    }

    /**
     * Snapshots the current flags before anything changes, so a failure can put them back through
     * restoreInternalData. The request is deferred, so applyConsultationSettings inside
     * prepareAndRequestBrand runs only on subscription and on the subscribing thread. On success
     * the data is saved, the chain moves to the main thread for the language choice, and the
     * Single succeeds only after a language is picked, or at once when the brand has one or none.
     */
    public static io.reactivex.Single<ActivateData> activateBrand(Activity activity, String brandId, ActivationConfig config) {
        ActivationConfig currentConfig = new ActivationConfig.Builder()
                .setSkuEnabled(isQuickLaunchOn())
                .setPromotionEnabled(isPromotionEnabled())
                .setCollageEnabled(isOptionP())
                .setTestBed(YMKNetworkAPI.isTestbed())
                .build();
        return io.reactivex.Single.<ActivateData>defer(() -> prepareAndRequestBrand(config, brandId))
                .doOnSuccess(activateData -> saveActivateData(activateData))
                .doOnError(throwable -> restoreInternalData(currentConfig, throwable))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(activateData -> updateLocaleAndWait(activity, activateData));
    }

    /**
     * Passes activateTime as the expiry date of saveConsultationData, matching how
     * prepareAndRequestBrand fills it.
     */
    public static void saveActivateData(ActivateData activateData) throws Exception {
        Log.debug("Test_Log", "finish request brand, start clearAndSetConsultationData");
        saveConsultationData(activateData.brandId, activateData.activateTime);
    }

    /**
     * Wraps anything that is not already a BrandActivationFailedException, so callers see one type
     * whose message is the network text; an existing one keeps its server message.
     */
    public static <T> io.reactivex.SingleSource<T> wrapActivationError(Throwable throwable) throws Exception {
        return io.reactivex.Single.error(!(throwable instanceof BrandActivationFailedException)
                ? new BrandActivationFailedException(throwable)
                : throwable);
    }

    // Writes the logged-in account's brand list into an HTML page in the cache dir and returns its file URL
    public static io.reactivex.Single<String> createBrandListPage() {
        // Fails at once when no account is logged in or it has no unique id. The page is written
        // to a fixed file name in the cache directory and replaced on each call; each brand row
        // gets Enter links only for the servers the brand is flagged for.
        if (AccountManager.getUserInfo() != null && !StringUtils2.isEmpty(AccountManager.getUserInfo().uniqueId)) {
            return new Factory.BrandListRequest(AccountManager.getUserInfo().uniqueId).build()
                    .map(new io.reactivex.functions.Function<BrandListResponse, String>() {
                // Brand id and description are HTML-escaped before insertion. The third cell links
                // to the test server and the fourth to production, each through buildEnterUri, or
                // shows N/A when the brand lacks that server.
                public final void writeBrandRow(Writer writer, BrandListResponse.Brand brand) throws IOException {
                    writer.append("<tr>\n");
                    writer.append("<td style=\"width: 20%;\">\n");
                    writer.append(String.format("<h1>%s</h1>", TextUtils.htmlEncode(brand.brandId)));
                    writer.append("</td>\n");
                    writer.append("<td style=\"width: 40%;\">\n");
                    writer.append(String.format("<h1>%s</h1>", TextUtils.htmlEncode(brand.description)));
                    writer.append("</td>\n");
                    writer.append("<td style=\"width: 20%; text-align: center;\">\n");
                    if (brand.testbed) {
                        writer.append(String.format("<h1><a href=\"%s\">Enter</a></h1>\n",
                                buildEnterUri(brand.brandId, false).toString()));
                    } else {
                        writer.append("<h1>N/A</h1>\n");
                    }
                    writer.append("</td>\n");
                    writer.append("<td style=\"width: 20%; text-align: center;\">\n");
                    if (brand.production) {
                        writer.append(String.format("<h1><a href=\"%s\">Enter</a></h1>\n",
                                buildEnterUri(brand.brandId, true).toString()));
                    } else {
                        writer.append("<h1>N/A</h1>\n");
                    }
                    writer.append("</td>\n");
                    writer.append("</tr>\n");
                }

                // Header row with the same four column widths as the brand rows (20, 40, 20 and 20
                // percent).
                public final void writeHeaderRow(Writer writer) throws IOException {
                    writer.append("<tr>\n");
                    writer.append("<td style=\"width: 20%;\">\n");
                    writer.append("<h1><span style=\"font-size:36px;\"><strong><span style=\"color: #800000;\">Brand Id</span></strong></span></h1>\n");
                    writer.append("</td>\n");
                    writer.append("<td style=\"width: 40%;\">\n");
                    writer.append("<h1><span style=\"font-size:36px;\"><strong><span style=\"color: #800000;\">Description</span></strong></span></h1>\n");
                    writer.append("</td>\n");
                    writer.append("<td style=\"width: 20%; text-align: center;\">\n");
                    writer.append("<h1><span style=\"font-size:36px;\"><strong><span style=\"color: #800000;\">Test Server</span></strong></span></h1>\n");
                    writer.append("</td>\n");
                    writer.append("<td style=\"width: 20%; text-align: center;\">\n");
                    writer.append("<h1><span style=\"font-size:36px;\"><strong><span style=\"color: #800000;\">Production</span></strong></span></h1>\n");
                    writer.append("</td>\n");
                    writer.append("</tr>\n");
                }

                @Override
                public String apply(BrandListResponse response) throws Exception {
                    // No brands, or a null response, yields an empty string instead of a path. A
                    // write failure inside the try is caught and logged, and the path is still
                    // returned with whatever had been written.
                    if (response != null && !CollectionUtils.isEmpty(response.getBrands())) {
                        File file = new File(PfCommons.getAppContext().getCacheDir().getPath() + File.separator
                                + "cm_secret.html");
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                            writer.append("<!doctype html>\n");
                            writer.append("<html>\n");
                            writer.append("<head><title></title></head>");
                            writer.append("<body>\n");
                            writer.append("<table border=\"1\" style=\"border-collapse: collapse; width: 100%;\">\n");
                            writer.append("<tbody>\n");
                            List<BrandListResponse.Brand> brands = response.getBrands();
                            writeHeaderRow(writer);
                            for (BrandListResponse.Brand brand : brands) {
                                writeBrandRow(writer, brand);
                            }
                            writer.append("</tbody>\n");
                            writer.append("</table>\n");
                            writer.append("</body>\n");
                            writer.append("</html>\n");
                        } catch (Throwable throwable) {
                            Log.errorThrowable("ConsultationModeUnit", "BufferedWriter error.", throwable);
                        }
                        return "file://" + file.getAbsolutePath();
                    }
                    return "";
                }

                // Scheme and authority come from string resources. The query carries the brand id,
                // the server name (production or testbed), Activate=false and a minimum app
                // version.
                public final Uri buildEnterUri(String brandId, boolean production) {
                    return new Uri.Builder()
                            .scheme(PfCommons.getAppContext().getString(R.string.appscheme))
                            .authority(PfCommons.getAppContext().getString(R.string.host_consultation))
                            .appendQueryParameter("BrandId", brandId)
                            .appendQueryParameter("Server", production ? "production" : "testbed")
                            .appendQueryParameter("Activate", "false").appendQueryParameter("requiredAppVer", "5.46.0")
                            .build();
                }
            });
        }
        // Subscribers get this as a RuntimeException naming the missing login.
        return io.reactivex.Single.error(new RuntimeException("BC account not logged in!"));
    }

    /**
     * An empty brand list becomes a BrandActivationFailedException with the server's not-found
     * message, so the user sees a refusal rather than a network error. On success the JSON is also
     * written to the preference cache, so it survives a restart.
     */
    public static BrandSettingListResponse onBrandSettingLoaded(String brandId, BrandSettingListResponse response)
            throws Exception {
        log("Test_Log", "finish request brand setting using id " + brandId);
        if (!cacheBrandSetting(response)) {
            log("Test_Log", "finish request brand setting but failed to set up json cache");
            throw new BrandActivationFailedException(BrandActivationResponse.getErrorMessage(
                    YMKNetworkAPI.ResponseStatus.NOTFOUND, 0L, ""));
        }
        log("Test_Log", "finish request brand before save json cache " + brandId);
        QuickLaunchPreferenceHelper.ConsultationPrefs.saveBrandSettingJsonCache(getConfigJson());
        log("Test_Log", "finish request brand after save json cache " + brandId);
        return response;
    }

    /**
     * Maps the settings Single to the expiry value that was passed in; the response itself is not
     * read.
     */
    public static Long toExpiredDate(long expiredDate, BrandSettingListResponse response) throws Exception {
        log("Test_Log", "finish request brand return expiredDate " + expiredDate);
        return expiredDate;
    }

    /**
     * The network caches are cleared first; file deletion starts only after that action completes.
     */
    public static io.reactivex.CompletableSource clearOldData() {
        return io.reactivex.Completable.fromAction(() -> clearCacheData()).andThen(deleteConsultationFiles());
    }

    public static ActivateData createActivateData(String brandId, Long expiredDate) throws Exception {
        log("Test_Log", "finish request brand create ActivateData " + brandId);
        return new ActivateData(brandId, expiredDate.longValue());
    }

    public static io.reactivex.Completable buildNoopCompletable() {
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            return io.reactivex.Completable.complete();
        }

        if (lastLocation != null) {
            return io.reactivex.Completable.complete();
        }

        return io.reactivex.Completable.complete();
    }

    /**
     * Forces migration (2) when the server clock has reached the sunset or the device clock has
     * passed it; otherwise sMigration keeps its value. Example: sunset 1000, server 900, device
     * 1001 gives 2; server 900, device 999 leaves it unchanged.
     */
    public static void checkSunsetMigration(final long currentTime, final long serverTime, final long sunsetTime) {
        if (serverTime >= sunsetTime || currentTime > sunsetTime) {
            sMigration = 2;
        }
        log("Test_Log", "serverTime: (" + serverTime + "), sunsetTime: " + sunsetTime + "(" + sunsetTime + "), current time:"
                + currentTime);
        log("Test_Log", "sMigration: " + sMigration);
    }

    /**
     * Reads the brand's language list (getHiddenItems returns the parsed allowLangs), converts
     * each entry to its legacy locale name, and falls back to the single current label when the
     * list is empty. The result holds locale names.
     */
    public static Collection<String> getBrandIdList() {
        List<String> localeList = getCurrentBrandSetting().getHiddenItems();
        Collection<String> brandIdList = Lists.newArrayList();
        for (String locale : localeList) {
            String legacyLocale = LocaleNames.localeToLegacyName(LocaleUtils2.parseLocaleLegacy(locale));
            brandIdList.add(legacyLocale);
        }
        return CollectionUtils.isEmpty(brandIdList) ? Collections.singleton(ConsultationLabels.getLabel()) : brandIdList;
    }

    /**
     * On the test server the preview text follows preview mode; elsewhere it shows once the
     * brand's watermark period has run out. With no brand id it is always hidden.
     */
    public static void updatePreviewText(final View rootView) {
        final boolean showPreviewText = YMKNetworkAPI.isTestbed() ? isOptionP() : isBrandExpired();
        rootView.findViewById(R.id.consultation_mode_preview_text).setVisibility(QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && showPreviewText ? View.VISIBLE : View.GONE);
    }

    /**
     * Event logging is turned off only when a brand is set, preview mode is on and the brand is
     * not activated; any other combination turns it on. Example: brand set, preview on, activated
     * gives on.
     */
    public static void updatePreviewMode() {
        QuickLaunchPreferenceHelper.setCountlyEventEnabled(!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() || !isOptionP() || isLaunchPending());
    }

    /**
     * Test server: preview (the collage flag) on and the deep-link flag (the sku flag) off;
     * production: the reverse. Promotion is always off, so prepareAndRequestBrand skips the
     * activation request and goes straight to the brand setting.
     */
    public static ActivationConfig createRequestOptions() {
        final boolean testBed = YMKNetworkAPI.isTestbed();
        return new ActivationConfig.Builder()
                .setSkuEnabled(!testBed)
                .setPromotionEnabled(false)
                .setCollageEnabled(testBed)
                .setTestBed(testBed)
                .build();
    }

    /**
     * Stores the app's major and minor version as one concatenated string, e.g. version 5.46 gives
     * "546"; isBrandIdMatched builds the same form, so the migration popup appears once per
     * version.
     */
    public static void saveDeviceKey() {
        VersionUtils.Version version = VersionUtils.parseVersion(ProductInfo.getVersionName());
        QuickLaunchPreferenceHelper.ConsultationPrefs.setLastShowMigrationVersion(String.valueOf(version.major) + version.minor);
    }

    /**
     * Picks the not-available text when there is no network and the unstable text otherwise;
     * BrandActivationFailedException uses it as its message when wrapping another error.
     */
    @NonNull
    public static String getNetworkErrorMessage() {
        if (!YMKNetworkAPI.isNetworkAvailable()) {
            return PfCommons.getAppContext().getString(R.string.network_not_available);
        }
        return PfCommons.getAppContext().getString(R.string.network_unstable);
    }

    /**
     * A BrandActivationFailedException keeps its own message, either the server's refusal or the
     * wrapped network text. Any other error is described by the network state at the moment the
     * dialog is built.
     */
    public static String getActivationErrorMessage(@NonNull final Throwable error) {
        if (error instanceof BrandActivationFailedException) {
            return error.getMessage();
        }

        final String errorMessage;

        if (!YMKNetworkAPI.isNetworkAvailable()) {
            errorMessage = PfCommons.getAppContext().getString(R.string.network_not_available);
        } else {
            errorMessage = PfCommons.getAppContext().getString(R.string.network_unstable);
        }

        return errorMessage;
    }

    /**
     * The NotAnError is passed as the throwable so the caller's stack trace is logged with every
     * preview-mode change.
     */
    public static void setPreviewMode(final boolean enabled) {
        logWarning("Test_Log", "setPreviewMode " + enabled, new NotAnError());

        QuickLaunchPreferenceHelper.ConsultationPrefs.setPreviewMode(enabled);
    }

    /**
     * Logs with the same stack trace as setPreviewMode before writing the flag.
     */
    public static void setFromDeepLink(final boolean enabled) {
        logWarning("Test_Log", "setFromDeepLink " + enabled, new NotAnError());

        QuickLaunchPreferenceHelper.ConsultationPrefs.setFromDeepLink(enabled);
    }

    /**
     * Returns the saved default language, or the raw saved language when the default is empty;
     * both come from the consultation preferences.
     */
    public static String getSavedBrandId2() {
        final String brandId = QuickLaunchPreferenceHelper.ConsultationPrefs.getDefaultLanguage();

        if (TextUtils.isEmpty(brandId)) {
            return QuickLaunchPreferenceHelper.ConsultationPrefs.getRawLanguage();
        } else {
            return brandId;
        }
    }

    @WorkerThread
    public static String buildMakeupQueryResult(
        BeautyMode mode, SkuUnit2.PaletteItem item, NetworkTaskHelper.NetworkTaskContext context) {

        // Fails on the main thread, because the SKU lookup below is only allowed on a worker
        // thread. A "none" item gives an empty string without any lookup.
        ThreadChecks.checkNotMainThread();

        String colorResult = "";
        if (!item.isNone()) {
            colorResult = SkuItemLoader.getSkuItemForChannel(mode, item.getGuid(), context).getResult();
        }
        return colorResult;
    }

    /**
     * Looks the pattern's guid up in the brand's extra links, which come from freeJSON's
     * patternName entries (guid to name). Returns "" when the map is empty or has no entry for the
     * guid.
     */
    public static String getBrandSettingValue(SkuUnit2.PatternItem patternItem) {
        final Map<String, String> extraLinks = getCurrentBrandSetting().getExtraLinks();

        if (CollectionUtils.isEmpty(extraLinks)) {
            return "";
        } else if (extraLinks.containsKey(patternItem.getGuid())) {
            return extraLinks.get(patternItem.getGuid());
        } else {
            return "";
        }
    }

    /**
     * Marks activation failures that are shown with their own message and without a retry button.
     */
    public static final class BrandActivationFailedException extends RuntimeException {
        public BrandActivationFailedException(@NonNull final String message) {
            super(message);
        }

        /**
         * The wrapping constructor takes the network text computed now as its message and keeps
         * the original error as the cause.
         */
        public BrandActivationFailedException(@NonNull final Throwable innerException) {
            super(ConsultationModeUnit.getNetworkErrorMessage(), innerException);
        }
}

    /**
     * Pre-fills the saved brand id. Nothing is shown unless the activity is alive, is a
     * FragmentActivity and its fragment manager is not destroyed, and nothing is shown once the
     * manager's state is saved.
     */
    public static void showBrandIdInputDialog(final Activity activity, final BaseFragmentActivity.Support support) {
        final String savedText = QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId();

        if (HangupListeners.activityAlive(activity).isAlive() && activity instanceof FragmentActivity) {
            final FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            if (fragmentManager != null && !fragmentManager.isDestroyed()) {

                final HintInputTextDialog dialog = new HintInputTextDialog();
                dialog.setHintResId(R.string.brand_id_enter_hint);
                dialog.setSavedText(savedText);
                dialog.setMaxLength(Integer.MAX_VALUE);
                dialog.setPositiveLabelResId(R.string.dialog_Ok);
                dialog.setNegativeLabelResId(R.string.dialog_Cancel);
                dialog.setListener(new HintInputTextDialog.HintInputListener() {

                    @Override
                    public boolean onPositive(View v, String content) {
                        // All whitespace is removed, so " AB 12 " becomes "AB12". An id equal to
                        // the saved one sends no request.
                        final String brandId = content.replaceAll("\\s+", "");
                        final String oldBrandId = QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId();

                        // The server is asked to move from the old id to the new one first; only
                        // an OK status goes on to the full activation, and any other status or a
                        // request error shows the already-enabled dialog.
                        if (!TextUtils.equals(brandId, oldBrandId)) {
                            // do save
                            new Factory.UpdateBrandIdRequest(
                              oldBrandId,
                              brandId)
                              .execute()
                              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                              .subscribe(
                                  status -> {
                                      // Success
                                      if (status.isOk()) {
                                          enterConsultationMode(activity, support, brandId);
                                      }
                                      else {
                                          showAlreadyEnabledDialog(activity, null);
                                      }
                                  },
                                  err -> showAlreadyEnabledDialog(activity, null)
                              );
                        }

                        return true;
                    }

                    @Override
                    public boolean onConfirm(View v, String content) {
                        return false;
                    }

                    @Override
                    public boolean onNegative(View v, String content) {
                        return true;
                    }
                });
                dialog.setDismissListener(null);

                final FragmentTransaction ft = fragmentManager.beginTransaction();

                // Remove existing fragment
                final Fragment oldDialog = fragmentManager.findFragmentByTag("HintInputTextDialog");
                if (oldDialog != null) {
                    ft.remove(oldDialog);
                }
                // To prevent IllegalStateException - Can not perform this action after onSaveInstanceState()
                if (!fragmentManager.isStateSaved()) {
                    ft.addToBackStack(null);
                    dialog.show(fragmentManager, "HintInputTextDialog");
                }
            }
        }
    }

    /**
     * Same as createActivateData but logs through logInfo; a null activateTime throws when it is
     * unboxed for the constructor.
     */
    @NonNull
    public static ConsultationModeUnit.ActivateData buildActivateData(final String brandId, final Long activateTime) throws Exception {
        logInfo("Test_Log", "finish request brand create ActivateData " + brandId);
        return new ConsultationModeUnit.ActivateData(brandId, activateTime);
    }


    /**
     * Not cancelable, so the only way out is OK, which restarts the app into the brand. Above API
     * 28 the manual-close message resource is used, on 28 and below the automatic one.
     */
    public static void showCloseAppDialog(Activity activity, String brandId) {
        final AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(activity);
        builder.setNoTitle()
               .setPositiveButtonRes(R.string.dialog_Ok, (d, w) -> onConfirmConsult(activity, brandId, d, w));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            builder.setMessageRes(R.string.brand_id_close_app_manual);
        } else {
            builder.setMessageRes(R.string.brand_id_close_app_auto);
        }
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Applies the requested flags first, which also runs the server init and waits for it. The
     * activation request runs only when promotion is on and the debug/beta bypass is not set; its
     * expiry date then travels through requestBrandSetting into ActivateData. Otherwise only the
     * brand setting is fetched and ActivateData carries 0.
     */
    @NonNull
    public static io.reactivex.Single<ActivateData> prepareAndRequestBrand(final @NonNull ActivationConfig activationConfig, final String brandId) throws Exception {
        ConsultationModeUnit.applyConsultationSettings(activationConfig);

        if (!((DebugFlags.isEnabled() || TestConfigHelper.getInstance().isBetaBuild()) && TestConfigHelper.getInstance().isPassConsultationLimitation()) &&
                activationConfig.isPromotionEnabled()) {
            return requestBrandActivation(brandId)
                    .flatMap((activationResponse) ->
                            fetchBrandActivation(brandId, activationResponse))
                    .map((activationDate) -> ConsultationModeUnit.buildActivateData(brandId, activationDate));
        }
        logInfo("Test_Log", "preprocess internal data before request brand setting");
        return requestBrandSetting(brandId, 0L).map((timestamp) -> ConsultationModeUnit.createActivateData(brandId, timestamp));
    }

    public static void showMigrationDialog(Activity activity) {
        // Nothing is shown on the isYmk4bPlatform build or without a saved brand.
        if (PackageUtils.isYmk4bPlatform() || !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            return;
        }

        // Both migration states send the user to the same store page.
        DialogInterface.OnClickListener openBusinessApp = (d, w) -> openBusinessApp(activity, d, w);

        switch (sMigration) {
            case 1: // Show popup dialog
                // Shown once per app version: the show listener (onDialogCancel) stores this
                // version's key as soon as the dialog appears, and isBrandIdMatched is true from
                // then on.
                if (!isBrandIdMatched()) {
                    final AlertDialog dialog = new AlertDialog.StyledBuilder(activity)
                            .setTitleRes(R.string.migration_dialog_title)
                            .setPositiveButtonRes(R.string.common_download_now, openBusinessApp)
                            .setNegativeButtonRes(R.string.common_next_time, (d, w) -> onCancelClick(d, w))
                            .setMessageRes(R.string.migration_dialog_message_during)
                            .setCancelable(false).create();

                    dialog.setOnShowListener(d -> onDialogCancel(d));

                    dialog.show();
                }
                break;
            case 2: // Block current app
                // No negative button, not cancelable and no version check, so this blocking dialog
                // appears on every call.
                new AlertDialog.StyledBuilder(activity)
                        .setNoTitle()
                        .setPositiveButtonRes(R.string.common_download_now, openBusinessApp)
                        .setMessageRes(R.string.migration_dialog_message_after_launcher)
                        .setCancelable(false).show();
                break;
            default:
                break;
        }
    }

    /**
     * Migration 0 asks for a brand id; 1 and 2 both show the download dialog; other values do
     * nothing. The isYmk4bPlatform check returns before any of them.
     */
    public static void showMigrationPrompt(Activity activity, BaseFragmentActivity.Support runOnMainThreadIgnoreCloseApp) {
        if (PackageUtils.isYmk4bPlatform()) {
            return;
        }

        switch (sMigration) {
            case 0:
                showBrandIdInputDialog(activity, runOnMainThreadIgnoreCloseApp);
                break;
            case 1: // 1: notify migration, 2: force migration
            case 2:
                new AlertDialog.StyledBuilder(activity)
                        .setTitleRes(R.string.migration_dialog_title)
                        .setPositiveButtonRes(R.string.common_download_now, (d, w) -> openBusinessAppAlt(activity, d, w))
                        .setMessageRes(R.string.migration_dialog_message_during)
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * True only when a version key was saved and matches the current major+minor string; an empty
     * saved key means the popup has not been shown yet.
     */
    public static boolean isBrandIdMatched() {
        final VersionUtils.Version version = VersionUtils.parseVersion(ProductInfo.getVersionName());
        final String ver = String.valueOf(version.major) + version.minor;
        final String lastShownVer = QuickLaunchPreferenceHelper.ConsultationPrefs.getLastShowMigrationVersion();

        return (!TextUtils.isEmpty(lastShownVer)) && StringUtils2.matches(ver, lastShownVer);
    }


    /**
     * Error hook of activateBrand: reapplies the flags snapshotted before the attempt, including a
     * fresh server init, so a failed activation does not leave the requested flags behind. The
     * error itself is not read.
     */
    public static void restoreInternalData(ActivationConfig activationConfig, @NonNull final Throwable ignorable) throws Exception{
        logInfo("Test_Log", "restore internal data before request brand setting");
        ConsultationModeUnit.applyConsultationSettings(activationConfig);
        logInfo("Test_Log", "finish restore internal data before request brand setting");
    }

    /**
     * True when the brand turns on its web page ("uiWebPage") and the downloaded share page file
     * exists on disk.
     */
    public static boolean hasBrandLicenseFile() {
        return
                ConsultationModeUnit.getCurrentBrandSetting().hasLookHowTo
                        && ConsultationWebPages.getSharePageFile() != null
                        && ConsultationWebPages.getSharePageFile().exists();
    }

    @NonNull
    public static io.reactivex.Completable activateBrandAtLaunch(Activity activity) {
        final String brandId = ConsultationModeUnit.getSavedCategory();

        // Skips when no brand is saved, when the brand is not activated, or when launch activation
        // already ran in this process.
        if (TextUtils.isEmpty(brandId) || !isLaunchPending() || isStarted()) {
            return io.reactivex.Completable.complete();
        }
        logInfo("Test_Log", "activateBrandAtLaunch");
        // An expired or blocked brand waits for a fresh network check. Either outcome hides the
        // busy indicator, errors are swallowed, and the launch is marked ready in every case.
        if (isExpiredOrFlagged()) {
            return requestBrandActivation(brandId)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnError(e -> onActivationError(activity, e))
                    .doOnSuccess(resp -> onActivationSuccess(activity, resp))
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .doFinally(ConsultationModeUnit::markConsultationReady)
                    .ignoreElement()
                    .onErrorComplete();
        } else {
            requestBrandActivationDelayed(brandId);
            // mark started without waiting for the delayed task
            return io.reactivex.Completable.fromAction(ConsultationModeUnit::markConsultationReady).subscribeOn(io.reactivex.schedulers.Schedulers.io());
        }
    }


    /**
     * Emits once and completes, which singleOrError in updateLocaleAndWait needs in order to
     * succeed.
     */
    public static void notifyLocaleReady(
            final io.reactivex.subjects.Subject<ActivateData> resultSubject,
            final ActivateData data) {
        logInfo("Test_Log", "finish request brand, notify update locale ready");
        resultSubject.onNext(data);
        resultSubject.onComplete();
    }

    public static boolean tryOpenBrandPage(final Activity activity) {
        // Returns false when the activity is gone, or when the brand has no web page URL or the
        // store page flag is already set; otherwise returns true, whether the page opened or a
        // retry dialog appeared.
        if (!HangupListeners.activityAlive(activity).isAlive() || !needsPhotoUpload()) {
            return false;
        }
        if (YMKNetworkAPI.isNetworkAvailable()) {
            // The brand page gets the device's analytics id and whether the brand is activated as
            // query parameters, then openBrandWebPage adds the brand id and location.
            openBrandWebPage(activity,
                    Uri.parse(ConsultationModeUnit.getCurrentBrandSetting().getWebpageUrl())
                            .buildUpon()
                            .appendQueryParameter(
                                    "umaId",
                                    UmaIdHelper.getUmaId(PfCommons.getAppContext()))
                            .appendQueryParameter(
                                    "isActive",
                                    Boolean.toString(isLaunchPending()))
                            .build().toString(), true);
            if (activity instanceof LauncherActivity) {
                activity.finish();
            }
        } else {
            // Retry dismisses the dialog and calls this method again, so the check repeats until
            // the network is back or the activity is gone.
            new AlertDialog.StyledBuilder(activity)
                    .setNoTitle()
                    .setMessageRes(R.string.network_not_available)
                    .setPositiveButtonRes(R.string.more_retry, (d, w) -> dismissAndCheckLocation(activity, d, w)).show();
        }
        return true;
    }

    /**
     * True only for a saved brand whose makeup-camera deep link points at the try-looks page.
     */
    public static boolean isTrylooksUrl() {
        String trylooksUrlString = ConsultationModeUnit.getCurrentBrandSetting().getMakeupCamDeepLink();
        boolean isBrandSet = QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId();
        boolean isOpenTrylooksPageUrl = false;

        if (isBrandSet && !TextUtils.isEmpty(trylooksUrlString)) {
            Uri trylooksUrl = Uri.parse(trylooksUrlString);
            String brandHost = trylooksUrl.getHost();
            List<String> paths = trylooksUrl.getPathSegments();

            // A link of the form <action host>/<path> counts when its first path segment equals
            // the try-looks action name in any case; a link whose host is the try-looks host
            // counts whatever its path.
            boolean isUrlScheme = Globals.getInstance().getString(R.string.action).equals(brandHost) &&
                    !CollectionUtils.isEmpty(paths);

            boolean isFaStoriesHost = Globals.getInstance().getString(R.string.host_trylooks).equals(brandHost);

            boolean isFaStoriesAction = isUrlScheme &&
                    Globals.getInstance().getString(R.string.a_trylooks).equalsIgnoreCase(paths.get(0));

            if (isFaStoriesHost || isFaStoriesAction){
                isOpenTrylooksPageUrl = true;
            }
        }

        return isOpenTrylooksPageUrl;
    }



    /**
     * Runs activateBrandAndReport on the main thread when subscribed.
     */
    public static io.reactivex.Completable scheduleBrandActivation(){
        return io.reactivex.Completable.fromRunnable(() -> activateBrandAndReport())
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * A replay subject of size 1 is used because selectLanguage may call back synchronously, with
     * zero or one language, before anyone subscribes to the returned Single; the replay hands that
     * value to the later subscriber.
     */
    @NonNull
    public static io.reactivex.SingleSource<ActivateData> updateLocaleAndWait(Activity activity, final ActivateData activateData) throws Exception {
        final io.reactivex.subjects.Subject<ActivateData> subject = ReplaySubject.createWithSize(1);
        logInfo("Test_Log", "finish request brand, start update locale");
        selectLanguage(activity, () -> notifyLocaleReady(subject, activateData));
        return subject.singleOrError();
    }

    /**
     * Does nothing for a dead activity.
     */
    public static void showAlreadyEnabledDialog(final Activity activity, final DialogInterface.OnClickListener callback) {
        if (HangupListeners.isActivityAlive(activity)) {
            new AlertDialog.StyledBuilder(activity).setNoTitle()
                    .setMessageRes(R.string.business_error_already_enabled)
                    .setPositiveButtonRes(R.string.dialog_Ok, callback)
                    .show();
        }
    }

    /**
     * Expired only for brands flagged needsSync with a positive watermark period. Example:
     * watermarkDays 7 and activation at T gives expired once the clock passes T + 604,800,000 ms.
     */
    public static boolean isBrandExpired(){
        long watermarkMillis = TimeUnit.DAYS.toMillis(ConsultationModeUnit.getCurrentBrandSetting().getWatermarkDays());
        long activateTime = QuickLaunchPreferenceHelper.ConsultationPrefs.getActivateTime();
        return getCurrentBrandSetting().needsSync && getCurrentBrandSetting().getWatermarkDays() > 0
                && System.currentTimeMillis() > activateTime + watermarkMillis;
    }

    /**
     * Adds an idle task whose delay is the brand's idleSeconds; when it fires, BrandIdleCallback
     * sends the user to the brand's idle return link. The brand is captured now, so a later brand
     * change does not alter this task.
     */
    public static void activateBrandAndReport(){
        BrandSetting currentBrand = getCurrentBrandSetting();
        app.util.IdleHelper.addTask(new app.util.IdleHelper.IdleTask.Builder()
                .setDelaySeconds(BrandSetting.getIdleSeconds(currentBrand))
                .setCallback(new BrandIdleCallback(currentBrand))
                .build());
    }

    /**
     * Starts the session timer only for a brand in the photo makeup camera; TimeTracker.start
     * itself ignores the call while a session is running.
     */
    public static void startPhotoMakeupIdle(){
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()
                && EventHelper.getCamType() == EventHelper.CamType.PHOTO_MAKEUP){
            TimeTracker.start();
        }
    }

    /**
     * Wraps an activation request with the status and message checks and, when both pass, the
     * activated stamp; any failure ends the Single with an error.
     */
    @NonNull
    public static io.reactivex.Single<BrandActivationResponse> checkBrandActivation(@NonNull final io.reactivex.Single<BrandActivationResponse> producer) {
        return producer
                .map(new io.reactivex.functions.Function<BrandActivationResponse, BrandActivationResponse>() {
                    @NonNull
                    @Override
                    public BrandActivationResponse apply(@io.reactivex.annotations.NonNull BrandActivationResponse response) {
                        logInfo("Test_Log", "finish request brand activation, start check activation status");
                        checkStatusCode(response);
                        logInfo("Test_Log", "finish request brand activation, start check activation error message");
                        checkErrorMessage(response);
                        logInfo("Test_Log", "finish request brand activation success");
                        return response;
                    }

                    // OK and EXPIRED save the server's expiry date and lift the blocking flag;
                    // NOTFOUND, EXCEEDLIMITATION and NOTALLOWED set the blocking flag, which
                    // isExpiredOrFlagged reads at the next launch; any other status fails with
                    // StatusErrorException. EXPIRED still passes this step, and checkErrorMessage
                    // decides whether it fails.
                    public final void checkStatusCode(@NonNull final BrandActivationResponse response) {
                        switch (response.getStatus()) {
                            case OK:
                            case EXPIRED:
                                final long expireTime_test = response.getExpiredDate();
                                logInfo("Test_Log", "setExpiredDate:" + expireTime_test );
                                QuickLaunchPreferenceHelper.ConsultationPrefs.setExpiredDate(expireTime_test);
                                logInfo("Test_Log", "setBlockingActivation:" + false);
                                QuickLaunchPreferenceHelper.ConsultationPrefs.setBlockingActivation(false);
                                break;
                            case NOTFOUND:
                            case EXCEEDLIMITATION:
                            case NOTALLOWED:
                                logInfo("Test_Log", "setBlockingActivation:" + true);
                                QuickLaunchPreferenceHelper.ConsultationPrefs.setBlockingActivation(true);
                                break;
                            default:
                                throw new YMKNetworkAPI.StatusErrorException();
                        }
                    }

                    // Any non-empty message derived from the status, expiry date and server text
                    // fails the chain with that message as a BrandActivationFailedException; the
                    // blocking flag written just before is already stored by then.
                    public final void checkErrorMessage(@NonNull final BrandActivationResponse response) {
                        final String errorMessage = BrandActivationResponse.getErrorMessage(
                                response.getStatus(), response.getExpiredDate(), response.getMessage());
                        if (!TextUtils.isEmpty(errorMessage)) {
                            throw new BrandActivationFailedException(errorMessage);
                        }
                    }
                })
                .map((response) ->
                        ConsultationModeUnit.onBrandActivated(response));
    }

    /**
     * Completes the QR future with the local file path parsed as a Uri; no scheme is added to the
     * path.
     */
    public static void onPhotoQrCodeDownloaded(final SettableFuture future, final File qrCodeFile) throws Exception {
        Log.debug("ConsultationModeUnit", "queryAndDownloadPhotoQrCode#success, path: " + qrCodeFile.getPath());
        future.set(Uri.parse(qrCodeFile.getPath()));
    }

    public static void openBrandWebPage(@NonNull final Activity parentActivity, final String webPageUrl, final boolean hideTopBar) {
        // Promotion URLs go through the action-URL router; a failure is logged and handed to the
        // deep-link error handler instead of propagating.
        if (ActionUrlHelper.isPromotionPageUrl(webPageUrl)) {
            try {
                ActionUrlHelper.startActivityByActionUrl(webPageUrl, parentActivity, new Intent(), false);
                StatusManager.getDefault().setImagePath("promotionWebViewerActivity");
            } catch (final Throwable e) {
                Log.debugThrowable("ConsultationModeUnit", "ActionUrlHelper.startActivityByActionUrl failed", e);
                AppLog.infoWithError("ConsultationModeUnit", "ActionUrlHelper.startActivityByActionUrl failed", e);
                ActionUrlHelper.handleDeeplinkError(parentActivity, e, null);
            }
        } else {
            final Uri.Builder builder = Uri.parse(webPageUrl).buildUpon()
                    .appendQueryParameter("brandId", ConsultationModeUnit.getCurrentBrandSetting().getBrandId());

            if (lastLocation != null) {
                builder.appendQueryParameter("lng", String.valueOf(lastLocation.getLongitude()))
                        .appendQueryParameter("lat", String.valueOf(lastLocation.getLatitude()));
            }

            Uri webPageUri = builder.build();

            Intent intent = new Intent(parentActivity, WebViewerExActivity.class);
            intent.putExtra("RedirectUrl", webPageUri.toString());
            intent.putExtra("HideTopBar", hideTopBar);
            parentActivity.startActivity(intent);
            StatusManager.getDefault().setImagePath("webViewerExActivity");
        }
    }

    /**
     * Needs a saved brand id; without one it emits an error instead of requesting.
     */
    public static io.reactivex.Single<Boolean> checkBrandSettingUpdate() {
        logInfo("Test_Log", "start check brand setting for update");
        final String brandId = QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId();

        if (!TextUtils.isEmpty(brandId)) {
            logInfo("Test_Log", "start getBrandSettingsTaskBuilder");
            return RequestBuilderHelper.fetchBrand(brandId)
                    .submit(NetworkTaskProvider.getTaskManager(), io.reactivex.schedulers.Schedulers.io())
                    .map(new io.reactivex.functions.Function<BrandSettingListResponse, androidx.core.util.Pair<Boolean, BrandSettingListResponse>>() {
                        @Override
                        public androidx.core.util.Pair<Boolean, BrandSettingListResponse> apply(BrandSettingListResponse brandSettingListResponse) {
                            logInfo("Test_Log", "finish getBrandSettingsTaskBuilder");
                            final List<BrandSetting> list = brandSettingListResponse.getBrandSettings();

                            if (!CollectionUtils.isEmpty(list)) {
                                // Compares lastModified of the first returned setting with the
                                // current one: server 1700 against local 1600 needs an update,
                                // equal values do not. The result is stored in the shared flag
                                // through setActive and read back for the pair.
                                setActive(isUpdateNeeded(list.get(0).getLastModified()));
                                logInfo("Test_Log", "finish check brand setting update , " +
                                        "need update " + isConsultationActive());
                                return androidx.core.util.Pair.create(isConsultationActive(), brandSettingListResponse);
                            }
                            logInfo("Test_Log", "finish check brand setting update , " +
                                    "need update " + false);
                            // An empty list from the server never counts as an update; the
                            // response still flows on and handleUpdateCheck returns false without
                            // saving.
                            return androidx.core.util.Pair.create(Boolean.FALSE, brandSettingListResponse);
                        }

                        public final boolean isUpdateNeeded(final long lastModified) {
                            return lastModified > ConsultationModeUnit.getCurrentBrandSetting().getLastModified();
                        }
                    }).flatMap(pair -> handleUpdateCheck(pair));
        } else {
            return io.reactivex.Single.error(new RuntimeException("Brand Id is empty!"));
        }
    }

    /**
     * A start time of 0 means no session is running; start and stop check it, so repeated calls
     * log only one start event and one end event per session.
     */
    public static final class TimeTracker{
        public static void start() {
            // Records wall-clock and monotonic start times before logging the start event
            // synchronously.
            if (SessionStartEvent.getStartTimeMillis() == 0) {
                SessionStartEvent.setStartTimeMillis(System.currentTimeMillis());
                SessionStartEvent.setStartTimeNanos(System.nanoTime());
                new SessionStartEvent().logSync();
            }
        }

        public static void stop(){
            // The end event is logged before both start times are reset to 0.
            if (SessionStartEvent.getStartTimeMillis() > 0L) {
                final SessionEndEvent event = new SessionEndEvent();
                event.logSync();
                SessionStartEvent.setStartTimeMillis(0L);
                SessionStartEvent.setStartTimeNanos(0L);
            }
        }
}

    // Runs the helper's runnable after the delay; starting again cancels the pending run
    public abstract static class IdleHelper {
        /**
         * Fixed at construction; 0 makes canStart false.
         */
        public final int delaySeconds;
        /**
         * True from start until stop, or until the subclass's runnable runs and clears it.
         */
        public boolean active = false;

        public IdleHelper(final int delaySeconds) {
            this.delaySeconds = delaySeconds;
        }

        public final void start() {
            // Shows a toast with the helper's tag, then cancels any pending run and posts a new
            // one, so each call pushes the deadline out by the full delay: with 10 s, starting at
            // t=0 and again at t=4 fires at t=14.
            ToastUtils.createBuilder().withDefaultStyle().withDefaultPosition().setMessage(getTag()).show();
            stop();
            active = true;
            Globals.postDelayed(createRunnable(), TimeUnit.SECONDS.toMillis(delaySeconds));
        }

        public final void stop() {
            // Removal matches the posted Runnable by identity, so createRunnable must return the
            // same instance on every call; every subclass here returns a final field.
            Globals.removeCallbacks(createRunnable());
            active = false;
        }

        public final boolean isActive(){
            return active;
        }

        public abstract String getTag();
        public abstract Runnable createRunnable();

        /**
         * A helper with no delay, or one already counting, does not start.
         */
        public final boolean canStart() {
            return delaySeconds != 0 && !active;
        }


}

    /**
     * The delay is the current brand's tolerance time, read once when the singleton is first
     * created; brand changes after that do not update it.
     */
    public static class FaceMeNoFaceIdleHelper extends IdleHelper{
        public final Runnable callback = () -> resetBrandCache();

        public FaceMeNoFaceIdleHelper() {
            super(ConsultationModeUnit.getCurrentBrandSetting().getToleranceTime());
        }

        /**
         * When a facial session is open, logs its end and clears the pending map under the shared
         * lock; the helper is marked inactive either way.
         */
        private void resetBrandCache(){
            if (!TextUtils.isEmpty(FacialSessionStartEvent.getSessionId2())){
                final FacialSessionEndEvent event = new FacialSessionEndEvent();
                event.logSync();
                synchronized (ConsultationModeUnit.getLock()) {
                    ConsultationModeUnit.getPendingFutures().clear();
                }
            }
            active = false;
        }

        @Override
        public String getTag() {
            return "FaceMeNoFaceIdleHelper.start()";
        }

        @Override
        public Runnable createRunnable() {
            return callback;
        }

        public static FaceMeNoFaceIdleHelper getInstance() {
            return ConsultationModeUnit.FaceMeNoFaceIdleHelper.SingletonHolder.getInstance();
        }

        /**
         * INSTANCE is created on the holder's first access, which is also when
         * getCurrentBrandSetting is read for the delay.
         */
        public static final class SingletonHolder {
            public static final FaceMeNoFaceIdleHelper INSTANCE = new FaceMeNoFaceIdleHelper();

            public static FaceMeNoFaceIdleHelper get() {
                return SingletonHolder.INSTANCE;
            }

            public static FaceMeNoFaceIdleHelper getInstance() {
                return ConsultationModeUnit.FaceMeNoFaceIdleHelper.SingletonHolder.INSTANCE;
            }
}
}

    /**
     * Filled by Gson from the pattern list of freeJSON's aiRecommend entry; the no-arg constructor
     * supplies the values kept when a field is missing.
     */
    @Gsonlizable
    public static final class ComponentGroup{
        @NonNull
        private final String type;
        @NonNull
        private final List<String> guidList;

        public ComponentGroup(){
            this.type = "";
            this.guidList = Collections.emptyList();
        }

        @NonNull
        public List<String> getGuidList() {
            // Returns a read-only view, so callers cannot change the parsed list.
            return Collections.unmodifiableList(guidList);
        }

        @NonNull
        public String getType() {
            return type;
        }
}

    /**
     * A missing guid becomes "" through optString.
     */
    public static final class GuidHolder{
        public final String guid;

        public GuidHolder(final JSONObject jsonObject){
            guid = jsonObject.optString("guid");
        }

        public String getGuid() {
            return this.guid;
        }
}

    /**
     * Only items whose itemType is exactly "Collages" (case-sensitive) count as collages;
     * BrandSetting.getCollageItemGuids keeps only those.
     */
    public static final class CollageItem{
        public final String guid;
        public final String itemType;

        public CollageItem(final JSONObject jsonObject){
            guid = jsonObject.optString("guid");
            itemType = jsonObject.optString("itemType");
        }

        public final boolean isCollage() {
            return TextUtils.equals("Collages", this.itemType);
        }

        public static String getGuid(CollageItem collageItem) {
            return collageItem.guid;
        }

        public static boolean isCollage(CollageItem item) {
            return item.isCollageItem();
        }

        public final boolean isCollageItem() {
            return TextUtils.equals("Collages", itemType);
        }
}

    /**
     * When the delay passes, stops the session timer. Like FaceMeNoFaceIdleHelper, the delay is
     * the brand's tolerance time read once at the singleton's first access.
     */
    public static class NoFaceIdleHelper extends IdleHelper {
        public final Runnable runnable = this::onIdleTimeout;

        public static final class Holder {
            public static final NoFaceIdleHelper INSTANCE = new NoFaceIdleHelper();

            public static NoFaceIdleHelper getInstance() {
                return Holder.INSTANCE;
            }
}

        public static NoFaceIdleHelper getInstance() {
            return NoFaceIdleHelper.Holder.getInstance();
        }

        public NoFaceIdleHelper() {
            super(ConsultationModeUnit.getCurrentBrandSetting().getToleranceTime());
        }

        private void onIdleTimeout() {
            TimeTracker.stop();
            active = false;
        }

        @Override
        public Runnable createRunnable() {
            return this.runnable;
        }

        @Override
        public String getTag() {
            return "NoFaceIdleHelper.start()";
        }
}

    /**
     * Rebuilds the preferences for a brand: a few values are read first, both preference stores
     * are wiped, and the values are written back before one commit at the end; a failed commit is
     * only logged.
     */
    public static void saveConsultationData(String brandId, long expiredDate) {
        // values that have to survive the preference reset below
        boolean fromDeepLink = isQuickLaunchOn();
        boolean activated = isLaunchPending();
        boolean previewMode = isOptionP();
        String savedLanguage = QuickLaunchPreferenceHelper.ConsultationPrefs.getRawLanguage();
        String storedLocale = LocaleHelper.getStoredLocale();
        String msCountryCode = QuickLaunchPreferenceHelper.getInitResponseCountryCode();
        // Wipes every preference, not only the consultation ones; the saved locale and init
        // country code are restored further down.
        PreferenceHelper.getPreferences().clearAndCommit();
        QuickLaunchPreferenceHelper.clearAll();

        logInfo("Test_Log", "clearAndSetConsultationData brand id" + brandId);
        // An empty or "generic" id (any case) is treated as no brand.
        if (!TextUtils.isEmpty(brandId) && !"generic".equalsIgnoreCase(brandId)) {
            setFromDeepLink(fromDeepLink);
            setActivated(activated);
            setPreviewMode(previewMode);

            if (!TextUtils.isEmpty(savedLanguage)) {
                QuickLaunchPreferenceHelper.ConsultationPrefs.setLanguage(savedLanguage);
                QuickLaunchPreferenceHelper.ConsultationPrefs.setDefaultLanguage(savedLanguage);
            }
            logInfo("Test_Log", "clearAndSetConsultationData set preview mode to " + previewMode + " is from deeplink " + fromDeepLink);
        } else {
            // No-brand branch: the deep-link and preview flags are reset, in-memory settings are
            // dropped, activated is forced on and both languages are blanked.
            setFromDeepLink(false);
            clearBrandSettings();
            setActivated(true);
            setPreviewMode(false);
            QuickLaunchPreferenceHelper.ConsultationPrefs.setLanguage("");
            QuickLaunchPreferenceHelper.ConsultationPrefs.setDefaultLanguage("");
            logInfo("Test_Log", "clearAndSetConsultationData set preview mode to false");
        }

        // Writes the in-memory JSON back to the cache, because the wipe above removed it; in the
        // no-brand branch it is null after clearBrandSettings.
        QuickLaunchPreferenceHelper.ConsultationPrefs.saveBrandSettingJsonCache(getConfigJson());
        QuickLaunchPreferenceHelper.ConsultationPrefs.setExpiredDate(expiredDate);
        setEnabled(true);
        // Trial brands get an expiry 30 days from now (now + 2,592,000,000 ms), which
        // createTrialDialog reads; other brands get 0.
        QuickLaunchPreferenceHelper.ConsultationPrefs.setTrialExpireTime(getCurrentBrandSetting().isTrialBrand() ? System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30L) : 0L);

        // Runs after the flags are restored, so the logging switch matches them.
        updatePreviewMode();

        LocaleHelper.saveRegion(storedLocale);
        QuickLaunchPreferenceHelper.setInitResponseCountryCode(msCountryCode);

        logInfo("Test_Log", "clearAndSetConsultationData start commit");
        boolean saved = QuickLaunchPreferenceHelper.PREFS.commitEdits();
        if (!saved) {
            logInfo("ConsultationModeUnit", "Consultation brand setting save to preference failed!!");
        }
        logInfo("Test_Log", "clearAndSetConsultationData finish commit");
    }

    /**
     * Only acts while a session is running: stops the no-face helper if it is counting, then ends
     * the session.
     */
    public static void stopFaceIdleTracking() {
        if (SessionStartEvent.getStartTimeMillis() > 0L) {
            if (NoFaceIdleHelper.getInstance().active) {
                NoFaceIdleHelper.getInstance().stop();
            }

            TimeTracker.stop();
        }
    }

    public static void stopTrackingInPhotoMakeup() {
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && EventHelper.getCamType() == EventHelper.CamType.PHOTO_MAKEUP) {
            TimeTracker.stop();
        }
    }

    /**
     * Sends a flush heartbeat with the saved device id, sleeps 500 ms on the calling thread, then
     * flushes the analytics queue; an interrupted sleep is logged and the flush still happens.
     */
    public static void flushPeriodicalEvents() {
        Log.info("PeriodicalEventSender", "UMA.flush");

        new YMKHeartbeatEvent.HeartbeatBuilder(YMKHeartbeatEvent.Operation.FLUSH)
                .setDeviceId(getSavedProductId())
                .send();

        try {
            TimeUnit.MILLISECONDS.sleep(500L);
        }
        catch (Throwable e) {
            Log.warnThrowable("ConsultationModeUnit", "PeriodicalEventSender sleep before flush event error", e);
        }

        UMA.flush();
    }

    /**
     * Needs a saved brand id, a saved store id and a connected network; otherwise it completes
     * without a request. Fetched SKU data replaces the manager's data, and any error completes
     * quietly so the old data stays.
     */
    public static io.reactivex.Completable refreshBrandData() {
        String category = getSavedCategory();
        String brandName = getSavedBrandName();
        if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(brandName) && YMKNetworkAPI.isNetworkConnected()) {
            return new Factory.BrandDataRequest(category, brandName)
                    .setCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                    .build()
                    .doOnSuccess(SkuManager2.getInstance()::setSkuData)
                    .ignoreElement()
                    .onErrorComplete();
        }
        return io.reactivex.Completable.complete();
    }

    /**
     * Registers two lifecycle-driven timers: an event flush every sync interval (fixed at 300000
     * ms, five minutes) and a device status check every configured number of minutes. Each call
     * registers two more callbacks; runActivationSteps calls it.
     */
    public static void registerPeriodicalEventSender() throws Exception {
        Log.info("ConsultationModeUnit", "register PeriodicalEventSender");

        Globals.getApplication().registerActivityLifecycleCallbacks(
                new ActivityIdleTimer.Builder(
                        new ActivityIdleTimer.Task("PeriodicalEventSender", ConsultationModeUnit::flushPeriodicalEvents),
                        getCurrentBrandSetting().getSyncIntervalMillis(), TimeUnit.MILLISECONDS)
                    .build()
        );
        Globals.getApplication().registerActivityLifecycleCallbacks( new ActivityIdleTimer.Builder(
                new ActivityIdleTimer.Task("PeriodicalDeviceStatusChecking",StatusMonitor::checkDeviceStatus),
                Integer.valueOf(TestConfigHelper.getInstance().getDeviceStatusCheckingInterval()).intValue(),TimeUnit.MINUTES)
                .build()
        );
    }

    /**
     * Fails the QR future with the download error.
     */
    public static void onQueryPhotoQrFailure(SettableFuture out, Throwable t) throws Exception {
        Log.warnThrowable("ConsultationModeUnit", "queryAndDownloadPhotoQrCode#onFailure", t);
        out.setException(t);
    }

    public static void onApiKeyChanged() throws Exception {
        Log.info("ConsultationModeUnit", "Api key changed because of enter CM");
        CLFlurryAgentHelper.refreshApiKey();
    }

    /**
     * Writes the three flags, then runs the server's activate and waits for the init request
     * future, so it must run off the main thread. The server then overrides two of them:
     * production turns preview off and activated on, the test server turns preview on and keeps
     * the requested activated value.
     */
    public static void applyConsultationSettings(@NonNull ConsultationModeUnit.ActivationConfig requestConfig) {
        setFromDeepLink(requestConfig.isSkuEnabled());
        setActivated(requestConfig.isPromotionEnabled());
        setPreviewMode(requestConfig.isCollageEnabled());

        FutureCallbacks.getUninterruptiblyOrThrow(requestConfig.getServer().activate(requestConfig.isPromotionEnabled()));
    }

    /**
     * Empty when no brand is saved or the brand has no extra key values.
     */
    public static Map<String, List<String>> getLanguageMap() {
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() || CollectionUtils.isEmpty(getCurrentBrandSetting().getExtraKeyValues())) {
            return Collections.emptyMap();
        }
        return getCurrentBrandSetting().getExtraKeyValues();
    }

    public static void selectLanguage (Activity activity, Runnable nextStep) {
        List<String> languages = getCurrentBrandSetting().getHiddenItems();
        // Zero or one language needs no choice: that language, or "", is saved as current and
        // default and nextStep runs at once on the caller's thread.
        if (CollectionUtils.isEmpty(languages) || languages.size() <= 1) {
            String language = CollectionUtils.isEmpty(languages) ? "" : languages.get(0);
            logInfo("Test_Log", "finish request brand, save selectedLanguage");
            QuickLaunchPreferenceHelper.ConsultationPrefs.setLanguage(language);
            QuickLaunchPreferenceHelper.ConsultationPrefs.setDefaultLanguage(language);
            logInfo("Test_Log", "finish request brand, finish save selectedLanguage");
            nextStep.run();

            return;
        }

        AlertDialog.SpinnerOnClickListener l = new AlertDialog.SpinnerOnClickListener() {
            @Override
            public void onSelect(DialogInterface dialog, int which, String selectedLanguage) {
                // A dead activity skips saving, but nextStep still runs, so updateLocaleAndWait
                // always gets its value.
                if (HangupListeners.activityAlive(activity).isAlive()) {
                    QuickLaunchPreferenceHelper.ConsultationPrefs.setLanguage(selectedLanguage);
                    QuickLaunchPreferenceHelper.ConsultationPrefs.setDefaultLanguage(selectedLanguage);
                }

                nextStep.run();
            }
        };
        new AlertDialog.StyledBuilder(activity)
                .setSpinner()
                .setItems(languages)
                .setMessageRes(R.string.consultation_language_setting)
                .setPositiveButtonRes(R.string.dialog_Ok, l)
                .show();
    }

    /**
     * Drops both in-memory forms; getCurrentBrandSetting then tries the preference cache on its
     * next call.
     */
    public static void clearBrandSettings() {
        brandSettingJson = null;
        replaceBrandSettings(Collections.emptyList());
    }

    /**
     * Acts only when the list is empty. Prefers the in-memory JSON, then the preference cache;
     * with neither the list stays empty and callers get the default brand. A malformed entry
     * leaves only the brands parsed before it, because parseBrandList logs and stops.
     */
    public static void loadBrandSettingsFromCache() {
        if (brandSettings.isEmpty()) {
            JSONObject jsonConfig = getConfigJson();
            if (jsonConfig == null) {
                jsonConfig = QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandSettingJsonCache();
                if (jsonConfig == null) {
                    return;
                }
            }
            replaceBrandSettings(BrandSetting.parseBrandList(jsonConfig));
        }
    }

    public static io.reactivex.Completable deleteConsultationFiles() {
        // Look-button guids are taken from the current setting when this is called, not when the
        // Completable is subscribed.
        List<LookButtonInfo> lookButtonInfos = getCurrentBrandSetting().lookButtons;
        Collection<String> guids = new ArrayList<>();
        for (LookButtonInfo info : lookButtonInfos) {
            guids.add(info.getGuid());
        }
        logInfo("Test_Log", "create delete file completable");
        // The five deletions run together and errors are reported only after all have finished
        // (mergeDelayError); the last one clears the SKU data.
        return io.reactivex.Completable.mergeDelayError(ImmutableList.of(CustomerLogoUnit.clearCustomerLogosAsync(),
                ConsultationBannerUnit.deleteBanners(),
                ConsultationLookHowToUnit.deleteFiles(guids),
                CameraFilterUnit.clearFilterCacheAsync(),
                getVoidFutureAsync()));
    }

    public static boolean hasSettingFile() {
        return hasBrandLicenseFile();
    }

    /**
     * Writes each message to the debug log, the app log and the server log router.
     */
    public static void logInfo(String tag, String message) {
        Log.info(tag, message);
        AppLog.info(tag, message);
        ServerLogRouter.logInfo(tag, message);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.errorThrowable(tag, message, throwable);
        AppLog.infoWithError(tag, message, throwable);
        ServerLogRouter.logInfoWithError(tag, message, throwable);
    }

    public static void logWarning(String tag, String message, Throwable throwable) {
        Log.warnThrowable(tag, message, throwable);
        AppLog.warnWithError(tag, message, throwable);
        ServerLogRouter.logWarningWithError(tag, message, throwable);
    }

    /**
     * Delegates to one ConsultationDownloader for this activity and dialog.
     */
    public static io.reactivex.Completable downloadConsultationData(Activity activity, DownloadProgressDialog progressDialog, boolean forceUpdate) {
        return new ConsultationDownloader(activity, progressDialog, forceUpdate).downloadSkuAndLogos();
    }

    /**
     * True when the init response's country is US (any case) and the US state page has not been
     * shown yet.
     */
    public static boolean isNeedToChooseUSState2() {
        Log.info("ConsultationModeUnit", "isNeedToChooseUSState(): QuickLaunchPreferenceHelper.getInitResponseCountryCode() = " + QuickLaunchPreferenceHelper.getInitResponseCountryCode());
        Log.info("ConsultationModeUnit", "isNeedToChooseUSState(): !QuickLaunchPreferenceHelper.Consultation.hasShownUIStatePage() = " + !QuickLaunchPreferenceHelper.ConsultationPrefs.hasUsStateShown());
        return "US".equalsIgnoreCase(QuickLaunchPreferenceHelper.getInitResponseCountryCode()) && !QuickLaunchPreferenceHelper.ConsultationPrefs.hasUsStateShown();
    }

    /**
     * Nothing happens without a brand or with a dead activity. A pending US state choice opens the
     * launcher, for a FragmentActivity only; otherwise the brand's url value is opened as an
     * action URL, or the launcher when the brand has none.
     */
    public static void showUSStatePageOrAction(Activity activity) {
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()
                || !HangupListeners.activityAlive(activity).isAlive()) {
            return;
        }
        boolean isNeedToChooseUSState = isNeedToChooseUSState2();
        boolean isInstanceFragmentActivity = activity instanceof FragmentActivity;
        Log.info("ConsultationModeUnit", "isNeedToChooseUSState() = " + isNeedToChooseUSState + ", activity instanceof FragmentActivity = " + isInstanceFragmentActivity);
        if (isNeedToChooseUSState2() && isInstanceFragmentActivity) {
            ActivityLauncher.startLauncher(activity);
        } else {
            if (getCurrentBrandSetting().hasUrl()) {
                try {
                    ActionUrlHelper.startActivityByActionUrl(getCurrentBrandSetting().getUrl(), activity, new Intent(), false);
                } catch (Throwable t) {
                    Log.errorThrowable("ConsultationModeUnit", "ActionUrlHelper.startActivityByActionUrl failed", t);
                    AppLog.infoWithError("ConsultationModeUnit", "ActionUrlHelper.startActivityByActionUrl failed", t);
                    ActionUrlHelper.handleDeeplinkError(activity, t, null);
                }
            } else {
                ActivityLauncher.startLauncher(activity);
            }
        }
    }

    public static void requestBrandActivation(Activity activity, BaseFragmentActivity.Support support, String brandId, ActivationConfig config) {
        // A real brand id goes through the server: a busy indicator shows while activateBrand runs
        // on io, closes when it ends, and success leads to the save and close-app prompt while
        // failure shows the error dialog.
        if (!TextUtils.isEmpty(brandId) && !"generic".equalsIgnoreCase(brandId)) {
            AppLog.refreshLogger();
            app.editflow.Session busyIndicator = support.showBusyIndicator(0L, 0, 0L);
            support.addDisposable(activateBrand(activity, brandId, config).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(busyIndicator::close)
                    .subscribe(data -> startWithActivateData(activity, support, data), e -> showActivationErrorDialog(activity, support, brandId, e)));
            return;
        }
        // An empty or generic id skips the server and saves a brand-less setup with no expiry,
        // then shows the close-app dialog.
        activateAndPromptConsultation(activity, support, brandId, 0L);
    }

    /**
     * Clears the pending map while holding the shared lock.
     */
    public static void clearPendingCallbacksLocked() {
        synchronized (lock) {
            clearPendingCallbacks();
        }
    }

    /**
     * Does nothing when a brand is already saved. Errors come out as
     * BrandActivationFailedException, so callers deal with one exception type.
     */
    public static io.reactivex.Completable enterConsultationModeWithBrandId(@NonNull Activity activity, String brandId) {
        Log.info("Test_Log", "start enterConsultationModeWithBuildInBrandID");
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            Log.info("Test_Log", "already in Consultation mode");
            return io.reactivex.Completable.complete();
        }
        Log.info("Test_Log", "start get supported country");
        return activateBrand(activity, brandId, createRequestOptions())
                .doOnSuccess(data -> saveActivateData(data))
                .onErrorResumeNext(e -> wrapActivationError(e))
                .ignoreElement();
    }

    /**
     * Turns the consultation switch off for a live activity; when location permission is missing
     * it also shows a notice.
     */
    public static void checkLocationPermission(@NonNull Activity activity) {
        if (!HangupListeners.activityAlive(activity).isAlive()) {
            return;
        }
        setEnabled(false);
        if (!LocationPermissions.isGranted()) {
            new AlertDialog.StyledBuilder(activity)
                    .setNoTitle()
                    .setMessageRes(R.string.location_permission_fail)
                    .setPositiveButtonRes(R.string.dialog_Ok, null)
                    .show();
        }
    }

    /**
     * Same flow with an empty brand id.
     */
    public static io.reactivex.Completable enterConsultationModeWithBuildInBrandID(@NonNull Activity activity) {
        Log.info("Test_Log", "start enterConsultationModeWithBuildInBrandID");
        return enterConsultationModeWithBrandId(activity, "");
    }

    /**
     * Outside the US the consent value is sent along with the init country code; for the US it
     * completes without a request.
     */
    public static io.reactivex.Completable updateBipaConsent(String value) {
        if (!"US".equalsIgnoreCase(QuickLaunchPreferenceHelper.getInitResponseCountryCode())) {
            return ConsultationBipaDataModel.prepareBipaDialogData(QuickLaunchPreferenceHelper.getInitResponseCountryCode(), "", value).ignoreElement();
        }
        return io.reactivex.Completable.complete();
    }

    public static io.reactivex.Completable querySettings() {
        return new Factory.SettingRequest()
                .setCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                .build()
                .ignoreElement();
    }

    /**
     * Retry handler of tryOpenBrandPage's no-network dialog.
     */
    public static void dismissAndCheckLocation(Activity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        tryOpenBrandPage(activity);
    }

    public static AlertDialog createTrialDialog(Activity activity, DialogInterface.OnDismissListener dismissListener) {
        // Throws for non-business builds and non-trial brands, so callers must catch the
        // RuntimeException as "no dialog".
        if (!PackageUtils.isBusinessVersion() || !getCurrentBrandSetting().isTrialBrand()) {
            throw new RuntimeException("Not a trial");
        }
        long time = getSavedTimestamp();
        String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(time));

        // Past the saved trial expiry, including an expiry of 0, a blocking dialog appears whose
        // button opens the consultation contact page and keeps the dialog open.
        if (Calendar.getInstance().getTimeInMillis() > time) {
            AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(activity);
            return builder.setNoTitle()
                    .setMessage(PfCommons.getAppContext().getString(R.string.business_trial_expired, date))
                    .setPositiveButtonRes(R.string.business_dialog_contact_us, (dialog, which) -> onConsultationClicked(activity, dialog, which))
                    .setDismissOnButtonClick(false)
                    .setCancelable(false)
                    .setOnDismissListener(dismissListener)
                    .create();
        }
        // Before expiry the info dialog is built only once; onDialogDismissed marks it shown as
        // soon as it appears.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasTrialInfoDialogShown()) {
            throw new RuntimeException("No need to show the dialog");
        }
        AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(activity);
        AlertDialog dialog = builder.setTitleRes(R.string.business_trial_title)
                .setMessage(PfCommons.getAppContext().getString(R.string.business_trial_info, date))
                .setPositiveButtonRes(R.string.dialog_Ok, null)
                .setOnDismissListener(dismissListener)
                .create();
        dialog.setOnShowListener(di -> onDialogDismissed(di));
        return dialog;
    }

    /**
     * Missing fields become ""; deleteConsultationFiles uses the guids to remove the look how-to
     * files.
     */
    public static class LookButtonInfo {
        public final String guid;
        public final String lookButtonType;
        public final String lookButtonLink;
        public final String promotionButtonThumbnail;
        public final String promotionButtonLink;

        public LookButtonInfo(JSONObject json) {
            this.guid = json.optString("guid");
            this.lookButtonType = json.optString("lookButtonType");
            this.lookButtonLink = json.optString("lookButtonLink");
            this.promotionButtonThumbnail = json.optString("promotionButtonThumbnail");
            this.promotionButtonLink = json.optString("promotionButtonLink");
        }

        public String getGuid() {
            return guid;
        }

        public String getLookButtonLink() {
            return lookButtonLink;
        }

        public String getLookButtonType() {
            return lookButtonType;
        }

        public String getPromotionButtonLink() {
            return promotionButtonLink;
        }

        public String getPromotionButtonThumbnail() {
            return promotionButtonThumbnail;
        }
}

    public static ListenableFuture<Uri> uploadFile(String path) {
        // Fails the future at once when no upload info can be made from the path. Otherwise the
        // upload goes to the brand's region (its s3Region value), and the future gets the original
        // URL, or an exception for a null result or an error code.
        SettableFuture future = SettableFuture.create();
        NetworkFile.UploadFileInfo uploadFileInfo = NetworkFile.createUploadFile(path, new FileMetadata());
        if (uploadFileInfo == null) {
            future.setException(new IllegalStateException("file is null"));
            return future;
        }
        NetworkFile.uploadFile("", getCurrentBrandSetting().getS3Region(), uploadFileInfo)
                .then(new PromisedTask<NetworkFile.UploadFileResult, Void, NetworkFile.UploadFileResult>() {
            @Override
            public NetworkFile.UploadFileResult doWork(NetworkFile.UploadFileResult result) {
                if (result == null) {
                    future.setException(new IllegalStateException("result is null"));
                } else {
                    Log.info("ConsultationModeUnit", "uploadFile#success, url:" + result.originalUrl);
                    future.set(result.originalUrl);
                }
                return result;
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
                Log.error("ConsultationModeUnit", "uploadFile#onError, code: " + code);
                future.setException(new IllegalStateException("has error code" + code));
            }
        });
        return future;
    }

    /**
     * The preference rebuild and then the SKU clear run on the io scheduler, in that order.
     */
    public static io.reactivex.Completable activateConsultationAsync(String brandId, long expiredDate) {
        return io.reactivex.Completable.fromRunnable(() -> saveConsultationData(brandId, expiredDate))
                .andThen(getVoidFutureAsync())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public static io.reactivex.Single<Uri> uploadImage(File file, int size) {
        return new Factory.FileUploadRequest(file, size).build().map(response -> parseUri(response));
    }

    /**
     * Saves on io, then restarts the app into the brand from the main thread.
     */
    public static void activateAndStartConsultation(Activity activity, String brandId, long expiredDate) {
        activateConsultationAsync(brandId, expiredDate).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(CompletableObservers.forAction(() -> startConsultation(activity, brandId)));
    }

    /**
     * A missing file emits "" instead of an error; otherwise the upload's URL.
     */
    public static io.reactivex.Single<String> uploadLocalFile(String localPath) {
        final File file = new File(localPath);
        if (!file.exists()) {
            Log.info("ConsultationModeUnit", "UploadForAI localPath file doesn't exist");
            return io.reactivex.Single.just("");
        }

        return new Factory.AiUploadRequest(file).build().map(UrlResponse::getUrl);
    }

    /**
     * Same save as activateAndStartConsultation, but the user is asked through the close-app
     * dialog before the restart.
     */
    public static void activateAndPromptConsultation(Activity activity, BaseFragmentActivity.Support support, String brandId, long expiredDate) {
        activateConsultationAsync(brandId, expiredDate).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(CompletableObservers.forAction(() -> promptConsultation(activity, brandId)));
    }

    /**
     * Checks the brand wall list, which comes from the turnOnComparedModeCategory custom property,
     * and needs a saved brand.
     */
    public static boolean isBrandInSupportedList(String brandOrParentBrand) {
        List<String> brandWallList = getCurrentBrandSetting().getBrandWallList();
        return QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && !CollectionUtils.isEmpty(brandWallList) && brandWallList.contains(brandOrParentBrand);
    }

    public static void clearPendingCallbacks() {
        // Empties the shared map; callers that need the lock use clearPendingCallbacksLocked.
        Map<Long, LocationCallback> callbacks = pendingCallbacks;
        callbacks.clear();

        if (!TextUtils.isEmpty("")) {
            String[] args = "".split("_");
            long startTimestamp = Long.valueOf(args[1]);
            callbacks.remove(startTimestamp);
        }
    }

    /**
     * Finishes every activity and resets global state before finishing this one, then asks the
     * restart service for a fresh start; the brand id only changes the restart reason text.
     */
    public static void restartAppWithBrand(Activity activity, String brandId) {
        Globals.finishAllActivities();

        Globals.resetAll();

        activity.finish();
        RestartService.restart(
                activity.getApplicationContext(),
                brandId != null && !brandId.isEmpty() ?
                        "Restart with Brand ID: " + brandId : "Restart without Brand ID");
    }

    public static Location location;

    @Nullable
    public static LocationCallback currentCallback;

    /**
     * A saved brand and the switch both have to be on.
     */
    public static boolean isConsultEnabled() {
        return ConsultationPrefs.hasBrandId() && enabled;
    }

    @Nullable
    public static JSONObject getConfigJson() {
        return brandSettingJson;
    }

    /**
     * Stores the value and returns it, so it can be used inline.
     */
    public static boolean setActive(boolean active) {
        locationEnabled = active;
        return active;
    }

    public static boolean isActive() {
        return locationEnabled;
    }

    /**
     * Reference comparison: true when the current brand parsed its own shadeFinder object from
     * freeJSON, false when it uses the shared default (no shadeFinder entry, or the default
     * brand).
     */
    public static boolean hasBrandChanged() {
        return BrandSetting.getDefaultShadeFinder() != getCurrentBrandSetting().getShadeFinder();
    }

    /**
     * An identity check against the shared default instance, not a field comparison.
     */
    public static boolean isDefaultSetting(final BrandSetting setting) {
        return setting == BrandSetting.getDefaultBrand();
    }

    /**
     * Applies, filters and tracks AI product recommendations stored as JSON in the preferences;
     * defaultSetting holds the parsed recommendation the product panels read.
     */
    public static class AiRecommendHelper {
        @Gsonlizable
        public static class RecommendData {
            private final List<ProductResponse.Product2> products;
            private final ProductResponse.MiscInfo misc;
            private final String photoURL;

            private RecommendData() {
                this.products = Collections.emptyList();
                this.misc = new ProductResponse.MiscInfo();
                this.photoURL = "";
            }

            public static List<ProductResponse.Product2> getProducts(RecommendData data) {
                return data.products;
            }

            public static ProductResponse.MiscInfo getMisc(RecommendData data) {
                return data.misc;
            }

            public static String getPhotoUrl(RecommendData data) {
                return data.photoURL;
            }
}

        /**
         * Maps SKU type XML names to live-camera categories. Eyelash and mascara share the XML
         * name "eye_lash", so neither is here and resolveCategory decides between them.
         */
        public static final Map<String, LiveCategoryCtrl.LiveCategory> categoryBySku = ImmutableMap.<String, LiveCategoryCtrl.LiveCategory>builder()
                .put(SkuTypeName.getSkuTypeXmlName(SkuTypeName.EYE_SHADOW), LiveCategoryCtrl.LiveCategory.EYE_SHADOW)
                .put(SkuTypeName.getSkuTypeXmlName(SkuTypeName.EYE_LINE), LiveCategoryCtrl.LiveCategory.EYE_LINER)
                .put(SkuTypeName.getSkuTypeXmlName(SkuTypeName.LIPSTICK), LiveCategoryCtrl.LiveCategory.LIP_COLOR)
                .put(SkuTypeName.getSkuTypeXmlName(SkuTypeName.BLUSH), LiveCategoryCtrl.LiveCategory.BLUSH)
                .put(SkuTypeName.getSkuTypeXmlName(SkuTypeName.EYE_CONTACT), LiveCategoryCtrl.LiveCategory.EYE_CONTACT)
                .put(SkuTypeName.getSkuTypeXmlName(SkuTypeName.SKIN_TONER), LiveCategoryCtrl.LiveCategory.FOUNDATION)
                .put(SkuTypeName.getSkuTypeXmlName(SkuTypeName.EYE_BROW), LiveCategoryCtrl.LiveCategory.EYE_BROW)
                .build();
        public static final com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
        /**
         * Never null: the setters swap in AiSetting.EMPTY for null.
         */
        public static AiSetting defaultSetting = AiSetting.EMPTY;

        /**
         * Returns a completed Completable when nothing is saved; otherwise the parsing and effect
         * setup run on the io scheduler when subscribed.
         */
        public static Completable loadRecommendations(final LiveSettings liveSettings) {
            final String recommendData = ConsultationPrefs.getAiRecommendProducts();
            if (TextUtils.isEmpty(recommendData)) {
                return Completable.complete();
            }

            return Completable.fromRunnable(new Runnable() {
                @Override
                public void run() {
                    final List<ProductResponse.Product2> products = RecommendData.getProducts(AiRecommendHelper.getRecommendData(recommendData));
                    final Collection<String> skuTypeXmlNameValues = new ArrayList<>();
                    for (final ProductResponse.Product2 product : products) {
                        product.getSkuGuidValue();
                        final String skuItemGuid = product.getSkuItemGuidValue();
                        final String skuTypeXmlName = product.getSkuTypeXmlNameValue();
                        // Only the first product of each SKU type is applied, and products missing
                        // the type or item guid are skipped. Example: lipstick A, lipstick B,
                        // blush C applies A and C.
                        if (TextUtils.isEmpty(skuTypeXmlName) || TextUtils.isEmpty(skuItemGuid) || skuTypeXmlNameValues.contains(skuTypeXmlName)) {
                            continue;
                        }
                        skuTypeXmlNameValues.add(skuTypeXmlName);

                        final BeautyMode beautyMode = SkuTemplateUtils.getBeautyMode(skuTypeXmlName);
                        String paletteId = SkuTemplateUtils.toTemplateName(skuTypeXmlName, skuItemGuid, "");
                        String patternId = SkuTemplateUtils.toSubTemplateName(skuTypeXmlName, skuItemGuid, "");
                        // The item guid resolves to a palette, a pattern or both. A palette
                        // without a pattern takes the first pattern linked to it in the database
                        // (or the NONE pattern); a pattern without a palette takes its first
                        // linked palette (or NONE).
                        if (!TextUtils.isEmpty(paletteId)) {
                            liveSettings.putSecondaryColor(beautyMode, paletteId);
                            if (TextUtils.isEmpty(patternId)) {
                                patternId = getPatternByPalette(paletteId);
                            }
                            liveSettings.putPrimaryColor(beautyMode, patternId);
                        } else if (!TextUtils.isEmpty(patternId)) {
                            liveSettings.putPrimaryColor(beautyMode, patternId);
                            if (TextUtils.isEmpty(paletteId)) {
                                paletteId = getPaletteByPattern(patternId);
                            }
                            liveSettings.putSecondaryColor(beautyMode, paletteId);
                        }
                        Log.debug("AiRecommendHelper", "paletteId: " + paletteId);
                        Log.debug("AiRecommendHelper", "patternId: " + patternId);

                        // Intensities come from the pattern and palette pair and fill the colour
                        // list before it is set as the mode's effects.
                        final List<Integer> intensities = PanelDataCenter.getIntegerIds(patternId, paletteId);
                        List<YMKPrimitiveData.ColorData> targetDataList = getColorList(paletteId);
                        TemplateConsts.PrimitiveDefaults.fillValues(targetDataList, intensities, 0);
                        liveSettings.setEffectsForMode(beautyMode, targetDataList);
                        // Lipstick and eye shadow also need a payload built from the ids; the
                        // other modes use the colours alone.
                        if (BeautyMode.LIP_STICK.getFeatureType().toString().equalsIgnoreCase(skuTypeXmlName)) {
                            final ApplyEffectCtrl.EffectConfig effectConfig = new ApplyEffectCtrl.EffectConfig.EffectConfigBuilder()
                                    .setMode(beautyMode)
                                    .setName(paletteId)
                                    .setCategory(patternId)
                                    .build();
                            liveSettings.putPayload(beautyMode, PanelDataCenter.getEffectHandler(effectConfig));
                        } else if (BeautyMode.EYE_SHADOW.getFeatureType().toString().equalsIgnoreCase(skuTypeXmlName)) {
                            liveSettings.putPayload(beautyMode, CameraEyeShadowPanel.buildMakeup(
                                    patternId,
                                    paletteId,
                                    targetDataList,
                                    Collections.emptyList(),
                                    NetworkTaskHelper.getInstance()));
                        }

                        // Marks the item in the panel data, registers the mode's default SKU from
                        // the SKU dao (filtered by the SKU white-list) and turns the mode on.
                        PanelDataCenter.applyModeItem(beautyMode, patternId);
                        BeautyEffectBuilder.putDefaultSku(beautyMode,
                                SkuManager2.getSkuDao().getSkuMetadataByItemGuid(skuItemGuid, SkuUnit2.getSkuIdWhiteList()));

                        liveSettings.activateMode(beautyMode);
                    }
                }

                // First pattern linked to the palette in the database, or the NONE pattern guid
                // when there is none.
                public final String getPatternByPalette(String paletteId) {
                    final List<String> patternIds = PatternLookup.getPatternGuids(YmkDatabase.getReadableDatabase(), paletteId, null);
                    Log.debug("AiRecommendHelper", "getPatternByPalette paletteId: " + paletteId + " has patternIds: " + !CollectionUtils.isEmpty(patternIds));
                    return !CollectionUtils.isEmpty(patternIds) ? patternIds.get(0) : YMKPrimitiveData.PatternData.NONE.getGuid();
                }

                // First palette linked to the pattern in the database, or the NONE palette guid
                // when there is none.
                public final String getPaletteByPattern(String patternId) {
                    final List<String> paletteIds = PatternLookup.getPaletteGuids(YmkDatabase.getReadableDatabase(), patternId, null);
                    Log.debug("AiRecommendHelper", "getPaletteByPattern patternId: " + patternId + " has paletteIds: " + !CollectionUtils.isEmpty(paletteIds));
                    return !CollectionUtils.isEmpty(paletteIds) ? paletteIds.get(0) : YMKPrimitiveData.PaletteData.NONE.getGuid();
                }

                public final List<YMKPrimitiveData.ColorData> getColorList(String paletteId) {
                    // process palette
                    List<YMKPrimitiveData.ColorData> targetDataList = PanelDataCenter.getEffectsForGroup(PanelDataCenter.getBeautyGroup(paletteId));

                    // An empty or null group result becomes an empty list.
                    if (CollectionUtils.isEmpty(targetDataList)) {
                        targetDataList = Collections.emptyList();
                    }

                    return targetDataList;
                }
            }).subscribeOn(Schedulers.io());
        }

        // must be executed off the UI thread
        @WorkerThread
        @NonNull
        public static LiveCategoryCtrl.LiveCategory resolveCategory(String skuType) {
            // An eyelash product gets EYELASHES when eyelash SKUs exist, else MASCARA when mascara
            // SKUs exist; any other type (mascara) gets MASCARA whenever mascara SKUs exist;
            // everything else falls to EYELASHES. Example: a mascara product with no mascara SKUs
            // gives EYELASHES.
            ThreadChecks.assertNotMainThread();
            final boolean isEyelash = SkuTypeName.EYE_LASH.matchesSkuType(skuType);

            final app.sku.SkuRepository skuDao = SkuManager2.getSkuDao();
            final BeautyMode beautyMode = BeautyMode.EYE_LASHES;
            final boolean hasEyelashes = !skuDao.getSkuMetadataByType(beautyMode.getFeatureType().toString(), ItemSubType.EYELASHES).isEmpty();
            final boolean hasMascara = !SkuManager2.getSkuDao().getSkuMetadataByType(beautyMode.getFeatureType().toString(), ItemSubType.MASCARA).isEmpty();

            if (isEyelash && hasEyelashes) {
                return LiveCategoryCtrl.LiveCategory.EYELASHES;
            } else if (isEyelash && hasMascara) {
                return LiveCategoryCtrl.LiveCategory.MASCARA;
            } else if (hasMascara) {
                return LiveCategoryCtrl.LiveCategory.MASCARA;
            } else {
                return LiveCategoryCtrl.LiveCategory.EYELASHES;
            }
        }

        @Nullable
        public static MakeupLookSettings.BaseSetting getDataSourceFor(BeautyMode beautyMode) {
            // Modes not listed return null, and buildTryoutEvent then logs the event without item
            // data.
            switch (beautyMode) {
                case SKIN_TONER:
                    return BeautyEffectBuilder.createSkinTonerData();
                case EYE_SHADOW:
                    return BeautyEffectBuilder.createEyeShadowData();
                case EYE_LINES:
                    return BeautyEffectBuilder.createEyeLinesData();
                case EYE_BROW:
                    return BeautyEffectBuilder.createEyeBrowData();
                case EYE_LASHES:
                    return BeautyEffectBuilder.createEyeLashesData();
                case EYE_CONTACT:
                    return BeautyEffectBuilder.createAlmeZaData();
                case LIP_STICK:
                    return BeautyEffectBuilder.createLipstickData();
                case BLUSH:
                    return BeautyEffectBuilder.createBlushData();
                case HAIR_DYE:
                    return BeautyEffectBuilder.createPeltaRelData();
            }
            return null;
        }

        /**
         * Only these modes count in filterSupportedCategories.
         */
        public static final List<BeautyMode> supportedModes = ImmutableList.of(
                BeautyMode.EYE_SHADOW,
                BeautyMode.LIP_STICK,
                BeautyMode.BLUSH
        );

        /**
         * A null Gson result becomes an empty RecommendData, so callers can read the products
         * without a null check.
         */
        public static RecommendData parseRecommendData(final String json) {
            final RecommendData recommendData = gson.fromJson(json, new TypeToken<RecommendData>() {
            }.getType());
            return null == recommendData ? new RecommendData() : recommendData;
        }

        public static void filterCategories(final Collection<LiveCategoryCtrl.LiveCategory> enabledCategoryList, final String recommendData) {
            // An empty string leaves the list untouched. Otherwise only categories that some
            // recommended product maps to survive; eyelash and mascara products go through
            // resolveCategory, which must run off the main thread. No mapped product at all
            // empties the list.
            if (TextUtils.isEmpty(recommendData)) {
                return;
            }

            final List<ProductResponse.Product2> productList = RecommendData.getProducts(parseRecommendData(recommendData));
            final Collection<LiveCategoryCtrl.LiveCategory> recommendCategories = EnumSet.noneOf(LiveCategoryCtrl.LiveCategory.class);
            for (final ProductResponse.Product2 product2 : productList) {
                final String skuTypeXmlNameValue = product2.getSkuTypeXmlNameValue();
                final String skuType = product2.getSkuType();
                final LiveCategoryCtrl.LiveCategory liveCategory;
                if (!SkuTypeName.EYE_LASH.matchesSkuType(skuType) && !SkuTypeName.MASCARA.matchesSkuType(skuType)) {
                    liveCategory = categoryBySku.get(skuTypeXmlNameValue);
                } else {
                    liveCategory = resolveCategory(skuType);
                }
                if (null != liveCategory) {
                    recommendCategories.add(liveCategory);
                }
            }
            enabledCategoryList.retainAll(recommendCategories);
        }

        public static void filterSupportedCategories(final List<LiveCategoryCtrl.LiveCategory> categoryList) {
            // Uses the products of defaultSetting and keeps only the eye shadow, lipstick and
            // blush categories.
            final List<ProductResponse.Product2> productList = defaultSetting.products;
            final Collection<LiveCategoryCtrl.LiveCategory> skuCategories = EnumSet.noneOf(LiveCategoryCtrl.LiveCategory.class);
            for (final ProductResponse.Product2 product2 : productList) {
                final String skuTypeXmlNameValue = product2.getSkuTypeXmlNameValue();
                final LiveCategoryCtrl.LiveCategory liveCategory = categoryBySku.get(skuTypeXmlNameValue);
                final BeautyMode beautyMode = SkuTemplateUtils.getBeautyMode(skuTypeXmlNameValue);
                if (null != liveCategory && supportedModes.contains(beautyMode)) {
                    skuCategories.add(liveCategory);
                }
            }
            // retainAll keeps the list's own order, and the ALL check counts product categories,
            // not retained entries. Example: list [EYE_SHADOW, BLUSH, LOOKS] with lipstick and
            // blush products keeps [BLUSH], and since two product categories were found ALL is
            // added: [ALL, BLUSH].
            categoryList.retainAll(skuCategories);
            // more than one category: offer an "all" entry first
            if (skuCategories.size() > 1) {
                categoryList.add(0, LiveCategoryCtrl.LiveCategory.ALL);
            }
        }

        public static void trackSelectedModes(final LiveSettings liveSettings) {
            // One tryout event per active mode, each built and logged on the analytics scheduler;
            // results and errors go to an empty observer.
            for (final BeautyMode mode : BeautyMode.values()) {
                if (liveSettings.isModeActive(mode)) {
                    io.reactivex.Single.fromCallable(() -> buildTryoutEvent(mode)).subscribeOn(CLFlurryAgentHelper.scheduler).subscribe(SingleObservers.empty());
                }
            }
        }

        /**
         * Fills item details from the mode's current data when a data source exists, clears the
         * user-selection flags and logs synchronously on the thread it runs on.
         */
        public static YMKTryoutEvent buildTryoutEvent(BeautyMode beautyMode) throws Exception {
            YMKFeatures.EventFeature eventFeature = beautyMode.getEventFeature();
            YMKTryoutEvent event = new YMKTryoutEvent(eventFeature, YMKTryoutEvent.Page.LIVE_CAM);
            MakeupLookSettings.BaseSetting dataSource = AiRecommendHelper.getDataSourceFor(beautyMode);
            if (dataSource != null) {
                YMKApplyBaseEvent.applySingleItem(eventFeature, dataSource, event);
            }
            YMKTryoutEvent.setUserSelection(false, false);
            event.submit().logSync();
            return event;
        }

        @NonNull
        public static AiSetting getDefaultSetting() {
            return defaultSetting;
        }

        /**
         * Falls back to the empty setting when null is passed.
         */
        /**
         * The saved recommendation the AI product panels show (its products, colours, the products
         * already applied and the photo).
         */
        @NonNull
        public static AiSetting getAiRecommendPerfectColorModeResponse() {
            return defaultSetting;
        }

        @NonNull
        public static AiSetting getCurrent() {
            return defaultSetting;
        }

        /**
         * Null resets to the shared empty setting.
         */
        public static void setDefaultSetting(AiSetting defaultSetting) {
            if (defaultSetting == null) {
                AiRecommendHelper.defaultSetting = AiSetting.EMPTY;
            } else {
                AiRecommendHelper.defaultSetting = defaultSetting;
            }
        }

        public static void resetDefaultSetting() {
            AiRecommendHelper.defaultSetting = AiSetting.EMPTY;
        }

        public static void applyRecommendData(String recommendData) {
            // Saves the raw JSON for loadRecommendations and isRecommendReady. The parsed
            // recommendation becomes defaultSetting only when the brand has an aiRecommend entry,
            // but the white-lists are rebuilt from it in every case.
            if (TextUtils.isEmpty(recommendData)) {
                return;
            }
            QuickLaunchPreferenceHelper.ConsultationPrefs.setAiRecommendProducts(recommendData);
            RecommendData recommend = parseRecommendData(recommendData);
            BrandSetting brandSetting = getCurrentBrandSetting();
            if (BrandSetting.isAiRecommendSet(brandSetting)) {
                setDefaultSetting(new AiSetting(RecommendData.getProducts(recommend), RecommendData.getMisc(recommend), RecommendData.getPhotoUrl(recommend)));
            }

            // Save all sku guids and sku item guids to the white-lists.
            List<ProductResponse.Product2> products = RecommendData.getProducts(recommend);
            // The three white-lists are cleared first, so they hold only this recommendation's
            // ids.
            SkuUnit2.clearWhiteList();
            SkuUnit2.clearPaletteWhiteList();
            SkuUnit2.clearPatternWhiteList();
            for (ProductResponse.Product2 product : products) {
                String skuGuid = product.getSkuGuidValue();
                String skuItemGuid = product.getSkuItemGuidValue();
                String skuTypeXmlName = product.getSkuTypeXmlNameValue();
                if (!TextUtils.isEmpty(skuGuid)) {
                    if (!SkuUnit2.isInWhiteList(skuGuid)) {
                        SkuUnit2.addSkuIdToWhiteList(skuGuid);
                    }
                }
                if ((!TextUtils.isEmpty(skuTypeXmlName)) && (!TextUtils.isEmpty(skuItemGuid))) {
                    addSkuItemGuid(skuTypeXmlName, skuItemGuid);
                }
            }
        }
        public static void addSkuItemGuid(@NonNull String skuTypeXmlName, @Nonnull String skuItemGuid) {
            // Modes that use a pattern as palette put the item guid in the pattern white-list, all
            // others in the palette white-list; a guid already present is skipped.
            BeautyMode beautyMode = SkuTemplateUtils.toBeautyMode(skuTypeXmlName);
            if (SkuTemplateUtils.usesPatternAsPalette(beautyMode)) {
                if (SkuUnit2.isInPatternWhiteList(skuItemGuid)) {
                    return;
                }
                SkuUnit2.addSkuItemGuidToPatternWhiteList(skuItemGuid);
            } else {
                if (SkuUnit2.isInPaletteWhiteList(skuItemGuid)) {
                    return;
                }
                SkuUnit2.addSkuItemGuidToPaletteWhiteList(skuItemGuid);
            }
        }


        public static RecommendData getRecommendData(String json) {
            return parseRecommendData(json);
        }

        public static boolean isRecommendReady() {
            // True when a brand is saved and a recommendation is stored.
            return QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && !TextUtils.isEmpty(QuickLaunchPreferenceHelper.ConsultationPrefs.getAiRecommendProducts());
        }

        /**
         * Holds a recommendation's products, misc info and photo URL; selectedSkuGuids is one
         * mutable list returned by several getters, so additions through one are seen through the
         * others.
         */
        public static class AiSetting {
            /**
             * Shared empty instance; its selectedSkuGuids list is shared by every holder of EMPTY.
             */
            public static final AiSetting EMPTY = new AiSetting(Collections.emptyList(), new ProductResponse.MiscInfo(), "");


            public AiSetting(List<ProductResponse.Product2> products, ProductResponse.MiscInfo misc, String photoUrl) {
                // Null or empty inputs become empty values, so the getters marked NonNull hold.
                this.products = CollectionUtils.isEmpty(products) ? Collections.emptyList() : products;
                this.misc = misc == null ? new ProductResponse.MiscInfo() : misc;
                this.photoUrl = photoUrl == null ? "" : photoUrl;
            }

            public final List<ProductResponse.Product2> products;

            public final List<String> selectedSkuGuids = new ArrayList<>();
            public final ProductResponse.MiscInfo misc;

            public @NonNull ProductResponse.MiscInfo getMisc() {
                return misc;
            }

            public final String photoUrl;
            public @NonNull List<ProductResponse.Product2> buildFilteredProducts() {
                // Returns copies of the products with colour guids deduplicated per beauty mode,
                // in product order.
                if (CollectionUtils.isEmpty(products)) {
                    return Collections.emptyList();
                }
                List<ProductResponse.Product2> filteredProducts = new ArrayList<>();
                Map<BeautyMode, List<String>> modeGuidMap = new EnumMap<>(BeautyMode.class);
                for (ProductResponse.Product2 product : products) {
                    // Products without colours or without a SKU type are skipped.
                    if (product == null || CollectionUtils.isEmpty(product.getHexColorList()) || TextUtils.isEmpty(product.getSkuTypeXmlNameValue())) {
                        continue;
                    }
                    BeautyMode mode = SkuTemplateUtils.toBeautyMode(product.getSkuTypeXmlNameValue());
                    // Guids already taken by earlier products of the same beauty mode are skipped.
                    List<String> guidList = modeGuidMap.get(mode);
                    if (guidList == null) {
                        guidList = new ArrayList<>();
                    }
                    List<String> filteredGuids = new ArrayList<>();
                    for (String guid : product.getHexColorList()) {
                        if (!guidList.contains(guid)) {
                            guidList.add(guid);
                            filteredGuids.add(guid);
                        }
                    }
                    // A product left with no new colours is dropped; otherwise its copy carries
                    // only the new guids. Example: lipstick [a,b] then lipstick [b,c] gives [a,b]
                    // and [c]; a blush [a] keeps [a] because modes are tracked apart.
                    if (!filteredGuids.isEmpty()) {
                        modeGuidMap.put(mode, guidList);
                        filteredProducts.add(new ProductResponse.Product2(
                                product.getSkuType(),
                                product.getSkuTypeXmlNameValue(),
                                product.getProductIconUrl(),
                                product.getBrandName(),
                                product.getProductName(),
                                product.getShadeLabel(),
                                product.getShopUrl(),
                                product.getSkuGuidValue(),
                                product.getSkuItemGuidValue(),
                                product.getSkuTypeCountlyName(),
                                filteredGuids,
                                product.getCropRule()
                        ));
                    }
                }
                return filteredProducts;
            }

            public @NonNull List<String> getSelectedSkuGuids() {
                return selectedSkuGuids;
            }

            public @NonNull String getPhotoUrl() {
                return photoUrl;
            }

            // The names the AI product panels read the setting by.
            public @NonNull List<ProductResponse.Product2> getProducts() {
                return products;
            }

            public @NonNull List<String> getSkuGuids() {
                return selectedSkuGuids;
            }

            public @NonNull List<ProductResponse.Product2> getRecommendProducts() {
                return products;
            }

            public @NonNull ProductResponse.MiscInfo getRecommendProductMisc() {
                return misc;
            }

            public @NonNull List<String> getAppliedIds() {
                return selectedSkuGuids;
            }

            public @NonNull String getPhotoDownloadUrl() {
                return photoUrl;
            }
}

        /**
         * Pairs an XML name with a display type. XML names repeat (MASCARA and EYE_LASH share
         * "eye_lash", EYE_BROW and EYE_BROW_3D share "eye_brow"), so a lookup by XML name cannot
         * tell them apart; matchesSkuType compares the display type in any case.
         */
        public enum SkuTypeName {
            BLUSH("blush", "Blush"),
            EARRINGS("earrings", "Earrings"),
            EYE_BROW("eye_brow", "Eyebrows"),
            EYE_CONTACT("eye_contact", "Eye Color"),
            EYE_LASH("eye_lash", "Eyelashes"),
            EYE_LINE("eye_line", "Eye Liner"),
            EYE_SHADOW("eye_shadow", "Eye Shadow"),
            EYE_WEAR("eye_wear", "Eyewear"),
            FACE_CONTOUR("face_contour_pattern", "Face Contour"),
            HAIR_BAND("hair_band", "Headband"),
            HAIR_DYE("hair_dye", "Hair Color"),
            LIPSTICK("lipstick", "Lip Color"),
            MASCARA("eye_lash", "Mascara"),
            NECKLACE("necklace", "Necklace"),
            SKIN_TONER("skin_toner", "Foundation"),
            WIG("wig", "Hair Style"),
            EYE_LID("eye_lid", "EyeLid"),
            FACE_ART("face_art", "FaceArt"),
            MUSTACHE("mustache", "Mustache"),
            EYE_BROW_3D("eye_brow", "Eyebrows 3D");
            private final String skuTypeXMLName;
            private final String skuType;

            public boolean matchesSkuType(String skuTypeName) {
                return skuType.equalsIgnoreCase(skuTypeName);
            }

            public static String getSkuTypeXmlName(SkuTypeName skuTypeName) {
                return skuTypeName.skuTypeXMLName;
            }

            SkuTypeName(String skuTypeXMLName, String skuType) {
                this.skuTypeXMLName = skuTypeXMLName;
                this.skuType = skuType;
            }
}
}

    /**
     * Changes the answers of every mode-dependent BrandSetting getter at once.
     */
    public static void setCameraMode(CameraMode mode) {
        cameraMode = mode;
    }

    public static CameraMode getCameraMode() {
        return cameraMode;
    }

    public static boolean isShadeFinderMode() {
        return CameraMode.SHADE_FINDER == cameraMode;
    }

    public static ListenableFuture<Uri> createQrCodeFuture(final long requestId, Uri uri) {
        // Fails at once when the init response has no QR code service. The page URI is appended
        // after "?url=" to the service address, the image is downloaded under the request id with
        // a fixed file name, and the future gets the local file path.
        final SettableFuture<Uri> future = SettableFuture.create();

        final Key.Init.Response.Misc misc = FeatureFlags.response.misc;
        if (null == misc || null == misc.qrCode) {
            future.setException(new IllegalStateException("misc or misc.qrCode is null"));
            return future;
        }

        final URI downloadUrl = URI.create(FeatureFlags.response.misc.qrCode + "?url=" + uri);
        final String fileName = "photo_qrcode";
        final YMKNetworkAPI.ThumbnailInfo info = new YMKNetworkAPI.ThumbnailInfo(requestId, fileName, downloadUrl);
        new KeyedDownloadTask(info).fetchFile().subscribe(
                (file) -> onPhotoQrCodeDownloaded(future, file),
                (err) -> onQueryPhotoQrFailure(future, err));
        return future;
    }

    /**
     * Reads the from-deep-link flag.
     */
    public static boolean isQuickLaunchOn() {
        return ConsultationPrefs.isFromDeepLink();
    }

    public static String getSavedBrandId() {
        return ConsultationPrefs.getBrandId();
    }

    /**
     * The argument is not read; clears the consultation keys.
     */
    public static void clearRecentRequest(ActivateData requestOptions) throws Exception {
        ConsultationPrefs.clearConsultationKeys();
    }

    public static void clearPendingState() {
        ConsultationPrefs.clearDownloadFinished();
    }

    public static void clearTrialInfo() {
        ConsultationPrefs.setTrialExpireTime(0L);
    }

    /**
     * Opens the store page of a fixed package id; openBusinessApp does the same.
     */
    public static void openBusinessAppAlt(final Activity activity, final DialogInterface dialog, final int which) {
        PackageUtils.openStorePage(activity, "com.renvivel.ymkbusiness", "", "");
    }

    public static void openBusinessApp(final Activity activity, final DialogInterface dialog, final int which) {
        PackageUtils.openStorePage(activity, "com.renvivel.ymkbusiness", "", "");
    }

    /**
     * OK handler of the close-app dialog.
     */
    public static void onConfirmConsult(final Activity activity, final String brandId, final DialogInterface dialog, final int which) {
        restartAppWithBrand(activity, brandId);
    }

    public static void onDismissClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Runs as the trial info dialog's show listener and marks that dialog shown.
     */
    public static void onDialogDismissed(final DialogInterface dialog) {
        ConsultationPrefs.markTrialInfoDialogShown();
    }

    /**
     * Show listener of the migration popup: saves the version key so the popup is not shown again
     * for this version.
     */
    public static void onDialogCancel(final DialogInterface dialog) {
        saveDeviceKey();
    }

    /**
     * Retries with createRequestOptions, not with the config of the first attempt.
     */
    public static void onRetryClick(final Activity activity, final BaseFragmentActivity.Support support, final String brandId, final DialogInterface dialog, final int which) {
        requestBrandActivation(activity, support, brandId, createRequestOptions());
    }

    public static void onCancelClick(final DialogInterface dialog, final int which) {
    }

    /**
     * Passes the ActivateData's activateTime on as the expiry date.
     */
    public static void startWithActivateData(final Activity activity, final BaseFragmentActivity.Support support, final ActivateData data) throws Exception {
        activateAndPromptConsultation(activity, support, ActivateData.getBrandId(data), ActivateData.getActivateTime(data));
    }

    public static void enterConsultationMode(final Activity activity, final BaseFragmentActivity.Support support, final String brandId) {
        requestBrandActivation(activity, support, brandId, createRequestOptions());
    }

    public static void onEnterConsultationClick(final Activity activity, final BaseFragmentActivity.Support support, final String brandId) {
        enterConsultationMode(activity, support, brandId);
    }

    public static void enterConsultationModeWithConfig(final Activity activity, final BaseFragmentActivity.Support support, final String brandId, final ActivationConfig config) {
        requestBrandActivation(activity, support, brandId, config);
    }

    public static void saveBaId(String baId) {
        ConsultationPrefs.setBaId(baId);
    }

    public static String getSavedBaId() {
        return ConsultationPrefs.getBaId();
    }

    public static void saveBaName(String baName) {
        ConsultationPrefs.setBaName(baName);
    }

    public static String getSavedBaName() {
        return ConsultationPrefs.getBaName();
    }

    public static void saveDeviceId(String deviceId) {
        ConsultationPrefs.setDeviceId(deviceId);
    }

    public static String getSavedDeviceId() {
        return ConsultationPrefs.getDeviceId();
    }

    public static void saveDeviceName(String deviceName) {
        ConsultationPrefs.setDeviceName(deviceName);
    }

    public static String getSavedDeviceName() {
        return ConsultationPrefs.getDeviceName();
    }

    public static void saveStoreId(String storeId) {
        ConsultationPrefs.setStoreId(storeId);
    }

    public static String getSavedStoreId() {
        return ConsultationPrefs.getStoreId();
    }

    public static void saveStoreName(String storeName) {
        ConsultationPrefs.setStoreName(storeName);
    }

    public static String getSavedStoreName() {
        return ConsultationPrefs.getStoreName();
    }

    /**
     * The trial expiry time written by saveConsultationData.
     */
    public static long getSavedTimestamp() {
        return ConsultationPrefs.getTrialExpireTime();
    }

    /**
     * Only hides the busy indicator; the response itself was handled in checkBrandActivation.
     */
    public static void onActivationError(final Activity activity, final Throwable err) throws Exception {
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).hideBusyIndicator();
        }
    }

    public static void onActivationSuccess(final Activity activity, final BrandActivationResponse status) throws Exception {
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).hideBusyIndicator();
        }
    }


    public static boolean isPreviewMode() {
        return ConsultationPrefs.isPreviewMode();
    }

    public static boolean isHideBeautifySetting() {
        return ConsultationPrefs.hasBrandId() && getCurrentBrandSetting().isHideBeautifySetting();
    }


    public static boolean isAlwaysShowBrandWall() {
        return ConsultationPrefs.hasBrandId() && getCurrentBrandSetting().isAlwaysShowBrandWall();
    }

    public static boolean isLiveReady() {
        return ConsultationPrefs.hasBrandId() && ConsultationWebPages.hasQrCodePage();
    }

    public static boolean isCompareModeEnabled() {
        return ConsultationPrefs.hasBrandId() && getCurrentBrandSetting().isCompareModeEnabled();
    }


    public static boolean isSavedFlagSet() {
        return ConsultationPrefs.hasStoreShown();
    }

    public static boolean isLaunchPending() {
        return ConsultationPrefs.isActivated();
    }

    public static boolean isFlipCamDisabled() {
        return ConsultationPrefs.hasBrandId() && getCurrentBrandSetting().isFlipCamDisabled();
    }

    public static boolean isBrandLogoShown() {
        return ConsultationPrefs.hasBrandId() && getCurrentBrandSetting().isCoBrandingLogoVisible();
    }

    /**
     * A parsed brand always hides HAIR_COLOR (from defaultCategories2) unless its
     * showLiveCamCategoryItems property names "hair_dye", which removes it; in shade-finder mode
     * the hidden list always has it, so this is false there.
     */
    public static boolean isHairColorAvailable() {
        return ConsultationPrefs.hasBrandId() && !getCurrentBrandSetting().getLiveCategories().contains(LiveCategoryCtrl.LiveCategory.HAIR_COLOR);
    }

    /**
     * True when the brand has a web page URL and the store-shown flag is not set.
     */
    public static boolean needsPhotoUpload() {
        return hasSavedPhoto() && !isSavedFlagSet();
    }

    public static boolean isSkipEditRoom() {
        return ConsultationPrefs.hasBrandId() && getCurrentBrandSetting().isSkipEditRoom();
    }

    public static boolean hasUrlSet() {
        return ConsultationPrefs.hasBrandId() && !TextUtils.isEmpty(getCurrentBrandSetting().getUrl());
    }

    public static boolean hasSavedPhoto() {
        return ConsultationPrefs.hasBrandId() && !TextUtils.isEmpty(getCurrentBrandSetting().getWebpageUrl());
    }

    public static Uri parseUri(final UrlResponse photoResponse) throws Exception {
        return Uri.parse(photoResponse.getUrl());
    }

    /**
     * An expiry of 0 means none; otherwise the brand is expired once the device clock passes it.
     */
    public static boolean isExpired() {
        return ConsultationPrefs.getExpiredDate() > 0L
                && System.currentTimeMillis() > ConsultationPrefs.getExpiredDate();
    }

    public static boolean isStarted() {
        return consultationReady;
    }

    public static void markConsultationReady() {
        consultationReady = true;
    }

    /**
     * Either an expired date or the blocking flag from the last activation status sends
     * activateBrandAtLaunch to the network.
     */
    public static boolean isExpiredOrFlagged() {
        return isExpired() || ConsultationPrefs.isBlockingActivation();
    }

    public static void setConsultationFlag(boolean enabled) {
        setActivated(enabled);
    }

    public static boolean isConsultationActive() {
        return locationEnabled;
    }

    public static void promptConsultation(final Activity activity, final String brandId) throws Exception {
        showCloseAppDialog(activity, brandId);
    }

    /**
     * Carries the activation's expiry date into requestBrandSetting, which emits it unchanged.
     */
    public static SingleSource<Long> fetchBrandActivation(String brandId, BrandActivationResponse token) throws Exception {
        return requestBrandSetting(brandId, token.getExpiredDate());
    }

    public static void startConsultation(Activity activity, String brandId) throws Exception {
        restartAppWithBrand(activity, brandId);
    }

    /**
     * Reads the download-finished flag on subscription, not when this method is called.
     */
    public static SingleSource<Boolean> getLazyBooleanResult() {
        return Single.fromCallable(() -> checkLastDownloadStatus());
    }

    public static SingleSource getLastDownloadStatus() {
        return getLazyBooleanResult();
    }

    public static Single checkBrandSettingUpdateSingle() {
        return checkBrandSettingUpdate();
    }

    public static Completable getDeleteFilesCompletable() {
        return deleteConsultationFiles();
    }

    public static Completable getBrandListCompletable() {
        return createBrandListPage().ignoreElement();
    }

    public static Completable clearCacheCompletable() {
        return Completable.fromRunnable(() -> clearCacheData());
    }

    @Nullable
    public static LocationCallback getCurrentCallback() {
        return currentCallback;
    }

    public static Object getLock() {
        return lock;
    }

    public static Map getPendingCallbacks() {
        return pendingCallbacks;
    }

    public static void setEnabled(final boolean enable) {
        enabled = enable;
    }
    /**
     * Written by setInitPending: 1 for pending, 0 for not.
     */
    public static volatile int launchState = 1;

    /**
     * Consultation is switched off while the current store is the China store and on otherwise;
     * only a region change triggers it.
     */
    public static class RegionChangeListener implements RegionMonitor.Listener {
        @Override
        public void onRegionChanged(final String oldRegion, final String newRegion) {
            ConsultationModeUnit.setEnabled(!StoreProvider.CURRENT.isChina());
        }

        @Override
        public void onRegionChecked(final String oldRegion, final String newRegion) {
        }
}

    /**
     * Same reset as FaceMeNoFaceIdleHelper, but the delay is the brand's idleSeconds, read when
     * the singleton is first created.
     */
    public static class FaceMeSwitchingPageNoFaceIdleHelper extends IdleHelper {
        public final Runnable callback = this::resetBrandCache;

        private void resetBrandCache() {
            if (!TextUtils.isEmpty(FacialSessionStartEvent.getSessionId2())) {
                new FacialSessionEndEvent().logSync();
                synchronized (getLock()) {
                    getPendingFutures().clear();
                }
            }
            active = false;
        }

        @Override
        public String getTag() {
            return "FaceMeSwitchingPageNoFaceIdleHelper.start()";
        }

        @Override
        public Runnable createRunnable() {
            return callback;
        }

        public FaceMeSwitchingPageNoFaceIdleHelper() {
            super(BrandSetting.getIdleSeconds(getCurrentBrandSetting()));
        }

        public static FaceMeSwitchingPageNoFaceIdleHelper getInstance() {
            return ConsultationModeUnit.FaceMeSwitchingPageNoFaceIdleHelper.SingletonHolder.getInstance();
        }

        public static final class SingletonHolder {
            public static final FaceMeSwitchingPageNoFaceIdleHelper INSTANCE = new FaceMeSwitchingPageNoFaceIdleHelper();

            public static FaceMeSwitchingPageNoFaceIdleHelper getInstance() {
                return ConsultationModeUnit.FaceMeSwitchingPageNoFaceIdleHelper.SingletonHolder.INSTANCE;
            }
}
}

    /**
     * Gson shape of the brand's extraInfo string; the default is an empty mapping.
     */
    @Gsonlizable
    public static final class ExtraInfo {
        private final Map<String, Object> shadeFinderMapping;

        private ExtraInfo() {
            shadeFinderMapping = Collections.emptyMap();
        }
}

    /**
     * Idle-task callback that sends the user back to the brand's idle return link, closing
     * sessions and caches on the way.
     */
    public static class BrandIdleCallback implements app.util.IdleHelper.IdleCallback {
        public static final Pattern MAKEUP_CAM_PATTERN = Pattern.compile("^ymk://action_makeupcam(?:(/\\??))?$");
        public final BrandSetting brandSetting;

        public BrandIdleCallback(BrandSetting brandSetting) {
            this.brandSetting = brandSetting;
        }

        @Override
        public void onIdle(Activity activity) {
            if (!canRedirect(activity)) {
                return;
            }
            // Marks the app as not in the foreground before navigating; the early return below
            // restores it.
            app.util.IdleHelper.setForeground(activity, false);
            String link = BrandSetting.getIdleReturnLink(brandSetting);
            String target = link;
            if (link.contains("ymk://action_trymakeupcamlooks") && (activity instanceof CameraActivity)) {
                target = "ymk://action_makeupcam/look";
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, ActionUrlHelper.replaceYmkSchemeUri(Uri.parse(target)));
            // The launcher target opens on its ADD tab.
            if (target.contains("ymk://launcher")) {
                intent.putExtra("TabPage", MainActivity.TabPage.ADD);
            }
            // Either looks target ends the session timer and stops the no-face helper if it is
            // counting.
            if (target.contains("ymk://action_trymakeupcamlooks") || target.contains("ymk://action_makeupcam/look")) {
                stopFaceIdleTracking();
            }

            // CameraActivity is finished when switching between the makeup camera and the hair camera.
            boolean shouldFinishCameraActivity = false;
            // The camera is finished when going from the hair camera to the plain makeup camera,
            // or from the makeup camera to the hair camera, since both run in CameraActivity.
            if (activity instanceof CameraActivity) {
                shouldFinishCameraActivity = MAKEUP_CAM_PATTERN.matcher(link).matches()
                        && CameraCtrl.isHairCamera(activity.getIntent());
                if (link.contains("ymk://action/haircam") && !CameraCtrl.isHairCamera(activity.getIntent())) {
                    shouldFinishCameraActivity = true;
                }
            }

            // In a promotion page of a brand with web content a launcher target is not opened: the
            // web view closes, the foreground flag is restored and a user interaction is reported
            // instead.
            if (!canOpenTarget(activity, target)) {
                closePromotionViewer(activity);
                app.util.IdleHelper.setForeground(activity, true);
                app.util.IdleHelper.onUserInteraction(activity);
                return;
            }

            // Leaving the editor resets download use on the isYmk4bPlatform build and ends the
            // photo-makeup session timer.
            if (activity instanceof EditViewActivity) {
                if (PackageUtils.isYmk4bPlatform()) {
                    DownloadUseUtils.setUsingDownload(false);
                }
                stopTrackingInPhotoMakeup();
            }
            // An open facial session is ended and the pending map cleared under the shared lock,
            // as the FaceMe helpers do.
            if (!TextUtils.isEmpty(FacialSessionStartEvent.getSessionId2())) {
                new FacialSessionEndEvent().logSync();
                synchronized (ConsultationModeUnit.getLock()) {
                    ConsultationModeUnit.getPendingFutures().clear();
                }
            }

            clearCachedViews();

            // NEW_TASK with CLEAR_TASK makes the target the only activity in its task, so back
            // cannot return to the screen that went idle.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Cached shade results are dropped before leaving shade-finder mode screens.
            if (isShadeFinderMode()) {
                ShadeFinderUtils.clearShadeCache();
            }
            activity.startActivity(intent);
            if (shouldFinishCameraActivity) {
                activity.finish();
            }
        }

        public static void clearCachedViews() {
            ViewEngine.getInstance().clearCache(-10L);
            ViewEngine.getInstance().clearCache(-11L);
        }

        public static void closePromotionViewer(Activity activity) {
            if (activity instanceof PromotionWebViewerActivity) {
                ((PromotionWebViewerActivity) activity).closeWebView();
            }
        }

        // Skips the redirect when the activity already shows the target.
        public final boolean canRedirect(Activity activity) {
            // Returns false when the user is already where the link points: launcher with its
            // fragment shown, camera on the looks category, a makeup camera that is not the hair
            // camera for the plain makeup link, or the hair camera for a hair link. Other links,
            // and these links from other activities, always redirect.
            String target = BrandSetting.getIdleReturnLink(brandSetting);
            if (target.contains("ymk://launcher")) {
                return !(activity instanceof LauncherActivity) || !((LauncherActivity) activity).isLauncherFragmentShown();
            } else if (target.contains("ymk://action_makeupcam/look") || target.contains("ymk://action_trymakeupcamlooks")) {
                return !(activity instanceof CameraActivity) || !((CameraActivity) activity).isLooksCategory();
            } else if (MAKEUP_CAM_PATTERN.matcher(target).matches()) {
                if (activity instanceof CameraActivity) {
                    Intent intent = activity.getIntent();
                    return CameraCtrl.isHairCamera(intent);
                }
            } else if (target.contains("ymk://action/haircam")) {
                if (activity instanceof CameraActivity) {
                    Intent intent = activity.getIntent();
                    return !CameraCtrl.isHairCamera(intent);
                }
            }
            return true;
        }

        /**
         * Only a promotion page of a brand with web content blocks a launcher target; every other
         * combination may open.
         */
        public static boolean canOpenTarget(Activity activity, String targetUrl) {
            return !(activity instanceof PromotionWebViewerActivity) || !getCurrentBrandSetting().hasWebContent()
                    || !targetUrl.contains("ymk://launcher");
        }
}

    /**
     * One brand's configuration parsed from a brandList entry. Several fields hold JSON keys under
     * other names (brandLogo holds "url", allowLive "showECLink", guidList "allowLangs",
     * allowLangs "makeupItemGUIDs"), so check the JSON constructor before relying on a field's
     * name. Many getters switch on the global camera mode and read the ShadeFinderSetting in
     * shade-finder mode.
     */
    public static class BrandSetting {
        public boolean faceMeEnabled;
        public boolean shadeFinderEnabled;
        public boolean aiRecommendEnabled;
        public final String brandId;
        /**
         * Seconds before the no-face helpers fire; set from the toleranceTime custom property.
         */
        public int toleranceTime;
        /** The longest side of the pictures the brand's share mails upload (0: as taken). */
        public int uploadImageSize;
        /**
         * Delay of the idle-return task and of FaceMeSwitchingPageNoFaceIdleHelper; 0 in the
         * default brand.
         */
        public final int idleSeconds;
        public int countdownSeconds;
        public boolean showTopBar;
        public boolean showBottomBar;
        public int lookCount;
        public boolean autoCapture;
        public boolean showShare;
        public boolean showSave;
        public boolean showCompare;
        public String brandName;
        public boolean showLookButtons;
        /**
         * Defaults to Portrait, which isPortraitLocked treats as locked for any parsed brand.
         */
        public String orientation = "Portrait";
        public Rect cropRect = new Rect();
        public String returnLink = "";
        public String skincareLink = "";
        public boolean showCategories = true;
        public int rotation = 0;
        public int offsetX = -1000;
        public int offsetY = -1000;
        public String logoUrl = "";
        public String backgroundUrl = "";
        public String watermarkUrl = "";
        public List<String> categoryNames = Collections.emptyList();
        public List<CollageItem> collageItems = Collections.emptyList();
        public List<GuidHolder> lookItems = Collections.emptyList();
        public int intensity = 70;
        public List<String> shareTypes = new ArrayList<>();
        public List<String> lookGuids = Collections.emptyList();
        public BrandWallStyle brandWallStyle = BrandWallStyle.TWO_ROWS_THREE_COLUMN;
        public String brandWallTitle = "";
        public List<String> brandWallGuids = Collections.emptyList();
        public ExtraInfo extraInfo = new ExtraInfo();
        public String faceMeLink = "";
        public List<LookButtonInfo> lookButtons = new ArrayList<>();

        /**
         * JSON category names to live categories; used for hidden categories and for the
         * showLiveCamCategoryItems removals.
         */
        public static final Map<String, LiveCategoryCtrl.LiveCategory> categoriesByName;
        /**
         * Share target names as they appear in shareTo; the insertion order is the order used when
         * every target is allowed.
         */
        public static final Map<String, ShareActionType> shareTypeByName;
        /**
         * Names that go into defaultCategories instead of the hidden list; it holds only
         * "eye_lash".
         */
        public static final Map<String, LiveCategory> categoryAliases;
        public static final BrandSetting defaultSetting;
        public static final ShadeFinderSetting defaultShadeFinder;
        public static final List<LiveCategoryCtrl.LiveCategory> defaultCategories2;
        public boolean countlyDisableAll;
        public boolean countlyCustomEnabled;
        public int mode;
        public int width;
        public int height;
        public boolean disableFlipCam;
        public boolean hideBeautifySetting;
        public Rect borderArea = new Rect();
        public boolean skinSmoothEnabled = true;
        public int cameraTimer = 0;
        /**
         * faceReshape and eyeEnlarger start at -1000, which is also what applySetting stores when
         * the property has no value.
         */
        public int faceReshape = -1000;
        public int eyeEnlarger = -1000;
        /**
         * Reads the static default, so a BrandSetting created before that static is assigned gets
         * null; the static block orders the two for that reason.
         */
        public ShadeFinderSetting shadeFinder = BrandSetting.defaultShadeFinder;
        public Map<String, String> patternNames = Collections.emptyMap();
        public List<Long> brandWallCmsIds = Collections.emptyList();
        public List<String> allowLangs = Collections.emptyList();
        public EditSettings cameraSettings = new EditSettings();
        public ModeTextSettings brandWall = new ModeTextSettings();
        /**
         * Filled by parseHideLiveCamCategories with alias matches; getDefaultCategories returns it
         * outside shade-finder mode.
         */
        public final List<LiveCategory> defaultCategories = new ArrayList<>();
        public final String brandLogo;
        public final boolean allowCustomer;
        public final boolean allowShare;
        public final boolean allowLive;
        public final boolean allowEdit;
        public final String categoryLabel;
        public final boolean enablePrintFunction;
        public final String idleReturnLink;
        public final boolean qrcode;
        public final List<SkuInfo2> bundleItems;
        public final String subtitle;
        public final boolean skipEditRoom;
        public final boolean allowCompare;
        public final boolean allowSave;
        public final List<ShareActionProvider.ShareActionType> shareActionTypes;
        public final String titleText;
        public final String descriptionText;
        public final String buttonText;
        public final boolean hideLiveCamCategory;
        public final List<LiveCategoryCtrl.LiveCategory> liveCamCategoryItems;
        public final String lookUrl;
        public final String promoUrl;
        public final boolean isPromo;
        public final String captureButtonDeepLink;
        public final boolean hasLookHowTo;
        public final String bannerUrl;
        public final String bannerTitle;
        public final String bannerLink;
        /**
         * checkBrandSettingUpdate compares this with the server's value to decide whether to
         * refresh.
         */
        public final long lastModified;
        public final boolean autoPlay;
        public final List<String> guidList;
        public boolean hasCountlyEvents;
        public boolean accessibilityUi;
        public boolean alwaysShowBrandWall;
        public final long createdTime;
        public final String extraText;
        public final String extraUrl;
        public final String aiUserUploadUrl;
        public boolean showCustomers;
        public boolean badLightingToast;
        public Map<String, List<String>> countlyEvents;
        /**
         * Set from the JSON key "testing"; isBrandExpired applies the watermark period only to
         * brands where it is true.
         */
        public boolean needsSync;

        static {
            categoriesByName = ImmutableMap.<String, LiveCategory>builder()
                    .put("eye_shadow", LiveCategory.EYE_SHADOW)
                    .put("eyelashes", LiveCategory.EYELASHES)
                    .put("mascara", LiveCategory.MASCARA)
                    .put("eye_line", LiveCategory.EYE_LINER)
                    .put("look", LiveCategory.LOOKS)
                    .put("lipstick", LiveCategory.LIP_COLOR)
                    .put("blush", LiveCategory.BLUSH)
                    .put("eye_contact", LiveCategory.EYE_CONTACT)
                    .put("skin_toner", LiveCategory.FOUNDATION)
                    .put("eye_brow", LiveCategory.EYE_BROW)
                    .put("contour", LiveCategory.CONTOUR)
                    .put("highlight", LiveCategory.HIGHLIGHT)
                    .put("hair_dye", LiveCategory.HAIR_COLOR)
                    .build();
            shareTypeByName = ImmutableMap.<String, ShareActionType>builder()
                    .put("BeautyCircle", ShareActionType.BEAUTY_CIRCLE)
                    .put("Facebook", ShareActionType.FACEBOOK)
                    .put("Whatsapp", ShareActionType.WHATS_APP)
                    .put("Instagram", ShareActionType.INSTAGRAM)
                    .put("Instagram stories", ShareActionType.INSTAGRAM_STORIES)
                    .put("Email", ShareActionType.EMAIL)
                    .put("WeChat", ShareActionType.WECHAT)
                    .put("WeChat moments", ShareActionType.WECHAT_MOMENT)
                    .put("Line", ShareActionType.LINE)
                    .put("U", ShareActionType.U)
                    .put("Twitter", ShareActionType.TWITTER)
                    .put("Message", ShareActionType.MESSAGES)
                    .put("Weibo", ShareActionType.WEIBO)
                    .build();
            categoryAliases = ImmutableMap.<String, LiveCategory>builder()
                    .put("eye_lash", LiveCategory.EYELASHES)
                    .build();
            // defaultShadeFinder is assigned first because the shadeFinder field initializer
            // reads that static, so defaultSetting holds the shared default shade finder.
            // Swapping these two lines changes what defaultSetting holds.
            defaultShadeFinder = new ShadeFinderSetting();
            defaultSetting = new BrandSetting();
            defaultCategories2 = ImmutableList.of(LiveCategory.EYE_BROW, LiveCategory.CONTOUR,
                    LiveCategory.HIGHLIGHT, LiveCategory.HAIR_COLOR);
        }

        /**
         * The empty default brand: with no brand id, isActivated and isAvailable are false. Its
         * liveCamCategoryItems is an immutable empty list, unlike the mutable list a parsed brand
         * gets.
         */
        public BrandSetting() {
            brandId = "";
            brandLogo = "";
            allowCustomer = false;
            allowShare = false;
            allowLive = false;
            allowEdit = false;
            categoryLabel = "";
            enablePrintFunction = false;
            idleSeconds = 0;
            idleReturnLink = "";
            qrcode = false;
            bundleItems = Collections.emptyList();
            subtitle = "";
            skipEditRoom = false;
            allowCompare = false;
            allowSave = false;
            shareActionTypes = Collections.emptyList();
            titleText = "";
            descriptionText = "";
            buttonText = "";
            hideLiveCamCategory = false;
            liveCamCategoryItems = Collections.emptyList();
            lookUrl = "";
            promoUrl = "";
            isPromo = false;
            captureButtonDeepLink = "";
            hasLookHowTo = false;
            bannerUrl = "";
            bannerTitle = "";
            bannerLink = "";
            lastModified = 0L;
            autoPlay = false;
            guidList = Collections.emptyList();
            hasCountlyEvents = false;
            accessibilityUi = false;
            alwaysShowBrandWall = false;
            createdTime = 0L;
            extraText = "";
            extraUrl = "";
            aiUserUploadUrl = "";
            allowLangs = Collections.emptyList();
            cameraSettings = new EditSettings();
            brandWall = new ModeTextSettings();
            showCustomers = false;
            badLightingToast = false;
            countlyEvents = Collections.emptyMap();
        }

        /** A setting is activated once it was loaded for a brand (the default setting has no brand id). */
        public boolean isActivated() {
            return !TextUtils.isEmpty(brandId);
        }

        /** The session has started when the loaded brand setting is activated. */
        public boolean isStarted() {
            return isActivated();
        }

        /** Quick launch goes straight to the live camera, so it is on when the brand allows live. */
        public boolean isQuickLaunchOn() {
            return isActivated() && allowLive;
        }

        /** A brand's items apply only while its setting is loaded. */
        public boolean isApplicable() {
            return isActivated();
        }

        /** Whether the brand lets the customer save (the saved-brand items are shown only then). */
        public boolean getSavedBrand() {
            return allowSave;
        }

        // Keeps only the digits of the value; 0 when it is empty, "off" or not a supported mode.
        public static int parseAllowedCameraMode(String allowedCameraModes) {
            // Example: "10 sec" keeps "10" and gives 10 if CameraCtrl.SUPPORTED_MODES contains it,
            // else 0.
            if (TextUtils.isEmpty(allowedCameraModes) || "off".equalsIgnoreCase(allowedCameraModes) ) {
                return 0;
            }

            int mode = PriceParser.parseInt(allowedCameraModes.replaceAll("\\D+",""), 0);
            return (CameraCtrl.SUPPORTED_MODES.contains(mode))? mode: 0;
        }

        /**
         * In shade-finder mode this and the other mode-dependent getters read the shadeFinder
         * values instead of the brand's own.
         */
        public boolean isHideLiveCamCategory() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.hideLiveCamCategory;
                default:
                    return hideLiveCamCategory;
            }
        }

        /**
         * In shade-finder mode the hidden list is rebuilt on each call from the shade-finder
         * names, starting from the four always-hidden categories.
         */
        public List<LiveCategory> getLiveCategories() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.buildHiddenCategories();
                default:
                    return liveCamCategoryItems;
            }
        }

        /**
         * Shade-finder mode uses alias matches only.
         */
        public List<LiveCategory> getDefaultCategories() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.buildHiddenCategoriesByKey();
                default:
                    return defaultCategories;
            }
        }

        /**
         * The shade-finder border string is parsed with parseRect on each call.
         */
        public Rect getPrintBorderArea() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return parseRect(shadeFinder.printBorderArea);
                default:
                    return borderArea;
            }
        }

        public boolean hideBeautifySetting() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.isHideBeautifySetting;
                default:
                    return hideBeautifySetting;
            }
        }

        /**
         * In shade-finder mode the photo-on-server days; otherwise the photoOnSrvDays custom
         * property.
         */
        public int getMode() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.getPhotoOnSrvDays();
                default:
                    return mode;
            }
        }

        // Maps the mode value (1, 3, 7 or 30) to the matching time-limited file type.
        public NetworkFile.FileType getShareFileType() {
            switch (getMode()) {
                case 1:
                    return NetworkFile.FileType.TTL1;
                case 3:
                    return NetworkFile.FileType.TTL3;
                case 7:
                    return NetworkFile.FileType.TTL7;
                case 30:
                    return NetworkFile.FileType.TTL30;
                default:
                    return NetworkFile.FileType.Share;
            }
        }

        public int getWidth() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.getPrintWidth();
                default:
                    return width;
            }
        }

        public int getHeight() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.getPrintHeight();
                default:
                    return height;
            }
        }

        @SuppressWarnings("BooleanMethodIsAlwaysInverted")
        public boolean hasValidSize() {
            // Both sides must be positive; a missing or malformed printSize leaves them at 0.
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.getPrintWidth() > 0 && shadeFinder.getPrintHeight() > 0;
                default:
                    return this.width > 0 && this.height > 0;
            }
        }

        public boolean isSkipEditRoom() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.skipEditRoom;
                default:
                    return skipEditRoom;
            }
        }

        public String getCompareModeText() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.compareModeText;
                default:
                    return brandWall.getText();
            }
        }

        /**
         * One download component per non-empty guid in the aiRecommend pattern groups, with its
         * mode taken from the group's tag name.
         */
        public List<TemplateUtils.DownloadComponent> getDownloadComponents() {
            List<TemplateUtils.DownloadComponent> result = new ArrayList<>();
            for (ComponentGroup group : getAiRecommend().getPatternList()) {
                for (String guid : group.getGuidList()) {
                    if (!TextUtils.isEmpty(guid)) {
                        result.add(new TemplateUtils.DownloadComponent(
                                guid, TemplateUtils.DownloadComponent.Type.ID_SYSTEM,
                                TemplateConsts.modeFromTagName(group.getType()), YMKPrimitiveData.SourceType.DOWNLOAD));
                    }
                }
            }
            return result;
        }

        public final void parseBrandWall(JSONObject json) {
            // A missing brandWall object or cmsIdList array throws inside the try and is logged,
            // leaving brandWallCmsIds as it was.
            try {
                List<Long> ids = new ArrayList<>();
                JSONObject object = json.optJSONObject("brandWall");
                JSONArray array = object.optJSONArray("cmsIdList");
                for (int i = 0; i < array.length(); ++i) {
                    ids.add(array.optLong(i));
                }
                brandWallCmsIds = ids;
            } catch (Throwable t) {
                Log.errorThrowable("ConsultationModeUnit", "parseBrandWall exception", t);
            }
        }

        public final void parseCountlyEvent(JSONObject json) {
            // A missing object keeps the defaults; each named custom event is stored with an empty
            // list, and empty names are skipped.
            try {
                JSONObject object = json.optJSONObject("countlyEvent");
                if (object == null) {
                    return;
                }
                countlyDisableAll = object.optBoolean("isDisableAllCountlyEvent");
                countlyCustomEnabled = object.optBoolean("isEnableCustomCountlyEvent");
                JSONArray jsonArray = object.optJSONArray("customCountlyEventList");
                Map<String, List<String>> list = new HashMap<>();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String name = jsonArray.optString(i);
                        if (TextUtils.isEmpty(name)) {
                            continue;
                        }
                        list.put(name, Collections.<String>emptyList());
                    }
                }
                countlyEvents = list;
            } catch (Throwable t) {
                Log.errorThrowable("ConsultationModeUnit", "parseCountlyEvent exception", t);
            }
        }

        public final void parseCustomProperties(JSONObject json) {
            // Applies each name/value entry in order, so a later entry with the same name wins; an
            // entry that is not an object stops the loop and keeps what was applied before.
            JSONArray jsonArray = json.optJSONArray("customProperties");
            int size = (jsonArray != null)? jsonArray.length(): 0;
            try {
                for (int i = 0; i < size; ++i) {
                    applySetting(jsonArray.getJSONObject(i));
                }
            } catch (JSONException e) {
                Log.errorThrowable("ConsultationModeUnit", "parseCustomProperties exception", e);
            }
        }

        // The string lists top, bottom, right and left, separated by commas.
        public static Rect parseRect(String rectString) {
            // Example: "10,20,30,40" gives left 40, top 10, right 30, bottom 20; missing parts
            // stay 0 and parts after the fourth are ignored.
            if (TextUtils.isEmpty(rectString)) {
                return new Rect();
            }
            Integer[] rect = new Integer[4];
            Arrays.fill(rect, 0);
            List<String> list = Arrays.asList(rectString.split(","));
            int size = (list.size() >= 4)? 4: list.size();
            for (int i = 0; i < size; i++) {
                rect[i] = PriceParser.parseInt(list.get(i).trim());
            }
            return new Rect(rect[3], rect[0], rect[2], rect[1]);
        }

        /**
         * Keeps non-empty strings in order; a missing array gives an empty list.
         */
        public static List<String> parseAllowLangs(JSONObject json) {
            List<String> list = new ArrayList<>();
            JSONArray jsonArray = json.optJSONArray("allowLangs");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String lang = jsonArray.optString(i);
                    if (!TextUtils.isEmpty(lang)) {
                        list.add(lang);
                    }
                }
            }
            return list;
        }

        @NonNull
        public static Map<String, String> parsePatternNames(JSONObject json) {
            JSONArray items = json.optJSONArray("patternName");
            Map<String, String> map = new HashMap<>();
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null) {
                        String guid = item.optString("guid");
                        String name = item.optString("name");
                        if (!TextUtils.isEmpty(guid) && !TextUtils.isEmpty(name)) {
                            map.put(guid, name);
                        }
                    }
                }
            }
            return map;
        }

        /**
         * A null array throws inside the try and gives an empty list; empty strings in the array
         * are kept.
         */
        public static List<String> parseGuidList(JSONArray jsonArray) {
            List<String> guidList = new ArrayList<>();
            try {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    guidList.add(jsonArray.optString(i));
                }
            } catch (Throwable t) {
                Log.errorThrowable("ConsultationModeUnit", "parseMakeupItemGUIDs exception", t);
            }
            return guidList;
        }

        /**
         * Unknown names are dropped. A missing or empty array allows every target, so [] gives all
         * thirteen while ["Foo"] gives none.
         */
        public static List<ShareActionType> parseShareTargets(JSONArray jsonArray) {
            List<ShareActionType> shareList = new ArrayList<>();
            try {
                int size = (jsonArray != null)? jsonArray.length(): 0;
                for (int i = 0; i < size; ++i) {
                    ShareActionType type = shareTypeByName.get(jsonArray.getString(i));
                    if (type != null) {
                        shareList.add(type);
                    }
                }
                if (size == 0) {
                    shareList.addAll(shareTypeByName.values());
                }
            } catch (JSONException e) {
                Log.errorThrowable("ConsultationModeUnit", "parseShareTo exception", e);
            }
            return shareList;
        }

        /**
         * Each entry becomes an SkuInfo2 with customerId as its id and imgURL as its name; a
         * missing customerList gives an empty list.
         */
        public static List<SkuInfo2> parseCustomerList(JSONObject json) {
            List<SkuInfo2> customerList = new ArrayList<>();
            try {
                JSONArray jsonArray = json.getJSONArray("customerList");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    SkuInfo2 bundle = new SkuInfo2.Builder().setSkuId(
                            item.optLong("customerId")).setName(item.optString("imgURL")).build();
                    customerList.add(bundle);
                }
            } catch (JSONException e) {
                Log.errorThrowable("ConsultationModeUnit", "parseCustomerList exception", e);
            }
            return customerList;
        }

        @NonNull
        public static List<String> parseCollagesList(JSONObject json) {
            List<String> collagesList = new ArrayList<>();
            JSONArray jsonArray = json.optJSONArray("collagesList");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String guid = jsonArray.optString(i);
                    if (!TextUtils.isEmpty(guid)) {
                        collagesList.add(guid);
                    }
                }
            }
            return collagesList;
        }

        @NonNull
        public static List<CollageItem> parseItemList16x9(JSONObject json) {
            JSONArray jsonArray = json.optJSONArray("itemList_16x9");
            if (jsonArray != null) {
                try {
                    List<CollageItem> itemList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        itemList.add(new CollageItem(jsonArray.getJSONObject(i)));
                    }
                    return itemList;
                } catch (Throwable t) {
                    return Collections.emptyList();
                }
            } else {
                return Collections.emptyList();
            }
        }

        @NonNull
        public static List<GuidHolder> parseItemSetList(JSONObject json) {
            JSONArray jsonArray = json.optJSONArray("itemSetList");
            if (jsonArray != null) {
                try {
                    List<GuidHolder> itemList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        itemList.add(new GuidHolder(jsonArray.getJSONObject(i)));
                    }
                    return itemList;
                } catch (Throwable t) {
                    return Collections.emptyList();
                }
            } else {
                return Collections.emptyList();
            }
        }

        /**
         * A missing lookHowto array is logged and gives an empty list.
         */
        public static List<LookButtonInfo> parseLookHowTo(JSONObject json) {
            List<LookButtonInfo> lookList = new ArrayList<>();
            try {
                JSONArray jsonArray = json.getJSONArray("lookHowto");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    LookButtonInfo look = new LookButtonInfo(item);
                    lookList.add(look);
                }
            } catch (JSONException e) {
                Log.errorThrowable("ConsultationModeUnit", "parseLookHowTo exception", e);
            }
            return lookList;
        }

        /**
         * Brands parsed before an error are kept; a null object or missing brandList gives an
         * empty list.
         */
        public static List<BrandSetting> parseBrandList(JSONObject brandObject) {
            List<BrandSetting> brandList = new ArrayList<>();
            if (brandObject == null) {
                return brandList;
            }
            try {
                JSONArray jsonArray = brandObject.getJSONArray("brandList");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    BrandSetting brand = new BrandSetting(item);
                    brandList.add(brand);
                }
            } catch (Throwable t) {
                Log.errorThrowable("ConsultationModeUnit", "parseBrandSetting exception", t);
            }
            return brandList;
        }
        public boolean aiRecommendFlag;
        public boolean bipaRequired;
        public ComponentSource aiRecommend;

        /**
         * Defaults are set first so parse steps that fail leave usable values.
         * liveCamCategoryItems is parsed before the custom properties because
         * showLiveCamCategoryItems removes entries from that mutable list.
         */
        public BrandSetting(final JSONObject jo) {
            this.cameraSettings = new EditSettings();
            this.aiRecommend = new ComponentSource();
            this.shadeFinder = BrandSetting.getDefaultShadeFinder();
            this.brandWall = new ModeTextSettings();
            this.extraInfo = new ExtraInfo();
            this.brandId = jo.optString("brandId");
            this.brandLogo = jo.optString("url");
            this.allowCustomer = jo.optBoolean("detailPage");
            this.allowShare = jo.optBoolean("showPerfect");
            this.allowLive = jo.optBoolean("showECLink");
            this.allowEdit = jo.optBoolean("luxury");
            this.categoryLabel = jo.optString("makeupCamDeepLink");
            this.enablePrintFunction = jo.optBoolean("enablePrintFunction");
            this.idleSeconds = jo.optInt("idleSeconds");
            this.idleReturnLink = jo.optString("idleReturnLink");
            this.qrcode = jo.optBoolean("qrcode");
            this.bundleItems = parseCustomerList(jo);
            this.subtitle = jo.optString("waterMark");
            this.skipEditRoom = jo.optBoolean("skipEditRoom");
            this.allowCompare = jo.optBoolean("enterCollagePage");
            // allowSave means the shareTo array is present and non-empty, while shareActionTypes
            // falls back to every target when it is not.
            final JSONArray shareArray = jo.optJSONArray("shareTo");
            this.allowSave = BrandSetting.hasShareToArray(shareArray);
            this.shareActionTypes = parseShareTargets(shareArray);
            this.titleText = jo.optString("version");
            this.descriptionText = jo.optString("mailSubject");
            this.buttonText = jo.optString("mailContent");
            this.hideLiveCamCategory = jo.optBoolean("hideLiveCamCategory");
            this.liveCamCategoryItems = this.parseHideLiveCamCategories(jo);
            this.lookUrl = jo.optString("shopInfoURL");
            this.promoUrl = jo.optString("webpageURL");
            this.isPromo = jo.optBoolean("showColorNumber");
            this.captureButtonDeepLink = jo.optString("captureButtonDeepLink");
            this.hasLookHowTo = jo.optBoolean("uiWebPage");
            this.bannerUrl = jo.optString("uiWebPageZipURL");
            this.bannerTitle = jo.optString("coBrandingLogoURL");
            this.bannerLink = jo.optString("sharedCollageResult");
            this.lastModified = jo.optLong("lastModified");
            this.autoPlay = jo.optBoolean("detailButtonInMakeupCam", false);
            this.guidList = parseAllowLangs(jo);
            this.needsSync = jo.optBoolean("testing", false);
            this.createdTime = jo.optLong("flushDelayInterval");
            this.extraText = jo.optString("webPageForGetPhotoURL");
            this.extraUrl = jo.optString("s3Region");
            this.aiUserUploadUrl = jo.optString("aiUserUploadURL");
            this.allowLangs = parseGuidList(jo.optJSONArray("makeupItemGUIDs"));
            this.parseCustomProperties(jo);
            this.brandWall = ModeTextSettings.parseCustomProperties(jo);
            this.parseFreeJson(jo);
            this.parseExtraInfo(jo);
        }

        /** The brand's makeup-camera deep link ("makeupCamDeepLink"): the feature a capture goes on to; "" for none. */
        public String getRedirectFeatureUrl() {
            return categoryLabel;
        }

        /** A capture goes on to the collage page ("enterCollagePage"). */
        public boolean isRedirectToCollage() {
            return allowCompare;
        }

        /** A capture goes on to the detail page ("detailPage"). */
        public boolean isRedirectToDetail() {
            return allowCustomer;
        }

        // Applies one {"name", "value"} entry of the brand's custom properties.
        public final void applySetting(final JSONObject json) {
            // Unknown names are ignored. Integer and boolean values go through optInt and
            // optBoolean, so a missing or wrong-typed value gives 0 or false, except the two
            // beautify face values, which fall back to -1000.
            final String name = json.optString("name");
            if (TextUtils.isEmpty(name)) {
                return;
            }
            switch (name) {
                case "photoOnSrvDays":
                    this.mode = json.optInt("value");
                    break;
                case "toleranceTime":
                    this.toleranceTime = json.optInt("value");
                    break;
                case "uploadImageSize":
                    this.uploadImageSize = json.optInt("value");
                    break;
                case "ymkOrientation":
                    this.orientation = json.optString("value");
                    break;
                case "testIdAfterDaysShowWatermark":
                    this.watermarkDays = json.optInt("value");
                    break;
                case "parameterOfECLink":
                    this.ecParameter = json.optString("value");
                    break;
                case "expiredPageURL":
                    this.expiredPageUrl = json.optString("value");
                    break;
                case "virtualTryonFilterURL":
                    this.virtualTryonFilterUrl = json.optString("value");
                    break;
                case "isDisableFlipCamBtn":
                    this.disableFlipCam = json.optBoolean("value");
                    break;
                case "isEnableColorChips":
                    this.enableColorChips = json.optBoolean("value");
                    break;
                case "isEnableBadLightingToast":
                    this.badLightingToast = json.optBoolean("value");
                    break;
                case "beautifySettingIsEnableSkinSmooth":
                    this.skinSmoothEnabled = json.optBoolean("value");
                    break;
                case "isUseCamera2API":
                    this.showCustomers = json.optBoolean("value");
                    break;
                case "beautifySettingSkinSmootherIntensity":
                    this.skinSmootherIntensityValue = json.optInt("value");
                    break;
                case "isAlwaysShowBrandWall":
                    this.alwaysShowBrandWall = json.optBoolean("value");
                    break;
                case "isEnableStoreFilter":
                    this.hasCountlyEvents = json.optBoolean("value");
                    break;
                case "isEnableFacialRecognition":
                    this.enableFacialRecognition = json.optBoolean("value");
                    break;
                case "purQRwithStoreInfoURL":
                    this.purchaseQrStoreInfoUrl = json.optString("value");
                    break;
                case "uiModeForEyebrowMakeupCam":
                    this.uiModeForEyebrowMakeupCam = json.optString("value");
                    break;
                case "printSize":
                    parsePrintSize(json.optString("value"));
                    break;
                case "printBorderArea":
                    this.borderArea = parseRect(json.optString("value"));
                    break;
                case "isTrialBrandID":
                    this.trialBrandId = json.optBoolean("value");
                    break;
                case "isEnableAccessibilityUI":
                    this.accessibilityUi = json.optBoolean("value");
                    break;
                case "hairColorCamIsShowIcon":
                    this.hairColorCamShowIcon = json.optBoolean("value");
                    break;
                case "beautifySettingFaceReShape":
                    this.faceReshape = json.optInt("value", -1000);
                    break;
                case "beautifySettingEyeEnlarger":
                    this.eyeEnlarger = json.optInt("value", -1000);
                    break;
                case "isHideBeautifySetting":
                    this.hideBeautifySetting = json.optBoolean("value");
                    break;
                case "beautifySettingCameraTimer":
                    this.cameraTimer = parseAllowedCameraMode(json.optString("value"));
                    break;
                case "enableProductNameTwoRow":
                    this.productNameTwoRowItems = Arrays.asList(json.optString("value").split(","));
                    break;
                case "removeAutoApplyByCategory":
                    this.removeAutoApplyCategories = Arrays.asList(json.optString("value").split(","));
                    break;
                case "enableKissTryCategoryItems":
                    this.kissTryCategoryItems = Arrays.asList(json.optString("value").split(","));
                    break;
                // Names listed here are shown again: each known category is removed from
                // liveCamCategoryItems, e.g. "hair_dye" removes the HAIR_COLOR that
                // parseHideLiveCamCategories added by default.
                case "showLiveCamCategoryItems":
                    try {
                        final List<String> showedItems = Arrays.asList(json.optString("value").split(","));
                        if (!CollectionUtils.isEmpty(showedItems)) {
                            for (int i = 0; i < showedItems.size(); ++i) {
                                String item = showedItems.get(i);
                                LiveCategoryCtrl.LiveCategory liveCategory = categoriesByName.get(item);
                                if (liveCategory != null) {
                                    this.liveCamCategoryItems.remove(liveCategory);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        Log.debug("ConsultationModeUnit", "" + e);
                    }
                    break;
                case "sharedCollageResultOrientation":
                    this.sharedCollageOrientation = json.optString("value", "Portrait");
                    break;
                case "brandWallStyle":
                    this.brandWallStyle = BrandWallStyle.fromCode(json.optString("value", BrandWallStyle.TWO_ROWS_THREE_COLUMN.getCode()), BrandWallStyle.TWO_ROWS_THREE_COLUMN);
                    break;
                default:
                    break;
            }
        }

        public final void parseFreeJson(final JSONObject json) {
            // A missing freeJSON object aborts at the first line and every free-form field keeps
            // its default; a later failure keeps what was parsed before it.
            try {
                JSONObject freeJson = json.getJSONObject("freeJSON");
                this.virtualTryonList = parseLookHowTo(freeJson);
                this.chooseGuideUrl = freeJson.optString("chooseGuideWebpageURL");
                this.itemPurchaseRedirect = freeJson.optString("itemPurchaseRedirect");
                this.guideItemGuids = parseCollagesList(freeJson);
                this.collageItems = parseItemList16x9(freeJson);
                this.shareItems = parseItemSetList(freeJson);
                String aiRecommendJson = freeJson.optString("aiRecommend");
                this.aiRecommendFlag = !TextUtils.isEmpty(aiRecommendJson);
                // aiRecommendFlag records whether the entry exists at all; without it a default
                // ComponentSource is used.
                this.aiRecommend = !aiRecommendFlag ? new ComponentSource() : GsonHelper.JsonCodec.fromJson(aiRecommendJson, ComponentSource.class);
                this.bipaRequired = freeJson.optBoolean("bipaRequired", false);
                this.extraLinks = parsePatternNames(freeJson);

                this.parseSkinCare(freeJson);
                this.parseBrandWall(freeJson);

                String customCameraBtnJson = freeJson.optString("customCameraBtn");
                cameraSettings = TextUtils.isEmpty(customCameraBtnJson) ? new EditSettings() : GsonHelper.JsonCodec.fromJson(customCameraBtnJson, EditSettings.class);

                String shadeFinderJson = freeJson.optString("shadeFinder");
                // No shadeFinder entry keeps the shared default instance, which hasBrandChanged
                // relies on.
                shadeFinder = TextUtils.isEmpty(shadeFinderJson) ? defaultShadeFinder : GsonHelper.JsonCodec.fromJson(shadeFinderJson, ShadeFinderSetting.class);

                this.parseCountlyEvent(freeJson);
            } catch (JSONException e) {
                Log.errorThrowable("ConsultationModeUnit", "parseFreeJson exception", e);
            }
        }

        public final void parseExtraInfo(final JSONObject json) {
            final String data = json.optString("extraInfo");
            this.extraInfo = TextUtils.isEmpty(data) ? new ExtraInfo() : GsonHelper.JsonCodec.fromJson(data, ExtraInfo.class);
        }

        // Collects the categories hidden from the live camera; categories matched by key are also remembered.
        public final List<LiveCategoryCtrl.LiveCategory> parseHideLiveCamCategories(final JSONObject json) {
            JSONArray array = json.optJSONArray("hideLiveCamCategoryItems");
            // Always starts from the four default hidden categories. Example: ["lipstick",
            // "eye_lash"] also hides LIP_COLOR and puts EYELASHES in defaultCategories, since
            // "eye_lash" is only an alias.
            List<LiveCategoryCtrl.LiveCategory> hiddenCategories = new ArrayList<>(defaultCategories2);
            try {
                int length = array != null ? array.length() : 0;
                for (int i = 0; i < length; i++) {
                    String item = array.getString(i);
                    if (!TextUtils.isEmpty(item)) {
                        LiveCategoryCtrl.LiveCategory keyCategory = categoryAliases.get(item);
                        if (keyCategory != null) {
                            this.defaultCategories.add(keyCategory);
                        }
                    }
                    LiveCategoryCtrl.LiveCategory liveCategory = categoriesByName.get(item);
                    if (liveCategory != null) {
                        hiddenCategories.add(liveCategory);
                    }
                }
            } catch (JSONException e) {
                Log.errorThrowable("ConsultationModeUnit", "parseHideLiveCamCategoryItems exception", e);
            }
            return hiddenCategories;
        }

        // Parses a print size written as "<width>x<height>".
        public final void parsePrintSize(final String size) {
            // "600x400" or "600X400" sets width 600 and height 400; a value without exactly one
            // separator leaves both unchanged.
            if (TextUtils.isEmpty(size)) {
                return;
            }
            String[] parts = size.split("[xX]");
            if (parts.length == 2) {
                this.width = PriceParser.parseInt(parts[0].trim());
                this.height = PriceParser.parseInt(parts[1].trim());
            }
        }

        public final void parseSkinCare(final JSONObject json) {
            // A missing skinCare object is logged and hideSkinAge stays false.
            try {
                this.hideSkinAge = json.getJSONObject("skinCare").optBoolean("isHideSkinAge");
            } catch (JSONException e) {
                Log.errorThrowable("ConsultationModeUnit", "parseSkinCare exception", e);
            }
        }

        public static boolean hasShareToArray(final JSONArray array) {
            return array != null && array.length() > 0;
        }

        public static ShadeFinderSetting getDefaultShadeFinder() {
            return defaultShadeFinder;
        }

        public static BrandSetting getDefaultBrand() {
            return defaultSetting;
        }

        public static boolean hasLookHowTo(final BrandSetting setting) {
            return setting.hasLookHowTo;
        }

        public static List getDefaultLiveCategories() {
            return defaultCategories2;
        }

        public static Map getCategoriesByName() {
            return categoriesByName;
        }

        public static Map getCategoriesByKey() {
            return categoryAliases;
        }

        public static String getIdleReturnLink(final BrandSetting setting) {
            return setting.idleReturnLink;
        }

        public static int getIdleSeconds(final BrandSetting setting) {
            return setting.idleSeconds;
        }

        public static boolean isAiRecommendSet(final BrandSetting setting) {
            return setting.aiRecommendFlag;
        }

        public String getS3Region() {
            return this.extraUrl;
        }

        public int getWatermarkDays() {
            return this.watermarkDays;
        }

        public boolean isShowECLink() {
            return allowLive;
        }

        public boolean isSkinSmoothEnabled() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.beautifySettingIsEnableSkinSmooth;
                default:
                    return this.skinSmoothEnabled;
            }
        }

        public int getCameraTimer() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.getCameraTimerSeconds();
                default:
                    return this.cameraTimer;
            }
        }

        public int getSkinSmootherIntensity() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.beautifySettingSkinSmootherIntensity;
                default:
                    return this.skinSmootherIntensityValue;
            }
        }

        public int getFaceReshape() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.beautifySettingFaceReShape;
                default:
                    return this.faceReshape;
            }
        }

        public int getEyeEnlarger() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.beautifySettingEyeEnlarger;
                default:
                    return this.eyeEnlarger;
            }
        }

        @NonNull
        public List<String> getAllItemGuids() {
            return ImmutableList.<String>builder().addAll(this.lookGuids).addAll(this.getCollageItemGuids()).build();
        }

        public List<SkuInfo2> getBundleItems() {
            return bundleItems;
        }

        public ComponentSource getAiRecommend() {
            return aiRecommend;
        }

        public boolean isShowPerfect() {
            return allowShare;
        }

        public int getToleranceTime() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.toleranceTime;
                default:
                    return this.toleranceTime;
            }
        }

        public List<String> getShareItemGuids() {
            List<String> result = new ArrayList<>();
            for (GuidHolder gh : this.shareItems) {
                result.add(gh.getGuid());
            }
            return result;
        }

        public long getLastModified() {
            return this.lastModified;
        }

        public boolean isHideBeautifySetting() {
            return this.hideBeautifySetting;
        }

        public boolean isAlwaysShowBrandWall() {
            return alwaysShowBrandWall;
        }

        public boolean hasWebContent() {
            return isWebViewerUrl() || hasDeepLinkRedirect();
        }

        public boolean isStoreFilterEnabled() {
            return this.hasCountlyEvents;
        }

        public String getAiUserUploadUrl() {
            return this.aiUserUploadUrl;
        }

        public boolean isEnterCollagePage() {
            return allowCompare;
        }

        public boolean isAiRecommendEnabled() {
            return this.aiRecommendFlag;
        }

        /** The brand's consultation needs the BIPA consent before the camera opens. */
        public boolean isBipaRequired() {
            return this.bipaRequired;
        }

        public boolean isFacialRecognitionEnabled() {
            return this.enableFacialRecognition;
        }

        public boolean isTrialBrand() {
            return this.trialBrandId;
        }

        public boolean isPrintFunctionEnabled() {
            return this.enablePrintFunction;
        }

        public List<String> getMakeupItemGuids() {
            return Collections.unmodifiableList(this.allowLangs);
        }

        public String getMakeupCamDeepLink() {
            return categoryLabel;
        }

        public String getWebPageForGetPhotoUrl() {
            return this.extraText;
        }

        public String getWebpageUrl() {
            return this.promoUrl;
        }

        public List<String> getBrandWallList() {
            return this.brandWall.turnOnCategories;
        }

        public boolean isQrCode() {
            return this.qrcode;
        }

        /**
         * An empty sharedCollageResult shows every part; otherwise a part shows only when its
         * token (here "photoOnly") appears in the string. isCoBrandingLogoVisible and
         * isProductDetailVisible follow the same rule.
         */
        public boolean isPhotoOnlyVisible() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return TextUtils.isEmpty(shadeFinder.sharedCollageResult) || shadeFinder.sharedCollageResult.contains("photoOnly");
                default:
                    return TextUtils.isEmpty(this.bannerLink) || this.bannerLink.contains("photoOnly");
            }
        }

        public List<String> getCollageItemGuids() {
            List<String> result = new ArrayList<>();
            for (CollageItem collage : collageItems) {
                if (CollageItem.isCollage(collage)) {
                    result.add(CollageItem.getGuid(collage));
                }
            }
            return result;
        }

        public EditSettings getCameraSettings() {
            return cameraSettings;
        }

        public boolean isCompareUp() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return "up".equals(shadeFinder.compareModeLocation);
                default:
                    return this.brandWall.isLocationUp();
            }
        }

        public boolean isCompareModeEnabled() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.isEnableCompareMode;
                default:
                    return this.brandWall.compareModeEnabled;
            }
        }

        public String getItemPurchaseRedirect() {
            return itemPurchaseRedirect;
        }

        public void openWebViewer(final Activity activity) {
            // Needs a guide URL and a brand id. The path adds the brand id, saved store id and
            // saved BA id, e.g. guide/B1/S7/A3, and opens it in the web viewer without its top
            // bar.
            if (!TextUtils.isEmpty(this.chooseGuideUrl) && !TextUtils.isEmpty(brandId)) {
                final String url = this.chooseGuideUrl + "/" + this.brandId + "/" + ConsultationModeUnit.getSavedBrandName() + "/" + ConsultationModeUnit.getSavedSessionId();
                final Intent intent = new Intent(activity, WebViewerExActivity.class);
                intent.putExtra("RedirectUrl", url);
                intent.putExtra("HideTopBar", true);
                activity.startActivity(intent);
                StatusManager.getDefault().setImagePath("webViewerExActivity");
            }
        }

        public boolean isCoBrandingLogoVisible() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return TextUtils.isEmpty(shadeFinder.sharedCollageResult) || shadeFinder.sharedCollageResult.contains("CoBrandingLogo");
                default:
                    return TextUtils.isEmpty(this.bannerLink) || this.bannerLink.contains("CoBrandingLogo");
            }
        }

        public boolean isAdvancedMode() {
            // Only the exact value "Advanced" turns it on.
            return !TextUtils.isEmpty(this.uiModeForEyebrowMakeupCam) && "Advanced".equals(this.uiModeForEyebrowMakeupCam);
        }

        public boolean isFlipCamDisabled() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return this.shadeFinder.isDisableFlipCamBtn;
                default:
                    return this.disableFlipCam;
            }
        }

        public boolean isLandscapeOrientation() {
            return !TextUtils.isEmpty(orientation) && "Landscape".equals(orientation);
        }

        /** A brand's camera is held in portrait unless it asks for landscape; with no brand setting nothing is locked. */
        public boolean isPortraitLocked() {
            return !isDefaultSetting(this) && "Portrait".equalsIgnoreCase(orientation);
        }

        public int getOrientationCode() {
            return this.isLandscapeOrientation() ? 1 : 0;
        }

        /**
         * Reads the shared collage orientation, not the camera orientation.
         */
        public boolean isPortraitOrientation() {
            return "Portrait".equalsIgnoreCase(sharedCollageOrientation);
        }

        public boolean isShowColorNumber() {
            return this.isPromo;
        }

        public boolean isProductDetailVisible() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return TextUtils.isEmpty(shadeFinder.sharedCollageResult) || shadeFinder.sharedCollageResult.contains("ProductDetail");
                default:
                    return TextUtils.isEmpty(this.bannerLink) || this.bannerLink.contains("ProductDetail");
            }
        }

        public List<String> getHiddenItems() {
            return this.guidList;
        }

        public boolean isShareToEnabled() {
            return this.allowSave;
        }

        public List<ShareActionProvider.ShareActionType> getShareActionTypes() {
            return this.shareActionTypes;
        }

        public String getBrandId() {
            return this.brandId;
        }

        public int getUploadImageSize() {
            return this.uploadImageSize;
        }

        public String getUrl() {
            return this.brandLogo;
        }

        public boolean hasUrl() {
            return !TextUtils.isEmpty(this.brandLogo);
        }

        public String getMailSubject() {
            return descriptionText;
        }

        public String getMailContent() {
            return buttonText;
        }

        public List<String> getRemoveAutoApplyCategories() {
            return removeAutoApplyCategories;
        }

        public String getUiWebPageZipUrl() {
            return this.bannerUrl;
        }

        public String getWaterMark() {
            return subtitle;
        }

        public String getCoBrandingLogoUrl() {
            return bannerTitle;
        }

        public List<String> getKissTryCategoryItems() {
            return kissTryCategoryItems;
        }

        public List<String> getProductNameTwoRowItems() {
            return productNameTwoRowItems;
        }

        public String getExpiredPageUrl() {
            return expiredPageUrl;
        }

        public long getSyncIntervalMillis() {
            // A fixed five minutes (300000 ms) for every brand.
            return 300000L;
        }

        public List<LookButtonInfo> getVirtualTryonList() {
            return virtualTryonList;
        }

        // Replaces the "{storeID}" placeholder (any case) with the saved store value.
        public String getEcLinkParameter() {
            // Example: "store={StoreID}&x=1" with saved store "S7" gives "store=S7&x=1".
            return Pattern.compile("\\{storeID\\}", Pattern.CASE_INSENSITIVE).matcher(ecParameter).replaceAll(ConsultationModeUnit.getSavedBrandName());
        }

        public boolean isShowCustomers() {
            return showCustomers;
        }

        /** The brand's shop-info page, opened with the brand, store, guide and SKU as query parameters. */
        public String getLaunchUrl() {
            return lookUrl;
        }

        /** The brand's looks in the order the brand set them. */
        public List<String> getLookOrder() {
            return lookGuids;
        }

        public String getPurchaseQrStoreInfoUrl() {
            return purchaseQrStoreInfoUrl;
        }

        public ShadeFinderSetting getShadeFinder() {
            return shadeFinder;
        }

        public Map<String, List<String>> getExtraKeyValues() {
            return extraKeyValues;
        }

        public String getVirtualTryonFilterUrl() {
            return virtualTryonFilterUrl;
        }

        public boolean isWebViewerUrl() {
            // The brand's url value counts as a web page when ActionUrlHelper sees an HTTP URL,
            // and as a deep-link redirect when it is an action URL; hasWebContent accepts either.
            return !TextUtils.isEmpty(this.getUrl()) && ActionUrlHelper.isHttpUrl(this.getUrl());
        }

        public boolean hasDeepLinkRedirect() {
            return ActionUrlHelper.isActionUrl(getUrl());
        }

        @NonNull
        public Map<String, String> getExtraLinks() {
            return this.extraLinks;
        }

        public Map<String, String> extraLinks = Collections.emptyMap();
        public boolean hideSkinAge;
        public boolean enableColorChips;
        public boolean trialBrandId;
        public boolean enableFacialRecognition = false;
        public int watermarkDays;
        public String purchaseQrStoreInfoUrl = "";
        public String uiModeForEyebrowMakeupCam = "";

        public boolean hairColorCamShowIcon;

        public String ecParameter = "";
        public String chooseGuideUrl = "";
        public String itemPurchaseRedirect = "";
        public String expiredPageUrl = "";
        public List<String> guideItemGuids = Collections.emptyList();
        public List<GuidHolder> shareItems = Collections.emptyList();
        public String sharedCollageOrientation = "Portrait";
        public int skinSmootherIntensityValue = 70;
        public List<String> productNameTwoRowItems = new ArrayList<>();
        public List<String> removeAutoApplyCategories = Collections.emptyList();
        public List<String> kissTryCategoryItems = Collections.emptyList();
        public List<Long> idList = Collections.emptyList();


        public List<LookButtonInfo> virtualTryonList = new ArrayList<>();
        public String virtualTryonFilterUrl;

        public Map<String, List<String>> extraKeyValues;

        // ---- what callers read through ConsultationModeUnit.getInstance() ----

        public boolean isEnabled() {
            return ConsultationModeUnit.isConsultEnabled();
        }

        public boolean isConsultationMode() {
            return ConsultationModeUnit.isConsultationMode();
        }

        public boolean isAvailable() {
            return !TextUtils.isEmpty(brandId);
        }

        public int getRotation() {
            return rotation;
        }

        public String getStoreId() {
            return ConsultationPrefs.getStoreId();
        }

        public boolean isAiRecommendMode() {
            return isAiRecommendEnabled();
        }

        public List<LiveCategory> getConsultationCategories() {
            return getDefaultCategories();
        }

        /**
         * The live-camera categories the brand hides.
         */
        public List<LiveCategory> getRemovedCategories() {
            return isHideLiveCamCategory() ? getLiveCategories() : Collections.<LiveCategory>emptyList();
        }

        public boolean isCategoryFilterEnabled() {
            return isHideLiveCamCategory();
        }

        /** Callers' other names for getMailSubject, getMailContent and getPromotionPageUrl. */
        public String getEmailSubject() {
            return getMailSubject();
        }

        public String getEmailContent() {
            return getMailContent();
        }

        public String getPromotionUrl() {
            return getPromotionPageUrl();
        }

        public String getPromotionPageUrl() {
            return getWebpageUrl();
        }

        public String getExtraQuery() {
            return getEcLinkParameter();
        }

        public int getInitialMode() {
            return getMode();
        }

        public List<String> getConsultationTypes() {
            return categoryNames;
        }

        public List<String> getLiveTypes() {
            // Lower-case enum names using the US locale, so the mapping does not depend on the
            // device language, e.g. HAIR_COLOR gives "hair_color".
            List<String> types = new ArrayList<>();
            for (LiveCategory category : getLiveCategories()) {
                types.add(category.name().toLowerCase(Locale.US));
            }
            return types;
        }

        public ComponentSource getPatternConfig() {
            return getAiRecommend();
        }

        public String getDeepLink() {
            return getMakeupCamDeepLink();
        }

        /**
         * Code from the brandWallStyle property, then column count and items per page: "2_4" gives
         * 4 columns and 8 items per page.
         */
        public enum BrandWallStyle {
            ONE_ROW_FOUR_COLUMNS("1", 4, 4),
            TWO_ROWS_THREE_COLUMN("2", 3, 6),
            TWO_ROWS_FOUR_COLUMNS("2_4", 4, 8);

            private final String brandWallStyle;
            private final int numOfColumn;
            private final int maxItemPerPage;

            BrandWallStyle(String style, int columnCount, int itemCount) {
                this.brandWallStyle = style;
                this.numOfColumn = columnCount;
                this.maxItemPerPage = itemCount;
            }

            /**
             * @param expectedStyle The style to match
             * @param defaultStyle  A default value if nothing matches.
             * @return the matching style, or <code>defaultStyle</code>.
             */
            public static BrandWallStyle fromCode(final String expectedStyle, @NonNull final BrandWallStyle defaultStyle) {
                // Exact code match; an empty or unknown code returns defaultStyle.
                if (!StringUtils2.isEmpty(expectedStyle)) {
                    for (BrandWallStyle style : values()) {
                        if (style.brandWallStyle.equals(expectedStyle)) {
                            return style;
                        }
                    }
                }

                return defaultStyle;
            }

            public final String getCode() {
                return this.brandWallStyle;
            }

            public final int getMaxItemPerPage() {
                return maxItemPerPage;
            }

            public final int getNumOfColumn() {
                return numOfColumn;
            }
}

        public boolean isCountlyDisableAll() {
            return countlyDisableAll;
        }

        public List<Long> getBrandWallCmsIds() {
            return Collections.unmodifiableList(brandWallCmsIds);
        }

        public BrandWallStyle getBrandWallStyle() {
            return brandWallStyle;
        }

        public boolean isAllowCustomer() {
            return allowCustomer;
        }

        public List<String> getGuideItemGuids() {
            return guideItemGuids;
        }

        public boolean isAllowShare() {
            return allowShare;
        }

        public boolean isNeedsSync() {
            return needsSync;
        }

        public boolean isAccessibilityUi() {
            return accessibilityUi;
        }

        public boolean isBadLightingToast() {
            return badLightingToast;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getCaptureButtonDeepLink() {
            return captureButtonDeepLink;
        }

        public boolean isCountlyCustomEnabled() {
            return countlyCustomEnabled;
        }
}
    public static volatile int consultationState = 1;
    public static boolean consultationEnabled;
    public static JSONObject consultationJson;
    public static boolean firstLaunch = true;
    public static volatile int state = 1;
    public static boolean active;
    public static boolean locationUpdated;
    @NonNull
    public static Rect areaRect = new Rect();
    @GuardedBy("lock")
    public static final Map<Long, LocationCallback> callbacks = Collections.synchronizedMap(new HashMap<>());

    /**
     * Gson shape of freeJSON's shadeFinder object, holding the values the mode-dependent
     * BrandSetting getters use in shade-finder mode. Field names are the JSON keys except where
     * SerializedName gives another.
     */
    @Gsonlizable
    public static final class ShadeFinderSetting {
        public final boolean isEnableSurveyForm;

        public final String enableSurveyForm;

        public final boolean isEnableDetectSkinToneInLiveCam;

        public final boolean isDisableCaptureBtnWOMakeupEffect;

        public final String captureBtnStyle;

        private final List<LocalizedText> captureBtnText;

        public final boolean isDisableFlipCamBtn;

        public final boolean isHideBeautifySetting;

        private final String beautifySettingCameraTimer;

        public final boolean beautifySettingIsEnableSkinSmooth;

        public final int beautifySettingFaceReShape;

        public final int beautifySettingEyeEnlarger;

        public final int beautifySettingSkinSmootherIntensity;

        public final boolean hideLiveCamCategory;

        private final List<String> hideLiveCamCategoryItems;

        public final boolean isHideEffectPanelBtn;

        public final boolean isRemoveCategoryName;

        public final boolean skipEditRoom;

        public final int toleranceTime;

        public final boolean isEnableCompareMode;

        @SerializedName(value = "compareMode_EffectArea")
        public final String compareModeEffectArea;

        public final boolean isEnableCompareModeDefault;

        @SerializedName(value = "compareMode_Location")
        public final String compareModeLocation;

        @SerializedName(value = "compareMode_Text")
        public final String compareModeText;

        public final boolean isHideFlashLightBtn;

        public final String sharedCollageResult;

        public final String getPhotoTitle;

        public final String getPhotoBody;

        private final List<Object> getPhotoEmail;

        private final String printSize;

        public final String printBorderArea;

        private final String photoOnSrvDays;

        private final List<Object> customApplyLook;

        public ShadeFinderSetting() {
            this.isEnableSurveyForm = false;
            this.enableSurveyForm = "";
            this.isEnableDetectSkinToneInLiveCam = false;
            this.isDisableCaptureBtnWOMakeupEffect = false;
            this.captureBtnStyle = "";
            this.captureBtnText = Collections.emptyList();
            this.isDisableFlipCamBtn = false;
            this.isHideBeautifySetting = false;
            this.beautifySettingCameraTimer = "";
            this.beautifySettingIsEnableSkinSmooth = false;
            this.beautifySettingFaceReShape = 0;
            this.beautifySettingEyeEnlarger = 0;
            this.beautifySettingSkinSmootherIntensity = 0;
            this.hideLiveCamCategory = false;
            this.hideLiveCamCategoryItems = Collections.emptyList();
            this.isHideEffectPanelBtn = false;
            this.isRemoveCategoryName = false;
            this.skipEditRoom = false;
            this.toleranceTime = 0;
            this.isEnableCompareMode = false;
            this.compareModeEffectArea = "right";
            this.isEnableCompareModeDefault = false;
            this.compareModeLocation = "down";
            this.compareModeText = "";
            this.isHideFlashLightBtn = false;
            this.sharedCollageResult = "";
            this.getPhotoTitle = "";
            this.getPhotoBody = "";
            this.getPhotoEmail = Collections.emptyList();
            this.printSize = "";
            this.printBorderArea = "";
            this.photoOnSrvDays = "0";
            this.customApplyLook = Collections.emptyList();
        }

        // Digits of the timer setting, accepted only if the camera supports that timer
        public final int getCameraTimerSeconds() {
            // Example: "5s" gives 5 when CameraCtrl.TIMER_SECONDS contains 5, otherwise 0; "off"
            // or empty gives 0.
            int timerSeconds = 0;
            if (!TextUtils.isEmpty(beautifySettingCameraTimer) && !"off".equalsIgnoreCase(beautifySettingCameraTimer)) {
                int timerSeconds1 = PriceParser.parseInt(beautifySettingCameraTimer.replaceAll("\\D+",""), 0);
                if (CameraCtrl.TIMER_SECONDS.contains(timerSeconds1)) {
                    timerSeconds = timerSeconds1;
                }
            }
            return timerSeconds;
        }

        public final List<LiveCategoryCtrl.LiveCategory> buildHiddenCategories() {
            // Starts from the four always-hidden categories and adds the known names from
            // hideLiveCamCategoryItems.
            List<LiveCategoryCtrl.LiveCategory> hiddenCategoryItems = new ArrayList<>(BrandSetting.defaultCategories2);
            int count = CollectionUtils.isEmpty(hideLiveCamCategoryItems) ? 0 : hideLiveCamCategoryItems.size();

            for (int i = 0; i < count; i++) {
                String key = hideLiveCamCategoryItems.get(i);
                if (!TextUtils.isEmpty(key)) {
                    LiveCategoryCtrl.LiveCategory category = (LiveCategoryCtrl.LiveCategory) BrandSetting.getCategoriesByName().get(key);
                    if (category != null) {
                        hiddenCategoryItems.add(category);
                    }
                }
            }

            return hiddenCategoryItems;
        }

        public final List<LiveCategoryCtrl.LiveCategory> buildHiddenCategoriesByKey() {
            // Alias matches only, so "eye_lash" gives EYELASHES and other names give nothing.
            List<LiveCategoryCtrl.LiveCategory> hiddenCategoryItems = new ArrayList<>();
            int count = CollectionUtils.isEmpty(hideLiveCamCategoryItems) ? 0 : hideLiveCamCategoryItems.size();

            for (int i = 0; i < count; i++) {
                String key = hideLiveCamCategoryItems.get(i);
                if (!TextUtils.isEmpty(key)) {
                    LiveCategoryCtrl.LiveCategory category = (LiveCategoryCtrl.LiveCategory) BrandSetting.getCategoriesByKey().get(key);
                    if (category != null) {
                        hiddenCategoryItems.add(category);
                    }
                }
            }

            return hiddenCategoryItems;
        }

        public int getPhotoOnSrvDays() {
            // Non-numeric text gives 0, which getShareFileType maps to the plain share type.
            try {
                return Integer.parseInt(photoOnSrvDays);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public int getPrintWidth(){
            // "600x400" gives width 600 and height 400; a value without exactly one separator
            // gives 0 for both.
            if (TextUtils.isEmpty(printSize)) return 0;
            String[] split = printSize.split("[xX]"); //split with letter x or X
            if (split.length !=2) {
                return 0;
            }
            return PriceParser.parseInt(split[0].trim());
        }

        public int getPrintHeight(){
            if (TextUtils.isEmpty(printSize)) return 0;
            String[] split = printSize.split("[xX]"); //split with letter x or X
            if (split.length !=2) {
                return 0;
            }
            return PriceParser.parseInt(split[1].trim());
        }
}

    /**
     * Compare-mode and brand-wall values read from customProperties; effectArea is forced to left
     * or right (default right) and location to up or down (default down).
     */
    public static final class ModeTextSettings {
        public String effectArea = "right";
        public String text = "";
        public String location = "down";
 //up,down
        public List<String> turnOnCategories = Collections.emptyList();
        public boolean compareModeEnabled = false;

        public static ModeTextSettings parseCustomProperties(JSONObject json) {
            // Reads the same customProperties array as BrandSetting.parseCustomProperties, this
            // time for these keys; a malformed entry stops the loop but keeps earlier values.
            ModeTextSettings ret = new ModeTextSettings();

            try {
                JSONArray customProperties = json.optJSONArray("customProperties");
                int length = customProperties != null ? customProperties.length() : 0;

                for (int i = 0; i < length; i++) {
                    JSONObject customProp = customProperties.getJSONObject(i);
                    String name = customProp.optString("name");

                    if (!TextUtils.isEmpty(name)) {
                        switch (name) {
                            case "isEnableCompareMode":
                                ret.compareModeEnabled = customProp.optBoolean("value");
                                break;
                            case "compareMode_EffectArea":
                                ret.effectArea = customProp.optString("value");
                                if (!"left".equals(ret.effectArea) && !"right".equals(ret.effectArea)) {
                                    ret.effectArea = "right";
                                }
                                break;
                            case "compareMode_Location":
                                ret.location = customProp.optString("value");
                                if (!"up".equals(ret.location) && !"down".equals(ret.location)) {
                                    ret.location = "down";
                                }
                                break;
                            case "turnOnComparedModeCategory":
                                // turnOnCategories is also what getBrandWallList returns.
                                ret.turnOnCategories = Arrays.asList(customProp.optString("value").split(","));
                                break;
                            case "compareMode_Text":
                                ret.text = customProp.optString("value");
                                if (TextUtils.isEmpty(ret.text)) {
                                    ret.text = "";
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            catch (JSONException e) {
                Log.errorThrowable("ConsultationModeUnit", "parseCustomProperties exception", e);
            }

            return ret;
        }

        public ModeTextSettings() {
        }

        public String getText() {
            return text;
        }

        public boolean isLocationUp() {
            return "up".equals(location);
        }
}

    /**
     * Gson shape of freeJSON's aiRecommend entry: capture-button style and localized text, plus
     * the pattern groups to download.
     */
    @Gsonlizable
    public static final class ComponentSource {

        private final String captureBtnStyle;

        private final List<LocalizedText> captureBtnText;

        private final List<ComponentGroup> patternList = Collections.emptyList();

        public ComponentSource() {
            this.captureBtnStyle = "";
            this.captureBtnText = Collections.emptyList();
        }

        public String getCaptureButtonText() {
            // Matches the language of the current label against each entry's lang and takes the
            // first one with text; otherwise the built-in details text.
            String language = ConsultationLabels.getLabel();

            if (!CollectionUtils.isEmpty(captureBtnText)) {
                Locale locale = LocaleUtils2.parseLocale(language);
                for (LocalizedText t : captureBtnText) {
                    if (t != null && TextUtils.equals(locale.getLanguage(), t.lang) && !TextUtils.isEmpty(t.text)) {
                        return t.text;
                    }
                }
            }

            return ResourceUtils.getString(R.string.ai_recommend_see_product_details);
        }

        public List<ComponentGroup> getPatternList() {
            return Collections.unmodifiableList(patternList);
        }

        public List<ComponentGroup> getPatterns() {
            return getPatternList();
        }

        /**
         * @return true if the capture button should display as a text button
         */
        public boolean isTextCaptureStyle() {
            return "text".equals(captureBtnStyle) && !TextUtils.isEmpty(getCaptureButtonText());
        }
}

    /**
     * Gson shape of customCameraBtn. EMPTY_TEXT_BUTTON is compared by identity in hasText, so
     * settings left at their default report no text.
     */
    @Gsonlizable
    public static final class EditSettings {
        public static final TextButton EMPTY_TEXT_BUTTON = new TextButton();

        private final TextButton textBtn;

        private EditSettings() {
            this.textBtn = EMPTY_TEXT_BUTTON;
        }

        @Gsonlizable
        public static final class TextItem {
            private final String lang;

            private final String text;

            private TextItem() {
                this.lang = "";
                this.text = "";
            }
}

        @Gsonlizable
        public static final class TextButton {
            private final String bgColor;

            private final String textColor;

            private final List<TextItem> textList = Collections.emptyList();

            private TextButton() {
                this.bgColor = "";
                this.textColor = "";
            }

            public final String getTextFor(String textLanguage) {
                // Compares only the language of the parsed locale with each entry's lang; the
                // first match wins even when its text is empty, and no match gives "".
                if (!CollectionUtils.isEmpty(textList)) {
                    Locale locale = LocaleUtils2.parseLocale(textLanguage);
                    for (TextItem t : textList) {
                        if (t != null && TextUtils.equals(locale.getLanguage(), t.lang)) {
                            return t.text;
                        }
                    }
                }
                return "";
            }
}

        public final int parseColor(final String color, final int defaultColor) {
            // Any parse failure, including a null or empty string, gives defaultColor; both colour
            // getters pass transparent.
            try {
                return Color.parseColor(color);
            } catch (Throwable e) {
                // Fail gracefully
                return defaultColor;
            }
        }

        public boolean hasText() {
            return textBtn != EMPTY_TEXT_BUTTON && textBtn != null && !TextUtils.isEmpty(getText());
        }

        public int getBgColorInt() {
            return parseColor(textBtn.bgColor, Color.TRANSPARENT);
        }

        public int getTextColorInt() {
            return parseColor(textBtn.textColor, Color.TRANSPARENT);
        }

        public String getText() {
            String language = ConsultationLabels.getLabel();
            return textBtn.getTextFor(language);
        }
}

    @Gsonlizable
    public static final class LocalizedText {
        private final String lang;

        private final String text;

        private LocalizedText() {
            this.lang = "";
            this.text = "";
        }
}

    @NonNull
    private static final String TAG = "Test_Log";

    /**
     * Flags for one activation: skuEnabled becomes the deep-link flag, promotionEnabled the
     * activated flag, collageEnabled preview mode (see applyConsultationSettings), and testBed
     * picks the server.
     */
    public static final class ActivationConfig {
        public final boolean promotionEnabled;
        public final boolean collageEnabled;
        public final boolean testBed;
        public final boolean skuEnabled;

        public ActivationConfig(final Builder builder) {
            promotionEnabled = builder.promotionEnabled;
            collageEnabled = builder.collageEnabled;
            testBed = builder.testBed;
            skuEnabled = builder.skuEnabled;
        }

        @NonNull
        public final Server getServer() {
            return testBed ? Server.TEST_BED : Server.PRODUCTION;
        }

        public final boolean isSkuEnabled() {
            return skuEnabled;
        }

        public final boolean isPromotionEnabled() {
            return promotionEnabled;
        }

        public final boolean isCollageEnabled() {
            return collageEnabled;
        }

        public static final class Builder {
            public boolean promotionEnabled;
            public boolean collageEnabled;
            public boolean testBed;
            public boolean skuEnabled;

            public Builder setSkuEnabled(final boolean skuEnabled) {
                this.skuEnabled = skuEnabled;
                return this;
            }

            public Builder setPromotionEnabled(final boolean promotionEnabled) {
                this.promotionEnabled = promotionEnabled;
                return this;
            }

            public Builder setCollageEnabled(final boolean collageEnabled) {
                this.collageEnabled = collageEnabled;
                return this;
            }

            public Builder setTestBed(final boolean testBed) {
                this.testBed = testBed;
                return this;
            }

            public ActivationConfig build() {
                return new ActivationConfig(this);
            }
}
}

    /**
     * Progress sink for the download tasks: onProgress per finished item, onCompleted once the
     * merged downloads complete; noOp ignores both.
     */
    public interface CompletionCallback {
        void onProgress();

        void onCompleted();
        CompletionCallback noOp = new CompletionCallback() {
            @Override
            public void onProgress() {
            }

            @Override
            public void onCompleted() {
            }
        };
}

    /**
     * Runs one content download: checks that a brand is set, refreshes brand data, optionally
     * checks for updates, counts what each of twelve downloaders must fetch, sets that total on
     * the progress dialog and merges only the downloaders with work.
     */
    public static final class ConsultationDownloader {
        public final Activity activity;
        public final DownloadProgressDialog progressDialog;
        public final boolean needsUpdate;
        public final ConsultationSkuDownloader skuDownloader = new ConsultationSkuDownloader();
        public final ConsultationLookDownloader logoDownloader = new ConsultationLookDownloader();
        /**
         * Counts finished items and shows the count on the dialog through the UI thread; updates
         * are dropped once the activity is gone.
         */
        public final CompletionCallback completionCallback = new CompletionCallback() {
            public int progress = 0;

            @Override
            public void onProgress() {
                progress++;
                runOnUi(this::reportProgress);
            }

            private void reportProgress() {
                progressDialog.updateProgress(progress);
            }

            @Override
            public void onCompleted() {
            }
        };

        public ConsultationDownloader(@NonNull final Activity activity, @NonNull final DownloadProgressDialog progressDialog, final boolean needsUpdate) {
            this.activity = Objects.requireNonNull(activity);
            this.progressDialog = Objects.requireNonNull(progressDialog);
            this.needsUpdate = needsUpdate;
        }

        public final void runOnUi(final Runnable runnable) {
            if (HangupListeners.activityAlive(activity).isAlive()) {
                this.activity.runOnUiThread(runnable);
            }
        }

        public final io.reactivex.Completable downloadSkuAndLogos() {
            // Errors inside the inner function are delayed until it completes; the finished flag
            // is set only on success, while the update flag is reset in every case.
            return io.reactivex.Observable.fromCallable(ConsultationDownloader::checkConsultationEnabled)
                .flatMapCompletable(new io.reactivex.functions.Function<Boolean, io.reactivex.CompletableSource>() {
                    @Override
                    public io.reactivex.CompletableSource apply(@io.reactivex.annotations.NonNull Boolean consultationEnabled) {
                        if (!consultationEnabled) {
                            logInfo(TAG, "consultation didn't enable abort downloadSkuAndCustomerLogos");
                            return io.reactivex.Completable.complete();
                        }
                        logInfo(TAG, "need check update before download " + needsUpdate);
                        final String category = getSavedCategory();
                        final String brandName = getSavedBrandName();
                        // Blocks the io thread until the brand data refresh ends; its errors are
                        // already swallowed.
                        refreshBrandData().blockingAwait();
                        setBadLightingModelsPath();
                        // With needsUpdate the server is asked first; otherwise only a missing
                        // finished flag triggers a download.
                        return needsUpdate ? checkBrandSettingAndDownload() : downloadOrComplete(false);
                    }

                    public final io.reactivex.CompletableSource checkBrandSettingAndDownload() {
                        return checkBrandSetting().flatMapCompletable(this::downloadAfterCheck);
                    }

                    private io.reactivex.CompletableSource downloadAfterCheck(final Boolean update) throws Exception {
                        logInfo(TAG, "finish check setting, sku and collage for update, start download sku and others");
                        return downloadOrComplete(update);
                    }

                    public final io.reactivex.CompletableSource downloadOrComplete(boolean update) {
                        final boolean downloadFinished = QuickLaunchPreferenceHelper.ConsultationPrefs.isDownloadFinished();
                        // Nothing to do when no update was found and the last download finished.
                        // Otherwise the finished flag is cleared before starting, so an
                        // interrupted run downloads again next time.
                        if (!update && downloadFinished) {
                            logInfo(TAG, "no need to download, just complete");
                            return io.reactivex.Completable.complete();
                        }
                        QuickLaunchPreferenceHelper.ConsultationPrefs.clearDownloadFinished();
                        logInfo(TAG, "start get download counts");
                        return downloadAllContent();
                    }

                    public final void setBadLightingModelsPath() {
                        logInfo(TAG, "setBadLightingModelsPath");
                        if (getCurrentBrandSetting().isBadLightingToast()) {
                            logInfo(TAG, "setBadLightingModelsPath isEnableBadLightingToast getBadLightingPath");
                        }

                    }
                }, true)
                .doOnComplete(ConsultationDownloader::finishDownload)
                .doFinally(ConsultationDownloader::clearUpdateFlag)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
        }

        /**
         * Zips the twelve counts into a DownloadCounts, switches to the main thread to set the
         * dialog's maximum, then back to io to run the downloads.
         */
        public final io.reactivex.CompletableSource downloadAllContent() {
            return io.reactivex.Single
                .zip(
                    createCountTasks(), createDownloadCounter())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(this::setProgressTotal)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMapCompletable(this::downloadContent);
        }

        public final io.reactivex.Single<Boolean> checkBrandSetting() {
            // Without network the check is skipped and counts as no update.
            if (!YMKNetworkAPI.isNetworkAvailable()) {
                logInfo(TAG, "no network, skip brand setting checking");
                return io.reactivex.Single.just(Boolean.FALSE);
            }
            // Waits for the network API to be ready, then checks for a newer setting; any error
            // counts as no update.
            return io.reactivex.Completable.fromFuture(YMKNetworkAPI.getReady())
                .andThen(checkBrandSettingUpdate())
                .onErrorReturn(e -> ignoreError(e))
                .flatMap(this::checkBrandSettings);
        }

        @NonNull
        public final List<io.reactivex.Single<Integer>> createCountTasks() {
            // The order must match createDownloadTasks index by index, since sumDownloadCounts
            // runs download task i only when count i is positive.
            return ImmutableList.of(
                skuDownloader.getDownloadCount(),
                BadLightingModelDownloadUnit.retryCount(),
                CustomerLogoUnit.countCustomerLogos(),
                BrandWatermarkUnit.watermarkCount(),
                ConsultationWebPages.countWebPagesToDownload(),
                CollageUnit.getCollageDownloadCount(),
                ConsultationLookHowToUnit.getLookHowToDownloadCount(),
                ConsultationBannerUnit.getBannerDownloadCount(),
                CoBrandingLogoUnit.countCoBrandingLogo(),
                ConsultationPromotionPageHelper.countPromotionPageDownloads(),
                CameraFilterUnit.getLiveFrameCount(),
                logoDownloader.getLookDownloadCount()
            );
        }

        private io.reactivex.SingleSource<Boolean> checkBrandSettings(Boolean brandSettingUpdated) throws Exception {
            logInfo(TAG, "finish check brand setting for update");
            // A changed brand setting already deleted the old files in handleUpdateCheck, so only
            // the finished flag is cleared here.
            if (brandSettingUpdated) {
                QuickLaunchPreferenceHelper.ConsultationPrefs.clearDownloadFinished();
                return io.reactivex.Single.just(Boolean.TRUE);
            }
            logInfo(TAG, "setting didn't change, start check collage and sku");
            return io.reactivex.Single.zip(
                CollageUnit.checkCollageUpdates(),
                skuDownloader.hasSkuUpdate(),
                getLazyBooleanResult(),
                ConsultationPromotionPageHelper.isPromotionPageUpdated(),
                (collageUpdated, skuUpdated, localBrandSettingUpdated, promotionUpdated) -> {
                    Log.debug(TAG, "finish check sku, collage and promotion page update status");
                    // The third value is the download-finished flag, so an unfinished last
                    // download also forces an update. Example: no collage, SKU or promotion change
                    // but an unfinished download gives true.
                    return collageUpdated || skuUpdated || !localBrandSettingUpdated || promotionUpdated;
                }).flatMap(needUpdate -> {
                Log.debug(TAG, "finish check setting, sku, collage and promotion page for update");
                if (needUpdate) {
                    Log.debug(TAG, "need update sku, collage and promotion page, delete old files");
                    // Old files are removed before the new download starts.
                    return deleteConsultationFiles().andThen(io.reactivex.Single.just(Boolean.TRUE));
                }
                return io.reactivex.Single.just(Boolean.FALSE);
            });
        }

        public static Boolean ignoreError(Throwable throwable) throws Exception {
            return Boolean.FALSE;
        }

        /**
         * Resets the update-check flag that checkBrandSettingUpdate set.
         */
        public static void clearUpdateFlag() throws Exception {
            setActive(false);
        }

        public static Boolean checkConsultationEnabled() throws Exception {
            logInfo(TAG, "downloadSkuAndCustomerLogos check consultation enabled");
            return QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId();
        }

        // Each count matches the download task at the same index.
        private DownloadCounts sumDownloadCounts(final Object[] array) throws Exception {
            // Example: counts [3,0,2,0,...] give a total of 5 and run only tasks 0 and 2.
            final List<io.reactivex.CompletableSource> downloadTasks = createDownloadTasks();
            int total = 0;
            int index = 0;
            final List<io.reactivex.CompletableSource> needToDownload = new ArrayList<>();
            for (final Object count : array) {
                final Integer integer = (Integer) count;
                total += integer;
                if (integer > 0) {
                    needToDownload.add(downloadTasks.get(index));
                }
                index++;
            }
            logInfo(TAG, "finish get download counts, total " + total);
            return new DownloadCounts(total, needToDownload);
        }

        private io.reactivex.CompletableSource downloadContent(final DownloadCounts downloadCounts) throws Exception {
            // Deferred so the merge starts only on subscription.
            return io.reactivex.Completable.defer(() -> downloadTasks(downloadCounts));
        }

        private io.reactivex.CompletableSource downloadTasks(final DownloadCounts downloadCounts) throws Exception {
            // Runs all selected downloads at once; the first error ends the merge, and an empty
            // selection completes at once.
            return io.reactivex.Completable.merge(downloadCounts.downloads).doOnComplete(this::completeDownload);
        }

        private void completeDownload() throws Exception {
            logInfo(TAG, "complete download completable");
            completionCallback.onCompleted();
        }

        @NonNull
        public final List<io.reactivex.CompletableSource> createDownloadTasks() {
            return ImmutableList.of(
                skuDownloader.downloadAllSku(activity, completionCallback),
                BadLightingModelDownloadUnit.downloadBadLightingModel(completionCallback),
                CustomerLogoUnit.downloadCustomerLogos(completionCallback),
                BrandWatermarkUnit.downloadBrandWatermark(completionCallback),
                ConsultationWebPages.downloadWebPages(completionCallback),
                CollageUnit.downloadCollagePage(completionCallback),
                ConsultationLookHowToUnit.downloadLookHowTo(completionCallback),
                ConsultationBannerUnit.downloadBanners(completionCallback),
                CoBrandingLogoUnit.downloadCoBrandingLogo(completionCallback),
                ConsultationPromotionPageHelper.downloadCurrentPromotionPage(completionCallback),
                CameraFilterUnit.downloadLiveFrames(completionCallback),
                logoDownloader.startLookDownload(activity, completionCallback)
            );
        }

        public static void finishDownload() throws Exception {
            // Marks the download finished, and marks the progress as shown if it was not yet.
            logInfo(TAG, "download complete, set finish");
            QuickLaunchPreferenceHelper.ConsultationPrefs.markDownloadFinished();
            if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasShownProgressOnce())
                QuickLaunchPreferenceHelper.ConsultationPrefs.markProgressShown();
        }

        private DownloadCounts setProgressTotal(final DownloadCounts downloadCounts) throws Exception {
            // Runs on the main thread (see downloadAllContent) because it touches the dialog.
            logInfo(TAG, "set total counts to progress dialog");
            progressDialog.setMaxProgress(downloadCounts.total);
            return downloadCounts;
        }

        public final io.reactivex.functions.Function<Object[], DownloadCounts> createDownloadCounter() {
            return this::sumDownloadCounts;
        }
}

    /**
     * Total item count for the progress dialog and the downloads that have work.
     */
    public static final class DownloadCounts {
        public final int total;
        @NonNull
        public final List<io.reactivex.CompletableSource> downloads;
        public DownloadCounts(final int total, @NonNull final List<io.reactivex.CompletableSource> downloads) {
            this.total = total;
            this.downloads = Objects.requireNonNull(downloads);
        }
}

    /**
     * The server a brand activates on. activate sets preview mode and the activated flag, then
     * requests init: PRODUCTION always activates with true and preview off, TEST_BED keeps the
     * passed value with preview on, and NONE takes preview from the network API's test-bed check.
     */
    public enum Server {
        PRODUCTION("production") {
            @Override
            public boolean isTestBed() {
                return false;
            }

            @Override
            public boolean isTestBedNetwork() {
                return false;
            }

            @Override
            public com.google.common.util.concurrent.ListenableFuture<String> activate(final boolean activate) {
                ConsultationModeUnit.setPreviewMode(isTestBed());
                return super.activate(true);
            }

        },
        TEST_BED("testbed") {
            @Override
            public boolean isTestBed() {
                return true;
            }

            @Override
            public boolean isTestBedNetwork() {
                return true;
            }

            @Override
            public com.google.common.util.concurrent.ListenableFuture<String> activate(final boolean enabled) {
                ConsultationModeUnit.setPreviewMode(isTestBed());
                return super.activate(enabled);
            }
        },
        NONE("") {
            @Override
            public com.google.common.util.concurrent.ListenableFuture<String> activate(final boolean activate) {
                ConsultationModeUnit.setPreviewMode(isTestBed());
                return super.activate(activate);
            }
        };

        public final String name;

        public static Server fromName(String name) {
            // Exact name match; an unknown name gives NONE.
            for (Server server : values()) {
                if (server.name.equals(name))
                    return server;
            }
            return NONE;
        }

        private Server(final String name) {
            this.name = name;
        }

        /**
         * Only NONE uses this; the other two override it with constants.
         */
        public boolean isTestBed() {
            return YMKNetworkAPI.isTestBedServer();
        }

        public boolean isTestBedNetwork() {
            return YMKNetworkAPI.isTestBedServer();
        }

        public com.google.common.util.concurrent.ListenableFuture<String> activate(boolean activate) {
            // Sets the activated flag and returns the init request future, which
            // applyConsultationSettings waits on.
            logInfo(TAG, "set up server to " + name + " activate is " + activate);
            setConsultationFlag(activate);
            return YMKNetworkAPI.requestInit();
        }
}

    // ---- Members other classes call, under the names they use ----

    public static void log(String tag, String message) {
        // Debug log only, unlike logInfo, which also writes to the app and server logs.
        Log.debug(tag, message);
    }

    public static void debugLog(String tag, String message) {
        Log.debug(tag, message);
    }

    /**
     * The current brand setting; callers read the brand's flags and links from it.
     */
    public static BrandSetting getInstance() {
        return getCurrentBrandSetting();
    }

    public static BrandSetting getBrandSetting() {
        return getCurrentBrandSetting();
    }

    public static boolean isEmpty(BrandSetting setting) {
        return isDefaultSetting(setting);
    }

    public static String getBrandId() {
        return ConsultationPrefs.getBrandId();
    }

    public static String getSavedCategory() {
        return ConsultationPrefs.getBrandId();
    }

    /**
     * Returns the saved store id; refreshBrandData, openWebViewer and getEcLinkParameter use it
     * under this name.
     */
    public static String getSavedBrandName() {
        return ConsultationPrefs.getStoreId();
    }

    public static String getStoreId() {
        return ConsultationPrefs.getStoreId();
    }

    public static String getStoreName() {
        return ConsultationPrefs.getStoreName();
    }

    /**
     * Returns the saved BA id.
     */
    public static String getSavedSessionId() {
        return ConsultationPrefs.getBaId();
    }

    /**
     * Returns the saved device id, which the heartbeat flush sends.
     */
    public static String getSavedProductId() {
        return ConsultationPrefs.getDeviceId();
    }

    /**
     * Preview mode: the brand is tried out before it is activated.
     */
    public static boolean isOptionP() {
        return ConsultationPrefs.isPreviewMode();
    }

    public static boolean isPromotionEnabled() {
        // Reads the activated flag.
        return ConsultationPrefs.isActivated();
    }

    /**
     * The brand asks for the accessibility layout (larger items).
     */
    public static boolean isOptionW() {
        return ConsultationPrefs.hasBrandId() && getCurrentBrandSetting().isAccessibilityUi();
    }

    /**
     * The brand's camera starts in the shade finder.
     */
    public static boolean isOptionQ() {
        return isShadeFinderMode();
    }

    public static boolean isShadeFinder() {
        return isShadeFinderMode();
    }

    public static CameraMode getMode() {
        return cameraMode;
    }

    /**
     * A brand is set and consultation is on; an expired brand stays in this mode, so its expired
     * page can be shown.
     */
    public static boolean isConsultationMode() {
        return isConsultEnabled();
    }

    public static boolean isStoreMode() {
        return ConsultationPrefs.hasBrandId();
    }

    public static boolean isInConsultation() {
        // Consultation mode with the launch already marked ready.
        return isConsultationMode() && isStarted();
    }

    public static boolean isConsultationReady() {
        return isStarted();
    }

    public static boolean isBrandFlagSet() {
        return ConsultationPrefs.hasBrandId() && getCurrentBrandSetting().isCountlyDisableAll();
    }

    public static boolean isHairColorExcluded() {
        return isHairColorAvailable();
    }

    public static boolean isPeltaRelAlwaysEnabled() {
        return ConsultationPrefs.hasBrandId() && !getCurrentBrandSetting().isHideLiveCamCategory();
    }

    /**
     * In a kiosk the shopper is not sent back out of the share page.
     */
    public static boolean shouldHideBackButton() {
        return ConsultationPrefs.hasBrandId() && getCurrentBrandSetting().isSkipEditRoom();
    }

    public static void setPreviewText(final View rootView) {
        updatePreviewText(rootView);
    }

    public static Collection<String> getSkuIds() {
        return getCurrentBrandSetting().getAllItemGuids();
    }

    public static void setInitPending(boolean pending) {
        // Stores 1 for pending and 0 otherwise in launchState.
        launchState = pending ? 1 : 0;
    }

    public static io.reactivex.Completable prepareBrandSetting(Activity activity, DownloadProgressDialog progressDialog, boolean forceUpdate) {
        return downloadConsultationData(activity, progressDialog, forceUpdate);
    }

    /**
     * Checks the server for a newer brand setting when a brand is set; failures keep the cached
     * one.
     */
    public static io.reactivex.Completable prepareData() {
        // Deferred, so the saved-brand check happens on subscription.
        return io.reactivex.Completable.defer(() -> ConsultationPrefs.hasBrandId()
                ? checkBrandSettingUpdate().ignoreElement().onErrorComplete()
                : io.reactivex.Completable.complete());
    }

    public static io.reactivex.Completable runActivationSteps() {
        // Registers the periodic senders, then marks the launch ready; both run when subscribed.
        return io.reactivex.Completable.fromAction(() -> {
            registerPeriodicalEventSender();
            markConsultationReady();
        });
    }

    public static io.reactivex.Completable enterConsultationModeInBackground(Activity activity, String brandId, long expiredDate) {
        return activateConsultationAsync(brandId, expiredDate);
    }

    /**
     * Brand launches are logged once a brand is set and its events are not all turned off.
     */
    public static boolean shouldLogLaunch() {
        // Countly is turned off entirely only through the brand's isDisableAllCountlyEvent value.
        return ConsultationPrefs.hasBrandId() && !getCurrentBrandSetting().isCountlyDisableAll();
    }

    public static void logLaunch(Activity activity) {
        logInfo("Test_Log", "launch " + activity.getClass().getSimpleName() + " brand " + getBrandId());
    }

    public static void onCameraResumed(Activity activity) {
        if (ConsultationPrefs.hasBrandId()) {
            TimeTracker.start();
        }
    }

    public static void onCameraStart() {
        if (ConsultationPrefs.hasBrandId()) {
            TimeTracker.start();
        }
    }

    /**
     * Keeps the offset between the server clock and this device's clock for the expiry checks.
     */
    public static void syncServerTime(long currentTime, long serverTime, long receiveTime) {
        // Passes the device and server times into checkSunsetMigration with the sunset time from
        // the preferences.
        checkSunsetMigration(currentTime, serverTime, QuickLaunchPreferenceHelper.getCmSunsetTime());
    }

    public static final class SessionTimer {
        /**
         * Thin names over TimeTracker.
         */
        public static void start() {
            TimeTracker.start();
        }

        public static void stop() {
            TimeTracker.stop();
        }
    }

    public static final class IdleTimer {
        public static void reset() {
            // Cancels the queued idle tasks, such as the idle-return task added by
            // activateBrandAndReport.
            app.util.IdleHelper.cancelTasks();
        }
    }

    public static final class FaceTimer {
        public static NoFaceIdleHelper getInstance() {
            return NoFaceIdleHelper.getInstance();
        }
    }

    public static Map<Long, LocationCallback> getPendingFutures() {
        // The same map as pendingCallbacks; the idle helpers clear it under getLock().
        return pendingCallbacks;
    }

    /**
     * Drops the SKU data of the brand that was set before, so the next start downloads the
     * current brand's SKUs.
     */
    public static io.reactivex.Completable getVoidFutureAsync() {
        return io.reactivex.Completable.fromAction(() -> SkuManager2.getInstance().clearAll());
    }
}
