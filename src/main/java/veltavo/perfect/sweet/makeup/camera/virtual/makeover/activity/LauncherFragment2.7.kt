package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.p_2
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import app.banner.LauncherBannerController
import app.banner.LauncherBannerRequest
import bannermodel.BannerData
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.AcneDaily
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LiveShowAdapter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudSettingUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtil
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdTileController
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.RotatingBannerLoader
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.SnapOnScrollListener
import callback.Receiver
import app.feedback.LauncherClickListener
import com.torletro.beautycircle.controller.fragment.PageableListViewFragment
import com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.pf.common.utility.Log
import app.content.AppGuard
import app.content.ClickHandler
import app.content.VisibleViewTracker
import databinding.LauncherFragmentBinding
import app.cpu.DebugFlags
import app.dialogs.SubscriptionChurnRecoveryDialog
import app.ids.DisposableListener
import java.io.File
import app.launcher2.EditorChoiceItem
import app.launcher2.LauncherAdUnit
import app.launcher2.LauncherBcItem
import app.launcher2.LiveShowItem
import app.launcher2.LookItem
import app.launcher2.SocialKitItem
import app.launcher2.TopButton
import app.launcher.FeaturedAdapter
import app.launcher.LauncherAdapter
import app.launcher.LauncherLookAdapter
import app.launcher.OutlineItemAdapter
import app.launcher.StoreItemAdapter
import app.launcher.ThemeAdapter
import app.live.banner.BrandBannerContainer
import reactive.ValueStream
import app.util.StringUtils2
import w.HorizontalScrollView
import w.IndicatorView

/**
 * Launcher screen built from a data-bound layout; the inherited swipeRefreshLayout is assigned in
 * onCreateView, so the fragment expects that method to have run before any refresh.
 */
class LauncherFragment2 : PageableListViewFragment() {

    var viewPager: ViewPager? = null
    var liveViewPager: LiveViewPager? = null
    var indicator: IndicatorView? = null
    var topLayout: ObservableRelativeLayout? = null
    var middleLayout: ObservableRelativeLayout? = null
    var bottomLayout: ObservableRelativeLayout? = null
    var bannerLayout: ObservableRelativeLayout? = null
    var cloudTileContainer: ObservableRelativeLayout? = null
    var bottomBannerContainer: ObservableRelativeLayout? = null
    var bannerTile: ObservableRelativeLayout? = null
    var discoveryTile: ObservableRelativeLayout? = null
    var bottomBar: View? = null
    var bannerView: View? = null
    lateinit var binding: LauncherFragmentBinding

    private var activityCreated = false
    private var isResumed = false
    private var isFirstResume = false

    private var resumeCount = 0
    private var hasPendingSettings = false
    private var canShowChurnRecovery = true
    private var allowPendingAction = true

    /**
     * Created together with the fragment, before any view exists; its view is attached later
     * through bindView, and it is released in onDestroyView.
     */
    private val adTileController: AdTileController = AdTileController.create(this)

    private var brandScheduleCards: BrandBannerContainer? = null

    private var bannerContainer: ViewGroup? = null

    private var tileBanner: RotatingBannerLoader? = null

    private var bottomBanner: RotatingBannerLoader? = null

    private var scrollView: HorizontalScrollView? = null

    private var lastClickTime: Long = 0
    private var fadeAnimation: Animation? = null

    private var logoImage: ImageView? = null
    private var iconImage: ImageView? = null
    private var badgeImage: ImageView? = null
    private var labelView: TextView? = null
    private var bannerShown = false

    lateinit var connectivityManager: ConnectivityManager
    lateinit var networkCallback: ConnectivityManager.NetworkCallback

    private var isAdLoaded = false
    private var adShown = false
    private var isAdAllowed = true

    private var lastRefreshTime: Long = 0
    private var isCloudSynced = false

    private var adSlot: Int = 0
    private var adHelper: VisibleViewTracker? = null

    private var liveShowAdapter: LiveShowAdapter? = null
    private var currentBanner: BannerData? = null
    /**
     * JvmField exposes a plain public field to Java callers instead of a getter and setter.
     */
    @JvmField
    var isDialogShowing: Boolean = false
    private var isTileVisible = true
    private var bannerLoader: LauncherBannerController? = null

    @JvmField
    var consultationSource: String? = null
    @JvmField
    var retryCount = 0
    private var dialogShown = false

    private var booleanSubject: ValueStream<Boolean>? = null

