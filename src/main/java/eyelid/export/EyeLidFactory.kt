/*
 * Builds the list of template serializers for an eye lid export: one EyeLidSerializer sharing the
 * given generator data.
 */
package eyelid.export

import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.collect.ImmutableList

class EyeLidFactory {

    companion object {
        @JvmStatic
        fun createSerializers(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
            return ImmutableList.of<TemplateSerializer>(EyeLidSerializer(processGeneratorData))
        }
    }
}
