/*
 * A TagProcessor whose tag name is fixed to "lip_peak"; everything else comes from the
 * TagProcessor base class.
 */
package lanrenor

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import app.template.generator.TagProcessor

class LipPeakProcessor(processGeneratorData: TemplateUtils.GeneratorData) : TagProcessor(processGeneratorData) {
    override val tagName: String get() {
        return "lip_peak"
    }
}
