/*
 * Binds a launcher ad item into a card layout. setItem records a dirty bit and requests a rebind.
 * executeBindings then copies the item's banner title and its 20:9 banner image into the title and
 * image views. Root clicks arrive through an IndexedClickListener created with index 1 and become
 * presenter.dispatch(item), with both fields read at click time. The dirty bits are the only state
 * the setters and executeBindings share, and they are read and cleared under the binding's own
 * lock.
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

import app.launcher.BindingAdaptersKt;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.listener.IndexedClickListener;

import app.launcher2.BannerImages;
import app.launcher2.LauncherADUnitItem;

import app.content.ClickHandler;

import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Binds a LauncherADUnitItem's banner title and 20:9 banner image into the card and sends root clicks
 * to the presenter.
 */
public class CardImageBindingImpl extends RetouchBinding implements IndexedClickListener.OnItemClickCallback {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 3 and 4 are filled by view id rather than by binding tag. mapBindings is sized at
        // 5, so slots 0 to 4 are valid.
        sViewsWithIds.put(R.id.cardImage, 3);
        sViewsWithIds.put(R.id.premiumIcon, 4);
    }
    // views
    @NonNull
    public final ConstraintLayout mRootLayout;
    @Nullable
    public final View.OnClickListener mCallback;
    // dirty bits: 0x1 presenter, 0x2 item, 0x4 click listener
    public long mDirtyFlags = -1L;

    public CardImageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    public CardImageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (CardView) bindings[3]
            , (AppCompatTextView) bindings[2]
            , (ImageView) bindings[1]
            , (ImageView) bindings[4]
            );
        // These tags only served mapBindings, which has already run, so they are reset to null.
        // The card and the premium icon were found by id and keep theirs.
        this.titleView.setTag(null);
        this.imageView.setTag(null);
        mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback = new IndexedClickListener(this, 1);
        // invalidateAll replaces the initial -1 with 4, so the first pass only installs the click
        // listener. The title and image are bound once setItem adds bit 0x2.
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
            mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count passed up is 0), so there is
        // no field change to react to.
        return false;
    }
    @Override
    public void setPresenter(@Nullable ClickHandler Presenter) {
        this.mPresenter = Presenter;
        synchronized (this) {
            // Bit 0x1 is recorded, but executeBindings only tests 0x6 and 0x4. A presenter change
            // alone therefore rebinds no view, and the new presenter is picked up at the next
            // click.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setItem(@Nullable LauncherADUnitItem Item) {
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Flags are copied and zeroed in one synchronized step. A setter that runs during this
            // pass sets its bit again and gets a fresh rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemBannerTitle = null;
        LauncherADUnitItem item = mItem;
        java.lang.String itemBannerImagesBanner20to9 = null;
        BannerImages itemBannerImages = null;

        // Mask 0x6 covers item (0x2) and listener (0x4). After setItem the flags are at least 2,
        // and 2 & 6 = 2, so the text and image are rebound. A null item leaves both title and URL
        // null, and they are still pushed to the views.
        if ((dirtyFlags & 0x6L) != 0) {



            if (item != null) {
                // read item.bannerTitle
                itemBannerTitle = item.getBannerTitle();
                // read item.bannerImages
                itemBannerImages = item.getBannerImages();
            }


            if (itemBannerImages != null) {
                // read item.bannerImages.banner20to9
                itemBannerImagesBanner20to9 = itemBannerImages.getBanner20to9();
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // The same title goes through two adapters in turn: plain setText, then setTextOrHide.
            TextViewBindingAdapter.setText(this.titleView, itemBannerTitle);
            BindingAdaptersKt.setTextOrHide(this.titleView, itemBannerTitle);
            BindingAdaptersKt.loadImage(this.imageView, itemBannerImagesBanner20to9);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.mRootLayout.setOnClickListener(mCallback);
        }
    }
    // callback impls
    @Override
    public final void onItemClick(int index, View view) {
        // item
        LauncherADUnitItem item = mItem;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        ClickHandler presenter = mPresenter;



        // Because both fields are read here, a click before setPresenter does nothing, and a null
        // item is still dispatched.
        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {



            presenter.dispatch(item);
        }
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
