/*
 * Binds a launcher item to its portrait card. The item's text goes to the title, its image source
 * goes to the image view, and a click on the root passes the item to the current listener. The
 * setters store a variable, set a dirty bit and request a rebind; executeBindings takes and clears
 * the bits under a lock, then updates only the views whose inputs changed. Bit 0x1 marks the
 * listener, 0x2 the item and 0x4 a full invalidate, and only a full invalidate attaches the click
 * listener.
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

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.content.ClickHandler;
import app.launcher.BindingAdaptersKt;
import app.launcher2.LauncherBCItem;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class ItemLauncherBcPortraitBindingImpl extends ItemLauncherBcPortraitBinding implements app.listener.IndexedClickListener.OnItemClickCallback {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only the card and the guideline are found by id. Slots 0 to 2 have no entry here, so
        // mapBindings finds the root, the image and the title through their binding tags.
        sViewsWithIds.put(R.id.cardImage, 3);
        sViewsWithIds.put(R.id.verticalGuideline90, 4);
    }
    // views
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final ImageView imageView;
    // holder for clickListener
    @Nullable
    public final android.view.View.OnClickListener clickListener;
    // bits of pending changes
    public long dirtyFlags = -1;

    // constructor
    public ItemLauncherBcPortraitBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: 0 is the root, 1 the image, 2 the title, 3 the card and 4 the guideline.
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    public ItemLauncherBcPortraitBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (CardView) bindings[3]
                , (AppCompatTextView) bindings[2]
                , (Guideline) bindings[4]
        );
        // The tags are cleared once mapBindings has used them to find these views.
        this.titleText.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.imageView = (ImageView) bindings[1];
        this.imageView.setTag(null);
        setRootTag(root);
        // click listener
        this.clickListener = new app.listener.IndexedClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    /**
     * Passes the bound item to the listener when the root view is clicked.
     */
    @Override
    public final void onItemClick(int position, View v) {
        // localize variables for thread safety
        LauncherBCItem item = mItem;
        // Both variables are read at click time, so a listener set after the first bind takes
        // effect without any rebind.
        ClickHandler listener = mListener;

        // A null item is still dispatched; only a missing listener stops the click. The position
        // argument is not used.
        boolean listenerItemJavaLangObjectNull = (listener != null);
        if (listenerItemJavaLangObjectNull) {
            listener.dispatch(item);
        }
    }

    @Override
    public void setListener(@Nullable ClickHandler Listener) {
        this.mListener = Listener;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setItem(@Nullable LauncherBCItem Item) {
        this.mItem = Item;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Binds the item's text and image, and the click listener on first bind.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and zeroing the flags in one locked step means a setter that runs during the
            // pass sets a fresh bit for the next pass instead of having it lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // localize variables for thread safety
        String itemText = null;
        String itemSrc = null;
        LauncherBCItem item = mItem;

        // Mask 0x6 covers an item change and a full invalidate. For example, after setItem the
        // flags are 0x2: 0x2 & 0x6 is 2, so the text and image rebind, while 0x2 & 0x4 is 0, so
        // the click listener is left alone.
        if ((dirtyFlags & 0x6L) != 0) {
            // item != null
            boolean itemJavaLangObjectNull = false;

            itemJavaLangObjectNull = (item) != (null);
            // With a null item both strings stay null, so the title and the image are updated with
            // null rather than skipped.
            if (itemJavaLangObjectNull) {


                itemText = item.getText();
                itemSrc = item.getSrc();
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, itemText);
            BindingAdaptersKt.setTextOrHide(this.titleText, itemText);
            BindingAdaptersKt.loadImage(this.imageView, itemSrc);
        }
        // Only invalidateAll sets 0x4, so the listener is attached on the first pass after
        // construction and again after any later invalidateAll. A call to setListener alone sets
        // 0x1, which matches neither mask.
        if ((dirtyFlags & 0x4L) != 0) {

            this.rootLayout.setOnClickListener(this.clickListener);
        }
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
