/*
 * Shows a waiting screen while an aging result is produced, and moves to the preview screen once
 * the result has downloaded. It displays the skin-smoothed crop named in the intent and sends the
 * plain crop to the view model for upload. It also loops a background video from the stored home
 * item and animates the year seek bar, whose callbacks swap the hint text. When a download
 * succeeds, the same intent is forwarded to the preview screen after 500 ms. A failure opens one
 * of two dialogs: an error dialog that closes the screen, or a network dialog that can retry the
 * upload.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import aging.AgingTimeTravelViewModelFactory

import app.appinfo.PfCommons
import app.util.HangupListeners
import app.util.ResourceUtils
import app.util.StringUtils2

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.repository.nonbc.AgingHomeRepository
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.AiAgingUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.viewmodel.AgingTimeTravelViewModel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.TextureVideoView

import com.makeramen.roundedimageview.RoundedImageView
import com.pf.common.downloader.MultiPartTaskManager
import com.pf.common.network.RequestTask
import com.pf.common.utility.Log
import com.pf.common.utility.NetworkUtils
import com.pf.common.utility.VideoScaleTypeUtils

import java.net.SocketTimeoutException

import w.YearSeekBar
import w.dialogs.AlertDialog

class AgingTimeTravelActivity : BaseFragmentActivity() {

    companion object {
        private const val TAG = "AgingTimeTravelActivity"
    }

    /**
     * Set only by the download-success observer; openAgingPreview checks it, so the delayed call
     * navigates only after a reported success.
     */
    private var isDownloaded = false
    /**
     * Each view is looked up on first access, so none may be touched before setContentView; the !!
     * throws if the layout lacks the id.
     */
    private val centerImage: RoundedImageView by lazy { findViewById<RoundedImageView>(R.id.timeTravelCenterImage)!! }
    private val timeTravelHint: TextView by lazy { findViewById<TextView>(R.id.timeTravelHint)!! }
    private val yearSeekBar: YearSeekBar by lazy { findViewById<YearSeekBar>(R.id.yearSeekBar)!! }
    private val backgroundVideo: TextureVideoView by lazy { findViewById<TextureVideoView>(R.id.backgroundVideo)!! }
    private val backgroundImage: View by lazy { findViewById<View>(R.id.backgroundImage)!! }
    private var isFromAgingCam = false
    /**
     * Kept as a field so the network dialog's retry can upload it again; an empty path means no
     * upload is started.
     */
    private var cropImagePath : String = ""

    /**
     * Built through the factory from the repository object and the application; ViewModelProvider
     * gives back the same instance for this activity while it stays in scope.
     */
    private val viewModel: AgingTimeTravelViewModel by lazy {
        ViewModelProvider(
            this,
            AgingTimeTravelViewModelFactory(
                AgingHomeRepository,
                this@AgingTimeTravelActivity.application
            )
        )[AgingTimeTravelViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aging_time_travel)

        isFromAgingCam = intent?.getBooleanExtra("IS_FROM_AGING_CAM", false) ?: false
        cropImagePath = intent?.getStringExtra("aging_crop_image") ?:""
        val skinSmoothImgPath = intent?.getStringExtra("aging_crop_skinsmooth_image") ?: ""

        // This image is only displayed; an empty or unreadable path makes decodeFile return null,
        // which leaves the image empty.
        val croppedBmp = BitmapFactory.decodeFile(skinSmoothImgPath)
        centerImage.setImageBitmap(croppedBmp)

        observeViewModel()

        if (!StringUtils2.isEmpty(cropImagePath)) {
            viewModel.uploadPhoto(cropImagePath)
        }
    }

    override fun onPause() {
        super.onPause()
        // onResume resets the year and starts the seek bar animation again, so pausing only needs
        // to stop its timer.
        yearSeekBar.cancelTimer()
    }

    override fun onResume() {
        super.onResume()
        // The one set, a 500 ms fade-in combined with a slide up from a 20dp offset, is shared by
        // every hint change below.
        val animationSet = AnimationSet(false)
        var alphaAnimation = AlphaAnimation(0.0f, 1.0f)
        alphaAnimation.duration = 500
        animationSet.addAnimation(alphaAnimation)
        val translateAnimation = TranslateAnimation(0f, 0f, ResourceUtils.getDimension(R.dimen.t20dp), 0f)
        translateAnimation.duration = 500
        animationSet.addAnimation(translateAnimation)

        // Local to this onResume call, so each resume starts fresh. Reaching the maximum year
        // shows the past hint every time, until the minimum year is first reached; after that,
        // neither callback changes the text.
        var isFirstHint = true
        timeTravelHint.startAnimation(animationSet)
        yearSeekBar.setonYearAnimationSeekBarChangeListener(object : YearSeekBar.OnYearAnimationSeekBarChangeListener {

            override fun onMinYearReached() {
                if(isFirstHint) {
                    timeTravelHint.text = getString(R.string.aging_traveling_through_time)
                    timeTravelHint.startAnimation(animationSet)
                    isFirstHint = false
                }

            }

            override fun onMaxYearReached() {
                if(isFirstHint) {
                    timeTravelHint.text = getString(R.string.aging_going_back_to_the_past)
                    timeTravelHint.startAnimation(animationSet)
                }
            }

            // Replays the entry animation on whatever hint text is current.
            override fun onAnimationFinished() {
                timeTravelHint.startAnimation(animationSet)
            }
        })
        yearSeekBar.resetYear()
        yearSeekBar.startAnimation()
    }

    private fun openAgingPreview() {
        // Both conditions must hold; otherwise the call does nothing and the screen stays.
        if (isDownloaded && HangupListeners.isActivityAlive(this@AgingTimeTravelActivity)) {
            // Reuses the incoming intent, with all its extras, pointed at the preview screen;
            // finish then drops this screen from the back stack.
            intent.setClass(this@AgingTimeTravelActivity, AgingPreviewActivity::class.java)
            intent.putExtra("IS_FROM_AGING_CAM", isFromAgingCam)
            startActivity(intent)
            finish()
        }
    }

    /**
     * To observe the viewModel livedata and to react according to it.
     */
    private fun observeViewModel() {

        // Background video of the stored aging home item
        viewModel.agingHomeItems.observe(this) { data ->
            data.observe(this) { itemFromDB ->
                Log.debug(TAG,"itemFromDB = $itemFromDB")
                // The outer LiveData emits an inner one that is observed in turn; a null stored
                // item asks the view model to refresh instead of playing anything.
                if (itemFromDB == null) {
                    viewModel.refreshAgingHomeData()
                } else {
                    // The static background stays visible until the first video frame renders; the
                    // other callbacks only log.
                    backgroundVideo.setListener(object : TextureVideoView.Listener {
                        override fun onPrepared() {
                            Log.debug(TAG, "onVideoPrepared")
                        }

                        override fun onError() {
                            Log.debug(TAG, "onVideoError")
                        }

                        override fun onCompletion() {
                            Log.debug(TAG, "onVideoEnd")
                        }

                        override fun onRenderingStart() {
                            backgroundImage.visibility = View.GONE
                        }
                    })
                    backgroundVideo.visibility = View.VISIBLE
                    // The path comes from the stored item, and the video plays center-cropped and
                    // looping.
                    backgroundVideo.setVideoUri(PfCommons.getApplicationContext(), Uri.parse(itemFromDB.timeTravelVideoPath))
                    backgroundVideo.setScaleType(VideoScaleTypeUtils.ScaleType.CENTER_CROP)
                    backgroundVideo.setLooping(true)
                    backgroundVideo.play()
                }
            }
        }

        // Status of downloaded result
        viewModel.downloadSuccess.observe(this) { downloaded ->
            Log.debug(TAG,"isAgingResponseDownloaded = $downloaded")
            // A false emission is ignored.
            if (downloaded) {
                isDownloaded = true
                timeTravelHint.text = getString(R.string.aging_your_aging_results_are_ready)
                yearSeekBar.clearAnimation()
                // The ready hint stays visible for 500 ms before openAgingPreview runs.
                PfCommons.postDelayed({
                    openAgingPreview()
                }, 500)
            }
        }

        // Download failure
        viewModel.downloadError.observe(this) { isAgingResponseFailed: Throwable? ->
            Log.debug(TAG, "isAgingResponseFailed = $isAgingResponseFailed")
            // The offline check comes first, whatever the error type, so a failure while offline
            // always gets the retry dialog.
            if (!NetworkUtils.isNetworkAvailable()) {
                showNetworkErrorDialog()
            } else if(isAgingResponseFailed is AiAgingUtils.AgingUploadException) {
                // The cast follows the type check; a null message is shown as empty text by
                // showErrorDialog.
                val e = isAgingResponseFailed as AiAgingUtils.AgingUploadException?
                showErrorDialog(e?.message)
            } else if(isAgingResponseFailed is RequestTask.RequestTaskException) {
                val e = isAgingResponseFailed as RequestTask.RequestTaskException?
                if (e?.errorCode == 504) {
                    val errorText = PfCommons.getApplicationContext().getString(R.string.aging_error_message5)
                    showErrorDialog(errorText)
                } else {
                    if(e?.cause is SocketTimeoutException) {
                        val errorText = PfCommons.getApplicationContext().getString(R.string.aging_error_message6)
                        showErrorDialog(errorText)
                    } else {
                        val errorText = PfCommons.getApplicationContext().getString(R.string.aging_error_message7)
                        showErrorDialog(errorText)
                    }

                }
            } else if(isAgingResponseFailed != null) {
                // Other errors are judged by their cause: a download error caused by a socket
                // timeout shows message 6, and all else shows message 7. A null error shows
                // nothing.
                val downloadError = isAgingResponseFailed.cause
                if(downloadError is MultiPartTaskManager.DownloadErrorException && downloadError.cause is SocketTimeoutException) {
                    val errorText = PfCommons.getApplicationContext().getString(R.string.aging_error_message6)
                    showErrorDialog(errorText)
                } else {
                    val errorText = PfCommons.getApplicationContext().getString(R.string.aging_error_message7)
                    showErrorDialog(errorText)
                }
            }
        }
    }

    /**
     * Either the OK button or any dismissal finishes the activity.
     */
    private fun showErrorDialog(message: String?) {
        AlertDialog.StyledBuilder(this@AgingTimeTravelActivity)
            .setNoTitle()
            .setMessage(message ?: "")
            .setPositiveButtonRes(R.string.dialog_Ok) { _: DialogInterface?, _: Int -> finish() }
            .setOnDismissListener { dialog: DialogInterface? -> finish() }
            .show()
    }

    private fun showNetworkErrorDialog() {
        // Set by retry, so the dismissal that follows leaves the screen open while the upload runs
        // again; OK or any other dismissal finishes the activity.
        var retryClicked = false
        AlertDialog.StyledBuilder(this@AgingTimeTravelActivity)
            .setNoTitle()
            .setMessageRes(R.string.network_not_available)
            .setPositiveButtonRes(R.string.dialog_Ok) { _: DialogInterface?, _: Int -> finish() }
            .setNegativeButtonRes(R.string.more_retry) { _: DialogInterface?, _: Int ->
                if (!StringUtils2.isEmpty(cropImagePath)) {
                    // Retry uploads again only when a crop path was given.
                    viewModel.uploadPhoto(cropImagePath)
                }
                retryClicked = true
            }
            .setOnDismissListener { dialog: DialogInterface? -> if (!retryClicked) finish() }
            .show()
    }
}
