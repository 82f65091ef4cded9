/*
 * Keeps an editor-choice card in step with its LauncherEditorChoiceItem using a bit set of dirty
 * flags. Setters store a variable, mark its bit and request a rebind; executeBindings later takes
 * and clears the flags under the object lock and writes the title and image source only when the
 * item bit or the full-invalidate bit is set. The click listener is attached on the full
 * invalidate that the constructor triggers, and it reads the presenter and item only at click
 * time, so a new presenter needs no redraw.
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
import app.launcher2.LauncherEditorChoiceItem;
import androidx.databinding.adapters.TextViewBindingAdapter;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Binds an LauncherEditorChoiceItem's title and image source. Clicks on the container dispatch the current
 * item to the presenter.
 */
public class EditorChoiceBindingImpl
        extends EditorChoiceBinding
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
        // Only the card view is found by id, at index 3; the other indices come from binding tags
        // in the layout, which the constructor clears once the views are captured.
        sViewsWithIds.put(R.id.cardImage, 3);
    }

    public EditorChoiceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 4 is the number of view slots mapBindings fills, indices 0 to 3.
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    public EditorChoiceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 3 is the card found by id, 2 the title and 1 the image; index 0 is the root
        // container kept in this subclass.
        super(bindingComponent, root, 0
                , (CardView) bindings[3]
                , (AppCompatTextView) bindings[2]
                , (ImageView) bindings[1]
        );
        this.titleView.setTag(null);
        this.imageView.setTag(null);
        this.container = (ConstraintLayout) bindings[0];
        this.container.setTag(null);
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
            // Bit 0x4 is the only bit whose test attaches the click listener, and because the 0x6
            // mask also includes it, the title and image are written on the same pass.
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
        LauncherEditorChoiceItem item = this.item;
        String itemTitle = null;
        String itemSrc = null;
        // Bit 0x2 comes from setItem; setPresenter sets only 0x1, which no test here checks, so a
        // presenter change never touches the views. After setItem alone the flags are 0x2: text
        // and image update, but the listener is not attached again.
        if ((dirtyFlags & 0x6L) != 0) {
            if (item != null) {
                itemTitle = item.getTitle();
                itemSrc = item.getSrc();
            }
        }

        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, itemTitle);
            BindingAdaptersKt.loadImage(this.imageView, itemSrc);
        }

        if ((dirtyFlags & 0x4L) != 0) {
            this.container.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public final void onItemClick(int position, View view) {
        ClickHandler presenter = this.presenter;
        LauncherEditorChoiceItem item = this.item;
        boolean listenerNotNull = presenter != null;
        if (listenerNotNull) {
            // The item is read when the click happens and may be null; it is handed over
            // unchanged.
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
    public void setItem(@Nullable LauncherEditorChoiceItem item) {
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
            setItem((LauncherEditorChoiceItem) variable);
            return true;
        }
        return false;
    }
}
