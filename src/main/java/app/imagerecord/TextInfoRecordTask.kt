/*
 * Records a text layer's full saved information and allows undo or redo only for a usable text
 * template.
 */
package app.imagerecord

import com.torletro.youperfect.textbubble.utility.TextBubbleTemplate
import com.pf.common.utility.Log
import datastruct.TextState
import app.layer.ImageLayer
import app.layer.ObjectState

class TextInfoRecordTask : SingleStateRecordTask() {

    override fun captureState(target: ImageLayer) = target.saveObjectInformation()

    override fun checkStatus(status: ObjectState?): Boolean {
        var canRedoOrUndo = false

        if (status is TextState) {
            val template = status.template
            // True when the template exists and either is not a DOWNLOAD source or isTemplateReady
            // accepts it; any non-TextState gives false.
            canRedoOrUndo = (template != null && (template.sourceType != TextBubbleTemplate.SourceType.DOWNLOAD || isTemplateReady(template)))
        } else {
            Log.error("RectangleTextInfoTask", "status is not TextRectangleObjectStatus.")
        }

        return canRedoOrUndo
    }

    fun isTemplateReady(textBubbleTemplate: TextBubbleTemplate): Boolean {
        return false
    }
}
