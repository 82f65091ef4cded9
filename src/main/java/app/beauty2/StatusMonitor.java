/*
 * Checks whether this device is still among the devices bound to the saved consultation brand, and
 * publishes the result. checkDeviceStatus requests the device list, and parseDeviceInfo compares
 * the bound device ids with this device's UMA id. The outcome is stored in preferences and pushed
 * through statusSubject. Two shared flags gate the work: inquiringFlag allows one request at a
 * time, and checkingFlag blocks checks while the reselect prompt is up and until its delayed retry
 * runs.
 */
package app.beauty2;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.common.utility.Log;

import app.appinfo.PfCommons;
import app.response.GetDeviceInfoResponse;
import app.util.CollectionUtils;
import app.util.HangupListeners;

import metrics.analytics.UmaIdHelper;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import w.dialogs.AlertDialog;

public class StatusMonitor {
    private static final String TAG = "StatusMonitor";

    /**
     * Set by showReselectStorePrompt and cleared only by retryCheckDeviceStatus, so once the
     * prompt opens no check runs until OK is pressed and the delay elapses.
     */
    private static final AtomicBoolean checkingFlag = new AtomicBoolean(false); // in cool-down or not
    private static final AtomicBoolean inquiringFlag = new AtomicBoolean(false); // calling inquire api or not

    /**
     * Emits after each finished check; as a PublishSubject it gives subscribers only the values
     * emitted after they subscribe.
     */
    public static final PublishSubject<Boolean> statusSubject = PublishSubject.create();

    public static void checkDeviceStatus() {
        Log.debug(TAG, "Begin checkDeviceStatus");
        // Skips the check during cool-down, or when either the saved brand name or the saved
        // product id is empty.
        if (checkingFlag.get()
                || TextUtils.isEmpty(ConsultationModeUnit.getSavedBrandName())
                || TextUtils.isEmpty(ConsultationModeUnit.getSavedProductId())) {
            Log.debug(TAG, "checkDeviceStatus early return, IS_IDLING: " + checkingFlag
                    + "\nstoreId: " + ConsultationModeUnit.getSavedBrandName()
                    + ", deviceId:" + ConsultationModeUnit.getSavedProductId());
            return;
        }

        // compareAndSet lets only the first caller start a request, and callers arriving while one
        // is in flight return without doing anything. doFinally resets the flag after success or
        // error.
        if (inquiringFlag.compareAndSet(false, true)) {
            Log.debug(TAG, "Begin to call getDeviceInfo api, set IS_INQUIRING to true");
            new Factory.DeviceInfoRequest(ConsultationModeUnit.getSavedBrandName()).build()
                    .map(getDeviceInfoResponse -> parseDeviceInfo(getDeviceInfoResponse))
                    .doFinally(() -> clearInquiringFlag())
                    .subscribe(isCMDeviceStatusCorrect -> onDeviceStatusSuccess(isCMDeviceStatusCorrect),
                            e -> onDeviceStatusError(e));
        }
    }

    /**
     * Returns false for a null response or an empty bound-device list; otherwise returns true only
     * if this device's UMA id equals one of the bound device ids.
     */
    private static Boolean parseDeviceInfo(final GetDeviceInfoResponse getDeviceInfoResponse) throws Exception {
        final Collection<String> deviceIds = new ArrayList<>();
        if (getDeviceInfoResponse == null) {
            Log.debug(TAG, "getDeviceInfoResponse is null");
            return false;
        }

        final List<GetDeviceInfoResponse.BindDevice> bindDevices = getDeviceInfoResponse.getDeviceInfo().getBindDevices();
        if (CollectionUtils.isEmpty(bindDevices)) {
            Log.debug(TAG, "bindDevices is empty");
            return false;
        }
        // handle bindDevices success
        for (GetDeviceInfoResponse.BindDevice bindDevice : bindDevices) {
            Log.debug(TAG, "bindDevice.getId(): " + bindDevice.getId()
                    + "\nbindDevice.getDeviceName(): " + bindDevice.getDeviceName()
                    + "\nbindDevice.getDeviceId(): " + bindDevice.getDeviceId());
            deviceIds.add(bindDevice.getDeviceId());
        }

        final String deviceUMAID = UmaIdHelper.getUmaId(PfCommons.getAppContext());
        Log.debug(TAG, "deviceUMAID: " + deviceUMAID);
        Boolean deviceStatusCorrect = deviceIds.contains(deviceUMAID);

        return deviceStatusCorrect;
    }

    private static void clearInquiringFlag() throws Exception {
        Log.debug(TAG, "DoFinally, set IS_INQUIRING to false");
        inquiringFlag.set(false);
    }

    private static void onDeviceStatusSuccess(Boolean isCMDeviceStatusCorrect) throws Exception{
        Log.debug(TAG, "onSuccess, set IS_CM_DEVICE_STATUS_CORRECT and call SHOW_STATUS_CHANGING_SUBJECT onNext, isCMDeviceStatusCorrect: " + isCMDeviceStatusCorrect);
        PreferenceHelper.setCmDeviceStatusCorrect(isCMDeviceStatusCorrect);
        statusSubject.onNext(isCMDeviceStatusCorrect);
    }

    private static void onDeviceStatusError(Throwable e) throws Exception {
        Log.debugThrowable(TAG, "onError, Something wrong when device's status checking", e);
        // On failure the last stored status is emitted again, so subscribers still get a value
        // while the preference is left unchanged.
        statusSubject.onNext(PreferenceHelper.isCmDeviceStatusCorrect());
    }

    private static void retryCheckDeviceStatus() {
        Log.debug(TAG, "CheckDeviceStatus after postDelayed");
        // The cool-down flag must be cleared first, or checkDeviceStatus would return early.
        clearIdlingFlag();
        checkDeviceStatus();
    }

    private static void onReselectDismissed(DialogInterface dialogInterface, int which) {
        Log.debug(TAG, "ReselectStoreAndDevicePrompt dialog dismiss");
        // The idle time from the test configuration is taken as minutes; for example, a value of 5
        // delays the retry by 300000 ms.
        PfCommons.postDelayed(() -> retryCheckDeviceStatus(),
                TimeUnit.MINUTES.toMillis(Integer.valueOf(TestConfigHelper.getInstance().getDeviceStatusChangingDialogIdleTime())));
    }

    private static void clearIdlingFlag() {
        Log.debug(TAG, "Set IS_IDLING to false");
        checkingFlag.set(false);
    }

    // entry: showReselectStoreAndDevicePrompt
    public static void showReselectStorePrompt(Activity activity) {
        Log.debug(TAG, "Enter showReselectStoreAndDevicePrompt(), activity: " + activity
                + "\nHangUp.filter(activity):" + HangupListeners.activityAlive(activity).check());
        // The prompt shows only for a live activity, and only when this call is the one that flips
        // checkingFlag from false to true, so a second prompt cannot stack on the first.
        if (HangupListeners.activityAlive(activity).check()
                && checkingFlag.compareAndSet(false, true)) {
            Log.debug(TAG, "Show ReselectStoreAndDevicePrompt, set IS_IDLING to true");
            // Not cancelable, so pressing OK is the only way to schedule the retry that ends the
            // cool-down.
            new AlertDialog.StyledBuilder(activity).setNoTitle()
                    .setMessageRes(R.string.consultation_reselect_store_prompt)
                    .setPositiveButtonRes(R.string.dialog_Ok, (dialog, which) -> onReselectDismissed(dialog, which))
                    .setCancelable(false)
                    .show();
        }
    }
}
