/*
 * Runs the looks panel of the live camera on top of PagingPanel. It shows a horizontal strip of
 * look categories plus separate premium and favorite buttons, and reloads the look list
 * (cameraLookAdapter) when the choice changes. Startup runs through initLookCategory: it queries
 * categories on the database scheduler, finds the category of the look stored in LiveSettings,
 * then builds the strip, applies the selection and reloads looks on the main thread. The selection
 * lives in the two buttons' isSelected flags and in lookCategoryAdapter, and getSelectedCategory,
 * getCategoryType and updateQueueSource read it back. Intent extras for collection links,
 * downloaded templates and auto-apply run download chains that switch to premium and pass a
 * PendingLook to setPendingLook.
 */
package app.camera.looks

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.beauty.settings.BeautyEffectBuilder
import app.zenvolia.ZenvoLiaUnit
import app.store.IapCategoryPromotionHelper
import app.editflow.ScrollHelper
import intents.ActivityLauncher
import app.ids.YmkDatabase
import app.preferences.BrandCampaignPreferences
import app.util.CollectionUtils
import app.util.HangupListeners as LifecycleUtils
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.LookDownloads
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.LookEffectItem
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.PagingPanel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKDownloadLookEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.MakeupCollectionDownloader
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPListingHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.PromotionHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.MakeupItemTreeManager
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.adapter.LookCategoryAdapter
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.QueuedDownloadHelper
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.google.common.collect.ImmutableList
import com.pf.common.network.NetworkTaskManager
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.LiveSettings
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKPrimitiveData
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import json.GsonHelper
import kotlin.Pair
import rx.ErrorConsumers
import io.reactivex.schedulers.Schedulers
import w.dialogs.AlertDialog
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import com.pf.ymk.model.BeautyMode

/**
 * 相机风格面板：提供分类切换、风格列表展示与刷新能力。
 *
 * 作用：展示相机相关内容与操作入口。
 */
open class CameraLookPanel : PagingPanel() {
    /**
     * Premium button. Its isSelected flag is the premium-tab state read by isPremiumSelected,
     * getSelectedCategory and getCategoryType. It stays null until setupLookCategories finds it in
     * mPanel.
     */
    private var premiumCategoryView: View? = null
    /**
     * Favorite button. Its isSelected flag is the favorite-tab state, and premium is checked
     * before it wherever both are read.
     */
    private var favoriteCategoryView: View? = null
    /**
     * Dot on the premium button. It is shown until PreferenceHelper records that the premium tab
     * has been opened once.
     */
    private var premiumRedDotView: View? = null
    /**
     * Dot on the favorite button. It is driven by the favorite red-dot preference and by
     * updateFavoriteRedDot.
     */
    private var favoriteRedDotView: View? = null

    /**
     * Both lateinit fields are assigned only in setupLookCategories. Reading either one earlier,
     * for example from newStoreIntent or updateQueueSource, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var categoryRecyclerView: RecyclerView
    lateinit var lookCategoryAdapter: LookCategoryAdapter

    /**
     * Built once by initLookCategory and ended with cache(), so the query chain runs at most once
     * and every later subscriber gets the recorded completion or error. onDestroyView sets it back
     * to null so a new view hierarchy runs the setup again.
     */
    private var initLookCategoryCompletable: Completable? = null
    private val lookIds = CopyOnWriteArrayList<LookCategoryUnit.LookId>()

    /**
     * Set only in the DlUrl branch of handleDownloadMakeupCollectionAndUse. It is held as a field
     * because the deferred lambda of that chain calls fetch on it later.
     */
    private var downloadTask: DownloadMakeupHelper.TemplateDownloader? = null

    /**
     * Only ever emptied here, through clearViewCache in onDestroyView. LinkedHashMap keeps entries
     * in insertion order.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Sets selected and activated together, so drawables keyed on either state agree. A null view
     * is ignored, which lets callers run this before the buttons have been found.
     */
    fun setViewSelected(view: View?, selected: Boolean) {
        view?.let {
            it.isSelected = selected
            it.isActivated = selected
        }
    }

    /**
     * When a strip category is selected, opens the store filtered to it. The hot category gets a
     * preview URL with no id, and any other category passes its id, e.g. id 12 gives
     * buildLiveUrlWithCategory("look", "12", "livecam_look"). With no selection the base intent is
     * used.
     */
    override fun newStoreIntent(activity: Activity): Intent {
        // A firstSelectedPosition of -1 means nothing in the strip is selected, so selectedItem is
        // not read in that case.
        val selectedCategory = if (lookCategoryAdapter.firstSelectedPosition > -1) {
            lookCategoryAdapter.selectedItem
        } else {
            null
        }

        return if (selectedCategory != null) {
            val category = selectedCategory.category
            var preForwardUrl: String? = null
            if (category == LookCategoryUnit.hotCategory) {
                preForwardUrl = IAPWebStoreHelper.buildLivePreviewUrl(
                    "look",
                    "livecam_look"
                )
            } else {
                preForwardUrl = IAPWebStoreHelper.buildLiveUrlWithCategory(
                    "look",
                    category.id.toString(),
                    "livecam_look"
                )
            }
            val intent = ActivityLauncher.createEditOrExtraIntent(activity, preForwardUrl, true)
            intent.putExtra(
                "KEY_EXTRA_DOWNLOAD_DISPLAY_TYPE",
                MakeupItemTreeManager.DisplayMakeupType.Live.ordinal
            )
            // The store's premium button is requested only when no consultation brand id is
            // stored.
            intent.putExtra(
                "KEY_EXTRA_DOWNLOAD_SHOW_PREMIUM_BUTTON",
                !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()
            )
            intent
        } else {
            super.newStoreIntent(activity)
        }
    }

