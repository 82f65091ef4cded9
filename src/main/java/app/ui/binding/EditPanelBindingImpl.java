/*
 * Finds the editing panel's views in one pass and hands them to the abstract parent. It also keeps
 * the minimal dirty-flag bookkeeping a ViewDataBinding needs, although nothing is bound. A static
 * table maps view ids to slots in a lookup array; mapBindings fills that array from the root
 * views, and the second constructor casts each slot to its field's type. After construction,
 * invalidateAll sets one pending bit and requests a rebind, and executeBindings simply clears that
 * bit, so hasPendingBindings turns false after the first binding pass.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import w.TintableImageView;

public class EditPanelBindingImpl extends EditPanelBinding {

  /**
   * With no included layouts given, mapBindings resolves only the views listed in sViewsWithIds
   * and the tagged views.
   */
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps an id to the slot where mapBindings stores the view found with it. The slots used run
   * from 1 to 37; slot 0 is not listed and is read as the root layout.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.toolBarCloseBtn, 1);
    sViewsWithIds.put(R.id.toolBarApplyBtn, 2);
    sViewsWithIds.put(R.layout.notification_action, 3);
    sViewsWithIds.put(R.id.bottomToolBarAutoBtn, 4);
    sViewsWithIds.put(R.id.bottomToolBarAutoText, 5);
    sViewsWithIds.put(R.id.bottomToolBarManualBtn, 6);
    sViewsWithIds.put(R.id.bottomToolBarManualText, 7);
    sViewsWithIds.put(R.id.bottomToolBarSelector, 8);
    sViewsWithIds.put(R.id.UndoRedoPanel, 9);
    sViewsWithIds.put(R.id.EditViewUndoBtn, 10);
    sViewsWithIds.put(R.id.EditViewRedoBtn, 11);
    sViewsWithIds.put(R.id.ExtendFunctionPanel, 12);
    sViewsWithIds.put(R.id.layerDuplicateBtn, 13);
    sViewsWithIds.put(R.id.layerUpBtn, 14);
    sViewsWithIds.put(R.id.layerDownBtn, 15);
    sViewsWithIds.put(R.id.trashBtn, 16);
    sViewsWithIds.put(R.id.layerPlusBtn, 17);
    sViewsWithIds.put(R.id.ResetBtn, 18);
    sViewsWithIds.put(R.id.RotateBtn, 19);
    sViewsWithIds.put(R.id.FlipBtn, 20);
    sViewsWithIds.put(R.layout.notification_template_custom_big, 21);
    sViewsWithIds.put(androidx.media.R.layout.notification_template_custom_big, 22);
    sViewsWithIds.put(R.id.UndoBtn, 23);
    sViewsWithIds.put(R.id.RedoBtn, 24);
    sViewsWithIds.put(R.id.ClearBtn, 25);
    sViewsWithIds.put(androidx.legacy.v4.R.layout.notification_template_big_media_narrow, 26);
    sViewsWithIds.put(R.id.InvertMaskBtn, 27);
    sViewsWithIds.put(R.id.FaceDetectBtn, 28);
    sViewsWithIds.put(R.id.FitEdgeBtn, 29);
    sViewsWithIds.put(R.id.ColorFontBtn, 30);
    sViewsWithIds.put(androidx.legacy.v4.R.layout.notification_template_big_media_custom, 31);
    sViewsWithIds.put(R.id.OnOffBtn, 32);
    sViewsWithIds.put(R.id.ResetTextBtn, 33);
    sViewsWithIds.put(androidx.core.R.layout.custom_dialog, 34);
    sViewsWithIds.put(R.layout.notification_media_cancel_action, 35);
    sViewsWithIds.put(R.id.resetBtn, 36);
    sViewsWithIds.put(R.id.disable_function_mask, 37);
  }

  // bits of pending changes
  public long dirtyFlags = -1;

  // constructor
  public EditPanelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
    // Sizes the lookup array at 38, so slots 0 through 37 exist, matching the highest slot in
    // sViewsWithIds; adding slot 38 would require raising this count.
    this(bindingComponent, roots,
        mapBindings(bindingComponent, roots, 38, sIncludes, sViewsWithIds));
  }

  /**
   * Each slot is cast to its field's declared type, so a slot holding a view of another class
   * fails here with a ClassCastException.
   */
  public EditPanelBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
    super(bindingComponent, roots[0], 0 // no data views
        , (ImageView) bindings[34] // customDialogImage
        , (RelativeLayout) bindings[3] // notification_action
        , (ImageView) bindings[35] // notification_media_cancel_action
        , (ImageView) bindings[31] // notification_template_big_media_custom
        , (ImageView) bindings[26] // notification_template_big_media_narrow
        , (ImageView) bindings[21] // notification_template_custom_big
        , (ImageView) bindings[22] // notification_template_custom_big
        , (ImageView) bindings[25] // ClearBtn
        , (ImageView) bindings[30] // ColorFontBtn
        , (ImageView) bindings[11] // EditViewRedoBtn
        , (ImageView) bindings[10] // EditViewUndoBtn
        , (LinearLayout) bindings[12] // ExtendFunctionPanel
        , (ImageView) bindings[28] // FaceDetectBtn
        , (ImageView) bindings[29] // FitEdgeBtn
        , (ImageView) bindings[20] // FlipBtn
        , (ImageView) bindings[27] // InvertMaskBtn
        , (ImageView) bindings[32] // OnOffBtn
        , (TintableImageView) bindings[24] // RedoBtn
        , (ImageView) bindings[18] // ResetBtn
        , (TextView) bindings[33] // ResetTextBtn
        , (ImageView) bindings[19] // RotateBtn
        , (TintableImageView) bindings[23] // UndoBtn
        , (LinearLayout) bindings[9] // UndoRedoPanel
        , (RelativeLayout) bindings[0] // root
        , (RelativeLayout) bindings[4] // bottomToolBarAutoBtn
        , (TextView) bindings[5] // bottomToolBarAutoText
        , (RelativeLayout) bindings[6] // bottomToolBarManualBtn
        , (TextView) bindings[7] // bottomToolBarManualText
        , (View) bindings[8] // bottomToolBarSelector
        , (View) bindings[37] // disable_function_mask
        , (ImageView) bindings[15] // layerDownBtn
        , (ImageView) bindings[13] // layerDuplicateBtn
        , (ImageView) bindings[17] // layerPlusBtn
        , (ImageView) bindings[14] // layerUpBtn
        , (TextView) bindings[36] // resetBtn
        , (ImageView) bindings[2] // toolBarApplyBtn
        , (TintableImageView) bindings[1] // toolBarCloseBtn
        , (ImageView) bindings[16] // trashBtn
    );
    // Clears the root's tag once the views have been found.
    this.rootLayout.setTag(null);
    // Stores this binding on the root views so it can later be retrieved from them.
    setRootTag(roots);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    // Reads the flags under the same lock that invalidateAll and executeBindings use, so a
    // concurrent change is seen whole.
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
      // Overwrites the flags instead of ORing into them, because 0x1 is the only bit this binding
      // uses and stands for a full rebind.
      dirtyFlags = 0x1L;
    }
    // Called outside the lock and after the bit is set, so the scheduled pass sees the pending
    // change.
    requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No field is ever observed, so every change report returns false and no rebind is requested.
    switch (localFieldId) {
    }
    return false;
  }

  /**
   * Nothing is bound; only clears the pending changes.
   */
  @Override
  public void executeBindings() {
    // After this, hasPendingBindings returns false until invalidateAll runs again.
    synchronized (this) {
      this.dirtyFlags = 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // This binding declares no variables, so every id is rejected and the value is dropped.
    return false;
  }
}
