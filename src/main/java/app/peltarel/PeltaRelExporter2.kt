/*
 * Serializes hair-dye template data from a TemplateUtils.GeneratorData into XML through an
 * XmlTemplateWriter, and copies the pattern thumbnails and mask files that the XML refers to into
 * the process folder. writeTo emits the hair_dye element with a pattern list, where each pattern
 * is followed by its pattern, colored and tattoo masks, and then the palettes, each listing its
 * colors and the supported patterns read from the database for that palette. writeAttributes
 * separately emits an effect element built from the first effect's settings, plus ombre settings
 * that group all effects by pattern and mask index. Database reads go through YmkDatabase for the
 * generator data's channelId, and several writers rethrow any Throwable through Exceptions.of.
 */
package app.peltarel

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import app.zendemex.ZendeMex
import app.zendemex.LookParams
import com.google.common.base.Joiner
import com.google.common.collect.Lists
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.TemplateConsts
import app.util.CollectionUtils
import app.util.Exceptions
import app.util.StringUtils2
import app.ids.YmkDatabase
import java.io.IOException
import makeup.look.LookRepository
import org.json.JSONObject
import com.google.gson.JsonObject
import makeup.pattern.PatternData
import makeup.pattern.PatternLookup
import makeup.pattern.PatternRepository
import peltarel.PatternIdUtils
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter

/**
 * The constructor's generator data is the only state: the writers read its patterns, effects,
 * palettes, lookParams, channelId or processFolderPath, and no field of this class changes between
 * calls.
 */
class PeltaRelExporter2(@JvmField val processGeneratorData: TemplateUtils.GeneratorData) : TemplateSerializer {
    override val version: Float
        get() = 45.0f
    override val tagName: String
        get() = "hair_dye"
    override val isSupported: Boolean
        get() {
            // True when the first pattern has one of three pattern types, or else when any
            // effect's category passes PatternIdUtils.isEffectPattern; empty patterns and empty
            // effects give false.
            var isSinglePigmentExported = false
            if (!CollectionUtils.isEmpty(processGeneratorData.patterns)) {
                // Only the first pattern is checked, e.g. patterns starting with TWO_COLOR_PIGMENT
                // count as supported whatever the later entries are.
                val patternData = processGeneratorData.patterns[0]
                isSinglePigmentExported =
                    (patternData.type == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE
                            || patternData.type == YMKPrimitiveData.PeltaRelPatternType.TWO_COLOR_PIGMENT
                            || patternData.type == YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS)
            }
            if (isSinglePigmentExported) {
                return true
            }
            // Effects are scanned only when the pattern check failed, and the first matching
            // category returns at once.
            if (!CollectionUtils.isEmpty(processGeneratorData.effects)) {
                for (effect in processGeneratorData.effects) {
                    if (PatternIdUtils.isEffectPattern(effect.category)) {
                        return true
                    }
                }
            }
            return false
        }

    companion object {}

