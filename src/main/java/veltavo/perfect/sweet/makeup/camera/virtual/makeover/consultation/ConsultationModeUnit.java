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
import metrics.DeviceInfo;
import network.NetworkSchedulers;
import app.response.BrandListResponse;
import app.response.BrandSettingListResponse;
import app.response.InitResponse;
import rx.ListenableFutures;
import rx.SingleObservers;
import app.content.SkuItemLoader;
import sku.SkuReloader;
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

public class ConsultationModeUnit {

    /**
     * Starts at 1 and is only raised to 2 by checkSunsetMigration.
     */
    public static volatile int sMigration = 1;

    public static final List<BrandSetting> brandSettings = new ArrayList<>();
    public static JSONObject brandSettingJson;

    public static boolean enabled = true;
    public static boolean locationEnabled;

    public static boolean consultationReady;

    @NonNull
    public static Rect previewRect = new Rect();

    @Nullable
    public static LocationCallback pendingRequest;

    /**
     * An empty list returns false and leaves both brandSettingJson and the list untouched, so an
     * empty response never wipes settings already cached.
     */
    public static boolean cacheBrandSetting(@NonNull BrandSettingListResponse response) {
        if (response.getBrandSettings().isEmpty()) {
            return false;
        }

        brandSettingJson = response.getJson();
        replaceBrandSettings(response.getBrandSettings());
        return true;
    }

    public static void replaceBrandSettings(List<BrandSetting> newBrandSettings) {
        List<BrandSetting> brandSettings = ConsultationModeUnit.brandSettings;
        brandSettings.clear();
        brandSettings.addAll(newBrandSettings);
    }

    public enum CameraMode {
        DEFAULT,
        SHADE_FINDER
    }

    public static CameraMode cameraMode = CameraMode.DEFAULT;

    public static final Object lock = new Object();

    public static Location lastLocation;

    /**
     * The map is synchronized per call, but compound steps such as check-then-put must still hold
     * lock.
     */
    @GuardedBy("lock")
    public static final Map<Long, LocationCallback> pendingCallbacks = Collections.synchronizedMap(new HashMap<>());

    public static void onConsultationClicked(Activity activity, DialogInterface dialogInterface, int which) {
        // The result is delivered on the main thread and tied to the activity through a hang-up
        // listener.
        ListenableFutures.fromListenable(YMKNetworkAPI.getInitFuture(), CallingThread.MAIN)
                .i(RxHangUpSingle.hangUp(HangupListeners.activityAlive(activity)))
                .b(SingleObservers.forSuccess(result -> openConsultationPage(activity, result)));
    }

    public static void openConsultationPage(Activity activity, String result) throws Exception {
        InitResponse initResponse = YMKInitDomainHandler.getInitResponse();
        // Opens the page only when the init response has a non-empty consultation URL. Otherwise
        // nothing happens.
        if (initResponse != null && initResponse.getConsultation() != null
                && !TextUtils.isEmpty(initResponse.getConsultation().url)) {
            ActivityLauncher.startWebViewerExSimple(activity, initResponse.getConsultation().url, false);
        }
    }

    public static final class ActivateData {
        @NonNull
        public final String brandId;
        public final long activateTime;

        public ActivateData(@NonNull final String brandId, final long activateTime) {
            this.brandId = brandId;
            this.activateTime = activateTime;
        }
    }

    /**
     * Reloads from cache on every call. The first setting wins, and an empty list falls back to
     * the default brand, so this never indexes an empty list.
     */
    public static BrandSetting getCurrentBrandSetting() {
        loadBrandSettingsFromCache();
        List<BrandSetting> brandSettings = ConsultationModeUnit.brandSettings;
        return brandSettings.isEmpty() ? BrandSetting.getDefaultBrand() : brandSettings.get(0);
    }

    /**
     * The activate time is written only when activating. Deactivating keeps the last stored time.
     */
    public static void setActivated(final boolean activated) {
        log("Test_Log", "setActivate " + activated);
        QuickLaunchPreferenceHelper.ConsultationPrefs.setActivated(activated);
        if (activated) {
            QuickLaunchPreferenceHelper.ConsultationPrefs.setActivateTime(System.currentTimeMillis());
        }
    }

    public static BrandActivationResponse onBrandActivated(BrandActivationResponse response) throws Exception {
        setActivated(true);
        log("Test_Log", "finish request brand activation success, complete save activate data");
        return response;
    }

