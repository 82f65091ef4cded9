package com.pf.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;
import com.torletro.uma.UMA;

import app.appinfo.PfCommons;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

/**
 * The app's background work ("heartbeat"). Tasks and data providers register here, one per data
 * type. A periodic check (CheckAllWorker, every 24 hours and once at start) enqueues a PingWorker
 * for each enabled item that is due; the PingWorker hands the item to onWorkAdded, where the
 * subclass runs it: the flush sends the kept analytics events, the notification ping and the
 * location report go to the heartbeat server, the other tasks run themselves. Each item's last
 * successful run is kept, so an item runs at most once per period.
 */
public abstract class PfWorkManager {
    private static final String TAG = "PfWorkManager";
    private static final String PREFS = "PfWorkManager";
    private static final String KEY_ALIGN_SEED = "ALIGN_SEED";
    static final String PING_PREFIX = "PF_WORKMANAGER_PING_";
    static final String DATA_TYPE = "DATA_TYPE";

    public static final Object lock = new Object();

    /**
     * Signalled when a one-on-one reminder check is due; the reminder task runs on it.
     */
    public static final PublishSubject<PfWorkManager> oneOnOneRemindTrigger = PublishSubject.create();

    static {
        oneOnOneRemindTrigger.subscribe(manager -> {
                    try {
                        runTask(manager.getWorkFor(DataType.ONE_ON_ONE_REMIND));
                    } catch (Exception e) {
                        Log.errorThrowable(TAG, "one-on-one remind", e);
                    }
                },
                t -> Log.errorThrowable(TAG, "one-on-one remind", t));
    }

    private static volatile PfWorkManager instance;

    /**
     * The items of the tasks and providers registered in the app, by data type.
     */
    private final Map<DataType, WorkItem> appWork = new LinkedHashMap<>();
    private final Map<DataType, Task> tasks = new LinkedHashMap<>();

    public static PfWorkManager getInstance() {
        if (instance == null) {
            synchronized (PfWorkManager.class) {
                if (instance == null) {
                    instance = new TargetNWorkManager();
                }
            }
        }
        return instance;
    }

    public enum DataType {
        NOTIFICATION("Notification"),
        LOCATION("Location"),
        FLUSH("Flush"),
        LIVE("Live"),
        ONE_ON_ONE_REMIND("OneOnOneRemind");

        private final String name;

        DataType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * The key its last run time is kept under.
         */
        public String getKey() {
            return "LAST_RUN_" + name();
        }
    }

    /**
     * Which items getWorkItems returns: all, those registered in the app, or those set with
     * setWorkItems.
     */
    @IntDef({ProviderGroup.ALL, ProviderGroup.APP, ProviderGroup.SET})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProviderGroup {
        int ALL = 0;
        int APP = 1;
        int SET = 2;
    }

    public interface Schedule {
        long getStartTime();

        DataType getDataType();

        long getPeriod();

        long getDefaultPeriod();

        boolean isDue(long lastRunTimeMs);

        long getNextRunTime(long lastRunTimeMs);
    }

    public interface Task {
        Schedule getSchedule();

        @NonNull
        Map<String, String> getExtras();

        boolean isEnabled();
    }

    /**
     * A task that does its own work when due.
     */
    public abstract static class BaseTask implements Task {
        public abstract void run();
    }

    public interface PeriodPolicy {
        long getMinInterval();

        long getNextTime(long lastTimestamp);

        boolean isExpired(long lastTimestamp);

        long getPeriod();

        long getInitialDelay();

        DataType getDataType();
    }

    /**
     * Reports data to the heartbeat server every period.
     */
    public interface DataProvider {
        PeriodPolicy getPeriodPolicy();

        @NonNull
        Map<String, String> getData();

        boolean isEnabled();
    }

    /**
     * The remote setting of one data type's work; without one a type runs every 12 hours.
     */
    @Gsonlizable
    public static class PingConfig {
        @SerializedName("period")
        public long period = TimeUnit.HOURS.toMillis(12);
        @SerializedName("isEnable")
        public boolean isEnable = true;
    }

    /**
     * When an item is due and where its next run falls.
     */
    public abstract static class WorkSpec {
        public abstract DataType getDataType();

        public abstract long getReferenceTime();

        public abstract boolean isDue(long lastRunTimeMs);

        public abstract long getNextRunTime(long lastRunTimeMs);

