/*
 * Builds two linked horizontal strips: one of animated effects grouped by category, and one of
 * category tabs that follows it. When the activity is created, loadEffectData reads categories and
 * template records from the local database on an io thread. It merges in built-in asset effects
 * and downloadable in-place effects, then wires both adapters on the main thread and restores the
 * selection. selectEffect either applies a downloaded effect through the playback callback, or
 * starts RxJava downloads for that effect and its same-category siblings. Each archive is unzipped
 * into the local animation directory, and a retry dialog appears on failure. effectList,
 * selectedPosition and pendingPosition are shared by the row listeners, both adapters and the
 * download callbacks, which are observed on the main thread.
 */
package com.torletro.youperfect.widgetpool.textbubble.submenu

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.collage.key.CollageKey
import app.common.DialogManager
import app.common.ImageUtils2
import app.util.FileUtils2
import app.ids.AnimatedEffectFragment
import app.effect.slider.PositionCallback
import app.trial.AnimationTrialManager
import app.trial.PlaybackCallback
import app.util.ClickThrottler
import app.util.HangupListeners
import app.util.ResourceUtils
import app.util.StringUtils2
import app.appinfo.PfCommons
import quavirio.AnimatedCategoryDao
import quavirio.QuaviRioMetadataDao
import quavirio.TemplateRecord
import quavirio.TemplateRecordDao
import quavirio.AnimatedCategoryInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.SubscriptionPanelEvent
import app.ids.YmkDatabase
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CollageLayoutType
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CollageType
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.OrderType
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.unzipped.UnzippedAnimationMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.AnimatedHelper
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youperfect.domain.AnimatedEffectFavorite
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.common.CenterSmoothLinearLayout
import com.torletro.youperfect.network.dto.animatedcatagory.AnimatedCategoryMetaData
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView
import com.torletro.youperfect.pfphotoedit.MaskedPhotoClip
import com.torletro.youperfect.pfphotoedit.TextureRectangle
import com.torletro.youperfect.utility.CommonUtils
import com.torletro.youperfect.widgetpool.panel.addphotopanel.AnimationMultiLayer
import com.torletro.youperfect.widgetpool.panel.addphotopanel.EditPanel
import com.torletro.youperfect.widgetpool.panel.addphotopanel.MultiLayerPanel
import com.renvivel.model.Model
import com.pf.common.android.PackageUtils
import com.pf.common.network.DownloadTask
import com.pf.common.network.DownloadTask2
import com.pf.common.network.TypedPair
import com.pf.common.network.DownloadUnits
import com.pf.common.network.NetworkTaskManager
import com.pf.common.utility.Log
import com.pf.common.utility.NetworkUtils
import app.content.ZipUtils as Unzipper
import w.dialogs.AlertDialog
import io.reactivex.Single
import java.io.File
import java.io.FilenameFilter
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * photoEditView is read only by findCurrentEffectGuid, to find an animation clip already on the
 * photo when no row is selected. The lateinit callbacks and mPanel must be assigned through their
 * setters before the view binds or is tapped. Otherwise Kotlin throws
 * UninitializedPropertyAccessException.
 */
