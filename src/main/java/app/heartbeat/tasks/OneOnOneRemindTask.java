/*
 * Defines a daily heartbeat task that syncs reminders through OneOnOneRemindService and is enabled
 * only while that service reports reminders. Its schedule uses a fixed 24-hour period on a grid
 * starting at PfWorkManager's aligned start, so the task is due once per day-long slot.
 */
package app.heartbeat.tasks;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.OneOnOneRemindService;

import com.pf.heartbeat.PfWorkManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OneOnOneRemindTask extends PfWorkManager.BaseTask {

    @Override
    public PfWorkManager.Schedule getSchedule() {
        // Builds a new Schedule object on every call instead of keeping one in a field; the
        // schedule holds no state, so every instance behaves the same.
        return new PfWorkManager.Schedule() {
            // Rounds the time down to the last period boundary after the start time
            public final long alignToPeriod(long timeMs) {
                final long startTime = getStartTime();
                final long period = getPeriod();
                return (timeMs - startTime) / period * period + startTime;
            }

            @Override
            public long getStartTime() {
                long period = getPeriod();
                return PfWorkManager.getAlignedStart(period);
            }

            @Override
            public PfWorkManager.DataType getDataType() {
                return PfWorkManager.DataType.ONE_ON_ONE_REMIND;
            }

            @Override
            public long getPeriod() {
                return TimeUnit.MILLISECONDS.convert(24L, TimeUnit.HOURS);
            }

            @Override
            public long getDefaultPeriod() {
                // Reports 0 as the default period; only getPeriod feeds the timing methods here.
                return 0;
            }

            @Override
            public boolean isDue(long lastRunTimeMs) {
                // The task is due when the last run predates the start of the current 24-hour
                // slot.
                return lastRunTimeMs < alignToPeriod(System.currentTimeMillis());
            }

            @Override
            public long getNextRunTime(long lastRunTimeMs) {
                return alignToPeriod(lastRunTimeMs) + getPeriod();
            }
        };
    }

    @NonNull
    @Override
    public Map<String, String> getExtras() {
        return new HashMap<>();
    }

    @Override
    public boolean isEnabled() {
        return OneOnOneRemindService.hasReminders();
    }

    @Override
    public void run() {
        OneOnOneRemindService.syncReminders();
    }
}
