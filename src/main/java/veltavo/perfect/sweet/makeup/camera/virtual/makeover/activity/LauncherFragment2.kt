package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.app.Activity
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import app.appinfo.PfCommons
import app.banner.LauncherBannerController
import app.banner.LauncherBannerRequest
import app.content.SocialMediaUtils
import app.content.VisibleViewTracker
import app.countly.CountlyRepository
import app.dialogs.SubscriptionChurnRecoveryDialog
import app.ids.AppIntents
import app.ids.ViewIds
import app.launcher.LauncherCountlyTracker
import app.launcher.LauncherViewModelFactory
import app.live.banner.BrandBannerContainer
import app.tile.BannerData
import app.ui.binding.LauncherFragmentBinding
import app.util.HangupListeners
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Meri_AddWali_Class_Loading
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Meri_Add_Wali_Class
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.CrossPromote
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKPromoteYCVEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.local.ADUnitLocalDataSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.local.EditorChoiceLocalDataSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.local.HowToLocalDataSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.local.LauncherLookLocalDataSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.local.RefreshTimeLocalDataSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.remote.ADUnitRemoteDataSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.remote.EditorChoiceRemoteDataSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.remote.HowToRemoteDataSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.bc.remote.LauncherLookRemoteDataSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.BCDatabase
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.LauncherDatabase
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.domain.countly.CountlyUseCase
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.repository.bc.DefaultBCRepository
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.repository.nonbc.LauncherLookRepository
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LauncherViewModel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LiveShowAdapter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtility
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdTileController
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.RotatingBannerLoader
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.SubscriptionChurnRecoveryData
import com.torletro.beautycircle.controller.activity.MainActivity
import com.torletro.beautycircle.controller.fragment.PageableListViewFragment
import com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.pf.common.android.PackageUtils
import io.reactivex.functions.Consumer
import kotlinx.coroutines.launch
import app.coroutine.s0_2
import w.HorizontalScrollView
import w.IndicatorView
import io.reactivex.Observable
class LauncherFragment2 : PageableListViewFragment() {
    var adShown = false
    var isFirstResume = false
    var activityCreated = false
    var viewPager: ViewPager? = null
    var dialogShown = false
    var liveViewPager: LiveViewPager? = null
    var bannerView: View? = null
    var bannerLoader: LauncherBannerController? = null
    var brandScheduleCards: BrandBannerContainer? = null
    var pageIndicator: IndicatorView? = null
    var brandScheduleShown = false
    var currentPage = 0
    var hasPendingSettings = false
    var topLayout: ObservableRelativeLayout? = null
    var isCloudSynced = false
    var middleLayout: ObservableRelativeLayout? = null
    var bottomLayout: ObservableRelativeLayout? = null
    var adLoaderView: SubscriptionChurnRecoveryDialog? = null
    var discoveryTile: ObservableRelativeLayout? = null
    var layoutPending = false
    var bannerLayout: ObservableRelativeLayout? = null
    var loadingState = false
    var cloudTileContainer: ObservableRelativeLayout? = null
    var lastScrollPosition = 0
    var bottomBannerContainer: ObservableRelativeLayout? = null
    var fadeAnimation: Animation? = null
    var bannerTile: ObservableRelativeLayout? = null
    var bannerAdLoaded = false
    var bottomBar: View? = null
    var bannerContainer: ViewGroup? = null
    var adHelper: VisibleViewTracker? = null
    lateinit var binding: LauncherFragmentBinding
    var logoImage: ImageView? = null
    lateinit var connectivityManager: ConnectivityManager
    lateinit var networkCallback: ConnectivityManager.NetworkCallback
    var lastClickTime: Long = 0
    var adBanner: AdController2? = null
    var adSlot = 0
    var liveShowAdapter: LiveShowAdapter? = null
    var tileBanner: RotatingBannerLoader? = null
    var bottomBanner: RotatingBannerLoader? = null
    lateinit var apnaAd: Meri_AddWali_Class_Loading
    var booleanSubject: Observable<Boolean>? = null
    var tileLayoutChangeListener: View.OnLayoutChangeListener? = null
    var bannerLayoutChangeListener: View.OnLayoutChangeListener? = null
    lateinit var meraAD: Meri_Add_Wali_Class
    var currentBanner: BannerData? = null
    var scrollView: HorizontalScrollView? = null
    var lastRefreshTime: Long = 0
    var nextBanner: BannerData? = null
    var isVisibleToUser = false
    var iconImage: ImageView? = null
    var badgeImage: ImageView? = null
    var labelView: TextView? = null
    var consultationSource: String? = null
    var retryCount = 0
    var isRefreshing = false
    val adTileController: AdTileController = AdTileController.create(this)
    var isAdAllowed = true
    var isBannerEnabled = true
    var isTileVisible = true
    var canShowChurnRecovery = true
    var allowPendingAction = true

