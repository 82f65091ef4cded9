package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ads.LauncherAdUtils
import app.live.banner.BrandBannerContainer
import app.banner.LauncherBannerRequest
import databinding.LauncherFragmentBinding
import app.editflow.Session
import w.IndicatorView
import model.BannerData
import app.ids.AppIntents
import app.util.CollectionUtils
import app.util.HangupListeners
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LiveShowAdapter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.NetworkStatus
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdTileController
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.RotatingBannerLoader
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationComponents
import com.torletro.beautycircle.Intents
import com.torletro.beautycircle.controller.fragment.PageableListViewFragment
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.beautycircle.utility.doserver.DoNetworkBrand
import com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout
import com.pf.common.rx.hangup.RxHangUpSingle
import com.pf.common.utility.Log
import rx.ErrorConsumers
import io.reactivex.Observable
import io.reactivex.Single
class LauncherFragment2 : PageableListViewFragment() {

    var bannerFlip: BrandBannerContainer? = null
    var adUtilInstance: LauncherAdUtils? = null
    var bannerPageIndicator: IndicatorView? = null
    var currentBannerIndex = 0
    var bannerFetched = false
    var bottomBannerImage: ObservableRelativeLayout? = null
    var middleBannerView: ObservableRelativeLayout? = null
    var topBanner: ObservableRelativeLayout? = null
    var bottomBanner: ObservableRelativeLayout? = null
    var pageFollowListLayout: ObservableRelativeLayout? = null
    var pageEventListLayout: ObservableRelativeLayout? = null

    /**
     * True from ACTION_DOWN or ACTION_MOVE until ACTION_UP or ACTION_CANCEL. handleLayoutChange
     * reads it.
     */
    var touchEnabled = false
    var allowActions = true

    var isDarkTheme = false
    lateinit var binding: LauncherFragmentBinding
    var retryCount = 0

    lateinit var showContent: ConnectivityManager.NetworkCallback
    var tileOverlay: AdController2? = null
    var adUtils: LiveShowAdapter? = null
    var rotatingBanner: RotatingBannerLoader? = null
    var carouselAdapter: Observable<Boolean>? = null
    var activeBannerData: BannerData? = null

    var hasLoadedContent = true

    val adView: AdTileController = AdTileController.create(this)
    val instagramCallback: Lazy<*>
    val affiliatePageIds: Lazy<*>
    val influencerPageIds: Lazy<*>
    val liveShowBlacklist: Lazy<*>
    val eventListCategoryOptions: SwipeRefreshLayout.OnRefreshListener
    val emptyListMessageVisible: View.OnClickListener
    lateinit var errorCallback: LauncherFragment.ResultCallback
    val onChatroomEditText: LauncherBannerRequest.ResultCallback
    val mapTrackingEnabled: View.OnClickListener

