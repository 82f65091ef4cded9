/*
 * Serializes face art patterns and effects to XML through an XmlTemplateWriter, and copies the
 * image files they refer to into the export folder. writeTo opens the face_art element and, when
 * patterns exist, hands them to writePatterns. writePatterns creates the export and thumbnail
 * folders and writes one pattern element per entry, followed by that pattern's mask sections from
 * writePatternDetails. writeAttributes separately writes one effect element per entry of the
 * generator data's effects, using writeEffectParams. Every lookup uses the generator data's
 * channelId, and Throwables caught in the try blocks are rethrown through Exceptions.of.
 */
package face.art

import app.zendemex.ZendeMex
import app.zendemex.ItemDetails as Item
import app.ids.YmkDatabase
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import app.util.CollectionUtils
import app.util.Exceptions
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.pf.ymk.model.YMKPrimitiveData
import java.io.IOException
import makeup.pattern.PatternRepository

/**
 * The only state is processGeneratorData, so each write call works from whatever that data holds
 * when it runs.
 */
internal class FaceArtGenerator(private val processGeneratorData: TemplateUtils.GeneratorData) : TemplateSerializer {
    /**
     * writeTo also uses this as the element name and as the effectName for every path-resolving
     * call, so changing it changes both the XML and the resolved paths.
     */
    override val tagName: String
        get() = "face_art"

    override val version: Float get() {
        return 31.0f
    }

    override val isSupported: Boolean
        get() = true

