/*
 * Encodes bitmaps into a GIF in a cache temp file, then exports that file to the GIF output path.
 * prepare must run first: until it does, the encoder and stream are null, so onStart and
 * writeFrame do nothing. onStart begins encoding at the stored size and writeFrame adds frames.
 * setBusy finishes and closes the stream, and exports only when told the work is no longer busy.
 */
package com.torletro.youperfect.pfphotoedit

import android.graphics.Bitmap
import app.animation.AnimationEncoder
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter
import com.pf.common.utility.Log
import app.util.FileUtils2
import java.io.File
import java.io.FileOutputStream

class GifGenerator : AnimationEncoder {
    private val tempFile: File by lazy {
        File(Globals.getContext().cacheDir, "temp.gif")
    }

    val filePath: String by lazy {
        Exporter.getGifOutputPath()
    }


    private var encoder: GifEncoder? = null
    private var outputStream: FileOutputStream? = null

    private var width: Int = 0
    private var height: Int = 0

    override fun writeFrame(bitmap: Bitmap, timestamp: Long) {
        try {
            // The Long timestamp is narrowed to Int; a failing frame is logged and skipped so
            // encoding continues.
            encoder?.addFrame(outputStream, bitmap, timestamp.toInt())
        } catch (e: Exception) {
            Log.infoWithCode("Write frame error: ", e)
        }
    }

    override fun onStart() {
        encoder?.start(outputStream, width, height)
    }

    private fun finishEncoding() {
        outputStream?.let { stream ->
            stream.use {
                encoder?.finish(stream)
                Log.infoWithCode("Gif finish write")
            }
        }
    }

    override fun setBusy(isBusy: Boolean) {
        // Encoding is finished even when isBusy is true; export errors are logged and then
        // rethrown.
        finishEncoding()
        if (!isBusy) {
            try {
                Exporter.exportFile(tempFile.absolutePath, filePath, "image/*")
            } catch (e: Exception) {
                Log.error("Gif export", e.message)
                throw e
            }
        }

    }

    override val outputPath: String get() {
        return filePath
    }

    override fun finish() {
    }

    override fun cancel() {
    }

    fun prepare(width: Int, height: Int) {
        this.width = width
        this.height = height
        // Removes a leftover file so each run starts from an empty temp file.
        if (tempFile.exists()) FileUtils2.delete(tempFile)
        outputStream = FileOutputStream(tempFile)
        encoder = GifEncoder()
    }

}
