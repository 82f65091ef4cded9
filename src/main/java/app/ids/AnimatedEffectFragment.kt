/*
 * Hosts the animation feature room: a viewer page and a bottom panel as child fragments, plus an
 * optional web overlay for trying paid content before buying. onCreateView inflates the layout
 * into rootView and sets up the overlay. onActivityCreated then calls showPanel, which builds the
 * panel, adds the viewer above it and links the two. Any call that reads rootView or the view
 * depends on this order. onDestroy resets the shared StatusManager modes, and the feature room is
 * entered and left with the view's lifecycle.
 */
package app.ids

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import analytics2.FeatureRoomPageViewEvent2
import app.beautifier.BeautifierTaskProvider
import app.livepreview.AnimatedEffectPanel
import app.trial.AnimationTrialManager
import app.ui.AnimationDisabler
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.MultiLayerPage
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKFeatureRoomOperationEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.TutorialHelper
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.AnimatedHelper
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youperfect.widgetpool.panel.addphotopanel.MultiLayerPanel
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures
import app.base.BaseFragment
import w.TintableImageView

class AnimatedEffectFragment : BaseDialogFragment() {

    /**
     * Always ANIMATION; tutorialText uses it to look up the help post id.
     */
    val beautyMode: BeautyMode
        get() = BeautyMode.ANIMATION

    private lateinit var rootView: View
    /**
     * Assigned only in setupTryBeforeBuy, so every reader first checks isInitialized.
     */
    lateinit var tryBeforeBuyLayout: View
    /**
     * Non-null only when setupTryBeforeBuy created it. It stays null when the purchase check
     * passes, the network is down, a brand id is stored, or one already exists. Then
     * showTryBeforeBuy and loadPurchasePreview skip forwarding.
     */
    private var webFragment: AnimatedEffectPanel? = null

    /**
     * Set by showPanel; calling refreshPanel before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentPanel: MultiLayerPanel
    /**
     * Set by showAnimationViewer and read by bindPageToPanel, so the viewer must be created before
     * binding.
     */
    private lateinit var currentPage: Fragment

    private val tutorialText: String
        get() = TutorialHelper.getButtonId(beautyMode)

