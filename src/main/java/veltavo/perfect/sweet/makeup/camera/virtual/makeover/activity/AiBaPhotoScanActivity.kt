/*
 * Shows a picked photo, finds the first face in it, saves a wider avatar crop, and scales a
 * tighter face crop so its shorter side is 160 px. It saves that crop to a file, uploads it with a
 * server timestamp, and opens the result page once the scan animation sees the upload is done.
 * onCreate either runs a consent-announcement flow that ends in init, or calls init directly. init
 * starts engine setup, binds views, loads the photo and starts processing. The uploaded flag,
 * uploadResult and the shared avatarPath connect the background upload to the animation callbacks
 * that decide when to open the result page.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.widget.ImageView

import androidx.annotation.StringRes

import app.content.AiBaUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.ConsultationBipaAnnounceDialogFragment
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.ConsultationBipaDataModel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.debug.MemoryDumper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DeviceInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.pf.common.utility.Log
import app.util.CollectionUtils
import app.util.HangupListeners
import app.util.StringUtils2
import consent.BipaConsentManager
import rx.ErrorConsumers
import app.ids.BaseDialogFragment
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.Callable
import kotlin.math.ceil
import app.response.RecommendationResponse
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import app.editflow.Session
import w.dialogs.AlertDialog

/**
 * Nested calls from listeners and lambdas go through the companion helpers, which read and write
 * this activity's private state.
 */
class AiBaPhotoScanActivity : BaseFragmentActivity() {
    private lateinit var photoView: ImageView
    private lateinit var backButton: View
    private lateinit var defaultWatermark: View
    private lateinit var brandWatermark: ImageView
    private lateinit var scanFaceAnimation: LottieAnimationView
    /**
     * Set only when the response has at least one recommendation; openResultPage does nothing
     * while this is null.
     */
    private var uploadResult: RecommendationResponse? = null
    /**
     * Set by onUploadSuccess for any response, including null or empty ones. The scan animation
     * keeps looping until this is true.
     */
    private var uploaded = false
    /**
     * Read from the launching intent in onCreate, before any back or dialog path can use it.
     */
    private var backToCamera = false

    override fun handleBackPress() {
        // The camera activity is started before finish, so it appears in place of this screen
        // instead of the previous one.
        if (backToCamera) returnToCamera()
        finish()
    }

    /**
     * Removes any fragment already shown under the same tag in the same transaction, so repeated
     * calls replace the dialog instead of stacking it. When the state is already saved, nothing is
     * committed, not even the removal, which avoids committing after onSaveInstanceState.
     */
    fun showDialogFragment(dialog: BaseDialogFragment, tag: String) {
        if (!HangupListeners.activityAlive(this).isAlive()) return
        val fm = supportFragmentManager
        if (fm.isDestroyed()) return
        val ft = fm.beginTransaction()
        val prev = fm.findFragmentByTag(tag)
        if (prev != null) {
            ft.remove(prev)
        }
        if (!fm.isStateSaved()) {
            ft.addToBackStack(null)
            dialog.show(ft, tag)
        }
    }

    private fun showErrorDialog(@StringRes msgId: Int) {
        if (!HangupListeners.activityAlive(this).isAlive()) return
        // Both ways out of the dialog end the activity. OK may open the camera first, and
        // dismissing also clears the cache folder through onDialogDismissed.
        val dialog = AlertDialog.StyledBuilder(this)
            .setNoTitle()
            .setPositiveButtonRes(
                R.string.dialog_Ok,
                DialogInterface.OnClickListener { _, _ ->
                    if (AiBaPhotoScanActivity.isBackToCamera(this@AiBaPhotoScanActivity)) {
                        AiBaPhotoScanActivity.returnToCameraFromDialog(this@AiBaPhotoScanActivity)
                    }
                    finish()
                }
            )
            .setMessageRes(msgId)
            .create()
        dialog.setOnDismissListener { di -> AiBaPhotoScanActivity.onDialogDismissed(this, di) }
        dialog.show()
    }

    private fun returnToCamera() {
        val intent = Intent(this, AiBaCameraActivity::class.java)
        startActivity(intent)
        // Zero resource ids turn off the switch animation.
        overridePendingTransition(0, 0)
    }

