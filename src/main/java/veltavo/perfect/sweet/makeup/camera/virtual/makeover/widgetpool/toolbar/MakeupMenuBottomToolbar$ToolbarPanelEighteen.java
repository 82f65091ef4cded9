package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

public class MakeupMenuBottomToolbar$ToolbarPanelEighteen extends MakeupMenuBottomToolbar.PanelItem {
   public final MakeupMenuBottomToolbar this$0$;

   public MakeupMenuBottomToolbar$ToolbarPanelEighteen(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
      // Outer instance comes from toolbar.super, so toolbar must never be null at this point.
      toolbar.super(type);
      this.this$0$ = toolbar;
   }
}
