/*
 * Factory that wraps the given generator data in a single VelleZoSerializer and returns it as an
 * immutable one-element list.
 */
package vellezo

import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList

/**
 * @see VelleZoSerializer
 */
class VelleZoSerializers {
  companion object {
    @JvmStatic
    fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
      return ImmutableList.of(VelleZoSerializer(processGeneratorData))
    }
  }
}
