/*
 * Writes one template section, tagged "hair_dye", into an XmlTemplateWriter from the patterns,
 * palettes, effects and look parameters held in the GeneratorData given to the constructor.
 * isSupported decides whether the section applies. writeTo emits the patterns, with their masks
 * and copied image files, and then the palettes, with their intensities, colours and supported
 * patterns. writeAttributes separately emits an effect block built from the first effect's
 * settings and from all effects grouped by pattern and mask index. Every database and panel lookup
 * is scoped by the generator's channelId, and most write methods rethrow any Throwable through
 * Exceptions.of.
 */
package app.peltarel

import app.zendemex.ZendeMex
import app.zendemex.ZendeMex.BrowSettings
import app.zendemex.ZendeMex.ColorSettings
import app.zendemex.ItemDetails
import app.zendemex.LookParams
import app.ids.YmkDatabase
import makeup.look.LookRepository
import com.google.gson.JsonObject
import peltarel.PatternIdUtils
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import app.util.CollectionUtils
import app.util.Exceptions
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.base.Joiner
import com.google.common.collect.Lists
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.TemplateConsts
import makeup.pattern.PatternData
import makeup.pattern.PatternLookup
import makeup.pattern.PatternRepository
import org.json.JSONObject

/**
 * Holds no state besides the constructor's GeneratorData, so every call reads the current contents
 * of that object afresh.
 */
class PeltaRelExporter(private val processGeneratorData: TemplateUtils.GeneratorData) : TemplateSerializer {

    override val version: Float
        get() = 42.0f
    /**
     * The same tag name also serves as the feature name for resource and thumbnail paths, and it
     * is mapped through effectTypeToEffectExportName to name the resource folder in writeTo.
     */
    override val tagName: String
        get() = "hair_dye"

    /**
     * Only the first pattern's type is checked. For example, patterns [other, ONE_COLOR_OMBRE]
     * fall through to the effects test. A null or empty list counts as no match on both branches.
     */
    override val isSupported: Boolean get() {
        val hasValidPeltaRelPattern = processGeneratorData.patterns?.takeIf { !CollectionUtils.isEmpty(it) }
                ?.get(0)?.let { YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE == it.type }
                ?: false
        if (hasValidPeltaRelPattern) {
            return true
        }
        // Reached only when the first pattern is not ONE_COLOR_OMBRE; any single effect whose
        // category PatternIdUtils treats as a colour pattern makes the section supported.
        return processGeneratorData.effects?.takeIf { !CollectionUtils.isEmpty(it) }
                ?.any { PatternIdUtils.isColorPattern(it.category) }
                ?: false
    }

