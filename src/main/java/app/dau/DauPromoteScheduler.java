/*
 * Fetches a server list of promotional local-notification items, keeps it as JSON in a preferences
 * store, and arms one exact wake-up alarm that broadcasts a chosen item to DauPromoteReceiver.
 * onAppLaunch records the launch time, then queryAndSetAlarm issues the cached network request. A
 * non-empty result is merged into the cache by mergeNotifications, saved and passed to
 * scheduleAlarms; an empty result or an error falls back to rescheduleAlarms with the stored
 * cache. scheduleAlarms either re-arms the first item or walks from the saved next-show index to
 * the first unpushed item, while markNotificationPushed flags delivered items and advances that
 * index.
 */
package app.dau;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKPushNotificationReceivedEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.dau.DauPromoteReceiver;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VersionUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.common.android.PackageUtils;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.DatabaseSharedPreferences;
import com.pf.common.utility.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import ad.unit.AdUnitContent;

import app.appinfo.PfCommons;
import app.content.CacheConfig;
import app.response.ItemListResponse;
import app.threading.ThreadChecks;
import app.util.CollectionUtils;
import app.util.LocaleUtils2;
import app.util.PreferencesWrapper;
import app.util.StringUtils2;

import analytics2.NotificationClickEvent;

import com.google.gson.reflect.TypeToken;

import tracking.EventLogger;

import io.reactivex.Completable;
import rx.ErrorConsumers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import json.GsonHelper;

public final class DauPromoteScheduler {
    /**
     * 1440 minutes, used to move an alarm to the following day.
     */
    public static final int minutesPerDay = (int) TimeUnit.DAYS.toMinutes(1);
    /**
     * 10080 minutes, the wait given to every item after the first.
     */
    public static final int minutesPerWeek = (int) TimeUnit.DAYS.toMinutes(7);
    private static final String TAG = "DauPromoteUnit";
    /**
     * Holds all three keys below: the JSON-serialized notification list, the next index to show
     * (-1 when unset) and the last launch time as a millisecond string.
     */
    public static final PreferencesWrapper prefs = new PreferencesWrapper(DatabaseSharedPreferences.getInstance("DauPromoteUnit"));
    private static final String KEY_NEXT_SHOW_INDEX = "KEY_NEXT_SHOW_INDEX";
    private static final String KEY_CACHED_NOTIFICATIONS = "KEY_CACHED_NOTIFICATIONS";
    private static final String KEY_LAST_LAUNCH_TIME = "KEY_LAST_LAUNCH_TIME";

    /**
     * Runs the query on the io scheduler and only logs errors. Unlike queryDauPromoteObservable it
     * does not record a launch time first, so alarms stay measured from the previously saved
     * launch.
     */
    public static void queryDauPromoteAsync(String reason) {
        Completable.fromRunnable(() -> runQuery(reason))
                .subscribeOn(Schedulers.io())
                .subscribe(Functions.EMPTY_ACTION, ErrorConsumers.errorLogger);
    }

    @WorkerThread
    public static void rescheduleAlarms() {
        // NotAnError attaches a stack trace to the debug log, showing which caller asked for the
        // reschedule.
        Log.debugThrowable(TAG, "reschedule", new NotAnError("reschedule"));
        // Works from the stored list alone, with no network request.
        final List<PushMessage> cachedNotifications = getCachedNotifications();
        scheduleAlarms(cachedNotifications);
    }

    @WorkerThread
    public static void scheduleAlarms(List<PushMessage> cachedNotifications) {
        ThreadChecks.checkWorkerThread();
        // canReuseCache selects the first item while it is still unpushed; every other case takes
        // the index-based path, which starts at index 1. An empty list takes that path too:
        // getNextIndex returns 1 for size 0, and the loop schedules nothing.
        if (canReuseCache(cachedNotifications)) {
            rescheduleFirstOne(cachedNotifications);
        } else {
            scheduleCachedAlarms(cachedNotifications);
        }
    }

