package com.torletro.youperfect.widgetpool.priviLix.record

import android.graphics.Bitmap
import app.common.IntSize
import body.tuner.PriviLixRecord
import com.pf.common.utility.Log
import com.torletro.youperfect.widgetpool.priviLix.record.task.PriviLixRecordTask
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import java.io.File
import java.nio.ByteBuffer
import java.util.UUID

/**
 * The body tuner's history: a list of tasks and a cursor on the one in effect. The first task is
 * the session's baseline. Adding a task drops the steps that were undone. canRedo tells whether
 * the cursor can step back (the view model's undo), canUndo and hasRedoHistory whether it can step
 * forward. Images that replace the photo during a session are cached as raw ARGB pixels, one file
 * per image id, in the app's cache folder.
 */
class PriviLixRedoUndoCtrl {
    private val tasks = ArrayList<PriviLixRecordTask>()
    private var cursor = -1

    private val cacheDir: File by lazy {
        File(Globals.getContext().cacheDir, "privilix").apply { mkdirs() }
    }

    fun addTask(task: PriviLixRecordTask) {
        while (tasks.size > cursor + 1) {
            tasks.removeAt(tasks.size - 1)
        }
        tasks.add(task)
        cursor = tasks.size - 1
    }

    /** Steps back; returns the task now in effect, or null at the baseline. */
    fun undoTask(): PriviLixRecordTask? {
        if (!canRedo()) return null
        cursor--
        return tasks[cursor]
    }

    /** Steps forward; returns the task now in effect, or null when nothing was undone. */
    fun redoTask(): PriviLixRecordTask? {
        if (!hasRedoHistory()) return null
        cursor++
        return tasks[cursor]
    }

    fun canRedo(): Boolean = cursor > 0

    fun canUndo(): Boolean = hasRedoHistory()

    fun hasRedoHistory(): Boolean = cursor < tasks.size - 1

    fun currentTask(): PriviLixRecordTask? = tasks.getOrNull(cursor)

    /** The records in effect, from the baseline to the cursor. */
    val records: List<PriviLixRecord>
        get() = tasks.subList(0, cursor + 1).mapNotNull { it.record }

    /** Keeps bitmap as the image of record (and of the records that share its id). */
    fun cacheImage(record: PriviLixRecord, bitmap: Bitmap) {
        try {
            val buffer = ByteBuffer.allocate(bitmap.byteCount)
            bitmap.copyPixelsToBuffer(buffer)
            cacheFile(record.imageId).writeBytes(buffer.array())
            record.imageSize = IntSize(bitmap.width, bitmap.height)
            record.isDefaultImage = false
        } catch (e: Exception) {
            Log.error("PriviLixRedoUndoCtrl", "cache image failed: $e")
        }
    }

    /** The cached image of imageId, or null when there is none or it does not match the size. */
    fun loadCachedBitmap(imageId: UUID, width: Int, height: Int): Bitmap? {
        val file = cacheFile(imageId)
        if (!file.exists() || width <= 0 || height <= 0) return null
        val bytes = file.readBytes()
        if (bytes.size != width * height * 4) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes))
        return bitmap
    }

    private fun cacheFile(imageId: UUID) = File(cacheDir, "$imageId.argb")
}
