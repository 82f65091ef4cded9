package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.content.AppGuard
import app.content.ToastUtils
import app.content.VisibleViewTracker
import app.dialogs.SubscriptionChurnRecoveryDialog
import app.ids.BaseDialogFragment
import app.ids.DisposableListener
import app.launcher2.EditorChoiceItem
import app.launcher2.LauncherAdUnit
import app.launcher2.LauncherBcItem
import app.launcher2.LiveShowItem
import app.launcher2.LookItem
import app.ui.GdprManager
import databinding.LauncherFragmentBinding
import app.util.HangupListeners
import analytics.LiveVideoEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.abtest.ABTestController
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.VellezoAIHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherPromoteTileEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudSettingUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtil
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtility
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdBannerController
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdTileController
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.TileBannerQueue
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.SubscriptionChurnRecoveryData
import com.torletro.beautycircle.Intents
import com.torletro.beautycircle.controller.fragment.PageableListViewFragment
import com.torletro.beautycircle.model.network.NetworkUser
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.beautycircle.utility.LiveIntentUtils
import com.torletro.beautycircle.utility.doserver.DoNetworkBA
import com.torletro.beautycircle.utility.doserver.DoNetworkManager
import com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.android.PackageUtils
import com.pf.common.utility.NetworkUtils
import com.pf.common.utility.PromisedTask
import com.pf.makeupcam.utility.CameraIdUtils
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import banner.BannerData
import w.dialogs.AlertDialog
import ycl.daltarex.model.network.NetworkLive
import tile.TileLoader

/**
 * Launcher list screen that routes tile, banner, look and live-show taps to deep links and drives
 * the subscription promotion, churn recovery and 1:1 consultation tile. Most view fields are
 * nullable and dereferenced with !!, so those methods need the header views bound first.
 */
class LauncherFragment2 : PageableListViewFragment() {

    private var tilesReady = false
    private var displayRateUs = false
    private var liveViewPager: LiveViewPager? = null
    private var mainTile: ObservableRelativeLayout? = null
    private var secondaryTile: ObservableRelativeLayout? = null
    private var extraTile: ObservableRelativeLayout? = null
    private var bottomBannerContainer: ObservableRelativeLayout? = null
    private var headerView: View? = null
    private var huaweiUpdateDialogShown = false
    private var iconImage: ImageView? = null
    private val itemClickListener: View.OnClickListener
    private val headerClickListener: View.OnClickListener
    private val layoutObserver: ObservableRelativeLayout.OnLayoutObserver
    private val activityConsumer: io.reactivex.functions.Consumer<Activity>

    private var visibleViewTracker: VisibleViewTracker? = null
    lateinit var binding: LauncherFragmentBinding
    private var canShowChurnRecovery: Boolean = true
    private var churnRecoveryDialog: SubscriptionChurnRecoveryDialog? = null

    private var badgeImage: ImageView? = null
    private var labelView: TextView? = null
    private val hideBannerRunnable: Runnable

    private var lastClickTime: Long = 0
    private var currentBanner: BannerData? = null
    private val bannerClickListener: View.OnClickListener

    /**
     * Does nothing once the fragment's hangup listener reports it is no longer alive. An earlier
     * fragment with the same tag is handed to the transaction before the new dialog is shown.
     */
    fun showDialog(dialog: BaseDialogFragment, tag: String) {
        if (HangupListeners.forFragment(this).isAlive()) {
            val fm = requireActivity().supportFragmentManager

            if (fm.J0()) return

            val ft = fm.beginTransaction()
            val prevFragment = fm.findFragmentByTag(tag)
            if (prevFragment != null) {
                ft.q(prevFragment)
            }
            if (fm.R0()) {
                return
            }
            ft.g(null)
            dialog.show(ft, tag)
        }
    }

