/*
 * Panel item tied to a MakeupMenuBottomToolbar through the qualified super call, with that toolbar
 * also stored in a public field.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

public class ToolbarPanelA1 extends MakeupMenuBottomToolbar.PanelItem {

    public final MakeupMenuBottomToolbar toolbar;

    public ToolbarPanelA1(MakeupMenuBottomToolbar makeupMenuBottomToolbar, MakeupMenuBottomToolbar.PanelType panelType) {
        makeupMenuBottomToolbar.super(panelType);
        this.toolbar = makeupMenuBottomToolbar;
    }
}
