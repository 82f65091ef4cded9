/*
 * Supplies the single eyewear serializer for a generator run, returned as an immutable one-element
 * list.
 */
package app.eyewear

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList
import app.template.serializer.TemplateSerializer

class EyewearSerializerFactory {
    companion object {
        @JvmStatic
        fun createSerializers(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
            return ImmutableList.of(EyewearSerializer(processGeneratorData))
        }
    }
}
