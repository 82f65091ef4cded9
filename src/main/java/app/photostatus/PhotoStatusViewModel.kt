/*
 * Keeps the photo editor's shared UI state as LiveData and drives undo and redo over a
 * HistoryManager. Every LiveData gets a starting value in init, and the gesture getters rely on
 * this when they use !!. New edits go through addRecord, which first frees disk space by dropping
 * old history. undo and redo pick the next applicable task. The caller then applies it through
 * undoWithTargets or redoWithTargets, which write the affected texture's values back into the
 * LiveData.
 */
package app.photostatus

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.appinfo.PfCommons
import app.imagerecord.AlphaRecordTask
import app.imagerecord.BaseRecordTask
import app.imagerecord.BlendModeRecordTask
import app.imagerecord.BorderRecordTask
import app.layer.HistoryManager
import app.layer.ImageLayer
import app.util.FileUtils2
import com.torletro.youperfect.pfphotoedit.TextureRectangle
import com.torletro.youperfect.textbubble.utility.TextBubbleTemplate
import com.pf.common.utility.CapacityUnit
import com.pf.common.utility.Log

class PhotoStatusViewModel : ViewModel() {
    val blendMode: MutableLiveData<Int> = MutableLiveData()
    val alpha: MutableLiveData<Float> = MutableLiveData()
    val borderStrength: MutableLiveData<Float> = MutableLiveData()
    val hueAdjust: MutableLiveData<Int> = MutableLiveData()
    val borderColor: MutableLiveData<Int> = MutableLiveData()
    val saturationAdjust: MutableLiveData<Int> = MutableLiveData()
    val brightnessAdjust: MutableLiveData<Int> = MutableLiveData()
    @JvmField
    val selectedTemplate: MutableLiveData<TextBubbleTemplate?> = MutableLiveData()
    val selectedIndex: MutableLiveData<Int> = MutableLiveData()
    val selectedName: MutableLiveData<String?> = MutableLiveData()
    val undoEnabled: MutableLiveData<Boolean>
    val redoEnabled: MutableLiveData<Boolean>
    val layerBtnChange: MutableLiveData<LayerBtnChange>
    @JvmField
    val taskManager = HistoryManager()
    private val gestureTouch: MutableLiveData<Boolean>
    private val gestureEnabled: MutableLiveData<Boolean> = MutableLiveData()

    init {
        blendMode.setValue(0)
        alpha.setValue(0f)
        borderStrength.setValue(0f)
        hueAdjust.setValue(0)
        borderColor.setValue(0)
        saturationAdjust.setValue(0)
        brightnessAdjust.setValue(0)
        selectedTemplate.setValue(null)
        selectedIndex.setValue(0)
        selectedName.setValue(null)
        undoEnabled = MutableLiveData<Boolean>().apply { setValue(false) }
        redoEnabled = MutableLiveData<Boolean>().apply { setValue(false) }
        layerBtnChange = MutableLiveData<LayerBtnChange>().apply{ setValue(LayerBtnChange(false, false)) }
        gestureTouch = MutableLiveData<Boolean>().apply { setValue(false) }
        gestureEnabled.setValue(true)
    }

    fun setGestureTouch(gestureTouch: Boolean) {
        Log.debug(TAG, "on Gesture Touch: $gestureTouch")
        this.gestureTouch.setValue(gestureTouch)
    }

    val gestureTouchLiveData: LiveData<Boolean>
        get() = gestureTouch

    val isGestureTouching: Boolean
        get() = gestureTouch.value!!

    val isGestureEnabled: Boolean
        get() = gestureEnabled.value!!

    fun setGestureEnabled(enable: Boolean) {
        Log.debug(TAG, "enable gesture: $enable")
        gestureEnabled.setValue(enable)
    }

    override fun onCleared() {
        taskManager.prepareCacheAsync()
    }

    fun peekUndoTask(): BaseRecordTask? {
        return taskManager.currentTask
    }

