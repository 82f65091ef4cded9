package app.template.generator

import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import java.io.IOException

/**
 * Serializer of a feature that a look template names by its tag alone (the eye, lip, face, chin
 * and nose reshapes): it has no patterns or palettes, so its element is empty and the look's
 * effect entry only names the effect type. Subclasses give the tag name.
 */
abstract class TagProcessor(protected val processGeneratorData: TemplateUtils.GeneratorData) : TemplateSerializer {
    override val version: Float
        get() = 9.0f

    override val isSupported: Boolean
        get() = true

    override fun writeAttributes(writer: XmlTemplateWriter) {
        writer.writeStartTag("effect")
        writer.writeStringElement("effect_type", tagName)
        writer.writeEndTag("effect")
    }

    @Throws(IOException::class)
    override fun writeTo(writer: XmlTemplateWriter) {
        writer.writeStartTag(tagName)
        writer.writeEndTag(tagName)
    }

    companion object {
        /** The serializers of a feature known by its tag alone. */
        @JvmStatic
        fun forTag(processGeneratorData: TemplateUtils.GeneratorData, tag: String): List<TemplateSerializer> =
            listOf(object : TagProcessor(processGeneratorData) {
                override val tagName: String
                    get() = tag
            })
    }
}
