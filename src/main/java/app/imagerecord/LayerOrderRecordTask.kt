/*
 * Records which layer lies directly below a layer, as a LayerOrderState that holds only
 * downLayerObjectId.
 */
package app.imagerecord

import datastruct.LayerOrderState
import app.layer.ImageLayer
import app.layer.ObjectState

class LayerOrderRecordTask : SingleStateRecordTask() {
    override fun captureState(target: ImageLayer): ObjectState {
        val state = LayerOrderState()
        state.downLayerObjectId = target.downLayerObjectId

        return state
    }

    override fun redo(targetList: ArrayList<ImageLayer>) {
        // Sets the field directly rather than through the layer's redo; with a null or
        // non-LayerOrderState redoState, or not exactly one layer, nothing changes and the
        // listener is not called.
        if (isSingleTarget(targetList) && redoState is LayerOrderState) {
            val orderState = redoState as LayerOrderState
            targetList[0].downLayerObjectId = orderState.downLayerObjectId
            listener?.onLayerChanged(targetList[0])
        }
    }

    override fun undo(targetList: ArrayList<ImageLayer>) {
        if (isSingleTarget(targetList) && undoState is LayerOrderState) {
            val orderState = undoState as LayerOrderState
            targetList[0].downLayerObjectId = orderState.downLayerObjectId
            listener?.onLayerChanged(targetList[0])
        }
    }
}
