/*
 * Supplies the serializer list for skin toner templates: createGenerators, static for Java
 * callers, wraps one SkinTonerGenerator for the given data in an ImmutableList.
 */
package makeup.skintoner

import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList

class SkinTonerGenerators {
    companion object Factory2 {
        @JvmStatic
        fun createGenerators(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
            return ImmutableList.of(SkinTonerGenerator(processGeneratorData))
        }
    }
}
