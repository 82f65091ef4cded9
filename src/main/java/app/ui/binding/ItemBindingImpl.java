/*
 * Setters store a value, set a dirty bit and request a rebind. executeBindings later takes and
 * clears the bits and applies only the parts whose bits are set. Root taps go through an
 * IndexedClickListener to onItemClick, which passes the current button to the click handler.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.content.ClickHandler;
import app.launcher2.LauncherTopButton;
import app.listener.IndexedClickListener;
import binding.BindingAdapters;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Binding of item_launcher_top_button: the button's icon and visibility, and root taps sent to the
 * click handler with the button.
 */
public class ItemBindingImpl extends ItemBinding implements IndexedClickListener.OnItemClickCallback {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only the badge is found by id, in slot 2. The root and the icon fill slots 0 and 1 through
    // their binding tags, so mapBindings gets three slots.
    sViewsWithIds.put(R.id.badge, 2);
  }

  @Nullable
  public final View.OnClickListener mCallback;
  // dirty bits: 0x1 top button, 0x2 click handler, 0x4 full rebind
  public long mDirtyFlags = -1L;

  public ItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  public ItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView) bindings[1], (View) bindings[2]);
    this.icon.setTag(null);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // The index 1 comes back as onItemClick's index, which onItemClick does not read.
    mCallback = new IndexedClickListener(this, 1);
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
      // Assigning 4 replaces any partial bits. Bit 4 passes both masks in executeBindings, so the
      // next pass rebinds icon, visibility and click listener.
      mDirtyFlags = 4;
    }
    requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public final void onItemClick(int index, View view) {
    ClickHandler<LauncherTopButton> clickHandler = mClickHandler;
    if (clickHandler != null) {
      // The fields are read at tap time, so the last button set is dispatched even before a
      // rebind. With no handler a tap does nothing.
      clickHandler.dispatch(mTopButton);
    }
  }

  @Override
  public void setTopButton(@Nullable LauncherTopButton topButton) {
    this.mTopButton = topButton;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    super.requestRebind();
  }

  @Override
  public void setClickHandler(@Nullable ClickHandler<LauncherTopButton> clickHandler) {
    this.mClickHandler = clickHandler;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    super.requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    LauncherTopButton topButton = mTopButton;
    // Mask 0x5 means a new top button (0x1) or a full rebind (0x4). A null button binds source 0
    // and a visible root. A handler change alone (0x2) binds nothing, since taps read the field
    // directly.
    if ((dirtyFlags & 0x5L) != 0) {
      int src = topButton != null ? topButton.getSrc() : 0;
      int visibility = topButton != null ? topButton.getVisibility() : View.VISIBLE;
      BindingAdapters.bindImageUrl(this.icon, src);
      getRoot().setVisibility(visibility);
    }
    if ((dirtyFlags & 0x4L) != 0) {
      getRoot().setOnClickListener(mCallback);
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // variableId is ignored and the object's type picks the variable. Any other object, a click
    // handler included, returns false and is left unset.
    if (variable instanceof LauncherTopButton) {
      setTopButton((LauncherTopButton) variable);
      return true;
    }
    return false;
  }
}
