/*
 * Writes an MP4 to a cache temp file by one of two paths chosen by encodeByBitmap: a bitmap
 * encoder fed through writeFrame, or a GPU-buffer recorder whose filter is exposed as
 * recordingFilter. prepareEncoder reads size, and onStart reads size and bitrate, so setSize, then
 * prepareEncoder, then onStart must run in that order before frames arrive. setBusy closes out the
 * active encoder and, when not busy, exports the temp file to the video output path. Encoder
 * failures go to the callback and are dropped when none is set.
 */
package com.torletro.youperfect.pfphotoedit

import android.graphics.Bitmap
import app.animation.AnimationEncoder
import app.animation.ExportErrorHandler
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter
import com.torletro.youperfect.kernelctrl.gpuimage.PfGPUBufferToVideoEncodedFilter
import com.torletro.youperfect.video.GpuBufferToVideoEncoder
import com.pf.common.utility.Log
import app.util.FileUtils2
import app.common.IntSize
import java.io.File

class MP4Generator(
    private var encodeByBitmap: Boolean,
    private val videoRecordingTime: Long
) :
    AnimationEncoder {
    private val tempFile: File by lazy {
        File(Globals.getContext().cacheDir, "temp.mp4")
    }

    private val filePath: String by lazy {
        Exporter.getVideoOutputPath()
    }

    private val recordingCtrl: GpuBufferToVideoEncoder by lazy {
        GpuBufferToVideoEncoder()
    }
    private val bitmapVideoEncoder: BitmapVideoEncoder by lazy {
        BitmapVideoEncoder()
    }

    private var callback: ExportErrorHandler? = null
    private var size: IntSize = IntSize(0, 0)
    /**
     * Used by onStart in bitmap mode if prepareEncoder is never called.
     */
    private var bitrate: Int = 12000000

    val recordingFilter: PfGPUBufferToVideoEncodedFilter
        get() = recordingCtrl.filter

    override fun writeFrame(bitmap: Bitmap, timestamp: Long) {
        if (encodeByBitmap) {
            try {
                bitmapVideoEncoder.encodeFrame(bitmap)
            } catch (t: Throwable) {
                callback?.onError(t)
            }
        } else {
            // In GPU mode bitmaps are not encoded; the frame is dropped and only logged.
            Log.wtf(
                "MP4 export ",
                " Incorrect state for encode frame",
                IllegalStateException()
            )
        }
    }

    override fun onStart() {
        if (encodeByBitmap) {
            try {
                val initialized = bitmapVideoEncoder.start(
                    size.width,
                    size.height,
                    bitrate,
                    tempFile
                )
                // A false return is turned into an exception so it reaches the caller through the
                // same callback as thrown errors.
                if (!initialized) {
                    callback?.onError(Exception("Bitmap encoder init failed."))
                }
            } catch (t: Throwable) {
                callback?.onError(t)
            }
        } else {
            recordingCtrl.resumeRecording()
        }
    }

    override fun setBusy(isBusy: Boolean) {
        // The active encoder is closed out before the export reads the temp file.
        if (encodeByBitmap) bitmapVideoEncoder.finish()
        else recordingCtrl.restart()
        try {
            if (!isBusy) {
                try {
                    Exporter.exportFile(tempFile.absolutePath, filePath, "video/mp4")
                } catch (e: Exception) {
                    Log.error("Mp4 export", e.message)
                    throw e
                }
            }
        } finally {
            // Runs even when the export throws; in bitmap mode this call is what creates the lazy
            // GPU recorder.
            recordingCtrl.drain()
        }
    }

    override val outputPath: String get() {
        return filePath
    }

    override fun cancel() {
        if (!encodeByBitmap) recordingCtrl.pause()
    }

    override fun finish() {
        if (!encodeByBitmap) recordingCtrl.filter.finish()
    }

    fun setSize(w: Int, h: Int) {
        size = IntSize(w, h)
        if (!encodeByBitmap) {
            // GPU mode releases the recorder's GL state and stops it, so the next prepareEncoder
            // configures it at the new size.
            recordingCtrl.filter.releaseGl()
            recordingCtrl.stop()
        }
    }

    fun setCallback(callback: ExportErrorHandler?) {
        this.callback = callback
    }

    fun prepareEncoder(bitrate: Int) {
        this.bitrate = bitrate
        if (tempFile.exists()) FileUtils2.delete(tempFile)
        if (!encodeByBitmap) {
            recordingCtrl.configure(
                tempFile.absolutePath,
                size.width,
                size.height,
                10,
                bitrate
            )
            // Each handler reads callback when the error happens, so a callback set after this
            // call still receives errors.
            recordingCtrl.setListener(object : PfGPUBufferToVideoEncodedFilter.Listener {
                override fun onConfigureError(e: Exception?) {
                    callback?.onError(e)
                }

                override fun onEncodeError(err: Exception?) {
                    callback?.onError(err)
                }

                override fun onMuxerError(err: Exception?) {
                    callback?.onError(err)
                }
            })
        }
    }
}
