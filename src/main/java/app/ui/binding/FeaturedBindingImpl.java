/*
 * Keeps a featured launcher card in step with a LauncherADUnitItem through the dirty-flag scheme
 * shared by these launcher bindings. executeBindings reads the feature name and the item's
 * BannerImages, writes the name to the title, and loads the banner URL into the main image and the
 * static URL into the icon view. The button area, premium icon, try-now views and player are
 * captured for the base class but not written here. Clicks on the container send the current item
 * to the presenter, which is read at click time.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.listener.IndexedClickListener;
import app.content.ClickHandler;
import app.launcher.BindingAdaptersKt;
import app.launcher2.BannerImages;
import app.launcher2.LauncherADUnitItem;
import androidx.databinding.adapters.TextViewBindingAdapter;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Binds a LauncherADUnitItem's feature name, together with two images taken from its BannerImages.
 */
public class FeaturedBindingImpl
        extends FeaturedBinding
        implements IndexedClickListener.OnItemClickCallback {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    @Nullable
    public final View.OnClickListener clickListener;

    public long mDirtyFlags = -1L;

    @NonNull
    public final ConstraintLayout container;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Six views are found by id, at indices 4 to 9; indices 0 to 3 come from binding tags,
        // which the constructor clears for the title, image, container and icon.
        sViewsWithIds.put(R.id.cardImage, 4);
        sViewsWithIds.put(R.id.video, 5);

        sViewsWithIds.put(R.id.premiumIcon, 6);

        // This id comes from the com.facebook.login R class rather than the app's own; it fills
        // index 7, which becomes buttonLayout.
        sViewsWithIds.put(com.facebook.login.R.id.button, 7);
        sViewsWithIds.put(R.id.tryNowText, 8);
        sViewsWithIds.put(R.id.tryNowIcon, 9);
    }

    public FeaturedBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root,
                        10, sIncludes, sViewsWithIds));
    }

    public FeaturedBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 7 is the button area, 4 the card, 3 the title, 2 the main image, 6 the premium
        // icon, 1 the icon view, 9 the try-now icon, 8 the try-now text and 5 the player; index 0
        // is the container kept here.
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[7]
                , (CardView) bindings[4]
                , (AppCompatTextView) bindings[3]
                , (ImageView) bindings[2]
                , (ImageView) bindings[6]
                , (ImageView) bindings[1]
                , (ImageView) bindings[9]
                , (AppCompatTextView) bindings[8]
                , (PlayerView) bindings[5]
        );
        this.titleView.setTag(null);
        this.imageView.setTag(null);
        this.container = (ConstraintLayout) bindings[0];
        this.container.setTag(null);
        iconView.setTag(null);

        setRootTag(root);
        // listeners
        this.clickListener = new IndexedClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // After construction the flags are 0x4, so executeBindings finds 0x4 & 0x6 nonzero and
            // writes the title and both images, and 0x4 & 0x4 nonzero attaches the listener.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LauncherADUnitItem item = this.item;
        String featureName = null;
        String bannerImageUrl = null;
        String iconUrl = null;
        if ((dirtyFlags & 0x6L) != 0) {
            // BannerImages stays null when the item is null, and both URLs are then null, so the
            // images are loaded with null; the same happens when the item exists but has no
            // BannerImages.
            BannerImages bannerImages = null;
            if (item != null) {
                featureName = item.getFeatureName();
                bannerImages = item.getBannerImages();
            }
            if (bannerImages != null) {
                bannerImageUrl = bannerImages.getBanner16to9();
                iconUrl = bannerImages.getStatic16to9();
            }
        }

        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, featureName);
            BindingAdaptersKt.setTextOrHide(this.titleView, featureName);
            BindingAdaptersKt.loadImage(this.imageView, bannerImageUrl);
            BindingAdaptersKt.loadImage(this.iconView, iconUrl);
        }
        // A full invalidate, flag 0x4, is the only state that attaches the listener; setItem sets
        // 0x2, which refreshes the text and images but leaves the listener as it was.
        if ((dirtyFlags & 0x4L) != 0) {
            this.container.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public final void onItemClick(int position, View view) {
        ClickHandler presenter = this.presenter;
        LauncherADUnitItem item = this.item;
        boolean listenerNotNull = presenter != null;
        if (listenerNotNull) {
            // The item may be null here, and it is dispatched unchanged.
            presenter.dispatch(item);
        }
    }

    @Override
    public void setPresenter(@Nullable ClickHandler presenter) {
        this.presenter = presenter;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setItem(@Nullable LauncherADUnitItem item) {
        this.item = item;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The variable ids are the ones each setter reports through notifyPropertyChanged.
        if (variableId == 1) {
            setPresenter((ClickHandler) variable);
            return true;
        }
        if (variableId == 2) {
            setItem((LauncherADUnitItem) variable);
            return true;
        }
        return false;
    }
}
