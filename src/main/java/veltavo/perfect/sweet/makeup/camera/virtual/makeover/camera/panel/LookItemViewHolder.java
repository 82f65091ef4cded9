/*
 * View holder for one look thumbnail in a flexible list. The constructor looks up each child view
 * once, and setters then switch their visibility for selection, deletion, new-item, favourite,
 * hot-sale and shopping buttons. Download display has two routes: setDownloadState keeps a state
 * object whose constructor sets the icon, info and progress views, while the show* methods set the
 * same views directly without changing stateView. Progress updates are accepted only while
 * stateView is a DownloadingState, and the cart and free-sample buttons are mutually exclusive.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IntRange;

import app.appinfo.PfCommons;
import app.look.LookThumbHelper;
import eu.davidea.viewholders.FlexibleViewHolder;
import app.util.HangupListeners;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationLookHowToUnit;

import com.bumptech.glide.Glide;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public final class LookItemViewHolder extends FlexibleViewHolder {

    /**
     * The last state built by setDownloadState or markDownloading, null until one of them runs; it
     * is only read to tell whether a download is in progress.
     */
    public LookDownloadState stateView;

    public final String tag = "CameraLookItemViewHolder";

    public // Initialized in constructor
    ImageView gridPhotoView, hotSaleIcon;
    public // Initialized in constructor
    View cartButton, freeSampleButton;

    public ImageView favoriteIcon;

    public // Initialized in constructor
    View effectItemView, effectNoneView, deleteIconView, downloadIconView, progressContainer;
    public // Initialized in constructor
    View newIconView;
    public // Initialized in constructor
    View infoContainer;
    public // Initialized in constructor
    ProgressBar progressBar;
    public // Initialized in constructor
    TextView thumbNameText;
    public // Initialized in constructor
    ImageView gridCheckIcon;

    public void bindThumbnail(LookEffectItem item) {
        if (gridPhotoView != null) {
            item.loadThumbnail(gridPhotoView);
        }
    }

    public LookItemViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        effectItemView = view.findViewById(R.id.effectItem);
        effectNoneView = view.findViewById(R.id.effectNone);
        gridPhotoView = (ImageView) view.findViewById(R.id.effectGridPhoto);
        // The grid image is center-cropped and shows a placeholder thumbnail from LookThumbHelper
        // until bindThumbnail loads the real one.
        gridPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        gridPhotoView.setImageResource(LookThumbHelper.getThumbRes());
        newIconView = view.findViewById(R.id.effectNewIcon);
        thumbNameText = (TextView) view.findViewById(R.id.effectThumbName);
        deleteIconView = view.findViewById(R.id.effectDeleteIcon);
        downloadIconView = view.findViewById(R.id.effectDownloadIcon);
        progressContainer = view.findViewById(R.id.downloadItemProgressContainer);
        progressBar = (ProgressBar) view.findViewById(R.id.downloadItemProgress);
        infoContainer = view.findViewById(R.id.downloadItemInfoContainer);
        hotSaleIcon = (ImageView) view.findViewById(R.id.lookHotSaleIcon);
        favoriteIcon = (ImageView) view.findViewById(R.id.lookFavoriteIcon);
        cartButton = view.findViewById(R.id.item_shopping_cart_button);
        freeSampleButton = view.findViewById(R.id.item_free_sample_button);
        gridCheckIcon = (ImageView) view.findViewById(R.id.effectGridCheck);

    }

    public static View getProgressContainer(LookItemViewHolder holder) {
        return holder.progressContainer;
    }

    public static View getDownloadIcon(LookItemViewHolder holder) {
        return holder.downloadIconView;
    }

    public static View getInfoContainer(LookItemViewHolder holder) {
        return holder.infoContainer;
    }

    public interface LookDownloadState {
    }

    /**
     * Each state class applies its set of visibilities in its constructor, so creating one updates
     * the views at once; the object holds no data of its own.
     */
    public class CompletedState implements LookDownloadState {
        public CompletedState() {
            getDownloadIcon(LookItemViewHolder.this).setVisibility(View.INVISIBLE);
            getInfoContainer(LookItemViewHolder.this).setVisibility(View.VISIBLE);
            getProgressContainer(LookItemViewHolder.this).setVisibility(View.GONE);
        }
    }

    public class DownloadingState implements LookDownloadState {
        public DownloadingState() {
            // Progress is reset to 0 before the progress container is shown, so an earlier value
            // is not visible.
            progressBar.setProgress(0);
            getDownloadIcon(LookItemViewHolder.this).setVisibility(View.INVISIBLE);
            getInfoContainer(LookItemViewHolder.this).setVisibility(View.INVISIBLE);
            getProgressContainer(LookItemViewHolder.this).setVisibility(View.VISIBLE);
        }
    }

    public class CanDownloadState implements LookDownloadState {
        public CanDownloadState() {
            getProgressContainer(LookItemViewHolder.this).setVisibility(View.GONE);
            // The download-ready and locked states share the download icon view and differ only in
            // its background.
            getDownloadIcon(LookItemViewHolder.this).setBackgroundResource(R.drawable.btn_icon_inplace_download);
            getDownloadIcon(LookItemViewHolder.this).setVisibility(View.VISIBLE);
            getInfoContainer(LookItemViewHolder.this).setVisibility(View.VISIBLE);
        }
    }

    public class LockedState implements LookDownloadState {
        public LockedState() {
            getDownloadIcon(LookItemViewHolder.this).setBackgroundResource(R.drawable.lock_icon);
            getDownloadIcon(LookItemViewHolder.this).setVisibility(View.VISIBLE);
            getInfoContainer(LookItemViewHolder.this).setVisibility(View.VISIBLE);
            getProgressContainer(LookItemViewHolder.this).setVisibility(View.GONE);
        }
    }

    /**
     * Checks the last state object, not the views, so showDownloading alone does not make this
     * true.
     */
    public boolean isDownloading() {
        return stateView instanceof DownloadingState;
    }

    /**
     * Has the same effect as setDownloadState(DOWNLOADING).
     */
    public void markDownloading() {
        stateView = new LookItemViewHolder.DownloadingState();
    }

    public void setDownloadState(LookEffectItem.InPlaceDownloadState state) {
        // A state not listed in the switch leaves stateView and the views unchanged.
        switch (state) {
            case LOCKED:
                stateView = new LookItemViewHolder.LockedState();
                break;
            case CAN_DOWNLOAD:
                stateView = new LookItemViewHolder.CanDownloadState();
                break;
            case DOWNLOADING:
                stateView = new LookItemViewHolder.DownloadingState();
                break;
            case DOWNLOAD_COMPLETED:
                stateView = new LookItemViewHolder.CompletedState();
                break;
        }
    }

    public void setDownloadProgress(@IntRange int progress) {
        // Ignored unless stateView is a DownloadingState. Values outside 0..100 are dropped: 120
        // leaves the bar as it was, while 50 shows the container if it is hidden and sets 50.
        if (!isDownloading())
            return;

        if (progress >= 0 && progress <= 100) {
            if (progressContainer.getVisibility() != View.VISIBLE)
                progressContainer.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
    }

    public void showDownloadReady() {
        progressContainer.setVisibility(View.GONE);
        downloadIconView.setBackgroundResource(R.drawable.btn_icon_inplace_download);
        downloadIconView.setVisibility(View.VISIBLE);
        infoContainer.setVisibility(View.VISIBLE);
    }

    public void showDownloading() {
        // The reset to 0 only applies when stateView is already a DownloadingState; otherwise the
        // bar keeps its value.
        setDownloadProgress(0);
        downloadIconView.setVisibility(View.INVISIBLE);
        infoContainer.setVisibility(View.INVISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    public void showDownloaded() {
        downloadIconView.setVisibility(View.INVISIBLE);
        infoContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        // Once the look is downloaded, the hot-sale image is cleared and its icon hidden.
        hideHotSale();
        setHotSaleVisible(false);
    }

    public void showCheckedThumbnail() {
        // When a consultation brand id is set, the check icon keeps its current drawable.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            return;
        }
        gridCheckIcon.setImageResource(R.drawable.image_selector_camera_thumbnail_selected);
    }

    public void showCheckedVideoThumbnail() {
        // When a consultation brand id is set, the check icon keeps its current drawable.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            return;
        }
        gridCheckIcon.setImageResource(R.drawable.image_selector_camera_thumbnail_selected_video);
    }

    public void setFreeSampleVisible(boolean visible) {
        // Showing the free-sample button hides the cart button. This cannot recurse, because each
        // setter calls the other only with false, which just hides.
        if (visible) {
            freeSampleButton.setVisibility(View.VISIBLE);
            setCartButtonVisible(false);
        } else {
            freeSampleButton.setVisibility(View.GONE);
        }
    }

    public void setCartButtonVisible(boolean visible) {
        if (visible) {
            cartButton.setVisibility(View.VISIBLE);
            setFreeSampleVisible(false);
        } else {
            cartButton.setVisibility(View.GONE);
        }
    }

    public void setFavoriteVisible(boolean visible) {
        if (favoriteIcon != null) {
            // Both optional icons are null-checked, and when hidden they use INVISIBLE so their
            // space is kept.
            favoriteIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setHotSaleVisible(boolean visible) {
        if (hotSaleIcon == null) {
            return;
        }
        hotSaleIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void showLookButton(ConsultationLookHowToUnit.LookButtonType lookButtonType) {
        // Other button types change nothing, so a button shown earlier stays visible.
        switch (lookButtonType) {
            case FREE_GIFT:
                setFreeSampleVisible(true);
                break;
            case SHOPPING_CART:
                setCartButtonVisible(true);
                break;
            default:
                break;
        }
    }

    public void setEffectSelected(boolean isSelected) {
        // Selection swaps the two views: selected shows effectNoneView and hides effectItemView,
        // and both use INVISIBLE so the layout size holds.
        effectItemView.setVisibility(isSelected ? View.INVISIBLE : View.VISIBLE);
        effectNoneView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
    }

    public void loadHotSaleIcon(Uri uri) {
        if (hotSaleIcon == null) {
            return;
        }
        // Glide is only started while the holder's activity is alive; a null uri loads the
        // built-in hot-sale drawable.
        if (HangupListeners.activityAlive(PfCommons.getCurrentActivity(getContentView().getContext())).isAlive()) {
            if (uri == null) {
                Glide.with(getContentView())
                        .load(R.drawable.icon_hotsale)
                        .into(hotSaleIcon);
            } else {
                Glide.with(getContentView())
                        .load(uri)
                        .into(hotSaleIcon);
            }
        }
    }

    public void hideHotSale() {
        if (hotSaleIcon != null)
            hotSaleIcon.setImageResource(R.color.transparent);
    }

    public void setDeleteVisible(boolean visible) {
        // Delete and new icons use GONE when hidden, unlike the favourite and hot-sale icons.
        final int visibility = ((visible) ? View.VISIBLE : View.GONE);
        deleteIconView.setVisibility(visibility);
    }

    public void setNewIconVisible(boolean visible) {
        final int visibility = ((visible) ? View.VISIBLE : View.GONE);
        newIconView.setVisibility(visibility);
    }

    public void setThumbName(CharSequence name) {
        thumbNameText.setText(name);
    }

    public void setThumbTag(Object obj) {
        // The tag is stored on the grid image view, not on the item view.
        gridPhotoView.setTag(obj);
    }
}