    /**
     * Uses the activity's fragment manager, so with no activity the safe calls make this do
     * nothing. commitAllowingStateLoss lets the removal go through even after state has been
     * saved.
     */
    fun dismissFragment() {
        val fragmentManager = activity?.supportFragmentManager
        val transaction = fragmentManager?.beginTransaction()
        if (!AnimationDisabler.isAnimationsDisabled()) {
            transaction?.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom_slow)
        }
        transaction?.remove(this)?.commitAllowingStateLoss()
    }

    /**
     * The same Bundle goes to both the panel and the viewer page. The viewer's bottom margin
     * equals the panel height, which keeps it above the panel.
     */
    fun showPanel(argument: Bundle?, room: MultiLayerPanel.EntryRoom) {
        val panel = MultiLayerPanel()
        panel.setRootView(rootView)
        panel.setArguments(argument)
        currentPanel = panel

        // The panel height is truncated to Int before it becomes the viewer's bottom margin.
        showViewerWithMargin(panel.getPanelHeight().toInt(), argument)
        addPanelFragment(panel)
        bindPageToPanel()
    }

    fun refreshPanel() {
        // Refreshing means simulating the panel's close button.
        currentPanel.clickCloseButton()
    }

    /**
     * Unlike showTryBeforeBuy, this runs the runnable at once, before hiding the overlay;
     * INVISIBLE keeps its layout space.
     */
    fun hideTryBeforeBuy(runnable: Runnable?) {
        if (runnable != null) {
            runnable.run()
        }
        if (::tryBeforeBuyLayout.isInitialized) {
            tryBeforeBuyLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * Runs after onCreateView, so rootView and view are ready for setupHelpButton and showPanel.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupHelpButton()
        if (activity is EditViewActivity) {
            val fm = (activity as EditViewActivity).getTopToolBar()
            // Replaces the toolbar's task provider with one whose future is already completed.
            fm?.setBeautifierTaskProvider(EmptyTaskProvider())
        }
        val argument = Bundle()
        // Both flags travel in the one Bundle read by the panel and the viewer page.
        argument.putBoolean("KEY_STICKER_LAYER", true)
        argument.putBoolean("KEY_ENTER_ANIMATION", true)
        showPanel(argument, MultiLayerPanel.EntryRoom.ANIMATION)
        FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.Animation).send()
    }

    /**
     * Returns a future already completed with null, so anyone waiting on it resumes at once with
     * no task info.
     */
    class EmptyTaskProvider : BeautifierTaskProvider {
        override fun getTaskFuture(): ListenableFuture<BeautifierTaskInfo> {
            val settableFuture = SettableFuture.create<BeautifierTaskInfo>()
            settableFuture.set(null)
            return settableFuture
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // rootView must be assigned before setupTryBeforeBuy and showPanel read it.
        rootView = inflater.inflate(R.layout.animated_effect_main, container, false)
        setupTryBeforeBuy(rootView)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the shared makeup and beauty modes to UNDEFINED, then clears the current
        // animation and logs the stay time.
        StatusManager.getDefault().setMakeupMode(MakeupMode.UNDEFINED, false)
        StatusManager.getDefault().setBeautyMode(BeautyMode.UNDEFINED)
        AnimatedHelper.clearCurrentApplying()
        YMKFeatureRoomOperationEvent.StayTimeEvent().logSync()
    }

    /**
     * Pairs with enterFeatureRoom in onViewCreated and passes the current session state on
     * leaving.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (activity is EditViewActivity) {
            (activity as EditViewActivity).getFeatureRoomController().leaveFeatureRoom(StatusManager.getDefault().currentSession.currentSessionState)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (activity is EditViewActivity) {
            (activity as EditViewActivity).getFeatureRoomController().enterFeatureRoom()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-checked on every resume, so the overlay is hidden whenever upsell stops being
        // allowed.
        if (!AnimationTrialManager.isUpsellAllowed()) {
            hideTryBeforeBuy(null)
        }
    }

    /**
     * The button is made visible only if the view has it and the tutorial has a post id; otherwise
     * it keeps its layout visibility.
     */
    private fun setupHelpButton() {
        val helpButton = this.view?.findViewById<TintableImageView>(R.id.helpToBc)
        if (helpButton != null && TutorialHelper.hasPostId(tutorialText)) {
            helpButton.visibility = View.VISIBLE
            helpButton.setOnClickListener {
                EditViewActivity.setTutorialOpened(true)
                YMKFeatureRoomOperationEvent.SimpleOperationEvent(YMKFeatureRoomOperationEvent.Operation.TUTORIAL).logSync()
                TutorialHelper.openTutorialPost(requireActivity(), tutorialText)
            }
        }
    }

    private fun addPanelFragment(panelFragment: Fragment) {
        val transaction = childFragmentManager.beginTransaction()
        // replace keeps a single panel in bottomPanelRegion.
        transaction.replace(R.id.bottomPanelRegion, panelFragment)
        transaction.commitAllowingStateLoss()
    }

    /**
     * The runnable is only handed to the web fragment as pending, not run here. The layout is
     * shown even when webFragment is null.
     */
    fun showTryBeforeBuy(runnable: Runnable?) {
        if (webFragment != null) {
            webFragment!!.setPendingRunnable(runnable)
        }
        if (::tryBeforeBuyLayout.isInitialized) {
            tryBeforeBuyLayout.visibility = View.VISIBLE
        }
    }

    fun loadPurchasePreview(previewInfo: IAPStruct.PayloadPreviewInfo) {
        if (webFragment != null) {
            webFragment!!.updatePreviewInfo(previewInfo)
        }
    }

    fun setupTryBeforeBuy(rootView: View) {
        tryBeforeBuyLayout = rootView.findViewById(R.id.tryBeforeBuyView)
        // All four conditions must hold, so a purchased, offline or brand-configured session gets
        // no web overlay.
        if (!IAPInfo.getInstance().checkPurchaseState() && YMKNetworkAPI.isNetworkAvailable() && webFragment == null && !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            webFragment = AnimatedEffectPanel()
            webFragment!!.setAnimatedEffectFragment(this)
            val argument = Bundle()
            argument.putString("WebViewFragment_PARAM_WEB_URL", IAPWebStoreHelper.buildBaseStoreUrl())
            webFragment?.setArguments(argument)
            val transaction = childFragmentManager.beginTransaction()
            // replace keeps one web fragment in its container.
            transaction.replace(R.id.tryBeforeBuyWebFragment, webFragment!!)
            transaction.commitAllowingStateLoss()
        }
    }

    private fun showAnimationViewer(argument: Bundle?, bottomMargin: Int) {
        // view!! throws if called before the fragment's view exists.
        val viewer = view!!.findViewById<View>(R.id.viewerLayout) as RelativeLayout
        viewer.visibility = View.VISIBLE
        val lp = viewer.layoutParams as RelativeLayout.LayoutParams
        lp.bottomMargin = bottomMargin
        viewer.layoutParams = lp
        val transaction = childFragmentManager.beginTransaction()
        val fragment = MultiLayerPage(null)
        fragment.setPlayContainer(rootView.findViewById<View>(R.id.animationPlayContainer))
        fragment.setTakePhotoView(rootView.findViewById<View>(R.id.animationTakePhotoView))
        fragment.setHostFragment(this)
        fragment.arguments = argument
        // add, not replace, so each call places another page in viewerLayout.
        transaction.add(R.id.viewerLayout, fragment)
        transaction.commitAllowingStateLoss()
        currentPage = fragment
    }

    /**
     * False until setupTryBeforeBuy has looked up the layout.
     */
    val isTryBeforeBuyVisible: Boolean
        get() = ::tryBeforeBuyLayout.isInitialized && tryBeforeBuyLayout.visibility == View.VISIBLE

    /**
     * The two checks are independent: the page gets the panel if it is a BaseFragment, and the
     * panel gets the page if it is a MultiLayerPage.
     */
    private fun bindPageToPanel() {
        if (currentPage is BaseFragment) {
            (currentPage as BaseFragment).setPanel(currentPanel)
        }
        if (currentPage is MultiLayerPage) {
            currentPanel.setPage(currentPage as MultiLayerPage)
        }
    }

    /**
     * Only swaps the argument order for showAnimationViewer.
     */
    private fun showViewerWithMargin(margin: Int, argument: Bundle?) {
        showAnimationViewer(argument, margin)
    }

    companion object
}
