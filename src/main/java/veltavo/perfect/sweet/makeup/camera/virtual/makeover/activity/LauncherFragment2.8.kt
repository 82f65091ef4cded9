package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import analytics.PostEngagementEvent
import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.annotation.MainThread
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LiveData
import ads.BannerData
import app.banner.LauncherBannerController
import banner.LauncherBannerHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKChurnRecoveryEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudSettingUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtil
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdTileController
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.RotatingBannerLoader
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.SubscriptionChurnRecoveryData
import com.torletro.beautycircle.BcLib
import com.torletro.beautycircle.controller.fragment.PageableListViewFragment
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.pf.common.utility.Log
import app.content.AppGuard
import app.content.VisibleViewTracker
import io.reactivex.functions.Consumer
import databinding.LauncherFragmentBinding
import app.dialogs.SubscriptionChurnRecoveryDialog
import app.editflow.Session
import app.ids.ActivityProvider
import app.ids.AppIntents
import app.ids.DisposableListener
import app.ids.ViewIds
import app.launcher.PlaybackVisibility
import app.preferences.BrandCampaignPreferences
import app.ui.GdprManager
import util.ChurnEventSink
import app.util.HangupListeners

class LauncherFragment2 : PageableListViewFragment() {

    private lateinit var cameraClickListener: View.OnClickListener

    private lateinit var binding: LauncherFragmentBinding

    private var bannerLoader: LauncherBannerController? = null
    private var tileBanner: RotatingBannerLoader? = null
    private var bottomBanner: RotatingBannerLoader? = null

    private var dedefpAd: BannerData? = null
    private var lastRefreshTime = 0L

    private var currentBanner: BannerData? = null
    private var lastClickTime = 0L

    private var cloudTile: ObservableRelativeLayout? = null
    private var centerAd: ObservableRelativeLayout? = null
    private var userPostsTile: ObservableRelativeLayout? = null
    private var topLayout: ObservableRelativeLayout? = null
    private var bottomBannerContainer: ObservableRelativeLayout? = null
    private var bottomLayout: ObservableRelativeLayout? = null
    private var discoveryTile: ObservableRelativeLayout? = null
    private var middleLayout: ObservableRelativeLayout? = null

    override fun onPause() {
        val tag = "LauncherFragment2"
        Log.debug(tag, "onPause start")
        if (adShown) {
            trackLauncherExit()
        }
        PreferenceHelper.putBooleanPreference("HAS_SET_SEEN_LAUNCHER_SETTING", true)
        hasTriggered = false
        Globals.getInstance().setLastPage("launcher")
        // These one-shot flags are re-armed here so showDiscountBanner and onBannerShown run again
        // once on the next visit.
        isAdAllowed = true
        // Both periodic checks posted by loadBannerAds are cancelled while paused.
        Globals.removeRunnable(bannerRefreshRunnable)
        isBannerEnabled = true
        Globals.removeRunnable(hideBannerRunnable)

        // Listeners are removed and nulled, so each pause detaches them only once. The views must
        // still be set when a listener exists.
        tileLayoutChangeListener?.let {
            topLayout!!.removeOnLayoutChangeListener(it)
            tileLayoutChangeListener = null
        }
        bottomLayoutChangeListener?.let {
            bottomBannerContainer!!.removeOnLayoutChangeListener(it)
            bottomLayoutChangeListener = null
        }

        reportBannerLeave()
        getUtilHelper().pauseAll()
        hideBannerAnimation()
        super.onPause()
        toggleAdPlayback(true)
        Log.debug(tag, "onPause end")
    }

