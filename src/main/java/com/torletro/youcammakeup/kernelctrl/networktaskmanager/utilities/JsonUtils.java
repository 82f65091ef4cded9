/*
 * Builds effect UI data from name-map JSON and downloads effect packs into the effect pack folder.
 * A static concurrent map holds the one running task per download key. TaskBuilder.build hands
 * back that running task or a new one, and start registers the task and runs it once on the IO
 * threads. The run finds the pack's metadata (given, or read from the database), downloads the zip
 * while reporting progress, checks its MD5 when a checksum is set, unzips it, and writes the pack
 * and its effects to the database. It then ends both the progress and completion subjects and
 * drops the key from the map, whether it succeeded or failed.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.pf.common.downloader.UnzipHelper;
import com.pf.common.network.DownloadTask2;
import com.pf.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.effect.EffectPackInfo;
import app.effect.EffectPackInfoDao;
import app.effect.EffectPackItemInfo;
import app.effect.EffectPackItemInfoDao;
import app.effect.EffectPackItemMetadata;
import app.effect.EffectPackItemMetadataDao;
import app.effect.EffectPackMetadata;
import app.effect.EffectPackMetadataDao;
import app.ids.YmkDatabase;
import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.CompletableSubject;
import json.GsonHelper;

/**
 * JSON helpers of the effect packs (the name maps of the built-in effects) and the effect packs'
 * downloads: one task per key runs at a time, it fetches the pack's zip (checked against its MD5),
 * unpacks it into the effect pack folder and records the pack and its effects in the database.
 */
public final class JsonUtils {
    private static final String TAG = "JsonUtils";
    /**
     * Filled by start and emptied in run's finally block, so build and getDownloadTask see only a
     * task that is registered and not yet ended; it is concurrent because starts may come from any
     * thread while removal happens on an IO thread.
     */
    private static final Map<DownloadTask2.DownloadTaskKey, DownloadTask> RUNNING = new ConcurrentHashMap<>();

    private JsonUtils() {
    }

    // ---- JSON ---------------------------------------------------------------------------------

    /** An effect's UI data from its name map (language code to name); the thumbnail is the effect folder's Thumbnail.jpg. */
    public static EffectPackItemInfo.EffectPackItemUiData parseUiData(String namesJson) {
        return new EffectPackItemInfo.EffectPackItemUiData("Thumbnail.jpg", "", parseNames(namesJson));
    }

    /** The same for a portrait effect, whose folder holds thumbnail.jpg. */
    public static EffectPackItemInfo.EffectPackItemUiData parsePortraitUiData(String namesJson) {
        return new EffectPackItemInfo.EffectPackItemUiData("thumbnail.jpg", "", parseNames(namesJson));
    }

