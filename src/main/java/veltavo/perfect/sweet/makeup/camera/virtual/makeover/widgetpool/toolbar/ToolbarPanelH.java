/*
 * Panel item tied to its MakeupMenuBottomToolbar by the qualified super call, with that toolbar
 * held in a public field.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

public class ToolbarPanelH extends MakeupMenuBottomToolbar.PanelItem {

    public final MakeupMenuBottomToolbar toolbar;

    public ToolbarPanelH(MakeupMenuBottomToolbar makeupMenuBottomToolbar, MakeupMenuBottomToolbar.PanelType panelType) {
        makeupMenuBottomToolbar.super(panelType);
        this.toolbar = makeupMenuBottomToolbar;
    }
}
