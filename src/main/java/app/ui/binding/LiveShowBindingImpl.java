/*
 * Binds the live-show launcher row, whose visible content sits in a fragment container rather than
 * in bound views. No view is filled from the item: executeBindings only attaches the click
 * listener on a full invalidate. The setters still store their variable, mark a dirty bit and
 * request a rebind, and a click on the divider view passes the item current at that moment to the
 * presenter.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.listener.IndexedClickListener;
import app.content.ClickHandler;
import app.launcher2.LauncherLiveShowItem;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public class LiveShowBindingImpl
        extends LiveShowBinding
        implements IndexedClickListener.OnItemClickCallback {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    @Nullable
    public final View.OnClickListener clickListener;

    public long mDirtyFlags = -1L;

    @NonNull
    public final CardView cardView;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the fragment container is found by id, at index 2; the divider at 1 and the root
        // card at 0 come from binding tags, which the constructor clears.
        sViewsWithIds.put(R.id.live_video_wall_fragment_container, 2);
    }


    public LiveShowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    public LiveShowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (View) bindings[1]
                , (FrameLayout) bindings[2]
        );
        this.dividerView.setTag(null);
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        setRootTag(root);
        // listeners
        this.clickListener = new IndexedClickListener(this, 1);
        // Sets the flags to 0x4, so the first executeBindings attaches the listener.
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

        // The listener goes on dividerView, not on the card, so only taps on that view reach
        // onItemClick. Flags 0x1 and 0x2 from the setters fail this test, so changing the item or
        // presenter does nothing to the views.
        if ((dirtyFlags & 0x4L) != 0) {
            this.dividerView.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public final void onItemClick(int position, View view) {
        // Presenter and item are read at click time; a null item is dispatched as is, and a null
        // presenter makes the click do nothing.
        ClickHandler presenter = this.presenter;
        LauncherLiveShowItem item = this.item;
        boolean listenerNotNull = presenter != null;
        if (listenerNotNull) {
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
    public void setItem(@Nullable LauncherLiveShowItem item) {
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
            setItem((LauncherLiveShowItem) variable);
            return true;
        }
        return false;
    }
}
