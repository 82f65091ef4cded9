/*
 * Records a layer's border parameters via saveBorderParam; the task counts as changed when either
 * the border color or the border strength differs between the undo and redo states.
 */
package app.imagerecord

import datastruct.BorderState
import app.layer.ImageLayer

class BorderRecordTask : SingleStateRecordTask() {

    override fun captureState(target: ImageLayer) = target.saveBorderParam()

    override fun isChanged(): Boolean {
        return isBorderStyleChanged() || isBorderWidthChanged()
    }

    fun isBorderStyleChanged(): Boolean {
        return (undoState as BorderState).color != (redoState as BorderState).color
    }

    fun isBorderWidthChanged(): Boolean {
        return !((undoState as BorderState).strength == (redoState as BorderState).strength)
    }
}
