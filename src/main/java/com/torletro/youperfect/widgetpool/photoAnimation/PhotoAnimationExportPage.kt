/*
 * Shows an export dialog for an animated photo edit, with a live preview. The user picks the
 * output type, crop, video or GIF resolution, frame delay and duration, and the page runs the
 * export through GLPhotoEditView. onActivityCreated waits until the preview view has a height,
 * sizes the preview and renders a first frame; only then are the defaults selected and the export
 * button enabled. The select methods and the seek bar all write into the one shared exportConfig.
 * startExport adds the crop rectangles, builds an AnimationExporter and hands it to photoEditView
 * with renderCallback. The callback's handlers clear isExporting and, on the UI thread, hide the
 * progress dialog and refresh the trial views; meanwhile a Timer keeps capturing preview frames
 * until paused.
 */
package com.torletro.youperfect.widgetpool.photoAnimation

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKAnimationExport
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView
import com.torletro.youperfect.pfphotoedit.PlaybackClock
import com.torletro.youperfect.utility.preferece.AnimationFreeUseDialogHelper
import com.torletro.youperfect.widgetpool.croprotateview.CropRotateView
import com.torletro.youperfect.widgetpool.croprotateview.CropRotateView.CropMethodMode
import com.torletro.youperfect.widgetpool.croprotateview.CropRotateView.CropRegionMode
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import app.animation.AnimationExportListener
import app.animation.AnimationSettings
import app.appinfo.PfCommons
import app.ids.BaseDialogFragment
import app.trial.AnimationTrialManager
import app.editflow.SpaceLimit
import app.ui.ToastHelper
import intents.ActivityLauncher
import app.ids.ViewIds
import app.util.HangupListeners
import app.util.ResourceUtils
import app.common.DialogManager
import app.common.FloatSize
import app.common.IntSize
import vf.LoadingDialogFragment as Landmark
import w.dialogs.AlertDialog
import java.util.Timer
import java.util.TimerTask

/**
 * photoEditView is cleared in onDestroyView, so every later use goes through a safe call.
 * imageSize seeds both the preview size and the export size in init. isChallenge hides the GIF,
 * duration and quality controls and stops completed exports from using up a trial.
 * isAnimationFeature only chooses the analytics source.
 */
