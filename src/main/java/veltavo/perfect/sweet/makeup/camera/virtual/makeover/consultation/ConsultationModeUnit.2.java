package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.about.ProductInfo;
import analytics2.FacialSessionEndEvent;
import analytics2.FacialSessionStartEvent;
import analytics2.SessionEndEvent;
import analytics2.SessionStartEvent;
import app.appinfo.PfCommons;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.WebViewerExActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VersionUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandActivationResponse;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.android.PackageUtils;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;
import app.dialogs.HintInputTextDialog;
import io.reactivex.subjects.ReplaySubject;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import app.beauty2.AppLog;
import metrics.analytics.UmaIdHelper;
import network.NetworkTaskProvider;
import org.json.JSONObject;
import app.response.BrandSettingListResponse;
import app.content.ToastUtils;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import util.IdleTimer;
import app.util.StringUtils2;
import w.dialogs.AlertDialog;

/**
 * Shared static state and helpers for consultation mode: brand ID entry, brand activation,
 * migration prompts, brand web pages and idle timers. The fields are static, so every activity
 * sees the same values.
 */
public class ConsultationModeUnit {
    public static boolean enabled = true;
    public static boolean consultationReady = false;

    public static boolean locationEnabled = false;
    public static Location lastLocation = null;
    /**
     * Volatile so a value written on another thread is seen by the dialog methods without locking.
     * Values other than 0, 1 and 2 make both dialog methods do nothing.
     */
    public static volatile int migration = 1; // (0: no migration, 1: notify migration, 2: force migration)
    public static JSONObject brandSettingJson = null;

    @NonNull
    public static CameraMode cameraMode = CameraMode.DEFAULT;

    public static final Object lock = new Object();

