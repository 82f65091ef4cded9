/*
 * Writes a background_filter template element at version 44. Inside an effect tag it writes the
 * first effect's label and item guid, which is read from JSON stored in iconPath. When the guid is
 * the custom image, it copies the saved custom image into the current task folder and then into
 * the process folder. Every failure is rethrown through Exceptions.of.
 */
package app.template.effect

import android.text.TextUtils
import app.zendemex.ZendeMex
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import app.util.Exceptions
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.google.common.io.Files
import java.io.File

class BackgroundFilterSerializer(val processGeneratorData: TemplateUtils.GeneratorData) : TemplateSerializer {

    /**
     * This element writes no XML attributes.
     */
    override fun writeAttributes(serializerHelper: XmlTemplateWriter) {
        // no attributes
    }

    override fun writeTo(serializerHelper: XmlTemplateWriter) {
        try {
            serializerHelper.writeStartTag("effect")
            writeEffects(serializerHelper, processGeneratorData.effects)
            serializerHelper.writeEndTag("effect")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    /**
     * Only the first effect is read. An empty list throws, and the error is wrapped below.
     */
    fun writeEffects(writer: XmlTemplateWriter, list: List<ZendeMex>) {
        try {
            val effect = list[0]
            val settings = ZendeMex.ColorSettings.fromJson(effect.iconPath)
            val id = settings.itemGuid

            writer.writeStringElement("effect_type", effect.label)
            writer.writeStringElement("item_guid", id)

            if (TextUtils.equals(id, "Background_custom_image")) {
                // The image is first copied into the current task's background folder, then copied
                // from there into the process folder, which prepareFolder readies beforehand.
                val temp = DownloadFolderHelper.getTaskFolder(NetworkTaskHelper.getCurrentTask())
                val newBackgroundPath = processGeneratorData.processFolderPath + "background/"
                val customImagePath = PreferenceHelper.getLatestBackgroundCustomImagePath()
                val customImage = File(customImagePath.toString())
                val newCustomImage = File(temp + "/background/custom_image.jpg")
                Files.copy(customImage, newCustomImage)
                TemplateUtils.prepareFolder(newBackgroundPath)
                TemplateUtils.copyFileToFolder(temp + "/background/custom_image.jpg", newBackgroundPath)

            }

            // The path is a fixed non-empty literal, so image_path is written for every guid.
            val path = "background/custom_image.jpg"

            if (!TextUtils.isEmpty(path)) {
                writer.writeStringElement("image_path", path)
            }

        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }

    }

    override val version: Float
        get() = 44.0f

    override val tagName: String
        get() = "background_filter"

    override val isSupported: Boolean
        get() = true
}
