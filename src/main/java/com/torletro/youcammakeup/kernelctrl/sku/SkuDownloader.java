/*
 * Downloads the image, content and DFP zip archives of one SKU and reports when all three are
 * done. The constructor builds one Downloader per DownloadType and sets each entry of the
 * downloaded map to false. download() merges the retrying Single of each Downloader into one
 * cached Single that yields the metadata, or fails with CancellationException once cancel() has
 * run. Each Downloader builds a network task into a target file, verifies the MD5 on the shared
 * single-thread scheduler and deletes the file on error. Static helpers build the per-type
 * DownloadRequest, resolve folders, check readiness through three LoadableItem tasks and move
 * image and DFP folders.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import checks.Preconditions2;

import app.imagecache.ClairLibLoader;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.google.common.collect.ImmutableList;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.DownloadUnits;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.TypedPair;
import com.pf.common.utility.Log;

import look.download.DownloadLookInfo;
import look.download.LookDownloadTracker;

import app.util.FileUtils2;

import app.sku.LoadableItem;

import network.NetworkTaskProvider;
import network.RetryConfig;

import app.threading.NamedThreadFactoryBuilder;
import app.threading.PfThreadPoolExecutor;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

public final class SkuDownloader {
    /**
     * A single thread at maximum priority, so the subscriptions and MD5 checks of all downloaders
     * run one after another on it.
     */
    public static final Scheduler scheduler = io.reactivex.schedulers.Schedulers.from(
            PfThreadPoolExecutor.newSingleThreadExecutor(new NamedThreadFactoryBuilder()
                    .setName("SkuDownloaderThread")
                    .setPriority(Thread.MAX_PRIORITY).build())
    );

    public enum DownloadType {
        CONTENT_ZIP, IMAGE_ZIP, DFP_ZIP
    }

    public static final class DownloadResult {
        public final DownloadType type;
        public final File file;

        public DownloadResult(final DownloadType type, final File file) {
            this.type = type;
            this.file = file;
        }
    }

    /**
     * Never returns false: a mismatch throws, so inside a filter it becomes an error that deletes
     * the target file and reaches the retry predicate. TextUtils.equals counts two nulls as equal.
     */
    public static boolean verifyMd5(final String md5, final File file) {
        final String actualMd5 = ClairLibLoader.fileMd5(file);
        if (!TextUtils.equals(md5, actualMd5)) {
            throw new RuntimeException("MD5 check failed");
        }
        return true;
    }

    public static void startPendingTasks(@NonNull final SkuMetadata metadata,
                                         @Nullable final String tempProductId,
                                         @NonNull NetworkTaskHelper.NetworkTaskContext folderType
    ) {
        // Starts only the tasks that are enabled and not yet loaded; loadAsync is not waited on,
        // so this returns before loading ends.
        ImmutableList.<LoadableItem>of(
                new SkuPatternTask(metadata, tempProductId, folderType),
                new SkuMetadataTask(metadata, folderType),
                new SkuColorTask(metadata, tempProductId, folderType)
        ).forEach(task -> {
            if (task.isEnabled() && !task.isLoaded()) {
                task.loadAsync();
            }
        });
    }

    /**
     * A stored update of the SKU (its sku_update row) whose files are all in place: only the
     * update itself is left to apply.
     */
    public static boolean isUpdateOnly(@NonNull final SkuMetadata metadata, @Nullable final String language,
                                       @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        // Looks up the stored update row by guid and language; with no row the result is false
        // without checking any files.
        final SkuMetadata updateInfo = app.productdb.SkuUpdateDao.findSku(app.ids.YmkDatabase.getReadableDatabaseFor(context),
                metadata.getGuid(), language);
        return updateInfo != null && isReady(updateInfo, language, context);
    }

    public static boolean isReady(@NonNull final SkuMetadata metadata,
                                  @Nullable final String tempProductId,
                                  @NonNull NetworkTaskHelper.NetworkTaskContext folderType
    ) {
        // Returns false at the first enabled task that is not loaded; disabled tasks are skipped,
        // so if every task is disabled the SKU counts as ready.
        for (LoadableItem task : ImmutableList.<LoadableItem>of(
                new SkuPatternTask(metadata, tempProductId, folderType),
                new SkuMetadataTask(metadata, folderType),
                new SkuColorTask(metadata, tempProductId, folderType)
        )) {
            if (task.isEnabled() && !task.isLoaded()) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasDownloadable(@NonNull final SkuMetadata metadata,
                                          @Nullable final String tempProductId,
                                          @NonNull NetworkTaskHelper.NetworkTaskContext folderType
    ) {
        // Unlike isReady, this ignores the loaded state: it is true when at least one task is both
        // enabled and visible.
        return ImmutableList.<LoadableItem>of(
                new SkuPatternTask(metadata, tempProductId, folderType),
                new SkuMetadataTask(metadata, folderType),
                new SkuColorTask(metadata, tempProductId, folderType)
        ).stream().anyMatch(task -> task.isEnabled() && task.isVisible());
    }

    /**
     * A null or empty tempFolder picks the request without a sub folder; content has no sub-folder
     * variant. For a SKU guid g and IMAGE_ZIP, tempFolder "t" gives folder name "g_IMAGE_ZIP/t"
     * and null gives "g_IMAGE_ZIP".
     */
    public static DownloadRequest createRequest(final SkuMetadata metadata, DownloadType downloadType, @Nullable String tempFolder) {
        switch (downloadType) {
            case IMAGE_ZIP:
                return TextUtils.isEmpty(tempFolder) ? new DefaultImageRequest(metadata) : new ImageRequest(metadata, tempFolder);
            case CONTENT_ZIP:
                return new ContentRequest(metadata);
            case DFP_ZIP:
                return TextUtils.isEmpty(tempFolder) ? new DefaultDfpRequest(metadata) : new DfpRequest(metadata, tempFolder);
            default:
                throw new UnsupportedOperationException("DownloadType doesn't match");
        }
    }

    public static String getTypeFolder(final SkuMetadata metadata, DownloadType downloadType, @Nullable String tempFolder, NetworkTaskHelper.NetworkTaskContext folderType) {
        return DownloadFolderHelper.getTaskItemFolder(createRequest(metadata, downloadType, tempFolder), folderType);
    }

    public static String getFolder(final DownloadLookInfo request, NetworkTaskHelper.NetworkTaskContext folderType) {
        return DownloadFolderHelper.getTaskItemFolder(request, folderType);
    }

    // Moves the image and DFP folders of the SKU under the given sub path; content stays where it is.
    public static boolean moveFolderToNewPath(final SkuMetadata metadata, String newPath) {
        try {
            for (DownloadType type : DownloadType.values()) {
                // Content is skipped, so only the image and DFP folders move.
                if (DownloadType.CONTENT_ZIP != type) {
                    File oldFolder = new File(getTypeFolder(metadata, type, null, NetworkTaskHelper.getDefaultContext()));
                    if (oldFolder.exists()) {
                        // The target folder name is the old one plus "/" and newPath, so the old
                        // folder is first renamed aside (for g_IMAGE_ZIP, to "g_IMAGE_ZIP_"),
                        // recreated empty, and the renamed copy is then moved into it.
                        File tempFolder = new File(oldFolder.getAbsolutePath() + "_");
                        oldFolder.renameTo(tempFolder);
                        oldFolder.mkdirs();
                        tempFolder.renameTo(new File(getTypeFolder(metadata, type, newPath, NetworkTaskHelper.getDefaultContext())));
                    }
                }
            }
            // The results of renameTo and mkdirs are not checked, so only a thrown exception leads
            // to false.
            return true;
        } catch (Throwable e) {
            Log.debugThrowable("SkuDownloader", "moveFolderToNewPath " + metadata.getSkuGuid() + " failed", e);
            return false;
        }
    }

    /**
     * Both maps hold one entry per DownloadType; downloaded turns true for a type when its Single
     * succeeds, on the scheduler thread, while cancel and cancelAll may read it from other
     * threads.
     */
    public final Map<DownloadType, Downloader> downloaders = new ConcurrentHashMap<>();
    public final Map<DownloadType, Boolean> downloaded = new ConcurrentHashMap<>();
    public final SkuMetadata metadata;
    public final NetworkTaskManager.TaskPriority priority;
    public final TaskOptions config;
    /**
     * Assigned by download(); holds the cached result shared by all subscribers.
     */
    public Single<SkuMetadata> combined;
    /**
     * Read only when every download has finished, by the map in download(); cancelAll leaves it
     * unchanged.
     */
    public volatile boolean cancelled;

    /**
     * Cancels the running task of each type not yet downloaded. Downloader.cancel does not set the
     * downloader's own flag, so the resulting CancellationException is not retried and the
     * combined Single fails.
     */
    public void cancel() {
        cancelled = true;
        for (DownloadType type : downloaders.keySet()) {
            final Boolean d = downloaded.get(type);
            if (d != null && !d) {
                final Downloader downloader = downloaders.get(type);
                if (null != downloader) {
                    downloader.cancel();
                }
            }
        }
    }

    /**
     * Uses abort, which sets the downloader's flag, so each unfinished download is restarted once
     * at HIGH priority and the combined result can still succeed.
     */
    public void cancelAll() {
        for (DownloadType type : downloaders.keySet()) {
            final Boolean d = downloaded.get(type);
            if (d != null && !d) {
                final Downloader downloader = downloaders.get(type);
                if (null != downloader) {
                    downloader.abort();
                }
            }
        }
    }

    /**
     * Image and DFP requests go under tempFolder while content does not; the expected MD5 of each
     * zip is passed as cacheName and options.taskType as the folder context.
     */
    public SkuDownloader(@NonNull final SkuMetadata metadata,
                         @NonNull final String tempFolder,
                         @NonNull final TaskOptions options
    ) {
        super();

        this.metadata = Preconditions2.checkNotNull(metadata);
        priority = Preconditions2.checkNotNull(options.priority);
        config = Preconditions2.checkNotNull(options);

        downloaders.put(DownloadType.IMAGE_ZIP, new ImageDownloader(new ImageRequest(metadata, tempFolder), metadata.getSkuImagesRoomZipMd5(), options.taskType));
        downloaders.put(DownloadType.CONTENT_ZIP, new ContentDownloader(new ContentRequest(metadata), metadata.getContentZipMd5(), options.taskType));
        downloaders.put(DownloadType.DFP_ZIP, new DfpDownloader(new DfpRequest(metadata, tempFolder), metadata.getSkuImagesDfpZipMd5(), options.taskType));

        downloaded.put(DownloadType.IMAGE_ZIP, false);
        downloaded.put(DownloadType.CONTENT_ZIP, false);
        downloaded.put(DownloadType.DFP_ZIP, false);
    }

    /**
     * Holds the request, retry count and current task of one zip download; priority starts as the
     * outer priority and is raised to HIGH only by a retry after abort.
     */
    public class Downloader {
        public final DownloadLookInfo request;
        public final String cacheName;
        public final NetworkTaskHelper.NetworkTaskContext folderType;
        public volatile DownloadTask task;
        public volatile NetworkTaskManager.TaskPriority priority;
        public volatile boolean cancelled;
        /**
         * Counts ordinary retries across the whole life of the downloader and is never reset.
         */
        public int retryCount;

        public Downloader(
                @NonNull final DownloadLookInfo request,
                @NonNull final String cacheName,
                @NonNull NetworkTaskHelper.NetworkTaskContext folderType
        ) {
            super();
            this.priority = SkuDownloader.this.priority;
            this.request = Preconditions2.checkNotNull(request);
            this.cacheName = Preconditions2.checkNotNull(cacheName);
            this.folderType = Preconditions2.checkNotNull(folderType);
        }

        /**
         * Returns false when download has not yet built a task.
         */
        public boolean cancel() {
            if (null != task) {
                return task.cancel();
            }
            return false;
        }

        @WorkerThread
        public MaybeSource<File> download() {
            // getTargetFile deletes any file already at the target path before the task is built,
            // so each attempt starts from an empty location.
            DownloadUnits.DownloadUnitBuilder builder = new DownloadUnits.DownloadUnitBuilder()
                    .setUri(request.getUri())
                    .setFile(getTargetFile())
                    .setPriority(priority)
                    .setReporter(LookDownloadTracker.NO_OP);
            // HIGH priority tasks skip the max-parallel setting.
            if (priority != NetworkTaskManager.TaskPriority.HIGH) {
                builder.setMaxParallel(RetryConfig.getTimeoutSeconds());
            }
            // Stored so cancel can reach it; each retry builds a new task and replaces it.
            task = builder.build(NetworkTaskProvider.getTaskManager());

            // The MD5 check runs on the shared scheduler. On any error, including a mismatch,
            // getTargetFile is called again, deleting the partial file and remaking its parent
            // folders.
            return task.observeDefault()
                    .observeOn(scheduler)
                    .map(TypedPair.FilePair::getFile)
                    .filter(file -> verifyMd5(cacheName, file))
                    .doOnError(error -> FileUtils2.delete(getTargetFile()));

        }

        public final File getTargetFile() {
            // Calling this has side effects: every call deletes whatever is at the cache path and
            // creates the parent folders.
            File file = new File(getCachePath(request, folderType));
            // clear out whatever is already at this path
            FileUtils2.delete(file);
            file.getParentFile().mkdirs();
            return file;
        }

        /**
         * Throws instead of returning false, so a missing URI or host becomes an error that the
         * retry predicate treats as an ordinary failure and retries up to twice.
         */
        public boolean isValid() {
            if (request.getUri() == null || request.getUri().getHost() == null) {
                throw new IllegalArgumentException("metadata url is not valid, please check");
            }
            return true;
        }

        public final void abort() {
            cancelled = true;
            cancel();
        }

        /**
         * filter turns the Single into a Maybe, so toSingle fails if download completes empty.
         * Each retry resubscribes from Single.just, running isValid and download again with a new
         * task and target file.
         */
        public final Single<File> downloadWithRetry() {
            return Single.just(request)
                    .filter(request -> isValid())
                    .compose(f -> f.flatMap(request -> download()))
                    .subscribeOn(scheduler)
                    .retry(error -> {
                        // an aborted download is restarted once with high priority
                        if (cancelled && error instanceof CancellationException) {
                            // This branch returns before retryCount is touched, so a retry after
                            // abort does not use up an ordinary retry; clearing the flag makes a
                            // second abort-driven restart need a new abort.
                            cancelled = false;
                            priority = NetworkTaskManager.TaskPriority.HIGH;
                            return true;
                        }
                        // retryCount 0 and 1 allow a retry, and at 2 the check fails, so an
                        // ordinary error gets at most three attempts in all; a
                        // CancellationException from cancel() never retries.
                        return retryCount++ < 2 && !(error instanceof CancellationException);
                    })
                    .toSingle();
        }
    }

    /**
     * getGuid returns fileName, which every subclass here sets to "sku", and getName returns
     * folderName, the per-SKU, per-type folder.
     */
    public static class DownloadRequest implements DownloadLookInfo {

        public final SkuMetadata metadata;
        public final long fileSize;
        public final String folderName;
        public final String fileName;
        public final URI uri;

        public DownloadRequest(long fileSize, String folderName, String fileName, URI uri, SkuMetadata metadata) {
            this.fileSize = fileSize;
            this.folderName = folderName;
            this.fileName = fileName;
            this.uri = uri;
            this.metadata = metadata;
        }

        @Override
        public String getGuid() {
            return fileName;
        }

        @Override
        public String getName() {
            return folderName;
        }

        @Override
        public URI getUri() {
            return uri;
        }

        @Override
        public long getSize() {
            return fileSize;
        }

        public SkuMetadata getMetadata() {
            return metadata;
        }

    }

    /**
     * isValid always passes, so a DFP request without a usable URI does not throw.
     */
    public final class DfpDownloader extends Downloader {

        public DfpDownloader(
                @NonNull DownloadLookInfo request,
                @NonNull String cacheName,
                NetworkTaskHelper.NetworkTaskContext folderType
        ) {
            super(request, cacheName, folderType);
        }

        @Override
        public boolean isValid() {
            return true;
        }

        // without a usable URI an empty placeholder file is emitted instead of downloading
        @Override
        public MaybeSource<File> download() {
            if (request.getUri() == null || request.getUri().getHost() == null) {
                // The placeholder skips the network task and the MD5 check, so the SKU can
                // complete without a DFP archive.
                return Maybe.just(SkuInfoFactory.EMPTY_FILE);
            }

            return super.download();
        }
    }

    public final class ImageDownloader extends Downloader {

        public ImageDownloader(
                @NonNull final DownloadLookInfo request,
                @NonNull final String cacheName,
                NetworkTaskHelper.NetworkTaskContext folderType
        ) {
            super(request, cacheName, folderType);
        }
    }

    public final class ContentDownloader extends Downloader {

        public ContentDownloader(
                @NonNull final DownloadLookInfo request,
                @NonNull final String cacheName,
                NetworkTaskHelper.NetworkTaskContext folderType
        ) {
            super(request, cacheName, folderType);
        }
    }

    public static class DefaultDfpRequest extends DownloadRequest {

        public DefaultDfpRequest(final SkuMetadata metadata) {
            super(metadata.getSkuId(), metadata.getSkuGuid() + "_" + DownloadType.DFP_ZIP, "sku", metadata.getSkuImagesDfpZipUri(), metadata);
        }

    }

    public static class DfpRequest extends DownloadRequest {

        public DfpRequest(final SkuMetadata metadata, @Nullable final String folder) {
            // A null folder is concatenated as the text "null"; createRequest avoids this by
            // choosing DefaultDfpRequest when the folder is empty.
            super(metadata.getSkuId(), metadata.getSkuGuid() + "_" + DownloadType.DFP_ZIP + "/" + folder, "sku", metadata.getSkuImagesDfpZipUri(), metadata);
        }

    }

    public static class DefaultImageRequest extends DownloadRequest {

        public DefaultImageRequest(final SkuMetadata metadata) {
            super(metadata.getSkuId(), metadata.getSkuGuid() + "_" + DownloadType.IMAGE_ZIP, "sku", metadata.getSkuImagesRoomZipUri(), metadata);
        }

    }

    public static class ImageRequest extends DownloadRequest {

        public ImageRequest(final SkuMetadata metadata, @Nullable final String folder) {
            // The same layout as DfpRequest: for guid g and folder "t" the folder name is
            // "g_IMAGE_ZIP/t".
            super(metadata.getSkuId(), metadata.getSkuGuid() + "_" + DownloadType.IMAGE_ZIP + "/" + folder, "sku", metadata.getSkuImagesRoomZipUri(), metadata);
        }

    }

    public static class ContentRequest extends DownloadRequest {

        public ContentRequest(final SkuMetadata metadata) {
            super(metadata.getSkuId(), metadata.getSkuGuid() + "_" + DownloadType.CONTENT_ZIP, "sku", metadata.getContentZipUri(), metadata);
        }

    }

    /**
     * getTargetFile uses this path as the download target, and DownloadFolderHelper resolves it
     * from the request and folder context.
     */
    public static String getCachePath(final DownloadLookInfo request, final NetworkTaskHelper.NetworkTaskContext folderType) {
        return DownloadFolderHelper.getItemFilePath(request, folderType);
    }

    public Single<SkuMetadata> download() {
        // When this check is true the call fails at once and no download starts.
        if (SkuManager2.isLocaleMismatch(config.requestId)) {
            return Single.error(new CancellationException());
        }
        final Collection<Observable<DownloadResult>> observables = new ArrayList<>();
        for (DownloadType type : downloaders.keySet()) {
            final Downloader downloader = downloaders.get(type);
            if (null != downloader) {
                observables.add(downloader.downloadWithRetry()
                        .doOnSuccess(file -> downloaded.put(type, true))
                        .map(file -> new DownloadResult(type, file))
                        .toObservable()
                );
            }
        }
        // Nothing starts until something subscribes. merge subscribes to all three downloads,
        // toList waits for every one, and any failure fails the whole. cache shares one run among
        // subscribers, but the map after it runs for each subscriber, so anyone subscribing after
        // cancel() gets CancellationException even if every file arrived.
        return combined = Observable.merge(observables)
                .toList()
                .map(list -> metadata)
                .cache()
                .map(metadata -> {
                    if (cancelled) {
                        throw new CancellationException();
                    }
                    return metadata;
                });
    }
}