    /**
     * Subscribes to the shared init chain, and the disposable is tied to the panel. The !! needs
     * initLookCategory, or any override of it, to assign initLookCategoryCompletable.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initLookCategory()
        addDisposable(
            initLookCategoryCompletable!!.subscribe(
                {
                    Log.debug("CameraLookPanel", "init look category success.")
                },
                { throwable ->
                    Log.errorThrowable("CameraLookPanel", "init look category fail.", throwable)
                }
            )
        )
    }

    /**
     * Returns early when a chain already exists, so a repeated call from onActivityCreated,
     * initAndShowLookCategories or onResume reuses one cached run. The chain loads categories for
     * the ALL and LIVE modes on YmkDatabase.queryScheduler. It then decides the look type and
     * category of the current look and does all view work on the main thread.
     */
    open fun initLookCategory() {
        if (initLookCategoryCompletable != null) {
            return
        }
        initLookCategoryCompletable = LookCategoryUnit.getCategoriesForModes(
            ImmutableList.of(
                PanelDataCenter.SupportMode.ALL,
                PanelDataCenter.SupportMode.LIVE
            )
        ).subscribeOn(YmkDatabase.queryScheduler)
            .flatMap { categories ->
                val lookData = PanelDataCenter.getLook(
                    LiveSettings.getInstance().usingLook.id
                )
                // Looks that come from a makeup collection or the premium source are always
                // treated as PREMIUM, whatever PanelDataCenter would report for them.
                if (lookData.sourceType == YMKPrimitiveData.SourceType.MAKEUP_COLLECTION ||
                    lookData.sourceType == YMKPrimitiveData.SourceType.MAKEUP_PREMIUM
                ) {
                    val lookType = PanelDataCenter.LookType.PREMIUM
                    // When isPremiumLookUnlocked says yes, the id is -1 because
                    // applyLookTypeSelection selects the premium button and never reads the id.
                    // Otherwise the promotion helper maps the collection guid (empty string when
                    // null) to a strip category. applyLookTypeSelection then selects that
                    // category, or position 0 when the id is not found.
                    val categoryId = if (isPremiumLookUnlocked(lookType)) -1L else IapCategoryPromotionHelper.findCategoryId(
                        LiveSettings.getInstance().makeupCollectionGuid ?: ""
                    )
                    Single.just(Pair(categories, TypeCategoryPair(lookType, categoryId)))
                } else {
                    // Any other look is placed in the strip category that holds its id, with the
                    // look type coming from PanelDataCenter.
                    val categoryId =
                        LookCategoryUnit.getCategoryIdOfLook(LiveSettings.getInstance().usingLook.id)
                    val lookType = PanelDataCenter.getLookType(
                        LiveSettings.getInstance().usingLook.id
                    )
                    Single.just(Pair(categories, TypeCategoryPair(lookType, categoryId)))
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .map { result ->
                this.setupLookCategories(result.first)

                this.applyLookTypeSelection(result.second.type, result.second.categoryId)

                this.refreshCategoriesAsync(false)
            }
            .ignoreElement()
            .cache()
    }

    /**
     * Each call finds the strip in mPanel and replaces its adapter with a new one built from the
     * given list. It also wires the three kinds of click and sets both red dots and both
     * visibilities. prepareLookCategory calls it again, so the adapter and the button listeners
     * are rebuilt each time.
     */
    open fun setupLookCategories(categories: List<LookCategoryUnit.CategoryMetadata>) {
        categoryRecyclerView = mPanel.findViewById<View>(R.id.lookCategoryRecyclerView) as RecyclerView
        categoryRecyclerView.layoutManager =
            LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false)
        lookCategoryAdapter = LookCategoryAdapter(
            getActivity()!!,
            categories,
            LookCategoryAdapter.Mode.LIVE
        )
        categoryRecyclerView.animation = null
        categoryRecyclerView.adapter = lookCategoryAdapter
        categoryRecyclerView.addOnScrollListener(CategoryScrollListener())
        // A strip tap logs the category's internalName before selecting it, so the event records
        // the tapped category rather than the previous one.
        lookCategoryAdapter.setClickActionForAll { viewHolder ->
            val position = viewHolder.adapterPosition
            YMKLiveCamEvent(
                YMKLiveCamEvent.Operation.LOOKS_TAB_CLICK,
                mCameraUiInterface.mode,
                mCameraUiInterface.tabCategory2
            )
                .putLooksCategory(
                    lookCategoryAdapter.getItem(position).category.internalName
                ).logSync()
            this.selectCategoryPosition(position)
            true
        }
        premiumCategoryView = mPanel.findViewById(R.id.premiumCategory)
        // Premium goes through initAndShowLookCategories, so the switch waits for category setup
        // to finish when a tap comes early.
        premiumCategoryView?.setOnClickListener {
            YMKLiveCamEvent(
                YMKLiveCamEvent.Operation.LOOKS_TAB_CLICK,
                mCameraUiInterface.mode,
                mCameraUiInterface.tabCategory2
            )
                .putLooksCategory("premium").logSync()
            this.initAndShowLookCategories()
        }
        premiumRedDotView = mPanel.findViewById(R.id.premiumRedDot)
        // The dot is shown while the shown-once preference is false. initAndShowLookCategories
        // sets that preference when premium first opens.
        setPremiumRedDotVisible(!PreferenceHelper.isMakeupCamPremiumRedDotShown())
        favoriteCategoryView = mPanel.findViewById(R.id.favoriteCategory)
        favoriteCategoryView?.setOnClickListener {
            YMKLiveCamEvent(
                YMKLiveCamEvent.Operation.LOOKS_TAB_CLICK,
                mCameraUiInterface.mode,
                mCameraUiInterface.tabCategory2
            )
                .putLooksCategory("my_favorite").logSync()

            // Asks PanelDataCenter whether any favorite look exists and reads the answer on the
            // main thread. With at least one favorite the panel switches to favorites. With none
            // it only shows the empty dialog, and the selection stays as it was.
            addDisposable(
                PanelDataCenter.hasFavoriteLook().observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { hasFavoriteLook: Boolean ->
                        if (hasFavoriteLook) {
                            this.resetToFavorite()
                        } else {
                            showFavoriteEmptyDialog(getActivity())
                        }
                    }
                ) { throwable ->
                    Log.errorThrowable("CameraLookPanel", "click favorite category fail.", throwable)
                }
            )
        }
        favoriteRedDotView = mPanel.findViewById(R.id.favoriteRedDot)
        setFavoriteRedDotVisible(PreferenceHelper.shouldShowMakeupCamFavoriteRedDot())

        // Both visibilities are worked out only after the views are found, because the update
        // methods touch them through null-safe calls.
        updatePremiumVisibility()
        updateFavoriteVisibility()
    }

    /**
     * Premium shows only when all three hold: not in brand campaign mode, not the China store, and
     * either not sponsored or purchase state true. For example, a sponsored session with no
     * purchase hides it (GONE).
     */
    override fun updatePremiumVisibility() {
        if (!BrandCampaignPreferences.getInstance().isBrandCampaignMode &&
            (!mCameraUiInterface.isSponsored || IAPInfo.getInstance().checkPurchaseState()) &&
            !StoreProvider.CURRENT.isChina
        ) {
            premiumCategoryView?.visibility = View.VISIBLE
        } else {
            premiumCategoryView?.visibility = View.GONE
        }
    }

    /**
     * Only when the premium tab is selected does the more button log MORE_PREMIUM and open the
     * collection store in "Live" mode. Otherwise the base listener is used. bindLookAreaClick must
     * run after each selection change for the right one to apply.
     */
    override fun getPremiumClickListener(): View.OnClickListener? {
        if (isPremiumSelected()) {
            return View.OnClickListener { v: View ->
                YMKLiveCamEvent(
                    YMKLiveCamEvent.Operation.MORE_PREMIUM,
                    mCameraUiInterface.mode,
                    LiveCategoryCtrl.TabCategory.PREMIUM
                ).logSync()
                // The listener can fire after the fragment is detached, when getActivity returns
                // null, and then it does nothing beyond logging the event.
                if (getActivity() != null) {
                    Log.debug("CameraLookPanel", "startIAPWebViewActivity")
                    ActivityLauncher.startIapWebViewWithEditMode(
                        getActivity(),
                        IAPWebStoreHelper.buildMakeupCollectionUrl("livecam_premium_look"),
                        "Live"
                    )
                }
            }
        } else {
            return super.getPremiumClickListener()
        }
    }

