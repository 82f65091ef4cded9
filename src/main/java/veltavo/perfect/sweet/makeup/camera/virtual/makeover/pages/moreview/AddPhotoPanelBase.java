/*
 * Shows a large preview dialog for one makeup item, with its thumbnail, title, description, mode
 * text, lock icon and a download button whose label follows the item's download state. bindViews
 * looks up the views under the root and wires the click listeners, show fills them from the item's
 * metadata and grid item and makes the root visible, and hide notifies the close listener, drops
 * the thumbnail and hides the dialog. Once the item is downloaded, the download button applies the
 * template to the camera or the edit view, or opens a chooser menu guarded by a barrier view.
 * Download results arrive through WeakDownloadCallback, which refreshes the button only while the
 * panel is still reachable and the result's id matches the grid item's status.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.moreview;

import android.app.Activity;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.MakeupItemTreeManager;

import com.bumptech.glide.Glide;
import com.pf.common.utility.Log;

import checks.Preconditions2;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.CancellationException;

import w.BarrierView;

public class AddPhotoPanelBase {
    /**
     * Assigned only by show; the photo and template click listeners dereference it, so show must
     * run before any of them fire.
     */
    public DownloadGridItem gridItem;

    public interface CloseListener {
        void onClose();
    }

    public final Activity activity;
    public View rootView;
    public View dialogView;
    public View takePhotoButton;
    public View selectPhotoButton;
    public ImageView thumbImage;
    public BarrierView barrierView;
    public CloseListener closeListener;
    public TextView titleText;
    public TextView descriptionText;
    public TextView templateModeText;
    public Button downloadButton;
    public View closeButton;
    public View lockIcon;
    public View useTemplateMenu;
    /**
     * Holds the panel through a weak reference, so passing it to downloads does not keep the panel
     * reachable; it is recreated on every bindViews call.
     */
    public WeakDownloadCallback downloadCallback;
    public MakeupItemMetadata metadata = null;

    public MakeupItemTreeManager.DisplayMakeupType displayType = null;


    /**
     * Views are bound before the activity is null-checked; bindViews does not touch the activity.
     */
    public AddPhotoPanelBase(Activity activity, View rootView) {
        bindViews(rootView);
        this.activity = Preconditions2.checkNotNull(activity);
    }

    /**
     * The close listener runs first, then the thumbnail bitmap is released so the large preview
     * image is not held while the dialog is hidden.
     */
    public void hide() {
        if (closeListener != null) {
            closeListener.onClose();
        }
        this.thumbImage.setImageBitmap(null);
        this.thumbImage.destroyDrawingCache();

        if (this.useTemplateMenu != null) {
            this.useTemplateMenu.setVisibility(View.INVISIBLE);
        }
        this.rootView.setVisibility(View.INVISIBLE);
    }


    /**
     * All views except the template menu are looked up by id and used at once. The template menu
     * is optional: without it, the photo and camera buttons stay null and get no listeners.
     */
    public final void bindViews(View rootView) {
        this.rootView = rootView;
        dialogView = this.rootView.findViewById(R.id.extraLargeThumbDialog);
        thumbImage = (ImageView) this.rootView.findViewById(R.id.extraLargeThumbView);
        downloadButton = (Button) this.rootView.findViewById(R.id.extraLargeThumbDownloadBtn);
        closeButton = this.rootView.findViewById(R.id.extraLargeThumbCloseBtn);
        lockIcon = this.rootView.findViewById(R.id.extraLargeThumbmDownloadLockIcon);
        titleText = this.rootView.findViewById(R.id.DownloadItemTitle);
        descriptionText = this.rootView.findViewById(R.id.DownloadItemDescription);
        templateModeText = this.rootView.findViewById(R.id.TemplateModeTitle);
        barrierView = this.rootView.findViewById(R.id.lookDialogBarrierView);

        // Lets a long description scroll inside its TextView instead of being cut off.
        descriptionText.setMovementMethod(new ScrollingMovementMethod());
        downloadButton.setOnClickListener(downloadClickListener);
        closeButton.setOnClickListener(closeClickListener);

        useTemplateMenu = this.rootView.findViewById(R.id.useTemplateMenu);
        if (useTemplateMenu != null) {
            selectPhotoButton = useTemplateMenu.findViewById(R.id.selectPhotoBtn);
            takePhotoButton = useTemplateMenu.findViewById(R.id.takePhotoBtn);

            selectPhotoButton.setOnClickListener(selectPhotoClickListener);
            takePhotoButton.setOnClickListener(takePhotoClickListener);
        }

        downloadCallback = new WeakDownloadCallback(this);
    }


    /**
     * The grid item's tag must be a DownloadItemStatus, because it is cast directly. When info is
     * null, only the button state is updated and the root is shown, so the previous item's image
     * and texts stay on screen.
     */
    public void show(final MakeupItemMetadata info, DownloadGridItem downloadGridItem, MakeupItemTreeManager.DisplayMakeupType displayType) {
        metadata = info;
        gridItem = downloadGridItem;
        this.displayType = displayType;

        DownloadItemStatus status = (DownloadItemStatus) downloadGridItem.getTag();
        downloadButton.setTag(gridItem);
        updateButtonState(status.getState());

        if (metadata != null) {
            // Clears the old bitmap before Glide loads the new URL, so the previous item's image
            // does not show while loading.
            thumbImage.setImageBitmap(null);
            String path = this.metadata.getThumbnailUrl().toString();
            Glide.with(activity)
                    .load(Uri.parse(path))
                    .into(thumbImage);

            titleText.setText(metadata.getName());
            descriptionText.setText(metadata.getDescription());
            updateTemplateModeText();

            if (info.isLocked()) {
                lockIcon.setVisibility(View.VISIBLE);
            } else {
                lockIcon.setVisibility(View.INVISIBLE);
            }
        }
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets earlier barriers first, so views from a previous call do not keep capturing touches.
     */
    public void showBarrier(Iterable<View> views, @NonNull BarrierView.OnBarrierTouchListener listener) {
        Log.debug("DownloadLooksViewHolder", "Show Barrier View");
        barrierView.resetBarriers();
        barrierView.addBarrierViews(views);
        barrierView.setOnBarrierTouchListener(listener);
        barrierView.setVisibility(View.VISIBLE);
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @NonNull
    public DownloadItemUtility.DownloadCallback getDownloadCallback() {
        return downloadCallback;
    }

    public View.OnClickListener selectPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            gridItem.useTemplate(DownloadItemUtility.UseTemplateTarget.EditView);
            hide();
        }
    };
    public View.OnClickListener takePhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gridItem.useTemplate(DownloadItemUtility.UseTemplateTarget.Camera);
            hide();
        }
    };

    public View.OnClickListener downloadClickListener = new View.OnClickListener() {

        // Touches inside the barrier views do nothing here; a touch outside them closes both the
        // template menu and the barrier. Both paths return false.
        private boolean onBarrierTouch(View view, MotionEvent event, boolean inside) {
            if (inside) {
                Log.debug("DownloadLooksViewHolder", "downloadBtnClick, isInside");
                return false;
            }

            Log.debug("DownloadLooksViewHolder", "downloadBtnClick, not isInside");
            barrierView.setVisibility(View.GONE);
            useTemplateMenu.setVisibility(View.INVISIBLE);
            return false;
        }

        @Override
        public void onClick(View v) {

            if (metadata != null && gridItem != null) {
                DownloadItemStatus status = (DownloadItemStatus) gridItem.getTag();
                if (status.getState() == DownloadGridItem.DownloadState.Downloaded) {

                    // Live mode or a camera-only item goes to the camera, and Edit mode or a
                    // photo-only item goes to the edit view. Any other case toggles the menu: for
                    // example, mode All with an item that supports both photo and camera makes
                    // both checks false.
                    if (displayType == MakeupItemTreeManager.DisplayMakeupType.Live || canUseCamera()) {
                        gridItem.useTemplate(DownloadItemUtility.UseTemplateTarget.Camera);
                    } else if (displayType == MakeupItemTreeManager.DisplayMakeupType.Edit  || canUseEditView()) {
                        gridItem.useTemplate(DownloadItemUtility.UseTemplateTarget.EditView);
                    } else {
                        if (useTemplateMenu.getVisibility() == View.VISIBLE) {
                            useTemplateMenu.setVisibility(View.INVISIBLE);
                            barrierView.setVisibility(View.GONE);
                        } else {
                            useTemplateMenu.setVisibility(View.VISIBLE);
                            showBarrier(Arrays.asList(v, useTemplateMenu), this::onBarrierTouch);
                        }
                        // Returns without hide so the panel stays open while the user picks from
                        // the menu.
                        return;
                    }
                    hide();
                } else {
                    // Every state other than Downloaded goes through toggleDownload, and the panel
                    // closes at once; the result comes back later through the download callback.
                    gridItem.toggleDownload();
                    hide();
                }
            }
        }

        private boolean canUseEditView() {
            return !metadata.supportsCamera() && metadata.supportsPhoto();
        }

        private boolean canUseCamera() {
            return metadata.supportsCamera() && !metadata.supportsPhoto();
        }
    };

    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // hide below repeats these two steps and also notifies the close listener and releases
            // the thumbnail.
            if (useTemplateMenu != null)
                useTemplateMenu.setVisibility(View.INVISIBLE);
            rootView.setVisibility(View.INVISIBLE);
            hide();
        }
    };

    /**
     * The button is selected only in Downloaded, and disabled only in Init; any state not listed
     * leaves the button unchanged.
     */
    public final void updateButtonState(DownloadGridItem.DownloadState state) {
        switch (state) {
            case Init:
                downloadButton.setEnabled(false);
                downloadButton.setSelected(false);
                downloadButton.setText(R.string.more_loading);
                break;
            case CanDownload:
                downloadButton.setEnabled(true);
                downloadButton.setSelected(false);
                downloadButton.setText(R.string.more_download);
                break;
            case Downloading:
                downloadButton.setEnabled(true); // User can cancel download
                downloadButton.setSelected(false);
                downloadButton.setText(R.string.common_Cancel);
                break;
            case Downloaded:
                downloadButton.setEnabled(true);
                downloadButton.setSelected(true);
                downloadButton.setText(R.string.common_Use);
                break;
            case Error:
                downloadButton.setEnabled(true);
                downloadButton.setSelected(false);
                downloadButton.setText(R.string.more_retry);
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in order: photo-only first, then both modes, then photo alone, then camera
     * alone. If none matches, the text set for the previous item stays.
     */
    public final void updateTemplateModeText() {
        if (templateModeText == null) {
            return;
        }

        if (metadata == null) {
            return;
        }

        if (metadata.isPhotoOnly()) {
            templateModeText.setText(R.string.for_photo);
        } else if (metadata.supportsPhoto() && metadata.supportsCamera()) {
            templateModeText.setText(R.string.for_photo_makeup_cam);
        } else if (metadata.supportsPhoto()) {
            templateModeText.setText(R.string.for_photo);
        } else if (metadata.supportsCamera()) {
            templateModeText.setText(R.string.for_makeup_cam);
        }
    }

    /**
     * Results for items other than the one whose status is on the grid item are ignored, by
     * comparing ids.
     */
    public final void onDownloadStateChanged(MakeupItemMetadata info, DownloadGridItem.DownloadState state) {
        DownloadItemStatus status = (DownloadItemStatus) gridItem.getTag();
        if (info.getId() == status.getDownloadId()) {
            updateButtonState(state);
        }
    }

    public static final class WeakDownloadCallback implements DownloadItemUtility.DownloadCallback {

        public final WeakReference<AddPhotoPanelBase> holder;

        public WeakDownloadCallback(AddPhotoPanelBase AddPhotoPanelBase) {
            this.holder = new WeakReference<>(AddPhotoPanelBase);
        }

        /**
         * Progress is ignored; the button changes only when a download completes or fails.
         */
        @Override
        public void onProgress(@NonNull MakeupItemMetadata metadata, double v) {

        }

        @Override
        public void onError(@NonNull MakeupItemMetadata metadata, Throwable throwable) {
            AddPhotoPanelBase addPhotoPanelBase = holder.get();
            if (addPhotoPanelBase != null)
                addPhotoPanelBase.onDownloadStateChanged(metadata, toDownloadState(throwable));
        }

        @Override
        public void onComplete(@NonNull MakeupItemMetadata metadata) {
            AddPhotoPanelBase addPhotoPanelBase = holder.get();
            if (addPhotoPanelBase != null)
                addPhotoPanelBase.onDownloadStateChanged(metadata, DownloadGridItem.DownloadState.Downloaded);
        }

        /**
         * A cancellation puts the button back to Download; any other failure shows Retry.
         */
        public final DownloadGridItem.DownloadState toDownloadState(Throwable t) {
            return t instanceof CancellationException ? DownloadGridItem.DownloadState.CanDownload : DownloadGridItem.DownloadState.Error;
        }
    }
}
