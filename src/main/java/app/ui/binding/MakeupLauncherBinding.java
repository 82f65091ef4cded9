/*
 * Declares the seven views of the makeup launcher layout as typed fields for its binding. It adds
 * no bindable variables, so the binding only gives direct access to the camera, photo and
 * natural-makeup controls and the root layout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout;

public abstract class MakeupLauncherBinding extends BannerListBuilder {
  @NonNull
  public final ImageView cameraImage;

  @NonNull
  public final TextView cameraMakeupTextView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RelativeLayout launcherMakeupCamBtn;

  @NonNull
  public final ObservableRelativeLayout launcherNaturalMakeupBtn;

  @NonNull
  public final ImageView photoMakeupImage;

  @NonNull
  public final TextView photoMakeupTextView;

  public MakeupLauncherBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView cameraImage, TextView cameraMakeupTextView, ConstraintLayout rootLayout,
      RelativeLayout launcherMakeupCamBtn, ObservableRelativeLayout launcherNaturalMakeupBtn,
      ImageView photoMakeupImage, TextView photoMakeupTextView) {
    // rootLayout is passed to the BannerListBuilder superclass and is also kept here as its own
    // field.
    super(_bindingComponent, _root, _localFieldCount, rootLayout);
    this.cameraImage = cameraImage;
    this.cameraMakeupTextView = cameraMakeupTextView;
    this.rootLayout = rootLayout;
    this.launcherMakeupCamBtn = launcherMakeupCamBtn;
    this.launcherNaturalMakeupBtn = launcherNaturalMakeupBtn;
    this.photoMakeupImage = photoMakeupImage;
    this.photoMakeupTextView = photoMakeupTextView;
  }
}
