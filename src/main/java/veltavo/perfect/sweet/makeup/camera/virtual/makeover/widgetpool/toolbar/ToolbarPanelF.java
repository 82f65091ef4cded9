/*
 * Panel item for a PanelType, bound to its toolbar through toolbar.super and holding that toolbar
 * in a public field.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

public class ToolbarPanelF extends MakeupMenuBottomToolbar.PanelItem {

    public final MakeupMenuBottomToolbar toolbar;

    public ToolbarPanelF(MakeupMenuBottomToolbar makeupMenuBottomToolbar, MakeupMenuBottomToolbar.PanelType panelType) {
        makeupMenuBottomToolbar.super(panelType);
        this.toolbar = makeupMenuBottomToolbar;
    }
}
