/*
 * Keeps exact wake-up alarms that remind the user when a brand's consultation service opens. The
 * set of brand ids in QuickLaunchPreferenceHelper records which brands are reminded.
 * registerReminder computes the alarm time from server-side service hours and server time, sets an
 * alarm that broadcasts the brand id to OneOnOneRemindReceiver, and adds the id to the set;
 * unregisterReminder cancels the alarm and removes the id. Each job run calls syncReminders, which
 * turns a set global flag into the default brand's id, then re-registers every stored brand. The
 * Async variants run on one shared single-threaded scheduler, and a ONE_ON_ONE_REMIND heartbeat
 * task is added on register and removed once no brands remain.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.app.PfSafeJobIntentService;

import app.appinfo.PfCommons;
import app.heartbeat.tasks.OneOnOneRemindTask;
import app.threading.NamedThreadFactoryBuilder;
import app.threading.PfThreadPoolExecutor;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkBrand;
import com.torletro.beautycircle.utility.doserver.DoNetworkMisc;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.utility.Log;
import com.pf.heartbeat.PfWorkManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Scheduler;
import io.reactivex.Single;

public class OneOnOneRemindService extends PfSafeJobIntentService {
    /**
     * A single worker thread makes registerReminderAsync and unregisterReminderAsync run one at a
     * time. That keeps their read-copy-write of the stored brand set from interleaving.
     */
    public static final Scheduler scope = Schedulers.from(PfThreadPoolExecutor.newSingleThreadExecutor(new NamedThreadFactoryBuilder().setName("OneOnOneRemindServiceThread").setPriority(0).build()));
    private static final String TAG = "OneOnOneRemindService";
    // please assign a unique id to this service to prevent conflict with other services
    public static final int REMIND_SERVICE_JOB_ID = 1006;

    /**
     * Runs when OneOnOneRemindReceiver enqueues work. The intent is only logged, and every job
     * does a full sync no matter which brand fired.
     */
    @WorkerThread
    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.debug(TAG, "onHandleWork");
        Log.debug(TAG, "intent action: " + intent.getAction());
        Log.debug(TAG, "intent extra: " + intent.getExtras());
        syncReminders();
    }

    /**
     * Formats through the caller's SimpleDateFormat, which is not thread-safe. registerReminder
     * creates a fresh one per call for this reason.
     */
    public static String formatTime(long time, SimpleDateFormat simpleDateFormat) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * The brand id goes in the action, so PendingIntents for different brands are not equal even
     * with request code 0. FLAG_UPDATE_CURRENT reuses the one for the same brand, which lets
     * unregisterReminder rebuild an equal intent to cancel it.
     */
    public static PendingIntent createAlarmIntent(@NonNull String brandId) {
        Context context = PfCommons.getAppContext();
        Intent intent = new Intent().setClass(context, OneOnOneRemindReceiver.class);
        intent.setAction(brandId);

        return PendingIntent.getBroadcast(context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Uses only the first brand result and the server's clock rather than the device's. Example:
     * if nextServiceTime returns T, the alarm is T + 300,000 ms (5 minutes). An empty brand list
     * or a null server time throws IllegalArgumentException.
     */
    public static long computeAlarmTime(DoNetworkBrand.GetServiceHoursResult result, DoNetworkMisc.ServerTime serverTime) {
        if (result == null || CollectionUtils.isEmpty(result.getBrandResults())) {
            throw new IllegalArgumentException("The ServiceHoursResult is null");
        }
        if (serverTime == null) {
            throw new IllegalArgumentException("The ServerTime is null");
        }
        DoNetworkBrand.BrandResult brandResult = (DoNetworkBrand.BrandResult) result.getBrandResults().get(0);
        long deliveryTime =
                VideoConsultationUtility.nextServiceTime(brandResult.getServiceHours(), serverTime.getTime())
                        + TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES)  // Add 5 minutes latency
                ;

        return deliveryTime;
    }

    /**
     * Returns true when the global flag is on, even if the brand set is empty.
     */
    public static boolean hasReminders() {
        if (QuickLaunchPreferenceHelper.isEnableOneOnOneRemind()) {
            // global setting
            return true;
        }
        return !CollectionUtils.isEmpty(QuickLaunchPreferenceHelper.getOneOnOneRemindBrands());
    }

    /**
     * Whether a reminder is registered for this brand (registerReminder adds it, unregisterReminder
     * takes it off).
     */
    public static boolean isReminded(@NonNull String brandId) {
        return QuickLaunchPreferenceHelper.getOneOnOneRemindBrands().contains(brandId);
    }

    @NonNull
    public static Boolean registerReminder(
            @NonNull String brandId,
            DoNetworkBrand.GetServiceHoursResult result,
            DoNetworkMisc.ServerTime serverTime) throws Exception {

        // Locale.US keeps the digits in log output stable across device locales.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);

        final long deliveryTime = computeAlarmTime(result, serverTime);
        // A non-positive time skips the alarm. The brand is still added to the set and the
        // heartbeat task is still ensured.
        if (deliveryTime > 0) {
            scheduleAlarm(brandId, deliveryTime, 0, simpleDateFormat);
        }
        // Checking by data type first ensures there is at most one ONE_ON_ONE_REMIND task.
        if (PfWorkManager.getInstance().getTask(PfWorkManager.DataType.ONE_ON_ONE_REMIND) == null) {
            PfWorkManager.getInstance().addTask(new OneOnOneRemindTask());
        }

        // Builds a new set from the stored ids, adds this one and writes it back. Registering an
        // id already present leaves the set unchanged.
        Set<String> set = new HashSet<>(QuickLaunchPreferenceHelper.getOneOnOneRemindBrands());
        set.add(brandId);
        QuickLaunchPreferenceHelper.setOneOnOneRemindBrands(set);

        Log.debug(TAG, brandId + " register success:" + formatTime(deliveryTime, simpleDateFormat));

        return Boolean.TRUE;
    }

    @NonNull
    public static Boolean unregisterReminder(@NonNull String brandId) throws Exception {
        // requireNonNull throws NullPointerException if no alarm service is available, before any
        // preference change.
        AlarmManager alarm = Objects.requireNonNull((AlarmManager) PfCommons.getAppContext().getSystemService(Context.ALARM_SERVICE));
        // Cancels the brand's alarm through an equal PendingIntent built from the same brand id.
        alarm.cancel(createAlarmIntent(brandId));

        Set<String> set = new HashSet<>(QuickLaunchPreferenceHelper.getOneOnOneRemindBrands());
        set.remove(brandId);
        QuickLaunchPreferenceHelper.setOneOnOneRemindBrands(set);
        // The heartbeat task is removed only when the last brand is gone. The global flag is not
        // consulted here.
        if (CollectionUtils.isEmpty(set)) {
            PfWorkManager.getInstance().removeTask(PfWorkManager.DataType.ONE_ON_ONE_REMIND);
        }

        Log.debug(TAG, brandId + "unregister success");

        return Boolean.TRUE;
    }

    @WorkerThread
    public static void syncReminders() {
        Log.debug(TAG, "");

        // With neither the global flag nor any stored brand, the sync does nothing.
        if (hasReminders()) {
            if (QuickLaunchPreferenceHelper.isEnableOneOnOneRemind()) {
                try {
                    // Convert A global setting to brand specific settings

                    long brandFrom = 0L;
                    // Requests only the first listing entry (from 0, limit 1), and only the
                    // default brand from that response is used.
                    int brandLimit = 1;

                    DoNetworkBrand.ListBrandResult listBrandResult = (DoNetworkBrand.ListBrandResult) DoNetworkBrand.listBrand(
                            AccountManager.getUserId(),
                            brandFrom,
                            brandLimit,
                            DoNetworkBrand.ListBrandRequestType.SIMPLE
                    ).toSingle().blockingGet();

                    if (listBrandResult != null && listBrandResult.getDefaultBrand() != null) {
                        DoNetworkBrand.BrandResult brandResult = listBrandResult.getDefaultBrand();

                        Set<String> set = new HashSet<>(QuickLaunchPreferenceHelper.getOneOnOneRemindBrands());
                        set.add(String.valueOf(brandResult.getBrandId()));

                        // The flag is cleared only after a default brand is found. If listing
                        // fails or returns none, the flag stays on and conversion is retried on
                        // the next sync.
                        QuickLaunchPreferenceHelper.setEnableOneOnOneRemind(false); // from global setting to brand specific setting

                        QuickLaunchPreferenceHelper.setOneOnOneRemindBrands(set);
                    }
                } catch (Throwable e) {
                    // A conversion failure is logged, and the sync still goes on to register the
                    // stored brands.
                    Log.error(TAG, "" + e);
                }
            }
            // Fetch brand specific settings
            Set<String> brands = QuickLaunchPreferenceHelper.getOneOnOneRemindBrands();
            // Registers brands one after another, blocking this worker thread. A failure for one
            // brand is logged and the rest are still registered.
            for (String brandId : brands) {
                try {
                    registerReminderAsync(brandId).blockingGet();
                } catch (Throwable e) {
                    Log.error(TAG, "" + e);
                }
            }
        }
    }

    @NonNull
    public static final Single<Boolean> registerReminderAsync(@NonNull String brandId) {
        Log.debug(TAG, "");
        // zip waits for both service hours and server time, and either failing fails the whole
        // Single. Subscription and results both run on the single-threaded scope.
        return Single.zip(
                DoNetworkBrand.getServiceHours(brandId).toSingle(),
                DoNetworkMisc.getServerTime().toSingle(),
                (result, serverTime) -> registerReminder(brandId, result, serverTime)
        ).subscribeOn(scope).observeOn(scope);
    }

    public static void scheduleAlarm(@NonNull String brandId, long deliveryTime, long intervalMillis, SimpleDateFormat simpleDateFormat) {
        AlarmManager alarmManager = (AlarmManager) PfCommons.getAppContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = createAlarmIntent(brandId);

        try {
            // RTC_WAKEUP measures deliveryTime as wall-clock epoch milliseconds and wakes the
            // device. setExactAndAllowWhileIdle lets the alarm fire during Doze.
            final int type = AlarmManager.RTC_WAKEUP;
            Log.debug(TAG, "alarm.setExactAndAllowWhileIdle: " + formatTime(deliveryTime, simpleDateFormat));
            Objects.requireNonNull(alarmManager).setExactAndAllowWhileIdle(type, deliveryTime, alarmIntent);
        } catch (Throwable e) {
            // Scheduling errors are logged rather than thrown, so registerReminder still records
            // the brand.
            Log.wtfThrowable(TAG, e);
        }

    }

    @NonNull
    public static final Single<Boolean> unregisterReminderAsync(@NonNull String brandId) {
        Log.debug(TAG, "");
        // Deferred with fromCallable, so the cancel and set update run on scope only once
        // subscribed.
        return Single.fromCallable(() -> unregisterReminder(brandId))
                .subscribeOn(scope)
                .observeOn(scope);
    }

    public static boolean isRegistered(@NonNull String brandId) {
        return QuickLaunchPreferenceHelper.getOneOnOneRemindBrands().contains(brandId);
    }
}