    companion object {

        @JvmStatic
        fun openTestSettings(self: LauncherFragment2, view: View) {
            // requireActivity() throws if the fragment is not attached, so this must run while it
            // is attached.
            if (HangupListeners.isActivityAlive(self.requireActivity())) {
                self.startActivity(Intent(self.requireActivity(), TestSettingActivity::class.java))
            }
        }

        @JvmStatic
        fun handleTouch(self: LauncherFragment2, view: View, event: MotionEvent?) : Boolean {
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
            // Only AVAILABLE reloads content. Every other status is logged and ignored.
            if (status == NetworkStatus.AVAILABLE) {
                self.showLoadedContent()
            }
        }

        @JvmStatic
        fun handleLayoutChange(self: LauncherFragment2, v: View, left: Int, top: Int, right: Int, bottom: Int) {
            // While a finger is down, playback is left alone here because the ACTION_UP or
            // ACTION_CANCEL branch of handleTouch refreshes it when the touch ends.
            if (!self.touchEnabled) {
                self.utilHelper.refreshPlayback()
            }
            self.refreshScrollableItems()

            self.viewModel.setScrolled(true)

            YMKLauncherEvent.setScrollDown(true)
            // Runs only while a swipe guide animation is set. Scrolling before it ends stops the
            // banner animation and, if actions are allowed, arms allowGestures.
            self.hideSwipeGuide?.also { guide ->
                if(!guide.hasEnded()){
                    if(self.allowActions){
                        self.allowGestures = true
                    }
                    self.hideBannerAnimation()
                }
                // Back at the top after the animation was cut short
                if(top==0 && self.allowGestures){
                    self.showDiscountToast()
                    self.allowGestures = false
                }
            }
        }

        @JvmStatic
        fun updateLoadingVisibility(self: LauncherFragment2, show: Boolean) {
            // These four views always switch together. Any view added to one branch must be added
            // to the other.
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

        @JvmStatic
        fun updateRetouchItems(launcherFragment2: LauncherFragment2, fetchRetouchItems: List<*>) {
            Log.verbose("LauncherFragment2", "retouchItems size: ${fetchRetouchItems.size}")
            // An empty list hides both the caption and the list host, so an empty section leaves
            // no header behind.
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
            // Clears isDarkTheme before making the tiles clickable again. The dialog and button
            // arguments are not read.
            self.isDarkTheme = false
            self.setTilesClickable(true)
        }

        @JvmStatic
        fun handleBrandResult(activity: Activity?, self: LauncherFragment2, result: DoNetworkBrand.ListBrandResult?) {
            val brands = result?.results
            val hasBrands = result != null && !CollectionUtils.isEmpty(brands)
            if (hasBrands) {
                var hasPromo = false
                // Every brand is checked with no early exit. One login-required brand is enough to
                // route a signed-out user to the tutorial.
                for (r in brands!!) {
                    val info = r.extraInfo
                    if (info != null && info.isLoginRequired) {
                        hasPromo = true
                    }
                }
                if (hasPromo && AccountManager.getAccountToken() == null)
                    // The tutorial is started from self.activity, while the user activity and
                    // finish() use the activity passed in. The passed activity must be non-null on
                    // this path or `!!` throws.
                    AppIntents.startOpeningTutorial(self.activity, false)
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
            VideoConsultationUtility.showNetworkUnavailableDialog(activity)
            activity!!.finish()
        }

        @JvmStatic
        fun updateEditorBanner(launcherFragment2: LauncherFragment2, banner: List<*>) {
            val newData = banner.isNotEmpty()
            if (newData) {
                launcherFragment2.binding.headerAction.visibility=View.VISIBLE
                launcherFragment2.binding.caption3.visibility=View.VISIBLE
                launcherFragment2.binding.headerListHost.visibility=View.VISIBLE
                launcherFragment2.binding.editorFrame.visibility=View.VISIBLE
                // Only a non-empty list refreshes the adapter. A missing adapter is skipped
                // through `?.`.
                launcherFragment2.binding.headerList.adapter?.notifyDataSetChanged()
            } else {
                launcherFragment2.binding.headerAction.visibility=View.GONE
                launcherFragment2.binding.caption3.visibility=View.GONE
                launcherFragment2.binding.headerListHost.visibility=View.GONE
                launcherFragment2.binding.editorFrame.visibility=View.GONE
            }
        }

        @JvmStatic
        fun openSystemUpdateSettings(launcherFragment2: LauncherActivity, self: LauncherFragment2, dialog: DialogInterface, button: Int) {
            // The session opened here is handed to closeCursor in the chain below, so it is
            // released by that step rather than by the success callback.
            val session = launcherFragment2.supportHelper.openSession()

            launcherFragment2.addDisposable(Single.fromCallable { buildSystemUpdateIntent() }
                    .i(RxHangUpSingle.hangUp(HangupListeners.fragmentAlive(self)))
                    .e0(io.reactivex.schedulers.Schedulers.io())
                    .Q(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .s { closeCursor(session) }
                    .c0({intent-> launchIntent(launcherFragment2, intent)}, ErrorConsumers.errorLogger))
        }

        @JvmStatic
        fun openDeepLink(launcherFragment2: LauncherActivity, actionUrl: Uri, session: Session) {
            // The session is closed even when the activity is gone and no deep link is launched.
            if (HangupListeners.isActivityAlive(launcherFragment2))
                Intents.launchDeepLink(launcherFragment2, actionUrl, "deeplink", "launcher_banner")
            session.close()
        }

        // Prefers Huawei's own updater when it handles the system update intent.
        @JvmStatic
        fun buildSystemUpdateIntent(): Intent{
            var intent = Intent(Settings.ACTION_SYSTEM_UPDATE_SETTINGS)
            val pm = Globals.getInstance().packageManager
            // MATCH_DEFAULT_ONLY limits the list to activities that would accept an implicit
            // launch of this action.
            val activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            for (ri in activities) {
                if ("com.huawei.android.hwouc" == ri.activityInfo.packageName) {
                    val info = ri.activityInfo
                    val name = ComponentName(info.packageName, info.name)
                    // The replacement intent is explicit and carries only the component, not the
                    // settings action. The first match wins because of the break.
                    intent = Intent().setComponent(name)
                    break
                }
            }
            return intent
        }

        @JvmStatic
        fun updateHomeSection(launcherFragment2: LauncherFragment2, banner: List<*>) {
            val newData = banner.isNotEmpty()
            if (newData) {
                launcherFragment2.binding.gridLabelFour.visibility=View.VISIBLE
                launcherFragment2.binding.caption1.visibility=View.VISIBLE
                launcherFragment2.binding.filterListHost.visibility=View.VISIBLE
                launcherFragment2.binding.iconSearch.visibility=View.VISIBLE
                // The adapter is refreshed only when the list has items, as in updateEditorBanner.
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
            // A loaded cache hides the template container and banner image. The three adapters are
            // notified either way.
            if(cacheLoaded){
                launcherFragment2.binding.templateContainer.visibility=View.GONE
                launcherFragment2.binding.bannerImage.visibility=View.GONE
            }
            launcherFragment2.binding.headerList.adapter?.notifyDataSetChanged()
            launcherFragment2.binding.refreshList.adapter?.notifyDataSetChanged()
            launcherFragment2.binding.stickerList.adapter?.notifyDataSetChanged()
        }
    }

    var hideSwipeGuide: Animation? = null
    /**
     * Set while the swipe guide is cut short. It is consumed and reset when the list returns to
     * the top.
     */
    var allowGestures = false
    var swipeGuideView: View? = null
    var logoView: ImageView? = null
    var stickerRecyclerView: ImageView? = null
    var transferIconRecyclerView : ImageView? = null
}
