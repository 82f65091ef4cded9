/*
 * Writes lipstick template data from a GeneratorData as XML through an XmlTemplateWriter. writeTo
 * opens the element named by tagName, then writes the patterns, the style of the first effect and
 * the palettes, and closes it. Patterns and palettes both copy image files into a folder under
 * processFolderPath and query the readable database for channelId. writeAttributes separately
 * writes the first effect's settings inside an "effect" element. Most writers rethrow any
 * Throwable through Exceptions.wrap, so one failing entry stops the whole write.
 */
package app.lipstick

import app.zendemex.ZendeMex
import app.ids.YmkDatabase
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import app.util.CollectionUtils
import app.util.Exceptions
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.pf.ymk.model.YMKPrimitiveData
import style.StyleItem
import style.StyleRepository
import makeup.palette.PaletteStyleLookup
import makeup.pattern.PatternLookup
import makeup.pattern.PatternData
import makeup.pattern.PatternRepository
import org.json.JSONObject
import java.io.IOException

/**
 * Every write method reads fields of processGeneratorData and none of them assigns to it, so the
 * same instance can be written more than once with the same data.
 */
class LipstickGenerator(private val processGeneratorData: TemplateUtils.GeneratorData) : TemplateSerializer {
    /**
     * Returns the same constant for every instance, whatever data it holds.
     */
    override val version: Float get() {
        return 33.0f
    }

    /**
     * Always true, so this generator never reports itself as unsupported.
     */
    override val isSupported: Boolean get() {
        return true
    }

    /**
     * "lipstick" is the root element name in writeTo. It is also the input to
     * effectTypeToEffectExportName and resolveThumbnailPath, so changing it changes output folders
     * and thumbnail paths as well as the XML.
     */
    override val tagName: String get() {
        return "lipstick"
    }

    /**
     * writeEffects reads effects[0], so an empty effects list throws inside the try. By then the
     * "effect" start tag is already written, and the error comes back wrapped by Exceptions.wrap.
     */
    override fun writeAttributes(helper: XmlTemplateWriter) {
        try {
            helper.writeStartTag("effect")
            writeEffects(helper, processGeneratorData.effects)
            helper.writeEndTag("effect")
        } catch (e: Throwable) {
            throw Exceptions.wrap(e)
        }

    }

    @Throws(IOException::class)
    override fun writeTo(helper: XmlTemplateWriter) {
        // Sections are written in a fixed order: patterns, then styles, then palettes. Patterns
        // and palettes use the same export name, so their files go into the same folder under
        // processFolderPath.
        val tagName = this.tagName
        helper.writeStartTag(tagName)
        if (!CollectionUtils.isEmpty(processGeneratorData.patterns)) {
            val patterns = processGeneratorData.patterns
            // The export name becomes a subfolder of processFolderPath, and writePatterns creates
            // it along with its thumb folder.
            val exportName = TemplateUtils.effectTypeToEffectExportName(tagName)
            writePatterns(helper, patterns, tagName, exportName)
        }
        if (!CollectionUtils.isEmpty(processGeneratorData.effects)) {
            // Only the first effect decides the styles section. Any later effects are ignored
            // here.
            val firstEffect = processGeneratorData.effects[0]
            writeStyles(helper, firstEffect)
        }
        // Unlike the two sections above, this runs even with no palettes, which gives an empty
        // "palettes" element.
        writePalettes(helper, processGeneratorData.palettes, TemplateUtils.effectTypeToEffectExportName(tagName))
        helper.writeEndTag(tagName)
    }

