/*
 * Writes one look template as an XML file: a makeup root element with content and version
 * attributes, three header comments, each serializer's XML for the looks, and a presets block for
 * the first look. The document is built in a StringWriter and copied to the file at the end. The
 * XmlTemplateWriter and the direct comment calls share one XmlSerializer, so every step lands in
 * the same stream in call order. While writing metadata, the resulting version is also recorded in
 * LookVersionRegistry under the first look's guid.
 */
package app.beauty

import app.about.ProductInfo
import android.util.Xml
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.serializers.InvalidDataException
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.serializers.SerializationException
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.serializers.SerializerFactory
import com.pf.common.utility.Log
import org.xmlpull.v1.XmlSerializer
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import org.apache.commons.lang3.time.DateFormatUtils
import app.util.Exceptions
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.StringWriter
import java.util.Date
import java.util.Locale

class TemplateLookGenerator(private val generatorInfo: TemplateUtils.GeneratorInfo, private val maxAllowedVersion: Float) {
    private val serializer: XmlSerializer = Xml.newSerializer()
    private val writer: XmlTemplateWriter

    @Throws(SerializationException::class, InvalidDataException::class)
    fun generate() {
        val filePath = generatorInfo.outputDirectory + generatorInfo.fileName
        TemplateUtils.ensureDirectory(generatorInfo.outputDirectory)
        try {
            val file = File(filePath)
            // If the file neither exists nor can be created, nothing is written and generate
            // returns normally.
            if (file.exists() || file.createNewFile()) {
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true)
                // The document is built in memory first and written to the file only once complete
                val xmlWriter = StringWriter()
                serializer.setOutput(xmlWriter)
                serializer.startDocument("UTF-8", true)
                writer.writeStartTag("makeup")
                writer.writeStringAttribute("content_version", "59900")
                // Must run right after the start tag: it adds the version attribute before any
                // comments or child elements, and an XmlSerializer accepts attributes only before
                // those.
                writeMetadata()
                writer.writeEndTag("makeup")
                serializer.endDocument()
                // use closes the file writer even if write throws.
                BufferedWriter(FileWriter(file)).use { bufferedWriter -> bufferedWriter.write(xmlWriter.toString()) }
            }
        } catch (e: Throwable) {
            // Any failure, including I/O and the declared serializer exceptions, is logged and
            // then rethrown through Exceptions.wrap.
            Log.errorThrowable("TemplateLookGenerator", "generate error.", e)
            throw Exceptions.wrap(e)
        }
    }

    init {
        writer = XmlTemplateWriter(serializer)
    }

    @Throws(SerializationException::class, InvalidDataException::class)
    fun writeMetadata() {
        // The result's first element is the version and its second the serializers, in the order
        // they are written.
        val result = SerializerFactory.serializeAll(generatorInfo.typeToProcessGeneratorDataMap, maxAllowedVersion)
        val version = result.first
        val serializers = result.second
        // firstLookInfo must be non-null here, or the !! throws before the version attribute is
        // written.
        LookVersionRegistry.putLookVersion(generatorInfo.firstLookInfo!!.guid, version)
        // For example, version 43.0 stores 43.0 as the look version and caches 5.0. Version 30.0
        // caches nothing, so a later getCachedVersion sends 30.0 to the table, which falls back to
        // the newest collection version.
        if (LookVersionRegistry.isModernVersion(version)) {
            LookVersionRegistry.putCachedVersion(generatorInfo.firstLookInfo!!.guid, LookVersionRegistry.getCollectionVersion(version))
        }
        val versionStr = String.format(Locale.US, "%.1f", version)
        writer.writeStringAttribute("version", versionStr)
        serializer.comment("From Android")
        serializer.comment(ProductInfo.getBuildNumber())
        serializer.comment(DateFormatUtils.format(Date(), "yyyyMMdd"))
        writeLooks(serializers)
        writePresets(serializers)
    }

    @Throws(IOException::class)
    fun writeLooks(serializers: List<TemplateSerializer>) {
        for (serializer in serializers) {
            serializer.writeTo(writer)
        }
    }

    fun writePresets(serializers: List<TemplateSerializer>) {
        try {
            // The first look's thumbnail is copied into this subfolder of the output directory.
            val thumbnailDir = generatorInfo.outputDirectory + "/thumb/"
            TemplateUtils.ensureDirectory(thumbnailDir)
            writer.writeStartTag("presets")
            // Without a first look, the presets element is written empty.
            val firstLookInfo = generatorInfo.firstLookInfo
            if (firstLookInfo != null) {
                val lookRecord = generatorInfo.getLookRecord(firstLookInfo.guid)
                writer.writeStartTag("preset")
                writer.writeStringAttribute("guid", firstLookInfo.guid)
                val thumbnailName = firstLookInfo.thumbnail
                writer.writeStringAttribute("thumbnail", TemplateUtils.prefixPath("", thumbnailName))
                TemplateUtils.copyFile(thumbnailName, thumbnailDir)
                writer.writeStringAttribute("preview_image", TemplateUtils.prefixPath("", firstLookInfo.previewImage))
                // A look with no record in generatorInfo is marked user-made.
                writer.writeStringAttribute("look_type",
                        if (lookRecord != null) lookRecord.lookType else PanelDataCenter.LookType.USERMADE.key)
                // valueOf throws if supportMode names no SupportMode constant, and that failure is
                // wrapped below.
                writer.writeStringAttribute("supported_mode", PanelDataCenter.SupportMode.valueOf(firstLookInfo.supportMode).xml)
                writer.writeStartTag("name")
                writer.writeLocalizedTexts(firstLookInfo.name)
                writer.writeEndTag("name")
                writer.writeStartTag("description")
                writer.writeLocalizedTexts(firstLookInfo.description)
                writer.writeEndTag("description")
                writer.writeStartTag("look_categories")
                writer.writeStartTag("look_category")
                writer.writeLocalizedTexts(generatorInfo.localeCategories.toString())
                writer.writeEndTag("look_category")
                writer.writeEndTag("look_categories")
                // Each serializer adds its part to the preset after the category elements, in the
                // same order as in writeLooks.
                writePresetLooks(serializers)
                writer.writeEndTag("preset")
            }
            writer.writeEndTag("presets")
        } catch (e: Throwable) {
            throw Exceptions.wrap(e)
        }
    }

    fun writePresetLooks(serializers: List<TemplateSerializer>) {
        for (serializer in serializers) {
            serializer.writeAttributes(writer)
        }
    }

    companion object
}
