/*
 * Defines the NOTIFICATION heartbeat task. Its schedule snaps times onto a grid of period-long
 * slots that start at PfWorkManager's aligned start, so the task is due once per slot rather than
 * once per elapsed period. Each call to getExtras builds a fresh DeviceInfo, reading the UMA id,
 * app version, device model and the stored FCM and JPush registration ids, and flattens it to a
 * string map through GsonHelper. The period and the enabled flag come from the A/B worker-ping
 * config, falling back to 12 hours and enabled when that lookup throws.
 */
package app.heartbeat.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.abtest.ABTestController;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;
import com.pf.heartbeat.PfWorkManager;

import app.appinfo.PfCommons;
import json.GsonHelper;
import metrics.analytics.UmaIdHelper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

// Heartbeat task whose extras carry device information, including: UMA_ID/FCM_ID/JPUSH_ID
public final class NotificationTask implements PfWorkManager.Task {

    public static final long DEFAULT_PERIOD_MS = TimeUnit.MINUTES.toMillis(30);
    public static long getDefaultPeriod() {
        return DEFAULT_PERIOD_MS;
    }

    @Nullable
    public static String emptyToNull(@Nullable String s) {
        // Null and empty are treated alike, so an unset registration id ends up as null rather
        // than "".
        return s == null || s.isEmpty() ? null : s;
    }

    @Nullable
    public static String getQuickLaunchValueOrNull(String key) {
        return emptyToNull(QuickLaunchPreferenceHelper.getRegistrationId(key));
    }

    @Gsonlizable
    public static class DeviceInfo {

        @SerializedName("UMAId")
        public final String uma_id = UmaIdHelper.getUmaId(PfCommons.getAppContext());
        @SerializedName("ap")
        public final String app = "Perfect Sweet Makeup";
        @SerializedName("appversion")
        public final String app_version = Value.getAppVersion();
        @SerializedName("model")
        public final String device_model = Value.DEVICE_MODEL;
        public final String fcm_id = getQuickLaunchValueOrNull("FIREBASE");
        public final String jpush_id = getQuickLaunchValueOrNull("JPush");

        private DeviceInfo() {
        }

        @Override
        public String toString() {
            return GsonHelper.GSON.toJson(this);
        }
    }

    public final PfWorkManager.Schedule schedule = new PfWorkManager.Schedule() {
        // Rounds the time down to the last period boundary after the start time
        public final long alignToPeriod(long timeMs) {
            final long startTime = getStartTime();
            final long period = getPeriod();
            // Integer division drops the remainder: with start 100, period 30 and time 175, (75 /
            // 30) * 30 + 100 gives 160.
            return (timeMs - startTime) / period * period + startTime;
        }

        @Override
        public long getStartTime() {
            long period = getPeriod();
            return PfWorkManager.getAlignedStart(period);
        }

        @Override
        public PfWorkManager.DataType getDataType() {
            return PfWorkManager.DataType.NOTIFICATION;
        }

        @Override
        public long getPeriod() {
            try {
                return ABTestController.getWorkerPingConfig(getDataType()).period;
            } catch (Throwable throwable) {
                return 43200000L;
            }
        }

        @Override
        public long getDefaultPeriod() {
            return NotificationTask.getDefaultPeriod();
        }

        @Override
        public boolean isDue(long lastRunTimeMs) {
            // The task is due when the last run happened before the current slot began, so at most
            // one run counts per slot; with the current slot starting at 160, a run at 150 is due
            // and one at 165 is not.
            return lastRunTimeMs < alignToPeriod(System.currentTimeMillis());
        }

        @Override
        public long getNextRunTime(long lastRunTimeMs) {
            // The next run is the start of the slot after the one holding the last run, e.g. 160 +
            // 30 = 190 for a run at 165.
            return alignToPeriod(lastRunTimeMs) + getPeriod();
        }
    };

    @Override
    public PfWorkManager.Schedule getSchedule() {
        return schedule;
    }

    @NonNull
    @Override
    public Map<String, String> getExtras() {
        return GsonHelper.toMap(new DeviceInfo());
    }

    @Override
    public boolean isEnabled() {
        try {
            return ABTestController.getWorkerPingConfig(schedule.getDataType()).isEnable;
        } catch (Throwable throwable) {
            return true;
        }
    }
}
