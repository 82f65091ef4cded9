/*
 * Serializes one face contour pattern feature into an XML template through XmlTemplateWriter, and
 * copies the mask and thumbnail files it references into folders under processFolderPath. writeTo
 * emits the element named by tagName, containing the pattern list and then the palettes.
 * writeAttributes emits the effect block from the effects list and lookParams. Every method reads
 * the same GeneratorData passed to the constructor, and each helper opens and closes its own
 * elements, so callers only have to nest them in order. Most failures are rethrown through
 * Exceptions.of.
 */
package app.generator

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.pf.ymk.model.YMKPrimitiveData
import app.ids.YmkDatabase
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import app.zendemex.ZendeMex
import app.zendemex.LookParams
import org.json.JSONObject
import makeup.pattern.PatternLookup
import makeup.pattern.PatternData
import makeup.pattern.PatternRepository
import app.util.CollectionUtils
import app.util.Exceptions
import app.util.StringUtils2
import java.io.IOException
import java.util.Locale

/**
 * One instance serves one GeneratorData. Its channelId picks the database and panel data, and
 * processFolderPath is the root for every copied file.
 */
class FaceContourPatternSerializer(private val processGeneratorData: TemplateUtils.GeneratorData) : TemplateSerializer {

    /**
     * Always reports support; there is no condition to check.
     */
    override val isSupported: Boolean
        get() = true

    /**
     * A fixed value; nothing in this class changes it.
     */
    override val version: Float
        get() = 36F

    @Throws(IOException::class)
    override fun writeTo(serializerHelper: XmlTemplateWriter) {
        // The tag name is used twice: as the element name, and, through
        // effectTypeToEffectExportName, as the export folder for both patterns and palettes. Files
        // copied by writePatternList and writePalette therefore land in the same folder.
        val featureName = tagName
        serializerHelper.writeStartTag(featureName)

        // The patterns element is skipped entirely when there are no patterns, while palettes
        // below are always written, producing an empty palettes pair for an empty collection.
        if (CollectionUtils.isEmpty(processGeneratorData.patterns)
                .not()
        ) {
            writePatternList(
                    serializerHelper,
                    processGeneratorData.patterns,
                    featureName,
                    TemplateUtils.effectTypeToEffectExportName(featureName)
            )
        }
        writePalettes(serializerHelper, processGeneratorData.palettes, TemplateUtils.effectTypeToEffectExportName(featureName))
        serializerHelper.writeEndTag(featureName)
    }

    /**
     * Wraps every palette in one palettes element, keeping the collection's iteration order.
     */
    @Throws(IOException::class)
    fun writePalettes(
            writer: XmlTemplateWriter,
            palettes: Collection<YMKPrimitiveData.PaletteData>,
            subDir: String
    ) {
        writer.writeStartTag("palettes")
        for (palette in palettes) {
            writePalette(writer, palette, subDir)
        }
        writer.writeEndTag("palettes")
    }

