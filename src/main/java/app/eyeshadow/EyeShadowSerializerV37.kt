/*
 * Writes the eye-shadow part of a makeup template as XML through an XmlTemplateWriter, taking
 * every input from the GeneratorData given to the constructor. writeTo emits an eye_shadow element
 * with a patterns list (only when patterns exist) and a palettes list, and copies mask and
 * thumbnail files into the process folder on the way. writeAttributes emits an effect element
 * built from the looks in effects: top-level settings from the first look, then per-look colors
 * and pattern/palette groups. Pattern and palette data come from PanelDataCenter, TemplateUtils
 * and the channel's YmkDatabase, all keyed by channelId. Most entry points rethrow any Throwable
 * through Exceptions.of.
 */
package app.eyeshadow

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.serializers.InvalidDataException

import app.zendemex.ZendeMex
import app.zendemex.LookParams
import app.ids.YmkDatabase
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import app.util.CollectionUtils
import app.util.Exceptions
import app.util.StringUtils2

import com.pf.common.utility.Log
import com.pf.ymk.model.YMKPrimitiveData

import makeup.pattern.PatternData
import makeup.pattern.PatternLookup
import makeup.pattern.PatternRepository

import org.json.JSONObject

import java.util.Locale

/**
 * Holds no state besides processGeneratorData. Its channelId selects the data source for every
 * lookup, and its processFolderPath is the root for every copied file.
 */
