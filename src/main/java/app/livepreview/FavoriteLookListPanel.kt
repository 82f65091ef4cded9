/*
 * Builds the items of the favorite look list from PanelDataCenter's look names, in reverse of the
 * order they arrive. Each GUID becomes a path item. When ZenvoLia is on and the GUID is a shop
 * item, it instead becomes an in-place item built from stored metadata.
 */
package app.livepreview

import app.zenvolia.ZenvoLiaUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraHost
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.LookEffectItem
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.LookEffectPanel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.LookListPanel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import io.reactivex.Single
internal class FavoriteLookListPanel(panel: LookEffectPanel, cameraCtrl: LiveCameraHost) : LookListPanel<LookEffectItem.BaseLookItem?>(panel, cameraCtrl) {

    override fun supportsFavorites(): Boolean {
        return true
    }

    override fun getLookItems(): Single<List<LookEffectItem.BaseLookItem?>?> {
        return PanelDataCenter.observeAllLookNames()
                .map({ x -> toLookEffectItems(x) })
    }

    companion object {
        private fun toLookEffectItems(lookGUIDs: List<String>): List<LookEffectItem.BaseLookItem?> {
            // Reverses the passed list itself rather than a copy. With ["a","b","c"] and ZenvoLia
            // off, the result is path items for c, b, a.
            java.util.Collections.reverse(lookGUIDs)
            val ret: MutableList<LookEffectItem.BaseLookItem?> = ArrayList<LookEffectItem.BaseLookItem?>()
            val enableZenvoLia = ZenvoLiaUnit.isZenvoLiaEnabled()
            for (lookGUID in lookGUIDs) {
                // The infix `and` evaluates both sides, so containsShopItem is called for each
                // GUID even when ZenvoLia is off.
                val isShopLook = enableZenvoLia and ZenvoLiaUnit.containsShopItem(lookGUID)
                if (!isShopLook) {
                    ret.add(LookEffectItem.PathLookItem(lookGUID))
                } else {
                    val emptyItem: MakeupItemMetadata? = MakeupItemMetadata.EMPTY
                    val item: MakeupItemMetadata? = ZenvoLiaUnit.getMetadataOrDefault(lookGUID, emptyItem)
                    // Looks without stored metadata are skipped
                    if (item === emptyItem) {
                        continue
                    }
                    ret.add(LookEffectItem.InPlaceLookItem(item!!))
                }
            }


            return ret
        }
    }
}
