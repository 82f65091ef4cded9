package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.appinfo.PfCommons;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import ycl.daltarex.clflurry.CLFlurryAgentHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKHeartbeatEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.ConsultationBipaDataModel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;
import brand.BrandResources;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.model.FileMetadata;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.uma.UMA;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.android.PackageUtils;
import com.pf.common.restart.RestartService;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import app.content.ActivityIdleTimer;
import app.content.AppLogger;
import app.content.LocaleHelper;
import app.content.LocationPermissions;
import app.content.ServerLogRouter;
import app.beauty2.AppLog;
import app.beauty2.StatusMonitor;
import app.dialogs.DownloadProgressDialog;
import analytics2.SessionEndEvent;
import analytics2.SessionStartEvent;
import app.futures.FutureCallbacks;
import intents.ActivityLauncher;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import location.LocationCallback;
import org.json.JSONObject;
import progress.BusyIndicator;
import rx.CompletableObservers;
import app.response.UrlResponse;
import util.ActivityLocks;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import w.dialogs.AlertDialog;

public class ConsultationModeUnit
{
    public static final class TimeTracker
    {
        public static void start()
        {
            // A start time of 0 means no session is running. Only the first call of a session
            // records the times and sends the start event, so repeated calls do nothing.
            if (SessionStartEvent.getStartTimeMillis() == 0L) {
                SessionStartEvent.setStartTimeMillis(System.currentTimeMillis());
                SessionStartEvent.setStartNanoTime(System.nanoTime());

                new SessionStartEvent().send();
            }
        }

        public static void stop()
        {
            // The end event is sent while the start values are still set. The values are reset to
            // 0 afterwards so that the next start() opens a new session.
            if (SessionStartEvent.getStartTimeMillis() > 0L) {
                new SessionEndEvent().send();

                SessionStartEvent.setStartTimeMillis(0L);
                SessionStartEvent.setStartNanoTime(0L);
            }
        }
    }

    public static class NoFaceIdleHelper extends IdleHelper {
        /**
         * This is held in a field so that createRunnable() returns the same instance on every
         * call.
         */
        public final Runnable runnable = this::onIdleTimeout;

        /**
         * The instance is created on first use of the holder. The tolerance time is therefore read
         * from the brand setting current at that moment and is not re-read later.
         */
        public static final class Holder {
            public static final NoFaceIdleHelper INSTANCE = new NoFaceIdleHelper();

            public static NoFaceIdleHelper getInstance()  {
                return INSTANCE;
            }
        }

        public static NoFaceIdleHelper getInstance()
        {
            return Holder.getInstance();
        }

        public NoFaceIdleHelper() {
            super(ConsultationModeUnit.getCurrentBrandSetting().getToleranceTime());
        }

