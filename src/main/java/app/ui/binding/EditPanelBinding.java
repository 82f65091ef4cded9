/*
 * Holds final references to the views of an editing panel layout, so callers can reach each
 * toolbar button, label and panel directly instead of looking them up by id. The class is abstract
 * and does no lookup itself. A subclass finds the views, casts them to the declared types and
 * hands them to the constructor, which copies each one into its matching field. Nothing here binds
 * data, and the fields are final, so a caller may keep them for the life of the binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import w.TintableImageView;

/**
 * Extends ViewDataBinding, so it inherits the root view, the rebinding machinery and the
 * pending-binding checks that the subclass overrides.
 */
public abstract class EditPanelBinding extends ViewDataBinding {
  /**
   * Fields follow the order of the constructor parameters, which is also the order in which the
   * subclass passes its cast views. Adding or moving a view means changing all three places
   * together. Many parameters share the type ImageView, so a swapped argument still compiles and
   * silently puts a view in the wrong field.
   */
  @NonNull
  public final ImageView customDialogImage;

  @NonNull
  public final RelativeLayout notificationActionLayout;

  @NonNull
  public final ImageView mediaCancelImage;

  @NonNull
  public final ImageView bigMediaCustomImage;

  @NonNull
  public final ImageView bigMediaNarrowImage;

  @NonNull
  public final ImageView customBigImage;

  @NonNull
  public final ImageView mediaCustomBigImage;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final ImageView colorFontButton;

  @NonNull
  public final ImageView editViewRedoButton;

  @NonNull
  public final ImageView editViewUndoButton;

  @NonNull
  public final LinearLayout extendFunctionPanel;

  @NonNull
  public final ImageView faceDetectButton;

  @NonNull
  public final ImageView fitEdgeButton;

  @NonNull
  public final ImageView flipButton;

  @NonNull
  public final ImageView invertMaskButton;

  @NonNull
  public final ImageView onOffButton;

  /**
   * Declared as TintableImageView rather than ImageView, so the subclass must cast its matching
   * slot to that type; undoButton and toolBarCloseButton work the same way.
   */
  @NonNull
  public final TintableImageView redoButton;

  @NonNull
  public final ImageView resetButton;

  @NonNull
  public final TextView resetTextButton;

  @NonNull
  public final ImageView rotateButton;

  @NonNull
  public final TintableImageView undoButton;

  @NonNull
  public final LinearLayout undoRedoPanel;

  /**
   * Receives slot 0 of the subclass's lookup array, which is the layout's root.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final RelativeLayout bottomToolBarAutoButton;

  @NonNull
  public final TextView bottomToolBarAutoLabel;

  @NonNull
  public final RelativeLayout bottomToolBarManualButton;

  @NonNull
  public final TextView bottomToolBarManualLabel;

  /**
   * Typed as plain View, so only View methods can be used through it without a further cast;
   * disableFunctionMask is the same.
   */
  @NonNull
  public final View bottomToolBarSelector;

  @NonNull
  public final View disableFunctionMask;

  @NonNull
  public final ImageView layerDownButton;

  @NonNull
  public final ImageView layerDuplicateButton;

  @NonNull
  public final ImageView layerPlusButton;

  @NonNull
  public final ImageView layerUpButton;

  @NonNull
  public final TextView resetLabel;

  @NonNull
  public final ImageView toolBarApplyButton;

  @NonNull
  public final TintableImageView toolBarCloseButton;

  @NonNull
  public final ImageView trashButton;

  /**
   * Takes the binding component, the root view and the count of observed local fields first, then
   * one view per field in declaration order. It stores every argument as given and does no null
   * check.
   */
  public EditPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView customDialogImage, RelativeLayout notificationActionLayout,
      ImageView mediaCancelImage, ImageView bigMediaCustomImage, ImageView bigMediaNarrowImage,
      ImageView customBigImage, ImageView mediaCustomBigImage, ImageView clearButton,
      ImageView colorFontButton, ImageView editViewRedoButton, ImageView editViewUndoButton,
      LinearLayout extendFunctionPanel, ImageView faceDetectButton, ImageView fitEdgeButton,
      ImageView flipButton, ImageView invertMaskButton, ImageView onOffButton,
      TintableImageView redoButton, ImageView resetButton, TextView resetTextButton,
      ImageView rotateButton, TintableImageView undoButton, LinearLayout undoRedoPanel,
      RelativeLayout rootLayout, RelativeLayout bottomToolBarAutoButton,
      TextView bottomToolBarAutoLabel, RelativeLayout bottomToolBarManualButton,
      TextView bottomToolBarManualLabel, View bottomToolBarSelector, View disableFunctionMask,
      ImageView layerDownButton, ImageView layerDuplicateButton, ImageView layerPlusButton,
      ImageView layerUpButton, TextView resetLabel, ImageView toolBarApplyButton,
      TintableImageView toolBarCloseButton, ImageView trashButton) {
    // Java requires the superclass call to come first. It gives ViewDataBinding the root and the
    // number of observed fields, and the subclass passes 0 here.
    super(_bindingComponent, _root, _localFieldCount);
    this.customDialogImage = customDialogImage;
    this.notificationActionLayout = notificationActionLayout;
    this.mediaCancelImage = mediaCancelImage;
    this.bigMediaCustomImage = bigMediaCustomImage;
    this.bigMediaNarrowImage = bigMediaNarrowImage;
    this.customBigImage = customBigImage;
    this.mediaCustomBigImage = mediaCustomBigImage;
    this.clearButton = clearButton;
    this.colorFontButton = colorFontButton;
    this.editViewRedoButton = editViewRedoButton;
    this.editViewUndoButton = editViewUndoButton;
    this.extendFunctionPanel = extendFunctionPanel;
    this.faceDetectButton = faceDetectButton;
    this.fitEdgeButton = fitEdgeButton;
    this.flipButton = flipButton;
    this.invertMaskButton = invertMaskButton;
    this.onOffButton = onOffButton;
    this.redoButton = redoButton;
    this.resetButton = resetButton;
    this.resetTextButton = resetTextButton;
    this.rotateButton = rotateButton;
    this.undoButton = undoButton;
    this.undoRedoPanel = undoRedoPanel;
    this.rootLayout = rootLayout;
    this.bottomToolBarAutoButton = bottomToolBarAutoButton;
    this.bottomToolBarAutoLabel = bottomToolBarAutoLabel;
    this.bottomToolBarManualButton = bottomToolBarManualButton;
    this.bottomToolBarManualLabel = bottomToolBarManualLabel;
    this.bottomToolBarSelector = bottomToolBarSelector;
    this.disableFunctionMask = disableFunctionMask;
    this.layerDownButton = layerDownButton;
    this.layerDuplicateButton = layerDuplicateButton;
    this.layerPlusButton = layerPlusButton;
    this.layerUpButton = layerUpButton;
    this.resetLabel = resetLabel;
    this.toolBarApplyButton = toolBarApplyButton;
    this.toolBarCloseButton = toolBarCloseButton;
    this.trashButton = trashButton;
  }
}
