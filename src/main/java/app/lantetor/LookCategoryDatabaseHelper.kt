/*
 * Builds the list of look IDs for the look categories, with the query running on the database
 * query scheduler. fetchLooks wraps queryLookCategories in a Single. That query reads looks from
 * the DAO, adds NFT look GUIDs the DAO did not return, and then keeps only unlocked looks when the
 * NFT entry cannot be shown. The DAO comes from the overridden lookDao.
 */
package app.lantetor

import app.ids.YmkDatabase
import app.look.data.LookTreeDao
import app.look.data.NftLookTreeSchema
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit.LookId
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.NftUtils
import com.google.common.collect.ImmutableList
import com.pf.ymk.model.YMKPrimitiveData
import io.reactivex.Single

object LookCategoryDatabaseHelper :
    LookCategoryCache() {
    //=============================== Database Methods ===============================
    private fun queryLookCategories(supportModes: List<PanelDataCenter.SupportMode>): MutableList<LookId> {
        val dao = lookDao
        val database = YmkDatabase.getReadableDatabase()
        val looks = dao.getLooks(database, supportModes)
        // guids records tree GUIDs so the NFT pass can skip duplicates; for example, tree GUIDs a,
        // b and NFT GUIDs b, c give ids a, b, c.
        val guids: MutableList<String?> = ArrayList()
        val ids: MutableList<LookId> = ArrayList()
        for (look in looks) {
            guids.add(look.guid)
            ids.add(LookId(
                look.guid,
                LookCategoryUnit.LookType.TREE))
        }

        //NFT looks that are not in the look tree yet
        val availableNftLookIds = PanelDataCenter.getLookGuids(
            ImmutableList.of(YMKPrimitiveData.SourceType.NFT),
            ImmutableList.of(
                PanelDataCenter.SupportMode.ALL,
                PanelDataCenter.SupportMode.LIVE)
        )
        for (nftId in availableNftLookIds) {
            if (!guids.contains(nftId)) {
                ids.add(
                    LookId(
                        nftId,
                        LookCategoryUnit.LookType.TREE))
            }
        }

        //only show unlocked NFT looks when NFT entry is disabled
        var finalIds: MutableList<LookId>
        // When the NFT entry is hidden, both tree and NFT looks are kept only if NftUtils reports
        // them unlocked.
        if (!NftUtils.instance.canShowNftEntry()) {
            finalIds = ArrayList()
            for (lookId in ids) {
                if (NftUtils.instance.isLookUnlocked(lookId.guid)) {
                    finalIds.add(lookId)
                }
            }
            // On this path the returned list is immutable even though its type is MutableList.
            if (finalIds.isEmpty()) {
                finalIds = ImmutableList.of()
            }
        } else {
            finalIds = ids.toMutableList()
        }
        return finalIds
    }

    /**
     * fromCallable defers the query until subscription, and subscribeOn moves it onto
     * YmkDatabase.queryScheduler.
     */
    fun fetchLooks(supportModes: List<PanelDataCenter.SupportMode>): Single<MutableList<LookId>> {
        return Single.fromCallable<MutableList<LookId>> { queryLookCategories(supportModes) }
            .subscribeOn(YmkDatabase.queryScheduler)
    }

    override val lookDao: LookTreeDao
        get() {
            return NftLookTreeSchema
        }
}