    override fun onResume() {
        val tag = "LauncherFragment2"
        Log.debug(tag, "onResume start")
        super.onResume()
        // Counts resumes so trackLauncherShow can mark every resume after the first as returning.
        resumeCount++
        getViewModel().trackAllItemClicks()
        getViewModel().updateAdVisibility()
        getViewModel().refreshLoginAccountStatus()
        refreshScrollableItems()
        PlaybackVisibility.toggleVisibility()
        toggleAdPlayback(false)
        BrandCampaignPreferences.getInstance().startLoading()
        topLayout!!.isPressed = false
        middleLayout!!.isPressed = false
        setupPressListeners(
            discoveryTile!!,
            bottomBannerContainer!!,
            cloudTile!!,
            centerAd!!,
            userPostsTile!!,
            bottomLayout!!
        )
        bindPromoteTiles()
        setTilesClickable(true)
        // bannerInitialized starts true, so the first resume after creation only clears it. Every
        // later resume runs handleVisibility(true).
        if (shouldRefreshBanner) {
            if (bannerInitialized) {
                bannerInitialized = false
            } else {
                handleVisibility(true)
            }
        }
        hasClickedTile = false
        // Releases the current image and resets editing state, so the launcher never holds on to
        // an image from a previous session.
        val currentId = StatusManager.getDefault().imageId
        ViewEngine.getInstance().releaseImage(currentId)
        StatusManager.getDefault().clearSessions()
        // -1 marks that no image is selected, attributed to the launcher.
        StatusManager.getDefault().setImageId(-1L, LauncherFragment.LAUNCHER_ID)
        StatusManager.getDefault().setImageIds(null)
        showDiscountBanner()
        getViewModel().updatePremiumButton()
        if (adShown || mNeedToReport) {
            trackLauncherShow(resumeCount != 1)
        }
        Log.debug(tag, "onResume end")
    }

    override fun onStart() {
        super.onStart()
        if (adShown || mNeedToReport) {
            loadBanner(false)
            // The pending report is consumed on the first start. Later starts reload only while
            // the fragment is shown.
            mNeedToReport = false
        }
        val req = NetworkRequest.Builder().build()
        // Registered here and unregistered in onStop, so the callback is registered at most once
        // per start.
        connectivityManager.registerNetworkCallback(req, networkCallback)
    }

    override fun onStop() {
        super.onStop()
        connectivityManager.unregisterNetworkCallback(networkCallback)
        // A nullable cast, because the fragment may already be detached when stopped.
        val launcherActivity = activity as LauncherActivity?
        if (launcherActivity != null && launcherActivity.isLeaving()) {
            bannerLoader?.let { LauncherBannerHelper.release(it) }
        }
    }

    // Rotates the banner once its display period has elapsed.
    @MainThread
    fun refreshDedefpBanner() {
        // Nothing to rotate until a DEDEFP banner has been loaded.
        val banner = dedefpAd ?: return
        // Rotation is only considered while the top tile is on screen, so hidden banners keep
        // their slot.
        if (adHelper!!.isViewVisible(topLayout)) {
            val now = System.currentTimeMillis()
            // Whole seconds since the last rotation; integer division truncates, so 9,999 ms
            // counts as 9. With a 10,000 ms period, rotation happens once 10 full seconds have
            // passed.
            val elapsedSec = ((now - lastRefreshTime) / 1000).toInt()
            val adType = BannerUtils.BannerAdUnitType.DEDEFP.type
            // Banner indexes are 1-based here, so index 1 reads period slot 0. The millisecond
            // period is divided down to seconds to match elapsedSec.
            val period = BannerUtils.getRotationPeriod(adType, banner.index - 1) / 1000L
            if (elapsedSec >= period) {
                loadTileBanner()
            }
        }
    }

    fun onSkinCareClick() {
        if (HangupListeners.of(this).isAlive()) {
            YMKLauncherEvent.Builder(
                YMKLauncherEvent.TileType.SKINCARE,
                YMKLauncherEvent.Operation.CLICK
            ).send()
            AppIntents.openSkinCare(activity)
            finishActivity()
        }
    }

    fun closeLauncher() {
        hidePromoteTiles()
        (activity as LauncherActivity).exitLauncher()
    }

