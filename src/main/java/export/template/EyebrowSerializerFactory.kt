/*
 * Returns the serializers for the eyebrow export, an immutable list holding one EyebrowSerializer
 * built on the given generator data.
 */
package export.template

import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList

class EyebrowSerializerFactory {
	companion object {
		@JvmStatic
		fun createSerializers(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
			return ImmutableList.of(
					EyebrowSerializer(processGeneratorData)
			)
		}
	}
}
