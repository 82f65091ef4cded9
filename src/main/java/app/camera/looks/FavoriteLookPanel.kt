package app.camera.looks

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraHost
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.LookEffectAdapter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.LookEffectItem
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.PagingPanel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter

class FavoriteLookPanel(panel: PagingPanel, cameraCtrl: LiveCameraHost) : LookEffectAdapter<LookEffectItem.BaseItem>(panel, cameraCtrl) {
    override fun fetchLookIds(): io.reactivex.Single<List<String>> {
        return PanelDataCenter.getMakeupCamFavoriteLooks().map { syncFavoriteGuids(it) }
    }

    /**
     * A favorite can always be taken off this panel (clearSelectionAt).
     */
    override fun isSelectionEnabled(): Boolean = true

    companion object {
        @JvmStatic
        fun syncFavoriteGuids(lookGUIDs: MutableList<String>): MutableList<String> {
            // The same list instance passed to Collections.reverse is returned, not a new list.
            java.util.Collections.reverse(lookGUIDs)
            return lookGUIDs
        }
    }
}
