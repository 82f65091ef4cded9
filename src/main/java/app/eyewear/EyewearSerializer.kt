/*
 * Writes the eyewear part of a template as XML through an XmlTemplateWriter, and copies the image
 * and mask files it references into the process output folder. writeAttributes emits an effect
 * block built from the first entry of processGeneratorData.effects. writeTo emits an element named
 * by tagName, with one pattern element for each pattern. Inside each pattern come the mask groups
 * (pattern, colored, tattoo), then the palettes. The constructor's GeneratorData is the shared
 * input: it supplies the channel id for database lookups, the output folder path, the patterns,
 * the effects and the look parameters. Most methods rethrow any failure wrapped by Exceptions.of.
 */
package app.eyewear

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import makeup.palette.PaletteRepository
import makeup.look.LookRepository
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKPrimitiveData
import app.ids.YmkDatabase
import app.zendemex.ZendeMex
import app.zendemex.LookParams as PaletteColor
import app.zendemex.ItemDetails as PatternDetail
import org.json.JSONObject
import makeup.pattern.PatternLookup
import makeup.pattern.PatternRepository
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import app.util.CollectionUtils
import app.util.Exceptions
import app.util.StringUtils2
import java.io.IOException

/**
 * Holds no state of its own besides processGeneratorData, so repeated calls re-read the database
 * and copy the same files again.
 */
class EyewearSerializer(val processGeneratorData: TemplateUtils.GeneratorData) : TemplateSerializer {

    companion object {
        /**
         * Used only by the debug log in serializePalettes.
         */
        private const val TAG = "EyewearSerializerV29"
    }

    /**
     * Fixed at 29 for every instance.
     */
    override val version: Float get() {
        return 29f
    }

    override val isSupported: Boolean get() = true

    /**
     * Used as the element name in writeTo and also passed to the TemplateUtils path builders, so
     * asset paths in the output depend on it.
     */
    override val tagName: String get() {
        return "eye_wear"
    }

