package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.viewpager.widget.ViewPager
import banner.BannerData
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.VellezoAIHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.CrossPromote
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKChurnRecoveryEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherBannerEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherPromoteTileEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKResultPageEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSavingPageEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSkincareLivecam
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusPhotoHolder
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.WinkyLuxHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.repository.nonbc.AgingHomeRepository
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.DalveTroHolder
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DeviceInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdTileController
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AppOpenAdUtil
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.NativeAdController
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.RotatingBannerLoader
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.SubscriptionChurnRecoveryData
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.interstitial.InterstitialHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.interstitial.Usage
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationComponents
import com.torletro.beautycircle.BcLib
import com.torletro.beautycircle.controller.fragment.PageableListViewFragment
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.beautycircle.utility.LiveIntentUtils
import com.torletro.beautycircle.utility.doserver.DoNetworkBrand
import com.torletro.beautycircle.utility.doserver.DoNetworkManager
import com.torletro.beautycircle.utility.doserver.DoNetworkMisc
import com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.FeatureNoticeHelper
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.torletro.youcammakeup.kernelctrl.sku.SkuQueryHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.pf.common.android.PackageUtils
import com.pf.common.database.CacheStore
import com.pf.common.utility.Log
import io.reactivex.functions.Consumer
import databinding.LauncherFragmentBinding
import device.DeviceSupport
import app.dialogs.ChinaConsentDialog
import app.launcher2.TopButton
import app.ids.AppIntents
import app.banner.LauncherBannerController
import app.banner.LauncherBannerRequest
import popup.LauncherPopups
import app.store.CheckPurchaseTask
import threading.Threads
import tile.PromoteTileView
import tracking.EventLogger
import app.util.HangupListeners
import w.HorizontalScrollView
import w.IndicatorView
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.SingleSource
/**
 * Launcher screen fragment that wires the tiles, banners and header, and decides whether the
 * promote-subscribe page or the next launcher popup follows.
 */
class LauncherFragment2 : PageableListViewFragment() {
    var isFirstResume = false
    var dialogShown = false
    var isLoading = false
    var canShowChurnRecovery: Boolean = true
    var allowPendingAction: Boolean = true

    val adTileController: AdTileController = AdTileController.create(this)
    lateinit var bannerCallback: LauncherBannerRequest.ResultCallback
    lateinit var bannerClickListener: View.OnClickListener
    lateinit var cameraClickListener: View.OnClickListener
    lateinit var shopClickListener: View.OnClickListener
    lateinit var bannerListener: LauncherFragment.BannerPagerListener
    var viewPager: ViewPager? = null
    var liveViewPager: LiveViewPager? = null
    var indicator: IndicatorView? = null
    var consultationSource: String? = null
    var retryCount = 0
    var tileBanner: RotatingBannerLoader? = null
    var dedefpAd: BannerData? = null

    var bannerLoader: LauncherBannerController? = null
    var fadeAnimation: Animation? = null

    lateinit var binding: LauncherFragmentBinding
    lateinit var activityProvider: Consumer<Activity>

    var pendingRefresh = false
    var isBannerShown = false
    var currentPage = 0
    var isSkipPromoteForNewUser = false
    var isSkipPromoteForChurnUser = false
    var isAdLoaded = false
    var adTileLayout: ObservableRelativeLayout? = null
    var bannerTileLayout: ObservableRelativeLayout? = null
    var promoteTileLayout: ObservableRelativeLayout? = null
    var crownTileLayout: ObservableRelativeLayout? = null
    var bannerContainer: ViewGroup? = null
    var promoteTileView: PromoteTileView? = null
    var tabScrollView: HorizontalScrollView? = null
    var lastClickTime = 0L
    var isPromoteSubscribeBlocked = true
    var useLongBlink = true

    companion object

