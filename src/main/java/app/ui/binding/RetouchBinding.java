/*
 * Holds the view handles and the bindable presenter and item for the item_launcher_retouch layout,
 * and inflates that layout through the data-binding library. A subclass implements setPresenter
 * and setItem, and the bindable values live in mPresenter and mItem.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.content.ClickHandler;
import app.launcher2.LauncherADUnitItem;

/**
 * Base binding for the item_launcher_retouch layout: a card, a title and two images, bound from a
 * LauncherADUnitItem.
 */
public abstract class RetouchBinding
        extends ViewDataBinding {
    @NonNull
    public final CardView cardView;

    @NonNull
    public final AppCompatTextView titleView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ImageView iconView;

    @Bindable
    public ClickHandler mPresenter;

    @Bindable
    public LauncherADUnitItem mItem;

    /**
     * The four views are passed in already resolved and stored as they are; the text parameter
     * becomes titleView.
     */
    public RetouchBinding(Object _bindingComponent, View _root, int _localFieldCount
            , CardView cardView
            , AppCompatTextView text
            , ImageView imageView
            , ImageView iconView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardView = cardView;
        this.titleView = text;
        this.imageView = imageView;
        this.iconView = iconView;
    }

    public abstract void setPresenter(@Nullable ClickHandler presenter);

    public abstract void setItem(@Nullable LauncherADUnitItem item);

    @NonNull
    public static RetouchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot
    ) {
        // Delegates with the library's default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static RetouchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent
    ) {
        // The layout id is named with its full package path, and the returned binding is cast to
        // RetouchBinding, so the binding generated for item_launcher_retouch must extend it.
        return ((RetouchBinding) ViewDataBinding.inflateInternal(inflater
                , veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.layout.item_launcher_retouch, root
                , attachToRoot, bindingComponent));
    }
}
