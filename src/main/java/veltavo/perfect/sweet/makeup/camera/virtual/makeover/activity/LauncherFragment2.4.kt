package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import app.ids.ActivityProvider
import app.ids.DisposableListener
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherPromoteTileEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneConsultationEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.domain.launcher.LauncherViewItem
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtility
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdTileController
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.RotatingBannerLoader
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils
import com.torletro.beautycircle.Intents
import com.torletro.beautycircle.controller.fragment.PageableListViewFragment
import com.torletro.beautycircle.model.CircleType
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.beautycircle.utility.ToastStyle
import com.torletro.beautycircle.utility.doserver.DoNetworkBA
import com.torletro.beautycircle.utility.doserver.DoNetworkBrand
import com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout
import com.pf.common.utility.Log
import com.pf.common.utility.PromisedTask
import app.futures.DefaultFutureCallback
import helpers.ActivityUtils
import app.util.ResourceUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import launcherbanner.LauncherBannerLoader
import app.banner.LauncherBannerRequest
import app.launcher2.LauncherViewHolder
import app.network.response.BaseResponse
import promotebanner.BannerData
import uistyle.ToastHelper
import app.content.DisplayAspectUtils
import app.content.ToastUtils
import app.content.VisibleViewTracker
import viewbinding.LauncherFragmentBinding
import w.IndicatorView
import w.dialogs.AlertDialog

class LauncherFragment2 : PageableListViewFragment() {
    private val adTileController = AdTileController.create(this)
    // whether pending action is allowed
    var allowPendingAction = true
    private var isLoading = false
    private var bannerShown = false
    private var adShown = false
    private var bannerLoader: LauncherBannerLoader? = null
    private var indicatorView: IndicatorView? = null
    // topLayout
    private var topLayout: ObservableRelativeLayout? = null
    // middleLayout
    private var middleLayout: ObservableRelativeLayout? = null
    // bottomLayout
    private var bottomLayout: ObservableRelativeLayout? = null
    private var bannerLayout: ObservableRelativeLayout? = null
    private var cloudTileContainer: ObservableRelativeLayout? = null
    private var bottomBannerContainer: ObservableRelativeLayout? = null
    private var bannerTile: ObservableRelativeLayout? = null
    private var tileView: View? = null
    private var adHelper: VisibleViewTracker? = null
    private lateinit var binding: LauncherFragmentBinding
    private var logoImage: ImageView? = null
    private var lastRefreshTime = 0L
    private var rotatingBannerLoader: RotatingBannerLoader? = null
    private var tileLayoutListener: View.OnLayoutChangeListener? = null
    private var consultationSource: String? = null
    private val clickListener: View.OnClickListener
    private val bannerCallback: LauncherBannerRequest.BannerCallback
    private val tileClickListener: View.OnClickListener
    private val shopClickListener: View.OnClickListener
    private val iapListener: IAPUtils.Listener
    private val activityConsumer: io.reactivex.functions.Consumer<Activity>

    var currentPage = 0

    private var adBanner: AdController2? = null

