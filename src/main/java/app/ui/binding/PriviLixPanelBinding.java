/*
 * Declares the binding for a panel that shows a tool list in a recycler view, with the panel's
 * view model as its one bindable variable. Callers inflate it through the static helpers, which
 * load the body tuner layout, and then call setViewModel. The subclass observes the model's tool
 * list and feeds it to the recycler view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.youperfect.widgetpool.panel.bodytunerpanel.PriviLixViewModel;

public abstract class PriviLixPanelBinding extends ViewDataBinding {

    /**
     * Set through setViewModel so the change is marked dirty; a direct write to this field is not
     * rebound.
     */
    @Bindable
    public PriviLixViewModel mViewModel;

    @NonNull
    public final RecyclerView recyclerView;

    public PriviLixPanelBinding(Object bindingComponent, View root, int localFieldCount,
                                 RecyclerView recyclerView) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView;
    }


    public abstract void setViewModel(@Nullable PriviLixViewModel viewModel);

    @NonNull
    public static PriviLixPanelBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument form with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    @Deprecated
    public static PriviLixPanelBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup root, boolean attachToRoot,
                                                @Nullable Object bindingComponent) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.panel_single_layer_body_tuner, root, attachToRoot, bindingComponent);
    }
}
