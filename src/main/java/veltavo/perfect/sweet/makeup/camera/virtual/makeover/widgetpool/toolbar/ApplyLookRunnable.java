/*
 * Finishes applying a look after the beautifier task, using state from the LookTaskCallback that
 * queued it. It switches the global makeup mode to NFT or LOOKS and clears the beauty mode. It
 * selects the matching toolbar panel, tags the feature event as Looks and clears the toolbar edit
 * flag.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKFeatureRoomOperationEvent;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.pf.ymk.model.YMKFeatures;

public class ApplyLookRunnable implements Runnable {

    public final LookTaskCallback callback;

    public ApplyLookRunnable(LookTaskCallback lookTaskCallback) {
        this.callback = lookTaskCallback;
    }

    @Override
    public void run() {
        this.callback.activity.onLookSelected();
        StatusManager.getDefault().setMakeupMode(this.callback.nft ? MakeupMode.NFT : MakeupMode.LOOKS, true);
        StatusManager.getDefault().setBeautyMode(BeautyMode.UNDEFINED);
        LookTaskCallback lookCallback = this.callback;
        MakeupMenuBottomToolbar.setSelectedPanelOf(lookCallback.toolbar, lookCallback.nft ? MakeupMenuBottomToolbar.PanelType.NFT : MakeupMenuBottomToolbar.PanelType.LOOK);
        if (this.callback.nft) {
            // getNftPanelIndex returns the current index when no NFT menu entry exists, so in that
            // case the scroll stays on the current position.
            MakeupMenuBottomToolbar.scrollToPositionOf(this.callback.toolbar, this.callback.getNftPanelIndex());
        }
        YMKFeatureRoomOperationEvent.setFeature(YMKFeatures.EventFeature.Looks.getName());
        if (MakeupMenuBottomToolbar.isEditFlagSet(this.callback.toolbar)) {
            MakeupMenuBottomToolbar.setEditFlag(this.callback.toolbar, false);
        }
        // afterApply may be null. When it is given, it runs last, after every status and toolbar
        // change above.
        if (this.callback.afterApply != null) {
            this.callback.afterApply.run();
        }
    }
}
