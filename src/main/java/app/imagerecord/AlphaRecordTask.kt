/*
 * Records a layer's alpha via saveAlpha; isChanged is true only when the undo and redo alpha
 * differ.
 */
package app.imagerecord

import datastruct.AlphaState
import app.layer.ImageLayer

class AlphaRecordTask : SingleStateRecordTask() {

    override fun captureState(target: ImageLayer) = target.saveAlpha()

    override fun isChanged(): Boolean {
        return (undoState as AlphaState).alpha != (redoState as AlphaState).alpha
    }
}
