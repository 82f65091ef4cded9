/*
 * Builds the serializer list for a template export from one GeneratorData: it holds exactly one
 * HatEffectSerializer bound to that data, in a Guava ImmutableList that rejects changes.
 */
package app.template.serializer2

import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList

class TemplateSerializers {
    companion object Factory2 {
        @JvmStatic
        fun createSerializers(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
            return ImmutableList.of<TemplateSerializer>(
                HatEffectSerializer(processGeneratorData)
            )
        }
    }
}
