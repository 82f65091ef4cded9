/*
 * Assembles ordered lists of look ids and look categories from several sources: the look tree
 * database, the look store, purchase and promotion helpers, and stored preferences. Most of the
 * work returns RxJava Singles scheduled on the database query scheduler. Public fetch methods pick
 * a set of sources by category type, brand campaign mode and purchase state. They run those
 * sources in parallel through Single.zip and pass the results to merge helpers that fix the final
 * order. JSON orders stored in LookCategoryUnit.pref drive the sorting of categories and tree
 * looks, and the interleaving of the HOT list. Synchronous worker-thread lookups resolve category
 * ids and metadata for one look, and the companion keeps two shared, de-duplicated guid lists that
 * its filters read.
 */
package app.lantetor

import android.text.TextUtils
import android.util.Pair
import androidx.annotation.WorkerThread
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter.SupportMode
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.shop.ShopItem
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit.CategoryMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit.CategoryType
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit.Companion.CategoryOrder
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit.Companion.LookOrder
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit.LookId
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit.LookType
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPListingHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.InplaceHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.PromotionHelper
import app.zenvolia.ZenvoLiaUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.google.common.base.Splitter
import com.google.common.collect.ImmutableList
import com.google.common.collect.Iterables
import com.pf.ymk.model.YMKPrimitiveData
import app.ids.YmkDatabase
import json.GsonHelper
import app.look.data.Look
import app.look.data.LookCategory
import app.look.data.LookTreeDao
import app.look.data.LookTreeSchema
import look.LookCategoryDao
import look.LookDao
import org.json.JSONObject
import app.preferences.BrandCampaignPreferences
import app.store.IapCategoryPromotionHelper
import app.response.ValueListResponse
import app.threading.ThreadChecks
import app.util.CollectionUtils
import app.util.ConcatLists
import app.util.StringUtils2
import io.reactivex.Single
import io.reactivex.SingleSource
import java.util.Collections
import java.util.Locale

/**
 * Open so that lookDao can be overridden; every database read in the class goes through that
 * property, so a subclass replaces the whole tree source in one place.
 */
open class LookCategoryCache {

    /**
     * Reads the categories available for the given modes, then the tree look ids filed under those
     * categories; both reads run lazily on the query scheduler when the Single is subscribed.
     */
    fun fetchLookGuids(supportModes: List<SupportMode>): Single<List<String>> {
        return Single.fromCallable {
            val categories = lookDao.getCategories(YmkDatabase.getReadableDatabase(), supportModes)
            lookDao.getLookIds(YmkDatabase.getReadableDatabase(), categories.map { it.categoryId })
        }.subscribeOn(YmkDatabase.queryScheduler)
    }

    fun fetchLooksForCategory(
        categoryMetadata: CategoryMetadata,
        supportModes: List<SupportMode>,
        naturalCollectionOnly: Boolean,
        addCollection: Boolean
    ): Single<List<LookId>> {
        // Branch order matters. The type check comes first, so a category other than HOT or
        // GENERAL fails as an error Single even in brand campaign mode. Brand campaign mode then
        // replaces both HOT and GENERAL with the stored campaign looks. Only outside that mode
        // does HOT get the promoted mix and GENERAL get the category's own looks.
        return when {
            categoryMetadata.type != CategoryType.HOT &&
                    categoryMetadata.type != CategoryType.GENERAL -> Single.error<List<LookId>>(
                IllegalArgumentException()
            )
            BrandCampaignPreferences.getInstance().isBrandCampaignMode() -> fetchDownloadLooks()
            categoryMetadata.type == CategoryType.HOT -> fetchPromotedLooks(
                supportModes,
                naturalCollectionOnly,
                addCollection
            )
            else -> fetchCategoryLooks(categoryMetadata, supportModes, addCollection)
        }
    }

    fun fetchLooksForCategoryType(
        categoryType: CategoryType,
        supportModes: List<SupportMode>
    ): Single<List<LookId>> {
        // Only PREMIUM and FAVORITE are handled; any other type throws IllegalArgumentException at
        // call time rather than through the returned Single, unlike fetchLooksForCategory. The
        // trailing map passes each list through unchanged.
        return when (categoryType) {
            CategoryType.PREMIUM -> fetchPremiumLooks(supportModes)
            CategoryType.FAVORITE -> fetchFavoriteLooks()
            else -> throw IllegalArgumentException()
        }.map { it }
    }

