/*
 * Records a layer's blend mode via saveBlendMode; the task counts as changed only when the undo
 * and redo blend modes differ.
 */
package app.imagerecord

import datastruct.BlendModeState
import app.layer.ImageLayer
import app.layer.ObjectState

class BlendModeRecordTask : SingleStateRecordTask() {
    override fun captureState(target: ImageLayer): ObjectState {
        return target.saveBlendMode()
    }

    override fun isChanged(): Boolean {
        return (undoState as BlendModeState).blendMode != (redoState as BlendModeState).blendMode
    }
}