    fun playBannerAnimation() {
        // The animation and its listener are created once and reused on every later call.
        if (bannerAnimation == null) {
            val animation = AnimationUtils.loadAnimation(Globals.getInstance(), R.anim.launcher_iap_discount_toast)
            bannerAnimation = animation
            animation?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    binding.headerTitle.visibility = View.INVISIBLE
                    // The launcher timestamp and group index are reset only when the view model
                    // reports it is not visible.
                    if (!getViewModel().getVisible()) {
                        LauncherUtil.setLauncherTimestamp(System.currentTimeMillis())
                        LauncherUtil.setLauncherGroupIndex(0)
                    }
                    // Once the animation ends, pending actions are no longer allowed.
                    allowPendingAction = false
                }
            })
        }
        Globals.runOnUiThread { playBannerAnimation(this) }
    }

    @MainThread
    fun checkOneOnOneBanner() {
        if (adHelper!!.isViewVisible(bottomBannerContainer) && currentBanner != null) {
            val now = System.currentTimeMillis()
            // Same seconds arithmetic as refreshDedefpBanner, but measured from lastClickTime and
            // against the bottom container.
            val elapsedSec = ((now - lastClickTime) / 1000).toInt()
            val adType = BannerUtils.BannerAdUnitType.DEDEFP.type
            val banner = currentBanner!!
            val period = BannerUtils.getRotationPeriod(adType, banner.index - 1) / 1000L
            if (elapsedSec >= period) {
                showVideoConsultationUserTile(null)
            }
        }
    }

    fun handleVisibility(isResume: Boolean) {
        PostEngagementEvent.setSourceLandingPage("launcher")
        adTileController.onShow()
        if (isResume) {
            val act = activity
            if (HangupListeners.isActivityAlive(act)) {
                // The activity must implement both ActivityProvider and DisposableListener, or
                // these casts throw. The subscription is registered with the activity's
                // disposables.
                val li = act as ActivityProvider?
                val managed = act as DisposableListener?
                val stream = li!!.activityStream()
                managed!!.addDisposable(stream.M0(1L)
                    .G0({ a -> onActivityReady(this, a) }, io.reactivex.internal.functions.Functions.emptyConsumer()))
            }
        } else {
            loadLauncherData()
        }
    }

    fun tryShowChurnRecovery(): Boolean {
        // When GDPR consent is pending or Google Play is unavailable, recovery is disabled for the
        // rest of this fragment's life.
        if (GdprManager.shouldShowGdpr() || !AppGuard.isGooglePlayAvailable()) {
            canShowChurnRecovery = false
            return false
        }
        val purchaseIds = ArrayList<String>()
        var dialogData: SubscriptionChurnRecoveryData? = null
        val userType = when {
            // A cancelled free trial also queries the previously subscribed id. A cancelled
            // subscription only queries the offers below.
            IAPPrefHelper.needsCancelFreeTrialDialog() -> {
                purchaseIds.add(IAPPrefHelper.getPurchaseSubscribedId())
                YMKChurnRecoveryEvent.UserType.cancel_free_trial
            }
            IAPPrefHelper.needsSubscriptionRefresh() -> {
                YMKChurnRecoveryEvent.UserType.cancel_subscribe
            }
            else -> {
                canShowChurnRecovery = false
                return false
            }
        }
        // Price group "B" offers the A/B one-month id. If that id is absent, the standard
        // one-month id is used when it is non-empty.
        val abOneMonthId = if (LauncherUtil.getPriceABGroup() == "B") {
            IAPUtils.pidMap[IAPUtils.purchaseIdType.AB_ONE_MONTH.pidName]
        } else null
        if (abOneMonthId != null) {
            purchaseIds.add(abOneMonthId)
        } else if (!IAPUtils.pidMap[IAPUtils.purchaseIdType.ONE_MONTH.pidName].isNullOrEmpty()) {
            purchaseIds.add(IAPUtils.pidMap[IAPUtils.purchaseIdType.ONE_MONTH.pidName]!!)
        }
        val cancelledPurchaseId = IAPUtils.pidMap[IAPUtils.purchaseIdType.CANCELLED_SUBSCRIBER.pidName]
        if (!cancelledPurchaseId.isNullOrEmpty()) {
            purchaseIds.add(cancelledPurchaseId)
        }
        // With no ids to query, this returns false but leaves canShowChurnRecovery unchanged.
        if (purchaseIds.isEmpty()) return false
        // The dialog is shown only when a cancelled-subscriber id exists and recovery is still
        // enabled.
        if (cancelledPurchaseId != null && canShowChurnRecovery) {
            dialogData = SubscriptionChurnRecoveryData().apply {
                this.userStatus = userType
                this.purchaseId = cancelledPurchaseId
            }
            showChurnRecoveryDialog(dialogData)
        }
        // The listener is set before the query starts so results are delivered to it.
        IAPUtils.setChurnRecoveryListener(iapListener)
        IAPUtils.queryChurnRecoverySkus(purchaseIds, userType)
        return true
    }

    private var tileLayoutChangeListener: View.OnLayoutChangeListener? = null

    private var bottomLayoutChangeListener: View.OnLayoutChangeListener? = null

    private var adHelper: VisibleViewTracker? = null
    private lateinit var iapListener: IAPUtils.ChurnRecoveryListener

    private var logoImage: ImageView? = null

    private lateinit var layoutListener: ObservableRelativeLayout.PressStateChangeListener

    private var resumeCount = 0

    fun showLoadedContent() {
        getViewModel().loadLauncherTiles()
        getViewModel().loadPromoteBanners()
        getViewModel().loadFeeds()
        CloudSettingUtils.fetchCloudSettings()
        binding.footerDivider.visibility = View.VISIBLE
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // adShown mirrors user visibility and gates both show and exit tracking.
        adShown = isVisibleToUser
        if (!isVisibleToUser) {
            // Exit is tracked only once logoImage has been assigned.
            if (logoImage != null) {
                trackLauncherExit()
            }
            bannerLoader?.pause()
        }
    }

    fun requestBeautyCircleStatus() {
        if (HangupListeners.isActivityAlive(activity)) {
            val act = activity as DisposableListener?
            act?.addDisposable(
                BcLib.getInstance().checkTokenStatus(false)
                    .B { status -> checkTokenStatus(status) }
                    .Q(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .c0({ valid -> onLoginValidated(this, valid) }, io.reactivex.internal.functions.Functions.emptyConsumer())
            )
        }
    }

    private var allowPendingAction = true

    fun trackLauncherShow(isReturning: Boolean) {
        // Event state is reset before the returning flag is set, so the flag is not cleared by the
        // reset.
        YMKLauncherEvent.reset()
        YMKLauncherEvent.resumed = isReturning
        YMKLauncherEvent.Builder(
            YMKLauncherEvent.TileType.LAUNCHER,
            YMKLauncherEvent.Operation.SHOW
        ).send()
        val params = Bundle()
        params.putString(
            "BC_login_status",
            if (AccountManager.getAccountToken() == null) "false" else "true"
        )
        ChurnEventSink.getInstance()
            .logEvent("status", params)
    }

    fun trackLauncherExit() {
        adTileController.onHide()
        // The config value must be a non-null Boolean, or this cast throws.
        val skinCareEnabled = getViewModel().getDefaultConfig().value as Boolean
        val event = YMKLauncherEvent.Builder(
            YMKLauncherEvent.TileType.NONE,
            YMKLauncherEvent.Operation.NONE
        )
        event.withMonitoredViews(adHelper!!.getVisibleViewSet())
        // The two entries are reported as exclusive: YT shows when skincare is off, IG when it is
        // on.
        event.withYtEntryShow(if (skinCareEnabled) "no" else "yes")
        event.withIgEntryShow(if (skinCareEnabled) "yes" else "no")
        event.withScrollDown()
        event.send()
        // Only the first exit after a direct launch is reported as direct.
        YMKLauncherEvent.directLaunch = false
    }

    fun onBannerShown() {
        // This runs once per visit; onPause re-arms it.
        if (isBannerEnabled) {
            isBannerEnabled = false
            bottomBanner?.randomizeIndex()
            loadUserPosts()
        }
    }

    fun showDiscountBanner() {
        // When a consultation brand id is stored, the top tile is hidden and no discount banner is
        // loaded.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            topLayout!!.visibility = View.GONE
            return
        }
        // The banner loads once per visit from adSlot; onPause re-arms it.
        if (isAdAllowed) {
            isAdAllowed = false
            tileBanner?.setIndex(adSlot)
            loadTileBanner()
        }
    }

    fun setupPressListeners(vararg viewList: ObservableRelativeLayout?) {
        // Null views are skipped. Each view's pressed state is cleared so a press held before
        // pausing does not stay highlighted.
        viewList.forEach {
            it?.let { l ->
                l.setOnPressStateChangeListener(layoutListener)
                l.isPressed = false
            }
        }
    }

    fun scrollToTop(smooth: Boolean) {
        if (smooth) {
            (findCachedViewById(ViewIds.nestedScrollView) as NestedScrollView).P(0, 0)
        } else {
            (findCachedViewById(ViewIds.nestedScrollView) as NestedScrollView).scrollTo(0, 0)
        }
    }

    private var adSlot = 0
    private var isAdAllowed = true

    private var isBannerEnabled = true

    fun loadBannerAds() {
        updateTileBannerByImpression(
            topLayout!!,
            BannerUtils.BannerAdUnitType.DEDEFP.type,
            dedefpAd
        )
        updateTileBannerByImpression(
            bottomBannerContainer!!,
            BannerUtils.BannerAdUnitType.ONE_ON_ONE.type,
            currentBanner
        )
        // Both checks run once immediately on the UI thread; onPause removes any that are still
        // queued.
        Globals.runOnUiThread(bannerRefreshRunnable)
        Globals.runOnUiThread(hideBannerRunnable)
    }

    private var isTileVisible = false

    private var canShowChurnRecovery = true

    private var bannerTile: View? = null

    private var bannerAnimation: Animation? = null

    private val bannerRefreshRunnable = Runnable {
        refreshDedefpBanner()
    }

    private val hideBannerRunnable = Runnable {
        checkOneOnOneBanner()
    }

    private var adShown = false
    private lateinit var connectivityManager: ConnectivityManager
    private lateinit var networkCallback: ConnectivityManager.NetworkCallback
    private var adLoaderView: SubscriptionChurnRecoveryDialog? = null
    private val adTileController = AdTileController.create(this)

    private var canClickAds = false

    private var hasBannerShown = false

    private lateinit var activityProvider: Consumer<Activity>

    private var mNeedToReport = false
    private var bannerInitialized = true
    private var hasTriggered = false
    private var hasClickedTile = false

    companion object {

        @JvmStatic
        fun onLauncherAdClick(fragment: LauncherFragment2, view: View) {
            fragment.startIapWebView("launcher_ad")
        }

        @JvmStatic
        fun observeTileData(fragment: LauncherFragment2, data: LiveData<List<*>>) {
            // Observers are bound to the view lifecycle, so they stop when the view is destroyed.
            // Calling this before the view exists throws.
            data.observe(fragment.viewLifecycleOwner) { items -> updateRetouchItems(fragment, items) }
        }

        @JvmStatic
        fun observeOneOnOneData(fragment: LauncherFragment2, data: LiveData<List<*>>) {
            data.observe(fragment.viewLifecycleOwner) { items -> updateFeaturedItems(fragment, items) }
        }

        @JvmStatic
        fun observeSecondaryData(fragment: LauncherFragment2, data: LiveData<List<*>>) {
            data.observe(fragment.viewLifecycleOwner) { items -> updateEditorBanner(fragment, items) }
        }

        @JvmStatic
        fun observeTertiaryData(fragment: LauncherFragment2, data: LiveData<List<*>>) {
            data.observe(fragment.viewLifecycleOwner) { items -> updateHomeSection(fragment, items) }
        }

        @JvmStatic
        fun closeSession(session: Session) {
            session.close()
        }

        @JvmStatic
        fun observeQuaternaryData(fragment: LauncherFragment2, data: LiveData<List<*>>) {
            data.observe(fragment.viewLifecycleOwner) { items -> updateEditorChoices(fragment, items) }
        }
    }
}
