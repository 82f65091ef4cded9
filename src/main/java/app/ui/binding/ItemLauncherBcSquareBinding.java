/*
 * Declares the binding for the square form of the launcher item card. Like the portrait form, it
 * holds the item and click-handler variables and the card, title and guideline views, and it adds
 * an image view and a player view. Its inflate overloads load the square item layout through
 * ViewDataBinding.inflateInternal. A concrete subclass must implement setItem and setListener so
 * that setting a variable reaches the views.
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

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.google.android.exoplayer2.ui.PlayerView;

import app.content.ClickHandler;
import app.launcher2.LauncherBCItem;

public abstract class ItemLauncherBcSquareBinding extends ViewDataBinding {


    /**
     * Changes made through the subclass's setItem are marked dirty; a direct write to this field
     * sets no dirty bit and requests no rebind.
     */
    @Bindable
    public LauncherBCItem mItem;

    @Bindable
    public ClickHandler mListener;

    @NonNull
    public final CardView cardView;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final Guideline guideline;

    /**
     * This class only holds the player view and never attaches a player to it.
     */
    @NonNull
    public final PlayerView playerView;

    /**
     * Views arrive in parameter order and are copied without checks; swapping two arguments of the
     * same type still compiles but crosses the fields.
     */
    public ItemLauncherBcSquareBinding(Object bindingComponent, View root, int localFieldCount,
                                       CardView cardView, AppCompatTextView titleText, ImageView imageView,
                                       Guideline guideline, PlayerView playerView) {
        super(bindingComponent, root, localFieldCount);
        this.cardView = cardView;
        this.titleText = titleText;
        this.imageView = imageView;
        this.guideline = guideline;
        this.playerView = playerView;
    }


    public abstract void setItem(@Nullable LauncherBCItem item);

    public abstract void setListener(@Nullable ClickHandler listener);

    @NonNull
    public static ItemLauncherBcSquareBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument overload, using DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    @Deprecated
    public static ItemLauncherBcSquareBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup root, boolean attachToRoot,
                                                      @Nullable Object bindingComponent) {
        // Inflates the square item layout; root and attachToRoot behave as they do for
        // LayoutInflater.inflate.
        return ViewDataBinding.inflateInternal(inflater, R.layout.item_launcher_bc_square, root, attachToRoot, bindingComponent);
    }
}
