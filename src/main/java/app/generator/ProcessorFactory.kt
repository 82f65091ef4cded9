package app.generator

import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils.GeneratorData
import com.google.common.collect.ImmutableList

class ProcessorFactory {
    companion object {
        @JvmStatic
        fun createProcessors(processGeneratorData: GeneratorData): List<TemplateSerializer> {
            // A single FaceContourPatternSerializer is the only processor created.
            val componentNone = FaceContourPatternSerializer(
                    processGeneratorData
            )
            // Guava's immutable one-element list rejects any add or remove by callers.
            return ImmutableList.of(componentNone)
        }
    }
}