    /**
     * Builds the category set and tree look id set first. queryLookGuids then filters with those
     * ids, the category internal names lowercased with Locale.US so the result does not depend on
     * the device locale, and the mode names. Each guid becomes a DOWNLOAD id.
     */
    private fun fetchLooksForModes(supportModes: List<SupportMode>): Single<MutableList<LookId>> {
        return Single.fromCallable {
            val categories = HashSet(lookDao.getCategories(YmkDatabase.getReadableDatabase(), supportModes))
            val lookIds = HashSet(
                lookDao.getLookIds(YmkDatabase.getReadableDatabase(), categories.map { it.categoryId })
            )
            LookDao.queryLookGuids(
                YmkDatabase.getReadableDatabase(),
                lookIds,
                categories.map { it.internalName.lowercase(Locale.US) },
                supportModes.map { it.name },
                YMKPrimitiveData.SourceType.DOWNLOAD.name
            )
        }.map { toCollectionLooks(it) }
            .subscribeOn(YmkDatabase.queryScheduler)
    }

    /**
     * Source for the HOT category. The four sources are zipped, so the result waits for all of
     * them, and one failure fails the whole list; combineLookLists then interleaves them.
     */
    private fun fetchPromotedLooks(
        supportModes: List<SupportMode>,
        naturalCollectionOnly: Boolean,
        addCollection: Boolean
    ): Single<List<LookId>> {
        // Natural collections are included only when no purchase is recorded and addCollection is
        // set; otherwise an empty list keeps the zip arity.
        val premiumCollections: Single<MutableList<LookId>> =
            if (!IAPInfo.getInstance().checkPurchaseState() && addCollection)
                // fetchNaturalCollectionLooks has no subscribeOn, so it runs on the thread that
                // subscribes to the zip.
                fetchNaturalCollectionLooks(naturalCollectionOnly)
            else Single.just(Collections.emptyList())

        val brandCampaignLooks = fetchCloudShopLooks()
        val remoteLooks = fetchLooksForModes(supportModes)
        val defaultLooks = fetchDefaultLooks(supportModes)

        return Single.zip<MutableList<LookId>, MutableList<LookId>, MutableList<LookId>, MutableList<LookId>, List<LookId>>(
            premiumCollections,
            brandCampaignLooks,
            remoteLooks,
            defaultLooks
        ) { premium, brand, remote, default ->
            combineLookLists(premium, brand, remote, default)
        }
    }

    /**
     * Premium list for users without a purchase: every promoted collection from PromotionHelper,
     * as COLLECTION ids in the helper's order.
     */
    private fun fetchPromotedCollectionLooks(): Single<List<LookId>> {
        return Single.fromCallable { loadIapPromotedCollections() }
            .map { toCollectionLookList(it) }
            .subscribeOn(YmkDatabase.queryScheduler)
    }

    private fun fetchIapPremiumLooks(supportModes: List<SupportMode>): Single<List<LookId>> {
        // Premium list for purchasers. The pinned collection ids are read from preferences when
        // this method is called, not when the Single is subscribed, because Single.just takes an
        // already computed value.
        return Single.zip<Collection<IAPListingHelper.CollectionEntry>, List<String>, Collection<String>, List<LookId>>(
            IAPListingHelper.loadCollections(),
            Single.just(PreferenceHelper.getInplacePromoteCollectionIds()),
            IAPListingHelper.loadCollectionGuids(supportModes)
        ) { collections, pinned, guids ->
            mergePremiumLooks(collections, pinned, guids)
        }.subscribeOn(YmkDatabase.queryScheduler)
    }

    private fun fetchPremiumLooks(supportModes: List<SupportMode>): Single<List<LookId>> {
        // Purchase state picks the branch: without a recorded purchase only promoted collections
        // are shown; with one, the IAP listing plus single premium looks.
        return if (!IAPInfo.getInstance().checkPurchaseState()) fetchPromotedCollectionLooks()
        else fetchIapPremiumLooks(supportModes)
    }