        public static WorkSpec of(final Schedule schedule) {
            return new WorkSpec() {
                @Override
                public DataType getDataType() {
                    return schedule.getDataType();
                }

                @Override
                public long getReferenceTime() {
                    return schedule.getStartTime();
                }

                @Override
                public boolean isDue(long lastRunTimeMs) {
                    return schedule.isDue(lastRunTimeMs);
                }

                @Override
                public long getNextRunTime(long lastRunTimeMs) {
                    return schedule.getNextRunTime(lastRunTimeMs);
                }
            };
        }

        public static WorkSpec of(final PeriodPolicy policy) {
            return new WorkSpec() {
                @Override
                public DataType getDataType() {
                    return policy.getDataType();
                }

                @Override
                public long getReferenceTime() {
                    return policy.getInitialDelay();
                }

                @Override
                public boolean isDue(long lastRunTimeMs) {
                    return policy.isExpired(lastRunTimeMs);
                }

                @Override
                public long getNextRunTime(long lastRunTimeMs) {
                    return Math.max(policy.getNextTime(lastRunTimeMs), lastRunTimeMs + policy.getMinInterval());
                }
            };
        }
    }

    /**
     * One task's or provider's work. Its data is read when a run begins and may be changed during
     * the run (the ping adds its reference time and retry count).
     */
    public static class WorkItem {
        private final WorkSpec spec;
        @Nullable
        private final Task task;
        @Nullable
        private final DataProvider provider;
        @Nullable
        private Map<String, String> data;
        private volatile boolean running;

        public WorkItem(@NonNull Task task) {
            this.spec = WorkSpec.of(task.getSchedule());
            this.task = task;
            this.provider = null;
        }

        public WorkItem(@NonNull DataProvider provider) {
            this.spec = WorkSpec.of(provider.getPeriodPolicy());
            this.task = null;
            this.provider = provider;
        }

        public WorkSpec getSpec() {
            return spec;
        }

        @Nullable
        public Task getTask() {
            return task;
        }

        public synchronized Map<String, String> getData() {
            if (data == null) {
                data = new HashMap<>(task != null ? task.getExtras() : provider.getData());
            }
            return data;
        }

        public boolean isEnabled() {
            return task != null ? task.isEnabled() : provider.isEnabled();
        }

        public boolean isDue() {
            return spec.isDue(getLastRunTime(spec));
        }

        public boolean isRunning() {
            return running;
        }

        synchronized void beginRun() {
            data = null;
            running = true;
        }

        void endRun() {
            running = false;
        }
    }

    /**
     * A ping answered with something other than "success".
     */
    public static class BadResponseTextException extends Exception {
        public BadResponseTextException(String text) {
            super("Bad response: " + text);
        }
    }

    /**
     * One-on-one reminders have no data to send; the task only looks at the reminders kept.
     */
    public static final class RemindWork extends WorkItem {
        public RemindWork(@NonNull BaseTask task) {
            super(task);
        }
    }

    // ---- what the subclass does with the work ----

    public abstract void initialize(Context context, boolean recheckWork);

    public abstract void setWorkItems(@NonNull Collection<? extends WorkItem> workItemList);

    /**
     * Runs the item's work; called by PingWorker on its own thread.
     */
    public abstract void onWorkAdded(WorkItem workItem);

    public abstract void clearWorkItems();

    // ---- registration ----

    @Nullable
    public Task getTask(DataType dataType) {
        synchronized (lock) {
            return tasks.get(dataType);
        }
    }

    public void addTask(@NonNull Task task) {
        final DataType dataType = task.getSchedule().getDataType();
        synchronized (lock) {
            tasks.put(dataType, task);
            appWork.put(dataType, dataType == DataType.ONE_ON_ONE_REMIND && task instanceof BaseTask
                    ? new RemindWork((BaseTask) task) : new WorkItem(task));
        }
    }

    public void removeTask(DataType dataType) {
        final WorkItem removed;
        synchronized (lock) {
            tasks.remove(dataType);
            removed = appWork.remove(dataType);
        }
        if (removed != null) {
            cancelWork(removed);
        }
    }

    public void addProvider(@NonNull DataProvider provider) {
        synchronized (lock) {
            appWork.put(provider.getPeriodPolicy().getDataType(), new WorkItem(provider));
        }
    }

    /**
     * The items of the group, in a new list the caller may change.
     */
    public List<WorkItem> getWorkItems(@ProviderGroup int type) {
        synchronized (lock) {
            return type == ProviderGroup.SET ? new ArrayList<>() : new ArrayList<>(appWork.values());
        }
    }

    @Nullable
    public WorkItem getWorkFor(DataType dataType) {
        for (WorkItem item : getWorkItems(ProviderGroup.ALL)) {
            if (item.getSpec().getDataType() == dataType) {
                return item;
            }
        }
        return null;
    }