    /**
     * Favorites are hidden only in brand campaign mode.
     */
    fun updateFavoriteVisibility() {
        if (BrandCampaignPreferences.getInstance().isBrandCampaignMode) {
            favoriteCategoryView?.visibility = View.GONE
        } else {
            favoriteCategoryView?.visibility = View.VISIBLE
        }
    }

    /**
     * Clearing the completable makes the next initLookCategory build the strip again for the new
     * views. The button flags are reset, so a stale premium or favorite state is not read through
     * the old views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        this.initLookCategoryCompletable = null
        setViewSelected(this.premiumCategoryView, false)
        setViewSelected(this.favoriteCategoryView, false)
        this.clearViewCache()
    }

    /**
     * Only ever true for type PREMIUM. With no purchase and a non-empty collection guid, that guid
     * must also match one of PromotionHelper's collection infos. Otherwise (purchased, or an empty
     * guid) the type check alone decides. Example: no purchase, guid "a" and no promotion entry
     * "a" gives false even for PREMIUM.
     */
    fun isPremiumLookUnlocked(type: PanelDataCenter.LookType): Boolean {
        val collectionGuid = LiveSettings.getInstance().makeupCollectionGuid
        if (!IAPInfo.getInstance()
                .checkPurchaseState() && !TextUtils.isEmpty(collectionGuid)
        ) {
            for (item in PromotionHelper.getCollectionInfos()) {
                if (TextUtils.equals(collectionGuid, item.payload.collectionGUID)) {
                    return type == PanelDataCenter.LookType.PREMIUM
                }
            }

            return false
        }

        return type == PanelDataCenter.LookType.PREMIUM
    }

    /**
     * Returns a strip category only when neither the premium nor the favorite button is selected.
     * It returns null before setup, when either button is missing, or when the strip has no
     * selection.
     */
    override fun getSelectedCategory(): LookCategoryUnit.CategoryMetadata? {
        val premiumView = premiumCategoryView
        if (premiumView != null && favoriteCategoryView != null) {
            if (premiumView.isSelected || favoriteCategoryView!!.isSelected) {
                return null
            }
            if (lookCategoryAdapter.firstSelectedPosition > -1) {
                val item = lookCategoryAdapter.selectedItem
                if (item != null) {
                    return item.category
                }
            }
        }
        return null
    }

    /**
     * Premium takes precedence over favorite, and both take precedence over the strip. Null means
     * the views are not set up or nothing is selected, and updateQueueSource then falls to its
     * default branch.
     */
    override fun getCategoryType(): LookCategoryUnit.CategoryType? {
        val premiumView = premiumCategoryView
        if (premiumView != null && favoriteCategoryView != null) {
            if (premiumView.isSelected) {
                return LookCategoryUnit.CategoryType.PREMIUM
            }
            if (favoriteCategoryView!!.isSelected) {
                return LookCategoryUnit.CategoryType.FAVORITE
            }
            if (lookCategoryAdapter.firstSelectedPosition > -1) {
                val item = lookCategoryAdapter.selectedItem
                if (item != null) {
                    val category = item.category
                    if (category != null) {
                        return category.type
                    }
                }
            }
        }
        return null
    }

    fun refreshCameraCtrl() {
        // Only a CameraCtrl can be refreshed. Any other camera UI interface is left untouched.
        if (mCameraUiInterface is CameraCtrl) {
            (mCameraUiInterface as CameraCtrl).refresh()
        }
    }

    /**
     * Runs on a worker thread. An id listed in lookIds as a TREE look becomes a TreeItem, whose
     * second argument tells whether the item is already stored locally. If its metadata is missing
     * it becomes a placeholder. Any other id, or an empty one, goes to the base lookup.
     */
    @WorkerThread
    override fun getLookItemById(
        lookId: String?,
        collectionIds: Collection<String>?
    ): LookEffectItem.BaseItem {
        if (!StringUtils2.isEmpty(lookId)) {
            val item = findCategoryById(lookId!!)
            if (item != null && item.lookType == LookCategoryUnit.LookType.TREE) {
                val metadata = LookCategoryUnit.getLookMetadata(item)
                return if (metadata != null)
                    LookEffectItem.TreeItem(metadata, PanelDataCenter.itemExists(lookId))
                else
                    LookEffectItem.PlaceholderItem(null as String?)
            }
        }
        return super.getLookItemById(lookId, collectionIds)
    }

    /**
     * Compares the collection's position in lookIds with the last index. With three entries, a
     * match at index 2 gives false and a match at 0 gives true. A missing guid gives indexOf -1,
     * which differs from 2, so true. With an empty list both sides are -1, so false.
     */
    override fun hasMoreLooksAfter(data: IAPListingHelper.CollectionEntry?): Boolean {
        if (data == null) {
            return false
        }
        val collectionGUID = data.payload.collectionGUID
        val lookId = findCategoryById(collectionGUID)
        return lookIds.indexOf(lookId) != lookIds.size - 1
    }

    /**
     * Empties every inherited look cache together with lookIds. resetLookCaches follows this with
     * a forced reload so the list is rebuilt from scratch.
     */
    open fun clearLookCaches() {
        lookGuidCache.clear()
        lookItemCache.clear()
        lookHeaderCache.clear()
        collectionHeaderCache.clear()
        makeupCollections.clear()
        collectionLanteTor.clear()
        lookIds.clear()
    }

    /**
     * A read-only view over the live list rather than a snapshot, so later setLookIds or clears
     * show through it.
     */
    fun getLookCategories(): List<LookCategoryUnit.LookId> {
        return Collections.unmodifiableList(this.lookIds)
    }

    /**
     * Linear scan that returns the first entry whose guid matches. TextUtils.equals also counts
     * two nulls as equal.
     */
    @AnyThread
    fun findCategoryById(guid: String): LookCategoryUnit.LookId? {
        for (item in this.lookIds) {
            if (TextUtils.equals(item.guid, guid)) {
                return item
            }
        }
        return null
    }

    /**
     * Clears and then adds with addAllAbsent, so duplicate LookIds in the input are stored once
     * and in first-seen order.
     */
    fun setLookIds(lookIds: List<LookCategoryUnit.LookId>) {
        this.lookIds.clear()
        this.lookIds.addAllAbsent(lookIds)
    }

