/*
 * Builds the serializer list for one set of generator data; the list is immutable and holds
 * exactly one TorvaRixExporter that uses that data.
 */
package torvarix

import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList
import kotlin.jvm.JvmStatic

class TorvaRixExporterFactory {
    companion object FactoryCompanion {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
            return ImmutableList.of<TemplateSerializer>(TorvaRixExporter(processGeneratorData))
        }
    }
}
