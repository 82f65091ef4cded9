/*
 * Hosts the launcher home page: onCreateView inflates the data-bound layout, gives each horizontal
 * list an adapter whose taps become deep links or activity starts, and observes the
 * LauncherViewModel's LiveData to show or hide each section. Page-show, resume and visibility
 * callbacks drive the two rotating promote tiles (DEDEFP at the top, one-on-one consultation at
 * the bottom), the center ad, churn recovery and the promote-subscribe decision. Pause, page-hide,
 * stop and destroy remove the posted runnables and layout listeners and release the pagers and
 * ads. Most tile taps set the layoutPending or dialogShown lock and make the tiles unclickable
 * before leaving, and onResume undoes both. One-shot gates such as isAdAllowed, isBannerEnabled
 * and hasPendingSettings let the tile work run once per visit; pause or page hide re-arms them.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import app.ads3.AdUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import analytics.LiveVideoEvent
import analytics.PostEngagementEvent
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import app.ads3.AdPreferences
import app.appinfo.PfCommons
import app.banner.LauncherBannerController
import app.banner.LauncherBannerRequest
import app.content.AppGuard
import app.content.ClickHandler
import app.content.DisplayAspectUtils
import app.content.SkuDownloader
import app.content.SocialMediaUtils
import app.content.StoreRegionFetcher
import app.content.ToastUtils
import app.content.VisibleViewTracker
import analytics3.LauncherEventSender
import app.cpu.DebugFlags
import app.dialogs.ChinaConsentDialog
import app.dialogs.SubscriptionChurnRecoveryDialog
import app.editflow.Session
import app.feedback.LauncherClickListener
import app.futures.DefaultFutureCallback
import app.ids.ActivityProvider
import intents.ActivityLauncher
import app.ids.BaseDialogFragment
import app.ids.DisposableListener
import app.ids.ViewIds
import app.launcher.FeaturedAdapter
import app.launcher.LauncherAdapter
import app.launcher.LauncherCountlyTracker
import app.launcher.LauncherLookAdapter
import app.launcher.LauncherViewModelFactory
import app.launcher.OutlineItemAdapter
import app.launcher.PlaybackVisibility
import app.launcher.PlayerController
import app.launcher.StoreItemAdapter
import app.launcher.ThemeAdapter
import app.launcher2.LauncherEditorChoiceItem
import app.launcher2.LauncherADUnitItem
import app.launcher2.LauncherBCItem
import app.launcher2.LauncherViewHolder
import app.launcher2.LauncherLiveShowItem
import app.launcher2.LauncherLookItem
import app.launcher2.LauncherSocialKitItem
import app.launcher2.LauncherTopButton
import app.live.banner.BrandBannerContainer
import app.network.response.BaseResponse
import app.preferences.BrandCampaignPreferences
import app.share.CameraFeatureFlags
import app.store.CheckPurchaseTask
import app.ui.GdprManager
import app.ui.binding.LauncherFragmentBinding
import app.util.CollectionUtils
import app.util.HangupListeners
import app.util.ResourceUtils
import app.util.StringUtils2
import network.NetworkManager2
import com.lanroRel.PfAdLoader
import com.pf.common.android.PackageUtils
import com.pf.common.database.CacheStore
import com.pf.common.rx.hangup.RxHangUpSingle
import com.pf.common.rx.schedulers.MoreSchedulers
import com.pf.common.utility.Log
import com.pf.common.utility.NetworkUtils
import com.pf.common.utility.PromisedTask
import com.pf.makeupcam.utility.CameraIdUtils
import com.torletro.beautycircle.BcLib
import com.torletro.beautycircle.Intents
import com.torletro.beautycircle.controller.activity.MainActivity
import com.torletro.beautycircle.controller.fragment.BasePagingFragment
import com.torletro.beautycircle.model.CircleType
import com.torletro.beautycircle.model.CompletePost
import com.torletro.beautycircle.model.network.NetworkPost
import com.torletro.beautycircle.model.network.NetworkUser
import com.torletro.beautycircle.service.CloudAlbumService
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.beautycircle.utility.DialogUtils
import com.torletro.beautycircle.utility.LiveIntentUtils
import com.torletro.beautycircle.utility.doserver.DoNetworkBA
import com.torletro.beautycircle.utility.doserver.DoNetworkBrand
import com.torletro.beautycircle.utility.doserver.DoNetworkManager
import com.torletro.beautycircle.utility.doserver.DoNetworkMisc
import com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.state.NewBadgeState
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.FeatureNoticeHelper
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.torletro.youcammakeup.kernelctrl.sku.SkuQueryHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import bannerkit.BannerData
import app.util.ActivityUtils
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.editflow.UpgradePromotion
import analytics.AnalyticsHelper
import debug.DebugToast
import rx.ErrorConsumers
import tracking.EventLogger
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Meri_AddWali_Class_Loading
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Meri_Add_Wali_Class
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.abtest.ABTestController
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.VellezoAIHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.CrossPromote
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKChurnRecoveryEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherBannerEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherPromoteTileEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneConsultationEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKPromoteYCVEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKResultPageEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSavingPageEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSkincareLivecam
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusPhotoHolder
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
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.WinkyLuxHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.domain.countly.CountlyUseCase
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.domain.launcher.LauncherViewItem
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.repository.bc.DefaultBCRepository
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.repository.nonbc.AgingHomeRepository
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.repository.nonbc.LauncherLookRepository
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.AcneDaily
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LauncherViewModel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LiveShowAdapter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.NetworkStatus
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.DalveTroHolder
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudSettingUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DeviceInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtil
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtility
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LowMemoryRestriction
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdConfig
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdTileController
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AppOpenAdUtil
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.RotatingBannerLoader
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.SubscriptionChurnRecoveryData
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.interstitial.InterstitialHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.interstitial.Usage
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationComponents
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.SnapOnScrollListener
import w.HorizontalScrollView
import w.IndicatorView
import w.PagerSnapTouchListener
import w.dialogs.AlertDialog
import io.reactivex.CompletableSource
import io.reactivex.SingleSource
import ycl.daltarex.model.network.NetworkLive

/**
 * Launcher screen fragment that wires the tiles, banners and header, and decides whether the
 * promote-subscribe page or the next launcher popup follows.
 *
 * Launcher list screen that routes tile, banner, look and live-show taps to deep links and drives
 * the subscription promotion, churn recovery and 1:1 consultation tile. Most view fields are
 * nullable and dereferenced with !!, so those methods need the header views bound first.
 *
 * Launcher screen built from a data-bound layout; the inherited swipeRefreshLayout is assigned in
 * onCreateView, so the fragment expects that method to have run before any refresh.
 */
class LauncherFragment2 : BasePagingFragment() {
    /**
     * True while the fragment is the visible page. setUserVisibleHint keeps it in step, and it
     * gates the exit event in onPause, the show event in onResume and the banner reload in
     * onStart.
     */
    var adShown = false
    var isFirstResume = false
    var activityCreated = false
    var viewPager: ViewPager? = null
    /**
     * Set by a tile tap before it starts another screen, and cleared in onResume or when the
     * consultation update dialog is dismissed. While it is set, the skincare, looks and
     * beauty-adviser taps return at once, so a double tap cannot launch twice.
     */
    var dialogShown = false
    /**
     * Footer pager from the binding. onCreateView makes viewPager its delegate view, and both are
     * handed to every banner pager that LauncherBannerRequest creates.
     */
    var liveViewPager: LiveViewPager? = null
    var bannerView: View? = null
    /**
     * Banner pager controller returned by LauncherBannerRequest.createBannerPagers. Each new load
     * releases the previous one first, and page hide, a finishing stop, a hidden user hint and
     * onDestroy release it too.
     */
    var bannerLoader: LauncherBannerController? = null
    /**
     * Rebuilt by onBrandScheduleChanged when the schedule becomes visible. onPageShown refreshes
     * it with true and onPageHidden with false.
     */
    var brandScheduleCards: BrandBannerContainer? = null
    var pageIndicator: IndicatorView? = null
    /**
     * Last value seen by onBrandScheduleChanged, so the cards are only rebuilt or hidden when that
     * value changes.
     */
    var brandScheduleShown = false
    var currentPage = 0
    /**
     * Set once setupPromoteTiles has bound the promote tiles. onPageHidden clears it, so the next
     * page show or resume binds them again.
     */
    var hasPendingSettings = false
    /**
     * Host of the DEDEFP promote tile (the pager layout). showDiscountBanner hides it when a
     * quick-launch brand is set, and the rotation and impression checks test whether it is
     * visible.
     */
    var topLayout: ObservableRelativeLayout? = null
    var isCloudSynced = false
    /**
     * Center tile, bound to adTileController in onCreateView. updateAdVisibility hides it when no
     * purchase is possible.
     */
    var middleLayout: ObservableRelativeLayout? = null
    var bottomLayout: ObservableRelativeLayout? = null
    var adLoaderView: SubscriptionChurnRecoveryDialog? = null
    var discoveryTile: ObservableRelativeLayout? = null
    /**
     * Tap lock read by isReturningState: a tap that finds it true returns, and onResume clears it.
     */
    var layoutPending = false
    var bannerLayout: ObservableRelativeLayout? = null
    /**
     * Last value passed to setLoadingState, which also decides whether the tiles take taps.
     */
    var loadingState = false
    var cloudTileContainer: ObservableRelativeLayout? = null
    var lastScrollPosition = 0
    /**
     * One-on-one consultation tile (cardLeft). showVideoConsultationUserTile fills it with a
     * rotating banner or with the default content.
     */
    var bottomBannerContainer: ObservableRelativeLayout? = null
    /**
     * Animation played on the header title. playBannerAnimation points it at the discount-toast
     * animation before showHeaderAnimation sets its repeat count.
     */
    var fadeAnimation: Animation? = null
    /**
     * Right card, also held as beautyTile. It is hidden whenever the one-on-one tile or an empty
     * DEDEFP rotation takes over, and showPromoteTile shows it.
     */
    var bannerTile: ObservableRelativeLayout? = null
    var bannerAdLoaded = false
    /**
     * Left card icon. TileClickListener hides it as soon as the one-on-one tile is tapped.
     */
    var bottomBar: View? = null
    /**
     * Footer row. It is the first view handed to VisibleViewTracker and the page target of the
     * snap touch listener.
     */
    var bannerContainer: ViewGroup? = null
    /**
     * Read-only alias of visibleViewTracker, which onActivityCreated creates. Every !! use of it
     * needs onActivityCreated to have run.
     */
    val adHelper: VisibleViewTracker? get() = visibleViewTracker
    lateinit var binding: LauncherFragmentBinding
    var logoImage: ImageView? = null
    /**
     * Both this and networkCallback are set in onActivityCreated. onStart registers the callback
     * and onStop unregisters it, so the fragment must pass onActivityCreated before its first
     * start.
     */
    lateinit var connectivityManager: ConnectivityManager
    lateinit var networkCallback: ConnectivityManager.NetworkCallback
    /**
     * Time the current one-on-one banner was shown. checkOneOnOneBanner measures the elapsed
     * rotation time from it.
     */
    var lastClickTime: Long = 0
    /**
     * Center ad controller made by initCenterAd. It is null until then and again after clearAd,
     * which lets initCenterAd build a fresh one.
     */
    var adBanner: AdController2? = null
    /**
     * Index given to tileBanner by showDiscountBanner before the DEDEFP tile is rebuilt.
     */
    var adSlot = 0
    var liveShowAdapter: LiveShowAdapter? = null
    /**
     * Rotation state of the DEDEFP tile. updateTileBanner replaces it on each call, but starts the
     * new loader from the old one's index, so the rotation continues.
     */
    var tileBanner: RotatingBannerLoader? = null
    /**
     * Rotation state of the one-on-one tile, replaced the same way in
     * showVideoConsultationUserTile. onBannerShown randomizes its index.
     */
    var bottomBanner: RotatingBannerLoader? = null
    lateinit var apnaAd: Meri_AddWali_Class_Loading
    /**
     * Load-result stream taken from adTileController in onCreateView.
     */
    var booleanSubject: Observable<Boolean>? = null
    var tileLayoutChangeListener: View.OnLayoutChangeListener? = null
    var bannerLayoutChangeListener: View.OnLayoutChangeListener? = null
    lateinit var meraAD: Meri_Add_Wali_Class
    /**
     * Banner now on the one-on-one tile, or null while the default tile is shown. The click
     * events, show events and rotation check read it.
     */
    var currentBanner: BannerData? = null
    var scrollView: HorizontalScrollView? = null
    /**
     * Time the DEDEFP content was last set. refreshDedefpBanner compares the time since then with
     * the rotation period.
     */
    var lastRefreshTime: Long = 0
    var nextBanner: BannerData? = null
    var isVisibleToUser = false
    /**
     * This and the next two views make up the one-on-one tile: an icon for the default content, an
     * image for a banner, and the title label.
     */
    var iconImage: ImageView? = null
    var badgeImage: ImageView? = null
    var labelView: TextView? = null
    /**
     * Minimum app version from the server config, set in checkOneOnOneAvailable. When it is newer
     * than the installed app, the consultation taps show the update dialog.
     */
    var consultationSource: String? = null
    /**
     * Minimum age from the server config, set in checkOneOnOneAvailable. checkBaUser hides the
     * tiles for a user younger than it, for example age 17 against 18.
     */
    var retryCount = 0
    /**
     * True only while onRefresh runs showLoadedContent.
     */
    @JvmField var isRefreshing = false
    val adTileController: AdTileController = AdTileController.create(this)
    /**
     * One-shot gate of showDiscountBanner. onPause and onPageHidden set it back to true, so the
     * DEDEFP tile is rebuilt on the next show.
     */
    var isAdAllowed = true
    /**
     * One-shot gate of onBannerShown, so the one-on-one check and the index shuffle run once per
     * visit. Pause and page hide reset it.
     */
    var isBannerEnabled = true
    var isTileVisible = true
    /**
     * Allows tryShowChurnRecovery to open the dialog directly. It is cleared when the user is not
     * eligible or once the dialog has been shown, and a promote_churn intent sets it again.
     */
    var canShowChurnRecovery = true
    /**
     * Cleared when the header discount animation ends.
     */
    var allowPendingAction = true
    /**
     * Builds the launcher view model once. The BC repository combines the how-to, editor-choice
     * and ad-unit sources with the refresh-time store, the look repository gets its own remote and
     * local pair, and ViewModelProvider keys the result to this fragment.
     */
    private val _viewModel by lazy {
        val howToRemoteDataSource = HowToRemoteDataSource()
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
        val countlyTracker = LauncherCountlyTracker(CountlyUseCase(LauncherEventSender()))
        val factory = LauncherViewModelFactory(bcRepository, launcherLookRepository, countlyTracker, Globals.getInstance())
        ViewModelProvider(this@LauncherFragment2, factory).get(LauncherViewModel::class.java)
    }
    val playerController by lazy { PlayerController() }
    /**
     * Each social entry listener logs the click first and opens the app only while the activity is
     * alive, so a tap during teardown is logged but does nothing else.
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
    /**
     * Pull-to-refresh handler installed in onCreateView.
     */
    val refreshListener2 = SwipeRefreshLayout.OnRefreshListener { onRefresh() }
    /**
     * Camera button handler. onClick runs the guards and sets the tap lock, then handleCamClick
     * chooses between a brand deep link and the camera.
     */
    val cameraClickListener: View.OnClickListener = object : View.OnClickListener {
        fun handleCamClick() {
            // Both the activity and this fragment must still be alive; otherwise the tap is
            // dropped, with the lock already set by onClick.
            if (!HangupListeners.allOf(
                    HangupListeners.activityAlive(activity),
                    HangupListeners.fragmentAlive(this@LauncherFragment2)
                ).isAlive()
            ) {
                return
            }
            // The current brand's deep link, used only when a quick-launch brand id exists.
            val deepLink = ConsultationModeUnit.getCurrentBrandSetting().deepLink
            // A quick-launch deep link takes the place of the camera
            if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
                // An empty deep link falls through to the normal camera launch.
                if (deepLink.isNotEmpty()) {
                    openActionUrl(deepLink)
                    return
                }
            }
            // Sends the camera tile click and records the launcher as the live camera source
            // before the camera opens.
            trackCamTile()
            openCameraIfEnabled()
        }