    override fun writeAttributes(serializerHelper: XmlTemplateWriter) {
        try {
            // The effect element is opened first so that everything writeEffect and
            // writeOmbreSettings emit lands inside it; writeEffect reads effects[0], so an empty
            // effects list throws and the throwable is rethrown through Exceptions.of.
            serializerHelper.writeStartTag("effect")
            val effects = processGeneratorData.effects
            writeEffect(serializerHelper, effects)

            serializerHelper.writeEndTag("effect")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    @Throws(IOException::class)
    override fun writeTo(serializerHelper: XmlTemplateWriter) {
        // The element name doubles as the folder argument of writePatternList and, through
        // effectTypeToEffectExportName, as the source of the directory name under
        // processFolderPath.
        val tagName = tagName
        serializerHelper.writeStartTag(tagName)
        // With no patterns, no patterns element is written at all, while the palettes element is
        // always written, and is empty when there are no palettes.
        if (!CollectionUtils.isEmpty(processGeneratorData.patterns)) {
            val patterns = processGeneratorData.patterns
            val type = TemplateUtils.effectTypeToEffectExportName(tagName)
            writePatternList(serializerHelper, patterns, tagName, type)
        }
        val palettes = processGeneratorData.palettes
        writePalettes(serializerHelper, palettes)
        serializerHelper.writeEndTag(tagName)
    }

    // A single-color pattern is exported together with the full one-color pattern
    // using 60 shine and 50 color intensity.
    fun wrapSinglePattern(patternPaletteInfos: List<PatternData>): List<PatternData> {
        // The input list itself is returned unchanged unless it holds exactly one pattern whose
        // guid PatternIdUtils.isSingleColorPattern accepts; only then is a new two-entry list
        // built.
        var result = patternPaletteInfos
        if (CollectionUtils.isEmpty(patternPaletteInfos) || patternPaletteInfos.size != 1) {
            return result
        }
        val patternId = patternPaletteInfos[0].patternGuid
        if (PatternIdUtils.isSingleColorPattern(patternId)) {
            result = ArrayList()
            result.add(patternPaletteInfos[0])
            // The shine value is stored as the JSON string "60", and the added entry copies the
            // palette guid, source and color count of the original, so it refers to the same
            // palette.
            val builder = JsonObject()
            builder.addProperty("shine_intensities", "60")
            val params = PatternData.PatternParams(builder, false)
            val singlePatternData: PatternData = PatternData(
                "peltarel_pattern_one_color_full",
                patternPaletteInfos[0].paletteGuid,
                "0",
                patternPaletteInfos[0].source,
                patternPaletteInfos[0].colorCount,
                "50",
                "",
                "",
                params
            )
            result.add(singlePatternData)
        }

        return result
    }

    // A single one-color ombre pattern is exported together with the full one-color pattern.
    fun addFullColorPattern(patterns: List<YMKPrimitiveData.PatternData>): Collection<YMKPrimitiveData.PatternData> {
        // Any list that is empty, longer than one or not a one-color ombre comes back as the same
        // instance; when PanelDataCenter has no full pattern for this channel, the new list holds
        // only the original pattern.
        var result = patterns
        if (!CollectionUtils.isEmpty(patterns)) {
            if (patterns.size == 1) {
                if (YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE == patterns[0].type) {
                    result = ArrayList()
                    result.add(patterns[0])
                    val patternInfo = PanelDataCenter.getPatternInfo(
                        "peltarel_pattern_one_color_full", processGeneratorData.channelId
                    )
                    if (patternInfo != null) {
                        result.add(patternInfo)
                    }
                }
            }
        }

        return result
    }

    @Throws(IOException::class)
    fun writeColoredMasks(
        writer: XmlTemplateWriter,
        masksSourcePath: String,
        maskRelativePath: String,
        masksDestinationPath: String
    ) {
        // Masks are looked up by masksSourcePath, which writePatternList passes as the pattern id,
        // for the generator's channel; with zero masks no colored_mask element is written.
        val colorMasks = PanelDataCenter.getColoredMasks(
            masksSourcePath,
            processGeneratorData.channelId
        )
        if (colorMasks.size() == 0) {
            return
        }
        writer.writeStartTag("colored_mask")
        val masks = colorMasks.size()
        for (i in 0 until masks) {
            val mask = colorMasks.getMask(i)
            val fileSrc = mask.src
            val secondWearver = mask.secondSrc
            // Each file is copied only when its path is non-empty, yet both the src and secondsrc
            // attributes are written for every mask, built from maskRelativePath and the source
            // path.
            if (!StringUtils2.isEmpty(fileSrc)) {
                TemplateUtils.copyToDir(fileSrc, masksDestinationPath)
            }
            if (!StringUtils2.isEmpty(secondWearver)) {
                TemplateUtils.copyToDir(secondWearver, masksDestinationPath)
            }
            writer.writeStartTag("mask")
            writer.writeStringAttribute("src", TemplateUtils.relativePath(maskRelativePath, fileSrc))
            writer.writeStringAttribute("secondsrc", TemplateUtils.relativePath(maskRelativePath, secondWearver))
            writer.writeIntAttribute("eyewearwidth", mask.eyewearWidth)

            val anchorLeft = mask.anchorLeft
            writer.writePointAttribute("modelanchorleft", anchorLeft)

            val anchorLeftTop = mask.anchorLeftTop
            writer.writePointAttribute("modelanchorlefttop", anchorLeftTop)

            val anchorLeftBottom = mask.anchorLeftBottom
            writer.writePointAttribute("modelanchorleftbottom", anchorLeftBottom)

            val anchorRight = mask.anchorRight
            writer.writePointAttribute("modelanchorright", anchorRight)

            val anchorRightTop = mask.anchorRightTop
            writer.writePointAttribute("modelanchorrighttop", anchorRightTop)

            val anchorRightBottom = mask.anchorRightBottom
            writer.writePointAttribute("modelanchorrightbottom", anchorRightBottom)

            val thumbnail = mask.thumbnail
            // Unlike writePatternMasks, which writes the thumbnail as stored, here the thumbnail
            // goes through TemplateUtils.toExportPath.
            writer.writeStringAttribute("thumbnail", TemplateUtils.toExportPath(thumbnail))

            // getColors(i) gives the colors of the same mask index, each written as its own color
            // element in list order after TemplateUtils.getColorCode.
            for (color in colorMasks.getColors(i)) {
                writer.writeStartTag("color")
                val colorCode = TemplateUtils.getColorCode(color)
                writer.writeText(colorCode)
                writer.writeEndTag("color")
            }
            writer.writeEndTag("mask")
        }
        writer.writeEndTag("colored_mask")
    }

    fun writeColorAttributes(writer: XmlTemplateWriter, list: List<LookParams>) {
        // Writes three parallel lists over the same look params in the same order, so the n-th
        // color, shine and color intensity entries all belong to the same look.
        writer.writeStartTag("colors")
        for (color in list) {
            writer.writeStartTag("color")
            // The position is prefixed with two zeros as text, e.g. position 3 gives 003 and
            // position 12 gives 0012.
            writer.writeText("00" + color.position)
            writer.writeEndTag("color")
        }
        writer.writeEndTag("colors")

        writer.writeStartTag("shine_intensities")
        for (color in list) {
            // A malformed dalveTro makes the JSONObject constructor throw. A missing shine_intensity
            // gives NaN from optDouble, and NaN.toInt() is 0, so 0 is what gets passed on.
            val shineJson = JSONObject(color.dalveTro)
            writer.writeIntElementIfSet("shine_intensity", shineJson.optDouble("shine_intensity").toInt())
        }
        writer.writeEndTag("shine_intensities")

        writer.writeStartTag("color_intensities")
        for (color in list) {
            writer.writeStringElement("color_intensity", color.coloringSection)
        }
        writer.writeEndTag("color_intensities")
    }

    fun writeEffect(writer: XmlTemplateWriter, list: List<ZendeMex>) {
        try {
            // Only the first entry drives effect_type, the brow values and the color settings
            // below; an empty list throws at this index, and the catch rethrows it through
            // Exceptions.of.
            val firstLook = list[0]

            //get the lookParams
            val lookParams = processGeneratorData.lookParams[firstLook.key]

            //get the color setting
            val colorSettings = ZendeMex.ColorSettings.fromJson(firstLook.iconPath)
            // The color settings were parsed from the first look's iconPath, effect_type is its
            // label, and the brow settings below are parsed from its thumbnailUrl.
            writer.writeStringElement("effect_type", firstLook.label)

            //get the brow setting
            val interSettings = ZendeMex.BrowSettings.fromJson(firstLook.thumbnailUrl)
            // The IfSet writers take only the value, while the IfChanged writers also take a
            // comparison value: -1 for brow definition and -1000 for the other brow values.
            writer.writeIntElementIfSet("intensity", interSettings.intensity)
            writer.writeIntElementIfSet("hidden_intensity", interSettings.hiddenIntensity)
            writer.writeIntElementIfSet("radius", interSettings.radius)
            writer.writeIntElementIfChanged("browdefinition", interSettings.browDefinition, -1)
            writer.writeIntElementIfChanged("browcurvature", interSettings.browCurvature, -1000)
            writer.writeIntElementIfChanged("browthickness", interSettings.browThickness, -1000)
            writer.writeIntElementIfChanged("browpositionx", interSettings.browPositionX, -1000)
            writer.writeIntElementIfChanged("browpositiony", interSettings.browPositionY, -1000)
            writer.writeIntElementIfChanged("browheadlocation", interSettings.browHeadLocation, -1000)
            writer.writeIntElementIfChanged("browtaillocation", interSettings.browTailLocation, -1000)
            writer.writeIntElementIfSet("colored_mask_index", colorSettings.coloredMaskIndex)
            writer.writeStringElement("position", colorSettings.position)
            writer.writeStringElement("foundation_intensity_mode", colorSettings.foundationIntensityMode)
            // The whole list, not just the first entry, goes to writeOmbreSettings, together with
            // the look params found under the first look's key, which are null when the map has no
            // entry.
            writeOmbreSettings(writer, list, lookParams)
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    fun writePatterns(
        writer: XmlTemplateWriter,
        colorsMap: LinkedHashMap<String, MutableList<ZendeMex>>,
        lookParams: List<LookParams>?,
        paletteMap: LinkedHashMap<String, Int>,
        skuGUID: String,
        paletteGUID: String
    ) {
        // Each key of colorsMap yields one pattern element, in the map's insertion order.
        writer.writeStartTag("patterns")
        for (pmKey in colorsMap.keys) {
            writer.writeStartTag("pattern")
            // Keys are built by writeOmbreSettings as category,maskIndex, so e.g. key p1,2 gives
            // pattern_guid p1 and pattern_mask_index 2; a key without a comma would throw at index
            // 1.
            val patternGuidMaskIndex = pmKey.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            writer.writeStringAttribute("pattern_guid", patternGuidMaskIndex[0])
            val patternMaskIndex = pmKey.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            writer.writeStringAttribute("pattern_mask_index", patternMaskIndex[1])
            writer.writeStartTag("palettes")
            // The same palette list repeats under every pattern: the paletteMap entries when
            // skuGUID and paletteMap are both non-empty, else one entry per look param with
            // paletteGUID and indexes 0, 1, 2 and on, else nothing.
            if (!StringUtils2.isEmpty(skuGUID) && !CollectionUtils.isEmpty(paletteMap)) {
                for ((key, value) in paletteMap) {
                    writer.writeStartTag("palette")
                    writer.writeStringAttribute("palette_guid", key)
                    writer.writeIntAttribute("palette_color_index", value)
                    writer.writeEndTag("palette")
                }
            } else if (lookParams != null) {
                for (index in lookParams.indices) {
                    writer.writeStartTag("palette")
                    writer.writeStringAttribute("palette_guid", paletteGUID)
                    writer.writeIntAttribute("palette_color_index", index)
                    writer.writeEndTag("palette")
                }
            }
            writer.writeEndTag("palettes")
            writer.writeEndTag("pattern")
        }

        writer.writeEndTag("patterns")
    }

    fun writeOmbreSettings(
        writer: XmlTemplateWriter,
        colors: List<ZendeMex>?,
        lookParams: List<LookParams>?
    ) {
        try {
            // Null or empty colors return before anything is written, which is why colors!! below
            // cannot fail.
            if (CollectionUtils.isEmpty(colors)) {
                return
            }
            // colorMap groups the colors by category plus pattern mask index, and paletteMap maps
            // palette guid to color index; both are LinkedHashMaps, so the output follows
            // first-seen order.
            val colorMap = LinkedHashMap<String, MutableList<ZendeMex>>()
            val paletteMap = LinkedHashMap<String, Int>()
            for (color in colors!!) {
                val settings = ZendeMex.ColorSettings.fromJson(color.iconPath)
                val patternMaskIndex = settings.patternMaskIndex
                val palette_guid = settings.paletteGuid
                val palette_index = settings.paletteColorIndex
                if (!StringUtils2.isEmpty(palette_guid)) {
                    // A repeated palette guid overwrites its index, keeping the last one while the
                    // key stays in its first position.
                    paletteMap[palette_guid] = palette_index
                }
                // E.g. colors A (category p1, mask 0), B (p1, 0) and C (p2, 1) give key p1,0
                // holding [A, B] and key p2,1 holding [C].
                val index = color.category + "," + patternMaskIndex
                var newColors = colorMap[index]
                if (newColors == null) {
                    newColors = ArrayList()
                }
                newColors.add(color)
                colorMap[index] = newColors
            }
            // The first color's settings alone, reparsed from its iconPath, decide the sku set,
            // the ombre values, the coloring section, the brightness and the fallback paletteGUID.
            val setting = ZendeMex.ColorSettings.fromJson(colors[0].iconPath)
            val skuGUID = setting.dalveTro
            val paletteGUID = setting.paletteGuid
            val ombreRange = setting.ombreRange
            val ombreLineOffset = setting.ombreLineOffset
            val colorSection = setting.coloringSection
            val brightness = setting.brightness
            // sku_set and coloring_section are left out when empty, and an empty skuGUID also
            // steers writePatterns to the per-look palette list.
            if (!StringUtils2.isEmpty(skuGUID)) {
                writer.writeStringElement("sku_set", skuGUID)
            }
            // Here the comparison values are -1f for ombre_range, -2f for ombre_line_offset and -1
            // for brightness.
            writer.writeFloatElementIfChanged("ombre_range", ombreRange, -1f)
            writer.writeFloatElementIfChanged("ombre_line_offset", ombreLineOffset, -2f)
            writer.writeIntElementIfChanged("brightness", brightness, -1)
            if (!StringUtils2.isEmpty(colorSection)) {
                writer.writeStringElement("coloring_section", colorSection)
            }
            // The color lists need look params; writePatterns still runs when they are null or
            // empty, and then writes empty palettes unless the sku branch applies.
            if (!lookParams.isNullOrEmpty()) {
                writeColorAttributes(writer, lookParams)
            }
            writePatterns(writer, colorMap, lookParams, paletteMap, skuGUID, paletteGUID)
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    fun writeMasks(
        writer: XmlTemplateWriter,
        masksSourcePath: String,
        maskRelativePath: String,
        masksDestinationPath: String
    ) {
        try {
            // Writes pattern_mask, colored_mask and tattoo_mask in that order for the same
            // masksSourcePath; each one skips its element when it finds no masks, and any failure
            // is rethrown through Exceptions.of.
            writePatternMasks(writer, masksSourcePath, maskRelativePath, masksDestinationPath)
            writeColoredMasks(
                writer,
                masksSourcePath,
                maskRelativePath,
                masksDestinationPath
            )
            writeTattooMasks(writer, masksSourcePath)
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    fun writePalette(writer: XmlTemplateWriter, palette: YMKPrimitiveData.PaletteData) {
        try {
            writer.writeStartTag("palette")
            writer.writeStringAttribute("guid", palette.guid)
            writer.writeStringAttribute("color_number", palette.colorNumber)
            writer.writeStringAttribute("sku_guid", palette.skuGuid)

            // A palette with no colors skips the database read and writes neither intensity list,
            // nor hair_dye_mode, nor colors; its supported patterns are still written.
            if (palette.colorCount > 0) {
                val colorSectionList = ArrayList<Int>()
                val colorShineList = ArrayList<Int>()
                var peltarelMode: String? = null
                val db = YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId)
                // Look params are read by the palette's paletteId from the channel's readable
                // database, while the supported patterns below are looked up by its guid.
                val lookParams = LookRepository.getLookParams(db, palette.paletteId)
                for (look in lookParams) {
                    val dalveTro = look.dalveTro
                    // Each look's dalveTro must be valid JSON; a malformed one throws, and the
                    // whole palette write is rethrown through Exceptions.of.
                    val dalveTroJson = JSONObject(dalveTro)

                    //get colorsection index and write them to colorSectionList
                    val section = TemplateConsts.parseIntOrMinusOne(look.coloringSection)
                    // Results equal to -1 are skipped, so a single unparsable section leaves the
                    // list shorter than the color count.
                    if (section != -1) {
                        colorSectionList.add(section)
                    }

                    val shine = TemplateConsts.parseIntOrMinusOne(dalveTroJson.optString("shine_intensity"))
                    if (shine != -1) {
                        colorShineList.add(shine)
                    }
                    // Reassigned for each look, so the last look's value wins; optString gives an
                    // empty string when the key is absent, and with no looks the attribute value
                    // stays null.
                    peltarelMode = dalveTroJson.optString("hair_dye_mode")
                }
                // The joined list is written only when every color produced a value, e.g.
                // colorCount 3 with sections 30, 40, 50 writes 30,40,50, but sections 30, x, 50
                // give two values and no attribute.
                if (colorSectionList.size == palette.colorCount) {
                    writer.writeStringAttribute(
                        "color_intensities",
                        Joiner.on(',').join(
                            Lists.transform<Int, String>(
                                colorSectionList
                            ) { integer -> "" + integer!! })
                    )
                }
                if (colorShineList.size == palette.colorCount) {
                    writer.writeStringAttribute(
                        "shine_intensities",
                        Joiner.on(',').join(
                            Lists.transform<Int, String>(
                                colorShineList
                            ) { integer -> "" + integer!! })
                    )
                }
                writer.writeStringAttribute("hair_dye_mode", peltarelMode)
                // The colors element lists the same looks, with each position prefixed by 00 as in
                // writeColorAttributes.
                writeColors(writer, lookParams)
            }

            // Patterns supported by this palette
            val patterns =
                PatternLookup.getPatternsForPalette(
                    YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
                    palette.guid
                )
            if (!CollectionUtils.isEmpty(patterns)) {
                // A lone single-color pattern is expanded here before writing, so the palette can
                // list one more supported pattern than the database returned.
                val supportedPatterns = wrapSinglePattern(patterns)
                writeSupportedPatterns(writer, supportedPatterns)
            }
            writer.writeEndTag("palette")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    @Throws(IOException::class)
    fun writePalettes(
        writer: XmlTemplateWriter,
        collection: Collection<YMKPrimitiveData.PaletteData>
    ) {
        writer.writeStartTag("palettes")
        // Palettes are written in the collection's iteration order, each through writePalette,
        // which rethrows its own failures through Exceptions.of.
        for (palette in collection) {
            writePalette(writer, palette)
        }
        writer.writeEndTag("palettes")
    }

    fun writeColors(writer: XmlTemplateWriter, list: List<LookParams>) {
        writer.writeStartTag("colors")
        for (color in list) {
            writer.writeStartTag("color")
            writer.writeText("00" + color.position)
            writer.writeEndTag("color")
        }
        writer.writeEndTag("colors")
    }

    fun writeSupportedPatterns(writer: XmlTemplateWriter, list: List<PatternData>) {
        writer.writeStartTag("supported_patterns")
        for (aPatternDataList in list) {
            // An empty paletteColorIndex gives null, which lets writeColorReferences fall back to
            // the loop index; otherwise the value is trimmed and split on commas, with trailing
            // empty items dropped.
            val colorIndexes = if (!StringUtils2.isEmpty(
                    aPatternDataList.paletteColorIndex
                )
            ) {
                aPatternDataList.paletteColorIndex
                    .trim { it <= ' ' }
                    .split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            } else {
                null
            }
            // Trimming with it <= ' ' removes spaces and control characters at both ends; an empty
            // string splits into one empty item, which dropLastWhile removes, giving size 0.
            val colorIntensities =
                aPatternDataList.colorIntensities.trim { it <= ' ' }.split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
            val currentShineIntensities =
                aPatternDataList.shineIntensities.trim { it <= ' ' }.split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
            val currentOmbreLineOffset = aPatternDataList.ombreLineOffset
            val currentOmrbeRange = aPatternDataList.ombreRange
            val currentColorSection = aPatternDataList.coloringSection
            val currentBrightness = aPatternDataList.brightness
            // counts decides how many pattern elements this entry yields: one sized by the
            // intensity list, plus a second sized by colorCount when there are no explicit indexes
            // and the sizes differ, e.g. intensities 50,40 with colorCount 3 write one pattern
            // with 2 references and another with 3.
            val counts: MutableList<Int> =
                ArrayList()
            counts.add(colorIntensities.size)
            if (colorIndexes == null && colorIntensities.size != aPatternDataList.colorCount) {
                counts.add(aPatternDataList.colorCount)
            }
            for (count in counts) {
                writer.writeStartTag("pattern")
                writer.writeStringAttribute("pattern_guid", aPatternDataList.patternGuid)
                writeColorReferences(
                    writer,
                    count,
                    colorIndexes,
                    colorIntensities,
                    currentShineIntensities,
                    currentOmbreLineOffset,
                    currentOmrbeRange,
                    currentColorSection,
                    currentBrightness
                )
                writer.writeEndTag("pattern")
            }
        }
        writer.writeEndTag("supported_patterns")
    }

    fun writePatternList(
        xmlWriter: XmlTemplateWriter,
        patterns: List<YMKPrimitiveData.PatternData>,
        folder: String,
        effectDirectory: String
    ) {
        // processFolderPath is joined to the directory name without adding a separator, and both
        // the pattern and thumb directories are created before any XML is written.
        val patternDir = processGeneratorData.processFolderPath + effectDirectory + "/"
        val thumbDir = patternDir + "thumb/"
        TemplateUtils.ensureDirectory(patternDir)
        TemplateUtils.ensureDirectory(thumbDir)

        try {
            xmlWriter.writeStartTag("patterns")
            // The list can gain the full one-color pattern from addFullColorPattern, which is then
            // written like any other pattern, masks included.
            val newPatterns = addFullColorPattern(patterns)
            for (pattern in newPatterns) {
                // Item details come from the channel's database by pattern id and can be null, in
                // which case is_premium and is_nft are left out.
                val itemDetails = PatternRepository.getItemDetails(
                    YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
                    pattern.patternID
                )
                xmlWriter.writeStartTag("pattern")
                xmlWriter.writeStringAttribute("guid", pattern.patternID)
                xmlWriter.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.exportedThumbnail(folder, pattern.thumbnail)
                )
                val skuGuid = pattern.skuGuid
                if (!StringUtils2.isEmpty(skuGuid)) {
                    xmlWriter.writeStringAttribute("sku_guid", skuGuid)
                }
                // The thumbnail file is copied into thumb/, while the attribute holds the path
                // that exportedThumbnail gives for the folder name.
                TemplateUtils.copyToDir(pattern.thumbnail, thumbDir)
                xmlWriter.writeStringAttribute(
                    "texture_supported_mode",
                    pattern.textureSupportedMode.value
                )
                xmlWriter.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.value)
                xmlWriter.writeStringAttribute("type", pattern.type.value)
                xmlWriter.writeFloatAttributeIfChanged("ombre_range", pattern.ombreRange, -1f)
                xmlWriter.writeFloatAttributeIfChanged(
                    "ombre_line_offset",
                    pattern.ombreLineOffset,
                    -2f
                )
                if (itemDetails != null) {
                    // The flags are written only when true, so a false value and a missing record
                    // look the same in the output.
                    if (itemDetails.isPremium) {
                        xmlWriter.writeStringAttribute("is_premium", itemDetails.isPremium.toString())
                    }
                    if (itemDetails.isNft) {
                        xmlWriter.writeStringAttribute("is_nft", itemDetails.isNft.toString())
                    }
                }
                val patternId = pattern.patternID
                // The pattern id serves as the mask source path, the element's folder name as the
                // relative base and patternDir as the copy destination.
                writeMasks(xmlWriter, patternId, folder, patternDir)
                xmlWriter.writeEndTag("pattern")
            }
            xmlWriter.writeEndTag("patterns")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    @Throws(IOException::class)
    fun writeColorReferences(
        serializerHelper: XmlTemplateWriter,
        colorCount: Int,
        colorIndexes: Array<String>?,
        colorIntensities: Array<String>,
        currentShineIntensities: Array<String>,
        ombreLineOffset: String,
        ombreRange: String,
        colorSection: String,
        brightness: String
    ) {
        serializerHelper.writeStartTag("color_references")
        // One reference is written per index from 0 to colorCount-1, and missing entries fall
        // back, e.g. colorCount 3 with intensities [50, 40] and no indexes gives indexes 0, 1, 2
        // and intensities 50, 40, 0.
        for (i in 0 until colorCount) {
            serializerHelper.writeStartTag("color_reference")
            val paletteColorIndex =
                colorIndexes?.getOrNull(i)?.trim { it <= ' ' } ?: i.toString()
            serializerHelper.writeStringAttribute("palette_color_index", paletteColorIndex)
            serializerHelper.writeStringAttribute(
                "color_intensity",
                colorIntensities.getOrNull(i)?.trim { it <= ' ' } ?: "0")
            // shine_intensity is written only when the shine list has exactly as many items as the
            // intensity list, so when colorCount exceeds both sizes the extra indexes get no
            // shine.
            if (!CollectionUtils.isEmpty(currentShineIntensities) && currentShineIntensities.size == colorIntensities.size && i < currentShineIntensities.size) {
                serializerHelper.writeStringAttribute(
                    "shine_intensity",
                    currentShineIntensities[i]
                )
            }
            // The ombre, coloring section and brightness strings apply to the whole pattern, so
            // the same values repeat on every reference, and each is left out when empty.
            if (!StringUtils2.isEmpty(ombreLineOffset)) {
                serializerHelper.writeStringAttribute("ombre_line_offset", ombreLineOffset)
            }
            if (!StringUtils2.isEmpty(ombreRange)) {
                serializerHelper.writeStringAttribute("ombre_range", ombreRange)
            }
            if (!StringUtils2.isEmpty(colorSection)) {
                serializerHelper.writeStringAttribute("coloring_section", colorSection)
            }
            if (!StringUtils2.isEmpty(brightness)) {
                serializerHelper.writeStringAttribute("brightness", brightness)
            }
            serializerHelper.writeEndTag("color_reference")
        }
        serializerHelper.writeEndTag("color_references")
    }

    @Throws(IOException::class)
    fun writePatternMasks(
        writer: XmlTemplateWriter,
        masksSourcePath: String,
        maskRelativePath: String,
        masksDestinationPath: String
    ) {
        val patternMasks = PanelDataCenter.getPatternMasks(
            masksSourcePath,
            processGeneratorData.channelId
        )
        // No pattern masks means no pattern_mask element; otherwise every mask's src is copied
        // without an emptiness check, and its thumbnail is written as stored.
        if (CollectionUtils.isEmpty(patternMasks)) {
            return
        }
        writer.writeStartTag("pattern_mask")
        for (mask in patternMasks) {
            writer.writeStartTag("mask")

            val fileSrc = mask.src
            TemplateUtils.copyToDir(fileSrc, masksDestinationPath)
            writer.writeStringAttribute("src", TemplateUtils.relativePath(maskRelativePath, fileSrc))
            writer.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
            val anchorLeft = mask.anchorLeft
            writer.writePointAttribute("modelanchorleft", anchorLeft)
            val anchorLeftTop = mask.anchorLeftTop
            writer.writePointAttribute("modelanchorlefttop", anchorLeftTop)
            val anchorLeftBottom = mask.anchorLeftBottom
            writer.writePointAttribute("modelanchorleftbottom", anchorLeftBottom)
            val anchorRight = mask.anchorRight
            writer.writePointAttribute("modelanchorright", anchorRight)
            val anchorRightTop = mask.anchorRightTop
            writer.writePointAttribute("modelanchorrighttop", anchorRightTop)
            val anchorRightBottom = mask.anchorRightBottom
            writer.writePointAttribute("modelanchorrightbottom", anchorRightBottom)
            writer.writeStringAttribute("thumbnail", mask.thumbnail)
            writer.writeIntAttribute("hair_warping_strength", mask.hairWarpingStrength)
            writer.writeEndTag("mask")
        }
        writer.writeEndTag("pattern_mask")
    }

    fun writeTattooMasks(writer: XmlTemplateWriter, maskPath: String) {
        // Tattoo masks are fetched through TemplateUtils rather than PanelDataCenter, keyed by the
        // same mask path and channel.
        val tattooMaskList = TemplateUtils.getTattooMasks(maskPath, processGeneratorData.channelId)
        if (CollectionUtils.isEmpty(tattooMaskList)) {
            return
        }
        try {
            writer.writeStartTag("tattoo_mask")
            for (tattooMask in tattooMaskList) {
                writer.writeStartTag("mask")
                writer.writeEndTag("mask")
            }
            writer.writeEndTag("tattoo_mask")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }
}