    private fun startScanAnimation() {
        // Each repeat checks the upload flag. Once it is set, cancelling the animation fires
        // onAnimationCancel, and that is the only route to the result page.
        scanFaceAnimation.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationRepeat(animation: Animator?) {
                if (AiBaPhotoScanActivity.isUploaded(this@AiBaPhotoScanActivity)) {
                    animation?.cancel()
                } else {
                    // Keeps the scan looping while the upload is still running.
                    AiBaPhotoScanActivity.getScanFaceAnimation(this@AiBaPhotoScanActivity).resumeAnimation()
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
                AiBaPhotoScanActivity.openResultPageFromAnimation(this@AiBaPhotoScanActivity)
            }
        })
        scanFaceAnimation.setVisibility(View.VISIBLE)
        scanFaceAnimation.playAnimation()
    }

    private fun openResultPage() {
        if (!HangupListeners.activityAlive(this).isAlive()) return
        // After a failed or empty response uploadResult stays null, so the cancelled animation
        // opens nothing and the error dialog handles leaving.
        val result = uploadResult ?: return
        // avatarPath is shared across instances and is empty until saveAvatarImage has run for a
        // detected face.
        if (CollectionUtils.isEmpty(result.recommendations) || TextUtils.isEmpty(
                AiBaPhotoScanActivity.avatarPath
            )
        ) {
            return
        }
        // Forwards the original image path and the sample flag unchanged from this activity's
        // intent.
        Intent(this, AiBaResultPageActivity::class.java)
            .putExtra("AI_BA_AVATAR_IMAGE_PATH", AiBaPhotoScanActivity.avatarPath)
            .putExtra(
                "AI_BA_IMAGE_PATH",
                getIntent().getStringExtra("AI_BA_IMAGE_PATH")
            )
            .putExtra(
                "AI_BA_IS_SAMPLE_PHOTO",
                getIntent().getBooleanExtra("AI_BA_IS_SAMPLE_PHOTO", false)
            )
            .also { startActivity(it) }
        finish()
    }

    private fun updateWatermark() {
        val brandWatermarkPath = QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandWatermarkPath()
        // A stored brand watermark replaces the default one. The two views are always toggled
        // together, so exactly one is visible.
        if (!TextUtils.isEmpty(brandWatermarkPath)) {
            brandWatermark.setImageURI(Uri.parse(brandWatermarkPath))
            brandWatermark.setVisibility(View.VISIBLE)
            defaultWatermark.setVisibility(View.GONE)
        } else {
            brandWatermark.setVisibility(View.GONE)
            defaultWatermark.setVisibility(View.VISIBLE)
        }
    }

    private fun readBackToCameraExtra() {
        if (getIntent() != null) {
            this.backToCamera =
                getIntent().getBooleanExtra("AI_BA_BACK_TO_CAMERA", false)
        }
    }

    /**
     * Binds every view before loadPhoto, because processing starts the scan animation and needs
     * scanFaceAnimation to be set.
     */
    fun bindViews() {
        photoView = findViewById<ImageView>(R.id.photoImageView)
        backButton = findViewById<View>(R.id.backButton)
        defaultWatermark = findViewById<View>(R.id.consultation_watermark)
        brandWatermark = findViewById<ImageView>(R.id.consultation_watermark_with_brand)
        scanFaceAnimation = findViewById<LottieAnimationView>(R.id.scanFaceAnimation)
        updateWatermark()
        loadPhoto()
    }

    private fun init() {
        // Engine setup runs on an io thread and is not awaited. Errors are only logged.
        initVenusAsync()
        bindViews()
        bindBackButton()
    }

    private fun initVenusAsync() {
        this.addDisposable(
            Completable.fromAction { AiBaPhotoScanActivity.initVenus() }
                .subscribeOn(Schedulers.io())
                .subscribe(
                    Functions.EMPTY_ACTION,
                    ErrorConsumers.errorLogger
                )
        )
    }

    private fun loadPhoto() {
        // An in-memory bitmap from AiBaUtils takes priority over the intent path. Only the path
        // branch goes through Glide.
        val sourceBitmap = AiBaUtils.getSourceBitmap()
        if (sourceBitmap != null) {
            photoView.setImageBitmap(sourceBitmap)
            // Processing is posted rather than run inline, so it starts after the current call
            // returns.
            Globals.post { AiBaPhotoScanActivity.processImageAsync(this, sourceBitmap) }
        } else if (getIntent() != null) {
            val path = getIntent().getStringExtra("AI_BA_IMAGE_PATH")
            if (!TextUtils.isEmpty(path)) {
                Glide.with(this)
                    .asBitmap()
                    .load(path)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .listener(object : RequestListener<Bitmap> {
                        override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            Log.debug("AiBaPhotoScanActivity", "load image success")
                            resource?.let {
                                // Processing starts only after Glide delivers the bitmap. A failed
                                // load is only logged and starts no scan or dialog.
                                processLoadedImage(this@AiBaPhotoScanActivity, it)
                            }
                            // Returning false lets Glide still set the bitmap into photoView with
                            // the cross-fade.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            Log.errorThrowable("AiBaPhotoScanActivity", "load image failed: ", e)
                            return false
                        }
                    })
                    .into(photoView)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_ba_photo_scan)
        readBackToCameraExtra()
        val intent = getIntent()
        // A missing intent counts as false, so the consent flow runs whenever a brand id is
        // stored.
        val noNeedConsultationBipa =
            intent != null && intent.getBooleanExtra("CONSULTATION_AI_BA_NO_NEED_TO_SHOW_BIPA",
                false)
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && !noNeedConsultationBipa) {
            startConsultationFlow()
        } else {
            init()
        }
    }

    override fun onDestroy() {
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            // Clears the forced consent flag only in brand mode, the same condition onCreate uses
            // to decide on the consent flow.
            ConsultationBipaDataModel.setForceBipa(false)
        }
        super.onDestroy()
    }

    private fun processImage(source: Bitmap) {
        // The animation starts before the background chain, so it plays during detection,
        // cropping, saving and upload.
        startScanAnimation()
        this.addDisposable(
            Single.fromCallable(Callable<Rect> {
                // No detected face ends the chain here. The exception has no cause, so
                // onUploadFailure shows the face message when the network is up.
                detectFaceRect(source)
                    ?: throw PreProcessedImageException("Pre-ProcessImage failed!")
            })
                .map { rect ->
                    AiBaPhotoScanActivity.cropFaceRect(
                        source,
                        rect
                    )
                }
                .map { rect ->
                    AiBaPhotoScanActivity.cropFaceBitmap(
                        source,
                        rect
                    )
                }
                .map { face ->
                    AiBaPhotoScanActivity.pairWithExporter(
                        face
                    )
                }
                .map(Globals.getInstance().imageSaver.saveFunction)
                .flatMap { fileToUpload ->
                    Factory.getServerTimestamp()
                        .flatMap { response ->
                            Factory.uploadForAiBa(
                                fileToUpload,
                                response.timestamp
                            )
                        }
                        .doFinally { tryDelete(fileToUpload) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { result ->
                        AiBaPhotoScanActivity.onUploadSuccess(
                            this,
                            result
                        )
                    },
                    { throwable ->
                        AiBaPhotoScanActivity.onUploadFailure(
                            this,
                            throwable
                        )
                    })
        )
    }

    private fun tryDelete(file: File) {
        // Any error is swallowed so this cleanup never fails the upload chain from doFinally. The
        // exporter is notified only when the file was really removed.
        try {
            val path = file.getAbsolutePath()
            if (file.delete()) {
                Exporter.notifyDeleted(path)
            }
        } catch (ignored: Throwable) {
        }
    }

    private fun startConsultationFlow() {
        // With the memory dumper on, the consent flow is skipped and processing starts directly.
        if (MemoryDumper.instance.isEnabled()) {
            init()
            return
        }
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            return
        }
        // The session stays open for the whole chain and is closed in doFinally, whether the chain
        // succeeds or fails.
        val session = createEmptyAction()
        // Reads the selected state, prepares consent dialog data, then fetches the two page paths.
        // Any failure goes through onFlowError, which still calls init, so a broken consent setup
        // does not block the scan.
        this.addDisposable(
            Single.fromCallable(Callable { AiBaPhotoScanActivity.fetchCountryCode() })
                .flatMapCompletable { state -> AiBaPhotoScanActivity.buildConsultationRequest(state) }
                .subscribeOn(Schedulers.io())
                .andThen(ConsultationBipaDataModel.getPagePaths())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { AiBaPhotoScanActivity.closeSession(session) }
                .doOnError { AiBaPhotoScanActivity.onFlowError(this, it) }
                .subscribe(
                    { pair -> AiBaPhotoScanActivity.handlePrivacyPaths(this,
                        pair) },
                    { throwable -> AiBaPhotoScanActivity.logBipaError(throwable) })
        )
    }

    private fun bindBackButton() {
        // Throttled, so quick repeated taps do not call handleBackPress more than once.
        backButton.setOnClickListener(getThrottler().throttleClick { AiBaPhotoScanActivity.onBackClick(this, it) });
    }

    companion object {
        /**
         * Lives in the companion, so it keeps the path from the last saved avatar across activity
         * instances until it is overwritten.
         */
        private var avatarPath = ""

        private fun setAvatarPath(value: String) {
            avatarPath = value
        }

        @Throws(Exception::class)
        fun initVenus() {
            VenusHelper.getInstance().initialize(DeviceInfo.isAiFaceTrackingEnabled())
        }

        @Throws(Exception::class)
        fun cropFaceRect(source: Bitmap, faceRect: Rect): Rect {
            // An empty box fails before anything is saved, so avatarPath is not updated for it.
            if (faceRect.isEmpty) {
                throw PreProcessedImageException("Pre-ProcessImage failed!")
            }
            // The avatar is saved before the size check, so avatarPath is set even when the face
            // is then rejected as too small.
            saveAvatarImage(source, faceRect)
            val expandRect = expandFaceRect(source.width, source.height, faceRect)
            if (!isFaceLargeEnough(expandRect)) {
                throw PreProcessedImageException("Pre-ProcessImage failed!")
            }
            return expandRect
        }

        @Throws(Exception::class)
        fun cropFaceBitmap(source: Bitmap, faceRect: Rect): Bitmap {
            return cropFace(source, faceRect)
                ?: throw PreProcessedImageException("Pre-ProcessImage failed!")
        }

        fun onUploadSuccess(activity: AiBaPhotoScanActivity, result: RecommendationResponse?) {
            Log.debug("AiBaPhotoScanActivity", "process and upload image success with response: $result")
            // Set before the result is checked, so the animation stops in every case. The error
            // dialog, or the stored result, decides what follows.
            activity.uploaded = true
            if (result == null) {
                activity.showErrorDialog(R.string.ai_ba_face_incorrect_message)
            } else if (CollectionUtils.isEmpty(result.recommendations)) {
                activity.showErrorDialog(R.string.ai_ba_no_look_recommendations_message)
            } else {
                activity.uploadResult = result
                AiBaUtils.setResponse(result)
            }
        }

        fun onUploadFailure(activity: AiBaPhotoScanActivity, error: Throwable) {
            Log.errorThrowable("AiBaPhotoScanActivity", "process and upload image failed: ", error)
            // The face message is shown only when the network is up and the cause is not a
            // timeout. For example, an error caused by SocketTimeoutException shows the network
            // message even while connected.
            val msgId = if (YMKNetworkAPI.isNetworkAvailable() && error.cause !is SocketTimeoutException) {
                R.string.ai_ba_face_incorrect_message
            } else {
                R.string.network_not_available
            }
            activity.showErrorDialog(msgId)
        }

        fun isUploaded(activity: AiBaPhotoScanActivity): Boolean = activity.uploaded

        fun getScanFaceAnimation(activity: AiBaPhotoScanActivity): LottieAnimationView =
            activity.scanFaceAnimation

        fun openResultPageFromAnimation(activity: AiBaPhotoScanActivity) {
            activity.openResultPage()
        }

        fun isBackToCamera(activity: AiBaPhotoScanActivity): Boolean = activity.backToCamera

        fun returnToCameraFromDialog(activity: AiBaPhotoScanActivity) {
            activity.returnToCamera()
        }

        fun onBackClick(activity: AiBaPhotoScanActivity, ignored: View?) {
            if (HangupListeners.activityAlive(activity).isAlive()) {
                activity.handleBackPress()
            }
        }

        /**
         * Dismissal happens after either dialog button too, so the cache folder is always deleted
         * before the activity finishes.
         */
        fun onDialogDismissed(activity: AiBaPhotoScanActivity, dialog: DialogInterface) {
            AiBaUtils.deleteCacheDir()
            activity.finish()
        }

        fun processLoadedImage(activity: AiBaPhotoScanActivity, source: Bitmap) {
            activity.processImage(source)
        }

        fun fetchCountryCode(): String = ConsultationBipaDataModel.getSelectedState()

        /**
         * A null state throws on the non-null assertion. That error reaches onFlowError like any
         * other failure in the chain.
         */
        fun buildConsultationRequest(state: String?): CompletableSource {
            val countryCode = QuickLaunchPreferenceHelper.getInitResponseCountryCode()
            val brandId = QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId()
            return ConsultationBipaDataModel.triggerPrepareBipaDialogData(
                countryCode,
                state!!,
                brandId
            )
        }

        fun closeSession(session: Session) = session.close()

        /**
         * The pair holds the consent web URL first and the privacy page path second.
         */
        fun handlePrivacyPaths(activity: AiBaPhotoScanActivity, pathPair: Pair<String, String>) {
            val bipaUrl = pathPair.first
            val privacyPath = pathPair.second
            // If either path is missing, no announcement is shown and processing starts at once.
            if (StringUtils2.isEmpty(bipaUrl) || StringUtils2.isEmpty(privacyPath)) {
                activity.init()
                return
            }
            // The first callback runs on agreement and the second on decline. Declining leaves the
            // same way a back press does.
            val dialog = ConsultationBipaAnnounceDialogFragment(
                {AiBaPhotoScanActivity.proceedAfterBipa(activity)},
                {AiBaPhotoScanActivity.onBipaDeclined(activity)}
            )
            val args = Bundle()
            args.putString("WebViewFragment_PARAM_WEB_URL", bipaUrl)
            args.putString("bipa_privacy_page_path", privacyPath)
            dialog.setArguments(args)
            activity.showDialogFragment(dialog, "BipaAnnounceFragment")
        }

        fun proceedAfterBipa(activity: AiBaPhotoScanActivity) {
            // Consent is recorded as agreed only once the user agrees.
            BipaConsentManager().setAgreed(true)
            activity.init()
        }

        fun onBipaDeclined(activity: AiBaPhotoScanActivity) {
            activity.handleBackPress()
        }

        fun onFlowError(activity: AiBaPhotoScanActivity, it: Throwable?) {
            activity.init()
        }

        fun logBipaError(throwable: Throwable) {
            // This tag differs from the one the other log calls in this class use.
            Log.errorThrowable("AiBaPhotoPickerActivity", "Consultation bipa error!", throwable)
        }

        /**
         * Every face crop is saved with the default EXIF data.
         */
        fun pairWithExporter(face: Bitmap): Pair<Bitmap, Exporter.ExifData> =
            Pair.create(face, Exporter.ExifData.DEFAULT)

        fun processImageAsync(activity: AiBaPhotoScanActivity, sourceBitmap: Bitmap) {
            activity.processImage(sourceBitmap)
        }

        /**
         * Detection runs with no rotation. When several faces are found, only the first one in the
         * returned list is used.
         */
        private fun detectFaceRect(image: Bitmap): Rect? {
            val imageWrapper = ImageBufferWrapper(image)
            val facesData = VenusHelper.getInstance()
                .detectFaces(imageWrapper, UIImageOrientation.ImageRotate0)
            if (CollectionUtils.isEmpty(facesData)) return null
            return facesData[0].faceRect.let { Rect(it.left, it.top, it.right, it.bottom) }
        }

        // Grows the face box by 8.7% and extends it further upwards than downwards.
        private fun expandFaceRect(imageWidth: Int, imageHeight: Int, bbox: Rect): Rect {
            // Example: box (100,200,400,600) in a 1000x1000 image. The expanded size is 326x434,
            // diffX is 13, diffY is 17 and adjustY is 51. The result is (87,132,413,617), which is
            // 485 tall because the top moves up four times as far as the bottom moves down.
            val faceWidth = bbox.width()
            val faceHeight = bbox.height()
            var expandWidth = bbox.width() + (faceWidth * 0.087f).toInt()
            var expandHeight = bbox.height() + (faceHeight * 0.087f).toInt()
            // The expanded size is capped at the image size, and each edge is clamped below, so
            // the result always stays inside the image.
            if (expandWidth > imageWidth) expandWidth = imageWidth
            if (expandHeight > imageHeight) expandHeight = imageHeight
            val diffX = (expandWidth - faceWidth) * 0.5f
            val diffY = (expandHeight - faceHeight) * 0.5f
            val adjustY = diffY * 3
            var left = bbox.left - diffX
            if (left < 0) left = 0f
            var right = bbox.right + diffX
            if (right > imageWidth) right = imageWidth.toFloat()
            // The top moves by diffY plus three times diffY, leaving more room above the face than
            // below it.
            var top = bbox.top - diffY - adjustY
            if (top < 0) top = 0f
            var bottom = bbox.bottom + diffY
            if (bottom > imageHeight) bottom = imageHeight.toFloat()
            return Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
        }

        private fun saveAvatarImage(source: Bitmap, faceRect: Rect) {
            val imageWidth = source.width
            val imageHeight = source.height
            val faceWidth = faceRect.width()
            val faceHeight = faceRect.height()
            var roomLeft: Float
            var roomRight: Float
            var roomUp: Float
            var roomDown: Float
            // Both branches aim for a square crop twice the longer face side. For example, face
            // (800,800,1100,1200) gives (550,560,1350,1360), an 800x800 square placed a little
            // higher than the face center. Clamping at the image edges can make it smaller or
            // non-square.
            if (faceWidth > faceHeight) {
                // The multiply by 1.0 and the integer round trip leave delta equal to the longer
                // face side.
                val delta = (faceWidth * 1.0f).toInt().toFloat()
                roomLeft = delta * 0.5f
                roomRight = delta * 0.5f
                val diff = ((faceWidth - faceHeight) / 2).toFloat()
                // The 0.6 to 0.4 split leaves more room above than below. diff pads the shorter
                // vertical side so the square stays square.
                roomUp = delta * 0.6f + diff
                roomDown = delta * 0.4f + diff
            } else {
                val diff = ((faceHeight - faceWidth) / 2).toFloat()
                val delta = (faceHeight * 1.0f).toInt().toFloat()
                roomLeft = diff + delta * 0.5f
                roomRight = diff + delta * 0.5f
                roomUp = delta * 0.6f
                roomDown = delta * 0.4f
            }
            var left = (faceRect.left - roomLeft).toInt()
            var right = (faceRect.right + roomRight).toInt()
            var top = (faceRect.top - roomUp).toInt()
            var bottom = (faceRect.bottom + roomDown).toInt()
            if (left < 0) left = 0
            if (right > imageWidth) right = imageWidth
            if (top < 0) top = 0
            if (bottom > imageHeight) bottom = imageHeight
            val avatarRect = Rect(left, top, right, bottom)
            // Uses the clamped rectangle, so the crop always fits inside the source bitmap.
            val avatarBmp = Bitmap.createBitmap(
                source,
                avatarRect.left,
                avatarRect.top,
                avatarRect.width(),
                avatarRect.height()
            )
            // Stores whatever path saveBitmapToFile returns. openResultPage treats an empty path
            // as having no avatar.
            setAvatarPath(AiBaUtils.saveBitmapToFile(avatarBmp))
        }

        // The shorter side of the face box must be more than 160 px.
        private fun isFaceLargeEnough(bbox: Rect): Boolean {
            val faceWidth = bbox.width()
            val faceHeight = bbox.height()
            // With equal sides the width is checked. For example, a 160x160 box fails and a
            // 161x200 box passes.
            return if (faceWidth > faceHeight) {
                faceHeight > 160
            } else {
                faceWidth > 160
            }
        }

        private fun computeOutputSize(bbox: Rect): Rect {
            val faceWidth = bbox.width()
            val faceHeight = bbox.height()
            var outputWidth: Int
            var outputHeight: Int
            // Scales the box so its shorter side becomes 160 px and keeps the aspect ratio,
            // rounding the longer side up. For example, 326x485 gives 160x239. A square box goes
            // to the else branch and gives 160x160.
            if (faceWidth < faceHeight) {
                outputWidth = 160
                outputHeight = ceil(160.toDouble() / faceWidth * faceHeight).toInt()
            } else {
                outputWidth = ceil(160.toDouble() / faceHeight * faceWidth).toInt()
                outputHeight = 160
            }
            return Rect(0, 0, outputWidth, outputHeight)
        }

        private fun cropFace(source: Bitmap, faceRect: Rect): Bitmap? {
            // Runs the size check again, so a box that fails it produces null and cropFaceBitmap
            // turns that into an exception.
            if (!isFaceLargeEnough(faceRect)) return null
            val outputRect = computeOutputSize(faceRect)
            val outputBmp = Bitmap.createBitmap(
                outputRect.width(),
                outputRect.height(),
                source.config!!
            )
            val canvas = Canvas(outputBmp)
            val paint = Paint(Paint.FILTER_BITMAP_FLAG)
            // The filter flag smooths the scaling while the face rectangle is drawn into the
            // smaller output bitmap.
            canvas.drawBitmap(source, faceRect, outputRect, paint)
            return outputBmp
        }
    }

    /**
     * Extends IOException, so pre-processing failures flow through the upload chain's error path
     * like an I/O failure.
     */
    class PreProcessedImageException(errorMsg: String) : IOException(errorMsg)
}
