/*
 * Binds one look item in a FlexibleAdapter list. The constructor looks up the child views once,
 * and the other methods switch the thumbnail between a large grid photo and a small image, load
 * both through Glide, and show the download icon, progress bar or info area. Download status lives
 * in downloadState. The state classes do their view changes inside their constructors, so creating
 * one is what updates the views, and isDownloading tests the field's class to gate progress
 * updates. The show* methods change the same views directly but leave downloadState as it was.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IntRange;

import com.bumptech.glide.Glide;

import app.look.LookThumbHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import selection.SelectableViewHolder;

public final class CameraLookItemViewHolder2 extends SelectableViewHolder {

    public final String tag = "CameraLookItemViewHolder";
    public View effectItem;
    public View effectNone;

    public View effectDivider;
    public ImageView effectGridPhoto;
    public ImageView smallEffectImage;
    public View effectNewIcon;
    public TextView effectThumbName;
    public View effectDeleteIcon;
    public View effectDownloadIcon;

    /**
     * The download icon and these containers are dereferenced without null checks by the state
     * classes and the show* methods, so any layout used with those calls must contain them.
     */
    public View downloadItemProgressContainer;
    public ProgressBar downloadItemProgress;
    public View downloadItemInfoContainer;
    public ImageView lookHotSaleIcon;

    public ImageView lookFavoriteIcon;//喜爱标识

    public View shoppingCartButton;
    public View freeSampleButton;
    public ImageView effectGridCheck;

    public CameraLookItemViewHolder2(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);

        effectItem = itemView.findViewById(R.id.effectItem);
        effectNone = itemView.findViewById(R.id.effectNone);
        effectDivider = itemView.findViewById(R.id.effectDivider);
        effectGridPhoto = itemView.findViewById(R.id.effectGridPhoto);
        // The grid photo starts with the LookThumbHelper placeholder until bindItem loads the real
        // image.
        effectGridPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        effectGridPhoto.setImageResource(LookThumbHelper.getThumbRes());
        smallEffectImage = itemView.findViewById(R.id.smallEffectImage);
        // A null smallEffectImage means the layout has no small image; bindItem then always falls
        // back to the large photo.
        if (smallEffectImage != null) {
            smallEffectImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        effectNewIcon = itemView.findViewById(R.id.effectNewIcon);
        effectThumbName = itemView.findViewById(R.id.effectThumbName);
        effectDeleteIcon = itemView.findViewById(R.id.effectDeleteIcon);
        effectDownloadIcon = itemView.findViewById(R.id.effectDownloadIcon);
        downloadItemProgressContainer = itemView.findViewById(R.id.downloadItemProgressContainer);
        downloadItemProgress = itemView.findViewById(R.id.downloadItemProgress);
        downloadItemInfoContainer = itemView.findViewById(R.id.downloadItemInfoContainer);
        lookHotSaleIcon = itemView.findViewById(R.id.lookHotSaleIcon);
        lookFavoriteIcon = itemView.findViewById(R.id.lookFavoriteIcon);
        shoppingCartButton = itemView.findViewById(R.id.item_shopping_cart_button);
        freeSampleButton = itemView.findViewById(R.id.item_free_sample_button);
        effectGridCheck = itemView.findViewById(R.id.effectGridCheck);
    }

    /**
     * Swaps in a transparent color resource but keeps visibility; showDownloadCompleted also hides
     * the view separately.
     */
    public void resetHotSaleIcon() {
        if (lookHotSaleIcon != null) {
            lookHotSaleIcon.setImageResource(R.color.transparent);
        }
    }

    /**
     * Marker type: only the runtime class of the current instance is ever read, by isDownloading.
     */
    public interface DownloadState {
    }

    public class DownloadCompletedState implements DownloadState {
        public DownloadCompletedState() {
            getDownloadIcon(CameraLookItemViewHolder2.this).setVisibility(View.INVISIBLE);
            getDownloadInfoContainer(CameraLookItemViewHolder2.this).setVisibility(View.VISIBLE);
            getDownloadProgressContainer(CameraLookItemViewHolder2.this).setVisibility(View.GONE);
        }
    }

    /**
     * setDownloadProgress(0) runs before this object is stored in downloadState, so it resets the
     * bar only if the holder already held a DownloadingState; the container is shown either way.
     */
    public class DownloadingState implements DownloadState {
        public DownloadingState() {
            setDownloadProgress(0);
            getDownloadIcon(CameraLookItemViewHolder2.this).setVisibility(View.INVISIBLE);
            getDownloadInfoContainer(CameraLookItemViewHolder2.this).setVisibility(View.INVISIBLE);
            getDownloadProgressContainer(CameraLookItemViewHolder2.this).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the same view changes as showInPlaceDownload.
     */
    public class CanDownloadState implements DownloadState {
        public CanDownloadState() {
            getDownloadProgressContainer(CameraLookItemViewHolder2.this).setVisibility(View.GONE);
            getDownloadIcon(CameraLookItemViewHolder2.this).setBackgroundResource(R.drawable.btn_icon_inplace_download);
            getDownloadIcon(CameraLookItemViewHolder2.this).setVisibility(View.VISIBLE);
            getDownloadInfoContainer(CameraLookItemViewHolder2.this).setVisibility(View.VISIBLE);
        }
    }

    public DownloadState downloadState;

    /**
     * An enum value not listed falls to default and leaves both downloadState and the views as
     * they were. For example, DOWNLOADING stores a new DownloadingState, after which isDownloading
     * returns true.
     */
    public void setDownloadState(EffectItem.InPlaceDownloadState downloadState) {
        switch (downloadState) {
            case CAN_DOWNLOAD:
                this.downloadState = new CanDownloadState();
                break;
            case DOWNLOADING:
                this.downloadState = new DownloadingState();
                break;
            case DOWNLOAD_COMPLETED:
                this.downloadState = new DownloadCompletedState();
                break;
            default:
                break;
        }
    }

    public final void loadEffectImage(EffectItem look) {
        if (effectGridPhoto == null) {
            return;
        }
        if (look.getType() == EffectItem.Type.BUILD_IN) {
            String absolutePath = look.getImageUrl().replace("assets://", "file:///android_asset/");
            Glide.with(effectGridPhoto.getRootView()).load(Uri.parse(absolutePath))
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.store_natural_default)).into(effectGridPhoto);
        } else {//网络资源
            Glide.with(effectGridPhoto.getRootView())
                    .load(look.getImageUrl())
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.store_natural_default))
                    .into(effectGridPhoto);
        }

        // Hides the small image so only one of the two images shows; loadSmallImage swaps them
        // back.
        if (smallEffectImage != null) {
            smallEffectImage.setVisibility(View.GONE);
        }
        effectGridPhoto.setVisibility(View.VISIBLE);
    }

    /**
     * An expanded ExpandableItem, and any item in a layout with no smallEffectImage, gets the
     * large image. Every other item goes to loadSmallImage.
     */
    public void bindItem(EffectItem item) {
        // && binds tighter than ||, so the large image is used when there is no small image view,
        // or when the item is an ExpandableItem that is expanded.
        if (smallEffectImage == null || item instanceof EffectItem.ExpandableItem && ((EffectItem.ExpandableItem) item).isExpanded()) {
            loadEffectImage(item);
            return;
        }
        loadSmallImage(item);
    }

    /**
     * @see #downloadItemProgress
     */
    public void setDownloadProgress(@IntRange(from = 0, to = 100) int progress) {
        // Progress is ignored unless downloadState is a DownloadingState.
        if (!isDownloading()) {
            return;
        }
        // Out-of-range values are dropped, not clamped: 150 leaves the bar unchanged.
        if (progress < 0 || progress > 100) {
            return;
        }

        // Re-shows the container in case another call hid it while the download was still running.
        if (downloadItemProgressContainer.getVisibility() != View.VISIBLE) {
            downloadItemProgressContainer.setVisibility(View.VISIBLE);
        }
        downloadItemProgress.setProgress(progress);
    }

    public final void loadSmallImage(EffectItem look) {
        if (smallEffectImage == null) {
            return;
        }
        if (look.getType() == EffectItem.Type.BUILD_IN) {
            String absolutePath = look.getImageUrl().replace("assets://", "file:///android_asset/");
            Glide.with(smallEffectImage.getRootView()).load(Uri.parse(absolutePath))
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.store_natural_default)).into(smallEffectImage);
        } else {
            Glide.with(smallEffectImage.getRootView())
                    .load(look.getImageUrl())
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.store_natural_default))
                    .into(smallEffectImage);
        }

        // Hides the large photo so exactly one of the two images is visible.
        effectGridPhoto.setVisibility(View.GONE);
        smallEffectImage.setVisibility(View.VISIBLE);
    }

    /**
     * downloadState is not changed here, so isDownloading keeps its earlier answer.
     */
    public void showInPlaceDownload() {
        downloadItemProgressContainer.setVisibility(View.GONE);
        effectDownloadIcon.setBackgroundResource(R.drawable.btn_icon_inplace_download);
        effectDownloadIcon.setVisibility(View.VISIBLE);
        downloadItemInfoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike DownloadCompletedState, this also clears and hides the hot-sale badge.
     */
    public void showDownloadCompleted() {
        effectDownloadIcon.setVisibility(View.INVISIBLE);
        downloadItemInfoContainer.setVisibility(View.VISIBLE);
        downloadItemProgressContainer.setVisibility(View.GONE);
        resetHotSaleIcon();
        setHotSaleVisible(false);
    }

    /**
     * The reset to 0, and any later setDownloadProgress call, takes effect only once downloadState
     * is a DownloadingState, for example after setDownloadingState.
     */
    public void showDownloading() {
        setDownloadProgress(0);
        effectDownloadIcon.setVisibility(View.INVISIBLE);
        downloadItemInfoContainer.setVisibility(View.INVISIBLE);
        downloadItemProgressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * flag true makes the item and the none view invisible and shows the divider; false does the
     * reverse. The divider may be absent from the layout.
     */
    public void setItemsHidden(boolean flag) {
        effectItem.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
        effectNone.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
        if (effectDivider != null) {
            effectDivider.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * instanceof is false for null, so a holder with no state set reports not downloading.
     */
    public boolean isDownloading() {
        return downloadState instanceof DownloadingState;
    }

    public void setHotSaleVisible(boolean visible) {
        if (lookHotSaleIcon == null) {
            return;
        }
        final int hotSaleVisible = visible ? View.VISIBLE : View.INVISIBLE;
        lookHotSaleIcon.setVisibility(hotSaleVisible);
    }

    /**
     * visible true makes effectItem INVISIBLE and effectNone VISIBLE; false gives the reverse.
     */
    public void setEffectItemVisible(boolean visible) {
        effectItem.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        effectNone.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Static accessors that the inner state classes call with the enclosing holder.
     */
    public static View getDownloadProgressContainer(CameraLookItemViewHolder2 cameraLookItemViewHolder) {
        return cameraLookItemViewHolder.downloadItemProgressContainer;
    }

    public static View getDownloadIcon(CameraLookItemViewHolder2 holder) {
        return holder.effectDownloadIcon;
    }

    public static View getDownloadInfoContainer(CameraLookItemViewHolder2 holder) {
        return holder.downloadItemInfoContainer;
    }

    /**
     * Sets the state without touching any view, unlike setDownloadState(DOWNLOADING), which also
     * rearranges the download views.
     */
    public void setDownloadingState() {
        downloadState = new DownloadingState();
    }

    /**
     * The tag goes on the large grid photo only, not on smallEffectImage.
     */
    public void setThumbTag(Object tag) {
        effectGridPhoto.setTag(tag);
    }

    public void setThumbName(CharSequence name) {
        effectThumbName.setText(name);
    }

    public void setThumbNameVisibility(int visibility) {
        effectThumbName.setVisibility(visibility);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden new-icon badge takes no layout space.
     */
    public void setNewIconVisible(boolean visible) {
        final int isVisible = visible ? View.VISIBLE : View.GONE;
        effectNewIcon.setVisibility(isVisible);
    }
}
