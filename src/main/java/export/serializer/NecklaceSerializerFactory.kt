/*
 * Supplies the template serializers for necklace export as an immutable single-element list
 * holding one NecklaceSerializer built on the given generator data.
 */
package export.serializer

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils

import com.google.common.collect.ImmutableList

import kotlin.jvm.JvmStatic

import app.template.serializer.TemplateSerializer

class NecklaceSerializerFactory {

    companion object {

        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> {
            return ImmutableList.of(
                NecklaceSerializer(processGeneratorData)
            )
        }
    }
}
