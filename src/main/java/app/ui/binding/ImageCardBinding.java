/*
 * Declares the image view, the root layout and the two bindable variables shared by an image card
 * layout and its generated implementation. The subclass supplies the setters, which store into
 * mModel and mPresenter.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.launcher2.LauncherTopButton;

import app.content.ClickHandler;

/**
 * Abstract holder for an image card bound to a LauncherTopButton. rootLayout is exposed because its
 * visibility is bound.
 */
public abstract class ImageCardBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @Bindable
  public LauncherTopButton mModel;

  @Bindable
  public ClickHandler mPresenter;

  public ImageCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView, ConstraintLayout rootLayout) {
    // The local field count goes to ViewDataBinding; the implementation passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.rootLayout = rootLayout;
  }

  public abstract void setPresenter(@Nullable ClickHandler presenter);

  public abstract void setModel(@Nullable LauncherTopButton model);
}