    /**
     * writePatternData calls this with tagName as srcDir and the pattern's output folder as
     * thumbDir. Mask images are therefore copied into that folder, and their src attributes are
     * resolved against the tag name.
     */
    @Throws(IOException::class)
    private fun writeColoredMasks(
            serializer: XmlTemplateWriter,
            guid: String,
            srcDir: String,
            thumbDir: String
    ) {
        val masks = PanelDataCenter.getColoredMasks(guid, processGeneratorData.channelId)
        // The masks object has its own size(), getMask(i) and getColors(i) accessors. When it is
        // empty, no "colored_mask" element is written at all.
        if (masks.size() == 0) {
            return
        }
        serializer.writeStartTag("colored_mask")
        // An index loop is used because mask i and its colors are fetched separately by the same
        // index.
        var i = 0
        val length = masks.size()
        while (i < length) {
            val coloredMask = masks.getMask(i)
            val fgPath = coloredMask.src
            val bgPath = coloredMask.secondSrc
            // Each file is copied only when its path is non-empty. The src and secondsrc
            // attributes below are written either way.
            if (!StringUtils2.isEmpty(fgPath)) {
                TemplateUtils.copyToDirectory(fgPath, thumbDir)
            }
            if (!StringUtils2.isEmpty(bgPath)) {
                TemplateUtils.copyToDirectory(bgPath, thumbDir)
            }
            serializer.writeStartTag("mask")
            serializer.writeStringAttribute("src", TemplateUtils.resolveSourcePath(srcDir, fgPath))
            serializer.writeStringAttribute("secondsrc", TemplateUtils.resolveSourcePath(srcDir, bgPath))
            serializer.writeIntAttribute("eyewearwidth", coloredMask.eyewearWidth)
            serializer.writePointAttribute("modelanchorleft", coloredMask.anchorLeft)
            serializer.writePointAttribute("modelanchorlefttop", coloredMask.anchorLeftTop)
            serializer.writePointAttribute("modelanchorleftbottom", coloredMask.anchorLeftBottom)
            serializer.writePointAttribute("modelanchorright", coloredMask.anchorRight)
            serializer.writePointAttribute("modelanchorrighttop", coloredMask.anchorRightTop)
            serializer.writePointAttribute("modelanchorrightbottom", coloredMask.anchorRightBottom)
            // The thumbnail goes through thumbnailPath here, while writePatternMasks writes the
            // raw value.
            serializer.writeStringAttribute("thumbnail", TemplateUtils.thumbnailPath(coloredMask.thumbnail))
            // Writes one "color" element per color of mask i, in the order getColors returns them.
            for (colorData in masks.getColors(i)) {
                serializer.writeStartTag("color")
                serializer.writeText(TemplateUtils.getColorCode(colorData))
                serializer.writeEndTag("color")
            }
            serializer.writeEndTag("mask")
            i++
        }
        serializer.writeEndTag("colored_mask")
    }

