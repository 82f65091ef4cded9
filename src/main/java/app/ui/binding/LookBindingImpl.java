/*
 * Keeps a look card in step with a LauncherLookItem through a bit set of dirty flags. Setters mark
 * a bit and request a rebind, and executeBindings takes and clears the flags under the lock and
 * applies only the changes they call for. The name goes to the title view and the thumbnail URL is
 * loaded into the view held in premiumIcon; the base imageView, card and guideline are captured
 * but not written.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.listener.IndexedClickListener;
import app.content.ClickHandler;
import app.launcher.BindingAdaptersKt;
import app.launcher2.LauncherLookItem;
import androidx.databinding.adapters.TextViewBindingAdapter;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Binds a LauncherLookItem's name and thumbnail URL. Clicks on the container dispatch the current item to
 * the presenter.
 */
public class LookBindingImpl
        extends LookBinding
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

    @NonNull
    public final ImageView premiumIcon;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cardImage, 3);
        // Three views are found by id: the card at 3, the view with the launcherLookPremiumIcon id
        // at 4, and the guideline at 5; indices 0 to 2 come from binding tags, which are cleared
        // below.
        sViewsWithIds.put(R.id.launcherLookPremiumIcon, 4);
        sViewsWithIds.put(R.id.verticalGuideline90, 5);
    }

    public LookBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
              mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    public LookBindingImpl(
            DataBindingComponent bindingComponent, View root, Object[] bindings
    ) {
        // The view at index 4 becomes the base class's imageView, while the tagged view at index 1
        // is kept here as premiumIcon.
        super(bindingComponent, root, 0
                , (CardView) bindings[3]
                , (AppCompatTextView) bindings[2]
                , (ImageView) bindings[4]
                , (Guideline) bindings[5]
             );
        this.titleView.setTag(null);
        this.container = (ConstraintLayout) bindings[0];
        this.container.setTag(null);
        this.premiumIcon = (ImageView) bindings[1];
        this.premiumIcon.setTag(null);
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
            // After construction the flags are 0x4; executeBindings then finds 0x4 & 0x6 nonzero
            // and writes the name and thumbnail, and finds 0x4 & 0x4 nonzero and attaches the
            // listener.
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
        LauncherLookItem item = this.item;

        String itemName = null;
        String itemThumbnailURL = null;
        // With a null item both values stay null, and the title and image are bound with null.
        if ((dirtyFlags & 0x6L) != 0) {
            if (item != null) {
                itemName = item.getName();
                itemThumbnailURL = item.getThumbnailURL();
            }
        }

        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, itemName);
            BindingAdaptersKt.loadImage(this.premiumIcon, itemThumbnailURL);
        }
        // Setting the item yields flags 0x2, which passes the 0x6 test but not this one, so the
        // listener is attached only on a full invalidate.
        if ((dirtyFlags & 0x4L) != 0) {
            this.container.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public final void onItemClick(int position, View view) {
        ClickHandler presenter = this.presenter;
        LauncherLookItem item = this.item;
        boolean listenerNotNull = presenter != null;
        if (listenerNotNull) {
            // The item may be null and is passed along unchanged.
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
    public void setItem(@Nullable LauncherLookItem item) {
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
            setItem((LauncherLookItem) variable);
            return true;
        }
        return false;
    }
}