    /** Each work item's status, told on the main thread (the developer screen's work dialog lists it). */
    public Single<List<WorkStatus>> getWorkStatusList() {
        return Single.fromCallable(() -> {
            List<WorkStatus> statuses = new ArrayList<>();
            for (WorkItem item : getWorkItems(ProviderGroup.ALL)) {
                statuses.add(new WorkStatus(item));
            }
            return statuses;
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    // ---- running ----

    /**
     * Enqueues a PingWorker for each enabled item that is due. A ping still waiting for its type is
     * kept, so a type is never queued twice.
     */
    public void checkAll() {
        for (WorkItem item : getWorkItems(ProviderGroup.ALL)) {
            final DataType dataType = item.getSpec().getDataType();
            if (!item.isEnabled() || !item.isDue()) {
                continue;
            }
            Log.debug(TAG, "Enqueue " + dataType.getName());
            OneTimeWorkRequest ping = new OneTimeWorkRequest.Builder(PingWorker.class)
                    .addTag(PING_PREFIX + dataType.name())
                    .setInputData(new Data.Builder().putString(DATA_TYPE, dataType.name()).build())
                    .build();
            WorkManager.getInstance().enqueueUniqueWork(PING_PREFIX + dataType.name(), ExistingWorkPolicy.KEEP, ping);
        }
    }

    /**
     * Runs the item of the type now (PingWorker's work).
     */
    public void runWork(DataType dataType) {
        final WorkItem item = getWorkFor(dataType);
        if (item == null) {
            Log.debug(TAG, "No work for " + dataType.getName());
            return;
        }
        item.beginRun();
        try {
            onWorkAdded(item);
        } finally {
            item.endRun();
        }
    }

    public void cancelWork(WorkItem workItem) {
        WorkManager.getInstance().cancelUniqueWork(PING_PREFIX + workItem.getSpec().getDataType().name());
    }

    /**
     * Stops the checks and drops every item.
     */
    public void stop() {
        for (WorkItem item : getWorkItems(ProviderGroup.APP)) {
            cancelWork(item);
        }
        synchronized (lock) {
            tasks.clear();
            appWork.clear();
        }
        clearWorkItems();
        WorkManager.getInstance().cancelUniqueWork("PF_WORKMANAGER_INIT");
        WorkManager.getInstance().cancelUniqueWork("PF_WORKMANAGER_CHECK_ALL");
    }

    static void runTask(@Nullable WorkItem item) throws Exception {
        if (item == null || !(item.getTask() instanceof BaseTask)) {
            return;
        }
        ((BaseTask) item.getTask()).run();
        updateLastRunTime(item.getSpec().getDataType().getKey());
    }

    /**
     * Sends the kept analytics events; the run counts only when all of them were taken.
     */
    public static Completable flushCompletable(WorkItem flushWork) {
        return Completable.fromAction(() -> {
            if (!UMA.flush()) {
                throw new IllegalStateException("Analytics events not sent");
            }
            updateLastRunTime(flushWork.getSpec().getDataType().getKey());
        });
    }

    public static Completable liveCompletable(WorkItem liveWork) {
        return Completable.fromAction(() -> runTask(liveWork));
    }

    /**
     * Reports the provider's data to the heartbeat server.
     */
    public static Completable locationCompletable(WorkItem locationWork) {
        return Single.defer(() -> TargetNWorkManager.pingAsync(locationWork)).ignoreElement();
    }

    // ---- run times ----

    private static SharedPreferences prefs() {
        return PfCommons.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void updateLastRunTime(String key) {
        prefs().edit().putLong(key, System.currentTimeMillis()).apply();
    }

    /**
     * -1 when the item never ran.
     */
    public static long getLastRunTime(WorkSpec spec) {
        return prefs().getLong(spec.getDataType().getKey(), -1L);
    }

    public static String formatTime(long timeMs) {
        if (timeMs < 0) {
            return "never";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMs));
    }

    public static String retryInfo(Integer count, Throwable throwable) {
        return count + ":" + (throwable == null ? "" : throwable.getClass().getSimpleName());
    }

    /**
     * A start time for aligned periods, at a random offset within the period that is kept for the
     * install, so the devices' pings spread over the period instead of meeting at its start.
     */
    public static long getAlignedStart(long period) {
        SharedPreferences prefs = prefs();
        long seed = prefs.getLong(KEY_ALIGN_SEED, -1L);
        if (seed < 0) {
            seed = new Random().nextInt(Integer.MAX_VALUE);
            prefs.edit().putLong(KEY_ALIGN_SEED, seed).apply();
        }
        return period > 0 ? seed % period : 0L;
    }
}