class EffectSubMenuFragment(
    private var photoEditView: GLPhotoEditView,
    private var effectFeature: Boolean = false,
    private val isBeautifyPanel: Boolean = false
) : Fragment() {

    /**
     * Lists held here are shared by every instance. Each effect Pair is (guid, categoryId):
     * createAssetEffectItem and createInPlaceEffectItem read first as the guid and second as the
     * category.
     */
    companion object {
        private const val TAG = "EffectSubMenuFragment"
        /**
         * Built-in effects whose files ship in the app assets. insertDefaultEffects turns each
         * into an already-downloaded, free-to-try row through createAssetEffectItem.
         */
        private val promoteEffectList: ArrayList<Pair<String, String>> =
            arrayListOf(
                Pair(
                    "8157367c-d656-420f-a267-94c5eae89c7d",
                    "13600206"
                )
            )
        /**
         * Downloadable effects that are known ahead of the database. While this list is empty, the
         * extra-effect loops in insertDefaultEffects add nothing, extraGuids is empty and
         * onSubscriptionListLoaded queries with a limit of zero.
         */
        private val extraEffectList: ArrayList<Pair<String, String>> = arrayListOf()
        /**
         * Each Triple is (categoryId, tab label, ARGB color string). The label is resolved through
         * ResourceUtils once, when the companion object is initialized.
         */
        private val defaultCategories: ArrayList<Triple<String, String, String>> =
            arrayListOf(
                Triple("13600206", ResourceUtils.getString(R.string.hot_look_category), "#FFFF8C79")
            )
        private val downloadedCategory: Triple<String, String, String> =
            Triple("Downloaded", ResourceUtils.getString(R.string.animation_category_downloaded), "#FF17C89E")

        /**
         * The getter hands out the backing list itself, so anything a caller adds or removes
         * changes the shared list seen by every instance.
         */
        val promoteEffects: ArrayList<Pair<String, String>>
            get() = promoteEffectList

        val defaultCategoryList: ArrayList<Triple<String, String, String>>
            get() = defaultCategories

        val extraEffects: ArrayList<Pair<String, String>>
            get() = extraEffectList

        /**
         * Builds a new list of guids on every read; the order follows promoteEffectList.
         */
        val promoteGuids: List<String>
            get() = promoteEffects.map { it.first }

        /**
         * Linear search by categoryId. A null result makes insertDefaultEffects fall back to the
         * generic green color and skip adding a tab.
         */
        private fun findDefaultCategory(categoryId: String): Triple<String, String, String>? {
            for (triple in defaultCategoryList) {
                if (triple.first == categoryId) {
                    return triple
                }
            }
            return null
        }

        /**
         * Recomputed on each read from allEffectPairs. addCategoryEffects uses it to keep a
         * built-in category even when the database holds no templates for it.
         */
        val allCategoryIds: List<String>
            get() = allEffectPairs().map { it.second }

        /**
         * Checked once per template in addCategoryEffects, so built-in guids are never added twice
         * from the database.
         */
        val allGuids: List<String>
            get() = allEffectPairs().map { it.first }

        /**
         * Promote pairs come first, then extra pairs. Duplicates are kept, and a fresh list is
         * returned each call.
         */
        fun allEffectPairs(): List<Pair<String, String>> {
            val allPairs = ArrayList<Pair<String, String>>()
            allPairs.addAll(promoteEffects)
            allPairs.addAll(extraEffects)
            return allPairs
        }

        /**
         * Guids of the in-place effects. addCategoryEffects uses it to force their thumbnail to
         * the bundled asset, and onSubscriptionListLoaded uses it to refresh their download info.
         */
        val extraGuids: List<String>
            get() = extraEffects.map { it.first }
    }

    /**
     * Host decision point: row taps, the try-it label and the no-effect button all ask canSelect
     * before anything is highlighted.
     */
    private lateinit var mEffectChangeListener: PositionCallback
    /**
     * Receives the file paths of a ready effect in onFileReady. A true result is what lets
     * selectEffect and onInPlaceDownloadResult commit the selection.
     */
    private lateinit var mAnimationEffectClicker: PlaybackCallback

    /**
     * Used by launchSubscription to show the trial screen and by notifyAnimatedHelper as the
     * preview target.
     */
    lateinit var rootParentFragment: AnimatedEffectFragment
    private lateinit var mSubMenuView: View
    /**
     * Memo of id to View for findViewByIdCached. It is cleared in onDestroyView, so views from a
     * torn-down hierarchy are not handed out again.
     */
    private val viewCache = mutableMapOf<Int, View>()

    private var effectSelectAdapter: EffectSelectAdapter? = null
    private var categoryAdapter: CategoryAdapter? = null
    /**
     * Its context creates both layout managers in setupAdapters. When it is a MultiLayerPanel,
     * setSelectedEffect also toggles its applied and apply-enabled state.
     */
    lateinit var mPanel: EditPanel

    private var effectSelectRecycler: RecyclerView? = null
    private var effectCategoryRecycler: RecyclerView? = null
    private var initDisposable: io.reactivex.disposables.Disposable? = null

    var scale = 1f
    /**
     * Flat list mixing effect rows with EffectDividerItem separators. initDataInBackground assigns
     * it once. setupAdapters passes this same reference to EffectSelectAdapter, so every in-place
     * insert or remove below must be paired with a notify call.
     */
    private var effectList = ArrayList<EffectItem2>()
    /**
     * One entry per tab, in tab order. Filled only during init, and indexOfCategory maps a
     * categoryId to its index here.
     */
    private val categoryList = ArrayList<CategoryItem>()
    /**
     * Lookup used by downloadEffect. addCategoryEffects registers in-place rows here, and
     * onSubscriptionListLoaded re-registers the extra guids; a guid missing here makes
     * downloadEffect fail.
     */
    private val effectsByGuid = HashMap<String, EffectItem2>()
    /**
     * Query key for animated-content template records in download order, used only by
     * onSubscriptionListLoaded.
     */
    private val queryParams =
        CollageKey(
            OrderType.Download,
            CategoryType.ANIMATEDCONTENT,
            CollageType.NONE,
            CollageLayoutType.OVERLAY
        )

    var favorite: AnimatedEffectFavorite? = null
        private set
    /**
     * Index into effectList of the applied row, or -1 for none. The favorite handlers shift it
     * when rows are inserted or removed above it.
     */
    private var selectedPosition = -1
    /**
     * Row waiting for its own download. onInPlaceDownloadResult applies the effect only if this
     * still equals that row's position. Because setSelectedEffect resets it to -1, picking
     * anything else cancels the automatic apply.
     */
    private var pendingPosition = -1
    /**
     * Consumed by setListPosition2, which blanks it only once the guid is found in effectList.
     */
    private var deeplinkEffectGuid: String? = null
    private var updateDisposable: io.reactivex.disposables.Disposable? = null
    /**
     * Holds every download subscription. onDestroy clears it, which disposes downloads still
     * running and leaves the container usable.
     */
    private val downloadDisposables = io.reactivex.disposables.CompositeDisposable()

    /**
     * Guids with a download in flight. selectEffect and releaseSameCategory check it so a guid is
     * never downloaded twice at once; onDownloadFinally removes the guid again.
     */
    private val downloadingGuids = HashSet<String>()
    /**
     * Holds the categoryId last pushed to the tab bar. The scroll listener compares against it so
     * the tabs move only when the visible category actually changes.
     */
    private var currentGuid = ""

    /**
     * Opened on first use, which is normally the io-thread load in loadPromoteSources.
     */
    private val writableDatabase: SQLiteDatabase by lazy { YmkDatabase.getWritableDatabase() }
    /**
     * Set by getAndSet in showDownloadFailDialog and reset by every dialog exit path, so at most
     * one failure dialog is open.
     */
    private var retryDialogShowing = AtomicBoolean(false)

    /**
     * Receives row events from EffectSelectAdapter and keeps effectList, selectedPosition and the
     * adapter in step.
     */
    private val itemListener = object : EffectItemListener {
        // Only records the index; applying the effect goes through PositionCallback and
        // selectEffect.
        override fun onPositionChanged(position: Int) {
            selectedPosition = position
        }

        // Only InPlaceEffectItem rows are deleted; any other row type is ignored. The guid goes to
        // the playback callback before the row and its effectsByGuid entry are dropped.
        override fun onItemRemoved(position: Int) {
            val effectItem = effectList[position]
            when (effectItem) {
                is InPlaceEffectItem -> {
                    mAnimationEffectClicker.onStage(effectItem.guid)
                    effectsByGuid.remove(effectItem.guid)
                    effectList.removeAt(position)
                    effectSelectAdapter?.notifyItemRemoved(position)
                    // Any current selection is cleared, because removing a row shifts every later
                    // index.
                    if (selectedPosition != -1) selectEffect(-1, false)
                    // Once no row is both removable and downloaded, the playback callback's
                    // onStart is called.
                    if (!hasRemovableDownloadedItem()) mAnimationEffectClicker.onStart()
                }
            }
        }

        // Puts a copy of the row at the head with categoryId "Favorite" and a pink color, plus a
        // divider below the favorites when the list had none. Example: [A, B] with B tapped and
        // selectedPosition 1 gives [divider, A, B], then [B', divider, A, B]. insertCount is 2, so
        // selectedPosition becomes 3 and still points at B.
        override fun onFavoriteAdded(effectItemId: String): Boolean {
            var insertCount = 1
            val firstItem = effectList[0]
            // If the head is already a Favorite row or a divider, only the copy is inserted and
            // insertCount stays 1. The new divider takes the first row's category and color.
            if (firstItem !is EffectDividerItem && firstItem.categoryId != "Favorite") {
                insertCount = 2
                effectList.add(
                    0, EffectDividerItem(
                        "", "",
                        "", "", false, false,
                        false, "", 0, false,
                        false, firstItem.categoryId, firstItem.color
                    )
                )
            }
            // The index is searched after the divider insert, so it points at the row being copied
            // in the current list.
            effectList[getIndexOfEffectList(effectItemId)].let { effectItem ->
                val updatedItem = when (effectItem) {
                    is InPlaceEffectItem -> {
                        // The copy keeps the download state and progress but is unselected. Being
                        // a new object, its flags are kept in step only by the loops that match on
                        // guid.
                        InPlaceEffectItem(
                            effectItem.guid, effectItem.thumbPath, effectItem.effectPath,
                            effectItem.jsonFilePath, effectItem.promote, effectItem.freeTry,
                            effectItem.downloaded, effectItem.downloadUrl, effectItem.fileSize,
                            false, effectItem.removable, effectItem.downloading,
                            effectItem.progress, "Favorite", "#FFF23B77", true
                        )
                    }
                    else -> {
                        EffectItem2(
                            effectItem.guid, effectItem.thumbPath, effectItem.effectPath,
                            effectItem.jsonFilePath, effectItem.promote, effectItem.freeTry,
                            effectItem.downloaded, effectItem.downloadUrl, effectItem.fileSize,
                            false, effectItem.removable, "Favorite", "#FFF23B77", true
                        )
                    }
                }
                effectList.add(0, updatedItem)
            }
            effectSelectAdapter?.notifyItemRangeInserted(0, insertCount)
            // Flags every row sharing the guid, original and copy, so both carry the favorite
            // mark.
            for (i in 0 until effectList.size) {
                if (effectList[i].guid == effectItemId) {
                    effectList[i].favoriteItem = true
                }
            }
            // Rows above the selection were inserted, so the selected index moves down by the same
            // count.
            if (selectedPosition != -1) selectedPosition += insertCount
            // The non-empty payload makes bound rows go through the partial onBindViewHolder path.
            effectSelectAdapter?.notifyItemRangeChanged(0, effectList.size, 1)
            favorite?.addFavorite(effectItemId)
            return true
        }

        // Clears the favorite flag on every row with this guid, then removes the first match,
        // which is the copy at the head. Example: [B', divider, A, B] with selectedPosition 3
        // gives [divider, A, B], then [A, B]. The diff is 2, so selectedPosition drops to 1.
        override fun onFavoriteRemoved(effectItemId: String) {
            var i = 0
            while (i < effectList.size) {
                if (effectList[i].guid == effectItemId) {
                    effectList[i].favoriteItem = false
                    effectSelectAdapter?.notifyItemChanged(i)
                }
                i++
            }
            val removeAtPosition = getIndexOfEffectList(effectItemId)
            effectList.removeAt(removeAtPosition)
            effectSelectAdapter?.notifyItemRemoved(removeAtPosition)
            favorite?.removeFavorite(effectItemId)
            var selecteItemPositionDiff = 1
            // A divider at index 0 means no favorite copy remains above it, so the separator is
            // removed too and the selection shifts by one more.
            if (effectList[0] is EffectDividerItem) {
                effectList.removeAt(0)
                effectSelectAdapter?.notifyItemRemoved(0)
                selecteItemPositionDiff = 2
                // When tab 0 was highlighted, the highlight moves to index 1.
                if (categoryAdapter?.getSelectedPosition() == 0) categoryAdapter?.setSelectedPosition(
                    1
                )
            }
            effectSelectAdapter?.notifyItemRangeChanged(0, effectList.size, 1)
            // If the removed copy was the selected row, the selection moves to the next row with
            // the same guid, found by a fresh search.
            if (selectedPosition == removeAtPosition) {
                val newSelectedPosition =
                    getIndexOfEffectList(effectItemId)
                onPositionChanged(newSelectedPosition)
                effectSelectAdapter?.selectItem(newSelectedPosition)
            } else if (selectedPosition > removeAtPosition) selectedPosition -= selecteItemPositionDiff
        }
    }

    /**
     * Syncs the tab bar to the effect strip, but only for user-driven scrolls. Dragging turns
     * syncing on, settling keeps the previous value, and idle turns it off, so programmatic
     * scrolls from setSelectedEffect do not move the tabs.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        private var isSmoother = false
        // X position, in pixels, that a row's right edge must reach for that row to count as the
        // current one.
        private val THRESHOLD: Int = ResourceUtils.getDimensionPixelSize(R.dimen.t57dp) / 2

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> isSmoother = false
                RecyclerView.SCROLL_STATE_DRAGGING -> isSmoother = true
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (!isSmoother) return
            val layoutManager = effectSelectRecycler?.layoutManager as LinearLayoutManager
            var position = layoutManager.findFirstVisibleItemPosition()
            var crossHalf = false
            // Walk from the first visible item until one crosses the threshold, then sync the category bar
            while (!crossHalf && position <= effectList.size - 1) {
                val child = layoutManager.findViewByPosition(position)
                if (child != null) {
                    // Example: with THRESHOLD 60, a row at x=-100 and width 90 ends at -10, so the
                    // walk continues. A row at x=-10 and width 90 ends at 80 and is taken.
                    crossHalf = child.x + child.width >= THRESHOLD
                    if (crossHalf) {
                        val catIndex =
                            indexOfCategory(effectList[position].categoryId)
                        // A row whose category has no tab gives -1 and is ignored. An unchanged
                        // category skips the tab update, so each crossing scrolls the tab bar only
                        // once.
                        if (catIndex >= 0 && currentGuid != effectList[position].categoryId) {
                            scrollCategoryRecycler(catIndex)
                            categoryAdapter?.setSelectedPosition(catIndex)
                            currentGuid = effectList[position].categoryId
                        }
                    }
                } else {
                    // A position with no laid-out view is skipped and the walk goes on to the next
                    // index.
                    crossHalf = false
                }
                position++
            }
        }
    }
    /**
     * Tab taps scroll the tab into view and jump the effect strip to that category. Returning true
     * lets CategoryAdapter move its highlight; false leaves it unchanged.
     */
    private val categoryItemListener = object : CategorySelectListener {
        override fun onCategorySelected(position: Int): Boolean {
            scrollCategoryRecycler(position)
            currentGuid = categoryList[position].categoryId
            return scrollEffectListToCategory(position)
        }
    }

    /**
     * Needs the view returned by onCreateView; called from onActivityCreated, after it exists.
     */
    private fun findRecyclerViews() {
        effectSelectRecycler = view?.findViewById(R.id.effectSelectRecycleView)
        effectCategoryRecycler = view?.findViewById(R.id.effectCategoryRecycleView)
    }

    /**
     * The no-effect button is cast to RelativeLayout, so the layout must declare that type. Its
     * taps go through PositionCallback rather than straight to selectEffect.
     */
    private fun setupListeners() {
        (findViewByIdCached(R.id.no_effect_btn) as RelativeLayout)
            .setOnClickListener { onNoEffectClicked(it) }
        effectSelectRecycler?.addOnScrollListener(scrollListener)
    }

    /**
     * -1 is the no-effect position, which selectEffect handles by clearing the selection.
     */
    private fun onNoEffectClicked(v: View) {
        mEffectChangeListener.canSelect(-1)
    }

    /**
     * Views are found and listeners attached before loading, because updateCurrentEffectAfterInit
     * needs both recyclers to exist.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        findRecyclerViews()
        setupListeners()
        // Both handlers only log. The disposable is kept so onDestroy can cancel a load still
        // running.
        initDisposable = loadEffectData().subscribe(
            { logActivityCreated() },
            { error -> logUpdateCurrentEffectError(error) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mSubMenuView = inflater.inflate(R.layout.animation_submenu_effect, container, false)
        return mSubMenuView
    }

    /**
     * Cancels the init load, any update and every download, so no callback touches effectList
     * after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        pendingPosition = -1
        initDisposable?.dispose()
        updateDisposable?.dispose()
        downloadDisposables.clear()
    }

    /**
     * Recomputed on every resume so a purchase made elsewhere shows at once. setNotSubscribed
     * redraws only when the value changes.
     */
    override fun onResume() {
        super.onResume()
        effectSelectAdapter?.setNotSubscribed(
            !IAPInfo.getInstance().isSubscribed() && PackageUtils.isIapSupported() && !StoreProvider.CURRENT.isChina()
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onStart() {
        super.onStart()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * A missing view or unknown id returns null and is not cached, so a later call tries again.
     */
    fun findViewByIdCached(id: Int): View? {
        var view: View? = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id) ?: return null
            viewCache[id] = view
        }
        return view
    }

    /**
     * Updates every in-place row with the guid, favorite copy included. The "progressBar" payload
     * takes the partial bind path, which multiplies progress by 100, so 0.42 shows as 42.
     */
    fun setDownloadProgress(effectItemId: String, progress: Float) {
        for (i in 0 until effectList.size) {
            val effectItem = effectList[i]
            if (effectItem.guid == effectItemId && effectItem is InPlaceEffectItem) {
                effectItem.progress = progress
                effectSelectAdapter?.notifyItemChanged(i, "progressBar")
            }
        }
    }

    /**
     * Selectable means the guid is present and the row is not free-to-try. selectEffect uses this
     * to decide what a second tap on the selected row does.
     */
    fun isEffectSelectable(effectItemId: String?): Boolean {
        val position = getIndexOfEffectList(effectItemId)
        return position >= 0 && position < effectList.size && !effectList[position].freeTry
    }

    /**
     * False when no promote order is stored, because the safe calls yield null and null == true is
     * false.
     */
    fun isInPromoteOrder(guid: String): Boolean {
        val order = IAPPrefHelper.getPromoteEffectOrder()
        return order?.list?.any { it == guid } == true
    }

    /**
     * true scrolls smoothly. false jumps so the row starts at (screen width - t113dp) / 2 from the
     * left, centering a row that wide; for example, 1080 px and 300 px give an offset of 390.
     */
    fun scrollEffectRecycler(position: Int, isItemPositionPrieOk: Boolean) {
        effectSelectRecycler?.apply {
            if (isItemPositionPrieOk) {
                smoothScrollToPosition(position)
            } else {
                val offset: Int = (CommonUtils.getScreenSize(requireContext())[0]
                        - ResourceUtils.getDimensionPixelSize(R.dimen.t113dp)) / 2
                val linearLayoutManager = this.layoutManager as LinearLayoutManager
                linearLayoutManager.scrollToPositionWithOffset(position, offset)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun selectEffect(position: Int, enableLogService: Boolean): Boolean {
        return when {
            // Out-of-range positions return false with no side effects.
            position >= effectList.size -> false
            position < -1 -> false
            // -1 clears the selection and tells the playback callback whether logging is on.
            position == -1 -> {
                setSelectedEffect(position, true)
                mAnimationEffectClicker.onEnabledChanged(enableLogService)
                if (enableLogService) {
                    sendUseCountlyEvent("no_effect")
                }
                false
            }
            // Tapping the already-selected row of a non-free effect reports visibility false to
            // the playback callback instead of reapplying it.
            position == selectedPosition && isEffectSelectable(effectList[position].guid) -> {
                mAnimationEffectClicker.onVisibilityChanged(false)
                false
            }
            selectedPosition == position -> true
            else -> {
                val effectItem = effectList[position]
                Log.debug(
                    TAG, "onEffectItemClick(): effectItem guid = ${effectItem.guid}, category id = ${effectItem.categoryId}"
                )
                // Not downloaded: the position is remembered as pending so the finished download
                // can apply it. Same-category siblings are then prefetched whether or not this row
                // started a new download.
                if (!effectItem.downloaded) {
                    pendingPosition = position
                    val guid = effectItem.guid
                    if (!downloadingGuids.contains(guid)) {
                        // Rows with downloaded false are treated as InPlaceEffectItem; asset and
                        // unzipped rows are built with downloaded true.
                        val inPlaceItem = effectItem as InPlaceEffectItem
                        if (!inPlaceItem.downloading) {
                            inPlaceItem.downloading = true
                            downloadingGuids.add(guid)
                            // Results are observed on the main thread because the callbacks edit
                            // effectList and the adapter. doFinally clears the downloading flags
                            // on success, error or disposal.
                            downloadDisposables.add(downloadEffectItem(effectItem)
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .doFinally { onDownloadFinally(effectItem as InPlaceEffectItem) }
                                .subscribe({
                                    onInPlaceDownloadResult(position, effectItem, enableLogService, it)
                                }, {
                                    onInPlaceDownloadError(position, it)
                                }))
                        }
                    }
                    releaseSameCategory(effectItem, position)
                } else {
                    // Downloaded: siblings are prefetched first. The selection changes only if the
                    // playback callback accepts the files.
                    releaseSameCategory(effectItem, position)
                    if (mAnimationEffectClicker
                            .onFileReady(
                                effectItem.effectPath,
                                effectItem.jsonFilePath,
                                effectItem.guid
                            )
                    ) {
                        setSelectedEffect(position, true)
                        currentGuid = effectList[position].categoryId
                        if (enableLogService) {
                            sendUseCountlyEvent(effectItem.guid)
                        }
                        return true
                    }
                }
                false
            }
        }
    }

    /**
     * Builds a ready-to-use row for a bundled effect. The thumbnail defaults to thumbnail.png but
     * is replaced by any asset whose name contains "thumbnail" in any case, with the last match
     * winning. Image and JSON paths point into the asset animation directory, and the row is
     * marked free-to-try and downloaded, with no URL.
     */
    fun createAssetEffectItem(
        item: Pair<String, String>,
        color: String
    ): EffectItem2 {
        var thumbPath: String
        val effectPath: String
        val guid = item.first
        val assetManager = PfCommons.getAppContext().assets
        val assetsPath = AnimationMultiLayer.assetAnimationDir

        thumbPath = AnimationMultiLayer.assetAnimationDir + guid + File.separator + "thumbnail.png"
        if (assetManager != null) {
            // Path relative to the asset root
            val prefix: String = (assetsPath + guid).substring(22)
            val tempList: Array<String> = assetManager.list(prefix)!!
            for (filename in tempList) {
                if (filename.lowercase(Locale.US).contains("thumbnail")) {
                    thumbPath = (AnimationMultiLayer.assetAnimationDir + guid + File.separator + filename)
                }
            }
        }
        effectPath =
            AnimationMultiLayer.assetAnimationDir + guid + File.separator + "image.png"

        val jsonFilePath =
            AnimationMultiLayer.assetAnimationDir + guid + File.separator + "AnimatedContent.json"
        val categoryId = item.second

        // Positional arguments: promote false, freeTry true, downloaded true, empty URL, size 0,
        // unselected, not removable.
        return EffectItem2(
            guid, thumbPath, effectPath, jsonFilePath, false, true, true, "",
            0, false, false, categoryId, color
        )
    }

    /**
     * Thumbnail and JSON come from the assets; the image comes from the local download directory.
     * The row counts as downloaded when downloadedFilesName holds an entry named exactly the guid,
     * as saveDownloadedEffect's unzip folder is. A live DownloadUnits entry under the same key
     * downloadEffect uses marks the row downloading and carries its progress.
     */
    fun createInPlaceEffectItem(
        item: Pair<String, String>,
        color: String,
        downloadedFilesName: ArrayList<String>
    ): InPlaceEffectItem {
        val guid = item.first
        var downloading = false
        var progress = 0f
        DownloadUnits.getUnit(CommonUtils.getDownloadKey("animation_" + guid))
            ?.let {
                progress = it.progress.toFloat()
                downloading = true
            }
        val thumbPath = AnimationMultiLayer.assetAnimationDir + guid + File.separator + "thumbnail.png"
        val effectPath = AnimationMultiLayer.localAnimationDir + guid + File.separator + "image.png"
        val jsonFilePath =
            AnimationMultiLayer.assetAnimationDir + guid + File.separator + "AnimatedContent.json"

        val downloaded = downloadedFilesName.contains(guid)
        val categoryId = item.second
        return InPlaceEffectItem(
            guid, thumbPath, effectPath, jsonFilePath, false, true,
            downloaded, "", 0, false, false,
            downloading, progress,
            categoryId, color
        )
    }

    /**
     * Used for rows without a download URL. It first fetches server info for all extra guids, then
     * continues on an io thread to refresh their URLs in onSubscriptionListLoaded and download the
     * one requested.
     */
    fun downloadInPlaceAnimation(effectItemId: String): Single<TypedPair.FilePair> =
        AnimatedHelper.getQuaviRioFiles(
            extraGuids, CategoryType.ANIMATEDCONTENT, "2.0"
        ).observeOn(io.reactivex.schedulers.Schedulers.io())
            .flatMap { subscriptionList ->
                onSubscriptionListLoaded(effectItemId, subscriptionList)
            }

    /**
     * A smooth scroll brings the tab into view. Otherwise the tab's start is placed at half the
     * screen width, 540 px on a 1080 px screen.
     */
    fun scrollCategoryRecycler(position: Int, isSmooth: Boolean = true) {
        effectCategoryRecycler?.apply {
            if (isSmooth) {
                smoothScrollToPosition(position)
            } else {
                val offsetOfCenter: Int = CommonUtils.getScreenSize(requireContext())[0] / 2
                val linearLayoutManager = this.layoutManager as LinearLayoutManager
                linearLayoutManager.scrollToPositionWithOffset(position, offsetOfCenter)
            }
        }
    }

    /**
     * Single place that commits a selection to all views. It resets pendingPosition, so a download
     * still running will no longer auto-apply.
     */
    fun setSelectedEffect(position: Int, scrollRecycler: Boolean) {
        selectedPosition = position
        pendingPosition = -1

        if (position != -1) {
            scrollEffectRecycler(position, scrollRecycler)
            setNoEffectButtonSelected(false)
            effectSelectAdapter?.selectItem(position)
            (mPanel as? MultiLayerPanel)?.let {
                // A MultiLayerPanel is marked applied, and its apply control is enabled only when
                // its layer view has no animation; a null layer view counts as none.
                it.setEffectApplied(true)
                it.setApplyEnabled(!(it.getLayerView()?.hasAnimation() ?: false))
            }
            val categoryId = effectList[position].categoryId
            val categoryPosition = indexOfCategory(categoryId)
            // A category without a tab leaves the tab bar untouched.
            if (categoryPosition >= 0) {
                scrollCategoryRecycler(categoryPosition)
                categoryAdapter?.setSelectedPosition(categoryPosition)
            }
        } else {
            // -1 lights the no-effect button, unhighlights every row and disables apply on a
            // MultiLayerPanel.
            setNoEffectButtonSelected(true)
            effectSelectAdapter?.clearSelection()
            (mPanel as? MultiLayerPanel)?.setEffectApplied(false)
            (mPanel as? MultiLayerPanel)?.setApplyEnabled(false)
        }
    }

    /**
     * Only guids registered in effectsByGuid can download; any other guid yields an error Single.
     * The archive is saved as localAnimationDir/<name>.zip, where File.name keeps only the last
     * path segment. Any synchronous exception is also turned into an error Single, so the caller's
     * error handler runs.
     */
    fun downloadEffect(effectItemId: String): Single<TypedPair.FilePair> {
        var ret: Single<TypedPair.FilePair>
        try {
            val effectItem: EffectItem2? = effectsByGuid[effectItemId]
            ret = if (effectItem != null) {
                val destination = File(AnimationMultiLayer.localAnimationDir + File("$effectItemId.zip").name)
                val url = effectItem.downloadUrl
                val file = destination.name
                val directory = destination.parent
                val downloadId = CommonUtils.getDownloadKey("animation_" + effectItemId)
                val task = AnimatedHelper.createDownload(
                    url, file, directory,
                    downloadId, effectItem.fileSize, NetworkTaskManager.TaskPriority.NORMAL
                )
                // Progress is subscribed separately from the result, so rows update while the
                // returned Single is still pending.
                observeDownload(task, effectItem)
                task.observeDefault()
            } else {
                Single.error(RuntimeException("guid is not in list"))
            }
        } catch (e: Exception) {
            ret = Single.error(e)
        }
        return ret
    }

    /**
     * Picks the row to restore: first a pending deeplink guid, then the effect currently on the
     * photo. With neither, it clears the selection, jumps the strip to the fixed category's block
     * and highlights tab 0.
     */
    fun setListPosition2() {
        Log.verbose(
            TAG, "setListPosition(): deeplinkEffectGuid = $deeplinkEffectGuid, getCurrentEffectGuid() = ${findCurrentEffectGuid()}"
        )
        selectedPosition = when {
            !StringUtils2.isEmpty(deeplinkEffectGuid) -> {
                val index =
                    getIndexOfEffectList(deeplinkEffectGuid)
                // The deeplink is blanked only when found, so a guid not yet in the list is tried
                // again on the next call.
                if (index != -1) deeplinkEffectGuid = ""
                index
            }
            else -> { // Otherwise, select the effect last applied on the photo.
                // With nothing selected, getCurrentCategoryId returns "", so this matches by guid
                // alone.
                getIndexOfEffectInCategory(findCurrentEffectGuid(), getCurrentCategoryId())
            }
        }
        Log.verbose(
            TAG, "setListPosition(): mSelectedPosition = $selectedPosition"
        )
        if (selectedPosition == -1) {
            setSelectedEffect(-1, false)
            // When the category has no tab, the strip scrolls to tab index 1 instead.
            val categoryIndex = indexOfCategory("13600206")
            val offset = 1
            scrollEffectListToCategory(
                if (categoryIndex < 0) offset else categoryIndex
            )
            categoryAdapter?.setSelectedPosition(0)
        } else {
            setSelectedEffect(selectedPosition, false)
            val categoryIndex = indexOfCategory(effectList[selectedPosition].categoryId)
            scrollCategoryRecycler(categoryIndex, false)
            categoryAdapter?.setSelectedPosition(categoryIndex)
        }
    }

    /**
     * Rows without a URL go through the metadata refresh in downloadInPlaceAnimation; the rest
     * download directly. The file result is mapped through saveDownloadedEffect, so success means
     * unzipped. subscribeOn(io) keeps the unzip off the main thread.
     */
    fun downloadEffectItem(effectItem: EffectItem2): Single<Boolean> {
        val downloadTask = when {
            effectItem.downloadUrl.isEmpty() -> {
                downloadInPlaceAnimation(effectItem.guid)
            }
            else -> {
                downloadEffect(effectItem.guid)
            }
        }
        return downloadTask.map { filePair -> saveDownloadedEffect(effectItem, filePair) }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

    @SuppressLint("CheckResult")
    fun releaseSameCategory(effectItem: EffectItem2, position: Int) {
        for (otherItem in getSameCategoryItems(effectItem)) {
            if (!otherItem.downloaded && otherItem !is EffectDividerItem && !downloadingGuids.contains(otherItem.guid)) {
                val otherInPlaceItem = otherItem as InPlaceEffectItem
                if (!otherInPlaceItem.downloading) {
                    otherInPlaceItem.downloading = true
                    downloadingGuids.add(otherItem.guid)
                    downloadDisposables.add(downloadEffectItem(otherItem)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doFinally { onDownloadFinally(otherItem as InPlaceEffectItem) }
                        .subscribe({
                            // Success only flips downloaded flags. On error, the row index is
                            // looked up again at that moment, because favorites may have shifted
                            // the list.
                            markSameCategoryDownloaded(otherItem, it)
                        }, { error ->
                            onSameCategoryDownloadError(getIndexOfEffectList(otherItem.guid), error)
                        }))
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun observeDownload(task: DownloadTask?, effectItem: EffectItem2) {
        task?.observeOn({ onDownloadProgress(effectItem, it) }, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            ?.subscribe(
                io.reactivex.internal.functions.Functions.emptyConsumer(),
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    /**
     * Index of the tab with this categoryId, or -1 when there is none.
     */
    private fun indexOfCategory(categoryId: String): Int {
        for (i in 0 until categoryList.size)
            if (categoryList[i].categoryId == categoryId) return i
        return -1
    }

    fun launchSubscription(activity: FragmentActivity?, guidInfo: String) {
        // Shows the try-before-buy screen on the parent fragment, then records a
        // subscription-panel event for the animation page.
        rootParentFragment.showTryBeforeBuy(null)
        SubscriptionPanelEvent.Builder().withPage("photoedit_animation_panel").send()
    }

    /**
     * The empty string means "no category filter" to getIndexOfEffectInCategory.
     */
    fun getCurrentCategoryId(): String = if (selectedPosition != -1) {
        effectList[selectedPosition].categoryId
    } else {
        ""
    }

    /**
     * Returns the selected row's guid when there is one. Otherwise it scans the photo's texture
     * list from index currentObjCount downward, returning the guid of the first MaskedPhotoClip
     * that is an animation clip, or null.
     */
    fun findCurrentEffectGuid(): String? {
        if (selectedPosition != -1) {
            return effectList[selectedPosition].guid
        }
        for (i in photoEditView.currentObjCount downTo 0) {
            val r: TextureRectangle = photoEditView.textureRectangleList[i]
            if (r is MaskedPhotoClip) {
                if (r.isAnimationClip()) {
                    return r.guid
                }
            }
        }
        return null
    }

    /**
     * First row matching the guid, and the category when one is given. Example: a guid as a
     * Favorite copy at 0 and in its own category at 3 gives 3 with that category, and 0 with "".
     */
    fun getIndexOfEffectInCategory(guid: String?, categoryId: String): Int {
        for (i in 0 until effectList.size)
            if (if (categoryId.isNotEmpty())
                    (effectList[i].guid == guid) && (effectList[i].categoryId == categoryId)
                else (effectList[i].guid == guid)
            ) return i
        return -1
    }

    /**
     * First match wins, so a favorite copy at the head is found before the original row.
     */
    private fun getIndexOfEffectList(guid: String?): Int {
        for (i in 0 until effectList.size)
            if (effectList[i].guid == guid) return i
        return -1
    }

    /**
     * Index of the first row tagged with the category. Dividers carry the category of the block
     * they open, so this usually lands on the block's divider.
     */
    fun indexOfCategoryIn(infoList: ArrayList<EffectItem2>, categoryId: String): Int {
        for (i in 0 until infoList.size)
            if (infoList[i].categoryId == categoryId) return i
        return -1
    }

    /**
     * Unzips into localAnimationDir/<guid>; that folder name is what later marks the guid as
     * downloaded. The archive is deleted on success and on failure. Any exception is logged and
     * returns false, which onInPlaceDownloadResult turns into the retry dialog.
     */
    private fun saveDownloadedEffect(effectItem: EffectItem2, file: TypedPair.FilePair): Boolean {
        val unzipFolder = File("${AnimationMultiLayer.localAnimationDir}${effectItem.guid}")
        return try {
            Unzipper.unzip(unzipFolder, file.file)
            if (file.file.exists()) {
                FileUtils2.deleteFile(file.file)
            }
            true
        } catch (e: Exception) {
            Log.errorThrowable(TAG, "unzip fail", e)
            if (file.file.exists()) {
                FileUtils2.deleteFile(file.file)
            }
            false
        }
    }

    /**
     * Template records are queried with a limit equal to the extra effect count. When any exist,
     * each extra guid is re-registered from effectList with its URL and size from stored metadata,
     * so downloadEffect can find it.
     */
    private fun onSubscriptionListLoaded(guid: String, subscriptionList: List<*>): Single<TypedPair.FilePair> {
        val records = TemplateRecordDao.queryByType(writableDatabase, queryParams, extraEffectList.size)
        if (records != null && !records.isEmpty()) {
            // Refresh download info of the extra in-place effects
            for (pairKey in extraGuids) {
                effectsByGuid[pairKey] = effectList[getIndexOfEffectList(pairKey)]
                effectsByGuid[pairKey]?.let {
                    val downUri = QuaviRioMetadataDao.queryMetadata(writableDatabase, 0L, pairKey).downloadUri.toString()
                    it.downloadUrl = downUri
                    it.fileSize = QuaviRioMetadataDao.queryMetadata(writableDatabase, 0L, pairKey).downloadFileSize
                }
            }
        }
        // Continues with the ordinary download, which errors if the guid is still unregistered.
        return downloadEffect(guid)
    }

    /**
     * Runs on the main thread through doFinally. It clears the spinner flag, refreshes the row and
     * releases the guid, so a retry can start a new download.
     */
    fun onDownloadFinally(effectItem: InPlaceEffectItem) {
        effectItem.downloading = false
        val position = getIndexOfEffectList(effectItem.guid)
        if (effectList[position] is InPlaceEffectItem) {
            effectSelectAdapter?.notifyItemChanged(position)
        }
        downloadingGuids.remove(effectItem.guid)
    }

    /**
     * success is false when unzipping failed. The row then stays undownloaded and the retry
     * dialog appears.
     */
    fun onInPlaceDownloadResult(position: Int, effectItem: EffectItem2, enableLogService: Boolean, success: Boolean) {
        if (success) {
            // Only apply if the user has not picked another item meanwhile
            if (pendingPosition == position) {
                if (mAnimationEffectClicker.onFileReady(
                        effectItem.effectPath,
                        effectItem.jsonFilePath,
                        effectItem.guid
                    )
                ) {
                    setSelectedEffect(position, true)
                    currentGuid = effectList[position].categoryId
                    effectSelectAdapter?.selectItem(position)
                    if (enableLogService) sendUseCountlyEvent(effectItem.guid)
                }
            }
            // Every row sharing the guid is marked downloaded, even if the user moved on, so a
            // later tap applies it at once.
            for (i in 0 until effectList.size) {
                val item = effectList[i]
                if (item.guid == effectItem.guid && item is InPlaceEffectItem) {
                    item.downloaded = true
                }
            }
        } else {
            postDownloadFailDialog(position)
        }
    }

    /**
     * Logs the failure, then shows the retry dialog for the same position.
     */
    fun onInPlaceDownloadError(position: Int, error: Throwable) {
        Log.errorThrowable(TAG, "download fail", error)
        postDownloadFailDialog(position)
    }

    /**
     * A failed unzip of a sibling changes nothing and shows no dialog; only success flips every
     * matching in-place row.
     */
    fun markSameCategoryDownloaded(otherItem: EffectItem2, success: Boolean) {
        if (success) {
            for (i in 0 until effectList.size) {
                val item = effectList[i]
                if (item.guid == otherItem.guid && item is InPlaceEffectItem) {
                    item.downloaded = true
                }
            }
        }
    }

    /**
     * A sibling's transport error is logged and shown with the retry dialog, at the index found
     * when the error arrived.
     */
    fun onSameCategoryDownloadError(position: Int, error: Throwable) {
        Log.errorThrowable(TAG, "download same category fail", error)
        postDownloadFailDialog(position)
    }

    /**
     * Posts to the UI thread because the dialog needs it, whichever thread reports the failure.
     */
    fun postDownloadFailDialog(position: Int) {
        PfCommons.runOnUiThread { showDownloadFailDialog(position) }
    }

    private fun showDownloadFailDialog(position: Int) {
        // getAndSet makes several failures arriving together show one dialog. It runs only once
        // the fragment and activity are known to be alive.
        if (HangupListeners.isFragmentAlive(this) && HangupListeners.isActivityAlive(activity) && !retryDialogShowing.getAndSet(true)) {
            // The message reflects the network state when the dialog opens: a generic download
            // failure if online, a no-network notice otherwise.
            AlertDialog.StyledBuilder(activity as Activity)
                .setNoTitle()
                .setNegativeButtonRes(R.string.dialog_Ok) { _, _ -> retryDialogShowing.set(false) }
                .setPositiveButtonRes(R.string.more_retry) { _, _ ->
                    retryDialogShowing.set(false)
                    // Retry re-runs selectEffect on the same position with logging on, which
                    // starts a new download if the row is still undownloaded.
                    selectEffect(position, true)
                }
                .setMessageRes(if (NetworkUtils.isNetworkAvailable()) R.string.library_picker_template_download_fail else R.string.network_not_available)
                .setOnDismissListener { retryDialogShowing.set(false) }
                .show()
        }
    }

    /**
     * Forwards the download's progress value to every row with that guid.
     */
    fun onDownloadProgress(effectItem: EffectItem2, progress: TypedPair.ProgressPair) {
        setDownloadProgress(effectItem.guid, progress.progress.toFloat())
    }

    /**
     * Rows in the same category with a different guid, dividers included; releaseSameCategory
     * filters the dividers out.
     */
    fun getSameCategoryItems(effectItem: EffectItem2): List<EffectItem2> {
        val sameCategoryItems = mutableListOf<EffectItem2>()
        for (i in effectList.indices) {
            val otherItem = effectList[i]
            if (otherItem.categoryId == effectItem.categoryId &&
                otherItem.guid != effectItem.guid
            ) {
                sameCategoryItems.add(otherItem)
            }
        }
        return sameCategoryItems
    }

    /**
     * An empty guid falls back to the current effect guid, which may be null.
     */
    fun notifyAnimatedHelper(addedGuid: String) {
        if (StringUtils2.isEmpty(addedGuid)) {
            AnimatedHelper.updateAnimationEffectPreviewInfo(effectList, findCurrentEffectGuid(), rootParentFragment)
        } else {
            AnimatedHelper.updateAnimationEffectPreviewInfo(effectList, addedGuid, rootParentFragment)
        }
    }

    @UiThread
    fun setupAdapters(element: ArrayList<EffectItem2>?) {
        if (element != null) {
            val hostActivity = requireActivity()
            val selectMode = true
            val eventListener = itemListener
            effectSelectAdapter = EffectSelectAdapter(hostActivity, element, selectMode, eventListener)
            effectSelectRecycler?.apply {
                layoutManager = CenterSmoothLinearLayout(mPanel.context, LinearLayoutManager.HORIZONTAL, false)
                adapter = effectSelectAdapter
                (adapter as EffectSelectAdapter).mOnEffectChangeListener = mEffectChangeListener
            }
        }
        categoryAdapter = CategoryAdapter(categoryList, categoryItemListener)
        effectCategoryRecycler?.apply {
            adapter = categoryAdapter
            layoutManager = CenterSmoothLinearLayout(mPanel.context, LinearLayoutManager.HORIZONTAL, false)
        }
    }

    /**
     * Cold Completable: nothing runs until it is subscribed. It asks DialogManager for a progress
     * dialog with a 500 ms timeout, builds the data on io, switches to the main thread to wire
     * adapters and restore the selection, and hides the dialog in doFinally.
     */
    fun loadEffectData(): io.reactivex.Completable {
        DialogManager.getInstance().showWithTimeout(activity, null, 500L)
        return initDataSingle()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doFinally {
                DialogManager.getInstance().hideIfNotPaused(activity)
            }
            .map { updateCurrentEffectAfterInit(it) }
            .ignoreElement()
    }

    private fun initDataSingle(): Single<Boolean> {
        return Single.fromCallable { initDataInBackground() }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

    /**
     * Builds the list only while effectList is empty, so repeated loads keep the existing rows.
     * Database categories are added first, then the built-in effects are spliced in.
     */
    private fun initDataInBackground(): Boolean {
        if (effectList.isEmpty()) {
            val selectorOrder: ArrayList<EffectItem2> = ArrayList()
            loadPromoteSources(selectorOrder)
            insertDefaultEffects(selectorOrder)
            Log.debug(TAG, "initData() init end")
            // Assigned on the io thread; updateCurrentEffectAfterInit reads it after observeOn
            // moves to the main thread.
            effectList = selectorOrder
        }
        return true
    }

    /**
     * Wires the adapters before setListPosition2, because selecting a row notifies the effect
     * adapter.
     */
    private fun updateCurrentEffectAfterInit(it: Boolean): Boolean {
        setupAdapters(effectList)
        Log.verbose(TAG, "updateCurrentEffect(): mEffectList.size = ${effectList.size}")
        setListPosition2()
        return it
    }

    /**
     * Jumps the strip to the first row of the category, inset by half of t49dp. It returns false
     * for a position outside categoryList or a category with no rows.
     */
    private fun scrollEffectListToCategory(position: Int): Boolean {
        if (categoryList.size > position && position >= 0) {
            val categoryId = categoryList[position].categoryId
            val index = indexOfCategoryIn(effectList, categoryId)
            if (index >= 0) {
                (effectSelectRecycler?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                    index, ResourceUtils.getDimensionPixelSize(R.dimen.t49dp) / 2
                )
                return true
            }
        }
        return false
    }

    /**
     * True when any row is both removable and downloaded; onItemRemoved checks this after a
     * delete.
     */
    private fun hasRemovableDownloadedItem(): Boolean {
        for (item in effectList) {
            if (item.removable && item.downloaded) {
                return true
            }
        }
        return false
    }

    /**
     * Looks up the button on mSubMenuView directly rather than through the view cache.
     */
    fun setNoEffectButtonSelected(select: Boolean) {
        mSubMenuView.findViewById<View>(R.id.no_effect_btn).isSelected = select
    }

    fun setShowDeleteButtons(showDeleteButtons: Boolean) {
        effectSelectAdapter?.setShowDeleteButtons(showDeleteButtons)
    }

    fun setAttachTabTocEffectChangeListener(listener: PositionCallback) {
        mEffectChangeListener = listener
    }

    fun setEffectClicker(listener: PlaybackCallback) {
        mAnimationEffectClicker = listener
    }

    fun setDeeplinkEffectGuid(guid: String?) {
        deeplinkEffectGuid = guid
    }

    fun setPendingPosition(position: Int) {
        pendingPosition = position
    }

    fun resetPendingPosition() {
        pendingPosition = -1
    }

    /**
     * Holds the same list instance as the fragment, so edits there appear here once notified. The
     * fragment installs mOnEffectChangeListener before rows bind.
     */
    class EffectSelectAdapter(
        private var context: Context,
        private var effectList: List<EffectItem2>,
        private var notSubscribed: Boolean,
        private val onItemListener: EffectItemListener
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var showDeleteButtons: Boolean = false
        lateinit var mOnEffectChangeListener: PositionCallback
        /**
         * Wraps delete taps through throttleClick.
         */
        private var imageLoader = ClickThrottler()

        /**
         * Notifies only rows whose selected flag actually changes.
         */
        fun clearSelection() {
            for (i in 0 until effectList.size) {
                if (effectList[i].selected) {
                    effectList[i].selected = false
                    this.notifyItemChanged(i)
                }
            }
        }

        fun setShowDeleteButtons(showDeleteButtons: Boolean) {
            this.showDeleteButtons = showDeleteButtons
            this.notifyDataSetChanged()
        }

        /**
         * Redraws only when the flag actually changes.
         */
        fun setNotSubscribed(notSubscribed: Boolean) {
            if (this.notSubscribed != notSubscribed) {
                this.notSubscribed = notSubscribed
                this.notifyDataSetChanged()
            }
        }

        /**
         * Keeps at most one row selected, then notifies only the newly selected row.
         */
        fun selectItem(position: Int) {
            clearSelection()
            effectList[position].selected = true
            this.notifyItemChanged(position)
        }

        class EffectItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val rootView: View = itemView
            val effectIcon: ImageView = itemView.findViewById(R.id.effect_icon)
            val selectItemView: View = itemView.findViewById(R.id.effect_select_item_view)
            val downloadContainer: View = itemView.findViewById(R.id.effect_download_container)
            val progressBar: ProgressBar = itemView.findViewById(R.id.effect_progress)
            val downloadButton: View = itemView.findViewById(R.id.effect_download_button)
            val categoryColorBar: ImageView = itemView.findViewById(R.id.effect_category_color_bar)
            val hotIcon: View = itemView.findViewById(R.id.effect_hot_icon)
            val tryIt: View = itemView.findViewById(R.id.effect_try_it)
            val deleteIcon: View = itemView.findViewById(R.id.effect_delete_icon)
            val favoriteIcon: View = itemView.findViewById(R.id.effect_favorite_ico)
        }

        class DividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val dividerView: View = itemView.findViewById(R.id.dividerView)
        }

        /**
         * The view type comes from getItemViewType: divider rows get the divider layout, and every
         * other row gets the effect layout.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == ListItem.EFFECT_DIVIDER.type) {
                DividerViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.animation_effect_divider, viewGroup, false))
            } else {
                EffectItemViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.animation_effect_item, viewGroup, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Reads the item at adapterPosition, the holder's current index.
            val effectItem = effectList[holder.adapterPosition]
            when {
                holder is DividerViewHolder && effectItem is EffectDividerItem -> {
                    // Paints the divider's background drawable with the category's ARGB string
                    // through Color.parseColor.
                    val drawable = holder.dividerView.background as GradientDrawable
                    drawable.setColor(Color.parseColor(effectItem.color))
                }
                holder is EffectItemViewHolder -> {
                    val url = effectItem.thumbPath
                    ImageUtils2.loadInto(url, holder.effectIcon, R.drawable.img_preloading_animation, true)
                    holder.selectItemView.isActivated = effectItem.selected
                    holder.selectItemView.visibility = if (effectItem.selected) View.VISIBLE else View.INVISIBLE
                    holder.favoriteIcon.visibility = if (effectItem.favoriteItem) View.VISIBLE else View.GONE
                    when (effectItem) {
                        is InPlaceEffectItem -> {
                            // Three download states: downloaded hides all download widgets,
                            // downloading shows the progress bar at progress × 100, and otherwise
                            // the download button shows.
                            if (effectItem.downloaded) {
                                holder.downloadContainer.visibility = View.GONE
                                holder.downloadButton.visibility = View.GONE
                            } else if (effectItem.downloading) {
                                holder.downloadContainer.visibility = View.VISIBLE
                                holder.downloadButton.visibility = View.GONE
                                holder.progressBar.progress = (effectItem.progress * 100).toInt()
                            } else {
                                holder.downloadContainer.visibility = View.GONE
                                holder.downloadButton.visibility = View.VISIBLE
                            }
                        }
                        else -> {
                            holder.downloadContainer.visibility = View.GONE
                            holder.downloadButton.visibility = View.GONE
                        }
                    }

                    // Non-free rows get the hot badge while upsell is allowed, and the try-it
                    // label shows only on the selected row.
                    if (!effectItem.freeTry && AnimationTrialManager.isUpsellAllowed()) {
                        holder.hotIcon.visibility = View.VISIBLE
                        holder.tryIt.visibility = if (holder.selectItemView.isActivated) View.VISIBLE else View.GONE
                    } else {
                        holder.hotIcon.visibility = View.GONE
                        holder.tryIt.visibility = View.GONE
                    }
                    val drawable = holder.categoryColorBar.background as GradientDrawable
                    drawable.setColor(Color.parseColor(effectItem.color))

                    // A tap asks PositionCallback.canSelect first; only when it agrees is the row
                    // highlighted and its index sent to the fragment.
                    holder.rootView.setOnClickListener {
                        val listener = mOnEffectChangeListener
                        if (listener.canSelect(holder.adapterPosition)) {
                            selectItem(holder.adapterPosition)
                            onItemListener.onPositionChanged(holder.adapterPosition)
                        }
                    }

                    // Favorite toggle listener; created but not attached to any view
                    object : View.OnLongClickListener {
                        override fun onLongClick(v: View): Boolean {
                            if (effectItem.favoriteItem) {
                                onItemListener.onFavoriteRemoved(effectItem.guid)
                            } else {
                                onItemListener.onFavoriteAdded(effectItem.guid)
                            }
                            return true
                        }
                    }
                    // The try-it label only asks canSelect; it changes no highlight here.
                    holder.tryIt.setOnClickListener { mOnEffectChangeListener.canSelect(holder.adapterPosition) }
                    // delete button
                    if (effectItem.removable && effectItem.downloaded && showDeleteButtons) {
                        // A delete icon appears only for removable, downloaded rows while delete
                        // mode is on, and its tap removes the row at adapterPosition.
                        holder.deleteIcon.visibility = View.VISIBLE
                        holder.deleteIcon.setOnClickListener(imageLoader.throttleClick {
                            onItemListener.onItemRemoved(holder.adapterPosition)
                        })
                    } else {
                        holder.deleteIcon.visibility = View.GONE
                    }
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            // Partial bind used by the progress and range-changed payloads. Only download widgets
            // of in-place rows are refreshed; other rows keep what they showed.
            if (payloads.isEmpty())
                onBindViewHolder(holder, position)
            else {
                when {
                    holder is EffectItemViewHolder &&
                            effectList[position] is InPlaceEffectItem -> {
                        val updatedItem = effectList[position] as InPlaceEffectItem
                        if (updatedItem.downloaded) {
                            holder.downloadContainer.visibility = View.GONE
                            holder.downloadButton.visibility = View.GONE
                        } else if (updatedItem.downloading) {
                            holder.downloadContainer.visibility = View.VISIBLE
                            holder.downloadButton.visibility = View.GONE
                            holder.progressBar.progress =
                                ((effectList[position] as InPlaceEffectItem).progress * 100).toInt()
                        } else {
                            holder.downloadContainer.visibility = View.GONE
                            holder.downloadButton.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

        override fun getItemCount(): Int = effectList.size

        /**
         * Divider rows get EFFECT_DIVIDER; every other row type gets EFFECT_ITEM.
         */
        override fun getItemViewType(position: Int): Int =
            if (effectList[position] is EffectDividerItem) ListItem.EFFECT_DIVIDER.type
            else ListItem.EFFECT_ITEM.type
    }

    /**
     * Tab strip; the selected tab is drawn filled with its category color.
     */
    class CategoryAdapter(
        private var categories: List<CategoryItem>,
        private val onCategoryItemEvent: CategorySelectListener
    ) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {
        /**
         * Starts at 1, so the second tab is highlighted until setSelectedPosition runs.
         */
        private var selectedCategoryPosition: Int = 1

        class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val rootView: View = itemView
            val itemBackground: View = itemView.findViewById(R.id.itemBackground)
            val categoryText: TextView = itemView.findViewById(R.id.txtCategory)
            val newIcon: ImageView = itemView.findViewById(R.id.newIcon)
            val favoriteIcon: ImageView = itemView.findViewById(R.id.imgFavorite)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CategoryViewHolder {
            val layoutId = R.layout.animation_category_item
            val parent = viewGroup.context
            val layoutView = LayoutInflater.from(parent).inflate(layoutId, viewGroup, false)
            return CategoryViewHolder(layoutView)
        }

        /**
         * The selected tab is bold white text on its category color. Every other tab is normal
         * black text on a transparent background.
         */
        override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
            val categoryItem = categories[position]
            val bgColor = (holder.itemBackground.background as GradientDrawable)
            val premiumColorId = Color.TRANSPARENT
            if (selectedCategoryPosition == position) {
                holder.categoryText.setTypeface(null, Typeface.BOLD)
                holder.categoryText.setTextColor(Color.WHITE)
                bgColor.setColor(Color.parseColor(categoryItem.color))
            } else {
                holder.categoryText.setTypeface(null, Typeface.NORMAL)
                holder.categoryText.setTextColor(Color.BLACK)
                bgColor.setColor(premiumColorId)
            }

            // Left and right margin
            if (position == 0) {
                // Only the first tab gets new layout params, with a start margin of t10dp and an
                // end margin of t5dp.
                val layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )
                layoutParams.setMarginStart(ResourceUtils.getDimensionPixelSize(R.dimen.t10dp))
                layoutParams.setMarginEnd(ResourceUtils.getDimensionPixelSize(R.dimen.t5dp))
                holder.rootView.layoutParams = layoutParams
            }
            // A category named "Favorite" shows the heart icon instead of text.
            if (categoryItem.text == "Favorite") {
                holder.categoryText.text = ""
                holder.favoriteIcon.visibility = View.VISIBLE
            } else {
                holder.categoryText.text = categoryItem.text
                holder.favoriteIcon.visibility = View.GONE
            }

            holder.newIcon.visibility = if (categoryItem.isNew) View.VISIBLE else View.GONE
            // The listener captures the bind-time position. The highlight moves only when the
            // fragment found rows for that category.
            holder.rootView.setOnClickListener {
                if (onCategoryItemEvent.onCategorySelected(position)) {
                    setSelectedPosition(position)
                }
            }
        }

        override fun getItemCount(): Int = categories.size

        /**
         * Rebinds both the old and new tab. Since this adapter has no payload overload, the
         * payload still leads to a full bind.
         */
        fun setSelectedPosition(currentSelectedPosition: Int) {
            val prevSelectedPosition = this.selectedCategoryPosition
            this.selectedCategoryPosition = currentSelectedPosition
            this.notifyItemChanged(prevSelectedPosition, 1)
            this.notifyItemChanged(currentSelectedPosition, 1)
        }

        fun getSelectedPosition(): Int = selectedCategoryPosition
    }

    /**
     * Mutable row model shared by the fragment and the adapter. categoryId and color place the row
     * under a tab. Rows with downloaded true are passed straight to onFileReady when selected.
     */
    open class EffectItem2(
        var guid: String, var thumbPath: String, var effectPath: String, var jsonFilePath: String,
        var promote: Boolean, var freeTry: Boolean, var downloaded: Boolean,
        var downloadUrl: String = "", var fileSize: Int = 0, var selected: Boolean,
        var removable: Boolean = false, var categoryId: String = "", var color: String,
        var favoriteItem: Boolean = false
    ) {
        /**
         * Thumbnail URI string from metadata, or "" when there is none; set by addCategoryEffects.
         */
        var uri: String? = null
    }

    /**
     * Row that may still need a download. downloading and progress drive the spinner, and only
     * this type can be deleted or refreshed by the progress payload.
     */
    class InPlaceEffectItem(guid: String, thumbPath: String, effectPath: String, jsonFilePath: String, promote: Boolean,
                            freeTry: Boolean, downloaded: Boolean, downloadUrl: String = "", fileSize: Int = 0,
                            selected: Boolean = false, removable: Boolean = false, var downloading: Boolean,
                            var progress: Float, categoryId: String = "", color: String = "",
                            favoriteItem: Boolean = false) : EffectItem2(guid, thumbPath, effectPath,
                                                                          jsonFilePath, promote, freeTry,
                                                                          downloaded, downloadUrl, fileSize,
                                                                          selected, removable, categoryId,
                                                                          color, favoriteItem
    )

    /**
     * Separator row. Only categoryId and color are read: the color for drawing, and the category
     * so block lookups land on it.
     */
    class EffectDividerItem(guid: String = "", thumbPath: String = "", effectPath: String = "",
                            jsonFilePath: String = "", promote: Boolean = false, freeTry: Boolean = false,
                            downloaded: Boolean = false, downloadUrl: String = "", fileSize: Int = 0,
                            selected: Boolean = false, removable: Boolean = false, categoryId: String = "",
                            color: String = "") : EffectItem2(guid, thumbPath, effectPath,
                                                              jsonFilePath, promote, freeTry,
                                                              downloaded, downloadUrl, fileSize,
                                                              selected, removable, categoryId,
                                                              color
    )

    /**
     * One tab: categoryId links it to rows, text is the label or "Favorite", and color fills it
     * when selected.
     */
    class CategoryItem(val categoryId: String, val text: String, val color: String, val isNew: Boolean)

    /**
     * Values returned by getItemViewType and checked in onCreateViewHolder.
     */
    enum class ListItem(val type: Int) {
        EFFECT_ITEM(0), EFFECT_DIVIDER(1)
    }

    /**
     * Row callbacks from EffectSelectAdapter back to the fragment.
     */
    interface EffectItemListener {
        fun onPositionChanged(position: Int)
        fun onItemRemoved(position: Int)
        fun onFavoriteAdded(effectItemId: String): Boolean
        fun onFavoriteRemoved(effectItemId: String)
    }

    /**
     * Tab callback. Its result decides whether CategoryAdapter moves the highlight.
     */
    interface CategorySelectListener {
        fun onCategorySelected(position: Int): Boolean
    }

    class ThumbnailFileFilter : FilenameFilter {
        /**
         * Accepts any name ending in ".png", case-sensitive; the first match is taken as a
         * thumbnail image.
         */
        override fun accept(dir: File?, name: String?): Boolean = (name != null) && name.endsWith(".png")
    }

    fun createFileFilter(): FilenameFilter = ThumbnailFileFilter()

    /**
     * Adds a category block when it has templates or holds a built-in effect. A divider is added
     * only when rows already exist, and the tab is added even if every template is filtered out.
     * Templates are skipped when they are built-in, have a blacklisted subtype or lack file
     * metadata, and are kept only if free-to-try or premium is unlocked.
     */
    fun addCategoryEffects(effectItemList: ArrayList<EffectItem2>, templateList: List<TemplateRecord>, categoryId: String, categoryName: String, categoryColor: String, downloadedFileList: ArrayList<String>) {
        if (templateList.isNotEmpty() || allCategoryIds.contains(categoryId)
        ) {
            if (effectItemList.isNotEmpty()) {
                effectItemList.add(
                    EffectDividerItem(
                        "", "", "",
                        "", false, false, false,
                        "", 0, false,
                        false, categoryId, categoryColor
                    )
                )
            }
            categoryList.add(CategoryItem(categoryId, categoryName, categoryColor, false))
            for (template in templateList) {
                // Built-in effects are inserted separately
                if (!allGuids.contains(template.guid)
                ) {
                    val metadata = QuaviRioMetadataDao.queryMetadata(
                        writableDatabase, template.tid, template.guid
                    )
                    val metadataSubType = metadata?.subType
                    // Kept when the subtype is empty, the blacklist is switched off, or the
                    // subtype is not in the skipped set.
                    if (StringUtils2.isEmpty(metadataSubType) ||
                        !PreferenceHelper.isSubtypeBlackListEnabled() || !IAPWebStoreHelper.skippedSubTypes.contains(metadataSubType)
                    ) {
                        val fileMetadata = template.metadata
                        if (fileMetadata != null) {
                            val effectPath = AnimationMultiLayer.localAnimationDir + template.guid + File.separator + "image.png"
                            val jsonFilePath = AnimationMultiLayer.localAnimationDir + template.guid + File.separator + "AnimatedContent.json"
                            val unzipped = fileMetadata as UnzippedAnimationMetadata
                            val imageFile = unzipped.getFile(UnzippedAnimationMetadata.FileType.IMAGE)
                            val imageName = unzipped.file.listFiles(createFileFilter())?.get(0)
                            val downloadPath = unzipped.file.path
                            val thumbPath: String
                            // Thumbnail priority: the bundled asset for extra guids, then a png in
                            // the unzipped folder, then a png in the local download folder (or its
                            // default thumbnail.png), then the remote thumbnail URI.
                            if (extraGuids.contains(template.guid)) {
                                thumbPath = (AnimationMultiLayer.assetAnimationDir + template.guid + File.separator + "thumbnail.png")
                            } else if (imageName != null && imageName.exists()) {
                                thumbPath = (imageName.path)
                            } else if (downloadedFileList.contains(template.guid)) {
                                val parent = AnimationMultiLayer.localAnimationDir + template.guid + File.separator
                                thumbPath = File(parent).listFiles(createFileFilter())?.get(0)?.path
                                    ?: (AnimationMultiLayer.localAnimationDir + template.guid + File.separator + "thumbnail.png")
                            } else {
                                thumbPath = metadata?.thumbnailUri?.toString() ?: ""
                            }

                            val isTrial = metadata?.isFreeTry ?: false
                            // Rows that are neither free-to-try nor unlocked by premium are left
                            // out entirely.
                            if (isTrial || CommonUtils.isPremiumUnlocked()
                            ) {
                                val promote = isInPromoteOrder(template.guid)
                                // A live DownloadUnits entry means a download survived from
                                // earlier, so the row starts with its spinner and progress.
                                var downloading = false
                                var progress = 0f
                                DownloadUnits.getUnit(CommonUtils.getDownloadKey("animation_" + template.guid))?.let {
                                    progress = it.progress.toFloat()
                                    downloading = true
                                }

                                val effectItem: EffectItem2
                                // A png in the unzipped folder means the files are on disk, so a
                                // plain downloaded row is built. Otherwise an InPlaceEffectItem is
                                // built and registered in effectsByGuid with its URL and size for
                                // downloadEffect.
                                if (imageName != null && imageName.exists()) {
                                    val imageFileName = imageFile?.path ?: ""
                                    val compositeFileName = downloadPath + File.separator + "AnimatedContent.json"
                                    effectItem = EffectItem2(
                                        template.guid,
                                        thumbPath,
                                        imageFileName,
                                        compositeFileName,
                                        false,
                                        isTrial,
                                        true,
                                        "",
                                        0,
                                        false,
                                        false,
                                        categoryId,
                                        categoryColor
                                    )
                                } else {
                                    val alreadyDownloaded = downloadedFileList.contains(template.guid)
                                    val inPlaceItem = InPlaceEffectItem(
                                        template.guid,
                                        thumbPath,
                                        effectPath,
                                        jsonFilePath,
                                        promote,
                                        isTrial,
                                        alreadyDownloaded,
                                        "",
                                        0,
                                        false,
                                        false,
                                        downloading,
                                        progress,
                                        categoryId,
                                        categoryColor
                                    )
                                    inPlaceItem.downloadUrl = metadata?.downloadUri.toString()
                                    inPlaceItem.fileSize = metadata?.downloadFileSize ?: 0
                                    effectsByGuid[template.guid] = inPlaceItem
                                    effectItem = inPlaceItem
                                }
                                effectItem.uri = metadata?.thumbnailUri?.toString() ?: ""
                                effectItemList.add(effectItem)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Two modes. With rows already loaded, built-ins are spliced into existing categories or given
     * new blocks. With none, the list is built only from defaultCategories, each with its promote
     * effects and then its extra effects.
     */
    private fun insertDefaultEffects(effectItemList: ArrayList<EffectItem2>) {
        val localPath = AnimationMultiLayer.localAnimationDir
        val downloadedFileList = ArrayList<String>()
        // Folder names in the local animation directory are the guids already unzipped; a missing
        // directory leaves the list empty.
        val downloadedFiles = File(localPath).listFiles()
        if (downloadedFiles != null) {
            for (file in downloadedFiles) {
                downloadedFileList.add(file.name)
            }
        }

        if (effectItemList.size > 0) {
            // Promote effects go to index 0, so with several, the last one processed ends up
            // first.
            for (effectItemId in promoteEffectList) {
                val categoryIdIndex = indexOfCategory(effectItemId.second)
                if (categoryIdIndex >= 0) {
                    // Add animated effect into existing category
                    effectItemList.add(
                        0, createAssetEffectItem(effectItemId, categoryList[categoryIdIndex].color)
                    )
                } else {
                    // When the category has no tab and is not a default one, a divider carrying
                    // the category is appended at the end and the item is put at the head, both
                    // with the fallback color.
                    val patch = findDefaultCategory(effectItemId.second)
                    if (patch == null) {
                        effectItemList.add(
                            EffectDividerItem(
                                "", "", "",
                                "", false, false, false, "", 0, false,
                                false, effectItemId.second, "#FF17C89E"
                            )
                        )
                        effectItemList.add(0, createAssetEffectItem(effectItemId, "#FF17C89E"))
                    } else {
                        // The divider and then the item go to index 0, giving [item, divider, …],
                        // and the tab is added first. Example: [X, Y] becomes [P, divider, X, Y].
                        effectItemList.add(
                            0,
                            EffectDividerItem(
                                "", "", "",
                                "", false, false, false, "", 0, false,
                                false, patch.first, patch.third
                            )
                        )
                        effectItemList.add(
                            0,
                            createAssetEffectItem(effectItemId, patch.third)
                        )
                        categoryList.add(0, CategoryItem(patch.first, patch.second, patch.third, false))
                    }
                }
            }
            for (effectItemId in extraEffectList) {
                val categoryIdIndex = indexOfCategory(effectItemId.second)
                if (categoryIdIndex >= 0) {
                    // Inserts at the start of the next tab's block, so the item ends up last in
                    // its own category; for the last tab it is appended. Example: tabs [c1, c2]
                    // with c2's rows starting at 5 put an extra c1 effect at 5.
                    val pos = if (categoryIdIndex < (categoryList.size - 1)) {
                        indexOfCategoryIn(
                            effectItemList, categoryList[(categoryIdIndex + 1)].categoryId
                        )
                    } else {
                        effectItemList.size
                    }
                    effectItemList.add(
                        pos, createInPlaceEffectItem(effectItemId, categoryList[categoryIdIndex].color, downloadedFileList)
                    )
                } else {
                    val patch = findDefaultCategory(effectItemId.second)
                    if (patch == null) {
                        effectItemList.add(
                            EffectDividerItem(
                                "", "", "", "", false,
                                false, false, "",
                                0, false, false, effectItemId.second, "#FF17C89E"
                            )
                        )
                        effectItemList.add(createInPlaceEffectItem(effectItemId, "#FF17C89E", downloadedFileList))
                    } else {
                        effectItemList.add(
                            EffectDividerItem(
                                "", "", "", "", false,
                                false, false, "",
                                0, false, false, patch.first, patch.third
                            )
                        )
                        effectItemList.add(createInPlaceEffectItem(effectItemId, patch.third, downloadedFileList))
                    }
                }
            }
        } else {
            // Fresh list: each default category gets a tab, a divider when rows already exist,
            // then its promote and extra effects in list order.
            for (defaultItem in defaultCategories) {
                categoryList.add(CategoryItem(defaultItem.first, defaultItem.second, defaultItem.third, false))
                if (effectItemList.isNotEmpty()) {
                    effectItemList.add(
                        EffectDividerItem(
                            "", "", "",
                            "", false, false, false,
                            "", 0, false,
                            false, defaultItem.first, defaultItem.third
                        )
                    )
                }
                for (e in promoteEffectList) {
                    if (e.second == defaultItem.first) effectItemList.add(
                        createAssetEffectItem(e, defaultItem.third)
                    )
                }
                for (e in extraEffectList) {
                    if (e.second == defaultItem.first) effectItemList.add(
                        createInPlaceEffectItem(e, defaultItem.third, downloadedFileList)
                    )
                }
            }
        }
    }

    /**
     * For each stored category: parse its JSON metadata, fall back to the green color when the
     * color is empty, load its template records and add its block.
     */
    private fun insertCategoryEffects(effectItemList: ArrayList<EffectItem2>, categoryList: ArrayList<AnimatedCategoryInfo>, downloadedFileList: ArrayList<String>) {
        for (animatedCategoryInfo in categoryList) {
            val animatedCategoryMetaData = Model.parseFromJSON(
                AnimatedCategoryMetaData::class.java, animatedCategoryInfo.jsonString
            )
            if (animatedCategoryMetaData.color == "") {
                animatedCategoryMetaData.color = "#FF17C89E"
            }
            Log.verbose(TAG, "insertCategoryList(): animatedCategoryInfo = ${animatedCategoryInfo.guid}")
            val templateList = TemplateRecordDao.findByCategory(
                writableDatabase, animatedCategoryMetaData.categoryId
            )
            addCategoryEffects(effectItemList, templateList,
                animatedCategoryMetaData.categoryId, animatedCategoryMetaData.name, animatedCategoryMetaData.color, downloadedFileList
            )
        }
    }

    @WorkerThread
    fun loadPromoteSources(effectItemList: ArrayList<EffectItem2>) {
        val downloadedFileList = ArrayList<String>()
        val localPath = AnimationMultiLayer.localAnimationDir
        val downloadedFiles = File(localPath).listFiles()
        if (downloadedFiles != null) {
            for (file in downloadedFiles) {
                downloadedFileList.add(file.name)
            }
        }
        val allCategoryList = AnimatedCategoryDao.instance.findAll(writableDatabase)
        val hotList = ArrayList<AnimatedCategoryInfo>()
        for (categoryInfo in allCategoryList) {
            val metaData = Model.parseFromJSON(AnimatedCategoryMetaData::class.java, categoryInfo.jsonString)
            if (metaData.categoryId == "13600206") {
                hotList.add(categoryInfo)
            }
        }
        // Removes the hot entries by equality, so that category is not added twice.
        allCategoryList.removeAll(hotList)
        insertCategoryEffects(effectItemList, hotList, downloadedFileList)
        Log.verbose(TAG, "initPromoteSource(): insert hot list end")
        insertCategoryEffects(effectItemList, allCategoryList, downloadedFileList)
        Log.verbose(TAG, "initPromoteSource(): insert allCategoryList end")
    }

    private fun sendUseCountlyEvent(animationEffectName: String) {
        Log.debug("XOXO", "sendUseCountlyEvent: ")
    }

    private fun logActivityCreated() {
        Log.debug(TAG, "onActivityCreated(): init finished!")
    }

    private fun logUpdateCurrentEffectError(error: Throwable) {
        Log.errorThrowable(TAG, "updateCurrentEffect error!", error)
    }
}
