/*
 * Supplies the camera look panel with the look ids and GUIDs to show for the selected category,
 * and deletes looks from it. Loading starts in loadLooks: loadLookCategories builds a LookId list
 * for the favorite, premium or chosen category and hands it to the CameraLookPanel. Premium and
 * favorite categories then get their GUID lists from loadPremiumLooks or loadFavoriteLooks, which
 * also refill the panel's shared makeupCollections, premiumLooks, favoriteLooks, downloadLooks and
 * cloudShopLooks lists, but only while that category is still selected. updateLookIds reruns the
 * category load and reports whether the shown items are stale, first by count and then by
 * collection coverage. Each delete removes the local template, then reloads looks before calling
 * its DoneCallback.
 */
package app.camera.looks

import app.zenvolia.ZenvoLiaUnit
import app.lantetor.LocalLookCategoryHelper
import app.lantetor.LookCategoryCache
import rx.ErrorConsumers
import app.store.IapCategoryPromotionHelper
import app.store.LipArtHelper
import app.util.CollectionUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraHost
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.LookEffectAdapter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.LookEffectAdapter.DoneCallback
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.LookEffectAdapter.LookItemList
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.LookEffectItem
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.LookType
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.PagingPanel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.shop.ShopItem
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit.CategoryType
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit.LookId
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPListingHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPListingHelper.CollectionEntry
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.InplaceHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.PromotionHelper
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.google.common.collect.ImmutableList
import com.google.common.collect.Lists
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKPrimitiveData.SourceType
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Assumes in most overrides that panel is a CameraLookPanel and casts it without a check; only
 * getSelectedIds tests the type first.
 */
