/*
 * Runs the look-picking panel of the photo editor. It builds a horizontal category strip and
 * separate premium and favorite buttons, and it switches the look grid between data sources by
 * installing one of the inner tab actions. Category clicks, restored state and tab switches all
 * pass through applyLookData, which picks a tab action from the makeup mode and look type. They
 * also pass through updateCategoryUi, which shows that choice again on the strip and buttons.
 * Queries run on YmkDatabase.queryScheduler and their results are delivered on the main thread,
 * and the subscriptions this class starts itself go through addDisposable2. In NFT makeup mode the
 * strip is hidden, and try-out dialogs, purchase dialogs and a free-trial hint decide which looks
 * can be applied.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.WorkerThread
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSavingPageEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.NftUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.MakeupItemTreeManager
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.adapter.LookCategoryAdapter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar.BaseTabHandler as BaseTab
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar.LooksLoadListener as LookTabCallback
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar.LookTab as LookTypeRequest
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar.PremiumTabHandler as PremiumTab
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar.MyLooksTabHandler as UserMadeTab
import app.camera.looks.CameraLookPanel
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.QueuedDownloadHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.google.common.collect.ImmutableList
import com.pf.common.utility.Log
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKPrimitiveData
import intents.ActivityLauncher
import app.ids.YmkDatabase
import app.dialogs.NftPurchaseCenterDialog
import looks.LookDownloader
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import app.renretor.CategoryLooksImageAdapter
import app.renretor.LooksImageAdapter
import app.preferences.BrandCampaignPreferences
import rx.ErrorConsumers
import makeup.state.BeautifierStateHelper
import app.threading.ThreadChecks
import app.editflow.ScrollHelper
import app.util.Exceptions
import app.util.HangupListeners
import app.util.ResourceUtils
import app.util.StringUtils2
import app.util.ViewThrottler
import w.dialogs.AlertDialog

/**
 * Overrides hooks of MakeupLooksBottomToolbar. Its lateinit views and category adapter can only be
 * used after onCreateView and then setupCategories have run.
 */
class EditLookPanel : MakeupLooksBottomToolbar() {

    /**
     * Assigned in onCreateView. Every findViewById in this class reads through it, so view lookups
     * must come after inflation.
     */
    private lateinit var rootView: View
    private lateinit var categoryRecyclerView: RecyclerView
    /**
     * Replaced on every setupCategories call. It holds the strip selection that
     * getSelectedCategoryType, getLookCategoryUnit and refreshDownloadQueue read, and a selected
     * position of -1 means no strip entry is selected.
     */
    private lateinit var lookCategoryAdapter: LookCategoryAdapter
    /**
     * Premium and favorite sit outside the strip, and their selection lives in the view's own
     * selected state through setCategorySelected, not in the adapter.
     */
    private lateinit var premiumCategory: View
    private lateinit var favoriteCategory: View
    private lateinit var premiumRedDot: View
    private lateinit var favoriteRedDot: View
    /**
     * Assigned in initFreeTrialHint. setFreeTrialVisible and NftTryLookAction.hideFreeTrial toggle
     * it.
     */
    private lateinit var freeTrialContainer: View
    private lateinit var freeTrialTextView: TextView

    /**
     * Binds a subscription to the edit activity while that activity is alive, so the two are
     * disposed together. Otherwise the subscription is disposed at once and its later callbacks do
     * not run.
     */
    private fun addDisposable2(disposable: Disposable) {
        val activity = editViewActivity
        if (HangupListeners.isActivityAlive(activity)) {
            activity!!.addDisposable(disposable)
        } else {
            disposable.dispose()
        }
    }