    private fun fetchCloudShopLooks(): Single<MutableList<LookId>> {
        // Visible shop items become CLOUD_SHOP_LOOK ids; combineLookLists later inserts them as
        // one block.
        return Single.fromCallable { buildCloudShopLooks() }
            .subscribeOn(YmkDatabase.queryScheduler)
    }

    private fun fetchCategoryLooks(
        categoryMetadata: CategoryMetadata,
        supportModes: List<SupportMode>,
        addCollection: Boolean
    ): Single<List<LookId>> {
        // Collections promoted for this category are prepended only for users without a purchase
        // and only when the caller asks for them.
        val payments = if (!IAPInfo.getInstance().checkPurchaseState() && addCollection)
            fetchCollectionLooks(categoryMetadata.id)
        else Single.just<List<LookId>>(Collections.emptyList())

        val tree = fetchTreeLooks(categoryMetadata.id, supportModes)

        val guids = fetchCategoryLookSources(categoryMetadata, supportModes)
        // The zip waits for the collection, tree and source lists; mergeLookLists decides the
        // final order.
        return Single.zip<List<LookId>, List<LookId>, List<LookId>, List<LookId>>(
            payments,
            tree,
            guids
        ) { collection, treeLooks, sourceLooks ->
            mergeLookLists(collection, treeLooks, sourceLooks)
        }
    }

    private fun fetchNaturalCollectionLooks(naturalCollectionOnly: Boolean): Single<MutableList<LookId>> {
        return Single.fromCallable { buildPromotedCollections(naturalCollectionOnly) }
    }

    private fun fetchFavoriteLooks(): Single<List<LookId>> {
        // Favorites become DOWNLOAD ids. reverse() flips the emitted mutable list in place before
        // mapping, so the list the store emitted is itself changed, and the result runs in the
        // opposite order to it.
        return PanelDataCenter.observeAllLookNames().map { favorites ->
            favorites.reverse()
            favorites.map {
                LookId(it, LookType.DOWNLOAD)
            }
        }
    }

    private fun fetchTreeLooks(
        categoryId: Long,
        supportModes: List<SupportMode>
    ): Single<List<LookId>> {
        return Single.fromCallable<List<LookId>> {
            // Map database guids to app LookId entities, sorting by user-specified ordering
            lookDao.getLooksInCategory(YmkDatabase.getReadableDatabase(), categoryId, supportModes)
                .map { LookId(it.guid, LookType.TREE) }.toMutableList().apply {
                    // Sorting happens inside the callable, so it runs on the query scheduler
                    // together with the read.
                    sortTreeLooksByOrder(categoryId, this)
                }
        }.subscribeOn(YmkDatabase.queryScheduler)
    }

    private fun fetchDownloadLooks(): Single<List<LookId>> {
        // No subscribeOn: the stored campaign guids are read on the subscribing thread.
        return Single.fromCallable { buildDownloadLooks() }
    }

    private fun fetchDefaultLooks(supportModes: List<SupportMode>): Single<MutableList<LookId>> {
        // DEFAULT-source looks for the modes, in the order PanelDataCenter returns them.
        return Single.fromCallable { buildDefaultLooks(supportModes) }
            .subscribeOn(YmkDatabase.queryScheduler)
    }

    private fun fetchCategoryLookSources(
        categoryMetadata: CategoryMetadata,
        supportModes: List<SupportMode>
    ): Single<List<LookId>> {
        // Guids are gathered synchronously inside the callable, and loadPairsSingle is flatMapped
        // in so its lookup starts only after the set is complete.
        return Single.fromCallable { collectCategoryLookIds(categoryMetadata) }
            // Resolve the source type of every look in the category
            .flatMap { availableLooks ->
                queryLookSources(supportModes, availableLooks)
            }
            // Map (guid, source type) pairs to app LookId entities
            .map { lookAndSources ->
                lookAndSources.map { LookId(it.first, entryPointToLookType(it.second)) }
            }
            .subscribeOn(YmkDatabase.queryScheduler)
    }