        private void onIdleTimeout() {
            TimeTracker.stop();
            // This clears the flag so that stopFaceIdleTracking() does not stop the helper a
            // second time after it has already timed out.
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
     * The map is synchronized per call, but compound operations are expected to hold lock, as
     * clearPendingCallbacksLocked() does.
     */
    @GuardedBy("lock")
    public static final Map<Long, LocationCallback> pendingCallbacks = Collections.synchronizedMap(new HashMap<>());

    public static final Object lock = new Object();
    public static CameraMode cameraMode = CameraMode.DEFAULT;
    public static final List<BrandSetting> brandSettings = new ArrayList<>();
    public static JSONObject brandSettingJson;
    @Nullable
    public static LocationCallback pendingRequest;

    public static Location lastLocation;

    public static void saveConsultationData(String brandId, long expiredDate) {
        // values that have to survive the preference reset below
        boolean fromDeepLink = isQuickLaunchOn();
        boolean activated = isLaunchPending();
        boolean previewMode = isOptionP();
        String savedLanguage = QuickLaunchPreferenceHelper.ConsultationPrefs.getRawLanguage();
        String storedLocale = LocaleHelper.getStoredLocale();
        String msCountryCode = QuickLaunchPreferenceHelper.getInitResponseCountryCode();
        // Both preference stores are wiped here, so every value that must be restored has to be
        // read above this call. Moving a read below it would yield the cleared value.
        PreferenceHelper.clearAll();
        QuickLaunchPreferenceHelper.clearAll();

        logInfo("Test_Log", "clearAndSetConsultationData brand id" + brandId);
        // An empty or "generic" brand id does not keep the saved deep-link, activation and preview
        // flags. It clears the in-memory brand settings, forces activation on, turns preview off
        // and blanks both language preferences.
        if (!TextUtils.isEmpty(brandId) && !"generic".equalsIgnoreCase(brandId)) {
            setFromDeepLink(fromDeepLink);
            setActivated(activated);
            setPreviewMode(previewMode);

            if (!TextUtils.isEmpty(savedLanguage)) {
                QuickLaunchPreferenceHelper.ConsultationPrefs.setSelectedLanguage(savedLanguage);
                QuickLaunchPreferenceHelper.ConsultationPrefs.setDisplayLanguage(savedLanguage);
            }
            logInfo("Test_Log", "clearAndSetConsultationData set preview mode to " + previewMode + " is from deeplink " + fromDeepLink);
        } else {
            setFromDeepLink(false);
            clearBrandSettings();
            setActivated(true);
            setPreviewMode(false);
            QuickLaunchPreferenceHelper.ConsultationPrefs.setSelectedLanguage("");
            QuickLaunchPreferenceHelper.ConsultationPrefs.setDisplayLanguage("");
            logInfo("Test_Log", "clearAndSetConsultationData set preview mode to false");
        }

        QuickLaunchPreferenceHelper.ConsultationPrefs.setBrandSettingJsonCache(getConfigJson());
        QuickLaunchPreferenceHelper.ConsultationPrefs.setExpiredDate(expiredDate);
        QuickLaunchPreferenceHelper.ConsultationPrefs.setEnabled(true);
        // Trial brands expire 30 days from now, which is 30 × 86,400,000 = 2,592,000,000 ms added
        // to the current time. Other brands store 0.
        QuickLaunchPreferenceHelper.ConsultationPrefs.setTrialExpiredTime(getCurrentBrandSetting().isTrialBrandId() ? System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30L) : 0L);

        updatePreviewMode();

        // The region and the init-response country code are written back only after the reset and
        // the new brand data.
        LocaleHelper.saveRegion(storedLocale);
        QuickLaunchPreferenceHelper.setInitResponseCountryCode(msCountryCode);

        logInfo("Test_Log", "clearAndSetConsultationData start commit");
        // A failed commit is only logged. The method still returns normally and the in-memory
        // state stays as set above.
        boolean saved = QuickLaunchPreferenceHelper.commit();
        if (!saved) {
            logInfo("ConsultationModeUnit", "Consultation brand setting save to preference failed!!");
        }
        logInfo("Test_Log", "clearAndSetConsultationData finish commit");
    }

    public static void stopFaceIdleTracking() {
        // This only does work while a session is running. The no-face helper is stopped only if it
        // is still active, and then the session is ended.
        if (SessionStartEvent.getStartTimeMillis() > 0L) {
            if (NoFaceIdleHelper.getInstance().active) {
                NoFaceIdleHelper.getInstance().stop();
            }

            TimeTracker.stop();
        }
    }

    public static void stopTrackingInPhotoMakeup() {
        // The session is ended here only when a brand is active and the current camera type is
        // photo makeup.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && EventHelper.getCamType() == EventHelper.CamType.PHOTO_MAKEUP) {
            TimeTracker.stop();
        }
    }

    public static void flushPeriodicalEvents() {
        Log.info("PeriodicalEventSender", "UMA.flush");

        new YMKHeartbeatEvent.HeartbeatBuilder(YMKHeartbeatEvent.Operation.FLUSH)
                .setDeviceId(getSavedProductId())
                .send();

        try {
            // This blocks the calling thread for 500 ms between the heartbeat and the flush. An
            // interrupt or other error is logged, and the flush still runs.
            TimeUnit.MILLISECONDS.sleep(500L);
        }
        catch (Throwable e) {
            Log.warn("ConsultationModeUnit", "PeriodicalEventSender sleep before flush event error", e);
        }

        UMA.flush();
    }

