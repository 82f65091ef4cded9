/*
 * Writes the wig part of a makeup template through an XmlTemplateWriter, reading all of its input
 * from one shared GeneratorData. writeAttributes emits the effect block, which is built from the
 * first effect only. writeTo emits the wig element: a patterns list, where each pattern carries
 * its masks, colored masks, tattoo masks and palette links, followed by a palettes list. While
 * writing patterns it also creates the export folder and its thumb subfolder and copies thumbnails
 * and mask images into them, so the files on disk and the XML attributes are produced together.
 * Several methods rethrow any Throwable through Exceptions.of, and on the normal path each method
 * closes every tag it opens.
 */
package template.serializer

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import app.zendemex.ZendeMex
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKPrimitiveData
import app.ids.YmkDatabase
import makeup.look.LookRepository
import org.json.JSONObject
import makeup.palette.PaletteRepository
import makeup.pattern.PatternLookup
import makeup.pattern.PatternRepository
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import app.util.CollectionUtils
import app.util.Exceptions
import app.util.StringUtils2
import java.io.IOException

/**
 * This class is used to create template for Pattern(wig).
 */
class WigSerializer(
        private val processGeneratorData: TemplateUtils.GeneratorData) : TemplateSerializer {

    /**
     * Wraps the effect block. An empty effects list makes writeEffect fail on index 0, and that
     * failure, like any other thrown inside, leaves through Exceptions.of.
     */
    override fun writeAttributes(serializerHelper: XmlTemplateWriter) {
        try {
            // effect element
            serializerHelper.writeStartTag("effect")
            val effects = processGeneratorData.effects
            writeEffect(serializerHelper, effects)
            serializerHelper.writeEndTag("effect")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Writes the wig element in a fixed order: patterns first, then palettes. Patterns and folder
     * creation are skipped when the pattern list is empty, but palettes are always written, as an
     * empty palettes element if there are none.
     */
    @Throws(IOException::class)
    override fun writeTo(serializerHelper: XmlTemplateWriter) {
        serializerHelper.writeStartTag(tagName)

        val patterns = processGeneratorData.patterns

        if (!CollectionUtils.isEmpty(patterns)) {
            // The export folder name is derived from the tag name. Since tagName is fixed to wig,
            // every export uses the same root folder under processFolderPath.
            val rootFolderName = TemplateUtils.effectTypeToEffectExportName(tagName)
            writePatterns(serializerHelper, patterns, tagName, rootFolderName)
        }

        // The pattern guid handed to palette writing is the kind of the first effect only. With no
        // effects it falls back to the default PatternData's ID, so addDefaultPalette has a value
        // to compare against.
        val patternGuid = if (!CollectionUtils.isEmpty(processGeneratorData.effects)) {
            processGeneratorData.effects[0].kind
        } else {
            YMKPrimitiveData.PatternData.DEFAULT.patternID
        }

        val palettes = processGeneratorData.palettes
        writePalettes(serializerHelper, palettes, patternGuid)

        serializerHelper.writeEndTag(tagName)
    }

    override val tagName: String
        get() = "wig"

    /**
     * This is the reported format version; the log tag in writePatternPalettes carries the same
     * number.
     */
    override val version: Float get() {
        return 32.0f
    }

    /**
     * Always true, so this serializer never opts out.
     */
    override val isSupported: Boolean get() {
        return true
    }

    /**
     * Writes one pattern element per entry, in collection order, and copies each thumbnail into
     * the thumb folder while writing its attribute.
     */
    private fun writePatterns(serializerHelper: XmlTemplateWriter, patterns: Collection<YMKPrimitiveData.PatternData>, rootElementName: String, rootFolder: String) {
        val basePath = processGeneratorData.processFolderPath
        // Paths are built by plain concatenation, so processFolderPath must already end with a
        // separator. For example, a base of out/ and a folder of wig give out/wig/ and then
        // out/wig/thumb/.
        val rootFolderDir = basePath + rootFolder + rootPathSeparator
        val thumbDir = rootFolderDir + thumbFolder + rootPathSeparator

        // Both folders are created before the loop because copyToFolder writes into them during
        // it.
        TemplateUtils.createFolder(rootFolderDir)
        TemplateUtils.createFolder(thumbDir)

        try {
            serializerHelper.writeStartTag("patterns")
            patterns.forEach {
                // The readable database is looked up again for each pattern by channelId. The
                // returned details may be null, in which case the premium and nft attributes are
                // skipped.
                val updates = PatternRepository.getItemDetails(YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId), it.patternID)
                val skuGuid: String?

                serializerHelper.writeStartTag("pattern")
                serializerHelper.writeStringAttribute("guid", it.patternID)
                serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.getThumbnailPath(rootElementName, it.thumbnail))
                skuGuid = it.skuGUID
                if (!StringUtils2.isEmpty(skuGuid)) {
                    serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                }
                TemplateUtils.copyToFolder(it.thumbnail, thumbDir)
                serializerHelper.writeStringAttribute("texture_supported_mode", it.textureSupportedMode.value)
                serializerHelper.writeStringAttribute("hidden_in_room", it.hiddenInRoom.value)
                serializerHelper.writeStringAttribute("wig_coloring_mode", it.wigColoringMode.value)
                serializerHelper.writeStringAttribute("wig_model_mode", it.wigModelMode.modeValue)
                // is_premium and is_nft are written only when true, so the written text is always
                // true. Their absence means false or no stored details.
                if (updates != null && updates.isPremium) {
                    serializerHelper.writeStringAttribute("is_premium", updates.isPremium.toString())
                }
                if (updates != null && updates.isNft) {
                    serializerHelper.writeStringAttribute("is_nft", updates.isNft.toString())
                }

                //write name
                serializerHelper.writeStartTag("name")
                // The names are serialized to a JSON string and passed to writeLocalizedTexts,
                // which produces the entries inside the name element.
                val nameJson = it.names.toJson().toString()
                serializerHelper.writeLocalizedTexts(nameJson)
                serializerHelper.writeEndTag("name")

                //write masks(texture), colored_masks and tattoo
                val patternMaskId = it.patternID
                // Mask details are fetched by patternID through PanelDataCenter and TemplateUtils
                // lookups, not read from the PatternData itself.
                writePatternDetails(serializerHelper, patternMaskId, rootElementName, rootFolderDir)

                //write palettes
                writePatternPalettes(serializerHelper, it)

                serializerHelper.writeEndTag("pattern")
            }
            serializerHelper.writeEndTag("patterns")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    /**
     * Writes the three mask groups in a fixed order: texture, then colored, then tattoo. Each
     * group is omitted when its lookup returns nothing.
     */
    private fun writePatternDetails(serializerHelper: XmlTemplateWriter, patternID: String, rootElementName: String, rootFolderDir: String) {
        try {
            // texture mask
            writePatternMasks(serializerHelper, patternID, rootElementName, rootFolderDir)

            // colored mask
            writeColoredMasks(serializerHelper, patternID, rootElementName, rootFolderDir)

            // tattoo
            writeTattooMasks(serializerHelper, patternID)
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    /**
     * Writes the masks of this pattern.
     */
    @Throws(IOException::class)
    private fun writePatternMasks(serializerHelper: XmlTemplateWriter, patternID: String, rootElementName: String, rootFolderDir: String) {
        // An empty mask list writes nothing, not even an empty pattern_mask element.
        val patternMasks = PanelDataCenter.getPatternMasks(patternID, processGeneratorData.channelId)
        if (CollectionUtils.isEmpty(patternMasks)) {
            return
        }

        serializerHelper.writeStartTag("pattern_mask")

        patternMasks.forEach { patternMask ->
            serializerHelper.writeStartTag("mask")

            // src
            var src: String? = patternMask.src
            // The src attribute holds the template-relative path, while the file itself is copied
            // into rootFolderDir. The copy reads src before the variable is reused below for the
            // default color.
            serializerHelper.writeStringAttribute("src", TemplateUtils.getMaskSrcPath(rootElementName,  src))

            TemplateUtils.copyToFolder(src, rootFolderDir)

            //get default color and its guid
            val details = PanelDataCenter.getPatternDetails(patternID)

            if (details != null) {
                // The default color is the subtitle prefixed with two zeros; for example, subtitle
                // A1B2C3 becomes 00A1B2C3. Its guid comes from the tagline.
                src = "00" + details.subtitle
                serializerHelper.writeStringAttribute("defaultcolor", src)
                val guidSrc = details.tagline
                serializerHelper.writeStringAttribute("defaultcolorguid", guidSrc)
            }

            val leftEye = patternMask.anchorLeftEye
            serializerHelper.writePointAttribute("modelanchorlefteye", leftEye)

            val rightEye = patternMask.anchorRightEye
            serializerHelper.writePointAttribute("modelanchorrighteye", rightEye)

            val leftFace = patternMask.anchorLeftFace
            serializerHelper.writePointAttribute("modelanchorleftface", leftFace)

            val rightFace = patternMask.anchorRightFace
            serializerHelper.writePointAttribute("modelanchorrightface", rightFace)

            serializerHelper.writeIntAttribute("wigshadowstrength", patternMask.wigShadowStrength)

            serializerHelper.writeEndTag("mask")
        }
        serializerHelper.writeEndTag("pattern_mask")
    }

    @Throws(IOException::class)
    private fun writeColoredMasks(serializerHelper: XmlTemplateWriter, pattern: String, rootElementName: String, colorMaskRoot: String) {
        // Masks and their colors are read by the same index i, so getMask(i) and getColors(i)
        // describe one entry. A size of zero writes no colored_mask element.
        val coloredMasks = PanelDataCenter.getColoredMasks(pattern, processGeneratorData.channelId)
        if (coloredMasks.size() == 0) {
            return
        }

        serializerHelper.writeStartTag("colored_mask")

        val count = coloredMasks.size()
        for (i in 0 until count) {
            val mask = coloredMasks.getMask(i)
            val src: String? = mask.src
            val secondSrc = mask.secondSrc

            // Image files are copied only when their path is non-empty. The src and secondsrc
            // attributes are still written either way, with getMaskSrcPath receiving the empty or
            // null value.
            if (!StringUtils2.isEmpty(src)) {
                TemplateUtils.copyToFolder(src, colorMaskRoot)
            }

            if (!StringUtils2.isEmpty(secondSrc)) {
                TemplateUtils.copyToFolder(secondSrc, colorMaskRoot)
            }

            serializerHelper.writeStartTag("mask")

            val value = TemplateUtils.getMaskSrcPath(rootElementName, src)
            serializerHelper.writeStringAttribute("src", value)
            serializerHelper.writeStringAttribute("secondsrc", TemplateUtils.getMaskSrcPath(rootElementName, secondSrc))
            serializerHelper.writeIntAttribute("eyewearwidth", mask.eyewearWidth)

            // A single position variable is reused for the six anchor points, written left side
            // first and then right side, each as a point attribute.
            var position = mask.anchorLeft
            serializerHelper.writePointAttribute("modelanchorleft", position)

            position = mask.anchorLeftTop
            serializerHelper.writePointAttribute("modelanchorlefttop", position)

            position = mask.anchorLeftBottom
            serializerHelper.writePointAttribute("modelanchorleftbottom", position)

            position = mask.anchorRight
            serializerHelper.writePointAttribute("modelanchorright", position)

            position = mask.anchorRightTop
            serializerHelper.writePointAttribute("modelanchorrighttop", position)

            position = mask.anchorRightBottom
            serializerHelper.writePointAttribute("modelanchorrightbottom", position)

            // Only the name produced by getMaskThumbnailName is written; the thumbnail file itself
            // is not copied here.
            var thumbnail: String? = mask.thumbnail
            thumbnail = TemplateUtils.getMaskThumbnailName(thumbnail)

            serializerHelper.writeStringAttribute("thumbnail", thumbnail)

            val coloredMasksColors = coloredMasks.getColors(i)

            // Each color of this mask becomes a color element whose text comes from getColorCode.
            coloredMasksColors.forEach {
                serializerHelper.writeStartTag("color")

                val colorCode = TemplateUtils.getColorCode(it)
                serializerHelper.writeText(colorCode)

                serializerHelper.writeEndTag("color")
            }
            serializerHelper.writeEndTag("mask")
        }
        serializerHelper.writeEndTag("colored_mask")
    }

    /**
     * Writes one empty mask element per tattoo mask, so only the number of masks reaches the XML.
     */
    private fun writeTattooMasks(serializerHelper: XmlTemplateWriter, patternId: String) {
        val patternMasks = TemplateUtils.getTattooMasks(patternId, processGeneratorData.channelId)

        if (CollectionUtils.isEmpty(patternMasks)) {
            return
        }

        try {
            serializerHelper.writeStartTag("tattoo_mask")

            patternMasks.forEach { _ ->
                serializerHelper.writeStartTag("mask")
                serializerHelper.writeEndTag("mask")
            }
            serializerHelper.writeEndTag("tattoo_mask")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    /**
     * Writes every palette from GeneratorData and passes the same pattern guid to each one for the
     * default palette check.
     */
    @Throws(IOException::class)
    private fun writePalettes(serializerHelper: XmlTemplateWriter, palettes: Collection<YMKPrimitiveData.PaletteData>, patternGuid: String) {
        serializerHelper.writeStartTag("palettes")
        palettes.forEach {
            writePaletteWithColors(serializerHelper, it, patternGuid)
        }
        serializerHelper.writeEndTag("palettes")
    }

    /**
     * For each palette, writes the palette with its channel colors, then possibly its sku's
     * default palette right after it. Both end up inside the same palettes element.
     */
    private fun writePaletteWithColors(serializerHelper: XmlTemplateWriter, paletteData: YMKPrimitiveData.PaletteData, patternGuid: String) {
        try {
            val channelId = processGeneratorData.channelId
            val colors = PanelDataCenter.getColorsOfPalette(paletteData, channelId)
            writePalette(serializerHelper, paletteData, colors)
            val paletteGuid = paletteData.paletteGUID
            addDefaultPalette(serializerHelper, paletteGuid, patternGuid)
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    @Throws(IOException::class)
    private fun writePatternPalettes(serializerHelper: XmlTemplateWriter, patternData: YMKPrimitiveData.PatternData) {

        // One readable database handle serves every lookup for this pattern's palettes.
        val db = YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId)
        val palettGuids = PatternLookup.getPaletteGuids(db, patternData.patternID, null)

        // With no linked palette guids, a debug line is logged and no palettes element is written
        // inside the pattern.
        if (CollectionUtils.isEmpty(palettGuids)) {
            Log.debug("WigSerializerV32", "getPattern: getPalettesGuidList is empty, patternID: ${patternData.patternID}")
            return
        }

        serializerHelper.writeStartTag("palettes")
        palettGuids.forEach {
            // When the pattern stores no color intensities for this palette, they fall back to the
            // coloringSection of the first look found under the palette's name. If there is no
            // look either, the empty value is written as it is. A guid with no repository entry
            // makes the non-null assertion throw, and writePatterns rewraps that error.
            var colorIntensities = PatternLookup.getColorIntensities(db, patternData.patternID, it)
            if (StringUtils2.isEmpty(colorIntensities)) {
                val palette = PaletteRepository.getItem(db, it)!!
                val colorLooks = LookRepository.getLookParams(db, palette.name)
                if (!colorLooks.isEmpty()) {
                    colorIntensities = colorLooks[0].coloringSection
                }
            }
            // Radius and the lipstick parameters are looked up per pattern and palette guid pair
            // and written as attributes of palette_guid.
            val radius = PatternLookup.getRadius(db, patternData.patternID, it)
            val lipstickParams = PatternLookup.getPatternParams(db, patternData.patternID, it)

            //should paletteGuids belongs to patterns?
            serializerHelper.writeStartTag("palette_guid")

            serializerHelper.writeStringAttribute("color_intensities", colorIntensities)
            serializerHelper.writeStringAttribute("radius", radius)
            serializerHelper.writeStringAttribute("lipstick_pattern", lipstickParams.lipstickPattern)
            serializerHelper.writeIntAttribute("gloss", lipstickParams.gloss)
            serializerHelper.writeStringAttribute("shimmer_color", lipstickParams.shimmerColor)
            serializerHelper.writeIntAttribute("shimmer_intensity", lipstickParams.shimmerIntensity)
            serializerHelper.writeIntAttribute("shimmer_density", lipstickParams.shimmerDensity)
            serializerHelper.writeIntAttribute("shimmer_granularity", lipstickParams.shimmerGranularity)
            serializerHelper.writeStringAttribute("lipstick_style", lipstickParams.lipstickStyle)
            serializerHelper.writeStringAttribute("inner_ratio", lipstickParams.innerRatio)
            serializerHelper.writeStringAttribute("feather_strength", lipstickParams.featherStrength)

            // The palette guid itself becomes the element's text, written after all of the
            // attributes.
            serializerHelper.writeText(it)

            serializerHelper.writeEndTag("palette_guid")
        }
        serializerHelper.writeEndTag("palettes")
    }

    /**
     * Adds the default palette of the palette's sku, if that sku differs from the given guid.
     */
    private fun addDefaultPalette(serializerHelper: XmlTemplateWriter, paletteGuid: String, effectPaletteGuid: String) {
        // When no sku name is found, no default palette is written.
        val sku = PanelDataCenter.getSkuName(paletteGuid, processGeneratorData.channelId)
        if (StringUtils2.isEmpty(sku)) {
            return
        }

        // The sku name is compared, ignoring case, with the guid passed down from writeTo, which
        // is the pattern guid. For example, ABC and abc count as equal, and a match writes nothing
        // extra.
        if (!sku.equals(effectPaletteGuid, ignoreCase = true)) {
            val defaultPalette = PanelDataCenter.getDefaultPalette(sku)
            // The default palette's colors come from getPaletteMakeupColors, not from the
            // channel-based getColorsOfPalette used for the main palette.
            val colors = PanelDataCenter.getPaletteMakeupColors(defaultPalette)
            writePalette(serializerHelper, defaultPalette, colors)
        }
    }

    /**
     * Writes palette
     */
    private fun writePalette(serializerHelper: XmlTemplateWriter, paletteData: YMKPrimitiveData.PaletteData,
                             colorDatas: Iterable<YMKPrimitiveData.ColorData>) {
        try {
            serializerHelper.writeStartTag("palette")

            serializerHelper.writeStringAttribute("guid", paletteData.paletteGUID)
            serializerHelper.writeStringAttribute("color_number", paletteData.colorNumber)
            serializerHelper.writeStringAttribute("sku_guid", paletteData.skuGUID)

            // Whether the colors block is written depends on colorCount, not on colorDatas, while
            // engine_colors is always written. colorDatas is iterated twice here, so it must be
            // re-iterable.
            if (paletteData.colorCount > 0) {
                serializerHelper.writeStartTag("colors")
                for (colorData in colorDatas) {
                    serializerHelper.writeStartTag("color")
                    val value = TemplateUtils.getColorCode(colorData)
                    serializerHelper.writeText(value)

                    serializerHelper.writeEndTag("color")
                }
                serializerHelper.writeEndTag("colors")
            }

            serializerHelper.writeStartTag("engine_colors")
            for (colorData in colorDatas) {
                serializerHelper.writeStartTag("engine_color")
                var value = ""
                val engineColors = colorData.engineColors

                // Builds eight comma-separated slots and skips -1 values; engineColors must hold
                // at least eight entries. For example, 10 followed by seven -1 values gives 10 and
                // then seven commas. Eight set values from 1 to 8 give 1,2,3,4,5,6,7,8, with a
                // trailing comma.
                for (j in 0..7) {
                    if (engineColors[j] != -1) {
                        value += engineColors[j].toString() + ","
                    } else if (j < 7) {
                        value += ","
                    }
                }
                serializerHelper.writeText(value)
                serializerHelper.writeEndTag("engine_color")
            }
            serializerHelper.writeEndTag("engine_colors")

            serializerHelper.writeEndTag("palette")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Writes the effect block from the first effect only: other entries are ignored, and an empty
     * list throws on index 0.
     */
    private fun writeEffect(serializerHelper: XmlTemplateWriter, effects: List<ZendeMex>) {
        try {
            val effect = effects[0]
            // Per-look parameters are keyed by the effect's key. A missing or empty entry skips
            // both the colors and color_intensities blocks.
            val effectPerLooks = processGeneratorData.lookParams[effect.key]
            // ColorSettings is parsed from the effect's iconPath here, and BrowSettings later from
            // its thumbnailUrl, so both fields must hold input those parsers accept.
            val setting = ZendeMex.ColorSettings.fromJson(effect.iconPath)

            val patternGuid = effect.kind
            val paletteGuid = setting.paletteGuid

            serializerHelper.writeStringElement("effect_type", effect.label)
            serializerHelper.writeStringElement("pattern_guid", patternGuid)
            serializerHelper.writeStringElement("palette_guid", paletteGuid)

            if (effectPerLooks != null && !effectPerLooks.isEmpty()) {

                serializerHelper.writeStartTag("colors")

                effectPerLooks.forEach {
                    // Each look's dalveTro string is parsed as a JSONObject. An invalid string
                    // throws JSONException, which Exceptions.of rewraps.
                    val findZendeMex = JSONObject(it.dalveTro)
                    val levelDef = findZendeMex.optString("level_default")
                    val levelMax = findZendeMex.optString("level_max")

                    // Unless both level_max and level_default are present, a plain color element
                    // is written with 00 before the position. For example, position FF0000 gives
                    // 00FF0000.
                    if (StringUtils2.isEmpty(levelMax) || StringUtils2.isEmpty(levelDef)) {
                        serializerHelper.writeStartTag("color")
                        val value = "00" + it.position
                        serializerHelper.writeText(value)
                        serializerHelper.writeEndTag("color")
                    } else {
                        // Otherwise both levels are parsed as ints and written as two-digit hex,
                        // followed by 00 and the position. For example, max 100, default 50 and
                        // position FF0000 give 643200FF0000. A non-numeric level throws
                        // NumberFormatException.
                        val value = "${"%02x".format(levelMax.toInt())}${"%02x".format(levelDef.toInt())}00${it.position}"
                        serializerHelper.writeStringElement("level_color", value)
                    }
                }

                serializerHelper.writeEndTag("colors")

                serializerHelper.writeStartTag("color_intensities")
                // Intensities are written in the same look order as the colors, one
                // color_intensity element per look.
                effectPerLooks.forEach {
                    serializerHelper.writeStringElement("color_intensity", it.coloringSection)
                }
                serializerHelper.writeEndTag("color_intensities")
            }

            val browSettings = ZendeMex.BrowSettings.fromJson(effect.thumbnailUrl)

            // intensity, hidden_intensity and radius go through writeIntElementIfSet. The brow
            // values below are instead passed with a fixed baseline: -1 for browdefinition and
            // -1000 for the other six.
            serializerHelper.writeIntElementIfSet("intensity", browSettings.intensity)
            serializerHelper.writeIntElementIfSet("hidden_intensity", browSettings.hiddenIntensity)
            serializerHelper.writeIntElementIfSet("radius", browSettings.radius)

            serializerHelper.writeIntElementIfChanged("browdefinition",
                    browSettings.browDefinition, -1)
            serializerHelper.writeIntElementIfChanged("browcurvature",
                    browSettings.browCurvature, -1000)
            serializerHelper.writeIntElementIfChanged("browthickness",
                    browSettings.browThickness, -1000)
            serializerHelper.writeIntElementIfChanged("browpositionx",
                    browSettings.browPositionX, -1000)
            serializerHelper.writeIntElementIfChanged("browpositiony",
                    browSettings.browPositionY, -1000)
            serializerHelper.writeIntElementIfChanged("browheadlocation",
                    browSettings.browHeadLocation, -1000)
            serializerHelper.writeIntElementIfChanged("browtaillocation",
                    browSettings.browTailLocation, -1000)

            // colored_mask_index, position and foundation_intensity_mode come from the
            // ColorSettings parsed at the start, and they are written after the brow values.
            serializerHelper.writeIntElementIfSet("colored_mask_index", setting.coloredMaskIndex)
            serializerHelper.writeStringElement("position", setting.position)
            serializerHelper.writeStringElement("foundation_intensity_mode", setting.foundationIntensityMode)
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * These are path pieces used by writePatterns: the separator appended after each folder and
     * the name of the thumbnail subfolder.
     */
    companion object {
        const val rootPathSeparator = "/"
        const val thumbFolder = "thumb"
    }
}
