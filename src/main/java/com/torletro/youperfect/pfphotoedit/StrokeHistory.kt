package com.torletro.youperfect.pfphotoedit

import android.text.TextUtils
import com.torletro.youperfect.utility.CommonUtils
import com.pf.common.utility.Log
import schedulers.IoScheduler
import java.io.File
import java.util.LinkedList

/**
 * Create a StrokeHistory with the specified [cacheFolder].
 * Note:
 * This constructor will only store the reference of the [cacheFolder].
 * The caller is responsible to delete the [cacheFolder] after the StrokeHistory is no longer needed.
 *
 * @param cacheFolder the folder to store the [Stroke] items which are compressed to [File].
 */
class StrokeHistory(private val cacheFolder: File) : LinkedList<Stroke>() {
    var debugReverseOrder = false

    override fun toString(): String =
        "[" + (if (debugReverseOrder) TextUtils.join(", ", reversed()) else TextUtils.join(", ", this)) + "]"

    /**
     * The new last stroke is loaded back into memory on the IO scheduler, so the end of the
     * history stays in memory.
     */
    override fun removeLast(): Stroke {
        val removed = super.removeLast()
        val last = peekLast()
        CommonUtils.runOn(IoScheduler.get()) {
            last?.loadSavedData()
        }
        Log.infoWithCode(this)
        return removed
    }

    override fun add(element: Stroke): Boolean {
        // The copy is taken before adding. The new stroke stays in memory, and every earlier
        // stroke is written to cacheFolder in the background.
        val strokeList = ArrayList(this)
        CommonUtils.runOn(IoScheduler.get()) {
            for (stroke in strokeList) {
                stroke.saveToCache(cacheFolder)
            }
        }
        val added = super.add(element)
        Log.infoWithCode(this)
        return added
    }

    override fun clear() {
        // The copy lets the background release still reach the strokes after super.clear empties
        // this list.
        val strokeList = ArrayList(this)
        CommonUtils.runOn(IoScheduler.get()) {
            for (stroke in strokeList) {
                stroke.releaseSavedData()
            }
        }
        super.clear()
    }
}