    public static io.reactivex.Completable refreshBrandData() {
        String category = getSavedCategory();
        String brandName = getSavedBrandName();
        // A network request is made only with a saved category, a saved brand name and a
        // connection.
        if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(brandName) && YMKNetworkAPI.isConnected()) {
            return new Factory.BrandDataRequest(category, brandName)
                    .setCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                    .build()
                    .i0()
                    .K();
        }
        return io.reactivex.Completable.complete();
    }

    public static void registerPeriodicalEventSender() throws Exception {
        Log.info("ConsultationModeUnit", "register PeriodicalEventSender");

        // Each call registers two more lifecycle timers, so calling it twice doubles them. The
        // save delay is in milliseconds, while the device-status interval is in minutes.
        Globals.getApplication().registerActivityLifecycleCallbacks(
                new ActivityIdleTimer.Builder(
                        new ActivityIdleTimer.Task2("PeriodicalEventSender", ConsultationModeUnit::flushPeriodicalEvents),
                        getCurrentBrandSetting().getSaveDelay(), TimeUnit.MILLISECONDS)
                    .build()
        );
        Globals.getApplication().registerActivityLifecycleCallbacks( new ActivityIdleTimer.Builder(
                new ActivityIdleTimer.Task2("PeriodicalDeviceStatusChecking",StatusMonitor::checkDeviceStatus),
                Integer.valueOf(TestConfigHelper.getInstance().getDeviceStatusCheckingInterval()).intValue(),TimeUnit.MINUTES)
                .build()
        );
    }

    public static void onQueryPhotoQrFailure(SettableFuture out, Throwable t) throws Exception {
        Log.warn("ConsultationModeUnit", "queryAndDownloadPhotoQrCode#onFailure", t);
        out.setException(t);
    }

    public static void onApiKeyChanged() throws Exception {
        Log.info("ConsultationModeUnit", "Api key changed because of enter CM");
        CLFlurryAgentHelper.refreshApiKey();
    }

    public static void applyConsultationSettings(@NonNull ConsultationModeUnit.ActivationConfig requestConfig) {
        setFromDeepLink(ActivationConfig.readSkuEnabled(requestConfig));
        setActivated(ActivationConfig.readPromotionEnabled(requestConfig));
        setPreviewMode(ActivationConfig.readCollageEnabled(requestConfig));

        // This blocks the calling thread until server activation finishes. The activation flag
        // read here is the same one stored by setActivated above.
        FutureCallbacks.getUninterruptiblyOrThrow(ActivationConfig.readServer(requestConfig).activate(ActivationConfig.readPromotionEnabled(requestConfig)));
    }

    public static Map<String, List<String>> getLanguageMap() {
        // This returns an empty map when no brand is active or the brand has no extra key values.
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() || !getCurrentBrandSetting().hasExtraKeyValues()) {
            return Collections.emptyMap();
        }
        return getCurrentBrandSetting().getExtraKeyValues();
    }

    public static void selectLanguage (Activity activity, Runnable nextStep) {
        List<String> languages = getCurrentBrandSetting().getHiddenItems();
        // With zero or one entry no dialog is shown. The single entry, or "" when there is none,
        // is saved and nextStep runs at once.
        if (CollectionUtils.isEmpty(languages) || languages.size() <= 1) {
            String language = CollectionUtils.isEmpty(languages) ? "" : languages.get(0);
            logInfo("Test_Log", "finish request brand, save selectedLanguage");
            QuickLaunchPreferenceHelper.ConsultationPrefs.setSelectedLanguage(language);
            QuickLaunchPreferenceHelper.ConsultationPrefs.setDisplayLanguage(language);
            logInfo("Test_Log", "finish request brand, finish save selectedLanguage");
            nextStep.run();

            return;
        }

        // nextStep runs on OK even if the activity has died. Only the saving of the choice depends
        // on the activity being alive.
        AlertDialog.SpinnerOnClickListener l = new AlertDialog.SpinnerOnClickListener() {
            @Override
            public void onSelect(DialogInterface dialog, int which, String selectedLanguage) {
                if (HangupListeners.activityAlive(activity).check()) {
                    QuickLaunchPreferenceHelper.ConsultationPrefs.setSelectedLanguage(selectedLanguage);
                    QuickLaunchPreferenceHelper.ConsultationPrefs.setDisplayLanguage(selectedLanguage);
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

    public static void clearBrandSettings() {
        brandSettingJson = null;
        replaceBrandSettings(Collections.emptyList());
    }

    public static void loadBrandSettingsFromCache() {
        // The settings are loaded only while the list is empty. The in-memory JSON is preferred,
        // then the cached preference copy. If neither exists, the list stays empty.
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
        // The guids are collected first because the look how-to files are deleted by guid, and
        // they come from the current brand setting.
        List<LookButtonInfo> lookButtonInfos = getCurrentBrandSetting().getLookButtonInfos();
        Collection<String> guids = new ArrayList<>();
        for (LookButtonInfo info : lookButtonInfos) {
            guids.add(info.getGuid());
        }
        logInfo("Test_Log", "create delete file completable");
        return io.reactivex.Completable.I(ImmutableList.of(ConsultationResourceUnit.deleteFiles(),
                ConsultationAssetUnit.deleteFiles(),
                ConsultationLookHowToUnit.deleteFiles(guids),
                ConsultationMediaUnit.deleteFiles(),
                ConsultationContentUnit.deleteFiles(), ConsultationDataUnit.deleteFiles(),
                ConsultationSettingUnit.deleteFiles(), getVoidFutureAsync()));
    }

    public static boolean hasSettingFile() {
        return QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && getCurrentBrandSetting().isSettingFileEnabled()
                && !TextUtils.isEmpty(ConsultationSettingUnit.getFilePath());
    }

    public static void logInfo(String tag, String message) {
        Log.info(tag, message);
        AppLog.info(tag, message);
        VideoConsultationUtility.appendLog(tag, message);
        ServerLogRouter.info(tag, message);
        AppLogger.info(tag, message);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.error(tag, message, throwable);
        AppLog.error(tag, message, throwable);
        VideoConsultationUtility.appendLog(tag, message + ":" + throwable);
        ServerLogRouter.error(tag, message, throwable);
        AppLogger.error(tag, message, throwable);
    }

    /**
     * Unlike logInfo and logError, warnings are not appended to the video consultation log.
     */
    public static void logWarning(String tag, String message, Throwable throwable) {
        Log.warn(tag, message, throwable);
        AppLog.warn(tag, message, throwable);
        ServerLogRouter.warn(tag, message, throwable);
        AppLogger.warn(tag, message, throwable);
    }

    public static io.reactivex.Completable downloadConsultationData(Activity activity, DownloadProgressDialog progressDialog, boolean forceUpdate) {
        return BrandResources.prepare(getSavedCategory())
                .e(ConsultationDownloader.download(new ConsultationDownloader(activity, progressDialog, forceUpdate)));
    }

    public static boolean isNeedToChooseUSState2() {
        Log.info("ConsultationModeUnit", "isNeedToChooseUSState(): QuickLaunchPreferenceHelper.getInitResponseCountryCode() = " + QuickLaunchPreferenceHelper.getInitResponseCountryCode());
        Log.info("ConsultationModeUnit", "isNeedToChooseUSState(): !QuickLaunchPreferenceHelper.Consultation.hasShownUIStatePage() = " + !QuickLaunchPreferenceHelper.ConsultationPrefs.hasUsStateShown());
        return "US".equalsIgnoreCase(QuickLaunchPreferenceHelper.getInitResponseCountryCode()) && !QuickLaunchPreferenceHelper.ConsultationPrefs.hasUsStateShown();
    }

    public static void showUSStatePageOrAction(Activity activity) {
        // Nothing happens without an active brand or with a dead activity.
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()
                || !HangupListeners.activityAlive(activity).check()) {
            return;
        }
        boolean isNeedToChooseUSState = isNeedToChooseUSState2();
        boolean isInstanceFragmentActivity = activity instanceof FragmentActivity;
        Log.info("ConsultationModeUnit", "isNeedToChooseUSState() = " + isNeedToChooseUSState + ", activity instanceof FragmentActivity = " + isInstanceFragmentActivity);
        // The launcher opens when a US state still has to be chosen on a FragmentActivity.
        // Otherwise the brand action URL is preferred, and the launcher is the fallback.
        if (isNeedToChooseUSState2() && isInstanceFragmentActivity) {
            ActivityLauncher.startLauncher(activity);
        } else {
            if (getCurrentBrandSetting().hasActionUrl()) {
                try {
                    ActionUrlHelper.startActivityByActionUrl(getCurrentBrandSetting().getActionUrl(), activity, new Intent(), false);
                } catch (Throwable t) {
                    Log.error("ConsultationModeUnit", "ActionUrlHelper.startActivityByActionUrl failed", t);
                    AppLog.error("ConsultationModeUnit", "ActionUrlHelper.startActivityByActionUrl failed", t);
                    ActionUrlHelper.showErrorDialog(activity, t, null);
                }
            } else {
                ActivityLauncher.startLauncher(activity);
            }
        }
    }

    public static void requestBrandActivation(Activity activity, BaseFragmentActivity.Support support, String brandId, ActivationConfig config) {
        // A real brand id is activated through the server behind a busy indicator. An empty or
        // "generic" id is activated locally with an expired date of 0.
        if (!TextUtils.isEmpty(brandId) && !"generic".equalsIgnoreCase(brandId)) {
            AppLog.reset();
            BusyIndicator busyIndicator = support.showBusyIndicator();
            support.addDisposable(startBrandActivation(activity, brandId, config).e0(io.reactivex.schedulers.Schedulers.io()).Q(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).s(busyIndicator::close)
                    .c0(data -> startWithRequest(activity, support, data), e -> showActivationErrorDialog(activity, support, brandId, e)));
            return;
        }
        activateAndPromptConsultation(activity, support, brandId, 0L);
    }

    public static void clearPendingCallbacksLocked() {
        synchronized (lock) {
            clearPendingCallbacks();
        }
    }

    public static io.reactivex.Completable enterConsultationModeWithBrandId(@NonNull Activity activity, String brandId) {
        Log.info("Test_Log", "start enterConsultationModeWithBuildInBrandID");
        // If a brand is already saved, no activation request is made.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            Log.info("Test_Log", "already in Consultation mode");
            return io.reactivex.Completable.complete();
        }
        Log.info("Test_Log", "start get supported country");
        return startBrandActivation(activity, brandId, createRequestOptions())
                .w(data -> saveActivateData(data))
                .R(e -> wrapActivationError(e))
                .i0();
    }

    public static void checkLocationPermission(@NonNull Activity activity) {
        if (!HangupListeners.activityAlive(activity).check()) {
            return;
        }
        // Consultation is disabled before the permission check. A missing permission only shows an
        // informational dialog.
        setEnabled(false);
        if (!LocationPermissions.isGranted()) {
            new AlertDialog.StyledBuilder(activity)
                    .setNoTitle()
                    .setMessageRes(R.string.location_permission_fail)
                    .setPositiveButtonRes(R.string.dialog_Ok, null)
                    .show();
        }
    }

    public static io.reactivex.Completable enterConsultationModeWithBuildInBrandID(@NonNull Activity activity) {
        Log.info("Test_Log", "start enterConsultationModeWithBuildInBrandID");
        return enterConsultationModeWithBrandId(activity, "");
    }

    public static io.reactivex.Completable updateBipaConsent(String value) {
        if (!"US".equalsIgnoreCase(QuickLaunchPreferenceHelper.getInitResponseCountryCode())) {
            return ConsultationBipaDataModel.submit(QuickLaunchPreferenceHelper.getInitResponseCountryCode(), "", value).toCompletable();
        }
        return io.reactivex.Completable.complete();
    }

    public static io.reactivex.Completable querySettings() {
        return new Factory.SettingRequest()
                .setCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                .build()
                .i0();
    }

    public static void dismissAndCheckLocation(Activity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        tryOpenBrandPage(activity);
    }

    public static AlertDialog createTrialDialog(Activity activity, DialogInterface.OnDismissListener dismissListener) {
        // This throws when the build is not the business version or the brand is not a trial, so
        // callers must expect the exception.
        if (!PackageUtils.isBusinessVersion() || !getCurrentBrandSetting().isTrialBrandId()) {
            throw new RuntimeException("Not a trial");
        }
        long time = getSavedTimestamp();
        String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(time));

        // A saved timestamp in the past gives the expired dialog. That dialog cannot be cancelled
        // and does not close on its button.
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
        // The info dialog is offered only until it has been shown once. After that this throws.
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

    public static class LookButtonInfo {
        public final String guid;
        public final String lookButtonType;
        public final String lookButtonLink;
        public final String promotionButtonThumbnail;
        public final String promotionButtonLink;

        /**
         * optString returns "" for missing keys, so every field is non-null.
         */
        public LookButtonInfo(JSONObject json) {
            guid = json.optString("guid");
            lookButtonType = json.optString("lookButtonType");
            lookButtonLink = json.optString("lookButtonLink");
            promotionButtonThumbnail = json.optString("promotionButtonThumbnail");
            promotionButtonLink = json.optString("promotionButtonLink");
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
        SettableFuture future = SettableFuture.create();
        NetworkFile.UploadFileInfo uploadFileInfo = NetworkFile.createUploadFile(path, new FileMetadata());
        // Without upload info the returned future fails immediately. Otherwise it is completed
        // later from run() or onError().
        if (uploadFileInfo == null) {
            future.setException(new IllegalStateException("file is null"));
            return future;
        }
        NetworkFile.uploadFile("", getCurrentBrandSetting().getUploadKey(), uploadFileInfo)
                .then(new PromisedTask<NetworkFile.UploadFileResult, Void, NetworkFile.UploadFileResult>() {
            @Override
            public NetworkFile.UploadFileResult run(NetworkFile.UploadFileResult result) {
                if (result == null) {
                    future.setException(new IllegalStateException("result is null"));
                } else {
                    Log.info("ConsultationModeUnit", "uploadFile#success, url:" + result.originalUrl);
                    future.set(result.originalUrl);
                }
                return result;
            }

            @Override
            public void onError(int code) {
                super.onError(code);
                Log.error("ConsultationModeUnit", "uploadFile#onError, code: " + code);
                future.setException(new IllegalStateException("has error code" + code));
            }
        });
        return future;
    }

    public static io.reactivex.Completable activateConsultationAsync(String brandId, long expiredDate) {
        // The steps run in order: SKU initialisation, then activation, then the void future.
        return SkuManager2.getInstance().initAsync()
                .e(io.reactivex.Completable.fromRunnable(() -> activateConsultation(brandId, expiredDate)))
                .e(getVoidFutureAsync())
                .R(io.reactivex.schedulers.Schedulers.io());
    }

    public static io.reactivex.Single<Uri> uploadImage(File file, int size) {
        return new Factory.FileUploadRequest(file, size).build().L(response -> parseUri(response));
    }

    public static void activateAndStartConsultation(Activity activity, String brandId, long expiredDate) {
        activateConsultationAsync(brandId, expiredDate).J(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .b(CompletableObservers.forAction(() -> startConsultation(activity, brandId)));
    }

    public static io.reactivex.Single<String> uploadLocalFile(String localPath) {
        final File file = new File(localPath);
        // A missing file yields "" instead of an error, so callers must treat an empty string as
        // no upload.
        if (!file.exists()) {
            Log.info("ConsultationModeUnit", "UploadForAI localPath file doesn't exist");
            return io.reactivex.Single.just("");
        }

        return new Factory.AiUploadRequest(file).build().L(UrlResponse::getUrl);
    }

    public static void activateAndPromptConsultation(Activity activity, BaseFragmentActivity.Support support, String brandId, long expiredDate) {
        // The activity is unlocked before the asynchronous activation starts.
        ActivityLocks.setLocked(activity, false);
        activateConsultationAsync(brandId, expiredDate).J(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .b(CompletableObservers.forAction(() -> promptConsultation(activity, brandId)));
    }

    public static boolean isBrandInSupportedList(String brandOrParentBrand) {
        List<String> brandWallList = getCurrentBrandSetting().getBrandWallList();
        // This is false without an active brand or with an empty brand wall list.
        return QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && !CollectionUtils.isEmpty(brandWallList) && brandWallList.contains(brandOrParentBrand);
    }

    public static void clearPendingCallbacks() {
        Map<Long, LocationCallback> callbacks = pendingCallbacks;
        Iterator<LocationCallback> iterator = callbacks.values().iterator();
        // a pending callback ends the clearing with a NullPointerException
        if (iterator.hasNext()) {
            iterator.next().getClass();
            throw null;
        }

        if (!TextUtils.isEmpty("")) {
            String[] args = "".split("_");
            long startTimestamp = Long.valueOf(args[1]);
            callbacks.remove(startTimestamp);
        }
    }

    public static void restartAppWithBrand(Activity activity, String brandId) {
        // All activities are closed and the globals reset before the restart. The restart message
        // differs only by whether a non-empty brand id was given.
        BaseActivity.closeAllActivities();

        Globals.resetAll();

        activity.finish();
        RestartService.restart(
                activity.getApplicationContext(),
                brandId != null && !brandId.isEmpty() ?
                        "Restart with Brand ID: " + brandId : "Restart without Brand ID");
    }
}
