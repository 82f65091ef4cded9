/*
 * Shows the looks of one look category in a RecyclerView grid, and flattens expanded collection
 * items into extra rows. When the adapter's lookMode is a LookCategoryMode, getCount, getItem and
 * getAllLooks read that mode's looks list, and loading goes through the mode; any other mode falls
 * through to LooksImageAdapter. The mode builds its rows in an Rx chain: category metadata, then
 * the category's look ids with matching default looks in front, then the favorite ids, then typed
 * items that start with an original look. On the main thread, applyInitLooks refills the adapter's
 * buckets and the mode's looks and stores initResult, which loadGuids, isEmpty and loadCollections
 * later read. NftCategoryMode reuses the list building but fetches ids directly and wraps tree
 * looks as NftLookItem.
 */
package app.renretor

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.appinfo.PfCommons
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPListingHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.InplaceHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar
import com.google.common.collect.ImmutableList
import com.pf.ymk.model.YMKPrimitiveData
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleSource
import java.lang.ref.WeakReference
import java.util.Collections
import app.lantetor.LocalLookCategoryHelper
import app.lantetor.LookCategoryCache
import rx.ErrorConsumers
import app.util.CollectionUtils
import app.util.ViewThrottler

/**
 * Adapter whose row layout depends on lookMode. Category modes supply a flat list in which
 * expanded collections add their children as rows. All other modes use the base adapter's
 * behaviour unchanged.
 */