    fun showHuaweiUpdateDialog() {
        if (!HangupListeners.isActivityAlive(activity) || huaweiUpdateDialogShown) {
            return
        }
        // Set before any check, so the device lookup runs at most once per fragment instance, even
        // when no dialog results.
        huaweiUpdateDialogShown = true
        val activity = activity as LauncherActivity?
        var needUpdate = false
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
                // Only the first manufacturer/model match in the list is considered.
                break
            }
        }
        if (needUpdate) {
            AlertDialog.Builder(activity!!)
                .applyDefaultStyle()
                .setPositiveButtonRes(R.string.dialog_Ok, null)
                .setNeutralButtonRes(R.string.dialog_huawei_system_update_btn) { di, which ->
                    openSystemUpdateSettings(activity, this, di, which)
                }
                .setMessageRes(R.string.dialog_system_update_hint)
                .show()
        }
    }

    fun handleActionUrl(actionUrl: Uri) {
        val url = actionUrl.toString()
        // AI deep links are deferred until VellezoAIHelper is ready, with a retry bound to the
        // same session. With a dead activity they take the generic action-url path instead.
        if (VellezoAIHelper.isAiDeepLink(url) && HangupListeners.isActivityAlive(activity)) {
            val activity = requireActivity() as LauncherActivity
            val session = activity.supportHelper.getSession()
            val runDeepLink = Runnable { openDeepLink(activity, actionUrl, session) }
            VellezoAIHelper.runWhenReady(runDeepLink, RetryRunnable(activity, runDeepLink, session))
        } else {
            Intents.startActionUrl(activity, actionUrl, "deeplink", "launcher_banner")
        }
    }

    fun readIntentFlags(intent: Intent) {
        // Absent extras read as false, so an intent without them clears any earlier skip flags.
        displayRateUs = intent.getBooleanExtra("DISPLAY_RATE_US", false)
        skipPromoteSubscriptionForNewUser = intent.getBooleanExtra("skip_promote_subscription_for_new_user", false)
        skipPromoteSubscriptionForChurnUser = intent.getBooleanExtra("skip_promote_subscription_for_churn_user", false)
        handlePromoteChurnIntent(intent)
    }

    fun handleBannerItem(bannerItem: LauncherAdUnit, refer: String) {
        if (bannerItem.actionUrl.isNotEmpty()) {
            startDeepLink(bannerItem.actionUrl, refer, null)
        }
    }

    fun handleLauncherLinkItem(bcItem: LauncherBcItem, extProjectGuid: String) {
        if (NetworkUtils.isConnected()) {
            if (bcItem.link.isNotEmpty()) {
                startDeepLink(bcItem.link, extProjectGuid, null)
            } else {
                com.pf.common.utility.Log.debug("LauncherFragment2", "Link is empty, do nothing")
            }
        } else {
            showNetworkErrorDialog()
        }
    }

    /**
     * Returns true when the device is NOT supported, after showing the toast.
     */
    fun checkDeviceSupported(): Boolean {
        if (!CameraIdUtils.isDeviceSupported()) {
            ToastUtils.showRes(R.string.Message_Dialog_Unsupport_Device)
            return true
        }
        return false
    }

    fun handleLauncherEditorChoiceItem(editorChoiceItem: EditorChoiceItem) {
        com.pf.common.utility.Log.debug("LauncherFragment2", "handleLauncherEditorChoiceItem, item:$editorChoiceItem")

        var url = Uri.parse(editorChoiceItem.link)
        url = url.buildUpon().build()
        Intents.startActionUrl(activity, url, "launcher_editor_pick", null)
    }

    private var skipPromoteSubscriptionForNewUser = false
    private var skipPromoteSubscriptionForChurnUser = false
    fun promoteSubscribeFlow(): io.reactivex.Completable {
        var isLoginProcess = false
        val intent = requireActivity().intent
        // The extra is removed after reading, so the login-process flag applies to this call only.
        // Later calls see false unless a new intent sets it again.
        if (intent != null) {
            isLoginProcess = intent.getBooleanExtra("IS_LAUNCHER_TO_STORE", false)
            intent.removeExtra("IS_LAUNCHER_TO_STORE")
        }
        // Frozen copy so the lambda sees the value at call time.
        val finalIsLoginProcess = isLoginProcess
        return checkPromoteSubscribe().C { o -> checkPromoteSubscribe2(finalIsLoginProcess, this@LauncherFragment2, o) }
    }

    fun handleLauncherLiveShowItem(liveShowItem: LiveShowItem) {
        com.pf.common.utility.Log.debug("LauncherFragment2", "handleLauncherLiveShowItem, item:" + liveShowItem)
        // Non-positive ids are ignored. An ended show with no postId also does nothing.
        if (liveShowItem.liveInfo.liveId.toLong() > 0) {
            if (NetworkLive.Status.of(liveShowItem.liveInfo.status) == NetworkLive.Status.Ended) {
                val postId = liveShowItem.liveInfo.postId
                if (postId != null) {
                    openCameraPost(postId.toLong())
                }
            } else {
                viewModel.onLiveShowClicked(liveShowItem)
                LiveVideoEvent.setSource("ymk_launcher_banner_bottom")
                LiveIntentUtils.with(activity).setAutoPlay(false).setLiveInfo(liveShowItem.liveInfo).launch()
            }
        } else {
            com.pf.common.utility.Log.verbose("LauncherFragment2", "live id is less than 0!!")
        }
    }

    fun handleLauncherLookItem2(lookItem: LookItem, extProjectGuid: String?) {
        val url: String
        if (lookItem.isLiveMode) {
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
        // extProjectGuid is passed in both trailing arguments.
        startDeepLink(url, extProjectGuid, extProjectGuid)
    }

    fun showChurnRecoveryDialog(churnRecoveryData: SubscriptionChurnRecoveryData) {
        // One dialog instance is kept and reused across calls. It is shown again only while its
        // dialog is null, so repeated calls do not stack copies.
        if (churnRecoveryDialog == null) {
            churnRecoveryDialog = SubscriptionChurnRecoveryDialog.newInstance(churnRecoveryData)
        }
        if (churnRecoveryDialog!!.dialog == null) {
            // Tiles stay unclickable until the dismiss listener runs.
            setTilesClickable(false)
            churnRecoveryDialog!!.isCancelable = false
            churnRecoveryDialog!!.setDismissListener(DialogInterface.OnDismissListener { dialogInterface -> onChurnRecoveryDismiss(this@LauncherFragment2, churnRecoveryData, dialogInterface) })
            showDialog(churnRecoveryDialog!!, "subscriptionChurnRecoveryDialog")
            canShowChurnRecovery = false
        }
    }

    fun handlePromoteChurnIntent(intent: Intent?) {
        if (intent != null) {
            // Honoured only when no dialog is showing, but the extra is removed either way, so one
            // intent triggers this at most once.
            if (intent.getBooleanExtra("promote_churn", false) && !isDialogShowing()) {
                canShowChurnRecovery = true
                IAPPrefHelper.setChurnPromoteTime(0L)
                IAPPrefHelper.setChurnRecoveryTime(0L)
            }
            intent.removeExtra("promote_churn")
        }
    }

    fun handlePromoteIapDialog() {
        val noNeedToShowPromoteDialog = (PackageUtils.isTrialDisabled() || PackageUtils.isIapDisabled() || GdprManager.isConsentRequired() || !IAPInfo.getInstance().canStartTrial()
                || viewModel.isDialogPending() || viewModel.isPromoteShown())
        if (noNeedToShowPromoteDialog) return

        val cloudSettingUtils = CloudSettingUtils
        val promoteIapPopupConfig = cloudSettingUtils.getPromoteIapPopupConfig()

        if (promoteIapPopupConfig != null) {
            val curTimeStamp = System.currentTimeMillis()

            // Config dates are compared against epoch milliseconds. Both ends are inclusive.
            if (curTimeStamp < promoteIapPopupConfig.start_date || curTimeStamp > promoteIapPopupConfig.end_date) {
                com.pf.common.utility.Log.verbose("LauncherFragment2", "handlePromoteIapDialog, early return")
                return
            }

            val promoteDuration = promoteIapPopupConfig.popup_duration
            com.pf.common.utility.Log.verbose("LauncherFragment2", "handlePromoteIapDialog, popup_duration: " + promoteIapPopupConfig.popup_duration + ", launcher_pageview: " + promoteIapPopupConfig.launcher_pageview)
            val localText = promoteIapPopupConfig.text
            // popup_duration is in days. A value of zero or less disables the popup, as does a
            // missing text.
            if (promoteDuration > 0 && AppGuard.isTimeElapsed(LauncherUtil.getLauncherSharedPreferenceStorage().getPromoteIapShownTime(), TimeUnit.DAYS.toMillis(promoteDuration.toLong()))
                    && localText != null) {
                // Example: launcher_pageview 3 with a stored index of 2 gives a current index of
                // 3, and 3 >= 3 shows the promotion without storing anything. A stored index of 3
                // gives 4, which is stored without showing. The index only advances on the
                // non-showing branch.
                val retrieveCount = promoteIapPopupConfig.launcher_pageview
                val launcherGroupIndex = LauncherUtil.getLauncherSharedPreferenceStorage().getLauncherGroupIndex()
                val currentLauncherGroupIndex = launcherGroupIndex + 1

                if (retrieveCount >= currentLauncherGroupIndex) {
                    val promoteText = cloudSettingUtils.getLocalizedText(localText)
                    // An empty localized text shows nothing and leaves the index unchanged.
                    if (promoteText.isNotEmpty()) {
                        binding.headerTitle.text = promoteText
                        showDiscountToast()
                    }
                } else {
                    LauncherUtil.setLauncherGroupIndex(currentLauncherGroupIndex)
                }
            }
        }
    }

    fun showPromoteTile() {
        bannerTile!!.visibility = View.VISIBLE
        // Both methods hide the bottom container. They differ only in the banner tile.
        bottomBannerContainer!!.visibility = View.GONE
    }

    fun hidePromoteTiles() {
        bannerTile!!.visibility = View.GONE
        bottomBannerContainer!!.visibility = View.GONE
    }

    fun checkBaUser(userId: Long, shouldCheckSubscription: Boolean?) {
        DoNetworkBA.checkIsBA(userId, true).done(object : PromisedTask.ResultTask<DoNetworkBA.Result<DoNetworkBA.IsBAResult>>() {

            private fun showTileAfterError(fragment: LauncherFragment2, checkSubscription: Boolean?) {
                if (YMKNetworkAPI.isServiceAvailable()) {
                    handleConsultationUser(fragment, checkSubscription)
                } else {
                    onAdRefresh(fragment)
                }
            }

            override fun onResult(result: DoNetworkBA.Result<DoNetworkBA.IsBAResult>) {
                // A non-null result takes the BA path. Otherwise the consultation tile appears
                // only once the account day index reaches the promote count, and ads refresh
                // before that.
                if (result.getResult() != null) {
                    handleBaUser(this@LauncherFragment2)
                } else {
                    if (AccountManager.getDayIndex(Date()) >= getPromoteCount(this@LauncherFragment2)) {
                        handleConsultationUser(this@LauncherFragment2, shouldCheckSubscription)
                        VideoConsultationUtility.markTileShown()
                    } else {
                        onAdRefresh(this@LauncherFragment2)
                    }
                }
            }

            override fun onError(error: PromisedTask.TaskError) {
                DoNetworkManager.getInstance().log("LauncherFragment2", "[onError]isBA:$error")
                val fragment = this@LauncherFragment2
                // Posted to the UI thread because the fallback updates views.
                Globals.runOnUiThread(Runnable { showTileAfterError(fragment, shouldCheckSubscription) })
            }
        })
    }

    fun startIapPurchase() {
        // Quietly does nothing unless the host activity implements DisposableListener.
        val disposableListener = activity as DisposableListener? ?: return
        if (PackageUtils.isYmkPlatform()) {
            if (StoreProvider.CURRENT.isChina()) return
            // Purchases are refreshed when no purchase state is found or the free trial has not
            // ended. The subscription is handed to the activity's disposables.
            var needQuerySubscriptionInfo = !IAPInfo.getInstance().checkPurchaseState() || !IAPPrefHelper.isFreeTrialEnded()

            if (needQuerySubscriptionInfo) {
                val iapUtils = IAPUtils()
                disposableListener.addDisposable(iapUtils
                        .refreshPurchases(false)
                        .r { querySubscriptionInfo(iapUtils) }
                        .P({ logSubscriptionQuerySuccess() }, { e ->
                            logSubscriptionQueryError(e)
                        }))
            }
        }
    }

    private var bottomBanner: TileBannerQueue? = null

    private var bannerTile: ObservableRelativeLayout? = null
    private var adBanner: AdBannerController? = null
    private val adTileController = AdTileController.create(this)
    private val bannerCallback: TileLoader.ResultCallback

    private var bottomLayoutListener: View.OnLayoutChangeListener? = null

    fun showVideoConsultationUserTile(isInOfficeHour: Boolean?) {
        if (HangupListeners.forActivity(activity).isAlive()) {
            // The queue is rebuilt at the previous index, so rotation continues instead of
            // restarting at 0.
            var position = bottomBanner?.getIndex() ?: 0

            // show ONE_TO_ONE banner if available
            val bannerType = BannerUtils.BannerAdUnitType.ONE_ON_ONE
            bottomBanner = TileBannerQueue(bannerType, position)
            val banner = bottomBanner!!.next()
            // With no banner, the default icon tile is shown, and its click listener gets a null
            // action url.
            if (banner == null) {
                // no ONE_ON_ONE banner (default tile)
                wq.a_2.c(bottomBannerContainer!!)
                        .v(R.drawable.ico_tile_ba_01_n)
                        .j(q3.c_2.a)
                        .G0(iconImage!!)
                iconImage!!.visibility = View.VISIBLE

                labelView!!.setText(R.string.one_on_one_consultation_tile_default_new)
                badgeImage!!.setImageDrawable(null)
                bottomBannerContainer!!.setOnClickListener(TileClickListener(null))
                currentBanner = null
            } else {
                wq.a_2.c(bottomBannerContainer!!)
                        .x(banner.imageUrl)
                        .j(q3.c_2.a)
                        .G0(badgeImage!!)
                iconImage!!.visibility = View.GONE

                labelView!!.text = banner.title

                lastClickTime = System.currentTimeMillis()
                currentBanner = banner
                bottomBannerContainer!!.setOnClickListener(TileClickListener(currentBanner!!.actionUrl))
                // Cleared before reposting, so only one hide callback is ever pending.
                Globals.removeUiCallbacks(hideBannerRunnable)
                // The rotation delay is looked up with the banner position minus one. For example,
                // position 1 uses index 0.
                postDelayed(hideBannerRunnable, BannerUtils.getNextRotationDelay(bannerType.type, currentBanner!!.position - 1))
            }
        }

        bottomBannerContainer!!.visibility = View.VISIBLE
        // The show event is reported only when the container is actually visible. Otherwise it
        // waits for a layout change through one shared listener instance.
        if (visibleViewTracker!!.isVisible(bottomBannerContainer)) {
            val bannerUnitType = BannerUtils.BannerAdUnitType.ONE_ON_ONE
            val adUnitType = bannerUnitType.type
            YMKLauncherPromoteTileEvent.setShown(adUnitType, true)
            reportPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.SHOW, bannerUnitType.type, currentBanner)
            com.pf.common.utility.Log.debug("LauncherTileBanner", "send mOneOnOneBtn show event in showVideoConsultationUserTile")
        } else {
            if (bottomLayoutListener == null) {
                bottomLayoutListener = OneOnOneLayoutListener()
            }
            bottomBannerContainer!!.addOnLayoutChangeListener(bottomLayoutListener)
        }

        // New icon for 1:1 tile
        bottomBannerContainer!!.findViewById<View>(R.id.one_to_one_new_icon)?.let {
            it.visibility = if (LauncherUtility.shouldShowNewBadge("TILE_NEW_BADGE_ONE_TO_ONE")) View.VISIBLE else View.GONE
        }

        // In-service hour icon for 1:1 tile
        bottomBannerContainer!!.findViewById<View>(R.id.in_service_hours_icon)?.let {
            // A null office-hour flag leaves the icon as it was. The icon is hidden while the new
            // badge shows, so both never appear together.
            if (isInOfficeHour != null) {
                it.visibility = if (isInOfficeHour && !LauncherUtility.shouldShowNewBadge("TILE_NEW_BADGE_ONE_TO_ONE")) View.VISIBLE else View.GONE
            }
        }
        bannerTile!!.visibility = View.GONE
    }

    fun toggleAdPlayback(play: Boolean) {
        // No-op while no ad banner exists.
        if (play) adBanner?.resume() else adBanner?.pause()
    }

    fun updateNetworkUser() {
        NetworkUser.setUseCache(false)
        NetworkUser.queryMe(AccountManager.getAccountToken())
                .whenDone(AccountRefreshTask())
    }

    companion object

}