    /**
     * Returns the union of the tree's look ids for this one category and the DOWNLOAD or DEFAULT
     * look guids recorded under the lowercased internal name. The HashSet keeps a guid found both
     * ways only once.
     */
    private fun collectCategoryLookIds(category: CategoryMetadata): HashSet<String> {
        val categories = Collections.singletonList(category.id)
        val lookIds = lookDao.getLookIds(YmkDatabase.getReadableDatabase(), categories)
            .toHashSet()
        lookIds += LookDao.queryLookGuidsInCategory(
            YmkDatabase.getReadableDatabase(),
            category.internalName.lowercase(Locale.US),
            YMKPrimitiveData.SourceType.DOWNLOAD.name, YMKPrimitiveData.SourceType.DEFAULT.name
        )
        return lookIds
    }

    private fun queryLookSources(
        supportModes: List<SupportMode>,
        availableLooks: HashSet<String>
    ): SingleSource<List<Pair<String, String>>> {
        return PanelDataCenter.loadPairsSingle(
            availableLooks,
            supportModes.map { it.name },
            YMKPrimitiveData.SourceType.DOWNLOAD, YMKPrimitiveData.SourceType.DEFAULT
        )
    }

    /**
     * Any source string other than DOWNLOAD's name, including DEFAULT or an unexpected value, maps
     * to LookType.DEFAULT.
     */
    private fun entryPointToLookType(sourceType: String): LookType {
        return if (YMKPrimitiveData.SourceType.DOWNLOAD.name == sourceType) LookType.DOWNLOAD else LookType.DEFAULT
    }

    private fun fetchCollectionLooks(categoryId: Long): Single<List<LookId>> {
        // Runs on the subscribing thread; each category payload becomes a COLLECTION id keyed by
        // its collection guid.
        return Single.fromCallable {
            IapCategoryPromotionHelper.getCategoryPayloadInfos(categoryId).map {
                LookId(it.payload.collectionGUID, LookType.COLLECTION)
            }
        }
    }

    private fun buildCloudShopLooks(): MutableList<LookId> {
        return ZenvoLiaUnit.getVisibleShopItems().mapTo(ArrayList()) { LookId(it.guid, LookType.CLOUD_SHOP_LOOK) }
    }

    private fun buildPromotedCollections(naturalCollectionOnly: Boolean): MutableList<LookId> {
        // Natural promotions always come first; costume promotions follow unless
        // naturalCollectionOnly is set, in which case an empty list keeps the concat uniform.
        val naturalPackages = InplaceHelper.getDownloadsByPlace(ShopItem.PromotionPlace.PROMOTE_NATURAL)
        val foreignPackages = if (naturalCollectionOnly)
            Collections.emptyList<IAPListingHelper.CollectionEntry>()
        else InplaceHelper.getDownloadsByPlace(ShopItem.PromotionPlace.PROMOTE_COSTUME)

        return ConcatLists.concatVarargs(naturalPackages.toMutableList(), foreignPackages.toMutableList()).mapTo(ArrayList()) {
            LookId(it.payload.collectionGUID, LookType.COLLECTION)
        }
    }

    private fun buildDefaultLooks(supportModes: List<SupportMode>): MutableList<LookId> {
        val guids = PanelDataCenter.getLookGuids(
            ImmutableList.of(YMKPrimitiveData.SourceType.DEFAULT),
            supportModes
        )
        return guids.mapTo(ArrayList()) { LookId(it, LookType.DEFAULT) }
    }

    private fun loadIapPromotedCollections(): Collection<IAPListingHelper.CollectionEntry> =
        PromotionHelper.getCollectionInfos()

    private fun loadCategoryMetadata(categoryId: Long): CategoryMetadata {
        val category = lookDao.getCategory(YmkDatabase.getReadableDatabase(), categoryId)
        // The result is always typed GENERAL, whatever the stored category is.
        return CategoryMetadata(
            category.name,
            category.internalName,
            category.categoryId,
            CategoryType.GENERAL
        )
    }

    fun fetchCategoryMetadata(categoryId: Long): Single<CategoryMetadata> {
        // Wraps loadCategoryMetadata so the DAO read happens on the query scheduler.
        return Single.fromCallable { loadCategoryMetadata(categoryId) }
            .subscribeOn(YmkDatabase.queryScheduler)
    }

