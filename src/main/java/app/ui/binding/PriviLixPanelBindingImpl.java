/*
 * Keeps a recycler view showing the current tool list of the panel's view model. setViewModel
 * stores the model and requests a rebind. executeBindings reads the model's tool-list LiveData,
 * registers it as observed field 0 and passes its current value to BindingAdapters.bindItems.
 * Later list updates come back through onFieldChange, which sets a dirty bit so the next pass
 * rebinds the list. Bit 0x1 marks a list change, 0x2 a new view model and 0x4 a full invalidate.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youperfect.widgetpool.panel.bodytunerpanel.PriviLixViewModel;

import java.util.List;

import app.makeup.tools.Tool;
import binding.BindingAdapters;

public class PriviLixPanelBindingImpl extends PriviLixPanelBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * With no id table, mapBindings finds both the root and the recycler view through their
     * binding tags.
     */
    public static final SparseIntArray sViewsWithIds = null;

    // views
    @NonNull
    public final ConstraintLayout rootLayout;

    // bits of pending changes
    public long dirtyFlags = -1;

    // constructor
    public PriviLixPanelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    public PriviLixPanelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, slot 0, holds the tool-list LiveData that executeBindings
        // registers.
        super(bindingComponent, root, 1
                , (RecyclerView) bindings[1]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Local field 0 is the only one ever registered; any other id falls through to
                // false.
                return onChangeViewModelItems((MutableLiveData<List<Tool>>) object, fieldId);
        }
        return false;
    }

    /**
     * Marks the tool list as changed when any of its properties changes.
     */
    public final boolean onChangeViewModelItems(MutableLiveData<List<Tool>> items, int fieldId) {
        // Only fieldId 0, the id with which a change of the whole value is reported, marks the
        // list dirty. Any other id returns false, so no rebind is requested.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable PriviLixViewModel viewModel) {
        super.mViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }


    /**
     * Binds the view model's tool list to the recycler view.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LiveData<List<Tool>> viewModelToolList = null;
        List<Tool> viewModelToolListGetValue = null;
        PriviLixViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x7L) != 0) {

            if (viewModel != null) {
                viewModelToolList = viewModel.getToolList();
            }
            // Registering on every pass moves the observer to whichever LiveData the current model
            // returns, and removes it when the model is null. The LiveData is observed only once a
            // lifecycle owner has been set on the binding.
            updateLiveDataRegistration(0, viewModelToolList);

            if (viewModelToolList != null) {
                viewModelToolListGetValue = viewModelToolList.getValue();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Mask 0x7 means any bit triggers this call. When the model is null or the LiveData
            // holds no value, bindItems receives null.
            BindingAdapters.bindItems(this.recyclerView, viewModelToolListGetValue);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The variable ids are the ones each setter reports through notifyPropertyChanged.
        if (variableId == 5) {
            setViewModel((PriviLixViewModel) variable);
            return true;
        }
        return false;
    }
}
