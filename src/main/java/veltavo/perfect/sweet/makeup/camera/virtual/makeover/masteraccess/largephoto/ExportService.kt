/*
 * Runs photo exports as an Android foreground service. Each start intent carries a JSON export
 * setting and a task id; these are parsed into a task, stored in a map and run on a dedicated
 * handler thread. A task loads or decodes the source image, rescales face data from UI size to
 * buffer size, renders makeup through the native pipeline, and draws accessory and watermark
 * effects. It then either dumps the buffer to a cache or encodes it as JPEG with EXIF. Progress is
 * polled on a second thread, and progress, results and errors are all broadcast keyed by task id.
 * The service stops itself once the task map is empty.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.largephoto

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.text.TextUtils
import android.webkit.WebView

import androidx.annotation.IntRange

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.BaseVenusPhoto
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusPhotoHolder
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DeviceInfo

import background.FrameProvider
import app.appinfo.PfCommons
import app.makeup.config.ExportSetting
import app.content.MaskCache
import effect.EffectSettings
import exif.ExifWriter as ExifTags
import app.imagecodec.EncodeParams
import app.imagecodec.ImageCodec
import app.imagecodec.ImageMetaHolder
import app.util.Exceptions
import app.imagecache.ImageBufferUtils

import com.torletro.youcammakeup.jniproxy.UIBytePerPixel
import com.torletro.youcammakeup.jniproxy.UIDecodeParamRef
import com.torletro.youcammakeup.jniproxy.UIEyebrow3dEditPoints
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData
import com.torletro.youcammakeup.jniproxy.UIFaceBrow
import com.torletro.youcammakeup.jniproxy.UIFaceChin
import com.torletro.youcammakeup.jniproxy.UIFaceEar
import com.torletro.youcammakeup.jniproxy.UIFaceEye
import com.torletro.youcammakeup.jniproxy.UIFaceForehead
import com.torletro.youcammakeup.jniproxy.UIFaceMouth
import com.torletro.youcammakeup.jniproxy.UIFaceNose
import com.torletro.youcammakeup.jniproxy.UIFaceRect
import com.torletro.youcammakeup.jniproxy.UIFaceShape
import com.torletro.youcammakeup.jniproxy.UIImageCodecErrorCode
import com.torletro.youcammakeup.jniproxy.UIImageDimension
import com.torletro.youcammakeup.jniproxy.UIImageFormat
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.jniproxy.UITransform
import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierSetting
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Bitmaps
import com.pf.common.utility.Log

import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Binding is refused, so clients drive the service only through start intents and learn results
 * from the EXPORT_DONE, EXPORT_ERROR and EXPORT_PROGRESS broadcasts.
 */
class ExportService : Service() {
    /**
     * Shared by decoding in ImageProcessor and encoding in ImageSaver; its output stream factory
     * is set in onCreate before any message can reach the export thread.
     */
    private val imageCodec = ImageCodec()
    /**
     * A single native pipeline instance is shared by every task. Exports use it one after another
     * on the single export thread, while the progress thread only queries and resets its progress
     * counter.
     */
    private val venus: BaseVenusPhoto = VenusHelper.getVenus()

    /**
     * Tasks keyed by id, waiting for their MSG_BEGIN_EXPORT message. A second start with the same
     * id replaces the entry if the first has not been taken yet, so only the newer setting is
     * exported.
     */
    private val exportTasks = ConcurrentHashMap<Long, ExportTask>()
    /**
     * Guards taking a task out of the map against the snapshot-and-clear in onDestroy, so a task
     * is either executed or reported as cancelled, not both.
     */
    private val lock = Any()

    /**
     * Stays null if the thread has no looper, in which case onStartCommand queues the task but
     * sends no message.
     */
    private var exportHandler: Handler? = null
    private var exportThread: HandlerThread? = null
    /**
     * Runs only the posted progress-poll runnable; it has no message callback.
     */
    private var progressHandler: Handler? = null
    private var progressThread: HandlerThread? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Order matters here: the codec output factory and both threads must exist before any start
     * command arrives, and the foreground notification is raised last.
     */
    override fun onCreate() {
        super.onCreate()
        Log.debug("LargePhotoExportService", "onCreate")
        // On API 28 and later, WebView is disabled for this process. The platform only allows this
        // before any WebView use in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WebView.disableWebView()
        }

        imageCodec.setOutputStreamFactory(Exporter.outputStreamFactory)

        exportThread = HandlerThread("LargePhotoExportService")
        exportThread!!.start()
        val exportLooper = exportThread!!.looper
        // Routes every message to handleMessage; a false return there lets unknown message codes
        // fall through to the handler's default handling.
        exportHandler = if (exportLooper != null) Handler(exportLooper, Handler.Callback { handleMessage(it) }) else null

        progressThread = HandlerThread("QueryVenusProgressThread")
        progressThread!!.start()
        val progressLooper = progressThread!!.looper
        progressHandler = if (progressLooper != null) Handler(progressLooper) else null

