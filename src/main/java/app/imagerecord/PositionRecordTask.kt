/*
 * Records a layer's position via savePosition, using the inherited undo and redo.
 */
package app.imagerecord

import app.layer.ImageLayer

class PositionRecordTask : SingleStateRecordTask() {

    override fun captureState(target: ImageLayer) = target.savePosition()
}
