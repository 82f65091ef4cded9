/*
 * Declares a heartbeat task of the FLUSH data type for PfWorkManager to schedule. Its schedule
 * makes it due once a full period has passed since the last run. The period and the on/off switch
 * both come from the A/B worker-ping config for FLUSH, with fixed fallbacks used when that lookup
 * throws.
 */
package app.heartbeat.tasks;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.abtest.ABTestController;

import com.pf.heartbeat.PfWorkManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FlushTask implements PfWorkManager.Task {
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
            return PfWorkManager.DataType.FLUSH;
        }

        @Override
        public long getPeriod() {
            try {
                return ABTestController.getWorkerPingConfig(getDataType()).period;
            } catch (Throwable throwable) {
                // If the config lookup throws, the period falls back to 43200000 ms (12 hours),
                // not to DEFAULT_PERIOD_MS.
                return 43200000L;
            }
        }

        @Override
        public long getDefaultPeriod() {
            return FlushTask.getDefaultPeriod();
        }

        @Override
        public boolean isDue(long lastRunTimeMs) {
            // The check is strictly after one full period: with a last run at 1,000,000 ms and a
            // 300,000 ms period, the task is due only once the clock passes 1,300,000.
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
            // A failed lookup leaves the task enabled.
            return true;
        }
    }
}
