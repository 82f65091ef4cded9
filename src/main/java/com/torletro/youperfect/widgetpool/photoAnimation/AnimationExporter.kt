package com.torletro.youperfect.widgetpool.photoAnimation

import android.graphics.Bitmap
import android.graphics.RectF
import app.animation.AnimationEncoder
import app.animation.AnimationSettings
import app.animation.ExportErrorHandler
import com.pf.common.utility.Log
import com.torletro.youperfect.pfphotoedit.ClipSceneRenderer
import com.torletro.youperfect.pfphotoedit.GifGenerator
import com.torletro.youperfect.pfphotoedit.MP4Generator
import kotlin.math.max
import kotlin.math.min

/**
 * One export of the edit view's animation with the settings chosen on PhotoAnimationExportPage.
 * PhotoEditGlRenderer drives it on the GL thread: prepare (once), start, then addFrame for each
 * frame from frameIndex to frameCount, then finish. The index is kept here, so an export that was
 * paused resumes where it stopped. GIFs hold one playback loop with the chosen frame delay;
 * videos run for the chosen duration at VIDEO_FRAME_MS a frame.
 */
class AnimationExporter(val settings: AnimationSettings) {
    var isInitialized = false
    var saveFrames = true
    var frameIndex = 0

    @Volatile
    var isCancelled = false
        private set
    var isSuccessful = false
        private set
    var outputPath: String? = null
        private set
    var error = AnimationErrorCode.NONE
        private set

    /** The projection rect (GL units, symmetric about the origin) of the region to export; the edit view sets it. */
    var mvpRect = RectF(-1f, 1f, 1f, -1f)

    val isGif: Boolean
        get() = settings.exportType == AnimationExportType.GIF

    /** Milliseconds between two frames. */
    val frameDuration: Long
        get() = if (isGif) settings.frameDelay else VIDEO_FRAME_MS

    val durationMs: Long
        get() = if (isGif) GIF_LOOP_MS else (settings.duration * 1000).toLong()

    val frameCount: Int
        get() = max(1, (durationMs / frameDuration).toInt())

    /** The crop region scaled down so its short side is the chosen quality; both sides even. */
    val outputWidth: Int
        get() = scaledSide(cropWidth())
    val outputHeight: Int
        get() = scaledSide(cropHeight())

    /** The viewport the frames are drawn into, in output pixels. */
    val viewRect: RectF
        get() = RectF(0f, 0f, outputWidth.toFloat(), outputHeight.toFloat())

    val renderer: ClipSceneRenderer by lazy { ClipSceneRenderer() }

    private var encoder: AnimationEncoder? = null
    private var started = false

    private fun cropWidth(): Float =
        if (settings.isCropSet()) settings.cropSizeRect.width() else settings.size.width.toFloat()

    private fun cropHeight(): Float =
        if (settings.isCropSet()) settings.cropSizeRect.height() else settings.size.height.toFloat()

    private fun scaledSide(side: Float): Int {
        val shortSide = if (isGif) settings.gifResolutionType.shortSide else settings.resolutionType.shortSide
        val scale = min(1f, shortSide / max(1f, min(cropWidth(), cropHeight())))
        return max(2, (side * scale).toInt() and 1.inv())
    }

    /** The recorder that takes the frames drawn on the GPU (video only). */
    fun getRecorder(): MP4Generator = (encoder ?: createEncoder()) as MP4Generator

    fun hasError(): Boolean = error != AnimationErrorCode.NONE

    /** Called on the caller's thread before a GIF export is posted: the GIF encoder is opened there. */
    fun prepareGif() {
        if (encoder == null) {
            createEncoder()
        }
    }

    fun prepare() {
        val current = encoder ?: createEncoder()
        if (isGif) {
            runSafely { current.onStart() }
            started = true
        }
    }

    private fun createEncoder(): AnimationEncoder {
        val created: AnimationEncoder = if (isGif) {
            GifGenerator().apply { prepare(outputWidth, outputHeight) }
        } else {
            MP4Generator(saveFrames, durationMs).apply {
                setSize(outputWidth, outputHeight)
                setCallback(object : ExportErrorHandler {
                    override fun onError(error: Throwable?) {
                        Log.error("AnimationExporter", "encoder error: $error")
                        this@AnimationExporter.error = AnimationErrorCode.SaveError
                    }
                })
                prepareEncoder(outputWidth * outputHeight * 8)
            }
        }
        encoder = created
        return created
    }

    /** Starts or resumes the video encoder; a bitmap encoder is started only once. */
    fun start() {
        val current = encoder ?: return
        if (!started || !saveFrames) {
            runSafely { current.onStart() }
        }
        started = true
    }

    fun addFrame(bitmap: Bitmap, frameDuration: Long) {
        runSafely { encoder?.writeFrame(bitmap, frameIndex * frameDuration) }
    }

    /** Closes the output; a cancelled or failed export is not saved. */
    fun finish(cancelled: Boolean) {
        val current = encoder ?: return
        runSafely {
            current.finish()
            if (cancelled) {
                current.cancel()
                current.setBusy(true)
            } else {
                current.setBusy(false)
                if (!hasError()) {
                    outputPath = current.outputPath
                    isSuccessful = true
                }
            }
        }
    }

    fun cancel() {
        isCancelled = true
    }

    private inline fun runSafely(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            Log.error("AnimationExporter", "export failed: $e")
            error = AnimationErrorCode.SaveError
        }
    }

    companion object {
        /** One loop of PlaybackClock. */
        const val GIF_LOOP_MS = 6000L
        const val VIDEO_FRAME_MS = 33L
    }
}
