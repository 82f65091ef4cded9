/*
 * Hosts a full-screen editing feature whose viewer page sits above a bottom panel, plus a premium
 * upsell button and an optional try-before-buy web panel. onCreateView inflates the layout and may
 * create the try-before-buy child, then onActivityCreated builds the panel, adds the viewer page
 * and sets up the help and premium buttons. Views are looked up through an id-keyed cache that is
 * emptied when the view is destroyed. Premium actions either show the try-before-buy layout with a
 * pending action, when a preview is ready, or fall back to a subscribe dialog.
 */
package app.ids

import android.graphics.Outline
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.SubscriptionPanelEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKFeatureRoomOperationEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.PayloadPreviewInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.TutorialHelper
import analytics2.FeatureRoomPageViewEvent2
import app.privilix.PriviLixPage
import app.dialogs.TryBuyingDialog
import app.effect.slider.SingleLayerPanelFragment
import app.livepreview.PriviLixPanel
import app.ui.AnimationDisabler
import app.util.HangupListeners
import app.util.ResourceUtils
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youperfect.widgetpool.panel.bodytunerpanel.PriviLixSingleLayerPanel
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures
import rx.ErrorConsumers
import app.base.BaseFragment
import intents.ActivityLauncher
import w.TintableImageView
import schedulers.SchedulerProvider

class PriviLixFragment : BaseDialogFragment() {

    /**
     * Inflated in onCreateView and later handed to the panel in setupPriviLixPanel, so
     * onCreateView must run first.
     */
    private lateinit var rootView: View
    private lateinit var currentPanel: SingleLayerPanelFragment
    /**
     * Set only by showViewer; notifyCurrentPage reads it, so it must run after a page has been
     * shown.
     */
    private lateinit var currentPage: Fragment

    /**
     * Views found by getCachedView, keyed by id; emptied in onDestroyView so no view from an old
     * hierarchy is returned.
     */
    var viewCache = mutableMapOf<Int, View?>()

    /**
     * Stays null when setupTryBeforeBuy exits early; isPreviewAvailable and hasPayloadType then
     * report false.
     */
    var tryBeforeBuyFragment: PriviLixPanel? = null
    lateinit var tryBeforeBuyLayout: View