class CategoryLooksImageAdapter(
    context: Context?,
    gridView: RecyclerView,
    clickListener: LooksImageAdapter.OnItemClickListener,
    longClickListener: LooksImageAdapter.OnItemLongClickListener,
    throttle: ViewThrottler
) : LooksImageAdapter<LooksImageAdapter.LookItem>(context, gridView, clickListener, longClickListener, throttle) {

    /**
     * Keeps the constructor arguments as properties. startLoad passes the base class's mContext to
     * the mode, not context2.
     */
    val context2: Context? = context
    val clickListener: LooksImageAdapter.OnItemClickListener = clickListener
    val throttle: ViewThrottler = throttle
    /**
     * For a category mode this returns the mode's live looks list, not a copy, and it holds
     * top-level items only, without collection children.
     */
    override fun getAllLooks(): List<LooksImageAdapter.LookItem> {
        val mode = lookMode
        return if (mode is LookCategoryMode) {
            mode.looks
        } else {
            super.getAllLooks()
        }
    }

    /**
     * The category looks are reloaded before the base sections are built. If that reload fails,
     * the Completable errors and andThen never subscribes to the base load.
     */
    override fun loadSectionsFromMode(forceUpdateCollection: Boolean): Single<LooksImageAdapter.LookSections> {
       return refreshLook2()
           .andThen(super.loadSectionsFromMode(forceUpdateCollection))
    }

    /**
     * Maps a flat row index to an item with the same counting rules as getCount. Example with
     * looks [A, C expanded with children c1,c2, B]: position 2 passes A (i=1), then enters C's
     * children and reaches i=0 at c1. Position 4 passes A (3), c1 (2), c2 (1), the i-- after C
     * (0), and then returns B.
     */
    override fun getItem(position: Int): LooksImageAdapter.LookItem? {
        var i = position
        // A negative position yields a new placeholder with EMPTY look data instead of null.
        if (i < 0) {
            return LooksImageAdapter.LookItem(YMKPrimitiveData.LookData.EMPTY)
        }
        val mode = lookMode
        var item: LooksImageAdapter.LookItem?
        if (mode is LookCategoryMode) {
            // Walks the flat position through the looks, counting the children of expanded collections as rows.
            item = LooksImageAdapter.LookItem(YMKPrimitiveData.LookData.EMPTY)
            for (look in mode.looks) {
                if (i == 0) {
                    item = look
                    break
                } else if (look is LooksImageAdapter.CollectionLookItem) {
                    if (look.isExpanded) {
                        for (child in look.children) {
                            i--
                            if (i == 0) {
                                item = child
                                // This break leaves only the child loop. The i-- that follows
                                // drives i below zero, so no later look can match and the child
                                // stays the result.
                                break
                            }
                        }
                    }
                }
                i--
            }
        } else {
            item = super.getItem(position)
        }
        return item
    }

    /**
     * Runs the mode's fetch-and-apply chain and then redraws the grid. The result value is
     * dropped, so callers only learn completion or error. Non-category modes complete at once.
     */
    fun refreshLook2(): Completable {
        val mode: LookCategoryMode?
        val lookMode = lookMode
        return if (lookMode is LookCategoryMode) {
            mode = lookMode
            mode.getCategorySingle2(WeakReference(this)).doOnSuccess {
                this.onLooksReady(it)
            }.ignoreElement()
        } else {
            Completable.complete()
        }
    }

    /**
     * The mode has already stored the result and refilled the lists, so a full redraw is all that
     * remains to do here.
     */
    private fun onLooksReady(initLooksResult: LookCategoryMode.InitLooksResult) {
        notifyDataSetChanged()
    }


    /**
     * Category modes load through the mode, which subscribes itself and later tells dataListener
     * about start and finish. Only other modes use the base loader.
     */
    public override fun startLoad() {
        val lookMode = lookMode
        if (lookMode is LookCategoryMode) {
            lookMode.prepareInitResult2(mContext, WeakReference(this))
        } else {
            super.startLoad()
        }
    }

    /**
     * Counts one row per top-level look, plus every child of an expanded collection. With [A, C
     * expanded with 2 children, B] this gives 5, which matches the positions that getItem
     * resolves.
     */
    public override fun getCount(): Int {
        val lookMode = lookMode
        return if (lookMode is LookCategoryMode) {
            var i = 0
            for (look in lookMode.looks) {
                i++
                if (look is LooksImageAdapter.CollectionLookItem) {
                    if (look.isExpanded) {
                        i += look.children.size
                    }
                }
            }
            i
        } else {
            super.getCount()
        }
    }

    /**
     * RecyclerView's count goes through getCount, so it agrees with the flattening in getItem.
     */
    override fun getItemCount(): Int {
        return getCount()
    }

    /**
     * Look mode for one category id. The value -1 selects the hot category metadata. It passes
     * "natural" to the base mode.
     */
    open class LookCategoryMode(val categoryId: Long) : LooksImageAdapter.BaseLookMode("natural") {
        /**
         * Top-level rows in buildLookList order, replaced wholesale by applyInitLooks. The adapter
         * reads it directly for counting and lookup.
         */
        var looks: MutableList<LooksImageAdapter.LookItem> = ArrayList()
        /**
         * Stays null until applyInitLooks runs with a live adapter. Until then loadGuids,
         * loadCollections and isEmpty report empty results.
         */
        var initResult: InitLooksResult? = null

        /**
         * Support modes used both for the category query and for loadDefaultGuids.
         */
        val supportModes: List<PanelDataCenter.SupportMode> =
            listOf(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.EDIT)

        /**
         * The chain runs metadata, then look ids with defaults in front, then the favorites pair,
         * then the built items. subscribeOn puts the subscription on the io scheduler. observeOn
         * makes applyInitResult run on the Android main thread, where it changes adapter lists.
         */
        open fun getCategorySingle2(adapterReference: WeakReference<CategoryLooksImageAdapter>): Single<InitLooksResult> {
            return categoryMetadata
                .flatMap { metadata: LookCategoryUnit.CategoryMetadata -> fetchCategoryLooks(this, metadata) }
                .flatMap { lookIds: ArrayList<LookCategoryUnit.LookId> -> withFavorites(lookIds)}
                .map { data: Pair<ArrayList<LookCategoryUnit.LookId>, List<String>> -> buildInitResult(this, data)}
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map { initLooksResult: InitLooksResult -> applyInitResult(this, adapterReference, initLooksResult) }
        }

        /**
         * Starts the load without waiting. The disposable is handed to the activity only when the
         * context is a BaseFragmentActivity; otherwise nothing keeps it. Errors are only logged.
         */
        fun prepareInitResult2(context: Context, adapterReference: WeakReference<CategoryLooksImageAdapter>) {
            val subscription = getCategorySingle2(adapterReference).subscribe(
                { initLooksResult: InitLooksResult -> onInitLooksLoaded(adapterReference, initLooksResult) },
                ErrorConsumers.errorLogger
            )
            if (context is BaseFragmentActivity) {
                context.addDisposable(subscription)
            }
        }

        /**
         * A new Single on each read. The id -1 maps to the fixed hot category, and any other id is
         * looked up.
         */
        val categoryMetadata: Single<LookCategoryUnit.CategoryMetadata>
            get() = if (categoryId == -1L) {
                Single.just(LookCategoryUnit.hotCategory)
            } else {
                LookCategoryUnit.getCategoryMetadata(categoryId)
            }

        /**
         * Skips ids that have no metadata. A look whose guid is in the downloaded list is marked
         * downloaded and gets the effects of its local color set.
         */
        open fun addTreeLook(
            targetLooks: MutableList<Pair<LookCategoryUnit.LookId, LooksImageAdapter.LookItem>>,
            lookId: LookCategoryUnit.LookId,
            downloadedLooks: List<String>
        ) {
            val data = LookCategoryUnit.getLookMetadata(lookId)
            if (data != null) {
                val lookData = TemplateUtils.toLookData(data)
                if (downloadedLooks.contains(data.guid)) {
                    lookData.setDownloaded(true)
                    val colorSet = PanelDataCenter.getColorSetSource(lookId.guid)
                    lookData.setEffects(colorSet.getEffects())
                }
                targetLooks.add(Pair(lookId, LooksImageAdapter.LookItem(lookData)))
            }
        }

        /**
         * Default-source look ids of natural and costume types, limited to the ALL and EDIT
         * support modes.
         */
        public override fun loadDefaultGuids(): Single<List<String>> {
            return PanelDataCenter.getLookIdsSingle(
                listOf(PanelDataCenter.LookType.NATURAL.name, PanelDataCenter.LookType.COSTUME.name),
                supportModes.map { it.name },
                YMKPrimitiveData.SourceType.DEFAULT
            )
        }

        /**
         * Evaluated lazily, so it reflects whatever initResult holds at subscription time.
         */
        public override fun loadCollections(): Single<Collection<IAPListingHelper.CollectionEntry>> {
            return Single.fromCallable { collectPayloads(this) }
        }

        override fun hasRedIcon(): Boolean{
            return false
        }

        /**
         * Results built by buildLookList always start with the original entry, so a built result
         * counts as non-empty. Only a missing result or an empty list yields true.
         */
        public override fun isEmpty(): Single<Boolean> {
            return Single.fromCallable { checkLooksEmpty(this) }
        }

        /**
         * The toolbar tab carries the NONE type together with this category's id.
         */
        override fun getToolbarState(): MakeupLooksBottomToolbar.LookTab {
            return MakeupLooksBottomToolbar.LookTab(getType(), categoryId)
        }

        override fun toString(): String {
            return "category $categoryId"
        }

        override fun getType(): PanelDataCenter.LookType {
            return PanelDataCenter.LookType.NONE
        }

        /**
         * Does nothing, and does not set initResult, when the adapter has been collected.
         * Otherwise it clears the adapter's lists and the mode's looks, then sorts each entry by
         * id type. Collections go to premiumLooks, downloads to deletableLooks, and every other
         * type, including the original entry, to frontSpecialLooks. Every entry also goes into
         * looks, in order.
         */
        fun applyInitLooks(initLookResult: InitLooksResult, adapterReference: WeakReference<CategoryLooksImageAdapter>) {
            val adapter: CategoryLooksImageAdapter? = adapterReference.get()
            if (adapter != null) {
                adapter.clearLists()
                adapter.premiumLooks.clear()
                adapter.hiddenGuids.clear()
                adapter.customLooks.clear()
                looks.clear()
                for ((first, second) in initLookResult.looks) {
                    if (first.lookType == LookCategoryUnit.LookType.COLLECTION) {
                        adapter.premiumLooks.add(second)
                    } else if (first.lookType == LookCategoryUnit.LookType.DOWNLOAD) {
                        adapter.deletableLooks.add(second)
                    } else {
                        adapter.frontSpecialLooks.add(second)
                    }
                    looks.add(second)
                }
                // The ids paired in as favorites become the adapter's hidden guids.
                adapter.hiddenGuids.addAll(initLookResult.favoriteIds)
                initResult = initLookResult
            }
        }

        /**
         * Guids of downloaded looks that support EDIT or ALL. These decide the downloaded flag for
         * tree looks and which shop looks exist.
         */
        open fun getDownloadedLookIds(): List<String> {
            return PanelDataCenter.getLookIdsBySupportMode(
                listOf(YMKPrimitiveData.SourceType.DOWNLOAD),
                ImmutableList.of(PanelDataCenter.SupportMode.EDIT, PanelDataCenter.SupportMode.ALL)
            )
        }

        /**
         * Always begins with an ORIGINAL entry for "default_original_looks", then converts each id
         * by type. Any type not tested here is dropped without notice.
         */
        fun buildLookList(lookIds: List<LookCategoryUnit.LookId>) : List<Pair<LookCategoryUnit.LookId, LooksImageAdapter.LookItem>>{
            val lookList = ArrayList<Pair<LookCategoryUnit.LookId, LooksImageAdapter.LookItem>>()
            val lazyId = LookCategoryUnit.LookId("default_original_looks", LookCategoryUnit.LookType.ORIGINAL)
            lookList.add(
                Pair(
                    lazyId,
                    LooksImageAdapter.LookItem(
                        PanelDataCenter.getColorSetSource(
                            "default_original_looks"
                        )
                    )
                )
            )
            // Read once per build and shared by the shop and tree branches.
            val downloadedLookIds = getDownloadedLookIds()
            val shopLooks = LooksImageAdapter.buildLooks(downloadedLookIds)
            // A shop id adds every built shop look with the same guid, which can be none or
            // several.
            for (lookId in lookIds) {
                if (lookId.lookType == LookCategoryUnit.LookType.COLLECTION) {
                    addCollectionLook(lookList, lookId)
                } else if (lookId.lookType == LookCategoryUnit.LookType.CLOUD_SHOP_LOOK) {
                    addShopLooks(lookList, lookId, shopLooks)
                } else if (lookId.lookType == LookCategoryUnit.LookType.TREE) {
                    addTreeLook(lookList, lookId, downloadedLookIds)
                } else if (lookId.lookType == LookCategoryUnit.LookType.DOWNLOAD || lookId.lookType == LookCategoryUnit.LookType.DEFAULT) {
                    addDefaultLook(lookList, lookId)
                }
            }
            return lookList
        }

        /**
         * Download and default ids both become plain items built from their local color set.
         */
        fun addDefaultLook(
            result: MutableList<Pair<LookCategoryUnit.LookId, LooksImageAdapter.LookItem>>,
            lookId: LookCategoryUnit.LookId
        ) {
            val colorSet = PanelDataCenter.getColorSetSource(lookId.guid)
            result.add(Pair(lookId, LooksImageAdapter.LookItem(colorSet)))
        }

        /**
         * Builds a single collection item from the guid's download state. It adds a DividerItem
         * child, which counts as a row in getCount and getItem whenever the collection is
         * expanded.
         */
        fun addCollectionLook(
            result: MutableList<Pair<LookCategoryUnit.LookId, LooksImageAdapter.LookItem>>,
            lookId: LookCategoryUnit.LookId
        ) {
            val single = InplaceHelper.getDownloadState(lookId.guid)
            val looks: MutableList<LooksImageAdapter.LookItem?> =
                LooksImageAdapter.buildCollectionItems(Collections.singletonList(single))
            val ll: LooksImageAdapter.LookItem? = looks[0]

            val cli = ll as LooksImageAdapter.CollectionLookItem
            cli.addChild(LooksImageAdapter.DividerItem(YMKPrimitiveData.LookData.EMPTY))
            result.add(Pair(lookId, cli))
        }

        fun addShopLooks(
            result: MutableList<Pair<LookCategoryUnit.LookId, LooksImageAdapter.LookItem>>,
            lookId: LookCategoryUnit.LookId,
            shopLooks: Collection<LooksImageAdapter.LookItem>
        ) {
            for (look in shopLooks) {
                if (look.guid == lookId.guid) {
                    result.add(Pair(lookId, look))
                }
            }
        }

        /**
         * Returns only the guids of DOWNLOAD-type entries from the last applied result, and an
         * empty list before any result exists.
         */
        override fun loadGuids(): Single<List<String>> {
            return Single.fromCallable<List<String>> {
                val result: MutableList<String> = ArrayList()
                val initLooksResult: InitLooksResult? = this.initResult
                if (initLooksResult == null) {
                    return@fromCallable emptyList<String>()
                } else {
                    for ((first) in initLooksResult.looks) {
                        if (first.lookType == LookCategoryUnit.LookType.DOWNLOAD) {
                            result.add(first.guid)
                        }
                    }
                    return@fromCallable result
                }
            }
        }

        /**
         * Holds the typed items in display order together with the ids that applyInitLooks turns
         * into hidden guids.
         */
        data class InitLooksResult(val looks: List<Pair<LookCategoryUnit.LookId, LooksImageAdapter.LookItem>>, val favoriteIds: List<String>)

        companion object {
            private fun checkLooksEmpty(mode: LookCategoryMode): Boolean {
                val result = mode.initResult
                return result == null || CollectionUtils.isEmpty(result.looks)
            }

            /**
             * Returns one download-state entry per COLLECTION id, in list order.
             */
            private fun collectPayloads(mode: LookCategoryMode): Collection<IAPListingHelper.CollectionEntry> {
                val initResult = mode.initResult
                return if (initResult == null) {
                    emptyList()
                } else {
                    val payloads: MutableList<IAPListingHelper.CollectionEntry> = ArrayList()
                    for ((first) in initResult.looks) {
                        if (first.lookType == LookCategoryUnit.LookType.COLLECTION) {
                            payloads.add(InplaceHelper.getDownloadState(first.guid))
                        }
                    }
                    payloads
                }
            }

            /**
             * Queries the category's looks with the mode's support modes and false as the third
             * argument, then puts matching default looks in front.
             */
            private fun fetchCategoryLooks(
                mode: LookCategoryMode,
                category: LookCategoryUnit.CategoryMetadata
            ): SingleSource<ArrayList<LookCategoryUnit.LookId>> {
                return LookCategoryUnit.getLooksInCategory(category, mode.supportModes, false)
                    .map { apiList: List<LookCategoryUnit.LookId> -> withDefaultLooks(category, apiList) }
            }

            /**
             * A cached default guid is kept only when its local category id equals this category's
             * id. Such guids are typed DEFAULT and come before all API ids.
             */
            private fun withDefaultLooks(
                category: LookCategoryUnit.CategoryMetadata,
                apiList: List<LookCategoryUnit.LookId>
            ): ArrayList<LookCategoryUnit.LookId> {
                val lookIds = ArrayList<LookCategoryUnit.LookId>()
                for (guid in LookCategoryCache.defaultLookGuids) {
                    if (category.id == LocalLookCategoryHelper.findCategoryIdForLook(guid)) {
                        lookIds.add(LookCategoryUnit.LookId(guid, LookCategoryUnit.LookType.DEFAULT))
                    }
                }
                lookIds.addAll(apiList)
                return lookIds
            }

            /**
             * Pairs the look ids with the ids from PanelDataCenter.loadLookIds, which are used as
             * favorites downstream.
             */
            private fun withFavorites(lookIds: ArrayList<LookCategoryUnit.LookId>): Single<Pair<ArrayList<LookCategoryUnit.LookId>, List<String>>> {
                return PanelDataCenter.loadLookIds().map { favoriteIds: List<String> -> Pair<ArrayList<LookCategoryUnit.LookId>, List<String>>(lookIds, favoriteIds) }
            }

            /**
             * Runs after the main-thread apply. It re-sets the adapter's looks from the mode's
             * list and signals load start at once. The finish signal is deferred through
             * PfCommons.post.
             */
            private fun onInitLooksLoaded(adapterReference: WeakReference<CategoryLooksImageAdapter>, initLooksResult: InitLooksResult) {
                val adapter: CategoryLooksImageAdapter? = adapterReference.get()
                if (adapter != null) {
                    adapter.setLooks(adapter.getAllLooks())
                    adapter.dataListener!!.onLoadStart()
                    PfCommons.post { onAdapterReady(adapterReference) }
                }
            }

            /**
             * Re-reads the weak reference because the adapter or its listener may be gone by the
             * time the posted call runs.
             */
            private fun onAdapterReady(adapterReference: WeakReference<CategoryLooksImageAdapter>) {
                val adapter = adapterReference.get()
                if (adapter != null && adapter.dataListener != null) {
                    adapter.dataListener!!.onLoadFinish()
                }
            }

            private fun buildInitResult(
                mode: LookCategoryMode,
                data: Pair<ArrayList<LookCategoryUnit.LookId>, List<String>>
            ): InitLooksResult {
                return InitLooksResult(mode.buildLookList(data.first), data.second)
            }

            /**
             * Applies the result as a side effect inside the main-thread map and passes the result
             * on unchanged.
             */
            private fun applyInitResult(
                mode: LookCategoryMode,
                adapterReference: WeakReference<CategoryLooksImageAdapter>,
                initLooksResult: InitLooksResult
            ): InitLooksResult {
                mode.applyInitLooks(initLooksResult, adapterReference)
                return initLooksResult
            }
        }
    }


    /**
     * NFT variant fixed to id -1. The overridden chain never reads categoryMetadata, so that id
     * only appears in the toolbar state and in toString.
     */
    class NftCategoryMode : LookCategoryMode(-1L) {
        /**
         * Same as the base version but reads tree metadata and wraps the result as NftLookItem, so
         * NFT rows can be told apart by type.
         */
        override fun addTreeLook(
            targetLooks: MutableList<Pair<LookCategoryUnit.LookId, LooksImageAdapter.LookItem>>,
            lookId: LookCategoryUnit.LookId,
            downloadedLooks: List<String>
        ) {
            val data = LookCategoryUnit.getLookMetadataFromTree(lookId)
            if (data != null) {
                val lookData = TemplateUtils.toTreeLookData(data)
                if (downloadedLooks.contains(data.guid)) {
                    lookData.setDownloaded(true)
                    val colorSet = PanelDataCenter.getColorSetSource(lookId.guid)
                    lookData.setEffects(colorSet.getEffects())
                }
                targetLooks.add(Pair(lookId, LooksImageAdapter.NftLookItem(lookData)))
            }
        }

        /**
         * Fetches ids for the ALL and EDIT modes directly, with no category lookup and no default
         * looks. The empty favorites list leaves the adapter's hidden guids empty after apply.
         */
        override fun getCategorySingle2(adapterReference: WeakReference<CategoryLooksImageAdapter>): Single<LookCategoryMode.InitLooksResult> {
            return LookCategoryUnit.fetchLookIds(listOf(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.EDIT))
                .map { lookIds: List<LookCategoryUnit.LookId> -> buildNftInitResult(this, lookIds) }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map { t: LookCategoryMode.InitLooksResult -> applyNftInitResult(this, adapterReference, t) }
        }

        /**
         * Downloaded NFT-source guids that support LIVE, EDIT or ALL.
         */
        override fun getDownloadedLookIds(): List<String> {
            return PanelDataCenter.getLookIdsBySupportMode(
                listOf(YMKPrimitiveData.SourceType.NFT),
                ImmutableList.of(
                    PanelDataCenter.SupportMode.LIVE,
                    PanelDataCenter.SupportMode.EDIT,
                    PanelDataCenter.SupportMode.ALL
                )
            )
        }

        companion object {

            /**
             * Builds through the shared buildLookList, so the original entry still comes first.
             */
            private fun buildNftInitResult(
                mode: NftCategoryMode,
                lookIds: List<LookCategoryUnit.LookId>
            ): LookCategoryMode.InitLooksResult {
                return LookCategoryMode.InitLooksResult(mode.buildLookList(lookIds), emptyList())
            }

            /**
             * Applies the result on the main thread and passes it on, the same way as
             * applyInitResult.
             */
            private fun applyNftInitResult(
                mode: NftCategoryMode,
                adapterReference: WeakReference<CategoryLooksImageAdapter>,
                t: LookCategoryMode.InitLooksResult
            ): LookCategoryMode.InitLooksResult {
                mode.applyInitLooks(t, adapterReference)
                return t
            }
        }
    }


}