    /**
     * Consultation keys are cleared before the dialog shows, whatever the user picks. Retry is
     * offered only for errors that are not BrandActivationFailedException.
     */
    public static void showActivationErrorDialog(
        Activity activity, BaseFragmentActivity.Support support, String brandId, Throwable throwable)
            throws Exception {

        QuickLaunchPreferenceHelper.ConsultationPrefs.clearConsultationKeys();

        LeaveConfirmDialog dialog = new LeaveConfirmDialog(activity, getActivationErrorMessage(throwable))
                .setConfirmListener(ConsultationModeUnit::onDismissClick);

        if (!(throwable instanceof BrandActivationFailedException)) {
            dialog.setRetryListener((d, i) -> onRetryClick(activity, support, brandId, d, i));
        }

        dialog.show();
    }

    /**
     * A null response skips caching and saving, but both log lines still run.
     */
    public static void saveBrandSettings(BrandSettingListResponse brandSettingListResponse) {
        log("Test_Log", "after delete old files, start save brand setting to json");
        if (brandSettingListResponse != null) {
            ConsultationModeUnit.cacheBrandSetting(brandSettingListResponse);
            QuickLaunchPreferenceHelper.ConsultationPrefs.saveBrandSettingJsonCache(getConfigJson());
        }
        log("Test_Log", "finish save brand setting to json");
    }

    public static void clearCacheData() {
        CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.getStatus().clear();
        MakeupItemTreeManager.INSTANCE.resetCache();
    }

    /**
     * This call keeps the default cache strategy and discards the result. requestBrandActivation
     * below forces a network request.
     */
    public static void requestBrandActivationDelayed(String brandId) {
        String jsonString = DeviceInfo.collect(Globals.getContext());
        String adid = QuickLaunchPreferenceHelper.getAdvertisingId();

        log("Test_Log", "start request brand activation delay one");

        checkBrandActivation(new Factory.BrandActivationRequest(brandId, jsonString, adid).build())
                .b(SingleObservers.empty());
    }