    @WorkerThread
    fun findCategoryIdForLook(lookGuid: String): Long {
        var categoryId = lookDao.getLookCategoryId(YmkDatabase.getReadableDatabase(), lookGuid)
        // -1 means the look is not in the tree; fall back to its first recorded category
        if (categoryId == -1L) {
            // Only the first category info is used, because the loop breaks after one pass; if
            // there is none, the -1 from the tree lookup is returned unchanged.
            for (info in LookCategoryDao.queryLookCategoryInfos(YmkDatabase.getReadableDatabase(), lookGuid)) {
                categoryId = lookDao.getCategoryId(YmkDatabase.getReadableDatabase(), info.category.lowercase(Locale.US))
                break
            }
        }

        return categoryId
    }

    @WorkerThread
    fun findCategoryIdsForLook(lookGuid: String, channelId: NetworkTaskHelper.NetworkTaskContext): Collection<Long> {
        // Merges tree category ids and the ids of every recorded category name into one set, so an
        // id found both ways appears once. All reads use the database for the given channel rather
        // than the default one.
        val categoryIds = lookDao.getCategoryIdsForLook(YmkDatabase.getReadableDatabaseFor(channelId), lookGuid)
            .toMutableSet()
        for (lookCategoryInfo in LookCategoryDao.queryLookCategoryInfos(
            YmkDatabase.getReadableDatabaseFor(channelId),
            lookGuid
        )) {
            categoryIds.add(
                lookDao.getCategoryId(
                    YmkDatabase.getReadableDatabaseFor(channelId),
                    lookCategoryInfo.category.lowercase(Locale.US)
                )
            )
        }
        return categoryIds
    }

    @WorkerThread
    fun loadLookMetadata(lookId: LookId): MakeupItemMetadata? {
        // Fails fast on the main thread before any database access.
        ThreadChecks.assertWorkerThread()
        val look = lookDao.getLook(YmkDatabase.getReadableDatabase(), lookId.guid)
        // A look equal to Look.DEFAULT yields null. Any other look's json string is parsed into
        // metadata, and malformed JSON throws JSONException to the caller.
        return if (look == Look.DEFAULT) null
        else MakeupItemMetadata(JSONObject(look.json))
    }

    fun fetchLookCategories(supportModes: List<SupportMode>): Single<List<CategoryMetadata>> {
        // Brand campaign mode shows only the hot category and skips both the database and the
        // stored order.
        if (BrandCampaignPreferences.getInstance().isBrandCampaignMode()) {
            return Single.just(Collections.singletonList(LookCategoryUnit.hotCategory))
        }

        return Single.fromCallable { loadLookCategories(supportModes) }
            .map { applyCategoryOrder(it) }
            .subscribeOn(YmkDatabase.queryScheduler)
    }

    private fun loadLookCategories(supportModes: List<SupportMode>): List<CategoryMetadata> {
        return toCategoryList(lookDao.getCategories(YmkDatabase.getReadableDatabase(), supportModes))
    }

    /**
     * The hot category is placed first, then every database category as GENERAL in DAO order;
     * sortCategoriesByOrder may move them afterwards.
     */
    private fun toCategoryList(categories: List<LookCategory>): List<CategoryMetadata> {
        val categoryItems = ArrayList<CategoryMetadata>()
        categoryItems.add(LookCategoryUnit.hotCategory)

        for (category in categories) {
            categoryItems.add(
                CategoryMetadata(
                    category.name,
                    category.internalName,
                    category.categoryId,
                    CategoryType.GENERAL
                )
            )
        }
        return categoryItems
    }

    private fun sortCategoriesByOrder(categories: List<CategoryMetadata>): List<CategoryMetadata> {
        // When no order is stored, the fallback is the JSON of an empty CategoryOrder. Every index
        // is then -1, the comparator always returns 0, and the stable sort leaves the list as
        // given.
        val categoryOrder = LookCategoryUnit.pref.getString(
            "LOOK_TREE_CATEGORY_ORDER",
            GsonHelper.GSON.toJson(
                CategoryOrder(
                    Collections.emptyList()
                )
            )
        )
        val storedOrder = GsonHelper.GSON.fromJson(
            categoryOrder, CategoryOrder::class.java)

        // Ids missing from the stored order get index -1 and so sort before every listed id; for
        // example, order [7, 3] with categories 3, 9, 7 gives 9, 7, 3.
        val ordering = Comparator<CategoryMetadata> { a, b ->
            compareCategoriesByOrder(storedOrder, a, b)
        }
        return categories.toMutableList().apply {
            sortWith(ordering)
        }
    }

