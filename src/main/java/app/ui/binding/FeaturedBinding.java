/*
 * Declares the view handles and bindable variables for the item_launcher_featured layout: a button
 * area, a card with a title and two images, premium and try-now markers, and a video player. The
 * static inflate methods create the binding for that layout, and a subclass implements the two
 * setters to push a LauncherADUnitItem and a ClickHandler into the views.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.content.ClickHandler;
import app.launcher2.LauncherADUnitItem;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.google.android.exoplayer2.ui.PlayerView;

public abstract class FeaturedBinding
        extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout buttonLayout;

    @NonNull
    public final CardView cardView;

    @NonNull
    public final AppCompatTextView titleView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ImageView premiumIcon;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final ImageView tryNowIcon;

    @NonNull
    public final AppCompatTextView tryNowText;

    @NonNull
    public final PlayerView videoView;

    @Bindable
    public ClickHandler presenter;

    @Bindable
    public LauncherADUnitItem item;

    /**
     * Every view is passed in already resolved and stored unchanged; the parameter named text
     * becomes titleView.
     */
    public FeaturedBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ConstraintLayout buttonLayout
            , CardView cardView
            , AppCompatTextView text
            , ImageView imageView
            , ImageView premiumIcon
            , ImageView iconView
            , ImageView tryNowIcon
            , AppCompatTextView tryNowText
            , PlayerView videoView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonLayout = buttonLayout;
        this.cardView = cardView;
        this.titleView = text;
        this.imageView = imageView;
        this.premiumIcon = premiumIcon;
        this.iconView = iconView;
        this.tryNowIcon = tryNowIcon;
        this.tryNowText = tryNowText;
        this.videoView = videoView;
    }

    public abstract void setPresenter(@Nullable ClickHandler presenter);

    public abstract void setItem(@Nullable LauncherADUnitItem item);

    /**
     * Delegates to the four-argument form with the library's default binding component.
     */
    @NonNull
    public static FeaturedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot
    ) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FeaturedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent
    ) {
        // The binding generated for item_launcher_featured is cast to this type, so that layout's
        // binding class has to extend FeaturedBinding for the cast to succeed.
        return ((FeaturedBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_launcher_featured,
                root, attachToRoot, bindingComponent));
    }
}
