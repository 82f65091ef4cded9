/*
 * Schedules heartbeat work through WorkManager and runs per-type jobs (notification ping,
 * location, flush, live) through static throttled subjects. onWorkAdded stores the item on the
 * manager instance and then emits that instance on the matching subject. The subscriber reads the
 * stored item back and blocks until its Completable finishes; for location and notification it
 * then records the last run time. initialize and setWorkItems feed a three-minute throttled init
 * subject whose handler, on an IO thread, enqueues a one-time check and makes sure a daily
 * periodic check exists. cachedWork is static state guarded by lock and is appended to
 * getWorkItems results for groups 0 and 2.
 */
package com.pf.heartbeat;

import android.content.Context;

import androidx.annotation.GuardedBy;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;

import app.appinfo.PfCommons;
import app.futures.FutureCallbacks;
import app.util.CollectionUtils;

import io.reactivex.disposables.Disposable;

import androidx.work.WorkManager;

import io.reactivex.subjects.PublishSubject;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.ErrorConsumers;

import heartbeat.HeartBeatFetcher;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class TargetNWorkManager extends PfWorkManager {
    private static final String TAG = "PfWorkManagerTargetN";

    /**
     * Static, so every instance shares it. It is replaced as a whole rather than changed in place,
     * so a reader holding the old list keeps a stable snapshot; writes and the read in
     * getWorkItems happen under lock.
     */
    @GuardedBy("lock")
    public static ImmutableList<WorkItem> cachedWork = ImmutableList.of();

    public static final PublishSubject<Boolean> initSubject;
    public static final Disposable locationSubscription;
    public static final Disposable notificationSubscription;
    public static final Disposable initSubscription;
    public static final Disposable flushSubscription;
    public static final Disposable liveSubscription;
    public static final PublishSubject<TargetNWorkManager> locationSubject;
    public static final PublishSubject<TargetNWorkManager> notificationSubject;
    public static final PublishSubject<TargetNWorkManager> flushSubject;
    public static final PublishSubject<TargetNWorkManager> liveSubject;
    public static final Disposable oneOnOneRemindSubscription;
    public static final PublishSubject<TargetNWorkManager> oneOnOneRemindSubject;

    public WorkItem notificationWork;
    public WorkItem locationWork;
    public WorkItem flushWork;
    public WorkItem liveWork;

    static {
        initSubject = PublishSubject.create();
        // throttleFirst passes the first value and drops every later one for three minutes,
        // whatever its flag. For example, setWorkItems at t=0 triggers recheckWork(true), a second
        // call at t=2 min is dropped, and one at t=4 min runs again. observeOn moves the handler
        // onto the IO scheduler.
        initSubscription = initSubject.throttleFirst(3, TimeUnit.MINUTES).observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(isInit -> recheckWork(isInit), ErrorConsumers.errorLogger);

        notificationSubject = PublishSubject.create();
        // There is no observeOn here, so processNotification runs on the thread that called
        // onNext, and its blockingAwait holds that caller. The throttle is static, so an emission
        // from a different instance within the same minute is dropped too. Each process method
        // catches Throwable itself, so errors do not reach the empty error consumer.
        notificationSubscription = notificationSubject.throttleFirst(1, TimeUnit.MINUTES)
                .subscribe(manager -> processNotification(manager), io.reactivex.internal.functions.Functions.emptyConsumer());

        locationSubject = PublishSubject.create();
        // The location, flush, live and remind subjects below use the same one-minute throttle and
        // run on the calling thread.
        locationSubscription = locationSubject.throttleFirst(1, TimeUnit.MINUTES)
                .subscribe(manager -> processLocation(manager), io.reactivex.internal.functions.Functions.emptyConsumer());

        flushSubject = PublishSubject.create();
        flushSubscription = flushSubject.throttleFirst(1, TimeUnit.MINUTES)
                .subscribe(manager -> processFlush(manager), io.reactivex.internal.functions.Functions.emptyConsumer());

        liveSubject = PublishSubject.create();
        liveSubscription = liveSubject.throttleFirst(1, TimeUnit.MINUTES)
                .subscribe(manager -> processLive(manager), io.reactivex.internal.functions.Functions.emptyConsumer());

        oneOnOneRemindSubject = PublishSubject.create();
        oneOnOneRemindSubscription = oneOnOneRemindSubject.throttleFirst(1, TimeUnit.MINUTES)
                .subscribe(manager -> processOneOnOneRemind(manager), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public TargetNWorkManager() {
        Log.debug(TAG, "PfWorkManagerTargetN constructor");
    }

    @Override
    public void initialize(Context context, boolean recheckWork) {
        // The context is not used. The flag reaches recheckWork only if no other init value has
        // passed in the last three minutes.
        initSubject.onNext(recheckWork);
    }

    @Override
    @MainThread
    public void setWorkItems(@NonNull Collection<? extends WorkItem> workItemList) {
        synchronized (lock) {
            // Guava copies the caller's collection, so later changes to it do not alter
            // cachedWork.
            cachedWork = ImmutableList.copyOf(workItemList);
        }

        // Always requests a recheck with the init flag set, subject to the three-minute throttle.
        initialize(PfCommons.getAppContext(), true);
    }

    @Override
    public void onWorkAdded(WorkItem workItem) {
        WorkSpec spec = workItem.getSpec();
        // Each work field is set before its subject emits, because the throttled handler reads the
        // item back from the manager instead of from the event.
        switch (spec.getDataType()) {
            case NOTIFICATION:
                setNotificationWork(workItem);
                notificationSubject.onNext(this);
                break;
            case LOCATION:
                setLocationWork(workItem);
                locationSubject.onNext(this);
                break;
            case FLUSH:
                setFlushWork(workItem);
                flushSubject.onNext(this);
                break;
            case LIVE:
                setLiveWork(workItem);
                liveSubject.onNext(this);
                break;
            case ONE_ON_ONE_REMIND:
                // Remind work sets no field here and is emitted on the trigger held by
                // PfWorkManager.
                PfWorkManager.oneOnOneRemindTrigger.onNext(this);
                break;
            // Any other data type is ignored.
            default:
                break;
        }
    }

    public final void setLiveWork(WorkItem workItem) {
        liveWork = workItem;
    }

    @Override
    public void clearWorkItems() {
        synchronized (lock) {
            // Cancels every cached item while holding lock, so setWorkItems cannot swap the list
            // mid-loop; the cache is then emptied.
            for (WorkItem wi : cachedWork) {
                cancelWork(wi);
            }

            cachedWork = ImmutableList.of();
        }
    }

    public final void setFlushWork(WorkItem workItem) {
        flushWork = workItem;
    }

    /**
     * Waits for flushCompletable on whatever flush item was last stored on the manager. Any error
     * is logged, not thrown, despite the throws clause.
     */
    public static void processFlush(TargetNWorkManager manager) throws Exception {
        WorkItem flushWork = manager.getFlushWork();
        try {
            flushCompletable(flushWork)
                    .blockingAwait();
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "", e);
        }
    }

    /**
     * Same flow as processFlush, using the live item, which is annotated as possibly null.
     */
    public static void processLive(TargetNWorkManager manager) throws Exception {
        final @Nullable WorkItem liveWork = manager.getLiveWork();
        try {
            liveCompletable(liveWork)
                    .blockingAwait();
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "", e);
        }
    }

    public static void processOneOnOneRemind(TargetNWorkManager manager) throws Exception {
        final @Nullable RemindWork remindWork = manager.getOneOnOneRemindWork();
        try {
            DataType data = DataType.NOTIFICATION;
            // There is never any remind work here, so this always fails and gets logged
            throw null;
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "", e);
        }
    }

    public final WorkItem getFlushWork() {
        return flushWork;
    }

    public final WorkItem getLiveWork() {
        return liveWork;
    }

    public final RemindWork getOneOnOneRemindWork() {
        return null;
    }

    /**
     * Single.defer delays pingAsync until subscription, so an exception while building the ping
     * becomes an error of the returned Completable instead of being thrown here. toCompletable
     * drops the response text.
     */
    public final io.reactivex.Completable pingCompletable(final WorkItem notificationWork) {
        return Single.defer(() -> pingAsync(notificationWork))
                .toCompletable();
    }

    /**
     * Runs CheckAllWorker once per 24 hours with a 30-minute flex window, so each run falls in the
     * last 30 minutes of its period. DATA_INTERVAL_MS carries the same interval in milliseconds:
     * 24 × 3,600,000 = 86,400,000.
     */
    public static final PeriodicWorkRequest checkAllRequest =
            new PeriodicWorkRequest.Builder(CheckAllWorker.class, 24, TimeUnit.HOURS, 30, TimeUnit.MINUTES)
            .addTag("PF_WORKMANAGER_CHECK_ALL")
            .setInputData(new Data.Builder().putLong("DATA_INTERVAL_MS", TimeUnit.HOURS.toMillis(24)).build())
            .build();

    public static PeriodicWorkRequest getCheckAllRequest() {
        return checkAllRequest;
    }

    /**
     * Called on the IO scheduler through initSubject. The one-time check is enqueued only when
     * isInit is true, but the periodic check is verified on every call. Any exception is logged
     * here instead of reaching the subscriber.
     */
    public static void recheckWork(Boolean isInit) throws Exception {
        try {
            Log.debug(TAG, "Recheck! IsInit: " + isInit);
            if (isInit) {
                OneTimeWorkRequest checkAllRequest =
                        new OneTimeWorkRequest.Builder(CheckAllWorker.class)
                                .addTag("PF_WORKMANAGER_INIT")
                                .setInitialDelay(0, TimeUnit.SECONDS)
                                .build();

                Log.debug(TAG, "Enqueue init work.");
                // With KEEP, an init request that is already pending or running under this unique
                // name is left alone and the new request is dropped.
                WorkManager.getInstance().beginUniqueWork("PF_WORKMANAGER_INIT", ExistingWorkPolicy.KEEP, checkAllRequest)
                        .enqueue();
            }

            // Enqueue the periodic check when none is found
            FutureCallbacks.addCallback(WorkManager.getInstance().getWorkInfosForUniqueWork("PF_WORKMANAGER_CHECK_ALL"),
                    new FutureCallback<List<WorkInfo>>() {
                        @Override
                        public void onSuccess(List<WorkInfo> result) {
                            // Only an empty result enqueues the periodic check. Any non-empty
                            // result, whatever the states of its entries, leaves it as is.
                            if (CollectionUtils.isEmpty(result)) {
                                Log.debug(TAG, "Enqueue periodic work:PF_WORKMANAGER_CHECK_ALL");
                                WorkManager.getInstance().enqueueUniquePeriodicWork("PF_WORKMANAGER_CHECK_ALL",
                                        ExistingPeriodicWorkPolicy.REPLACE, getCheckAllRequest());
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.warn(TAG, "Enqueue periodic work error:" + t);
                        }
                    }, CallingThread.ANY);

            // These queries are issued without waiting for the callbacks above, so they may not
            // yet show work that was just enqueued.
            logScheduledWork(isInit);
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "Failed to enqueue recheck work!", t);
        }
    }

    /**
     * For diagnostics only. When isInit is true, it issues three asynchronous WorkInfo queries and
     * logs each entry that is not cancelled; nothing is enqueued or changed.
     */
    public static void logScheduledWork(boolean isInit) {
        if (isInit) {
            // WorkManager tags every request with its worker's class name, so this query finds
            // both the one-time init request and the periodic check.
            ListenableFuture<List<WorkInfo>> checkAllWorkInfos = WorkManager.getInstance().getWorkInfosByTag(CheckAllWorker.class.getName());
            FutureCallbacks.addCallback(checkAllWorkInfos,
                    new FutureCallback<List<WorkInfo>>() {
                        @Override
                        public void onSuccess(List<WorkInfo> result) {
                            if (CollectionUtils.isEmpty(result)) {
                                Log.debug(TAG, "No work for " + CheckAllWorker.class.getName());
                            } else {
                                Log.debug(TAG, "Total " + CheckAllWorker.class.getName() + " work count: " + result.size());
                                for (WorkInfo workInfo : result) {
                                    if (WorkInfo.State.CANCELLED != workInfo.getState()) {
                                        Log.debug(TAG, workInfo.toString());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.warn(TAG, "" + t);
                        }
                    }
                    , CallingThread.ANY
            );

            // Looked up by unique name, unlike the two tag-based queries.
            ListenableFuture<List<WorkInfo>> recheckInfos = WorkManager.getInstance().getWorkInfosForUniqueWork("PF_WORKMANAGER_RECHECK");
            FutureCallbacks.addCallback(recheckInfos,
                    new FutureCallback<List<WorkInfo>>() {
                        @Override
                        public void onSuccess(List<WorkInfo> result) {
                            if (CollectionUtils.isEmpty(result)) {
                                Log.debug(TAG, "No work for PF_WORKMANAGER_RECHECK");
                            } else {
                                Log.debug(TAG, "Total PF_WORKMANAGER_RECHECK work count: " + result.size());
                                for (WorkInfo workInfo : result) {
                                    if (WorkInfo.State.CANCELLED != workInfo.getState()) {
                                        Log.debug(TAG, workInfo.toString());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.warn(TAG, "" + t);
                        }
                    }
                    , CallingThread.ANY
            );

            // Same tag-based lookup, this time for PingWorker requests.
            ListenableFuture<List<WorkInfo>> pingInfos = WorkManager.getInstance().getWorkInfosByTag(PingWorker.class.getName());
            FutureCallbacks.addCallback(pingInfos,
                    new FutureCallback<List<WorkInfo>>() {
                        @Override
                        public void onSuccess(List<WorkInfo> result) {
                            if (CollectionUtils.isEmpty(result)) {
                                Log.debug(TAG, "No work for " + PingWorker.class.getName());
                            } else {
                                Log.debug(TAG, "Total " + PingWorker.class.getName() + " work count: " + result.size());
                                for (WorkInfo workInfo : result) {
                                    if (WorkInfo.State.CANCELLED != workInfo.getState()) {
                                        Log.debug(TAG, workInfo.toString());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.warn(TAG, "" + t);
                        }
                    }
                    , CallingThread.ANY
            );
        }
    }

    public final void setLocationWork(WorkItem locationWork) {
        this.locationWork = locationWork;
    }

    public final WorkItem getLocationWork() {
        return locationWork;
    }

    public final WorkItem getNotificationWork() {
        return notificationWork;
    }

    public final void setNotificationWork(WorkItem notificationWork) {
        this.notificationWork = notificationWork;
    }

    /**
     * uploadLocation runs only after locationCompletable completes. If that errors, andThen skips
     * the upload, so the last run time stays unchanged. The item is read once, so a later
     * setLocationWork does not affect a run already in progress.
     */
    public static void processLocation(TargetNWorkManager manager) throws Exception {
        WorkItem locationWork = manager.getLocationWork();
        try {
            locationCompletable(locationWork)
                    .andThen(io.reactivex.Completable.fromAction(() -> uploadLocation(locationWork)))
                    .blockingAwait();
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "", e);
        }
    }

    /**
     * The timestamp is keyed by the data type's key, so all items of one type share a single
     * last-run entry.
     */
    public static void uploadLocation(final WorkItem locationWork) throws Exception {
        updateLastRunTime(locationWork.getSpec().getDataType().getKey());
    }

    /**
     * The last run time is recorded only after the ping, with its retries, has succeeded. A failed
     * ping leaves it unchanged and is only logged.
     */
    public static void processNotification(TargetNWorkManager manager) throws Exception {
        WorkItem notificationWork = manager.getNotificationWork();
        try {
            manager.pingCompletable(notificationWork)
                    .andThen(io.reactivex.Completable.fromAction(() -> uploadNotification(notificationWork)))
                    .blockingAwait();

        } catch (Throwable e) {
            Log.errorThrowable(TAG, "", e);
        }
    }

    public static void uploadNotification(final WorkItem notificationWork) throws Exception {
        updateLastRunTime(notificationWork.getSpec().getDataType().getKey());
    }

    /**
     * Holds lock across the superclass call and the append. Groups 0 and 2 also get every cached
     * item; any other group gets only the superclass result. addAll needs that returned list to be
     * mutable.
     */
    @Override
    public List<WorkItem> getWorkItems(@ProviderGroup int type) {
        synchronized (lock) {
            List<WorkItem> workItems = super.getWorkItems(type);

            if (type == 0 || type == 2) {
                if (!CollectionUtils.isEmpty(cachedWork)) {
                    workItems.addAll(ImmutableList.copyOf(cachedWork));
                }
            }

            return workItems;
        }
    }

    /**
     * Puts the reference time as "_reftime" into the map from getData before any attempt.
     * Single.defer calls sendPing again on each resubscription with the same map, so the "_retry"
     * value written by shouldRetry goes out with the next request.
     */
    public static SingleSource<String> pingAsync(final WorkItem notificationWork) throws Exception {
        final Map<String, String> data = notificationWork.getData();
        data.put("_reftime", notificationWork.getSpec().getReferenceTime() + "");

        return Single.defer(() -> sendPing(data))
                .map(result -> checkPingSuccess(result))
                .retry((retryCount, throwable) -> shouldRetry(data, retryCount, throwable))
                ;
    }

    /**
     * retryCount counts failures starting at 1. Failures 1, 2 and 3 lead to a retry, and the
     * fourth (retryCount 4) ends the chain with that error, so there are at most four requests.
     * Each failure overwrites "_retry" before the next attempt.
     */
    public static boolean shouldRetry(Map<String, String> data, Integer retryCount, Throwable throwable)
            throws Exception {
        data.put("_retry", PfWorkManager.retryInfo(retryCount, throwable));
        return retryCount <= 3;
    }

    /**
     * Any text other than exactly "success" becomes an error, which feeds the retry predicate. A
     * null result gives an empty message.
     */
    public static String checkPingSuccess(String result) throws Exception {
        if (!"success".equals(result)) {
            throw new BadResponseTextException(result == null ? "" : result);
        }

        return result;
    }

    /**
     * Logs the whole request map at debug level, including "_reftime" and "_retry".
     */
    public static SingleSource<String> sendPing(Map<String, String> data) throws Exception {
        Log.debug(TAG, "ping " + data);
        return HeartBeatFetcher.fetchHeartBeat(data);
    }

}
