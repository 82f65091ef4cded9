/*
 * Declares the view handles and bindable variables for the item_launcher_editor_choice layout and
 * inflates that layout through the data-binding library. Callers inflate with one of the static
 * methods, then set an item and a presenter through the abstract setters, which a concrete
 * subclass implements to refresh the views and route clicks.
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
import app.launcher2.LauncherEditorChoiceItem;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public abstract class EditorChoiceBinding
        extends ViewDataBinding {
    @NonNull
    public final CardView cardView;

    @NonNull
    public final AppCompatTextView titleView;

    @NonNull
    public final ImageView imageView;

    @Bindable
    public ClickHandler presenter;

    @Bindable
    public LauncherEditorChoiceItem item;

    /**
     * The three views arrive already resolved from the inflated layout and are only stored here;
     * the parameter named text is kept as titleView.
     */
    public EditorChoiceBinding(Object _bindingComponent, View _root, int _localFieldCount
            , CardView cardView
            , AppCompatTextView text
            , ImageView imageView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardView = cardView;
        this.titleView = text;
        this.imageView = imageView;
    }

    public abstract void setPresenter(@Nullable ClickHandler presenter);

    public abstract void setItem(@Nullable LauncherEditorChoiceItem item);

    /**
     * Passes the library's default binding component, so callers need not supply one.
     */
    @NonNull
    public static EditorChoiceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot
    ) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static EditorChoiceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object bindingComponent
    ) {
        // inflateInternal returns a ViewDataBinding for the given layout, and the result is cast
        // to this type, so the binding generated for item_launcher_editor_choice has to extend it.
        return ((EditorChoiceBinding) ViewDataBinding.inflateInternal(inflater
                , R.layout.item_launcher_editor_choice, root, attachToRoot, bindingComponent));
    }
}
