/*
 * Panel item for a given PanelType. The toolbar passed in becomes its enclosing instance and is
 * also stored in a field.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

public class ToolbarPanelG extends MakeupMenuBottomToolbar.PanelItem {

    public final MakeupMenuBottomToolbar toolbar;

    public ToolbarPanelG(MakeupMenuBottomToolbar makeupMenuBottomToolbar, MakeupMenuBottomToolbar.PanelType panelType) {
        makeupMenuBottomToolbar.super(panelType);
        this.toolbar = makeupMenuBottomToolbar;
    }
}