    /**
     * Decides between clearing the selection and keeping the current one. resetLook starts true
     * for any non-empty guid. When the look belongs to no collection, or teeth whitening is not
     * set, resetLookState runs. resetLook then stays true only if the guid is in lookIds and teeth
     * whitening is set. With a null or empty guid resetLook is false, and if LiveSettings has no
     * active mode the first look is selected.
     */
    override fun selectLook(lookGuid: String?) {
        var resetLook = false
        if (!TextUtils.isEmpty(lookGuid)) {
            val collectionGuid = findCollectionGuidByLook(lookGuid!!)
            val currentEffectSettings = BeautyEffectBuilder.buildDefaultEffectSettings()
            val isGroupLook = TextUtils.isEmpty(collectionGuid)
            resetLook = true
            // A collection look with teeth whitening set skips this block entirely, so resetLook
            // stays true and resetLookState is not called.
            if (isGroupLook || !currentEffectSettings.hasSetting(BeautyMode.TEETH_WHITENER)) {
                if (findCategoryById(lookGuid) != null && currentEffectSettings.hasSetting(BeautyMode.TEETH_WHITENER)) {
                    resetLookState()
                } else {
                    resetLookState()
                    resetLook = false
                }
            }
        }

        if (resetLook) {
            // The adapter's selection is cleared and a null pending look is committed.
            cameraLookAdapter.clearSelection()
            commitLookSelection(null)
        } else {
            // selectLookAt(0, false) runs only when nothing is active and the guid is empty or the
            // default original look. Otherwise the page source is cleared and sponsored and live
            // modes are switched off.
            if (!LiveSettings.getInstance().hasAnyActiveMode() &&
                (TextUtils.isEmpty(lookGuid) || TextUtils.equals(
                    lookGuid,
                    "default_original_looks"
                ))
            ) {
                selectLookAt(0, false)
            } else {
                ZenvoLiaUnit.setPageSource("")
                mCameraUiInterface.setSponsoredMode(false)
                mCameraUiInterface.setLiveMode(false)
            }
        }
        // Runs on every path, so the camera controller redraws after any selection change.
        refreshCameraCtrl()
    }

    fun setPremiumRedDotVisible(visible: Boolean) {
        // Uses INVISIBLE rather than GONE, so the dot keeps its space in the layout.
        premiumRedDotView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        // When premium looks should show and a purchase exists, resuming switches to the premium
        // tab unless it is already selected.
        if (CameraCtrl.shouldShowPremiumLooks() && IAPInfo.getInstance()
                .checkPurchaseState() && !this.isPremiumSelected()
        ) {
            initAndShowLookCategories()
        }
    }

    override fun refreshLookCategories() {
        reloadLooks(true)
    }

    /**
     * Always resets the camera state. The promotions are refreshed only when a content view exists
     * and the panel is not locked, and the notify is posted to the UI thread.
     */
    override fun refreshCameraPanel() {
        mCameraUiInterface.resetCameraState()
        if (contentView != null && !mCameraUiInterface.isPanelLocked()) {
            cameraLookAdapter.refreshPromotions()
            Globals.runOnUiThread(Runnable { cameraLookAdapter.notifyDataSetChanged() })
        }
    }

