/*
 * Concrete binding for the panel layout. A static table tells ViewDataBinding.mapBindings where
 * each view and the included toolbar binding sit, and the constructor reads them from the
 * resulting array by slot. The dirty-flag methods only forward invalidation, pending checks and
 * execution to the nested toolbar binding, because this layout binds no expressions of its own.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.youperfect.widgetpool.SlideRelativeLayout;

public class PanelLayoutBindingImpl extends PanelLayoutBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Six slots: 0 is the root, 1 the toolbar container, 2 the included toolbar binding, and 3
        // to 5 the id-mapped views below. The include is attached to the view in slot 1 and its
        // binding stored in slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(1, 
            new String[] {"toolbar_bottom_option"},
            new int[] {2},
            new int[] {R.layout.toolbar_bottom_option});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.panelContainer, 3);
        sViewsWithIds.put(R.id.subPanelContainer, 4);
        sViewsWithIds.put(R.id.functionDisableMask, 5);
    }

    // 0x1: toolbarBottom changed, 0x2: everything invalidated
    public long dirtyFlags  = -1;
    @NonNull
    public final SlideRelativeLayout slideRoot;

    public PanelLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a six-element array from the tables above, and the other constructor
        // casts each slot to its field type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public PanelLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of locally observed fields. Field 0 is toolbarBottom, handled in
        // onFieldChange.
        super(bindingComponent, root, 1
            , (EditPanelBinding) bindings[2]
            , (View) bindings[5]
            , (FrameLayout) bindings[3]
            , (FrameLayout) bindings[1]
            , (FrameLayout) bindings[4]
            );
        // Registers toolbarBottom as contained in this binding.
        setContainedBinding(toolbarBottom);
        this.slideRoot = (SlideRelativeLayout) bindings[0];
        // The tags used to locate these views are cleared once mapping is done. toolbarContainer
        // is cleared as well because it is the slot that hosts the include.
        this.slideRoot.setTag(null);
        this.toolbarContainer.setTag(null);
        setRootTag(root);
        // Marks everything dirty and requests the first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 marks all bindings dirty. The nested binding is invalidated too, so both
                // rebind together.
                dirtyFlags = 0x2L;
        }
        toolbarBottom.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag, including the initial -1, means a rebind is due. Otherwise the
            // nested binding's own pending state decides.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (toolbarBottom.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeToolbarBottom((EditPanelBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeToolbarBottom(EditPanelBinding ToolbarBottom, int fieldId) {
        switch (fieldId) {
            // Field id 0 stands for every property of the nested binding. It sets bit 0x1 and
            // reports the change as handled; other ids are ignored.
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Flags are cleared under the lock before work starts, so a change arriving during
            // execution sets them again and is not lost.
            this.dirtyFlags = 0;
        }
        // There are no expressions of its own to evaluate; only the nested toolbar binding is
        // executed.
        executeBindingsOn(toolbarBottom);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every id is reported as not set.
        return false;
    }
}
