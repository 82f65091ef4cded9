/*
 * Drives the screen that previews an aged face and saves it as a photo, a cropped before/after
 * picture, a four-age grid or a seven-second video. The cached aging response from AiAgingUtils
 * supplies the age list, the detected bucket index and the raw age, and every drawing call reads
 * it again. The view model holds the selected mode, premium state, trial count and save status,
 * and the activity redraws when these LiveData values change. Saving renders AgingImageView into a
 * bitmap or encoder frames on an io thread, writes to MediaStore or SD card uris, and then opens a
 * challenge post or the share fragment on the main thread.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import aging.AgingFeatureGate
import aging.AgingPreviewViewModelFactory
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKAgingAnalysisPageEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.AiAgingUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdConfig
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.viewmodel.AgingPreviewViewModel
import app.editflow.Session
import com.torletro.beautycircle.Intents
import com.torletro.beautycircle.controller.activity.ChallengeActivity
import com.torletro.beautycircle.model.network.NetworkEvent
import com.torletro.beautycircle.utility.CheckerHolder
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.makeramen.roundedimageview.RoundedImageView
import com.pf.common.android.PackageUtils
import com.pf.common.io.IO
import com.pf.common.utility.Log
import com.pf.common.utility.UriUtils
import com.lanroRel.PFAdLoader
import com.lanroRel.PFAdViewResult
import app.appinfo.PfCommons
import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.media2.VideoEncoder
import android.provider.MediaStore
import intents.ActivityLauncher
import rx.ErrorConsumers
import app.util.BitmapUtils
import app.util.ResourceUtils
import app.util.StringUtils2
import w.AgingDrawable
import w.AgingImageView
import w.AgingSeekBar
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Calendar

/**
 * The activity is the only owner of the preview views, the banner ad, the share fragment and the
 * mode state. The view model is created lazily and lives in this activity's ViewModelStore.
 */
class AgingPreviewActivity : BaseFragmentActivity() {

    /**
     * The companion holds values that need no activity instance, so tests and the encoder loop can
     * use them directly.
     */
    companion object {

        /**
         * The temporary video path is built once per process from the aging download folder. Every
         * export encodes into this one hidden file before it is copied to its public place.
         */
        private val tempVideoPath = DownloadFolderHelper.getAiAgingFolder() + "/.AiAging.tmp"

        /**
         * The result is totalDuration / ageRange / 2, passed on together with 66 to maxOf. For
         * ages 12 to 70 the range is 58, so the first value is 7000 / 58 = 120, then 120 / 2 = 60.
         * minAge must differ from maxAge, because equal ages make the Long division throw
         * ArithmeticException.
         */
        fun calculateFrameDuration(minAge: Int, maxAge: Int): Long {
            // The same 7000 ms total appears again in encodeVideoFrames, exportVideoToTemp and
            // renderVideoFrame, so changing the video length means changing all four places.
            val totalDuration = 7000L
            val ageRange = maxAge - minAge
            return maxOf(totalDuration / ageRange / 2, 66L)
        }
    }

    /**
     * The year is read once per activity instance. computeTargetAge and showBeforeAfter use it as
     * the base that aging offsets are added to.
     */
    private val currentYear by lazy { Calendar.getInstance().get(Calendar.YEAR) }
    /**
     * The view lookups are lazy because findViewById only works after setContentView in onCreate.
     */
    private val agingSeekBar: AgingSeekBar by lazy { findViewById(R.id.agingSeekBar) }
    private val agingImageView: AgingImageView by lazy { findViewById(R.id.agingImageView) }
    /**
     * The field stays null until initTopAd creates a banner and goes back to null in releaseTopAd.
     * The pause and resume calls use ?. so they do nothing when no ad exists.
     */
    private var topAd: AdController2? = null
    /**
     * The flag guards ensureExportStarted, so one free trial is used at most once per activity
     * instance, however many times the user saves.
     */
    private var isExportStarted: Boolean = false
    /**
     * The list index matches the mode index used by currentPosition: 0 single photo, 1
     * before/after, 2 grid, 3 video. setupClickListeners and updateModeSelection depend on this
     * order.
     */
    private val modeButtonList by lazy {
        listOf(
            findCachedView(R.id.gridModeContainer1) as ConstraintLayout,
            findCachedView(R.id.gridModeContainer2) as ConstraintLayout,
            findCachedView(R.id.gridModeContainer3) as ConstraintLayout,
            findCachedView(R.id.gridModeContainer4) as ConstraintLayout
        )
    }

    /**
     * The borders run parallel to modeButtonList, and updateModeSelection shows the border at the
     * same index as the selected button.
     */
    private val modeBorderList by lazy {
        listOf(
            findCachedView(R.id.modeImage1Border)!!,
            findCachedView(R.id.modeImage2Border)!!,
            findCachedView(R.id.modeImage3Border)!!,
            findCachedView(R.id.modeImage4Border)!!
        )
    }

    /**
     * The preview width in pixels, recorded by the layout listener while the mode is not
     * before/after. setPreviewWidth brings it back when the user leaves the full-screen-width
     * before/after layout. It is 0 until the first such layout.
     */
    private var containerWidth: Int = 0
    /**
     * The fragment is kept so that handleBackPress can dismiss it before any navigation happens.
     */
    private var shareFragment: AgingShareFragment? = null
    /**
     * The first element of the response's ages, or 12 when no response exists. An empty ages list
     * makes first() throw NoSuchElementException.
     */
    private val minAge: Int by lazy { AiAgingUtils.currentResponse()?.ages?.first() ?: 12 }
    /**
     * The last element of ages, or 70 without a response. It is evaluated once, so later changes
     * to the response do not move the range.
     */
    private val maxAge: Int by lazy { AiAgingUtils.currentResponse()?.ages?.last() ?: 70 }
    /**
     * This is filled from the showTipHandAnimation LiveData, not from premiumStatus. The seek bar
     * listener reads it only to decide whether to show the tip hand.
     */
    private var isPremium: Boolean = false
    /**
     * This is set from the IS_FROM_AGING_CAM extra in onCreate. It makes back simply finish
     * instead of starting the launcher.
     */
    private var isFromAgingCam: Boolean = false

