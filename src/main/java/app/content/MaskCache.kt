/*
 * Stores mask bitmaps as PNG files in the background buffer folder and deletes them again.
 * saveMask first widens an ALPHA_8 mask to ARGB_8888 and then writes the PNG under the given name.
 * When a set of integers is given, it also writes them to a companion file named with .iml added.
 * Deletion runs on the io scheduler.
 */
package app.content

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextUtils
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.pf.common.io.IO
import com.pf.common.utility.Log
import java.io.File
import java.io.FileOutputStream

object MaskCache {
    /**
     * Fire and forget: the Completable is subscribed at once, and onErrorComplete drops any error,
     * so the caller cannot wait or learn of a failure.
     */
    fun deleteCacheAsync(fileName: String?) {
        io.reactivex.Completable.fromAction { deleteCache(fileName) }
            .onErrorComplete()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe()
    }

    fun convertToAlpha(bitmap: Bitmap): Bitmap {
        val width = bitmap.getWidth()
        val height = bitmap.getHeight()
        val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
        // Drawing onto an ALPHA_8 canvas keeps only the alpha channel of the source, so colour is
        // discarded.
        Canvas(newBitmap).drawBitmap(bitmap, Rect(0, 0, width, height), Rect(0, 0, width, height), Paint(Paint.ANTI_ALIAS_FLAG))
        return newBitmap
    }

    fun toAlpha8(bitmap: Bitmap): Bitmap {
        // Returns the very same instance when it is already ALPHA_8, so a caller may get back its
        // own bitmap.
        return if (bitmap.getConfig() === Bitmap.Config.ALPHA_8) bitmap else convertToAlpha(bitmap)
    }

    fun toArgb8888(maskBitmap: Bitmap): Bitmap {
        return if (maskBitmap.getConfig() === Bitmap.Config.ALPHA_8) {
            maskBitmap.copy(Bitmap.Config.ARGB_8888, false)
        } else maskBitmap
    }

    fun getCacheFile(fileName: String?): File {
        return File(DownloadFolderHelper.getBackgroundBufferFolder(), fileName)
    }

    // An empty name clears the whole cache folder; otherwise the mask and its .iml file are removed
    private fun deleteCache(fileName: String?) {
        if (TextUtils.isEmpty(fileName)) {
            val files = File(DownloadFolderHelper.getBackgroundBufferFolder()).listFiles()
            if (files != null) {
                for (f in files) {
                    f.delete()
                }
            }
        } else {
            val cacheFile = getCacheFile(fileName)
            if (cacheFile.exists()) {
                cacheFile.delete()
            }
            val dstFile = File("$cacheFile.iml")
            if (dstFile.exists()) {
                dstFile.delete()
            }
        }
    }

    fun saveMask(bitmap: Bitmap, fileName: String, implicationSet: Set<Int>?) {
        val argb8888 = toArgb8888(bitmap)
        var outputStream: FileOutputStream? = null
        try {
            val folder = File(DownloadFolderHelper.getBackgroundBufferFolder())
            if (!folder.exists()) {
                folder.mkdir()
            }
            outputStream = FileOutputStream(getCacheFile(fileName))
            // Quality is ignored for lossless PNG, and the boolean result is only logged.
            val result = argb8888.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream.flush()
            Log.debug("MaskCacheUtil", "Cache: result is " + result.toString())
            if (implicationSet != null) {
                val imlFile = getCacheFile("$fileName.iml")
                // Example: a set holding 3 and 7 becomes two lines, 3 then 7, with no trailing
                // newline.
                val colorString = TextUtils.join("\n", implicationSet)
                imlFile.writeText(colorString)
            }
        } catch (e: Exception) {
            Log.errorArgs(e)
        } finally {
            IO.closeQuietly(outputStream)
        }
    }
}
