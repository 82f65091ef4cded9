/*
 * Displays a finished aging result, either a looping video or a still image, in a dialog fragment
 * with a share list, a watermark upgrade link and an optional banner ad. onCreateView inflates the
 * layout first, because every lazy view lookup reads rootView, and then sets up the premium
 * observer, the ad, the click handlers, the share adapter, the ibon request, the result view and
 * the watermark size. Pausing, resuming and destroying the fragment pause, resume and release the
 * ad, and each resume asks the view model for a fresh premium status. Each premium emission passes
 * through onPremiumStatusChanged, which hides the ad and watermark and compares against the stored
 * isPremium.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.VideoView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import app.appinfo.PfCommons
import app.content.IbonSupport
import intents.ActivityLauncher
import app.ids.BaseDialogFragment
import app.util.ResourceUtils
import app.util.StringUtils2

import aging.AgingPreviewViewModelFactory

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKAgingSharePageEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdConfig
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.viewmodel.AgingPreviewViewModel

import com.bumptech.glide.Glide
import com.torletro.beautycircle.utility.CheckerHolder
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.lanroRel.PFAdLoader
import com.lanroRel.PFAdViewResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import share.ui.ShareListAdapter

import w.dialogs.AlertDialog

/**
 * Shows the aging result with a share menu and a top ad.
 */
class AgingShareFragment(private val mimeType: String, val mediaUriString: String, private val isBeforeAfter: Boolean): BaseDialogFragment() {

    /**
     * Assigned in onCreateView; every lazy view below dereferences it, so touching any of them
     * before inflation throws.
     */
    private lateinit var rootView: View
    /**
     * Null until the first premium emission, so that first value can never count as a change from
     * free to premium.
     */
    private var isPremium: Boolean? = null
    /**
     * Stays null when ads are off and is reset to null on release; initTopAd creates a controller
     * only while this is null.
     */
    private var adView:  AdController2? = null
    /**
     * Created in setupShareMenu; both the share click listener and refreshShareMenu use it, so
     * setupShareMenu must run before either fires.
     */
    private lateinit var shareItemAdapter: ShareListAdapter

    /**
     * Scoped to this fragment through ViewModelProvider(this, ...), so the instance is kept only
     * as long as this fragment's view model store.
     */
    private val viewModel by lazy {
        val globals = Globals.getInstance()
        val factory = AgingPreviewViewModelFactory(globals)
        ViewModelProvider(this, factory)[AgingPreviewViewModel::class.java]
    }

    private val backButton by lazy {
        rootView.findViewById<ImageView>(R.id.topToolBarBackBtn)
    }

    private val homeButton by lazy {
        rootView.findViewById<ImageView>(R.id.homeButton)
    }

    private val resultImageView by lazy {
        rootView.findViewById<ImageView>(R.id.resultImage)
    }

    private val resultVideoView by lazy {
        rootView.findViewById<VideoView>(R.id.resultVideo)
    }

    private val waterMarkView by lazy {
        rootView.findViewById<View>(R.id.watermark)
    }

    private val watermarkPosition by lazy {
        rootView.findViewById<View>(R.id.watermarkPosition)
    }