    /**
     * Back is handled in order of priority: an open share fragment closes first and consumes the
     * press, then a challenge origin, then the aging camera, and otherwise the launcher.
     */
    override fun handleBackPress() {
        // Dismissing and clearing the reference keeps a second back press from acting on a
        // fragment that is already gone.
        if (shareFragment != null) {
            shareFragment?.dismiss()
            shareFragment = null
            return
        }
        val eventType = intent?.getStringExtra("EventType")
        val eventId = intent?.getStringExtra("EventId")
        // Both extras are needed for the challenge branch. eventId must be a decimal number
        // because toLong throws NumberFormatException otherwise.
        if ("challenge" == eventType && !eventId.isNullOrEmpty()) {
            val redirectUrl = NetworkEvent.getChallengeUrl(eventId.toLong(), null, null)
            Intent().apply {
                setClass(this@AgingPreviewActivity, ChallengeActivity::class.java)
                // NEW_TASK together with CLEAR_TASK makes the challenge page the root of a fresh
                // task, so this screen and its siblings do not stay behind it.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra("RedirectUrl", redirectUrl)
                putExtra("ChallengeId", eventId)
                startActivity(this)
            }
            finish()
        } else if (isFromAgingCam) {
            finish()
        } else {
            // Any other entry point returns to the launcher before this activity finishes.
            ActivityLauncher.startLauncher(this)
            finish()
        }
    }

    /**
     * The factory passes the Application, so the view model does not hold this activity.
     */
    private val viewModel: AgingPreviewViewModel by lazy {
        val application = this.application
        val factory = AgingPreviewViewModelFactory(application)
        ViewModelProvider(this, factory)[AgingPreviewViewModel::class.java]
    }


    /**
     * The order matters: the layout must exist before any findCachedView call, and the click
     * listeners must be set before initSeekBarState performs a click on the before/after button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The call passes null instead of savedInstanceState, so no saved state reaches the base
        // class and the screen always starts fresh.
        super.onCreate(null)
        setContentView(R.layout.activity_aging_preview)
        isFromAgingCam = intent?.getBooleanExtra("IS_FROM_AGING_CAM", false) ?: false
        // The free trial count is refreshed before the observers read remainingFreeTrials in
        // observeViewModel.
        PremiumFeatureFreeTrialUtils.refreshFreeTrialCount()
        initTopAd()
        setupClickListeners()
        updateWatermarkHeight()

        // The observers are registered before initSeekBarState, so the simulated click on mode 1
        // already updates the watermark and the selection borders through currentPosition.
        observeViewModel()
        initSeekBarState()
    }

    /**
     * The file name comes from Exporter's date format applied to the current time, and the
     * extension is fixed to .mp4 inside the video folder.
     */
    private fun createVideoFilePath(): String {
        val formatter = Exporter.getFileNameFormat()
        val timestamp = formatter.format(System.currentTimeMillis())
        return "${Exporter.getVideoFolder()}/${timestamp}.mp4"
    }

    /**
     * Everything that gates free users is removed: the banner, its close button, the trial toast,
     * the black glass and the watermark. The Done button is enabled again.
     */
    private fun applyPremiumState() {
        (findCachedView(R.id.previewAdContainer) as RelativeLayout).visibility = View.GONE
        (findCachedView(R.id.adCloseButton) as RoundedImageView).visibility = View.GONE
        (findCachedView(R.id.freeTrialFakeToastContainer) as LinearLayout).visibility = View.GONE
        // Enable save button and hide black glass
        (findCachedView(R.id.blackGlass) as ConstraintLayout).visibility = View.GONE
        (findCachedView(R.id.topToolBarDoneBtn) as TextView).isEnabled = true
        // The preview is redrawn only when a watermark is drawn, so the image loses it at once.
        if (agingImageView.hasWatermark()) {
            agingImageView.resetPreview()
        }
        findCachedView(R.id.watermark)!!.setVisibility(View.GONE)
    }

    /**
     * The first successful photo or video export uses one free trial through the view model. Later
     * exports from the same instance skip it.
     */
    private fun ensureExportStarted() {
        if (!isExportStarted) {
            viewModel.useFreeTrial()
            isExportStarted = true
        }
    }

