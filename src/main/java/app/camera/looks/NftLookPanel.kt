/*
 * Supplies the look ids for the NFT camera look list. It fetches NFT look ids for the ALL and LIVE
 * support modes, then passes them through filterNftLooks, which keeps only unlocked looks when the
 * camera host is sponsored.
 */
package app.camera.looks

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraHost
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.PagingPanel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.NftUtils
import com.google.common.collect.ImmutableList

/**
 * cameraCtrl is kept as a property so the companion's filterNftLooks can ask whether the host is
 * sponsored.
 */
class NftLookPanel(panel: PagingPanel, val cameraCtrl: LiveCameraHost) : CameraLookAdapter(panel, cameraCtrl) {

    override fun loadLookCategories(categoryType: LookCategoryUnit.CategoryType?, categoryMetadata: LookCategoryUnit.CategoryMetadata?): io.reactivex.Single<List<LookCategoryUnit.LookId>> {
        return LookCategoryUnit.getNftLookIds(ImmutableList.of(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.LIVE))
            .flatMap<List<LookCategoryUnit.LookId>> { filterNftLooks(this, it) }
    }

    companion object {
        /**
         * When the host is not sponsored, the same list is returned unfiltered. Otherwise locked
         * looks are dropped and the input order is kept; for example, ids a, b, c with only b
         * unlocked give [b].
         */
        fun filterNftLooks(nftPanel: NftLookPanel, lookIds: List<LookCategoryUnit.LookId>): io.reactivex.Single<List<LookCategoryUnit.LookId>> {
            if (!nftPanel.cameraCtrl.isSponsored()) {
                return io.reactivex.Single.just(lookIds)
            }
            val filteredList = ArrayList<LookCategoryUnit.LookId>()
            for (lookId in lookIds) {
                if (NftUtils.isLookUnlocked(lookId.guid)) {
                    filteredList.add(lookId)
                }
            }
            return io.reactivex.Single.just(filteredList)
        }
    }
}
