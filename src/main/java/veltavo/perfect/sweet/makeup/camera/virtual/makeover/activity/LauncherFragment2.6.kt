package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import app.ads3.AdPreferences
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.ids.AppIntents
import app.ids.DisposableListener
import app.ids.ViewIds
import badge.BadgeManager
import app.banner.LauncherBannerController
import app.banner.LauncherBannerRequest
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.CrossPromote
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherPromoteTileEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.NetworkStatus
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudSettingUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherPromote
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtility
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LowMemoryRestriction
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdSettings
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.FragmentAdHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.RotatingBannerLoader
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import app.live.banner.BrandBannerContainer
import com.torletro.beautycircle.Intents
import com.torletro.beautycircle.controller.fragment.BasePagingFragment
import com.torletro.beautycircle.model.CompletePost
import com.torletro.beautycircle.model.network.NetworkPost
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.beautycircle.utility.AdBlocker
import com.torletro.beautycircle.utility.DialogUtils
import com.torletro.beautycircle.utility.doserver.DoNetworkManager
import com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.state.NewBadgeState
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.pf.common.android.PackageUtils
import com.pf.common.rx.schedulers.MoreSchedulers
import com.pf.common.utility.Log
import com.pf.common.utility.PromisedTask
import com.lanroRel.PfAdLoader
import app.appinfo.PfCommons
import app.ui.GdprManager
import databinding.LauncherFragmentBinding
import rx.ErrorConsumers
import app.share.CameraFeatureFlags
import opengl.GlInfo
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import promote.BannerData
import app.content.VisibleViewTracker
import util.ActivityChecks
import app.util.ResourceUtils
import w.HorizontalScrollView
import w.PagerSnapTouchListener
import w.dialogs.AlertDialog

class LauncherFragment2 : BasePagingFragment() {

    private var hasPendingSettings = false
    private var pendingUpdate = false
    private var promoteShown = false
    private var viewPager: ViewPager? = null
    private var activityCreated = false
    private var liveViewPager: LiveViewPager? = null
    private var bannerLoader: LauncherBannerController? = null
    private var brandScheduleCards: BrandBannerContainer? = null

    private var bannerTile: ObservableRelativeLayout? = null
    private var middleLayout: ObservableRelativeLayout? = null
    private var leftTile: ObservableRelativeLayout? = null
    private var rightTile: ObservableRelativeLayout? = null
    private var firstPromoteTile: ObservableRelativeLayout? = null
    private var secondPromoteTile: ObservableRelativeLayout? = null
    private var bottomLayout: ObservableRelativeLayout? = null
    private var beautyTile: ObservableRelativeLayout? = null

    private var bottomBar: View? = null

    private var bannerContainer: ViewGroup? = null

    private var visibleViewTracker: VisibleViewTracker? = null

    private lateinit var binding: LauncherFragmentBinding

    private var logoImage: ImageView? = null
    private lateinit var connectivityManager: ConnectivityManager
    private lateinit var networkCallback: ConnectivityManager.NetworkCallback
    private var adBanner: AdController2? = null

    private var tileBanner: RotatingBannerLoader? = null
    private var promoteBanner: RotatingBannerLoader? = null

    private var tileLayoutListener: View.OnLayoutChangeListener? = null
    private var bottomLayoutListener: View.OnLayoutChangeListener? = null

    private var dedefpAd: BannerData? = null
    private var scrollView: HorizontalScrollView? = null
    private var promoteBannerData: BannerData? = null
    private var promoteImage: ImageView? = null

    private var adShown = false

    private val adHelper = FragmentAdHelper.of(this)
    private var isAdAllowed = true
    private var isBannerEnabled = true

    // Assigned in the constructor.
    private val headerClickListener: View.OnClickListener
    private val bannerRequestListener: LauncherBannerRequest.Listener
    private val leftTileClickListener: View.OnClickListener
    private val rightTileClickListener: View.OnClickListener
    private val bannerRefreshTask: Runnable
    private val hideBannerRunnable: Runnable
    private val beautyClickListener: View.OnClickListener
    private val firstPromoteClickListener: LauncherUtility.PromoteClickListener
    private val secondPromoteClickListener: LauncherUtility.PromoteClickListener
    private val firstShowConsumer: Consumer<Activity>
    private val showConsumer: Consumer<Activity>

    companion object

    fun startCrossPromote(url: String) {
        val builder = Uri.parse(url).buildUpon()
        val source = CrossPromote.UtmSource.YMK_CROSS_PROMOTE
        // The UTM source value goes both into the CrossType query parameter and into the deep-link
        // call as the source.
        val uri = builder.appendQueryParameter("CrossType", source.getValue()).build()
        Intents.startDeepLink(activity, uri, source.getValue(), CrossPromote.UtmCampaign.YMK_LAUNCHER_SOCIAL_KIT.getValue())
    }