    public static io.reactivex.Single<BrandActivationResponse> requestBrandActivation(String brandId) {
        String jsonString = DeviceInfo.collect(Globals.getContext());
        String adid = QuickLaunchPreferenceHelper.getAdvertisingId();

        log("Test_Log", "start request brand activation from network");

        return checkBrandActivation(new Factory.BrandActivationRequest(brandId, jsonString, adid)
                .cacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK).build());
    }

    // Pair of (needs update, brand settings); deletes old files and saves the new settings when an update is needed
    public static io.reactivex.SingleSource handleUpdateCheck(t0.d_2 pair) throws Exception {
        // Fails fast on a missing flag. When an update is needed, TRUE is emitted only after the
        // old files are deleted and the new settings saved. Otherwise FALSE is emitted at once.
        Boolean needUpdate = (Boolean) pair.a;
        Objects.requireNonNull(needUpdate);
        BrandSettingListResponse response = (BrandSettingListResponse) pair.b;
        if (needUpdate) {
            log("Test_Log", " need update start delete old files");
            return deleteOldFiles().e(io.reactivex.Completable.fromRunnable(() -> saveBrandSettings(response))).W(Boolean.TRUE);
        }
        log("Test_Log", "don't need update");
        return io.reactivex.Single.just(Boolean.FALSE);
    }

    public static Boolean checkLastDownloadStatus() throws Exception {
        log("Test_Log", "start check last download status");
        return QuickLaunchPreferenceHelper.ConsultationPrefs.getLastDownloadStatus();
    }

    public static void saveConsultationDataAndReload(String brandId, long expiredDate) {
        saveConsultationData(brandId, expiredDate);
        SkuReloader.reload();
    }

    /**
     * onBrandSettingLoaded runs first, so a failed cache throws before any date is emitted. The
     * emitted value is the expiredDate argument, not anything read from the response.
     */
    public static io.reactivex.Single<Long> requestBrandSetting(@NonNull String brandId, long expiredDate) {
        log("Test_Log", "start request brand setting using id " + brandId);
        return RequestBuilderHelper.getBrandSettings(brandId).m(NetworkSchedulers.network(), io.reactivex.schedulers.Schedulers.io())
                .L(response -> onBrandSettingLoaded(brandId, response))
                .L(response -> toExpiredDate(expiredDate, response));
    }

    /**
     * currentConfig reads the present flags at call time and is used only when handling an error.
     * The config parameter is what starts the activation.
     */
    public static io.reactivex.Single<ActivateData> activateBrand(Activity activity, String brandId, ActivationConfig config) {
        ActivationConfig currentConfig = new ActivationConfig.Builder()
                .setSkuEnabled(isLaunchPending())
                .setPromotionEnabled(isPromotionEnabled())
                .setCollageEnabled(isOptionP())
                .setTestBed(YMKNetworkAPI.isTestbed())
                .build();
        return io.reactivex.Single.defer(() -> startActivation(config, brandId))
                .w(activateData -> onActivationSuccess(activateData))
                .u(throwable -> onActivationError(currentConfig, throwable))
                .Q(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .B(activateData -> launchConsultation(activity, activateData));
    }

    /**
     * activateTime goes into the same slot of saveConsultationData that
     * saveConsultationDataAndReload fills with an expired date.
     */
    public static void saveActivateData(ActivateData activateData) throws Exception {
        Log.debug("Test_Log", "finish request brand, start clearAndSetConsultationData");
        saveConsultationData(activateData.brandId, activateData.activateTime);
    }

    /**
     * Errors that are already BrandActivationFailedException pass through unwrapped, so their
     * message survives. Every other error is wrapped, so downstream handlers see one exception
     * type.
     */
    public static io.reactivex.SingleSource wrapActivationError(Throwable throwable) throws Exception {
        return io.reactivex.Single.error(!(throwable instanceof BrandActivationFailedException)
                ? new BrandActivationFailedException(throwable)
                : throwable);
    }

    // Writes the logged-in account's brand list into an HTML page in the cache dir and returns its file URL
    public static io.reactivex.Single<String> createBrandListPage() {
        // Without account info or with an empty uniqueId, the result is an error single rather
        // than a page.
        if (AccountManager.getUserInfo() != null && !StringUtils2.isEmpty(AccountManager.getUserInfo().uniqueId)) {
            return new Factory.BrandListRequest(AccountManager.getUserInfo().uniqueId).build()
                    .L(new io.reactivex.functions.Function<BrandListResponse, String>() {
                public final void writeBrandRow(Writer writer, BrandListResponse.Brand brand) throws IOException {
                    writer.append("<tr>\n");
                    writer.append("<td style=\"width: 20%;\">\n");
                    // Brand id and description are inserted into markup, so they are HTML-encoded
                    // first. Inside buildEnterUri, appendQueryParameter encodes the id instead.
                    writer.append(String.format("<h1>%s</h1>", TextUtils.htmlEncode(brand.brandId)));
                    writer.append("</td>\n");
                    writer.append("<td style=\"width: 40%;\">\n");
                    writer.append(String.format("<h1>%s</h1>", TextUtils.htmlEncode(brand.description)));
                    writer.append("</td>\n");
                    writer.append("<td style=\"width: 20%; text-align: center;\">\n");
                    // The link appears only for brands flagged for that server. Otherwise the cell
                    // shows N/A.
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
                    // A null or empty brand list gives an empty string, not a file URL.
                    if (response != null && !CollectionUtils.isEmpty(response.getBrands())) {
                        File file = new File(PfCommons.getAppContext().getCacheDir().getPath() + File.separator
                                + "cm_secret.html");
                        // The file is deleted and recreated so a shorter list leaves no rows from
                        // an earlier page.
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
                            Log.error("ConsultationModeUnit", "BufferedWriter error.", throwable);
                        }
                        return "file://" + file.getAbsolutePath();
                    }
                    return "";
                }

                // production picks the Server value, production or testbed. Activate is always
                // false in these links.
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
        return io.reactivex.Single.error(new RuntimeException("BC account not logged in!"));
    }

    public static BrandSettingListResponse onBrandSettingLoaded(String brandId, BrandSettingListResponse response)
            throws Exception {
        log("Test_Log", "finish request brand setting using id " + brandId);
        // An empty settings list counts as a NOTFOUND activation failure. Because it is a
        // BrandActivationFailedException, the error dialog offers no retry for it.
        if (!cacheBrandSetting(response)) {
            log("Test_Log", "finish request brand setting but failed to set up json cache");
            throw new BrandActivationFailedException(BrandActivationResponse.createErrorMessage(
                    YMKNetworkAPI.ResponseStatus.NOTFOUND, 0L, ""));
        }
        log("Test_Log", "finish request brand before save json cache " + brandId);
        QuickLaunchPreferenceHelper.ConsultationPrefs.saveBrandSettingJsonCache(getConfigJson());
        log("Test_Log", "finish request brand after save json cache " + brandId);
        return response;
    }

    public static Long toExpiredDate(long expiredDate, BrandSettingListResponse response) throws Exception {
        log("Test_Log", "finish request brand return expiredDate " + expiredDate);
        return expiredDate;
    }

    public static io.reactivex.CompletableSource clearOldData() {
        // Saved data is cleared before downloaded data, one after the other.
        return io.reactivex.Completable.fromAction(() -> clearSavedData()).e(io.reactivex.Completable.fromAction(() -> clearDownloadedData()));
    }

    /**
     * expiredDate ends up in the activateTime field. A null Long throws on unboxing here.
     */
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

    public static void checkSunsetMigration(final long currentTime, final long serverTime, final long sunsetTime) {
        // The switch to 2 is one way: this method never sets sMigration back to 1. Server time
        // counts from the sunset itself, device time only after it. With sunset 1000, server 1000
        // gives 2; server 999 with current 1000 keeps the old value; current 1001 gives 2.
        if (serverTime >= sunsetTime || currentTime > sunsetTime) {
            sMigration = 2;
        }
        log("Test_Log", "serverTime: (" + serverTime + "), sunsetTime: " + sunsetTime + "(" + sunsetTime + "), current time:"
                + currentTime);
        log("Test_Log", "sMigration: " + sMigration);
    }

    /**
     * Each hidden item is parsed as a locale and turned into its legacy name. An empty result
     * becomes a single label, so the collection is never empty.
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

    public static void updatePreviewText(final View rootView) {
        // On testbed, isOptionP decides; otherwise brand expiry does. Either way, the text shows
        // only when a brand id is saved.
        final boolean showPreviewText = YMKNetworkAPI.isTestbed() ? isOptionP() : isBrandExpired();
        rootView.findViewById(R.id.consultation_mode_preview_text).setVisibility(QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && showPreviewText ? View.VISIBLE : View.GONE);
    }

    public static void updatePreviewMode() {
        // Events are turned off only when a brand id is saved, isOptionP is true and no launch is
        // pending.
        QuickLaunchPreferenceHelper.setCountlyEventEnabled(!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() || !isOptionP() || isLaunchPending());
    }

    /**
     * SKU and collage are always opposite, following the testbed flag. Promotion is always off.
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

    public static void saveDeviceKey() {
        VersionUtils.Version version = VersionUtils.parse(ProductInfo.getVersionName());
        // Major and minor are joined with no separator: version 5.46 gives "546". 54.6 would give
        // the same key.
        QuickLaunchPreferenceHelper.ConsultationPrefs.setDeviceKey(String.valueOf(version.major) + version.minor);
    }

    @NonNull
    public static String getNetworkErrorMessage() {
        if (!YMKNetworkAPI.isNetworkAvailable()) {
            return PfCommons.getAppContext().getString(R.string.network_not_available);
        }
        return PfCommons.getAppContext().getString(R.string.network_unstable);
    }

    /**
     * A BrandActivationFailedException keeps its own message. Any other error gets the network
     * text, picked at call time.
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

    public static void setPreviewMode(final boolean enabled) {
        logWarning("Test_Log", "setPreviewMode " + enabled, new NotAnError());

        QuickLaunchPreferenceHelper.ConsultationPrefs.setPreviewMode(enabled);
    }

    public static void setFromDeepLink(final boolean enabled) {
        logWarning("Test_Log", "setFromDeepLink " + enabled, new NotAnError());

        QuickLaunchPreferenceHelper.ConsultationPrefs.setFromDeepLink(enabled);
    }

    /**
     * Falls back to the raw value when the default is null or empty.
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

        // Must run off the main thread; the check enforces it. A "none" item returns an empty
        // string without loading anything.
        ThreadChecks.checkNotMainThread();

        String colorResult = "";
        if (!item.isNone()) {
            colorResult = SkuItemLoader.getSkuItemForChannel(mode, item.getGuid(), context).getResult();
        }
        return colorResult;
    }

    public static String getBrandSettingValue(SkuUnit2.PatternItem patternItem) {
        final Map<String, String> extraLinks = getCurrentBrandSetting().getExtraLinks();

        // Returns an empty string when there are no links or the pattern's guid has no entry.
        if (CollectionUtils.isEmpty(extraLinks)) {
            return "";
        } else if (extraLinks.containsKey(patternItem.getGuid())) {
            return extraLinks.get(patternItem.getGuid());
        } else {
            return "";
        }
    }

    public static final class BrandActivationFailedException extends RuntimeException {
        public BrandActivationFailedException(@NonNull String message) {
            super(message);
        }

        /**
         * The message is chosen from network availability when the exception is built. The
         * original error is kept as the cause.
         */
        public BrandActivationFailedException(@NonNull Throwable throwable) {
            super(getNetworkErrorMessage(), throwable);
        }
    }
}
