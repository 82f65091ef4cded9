package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

import com.pf.ymk.model.ItemSubType;

public class MakeupMenuBottomToolbar$ToolbarPanelTwentySeven extends MakeupMenuBottomToolbar.PanelItem {
   public final MakeupMenuBottomToolbar this$0$;

   public MakeupMenuBottomToolbar$ToolbarPanelTwentySeven(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type, ItemSubType subType) {
      // Uses the PanelItem constructor that also takes a subtype; toolbar must be non-null for
      // this call.
      toolbar.super(type, subType);
      this.this$0$ = toolbar;
   }
}
