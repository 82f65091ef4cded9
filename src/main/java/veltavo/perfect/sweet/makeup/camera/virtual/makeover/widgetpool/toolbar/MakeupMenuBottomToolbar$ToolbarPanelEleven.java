package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

public class MakeupMenuBottomToolbar$ToolbarPanelEleven extends MakeupMenuBottomToolbar.PanelItem {
   public final MakeupMenuBottomToolbar this$0$;

   public MakeupMenuBottomToolbar$ToolbarPanelEleven(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
      // toolbar.super makes the given toolbar this item's outer instance; null throws.
      toolbar.super(type);
      this.this$0$ = toolbar;
   }
}
