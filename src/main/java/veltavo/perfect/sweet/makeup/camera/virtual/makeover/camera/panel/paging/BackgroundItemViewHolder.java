/*
 * Binds one background cell in the background list: it loads the cell's image with Glide and shows
 * one of three download looks (can download, downloading, completed) on the same download icon,
 * info container and progress views. Each DownloadState inner class applies its look in its
 * constructor, so assigning a new state object both records and paints the state. The show*
 * methods paint the same looks without changing state, and updateProgress moves the bar only while
 * the recorded state is DownloadingState.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.IntRange;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.bumptech.glide.Glide;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import selection.SelectableViewHolder;

public final class BackgroundItemViewHolder extends SelectableViewHolder {

    public final String tag = "BackgroundItemViewHolder";
    public final View itemView;
    public final ImageView imageView;
    public final View downloadIcon;
    public final View progressContainer;
    public final ProgressBar progressBar;
    public final View noneView;
    /**
     * Only isDownloading reads this; it is replaced by bindDownloadState or setDownloadingState
     * and starts as null, which counts as not downloading.
     */
    public DownloadState state;
    public final View infoContainer;
    public final ImageView premiumIcon;
    public final View shopButton;
    public final View photoPickIcon;

    public interface DownloadState {
    }

    public class CanDownloadState implements BackgroundItemViewHolder.DownloadState {
        public CanDownloadState() {
            BackgroundItemViewHolder.getProgressContainer(BackgroundItemViewHolder.this).setVisibility(View.GONE);
            BackgroundItemViewHolder.getDownloadIcon(BackgroundItemViewHolder.this).setBackgroundResource(R.drawable.btn_icon_inplace_download);
            BackgroundItemViewHolder.getDownloadIcon(BackgroundItemViewHolder.this).setVisibility(View.VISIBLE);
            BackgroundItemViewHolder.getInfoContainer(BackgroundItemViewHolder.this).setVisibility(View.VISIBLE);
        }
    }

    public class DownloadingState implements BackgroundItemViewHolder.DownloadState {
        public DownloadingState() {
            // At this point the outer state still holds the previous object, because the
            // constructor runs before the assignment, so this reset only moves the bar when the
            // previous state was already a DownloadingState.
            BackgroundItemViewHolder.this.updateProgress(0);
            BackgroundItemViewHolder.getDownloadIcon(BackgroundItemViewHolder.this).setVisibility(View.INVISIBLE);
            BackgroundItemViewHolder.getInfoContainer(BackgroundItemViewHolder.this).setVisibility(View.INVISIBLE);
            BackgroundItemViewHolder.getProgressContainer(BackgroundItemViewHolder.this).setVisibility(View.VISIBLE);
        }
    }

    public class CompletedState implements BackgroundItemViewHolder.DownloadState {
        public CompletedState() {
            BackgroundItemViewHolder.getDownloadIcon(BackgroundItemViewHolder.this).setVisibility(View.INVISIBLE);
            BackgroundItemViewHolder.getInfoContainer(BackgroundItemViewHolder.this).setVisibility(View.VISIBLE);
            BackgroundItemViewHolder.getProgressContainer(BackgroundItemViewHolder.this).setVisibility(View.GONE);
        }
    }

    /**
     * These static accessors let the inner state classes reach the outer holder's views.
     */
    public static View getProgressContainer(BackgroundItemViewHolder viewHolder) {
        return viewHolder.progressContainer;
    }

    public static View getDownloadIcon(BackgroundItemViewHolder viewHolder) {
        return viewHolder.downloadIcon;
    }

    public static View getInfoContainer(BackgroundItemViewHolder viewHolder) {
        return viewHolder.infoContainer;
    }

    public boolean isDownloading() {
        return this.state instanceof BackgroundItemViewHolder.DownloadingState;
    }

    public void setDownloadingState() {
        this.state = new BackgroundItemViewHolder.DownloadingState();
    }

    /**
     * Values outside 0–100 are ignored, as is any call made while not in DownloadingState; if the
     * progress container was hidden, it is shown again before the bar is set.
     */
    public void updateProgress(@IntRange(from = 0, to = 100) int progress) {
        if (this.isDownloading()) {
            if (progress >= 0 && progress <= 100) {
                if (getProgressContainer(this).getVisibility() != View.VISIBLE) {
                    getProgressContainer(this).setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
            }
        }
    }

    public void setNoneVisible(boolean visible) {
        // true shows the empty placeholder and removes the item with GONE, so it takes no layout
        // space; false does the reverse.
        itemView.setVisibility(visible ? View.GONE : View.VISIBLE);
        noneView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showDownloadIdle() {
        this.progressContainer.setVisibility(View.GONE);
        this.downloadIcon.setBackgroundResource(R.drawable.btn_icon_inplace_download);
        this.downloadIcon.setVisibility(View.VISIBLE);
        this.infoContainer.setVisibility(View.VISIBLE);

    }

    /**
     * This also hides the premium icon, so a downloaded background no longer shows the premium
     * mark.
     */
    public void showCompleted() {
        downloadIcon.setVisibility(View.INVISIBLE);
        infoContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        setPremiumVisible(false);
    }

    public void showDownloading() {
        // This reset only moves the bar when state is already DownloadingState; call
        // setDownloadingState first if the bar must restart from 0.
        updateProgress(0);
        downloadIcon.setVisibility(View.INVISIBLE);
        infoContainer.setVisibility(View.INVISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    public void setImageTag(Object tag) {
        imageView.setTag(tag);
    }

    public void setPhotoPickVisible(boolean visible) {
        // INVISIBLE instead of GONE keeps the icon's space, so the cell layout does not shift when
        // it toggles; the premium and shop setters below do the same.
        photoPickIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPremiumVisible(boolean visible) {
        premiumIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setShopButtonVisible(boolean visible) {
        shopButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void bindDownloadState(BackgroundItem.InPlaceDownloadState downloadState) {
        // Any other enum value leaves the previous state and visuals untouched.
        switch (downloadState) {
            case CAN_DOWNLOAD:
                this.state = new BackgroundItemViewHolder.CanDownloadState();
                break;
            case DOWNLOADING:
                this.state = new BackgroundItemViewHolder.DownloadingState();
                break;
            case DOWNLOAD_COMPLETED:
                this.state = new BackgroundItemViewHolder.CompletedState();
                break;
            default:
                break;
        }
    }

    public BackgroundItemViewHolder(View root, FlexibleAdapter adapter) {
        super(root, adapter);
        // The cell layout must contain every id looked up here; the image view gets CENTER_CROP so
        // thumbnails fill the cell.
        itemView = root.findViewById(R.id.backgroundItem);
        noneView = root.findViewById(R.id.backgroundNone);
        imageView = (ImageView) root.findViewById(R.id.backgroundImage);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        downloadIcon = root.findViewById(R.id.backgroundDownloadIcon);
        progressContainer = root.findViewById(R.id.downloadItemProgressContainer);
        progressBar = (ProgressBar) root.findViewById(R.id.downloadItemProgress);
        infoContainer = root.findViewById(R.id.downloadItemInfoContainer);
        premiumIcon = (ImageView) root.findViewById(R.id.premiumIcon);
        shopButton = root.findViewById(R.id.shopButton);
        photoPickIcon = root.findViewById(R.id.photoPickIcon);
    }

    @SuppressLint("CheckResult")
    public void bindItem(BackgroundItem item) {
        if (imageView == null)
            return;

        com.bumptech.glide.request.RequestOptions options;
        // Photo-pick cells get a white placeholder and all other cells get the store default
        // drawable while the image loads.
        if (item.getType() == BackgroundItem.Type.PHOTO_PICK) {
            options = new com.bumptech.glide.request.RequestOptions().placeholder(R.color.white);
        } else {
            options = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.store_natural_default);
        }

        if (item.getType() == BackgroundItem.Type.BUILD_IN) {
            String newPath = item.getPath().replace("assets://", "file:///android_asset/");
            Glide.with(imageView.getRootView())
                    .load(Uri.parse(newPath))
                    .apply(options)
                    .into(imageView);
        } else if (item.getBitmap() != null) {
            Glide.with(imageView.getRootView())
                    .load(item.getBitmap())
                    .apply(options)
                    .into(imageView);
        } else {
            // Custom items load from a path that can keep the same name after the file changes, so
            // the last-modified value is used as the cache signature to force a reload when the
            // file is rewritten.
            if (item instanceof BackgroundItem.CustomBackgroundItem)
                options.signature(new com.bumptech.glide.signature.ObjectKey(((BackgroundItem.CustomBackgroundItem)item).getLastModified()));

            Glide.with(imageView.getRootView())
                    .load(item.getPath())
                    .apply(options)
                    .into(imageView);
        }
        imageView.setVisibility(View.VISIBLE);


    }
}
