package lanrenor

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import processor.TagProcessor

class LipReshapeProcessor(processGeneratorData: TemplateUtils.GeneratorData) : TagProcessor(processGeneratorData) {
    override fun getTagName(): String {
        // The only override; everything else comes from TagProcessor.
        return "lip_reshape"
    }
}
