package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

public class MakeupMenuBottomToolbar$ToolbarPanelEight extends MakeupMenuBottomToolbar.PanelItem {
   public final MakeupMenuBottomToolbar this$0$;

   public MakeupMenuBottomToolbar$ToolbarPanelEight(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
      // The qualified super call needs a non-null toolbar, or NullPointerException is thrown.
      toolbar.super(type);
      this.this$0$ = toolbar;
   }
}
