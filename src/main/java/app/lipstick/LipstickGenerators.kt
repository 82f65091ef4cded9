/*
 * Builds the serializers for lipstick data: one LipstickGenerator for the given GeneratorData,
 * returned in an ImmutableList.
 */
package app.lipstick

import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList

class LipstickGenerators {

    companion object {
        @JvmStatic
        fun createGenerators(generatorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
                ImmutableList.of<TemplateSerializer>(
                        LipstickGenerator(generatorData)
                )
    }
}
