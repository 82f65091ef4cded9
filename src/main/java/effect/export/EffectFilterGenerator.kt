/*
 * Serializes the first effect of the generator data as an effect_filter template element.
 * writeAttributes wraps an "effect" block around serializeEffect. serializeEffect parses pack
 * GUID, item GUID and intensity from JSON held in the effect's iconPath. It writes these with the
 * effect's label as effect_type. Any failure in either method is rethrown through Exceptions.of.
 */
package effect.export

import app.zendemex.ZendeMex
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import app.util.Exceptions
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils

class EffectFilterGenerator(private val processGeneratorData: TemplateUtils.GeneratorData) : TemplateSerializer {
    override val tagName: String get() = "effect_filter"

    override fun writeAttributes(serializerHelper: XmlTemplateWriter) {
        try {
            serializerHelper.writeStartTag("effect")
            serializeEffect(serializerHelper, processGeneratorData.effects)
            serializerHelper.writeEndTag("effect")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    private fun serializeEffect(serializerHelper: XmlTemplateWriter, effects: List<ZendeMex>) {
        try {
            // Only index 0 is written and any further effects are ignored; an empty list throws
            // IndexOutOfBoundsException, which is then rethrown.
            val effect = effects[0]
            val params = ZendeMex.ColorSettings.fromJson(effect.iconPath)
            val packGuid = params.packGuid
            val itemGuid = params.itemGuid
            val intensity = params.intensity
            serializerHelper.writeStringElement("effect_type", effect.label)
            serializerHelper.writeStringElement("pack_guid", packGuid)
            serializerHelper.writeStringElement("item_guid", itemGuid)
            serializerHelper.writeIntElementIfSet("intensity", intensity)
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Empty, so all of this serializer's content comes from writeAttributes.
     */
    override fun writeTo(serializer: XmlTemplateWriter) {}

    override val version: Float get() = 43.0f

    override val isSupported: Boolean get() = true
}
