/*
 * Base for tasks that keep one before state and one after state, as ObjectState, for a single
 * layer. Subclasses supply captureState; saveUndoState and saveRedoState store its result, and
 * only saveRedoState adds the layer's id to objectIds. undo and redo hand the stored state to the
 * layer and then notify the listener.
 */
package app.imagerecord

import com.pf.common.utility.Log
import app.layer.ImageLayer
import app.layer.ObjectState
import app.ui.ToastHelper

abstract class SingleStateRecordTask : BaseRecordTask() {
    var redoState: ObjectState? = null
        private set
    var undoState: ObjectState? = null
        private set
    var released = false
        private set

    override fun redo(targetList: ArrayList<ImageLayer>) {
        // A null state is only logged; the call still goes on and passes null to the layer.
        if (redoState == null) {
            Log.error("SingleRecord", "current state is null")
        }

        if (isSingleTarget(targetList)) {
            targetList[0].redo(redoState)
            listener?.onLayerChanged(targetList[0])
        }
    }

    override fun undo(targetList: ArrayList<ImageLayer>) {
        if (undoState == null) {
            Log.error("SingleRecord", "previous state is null")
        }

        if (isSingleTarget(targetList)) {
            targetList[0].undo(undoState)
            listener?.onLayerChanged(targetList[0])
        }
    }

    override fun canRedo(): Boolean {
        // Once checkStatus returns false the flag stays false, because checkStatus is not asked
        // again.
        if (redoEnabled) {
            redoEnabled = checkStatus(redoState)
        }

        return redoEnabled
    }

    override fun canUndo(): Boolean {
        if (undoEnabled) {
            undoEnabled = checkStatus(undoState)
        }

        return undoEnabled
    }

    override fun reset() {
        released = true
    }

    open fun isChanged(): Boolean {
        return true
    }

    abstract fun captureState(target: ImageLayer): ObjectState

    fun isSingleTarget(list: ArrayList<ImageLayer>): Boolean {
        // Fails for both an empty list and more than one layer, showing a toast with the size.
        if (list.isEmpty() || list.size > 1) {
            ToastHelper.show5("Unexpected task. size:" + list.size + "  ")
            return false
        }
        return true
    }

    fun saveRedoState(target: ImageLayer) {
        objectIds.add(target.objectId)
        redoState = captureState(target)
    }

    fun saveUndoState(target: ImageLayer) {
        undoState = captureState(target)
    }
}
