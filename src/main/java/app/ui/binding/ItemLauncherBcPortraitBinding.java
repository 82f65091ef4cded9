/*
 * Declares the binding for a launcher item card in portrait form. It holds the card, title and
 * guideline views, the two bindable variables for the item and its click handler, and inflate
 * helpers. The inflate overloads load the item layout through ViewDataBinding.inflateInternal.
 * Callers then set the item and the listener on the result, and the subclass pushes them into the
 * views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.content.ClickHandler;
import app.launcher2.LauncherBCItem;

public abstract class ItemLauncherBcPortraitBinding extends ViewDataBinding {


    /**
     * The subclass's setItem writes this field and also marks it dirty; assigning the field
     * directly sets no dirty bit and requests no rebind.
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
    public final Guideline guideline;

    public ItemLauncherBcPortraitBinding(Object bindingComponent, View root, int localFieldCount,
                                         CardView cardView, AppCompatTextView titleText, Guideline guideline) {
        super(bindingComponent, root, localFieldCount);
        this.cardView = cardView;
        this.titleText = titleText;
        this.guideline = guideline;
    }


    /**
     * A concrete subclass must implement this so that setting the item reaches the views.
     */
    public abstract void setItem(@Nullable LauncherBCItem item);

    public abstract void setListener(@Nullable ClickHandler listener);

    @NonNull
    public static ItemLauncherBcPortraitBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    @Deprecated
    public static ItemLauncherBcPortraitBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup root, boolean attachToRoot,
                                                        @Nullable Object bindingComponent) {
        // When attachToRoot is true, the inflated view is added to root; when it is false, root is
        // used only for layout parameters.
        return ViewDataBinding.inflateInternal(inflater, R.layout.item_launcher_bc_portrait, root, attachToRoot, bindingComponent);
    }
}
