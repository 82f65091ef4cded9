/*
 * Keeps a user's daily skin-analysis records in step between a preferences store and a remote
 * skin-log service, and shapes them into date-keyed maps. New records go into a pending upload
 * list and a locally shown list. uploadSkinRecords drains the pending list one record per pass: it
 * copies and uploads the images, creates the server log, then calls itself again. refreshRecords
 * caches downloaded log JSON, and loadRecords rebuilds a TreeMap from that cache merged with local
 * records before listeners hear of it. filterRecordsByPeriod trims such a map to one period, and
 * ScoreViews animates a score ring. Upload flags, the running task, its disposable and the
 * listener set are shared statics.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.renvivel.model.network.store.BaseQueryShoppingCartResponse;
import com.renvivel.utility.ImageUtils;
import com.pf.common.glide.GlideUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.appinfo.PfCommons;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import app.content.ToastUtils;
import app.util.CollectionUtils;
import app.util.DateUtils;
import app.util.FileUtils2;
import app.util.PreferencesWrapper;
import app.util.RandomSource;
import app.util.ResourceUtils;

public final class SkinCareDaily {
    private static final String TAG = "SkinCareDaily";
    private static final String UPLOAD_TAG = "SkinCareUpload";

    /**
     * Preference key for the JSON of the pending upload list; LOCAL_SKIN_RECORD holds the list
     * shown locally, which syncLocalSkinRecord overwrites with this one.
     */
    private static final String UPLOAD_SKIN_RECORD = "UPLOAD_SKIN_RECORD";
    private static final String LOCAL_SKIN_RECORD = "LOCAL_SKIN_RECORD";
    private static final String SHOPPING_CART_RESULT = "SHOPPING_CART_RESULT";
    private static final String SHOPPING_CART_ID = "SHOPPING_CART_ID";
    public static final SecureRandom SECURE_RANDOM = RandomSource.getSecureRandom();
    /**
     * Score view ids in the same order as the Score constants, so position i here and
     * Score.values()[i] name the same score.
     */
    public static final int[] SCORE_IDS = {
            R.id.skin_care_all,
            R.id.skin_care_spot,
            R.id.skin_care_wrinkle,
            R.id.skin_care_texture,
            R.id.skin_care_dark_circle,
            R.id.skin_care_acne_circle
    };

    /**
     * Holder class: the preferences wrapper is created when this nested class is first touched,
     * which happens on the first getPreferences call.
     */
    public static class SkinCareStorageHolder {
        public static final PreferencesWrapper storage = new PreferencesWrapper("SKINCARE");
    }

    /**
     * Claimed by the compareAndSet in uploadSkinRecords so only one upload pass runs at a time;
     * cleared on completion, error, cancel or logout disposal.
     */
    public static AtomicBoolean isUploading = new AtomicBoolean(false);
    /**
     * Set when a queued record's image file is missing; onErrorCode then drops that record and
     * moves on instead of leaving it queued.
     */
    public static AtomicBoolean needRetry = new AtomicBoolean(false);
    /**
     * Copy-on-write, so dispatchRecords iterates a snapshot and listeners may add or remove
     * themselves during a callback.
     */
    public static CopyOnWriteArraySet<OnRecordsChangedListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Keys for raw server JSON: one for the one-day query, the other for the 180-day query that
     * serves every longer period.
     */
    private static final String ONE_DATA_DATA = "ONE_DATA_DATA";
    private static final String PERIOD_DATA = "PERIOD_DATA";
    private static final String SKIN_PRODUCT = "SKIN_PRODUCT";
    /**
     * The running upload task; cleared in complete and cancelled by the account listener on
     * logout.
     */
    public static PromisedTask<Void, Void, UploadPayload> uploadTask;
    /**
     * Rx chain for the current record's network steps, built in complete and subscribed through
     * cleanupDisposable.
     */
    public static Completable uploadChain;
    /**
     * Subscription of the upload chain; disposed by the account listener when the token is gone.
     */
    public static Disposable cleanupDisposable;

    /**
     * Builds the map shown for one period ending on date; returns null for a null or empty input.
     * TITLE_1D keeps every record on that calendar day. Longer periods keep the newest record of
     * each day inside the window, keyed by the day's start, and with addEmptyDays pad missing days
     * with null values.
     */
    public static TreeMap<Date, SkinRecord> filterRecordsByPeriod(Date date,
                                                                  Map<Date, SkinRecord> merged,
                                                                  Period period,
                                                                  boolean addEmptyDays) {
        if (merged == null || merged.isEmpty()) {
            return null;
        }
        // Copied into a TreeMap so the descending walks below run newest first whatever map type
        // was passed in.
        TreeMap<Date, SkinRecord> filteredRecords = new TreeMap<>();
        TreeMap<Date, SkinRecord> results = new TreeMap<>();
        filteredRecords.putAll(merged);

        if (period == Period.TITLE_1D) {
            Date currentDay = date;
            for (Map.Entry<Date, SkinRecord> entry : filteredRecords.descendingMap().entrySet()) {
                SkinRecord skinRecord = entry.getValue();
                Date recordDate = entry.getKey();
                if (DateUtils.isSameDay(recordDate, currentDay)) {
                    results.put(recordDate, skinRecord);
                }
            }
            // With addEmptyDays, null entries at epoch 0 and Long.MAX_VALUE become the first and
            // last keys, bracketing the day's real records.
            if (!results.isEmpty() && addEmptyDays) {
                results.put(new Date(0L), null);
                results.put(new Date(Long.MAX_VALUE), null);
            }
        } else {
            // Start of the day after date; the window is measured back from here, so records from
            // any hour of date itself count. Example: 15:30 on one day gives midnight at the start
            // of the next.
            final Date tomorrow = DateUtils.truncateToDay(new Date(date.getTime() + Period.ONE_DAY_MILLI));
            SkinRecord nextRecord = null;
            for (Map.Entry<Date, SkinRecord> entry : filteredRecords.descendingMap().entrySet()) {
                SkinRecord skinRecord = entry.getValue();
                Date recordDate = entry.getKey();
                // Entries come newest first, so the first one outside the window ends the scan for
                // all older entries.
                if (!isInPeriod(period, recordDate, tomorrow)) {
                    break;
                }

                // Only keep single latest record in each day.
                boolean toBeInsert = (nextRecord == null ||
                        (period == Period.TITLE_1W && !DateUtils.isSameDay(recordDate, nextRecord.date)) ||
                        (period == Period.TITLE_1M && !DateUtils.isSameDay(recordDate, nextRecord.date)) ||
                        (period == Period.TITLE_3M && !DateUtils.isSameDay(recordDate, nextRecord.date)) ||
                        (period == Period.TITLE_6M && !DateUtils.isSameDay(recordDate, nextRecord.date)));
                // nextRecord is the entry visited just before, which is newer. Since a day's
                // records are adjacent in this order, only the first, latest one of each day is
                // stored.
                if (toBeInsert) {
                    results.put(DateUtils.truncateToDay(recordDate), skinRecord);
                }
                // Updated for every visited record, stored or not, so each comparison is with the
                // immediately newer record.
                nextRecord = skinRecord;
            }

            // Fill missing dates to fulfil period if valid records is not empty.
            if (!results.isEmpty() && addEmptyDays) {
                // The end is the earliest kept day plus the period length. Example for TITLE_1W
                // with earliest day D: endDate is D+7 days, and fillMissingDates adds nulls for D
                // through D+6.
                Date endDate = new Date(results.firstKey().getTime() + period.getDays() * Period.ONE_DAY_MILLI);
                fillMissingDates(results, endDate, period);
            }
        }
        return results;
    }

    /**
     * Stored and displayed form of one analysis. It holds the base scores plus a date key and
     * image locations: local file URIs before upload, cached or server URIs after a load. It also
     * carries the server log uid and a deletion flag.
     */
    public static class SkinRecord extends SkinRecordBase {
        public Date date;
        public Uri avatarUrl;
        public Uri originalUrl;
        public Uri originalPath;
        public Uri thumbnailPath;
        public String uid;
        public boolean isDeleted;
    }

    /**
     * Reads the stored shopping cart result.
     */
    public static BaseQueryShoppingCartResponse getShoppingCart() {
        // Empty when nothing was stored or after updateShoppingCart(null); then a blank response
        // is returned instead of parsing.
        String json = getPreferences().getString(SHOPPING_CART_RESULT, "");
        return TextUtils.isEmpty(json)
                ? new BaseQueryShoppingCartResponse()
                : Model.parseFromJSON(BaseQueryShoppingCartResponse.class, json);
    }

    /**
     * Reads the pending upload records.
     */
    public static LocalSkinRecord getUploadSkinRecord() {
        LocalSkinRecord localSkinRecord = null;
        try {
            localSkinRecord = Model.parseFromJSON(LocalSkinRecord.class, getPreferences().getString(UPLOAD_SKIN_RECORD, ""));
        } catch (Exception e) {
            Log.errorThrowable(TAG, "getUploadSkinRecord exception", e);
        } finally {
            // Never returns null: a missing key, unparsable JSON or a null list yields an empty
            // list, so callers can add to it directly.
            if (localSkinRecord == null) {
                localSkinRecord = new LocalSkinRecord();
            }
            if (localSkinRecord.skinRecordList == null) {
                localSkinRecord.skinRecordList = new ArrayList<>();
            }
        }
        return localSkinRecord;
    }

    /**
     * To check if the upload task is pending or not.
     *
     * @return True if pending task is waiting. False otherwise.
     */
    public static boolean hasUploadSkinRecords() {
        // True only when at least one record is still queued; a record stays queued until its
        // upload pass removes it.
        LocalSkinRecord record = getUploadSkinRecord();
        return (record != null && !CollectionUtils.isEmpty(record.skinRecordList));
    }

    /**
     * @param period    Period of selected data.
     * @param mergeList List of SkinRecord to notify because it's changed.
     */
    public static void dispatchRecords(Period period, TreeMap<Date, SkinRecord> mergeList) {
        for (OnRecordsChangedListener listener : listeners) {
            listener.onSkinRecordsChanged(period, mergeList);
        }
    }

    /**
     * The window spans period.getDays() whole days back from tomorrow, and the range test itself
     * is left to DateUtils.isWithinRange. Example: TITLE_1W gives 7 × 86,400,000 = 604,800,000 ms.
     */
    public static boolean isInPeriod(Period selectedPeriod, Date targetDate, Date tomorrow) {
        long range = Period.ONE_DAY_MILLI * selectedPeriod.getDays();
        return DateUtils.isWithinRange(targetDate, tomorrow, range);
    }

    /**
     * Selectable history lengths in days, feeding the window in isInPeriod, the padding in
     * fillMissingDates and the bucket chosen by getPeriodOf. They are declared in ascending order,
     * which getPeriodOf's first-match loop depends on.
     */
    public enum Period {
        TITLE_1D(1),
        TITLE_1W(7),
        TITLE_1M(30),
        TITLE_3M(90),
        TITLE_6M(180);
        private static final long ONE_DAY_MILLI = 86400000L;
        private final int days;

        Period(int days) {
            this.days = days;
        }

        public int getDays() {
            return days;
        }
    }

    /**
     * Any list that is not from the one-day query passes. For one-day data, the first log's info
     * JSON must parse and carry a time on today's calendar date, compared as yyyyMMdd strings.
     * One-day data cached on an earlier day therefore yields false, as do parse failures.
     */
    public static boolean isValidLog(boolean fromOneDay, ArrayList<SkinLog> results) {
        boolean result;
        if (!fromOneDay) {
            return true;
        }
        try {
            SkinRecord record = Model.parseFromJSON(SkinRecord.class, results.get(0).info);
            if (record != null) {
                record.date = new Date(record.time.getTime());
                String nowDate = DateUtils.format(new Date(), "yyyyMMdd");
                String targetDate = DateUtils.format(record.date, "yyyyMMdd");
                result = nowDate.equals(targetDate);
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
            Log.errorThrowable(TAG, "isValidLog exception", e);
        }
        return result;
    }

    /**
     * Debug dump; null values, such as padding from fillMissingDates, print their key date with no
     * data.
     */
    public static void printRecords(Map<Date, SkinRecord> records) {
        if (records == null) {
            return;
        }
        Log.debug(TAG, String.format(Locale.US, "printRecords (%d)", records.size()));
        final SimpleDateFormat dateFormat = Globals.dateFormat.get();
        for (Map.Entry<Date, SkinRecord> item : records.entrySet()) {
            SkinRecord record = item.getValue();
            if (record != null) {
                Log.debug(TAG, String.format(Locale.US, "Date (%s), (%3d,%3d), (%3d,%3d,%3d,%3d)",
                        dateFormat.format(record.date), record.totalScore, record.skinAge,
                        record.spot, record.texture, record.wrinkle, record.darkCircle));
            } else {
                Log.debug(TAG, String.format(Locale.US, "Date (%s), no data", dateFormat.format(item.getKey())));
            }
        }
    }

    /**
     * Wrapper serialized as JSON under both the pending-upload key and the local key.
     */
    public static class LocalSkinRecord extends Model {
        public ArrayList<SkinRecord> skinRecordList;
    }

    /**
     * refreshRecords under the name the acne camera uses.
     */
    public static void setPeriod(final Period period, final boolean isSilent) {
        refreshRecords(period, isSilent);
    }

    /**
     * Asks the server for the one-day window or, for any other period, the last 180 days up to
     * today; does nothing without an account token.
     */
    public static void refreshRecords(final Period period, final boolean isSilent) {
        final Date currentTime = new Date();

        final String token = AccountManager.getAccountToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }

        NetworkUser
                .listUserSkinLogs(token, "SkinCare",
                        DateUtils.format(currentTime, "yyyyMMdd"), Period.TITLE_1D == period ? "1d" : "180d")
                .setNext(new PromisedTask<String, Void, TreeMap<Date, SkinRecord>>() {
                    @Override
                    public TreeMap<Date, SkinRecord> doWork(String s) throws TaskError {
                        SkinLogList skinLogList = Model.parseFromJSON(SkinLogList.class, s);
                        // The raw response is cached only when it parses as a log list, so a
                        // malformed response keeps the previous cache.
                        if (skinLogList != null) {
                            saveServerData(Period.TITLE_1D == period, s);
                        }

                        // Reads the cache just written and merges local records; for periods other
                        // than TITLE_1D the whole 180-day map comes back unfiltered.
                        final TreeMap<Date, SkinRecord> merged = loadRecords(period);
                        return merged;
                    }
                }).chainTo(new PromisedTask.ResultTask<TreeMap<Date, SkinRecord>>() {
            @Override
            public void onResult(TreeMap<Date, SkinRecord> mergeSkinLog) {
                // Silent refreshes update the cache without telling listeners; the upload and
                // delete paths use this.
                if (!isSilent) {
                    notifyRecordsChanged(period, mergeSkinLog);
                }
            }

            @Override
            public void onErrorCode(int error) {
                super.onErrorCode(error);
            }
        });
    }

    /**
     * Removes the first local record whose date matches to the millisecond and writes the list
     * back. The class lock serializes this read-modify-write with the other list mutators here.
     */
    public static void removeLocalSkinRecord(SkinRecord skinRecord) {
        synchronized (SkinCareDaily.class) {
            try {
                LocalSkinRecord localSkinRecord = getLocalSkinRecord();
                if (!CollectionUtils.isEmpty(localSkinRecord.skinRecordList)) {
                    int idx = 0;
                    for (SkinRecord record : localSkinRecord.skinRecordList) {
                        if (record.date.getTime() == skinRecord.date.getTime()) {
                            break;
                        }
                        ++idx;
                    }
                    localSkinRecord.skinRecordList.remove(idx);
                }
                getPreferences().setString(LOCAL_SKIN_RECORD, localSkinRecord.toString());
            } catch (Exception e) {
                Log.errorThrowable(TAG, "removeLocalSkinRecord exception", e);
            }
        }
    }

    public static void removeListener(OnRecordsChangedListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Removes the record from the pending upload list.
     */
    public static void removeUploadSkinRecord(SkinRecord skinRecord) {
        // Same match-by-date removal as removeLocalSkinRecord, on the pending upload list; called
        // once a record's upload pass has finished.
        synchronized (SkinCareDaily.class) {
            try {
                LocalSkinRecord localSkinRecord = getUploadSkinRecord();
                if (!CollectionUtils.isEmpty(localSkinRecord.skinRecordList)) {
                    int idx = 0;
                    for (SkinRecord record : localSkinRecord.skinRecordList) {
                        if (record.date.getTime() == skinRecord.date.getTime()) {
                            break;
                        }
                        ++idx;
                    }
                    localSkinRecord.skinRecordList.remove(idx);
                }
                getPreferences().setString(UPLOAD_SKIN_RECORD, localSkinRecord.toString());
            } catch (Exception e) {
                Log.errorThrowable(TAG, "removeUploadSkinRecord exception", e);
            }
        }
    }
    /**
     * Writes the record's toString text, the JSON other methods parse back, on a background task
     * to a file on external storage named by its time in milliseconds. A toast reports the
     * outcome; a null record writes nothing.
     */
    public static void saveSkinRecordToFile(final SkinRecord record) {
        new PromisedTask<Void, Void, Void>() {
            @Override
            public Void doWork(Void aVoid) throws TaskError {
                if (record != null) {
                    File externalStorageDirectory = Environment.getExternalStorageDirectory();
                    String path = externalStorageDirectory.getAbsolutePath() + "/examplevendor/ymk/skincare/" + record.time.getTime() + ".txt";
                    File dataFile = new File(path);
                    // An existing directory or a successful mkdirs lets the write proceed;
                    // otherwise only a failure toast is shown.
                    boolean result = dataFile.getParentFile().exists() || dataFile.getParentFile().mkdirs();
                    if (result) {
                        try (FileOutputStream fileOutputStream = new FileOutputStream(path);
                             OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream)) {
                            writer.write(record.toString());
                            ToastUtils.show("Save record to : " + path);
                        } catch (Exception e) {
                            Log.errorThrowable(TAG, "saveSkinRecordToFile exception", e);
                            ToastUtils.show("Write file failed : " + e.toString());
                        }
                    } else {
                        ToastUtils.show("Create directory failed");
                    }
                }
                return null;
            }
        }.execute2(null);
    }

    /**
     * Keeps id and full response together; a null response stores an empty id and empty JSON,
     * which getShoppingCart reads back as a blank response.
     */
    public static void updateShoppingCart(BaseQueryShoppingCartResponse result) {
        saveShoppingCartId(result != null ? result.cartId : "");
        saveShoppingCartResult(result);
    }

    public static void saveShoppingCartResult(BaseQueryShoppingCartResponse result) {
        String json = (result != null) ? Model.toJson(result) : "";
        getPreferences().setString(SHOPPING_CART_RESULT, json);
    }

    /**
     * Copies the pending list's stored JSON over the local list, so local records then match
     * exactly what is still queued.
     */
    public static void syncLocalSkinRecord() {
        synchronized (SkinCareDaily.class) {
            try {
                String json = getPreferences().getString(UPLOAD_SKIN_RECORD, "");
                getPreferences().setString(LOCAL_SKIN_RECORD, json);
            } catch (Exception e) {
                Log.errorThrowable(TAG, "updateLocalSkinRecord exception", e);
            }
        }
    }

    /**
     * Replaces the matching record in the pending upload list.
     */
    public static boolean updateUploadSkinRecord(SkinRecord skinRecord) {
        // Returns false for an empty queue; otherwise replaces the first record with the same
        // millisecond date in place, keeping queue order, and returns true.
        synchronized (SkinCareDaily.class) {
            try {
                LocalSkinRecord localSkinRecord = getUploadSkinRecord();
                if (CollectionUtils.isEmpty(localSkinRecord.skinRecordList)) {
                    return false;
                }
                int idx = 0;
                for (SkinRecord record : localSkinRecord.skinRecordList) {
                    if (record.date.getTime() == skinRecord.date.getTime()) {
                        break;
                    }
                    ++idx;
                }
                localSkinRecord.skinRecordList.set(idx, skinRecord);
                getPreferences().setString(UPLOAD_SKIN_RECORD, localSkinRecord.toString());
                return true;
            } catch (Exception e) {
                Log.errorThrowable(TAG, "updateUploadSkinRecord exception", e);
            }
            return false;
        }
    }

    /**
     * One upload pass. It claims isUploading, takes the head of the pending queue, runs it through
     * a background copy step and then an Rx network chain. Success removes the record and calls
     * this method again for the next one.
     */
    public static void uploadSkinRecords() {
        // Only the caller that flips the flag from false to true continues; concurrent calls
        // return at once.
        if (!isUploading.compareAndSet(false, true)) {
            return;
        }

        final String token = AccountManager.getAccountToken();
        // Each early return clears the flag just claimed, or no later call could ever start.
        if (TextUtils.isEmpty(token)) {
            Log.warn(TAG, "Can't upload file. The BC token is null");
            isUploading.set(false);
            return;
        }

        final LocalSkinRecord localSkinRecord = getUploadSkinRecord();
        if (CollectionUtils.isEmpty(localSkinRecord.skinRecordList)) {
            Log.warn(TAG, "Upload skin record list is empty");
            isUploading.set(false);
            return;
        }

        // Reset per pass so only this record's missing-file check can trigger the
        // drop-and-continue path in onErrorCode.
        needRetry.set(false);

        // Removed only from the in-memory copy; the stored queue keeps the record until
        // removeAndUploadNext deletes it, so a failed pass leaves it queued for a later call.
        final SkinRecord skinRecord = localSkinRecord.skinRecordList.remove(0);
        getUploading().set(true);
        uploadTask = new PromisedTask<Void, Void, UploadPayload>() {
            @Override
            public UploadPayload doWork(Void aVoid) throws TaskError {
                // A deleted record needs no images: the payload carries only its data so complete
                // can send a deletion log.
                if (skinRecord.isDeleted) {
                    SkinRecordBase record = Model.parseFromJSON(SkinRecordBase.class, skinRecord.toString());
                    return new UploadPayload(null, null, record);
                }
                // 1. Check if the image files exist
                if (TextUtils.isEmpty(skinRecord.originalUrl.getPath()) ||
                        !new File(skinRecord.originalUrl.getPath()).exists()) {
                    // A missing source image can never be uploaded, so needRetry marks the record
                    // to be dropped and skipped in onErrorCode.
                    getNeedRetry().set(true);
                    throw new TaskError();
                }
                if (TextUtils.isEmpty(skinRecord.avatarUrl.getPath()) ||
                        !new File(skinRecord.avatarUrl.getPath()).exists()) {
                    getNeedRetry().set(true);
                    throw new TaskError();
                }

                // 2. Make a clone of the record data
                SkinRecordBase clone = Model.parseFromJSON(SkinRecordBase.class, skinRecord.toString());

                // Copy the images to temporary files.
                File originalFile = new File(ImageUtils.createTempFilePath(PfCommons.getAppContext(), null));
                File avatarFile = new File(ImageUtils.createTempFilePath(PfCommons.getAppContext(), null));
                // Uploading from copies lets deleteLocalFiles remove the originals afterwards
                // while the copies go into the image cache. A copy failure throws without
                // needRetry, so the record stays queued.
                try {
                    FileUtils2.copyFile(new File(skinRecord.originalUrl.getPath()), originalFile);
                    FileUtils2.copyFile(new File(skinRecord.avatarUrl.getPath()), avatarFile);
                } catch (IOException e) {
                    throw new PromisedTask.TaskError();
                }
                return new UploadPayload(originalFile, avatarFile, clone);
            }

            // Maps an uploaded file name to the download URL the server returned for it; returns
            // an empty string when no result has that name.
            public final String findDownloadUrl(Iterable<NetworkFile.UploadUrlResult> uploadUrlResults, String expectedFileName) {
                for (NetworkFile.UploadUrlResult result : uploadUrlResults) {
                    if (expectedFileName.equals(result.fileName)) {
                        return result.download;
                    }
                }
                return "";
            }

            // Runs inside flatMapCompletable once the upload URLs arrive, and an empty result
            // fails the chain. Otherwise both download URLs and the full result are parked in the
            // references for the later createUserSkinLog step. The returned Completable performs
            // the file uploads.
            private CompletableSource buildUploadCompletable(AtomicReference<String> oriImgUrlRef,
                                                             UploadPayload uploadPayload,
                                                             AtomicReference<String> thumbnailUrlRef,
                                                             AtomicReference<NetworkFile.GetUploadUrlResults> uploadUrlResultsRef,
                                                             NetworkFile.GetUploadUrlResults uploadUrlResults) throws Exception {
                if (uploadUrlResults == null || CollectionUtils.isEmpty(uploadUrlResults.results)) {
                    throw new IllegalArgumentException("getUploadUrlResults is empty");
                }

                Log.debug(UPLOAD_TAG, "getUploadUrlResults: " + uploadUrlResults.results);
                oriImgUrlRef.set(findDownloadUrl(uploadUrlResults.results, uploadPayload.originalFile.getName()));
                thumbnailUrlRef.set(findDownloadUrl(uploadUrlResults.results, uploadPayload.avatarFile.getName()));
                uploadUrlResultsRef.set(uploadUrlResults);
                return Completable.fromFuture(NetworkFile.uploadFiles(uploadUrlResults.results));
            }

            // Drops the finished record from the stored queue and starts the next pass; the
            // recursive call claims isUploading again, so callers clear it first.
            public final void removeAndUploadNext() {
                deleteUploadRecord(skinRecord);
                uploadSkinRecords();
            }

            // Receives doWork's payload and clears the task reference. It then builds and
            // subscribes the network chain, which keeps running asynchronously after this method
            // returns.
            @Override
            public synchronized void complete(UploadPayload uploadResult) {
                super.complete(uploadResult);
                setUploadTask(null);

                // 1. Get the token and the record timestamp
                String token = AccountManager.getAccountToken();
                // Server timestamp in yyyyMMddHHmmssZ form: second resolution plus the zone
                // offset.
                String timeStamp = formatTimeWithZone(new Date(uploadResult.record.time.getTime()));

                // Holders let the flatMap lambda hand values to the later fromAction lambda, since
                // lambdas can only capture effectively final variables.
                final AtomicReference<String> oriImgUrlRef = new AtomicReference<>();
                final AtomicReference<String> thumbnailUrlRef = new AtomicReference<>();
                final AtomicReference<NetworkFile.GetUploadUrlResults> uploadUrlResultsRef = new AtomicReference<>();

                boolean isUpdateOptOut = skinRecord.isDeleted;
                Log.debug(UPLOAD_TAG, "skinRecord.isDeleted: " + isUpdateOptOut);

                // A deleted record is sent as a log with empty image URLs and no upload results;
                // no files are uploaded for it.
                if (isUpdateOptOut) {
                    setUploadChain(NetworkUser.createUserSkinLog(token, "SkinCare", timeStamp, "", "", uploadResult.record.toString(), null).toCompletable());
                } else {

                    // 2. Request the image upload URLs.
                    Collection<NetworkFile.UploadFileInfo> uploadFileInfos = new ArrayList<>();
                    // Both copies are registered; their temp file names are later matched against
                    // the server's results in findDownloadUrl.
                    uploadFileInfos.add(new NetworkFile.UploadFileInfo(uploadResult.originalFile));
                    uploadFileInfos.add(new NetworkFile.UploadFileInfo(uploadResult.avatarFile));

                    setUploadChain(NetworkFile.getUploadUrls(token, uploadFileInfos)
                            .toSingle()
                            .flatMapCompletable(uploadUrlResults -> buildUploadCompletable(
                                    oriImgUrlRef,
                                    uploadResult,
                                    thumbnailUrlRef,
                                    uploadUrlResultsRef,
                                    uploadUrlResults)));
                }

                // 3. Upload files to server
                // 4. Create user skin log on server
                // 5. Update, remove, and upload again...
                setCleanupDisposable(getUploadChain()
                        .andThen(Completable.fromAction(() -> {
                            // Skipped for deleted records, whose log the chain itself already
                            // created.
                            if (!isUpdateOptOut) {
                                createUserSkinLog(token, timeStamp, thumbnailUrlRef, oriImgUrlRef, uploadResult, uploadUrlResultsRef);
                            }
                        }))
                        .andThen(Completable.fromAction(() -> {
                            // Caches the uploaded copies under the timestamp paths that
                            // generateDataFromServer looks up, then deletes the original local
                            // images.
                            saveCacheAndDelete(uploadResult, skinRecord);
                        }))
                        .subscribe(() -> {
                            onUploadComplete();
                        }, (Throwable throwable) -> {
                            onUploadError(throwable);
                        }));
            }

            private void saveCacheAndDelete(UploadPayload uploadResult, SkinRecord skinRecord) throws Exception {
                updateGlideCache(uploadResult);
                deleteLocalFiles(skinRecord);
            }

            // Clears the flag before removeAndUploadNext so the next pass can claim it, then
            // refreshes both caches silently so listeners are not notified.
            private void onUploadComplete() throws Exception {
                Log.debug(UPLOAD_TAG, "sUploadTaskDisposable complete");
                getUploading().set(false);
                removeAndUploadNext();
                SkinCareDaily.refreshRecords(Period.TITLE_1W, true);
                SkinCareDaily.refreshRecords(Period.TITLE_1D, true);
            }

            // Only the flag is cleared; the record stays in the stored queue and no next pass
            // starts.
            public static void onUploadError(Throwable throwable) throws Exception {
                Log.debug(UPLOAD_TAG, "sUploadTaskDisposable error, throwable: " + throwable);
                getUploading().set(false);
            }

            // Sends the server log with the thumbnail and original download URLs found earlier.
            // blockingAwait makes the enclosing fromAction wait for it and rethrows its error into
            // the chain, so caching and deletion run only after it succeeds.
            public static void createUserSkinLog(String token, String timeStamp, AtomicReference<String> thumbnailUrlRef, AtomicReference<String> oriImgUrlRef, UploadPayload uploadResult, AtomicReference<NetworkFile.GetUploadUrlResults> uploadUrlResultsRef) throws Exception {
                NetworkUser
                        .createUserSkinLog(token, "SkinCare", timeStamp, thumbnailUrlRef.get(), oriImgUrlRef.get(),
                                uploadResult.record.toString(), uploadUrlResultsRef.get()).toCompletable().blockingAwait();
                Log.debug(UPLOAD_TAG, "createUserSkinLog");
            }

            // Keys both copies by the record time as yyyyMMddHHmmss, the same key
            // generateDataFromServer uses, so later loads show the local files instead of server
            // URIs. Each cacheFile failure is logged on its own and doesn't stop the other.
            public final void updateGlideCache(UploadPayload uploadResult) {
                String timeStamp = formatFileTimestamp(new Date(uploadResult.record.time.getTime()));
                try {
                    GlideUtils.cacheFile(PfCommons.getAppContext(), getOriginalImagePath(timeStamp), uploadResult.originalFile.getAbsolutePath());
                } catch (Exception e) {
                    Log.errorThrowable(TAG, "setCache exception", e);
                }
                try {
                    GlideUtils.cacheFile(PfCommons.getAppContext(), getThumbnailPath(timeStamp), uploadResult.avatarFile.getAbsolutePath());
                } catch (Exception e) {
                    Log.errorThrowable(TAG, "setCache exception", e);
                }
            }

            // Removes the original images the record points at; the uploaded copies survive as
            // cache entries.
            public final void deleteLocalFiles(SkinRecord skinRecord) {
                if (skinRecord == null) {
                    return;
                }

                File originalFile = new File(skinRecord.originalUrl.getPath());
                if (originalFile.exists()) {
                    originalFile.delete();
                }

                File avatarFile = new File(skinRecord.avatarUrl.getPath());
                if (avatarFile.exists()) {
                    avatarFile.delete();
                }
            }

            @Override
            public void cancel() {
                super.cancel();
                getUploading().set(false);
            }

            @Override
            public void onErrorCode(int error) {
                super.onErrorCode(error);
                getUploading().set(false);
                // A record flagged by the missing-file check is removed and the next one tried;
                // other failures leave it queued with no new pass.
                if (getNeedRetry().get()) {
                    removeAndUploadNext();
                }
            }

        }.execute2(null);
    }

    /**
     * Appends to the locally shown list under the class lock.
     */
    public static void addLocalSkinRecord(SkinRecord skinRecord) {
        synchronized (SkinCareDaily.class) {
            try {
                LocalSkinRecord localSkinRecord = getLocalSkinRecord();
                localSkinRecord.skinRecordList.add(skinRecord);
                getPreferences().setString(LOCAL_SKIN_RECORD, localSkinRecord.toString());
            } catch (Exception e) {
                Log.errorThrowable(TAG, "addUploadSkinRecord exception", e);
            }
        }
    }

    /**
     * A new record: waiting for upload (the list the local records are synced from) and shown
     * locally until then.
     */
    public static void addRecord(SkinRecord skinRecord) {
        addUploadSkinRecord(skinRecord);
        addLocalSkinRecord(skinRecord);
    }

    /**
     * Adds the record to the pending upload list.
     */
    public static void addUploadSkinRecord(SkinRecord skinRecord) {
        // Appends to the end of the pending queue; uploadSkinRecords takes index 0, so records
        // upload in the order they were added.
        synchronized (SkinCareDaily.class) {
            try {
                LocalSkinRecord localSkinRecord = getUploadSkinRecord();
                localSkinRecord.skinRecordList.add(skinRecord);
                getPreferences().setString(UPLOAD_SKIN_RECORD, localSkinRecord.toString());
            } catch (Exception e) {
                Log.errorThrowable(TAG, "addUploadSkinRecord exception", e);
            }
        }
    }

    /**
     * Crops a square around the face, clamping each edge to the bitmap. Vertically it runs from
     * 0.75 face heights above the centre to 0.65 below; horizontally it is as wide as that height.
     * Example: face (100,100)-(300,300) in 1000×1000 gives top 50, bottom 330, height 280, left
     * 60, right 340, so a 280×280 crop at (60,50).
     */
    public static Bitmap cropFaceBitmap(Bitmap in, UIFaceRect uiFaceRect) {
        final int resultSize;
        final int inputWidth = in.getWidth();
        final int inputHeight = in.getHeight();
        final int faceLeft = uiFaceRect.getLeft();
        final int faceRight = uiFaceRect.getRight();
        final int faceTop = uiFaceRect.getTop();
        final int faceBottom = uiFaceRect.getBottom();
        final int faceWidth = faceRight - faceLeft;
        final int faceHeight = faceBottom - faceTop;
        final int faceCenterX = faceLeft + faceWidth / 2;
        final int faceCenterY = faceTop + faceHeight / 2;
        int top = Math.max(0, faceCenterY - (int) (faceHeight * 1.5 / 2.0));
        int bottom = Math.min(inputHeight, faceCenterY + (int) (faceHeight * 1.3 / 2.0));
        final int cropHeight = bottom - top;
        int left = Math.max(0, faceCenterX - cropHeight / 2);
        int right = Math.min(inputWidth, faceCenterX + cropHeight / 2);
        int cropWidth = right - left;

        // Guarantee width equal to height
        resultSize = Math.min(cropWidth, cropHeight);
        // If clamping made the width smaller, the side shrinks to that width. The vertical span is
        // recomputed around the face centre and shifted up if it would pass the bottom edge.
        // Example: centre x 100 with height 280 gives left 0, right 240, so the crop becomes
        // 240×240. A one-pixel difference is tolerated.
        if (Math.abs(resultSize - cropHeight) > 1) {
            top = Math.max(0, faceCenterY - (int) (resultSize * 1.1538461538461537 / 2.0));
            bottom = top + resultSize;
            if (bottom > inputHeight) {
                bottom = inputHeight;
                top = bottom - resultSize;
            }
        }
        return Bitmap.createBitmap(in, left, top, resultSize, resultSize);
    }

    /**
     * Asks the server to delete the log with this uid, then silently refreshes both caches once it
     * succeeds.
     */
    public static void deleteSkinLog(String uid) {
        String token = AccountManager.getAccountToken();
        NetworkUser.deleteUserSkinLog(token, "SkinCare", uid).chainTo(new PromisedTask.ResultTask<Void>() {
            @Override
            public void onResult(Void result) {
                refreshRecords(Period.TITLE_1D, true);
                refreshRecords(Period.TITLE_1W, true);
            }

            @Override
            public void onErrorCode(int error) {
                super.onErrorCode(error);
            }
        });
    }

    /**
     * Puts a null value at each day start missing between the later of (endDate less days−1) and
     * the earliest key, up to but not including the truncated endDate. Existing entries are kept,
     * and an empty map is left alone.
     */
    public static void fillMissingDates(TreeMap<Date, SkinRecord> results, Date oneWeekLaterDate, Period period) {
        if (results.isEmpty()) {
            return;
        }
        long endDate = DateUtils.truncateToDay(oneWeekLaterDate).getTime();
        long startDate = endDate - (period.getDays() - 1) * Period.ONE_DAY_MILLI;
        long firstKeyTime = DateUtils.truncateToDay(results.firstKey()).getTime();
        // An earliest key before the nominal start extends padding back to it, so every day from
        // the first key to the end is present.
        if (firstKeyTime < startDate) {
            startDate = firstKeyTime;
        }

        for (long time = startDate; time < endDate; time += Period.ONE_DAY_MILLI) {
            Date date = DateUtils.truncateToDay(new Date(time));
            if (results.get(date) == null) {
                results.put(date, null);
            }
        }
    }

    public static class DeviceInfo extends Model {
        public String model;
        public String manufacture;
    }

    public static class Product extends Model {
        public static final String BADGE_HOT = "hot";

        public String productId;
        public String brandName;
        public String brandImageUrl;
        public String productName;
        public String productDesc;
        public float originalPrice;
        public float sellingPrice;
        public String formattedOriginalPrice;
        public String formattedSellingPrice;
        public String imageUrl;
        public String productDetailUrl;
        public String routineId;
        public boolean isPriceDisplayed;
        public boolean isSoldOut;
        public boolean isBuyable;
        public ArrayList<String> badges;
        public String detailUrl;
        public String postUrl;
        public ArrayList<String> skinTypes;
        public int minAge;
        public int maxAge;
        public Uri purchaseUrl;
        public String findStoreUrl;
        public String sourceType;
        public String iconTypeOfProductDetailUrl;
        public String titleOfProductDetailUrl;

    }

    /**
     * Loads and merges records on the io scheduler and delivers the map on the Android main
     * thread.
     */
    public static Single<TreeMap<Date, SkinRecord>> fetchRecordsRx(Period period) {
        return Single.just(period)
                .map(new Function<Period, TreeMap<Date, SkinRecord>>() {
                    @Override
                    public TreeMap<Date, SkinRecord> apply(Period period) throws Exception {
                        return loadRecords(period);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Mutates and returns the given map. Local records at dates the server lacks are added, and a
     * local deleted record replaces the server entry at the same date. When that server entry has
     * a uid, the server log is deleted and the local record dropped.
     */
    public static TreeMap<Date, SkinRecord> mergeLocalRecords(TreeMap<Date, SkinRecord> results) {
        // Merge local records into the server data
        ArrayList<SkinRecord> localRecordList = getLocalSkinRecord().skinRecordList;
        if (!CollectionUtils.isEmpty(localRecordList)) {
            for (SkinRecord skinRecord : localRecordList) {
                if (!results.containsKey(skinRecord.date)) {
                    results.put(skinRecord.date, skinRecord);
                } else {
                    // A locally deleted record replaces the server one
                    SkinRecord replacedRecord = results.get(skinRecord.date);
                    if (skinRecord.isDeleted && replacedRecord != null) {
                        results.put(skinRecord.date, skinRecord);
                        if (!TextUtils.isEmpty(replacedRecord.uid)) {
                            Log.debug(TAG, "need to delete skin care image. uid=" + replacedRecord.uid);
                            // The delete runs asynchronously, while the local tombstone is removed
                            // right away; this map keeps the deleted entry in place.
                            deleteSkinLog(replacedRecord.uid);
                            removeLocalSkinRecord(skinRecord);
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * Rebuilds a map keyed by exact record time from cached server JSON. It is empty when the
     * cache is empty, unparsable or fails isValidLog. Image URIs prefer a cached local file if one
     * exists, while thumbnailPath and originalPath keep the server URIs.
     */
    @WorkerThread
    public static TreeMap<Date, SkinRecord> generateDataFromServer(boolean fromOneDay) {
        TreeMap<Date, SkinRecord> skinLogResults = new TreeMap<>();
        String data = getServerData(fromOneDay);
        SkinLogList skinLogList = Model.parseFromJSON(SkinLogList.class, data);
        if (skinLogList != null && !CollectionUtils.isEmpty(skinLogList.results) && isValidLog(fromOneDay, skinLogList.results)) {
            for (SkinLog skinlog : skinLogList.results) {
                // A log whose info fails to parse is logged and skipped; the rest still load.
                try {
                    SkinRecord skinRecord = Model.parseFromJSON(SkinRecord.class, skinlog.info);
                    if (skinRecord != null) {
                        skinRecord.date = new Date(skinRecord.time.getTime());
                        String timestamp = formatFileTimestamp(skinRecord.date);

                        File file = GlideUtils.getCachedFile(PfCommons.getAppContext(), SkinCareDaily.getThumbnailPath(timestamp));
                        skinRecord.avatarUrl = (file == null || !file.exists()) ? skinlog.thumbnail : Uri.parse(file.toURI().toString());
                        skinRecord.thumbnailPath = skinlog.thumbnail;

                        file = GlideUtils.getCachedFile(PfCommons.getAppContext(), SkinCareDaily.getOriginalImagePath(timestamp));
                        skinRecord.originalUrl = (file == null || !file.exists()) ? skinlog.oriImg : Uri.parse(file.toURI().toString());
                        skinRecord.originalPath = skinlog.oriImg;
                        skinRecord.uid = skinlog.uid;
                        skinRecord.isDeleted = skinlog.isDeleted;
                        skinLogResults.put(skinRecord.date, skinRecord);
                    }
                } catch (Exception e) {
                    Log.errorThrowable(TAG, "generateDataFromServer exception", e);
                }
            }
        }
        return skinLogResults;
    }

    /**
     * Picks the shortest period covering the record's age in calendar days, counting today as day
     * one. Example: today gives 1, TITLE_1D; three days ago gives 4, TITLE_1W; 40 days ago gives
     * 41, TITLE_3M. A null record, or a count above 180, gets TITLE_1W.
     */
    public static Period getPeriodOf(SkinRecord record) {
        Period [] periods = Period.values();
        if (record != null) {
            long diff;
            Date recordDate = DateUtils.truncateToDay(record.time);
            Date today = DateUtils.truncateToDay(new Date());
            diff = today.getTime() - recordDate.getTime();
            int offsetDays = (int) (diff / Period.ONE_DAY_MILLI);
            offsetDays += 1;
            for (Period period : periods) {
                if (offsetDays <= period.getDays()) {
                    return period;
                }
            }
        }
        return Period.TITLE_1W;
    }

    /**
     * Fields shared by stored records and the upload payload; time is the moment of analysis and
     * the source of every date key.
     */
    public static class SkinRecordBase extends Model {
        public Date time;
        public DeviceInfo deviceInfo;
        public int totalScore;
        public int skinAge;
        public int spot;
        public int texture;
        public int wrinkle;
        public int darkCircle;
    }

    public static class SkinLogList extends Model {
        public ArrayList<SkinLog> results;
    }

    /**
     * One server log entry: info holds a SkinRecord as JSON, with the image URIs and deletion flag
     * alongside.
     */
    public static class SkinLog extends Model {
        public String uid;
        public String info;
        public Uri oriImg;
        public Uri thumbnail;
        public boolean isDeleted;
    }

    /**
     * Same null-safe read as getUploadSkinRecord, for the locally shown list.
     */
    public static LocalSkinRecord getLocalSkinRecord() {
        LocalSkinRecord localSkinRecord = null;
        try {
            localSkinRecord = Model.parseFromJSON(LocalSkinRecord.class, getPreferences().getString(LOCAL_SKIN_RECORD, ""));
        } catch (Exception e) {
            Log.errorThrowable(TAG, "getLocalSkinRecord exception", e);
        } finally {
            if (localSkinRecord == null) {
                localSkinRecord = new LocalSkinRecord();
            }
            if (localSkinRecord.skinRecordList == null) {
                localSkinRecord.skinRecordList = new ArrayList<>();
            }
        }
        return localSkinRecord;
    }

    /**
     * Directory in app-private storage used as the prefix of the cache keys for record images.
     */
    public static String getCacheDir() {
        return Globals.getContext().getFilesDir().getPath()+ File.separator + "SkinCare";
    }

    public static String getOriginalImagePath(String timestamp) {
        return getCacheDir()+ File.separator + timestamp + "_ori.jpg";
    }

    public static String getThumbnailPath(String timestamp) {
        return getCacheDir()+ File.separator + timestamp + "_thumb.jpg";
    }

    /**
     * Raw JSON saved by saveServerData for the one-day or the 180-day query, or an empty string
     * when none is stored.
     */
    public static String getServerData(boolean fromOneDay) {
        return getPreferences().getString(fromOneDay ? ONE_DATA_DATA : PERIOD_DATA, "");
    }

    public static PreferencesWrapper getPreferences() {
        return SkinCareStorageHolder.storage;
    }

    /**
     * Clear all preference data.
     * (For logout or signout)
     */
    public static void clearPreferences() {
        // Removes every key this class writes, both record lists included, so any queued uploads
        // are discarded too.
        getPreferences().removeKeys(ONE_DATA_DATA, PERIOD_DATA, LOCAL_SKIN_RECORD, UPLOAD_SKIN_RECORD, SKIN_PRODUCT, SHOPPING_CART_RESULT, SHOPPING_CART_ID);
    }

    public static void saveShoppingCartId(String cartId) {
        getPreferences().setString(SHOPPING_CART_ID, cartId);
    }

    public static void saveServerData(boolean fromOneDay, String data) {
        getPreferences().setString(fromOneDay ? ONE_DATA_DATA : PERIOD_DATA, data);
    }

    public interface OnRecordsChangedListener {
        void onSkinRecordsChanged(Period period, TreeMap<Date, SkinRecord> mergeSkinLog);
    }

    /**
     * Holds the views of one score ring and animates its value; currentScore starts at −1 so the
     * first setScore call with a non-negative score takes effect.
     */
    public static class ScoreViews {

        public View view;
        public TextView scoreText;
        public ProgressBar progressBar;
        public TextView scoreLabel;
        public View sourceDotPanel;
        public View targetDotPanel;
        public View sourceDot;
        public View targetDot;
        public View scoreContainer;
        public ObjectAnimator scoreAnimator;
        public ObjectAnimator ringAnimator;
        public int currentScore = -1;
        public int largeMargin = ResourceUtils.getDimensionPixelSize(R.dimen.t50dp);
        public int mediumMargin = ResourceUtils.getDimensionPixelSize(R.dimen.t20dp);
        public int smallMargin = ResourceUtils.getDimensionPixelSize(R.dimen.t10dp);
        public int tinyMargin = ResourceUtils.getDimensionPixelSize(R.dimen.t4dp);
        public float zoomFactor = 1.2f;

        public ScoreViews(View view) {
            this.view = view;
            if (view != null) {
                scoreText = view.findViewById(R.id.score_value);
                progressBar = view.findViewById(R.id.score_progress);
                scoreLabel = view.findViewById(R.id.score_text);
                sourceDotPanel = view.findViewById(R.id.source_dot_panel);
                targetDotPanel = view.findViewById(R.id.target_dot_panel);
                sourceDot = view.findViewById(R.id.source_dot);
                targetDot = view.findViewById(R.id.target_dot);
                scoreContainer = view.findViewById(R.id.score_container);

                // Progress runs 0–102, the same scale animateProgress uses to turn progress into
                // degrees.
                progressBar.setProgress(10);
                progressBar.setMax(102);
                progressBar.setProgress(0);
            }
        }

        public void setActivated(boolean activated) {
            if (this.view != null) {
                this.view.setActivated(activated);
            }
        }

        /**
         * Ignores a repeat of the current score; 0 shows blank text. A text error is logged and
         * the ring still animates.
         */
        public void setScore(int score, boolean animate) {
            if (currentScore == score) {
                return;
            }
            currentScore = score;

            try {
                if (scoreText != null) {
                    scoreText.setText(score != 0 ? String.valueOf(score) : "");
                }
            } catch (Throwable e) {
                Log.error(TAG, "SkinDetailViews setValue " + e);
            }
            animateProgress(score, animate);
        }

        /**
         * The ring has two states. Scores from 1 to 99 give full progress 102, while 0, negatives
         * and 100 or more give 0 and hide both dot panels. Example: 75 fills the ring; 100 empties
         * it.
         */
        public void animateProgress(int score, boolean animate) {
            int progress;
            if (score <= 0 || score >= 100) {
                progress = 0;
            } else {
                progress = 102;
            }

            if (sourceDotPanel != null) {
                sourceDotPanel.setVisibility(progress == 0 ? View.INVISIBLE : View.VISIBLE);
            }
            if (targetDotPanel != null) {
                targetDotPanel.setVisibility(progress == 0 ? View.INVISIBLE : View.VISIBLE);
            }

            if (progressBar == null) {
                return;
            }
            // Earlier animations are cancelled so two never drive the same property at once.
            if (scoreAnimator != null) {
                scoreAnimator.cancel();
            }
            if (ringAnimator != null) {
                ringAnimator.cancel();
            }
            scoreAnimator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progress);
            scoreAnimator.setDuration(600);
            scoreAnimator.setInterpolator(new DecelerateInterpolator());
            scoreAnimator.start();

            if (targetDotPanel != null) {
                float sourceProgress = progressBar.getProgress();
                // Progress converts to degrees by 360/102, so 102 maps to a full turn.
                sourceProgress = sourceProgress * 360.0F / 102.0F;
                float targetProgress = progress * 360.0F / 102.0F;
                ringAnimator = ObjectAnimator.ofFloat(targetDotPanel, "rotation", sourceProgress, targetProgress);
                ringAnimator.setDuration(600);
                ringAnimator.setInterpolator(new DecelerateInterpolator());
                ringAnimator.start();
            }

            // Without animation, end() jumps both animators straight to their final values.
            if (!animate) {
                scoreAnimator.end();
                if (ringAnimator != null) {
                    ringAnimator.end();
                }
            }
        }

        public View getView() {
            return this.view;
        }
    }

    public enum Score {
        ALL, SPOT, WRINKLE, TEXTURE, DARK_CIRCLE, ACNE
    }

    /**
     * Output of the upload copy step: temp copies of the original and avatar images, both null for
     * a deleted record, plus the record data to send.
     */
    public static class UploadPayload {
        public UploadPayload(File originalFile, File avatarFile, SkinRecordBase record) {
            this.originalFile = originalFile;
            this.avatarFile = avatarFile;
            this.record = record;
        }
        public File originalFile;
        public File avatarFile;
        public SkinRecordBase record;
    }

    public static AtomicBoolean getNeedRetry() {
        return needRetry;
    }

    public static PromisedTask getUploadTask() {
        return uploadTask;
    }

    public static PromisedTask setUploadTask(PromisedTask uploadTask) {
        SkinCareDaily.uploadTask = uploadTask;
        return uploadTask;
    }

    public static Completable getUploadChain() {
        return uploadChain;
    }

    public static Completable setUploadChain(Completable uploadChain) {
        SkinCareDaily.uploadChain = uploadChain;
        return uploadChain;
    }

    public static Disposable getCleanupDisposable() {
        return cleanupDisposable;
    }

    public static Disposable setCleanupDisposable(Disposable cleanupDisposable) {
        SkinCareDaily.cleanupDisposable = cleanupDisposable;
        return cleanupDisposable;
    }

    public static AtomicBoolean getUploading() {
        return isUploading;
    }

    public static void deleteUploadRecord(SkinRecord skinRecord) {
        removeUploadSkinRecord(skinRecord);
    }

    public static void notifyRecordsChanged(Period period, TreeMap mergeList) {
        dispatchRecords(period, mergeList);
    }

    public static void resetSkinCareData() {
        clearPreferences();
    }

    /**
     * Registers accountListener so logout clears stored data and stops uploads.
     */
    public static void registerAccountListener() {
        AccountManager.addUserInfoListener(accountListener);
    }
    /**
     * On any user info change, a background task checks whether the token is gone. If it is,
     * stored data is cleared, the upload task cancelled and a live upload chain disposed;
     * isUploading is reset only in that last case.
     */
    public static AccountManager.UserInfoListener accountListener = new AccountManager.UserInfoListener() {
        @Override
        public void onUserInfoChanged(UserInfo userInfo) {
            new PromisedTask<Void, Void, Void>() {
                @Override
                public Void doWork(Void aVoid) throws TaskError {
                    if (TextUtils.isEmpty(AccountManager.getAccountToken())) {
                        Log.debug(TAG, "Account is logout");
                        resetSkinCareData();

                        if (getUploadTask() != null) {
                            getUploadTask().cancelTask(true);
                            setUploadTask(null);
                        }
                        if (getCleanupDisposable() != null && !getCleanupDisposable().isDisposed()) {
                            getCleanupDisposable().dispose();
                            setCleanupDisposable(null);
                            getUploading().set(false);
                        }
                    }
                    return null;
                }
            }.execute2(null);
        }
    };

    public static void addListener(OnRecordsChangedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Second-resolution local time used in cache file names; formatTimeWithZone adds the zone
     * offset for server timestamps.
     */
    public static String formatFileTimestamp(Date time) {
        return DateUtils.format(time, "yyyyMMddHHmmss");
    }

    public static String formatTimeWithZone(Date time) {
        return DateUtils.format(time, "yyyyMMddHHmmssZ");
    }

    /**
     * Reads the one-day cache for TITLE_1D and the 180-day cache otherwise, then merges local
     * records; it reads storage, hence the worker-thread mark.
     */
    @WorkerThread
    public static TreeMap<Date, SkinRecord> loadRecords(Period period) {
        TreeMap<Date, SkinRecord> loadedData = generateDataFromServer(Period.TITLE_1D == period);
        return mergeLocalRecords(loadedData);
    }
}