    private val iapListener: IAPUtils.ChurnQueryCallback
    private val bannerClickListener: View.OnClickListener
    private var adLoaderView: SubscriptionChurnRecoveryDialog? = null
    private val refreshListener2: SwipeRefreshLayout.OnRefreshListener

    @JvmField
    val cameraClickListener: View.OnClickListener

    private val activityReceiver: Receiver<Activity>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.debug(TAG, "onCreateView start")

        val activity: Activity? = getActivity()
        // The intent flags are read only while the fragment is attached; with no activity this
        // step is skipped.
        if (activity != null) {
            val intent: Intent = activity.getIntent()
            readIntentFlags(intent)
        }

        // attachToRoot is false because the fragment framework adds the returned root view to the
        // container itself.
        binding =
            DataBindingUtil.inflate<LauncherFragmentBinding>(
                inflater, R.layout.launcher_fragment2, container, false
            )
        binding.setViewModel(viewModel)
        // Using the view lifecycle stops binding updates when the view is destroyed, even though
        // the fragment instance may live on.
        binding.setLifecycleOwner(getViewLifecycleOwner())

        // Test settings entry for debug builds and test configurations
        if (DebugFlags.isEnabled()) {
            // Either condition alone installs the same listener; if neither holds, this method
            // gives headerIcon no click listener.
            binding.headerIcon.setOnClickListener { v: View -> openTestSettings(v) }
        } else if (TestConfigHelper.getInstance().isTabletDevice) {
            binding.headerIcon.setOnClickListener { v: View -> openTestSettings(v) }
        }

        // The layout listener is installed only when quick launch is disabled.
        if (!QuickLaunchPreferenceHelper.Companion.isEnabled()) {
            setupLayoutListener()
        }

        binding.toolbarRight.setClickHandler(ClickHandler { source: TopButton ->
            onPremiumClick("premium_button")
        })
        binding.footerActions.setClickHandler(ClickHandler { button: TopButton ->
            onFooterActionsClick()
        })
        // Opens the settings page
        binding.headerContainer.setClickHandler(ClickHandler { card: TopButton ->
            val intent = Intent(getActivity(), SettingActivity::class.java)
            startActivity(intent)
        })

        // Setup footer list
        val footerList = binding.footerList

        liveShowAdapter =
            LiveShowAdapter(ClickHandler { tile: LiveShowItem ->
                onAdImpression(tile)
            }, this)

        footerList.adapter = liveShowAdapter
        footerList.setHasFixedSize(true)

        val liveAdsHelper = p_2()

        footerList.addOnScrollListener(
            SnapOnScrollListener(
                liveAdsHelper,
                SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL_STATE_IDLE,
                LauncherFragment2.SnapPositionListener(binding, this)
            )
        )