    private fun sortTreeLooksByOrder(
        categoryId: Long,
        looks: MutableList<LookId>
    ) {
        // The key holds the category id, so each category keeps its own stored guid order.
        val lookOrder = LookCategoryUnit.pref.getString(
            "LOOK_TREE_LOOK_ORDER_$categoryId",
            GsonHelper.GSON.toJson(LookOrder(Collections.emptyList()))
        )
        val storedOrder = GsonHelper.GSON.fromJson(lookOrder, LookOrder::class.java)
        val ordering = Comparator<LookId> { a, b ->
            compareLooksByOrder(storedOrder, a, b)
        }
        // Sorts the caller's list in place; fetchTreeLooks relies on this instead of a returned
        // copy.
        looks.sortWith(ordering)
    }

    /**
     * Returns the LookTreeSchema object on every access.
     */
    open val lookDao: LookTreeDao
        get() = LookTreeSchema

    private fun applyCategoryOrder(unsorted: List<CategoryMetadata>) = sortCategoriesByOrder(unsorted)

    private fun buildDownloadLooks(): List<LookId> {
        // Campaign look ids become DOWNLOAD ids in their stored order; an empty stored list gives
        // an empty result.
        val guids = if (BrandCampaignPreferences.getInstance().getLookIds().isNotEmpty())
            BrandCampaignPreferences.getInstance().getLookIds()
            else emptyList()
        return guids.map { LookId(it, LookType.DOWNLOAD) }
    }

    private fun compareLooksByOrder(
        orderStruct: LookOrder, a: LookId, b: LookId
    ): Int {
        val order = orderStruct.order
        // Both indices lie between -1 and the list size, so the subtraction cannot overflow. A
        // guid not in the order gets -1 and moves ahead of all listed guids, while unlisted guids
        // keep their relative order under the stable sort.
        return order.indexOf(a.guid) - order.indexOf(b.guid)
    }

    private fun compareCategoriesByOrder(
        orderAsc: CategoryOrder, a: CategoryMetadata, b: CategoryMetadata
    ): Int {
        val order = orderAsc.order
        // Same rule as compareLooksByOrder, applied to category ids.
        return order.indexOf(a.id) - order.indexOf(b.id)
    }

    private fun mergeLookLists(
        collectionIds: List<LookId>,
        treeLookIds: List<LookId>,
        downloadedLookIds: List<LookId>
    ): List<LookId> {
        // Collections first, then downloaded looks missing from the tree, then tree looks, then default looks
        val out = mutableListOf<LookId>()

        // dividers holds the DEFAULT looks that are not in the tree, kept back so they land after
        // the tree looks.
        val dividers = mutableListOf<LookId>()
        if (!collectionIds.isEmpty())
            out.addAll(collectionIds)

        // Only DOWNLOAD and DEFAULT entries are kept. A source entry equal to a tree entry is
        // skipped, so that look appears once, at its tree position. Example: collections [c], tree
        // [t1, t2] and sources [d1 DOWNLOAD, x1 DEFAULT] give c, d1, t1, t2, x1.
        for (look in downloadedLookIds) {
            if (look !in treeLookIds) {
                when {
                    (look.lookType == LookType.DOWNLOAD) -> out.add(look)
                    (look.lookType == LookType.DEFAULT) -> dividers.add(look)
                    else -> {
                    }
                }
            }
        }

        out.addAll(treeLookIds)
        out.addAll(dividers)
        return out
    }

    private fun mergePremiumLooks(
        promotedCollections: Collection<IAPListingHelper.CollectionEntry>,
        inplacePromoteCollections: List<String>,
        singlePremiumLooks: Collection<String>) : MutableList<LookId> {

        // Promoted collections are sorted in place by their position in the pinned id list and
        // emitted as COLLECTION ids. A DIVIDER follows when both groups are non-empty, then the
        // single premium guids as SINGLE_PREMIUM.
        val premiumLooks = mutableListOf<LookId>()
        (promotedCollections as MutableList<IAPListingHelper.CollectionEntry>).sortWith(Comparator { a, b ->
            compareCollectionsByOrder(inplacePromoteCollections, a, b)
        })

        premiumLooks.addAll(toCollectionLookList(promotedCollections))
        if (!CollectionUtils.isEmpty(singlePremiumLooks) &&
            !CollectionUtils.isEmpty(promotedCollections)) {
            // The divider is skipped when either side is empty, so no separator appears at the
            // start or end.
            premiumLooks.add(LookId("", LookType.DIVIDER))
        }
        premiumLooks.addAll(singlePremiumLooks.map { LookId(it, LookType.SINGLE_PREMIUM) })
        return premiumLooks
    }

