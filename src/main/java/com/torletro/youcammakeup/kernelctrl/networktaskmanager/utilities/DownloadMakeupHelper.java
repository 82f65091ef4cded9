/*
 * Two download paths share one on-disk rule: an item counts as present once some folder under it
 * holds makeup_template.xml. Item downloads run from a look or a guid list through downloadGuids
 * to DownloadOptions.startTask, then DownloadMakeupHandle.start, then unpack. Callers get the
 * result as a Single or a ListenableFuture. Link downloads run from TemplateDownloaderBuilder
 * through TemplateDownloader.download and downloadZip, then downloadExtras. Each path that fetches
 * a zip puts it beside the target folder, clears and unzips the folder, parses the template into
 * the database, and deletes the zip whatever the outcome; a failed unpack deletes the target
 * folder.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.downloader.UnzipHelper;
import com.pf.common.network.AbstractDownloadTask;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.DownloadTask2;
import com.pf.common.network.DownloadUnitHolder;
import com.pf.common.network.DownloadUnits;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.TypedPair;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.ids.YmkDatabase;
import app.util.FileUtils2;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import json.GsonHelper;
import network.NetworkTaskProvider;
import tasks.TaskEventSink;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

/**
 * Downloads makeup items (looks and their palettes and patterns) and look templates: the item's
 * zip is fetched through DownloadUnits, checked against the size the metadata gives (a file that
 * fails the check is deleted, not kept), unzipped into the item folder and its makeup_template.xml
 * parsed into the database. A restore backup (metadata, category id, source type) is written next
 * to the template so PanelDataCenter.readDownloadTemplate can bring it back.
 */
public final class DownloadMakeupHelper {
    private static final String TAG = "DownloadMakeupHelper";

    /**
     * findTemplateFolder looks for this file to decide where a template is. persistResult writes
     * the three files below beside it, while the link download writes only BACKUP_FILE.
     */
    public static final String TEMPLATE_FILE = "makeup_template.xml";
    public static final String METADATA_FILE = "makeup_metadata.json";
    public static final String CATEGORY_ID_FILE = "makeup_category_id";
    public static final String BACKUP_FILE = "data_backup.json";

    private DownloadMakeupHelper() {
    }

    /**
     * A task whose result still has to be kept (written where a restore finds it) once its
     * download has finished.
     */
    public interface PostDownloadTask {
        /**
         * For MakeupDownloadTask this is persistResult. It does nothing until a template folder
         * exists and writes the backup at most once per task, so calling it early or twice has no
         * further effect.
         */
        void runPostDownload();
    }

    /**
     * Told the template a TemplateDownloader parsed, before its Single succeeds.
     */
    public interface TemplateCallback {
        /**
         * Called by downloadZip on the io scheduler after parse and the backup write, and before
         * downloadExtras. A throw from it deletes the template folder and fails the Single.
         */
        void onTemplate(@Nullable TemplateUtils.TemplateResult templateResult);
    }

    /**
     * The backup file's content: the source the template was downloaded from.
     */
    public static final class SourceTypeHolder {
        /**
         * Holds SourceType.name(); GsonHelper.codec turns the holder into the JSON stored in
         * BACKUP_FILE.
         */
        public String sourceType;

        public SourceTypeHolder(String sourceType) {
            this.sourceType = sourceType;
        }
    }

    /**
     * The folder of a downloaded item (any version): download folder + "/" + guid.
     */
    public static File getGuidFolder(@NonNull String guid) {
        return new File(DownloadFolderHelper.getDownloadFolder() + "/" + guid);
    }

    /**
     * An item counts as downloaded once a template of it has been unzipped under its guid folder.
     */
    public static boolean isDownloaded(@Nullable String guid) {
        // A null or empty guid never counts, and no folder is searched for it.
        if (guid == null || guid.isEmpty()) {
            return false;
        }
        // The search goes to any depth because the zip may wrap the template in subfolders. The
        // link download, for one, unpacks into guid/template, one level below the folder searched
        // here.
        return findTemplateFolder(getGuidFolder(guid)) != null;
    }