    /**
     * Reads only effects[0]. Its key indexes lookParams, iconPath is parsed as ColorSettings JSON,
     * thumbnailUrl as BrowSettings JSON, kind is written as pattern_guid and flags is used as a
     * style id. A parse or lookup failure ends the write through Exceptions.wrap.
     */
    private fun writeEffects(serializer: XmlTemplateWriter, effects: List<ZendeMex>) {
        try {
            val effect = effects[0]
            // The lookup can return null for a key that is missing. In that case the "colors" and
            // "color_intensities" sections are both skipped.
            val lipstickSettings = processGeneratorData.lookParams[effect.key]
            val colorSettings = ZendeMex.ColorSettings.fromJson(effect.iconPath)
            val patternLook = effect.kind
            val paletteId = colorSettings.paletteGuid
            // palette_guid comes from the parsed ColorSettings, not from the effect itself.
            serializer.writeStringElement("effect_type", effect.label)
            serializer.writeStringElement("pattern_guid", patternLook)
            serializer.writeStringElement("palette_guid", paletteId)
            if (lipstickSettings != null && lipstickSettings.isNotEmpty()) {
                serializer.writeStartTag("colors")
                for (lookParam in lipstickSettings) {
                    // dalveTro must be a valid JSON object string, or JSONObject throws and the
                    // whole effect write fails wrapped. optString yields an empty string for a
                    // missing key.
                    val dalveTro = JSONObject(lookParam.dalveTro)
                    val levelDefault = dalveTro.optString("level_default")
                    val levelMax = dalveTro.optString("level_max")
                    // If either level is missing, the entry falls back to a plain color element
                    // prefixed with "00". Otherwise, level_max "100" and level_default "50" give
                    // "64" + "32" + "00" + position. Each level is padded to two hex digits, so a
                    // level of 10 gives "0a".
                    // Non-numeric levels make parseInt throw.
                    if (StringUtils2.isEmpty(levelMax) || StringUtils2.isEmpty(levelDefault)) {
                        serializer.writeStartTag("color")
                        serializer.writeText("00" + lookParam.position)
                        serializer.writeEndTag("color")
                    } else {
                        // level max and level default as hex, followed by the color
                        serializer.writeStringElement(
                            "level_color",
                            String.format("%02x", Integer.parseInt(levelMax))
                                + String.format("%02x", Integer.parseInt(levelDefault))
                                + "00"
                                + lookParam.position
                        )
                    }
                }
                serializer.writeEndTag("colors")
                // The second loop walks the same lipstickSettings list in the same order. So the
                // n-th color_intensity belongs to the n-th entry in "colors".
                serializer.writeStartTag("color_intensities")
                for (lookParam in lipstickSettings) {
                    serializer.writeStringElement("color_intensity", lookParam.coloringSection)
                }
                serializer.writeEndTag("color_intensities")
            }
            // These brow values come from the JSON held in thumbnailUrl, parsed after the color
            // sections are written. Malformed JSON here fails after part of the effect has already
            // been output.
            val browSettings = ZendeMex.BrowSettings.fromJson(effect.thumbnailUrl)
            serializer.writeIntElementIfSet("intensity", browSettings.intensity)
            serializer.writeIntElementIfSet(
                "hidden_intensity",
                browSettings.hiddenIntensity
            )
            serializer.writeIntElementIfSet("radius", browSettings.radius)
            // The last argument is the comparison value passed to writeIntElementIfChanged: -1 for
            // browdefinition and -1000 for each of the six brow fields that follow.
            serializer.writeIntElementIfChanged(
                "browdefinition",
                browSettings.browDefinition, -1
            )
            serializer.writeIntElementIfChanged(
                "browcurvature",
                browSettings.browCurvature, -1000
            )
            serializer.writeIntElementIfChanged(
                "browthickness",
                browSettings.browThickness, -1000
            )
            serializer.writeIntElementIfChanged(
                "browpositionx",
                browSettings.browPositionX, -1000
            )
            serializer.writeIntElementIfChanged(
                "browpositiony",
                browSettings.browPositionY, -1000
            )
            serializer.writeIntElementIfChanged(
                "browheadlocation",
                browSettings.browHeadLocation, -1000
            )
            serializer.writeIntElementIfChanged(
                "browtaillocation",
                browSettings.browTailLocation, -1000
            )
            // colored_mask_index, position and foundation_intensity_mode come from the
            // ColorSettings parsed at the start.
            serializer.writeIntElementIfSet(
                "colored_mask_index",
                colorSettings.coloredMaskIndex
            )
            serializer.writeStringElement("position", colorSettings.position)
            serializer.writeStringElement(
                "foundation_intensity_mode",
                colorSettings.foundationIntensityMode
            )
            // The style is looked up only when flags is non-empty. With no flags or no match,
            // feather_strength and inner_ratio are left out.
            var style: StyleItem? = null
            if (!StringUtils2.isEmpty(effect.flags)) {
                style = StyleRepository.findById(
                    YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
                    effect.flags
                )
            }
            if (style != null) {
                serializer.writeStringElement("feather_strength", style.featherStrength)
                serializer.writeStringElement("inner_ratio", style.innerRatio)
            }
        } catch (e: Throwable) {
            throw Exceptions.wrap(e)
        }

    }

    /**
     * For one pattern, writes the pattern, colored and tattoo mask sections in that order. Each
     * section skips itself when it has no masks, and the tattoo masks need no directories.
     */
    private fun writePatternData(
            serializer: XmlTemplateWriter,
            patternId: String,
            srcDir: String,
            thumbDir: String
    ) {
        try {
            writePatternMasks(serializer, patternId, srcDir, thumbDir)
            writeColoredMasks(serializer, patternId, srcDir, thumbDir)
            writeTattooMasks(serializer, patternId)
        } catch (e: Throwable) {
            throw Exceptions.wrap(e)
        }

    }

