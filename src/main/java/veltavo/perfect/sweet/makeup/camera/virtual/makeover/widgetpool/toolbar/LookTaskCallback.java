/*
 * Future callback for a look-applying beautifier task, whose work is done in cleanup. While the
 * activity handle is alive, cleanup deselects the current menu entry and queues an
 * ApplyLookRunnable on the activity. That runnable reads the toolbar, activity, nft flag and
 * afterApply hook from the public fields here. The queued runnable is wrapped by
 * HangupListeners.filterRunnable with the same handle.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.makeupmenu.MakeupMenuItem;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.pf.ymk.model.MakeupMode;

import app.futures.DefaultFutureCallback;

import app.util.HangupListeners;

import app.adapter.items.BeautyCircleItem;

import java.util.List;

public class LookTaskCallback extends DefaultFutureCallback<BeautifierTaskInfo> {
    public final Runnable afterApply;

    public final MakeupMenuBottomToolbar toolbar;

    public final HangupListeners.ActivityHandle handle;

    public final EditViewActivity activity;

    public final boolean nft;

    public LookTaskCallback(MakeupMenuBottomToolbar makeupMenuBottomToolbar, HangupListeners.ActivityHandle activityHandle, EditViewActivity editViewActivity, boolean nft, Runnable runnable) {
        this.toolbar = makeupMenuBottomToolbar;
        this.handle = activityHandle;
        this.activity = editViewActivity;
        this.nft = nft;
        this.afterApply = runnable;
    }

    /**
     * Scans the toolbar menu list from the start and returns the position of the first
     * MakeupMenuItem whose mode is NFT. For items [A, B(NFT), C] the result is 1. With no NFT
     * item, it returns the toolbar's current index.
     */
    public final int getNftPanelIndex() {
        for (BeautyCircleItem item : (List<BeautyCircleItem>) MakeupMenuBottomToolbar.getMenuItems(this.toolbar)) {
            if ((item instanceof MakeupMenuItem) && (((MakeupMenuItem) item).getMakeupMode() == MakeupMode.NFT)) {
                return MakeupMenuBottomToolbar.getMenuItems(this.toolbar).indexOf(item);
            }
        }
        return MakeupMenuBottomToolbar.getCurrentIndex(this.toolbar);
    }

    @Override
    public void cleanup() {
        // When the activity handle is no longer alive, nothing is deselected or queued.
        if (this.handle.isAlive()) {
            // toggleSelection runs only when the current entry is selected, so it clears the
            // selection and never sets one.
            if (MakeupMenuBottomToolbar.getAdapterOf(this.toolbar).isSelected(MakeupMenuBottomToolbar.getCurrentIndex(this.toolbar))) {
                MakeupMenuBottomToolbar.getAdapterOf(this.toolbar).toggleSelection(MakeupMenuBottomToolbar.getCurrentIndex(this.toolbar));
            }
            this.activity.queueTask(HangupListeners.filterRunnable(this.handle, new ApplyLookRunnable(this)));
        }
    }

    @Override
    public void onSuccess(@Nullable BeautifierTaskInfo beautifierTaskInfo) {
    }

    @Override
    public void onFailure(Throwable th) {
    }
}
