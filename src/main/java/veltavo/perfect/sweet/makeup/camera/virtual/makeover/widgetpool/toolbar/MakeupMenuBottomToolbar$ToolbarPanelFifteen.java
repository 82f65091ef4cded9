package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

public class MakeupMenuBottomToolbar$ToolbarPanelFifteen extends MakeupMenuBottomToolbar.PanelItem {
   public final MakeupMenuBottomToolbar this$0$;

   public MakeupMenuBottomToolbar$ToolbarPanelFifteen(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
      // Outer toolbar must be non-null for toolbar.super to bind this item.
      toolbar.super(type);
      this.this$0$ = toolbar;
   }
}
