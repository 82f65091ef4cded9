/*
 * Declares the views and the bindable model and presenter for the social-kit launcher item. It
 * also provides factory methods that inflate item_launcher_social_kit and return the binding
 * created for it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.launcher2.LauncherSocialKitItem;

import app.content.ClickHandler;

public abstract class LauncherSocialKitItemBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView launcherTextView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final AppCompatTextView titleTextView;

  @Bindable
  public LauncherSocialKitItem mModel;

  @Bindable
  public ClickHandler mPresenter;

  public LauncherSocialKitItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView launcherTextView, CardView cardView, AppCompatTextView titleTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    // The views come in already cast by the implementation's constructor, which picks them from
    // its mapped slots.
    this.launcherTextView = launcherTextView;
    this.cardView = cardView;
    this.titleTextView = titleTextView;
  }

  public abstract void setModel(@Nullable LauncherSocialKitItem model);

  public abstract void setPresenter(@Nullable ClickHandler presenter);

  @NonNull
  public static LauncherSocialKitItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Delegates using the default DataBindingComponent held by DataBindingUtil.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LauncherSocialKitItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates the layout and builds the binding registered for it. The cast
    // relies on that binding extending this class.
    return (LauncherSocialKitItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_launcher_social_kit, parent, attachToParent, component);
  }
}