    @WorkerThread
    public static void rescheduleFirstOne(List<PushMessage> cachedNotifications) {
        try {
            // An empty list throws here; the exception is caught below, so nothing is scheduled.
            PushMessage firstNotification = cachedNotifications.get(0);
            if (firstNotification == null || firstNotification.isPushed()) {
                // the first one was pushed already
                return;
            }

            scheduleFirstAlarm(firstNotification);
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "rescheduleTheFirstOne exception", e);
        }
    }

    @WorkerThread
    public static void setAlarm(long timeInMillis, PendingIntent pendingIntent) {
        // The system service is taken from the application context, so no activity is needed.
        AlarmManager am = (AlarmManager) PfCommons.getAppContext().getSystemService(Context.ALARM_SERVICE);
        try {
            Objects.requireNonNull(am);
            // RTC_WAKEUP reads timeInMillis as wall-clock time and wakes the device, and setExact
            // asks for delivery at that moment rather than in a batched window. Any failure,
            // including a null AlarmManager, is logged through wtf instead of thrown.
            am.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        } catch (Throwable e) {
            Log.wtfThrowable(TAG, e);
        }
    }

    public static void saveLaunchTime() {
        // Stored as a decimal string of epoch milliseconds, which getLastLaunchTime parses back.
        saveLastLaunchTime(String.valueOf(Calendar.getInstance().getTimeInMillis()));
    }

    public static Completable queryDauPromoteObservable(String reason) {
        // Nothing runs until the caller subscribes. Then, on the io scheduler, the launch time is
        // saved before the query starts.
        return Completable.fromRunnable(() -> DauPromoteScheduler.onAppLaunch(reason))
                .subscribeOn(Schedulers.io());
    }

    @WorkerThread
    public static void scheduleNotification(@NonNull final Calendar calendar, @NonNull final PushMessage pushMessage) {
        final Context context = PfCommons.getAppContext();
        // The INTENT_EXTRA_NOTIFICATION value is TAG, which isDauNotificationIntent checks to
        // recognize these broadcasts. The DAU id, title, message and URLs travel as extras for the
        // receiver.
        Intent intent = new Intent(context, DauPromoteReceiver.class)
                .putExtra("INTENT_EXTRA_NOTIFICATION", TAG)
                .putExtra("INTENT_DAU_ID", pushMessage.getId())
                .putExtra("INTENT_DAU_TITLE", pushMessage.getTitle())
                .putExtra("INTENT_DAU_MESSAGE", pushMessage.getMessage())
                .putExtra("INTENT_DAU_IMAGE_URL", pushMessage.getImageUrl())
                .putExtra("INTENT_DAU_ACTION_URL", pushMessage.getActionUrl());
        // Android ignores extras when matching PendingIntents, so each call targets the same
        // receiver with request code 0. Setting an alarm on it replaces the earlier one instead of
        // adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 1275068418);

        final long timeInMillis = calendar.getTimeInMillis();
        Log.debug(TAG, "the notification will show at " + DateFormat.getDateTimeInstance().format(new Date(timeInMillis)) + ", id: " + pushMessage.getId());

        setAlarm(timeInMillis, pendingIntent);
    }

    public static void onNotificationReceived(Intent intent) {
        // Only intents carrying a non-empty DAU id are logged; others are ignored.
        if (intent != null && hasDauId(intent)) {
            final String dauId = intent.getStringExtra("INTENT_DAU_ID");

            FlurryEvent.applyPushNotification(dauId);
            EventLogger.logPushReceived(dauId);

            final String provider = YMKPushNotificationReceivedEvent.Provider.APP.getName();
            // String.valueOf turns a missing data URI into the text "null" instead of throwing.
            final String pushCategoryId = String.valueOf(intent.getData());
            new NotificationClickEvent(null, provider, dauId, pushCategoryId).logSync();
        }
    }

    @WorkerThread
    public static void scheduleFirstAlarm(@NonNull final PushMessage pushMessage) {
        // Fresh Calendar instances are needed because computeAlarmTime mutates the ones passed to
        // it.
        Calendar now = Calendar.getInstance();
        Calendar lastLaunchTime = getLastLaunchTime();
        Log.debug(TAG, "setupNonFirstOneAlarms(), now=" + formatCalendar(now) + ", lastLaunchTime=" + formatCalendar(lastLaunchTime));

        try {
            if (!pushMessage.isPushed()) {
                Log.debug(TAG, "setupFirstOneAlarm, first was not pushed. setAlarm for it");
                // Items built by buildCachedItems give the first one a 30 minute wait, so its
                // alarm lands half an hour after the last launch, or later as computeAlarmTime
                // adjusts.
                Calendar c = computeAlarmTime(lastLaunchTime, now, pushMessage.getWaitMinutes());
                scheduleNotification(c, pushMessage);
            } else {
                // the first one was pushed already, nothing to schedule
                Log.debug(TAG, "setupFirstOneAlarm, first is pushed");
            }
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "setupNonFirstOneAlarms exception", e);
        }
    }

    @WorkerThread
    public static void scheduleNextAlarm(@NonNull List<PushMessage> cachedNotifications) {
        Calendar now = Calendar.getInstance();
        Calendar lastLaunchTime = getLastLaunchTime();
        Log.debug(TAG, "setupNonFirstOneAlarms(), now=" + formatCalendar(now) + ", lastLaunchTime=" + formatCalendar(lastLaunchTime));

        final int cachedNotificationCount = cachedNotifications.size();
        // -1 is the default when no index has been saved.
        final int savedNextIndex = prefs.getInt(KEY_NEXT_SHOW_INDEX, -1);
        final int nextShowIndex = getNextIndex(cachedNotificationCount, savedNextIndex);

        // Schedules at most one alarm: the first unpushed item from the start index, then breaks.
        // With four items, a saved -1 or 5 starts at 1 and a saved 3 starts at 3. If item 3 is
        // already pushed, nothing is scheduled, because the loop does not wrap back.
        for (int i = nextShowIndex; i < cachedNotificationCount; ++i) {
            Log.debug(TAG, "setupNonFirstOneAlarms info, cachedNotificationSize: " + cachedNotificationCount + ", nextIndex: " + i);
            try {
                PushMessage pushMessage = cachedNotifications.get(i);
                if (!pushMessage.isPushed()) {
                    Log.debug(TAG, "setupNonFirstOneAlarms, index " + i + " was not pushed. setAlarm for it");
                    Calendar c = computeAlarmTime(lastLaunchTime, now, pushMessage.getWaitMinutes());
                    scheduleNotification(c, pushMessage);
                    break;
                }
            } catch (Throwable e) {
                // A failure on one item is logged and the loop moves on to the next index.
                Log.wtf(TAG, "setupNonFirstOneAlarms exception, cachedNotificationSize: " + cachedNotificationCount + ", nextIndex: " + i, e);
            }
        }
    }

    @WorkerThread
    public static void markNotificationPushed(@NonNull String dauId) {
        boolean found = false;
        List<PushMessage> cachedItems = getCachedNotifications();
        for (int i = 0; i < cachedItems.size(); ++i) {
            PushMessage pushMessage = cachedItems.get(i);
            // Ids match case-insensitively, and only the first match is handled.
            if (dauId.equalsIgnoreCase(pushMessage.getId())) {
                pushMessage.setPushed(true);
                found = true;

                // The next alarm should start after the delivered item. If that was the last one,
                // i + 1 equals the size, and getNextIndex later maps it back to 1.
                int nextShowIndex = i + 1;
                saveNextShowIndex(nextShowIndex);
                // Persisting the whole list keeps the pushed flag across restarts, because items
                // are rebuilt from prefs on every read.
                saveCachedNotifications(cachedItems);
                break;
            }
        }
        if (!found) {
            // An unknown id leaves the list unchanged and resets the index, so the next pass
            // starts again from 1.
            final int resetIndex = -1;
            saveNextShowIndex(resetIndex);
        }
    }

    @NonNull
    @WorkerThread
    public static List<PushMessage> mergeNotifications(@NonNull final List<AdUnitContent.AdUnitItem> newAdUnitItems, @NonNull List<PushMessage> oldCached) {
        ThreadChecks.checkWorkerThread();

        // Sorts the caller's list in place by ascending getOrder, so the ID comparison and the
        // positional pairing in buildCachedItems both follow server order.
        Collections.sort(newAdUnitItems, (a, b) -> compareByPosition(a, b));
        List<PushMessage> newCached;
        // Same IDs in the same order keep each position's pushed flag. A changed list clears the
        // flags of every item after the first and resets the index to -1.
        if (isSameAdUnitItems(newAdUnitItems, oldCached)) {
            newCached = buildCachedItems(newAdUnitItems, oldCached, false);
        } else {
            // if there are new AdUnit push messages
            newCached = buildCachedItems(newAdUnitItems, oldCached, true);

            // reset the next show index
            saveNextShowIndex(-1);
        }
        return newCached;
    }

    @NonNull
    public static PushMessage buildCachedItem(AdUnitContent.AdUnitItem i, PushMessage oldCache, boolean forceNotPushed) {
        PushMessage pm = new PushMessage();
        pm.setType(i.getType());
        pm.setTitle(i.getBannerTitle());
        pm.setId(i.getAdUnitItemID());
        pm.setMessage(i.getMessage());
        pm.setActionUrl(i.getActionURL());
        // A null image URL becomes an empty string.
        pm.setImageUrl(i.getAdImageURL() != null ? i.getAdImageURL() : "");
        // The flag comes from oldCache, the entry at the same position in the previous list rather
        // than one matched by id; forceNotPushed overrides it to false.
        boolean pushed = !forceNotPushed && oldCache.isPushed();
        pm.setPushed(pushed);
        return pm;
    }

    @NonNull
    public static List<PushMessage> buildCachedItems(@NonNull List<AdUnitContent.AdUnitItem> newAdUnitItems, @NonNull List<PushMessage> oldCached, boolean forceNotPushed) {
        final int oldCachedSize = oldCached.size();
        List<PushMessage> newCached = new LinkedList<>();
        for (int i = 0; i < newAdUnitItems.size(); ++i) {
            final AdUnitContent.AdUnitItem adUnit = newAdUnitItems.get(i);
            // Positions beyond the old list take their flag from a new PushMessage.
            PushMessage cacheItem = i < oldCachedSize ? oldCached.get(i) : new PushMessage();
            // Index 0 is never forced, so the first item keeps the pushed flag of the old first
            // entry even when the list changed.
            PushMessage pushItem = i == 0 ? buildCachedItem(adUnit, cacheItem, false) : buildCachedItem(adUnit, cacheItem, forceNotPushed);
            // Three items get waits of 30, 10080 and 10080 minutes: the first for soon after
            // launch, the rest for a week later.
            pushItem.setWaitMinutes(i == 0 ? 30 : minutesPerWeek);
            newCached.add(pushItem);
        }
        return newCached;
    }

    public static Calendar getLastLaunchTime() {
        final Calendar calendar = Calendar.getInstance();
        try {
            // With nothing stored or unparsable text, Long.parseLong throws, and the current time
            // is returned instead.
            final long savedTime = Long.parseLong(loadLastLaunchTime());
            calendar.setTimeInMillis(savedTime);
        } catch (final Exception e) {
            Log.error(TAG, "getLatestLaunchTime() fail, e=" + e);
        }
        return calendar;
    }

    public static boolean isNotificationReceivedInDay(final Calendar calendar) {
        // The value is read as epoch milliseconds in string form; an unset value means no push was
        // recorded, so the answer is false.
        final String lastNotificationTime = PreferenceHelper.getLastPushNotificationTime();
        if (TextUtils.isEmpty(lastNotificationTime)) {
            return false;
        }
        Calendar lastNotification = Calendar.getInstance();
        lastNotification.setTimeInMillis(Long.parseLong(lastNotificationTime));
        Log.debug(TAG, "isNotificationReceivedInDay, lastNotification=" + formatCalendar(lastNotification) + ", calendar=" + formatCalendar(calendar));
        // Compared by calendar date in the default time zone, so a push at 23:50 and an alarm at
        // 00:10 count as different days.
        return isSameDate(lastNotification, calendar);
    }

    /**
     * Joins the IDs of each list into one string and compares the two strings, so a match needs
     * the same IDs in the same order.
     */
    public static boolean isSameAdUnitItems(@NonNull List<AdUnitContent.AdUnitItem> newAdUnitItems, @NonNull List<PushMessage> cachedAdUnitItems) {
        StringBuilder newSb = new StringBuilder();
        StringBuilder oldSb = new StringBuilder();

        for (AdUnitContent.AdUnitItem i : newAdUnitItems) {
            newSb.append(i.getAdUnitItemID());
        }

        for (PushMessage i : cachedAdUnitItems) {
            oldSb.append(i.getId());
        }

        String newFullId = newSb.toString();
        String oldFullId = oldSb.toString();
        Log.debug(TAG, "isSameAdUnitItemId new: " + newFullId + ", old: " + oldFullId);
        return newFullId.equals(oldFullId);
    }

    public static boolean isSameDate(Calendar c1, Calendar c2) {
        boolean result = false;
        if (c1 != null && c2 != null) {
            // Year, month and day of month must all match; a null on either side yields false.
            result = (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) && c1.get(Calendar.DATE) == c2.get(Calendar.DATE));
            // Compare whether the two calendars' time are in the same day
            Log.debug(TAG, "isSameDate, ret=" + result + ", c1=" + formatCalendar(c1) + ", c2=" + formatCalendar(c2));
        }

        return result;
    }

    public static boolean isDauNotificationIntent(@NonNull final Intent intent) {
        // All three must hold: the marker extra exists, it equals TAG as written by
        // scheduleNotification, and a non-empty DAU id is present.
        return intent.hasExtra("INTENT_EXTRA_NOTIFICATION")
                && TAG.equals(intent.getStringExtra("INTENT_EXTRA_NOTIFICATION"))
                && !StringUtils2.isNullOrEmpty(intent.getStringExtra("INTENT_DAU_ID"));
    }

    public static boolean hasDauId(@NonNull final Intent intent) {
        String dau_id = intent.getStringExtra("INTENT_DAU_ID");
        return !TextUtils.isEmpty(dau_id);
    }

    public static void onQueryDauPromoteSuccess(ItemListResponse it) throws Exception {
        Log.debug(TAG, "queryDauPromoteList succeeded");

        // parse and update cache
        if (it.getItems() != null && !it.getItems().isEmpty() && !((AdUnitContent) it.getItems().get(0)).getAdUnitItems().isEmpty()) {

            // Only the first item of the response is read and cast to AdUnitContent; its ad unit
            // items become the notification list.
            List<AdUnitContent.AdUnitItem> newAdUnitItems = ((AdUnitContent) it.getItems().get(0)).getAdUnitItems();
            List<PushMessage> oldCached = getCachedNotifications();

            List<PushMessage> newCached = mergeNotifications(newAdUnitItems, oldCached);

            saveCachedNotifications(newCached);
            scheduleAlarms(newCached);
        } else {
            Log.debug(TAG, "queryDauPromoteList empty items");
            // An empty response keeps the stored list and re-arms its alarm.
            rescheduleAlarms();
        }
    }

    public static void onQueryDauPromoteError(Throwable e) throws Exception {
        Log.errorThrowable(TAG, "queryDauPromoteList exception", e);
        // A failed request also falls back to the stored list.
        rescheduleAlarms();
    }

    public static void runQuery(String reason) {
        queryAndSetAlarm(reason);
    }

    @WorkerThread
    public static Calendar computeAlarmTime(final Calendar lastLaunchTime, final Calendar now, final int waitMinutes) {
        // Since the system time could be changed forcefully, make sure the
        // alarm time is in the future after the last launch date.
        Objects.requireNonNull(lastLaunchTime);
        // The first candidate is the last launch plus the wait; addMinutes mutates lastLaunchTime
        // itself and returns it.
        Calendar alarmCalendar = addMinutes(lastLaunchTime, waitMinutes);
        // If that time has already passed, the wait is counted from now instead. With a last
        // launch at 10:00, a 30 minute wait and now at 11:00, 10:30 is past, so the alarm becomes
        // 11:30.
        if (alarmCalendar.compareTo(now) < 0) {
            //checking the system time is reasonable
            Objects.requireNonNull(now);
            alarmCalendar = addMinutes(now, waitMinutes);
        }
        Log.debug(TAG, "reschedule(), after make sure, alarmCalendar=" + formatCalendar(alarmCalendar));

        // If a push was already recorded on the candidate's day, the alarm moves one day later,
        // making the example 11:30 the next day. The return value is unused because the same
        // instance is modified.
        if (isNotificationReceivedInDay(alarmCalendar)) {
            // a notification was already received on that day, postpone by one day
            addMinutes(alarmCalendar, minutesPerDay);
        }
        Log.debug(TAG, "reschedule(), after checking push notification, alarmCalendar=" + formatCalendar(alarmCalendar));
        return alarmCalendar;
    }

    public static String formatCalendar(final Calendar c) {
        if (c == null) {
            return "";
        } else {
            final String s = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", LocaleUtils2.getDefaultLocale()).format(c.getTime());
            Log.debug(TAG, "printCalendar, c=" + s);
            return s;
        }
    }

    @NonNull
    @WorkerThread
    public static List<PushMessage> getCachedNotifications() {
        // Empty when nothing is stored. Gson returns null for empty input, and that null is
        // replaced below with an empty list.
        final String data = prefs.getString(KEY_CACHED_NOTIFICATIONS, "");
        List<PushMessage> cachedAdUnitItems = GsonHelper.gson.fromJson(data, new TypeToken<LinkedList<PushMessage>>() {
        }.getType());
        return cachedAdUnitItems == null ? new LinkedList<>() : cachedAdUnitItems;
    }

    @WorkerThread
    public static void queryAndSetAlarm(final String reason) {
        ThreadChecks.checkWorkerThread();

        // A restricted package makes no query and sets no alarm.
        if (PackageUtils.isRestricted()) {
            return;
        }

        Log.debugThrowable(TAG, reason, new NotAnError("queryDauPromoteListAndSetAlarm start, source = " + reason));
        // The requested content tag depends on whether the current store is the China one.
        final String tagName = StoreProvider.CURRENT.isChina() ? "ymkcn_android_local_notification" : "ymk_and_local_notification";
        // Result handling runs on the io scheduler: success goes to onQueryDauPromoteSuccess, and
        // errors go to onQueryDauPromoteError.
        new Factory.RequestBuilder(Collections.singletonList(tagName), CacheConfig.dauPromotionLocalNotification)
                .setStrategy(CacheStrategies.Strategy.REFRESH_WHEN_EXPIRED)
                .build()
                .subscribeOn(Schedulers.io())
                .subscribe(it -> onQueryDauPromoteSuccess(it), e -> onQueryDauPromoteError(e));
    }

    @WorkerThread
    public static void scheduleCachedAlarms(List<PushMessage> cachedNotifications) {
        // This index-based path is used whenever the first item cannot be reused.
        scheduleNextAlarm(cachedNotifications);
    }

    @WorkerThread
    public static void saveCachedNotifications(@NonNull List<PushMessage> cached) {
        final String data = GsonHelper.gson.toJson(cached);
        prefs.setString(KEY_CACHED_NOTIFICATIONS, data);
    }

    @WorkerThread
    public static void saveNextShowIndex(final int index) {
        // -1 marks the index as unset for getNextIndex.
        prefs.setInt(KEY_NEXT_SHOW_INDEX, index);
    }

    public static void saveLastLaunchTime(final String lastLaunchTime) {
        prefs.setString(KEY_LAST_LAUNCH_TIME, lastLaunchTime);
    }

    public static boolean canReuseCache(List<PushMessage> laCachedNotifications) {
        // Reuse needs all three conditions: VersionUtils.hasStoredVersion() false, a non-empty
        // list, and an unpushed first item.
        return !VersionUtils.hasStoredVersion() && !CollectionUtils.isEmpty(laCachedNotifications) && !laCachedNotifications.get(0).isPushed();
    }

    public static Calendar addMinutes(Calendar c1, int addMinutes) {
        // Changes c1 itself and returns that same instance, so a caller that needs the original
        // must pass a copy.
        c1.add(Calendar.MINUTE, addMinutes);
        return c1;
    }

    public static String loadLastLaunchTime() {
        return prefs.getString(KEY_LAST_LAUNCH_TIME, "");
    }

    /**
     * Index 0 is never returned, because the first item goes through the first-alarm path. With
     * size 4, -1 gives 1, 4 gives 1 and 2 gives 2.
     */
    public static int getNextIndex(int cachedNotificationSize, int savedNextIndex) {
        // if the saved index is unset (-1) or out of bounds, start from index 1
        return savedNextIndex == -1 || savedNextIndex >= cachedNotificationSize ? 1 : savedNextIndex;
    }

    public static int compareByPosition(@NonNull AdUnitContent.AdUnitItem a, @NonNull AdUnitContent.AdUnitItem b) {
        // Ascending by getOrder, so a smaller order value comes first.
        return a.getOrder() - b.getOrder();
    }

    public static void onAppLaunch(String reason) {
        // The launch time is saved first, so alarms computed after the query are measured from
        // this launch.
        saveLaunchTime();
        queryAndSetAlarm(reason);
    }
}
