/*
 * Records analytics events for two start-then-complete funnels, each event at most once per user
 * key, plus a face-tracking setting event at most about once a day. A funnel event is logged only
 * when no flag is stored for it under "FUNNEL_" plus the event name plus the UMA user key, and the
 * flag is set right after. A complete event also requires its start flag. Funnel events are
 * skipped in debuggable builds, while the face-tracking event is not gated that way and keeps its
 * own timestamp in the FirebaseFunnel preferences.
 */
package app.funnel;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.appinfo.PfCommons;
import app.util.PreferencesWrapper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DeviceInfo;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.utility.DatabaseSharedPreferences;

import metrics.analytics.UmaIdHelper;

import java.util.concurrent.TimeUnit;

import app.content.AppGuard;

import analytics.AnalyticsHelper;

import io.reactivex.Completable;
import rx.ErrorConsumers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

/**
 * <pre>
 *     logDownloadSkuStart     ->      logDownloadSkuComplete
 *
 *     logInstallPfrtcStart    ->      logInstallPfrtcComplete
 * </pre>
 */
public final class FunnelLogger {
    public static final PreferencesWrapper funnel = new PreferencesWrapper(DatabaseSharedPreferences.getInstance("FirebaseFunnel"));

    public static void logAiFaceTracking() throws Exception {
        // 0 means never logged. Otherwise the event is skipped until AppGuard.isExpired reports
        // the stored time as older than one day.
        long timeStamp = funnel.getLong("ai_face_tracking_timestamp", 0);
        if (timeStamp != 0 && !AppGuard.isExpired(timeStamp, TimeUnit.DAYS.toMillis(1))) {
            return;
        }

        final String behavior = DeviceInfo.isAiFaceTrackingEnabled() ? "ai_face_tracking_enabled" : "ai_face_tracking_disabled";
        Bundle bundle = new Bundle();
        bundle.putString("behavior", behavior);
        // The timestamp is saved only when logEvent returns true, so a failed log is tried again
        // on the next call.
        if (AnalyticsHelper.logEvent(PfCommons.getAppContext(), "ai_face_tracking", bundle)) {
            funnel.setLong("ai_face_tracking_timestamp", System.currentTimeMillis());
        }
    }

    @SuppressLint("CheckResult")
    public static void logAiFaceTrackingAsync() {
        // Runs on the io scheduler, and any thrown exception is only logged.
        Completable.fromAction(FunnelLogger::logAiFaceTracking)
                .subscribeOn(Schedulers.io())
                .subscribe(Functions.EMPTY_ACTION, ErrorConsumers.errorLogger);
    }

    public static void logDownloadSkuComplete() {
        if (!isFunnelAllowed()) {
            return;
        }

        // Complete is logged once, and only after a start was marked for the same user key; the
        // other funnel follows the same rule.
        if (!hasFunnelEvent("YMK_DOWNLOAD_SKU_COMPLETE") && hasFunnelEvent("YMK_DOWNLOAD_SKU_START")) {
            AnalyticsHelper.logEvent(PfCommons.getAppContext(), "YMK_DOWNLOAD_SKU_COMPLETE", new Bundle());
            markFunnelEvent("YMK_DOWNLOAD_SKU_COMPLETE");
        }
    }

    public static void logDownloadSkuStart() {
        if (!isFunnelAllowed()) {
            return;
        }

        if (!hasFunnelEvent("YMK_DOWNLOAD_SKU_START")) {
            AnalyticsHelper.logEvent(PfCommons.getAppContext(), "YMK_DOWNLOAD_SKU_START", new Bundle());
            markFunnelEvent("YMK_DOWNLOAD_SKU_START");
        }
    }

    public static void logInstallPfrtcComplete() {
        if (!isFunnelAllowed()) {
            return;
        }

        if (!hasFunnelEvent("YMK_INSTALL_PFRTC_COMPLETE") && hasFunnelEvent("YMK_INSTALL_PFRTC_START")) {
            AnalyticsHelper.logEvent(PfCommons.getAppContext(), "YMK_INSTALL_PFRTC_COMPLETE", new Bundle());
            markFunnelEvent("YMK_INSTALL_PFRTC_COMPLETE");
        }
    }

    public static void logInstallPfrtcStart() {
        if (!isFunnelAllowed()) {
            return;
        }

        if (!hasFunnelEvent("YMK_INSTALL_PFRTC_START")) {
            AnalyticsHelper.logEvent(PfCommons.getAppContext(), "YMK_INSTALL_PFRTC_START", new Bundle());
            markFunnelEvent("YMK_INSTALL_PFRTC_START");
        }
    }

    public static boolean isFunnelAllowed() {
        return !PfCommons.isDebuggable();
    }

    public static boolean hasFunnelEvent(@NonNull String event) {
        // With event YMK_DOWNLOAD_SKU_START and user key abc, the flag read is
        // FUNNEL_YMK_DOWNLOAD_SKU_STARTabc, so each user key keeps its own flags, which default to
        // false.
        return QuickLaunchPreferenceHelper.getBoolean("FUNNEL_" + event + getFunnelUserKey(), false);
    }

    public static void markFunnelEvent(@NonNull String event) {
        QuickLaunchPreferenceHelper.setBoolean("FUNNEL_" + event + getFunnelUserKey(), true);
    }

    @NonNull
    public static String getFunnelUserKey() {
        return UmaIdHelper.getUserKey(PfCommons.getAppContext());
    }
}
