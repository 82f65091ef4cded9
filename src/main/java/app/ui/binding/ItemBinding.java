package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.content.ClickHandler;
import app.launcher2.LauncherTopButton;

/**
 * Binding of one launcher top button (layout item_launcher_top_button): its icon, its new badge,
 * the button it shows and the handler its taps go to.
 */
public abstract class ItemBinding extends ViewDataBinding {
    @NonNull
    public final ImageView icon;
    @NonNull
    public final View badge;

    @Bindable
    public LauncherTopButton mTopButton;
    @Bindable
    public ClickHandler<LauncherTopButton> mClickHandler;

    public ItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView icon, View badge) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.badge = badge;
    }

    public abstract void setTopButton(@Nullable LauncherTopButton topButton);

    public abstract void setClickHandler(@Nullable ClickHandler<LauncherTopButton> clickHandler);
}
