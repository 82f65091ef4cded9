/*
 * Binds a LauncherSocialKitItem to a card with an icon, a title, a description and a button label.
 * setModel sets bit 0x2 and requests a rebind. executeBindings reads four int values from the
 * model and applies them: one as an image and three as string resources. Root clicks reach
 * onItemClick through an IndexedClickListener with index 1, and it dispatches the current model to
 * the presenter if one is set.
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

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import binding.BindingAdapters;

import app.listener.IndexedClickListener;

import app.launcher2.LauncherSocialKitItem;

import app.content.ClickHandler;

/**
 * Binds a LauncherSocialKitItem's icon, title, description and button text and sends root clicks to the
 * presenter.
 */
public class LauncherSocialKitItemBindingImpl extends LauncherSocialKitItemBinding implements IndexedClickListener.OnItemClickCallback {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only the imageIcon view is found by id, into slot 5. Slots 0 to 4 come from binding tags,
    // and mapBindings is given 6 slots.
    sViewsWithIds.put(R.id.imageIcon, 5);
  }

  // views
  @NonNull
  public final ConstraintLayout mRootLayout;

  @NonNull
  public final ImageView iconImageView;

  @NonNull
  public final AppCompatTextView titleTextView2;

  @Nullable
  public final View.OnClickListener mCallback;

  // dirty bits: 0x1 presenter, 0x2 model, 0x4 click listener
  public long mDirtyFlags = -1L;

  public LauncherSocialKitItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  public LauncherSocialKitItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 5 (imageIcon) is passed as cardView, slot 4 as launcherTextView and slot 2 as
    // titleTextView.
    super(bindingComponent, root, 0, (AppCompatTextView) bindings[4], (CardView) bindings[5], (AppCompatTextView) bindings[2]
    );
    this.launcherTextView.setTag(null);
    this.mRootLayout = (ConstraintLayout) bindings[0];
    this.mRootLayout.setTag(null);
    this.iconImageView = (ImageView) bindings[1];
    this.iconImageView.setTag(null);
    this.titleTextView2 = (AppCompatTextView) bindings[3];
    this.titleTextView2.setTag(null);
    // cardView, found by id, is the one mapped view whose tag is not reset.
    this.titleTextView.setTag(null);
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
      // Only 0x4 is set here, so the texts and icon are not bound until setModel adds 0x2.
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
    LauncherSocialKitItem model = mModel;
    // presenter
    ClickHandler presenter = mPresenter;


    // Presenter and model are read at click time, so a click before setPresenter is ignored.
    presenterJavaLangObjectNull = (presenter) != (null);
    if (presenterJavaLangObjectNull) {


      presenter.dispatch(model);
    }
  }

  @Override
  public void setModel(@Nullable LauncherSocialKitItem Model) {
    this.mModel = Model;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  public void setPresenter(@Nullable ClickHandler Presenter) {
    this.mPresenter = Presenter;
    synchronized(this) {
      // Bit 0x1 is not tested in executeBindings; the presenter only matters when a click arrives.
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
    int modelSrc = 0;
    int modelButtonTextRes = 0;
    int modelDescription = 0;
    int modelTitle = 0;
    LauncherSocialKitItem model = mModel;
    // model != null
    boolean modelJavaLangObjectNull = false;

    // Mask 0x6 is non-zero after setModel (0x2) or invalidateAll (0x4); a presenter-only change
    // (0x1) skips it. The four values stay 0 unless the model is non-null.
    if ((dirtyFlags & 0x6L) != 0) {

      modelJavaLangObjectNull = (model) != (null);
      if (modelJavaLangObjectNull) {



        // read model.src
        modelSrc = model.getSrc();
        // read model.buttonTextRes
        modelButtonTextRes = model.getButtonTextRes();
        // read model.description
        modelDescription = model.getDescription();
        // read model.title
        modelTitle = model.getTitle();
      }
    }
    if ((dirtyFlags & 0x6L) != 0) {

      // Button text, description and title are applied with TextView.setText(int), which treats
      // each value as a string resource id.
      this.launcherTextView.setText(modelButtonTextRes);
      BindingAdapters.bindImageUrl(this.iconImageView, modelSrc);
      // The description goes to titleTextView2 and the title to titleTextView.
      this.titleTextView2.setText(modelDescription);
      this.titleTextView.setText(modelTitle);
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
    if (variableId == 2) {
      setModel((LauncherSocialKitItem) variable);
      return true;
    }
    return false;
  }
}
