/*
 * Routes unzip work onto one named single-thread executor, which is also exposed as an Rx
 * scheduler. This makes every unzip started through these entry points run one after another.
 */
package app.content;

import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.downloader.UnzipHelper;

import java.io.File;
import java.util.concurrent.Executor;

import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Scheduler;
import io.reactivex.Single;

public final class FileDownloadUtils {

    public static final Executor DOWNLOAD_EXECUTOR = PfThreadPoolExecutor.newSingleThreadExecutor(ThreadFactories.named("FileDownloader"));

    public static final Scheduler DOWNLOAD_SCHEDULER = Schedulers.from(DOWNLOAD_EXECUTOR);

    public static Single<File> unzipAsync(File zipFilePath, File dstDir) {
        // fromCallable waits for a subscription, then emits dstDir when the unzip succeeds or an
        // error when it throws.
        return Single.fromCallable(() -> unzipFile(zipFilePath, dstDir)).subscribeOn(DOWNLOAD_SCHEDULER);
    }

    public static File unzipFile(File zipFilePath, File dstDir) throws Exception {
        UnzipHelper.unzipFile(zipFilePath, dstDir);
        return dstDir;
    }

    /**
     * Starts unzipping only after the given future yields its file, and uses the same single
     * thread.
     */
    public static ListenableFuture<File> unzipAfter(ListenableFuture<File> chainFuture, File dstDir) {
        return UnzipHelper.unzipAsync(chainFuture, dstDir, DOWNLOAD_EXECUTOR);
    }
}