    /**
     * With a response, the image is given the age list, the detected bucket age and the raw age,
     * and the before/after mode is selected by simulating a click.
     */
    private fun initSeekBarState() {
        // Initialize the preview image with the detected aging result
        val state = AiAgingUtils.currentResponse()
        if (state != null) {
            // ages[agdIdx] is the bucket that matches the detected face. It is passed separately
            // from the raw age, which may fall outside the list.
            agingImageView.setAgeRange(state.ages, state.ages[state.agdIdx], state.age, true)
            // Simulate the "Before after" button click (index 1)
            (findCachedView(R.id.gridModeContainer2) as ConstraintLayout).performClick()
        }

        // Remember the preview width outside of before/after mode
        agingImageView.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (viewModel.currentPosition.value != 1) {
                // Widths measured in mode 1 are skipped because setPreviewWidth(true) stretches
                // the view to the screen width there.
                containerWidth = right - left
            }
        }
    }

    /**
     * Five view model channels are wired here: tip hand, mode, premium, remaining trials and save
     * status. Only the first removes its observer after one value.
     */
    private fun observeViewModel() {
        viewModel.apply {
            loadShowTipHandAnimation()
            // An anonymous Observer is used instead of a lambda so it can remove itself with
            // `this` after the first value.
            showTipHandAnimation.observe(this@AgingPreviewActivity, object : Observer<Boolean> {
                override fun onChanged(shouldAnimate: Boolean) {
                    // The received value is stored in isPremium and then used by initSeekBarStatic
                    // to decide whether the tip hand may show.
                    isPremium = shouldAnimate
                    initSeekBarStatic()
                    // Removing the observer means initSeekBarStatic runs once, even if
                    // showTipHandAnimation changes later.
                    this@apply.showTipHandAnimation.removeObserver(this)
                }
            })
            currentPosition.observe(this@AgingPreviewActivity) { selectedIndex ->
                updateModeSelection(selectedIndex)
                // The watermark area is only visible in before/after mode.
                if (selectedIndex == 1) {
                    findCachedView(R.id.watermarkPosition)!!.visibility = View.VISIBLE
                } else {
                    findCachedView(R.id.watermarkPosition)!!.visibility = View.GONE
                }
            }

            // Premium hides every paywall element. Otherwise the trial toast shows only while
            // AgingFeatureGate reports cloud quota.
            premiumStatus.observe(this@AgingPreviewActivity) { premium ->
                if (premium) {
                    applyPremiumState()
                } else {
                    (findCachedView(R.id.freeTrialFakeToastContainer) as LinearLayout).visibility =
                        if (AgingFeatureGate.hasAgingCloudQuota()) View.VISIBLE else View.GONE
                }
            }
            // The remaining trials are read once and not observed, so a later change does not
            // update the toast or the black glass on this screen. A null value skips both.
            val trialToastString = remainingFreeTrials.value
            trialToastString?.let {
                updateTrialToast(it)
                // With no trials left and aging still available, saving is blocked: Done is
                // disabled and the black glass with its unlock button is shown. A later premium
                // value undoes this in applyPremiumState.
                if (it <= 0 && AgingFeatureGate.isAgingAvailable()) {
                    (findCachedView(R.id.topToolBarDoneBtn) as TextView).isEnabled = false
                    (findCachedView(R.id.blackGlass) as ConstraintLayout).visibility = View.VISIBLE
                    val blackGlassDescriptionText = findCachedView(R.id.blackGlassDescription) as TextView
                    // The singular string is used when the export value is 1 or less. Both strings
                    // take the value as their format argument.
                    blackGlassDescriptionText.text = getString(
                        if (CloudExportHelper.agingExportValue <= 1) {
                            R.string.aging_black_glass_description1
                        } else {
                            R.string.aging_black_glass_description
                        }, CloudExportHelper.agingExportValue
                    )
                }
            }

            // Captured by the observer below, so DONE or NONE closes the busy session opened by the
            // latest SAVING. If DONE comes without SAVING, nothing is closed.
            var savingPb: Session? = null
            // SAVING opens a busy session. DONE closes it and shows the saved badge. NONE and any
            // other status close it and hide the badge.
            saveStatus.observe(this@AgingPreviewActivity) { status ->
                when (status) {
                    AgingPreviewViewModel.SaveStatus.SAVING -> {
                        // Show progress bar
                        savingPb = createAction(0L, 0)
                    }

                    AgingPreviewViewModel.SaveStatus.DONE -> {
                        // Dismiss progress bar
                        savingPb?.close()
                        savingPb = null
                        findCachedView(R.id.savedView)!!.setVisibility(View.VISIBLE)
                    }

                    else -> {
                        savingPb?.close()
                        savingPb = null
                        findCachedView(R.id.savedView)!!.setVisibility(View.GONE)
                    }
                }
            }
        }
    }

    /**
     * The four mode buttons, back, save and the four paywall entry points are all wired here. Each
     * paywall entry opens the web store with its own source tag.
     */
    private fun setupClickListeners() {
        // Mode selector buttons
        modeButtonList.forEachIndexed { index, view ->
            view.setOnClickListener {
                // A click on the mode that is already selected is ignored, so tracking and
                // redrawing happen only on a real change.
                if (viewModel.currentPosition.value == index) return@setOnClickListener
                trackModeEvent(index)
                // The image is redrawn before currentPosition changes, so selectModeAge still sees
                // the old mode while the observer updates the borders afterwards.
                selectModeAge(index)
                viewModel.setCurrentPosition(index)
            }
        }

        // Back button
        (findCachedView(R.id.topToolBarBackBtn) as ImageView).setOnClickListener {
            handleBackPress()
        }

        // Save button
        (findCachedView(R.id.topToolBarDoneBtn) as TextView).setOnClickListener {
            // The mode decides the export path. A null position matches no branch and the click
            // does nothing.
            val editModeIndex = viewModel.currentPosition.value
            when (editModeIndex) {
                0 -> { // currentPosition 0: single photo
                    YMKAgingAnalysisPageEvent.Builder(YMKAgingAnalysisPageEvent.Operation.SAVE)
                        .setType("photo").setDetectedAge(selectedAge).setPhotoAge(agingSeekBar.yearsOld).send()
                    // The single photo export draws the full square without cropping.
                    saveImageAsync(agingImageView, false)
                }

                1 -> { // currentPosition 1: before after
                    YMKAgingAnalysisPageEvent.Builder(YMKAgingAnalysisPageEvent.Operation.SAVE)
                        .setType("before_after").setDetectedAge(selectedAge).setPhotoAge(agingSeekBar.yearsOld).send()
                    // true makes createFrameBitmap crop the square to its middle 70 percent.
                    saveImageAsync(agingImageView, true)
                }

                2 -> { // currentPosition 2: grid
                    // Export grid collage
                    YMKAgingAnalysisPageEvent.Builder(YMKAgingAnalysisPageEvent.Operation.SAVE)
                        .setType("grid").setDetectedAge(selectedAge).send()
                    // The grid uses the same uncropped photo path as mode 0. The difference comes
                    // from what AgingImageView currently shows.
                    saveImageAsync(agingImageView, false)
                }

                3 -> { // currentPosition 3: video
                    YMKAgingAnalysisPageEvent.Builder(YMKAgingAnalysisPageEvent.Operation.SAVE)
                        .setType("video").setDetectedAge(selectedAge).send()
                    // The preview animation is stopped before the export, because
                    // encodeVideoFrames moves the same view through time with showVideoAtTime.
                    agingImageView.stopAnimation()
                    exportVideoAsync(agingImageView)
                }
            }
        }

        (findCachedView(R.id.adCloseButton) as RoundedImageView).setOnClickListener {
            // Handle ad close button click
            ActivityLauncher.startIapWebStore(this, IAPWebStoreHelper.getStoreUrl("aging_analysis_ad"))
        }

        (findCachedView(R.id.freeTrialFakeToastContainer) as LinearLayout).setOnClickListener {
            // Handle free trial fake toast click
            ActivityLauncher.startIapWebStore(this, IAPWebStoreHelper.getStoreUrl("aging_analysis_free_try_message"))
        }

        findCachedView(R.id.watermark)!!.setOnClickListener {
            // Handle watermark click
            ActivityLauncher.startIapWebStore(
                this,
                IAPWebStoreHelper.getStoreUrl(
                    "aging_analysis_watermark"
                )
            )
        }
        // The black glass button is the unlock entry that is shown when no trials remain.
        findCachedView(R.id.blackGlassButton)!!.setOnClickListener {
            ActivityLauncher.startIapWebStore(this, IAPWebStoreHelper.getStoreUrl("aging_analysis_unlock"))

        }
    }

    /**
     * The banner is created only once, only when the checker has not run and only when ads are
     * enabled. The loaded ad is rendered into previewAdContainer.
     */
    private fun initTopAd() {
        if (topAd == null && !CheckerHolder.isChecked() && AdController.isAdEnabled()) {
            val ad = AdController2(AdConfig.createResultBannerParams(), this)
            // The listener callbacks may arrive off the main thread, so onAdLoaded moves the view
            // work into lifecycleScope on Main, which is cancelled when the activity is destroyed.
            ad.setListener(object : PFAdLoader.Listener {
                override fun onAdLoaded(i: Int) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        val previewAdContainer = findCachedView(R.id.previewAdContainer) as RelativeLayout
                        val result: PFAdViewResult = ad.renderAdView(previewAdContainer, null)
                        // A null view means rendering failed. The container is hidden only if it
                        // holds no earlier ad, so a working banner stays in place.
                        if (result.view == null) {
                            if (previewAdContainer.childCount <= 0) {
                                previewAdContainer.visibility = View.GONE
                                (findCachedView(R.id.adCloseButton) as RoundedImageView).visibility = View.GONE
                            }
                            // An expired ad triggers a fresh load, which comes back through
                            // onAdLoaded.
                            if (PFAdViewResult.ViewError.AD_EXPIRED == result.error) {
                                ad.loadAd()
                            }
                        } else {
                            // Old content is removed first, so the container holds only the newest
                            // banner.
                            previewAdContainer.removeAllViews()
                            previewAdContainer.addView(result.view)
                            // Visibility is switched after the add has been posted to the
                            // container's message queue, so the banner appears only after the new
                            // child is in place.
                            previewAdContainer.post {
                                previewAdContainer.visibility = View.VISIBLE
                            }
                            if (!PackageUtils.isAdCloseButtonDisabled()) {
                                (findCachedView(R.id.adCloseButton) as RoundedImageView).visibility = View.VISIBLE
                            }
                        }
                    }
                }

                override fun onAdFailed(i: Int) {
                }

                // Expiry outside of rendering reloads in the same way.
                override fun onAdExpired(adType: Int) {
                    ad.loadAd()
                }

                override fun onAdClick(adType: Int) {
                }
            })
            ad.loadAd()
            // When the load produced no instance and the cache needs a query, a fallback is set
            // that reloads once and then clears itself, so it cannot loop.
            if (ad.adInstance == null && AdController.isAdsCacheNeedQuery()) {
                ad.setFallbackAction {
                    ad.loadAd()
                    ad.setFallbackAction(null)
                }
            }
            // topAd is assigned after setup. This makes the null check at the top stop any second
            // creation.
            topAd = ad
        }
    }

    /**
     * The preview, the width and the seek bar enable state are set for the mode being entered.
     * Without a response nothing changes.
     */
    private fun selectModeAge(position: Int) {
        val state = AiAgingUtils.currentResponse() ?: return
        when (position) {
            0 -> { // Single
                // Single mode goes back to the recorded container width and shows the seek bar
                // age.
                setPreviewWidth(false)
                val currProcessAge = computeTargetAge(agingSeekBar.yearsOld, state.ages, state.agdIdx, state.age)
                agingImageView.showPhoto(agingSeekBar.yearsOld, currProcessAge, AgingImageView.Mode.PREVIEW)
                agingSeekBar.isEnabled = true
            }

            1 -> { // before_after
                setPreviewWidth(true)
                // If the slider sits on the detected bucket, before and after would match, so it
                // jumps to 70. For example, bucket 30 with slider at 30 becomes 70.
                if (state.ages[state.agdIdx] == agingSeekBar.yearsOld && agingSeekBar.yearsOld != 70) {
                    agingSeekBar.yearsOld = 70
                }
                val currProcessAge = computeTargetAge(agingSeekBar.yearsOld, state.ages, state.agdIdx, state.age)
                agingImageView.showBeforeAfter(
                    state.ages[state.agdIdx],
                    currentYear,
                    agingSeekBar.yearsOld,
                    currProcessAge,
                    AgingImageView.Mode.PREVIEW
                )
                agingSeekBar.isEnabled = true
            }

            2 -> { // All
                setPreviewWidth(false)
                agingImageView.showGrid(
                    state.ages[state.agdIdx],
                    AgingImageView.Mode.PREVIEW
                )
                // Grid mode shows only the detected bucket's layout, so the slider is locked.
                agingSeekBar.isEnabled = false // Can't show aged result in "All" mode
            }

            3 -> { // Video
                setPreviewWidth(false)
                // Video mode restarts the looping preview and locks the slider.
                hideImageAndDisableSeekBar()
            }
        }
    }

    /**
     * The ad is paused or resumed with the activity lifecycle. A missing ad makes both calls do
     * nothing.
     */
    private fun setAdPaused(shouldPause: Boolean) {
        if (shouldPause) {
            topAd?.pause()
        } else {
            topAd?.resume()
        }
    }

    /**
     * The looping preview restarts from its beginning and the slider is locked, because the video
     * runs through all ages by itself.
     */
    fun hideImageAndDisableSeekBar() {
        agingImageView.restartAnimation()
        agingSeekBar.isEnabled = false
    }

    /**
     * The status moves to SAVING first, which shows the progress session. The premium flag is read
     * on the main thread before the work moves to io.
     */
    private fun saveImageAsync(it: AgingImageView, isBeforeAfter: Boolean) {
        viewModel.setSaveStatus(AgingPreviewViewModel.SaveStatus.SAVING)
        // A premium value that has not arrived yet counts as not premium.
        val isPremium = viewModel.premiumStatus.value ?: false
        // The bitmap is rendered and written on an io thread. The result or the error is handled
        // on the main thread, and addDisposable ties the subscription to the activity.
        addDisposable(io.reactivex.Single.fromCallable {
            val uri = exportPhotoToUri(it, isPremium, isBeforeAfter)
            uri
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
            {
                onPhotoSaved(it)

            }, { e ->
                ErrorConsumers.errorLogger.accept(e)
                // On failure the status returns to NONE, so the progress session closes and no
                // saved badge appears.
                viewModel.setSaveStatus(AgingPreviewViewModel.SaveStatus.NONE)
            }
        ))
    }

    /**
     * A 1080 by 1080 bitmap is rendered from the view's state and saved in one of two ways. Paths
     * on the SD card root are written through a temp JPEG and a copy. Every other path goes
     * through saveBitmapToUri.
     */
    private fun exportPhotoToUri(imageView: AgingImageView, isPremium: Boolean, isBeforeAfter: Boolean): Uri? {
        val bitmap = createFrameBitmap(1080, 1080, imageView.createState(isPremium), isBeforeAfter)
        val savedPath = Exporter.createPhotoSavePath()
        val publicPath = Exporter.getSdCardRootPath()
        val checkResult = Exporter.hasSdCard()
        var isSavedPathSDCard = false
        // The SD card branch is taken only when a card exists, both paths are non-empty and the
        // save path starts with the card root.
        if (checkResult && !StringUtils2.isEmpty(publicPath) && !StringUtils2.isEmpty(savedPath)) {
            if (savedPath.startsWith(publicPath!!)) {
                isSavedPathSDCard = true
            }
        }
        return if (isSavedPathSDCard) {
            saveTempPhotoToUri(bitmap, savedPath)
        } else {
            saveBitmapToUri(bitmap, savedPath)
        }
    }

    /**
     * DONE is set first so the progress closes and the badge shows, even when the uri is null.
     * Only a non-null uri uses the trial and goes on to a post or a share.
     */
    private fun onPhotoSaved(uri: Uri?) {
        viewModel.setSaveStatus(AgingPreviewViewModel.SaveStatus.DONE)
        if (uri != null) {
            Log.debug("AgingPreviewActivity", "save photo content uri $uri")
            // The trial is used only after a real saved uri exists, so a failed save costs no
            // trial.
            ensureExportStarted()

            val eventId = intent?.getStringExtra("EventId")
            val eventType = intent?.getStringExtra("EventType")
            // For a challenge, the post screen opens with the uri string. The status goes back to
            // NONE at once because no share fragment will do it.
            if (!StringUtils2.isEmpty(eventId) && "challenge" == eventType) {
                Intents.openPostPhotoToChallenge(this, null, null, uri.toString(), eventId)
                viewModel.setSaveStatus(AgingPreviewViewModel.SaveStatus.NONE)
            } else {
                // The share fragment opens after a 500 ms delay. showShareFragment then resets the
                // status to NONE.
                Globals.postOnUiThread({ showShareFragment("image/*", uri) }, 500L)
            }
        }
    }

    /*
    * On newer systems the bitmap is written through the MediaStore uri and the pending flag is cleared;
    * otherwise it is written to the file directly and the media scanner is notified.
    */
    fun saveBitmapToUri(bitmap: Bitmap, savedPath: String): Uri? {
        // The File is used only on the branch for versions below Q. The uri is created up front
        // for both branches.
        val file = File(savedPath)
        val uri =
            Exporter.createImageUri(savedPath, Exporter.DefaultOptions())

        // On Q and later the PNG goes through the MediaStore uri. A compress failure removes the
        // entry and returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                val resolver = PfCommons.getContext().getContentResolver()
                try {
                    PfCommons.getContext().getContentResolver().openOutputStream(uri)
                        .use { os ->
                            if (!bitmap.compress(
                                    Bitmap.CompressFormat.PNG,
                                    100,
                                    os!!
                                )
                            ) {
                                throw IOException("Failed to compress")
                            }
                        }
                } catch (e: Throwable) {
                    Log.error("AgingPreviewActivity", "saveImage failed" + e.message)
                    runCatching { resolver.delete(uri, null, null) }
                    return null
                }
                val contentValues = ContentValues()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                // Clearing IS_PENDING publishes the entry. An error here is caught by the outer
                // try and the method still returns the uri at the end.
                resolver.update(uri, contentValues, null, null)
                return uri
            } catch (e: Throwable) {
                Log.errorThrowable("AgingPreviewActivity", "update pending error", e)
            }
        } else {
            // Below Q the bitmap goes straight to the file path, and use closes the stream even
            // when compress throws.
            try {
                FileOutputStream(file).use { fos ->
                    bitmap.compress(
                        Bitmap.CompressFormat.JPEG,
                        100,
                        fos
                    )
                    fos.flush()
                }
            } catch (e: Throwable) {
                Log.error("AgingPreviewActivity", "saveImage failed" + e.message)
            }
            // The scan registers the new file with the media store so galleries can see it.
            MediaScannerConnection.scanFile(this, arrayOf<String>(savedPath), null, null)
        }
        return uri
    }

    /**
     * The bitmap is written as a JPEG into the aging folder under a nanoTime-based name, and that
     * file is then copied to the SD card uri.
     */
    fun saveTempPhotoToUri(bitmap: Bitmap, savedPath: String): Uri? {
        // nanoTime makes the temp name different for each call, so overlapping saves do not
        // overwrite each other's temp file.
        val tempPath =
            DownloadFolderHelper.getAiAgingFolder() + "/" + System.nanoTime() + "tempPhoto.jpg"

        BitmapUtils.dumpBitmap(
            bitmap,
            Bitmap.CompressFormat.JPEG,
            tempPath
        )

        val uri = Exporter.createSdCardUri(
            savedPath
        )

        // true tells finalizeTempFile to return a content uri made from the file path instead of
        // the SD uri.
        return finalizeTempFile(tempPath, savedPath, uri, true)
    }

    /**
     * The encoded temp video is copied to a new timestamped path in the video folder. When that
     * folder cannot be written, it returns null and the temp file is left as it is.
     */
    fun saveVideoToUri(tempSaveInfo: Exporter.VideoSaveInfo): Uri? {
        val tempPath = tempSaveInfo.path
        val savedPath = createVideoFilePath()
        if (Exporter.checkFolderWritable(
                File(savedPath).parentFile
            )
        ) {
            // A new save info copies the temp file's width, height and duration with the public
            // path, so the media uri describes the final file.
            val newSaveInfo =
                Exporter.VideoSaveInfo.Builder().savePath(savedPath)
                    .width(tempSaveInfo.width).height(tempSaveInfo.height)
                    .duration(tempSaveInfo.duration).build()
            val publicPath =
                Exporter.getSdCardRootPath()
            val checkResult =
                Exporter.hasSdCard()
            var isSavedPathSDCard = false
            // This is the same SD card root prefix test as exportPhotoToUri, applied to the new
            // save path.
            if (checkResult && !StringUtils2.isEmpty(publicPath)) {
                val savedPath1 = newSaveInfo.path
                if (savedPath1 != null && savedPath1.startsWith(publicPath!!)) {
                    isSavedPathSDCard = true
                }
            }

            // SD card paths get a uri made from the path. Other paths get a video uri built from
            // the full save info.
            val uri = if (isSavedPathSDCard) {
                Exporter.createSdCardUri(
                    newSaveInfo.path
                )
            } else {
                Exporter.createVideoUri(newSaveInfo)
            }

            return finalizeTempFile(tempPath, savedPath, uri, isSavedPathSDCard)
        }
        return null
    }

    /**
     * The clicked mode is appended to a running type string shared through the event companion,
     * joined by a caret. Photo then grid gives photo^grid.
     */
    private fun trackModeEvent(position: Int) {
        val type = when (position) {
            0 -> "photo"
            1 -> {
                // The before/after mode returns early and is never recorded in the string.
                return
            }
            2 -> "grid"
            3 -> "video"
            else -> ""
        }
        val companion = YMKAgingAnalysisPageEvent.Companion
        if (companion.getTypeClick().isNotEmpty()) {
            // The caret is added only after the first entry, so the string never starts with a
            // separator.
            companion.setTypeClick(companion.getTypeClick() + "^$type")
        } else {
            companion.setTypeClick(type)
        }
    }

    /**
     * The temp file is copied into the uri's output stream, the temp file is deleted and the
     * target path is scanned. On success it returns a content uri, and on a failed copy it returns
     * null.
     */
    private fun finalizeTempFile(tempPath: String, targetPath: String,
                                 uri: Uri, isSavedPathSDCard: Boolean): Uri? {
        Log.debug(
            "AgingPreviewActivity",
            "tempPath $tempPath, targetPath $targetPath, uri $uri, isSavedPathSDCard $isSavedPathSDCard"
        )

        val file = File(tempPath)

        // The flag is set false only by the catch block, so any throw while opening or copying
        // counts as failure.
        var isSaveSuc = true
        var input: FileInputStream? = null
        var output: OutputStream? = null
        try {
            input = FileInputStream(file)
            // The stream is opened through the application-wide resolver, so this copy can run on
            // an io thread without this activity's context.
            output = Globals.getInstance().getContentResolver().openOutputStream(uri)
            IO.copy(input, output, true)
        } catch (t: Throwable) {
            Log.errorThrowable("AgingPreviewActivity", "saveFile: ", t)
            isSaveSuc = false
        } finally {
            // Both streams are closed on every path, including when one of them was never opened.
            IO.closeQuietly(input, output)
        }

        if (isSaveSuc) {
            val contentUri = if (isSavedPathSDCard) {
                // Saved to the SD card directly: convert the file path to a content uri
                val fileUri = Uri.parse("file://$targetPath")
                UriUtils.convertToContentUri(fileUri)
            } else {
                uri
            }

            // Deletion comes before the scan, and its result decides the return value: a copied
            // file whose temp file cannot be deleted still yields null.
            val deleteSuc = file.delete()
            MediaScannerConnection.scanFile(this, arrayOf(targetPath), null, null)
            return if (deleteSuc) contentUri else null
        }

        return null
    }

    // Sets up the seek bar range, the tip hand animation and the age change handling
    private fun initSeekBarStatic() {
        // The slider range comes from the lazy age bounds, 12 to 70 without a response.
        agingSeekBar.setRange(minAge, maxAge)
        agingSeekBar.setOnAgingSeekBarAnimationListener(object :
            AgingSeekBar.OnAgingSeekBarAnimationListener {
            override fun onYearsOldAreaUpdated(
                agingSeekBar: AgingSeekBar,
                yearsOldArea: Rect, isAnimationFinished: Boolean
            ) {
                // The hand is shown only while the slider's intro animation is still running on an
                // enabled slider. A finished animation or a disabled slider hides it.
                if (!isAnimationFinished && agingSeekBar.isEnabled) {
                    // The gate is the value delivered by showTipHandAnimation, stored in
                    // isPremium.
                    if (!isPremium) {
                        return
                    }
                    // Init animation
                    val tipHandAnimation: Animation = TranslateAnimation(
                        0f,
                        -ResourceUtils.getDimension(R.dimen.t100dp).toFloat(),
                        0f,
                        0f
                    )
                    tipHandAnimation.setDuration(1000)
                    tipHandAnimation.setStartOffset(600)
                    tipHandAnimation.setRepeatCount(Animation.INFINITE)
                    val metrics = DisplayMetrics()
                    windowManager.defaultDisplay.getMetrics(metrics)
                    val screenWidth = metrics.widthPixels
                    // This assumes the slider is centred on screen. For a 1080 px screen and a 980
                    // px slider the margin is 50.
                    val leftMargin = (screenWidth - agingSeekBar.width) / 2

                    val tipHand = findCachedView(R.id.tipHand)!!
                    tipHand.clearAnimation()
                    tipHand.visibility = View.VISIBLE
                    // The hand is centred on the age label area and shifted left by 29dp. With
                    // margin 50 and area 400 to 500, x is 500 minus 29dp.
                    tipHand.x =
                        leftMargin + (yearsOldArea.left + yearsOldArea.right) / 2f - ResourceUtils.getDimension(
                            R.dimen.t29dp
                        )
                    // y is set only while it is still 0, so a position already laid out or set
                    // earlier is kept.
                    if (tipHand.y == 0f) {
                        tipHand.y = yearsOldArea.height().toFloat() / 2f
                    }
                    tipHand.startAnimation(tipHandAnimation)
                    // The view model is told the hand was shown, so it can record that the tip
                    // appeared.
                    viewModel.updateShowTipHandAnimation()
                } else {
                    // Clearing the animation before hiding stops the infinite repeat, so the view
                    // does not keep animating while GONE.
                    findCachedView(R.id.tipHand)!!.clearAnimation()
                    findCachedView(R.id.tipHand)!!.visibility = View.GONE
                    if (isAnimationFinished) {
                        // Once the intro animation finishes, the listener removes itself and the
                        // hand never comes back on this slider.
                        agingSeekBar.setOnAgingSeekBarAnimationListener(null)
                    }
                }
            }
        })
        agingSeekBar.setOnAgingSeekBarChangeListener(object :
            AgingSeekBar.OnAgingSeekBarChangeListener {
            override fun onYearsChanged(
                agingSeekBar: AgingSeekBar,
                yearsOld: Int, fromUser: Boolean
            ) {
                // While dragging, only single and before/after modes redraw. Grid and video ignore
                // slider changes.
                val state = AiAgingUtils.currentResponse()
                if (state != null) {
                    val editModeIndex = viewModel.currentPosition.value
                    when (editModeIndex) {
                        0 -> { // currentPosition 0: Single
                            agingImageView.showPhoto(
                                yearsOld,
                                computeTargetAge(yearsOld, state.ages, state.agdIdx, state.age),
                                AgingImageView.Mode.PREVIEW
                            )
                        }

                        1 -> { // currentPosition 1: before after
                            agingImageView.showBeforeAfter(
                                state.ages[state.agdIdx],
                                currentYear,
                                agingSeekBar.yearsOld,
                                computeTargetAge(agingSeekBar.yearsOld, state.ages, state.agdIdx, state.age),
                                AgingImageView.Mode.PREVIEW
                            )
                        }
                    }
                }
            }

            override fun onStartTracking(agingSeekBar: AgingSeekBar) {
            }

            override fun onStopTracking(agingSeekBar: AgingSeekBar) {
                val state = AiAgingUtils.currentResponse()
                if (state != null) {
                    // On release the free slider value snaps to the nearest age in the response
                    // list, so previews and exports only use ages that exist in the response.
                    val newAgeIndex = AiAgingUtils.findClosestAgeIndex(agingSeekBar.yearsOld)
                    // The slider moves to the snapped age before redrawing, so the later yearsOld
                    // reads in this method see the snapped value.
                    agingSeekBar.yearsOld = state.ages[newAgeIndex]
                    val editModeIndex = viewModel.currentPosition.value
                    when (editModeIndex) {
                        0 -> { // currentPosition 0: Single
                            agingImageView.showPhoto(
                                state.ages[newAgeIndex],
                                computeTargetAge(state.ages[newAgeIndex], state.ages, state.agdIdx, state.age),
                                AgingImageView.Mode.PREVIEW
                            )
                        }

                        1 -> { // currentPosition 1: before after
                            agingImageView.showBeforeAfter(
                                state.ages[state.agdIdx],
                                currentYear,
                                state.ages[newAgeIndex],
                                computeTargetAge(agingSeekBar.yearsOld, state.ages, state.agdIdx, state.age),
                                AgingImageView.Mode.PREVIEW
                            )
                        }
                    }
                }
            }
        })
        // The slider starts at 70. setPreviewYears receives the detected bucket age and the raw
        // age.
        val state = AiAgingUtils.currentResponse()
        if (state != null) {
            agingSeekBar.yearsOld = 70
            agingSeekBar.setPreviewYears(state.ages[state.agdIdx], state.age)
        }

    }

    /**
     * The container is emptied and hidden before destroy, so no view of a destroyed ad stays on
     * screen. The field is cleared even when no ad existed.
     */
    private fun releaseTopAd() {
        topAd?.let { ad ->
            (findCachedView(R.id.previewAdContainer) as RelativeLayout).removeAllViews()
            (findCachedView(R.id.previewAdContainer) as RelativeLayout).visibility = View.INVISIBLE
            ad.destroy()
        }
        topAd = null
    }

    /**
     * In before/after mode the image takes the full screen width. Otherwise it uses
     * containerWidth, which is 0 if no layout outside mode 1 has been recorded yet.
     */
    private fun setPreviewWidth(isAllowWidthZoom: Boolean) {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val screenWidth = metrics.widthPixels
        agingImageView.apply {
            // layoutParams are changed in place, so requestLayout is needed for the new width to
            // be measured.
            layoutParams.width = if (isAllowWidthZoom) screenWidth else containerWidth
            invalidate()
            requestLayout()
        }
    }

    /**
     * The flow mirrors saveImageAsync: SAVING, premium read on the main thread, work on io, result
     * on the main thread.
     */
    private fun exportVideoAsync(view: AgingImageView) {
        viewModel.setSaveStatus(AgingPreviewViewModel.SaveStatus.SAVING)
        val isPremium = viewModel.premiumStatus.value ?: false

        // Frames are encoded into tempVideoPath, then exportVideoToTemp copies the file on io,
        // then onVideoExported runs on the main thread. Any error resets the status to NONE.
        addDisposable(
            createVideoExportObservable(view, isPremium, tempVideoPath)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).andThen(io.reactivex.Single.fromCallable { exportVideoToTemp() }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
            {
                onVideoExported(it)
            }, { e ->
                ErrorConsumers.errorLogger.accept(e)
                viewModel.setSaveStatus(AgingPreviewViewModel.SaveStatus.NONE)
            })
        )
    }

    /**
     * A Completable is returned that encodes every frame and then stops the encoder. Nothing runs
     * until it is subscribed.
     */
    private fun createVideoExportObservable(imageView: AgingImageView, isPremium: Boolean, targetPath: String = tempVideoPath): io.reactivex.Completable {
        val videoRecorder = VideoEncoder()
        // fromRunnable runs the whole blocking frame loop when subscribed, on the thread chosen by
        // subscribeOn.
        val encodeVideo = io.reactivex.Completable.fromRunnable {
            encodeVideoFrames(videoRecorder, targetPath, imageView, isPremium)
        }.andThen(io.reactivex.Completable.defer {
            videoRecorder.stop()
        })
        return encodeVideo
    }

    /**
     * The encoder starts at 1080 by 1080 and 4 Mbit/s, frames are queued at fixed steps from 0 to
     * below 7000 ms, and one more frame is queued exactly at 7000 ms.
     */
    private fun encodeVideoFrames(v: VideoEncoder, videoFilePath: String, videoImageView: AgingImageView, isPremium: Boolean) {
        v.start(
            VideoEncoder.ConfigBuilder().setOutputPath(videoFilePath).setSize(1080, 1080)
                .setBitRate(4_000_000).build()
        )

        // For ages 12 to 70 this is 66 ms, so times 0, 66 and so on up to 6996 give 107 frames.
        val frameDuration = calculateFrameDuration(minAge, maxAge)
        var time = 0L
        val totalDuration = 7000L

        while (time < totalDuration) {
            renderVideoFrame(videoImageView, time, v, isPremium)
            time += frameDuration
        }

        // Final frame correction
        val finalTime = totalDuration
        // The extra frame at 7000 ms closes the video on its end state, 4 ms after the last loop
        // frame in the 12 to 70 case, for 108 frames in all.
        renderVideoFrame(videoImageView, finalTime, v, isPremium)
    }

    /**
     * The save info describes the temp file with the fixed 1080 square and 7000 ms length before
     * it goes to saveVideoToUri.
     */
    private fun exportVideoToTemp(): Uri? {
        val videoSaveInfo =
            Exporter.VideoSaveInfo.Builder().savePath(tempVideoPath).width(1080)
                .height(1080).duration(7000L).build()
        return saveVideoToUri(videoSaveInfo)
    }

    /**
     * The flow mirrors onPhotoSaved for video. A null uri is only logged, and the status stays
     * DONE.
     */
    private fun onVideoExported(uri: Uri?) {
        // Dismiss progress bar

        viewModel.setSaveStatus(AgingPreviewViewModel.SaveStatus.DONE)
        Log.debug("AgingPreviewActivity", "export video content uri $uri")
        // A trial is used only when a saved uri exists.
        if (uri != null) {
            // Aging export can only be triggered once
            ensureExportStarted()

            val eventId = intent?.getStringExtra("EventId")
            val eventType = intent?.getStringExtra("EventType")
            if (!StringUtils2.isEmpty(eventId) && "challenge" == eventType) {
                // The challenge post receives the uri string and the challenge id in the intent's
                // extras, together with the video share flags from ActivityLauncher.
                Intents.openPostVideoToChallenge(this) { intent ->
                    intent.putExtra("FilePath", uri.toString())
                    intent.putExtra("ChallengeId", eventId)
                    ActivityLauncher.setVideoShareIntentFlags(intent)
                }
                // The status is reset here because no share fragment follows on the challenge
                // path.
                viewModel.setSaveStatus(AgingPreviewViewModel.SaveStatus.NONE)
            } else {
                // The share fragment opens after 500 ms, as for photos.
                Globals.postOnUiThread({ onVideoShareReady(uri) }, 500L)
            }
        } else {
            Log.error("AgingPreviewActivity", "export video error!")
        }
    }

    /**
     * The share fragment opens with the mp4 mime type.
     */
    private fun onVideoShareReady(uri: Uri) {
        showShareFragment("video/mp4", uri)
    }

    /**
     * The share fragment replaces the content of animationRoomLayout and is remembered for back
     * handling. Setting NONE closes the progress and hides the saved badge.
     */
    private fun showShareFragment(mimeType: String, uri: Uri) {
        val uriStr = uri.toString()
        val edtIdx = viewModel.currentPosition.value
        // The fragment is told whether the export was a before/after picture, based on the mode at
        // share time.
        val isBA = edtIdx != null && edtIdx == 1
        // The field is assigned before the transaction, so a back press right after commit already
        // finds it.
        shareFragment = AgingShareFragment(mimeType, uriStr, isBA)
        val tag = "AgingPreviewActivity"
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // replace with a fixed tag keeps at most one share fragment in the container.
        transaction.replace(R.id.animationRoomLayout, shareFragment!!, tag)
        transaction.commit()
        viewModel.setSaveStatus(AgingPreviewViewModel.SaveStatus.NONE)
    }

    /**
     * The watermark area's height is set to 15 percent of the screen width: a 1080 px wide screen
     * gives 162 px.
     */
    private fun updateWatermarkHeight() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val screenWidth = metrics.widthPixels
        val watermarkHeight = (screenWidth * 0.15f).toInt()

        (findCachedView(R.id.watermarkPosition)!!.apply {
            layoutParams.height = watermarkHeight
            invalidate()
            requestLayout()
        })
    }

    /**
     * The year that editAge shows is derived. For bucket 30, raw age 32 and editAge 50, the result
     * is currentYear plus 20.
     */
    private fun computeTargetAge(editAge: Int, ages: List<Int>, ageIdx: Int, age: Int): Int {
        // At the detected bucket itself the current year is shown.
        if (editAge == ages[ageIdx]) return currentYear
        // When the raw age is outside the slider range, the offset is measured from the raw age:
        // raw 8 and editAge 50 give currentYear plus 42.
        if (minAge > age || maxAge < age) return currentYear + (editAge - age)
        // Otherwise the offset is measured from the detected bucket, not from the raw age.
        return currentYear + (editAge - ages[ageIdx])
    }

    /**
     * The drawable is rendered into a new ARGB bitmap of the given size. A before/after picture is
     * cut down to its middle band.
     */
    private fun createFrameBitmap(
        width: Int,
        height: Int,
        frame: AgingDrawable?,
        isBeforeAfter: Boolean
    ): Bitmap {
        val outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(outputBitmap)
        // A null drawable leaves the bitmap fully transparent.
        frame?.let {
            it.setBounds(0, 0, width, height)
            it.draw(canvas)
        }

        return if (isBeforeAfter) {
            // For 1080 the crop starts at 162 and is 756 tall, ending at 918, which stays inside
            // the 1080 source.
            val cropTop = (height * 0.15).toInt()
            val croppedHeight = (height * 0.7f).toInt()
            Bitmap.createBitmap(outputBitmap, 0, cropTop, width, croppedHeight)
        } else {
            outputBitmap
        }
    }

    /**
     * This is the age reported to analytics. It is 0 with no response.
     */
    private val selectedAge: Int
        get() {
            val state = AiAgingUtils.currentResponse()
            return if (state != null) {
                // A raw age outside the slider range is reported as it is, because no bucket
                // covers it.
                if (state.age < minAge || state.age > maxAge) {
                    return state.age
                }
                // Otherwise the detected bucket age from the age list is reported.
                state.ages[state.agdIdx]
            } else {
                0
            }
        }

    /**
     * Exactly one button gets the selected background and visible border, and the other three are
     * reset. An index outside 0 to 3 leaves all four reset.
     */
    private fun updateModeSelection(position: Int) {
        modeButtonList.forEachIndexed { index, view ->
            if (position == index) {
                view.setBackgroundResource(R.drawable.aging_photo_entry_botton_background)
                modeBorderList[index].visibility = View.VISIBLE
            } else {
                view.setBackgroundResource(R.drawable.aging_preview_button_normal)
                modeBorderList[index].visibility = View.GONE
            }
        }
    }

    /**
     * The trial toast text is picked by subscription tier and by count. Counts of 1 or less use
     * the singular string.
     */
    private fun updateTrialToast(numberLeft: Int) {
        val textTrialTime = findCachedView(R.id.freeTrialFakeToastTextView) as AppCompatTextView
        textTrialTime.text = if (!IAPPrefHelper.hasHighTierSubscription()) {
            // Negative counts are shown as 0: -2 becomes 0.
            if (numberLeft <= 1) {
                getString(R.string.tryout_time_toast, Math.max(numberLeft, 0))
            } else {
                getString(R.string.tryout_times_toast, numberLeft)
            }
        } else {
            if (numberLeft <= 1) {
                getString(R.string.tryout_time_toast_only_can_subscribe, Math.max(numberLeft, 0))
            } else {
                getString(R.string.tryout_times_toast_only_can_subscribe, numberLeft)
            }
        }
    }

    /**
     * The view is moved to the given time, drawn at its current size into a bitmap and queued with
     * a microsecond timestamp.
     */
    private fun renderVideoFrame(
        view: AgingImageView,
        currentTime: Long,
        videoRecorder: VideoEncoder,
        isPremium: Boolean
    ) {
        // The step passed here is not clamped to 66. For 12 to 70 it is 60 ms, while the loop
        // advances 66 ms per frame.
        view.showVideoAtTime(
            currentTime,
            7000L / (maxAge - minAge) / 2,
            AgingImageView.Mode.EXPORT
        )
        // The bitmap uses the view's measured size, not the encoder's 1080 square. Before/after
        // cropping never applies to video.
        val frameBitmap = createFrameBitmap(view.width, view.height, view.createState(isPremium), false)
        // Milliseconds are multiplied by 1000 to get the microsecond presentation time: 66 ms
        // becomes 66000.
        videoRecorder.queueFrame(frameBitmap, currentTime * 1000)
    }

    /**
     * The ad is released after super, so the base class teardown runs first.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseTopAd()
    }

    override fun onPause() {
        super.onPause()
        // The paused page tag is set so Globals can tell which page went to the background.
        // onResume clears it.
        Globals.getInstance().setPausedPageTag("agingPreview")
        setAdPaused(true)
    }

    override fun onResume() {
        super.onResume()
        setAdPaused(false)
        // Premium state is refreshed on every resume, so a purchase made in the web store removes
        // the paywall on return through the premiumStatus observer.
        viewModel.refreshPremiumStatus()
        Globals.getInstance().setPausedPageTag(null)
        // A page view is sent on every resume, including returns from the store or the share flow.
        YMKAgingAnalysisPageEvent.Builder(YMKAgingAnalysisPageEvent.Operation.PAGE_VIEW).setDetectedAge(selectedAge).send()
    }
    /**
     * The cache maps view ids to views found once. It lives as long as the activity.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * A miss calls findViewById and stores only non-null results, so ids that are missing from the
     * layout are looked up again on every call and return null.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
