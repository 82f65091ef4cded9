/*
 * Links the look options menu back to the paging panel. Showing the menu marks the look source as
 * applying and notifies the panel of the pending position, and dismissing the menu clears that
 * mark. The menu's action toggles the item's favorite state from the snapshot taken when the menu
 * was built.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;

public class LookSelectionCallback implements CameraCtrl.CameraCallback {

    public final LookApplyTask task;

    public final boolean isFavorite;

    public final LookEffectItem item;

    public LookSelectionCallback(LookApplyTask task, boolean isFavorite, LookEffectItem item) {
        this.task = task;
        this.isFavorite = isFavorite;
        this.item = item;
    }

    @Override
    public void onMenuShown() {
        applySelectedLook();
    }

    public final void applySelectedLook() {
        // The applying flag stops a second notify while one is already in progress.
        if (this.task.touchHandler.panel.lookSource.isApplyingLook()) {
            return;
        }
        this.task.touchHandler.panel.lookSource.setApplyingLook(true);
        LookTouchHandler lookTouchHandler = this.task.touchHandler;
        lookTouchHandler.panel.notifyLookChanged(lookTouchHandler.pendingPosition);
    }

    @Override
    public void onMenuDismissed() {
        if (this.task.touchHandler.panel.lookSource.isApplyingLook()) {
            this.task.touchHandler.panel.lookSource.setApplyingLook(false);
        }
    }

    @Override
    public void onActionClicked() {
        if (this.isFavorite) {
            this.task.removeFromFavorite(this.item);
            // The local guid set changes at once, before the store update returns its result.
            this.task.touchHandler.panel.favoriteGuids.remove(this.item.getGuid());
            return;
        }
        this.task.addToFavorite(this.item);
        this.task.touchHandler.panel.favoriteGuids.add(this.item.getGuid());
    }
}