    /**
     * Removing the views and hiding the container happen only when an ad exists, but the field is
     * always cleared, so a second call does nothing more than set it to null again.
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

    fun initActivityWindow() {
        val activity = activity
        // The host activity must implement both DisposableListener and ActivityProvider, or these
        // casts throw. The activity owns both subscriptions and disposes them with itself.
        if (ActivityUtils.isActivityAlive(activity)) {
            val disposableListener = activity as DisposableListener
            val activityProvider = activity as ActivityProvider

            val onShow = activityProvider.activityStream()

            // The same show stream is subscribed twice: once for a one-time handler and once for a
            // handler that runs on every show.
            disposableListener.addDisposable(subscribeOnceShow(onShow))

            disposableListener.addDisposable(subscribeOnShow(onShow))
        }

        // Toast colours are set even when the activity is no longer alive.
        ToastHelper.setBackgroundColor2(ResourceUtils.getColor(R.color.alert_dialog_background_color_pink))
        ToastStyle.setTextColor(Color.WHITE)
        ToastStyle.setBackgroundColor(ToastUtils.getBackgroundResId())
    }

    private var bottomLayoutListener: View.OnLayoutChangeListener? = null

    // banner shown in the DFP tile
    var dedefpAd : BannerData? = null
    private var currentBanner : BannerData? = null
    private var labelView: TextView? = null
    // enable or disable the tiles
    fun setTilesClickable(clickable: Boolean) {
        // All four containers must be bound before this is called, or the first null one throws.
        this.bottomBannerContainer!!.isClickable = clickable
        this.bannerTile!!.isClickable = clickable
        this.bannerLayout!!.isClickable = clickable
        this.cloudTileContainer!!.isClickable = clickable
    }

    override fun onRefresh() {
        // The refreshing flag is true only while showLoadedContent runs synchronously.
        this.isRefreshing = true
        this.showLoadedContent()
        this.isRefreshing = false
    }

    // hide the middle tile unless purchase is available
    fun updateAdVisibility() {
        // This only ever hides the middle tile. When purchase is available the tile is left as it
        // is and is not shown again.
        if (!IAPInfo.getInstance().canPurchase()) {
            this.middleLayout!!.visibility = View.GONE
            // release the ad tile controller to hide ad view
            this.adTileController.release()
        }
    }

    fun setupMainLayoutHeight(height: Int) {
        val mainLayoutParam = binding.headerBar.layoutParams
        // The height is written into the existing params object at once. Assigning it back on the
        // main thread makes the header bar lay out again. The launch is skipped if the lifecycle
        // scope is already cancelled.
        mainLayoutParam.height = height
        lifecycleScope.launch(Dispatchers.Main) {
            binding.headerBar.layoutParams = mainLayoutParam
        }
    }

    fun getLauncherItems(includeAll: Boolean): List<LauncherViewHolder> {
        // The six base rows are always returned in this order. The layout manager casts throw if a
        // row uses another manager.
        val viewList: MutableList<LauncherViewHolder> = mutableListOf(
                LauncherViewHolder.LinearLayoutHolder(binding.howToItems, LauncherViewItem.HOW_TO, binding.howToItems.layoutManager as LinearLayoutManager),
                LauncherViewHolder.LinearLayoutHolder(binding.launcherLookItems, LauncherViewItem.LAUNCHER_LOOK, binding.launcherLookItems.layoutManager as LinearLayoutManager),
                LauncherViewHolder.LinearLayoutHolder(binding.featuredItems, LauncherViewItem.FEATURE, binding.featuredItems.layoutManager as LinearLayoutManager),
                LauncherViewHolder.LinearLayoutHolder(binding.retouchItems, LauncherViewItem.RETOUCH, binding.retouchItems.layoutManager as LinearLayoutManager),
                LauncherViewHolder.LinearLayoutHolder(binding.editorChoiceItems, LauncherViewItem.EDITOR_CHOICE, binding.editorChoiceItems.layoutManager as LinearLayoutManager),
                LauncherViewHolder.LinearLayoutHolder(binding.liveShowItems, LauncherViewItem.LIVE_SHOW, binding.liveShowItems.layoutManager as LinearLayoutManager)
        )

        // With includeAll the social kit grid holder is appended last, giving seven holders.
        if (includeAll) {
            viewList.addAll(
            listOf(
                LauncherViewHolder.GridPositionHolder(binding.socialKitItems, LauncherViewItem.SOCIAL_KIT,
                    (binding.socialKitItems.layoutManager as LinearLayoutManager).a(),
                    (binding.socialKitItems.layoutManager as LinearLayoutManager).h())
                )
            )
        }

        return viewList
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setScrollListeners(scroller: NestedScrollView) {
        scroller.setOnTouchListener { view, event -> handleTouch(this@LauncherFragment2, view, event) }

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
        DoNetworkBA.goOffline(token, orderId, type).chainTo(object : PromisedTask.VoidResultTask<Void>() {
            override fun onResult(result: Void) {
                // onBaOfflineDone runs on both success and error, so follow-up steps do not depend
                // on the outcome.
                onBaOfflineDone(this@LauncherFragment2)
                Log.debug("LauncherFragment2", "BA $baId go offline successful")

            }

            override fun onError(e1: PromisedTask.TaskError) {
                onBaOfflineDone(this@LauncherFragment2)
                Log.error("LauncherFragment2", "BA go offline:" + e1.errorCode + " " + e1.message)
            }
        })
    }

    // pass the status bar and toolbar heights on as offsets
    fun updateStatusBarPadding() {
        val act = activity
        val statusView: View? = act?.findViewById(R.id.bc_status_bar_padding)
        // the status bar height
        val statusBarHeightPx = if (statusView != null && statusView.visibility == View.VISIBLE) statusView.height
        else 0
        val toolbarHeightPx = ResourceUtils.getDimensionPixelSize(R.dimen.t42dp)
        val navBarHeightPx = DisplayAspectUtils.getNavigationBarHeight()

        getUtilHelper().setTopOffset(statusBarHeightPx)
        // The bottom offset is the toolbar plus the navigation bar. For example, a 126 px toolbar
        // and a 144 px bar give 270.
        getUtilHelper().setBottomOffset(toolbarHeightPx + navBarHeightPx)
    }

    // open the circle type whose default type is 'HOW-TO'
    fun openHowToCircles() {
        CircleType.fetchAll().chainTo(object : PromisedTask.ResultTask<BaseResponse<CircleType>>() {
            override fun onResult(response: BaseResponse<CircleType>?) {
                // A response with null results does nothing. Every type whose default type matches
                // starts its own screen.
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
        this.logoImage!!.setImageDrawable(banner.drawable)
        this.topLayout!!.visibility = View.VISIBLE
        this.logoImage!!.setOnClickListener(this.shopClickListener)
        // A banner without a tag leaves the previous tag on the logo.
        if (banner.tag != null) {
            this.logoImage!!.tag = banner.tag
        }
        // keep time
        this.lastRefreshTime = System.currentTimeMillis()
        // keep the reference for visibility event notification
        this.dedefpAd = banner
        // The show event is sent at once only if the tile is already visible. Otherwise one
        // listener instance is created and reused, and it reports once the view becomes visible.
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
        // Both click events and the consultation source are recorded before any branch, so they
        // are sent even when a dialog is shown or the method returns early.
        YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.ONE_TO_ONE, YMKLauncherEvent.Operation.CLICK).send()
        reportPromoteTileEvent(
            YMKLauncherPromoteTileEvent.Operation.CLICK,
            BannerUtils.BannerAdUnitType.ONE_ON_ONE.type,
            currentBanner
        )
        YMKOneToOneConsultationEvent.setSource(YMKOneToOneConsultationEvent.Source.LAUNCHER_TILE.value, null)
        if (uri != null) {
            handleActionUrl(uri)
        }
        else {
            // check user locale mismatch
            if (VideoConsultationUtility.isLocaleMismatch(consultationSource)) {
                VideoConsultationUtility.showUpdateDialogNoForce(activity) {
                        dialog, which ->  dismissDialogAndRetry(this@LauncherFragment2, dialog, which)
                }
            }
            else {
                val activity = activity
                // If the activity is gone, nothing after the recorded events happens.
                if (!ActivityUtils.isActivityAlive(activity)) return
                val disposableListener = activity as DisposableListener
                disposableListener.addDisposable(
                    DoNetworkBrand.listBrands(AccountManager.currentUser(), 0L, 2)
                        .toObservable()
                        .Q(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .c0(
                            { brands -> handleBrandResult(activity, this@LauncherFragment2, brands) }
                        ) { e1 -> onBrandError(activity, e1) }
                )
            }
        }
    }

    fun setupLayoutListener() {
        binding.refreshLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // While the activity is not alive the listener stays attached and waits for a
                // later layout.
                if (!ActivityUtils.isActivityAlive(activity)) return
                // The listener removes itself before measuring, so the tile height is applied
                // once, on the first layout with a live activity.
                view.removeOnLayoutChangeListener(this)

                val decorView = requireActivity().window.decorView
                val display = requireActivity().windowManager.defaultDisplay
                val bottomLayoutHeight = binding.footerScroll.height
                val height = LauncherUtility.calculateLayoutHeight(decorView, display, bottomLayoutHeight)
                applyTileHeight(this@LauncherFragment2, height)

                onLayoutMeasured(this@LauncherFragment2)
            }
        })
    }

    // initialise and execute the loader for banner api
    fun loadBanner(isAutoScroll: Boolean) {
        // Any earlier loader is released first so two loaders never run at once.
        bannerLoader?.release()
        val testId = LauncherBannerRequest.getTestBannerId()
        var completionCallback: DefaultFutureCallback<File>? = null
        // The completion callback is built only when a test banner id is set and the activity is
        // alive. Otherwise a null callback is passed. In that case the host must be a
        // LauncherActivity, or the cast throws.
        if (!TextUtils.isEmpty(testId) && ActivityUtils.isActivityAlive(activity)) {
            val launcherActivity = activity as LauncherActivity
            val session = launcherActivity.getSupportHelper().session
            completionCallback = object : DefaultFutureCallback<File>() {
                var handled = false
                override fun onSuccess(file: File?) {
                    Globals.runOnUiThread {
                        // The handled flag lets getBanner run at most once, and only while the
                        // activity is alive.
                        if (!handled && ActivityUtils.checker(activity).isAlive()) {
                            handled = true
                            getBanner(this@LauncherFragment2)
                            session.close()
                        }
                    }
                }
                override fun onFailure(t: Throwable) {
                    Globals.runOnUiThread {
                        // A failure marks the callback handled without checking the flag. The
                        // session is closed on every failure, with or without the dialog.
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
        LauncherBannerRequest.requestBanners(completionCallback, LauncherBannerRequest.RequestType.DEFAULT, this.bannerCallback)
        // currentPage grows by one on each call only when network ads are allowed.
        if (AdController.isNetworkAdAllowed()) {
            currentPage += 1
        }
        createBannerAdapter()
    }

    companion object
}