    /**
     * Creates the palette's output and thumb folders, then writes the palette's guid, color_number
     * and sku_guid attributes, its level colors, the patterns linked to it, and finally its
     * palette style.
     */
    private fun writePalette(
            serializer: XmlTemplateWriter,
            palette: YMKPrimitiveData.PaletteData,
            folder: String
    ) {
        try {
            val paletteId = palette.paletteId
            // The pattern ids are looked up by palette id, with null as the second argument, and
            // are used for the "patterns" section below.
            val patternIds = PanelDataCenter.getPatternIds(paletteId, null, processGeneratorData.channelId)
            val colors = PanelDataCenter.getPaletteColors(palette, processGeneratorData.channelId)
            // processGeneratorData.processFolderPath is joined by plain concatenation, so it needs its own
            // trailing separator. For example, "out/" with folder "lip" gives "out/lip/" and
            // "out/lip/thumb/".
            val outputDir = processGeneratorData.processFolderPath + folder + "/"
            val thumbDir = outputDir + "thumb/"
            TemplateUtils.ensureDirectory(outputDir)
            TemplateUtils.ensureDirectory(thumbDir)
            serializer.writeStartTag("palette")
            serializer.writeStringAttribute("guid", paletteId)
            serializer.writeStringAttribute("color_number", palette.colorNumber)
            serializer.writeStringAttribute("sku_guid", palette.skuGuid)
            // Whether "colors" is written depends on colorCount, but the entries come from
            // getPaletteColors. A positive count with an empty list still writes an empty "colors"
            // element.
            if (palette.colorCount > 0) {
                serializer.writeStartTag("colors")
                for (color in colors) {
                    serializer.writeStartTag("level_color")
                    // Uppercase hex here, unlike the lowercase "%02x" in writeEffects. For
                    // example, levelMax 255 and levelDefault 50 give "FF32" before the color code.
                    // %02X only sets a minimum width, so a value above 255 takes three digits.
                    val levelMax = String.format("%02X", color.levelMax)
                    val levelDefault = String.format("%02X", color.levelDefault)
                    serializer.writeText(levelMax + levelDefault + TemplateUtils.getColorCode(color))
                    serializer.writeEndTag("level_color")
                }
                serializer.writeEndTag("colors")
            }
            // The intensities and params are looked up for each pattern-and-palette pair. A
            // pattern whose intensities string is empty is left out entirely.
            if (!CollectionUtils.isEmpty(patternIds)) {
                serializer.writeStartTag("patterns")
                for (patternId2 in patternIds) {
                    val colorIntensities = PatternLookup.getColorIntensities(
                        YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId), patternId2,
                        paletteId
                    )
                    val patternParams =
                        PatternLookup.getPatternParams(
                            YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
                            patternId2, paletteId
                        )
                    if (!StringUtils2.isEmpty(colorIntensities)) {
                        serializer.writeStartTag("pattern_guid")
                        serializer.writeStringAttribute("color_intensities", colorIntensities)
                        // shimmer and gloss are only written when they differ from the defaults
                        if (PatternData.DEFAULT_PARAMS != patternParams) {
                            serializer.writeIntAttributeChecked("gloss", patternParams.gloss)
                            serializer.writeStringAttribute(
                                "shimmer_color",
                                patternParams.shimmerColor
                            )
                            serializer.writeIntAttributeChecked(
                                "shimmer_intensity",
                                patternParams.shimmerIntensity
                            )
                            serializer.writeIntAttributeChecked(
                                "shimmer_density",
                                patternParams.shimmerDensity
                            )
                            serializer.writeIntAttributeChecked(
                                "shimmer_granularity",
                                patternParams.shimmerGranularity
                            )
                        }
                        // The pattern id is the element's text, written after all of its
                        // attributes.
                        serializer.writeText(patternId2)
                        serializer.writeEndTag("pattern_guid")
                    }
                }
                serializer.writeEndTag("patterns")
            }
            // Written last inside "palette", and only when a palette style record exists for this
            // id.
            writePaletteStyle(serializer, paletteId)
            serializer.writeEndTag("palette")
        } catch (e: Throwable) {
            throw Exceptions.wrap(e)
        }

    }

    /**
     * Always writes the "palettes" element. Palettes are written in collection iteration order,
     * and all of them share the folder named by folder.
     */
    @Throws(IOException::class)
    private fun writePalettes(
            serializer: XmlTemplateWriter,
            palettes: Collection<YMKPrimitiveData.PaletteData>,
            folder: String
    ) {
        serializer.writeStartTag("palettes")
        for (palette in palettes) {
            writePalette(serializer, palette, folder)
        }
        serializer.writeEndTag("palettes")
    }

    /**
     * For each pattern, writes its attributes, copies its image into thumbDir, writes a
     * lipstick_profile and then its mask data. The directories are created before the try, so a
     * failure there is not passed through Exceptions.wrap.
     */
    private fun writePatterns(
            serializer: XmlTemplateWriter,
            patterns: Collection<YMKPrimitiveData.PatternData>,
            tagName: String,
            exportName: String
    ) {
        val outputDir = processGeneratorData.processFolderPath + exportName + "/"
        val thumbDir = outputDir + "thumb/"
        TemplateUtils.ensureDirectory(outputDir)
        TemplateUtils.ensureDirectory(thumbDir)
        try {
            serializer.writeStartTag("patterns")
            for (patternData in patterns) {
                val details = PatternRepository.getItemDetails(
                    YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
                    patternData.patternID
                )
                serializer.writeStartTag("pattern")
                serializer.writeStringAttribute("guid", patternData.patternID)
                // The attribute path comes from resolveThumbnailPath(tagName, ...), while the file
                // itself is copied into thumbDir on the next lines.
                serializer.writeStringAttribute("thumbnail", TemplateUtils.resolveThumbnailPath(tagName, patternData.imagePath))
                val skuGuid = patternData.skuGuid
                if (!StringUtils2.isEmpty(skuGuid)) {
                    serializer.writeStringAttribute("sku_guid", skuGuid)
                }
                TemplateUtils.copyToDirectory(patternData.imagePath, thumbDir)
                serializer.writeStringAttribute(
                    "texture_supported_mode",
                    patternData.textureSupportedMode.value
                )
                serializer.writeStringAttribute("hidden_in_room", patternData.hiddenInRoom.value)
                // is_premium and is_nft are written only when true, so the value "false" never
                // appears for either.
                if (details != null && details.isPremium) {
                    serializer.writeStringAttribute("is_premium", details.isPremium.toString())
                }
                if (details != null && details.isNft) {
                    serializer.writeStringAttribute("is_nft", details.isNft.toString())
                }
                serializer.writeStartTag("lipstick_profile")
                serializer.writeStringAttribute("type", patternData.lipstickProfile.type.name)
                serializer.writeEndTag("lipstick_profile")
                // Passes tagName as srcDir and outputDir as thumbDir, so the mask images go into
                // outputDir itself rather than its thumb subfolder.
                writePatternData(serializer, patternData.patternID, tagName, outputDir)
                serializer.writeEndTag("pattern")
            }
            serializer.writeEndTag("patterns")
        } catch (e: Throwable) {
            throw Exceptions.wrap(e)
        }

    }

    /**
     * Writes nothing when the pattern has no masks. Unlike writeColoredMasks, src is copied
     * without an empty check and the thumbnail is written without path conversion.
     */
    @Throws(IOException::class)
    private fun writePatternMasks(
            serializer: XmlTemplateWriter,
            patternId: String,
            srcDir: String,
            thumbDir: String
    ) {
        val masks = PanelDataCenter.getPatternMasks(patternId, processGeneratorData.channelId)
        if (CollectionUtils.isEmpty(masks)) {
            return
        }
        serializer.writeStartTag("pattern_mask")
        for (patternMask in masks) {
            serializer.writeStartTag("mask")
            val src = patternMask.src
            TemplateUtils.copyToDirectory(src, thumbDir)
            serializer.writeStringAttribute("src", TemplateUtils.resolveSourcePath(srcDir, src))
            serializer.writeIntAttribute("eyewearwidth", patternMask.eyewearWidth)
            serializer.writePointAttribute("modelanchorleft", patternMask.anchorLeft)
            serializer.writePointAttribute("modelanchorlefttop", patternMask.anchorLeftTop)
            serializer.writePointAttribute("modelanchorleftbottom", patternMask.anchorLeftBottom)
            serializer.writePointAttribute("modelanchorright", patternMask.anchorRight)
            serializer.writePointAttribute("modelanchorrighttop", patternMask.anchorRightTop)
            serializer.writePointAttribute("modelanchorrightbottom", patternMask.anchorRightBottom)
            serializer.writeStringAttribute("thumbnail", patternMask.thumbnail)
            serializer.writeIntAttribute(
                "hair_warping_strength",
                patternMask.hairWarpingStrength
            )
            serializer.writeEndTag("mask")
        }
        serializer.writeEndTag("pattern_mask")
    }

    /**
     * Uses two lookups: first the palette style for the effect's palette id, then the StyleItem
     * named by its styleID. If either lookup finds nothing, no "styles" element is written.
     */
    private fun writeStyles(serializer: XmlTemplateWriter, palette: ZendeMex) {
        val paletteStyle = PaletteStyleLookup.findById(
            YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
            TemplateUtils.paletteIdOf(palette)
        )
        var style: StyleItem? = null
        if (paletteStyle != null) {
            style = StyleRepository.findById(
                YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
                paletteStyle.styleID
            )
        }
        // Returning before the try means the "styles" start tag is written only when a style was
        // found.
        if (style == null) {
            return
        }
        try {
            serializer.writeStartTag("styles")
            serializer.writeStartTag("style")
            serializer.writeStringAttribute("guid", style.guid)
            serializer.writeStringAttribute("inner_ratio", style.innerRatio)
            serializer.writeStringAttribute("feather_strength", style.featherStrength)
            serializer.writeEndTag("style")
            serializer.writeEndTag("styles")
        } catch (e: Throwable) {
            throw Exceptions.wrap(e)
        }

    }

    /**
     * Writes the palette style record itself: its inner_ratio and feather_strength as int
     * attributes and its styleID as text. writeStyles, by contrast, writes string attributes taken
     * from the linked StyleItem.
     */
    private fun writePaletteStyle(serializer: XmlTemplateWriter, paletteId: String) {
        val paletteStyle = PaletteStyleLookup.findById(
            YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
            paletteId
        ) ?: return
        try {
            serializer.writeStartTag("styles")
            serializer.writeStartTag("style_guid")
            serializer.writeIntAttribute("inner_ratio", paletteStyle.innerRatio)
            serializer.writeIntAttribute("feather_strength", paletteStyle.featherStrength)
            serializer.writeText(paletteStyle.styleID)
            serializer.writeEndTag("style_guid")
            serializer.writeEndTag("styles")
        } catch (e: Throwable) {
            throw Exceptions.wrap(e)
        }

    }

    /**
     * Writes one empty "mask" element per tattoo mask. The number of masks is the only information
     * this section carries, and it is skipped when there are none.
     */
    private fun writeTattooMasks(serializer: XmlTemplateWriter, guid: String) {
        val masks = TemplateUtils.getTattooMasks(guid, processGeneratorData.channelId)
        if (CollectionUtils.isEmpty(masks)) {
            return
        }
        try {
            serializer.writeStartTag("tattoo_mask")
            for (patternMask in masks) {
                serializer.writeStartTag("mask")
                serializer.writeEndTag("mask")
            }
            serializer.writeEndTag("tattoo_mask")
        } catch (e: Throwable) {
            throw Exceptions.wrap(e)
        }

    }

    companion object {

    }
}