    /**
     * In NFT mode the guid is ignored and every missing NFT look is queued through loadNftLooks.
     */
    override fun onPayloadDownloaded(guid: String, listener: LookDownloader.ProgressListener) {
        if (StatusManager.getDefault().getMakeupMode() == MakeupMode.NFT) {
            this.loadNftLooks(listener)
        } else {
            // Looks up the category of the guid, passing true when the first strip entry is
            // selected. It then loads that category's looks for the ALL and EDIT modes, keeps the
            // metadata of those still to fetch, and downloads and applies each one on the main
            // thread.
            addDisposable2(
                    LookCategoryUnit.getCategoryMetadataByGuid(guid, lookCategoryAdapter.firstSelectedPosition == 0)
                            .flatMap { lcm -> LookCategoryUnit.getLooksInCategory(lcm, listOf(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.EDIT), true, false).map { looks ->
                                val metadata = ArrayList<MakeupItemMetadata>()
                                for (look in looks) {
                                    // Skips looks already stored locally or already pending in the
                                    // grid adapter, so no look is requested a second time.
                                    if (!PanelDataCenter.itemExists(look.guid) && !adapter.isPending(look.guid)) {
                                        // Looks with no metadata are dropped without an error.
                                        LookCategoryUnit.getLookMetadata(look)?.let { metadata.add(it) }
                                    }
                                }
                                metadata
                            }}
                            .subscribeOn(YmkDatabase.queryScheduler)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ metadata ->
                                for (m in metadata) {
                                    downloadMetadataThenApply(m, listener, null)
                                }
                            }, ErrorConsumers.LOG)
            )
        }
    }

    /**
     * The premium and favorite buttons are checked before the strip. The click handlers deselect
     * the other choices, so at most one of them is normally active. Returns null when nothing is
     * selected.
     */
    fun getSelectedCategoryType(): LookCategoryUnit.CategoryType? {
        if (premiumCategory.isSelected) {
            return LookCategoryUnit.CategoryType.PREMIUM
        }
        if (favoriteCategory.isSelected) {
            return LookCategoryUnit.CategoryType.FAVORITE
        }
        if (lookCategoryAdapter.firstSelectedPosition > -1) {
            return (lookCategoryAdapter.selectedItem as LookCategoryAdapter.CategoryItem?)?.category?.type
        }
        return null
    }

    /**
     * Becomes true when the user starts dragging the category strip. consumeScrollingFlag returns
     * it and resets it, so each drag is reported to only one caller.
     */
    private var scrollingByUser = false

    fun consumeScrollingFlag(): Boolean {
        val result = scrollingByUser
        scrollingByUser = false
        return result
    }

    /**
     * Must run off the main thread, and ThreadChecks enforces this, because it reads the last
     * makeup state and queries PanelDataCenter. A missing guid, or one no longer stored locally,
     * falls back to NONE with no category.
     */
    @WorkerThread
    fun getCurrentLookData(): LookTypeRequest {
        ThreadChecks.ensureWorkerThread()

        val model = BeautifierStateHelper.getLastMakeupState()
        val guid = model.lookGuid
        if (guid != null && PanelDataCenter.itemExists(guid)) {
            val categoryId = LookCategoryUnit.getCategoryIdOfLook(guid)
            val type = PanelDataCenter.getLookType2(guid)
            return LookTypeRequest(type, categoryId)
        }

        return LookTypeRequest(PanelDataCenter.LookType.NONE)
    }

    /**
     * Runs from onActivityCreated and again from switchTabIfChanged. Each run builds a new
     * adapter, adds another scroll listener and sets the click listeners again.
     */
    fun setupCategories(categories: List<LookCategoryUnit.CategoryMetadata>) {
        // Init category list

        categoryRecyclerView = rootView.findViewById(R.id.lookCategoryRecyclerView)
        categoryRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        lookCategoryAdapter = LookCategoryAdapter(activity!!, categories, LookCategoryAdapter.Mode.EDIT)
        categoryRecyclerView.animation = null
        categoryRecyclerView.adapter = lookCategoryAdapter
        categoryRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only drag starts set the flag, so scrolling done in code through
                // scrollCategoryToPosition does not count as user scrolling.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrollingByUser = true
                }
            }
        })

        // On a strip click the handler logs the tab and hides the red dot. It then clears the
        // category's new flag, selects the entry, deselects premium and favorite, updates the
        // download queue tag, and switches the grid.
        lookCategoryAdapter.setClickActionForAll { holder ->
            val pos = holder.adapterPosition
            val logEvent = YMKSavingPageEvent(YMKSavingPageEvent.Operation.LOOKS_TAB_CLICK)
            logEvent.setLookTab((lookCategoryAdapter.getItem(pos) as LookCategoryAdapter.CategoryItem)
                    .category.internalName).send()

            holder.itemView.findViewById<View>(R.id.redDot)?.visibility = View.INVISIBLE
            (lookCategoryAdapter.getItem(pos) as LookCategoryAdapter.CategoryItem)
                    .category.setNew(false)

            // When the clicked category id equals 7420151, the separate flag kept by
            // setHalloweenCategoryNew is cleared as well.
            if ((lookCategoryAdapter.getItem(pos) as LookCategoryAdapter.CategoryItem)
                    .category.id == 7420151L) {
                LookCategoryUnit.setHalloweenCategoryNew(false)
            }

            lookCategoryAdapter.setSelectedPosition(pos)
            setCategorySelected(premiumCategory, false)
            setCategorySelected(favoriteCategory, false)
            // Must come after setSelectedPosition, because refreshDownloadQueue reads the current
            // selection to choose its source suffix.
            refreshDownloadQueue()

            val item = lookCategoryAdapter.getItem(pos) as LookCategoryAdapter.CategoryItem

            // Outside NFT mode, type NONE makes applyLookData build a TryLookAction for this
            // category id.
            applyLookData(LookTypeRequest(PanelDataCenter.LookType.NONE, item.category.id))
            editViewActivity?.setToolbarVisible(false)
            true // Consume click
        }

        // Init premium category

        premiumCategory = rootView.findViewById(R.id.premiumCategory)
        // The premium click clears the strip selection and passes category id -1, because this tab
        // is not a strip entry.
        premiumCategory.setOnClickListener { view ->
            lookCategoryAdapter.clearSelection()
            setCategorySelected(premiumCategory, true)
            setCategorySelected(favoriteCategory, false)

            refreshDownloadQueue()

            applyLookData(LookTypeRequest(PanelDataCenter.LookType.PREMIUM, -1L))
            editViewActivity?.setToolbarVisible(false)
        }

        // Init favorite category

        favoriteCategory = rootView.findViewById(R.id.favoriteCategory)
        // First checks asynchronously whether any edit-page favorite look exists. Only then does
        // it select the favorites tab, and otherwise it calls CameraLookPanel.launchIap.
        favoriteCategory.setOnClickListener { view ->
            addDisposable2(PanelDataCenter.hasEditPageFavoriteLook()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ hasFavoriteLook ->
                        if (hasFavoriteLook) {
                            lookCategoryAdapter.clearSelection()
                            setCategorySelected(premiumCategory, false)
                            setCategorySelected(favoriteCategory, true)

                            refreshDownloadQueue()

                            applyLookData(LookTypeRequest(PanelDataCenter.LookType.USERMADE, -1L))
                            editViewActivity?.setToolbarVisible(false)
                        } else {
                            CameraLookPanel.launchIap(activity)
                        }
                    }, { e -> Log.errorThrowable(TAG, "click favorite category fail.", e) }))
        }

        premiumRedDot = rootView.findViewById(R.id.premiumRedDot)
        favoriteRedDot = rootView.findViewById(R.id.favoriteRedDot)

        // Premium is hidden in brand campaign mode or for the China store, while favorites are
        // hidden only in brand campaign mode.
        if (BrandCampaignPreferences.getInstance().isBrandCampaignMode || StoreProvider.CURRENT.isChina()) {
            premiumCategory.visibility = View.GONE
        }
        if (BrandCampaignPreferences.getInstance().isBrandCampaignMode) {
            favoriteCategory.visibility = View.GONE
        }
    }

    /**
     * Applies the tab first. In NFT mode it then hides the whole category layout, and otherwise it
     * shows the layout and syncs the strip and buttons to lookData.
     */
    override fun setTabHandler(lookData: LookTypeRequest) {
        applyLookData(lookData)
        if (StatusManager.getDefault().getMakeupMode() == MakeupMode.NFT) {
            rootView.findViewById<View>(R.id.category_layout).visibility = View.GONE
        } else {
            rootView.findViewById<View>(R.id.category_layout).visibility = View.VISIBLE
            updateCategoryUi(lookData)
        }
    }

    /**
     * A template takes priority: premium templates map to PREMIUM with no category, and other
     * templates resolve their type and category from typeGUID. With no template, the forcePremium
     * flag gives PREMIUM, and otherwise the adapter's data is returned unchanged.
     */
    @WorkerThread
    override fun resolveTemplateType(template: DownloadUseUtils.UseTemplate?, adapterLookData: LookTypeRequest): LookTypeRequest {
        return when {
            template != null -> {
                when {
                    template.isPremium -> {
                        LookTypeRequest(PanelDataCenter.LookType.PREMIUM)
                    }
                    else -> {
                        val categoryId = LookCategoryUnit.getCategoryIdOfLook(template.typeGUID)
                        val type = PanelDataCenter.getLookType2(template.typeGUID)
                        LookTypeRequest(type, categoryId)
                    }
                }
            }
            forcePremium -> {
                LookTypeRequest(PanelDataCenter.LookType.PREMIUM)
            }
            else -> {
                adapterLookData
            }
        }
    }

    /**
     * Redraws the grid so lock states refresh, and hides the free-trial hint once that look is
     * unlocked.
     */
    override fun onLookUpdated(guid: String) {
        adapter.notifyDataSetChanged()
        if (NftUtils.isLookUnlocked(guid)) {
            setFreeTrialVisible(false)
        }
    }

    /**
     * A negative index, such as one for a category missing from the strip, is clamped to 0, so the
     * strip scrolls back to its start. The offset is the t2dp dimension.
     */
    fun scrollCategoryToPosition(position: Int) {
        if (categoryRecyclerView.layoutManager != null) {
            (categoryRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position.coerceAtLeast(0), ResourceUtils.getDimensionPixelSize(R.dimen.t2dp))
        }
    }

    /**
     * Returns the selected strip category, or null while premium, favorites or nothing is
     * selected.
     */
    override fun getLookCategoryUnit(): LookCategoryUnit.CategoryMetadata? {
        return if (lookCategoryAdapter.firstSelectedPosition > -1) {
            (lookCategoryAdapter.selectedItem as LookCategoryAdapter.CategoryItem?)?.category
        } else null
    }

    /**
     * Reloads the categories and rebuilds the strip on the main thread before handing off to the
     * parent. Because of Completable.defer, super.switchTabIfChanged is only called after the
     * rebuild completes, so it runs against the new adapter.
     */
    override fun switchTabIfChanged(lookData: LookTypeRequest): Completable {
        return LookCategoryUnit.getCategoriesForModes(ImmutableList.of(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.EDIT))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable { categories -> Completable.fromAction { setupCategories(categories) } }
                .andThen(Completable.defer { super.switchTabIfChanged(lookData) })
    }

    /**
     * Sets both the selected and the activated state, so drawables keyed on either one follow the
     * choice.
     */
    fun setCategorySelected(view: View, isSelected: Boolean) {
        view.isSelected = isSelected
        view.isActivated = isSelected
    }

    /**
     * Syncs the strip and buttons to the grid adapter's current look data before the parent's
     * update runs.
     */
    override fun updateUIForLookTypeNotChange(): Completable {
        val data = adapter.lookData
        updateCategoryUi(data)
        return super.updateUIForLookTypeNotChange()
    }

    /**
     * Does nothing when the activity is gone or the metadata is null. The dialog receives the
     * grid's view holder at adapterPosition, which may be null if that row is not laid out.
     */
    fun showLookDialog(guid: String, metadata: MakeupItemMetadata?, adapterPosition: Int) {
        if (!HangupListeners.isActivityAlive(activity) || metadata == null) {
            return
        }

        val activity = requireActivity()

        val nftPurchaseCenterDialog: Dialog = NftPurchaseCenterDialog(
                activity,
                metadata,
                looksGridView.findViewHolderForAdapterPosition(adapterPosition))

        // On dismiss, a look that is now unlocked is applied at its position and the hint is
        // hidden. The grid is redrawn in either case.
        nftPurchaseCenterDialog.setOnDismissListener {
            if (NftUtils.isLookUnlocked(guid)) {
                applyLookAt(adapterPosition)
                setFreeTrialVisible(false)
            }
            adapter.notifyDataSetChanged()
        }

        nftPurchaseCenterDialog.show()
    }

    /**
     * Brand campaign mode uses the plain looks adapter, and every other mode uses the
     * category-aware one.
     */
    override fun createAdapter(context: Context?, gridView: RecyclerView, clickListener: LooksImageAdapter.OnItemClickListener, longClickListener: LooksImageAdapter.OnItemLongClickListener, throttle: ViewThrottler): LooksImageAdapter<LooksImageAdapter.LookItem> {
        return if (BrandCampaignPreferences.getInstance().isBrandCampaignMode) {
            LooksImageAdapter(context, gridView, clickListener, longClickListener, throttle)
        } else {
            CategoryLooksImageAdapter(context, gridView, clickListener, longClickListener, throttle)
        }
    }

    /**
     * The is_nft_tab_but_disabled extra is removed in onPause, so this dialog shows only while the
     * extra is still on the intent.
     */
    fun handleNftDisabledIntent() {
        activity?.intent?.let { intent ->
            if (intent.getBooleanExtra("is_nft_tab_but_disabled", false)) {
                showNftUnavailableDialog()
            }
        }
    }

    fun showNftTryoutDialog(listener: DialogInterface.OnClickListener?) {
        AlertDialog.StyledBuilder(requireActivity())
                .setNoTitle()
                .setPositiveButtonRes(R.string.dialog_Ok, listener)
                .setMessageRes(R.string.cannot_try_nft_look)
                .show10()
    }

    fun showNftUnavailableDialog() {
        AlertDialog.StyledBuilder(requireActivity())
                .setNoTitle()
                .setPositiveButtonRes(R.string.dialog_Ok, null)
                .setMessageRes(R.string.nft_content_not_available)
                .show10()
    }

    /**
     * Runs on a worker thread because checkAvailability(...).get() blocks. Every throwable is
     * rethrown through Exceptions.of.
     */
    @WorkerThread
    override fun resolveLookType(isPremium: Boolean, shouldHandle: Boolean, lookGuid: String?): LookTypeRequest {
        try {
            if (MakeupLooksBottomToolbar.isIapEnabled()) {
                val result = IAPUtils.checkAvailability(BeautifierStateHelper.getLastMakeupState()).get() as IAPUtils.AvailabilityResult
                // && binds tighter than ||, so isPremium alone gives PREMIUM. Otherwise the last
                // state needs a non-empty guid other than "default_original_looks" that is
                // reported available. For example, isPremium false with guid
                // "default_original_looks" falls through.
                if (isPremium || !StringUtils2.isEmpty(BeautifierStateHelper.getLastMakeupState().lookGuid)
                        && !TextUtils.equals(BeautifierStateHelper.getLastMakeupState().lookGuid, "default_original_looks") && result.available) {
                    return LookTypeRequest(PanelDataCenter.LookType.PREMIUM)
                }
            }
            // Without IAP, or when the premium test fails, shouldHandle false gives NONE. A guid
            // gives that look's type and category, and no guid reuses the current tab's toolbar
            // state.
            return if (shouldHandle) {
                if (lookGuid != null) {
                    val categoryId = LookCategoryUnit.getCategoryIdOfLook(lookGuid)
                    val type = PanelDataCenter.getLookType2(lookGuid)
                    LookTypeRequest(type, categoryId)
                } else {
                    currentTab.dataSource.toolbarState
                }
            } else {
                LookTypeRequest(PanelDataCenter.LookType.NONE)
            }
        } catch (th: Throwable) {
            throw Exceptions.of(th)
        }
    }

    /**
     * When switchType is false it keeps the adapter's type and drops the category. Otherwise it
     * rebuilds from the last makeup state through getCurrentLookData.
     */
    @WorkerThread
    override fun createLookDataForAdapter(switchType: Boolean, adapterLookType: PanelDataCenter.LookType): LookTypeRequest {
        ThreadChecks.ensureWorkerThread()
        return if (!switchType) {
            LookTypeRequest(adapterLookType)
        } else getCurrentLookData()
    }

    /**
     * USERMADE selects favorites and PREMIUM selects premium, and both clear the strip. Every
     * other type selects the strip entry with lookData.categoryId and deselects both buttons.
     */
    fun updateCategoryUi(lookData: LookTypeRequest) {
        if (lookData.type == PanelDataCenter.LookType.USERMADE
                || lookData.type == PanelDataCenter.LookType.PREMIUM) {
            if (lookData.type == PanelDataCenter.LookType.USERMADE) {
                lookCategoryAdapter.clearSelection()
                setCategorySelected(premiumCategory, false)
                setCategorySelected(favoriteCategory, true)
            } else if (lookData.type == PanelDataCenter.LookType.PREMIUM) {
                lookCategoryAdapter.clearSelection()
                setCategorySelected(premiumCategory, true)
                setCategorySelected(favoriteCategory, false)
            }
        } else {
            // If the category is absent, pos is negative. Clearing the new flag is then skipped,
            // and scrollCategoryToPosition clamps to 0.
            val pos = lookCategoryAdapter.indexOfCategory(lookData.categoryId)
            lookCategoryAdapter.setSelectedPosition(pos)
            val holder = categoryRecyclerView.findViewHolderForAdapterPosition(pos)
            holder?.itemView?.findViewById<View>(R.id.redDot)?.visibility = View.INVISIBLE
            if (pos >= 0) {
                (lookCategoryAdapter.getItem(pos) as LookCategoryAdapter.CategoryItem)
                        .category.setNew(false)
                if ((lookCategoryAdapter.getItem(pos) as LookCategoryAdapter.CategoryItem)
                        .category.id == 7420151L) {
                    LookCategoryUnit.setHalloweenCategoryNew(false)
                }
            }
            scrollCategoryToPosition(pos)
            setCategorySelected(premiumCategory, false)
            setCategorySelected(favoriteCategory, false)
        }
        // Runs last so that the queue's source suffix reflects the selection just made.
        refreshDownloadQueue()
    }

    /**
     * Brand campaign mode hands straight to the parent's setTabHandler and skips the category
     * tabs.
     */
    fun applyLookData(lookData: LookTypeRequest) {
        if (BrandCampaignPreferences.getInstance().isBrandCampaignMode) {
            super.setTabHandler(lookData)
            return
        }

        // Constructing a tab action sets the grid adapter's mode in its init block, so the grid
        // switches sources as soon as result is created, before the old tab is deactivated.
        initAdapter()

        // NFT mode always uses NftTryLookAction, whatever type lookData carries.
        val result = if (StatusManager.getDefault().getMakeupMode() == MakeupMode.NFT) {
            NftTryLookAction()
        } else when (lookData.type) {
            PanelDataCenter.LookType.USERMADE -> FavoriteLookAction()
            PanelDataCenter.LookType.PREMIUM -> PremiumLookAction()
            else -> TryLookAction(lookData.categoryId)
        }

        // Compares data sources by identity. Each TryLookAction builds its own LookCategoryMode,
        // so moving between strip categories always attaches a fresh LooksLoadListener.
        if (this.currentTab.dataSource !== result.dataSource) {
            adapter.setDataListener(LooksLoadListener(true))
        }
        this.currentTab.deactivate()
        this.currentTab = result
        // Scrolls the look grid back to its first item after every tab switch.
        ScrollHelper.postScrollIntoViewDefault(looksGridView, 0)
    }

    /**
     * Defers the queued download tasks, then tags the queue by selection: "favorite", "premium",
     * the selected category's name (which may be null), or "" when nothing is selected. Finally it
     * switches the queue category to EDIT_LOOKS.
     */
    fun refreshDownloadQueue() {
        QueuedDownloadHelper.deferQueuedTasks()
        when (getSelectedCategoryType()) {
            LookCategoryUnit.CategoryType.FAVORITE -> QueuedDownloadHelper.setSourceSuffix("favorite")
            LookCategoryUnit.CategoryType.PREMIUM -> QueuedDownloadHelper.setSourceSuffix("premium")
            else -> if (lookCategoryAdapter.firstSelectedPosition != -1) {
                QueuedDownloadHelper.setSourceSuffix(
                        (lookCategoryAdapter.selectedItem as LookCategoryAdapter.CategoryItem?)
                                ?.category?.name)
            } else {
                QueuedDownloadHelper.setSourceSuffix("")
            }
        }
        QueuedDownloadHelper.switchCategory(QueuedDownloadHelper.QueueSourceCategory.EDIT_LOOKS)
    }

    /**
     * Type is compared by identity and category by value. For example, the same type with category
     * 5 against 7 counts as changed.
     */
    override fun isTabChanged(lookData: LookTypeRequest): Boolean {
        val current = adapter.lookData
        return lookData.type !== current.type || lookData.categoryId != current.categoryId
    }

    /**
     * Skipped once the edit activity is gone. The hidden dot stays INVISIBLE, not GONE, so the
     * layout keeps its space.
     */
    override fun setMyLooksRedDot(isVisible: Boolean) {
        if (!HangupListeners.activityAlive(editViewActivity).isAlive) {
            return
        }
        favoriteRedDot.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    override fun setPremiumRedDot(isVisible: Boolean) {
        if (!HangupListeners.activityAlive(editViewActivity).isAlive) {
            return
        }
        premiumRedDot.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Premium tab behaviour comes from the parent handler, and only the analytics tab name is set
     * here.
     */
    inner class PremiumLookAction : PremiumTab() {

        override fun logPremiumClick() {
            YMKSavingPageEvent(YMKSavingPageEvent.Operation.LOOKS_TAB_CLICK).setLookTab("premium").send()
        }
    }

    inner class FavoriteLookAction : UserMadeTab() {

        override fun logFavoriteClick() {
            YMKSavingPageEvent(YMKSavingPageEvent.Operation.LOOKS_TAB_CLICK).setLookTab("my_favorite").send()
        }
    }

    /**
     * Creating this action switches the shared grid adapter to a LookCategoryMode for categoryId
     * at once, through its init block.
     */
    open inner class TryLookAction(categoryId: Long) : BaseTab() {

        private val dataSource: LooksImageAdapter.LookMode = CategoryLooksImageAdapter.LookCategoryMode(categoryId)

        init {
            adapter.setMode(dataSource)
        }

        /**
         * Only acts when a strip category is selected and the activity is alive. The hot category
         * gets a category-wide edit URL, and any other category gets a URL carrying its id.
         */
        override fun onTryLook() {
            val item = lookCategoryAdapter.selectedItem as LookCategoryAdapter.CategoryItem?
            if (item != null) {
                if (!HangupListeners.isActivityAlive(this@EditLookPanel.activity)) {
                    return
                }

                val cat = item.category

                val url = if (cat != LookCategoryUnit.hotCategory) {
                    IAPWebStoreHelper.buildEditUrl("look", cat.id.toString(), "photoedit_try_look")
                } else {
                    IAPWebStoreHelper.buildEditUrlForCategory("look", "photoedit_try_look")
                }

                // The extras ask for the edit display type, no return to the main screen, a
                // visible premium button and the "Edit" mode, and then the IAP web view is
                // started.
                val i = ActivityLauncher.createEditOrExtraIntent(this@EditLookPanel.activity!!, url, true)
                i.putExtra("KEY_EXTRA_DOWNLOAD_DISPLAY_TYPE", MakeupItemTreeManager.DisplayMakeupType.Edit.ordinal)
                i.putExtra("KEY_EXTRA_DOWNLOAD_BACK_TO_MAIN", false)
                i.putExtra("KEY_EXTRA_DOWNLOAD_SHOW_PREMIUM_BUTTON", true)
                i.putExtra("editMode", "Edit")
                startIapWebView(i)
            }
        }

        override fun getTryKey(): String {
            return "photoedit_try_look"
        }

        override fun getSourceKey(): String {
            return "photoedit_natural"
        }

        override fun getDataSource(): LooksImageAdapter.LookMode {
            return dataSource
        }

        /**
         * Shows the "more" entry for strip categories, while the NFT subclass hides it.
         */
        override fun showTryLookBar() {
            moreItem.visibility = View.VISIBLE
        }
    }

    /**
     * The superclass init runs first and sets a category mode for id -1, and this init then
     * replaces it with NftCategoryMode, so the adapter ends up in NFT mode.
     */
    inner class NftTryLookAction : TryLookAction(-1) {

        private val emptyDataSource: LooksImageAdapter.LookMode = CategoryLooksImageAdapter.NftCategoryMode()

        init {
            adapter.setMode(emptyDataSource)
        }

        /**
         * NFT looks offer no try-look store page, so this does nothing, and the try and source
         * keys are empty.
         */
        override fun onTryLook() {
        }

        override fun getTryKey(): String {
            return ""
        }

        override fun getSourceKey(): String {
            return ""
        }

        override fun getDataSource(): LooksImageAdapter.LookMode {
            return emptyDataSource
        }

        override fun showTryLookBar() {
            moreItem.visibility = View.GONE
        }

        /**
         * Hides the free-trial hint by setting it GONE.
         */
        override fun hideFreeTrial() {
            freeTrialContainer.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.panel_edit_looks
    }

    /**
     * Tapping the hint opens the activity's purchase dialog, and errors are only logged.
     */
    fun initFreeTrialHint() {
        freeTrialContainer = rootView.findViewById(R.id.freeTrialHint)

        freeTrialTextView = rootView.findViewById(R.id.freeTrialFakeToastTextView)

        freeTrialContainer.setOnClickListener {
            if (!HangupListeners.isActivityAlive(editViewActivity)) {
                return@setOnClickListener
            }

            addDisposable2(editViewActivity!!.showPurchaseDialog(null).subscribe({ }, ErrorConsumers.LOG))
        }
    }

    /**
     * In NFT mode downloads are tagged with the NFT source type, and otherwise the parent chooses.
     */
    override fun getDownloadSourceType(): YMKPrimitiveData.SourceType {
        return if (StatusManager.getDefault().getMakeupMode() == MakeupMode.NFT) {
            YMKPrimitiveData.SourceType.NFT
        } else super.getDownloadSourceType()
    }

    fun setFreeTrialText(freeTrialText: String) {
        freeTrialTextView.text = freeTrialText
    }

    fun setFreeTrialVisible(visible: Boolean) {
        freeTrialContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Free-trial views are bound before the categories load. The load is asynchronous, so the
     * strip, the buttons and lookCategoryAdapter exist only after it completes and setupCategories
     * runs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initFreeTrialHint()
        addDisposable2(LookCategoryUnit.getCategoriesForModes(ImmutableList.of(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.EDIT))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ categories -> setupCategories(categories) }
                ) { e -> Log.errorThrowable(TAG, "init look category fail.", e) })
        handleNftDisabledIntent()
    }

    /**
     * Inflates getLayoutId's layout without attaching it and keeps the result as rootView for
     * every later lookup.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false).also {
            rootView = it
        }
    }

    override fun onLookChangedAt(position: Int, lookGuid: String) {
        // Clear the new status of the selected category once a look is changed
        if (adapter.getLook(position) != YMKPrimitiveData.LookData.ORIGINAL_LOOK) {
            // allSelectedValid guards the getItem lookup at the first selected position. If it
            // fails, no flag is cleared, but the parent still handles the change.
            if (lookCategoryAdapter.allSelectedValid()) {
                val selectedCategory = (lookCategoryAdapter.getItem(
                        lookCategoryAdapter.firstSelectedPosition) as LookCategoryAdapter.CategoryItem?)
                        ?.category
                selectedCategory?.setNew(false)

                // The category with id 7420151 also clears the separate flag kept by
                // setHalloweenCategoryNew.
                val isHalloweenCategory = (lookCategoryAdapter.getItem(
                        lookCategoryAdapter.firstSelectedPosition) as LookCategoryAdapter.CategoryItem?)
                        ?.category?.id == 7420151L

                if (isHalloweenCategory) {
                    LookCategoryUnit.setHalloweenCategoryNew(false)
                }
            }
        }
        super.onLookChangedAt(position, lookGuid)
    }

    /**
     * Removing the extra here makes the NFT-unavailable dialog one-shot for this intent.
     */
    override fun onPause() {
        activity?.intent?.removeExtra("is_nft_tab_but_disabled")
        super.onPause()
    }

    /**
     * Reads and then removes the is_nft_tab, accesscode and Guid extras on every call, so they can
     * only affect the first call after the intent arrives.
     */
    override fun canApplyAt(position: Int): Boolean {
        val look = adapter.getLook(position)
        val isNftTab = requireActivity().intent.getBooleanExtra("is_nft_tab", false)
        val accessCode = requireActivity().intent.getStringExtra("accesscode")
        requireActivity().intent.removeExtra("is_nft_tab")
        requireActivity().intent.removeExtra("accesscode")
        requireActivity().intent.removeExtra("Guid")

        // True only when the intent marks the NFT tab, carries an access code, and the look is
        // still locked.
        val code = isNftTab && !NftUtils.isLookUnlocked(look.id) && accessCode != null

        // An NFT look that can be applied is marked selected, after a try-out notice when code is
        // true. A blocked one opens the purchase dialog, first behind the notice when code is
        // true, and returns false. Non-NFT looks hide the hint and are allowed.
        if (look.sourceType == YMKPrimitiveData.SourceType.NFT) {
            return if (NftUtils.canApplyLook(look.id)) {
                if (code) {
                    showNftTryoutDialog(null)
                }
                updateSelectedLook(look.id)
                true
            } else {
                if (code) {
                    showNftTryoutDialog(DialogInterface.OnClickListener { _, _ -> showLookDialog(look.id, MakeupItemMetadata(look.metadata), adapterPosition = position) })
                } else {
                    showLookDialog(look.id, MakeupItemMetadata(look.metadata), adapterPosition = position)
                }
                false
            }
        }
        setFreeTrialVisible(false)
        return true
    }

    /**
     * Reads the look's colour-set source off the main thread. A locked NFT look shows the try-out
     * hint and is recorded as previewed the first time, and anything else hides the hint.
     */
    override fun updateSelectedLook(guid: String) {
        addDisposable2(Single.fromCallable { PanelDataCenter.getColorSetSource(guid) }
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ look ->
                    if (look.sourceType == YMKPrimitiveData.SourceType.NFT && !NftUtils.isLookUnlocked(guid)) {
                        setFreeTrialVisible(true)
                        setFreeTrialText(getString(R.string.nft_tryout_times_toast))
                        if (!NftUtils.hasPreviewedLook(guid)) {
                            addDisposable2(NftUtils.addPreviewedLook(guid, true)
                                    .subscribe(Functions.EMPTY_ACTION, ErrorConsumers.LOG))
                        }
                    } else {
                        setFreeTrialVisible(false)
                    }
                }, ErrorConsumers.LOG))
    }

    /**
     * Mirrors the non-NFT path of onPayloadDownloaded. It goes over the NFT look ids, skips stored
     * and pending ones, takes metadata from the item tree, and downloads and applies each one on
     * the main thread.
     */
    fun loadNftLooks(listener: LookDownloader.ProgressListener) {
        addDisposable2(LookCategoryUnit.getNftLookIds(listOf(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.EDIT))
                .map { apiLooks ->
                    val nftLooks = ArrayList<MakeupItemMetadata>()
                    for (apiLook in apiLooks) {
                        if (PanelDataCenter.itemExists(apiLook.guid) || adapter.isPending(apiLook.guid)) {
                            continue
                        }
                        LookCategoryUnit.getLookMetadataFromTree(apiLook)?.let { nftLooks.add(it) }
                    }
                    nftLooks
                }
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { looks -> for (l in looks) { downloadMetadataThenApply(l, listener, null) } },
                        ErrorConsumers.LOG)
        )
    }

    companion object {

        /**
         * Log tag for the category-loading and favorite-click errors.
         */
        private const val TAG = "EditLookPanel"

    }
}
