package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

public class MakeupMenuBottomToolbar$ToolbarPanelFourteen extends MakeupMenuBottomToolbar.PanelItem {
   public final MakeupMenuBottomToolbar this$0$;

   public MakeupMenuBottomToolbar$ToolbarPanelFourteen(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
      // The qualified super call needs a non-null toolbar, or NullPointerException is thrown
      // first.
      toolbar.super(type);
      this.this$0$ = toolbar;
   }
}
