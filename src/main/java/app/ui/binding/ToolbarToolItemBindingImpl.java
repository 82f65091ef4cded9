/*
 * Binds a Tool to a toolbar item: icon, label, selected state, a flag shown on the divider, and
 * the tool id stored as view tags. setModel sets bit 0x2 but reports property id 4, and
 * setVariable routes id 4 back to setModel. Root clicks arrive through an IndexedClickListener
 * with index 1 and dispatch the current model to the current presenter. Setters and
 * executeBindings share the dirty flags under synchronized(this).
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import binding.BindingAdapters;

import app.listener.IndexedClickListener;

import app.content.ClickHandler;

import app.makeup.tools.Tool;

import w.TintableImageView;

public class ToolbarToolItemBindingImpl extends ToolbarToolItemBinding implements IndexedClickListener.OnItemClickCallback {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Both tables are null, so all four views are found by binding tag: root 0, image 1, label 2,
    // divider 3.
    sViewsWithIds = null;
  }

  // views
  @NonNull
  public final ConstraintLayout mRootLayout;

  @Nullable
  public final View.OnClickListener mCallback;

  // dirty bits: 0x1 presenter, 0x2 model, 0x4 click listener
  public long mDirtyFlags = -1L;

  public ToolbarToolItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  public ToolbarToolItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (TintableImageView) bindings[1]
        , (View) bindings[3]
        , (TextView) bindings[2]
    );
    this.toolImageView.setTag(null);
    this.mRootLayout = (ConstraintLayout) bindings[0];
    this.mRootLayout.setTag(null);
    // All four tags are reset here. executeBindings later replaces the image and label tags with
    // the tool id.
    this.divider.setTag(null);
    this.toolTextView.setTag(null);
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
      // Only the listener bit is set, so the model-driven views are not bound until setModel runs.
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
    // presenter != null
    boolean presenterJavaLangObjectNull = false;
    // model
    Tool model = mModel;
    // presenter
    ClickHandler presenter = mPresenter;


    presenterJavaLangObjectNull = (presenter) != (null);
    // No presenter means the click is dropped; the model is passed even when null.
    if (presenterJavaLangObjectNull) {


      presenter.dispatch(model);
    }
  }

  @Override
  public void setModel(@Nullable Tool Model) {
    this.mModel = Model;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    // The model is reported as property 4, not 2, and setVariable accepts it under id 4, while its
    // dirty bit is still 0x2.
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  @Override
  public void setPresenter(@Nullable ClickHandler Presenter) {
    this.mPresenter = Presenter;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    boolean modelSelected = false;
    long modelToolId = 0;
    int modelImageResId = 0;
    int modelNameResId = 0;
    Tool model = mModel;
    // model != null
    boolean modelJavaLangObjectNull = false;
    boolean modelFlagged = false;

    // After setModel the flags are at least 2, and 2 & 6 = 2, so this branch runs. A null model
    // leaves every value false or 0.
    if ((dirtyFlags & 0x6L) != 0) {
      // model != null
      modelJavaLangObjectNull = (model) != (null);
      if (modelJavaLangObjectNull) {


        // model.selected
        modelSelected = model.isSelected();
        // model.imageResId
        modelImageResId = model.getImageResId();
        // model.flagged
        modelFlagged = model.isFlagged();
        // model.toolId
        modelToolId = model.getToolId();
        // model.nameResId
        modelNameResId = model.getNameResId();
      }
    }
    if ((dirtyFlags & 0x6L) != 0) {

      // The long id is boxed to a Long and becomes the view's tag; with a null model both views
      // carry 0L.
      this.toolImageView.setTag(modelToolId);
      BindingAdapters.bindImageResource(this.toolImageView, modelImageResId);
      // The same selected value goes to both the image and the label.
      BindingAdapters.bindImageSelected(this.toolImageView, modelSelected);
      // The flagged value drives the divider view through bindRedDotVisibility.
      BindingAdapters.bindRedDotVisibility(this.divider, modelFlagged);
      this.toolTextView.setTag(modelToolId);
      BindingAdapters.bindTextResource(this.toolTextView, modelNameResId);
      BindingAdapters.bindTextSelected(this.toolTextView, modelSelected);
    }
    if ((dirtyFlags & 0x4L) != 0) {

      this.mRootLayout.setOnClickListener(mCallback);
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The variable ids are the ones each setter reports through notifyPropertyChanged.
    if (variableId == 1) {
      setPresenter((ClickHandler) variable);
      return true;
    }
    if (variableId == 4) {
      setModel((Tool) variable);
      return true;
    }
    // Ids other than 1 and 4 change nothing and return false.
    return false;
  }
}