    public static void showBrandIdInputDialog(final Activity activity, final BaseFragmentActivity.Support support) {
        final String savedText = QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId();

        if (HangupListeners.activityAlive(activity).get() && activity instanceof FragmentActivity) {
            final FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            if (fragmentManager != null && !fragmentManager.J0()) {

                final HintInputTextDialog dialog = new HintInputTextDialog();
                dialog.setHintResId(R.string.brand_id_enter_hint);
                dialog.setSavedText(savedText);
                dialog.setMaxLength(Integer.MAX_VALUE);
                dialog.setPositiveLabelResId(R.string.dialog_Ok);
                dialog.setNegativeLabelResId(R.string.dialog_Cancel);
                dialog.setListener(new HintInputTextDialog.HintInputListener() {

                    @Override
                    public boolean onPositive(View v, String content) {
                        // All whitespace is removed, including inner spaces, e.g. " AB 12 "
                        // becomes "AB12".
                        final String brandId = content.replaceAll("\\s+", "");
                        final String oldBrandId = QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId();

                        // An ID equal to the saved one after whitespace removal sends no request.
                        if (!TextUtils.equals(brandId, oldBrandId)) {
                            // do save
                            new Factory.UpdateBrandIdRequest(
                              oldBrandId,
                              brandId)
                              .execute()
                              .Q(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                              .c0(
                                  status -> {
                                      // Success
                                      if (status.isOk()) {
                                          // Only an OK status starts the brand flow. A non-OK
                                          // status and a stream error both show the same dialog
                                          // with no click callback.
                                          startBrandFlow(activity, support, brandId);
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

                final FragmentTransaction ft = fragmentManager.p();

                // Remove existing fragment
                final Fragment oldDialog = fragmentManager.k0("HintInputTextDialog");
                if (oldDialog != null) {
                    ft.q(oldDialog);
                }
                // To prevent IllegalStateException - Can not perform this action after onSaveInstanceState()
                if (!fragmentManager.R0()) {
                    ft.g(null);
                    // The tag must match the one looked up above so a later call finds and removes
                    // this dialog.
                    dialog.show(fragmentManager, "HintInputTextDialog");
                }
            }
        }
    }



    public static final class ActivateData {
        public final String brandId;
        public final long activateTime;

        public ActivateData(final String brandId, final long activateTime) {
            this.brandId = brandId;
            this.activateTime = activateTime;
        }
    }

    @NonNull
    public static ConsultationModeUnit.ActivateData buildActivateData(final String brandId, final Long activateTime) throws Exception {
        logInfo("Test_Log", "finish request brand create ActivateData " + brandId);
        return new ConsultationModeUnit.ActivateData(brandId, activateTime);
    }


    public static void showCloseAppDialog(Activity activity, String brandId) {
        final AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(activity);
        builder.setNoTitle()
               .setPositiveButtonRes(R.string.dialog_Ok, (d, w) -> onConfirmConsult(activity, brandId, d, w));
        // Above API 28 the manual-close message is shown, otherwise the automatic one. The dialog
        // cannot be cancelled, so only OK leaves it.
        if (Build.VERSION.SDK_INT > 28) {
            builder.setMessageRes(R.string.brand_id_close_app_manual);
        } else {
            builder.setMessageRes(R.string.brand_id_close_app_auto);
        }
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    @NonNull
    public static io.reactivex.SingleSource prepareAndRequestBrand(final @NonNull ActivationConfig activationConfig, final String brandId) throws Exception {
        ConsultationModeUnit.applyConsultationSettings(activationConfig);

        if (!TestConfigHelper.getInstance().isPassConsultationLimitation() &&
                ActivationConfig.readPromotionEnabled(activationConfig)) {
            return requestBrandActivation(brandId)
                    .B((activationResponse) ->
                            fetchBrandActivation(brandId, activationResponse))
                    .L((activationDate) -> ConsultationModeUnit.buildActivateData(brandId, activationDate));
        }
        logInfo("Test_Log", "preprocess internal data before request brand setting");
        return requestBrandSetting(brandId, 0L).L((timestamp) -> ConsultationModeUnit.createActivateData(brandId, timestamp));
    }

    public static void showMigrationDialog(Activity activity) {
        // Nothing is shown on the ymk4b platform or when no brand ID is saved.
        if (PackageUtils.isYmk4bPlatform() || !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            return;
        }

        DialogInterface.OnClickListener openBusinessApp = (d, w) -> openBusinessApp(activity, d, w);

        switch (migration) {
            case 1: // Show popup dialog
                // The popup is skipped when the stored last-shown version matches this app
                // version.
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
                // Forced migration cannot be cancelled and is shown on every call.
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

    public static void showMigrationPrompt(Activity activity, BaseFragmentActivity.Support runOnMainThreadIgnoreCloseApp) {
        if (PackageUtils.isYmk4bPlatform()) {
            return;
        }

        switch (migration) {
            case 0:
                // With no migration, the brand ID input is shown instead.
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

    public static boolean isBrandIdMatched() {
        final VersionUtils.Version version = VersionUtils.parseVersion(ProductInfo.getVersionName());
        // Major and minor are joined without a separator, e.g. version 5.12 gives "512".
        final String ver = String.valueOf(version.major) + version.minor;
        final String lastShownVer = QuickLaunchPreferenceHelper.ConsultationPrefs.getLastShowMigrationVersion();

        // Never matches when nothing has been stored yet, so the migration popup in
        // showMigrationDialog is shown.
        return (!TextUtils.isEmpty(lastShownVer)) && StringUtils2.matches(ver, lastShownVer);
    }


    /**
     * The throwable is not used. Only the consultation settings are reapplied.
     */
    public static void restoreInternalData(ActivationConfig activationConfig, @NonNull final Throwable ignorable) throws Exception{
        logInfo("Test_Log", "restore internal data before request brand setting");
        ConsultationModeUnit.applyConsultationSettings(activationConfig);
        logInfo("Test_Log", "finish restore internal data before request brand setting");
    }

    public static boolean hasBrandLicenseFile() {
        return
                BrandSetting.isUiWebPage(ConsultationModeUnit.getCurrentBrandSetting())
                        && ConsultationWebPages.getSharePageFile() != null
                        && ConsultationWebPages.getSharePageFile().exists();
    }

    @NonNull
    public static io.reactivex.Completable activateBrandAtLaunch(Activity activity) {
        final String brandId = ConsultationModeUnit.getSavedCategory();

        // Completes at once when no category is saved, no launch is pending, or the brand is
        // already started.
        if (TextUtils.isEmpty(brandId) || !isLaunchPending() || isStarted()) {
            return io.reactivex.Completable.complete();
        }
        logInfo("Test_Log", "activateBrandAtLaunch");
        // Only in this branch does the returned completable carry the activation request and its
        // error and success handlers.
        if (isExpiredOrFlagged()) {
            return requestBrandActivation(brandId)
                    .Q(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .u(e -> onActivationError(activity, e))
                    .w(resp -> onActivationSuccess(activity, resp))
                    .Q(io.reactivex.schedulers.Schedulers.io())
                    .s(ConsultationModeUnit::markStarted)
                    .i0()
                    .K();
        } else {
            requestBrandActivationDelayed(brandId);
            // mark started without waiting for the delayed task
            return io.reactivex.Completable.fromAction(ConsultationModeUnit::markStarted).R(io.reactivex.schedulers.Schedulers.io());
        }
    }


    public static void notifyLocaleReady(
            final io.reactivex.subjects.Subject resultSubject,
            final ActivateData data) {
        logInfo("Test_Log", "finish request brand, notify update locale ready");
        // Emits the data once, then completes the subject.
        resultSubject.c(data);
        resultSubject.onComplete();
    }

    public static boolean tryOpenBrandPage(final Activity activity) {
        // Returns false only when the activity is gone or no photo upload is needed. Without
        // network a retry dialog is shown and true is still returned.
        if (!HangupListeners.activityAlive(activity).get() || !needsPhotoUpload()) {
            return false;
        }
        if (YMKNetworkAPI.isNetworkAvailable()) {
            openBrandWebPage(activity,
                    Uri.parse(ConsultationModeUnit.getCurrentBrandSetting().getWebpageUrl())
                            .buildUpon()
                            .appendQueryParameter(
                                    "umaId",
                                    UmaIdHelper.getUmaId(PfCommons.getContext()))
                            .appendQueryParameter(
                                    "isActive",
                                    Boolean.toString(isLaunchPending()))
                            .build().toString(), true);
            if (activity instanceof LauncherActivity) {
                // The launcher is finished so it is not left under the web page.
                activity.finish();
            }
        } else {
            new AlertDialog.StyledBuilder(activity)
                    .setNoTitle()
                    .setMessageRes(R.string.network_not_available)
                    .setPositiveButtonRes(R.string.more_retry, (d, w) -> dismissAndCheckLocation(activity, d, w)).show();
        }
        return true;
    }

    public static boolean isTrylooksUrl() {
        String trylooksUrlString = ConsultationModeUnit.getCurrentBrandSetting().getTrylooksUrl();
        boolean isBrandSet = QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId();
        boolean isOpenTrylooksPageUrl = false;

        if (isBrandSet && !TextUtils.isEmpty(trylooksUrlString)) {
            Uri trylooksUrl = Uri.parse(trylooksUrlString);
            String brandHost = trylooksUrl.getHost();
            List<String> paths = trylooksUrl.getPathSegments();

            boolean isUrlScheme = Globals.getInstance().getString(R.string.action).equals(brandHost) &&
                    !CollectionUtils.isEmpty(paths);

            boolean isFaStoriesHost = Globals.getInstance().getString(R.string.host_trylooks).equals(brandHost);

            // The short-circuit on isUrlScheme, which requires a non-empty path list, keeps
            // paths.get(0) from being read on an empty list.
            boolean isFaStoriesAction = isUrlScheme &&
                    Globals.getInstance().getString(R.string.a_trylooks).equalsIgnoreCase(paths.get(0));

            if (isFaStoriesHost || isFaStoriesAction){
                isOpenTrylooksPageUrl = true;
            }
        }

        return isOpenTrylooksPageUrl;
    }



    public static io.reactivex.Completable scheduleBrandActivation(){
        // activateBrandAndReport runs only when the completable is subscribed.
        return io.reactivex.Completable.fromRunnable(() -> activateBrandAndReport())
                .R(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    @NonNull
    public static io.reactivex.SingleSource updateLocaleAndWait(Activity activity, final ActivateData activateData) throws Exception {
        // The replay subject keeps the emitted data for a subscriber that arrives after
        // selectLanguage has already called back.
        final io.reactivex.subjects.Subject subject = ReplaySubject.create(1);
        logInfo("Test_Log", "finish request brand, start update locale");
        selectLanguage(activity, () -> notifyLocaleReady(subject, activateData));
        return subject.C0();
    }

    public static void showAlreadyEnabledDialog(final Activity activity, final DialogInterface.OnClickListener callback) {
        if (HangupListeners.isActivityAlive(activity)) {
            new AlertDialog.StyledBuilder(activity).setNoTitle()
                    .setMessageRes(R.string.business_error_already_enabled)
                    .setPositiveButtonRes(R.string.dialog_Ok, callback)
                    .show();
        }
    }

    public static boolean isBrandExpired(){
        // Example: watermarkDays 7 gives 604,800,000 ms. The brand is expired once now is past
        // activateTime plus that. A non-expirable brand never expires.
        long watermarkMillis = TimeUnit.DAYS.toMillis(ConsultationModeUnit.getCurrentBrandSetting().getWatermarkDays());
        long activateTime = QuickLaunchPreferenceHelper.ConsultationPrefs.getActivateTime();
        return getCurrentBrandSetting().isExpirable() && System.currentTimeMillis() > activateTime + watermarkMillis;
    }

    public static void activateBrandAndReport(){
        BrandSetting currentBrand = getCurrentBrandSetting();
        // The listener receives the brand setting read at start, not one read when the timer
        // fires.
        IdleTimer.start(new IdleTimer.IdleTask.Builder()
                .setDelaySeconds(BrandSetting.getIdleSeconds(currentBrand))
                .setCallback(new IdleTimeoutListener(currentBrand))
                .build());
    }

    public static void startPhotoMakeupIdle(){
        // A session starts only with a saved brand ID in photo makeup.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()
                && EventHelper.getCamType() == EventHelper.CamType.PHOTO_MAKEUP){
            TimeTracker.start();
        }
    }

    @NonNull
    public static io.reactivex.Single<BrandActivationResponse> checkBrandActivation(@NonNull final io.reactivex.Single<BrandActivationResponse> producer) {
        return producer
                .L(new io.reactivex.functions.Function<BrandActivationResponse, BrandActivationResponse>() {
                    @NonNull
                    @Override
                    public BrandActivationResponse apply(@io.reactivex.annotations.NonNull BrandActivationResponse response) {
                        logInfo("Test_Log", "finish request brand activation, start check activation status");
                        // Status is checked before the error message so the expiry date and
                        // blocking flag are stored even when checkErrorMessage then throws.
                        checkStatusCode(response);
                        logInfo("Test_Log", "finish request brand activation, start check activation error message");
                        checkErrorMessage(response);
                        logInfo("Test_Log", "finish request brand activation success");
                        return response;
                    }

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
                                // Any other status fails the stream here, before
                                // checkErrorMessage, leaving the stored expiry date and blocking
                                // flag unchanged.
                                throw new YMKNetworkAPI.StatusErrorException();
                        }
                    }

                    public final void checkErrorMessage(@NonNull final BrandActivationResponse response) {
                        final String errorMessage = BrandActivationResponse.getErrorMessage(
                                response.getStatus(), response.getExpiredDate(), response.getMessage());
                        // A non-empty message fails the stream with
                        // BrandActivationFailedException, so completeActivation is not reached.
                        if (!TextUtils.isEmpty(errorMessage)) {
                            throw new BrandActivationFailedException(errorMessage);
                        }
                    }
                })
                .L((response) ->
                        ConsultationModeUnit.completeActivation(response));
    }

    public static void onPhotoQrCodeDownloaded(final SettableFuture future, final File qrCodeFile) throws Exception {
        Log.debug("ConsultationModeUnit", "queryAndDownloadPhotoQrCode#success, path: " + qrCodeFile.getPath());
        future.set(Uri.parse(qrCodeFile.getPath()));
    }

    public static void openBrandWebPage(@NonNull final Activity parentActivity, final String webPageUrl, final boolean hideTopBar) {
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

            // Coordinates are added only once a location is known.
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

    public static io.reactivex.Single<Boolean> checkBrandSettingUpdate() {
        logInfo("Test_Log", "start check brand setting for update");
        final String brandId = QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId();

        // An empty brand ID yields an error single and sends no request.
        if (!TextUtils.isEmpty(brandId)) {
            logInfo("Test_Log", "start getBrandSettingsTaskBuilder");
            return RequestBuilderHelper.fetchBrand(brandId)
                    .build(NetworkTaskProvider.getTaskManager(), io.reactivex.schedulers.Schedulers.io())
                    .L(new io.reactivex.functions.Function<BrandSettingListResponse, t0.d_2<Boolean, BrandSettingListResponse>>() {
                        @Override
                        public t0.d_2<Boolean, BrandSettingListResponse> apply(BrandSettingListResponse brandSettingListResponse) {
                            logInfo("Test_Log", "finish getBrandSettingsTaskBuilder");
                            final List<BrandSetting> list = brandSettingListResponse.getBrandSettings();

                            // Only the first setting is compared, and an update is needed only
                            // when its lastModified is strictly newer. An empty list gives false.
                            // The pair is passed on in both cases.
                            if (!CollectionUtils.isEmpty(list)) {
                                // The update decision is stored through setConsultationActive and
                                // read back for the log and the result.
                                setConsultationActive(isUpdateNeeded(list.get(0).getLastModified()));
                                logInfo("Test_Log", "finish check brand setting update , " +
                                        "need update " + isConsultationActive());
                                return t0.d_2.a(isConsultationActive(), brandSettingListResponse);
                            }
                            logInfo("Test_Log", "finish check brand setting update , " +
                                    "need update " + false);
                            return t0.d_2.a(Boolean.FALSE, brandSettingListResponse);
                        }

                        public final boolean isUpdateNeeded(final long lastModified) {
                            return lastModified > ConsultationModeUnit.getCurrentBrandSetting().getLastModified();
                        }
                    }).B(pair -> updateBrandSettingsIfNeeded(pair));
        } else {
            return io.reactivex.Single.error(new RuntimeException("Brand Id is empty!"));
        }
    }

    public static final class TimeTracker{
        public static void start(){
            // A start time of 0 means no session is running, so a second start does not restart
            // the session.
            if (SessionStartEvent.getStartTimeMillis() == 0L) {
                SessionStartEvent.setStartTimeMillis(System.currentTimeMillis());
                SessionStartEvent.setStartNanoTime(System.nanoTime());
                new SessionStartEvent().send();
            }
        }

        public static void stop(){
            if (SessionStartEvent.getStartTimeMillis() > 0L) {
                final SessionEndEvent event = new SessionEndEvent();
                event.send();
                // The start values are reset only after the end event is sent. The reset also lets
                // the next start begin a new session.
                SessionStartEvent.setStartTimeMillis(0L);
                SessionStartEvent.setStartNanoTime(0L);
            }
        }
    }

    // Runs the helper's runnable after the delay; starting again cancels the pending run
    public abstract static class IdleHelper {
        public final int delaySeconds;
        public boolean active = false;

        public IdleHelper(final int delay){
            this.delaySeconds = delay;
        }

        public final void start(){
            ToastUtils.createBuilder().withDefaultStyle().withShortDuration().setMessage(getTag()).show();
            // A pending run is removed before a new one is posted, so only one is queued.
            stop();
            active = true;
            // A delay of 0 posts the run with no wait.
            Globals.postDelayed(createRunnable(), TimeUnit.SECONDS.toMillis(delaySeconds));
        }

        public final void stop() {
            // Removal matches by instance, so this works only when createRunnable returns the same
            // object on every call. A new object per call would leave the earlier posted run
            // pending.
            Globals.removeCallbacks(createRunnable());
            active = false;
        }

        public final boolean isActive(){
            return delaySeconds != 0 && !active;
        }

        public abstract String getTag();
        public abstract Runnable createRunnable();

    }

    public static class FaceMeNoFaceIdleHelper extends IdleHelper{
        /**
         * The runnable is held in a field so createRunnable always returns this one instance,
         * which lets stop remove a run that start posted.
         */
        public final Runnable callback = () -> resetBrandCache();

        public FaceMeNoFaceIdleHelper() {
            super(ConsultationModeUnit.getCurrentBrandSetting().getToleranceTime());
        }

        private void resetBrandCache(){
            // The facial session is ended and pending futures are cleared only when a session ID
            // exists. active is reset in every case.
            if (!TextUtils.isEmpty(FacialSessionStartEvent.getSessionId())){
                final FacialSessionEndEvent event = new FacialSessionEndEvent();
                event.send();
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
            return SingletonHolder.get();
        }

        public static final class SingletonHolder {
            /**
             * The holder class is initialised on the first getInstance call, so the delay is the
             * tolerance time of the brand setting current at that moment. Later brand changes do
             * not change it.
             */
            public static final FaceMeNoFaceIdleHelper INSTANCE = new FaceMeNoFaceIdleHelper();

            public static FaceMeNoFaceIdleHelper get() {
                return SingletonHolder.INSTANCE;
            }
        }
    }

    @Gsonlizable
    public static final class ComponentGroup{
        @NonNull
        private final String type;
        @NonNull
        private final List<String> guidList;

        /**
         * The no-arg constructor supplies an empty type and an empty list for keys missing from
         * the JSON.
         */
        public ComponentGroup(){
            this.type = "";
            this.guidList = Collections.emptyList();
        }

        @NonNull
        public List<String> getGuidList() {
            // Returns a read-only view.
            return Collections.unmodifiableList(guidList);
        }

        @NonNull
        public String getType() {
            return type;
        }
    }

    public static final class GuidHolder{
        public final String guid;

        public GuidHolder(final JSONObject jsonObject){
            // optString gives "" when the key is missing.
            guid = jsonObject.optString("guid");
        }

        public String getGuid() {
            return guid;
        }
    }

    public static final class CollageItem{
        public final String guid;
        public final String itemType;

        public CollageItem(final JSONObject jsonObject){
            guid = jsonObject.optString("guid");
            itemType = jsonObject.optString("itemType");
        }

        public final boolean isCollage(){
            // The match is exact and case-sensitive.
            return TextUtils.equals("Collages", itemType);
        }
    }
    public static final class BrandActivationFailedException extends RuntimeException {
        public BrandActivationFailedException(@NonNull final String message) {
            super(message);
        }

        /**
         * Uses the network error message and keeps the cause.
         */
        public BrandActivationFailedException(@NonNull final Throwable innerException) {
            super(ConsultationModeUnit.getNetworkErrorMessage(), innerException);
        }
    }

}
