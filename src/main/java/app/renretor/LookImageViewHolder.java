/*
 * Holds and drives the views of one look tile in a FlexibleAdapter list. bindViews looks up the
 * child views once, and the setters change their visibility, text and images. The download area is
 * run by a small state machine kept in state: setState picks locked, downloaded or can-download,
 * and setDownloadingState and advanceState move between can-download and downloading. Each state's
 * constructor or nextState updates the download icon and progress container. Checkable maps
 * checked onto the item view's selected flag, and images load through MakeupImageLoader or, while
 * the activity is alive, Glide.
 */
package app.renretor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationLookHowToUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

import com.bumptech.glide.Glide;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.io.File;

import app.util.HangupListeners;
import app.util.ResourceUtils;

import app.imagecache.ActivityImageLoader;

import app.content.MakeupImageLoader;

import selection.SelectableViewHolder;

public class LookImageViewHolder extends SelectableViewHolder implements Checkable {
    public Context context;
    public ImageView photoView;
    public TextView itemNameView;
    public TextView vendorNameView;
    public View itemContainer;
    public View moreButtonContainer;
    public View noneContainer;
    public View deleteIcon;
    public View downloadIcon;
    public View downloadProgressContainer;
    public ProgressBar downloadProgress;
    public View shoppingCartButton;
    public View freeSampleButton;
    public View lockIcon;
    public View newIcon;
    public ImageView hotSaleIcon;
    public ImageView favoriteIcon;
    /**
     * Receives the whole tile container, not the icon, when an enabled delete icon is clicked;
     * onDeleteIconClicked expects it to have been set through setDeleteClickListener first.
     */
    public View.OnClickListener deleteClickListener = null;
    public View editMoreRedIcon;
    /**
     * Null until setState or setDownloadingState runs; advanceState, isDownloaded and
     * isDownloading all read it.
     */
    public State state;

    private void onDeleteIconClicked(View container, View v) {
        // A disabled delete icon ignores clicks. The icon is hidden before the listener runs, so a
        // GONE icon cannot take a second tap while the listener works.
        if (deleteIcon.isEnabled()) {
            setDeleteIconVisible(false);
            deleteClickListener.onClick(container);
        }
    }

    @Override
    public boolean isChecked() {
        // Checked state is stored as the item view's selected flag, so selector drawables on that
        // view follow it.
        return itemView.isSelected();
    }

    @Override
    public void setChecked(boolean checked) {
        itemView.setSelected(checked);
    }

    /**
     * Clears only the hot-sale icon by painting it with the transparent color resource; photoView
     * is left as it is.
     */
    public void clearImage() {
        if (hotSaleIcon != null) {
            hotSaleIcon.setImageResource(R.color.transparent);
        }
    }

    public final void bindViews(View container) {
        // Construct look views.
        photoView = (ImageView) container.findViewById(R.id.lookPhoto);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        shoppingCartButton = container.findViewById(R.id.item_shopping_cart_button);
        freeSampleButton = container.findViewById(R.id.item_free_sample_button);

        itemNameView = (TextView) container.findViewById(R.id.lookItemName);
        vendorNameView = (TextView) container.findViewById(R.id.lookVendorName);
        itemContainer = container.findViewById(R.id.lookItemContainer);
        moreButtonContainer = container.findViewById(R.id.lookMoreBtnContainer);
        noneContainer = container.findViewById(R.id.lookNoneContainer);
        newIcon = container.findViewById(R.id.lookItemNewIcon);
        editMoreRedIcon = container.findViewById(R.id.editLookMoreBtnRedIcon);
        downloadIcon = container.findViewById(R.id.lookItemDownloadIcon);
        downloadProgressContainer = container.findViewById(R.id.lookItemDownloadProgressContainer);
        downloadProgress = (ProgressBar) container.findViewById(R.id.lookItemDownloadProgress);
        hotSaleIcon = (ImageView) container.findViewById(R.id.lookHotSaleIcon);
        favoriteIcon = (ImageView) container.findViewById(R.id.lookFavoriteIcon);

        deleteIcon = container.findViewById(R.id.effectDeleteIcon);
        // The lambda captures the container, so the delete listener is handed the tile root rather
        // than the icon view.
        deleteIcon.setOnClickListener(v -> onDeleteIconClicked(container, v));

        lockIcon = container.findViewById(R.id.lockIcon);
    }

    public LookImageViewHolder(Context context, View container, FlexibleAdapter adapter) {
        super(container, adapter);

        this.context = context;
        bindViews(container);
    }

    public void advanceState() {
        // Delegates to the current state's transition. For example, StateCanDownload resets the
        // bar to 0, shows the progress container and returns StateDownloading, while StateLocked
        // and StateDownloaded return themselves. Fails if state is still null.
        state = state.nextState();
    }