    fun showNetworkErrorDialog() {
        AlertDialog.StyledBuilder(requireActivity())
            .setTitleRes(R.string.bc_error_network_error)
            .setPositiveButtonRes(R.string.dialog_Ok, null)
            .setMessageRes(R.string.bc_error_network_off)
            .show()
    }

    fun loadLauncherData() {
        setupLauncher()

        CloudSettingUtils.sync()

        this.viewModel.setRefreshing(tryShowChurnRecovery())
        (activity as DisposableListener?)?.let {
            // The subscription is owned by the host activity's disposable list. Nothing is
            // subscribed when there is no activity. The cast throws if the activity is not a
            // DisposableListener.
            it.addDisposable(promoteSubscribeFlow().subscribe({ onPromoteFlowComplete(this) }, { e -> onPromoteSubscribeError(this, e) }))
        }

        updateTileVisibility()

        if (CameraFeatureFlags.isGoogleStoreEligible()) {
            onBannerShown()
            CloudSettingUtils.newRequest().setForce(true).execute()
        }
        utilHelper.start()
    }

    fun openActionUrl(url: String) {
        try {
            ActionUrlHelper.handleActionUrl(url, activity, Intent(), false)
        } catch (e: Throwable) {
            ActionUrlHelper.handleActionUrlError(activity, e, null)
        }
    }

    fun setupPromoteTiles() {
        // hasPendingSettings limits setup to once per page selection. onPageDeselected clears it.
        // The first tile is only set up outside the China store and when LauncherPromote is
        // enabled. The second is always set up.
        if (!hasPendingSettings) {
            if (!StoreProvider.CURRENT.isChina() && LauncherPromote.isEnabled()) {
                LauncherUtility.setupPromoteTile(activity, firstPromoteTile, firstPromoteClickListener, LauncherUtility.FIRST_PROMOTE_TILE)
            }
            LauncherUtility.setupPromoteTile(activity, secondPromoteTile, secondPromoteClickListener, LauncherUtility.SECOND_PROMOTE_TILE)
            hasPendingSettings = true
        }
    }

    fun startLink(deeplink: String, source: String, campaign: String) {
        Log.debug("LauncherFragment2", "startLink() deeplink = $deeplink")
        Intents.startDeepLink(activity, Uri.parse(deeplink).buildUpon().build(), source, campaign)
    }

    fun trackTileImpressions() {
        viewModel.reportVisibleTiles(binding.nestedScrollView, false, getLauncherItems(true))
    }