    lateinit var premiumButton : View
    lateinit var shine: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.body_tuner_main, container, false)
        setupTryBeforeBuy(rootView)
        premiumButton = rootView.findViewById(R.id.premiumButtonContainer)
        shine = rootView.findViewById(R.id.premiumShine)
        return rootView
    }

    /**
     * The layout reference is always assigned, but the web child is created only if nothing is
     * purchased, the web store is available, no child exists yet and no brand id is stored. The
     * store URL reaches the child through its arguments bundle.
     */
    fun setupTryBeforeBuy(rootView: View) {
        tryBeforeBuyLayout = rootView.findViewById(R.id.tryBeforeBuyView)
        if (IAPInfo.getInstance().checkPurchaseState()
            || !YMKNetworkAPI.isWebStoreAvailable()
            || tryBeforeBuyFragment != null
            || QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()
        ) {
            return
        }
        tryBeforeBuyFragment = PriviLixPanel()
        tryBeforeBuyFragment!!.setPriviLixFragment(this)
        val args = Bundle()
        args.putString("WebViewFragment_PARAM_WEB_URL", IAPWebStoreHelper.buildBaseStoreUrl())
        tryBeforeBuyFragment!!.arguments = args
        childFragmentManager.beginTransaction().replace(R.id.tryBeforeBuyWebFragment, tryBeforeBuyFragment!!).commit()
    }

    /**
     * The isInitialized check avoids an exception when this is called before onCreateView.
     */
    fun isTryBeforeBuyVisible(): Boolean {
        return this::tryBeforeBuyLayout.isInitialized && tryBeforeBuyLayout.visibility == View.VISIBLE
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    // Looks up a view of this fragment by id and caches it once found.
    fun getCachedView(id: Int): View? {
        return viewCache[id] ?: view?.findViewById<View?>(id)?.let {
                viewCache.put(id, it)
                it
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * If tutorial post ids are already known the help button is set up now; otherwise it is set up
     * once they refresh on the main thread, with the subscription held through addDisposable.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val tutorialKey = getTutorialKey()
        if (TutorialHelper.hasPostId(tutorialKey)) {
            setupHelpButton()
        } else {
            addDisposable(TutorialHelper.refreshPostIds().observeOn(SchedulerProvider.mainThread())
                    .subscribe({ onTutorialReady(this, it) }, ErrorConsumers.errorLogger))
        }
        setupPriviLixPanel()

        FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.PriviLix).send()
        setupPremiumButton()
        Stylist.setBeautyMode(BeautyMode.UNDEFINED)
    }

    /**
     * Nothing is shown for users who have purchased, for the China store or on the ymk4b platform;
     * the button then stays in its layout state and the shine animation never starts.
     */
    fun setupPremiumButton() {
        if (IAPInfo.getInstance().checkPurchaseState()
            || StoreProvider.CURRENT.isChina
            || PackageUtils.isYmk4bPlatform()
        ) {
            return
        }
        premiumButton.setOnClickListener { v: View? -> onPremiumButtonClicked(this, v) }
        premiumButton.setVisibility(View.VISIBLE)
        // Clips the button to a rounded rectangle of its own current width and height, with the
        // t12dp dimension as radius.
        premiumButton.setOutlineProvider(object : ViewOutlineProvider() {

            override fun getOutline(view: View?, outline: Outline?) {
                outline?.setRoundRect(0,
                    0,
                    getPremiumButton(this@PriviLixFragment).getWidth(),
                    getPremiumButton(this@PriviLixFragment).getHeight(),
                    ResourceUtils.getDimension(R.dimen.t12dp)
                )
            }
        })
        premiumButton.setClipToOutline(true)
        startShineAnimation()
    }

    /**
     * The panel's height becomes the viewer's bottom margin, so the viewer sits above the panel;
     * the page must exist before notifyCurrentPage runs.
     */
    fun setupPriviLixPanel() {
        val panel = PriviLixSingleLayerPanel()
        panel.setRootView(rootView)
        currentPanel = panel
        val togglePanelHeight = panel.getPanelHeight()
        showViewerWithMargin(togglePanelHeight, null)
        showBottomPanel(panel)
        notifyCurrentPage()
    }

    /**
     * Gives the page the current panel only when the page is a BaseFragment.
     */
    fun notifyCurrentPage() {
        if (currentPage is BaseFragment) {
            (currentPage as BaseFragment).setPanel(currentPanel)
        }
    }

    fun getTutorialKey(): String {
        return TutorialHelper.getButtonId(getBeautyMode())
    }

    fun getBeautyMode(): BeautyMode {
        return BeautyMode.BODY_TUNER
    }

    /**
     * Shows the button only if it exists in the layout and a post id exists for this beauty mode's
     * tutorial key.
     */
    fun setupHelpButton() {
        val tutorialButton: TintableImageView? = getCachedView(ViewIds.helpToBc) as TintableImageView?
        if (tutorialButton != null && TutorialHelper.hasPostId(getTutorialKey())) {
            tutorialButton.visibility = View.VISIBLE
            tutorialButton.setOnClickListener { v: View? -> onTutorialClicked(this, v) }
        }
    }

    /**
     * The viewer's parent layout params must be RelativeLayout.LayoutParams or the cast fails. The
     * page is added, not replaced, so each call stacks another page into viewerLayout.
     */
    fun showViewer(args: Bundle?, marginBottom: Int) {
        getCachedView(ViewIds.viewerLayout)!!.visibility = View.VISIBLE
        val viewerLayoutParams = getCachedView(ViewIds.viewerLayout)!!.layoutParams as RelativeLayout.LayoutParams
        viewerLayoutParams.bottomMargin = marginBottom
        getCachedView(ViewIds.viewerLayout)!!.layoutParams = viewerLayoutParams
        val page: Fragment = PriviLixPage()
        (page as PriviLixPage).setParentFragment(this)
        page.setArguments(args)
        childFragmentManager.beginTransaction().add(R.id.viewerLayout, page).commit()
        currentPage = page
    }

    fun showViewerWithMargin(marginBottom: Int, args: Bundle?) {
        showViewer(args, marginBottom)
    }



    /**
     * A null panel throws here.
     */
    fun showBottomPanel(panel: Fragment?) {
        childFragmentManager.beginTransaction().replace(R.id.bottomPanelRegion, panel!!).commit()
    }

    /**
     * Toolbars are restored only while an EditViewActivity is alive; the removal is skipped when
     * there is no activity. The slide-out animation is used unless animations are disabled, and
     * the panel's currentFeature is reset to empty.
     */
    fun closePanel() {
        val activity: FragmentActivity? = activity
        if (HangupListeners.isActivityAlive(activity) && activity is EditViewActivity) {
            activity.onFeaturePanelClosed()
            activity.restoreTopToolbar()
            activity.restoreBottomToolbar()
        }
        val transaction = activity?.supportFragmentManager?.beginTransaction()
        val noAnimation: Boolean = AnimationDisabler.isAnimationsDisabled()
        if (!noAnimation) {
            transaction?.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom_slow)
        }
        transaction?.remove(this@PriviLixFragment)?.commit()
        PriviLixSingleLayerPanel.currentFeature = ""
    }

    fun resetCurrentPanel() {
        currentPanel.isSingleLayerOnly()
    }

    /**
     * Clearing the animation stops the infinitely repeating shine started by startShineAnimation.
     */
    fun hidePremiumButton() {
        premiumButton.visibility = View.GONE
        shine.clearAnimation()
    }

    /**
     * Hides the button if a purchase finished while the fragment was paused, such as after
     * returning from the web store.
     */
    override fun onResume() {
        super.onResume()
        if (IAPInfo.getInstance().checkPurchaseState()) {
            if (premiumButton.visibility == View.VISIBLE) {
                hidePremiumButton()
            }
        }
    }

    /**
     * Resets the makeup and beauty modes and sends the stay-time event when the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        StatusManager.getInstance().setMakeupMode(MakeupMode.UNDEFINED, false)
        StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED)
        YMKFeatureRoomOperationEvent.StayTimeEvent().send()
    }

    /**
     * True only when the try-before-buy child exists, its web function reports ready and its
     * preview info has a non-empty type.
     */
    fun isPreviewAvailable(): Boolean {
        return tryBeforeBuyFragment != null
                && (tryBeforeBuyFragment!!.isWebFunctionReady
                        && hasPayloadType())
    }

    fun hasPayloadType(): Boolean {
        if (tryBeforeBuyFragment != null) {
            val previewInfo: PayloadPreviewInfo? = tryBeforeBuyFragment!!.previewInfo
            return previewInfo != null
                    && !TextUtils.isEmpty(previewInfo.type)
        }
        return false
    }

    fun startIapWebStoreFor(consultationType: String?) {
        ActivityLauncher.startIapWebStore(requireActivity(), IAPWebStoreHelper.buildPremiumPageUrl(consultationType))
    }

    /**
     * Slides the shine horizontally from the t_40dp to the t120dp offset over 1000 ms, after a
     * 1000 ms start offset, repeating without end until hidePremiumButton clears it.
     */
    fun startShineAnimation() {
        val translateAnimation = TranslateAnimation(
            ResourceUtils.getDimension(R.dimen.t_40dp),
            ResourceUtils.getDimension(R.dimen.t120dp),
            0f, 0f)
        translateAnimation.setDuration(1000L)
        translateAnimation.startOffset = 1000L
        translateAnimation.repeatCount = TranslateAnimation.INFINITE
        shine.startAnimation(translateAnimation)
    }

    /**
     * Subscribe opens the web store, while close runs the pending action, if any, without a
     * purchase.
     */
    fun showSubscribeDialog(pendingRunnable: Runnable?) {
        val tryBuyingDialog = TryBuyingDialog(requireActivity())
        tryBuyingDialog.setDescription(ResourceUtils.getString(R.string.free_trial_feature_subscribe_to_unlock))
        if (IAPUtils.shouldShowSubscribeNow()) {
            tryBuyingDialog.setSubscribeText(ResourceUtils.getString(R.string.iap_subscribe_now))
        }
        tryBuyingDialog.setSubscribeClickListener { v: View? ->
            onPanelTrialClicked(this, v)  // no pendingRunnable, go to web store to subscribe
        }
        tryBuyingDialog.setCloseClickListener { view: View ->
            onTrialUnlockClicked(pendingRunnable, view)
        }
        tryBuyingDialog.show()
    }

    /**
     * With a ready preview, the pending action is passed to the web child and its layout is made
     * visible; otherwise the subscribe dialog shows. The subscription panel event is sent in both
     * cases.
     */
    fun applyPremiumAction(pendingRunnable: Runnable?) {
        if (isPreviewAvailable()) {
            tryBeforeBuyFragment!!.setPendingRunnable(pendingRunnable)
            if (this::tryBeforeBuyLayout.isInitialized) {
                tryBeforeBuyLayout.visibility = View.VISIBLE
            }
        } else {
            showSubscribeDialog(pendingRunnable)
        }
        SubscriptionPanelEvent.Builder().withPage("photoedit_body_tuner_panel").send()
    }

    /**
     * The end action runs before the layout hides; INVISIBLE keeps the layout's space.
     */
    fun hideTryBeforeBuyLayout(tryBeforeBuyEndRunnable: Runnable?) {
        tryBeforeBuyEndRunnable?.run()
        if (this::tryBeforeBuyLayout.isInitialized) {
            tryBeforeBuyLayout.visibility = View.INVISIBLE
        }
    }

    fun applyPayloadPreview(previewInfo: PayloadPreviewInfo) {
        tryBeforeBuyFragment?.updatePreviewInfo(previewInfo)
    }

    /**
     * Static handlers that take the fragment explicitly; the two web store handlers differ only in
     * the consultation type string they pass.
     */
    companion object {
        fun onTutorialReady(thisRef: PriviLixFragment, it: Map<String, Long>) {
            thisRef.setupHelpButton()
        }

        fun onPremiumButtonClicked(parent: PriviLixFragment, view: View?) {
            parent.startIapWebStoreFor("photoedit_body_tuner_button")
        }

        fun onPanelTrialClicked(parent: PriviLixFragment, view: View?) {
            parent.startIapWebStoreFor("photoedit_body_tuner_panel")
        }

        fun getPremiumButton(parent: PriviLixFragment): View {
            return parent.premiumButton
        }

        fun onTutorialClicked(parent: PriviLixFragment, view: View?) {
            EditViewActivity.setTutorialOpened(true)
            YMKFeatureRoomOperationEvent.SimpleOperationEvent(YMKFeatureRoomOperationEvent.Operation.TUTORIAL).send()
            TutorialHelper.openTutorialPost(parent.requireActivity(), parent.getTutorialKey())
        }

        fun onTrialUnlockClicked(pendingRunnable: Runnable?, v: View) {
            pendingRunnable?.run()
        }
    }
}