    /** The JSON object the text holds; null when it is empty or no object. */
    @Nullable
    public static JSONObject parseJsonObject(@Nullable String json) {
        // TextUtils.isEmpty treats null and "" alike, so both give null without a log entry.
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Log.errorThrowable(TAG, "parseJsonObject", e);
            return null;
        }
    }

    private static Map<String, String> parseNames(String namesJson) {
        Map<String, String> names = GsonHelper.GSON.fromJson(namesJson, new TypeToken<HashMap<String, String>>() {}.getType());
        // A null parse result becomes an empty map, and the map returned is read-only either way.
        return names != null ? Collections.unmodifiableMap(names) : Collections.<String, String>emptyMap();
    }

    // ---- downloads ----------------------------------------------------------------------------

    /** A download whose end and progress (0..1) can be watched. */
    public interface DownloadHandle {
        Completable completion();

        Disposable subscribeProgress(Consumer<Double> consumer);
    }

    /** The download of one effect pack. */
    public static class DownloadTask implements DownloadHandle {
        public final DownloadTask2.DownloadTaskKey key;
        public final String packGuid;
        @Nullable
        private final EffectPackMetadata pack;
        private final List<EffectPackItemMetadata> items;
        /**
         * Starts at 0.0, and a BehaviorSubject replays its latest value, so a subscriber that
         * joins mid-download sees the current fraction at once.
         */
        private final BehaviorSubject<Double> progress = BehaviorSubject.createDefault(0.0);
        /**
         * Ends once, when run finishes; completion() hides it so callers can watch it but cannot
         * end it themselves.
         */
        private final CompletableSubject done = CompletableSubject.create();
        /**
         * Read and set only inside the synchronized markStarted, so run is scheduled at most once
         * even when start is called from several threads.
         */
        private boolean started;

        /** The pack is looked up by its guid (kept metadata first, else the server). */
        public DownloadTask(@NonNull DownloadTask2.DownloadTaskKey key, @NonNull String packGuid) {
            this(key, packGuid, null, Collections.<EffectPackItemMetadata>emptyList());
        }

        DownloadTask(@NonNull DownloadTask2.DownloadTaskKey key, @NonNull String packGuid, @Nullable EffectPackMetadata pack,
                     @NonNull List<EffectPackItemMetadata> items) {
            this.key = key;
            this.packGuid = packGuid;
            this.pack = pack;
            this.items = items;
        }

        /** Starts the download (once) and returns this task. */
        public DownloadTask start() {
            // Goes through the static start so that the key registration and the once-only check
            // both apply.
            JsonUtils.start(this);
            return this;
        }

        @Override
        public Completable completion() {
            return done.hide();
        }

        /** Progress on the main thread; ends with the download. */
        @Override
        public Disposable subscribeProgress(Consumer<Double> consumer) {
            // A failed download is logged here at debug level and never reaches the consumer.
            return progress.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(consumer, e -> Log.debug(TAG, "download " + packGuid + " failed: " + e));
        }

        public Disposable observeProgress(Consumer<Double> consumer) {
            return subscribeProgress(consumer);
        }

        /** Progress told on the scheduler given; the answer is the download's end (true once done). */
        public Single<Boolean> observeProgress(Consumer<Double> consumer, Scheduler scheduler) {
            // ignoreElements drops the values after the consumer has seen them, so the Single
            // emits TRUE when progress completes and errors with the download's own throwable if
            // it fails.
            return progress.observeOn(scheduler).doOnNext(consumer).ignoreElements().toSingleDefault(Boolean.TRUE);
        }

        private synchronized boolean markStarted() {
            if (started) return false;
            started = true;
            return true;
        }

        private void run() {
            try {
                EffectPackMetadata metadata = pack;
                List<EffectPackItemMetadata> members = items;
                // A task built from a guid alone reads the metadata and the pack's effects from
                // the database; a guid with no stored row fails as an IOException.
                if (metadata == null) {
                    SQLiteDatabase db = YmkDatabase.getReadableDatabase();
                    List<EffectPackMetadata> kept = EffectPackMetadataDao.INSTANCE.getByGuids(db, Collections.singletonList(packGuid));
                    if (kept.isEmpty()) throw new IOException("no metadata for effect pack " + packGuid);
                    metadata = kept.get(0);
                    members = EffectPackItemMetadataDao.INSTANCE.getByTextColumn(db, "packGuid", packGuid);
                }
                // A missing URL fails before any file is created.
                if (TextUtils.isEmpty(metadata.downloadUrl)) throw new IOException("effect pack " + packGuid + " has no download url");
                // The zip is named after the pack guid, so a new download of the same pack
                // overwrites any leftover zip.
                File zip = new File(DownloadFolderHelper.getEffectPackFolder(), packGuid + ".zip");
                download(metadata.downloadUrl, zip, metadata.downloadFileSize);
                // An empty checksum skips the check; otherwise the comparison ignores case against
                // md5's lower-case hex, and a mismatch deletes the zip so no bad file remains.
                if (!TextUtils.isEmpty(metadata.downloadChecksum) && !metadata.downloadChecksum.equalsIgnoreCase(md5(zip))) {
                    zip.delete();
                    throw new IOException("checksum mismatch for effect pack " + packGuid);
                }
                File folder = new File(DownloadFolderHelper.getEffectPackFolder(), packGuid);
                UnzipHelper.unzipFile(zip, folder);
                zip.delete();
                // The pack is recorded before 1.0 is reported, so code reacting to completion
                // finds the pack's rows already written.
                record(metadata, members, folder);
                progress.onNext(1.0);
                progress.onComplete();
                done.onComplete();
            } catch (Throwable e) {
                Log.errorThrowable(TAG, "download " + packGuid, e);
                progress.onError(e);
                done.onError(e);
            } finally {
                // Removing the key lets a later build create a fresh task for the same pack.
                RUNNING.remove(key);
            }
        }

        private void download(String url, File target, long expectedSize) throws IOException {
            File parent = target.getParentFile();
            // Creates the effect pack folder if it is missing, and fails when it cannot be made.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("can't make " + parent);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status outside 2xx fails: for example, 404 / 100 is 4, not 2.
                if (connection.getResponseCode() / 100 != 2) throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                // An unknown length (-1) falls back to the metadata's file size; if both are 0 or
                // less, no progress is reported during the copy.
                long total = connection.getContentLengthLong() > 0 ? connection.getContentLengthLong() : expectedSize;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[16 * 1024];
                    long copied = 0;
                    int n;
                    // For example, with total 1,000,000 bytes, 500,000 bytes copied gives 0.5, and
                    // the final 1,000,000 gives 1.0, which is capped to 0.99.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        copied += n;
                        // The last step (1.0) is told once the pack is unpacked and recorded.
                        if (total > 0) progress.onNext(Math.min(0.99, (double) copied / total));
                    }
                }
            } finally {
                // Runs even when the status check throws, so the connection is always released.
                connection.disconnect();
            }
        }

        private static void record(EffectPackMetadata metadata, List<EffectPackItemMetadata> members, File folder) {
            SQLiteDatabase db = YmkDatabase.getWritableDatabase();
            // This exception reaches run's catch and fails the download after the files are
            // already unzipped.
            if (db == null) throw new IllegalStateException("no writable database");
            // insertOrReplace lets a repeated download overwrite the pack's row, marking it not
            // deleted again.
            EffectPackInfoDao.INSTANCE.insertOrReplace(db, EffectPackInfo.builder()
                    .setGuid(metadata.guid)
                    .setRootFolder(folder.getAbsolutePath())
                    .setUsageType(metadata.usageType)
                    .setSupportedTypes(metadata.supportedTypes)
                    .setPublishDate(metadata.publishDate)
                    .setPromotionEndDate(metadata.promotionEndDate)
                    .setExpiredDate(metadata.expiredDate)
                    .setUiData(uiData(metadata.thumbnail, metadata.name))
                    .setDeleted(false)
                    .build());
            List<EffectPackItemInfo> effects = new ArrayList<>();
            for (EffectPackItemMetadata member : members) {
                // Each effect is expected in a subfolder named by its guid; when engine.json is
                // absent, the engine data is "{}".
                File effectFolder = new File(folder, member.guid);
                File engine = new File(effectFolder, "engine.json");
                effects.add(EffectPackItemInfo.builder()
                        .setGuid(member.guid)
                        .setPackGuid(metadata.guid)
                        .setRootFolder(effectFolder.getAbsolutePath())
                        .setUiData(uiData(member.thumbnail, member.title))
                        .setEngineData(engine.isFile() ? readText(engine) : "{}")
                        .build());
            }
            // The pack's old effect rows are deleted first, so effects no longer in the pack do
            // not linger beside the new ones.
            EffectPackItemInfoDao.INSTANCE.deleteByPackGuids(db, Collections.singletonList(metadata.guid));
            EffectPackItemInfoDao.INSTANCE.insertAll(db, effects);
        }

        private static String uiData(@Nullable String thumbnail, @Nullable String name) {
            Map<String, Object> ui = new HashMap<>();
            ui.put("thumbnail", thumbnail != null ? thumbnail : "");
            // The single name is stored under the "def" key; a null thumbnail or name becomes "".
            ui.put("name", Collections.singletonMap("def", name != null ? name : ""));
            return GsonHelper.GSON.toJson(ui);
        }

        private static String readText(File file) {
            try {
                return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
            } catch (IOException e) {
                // An unreadable engine file degrades to an empty object rather than failing the
                // whole download.
                return "{}";
            }
        }

        private static String md5(File file) throws IOException {
            try (InputStream in = new java.io.FileInputStream(file)) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) digest.update(buffer, 0, n);
                StringBuilder hex = new StringBuilder();
                // Two lower-case hex digits per byte, so the 16-byte digest becomes a 32-character
                // string.
                for (byte b : digest.digest()) hex.append(String.format(Locale.US, "%02x", b));
                return hex.toString();
            } catch (NoSuchAlgorithmException e) {
                // Wrapped so that callers deal with IOException alone.
                throw new IOException(e);
            }
        }
    }

    /** Builds the download of a pack, from its metadata and effects when known, else from its guid. */
    public static final class TaskBuilder {
        private final DownloadTask2.DownloadTaskKey key;
        private final String packGuid;
        @Nullable
        private final EffectPackMetadata pack;
        private final List<EffectPackItemMetadata> items;

        public TaskBuilder(@NonNull DownloadTask2.DownloadTaskKey key, @NonNull EffectPackMetadata pack, @NonNull List<EffectPackItemMetadata> items) {
            this.key = key;
            this.packGuid = pack.guid;
            this.pack = pack;
            this.items = items;
        }

        public TaskBuilder(@NonNull DownloadTask2.DownloadTaskKey key, @NonNull String packGuid) {
            this.key = key;
            this.packGuid = packGuid;
            this.pack = null;
            this.items = Collections.emptyList();
        }

        /** The task already running under the key, else a new one. */
        public DownloadTask build() {
            DownloadTask running = RUNNING.get(key);
            // A task already running under the key wins, and this builder's pack and items are
            // ignored.
            return running != null ? running : new DownloadTask(key, packGuid, pack, items);
        }
    }

    /** Runs the task on the IO threads unless it (or another under its key) already runs. */
    public static void start(@NonNull DownloadTask task) {
        // Returns when another task already holds the key; it goes on when the key was free or
        // already maps to this same task.
        if (RUNNING.putIfAbsent(task.key, task) != null && RUNNING.get(task.key) != task) return;
        // A task that was started before goes no further; if it has already ended, the entry just
        // re-added by putIfAbsent is removed, so a finished task never stays registered.
        if (!task.markStarted()) {
            if (task.done.hasComplete() || task.done.hasThrowable()) RUNNING.remove(task.key, task);
            return;
        }
        // Returns at once; the work and the key's removal happen on an IO thread.
        Schedulers.io().scheduleDirect(task::run);
    }

    public static void enqueue(@NonNull DownloadHandle handle) {
        // Handles of any other kind are left untouched.
        if (handle instanceof DownloadTask) start((DownloadTask) handle);
    }

    /** The download running under the key, if any. */
    @Nullable
    public static DownloadTask getDownloadTask(@NonNull DownloadTask2.DownloadTaskKey key) {
        // Null when no task is registered, which includes a task that was built but never started.
        return RUNNING.get(key);
    }
}
