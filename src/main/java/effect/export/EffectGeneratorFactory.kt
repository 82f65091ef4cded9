/*
 * Builds an immutable list of template serializers for effect export; it holds one
 * EffectFilterGenerator built from the given data.
 */
package effect.export

import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList

class EffectGeneratorFactory {
    companion object {
        /**
         * Lets Java callers use EffectGeneratorFactory.createGenerators without going through
         * Companion.
         */
        @JvmStatic
        fun createGenerators(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> = ImmutableList.of(
            EffectFilterGenerator(processGeneratorData) // effect_filter
        )
    }
}