    @Nullable
    private static File findTemplateFolder(@NonNull File folder) {
        // Depth-first: the folder itself wins, then each subdirectory in listFiles order. That
        // order is unsorted, so with two templates under one folder either may be returned.
        if (new File(folder, TEMPLATE_FILE).isFile()) {
            return folder;
        }
        // listFiles gives null when the folder does not exist or cannot be read, and the search
        // then ends with null.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    File found = findTemplateFolder(child);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Downloads the look when it is a store look whose files are not here yet, then marks it
     * downloaded. Other looks are handed back at once.
     */
    public static ListenableFuture<YMKPrimitiveData.LookData> download(@Nullable final YMKPrimitiveData.LookData look) {
        // A null look comes back as a completed future holding null. A look whose files are
        // already present is returned without setDownloaded being called.
        if (look == null || !look.isDownloadable() || isDownloaded(look.getGuid())) {
            return Futures.immediateFuture(look);
        }
        // required is true, so when the server knows no item for the guid the future fails with
        // TemplateNotFoundException. setDownloaded(true) runs only after downloadGuids has
        // succeeded.
        return toFuture(downloadGuids(Collections.singletonList(look.getGuid()), look.getSourceType(), true)
                .map(guids -> {
                    look.setDownloaded(true);
                    return look;
                }));
    }

    /**
     * Downloads the look (see download) and, for store looks, the palettes and patterns its effects
     * name that are not here yet. Those the server does not know are left to the look's own
     * template.
     */
    public static ListenableFuture<YMKPrimitiveData.LookData> downloadEffects(@Nullable final YMKPrimitiveData.LookData look) {
        if (look == null || !look.isStoreItem()) {
            return download(look);
        }
        // The LinkedHashSet drops a palette or pattern guid named by several effects and keeps
        // first-seen order, so each missing item is requested once.
        final Set<String> missing = new LinkedHashSet<>();
        for (YMKPrimitiveData.Effect effect : look.getEffects()) {
            addIfMissing(missing, effect.getGuid());
            addIfMissing(missing, effect.patternGuid);
        }
        if (missing.isEmpty()) {
            return download(look);
        }
        // required is false and errors are turned into an empty list, so a failed or empty effect
        // download is only logged. The look download below still runs, and the returned future
        // fails only if the look itself fails.
        Single<YMKPrimitiveData.LookData> effects = downloadGuids(new ArrayList<>(missing), look.getSourceType(), false)
                .onErrorReturn(throwable -> {
                    Log.warnThrowable(TAG, "effect items of " + look.getGuid() + " not downloaded", throwable);
                    return Collections.emptyList();
                })
                .map(guids -> look);
        // transformAsync chains the look's own download after the effects, on the thread that
        // completed the effects future. Because download checks isDownloaded again, a look already
        // present finishes at once.
        return Futures.transformAsync(toFuture(effects), DownloadMakeupHelper::download, MoreExecutors.directExecutor());
    }

    private static void addIfMissing(Set<String> guids, @Nullable String guid) {
        if (guid != null && !guid.isEmpty() && !isDownloaded(guid)) {
            guids.add(guid);
        }
    }

    /**
     * Fetches the items' metadata and downloads each one; gives the downloaded guids in the order
     * the server listed them. With required, no item known is a TemplateNotFoundException.
     */
    public static Single<List<String>> downloadGuids(@NonNull List<String> guids, @NonNull YMKPrimitiveData.SourceType sourceType, boolean required) {
        // If the factory returns metadata for only some of the guids, no error is raised. With
        // required, only an answer with no metadata at all fails.
        return new Factory.GetMakeupItemsByGuids(guids, false, false).build()
                .flatMap(metadatas -> {
                    if (metadatas.isEmpty()) {
                        if (required) {
                            // Thrown inside flatMap, so it reaches the subscriber as the Single's
                            // error instead of escaping to the caller.
                            throw new YMKNetworkAPI.TemplateNotFoundException("no item for " + guids);
                        }
                        return Single.just(Collections.<String>emptyList());
                    }
                    // Each startTask call in this loop already starts its task before concat
                    // subscribes. concat only waits for the tasks in metadata order and emits each
                    // guid, and the first failure fails the whole list.
                    List<Single<String>> downloads = new ArrayList<>();
                    for (MakeupItemMetadata metadata : metadatas) {
                        // The task is keyed by guid but not put in DownloadUnitHolder, since
                        // enableStart is not called.
                        downloads.add(DownloadOptions.forMetadata(metadata)
                                .setSourceType(sourceType)
                                .setKey(DownloadKey.StringKey.of(metadata.getGuid()))
                                .startTask()
                                .toSingle()
                                .map(pair -> metadata.getGuid()));
                    }
                    return Single.concat(downloads).toList();
                });
    }

    private static <T> ListenableFuture<T> toFuture(Single<T> single) {
        // Subscribes at once on the io scheduler; success sets the future and an error fails it.
        // The Disposable is not kept, so cancelling the returned future leaves the Single running.
        final SettableFuture<T> future = SettableFuture.create();
        single.subscribeOn(Schedulers.io()).subscribe(future::set, future::setException);
        return future;
    }

    /**
     * What to download for one makeup item and how. The key defaults to NULL_KEY (not shared),
     * the target folder to the item folder of DownloadFolderHelper, the source to DOWNLOAD.
     */
    public static final class DownloadOptions {
        MakeupItemMetadata metadata;
        /**
         * startTask compares the key to NULL_KEY by identity, and a task with NULL_KEY is never
         * registered, even after enableStart.
         */
        DownloadTask2.DownloadTaskKey key = DownloadKey.NULL_KEY;
        File targetDir;
        String name;
        TaskEventSink eventSink = TaskEventSink.NONE;
        NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        YMKPrimitiveData.SourceType sourceType = YMKPrimitiveData.SourceType.DOWNLOAD;
        int version;
        /**
         * -1 unless setTimestamp is called; persistResult writes it as is to CATEGORY_ID_FILE.
         */
        long categoryId = -1;
        /**
         * Setting overwrite or forceUpdate makes start skip its already-here check. unpack clears
         * the folder before unzipping either way.
         */
        boolean overwrite;
        boolean forceUpdate;
        boolean autoSave = true;
        boolean register;

        public static DownloadOptions forMetadata(@NonNull MakeupItemMetadata metadata) {
            // The target folder is getItemFolder for this metadata, which is where start looks for
            // an existing template. setMetadata also fills name with the guid.
            return new DownloadOptions().setMetadata(metadata)
                    .setVersion((int) metadata.getVersion())
                    .setTargetDir(new File(DownloadFolderHelper.getItemFolder(metadata)));
        }

        public static DownloadOptions fromMetadata(@NonNull MakeupItemMetadata metadata) {
            return forMetadata(metadata);
        }

        public DownloadOptions setMetadata(@NonNull MakeupItemMetadata metadata) {
            this.metadata = metadata;
            // name is filled only while it is unset. A setName made before setMetadata, or the
            // first metadata's guid, survives a later setMetadata.
            if (name == null) {
                name = metadata.getGuid();
            }
            return this;
        }

        public DownloadOptions setKey(@NonNull DownloadTask2.DownloadTaskKey key) {
            this.key = key;
            return this;
        }

        public DownloadOptions setTargetDir(@NonNull File targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public DownloadOptions setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * The sink told each step of the file download (the download trackers).
         */
        public DownloadOptions setScheduler(TaskEventSink eventSink) {
            // A null sink falls back to TaskEventSink.NONE, so the file download always gets a
            // reporter.
            this.eventSink = eventSink != null ? eventSink : TaskEventSink.NONE;
            return this;
        }

        public DownloadOptions setPriority(@NonNull NetworkTaskManager.TaskPriority priority) {
            this.priority = priority;
            return this;
        }

        public DownloadOptions setSourceType(@NonNull YMKPrimitiveData.SourceType sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public DownloadOptions setVersion(int version) {
            this.version = version;
            return this;
        }

        /**
         * The category the item is filed under (CategoryType id), kept in the restore backup.
         */
        public DownloadOptions setTimestamp(long categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        /**
         * An item folder already there is replaced rather than kept.
         */
        public DownloadOptions setOverwrite(boolean overwrite) {
            this.overwrite = overwrite;
            return this;
        }

        /**
         * Downloads even when the item's template is already here.
         */
        public DownloadOptions setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        /**
         * Off, the restore backup is written only when runPostDownload is called.
         */
        public DownloadOptions setAutoSave(boolean autoSave) {
            this.autoSave = autoSave;
            return this;
        }

        /**
         * The started task is registered under its key, so DownloadUnits.getUnit finds it.
         */
        public DownloadOptions enableStart() {
            this.register = true;
            return this;
        }

        public MakeupDownloadTask startTask() {
            if (metadata == null) {
                throw new IllegalStateException("metadata can't be null");
            }
            if (targetDir == null) {
                // Used when neither forMetadata nor setTargetDir supplied a folder.
                targetDir = new File(DownloadFolderHelper.getItemFolder(metadata));
            }
            // The key and target folder are fixed when the handle is built. The handle keeps this
            // options object, and unpack and persistResult read its other fields later, so
            // changing them after startTask still has an effect.
            DownloadMakeupHandle task = new DownloadMakeupHandle(this);
            task.start(NetworkTaskProvider.getTaskManager());
            // Registration happens after start, so a task that already finished (item already
            // here) is still put under its key.
            if (register && key != DownloadKey.NULL_KEY) {
                DownloadUnitHolder.INSTANCE.put(key, task);
            }
            return task;
        }
    }

    /**
     * A started makeup item download. Its file is the unzipped template folder; the parse results
     * are there once it has succeeded.
     */
    public abstract static class MakeupDownloadTask extends AbstractDownloadTask implements PostDownloadTask {
        /**
         * start adds one entry when it reuses an existing folder, and unpack adds one after a
         * successful parse; only one of the two runs for a task.
         */
        public final List<TemplateUtils.ProcessResult> processResults = new ArrayList<>();

        MakeupDownloadTask(@NonNull DownloadTask2.DownloadTaskKey key, @NonNull File folder) {
            super(key, folder);
        }

        public List<TemplateUtils.ProcessResult> getProcessResults() {
            return processResults;
        }

        @Nullable
        public TemplateUtils.ProcessResult getTemplateResult() {
            // Null until a result has been added, which happens only on the success path.
            return processResults.isEmpty() ? null : processResults.get(0);
        }

        public ListenableFuture<TypedPair.FilePair> getFuture() {
            return enqueue(null);
        }

        public Single<TypedPair.FilePair> observe(@Nullable Consumer<TypedPair.ProgressPair> consumer, @Nullable Scheduler scheduler) {
            return observeOn(consumer, scheduler);
        }

        public Single<TypedPair.FilePair> toSingle() {
            return observeDefault();
        }

        @Override
        public void runPostDownload() {
            persistResult();
        }

        public abstract void persistResult();
    }

    public static final class DownloadMakeupHandle extends MakeupDownloadTask {
        private final DownloadOptions options;
        /**
         * start writes this field, and cancel and getProgress read it from other threads, hence
         * volatile. It stays null when start finished without a file download.
         */
        private volatile DownloadTask fileTask;
        /**
         * Guarded by persistResult's lock, and set only after all three backup files were written.
         */
        private boolean persisted;

        DownloadMakeupHandle(@NonNull DownloadOptions options) {
            super(options.key, options.targetDir);
            this.options = options;
        }

        void start(@NonNull NetworkTaskManager manager) {
            final MakeupItemMetadata metadata = options.metadata;
            final File folder = getFile();
            if (!options.forceUpdate && !options.overwrite && findTemplateFolder(folder) != null) {
                // Already here: nothing to fetch, the parse of the first download stands.
                TemplateUtils.ProcessResult result = new TemplateUtils.ProcessResult();
                // The result names only the metadata guid as its look and has no download
                // components. Nothing is parsed and persistResult is not called on this path.
                result.lookGuids.add(metadata.getGuid());
                result.addLooks(result.lookGuids);
                processResults.add(result);
                // Completes the task synchronously, before startTask returns.
                getDownloadFuture().set(folder);
                return;
            }
            final URI uri = metadata.getUri();
            // Without a URI the task fails at once with DownloadFailedException and no file task
            // is built.
            if (uri == null) {
                getDownloadFuture().setException(new YMKNetworkAPI.DownloadFailedException());
                return;
            }
            // The zip sits beside the target folder rather than inside it, so unpack can delete
            // and recreate the folder without touching the zip. mkdirs creates that parent folder.
            final File zip = new File(folder.getParentFile(), metadata.getGuid() + ".zip");
            zip.getParentFile().mkdirs();
            fileTask = new DownloadUnits.DownloadUnitBuilder()
                    .setUri(uri)
                    .setFile(zip)
                    .setPriority(options.priority)
                    .setReporter(options.eventSink)
                    .build(manager);
            // File progress is scaled by 0.95 so progress stays below 1 until unpacking is done;
            // at 50% of the file it reports 0.475. unpack runs on YmkDatabase.queryExecutor, so
            // the template's database writes happen there.
            ListenableFuture<File> unpacked = Futures.transform(fileTask.enqueue(progress -> notifyProgress(progress * 0.95)),
                    pair -> unpack(zip, folder), YmkDatabase.queryExecutor);
            // Every failure on this path, whether in the download, the size check, the unzip or
            // the parse, ends here and fails the task's future. CallingThread.ANY lets the
            // callback run on any thread.
            FutureCallbacks.addCallbackOn(unpacked, new DefaultFutureCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    getDownloadFuture().set(result);
                }

                @Override
                public void onFailure(@NonNull Throwable t) {
                    Log.errorThrowable(TAG, "download of " + metadata.getGuid() + " failed", t);
                    getDownloadFuture().setException(t);
                }
            }, CallingThread.ANY);
        }

        /**
         * Checks the zip, unzips it into the item folder and parses the template there.
         */
        private File unpack(File zip, File folder) {
            try {
                long size = options.metadata.getSize();
                // A metadata size of 0 or less turns the check off. With size 2048 and a 2000-byte
                // zip, it throws before anything is unzipped.
                if (size > 0 && zip.length() != size) {
                    throw new IOException("size mismatch for " + options.metadata.getGuid() + ": " + zip.length() + " != " + size);
                }
                // Old contents are removed first so files from an earlier copy cannot mix with the
                // new unzip.
                if (folder.exists()) {
                    FileUtils2.deleteRecursively(folder);
                }
                UnzipHelper.unzipFile(zip, folder);
                File templateFolder = findTemplateFolder(folder);
                if (templateFolder == null) {
                    throw new YMKNetworkAPI.TemplateNotFoundException("no " + TEMPLATE_FILE + " in " + options.metadata.getGuid());
                }
                // parse writes the template into the database and throws on a parse error. The
                // catch below then deletes the folder.
                processResults.add(parse(templateFolder, options.sourceType));
                if (options.autoSave) {
                    persistResult();
                }
                return folder;
            } catch (IOException e) {
                FileUtils2.deleteRecursively(folder);
                throw new RuntimeException(e);
            } catch (RuntimeException e) {
                FileUtils2.deleteRecursively(folder);
                throw e;
            } finally {
                // The zip is deleted on success and on failure alike.
                FileUtils2.delete(zip);
            }
        }

        /**
         * Writes the restore backup next to the template, once, after the download succeeded.
         */
        @Override
        public synchronized void persistResult() {
            // Does nothing when no template folder is found or the backup is already written. The
            // lock keeps unpack's auto-save and a runPostDownload call from both writing.
            File templateFolder = findTemplateFolder(getFile());
            if (persisted || templateFolder == null) {
                return;
            }
            try {
                write(new File(templateFolder, METADATA_FILE), options.metadata.toString());
                write(new File(templateFolder, CATEGORY_ID_FILE), String.valueOf(options.categoryId));
                write(new File(templateFolder, BACKUP_FILE), GsonHelper.codec.toJson(new SourceTypeHolder(options.sourceType.name())));
                persisted = true;
            } catch (IOException e) {
                Log.errorThrowable(TAG, "backup of " + options.metadata.getGuid() + " not written", e);
            }
        }

        @Override
        public boolean cancel() {
            // Read once into a local because start may set fileTask on another thread. The file
            // download, if one was built, is cancelled before the task itself.
            DownloadTask task = fileTask;
            if (task != null) {
                task.cancel();
            }
            return super.cancel();
        }

        @Override
        public double getProgress() {
            DownloadTask task = fileTask;
            // Done includes failure, so a failed task also reports 1. Before the file task exists,
            // progress is 0.
            if (getDownloadFuture().isDone()) {
                return 1;
            }
            return task != null ? task.getProgress() * 0.95 : 0;
        }
    }

    private static void write(File file, String text) throws IOException {
        // FileWriter replaces an existing file and writes in the platform default charset.
        try (Writer writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    /**
     * Parses the template in the folder into the database; a parse error is thrown.
     */
    static TemplateUtils.ProcessResult parse(@NonNull File templateFolder, @NonNull YMKPrimitiveData.SourceType sourceType) {
        // Writes go to the writable database on the calling thread: the query executor for unpack,
        // or the io scheduler for downloadZip.
        SQLiteDatabase db = YmkDatabase.getWritableDatabase();
        TemplateUtils.TemplateResult parsed = PanelDataCenter.addMakeupTemplate(db, templateFolder.getAbsolutePath() + "/", TEMPLATE_FILE, sourceType);
        // A non-null error becomes a RuntimeException, and both callers delete the unpacked folder
        // in response.
        if (parsed.getError() != null) {
            throw new RuntimeException(parsed.getError());
        }
        TemplateUtils.ProcessResult result = new TemplateUtils.ProcessResult();
        // lookGuids keep the template's order, so lookGuids.get(0) in downloadZip is the
        // template's first look.
        result.lookGuids.addAll(parsed.lookGuids);
        result.addLooks(parsed.lookGuids);
        result.downloadComponents.addAll(parsed.downloadComponents);
        return result;
    }

    /**
     * Downloads a look template: from a link's zip URL (the look's guid given), or the items of
     * guids through their metadata. The Single gives the look's guid (a zip's: the guid its template stores the look under).
     */
    public static final class TemplateDownloader {
        private final TemplateDownloaderBuilder builder;
        private boolean autoApply;

        TemplateDownloader(TemplateDownloaderBuilder builder) {
            this.builder = builder;
        }

        /**
         * After start's download, the look becomes the current look.
         */
        public TemplateDownloader setAutoApply(boolean autoApply) {
            this.autoApply = autoApply;
            return this;
        }

        public Disposable start() {
            // Always uses the cache. With autoApply, the returned guid becomes the current look on
            // whatever thread the Single delivers on; errors are only logged.
            return download(true).subscribe(guid -> {
                if (autoApply) {
                    TemplateUtils.setCurrentLook(guid);
                }
            }, throwable -> Log.errorThrowable(TAG, "template download failed", throwable));
        }

        public Single<String> fetch(boolean useCache) {
            return download(useCache);
        }

        /**
         * With useCache, a look already downloaded and stored under the link's guid is not fetched
         * again (a template that stores it under its own guid is). A template newer than this app
         * reads fails with TemplateVersionTooLowException.
         */
        public Single<String> download(final boolean useCache) {
            // Both builder versions are 0 unless set. For example, a version of 3.0 against a
            // TEMPLATE_VERSION of 2.0 fails here, before any network call.
            if (builder.version > TemplateUtils.TEMPLATE_VERSION || builder.contentVersion > TemplateUtils.CONTENT_VERSION) {
                return Single.error(new YMKNetworkAPI.TemplateVersionTooLowException());
            }
            // On the guid path the download is required, so an empty answer is an error and
            // guids.get(0) always has an element. It is the first downloaded guid in metadata
            // order.
            if (builder.downloadUrl == null) {
                return downloadGuids(builder.guids, builder.sourceType, true)
                        .map(guids -> guids.get(0));
            }
            final String guid = builder.guids.get(0);
            // This database read runs on the calling thread, since subscribeOn below applies only
            // to the chain after it.
            if (useCache && isDownloaded(guid) && look.LookDao.get(YmkDatabase.getReadableDatabase(), guid) != null) {
                return Single.just(guid);
            }
            // fromCallable moves the folder lookup onto the io scheduler. The template is unpacked
            // into guid/template, where isDownloaded(guid) finds it one level down.
            return Single.fromCallable((Callable<File>) () -> getGuidFolder(guid))
                    .flatMap(folder -> downloadZip(URI.create(builder.downloadUrl), new File(folder, "template"), guid))
                    .subscribeOn(Schedulers.io());
        }

        private Single<String> downloadZip(URI uri, File folder, String guid) {
            // folder is guid/template, so the zip lands in the guid folder as guid.zip, and mkdirs
            // creates that folder.
            final File zip = new File(folder.getParentFile(), guid + ".zip");
            zip.getParentFile().mkdirs();
            DownloadTask task = new DownloadUnits.DownloadUnitBuilder()
                    .setUri(uri)
                    .setFile(zip)
                    .setPriority(builder.priority)
                    .build(NetworkTaskProvider.getTaskManager());
            // This observeOn is the download task's own method, which takes the progress listener;
            // it is not RxJava's observeOn.
            return task.observeOn(builder.progressListener, null)
                    // A zip the server can't give (gone from it) is a failed download: the item no longer exists.
                    .onErrorResumeNext(e -> Single.error(new YMKNetworkAPI.DownloadFailedException().initCause(e)))
                    .observeOn(Schedulers.io())
                    .map(pair -> {
                        try {
                            // An earlier template is cleared so old files cannot mix with the new
                            // unzip.
                            if (builder.overwrite || folder.exists()) {
                                FileUtils2.deleteRecursively(folder);
                            }
                            UnzipHelper.unzipFile(zip, folder);
                            File templateFolder = findTemplateFolder(folder);
                            if (templateFolder == null) {
                                throw new YMKNetworkAPI.TemplateNotFoundException("no " + TEMPLATE_FILE + " at " + uri);
                            }
                            TemplateUtils.ProcessResult result = parse(templateFolder, builder.sourceType);
                            // Only the source type is backed up on this path; no metadata or
                            // category id file is written.
                            write(new File(templateFolder, BACKUP_FILE), GsonHelper.codec.toJson(new SourceTypeHolder(builder.sourceType.name())));
                            if (builder.templateCallback != null) {
                                builder.templateCallback.onTemplate(result);
                            }
                            // A link guid A whose template defines looks B and C gives B; a
                            // template defining no looks gives A.
                            return result.lookGuids.isEmpty() ? guid : result.lookGuids.get(0);
                        } catch (IOException | RuntimeException e) {
                            FileUtils2.deleteRecursively(folder);
                            throw e;
                        } finally {
                            FileUtils2.delete(zip);
                        }
                    })
                    .flatMap(downloaded -> downloadExtras().toSingleDefault(downloaded));
        }

        /**
         * The look's effect pack and background, when the link names them and they are not here.
         */
        private io.reactivex.Completable downloadExtras() {
            // Guids already present are skipped, and required false lets unknown ones pass
            // quietly. Errors from downloading known ones are not caught here.
            List<String> extras = new ArrayList<>();
            if (builder.packGuid != null && !isDownloaded(builder.packGuid)) {
                extras.add(builder.packGuid);
            }
            if (builder.backgroundGuid != null && !isDownloaded(builder.backgroundGuid)) {
                extras.add(builder.backgroundGuid);
            }
            if (extras.isEmpty()) {
                return io.reactivex.Completable.complete();
            }
            return downloadGuids(extras, builder.sourceType, false).ignoreElement();
        }
    }

    public static final class TemplateDownloaderBuilder {
        /**
         * Null selects the guid path in download.
         */
        @Nullable
        final String downloadUrl;
        /**
         * Never empty, as the constructor checks; the URL path uses only the first guid.
         */
        final List<String> guids;
        String packGuid;
        String backgroundGuid;
        NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        YMKPrimitiveData.SourceType sourceType = YMKPrimitiveData.SourceType.DOWNLOAD;
        /**
         * 0 unless set; download compares it and contentVersion with the app's template and
         * content versions.
         */
        float version;
        float contentVersion;
        boolean overwrite;
        @Nullable
        Consumer<TypedPair.ProgressPair> progressListener;
        @Nullable
        TemplateCallback templateCallback;

        private TemplateDownloaderBuilder(@Nullable String downloadUrl, @NonNull List<String> guids) {
            // An empty list would leave download's guids.get(0) with nothing to return, so it is
            // refused here.
            if (guids.isEmpty()) {
                throw new IllegalArgumentException("no template guid");
            }
            this.downloadUrl = downloadUrl;
            this.guids = guids;
        }

        public static TemplateDownloaderBuilder fromUrl(@NonNull String downloadUrl, @NonNull String guid) {
            return new TemplateDownloaderBuilder(downloadUrl, Collections.singletonList(guid));
        }

        public static TemplateDownloaderBuilder create(@NonNull String downloadUrl, @NonNull String guid) {
            return fromUrl(downloadUrl, guid);
        }

        public static TemplateDownloaderBuilder newBuilder(@NonNull String downloadUrl, @NonNull String guid) {
            return fromUrl(downloadUrl, guid);
        }

        public static TemplateDownloaderBuilder fromGuids(@NonNull List<String> guids) {
            // The list is copied, so later changes to the caller's list do not reach the builder.
            return new TemplateDownloaderBuilder(null, new ArrayList<>(guids));
        }

        public TemplateDownloaderBuilder setEffectPackGuid(@Nullable String packGuid) {
            this.packGuid = packGuid;
            return this;
        }

        public TemplateDownloaderBuilder packGuid(@Nullable String packGuid) {
            return setEffectPackGuid(packGuid);
        }

        public TemplateDownloaderBuilder setBackgroundGuid(@Nullable String backgroundGuid) {
            this.backgroundGuid = backgroundGuid;
            return this;
        }

        public TemplateDownloaderBuilder backgroundGuid(@Nullable String backgroundGuid) {
            return setBackgroundGuid(backgroundGuid);
        }

        public TemplateDownloaderBuilder setPriority(@NonNull NetworkTaskManager.TaskPriority priority) {
            this.priority = priority;
            return this;
        }

        public TemplateDownloaderBuilder priority(@NonNull NetworkTaskManager.TaskPriority priority) {
            return setPriority(priority);
        }

        public TemplateDownloaderBuilder sourceType(@NonNull YMKPrimitiveData.SourceType sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        /**
         * The template version the link asks for; above TemplateUtils.TEMPLATE_VERSION the
         * download fails with TemplateVersionTooLowException.
         */
        public TemplateDownloaderBuilder setVersion(float version) {
            this.version = version;
            return this;
        }

        /**
         * Compared with TemplateUtils.CONTENT_VERSION the same way setVersion's value is compared
         * with TEMPLATE_VERSION.
         */
        public TemplateDownloaderBuilder setContentVersion(float contentVersion) {
            this.contentVersion = contentVersion;
            return this;
        }

        public TemplateDownloaderBuilder setOverwrite(boolean overwrite) {
            this.overwrite = overwrite;
            return this;
        }

        /**
         * Passed to the file download task on the URL path; the guid path does not use it.
         */
        public TemplateDownloaderBuilder setProgressListener(@Nullable Consumer<TypedPair.ProgressPair> progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        /**
         * Only the URL path calls it, after parse.
         */
        public TemplateDownloaderBuilder setTemplateCallback(@Nullable TemplateCallback templateCallback) {
            this.templateCallback = templateCallback;
            return this;
        }

        public TemplateDownloader build() {
            // The downloader keeps this builder and reads its fields only when download runs, so
            // changes made after build still take effect.
            return new TemplateDownloader(this);
        }
    }
}
