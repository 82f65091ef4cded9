/*
 * Keeps daily acne-analysis records in sync between the device and a server skin-log service, and
 * prepares them for display by period. fetchRecordsFromServer downloads log JSON and saves it in
 * the "ACNE" preferences store. loadRecords then parses that cached JSON (generateDataFromServer),
 * adds locally saved entries (mergeLocalRecords) and hands the resulting date-keyed map to the
 * registered listeners. New shots go into a JSON upload queue in the same store.
 * uploadPendingRecords drains that queue one record at a time: it copies the images, uploads them,
 * creates the log entry, caches the images and then starts on the next record. The upload flags,
 * the current task and subscription, the listener set and the in-memory record map are static
 * fields that every caller shares, and accountListener clears the stored data and stops uploads on
 * logout.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit;

import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.renvivel.utility.ImageUtils;
import com.pf.common.glide.GlideUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.appinfo.PfCommons;
import app.util.CollectionUtils;
import app.util.DateUtils;
import app.util.FileUtils2;
import app.util.PreferencesWrapper;

import io.reactivex.Single;

public final class AcneDaily {
    /**
     * Returns false unconditionally, so any caller that checks it treats the feature as off.
     */
    public static boolean isFeatureEnabled() {
        return false;
    }

    private static final String TAG = "AcneDaily";

    /**
     * In-memory records keyed by each record's date. putRecord and save fill it and clearRecordMap
     * empties it. Nothing here writes it to storage.
     */
    public static final Map<Date, AcneDaily.AcneRecord> recordMap = new HashMap<Date, AcneDaily.AcneRecord>();

    /**
     * Keys inside the ACNE preferences store. The first two hold raw server JSON for the 1D period
     * and for longer periods. The local and upload keys hold LocalAcneRecord JSON. clearAllData
     * removes all seven keys.
     */
    private static final String EXTRA_ONE_DATE_DATA = "ONE_DATA_DATA";
    private static final String EXTRA_PERIOD_DATA = "PERIOD_DATA";
    private static final String EXTRA_LOCAL_ACNE_RECORD = "LOCAL_ACNE_RECORD";
    private static final String EXTRA_UPLOAD_ACNE_RECORD = "UPLOAD_ACNE_RECORD";
    private static final String EXTRA_ACNE_PRODUCT = "ACNE_PRODUCT";
    private static final String EXTRA_SHOPPING_CART_RESULT = "SHOPPING_CART_RESULT";
    private static final String EXTRA_SHOPPING_CART_ID = "SHOPPING_CART_ID";

    /**
     * Ensures that only one upload chain runs at a time. uploadPendingRecords claims it with
     * compareAndSet, and the early returns, completion, error and cancel paths set it back to
     * false so a later call can start.
     */
    public static AtomicBoolean uploading = new AtomicBoolean(false);
    /**
     * Set when a queued record's image files are not all present. onErrorCode then drops that
     * record from the queue and moves on instead of leaving it queued.
     */
    public static AtomicBoolean cacheMissing = new AtomicBoolean(false);
    /**
     * The file-preparation task for the record currently uploading. complete() clears it, and
     * accountListener cancels it on logout.
     */
    public static PromisedTask<Void, Void, UploadFileSet> uploadTask;
    public static io.reactivex.Completable uploadDisposable;
    /**
     * The running network chain of the current upload. accountListener disposes it on logout.
     */
    public static io.reactivex.disposables.Disposable subscription;
    /**
     * A copy-on-write set, so dispatchRecords can iterate while listeners are added or removed.
     * Adding the same listener twice keeps only one entry.
     */
    public static CopyOnWriteArraySet<AcneDaily.OnRecordsChangedListener> listeners = new CopyOnWriteArraySet<AcneDaily.OnRecordsChangedListener>();

    public static AccountManager.UserInfoListener accountListener = new AccountManager.UserInfoListener() {
        // Runs on every user-info change through a PromisedTask, but only acts when the account
        // token is empty, that is, after logout.
        @Override
        public void onUserInfoChanged(UserInfo userInfo) {
            new PromisedTask<Void, Void, Void>() {
                @Override
                public Void doWork(Void param) throws PromisedTask.TaskError {
                    if (TextUtils.isEmpty(AccountManager.getAccountToken())) {
                        Log.debug(TAG, "Account is logout");
                        // Stored data is cleared first, then the in-flight upload parts are
                        // stopped.
                        clearAllData();

                        if (uploadTask != null) {
                            uploadTask.cancelTask(true);
                            uploadTask = null;
                        }

                        if (subscription != null && !subscription.isDisposed()) {
                            subscription.dispose();
                            subscription = null;
                            // The flag is reset here only when a live subscription is disposed.
                            // When only uploadTask was cancelled, its cancel() override resets the
                            // flag instead.
                            uploading.set(false);
                        }
                    }
                    return null;
                }
            }.execute2(null);
        }
    };

    public enum Score {GEA, PIMPLE, BLACKHEAD, PIGMENTEDMARK}

    /**
     * Reads only the cached server JSON, with no network call: the one-day key for TITLE_1D and
     * the period key for every other period. It returns those records plus local-only ones, and it
     * touches preferences and cached files on disk.
     */
    @WorkerThread
    public static TreeMap<Date, AcneDaily.AcneRecord> loadRecords(SkinCareDaily.Period period) {
        boolean fetchOneDayOnly = (SkinCareDaily.Period.TITLE_1D == period);
        TreeMap<Date, AcneDaily.AcneRecord> serverRecords = generateDataFromServer(fetchOneDayOnly);
        return mergeLocalRecords(serverRecords);
    }

    /**
     * Single.just captures the period right away, but loadRecords runs only on subscription, on
     * the computation scheduler. The map is delivered on the Android main thread.
     */
    public static Single<TreeMap<Date, AcneDaily.AcneRecord>> loadRecordsRx(SkinCareDaily.Period period) {
        return Single.just(period)
                .map(new io.reactivex.functions.Function<SkinCareDaily.Period, TreeMap<Date, AcneRecord>>() {
                    @Override
                    public TreeMap<Date, AcneRecord> apply(SkinCareDaily.Period period) throws Exception {
                        return loadRecords(period);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Mutates and returns the map it is given. A local record whose date is not in the map is
     * added, even when it is marked deleted. A local record whose date is already present and
     * which is marked deleted causes a server delete of the matching server record's uid. That
     * server entry still stays in the returned map. Local records come from the local key, which
     * copyUploadToLocal fills.
     */
    public static TreeMap<Date, AcneDaily.AcneRecord> mergeLocalRecords(TreeMap<Date, AcneRecord> serverRecords) {
        ArrayList<AcneRecord> localRecords = getLocalRecord().acneRecordList;
        if (!CollectionUtils.isEmpty(localRecords)) {
            for (AcneRecord localRecord : localRecords) {
                if (!serverRecords.containsKey(localRecord.date)) {
                    serverRecords.put(localRecord.date, localRecord);
                } else if (localRecord.isDeleted) {
                    AcneRecord record = serverRecords.get(localRecord.date);
                    if (record != null) deleteServerRecord(record.uid);
                }
            }
        }
        return serverRecords;
    }

    /**
     * Each SkinLog's info field is itself an AcneRecord JSON string. If the list parses to null,
     * has no results or fails isValidLogList, the result is an empty map. An item that throws
     * while being parsed is logged and skipped.
     */
    @WorkerThread
    public static TreeMap<Date, AcneDaily.AcneRecord> generateDataFromServer(boolean oneDayMode) {
        String data = getServerData(oneDayMode);
        TreeMap<Date, AcneDaily.AcneRecord> records = new TreeMap<>();
        SkinLogList list = Model.parseFromJSON(SkinLogList.class, data);
        if (list != null && !CollectionUtils.isEmpty(list.results) && isValidLogList(oneDayMode, list.results)) {
            for (SkinLog item : list.results) {
                try {
                    AcneDaily.AcneRecord record = Model.parseFromJSON(AcneDaily.AcneRecord.class, item.info);
                    if (record != null) {
                        // The map key and the image cache key both derive from time. A record
                        // parsed without a time throws here, and the catch below skips it.
                        record.date = new Date(record.time.getTime());
                        // The key has second resolution in yyyyMMddHHmmss form, so a shot taken at
                        // 14:03:05 gives a key ending in 140305. cacheImages uses the same key.
                        String key = formatDateKey(record.date);
                        // Each image field prefers the Glide-cached file stored under the path
                        // cacheImages wrote after upload, as a file URI. If no such file exists,
                        // the field keeps the value from the server JSON.
                        File frontFaceThumbnailCache = GlideUtils.getCachedFile(PfCommons.getAppContext(), getFrontThumbPath(key));
                        record.frontFaceThumbnail =
                                (frontFaceThumbnailCache != null && frontFaceThumbnailCache.exists()) ?
                                        frontFaceThumbnailCache.toURI().toString() : record.frontFaceThumbnail;
                        File frontFaceOriImgCache = GlideUtils.getCachedFile(PfCommons.getAppContext(), getFrontOriPath(key));
                        record.frontFaceOriImg =
                                (frontFaceOriImgCache != null && frontFaceOriImgCache.exists()) ?
                                        frontFaceOriImgCache.toURI().toString() : record.frontFaceOriImg;
                        File leftFaceThumbnailCache = GlideUtils.getCachedFile(PfCommons.getAppContext(), getLeftThumbPath(key));
                        record.leftFaceThumbnail =
                                (leftFaceThumbnailCache != null && leftFaceThumbnailCache.exists()) ?
                                        leftFaceThumbnailCache.toURI().toString() : record.leftFaceThumbnail;
                        File leftFaceOriImgCache = GlideUtils.getCachedFile(PfCommons.getAppContext(), getLeftOriPath(key));
                        record.leftFaceOriImg =
                                (leftFaceOriImgCache != null && leftFaceOriImgCache.exists()) ?
                                        leftFaceOriImgCache.toURI().toString() : record.leftFaceOriImg;
                        File rightFaceThumbnailCache = GlideUtils.getCachedFile(PfCommons.getAppContext(), getRightThumbPath(key));
                        record.rightFaceThumbnail =
                                (rightFaceThumbnailCache != null && rightFaceThumbnailCache.exists()) ?
                                        rightFaceThumbnailCache.toURI().toString() : record.rightFaceThumbnail;
                        File rightFaceOriImgCache = GlideUtils.getCachedFile(PfCommons.getAppContext(), getRightOriPath(key));
                        record.rightFaceOriImg =
                                (rightFaceOriImgCache != null && rightFaceOriImgCache.exists()) ?
                                        rightFaceOriImgCache.toURI().toString() : record.rightFaceOriImg;
                        // uid and isDeleted come from the outer log entry, not from the info JSON.
                        record.uid = item.uid;
                        record.isDeleted = item.isDeleted;
                        // Two logs with the same timestamp collapse into one entry, and the later
                        // one in the list wins.
                        records.put(record.date, record);
                    }
                } catch (Exception e) {
                    Log.errorThrowable(TAG, "generateDataFromServer exception", e);
                }
            }
        }
        return records;
    }

    /**
     * On success, both the 1D and 1W caches are refetched silently, so the stored JSON reflects
     * the deletion but listeners are not notified. Errors go only to the base handler.
     */
    public static void deleteServerRecord(String uid) {
        NetworkUser.deleteUserSkinLog(AccountManager.getAccountToken(), "Acne", uid)
                .chainTo(new PromisedTask.ResultTask<Void>() {
                    @Override
                    public void onResult(Void result) {
                        fetchRecordsFromServer(SkinCareDaily.Period.TITLE_1D, true);
                        fetchRecordsFromServer(SkinCareDaily.Period.TITLE_1W, true);
                    }

                    @Override
                    public void onErrorCode(int errCode) {
                        super.onErrorCode(errCode);
                    }
                });
    }

    /**
     * Only one-day mode is checked; every other mode returns true. The first result must parse and
     * fall on today's calendar day, compared as yyyyMMdd strings. A null record or any exception
     * rejects the whole list. Callers pass a non-empty list, so get(0) is in range.
     */
    public static boolean isValidLogList(boolean oneDayMode, ArrayList<SkinLog> results) {
        boolean result = true;
        if (oneDayMode) {
            try {
                AcneDaily.AcneRecord record = Model.parseFromJSON(AcneDaily.AcneRecord.class, results.get(0).info);
                if (null != record) {
                    record.date = new Date(record.time.getTime());
                    String dateStr1 = DateUtils.format(new Date(), "yyyyMMdd");
                    String dateStr2 = DateUtils.format(record.date, "yyyyMMdd");
                    result = dateStr1.equals(dateStr2);
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
                Log.errorThrowable(TAG, "isValidLog exception", e);
            }
        }
        return result;
    }

    /**
     * Returns the raw JSON last saved for that mode, or an empty string if nothing was saved.
     */
    public static String getServerData(boolean fetchOneDayOnly) {
        return getStorage().getString(fetchOneDayOnly ? EXTRA_ONE_DATE_DATA : EXTRA_PERIOD_DATA, "");
    }

    public static void saveServerData(boolean oneDayMode, String data) {
        getStorage().setString(oneDayMode ? EXTRA_ONE_DATE_DATA : EXTRA_PERIOD_DATA, data);
    }

    /**
     * Only the preferences are cleared. recordMap and listeners are left as they are.
     */
    public static void clearAllData() {
        getStorage().removeKeys(EXTRA_ONE_DATE_DATA,
                EXTRA_PERIOD_DATA,
                EXTRA_LOCAL_ACNE_RECORD,
                EXTRA_UPLOAD_ACNE_RECORD,
                EXTRA_ACNE_PRODUCT,
                EXTRA_SHOPPING_CART_RESULT,
                EXTRA_SHOPPING_CART_ID);
    }

    /**
     * StorageHolder's static initializer creates the store on first use, which happens through
     * Java class initialization.
     */
    public static PreferencesWrapper getStorage() {
        return StorageHolder.storage;
    }

    /**
     * Does nothing when no account token exists. It asks for logs ending today over "1d" for
     * TITLE_1D and "180d" for any other period. The response is saved only if it parses as a
     * SkinLogList. loadRecords then rereads the cache, so an unparsable response leaves the
     * previously saved data in use.
     */
    public static void fetchRecordsFromServer(final SkinCareDaily.Period period, final boolean silent) {
        String uid = AccountManager.getAccountToken();
        if (!TextUtils.isEmpty(uid)) {
            NetworkUser.listUserSkinLogs(uid, "Acne", DateUtils.format(new Date(), "yyyyMMdd"), SkinCareDaily.Period.TITLE_1D == period ? "1d" : "180d")
                    .setNext(new PromisedTask<String, Void, TreeMap<Date, AcneRecord>>() {
                        @Override
                        public TreeMap<Date, AcneRecord> doWork(String result) throws TaskError {
                            SkinLogList list = Model.parseFromJSON(SkinLogList.class, result);
                            if (null != list) {
                                AcneDaily.saveServerData(SkinCareDaily.Period.TITLE_1D == period, result);
                            }
                            return loadRecords(period);
                        }
                    }).chainTo(new PromisedTask.ResultTask<TreeMap<Date, AcneRecord>>() {
                @Override
                public void onResult(TreeMap<Date, AcneRecord> rawScoreTreeMap) {
                    if (!silent) notifyPeriodChanged(period, rawScoreTreeMap);
                }

                @Override
                public void onErrorCode(int errCode) {
                    super.onErrorCode(errCode);
                }
            });
        }
    }

    /**
     * Returns the larger of the front count and the sum of the left and right counts. Example:
     * front 5, left 2, right 4 gives a side sum of 6, so it returns 6. On a tie the side sum is
     * returned, which is the same number.
     */
    public static int getMaxPimpleTotal(AcneDaily.AcneRecord record) {
        int frontFacePimpleTotal = record.frontFacePimple;
        int leftFacePimpleTotal = record.leftFacePimple + record.rightFacePimple;
        return frontFacePimpleTotal > leftFacePimpleTotal ? frontFacePimpleTotal : leftFacePimpleTotal;
    }

    public static int getMaxPimpleCount(AcneDaily.AcneRecord record) {
        return getMaxPimpleTotal(record);
    }

    /**
     * Counts calendar days from the record's day to today inclusive, so a record from today gives
     * 1 and one from yesterday gives 2. It returns the first Period in declaration order whose
     * getDays() is at least that count. It returns TITLE_1W for a null record or when no period is
     * long enough.
     */
    public static SkinCareDaily.Period getPeriodOf(AcneDaily.AcneRecord acneDailyRecord) {
        SkinCareDaily.Period period = SkinCareDaily.Period.TITLE_1W;

        if (acneDailyRecord != null) {
            Date recordDate = DateUtils.startOfDay(acneDailyRecord.time);
            Date todayDate = DateUtils.startOfDay(new Date());
            int dayCount = (int) ((todayDate.getTime() - recordDate.getTime()) / 86400000L) + 1;
            for (SkinCareDaily.Period p : SkinCareDaily.Period.values()) {
                if (dayCount <= p.getDays()) {
                    period = p;
                    break;
                }
            }
        }
        return period;
    }

    /**
     * Null is ignored.
     */
    public static void addListener(OnRecordsChangedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void removeListener(OnRecordsChangedListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Every listener receives the same map instance, on the caller's thread.
     */
    public static void dispatchRecords(SkinCareDaily.Period period, TreeMap<Date, AcneRecord> recordTreeMap) {
        for (OnRecordsChangedListener listener : listeners) {
            listener.onRecordsChanged(period, recordTreeMap);
        }
    }

    public static void notifyPeriodChanged(SkinCareDaily.Period period, TreeMap<Date, AcneRecord> rawScoreTreeMap) {
        dispatchRecords(period, rawScoreTreeMap);
    }

    /**
     * Every change to the upload queue holds the AcneDaily class lock for its read, modify and
     * write of the JSON, so two concurrent edits cannot overwrite each other. A failure is logged
     * and the record is not queued.
     */
    public static void addUploadRecord(AcneDaily.AcneRecord record) {
        synchronized (AcneDaily.class) {
            try {
                LocalAcneRecord localAcneRecord = getUploadRecord();
                localAcneRecord.acneRecordList.add(record);
                getStorage().setString(EXTRA_UPLOAD_ACNE_RECORD, localAcneRecord.toString());
            } catch (Exception e) {
                Log.errorThrowable(TAG, "addUploadAcneRecord exception", e);
            }
        }
    }

    /**
     * Copies the upload queue's raw JSON, an empty string if none, to the local key, which is what
     * mergeLocalRecords reads.
     */
    public static void copyUploadToLocal() {
        synchronized (AcneDaily.class) {
            try {
                String record = getStorage().getString(EXTRA_UPLOAD_ACNE_RECORD, "");
                getStorage().setString(EXTRA_LOCAL_ACNE_RECORD, record);
            } catch (Exception e) {
                Log.errorThrowable(TAG, "updateLocalSkinRecord exception", e);
            }
        }
    }

    /**
     * Replaces the first queued record whose date has the same millisecond value. If none matches,
     * modifyIndex ends up equal to the list size and set throws. The catch logs it and nothing is
     * written. An empty queue is written back unchanged.
     */
    public static void updateUploadRecord(AcneDaily.AcneRecord record) {
        synchronized (AcneDaily.class) {
            try {
                LocalAcneRecord localAcneRecord = getUploadRecord();

                if (!CollectionUtils.isEmpty(localAcneRecord.acneRecordList)) {
                    int modifyIndex = 0;
                    for (AcneDaily.AcneRecord r : localAcneRecord.acneRecordList) {
                        if (r.date.getTime() == record.date.getTime()) {
                            break;
                        }
                        modifyIndex++;
                    }

                    localAcneRecord.acneRecordList.set(modifyIndex, record);
                }

                getStorage().setString(EXTRA_UPLOAD_ACNE_RECORD, localAcneRecord.toString());
            } catch (Exception e) {
                Log.errorThrowable(TAG, "updateUploadSkinRecord exception", e);
            }
        }
    }

    /**
     * Matches by date the same way as updateUploadRecord. If no record matches, remove(size)
     * throws, the exception is logged and the stored queue stays as it was.
     */
    public static void removeUploadRecord(AcneDaily.AcneRecord record) {
        synchronized (AcneDaily.class) {
            try {
                LocalAcneRecord localAcneRecord = getUploadRecord();

                if (!CollectionUtils.isEmpty(localAcneRecord.acneRecordList)) {
                    int removeIndex = 0;
                    for (AcneDaily.AcneRecord r : localAcneRecord.acneRecordList) {
                        if (r.date.getTime() == record.date.getTime()) {
                            break;
                        }
                        removeIndex++;
                    }

                    localAcneRecord.acneRecordList.remove(removeIndex);
                }

                getStorage().setString(EXTRA_UPLOAD_ACNE_RECORD, localAcneRecord.toString());
            } catch (Exception e) {
                Log.errorThrowable(TAG, "removeUploadSkinRecord exception", e);
            }
        }
    }

    /**
     * This is the name the upload chain calls after a record is finished.
     */
    public static void removeRecordFromUpload(AcneDaily.AcneRecord record) {
        removeUploadRecord(record);
    }

    /**
     * Never returns null, and its list is never null. Missing data or a parse exception gives an
     * empty list. Each call parses anew, so changes stay in the caller's copy until it is written
     * back.
     */
    public static AcneDaily.LocalAcneRecord getUploadRecord() {
        LocalAcneRecord acneRecord = null;
        try {
            acneRecord = Model.parseFromJSON(AcneDaily.LocalAcneRecord.class, getStorage().getString(EXTRA_UPLOAD_ACNE_RECORD, ""));
        } catch (Exception e) {
            acneRecord = null;
            Log.errorThrowable(TAG, "getAcneSkinRecord exception", e);
        } finally {
            if (null == acneRecord) acneRecord = new LocalAcneRecord();
            if (null == acneRecord.acneRecordList) acneRecord.acneRecordList = new ArrayList<AcneDaily.AcneRecord>();
        }
        return acneRecord;
    }

    /**
     * Behaves like getUploadRecord but reads the local key.
     */
    public static AcneDaily.LocalAcneRecord getLocalRecord() {
        LocalAcneRecord acneRecord = null;
        try {
            acneRecord = Model.parseFromJSON(AcneDaily.LocalAcneRecord.class, getStorage().getString(EXTRA_LOCAL_ACNE_RECORD, ""));
        } catch (Exception e) {
            acneRecord = null;
            Log.errorThrowable(TAG, "getLocalAcneRecord exception", e);
        } finally {
            if (null == acneRecord) acneRecord = new LocalAcneRecord();
            if (null == acneRecord.acneRecordList) acneRecord.acneRecordList = new ArrayList<AcneDaily.AcneRecord>();
        }
        return acneRecord;
    }

    public static void clearRecordMap() {
        recordMap.clear();
    }

    /**
     * A record with the same date as an existing entry replaces it.
     */
    public static void putRecord(AcneDaily.AcneRecord record) {
        recordMap.put(record.date, record);
    }

    public static Map<Date, AcneDaily.AcneRecord> getRecordMap() {
        return recordMap;
    }

    /**
     * Collects the records that fall within the given period ending with the day of dateStart,
     * keyed by date; optionally fills the gaps between them.
     */
    public static TreeMap<Date, AcneDaily.AcneRecord> filterRecordsByPeriod(Date dateStart, Map<Date, AcneDaily.AcneRecord> originRecords, SkinCareDaily.Period period, boolean fillMissingDays) {
        // The result is null when originRecords is null or empty, and an empty map when no record
        // matches.
        TreeMap<Date, AcneDaily.AcneRecord> filteredScores = null;
        if (originRecords != null && !originRecords.isEmpty()) {
            TreeMap<Date, AcneDaily.AcneRecord> sourceScores = new TreeMap<Date, AcneDaily.AcneRecord>();
            filteredScores = new TreeMap<Date, AcneDaily.AcneRecord>();

            // Sort by date
            sourceScores.putAll(originRecords);

            // If is 1D period
            if (period == SkinCareDaily.Period.TITLE_1D) {
                // For 1D, every record on dateStart's calendar day is kept under its full
                // timestamp, so several shots from one day all appear.
                for (Map.Entry<Date, AcneDaily.AcneRecord> entry : sourceScores.descendingMap().entrySet()) {
                    AcneDaily.AcneRecord adsRecord = entry.getValue();
                    Date date = entry.getKey();
                    if (DateUtils.isSameDay(date, dateStart)) {
                        filteredScores.put(date, adsRecord);
                    }
                }

                // Padding is added only when at least one record matched. The two null sentinels
                // sort before and after all real dates.
                if (!filteredScores.isEmpty() && fillMissingDays) {
                    // Append empty entries at both ends
                    filteredScores.put(new Date(0), null);
                    filteredScores.put(new Date(Long.MAX_VALUE), null);
                }
            } else {
                // The window ends at midnight after dateStart's day. Example: 15:00 on day D gives
                // D+1 at 00:00.
                Date dateEnd = new Date(dateStart.getTime() + 86400000L);
                dateEnd = DateUtils.startOfDay(dateEnd);
                AcneDaily.AcneRecord pre = null;
                // The scan runs from newest to oldest and stops at the first record isWithinPeriod
                // rejects, so entries after it are not examined.
                for (Map.Entry<Date, AcneDaily.AcneRecord> entry : sourceScores.descendingMap().entrySet()) {
                    AcneDaily.AcneRecord adsRecord = entry.getValue();
                    Date date = entry.getKey();
                    if (isWithinPeriod(period, date, dateEnd)) {
                        // Keeps only the newest record of each calendar day, stored under the
                        // start of that day. pre is the previous in-window record, and in
                        // descending order same-day records are adjacent. For a period not named
                        // below, only the first record passes.
                        boolean ok = pre == null;
                        if (!ok && period == SkinCareDaily.Period.TITLE_1W)
                            ok = !DateUtils.isSameDay(date, pre.date);
                        if (!ok && period == SkinCareDaily.Period.TITLE_1M)
                            ok = !DateUtils.isSameDay(date, pre.date);
                        if (!ok && period == SkinCareDaily.Period.TITLE_3M)
                            ok = !DateUtils.isSameDay(date, pre.date);
                        if (!ok && period == SkinCareDaily.Period.TITLE_6M)
                            ok = !DateUtils.isSameDay(date, pre.date);
                        if (ok)
                            filteredScores.put(DateUtils.startOfDay(date), adsRecord);
                        // pre moves on even when the record was skipped, so a day's third record
                        // is compared with its second.
                        pre = adsRecord;
                    } else {
                        break;
                    }
                }

                if (!filteredScores.isEmpty() && fillMissingDays) {
                    // Passes the oldest kept day plus the period length as the end. Example for 1W
                    // with the oldest key on day D: dateLast is D+7, and fillMissingDates fills
                    // days D through D+6.
                    fillMissingDates(filteredScores, new Date(filteredScores.firstKey().getTime() + period.getDays() * 86400000L), period);
                }
            }
        }
        return filteredScores;
    }

    /**
     * Inserts null for every day without a record and never overwrites an existing entry. The
     * range starts getDays()-1 days before dateLast's day, or at the earliest record if that is
     * earlier, and stops before dateLast's own day. Example: 1W with dateLast D+7 starts at D+1,
     * extends back to D for a record on D, and fills D through D+6.
     */
    public static void fillMissingDates(TreeMap<Date, AcneDaily.AcneRecord> records, Date dateLast, SkinCareDaily.Period period) {
        if (records.isEmpty())
            return;
        long dateLastInLong = DateUtils.startOfDay(dateLast).getTime();
        long dateFirstInLong = dateLastInLong - (period.getDays() - 1) * 86400000L;
        long dateFirstInRecords = DateUtils.startOfDay(records.firstKey()).getTime();

        // extend missing date range if available record dates are not within period.
        if (dateFirstInRecords < dateFirstInLong) {
            dateFirstInLong = dateFirstInRecords;
        }

        // fill missing dates in records
        for (long i = dateFirstInLong; i < dateLastInLong; i += 86400000L) {
            // startOfDay normalizes each step, so the keys match the start-of-day keys used by
            // filterRecordsByPeriod.
            Date date = DateUtils.startOfDay(new Date(i));
            if (records.get(date) == null) {
                records.put(date, null);
            }
        }
    }

    /**
     * The window length is the period's day count in milliseconds, counted back from dateEnd by
     * DateUtils.isWithin.
     */
    public static boolean isWithinPeriod(SkinCareDaily.Period period, Date date, Date dateEnd) {
        long duration = period.getDays() * 86400000L;
        return DateUtils.isWithin(date, dateEnd, duration);
    }

    /**
     * Every image path is the getCacheDir folder plus the date key plus a side-and-kind suffix.
     * For key K this gives Acne/K_front_ori.jpg under the files directory. The same strings are
     * the Glide cache keys used in cacheImages and generateDataFromServer.
     */
    public static String getFrontOriPath(String date) {
        return getCacheDir() + File.separator + date + "_front_ori.jpg";
    }

    public static String getFrontThumbPath(String date) {
        return getCacheDir() + File.separator + date + "_front_thumb.jpg";
    }

    public static String getLeftOriPath(String date) {
        return getCacheDir() + File.separator + date + "_left_ori.jpg";
    }

    public static String getLeftThumbPath(String date) {
        return getCacheDir() + File.separator + date + "_left_thumb.jpg";
    }

    public static String getRightOriPath(String date) {
        return getCacheDir() + File.separator + date + "_right_ori.jpg";
    }

    public static String getRightThumbPath(String date) {
        return getCacheDir() + File.separator + date + "_right_thumb.jpg";
    }

    public static String getFrontResultPath(String date) {
        return getCacheDir() + File.separator + date + "_front_result.jpg";
    }

    public static String getLeftResultPath(String date) {
        return getCacheDir() + File.separator + date + "_left_result.jpg";
    }

    public static String getRightResultPath(String date) {
        return getCacheDir() + File.separator + date + "_right_result.jpg";
    }

    // ---- the names the acne camera uses ----

    /**
     * The key a shot's files are named by (formatDateKey).
     */
    public static String getFolder(Date date) {
        return formatDateKey(date);
    }

    /**
     * These aliases return exactly the same paths as the short-named helpers above.
     */
    public static String getFrontOriginalPath(String date) {
        return getFrontOriPath(date);
    }

    public static String getFrontThumbnailPath(String date) {
        return getFrontThumbPath(date);
    }

    public static String getLeftOriginalPath(String date) {
        return getLeftOriPath(date);
    }

    public static String getLeftThumbnailPath(String date) {
        return getLeftThumbPath(date);
    }

    public static String getRightOriginalPath(String date) {
        return getRightOriPath(date);
    }

    public static String getRightThumbnailPath(String date) {
        return getRightThumbPath(date);
    }

    /**
     * Delegates to cropFaceBitmap.
     */
    public static Bitmap createThumbnail(Bitmap srcBitmap, UIFaceRect faceRect) {
        return cropFaceBitmap(srcBitmap, faceRect);
    }

    /**
     * A new record: kept in the record map and queued for upload.
     */
    public static void save(AcneDaily.AcneRecord record) {
        // The map entry lives only in memory, while the queue entry is stored in preferences.
        putRecord(record);
        addUploadRecord(record);
    }

    /**
     * Loads the period's records (from the server when signed in) for the listeners.
     */
    public static void refresh(SkinCareDaily.Period period, boolean silent) {
        fetchRecordsFromServer(period, silent);
    }

    /**
     * Delegates to refresh.
     */
    public static void setPeriod(SkinCareDaily.Period period, boolean silent) {
        refresh(period, silent);
    }

    /**
     * At one-second resolution, two shots taken within the same second share one key and the same
     * file names.
     */
    public static String formatDateKey(Date date) {
        return DateUtils.format(date, "yyyyMMddHHmmss");
    }

    /**
     * Adds the zone offset; this form is the date sent with createUserSkinLog.
     */
    public static String formatDateKeyWithZone(Date date) {
        return DateUtils.format(date, "yyyyMMddHHmmssZ");
    }

    /**
     * The "Acne" folder inside the app's internal files directory.
     */
    public static String getCacheDir() {
        return Globals.getInstance().getFilesDir().getPath() + File.separator + "Acne";
    }

    /**
     * Crops a square around the face centre. Vertically it spans 0.75 of the face height above the
     * centre and 0.65 below, clamped to the bitmap, and it spans half that height on each side of
     * centerX. Example: a 1000x1000 bitmap with face 400..600 by 300..700 has centre (500,500).
     * Top is 200 and bottom is 760, so the half-width is 280, left is 220 and right is 780. The
     * crop is 560x560 at (220,200).
     */
    public static Bitmap cropFaceBitmap(Bitmap srcBitmap, UIFaceRect faceRect) {
        final int srcWidth = srcBitmap.getWidth();
        final int srcHeight = srcBitmap.getHeight();

        final int faceLeft = faceRect.getLeft();
        final int faceRight = faceRect.getRight();
        final int faceTop = faceRect.getTop();
        final int faceBottom = faceRect.getBottom();
        final int faceWidth = faceRight - faceLeft;
        final int faceHeight = faceBottom - faceTop;

        final int centerX = faceLeft + faceWidth / 2;
        final int centerY = faceTop + faceHeight / 2;

        int cropTop = centerY - (int) (faceHeight * 1.5 / 2);
        int cropBottom = centerY + (int) (faceHeight * 1.3 / 2);
        cropTop = Math.max(0, cropTop);
        cropBottom = Math.min(srcHeight, cropBottom);

        int cropRadius = (cropBottom - cropTop) / 2;
        int cropLeft = centerX - cropRadius;
        int cropRight = centerX + cropRadius;
        cropLeft = Math.max(0, cropLeft);
        cropRight = Math.min(srcWidth, cropRight);

        // The side becomes the smaller of the height span and the clamped width. If the width
        // shrank by more than one pixel, the top is recomputed around centerY and kept inside the
        // bitmap. Example: the same face on a 600-wide bitmap gives a side of 380 and a top of
        // 281. cropLeft is not recomputed.
        cropRadius = Math.min(cropBottom - cropTop, cropRight - cropLeft);
        if (Math.abs(cropRadius - (cropBottom - cropTop)) > 1) {
            cropTop = Math.max(0, centerY - (int) (cropRadius * 1.1538461538461537 / 2));
            if (cropTop + cropRadius > srcHeight)
                cropTop = srcHeight - cropRadius;
        }

        return Bitmap.createBitmap(srcBitmap, cropLeft, cropTop, cropRadius, cropRadius);
    }

    public static class DeviceInfo extends Model {
        public String model;
        public String manufacture;
    }

    /**
     * These fields are what the upload sends as the log's JSON. Image strings hold local paths
     * before upload and download URLs after it; on load they may also be file URIs of cached
     * copies.
     */
    public static class AcneRecordBase extends Model {
        public DeviceInfo deviceInfo;
        public Date time;
        public boolean tight;
        public boolean doctor;
        public int geaGrade;
        public int frontFacePimple;
        public int frontFaceBlackhead;
        public int frontFacePigmentedMark;
        public String frontFaceThumbnail;
        public String frontFaceOriImg;
        public String frontFaceResultImg;
        public int leftFacePimple;
        public int leftFaceBlackhead;
        public int leftFacePigmentedMark;
        public String leftFaceThumbnail;
        public String leftFaceOriImg;
        public String leftFaceResultImg;
        public int rightFacePimple;
        public int rightFaceBlackhead;
        public int rightFacePigmentedMark;
        public String rightFaceThumbnail;
        public String rightFaceOriImg;
        public String rightFaceResultImg;
    }

    /**
     * date is the map key, copied from time. uid is the server log id, and isDeleted marks a
     * record to delete.
     */
    public static class AcneRecord extends AcneDaily.AcneRecordBase {
        public Date date;
        public String uid;
        public boolean isDeleted;
    }

    /**
     * The JSON wrapper stored under both the local key and the upload key.
     */
    public static class LocalAcneRecord extends Model {
        public ArrayList<AcneDaily.AcneRecord> acneRecordList;
    }

    public static interface OnRecordsChangedListener {
        void onRecordsChanged(SkinCareDaily.Period period, TreeMap<Date, AcneDaily.AcneRecord> records);
    }

    /**
     * The server response. Each SkinLog's info is a nested AcneRecord JSON string.
     */
    public static class SkinLogList extends Model {
        public ArrayList<AcneDaily.SkinLog> results;
    }

    public static class SkinLog extends Model {
        public boolean isDeleted;
        public String uid;
        public String info;
    }

    /**
     * A record plus its nine temporary image copies. For a deleted record the files stay null.
     */
    public static class UploadFileSet {
        public AcneDaily.AcneRecordBase record;

        public File frontOriFile;
        public File frontThumbFile;
        public File frontResultFile;
        public File leftOriFile;
        public File leftThumbFile;
        public File leftResultFile;
        public File rightOriFile;
        public File rightThumbFile;
        public File rightResultFile;

        public UploadFileSet(AcneDaily.AcneRecordBase record) {
            this.record = record;
        }

        public void setFiles(File frontOriFile, File frontThumbFile, File frontResultFile, File leftOriFile, File leftThumbFile, File leftResultFile, File rightOriFile, File rightThumbFile, File rightResultFile) {
            this.frontOriFile = frontOriFile;
            this.frontThumbFile = frontThumbFile;
            this.frontResultFile = frontResultFile;
            this.leftOriFile = leftOriFile;
            this.leftThumbFile = leftThumbFile;
            this.leftResultFile = leftResultFile;
            this.rightOriFile = rightOriFile;
            this.rightThumbFile = rightThumbFile;
            this.rightResultFile = rightResultFile;
        }
    }

    /**
     * The score_value and gradeText views may be absent. Their setters then do nothing.
     */
    public static class ScoreViewHolder {
        public final boolean htmlScore;
        public final View view;

        public TextView scoreValueView;
        public TextView gradeTextView;

        /**
         * setGradeTextSize under the name the acne camera uses.
         */
        public void setTextSize(float size) {
            setGradeTextSize(size);
        }

        /**
         * Size is taken in pixels, not sp.
         */
        public void setGradeTextSize(float size) {
            if (gradeTextView != null) {
                gradeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }

        /**
         * In HTML mode a negative score shows as 0, and 0 to 3 appear as the number over a small
         * "/4+". Any score of 4 or more appears as "4+/4+"; for example, 2 renders as
         * 2<small>/4+</small>. In plain mode a negative score clears the text.
         */
        public void setScore(int score) {
            if (scoreValueView != null) {
                if (htmlScore) {
                    score = score < 0 ? 0 : score;
                    scoreValueView.setText(Html.fromHtml(
                            score < 4 ?
                                    score + "<small>/4+</small>" :
                                    "4+<small>/4+</small>"));
                } else {
                    scoreValueView.setText(score >= 0 ? String.valueOf(score) : "");
                }
            }
        }

        public ScoreViewHolder(View view, boolean htmlScore) {
            this.view = view;
            this.htmlScore = htmlScore;

            if (view != null) {
                scoreValueView = view.findViewById(R.id.score_value);
                gradeTextView = view.findViewById(R.id.gradeText);
            }
        }

        public View getView() {
            return view;
        }
    }

    /**
     * The holder's static field is initialized on first access, creating the preferences store
     * named "ACNE".
     */
    public static class StorageHolder {
        public static final PreferencesWrapper storage;

        static {
            storage = new PreferencesWrapper("ACNE");
        }
    }

    public static void uploadPendingRecords() {
        // Returns at once if another chain holds the flag. Each later early return gives the flag
        // back, so a later call can try again.
        if (!uploading.compareAndSet(false, true)) {
            return;
        } else if (TextUtils.isEmpty(AccountManager.getAccountToken())) {
            Log.warn(TAG, "Can't upload file. The BC token is null");
            uploading.set(false);
            return;
        }

        AcneDaily.LocalAcneRecord pendingRecords = getUploadRecord();

        if (CollectionUtils.isEmpty(pendingRecords.acneRecordList)) {
            Log.warn(TAG, "Upload acne record list is empty");
            uploading.set(false);
            return;
        }

        // Reset for this round, so onErrorCode reads only this record's outcome.
        cacheMissing.set(false);

        // Takes the oldest entry from this parsed copy only. The stored queue keeps it until
        // removeAndUploadNext removes it by date after success or a missing-file error. Any other
        // failure leaves it queued for the next call.
        final AcneDaily.AcneRecord acneRecord = pendingRecords.acneRecordList.remove(0);

        uploading.set(true);

        uploadTask = new PromisedTask<Void, Void, AcneDaily.UploadFileSet>() {
            // Runs off the caller's thread via execute2. A JSON round trip turns the record into
            // an AcneRecordBase whose image fields are later overwritten with URLs, while
            // acneRecord keeps the local paths that deleteFiles needs.
            @Override
            public UploadFileSet doWork(Void param) throws PromisedTask.TaskError {
                AcneDaily.AcneRecordBase acneRecordBase = Model.parseFromJSON(AcneDaily.AcneRecordBase.class, acneRecord.toString());
                AcneDaily.UploadFileSet fileSet = new AcneDaily.UploadFileSet(acneRecordBase);

                // Return empty for deletion
                if (acneRecord.isDeleted)
                    return fileSet;

                // All nine files must exist. Otherwise cacheMissing is set and the task fails, so
                // onErrorCode drops the record and continues with the next one.
                if (!new File(acneRecord.frontFaceOriImg).exists() || !new File(acneRecord.frontFaceThumbnail).exists() || !new File(acneRecord.frontFaceResultImg).exists() ||
                        !new File(acneRecord.leftFaceOriImg).exists() || !new File(acneRecord.leftFaceThumbnail).exists() || !new File(acneRecord.leftFaceResultImg).exists() ||
                        !new File(acneRecord.rightFaceOriImg).exists() || !new File(acneRecord.rightFaceThumbnail).exists() || !new File(acneRecord.rightFaceResultImg).exists()) {
                    cacheMissing.set(true);
                    throw new TaskError();
                }

                if (!cacheMissing.get()) {
                    // Each image is copied to its own temp file, and the temp file's name is what
                    // findDownloadUrl later matches against the server's results.
                    File originOriFile = new File(ImageUtils.createTempFilePath(PfCommons.getAppContext(), null));
                    File originThumbFile = new File(ImageUtils.createTempFilePath(PfCommons.getAppContext(), null));
                    File originResultFile = new File(ImageUtils.createTempFilePath(PfCommons.getAppContext(), null));
                    File leftOriFile = new File(ImageUtils.createTempFilePath(PfCommons.getAppContext(), null));
                    File leftThumbFile = new File(ImageUtils.createTempFilePath(PfCommons.getAppContext(), null));
                    File leftResultFile = new File(ImageUtils.createTempFilePath(PfCommons.getAppContext(), null));
                    File rightOriFile = new File(ImageUtils.createTempFilePath(PfCommons.getAppContext(), null));
                    File rightThumbFile = new File(ImageUtils.createTempFilePath(PfCommons.getAppContext(), null));
                    File rightResultFile = new File(ImageUtils.createTempFilePath(PfCommons.getAppContext(), null));
                    try {
                        FileUtils2.copyFile(new File(acneRecord.frontFaceOriImg), originOriFile);
                        FileUtils2.copyFile(new File(acneRecord.frontFaceThumbnail), originThumbFile);
                        FileUtils2.copyFile(new File(acneRecord.frontFaceResultImg), originResultFile);
                        FileUtils2.copyFile(new File(acneRecord.leftFaceOriImg), leftOriFile);
                        FileUtils2.copyFile(new File(acneRecord.leftFaceThumbnail), leftThumbFile);
                        FileUtils2.copyFile(new File(acneRecord.leftFaceResultImg), leftResultFile);
                        FileUtils2.copyFile(new File(acneRecord.rightFaceOriImg), rightOriFile);
                        FileUtils2.copyFile(new File(acneRecord.rightFaceThumbnail), rightThumbFile);
                        FileUtils2.copyFile(new File(acneRecord.rightFaceResultImg), rightResultFile);
                    } catch (IOException e) {
                        // A copy failure leaves cacheMissing false, so onErrorCode keeps the
                        // record queued.
                        throw new TaskError();
                    }

                    fileSet.setFiles(originOriFile, originThumbFile, originResultFile, leftOriFile, leftThumbFile, leftResultFile, rightOriFile, rightThumbFile, rightResultFile);
                }

                return fileSet;
            }

            // Runs with the file set from doWork and builds the network chain. uid here holds the
            // account token.
            @Override
            public synchronized void complete(final AcneDaily.UploadFileSet fileSet) {
                super.complete(fileSet);
                uploadTask = null;

                final String uid = AccountManager.getAccountToken();
                // The log's date is the record time formatted with its zone offset.
                final String date = formatDateKeyWithZone(new Date(fileSet.record.time.getTime()));
                final AtomicReference<NetworkFile.GetUploadUrlResults> getUploadUrlResultsAtomicReference = new AtomicReference<>();

                Log.debug("AcneUpload", "acneRecord.isDeleted: " + acneRecord.isDeleted);

                if (acneRecord.isDeleted) {
                    // A deleted record sends its JSON without upload results, and the follow-up
                    // step in the chain below adds nothing for it.
                    uploadDisposable = NetworkUser.createUserSkinLog(uid, "Acne",
                            date,
                            "",
                            "",
                            fileSet.record.toString(),
                            null).toCompletable();
                } else {
                    Collection<NetworkFile.UploadFileInfo> uploadItems = new ArrayList<>();

                    // The request list stays empty unless all nine temp files are set.
                    if (null != fileSet.frontOriFile && null != fileSet.frontThumbFile && null != fileSet.frontResultFile &&
                            null != fileSet.leftOriFile && null != fileSet.leftThumbFile && null != fileSet.leftResultFile &&
                            null != fileSet.rightOriFile && null != fileSet.rightThumbFile && null != fileSet.rightResultFile) {
                        uploadItems.add(new NetworkFile.UploadFileInfo(fileSet.frontOriFile));
                        uploadItems.add(new NetworkFile.UploadFileInfo(fileSet.frontThumbFile));
                        uploadItems.add(new NetworkFile.UploadFileInfo(fileSet.frontResultFile));
                        uploadItems.add(new NetworkFile.UploadFileInfo(fileSet.leftOriFile));
                        uploadItems.add(new NetworkFile.UploadFileInfo(fileSet.leftThumbFile));
                        uploadItems.add(new NetworkFile.UploadFileInfo(fileSet.leftResultFile));
                        uploadItems.add(new NetworkFile.UploadFileInfo(fileSet.rightOriFile));
                        uploadItems.add(new NetworkFile.UploadFileInfo(fileSet.rightThumbFile));
                        uploadItems.add(new NetworkFile.UploadFileInfo(fileSet.rightResultFile));
                    }

                    // Requests upload URLs for the files. It rewrites the record's nine image
                    // fields with the download URL whose file name matches each temp file, stores
                    // the results for the log call and uploads the files. An empty response fails
                    // the chain with IllegalArgumentException.
                    uploadDisposable = NetworkFile.getUploadUrls(uid, uploadItems).toSingle()
                            .flatMapCompletable(res -> {
                                if (null != res && !CollectionUtils.isEmpty(res.results)) {
                                    Log.debug("AcneUpload", "getUploadUrlResults: " + res.results);

                                    File originOriFile = fileSet.frontOriFile;
                                    File originThumbFile = fileSet.frontThumbFile;
                                    File originResultFile = fileSet.frontResultFile;
                                    File leftOriFile = fileSet.leftOriFile;
                                    File leftThumbFile = fileSet.leftThumbFile;
                                    File leftResultFile = fileSet.leftResultFile;
                                    File rightOriFile = fileSet.rightOriFile;
                                    File rightThumbFile = fileSet.rightThumbFile;
                                    File rightResultFile = fileSet.rightResultFile;

                                    if (null != originOriFile && null != originThumbFile && null != originResultFile &&
                                            null != leftOriFile && null != leftThumbFile && null != leftResultFile &&
                                            null != rightOriFile && null != rightThumbFile && null != rightResultFile) {
                                        fileSet.record.frontFaceOriImg = findDownloadUrl(res.results, originOriFile.getName());
                                        fileSet.record.frontFaceThumbnail = findDownloadUrl(res.results, originThumbFile.getName());
                                        fileSet.record.frontFaceResultImg = findDownloadUrl(res.results, originResultFile.getName());
                                        fileSet.record.leftFaceOriImg = findDownloadUrl(res.results, leftOriFile.getName());
                                        fileSet.record.leftFaceThumbnail = findDownloadUrl(res.results, leftThumbFile.getName());
                                        fileSet.record.leftFaceResultImg = findDownloadUrl(res.results, leftResultFile.getName());
                                        fileSet.record.rightFaceOriImg = findDownloadUrl(res.results, rightOriFile.getName());
                                        fileSet.record.rightFaceThumbnail = findDownloadUrl(res.results, rightThumbFile.getName());
                                        fileSet.record.rightFaceResultImg = findDownloadUrl(res.results, rightResultFile.getName());
                                    }

                                    getUploadUrlResultsAtomicReference.set(res);

                                    return io.reactivex.Completable.fromFuture(NetworkFile.uploadFiles(res.results));
                                } else {
                                    throw new IllegalArgumentException("getUploadUrlResults is empty");
                                }
                            });
                }

                // Order matters. The log is created only after the files are uploaded, and defer
                // makes it read the stored URL results and the rewritten record JSON at that
                // moment, not when the chain is built. Images are cached and local originals
                // deleted only after the log exists.
                subscription = uploadDisposable
                        .andThen(acneRecord.isDeleted ? io.reactivex.Completable.complete() : io.reactivex.Completable.defer(() ->
                                NetworkUser.createUserSkinLog(uid, "Acne",
                                        date,
                                        "",
                                        "",
                                        fileSet.record.toString(),
                                        getUploadUrlResultsAtomicReference.get()).toCompletable()
                                        .doOnComplete(() -> Log.debug("AcneUpload", "createUserSkinLog"))))
                        .andThen(io.reactivex.Completable.fromAction(() -> {
                            // For a deleted record the file set's files are null, so cacheImages
                            // throws on the first one and logs it. deleteFiles still removes that
                            // record's local images if all six paths are set.
                            cacheImages(fileSet);
                            deleteFiles(acneRecord);
                        }))
                        .subscribe(
                                () -> {
                                    // On success the flag is cleared before removeAndUploadNext,
                                    // so the recursive call can claim it. Both caches are then
                                    // refetched silently.
                                    Log.debug("AcneUpload", "sUploadTaskDisposable complete");
                                    uploading.set(false);
                                    removeAndUploadNext();
                                    fetchRecordsFromServer(SkinCareDaily.Period.TITLE_1W, true);
                                    fetchRecordsFromServer(SkinCareDaily.Period.TITLE_1D, true);
                                },
                                throwable -> {
                                    // On error only the flag is cleared, and the record stays in
                                    // the stored queue.
                                    Log.debug("AcneUpload", "sUploadTaskDisposable error, throwable: " + throwable);
                                    uploading.set(false);
                                });
            }

            // A linear search by file name. It returns an empty string when no result matches.
            public final String findDownloadUrl(Iterable<NetworkFile.UploadUrlResult> uploadUrlResults, String fileName) {
                for (NetworkFile.UploadUrlResult result : uploadUrlResults) {
                    if (fileName.equals(result.fileName))
                        return result.download;
                }

                return "";
            }

            public final void cacheImages(UploadFileSet fileSet) {
                // The key comes from the record time, just as generateDataFromServer builds it
                // from date, so the next load finds these cached copies.
                String key = formatDateKey(new Date(fileSet.record.time.getTime()));
                try {
                    GlideUtils.cacheFile(PfCommons.getAppContext(), getFrontOriPath(key), fileSet.frontOriFile.getAbsolutePath());
                    GlideUtils.cacheFile(PfCommons.getAppContext(), getFrontThumbPath(key), fileSet.frontThumbFile.getAbsolutePath());
                    GlideUtils.cacheFile(PfCommons.getAppContext(), getLeftOriPath(key), fileSet.leftOriFile.getAbsolutePath());
                    GlideUtils.cacheFile(PfCommons.getAppContext(), getLeftThumbPath(key), fileSet.leftThumbFile.getAbsolutePath());
                    GlideUtils.cacheFile(PfCommons.getAppContext(), getRightOriPath(key), fileSet.rightOriFile.getAbsolutePath());
                    GlideUtils.cacheFile(PfCommons.getAppContext(), getRightThumbPath(key), fileSet.rightThumbFile.getAbsolutePath());
                } catch (Exception e) {
                    Log.errorThrowable(TAG, "setCache exception", e);
                }
            }

            // Runs only when all six paths are set. Originals and thumbnails are deleted, but
            // result images are not.
            public final void deleteFiles(AcneDaily.AcneRecord record) {
                if (null != record) {
                    String frontFaceOriImg = record.frontFaceOriImg;
                    String frontFaceThumbnail = record.frontFaceThumbnail;
                    String leftFaceOriImg = record.leftFaceOriImg;
                    String leftFaceThumbnail = record.leftFaceThumbnail;
                    String rightFaceOriImg = record.rightFaceOriImg;
                    String rightFaceThumbnail = record.rightFaceThumbnail;
                    if (null != frontFaceOriImg && null != frontFaceThumbnail
                            && null != leftFaceOriImg && null != leftFaceThumbnail
                            && null != rightFaceOriImg && null != rightFaceThumbnail) {
                        deleteFile(frontFaceOriImg);
                        deleteFile(leftFaceOriImg);
                        deleteFile(rightFaceOriImg);
                        deleteFile(frontFaceThumbnail);
                        deleteFile(leftFaceThumbnail);
                        deleteFile(rightFaceThumbnail);
                    }
                }
            }

            public final void deleteFile(@NonNull String path) {
                File file = new File(path);
                // The result of delete is ignored.
                if (file.exists()) file.delete();
            }

            // Removes the finished record from the stored queue by date, then starts the next
            // record. The uploading flag must already be false, which both callers ensure.
            public final void removeAndUploadNext() {
                removeRecordFromUpload(acneRecord);
                uploadPendingRecords();
            }

            // Clears the flag. Only a missing-file failure removes the record and moves on. Other
            // failures leave the queue as it is until uploadPendingRecords is called again.
            @Override
            public void onErrorCode(int errCode) {
                super.onErrorCode(errCode);

                uploading.set(false);

                if (cacheMissing.get()) removeAndUploadNext();
            }

            // Clears the flag so a later call can start a new chain.
            @Override
            public void cancel() {
                super.cancel();

                uploading.set(false);
            }
        }.execute2(null);
    }

}