        startForegroundNotification()
    }

    /**
     * Builds a low-importance notification and promotes the service to the foreground so long
     * exports are not stopped while running in the background.
     */
    private fun startForegroundNotification() {
        val builder = Notification.Builder(this)
                .setContentTitle(getText(R.string.photo_export_service_title))
                .setSmallIcon(R.mipmap.ic_stat_notification)

        // Channels exist only from API 26. If createChannel returns null, the notification is
        // posted without a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = PfCommons.createChannel("Channel_Save_Photo", applicationContext.getString(PackageUtils.NotificationChannelConfig.DEFAULT.nameResId), NotificationManager.IMPORTANCE_LOW)
            if (channel != null)
                builder.setChannelId(channel.id)
        }

        // The notification id is a resource id, so it stays unique within the app.
        startForeground(R.id.PhotoExportServiceNotification, builder.build())
    }

    override fun onDestroy() {
        Log.debug("LargePhotoExportService", "onDestroy")

        // quitSafely lets the looper finish messages that are already due and drops delayed ones,
        // such as a pending progress poll.
        if (exportThread != null) {
            exportThread!!.quitSafely()
        }

        if (progressThread != null) {
            progressThread!!.quitSafely()
        }

        // Copy the pending tasks before clearing, the entry set is a live view of the map
        val pendingTasks = synchronized(lock) {
            // The snapshot is taken and the map cleared in one locked step, so handleMessage
            // cannot remove a task in between.
            val t = exportTasks.entries.toList()
            exportTasks.clear()
            t
        }

        // Every task still waiting gets an EXPORT_ERROR broadcast carrying a CancellationException
        // stack trace, so listeners are not left waiting.
        for ((k, _) in pendingTasks)
            broadcastError(CancellationException(), k)

        super.onDestroy()
    }

    /**
     * Parses the setting, registers the task and posts a message carrying only the task id. The
     * export itself runs later on the export thread.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.debug("LargePhotoExportService", "onStartCommand")
        // FrameProvider needs its own deserializer because the export setting's JSON contains
        // values of that type.
        val gson = com.google.gson.GsonBuilder()
                .registerTypeAdapter(FrameProvider::class.java, FrameProvider.DESERIALIZER)
                .create()

        val json = intent.getStringExtra(EXPORT_SETTING)
        // A missing id defaults to -1.
        val taskId = intent.getLongExtra(EXPORT_TASK_ID, -1)

        if (TextUtils.isEmpty(json) && taskId < 0) {
            Log.debug("LargePhotoExportService", "Export parameter not correct! abort export")
        }

        // Image path, orientation, source size, quality and source path are copied into
        // SaveImageInfo for the JPEG encoder. The source width and height become the target file
        // size used by the SMART_HD upscale.
        val setting = gson.fromJson(json, ExportSetting::class.java)
        exportTasks[taskId] = ExportTask(
                taskId,
                setting,
                SaveImageInfo(
                        setting.dstImagePath,
                        UIImageOrientation.swigToEnum(setting.imageOrientation),
                        setting.srcWidth.toInt(),
                        setting.srcHeight.toInt(),
                        PhotoQuality.getEnum(setting.photoQuality),
                        setting.srcImagePath))

        // The message carries the id rather than the task, so the task must still be in the map
        // when the export thread handles it; onDestroy may have cancelled it in between.
        val msg = if (exportHandler != null) exportHandler!!.obtainMessage(MSG_BEGIN_EXPORT) else null
        val b = Bundle()
        b.putLong(EXPORT_TASK_ID, taskId)

        msg?.data = b
        if (msg != null)
            exportHandler?.sendMessage(msg)

        // START_NOT_STICKY means the system does not recreate the service after a kill unless
        // start intents are still pending, so an interrupted export is not resumed.
        return START_NOT_STICKY
    }

    /**
     * Runs on the export thread, one message at a time, so exports never overlap.
     */
    private fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_BEGIN_EXPORT -> {
                val taskId = msg.data.getLong(EXPORT_TASK_ID, -1)
                var exportTask: ExportTask? = null
                // Removing under the lock decides ownership: after this point onDestroy can no
                // longer report this task as cancelled.
                synchronized(lock) {
                    exportTask = exportTasks.remove(taskId)
                }
                // Runs synchronously on this thread. Failures are turned into broadcasts inside
                // execute, so nothing propagates to the looper.
                exportTask?.execute()
                if (exportTasks.isEmpty()) {
                    // Emptiness is checked again inside the posted block, so a start command that
                    // queued a new task in the meantime keeps the service alive.
                    PfCommons.post {
                        if (exportTasks.isEmpty()) {
                            stopForeground(true)
                            stopSelf()
                        }
                    }
                }
                return true
            }
            else -> return false
        }
    }

    /**
     * Receivers get the full stack trace as a string together with the task id, which identifies
     * the failed export.
     */
    private fun broadcastError(e: Throwable, taskId: Long) {
        val intent = Intent(EXPORT_ERROR)
        intent.putExtra(EXPORT_ERROR_MSG, Log.stackTraceOf(e))
        intent.putExtra(EXPORT_TASK_ID, taskId)
        sendBroadcast(intent)
    }

    /**
     * Pairs the processor and saver for one task id. execute is the only entry point and always
     * ends in exactly one done or error broadcast.
     */
    private inner class ExportTask(internal val taskId: Long, internal val setting: ExportSetting, info: SaveImageInfo) {
        internal val processor: ImageProcessor = ImageProcessor(taskId, setting)
        internal val saver: ImageSaver = ImageSaver(taskId, setting, info)

        internal fun execute() {
            try {
                // The rendered buffer is owned here. The finally block releases it even when
                // saving throws, and the JPEG path releases only its own scaled copy.
                val resultBuffer = processor.runExport()
                try {
                    broadcastDone(saver.save(resultBuffer))
                } finally {
                    resultBuffer.release()
                }
            } catch (e: Throwable) {
                Log.debugThrowable("LargePhotoExportService", "export image error", e)
                broadcastError(e, taskId)
            }

        }

        private fun broadcastDone(imagePath: String) {
            val intent = Intent(EXPORT_DONE)
            intent.putExtra(EXPORT_IMAGE_PATH, imagePath)
            // The done broadcast reports 100, which the polled progress never reaches: encode
            // progress tops out at 94 and save progress at 99.
            intent.putExtra(EXPORT_PROGRESS, 100)
            intent.putExtra(EXPORT_TASK_ID, taskId)
            sendBroadcast(intent)
        }
    }

    /**
     * Turns the setting and source image into a rendered buffer. It owns a ProgressReporter that
     * reports native rendering progress and the face-edit steps.
     */
    private inner class ImageProcessor(id: Long, internal val setting: ExportSetting) {
        private val progressReporter = ProgressReporter(id)

        /**
         * The AI tracking flag and model paths must be set before loadVenus initialises the
         * pipeline. A failed load throws, and execute turns that into an error broadcast.
         */
        internal fun runExport(): ImageBufferWrapper {
            try {
                VenusPhotoHolder.getInstance().setAiTracking(DeviceInfo.isAiFaceTrackingEnabled())
                VenusPhotoHolder.getInstance().setEmulationModelPaths()
                if (!loadVenus())
                    throw IllegalStateException("Failed to load venus module!")

                val originBuffer = loadSourceImage()
                return process(originBuffer)
            } finally {
                // Cancelling the queued poll and clearing queryActive on every exit stops the
                // progress thread from polling after the task ends, even on failure.
                progressReporter.cancelPoll()
                progressReporter.stopQuery()
            }
        }

        /**
         * Steps in order: fill the pipeline and effect settings; rescale face data to the buffer
         * size; blend the background; set up the overlay mask; render makeup; fit and draw
         * accessories; then render remaining effects. Intermediate buffers are released as soon as
         * the next copy exists, so the returned buffer is the only one left for the caller to
         * release.
         */
        private fun process(originBuffer: ImageBufferWrapper): ImageBufferWrapper {
            val uiVenusPipelineSettings = UIVenusPipelineSettings()
            val effectSettings = EffectSettings()
            val effectPipelineSettings = setting.effectPipelineSetting
            val backgroundPipelineSettings = setting.backgroundPipelineSetting
            applySettings(uiVenusPipelineSettings, effectSettings)
            // Face data must be rescaled before rendering and before queryFaceRect below, so both
            // work in buffer pixels rather than UI pixels.
            FaceScaler(uiVenusPipelineSettings, setting).scaleFaceData(originBuffer)
            val nativeImageBuffer = ImageBufferWrapper()
            nativeImageBuffer.copyFrom(originBuffer)
            // Mask blending reads the original buffer and writes into the copy, so the original
            // stays unblended for the overlay step below.
            if (backgroundPipelineSettings.hasBackgroundInfo()) {
                Bitmaps.newFileDecoder(backgroundPipelineSettings.maskPath)
                        .decode(null, null).let {
                            backgroundPipelineSettings.setCachedBitmap(MaskCache.convertToAlpha(it!!))
                        }
                // Decoding failure of the mask file surfaces as a null-pointer exception through
                // the non-null assertion above.
                backgroundPipelineSettings.applyMaskBlending(originBuffer.imageBuffer, nativeImageBuffer.imageBuffer, originBuffer.width.toInt(), originBuffer.height.toInt())
            }

            // The native makeup buffer is released before the overlay mask is set and again after
            // rendering, so the render starts with no leftover state from a previous task.
            venus.releaseMakeupBuffer()
            if (uiVenusPipelineSettings.isPeltaRelEnabled()) {
                applyOverlay(originBuffer, setting)
            }

            val resultBuffer = ImageBufferWrapper()
            resultBuffer.copyFrom(nativeImageBuffer)
            // Resets the native progress counter and starts polling just before the long native
            // render, so polled values belong to this render.
            progressReporter.resetProgress()
            venus.getMakeupImage(nativeImageBuffer.imageBuffer, resultBuffer.imageBuffer, uiVenusPipelineSettings)
            progressReporter.cancelPoll()
            venus.releaseMakeupBuffer()
            originBuffer.release()
            nativeImageBuffer.release()

            val beautifierSetting1 = BeautifierSetting(uiVenusPipelineSettings, effectSettings, effectPipelineSettings, backgroundPipelineSettings)
            val tmp = ImageBufferWrapper()
            tmp.copyFrom(resultBuffer)
            resultBuffer.release()

            // Queried after FaceScaler has run, so the rectangle is already in export-buffer
            // coordinates.
            val faceRect = uiVenusPipelineSettings.queryFaceRect()
            // The scale maps UI sizes to the output: a 4000-pixel-wide buffer with a UI width of
            // 1000 gives 4.0 for the accessory effects.
            applyFaceEdits(tmp, beautifierSetting1, faceRect, tmp.width.toFloat() / setting.uiSrcWidth)
            // The full effect render runs only when there is an effect or background to draw, so
            // plain makeup exports skip it.
            if (effectPipelineSettings.hasEffect() || backgroundPipelineSettings.hasBackgroundInfo()) {
                BeautifierManager.renderEffect(tmp, beautifierSetting1)
            }
            return tmp
        }

        /**
         * Loads the wig offset table into the native pipeline when the file exists; otherwise the
         * step does nothing.
         */
        internal fun clearFaceCache() {
            if (File(setting.wigOffsetTablePath).exists())
                venus.loadWigOffsetData(setting.wigOffsetTablePath)
        }

        /**
         * Must run before FaceScaler, because it fills the pipeline settings whose face data
         * FaceScaler then rescales.
         */
        private fun applySettings(uiVenusPipelineSettings: UIVenusPipelineSettings, effectSettings: EffectSettings) {
            clearFaceCache()
            setting.beautifierSettingConfig.applyToPipeline(uiVenusPipelineSettings)
            setting.accessorySettingConfig.applyToSetting(effectSettings)
        }

        /**
         * Fits each enabled accessory layer to the face rectangle and alignment data, writing the
         * fitted layer back into the setting. It then draws all effects onto a bitmap copy of the
         * buffer. Progress values 15 to 100 map to broadcasts 94 to 99, and only values above the
         * last one sent go out.
         */
        private fun applyFaceEdits(dstBuffer: ImageBufferWrapper, beautifierSetting: BeautifierSetting, faceRect: UIFaceRect, scale: Float) {
            progressReporter.reportSaveProgress(15)
            val effectPrimaryLayer = beautifierSetting.accessorySetting.primaryLayer
            if (effectPrimaryLayer != null && effectPrimaryLayer.enabled) {
                val faceAlignmentData = beautifierSetting.faceAlignmentData
                VenusHelper.getInstance().fitPrimaryLayer(effectPrimaryLayer, faceRect, faceAlignmentData)
                beautifierSetting.accessorySetting.primaryLayer = effectPrimaryLayer
            }

            progressReporter.reportSaveProgress(30)
            val effectSecondaryLayer = beautifierSetting.accessorySetting.secondaryLayer
            if (effectSecondaryLayer != null && effectSecondaryLayer.enabled) {
                val faceAlignmentData = beautifierSetting.faceAlignmentData
                VenusHelper.getInstance().fitSecondaryLayer(effectSecondaryLayer, faceRect, faceAlignmentData)
                beautifierSetting.accessorySetting.secondaryLayer = effectSecondaryLayer
            }

            progressReporter.reportSaveProgress(45)
            val effectTertiaryLayer = beautifierSetting.accessorySetting.tertiaryLayer
            if (effectTertiaryLayer != null && effectTertiaryLayer.enabled) {
                val faceAlignmentData = beautifierSetting.faceAlignmentData
                VenusHelper.getInstance().fitTertiaryLayer(effectTertiaryLayer, faceRect, faceAlignmentData)
                beautifierSetting.accessorySetting.tertiaryLayer = effectTertiaryLayer
            }

            progressReporter.reportSaveProgress(60)
            val effectCheekLayer = beautifierSetting.accessorySetting.cheekLayer
            val effectBrowLayer = beautifierSetting.accessorySetting.browLayer
            // Cheek and brow are fitted together when either is enabled, but only when both layers
            // exist.
            if (effectCheekLayer != null && effectBrowLayer != null && (effectCheekLayer.enabled || effectBrowLayer.enabled)) {
                val faceAlignmentData = beautifierSetting.faceAlignmentData
                VenusHelper.getInstance().fitCheekAndBrowLayers(effectCheekLayer, effectBrowLayer, faceRect, faceAlignmentData)
                beautifierSetting.accessorySetting.cheekLayer = effectCheekLayer
                beautifierSetting.accessorySetting.browLayer = effectBrowLayer
            }

            progressReporter.reportSaveProgress(75)
            val effectShadowLayer = beautifierSetting.accessorySetting.shadowLayer
            if (effectShadowLayer != null && effectShadowLayer.enabled) {
                val faceAlignmentData = beautifierSetting.faceAlignmentData
                VenusHelper.getInstance().fitShadowLayer(effectShadowLayer, faceRect, faceAlignmentData)
                beautifierSetting.accessorySetting.shadowLayer = effectShadowLayer
            }

            progressReporter.reportSaveProgress(90)

            val effects = buildEffectList(beautifierSetting, scale)
            // With nothing to draw, the bitmap round trip and the final save-progress report are
            // skipped.
            if (effects.isEmpty())
                return

            // Effects draw on an ARGB_8888 bitmap copy, and the result is copied back into the
            // native buffer afterwards.
            val bitmap = Bitmaps.createBitmap(dstBuffer.width.toInt(), dstBuffer.height.toInt(), Bitmap.Config.ARGB_8888)
            dstBuffer.copyToBitmap(bitmap)
            for (effect in effects)
                effect.draw(bitmap)
            // Locks on the ImageProcessor instance while writing back into the buffer.
            synchronized(this) {
                dstBuffer.copyFromBitmap(bitmap)
            }
            bitmap.recycle()
            progressReporter.reportSaveProgress(100)
        }

        /**
         * Collects drawable effects in drawing order: tertiary, primary, secondary, cheek and brow
         * together, shadow, and last the watermark, which therefore lands on top.
         */
        private fun buildEffectList(beautifierSetting: BeautifierSetting, scale: Float): List<BeautifierManager.BitmapEffect> {
            val effects = ArrayList<BeautifierManager.BitmapEffect>()
            if (beautifierSetting.accessorySetting.enabled) {
                val primaryLayer = beautifierSetting.accessorySetting.primaryLayer
                val secondaryLayer = beautifierSetting.accessorySetting.secondaryLayer
                val tertiaryLayer = beautifierSetting.accessorySetting.tertiaryLayer
                val cheekLayer = beautifierSetting.accessorySetting.cheekLayer
                val browLayer = beautifierSetting.accessorySetting.browLayer
                val shadowLayer = beautifierSetting.accessorySetting.shadowLayer

                // A disabled layer yields null here, and nulls are filtered out below.
                val primaryEffect = if (EffectSettings.isLayerEnabled(primaryLayer)) BeautifierManager.SingleAccessoryEffect(primaryLayer, scale, VenusHelper.getInstance().primaryLayerModel) else null
                val secondaryEffect = if (EffectSettings.isLayerEnabled(secondaryLayer)) BeautifierManager.SingleAccessoryEffect(secondaryLayer, scale, VenusHelper.getInstance().secondaryLayerModel) else null
                val effectList = listOf<BeautifierManager.AccessoryEffect?>(
                        if (EffectSettings.isLayerEnabled(tertiaryLayer)) BeautifierManager.SingleAccessoryEffect(tertiaryLayer, scale, VenusHelper.getInstance().tertiaryLayerModel) else null,
                        primaryEffect,
                        secondaryEffect,
                        if (EffectSettings.isLayerEnabled(cheekLayer) ||
                                EffectSettings.isLayerEnabled(browLayer)) BeautifierManager.DualAccessoryEffect(beautifierSetting.accessorySetting, scale, VenusHelper.getInstance().cheekLayerModel, VenusHelper.getInstance().browLayerModel) else null,
                        if (EffectSettings.isLayerEnabled(shadowLayer)) BeautifierManager.SingleAccessoryEffect(shadowLayer, scale, VenusHelper.getInstance().shadowLayerModel) else null)
                for (effect in effectList) {
                    if (effect != null) {
                        effects.add(effect)
                    }
                }
            }
            // The watermark is added even when accessories are disabled, so an export can carry
            // only a watermark.
            if (this.setting.renderWatermark) {
                effects.add(BeautifierManager.WatermarkEffect(this.setting.watermarkResId))
            }
            return effects
        }

        /**
         * Initialises the pipeline and reports whether its model actually loaded. The caller
         * treats false as fatal.
         */
        private fun loadVenus(): Boolean {
            VenusHelper.getInstance().initVenus()
            val result = venus.isModelLoaded()
            Log.debug("LargePhotoExportService", "venus loaded=$result")
            return result
        }

        /**
         * Uses a stored mask file when one exists; otherwise the mask is detected from the
         * original image inside the configured face rectangle.
         */
        private fun applyOverlay(originBuffer: ImageBufferWrapper, exportSetting: ExportSetting) {
            val peltaRelPath = exportSetting.peltaRelMaskPath
            if (File(peltaRelPath).exists()) {
                loadOverlay(peltaRelPath, exportSetting.uiSrcWidth, exportSetting.uiSrcHeight, originBuffer.width, originBuffer.height)
            } else {
                setPhotoBuffer(originBuffer)
            }
        }

        private fun setPhotoBuffer(originBuffer: ImageBufferWrapper) {
            // This branch requires face data in the setting; without it the non-null assertion
            // throws and the task fails.
            venus.deepDetectPeltaRelMaskFromRect(originBuffer.imageBuffer, setting.beautifierSettingConfig.faceDataConfig!!.getFaceRect().uiFaceRect, false)
        }

        /**
         * The raw mask file is read into a buffer sized to the UI image at 4 bytes per pixel, so
         * the file must hold exactly that layout.
         */
        private fun loadOverlay(peltaRelPath: String, srcWidth: Long, srcHeight: Long, bufWidth: Long, bufHeight: Long) {
            val wrapper = ImageBufferWrapper()
            wrapper.allocate(srcWidth, srcHeight, 4L)
            wrapper.imageBuffer.readRawFile(peltaRelPath)
            // Resize the mask to the image buffer size when both sides differ
            if (bufWidth > 0 && bufHeight > 0 && bufWidth != srcWidth && bufHeight != srcHeight) {
                // For example, a 1000x750 mask for a 4000x3000 buffer is resized to 4000x3000
                // before being handed to the pipeline. If the resize returns null, no mask is set.
                val loadBuffer = ViewEngine.resizeBuffer(wrapper, bufWidth.toInt(), bufHeight.toInt())
                wrapper.release()
                if (loadBuffer != null) {
                    venus.setPeltaRelMask(loadBuffer.imageBuffer)
                }
            } else {
                venus.setPeltaRelMask(wrapper.imageBuffer)
            }
        }

        /**
         * Decodes the source file with a sample size that fits the limit, allocates a
         * 4-byte-per-pixel buffer of the sampled size, then applies orientation and pads to an
         * even width.
         */
        internal fun decodeSource(): ImageBufferWrapper {
            val srcPath = setting.srcImagePath
            val metaHolder = ImageMetaHolder()
            // Fills the metadata holder, including the image format used for both the dimension
            // query and decoding.
            imageCodec.readOrientation(srcPath, metaHolder)
            val fmt = metaHolder.meta.format
            // A limit of zero or less falls back to the full source size, giving sample size 1. A
            // 4000x3000 source with a 1000x1000 limit gives max(4.0, 3.0), so 4. A 3000x2000
            // source with a 2048 limit gives ceil(1.46), so 2.
            val sufficientWidth = if (setting.limitWidth > 0) setting.limitWidth else setting.srcWidth
            val sufficientHeight = if (setting.limitHeight > 0) setting.limitHeight else setting.srcHeight
            // Sample size that keeps the decoded image within the limit size
            val eighth = maxOf(1, ceil(maxOf(setting.srcWidth.toDouble() / sufficientWidth, setting.srcHeight.toDouble() / sufficientHeight)).roundToInt())
            val dim = UIImageDimension()
            // Asks the codec for the dimensions at this sample size; the buffer below is allocated
            // from these, not from the setting.
            imageCodec.hasDimensions(srcPath, fmt, eighth.toLong(), dim)
            val decodeParamRef = UIDecodeParamRef()
            decodeParamRef.setBytePerPixel(UIBytePerPixel.PIXEL_4BYTE)
            decodeParamRef.setFormat(fmt)
            decodeParamRef.setSampleSize(eighth.toLong())
            decodeParamRef.setWidth(dim.width)
            decodeParamRef.setHeight(dim.height)
            val buffer = ImageBufferWrapper()
            buffer.allocate(decodeParamRef.width, decodeParamRef.height, 4L)
            imageCodec.decodeFile(srcPath, buffer.imageBuffer, decodeParamRef, null)
            return padToEvenWidth(applyOrientation(buffer))
        }

        /**
         * For example, a 3001-pixel-wide buffer is converted into a 3002-wide one and the
         * odd-width source is released. Even widths are returned unchanged.
         */
        private fun padToEvenWidth(buffer: ImageBufferWrapper): ImageBufferWrapper {
            if (buffer.width % 2 == 1L) {
                val wrapper = ImageBufferWrapper()
                wrapper.allocate(buffer.width + 1, buffer.height, buffer.bytesPerPixel)
                imageCodec.convertBuffer(buffer.imageBuffer, wrapper.imageBuffer)
                buffer.release()
                return wrapper
            }
            return buffer
        }

        /**
         * Loads a previously cached raw buffer instead of decoding the source file.
         */
        private fun loadFromFile(): ImageBufferWrapper {
            return ImageBufferUtils.loadBuffer(setting.srcImageCachePath, false)
        }

        /**
         * Unknown or unrotated orientations return the same buffer. Otherwise a rotated copy is
         * made and the input is released, so the caller owns only the returned buffer.
         */
        private fun applyOrientation(imageBuffer: ImageBufferWrapper): ImageBufferWrapper {
            if (setting.imageOrientation == UIImageOrientation.ImageUnknownOrientation.swigValue() || setting.imageOrientation == UIImageOrientation.ImageRotate0.swigValue())
                return imageBuffer

            val wrapper = ImageBufferWrapper()
            wrapper.copyRotated(imageBuffer, UIImageOrientation.swigToEnum(setting.imageOrientation))
            imageBuffer.release()
            return wrapper
        }

        /**
         * Prefers the cached buffer when its path is non-empty and the file exists, and decodes
         * the source file otherwise.
         */
        private fun loadSourceImage(): ImageBufferWrapper {
            var originBuffer: ImageBufferWrapper? =
                    if (!TextUtils.isEmpty(setting.srcImageCachePath) && File(setting.srcImageCachePath).exists())
                        loadFromFile()
                    else
                        null
            if (originBuffer == null) {
                originBuffer = decodeSource()
            }
            com.google.common.base.Preconditions.checkNotNull(originBuffer, "export decode source image failed")
            return originBuffer
        }
    }

    /**
     * Writes the rendered buffer either as a raw cache dump or as a JPEG, returning the path that
     * is broadcast as the result.
     */
    inner class ImageSaver(internal val taskId: Long, internal val setting: ExportSetting, info: SaveImageInfo) {
        private val info: SaveImageInfo
        internal fun save(imageBufferWrapper: ImageBufferWrapper): String {
            // In cache-dump mode the path comes from ImageBufferUtils.save, not from the setting's
            // destination path, and no EXIF is written.
            return if (setting.dumpImageCache) {
                dumpToCache(imageBufferWrapper)

            } else {
                encodeJpeg(imageBufferWrapper, setting.exif, info)
            }
        }

        /**
         * mkdir creates only the last directory level, so the parent of the cache path must
         * already exist.
         */
        private fun dumpToCache(imageBufferWrapper: ImageBufferWrapper): String {
            val cacheDir = File(StatusManager.getLargePhotoCachePath())
            if (!cacheDir.exists())
                cacheDir.mkdir()
            return ImageBufferUtils.save(imageBufferWrapper, StatusManager.getLargePhotoCachePath())
        }

        /**
         * Optionally upscales, merges EXIF from the source file with the caller's EXIF, and
         * encodes to the output path.
         */
        private fun encodeJpeg(encodeBufferWrapper: ImageBufferWrapper, exif: Exporter.ExifData?, saveImageInfo: SaveImageInfo): String {
            val path = File(saveImageInfo.outputFilePath).parent
            Exporter.ensureDirectory(File(path))
            val orientation = saveImageInfo.orientation
            val fileSize = Math.max(saveImageInfo.fileWidth, saveImageInfo.fileHeight)
            val bufferSize = Math.max(encodeBufferWrapper.width.toInt(), encodeBufferWrapper.height.toInt())
            // A SMART_HD upscale applies only when the buffer's long side is below the file's but
            // within 30 percent. For a file side of 4000, a buffer of 3200 gives 4160 > 4000, so
            // it scales by 1.25. A buffer of 3000 gives 3900, so it is written as is.
            val finalBufferWrapper: ImageBufferWrapper?
            if (bufferSize < fileSize && bufferSize * 1.3 > fileSize && PhotoQuality.SMART_HD == saveImageInfo.quality) {
                finalBufferWrapper = ViewEngine.scaleBuffer(encodeBufferWrapper, fileSize.toFloat() / bufferSize)
            } else {
                finalBufferWrapper = encodeBufferWrapper
            }
            val buffer = finalBufferWrapper!!.imageBuffer
            val encodeParam = EncodeParams(100, orientation)
            val srcPath = saveImageInfo.srcPath
            val destExifData = ExifTags()
            destExifData.setOptions(Exporter.exifOptions)
            // If reading the source EXIF fails, the error is only logged and an empty EXIF set
            // with the same options is used, so the export still succeeds.
            var srcExifData: ExifTags? = null
            try {
                destExifData.readFromFile(srcPath)
                srcExifData = Exporter.copyExif(destExifData)
            } catch (e: Throwable) {
                Log.errorThrowable("LargePhotoExportService", "", e)
            }
            if (srcExifData == null) {
                srcExifData = ExifTags()
                srcExifData.setOptions(Exporter.exifOptions)
            }
            // Caller-supplied EXIF is applied over whatever was copied from the source.
            Exporter.applyExif(srcExifData, exif)
            var error: UIImageCodecErrorCode
            try {
                val file = File(saveImageInfo.outputFilePath)
                // Only JPEG is accepted; any other format in the encode params ends the export
                // with an exception.
                if (encodeParam.format != UIImageFormat.FORMAT_JPEG)
                    throw Exporter.createIllegalStateException(Exporter.Error(Exporter.Error.JavaError.UnsupportExportFormat))

                error = imageCodec.saveBuffer(file.path, buffer, encodeParam, srcExifData)
                // On a codec error the partial file is deleted before throwing, so no truncated
                // image is left at the output path.
                if (error != UIImageCodecErrorCode.UIIMGCODEC_NOERROR) {
                    file.delete()
                    throw Exporter.createIllegalStateException(Exporter.Error(error))
                }
            } catch (e: Throwable) {
                Log.errorThrowable("LargePhotoExportService", "", e)
                throw Exceptions.of(e)
            } finally {
                // Only a scaled copy made here is released; the caller's buffer is released by
                // ExportTask.execute.
                if (finalBufferWrapper !== encodeBufferWrapper)
                    finalBufferWrapper?.release()
            }

            return saveImageInfo.outputFilePath
        }

        init {
            this.info = info
        }
    }

    /**
     * Holds what the encoder needs. fileWidth and fileHeight come from the source size in the
     * setting and act as the SMART_HD target size.
     */
    data class SaveImageInfo(val outputFilePath: String,
                             val orientation: UIImageOrientation,
                             val fileWidth: Int,
                             val fileHeight: Int,
                             val quality: PhotoQuality,
                             val srcPath: String)

    /**
     * Sends monotonically increasing progress for one task. Native render progress maps to 0 to 94
     * and face-edit progress to 94 to 99; EXPORT_DONE supplies 100.
     */
    inner class ProgressReporter(internal val taskId: Long) {
        /**
         * Written on the export thread and read by the poll on the progress thread, hence
         * volatile.
         */
        @Volatile
        private var queryActive = false
        private var lastProgress = 0

        /**
         * Each poll reports the native progress and posts itself again 100 ms later while
         * queryActive is true.
         */
        private val queryProgressTask: () -> Unit = {
            val progress = venus.queryGetMakeupImageProgress()
            reportEncodeProgress(progress)
            if (queryActive) {
                schedulePoll()
            }
        }

        /**
         * One fixed Runnable instance, so removeCallbacks in cancelPoll can find and remove the
         * queued poll.
         */
        private val pollRunnable = Runnable { queryProgressTask() }

        /**
         * Called from both the progress thread and the export thread. Synchronizing keeps
         * lastProgress consistent, so values that do not exceed the last one sent are dropped,
         * including duplicates.
         */
        @Synchronized
        private fun broadcastProgress(taskId: Long, progress: Int) {
            if (progress > lastProgress) {
                lastProgress = progress
                val intent = Intent(EXPORT_PROGRESS)
                intent.putExtra(EXPORT_PROGRESS, progress)
                intent.putExtra(EXPORT_TASK_ID, taskId)
                sendBroadcast(intent)
            }
        }

        /**
         * A failed native reset is only logged; polling starts regardless.
         */
        internal fun resetProgress() {
            if (!venus.resetGetMakeupImageProgress()) {
                Log.error("LargePhotoExportService", "ResetGetMakeupImageProgress failed.")
            }
            queryActive = true
            schedulePoll()
        }

        /**
         * Stops rescheduling only; a poll already queued still runs once unless cancelPoll removes
         * it.
         */
        internal fun stopQuery() {
            this.queryActive = false
        }

        private fun schedulePoll() {
            val handler = progressHandler
            if (handler != null) {
                handler.postDelayed(pollRunnable, 100)
            }
        }

        /**
         * For example, native 50 becomes 47 and native 100 becomes 94.
         */
        private fun reportEncodeProgress(@IntRange percentage: Int) {
            broadcastProgress(taskId, (percentage * 94f / 100).toInt())
        }

        /**
         * For example, 15 gives 94.75, truncated to 94, and 100 gives 99, so this never reaches
         * the done value.
         */
        internal fun reportSaveProgress(@IntRange percentage: Int) {
            broadcastProgress(taskId, (percentage / 100.0f * 5 + 94).toInt())
        }

        internal fun cancelPoll() {
            val handler = progressHandler
            if (handler != null) {
                handler.removeCallbacks(pollRunnable)
            }
        }
    }

    // Rescales the face data recorded at UI size to the size of the export buffer
    private inner class FaceScaler internal constructor(private val settings: UIVenusPipelineSettings, private val setting: ExportSetting) {
        /**
         * Returns early when the buffer already has the UI size. For a UI image of 1000x750 and a
         * 4000x3000 buffer, both factors are 4.0.
         */
        internal fun scaleFaceData(buffer: ImageBufferWrapper) {
            val originDstWidth = setting.uiSrcWidth
            val originDstHeight = setting.uiSrcHeight
            val dstWidth = buffer.width
            val dstHeight = buffer.height
            if (originDstWidth == dstWidth && originDstHeight == dstHeight)
                return

            val xScaleFactor = dstWidth.toFloat() / originDstWidth
            val yScaleFactor = dstHeight.toFloat() / originDstHeight
            val originAlignData = settings.getFaceAlignmentData()
            // Alignment data and the face rectangle are scaled on new objects built from the
            // queried ones, then stored back with setFaceData together with the brow edit points.
            val alignData = UIFaceAlignmentData(originAlignData)
            scaleAlignmentData(alignData, xScaleFactor, yScaleFactor)
            val originFaceRect = settings.queryFaceRect()
            val faceRect = UIFaceRect(originFaceRect)
            scaleRect(faceRect, xScaleFactor, yScaleFactor)
            val originLeftBrowEdit = settings.getLeftEyebrow3dEditPoints()
            var leftBrowEdit: UIEyebrow3dEditPoints? = null
            leftBrowEdit = scaleEyebrowPoints(originLeftBrowEdit, xScaleFactor, yScaleFactor)
            val originRightBrowEdit = settings.getRightEyebrow3dEditPoints()
            var rightBrowEdit: UIEyebrow3dEditPoints? = null
            rightBrowEdit = scaleEyebrowPoints(originRightBrowEdit, xScaleFactor, yScaleFactor)
            settings.setFaceData(faceRect, alignData, leftBrowEdit, rightBrowEdit)
            // Guard vectors are queried and set back unchanged, with no scaling applied.
            if (settings.hasGuardVectors()) {
                val skinSeedVector = settings.querySkinSeedVector()
                val hairSeedVector = settings.queryHairSeedVector()
                val skinGuardColor = settings.querySkinGuardColor()
                val skinGuardVector = settings.querySkinGuardVector()
                val hairGuardVector = settings.queryHairGuardVector()
                settings.setGuardVectors(skinSeedVector, hairSeedVector, skinGuardColor, skinGuardVector, hairGuardVector)
            }
            // The brush transform is refreshed, read, and its scale multiplied by the x factor
            // only.
            if (settings.hasBrushTransform()) {
                val tmpBrush = UITransform()
                settings.refreshBrushTransform()
                settings.queryBrushTransform(tmpBrush)
                tmpBrush.setScale(tmpBrush.scale * xScaleFactor)
                settings.setBrushTransform(tmpBrush)
            }
            // Eyebrow shapes are held separately from the alignment data, so they are queried and
            // scaled again here.
            if (settings.isEyebrowEnabled()) {
                val leftBrow = UIFaceBrow()
                val rightBrow = UIFaceBrow()
                settings.queryEyebrows(leftBrow, rightBrow)
                val leftBrowRet = scaleBrow(leftBrow, xScaleFactor, yScaleFactor)
                val rightBrowRet = scaleBrow(rightBrow, xScaleFactor, yScaleFactor)
                settings.setBrowPair(leftBrowRet, rightBrowRet)
            }
        }

        /**
         * Results are truncated toward zero, so a left edge of 101 scaled by 0.5 becomes 50.
         */
        private fun scaleRect(rect: UIFaceRect, xScaleFactor: Float, yScaleFactor: Float) {
            rect.setLeft((rect.left * xScaleFactor).toInt())
            rect.setTop((rect.top * yScaleFactor).toInt())
            rect.setRight((rect.right * xScaleFactor).toInt())
            rect.setBottom((rect.bottom * yScaleFactor).toInt())
        }

        /**
         * Scales each feature and stores it back through its setter, so the holder receives the
         * scaled values whether or not the getters return shared objects.
         */
        private fun scaleAlignmentData(data: UIFaceAlignmentData, xScaleFactor: Float, yScaleFactor: Float) {
            val originEye1 = data.leftEye
            val eye1Ret = scaleEye(originEye1, xScaleFactor, yScaleFactor)
            data.setLeftEye(eye1Ret)
            val originEye2 = data.rightEye
            val eye2Ret = scaleEye(originEye2, xScaleFactor, yScaleFactor)
            data.setRightEye(eye2Ret)
            val originNose = data.nose
            val noseRet = scaleNose(originNose, xScaleFactor, yScaleFactor)
            data.setNose(noseRet)
            val originMouth = data.mouth
            val mouthRet = scaleMouth(originMouth, xScaleFactor, yScaleFactor)
            data.setMouth(mouthRet)
            val originLipsShape = data.leftShape
            val lipsShapeRet = scaleShape(originLipsShape, xScaleFactor, yScaleFactor)
            data.setLeftShape(lipsShapeRet)
            val originRightCalibration = data.rightShape
            val rightCalibrationRet = scaleShape(originRightCalibration, xScaleFactor, yScaleFactor)
            data.setRightShape(rightCalibrationRet)
            val originChin = data.chin
            val chinRet = scaleChin(originChin, xScaleFactor, yScaleFactor)
            data.setChin(chinRet)
            val originLeftEar = data.leftEar
            val leftEarRet = scaleEar(originLeftEar, xScaleFactor, yScaleFactor)
            data.setLeftEar(leftEarRet)
            val originRightEar = data.rightEar
            val rightEarRet = scaleEar(originRightEar, xScaleFactor, yScaleFactor)
            data.setRightEar(rightEarRet)
            val originLeftBrow = data.leftBrow
            val leftBrowRet = scaleBrow(originLeftBrow, xScaleFactor, yScaleFactor)
            data.setLeftBrow(leftBrowRet)
            val originRightBrow = data.rightBrow
            val rightBrowRet = scaleBrow(originRightBrow, xScaleFactor, yScaleFactor)
            data.setRightBrow(rightBrowRet)
            val originForehead = data.forehead
            val foreheadRet = scaleForehead(originForehead, xScaleFactor, yScaleFactor)
            data.setForehead(foreheadRet)
        }

        /**
         * Scales the passed brow in place and returns the same object; the caller stores it back
         * through a setter.
         */
        private fun scaleBrow(srcEyeBrow: UIFaceBrow, xScaleFactor: Float, yScaleFactor: Float): UIFaceBrow {
            val eyeBrow = srcEyeBrow
            eyeBrow.left!!.setX(eyeBrow.left!!.x * xScaleFactor)
            eyeBrow.left!!.setY(eyeBrow.left!!.y * yScaleFactor)
            eyeBrow.right!!.setX(eyeBrow.right!!.x * xScaleFactor)
            eyeBrow.right!!.setY(eyeBrow.right!!.y * yScaleFactor)
            eyeBrow.top!!.setX(eyeBrow.top!!.x * xScaleFactor)
            eyeBrow.top!!.setY(eyeBrow.top!!.y * yScaleFactor)
            eyeBrow.bottom!!.setX(eyeBrow.bottom!!.x * xScaleFactor)
            eyeBrow.bottom!!.setY(eyeBrow.bottom!!.y * yScaleFactor)
            return eyeBrow
        }

        private fun scaleChin(srcChin: UIFaceChin, xScaleFactor: Float, yScaleFactor: Float): UIFaceChin {
            val chin = srcChin
            chin.center!!.setX(chin.center!!.x * xScaleFactor)
            chin.center!!.setY(chin.center!!.y * yScaleFactor)
            return chin
        }

        /**
         * Unlike the other helpers, writes the scaled points into a newly created ear instead of
         * the passed one.
         */
        private fun scaleEar(ear: UIFaceEar, xScaleFactor: Float, yScaleFactor: Float): UIFaceEar {
            val earRet = UIFaceEar()
            earRet.top!!.setX(ear.top!!.x * xScaleFactor)
            earRet.top!!.setY(ear.top!!.y * yScaleFactor)
            earRet.bottom!!.setX(ear.bottom!!.x * xScaleFactor)
            earRet.bottom!!.setY(ear.bottom!!.y * yScaleFactor)
            return earRet
        }

        private fun scaleEye(srcEye: UIFaceEye, xScaleFactor: Float, yScaleFactor: Float): UIFaceEye {
            val eye = srcEye
            eye.center!!.setX(eye.center!!.x * xScaleFactor)
            eye.center!!.setY(eye.center!!.y * yScaleFactor)
            eye.left!!.setX(eye.left!!.x * xScaleFactor)
            eye.left!!.setY(eye.left!!.y * yScaleFactor)
            eye.top!!.setX(eye.top!!.x * xScaleFactor)
            eye.top!!.setY(eye.top!!.y * yScaleFactor)
            eye.right!!.setX(eye.right!!.x * xScaleFactor)
            eye.right!!.setY(eye.right!!.y * yScaleFactor)
            eye.bottom!!.setX(eye.bottom!!.x * xScaleFactor)
            eye.bottom!!.setY(eye.bottom!!.y * yScaleFactor)
            return eye
        }

        /**
         * A null edit point set passes through as null, and setFaceData receives it unchanged.
         * Otherwise the points are scaled in place.
         */
        private fun scaleEyebrowPoints(originEditPoints: UIEyebrow3dEditPoints?, xScaleFactor: Float, yScaleFactor: Float): UIEyebrow3dEditPoints? {
            if (originEditPoints == null)
                return null

            val editPoints = originEditPoints
            editPoints.left!!.setX(editPoints.left!!.x * xScaleFactor)
            editPoints.left!!.setY(editPoints.left!!.y * yScaleFactor)
            editPoints.topRight!!.setX(editPoints.topRight!!.x * xScaleFactor)
            editPoints.topRight!!.setY(editPoints.topRight!!.y * yScaleFactor)
            editPoints.topLeft!!.setX(editPoints.topLeft!!.x * xScaleFactor)
            editPoints.topLeft!!.setY(editPoints.topLeft!!.y * yScaleFactor)
            editPoints.right!!.setX(editPoints.right!!.x * xScaleFactor)
            editPoints.right!!.setY(editPoints.right!!.y * yScaleFactor)
            editPoints.bottomRight!!.setX(editPoints.bottomRight!!.x * xScaleFactor)
            editPoints.bottomRight!!.setY(editPoints.bottomRight!!.y * yScaleFactor)
            editPoints.bottomLeft!!.setX(editPoints.bottomLeft!!.x * xScaleFactor)
            editPoints.bottomLeft!!.setY(editPoints.bottomLeft!!.y * yScaleFactor)
            return editPoints
        }

        private fun scaleForehead(srcForeHead: UIFaceForehead, xScaleFactor: Float, yScaleFactor: Float): UIFaceForehead {
            val forehead = srcForeHead
            forehead.left!!.setX(forehead.left!!.x * xScaleFactor)
            forehead.left!!.setY(forehead.left!!.y * yScaleFactor)
            forehead.right!!.setX(forehead.right!!.x * xScaleFactor)
            forehead.right!!.setY(forehead.right!!.y * yScaleFactor)
            forehead.center!!.setX(forehead.center!!.x * xScaleFactor)
            forehead.center!!.setY(forehead.center!!.y * yScaleFactor)
            return forehead
        }

        private fun scaleMouth(srcMouth: UIFaceMouth, xScaleFactor: Float, yScaleFactor: Float): UIFaceMouth {
            val mouth = srcMouth
            mouth.upperLipTopLeft!!.setX(mouth.upperLipTopLeft!!.x * xScaleFactor)
            mouth.upperLipTopLeft!!.setY(mouth.upperLipTopLeft!!.y * yScaleFactor)
            mouth.upperLipTopRight!!.setX(mouth.upperLipTopRight!!.x * xScaleFactor)
            mouth.upperLipTopRight!!.setY(mouth.upperLipTopRight!!.y * yScaleFactor)
            mouth.upperLipPeakLeft!!.setX(mouth.upperLipPeakLeft!!.x * xScaleFactor)
            mouth.upperLipPeakLeft!!.setY(mouth.upperLipPeakLeft!!.y * yScaleFactor)
            mouth.lowerLipTopLeft!!.setX(mouth.lowerLipTopLeft!!.x * xScaleFactor)
            mouth.lowerLipTopLeft!!.setY(mouth.lowerLipTopLeft!!.y * yScaleFactor)
            mouth.lowerLipTopRight!!.setX(mouth.lowerLipTopRight!!.x * xScaleFactor)
            mouth.lowerLipTopRight!!.setY(mouth.lowerLipTopRight!!.y * yScaleFactor)
            mouth.leftCorner!!.setX(mouth.leftCorner!!.x * xScaleFactor)
            mouth.leftCorner!!.setY(mouth.leftCorner!!.y * yScaleFactor)
            mouth.rightCorner!!.setX(mouth.rightCorner!!.x * xScaleFactor)
            mouth.rightCorner!!.setY(mouth.rightCorner!!.y * yScaleFactor)
            mouth.upperLipPeakRight!!.setX(mouth.upperLipPeakRight!!.x * xScaleFactor)
            mouth.upperLipPeakRight!!.setY(mouth.upperLipPeakRight!!.y * yScaleFactor)
            mouth.lowerLipBottom!!.setX(mouth.lowerLipBottom!!.x * xScaleFactor)
            mouth.lowerLipBottom!!.setY(mouth.lowerLipBottom!!.y * yScaleFactor)
            mouth.lowerLipTop!!.setX(mouth.lowerLipTop!!.x * xScaleFactor)
            mouth.lowerLipTop!!.setY(mouth.lowerLipTop!!.y * yScaleFactor)
            mouth.lowerLipBottomRight!!.setX(mouth.lowerLipBottomRight!!.x * xScaleFactor)
            mouth.lowerLipBottomRight!!.setY(mouth.lowerLipBottomRight!!.y * yScaleFactor)
            mouth.lowerLipBottomLeft!!.setX(mouth.lowerLipBottomLeft!!.x * xScaleFactor)
            mouth.lowerLipBottomLeft!!.setY(mouth.lowerLipBottomLeft!!.y * yScaleFactor)
            mouth.upperLipBottomRight!!.setX(mouth.upperLipBottomRight!!.x * xScaleFactor)
            mouth.upperLipBottomRight!!.setY(mouth.upperLipBottomRight!!.y * yScaleFactor)
            mouth.upperLipBottomLeft!!.setX(mouth.upperLipBottomLeft!!.x * xScaleFactor)
            mouth.upperLipBottomLeft!!.setY(mouth.upperLipBottomLeft!!.y * yScaleFactor)
            mouth.upperLipBottom!!.setX(mouth.upperLipBottom!!.x * xScaleFactor)
            mouth.upperLipBottom!!.setY(mouth.upperLipBottom!!.y * yScaleFactor)
            mouth.upperLipTop!!.setX(mouth.upperLipTop!!.x * xScaleFactor)
            mouth.upperLipTop!!.setY(mouth.upperLipTop!!.y * yScaleFactor)
            return mouth
        }

        private fun scaleNose(srcNose: UIFaceNose, xScaleFactor: Float, yScaleFactor: Float): UIFaceNose {
            val nose = srcNose
            nose.top!!.setX(nose.top!!.x * xScaleFactor)
            nose.top!!.setY(nose.top!!.y * yScaleFactor)
            nose.bottom!!.setX(nose.bottom!!.x * xScaleFactor)
            nose.bottom!!.setY(nose.bottom!!.y * yScaleFactor)
            nose.left!!.setX(nose.left!!.x * xScaleFactor)
            nose.left!!.setY(nose.left!!.y * yScaleFactor)
            nose.right!!.setX(nose.right!!.x * xScaleFactor)
            nose.right!!.setY(nose.right!!.y * yScaleFactor)
            nose.bridge!!.setX(nose.bridge!!.x * xScaleFactor)
            nose.bridge!!.setY(nose.bridge!!.y * yScaleFactor)
            return nose
        }

        private fun scaleShape(srcShape: UIFaceShape, xScaleFactor: Float, yScaleFactor: Float): UIFaceShape {
            val shape = srcShape
            shape.bottom!!.setX(shape.bottom!!.x * xScaleFactor)
            shape.bottom!!.setY(shape.bottom!!.y * yScaleFactor)
            shape.top!!.setX(shape.top!!.x * xScaleFactor)
            shape.top!!.setY(shape.top!!.y * yScaleFactor)
            return shape
        }
    }

    /**
     * Intent extra keys and broadcast actions shared with clients. EXPORT_PROGRESS is both the
     * progress action and the progress extra key.
     */
    companion object {
        const val EXPORT_SETTING = "EXPORT_SETTING"
        const val EXPORT_TASK_ID = "EXPORT_TASK_ID"
        const val EXPORT_ERROR = "EXPORT_ERROR"
        const val EXPORT_ERROR_MSG = "EXPORT_ERROR_MSG"
        const val EXPORT_DONE = "EXPORT_DONE"
        const val EXPORT_IMAGE_PATH = "EXPORT_IMAGE_PATH"
        const val EXPORT_PROGRESS = "EXPORT_PROGRESS"
        /**
         * The only message code handleMessage accepts.
         */
        const val MSG_BEGIN_EXPORT = 0x1
    }
}