    fun updateRightTileVisibility() {
        // With a brand id the tile is hidden. The click listener is attached only when it is
        // shown.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            rightTile!!.visibility = View.GONE
        } else {
            rightTile!!.visibility = View.VISIBLE
            rightTile!!.setOnClickListener(rightTileClickListener)
        }
    }

    fun startIapWebViewActivity(source: String) {
        YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.PREMIUM_BUTTON, YMKLauncherEvent.Operation.CLICK).send()
        Log.debug("LauncherFragment2", "startIAPWebViewActivity")
        AppIntents.startPremiumWebView(activity, IAPWebStoreHelper.buildPremiumUrl(source))
        onFeatureLaunched()
    }

    fun checkDoNetworkStatus() {
        val userId = AccountManager.getUserId()
        // Returns when there is no host activity. The cast throws if the activity is not a
        // DisposableListener. userId is read before the chain starts, so the result handler gets
        // the id as it was at call time.
        val listener = activity as DisposableListener? ?: return
        listener.addDisposable(
            DoNetworkManager.getInstance().initialize().flatMap { manager -> onDoNetworkReady(this, manager) }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result -> onDoNetworkResult(userId, this, result) }, { e -> onDoNetworkError(this, e) })
        )
    }

    fun startLooks() {
        val badgeManager = BadgeManager.getInstance()
        // BadgeManager may return null, in which case the extras badge flag is left unchanged.
        if (badgeManager != null && badgeManager.getBadgeState().hasNewBadge(NewBadgeState.BadgeItemType.ExtrasItem)) {
            YMKLauncherEvent.setExtrasNewBadge(true)
        }
        YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.LOOKS, YMKLauncherEvent.Operation.CLICK).send()
        if (PackageUtils.isWebStoreEnabled()) {
            // The web store is opened only while the activity is alive. Otherwise nothing is
            // started, but onFeatureLaunched still runs below.
            if (ActivityChecks.isAlive(activity)) {
                Log.debug("LauncherFragment2", "startIAPWebViewActivity")
                AppIntents.startIapWebStore(activity, IAPWebStoreHelper.buildLooksStoreUrl("launcher"))
            }
        } else {
            val hostActivity = activity
            if (ActivityChecks.isAlive(hostActivity)) {
                startActivity(Intent(hostActivity!!, MoreMakeupActivity::class.java))
            } else {
                Log.warn("LauncherFragment2", "activity is not available to start another activity.")
            }
        }
        onFeatureLaunched()
    }

    fun initCenterAd() {
        // The adBanner == null check keeps repeat calls from creating a second controller. No ad
        // is built while GDPR consent is pending, ads are blocked or disabled, or low memory
        // restricts the center ad.
        if (adBanner == null && !GdprManager.shouldShowGdpr() && !AdBlocker.isAdBlocked() &&
            AdController.isAdEnabled() && !LowMemoryRestriction.isCenterAdRestricted()
        ) {
            val adBanner = AdController2(AdSettings.getCenterAdId(), requireActivity())
            adBanner.setListener(object : PfAdLoader.Listener {
                override fun onAdClosed(adType: Int) {
                    adBanner.setDismissed(true)
                }

                override fun onAdFailed(adType: Int) {
                    // A failed load triggers another show attempt rather than hiding the slot.
                    adBanner.tryShowAd()
                }

                override fun onAdLoaded(adType: Int) {
                    // Runs the layout change on the main dispatcher through lifecycleScope, so it
                    // is dropped once the fragment's lifecycle is destroyed.
                    lifecycleScope.launch(Dispatchers.Main) {
                        showCenterAdLayout(adBanner)
                    }
                }

                override fun onAdClicked() {
                }
            })
            adBanner.loadAd()
            // The fallback is set only when loadAd left no ad instance and preloading is allowed.
            // It destroys the ad view.
            if (adBanner.adInstance == null && AdPreferences.shouldPreload()) {
                adBanner.setFallbackAction {
                    destroyAdView(adBanner)
                }
            }
            this.adBanner = adBanner
        }
    }

    fun subscribeFirstShow(onShowObservable: Observable<Activity>): Disposable {
        // take(1) makes the first-show consumer run at most once per subscription. Errors go to an
        // empty consumer and are dropped.
        return onShowObservable.take(1L).observeOn(MoreSchedulers.mainThread()).subscribe(firstShowConsumer, Functions.emptyConsumer())
    }

    fun subscribeShow(onShowObservable: Observable<Activity>): Disposable {
        // Unlike subscribeFirstShow, this runs for every emission. Errors are dropped the same
        // way.
        return onShowObservable.observeOn(MoreSchedulers.mainThread()).subscribe(showConsumer, Functions.emptyConsumer())
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        updatePageState(currentPosition)
        setupPromoteTiles()
        updateBannerImpressions()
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

    fun updateScrollSlopThreshold(view: NestedScrollView) {
        try {
            // The field is looked up by name on NestedScrollView, and any failure (field absent,
            // not an int, or not accessible) is caught below, leaving the view as it was. Each
            // call doubles the stored value, so calling it twice on one view multiplies it by
            // four, e.g. 8 becomes 16 and then 32.
            val declaredField = NestedScrollView::class.java.getDeclaredField("n")
            declaredField.isAccessible = true
            declaredField.setInt(view, declaredField.getInt(view) * 2)
        } catch (e: Throwable) {
            Log.error("LauncherFragment2", "updateScrollSlopThreshold(): error", e)
        }
    }

    fun startSkuDownload() {
        // runSkuDownload runs on the io pool and completion is handled on the main thread. Errors
        // are only logged.
        Completable.fromRunnable { runSkuDownload() }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSkuDownloadDone(this) }, ErrorConsumers.LOG)
    }

    fun updateTileBanner() {
        if (logoImage == null) {
            return
        }
        // Carries the current index into the new loader so rebuilding it resumes the rotation
        // where it was instead of restarting at 0.
        val index = if (tileBanner != null) tileBanner!!.getCurrentIndex() else 0
        val type = BannerUtils.BannerAdUnitType.DEDEFP
        tileBanner = RotatingBannerLoader(type, index)
        val banner = tileBanner!!.getCurrentBanner()
        if (banner == null) {
            Log.debug("TileBanner", "No Data, Add Callback and wait")
            bannerTile!!.visibility = View.GONE
            // With no banner yet the tile stays hidden until the loader's callback fires.
            tileBanner!!.addCallback { onTileBannerReady(this) }
        } else {
            Log.debug("TileBanner", "Get banner: " + banner.id)
            showTileBanner(banner)
            Globals.removeCallbacks(bannerRefreshTask)
            if (tileBanner!!.getBannerCount() > 1) {
                // Rotation is only scheduled when there is more than one banner, and any pending
                // refresh was removed just above, so at most one is queued. dedefpAd must already
                // be set here or the !! throws. The lookup passes position minus one, so position
                // 1 reads index 0.
                scheduleRunnable(bannerRefreshTask, BannerUtils.getRotationDelay(type.getKey(), dedefpAd!!.position - 1))
            }
        }
    }

    override fun onPageDeselected() {
        super.onPageDeselected()
        bannerLoader?.let {
            LauncherBannerRequest.resetBanners(it)
            it.release()
        }
        utilHelper.stop()
        // These flags and callbacks are reset so the next onPageSelected starts fresh and no
        // banner rotation or hide task outlives the page.
        hasPendingSettings = false
        isAdAllowed = true
        Globals.removeCallbacks(bannerRefreshTask)
        isBannerEnabled = true
        Globals.removeCallbacks(hideBannerRunnable)
        tileLayoutListener?.let {
            // bannerTile must be non-null whenever tileLayoutListener is set. Nulling the listener
            // keeps a second deselect from removing it again.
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

    fun checkBannerAvailable(): Single<Boolean> {
        // Availability is cleared first, so the view model reports false until a result arrives.
        // While GDPR consent is pending, no fetch is made and false is returned.
        viewModel.setBannerAvailable(false)
        if (GdprManager.shouldShowGdpr()) {
            return Single.just(false)
        }
        // fetchBannerState runs on the computation pool. The result is delivered on the main
        // thread.
        return Single.fromCallable { fetchBannerState() }.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
    }

    fun startAging() {
        if (ActivityChecks.forFragment(this).isValid()) {
            YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.AGING, YMKLauncherEvent.Operation.CLICK).send()
            AppIntents.startAging(activity)
        }
    }

    fun openLivePost(postId: Long) {
        NetworkPost.queryCompletePost(null, postId, null).chainTo(object : PromisedTask.ResultTask<CompletePost>() {
            override fun onResult(result: CompletePost?) {
                // The result is dropped without a message unless the activity is valid and the
                // post has a main post.
                if (ActivityChecks.forActivity(activity).isValid() && result != null && result.mainPost != null) {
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
                // Error 524 shows the service-error dialog and returns, so the leave dialog below
                // is only for other codes.
                if (errorCode == 524) {
                    DialogUtils.showServiceError(activity, false)
                    return
                }
                if (ActivityChecks.forActivity(activity).isValid()) {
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

    fun updateTileBannerByImpression(view: View, key: String, banner: BannerData?) {
        // SHOW is sent only on the change from not shown to visible. The stored flag is rewritten
        // on every call, so once the view scrolls out, coming back sends SHOW again.
        val isVisible = visibleViewTracker!!.isViewVisible(view)
        val wasShown = YMKLauncherPromoteTileEvent.isShown(key)
        YMKLauncherPromoteTileEvent.setShown(key, isVisible)
        if (isVisible && !wasShown) {
            sendPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.SHOW, key, banner)
            if (banner != null) {
                Log.debug("LauncherTileBanner", banner.title + " send show event in in updateTileBannerByImpression")
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.debug("LauncherFragment2", "onActivityCreated start")
        super.onActivityCreated(savedInstanceState)
        activityCreated = true

        val t = PagerSnapTouchListener(scrollView, findCachedView(ViewIds.launcherTilesRegion) as LinearLayout?, false, null, true)
        scrollView!!.setOnTouchListener(t)

        visibleViewTracker = VisibleViewTracker(bannerContainer, bannerTile, middleLayout, firstPromoteTile, secondPromoteTile, bottomLayout, beautyTile)
        // Taken from the application context, so the manager is not tied to this activity.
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
        // The page listener and the side tiles are only set up when no consultation brand id is
        // stored.
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            t.setPageListener { position -> onTilesPageChanged(this, position) }
        }

        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            updateLeftTileVisibility()
            updateRightTileVisibility()
        }
        // A stored 0 means no value is cached yet. GlInfo is then read once and persisted, so
        // later launches reuse the stored size.
        var glMaxTextureSize = PreferenceHelper.getIntPreference("TEXTURE_MAX_SIZE", 0)
        if (glMaxTextureSize == 0) {
            glMaxTextureSize = GlInfo.MAX_TEXTURE_SIZE
            PreferenceHelper.putIntPreference("TEXTURE_MAX_SIZE", glMaxTextureSize)
        }
        Log.debug("LauncherFragment2", "GL_MAX_TEXTURE_SIZE=$glMaxTextureSize")
        beautyTile!!.setOnClickListener(beautyClickListener)
        initActivityWindow()
        Log.debug("LauncherFragment2", "onActivityCreated end")
    }
}
