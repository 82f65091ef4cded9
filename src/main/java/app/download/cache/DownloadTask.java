/*
 * Provides a file at a local path and downloads it only when it is not there yet. Subclasses
 * supply the source URI and the local path. fetchFile checks for the file on the IO scheduler; on
 * a miss it downloads into a sibling .tmp file through the shared network task manager and then
 * renames that file to the final path.
 */
package app.download.cache;

import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.TypedPair;
import com.pf.common.network.DownloadUnits;

import io.reactivex.functions.Function;

import io.reactivex.annotations.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.util.concurrent.Callable;

import app.content.ZipUtils;

import network.NetworkTaskProvider;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public abstract class DownloadTask {
    /**
     * Priority given to each download; LOW unless it is changed.
     */
    public NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.LOW;

    public DownloadTask() {
    }

    /**
     * Marker constructor that subclasses reach through super(null). It behaves like the
     * no-argument constructor.
     */
    public DownloadTask(NoArgMarker marker) {
        this();
    }

    abstract public URI getUri();

    abstract public String getLocalPath();

    /**
     * Emits the existing file right away. Any error from the existence check, not only a missing
     * file, leads into the download branch.
     */
    public Single<File> fetchFile() {
        final File target = new File(getLocalPath());
        return Single.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                if (target.exists()) {
                    return target;
                } else {
                    throw new FileNotFoundException();
                }
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .onErrorResumeNext(new Function<Throwable, SingleSource<File>>() {
                    @Override
                    public SingleSource<File> apply(@NonNull Throwable throwable) throws Exception {
                        // Not present locally: download into a temporary file, then move it into place
                        File tmp = new File(getLocalPath() + ".tmp");
                        File parent = tmp.getParentFile();
                        parent.mkdirs();
                        ZipUtils.createNoMediaFile(parent);
                        tmp.createNewFile();
                        return new DownloadUnits.DownloadUnitBuilder()
                                .setUri(getUri())
                                .setFile(new File(getLocalPath() + ".tmp"))
                                .setPriority(priority)
                                .build(NetworkTaskProvider.getTaskManager())
                                .observeDefault()
                                .map(new Function<TypedPair.FilePair, File>() {
                                    @Override
                                    public File apply(@NonNull TypedPair.FilePair pair) throws Exception {
                                        // The emitted File is the target, which was fixed when
                                        // fetchFile was called.
                                        pair.getFile().renameTo(target);
                                        return target;
                                    }
                                });
                    }
                });
    }
}