    public void setDeleteClickListener(View.OnClickListener listener) {
        deleteClickListener = listener;
    }

    public void setDownloadingState() {
        // StateDownloading has no constructor, so this switches state without touching the
        // download icon or progress views; from now on setDownloadProgress accepts values.
        state = new StateDownloading();
    }

    public void setItemName(CharSequence name) {
        itemNameView.setText(name);
    }

    public void setDeleteIconVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // GONE removes the icon from layout, so neighbouring views move into its space.
        deleteIcon.setVisibility(visibility);
    }

    public void setDownloadIconVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        downloadIcon.setVisibility(visibility);
    }

    public void setFavoriteVisible(boolean visible) {
        // INVISIBLE, unlike the GONE used for the delete, download and new icons, keeps the icon's
        // space so the layout does not shift.
        favoriteIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setItemNameVisibility(int visibility) {
        itemNameView.setVisibility(visibility);
    }

    public void setNewIconVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        newIcon.setVisibility(visibility);
    }

    public boolean isDownloaded() {
        return state instanceof StateDownloaded;
    }

    public boolean isDownloading() {
        return state instanceof StateDownloading;
    }

    public void setState(boolean unlocked, boolean isDownloaded) {
        // Lock wins over download status: a locked item gets StateLocked even when isDownloaded is
        // true. Each branch builds a new state whose constructor updates the download views at
        // once.
        if (!unlocked) {
            state = new StateLocked();
        } else if (isDownloaded) {
            state = new StateDownloaded();
        } else {
            state = new StateCanDownload();
        }
    }

    /**
     * Static accessors the inner State classes use to reach this holder's download views.
     */
    public static View getDownloadIcon(LookImageViewHolder holder) {
        return holder.downloadIcon;
    }

    public static View getDownloadProgressContainer(LookImageViewHolder holder) {
        return holder.downloadProgressContainer;
    }

    public void loadPhoto(Uri uri) {
        // Only loads while the hosting activity is still usable.
        if (context instanceof Activity && HangupListeners.activityAlive((Activity) context).isValid()) {
            // Both branches draw into hotSaleIcon, not photoView; a null uri shows the bundled
            // crown drawable instead.
            if (hotSaleIcon == null) return;
            if (uri == null) {
                Glide.with(context).load(R.drawable.icon_premium_small_crown).into(hotSaleIcon);
            } else {
                Glide.with(context).load(uri).into(hotSaleIcon);
            }
        }
    }

    public void setDarkStyle() {
        itemNameView.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
        itemNameView.setTextColor(Color.parseColor("#2D2D2D"));
    }

    public void setHighlightStyle() {
        itemNameView.setBackgroundColor(Color.parseColor("#CCF675A0"));
        itemNameView.setTextColor(ResourceUtils.getColor(R.color.white));
    }

    public void loadImage(ActivityImageLoader imageLoader, String imagePath) {
        if (photoView != null) {
            // Clear image on the bitmap.
            photoView.setImageBitmap(null);
            if (imagePath.contains("assets://")) {
                Uri uri = Uri.parse(imagePath.replace("assets://", "file:///android_asset/"));
                MakeupImageLoader.loadImage(uri, photoView, R.drawable.store_natural_default);
            } else {
                MakeupImageLoader.loadImage(Uri.fromFile(new File(imagePath)), photoView, R.drawable.store_natural_default);
            }
        }
    }

    public void setDownloadProgress(int progress) {
        // Ignored unless the state is StateDownloading, and values outside 0 to 100 are dropped,
        // so 150 or -1 change nothing. The first accepted value makes the progress container
        // visible.
        if (!isDownloading()) return;
        if (progress >= 0 && progress <= 100) {
            if (downloadProgressContainer.getVisibility() != View.VISIBLE) {
                downloadProgressContainer.setVisibility(View.VISIBLE);
            }
            downloadProgress.setProgress(progress);
        }
    }

    public void loadMakeupImage(MakeupItemMetadata metadata, PanelDataCenter.ImageType imageTypeKey) {
        if (photoView != null) {
            MakeupImageLoader.loadMetadataImage(metadata, photoView, imageTypeKey, R.drawable.store_natural_default);
        }
    }

    public void setVendorName(CharSequence vendorName) {
        // Null or empty names hide the view with INVISIBLE, keeping its height, and clear the old
        // text so a reused holder shows no stale vendor.
        if (vendorName != null && vendorName.length() > 0) {
            vendorNameView.setVisibility(View.VISIBLE);
            vendorNameView.setText(vendorName);
        } else {
            vendorNameView.setVisibility(View.INVISIBLE);
            vendorNameView.setText("");
        }
    }

    public void applyButtonType(ConsultationLookHowToUnit.LookButtonType type) {
        // Only SHOPPING_CART and FREE_GIFT change anything; any other type leaves both buttons as
        // they were, and neither case hides a button directly.
        switch(type) {
            case SHOPPING_CART:
                setShoppingCartVisible(true);
                break;
            case FREE_GIFT:
                setFreeSampleVisible(true);
                break;
        }
    }

    public void setFreeSampleVisible(boolean visible) {
        // Free sample and shopping cart buttons are never visible at the same time.
        if (visible) {
            freeSampleButton.setVisibility(View.VISIBLE);
            // This cannot loop: the partner setter is only called with false, and that branch just
            // hides its own button.
            setShoppingCartVisible(false);
        } else {
            freeSampleButton.setVisibility(View.GONE);
        }
    }

    public void setHotSaleVisible(boolean visible) {
        if (hotSaleIcon == null) return;
        hotSaleIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setLockVisible(boolean visible) {
        if (lockIcon == null) return;
        lockIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setMoreButtonVisible(boolean visible) {
        // The more button and the item container swap, so one of the two is visible after this
        // call.
        if (visible) {
            moreButtonContainer.setVisibility(View.VISIBLE);
            itemContainer.setVisibility(View.GONE);
        } else {
            moreButtonContainer.setVisibility(View.GONE);
            itemContainer.setVisibility(View.VISIBLE);
        }
    }

    public void showNoneState() {
        // Nothing in this class hides noneContainer again, and moreButtonContainer is left as it
        // was.
        noneContainer.setVisibility(View.VISIBLE);
        itemContainer.setVisibility(View.GONE);
    }

    public void setShoppingCartVisible(boolean visible) {
        // Free sample and shopping cart buttons are never visible at the same time.
        if (visible) {
            shoppingCartButton.setVisibility(View.VISIBLE);
            setFreeSampleVisible(false);
        } else {
            shoppingCartButton.setVisibility(View.GONE);
        }
    }

    // Download state of the item; each state sets up the download icon and progress views.
    public abstract class State {
        /**
         * Returns the state to store next; a transition may change the holder's views before it
         * returns.
         */
        public abstract State nextState();
    }

    public class StateDownloading extends State {
        @Override
        public State nextState() {
            Log.d("LookImageViewHolder", "from StateDownloading to StateCanDownload");
            // Runs while state still points at this StateDownloading, so setDownloadProgress
            // accepts the 0 and resets the bar before the switch.
            setDownloadProgress(0);
            getDownloadIcon(LookImageViewHolder.this).setVisibility(View.VISIBLE);
            getDownloadProgressContainer(LookImageViewHolder.this).setVisibility(View.GONE);
            // StateCanDownload's constructor then sets the download button background and repeats
            // the visibility changes made above.
            return new StateCanDownload();
        }
    }

    public class StateCanDownload extends State {
        public StateCanDownload() {
            // Runs as soon as the state is created, so setState and the
            // downloading-to-can-download transition update the views at once.
            getDownloadIcon(LookImageViewHolder.this).setBackgroundResource(R.drawable.btn_icon_inplace_download);
            getDownloadIcon(LookImageViewHolder.this).setVisibility(View.VISIBLE);
            getDownloadProgressContainer(LookImageViewHolder.this).setVisibility(View.GONE);
        }
        @Override
        public State nextState() {
            Log.d("LookImageViewHolder", "from StateCanDownload to StateDownloading");
            // Sets the bar directly because setDownloadProgress would ignore the value while the
            // state is still StateCanDownload.
            downloadProgress.setProgress(0);
            getDownloadIcon(LookImageViewHolder.this).setVisibility(View.INVISIBLE);
            getDownloadProgressContainer(LookImageViewHolder.this).setVisibility(View.VISIBLE);
            return new StateDownloading();
        }
    }

    public class StateLocked extends State {
        @Override
        public State nextState() {
            Log.d("LookImageViewHolder", "from StateLocked to StateLocked");
            // advanceState never leaves this state; only setState replaces it.
            return this;
        }

        public StateLocked() {
            getDownloadIcon(LookImageViewHolder.this).setBackgroundResource(R.drawable.lock_icon);
            getDownloadIcon(LookImageViewHolder.this).setVisibility(View.VISIBLE);
            getDownloadProgressContainer(LookImageViewHolder.this).setVisibility(View.GONE);
        }
    }

    public class StateDownloaded extends State {
        @Override
        public State nextState() {
            Log.d("LookImageViewHolder", "from StateDownloadCompleted to StateDownloadCompleted");
            // Downloaded is also final for advanceState; only setState replaces it.
            return this;
        }

        public StateDownloaded() {
            // The icon keeps its space while hidden, and the progress container is removed from
            // layout.
            getDownloadIcon(LookImageViewHolder.this).setVisibility(View.INVISIBLE);
            getDownloadProgressContainer(LookImageViewHolder.this).setVisibility(View.GONE);
        }
    }

    @Override
    public void toggle() {
    }
}