    /**
     * Built once, on first access. ViewModelProvider then hands back the instance held in this
     * fragment's store, so the repositories below are not rebuilt on later reads. The first access
     * must come while the fragment is attached, since androidx refuses ViewModel lookups from a
     * detached fragment.
     */
    private val _viewModel by lazy {
        val howToRemoteDataSource = HowToRemoteDataSource()
        // The application context is passed so that the databases never hold this fragment or its
        // activity.
        val bcDatabase = BCDatabase.getInstance(PfCommons.getApplicationContext())
        val howToLocalDataSource = HowToLocalDataSource(bcDatabase)
        val refreshTimeLocalDataSource = RefreshTimeLocalDataSource(
            BCDatabase.getInstance(PfCommons.getApplicationContext()).refreshTimeDao()
        )
        val editorChoiceRemoteDataSource = EditorChoiceRemoteDataSource()
        val editorChoiceLocalDataSource = EditorChoiceLocalDataSource(
            BCDatabase.getInstance(PfCommons.getApplicationContext()).editorChoiceDao()
        )
        val adUnitRemoteDataSource = ADUnitRemoteDataSource()
        val adUnitLocalDataSource = ADUnitLocalDataSource(
            BCDatabase.getInstance(PfCommons.getApplicationContext()).adUnitDao()
        )
        val bcRepository = DefaultBCRepository(
            howToRemoteDataSource, howToLocalDataSource, refreshTimeLocalDataSource,
            editorChoiceRemoteDataSource, editorChoiceLocalDataSource,
            adUnitRemoteDataSource, adUnitLocalDataSource
        )
        val launcherLookRemoteDataSource = LauncherLookRemoteDataSource()
        val launcherLookLocalDataSource = LauncherLookLocalDataSource(
            LauncherDatabase.getInstance(PfCommons.getApplicationContext()).launcherLookDao()
        )
        val launcherLookRepository = LauncherLookRepository(launcherLookRemoteDataSource, launcherLookLocalDataSource)
        val countlyTracker = LauncherCountlyTracker(CountlyUseCase(CountlyRepository()))
        val factory = LauncherViewModelFactory(bcRepository, launcherLookRepository, countlyTracker, Globals.getInstance())
        ViewModelProvider(this@LauncherFragment2, factory).get(LauncherViewModel::class.java)
    }

    val playerController by lazy { LivePlayerController() }

