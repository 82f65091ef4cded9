/*
 * A tag processor that only sets its tag name to "eye_enlarge_left" and leaves all other handling
 * to TagProcessor.
 */
package belveren

import app.template.generator.TagProcessor
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils

class EyeEnlargeLeftGenerator(processGeneratorData: TemplateUtils.GeneratorData) :
    TagProcessor(processGeneratorData) {
    override val tagName: String
        get() = "eye_enlarge_left"
}
