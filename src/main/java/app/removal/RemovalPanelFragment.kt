/*
 * Hosts the removal tool inside an edit activity: onCreateView inflates the layout, swallows
 * touches and may embed a try-before-buy web fragment, and onActivityCreated then adds a pan-zoom
 * viewer and a removal bottom panel, sets up the help and premium buttons and sends preview info
 * to that web fragment. onCreateView must run first, since rootView and premiumButton are lateinit
 * and are read later. A premium click either reveals the try-before-buy layout or opens a
 * subscribe dialog. TryBeforeBuyFragment calls back into hidePremiumButton and
 * hideTryBeforeBuyLayout.
 */
package app.removal

import android.annotation.SuppressLint
import android.graphics.Outline
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import intents.ActivityLauncher
import app.ids.BaseDialogFragment
import app.common.ClioLibraryLoader
import app.dialogs.TryBuyingDialog
import app.ui.AnimationDisabler
import app.util.HangupListeners
import app.util.ResourceUtils
import app.viewer.PanZoomFragment
import analytics2.FeatureRoomPageViewEvent2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.SubscriptionPanelEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKFeatureRoomOperationEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.PayloadPreviewInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.TutorialHelper
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures
import removal.RemovalFragment
import rx.ErrorConsumers
import schedulers.SchedulerProvider

/**
 * Removal panel layout.
 */
class RemovalPanelFragment : BaseDialogFragment() {

  companion object {
    const val TAG = "RemovalPanel"
  }

  private lateinit var rootView: View
  private lateinit var shine: View
  /**
   * Stays null when the user has purchased, is offline or has a consultation brand id;
   * sendPayloadPreview and isPayloadReady then do nothing or return false.
   */
  private var tryBeforeBuyFragment: TryBeforeBuyFragment? = null
  /**
   * Visible only while the try-before-buy view is open; hideTryBeforeBuyLayout sets it to
   * INVISIBLE rather than GONE.
   */
  lateinit var tryBeforeBuyLayout: View
  private lateinit var premiumButton: View
  /**
   * Assigned by showCompareFragment, so setPageHidden throws if it is called before onRemovalClick
   * has run.
   */
  lateinit var currentPage: PanZoomFragment
    private set

  private fun initTryBeforeBuy(view: View) {
    tryBeforeBuyLayout = view.findViewById(R.id.tryBeforeBuyView)
    // The null check keeps a second web fragment from being created if the view is inflated again.
    if (!IAPInfo.getInstance().checkPurchaseState() && YMKNetworkAPI.isNetworkAvailable()
        && tryBeforeBuyFragment == null
        && !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
      TryBeforeBuyFragment().also {
        tryBeforeBuyFragment = it
        // The back-reference is set before the commit because the fragment's overrides read
        // removalPanel without a null check.
        it.setRemovalPanel(this@RemovalPanelFragment)
        val bundle = Bundle()
        bundle.putString("WebViewFragment_PARAM_WEB_URL", IAPWebStoreHelper.buildBaseStoreUrl())
        it.arguments = bundle
        childFragmentManager.beginTransaction()
          .replace(R.id.tryBeforeBuyWebFragment, it).commit()
      }
    }
  }

  fun isTryBeforeBuyVisible(): Boolean {
    // The isInitialized guard lets callers query this before onCreateView without an exception.
    return ::tryBeforeBuyLayout.isInitialized && tryBeforeBuyLayout.visibility == View.VISIBLE
  }

  private fun hasPayloadType(): Boolean {
    // Returns false both when there is no fragment and when the preview type is null or empty.
    return tryBeforeBuyFragment?.let { !TextUtils.isEmpty(it.previewInfo?.type) } ?: false
  }