    /**
     * Does nothing until makeupCollections has entries. premiumOnly turns promotions on or off in
     * the look adapter. updateLookIds emits whether the id list changed, and only a change
     * triggers a reload, with skipLookSelection passed on.
     */
    override fun setPremiumOrFavorite(premiumOnly: Boolean, skipLookSelection: Boolean) {
        if (cameraLookAdapter != null) {
            if (!this.makeupCollections.isEmpty()) {
                cameraLookAdapter.setPromotionEnabled(premiumOnly)
                addDisposable(
                    cameraLookAdapter.updateLookIds()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { isChanged: Boolean ->
                                if (isChanged) {
                                    refreshCategoriesAsync(skipLookSelection)
                                }
                            }, ErrorConsumers.LOG
                        )
                )
            }
        }
    }

    /**
     * Queued downloads are deferred before the source suffix changes, then the queue switches to
     * LIVE_LOOKS. Favorite, premium and hot get fixed suffixes. Any other strip selection uses its
     * category name, and no selection (including a null type) uses "".
     */
    fun updateQueueSource() {
        QueuedDownloadHelper.deferQueuedTasks()

        when (this.getCategoryType()) {
            LookCategoryUnit.CategoryType.FAVORITE -> {
                QueuedDownloadHelper.setSourceSuffix("favorite")
            }

            LookCategoryUnit.CategoryType.PREMIUM -> {
                QueuedDownloadHelper.setSourceSuffix("premium")
            }

            LookCategoryUnit.CategoryType.HOT -> {
                QueuedDownloadHelper.setSourceSuffix("hot")
            }

            else -> {
                if (lookCategoryAdapter.firstSelectedPosition != -1) {
                    QueuedDownloadHelper.setSourceSuffix(lookCategoryAdapter.selectedItem?.category?.name)
                } else {
                    QueuedDownloadHelper.setSourceSuffix("")
                }
            }
        }
        QueuedDownloadHelper.switchCategory(QueuedDownloadHelper.QueueSourceCategory.LIVE_LOOKS)
    }

    /**
     * The busy indicator opens on subscribe and closes in doFinally, so it is dismissed on
     * success, error or disposal alike. After the reload, LiveSettings' current look is reselected
     * unless skipLookSelection is set, then the list is redrawn.
     */
    private fun refreshCategoriesAsync(skipLookSelection: Boolean) {
        addDisposable(
            cameraLookAdapter.reloadLooksSingle()
                .doOnSubscribe { showBusy() }
                .doFinally { busyHolder.close() }
                .subscribe(
                    {
                        if (!skipLookSelection) {
                            selectLook(LiveSettings.getInstance().currentLookGuid)
                        }
                        cameraLookAdapter.notifyDataSetChanged()
                    }, ErrorConsumers.LOG
                )
        )
    }

    /**
     * onErrorComplete turns a failed server sync into plain completion. Callers that merge this
     * with a download therefore don't fail because of the sync.
     */
    override fun syncLookCategories(): Completable {
        return LookCategoryUnit.syncServer().onErrorComplete()
    }

    /**
     * Runs only when there is no purchase or a promotion is due. The promotion sync runs on io,
     * then the payload cache when a promotion shows, then updateLookIds. The defer wrappers make
     * each decision at subscription time, after the step before it has finished.
     */
    override fun refreshPremiumLooks() {
        if (!IAPInfo.getInstance().checkPurchaseState() || PromotionHelper.shouldShowPromotion()) {
            addDisposable(
                PromotionHelper.getSyncTask()
                    .subscribeOn(Schedulers.io())
                    .andThen(
                        Completable.defer {
                            if (PromotionHelper.shouldShowPromotion()) {
                                IAPWebStoreHelper.syncPayloadCache()
                            } else
                                Completable.complete()
                        }
                    ).andThen(
                        Single.defer {
                            lookAdapter.updateLookIds()
                        })
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapCompletable { isRefresh: Boolean ->
                        PreferenceHelper.setQueryPromoteMakeupCollection(true)
                        // Only a changed id list continues. The intent is handled first, then the
                        // current selection is kept across the reload.
                        if (isRefresh) {
                            handleIntent()
                                .andThen(
                                    Completable.defer {
                                        var lookId: String? = null
                                        // Index 0 is never remembered. With the first look
                                        // selected, lookId stays null and no reselect happens
                                        // after the reload.
                                        if (lookAdapter.selectedIndex > 0) {
                                            val item = lookAdapter.getItem(lookAdapter.selectedIndex)
                                            lookId = item?.guid
                                        }

                                        lookAdapter.reloadLooksSingle()
                                            .andThen(Completable.fromCallable {
                                                if (!TextUtils.isEmpty(lookId)) {
                                                    selectLook(lookId)
                                                }
                                                lookAdapter.notifyDataSetChanged()
                                            })
                                    }
                                )
                        } else {
                            Completable.complete()
                        }
                    }.subscribe(Functions.EMPTY_ACTION, ErrorConsumers.LOG)
            )
        }
    }

    /**
     * hot is true when strip position 0 is selected. The category holding the guid is loaded, and
     * its ALL/LIVE looks are listed. The filter keeps looks that are not stored locally, are not
     * already in cameraLookAdapter and have metadata. Each kept look is inserted on the main
     * thread in list order.
     */
    override fun addLookItem(
        guid: String,
        listener: LookDownloads.DownloadCallbacks
    ) {
        val hot = lookCategoryAdapter.firstSelectedPosition == 0
        addDisposable(
            LookCategoryUnit.getCategoryMetadataByGuid(guid, hot)
                .flatMap { categoryMetadata ->
                    val modes = ImmutableList.of(
                        PanelDataCenter.SupportMode.ALL,
                        PanelDataCenter.SupportMode.LIVE
                    )
                    LookCategoryUnit.getLooksInCategory(
                        categoryMetadata,
                        modes,
                        true,
                        false
                    ).map { lookIds ->
                        val looksAdded = ArrayList<MakeupItemMetadata>()
                        for (lookId in lookIds) {
                            if (!PanelDataCenter.itemExists(lookId.guid)
                                && cameraLookAdapter.indexOfKey(lookId.guid) == -1
                            ) {
                                val metadata = LookCategoryUnit.getLookMetadata(lookId)
                                if (metadata != null)
                                    looksAdded.add(metadata)
                            }
                        }
                        looksAdded
                    }
                }
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { looks: ArrayList<MakeupItemMetadata> ->
                        for (look in looks) {
                            insertLookItem(look, listener, null)
                        }
                    }, ErrorConsumers.LOG
                )
        )
    }

    /**
     * Rebuilds the strip for the categories of the ALL and LIVE modes, on io. An empty lookId maps
     * to category -1. If the look's category is already selected, it completes at once. Otherwise
     * the favorite check runs on the database scheduler. The look is then placed under favorites
     * (USERMADE) or its strip category (NONE), and the list reloads.
     */
    override fun prepareLookCategory(lookId: String?): Completable {
        val modes = ImmutableList.of(
            PanelDataCenter.SupportMode.ALL,
            PanelDataCenter.SupportMode.LIVE
        )
        return LookCategoryUnit.getCategoriesForModes(modes)
            .flatMap { categories ->
                val categoryId = if (StringUtils2.isEmpty(lookId)) -1L else LookCategoryUnit.getCategoryIdOfLook(
                    lookId!!
                )
                Single.just(Pair(categories, categoryId))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable { result ->
                setupLookCategories(result.first)
                if (lookCategoryAdapter.indexOfCategory(result.second) != lookCategoryAdapter.firstSelectedPosition) {
                    return@flatMapCompletable Single.fromCallable { PanelDataCenter.hasFavoriteInfo(lookId) }.subscribeOn(YmkDatabase.queryScheduler).observeOn(
                        AndroidSchedulers.mainThread()
                    )
                        .flatMapCompletable { isFavorite: Boolean ->
                            applyLookTypeSelection(
                                if (isFavorite) PanelDataCenter.LookType.USERMADE else PanelDataCenter.LookType.NONE,
                                result.second
                            )
                            cameraLookAdapter.reloadLooksSingle()
                        }
                }
                Completable.complete()
            }
    }

    /**
     * Reads a UseTemplate from the intent. A non-empty template guid prepares its category first.
     * The Single emits true only for a LOOKS template that PanelDataCenter reports as
     * live-supported, otherwise false. The template's typeGUID, not its templateGuid, is used to
     * find it in the look list.
     */
    override fun handleDownloadedTemplate(intent: Intent): Single<Boolean> {
        Log.debug("CameraLookPanel", "[handleFromIntentUseTemplate]")
        val serializableExtra = intent.getSerializableExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE")
        val template = if (serializableExtra != null) serializableExtra as DownloadUseUtils.UseTemplate else null
        val itemGuid = if (template != null) template.templateGuid else ""
        val completable = if (!TextUtils.isEmpty(itemGuid)) prepareLookCategory(itemGuid) else Completable.complete()
        return completable
            .andThen(Single.fromCallable { template != null && PanelDataCenter.isLiveSupported(template.templateGuid, NetworkTaskHelper.defaultContext()) })
            .subscribeOn(YmkDatabase.queryScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .map { isLiveLook: Boolean ->
                if (template != null && isLiveLook && template.makeupMode == MakeupMode.LOOKS) {
                    val index = cameraLookAdapter.indexOfKey(template.typeGUID)
                    val target = PagingPanel.PendingLook.Builder(template.typeGUID, index == -1).build()
                    Log.debug(
                        "CameraLookPanel",
                        "[handleFromIntentUseTemplate] target:" + target.target + " ,to first:" + target.toFirst
                    )
                    // Index -1 means the look is not in the list yet. It is then marked to go
                    // first, and downloadCompletable must finish, with the busy indicator shown,
                    // before the selection is committed.
                    if (index == -1) {
                        addDisposable(
                            downloadCompletable()
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe { showBusy() }
                                .doFinally { busyHolder.close() }
                                .subscribe(
                                    {
                                        // The extras are removed before the commit, so a later
                                        // read of this intent doesn't process the template again.
                                        intent.removeExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE")
                                        intent.removeExtra("is_from_web_store")
                                        commitLookSelection(target)
                                    }, ErrorConsumers.LOG
                                )
                        )
                    } else {
                        intent.removeExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE")
                        intent.removeExtra("is_from_web_store")
                        commitLookSelection(target)
                    }
                    return@map true
                }
                false
            }
    }

    override fun handleIntent(): Completable {
        val activity: Activity? = getActivity()
        val intent = activity?.intent
        if (intent != null) {
            val extras = intent.extras
            val collectionId = extras?.getString("TRY_MAKEUP_COLLECTION", "")
            val categoryIntent = intent.getStringExtra("category")
            val preCategory = if (categoryIntent != null) {
                LiveCategoryCtrl.TabCategory.fromEventName(categoryIntent)
            } else {
                null
            }

            // A collection link or a PREMIUM category in the intent goes down a separate path. The
            // China store runs the base handling, drops both extras and shows the not-supported
            // dialog. Any other store runs handleDownloadIntent instead of the base handling.
            if (!TextUtils.isEmpty(collectionId) || preCategory == LiveCategoryCtrl.TabCategory.PREMIUM) {
                if (StoreProvider.CURRENT.isChina) {
                    return super.handleIntent()
                        .observeOn(AndroidSchedulers.mainThread())
                        .andThen(
                            Completable.fromCallable {
                                intent.removeExtra("TRY_MAKEUP_COLLECTION")
                                intent.removeExtra("category")
                                this.showContentNotSupportedDialog()
                            }
                        )
                } else {
                    return handleDownloadIntent()
                }
            }
        }
        return super.handleIntent()
    }

    /**
     * Acts only when the autoApply extra is true and the promotion collection list is non-empty.
     * The extra is removed first so the look is applied once. The first sub-item of the first
     * collection is downloaded with skipErrorDialog true, so a failed download falls back to the
     * default original look.
     */
    fun handleAutoApplyFirstCollectionLook(intent: Intent?): Single<Boolean> {
        Log.debug("CameraLookPanel", "[handleAutoApplyFirstCollectionLook]")
        if (intent != null && intent.extras != null) {
            if (intent.extras!!.getBoolean("autoApply")) {
                val collection = PromotionHelper.getCollectionInfos()
                if (CollectionUtils.isEmpty(collection)) {
                    return Single.just(false)
                }
                intent.removeExtra("autoApply")
                val firstPayload = collection.first()
                // Anything thrown while building the chain, such as an empty subItems list, is
                // logged and shows the network dialog, and the result is false.
                try {
                    val collectionGUID = firstPayload.payload.collectionGUID
                    return downloadMakeupCollectionAndUse(
                        collectionGUID,
                        firstPayload.payload.subItems[0].guid,
                        true
                    ).andThen(
                        Single.just(
                            true
                        )
                    )
                } catch (e: Throwable) {
                    Log.errorThrowable(
                        "CameraLookPanel",
                        "handleAutoApplyFirstCollectionLook error",
                        e
                    )
                    showNetworkErrorDialog()
                }
            }
            return Single.just(false)
        }
        return Single.just(false)
    }

    /**
     * Reads the collection URL and removes it at once, so the link is used once even when handling
     * fails. The query parameters guid, LkGuid, packGuid and bgGuid pick the path. Any exception,
     * including the IllegalArgumentException for missing DlUrl or LkGuid, is logged, shows the
     * network dialog and returns false.
     */
    fun handleDownloadMakeupCollectionAndUse(intent: Intent?): Single<Boolean> {
        Log.debug("CameraLookPanel", "[handleDownloadLooksAndUseTemplate]")
        if (intent == null || intent.extras == null) {
            return Single.just(false)
        }

        val collectionUrl = intent.extras!!.getString("TRY_MAKEUP_COLLECTION", "")
        intent.removeExtra("TRY_MAKEUP_COLLECTION")

        if (TextUtils.isEmpty(collectionUrl)) {
            return Single.just(false)
        }

        try {
            var handleIntentCompletable: Completable = Completable.complete()
            val uri = Uri.parse(collectionUrl)

            val collectionGuid = uri.getQueryParameter("guid")
            val lookGuid = uri.getQueryParameter("LkGuid")
            val packageGuid = uri.getQueryParameter("packGuid")
            val backgroundGuid = uri.getQueryParameter("bgGuid")

            if (!TextUtils.isEmpty(collectionGuid)) {
                // With a collection guid, mergeArray subscribes to the server sync and the
                // download-and-use chain together and completes after both.
                handleIntentCompletable = Completable.mergeArray(
                    syncLookCategories(),
                    this.downloadMakeupCollectionAndUse(collectionGuid!!, lookGuid, false)
                )
            } else {
                val downloadUrl = uri.getQueryParameter("DlUrl")
                if (downloadUrl == null || lookGuid == null) {
                    throw IllegalArgumentException()
                }
                // For a link like ...?DlUrl=u&LkGuid=g, a high-priority downloader is built for
                // look g with the premium source type, plus pack and background guids when given.
                downloadTask = DownloadMakeupHelper.TemplateDownloaderBuilder
                    .newBuilder(downloadUrl, lookGuid)
                    .packGuid(packageGuid)
                    .backgroundGuid(backgroundGuid)
                    .priority(NetworkTaskManager.TaskPriority.HIGH)
                    .sourceType(YMKPrimitiveData.SourceType.MAKEUP_PREMIUM)
                    .build()

                if (downloadTask != null) {
                    handleIntentCompletable = Single.fromCallable { PanelDataCenter.getLook(lookGuid) }
                        .flatMap { it ->
                            YMKDownloadLookEvent.DownloadLookBuilder(YMKDownloadLookEvent.Status.START_DOWNLOAD, YMKDownloadLookEvent.Source.CAM).setLookGuid(lookGuid).send()
                            // A look that is neither default-source nor the default original look
                            // gets its order saved and its template loaded. Otherwise the category
                            // sync and the template fetch run together, and zip keeps the fetched
                            // string.
                            if (!PanelDataCenter.isDefaultSource(it) && !PanelDataCenter.isDefaultOriginalLook(it.id)) {
                                PanelDataCenter.saveLookOrder(listOf(lookGuid))
                                PanelDataCenter.loadTemplateAsync(lookGuid, NetworkTaskHelper.defaultDownloader())
                                    .toSingleDefault(lookGuid)
                            } else {
                                Single.zip(
                                    syncLookCategories().andThen(Single.just(true)),
                                    downloadTask!!.fetch(true)
                                ) { _: Boolean, s: String -> s }
                            }
                        }
                        .toObservable()
                        .filter { PanelDataCenter.itemExists(lookGuid) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapCompletable {
                            // Premium is selected, then the pending look goes to the front when it
                            // is not in the list yet.
                            val toFirst = cameraLookAdapter.indexOfKey(lookGuid) == -1
                            val result = PagingPanel.PendingLook.Builder(lookGuid, toFirst)
                                .withCollectionGuid(collectionGuid)
                                .build()

                            applyLookTypeSelection(PanelDataCenter.LookType.PREMIUM, -1L)
                            setPendingLook(result)

                            Completable.complete()
                        }.onErrorResumeNext { throwable: Throwable ->
                            showNetworkErrorDialog()
                            Completable.complete()
                        }
                }
            }

            return handleIntentCompletable.andThen(Single.just(true))
        } catch (e: Throwable) {
            Log.errorThrowable("CameraLookPanel", "handleDownloadMakeupCollectionAndUse error", e)
            showNetworkErrorDialog()
            return Single.just(false)
        }
    }

    /**
     * The collection link is tried first. Auto-apply runs only when the link handler returns
     * false. The final Boolean is discarded.
     */
    fun handleDownloadIntent(): Completable {
        val intent = getActivity()?.intent

        return handleDownloadMakeupCollectionAndUse(intent).flatMap { handled: Boolean ->
            if (!handled)
                handleAutoApplyFirstCollectionLook(intent)
            else
                Single.just(true)
        }.ignoreElement()
    }

    /**
     * Reads the "category" extra and then removes it, so a PREMIUM tab request from the intent
     * affects only the first call. The activity must be attached because of the !!. An unlocked
     * premium type or an intent PREMIUM selects premium. USERMADE selects favorites. Anything else
     * selects categoryId in the strip. updateQueueSource always runs last.
     */
    open fun applyLookTypeSelection(lookType: PanelDataCenter.LookType, categoryId: Long) {
        val activity: Activity? = getActivity()
        val intent = activity!!.intent
        val categoryIntent: String?
        if (intent != null) {
            categoryIntent = intent.getStringExtra("category")
            intent.removeExtra("category")
        } else {
            categoryIntent = null
        }
        val preCategory = if (categoryIntent != null) {
            LiveCategoryCtrl.TabCategory.fromEventName(categoryIntent)
        } else {
            null
        }

        if (this.isPremiumLookUnlocked(lookType) || preCategory == LiveCategoryCtrl.TabCategory.PREMIUM) {
            lookCategoryAdapter.clearSelection()
            setViewSelected(this.premiumCategoryView, true)
            setViewSelected(this.favoriteCategoryView, false)
        } else {
            if (lookType == PanelDataCenter.LookType.USERMADE) {
                lookCategoryAdapter.clearSelection()
                setViewSelected(this.premiumCategoryView, false)
                setViewSelected(this.favoriteCategoryView, true)
                refreshPanelState()
            } else {
                setViewSelected(this.premiumCategoryView, false)
                setViewSelected(this.favoriteCategoryView, false)
                // The strip changes only when the target differs from the current selection. An
                // unknown id (-1 from indexOf) falls back to position 0, which is also where the
                // strip scrolls.
                val index = lookCategoryAdapter.indexOfCategory(categoryId)
                if (index != lookCategoryAdapter.firstSelectedPosition) {
                    lookCategoryAdapter.selectPosition(if (index == -1) 0 else index)
                    lookCategoryAdapter.selectedItem.category.setNew(false)
                    // this category also keeps its own "new" flag in LookCategoryUnit
                    if (lookCategoryAdapter.selectedItem.category.id == 7420151L) {
                        LookCategoryUnit.setHalloweenCategoryNew(false)
                    }
                    ScrollHelper.scrollToCenterItem(categoryRecyclerView, if (index == -1) 0 else index)
                }
            }
        }
        updateQueueSource()
    }

    /**
     * Returns the first collection whose sub-items include the look, or null when none does.
     * selectLook treats null as a group look.
     */
    open fun findCollectionGuidByLook(premiumLookId: String): String? {
        for (collection in makeupCollections) {
            for (item in collection.payload.subItems) {
                if (item.guid == premiumLookId) {
                    return collection.payload.collectionGUID
                }
            }
        }
        return null
    }

    /**
     * checkPanelData's Boolean goes to CollectionLookLoader, which downloads the collection when
     * it is false. The collection's stored metadata is then parsed as a Payload to choose the
     * look. Looks that are not stored locally are filtered out, which completes silently. Finally
     * premium is selected and the pending look is set on the main thread.
     */
    fun downloadMakeupCollectionAndUse(collectionGuid: String, lookGuid: String?, skipErrorDialog: Boolean): Completable {
        return MakeupCollectionDownloader.checkPanelData(collectionGuid, lookGuid)
            .flatMap(CollectionLookLoader(collectionGuid, lookGuid))
            .flatMap { it ->
                PanelDataCenter.observeTemplateMetadata(it.first).flatMap { info ->
                    val payload = GsonHelper.GSON.fromJson(
                        info.collectionMeta, IAPWebStoreHelper.Payload::class.java
                    )
                    // A null lookGuid turns into the text "null" here, but the isEmpty check below
                    // still routes it to the first sub-item. A guid that is not among the
                    // sub-items falls back the same way.
                    val subItem = payload.findSubItem(it.second.toString())
                    val finalLookGuid = if (!StringUtils2.isEmpty(it.second) && subItem != null) {
                        it.second!!
                    } else {
                        payload.subItems[0].guid
                    }
                    Single.just(finalLookGuid)
                }
            }
            .filter { PanelDataCenter.itemExists(it) }
            .flatMapSingle { premiumLookGuid ->
                PanelDataCenter.getItemFuture(premiumLookGuid).flatMap { isLive: Boolean ->
                    Single.just(Pair(isLive, premiumLookGuid))
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable { result ->
                val show = if (result.first) {
                    val index = cameraLookAdapter.indexOfKey(result.second)
                    PagingPanel.PendingLook.Builder(result.second, index == -1)
                        .withCollectionGuid(collectionGuid)
                        .build()
                } else {
                    null
                }

                applyLookTypeSelection(PanelDataCenter.LookType.PREMIUM, -1L)
                setPendingLook(show)

                Completable.complete()
            }
            .onErrorResumeNext { throwable: Throwable ->
                Log.errorThrowable("CameraLookPanel", "downloadMakeupCollectionAndUse(): error!", throwable)
                // With skipErrorDialog set, as in auto-apply, the default original look becomes
                // pending instead of showing the dialog.
                if (!skipErrorDialog) {
                    showNetworkErrorDialog()
                } else {
                    this.setPendingLook(PagingPanel.PendingLook.Builder("default_original_looks", false).build())
                }
                Completable.complete()
            }
    }

    override fun isPremiumSelected(): Boolean {
        val premiumView = premiumCategoryView
        return premiumView != null && premiumView.isSelected
    }

    override fun isFavoriteSelected(): Boolean {
        val favoriteView = favoriteCategoryView
        return favoriteView != null && favoriteView.isSelected
    }

    /**
     * The field is stored first, so it is kept even when the adapter is missing or the fragment is
     * gone. Otherwise the list reloads and the look is committed only after the reload finishes.
     */
    fun setPendingLook(pendingLook: PagingPanel.PendingLook?) {
        this.pendingLook = pendingLook
        if (cameraLookAdapter != null && LifecycleUtils.isFragmentAlive(this)) {
            addDisposable(
                cameraLookAdapter.reloadLooksSingle()
                    .subscribe({ commitLookSelection(pendingLook) }, ErrorConsumers.LOG)
            )
        }
    }

    override fun createLookController() {
        cameraLookAdapter = CameraLookAdapter(this, mCameraUiInterface)
    }

    /**
     * The premium and favorite flags are cleared before updateQueueSource, because getCategoryType
     * checks those flags first and would otherwise still report PREMIUM or FAVORITE. The
     * more-button listener is rebound, and the caches are cleared and reloaded for the new
     * category.
     */
    open fun selectCategoryPosition(position: Int) {
        lookCategoryAdapter.selectPosition(position)

        lookCategoryAdapter.selectedItem.category.setNew(false)
        // Besides the adapter item's own flag, the category with this exact id also has
        // LookCategoryUnit's separate flag cleared.
        if (lookCategoryAdapter.selectedItem.category.id == 7420151L) {
            LookCategoryUnit.setHalloweenCategoryNew(false)
        }

        setViewSelected(this.premiumCategoryView, false)
        setViewSelected(this.favoriteCategoryView, false)
        updateQueueSource()

        this.refreshCategoryState()
        bindLookAreaClick()
        resetLookCaches()
    }

    fun resetLookCaches() {
        clearLookCaches()
        reloadLooks(true)
    }

    fun setFavoriteRedDotVisible(visible: Boolean) {
        favoriteRedDotView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun getLookAreaView(): View? {
        return mPanel.findViewById(R.id.lookAndCategoryArea)
    }

    /**
     * Position 0 never clears the new flag here. Other positions clear it only while the strip has
     * a selection.
     */
    override fun onCategoryChanged(position: Int, name: String?) {
        super.onCategoryChanged(position, name)
        if (position > 0 && lookCategoryAdapter.selectedCount > 0) {
            lookCategoryAdapter.selectedItem.category.setNew(false)
            if (lookCategoryAdapter.selectedItem.category.id == 7420151L) {
                LookCategoryUnit.setHalloweenCategoryNew(false)
            }
        }
    }

    override fun updateFavoriteRedDot(visible: Boolean) {
        setFavoriteRedDotVisible(visible)
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.panel_camera_looks
    }

    fun bindLookAreaClick() {
        // The listener depends on the current selection, so this must follow each premium or strip
        // change.
        moreButton.setOnClickListener(getPremiumClickListener())
    }

    /**
     * Hides the favorite dot for good through the preference. The favorite flag is set before the
     * cache reset so the reload sees the favorite type.
     */
    fun resetToFavorite() {
        setFavoriteRedDotVisible(false)
        PreferenceHelper.setShowMakeupCamFavoriteRedDot(false)
        lookCategoryAdapter.clearSelection()
        setViewSelected(this.premiumCategoryView, false)
        setViewSelected(this.favoriteCategoryView, true)
        refreshPanelState()
        resetLookCaches()
    }

    override fun onCameraPanelShown() {
        // A sponsored session never stays on premium: showing the panel moves selection to the
        // first strip category.
        if (mCameraUiInterface.isSponsored && isPremiumSelected()) {
            selectCategoryPosition(0)
        }
        updatePremiumVisibility()
    }

    /**
     * The cached chain completes at once if setup has already run. On success it records the
     * premium dot as shown and selects premium. It then rebinds the more button and reloads. The
     * !! needs initLookCategory to have assigned the field.
     */
    fun initAndShowLookCategories() {
        initLookCategory()
        addDisposable(
            initLookCategoryCompletable!!.subscribe(
                {
                    setPremiumRedDotVisible(false)
                    PreferenceHelper.setMakeupCamPremiumRedDotShown(true)
                    lookCategoryAdapter.clearSelection()
                    setViewSelected(this.premiumCategoryView, true)
                    setViewSelected(this.favoriteCategoryView, false)
                    refreshCategoryState()
                    bindLookAreaClick()
                    resetLookCaches()
                },
                { throwable ->
                    Log.errorThrowable("CameraLookPanel", "clickPremiumCategory error!", throwable)
                }
            )
        )
    }

    /**
     * Shown only while the activity is alive. Tapping OK finishes the activity, after a second
     * check that it is still alive.
     */
    fun showNetworkErrorDialog() {
        val activity = getActivity()
        if (LifecycleUtils.isActivityAlive(activity)) {
            AlertDialog.StyledBuilder(activity!!)
                .setNoTitle()
                .setMessageRes(R.string.network_not_available)
                .setPositiveButtonRes(R.string.dialog_Ok, DialogInterface.OnClickListener { di: DialogInterface, _: Int ->
                    if (LifecycleUtils.isActivityAlive(getActivity())) {
                        (getActivity() as BaseFragmentActivity).finish()
                    }
                })
                .show()
        }
    }

    fun showContentNotSupportedDialog() {
        val activity = this.getActivity()
        if (LifecycleUtils.isActivityAlive(activity)) {
            AlertDialog.StyledBuilder(activity!!)
                .setNoTitle()
                .setMessageRes(R.string.content_not_supported)
                .setPositiveButtonRes(R.string.dialog_Ok, null)
                .show()
        }
    }

    /**
     * Carries the look type and strip category id from the worker step of initLookCategory to the
     * main-thread step. -1 stands for no strip category.
     */
    class TypeCategoryPair(val type: PanelDataCenter.LookType, val categoryId: Long)

    /**
     * A pass-through when downloaded is true. Otherwise it requests the one collection and uses
     * the first purchase in the reply. It picks the requested look if it is a sub-item, else the
     * first sub-item, downloads it, and emits the collection guid with the chosen look guid.
     */
    class CollectionLookLoader(private val collectionGuid: String, private val lookGuid: String?) :
        Function<Boolean, SingleSource<Pair<String, String?>>> {
        override fun apply(downloaded: Boolean): SingleSource<Pair<String, String?>> {
            if (downloaded) {
                return Single.just(Pair(collectionGuid, lookGuid))
            }

            return Factory.CollectionRequest(listOf(collectionGuid)).execute()
                .flatMap { response ->
                    val firstLookGuid = response.purchases[0].payload.subItems[0].guid
                    val selectedLook = response.purchases[0].payload.findSubItem(lookGuid.toString())
                    val finalLookGuid =
                        if (!StringUtils2.isEmpty(lookGuid) && selectedLook != null) lookGuid!! else firstLookGuid

                    MakeupCollectionDownloader.downloadItem(
                        response.purchases[0].payload,
                        finalLookGuid,
                        YMKDownloadLookEvent.Source.CAM
                    )
                        .observeDefault()
                        .map { Pair<String, String?>(collectionGuid, finalLookGuid) }
                }
        }
    }

    class CategoryScrollListener : RecyclerView.OnScrollListener() {
        /**
         * Any drag of the category strip sets the shared flag. No other scroll state changes it.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                favoriteDialogShown = true
            }
        }
    }

    companion object {
        /**
         * Process-wide, so it is shared by every panel instance. Within this class it is only ever
         * set to true.
         */
        var favoriteDialogShown = false

        /** Opens the premium looks store, as the editor's premium tab does. */
        fun launchIap(activity: Activity?) {
            // Opens only while the activity is alive, and in "Edit" mode, unlike the "Live" mode
            // used by the panel's more button.
            if (LifecycleUtils.isActivityAlive(activity)) {
                ActivityLauncher.startIapWebViewWithEditMode(activity, IAPWebStoreHelper.getPremiumUrl("photoedit_premium_look"), "Edit")
            }
        }

        /**
         * Lives in the companion so the favorite click can call it with just an activity. It does
         * nothing when the activity is not alive.
         */
        fun showFavoriteEmptyDialog(activity: Activity?) {
            if (LifecycleUtils.isActivityAlive(activity)) {
                AlertDialog.StyledBuilder(activity!!)
                    .setNoTitle()
                    .setPositiveButtonRes(R.string.dialog_Ok, null)
                    .setMessageRes(R.string.preset_no_favorite_looks_message)
                    .show()
            }
        }
    }
}
