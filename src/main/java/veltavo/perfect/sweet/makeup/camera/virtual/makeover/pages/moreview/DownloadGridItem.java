package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.moreview;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import intents.ActivityLauncher;
import tasks.TaskEventSink;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;

/**
 * One item of the extras store's download grid. Its tag is the item's DownloadItemStatus; the
 * download button starts or cancels the item's download, and a downloaded look opens in the
 * camera or on a photo.
 */
public class DownloadGridItem extends FrameLayout {

    public enum DownloadState {
        Init, CanDownload, Downloading, Downloaded, Error
    }

    /** How the item's cell is laid out. */
    public enum LayoutType {
        LOOK, EYE_SHADOW;

        /** The item row's layout: a title and the menu strip the previews go in. */
        public int getLayoutId() {
            return veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.layout.view_item_download_child;
        }
    }

    @Nullable
    public MakeupItemMetadata metadata;
    @Nullable
    public DownloadItemUtility.DownloadHelper downloadHelper;
    public long categoryId = -1L;
    public CategoryType categoryType = CategoryType.LOOKS;

    public DownloadGridItem(@NonNull Context context) {
        super(context);
        DownloadItemStatus status = new DownloadItemStatus();
        status.setState(DownloadState.Init);
        setTag(status);
    }

    public DownloadItemStatus getStatus() {
        return (DownloadItemStatus) getTag();
    }

    /** Shows the item; its state is Downloading while a download runs, Downloaded once it is kept. */
    public void bind(@NonNull MakeupItemMetadata metadata, @NonNull DownloadItemUtility.DownloadHelper helper,
                     long categoryId, @NonNull CategoryType categoryType, boolean downloaded) {
        this.metadata = metadata;
        this.downloadHelper = helper;
        this.categoryId = categoryId;
        this.categoryType = categoryType;
        getStatus().setDownloadId(metadata.getId());
        getStatus().setState(helper.isDownloading(metadata) ? DownloadState.Downloading
                : downloaded ? DownloadState.Downloaded : DownloadState.CanDownload);
    }

    /** Starts the item's download, or cancels the one running. */
    public void toggleDownload() {
        if (metadata == null || downloadHelper == null) {
            return;
        }
        DownloadItemStatus status = getStatus();
        if (status.getState() == DownloadState.Downloading) {
            downloadHelper.cancel(metadata);
            status.setState(DownloadState.CanDownload);
        } else if (status.getState() != DownloadState.Downloaded && status.getState() != DownloadState.Init) {
            status.setState(DownloadState.Downloading);
            downloadHelper.download(categoryId, categoryType, metadata, TaskEventSink.NONE);
        }
    }

    /** Opens the downloaded look in the camera or, to pick a photo, in the photo editor. */
    public void useTemplate(@NonNull DownloadItemUtility.UseTemplateTarget target) {
        if (metadata == null || getStatus().getState() != DownloadState.Downloaded) {
            return;
        }
        Intent intent = new Intent().putExtra("extra_look_guid", metadata.getGuid());
        if (target == DownloadItemUtility.UseTemplateTarget.Camera) {
            ActivityLauncher.startCamera(getContext(), intent);
        } else {
            getContext().startActivity(ActivityLauncher.createLibraryPickerIntent(getContext(), intent, null));
        }
    }
}
