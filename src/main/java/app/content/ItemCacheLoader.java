/*
 * Downloads a makeup item by id: loadItem marks the id as requested, fetches its metadata, starts
 * one queued download per metadata entry and emits a file result once they all finish. Progress
 * goes to the caller's consumer on the main thread, and a DownloadListener registered earlier for
 * the same id is taken out of the static map and tied to one of the downloads. The id leaves
 * requestedIds when the chain ends, so isRequested tells whether a load has started and not yet
 * ended. The returned Single is cached, so later subscribers share one run and its result.
 */
package app.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.QueuedDownloadHelper;
import com.google.common.collect.Lists;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.TypedPair;
import com.pf.common.network.TypedPair.FilePair;
import com.pf.common.network.TypedPair.ProgressPair;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import io.reactivex.disposables.Disposable;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public final class ItemCacheLoader {

    /**
     * Ids added by loadItem at call time, before any subscription, and removed when its chain
     * finishes.
     */
    public static final Collection<String> requestedIds = new HashSet<>();
    /**
     * One listener per item id; putListener replaces any earlier one and loadItem removes it when
     * it is used.
     */
    public static final Map<String, DownloadListener> listeners = new HashMap<>();

    public interface DownloadListener {
        void onProgress(double progress);

        void onResult(Disposable disposable);

        void onFailure(Throwable throwable);

        void onDone();
    }

    public static Map<String, DownloadListener> getListeners() {
        return listeners;
    }

    public static void putListener(@Nonnull String itemId, @Nonnull DownloadListener listener) {
        getListeners().put(itemId, listener);
    }

    public static boolean isRequested(String itemId) {
        return requestedIds.contains(itemId);
    }

    /**
     * Declared to throw so it can serve as the doFinally action.
     */
    public static void removeRequested(String itemId) throws Exception {
        requestedIds.remove(itemId);
    }

    public static Single<TypedPair.FilePair> loadItem(@NonNull final String itemId, @Nullable Consumer<TypedPair.ProgressPair> progressListener) {
        // Marked at once, so isRequested is true even before anyone subscribes.
        ItemCacheLoader.requestedIds.add(itemId);
        // Asks for the metadata of this one id; the query runs when the cached Single is first
        // subscribed.
        return new Factory.MetadataRequest(Lists.newArrayList(itemId))
                .query()
                .flatMap(new Function<List<MakeupItemMetadata>, Single<TypedPair.FilePair>>() {
                    @Override
                    public Single<TypedPair.FilePair> apply(@io.reactivex.annotations.NonNull List<MakeupItemMetadata> metadataList) {
                        // If any download fails, zip fails the whole Single; with an empty
                        // metadata list there is nothing to zip and RxJava signals an error
                        // instead of a value.
                        final List<Single<TypedPair.FilePair>> downloads = createDownloads(metadataList);
                        // Emits the first item's result once every download has finished.
                        return Single.zip(downloads, new Function<Object[], FilePair>() {
                            @Override
                            public FilePair apply(Object[] objects) throws Exception {
                                return (FilePair) objects[0];
                            }
                        });
                    }

                    private List<Single<FilePair>> createDownloads(List<MakeupItemMetadata> metadataList) {
                        List<Single<FilePair>> downloads = new ArrayList<>();
                        DownloadTask downloadTask = null;
                        for (MakeupItemMetadata metaData : metadataList) {
                            // Each entry's download is keyed by its GUID.
                            downloadTask = QueuedDownloadHelper.MakeupDownloadBuilder.create(metaData)
                                    .withKey(DownloadKey.StringKey.of(metaData.getGuid()))
                                    .start();
                            downloads.add(downloadTask.observeOn(progressListener, AndroidSchedulers.mainThread()));
                        }
                        // Removed before use, so a registered listener serves one load only; with
                        // no metadata it is dropped without any call.
                        final DownloadListener listener = getListeners().remove(itemId);
                        // The listener follows only the last task created in the loop, which is
                        // the only one when the query returns a single entry.
                        if (listener != null && downloadTask != null) {
                            Disposable disposable = downloadTask.observeOn(new Consumer<ProgressPair>() {
                                @Override
                                public void accept(ProgressPair progressPair) throws Exception {
                                    listener.onProgress(progressPair.getProgress());
                                }
                            }, AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<FilePair>() {
                                        @Override
                                        public void accept(FilePair stringFilePair) throws Exception {
                                            listener.onDone();
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            listener.onFailure(throwable);
                                        }
                                    });
                            // Hands over the subscription so the listener's owner can stop
                            // listening.
                            listener.onResult(disposable);
                        }
                        return downloads;
                    }
                })
                .doFinally(() -> removeRequested(itemId))
                .cache();
    }

}
