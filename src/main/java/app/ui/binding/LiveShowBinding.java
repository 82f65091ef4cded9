/*
 * Declares the divider view and the frame that hosts a fragment for the item_launcher_live_show
 * layout, plus bindable presenter and LauncherLiveShowItem variables. The static inflate methods
 * create the binding, a subclass implements the setters, and getItem returns whatever item was
 * last stored.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.content.ClickHandler;
import app.launcher2.LauncherLiveShowItem;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public abstract class LiveShowBinding
        extends ViewDataBinding {
    @NonNull
    public final View dividerView;

    @NonNull
    public final FrameLayout fragmentContainer;

    @Bindable
    public ClickHandler presenter;

    @Bindable
    public LauncherLiveShowItem item;

    /**
     * Only two views are passed in; the root card is held by the subclass.
     */
    public LiveShowBinding(Object _bindingComponent, View _root, int _localFieldCount
            , View dividerView
            , FrameLayout fragmentContainer
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dividerView = dividerView;
        this.fragmentContainer = fragmentContainer;
    }

    public abstract void setPresenter(@Nullable ClickHandler presenter);

    public abstract void setItem(@Nullable LauncherLiveShowItem item);

    @Nullable
    public LauncherLiveShowItem getItem() {
        return item;
    }

    @NonNull
    public static LiveShowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot
    ) {
        // Supplies the library's default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static LiveShowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent
    ) {
        // The result for item_launcher_live_show is cast to this type, which that layout's
        // generated binding must extend.
        return ((LiveShowBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_launcher_live_show, root, attachToRoot, bindingComponent));
    }
}