    /**
     * Needs a non-null effects list, because the !! throws otherwise. It also needs at least one
     * effect, since writeEffectInfo reads index 0. Either failure is rethrown through
     * Exceptions.of.
     */
    override fun writeAttributes(serializerHelper: XmlTemplateWriter) {
        try {
            serializerHelper.writeStartTag("effect")
            writeEffectInfo(serializerHelper, processGeneratorData.effects!!)
            serializerHelper.writeEndTag("effect")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Writes the patterns before the palettes inside the section tag. The patterns block is
     * skipped when the list is null or empty, but the palettes wrapper is always written.
     */
    override fun writeTo(serializerHelper: XmlTemplateWriter) {
        val tagName = tagName
        serializerHelper.writeStartTag(tagName)
        if (!CollectionUtils.isEmpty(processGeneratorData.patterns)) {
            writePatternList(
                serializerHelper, processGeneratorData.patterns!!,
                tagName, TemplateUtils.effectTypeToEffectExportName(tagName)
            )
        }
        writePalettes(serializerHelper, processGeneratorData.palettes)
        serializerHelper.writeEndTag(tagName)
    }

    /**
     * A single single-colour pattern gets a second, derived "peltarel_pattern_one_color_full"
     * entry. It reuses that pattern's palette, source and colour count, with "0", "50" and a
     * shine_intensities param of "60". Any other input is returned unchanged.
     */
    private fun withFullColorPattern(patternPaletteInfos: List<PatternData>): List<PatternData> {
        if (!CollectionUtils.isEmpty(patternPaletteInfos) && patternPaletteInfos.size == 1) {
            val patternGuid: String = patternPaletteInfos[0].patternGuid
            if (PatternIdUtils.isSingleColorPattern(patternGuid)) {
                val result = ArrayList<PatternData>()
                result.add(patternPaletteInfos[0])
                val params = JsonObject()
                params.addProperty("shine_intensities", "60")
                result.add(PatternData(
                    "peltarel_pattern_one_color_full",
                    patternPaletteInfos[0].paletteGuid, "0",
                    patternPaletteInfos[0].source,
                    patternPaletteInfos[0].colorCount, "50",
                    "", "", PatternData.PatternParams(params, false)
                ))
                return result
            }
        }
        return patternPaletteInfos
    }

    /**
     * Primitive-data counterpart of withFullColorPattern. Exactly one ONE_COLOR_OMBRE pattern gets
     * the panel's "peltarel_pattern_one_color_full" pattern appended. If that lookup returns null,
     * a new list holding only the original pattern is returned. Any other input comes back
     * unchanged.
     */
    private fun withOneColorFullPattern(patterns: List<YMKPrimitiveData.PatternData>): Collection<YMKPrimitiveData.PatternData> {
        if (!CollectionUtils.isEmpty(patterns) && patterns.size == 1 &&
            YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE == patterns[0]
                .type
        ) {
            val result = ArrayList<YMKPrimitiveData.PatternData>()
            result.add(patterns[0])
            val fullOmbrePattern =
                PanelDataCenter.getPatternInfo("peltarel_pattern_one_color_full", processGeneratorData.channelId)
            if (fullOmbrePattern != null) {
                result.add(fullOmbrePattern)
            }
            return result
        }
        return patterns
    }

    /**
     * Writes the pattern masks, then the coloured masks, then the tattoo masks. Each writer
     * returns without output when its own lookup is empty, so a pattern may carry any subset of
     * the three blocks.
     */
    private fun writeMasks(
        serializerHelper: XmlTemplateWriter, patternId: String,
        featureName: String, resourceDir: String
    ) {
        try {
            writePatternMask(serializerHelper, patternId, featureName, resourceDir)
            writeColoredMasks(serializerHelper, patternId, featureName, resourceDir)
            writeTattooMasks(serializerHelper, patternId)
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    /**
     * Look parameters are fetched by palette.paletteGuid, while supported patterns are fetched by
     * palette.guid, so the two blocks can come from different keys. The intensity and colour block
     * is written only when colorCount is above zero.
     */
    private fun writePalette(serializerHelper: XmlTemplateWriter, palette: YMKPrimitiveData.PaletteData) {
        try {
            serializerHelper.writeStartTag("palette")
            serializerHelper.writeStringAttribute("guid", palette.guid)
            serializerHelper.writeStringAttribute("color_number", palette.colorNumber)
            serializerHelper.writeStringAttribute("sku_guid", palette.skuGuid)
            if (palette.colorCount > 0) {
                val colorIntensities = ArrayList<Int>()
                val shineIntensities = ArrayList<Int>()
                var peltaRelMode: String? = null
                val lookParams: List<LookParams> = LookRepository.getLookParams(
                    YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
                    palette.paletteGuid
                )
                // Each look parameter's dalveTro is parsed as a JSON object. Values that
                // parseIntOrMinusOne turns into -1 are dropped, so the lists can end up shorter
                // than lookParams.
                for (lookParam in lookParams) {
                    val extraInfo = JSONObject(lookParam.dalveTro)
                    val colorIntensity: Int = TemplateConsts.parseIntOrMinusOne(lookParam.coloringSection)
                    if (colorIntensity != -1) {
                        colorIntensities.add(colorIntensity)
                    }
                    val shineIntensity: Int = TemplateConsts.parseIntOrMinusOne(
                        extraInfo.optString(
                            "shine_intensity"
                        )
                    )
                    if (shineIntensity != -1) {
                        shineIntensities.add(shineIntensity)
                    }
                    // Overwritten on every pass, so the last look parameter decides the mode.
                    // optString yields "" when the key is absent, and the value stays null only
                    // when lookParams is empty.
                    peltaRelMode = extraInfo.optString(
                        "hair_dye_mode"
                    )
                }
                // Written only when every colour has a parsed value. For example, colorCount 3
                // with intensities [40, 60] omits the attribute, while [40, 60, 80] writes
                // "40,60,80".
                if (colorIntensities.size == palette.colorCount) {
                    serializerHelper.writeStringAttribute(
                        "color_intensities",
                        Joiner.on(',').join(
                            Lists.transform(colorIntensities) { integer -> "" + integer!! }
                        )
                    )
                }
                // Same all-or-nothing rule as the colour intensities, checked independently, so
                // either attribute can appear without the other.
                if (shineIntensities.size == palette.colorCount) {
                    serializerHelper.writeStringAttribute(
                        "shine_intensities",
                        Joiner.on(',').join(
                            Lists.transform(shineIntensities) { integer -> "" + integer!! }
                        )
                    )
                }
                serializerHelper.writeStringAttribute("hair_dye_mode", peltaRelMode)
                writeColors(serializerHelper, lookParams)
            }
            // withFullColorPattern may append a derived full-colour entry before the patterns are
            // written. An empty lookup leaves the supported_patterns element out of the palette
            // entirely.
            val patternPaletteInfos = PatternLookup.getPatternsForPalette(
                YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
                palette.guid
            )
            if (!CollectionUtils.isEmpty(patternPaletteInfos)) {
                writeSupportedPatterns(serializerHelper, withFullColorPattern(patternPaletteInfos))
            }
            serializerHelper.writeEndTag("palette")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * The wrapper tag is written even for an empty collection, so the output always contains a
     * palettes element.
     */
    private fun writePalettes(serializerHelper: XmlTemplateWriter, collection: Collection<YMKPrimitiveData.PaletteData>) {
        serializerHelper.writeStartTag("palettes")
        for (palette in collection) {
            writePalette(serializerHelper, palette)
        }
        serializerHelper.writeEndTag("palettes")
    }

    /**
     * Each colour's text is the literal "00" followed by the look parameter's position, in list
     * order. writeColorInfo writes the same colours block.
     */
    private fun writeColors(serializerHelper: XmlTemplateWriter, list: List<LookParams>) {
        serializerHelper.writeStartTag("colors")
        for (lookParam in list) {
            serializerHelper.writeStartTag("color")
            serializerHelper.writeText("00${lookParam.position}")
            serializerHelper.writeEndTag("color")
        }
        serializerHelper.writeEndTag("colors")
    }

    companion object

    /**
     * Past the end of colorIndexes the index is the loop position, and past the end of
     * colorIntensities the intensity is "0". Every reference repeats the same ombre and
     * coloring-section values.
     */
    private fun writeColorReferences(
        serializerHelper: XmlTemplateWriter, colorCount: Int,
        colorIndexes: Array<String>?, colorIntensities: Array<String>,
        shineIntensities: Array<String>, ombreLineOffset: String,
        ombreRange: String, coloringSection: String
    ) {
        serializerHelper.writeStartTag("color_references")
        // Worked example: colorCount 3, indexes ["2", " 5"], intensities ["40", "60"], shine
        // ["10", "20"]. This gives references (2, 40, 10) and (5, 60, 20), then (2, "0") with no
        // shine, because index 2 falls back to the loop position.
        for (i in 0 until colorCount) {
            serializerHelper.writeStartTag("color_reference")
            var index: String
            if (colorIndexes != null && i < colorIndexes.size) {
                index = colorIndexes[i].trim { it <= ' ' }
            } else {
                index = i.toString()
            }
            serializerHelper.writeStringAttribute(
                "palette_color_index",
                index
            )
            serializerHelper.writeStringAttribute(
                "color_intensity",
                colorIntensities.getOrNull(i)?.trim { it <= ' ' } ?: "0"
            )
            // Shine values are written only when their count equals the colour-intensity count.
            // For example, 3 intensities with 2 shine values puts shine on no reference. Shine
            // entries are written as split, without the per-item trim applied to indexes and
            // intensities.
            if (!CollectionUtils.isEmpty(shineIntensities) &&
                shineIntensities.size == colorIntensities.size && i < shineIntensities.size
            ) {
                serializerHelper.writeStringAttribute(
                    "shine_intensity",
                    shineIntensities[i]
                )
            }
            if (!StringUtils2.isNullOrEmpty(ombreLineOffset)) {
                serializerHelper.writeStringAttribute(
                    "ombre_line_offset",
                    ombreLineOffset
                )
            }
            if (!StringUtils2.isNullOrEmpty(ombreRange)) {
                serializerHelper.writeStringAttribute("ombre_range", ombreRange)
            }
            if (!StringUtils2.isNullOrEmpty(coloringSection)) {
                serializerHelper.writeStringAttribute(
                    "coloring_section",
                    coloringSection
                )
            }
            serializerHelper.writeEndTag("color_reference")
        }
        serializerHelper.writeEndTag("color_references")
    }

    /**
     * Each PatternData can produce one or two pattern elements with the same pattern_guid,
     * depending on how its comma lists compare with colorCount.
     */
    private fun writeSupportedPatterns(serializerHelper: XmlTemplateWriter, list: List<PatternData>) {
        serializerHelper.writeStartTag("supported_patterns")
        for (info in list) {
            val paletteColorIndexes: Array<String>?
            val colorIntensities: Array<String>
            if (!StringUtils2.isNullOrEmpty(info.paletteColorIndex)) {
                val paletteColorIndex = info.paletteColorIndex.trim { it <= ' ' }
                // Splitting with dropLastWhile removes trailing empty pieces. For example, "1,3,"
                // gives ["1", "3"], and an empty string gives an empty array.
                paletteColorIndexes = paletteColorIndex.split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
            } else {
                paletteColorIndexes = null
            }
            val colorIntensitiesStr = info.colorIntensities.trim { it <= ' ' }
            // Unlike the palette indexes, intensity and shine strings are always split, so a blank
            // value becomes an empty array rather than null.
            colorIntensities = colorIntensitiesStr.split(",".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            val shineIntensitiesStr = info.shineIntensities.trim { it <= ' ' }
            val shineIntensities = shineIntensitiesStr.split(",".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            val ombreLineOffset = info.ombreLineOffset
            val ombreRange = info.ombreRange
            val coloringSection = info.coloringSection
            // The first pass always uses the intensity count. When there are no palette indexes
            // and that count differs from colorCount, a second pass uses colorCount. For example,
            // "50,70" with colorCount 3 writes a pattern with 2 references, then one with 3 whose
            // last reference has index "2" and intensity "0".
            val colorCounts = ArrayList<Int>()
            colorCounts.add(colorIntensities.size)
            if (paletteColorIndexes == null && colorIntensities.size != info.colorCount) {
                colorCounts.add(info.colorCount)
            }
            for (colorCount in colorCounts) {
                serializerHelper.writeStartTag("pattern")
                serializerHelper.writeStringAttribute("pattern_guid", info.patternGuid)
                writeColorReferences(
                    serializerHelper, colorCount, paletteColorIndexes,
                    colorIntensities, shineIntensities, ombreLineOffset, ombreRange, coloringSection
                )
                serializerHelper.writeEndTag("pattern")
            }
        }
        serializerHelper.writeEndTag("supported_patterns")
    }

    /**
     * Builds the resource folder as processFolderPath + exportName + "/", so processFolderPath is
     * expected to end with a separator. Both that folder and its thumb/ subfolder are created
     * before any tag is written.
     */
    private fun writePatternList(
        serializerHelper: XmlTemplateWriter, list: List<YMKPrimitiveData.PatternData>,
        featureName: String, exportName: String
    ) {
        val resourceDir = processGeneratorData.processFolderPath + exportName + "/"
        val baseThumbDir = resourceDir + "thumb/"
        TemplateUtils.ensureDirectory(resourceDir)
        TemplateUtils.ensureDirectory(baseThumbDir)
        try {
            serializerHelper.writeStartTag("patterns")
            // Iterates the list after withOneColorFullPattern, so a single one-colour ombre
            // pattern also exports the derived full pattern, with its own thumbnail and masks.
            for (pattern in withOneColorFullPattern(list)) {
                // A null result, meaning no item details, simply leaves out the is_premium and
                // is_nft attributes below.
                val details: ItemDetails? = PatternRepository.getItemDetails(
                    YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
                    pattern.patternID
                )
                serializerHelper.writeStartTag("pattern")
                serializerHelper.writeStringAttribute("guid", pattern.patternID)
                serializerHelper.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.thumbnailPath(featureName, pattern.imagePath)
                )
                val skuGuid = pattern.skuGuid
                if (!StringUtils2.isNullOrEmpty(skuGuid)) {
                    serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                }
                // The thumbnail file is copied into thumb/ while the attribute above holds the
                // path produced by thumbnailPath for the feature name.
                TemplateUtils.copyToDir(pattern.imagePath, baseThumbDir)
                serializerHelper.writeStringAttribute("texture_supported_mode", pattern.textureSupportedMode.value)
                serializerHelper.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.value)
                serializerHelper.writeStringAttribute("type", pattern.type.value)
                // ombre_range is compared against -1f and ombre_line_offset against -2f by the
                // writer's IfChanged methods.
                serializerHelper.writeFloatAttributeIfChanged(
                    "ombre_range", pattern.ombreRange,
                    -1f
                )
                serializerHelper.writeFloatAttributeIfChanged(
                    "ombre_line_offset", pattern.ombreLineOffset,
                    -2f
                )
                // Each flag is written only when true, so a false value and missing details
                // produce the same output.
                if (details != null && details.isPremium) {
                    serializerHelper.writeStringAttribute("is_premium", details.isPremium.toString())
                }
                if (details != null && details.isNft) {
                    serializerHelper.writeStringAttribute("is_nft", details.isNft.toString())
                }
                // Masks are nested inside the pattern element, and their files go into the same
                // resourceDir as the pattern data.
                writeMasks(serializerHelper, pattern.patternID, featureName, resourceDir)
                serializerHelper.writeEndTag("pattern")
            }
            serializerHelper.writeEndTag("patterns")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    /**
     * Each mask's src file is copied into resourceDir and written as a resource path under the
     * feature name. The thumbnail is written as stored here, whereas coloured masks pass theirs
     * through thumbnailFileName.
     */
    private fun writePatternMask(
        serializerHelper: XmlTemplateWriter, patternId: String,
        featureName: String, resourceDir: String
    ) {
        val masks = PanelDataCenter.getPatternMasks(patternId, processGeneratorData.channelId)
        // With no masks, the pattern_mask element is omitted entirely rather than written empty.
        if (CollectionUtils.isEmpty(masks)) {
            return
        }
        serializerHelper.writeStartTag("pattern_mask")
        for (mask in masks) {
            serializerHelper.writeStartTag("mask")
            val src = mask.src
            TemplateUtils.copyToDir(src, resourceDir)
            serializerHelper.writeStringAttribute("src", TemplateUtils.resourcePath(featureName, src))
            serializerHelper.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
            serializerHelper.writePointAttribute("modelanchorleft", mask.anchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", mask.anchorLeftTop)
            serializerHelper.writePointAttribute(
                "modelanchorleftbottom",
                mask.anchorLeftBottom
            )
            serializerHelper.writePointAttribute("modelanchorright", mask.anchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", mask.anchorRightTop)
            serializerHelper.writePointAttribute(
                "modelanchorrightbottom",
                mask.anchorRightBottom
            )
            serializerHelper.writeStringAttribute("thumbnail", mask.thumbnail)
            serializerHelper.writeIntAttribute("hair_warping_strength", mask.hairWarpingStrength)
            serializerHelper.writeEndTag("mask")
        }
        serializerHelper.writeEndTag("pattern_mask")
    }

    private fun writeTattooMasks(serializerHelper: XmlTemplateWriter, maskId: String) {
        // Uses the pattern id as the mask id, and returns without output when no tattoo masks
        // load.
        val tattooMasks = TemplateUtils.loadTattooMasks(maskId, processGeneratorData.channelId)
        if (CollectionUtils.isEmpty(tattooMasks)) {
            return
        }
        try {
            serializerHelper.writeStartTag("tattoo_mask")
            for (mask in tattooMasks) {
                serializerHelper.writeStartTag("mask")
                serializerHelper.writeEndTag("mask")
            }
            serializerHelper.writeEndTag("tattoo_mask")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    /**
     * A null maskId is looked up as an empty string. Source files are copied only when their paths
     * are non-empty, but the src and secondsrc attributes are always written through resourcePath.
     */
    private fun writeColoredMasks(
        serializerHelper: XmlTemplateWriter, maskId: String?,
        featureName: String, resourceDir: String
    ) {
        val coloredMasks = PanelDataCenter.getColoredMasks(maskId.orEmpty(), processGeneratorData.channelId)
        if (coloredMasks.size() == 0) {
            return
        }
        serializerHelper.writeStartTag("colored_mask")
        // Masks are addressed by position, and getColors(i) returns the colour list for the mask
        // at the same index; each colour is converted by getColorCode before it is written.
        for (i in 0 until coloredMasks.size()) {
            val mask = coloredMasks.getMask(i)
            val src = mask.src
            val secondSrc = mask.secondSrc
            if (!StringUtils2.isNullOrEmpty(src)) {
                TemplateUtils.copyToDir(src, resourceDir)
            }
            if (!StringUtils2.isNullOrEmpty(secondSrc)) {
                TemplateUtils.copyToDir(secondSrc, resourceDir)
            }
            serializerHelper.writeStartTag("mask")
            serializerHelper.writeStringAttribute("src", TemplateUtils.resourcePath(featureName, src))
            serializerHelper.writeStringAttribute("secondsrc", TemplateUtils.resourcePath(featureName, secondSrc))
            serializerHelper.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
            serializerHelper.writePointAttribute("modelanchorleft", mask.anchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", mask.anchorLeftTop)
            serializerHelper.writePointAttribute(
                "modelanchorleftbottom",
                mask.anchorLeftBottom
            )
            serializerHelper.writePointAttribute("modelanchorright", mask.anchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", mask.anchorRightTop)
            serializerHelper.writePointAttribute(
                "modelanchorrightbottom",
                mask.anchorRightBottom
            )
            serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.thumbnailFileName(mask.thumbnail))
            for (color in coloredMasks.getColors(i)) {
                serializerHelper.writeStartTag("color")
                val colorCode: String = TemplateUtils.getColorCode(color)
                serializerHelper.writeText(colorCode)
                serializerHelper.writeEndTag("color")
            }
            serializerHelper.writeEndTag("mask")
        }
        serializerHelper.writeEndTag("colored_mask")
    }

    /**
     * Writes three parallel blocks over the same list in the same order, so the nth colour, shine
     * and colour intensity all belong to the nth look parameter.
     */
    private fun writeColorInfo(serializerHelper: XmlTemplateWriter, list: List<LookParams>) {
        serializerHelper.writeStartTag("colors")
        for (lookParam in list) {
            serializerHelper.writeStartTag("color")
            serializerHelper.writeText("00${lookParam.position}")
            serializerHelper.writeEndTag("color")
        }
        serializerHelper.writeEndTag("colors")
        serializerHelper.writeStartTag("shine_intensities")
        for (lookParam in list) {
            // optDouble yields NaN for a missing key, and Kotlin's toInt turns NaN into 0, so an
            // absent shine value reaches writeIntElementIfSet as 0. A value such as 55.9 is
            // truncated to 55.
            serializerHelper.writeIntElementIfSet(
                "shine_intensity",
                JSONObject(lookParam.dalveTro)
                    .optDouble("shine_intensity").toInt())
        }
        serializerHelper.writeEndTag("shine_intensities")
        serializerHelper.writeStartTag("color_intensities")
        for (lookParam in list) {
            // coloringSection is written as stored, with no parsing, unlike writePalette, which
            // parses it as a number.
            serializerHelper.writeStringElement("color_intensity", lookParam.coloringSection)
        }
        serializerHelper.writeEndTag("color_intensities")
    }

    /**
     * Only the first effect supplies the type, brow and colour settings. Its iconPath and
     * thumbnailUrl are parsed as ColorSettings and BrowSettings JSON, while writeSkuAndOmbre later
     * walks the whole list.
     */
    private fun writeEffectInfo(serializerHelper: XmlTemplateWriter, list: List<ZendeMex>) {
        try {
            val effect = list[0]
            // May be null when no look parameters are stored under the effect's key, in which case
            // writeSkuAndOmbre skips the colour info.
            val lookParams = processGeneratorData.lookParams[effect.key]
            val colorSettings = ColorSettings.fromJson(effect.iconPath)
            serializerHelper.writeStringElement("effect_type", effect.label)
            val browSettings = BrowSettings.fromJson(effect.thumbnailUrl)
            serializerHelper.writeIntElementIfSet("intensity", browSettings.intensity)
            serializerHelper.writeIntElementIfSet(
                "hidden_intensity",
                browSettings.hiddenIntensity
            )
            serializerHelper.writeIntElementIfSet("radius", browSettings.radius)
            // Brow definition is compared against -1, while the other brow values use -1000, so 0
            // and small negatives still count as changed for them.
            serializerHelper.writeIntElementIfChanged("browdefinition", browSettings.browDefinition, -1)
            serializerHelper.writeIntElementIfChanged("browcurvature", browSettings.browCurvature, -1000)
            serializerHelper.writeIntElementIfChanged("browthickness", browSettings.browThickness, -1000)
            serializerHelper.writeIntElementIfChanged("browpositionx", browSettings.browPositionX, -1000)
            serializerHelper.writeIntElementIfChanged("browpositiony", browSettings.browPositionY, -1000)
            serializerHelper.writeIntElementIfChanged(
                "browheadlocation",
                browSettings.browHeadLocation, -1000
            )
            serializerHelper.writeIntElementIfChanged(
                "browtaillocation",
                browSettings.browTailLocation, -1000
            )
            serializerHelper.writeIntElementIfSet("colored_mask_index", colorSettings.coloredMaskIndex)
            serializerHelper.writeStringElement("position", colorSettings.position)
            serializerHelper.writeStringElement(
                "foundation_intensity_mode",
                colorSettings.foundationIntensityMode
            )
            writeSkuAndOmbre(serializerHelper, list, lookParams)
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Each map key has the form "patternID,patternMaskIndex" as built in writeSkuAndOmbre, so
     * piece 0 is the pattern guid and piece 1 is the mask index.
     */
    private fun writePatternsWithPalettes(
        serializerHelper: XmlTemplateWriter,
        map: LinkedHashMap<String, MutableList<ZendeMex>>, list: List<LookParams>?,
        paletteIndexes: LinkedHashMap<String, Int>,
        skuId: String, paletteGuid: String
    ) {
        serializerHelper.writeStartTag("patterns")
        for (patternMask in map.keys) {
            serializerHelper.writeStartTag("pattern")
            val pattern = patternMask.split(",".toRegex(), 0)
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            serializerHelper.writeStringAttribute("pattern_guid", pattern[0])
            val maskIndexes = patternMask.split(",".toRegex(), 0)
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            serializerHelper.writeStringAttribute("pattern_mask_index", maskIndexes[1])
            serializerHelper.writeStartTag("palettes")
            // Without a sku or any palette guids, one palette is written per look parameter, using
            // the first effect's palette guid with index 0..n-1. For example, 3 look parameters
            // give indexes 0, 1 and 2. A null list then writes an empty palettes element.
            if (StringUtils2.isNullOrEmpty(skuId) || CollectionUtils.isEmpty(paletteIndexes)) {
                if (list != null) {
                    for (i in list.indices) {
                        serializerHelper.writeStartTag("palette")
                        serializerHelper.writeStringAttribute("palette_guid", paletteGuid)
                        serializerHelper.writeIntAttribute("palette_color_index", i)
                        serializerHelper.writeEndTag("palette")
                    }
                }
            } else {
                // Otherwise, one palette is written per distinct palette guid, in first-seen
                // order, carrying the last colour index recorded for that guid.
                for ((key, value) in paletteIndexes) {
                    serializerHelper.writeStartTag("palette")
                    serializerHelper.writeStringAttribute("palette_guid", key)
                    serializerHelper.writeIntAttribute("palette_color_index", value)
                    serializerHelper.writeEndTag("palette")
                }
            }
            serializerHelper.writeEndTag("palettes")
            serializerHelper.writeEndTag("pattern")
        }
        serializerHelper.writeEndTag("patterns")
    }

    /**
     * Elements come out in a fixed order: sku_set, ombre_range, ombre_line_offset,
     * coloring_section, the colour info, then patterns. The sku, ombre and section values come
     * from the first effect only. An empty list writes nothing.
     */
    private fun writeSkuAndOmbre(serializerHelper: XmlTemplateWriter, list: List<ZendeMex>, lookParams: List<LookParams>?) {
        try {
            if (!CollectionUtils.isEmpty(list)) {
                // effects grouped by "patternID,patternMaskIndex"
                val map = LinkedHashMap<String, MutableList<ZendeMex>>()
                val paletteIndexes = LinkedHashMap<String, Int>()
                for (effect in list) {
                    val colorSettings = ColorSettings.fromJson(effect.iconPath)
                    val patternMaskIndex = colorSettings.patternMaskIndex
                    val paletteGuid = colorSettings.paletteGuid
                    val paletteColorIndex = colorSettings.paletteColorIndex
                    if (!StringUtils2.isNullOrEmpty(paletteGuid)) {
                        // A repeated palette guid overwrites its index but keeps its original
                        // position in the LinkedHashMap.
                        paletteIndexes[paletteGuid] = paletteColorIndex
                    }
                    // Get-or-create followed by put. Re-putting an existing key keeps its
                    // insertion position. For example, effects with categories A, A, B and mask
                    // index 0 give "A,0" → [e1, e2], then "B,0" → [e3].
                    var group = map[effect.category + "," + patternMaskIndex]
                    if (group == null) {
                        group = ArrayList()
                    }
                    group.add(effect)
                    map[effect.category + "," + patternMaskIndex] = group
                }
                val first = list[0]
                val firstSettings = ColorSettings.fromJson(first.iconPath)
                val skuId = firstSettings.dalveTro
                val paletteGuid = firstSettings.paletteGuid
                val ombreRange = firstSettings.ombreRange
                val ombreLineOffset = firstSettings.ombreLineOffset
                val coloringSection = firstSettings.coloringSection
                if (!StringUtils2.isNullOrEmpty(skuId)) {
                    serializerHelper.writeStringElement("sku_set", skuId)
                }
                serializerHelper.writeFloatElementIfChanged(
                    "ombre_range", ombreRange,
                    -1f
                )
                serializerHelper.writeFloatElementIfChanged(
                    "ombre_line_offset",
                    ombreLineOffset, -2f
                )
                if (!StringUtils2.isNullOrEmpty(coloringSection)) {
                    serializerHelper.writeStringElement("coloring_section", coloringSection)
                }
                // The colour info is skipped for a null or empty list, but
                // writePatternsWithPalettes still receives the list and falls back on it for
                // palette indexes.
                if (lookParams != null && !lookParams.isEmpty()) {
                    writeColorInfo(serializerHelper, lookParams)
                }
                writePatternsWithPalettes(serializerHelper, map, lookParams, paletteIndexes, skuId, paletteGuid)
            }
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }
}
