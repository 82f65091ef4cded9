/*
 * Wraps the given generator data in one LipWidthProcessor and returns it as a single-element
 * immutable list of serializers.
 */
package lanrenor

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList
import app.template.serializer.TemplateSerializer

class LipWidthFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
            return ImmutableList.of(LipWidthProcessor(processGeneratorData))
        }
    }
}
