/*
 * Writes a blush makeup template as XML through an XmlTemplateWriter and copies the image files it
 * points to into an export folder. writeAttributes emits an effect block built from the first
 * generator effect. writeTo emits the root element named by tagName: patterns first, each with its
 * pattern, colored and tattoo masks, then palettes, each with colors, pattern references and a
 * style. All input comes from the GeneratorData given to the constructor, plus database and panel
 * lookups keyed by its channelId. Tags are opened and closed in strict nesting order, and errors
 * inside the writers are rethrown through Exceptions.of.
 */
package blush.export

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import app.zendemex.ZendeMex
import com.pf.ymk.model.YMKPrimitiveData
import app.ids.YmkDatabase
import org.json.JSONObject
import makeup.palette.PaletteStyleLookup
import makeup.pattern.PatternLookup
import makeup.pattern.PatternData.PatternParams
import makeup.pattern.PatternRepository
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import app.util.CollectionUtils
import app.util.Exceptions
import app.util.StringUtils2
import java.io.IOException
import java.util.Locale

class BlushExporter(
    private val processGeneratorData: TemplateUtils.GeneratorData
) : TemplateSerializer {
    // START interface 'TemplateSerializer' ----------------------------------------------------------------------------

    override val version: Float
        get() = 9F

    override val isSupported: Boolean
        get() = true

    /**
     * This name is used in three ways: as the root element name, as the input to effectExportName
     * that names the export folder, and as the base for pattern thumbnail paths and mask source
     * paths.
     */
    override val tagName: String
        get() = "blush"

    /**
     * Wraps the effect settings in an effect element. Any throwable is rethrown through
     * Exceptions.of, so callers see one failure path whether the writer or the JSON parsing
     * failed.
     */
    override fun writeAttributes(serializerHelper: XmlTemplateWriter) {
        try {
            serializerHelper.writeStartTag("effect")
            val effects = processGeneratorData.effects
            writeEffectSettings(serializerHelper, effects)
            serializerHelper.writeEndTag("effect")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    @Throws(IOException::class)
    override fun writeTo(serializerHelper: XmlTemplateWriter) {
        // The value is read once so the start tag, end tag, export name and thumbnail paths all
        // use the same name.
        val tagName = tagName
        serializerHelper.writeStartTag(tagName)
        // With no patterns, no patterns element is written at all.
        if (!CollectionUtils.isEmpty(processGeneratorData.patterns)) {
            writePatterns(
                serializerHelper = serializerHelper,
                patterns = processGeneratorData.patterns,
                tagName = tagName,
                exportName = TemplateUtils.effectExportName(tagName)
            )
        }
        // Palettes are written even when the collection is empty, which yields an empty palettes
        // element.
        writePalettes(
            serializerHelper = serializerHelper,
            palettes = processGeneratorData.palettes,
            exportName = TemplateUtils.effectExportName(tagName)
        )
        serializerHelper.writeEndTag(tagName)
    }

    // STOP interface 'TemplateSerializer' -----------------------------------------------------------------------------

    @Throws(IOException::class)
    private fun writeColoredMasks(serializerHelper: XmlTemplateWriter, patternId: String, srcDir: String, dstDir: String) {
        // The masks are looked up by pattern id and channel. The caller passes the pattern's
        // folder as dstDir, so the copied files land beside the XML paths built from srcDir.
        val coloredMasks = PanelDataCenter.getColoredMasks(patternId, processGeneratorData.channelId)

        // With no colored masks, the colored_mask wrapper is left out.
        if (coloredMasks.size() == 0) {
            return
        }

        serializerHelper.writeStartTag("colored_mask")
        // The mask and its colors share index i, so getMask(i) and getColors(i) must describe the
        // same entry.
        for (i in 0 until coloredMasks.size()) {
            val mask = coloredMasks.getMask(i)
            val srcMask = mask.src
            val secondSrcMask = mask.secondSrc
            // Each non-empty source file is copied. The src and secondsrc attributes are written
            // whether or not a file was copied.
            if (!StringUtils2.isEmpty(srcMask)) {
                TemplateUtils.copyToDir(srcMask, dstDir)
            }
            if (!StringUtils2.isEmpty(secondSrcMask)) {
                TemplateUtils.copyToDir(secondSrcMask, dstDir)
            }
            serializerHelper.writeStartTag("mask")
            serializerHelper.writeStringAttribute("src", TemplateUtils.resolveSrcPath(srcDir, srcMask))
            serializerHelper.writeStringAttribute("secondsrc", TemplateUtils.resolveSrcPath(srcDir, secondSrcMask))
            serializerHelper.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
            serializerHelper.writePointAttribute("modelanchorleft", mask.anchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", mask.anchorLeftTop)
            serializerHelper.writePointAttribute("modelanchorleftbottom", mask.anchorLeftBottom)
            serializerHelper.writePointAttribute("modelanchorright", mask.anchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", mask.anchorRightTop)
            serializerHelper.writePointAttribute("modelanchorrightbottom", mask.anchorRightBottom)

            serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.thumbnailPath(mask.thumbnail))

            // Each color becomes its own color child of this mask, in list order, formatted by
            // TemplateUtils.formatColor.
            val colors = coloredMasks.getColors(i)
            for (color in colors) {
                serializerHelper.writeStartTag("color")
                serializerHelper.writeText(TemplateUtils.formatColor(color))
                serializerHelper.writeEndTag("color")
            }
            serializerHelper.writeEndTag("mask")
        }
        serializerHelper.writeEndTag("colored_mask")
    }

    private fun writeEffectSettings(serializerHelper: XmlTemplateWriter, list: List<ZendeMex>) {
        try {
            // Only the first ZendeMex supplies the effect type, pattern and palette. An empty
            // list throws here, and the error is rethrown through Exceptions.of.
            val first = list[0]
            // The look parameters are keyed by the first effect's key. If no entry exists or the
            // list is empty, level mode is off and neither the colors nor the color_intensities
            // block is written.
            val colorLooks = processGeneratorData.lookParams[first.key]
            // Color settings are parsed from the JSON text held in iconPath. The brow settings
            // below are parsed separately from thumbnailUrl.
            val colorSettings = ZendeMex.ColorSettings.fromJson(first.iconPath)
            val pattern = first.kind
            val palette = colorSettings.paletteGuid

            serializerHelper.writeStringElement("effect_type", first.label)
            serializerHelper.writeStringElement("pattern_guid", pattern)
            serializerHelper.writeStringElement("palette_guid", palette)

            // Level mode
            val levelMode = colorLooks != null && colorLooks.isNotEmpty()
            if (levelMode) {
                // Colors
                serializerHelper.writeStartTag("colors")
                for (mp in colorLooks) {
                    // Each look carries its level data as JSON text in dalveTro. optString returns
                    // an empty string for a missing key, so a look without both level keys takes
                    // the plain color branch.
                    val dalveTro = JSONObject(mp.dalveTro)
                    val levelDefault = dalveTro.optString("level_default")
                    val levelMax = dalveTro.optString("level_max")
                    val isUnlevel = StringUtils2.isEmpty(levelMax) || StringUtils2.isEmpty(levelDefault)
                    if (isUnlevel) {
                        serializerHelper.writeStartTag("color")
                        // For position "ff0000" this writes "00ff0000", which has no level bytes.
                        serializerHelper.writeText("00" + mp.position)
                        serializerHelper.writeEndTag("color")
                    } else {
                        // Example: level_max "100" and level_default "50" give "64" + "32", so
                        // position "ff0000" becomes "643200ff0000". Each level is padded to two
                        // digits, so 5 gives "05". A non-numeric level throws and is
                        // rethrown through Exceptions.of.
                        val color = "%02x".format(levelMax.toInt()) + "%02x".format(levelDefault.toInt()) + "00" + mp.position
                        serializerHelper.writeStringElement("level_color", color)
                    }
                }
                serializerHelper.writeEndTag("colors")

                // Intensities
                serializerHelper.writeStartTag("color_intensities")
                // This second pass lists intensities in the same order as the colors above, so
                // entries pair up by index.
                for (mp in colorLooks) {
                    serializerHelper.writeStringElement("color_intensity", mp.coloringSection)
                }
                serializerHelper.writeEndTag("color_intensities")
            }

            val browSettings = ZendeMex.BrowSettings.fromJson(first.thumbnailUrl)
            serializerHelper.writeIntElementIfSet("intensity", browSettings.intensity)
            serializerHelper.writeIntElementIfSet("hidden_intensity", browSettings.hiddenIntensity)
            serializerHelper.writeIntElementIfSet("radius", browSettings.radius)

            // The third argument is the value each brow setting is compared with: -1 for
            // definition and -1000 for all the other brow values.
            serializerHelper.writeIntElementIfChanged(
                "browdefinition",
                browSettings.browDefinition,
                -1
            )
            serializerHelper.writeIntElementIfChanged(
                "browcurvature",
                browSettings.browCurvature,
                -1000
            )
            serializerHelper.writeIntElementIfChanged(
                "browthickness",
                browSettings.browThickness,
                -1000
            )
            serializerHelper.writeIntElementIfChanged(
                "browpositionx",
                browSettings.browPositionX,
                -1000
            )
            serializerHelper.writeIntElementIfChanged(
                "browpositiony",
                browSettings.browPositionY,
                -1000
            )
            serializerHelper.writeIntElementIfChanged(
                "browheadlocation",
                browSettings.browHeadLocation,
                -1000
            )
            serializerHelper.writeIntElementIfChanged(
                "browtaillocation",
                browSettings.browTailLocation,
                -1000
            )

            // The remaining elements come from the color settings parsed from iconPath, not from
            // the brow settings.
            serializerHelper.writeIntElementIfSet("colored_mask_index", colorSettings.coloredMaskIndex)

            serializerHelper.writeStringElement("position", colorSettings.position)

            serializerHelper.writeStringElement("foundation_intensity_mode", colorSettings.foundationIntensityMode)
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Writes a pattern's three mask groups in a fixed order: pattern masks, then colored masks,
     * then tattoo masks. Each group is left out when it has no entries.
     */
    private fun writePattern(serializerHelper: XmlTemplateWriter, patternId: String, srcDir: String, dstDir: String) {
        try {
            writePatternMasks(serializerHelper, patternId, srcDir, dstDir)
            writeColoredMasks(serializerHelper, patternId, srcDir, dstDir)
            writeTattooMasks(serializerHelper, patternId)
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    /**
     * Writes one palette element with its guid, color number and SKU guid. It then adds its
     * colors, the patterns linked to it and its style. On the way it makes sure the export folder
     * and its thumb subfolder exist.
     */
    private fun writePalette(serializerHelper: XmlTemplateWriter, palette: YMKPrimitiveData.PaletteData, exportName: String) {
        try {
            val guid = palette.paletteId
            // These pattern guids are the patterns linked to this palette. Each of them is checked
            // below for stored color intensities.
            val patternGuids = PanelDataCenter.getPaletteIdsOf(guid, null, processGeneratorData.channelId)
            val colors = PanelDataCenter.getOrLoadMasks(palette, processGeneratorData.channelId)
            // For example, processFolderPath "/proc/" and exportName "x" give "/proc/x/" and then
            // "/proc/x/thumb/".
            val dir = processGeneratorData.processFolderPath + exportName + "/"
            val dstDir = dir + "thumb" + "/"
            TemplateUtils.ensureDirectory(dir)
            TemplateUtils.ensureDirectory(dstDir)

            serializerHelper.writeStartTag("palette")
            serializerHelper.writeStringAttribute("guid", guid)
            serializerHelper.writeStringAttribute("color_number", palette.colorNumber)
            serializerHelper.writeStringAttribute("sku_guid", palette.skuGuid)

            val colorCount = palette.colorCount
            // The check uses palette.colorCount, while the loop walks the list returned by
            // getOrLoadMasks.
            if (colorCount > 0) {
                serializerHelper.writeStartTag("colors")
                for (c in colors) {
                    serializerHelper.writeStartTag("color")
                    serializerHelper.writeText(TemplateUtils.formatColor(c))
                    serializerHelper.writeEndTag("color")
                }
                serializerHelper.writeEndTag("colors")
            }

            if (!CollectionUtils.isEmpty(patternGuids)) {
                serializerHelper.writeStartTag("patterns")
                for (patternGuid in patternGuids) {
                    // Intensities and params are both looked up for the same (pattern, palette)
                    // pair, each through a readable database for the channel.
                    var colorIntensities: String? = PatternLookup.getColorIntensities(
                        YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId), patternGuid, guid
                    )
                    val patternParams = PatternLookup.getPatternParams(
                        YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId), patternGuid, guid
                    )
                    // A pattern with no stored intensities for this palette is skipped entirely
                    // and writes no pattern_guid element.
                    if (StringUtils2.isEmpty(colorIntensities)) {
                        continue
                    }
                    serializerHelper.writeStartTag("pattern_guid")
                    serializerHelper.writeStringAttribute("color_intensities", colorIntensities)
                    // Unmodified params are not exported
                    if (makeup.pattern.PatternData.DEFAULT_PARAMS != patternParams) {
                        // The gloss and shimmer attributes are written only when the params differ
                        // from DEFAULT_PARAMS under equals.
                        serializerHelper.writeIntAttributeChecked("gloss", patternParams.gloss)
                        serializerHelper.writeStringAttribute("shimmer_color", patternParams.shimmerColor)
                        serializerHelper.writeIntAttributeChecked("shimmer_intensity", patternParams.shimmerIntensity)
                        serializerHelper.writeIntAttributeChecked("shimmer_density", patternParams.shimmerDensity)
                        serializerHelper.writeIntAttributeChecked("shimmer_granularity", patternParams.shimmerGranularity)
                    }
                    // The variable now holds the pattern guid, so the element's text is the
                    // pattern guid while the intensities stay in the attribute.
                    colorIntensities = patternGuid
                    serializerHelper.writeText(colorIntensities)
                    serializerHelper.writeEndTag("pattern_guid")
                }
                serializerHelper.writeEndTag("patterns")
            }
            // The style is written last inside the palette element and is left out when no style
            // is found.
            writeStyles(serializerHelper, guid)
            serializerHelper.writeEndTag("palette")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Writes all palettes inside one palettes element, in the collection's iteration order,
     * through writePalette.
     */
    @Throws(IOException::class)
    private fun writePalettes(serializerHelper: XmlTemplateWriter, palettes: Collection<YMKPrimitiveData.PaletteData>, exportName: String) {
        serializerHelper.writeStartTag("palettes")
        for (palette in palettes) {
            writePalette(serializerHelper, palette, exportName)
        }
        serializerHelper.writeEndTag("palettes")
    }

    /**
     * Writes a patterns element with one pattern per entry. Each pattern carries its guid,
     * thumbnail path, optional SKU guid, mode flags and premium or NFT markers, followed by its
     * masks. Thumbnails are copied into the thumb folder, and masks into the export folder itself.
     */
    private fun writePatterns(
        serializerHelper: XmlTemplateWriter,
        patterns: Collection<YMKPrimitiveData.PatternData>,
        tagName: String,
        exportName: String
    ) {
        // The folders are the same as in writePalette, for example "/proc/x/" and
        // "/proc/x/thumb/". They are created before any tag is written.
        val dir = processGeneratorData.processFolderPath + exportName + "/"
        val dstDir = dir + "thumb" + "/"
        TemplateUtils.ensureDirectory(dir)
        TemplateUtils.ensureDirectory(dstDir)
        try {
            serializerHelper.writeStartTag("patterns")
            for (pattern in patterns) {
                // Item details can be null. In that case neither is_premium nor is_nft is written.
                var patternItemData = PatternRepository.getItemDetails(
                    YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId), pattern.patternId
                )
                serializerHelper.writeStartTag("pattern")
                serializerHelper.writeStringAttribute("guid", pattern.patternId)
                serializerHelper.writeStringAttribute(
                    "thumbnail", TemplateUtils.patternThumbnailPath(tagName, pattern.thumbnailFile)
                )

                val skuGuid = pattern.skuGuid
                if (!StringUtils2.isEmpty(skuGuid)) {
                    serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                }

                // The thumbnail file is copied into the thumb subfolder, while the attribute above
                // holds the path built from tagName.
                TemplateUtils.copyToDir(pattern.thumbnailFile, dstDir)
                serializerHelper.writeStringAttribute("texture_supported_mode", pattern.textureSupportedMode.value)
                serializerHelper.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.value)
                // These attributes are written only when the flag is true, so the value written is
                // always "true".
                if (patternItemData != null && patternItemData.isPremium) {
                    serializerHelper.writeStringAttribute("is_premium", patternItemData.isPremium.toString())
                }
                if (patternItemData != null && patternItemData.isNft) {
                    serializerHelper.writeStringAttribute("is_nft", patternItemData.isNft.toString())
                }
                // Here tagName is passed as srcDir for path resolution and the export folder as
                // dstDir for copying mask files.
                writePattern(serializerHelper, pattern.patternId, tagName, dir)
                serializerHelper.writeEndTag("pattern")
            }
            serializerHelper.writeEndTag("patterns")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    /**
     * Writes a pattern_mask element with one mask per entry, each with a lowercased position and a
     * resolved src path. The mask's source file is copied into dstDir.
     */
    @Throws(IOException::class)
    private fun writePatternMasks(serializerHelper: XmlTemplateWriter, patternId: String, srcDir: String, dstDir: String) {
        val patternMasks = PanelDataCenter.getPatternMasks(patternId, processGeneratorData.channelId)
        if (CollectionUtils.isEmpty(patternMasks)) {
            return
        }

        serializerHelper.writeStartTag("pattern_mask")
        for (pm in patternMasks) {
            serializerHelper.writeStartTag("mask")
            // Locale.US keeps the lowercasing independent of the device locale, for example
            // Turkish dotted and dotless i.
            serializerHelper.writeStringAttribute("position", pm.position.toString().lowercase(Locale.US))
            val src = pm.src
            serializerHelper.writeStringAttribute("src", TemplateUtils.resolveSrcPath(srcDir, src))
            // This copy runs for every mask and does not check first whether src is empty.
            TemplateUtils.copyToDir(src, dstDir)
            serializerHelper.writeEndTag("mask")
        }
        serializerHelper.writeEndTag("pattern_mask")
    }

    /**
     * Looks up the palette's style and, if one exists, writes a styles element holding one
     * style_guid. The style guid has inner_ratio and feather_strength attributes and the style id
     * as its text.
     */
    private fun writeStyles(serializerHelper: XmlTemplateWriter, paletteId: String) {
        val paletteStyle = PaletteStyleLookup.findPaletteStyle(
            YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId), paletteId
        )
        if (paletteStyle == null) {
            // Do not write empty style
            return
        }
        try {
            serializerHelper.writeStartTag("styles")
            serializerHelper.writeStartTag("style_guid")
            serializerHelper.writeIntAttribute("inner_ratio", paletteStyle.getInnerRatio())
            serializerHelper.writeIntAttribute("feather_strength", paletteStyle.getFeatherStrength())
            serializerHelper.writeText(paletteStyle.getStyleId())
            serializerHelper.writeEndTag("style_guid")
            serializerHelper.writeEndTag("styles")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    /**
     * Writes a tattoo_mask element with one empty mask child per tattoo mask. No data from the
     * entries is written. The element is left out when there are no tattoo masks.
     */
    private fun writeTattooMasks(serializerHelper: XmlTemplateWriter, patternId: String) {
        val tattooMasks = TemplateUtils.getTattooMasks(patternId, processGeneratorData.channelId)
        if (CollectionUtils.isEmpty(tattooMasks)) return
        try {
            serializerHelper.writeStartTag("tattoo_mask")
            for (tm in tattooMasks) {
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
