/*
 * Builds the face art serializer list, which always holds exactly one FaceArtGenerator for the
 * given data.
 */
package face.art

import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList

class FaceArtGeneratorFactory {
    companion object {
        @JvmStatic
        fun createGenerators(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
            return ImmutableList.of<TemplateSerializer>(FaceArtGenerator(processGeneratorData))
        }
    }
}
