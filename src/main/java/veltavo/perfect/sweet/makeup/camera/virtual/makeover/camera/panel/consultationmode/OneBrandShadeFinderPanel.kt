/*
 * Drives a live-camera panel that splits one product's palettes into two lists: shades the
 * shade-finder map matches to the user, shown under the first tab, and every other palette under
 * the second. loadData clears both lists, rebuilds the first list's adapter and starts a
 * background lookup. When the lookup returns on the main thread, matched palettes move into the
 * first list, an analytics event is sent and the callback then picks a selection. Picking a
 * palette in either list clears the selection in the other, updates the product info and image,
 * and applies the effect on a worker thread through applyLiveFilter.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ViewFlipper

import androidx.annotation.NonNull
import androidx.annotation.WorkerThread
import androidx.recyclerview.widget.RecyclerView

import app.beauty.settings.LiveBaseFragment

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.BaseCameraPanel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKShadeFinderMatchedEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.FeatureTabUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ShadeFinderUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ShadeFinderUtils.ShadeFinderCategory

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.torletro.clgpuimage.CLMakeupLiveFilter
import com.pf.common.utility.Log

import app.appinfo.PfCommons
import app.editflow.ScrollHelper
import app.util.CollectionUtils
import app.util.ResourceUtils
import app.colorlist.ColorItemAdapter
import app.colorlist.SelectableAdapter
import app.threading.ThreadChecks
import app.transform.ScaleTransformation
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

open class OneBrandShadeFinderPanel : SkinTonerConsultationPanel() {
    /**
     * Cache for hexColor; once it is non-empty the getter never recomputes it.
     */
    private var colorHex: String = ""

    /**
     * Created anew on each load and bound to both adapters, so taps in either list go through the
     * same item actions.
     */
    private lateinit var itemActionUnit: SkuUnit
    private lateinit var skuSeriesImage: ImageView
    private lateinit var userSkinToneContainer: View
    private lateinit var whiteLiner: View
    private lateinit var userSkinToneView: View
    /**
     * Adapter for the first tab's list; initViews replaces it each time it runs, so items set
     * before that call are dropped.
     */
    private lateinit var shadeMenuPaletteAdapter: ColorItemAdapter<*, *, *>
    private lateinit var categoryFlipper: ViewFlipper
    private lateinit var shadeMenuRecyclerView: RecyclerView

    /**
     * Built by initShadeTab; its selectedIndex picks which adapter and RecyclerView the selection
     * and scrolling code uses.
     */
    private lateinit var shadeFinderTab: ShadeFinderTab

    /* -----------------------------------------------------------------------------------
     * 生命周期
     * ----------------------------------------------------------------------------------- */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Layout for both lists, the tab bar, the flipper and the series image; the init methods
        // that reload calls look their views up in it.
        rootView = inflater.inflate(R.layout.panel_live_cam_onebrand_shade_finder, container, false)
        return rootView
    }

    /* -----------------------------------------------------------------------------------
     * 数据
     * ----------------------------------------------------------------------------------- */
    private class RecommendedProductsResult(
        val paletteHolders: MutableList<SkuUnit2.PaletteItem>,
        itemGuidToCategories: Map<String, List<ShadeFinderCategory>>
    ) {
        /**
         * Maps each matched item guid to the categories it matched; the keys decide which palettes
         * move to the first tab.
         */
        val categoriesByGuid: Map<String, List<ShadeFinderCategory>>

        init {
            categoriesByGuid = itemGuidToCategories
        }
    }

    /**
     * The callback runs only on success and only after both adapters hold their new items. On
     * error the failure is only logged, so the lists stay as clearAdapters left them and no
     * selection or filter step runs.
     */
    private fun loadRecommendedProducts(loadCommand: Runnable) {
        val paletteHolders: MutableList<SkuUnit2.PaletteItem> = ArrayList()
        val skuGuid = skuUnit.skuInfo.guid

        // The lookup runs on the computation scheduler, the result object is built there too, and
        // results come back on the main thread because they touch adapters and views.
        addDisposable(
            fetchShadeFinderData(skuGuid)
                .map { categoriesByGuid -> createRecommendedResult(categoriesByGuid) }
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    onRecommendedProductsLoaded(
                        paletteHolders,
                        loadCommand,
                        result
                    )
                }) { throwable -> onRecommendedProductsFailed(throwable) })
    }

    /**
     * Pairs the product's full palette list with the lookup map so the main-thread step gets both
     * in one value.
     */
    private fun createRecommendedResult(categoriesByGuid: Map<String, List<ShadeFinderCategory>>): RecommendedProductsResult {
        val allItems = skuUnit.palettes
        return RecommendedProductsResult(allItems, categoriesByGuid)
    }

    /**
     * paletteHolders starts empty and collects matched palettes in the map's key order.
     */
    private fun onRecommendedProductsLoaded(
        paletteHolders: MutableList<SkuUnit2.PaletteItem>,
        loadCommand: Runnable,
        result: RecommendedProductsResult
    ) {
        val categoriesByGuid: Map<String, List<ShadeFinderCategory>> = result.categoriesByGuid
        val allItems = result.paletteHolders
        Log.debug(
            TAG,
            "[getRecommendedProducts] onSuccess. itemGuidToCategories size " + categoriesByGuid.size
        )

        // An empty map sends the no-match operation; otherwise the matched one, with the count set
        // just below.
        val builder = YMKShadeFinderMatchedEvent.Builder(
            if (CollectionUtils.isEmpty(categoriesByGuid)) YMKShadeFinderMatchedEvent.Operation.NO_MATCHED_SHOW else YMKShadeFinderMatchedEvent.Operation.MATCHED_SHOW
        )
        builder.setShadeMatchedNum(categoriesByGuid.size)
        builder.setSkintoneColorCode(hexColor)
        for (itemGuid in categoriesByGuid.keys) {
            // A key with a null value counts as no categories, so it adds nothing to the event but
            // can still move its palette.
            val categories: List<ShadeFinderCategory> = categoriesByGuid[itemGuid].orEmpty()
            for (category in categories) {
                YMKShadeFinderMatchedEvent.Companion.applyCategory(builder, category, itemGuid)
            }
            // Only the first palette whose sku guid equals the key is taken; a key with no such
            // palette is counted in the event but adds nothing to the lists.
            val matchedPaletteItem: SkuUnit2.PaletteItem? = allItems.firstOrNull { item ->
                TextUtils.equals(item.sku.guid, itemGuid)
            }

            // The contains check keeps a palette from being added twice if two keys resolve to the
            // same item.
            if (matchedPaletteItem != null && !paletteHolders.contains(matchedPaletteItem)) {
                paletteHolders.add(
                    matchedPaletteItem
                )
            }
        }
        builder.send()

        // Each palette ends up in one tab only. Example: keys A and B with palettes [A, B, C]
        // leave [A, B] in the first list and [C] in the second.
        allItems.removeAll(paletteHolders)

        shadeMenuPaletteAdapter.setItems2(paletteHolders)
        adapter.setItems2(allItems)

        // Adapters are attached only after their items are set, and click listeners are attached
        // after that, because setPaletteClickListeners registers on the adapter instance initViews
        // just created.
        shadeMenuRecyclerView.setAdapter(shadeMenuPaletteAdapter)
        recyclerView.setAdapter(adapter)

        setPaletteClickListeners()
        loadCommand.run()
    }

    private fun onRecommendedProductsFailed(throwable: Throwable) {
        Log.errorThrowable(TAG, "[getRecommendedProducts] failed.", throwable)
    }

    private fun clearAdapters() {
        // Uses shadeMenuPaletteAdapter, so reload must have run initViews before this; a lateinit
        // field read before assignment throws.
        getAdapter().setItems2(emptyList())
        shadeMenuPaletteAdapter.setItems2(emptyList())
    }

    /* -----------------------------------------------------------------------------------
     * UI方法
     * ----------------------------------------------------------------------------------- */
    override fun reload() {
        initSkuSeriesImage()
        initSkinToneViews()
        initShadeTab()
        initViews()
    }

    override fun initViews() {
        super.initViews()
        shadeMenuRecyclerView = findView<RecyclerView>(R.id.shadeMenuRecyclerView)
        shadeMenuPaletteAdapter = OneBrandPaletteAdapter.ShadeFinderPaletteAdapter(activity)
    }

    /**
     * Returns an already completed Completable; the product lookup and the filter step that
     * follows finish later on their own.
     */
    override fun loadData(needToApply: Boolean): io.reactivex.Completable {
        resetSeriesPanel()
        selectTab(shadeFinderTab.matchedColorTab)
        initItemActionsAndLoad { refreshAfterProductsLoaded(needToApply) }
        return io.reactivex.Completable.complete()
    }

    private fun initSkinToneViews() {
        userSkinToneContainer = findView(R.id.userSkinToneContainer)
        whiteLiner = findView(R.id.whiteLiner)
        userSkinToneView = findView(R.id.userSkinToneView)
        // The swatch and divider are shown only when the brand setting enables live skin-tone
        // detection; otherwise they keep their layout visibility. With no color extra the swatch
        // gets -1, that is, opaque white.
        if (ConsultationModeUnit.getCurrentBrandSetting().shadeFinder.isEnableDetectSkinToneInLiveCam) {
            userSkinToneContainer.visibility = View.VISIBLE
            whiteLiner.visibility = View.VISIBLE
            userSkinToneView.setBackgroundColor(pantoneColor)
        }
    }


    private fun initShadeTab() {
        categoryFlipper = findView<ViewFlipper>(R.id.categoryFlipper)
        // Tab position is used directly as the flipper child index, so the tabs and the flipper
        // children must be in the same order.
        shadeFinderTab = object : ShadeFinderTab(
            view
        ) {
            protected override fun onMatchedTabSelected(
                view: View,
                position: Int,
                fromUser: Boolean
            ) {
                categoryFlipper.displayedChild = position
                layoutWatcher.showItemInfo()
            }

            protected override fun onMoreShadesTabSelected(
                view: View,
                position: Int,
                fromUser: Boolean
            ) {
                categoryFlipper.displayedChild = position
                layoutWatcher.showItemInfo()
            }
        }
        shadeFinderTab.setClickListeners()
        shadeFinderTab.setTabVisibility(View.VISIBLE)
        selectTab(shadeFinderTab.matchedColorTab)
    }

    private fun selectTab(@NonNull toBeSelected: FeatureTabUnit.TabItem) {
        shadeFinderTab.selectTab(toBeSelected)
    }

    /**
     * Clearing comes first so old items are gone even if the lookup fails. initViews then makes a
     * fresh shade adapter, which is why the item-action unit is rebuilt and bound to it again.
     */
    private fun initItemActionsAndLoad(loadCommand: Runnable) {
        // 清空两个tab里的商品列表
        clearAdapters()

        initViews()

        itemActionUnit = SkuUnit(skuUnit.skuPanel)
        itemActionUnit.bindItem(adapter)
        itemActionUnit.bindItem(shadeMenuPaletteAdapter)

        this.loadRecommendedProducts(loadCommand)
    }

    /**
     * Picking in the second list clears the first list's selection, so at most one list has a
     * selection. getAdapterForPalette and hasSelectedPalette rely on that.
     */
    override fun onPaletteSelected(position: Int) {
        adapter.setSelectedPosition(position)
        ScrollHelper.scrollToCenterItem(recyclerView, position)
        shadeMenuPaletteAdapter.clearSelection()
        val paletteWrapper = adapter.selectedItem as ColorItemAdapter.ColorItemWrapper
        val item = paletteWrapper.paletteItem
        updateSkuInfo(item)
        showProductImage()
        skuUnit.selectPalette(item)
        applyFilterAsync()
    }

    /**
     * Mirror of onPaletteSelected for the first list: it selects here, clears the second list,
     * then syncs sku info, the image and the filter.
     */
    private fun onShadePaletteSelected(position: Int) {
        shadeMenuPaletteAdapter.setSelectedPosition(position)
        ScrollHelper.scrollToCenterItem(shadeMenuRecyclerView, position)
        getAdapter().clearSelection()
        val paletteWrapper = shadeMenuPaletteAdapter.selectedItem as ColorItemAdapter.ColorItemWrapper
        val item = paletteWrapper.paletteItem
        updateSkuInfo(item)
        showProductImage()
        skuUnit.selectPalette(item)
        applyFilterAsync()
    }

    /**
     * The parent sets up the second list; the first list gets two handlers keyed by view type: one
     * for color cells and one for the reset cell.
     */
    override fun setPaletteClickListeners() {
        super.setPaletteClickListeners()
        shadeMenuPaletteAdapter.setClickAction(
            OneBrandPaletteAdapter.ShadeFinderPaletteAdapter.ViewType.COLOR.ordinal,
            object : SelectableAdapter.ClickPredicate {
                // Returning true tells the adapter the click was handled; a null holder skips the
                // selection but still starts the tryout.
                public override fun accepts(sender: SelectableAdapter.SelectableViewHolder?): Boolean {
                    LiveBaseFragment.startTryoutWithoutAnimation()
                    if (sender != null) {
                        onShadePaletteSelected(sender.adapterPosition)
                    }
                    return true
                }
            })

        shadeMenuPaletteAdapter.setClickAction(
            OneBrandPaletteAdapter.ShadeFinderPaletteAdapter.ViewType.NONE.ordinal,
            object : SelectableAdapter.ClickPredicate {
                public override fun accepts(sender: SelectableAdapter.SelectableViewHolder?): Boolean {
                    LiveBaseFragment.startTryoutWithoutAnimation()
                    if (sender != null) {
                        // The tapped position is selected first. onPageReset then moves both lists
                        // back to position 0.
                        shadeMenuPaletteAdapter.setSelectedPosition(sender.adapterPosition)
                    }
                    onPageReset()
                    return true
                }
            })
    }

    /**
     * Picks a position in the current tab's adapter. It first looks for the BEST_MATCH item, then
     * falls back to the current palette, then moves to position 1 when the result is 0 or -1.
     * Example: BEST_MATCH missing and the current palette not found gives -1, and if position 1
     * exists the result is 1. With only position 0 present, -1 or 0 is returned unchanged.
     */
    override fun getSelectedIndex(): Int {
        val adapter = if ((shadeFinderTab.selectedIndex == 0)) shadeMenuPaletteAdapter else this.adapter
        val skuGuid = skuUnit.skuInfo.guid
        val itemGuid = ShadeFinderUtils.Companion.findSkuItemByCategory(skuGuid, ShadeFinderCategory.BEST_MATCH)
        var index = -1
        if (!TextUtils.isEmpty(itemGuid)) {
            val position = adapter.findPositionOf(itemGuid)
            if (position != -1) {
                index = position
            } else {
                index = adapter.indexOfSku(skuUnit.currentPalette)
            }
        } else {
            index = adapter.indexOfSku(skuUnit.currentPalette)
        }
        if (index <= 0 && adapter.isValidPosition(1)) {
            index = 1
        }

        return index
    }

    private fun refreshSelectedPosition() {
        val selectedTabAdapter =
            (if ((shadeFinderTab.selectedIndex == 0)) shadeMenuPaletteAdapter else this.adapter) ?: return
        val selectedIdx: Int = getSelectedIndex()
        if (selectedIdx > -1) {
            selectedTabAdapter.setSelectedPosition(selectedIdx)
        } else {
            selectedTabAdapter.clearSelection()
        }
        ScrollHelper.postScrollIntoViewDefault(
            if ((shadeFinderTab.selectedIndex == 0)) shadeMenuRecyclerView else recyclerView,
            selectedIdx
        )

        // The sku unit is synced only when the selection landed on a valid position, so a cleared
        // selection leaves the current palette as it was.
        if (selectedTabAdapter.isValidPosition(selectedTabAdapter.firstSelectedPosition)) {
            val item = selectedTabAdapter.selectedItem as ColorItemAdapter.ColorItemWrapper
            skuUnit.selectPalette(item.paletteItem)
        }
    }

    /**
     * keepShadeMenu carries loadData's needToApply and decides only whether the filter is
     * reapplied here.
     */
    private fun refreshAfterProductsLoaded(keepShadeMenu: Boolean) {
        updateTabVisibility()

        // color list UI
        refreshSelectedPosition()

        // The tab is read again after refreshSelectedPosition, because updateTabVisibility may
        // have switched to the second tab.
        val selectedTabAdapter = if ((shadeFinderTab.selectedIndex == 0)) shadeMenuPaletteAdapter else this.adapter
        // When position 0 is selected, no palette or product image is set, but
        // the filter is still applied if keepShadeMenu is true.
        if (selectedTabAdapter.firstSelectedPosition != -1) {
            if (selectedTabAdapter.firstSelectedPosition > 0) {
                val item = selectedTabAdapter.selectedItem as ColorItemAdapter.ColorItemWrapper
                updateSkuInfo(item.paletteItem)
                showProductImage()
            }

            if (keepShadeMenu) {
                applyFilterAsync()
            }
        }
    }

    private fun updateTabVisibility() {
        // A count of 1 or less means the first list holds only its position-0 entry, so no matched
        // palette moved into it.
        if (shadeMenuPaletteAdapter.itemCount <= 1) {
            // 如果没有商品，就直接切到More Shades + 隐藏Tab栏
            this.selectTab(shadeFinderTab.moreShadesColorTab)
            setTabVisible(false)
        } else {
            setTabVisible(true)
        }
    }

    private fun setTabVisible(isVisible: Boolean) {
        shadeFinderTab.setTabVisibility(if (isVisible) View.VISIBLE else View.GONE)
    }

    /**
     * Hides the info area and series image before a load; showProductImage makes the image visible
     * again only after a bitmap loads.
     */
    private fun resetSeriesPanel() {
        layoutWatcher.hideItemInfo()
        hideSkuSeriesImage()
    }

    private fun hideSkuSeriesImage() {
        skuSeriesImage.visibility = View.GONE
    }

    private fun initSkuSeriesImage() {
        skuSeriesImage = findView<ImageView>(R.id.skuSeriesImage)
    }

    /**
     * The parent reset runs first, then both lists return to position 0 and the series image is
     * hidden.
     */
    override fun onPageReset() {
        super.onPageReset()
        resetSelections()
        hideSkuSeriesImage()
    }

    private fun resetSelections() {
        // setSelectedPosition is called only when the position differs, which skips redundant
        // selection updates.
        if (shadeMenuPaletteAdapter.firstSelectedPosition != 0) {
            shadeMenuPaletteAdapter.setSelectedPosition(0)
        }
        if (getAdapter().firstSelectedPosition != 0) {
            getAdapter().setSelectedPosition(0)
        }
    }

    /**
     * Blocks on the engine's apply future, so it must not run on the main thread; the check
     * enforces this at runtime.
     */
    @WorkerThread
    override fun applyLiveFilter(): CLMakeupLiveFilter? {
        ThreadChecks.checkWorkerThread()
        val filter: CLMakeupLiveFilter? = cameraCtrl.getEngine().getFilterProvider().filter
        // Returns null, meaning nothing was applied, when the engine has no filter or neither list
        // has a selection.
        if (filter == null || !hasSelectedPalette()) {
            return null
        }
        val paletteId = skuUnit.currentPalette.paletteId
        // Color data is resolved against the list that actually holds the current palette, because
        // both lists can contain palettes with different wrappers.
        val adapter = getAdapterForPalette(paletteId)
        val colorData =
            LiveBaseFragment.resolveBeautyData(skuUnit, beautyMode, adapter)

        // With no color data the mode's camera effect is reset rather than left on the previous
        // shade.
        if (colorData == null) {
            BaseCameraPanel.resetCameraEffect(cameraCtrl, beautyMode)
            return null
        }

        val config = cameraCtrl.getEngine().getApplyEffectCtrl().newConfiguration(
            beautyMode
        )
            .setPatternId("")
            .setPaletteId(paletteId)
            .setColorData(listOf(colorData))
        // The effect is also recorded for the beauty mode in the panel data store before the
        // engine applies it.
        PanelDataCenter.applyEffectToMode(beautyMode, config.getEffect(0))
        val feature = config.build()

        // Any failure from the apply future is logged and turned into a null return, so callers
        // treat it like no effect.
        try {
            cameraCtrl.getEngine().applyEffect(feature).get()
            return filter
        } catch (e: Throwable) {
            Log.errorThrowable(TAG, "", e)
        }

        return null
    }

    /* -----------------------------------------------------------------------------------
     * 私有方法
     * ----------------------------------------------------------------------------------- */
    private fun showProductImage() {
        Log.debug(TAG, "[showProductImage] activity: " + activity)
        // Skipped when the panel is detached; the request itself uses the application context, so
        // it does not depend on the activity.
        if (this.activity != null) {
            val request: RequestBuilder<Bitmap>
            val context: Context = PfCommons.getApplicationContext()
            request = Glide.with(context).asBitmap()

            val imageSourceUri = ShadeFinderUtils.Companion.getSkuSeriesImagePath(
                skuUnit.skuInfo,
                skuUnit.featureMode
            )

            request.load(imageSourceUri)
                .listener(object : RequestListener<Bitmap> {
                    // Returning false lets Glide go on with its normal failure handling, and the
                    // image view stays hidden.
                    public override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?, target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        Log.errorThrowable(TAG, "onLoadFailed: ", e)
                        return false
                    }

                    public override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?, target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        Log.debug(TAG, "onResourceReady")
                        // The image view is shown only once a bitmap arrives; returning false lets
                        // Glide still put the bitmap into the target.
                        skuSeriesImage.visibility = View.VISIBLE
                        return false
                    }
                }).apply(
                    RequestOptions()
                        .transform(ScaleTransformation(0.75))
                        .format(DecodeFormat.PREFER_ARGB_8888)
                )
                .into(skuSeriesImage)
        }
    }

    /**
     * Skin-tone color passed to the activity as an int extra; -1 when there is no activity, no
     * intent or no extra.
     */
    private val pantoneColor: Int
        get() {
            val pantoneColor: Int =
                if ((this.activity == null) || (activity!!.intent == null)) -1 else activity!!.intent
                    .getIntExtra(
                        "SHADE_FINDER_PANTONE_COLOR",
                        -1
                    )
            return pantoneColor
        }


    private val hexColor: String
        get() {
            if (TextUtils.isEmpty(colorHex)) {
                // Keeps the low 24 bits and drops alpha. Example: 0xFFC08040 gives "#c08040", and
                // the default -1 gives "#ffffff".
                val color: Int = this.pantoneColor and 0xFFFFFF
                colorHex = String.format("#%06x", color)
            }

            return colorHex
        }

    /**
     * Returns the first list's adapter only when its selected palette has this palette id; every
     * other case, including no selection there, falls back to the second list's adapter.
     */
    private fun getAdapterForPalette(paletteId: String): ColorItemAdapter<*, *, *> {
        if (shadeMenuPaletteAdapter.isValidPosition(shadeMenuPaletteAdapter.firstSelectedPosition)) {
            val existingSelection: SkuUnit2.PaletteItem =
                (shadeMenuPaletteAdapter.selectedItem as ColorItemAdapter.ColorItemWrapper).paletteItem
            if (TextUtils.equals(existingSelection.paletteId, paletteId)) {
                return shadeMenuPaletteAdapter
            }
        }

        return adapter
    }

    /**
     * True when either list has a valid selection; position 0 counts if the adapter treats it as
     * valid.
     */
    protected override fun hasSelectedPalette(): Boolean {
        return shadeMenuPaletteAdapter.isValidPosition(shadeMenuPaletteAdapter.firstSelectedPosition)
                || adapter.isValidPosition(adapter.firstSelectedPosition)
    }

    /* -----------------------------------------------------------------------------------
     *
     * ShadeFinderTab
     *
     * ----------------------------------------------------------------------------------- */
    private abstract class ShadeFinderTab(rootView: View?) : FeatureTabUnit(rootView) {
        protected val selectedTabView: View

        val matchedColorTab: MatchedColorTab

        val moreShadesColorTab: MoreShadesColorTab

        private val tabs: List<FeatureTabUnit.TabItem>

        init {
            // The bar view shown or hidden by setTabVisibility; it must be present under the given
            // root view.
            selectedTabView = rootView?.findViewById<View>(R.id.selectedTab)!!
            matchedColorTab = object : MatchedColorTab() {
                override fun onTabSelected(view: View, position: Int, fromUser: Boolean) {
                    this@ShadeFinderTab.onMatchedTabSelected(view, position, fromUser)
                }
            }
            moreShadesColorTab = object : MoreShadesColorTab() {
                override fun onTabSelected(view: View, position: Int, fromUser: Boolean) {
                    this@ShadeFinderTab.onMoreShadesTabSelected(view, position, fromUser)
                }
            }
            // The fixed order, matched tab first, is what makes selectedIndex 0 mean the matched
            // tab in the panel code.
            this.tabs = java.util.Arrays.asList<FeatureTabUnit.TabItem>(this.matchedColorTab, this.moreShadesColorTab)
        }

        protected abstract fun onMatchedTabSelected(
            view: View,
            position: Int,
            fromUser: Boolean
        )

        protected abstract fun onMoreShadesTabSelected(
            view: View,
            position: Int,
            fromUser: Boolean
        )

        override fun getTabs(): List<FeatureTabUnit.TabItem> {
            return this.tabs
        }

        abstract class MatchedColorTab :
            FeatureTabUnit.TabItem(R.id.room_tab_matched_color) {
            public override fun getTabName(): String
            {
                return ResourceUtils.getString(R.string.shade_finder_color_tab_matched)
            }
        }

        abstract class MoreShadesColorTab :
            FeatureTabUnit.TabItem(R.id.room_tab_more_shades_color) {
            public override fun getTabName(): String
            {
                return ResourceUtils.getString(R.string.shade_finder_color_tab_discover_more_shades)
            }
        }

        fun setTabVisibility(visibility: Int) {
            selectedTabView.visibility = visibility
        }
    }

    companion object {
        private const val TAG = "OneBrandShadeFinderPanel"

        /**
         * Lazy: the map lookup runs only when subscribed, and then on the computation scheduler.
         */
        fun fetchShadeFinderData(skuGuid: String): io.reactivex.Single<Map<String, List<ShadeFinderCategory>>> {
            return io.reactivex.Single.fromCallable({
                loadShadeData(
                    skuGuid
                )
            })
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
        }

        fun loadShadeData(skuGuid: String): Map<String, List<ShadeFinderCategory>> {
            return ShadeFinderUtils.Companion.getSkuShadeMap(skuGuid)
        }
    }
}
