/*
 * Serves as the single entry point for makeup look categories: queries, "new" badges, clearing of
 * stored data, and server sync. Category and look queries pass straight to LocalLookCategoryHelper
 * or LookCategoryDatabaseHelper. They return Rx Singles, or plain values from the @WorkerThread
 * methods. "New" badges are a JSON set of category ids in one preferences store, read by
 * CategoryMetadata.isNew and written by markCategoryNew and unmarkCategoryNew. Clear and reset
 * methods check they are off the main thread, then wipe preferences, look-tree tables or both;
 * sync methods return Completables from the network helpers.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory

import android.database.sqlite.SQLiteDatabase
import androidx.annotation.WorkerThread
import app.appinfo.PfCommons
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter.SupportMode
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.NftUtils
import app.content.CacheConfig
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.NetworkTaskContext
import com.google.common.reflect.TypeToken
import com.pf.common.utility.Log
import app.ids.YmkDatabase
import json.GsonHelper
import kotlin.jvm.JvmStatic
import app.lantetor.LocalLookCategoryHelper
import app.lantetor.LookCategoryDatabaseHelper
import app.lantetor.LookCategoryNetworkHelper
import app.lantetor.NftLookCategoryNetworkHelper
import app.look.data.LookTreeSchema
import app.look.data.NftLookTreeSchema
import app.util.PreferencesWrapper
import io.reactivex.Completable
import io.reactivex.Single
import rx.CompletableObservers
import app.threading.ThreadChecks
import java.util.Collections
import java.util.Objects

class LookCategoryUnit {
    /**
     * Identity is the guid alone, so two LookIds with the same guid but different lookType are
     * equal and collapse to one entry in sets and map keys.
     */
    data class LookId(val guid: String, val lookType: LookType) {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other?.javaClass != LookId::class.java) {
                return false
            }
            return (other as LookId).guid == guid
        }

        /**
         * Hashes only the guid, which keeps hashCode consistent with equals above.
         */
        override fun hashCode(): Int {
            return Objects.hashCode(guid)
        }
    }

    /**
     * Carries no badge state itself; isNew and setNew read and write the shared preference set
     * through the companion, so every copy with the same id sees the same flag.
     */
    data class CategoryMetadata(
        val name: String, val internalName: String, val id: Long, val type: CategoryType
    ) {
        /**
         * Parses the stored JSON set on each access, so the result reflects the latest
         * markCategoryNew or unmarkCategoryNew call.
         */
        val isNew: Boolean
            get() = newCategoryIds.contains(id)

        fun setNew(isNew: Boolean) {
            if (isNew) {
                markCategoryNew(id)
            } else {
                unmarkCategoryNew(id)
            }
        }
    }

    enum class CategoryType {
        PREMIUM, FAVORITE, HOT, GENERAL
    }

    enum class LookType {
        COLLECTION, SINGLE_PREMIUM, DIVIDER, ORIGINAL, DEFAULT, DOWNLOAD, CLOUD_SHOP_LOOK, TREE
    }

    enum class LookTreeType {
        ALL,

        EDIT,

        LIVE
    }

    companion object {
        private const val TAG = "LookCategoryUnit"
        /**
         * One store for both the Halloween flag and the new-category set, so pref.clearAndCommit
         * in resetCategoryTables and clearAllCaches wipes both.
         */
        val pref = PreferencesWrapper(TAG)

        data class CategoryOrder(val order: List<Long> = emptyList())
        data class LookOrder(val order: List<String> = emptyList())

        /**
         * Defaults to true when the key is absent, so after a preferences clear the Halloween
         * category shows as new again.
         */
        @JvmStatic
        val isHalloweenCategoryNew: Boolean
            get() = pref.getBoolean("HALLOWEEN_CATEGORY_IS_NEW", true)

        @JvmStatic
        fun setHalloweenCategoryNew(isNew: Boolean) {
            pref.setBoolean("HALLOWEEN_CATEGORY_IS_NEW", isNew)
        }

        @JvmStatic
        fun markCategoryNew(categoryId: Long) {
            // newCategoryIds hands back a set freshly parsed from preferences, so the change only
            // sticks because the whole set is serialized and stored again below. Adding an id
            // already present leaves the set unchanged.
            val categories = newCategoryIds
            categories.add(categoryId)
            val gson = GsonHelper.gson
            val str = gson.toJson(categories)
            pref.setString("LOOK_TREE_CATEGORY_IS_NEW", gson.toJson(categories))
        }

        @JvmStatic
        fun unmarkCategoryNew(categoryId: Long) {
            // Removing an id that is not in the set leaves it unchanged, but the set is still
            // written back.
            val categories = newCategoryIds
            categories.remove(categoryId)
            val gson = GsonHelper.gson
            val str = gson.toJson(categories)
            pref.setString("LOOK_TREE_CATEGORY_IS_NEW", gson.toJson(categories))
        }

        /**
         * When the key is missing, the default is the JSON of an empty set, so the parse yields an
         * empty set rather than null.
         */
        @JvmStatic
        private val newCategoryIds: MutableSet<Long>
            get() {
                val gson = GsonHelper.gson

                val empty = gson.toJson(Collections.emptySet<Long>())
                val categories = gson.fromJson<MutableSet<Long>>(
                    pref.getString("LOOK_TREE_CATEGORY_IS_NEW", empty),
                    object : TypeToken<MutableSet<Long>>() {}.getType()
                )

                return categories
            }

        @JvmStatic
        fun getCategoryMetadata(categoryId: Long): Single<CategoryMetadata> {
            return LocalLookCategoryHelper.fetchCategoryMetadata(categoryId)
        }

        @JvmStatic
        fun getCategoriesForModes(
            supportModes: List<SupportMode>
        ): Single<List<CategoryMetadata>> {
            return LocalLookCategoryHelper.fetchLookCategories(supportModes)
        }

        /**
         * Built once when the companion object is first initialized, so the application context
         * must already be available then. Its id of -1 is the sentinel that
         * getCategoryMetadataByGuid maps back to this object.
         */
        val hotCategory =
            CategoryMetadata(PfCommons.getApplicationContext().getString(R.string.hot_look_category), "hot", -1, CategoryType.HOT)

        @JvmStatic
        @WorkerThread
        fun getCategoryIdOfLook(lookGuid: String): Long {
            return LocalLookCategoryHelper.findCategoryIdForLook(lookGuid)
        }

        @JvmStatic
        @WorkerThread
        fun getCategoryIdsByLook(lookGuid: String, channelId: NetworkTaskContext): Collection<Long> {
            return LocalLookCategoryHelper.findCategoryIdsForLook(lookGuid, channelId)
        }

        /**
         * addCollection defaults to true, so Kotlin callers that omit it get collection entries
         * included; the other flags pass through unchanged.
         */
        @JvmStatic
        fun getLooksInCategory(
            categoryMetadata: CategoryMetadata,
            supportModes: List<SupportMode>,
            naturalCollectionOnly: Boolean,
            addCollection: Boolean = true
        ): Single<List<LookId>> {
            return LocalLookCategoryHelper.fetchLooksForCategory(categoryMetadata, supportModes, naturalCollectionOnly, addCollection)
        }

        @JvmStatic
        fun getLooksByCategoryType(
            categoryType: CategoryType,
            supportModes: List<SupportMode>
        ): Single<List<LookId>> {
            return LocalLookCategoryHelper.fetchLooksForCategoryType(categoryType, supportModes)
        }

        @JvmStatic
        @WorkerThread
        fun getLookMetadata(lookId: LookId): MakeupItemMetadata? {
            return LocalLookCategoryHelper.loadLookMetadata(lookId)
        }

        @JvmStatic
        fun fetchLookIds(supportModes: List<SupportMode>): Single<kotlin.collections.MutableList<LookId>> {
            return LookCategoryDatabaseHelper.fetchLooks(supportModes)
        }

        /** The looks of the NFT look tree (LookCategoryDatabaseHelper reads NftLookTreeSchema). */
        @JvmStatic
        fun getNftLookIds(supportModes: List<SupportMode>): Single<kotlin.collections.MutableList<LookId>> = fetchLookIds(supportModes)

        @JvmStatic
        @WorkerThread
        fun getLookMetadataFromTree(lookId: LookId): MakeupItemMetadata? {
            return LookCategoryDatabaseHelper.loadLookMetadata(lookId)
        }

        /**
         * With isHot set, the guid is ignored and the shared hot category is returned with no
         * lookup.
         */
        @JvmStatic
        fun getCategoryMetadataByGuid(guid: String, isHot: Boolean): Single<CategoryMetadata> {
            if (isHot) {
                return Single.just(hotCategory)
            }
            // fromCallable defers the blocking lookup until subscription, so it runs on whatever
            // scheduler the caller subscribes on. For example, a lookup that yields 42 goes on to
            // getCategoryMetadata(42), while -1 short-circuits to hotCategory.
            return Single.fromCallable{ getCategoryIdOfLook(guid) }
                .flatMap{ categoryId ->
                    // -1 is the id of the hot category
                    if (categoryId == -1L) {
                        Single.just(hotCategory)
                    } else {
                        getCategoryMetadata(categoryId)
                    }
                }
        }

        @JvmStatic
        @WorkerThread
        fun clearLookTablesIn(db: SQLiteDatabase) {
            // Only purges deleted rows of the NFT look tree schema; the regular LookTreeSchema is
            // left as is.
            ThreadChecks.assertNotMainThread()
            NftLookTreeSchema.purgeDeleted(db)
        }

        @JvmStatic
        @WorkerThread
        fun resetCategoryTables() {
            // Clears all preferences in this store (badges and the Halloween flag) as well as
            // every LookTreeSchema table in the writable database.
            ThreadChecks.assertNotMainThread()
            pref.clearAndCommit()
            val db = YmkDatabase.getWritableDatabase()
            LookTreeSchema.clearAll(db)
        }

        @JvmStatic
        @WorkerThread
        fun clearLookTreeTables(db: SQLiteDatabase) {
            ThreadChecks.assertNotMainThread()
            // Unlike resetCategoryTables, this purges deleted rows of LookTreeSchema in the given
            // database and leaves preferences untouched.
            LookTreeSchema.purgeDeleted(db)
        }

        @JvmStatic
        @WorkerThread
        fun resetLookTables() {
            ThreadChecks.assertNotMainThread()
            // Wipes the NFT look tree schema completely, using the app's writable database rather
            // than a caller-supplied one.
            NftLookTreeSchema.clearAll(YmkDatabase.getWritableDatabase())
        }

        @JvmStatic
        @WorkerThread
        fun clearAllCaches() {
            ThreadChecks.assertNotMainThread()
            // Clears preferences first, then calls save on the four look-related cache configs:
            // the regular and NFT category trees and both by-category collection caches.
            pref.clearAndCommit()

            CacheConfig.lookCategoryTree.save()
            CacheConfig.nftLookCategoryTree.save()
            CacheConfig.inplaceByCategoryMakeupCollection.save()
            CacheConfig.inplaceByCategoryMakeupCollectionMetadata.save()
        }

        @JvmStatic
        fun syncServer(): Completable {
            Log.debug(TAG, "start syncServer")
            return LookCategoryNetworkHelper.sync()
        }

        @JvmStatic
        fun syncNftServer(): Completable {
            Log.debug(TAG, "start syncNftServer")
            val nftUtils = NftUtils
            // Starts the purchase status sync as a side effect before the category sync
            // Completable is built.
            nftUtils.startPurchaseStatusSync()
            // Subscribed here with an empty observer, so the NFT entry check runs independently
            // and its outcome does not affect the Completable returned below.
            nftUtils.checkAndSyncNftEntry().subscribe(CompletableObservers.empty())
            return NftLookCategoryNetworkHelper.sync()
        }
    }
}
