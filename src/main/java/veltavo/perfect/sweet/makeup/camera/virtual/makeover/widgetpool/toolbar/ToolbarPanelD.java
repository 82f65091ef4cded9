/*
 * Panel item for a PanelType, bound to the given toolbar as its enclosing instance and storing
 * that toolbar in a field.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

public class ToolbarPanelD extends MakeupMenuBottomToolbar.PanelItem {

    public final MakeupMenuBottomToolbar toolbar;

    public ToolbarPanelD(MakeupMenuBottomToolbar makeupMenuBottomToolbar, MakeupMenuBottomToolbar.PanelType panelType) {
        makeupMenuBottomToolbar.super(panelType);
        this.toolbar = makeupMenuBottomToolbar;
    }
}
