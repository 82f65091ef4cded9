/*
 * Keeps a square launcher card in step with a LauncherBCItem, filling the title, the main image
 * and a badge with the same dirty-flag scheme as the other launcher item bindings. Setting the
 * listener or the item marks a bit and requests a rebind; executeBindings copies and clears the
 * flags under the lock and rewrites every item-derived view when the item bit or the
 * full-invalidate bit is set. The guideline and player view are passed to the base class but never
 * updated here. Clicks on the container hand the item current at that moment to the listener.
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

import binding.BindingAdapters;
import app.listener.IndexedClickListener;
import app.content.ClickHandler;
import app.launcher.BindingAdaptersKt;
import app.launcher2.LauncherBCItem;
import androidx.databinding.adapters.TextViewBindingAdapter;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Binds a LauncherBCItem into the square launcher card. Clicks anywhere on the container are
 * passed to the listener along with whatever item is current at click time.
 */
public class EditorChoiceVideoBindingImpl
        extends ItemLauncherBcSquareBinding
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
    public final ImageView badge;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Three views are located by id, at indices 4, 5 and 6; indices 0 to 3 come from binding
        // tags, which the constructor clears once captured.
        sViewsWithIds.put(R.id.cardImage, 4);
        sViewsWithIds.put(R.id.video, 5);
        sViewsWithIds.put(R.id.verticalGuideline90, 6);
    }

    public EditorChoiceVideoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    public EditorChoiceVideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 4 is the card, 3 the title, 1 the main image, 6 the guideline and 5 the player
        // view; the container at 0 and the badge at 2 are kept in this subclass.
        super(bindingComponent, root, 0
                , (CardView) bindings[4]
                , (AppCompatTextView) bindings[3]
                , (ImageView) bindings[1]
                , (Guideline) bindings[6]
                , (PlayerView) bindings[5]
        );
        this.titleText.setTag(null);
        this.imageView.setTag(null);
        this.container = (ConstraintLayout) bindings[0];
        this.container.setTag(null);
        this.badge = (ImageView) bindings[2];
        this.badge.setTag(null);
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

        LauncherBCItem item = this.mItem;
        String itemText = null;
        // Zero is the value used when there is no item, and zero is View.VISIBLE, so the badge
        // stays shown for a null item.
        int badgeVisibility = 0;
        String itemSrc = null;
        int itemType = 0;
        if ((dirtyFlags & 0x6L) != 0) {
            if (item != null) {
                itemText = item.getText();
                itemSrc = item.getSrc();
                // The value from hasItemSource is used directly as the badge's visibility
                // argument, and getIconRes supplies the value passed to bindImageUrl.
                badgeVisibility = item.hasItemSource();
                itemType = item.getIconRes();
            }
        }

        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, itemText);
            BindingAdaptersKt.setTextOrHide(this.titleText, itemText);
            BindingAdaptersKt.loadImage(this.imageView, itemSrc);
            BindingAdapters.bindImageUrl(this.badge, itemType);
            this.badge.setVisibility(badgeVisibility);
        }

        // Only a full invalidate attaches the listener: after setItem alone the flags are 0x2, 0x2
        // & 0x4 is zero, and the listener attached at construction stays in place.
        if ((dirtyFlags & 0x4L) != 0) {
            this.container.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public final void onItemClick(int position, View view) {
        // The listener is read at click time rather than at bind time, which is why the 0x1 bit
        // from setListener needs no branch in executeBindings.
        ClickHandler presenter = mListener;
        LauncherBCItem item = this.mItem;
        boolean listenerNotNull = presenter != null;
        if (listenerNotNull) {
            presenter.dispatch(item);
        }
    }

    @Override
    public void setListener(@Nullable ClickHandler listener) {
        this.mListener = listener;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setItem(@Nullable LauncherBCItem item) {
        this.mItem = item;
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
            setListener((ClickHandler) variable);
            return true;
        }
        if (variableId == 2) {
            setItem((LauncherBCItem) variable);
            return true;
        }
        return false;
    }
}