        // Setup refresh list
        val refreshList = binding.refreshList
        refreshList.setAdapter(
            StoreItemAdapter(ClickHandler { item: LauncherAdUnit ->
                viewModel.onRetouchItemClick(item)
                onBannerAdLoaded(item, "launcher_retouch")
            })
        )
        refreshList.setHasFixedSize(true)
        refreshList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Playback is refreshed only when the list comes to rest, not on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    utilHelper.refreshPlayback()
                    onTileListIdle()
                }
            }
        })

        // Setup sticker list
        val stickerList = binding.stickerList
        stickerList.setAdapter(
            FeaturedAdapter(ClickHandler { item: LauncherAdUnit ->
                viewModel.onFeaturedItemClick(item)
                onBannerAdLoaded(item, "launcher_featured")
            }, utilHelper)
        )
        stickerList.setHasFixedSize(true)
        stickerList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    utilHelper.refreshPlayback()
                    onTileListIdle()
                }
            }
        })

        // Setup template list
        val templateList = binding.templateList
        templateList.setAdapter(
            OutlineItemAdapter(ClickHandler { item: EditorChoiceItem ->
                viewModel.onEditorChoiceClick(item)
                onNativeAdLoaded(item)
            })
        )
        templateList.setHasFixedSize(true)
        templateList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    utilHelper.refreshPlayback()
                    onTileListIdle()
                }
            }
        })

        // Setup app list
        val gridList = binding.gridList

        val adapter2 =
            ThemeAdapter(ClickHandler { iconItem: SocialKitItem ->
                openDeeplink(iconItem.deeplink)
                // Installed apps are reported with "open", all others with "get".
                val click = if (iconItem.isHasInstalled) "open" else "get"
                viewModel.sendAppsEvent(iconItem.src, iconItem.appName, click)
            })

        gridList.adapter = adapter2
        // The grid list gets an explicit vertical, non-reversed layout manager here.
        val layoutManager2 = LinearLayoutManager(
            gridList.context,
            LinearLayoutManager.VERTICAL,
            false
        )
        gridList.layoutManager = layoutManager2

        // Setup how-to list
        val filterList = binding.filterList
        filterList.setAdapter(
            LauncherAdapter(ClickHandler { item: LauncherBcItem ->
                viewModel.onHowToItemClick(item, "click_tile")
                onBannerAdEvent(item, "ymk_launcher_howto_tile")
            }, utilHelper)
        )
        filterList.setHasFixedSize(true)
        filterList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    utilHelper.refreshPlayback()
                    onTileListIdle()
                }
            }
        })

        // Register clicks for header actions
        binding.gridLabelTwo.setOnClickListener { v: View -> onPhotoTabClick(v) }
        binding.caption1.setOnClickListener { v: View -> onDiscoveryClick(v) }
        binding.caption3.setOnClickListener { v: View -> onSeeAllLooksClick(v) }

        // Setup look section
        val headerList = binding.headerList
        headerList.setAdapter(
            LauncherLookAdapter(ClickHandler { item: LookItem ->
                viewModel.onLauncherLookItemClick(item, "click_tile")
                // Items with a null or empty guid skip this call; the view model click is still
                // sent for them.
                if (!StringUtils2.isNullOrEmpty(item.guid)) {
                    onAdError(item, "launcher_look")
                }
            })
        )
        headerList.setHasFixedSize(true)
        headerList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    utilHelper.refreshPlayback()
                    onTileListIdle()
                }
            }
        })

        // Load data
        viewModel.refreshAll()

        binding.bannerImage.setOnClickListener { v: View -> onLauncherAdClick(v) }

        if (!AppGuard.isChinaMarket) {
            observeConsultStatus()
        } else {
            requestBeautyCircleStatus()
        }

        // Observers bound to the view lifecycle are removed in onDestroyView, so a recreated view
        // does not stack duplicate observers.
        viewModel.networkStatus
            .observe(
                getViewLifecycleOwner(),
                Observer { status -> onNetworkStatusChanged(status) })
        viewModel.bcEnabled
            .observe(
                getViewLifecycleOwner(),
                Observer { enabled -> this.updateLoadingVisibility(enabled) })
        viewModel.retouchItems
            .observe(
                getViewLifecycleOwner(),
                Observer { items -> observeTileData(items) })
        viewModel.featuredItems
            .observe(
                getViewLifecycleOwner(),
                Observer { items -> observeOneOnOneData(items) })
        viewModel.launcherLookItems
            .observe(
                getViewLifecycleOwner(),
                Observer { items -> observeSecondaryData(items) })
        viewModel.howToItems
            .observe(
                getViewLifecycleOwner(),
                Observer { items -> observeTertiaryData(items) })
        viewModel.editorChoiceItems
            .observe(
                getViewLifecycleOwner(), Observer { items ->
                    observeQuaternaryData(items)
                })
        viewModel.appItems
            .observe(
                getViewLifecycleOwner(), Observer { tiles -> updateBottomSection(tiles) })
        viewModel.showAds
            .observe(
                getViewLifecycleOwner(), Observer { isVisible -> refreshAdapters(isVisible) })
        viewModel.defaultConfig
            .observe(
                getViewLifecycleOwner(),
                Observer { enabled -> updateSocialEntry(enabled) })

        // Initialize ViewPager
        viewPager = binding.pager
        liveViewPager = binding.footerPager
        indicator = binding.pageIndicator
        // Both pagers are assigned first, because the footer pager is given the main pager as its
        // delegate.
        liveViewPager?.setDelegateView(viewPager)

        // The buttons are looked up by id inside the included footer container rather than through
        // generated binding fields.
        binding.footerInclude.buttonContainer.getViewById(R.id.launcherNaturalMakeupBtn)
            .setOnClickListener(LauncherClickListener(this))

        // Setup camera button
        binding.footerInclude.buttonContainer.getViewById(R.id.launcherMakeupCamBtn)
            .setOnClickListener(cameraClickListener)

        val scrollContent = binding.scrollContent
        setScrollListeners(scrollContent)

        topLayout = binding.pagerLayout
        middleLayout = binding.toolbarLeft
        // The ad tile controller is bound only after middleLayout has been set from the binding.
        adTileController.bindView(middleLayout)
        bottomLayout = binding.footerLayout

        discoveryTile = binding.bannerLayout
        bannerLayout = binding.toolbarCenter
        cloudTileContainer = binding.cloudTile
        bottomBannerContainer = binding.cardLeft
        bannerTile = binding.cardRight

        bannerContainer = binding.footerRow
        bottomBar = binding.cardIconLeft
        scrollView = binding.footerScroll

        logoImage = binding.thumbnailImage

        iconImage = binding.cardIconRight
        badgeImage = binding.cardIconCenter
        labelView = binding.cardLabel

        bannerView = binding.bottomCard
        binding.caption2.setOnClickListener { v: View -> onCommunityTileClick(v) }

        // Setup refresh layout
        swipeRefreshLayout = binding.refreshLayout
        // The same color is passed four times, so the refresh spinner never changes color between
        // cycles.
        swipeRefreshLayout.setColorSchemeResources(
            R.color.bc_color_main_style,
            R.color.bc_color_main_style,
            R.color.bc_color_main_style,
            R.color.bc_color_main_style
        )
        swipeRefreshLayout.setEnabled(true)
        swipeRefreshLayout.setOnRefreshListener(refreshListener2)

        updateScrollSlopThreshold2(scrollContent)

        // Alternative button texts for launcher text group "B"
        if ("B".equals(LauncherUtil.getLauncherTextABGroup(), ignoreCase = true)) {
            val photoMakeupTextView =
                binding.footerInclude.buttonContainer.findViewById<TextView?>(R.id.photoMakeupTextView)
            // If the layout has no such view, the default text is kept.
            if (photoMakeupTextView != null) {
                photoMakeupTextView.setText(getString(R.string.launcher_photo_edit))
            }
            val cameraMakeupTextView =
                binding.footerInclude.buttonContainer.findViewById<TextView?>(R.id.cameraMakeupTextView)
            if (cameraMakeupTextView != null) {
                cameraMakeupTextView.setText(getString(R.string.launcher_camera))
            }
        }

        viewModel.premiumButton
            .observe(
                getViewLifecycleOwner(),
                Observer { source -> updateTileVisibility(source) })

        // Cached from the controller after it was bound to its view.
        booleanSubject = adTileController.getLoadResult()

        CloudSettingUtils.Companion.fetchCloudSettings()

        // Fetch acne daily items when the download folder is missing
        val file = File(DownloadFolderHelper.getAcneAnimationFolder())
        // Items are fetched only when the feature is on and the animation folder is absent, so an
        // existing folder skips the download.
        if (AcneDaily.Companion.isFeatureEnabled() && !file.exists()) {
            // The host activity must implement DisposableListener; a null activity skips the
            // fetch, while any other activity type makes this cast throw.
            val listener: DisposableListener? = getActivity() as DisposableListener?
            if (listener != null) {
                // The subscription is handed to the activity, so its lifetime follows the activity
                // rather than this view.
                listener.addDisposable(LauncherFragment.Companion.fetchAcneDailyItems())
            }
        }

        Log.debug(TAG, "onCreateView end")

        return binding.getRoot()
    }

    /**
     * Runs after onDestroyView, when the view-bound cleanup has already happened.
     */
    override fun onDestroy() {
        Log.debug(TAG, "onDestroy start")
        super.onDestroy()
        clearAd()
        Log.debug(TAG, "onDestroy end")
        // Releasing once and clearing the reference keeps a second pass from releasing the same
        // loader again.
        if (bannerLoader != null) {
            bannerLoader!!.release()
            bannerLoader = null
        }
        // Shared banners are cleared only when the fragment itself is destroyed, not when just its
        // view goes away.
        LauncherBannerRequest.clearBanners()
    }

    /**
     * Per-view cleanup runs before super.onDestroyView; the view cache is cleared last.
     */
    override fun onDestroyView() {
        Log.debug(TAG, "onDestroyView start")
        LauncherBannerRequest.releaseBannerResources()
        adTileController.release()
        // Expects adHelper to have been assigned; the non-null assertion throws if it is still
        // null.
        adHelper!!.detach()
        hideBannerAnimation()
        utilHelper.releaseAll()
        super.onDestroyView()
        Log.debug(TAG, "onDestroyView end")
        // Runs after super.onDestroyView, so cached views are dropped only once the framework has
        // finished tearing down the view.
        clearViewCache()
    }

    companion object {
        private const val TAG = "LauncherFragment2"
    }
}