class PhotoAnimationExportPage(
    private var photoEditView: GLPhotoEditView?,
    imageSize: IntSize,
    private val isChallenge: Boolean,
    isAnimationFeature: Boolean
) : BaseDialogFragment() {

    /**
     * Set true in startExport just before exportAnimation, and set false first thing in onError,
     * onCancel and onComplete, before any UI work is posted. It blocks a second export, makes the
     * back key be consumed, and tells onResume to resubmit the exporter.
     */
    private var isExporting: Boolean = false
    /**
     * The exporter in flight. onComplete reads outputPath and isSuccessful from it before setting
     * it to null. stopExport is called with this value even when it is already null.
     */
    private var exporter: AnimationExporter? = null

    /**
     * A cancelled java.util.Timer cannot schedule again, so startPreviewTimer replaces this
     * instance each time, while pauseExport and startExport only cancel it.
     */
    private var timer = Timer()
    /**
     * The one settings object shared by every selector, the seek bar, configureExporter and the
     * AnimationExporter built in startExport, so the export uses whatever was last selected.
     */
    private var exportConfig = AnimationSettings(6.0)
    /**
     * Starts at the image size. updatePreviewSize then shrinks it to fit the view and rounds it
     * down to multiples of 16. renderPreview captures nothing while its area is zero.
     */
    private var previewSize = FloatSize(0f, 0f)
    /**
     * Holds the preview capture subscriptions. onPause clears it so that pending captures do not
     * apply bitmaps after the page pauses.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Set inside showProgressDialog and reset to null by hideProgressDialog. keyListener also
     * reads it to decide whether to consume the back key.
     */
    private var progressDialog: Landmark? = null
    /**
     * Stops showProgressDialog from adding a second dialog fragment until hideProgressDialog
     * resets it.
     */
    private var isProgressShowing = false

    /**
     * Lazy, and built with requireView, so it must not be touched before the view exists. The
     * select method marks only the clicked entry as selected and clears the rest.
     */
    private val exportTypeViews by lazy {
        listOf(
            requireView().findViewById<RelativeLayout>(ViewIds.videoTypeBtn),
            requireView().findViewById(ViewIds.gifTypeBtn),
            requireView().findViewById(ViewIds.instagramTypeBtn),
            requireView().findViewById(ViewIds.facebookTypeBtn)
        )
    }

    /**
     * The 4K button stays in this list even when it is hidden below Android O, so the selection
     * loop still clears it.
     */
    private val qualityViews by lazy {
        listOf(
            requireView().findViewById<TextView>(ViewIds.quality720pBtn),
            requireView().findViewById(ViewIds.quality1080pBtn),
            requireView().findViewById(ViewIds.quality2KBtn),
            requireView().findViewById(ViewIds.quality4KBtn)
        )
    }

    private val qualityGifViews by lazy {
        listOf(
            requireView().findViewById<TextView>(ViewIds.qualityGif360pBtn),
            requireView().findViewById(ViewIds.qualityGif480pBtn),
            requireView().findViewById(ViewIds.qualityGif720pBtn),
            requireView().findViewById(ViewIds.qualityGif1080pBtn)
        )
    }

    private val frameTimeViews by lazy {
        listOf(
            requireView().findViewById<TextView>(ViewIds.frame50Btn),
            requireView().findViewById(ViewIds.frame100Btn),
            requireView().findViewById(ViewIds.frame200Btn),
            requireView().findViewById(ViewIds.frame400Btn)
        )
    }

    /**
     * One crop button group for each kind of export type. showOnlyView hides all three, then shows
     * the one that matches the chosen type.
     */
    private val cropContainerViews by lazy {
        listOf<View>(
            requireView().findViewById(ViewIds.normalCropTypeCollection),
            requireView().findViewById(ViewIds.igCropTypeCollection),
            requireView().findViewById(ViewIds.fbCropTypeCollection),
        )
    }

    /**
     * Covers the buttons of all three crop groups, so choosing a crop also clears the highlight of
     * buttons in the hidden groups.
     */
    private val cropTypeViews by lazy {
        listOf(
            requireView().findViewById<RelativeLayout>(ViewIds.cropOriginal),
            requireView().findViewById(ViewIds.crop16to9),
            requireView().findViewById(ViewIds.crop1to1),
            requireView().findViewById(ViewIds.crop4to3),
            requireView().findViewById(ViewIds.crop3to4),
            requireView().findViewById(ViewIds.crop9to16),
            requireView().findViewById(ViewIds.cropStory),
            requireView().findViewById(ViewIds.cropFeed),
            requireView().findViewById(ViewIds.crop4to5),
            requireView().findViewById(ViewIds.cropCover),
            requireView().findViewById(ViewIds.cropProfile)
        )
    }

    /**
     * Fixed when the page is built. It is used by both the export event and the page-view event.
     */
    private val source = if (isAnimationFeature) {
        YMKAnimationExport.Source.animation
    } else {
        YMKAnimationExport.Source.effect
    }

    interface ExportListener {
        fun onExported(filePath: String?, success: Boolean)
    }

    /**
     * Runs when the cancelable progress dialog is cancelled and only asks photoEditView to stop
     * the current exporter. It does not clear isExporting or hide the dialog itself;
     * renderCallback's handlers do that.
     */
    private val cancelAction = DialogManager.CancelListener {
        photoEditView?.stopExport(exporter)
    }

    /**
     * Returning true consumes the key. Only the release of the back key is ever consumed.
     */
    private val keyListener = DialogInterface.OnKeyListener { _, keyCode: Int, event: KeyEvent ->
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            return@OnKeyListener if (isExporting || progressDialog?.isAdded == true) {
                // consume the back key while exporting or while the processing dialog is shown
                true
            } else {
                false
            }
        }
        // Every other key, and the back key's press, pass through to the default handling.
        false
    }

    private var exportListener: ExportListener? = null

    /**
     * The handlers clear isExporting straight away, on whatever thread calls them, and post the UI
     * work. If the activity is gone or the fragment is detached, that UI work is skipped, leaving
     * the dialog fields and exporter untouched.
     */
    private val renderCallback = object : AnimationExportListener {
        override fun onError(code: AnimationErrorCode) {
            isExporting = false
            PfCommons.runOnUiThread {
                if (!HangupListeners.isActivityAlive(activity) || !isAdded) {
                    return@runOnUiThread
                }
                hideProgressDialog()
                updatePremiumViews()
                exporter = null

                // NONE reported as an error is logged and toasted. It then still falls into the
                // generic save-error message below.
                if (code == AnimationErrorCode.NONE) {
                    Log.error("Animation error", " Unexpected error code")
                    ToastHelper.show5("Unexpected error code")
                }

                // Only SaveError gets the disk-full text; every other code, NONE included, gets
                // the generic animation save error.
                val msg = when (code) {
                    AnimationErrorCode.SaveError -> {
                        R.string.photo_picker_disk_full_warning
                    }
                    else -> {
                        R.string.animation_save_error
                    }
                }

                AlertDialog.StyledBuilder(activity!!)
                    .setNoTitle()
                    .setPositiveButtonRes(R.string.dialog_Ok, null)
                    .setMessageRes(msg)
                    .show()

            }
        }

        // Treats percent as a fraction and truncates it, so 0.427 shows as 42. The safe call turns
        // updates that arrive after hideProgressDialog into no-ops.
        override fun onProgress(percent: Float) {
            PfCommons.runOnUiThread {
                progressDialog?.setProgress((percent * 100).toInt())
            }
        }

        // Saves the PlaybackClock offset as the render starts.
        override fun onStart() {
            PlaybackClock.saveOffset()
        }

        override fun onCancel() {
            isExporting = false
            PfCommons.runOnUiThread {
                if (!HangupListeners.isActivityAlive(activity) || !isAdded) {
                    return@runOnUiThread
                }
                hideProgressDialog()
                updatePremiumViews()
                exporter = null
            }
        }

        // The trial is used up before the liveness check, so a non-challenge export counts even if
        // the page is already gone. The path and success flag are read before exporter is set to
        // null. If exporter was already null, the listener receives a null path and false.
        override fun onComplete() {
            isExporting = false
            PfCommons.runOnUiThread {
                if (!isChallenge) {
                    AnimationTrialManager.useAnimationTrial()
                }
                if (!HangupListeners.isActivityAlive(activity) || !isAdded) {
                    return@runOnUiThread
                }
                hideProgressDialog()
                updatePremiumViews()

                val resultExportPath = exporter?.outputPath
                val isSuccessful = exporter?.isSuccessful ?: false
                exporter = null
                exportListener?.onExported(resultExportPath, isSuccessful)
            }
        }
    }

    init {
        // previewSize and exportConfig.imageSize each get their own conversion. updatePreviewSize
        // later replaces previewSize but never touches imageSize, which stays the full image size
        // that the crop rectangles are computed from.
        previewSize = imageSize.toFloatSize()
        exportConfig.imageSize = imageSize.toFloatSize()
        exportConfig.size = IntSize(imageSize.readWidth(), imageSize.readHeight())
    }

    fun setExportListener(listener: ExportListener?) {
        exportListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_photo_animation_export, container, false)
    }

    /**
     * The export button stays disabled until the first preview bitmap is set. selectExportType and
     * selectCropMode return early while the CropRotateView has no bitmap, so the defaults are
     * applied in the runnable that runs right after that bitmap.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val task = Runnable {
            selectDefaultOptions()
        }
        requireView().findViewById<TextView>(ViewIds.exportButton).isEnabled = false
        val cropView = requireView().findViewById<CropRotateView>(ViewIds.imagePreviewView)
        // A zero height means layout has not run yet. The global layout listener waits for a real
        // height and removes itself so that sizing and the first render happen once.
        if (cropView.height != 0) {
            updatePreviewSize()
            renderPreview(task)
        } else {
            cropView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val mCropView = requireView().findViewById<CropRotateView>(ViewIds.imagePreviewView)
                    if (mCropView.height != 0) {
                        mCropView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        updatePreviewSize()
                        renderPreview(task)
                    }
                }
            })
        }
        cropView.cropMethod = CropMethodMode.CROP_ONLY
        cropView.setIsExportPageShowRuler(false)

        setupClickListeners()

        // Hide 4K below Android O unless extended features are enabled
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
            && !Globals.isExtendedFeatureEnabled()) {
            requireView().findViewById<TextView>(ViewIds.quality4KBtn).visibility = View.GONE
        }
        // The frame delay can be set at once because selectFrameTime has no bitmap check. The 100
        // ms button starts selected.
        selectFrameTime(FrameTimeType.FrameTime100ms, requireView().findViewById(ViewIds.frame100Btn))

        // Shows the video controls first, to match the MP4 default that selectDefaultOptions
        // applies later.
        updateDurationBars(true)

        // These are hidden after updateDurationBars. Later type changes never re-show qualityBar,
        // because updateDurationBars checks isChallenge, and the GIF button stays hidden.
        if (isChallenge) {
            requireView().findViewById<View>(ViewIds.gifTypeBtn).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.durationBarContainer).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.qualityBar).visibility = View.GONE
        }
    }

    /**
     * selectExportType already resets the crop to ORIGINAL for MP4; the explicit selectCropMode
     * repeats it. The GIF resolution is preset even though its bar stays hidden while MP4 is
     * selected. Enabling the export button last means it can only be pressed once all defaults are
     * in exportConfig.
     */
    private fun selectDefaultOptions() {
        selectExportType(AnimationExportType.MP4, requireView().findViewById(ViewIds.videoTypeBtn))
        selectCropMode(CropRotateView.CropRegionMode.ORIGINAL, requireView().findViewById(ViewIds.cropOriginal))
        selectResolution(AnimationResolutionType.Resolution720P, requireView().findViewById(ViewIds.quality720pBtn))
        selectGifResolution(GifResolutionType.Resolution480P, requireView().findViewById(ViewIds.qualityGif480pBtn))
        requireView().findViewById<TextView>(ViewIds.exportButton).isEnabled = true
    }

    /**
     * Every captured frame replaces the preview bitmap. Only the first render from
     * onActivityCreated passes a runnable; timer renders pass null.
     */
    private fun applyPreviewBitmap(runnable: Runnable?, bitmap: Bitmap) {
        requireView().findViewById<CropRotateView>(ViewIds.imagePreviewView).setImageBitmap(bitmap)
        runnable?.run()
    }

    private fun setupClickListeners() {
        requireView().findViewById<RelativeLayout>(ViewIds.videoTypeBtn)
            .setOnClickListener { selectExportType(AnimationExportType.MP4, it) }
        requireView().findViewById<RelativeLayout>(ViewIds.gifTypeBtn)
            .setOnClickListener { selectExportType(AnimationExportType.GIF, it) }
        requireView().findViewById<RelativeLayout>(ViewIds.instagramTypeBtn).run {
            setOnClickListener { selectExportType(AnimationExportType.Instagram, it) }
            // Instagram and Facebook use the same build check, so the two buttons are either both
            // shown or both hidden.
            visibility = if (PackageUtils.isAltStoreBuild()) View.GONE else View.VISIBLE
        }
        requireView().findViewById<RelativeLayout>(ViewIds.facebookTypeBtn).run {
            setOnClickListener { selectExportType(AnimationExportType.Facebook, it) }
            visibility = if (!PackageUtils.isAltStoreBuild()) View.VISIBLE else View.GONE
        }
        requireView().findViewById<TextView>(ViewIds.quality720pBtn)
            .setOnClickListener { selectResolution(AnimationResolutionType.Resolution720P, it) }
        requireView().findViewById<TextView>(ViewIds.quality1080pBtn)
            .setOnClickListener { selectResolution(AnimationResolutionType.Resolution1080P, it) }
        requireView().findViewById<TextView>(ViewIds.quality2KBtn)
            .setOnClickListener { selectResolution(AnimationResolutionType.Resolution2K, it) }
        requireView().findViewById<TextView>(ViewIds.quality4KBtn)
            .setOnClickListener { selectResolution(AnimationResolutionType.Resolution4K, it) }

        requireView().findViewById<TextView>(ViewIds.qualityGif360pBtn)
            .setOnClickListener { selectGifResolution(GifResolutionType.Resolution360P, it) }
        requireView().findViewById<TextView>(ViewIds.qualityGif480pBtn)
            .setOnClickListener { selectGifResolution(GifResolutionType.Resolution480P, it) }
        requireView().findViewById<TextView>(ViewIds.qualityGif720pBtn)
            .setOnClickListener { selectGifResolution(GifResolutionType.Resolution720P, it) }
        requireView().findViewById<TextView>(ViewIds.qualityGif1080pBtn)
            .setOnClickListener { selectGifResolution(GifResolutionType.Resolution1080P, it) }

        requireView().findViewById<TextView>(ViewIds.frame50Btn)
            .setOnClickListener { selectFrameTime(FrameTimeType.FrameTime50ms, it) }
        requireView().findViewById<TextView>(ViewIds.frame100Btn)
            .setOnClickListener { selectFrameTime(FrameTimeType.FrameTime100ms, it) }
        requireView().findViewById<TextView>(ViewIds.frame200Btn)
            .setOnClickListener { selectFrameTime(FrameTimeType.FrameTime200ms, it) }
        requireView().findViewById<TextView>(ViewIds.frame400Btn)
            .setOnClickListener { selectFrameTime(FrameTimeType.FrameTime400ms, it) }

        // Starts preview playback once the listeners are in place; startPreviewTimer also resumes
        // PlaybackClock.
        startPreviewTimer()

        // Tapping the preview toggles playback by the PlaybackClock state. Pausing shows the play
        // button; resuming restarts the timer and hides it. Returning true marks the tap as
        // handled.
        requireView().findViewById<CropRotateView>(ViewIds.imagePreviewView).setOnCropViewClickListener {
            val playBtn = requireView().findViewById<ImageView>(ViewIds.playPauseButton)
            if (PlaybackClock.isRunning()) {
                pauseExport()
                playBtn.visibility = View.VISIBLE
            } else {
                startPreviewTimer()
                playBtn.visibility = View.GONE
            }
            true
        }

        requireView().findViewById<TextView>(ViewIds.exportButton).setOnClickListener { startExport() }
        requireView().findViewById<ImageView>(ViewIds.topToolBarBackBtn).setOnClickListener { dismissAllowingStateLoss() }
        // If the fragment has no dialog, no key listener is attached.
        dialog?.setOnKeyListener(keyListener)

        requireView().findViewById<SeekBar>(ViewIds.durationSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Integer division makes 25-step bands: progress 0 to 24 gives 6 s, 25 to 49 gives
                // 12 s, and 50 gives 18 s.
                val duration = progress / 25 * 6 + 6
                exportConfig.duration = duration.toDouble()
                val text = "$duration" + "s"
                requireView().findViewById<TextView>(ViewIds.durationValue).text = text
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // Both the unlock button and the premium message open the web store premium page, each
        // with its own tag.
        requireView().findViewById<TextView>(ViewIds.unLockButton).setOnClickListener {
            ActivityLauncher.startIapWebStore(activity, IAPWebStoreHelper.buildPremiumPageUrl("export_animation_unlock"))
        }

        requireView().findViewById<TextView>(ViewIds.premiumMessage).setOnClickListener {
            ActivityLauncher.startIapWebStore(activity, IAPWebStoreHelper.buildPremiumPageUrl("export_animation_free_try_message"))
        }

        setupCropClickListeners()
    }

    /**
     * If the activity is missing or destroyed it returns without setting isProgressShowing, so a
     * later call can try again. The dialog is a child fragment inside this page's own layout. Its
     * container gets an empty click listener so taps do not reach the controls under it.
     */
    private fun showProgressDialog() {
        if (!isProgressShowing && isAdded) {
            val activityProtect = activity
            if (activityProtect == null || activityProtect.isDestroyed) {
                return
            }
            val progressDialog = Landmark().apply {
                message = ResourceUtils.getString(R.string.common_Processing)
                isCancelable = true
                setCancelListener(cancelAction)
                // A qualified this is needed because the local val of the same name shadows the
                // field.
                this@PhotoAnimationExportPage.progressDialog = this
            }
            childFragmentManager.beginTransaction()
                .replace(R.id.progressDialog, progressDialog)
                .commitAllowingStateLoss()
            requireView().findViewById<RelativeLayout>(ViewIds.progressDialogContainer).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(ViewIds.progressDialogContainer).setOnClickListener { }
            isProgressShowing = true
        }
    }

    /**
     * The order matters. The storage and double-export checks come first. The analytics event is
     * sent from exportConfig before the crop rectangles are filled in. The preview timer stops,
     * the rectangles are computed, and the exporter is built before isExporting is set and the
     * export is handed off.
     */
    private fun startExport() {
        if (!SpaceLimit.hasSpaceForFile("")) {
            showOutOfStorageDialog()
            return
        }

        // If an exporter was active, user already exported, do nothing
        if (isExporting) {
            ToastHelper.show5("Already export, do nothing.")
            Log.errorArgs("Already export, do nothing")
            return
        }

        ToastHelper.show5("Start export")
        Log.errorArgs("Start export")
        showProgressDialog()
        configureExporter(exportConfig)

        // Only the timer is cancelled here; PlaybackClock is left as it is, unlike in pauseExport.
        timer.cancel()

        // show the play button while the preview is stopped
        requireView().findViewById<ImageView>(ViewIds.playPauseButton).visibility = View.VISIBLE

        val cropView = requireView().findViewById<CropRotateView>(ViewIds.imagePreviewView)
        // Both rectangles come from the crop view's current state, measured against the full image
        // size rather than the reduced preview size.
        exportConfig.cropSizeRect = cropView.computeCropRect(exportConfig.imageSize.toSize())
        exportConfig.originalSizeRect = cropView.computeRegionRect(exportConfig.imageSize.toSize())

        exporter = AnimationExporter(exportConfig)
        Log.errorArgs("Exporter type: " + exportConfig.exportType +
                ",  res: " + exportConfig.resolutionType +
                ", size: " + exportConfig.size)
        isExporting = true
        // The not-null assertion holds because exporter was assigned a few lines earlier on this
        // same thread.
        photoEditView?.exportAnimation(exporter!!, renderCallback)
    }

    /**
     * Stops the preview, not an export: it cancels the capture timer and pauses PlaybackClock.
     */
    private fun pauseExport() {
        timer.cancel()
        PlaybackClock.pause()
    }

    /**
     * Does nothing until the preview has a bitmap. The ruler is shown for every mode except
     * ORIGINAL.
     */
    private fun selectCropMode(type: CropRegionMode, sender: View) {
        if (view?.findViewById<CropRotateView>(ViewIds.imagePreviewView)?.imageBitmap == null) {
            return
        }
        exportConfig.cropRegionMode = type
        for (view in cropTypeViews) {
            view.isSelected = view === sender
        }
        requireView().findViewById<CropRotateView>(ViewIds.imagePreviewView)?.apply {
            setCropRegionMode(type)
            setIsExportPageShowRuler(type != CropRegionMode.ORIGINAL)
        }
    }

    /**
     * After a 100 ms delay, renderPreview runs every 50 ms on the Timer's own thread. The old
     * timer is cancelled first, so only one capture loop runs at a time.
     */
    private fun startPreviewTimer() {
        PlaybackClock.resume()
        timer.cancel()
        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                renderPreview()
            }
        }, 100, 50)
    }

    /**
     * Unlike the type and crop selectors, this has no bitmap check, so it can run before the
     * preview exists.
     */
    private fun selectResolution(type: AnimationResolutionType, sender: View) {
        exportConfig.resolutionType = type
        for (view in qualityViews) {
            view.isSelected = view === sender
        }
    }

    /**
     * Changing the type always resets the crop. GIF and MP4 go back to ORIGINAL in the normal
     * group, Instagram to SQUARE through the Feed button, and Facebook to R16x9 through the Cover
     * button. GIF alone switches to the infinite-duration controls.
     */
    private fun selectExportType(type: AnimationExportType, sender: View) {
        if (view?.findViewById<CropRotateView>(ViewIds.imagePreviewView)?.imageBitmap == null) {
            return
        }
        exportConfig.exportType = type
        for (view in exportTypeViews) {
            view.isSelected = (view === sender)
        }
        when (type) {
            AnimationExportType.GIF -> {
                updateDurationBars(false)
                showOnlyView(requireView().findViewById(ViewIds.normalCropTypeCollection), cropContainerViews)
                selectCropMode(CropRegionMode.ORIGINAL, requireView().findViewById(ViewIds.cropOriginal))
            }
            AnimationExportType.MP4 -> {
                updateDurationBars(true)
                showOnlyView(requireView().findViewById(ViewIds.normalCropTypeCollection), cropContainerViews)
                selectCropMode(CropRegionMode.ORIGINAL, requireView().findViewById(ViewIds.cropOriginal))
            }
            AnimationExportType.Instagram -> {
                updateDurationBars(true)
                showOnlyView(requireView().findViewById(ViewIds.igCropTypeCollection), cropContainerViews)
                selectCropMode(CropRegionMode.SQUARE, requireView().findViewById(ViewIds.cropFeed))
            }
            AnimationExportType.Facebook -> {
                updateDurationBars(true)
                showOnlyView(requireView().findViewById(ViewIds.fbCropTypeCollection), cropContainerViews)
                selectCropMode(CropRegionMode.R16x9, requireView().findViewById(ViewIds.cropCover))
            }
        }
    }

    private fun selectGifResolution(type: GifResolutionType, sender: View) {
        exportConfig.gifResolutionType = type
        for (view in qualityGifViews) {
            view.isSelected = (view === sender)
        }
    }

    private fun selectFrameTime(type: FrameTimeType, sender: View) {
        // Maps each option to milliseconds for exportConfig.frameDelay. The when is exhaustive
        // over the four types, so it has no else branch.
        val time: Long = when (type) {
            FrameTimeType.FrameTime50ms -> 50
            FrameTimeType.FrameTime100ms -> 100
            FrameTimeType.FrameTime200ms -> 200
            FrameTimeType.FrameTime400ms -> 400
        }
        exportConfig.frameDelay = time
        for (view in frameTimeViews) {
            view.isSelected = (view === sender)
        }
    }

    /**
     * Called from the Timer thread and from onActivityCreated. It captures at the current preview
     * size on the IO scheduler and applies the bitmap on the main thread. Capture errors are
     * dropped, and requestRender is called whether or not a capture started.
     */
    private fun renderPreview(runnable: Runnable? = null) {
        if (previewSize.width * previewSize.height == 0f) {
            return
        }
        photoEditView?.captureBitmap(previewSize.width.toInt(), previewSize.height.toInt())
            ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            ?.subscribe({
                applyPreviewBitmap(runnable, it)
            }, { })?.let {
                disposables.add(it)
            }

        photoEditView?.requestRender()
    }

    // Sends the export analytics event for the chosen settings.
    private fun configureExporter(config: AnimationSettings) {
        with(YMKAnimationExport.Builder()) {
            operation(YMKAnimationExport.Operation.export)
            source(this@PhotoAnimationExportPage.source)
            // Instagram and Facebook report their own names, and MP4 falls into the else branch as
            // "video".
            when (config.exportType) {
                AnimationExportType.GIF -> exportType("gif")
                AnimationExportType.Instagram -> exportType("ig")
                AnimationExportType.Facebook -> exportType("fb")
                else -> exportType("video")
            }

            // The crop label depends on both the type and the mode. Instagram R9x16 gives "story",
            // Facebook SQUARE gives "profile", any other Facebook mode gives "cover", and MP4
            // R16x9 gives "16:9".
            when (config.exportType) {
                AnimationExportType.Instagram -> when (config.cropRegionMode) {
                    CropRegionMode.R9x16 -> cropMode("story")
                    CropRegionMode.R4x5 -> cropMode("4:5")
                    else -> cropMode("feed")
                }
                AnimationExportType.Facebook -> when (config.cropRegionMode) {
                    CropRegionMode.SQUARE -> cropMode("profile")
                    else -> cropMode("cover")
                }
                else -> when (config.cropRegionMode) {
                    CropRegionMode.R9x16 -> cropMode("9:16")
                    CropRegionMode.SQUARE -> cropMode("1:1")
                    CropRegionMode.R16x9 -> cropMode("16:9")
                    CropRegionMode.R3x4 -> cropMode("3:4")
                    CropRegionMode.R4x3 -> cropMode("4:3")
                    else -> cropMode("original")
                }
            }

            // GIF events carry no duration or resolution. Duration is sent as whole seconds, so
            // 12.0 becomes "12s".
            if (config.exportType != AnimationExportType.GIF) {
                duration("${config.duration.toInt()}s")
                when (config.resolutionType) {
                    AnimationResolutionType.Resolution1080P -> resolution("1080p")
                    AnimationResolutionType.Resolution2K -> resolution("2k")
                    AnimationResolutionType.Resolution4K -> resolution("4k")
                    else -> resolution("720p")
                }
            }
            send()
        }
    }

    /**
     * The video case shows the fixed-duration bar and the video quality bar, the latter unless
     * this is a challenge. The GIF case shows the infinite bar, plus the GIF quality bar only with
     * extended features. The frame-time bar depends only on extended features, whatever the type.
     */
    private fun updateDurationBars(isVideo: Boolean) {
        if (isVideo) { // case video, show duration bar
            requireView().findViewById<RelativeLayout>(ViewIds.infiniteDurationBar).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(ViewIds.normalDurationBar).visibility = View.VISIBLE
            if (!isChallenge) {
                requireView().findViewById<RelativeLayout>(ViewIds.qualityBar).visibility = View.VISIBLE
            }
            requireView().findViewById<RelativeLayout>(ViewIds.qualityGifBar).visibility = View.GONE
        } else { // case gif, show infinite duration bar
            requireView().findViewById<RelativeLayout>(ViewIds.infiniteDurationBar).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(ViewIds.normalDurationBar).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(ViewIds.qualityBar).visibility = View.GONE
            if (Globals.isExtendedFeatureEnabled()) {
                requireView().findViewById<RelativeLayout>(ViewIds.qualityGifBar).visibility = View.VISIBLE
            } else {
                requireView().findViewById<RelativeLayout>(ViewIds.qualityGifBar).visibility = View.GONE
            }
        }
        if (Globals.isExtendedFeatureEnabled()) {
            requireView().findViewById<RelativeLayout>(ViewIds.frameTimeBar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.frameTimeBar).visibility = View.GONE
        }
    }

    /**
     * When upselling applies and this is not a challenge, the message always shows. Zero trials
     * left swaps the export button for the unlock button. With trials left, the two buttons keep
     * whatever visibility they already had.
     */
    private fun updatePremiumViews() {
        val trialLeft = AnimationTrialManager.getAnimationTrialsLeft()
        if (AnimationTrialManager.isUpsellAllowed() && !isChallenge) {
            requireView().findViewById<LinearLayout>(ViewIds.premiumMessageContainer).visibility = View.VISIBLE
            if (trialLeft == 0) {
                requireView().findViewById<TextView>(ViewIds.exportButton).visibility = View.GONE
                requireView().findViewById<TextView>(ViewIds.unLockButton).visibility = View.VISIBLE
                updatePremiumMessage(0)
            } else {
                updatePremiumMessage(trialLeft)
            }
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.premiumMessageContainer).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.exportButton).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.unLockButton).visibility = View.GONE
        }
    }

    /**
     * Hides every view in the list, then shows the target, even if the target is not in the list.
     * A null list only shows the target.
     */
    private fun showOnlyView(show: View, views: List<View>?) {
        views?.forEach {
            it.visibility = View.GONE
        }
        show.visibility = View.VISIBLE
    }

    /**
     * Stops any export before dropping the view reference. After that, the safe calls in
     * cancelAction and onResume do nothing.
     */
    override fun onDestroyView() {
        photoEditView?.stopExport(exporter)
        photoEditView = null
        super.onDestroyView()
    }

    /**
     * Clears brush data only while an export is running. It always stops the preview, shows the
     * play button and disposes pending captures, leaving playback off until the user taps the
     * preview.
     */
    override fun onPause() {
        super.onPause()
        if (isExporting) {
            photoEditView?.clearBrushData()
        }
        pauseExport()
        requireView().findViewById<ImageView>(ViewIds.playPauseButton).visibility = View.VISIBLE
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        if (IAPInfo.getInstance().canStartTrial()) {
            AnimationFreeUseDialogHelper.showUseDialog()
        }
        AnimationTrialManager.isFreeTrialActive()

        // Resubmits the same exporter if no callback has yet cleared isExporting.
        if (isExporting) {
            exporter?.let { photoEditView?.exportAnimation(it, renderCallback) }
        }

        updatePremiumViews()

        with(YMKAnimationExport.Builder()) {
            operation(YMKAnimationExport.Operation.pageview)
            source(this@PhotoAnimationExportPage.source)
            send()
        }
    }

    /**
     * Removes the dialog fragment and hides its container only if one exists. The fields are reset
     * either way, so showProgressDialog can run again.
     */
    private fun hideProgressDialog() {
        progressDialog?.let { processingDialog ->
            childFragmentManager.beginTransaction()
                .remove(processingDialog)
                .commitAllowingStateLoss()
            requireView().findViewById<RelativeLayout>(ViewIds.progressDialogContainer).visibility = View.GONE
        }
        progressDialog = null
        isProgressShowing = false
    }

    private fun showOutOfStorageDialog() {
        activity?.let {
            AlertDialog.StyledBuilder(it)
                .setNoTitle()
                .setMessage(Globals.getInstance().getString(R.string.common_error_ran_out_of_storage))
                .setPositiveButtonRes(R.string.dialog_Ok, null)
                .create()
                .show()
        }
    }

    /**
     * Several buttons share a mode. Story and 9:16 both give R9x16, Feed, Profile and 1:1 give
     * SQUARE, and Cover and 16:9 give R16x9. The highlight follows the clicked button, so these
     * still show as distinct choices.
     */
    private fun setupCropClickListeners() {
        requireView().findViewById<RelativeLayout>(ViewIds.cropOriginal).setOnClickListener { selectCropMode(CropRegionMode.ORIGINAL, it) }
        requireView().findViewById<RelativeLayout>(ViewIds.crop16to9).setOnClickListener { selectCropMode(CropRegionMode.R16x9, it) }
        requireView().findViewById<RelativeLayout>(ViewIds.crop1to1).setOnClickListener { selectCropMode(CropRegionMode.SQUARE, it) }
        requireView().findViewById<RelativeLayout>(ViewIds.crop3to4).setOnClickListener { selectCropMode(CropRegionMode.R3x4, it) }
        requireView().findViewById<RelativeLayout>(ViewIds.crop4to3).setOnClickListener { selectCropMode(CropRegionMode.R4x3, it) }
        requireView().findViewById<RelativeLayout>(ViewIds.crop9to16).setOnClickListener { selectCropMode(CropRegionMode.R9x16, it) }
        requireView().findViewById<RelativeLayout>(ViewIds.cropStory).setOnClickListener { selectCropMode(CropRegionMode.R9x16, it) }
        requireView().findViewById<RelativeLayout>(ViewIds.cropFeed).setOnClickListener { selectCropMode(CropRegionMode.SQUARE, it) }
        requireView().findViewById<RelativeLayout>(ViewIds.crop4to5).setOnClickListener { selectCropMode(CropRegionMode.R4x5, it) }
        requireView().findViewById<RelativeLayout>(ViewIds.cropCover).setOnClickListener { selectCropMode(CropRegionMode.R16x9, it) }
        requireView().findViewById<RelativeLayout>(ViewIds.cropProfile).setOnClickListener { selectCropMode(CropRegionMode.SQUARE, it) }
    }

    /**
     * Fits the preview into the view while keeping the image's ratio, shrinking but never
     * enlarging. For example, an image of 4000x3000 in a view of 1080x1500 has a ratio of 1.333,
     * above the view's 0.72, and is wider than the view, so it becomes 1080x810.
     */
    private fun updatePreviewSize() {
        val width = previewSize.width
        val height = previewSize.height
        val cropRotateView = requireView().findViewById<CropRotateView>(ViewIds.imagePreviewView)
        val viewRatio = cropRotateView.width.toFloat() / cropRotateView.height
        val ratio = width / height
        val size = when {
            ratio > viewRatio && width > cropRotateView.width -> {
                FloatSize(cropRotateView.width.toFloat(), cropRotateView.width / ratio)
            }
            ratio <= viewRatio && height > cropRotateView.height -> {
                FloatSize(cropRotateView.height * ratio, cropRotateView.height.toFloat())
            }
            else -> previewSize
        }.roundToSize()
        // Rounds each side down to a multiple of 16, so 1080x810 becomes 1072x800.
        previewSize = FloatSize(
            (size.readWidth() - size.readWidth() % 16).toFloat(),
            (size.readHeight() - size.readHeight() % 16).toFloat()
        )
    }
    
    /**
     * The string set depends on whether the user holds the high-tier subscription. Counts of 1 or
     * less use the singular string, with negatives clamped to 0, and larger counts use the plural.
     * The whole message is underlined, since it also serves as the store link.
     */
    private fun updatePremiumMessage(trialLeft: Int) {
        val message: String = if (!IAPPrefHelper.hasHighTierSubscription()) {
            if (trialLeft <= 1) {
                getString(R.string.tryout_time_toast, maxOf(trialLeft, 0))
            } else {
                getString(R.string.tryout_times_toast, trialLeft)
            }
        } else {
            if (trialLeft <= 1) {
                getString(R.string.tryout_time_toast_only_can_subscribe, maxOf(trialLeft, 0))
            } else {
                getString(R.string.tryout_times_toast_only_can_subscribe, trialLeft)
            }
        }

        val mspan = SpannableString(message)
        mspan.setSpan(UnderlineSpan(), 0, mspan.length, 0)
        requireView().findViewById<TextView>(ViewIds.premiumMessage).text = mspan
    }
}
