/*
 * Binds one look cell in the camera look list: its thumbnail, name, new/lock/favorite/hot-sale
 * icons, shop or free-sample button, and a four-way download look (locked, can download,
 * downloading, completed). As in the background holder, each DownloadState inner class paints its
 * look in its constructor, and the show* methods paint looks without touching state. Many views
 * are looked up optionally and null-checked before use, so one holder works for layouts that lack
 * them. The cart and free-sample buttons are kept mutually exclusive by their setters.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IntRange;

import app.appinfo.PfCommons;
import app.util.HangupListeners;
import app.look.LookThumbHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationLookHowToUnit;

import com.bumptech.glide.Glide;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import selection.SelectableViewHolder;

public final class CameraLookItemViewHolder extends SelectableViewHolder {

    public final String tag = "CameraLookItemViewHolder";
    /**
     * Views are non-final here so they can be reassigned; hotSaleIcon, favoriteIcon, lockIcon,
     * divider and infoContainer are null-checked where they are used, so a layout may omit them.
     */
    public View divider;
    public View itemView;
    public ImageView thumbnail;
    public View newIcon;
    public TextView nameText;
    public View deleteIcon;
    public View lockIcon;
    public View downloadIcon;
    public View progressContainer;
    public ProgressBar progressBar;
    public View noneView;
    /**
     * Read only by isDownloading; starts as null, which counts as not downloading.
     */
    public CameraLookItemViewHolder.DownloadState state;
    public ImageView favoriteIcon;
    public ImageView hotSaleIcon;
    public View cartButton;
    public View freeSampleButton;
    public View infoContainer;
    public ImageView checkIcon;

    public interface DownloadState {
    }

    public class CanDownloadState implements CameraLookItemViewHolder.DownloadState {
        public CanDownloadState() {
            CameraLookItemViewHolder.getProgressContainer(CameraLookItemViewHolder.this).setVisibility(View.GONE);
            CameraLookItemViewHolder.getDownloadIcon(CameraLookItemViewHolder.this).setBackgroundResource(R.drawable.btn_icon_inplace_download);
            CameraLookItemViewHolder.getDownloadIcon(CameraLookItemViewHolder.this).setVisibility(View.VISIBLE);
            CameraLookItemViewHolder.getInfoContainer(CameraLookItemViewHolder.this).setVisibility(View.VISIBLE);
        }
    }

    public class LockedState implements CameraLookItemViewHolder.DownloadState {
        public LockedState() {
            // A locked look reuses the download icon slot with a lock drawable instead of the
            // download arrow.
            CameraLookItemViewHolder.getDownloadIcon(CameraLookItemViewHolder.this).setBackgroundResource(R.drawable.lock_icon);
            CameraLookItemViewHolder.getDownloadIcon(CameraLookItemViewHolder.this).setVisibility(View.VISIBLE);
            CameraLookItemViewHolder.getInfoContainer(CameraLookItemViewHolder.this).setVisibility(View.VISIBLE);
            CameraLookItemViewHolder.getProgressContainer(CameraLookItemViewHolder.this).setVisibility(View.GONE);
        }
    }

    public class DownloadingState implements CameraLookItemViewHolder.DownloadState {
        public DownloadingState() {
            // The constructor runs before state is reassigned, so this reset only takes effect
            // when the previous state was already a DownloadingState.
            CameraLookItemViewHolder.this.updateProgress(0);
            CameraLookItemViewHolder.getDownloadIcon(CameraLookItemViewHolder.this).setVisibility(View.INVISIBLE);
            CameraLookItemViewHolder.getInfoContainer(CameraLookItemViewHolder.this).setVisibility(View.INVISIBLE);
            CameraLookItemViewHolder.getProgressContainer(CameraLookItemViewHolder.this).setVisibility(View.VISIBLE);
        }
    }

    public class CompletedState implements CameraLookItemViewHolder.DownloadState {
        public CompletedState() {
            CameraLookItemViewHolder.getDownloadIcon(CameraLookItemViewHolder.this).setVisibility(View.INVISIBLE);
            CameraLookItemViewHolder.getInfoContainer(CameraLookItemViewHolder.this).setVisibility(View.VISIBLE);
            CameraLookItemViewHolder.getProgressContainer(CameraLookItemViewHolder.this).setVisibility(View.GONE);
        }
    }

    /**
     * These static accessors let the inner state classes reach the outer holder's views.
     */
    public static View getProgressContainer(CameraLookItemViewHolder viewHolder) {
        return viewHolder.progressContainer;
    }

    public static View getDownloadIcon(CameraLookItemViewHolder viewHolder) {
        return viewHolder.downloadIcon;
    }

    public static View getInfoContainer(CameraLookItemViewHolder viewHolder) {
        return viewHolder.infoContainer;
    }

    public void loadHotSale(Uri lookUri) {
        if (this.hotSaleIcon == null) {
            return;
        }
        // Glide is only started while the current activity is reported alive, so no load is issued
        // for a closed screen; a null URI loads the built-in crown drawable instead of a remote
        // badge.
        if (HangupListeners.activityAlive(PfCommons.getCurrentActivity(this.getContentView().getContext())).isTrue()) {
            if (lookUri == null) {
                Glide.with(this.getContentView()).load(R.drawable.icon_premium_small_crown).into(this.hotSaleIcon);
            } else {
                Glide.with(this.getContentView()).load(lookUri).into(this.hotSaleIcon);
            }
        }
    }

    public void clearHotSale() {
        if (this.hotSaleIcon != null) {
            // A transparent color resource blanks any earlier badge image, so a recycled cell does
            // not keep another look's icon.
            this.hotSaleIcon.setImageResource(R.color.transparent);
        }

    }

    public boolean isDownloading() {
        return this.state instanceof CameraLookItemViewHolder.DownloadingState;
    }

    public void setDownloadingState() {
        this.state = new CameraLookItemViewHolder.DownloadingState();
    }

    /**
     * Out-of-range values and calls made outside DownloadingState are ignored; a hidden progress
     * container is shown again before the bar updates.
     */
    public void updateProgress(@IntRange(from = 0, to = 100) int progress) {
        if (this.isDownloading()) {
            if (progress >= 0 && progress <= 100) {
                if (getProgressContainer(this).getVisibility() != View.VISIBLE) {
                    getProgressContainer(this).setVisibility(View.VISIBLE);
                }

                this.progressBar.setProgress(progress);
            }
        }
    }

    public void bindDownloadState(LookEffectItem.InPlaceDownloadState downloadState) {
        // Unlike the background holder, this switch has a LOCKED case; values not listed keep the
        // previous state.
        switch (downloadState) {
            case LOCKED:
                this.state = new CameraLookItemViewHolder.LockedState();
                break;
            case CAN_DOWNLOAD:
                this.state = new CameraLookItemViewHolder.CanDownloadState();
                break;
            case DOWNLOAD_COMPLETED:
                this.state = new CameraLookItemViewHolder.CompletedState();
                break;
            case DOWNLOADING:
                this.state = new CameraLookItemViewHolder.DownloadingState();
        }

    }

    public void showDownloadIdle() {
        this.progressContainer.setVisibility(View.GONE);
        this.downloadIcon.setBackgroundResource(R.drawable.btn_icon_inplace_download);
        this.downloadIcon.setVisibility(View.VISIBLE);
        this.infoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Completed looks also drop their hot-sale badge: the image is cleared and the icon hidden.
     */
    public void showCompleted() {
        this.downloadIcon.setVisibility(View.INVISIBLE);
        this.infoContainer.setVisibility(View.VISIBLE);
        this.progressContainer.setVisibility(View.GONE);
        this.clearHotSale();
        this.setHotSaleVisible(false);
    }

    public void showDownloading() {
        this.updateProgress(0);
        this.downloadIcon.setVisibility(View.INVISIBLE);
        this.infoContainer.setVisibility(View.INVISIBLE);
        this.progressContainer.setVisibility(View.VISIBLE);
    }

    public void setCartVisible(boolean visible) {
        // Showing the cart hides the free-sample button, and hiding uses GONE; the nested call
        // passes false, so the two setters never recurse into each other.
        if (visible) {
            this.cartButton.setVisibility(View.VISIBLE);
            this.setFreeSampleVisible(false);
        } else {
            this.cartButton.setVisibility(View.GONE);
        }

    }

    public void setFreeSampleVisible(boolean visible) {
        if (visible) {
            this.freeSampleButton.setVisibility(View.VISIBLE);
            this.setCartVisible(false);
        } else {
            this.freeSampleButton.setVisibility(View.GONE);
        }

    }

    public void setHotSaleVisible(boolean visible) {
        if (this.hotSaleIcon == null) {
            return;
        }

        this.hotSaleIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setFavoriteVisible(boolean visible) {
        if (this.favoriteIcon != null) {
            this.favoriteIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

    }

    public void bindButtonType(ConsultationLookHowToUnit.LookButtonType buttonType) {
        // Only these two types change anything; any other type leaves whichever button was shown
        // before still on screen.
        switch (buttonType) {
            case SHOPPING_CART:
                this.setCartVisible(true);
                break;
            case FREE_GIFT:
                this.setFreeSampleVisible(true);
        }
    }

    public void setItemVisible(boolean visible) {
        // true makes the item and placeholder INVISIBLE and shows the divider if present; false
        // shows both and hides the divider.
        this.itemView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        this.noneView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        if (this.divider != null) {
            this.divider.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

    }

    public void setImageTag(Object tag) {
         thumbnail.setTag(tag);
    }

    public void setName(CharSequence name) {
         nameText.setText(name);
    }

    /** The info bar under the thumbnail (a collection hides it while open). */
    public void setBottomVisibility(int visibility) {
        if (infoContainer != null) {
            infoContainer.setVisibility(visibility);
        }
    }

    public void setNameVisibility(int visibility) {
         nameText.setVisibility(visibility);
    }

    public void setItemNoneVisible(boolean visible) {
        // true shows the placeholder and hides the item with INVISIBLE, keeping its layout space;
        // false does the reverse.
        itemView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        noneView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setLockVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden lock icon frees its space; a layout without
        // the icon is skipped.
        int lockVisibility = visible ? View.VISIBLE : View.GONE;
        if (lockIcon != null) {
            lockIcon.setVisibility(lockVisibility);
        }
    }

    public void setNewIconVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // No null check here, so the layout must contain the new-icon view.
        newIcon.setVisibility(visibility);
    }

    public void bindThumbnail(LookEffectItem lookEffectItem) {
        // The item itself decides how its image is loaded; a layout without a thumbnail skips the
        // load.
        if (thumbnail != null) {
            lookEffectItem.loadImage(thumbnail);
        }
    }

    public CameraLookItemViewHolder(View root, FlexibleAdapter adapter) {
        super(root, adapter);
        itemView = root.findViewById(R.id.effectItem);
        noneView = root.findViewById(R.id.effectNone);
        divider = root.findViewById(R.id.effectDivider);
        thumbnail = (ImageView) root.findViewById(R.id.effectGridPhoto);
        // Before any bind, the thumbnail shows the resource chosen by LookThumbHelper, so a cell
        // is never blank while its image loads.
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setImageResource(LookThumbHelper.getThumbRes());
        newIcon = root.findViewById(R.id.effectNewIcon);
        lockIcon = root.findViewById(R.id.lockIcon);
        nameText = (TextView) root.findViewById(R.id.effectThumbName);
        deleteIcon = root.findViewById(R.id.effectDeleteIcon);
        downloadIcon = root.findViewById(R.id.effectDownloadIcon);
        progressContainer = root.findViewById(R.id.downloadItemProgressContainer);
        progressBar = (ProgressBar) root.findViewById(R.id.downloadItemProgress);
        infoContainer = root.findViewById(R.id.downloadItemInfoContainer);
        hotSaleIcon = (ImageView) root.findViewById(R.id.lookHotSaleIcon);
        favoriteIcon = (ImageView) root.findViewById(R.id.lookFavoriteIcon);
        cartButton = root.findViewById(R.id.item_shopping_cart_button);
        freeSampleButton = root.findViewById(R.id.item_free_sample_button);
        checkIcon = (ImageView) root.findViewById(R.id.effectGridCheck);
    }

    public void setCameraThumbnail() {
        // The check icon is only swapped when no consultation brand id is stored; otherwise its
        // current image stays, and setVideoThumbnail follows the same rule.
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            this.checkIcon.setImageResource(R.drawable.image_selector_camera_thumbnail_selected);
        }
    }

    public void setVideoThumbnail() {
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            this.checkIcon.setImageResource(R.drawable.image_selector_camera_thumbnail_selected_video);
        }
    }
}