    /**
     * The effect element always opens and closes around serializeEffect; any Throwable, including
     * a checked IOException, leaves as the exception built by Exceptions.of.
     */
    override fun writeAttributes(serializerHelper: XmlTemplateWriter) {
        try {
            serializerHelper.writeStartTag("effect")
            serializeEffect(serializerHelper, processGeneratorData.effects)
            serializerHelper.writeEndTag("effect")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    @Throws(IOException::class)
    override fun writeTo(serializerHelper: XmlTemplateWriter) {
        val tagName = tagName
        serializerHelper.writeStartTag(tagName)
        // With no patterns, the tagName element is still written, just with no children.
        if (!CollectionUtils.isEmpty(processGeneratorData.patterns)) {
            val patterns: Collection<YMKPrimitiveData.PatternData> = processGeneratorData.patterns
            // The export name derived from the tag name becomes the asset folder name under
            // processFolderPath.
            val assetPathHint: String = TemplateUtils.effectTypeToEffectExportName(tagName)
            serializePatterns(serializerHelper, patterns, tagName, assetPathHint)
        }
        serializerHelper.writeEndTag(tagName)
    }

    fun serializePatterns(serializerHelper: XmlTemplateWriter, patternList: Collection<YMKPrimitiveData.PatternData>, tagName: String, folderNameHint: String) {
        // Plain concatenation with no separator check, so processFolderPath must end with a
        // separator; for example "/out/" plus "X" gives "/out/X/" and a thumbnail folder of
        // "/out/X/thumb/".
        val outputDir = processGeneratorData.processFolderPath + folderNameHint + "/"
        val thumbDir: String = outputDir + "thumb" + "/"
        // Both folders are created before the loop so the copyFileToDir calls below have a
        // destination.
        TemplateUtils.ensureDirectory(outputDir)
        TemplateUtils.ensureDirectory(thumbDir)
        try {
            serializerHelper.writeStartTag("patterns")
            for (pattern in patternList) {
                // The database handle is fetched again on every pattern iteration; the channel id
                // does not change between iterations.
                val database = YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId)
                // May be null when the pattern has no details, in which case the premium and nft
                // attributes are skipped.
                val patternDetailList: PatternDetail? = PatternRepository.getItemDetails(database, pattern.patternID)
                serializerHelper.writeStartTag("pattern")
                serializerHelper.writeStringAttribute("guid", pattern.patternID)
                // The written path is built from tagName and the image path, while the file itself
                // is copied into thumbDir two steps later.
                serializerHelper.writeStringAttribute("thumbnail",
                        TemplateUtils.buildThumbnailPath(tagName, pattern.imagePath))
                val skuGuid = pattern.skuGuid
                // sku_guid is left out when null or empty, not written as an empty attribute.
                if (!StringUtils2.isNullOrEmpty(skuGuid)) {
                    serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                }
                TemplateUtils.copyFileToDir(pattern.imagePath, thumbDir)
                // All attributes go on the pattern element before serializePatternMasks and
                // serializePalettes open child elements.
                serializerHelper.writeStringAttribute("texture_supported_mode", pattern.getTextureSupportedMode().toSerialName())
                serializerHelper.writeStringAttribute("hidden_in_room", pattern.getHiddenInRoom().toSerialName())
                if (patternDetailList != null) {
                    // Only a true flag is written, as "true"; a false flag produces no attribute
                    // at all.
                    if (patternDetailList.isPremium) {
                        serializerHelper.writeStringAttribute("is_premium", patternDetailList.isPremium.toString())
                    }
                    if (patternDetailList.isNft) {
                        serializerHelper.writeStringAttribute("is_nft", patternDetailList.isNft.toString())
                    }
                }
                val patternGuid: String = pattern.patternID
                // Masks are written before palettes, so in the output every mask group precedes
                // the palettes element.
                serializePatternMasks(serializerHelper, patternGuid, tagName, outputDir)
                serializePalettes(serializerHelper, pattern)
                serializerHelper.writeEndTag("pattern")
            }
            serializerHelper.writeEndTag("patterns")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    @Throws(IOException::class)
    fun serializePalettes(serializerHelper: XmlTemplateWriter, pattern: YMKPrimitiveData.PatternData) {
        val database = YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId)
        val paletteGuids = PatternLookup.getPaletteGuids(database, pattern.patternID, null)
        if (CollectionUtils.isEmpty(paletteGuids)) {
            Log.debug(TAG, "getPattern: getPalettesGuidList is empty, patternID: " + pattern.patternID)
            return
        }
        serializerHelper.writeStartTag("palettes")
        for (paletteGuid in paletteGuids) {
            var intensities = PatternLookup.getColorIntensities(database, pattern.patternID, paletteGuid)
            // When no stored intensities exist, the palette item is loaded by guid. The !! throws
            // if that lookup returns null. If the palette's look list is empty, intensities stays
            // null or empty and is written as is.
            if (StringUtils2.isNullOrEmpty(intensities)) {
                // Fall back to the intensity of the palette's first color
                val item = PaletteRepository.getItem(database, paletteGuid)
                val looks = LookRepository.getLookParams(database, item!!.name)
                if (!looks.isEmpty()) {
                    val look = looks[0]
                    intensities = look.coloringSection
                }
            }
            // Radius and the remaining parameters are looked up per pattern and palette pair, so
            // the same palette can carry different values under different patterns.
            val radius = PatternLookup.getRadius(database, pattern.patternID, paletteGuid)
            val params = PatternLookup.getPatternParams(database, pattern.patternID, paletteGuid)
            serializerHelper.writeStartTag("palette_guid")
            serializerHelper.writeStringAttribute("color_intensities", intensities)
            serializerHelper.writeStringAttribute("radius", radius)
            serializerHelper.writeStringAttribute("lipstick_pattern", params.lipstickPattern)
            serializerHelper.writeIntAttribute("gloss", params.gloss)
            serializerHelper.writeStringAttribute("shimmer_color", params.shimmerColor)
            serializerHelper.writeIntAttribute("shimmer_intensity", params.shimmerIntensity)
            serializerHelper.writeIntAttribute("shimmer_density", params.shimmerDensity)
            serializerHelper.writeIntAttribute("shimmer_granularity", params.shimmerGranularity)
            serializerHelper.writeStringAttribute("lipstick_style", params.lipstickStyle)
            serializerHelper.writeStringAttribute("inner_ratio", params.innerRatio)
            serializerHelper.writeStringAttribute("feather_strength", params.featherStrength)
            // Text is written after all attributes, since attributes belong to the start tag.
            serializerHelper.writeText(paletteGuid)
            serializerHelper.writeEndTag("palette_guid")
        }
        serializerHelper.writeEndTag("palettes")
    }

    /**
     * The fixed order is pattern mask, colored mask, then tattoo mask, and each group is skipped
     * when it has no entries. Any failure is wrapped by Exceptions.of.
     */
    fun serializePatternMasks(serializerHelper: XmlTemplateWriter, patternGuid: String, tagName: String, outputDir: String) {
        try {
            serializePatternMask(serializerHelper, patternGuid, tagName, outputDir)
            serializeColoredMasks(serializerHelper, patternGuid, tagName, outputDir)
            serializeTattooMasks(serializerHelper, patternGuid)
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    /**
     * Writes one mask element per tattoo mask entry with no attributes or content, so only the
     * number of entries appears in the output. With three entries, the tattoo_mask element holds
     * three mask elements.
     */
    fun serializeTattooMasks(serializerHelper: XmlTemplateWriter, patternGuid: String) {
        val maskList = TemplateUtils.getTattooMasks(patternGuid, processGeneratorData.channelId)
        if (CollectionUtils.isEmpty(maskList)) {
            return
        }
        try {
            serializerHelper.writeStartTag("tattoo_mask")
            for (mask in maskList) {
                serializerHelper.writeStartTag("mask")
                serializerHelper.writeEndTag("mask")
            }
            serializerHelper.writeEndTag("tattoo_mask")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    @Throws(IOException::class)
    fun serializeColoredMasks(serializerHelper: XmlTemplateWriter, patternGuid: String, tagName: String, outputDir: String) {
        // The result is read by index through size, getMask and getColors, so mask i and its
        // colors share the same index.
        val maskList = PanelDataCenter.getColoredMasks(patternGuid, processGeneratorData.channelId)
        if (maskList.size() == 0) {
            return
        }
        serializerHelper.writeStartTag("colored_mask")
        for (i in 0 until maskList.size()) {
            val mask: YMKPrimitiveData.Mask = maskList.getMask(i)
            val maskSrc = mask.src
            val secondMaskSrc = mask.secondSrc
            // Only non-empty sources are copied, but the src and secondsrc attributes are written
            // regardless, each passed through buildPath even when empty.
            if (!StringUtils2.isNullOrEmpty(maskSrc)) {
                TemplateUtils.copyFileToDir(maskSrc, outputDir)
            }
            if (!StringUtils2.isNullOrEmpty(secondMaskSrc)) {
                TemplateUtils.copyFileToDir(secondMaskSrc, outputDir)
            }
            serializerHelper.writeStartTag("mask")
            //write info for all mask
            serializerHelper.writeStringAttribute("src", TemplateUtils.buildPath(tagName, maskSrc))
            serializerHelper.writeStringAttribute("secondsrc", TemplateUtils.buildPath(tagName, secondMaskSrc))
            serializerHelper.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
            serializerHelper.writePointAttribute("modelanchorleft", mask.anchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", mask.anchorLeftTop)
            serializerHelper.writePointAttribute("modelanchorleftbottom", mask.anchorLeftBottom)
            serializerHelper.writePointAttribute("modelanchorright", mask.anchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", mask.anchorRightTop)
            serializerHelper.writePointAttribute("modelanchorrightbottom", mask.anchorRightBottom)
            // Unlike serializePatternMask, which writes the raw thumbnail value, this passes it
            // through toThumbnailName.
            serializerHelper.writeStringAttribute("thumbnail",
                    TemplateUtils.toThumbnailName(mask.thumbnail))
            val maskColors = maskList.getColors(i)

            //write color info
            for (color in maskColors) {
                // Each color of mask i becomes one color element whose text is the code from
                // getColorCode.
                serializerHelper.writeStartTag("color")
                val colorString: String = TemplateUtils.getColorCode(color)
                serializerHelper.writeText(colorString)
                serializerHelper.writeEndTag("color")
            }
            serializerHelper.writeEndTag("mask")
        }
        serializerHelper.writeEndTag("colored_mask")
    }

    @Throws(IOException::class)
    fun serializePatternMask(serializerHelper: XmlTemplateWriter, patternGuid: String, tagName: String, outputDir: String) {
        // Pattern masks always copy src with no empty check, and add hair_warping_strength, which
        // colored masks do not write.
        val maskList = PanelDataCenter.getPatternMasks(patternGuid, processGeneratorData.channelId)
        if (CollectionUtils.isEmpty(maskList)) {
            return
        }
        serializerHelper.writeStartTag("pattern_mask")
        for (mask in maskList) {
            serializerHelper.writeStartTag("mask")
            val maskSrc = mask.src
            TemplateUtils.copyFileToDir(maskSrc, outputDir)
            serializerHelper.writeStringAttribute("src", TemplateUtils.buildPath(tagName, maskSrc))
            serializerHelper.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
            serializerHelper.writePointAttribute("modelanchorleft", mask.anchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", mask.anchorLeftTop)
            serializerHelper.writePointAttribute("modelanchorleftbottom", mask.anchorLeftBottom)
            serializerHelper.writePointAttribute("modelanchorright", mask.anchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", mask.anchorRightTop)
            serializerHelper.writePointAttribute("modelanchorrightbottom", mask.anchorRightBottom)
            serializerHelper.writeStringAttribute("thumbnail", mask.thumbnail)
            serializerHelper.writeIntAttribute("hair_warping_strength", mask.hairWarpingStrength)
            serializerHelper.writeEndTag("mask")
        }
        serializerHelper.writeEndTag("pattern_mask")
    }

    /**
     * Only the first effect is read; an empty list throws an index error, which is rethrown
     * wrapped. effect.iconPath is parsed as ColorSettings JSON, effect.thumbnailUrl as
     * BrowSettings JSON, and effect.key selects this effect's entries in lookParams.
     */
    fun serializeEffect(serializerHelper: XmlTemplateWriter, templateEffects: List<ZendeMex>) {
        try {
            val effect = templateEffects[0]
            val paletteKeys: List<PaletteColor>? = processGeneratorData.lookParams.get(effect.key)
            val colorSettings = ZendeMex.ColorSettings.fromJson(effect.iconPath)
            val patternGuid = effect.kind
            val paletteGuid = colorSettings.paletteGuid
            serializerHelper.writeStringElement("effect_type", effect.label)
            serializerHelper.writeStringElement("pattern_guid", patternGuid)
            serializerHelper.writeStringElement("palette_guid", paletteGuid)
            // If lookParams has no entry for the key, or the entry is empty, neither the colors
            // element nor the color_intensities element is written.
            if (!paletteKeys.isNullOrEmpty()) {
                serializerHelper.writeStartTag("colors")
                for (paletteKey in paletteKeys) {
                    // optString returns an empty string for a missing key, which routes that entry
                    // to the plain color branch below.
                    val json = JSONObject(paletteKey.dalveTro)
                    val levelDefault = json.optString("level_default")
                    val levelMax = json.optString("level_max")
                    if (!StringUtils2.isNullOrEmpty(levelMax) && !StringUtils2.isNullOrEmpty(levelDefault)) {
                        // encoded as: hex(levelMax) + hex(levelDefault) + "00" + color
                        val levelLashes = String.format("%02x", Integer.parseInt(levelMax)) + String.format("%02x", Integer.parseInt(levelDefault)) + "00" + paletteKey.position
                        serializerHelper.writeStringElement("level_color", levelLashes)
                        continue
                    }
                    //output normal color
                    serializerHelper.writeStartTag("color")
                    // A plain color gets only the "00" prefix before position.
                    serializerHelper.writeText("00" + paletteKey.position)
                    serializerHelper.writeEndTag("color")
                }
                serializerHelper.writeEndTag("colors")
                serializerHelper.writeStartTag("color_intensities")
                // A second pass over the same list writes one color_intensity per entry, matching
                // the colors block in count and order.
                for (paletteKey in paletteKeys) {
                    val coloringSection = paletteKey.coloringSection
                    serializerHelper.writeStringElement("color_intensity", coloringSection)
                }
                serializerHelper.writeEndTag("color_intensities")
            }

            val browSettings = ZendeMex.BrowSettings.fromJson(effect.thumbnailUrl)
            serializerHelper.writeIntElementIfSet("intensity", browSettings.intensity)
            serializerHelper.writeIntElementIfSet("hidden_intensity", browSettings.hiddenIntensity)
            serializerHelper.writeIntElementIfSet("radius", browSettings.radius)
            // browdefinition is given -1 as its reference value, while the other brow fields below
            // are given -1000.
            serializerHelper.writeIntElementIfChanged("browdefinition", browSettings.browDefinition, -1)
            serializerHelper.writeIntElementIfChanged("browcurvature", browSettings.browCurvature, -1000)
            serializerHelper.writeIntElementIfChanged("browthickness", browSettings.browThickness, -1000)
            serializerHelper.writeIntElementIfChanged("browpositionx", browSettings.browPositionX, -1000)
            serializerHelper.writeIntElementIfChanged("browpositiony", browSettings.browPositionY, -1000)
            serializerHelper.writeIntElementIfChanged("browheadlocation", browSettings.browHeadLocation, -1000)
            serializerHelper.writeIntElementIfChanged("browtaillocation", browSettings.browTailLocation, -1000)

            // Reuses the ColorSettings parsed from iconPath at the start of this method.
            serializerHelper.writeIntElementIfSet("colored_mask_index", colorSettings.coloredMaskIndex)
            serializerHelper.writeStringElement("position", colorSettings.position)
            serializerHelper.writeStringElement("foundation_intensity_mode", colorSettings.foundationIntensityMode)
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }


}
