/*
 * Serializes a lip art template section as XML through XmlTemplateWriter, reading its records from
 * generatorData, PanelDataCenter and the readable YmkDatabase for generatorData.channelId. In
 * writeTo each pattern element nests its pattern masks, colored masks, tattoo masks and linked
 * palette guids, and a palettes element for every palette in generatorData follows the patterns.
 * Asset files go into a folder named by the export name under generatorData.processFolderPath, and
 * pattern thumbnails go into its thumb subfolder. Several methods catch any Throwable and throw
 * whatever Exceptions.of returns for it.
 */
package makeup.effects.export

import app.zendemex.ZendeMex
import app.zendemex.Item
import app.zendemex.ItemDetails
import app.zendemex.LookParams
import makeup.look.LookRepository
import app.ids.YmkDatabase
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import app.util.CollectionUtils
import app.util.Exceptions
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKPrimitiveData
import makeup.palette.PaletteRepository
import makeup.palette.PaletteStyle
import makeup.palette.PaletteStyleLookup
import makeup.pattern.PatternLookup
import makeup.pattern.PatternRepository
import java.util.Objects

/**
 * Writes the lip art effect. writeAttributes writes the first effect's parameters, and writeTo
 * writes its patterns and palettes along with their asset files under generatorData.processFolderPath.
 */
class LipArtExporter(private val generatorData: TemplateUtils.GeneratorData) : TemplateSerializer {

    /**
     * The tag "lip_art" names the outer element in writeTo and is also the input to
     * effectTypeToEffectExportName, which gives the folder name used on disk.
     */
    override val tagName: String
        get() = "lip_art"

    override val version: Float
        get() = 41f

    override val isSupported: Boolean get() = true

