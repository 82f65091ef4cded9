/*
 * Typed holder for a panel layout: a bottom toolbar exposed as its own EditPanelBinding, a mask
 * view and three frame containers. All are final and set once by the subclass constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class PanelLayoutBinding extends ViewDataBinding {
  @NonNull public final EditPanelBinding toolbarBottom;
  @NonNull public final View functionDisableMask;
  @NonNull public final FrameLayout panelContainer;
  @NonNull public final FrameLayout toolbarContainer;
  @NonNull public final FrameLayout subPanelContainer;

  /**
   * Views follow the three ViewDataBinding arguments in field order. toolbarBottom is a nested
   * binding, not a view.
   */
  public PanelLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditPanelBinding toolbarBottom, View functionDisableMask,
      FrameLayout panelContainer, FrameLayout toolbarContainer, FrameLayout subPanelContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbarBottom = toolbarBottom;
    this.functionDisableMask = functionDisableMask;
    this.panelContainer = panelContainer;
    this.toolbarContainer = toolbarContainer;
    this.subPanelContainer = subPanelContainer;
  }
}