    /**
     * The click listener is installed by the lazy lookup itself, so it exists from the first
     * access in setupShareMenu onward.
     */
    private val shareMenu by lazy {
        rootView.findViewById<ListView>(R.id.shareMenu).also { listView ->
            listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                if (StringUtils2.isEmpty(mediaUriString)) return@OnItemClickListener

                // Reached only with a non-empty URI; each tap then marks the activity intent, logs
                // a SHARE event and shares, in that order.
                ActivityLauncher.setTimeMachinePosting(activity?.intent)

                YMKAgingSharePageEvent.Builder(YMKAgingSharePageEvent.Operation.SHARE).log()

                // Shares a one-element list holding the parsed result URI through the entry at the
                // tapped position.
                shareItemAdapter.shareAt(position , listOf(Uri.parse(mediaUriString)))
            }
        }
    }

    private val adCloseButton by lazy {
        rootView.findViewById<ImageView>(R.id.adCloseButton)
    }

    private val shareAdContainer by lazy {
        rootView.findViewById<RelativeLayout>(R.id.shareAdContainer)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_aging_share, container, false)

        // Observing before the views are set up works because LiveData delivers only once the view
        // lifecycle is started, after this method has returned.
        observeViewModel()
        initTopAd()
        setupClickListeners()
        setupShareMenu()
        // Runs after setupShareMenu, so a quick result from the request finds shareItemAdapter
        // already assigned.
        initIbon()
        setupResultView()
        adjustWatermarkHeight()

        return rootView
    }

    override fun onDestroy() {
        // activity may already be null here, in which case null is passed on.
        ActivityLauncher.removePostSource(activity?.intent)
        super.onDestroy()

        // Runs after super.onDestroy; it still reaches shareAdContainer because rootView is never
        // cleared.
        releaseTopAd()
    }

    override fun onPause() {
        super.onPause()
        // In setAdActive, true means pause, so leaving the page pauses the ad and resuming passes
        // false.
        setAdActive(true);
    }

    override fun onResume() {
        super.onResume()
        setAdActive(false);
        // Refreshed on every resume, so a purchase made in the web store opened by the watermark
        // or ad close button is picked up on return.
        viewModel.refreshPremiumStatus()

        YMKAgingSharePageEvent.Builder(YMKAgingSharePageEvent.Operation.PAGE_VIEW).log()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private fun onBackClick(v: View) {
        // Only an AgingPreviewActivity host showing an exact "video/mp4" result gets the extra
        // reset before dismissal.
        if (activity is AgingPreviewActivity && "video/mp4" == mimeType ) {
            (activity as AgingPreviewActivity).hideImageAndDisableSeekBar()
        }
        dismiss()
    }

    private fun onHomeClick(v: View) {
        // CLEAR_TOP brings an existing LauncherActivity forward and drops activities above it;
        // this fragment does not dismiss itself.
        val intent = Intent(activity, LauncherActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activity?.startActivity(intent)
    }

    private fun onWatermarkClick(v: View) {
        // The "aging_share_watermark" tag, unlike "aging_share_ad" below, marks which control
        // opened the premium page.
        ActivityLauncher.startIapWebStore(activity, IAPWebStoreHelper.buildPremiumPageUrl("aging_share_watermark"))
    }

    private fun onAdRemoveClick(v: View) {
        ActivityLauncher.startIapWebStore(activity, IAPWebStoreHelper.buildPremiumPageUrl("aging_share_ad"))
    }

    private fun onVideoPrepared(mp: MediaPlayer) {
        // Playback starts only after preparation, and looping is then set on the prepared
        // MediaPlayer.
        resultVideoView.start()
        mp.setLooping(true)
    }

    private fun refreshAdAfterLoad(adView: AdController2) {
        // Loads again and clears the fallback, so this fallback runs at most once.
        adView.loadAd()
        adView.setFallbackAction(null)
    }

    private fun refreshShareMenu(visible: Boolean) {
        // A false setting leaves the share list untouched.
        if (visible) shareItemAdapter.refresh()
    }

    private fun onIbonError(throwable: Throwable) {
        Log.errorThrowable(TAG, "initIbon() error!", throwable)
    }


    /**
     * Only the ad and watermark are hidden; the result image or video stays on screen.
     */
    private fun hideResultViews() {
        shareAdContainer.visibility = View.GONE
        adCloseButton.visibility = View.GONE
        waterMarkView.visibility = View.GONE
    }

    private fun initIbon() {
        // The subscription is passed to addDisposable; success refreshes the share list and errors
        // are only logged.
        addDisposable(IbonSupport.requestIbonSetting()
            .subscribe(
                { isVisible: Boolean -> refreshShareMenu(isVisible) }
                , { throwable: Throwable -> onIbonError(throwable) }
            )
        )
    }

    private fun setupShareMenu() {
        shareItemAdapter = ShareListAdapter(activity, mimeType, true)
        shareMenu.adapter = shareItemAdapter
    }

    private fun setupClickListeners() {
        backButton.setOnClickListener(this::onBackClick)
        homeButton.setOnClickListener(this::onHomeClick)
        waterMarkView.setOnClickListener(this::onWatermarkClick)
        adCloseButton.setOnClickListener(this::onAdRemoveClick)
    }

    private fun setupResultView() {
        // Only an exact "video/mp4" takes the video branch; any other mime type, including other
        // video types, is shown as an image.
        if ("video/mp4" == mimeType) {
            resultVideoView.visibility = View.VISIBLE
            resultImageView.visibility = View.GONE
            resultVideoView.setVideoURI(Uri.parse(mediaUriString))
            resultVideoView.setOnPreparedListener(this::onVideoPrepared)
        }
        else {
            resultImageView.visibility = View.VISIBLE
            resultVideoView.visibility = View.GONE
            resultImageView.setImageURI(Uri.parse(mediaUriString))
            Glide.with(requireActivity()).load(Uri.parse(mediaUriString)).into(resultImageView);
        }
    }

    private fun initTopAd() {
        if (adView == null) {
            // When either check fails no controller is made, adView stays null and the ad views
            // keep their layout state.
            if (!CheckerHolder.isChecked() && AdController.isAdEnabled()) {
                val adView2 = AdController2(AdConfig.createShareBannerParams(), requireActivity())
                adView2.setListener(object : PFAdLoader.Listener {
                    override fun onAdLoaded(i: Int) {
                        // The loader callback is moved onto the main thread inside lifecycleScope
                        // before any view is touched.
                        this@AgingShareFragment.lifecycleScope.launch(Dispatchers.Main) {
                            val viewResult = adView2.renderAdView(shareAdContainer, null)
                            if (viewResult.view == null) {
                                // The container is hidden only if no earlier ad is in it, so a
                                // previously rendered ad stays visible.
                                if (shareAdContainer.childCount <= 0) {
                                    shareAdContainer.visibility = android.view.View.GONE
                                    adCloseButton.visibility = android.view.View.GONE
                                }

                                if (PFAdViewResult.ViewError.AD_EXPIRED == viewResult.error) {
                                    // An expired ad triggers a fresh load, which calls onAdLoaded
                                    // again on success.
                                    adView2.loadAd()
                                }
                            }
                            else {
                                shareAdContainer.let { layout ->
                                    layout.removeAllViews()
                                    layout.addView(viewResult.view)
                                    layout.post { layout.visibility = View.VISIBLE }
                                }
                                // The close button leads to the premium page, so it is shown only
                                // when in-app purchase is enabled.
                                if (!PackageUtils.isIapDisabled()) {
                                    adCloseButton.visibility = android.view.View.VISIBLE
                                }
                            }
                        }
                    }

                    override fun onAdClick(i: Int) {

                    }

                    override fun onAdFailed(i: Int) {
                        // Every failure immediately requests another load.
                        adView2.loadAd()
                    }

                    override fun onAdClosed() {

                    }
                })

                adView2.loadAd()

                // No ad available yet: retry once when allowed
                if (adView2.adInstance == null) {
                    // The fallback is installed only when no ad instance exists right after loadAd
                    // and the cache needs a query.
                    if (AdController.isAdsCacheNeedQuery()) {
                        adView2.setFallbackAction {
                            refreshAdAfterLoad(adView2)
                        }
                    }
                }

                adView = adView2
            }
        }
    }

    private fun releaseTopAd() {
        // The local copy allows a smart cast of the mutable property to non-null.
        val adView = adView
        if (adView != null) {
            shareAdContainer.removeAllViews()
            shareAdContainer.visibility = View.GONE
            adView.destroy()
        }

        // Cleared even when no controller existed, so setAdActive becomes a no-op and initTopAd
        // could build a new one.
        this.adView = null
    }

    private fun setAdActive(active: Boolean) {
        if (active) {
            adView?.pause();
        }
        else {
            adView?.resume();
        }
    }

    /**
     * Sizes the watermark position view to 15% of the preview height and shows it only for
     * before/after results.
     */
    private fun adjustWatermarkHeight() {
        val videoHeight = ResourceUtils.getDimension(R.dimen.t330dp)

        watermarkPosition.let {
            // Fifteen percent of the dimension, truncated by toInt; for example 660 px gives 99
            // px.
            it.layoutParams.height = (videoHeight * 0.15f).toInt()
            it.invalidate()
            it.requestLayout()
            it.visibility = if (isBeforeAfter) View.VISIBLE else View.GONE
        }
    }

    private fun onWatermarkDialogOk(di: DialogInterface, i: Int) {
    }

    private fun onPremiumStatusChanged(isPremium: Boolean) {
        // The notice shows only when a stored false is followed by true; a first emission (stored
        // null) or true to true skips it.
        this.isPremium?.let {
            if (!it) {
                if (isPremium) {
                    activity?.let { activity ->
                        AlertDialog.StyledBuilder(activity)
                            .setMessage(PfCommons.getAppContext().getString(R.string.aging_remove_watermark_after_subscribe))
                            .setPositiveButtonRes(R.string.dialog_Ok) { di, i -> onWatermarkDialogOk(di, i) }
                            .show()
                    }
                }
            }
        }

        // Hiding happens on every premium emission, while false never makes the views visible
        // again.
        if (isPremium) {
            hideResultViews()
        }

        // Stored after the comparison so the next emission is compared with this value.
        this.isPremium = isPremium
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed.
        viewModel.premiumStatus.observe(viewLifecycleOwner) { isPremium -> onPremiumStatusChanged(isPremium) }
    }

    companion object {
        private const val TAG = "AgingShareFragment"
    }
}
