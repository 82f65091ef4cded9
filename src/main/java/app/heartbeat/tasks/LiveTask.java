/*
 * Defines the LIVE heartbeat task, which turns live notifications on through
 * LocalNotificationServices each time it runs. Its schedule makes it due once a full period has
 * passed since the last run. The period and the enabled flag come from the A/B worker-ping config
 * for LIVE. If that lookup throws, the period becomes 43200000 ms (12 hours) and the task stays
 * enabled.
 */
package app.heartbeat.tasks;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.abtest.ABTestController;

import com.torletro.beautycircle.service.notification.LocalNotificationServices;
import com.pf.heartbeat.PfWorkManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class LiveTask extends PfWorkManager.BaseTask {
    public static final long DEFAULT_PERIOD_MS = TimeUnit.MINUTES.toMillis(5);

    public static long getDefaultPeriod() {
        return DEFAULT_PERIOD_MS;
    }

    public final PfWorkManager.Schedule schedule = new PfWorkManager.Schedule() {
        @Override
        public long getStartTime() {
            return 0L;
        }

        @Override
        public PfWorkManager.DataType getDataType() {
            return PfWorkManager.DataType.LIVE;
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
            return LiveTask.getDefaultPeriod();
        }

        @Override
        public boolean isDue(long lastRunTimeMs) {
            // The comparison is strict, so a run exactly one period later is not yet due;
            // getNextRunTime returns that same boundary.
            return lastRunTimeMs + getPeriod() < System.currentTimeMillis();
        }

        @Override
        public long getNextRunTime(long lastRunTimeMs) {
            return lastRunTimeMs + getPeriod();
        }
    };

    @Override
    public PfWorkManager.Schedule getSchedule() {
        return schedule;
    }

    @NonNull
    @Override
    public Map<String, String> getExtras() {
        return new HashMap<>();
    }

    @Override
    public boolean isEnabled() {
        try {
            return ABTestController.getWorkerPingConfig(schedule.getDataType()).isEnable;
        } catch (Throwable throwable) {
            return true;
        }
    }

    @Override
    public void run() {
        // Sets the flag to true on every run; nothing in this class ever turns it off.
        LocalNotificationServices.setLiveEnabled(true);
    }
}
