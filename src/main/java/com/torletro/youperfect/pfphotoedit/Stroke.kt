/*
 * Represents a stroke as a list of points sharing one brush and mode, with an id from a counter
 * shared by all strokes. It also keeps a deflated copy of a caller's stroke buffer in one of three
 * states: in memory, in a cache file, or absent. compress fills the memory copy, saveToCache moves
 * it to a file, loadSavedData brings it back and deletes the file, decompressTo inflates it into a
 * caller's buffer, and releaseSavedData discards it. toString shows the state with an @ suffix for
 * memory and _ for a file.
 */
package com.torletro.youperfect.pfphotoedit

import com.torletro.youcammakeup.jniproxy.StrokeHelper
import com.google.common.base.Stopwatch
import com.pf.common.io.IO
import com.pf.common.utility.Log
import io.reactivex.functions.BiConsumer as PointListener
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.Deflater
import java.util.zip.Inflater

open class Stroke(val brush: BrushParams, val mode: Int) : ArrayList<StrokePoint>() {
    val id: Long = idCounter.getAndIncrement()
    private var savedData: ByteArray? = null
    private var savedDataFile: File? = null

    var onPointAddedListener: PointListener<Short, Short>? = null

    val pointAddedListener: PointListener<Short, Short>?
        get() = onPointAddedListener

    fun setPointAddedListener(listener: PointListener<Short, Short>?) {
        onPointAddedListener = listener
    }

    /**
     * Returns the memory copy if present; otherwise it reads the file, deletes it and forgets it,
     * so the data then lives only in memory. Returns null when neither exists.
     */
    fun loadSavedData(): ByteArray? {
        Log.infoWithCode("[" + id + "] " + savedData + "; " + savedDataFile)
        if (savedData != null) return savedData
        val sw = Stopwatch.createStarted()
        Log.infoWithCode("[" + id + "] " + "Begin")
        savedData = savedDataFile?.let {
            it.readBytes()
        }
        savedDataFile?.delete()
        savedDataFile = null
        Log.infoWithCode("[" + id + "] " + "End; " + sw.elapsed(TimeUnit.MILLISECONDS))
        return savedData
    }

    fun decompressTo(strokeData: ByteArray) {
        val data = savedData ?: loadSavedData() ?: return
        val inflater = Inflater()
        inflater.setInput(data)
        try {
            // One call writes at most strokeData.size bytes; the returned count is not checked.
            inflater.inflate(strokeData)
        } catch (t: Throwable) {
            Log.wtfThrowable("Stroke", t)
        } finally {
            inflater.end()
        }
    }

    fun compress(strokeData: ByteArray) {
        val sw = Stopwatch.createStarted()

        // Compression is skipped while a memory copy exists, but normalize below still runs.
        if (savedData == null) {
            val deflater = Deflater()

            deflater.setLevel(Deflater.BEST_SPEED)
            deflater.setInput(strokeData)
            // finish marks the end of input; without it finished never becomes true and the loop
            // below would not end.
            deflater.finish()

            var bos: ByteArrayOutputStream? = null
            try {
                bos = ByteArrayOutputStream(strokeData.size)
                val buf = ByteArray(1024)

                while (!deflater.finished()) {
                    val count = deflater.deflate(buf)
                    bos.write(buf, 0, count)
                }

                val compressed = bos.toByteArray()
                // On failure this stays null, and the error is only logged.
                savedData = compressed

                Log.infoWithCode(
                    "[Compress][" + sw.elapsed(TimeUnit.MILLISECONDS) + "ms] " + (strokeData.size / 1024.0f / 1024.0f) + "MB -> " + (compressed.size / 1024.0f / 1024.0f) + "MB; " + (compressed.size.toFloat() / strokeData.size) * 100 + "%"
                )
            } catch (t: Throwable) {
                Log.wtfThrowable("Stroke", t)
            } finally {
                IO.closeQuietly(bos)
                deflater.end()
            }
        }

        // Runs after compression, so the saved copy holds the buffer as it was before normalizing.
        StrokeHelper.normalize(strokeData)
        Log.infoWithCode("[Normalize][" + sw.elapsed(TimeUnit.MILLISECONDS) + "ms]")
    }

    fun addPoint(x: Short, y: Short): StrokePoint {
        val strokePoint = StrokePoint(x, y, brush)
        add(strokePoint)

        // Notified after the add, so the listener sees the list already holding the point.
        onPointAddedListener?.accept(x, y)
        return strokePoint
    }

    fun saveToCache(cacheFolder: File) {
        Log.infoWithCode("[$id] $savedData")
        val data = savedData ?: return
        val sw = Stopwatch.createStarted()
        Log.infoWithCode("[" + id + "] " + "Begin")
        val cache = File(cacheFolder, id.toString())
        // The file is named by id and overwritten if present; if writing throws, the memory copy
        // is kept.
        cache.writeBytes(data)
        savedDataFile = cache
        savedData = null
        Log.infoWithCode("[" + id + "] " + "End; " + sw.elapsed(TimeUnit.MILLISECONDS) + "; " + savedDataFile)
    }

    fun releaseSavedData() {
        val sw = Stopwatch.createStarted()
        Log.infoWithCode("[" + id + "] " + "Begin")
        savedData = null
        savedDataFile?.delete()
        savedDataFile = null
        Log.infoWithCode("[" + id + "] " + "End; " + sw.elapsed(TimeUnit.MILLISECONDS))
    }

    fun isModeMinus2(): Boolean = mode == -2

    fun isMode15(): Boolean = mode == 15

    fun isModeMinus1(): Boolean = mode == -1

    fun isMode3Or12(): Boolean = mode == 3 || mode == 12

    override fun toString(): String {
        if (savedData != null) return "$id@"
        if (savedDataFile?.exists() == true) return "${id}_"
        return id.toString()
    }

    companion object {
        /**
         * Starts at 0 and is shared by every Stroke, so ids rise in creation order.
         */
        private val idCounter = AtomicLong()
    }
}