    /**
     * Opens PromoteSubscribeActivity only if every condition holds: not going to crown, isShow,
     * neither skip flag set, no app-open ad on screen, not blocked, and the activity alive.
     * Otherwise it moves on to the next launcher popup.
     */
    private fun onPromoteSubscribeChecked(isLauncherToCrown: Boolean, isShow: Boolean): CompletableSource {
        Log.debug(
            "LauncherFragment2",
            "finalIsLauncherToCrown = $isLauncherToCrown, checkPromoteSubscribe isShow = $isShow" +
                ", mIsSkipPromoteForNewUser = $isSkipPromoteForNewUser, mIsSkipPromoteForChurnUser = $isSkipPromoteForChurnUser"
        )
        val activity = getActivity() as LauncherActivity?
        if (!isLauncherToCrown && isShow && !isSkipPromoteForNewUser && !isSkipPromoteForChurnUser &&
            !AppOpenAdUtil.isShowingAd() && !isPromoteSubscribeBlocked && HangupListeners.isActivityAlive(activity)
        ) {
            // When hasShownPopup() is true nothing is started, and the popup chain is not advanced
            // on this path either.
            if (!hasShownPopup()) {
                viewModel.setPromoteSubscribeShown(true)
                val intent = Intent(Globals.getInstance().applicationContext, PromoteSubscribeActivity::class.java)
                InterstitialHelper.startActivityWithInterstitial(activity!!, intent, Usage.SHOW_INTERSTITIAL_PAGE)
                activity.setPromoteSubscribeShowing(true)
            }
        } else {
            // The skip flags are cleared only while no app-open ad is showing, so a skip stays in
            // effect across a check made during such an ad.
            if (!AppOpenAdUtil.isShowingAd()) {
                isSkipPromoteForNewUser = false
                isSkipPromoteForChurnUser = false
            }
            LauncherPopups.showNext(getActivity())
        }
        return Completable.complete()
    }

    fun hideBannerAnimation() {
        binding.headerTitle.clearAnimation()
        binding.headerTitle.visibility = View.INVISIBLE
    }

    private fun updateSocialEntry(isInstagram: Boolean) {
        Log.debug("LauncherFragment2", "isInstagram = $isInstagram")
        val topButtonLD = viewModel.getTopButton()
        // The last TopButton argument is false in China store builds.
        if (isInstagram) {
            topButtonLD.n(TopButton(2, "instagram",
                R.drawable.ico_instagram_entry, !StoreProvider.CURRENT.isChina))
        } else {
            topButtonLD.n(TopButton(2, "youtube",
                R.drawable.ico_youtube_entry, !StoreProvider.CURRENT.isChina))
        }

        // Instagram uses the secondary click handler and YouTube the primary one, matching the
        // button set above.
        val listener = if (isInstagram) onSecondaryClick else onPrimaryClick
        binding.headerContainer.setOnClickListener(listener)
    }

    private fun onChurnRecoveryDialogDismiss(data: SubscriptionChurnRecoveryData, dialog: DialogInterface) {
        setTilesClickable(true)
        viewModel.setChurnRecoveryShowing(false)
        // Cancelled subscribers and other churned users keep separate last-shown times, so each
        // recovery kind is timed on its own.
        if (data.userStatus == YMKChurnRecoveryEvent.UserType.cancel_subscribe) {
            IAPPrefHelper.setLastCancelSubscribeRecoveryTime(System.currentTimeMillis())
        } else {
            IAPPrefHelper.setLastChurnRecoveryTime(System.currentTimeMillis())
        }
    }

    /**
     * Unlike createBannerAdapter, this passes a language and no pager listener.
     */
    private fun loadBannerAd(lang: String?) {
        bannerLoader = LauncherBannerRequest.createBannerPagers(
            activity,
            this,
            viewPager,
            liveViewPager,
            indicator,
            null,
            false,
            null,
            lang
        )
    }

    private fun onPhotoTabClick() {
        (activity as LauncherActivity).bottomBar.photoTabButton().performClick()
        viewModel.logPhotoTabClick()
    }

    /**
     * A failing promote check still continues the launch flow, so the launcher is never stuck on
     * it.
     */
    private fun onPromoteSubscribeError(error: Throwable) {
        Log.errorThrowable("LauncherFragment2", "showPromoteSubscribeOrUpgrade error", error)
        continueLaunchFlow()
    }

