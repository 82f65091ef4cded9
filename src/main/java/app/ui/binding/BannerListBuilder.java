package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the launcher's camera and photo buttons (layout launcher_camera_new_layout2), held in
 * one constraint layout.
 */
public abstract class BannerListBuilder extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout buttonContainer;

    public BannerListBuilder(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout buttonContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonContainer = buttonContainer;
    }
}
