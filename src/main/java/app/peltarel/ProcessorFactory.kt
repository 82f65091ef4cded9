/*
 * Returns an immutable list of three template serializers, all built from the same GeneratorData,
 * in a fixed order: PeltaRelExporter2, PeltaRelExporter, then PeltaRelSerializer.
 */
package app.peltarel

import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList

class ProcessorFactory {
  companion object {
    @JvmStatic
    fun createProcessors(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
      return ImmutableList.of(
          PeltaRelExporter2(processGeneratorData),
          PeltaRelExporter(processGeneratorData),
          PeltaRelSerializer(processGeneratorData))
    }
  }
}