        fun trackCamTile() {
            YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.CAM, YMKLauncherEvent.Operation.CLICK).send()
            YMKLiveCamEvent.setSource(YMKLiveCamEvent.Source.LAUNCHER)
        }

        // Starts the camera from the activity's intent and finishes the launcher, but only while
        // the fragment is alive.
        fun openCameraIfEnabled() {
            if (HangupListeners.fragmentAlive(this@LauncherFragment2).isAlive()) {
                ActivityLauncher.startCameraFromIntent(activity)
                finishActivity()
            }
        }

        override fun onClick(view: View) {
            // checkDeviceSupported returns true when the camera is unsupported, after showing its
            // toast, so the tap ends here.
            if (checkDeviceSupported()) {

                android.util.Log.d(
                    "I am here LauncherFragment2\$o A",
                    "I am here LauncherFragment2\$o A"
                )
                return
            }

            // A tap already being handled blocks this one until onResume clears the lock.
            if (isReturningState(this@LauncherFragment2)) {
                android.util.Log.d(
                    "I am here LauncherFragment2\$o B",
                    "I am here LauncherFragment2\$o B"
                )
                return
            }

            // Sets the tap lock and disables the four tile containers before any screen starts;
            // onResume releases both.
            setLayoutPending(this@LauncherFragment2, true)
            setLoadingState(this@LauncherFragment2, false)
            if (HangupListeners.isActivityAlive(activity)) {
                handleCamClick()
            }
            android.util.Log.d("I am here LauncherFragment2\$o C", "I am here LauncherFragment2\$o C")
        }
    }
    /**
     * Handed to the banner pagers by createBannerAdapter. The URL it receives is passed on as the
     * last argument of a new pager request, which gets no listener.
     */
    var bannerListener = LauncherFragment.BannerUrlListener { url: String ->
        loadBannerAd(url)
    }
    /**
     * Banner request result. When a refresh is needed, onBannerNeedRefresh reloads the banners 200
     * ms later.
     */
    val bannerCallback = LauncherBannerRequest.ResultCallback { needRefresh: Boolean ->
        onBannerNeedRefresh(this, needRefresh)
    }
    /**
     * Press-state listener. dimLayout turns it into an alpha of 0.25 while pressed and 1.0
     * otherwise.
     */
    val layoutListener = ObservableRelativeLayout.OnPressedChangeListener { layout: ObservableRelativeLayout, pressed: Boolean ->
        dimLayout(layout, pressed)
    }
    /**
     * Tile click handlers: this one opens skincare, the next the looks store, beautyClickListener
     * the beauty adviser and shopClickListener the DEDEFP promote tile.
     */
    val bannerClickListener = View.OnClickListener {
        onSkincareTileClick(it)
    }
    val lookClickListener = View.OnClickListener {
        onLauncherTileClick(it)
    }
    /**
     * Posted by updateTileBanner to rotate the DEDEFP tile. The one-on-one tile uses
     * hideBannerRunnable, which rechecks the age of its banner.
     */
    val bannerRefreshTask = Runnable { refreshDedefpBanner() }
    val hideBannerRunnable = Runnable { checkOneOnOneBanner() }
    val beautyClickListener = View.OnClickListener {
        onPriraLinTileClick(it)
    }
    val shopClickListener = View.OnClickListener {
        onPromoteTileClick(it)
    }
    /**
     * Churn query results may arrive off the main thread, so both branches switch to
     * Dispatchers.Main in lifecycleScope, which is cancelled when the fragment is destroyed.
     */
    val iapListener = object : IAPUtils.ChurnQueryCallback {
        override fun onFailure(errorCode: Int) {
            lifecycleScope.launch(Dispatchers.Main) {
                onChurnQueryError(errorCode)
            }
        }

        override fun onSuccess(data: SubscriptionChurnRecoveryData) {
            lifecycleScope.launch(Dispatchers.Main) {
                onChurnQueryComplete(data)
            }
        }
    }
    /**
     * First promote tile handler. A YCVB tile launches the companion app when its package is
     * enabled; otherwise it logs a show event and offers an install dialog. Any other tile is
     * launched directly.
     */
    val ycvPromoteClickListener: LauncherUtility.PromoteClickListener = object : LauncherUtility.PromoteClickListener() {
        override fun onClick(view: View) {
            if (isReturningState(this@LauncherFragment2))
                return
            setLayoutPending(this@LauncherFragment2, true)
            setLoadingState(this@LauncherFragment2, false)

            // For YCVB the new badge is hidden and marked seen before the app or the install
            // dialog opens.
            if (promoteTile == LauncherUtility.PromoteTile.YCVB) {
                val newIcon = promoteTile.newIcon
                newIcon?.visibility = View.GONE
                LauncherUtility.setBadgeSeen("TILE_NEW_BADGE_YCVB")
                if (PackageUtils.isPackageEnabled(
                        Globals.getInstance(),
                        PackageUtils.getYcvbPackage()
                    )
                ) promoteTile.launch(
                    activity
                ) else {
                    // The show event is logged before the dialog, and a try_now event when the
                    // user accepts.
                    YMKPromoteYCVEvent.create(
                        hashMapOf(
                            "operation" to "show",
                            "source" to YMKPromoteYCVEvent.Source.LAUNCHER_TITLE.type
                        )
                    ).logSync()
                    CrossPromote.showInstallDialog(
                        activity!!,
                        DialogInterface.OnClickListener { _, _ ->
                            YMKPromoteYCVEvent.create(
                                hashMapOf(
                                    "operation" to "try_now",
                                    "source" to YMKPromoteYCVEvent.Source.LAUNCHER_TITLE.type
                                )
                            ).logSync()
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
     * Second promote tile handler: the same tap lock, then the tile's own launch.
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
    /**
     * Runs on the activity's first show (see subscribeFirstShow).
     */
    val activityLauncher = Consumer<Activity> {
        onActivityReady(it)
    }
    /**
     * Runs on every show of the activity (see subscribeShow).
     */
    val activityProvider = Consumer<Activity> {
        initLookCategory(it)
    }

    var bannerFlip: BrandBannerContainer? = null
    var adUtilInstance: AdUtils? = null
    var bannerPageIndicator: IndicatorView? = null
    var currentBannerIndex = 0
    var bannerFetched = false
    var bottomBannerImage: ObservableRelativeLayout? = null
    var middleBannerView: ObservableRelativeLayout? = null
    var topBanner: ObservableRelativeLayout? = null
    var pageFollowListLayout: ObservableRelativeLayout? = null
    var pageEventListLayout: ObservableRelativeLayout? = null
    /**
     * True from a touch down or move until the following up or cancel on the scroll view. While it
     * is true, scroll changes do not refresh playback.
     */
    var touchEnabled = false
    /**
     * Lets a scroll that interrupts the header animation arm its replay for when the list returns
     * to the top.
     */
    var allowActions = true
    /**
     * Cleared when the one-to-one update dialog is dismissed.
     */
    var isDarkTheme = false
    lateinit var showContent: ConnectivityManager.NetworkCallback
    var tileOverlay: AdController2? = null
    var adUtils: LiveShowAdapter? = null
    var rotatingBanner: RotatingBannerLoader? = null
    var carouselAdapter: Observable<Boolean>? = null
    var activeBannerData: BannerData? = null
    var hasLoadedContent = true
    val adView: AdTileController = AdTileController.create(this)
    lateinit var instagramCallback: Lazy<*>
    lateinit var affiliatePageIds: Lazy<*>
    lateinit var influencerPageIds: Lazy<*>
    lateinit var liveShowBlacklist: Lazy<*>
    lateinit var eventListCategoryOptions: SwipeRefreshLayout.OnRefreshListener
    lateinit var emptyListMessageVisible: View.OnClickListener
    lateinit var errorCallback: LauncherFragment.BannerUrlListener
    lateinit var onChatroomEditText: LauncherBannerRequest.ResultCallback
    lateinit var mapTrackingEnabled: View.OnClickListener
    /**
     * Header animation watched by handleLayoutChange.
     */
    var hideSwipeGuide: Animation? = null
    /**
     * Armed when a scroll cut the header animation short. When the list is back at the top, the
     * animation replays and this is cleared.
     */
    var allowGestures = false
    var swipeGuideView: View? = null
    var logoView: ImageView? = null
    var stickerRecyclerView: ImageView? = null
    var transferIconRecyclerView : ImageView? = null
    var isLoading = false
    /**
     * Page indicator passed to each banner pager request.
     */
    var indicator: IndicatorView? = null
    /**
     * DEDEFP banner now on the top tile. The click, show and rotation code read it.
     */
    var dedefpAd: BannerData? = null
    var pendingRefresh = false
    var isBannerShown = false
    /**
     * Skip flags from the launch intent. While either is set, the promote-subscribe page is not
     * opened.
     */
    var isSkipPromoteForNewUser = false
    var isSkipPromoteForChurnUser = false
    /**
     * Set when the one-on-one tile is tapped. The next banner leave event reports a manual scroll
     * and clears it.
     */
    var isAdLoaded = false
    var adTileLayout: ObservableRelativeLayout? = null
    var bannerTileLayout: ObservableRelativeLayout? = null
    var promoteTileLayout: ObservableRelativeLayout? = null
    var crownTileLayout: ObservableRelativeLayout? = null
    var promoteTileView: View? = null
    var tabScrollView: HorizontalScrollView? = null
    /**
     * While this is true, onPromoteSubscribeChecked takes the branch without the page.
     */
    var isPromoteSubscribeBlocked = true
    /**
     * Chooses 10 header blink repeats when true and 6 when false.
     */
    var useLongBlink = true
    /**
     * Opens the promote-subscribe page only when all of these hold: the store-entry extra is
     * absent, the banner check said show, neither skip flag is set, no app-open ad is showing, the
     * block flag is off and the activity is alive. For example, a banner check of true with
     * isPromoteSubscribeBlocked true goes to the other branch. It returns a completed Completable.
     */
    private fun onPromoteSubscribeChecked(isLauncherToCrown: Boolean, isShow: Boolean): CompletableSource {
        Log.debug(
            "LauncherFragment2",
            "finalIsLauncherToCrown = $isLauncherToCrown, checkPromoteSubscribe isShow = $isShow" +
                ", mIsSkipPromoteForNewUser = $isSkipPromoteForNewUser, mIsSkipPromoteForChurnUser = $isSkipPromoteForChurnUser"
        )
        val activity = getActivity() as LauncherActivity?
        if (!isLauncherToCrown && isShow && !isSkipPromoteForNewUser && !isSkipPromoteForChurnUser &&
            !AppOpenAdUtil.isAdShowingNow() && !isPromoteSubscribeBlocked && HangupListeners.isActivityAlive(activity)
        ) {
            // An open churn recovery dialog keeps the page from opening on top of it.
            if (!isDialogVisible()) {
                viewModel.setPromoteSubscribeShown(true)
                val intent = Intent(Globals.getInstance().applicationContext, PromoteSubscribeActivity::class.java)
                InterstitialHelper.showWithIntent(activity!!, intent, Usage.SHOW_INTERSTITIAL_PAGE)
                activity.setPromoteSubscribeShowing(true)
            }
        } else {
            // The skip flags are cleared only when no app-open ad is on screen, so a skip asked
            // for by the intent survives a check made under such an ad.
            if (!AppOpenAdUtil.isAdShowingNow()) {
                isSkipPromoteForNewUser = false
                isSkipPromoteForChurnUser = false
            }
            // Without the page, UpgradePromotion decides whether to prompt.
            UpgradePromotion.promptIfNeeded(getActivity())
        }
        return Completable.complete()
    }
    fun hideBannerAnimation() {
        binding.headerTitle.clearAnimation()
        binding.headerTitle.visibility = View.INVISIBLE
    }
    /**
     * Publishes the header social button: the Instagram entry when isInstagram is true, the
     * YouTube entry otherwise. It then binds the header container to the listener of the same
     * kind.
     */
    private fun updateSocialEntry(isInstagram: Boolean) {
        Log.debug("LauncherFragment2", "isInstagram = $isInstagram")
        val topButtonLD = viewModel.accountButton
        // The last LauncherTopButton argument is false in China store builds.
        if (isInstagram) {
            topButtonLD.value = (LauncherTopButton(2, "instagram",
                R.drawable.ico_instagram_entry, !StoreProvider.CURRENT.isChina))
        } else {
            topButtonLD.value = (LauncherTopButton(2, "youtube",
                R.drawable.ico_youtube_entry, !StoreProvider.CURRENT.isChina))
        }

        // Each lazy listener forwards to the social listener of the same kind, so the click target
        // matches the icon shown.
        val listener = if (isInstagram) onSecondaryClick else onPrimaryClick
        binding.headerContainer.setOnClickListener(listener)
    }
    /**
     * Makes the tiles clickable again and tells the view model the dialog is gone. It then stores
     * the current time in the preference that matches the user type: one for cancelled
     * subscribers, the free-trial one for everyone else.
     */
    private fun onChurnRecoveryDialogDismiss(data: SubscriptionChurnRecoveryData, dialog: DialogInterface) {
        setTilesClickable(true)
        viewModel.setChurnRecoveryShowing(false)
        if (data.userStatus == YMKChurnRecoveryEvent.UserType.cancel_subscribe) {
            IAPPrefHelper.setLastShowCancelledSubscriberTime(System.currentTimeMillis())
        } else {
            IAPPrefHelper.setCancelFreeTrialShownTime(System.currentTimeMillis())
        }
    }
    /**
     * Same request as createBannerAdapter, but with no URL listener and with the given string as
     * the last argument.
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
    /**
     * Opens the library picker in edit-view state and logs the photo tab click. Unlike the natural
     * makeup tile, it keeps the launcher open.
     */
    private fun onPhotoTabClick() {
        startActivity(ActivityLauncher.createLibraryPickerIntent(activity, null, LibraryPickerActivity.State("editView")))
        viewModel.logPhotoTabClick()
    }
    /**
     * After a failed promote-subscribe check, the upgrade prompt still gets its chance.
     */
    private fun onPromoteSubscribeError(error: Throwable) {
        Log.errorThrowable("LauncherFragment2", "showPromoteSubscribeOrUpgrade error", error)
        UpgradePromotion.promptIfNeeded(getActivity())
    }
    /**
     * The Uri comes from the tag set in setupTileBannerContent.
     */
    private fun onPromoteTileClick(clicked: View) {
        val actionUrl = clicked.tag as Uri
        handleActionUrl(actionUrl)

        reportPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.CLICK,
            BannerUtils.BannerAdUnitType.DEDEFP.type, dedefpAd)
    }
    /**
     * Logs the community click and opens the live program guide.
     */
    private fun onCommunityTileClick(clicked: View) {
        viewModel.logCommunityClick()
        LiveIntentUtils.openEpg(context)
    }
    /**
     * Sets the analytics sources for the photo flow and clears the active session and image ids so
     * the picker starts empty. It then opens the picker and finishes the launcher.
     */
    private fun onNaturalTileClick(clicked: View) {
        YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.NATURAL, YMKLauncherEvent.Operation.CLICK).send()
        YMKSavingPageEvent.setSource(YMKSavingPageEvent.Source.NATURAL)
        YMKResultPageEvent.setSource(YMKResultPageEvent.Source.EDIT_PHOTO)
        CrossPromote.setPickerSource(CrossPromote.LibraryPickerSource.LOBBY)
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            EventHelper.setCamType(EventHelper.CamType.PHOTO_MAKEUP)
        }
        StatusManager.getDefault().setActiveSessionId(-1L)
        StatusManager.getDefault().setImageIds(null)
        val state = LibraryPickerActivity.State("editView")
        val intent = ActivityLauncher.createLibraryPickerIntent(
            activity,
            null,
            state
        )
        startActivity(intent)
        finishActivity()
    }
    /**
     * Beauty adviser tile. It sets the tap lock, then either shows the update dialog, when the
     * server minimum version is newer, or installs the consultation module and opens its chat
     * menu.
     */
    private fun onPriraLinTileClick(clicked: View) {
        if (dialogShown) {
            return
        }
        dialogShown = true
        setTilesClickable(false)

        // Dismissing the update dialog releases the lock through onConsultDialogCancel.
        if (VideoConsultationUtility.isNewerThanAppVersion(consultationSource)) {
            VideoConsultationUtility.showUpdateRequiredDialog(getActivity()) { dialog, which ->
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
                    // After the module installs, the chat menu is started with CLEAR_TOP on the UI
                    // thread and the launcher finishes.
                    public override fun onSucceed() {
                        super.onSucceed()
                        PfCommons.runOnUiThread {
                            this@LauncherFragment2.startActivity(
                                Intent()
                                    .setComponent(VideoConsultationComponents.chatMenuComponent)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            )

                            finishActivity()
                        }
                    }
                })
        }
    }
    /**
     * Runs inside the config chain. Any exception thrown here becomes an error of the Single and
     * ends in onCheckOneOnOneError, which hides the tiles. A null response, or missing misc or
     * version data, skips the server checks but still queries the service hours.
     */
    private fun checkOneOnOneAvailable(manager: DoNetworkManager?): SingleSource<Boolean> {
        if (!CameraFeatureFlags.isFeatureEligible()) {
            throw Exception("Device not supported")
        }
        val response = manager?.response
        if (response != null) {
            val misc = response.misc
            if (misc != null) {
                val appVer = misc.appVer
                if (appVer != null) {
                    // Stores the minimum version and minimum age before testing enableConsult, so
                    // they are kept even when consultation is off.
                    consultationSource = appVer.minimum
                    retryCount = misc.minAge
                    if (!response.enableConsult) {
                        throw Exception("doNetworkManager.initResponse.enableConsult = $response")
                    }
                }
            }
        }
        // A user confirmed as under age who has no account is refused.
        if (VideoConsultationUtility.isUnderAgeConfirmed() && AccountManager.getUserInfo() == null) {
            throw Exception("Guest user under valid age")
        }
        // Queries the service hours and the server time together. The zip emits once, after both
        // succeed, whether the service is open now.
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
    /**
     * require turns a missing result or time into an IllegalArgumentException, which the zip
     * passes on as an error.
     */
    private fun toOfficeHourStatus(result: DoNetworkBrand.BrandResult?, time: DoNetworkMisc.ServerTime?): Boolean {
        require(result != null && time != null) { "serviceHoursResult == null || serverTime == null" }
        return VideoConsultationUtility.isServiceOpen(result.getServiceHours(), time.getTime())
    }
    private fun destroyAdController(adController: AdController2) {
        adController.destroy()
        adController.setAdStateListener(null)
    }
    /**
     * Starts the deferred module install. A guest then gets the user tile directly; for a
     * signed-in user, checkBaUser first asks whether they are a beauty adviser.
     */
    private fun onOfficeHourChecked(userId: Long?, isInOfficeHour: Boolean?) {
        VideoConsultationComponents.deferredInstall()
        if (userId == null) {
            showVideoConsultationUserTile(isInOfficeHour)
        } else {
            checkBaUser(userId, isInOfficeHour)
        }
    }
    /**
     * First-show work: the store region, the model preload, feature notices and extras for full
     * versions, the device update dialog and the subscription query.
     */
    private fun onActivityReady(activity: Activity) {
        fetchStoreRegion()
        preloadModelsAsync()
        if (PackageUtils.isFullVersion()) {
            FeatureNoticeHelper.initFeatureNotice().subscribe({ logFeatureNoticesDone() }, { e: Throwable -> logFeatureNoticesError(e) })
        }
        showHuaweiUpdateDialog()
        startIapPurchase()
        if (PackageUtils.isFullVersion()) {
            VellezoAIHelper.preload()
            WinkyLuxHelper.subscribeToResult()
            AgingHomeRepository.triggerAgingHomeDataUpdateNonStop()
        }
    }
    /**
     * Logs through the network manager's logger and hides both promote tiles on the main thread.
     */
    private fun onCheckOneOnOneError(throwable: Throwable) {
        DoNetworkManager.getLogger().onRemove("LauncherFragment2", "[checkOneOnOneTileShow] onError:$throwable")
        PfCommons.post { hidePromoteTiles() }
    }
    /**
     * Called once the DEDEFP loader has data. The listener is cleared first so it fires only once,
     * and the tile is then rebuilt on the UI thread.
     */
    private fun onBannerDownloaded() {
        Log.debug("TileBanner", "Banner Downloaded")
        tileBanner!!.setListener(null)
        Globals.runOnUiThread { updateTileBanner() }
    }
    /**
     * Refreshes the device info and the launch-intent SKU query, then reinitializes the SKU units.
     * It runs after downloadSkus has completed.
     */
    private fun querySkuData() {
        VideoConsultationUtility.updateDeviceInfo()
        if (activity != null && requireActivity().intent != null) {
            val intent = requireActivity().intent
            // Query SKUs only once per launch intent
            if (intent.getBooleanExtra("FLAG_QUERY_SKU", true)) {
                // Writing false back into the activity's intent makes later shows skip the query;
                // a missing extra counts as true.
                intent.putExtra("FLAG_QUERY_SKU", false)
                SkuQueryHelper.querySku()
            }
        }
        SkuUnit2.init()
        DalveTroHolder.reload()
    }
    /**
     * Runs on the AsyncTask thread pool through preloadModelsAsync. A failure is logged, and the
     * launcher carries on.
     */
    private fun preloadModels() {
        if (DeviceInfo.shouldPreload()) {
            try {
                VenusPhotoHolder.getInstance().setAiTracking(true)
            } catch (t: Throwable) {
                Log.errorThrowable("LauncherFragment2", "BaseVenusPhoto load internal models failed.", t)
            }
        }
    }
    /**
     * The repeat count is set just before starting, so the same Animation can be reused with
     * either count.
     */
    private fun showHeaderAnimation() {
        binding.headerTitle.visibility = View.VISIBLE
        fadeAnimation?.repeatCount = if (useLongBlink) 10 else 6
        binding.headerTitle.startAnimation(fadeAnimation)
    }
    /**
     * With a valid token, the result is true when no account is signed in. Any other token status
     * gives false.
     */
    private fun checkTokenStatus(status: BcLib.TokenStatus): SingleSource<Boolean> {
        return if (status == BcLib.TokenStatus.Valid)
            BcLib.getInstance().isSignedInAsync().map { acctExist: Boolean? ->
                acctExist!!.not()
            }
        else
            Single.just(false)
    }
    /**
     * Every-show work: syncs the look categories, starts the SKU download and checks purchases.
     */
    private fun initLookCategory(v: Activity) {
        LookCategoryUnit.syncServer()
        LookCategoryUnit.syncNftServer()
        startSkuDownload()
        CheckPurchaseTask.start()
    }
    /**
     * True opens the consent dialog, whose answers lead to onConsentAccepted or onConsentDeclined.
     * False follows the login state directly.
     */
    private fun onTokenChecked(isValid: Boolean) {
        if (isValid) {
            val activity = requireActivity()
            val positiveAction = Runnable { onConsentAccepted() }
            val negativeAction = Runnable { onConsentDeclined() }
            ChinaConsentDialog(activity, positiveAction, negativeAction).show()
        } else {
            observeLoginState()
        }
    }
    /**
     * Looks tile. It returns on an unsupported camera, a tap already in progress or a dead
     * activity. Otherwise it logs, sets the lock and opens the looks store.
     */
    private fun onLauncherTileClick(clicked: View) {
        if (checkDeviceSupported() || dialogShown || !HangupListeners.isActivityAlive(
                getActivity()
            )
        ) {
            return
        }
        EventLogger.logEvent("launcher_tile", null)
        dialogShown = true
        setTilesClickable(false)
        startLooks()
    }
    /**
     * Accepting records consent and starts following the login state.
     */
    private fun onConsentAccepted() {
        BcLib.getInstance().setConsentAccepted(true)
        observeLoginState()
    }
    /**
     * Drops the cached cloud album entries and refreshes the account. getUserId is dereferenced
     * with !!, so this runs only on a logged-in state.
     */
    private fun resetCloudAlbumCache() {
        CacheStore.getInstance().removeByPrefix("CloudAlbumService-")
        val userId = AccountManager.getUserId()!!.toLong()
        val accountToken = AccountManager.getAccountToken()
        val apnsToken = AccountManager.getApnsToken()
        val locale = AccountManager.getLocale()
        refreshAccount(userId, accountToken, apnsToken, locale)
    }
    /**
     * Same guards and lock as the looks tile, with LAUNCHER recorded as the skincare source.
     */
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
        onSkinCareClick()
    }
    /**
     * The observer is bound to the view lifecycle, so it stops at onDestroyView. Each call adds
     * another observer.
     */
    fun observeLoginState() {
        viewModel.loggedIn.observe(viewLifecycleOwner) { loggedIn: Boolean? -> onLoginStateChanged(loggedIn) }
    }
    /**
     * Sends the banner leave event. After a one-on-one tile tap it carries manual scroll "yes"
     * once, and the flag is then cleared.
     */
    fun reportBannerLeave() {
        val event = YMKLauncherBannerEvent.Builder(YMKLauncherBannerEvent.Operation.LEAVE)
        if (isAdLoaded) {
            event.withManualScroll("yes")
            isAdLoaded = false
        }
        event.send()
    }
    /**
     * Creates the banner pagers with bannerListener. loadBanner calls this after each banner
     * request.
     */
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
    /**
     * CLICK events that have banner data are always logged. SHOW events are logged once per tile
     * sequence and type: with 3 stored for DEDEFP, a SHOW for sequence 3 is dropped, while one for
     * sequence 4 is logged and stores 4.
     */
    fun reportPromoteTileEvent(
        operation: YMKLauncherPromoteTileEvent.Operation,
        type: String,
        bannerData: BannerData?
    ) {
        if (bannerData == null) {
            return
        }
        if (operation == YMKLauncherPromoteTileEvent.Operation.SHOW) {
            val lastShownId = YMKLauncherPromoteTileEvent.getIntValue(type)
            val id = bannerData.tileSequence
            // Report each promote tile only once per type
            if (lastShownId == id) {
                return
            }
            YMKLauncherPromoteTileEvent.setIntValue(type, id)
        }
        val builder = YMKLauncherPromoteTileEvent.Builder(operation).withTile(bannerData)
        YMKLauncherPromoteTileEvent(builder).logSync()
    }
    private var bannerShown = false
    private var indicatorView: IndicatorView? = null
    private var tileView: View? = null
    private var rotatingBannerLoader: RotatingBannerLoader? = null
    private var tileLayoutListener: View.OnLayoutChangeListener? = null
    private lateinit var clickListener: View.OnClickListener
    private lateinit var tileClickListener: View.OnClickListener
    private lateinit var activityConsumer: io.reactivex.functions.Consumer<Activity>
    /**
     * Removes the rendered ad views, hides the container and destroys the controller. The field is
     * cleared even when there was no ad.
     */
    fun clearAd() {
        val ad = adBanner
        if (ad != null) {
            binding.templateContainer.removeAllViews()
            binding.templateContainer.visibility = View.GONE
            ad.destroy()
        }
        adBanner = null
    }
    /**
     * Subscribes the first-show and every-show consumers to the activity's stream. The activity
     * must implement both DisposableListener and ActivityProvider, and it owns the disposables.
     * Toast colors are set whether or not the activity is alive.
     */
    fun initActivityWindow() {
        val activity = activity
        if (ActivityUtils.isActivityAlive(activity)) {
            val disposableListener = activity as DisposableListener
            val activityProvider = activity as ActivityProvider

            val onShow = activityProvider.activityStream()

            disposableListener.addDisposable(subscribeFirstShow(onShow))

            disposableListener.addDisposable(subscribeShow(onShow))
        }

        DebugToast.setBackgroundColor(ResourceUtils.getColor(R.color.alert_dialog_background_color_pink))
        com.torletro.beautycircle.utility.ToastHelper.setTextColor(Color.WHITE)
        com.torletro.beautycircle.utility.ToastHelper.setBackgroundColor(ToastUtils.getBackgroundDrawableResourceId())

    }
    private var bottomLayoutListener: View.OnLayoutChangeListener? = null
    // enable or disable the tiles
    fun setTilesClickable(clickable: Boolean) {
        // Needs the four containers from onCreateView. Tile taps pass false; onResume and the
        // dialogs pass true.
        this.bottomBannerContainer!!.isClickable = clickable
        this.bannerTile!!.isClickable = clickable
        this.bannerLayout!!.isClickable = clickable
        this.cloudTileContainer!!.isClickable = clickable
    }
    /**
     * Pull-to-refresh reloads all sections.
     */
    override fun onRefresh() {
        this.isRefreshing = true
        this.showLoadedContent()
        this.isRefreshing = false
    }
    // hide the middle tile unless purchase is available
    fun updateAdVisibility() {
        // Runs on each premiumButton change. Once the tile is hidden, nothing here shows it again.
        if (!IAPInfo.getInstance().canPurchase()) {
            this.middleLayout!!.visibility = View.GONE
            // release the ad tile controller to hide ad view
            this.adTileController.release()
        }
    }
    /**
     * The height is written into the existing params at once, but reassigning them inside the
     * main-thread coroutine is what applies the new layout.
     */
    fun setupMainLayoutHeight(height: Int) {
        val mainLayoutParam = binding.headerBar.layoutParams
        mainLayoutParam.height = height
        lifecycleScope.launch(Dispatchers.Main) {
            binding.headerBar.layoutParams = mainLayoutParam
        }
    }
    /**
     * The six horizontal lists are always included, each with its LinearLayoutManager for the
     * visibility math. includeAll adds the social-kit grid with its fully visible item range, read
     * at call time.
     */
    fun getLauncherItems(includeAll: Boolean): List<LauncherViewHolder> {
        val viewList: MutableList<LauncherViewHolder> = mutableListOf(
                LauncherViewHolder.LinearLayoutHolder(binding.filterList, LauncherViewItem.HOW_TO, binding.filterList.layoutManager as LinearLayoutManager),
                LauncherViewHolder.LinearLayoutHolder(binding.headerList, LauncherViewItem.LAUNCHER_LOOK, binding.headerList.layoutManager as LinearLayoutManager),
                LauncherViewHolder.LinearLayoutHolder(binding.stickerList, LauncherViewItem.FEATURE, binding.stickerList.layoutManager as LinearLayoutManager),
                LauncherViewHolder.LinearLayoutHolder(binding.refreshList, LauncherViewItem.RETOUCH, binding.refreshList.layoutManager as LinearLayoutManager),
                LauncherViewHolder.LinearLayoutHolder(binding.templateList, LauncherViewItem.EDITOR_CHOICE, binding.templateList.layoutManager as LinearLayoutManager),
                LauncherViewHolder.LinearLayoutHolder(binding.footerList, LauncherViewItem.LIVE_SHOW, binding.footerList.layoutManager as LinearLayoutManager)
        )

        if (includeAll) {
            viewList.addAll(
            listOf(
                LauncherViewHolder.GridPositionHolder(binding.gridList, LauncherViewItem.SOCIAL_KIT,
                    (binding.gridList.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition(),
                    (binding.gridList.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition())
                )
            )
        }

        return viewList
    }
    @SuppressLint("ClickableViewAccessibility")
    fun setScrollListeners(scroller: NestedScrollView) {
        // The touch listener only records the touch state and returns false, so the scroll view
        // still handles the gesture.
        scroller.setOnTouchListener { view, event -> handleTouch(this@LauncherFragment2, view, event) }

        // The new and old scroll offsets arrive in handleLayoutChange as left, top, right and
        // bottom, so its top is the current vertical offset.
        scroller.setOnScrollChangeListener(View.OnScrollChangeListener { view, scX, scY, oldScX, oldScY ->
            handleLayoutChange(this@LauncherFragment2, view, scX, scY, oldScX, oldScY)
        })
    }
    /**
     * call BA Offline API.
     * params as below:
     * @param baId    BA ID
     * @param token   token
     * @param orderId order ID
     * @param type    type
     */
    fun goBAOffline(baId: Long, token: String, orderId: String, type: String) {
        // Success and failure both end in onBaOfflineDone, which rechecks the one-on-one tile.
        DoNetworkBA.goOffline(token, orderId, type).chainTo(object : PromisedTask.VoidResultTask<Void>() {
            override fun onResult(result: Void?) {
                onBaOfflineDone()
                Log.debug("LauncherFragment2", "BA $baId go offline successful")

            }

            override fun onError(e1: PromisedTask.TaskError) {
                onBaOfflineDone()
                Log.error("LauncherFragment2", "BA go offline:" + e1.errorCode + " " + e1.message)
            }
        })
    }
    // pass the status bar and toolbar heights on as offsets
    fun updateStatusBarPadding() {
        // topOffset is the height of the status bar padding view when that view is visible, and 0
        // otherwise. bottomOffset is the toolbar dimension plus the navigation bar height. For
        // example, a visible 72 px status view gives topOffset 72.
        val act = activity
        val statusView: View? = act?.findViewById(R.id.bc_status_bar_padding)
        // the status bar height
        val statusBarHeightPx = if (statusView != null && statusView.visibility == View.VISIBLE) statusView.height
        else 0
        val toolbarHeightPx = ResourceUtils.getDimensionPixelSize(R.dimen.t42dp)
        val navBarHeightPx = DisplayAspectUtils.getNavigationBarHeight()

        utilHelper.topOffset = statusBarHeightPx
        utilHelper.bottomOffset = toolbarHeightPx + navBarHeightPx
    }
    // open the circle type whose default type is 'HOW-TO'
    fun openHowToCircles() {
        // Every circle type whose default type matches starts its own activity. A null response or
        // null result list does nothing.
        CircleType.fetchAll().chainTo(object : PromisedTask.ResultTask<BaseResponse<CircleType>>() {
            override fun onResult(response: BaseResponse<CircleType>?) {
                if (response?.results == null) return
                for (type in response.results as ArrayList<CircleType>) {
                    if ("HOW-TO" == type.defaultType) {
                        Intents.startCircleType(activity, type.circleTypeName, type.id, type.defaultType, false, false, false, null)
                    }
                }
            }
        })
    }
    // set view to visible and bind content and listeners as per the banner config
    fun setupTileBannerContent(banner: BannerData) {
        // Besides the image, the banner's action Uri is stored as the tag that onPromoteTileClick
        // reads. The banner and the current time are kept for the rotation check.
        this.logoImage!!.setImageDrawable(banner.drawable)
        this.topLayout!!.visibility = View.VISIBLE
        this.logoImage!!.setOnClickListener(this.shopClickListener)
        if (banner.actionUri != null) {
            this.logoImage!!.tag = banner.actionUri
        }
        // keep time
        this.lastRefreshTime = System.currentTimeMillis()
        // keep the reference for visibility event notification
        this.dedefpAd = banner
        // A visible tile reports its show at once. Otherwise a one-shot layout listener reports it
        // after the next layout.
        if (adHelper!!.isViewVisible(topLayout)) {
            YMKLauncherPromoteTileEvent.setBoolFlag(BannerUtils.BannerAdUnitType.DEDEFP.type, true)
            reportPromoteTileEvent(
                YMKLauncherPromoteTileEvent.Operation.SHOW,
                BannerUtils.BannerAdUnitType.DEDEFP.type,
                dedefpAd
            )
            Log.debug("LauncherTileBanner", "send mDfpBtn show event in setupTileBannerContent")
        }
        else {
            // view not visible, add listener to detect view visibility
            if (tileLayoutListener == null)
                tileLayoutListener = DedefpLayoutListener()
            topLayout!!.addOnLayoutChangeListener(tileLayoutListener)
        }

    }
    /**
     * one to one video consultation click or deep link
     *
     * @param uri banner deep link url or null
     */
    fun onOneToOneClick(uri: Uri?) {
        // Logs the tile click and the source. A banner Uri opens directly; otherwise the version
        // check or the brand list decides where the user goes.
        YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.ONE_TO_ONE, YMKLauncherEvent.Operation.CLICK).send()
        reportPromoteTileEvent(
            YMKLauncherPromoteTileEvent.Operation.CLICK,
            BannerUtils.BannerAdUnitType.ONE_ON_ONE.type,
            currentBanner
        )
        YMKOneToOneConsultationEvent.setSource(YMKOneToOneConsultationEvent.Source.LAUNCHER_TILE.getName(), null)
        if (uri != null) {
            handleActionUrl(uri)
        }
        else {
            // check user locale mismatch
            if (VideoConsultationUtility.isNewerThanAppVersion(consultationSource)) {
                VideoConsultationUtility.showUpdateRequiredDialog(activity) {
                        dialog, which ->  dismissDialogAndRetry(this@LauncherFragment2, dialog, which)
                }
            }
            else {
                val activity = activity
                if (!ActivityUtils.isActivityAlive(activity)) return
                val disposableListener = activity as DisposableListener
                // The activity's disposables own the brand list request, and its result is handled
                // on the main thread.
                disposableListener.addDisposable(
                    DoNetworkBrand.listBrands(AccountManager.getCountryCode(), 0L, 2)
                        .toSingle()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                            { brands -> handleBrandResult(activity, this@LauncherFragment2, brands) }
                        ) { e1 -> onBrandError(activity, e1) }
                )
            }
        }
    }
    fun setupLayoutListener() {
        // One-shot: after the first layout of the refresh layout, the header height is computed
        // from the window, the display and the footer height, and the status bar offsets are
        // updated.
        binding.refreshLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if (!ActivityUtils.isActivityAlive(activity)) return
                view.removeOnLayoutChangeListener(this)

                val decorView = requireActivity().window.decorView
                val display = requireActivity().windowManager.defaultDisplay
                val bottomLayoutHeight = binding.footerScroll.height
                val height = LauncherUtility.calculateLayoutHeight(decorView, display, bottomLayoutHeight)
                setupMainLayoutHeight(height)

                updateStatusBarPadding()
            }
        })
    }
    // initialise and execute the loader for banner api
    fun loadBanner(isAutoScroll: Boolean) {
        // Releases the previous pagers, then requests banners and builds new pagers. With a test
        // banner id and a live activity, a session stays open until the test download ends:
        // success reloads the banners once, and failure shows the error.
        bannerLoader?.release()
        val testId = LauncherBannerRequest.getTestBannerId()
        var completionCallback: DefaultFutureCallback<File>? = null
        if (!TextUtils.isEmpty(testId) && ActivityUtils.isActivityAlive(activity)) {
            val launcherActivity = activity as LauncherActivity
            val session = launcherActivity.createEmptyAction()
            completionCallback = object : DefaultFutureCallback<File>() {
                // Stops a success that follows an earlier result from reloading the banners twice.
                var handled = false
                override fun onSuccess(file: File?) {
                    Globals.runOnUiThread {
                        if (!handled && HangupListeners.activityAlive(activity).isAlive()) {
                            handled = true
                            loadBanner(false)
                            session.close()
                        }
                    }
                }
                override fun onFailure(t: Throwable) {
                    Globals.runOnUiThread {
                        handled = true
                        if (ActivityUtils.isActivityAlive(activity)) {
                            AlertDialog.StyledBuilder(requireActivity())
                                .setMessage(
                                    """
                                    Error happens while downloading banner '${LauncherBannerRequest.getTestBannerId()}'
                                    $t
                                """.trimIndent()
                                )
                                .setPositiveButtonRes(R.string.dialog_Ok, null)
                                .show()
                        }
                        session.close()
                    }
                }
            }
        }
        LauncherBannerRequest.requestBanners(completionCallback, LauncherBannerRequest.CompletionCallback.NO_OP, this.bannerCallback)
        // currentPage counts the loads made while network ads are allowed.
        if (AdController.isNetworkAdAllowed()) {
            currentPage += 1
        }
        createBannerAdapter()
    }
    private var tilesReady = false
    private var displayRateUs = false
    private var mainTile: ObservableRelativeLayout? = null
    private var secondaryTile: ObservableRelativeLayout? = null
    private var extraTile: ObservableRelativeLayout? = null
    private var headerView: View? = null
    private var huaweiUpdateDialogShown = false
    private lateinit var itemClickListener: View.OnClickListener
    private lateinit var headerClickListener: View.OnClickListener
    private lateinit var layoutObserver: ObservableRelativeLayout.OnPressedChangeListener
    private var visibleViewTracker: VisibleViewTracker? = null
    var churnRecoveryDialog: SubscriptionChurnRecoveryDialog? = null
    /**
     * Shows the dialog fragment under the tag, replacing an earlier one with the same tag. Nothing
     * is committed once the fragment manager has saved its state, because a commit then would
     * throw.
     */
    fun showDialog(dialog: BaseDialogFragment, tag: String) {
        if (HangupListeners.fragmentAlive(this).isAlive()) {
            val fm = requireActivity().supportFragmentManager

            if (fm.isDestroyed()) return

            val ft = fm.beginTransaction()
            val prevFragment = fm.findFragmentByTag(tag)
            if (prevFragment != null) {
                ft.remove(prevFragment)
            }
            if (fm.isStateSaved()) {
                return
            }
            ft.addToBackStack(null)
            dialog.show(ft, tag)
        }
    }
    fun showHuaweiUpdateDialog() {
        // Runs at most once per fragment instance.
        if (!HangupListeners.isActivityAlive(activity) || huaweiUpdateDialogShown) {
            return
        }
        huaweiUpdateDialogShown = true
        val activity = activity as LauncherActivity?
        var needUpdate = false
        // The first entry matching this device's manufacturer and model decides, by comparing the
        // leading digits of Build.VERSION.INCREMENTAL with its validOSVer. With validOSVer 130, an
        // incremental of 123.0.1 gives 123 and the dialog, while 130.2 gives 130 and no dialog. An
        // incremental with no leading digits gives no dialog.
        for (huaweiDevice in ABTestController.getHuaweiDeviceList()) {
            if (huaweiDevice.manufacturer.equals(Build.MANUFACTURER, ignoreCase = true)
                && huaweiDevice.model.equals(Build.MODEL, ignoreCase = true)) {
                needUpdate = true
                val numPattern = Pattern.compile("^(\\d+)")
                val matcher = numPattern.matcher(Build.VERSION.INCREMENTAL)
                if (matcher.find()) {
                    val num = Integer.parseInt(matcher.group(1))
                    if (num >= huaweiDevice.validOSVer) {
                        needUpdate = false
                    }
                } else {
                    // OS version regex not match
                    needUpdate = false
                }
                break
            }
        }
        if (needUpdate) {
            AlertDialog.StyledBuilder(activity!!)
                .setPositiveButtonRes(R.string.dialog_Ok, null)
                .setNeutralButtonRes(R.string.dialog_huawei_system_update_btn) { di, which ->
                    openSystemUpdateSettings(activity, this, di, which)
                }
                .setMessageRes(R.string.dialog_system_update_hint)
                .show()
        }
    }
    /**
     * Links that are not AI links open directly with deeplink and launcher_banner tracking. For an
     * AI link, openDeepLink closes the session once the link runs.
     */
    fun handleActionUrl(actionUrl: Uri) {
        val url = actionUrl.toString()
        // AI deep links are deferred until VellezoAIHelper is ready, with a retry bound to the
        // same session. With a dead activity they take the generic action-url path instead.
        if (VellezoAIHelper.isAiDeepLink(url) && HangupListeners.isActivityAlive(activity)) {
            val activity = requireActivity() as LauncherActivity
            val session = activity.createEmptyAction()
            val runDeepLink = Runnable { openDeepLink(activity, actionUrl, session) }
            VellezoAIHelper.runWhenReady(runDeepLink, RetryRunnable(activity, runDeepLink, session))
        } else {
            Intents.openUri(activity, actionUrl, "deeplink", "launcher_banner")
        }
    }
    /**
     * Reads the rate-us and skip-promote extras; an absent extra counts as false. Called on view
     * creation and on each new intent.
     */
    fun readIntentFlags(intent: Intent) {
        displayRateUs = intent.getBooleanExtra("DISPLAY_RATE_US", false)
        isSkipPromoteForNewUser = intent.getBooleanExtra("skip_promote_subscription_for_new_user", false)
        isSkipPromoteForChurnUser = intent.getBooleanExtra("skip_promote_subscription_for_churn_user", false)
        handlePromoteChurnIntent(intent)
    }
    fun handleBannerItem(bannerItem: LauncherADUnitItem, refer: String) {
        // Items without an action URL do nothing.
        if (bannerItem.actionURL.isNotEmpty()) {
            startLink(bannerItem.actionURL, refer, null)
        }
    }
    /**
     * How-to tile. Offline, it shows the network dialog; online, it opens the link with the given
     * source and no campaign.
     */
    fun handleLauncherLinkItem(bcItem: LauncherBCItem, extProjectGuid: String) {
        if (NetworkUtils.isConnected()) {
            if (bcItem.link.isNotEmpty()) {
                startLink(bcItem.link, extProjectGuid, null)
            } else {
                com.pf.common.utility.Log.debug("LauncherFragment2", "Link is empty, do nothing")
            }
        } else {
            showNetworkErrorDialog()
        }
    }
    /**
     * Returns true, after a toast, when the camera is not supported; callers stop on true.
     */
    fun checkDeviceSupported(): Boolean {
        if (!CameraIdUtils.isCameraSupported()) {
            ToastUtils.showRes(R.string.Message_Dialog_Unsupport_Device)
            return true
        }
        return false
    }
    /**
     * Parses and rebuilds the link, then opens it with the editor-pick source.
     */
    fun handleLauncherEditorChoiceItem(editorChoiceItem: LauncherEditorChoiceItem) {
        com.pf.common.utility.Log.debug("LauncherFragment2", "handleLauncherEditorChoiceItem, item:$editorChoiceItem")

        var url = Uri.parse(editorChoiceItem.link)
        url = url.buildUpon().build()
        Intents.openUri(activity, url, "launcher_editor_pick", null)
    }
    private var skipPromoteSubscriptionForNewUser = false
    private var skipPromoteSubscriptionForChurnUser = false
    /**
     * Reads and removes IS_LAUNCHER_TO_STORE, so it counts for one check only, then runs the
     * banner check and the promote decision. A missing intent counts as false.
     */
    fun promoteSubscribeFlow(): io.reactivex.Completable {
        var isLoginProcess = false
        val intent = requireActivity().intent
        if (intent != null) {
            isLoginProcess = intent.getBooleanExtra("IS_LAUNCHER_TO_STORE", false)
            intent.removeExtra("IS_LAUNCHER_TO_STORE")
        }
        val finalIsLoginProcess = isLoginProcess
        return checkBannerAvailable().flatMapCompletable { isShow -> onPromoteSubscribeChecked(finalIsLoginProcess, isShow) }

    }
    /**
     * Ids of 0 or less are only logged. An ended live opens its replay post when it has one; any
     * other status opens the live stream with the banner-bottom source.
     */
    fun handleLauncherLiveShowItem(liveShowItem: LauncherLiveShowItem) {
        com.pf.common.utility.Log.debug("LauncherFragment2", "handleLauncherLiveShowItem, item:" + liveShowItem)
        if (liveShowItem.liveInfo.liveId.toLong() > 0) {
            if (NetworkLive.Status.fromValue(liveShowItem.liveInfo.status) == NetworkLive.Status.Ended) {
                val postId = liveShowItem.liveInfo.postId
                if (postId != null) {
                    openLivePost(postId.toLong())
                }
            } else {
                viewModel.onLiveShowItemClick(liveShowItem)
                LiveVideoEvent.setSource("ymk_launcher_banner_bottom")
                LiveIntentUtils.newLiveIntentBuilder(activity).setLiveInfo(liveShowItem.liveInfo).startLive()
            }
        } else {
            com.pf.common.utility.Log.verbose("LauncherFragment2", "live id is less than 0!!")
        }
    }
    fun handleLauncherLookItem2(lookItem: LauncherLookItem, extProjectGuid: String?) {
        val url: String
        if (lookItem.liveMode) {
            if (lookItem.type == "Look") {
                url = "ymk://" + getString(R.string.host_makeupcam) + "?Type=look&Guid=" + lookItem.guid
            } else {
                url = ("ymk://action/tryMKCollection?guid=" + lookItem.guid + "&editMode=Live&MkVer=62.0"
                        + "&CoVer=" + Value.Cosmetic.VERSION + "&disableLivePreview=true")
            }
        } else {
            if (lookItem.type == "Look") {
                url = ("ymk://" + getString(R.string.host_trylooks)
                        + "?Guid=" + lookItem.guid)
            } else {
                url = ("ymk://action/tryMKCollection?guid=" + lookItem.guid + "&editMode=Edit&MkVer=62.0"
                        + "&CoVer=" + Value.Cosmetic.VERSION + "&disableLivePreview=true")
            }
        }

        com.pf.common.utility.Log.debug("LauncherFragment2", "handleLauncherLookItem(): deeplink = $url")
        startLink(url, extProjectGuid, extProjectGuid)
    }
    /**
     * The dialog instance is reused once made. A null dialog means it is not showing, so only then
     * are the tiles disabled, the dismiss listener set and the dialog shown. canShowChurnRecovery
     * is then cleared, so tryShowChurnRecovery does not open it directly again.
     */
    fun showChurnRecoveryDialog(churnRecoveryData: SubscriptionChurnRecoveryData) {
        if (churnRecoveryDialog == null) {
            churnRecoveryDialog = SubscriptionChurnRecoveryDialog.newInstance(churnRecoveryData)
        }
        if (churnRecoveryDialog!!.dialog == null) {
            setTilesClickable(false)
            churnRecoveryDialog!!.isCancelable = false
            churnRecoveryDialog!!.setDismissListener(DialogInterface.OnDismissListener { dialogInterface -> onChurnRecoveryDialogDismiss(churnRecoveryData, dialogInterface) })
            showDialog(churnRecoveryDialog!!, "subscriptionChurnRecoveryDialog")
            canShowChurnRecovery = false
        }
    }
    /**
     * A promote_churn extra, when no churn dialog is open, allows the dialog again and sets both
     * shown times to 0. The extra is removed either way, so the same intent cannot trigger it
     * twice.
     */
    fun handlePromoteChurnIntent(intent: Intent?) {
        if (intent != null) {
            if (intent.getBooleanExtra("promote_churn", false) && !isDialogVisible()) {
                canShowChurnRecovery = true
                IAPPrefHelper.setCancelFreeTrialShownTime(0L)
                IAPPrefHelper.setLastShowCancelledSubscriberTime(0L)
            }
            intent.removeExtra("promote_churn")
        }
    }
    /**
     * Shows the cloud-configured IAP text in the header with its animation. It is skipped when
     * trials or IAP are off, GDPR applies, no trial can start, or a dialog or promotion is
     * pending, and also outside the configured start and end dates.
     */
    fun handlePromoteIapDialog() {
        val noNeedToShowPromoteDialog = (PackageUtils.isTrialDisabled() || PackageUtils.isIapDisabled() || GdprManager.shouldShowGdpr() || !IAPInfo.getInstance().canStartTrial()
                || viewModel.isDialogPending() || viewModel.isPromoteShown())
        if (noNeedToShowPromoteDialog) return

        val cloudSettingUtils = CloudSettingUtils
        val promoteIapPopupConfig = cloudSettingUtils.getPromoteIapPopupConfig()

        if (promoteIapPopupConfig != null) {
            val curTimeStamp = System.currentTimeMillis()

            if (curTimeStamp < promoteIapPopupConfig.start_date || curTimeStamp > promoteIapPopupConfig.end_date) {
                com.pf.common.utility.Log.verbose("LauncherFragment2", "handlePromoteIapDialog, early return")
                return
            }

            val promoteDuration = promoteIapPopupConfig.popup_duration
            com.pf.common.utility.Log.verbose("LauncherFragment2", "handlePromoteIapDialog, popup_duration: " + promoteIapPopupConfig.popup_duration + ", launcher_pageview: " + promoteIapPopupConfig.launcher_pageview)
            val localText = promoteIapPopupConfig.text
            // Needs a positive popup_duration, AppGuard.isExpired true for the last shown time
            // against that many days in milliseconds, and a text.
            if (promoteDuration > 0 && AppGuard.isExpired(LauncherUtil.getLauncherSharedPreferenceStorage().getPromoteIapShownTime(), TimeUnit.DAYS.toMillis(promoteDuration.toLong()))
                    && localText != null) {
                val retrieveCount = promoteIapPopupConfig.launcher_pageview
                val launcherGroupIndex = LauncherUtil.getLauncherSharedPreferenceStorage().getLauncherGroupIndex()
                val currentLauncherGroupIndex = launcherGroupIndex + 1

                // Compares the page-view limit with the stored group index plus one. With
                // launcher_pageview 3 and a stored index of 1, the result is 2, so the text shows.
                // With a stored index of 3, the result is 4, which is saved instead, and nothing
                // shows.
                if (retrieveCount >= currentLauncherGroupIndex) {
                    val promoteText = cloudSettingUtils.getLocalizedText(localText)
                    if (promoteText.isNotEmpty()) {
                        binding.headerTitle.text = promoteText
                        playBannerAnimation()
                    }
                } else {
                    LauncherUtil.setLauncherGroupIndex(currentLauncherGroupIndex)
                }
            }
        }
    }
    /**
     * The promote tile replaces the one-on-one tile.
     */
    fun showPromoteTile() {
        bannerTile!!.visibility = View.VISIBLE
        bottomBannerContainer!!.visibility = View.GONE
    }
    /**
     * Hides both tiles. Used when the one-on-one check fails or the user is too young.
     */
    fun hidePromoteTiles() {
        bannerTile!!.visibility = View.GONE
        bottomBannerContainer!!.visibility = View.GONE
    }
    /**
     * For signed-in users: a beauty adviser gets the promote tile, and anyone else gets the
     * consultation tile only when old enough, compared with the minimum age stored in retryCount.
     */
    fun checkBaUser(userId: Long, shouldCheckSubscription: Boolean?) {
        DoNetworkBA.isBA(userId, true).chainTo(object : PromisedTask.ResultTask<DoNetworkBA.Result<DoNetworkBA.IsBAResult>>() {

            // On error, the consultation tile still shows when YMKNetworkAPI reports the service
            // as available; otherwise both tiles are hidden.
            private fun showTileAfterError(fragment: LauncherFragment2, checkSubscription: Boolean?) {
                if (YMKNetworkAPI.isServiceAvailable()) {
                    fragment.showVideoConsultationUserTile(checkSubscription)
                } else {
                    fragment.hidePromoteTiles()
                }
            }

            override fun onResult(result: DoNetworkBA.Result<DoNetworkBA.IsBAResult>) {
                if (result.getResult() != null) {
                    showPromoteTile()
                } else {
                    // An age of 20 against a minimum of 18 shows the tile and marks it shown; an
                    // age of 16 hides both tiles.
                    if (AccountManager.getAge(Date()) >= retryCount) {
                        showVideoConsultationUserTile(shouldCheckSubscription)
                        VideoConsultationUtility.markTileShown()
                    } else {
                        hidePromoteTiles()
                    }
                }
            }

            override fun onError(error: PromisedTask.TaskError) {
                DoNetworkManager.getLogger().onRemove("LauncherFragment2", "[onError]isBA:$error")
                val fragment = this@LauncherFragment2
                // The task callback may run off the main thread, so the view change is posted to
                // the UI thread.
                Globals.runOnUiThread(Runnable { showTileAfterError(fragment, shouldCheckSubscription) })
            }
        })
    }
    /**
     * On the YMK platform and outside the China store, queries subscription info when no purchase
     * is recorded or the free trial has not ended. The IAPUtils instance is disposed when the
     * query completes, and the activity owns the subscription.
     */
    fun startIapPurchase() {
        val disposableListener = activity as DisposableListener? ?: return
        if (PackageUtils.isYmkPlatform()) {
            if (StoreProvider.CURRENT.isChina()) return
            var needQuerySubscriptionInfo = !IAPInfo.getInstance().checkPurchaseState() || !IAPPrefHelper.isFreeTrialEnded()

            if (needQuerySubscriptionInfo) {
                val iapUtils = IAPUtils()
                disposableListener.addDisposable(iapUtils
                        .fetchSubscriptionInfo(false)
                        .doOnComplete { releaseIap(iapUtils) }
                        .subscribe({ logSubscriptionInfoSuccess() }, { e ->
                            logSubscriptionInfoFailure(e)
                        }))
            }
        }
    }
    /**
     * Fills the one-on-one tile with the next rotating banner or the default content, then reports
     * or defers its show event and updates its badges. The banner part runs only with a live
     * activity, but the visibility and badge steps run regardless.
     */
    fun showVideoConsultationUserTile(isInOfficeHour: Boolean?) {
        if (HangupListeners.activityAlive(activity).isAlive()) {
            // Starting the new loader from the old index keeps the rotation going; the first call
            // starts at 0.
            var position = bottomBanner?.getIndex() ?: 0

            // show ONE_TO_ONE banner if available
            val bannerType = BannerUtils.BannerAdUnitType.ONE_ON_ONE
            bottomBanner = RotatingBannerLoader(bannerType, position)
            val banner = bottomBanner!!.nextBannerItem()
            // No banner: default icon and text, no badge image, a click that opens consultation,
            // and no rotation scheduled.
            if (banner == null) {
                // no ONE_ON_ONE banner (default tile)
                Glide.with(bottomBannerContainer!!)
                        .load(R.drawable.ico_tile_ba_01_n)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(iconImage!!)
                iconImage!!.visibility = View.VISIBLE

                labelView!!.setText(R.string.one_on_one_consultation_tile_default_new)
                badgeImage!!.setImageDrawable(null)
                bottomBannerContainer!!.setOnClickListener(TileClickListener(null))
                currentBanner = null
            } else {
                Glide.with(bottomBannerContainer!!)
                        .load(banner.imagePath)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(badgeImage!!)
                iconImage!!.visibility = View.GONE

                labelView!!.text = banner.title

                // Records when this banner appeared and schedules the rotation check after the
                // period of its tile sequence. Any pending check is removed first, so only one is
                // queued.
                lastClickTime = System.currentTimeMillis()
                currentBanner = banner
                bottomBannerContainer!!.setOnClickListener(TileClickListener(currentBanner!!.actionUri))
                Globals.removeUiCallbacks(hideBannerRunnable)
                postDelayed(hideBannerRunnable, BannerUtils.getRotationPeriod(bannerType.type, currentBanner!!.tileSequence - 1))
            }
        }

        bottomBannerContainer!!.visibility = View.VISIBLE
        // Reports the show at once when the tile is visible; otherwise waits for the next layout
        // through BannerLayoutListener.
        if (visibleViewTracker!!.isViewVisible(bottomBannerContainer)) {
            val bannerUnitType = BannerUtils.BannerAdUnitType.ONE_ON_ONE
            val adUnitType = bannerUnitType.type
            YMKLauncherPromoteTileEvent.setBoolFlag(adUnitType, true)
            reportPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.SHOW, bannerUnitType.type, currentBanner)
            com.pf.common.utility.Log.debug("LauncherTileBanner", "send mOneOnOneBtn show event in showVideoConsultationUserTile")
        } else {
            if (bottomLayoutListener == null) {
                bottomLayoutListener = BannerLayoutListener()
            }
            bottomBannerContainer!!.addOnLayoutChangeListener(bottomLayoutListener)
        }

        // New icon for 1:1 tile
        bottomBannerContainer!!.findViewById<View>(R.id.one_to_one_new_icon)?.let {
            it.visibility = if (LauncherUtility.shouldShowNewBadge("TILE_NEW_BADGE_ONE_TO_ONE")) View.VISIBLE else View.GONE
        }

        // In-service hour icon for 1:1 tile
        bottomBannerContainer!!.findViewById<View>(R.id.in_service_hours_icon)?.let {
            if (isInOfficeHour != null) {
                // The in-service icon shows only during office hours while the new badge is
                // hidden. A null value, as the rotation check passes, leaves the icon unchanged.
                it.visibility = if (isInOfficeHour && !LauncherUtility.shouldShowNewBadge("TILE_NEW_BADGE_ONE_TO_ONE")) View.VISIBLE else View.GONE
            }
        }
        // The right card is hidden whenever the consultation tile is shown.
        bannerTile!!.visibility = View.GONE
    }
    /**
     * Resumes the center ad on resume and pauses it on pause; nothing happens without an ad.
     */
    fun toggleAdPlayback(play: Boolean) {
        if (play) adBanner?.resume() else adBanner?.pause()
    }
    /**
     * Fetches the current user again without the cache and hands the result to AccountRefreshTask.
     */
    fun updateNetworkUser() {
        NetworkUser.setUseCache(false)
        NetworkUser.queryMe(AccountManager.getAccountToken())
                .setNext(AccountRefreshTask())
    }
    private var pendingUpdate = false
    var promoteShown = false
    private var leftTile: ObservableRelativeLayout? = null
    private var rightTile: ObservableRelativeLayout? = null
    private var firstPromoteTile: ObservableRelativeLayout? = null
    private var secondPromoteTile: ObservableRelativeLayout? = null
    private var beautyTile: ObservableRelativeLayout? = null
    private var promoteBanner: RotatingBannerLoader? = null
    private var promoteBannerData: BannerData? = null
    private var promoteImage: ImageView? = null
    private lateinit var bannerRequestListener: LauncherBannerRequest.ResultCallback
    /**
     * The left and right tiles open skincare and aging. The promote and show handlers below are
     * aliases of the listeners declared above.
     */
    private val leftTileClickListener: View.OnClickListener = View.OnClickListener { onSkinCareClick() }
    private val rightTileClickListener: View.OnClickListener = View.OnClickListener { startAging() }
    private val firstPromoteClickListener: LauncherUtility.PromoteClickListener = ycvPromoteClickListener
    private val secondPromoteClickListener: LauncherUtility.PromoteClickListener = cloudTileConfig
    private val firstShowConsumer: Consumer<Activity> = activityLauncher
    private val showConsumer: Consumer<Activity> = activityProvider
    /**
     * Adds CrossType to the link and opens it with the cross-promote source and the social-kit
     * campaign.
     */
    fun startCrossPromote(url: String) {
        val builder = Uri.parse(url).buildUpon()
        val source = CrossPromote.UtmSource.YMK_CROSS_PROMOTE
        val uri = builder.appendQueryParameter("CrossType", source.type).build()
        Intents.openUri(activity, uri, source.type, CrossPromote.UtmCampaign.YMK_LAUNCHER_SOCIAL_KIT.type)

    }
    fun showNetworkErrorDialog() {
        AlertDialog.StyledBuilder(requireActivity())
            .setTitleRes(R.string.bc_error_network_error)
            .setPositiveButtonRes(R.string.dialog_Ok, null)
            .setMessageRes(R.string.bc_error_network_off)
            .show()
    }
    /**
     * Runs on page show and reload: center ad, cloud settings, churn recovery, then the
     * promote-subscribe flow followed by the IAP popup, then the banner impressions. Google Store
     * builds also run the one-on-one check and a fresh cloud settings request.
     */
    fun loadLauncherData() {
        initCenterAd()

        CloudSettingUtils.fetchCloudSettings()

        // Tells the view model whether a churn query was started.
        this.viewModel.setChurnRecoveryShowing(tryShowChurnRecovery())
        (activity as DisposableListener?)?.let {
            it.addDisposable(promoteSubscribeFlow().subscribe({ runHandlePromoteIapDialog() }, { e -> onPromoteSubscribeError(e) }))
        }

        loadBannerAds()

        if (CameraFeatureFlags.isGoogleStoreEligible()) {
            onBannerShown()
            CloudSettingUtils.resetRequestTime()
            CloudSettingUtils.fetchCloudSettings()
        }
        utilHelper.refreshPlayback()
    }
    /**
     * A failure to open the URL goes to the deep link error handler instead of propagating.
     */
    fun openActionUrl(url: String) {
        try {
            ActionUrlHelper.startActivityByActionUrl(url, activity, Intent(), false)
        } catch (e: Throwable) {
            ActionUrlHelper.handleDeeplinkError(activity, e, null)
        }
    }
    /**
     * Binds the promote tiles once per visit. The first tile is bound only outside the China store
     * and when the YCV promotion is on.
     */
    fun setupPromoteTiles() {
        if (!hasPendingSettings) {
            if (!StoreProvider.CURRENT.isChina() && PackageUtils.isPromoteYcv2()) {
                LauncherUtility.setupPromoteTile(activity, firstPromoteTile, firstPromoteClickListener, LauncherUtility.FIRST_PROMOTE_TILE)
            }
            LauncherUtility.setupPromoteTile(activity, secondPromoteTile, secondPromoteClickListener, LauncherUtility.SECOND_PROMOTE_TILE)
            hasPendingSettings = true
        }
    }
    /**
     * Opens the link with the given source and campaign; either may be null.
     */
    fun startLink(deeplink: String, source: String?, campaign: String?) {
        Log.debug("LauncherFragment2", "startLink() deeplink = $deeplink")
        Intents.openUri(activity, Uri.parse(deeplink).buildUpon().build(), source, campaign)
    }
    /**
     * Passes the scroll content and all lists, grid included, to the view model's overlap
     * calculation.
     */
    fun trackTileImpressions() {
        viewModel.calculateOverlap(binding.scrollContent, false, getLauncherItems(true))
    }
    /**
     * With a quick-launch brand the right tile (bannerLayout) is hidden; otherwise it opens aging.
     */
    fun updateRightTileVisibility() {
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            rightTile!!.visibility = View.GONE
        } else {
            rightTile!!.visibility = View.VISIBLE
            rightTile!!.setOnClickListener(rightTileClickListener)
        }
    }
    /**
     * Logs the premium click, opens the web store premium page for the source and finishes the
     * launcher.
     */
    fun startIapWebViewActivity(source: String) {
        YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.PREMIUM_BUTTON, YMKLauncherEvent.Operation.CLICK).send()
        Log.debug("LauncherFragment2", "startIAPWebViewActivity")
        ActivityLauncher.startIapWebView(activity, IAPWebStoreHelper.buildPremiumPageUrl(source))
        finishActivity()
    }
    /**
     * Fetches the config, then checks eligibility and office hours on the IO scheduler, and hands
     * the result to onOfficeHourChecked on the main thread. The user id is read before the
     * request, so a sign-in during it is not seen. If the activity is not a DisposableListener,
     * nothing runs.
     */
    fun checkDoNetworkStatus() {
        val userId = AccountManager.getUserId()
        val listener = activity as DisposableListener? ?: return
        listener.addDisposable(
            DoNetworkManager.getInstance().requestConfig().flatMap { manager -> checkOneOnOneAvailable(manager) }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result -> onOfficeHourChecked(userId, result) }, { e -> onCheckOneOnOneError(e) })
        )
    }
    /**
     * Logs the looks click, with a red dot when the extras badge is new. It opens the web store or
     * MoreMakeupActivity, and finishes the launcher in both cases.
     */
    fun startLooks() {
        val badgeManager = NetworkManager2.getInstance()
        if (badgeManager != null && badgeManager.getNewBadgeState().isNew(NewBadgeState.BadgeItemType.ExtrasItem)) {
            YMKLauncherEvent.setRedDot(true)
        }
        YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.LOOKS, YMKLauncherEvent.Operation.CLICK).send()
        if (PackageUtils.isWebStoreEnabled()) {
            if (HangupListeners.isActivityAlive(activity)) {
                Log.debug("LauncherFragment2", "startIAPWebViewActivity")
                ActivityLauncher.startIapWebStore(activity, IAPWebStoreHelper.buildLooksStoreUrl("launcher"))
            }
        } else {
            val hostActivity = activity
            if (HangupListeners.isActivityAlive(hostActivity)) {
                startActivity(Intent(hostActivity!!, MoreMakeupActivity::class.java))
            } else {
                Log.warn("LauncherFragment2", "activity is not available to start another activity.")
            }
        }
        finishActivity()
    }
    /**
     * Builds the center ad once, and only when no ad exists, the GDPR and region rules allow ads,
     * ads are enabled and the device is not under the low-memory rule.
     */
    fun initCenterAd() {
        if (adBanner == null && !GdprManager.shouldShowGdpr() && !AdUtils.isRestrictedRegion() &&
            AdController.isAdEnabled() && !LowMemoryRestriction.isCenterAdRestricted()
        ) {
            val adBanner = AdController2(AdConfig.createFlatBannerParams(), requireActivity())
            // A closed ad is marked as not shown, a failed one retries, and a loaded one is
            // rendered on the main thread.
            adBanner.setListener(object : PfAdLoader.Listener {
                override fun onAdClosed(adType: Int) {
                    adBanner.setShown(false)
                }

                override fun onAdFailed(adType: Int) {
                    adBanner.tryShowAd()
                }

                override fun onAdLoaded(adType: Int) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        showCenterAdLayout(adBanner)
                    }
                }

                override fun onAdClick(adType: Int) {
                }
            })
            adBanner.initAdAdapter()
            // The fallback is set only when initAdAdapter left no ad instance and preloading is allowed.
            // It destroys the ad view.
            if (adBanner.adInstance == null && AdPreferences.isNativeAdNeedQuery()) {
                adBanner.setAdStateListener {
                    destroyAdView(adBanner)
                }
            }
            this.adBanner = adBanner
        }
    }
    /**
     * Only the first emission is taken, and errors are ignored.
     */
    fun subscribeFirstShow(onShowObservable: Observable<Activity>): Disposable {
        return onShowObservable.take(1L).compose(MoreSchedulers.getSchedulersTransformer()).subscribe(firstShowConsumer, Functions.emptyConsumer())
    }
    /**
     * Every emission runs the show consumer, and errors are ignored.
     */
    fun subscribeShow(onShowObservable: Observable<Activity>): Disposable {
        return onShowObservable.compose(MoreSchedulers.getSchedulersTransformer()).subscribe(showConsumer, Functions.emptyConsumer())
    }
    /**
     * Order: visibility work (which loads the launcher data), promote tile binding, the DEDEFP
     * tile, then the brand schedule refresh.
     */
    override fun onPageShown(position: Int) {
        super.onPageShown(position)
        handleVisibility(false)
        setupPromoteTiles()
        showDiscountBanner()
        brandScheduleCards?.refresh(true)
    }
    fun updateLeftTileVisibility() {
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            leftTile!!.visibility = View.GONE
        } else {
            leftTile!!.visibility = View.VISIBLE
            leftTile!!.setOnClickListener(leftTileClickListener)
        }
    }
    /**
     * Doubles the int in NestedScrollView's declared field n by reflection. If the field is absent
     * or inaccessible, the error is logged and the view keeps its value.
     */
    fun updateScrollSlopThreshold(view: NestedScrollView) {
        try {
            val declaredField = NestedScrollView::class.java.getDeclaredField("n")
            declaredField.isAccessible = true
            declaredField.setInt(view, declaredField.getInt(view) * 2)
        } catch (e: Throwable) {
            Log.errorThrowable("LauncherFragment2", "updateScrollSlopThreshold(): error", e)
        }
    }
    /**
     * Downloads SKUs on the IO scheduler, then runs querySkuData on the main thread; errors are
     * logged.
     */
    fun startSkuDownload() {
        Completable.fromRunnable { downloadSkus() }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ querySkuData() }, ErrorConsumers.errorLogger)
    }
    /**
     * Rebuilds the DEDEFP tile from the next banner. Without a banner, it hides the right card and
     * waits for the download callback. With one, the banner is shown, and with more than one a
     * rotation is scheduled for its tile sequence period. It returns at once before the views
     * exist.
     */
    fun updateTileBanner() {
        if (logoImage == null) {
            return
        }
        val index = if (tileBanner != null) tileBanner!!.getIndex() else 0
        val type = BannerUtils.BannerAdUnitType.DEDEFP
        tileBanner = RotatingBannerLoader(type, index)
        val banner = tileBanner!!.nextBannerItem()
        if (banner == null) {
            Log.debug("TileBanner", "No Data, Add Callback and wait")
            bannerTile!!.visibility = View.GONE
            tileBanner!!.setListener { onBannerDownloaded() }
        } else {
            Log.debug("TileBanner", "Get banner: " + banner.imagePath)
            setupTileBannerContent(banner)
            Globals.removeCallbacks(bannerRefreshTask)
            if (tileBanner!!.getCount() > 1) {
                postDelayed(bannerRefreshTask, BannerUtils.getRotationPeriod(type.type, dedefpAd!!.tileSequence - 1))
            }
        }
    }
    /**
     * Releases the pagers, pauses playback, re-arms the one-shot gates, cancels the rotation
     * checks and pending layout listeners, hides the brand schedule and sends the leave event.
     */
    override fun onPageHidden() {
        super.onPageHidden()
        bannerLoader?.let {
            LauncherBannerRequest.resetBanners(it)
            it.release()
        }
        utilHelper.pauseAll()
        hasPendingSettings = false
        isAdAllowed = true
        Globals.removeCallbacks(bannerRefreshTask)
        isBannerEnabled = true
        Globals.removeCallbacks(hideBannerRunnable)
        tileLayoutListener?.let {
            bannerTile!!.removeOnLayoutChangeListener(it)
            tileLayoutListener = null
        }
        bottomLayoutListener?.let {
            bottomLayout!!.removeOnLayoutChangeListener(it)
            bottomLayoutListener = null
        }
        brandScheduleCards?.refresh(false)
        reportBannerLeave()
    }
    /**
     * Marks the banner as unavailable first. Under GDPR the answer is false at once; otherwise
     * BannerUtils is asked on the computation scheduler and the answer arrives on the main thread.
     */
    fun checkBannerAvailable(): Single<Boolean> {
        viewModel.setBannerAvailable(false)
        if (GdprManager.shouldShowGdpr()) {
            return Single.just(false)
        }
        return Single.fromCallable { isBannerAvailable() }.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * Logs the aging click and opens aging home while the fragment is alive; the launcher stays
     * open.
     */
    fun startAging() {
        if (HangupListeners.fragmentAlive(this).isAlive()) {
            YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.AGING, YMKLauncherEvent.Operation.CLICK).send()
            ActivityLauncher.startAgingHome(activity)
        }
    }
    /**
     * Loads the complete post and opens it as a live replay. The result is dropped when the
     * activity has gone or the post is missing.
     */
    fun openLivePost(postId: Long) {
        NetworkPost.queryCompletePost(null, postId, null).chainTo(object : PromisedTask.ResultTask<CompletePost>() {
            override fun onResult(result: CompletePost?) {
                if (HangupListeners.activityAlive(activity).isAlive() && result != null && result.mainPost != null) {
                    val intent = Intent()
                    intent.setClass(activity!!, CameraPostActivity::class.java)
                    intent.putExtra("Post", result.mainPost!!.toString())
                    intent.putExtra("ShowTopPanel", true)
                    intent.putExtra("ScrollPosition", 0)
                    intent.putExtra("referrerCampaign", "")
                    intent.putExtra("IsLiveReplay", true)
                    intent.putExtra("ForceBackToVideoWall", true)
                    activity!!.startActivity(intent)
                }
            }

            override fun onErrorCode(errorCode: Int) {
                // Error code 524 gets the post-not-found dialog. Other codes show a network error
                // whose button leaves through back.
                if (errorCode == 524) {
                    DialogUtils.showPostNotFoundDialog(activity, false)
                    return
                }
                if (HangupListeners.activityAlive(activity).isAlive()) {
                    AlertDialog.StyledBuilder(activity!!)
                        .setNoTitle()
                        .setPositiveButtonRes(
                            R.string.bc_dialog_button_leave
                        ) { _, _ -> activity!!.onBackPressed() }
                        .setMessage(
                            String.format(
                                ResourceUtils.getString(R.string.bc_error_network_off)
                            )
                        ).show()
                }
            }
        })
    }
    /**
     * Sends a SHOW only when the tile goes from not visible to visible. The flag stores the last
     * visibility, so a tile that stays visible across scrolls is reported once, until it leaves
     * view.
     */
    fun updateTileBannerByImpression(view: View, key: String, banner: BannerData?) {
        val isVisible = visibleViewTracker!!.isViewVisible(view)
        val wasShown = YMKLauncherPromoteTileEvent.getBoolFlag(key)
        YMKLauncherPromoteTileEvent.setBoolFlag(key, isVisible)
        if (isVisible && !wasShown) {
            reportPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.SHOW, key, banner)
            if (banner != null) {
                Log.debug("LauncherTileBanner", banner.tileId + " send show event in in updateTileBannerByImpression")
            }
        }
    }
    /**
     * Needs the views from onCreateView. It attaches the snap touch listener, builds the
     * visibility tracker and the network callback, sets the side tiles, caches the max texture
     * size and subscribes to activity shows.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.debug("LauncherFragment2", "onActivityCreated start")
        super.onActivityCreated(savedInstanceState)
        activityCreated = true

        val t = PagerSnapTouchListener(scrollView, binding.footerRow, false, null, true)
        scrollView!!.setOnTouchListener(t)

        // The impression and exit events report the visibility of these views.
        visibleViewTracker = VisibleViewTracker(bannerContainer, bannerTile, middleLayout, firstPromoteTile, secondPromoteTile, bottomLayout, beautyTile)
        connectivityManager = PfCommons.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                viewModel.updateNetworkStatus(NetworkStatus.AVAILABLE)
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                viewModel.updateNetworkStatus(NetworkStatus.UNAVAILABLE)
            }

            override fun onUnavailable() {
                super.onUnavailable()
                viewModel.updateNetworkStatus(NetworkStatus.UNAVAILABLE)
            }
        }
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            // Without a quick-launch brand, settling on a page sends the banner impressions.
            t.setPageListener { position -> onTileBannerScrollStateChanged(this, position) }
        }

        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            updateLeftTileVisibility()
            updateRightTileVisibility()
        }
        // 0 means the size has not been measured yet; it is then read from the device once and
        // stored.
        var glMaxTextureSize = PreferenceHelper.getIntPreference("TEXTURE_MAX_SIZE", 0)
        if (glMaxTextureSize == 0) {
            glMaxTextureSize = DeviceInfo.getMaxTextureSize()
            PreferenceHelper.putIntPreference("TEXTURE_MAX_SIZE", glMaxTextureSize)
        }
        Log.debug("LauncherFragment2", "GL_MAX_TEXTURE_SIZE=$glMaxTextureSize")
        beautyTile!!.setOnClickListener(beautyClickListener)
        initActivityWindow()
        Log.debug("LauncherFragment2", "onActivityCreated end")
    }
    private var resumeCount = 0
    @JvmField
    var isDialogShowing: Boolean = false
    private lateinit var activityReceiver: Consumer<Activity>

    /**
     * Reads the launch flags, inflates and binds the layout, and wires every list, button and
     * observer. It maps binding views onto the fields used elsewhere, sets up pull-to-refresh and
     * starts the first data and settings loads.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.debug(TAG, "onCreateView start")

        val activity: Activity? = getActivity()
        if (activity != null) {
            val intent: Intent = activity.getIntent()
            // The flags are read before any view work, so the later promote decisions see them.
            readIntentFlags(intent)
        }

        binding =
            DataBindingUtil.inflate<LauncherFragmentBinding>(
                inflater, R.layout.launcher_fragment2, container, false
            )
        // With the view lifecycle owner, binding expressions follow LiveData only while the view
        // exists.
        binding.setViewModel(viewModel)
        binding.setLifecycleOwner(getViewLifecycleOwner())

        // Test settings entry for debug builds and test configurations
        if (DebugFlags.isEnabled()) {
            binding.headerIcon.setOnClickListener { v: View -> openTestSettings(this, v) }
        } else if (TestConfigHelper.getInstance().isBetaBuild()) {
            binding.headerIcon.setOnClickListener { v: View -> openTestSettings(this, v) }
        }

        // The header height listener is skipped in consultation quick-launch mode.
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.isEnabled()) {
            setupLayoutListener()
        }

        binding.cardInclude.setClickHandler(ClickHandler { source: LauncherTopButton ->
            startIapWebViewActivity("premium_button")
        })
        binding.secondaryInclude.setClickHandler(ClickHandler { button: LauncherTopButton ->
            startLooks()
        })
        // Opens the settings page
        binding.tertiaryInclude.setClickHandler(ClickHandler { card: LauncherTopButton ->
            val intent = Intent(getActivity(), SettingActivity::class.java)
            startActivity(intent)
        })

        // Setup footer list
        val footerList = binding.footerList

        // Live-show tiles open the live stream or its replay.
        liveShowAdapter =
            LiveShowAdapter(ClickHandler { tile: LauncherLiveShowItem ->
                handleLauncherLiveShowItem(tile)
            }, this)

        footerList.adapter = liveShowAdapter
        footerList.setHasFixedSize(true)

        // The snap helper settles one live tile at a time, and SnapPositionListener is told the
        // position when scrolling stops.
        val liveAdsHelper = LinearSnapHelper()

        footerList.addOnScrollListener(
            SnapOnScrollListener(
                liveAdsHelper,
                SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL_STATE_IDLE,
                SnapPositionListener(binding, this)
            )
        )

        // Setup refresh list
        val refreshList = binding.refreshList
        refreshList.setAdapter(
            StoreItemAdapter(ClickHandler { item: LauncherADUnitItem ->
                viewModel.onRetouchItemClick(item)
                handleBannerItem(item, "launcher_retouch")
            })
        )
        refreshList.setHasFixedSize(true)
        // Each list refreshes video playback and recounts impressions when its scroll comes to
        // rest.
        refreshList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    utilHelper.refreshPlayback()
                    trackTileImpressions()
                }
            }
        })

        // Setup sticker list
        val stickerList = binding.stickerList
        stickerList.setAdapter(
            FeaturedAdapter(ClickHandler { item: LauncherADUnitItem ->
                viewModel.onFeaturedItemClick(item)
                handleBannerItem(item, "launcher_featured")
            }, utilHelper)
        )
        stickerList.setHasFixedSize(true)
        stickerList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    utilHelper.refreshPlayback()
                    trackTileImpressions()
                }
            }
        })

        // Setup template list
        val templateList = binding.templateList
        templateList.setAdapter(
            OutlineItemAdapter(ClickHandler { item: LauncherEditorChoiceItem ->
                viewModel.onEditorChoiceClick(item)
                handleLauncherEditorChoiceItem(item)
            })
        )
        templateList.setHasFixedSize(true)
        templateList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    utilHelper.refreshPlayback()
                    trackTileImpressions()
                }
            }
        })

        // Setup app list
        val gridList = binding.gridList

        // Social kit taps open the cross-promote link and log "open" or "get", depending on
        // whether the app is installed.
        val adapter2 =
            ThemeAdapter(ClickHandler { iconItem: LauncherSocialKitItem ->
                startCrossPromote(iconItem.deeplink)
                val click = if (iconItem.hasInstalled) "open" else "get"
                viewModel.sendAppsEvent(iconItem.countlyClickEvent, iconItem.appName, click)
            })

        gridList.adapter = adapter2
        // The social kit list is vertical.
        val layoutManager2 = LinearLayoutManager(
            gridList.context,
            LinearLayoutManager.VERTICAL,
            false
        )
        gridList.layoutManager = layoutManager2

        // Setup how-to list
        val filterList = binding.filterList
        filterList.setAdapter(
            LauncherAdapter(ClickHandler { item: LauncherBCItem ->
                viewModel.onHowToItemClick(item, "click_tile")
                handleLauncherLinkItem(item, "ymk_launcher_howto_tile")
            }, utilHelper)
        )
        filterList.setHasFixedSize(true)
        filterList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    utilHelper.refreshPlayback()
                    trackTileImpressions()
                }
            }
        })

        // Register clicks for header actions
        binding.gridLabelTwo.setOnClickListener { v: View -> onPhotoTabClick() }
        binding.caption1.setOnClickListener { v: View -> onHowToSeeAllClick(this, v) }
        binding.caption3.setOnClickListener { v: View -> onLauncherLookSeeAllClick(this, v) }

        // Setup look section
        val headerList = binding.headerList
        // Looks without a guid are logged by the view model but open nothing.
        headerList.setAdapter(
            LauncherLookAdapter(ClickHandler { item: LauncherLookItem ->
                viewModel.onLauncherLookItemClick(item, "click_tile")
                if (!StringUtils2.isNullOrEmpty(item.guid)) {
                    handleLauncherLookItem2(item, "launcher_look")
                }
            })
        )
        headerList.setHasFixedSize(true)
        headerList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    utilHelper.refreshPlayback()
                    trackTileImpressions()
                }
            }
        })

        // Load data
        viewModel.refreshAll()

        // The banner image opens the premium page with the launcher_ad source.
        binding.bannerImage.setOnClickListener { v: View -> onLauncherAdClick(this, v) }

        // Outside the China store the login state is followed at once; in it, the token check and
        // the consent dialog come first.
        if (!StoreProvider.CURRENT.isChina) {
            observeLoginState()
        } else {
            requestBeautyCircleStatus()
        }

        // Each section LiveData here carries another LiveData. The helper that receives each value
        // attaches to it an observer that shows or hides the section.
        viewModel.networkStatus
            .observe(
                getViewLifecycleOwner(),
                Observer { status -> onNetworkStatusChanged(this, status) })
        viewModel.bcEnabled
            .observe(
                getViewLifecycleOwner(),
                Observer { enabled -> updateLoadingVisibility(this, enabled) })
        viewModel.retouchItems
            .observe(
                getViewLifecycleOwner(),
                Observer { items -> observeTileData(this, items) })
        viewModel.featuredItems
            .observe(
                getViewLifecycleOwner(),
                Observer { items -> observeOneOnOneData(this, items) })
        viewModel.launcherLookItems
            .observe(
                getViewLifecycleOwner(),
                Observer { items -> observeSecondaryData(this, items) })
        viewModel.howToItems
            .observe(
                getViewLifecycleOwner(),
                Observer { items -> observeTertiaryData(this, items) })
        viewModel.editorChoiceItems
            .observe(
                getViewLifecycleOwner(), Observer { items ->
                    observeQuaternaryData(this, items)
                })
        viewModel.appItems
            .observe(
                getViewLifecycleOwner(), Observer { tiles -> updateBottomSection(this, tiles) })
        viewModel.showAds
            .observe(
                getViewLifecycleOwner(), Observer { isVisible -> refreshAdapters(this, isVisible) })
        viewModel.defaultConfig
            .observe(
                getViewLifecycleOwner(),
                Observer { enabled -> updateSocialEntry(enabled) })

        // Initialize ViewPager
        viewPager = binding.pager
        // The live pager drives the banner pager as its delegate.
        liveViewPager = binding.footerPager
        indicator = binding.pageIndicator
        liveViewPager?.delegateView = viewPager

        // The natural makeup button goes through LauncherClickListener.
        binding.footerInclude.buttonContainer.getViewById(R.id.launcherNaturalMakeupBtn)
            .setOnClickListener(LauncherClickListener(this))

        // Setup camera button
        binding.footerInclude.buttonContainer.getViewById(R.id.launcherMakeupCamBtn)
            .setOnClickListener(cameraClickListener)

        val scrollContent = binding.scrollContent
        setScrollListeners(scrollContent)

        // Several fields name the same views: footerLayout is bottomLayout and leftTile,
        // bannerLayout is discoveryTile and rightTile, observableLayoutTwo and Three back both the
        // promote tiles and the tile containers, observableLayoutOne is middleLayout and centerAd,
        // and cardRight is bannerTile and beautyTile.
        topLayout = binding.pagerLayout
        middleLayout = binding.observableLayoutOne
        adTileController.bindView(middleLayout)
        bottomLayout = binding.footerLayout

        discoveryTile = binding.bannerLayout
        bannerLayout = binding.observableLayoutTwo
        cloudTileContainer = binding.observableLayoutThree
        bottomBannerContainer = binding.cardLeft
        bannerTile = binding.cardRight
        leftTile = binding.footerLayout
        rightTile = binding.bannerLayout
        firstPromoteTile = binding.observableLayoutTwo
        secondPromoteTile = binding.observableLayoutThree
        beautyTile = binding.cardRight
        cloudTile = binding.observableLayoutThree
        centerAd = binding.observableLayoutOne
        userPostsTile = binding.observableLayoutTwo

        bannerContainer = binding.footerRow
        bottomBar = binding.cardIconLeft
        scrollView = binding.footerScroll

        logoImage = binding.thumbnailImage

        iconImage = binding.cardIconRight
        badgeImage = binding.cardIconCenter
        labelView = binding.cardLabel

        bannerView = binding.cardInclude.root
        binding.caption2.setOnClickListener { v: View -> onCommunityTileClick(v) }

        // Setup refresh layout
        swipeRefreshLayout = binding.refreshLayout
        // All four colour slots use the main style colour.
        swipeRefreshLayout.setColorSchemeResources(
            R.color.bc_color_main_style,
            R.color.bc_color_main_style,
            R.color.bc_color_main_style,
            R.color.bc_color_main_style
        )
        swipeRefreshLayout.setEnabled(true)
        swipeRefreshLayout.setOnRefreshListener(refreshListener2)

        updateScrollSlopThreshold(scrollContent)

        // Alternative button texts for launcher text group "B"
        if ("B".equals(LauncherUtil.getLauncherTextABGroup(), ignoreCase = true)) {
            // Group B of the launcher text test uses alternative button labels; a missing text
            // view is skipped.
            val photoMakeupTextView =
                binding.footerInclude.buttonContainer.findViewById<TextView?>(R.id.photoMakeupTextView)
            if (photoMakeupTextView != null) {
                photoMakeupTextView.setText(getString(R.string.launcher_photo_edit))
            }
            val cameraMakeupTextView =
                binding.footerInclude.buttonContainer.findViewById<TextView?>(R.id.cameraMakeupTextView)
            if (cameraMakeupTextView != null) {
                cameraMakeupTextView.setText(getString(R.string.launcher_camera))
            }
        }

        // Premium button changes recheck whether the center tile may stay.
        viewModel.premiumButton
            .observe(
                getViewLifecycleOwner(),
                Observer { source -> updateAdVisibility() })

        booleanSubject = adTileController.getLoadResult()

        CloudSettingUtils.fetchCloudSettings()

        // Fetch acne daily items when the download folder is missing
        val file = File(DownloadFolderHelper.getAcneAnimationFolder())
        // The acne animation is downloaded when the feature is on and its folder is missing. The
        // activity owns the download.
        if (AcneDaily.isFeatureEnabled() && !file.exists()) {
            val listener: DisposableListener? = getActivity() as DisposableListener?
            if (listener != null) {
                listener.addDisposable(LauncherFragment.downloadAcneAnimation())

            }
        }

        Log.debug(TAG, "onCreateView end")

        return binding.getRoot()
    }
    /**
     * Destroys the center ad, releases the pagers and clears the shared banner cache.
     */
    override fun onDestroy() {
        Log.debug(TAG, "onDestroy start")
        super.onDestroy()
        clearAd()
        Log.debug(TAG, "onDestroy end")
        if (bannerLoader != null) {
            bannerLoader!!.release()
            bannerLoader = null
        }
        LauncherBannerRequest.clearBanners()
    }
    /**
     * Releases the banner resources, the ad tile, the visibility tracker and the players, and
     * stops the header animation while the views still exist. The cached views are dropped after
     * super.
     */
    override fun onDestroyView() {
        Log.debug(TAG, "onDestroyView start")
        LauncherBannerRequest.releaseBannerResources()
        adTileController.release()
        adHelper!!.detach()
        hideBannerAnimation()
        utilHelper.releaseAll()
        super.onDestroyView()
        Log.debug(TAG, "onDestroyView end")
        clearViewCache()
    }
    private var cloudTile: ObservableRelativeLayout? = null
    private var centerAd: ObservableRelativeLayout? = null
    private var userPostsTile: ObservableRelativeLayout? = null
    /**
     * Sends the exit event if the page is visible, marks the settings as seen, re-arms the
     * one-shot gates and cancels the rotation checks and layout listeners. It then sends the leave
     * event and pauses the players and the ad.
     */
    override fun onPause() {
        val tag = "LauncherFragment2"
        Log.debug(tag, "onPause start")
        if (adShown) {
            trackLauncherExit()
        }
        PreferenceHelper.putBooleanPreference("HAS_SET_SEEN_LAUNCHER_SETTING", true)
        hasTriggered = false
        Globals.getInstance().setLastPage("launcher")
        isAdAllowed = true
        Globals.removeRunnable(bannerRefreshRunnable)
        isBannerEnabled = true
        Globals.removeRunnable(hideBannerRunnable)

        tileLayoutChangeListener?.let {
            topLayout!!.removeOnLayoutChangeListener(it)
            tileLayoutChangeListener = null
        }
        bottomLayoutChangeListener?.let {
            bottomBannerContainer!!.removeOnLayoutChangeListener(it)
            bottomLayoutChangeListener = null
        }

        reportBannerLeave()
        utilHelper.pauseAll()
        hideBannerAnimation()
        super.onPause()
        toggleAdPlayback(false)
        Log.debug(tag, "onPause end")
    }
    /**
     * Tracks clicks and impressions, resumes the players and the ad, and restores the press
     * listeners and promote tiles. It then makes the tiles clickable, clears the tap locks and the
     * edit session state, and sends the show event.
     */
    override fun onResume() {
        val tag = "LauncherFragment2"
        Log.debug(tag, "onResume start")
        super.onResume()
        resumeCount++
        getViewModel().trackAllItemClicks()
        getViewModel().updateAdVisibility()
        getViewModel().refreshLoginAccountStatus()
        trackTileImpressions()
        PlaybackVisibility.toggleVisibility()
        toggleAdPlayback(true)
        BrandCampaignPreferences.getInstance().startLoading()
        // Clears any pressed state left by the tap that left the launcher.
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
        setupPromoteTiles()
        setTilesClickable(true)
        // The first resume only clears bannerInitialized. Later resumes call
        // handleVisibility(true), which runs the first-show tasks again on the next activity
        // emission.
        if (shown) {
            if (bannerInitialized) {
                bannerInitialized = false
            } else {
                handleVisibility(true)
            }
        }
        // Clears the tap locks so the tiles can be tapped again.
        hasClickedTile = false; layoutPending = false; dialogShown = false
        // Releases the edited image and all sessions and resets the image ids, so the next flow
        // starts fresh.
        val currentId = StatusManager.getDefault().imageId
        ViewEngine.getInstance().releaseImage(currentId)
        StatusManager.getDefault().releaseAllSessions()
        StatusManager.getDefault().setImageId(-1L, LauncherFragment.INT_ID)
        StatusManager.getDefault().setImageIds(null)
        showDiscountBanner()
        getViewModel().updatePremiumButton()
        if (adShown || mNeedToReport) {
            // The counter is 1 on the first resume, so later resumes are reported as returning.
            trackLauncherShow(resumeCount != 1)
        }
        Log.debug(tag, "onResume end")
    }
    /**
     * A visible page or a pending report reloads the banners. The network callback stays
     * registered for the started period.
     */
    override fun onStart() {
        super.onStart()
        if (adShown || mNeedToReport) {
            loadBanner(false)
            mNeedToReport = false
        }
        val req = NetworkRequest.Builder().build()
        connectivityManager.registerNetworkCallback(req, networkCallback)
    }
    /**
     * The banners are released here only when the activity itself is finishing.
     */
    override fun onStop() {
        super.onStop()
        connectivityManager.unregisterNetworkCallback(networkCallback)
        val launcherActivity = activity as LauncherActivity?
        if (launcherActivity != null && launcherActivity.isFinishing) {
            bannerLoader?.let { it.release() }
        }
    }
    // Rotates the banner once its display period has elapsed.
    @MainThread
    fun refreshDedefpBanner() {
        // Without a DEDEFP banner, or while the tile is not visible, nothing changes. Otherwise
        // the whole seconds since the banner appeared are compared with its rotation period: 9 s
        // against a 10 s period keeps the banner, and 10 s rotates it.
        val banner = dedefpAd ?: return
        if (adHelper!!.isViewVisible(topLayout)) {
            val now = System.currentTimeMillis()
            val elapsedSec = ((now - lastRefreshTime) / 1000).toInt()
            val adType = BannerUtils.BannerAdUnitType.DEDEFP.type
            val period = BannerUtils.getRotationPeriod(adType, banner.tileSequence - 1) / 1000L
            if (elapsedSec >= period) {
                updateTileBanner()
            }
        }
    }
    /**
     * Logs the skincare click, opens skincare and finishes the launcher, all while the fragment is
     * alive.
     */
    fun onSkinCareClick() {
        if (HangupListeners.fragmentAlive(this).isAlive()) {
            YMKLauncherEvent.Builder(
                YMKLauncherEvent.TileType.SKINCARE,
                YMKLauncherEvent.Operation.CLICK
            ).send()
            ActivityLauncher.startSkinCare(activity)
            finishActivity()
        }
    }
    /**
     * Hides the promote tiles, then asks LauncherActivity to exit; the activity must be a
     * LauncherActivity.
     */
    fun closeLauncher() {
        hidePromoteTiles()
        (activity as LauncherActivity).exitLauncher()
    }
    /**
     * Loads the discount-toast animation once. When it ends, it hides the header text, resets the
     * launcher timestamp and group index when the launcher was not shown, and clears
     * allowPendingAction. Playback is posted to the UI thread.
     */
    fun playBannerAnimation() {
        if (bannerAnimation == null) {
            val animation = AnimationUtils.loadAnimation(Globals.getInstance(), R.anim.launcher_iap_discount_toast)
            bannerAnimation = animation
            animation?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    binding.headerTitle.visibility = View.INVISIBLE
                    if (!getViewModel().isLauncherShown) {
                        LauncherUtil.setLauncherTimestamp(System.currentTimeMillis())
                        LauncherUtil.setLauncherGroupIndex(0)
                    }
                    allowPendingAction = false
                }
            })
        }
        Globals.runOnUiThread { fadeAnimation = bannerAnimation; showHeaderAnimation() }
    }
    @MainThread
    fun checkOneOnOneBanner() {
        // Rotates the one-on-one banner once the whole seconds since lastClickTime reach its
        // rotation period; 29 s against 30 s keeps it. A hidden tile or the default content is
        // left as it is.
        if (adHelper!!.isViewVisible(bottomBannerContainer) && currentBanner != null) {
            val now = System.currentTimeMillis()
            val elapsedSec = ((now - lastClickTime) / 1000).toInt()
            val adType = BannerUtils.BannerAdUnitType.DEDEFP.type
            val banner = currentBanner!!
            val period = BannerUtils.getRotationPeriod(adType, banner.tileSequence - 1) / 1000L
            if (elapsedSec >= period) {
                showVideoConsultationUserTile(null)
            }
        }
    }
    /**
     * Every call logs the launcher landing page and notifies the ad tile. A resume reruns the
     * first-show tasks on the next activity emission; a page show loads the launcher data.
     */
    fun handleVisibility(isResume: Boolean) {
        PostEngagementEvent.setSourceLandingPage("launcher")
        adTileController.onShow()
        if (isResume) {
            val act = activity
            if (HangupListeners.isActivityAlive(act)) {
                val li = act as ActivityProvider?
                val managed = act as DisposableListener?
                val stream = li!!.activityStream()
                managed!!.addDisposable(stream.take(1L)
                    .subscribe({ a -> onActivityReady(a) }, io.reactivex.internal.functions.Functions.emptyConsumer()))
            }
        } else {
            loadLauncherData()
        }
    }
    /**
     * Returns whether a churn query started. Under GDPR, without Google Play, or with neither user
     * type pending, it clears canShowChurnRecovery and returns false. Otherwise it collects
     * purchase ids, opens the dialog at once when a cancelled-subscriber id exists and that is
     * allowed, and starts the query answered through iapListener.
     */
    fun tryShowChurnRecovery(): Boolean {
        if (GdprManager.shouldShowGdpr() || !AppGuard.isGooglePlayAvailable()) {
            canShowChurnRecovery = false
            return false
        }
        val purchaseIds = ArrayList<String>()
        var dialogData: SubscriptionChurnRecoveryData? = null
        val userType = when {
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
        // Price group B uses the AB one-month id when one is defined; otherwise the standard
        // one-month id is added when it is not empty.
        val abOneMonthId = if (LauncherUtil.getPriceABGroup() == "B") {
            IAPUtils.purchaseIdMap[IAPUtils.purchaseIdType.AB_ONE_MONTH.pidName]
        } else null
        if (abOneMonthId != null) {
            purchaseIds.add(abOneMonthId)
        } else if (!IAPUtils.purchaseIdMap[IAPUtils.purchaseIdType.ONE_MONTH.pidName].isNullOrEmpty()) {
            purchaseIds.add(IAPUtils.purchaseIdMap[IAPUtils.purchaseIdType.ONE_MONTH.pidName]!!)
        }
        val cancelledPurchaseId = IAPUtils.purchaseIdMap[IAPUtils.purchaseIdType.CANCELLED_SUBSCRIBER.pidName]
        if (!cancelledPurchaseId.isNullOrEmpty()) {
            purchaseIds.add(cancelledPurchaseId)
        }
        // With no id at all, it returns false without a query and leaves canShowChurnRecovery
        // unchanged.
        if (purchaseIds.isEmpty()) return false
        // For example, a cancel_subscribe user with one-month and cancelled-subscriber ids gets
        // two ids, and the dialog opens with the cancelled id.
        if (cancelledPurchaseId != null && canShowChurnRecovery) {
            dialogData = SubscriptionChurnRecoveryData().apply {
                this.userStatus = userType
                this.purchaseId = cancelledPurchaseId
            }
            showChurnRecoveryDialog(dialogData)
        }
        IAPUtils.setChurnCallback(iapListener)
        IAPUtils.checkChurnRecovery(purchaseIds, userType)
        return true
    }
    private var bottomLayoutChangeListener: View.OnLayoutChangeListener? = null
    /**
     * Reloads the BC, look and app data and the cloud settings, and shows the footer divider. Runs
     * on refresh and when the network becomes available.
     */
    fun showLoadedContent() {
        getViewModel().refreshBCData()
        getViewModel().refreshLauncherLookData()
        getViewModel().loadAppItems()
        CloudSettingUtils.fetchCloudSettings()
        binding.footerDivider.visibility = View.VISIBLE
    }
    /**
     * When the page becomes hidden, the exit event is sent once the views exist, and the pagers
     * are released.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        adShown = isVisibleToUser
        if (!isVisibleToUser) {
            if (logoImage != null) {
                trackLauncherExit()
            }
            bannerLoader?.release()
        }
    }
    /**
     * Checks the token without forcing, then on the main thread either shows the consent dialog or
     * follows the login state. Errors are ignored.
     */
    fun requestBeautyCircleStatus() {
        if (HangupListeners.isActivityAlive(activity)) {
            val act = activity as DisposableListener?
            act?.addDisposable(
                BcLib.getInstance().checkTokenStatus(false)
                    .flatMap { status -> checkTokenStatus(status) }
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ valid -> onTokenChecked(valid) }, io.reactivex.internal.functions.Functions.emptyConsumer())
            )
        }
    }
    /**
     * Resets the event state, marks returning visits, and logs the launcher show plus the login
     * status.
     */
    fun trackLauncherShow(isReturning: Boolean) {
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
        AnalyticsHelper.logEvent(PfCommons.getAppContext(), "status", params)
    }
    /**
     * Reports which tracked views were seen and which social entry was on screen: YouTube when
     * defaultConfig is false, Instagram when it is true.
     */
    fun trackLauncherExit() {
        adTileController.onHide()
        val skinCareEnabled = getViewModel().defaultConfig.value as Boolean
        val event = YMKLauncherEvent.Builder(
            YMKLauncherEvent.TileType.NONE,
            YMKLauncherEvent.Operation.NONE
        )
        event.withMonitoredViews(adHelper!!.getVisibleViewSet())
        event.withYtEntryShow(if (skinCareEnabled) "no" else "yes")
        event.withIgEntryShow(if (skinCareEnabled) "yes" else "no")
        event.withScrollDown()
        event.send()
        YMKLauncherEvent.directLaunch = false
    }
    /**
     * One-shot per visit: shuffles the start of the one-on-one rotation and runs the availability
     * check.
     */
    fun onBannerShown() {
        if (isBannerEnabled) {
            isBannerEnabled = false
            bottomBanner?.randomizeIndex()
            checkDoNetworkStatus()
        }
    }
    /**
     * A quick-launch brand hides the DEDEFP tile; otherwise the tile is rebuilt once per visit
     * from adSlot.
     */
    fun showDiscountBanner() {
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            topLayout!!.visibility = View.GONE
            return
        }
        if (isAdAllowed) {
            isAdAllowed = false
            tileBanner?.setIndex(adSlot)
            updateTileBanner()
        }
    }
    /**
     * Each non-null layout gets the dimming listener and starts unpressed.
     */
    fun setupPressListeners(vararg viewList: ObservableRelativeLayout?) {
        viewList.forEach {
            it?.let { l ->
                l.setOnPressStateChangeListener(layoutListener)
                l.isPressed = false
            }
        }
    }
    /**
     * Looks the scroll view up through the view cache.
     */
    fun scrollToTop(smooth: Boolean) {
        if (smooth) {
            (findCachedViewById(ViewIds.nestedScrollView) as NestedScrollView).smoothScrollTo(0, 0)
        } else {
            (findCachedViewById(ViewIds.nestedScrollView) as NestedScrollView).scrollTo(0, 0)
        }
    }
    /**
     * Edge-triggered impressions for both promote tiles, then an immediate rotation check for
     * each.
     */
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
        Globals.runOnUiThread(bannerRefreshRunnable)
        Globals.runOnUiThread(hideBannerRunnable)
    }
    private var bannerAnimation: Animation? = null
    private val bannerRefreshRunnable = Runnable {
        refreshDedefpBanner()
    }
    private var canClickAds = false
    private var hasBannerShown = false
    /**
     * Asks onStart and onResume for a report even when the page is not visible; onStart clears it.
     */
    private var mNeedToReport = false
    /**
     * True until the first resume, which then skips handleVisibility.
     */
    private var bannerInitialized = true
    private var hasTriggered = false
    private var hasClickedTile = false
    /**
     * The JVM name keeps it from clashing with getViewModel below.
     */
    @get:JvmName("viewModelLazy")
    private val viewModel by lazy {
        _viewModel
    }
    fun getViewModel(): LauncherViewModel = viewModel
    /**
     * Player controller behind the list videos: paused on pause and page hide, refreshed after
     * scrolls, released with the view.
     */
    val utilHelper by lazy {
        PlayerController()
    }
    private val onPrimaryClick by lazy {
        View.OnClickListener { v -> youtubeButtonClickListener.onClick(v) }
    }
    private val onSecondaryClick by lazy {
        View.OnClickListener { v -> instagramButtonClickListener.onClick(v) }

    }
    private var promoteCount: Int = 0
    // Reports the DEDEFP tile as shown once its layout is visible.
    inner class DedefpLayoutListener : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            i: Int,
            i2: Int,
            i3: Int,
            i4: Int,
            i5: Int,
            i6: Int,
            i7: Int,
            i8: Int
        ) {
            // The listener is removed before the check, so it fires once; clearing the field lets
            // the next call add a new one.
            topLayout!!.removeOnLayoutChangeListener(this)
            tileLayoutListener = null

            if (adHelper!!.isViewVisible(topLayout)) {
                reportPromoteTileEvent(
                    YMKLauncherPromoteTileEvent.Operation.SHOW,
                    BannerUtils.BannerAdUnitType.DEDEFP.type,
                    dedefpAd
                )
            }
        }
    }
    // Reports the one-on-one tile as shown once its layout is visible.
    inner class BannerLayoutListener : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            i: Int,
            i2: Int,
            i3: Int,
            i4: Int,
            i5: Int,
            i6: Int,
            i7: Int,
            i8: Int
        ) {
            // Same one-shot removal as DedefpLayoutListener, for the one-on-one tile.
            bottomBannerContainer!!.removeOnLayoutChangeListener(this)
            bottomLayoutListener = null
            if (adHelper!!.isViewVisible(bottomBannerContainer)) {
                reportPromoteTileEvent(
                    YMKLauncherPromoteTileEvent.Operation.SHOW,
                    BannerUtils.BannerAdUnitType.ONE_ON_ONE.type,
                    currentBanner
                )
            }
        }
    }
    /**
     * One-on-one tile click. It hides the left icon and marks the new badge seen even when a tap
     * is in progress, then installs the consultation module and continues in PostedActivityTask.
     */
    inner class TileClickListener(val actionUri: Uri?) : View.OnClickListener {
        override fun onClick(view: View) {
            bottomBar?.run {
                visibility = View.GONE
            }
            LauncherUtility.setBadgeSeen("TILE_NEW_BADGE_ONE_TO_ONE")

            if (isReturningState(this@LauncherFragment2)) {
                return
            }

            isAdLoaded = true
            // Turns on manual-scroll reporting for the next leave event and clears the dialog
            // flag.
            isDialogShowing = false
            if (HangupListeners.isActivityAlive(activity)) {
                VideoConsultationComponents.startInstall(activity!!, PostedActivityTask(this@LauncherFragment2, this, activity!!))
            }
        }
    }
    fun setDialogShowing(z: Boolean) {
        isDialogShowing = z
    }
    /**
     * Finishes the host activity if there is one.
     */
    fun finishActivity() {
        val activity: Activity? = activity
        activity?.finish()
    }
    /**
     * Posts through Globals; the pause and page-hide paths also remove these runnables through
     * Globals.
     */
    fun postDelayed(runnable: Runnable, delay: Long) {
        Globals.postDelayed(runnable, delay)
    }
    fun reload() {
        loadLauncherData()
    }
    fun fetchStoreRegion() {
        StoreRegionFetcher.fetchStoreRegion()
    }
    /**
     * The model preload runs off the main thread, on the AsyncTask pool.
     */
    fun preloadModelsAsync() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute { preloadModels() }
    }
    /**
     * A new launch intent updates the flags; a null intent is ignored.
     */
    fun onNewIntent(intent: Intent?) {
        if (intent != null) {
            readIntentFlags(intent)
        }
    }
    /**
     * Resets the visibility tracker.
     */
    fun refreshVisibleViews() {
        adHelper!!.reset()

    }
    /**
     * True while the churn dialog has a live Dialog.
     */
    fun isDialogVisible(): Boolean {
        return churnRecoveryDialog?.dialog != null
    }
    // Callbacks handed to listeners and schedulers.
    private fun onBadgeVisibilityChanged(event: LauncherTopButton) {
        binding.tertiaryInclude.badge.visibility = event.visibility
    }
    private fun runRefreshScrollableItems() {
        trackTileImpressions()
    }
    private fun runCreateBannerAdapter() {
        createBannerAdapter()
    }
    private fun runCheckOneOnOneBanner() {
        checkOneOnOneBanner()
    }
    private fun runRefreshDedefpBanner() {
        refreshDedefpBanner()
    }
    private fun runHandlePromoteIapDialog() {
        handlePromoteIapDialog()
    }
    private fun runOnRefresh() {
        onRefresh()
    }
    /**
     * Refreshes the network user once the cloud album service is ready.
     */
    private fun syncCloudAlbum() {
        CloudAlbumService.runWhenReady { updateNetworkUser() }
    }
    // Members the calls above name.
    private val viewCache = HashMap<Int, View>()
    /** The view with this id in the fragment's view, kept once found until clearViewCache. */
    fun findCachedViewById(id: Int): View? {
        // A cached id returns at once. A miss searches the view and caches only views that were
        // found, so null is never stored.
        viewCache[id]?.let { return it }
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }
    fun clearViewCache() {
        viewCache.clear()
    }
    // The same handling as the churn query callback of LauncherFragment: a dialog already open
    // takes the fresh data; otherwise one is shown while the launcher is resumed and no tile is
    // mid-launch.
    private fun onChurnQueryComplete(data: SubscriptionChurnRecoveryData) {
        val activity = activity
        if (isDialogVisible()) {
            churnRecoveryDialog!!.setUserData(data)
        } else if (activity != null && activity.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)
            && !isReturningState(this)) {
            showChurnRecoveryDialog(data)
        }
    }
    // Errors are shown only while the churn dialog is open.
    private fun onChurnQueryError(errorCode: Int) {
        if (isDialogVisible()) {
            IAPUtils.showPurchaseError(errorCode)
        }
    }
    // Declining the China consent keeps the beauty circle off: consent stays unset and the login
    // state is not followed.
    private fun onConsentDeclined() {
        BcLib.getInstance().setConsentAccepted(false)
    }
    /**
     * Only a true value refreshes; false and null leave the cache as it is.
     */
    private fun onLoginStateChanged(loggedIn: Boolean?) {
        if (loggedIn == true) {
            resetCloudAlbumCache()
        }
    }
    // Refreshes the signed-in account's profile from the server and the cloud album that is
    // cached per account.
    private fun refreshAccount(userId: Long, accountToken: String?, apnsToken: String?, locale: String?) {
        // Without an account token, nothing is refreshed.
        Log.debug(TAG, "refreshAccount userId=$userId locale=$locale")
        if (accountToken != null) {
            updateNetworkUser()
            syncCloudAlbum()
        }
    }
    // After a BA goes offline the 1:1 tile is checked again.
    private fun onBaOfflineDone() {
        checkDoNetworkStatus()
    }
    // The center ad is shown in the template container once it has loaded.
    private fun showCenterAdLayout(ad: AdController2) {
        // An ad that was replaced or cleared while loading, or one arriving after the fragment
        // died, is not rendered.
        if (adBanner !== ad || !HangupListeners.fragmentAlive(this).isAlive()) {
            return
        }
        binding.templateContainer.removeAllViews()
        binding.templateContainer.visibility = View.VISIBLE
        ad.renderAdView(binding.templateContainer, null)
    }
    // Still no ad when the ad settings have arrived: the center ad's view goes.
    private fun destroyAdView(ad: AdController2) {
        // Destroys the ad only when it is still the current center ad and has no instance.
        if (ad.adInstance == null && adBanner === ad) {
            clearAd()
        }
    }



    /**
     * Static helpers that take the fragment as an argument, used by the listeners and callbacks
     * above.
     */
    companion object {
        /** A tile tap is being handled: a second tap waits until the launcher is resumed again. */
        @JvmStatic
        fun isReturningState(fragment: LauncherFragment2): Boolean = fragment.layoutPending
        /**
         * Sets or clears the tap lock read by isReturningState.
         */
        @JvmStatic
        fun setLayoutPending(fragment: LauncherFragment2, pending: Boolean) {
            fragment.layoutPending = pending
        }
        /** Tiles take taps again (true) or not (false). */
        @JvmStatic
        fun setLoadingState(fragment: LauncherFragment2, clickable: Boolean) {
            fragment.loadingState = clickable
            fragment.setTilesClickable(clickable)
        }
        /** The natural makeup (photo) button. */
        @JvmStatic
        fun onTileClick(fragment: LauncherFragment2, view: View) {
            fragment.onNaturalTileClick(view)
        }

        @JvmStatic
        fun onBrandScheduleChanged(fragment: LauncherFragment2, show: Boolean) {
            // Acts only on a change: true replaces the cards with new ones built on the schedule
            // layout, and false hides that layout.
            if (show != fragment.brandScheduleShown) {
                if (show) {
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
            // Only state 0 sends the banner impressions.
            if (state == 0) {
                com.pf.common.utility.Log.debug("TileBanner", "send show event from OnScrollStateChangedListener")
                fragment.loadBannerAds()
            }
        }
        @JvmStatic
        fun onBannerNeedRefresh(fragment: LauncherFragment2, needRefresh: Boolean) {
            com.pf.common.utility.Log.debug("LauncherFragment2", "needRefresh:$needRefresh")
            // False is only logged. True reloads the banners 200 ms later on the UI thread,
            // provided the activity is a LauncherActivity.
            if (!needRefresh) {
                return
            }
            val activity = fragment.activity as LauncherActivity?
            if (activity != null) {
                PfCommons.runOnUiThread({ refreshLauncherBanner(activity, fragment) }, 200L)
            }
        }
        @JvmStatic
        fun refreshLauncherBanner(activity: LauncherActivity, fragment: LauncherFragment2) {
            // Reloads only while the launcher page is shown, the pagers exist and the fragment is
            // resumed.
            if (HangupListeners.activityAlive(activity).isAlive() && activity.isLauncherFragmentShown()
                && fragment.bannerLoader != null && fragment.isResumed
            ) {
                com.pf.common.utility.Log.debug("LauncherFragment2", "refresh launcher banner")
                LauncherBannerRequest.resetBanners(fragment.bannerLoader!!)
                fragment.loadBanner(false)
            }
        }
        /**
         * Switches to the beauty circle discovery tab, opens the how-to circle and logs the click.
         */
        @JvmStatic
        fun onHowToSeeAllClick(fragment: LauncherFragment2, view: View) {
            (fragment.activity as LauncherActivity).switchToBeautyCircle(MainActivity.TabPage.DISCOVERY.index)
            fragment.openHowToCircles()
            fragment.getViewModel().onHowToSeeAllClick()
        }
        @JvmStatic
        fun onLauncherLookSeeAllClick(fragment: LauncherFragment2, view: View) {
            ActivityLauncher.startIapWebStore(fragment.activity, IAPWebStoreHelper.getWebStoreUrl("launcher_look_see_all"))
            fragment.getViewModel().onLauncherLookSeeAllClick()
        }
        @JvmStatic
        fun openTestSettings(self: LauncherFragment2, view: View) {
            // Entry point to the test settings screen.
            if (HangupListeners.isActivityAlive(self.requireActivity())) {
                self.startActivity(Intent(self.requireActivity(), TestSettingActivity::class.java))
            }
        }
        @JvmStatic
        fun handleTouch(self: LauncherFragment2, view: View, event: MotionEvent?) : Boolean {
            // Always returns false, so the scroll view keeps the touch. An up or cancel refreshes
            // playback.
            when (event?.action) {
                MotionEvent.ACTION_DOWN,MotionEvent.ACTION_MOVE-> {
                    self.touchEnabled = true
                }
                MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL-> {
                    self.touchEnabled = false
                    self.utilHelper.refreshPlayback()
                }
            }
            return false
        }
        @JvmStatic
        fun onNetworkStatusChanged(self: LauncherFragment2, status: NetworkStatus) {
            Log.verbose("LauncherFragment2", "networkStatus change, NetworkStatus: $status")
            // Regained network reloads all sections; losing it changes nothing here.
            if (status == NetworkStatus.AVAILABLE) {
                self.showLoadedContent()
            }
        }
        @JvmStatic
        fun handleLayoutChange(self: LauncherFragment2, v: View, left: Int, top: Int, right: Int, bottom: Int) {
            // Refreshes playback when not touched, recounts impressions, marks scrolling for the
            // view model and the launcher event, and manages the header animation.
            if (!self.touchEnabled) {
                self.utilHelper.refreshPlayback()
            }
            self.trackTileImpressions()

            self.viewModel.setScrolled(true)

            YMKLauncherEvent.setScrollDown(true)
            // A scroll while the header animation runs stops it and, when allowed, arms the
            // replay. Back at the top, an armed replay starts.
            self.hideSwipeGuide?.also { guide ->
                if(!guide.hasEnded()){
                    if(self.allowActions){
                        self.allowGestures = true
                    }
                    self.hideBannerAnimation()
                }
                // Back at the top after the animation was cut short
                if(top==0 && self.allowGestures){
                    self.playBannerAnimation()
                    self.allowGestures = false
                }
            }
        }
        @JvmStatic
        fun updateLoadingVisibility(self: LauncherFragment2, show: Boolean) {
            // Shows or hides the BC-dependent header subtitle, community caption, live list and
            // menu icon together.
            if (show) {
                self.binding.headerSubtitle.visibility=View.VISIBLE
                self.binding.caption2.visibility=View.VISIBLE
                self.binding.footerList.visibility=View.VISIBLE
                self.binding.iconMenu.visibility=View.VISIBLE
            } else {
                self.binding.headerSubtitle.visibility=View.GONE
                self.binding.caption2.visibility=View.GONE
                self.binding.footerList.visibility=View.GONE
                self.binding.iconMenu.visibility=View.GONE
            }
        }
        /**
         * The retouch section shows only when it has items.
         */
        @JvmStatic
        fun updateRetouchItems(launcherFragment2: LauncherFragment2, fetchRetouchItems: List<*>) {
            Log.verbose("LauncherFragment2", "retouchItems size: ${fetchRetouchItems.size}")
            val newData = fetchRetouchItems.isNotEmpty()
            if (newData) {
                launcherFragment2.binding.caption4.visibility=View.VISIBLE
                launcherFragment2.binding.refreshListHost.visibility=View.VISIBLE
            } else {
                launcherFragment2.binding.caption4.visibility=View.GONE
                launcherFragment2.binding.refreshListHost.visibility=View.GONE
            }
        }
        @JvmStatic
        fun dismissDialogAndRetry(self: LauncherFragment2, dialog: DialogInterface, button: Int) {
            // Clears isDarkTheme and makes the tiles clickable again; the dialog itself is not
            // touched.
            self.isDarkTheme = false
            self.setTilesClickable(true)
        }
        @JvmStatic
        fun handleBrandResult(activity: Activity?, self: LauncherFragment2, result: DoNetworkBrand.ListBrandResult?) {
            // With brands: if any is a POC brand and no account is signed in, the opening tutorial
            // starts; otherwise the consultation user screen starts. The activity then finishes.
            // With no brands, the network dialog shows.
            val brands = result?.brands
            val hasBrands = result != null && !CollectionUtils.isEmpty(brands)
            if (hasBrands) {
                var hasPromo = false
                for (r in brands!!) {
                    val info = r.extraInfo
                    if (info != null && info.isPoc) {

                        hasPromo = true
                    }
                }
                if (hasPromo && AccountManager.getAccountToken() == null)
                    ActivityLauncher.startOpeningTutorial(self.activity, false)
                else {
                    val intent = Intent()
                    val comp = VideoConsultationComponents.userActivityComponent
                    intent.component = comp
                    activity!!.startActivity(intent)
                }
                activity!!.finish()
            } else {
                VideoConsultationUtility.showNetworkUnavailableDialog(activity)
            }
        }
        @JvmStatic
        fun updateFeaturedItems(launcherFragment2: LauncherFragment2, newData: List<*>) {
            Log.verbose("LauncherFragment2", "featuredItems size: ${newData.size}")
            val newData = newData.isNotEmpty()
            if (newData) {
                launcherFragment2.binding.gridLabelThree.visibility=View.VISIBLE
                launcherFragment2.binding.effectListHost.visibility=View.VISIBLE
            } else {
                launcherFragment2.binding.gridLabelThree.visibility=View.GONE
                launcherFragment2.binding.effectListHost.visibility=View.GONE
            }
        }
        @JvmStatic
        fun onBrandError(activity: Activity?, error: Throwable) {
            // Any brand list error shows the network dialog and finishes the activity.
            VideoConsultationUtility.showNetworkUnavailableDialog(activity)
            activity!!.finish()
        }
        @JvmStatic
        fun updateEditorBanner(launcherFragment2: LauncherFragment2, banner: List<*>) {
            // The look section and its header views show, and the list refreshes, only when there
            // are items.
            val newData = banner.isNotEmpty()
            if (newData) {
                launcherFragment2.binding.headerAction.visibility=View.VISIBLE
                launcherFragment2.binding.caption3.visibility=View.VISIBLE
                launcherFragment2.binding.headerListHost.visibility=View.VISIBLE
                launcherFragment2.binding.iconAction.visibility=View.VISIBLE
                launcherFragment2.binding.headerList.adapter?.notifyDataSetChanged()
            } else {
                launcherFragment2.binding.headerAction.visibility=View.GONE
                launcherFragment2.binding.caption3.visibility=View.GONE
                launcherFragment2.binding.headerListHost.visibility=View.GONE
                launcherFragment2.binding.iconAction.visibility=View.GONE
            }
        }
        @JvmStatic
        fun openSystemUpdateSettings(launcherFragment2: LauncherActivity, self: LauncherFragment2, dialog: DialogInterface, button: Int) {
            // Builds the update intent on IO, drops it if the fragment dies, launches it on the
            // main thread and closes the session when the chain ends.
            val session = launcherFragment2.createEmptyAction()

            launcherFragment2.addDisposable(Single.fromCallable { buildSystemUpdateIntent() }
                    .compose(RxHangUpSingle.hangUp(HangupListeners.fragmentAlive(self)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doFinally { closeSession(session) }
                    .subscribe({intent-> launchIntent(launcherFragment2, intent)}, ErrorConsumers.errorLogger))
        }
        @JvmStatic
        fun openDeepLink(launcherFragment2: LauncherActivity, actionUrl: Uri, session: Session) {
            // Opens the link only with a live activity, but closes the session either way.
            if (HangupListeners.isActivityAlive(launcherFragment2))
                Intents.openUri(launcherFragment2, actionUrl, "deeplink", "launcher_banner")
            session.close()
        }
        // Prefers Huawei's own updater when it handles the system update intent.
        @JvmStatic
        fun buildSystemUpdateIntent(): Intent{
            // Keeps the generic system update settings intent when no matching package handles it.
            var intent = Intent(Settings.ACTION_SYSTEM_UPDATE_SETTINGS)
            val pm = Globals.getInstance().packageManager
            val activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            for (ri in activities) {
                if ("com.huawei.android.hwouc" == ri.activityInfo.packageName) {
                    val info = ri.activityInfo
                    val name = ComponentName(info.packageName, info.name)
                    intent = Intent().setComponent(name)
                    break
                }
            }
            return intent
        }
        @JvmStatic
        fun updateHomeSection(launcherFragment2: LauncherFragment2, banner: List<*>) {
            // How-to section: shown and refreshed only when it has items.
            val newData = banner.isNotEmpty()
            if (newData) {
                launcherFragment2.binding.gridLabelFour.visibility=View.VISIBLE
                launcherFragment2.binding.caption1.visibility=View.VISIBLE
                launcherFragment2.binding.filterListHost.visibility=View.VISIBLE
                launcherFragment2.binding.iconSearch.visibility=View.VISIBLE
                launcherFragment2.binding.filterList.adapter?.notifyDataSetChanged()
            } else {
                launcherFragment2.binding.gridLabelFour.visibility=View.GONE
                launcherFragment2.binding.caption1.visibility=View.GONE
                launcherFragment2.binding.filterListHost.visibility=View.GONE
                launcherFragment2.binding.iconSearch.visibility=View.GONE
            }
        }
        @JvmStatic
        fun updateEditorChoices(launcherFragment2: LauncherFragment2, newData: List<*>) {
            // Editor's choice section, including the photo tab label.
            Log.verbose("LauncherFragment2", "editorChoiceItems size: ${newData.size}")
            val newData = newData.isNotEmpty()
            if (newData) {
                launcherFragment2.binding.gridLabelOne.visibility=View.VISIBLE
                launcherFragment2.binding.templateListHost.visibility=View.VISIBLE
                launcherFragment2.binding.gridLabelTwo.visibility=View.VISIBLE
                launcherFragment2.binding.iconBack.visibility=View.VISIBLE
            } else {
                launcherFragment2.binding.gridLabelOne.visibility=View.GONE
                launcherFragment2.binding.templateListHost.visibility=View.GONE
                launcherFragment2.binding.gridLabelTwo.visibility=View.GONE
                launcherFragment2.binding.iconBack.visibility=View.GONE
            }
        }
        @JvmStatic
        fun updateBottomSection(launcherFragment2: LauncherFragment2, newData: List<*>) {
            // Social kit section.
            val newData = newData.isNotEmpty()
            if (newData) {
                launcherFragment2.binding.caption5.visibility=View.VISIBLE
                launcherFragment2.binding.gridList.visibility=View.VISIBLE
            } else {
                launcherFragment2.binding.caption5.visibility=View.GONE
                launcherFragment2.binding.gridList.visibility=View.GONE
            }
        }
        @JvmStatic
        fun refreshAdapters(launcherFragment2: LauncherFragment2, cacheLoaded: Boolean) {
            // True hides the ad container and the banner image; the look, retouch and featured
            // lists are redrawn either way.
            if(cacheLoaded){
                launcherFragment2.binding.templateContainer.visibility=View.GONE
                launcherFragment2.binding.bannerImage.visibility=View.GONE
            }
            launcherFragment2.binding.headerList.adapter?.notifyDataSetChanged()
            launcherFragment2.binding.refreshList.adapter?.notifyDataSetChanged()
            launcherFragment2.binding.stickerList.adapter?.notifyDataSetChanged()
        }
        private const val TAG = "LauncherFragment2"
        @JvmStatic
        fun onLauncherAdClick(fragment: LauncherFragment2, view: View) {
            fragment.startIapWebViewActivity("launcher_ad")
        }
        @JvmStatic
        fun observeTileData(fragment: LauncherFragment2, data: LiveData<out List<*>>) {
            // These observe helpers bind an inner LiveData to the view lifecycle, each one feeding
            // one section updater.
            data.observe(fragment.viewLifecycleOwner) { items -> updateRetouchItems(fragment, items) }
        }
        @JvmStatic
        fun observeOneOnOneData(fragment: LauncherFragment2, data: LiveData<out List<*>>) {
            data.observe(fragment.viewLifecycleOwner) { items -> updateFeaturedItems(fragment, items) }
        }
        @JvmStatic
        fun observeSecondaryData(fragment: LauncherFragment2, data: LiveData<out List<*>>) {
            data.observe(fragment.viewLifecycleOwner) { items -> updateEditorBanner(fragment, items) }
        }
        @JvmStatic
        fun observeTertiaryData(fragment: LauncherFragment2, data: LiveData<out List<*>>) {
            data.observe(fragment.viewLifecycleOwner) { items -> updateHomeSection(fragment, items) }
        }
        @JvmStatic
        fun closeSession(session: Session) {
            session.close()
        }
        @JvmStatic
        fun observeQuaternaryData(fragment: LauncherFragment2, data: LiveData<out List<*>>) {
            data.observe(fragment.viewLifecycleOwner) { items -> updateEditorChoices(fragment, items) }
        }
        private fun launchIntent(activity: LauncherActivity, intent: Intent) {
            activity.startActivity(intent)
        }
        private fun releaseIap(iapUtils: IAPUtils) {
            iapUtils.dispose()

        }
        private fun logSubscriptionInfoSuccess() {
            Log.debug("LauncherFragment2",
                    "iapUtils.getSubscriptionInfoAndQueryPurchaseHistoryAsync success.")
        }
        private fun logSubscriptionInfoFailure(e: Throwable) {
            Log.errorThrowable("LauncherFragment2",
                    "iapUtils.getSubscriptionInfoAndQueryPurchaseHistoryAsync failed", e)
        }
        private fun logFeatureNoticesDone() {
            Log.debug("LauncherFragment2", "requestFeatureNotices(): all request done.")
        }
        private fun logFeatureNoticesError(e: Throwable) {
            Log.errorThrowable("LauncherFragment2", "requestFeatureNotices(): error!", e)
        }
        private fun downloadSkus() {
            SkuDownloader.download()
        }
        /**
         * Banner availability, asked by checkBannerAvailable off the main thread.
         */
        private fun isBannerAvailable(): Boolean {
            return BannerUtils.isBannerEnabled()
        }
        private fun invert(value: Boolean?): Boolean {
            return !value!!
        }
        // Dims the layout while it is disabled.
        private fun dimLayout(layout: ObservableRelativeLayout, z: Boolean) {
            // With z true the alpha is 0.25, otherwise the layout is fully opaque; the press
            // listener passes the pressed state as z.
            layout.alpha = if (z) 0.25f else 1.0f
        }
    }
}
