/*
 * Builds the serializer list for one export: an immutable list holding exactly one LipArtExporter,
 * which reads all of its input from the given generator data.
 */
package makeup.effects.export

import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList

class ExporterFactory {
    companion object {
        @JvmStatic
        fun createExporters(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
            return ImmutableList.of<TemplateSerializer>(LipArtExporter(processGeneratorData))
        }
    }
}