    /**
     * Each effect gets its own effect element filled by writeEffectParams. A failure in any effect
     * stops the loop, and the effects already written stay in the writer.
     */
    override fun writeAttributes(serializerHelper: XmlTemplateWriter) {
        try {
            for (effect in processGeneratorData.effects) {
                serializerHelper.writeStartTag("effect")
                writeEffectParams(serializerHelper, effect)
                serializerHelper.writeEndTag("effect")
            }
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    @Throws(IOException::class)
    override fun writeTo(serializerHelper: XmlTemplateWriter) {
        val featureName: String = this.tagName
        serializerHelper.writeStartTag(featureName)
        // When patterns is empty, the output is an empty face_art element, and no folders are
        // created or files copied.
        if (!CollectionUtils.isEmpty<YMKPrimitiveData.PatternData>(processGeneratorData.patterns)) {
            val patterns: List<YMKPrimitiveData.PatternData> = processGeneratorData.patterns
            // The export name only chooses the folder under processFolderPath; paths inside the
            // XML are still resolved against featureName.
            val exportedEffectName: String = TemplateUtils.effectTypeToEffectExportName(featureName)
            writePatterns(serializerHelper, patterns, featureName, exportedEffectName)
        }
        serializerHelper.writeEndTag(featureName)
    }

    @Throws(IOException::class)
    private fun writeColoredMasks(
        serializerHelper: XmlTemplateWriter,
        guid: String,
        effectName: String,
        folderPath: String
    ) {
        val coloredMasks = PanelDataCenter.getColoredMasks(guid, processGeneratorData.channelId)
        // With no colored masks, the colored_mask wrapper is left out entirely rather than written
        // empty.
        if (coloredMasks.size() == 0) {
            return
        }
        serializerHelper.writeStartTag("colored_mask")
        // Masks and colors are read with the same index i, so getColors(i) is the color list
        // belonging to getMask(i).
        for (i in 0 until coloredMasks.size()) {
            val mask = coloredMasks.getMask(i)
            val src = mask.getSrc()
            val secondSrc = mask.getSecondSrc()
            // Each source file is copied only when its path is non-empty, yet the src and
            // secondsrc attributes below are written in every case.
            if (!StringUtils2.isEmpty(src)) {
                TemplateUtils.copyToDirectory(src, folderPath)
            }
            if (!StringUtils2.isEmpty(secondSrc)) {
                TemplateUtils.copyToDirectory(secondSrc, folderPath)
            }
            serializerHelper.writeStartTag("mask")
            serializerHelper.writeStringAttribute("src", TemplateUtils.resolvePath(effectName, src))
            serializerHelper.writeStringAttribute("secondsrc", TemplateUtils.resolvePath(effectName, secondSrc))
            serializerHelper.writeIntAttribute("eyewearwidth", mask.getEyewearWidth())
            serializerHelper.writePointAttribute("modelanchorleft", mask.getAnchorLeft())
            serializerHelper.writePointAttribute("modelanchorlefttop", mask.getAnchorLeftTop())
            serializerHelper.writePointAttribute("modelanchorleftbottom", mask.getAnchorLeftBottom())
            serializerHelper.writePointAttribute("modelanchorright", mask.getAnchorRight())
            serializerHelper.writePointAttribute("modelanchorrighttop", mask.getAnchorRightTop())
            serializerHelper.writePointAttribute("modelanchorrightbottom", mask.getAnchorRightBottom())
            serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.toThumbnailUrl(mask.getThumbnail()))
            // Writes one color child per entry, holding as text the code that
            // TemplateUtils.getColorCode returns; a mask with no colors gets no color children.
            for (color in coloredMasks.getColors(i)) {
                serializerHelper.writeStartTag("color")
                val colorCode = TemplateUtils.getColorCode(color)
                serializerHelper.writeText(colorCode)
                serializerHelper.writeEndTag("color")
            }
            serializerHelper.writeEndTag("mask")
        }
        serializerHelper.writeEndTag("colored_mask")
    }

    private fun writeEffectParams(serializerHelper: XmlTemplateWriter, zendeMex: ZendeMex) {
        try {
            // Color options, including the palette guid, come from JSON read out of getIconPath(),
            // while getKind() supplies the pattern guid.
            val colorSettings = ZendeMex.ColorSettings.fromJson(zendeMex.getIconPath())
            val patternGuid = zendeMex.getKind()
            val paletteGuid = colorSettings.getPaletteGuid()
            serializerHelper.writeStringElement("effect_type", zendeMex.getLabel())
            serializerHelper.writeStringElement("pattern_guid", patternGuid)
            serializerHelper.writeStringElement("palette_guid", paletteGuid)
            // Brow values are parsed from JSON read out of getThumbnailUrl(), separately from the
            // color settings.
            val browSettings = ZendeMex.BrowSettings.fromJson(zendeMex.getThumbnailUrl())
            // The IfSet calls leave an element out according to the writer's own test on the
            // value; they cover intensity, hidden_intensity, radius and colored_mask_index.
            serializerHelper.writeIntElementIfSet("intensity", browSettings.getIntensity())
            serializerHelper.writeIntElementIfSet("hidden_intensity", browSettings.getHiddenIntensity())
            serializerHelper.writeIntElementIfSet("radius", browSettings.getRadius())
            // Each IfChanged call passes a comparison value as its third argument: -1 for
            // browdefinition and -1000 for each of the six other brow values.
            serializerHelper.writeIntElementIfChanged(
                "browdefinition",
                browSettings.getBrowDefinition(),
                -1
            )
            serializerHelper.writeIntElementIfChanged(
                "browcurvature",
                browSettings.getBrowCurvature(),
                -1000
            )
            serializerHelper.writeIntElementIfChanged(
                "browthickness",
                browSettings.getBrowThickness(),
                -1000
            )
            serializerHelper.writeIntElementIfChanged(
                "browpositionx",
                browSettings.getBrowPositionX(),
                -1000
            )
            serializerHelper.writeIntElementIfChanged(
                "browpositiony",
                browSettings.getBrowPositionY(),
                -1000
            )
            serializerHelper.writeIntElementIfChanged(
                "browheadlocation",
                browSettings.getBrowHeadLocation(),
                -1000
            )
            serializerHelper.writeIntElementIfChanged(
                "browtaillocation",
                browSettings.getBrowTailLocation(),
                -1000
            )
            serializerHelper.writeIntElementIfSet("colored_mask_index", colorSettings.getColoredMaskIndex())
            serializerHelper.writeStringElement("position", colorSettings.getPosition())
            serializerHelper.writeStringElement(
                "foundation_intensity_mode",
                colorSettings.getFoundationIntensityMode()
            )
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Writes the pattern_mask, colored_mask and tattoo_mask sections for one pattern guid in that
     * fixed order; each section is dropped on its own when it has no masks.
     */
    private fun writePatternDetails(
        serializerHelper: XmlTemplateWriter,
        guid: String,
        effectName: String,
        folderPath: String
    ) {
        try {
            writePatternMasks(serializerHelper, guid, effectName, folderPath)
            writeColoredMasks(serializerHelper, guid, effectName, folderPath)
            writeTattooMasks(serializerHelper, guid)
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    private fun writePatterns(
        serializerHelper: XmlTemplateWriter,
        patterns: Collection<YMKPrimitiveData.PatternData>,
        effectName: String,
        exportedEffectName: String
    ) {
        // processFolderPath is joined without adding a separator, so it must already end with one;
        // for example "out/" and "X" give "out/X/" and "out/X/thumb/".
        val basePath: String = processGeneratorData.processFolderPath + exportedEffectName + "/"
        val thumbnailPath: String = basePath + "thumb/"
        // Both folders are created before any XML is written, so they exist even if a later step
        // fails.
        TemplateUtils.ensureDirectory(basePath)
        TemplateUtils.ensureDirectory(thumbnailPath)
        try {
            serializerHelper.writeStartTag("patterns")
            for (pattern in patterns) {
                // Item details come from the channel's readable database and may be null, in which
                // case the premium and NFT attributes are skipped.
                val item: Item? = PatternRepository.getItemDetails(
                    YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId), pattern.getPatternID()
                )
                serializerHelper.writeStartTag("pattern")
                serializerHelper.writeStringAttribute("guid", pattern.getPatternID())
                serializerHelper.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.resolveThumbnail(effectName, pattern.getImagePath())
                )
                val skuGuid = pattern.getSkuGuid()
                // sku_guid appears only for patterns whose sku guid is non-empty.
                if (!StringUtils2.isEmpty(skuGuid)) {
                    serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                }
                // The pattern image goes into the thumb subfolder, whereas mask files later go
                // into basePath itself.
                TemplateUtils.copyToDirectory(pattern.getImagePath(), thumbnailPath)
                serializerHelper.writeStringAttribute(
                    "texture_supported_mode",
                    pattern.getTextureSupportedMode().getValue()
                )
                serializerHelper.writeStringAttribute(
                    "hidden_in_room",
                    pattern.getHiddenInRoom().getValue()
                )
                serializerHelper.writeStringAttribute(
                    "face_art_layer2",
                    pattern.getFaceArtLayer2().getValue()
                )
                // These attributes are written only when true, so is_premium and is_nft never
                // appear with the value false.
                if (item != null && item.isPremium()) {
                    serializerHelper.writeStringAttribute(
                        "is_premium",
                        item.isPremium().toString()
                    )
                }
                if (item != null && item.isNft()) {
                    serializerHelper.writeStringAttribute("is_nft", item.isNft().toString())
                }
                // basePath, not thumbnailPath, is passed as the folder for this pattern's mask
                // files.
                writePatternDetails(serializerHelper, pattern.getPatternID(), effectName, basePath)
                serializerHelper.writeEndTag("pattern")
            }
            serializerHelper.writeEndTag("patterns")
        } catch (e: Throwable) {
            // This also wraps failures raised in the nested mask helpers, which are called from
            // inside this loop.
            throw Exceptions.of(e)
        }
    }

    @Throws(IOException::class)
    private fun writePatternMasks(
        serializerHelper: XmlTemplateWriter,
        guid: String,
        effectName: String,
        folderPath: String
    ) {
        val masks = PanelDataCenter.getPatternMasks(guid, processGeneratorData.channelId)
        // No pattern_mask element is written when the lookup yields no masks.
        if (CollectionUtils.isEmpty<YMKPrimitiveData.Mask?>(masks)) {
            return
        }
        serializerHelper.writeStartTag("pattern_mask")
        for (mask in masks) {
            serializerHelper.writeStartTag("mask")
            val src = mask.getSrc()
            serializerHelper.writeStringAttribute("src", TemplateUtils.resolvePath(effectName, src))
            // Unlike colored masks, src is copied here without an emptiness check, and only src
            // and modelanchorlefttop are written for each mask.
            TemplateUtils.copyToDirectory(src, folderPath)
            serializerHelper.writePointAttribute("modelanchorlefttop", mask.getAnchorLeftTop())
            serializerHelper.writeEndTag("mask")
        }
        serializerHelper.writeEndTag("pattern_mask")
    }

    private fun writeTattooMasks(serializerHelper: XmlTemplateWriter, guid: String) {
        // Tattoo masks come from TemplateUtils rather than PanelDataCenter, and only their count
        // shapes the output.
        val masks = TemplateUtils.getTattooMasks(guid, processGeneratorData.channelId)
        if (CollectionUtils.isEmpty<PanelDataCenter.TattooMask?>(masks)) {
            return
        }
        try {
            serializerHelper.writeStartTag("tattoo_mask")
            for (mask in masks) {
                // Each tattoo mask is written as an empty element.
                serializerHelper.writeStartTag("mask")
                serializerHelper.writeEndTag("mask")
            }
            serializerHelper.writeEndTag("tattoo_mask")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    companion object
}