    /**
     * The click event is sent before the liveness check, so a tap is counted even when the
     * activity is gone. The check matters because requireActivity() throws when the fragment is
     * detached.
     */
    val youtubeButtonClickListener by lazy {
        View.OnClickListener {
            YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.YOUTUBE_ENTRY, YMKLauncherEvent.Operation.CLICK).send()
            if (HangupListeners.isActivityAlive(activity)) {
                SocialMediaUtils.openYoutube(requireActivity())
            }
        }
    }

    val instagramButtonClickListener by lazy {
        View.OnClickListener {
            YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.IG_ENTRY, YMKLauncherEvent.Operation.CLICK).send()
            if (HangupListeners.isActivityAlive(activity)) {
                SocialMediaUtils.openInstagram(requireActivity())
            }
        }
    }

    val refreshListener2 = SwipeRefreshLayout.OnRefreshListener { onSwipeRefresh(this) }

    /**
     * The order in onClick matters. It checks the network first, then the returning state, and
     * only then sets the two flags and opens the camera or deep link.
     */
    val cameraClickListener: View.OnClickListener = object : View.OnClickListener {
        fun handleCamClick() {
            if (!HangupListeners.allOf(
                    HangupListeners.activityAlive(activity),
                    HangupListeners.fragmentAlive(this@LauncherFragment2)
                ).check()
            ) {
                return
            }
            val deepLink = ConsultationModeUnit.getInstance().deepLink
            // A quick-launch deep link takes the place of the camera
            if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
                if (deepLink.isNotEmpty()) {
                    openDeepLink(this@LauncherFragment2, deepLink)
                    return
                }
            }
            trackCamTile()
            openCameraIfEnabled()
        }

        // The source is set before the camera starts, so the camera's own events report the
        // launcher as their origin.
        fun trackCamTile() {
            YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.CAM, YMKLauncherEvent.Operation.CLICK).send()
            YMKLiveCamEvent.setSource(YMKLiveCamEvent.Source.LAUNCHER)
        }

        fun openCameraIfEnabled() {
            // The fragment is checked again here because handleCamClick can reach this after
            // earlier checks.
            if (HangupListeners.fragmentAlive(this@LauncherFragment2).check()) {
                AppIntents.startCameraFromIntent(activity)
                onCameraLaunched(this@LauncherFragment2)
            }
        }

        override fun onClick(view: View) {
            if (isNetworkUnavailable(this@LauncherFragment2)) {
                Log.d(
                    "I am here LauncherFragment2\$o A",
                    "I am here LauncherFragment2\$o A"
                )
                return
            }

            if (isReturningState(this@LauncherFragment2)) {
                Log.d(
                    "I am here LauncherFragment2\$o B",
                    "I am here LauncherFragment2\$o B"
                )
                return
            }

            // These flags are set before the activity check, so they change even when no camera or
            // deep link is opened.
            setLayoutPending(this@LauncherFragment2, true)
            setLoadingState(this@LauncherFragment2, false)
            if (HangupListeners.isActivityAlive(activity)) {
                handleCamClick()
            }
            Log.d("I am here LauncherFragment2\$o C", "I am here LauncherFragment2\$o C")
        }
    }

    var bannerListener = LauncherFragment.ResultCallback { url: String ->
        loadBannerAd(this, url)
    }

    val bannerCallback = LauncherBannerRequest.ResultCallback { needRefresh: Boolean ->
        onBannerNeedRefresh(this, needRefresh)
    }

    val layoutListener = ObservableRelativeLayout.OnPressedChangeListener { layout: ObservableRelativeLayout, pressed: Boolean ->
        setLayoutDimmed(layout, pressed)
    }

    val bannerClickListener = View.OnClickListener {
        onSkincareTileClick(this, it)
    }

    val lookClickListener = View.OnClickListener {
        onLauncherTileClick(this, it)
    }

    val bannerRefreshTask = Runnable { refreshTileBanner(this) }

    val hideBannerRunnable = Runnable { hideBottomBanner(this) }

    val beautyClickListener = View.OnClickListener {
        onPriraLinTileClick(this, it)
    }

    val shopClickListener = View.OnClickListener {
        onPromoteTileClick(this, it)
    }

    /**
     * Both callbacks hand their result to lifecycleScope. Work still pending when the fragment's
     * lifecycle is destroyed is cancelled, so the handlers do not run on a destroyed fragment.
     */
    val iapListener = object : IAPUtils.ChurnQueryCallback {
        override fun onError(errorCode: Int) {
            lifecycleScope.launch(s0_2.c()) {
                onChurnQueryError(errorCode)
            }
        }

        override fun onComplete(data: SubscriptionChurnRecoveryData) {
            lifecycleScope.launch(s0_2.c()) {
                onChurnQueryComplete(data)
            }
        }
    }

    val ycvPromoteClickListener: LauncherUtility.PromoteClickListener = object : LauncherUtility.PromoteClickListener() {
        override fun onClick(view: View) {
            if (isReturningState(this@LauncherFragment2))
                return
            setLayoutPending(this@LauncherFragment2, true)
            setLoadingState(this@LauncherFragment2, false)

            // For YCVB, the "new" badge is hidden and marked seen before the app check, so it
            // stays gone whichever branch runs.
            if (promoteTile == LauncherUtility.PromoteTile.YCVB) {
                val newIcon = promoteTile.newIcon
                newIcon?.visibility = View.GONE
                LauncherUtility.setBadgeSeen("TILE_NEW_BADGE_YCVB")
                // If the package is enabled, the tile launches at once. Otherwise a "show" event
                // is sent and an install dialog is offered.
                if (PackageUtils.isPackageEnabled(
                        Globals.getInstance(),
                        PackageUtils.getYcvbPackage()
                    )
                ) promoteTile.launch(
                    activity
                ) else {
                    YMKPromoteYCVEvent.of(
                        mapOf(
                            "operation" to "show",
                            "source" to YMKPromoteYCVEvent.Source.LAUNCHER_TITLE.value
                        )
                    ).send()
                    CrossPromote.showInstallDialog(
                        activity!!,
                        DialogInterface.OnClickListener { _, _ ->
                            YMKPromoteYCVEvent.of(
                                mapOf(
                                    "operation" to "try_now",
                                    "source" to YMKPromoteYCVEvent.Source.LAUNCHER_TITLE.value
                                )
                            ).send()
                            promoteTile.launch(activity)
                        },
                        DialogInterface.OnClickListener { _, _ ->
                            setLayoutPending(this@LauncherFragment2, false)
                            setLoadingState(this@LauncherFragment2, true)
                        })
                }
            } else
                promoteTile.launch(activity)
        }
    }

    /**
     * Same guard and flag order as ycvPromoteClickListener, with no badge or install step.
     */
    val cloudTileConfig: LauncherUtility.PromoteClickListener = object : LauncherUtility.PromoteClickListener() {
        override fun onClick(view: View) {
            if (isReturningState(this@LauncherFragment2))
                return
            setLayoutPending(this@LauncherFragment2, true)
            setLoadingState(this@LauncherFragment2, false)
            promoteTile.launch(activity)
        }
    }

    val activityLauncher = Consumer<Activity> {
        onLauncherReady(this, it)
    }

    val activityProvider = Consumer<Activity> {
        initLookCategory(this, it)
    }

    companion object {
        @JvmStatic
        fun onBrandScheduleChanged(fragment: LauncherFragment2, show: Boolean) {
            // Work happens only when the value changes. A repeated call with the same value just
            // stores it again.
            if (show != fragment.brandScheduleShown) {
                if (show) {
                    // Old cards are removed before a new container is built over the same layout,
                    // so cards from an earlier show do not pile up.
                    fragment.brandScheduleCards?.removeAllCards()
                    fragment.brandScheduleCards = BrandBannerContainer(
                        fragment.activity,
                        fragment.findCachedViewById(ViewIds.liveBrandScheduleCards) as LinearLayout?
                    )
                } else {
                    (fragment.findCachedViewById(ViewIds.liveBrandScheduleCards) as LinearLayout).visibility = View.GONE
                }
            }
            fragment.brandScheduleShown = show
        }

        @JvmStatic
        fun onTileBannerScrollStateChanged(fragment: LauncherFragment2, state: Int) {
            // Only state 0 loads banner ads; all other scroll states are ignored.
            if (state == 0) {
                com.pf.common.utility.Log.debug("TileBanner", "send show event from OnScrollStateChangedListener")
                fragment.loadBannerAds()
            }
        }

        @JvmStatic
        fun onBannerNeedRefresh(fragment: LauncherFragment2, needRefresh: Boolean) {
            com.pf.common.utility.Log.debug("LauncherFragment2", "needRefresh:$needRefresh")
            if (!needRefresh) {
                return
            }
            // A null activity skips the refresh. A non-null activity of another type throws here.
            val activity = fragment.activity as LauncherActivity?
            if (activity != null) {
                // The refresh runs 200 ms later, so refreshLauncherBanner checks the activity and
                // fragment again at that point rather than trusting this moment.
                PfCommons.runOnUiThread({ refreshLauncherBanner(activity, fragment) }, 200L)
            }
        }

        @JvmStatic
        fun refreshLauncherBanner(activity: LauncherActivity, fragment: LauncherFragment2) {
            // All four must hold when the delayed call runs: the activity is alive, the launcher
            // fragment is shown, a banner loader exists, and this fragment is resumed.
            if (HangupListeners.activityAlive(activity).check() && activity.isLauncherFragmentShown()
                && fragment.bannerLoader != null && fragment.isResumed
            ) {
                com.pf.common.utility.Log.debug("LauncherFragment2", "refresh launcher banner")
                // Banners are reset before the reload, so loadBanner(false) starts from a cleared
                // set.
                LauncherBannerRequest.resetBanners(fragment.bannerLoader)
                fragment.loadBanner(false)
            }
        }

        @JvmStatic
        fun onHowToSeeAllClick(fragment: LauncherFragment2, view: View) {
            (fragment.activity as LauncherActivity).switchToBeautyCircle(MainActivity.TabPage.DISCOVERY.index)
            fragment.openHowToCircles()
            fragment.getViewModel().onHowToSeeAllClick()
        }

        @JvmStatic
        fun onLauncherLookSeeAllClick(fragment: LauncherFragment2, view: View) {
            AppIntents.startWebStore(fragment.activity, IAPWebStoreHelper.getWebStoreUrl("launcher_look_see_all"))
            fragment.getViewModel().onLauncherLookSeeAllClick()
        }
    }
}
