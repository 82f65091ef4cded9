/*
 * Maps the makeup launcher layout's views into MakeupLauncherBinding. With no variables and no
 * bound expressions, its binding pass only clears a single dirty flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout;

public class MakeupLauncherBindingImpl extends MakeupLauncherBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 6 are found by view id. Slot 0 is the root, found by its tag, so mapBindings uses
    // 7 slots.
    sViewsWithIds.put(R.id.launcherNaturalMakeupBtn, 1);
    sViewsWithIds.put(R.id.photoMakeupImage, 2);
    sViewsWithIds.put(R.id.photoMakeupTextView, 3);
    sViewsWithIds.put(R.id.launcherMakeupCamBtn, 4);
    sViewsWithIds.put(R.id.cameraImage, 5);
    sViewsWithIds.put(R.id.cameraMakeupTextView, 6);
  }

  public long mDirtyFlags = -1L;

  public MakeupLauncherBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  public MakeupLauncherBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots passed to the superclass, in order: 5 camera image, 6 camera text, 0 root, 4 camera
    // button, 1 natural-makeup button, 2 photo image, 3 photo text.
    super(bindingComponent, root, 0, (ImageView) bindings[5]
        , (TextView) bindings[6]
        , (ConstraintLayout) bindings[0]
        , (RelativeLayout) bindings[4]
        , (ObservableRelativeLayout) bindings[1]
        , (ImageView) bindings[2]
        , (TextView) bindings[3]
    );
    // Only the root carries a binding tag; the other views were mapped by id.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Flag 1 just marks a pending pass. executeBindings clears it without touching any view, so
      // hasPendingBindings is true only until that pass runs.
      mDirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // There are no variables, so every id is rejected.
    return false;
  }
}