    private fun toCollectionLookList(payloads: Collection<IAPListingHelper.CollectionEntry>): List<LookId> {
        val collectionLooks = ArrayList<LookId>()
        for (collectionEntry in payloads) {
            collectionLooks.add(LookId(collectionEntry.payload.collectionGUID, LookType.COLLECTION))
        }
        return collectionLooks
    }

    private fun toCollectionLooks(guids: List<String>): MutableList<LookId> {
        return guids.map { LookId(it, LookType.DOWNLOAD) }.toMutableList()
    }

    private fun compareCollectionsByOrder(
        inplacePromoteCollections: List<String>,
        a: IAPListingHelper.CollectionEntry,
        b: IAPListingHelper.CollectionEntry): Int {

        // Three-way comparison on pinned positions. Unpinned collections (index -1) go before
        // pinned ones, and two unpinned ones compare equal, so the stable sort keeps their listing
        // order.
        return if (inplacePromoteCollections.indexOf(a.payload.collectionGUID)
            < inplacePromoteCollections.indexOf(b.payload.collectionGUID))
            -1
        else if (inplacePromoteCollections.indexOf(a.payload.collectionGUID)
            > inplacePromoteCollections.indexOf(b.payload.collectionGUID)) 1 else 0
    }

    private fun combineLookLists(
        premiumIds: MutableList<LookId>,
        shops: MutableList<LookId>,
        downloaded: MutableList<LookId>,
        defaults: MutableList<LookId>
    ): List<LookId> {
        val readPromotionOrder = readPromotionOrder()
        // The interleaving runs only if the order string contains both P and F, ignoring case;
        // otherwise the four lists are simply concatenated as premium, shop, downloaded, default.
        if (readPromotionOrder.contains("P", true) &&
            readPromotionOrder.contains("F", true)) {
            // Supplies more opcodes than there are looks.
            val instruction = repeatLookOrder(
                readPromotionOrder,
                premiumIds.size + shops.size + downloaded.size + defaults.size
            )
            val out = ArrayList<LookId>()
            // "P" takes the next premium look; any other letter adds the shop looks once,
            // then the next downloaded look, or else the next default look
            for (opcode in instruction) {
                // Example with the default order PFFPFFF, premium [p1, p2], shops [s1], downloaded
                // [d1] and defaults [x1, x2, x3]. P adds p1, F adds s1 then d1, F adds x1, P adds
                // p2, F adds x2, F adds x3, and the next F finds nothing left and stops. The
                // result is p1, s1, d1, x1, p2, x2, x3.
                if ("P".equals(opcode, ignoreCase = true)) {
                    // A P with no premium left adds nothing but still uses up its opcode.
                    if (premiumIds.isNotEmpty()) {
                        out.add(premiumIds.removeAt(0))
                    }
                } else {
                    // Shop looks go in as one block at the first non-P opcode, then are cleared so
                    // they are not added again.
                    if (shops.isNotEmpty()) {
                        out.addAll(shops)
                        shops.clear()
                    }

                    when {
                        // When both downloaded and defaults are empty the loop ends, even if P
                        // opcodes remain.
                        downloaded.isNotEmpty() ->
                            out.add(downloaded.removeAt(0))
                        defaults.isNotEmpty() ->
                            out.add(defaults.removeAt(0))
                        else ->
                            break
                    }
                }
            }

            // Defaults still left when the opcodes run out are appended at the end.
            out.addAll(defaults)
            return out
        }

        return ConcatLists.concatVarargs(
            premiumIds, shops, downloaded, defaults
        )
    }

