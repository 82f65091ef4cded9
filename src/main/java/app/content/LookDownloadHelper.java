/*
 * Supports in-place downloads of looks shown in a RecyclerView. AdapterNotifier holds the list
 * weakly and forwards download outcomes to it, but only when its adapter is a LooksImageAdapter.
 * It clears the item's pending mark and then redraws either one row or the whole list.
 * SingleSkuTaskBody reports the end of a download to a DownloadHost and removes the item's task
 * folder on failure. createDownloadTask builds and starts a high-priority queued download keyed by
 * the look's guid, with a tracking listener attached.
 */
package app.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.renretor.LooksImageAdapter;
import app.util.FileUtils2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKDownloadLookEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.QueuedDownloadHelper;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.References;
import com.pf.ymk.model.YMKPrimitiveData;

import look.download.LookDownloadTracker;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class LookDownloadHelper {
    /**
     * Holds the list through a weak reference so a pending download does not keep it alive. Once
     * the list is collected, the adapter updates do nothing.
     */
    public static class AdapterNotifier {
        private Reference<RecyclerView> recyclerView;

        public AdapterNotifier(@NonNull RecyclerView recyclerView) {
            this.recyclerView = References.empty();

            if (this.recyclerView.get() != recyclerView) {
                this.recyclerView = new WeakReference<>(recyclerView);
            }
        }

        @Nullable
        private LooksImageAdapter getMakeupAdapter() {
            final RecyclerView v = recyclerView.get();
            if (v == null) {
                return null;
            }

            final RecyclerView.Adapter a = v.getAdapter();
            if (a instanceof LooksImageAdapter) {
                return (LooksImageAdapter) a;
            } else {
                return null;
            }
        }

        /**
         * The pending mark is cleared first, then only the row whose guid matches is redrawn.
         */
        public void notifyItemUpdated(@NonNull MakeupItemMetadata item) {
            final LooksImageAdapter a = getMakeupAdapter();
            if (a != null) {
                a.removePending(item.getGuid());
                a.notifyItemChanged(a.indexOfGuid(item.getGuid()));
            }
        }

        /**
         * The item folder is deleted even when the list is gone. When the list is still there, the
         * whole list is refreshed rather than a single row.
         */
        public void deleteAndNotify(@NonNull MakeupItemMetadata item) {
            final File itemFolder = new File(DownloadFolderHelper.getItemFolder(item));
            FileUtils2.deleteRecursively(itemFolder);

            final LooksImageAdapter a = getMakeupAdapter();
            if (a != null) {
                a.removePending(item.getGuid());
                a.notifyDataSetChanged();
            }
        }

        public void updateProgress(@NonNull MakeupItemMetadata item, double progress) {
            final LooksImageAdapter a = getMakeupAdapter();
            if (a != null) {
                a.updateDownloadProgress(item.getGuid(), recyclerView.get(), progress);
            }
        }
    }

    /** A list that tracks look downloads by guid: told when one ends either way. */
    public interface DownloadHost {
        void onDownloadFinished(String guid);
    }

    /**
     * The end of one look's in-place download for a list: a success keeps the files, a failure
     * deletes the item's folder in the task's download area; the list is told either way.
     */
    public static class SingleSkuTaskBody {
        private final DownloadHost host;
        private final NetworkTaskHelper.NetworkTaskContext context;

        public SingleSkuTaskBody(@NonNull DownloadHost host, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
            this.host = host;
            this.context = context;
        }

        /**
         * A null item is ignored and the host is not told. A success leaves the downloaded files
         * in place.
         */
        public void onSuccess(@Nullable MakeupItemMetadata item) {
            if (item != null) {
                host.onDownloadFinished(item.getGuid());
            }
        }

        public void onFailure(@Nullable MakeupItemMetadata item) {
            if (item != null) {
                // This deletes the task-specific folder for this context, unlike deleteAndNotify,
                // which deletes the item's general folder.
                FileUtils2.deleteRecursively(new File(DownloadFolderHelper.getTaskItemFolder(item, context)));
                host.onDownloadFinished(item.getGuid());
            }
        }
    }

    /**
     * Keys the download by the look guid, passes the LOOKS category id to withSize, and attaches a
     * tracker under the FEATUREROOM source with the look's name and size. Returns whatever the
     * builder's start() produces.
     */
    public static DownloadTask createDownloadTask(MakeupItemMetadata item, YMKPrimitiveData.SourceType sourceType) {
        return QueuedDownloadHelper.MakeupDownloadBuilder.create(item)
                .withSize(CategoryType.getCategoryId(CategoryType.LOOKS))
                .withFlagValue(true)
                .withKey(DownloadKey.StringKey.of(item.getGuid()))
                .withUnitRegistration()
                .withPriority(NetworkTaskManager.TaskPriority.HIGH)
                .withSourceType(sourceType)
                .withListener(LookDownloadTracker.forLook(YMKDownloadLookEvent.Source.FEATUREROOM, item.getName(), item.getSize()))
                .start();
    }
}
