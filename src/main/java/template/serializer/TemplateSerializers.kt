/*
 * Builds the serializer list used for template generation: an immutable list holding a single
 * WigSerializer that shares the given generator data, so callers cannot add to it.
 */
package template.serializer

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList
import app.template.serializer.TemplateSerializer

/**
 * Factory class for template serializers.
 */
class TemplateSerializers {
    companion object {
        @JvmStatic
        fun createSerializers(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
            return ImmutableList.of(WigSerializer(processGeneratorData))
        }
    }
}
