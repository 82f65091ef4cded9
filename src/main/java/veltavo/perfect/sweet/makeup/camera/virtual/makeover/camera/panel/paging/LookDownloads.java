/*
 * Starts queued downloads of looks and sends their progress, completion and file removal back to a
 * look adapter's rows. createDownloadTask builds a high-priority task that is keyed by the look's
 * GUID and has a download tracker attached. DownloadCallbacks holds the adapter only weakly. On
 * each event it finds the row by GUID through indexOfKey. When a download ends or its files are
 * removed, it also drops that GUID from the adapter's active keys.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKDownloadLookEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.QueuedDownloadHelper;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.References;
import com.pf.ymk.model.YMKPrimitiveData;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import app.util.FileUtils2;

import look.download.LookDownloadTracker;

public final class LookDownloads {
    public static DownloadTask createDownloadTask(MakeupItemMetadata metadata, YMKPrimitiveData.SourceType sourceType) {
        // The look's GUID is used both as the download key and as the tracker's look id, and
        // start() launches the task before it is returned to the caller.
        return QueuedDownloadHelper.MakeupDownloadBuilder.create(metadata).withSize(CategoryType.getCategoryId(CategoryType.LOOKS)).withFlagValue(true).withKey(DownloadKey.StringKey.of(metadata.getGuid())).withUnitRegistration().withPriority(NetworkTaskManager.TaskPriority.HIGH).withSourceType(sourceType).withListener(LookDownloadTracker.forLook(YMKDownloadLookEvent.Source.CAM, metadata.getGuid(), metadata.getSize())).start();
    }

    public static class DownloadCallbacks {
        /**
         * Held weakly so that a pending download does not keep a discarded adapter alive; once the
         * adapter has been collected, every callback skips the row update.
         */
        public Reference<LookEffectAdapter> adapterRef;

        public DownloadCallbacks(LookEffectAdapter adapter) {
            this.adapterRef = References.empty();
            // Starts from References.empty() and swaps in a WeakReference only when that empty
            // reference does not already point at the given adapter.
            if (adapterRef.get() != adapter)
                adapterRef = new WeakReference<>(adapter);
        }

        public void onDownloadFinished(@NonNull MakeupItemMetadata metadata) {
            LookEffectAdapter adapter = getAdapter();
            if (adapter != null) {
                adapter.removeActiveKey(metadata.getGuid());
                // indexOfKey returns -1 when the GUID is not among the shown rows, for example
                // when it sits inside a collapsed collection.
                adapter.notifyItemChanged(adapter.indexOfKey(metadata.getGuid()));
            }
        }

        public void onFilesRemoved(@NonNull MakeupItemMetadata metadata) {
            // The item folder is deleted before the row is refreshed, so the redrawn row already
            // sees the files as gone.
            FileUtils2.delete(new File(DownloadFolderHelper.getItemFolder(metadata)));
            LookEffectAdapter adapter = getAdapter();
            if (adapter != null) {
                adapter.removeActiveKey(metadata.getGuid());
                adapter.notifyItemChanged(adapter.indexOfKey(metadata.getGuid()));
            }
        }

        public void onDownloadProgress(@NonNull MakeupItemMetadata metadata, double progress) {
            LookEffectAdapter adapter = getAdapter();
            if (adapter != null) {
                // Passing progress as the change payload lets the bound row receive the new
                // fraction without a full rebind.
                adapter.notifyItemChanged(adapter.indexOfKey(metadata.getGuid()), progress);
            }
        }

        @Nullable
        public final LookEffectAdapter getAdapter() {
            return adapterRef.get();
        }
    }
}
