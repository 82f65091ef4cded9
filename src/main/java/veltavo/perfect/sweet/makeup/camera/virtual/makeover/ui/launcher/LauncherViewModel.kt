/*
 * Backs the makeup app's launcher screen by loading, caching and refreshing each content section
 * and reporting what the user sees and taps. Most sections come from the repositories through
 * liveData builders or a mediator that emit a LiveData of the list; a low-memory restriction or a
 * China store build makes them emit an empty list. refreshAll, refreshBCData and triggerRefresh
 * ask the repositories for fresh data, and the nested LiveData then deliver it. Click and show
 * handlers find an item's index in the current list and send a one-based position with the event
 * through the tracker. Overlap checks and a few plain flags hold UI state that outlives the
 * fragment's view.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher

import android.app.Application
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherNewBannerBottomEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.repository.bc.DefaultBCRepository
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.repository.nonbc.LauncherLookRepository
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LowMemoryRestriction
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VersionUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo

import com.torletro.beautycircle.BcLib
import com.torletro.beautycircle.utility.AccountManager
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log

import app.content.LocaleHelper
import app.content.Result2

import app.database.bc.DatabaseBCRefreshSettings as RefreshSettingsEntity

import app.launcher.BCItem
import app.launcher.LauncherCountlyTracker

import app.launcher2.LauncherEditorChoiceItem
import app.launcher2.topButtons
import app.launcher2.LauncherADUnitItem
import app.launcher2.LauncherBCItem
import app.launcher2.LauncherViewHolder
import app.launcher2.LauncherLiveShowItem
import app.launcher2.LauncherLookItem
import app.launcher2.LauncherSocialKitItem
import app.launcher2.LauncherTopButton
import app.launcher2.topButtons

import app.util.BooleanUtils

import ycl.daltarex.model.Live
import ycl.daltarex.model.network.NetworkLive

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LauncherViewModel(
    val bcRepository: DefaultBCRepository,
    private val launcherLookRepository: LauncherLookRepository,
    val launcherCountly: LauncherCountlyTracker,
    application: Application
) : AndroidViewModel(application) {
    var isRestored = false
    var isLauncherShown = false
    var isFeedShown = false

    /**
     * Snapshots of the region and server mode, taken at construction; updateNetworkStatus compares
     * against them to tell when a reload is needed.
     */
    private var currentCountryCode: String = LocaleHelper.getSavedRegion()
    private var bcServerMode: String = BcLib.getSavedServerMode()
    val networkStatus = MutableLiveData<NetworkStatus>(NetworkStatus.UNAVAILABLE)
    val showAds = MutableLiveData<Boolean>(false)
    /**
     * Only the fact that a value is set matters here; each set re-runs the how-to fetch in
     * howToItems.
     */
    private val refreshTrigger = MutableLiveData<Unit?>()

    /**
     * The outer value is itself a LiveData, so observers must also observe the inner one. In the
     * restricted case it holds a fixed empty list and never refreshes. Otherwise it fetches once
     * at creation and again on every refreshTrigger set, but only while the mediator has an active
     * observer, as addSource requires.
     */
    val howToItems: MediatorLiveData<LiveData<List<BCItem>>> =
        MediatorLiveData<LiveData<List<BCItem>>>().apply {
            if (LowMemoryRestriction.isHowToRestricted() || StoreProvider.CURRENT.isChina) {
                value = MutableLiveData<List<BCItem>>(ArrayList())
            } else {
                viewModelScope.launch {
                    value = bcRepository.getHowTos()
                }

                addSource(refreshTrigger) {
                    viewModelScope.launch {
                        value = bcRepository.getHowTos()
                    }
                }
            }
        }

    /**
     * The liveData builder runs on first observation and emits one inner LiveData; later changes
     * come through that inner LiveData, not through new emissions.
     */
    val launcherLookItems: LiveData<LiveData<List<LauncherLookItem>>> =
        liveData {
            if (LowMemoryRestriction.isLooksRestricted()) {
                emit(MutableLiveData<List<LauncherLookItem>>(ArrayList()))
            } else {
                val data = launcherLookRepository.getLauncherLooks()
                emit(data)
            }
        }

    /**
     * Indices 0 to 3 of topButtons are read here and below, so that list needs at least four
     * entries.
     */
    val premiumButton = MutableLiveData<LauncherTopButton>().apply {
        viewModelScope.launch {
            value = topButtons[0]
        }
    }
    val helpButton: LauncherTopButton = topButtons[1]
    val accountButton: MutableLiveData<LauncherTopButton> = MutableLiveData<LauncherTopButton>().apply {
        value = topButtons[2]
    }
    val settingButton = MutableLiveData<LauncherTopButton>().apply {
        viewModelScope.launch {
            value = topButtons[3]
        }
    }

    private val _appItems = MutableLiveData<List<LauncherSocialKitItem>>(emptyList())
    val appItems: LiveData<List<LauncherSocialKitItem>>
        get() = _appItems

    /**
     * Same pattern as launcherLookItems, but a China store build also gets the empty list, as in
     * howToItems.
     */
    val editorChoiceItems: LiveData<LiveData<List<LauncherEditorChoiceItem>>> =
        liveData {
            if (LowMemoryRestriction.isEditorChoiceRestricted() || StoreProvider.CURRENT.isChina) {
                emit(MutableLiveData<List<LauncherEditorChoiceItem>>(ArrayList()))
            } else {
                val data = bcRepository.getEditorChoice()
                emit(data)
            }
        }

    val retouchItems: LiveData<LiveData<List<LauncherADUnitItem>>> =
        liveData {
            if (LowMemoryRestriction.isRetouchRestricted()) {
                emit(MutableLiveData<List<LauncherADUnitItem>>(ArrayList()))
            } else {
                val adUnits = bcRepository.getRetouch()
                emit(adUnits)
            }
        }

    val featuredItems: LiveData<LiveData<List<LauncherADUnitItem>>> =
        liveData {
            if (LowMemoryRestriction.isFeaturedRestricted()) {
                emit(MutableLiveData<List<LauncherADUnitItem>>(ArrayList()))
            } else {
                val adUnits = bcRepository.getFeatured()
                emit(adUnits)
            }
        }

    /**
     * The same repository state that loadLiveShowItems switches on.
     */
    val bcEnabled: LiveData<Boolean> = bcRepository.getLiveShowState()

    /**
     * Cache for loadLiveShowItems: while it holds items, that method returns it directly.
     * refreshBCData empties it to force a rebuild.
     */
    internal var liveShowItems = MutableLiveData<List<LauncherLiveShowItem>>(emptyList())

    /**
     * Only the start value; refreshLoginAccountStatus re-reads the account later.
     */
    val loggedIn: MutableLiveData<Boolean> =
        MutableLiveData<Boolean>(AccountManager.getUserInfo() != null)

    private val permissionRequests: MutableLiveData<Result2<Boolean>> =
        MutableLiveData<Result2<Boolean>>()
    private val loginRequests: MutableLiveData<Result2<Boolean>> = MutableLiveData()

    /**
     * Splits the responses into started, promoted shows and finished shows that have a replay.
     */
    internal fun splitLiveShows(
        lists: List<Live.GetLiveInfoResponse>
    ): Pair<List<Live.GetLiveInfoResponse>, List<Live.GetLiveInfoResponse>> {
        // Input order is kept in both lists. A response that is neither promoted and started nor
        // finished with a replay is dropped. For example, a started show without the promote flag
        // goes into neither list.
        val liveList = ArrayList<Live.GetLiveInfoResponse>()
        val replayList = ArrayList<Live.GetLiveInfoResponse>()
        for (response in lists) {
            val started = NetworkLive.Status.Started
            // The started and promoted check runs first, and continue skips the replay check for
            // that response.
            if (NetworkLive.Status.fromValue(response.status) == started && BooleanUtils.isTrue(response.isBannerPromote)) {
                liveList.add(response)
                continue
            }
            if (NetworkLive.Status.fromValue(response.status) != started && !TextUtils.isEmpty(response.replayUrl)) {
                replayList.add(response)
            }
        }
        return Pair(liveList, replayList)
    }

    fun updateAdVisibility() {
        // True when the purchase check passes, on a non-YMK platform, or on a China store build;
        // any one is enough.
        val show =
            IAPInfo.getInstance().checkPurchaseState() || !PackageUtils.isYMKPlatform() || StoreProvider.CURRENT.isChina
        // Posts only on a change, so observers are not notified for a repeated value. postValue
        // lets this run off the main thread.
        if (showAds.value != show) {
            showAds.postValue(show)
        }
    }

    fun updateNetworkStatus(status: NetworkStatus) {
        val newCountryCode = LocaleHelper.getSavedRegion()
        val newBCServerMode = BcLib.getSavedServerMode()
        // A reload is signalled when the network status, the saved region or the server mode
        // differs from the last one seen. A region change alone posts the same status again.
        if (networkStatus.value != status ||
            currentCountryCode != newCountryCode ||
            bcServerMode != newBCServerMode
        ) {
            Log.error(TAG, "updateNetworkStatus(): networkStatus.value = ${networkStatus.value}, status = $status")
            Log.error(TAG, "updateNetworkStatus(): currentCountryCode = $currentCountryCode, newCountryCode = $newCountryCode")
            Log.error(TAG, "updateNetworkStatus(): currentBCServerMode = $bcServerMode, newBCServerMode = $newBCServerMode")
            networkStatus.postValue(status)
            // Records the new values so the next call compares against them, even when only the
            // status changed.
            bcServerMode = newBCServerMode
            currentCountryCode = newCountryCode
        }
    }

    /**
     * The first app entry is always listed, and the second only when VersionUtils flags the
     * package. Each entry's enabled flag comes from whether that package is enabled on the device
     * when this runs.
     */
    fun loadAppItems() {
        val items = ArrayList<LauncherSocialKitItem>()
        items.add(
            LauncherSocialKitItem(
                0,
                "ycp",
                R.drawable.btn_ycp_icon,
                R.string.pfcommon_showing_name_ycp,
                R.string.launcher_ycp_description,
                PackageUtils.isPackageEnabled(
                    Globals.getAppContext(),
                    PackageUtils.ycpPackage()
                ),
                "ycp://launcher"
            )
        )
        if (VersionUtils.isPackageFlagged()) {
            items.add(
                LauncherSocialKitItem(
                    0,
                    "ycvb",
                    R.drawable.btn_ycv_icon,
                    R.string.pfcommon_showing_name_ycvb,
                    R.string.launcher_ycv_description,
                    PackageUtils.isPackageEnabled(
                        Globals.getAppContext(),
                        PackageUtils.ycvbPackage()
                    ),
                    "ycvb://action/launcher"
                )
            )
        }

        // postValue replaces the whole list, so repeated calls never duplicate entries.
        _appItems.postValue(items)
    }

    fun refreshBCData() {
        Log.verboseThrowable(TAG, "refreshBCData", Throwable())
        viewModelScope.launch {
            bcRepository.loadBanner()
            // Clearing the cache makes the next loadLiveShowItems build from the newly loaded
            // launcher banner instead of returning old shows.
            liveShowItems.postValue(emptyList())
            bcRepository.loadLauncherBanner()

            val bcRefreshSetting = bcRepository.getRefreshSettings()
            val currentTimeMillis = System.currentTimeMillis()
            val bcCountry = getBCCountry()
            // settings stay valid for one day and for the same country
            val validRefreshSetting = bcRefreshSetting?.let { settings ->
                settings.refreshedTimeMilli + 86400000 >= currentTimeMillis &&
                        settings.bcCountry == bcCountry
            } ?: false
            if (!validRefreshSetting) {
                // reset last refresh time
                bcRepository.saveRefreshSettings(
                    RefreshSettingsEntity(
                        bcCountry = bcCountry
                    )
                )
                // How-tos are re-fetched only when the settings are stale; triggerRefresh then
                // makes howToItems pick up the new data. It runs inside the coroutine on the main
                // dispatcher, which setting a LiveData value requires.
                bcRepository.refreshHowTos()
                triggerRefresh()
            }
            // Editor choice and ad units refresh on every call, whatever the settings say.
            bcRepository.refreshEditorChoice()
            bcRepository.refreshLauncherADUnit()
        }
    }

    fun refreshLauncherLookData() {
        // Same restriction check as launcherLookItems, so nothing is fetched for a section that
        // shows an empty list.
        if (LowMemoryRestriction.isLooksRestricted()) return
        viewModelScope.launch { launcherLookRepository.refreshLauncherLooks() }
    }

    fun refreshLoginAccountStatus() {
        viewModelScope.launch {
            loggedIn.value = AccountManager.getUserInfo() != null
        }
    }

    fun updatePremiumButton() {
        // The last argument is the negation of the updateAdVisibility condition, so when both are
        // recomputed this flag is true exactly when showAds is false.
        premiumButton.value = LauncherTopButton(
            0,
            "premium_icon",
            R.drawable.image_selector_launcher_subscription_entry,
            !(IAPInfo.getInstance()
                .checkPurchaseState() || !PackageUtils.isYMKPlatform() || StoreProvider.CURRENT.isChina)
        )
    }

    fun triggerRefresh() {
        // Uses setValue, so the caller must be on the main thread; setting null again still
        // notifies observers.
        refreshTrigger.value = null
    }

    fun trackCountlyStatus(x: MutableLiveData<LauncherCounltyStatus>) {
        launcherCountly.resetStatus(x)
    }

    fun trackEvent(event: LauncherCountlyEvent) {
        launcherCountly.reset(event)
    }

    /**
     * Registers the click and show status of every launcher item.
     */
    fun trackAllItemClicks() {
        // Each item's click and show status holders are handed to the tracker's resetStatus,
        // section by section.
        trackEvent(LauncherCountlyEvent.LIVE_SHOW_SEE_ALL_CLICK)
        appItems.value?.forEach {
            trackCountlyStatus(it.countlyClickEvent)
            trackCountlyStatus(it.countlyShowEvent)
        }
        featuredItems.value?.value?.forEach {
            trackCountlyStatus(it.countlyClickEvent)
            trackCountlyStatus(it.countlyShowEvent)
        }
        retouchItems.value?.value?.forEach {
            trackCountlyStatus(it.countlyClickEvent)
            trackCountlyStatus(it.countlyShowEvent)
        }
        editorChoiceItems.value?.value?.forEach {
            trackCountlyStatus(it.countlyClickEvent)
            trackCountlyStatus(it.countlyShowEvent)
        }
        // If the live show cache is empty, this gets a newly built, unobserved LiveData whose
        // value is null, so no live show items are reset.
        loadLiveShowItems().value?.forEach {
            trackCountlyStatus(it.countlyClickEvent)
            trackCountlyStatus(it.countlyShowEvent)
        }
        launcherLookItems.value?.value?.forEach {
            trackCountlyStatus(it.countlyClickEvent)
            trackCountlyStatus(it.countlyShowEvent)
        }
        howToItems.value?.value?.forEach {
            trackCountlyStatus(it.launcherItem.countlyClickEvent)
            trackCountlyStatus(it.launcherItem.countlyShowEvent)
        }
    }

    fun onEditorChoiceClick(launcherEditorChoiceItem: LauncherEditorChoiceItem) {
        // No event is sent when the list is not loaded yet or the item is no longer in it.
        val values = editorChoiceItems.value?.value ?: return
        val i = values.indexOfFirst { it.id == launcherEditorChoiceItem.id }
        if (i == -1) return
        sendEditorPickEvent(
            launcherEditorChoiceItem.countlyClickEvent,
            i,
            launcherEditorChoiceItem.id.toString(),
            "click_post"
        )
    }

    fun sendEditorPickEvent(
        countlyStatus: MutableLiveData<LauncherCounltyStatus>,
        i: Int,
        postId: String,
        operation: String = "show"
    ) {
        // Position is one-based: the item at index 0 is sent as "1". The same holds for every send
        // method below.
        sendCountlyEvent(
            countlyStatus, "YMK_Editor_Pick", hashMapOf(
                "operation" to operation,
                "position" to "" + (i + 1),
                "post_id" to postId
            )
        )
    }

    fun onEditorChoiceSeeAllClick() {
        sendLauncherEvent(LauncherCountlyEvent.EDITOR_PICK_SEE_ALL_CLICK, hashMapOf("operation" to "see_all"))
    }

    fun onFeaturedItemClick(launcherADUnitItem: LauncherADUnitItem) {
        val values = featuredItems.value?.value ?: return
        val i = values.indexOfFirst { it.adUnitItemID == launcherADUnitItem.adUnitItemID }
        if (i == -1) return
        sendFeaturedEvent(launcherADUnitItem.countlyClickEvent, i, launcherADUnitItem.adUnitItemID, "click_tile")
    }

    fun sendFeaturedEvent(
        countlyStatus: MutableLiveData<LauncherCounltyStatus>,
        i: Int,
        adUnitItemId: String,
        operation: String = "show"
    ) {
        sendCountlyEvent(
            countlyStatus, "YMK_Launcher_Featured", hashMapOf(
                "operation" to operation,
                "position" to "" + (i + 1),
                "tile_id" to adUnitItemId
            )
        )
    }

    fun onHowToSeeAllClick() {
        sendLauncherEvent(LauncherCountlyEvent.HOW_TO_SEE_ALL_CLICK, hashMapOf("operation" to "see_all"))
    }

    // items are matched by their link
    fun onHowToItemClick(launcherBCItem: LauncherBCItem, clickType: String) {
        // Matching is by link, so two how-tos with the same link both resolve to the first one's
        // position.
        val value = howToItems.value?.value ?: return
        val i = value.indexOfFirst { it.launcherItem.link == launcherBCItem.link }
        if (i == -1) return
        sendHowToEvent(
            launcherBCItem.countlyClickEvent,
            i,
            launcherBCItem.itemSource.type,
            launcherBCItem.link,
            clickType
        )
    }

    fun sendHowToEvent(
        countlyStatus: MutableLiveData<LauncherCounltyStatus>,
        i: Int,
        type: String,
        link: String,
        operation: String = "show"
    ) {
        sendCountlyEvent(
            countlyStatus, "YMK_Launcher_Howto", hashMapOf(
                "operation" to operation,
                "position" to "" + (i + 1),
                "type" to type,
                "link" to link
            )
        )
    }

    fun onLauncherLookItemClick(launcherLookItem: LauncherLookItem, clickType: String) {
        val values = launcherLookItems.value?.value ?: return
        val i = values.indexOfFirst { it.guid == launcherLookItem.guid }
        if (i == -1) return
        sendLauncherLookEvent(launcherLookItem.countlyClickEvent, i, launcherLookItem.guid, clickType)
    }

    fun sendLauncherLookEvent(
        countlyStatus: MutableLiveData<LauncherCounltyStatus>,
        i: Int,
        guid: String,
        operation: String = "show"
    ) {
        sendCountlyEvent(
            countlyStatus, "YMK_Launcher_Look", hashMapOf(
                "operation" to operation,
                "position" to "" + (i + 1),
                "look_guid" to guid
            )
        )
    }

    fun onLauncherLookSeeAllClick() {
        sendLauncherEvent(LauncherCountlyEvent.LAUNCHER_LOOK_SEE_ALL_CLICK, hashMapOf("operation" to "see_all"))
    }

    fun onLiveShowItemClick(launcherLiveShowItem: LauncherLiveShowItem) {
        // As in trackAllItemClicks, a position is found only when the cached live show list is
        // non-empty.
        val value = loadLiveShowItems().value ?: return
        val i = value.indexOfFirst { it.liveInfo.liveId == launcherLiveShowItem.liveInfo.liveId }
        if (i == -1) return
        sendLiveShowEvent(
            launcherLiveShowItem.countlyClickEvent,
            launcherLiveShowItem.liveInfo.liveId.toString(),
            i,
            "click"
        )
    }

    fun sendLiveShowEvent(
        countlyStatus: MutableLiveData<LauncherCounltyStatus>,
        liveId: String,
        i: Int,
        operation: String = "show"
    ) {
        // Also sends the banner type and the app's current country, read when the event is built.
        sendCountlyEvent(
            countlyStatus, "YMK_Launcher_Banner_Bottom", hashMapOf(
                "operation" to operation,
                "banner_type" to YMKLauncherNewBannerBottomEvent.BannerType.LIVESHOW.type,
                "live_id" to liveId,
                "position" to "" + (i + 1),
                "app_country" to LocaleHelper.getCountry()
            )
        )
    }

    /**
     * The locale read runs on the IO dispatcher; refreshBCData stores it in the refresh settings
     * and compares it with the saved value.
     */
    private suspend fun getBCCountry(): String = withContext(Dispatchers.IO) {
        AccountManager.getLocale()
    }

    fun onLiveShowSeeAllClick() {
        sendLauncherEvent(
            LauncherCountlyEvent.LIVE_SHOW_SEE_ALL_CLICK, hashMapOf(
                "operation" to "see_all",
                "banner_type" to YMKLauncherNewBannerBottomEvent.BannerType.LIVESHOW.type,
                "app_country" to LocaleHelper.getCountry()
            )
        )
    }

    fun onRetouchItemClick(launcherADUnitItem: LauncherADUnitItem) {
        val value = retouchItems.value?.value ?: return
        val i = value.indexOfFirst { it.adUnitItemID == launcherADUnitItem.adUnitItemID }
        if (i == -1) return
        sendRetouchEvent(launcherADUnitItem.countlyClickEvent, i, launcherADUnitItem.adUnitItemID, "click_tile")
    }

    fun sendRetouchEvent(
        countlyStatus: MutableLiveData<LauncherCounltyStatus>,
        i: Int,
        adUnitItemId: String,
        operation: String = "show"
    ) {
        sendCountlyEvent(
            countlyStatus, "YMK_Launcher_Retouch", hashMapOf(
                "operation" to operation,
                "position" to "" + (i + 1),
                "tile_id" to adUnitItemId
            )
        )
    }

    fun sendAppsEvent(countlyStatus: MutableLiveData<LauncherCounltyStatus>, appName: String, operation: String = "show") {
        sendCountlyEvent(
            countlyStatus, "YMK_Launcher_Youcam_Apps", hashMapOf(
                "operation" to operation,
                "app" to appName
            )
        )
    }

    /**
     * Three sources. Under the banner restriction, a fresh empty list. With a non-empty cache, the
     * cache. Otherwise a chain that follows the live show state and then the launcher banner.
     */
    fun loadLiveShowItems(): LiveData<List<LauncherLiveShowItem>> {
        return if (LowMemoryRestriction.isBannerRestricted()) {
            val items = ArrayList<LauncherLiveShowItem>()
            liveData {
                emit(items)
            }
        } else {
            // The cache always has a value because it starts as an empty list, so the non-null
            // assertion holds unless null is posted into it.
            if (liveShowItems.value!!.isNotEmpty()) {
                liveShowItems
            } else {
                bcRepository.getLiveShowState().switchMap { enabled ->
                    if (enabled) {
                        bcRepository.getLauncherBanner().switchMap { responses ->
                            val (liveList, replayList) = splitLiveShows(responses.results ?: emptyList())
                            // Live shows come first and are flagged true, replays follow and are
                            // flagged false. Two promoted live responses and one replay give three
                            // items, flagged true, true, false.
                            val items = liveList.map { LauncherLiveShowItem(it, true) } + replayList.map { LauncherLiveShowItem(it, false) }
                            // Caching the built list makes later calls return it directly instead
                            // of building another chain.
                            liveShowItems.postValue(items.toMutableList())
                            liveData {
                                emit(items)
                            }
                        }
                    } else {
                        val items = ArrayList<LauncherLiveShowItem>()
                        // Posting an empty list leaves the cache empty, so the next call builds a
                        // new chain again.
                        liveShowItems.postValue(items.toMutableList())
                        liveData {
                            emit(items)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each event is launched in viewModelScope and handed to the tracker's sendOnce with its
     * status holder, so events still pending are dropped once the ViewModel is cleared.
     */
    fun sendCountlyEvent(x: MutableLiveData<LauncherCounltyStatus>, eventName: String, hashMap: HashMap<String, String>) {
        viewModelScope.launch {
            launcherCountly.sendOnce(x, eventName, hashMap)
        }
    }

    fun sendLauncherEvent(
        event: LauncherCountlyEvent,
        hashMap: HashMap<String, String>
    ) {
        viewModelScope.launch {
            launcherCountly.track(event, hashMap)
        }
    }

    /**
     * Each holder's isOverlapped is written only when the result changes, so its observers are not
     * re-notified for the same value. Writes happen on the main dispatcher that viewModelScope
     * uses.
     */
    fun calculateOverlap(view: View, isFocusBased: Boolean, viewTypes: List<LauncherViewHolder>) {
        viewModelScope.launch {
            for (viewType in viewTypes) {
                val checkOverlapped = view.isOverlappedSuspend(viewType, isFocusBased)
                val isOverlapped = viewType.isOverlapped.value == true
                if (checkOverlapped != isOverlapped) {
                    viewType.isOverlapped.value = checkOverlapped
                }
            }
        }
    }

    /**
     * Takes the view's vertical span in screen coordinates, from its top to top plus height, and
     * checks whether the holder's bounds lie inside it. A view at y = 100 with height 800 spans
     * 100 to 900.
     */
    private suspend fun View.isOverlappedSuspend(
        viewType: LauncherViewHolder,
        isFocusBased: Boolean
    ): Boolean = withContext(Dispatchers.Main.immediate) {
        val location = IntArray(2)
        getLocationOnScreen(location)
        val top = location[1].toFloat()
        checkWithinBounds(viewType.bounds(isFocusBased), top, top + height)
    }

    /**
     * True when the range lies wholly inside the other range, edges included. For a range of 100 to
     * 900, (200, 300) is inside, while (50, 300) and (200, 950) are not.
     */
    internal fun checkWithinBounds(range: Pair<Float, Float>, otherTop: Float, otherBottom: Float): Boolean {
        val (top, bottom) = range
        return top >= otherTop && bottom <= otherBottom
    }

    // State the launcher fragment keeps here so it outlives the fragment's view.
    /** Instagram (true) or YouTube (false) is the social entry of the top bar. */
    val defaultConfig = MutableLiveData<Boolean>(true)
    private var promoteSubscribeShown = false
    private var churnRecoveryShowing = false
    private var bannerAvailable = false
    private var scrolled = false

    /** The subscription promotion page was opened from the launcher in this session. */
    fun setPromoteSubscribeShown(shown: Boolean) {
        promoteSubscribeShown = shown
    }

    /**
     * Reads back the flag set by setPromoteSubscribeShown; it is false until set.
     */
    fun isPromoteShown(): Boolean = promoteSubscribeShown

    /** A churn recovery offer is being queried or shown, so no other popup should start. */
    fun setChurnRecoveryShowing(showing: Boolean) {
        churnRecoveryShowing = showing
    }

    /**
     * Only the churn recovery flag decides this; the other flags here do not.
     */
    fun isDialogPending(): Boolean = churnRecoveryShowing

    fun setBannerAvailable(available: Boolean) {
        bannerAvailable = available
    }

    /** The launcher list has been scrolled since it was shown. */
    fun setScrolled(value: Boolean) {
        scrolled = value
    }

    fun logPhotoTabClick() {
        // Builds and sends the event at once, without the tracker or the status holders used by
        // the other events.
        YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.NATURAL, YMKLauncherEvent.Operation.CLICK).send()
    }

    fun logCommunityClick() {
        // Sends the same event, with the same parameters, as the live show see-all tap.
        onLiveShowSeeAllClick()
    }

    /** Loads every section: the beauty circle sections, the launcher looks and the YouCam apps. */
    fun refreshAll() {
        // The first two calls only launch coroutines and return at once, and the look refresh is
        // skipped under its restriction. loadAppItems runs its package checks on the calling
        // thread before returning.
        refreshBCData()
        refreshLauncherLookData()
        loadAppItems()
    }

    companion object {
        private const val TAG = "LauncherViewModel"
    }

}
