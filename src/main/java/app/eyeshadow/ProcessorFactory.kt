/*
 * Builds the serializer list for eye shadow template generation: an immutable one-element list
 * holding an EyeShadowSerializerV37 made from the given generator data.
 */
package app.eyeshadow

import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList

class ProcessorFactory {
    companion object {
        @JvmStatic
        fun createProcessors(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
            val processors = ImmutableList.of<TemplateSerializer>(
                    EyeShadowSerializerV37(processGeneratorData))
            return processors
        }
    }
}
