package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import banner.BannerData
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherPromoteTileEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LauncherViewModel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LiveShowAdapter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtility
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationComponents
import binding.LauncherFragmentBinding
import app.ids.ActivityProvider
import com.torletro.beautycircle.controller.fragment.BasePagingFragment
import com.torletro.beautycircle.service.CloudAlbumService
import com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout
import com.pf.common.utility.Log
import app.content.SkuDownloader
import app.content.StoreRegionFetcher
import app.content.VisibleViewTracker
import app.dialogs.SubscriptionChurnRecoveryDialog
import events.VisibilityEvent
import app.launcher.PlayerController
import app.util.HangupListeners

class LauncherFragment2: BasePagingFragment() {

    companion object {
        private fun launchIntent(activity: LauncherActivity, intent: Intent) {
            activity.startActivity(intent)
        }

        private fun releaseIap(iapUtils: IAPUtils) {
            iapUtils.release()
        }

        private fun logSubscriptionInfoSuccess() {
            Log.debug("LauncherFragment2",
                    "iapUtils.getSubscriptionInfoAndQueryPurchaseHistoryAsync success.")
        }

        private fun logSubscriptionInfoFailure(e: Throwable) {
            Log.error("LauncherFragment2",
                    "iapUtils.getSubscriptionInfoAndQueryPurchaseHistoryAsync failed", e)
        }

        private fun logFeatureNoticesDone() {
            Log.debug("LauncherFragment2", "requestFeatureNotices(): all request done.")
        }

        private fun logFeatureNoticesError(e: Throwable) {
            Log.error("LauncherFragment2", "requestFeatureNotices(): error!", e)
        }

        private fun downloadSkus() {
            SkuDownloader.download()
        }

        private fun isBannerAvailable(): Boolean {
            return BannerUtils.shouldShowBanner()
        }

        private fun invert(value: Boolean?): Boolean {
            // A null value throws NullPointerException instead of being treated as false.
            return !value!!
        }

        // Dims the layout while it is disabled.
        private fun dimLayout(layout: ObservableRelativeLayout, z: Boolean) {
            // 0.25f leaves the layout at a quarter of full opacity.
            layout.alpha = if (z) 0.25f else 1.0f
        }
    }

    private val viewModel by lazy {
        // Scoped to the host activity, so other fragments of that activity get the same model;
        // first access before attach throws from requireActivity.
        ViewModelProviders.of(requireActivity())
                .get(LauncherViewModel::class.java)
    }

    private val utilHelper by lazy {
        // Built once from whatever activity is attached at first access and reused after that.
        PlayerController(activity)
    }

    private val onPrimaryClick by lazy {
        View.OnClickListener { v -> this.primaryBanner(v) }
    }

    private val onSecondaryClick by lazy {
        View.OnClickListener { this.finishActivity() }
    }

    private val activityProvider = ActivityProvider<Activity> { updateAdVisibility() }

    private var isResumed = false
    private var adHelper: VisibleViewTracker? = null

    private var dedefpAd: BannerData? = null
    private var currentBanner: BannerData? = null

    private var bottomBar: View? = null
    private var topLayout: ObservableRelativeLayout? = null
    private var bottomBannerContainer: ObservableRelativeLayout? = null
    private var isDialogShowing: Boolean = false

    private var isAdLoaded: Boolean = false
    private var promoteCount: Int = 0

    private var adLoaderView: SubscriptionChurnRecoveryDialog? = null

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
            // Detach before anything else so SHOW is reported at most once per registration;
            // clearing the field lets a new listener be attached later. topLayout and adHelper
            // must be set before this listener is registered.
            topLayout!!.removeOnLayoutChangeListener(this)
            dedefpLayoutListener = null

            if (adHelper!!.isViewVisible(topLayout)) {
                onPromoteTileEvent(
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
            // Same one-shot rule as the DEDEFP listener: remove and clear first, then report SHOW
            // only if the container is visible at this first layout.
            bottomBannerContainer!!.removeOnLayoutChangeListener(this)
            oneOnOneLayoutListener = null
            if (adHelper!!.isViewVisible(bottomBannerContainer)) {
                onPromoteTileEvent(
                    YMKLauncherPromoteTileEvent.Operation.SHOW,
                    BannerUtils.BannerAdUnitType.ONE_ON_ONE.type,
                    currentBanner
                )
            }
        }
    }

    inner class TileClickListener(val actionUri: Uri?) : View.OnClickListener {
        override fun onClick(view: View) {
            // The bar is hidden and the badge marked even when the click is then ignored for a
            // returning state.
            bottomBar?.run {
                visibility = View.GONE
            }
            LauncherUtility.markBadgeShown("TILE_NEW_BADGE_ONE_TO_ONE")

            if (isReturningState) {
                return
            }

            // These flags change only when the click goes past the returning-state check.
            isAdLoaded = true
            isDialogShowing = false
            if (HangupListeners.isActivityAlive(activity)) {
                // The task captures the activity as it is at click time and is handed to
                // startInstall to run later.
                VideoConsultationComponents.startInstall(activity!!, PostedActivityTask(activity))
            }
        }

        inner class PostedActivityTask(private val context: FragmentActivity?) : Runnable {
            override fun run() {
                // Both the captured activity and the current one must still be non-null, since the
                // fragment may have detached between the click and this run.
                if (activity != null && context != null) {
                    VideoConsultationComponents.startActivityAndInstall(
                        activity!!,
                        context,
                        actionUri
                    )
                }
            }
        }
    }

    private lateinit var binding: LauncherFragmentBinding

    private var liveShowAdapter: LiveShowAdapter? = null

    fun setDialogShowing(z: Boolean) {
        isDialogShowing = z
    }

    fun finishActivity() {
        val activity: Activity? = activity
        // Does nothing when the fragment is not attached.
        activity?.finish()
    }

    fun postDelayed(runnable: Runnable, delay: Long) {
        Globals.postDelayed(runnable, delay)
    }

    fun reload() {
        loadLauncherData()
    }

    fun fetchStoreRegion() {
        StoreRegionFetcher.fetch()
    }

    fun preloadModelsAsync() {
        // Runs on AsyncTask's shared pool, off the calling thread, possibly alongside other tasks
        // queued there.
        AsyncTask.THREAD_POOL_EXECUTOR.execute { preloadModels() }
    }

    fun onNewIntent(intent: Intent?) {
        // A null intent leaves the flags as they were.
        if (intent != null) {
            readIntentFlags(intent)
        }
    }

    fun refreshVisibleViews() {
        // adHelper must already be set or this throws.
        adHelper!!.refresh()
    }

    fun isDialogVisible(): Boolean {
        // True only while adLoaderView exists and holds a dialog.
        return adLoaderView?.dialog != null
    }

    // Callbacks handed to listeners and schedulers.
    private fun onBadgeVisibilityChanged(event: VisibilityEvent) {
        // Requires binding to be initialized; before that this throws
        // UninitializedPropertyAccessException.
        binding.topBar.badge.visibility = event.visibility
    }

    private fun runRefreshScrollableItems() {
        refreshScrollableItems()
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

    private fun syncCloudAlbum() {
        CloudAlbumService.runWhenReady { syncAccountData(this) }
    }
}