class EyeShadowSerializerV37(
    @JvmField val processGeneratorData: TemplateUtils.GeneratorData
) : TemplateSerializer {

    /**
     * The version is fixed at 37.0f and isSupported is always true, whatever the data.
     */
    override val version: Float
        get() = 37.0f

    override val isSupported: Boolean
        get() = true

    override val tagName: String
        get() = "eye_shadow"

    /**
     * The effect element encloses whatever serializeEffect writes. When effects is empty,
     * serializeEffect writes nothing, so the effect element is left empty.
     */
    override fun writeAttributes(serializerHelper: XmlTemplateWriter) {
        try {
            val tag = "effect"
            serializerHelper.writeStartTag(tag)
            val zendeMex = processGeneratorData.effects
            serializeEffect(serializerHelper, zendeMex)
            serializerHelper.writeEndTag(tag)
        } catch (t: Throwable) {
            // Any failure, checked or not, leaves this method as whatever Exceptions.of builds
            // from it. The end tag is then never written.
            throw Exceptions.of(t)
        }
    }

    /**
     * The tag name "eye_shadow" serves two purposes: it is the element name, and it is the key
     * used to derive the export directory name.
     */
    override fun writeTo(serializerHelper: XmlTemplateWriter) {
        val tag = this.tagName
        serializerHelper.writeStartTag(tag)

        val patterns = processGeneratorData.patterns
        // The patterns element is skipped entirely when there are no patterns. The palettes
        // element below is always written, even when it is empty.
        if (!CollectionUtils.isEmpty(patterns)) {
            val thumbnailRelDir = TemplateUtils.effectTypeToEffectExportName(tag)
            serializePatternList(serializerHelper, patterns, tag, thumbnailRelDir)
        }

        val palettes = processGeneratorData.palettes
        // This is the same export name as thumbnailRelDir, so palette folders and pattern files
        // land under one directory.
        val relDir2 = TemplateUtils.effectTypeToEffectExportName(tag)
        serializePalettes(serializerHelper, palettes, relDir2)

        serializerHelper.writeEndTag(tag)
    }

    /**
     * Writes nothing when the pattern has no colored masks, so no empty colored_mask element
     * appears. Each mask copies its existing image files into outDir, writes its anchors and
     * thumbnail as attributes, and then writes one color child per color.
     */
    fun serializeColoredMasks(
        xml: XmlTemplateWriter,
        patternGuid: String,
        thumbnailRelDir: String,
        outDir: String
    ) {
        val coloredMasks = PanelDataCenter.getColoredMasks(patternGuid, processGeneratorData.channelId)
        if (coloredMasks.size() == 0) {
            return
        }

        val tag = "colored_mask"
        xml.writeStartTag(tag)

        for (i in 0 until coloredMasks.size()) {
            val mask = coloredMasks.getMask(i)
            val src = mask.src
            val secondSrc = mask.secondSrc
            // Copies happen only for a non-empty src or secondSrc. The src and secondsrc
            // attributes below are written either way.
            if (!StringUtils2.isNullOrEmpty(src)) {
                TemplateUtils.copyFileInto(src, outDir)
            }
            if (!StringUtils2.isNullOrEmpty(secondSrc)) {
                TemplateUtils.copyFileInto(secondSrc, outDir)
            }

            val maskTag = "mask"
            xml.writeStartTag(maskTag)

            xml.writeStringAttribute(
                "src",
                TemplateUtils.relativePath(thumbnailRelDir, src))
            xml.writeStringAttribute("secondsrc", TemplateUtils.relativePath(thumbnailRelDir, secondSrc))
            xml.writeIntAttribute("eyewearwidth", mask.eyeWearWidth)
            xml.writePointAttribute("modelanchorleft", mask.anchorLeft)
            xml.writePointAttribute("modelanchorlefttop", mask.anchorLeftTop)
            xml.writePointAttribute("modelanchorleftbottom", mask.anchorLeftBottom)
            xml.writePointAttribute("modelanchorright", mask.anchorRight)
            xml.writePointAttribute("modelanchorrighttop", mask.anchorRightTop)
            xml.writePointAttribute("modelanchorrightbottom", mask.anchorRightBottom)
            xml.writeStringAttribute("thumbnail", TemplateUtils.thumbnailName(mask.thumbnail))

            // Colors are fetched by the same index as the mask, so the color list at position i
            // belongs to mask i.
            val colors = coloredMasks.getColors(i)
            for (color in colors) {
                val colorTag = "color"
                xml.writeStartTag(colorTag)
                val colorStr = TemplateUtils.getColorCode(color)
                xml.writeText(colorStr)
                xml.writeEndTag(colorTag)
            }

            xml.writeEndTag("mask")
        }

        xml.writeEndTag(tag)
    }

    /**
     * Writes four parallel lists with one entry per LookParams, in list order, so the nth entry of
     * each list describes the same look. A color is "00" followed by position, so a position of
     * "A1B2C3" is written as "00A1B2C3".
     */
    fun serializeColors(xml: XmlTemplateWriter, params: List<LookParams>) {
        // color
        xml.writeStartTag("colors")
        for (lp in params) {
            xml.writeStartTag("color")
            xml.writeText("00" + lp.position)
            xml.writeEndTag("color")
        }
        xml.writeEndTag("colors")

        // color is shimmer
        xml.writeStartTag("color_is_shimmers")
        for (lp in params) {
            // Each list re-parses dalveTro, so a dalveTro that is not valid JSON makes JSONObject
            // throw here. A missing is_shimmer reads as false and is written as "0".
            val dalveTroJson = JSONObject(lp.dalveTro)
            val isShimmer = dalveTroJson.optBoolean("is_shimmer")
            xml.writeStringElement("color_is_shimmer", if (isShimmer) "1" else "0")
        }
        xml.writeEndTag("color_is_shimmers")

        // shimmer intensity
        xml.writeStartTag("shimmer_intensities")
        for (lp in params) {
            val dalveTroJson = JSONObject(lp.dalveTro)
            // optDouble returns NaN when shimmer_intensity is missing, and NaN.toInt() is 0. A
            // present value is truncated toward zero, so 45.7 becomes 45.
            val shimmerIntensity = dalveTroJson.optDouble("shimmer_intensity").toInt()
            xml.writeIntElementIfSet("shimmer_intensity", shimmerIntensity)
        }
        xml.writeEndTag("shimmer_intensities")

        // color intensity
        xml.writeStartTag("color_intensities")
        for (lp in params) {
            // coloringSection is written unchanged as the color intensity text.
            xml.writeStringElement("color_intensity", lp.coloringSection)
        }
        xml.writeEndTag("color_intensities")
    }

    /**
     * Returns without writing when colorLooks is empty. The first look supplies the top-level
     * elements: its iconPath is parsed as ColorSettings JSON, its thumbnailUrl as BrowSettings
     * JSON, and its key selects the LookParams list. The colors list follows, then every look is
     * grouped into the patterns element.
     */
    fun serializeEffect(writer: XmlTemplateWriter, colorLooks: List<ZendeMex>) {
        try {
            if (CollectionUtils.isEmpty(colorLooks)) {
                return
            }
            val mainLook = colorLooks[0]
            // lookParams can be null when no entry exists for the main look's key. In that case
            // the colors block below is skipped.
            val lookParams = processGeneratorData.lookParams[mainLook.key]
            val colorSettings = ZendeMex.ColorSettings.fromJson(mainLook.iconPath)

            val patternGuid = mainLook.kind
            val paletteGuid = colorSettings.paletteGuid

            writer.writeStringElement("effect_type", mainLook.label)
            writer.writeStringElement("pattern_guid", patternGuid)
            writer.writeStringElement("palette_guid", paletteGuid)

            val browSettings = ZendeMex.BrowSettings.fromJson(mainLook.thumbnailUrl)
            writer.writeIntElementIfSet("intensity", browSettings.intensity)
            writer.writeIntElementIfSet("hidden_intensity", browSettings.hiddenIntensity)
            writer.writeIntElementIfSet("radius", browSettings.radius)

            // Each brow value is passed with its own default: -1 for browdefinition and -1000 for
            // the other brow fields.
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
                colorSettings.getFoundationIntensityMode())

            if (!CollectionUtils.isEmpty(colorLooks)) {
                // Groups looks by "kind,patternMaskIndex". LinkedHashMap keeps keys in first-seen
                // order and looks in list order. For example, looks with kinds and indices (P,0),
                // (P,1), (P,0) give "P,0" holding looks one and three, then "P,1" holding look
                // two.
                val patternToPalettes = LinkedHashMap<String, MutableList<ZendeMex>>()
                for (look in colorLooks) {
                    val patternMaskIndex =
                        ZendeMex.ColorSettings.fromJson(look.iconPath).patternMaskIndex
                    val key = look.kind + "," + patternMaskIndex
                    var list = patternToPalettes[key]
                    if (list == null) {
                        list = ArrayList()
                    }
                    list.add(look)
                    patternToPalettes[key] = list
                }

                // The colors block is written before the patterns element and only for a non-empty
                // LookParams list. It describes the main look's parameters, not each group.
                if (lookParams != null && !lookParams.isEmpty()) {
                    serializeColors(writer, lookParams)
                }

                serializePatternGroups(writer, patternToPalettes)
            }
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Turns each grouping key back into its parts by splitting on commas: token 0 is the pattern
     * guid and token 1 is the mask index, both written as attributes. The method depends on the
     * "kind,patternMaskIndex" format that serializeEffect builds.
     */
    fun serializePatternGroups(
        writer: XmlTemplateWriter,
        patternPalettes: LinkedHashMap<String, MutableList<ZendeMex>>
    ) {
        val tag = "patterns"
        writer.writeStartTag(tag)

        for (patternDesc in patternPalettes.keys) {
            val patternTag = "pattern"
            writer.writeStartTag(patternTag)

            val palettes = patternPalettes[patternDesc]
            var tokens = patternDesc.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var patternGuid = tokens[0]
            writer.writeStringAttribute("pattern_guid", patternGuid)

            tokens = patternDesc.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val patternMaskIndex = tokens[1]
            writer.writeStringAttribute("pattern_mask_index", patternMaskIndex)

            val palettesTag = "palettes"
            writer.writeStartTag(palettesTag)

            // The !! holds because every key being iterated was read from this same map.
            for (look in palettes!!) {
                val paletteTag = "palette"
                writer.writeStartTag(paletteTag)

                // iconPath is parsed again for each look to get that look's palette guid and
                // palette color index.
                val colorSettings = ZendeMex.ColorSettings.fromJson(look.iconPath)
                val paletteGuid = colorSettings.paletteGuid
                writer.writeStringAttribute("palette_guid", paletteGuid)

                val paletteColorIndex = colorSettings.paletteColorIndex
                writer.writeIntAttribute("palette_color_index", paletteColorIndex)

                writer.writeEndTag(paletteTag)
            }

            writer.writeEndTag(palettesTag)

            writer.writeEndTag(patternTag)
        }

        writer.writeEndTag(tag)
    }

    /**
     * Mask sections are written in a fixed order: pattern_mask, then colored_mask, then
     * tattoo_mask. Each section is skipped when the pattern has no masks of that kind.
     */
    fun serializeMasksForPattern(
        xml: XmlTemplateWriter,
        patternGuid: String,
        thumbnailRelDir: String,
        outDir: String
    ) {
        try {
            serializePatternMasks(xml, patternGuid, thumbnailRelDir, outDir)
            serializeColoredMasks(xml, patternGuid, thumbnailRelDir, outDir)
            serializeTattooMasks(xml, patternGuid, thumbnailRelDir, outDir)
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Creates the output folder processFolderPath + relDir + "/" and its thumb subfolder before
     * writing. For example, "/tmp/p/" and "eye" give "/tmp/p/eye/" and "/tmp/p/eye/thumb/". The
     * palette element then holds the color lists and the supported patterns read from the
     * channel's database.
     */
    fun serializePalette(
        xml: XmlTemplateWriter,
        palette: YMKPrimitiveData.PaletteData,
        relDir: String
    ) {
        try {
            val guid = palette.guid
            val colors = PanelDataCenter.getOrLoadMasks(palette, processGeneratorData.channelId)
            val out = processGeneratorData.processFolderPath + relDir + "/"
            val outThumbDir = out + "thumb/"
            TemplateUtils.ensureDirectory(out)
            TemplateUtils.ensureDirectory(outThumbDir)

            var tag = "palette"
            xml.writeStartTag(tag)
            xml.writeStringAttribute("guid", guid)
            xml.writeStringAttribute("color_number", palette.colorNumber)
            xml.writeStringAttribute("sku_guid", palette.skuGuid)

            // The three color lists are gated on colorCount, not on the size of the loaded colors,
            // and they share one iteration order. This keeps entry n of each list on the same
            // color.
            if (palette.colorCount > 0) {
                // color
                xml.writeStartTag("colors")
                for (color in colors) {
                    xml.writeStartTag("color")
                    xml.writeText(TemplateUtils.getColorCode(color))
                    xml.writeEndTag("color")
                }
                xml.writeEndTag("colors")

                // color is shimmer
                xml.writeStartTag("color_is_shimmers")
                for (color in colors) {
                    xml.writeStartTag("color_is_shimmer")
                    xml.writeText(if (color.isShimmer) "1" else "0")
                    xml.writeEndTag("color_is_shimmer")
                }
                xml.writeEndTag("color_is_shimmers")

                // shimmer intensity
                xml.writeStartTag("shimmer_intensities")
                for (color in colors) {
                    xml.writeStartTag("shimmer_intensity")
                    xml.writeIntText(color.shimmerIntensity)
                    xml.writeEndTag("shimmer_intensity")
                }
                xml.writeEndTag("shimmer_intensities")
            }

            val localDB = YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId)
            // The supported_patterns element is omitted when the database returns no patterns for
            // this palette guid.
            val patterns = PatternLookup.getPatternsForPalette(localDB, guid)
            if (!CollectionUtils.isEmpty(patterns)) {
                serializePaletteSupportedPattern(xml, patterns)
            }

            tag = "palette"
            xml.writeEndTag(tag)
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Writes the palettes element even for an empty collection. Each palette goes through
     * serializePalette with the same relDir.
     */
    fun serializePalettes(
        xml: XmlTemplateWriter,
        palettes: Collection<YMKPrimitiveData.PaletteData>,
        relDir: String
    ) {
        val tag = "palettes"
        xml.writeStartTag(tag)

        for (palette in palettes) {
            serializePalette(xml, palette, relDir)
        }

        xml.writeEndTag(tag)
    }

    /**
     * For each PatternData, splits the comma lists after trimming characters up to and including
     * space from both ends. A trailing comma leaves no empty token, so "50,60," gives ["50","60"].
     * Tokens are not trimmed individually here: indexes and intensities are trimmed later in
     * serializeColorReferences, while shine values are not.
     */
    fun serializePaletteSupportedPattern(writer: XmlTemplateWriter, patterns: List<PatternData>) {
        val tag = "supported_patterns"
        writer.writeStartTag(tag)
        for (info in patterns) {
            var paletteColorIndexes: Array<String>? = null
            if (!StringUtils2.isNullOrEmpty(info.paletteColorIndex)) {
                paletteColorIndexes = info.paletteColorIndex.trim { it <= ' ' }.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            }
            var colorIntensities: Array<String> = emptyArray()
            if (!StringUtils2.isNullOrEmpty(info.colorIntensities)) {
                colorIntensities = info.colorIntensities.trim { it <= ' ' }.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            }
            var shineIntensities: Array<String> = emptyArray()
            if (!StringUtils2.isNullOrEmpty(info.shineIntensities)) {
                shineIntensities = info.shineIntensities.trim { it <= ' ' }.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            }

            val patternId = info.patternId

            // Missing shine intensities are only logged. Rows are still written, just without
            // shine_intensity.
            if (StringUtils2.isNullOrEmpty(info.shineIntensities)) {
                Log.debug(TAG, "[EyeShadowSerializerV37 serializePaletteSupportedPattern] - Empty shineIntensities for:\npaletteGUID: ${info.paletteGuid}\npatternGUID: ${info.patternGuid}")
            }

            // One row per color intensity; without explicit palette color indexes,
            // another row for the palette's color count when it differs
            val rowCounts = ArrayList<Int>()
            // Works out the row counts. For example, intensities "50,60" with colorCount 3 and no
            // paletteColorIndex give rows of 2 and 3, so two pattern elements are written. If
            // paletteColorIndex is set, or colorCount is 2, only the row of 2 is written.
            rowCounts.add(colorIntensities.size)
            if (paletteColorIndexes != null || colorIntensities.size == info.colorCount) {
            } else {
                rowCounts.add(info.colorCount)
            }

            // This check runs before any pattern element for the current entry is written, but
            // entries handled earlier are already in the output. serializePalette rethrows the
            // exception through Exceptions.of.
            if (colorIntensities.isEmpty()) {
                throw InvalidDataException("[EyeShadowSerializerV37 serializePaletteSupportedPattern] - Empty color intensities for:\npaletteGUID: ${info.paletteGuid}\npatternGUID: ${info.patternGuid}")
            }

            // Each row repeats the same pattern_guid and differs only in how many color_reference
            // entries it holds.
            for (count in rowCounts) {
                writer.writeStartTag("pattern")
                writer.writeStringAttribute("pattern_guid", info.patternGuid)
                serializeColorReferences(
                    writer,
                    patternId, count, paletteColorIndexes,
                    colorIntensities, shineIntensities)
                writer.writeEndTag("pattern")
            }
        }
        writer.writeEndTag(tag)
    }

    /**
     * The folders are created outside the try, so failures there are not passed through
     * Exceptions.of. For each pattern, this method reads premium and NFT details from the
     * database, writes the pattern attributes, copies the thumbnail into out/thumb/, and then
     * writes the pattern's masks. Thumbnail and mask paths are made relative to relPrefix, while
     * files are copied under relDir.
     */
    fun serializePatternList(
        xml: XmlTemplateWriter,
        patterns: Collection<YMKPrimitiveData.PatternData>,
        relPrefix: String,
        relDir: String
    ) {
        val out = processGeneratorData.processFolderPath + relDir + "/"
        val outThumb = out + "thumb/"
        TemplateUtils.ensureDirectory(out)
        TemplateUtils.ensureDirectory(outThumb)
        try {
            xml.writeStartTag("patterns")
            for (pattern in patterns) {
                val patternDetails = PatternRepository.getItemDetails(
                    YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
                    pattern.patternID)

                xml.writeStartTag("pattern")
                xml.writeStringAttribute("guid", pattern.patternID)
                xml.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.thumbnailPath(relPrefix, pattern.thumbnailFile))
                val sku = pattern.skuGuid
                if (!StringUtils2.isNullOrEmpty(sku)) {
                    xml.writeStringAttribute("sku_guid", sku)
                }


                TemplateUtils.copyFileInto(pattern.thumbnailFile, outThumb)

                xml.writeStringAttribute("texture_supported_mode", pattern.textureSupportedMode.toAttributeValue())
                xml.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.toAttributeValue())
                // is_premium and is_nft are written only when true, and then always as "true".
                // Missing details omit both.
                if (patternDetails != null && patternDetails.isPremium) {
                    xml.writeStringAttribute("is_premium", patternDetails.isPremium.toString())
                }
                if (patternDetails != null && patternDetails.isNft) {
                    xml.writeStringAttribute("is_nft", patternDetails.isNft.toString())
                }

                val patternGuid = pattern.patternID
                // relPrefix becomes the base for the mask src attributes, and out becomes the
                // folder the mask files are copied into.
                serializeMasksForPattern(xml, patternGuid, relPrefix, out)
                xml.writeEndTag("pattern")
            }
            xml.writeEndTag("patterns")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Writes colorCount references. Each one takes its palette index from colorIndexes when
     * present (otherwise i) and its intensity from colorIntensities (otherwise "0"). For example,
     * a count of 3 with intensities ["50","60"] and no indexes gives (0,50), (1,60) and (2,0).
     */
    fun serializeColorReferences(
        serializerHelper: XmlTemplateWriter,
        colorReferencesId: String,
        colorCount: Int,
        colorIndexes: Array<String>?,
        colorIntensities: Array<String>,
        shineIntensities: Array<String>
    ) {
        serializerHelper.writeStartTag("color_references")
        serializerHelper.writeStringAttribute("id", colorReferencesId)
        for (i in 0 until colorCount) {
            serializerHelper.writeStartTag("color_reference")
            val ccIdx = if (colorIndexes != null && i < colorIndexes.size) colorIndexes[i].trim { it <= ' ' } else i.toString()
            serializerHelper.writeStringAttribute("palette_color_index", ccIdx)
            val intensity = if (i < colorIntensities.size) colorIntensities[i].trim { it <= ' ' } else "0"
            serializerHelper.writeStringAttribute(
                "color_intensity",
                intensity)
            // Shine is written only when its list matches colorIntensities in length. With two of
            // each and a count of 3, only the first two references get shine_intensity.
            if (!CollectionUtils.isEmpty(shineIntensities) && shineIntensities.size == colorIntensities.size
                && i < shineIntensities.size) {
                serializerHelper.writeStringAttribute(
                    "shine_intensity",
                    shineIntensities[i])
            }
            serializerHelper.writeEndTag("color_reference")
        }
        serializerHelper.writeEndTag("color_references")
    }

    /**
     * Returns without writing when the pattern has no masks. Otherwise each mask writes its four
     * eye points and a relative src, and its image is copied into outDir.
     */
    fun serializePatternMasks(
        xml: XmlTemplateWriter,
        patternId: String,
        thumbnailRelDir: String,
        outDir: String
    ) {
        val maskList = PanelDataCenter.getPatternMasks(patternId, processGeneratorData.channelId)
        if (CollectionUtils.isEmpty(maskList)) {
            return
        }

        val tag = "pattern_mask"
        xml.writeStartTag(tag)

        for (mask in maskList) {
            val maskTag = "mask"
            xml.writeStartTag(maskTag)
            xml.writePointAttribute("eyebottom", mask.eyebottom)
            xml.writePointAttribute("eyeleft", mask.eyeleft)
            xml.writePointAttribute("eyeright", mask.eyeright)
            xml.writePointAttribute("eyetop", mask.eyetop)
            val src = mask.src
            xml.writeStringAttribute("src", TemplateUtils.relativePath(thumbnailRelDir, src))
            TemplateUtils.copyFileInto(src, outDir)
            xml.writeEndTag(maskTag)
        }

        xml.writeEndTag(tag)
    }

    /**
     * Tattoo masks come from TemplateUtils, keyed by pattern id and channel. The position
     * attribute is left out when it is NONE. Side and blend mode are always written.
     */
    fun serializeTattooMasks(
        xml: XmlTemplateWriter,
        patternId: String,
        thumbnailRelDir: String,
        outDir: String
    ) {
        val maskList = TemplateUtils.getTattooMasks(patternId, processGeneratorData.channelId)
        if (CollectionUtils.isEmpty(maskList)) {
            return
        }
        try {
            xml.writeStartTag("tattoo_mask")
            for (mask in maskList) {
                xml.writeStartTag("mask")
                xml.writePointAttribute("eyetop", mask.eyeTop)
                xml.writePointAttribute("eyeleft", mask.eyeLeft)
                xml.writePointAttribute("eyeright", mask.eyeRight)
                xml.writePointAttribute("eyebottom", mask.eyeBottom)
                if (mask.position !== PanelDataCenter.TattooMask.TattooPosition.NONE) {
                    xml.writeStringAttribute("position", mask.position.name.lowercase(Locale.US))
                }
                xml.writeStringAttribute("side", mask.eyeShadowSide.name.lowercase(Locale.US))
                xml.writeStringAttribute(
                    "blend_mode",
                    mask.blendMode.name.lowercase(Locale.US))
                xml.writeStringAttribute("intensity", mask.opacity.toString())
                // The mask guid is used as the source path both for the src attribute and for the
                // file copy.
                val src = mask.guid
                xml.writeStringAttribute("src", TemplateUtils.relativePath(thumbnailRelDir, src))
                TemplateUtils.copyFileInto(src, outDir)
                xml.writeEndTag("mask")
            }
            xml.writeEndTag("tattoo_mask")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    companion object {
        /**
         * Used only as the tag for the debug log in serializePaletteSupportedPattern.
         */
        private const val TAG = "EyeShadowSerializerV37"
    }
}
