/*
 * Binds a LauncherTopButton to an image card. setModel marks bit 0x2 and requests a rebind.
 * executeBindings then pushes the model's src into the image and its visibility into the root
 * layout. Root clicks come back through an IndexedClickListener with index 1, and onItemClick
 * forwards the current model to the current presenter. The dirty flags, guarded by
 * synchronized(this), are the state the setters and executeBindings share.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import binding.BindingAdapters;

import app.listener.IndexedClickListener;

import app.launcher2.LauncherTopButton;

import app.content.ClickHandler;

/**
 * Binds a LauncherTopButton's image and visibility and sends root clicks to the presenter.
 */
public class ImageCardBindingImpl extends ImageCardBinding implements IndexedClickListener.OnItemClickCallback {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Both tables are null, so every view is found through its binding tag: slot 0 is the root
    // layout and slot 1 is the image.
    sViewsWithIds = null;
  }

  @Nullable
  public final View.OnClickListener mCallback;

  // dirty bits: 0x1 presenter, 0x2 model, 0x4 click listener
  public long mDirtyFlags = -1L;

  public ImageCardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  public ImageCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView) bindings[1]
        , (ConstraintLayout) bindings[0]
    );
    this.imageView.setTag(null);
    this.rootLayout.setTag(null);
    setRootTag(root);
    // listeners
    mCallback = new IndexedClickListener(this, 1);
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
      // Only bit 0x4 is set, so after construction the model and presenter bits stay clear until
      // their setters run.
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
    // model
    LauncherTopButton model = mModel;
    // presenter
    ClickHandler presenter = mPresenter;
    // presenter != null
    boolean presenterJavaLangObjectNull = false;

    // presenter != null
    presenterJavaLangObjectNull = (presenter) != (null);
    // A click with no presenter is dropped. The model is passed even when it is null.
    if (presenterJavaLangObjectNull) {
      // presenter.dispatch()
      presenter.dispatch(model);
    }
  }

  @Override
  public void setPresenter(@Nullable ClickHandler Presenter) {
    this.mPresenter = Presenter;
    synchronized(this) {
      // executeBindings never tests 0x1, so a new presenter changes no view and only takes effect
      // on the next click.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public void setModel(@Nullable LauncherTopButton Model) {
    this.mModel = Model;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int modelSrc = 0;
    LauncherTopButton model = mModel;
    // model != null
    boolean modelJavaLangObjectNull = false;
    int modelVisibility = 0;

    // Null model example: src and visibility stay 0. Since 0 equals View.VISIBLE, the card is
    // shown and bindImageUrl receives 0.
    if ((dirtyFlags & 0x6L) != 0) {
      // model != null
      modelJavaLangObjectNull = (model) != (null);
      if (modelJavaLangObjectNull) {
        // model.src
        modelSrc = model.getSrc();
        // model.visibility
        modelVisibility = model.getVisibility();
      }
    }

    if ((dirtyFlags & 0x6L) != 0) {

      BindingAdapters.bindImageUrl(this.imageView, modelSrc);
      // The model's int goes straight to setVisibility, so it must be one of the View visibility
      // constants.
      this.rootLayout.setVisibility(modelVisibility);
    }
    if ((dirtyFlags & 0x4L) != 0) {

      this.rootLayout.setOnClickListener(mCallback);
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
      setModel((LauncherTopButton) variable);
      return true;
    }
    // Any other id leaves the binding unchanged and reports false.
    return false;
  }
}
