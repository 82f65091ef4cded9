/*
 * Builds the list of template serializers for a background filter, which holds only one
 * BackgroundFilterSerializer.
 */
package app.template.effect

import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList
import kotlin.jvm.JvmStatic

class BackgroundFilterFactory {
    companion object {
        /**
         * JvmStatic lets Java callers use BackgroundFilterFactory.create without going through
         * Companion.
         */
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
            return ImmutableList.of(
                    BackgroundFilterSerializer(processGeneratorData)
            )
        }
    }
}