  fun closePanel() {
    // Bars are hidden only for a live EditViewActivity, but the removal below still runs for any
    // non-null activity.
    if (HangupListeners.isActivityAlive(activity) && activity is EditViewActivity) {
      val editViewActivity = activity as EditViewActivity
      editViewActivity.hideBottomBar()
      editViewActivity.hideTopBar()
      editViewActivity.hideToolbar()
    }
    activity?.supportFragmentManager?.beginTransaction()?.let {
      // The slide-down animation is skipped when animations are disabled, so the panel is removed
      // at once.
      if (!AnimationDisabler.isAnimationsDisabled()) {
        it.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom_slow)
      }
      it.remove(this@RemovalPanelFragment).commit()
    }
  }

  fun onRemovalClick() {
    Log.debug(TAG, "[onRemovalBtnClick] enter")
    // Needs rootView, so this must follow onCreateView.
    val removalPanel = RemovalFragment().also {
      it.setRootView(rootView)
    }

    // The bottom panel's height becomes the viewer's bottom margin, so the image sits above the
    // panel.
    showCompareView(
      removalPanel.getPanelHeight(), null
    )
    showBottomPanel(removalPanel)
    Log.debug(TAG, "[onRemovalBtnClick] leave")
  }

  fun openWebStore(utmSource: String) {
    ActivityLauncher.startIapWebStore(activity, IAPWebStoreHelper.buildPremiumPageUrl(utmSource))
  }

  private fun showBottomPanel(frag: Fragment) {
    val ft = childFragmentManager.beginTransaction()
    // replace swaps out any earlier bottom panel instead of stacking a second one.
    ft.replace(R.id.bottomPanelRegion, frag)
    ft.commit()
  }

  private fun showCompareFragment(bundle: Bundle?, margin: Int) {
    setViewBottomMargin(R.id.viewerLayout, margin)
    setViewBottomMargin(R.id.compareView, margin)
    val ft = childFragmentManager.beginTransaction()
    val fragment = PanZoomFragment()
    fragment.arguments = bundle
    // add does not remove an earlier viewer; currentPage always points at the most recently added
    // one.
    ft.add(R.id.viewerLayout, fragment)
    ft.commit()
    currentPage = fragment
  }

  private fun showSubscribeDialog(pendingRunnable: Runnable?) {
    val context = requireActivity()
    TryBuyingDialog(context).also {
      it.setDescription(ResourceUtils.getString(R.string.free_trial_feature_subscribe_to_unlock))
      if (IAPUtils.shouldShowSubscribeNow()) {
        it.setSubscribeText(ResourceUtils.getString(R.string.iap_subscribe_now))
      }
      it.setSubscribeClickListener { openWebStore("photoedit_removal_panel") }
      // Closing the dialog still runs the deferred action, so the caller's flow goes on whether or
      // not the user subscribes.
      it.setCloseClickListener { pendingRunnable?.run() }
      it.show()
    }
  }

  fun handlePremiumClick(pendingRunnable: Runnable?) {
    // Ready means the web function reports ready and the preview type is non-empty; the analytics
    // event below is sent on both branches.
    if (isPayloadReady()) {
      tryBeforeBuyFragment?.setPendingRunnable(pendingRunnable)
      if (::tryBeforeBuyLayout.isInitialized) {
        tryBeforeBuyLayout.visibility = View.VISIBLE
      }
    } else {
      showSubscribeDialog(pendingRunnable)
    }
    SubscriptionPanelEvent.Builder()
      .withPage("photoedit_removal_panel")
      .send()
  }

  private fun startShineAnimation() {
    // Slides horizontally from t_40dp to t120dp with y fixed at 0, taking 1000 ms per sweep after
    // a 1000 ms offset, repeating until hidePremiumButton clears it.
    val anim: Animation = TranslateAnimation(
        ResourceUtils.getDimension(R.dimen.t_40dp),
        ResourceUtils.getDimension(R.dimen.t120dp),
        0f, 0f)
    anim.duration = 1000L
    anim.startOffset = 1000L
    anim.repeatCount = Animation.INFINITE
    shine.startAnimation(anim)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    ClioLibraryLoader.loadClioLibrary()
    // If the post id is already known the button shows now; otherwise ids are refreshed on the io
    // scheduler and the button is shown on the main thread, while an error is only logged and the
    // button stays hidden.
    if (TutorialHelper.hasPostId(tutorialKey)) {
      showHelpButton()
    } else {
      addDisposable(TutorialHelper.refreshPostIds()
              .subscribeOn(SchedulerProvider.io())
              .observeOn(SchedulerProvider.mainThread())
              .subscribe({
                showHelpButton()
              }, ErrorConsumers.errorLogger))
    }
    onRemovalClick()
    FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.Removal).logSync()
    setupPremiumButton()

    // Tags the preview as a removal from this panel; limit_times comes from CloudExportHelper.
    val previewInfo = PayloadPreviewInfo().apply {
      this.type = "Removal"
      this.sourceType = "photoedit_removal_panel"
      this.backAction = "hide"
      this.limit_times = CloudExportHelper.removalExportValue
    }
    sendPayloadPreview(previewInfo)
    // Clears the stylist's beauty mode on entry; onDestroy clears the StatusManager modes on exit.
    Stylist.setBeautyMode(BeautyMode.UNDEFINED)
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?): View {
    rootView = inflater.inflate(R.layout.removal_panel_main, container, false)
    setTouchBlocker(rootView)
    // Runs here, before onActivityCreated, so the web fragment already exists when
    // sendPayloadPreview is called.
    initTryBeforeBuy(rootView)
    premiumButton = rootView.findViewById(R.id.premiumButtonContainer)
    shine = rootView.findViewById(R.id.premiumShine)
    return rootView
  }

  override fun onDestroy() {
    super.onDestroy()
    StatusManager.getDefault().setMakeupMode(MakeupMode.UNDEFINED, false)
    StatusManager.getDefault().setBeautyMode(BeautyMode.UNDEFINED)
  }

  override fun onResume() {
    super.onResume()
    // Hides the premium button once a purchase is seen on resume, for example after returning from
    // the web store.
    if (IAPInfo.getInstance().checkPurchaseState()) {
      if (premiumButton.visibility == View.VISIBLE) {
        hidePremiumButton()
      }
    }
  }

  private fun setViewBottomMargin(@IdRes viewId: Int, margin: Int) {
    val pzLayout = rootView.findViewById<View>(viewId)
    (pzLayout.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = margin
    // Reassigning the same params requests a new layout so the new margin takes effect.
    pzLayout.layoutParams = pzLayout.layoutParams
  }

  fun hidePremiumButton() {
    premiumButton.visibility = View.GONE
    shine.clearAnimation()
  }

  fun hideTryBeforeBuyLayout(pendingRunnable: Runnable?) {
    // The pending action runs before the layout is hidden.
    pendingRunnable?.run()
    if (::tryBeforeBuyLayout.isInitialized) {
      tryBeforeBuyLayout.visibility = View.INVISIBLE
    }
  }

  private fun showHelpButton() {
    // Checked again because the async refresh may finish without an id for this key.
    if (TutorialHelper.hasPostId(tutorialKey)) {
      val helpButton = rootView.findViewById<View>(R.id.helpToBc)
      helpButton.visibility = View.VISIBLE
      helpButton.setOnClickListener {
        EditViewActivity.setTutorialOpened(true)
        YMKFeatureRoomOperationEvent.SimpleOperationEvent(YMKFeatureRoomOperationEvent.Operation.TUTORIAL).logSync()
        TutorialHelper.openTutorialPost(requireActivity(), tutorialKey)
      }
    }
  }

  private fun setupPremiumButton() {
    // When removal is unavailable the button keeps its layout visibility, gets no click listener
    // and gets no shine.
    if (!RemovalFragment.isRemovalAvailable()) {
      return
    }
    premiumButton.setOnClickListener { openWebStore("photoedit_removal_button") }
    premiumButton.visibility = View.VISIBLE
    premiumButton.outlineProvider = object : ViewOutlineProvider() {
      override fun getOutline(view: View?, outline: Outline?) {
        // Reads the button's size each time the outline is computed, giving corners rounded by
        // t12dp.
        outline?.setRoundRect(0, 0, premiumButton.width, premiumButton.height,
            ResourceUtils.getDimension(R.dimen.t12dp))
      }
    }
    premiumButton.clipToOutline = true
    startShineAnimation()
  }

  fun setPageHidden(isHidden: Boolean) {
    val visibility = if (isHidden) View.INVISIBLE else View.VISIBLE
    currentPage.imageViewer.visibility = visibility
  }

  private val isStatusActive: Boolean
    get() = StatusManager.getDefault().autoApply

  private fun getBeautyMode(): BeautyMode {
    return BeautyMode.OBJECT_REMOVAL
  }

  /**
   * Always derived from OBJECT_REMOVAL, because getBeautyMode returns that constant.
   */
  val tutorialKey: String
    get() = TutorialHelper.getButtonId(getBeautyMode())

  // Consumes every touch so it does not reach the views below the panel.
  @SuppressLint("ClickableViewAccessibility")
  private fun setTouchBlocker(rootView: View) {
    // Returning true marks each event consumed, so nothing under the panel reacts.
    rootView.setOnTouchListener { _: View?, _: MotionEvent? ->
      true
    }
  }

  /**
   * The public order is margin then bundle, while showCompareFragment takes bundle then margin.
   */
  fun showCompareView(margin: Int, bundle: Bundle?) {
    showCompareFragment(bundle, margin)
  }

  fun sendPayloadPreview(payloadPreview: PayloadPreviewInfo) {
    // Does nothing when no try-before-buy fragment was created.
    tryBeforeBuyFragment?.updatePreviewInfo(payloadPreview)
  }

  private fun isPayloadReady(): Boolean {
    return tryBeforeBuyFragment?.let {
      it.isWebFunctionReady && hasPayloadType()
    } ?: false
  }
}
