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

import cu.f_2;
import cu.i_2;

import au.b_2;

import xt.u_2;

import zt.a_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Per-process bookkeeping for item downloads: which item ids have a load under way, and at most
 * one listener waiting on each id.
 */
public final class ItemCacheLoader {

    /**
     * An id is added when loadItem starts and taken out through removeRequested; isRequested only
     * checks membership.
     */
    public static final Collection<String> requestedIds = new HashSet<>();
    /**
     * Holds at most one listener per item id. The next loadItem for that id removes it, so each
     * registered listener serves a single load.
     */
    public static final Map<String, DownloadListener> listeners = new HashMap<>();

    public interface DownloadListener {
        void onProgress(double progress);

        void onResult(b_2 disposable);

        void onFailure(Throwable throwable);

        void onDone();
    }

    public static Map<String, DownloadListener> getListeners() {
        return listeners;
    }

    /**
     * Replaces any listener already registered for the same id.
     */
    public static void putListener(@Nonnull String itemId, @Nonnull DownloadListener listener) {
        getListeners().put(itemId, listener);
    }

    public static boolean isRequested(String itemId) {
        return requestedIds.contains(itemId);
    }

    public static void removeRequested(String itemId) throws Exception {
        requestedIds.remove(itemId);
    }

    /**
     * Marks the id as requested before the metadata query, so isRequested reports true while the
     * metadata is still being fetched.
     */
    public static u_2<TypedPair.FilePair> loadItem(@NonNull final String itemId, @Nullable f_2<TypedPair.ProgressPair> progressListener) {
        ItemCacheLoader.requestedIds.add(itemId);
        return new Factory.MetadataRequest(Lists.newArrayList(itemId))
                .query()
                .B(new i_2<List<MakeupItemMetadata>, u_2<TypedPair.FilePair>>() {
                    @Override
                    public u_2<TypedPair.FilePair> apply(@io.reactivex.annotations.NonNull List<MakeupItemMetadata> metadataList) {
                        final List<u_2<TypedPair.FilePair>> downloads = createDownloads(metadataList);
                        // Emits the first item's result once every download has finished.
                        return u_2.q0(downloads, new i_2<Object[], FilePair>() {
                            @Override
                            public FilePair apply(Object[] objects) throws Exception {
                                // Only one id is put in the metadata request, so element 0 is the
                                // download started for that item.
                                return (FilePair) objects[0];
                            }
                        });
                    }

                    // Starts one download per metadata entry, each keyed by that entry's id. The
                    // returned list keeps the metadata order.
                    private List<u_2<FilePair>> createDownloads(List<MakeupItemMetadata> metadataList) {
                        List<u_2<FilePair>> downloads = new ArrayList<>();
                        // After the loop this holds the last task started, and only that task gets
                        // the listener below. It stays null for an empty metadata list. The
                        // listener is still taken out of the map then, but never called.
                        DownloadTask downloadTask = null;
                        for (MakeupItemMetadata metaData : metadataList) {
                            downloadTask = QueuedDownloadHelper.MakeupDownloadBuilder.create(metaData)
                                    .withKey(DownloadKey.StringKey.of(metaData.getId()))
                                    .start();
                            downloads.add(downloadTask.observeOn(progressListener, a_2.c()));
                        }
                        // Removed rather than read, so a listener is notified by one load only,
                        // even when no task was started.
                        final DownloadListener listener = getListeners().remove(itemId);
                        if (listener != null && downloadTask != null) {
                            b_2 disposable = downloadTask.observeOn(new f_2<ProgressPair>() {
                                @Override
                                public void accept(ProgressPair progressPair) throws Exception {
                                    listener.onProgress(progressPair.getProgress());
                                }
                            }, a_2.c())
                                    .c0(new f_2<FilePair>() {
                                        @Override
                                        public void accept(FilePair stringFilePair) throws Exception {
                                            listener.onDone();
                                        }
                                    }, new f_2<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            listener.onFailure(throwable);
                                        }
                                    });
                            // Called right after the progress, done and failure callbacks are
                            // attached, with the value that attaching them returned.
                            listener.onResult(disposable);
                        }
                        return downloads;
                    }
                })
                .s(() -> removeRequested(itemId))
                .g();
    }

}
