/*
 * Declares the tool image, divider and label views and the bindable Tool model and presenter for a
 * toolbar tool item. It inflates item_toolar_tool through the data binding library.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.content.ClickHandler;

import app.makeup.tools.Tool;

import w.TintableImageView;

public abstract class ToolbarToolItemBinding extends ViewDataBinding {
  @NonNull
  public final TintableImageView toolImageView;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView toolTextView;

  /**
   * mModel and mPresenter are written by the subclass setters and read during binding and on
   * click.
   */
  @Bindable
  public Tool mModel;

  @Bindable
  public ClickHandler mPresenter;

  public ToolbarToolItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TintableImageView toolImageView, View divider, TextView toolTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolImageView = toolImageView;
    this.divider = divider;
    this.toolTextView = toolTextView;
  }

  public abstract void setModel(@Nullable Tool model);

  public abstract void setPresenter(@Nullable ClickHandler presenter);

  @NonNull
  public static ToolbarToolItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Delegates using the default DataBindingComponent.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ToolbarToolItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal builds the binding registered for this layout; the cast relies on it being a
    // subclass of this type.
    return (ToolbarToolItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_toolar_tool, parent, attachToParent, component);
  }
}