    /**
     * The preference holds ValueListResponse JSON, and the first result's value is used. An empty
     * preference, empty results, an empty value or any exception while parsing all fall back to
     * defaultOrder.
     */
    private fun readPromotionOrder(): String {
        val defaultOrder = "PFFPFFF"

        try {
            var storedOrder = ""
            val promotionOrderJson =
                LookCategoryUnit.pref.getString("LOOK_PROMOTION_ORDER_KEY", "")

            if (!StringUtils2.isEmpty(promotionOrderJson)) {
                val results = GsonHelper.GSON.fromJson(
                    promotionOrderJson,
                    ValueListResponse::class.java
                ).results
                if (!CollectionUtils.isEmpty(results)) {
                    storedOrder = results[0].value
                }
            }

            if (!TextUtils.isEmpty(storedOrder)) {
                return storedOrder
            }
        }
        catch (e: Throwable) { }
        return defaultOrder
    }

    private fun repeatLookOrder(
        order: String,
        totalLooks: Int
    ): Iterator<String> {
        // Splitter.fixedLength(1) turns the order into one-character strings, which
        // combineLookLists compares against P.
        val split = Splitter.fixedLength(1).split(order)
        // Copies are totalLooks / length + 1, so at least totalLooks + 1 opcodes exist; for
        // example, 10 looks with a 7-letter order give 10 / 7 + 1 = 2 copies, or 14 opcodes. The
        // caller only passes strings holding P and F, so the length is never zero.
        val permutations = totalLooks / order.length + 1
        return Iterables.concat(
            Collections.nCopies(permutations, split)
        ).iterator()
    }

    companion object {
        /**
         * Guids queued by addPendingLookGuid, in insertion order and without duplicates; read by
         * the non-blocked and non-hidden filters.
         */
        val pendingLookGuids = arrayListOf<String>()

        /**
         * Guids added through addRetainedLookGuid, in insertion order and de-duplicated;
         * getUnownedLookGuids filters them.
         */
        val retainedLookGuids = arrayListOf<String>()

        /** The looks the app ships with (source DEFAULT), of every mode, as the look store lists them. */
        @JvmStatic
        val defaultLookGuids: List<String>
            @WorkerThread get() = PanelDataCenter.getLookGuids(
                ImmutableList.of(YMKPrimitiveData.SourceType.DEFAULT), SupportMode.values().toList())

        @JvmStatic
        @WorkerThread
        fun getUnownedLookGuids(): List<String> {
            // Keeps retained guids whose look source is MAKEUP_PREMIUM or MAKEUP_COLLECTION,
            // unless the guid is in the free premium list, which is read again for every guid.
            return mutableListOf<String>().apply {
                for (guid in retainedLookGuids) {
                    val source = PanelDataCenter.getLook(guid)
                    if (source.guid in PreferenceHelper.getFreePremiumLooks()) {
                        // Do nothing
                    } else if (source.sourceType == YMKPrimitiveData.SourceType.MAKEUP_PREMIUM ||
                        source.sourceType == YMKPrimitiveData.SourceType.MAKEUP_COLLECTION) {
                        this.add(guid)
                    }
                }
            }
        }

        @JvmStatic
        @WorkerThread
        fun getNonBlockedLookGuids(): List<String> {
            // Filters pending guids by their block state on the default network channel, keeping
            // their order.
            return mutableListOf<String>().apply {
                for (guid in pendingLookGuids) {
                    if (!PanelDataCenter.isLookBlocked(
                            guid,
                            NetworkTaskHelper.instance.getDefaultChannel())
                    ) {
                        add(guid)
                    }
                }
            }
        }

        @JvmStatic
        @WorkerThread
        fun getNonHiddenLookGuids(): List<String> {
            // Filters pending guids by their hidden state on the default network channel, keeping
            // their order.
            return mutableListOf<String>().apply {
                for (guid in pendingLookGuids) {
                    if (!PanelDataCenter.isLookHidden(
                            guid,
                            NetworkTaskHelper.instance.getDefaultChannel())
                    ) {
                        add(guid)
                    }
                }
            }
        }

        @JvmStatic
        fun addPendingLookGuid(look: String?) {
            // Links without a look (no "Guid") leave nothing pending.
            if (look != null && look !in pendingLookGuids) {
                pendingLookGuids.add(look)
            }
        }

        @JvmStatic
        fun addRetainedLookGuid(look: String) {
            // A linear containment check keeps the list free of duplicates.
            if (look !in retainedLookGuids) {
                retainedLookGuids.add(look)
            }
        }
    }
}
