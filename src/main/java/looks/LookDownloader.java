package looks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pf.common.network.DownloadTask;
import com.pf.ymk.model.YMKPrimitiveData;

import app.content.LookDownloadHelper;
import app.renretor.LooksImageAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;

/**
 * Downloads of single looks from the editor's look grid: the started download task of a look, and
 * the listener that shows its progress on the look's row and clears the row's downloading mark when
 * the download ends.
 */
public final class LookDownloader {

    private LookDownloader() {
    }

    /** Starts the look's download (high priority, registered under the look's guid) and returns it. */
    public static DownloadTask download(@NonNull MakeupItemMetadata metadata, @Nullable YMKPrimitiveData.SourceType sourceType) {
        return LookDownloadHelper.createDownloadTask(metadata, sourceType);
    }

    /** Reports a look's download on the grid that shows it (whatever adapter the grid has then). */
    public static class ProgressListener {
        private final RecyclerView gridView;

        public ProgressListener(@NonNull RecyclerView gridView) {
            this.gridView = gridView;
        }

        /** progress: 0..1. */
        public void onProgress(@NonNull MakeupItemMetadata metadata, double progress) {
            LooksImageAdapter<?> adapter = adapter();
            if (adapter != null) {
                adapter.updateDownloadProgress(metadata.getGuid(), gridView, progress);
            }
        }

        public void onComplete(@NonNull MakeupItemMetadata metadata) {
            finish(metadata);
        }

        public void onError(@NonNull MakeupItemMetadata metadata) {
            finish(metadata);
        }

        private void finish(MakeupItemMetadata metadata) {
            LooksImageAdapter<?> adapter = adapter();
            if (adapter != null) {
                adapter.removePending(metadata.getGuid());
                int position = adapter.indexOfGuid(metadata.getGuid());
                if (position >= 0) {
                    adapter.notifyItemChanged(position);
                }
            }
        }

        @Nullable
        private LooksImageAdapter<?> adapter() {
            RecyclerView.Adapter<?> adapter = gridView.getAdapter();
            return adapter instanceof LooksImageAdapter ? (LooksImageAdapter<?>) adapter : null;
        }
    }
}