    /**
     * Wraps the first effect's parameters in one effect element. Any Throwable is passed to
     * Exceptions.of and its result is thrown, including the one from an empty effects list.
     */
    override fun writeAttributes(serializerHelper: XmlTemplateWriter) {
        try {
            serializerHelper.writeStartTag("effect")
            writeEffectParameters(serializerHelper, generatorData.effects)
            serializerHelper.writeEndTag("effect")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Writes a patterns element only when generatorData.patterns is non-empty, but always writes a
     * palettes element, which stays empty when there are no palettes.
     */
    override fun writeTo(serializerHelper: XmlTemplateWriter) {

        val effectTag = tagName
        serializerHelper.writeStartTag(effectTag)

        val patterns = generatorData.patterns
        if (!CollectionUtils.isEmpty(patterns)) {
            // The tag feeds exportPath and thumbnailPath for the paths written into the XML, while
            // the export name picks the folder that files are copied into.
            writePatterns(
                serializerHelper, patterns, effectTag,
                TemplateUtils.effectTypeToEffectExportName(effectTag)
            )
        }
        // writePalettes receives the export name, not the raw tag, so palette directories are made
        // under the same folder as the pattern assets.
        writePalettes(serializerHelper, generatorData.palettes, TemplateUtils.effectTypeToEffectExportName(effectTag))
        serializerHelper.writeEndTag(effectTag)
    }

    /**
     * Writes nothing when the pattern has no colored masks. Otherwise it writes one mask element
     * per index, and each is followed by the colors from getColors at the same index, so
     * getMask(i) and getColors(i) must refer to the same entry.
     */
    private fun writeColoredMasks(serializerHelper: XmlTemplateWriter, patternGuid: String, effectTag: String, exportDir: String) {
        val coloredMasks = PanelDataCenter.getColoredMasks(patternGuid, generatorData.channelId)
        val size = coloredMasks.size()
        if (size == 0) {
            return
        }
        serializerHelper.writeStartTag(TAG_COLORED_MASK)
        for (i in 0 until size) {
            val mask = coloredMasks.getMask(i)
            val maskSrc = mask.src
            val maskSecondSrc = mask.getSecondSrc()
            // Files are copied only when their path is non-empty, but the src and secondsrc
            // attributes are written through exportPath either way.
            if (!StringUtils2.isEmpty(maskSrc)) {
                TemplateUtils.copyAssetTo(maskSrc, exportDir)
            }
            if (!StringUtils2.isEmpty(maskSecondSrc)) {
                TemplateUtils.copyAssetTo(maskSecondSrc, exportDir)
            }
            serializerHelper.writeStartTag(TAG_MASK)
            serializerHelper.writeStringAttribute(
                "src",
                TemplateUtils.exportPath(effectTag, maskSrc)
            )
            serializerHelper.writeStringAttribute(
                "secondsrc",
                TemplateUtils.exportPath(effectTag, maskSecondSrc)
            )
            serializerHelper.writeIntAttribute(
                "eyewearwidth",
                mask.eyewearWidth
            )
            serializerHelper.writePointAttribute("modelanchorleft", mask.anchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", mask.anchorLeftTop)
            serializerHelper.writePointAttribute("modelanchorleftbottom", mask.anchorLeftBottom)
            serializerHelper.writePointAttribute("modelanchorright", mask.anchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", mask.anchorRightTop)
            serializerHelper.writePointAttribute("modelanchorrightbottom", mask.anchorRightBottom)

            val path = mask.getThumbnail()

            // Only the name from thumbnailName is written, and this method copies no thumbnail
            // file.
            serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.thumbnailName(path))
            for (colorData in coloredMasks.getColors(i)) {
                serializerHelper.writeStartTag("color")
                serializerHelper.writeText(TemplateUtils.getColorCode(colorData))
                serializerHelper.writeEndTag("color")
            }
            serializerHelper.writeEndTag(TAG_MASK)
        }
        serializerHelper.writeEndTag(TAG_COLORED_MASK)
    }

    /**
     * Reads only effects[0]. Its label and kind become effect_type and pattern_guid. Its iconPath
     * is parsed as ColorSettings JSON, which gives the palette guid, colored mask index, position
     * and foundation intensity mode. Its thumbnailUrl is parsed as BrowSettings JSON, which gives
     * intensity, hidden intensity, radius and the brow values.
     */
    private fun writeEffectParameters(serializerHelper: XmlTemplateWriter, effects: List<ZendeMex>) {
        try {
            val item = effects[0]
            val json = ZendeMex.ColorSettings.fromJson(item.iconPath)

            val patternGuid = item.kind
            val paletteGuid = json.paletteGuid

            serializerHelper.writeStringElement("effect_type", item.label)
            serializerHelper.writeStringElement("pattern_guid", patternGuid)
            serializerHelper.writeStringElement("palette_guid", paletteGuid)

            val settings = ZendeMex.BrowSettings.fromJson(item.thumbnailUrl)

            serializerHelper.writeIntElementIfSet("intensity", settings.intensity)
            serializerHelper.writeIntElementIfSet("hidden_intensity", settings.hiddenIntensity)
            serializerHelper.writeIntElementIfSet("radius", settings.radius)
            // The third argument is the reference value handed to writeIntElementIfChanged: -1 for
            // browdefinition and -1000 for every other brow field.
            serializerHelper.writeIntElementIfChanged("browdefinition", settings.browDefinition, -1)
            serializerHelper.writeIntElementIfChanged("browcurvature", settings.browCurvature, -1000)
            serializerHelper.writeIntElementIfChanged("browthickness", settings.browThickness, -1000)
            serializerHelper.writeIntElementIfChanged("browpositionx", settings.browPositionX, -1000)
            serializerHelper.writeIntElementIfChanged("browpositiony", settings.browPositionY, -1000)
            serializerHelper.writeIntElementIfChanged("browheadlocation", settings.browHeadLocation, -1000)
            serializerHelper.writeIntElementIfChanged("browtaillocation", settings.browTailLocation, -1000)
            serializerHelper.writeIntElementIfSet("colored_mask_index", json.coloredMaskIndex)
            serializerHelper.writeStringElement("position", json.position)
            serializerHelper.writeStringElement("foundation_intensity_mode", json.foundationIntensityMode)
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Writes one palette element with guid, color_number and sku_guid attributes, an optional
     * colors list and the palette's style. It first creates the export directory and its thumb
     * subfolder.
     */
    private fun writePalette(serializerHelper: XmlTemplateWriter, palette: YMKPrimitiveData.PaletteData, effectTag: String) {
        try {
            val paletteId = palette.paletteId
            // The colors are loaded before the colorCount check, so loading runs even when no
            // colors element is written.
            val colors = PanelDataCenter.getOrLoadMasks(palette, generatorData.channelId)

            // The folder for color thumbnails
            val exportDir = generatorData.processFolderPath + effectTag + "/"
            val thumbDir = exportDir + "thumb/"
            TemplateUtils.ensureDirectory(exportDir)
            TemplateUtils.ensureDirectory(thumbDir)

            serializerHelper.writeStartTag(TAG_PALETTE)

            // Writes the palette guid
            serializerHelper.writeStringAttribute("guid", paletteId)
            serializerHelper.writeStringAttribute("color_number", palette.colorNumber)
            serializerHelper.writeStringAttribute("sku_guid", palette.skuGuid)

            // The check uses colorCount, but the loop walks the loaded list, so the number of
            // level_color elements follows what getOrLoadMasks returned.
            if (palette.colorCount > 0) {
                serializerHelper.writeStartTag("colors")
                for (color in colors) {
                    serializerHelper.writeStartTag("level_color")

                    val intensityHex = String.format("%02X", color.intensity)
                    val colorIdHex = String.format("%02X", color.colorId)
                    val hexColor = TemplateUtils.getColorCode(color)

                    // For example, intensity 80 gives "50" and colorId 3 gives "03", so the text
                    // is "5003" followed by the color code. Values above 255 produce three or more
                    // hex digits and widen that prefix.
                    val hexData = intensityHex + colorIdHex + hexColor
                    serializerHelper.writeText(hexData)
                    serializerHelper.writeEndTag("level_color")
                }
                serializerHelper.writeEndTag("colors")
            }
            // paletteId must be non-null here or the `!!` throws, and the catch below passes that
            // exception through Exceptions.of.
            writePaletteStyles(serializerHelper, paletteId!!)
            serializerHelper.writeEndTag(TAG_PALETTE)
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }


    /**
     * Writes the palettes element even for an empty collection. The effectTag argument is the
     * export name from writeTo, and writePalette uses it only to pick the directory.
     */
    private fun writePalettes(serializerHelper: XmlTemplateWriter, palettes: Collection<YMKPrimitiveData.PaletteData>, effectTag: String) {
        serializerHelper.writeStartTag(TAG_PALETTES)
        for (palette in palettes) {
            writePalette(serializerHelper, palette, effectTag)
        }
        serializerHelper.writeEndTag(TAG_PALETTES)
    }

    /**
     * Lists, inside the pattern element, every palette guid linked to the pattern, each with the
     * intensity, radius and look parameters stored for that pattern and palette pair. It logs at
     * debug level and writes no palettes element when the lookup returns null or an empty list.
     */
    private fun writePatternPalettes(serializerHelper: XmlTemplateWriter, pattern: YMKPrimitiveData.PatternData) {
        val database = YmkDatabase.getReadableDatabaseFor(generatorData.channelId)
        val paletteGuidList = PatternLookup.getPaletteGuids(database, pattern.patternId, null)
        if (CollectionUtils.isEmpty(paletteGuidList)) {
            Log.debug("LipArtSerializerV41", "getPattern: getPalettesGuidList is empty, patternID: " + pattern.patternId)
            return
        }

        serializerHelper.writeStartTag(TAG_PALETTES)

        // The elvis only satisfies the nullable type, because a null list has already returned
        // above.
        for (paletteGuid in paletteGuidList ?: emptyList()) {
            var intensity = PatternLookup.getColorIntensities(database, pattern.patternId, paletteGuid)

            // When no intensity is stored for the pair, the palette item must exist or the `!!`
            // throws. The first look found by the item's name then supplies coloringSection. With
            // no looks, the empty intensity is written unchanged.
            if (StringUtils2.isEmpty(intensity)) {
                // Fall back to the intensity of the palette's first look
                val item: Item = PaletteRepository.getItem(database, paletteGuid)!!
                Objects.requireNonNull(item)
                val looks: List<LookParams?> = LookRepository.getLookParams(database, item.name)
                if (!looks.isEmpty()) {
                    intensity = looks[0]!!.coloringSection
                }
            }
            val radius = PatternLookup.getRadius(database, pattern.patternId, paletteGuid)
            val lookParams = PatternLookup.getPatternParams(database, pattern.patternId, paletteGuid)

            serializerHelper.writeStartTag(TAG_PALETTE_GUID)

            serializerHelper.writeStringAttribute("color_intensities", intensity)
            serializerHelper.writeStringAttribute("radius", radius)
            serializerHelper.writeStringAttribute("lipstick_pattern", lookParams.lipstickPattern)
            serializerHelper.writeIntAttribute("gloss", lookParams.gloss)
            serializerHelper.writeStringAttribute("shimmer_color", lookParams.shimmerColor)
            serializerHelper.writeIntAttribute("shimmer_intensity", lookParams.shimmerIntensity)
            serializerHelper.writeIntAttribute("shimmer_density", lookParams.shimmerDensity)
            serializerHelper.writeIntAttribute("shimmer_granularity", lookParams.shimmerGranularity)
            serializerHelper.writeStringAttribute("lipstick_style", lookParams.lipstickStyle)
            serializerHelper.writeStringAttribute("inner_ratio", lookParams.innerRatio)
            serializerHelper.writeStringAttribute("feather_strength", lookParams.featherStrength)
            // The palette guid becomes the element's text and is written after all of its
            // attributes.
            serializerHelper.writeText(paletteGuid)

            serializerHelper.writeEndTag(TAG_PALETTE_GUID)
        }
        serializerHelper.writeEndTag(TAG_PALETTES)
    }

    /**
     * Creates the directories before the try, so failures there are not passed through
     * Exceptions.of. For each pattern it writes the attributes, copies the thumbnail into thumb/,
     * and then nests the mask details and the linked palettes.
     */
    private fun writePatterns(serializerHelper: XmlTemplateWriter, patterns: Collection<YMKPrimitiveData.PatternData>, effectTag: String, exportName: String) {
        val exportDir = generatorData.processFolderPath + exportName + "/"
        val thumbDir = exportDir + "thumb/"

        TemplateUtils.ensureDirectory(exportDir)
        TemplateUtils.ensureDirectory(thumbDir)

        try {
            serializerHelper.writeStartTag("patterns")

            for (pattern in patterns) {
                val patternGuid = pattern.patternId
                // A readable database is fetched once per pattern and is used only for the item
                // details lookup.
                val database = YmkDatabase.getReadableDatabaseFor(generatorData.channelId)
                val item: ItemDetails? = PatternRepository.getItemDetails(database, patternGuid)

                serializerHelper.writeStartTag("pattern")

                serializerHelper.writeStringAttribute("guid", pattern.patternId)

                val fullPathThumbnailAsset = pattern.thumbnail

                // The path written here is built from the tag, while the file itself is copied
                // into thumbDir under the export name.
                val thumbnailAssetPath = TemplateUtils.thumbnailPath(effectTag, fullPathThumbnailAsset)
                serializerHelper.writeStringAttribute("thumbnail", thumbnailAssetPath)

                val skuGuid = pattern.skuGuid
                if (!StringUtils2.isEmpty(skuGuid)) {
                    serializerHelper.writeStringAttribute(ATTR_SKU_GUID, skuGuid)
                }

                TemplateUtils.copyAssetTo(fullPathThumbnailAsset, thumbDir)

                serializerHelper.writeStringAttribute(ATTR_TEXTURE_SUPPORTED_MODE, pattern.textureSupportedMode.value)
                serializerHelper.writeStringAttribute(ATTR_HIDDEN_IN_ROOM, pattern.hiddenInRoom.value)

                // is_premium and is_nft are written only when true, so their text is always
                // "true". A null item leaves out both.
                if (item != null && item.isPremium) {
                    serializerHelper.writeStringAttribute(ATTR_IS_PREMIUM, item.isPremium.toString())
                }
                if (item != null && item.isNft) {
                    serializerHelper.writeStringAttribute(ATTR_IS_NFT, item.isNft.toString())
                }

                val guid = pattern.patternId
                writePatternDetails(serializerHelper, guid, effectTag, exportDir)

                writePatternPalettes(serializerHelper, pattern)
                serializerHelper.writeEndTag("pattern")
            }
            serializerHelper.writeEndTag("patterns")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    /**
     * Writes pattern_mask, colored_mask and tattoo_mask in that order, and each is left out when
     * its source has no masks.
     */
    private fun writePatternDetails(serializerHelper: XmlTemplateWriter, patternGuid: String, effectTag: String, exportDir: String) {
        try {
            writePatternMasks(serializerHelper, patternGuid, effectTag, exportDir)
            writeColoredMasks(serializerHelper, patternGuid, effectTag, exportDir)
            writeTattooMasks(serializerHelper, patternGuid)
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    /**
     * Copies every mask src into exportDir. Unlike colored masks, it writes the thumbnail as
     * stored rather than through thumbnailName, and it adds hair_warping_strength.
     */
    private fun writePatternMasks(serializerHelper: XmlTemplateWriter, pattern: String, effectTag: String, exportDir: String) {
        val masks: List<YMKPrimitiveData.Mask> = PanelDataCenter.getPatternMasks(pattern, generatorData.channelId)

        if (CollectionUtils.isEmpty(masks)) {
            return
        }

        serializerHelper.writeStartTag(TAG_PATTERN_MASK)

        for (mask in masks) {
            serializerHelper.writeStartTag(TAG_MASK)

            val maskPath = mask.src

            TemplateUtils.copyAssetTo(maskPath, exportDir)

            serializerHelper.writeStringAttribute(
                "src",
                TemplateUtils.exportPath(effectTag, maskPath)
            )
            serializerHelper.writeIntAttribute(
                "eyewearwidth",
                mask.eyewearWidth
            )

            serializerHelper.writePointAttribute("modelanchorleft", mask.anchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", mask.anchorLeftTop)
            serializerHelper.writePointAttribute("modelanchorleftbottom", mask.anchorLeftBottom)
            serializerHelper.writePointAttribute("modelanchorright", mask.anchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", mask.anchorRightTop)
            serializerHelper.writePointAttribute("modelanchorrightbottom", mask.anchorRightBottom)

            serializerHelper.writeStringAttribute("thumbnail", mask.thumbnail)
            serializerHelper.writeIntAttribute("hair_warping_strength", mask.hairWarpingStrength)
            serializerHelper.writeEndTag(TAG_MASK)
        }

        serializerHelper.writeEndTag(TAG_PATTERN_MASK)
    }

    /**
     * When the palette has a style, writes a styles element with a single style_guid child that
     * carries inner_ratio and feather_strength attributes and the style id as its text. A null
     * style writes nothing.
     */
    private fun writePaletteStyles(serializerHelper: XmlTemplateWriter, paletteGuid: String) {
        val db = YmkDatabase.getReadableDatabaseFor(generatorData.channelId)
        val paletteStyle: PaletteStyle? = PaletteStyleLookup.getPaletteStyle(db, paletteGuid)

        if (paletteStyle == null) {
            return
        }

        try {
            serializerHelper.writeStartTag(TAG_STYLES)

            serializerHelper.writeStartTag("style_guid")

            serializerHelper.writeIntAttribute("inner_ratio", paletteStyle.innerRatio)
            serializerHelper.writeIntAttribute("feather_strength", paletteStyle.featherStrength)

            val styleGuid = paletteStyle.styleId

            serializerHelper.writeText(styleGuid)


            serializerHelper.writeEndTag("style_guid")

            serializerHelper.writeEndTag(TAG_STYLES)
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    /**
     * Writes a tattoo_mask element only when getTattooMasks returns a non-empty collection, so
     * only the number of masks affects the output.
     */
    private fun writeTattooMasks(serializerHelper: XmlTemplateWriter, patternId: String) {
        val masks = TemplateUtils.getTattooMasks(patternId, generatorData.channelId)

        if (CollectionUtils.isEmpty(masks)) {
            return
        }

        try {
            serializerHelper.writeStartTag(TAG_TATTOO_MASK)

            // Each tattoo mask is written as an empty element
            for (mask in masks) {
                serializerHelper.writeStartTag(TAG_MASK)
                serializerHelper.writeEndTag(TAG_MASK)
            }

            serializerHelper.writeEndTag(TAG_TATTOO_MASK)
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    /**
     * Element and attribute names shared by the writer methods. TAG_MASK is reused inside
     * pattern_mask, colored_mask and tattoo_mask. TAG_PALETTES names both the top-level palette
     * list and the per-pattern guid list.
     */
    companion object {

        private const val TAG_PALETTES = "palettes"
        private const val TAG_PALETTE = "palette"
        private const val TAG_PALETTE_GUID = "palette_guid"
        private const val TAG_MASK = "mask"
        private const val TAG_COLORED_MASK = "colored_mask"
        private const val TAG_PATTERN_MASK = "pattern_mask"
        private const val TAG_TATTOO_MASK = "tattoo_mask"
        private const val TAG_STYLES = "styles"
        private const val ATTR_SKU_GUID = "sku_guid"
        private const val ATTR_TEXTURE_SUPPORTED_MODE = "texture_supported_mode"
        private const val ATTR_HIDDEN_IN_ROOM = "hidden_in_room"
        private const val ATTR_IS_PREMIUM = "is_premium"
        private const val ATTR_IS_NFT = "is_nft"
    }
}
