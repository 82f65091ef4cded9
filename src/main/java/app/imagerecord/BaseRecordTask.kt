package app.imagerecord

import app.layer.ImageLayer
import app.layer.LayerListener
import app.layer.ObjectState

/**
 * objectIds keeps first-insertion order and drops duplicate ids.
 */
abstract class BaseRecordTask {

    val objectIds = LinkedHashSet<Int>()
    var undoEnabled = true
    var redoEnabled = true
    private var initial = true
    var listener: LayerListener? = null

    /**
     * By default any state is accepted, including null. Subclasses narrow this.
     */
    open fun checkStatus(status: ObjectState?): Boolean {
        return true
    }

    abstract fun redo(targetList: ArrayList<ImageLayer>)

    abstract fun undo(targetList: ArrayList<ImageLayer>)

    abstract fun reset()

    /** redo on the layers of a lookup that may have missed some (the nulls are left out). */
    fun redo2(targetList: ArrayList<ImageLayer?>) = redo(ArrayList(targetList.filterNotNull()))

    fun undo2(targetList: ArrayList<ImageLayer?>) = undo(ArrayList(targetList.filterNotNull()))

    open fun canRedo(): Boolean {
        return true
    }

    open fun canUndo(): Boolean {
        return true
    }

    fun getIds(): LinkedHashSet<Int> {
        return objectIds
    }

    // Returns true only on the first call.
    fun consumeInitial(): Boolean {
        val wasInitial = initial
        initial = false
        return wasInitial
    }
}
