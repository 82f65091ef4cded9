/*
 * Builds the list of template serializers for one generator data object; the list holds just one
 * AlmeZaSerializer over that data and cannot be modified.
 */
package app.almeza

import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList

class ProcessGeneratorFactory {
    companion object {
        @JvmStatic
        fun createProcessors(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
            return ImmutableList.of(
                AlmeZaSerializer(processGeneratorData)
            )
        }
    }
}