open class CameraLookAdapter(
    panel: PagingPanel,
    cameraCtrl: LiveCameraHost
) : LookEffectAdapter<LookEffectItem.BaseItem>(
    panel,
    cameraCtrl
) {
    /**
     * Holds the panel's look categories without duplicates, in first-seen order;
     * isCollectionPosition maps adapter positions onto this list with an offset of one.
     */
    private val pagingLookIds: CopyOnWriteArrayList<LookId> = CopyOnWriteArrayList<LookId>()

    /**
     * A GUID the panel cannot resolve gives null metadata and so is never deletable; only the four
     * listed look types are.
     */
    override fun isDeletable(effectItem: LookEffectItem): Boolean {
        val lookGuid = effectItem.guid
        val metadata = (this.panel as CameraLookPanel).findCategoryById(lookGuid)

        val lookType = metadata?.lookType
        return (lookType == LookCategoryUnit.LookType.DOWNLOAD) ||
                lookType == LookCategoryUnit.LookType.CLOUD_SHOP_LOOK ||
                lookType == LookCategoryUnit.LookType.SINGLE_PREMIUM ||
                lookType == LookCategoryUnit.LookType.COLLECTION
    }

    /**
     * Emits true when the freshly loaded ids no longer match what the adapter shows; the
     * comparison itself is done in checkLookIdsChanged.
     */
    override fun updateLookIds(): io.reactivex.Single<Boolean> {
        return this.loadLookCategories(
            this.panel.categoryType,
            this.panel.selectedCategory
        ).flatMap { lookIds -> checkLookIdsChanged(this, lookIds) }
    }

    /**
     * Picks the query by category: FAVORITE passes an empty support-mode list, PREMIUM limits to
     * ALL and LIVE and appends unowned premium looks, and any other category with metadata limits
     * to ALL and LIVE, leaves collections out and puts the category's default looks first.
     */
    open fun loadLookCategories(
        categoryType: CategoryType?,
        categoryMetadata: LookCategoryUnit.CategoryMetadata?
    ): io.reactivex.Single<List<LookId>> {
        if (CategoryType.FAVORITE == categoryType) {
            val lookSupErrorModeList = Collections.emptyList<PanelDataCenter.SupportMode>()
            return LookCategoryUnit.getLooksByCategoryType(categoryType, lookSupErrorModeList)
        } else if (CategoryType.PREMIUM == categoryType) {
            val lookSupErrorModeList = ImmutableList.of(
                PanelDataCenter.SupportMode.ALL,
                PanelDataCenter.SupportMode.LIVE
            )
            return LookCategoryUnit.getLooksByCategoryType(categoryType, lookSupErrorModeList)
                .map { lookIds ->
                    appendPremiumLooks(
                        lookIds
                    )
                }
        } else if (categoryMetadata != null) {
            val lookSupErrorModeList = ImmutableList.of(
                PanelDataCenter.SupportMode.ALL,
                PanelDataCenter.SupportMode.LIVE
            )
            val excludingCollection = true
            // Whether the default category is aggregated follows the shared collection-visibility
            // setting, so the same category can return different ids when that setting changes.
            val aggregateDefaultCategory = LookEffectAdapter.isCollectionVisible()
            return LookCategoryUnit.getLooksInCategory(
                categoryMetadata,
                lookSupErrorModeList,
                excludingCollection,
                aggregateDefaultCategory
            )
                .map { lookIds ->
                    prependDefaultLooks(
                        categoryMetadata,
                        lookIds
                    )
                }
        } else {
            // Reached when the type is neither FAVORITE nor PREMIUM and no category metadata is
            // selected; callers then get an empty list rather than an error.
            return io.reactivex.Single.just(ArrayList<LookId>())
        }
    }

    /**
     * addAllAbsent skips ids already present, so an input of [A, B, A] is stored as [A, B] and the
     * first occurrence keeps its place.
     */
    fun setPagingLookIds(lookIds: List<LookId>) {
        this.pagingLookIds.clear()
        this.pagingLookIds.addAllAbsent(lookIds)
    }

    fun getPagingLookIds(): List<LookId> {
        // Returns a read-only view over the live field, so later setPagingLookIds calls show
        // through it; callers needing a stable list copy it, as isCollectionPosition does.
        return Collections.unmodifiableList<LookId>(this.pagingLookIds)
    }

    override fun resetState() {
        // Resynchronises the paging ids with the panel's current look categories.
        setPagingLookIds((this.panel as CameraLookPanel).getLookCategories())
    }

    /**
     * Outside the premium category, adapter position 0 has no look id behind it, so position n is
     * checked against paging id n - 1.
     */
    override fun isCollectionPosition(position: Int): Boolean {
        // Copies the paging ids so that the index check and the lookup below use the same list.
        val lookIds = ArrayList<LookId>(this.getPagingLookIds())
        return if (this.panel.isPremiumSelected() || CollectionUtils.isEmpty(lookIds)) {
            super.isCollectionPosition(position)
        } else {
            // Position 0 is not backed by a look id
            val dataPosition = position - 1
            // For example, position 3 reads lookIds[2]; position 0 gives index -1 and any position
            // past the end gives false.
            if (dataPosition in lookIds.indices) (lookIds.get(dataPosition).lookType == LookCategoryUnit.LookType.COLLECTION) else false
        }
    }

    /**
     * Returns the GUIDs in the panel's category order rather than the base class's selection.
     */
    override fun getSelectedIds(): List<String> {
        if ((this.panel is CameraLookPanel)) {
            val sortedGUIDs = ArrayList<String>()
            val cameraLookPanel = this.panel as CameraLookPanel

            val categories = cameraLookPanel.getLookCategories()
            for (category in categories) {
                sortedGUIDs.add(category.guid)
            }
            return sortedGUIDs
        } else {
            return super.getSelectedIds()
        }
    }

    /**
     * Asks for downloaded looks of every look type that support ALL or LIVE mode.
     */
    override fun fetchLookIds(): io.reactivex.Single<List<String>> {
        return PanelDataCenter.getLookIdsSingle(
            PanelDataCenter.LookType.getAllNames(),
            ImmutableList.of(
                PanelDataCenter.SupportMode.ALL.name,
                PanelDataCenter.SupportMode.LIVE.name
            ),
            SourceType.DOWNLOAD
        )
    }

    /**
     * Limits which source types count as favourites: premium shows collection and premium looks
     * only, favorite shows five source types, and any other category defers to the base class.
     */
    override fun getFavoriteLookSourceTypes(): List<String> {
        if (this.panel.isPremiumSelected()) {
            return Lists.newArrayList(
                SourceType.MAKEUP_COLLECTION.name,
                SourceType.MAKEUP_PREMIUM.name
            )
        } else if (this.panel.isFavoriteSelected()) {
            val types = Lists.newArrayList(
                SourceType.DEFAULT.name,
                SourceType.DOWNLOAD.name,
                SourceType.CUSTOM.name,
                SourceType.MAKEUP_COLLECTION.name,
                SourceType.MAKEUP_PREMIUM.name
            )
            return types
        } else {
            return super.getFavoriteLookSourceTypes()
        }
    }

    /**
     * Builds the premium page as one GUID list: collection GUIDs first, an optional
     * "collection_divider" marker, then single looks. Which sources feed it depends on the
     * purchase state.
     */
    fun loadPremiumLooks(): io.reactivex.Single<List<String>> {
        // One holder per call, filled inside the zip function and copied into the panel at the
        // end.
        val lookItemList = LookItemList()

        // Purchased path: zips the collections, the in-place promotion ids, the premium look GUIDs
        // and the favourite names filtered by getFavoriteLookSourceTypes.
        if (IAPInfo.getInstance().checkPurchaseState()) {
            return io.reactivex.Single.zip(
                IAPListingHelper.loadCollections(),
                io.reactivex.Single.just(PreferenceHelper.getInplacePromoteCollectionIds()),
                IAPListingHelper.loadCollectionGuids(
                    Arrays.asList(
                        PanelDataCenter.SupportMode.ALL,
                        PanelDataCenter.SupportMode.LIVE
                    )
                ),
                PanelDataCenter.observeFilteredLookNames(this.getFavoriteLookSourceTypes())
            ) { collectionInfos, inplacePromoteCollection, premiumLooks, favoriteLooks ->
                val promotedLookIds = ArrayList<String>()

                // Order collections by their place in the in-place promotion list
                Collections.sort(
                    collectionInfos as MutableList<CollectionEntry>,
                    Comparator<CollectionEntry> { o1, o2 ->
                        if (inplacePromoteCollection.indexOf(o1.payload.collectionGUID) < inplacePromoteCollection.indexOf(
                                o2.payload.collectionGUID
                            )
                        ) {
                            // The ordering is ascending by promotion index; a collection missing
                            // from the promotion list has index -1 and sorts first. With promotion
                            // list [X, Y], collections [Y, Z, X] become [Z, X, Y];
                            // Collections.sort is stable, so equal indexes keep their input order.
                            return@Comparator -1
                        } else if (inplacePromoteCollection.indexOf(o1.payload.collectionGUID) > inplacePromoteCollection.indexOf(
                                o2.payload.collectionGUID
                            )
                        ) {
                            return@Comparator 1
                        } else {
                            return@Comparator 0
                        }
                    })

                for (collection in collectionInfos) {
                    lookItemList.makeupCollections.add(collection)
                    promotedLookIds.add(collection.payload.collectionGUID)
                }

                // The divider goes in only when both collections and premium looks exist, so it
                // always sits between two non-empty groups.
                if (!CollectionUtils.isEmpty(premiumLooks) && !CollectionUtils.isEmpty(collectionInfos)) {
                    promotedLookIds.add("collection_divider")
                }

                lookItemList.premiumLooks.addAll(premiumLooks)
                lookItemList.favoriteLooks.addAll(favoriteLooks)

                // The result can arrive after the user has moved to another category, so the
                // panel's lists are only replaced while premium is still selected.
                if (this.panel.isPremiumSelected()) {
                    this.panel.makeupCollections.clear()
                    this.panel.makeupCollections.addAll(lookItemList.makeupCollections)

                    this.panel.premiumLooks.clear()
                    this.panel.premiumLooks.addAll(lookItemList.premiumLooks)

                    this.panel.favoriteLooks.clear()
                    this.panel.favoriteLooks.addAll(lookItemList.favoriteLooks)
                }

                // Favourite looks are stored for the panel but not added to the returned GUID
                // list.
                promotedLookIds.addAll(premiumLooks)

                promotedLookIds
            }
        } else {
            // Non-purchased path: zips all collections, the promoted collection infos and the
            // premium collection GUIDs.
            return io.reactivex.Single.zip(
                IAPListingHelper.loadCollections(),
                io.reactivex.Single.just(PromotionHelper.getCollectionInfos()),
                IAPListingHelper.loadCollectionGuids(
                    Arrays.asList(
                        PanelDataCenter.SupportMode.ALL,
                        PanelDataCenter.SupportMode.LIVE
                    )
                )
            ) { collectionInfos, promotedCollectionInfos, lookIds ->
                val downloadedCollection = ArrayList<CollectionEntry>()
                // Each collection goes to at most one list: the isStoredGuidMissing check runs
                // first, and collections that pass neither check are dropped here.
                val notInstalledList = ArrayList<CollectionEntry>()
                for (collection in collectionInfos) {
                    if (IAPListingHelper.isStoredGuidMissing(collection, promotedCollectionInfos)) {
                        downloadedCollection.add(collection)
                    } else if (IAPListingHelper.isFreeGuidMissing(collection, promotedCollectionInfos)) {
                        notInstalledList.add(collection)
                    }
                }

                // Final collection order is notInstalledList, then downloadedCollection, then the
                // promoted infos.
                lookItemList.makeupCollections.addAll(notInstalledList)
                lookItemList.makeupCollections.addAll(downloadedCollection)
                lookItemList.makeupCollections.addAll(promotedCollectionInfos)

                val promotedLookIds = ArrayList<String>()
                for (collection in lookItemList.makeupCollections) {
                    promotedLookIds.add(collection.payload.collectionGUID)
                }

                val singleLookIds: List<String> = LookCategoryCache.getUnownedLookGuids()

                val singleFreeList: MutableList<String> = ArrayList<String>()
                val freePremiumGUIDs: List<String> = PreferenceHelper.getFreePremiumLooks()
                // Keeps only looks whose GUID is in the free-premium preference list, in the
                // loaded order.
                for (lookId in lookIds) {
                    if (freePremiumGUIDs.contains(lookId)) {
                        singleFreeList.add(lookId)
                    }
                }
                // The divider needs at least one single look and at least one promoted collection;
                // the other collection lists do not count toward it.
                if (!CollectionUtils.isEmpty(singleFreeList) || !CollectionUtils.isEmpty(singleLookIds)) {
                    if (!CollectionUtils.isEmpty(promotedCollectionInfos)) {
                        promotedLookIds.add("collection_divider")
                    }
                }
                lookItemList.premiumLooks.addAll(singleLookIds)
                lookItemList.premiumLooks.addAll(singleFreeList)

                // The favourite list is not touched on this path, unlike the purchased path.
                if (this.panel.isPremiumSelected()) {
                    this.panel.makeupCollections.clear()
                    this.panel.makeupCollections.addAll(lookItemList.makeupCollections)

                    this.panel.premiumLooks.clear()
                    this.panel.premiumLooks.addAll(lookItemList.premiumLooks)
                }

                // Returned order, for example: [C1, C2, "collection_divider", U1, F1] with unowned
                // look U1 before free look F1.
                promotedLookIds.addAll(singleLookIds)
                promotedLookIds.addAll(singleFreeList)

                promotedLookIds
            }
        }
    }

    /**
     * Sorts all favourite GUIDs into cloud shop, premium and download groups for the panel and
     * returns the full list, newest first.
     */
    fun loadFavoriteLooks(): io.reactivex.Single<List<String>> {
        val lookItemList = LookItemList()

        return PanelDataCenter.observeAllLookNames()
            .flatMap { guids ->
                Collections.reverse(guids)

                val guidNames = ArrayList<String>()
                for (guid in guids) {
                    val lookCategoryPanel = this.panel as CameraLookPanel
                    val move2Cloud = lookCategoryPanel.findCategoryById(guid)
                    // Cloud shop looks are set aside here and are not checked for collection or
                    // premium source.
                    if (move2Cloud?.lookType == LookCategoryUnit.LookType.CLOUD_SHOP_LOOK) {
                        lookItemList.cloudShopLooks.add(guid)
                    } else {
                        guidNames.add(guid)
                    }
                }

                io.reactivex.Observable.fromIterable(guidNames)
                    .flatMapSingle { guid -> checkCollectionOrPremium(guid) }
                    .toList()
                    .map { checkResults ->
                        for (pair in checkResults) {
                            // pair.second is true for collection or premium sources, so those
                            // looks go to premiumLooks and all others to downloadLooks.
                            if (pair.second) {
                                lookItemList.premiumLooks.add(pair.first)
                            } else {
                                lookItemList.downloadLooks.add(pair.first)
                            }
                        }

                        // The favourite list keeps every GUID, cloud shop ones included.
                        lookItemList.favoriteLooks.addAll(guids)

                        // Applied only while the favorite category is still selected, so a late
                        // result does not overwrite another category's lists.
                        if (this.panel.isFavoriteSelected()) {
                            this.panel.cloudShopLooks.clear()
                            this.panel.cloudShopLooks.addAll(lookItemList.cloudShopLooks)

                            this.panel.downloadLooks.clear()
                            this.panel.downloadLooks.addAll(lookItemList.downloadLooks)

                            this.panel.premiumLooks.clear()
                            this.panel.premiumLooks.addAll(lookItemList.premiumLooks)

                            this.panel.favoriteLooks.clear()
                            this.panel.favoriteLooks.addAll(lookItemList.favoriteLooks)
                        }

                        guids
                    }
            }
    }

    /**
     * A position with no item still calls onDone, so the caller's callback always fires on this
     * path.
     */
    override fun deleteItemAt(position: Int, listener: DoneCallback) {
        val item = this.getItem(position)
        if (item == null) {
            listener.onDone()
            return
        }

        // The look flag is cleared before the delete starts, whichever branch runs.
        item.setLookFlag(false)

        if (item.type == LookType.MAKEUP_COLLECTION) {
            this.deleteMakeupCollection(item, position, listener)
        } else {
            this.deleteSingleLook(item, position, listener)
        }
    }

    /**
     * Removes the template, then the favourite entry if the look was one; UI cleanup and reload
     * run in doFinally on the main thread, after success or failure.
     */
    override fun deleteSingleLook(effectItem: LookEffectItem, position: Int, listener: DoneCallback) {
        this.panel.addDisposable(
            PanelDataCenter.removeLocalTemplate(effectItem.guid).toSingleDefault(true)
                .flatMap<Boolean> {
                    // Emits true only when the look was a favorite and its removal reported
                    // success (pair.first). A non-favorite always emits false.
                    if (effectItem.isFavorite) {
                        // Only the first element of the returned pair decides the emitted value
                        // and so whether the red dot is cleared.
                        PanelDataCenter.removeFavoriteLook(effectItem.guid)
                            .flatMap<Boolean> { pair -> io.reactivex.Single.just(pair.first) }
                    } else {
                        io.reactivex.Single.just(false)
                    }
                }
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally {
                    // Runs whether or not the removal succeeded, so the item always stops counting
                    // as a favourite.
                    effectItem.isFavorite = false
                    if (effectItem.isShopOrTree() && ZenvoLiaUnit.isItemEnabled(effectItem.guid)) {
                        ZenvoLiaUnit.addRecentItem(effectItem.guid)
                    }

                    (if (this.panel.isPremiumSelected()) this.reloadLooksSingle() else this.panel.reloadCompletable())
                        .subscribe({ listener.onDone() }, ErrorConsumers.errorLogger)
                }
                .subscribe(
                    { isDeleted ->
                        Log.debug(TAG, "deleteItem succeed hide red dot: " + isDeleted)
                        // The favourite red dot is hidden only after a favourite was actually
                        // removed.
                        if (isDeleted) {
                            this.panel.setFavoriteRedDotState(false)
                        }
                    },
                    { ex ->
                        Log.errorThrowable(TAG, "deleteItem error: ", ex)
                    }
                )
        )
    }

    /**
     * After the template removal finishes or fails, promotions are refreshed, the collection's
     * in-place promotion id is removed, and the looks reload before onDone.
     */
    override fun deleteMakeupCollection(effectItem: LookEffectItem, position: Int, listener: DoneCallback) {
        this.panel.addDisposable(PanelDataCenter.removeLocalTemplate(effectItem.guid)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doFinally {
                // refreshPromotions runs before the preference entry for this collection is
                // removed.
                this.refreshPromotions()
                PreferenceHelper.removeInplacePromoteCollectionId(effectItem.guid)
                this.panel.addDisposable(this.reloadLooksSingle()
                    .subscribe({
                        listener.onDone()
                    }, ErrorConsumers.errorLogger)
                )
            }
            .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.errorLogger)
        )
    }

    /**
     * The category type is read once, so the branch chosen below matches the category the ids were
     * loaded for even if the selection changes meanwhile.
     */
    override fun loadLooks(): io.reactivex.Single<List<String>> {
        val categoryType = this.panel.categoryType
        return loadLookCategories(categoryType, this.panel.selectedCategory)
            .flatMap<List<String>> { lookIds ->
                (this.panel as CameraLookPanel).setLookIds(lookIds)
                if (categoryType == CategoryType.PREMIUM) {
                    this.loadPremiumLooks()
                } else if (categoryType == CategoryType.FAVORITE) {
                    this.loadFavoriteLooks()
                } else {
                    super.loadLooks()
                }
            }
    }

    /**
     * Only GENERAL passes the selected category id; it requires selectedCategory to be non-null
     * there, otherwise !! throws. Every other type passes -1.
     */
    override fun syncCollections(): io.reactivex.Completable? {
        return InplaceHelper.syncCompletable(
            false,
            if (this.panel.categoryType == CategoryType.GENERAL) this.panel.selectedCategory!!.id else -1L
        )
    }

    /**
     * Runs only for non-purchasers with promotions enabled, and keys on the selected category's
     * own type rather than panel.categoryType.
     */
    override fun refreshPromotions() {
        if (!IAPInfo.getInstance().checkPurchaseState() &&
            isPromotionEnabled()
        ) {
            val categoryType = if (this.panel.selectedCategory == null)
                null
            else
                this.panel.selectedCategory!!.type

            // HOT fills collections from the natural promotion place, GENERAL from the category's
            // payload infos; any other type leaves makeupCollections as it was.
            if (categoryType == CategoryType.HOT) {
                this.panel.makeupCollections.clear()
                this.panel.makeupCollections.addAll(
                    InplaceHelper.getDownloadsByPlace(ShopItem.PromotionPlace.PROMOTE_NATURAL)
                )
            } else if (categoryType == CategoryType.GENERAL) {
                this.panel.makeupCollections.clear()
                this.panel.makeupCollections.addAll(
                    IapCategoryPromotionHelper.getCategoryPayloadInfos(this.panel.selectedCategory!!.id)
                )
            }
        }
    }

    /**
     * For premium, collects each collection GUID plus the GUIDs of its sub items that exist
     * locally, and reports a change when the adapter's collections differ from that set or the lip
     * art store flag was set.
     */
    private fun checkCollectionSelection(adapter: CameraLookAdapter): Boolean {
        var result = true
        if (adapter.panel.isPremiumSelected()) {
            val allItemIds = ArrayList<String>()
            for (collection in adapter.panel.makeupCollections) {
                allItemIds.add(collection.payload.collectionGUID)
                for (subItem in collection.payload.subItems) {
                    if (PanelDataCenter.itemExists(subItem.guid)) {
                        allItemIds.add(subItem.guid)
                    }
                }
            }
            result =
                !adapter.areAllCollectionLooksIncluded(allItemIds) || LipArtHelper.lipArtStoreFlag
            // The flag is cleared after one read, so a single set forces only one reload.
            LipArtHelper.lipArtStoreFlag = false
        } else {
            // Non-premium categories rely on the base class's change check.
            result = adapter.isLookChanged()
        }
        return result
    }

    /**
     * True only when every collection shown, and each of its downloaded sub looks, is in itemIds
     * and the count matches exactly. With itemIds [C1, s1, s2] and C1 showing downloaded s1 and
     * s2, the count is 3 and the result is true; an extra C2 in itemIds makes it 4 against 3, so
     * false.
     */
    fun areAllCollectionLooksIncluded(itemIds: List<String>): Boolean {
        val itemCount = itemCount
        var includedCount = 0
        for (position in 0 until itemCount) {
            val item = getItem(position)
            if (item?.type == LookType.MAKEUP_COLLECTION) {
                val groupItem = item as LookEffectItem.CollectionItem
                if (!itemIds.contains(groupItem.guid)) {
                    return false
                }
                // Every downloaded sub look of the collection has to be listed too
                for (subItem in groupItem.children) {
                    // Sub looks that are not downloaded are neither required nor counted.
                    if (subItem.isDownloadedLook) {
                        if (!itemIds.contains(subItem.guid)) {
                            return false
                        }
                        includedCount++
                    }
                }
                includedCount++
            }
        }
        return includedCount == itemIds.size
    }

    companion object {
        private const val TAG = "CameraLookAdapter"

        private fun checkLookIdsChanged(
            adapter: CameraLookAdapter,
            lookIds: List<LookId>
        ): io.reactivex.Single<Boolean> {
            // Subtracts one for the adapter position not backed by a look id; for example 5 ids
            // with an item count of 6 moves on to the collection check, while 4 ids returns true
            // at once.
            if (lookIds.size != adapter.itemCount - 1) {
                return io.reactivex.Single.just(true)
            }
            // fromCallable defers the check until subscription, so it reads the adapter and panel
            // state at that time.
            return io.reactivex.Single.fromCallable { adapter.checkCollectionSelection(adapter) }
        }

        /**
         * The source type is looked up at call time; only the result is wrapped in a Single.
         */
        private fun checkCollectionOrPremium(guid: String): io.reactivex.Single<Pair<String, Boolean>> {
            val sourceType =
                PanelDataCenter.getColorSetSource(guid).sourceType
            val isCollection =
                sourceType == SourceType.MAKEUP_COLLECTION ||
                sourceType == SourceType.MAKEUP_PREMIUM
            return io.reactivex.Single.just(Pair(guid, isCollection))
        }

        /**
         * Unowned premium GUIDs are added after the category's looks as SINGLE_PREMIUM, with no
         * check for ids already in the list.
         */
        private fun appendPremiumLooks(looks: List<LookId>): List<LookId> {
            val allLookIds = ArrayList<LookId>()
            allLookIds.addAll(looks)

            val lookIds = LookCategoryCache.getUnownedLookGuids()
            for (id in lookIds) {
                allLookIds.add(LookId(id, LookCategoryUnit.LookType.SINGLE_PREMIUM))
            }
            return allLookIds
        }

        /**
         * Cached non-blocked looks whose category id matches this category are put first as
         * DEFAULT. For example, cached [D1, D2] with only D2 in the category and looks [L1] give
         * [D2, L1].
         */
        private fun prependDefaultLooks(category: LookCategoryUnit.CategoryMetadata, looks: List<LookId>): List<LookId> {
            val allLookIds = ArrayList<LookId>()

            val lookIds = LookCategoryCache.getNonBlockedLookGuids()
            for (id in lookIds) {
                val categoryId = LocalLookCategoryHelper.findCategoryIdForLook(id)
                if (category.id == categoryId) {
                    allLookIds.add(LookId(id, LookCategoryUnit.LookType.DEFAULT))
                }
            }
            allLookIds.addAll(looks)
            return allLookIds
        }
    }
}
