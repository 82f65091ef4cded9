/*
 * Builds the serializer list for the right eye enlarge tag: an immutable list with exactly one
 * EyeEnlargeRightGenerator, made from the given generator data.
 */
package belveren

import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList

class EyeEnlargeRightFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
            return ImmutableList.of<TemplateSerializer>(EyeEnlargeRightGenerator(processGeneratorData))
        }
    }
}
