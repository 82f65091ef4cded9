/*
 * Supplies the eyelash export serializers: an immutable list holding exactly one EyeLashSerializer
 * bound to the given generator data.
 */
package makeover.export

import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList
import kotlin.jvm.JvmStatic

class EyelashSerializerFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
            return ImmutableList.of<TemplateSerializer>(
                EyeLashSerializer(processGeneratorData)
            )
        }
    }
}
