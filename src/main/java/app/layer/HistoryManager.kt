/*
 * Keeps an undo/redo history of BaseRecordTask objects as one list plus a cursor,
 * currentTaskIndex, which points at the last applied task. addTask drops every task after the
 * cursor and then appends the new one. undo hands back the task at the cursor and steps back; redo
 * steps forward and hands back the task there. Any task leaving the list, whether a discarded redo
 * task or the oldest task, has reset() called on it. Constructing the manager also cleans or
 * creates the history cache folder on a background thread.
 */
package app.layer

import app.imagerecord.BaseRecordTask
import app.ui.ToastHelper
import app.util.FileUtils2
import com.torletro.youperfect.utility.CommonUtils
import com.pf.common.utility.Log
import java.io.File
import java.io.FileNotFoundException

class HistoryManager {
    private var historyList: ArrayList<BaseRecordTask> = ArrayList<BaseRecordTask>()
    /**
     * -1 when the list is empty or every task has been undone; otherwise the index of the task
     * that undo would return.
     */
    private var currentTaskIndex: Int = -1

    private fun isValidIndex(index: Int): Boolean {
        return index > -1 && index < this.historyList.size
    }

    fun addTask(task: BaseRecordTask) {
        this.discardRedoTasks()
        if (this.historyList.size == Int.MAX_VALUE) {
            removeOldestTask()
            Log.infoWithCode("list full Current : " + this.currentTaskIndex + " , list: " + this.historyList.size)
        }

        // For [A, B, C] with the cursor at 1, discardRedoTasks removes C, the cursor moves to 2
        // and the new task lands at index 2.
        currentTaskIndex++
        this.historyList.add(currentTaskIndex, task)
    }

    fun removeOldestTask(): Boolean {
        if (!this.historyList.isEmpty()) {
            val oldestTask = this.historyList.removeAt(0)
            // Shifts the cursor along with the list so it still names the same task; if the
            // removed task was the current one, the cursor becomes -1.
            this.currentTaskIndex--
            oldestTask.reset()
            return true
        }

        return false
    }

    private fun discardRedoTasks() {
        val index = this.currentTaskIndex + 1
        if (index < this.historyList.size) {
            val iterator = this.historyList.listIterator(index)
            while (iterator.hasNext()) {
                iterator.next().reset()
                iterator.remove()
            }
        }
    }

    /**
     * Returns the task the caller should apply again; with [A, B] and the cursor at 0 it returns B
     * and leaves the cursor at 1.
     */
    fun redo(): BaseRecordTask? {
        if (!this.canRedo) {
            ToastHelper.show5("Can't redo Current : " + this.currentTaskIndex + " , list: " + this.historyList.size)
            return null
        }
        Log.infoWithCode("redo Current : " + this.currentTaskIndex + " , list: " + this.historyList.size)
        currentTaskIndex++
        return historyList.get(currentTaskIndex)
    }

    /**
     * Returns the task the caller should reverse, read before the cursor moves back.
     */
    fun undo(): BaseRecordTask? {
        if (!this.canUndo) {
            ToastHelper.show5("Can't undo Current : " + this.currentTaskIndex + " , list: " + this.historyList.size)
            return null
        }
        Log.infoWithCode("undo Current : " + this.currentTaskIndex + " , list: " + this.historyList.size)
        val historyTask = this.historyList.get(currentTaskIndex)
        this.currentTaskIndex--
        return historyTask
    }

    val currentTask: BaseRecordTask?
        get() = if (this.canUndo) this.historyList.get(this.currentTaskIndex) else null

    val canRedo: Boolean
        get() = !this.historyList.isEmpty() && this.isValidIndex(this.currentTaskIndex + 1)

    val canUndo: Boolean
        get() = !this.historyList.isEmpty() && this.isValidIndex(this.currentTaskIndex)

    init {
        this.prepareCacheAsync()
    }

    companion object {
        const val HISTORY_FOLDER_NAME: String = "MultiLayerImageHistoryCache"
        /**
         * Empties the folder if it exists, otherwise creates it, throwing FileNotFoundException
         * when mkdirs fails.
         */
        fun prepareCacheFolder() {
            val file: File = File(CommonUtils.getCacheRoot(), HISTORY_FOLDER_NAME)
            if (file.exists()) {
                FileUtils2.cleanFolder(file)
            } else if (!file.mkdirs()) {
                throw FileNotFoundException("Cannot create history cache folder: " + file)
            }
        }
    }

    fun prepareCacheAsync() {
        CommonUtils.runInBackground { HistoryManager.prepareCacheFolder() }
    }
}