    private fun onPromoteTileClick(clicked: View) {
        // The tile's tag must be a non-null Uri; any other tag makes this cast throw.
        val actionUrl = clicked.tag as Uri
        handleActionUrl(actionUrl)

        reportPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.CLICK,
            BannerUtils.BannerAdUnitType.DEDEFP.type, dedefpAd)
    }

    private fun onCommunityTileClick(clicked: View) {
        viewModel.logCommunityClick()
        LiveIntentUtils.openEpg(context)
    }

    private fun onNaturalTileClick(clicked: View) {
        YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.NATURAL, YMKLauncherEvent.Operation.CLICK).send()
        YMKSavingPageEvent.setSource(YMKSavingPageEvent.Source.NATURAL)
        YMKResultPageEvent.setSource(YMKResultPageEvent.Source.EDIT_PHOTO)
        CrossPromote.promoter.setPickerSource(CrossPromote.LibraryPickerSource.LOBBY)
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            EventHelper.setCamType(EventHelper.CamType.PHOTO_MAKEUP)
        }
        // The active session is reset to -1 and the image ids cleared before the picker opens, and
        // the launcher then finishes.
        StatusManager.getDefault().setActiveSessionId(-1L)
        StatusManager.getDefault().setImageIds(null)
        val state = LibraryPickerActivity.State("editView")
        val intent = AppIntents.createLibraryPickerIntent(
            activity,
            null,
            state
        )
        startActivity(intent)
        finishActivity()
    }

    private fun onPriraLinTileClick(clicked: View) {
        // dialogShown and the disabled tiles stop a repeated tap from starting a second flow. The
        // update dialog's cancel path resets both.
        if (dialogShown) {
            return
        }
        dialogShown = true
        setTilesClickable(false)

        if (VideoConsultationUtility.isLocaleMismatch(consultationSource)) {
            VideoConsultationUtility.showUpdateDialogNoForce(getActivity()) { dialog, which ->
                onConsultDialogCancel(
                    dialog,
                    which
                )
            }
        } else {
            YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.BEAUTY_ADVISER,
                YMKLauncherEvent.Operation.CLICK).send()
            val activity = getActivity()
            if (HangupListeners.isActivityAlive(activity)) VideoConsultationComponents.startInstall(
                activity!!,
                object : VideoConsultationComponents.ModuleInstallCallback(activity) {
                    public override fun onInstalled() {
                        super.onInstalled()
                        // The activity start is posted to the main thread rather than run directly
                        // in the install callback.
                        Threads.runOnMain {
                            this@LauncherFragment2.startActivity(
                                Intent()
                                    .setComponent(VideoConsultationComponents.chatMenuComponent)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            )

                            afterConsultationLaunched()
                        }
                    }
                })
        }
    }

    /**
     * Unavailability is signalled by throwing, not by returning false. The causes are an
     * unsupported device, consult disabled, or a guest under the valid age. enableConsult is only
     * checked when misc and appVer are both present.
     */
    private fun checkOneOnOneAvailable(manager: DoNetworkManager?): SingleSource<Boolean> {
        if (!DeviceSupport.isSupported()) {
            throw Exception("Device not supported")
        }
        val response = manager?.initResponse
        if (response != null) {
            val misc = response.misc
            if (misc != null) {
                val appVer = misc.appVer
                if (appVer != null) {
                    // These fields are assigned before the enableConsult check, so they keep the
                    // new values even when the exception follows.
                    consultationSource = appVer.minimum
                    retryCount = misc.minAge
                    if (!response.enableConsult) {
                        throw Exception("doNetworkManager.initResponse.enableConsult = $response")
                    }
                }
            }
        }
        if (VideoConsultationUtility.isUnderValidAge() && AccountManager.getAccount() == null) {
            throw Exception("Guest user under valid age")
        }
        return Single.zip(
            DoNetworkBrand.getInstance().queryServiceHours(),
            DoNetworkMisc.getInstance().queryServerTime()
        ) { result: DoNetworkBrand.BrandResult?, time: DoNetworkMisc.ServerTime? ->
            toOfficeHourStatus(result, time)
        }
    }

    private fun onConsultDialogCancel(dialog: DialogInterface, which: Int) {
        dialogShown = false
        setTilesClickable(true)
    }

    private fun toOfficeHourStatus(result: DoNetworkBrand.BrandResult?, time: DoNetworkMisc.ServerTime?): Boolean {
        // A missing service-hours result or server time throws IllegalArgumentException instead of
        // yielding false.
        require(result != null && time != null) { "serviceHoursResult == null || serverTime == null" }
        return VideoConsultationUtility.isInOfficeHour(result.getServiceHours(), time.getCurrentTime())
    }

    private fun destroyAdController(adController: NativeAdController) {
        adController.destroy()
        adController.setListener(null)
    }

    private fun onOfficeHourChecked(userId: Long?, isInOfficeHour: Boolean?) {
        VideoConsultationComponents.clearPendingInstall()
        // A null userId updates the general tile; otherwise the tile is updated for that user. The
        // pending install is cleared in both cases.
        if (userId == null) {
            updateOneOnOneTile(isInOfficeHour)
        } else {
            updateOneOnOneTileForUser(userId, isInOfficeHour)
        }
    }

    private fun onActivityReady(activity: Activity) {
        initHeader()
        preloadInBackground()
        // Feature notices and the model preloads below run only in the full version. Header,
        // banner and one-on-one checks always run.
        if (PackageUtils.isFullVersion()) {
            FeatureNoticeHelper.getInstance().refresh({ onFeatureNoticeChecked() }, { e: Throwable -> onFeatureNoticeError(e) })
        }
        refreshBanner()
        checkOneOnOneTileShow()
        if (PackageUtils.isFullVersion()) {
            VellezoAIHelper.preload()
            WinkyLuxHelper.preload()
            AgingHomeRepository.preload()
        }
    }

    private fun onCheckOneOnOneError(throwable: Throwable) {
        DoNetworkManager.getInstance().logError("LauncherFragment2", "[checkOneOnOneTileShow] onError:$throwable")
        // Hiding the tile is posted to the main thread because this error handler may run
        // elsewhere.
        Threads.postOnMain { hideOneOnOneTile() }
    }

    private fun onBannerDownloaded() {
        Log.debug("TileBanner", "Banner Downloaded")
        // The listener is removed first so the download callback acts once per registration.
        // tileBanner must be non-null here.
        tileBanner!!.setListener(null)
        Globals.runOnUiThread { showTileBanner() }
    }

    private fun querySkuData() {
        VideoConsultationUtility.prepare()
        // The extra defaults to true, so a launch intent without it triggers the query. Writing
        // false back into the same intent stops later calls with that intent from querying again.
        if (activity != null && requireActivity().intent != null) {
            val intent = requireActivity().intent
            // Query SKUs only once per launch intent
            if (intent.getBooleanExtra("FLAG_QUERY_SKU", true)) {
                intent.putExtra("FLAG_QUERY_SKU", false)
                SkuQueryHelper.querySku()
            }
        }
        // These two run on every call, whether or not the SKU query ran.
        SkuUnit2.init()
        DalveTroHolder.reload()
    }

    private fun preloadModels() {
        if (DeviceInfo.shouldPreload()) {
            // Model load failures are logged and swallowed so the launcher keeps going.
            try {
                VenusPhotoHolder.getInstance().loadInternalModels(true)
            } catch (t: Throwable) {
                Log.errorThrowable("LauncherFragment2", "BaseVenusPhoto load internal models failed.", t)
            }
        }
    }

    private fun showHeaderAnimation() {
        binding.headerTitle.visibility = View.VISIBLE
        // repeatCount 10 plays the fade 11 times, and 6 plays it 7 times.
        fadeAnimation?.repeatCount = if (useLongBlink) 10 else 6
        binding.headerTitle.startAnimation(fadeAnimation)
    }

    private fun checkTokenStatus(status: BcLib.TokenStatus): SingleSource<Boolean> {
        // With a valid token the result is true only when no account is signed in. Any other token
        // status gives false. A null async result throws.
        return if (status == BcLib.TokenStatus.Valid)
            BcLib.getInstance().isSignedInAsync().L { acctExist: Boolean? ->
                acctExist!!.not()
            }
        else
            Single.just(false)
    }

    private fun initLookCategory(v: Activity) {
        LookCategoryUnit.syncServer()
        LookCategoryUnit.syncNftServer()
        loadSkuData()
        CheckPurchaseTask.start()
    }

    private fun onTokenChecked(isValid: Boolean) {
        // A true result shows the China consent dialog first, and login state is observed once
        // consent is accepted. A false result observes login state straight away.
        if (isValid) {
            val activity = requireActivity()
            val positiveAction = Runnable { onConsentAccepted() }
            val negativeAction = Runnable { onConsentDeclined() }
            ChinaConsentDialog(activity, positiveAction, negativeAction)
        } else {
            observeLoginState()
        }
    }

    private fun onLauncherTileClick(clicked: View) {
        // The tap is ignored when checkDeviceSupported() returns true, while a dialog is shown, or
        // when the activity is gone.
        if (checkDeviceSupported() || dialogShown || !HangupListeners.isActivityAlive(
                getActivity()
            )
        ) {
            return
        }
        EventLogger.logEvent("launcher_tile", null)
        dialogShown = true
        setTilesClickable(false)
        startLauncherTileFeature()
    }

    private fun onConsentAccepted() {
        BcLib.getInstance().setConsentAccepted(true)
        observeLoginState()
    }

    private fun resetCloudAlbumCache() {
        // Every cache entry with the CloudAlbumService- prefix is dropped before the account
        // refresh.
        CacheStore.getInstance().removeByPrefix("CloudAlbumService-")
        val userId = AccountManager.getUserId().toLong()
        val accountToken = AccountManager.getAccountToken()
        val apnsToken = AccountManager.getApnsToken()
        val locale = AccountManager.getLocale()
        refreshAccount(userId, accountToken, apnsToken, locale)
    }

    private fun onSkincareTileClick(clicked: View) {
        if (checkDeviceSupported() || dialogShown || !HangupListeners.isActivityAlive(
                getActivity()
            )
        ) {
            return
        }
        YMKSkincareLivecam.setSource(YMKSkincareLivecam.Source.LAUNCHER)
        dialogShown = true
        setTilesClickable(false)
        onAgingClicked()
    }

    fun observeLoginState() {
        viewModel.getLoginState().h(viewLifecycleOwner) { loggedIn: Boolean? -> onLoginStateChanged(loggedIn) }
    }

    fun reportBannerLeave() {
        val event = YMKLauncherBannerEvent.Builder(YMKLauncherBannerEvent.Operation.LEAVE)
        // The manual-scroll flag goes out on one leave event only, then is cleared until
        // isAdLoaded is set again.
        if (isAdLoaded) {
            event.withManualScroll("yes")
            isAdLoaded = false
        }
        event.send()
    }

    fun createBannerAdapter() {
        bannerLoader = LauncherBannerRequest.createBannerPagers(
            activity,
            this,
            viewPager,
            liveViewPager,
            indicator,
            null,
            false,
            bannerListener,
            null
        )
    }

    fun reportPromoteTileEvent(
        operation: YMKLauncherPromoteTileEvent.Operation,
        type: String,
        bannerData: BannerData?
    ) {
        // Null banner data reports nothing for any operation.
        if (bannerData == null) {
            return
        }
        // Only SHOW is deduplicated against the last shown id for the type. CLICK and other
        // operations are sent every time.
        if (operation == YMKLauncherPromoteTileEvent.Operation.SHOW) {
            val lastShownId = YMKLauncherPromoteTileEvent.getLastShownBannerId(type)
            val id = bannerData.id
            // Report each promote tile only once per type
            if (lastShownId == id) {
                return
            }
            YMKLauncherPromoteTileEvent.setLastShownBannerId(type, id)
        }
        val builder = YMKLauncherPromoteTileEvent.Builder(operation).setBanner(bannerData)
        YMKLauncherPromoteTileEvent(builder).send()
    }
}
