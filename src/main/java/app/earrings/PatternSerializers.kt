/*
 * Builds the template serializers for one set of generator data, and both earrings serializers
 * share the same data instance.
 */
package app.earrings

import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList

internal class PatternSerializers {
  companion object {
    @JvmStatic
    fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
      // ImmutableList keeps this order, so EarringsSerializerV54 always comes before
      // EarringsSerializer.
      return ImmutableList.of(EarringsSerializerV54(processGeneratorData), EarringsSerializer(processGeneratorData))
    }
  }
}
