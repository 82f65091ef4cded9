/*
 * Builds the serializer list for blush templates, which holds a single BlushExporter over the
 * given generator data.
 */
package blush.export

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList
import app.template.serializer.TemplateSerializer

class BlushExporterFactory {

    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
            // The returned Guava list is immutable, so callers cannot add or remove serializers.
            return ImmutableList.of(BlushExporter(processGeneratorData))
        }
    }
}
