/*
 * Declares the card, title, image and guideline handles for the item_launcher_look layout, along
 * with bindable presenter and LauncherLookItem variables. The static inflate methods build the
 * binding for that layout, and a subclass implements the two setters to update the views.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.content.ClickHandler;
import app.launcher2.LauncherLookItem;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public abstract class LookBinding
        extends ViewDataBinding {
    @NonNull
    public final CardView cardView;

    @NonNull
    public final AppCompatTextView titleView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final Guideline guideline;

    @Bindable
    public ClickHandler presenter;

    @Bindable
    public LauncherLookItem item;

    /**
     * All views arrive resolved and are stored unchanged; the text parameter becomes titleView and
     * verticalGuideline90 becomes guideline.
     */
    public LookBinding(Object _bindingComponent, View _root, int _localFieldCount
            , CardView cardView
            , AppCompatTextView text
            , ImageView imageView
            , Guideline verticalGuideline90
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardView = cardView;
        this.titleView = text;
        this.imageView = imageView;
        this.guideline = verticalGuideline90;
    }

    public abstract void setPresenter(@Nullable ClickHandler presenter);

    public abstract void setItem(@Nullable LauncherLookItem item);

    @NonNull
    public static LookBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot
    ) {
        // Supplies the library's default binding component to the four-argument form.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static LookBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent
    ) {
        // The binding returned for item_launcher_look is cast to this type, so that layout's
        // generated binding must extend LookBinding.
        return ((LookBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_launcher_look, root,
                attachToRoot, bindingComponent));
    }
}