    fun addRecord(task: BaseRecordTask) {
        // A record is added only when ensureSpace succeeds; otherwise the edit is left out of
        // history and only logged.
        if (ensureSpace()) {
            Log.debug(TAG, "Add Record Task $task")
            taskManager.addTask(task)
            // After a new edit, undo is enabled and redo disabled. The update goes through
            // runOnUiThread because LiveData.setValue must be called on the main thread.
            PfCommons.runOnUiThread {
                undoEnabled.setValue(true)
                redoEnabled.setValue(false)
            }
        } else {
            Log.error(TAG, "Don't have enough space after clean all task.")
        }
    }

    // return True if there is enough space
    fun ensureSpace(): Boolean {
        // Works in megabytes. For example, with 80 MB free, one old task is removed; if that
        // brings free space to 110 MB, the loop ends and returns true. If removeOldestTask returns
        // false while still under 100 MB, the result is false.
        var remain = CapacityUnit.MBS.convert(FileUtils2.getRemainingSpace(), CapacityUnit.BYTES)
        var ret = true
        // Drop the oldest tasks until at least 100 MB is free
        while (ret && remain < 100) {
            ret = taskManager.removeOldestTask()
            remain = CapacityUnit.MBS.convert(FileUtils2.getRemainingSpace(), CapacityUnit.BYTES)
            Log.debug(TAG, "Space not enough. Clear result:$ret Remain:$remain. ")
        }
        return ret
    }


    //Undo/ Redo
    fun undo(): BaseRecordTask? {
        // Pops tasks until one can be undone, passing over tasks whose canUndo is false; the
        // caller applies the returned task with undoWithTargets. consumeInitial is called on
        // skipped tasks only until one returns true, since || stops evaluating after that.
        var task = taskManager.undo()
        var skip = false
        while (task != null && !task.canUndo()) {
            skip = skip || task.consumeInitial()
            task = taskManager.undo()
        }
        if (skip) {
            Log.debug(TAG, "skip undo task")
        }
        // The flags are read after the skipping, so they reflect the stack position past any
        // skipped tasks.
        undoEnabled.setValue(taskManager.canUndo)
        redoEnabled.setValue(taskManager.canRedo)
        return task
    }

    fun redo(): BaseRecordTask? {
        // Mirrors undo: skips tasks whose canRedo is false, with the same consumeInitial
        // short-circuit, and returns null when nothing redoable is left.
        var task = taskManager.redo()
        var skip = false
        while (task != null && !task.canRedo()) {
            skip = skip || task.consumeInitial()
            task = taskManager.redo()
        }
        if (skip) {
            Log.debug(TAG, "skip redo task")
        }
        redoEnabled.setValue(taskManager.canRedo)
        undoEnabled.setValue(taskManager.canUndo)
        return task
    }

    fun redoWithTargets(task: BaseRecordTask, objList: ArrayList<ImageLayer?>) {
        task.redo2(objList)
        updateTextureProperties(task, objList)
        // The gesture touch flag is cleared after the task is applied, so observers treat the view
        // as no longer being touched.
        gestureTouch.setValue(false)
    }

    fun undoWithTargets(task: BaseRecordTask, objList: ArrayList<ImageLayer?>) {
        task.undo2(objList)
        updateTextureProperties(task, objList)
        gestureTouch.setValue(false)
    }

    /**
     * Only the first layer is read, and it must be a TextureRectangle or the cast throws. For
     * example, after a BorderRecordTask both borderColor and borderStrength are refreshed; other
     * task types leave all LiveData unchanged.
     */
    fun updateTextureProperties(task: BaseRecordTask, objList: ArrayList<ImageLayer?>) {
        if (task is BlendModeRecordTask) {
            blendMode.setValue((objList[0] as TextureRectangle).blendMode)
        } else if (task is AlphaRecordTask) {
            alpha.setValue((objList[0] as TextureRectangle).alpha)
        } else if (task is BorderRecordTask) {
            borderColor.setValue((objList[0] as TextureRectangle).borderColor)
            borderStrength.setValue((objList[0] as TextureRectangle).borderStrength)
        }
    }

    // Layer Buttons

    fun setLayerBtnChange(upEnabled:Boolean, downEnabled: Boolean) {
        layerBtnChange.setValue(LayerBtnChange(upEnabled, downEnabled))
    }

    companion object {
        private const val TAG = "GLPhotoStatusViewModel"
    }
}
