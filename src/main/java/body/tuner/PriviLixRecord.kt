package body.tuner

import app.common.IntSize
import java.util.UUID

/**
 * One step of the body tuner history: the parameters of every tool after the step, the tool that
 * made it, and the image it applies to. Records of one image share its imageId; a record made
 * after the image was replaced (an applied step) points at the cached copy, whose size is kept.
 */
class PriviLixRecord(var imageId: UUID, var toolId: Long) {
    var enhanceParams = PriviLixEnhanceParam()
    var shapeParams = ShapeParams()
    var autoWaistParams = PriviLixAutoWaistParam()
    var autoArmParams = PriviLixAutoArmParam()
    var autoLegParams = PriviLixAutoLegParam()
    var controlViewParam = PriviLixControlViewParam()

    /** The baseline record of a session. */
    var saved = false

    /** True while the record applies to the photo itself rather than a cached image. */
    var isDefaultImage = true

    /** The size of the cached image, when there is one. */
    var imageSize: IntSize? = null
}