    /**
     * Writes one palette element with its guid, color_number and sku_guid attributes, optional
     * color lists, and optional supported patterns. Any Throwable is rethrown through
     * Exceptions.of.
     */
    fun writePalette(
            writer: XmlTemplateWriter,
            palette: YMKPrimitiveData.PaletteData,
            subDir: String
    ) {
        try {
            val guid = palette.guid
            // Colors are loaded, and both folders created, before the palette start tag is
            // written.
            val colors: List<YMKPrimitiveData.ColorData> = PanelDataCenter.getOrLoadMasks(
                    palette,
                    processGeneratorData.channelId
            )
            // No separator is inserted between processFolderPath and subDir, so processFolderPath
            // must already end with one. For example "/out/" plus "blush" gives "/out/blush/" and
            // "/out/blush/thumb/".
            val thumbDir = processGeneratorData.processFolderPath + subDir + "/"
            val colorThumbDir = thumbDir + "thumb" + "/"
            TemplateUtils.createFolder(thumbDir)
            TemplateUtils.createFolder(colorThumbDir)
            writer.writeStartTag("palette")
            writer.writeStringAttribute("guid", guid)
            writer.writeStringAttribute("color_number", palette.colorNumber)
            writer.writeStringAttribute("sku_guid", palette.skuGuid)

            // colorCount only decides whether the three lists appear; how many entries they hold
            // comes from the loaded colors. All three loop over the same list in the same order,
            // so the nth color, shimmer flag and intensity describe the same color.
            if (palette.colorCount > 0) {
                // colors
                writer.writeStartTag("colors")
                for (color in colors) {
                    writer.writeStartTag("color")
                    writer.writeText(TemplateUtils.getColorCode(color))
                    writer.writeEndTag("color")
                }
                writer.writeEndTag("colors")

                // is shimmer
                writer.writeStartTag("color_is_shimmers")
                for (color in colors) {
                    writer.writeStartTag("color_is_shimmer")
                    writer.writeText(if (color.isShimmer) "1" else "0")
                    writer.writeEndTag("color_is_shimmer")
                }
                writer.writeEndTag("color_is_shimmers")

                // shimmer intensity
                writer.writeStartTag("shimmer_intensities")
                for (color in colors) {
                    writer.writeStartTag("shimmer_intensity")
                    writer.writeIntText(color.shimmerIntensity)
                    writer.writeEndTag("shimmer_intensity")
                }
                writer.writeEndTag("shimmer_intensities")
            }

            // Supported patterns are found by palette guid in the channel's readable database, and
            // the section is omitted when none match.
            val patternPaletteInfos = PatternLookup.getPatternsForPalette(
                    YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
                    guid
            )
            if (CollectionUtils.isEmpty(patternPaletteInfos)
                    .not()
            ) {
                writeSupportedPatterns(writer, patternPaletteInfos)
            }
            writer.writeEndTag("palette")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * For each pattern this writes one or two pattern elements sharing the same pattern_guid; they
     * differ only in how many color references they carry.
     */
    fun writeSupportedPatterns(writer: XmlTemplateWriter, patterns: List<PatternData>) {
        writer.writeStartTag("supported_patterns")
        for (pattern in patterns) {
            val colorIndexes: Array<String>?

            colorIndexes = if (StringUtils2.isEmpty(pattern.paletteColorIndex)
                            .not()
            ) {
                // The string is trimmed of leading and trailing characters up to space, split on
                // commas, and trailing empty entries are dropped, so "0,2,5," gives ["0","2","5"].
                // Inner entries keep their spaces until writeColorReferences trims them.
                pattern.paletteColorIndex.trim { it <= ' ' }
                        .split(",".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()
            } else {
                null
            }
            // There is no emptiness check here because an empty string splits to [""], and
            // dropLastWhile removes that, leaving a size of 0.
            val colorIntensityRefs = pattern.colorIntensities.trim { it <= ' ' }
                    .split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            val shineIntensityRefs = pattern.shineIntensities.trim { it <= ' ' }
                    .split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            // Despite its name, this list holds reference counts, not intensities. It starts with
            // a single entry, the number of intensity values.
            val colorIntensities = arrayListOf(
                    colorIntensityRefs.size
            )

            // A second count is added only when no index list exists and the intensity count
            // differs from colorCount. For example, colorCount 3 with intensities "50,60" gives
            // counts [2,3], so two pattern elements are written: one with 2 references and one
            // with 3, whose third intensity falls back to "0".
            if(colorIndexes == null && colorIntensityRefs.size != pattern.colorCount) {
                colorIntensities.add(pattern.colorCount)
            }

            // One pattern element is written per count, each using the same index, intensity and
            // shine arrays.
            for (colorRef in colorIntensities) {
                writer.writeStartTag("pattern")
                writer.writeStringAttribute("pattern_guid", pattern.patternGuid)
                writeColorReferences(
                        writer,
                        colorRef,
                        colorIndexes,
                        colorIntensityRefs,
                        shineIntensityRefs
                )
                writer.writeEndTag("pattern")
            }
        }

        writer.writeEndTag("supported_patterns")
    }

    /**
     * Writes colorCount color_reference elements. Any position past the end of the given arrays
     * gets a fallback value instead of an index error.
     */
    @Throws(IOException::class)
    fun writeColorReferences(serializerHelper: XmlTemplateWriter, colorCount: Int,
                             colorIndexes: Array<String>?, colorIntensities: Array<String>,
                             shineIntensities: Array<String>) {
        serializerHelper.writeStartTag("color_references")

        for (i in 0 until colorCount) {
            serializerHelper.writeStartTag("color_reference")

            // Falls back to the position itself. For example, indexes ["4","7"] with colorCount 3
            // give "4", "7", "2".
            val index: String = if (colorIndexes != null && i < colorIndexes.size) {
                colorIndexes[i].trim { it <= ' ' }
            } else {
                i.toString()
            }

            serializerHelper.writeStringAttribute("palette_color_index", index)

            // A missing intensity is written as "0" rather than leaving the attribute out.
            val colorIntensity = if (i < colorIntensities.size) {
                colorIntensities[i].trim { it <= ' ' }
            } else {
                "0"
            }
            serializerHelper.writeStringAttribute("color_intensity", colorIntensity)

            // Shine is written only when its list is non-empty and exactly as long as the
            // intensity list; otherwise every reference omits it. Unlike index and intensity, the
            // shine value is written untrimmed.
            if (CollectionUtils.isEmpty(shineIntensities)
                            .not() && shineIntensities.size == colorIntensities.size && i < shineIntensities.size
            ) {
                serializerHelper.writeStringAttribute("shine_intensity", shineIntensities[i])
            }

            serializerHelper.writeEndTag("color_reference")
        }

        serializerHelper.writeEndTag("color_references")
    }

    /**
     * Writes a patterns element with one child per pattern, including its masks, and copies each
     * thumbnail into the thumb subfolder. The folders are created before the try block, so a
     * failure there is not passed through Exceptions.of.
     */
    fun writePatternList(writer: XmlTemplateWriter, patterns: Collection<YMKPrimitiveData.PatternData>, group: String, subFolder: String) {
        val os = processGeneratorData.processFolderPath + subFolder + "/"
        val thumb = os + "thumb" + "/"
        TemplateUtils.createFolder(os)
        TemplateUtils.createFolder(thumb)
        try {
            writer.writeStartTag("patterns")
            for (pattern in patterns) {
                // Details can be null, for example for a pattern missing from the database.
                // Without details, is_premium and is_nft are simply not written.
                val details = PatternRepository.getItemDetails(
                        YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
                        pattern.patternID
                )
                writer.writeStartTag("pattern")
                writer.writeStringAttribute("guid", pattern.patternID)
                writer.writeStringAttribute(
                        "thumbnail",
                        TemplateUtils.getThumbnailSrcPath(group, pattern.thumbnail)
                )
                val skuGuid = pattern.skuGuid

                if (StringUtils2.isEmpty(skuGuid)
                                .not()
                ) {
                    writer.writeStringAttribute("sku_guid", skuGuid)
                }

                TemplateUtils.copyFile(pattern.thumbnail, thumb)
                writer.writeStringAttribute(
                        "texture_supported_mode",
                        pattern.textureSupportedMode.value
                )
                writer.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.value)
                // Only a true flag is written, so "true" is the only value that can appear for
                // is_premium; false and missing look the same in the output.
                if (details != null && details.isPremium) {
                    writer.writeStringAttribute("is_premium", java.lang.String.valueOf(details.isPremium))
                }

                if (details != null && details.isNft) {
                    writer.writeStringAttribute("is_nft", java.lang.String.valueOf(details.isNft))
                }

                val patternId = pattern.patternID
                // Masks are copied into os itself, not into its thumb subfolder.
                writeMasks(writer, patternId, group, os)
                writer.writeEndTag("pattern")
            }
            writer.writeEndTag("patterns")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    /**
     * Writes pattern_mask, colored_mask and tattoo_mask in that fixed order. Each section is
     * skipped when it has no entries, and any Throwable is rethrown through Exceptions.of.
     */
    fun writeMasks(writer: XmlTemplateWriter, patternId: String, group: String, os: String) {
        try {
            writePatternMask(
                    writer,
                    patternId,
                    group,
                    os
            )
            writeColoredMasks(
                    writer,
                    patternId,
                    group,
                    os
            )
            writeTattooMasks(writer, patternId)
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    @Throws(IOException::class)
    fun writeColoredMasks(writer: XmlTemplateWriter, patternId: String, group: String, outdir: String) {
        // Colored masks are read by position: getMask(i) and getColors(i) with the same i belong
        // together.
        val coloredMasks =
                PanelDataCenter.getColoredMasks(
                        patternId,
                        processGeneratorData.channelId
                )

        // No colored_mask element is written when the pattern has no colored masks.
        if (coloredMasks.size() == 0) {
            return
        }

        writer.writeStartTag("colored_mask")
        for (i in 0 until coloredMasks.size()) {
            val maskData = coloredMasks.getMask(i)
            val colorMaskPath = maskData.maskPath
            val secondColorMaskPath = maskData.secondMaskPath

            // Each file is copied only when its path is non-empty, but the src and secondsrc
            // attributes are written either way.
            if (StringUtils2.isEmpty(colorMaskPath).not()) {
                TemplateUtils.copyFile(colorMaskPath, outdir)
            }

            if (StringUtils2.isEmpty(secondColorMaskPath).not()) {
                TemplateUtils.copyFile(secondColorMaskPath, outdir)
            }

            writer.writeStartTag("mask")
            writer.writeStringAttribute(
                    "src",
                    TemplateUtils.getMaskSrcPath(group, colorMaskPath)
            )
            writer.writeStringAttribute(
                    "secondsrc",
                    TemplateUtils.getMaskSrcPath(group, secondColorMaskPath)
            )
            writer.writeIntAttribute("eyewearwidth", maskData.eyewearWidth)
            // One variable is reused for all six anchors, written as left, left-top, left-bottom,
            // right, right-top, right-bottom.
            var point = maskData.anchorLeft
            writer.writePointAttribute("modelanchorleft", point)
            point = maskData.anchorLeftTop
            writer.writePointAttribute("modelanchorlefttop", point)

            point = maskData.anchorLeftBottom
            writer.writePointAttribute("modelanchorleftbottom", point)
            point = maskData.anchorRight
            writer.writePointAttribute("modelanchorright", point)
            point = maskData.anchorRightTop
            writer.writePointAttribute("modelanchorrighttop", point)
            point = maskData.anchorRightBottom
            writer.writePointAttribute("modelanchorrightbottom", point)
            writer.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.getThumbnailName(maskData.thumbnail)
            )

            // These color elements sit inside the mask element, after all of its attributes.
            val colors =
                    coloredMasks.getColors(i)
            for (color in colors) {
                writer.writeStartTag("color")
                val trimmedColor = TemplateUtils.getColorCode(color)
                writer.writeText(trimmedColor)
                writer.writeEndTag("color")
            }
            writer.writeEndTag("mask")
        }
        writer.writeEndTag("colored_mask")
    }

    fun writeTattooMasks(writer: XmlTemplateWriter, patternId: String) {
        // The tattoo_mask element appears only when getTattooMasks returns entries, and then holds
        // one mask element per entry.
        val tattooMasks = TemplateUtils.getTattooMasks(
                patternId,
                processGeneratorData.channelId
        )

        if (CollectionUtils.isEmpty(tattooMasks)) {
            return
        }

        try {
            writer.writeStartTag("tattoo_mask")
            for (tattooMask in tattooMasks) {
                writer.writeStartTag("mask")
                writer.writeEndTag("mask")
            }
            writer.writeEndTag("tattoo_mask")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }

    }

    /**
     * Writes one mask per pattern mask with src, modelanchorlefttop and position attributes,
     * copying each mask file into outdir.
     */
    @Throws(IOException::class)
    fun writePatternMask(writer: XmlTemplateWriter, patternId: String, group: String, outdir: String) {
        val masks =
                PanelDataCenter.getPatternMasks(patternId, processGeneratorData.channelId)
        if (CollectionUtils.isEmpty(masks)) {
            return
        }

        writer.writeStartTag("pattern_mask")
        for (mask in masks) {
            writer.writeStartTag("mask")
            val maskPath = mask.maskPath
            writer.writeStringAttribute(
                    "src",
                    TemplateUtils.getMaskSrcPath(group, maskPath)
            )
            TemplateUtils.copyFile(maskPath, outdir)
            writer.writePointAttribute("modelanchorlefttop", mask.anchorLeftTop)
            writer.writeStringAttribute("position", mask.position.toString()
                    .lowercase(Locale.US))
            writer.writeEndTag("mask")
        }
        writer.writeEndTag("pattern_mask")
    }

    /**
     * Wraps writeEffectParams in an effect element; any Throwable is rethrown through
     * Exceptions.of.
     */
    override fun writeAttributes(serializerHelper: XmlTemplateWriter) {
        try {
            serializerHelper.writeStartTag("effect")
            val effects = processGeneratorData.effects
            writeEffectParams(serializerHelper, effects)
            serializerHelper.writeEndTag("effect")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    fun writeEffectParams(writer: XmlTemplateWriter, effects: List<ZendeMex>) {
        try {
            // The first effect alone supplies effect_type, the global and brow settings, and the
            // lookParams key. Its iconPath is parsed as ColorSettings JSON and its thumbnailUrl as
            // BrowSettings JSON.
            val effect = effects[0]
            val colors = processGeneratorData.lookParams[effect.key]
            val colorSettings = ZendeMex.ColorSettings.fromJson(effect.iconPath)

            writer.writeStringElement("effect_type", effect.label)
            writer.writeIntElementIfSet("global_intensity", colorSettings.globalIntensity)

            val browSettings = ZendeMex.BrowSettings.fromJson(effect.thumbnailUrl)

            writer.writeIntElementIfSet("intensity", browSettings.intensity)
            writer.writeIntElementIfSet("hidden_intensity", browSettings.hiddenIntensity)
            writer.writeIntElementIfSet("radius", browSettings.radius)
            // These calls pass a comparison value: -1 for browdefinition and -1000 for the six
            // brow calls after it.
            writer.writeIntElementIfChanged("browdefinition", browSettings.browDefinition, -1)
            writer.writeIntElementIfChanged("browcurvature", browSettings.browCurvature, -1000)
            writer.writeIntElementIfChanged("browthickness", browSettings.browThickness, -1000)
            writer.writeIntElementIfChanged("browpositionx", browSettings.browPositionX, -1000)
            writer.writeIntElementIfChanged("browpositiony", browSettings.browPositionY, -1000)
            writer.writeIntElementIfChanged("browheadlocation", browSettings.browHeadLocation, -1000)
            writer.writeIntElementIfChanged("browtaillocation", browSettings.browTailLocation, -1000)
            writer.writeIntElementIfSet("colored_mask_index", colorSettings.coloredMaskIndex)
            writer.writeStringElement("position", colorSettings.position)
            writer.writeStringElement(
                    "foundation_intensity_mode",
                    colorSettings.foundationIntensityMode
            )

            if (CollectionUtils.isEmpty(effects)
                            .not()
            ) {
                // Effects are grouped by kind plus patternMaskIndex, and LinkedHashMap keeps the
                // order in which keys first appear. For example, effects with (A,0), (A,0), (B,1)
                // give "A,0" → [e1,e2] and "B,1" → [e3].
                val patternColorMap = LinkedHashMap<String, MutableList<ZendeMex>>()

                // keep the order
                for (e in effects) {
                    val settings = ZendeMex.ColorSettings.fromJson(e.iconPath)
                    val key = e.kind.toString() + "," + settings.patternMaskIndex
                    // Get-or-create: a new list is made the first time a key is seen, and the put
                    // afterwards is harmless for existing keys.
                    var list: MutableList<ZendeMex>? = patternColorMap[key]
                    if (list == null) {
                        list = ArrayList()
                    }
                    list.add(e)
                    patternColorMap[key] = list
                }

                // Colors are written before the patterns, and only when lookParams holds a
                // non-empty list for the first effect's key.
                if (!colors.isNullOrEmpty()) {
                    writeColors(
                            writer,
                            colors
                    )
                }

                writePatterns(writer, patternColorMap)
            }
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Each map key becomes one pattern element, and each effect under that key becomes one palette
     * element, preserving insertion order.
     */
    fun writePatterns(writer: XmlTemplateWriter, effects: LinkedHashMap<String, MutableList<ZendeMex>>) {
        writer.writeStartTag("patterns")
        for (patternKey in effects.keys) {
            writer.writeStartTag("pattern")
            val palettes =
                    effects[patternKey]
            // Splitting the key on commas only recovers kind and mask index correctly if the
            // kind's text contains no comma, since index 1 is taken as the mask index.
            val persMaskKey = patternKey.split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            writer.writeStringAttribute("pattern_guid", persMaskKey[0])
            writer.writeStringAttribute("pattern_mask_index", persMaskKey[1])
            writer.writeStartTag("palettes")
            // The value cannot be null here because every key was stored together with its list.
            for (effect in palettes!!) {
                writer.writeStartTag("palette")
                val colorSettings =
                        ZendeMex.ColorSettings.fromJson(effect.iconPath)
                writer.writeStringAttribute("palette_guid", colorSettings.paletteGuid)
                writer.writeIntAttribute(
                        "palette_color_index",
                        colorSettings.paletteColorIndex
                )
                writer.writeEndTag("palette")
            }

            writer.writeEndTag("palettes")
            writer.writeEndTag("pattern")
        }
        writer.writeEndTag("patterns")
    }

    /**
     * Writes four parallel lists (color, color_is_shimmer, shimmer_intensity, color_intensity)
     * from the same colors in the same order, so entry n of each describes the same look color.
     * Each color's text is its position with "00" prepended.
     */
    fun writeColors(writer: XmlTemplateWriter, colors: List<LookParams>) {
        writer.writeStartTag("colors")
        for (effectColor in colors) {
            writer.writeStartTag("color")
            writer.writeText("00" + effectColor.position)
            writer.writeEndTag("color")
        }
        writer.writeEndTag("colors")

        writer.writeStartTag("color_is_shimmers")
        for (effectColor in colors) {
            // dalveTro is parsed again on every pass. Invalid JSON throws JSONException, which
            // writeEffectParams rethrows.
            val isShimmer = JSONObject(effectColor.dalveTro).optBoolean("is_shimmer")
            writer.writeStringElement("color_is_shimmer", if (isShimmer) "1" else "0")
        }
        writer.writeEndTag("color_is_shimmers")

        writer.writeStartTag("shimmer_intensities")
        for (effectColor in colors) {
            // optDouble yields NaN when the key is missing, and Kotlin converts NaN.toInt() to 0.
            // In the same way, a missing is_shimmer reads as false and is written as "0".
            val shimmerIntensity = JSONObject(effectColor.dalveTro).optDouble("shimmer_intensity")
                    .toInt()
            writer.writeIntElementIfSet("shimmer_intensity", shimmerIntensity)
        }
        writer.writeEndTag("shimmer_intensities")

        writer.writeStartTag("color_intensities")
        for (effectColor in colors) {
            writer.writeStringElement("color_intensity", effectColor.coloringSection)
        }

        writer.writeEndTag("color_intensities")
    }

    /**
     * This constant is both the outer element name and, after effectTypeToEffectExportName, the
     * export folder name.
     */
    override val tagName: String
        get() = "face_contour_pattern"

    companion object {

    }

}
