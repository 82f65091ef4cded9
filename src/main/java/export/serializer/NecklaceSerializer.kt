/*
 * Writes necklace pattern data from generatorData into an XML template through an
 * XmlTemplateWriter, and copies the images it references into an export folder. writeTo emits the
 * necklace element with one pattern element per pattern. For each pattern it reads premium and NFT
 * flags from the channel's database, writes its masks through writeFeatureData and then its
 * palettes through writePalettes. writeAttributes separately writes an effect element built from
 * the first effect in generatorData. generatorData is the only state the methods share, and
 * several of them pass failures to Exceptions.of and throw the result.
 */
package export.serializer

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils

import app.zendemex.ZendeMex
import app.zendemex.ItemDetails
import app.zendemex.LookParams

import com.pf.common.utility.Log
import com.pf.ymk.model.YMKPrimitiveData

import app.ids.YmkDatabase

import makeup.palette.PaletteRepository

import makeup.look.LookRepository

import makeup.pattern.PatternLookup
import makeup.pattern.PatternRepository

import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter

import app.util.CollectionUtils
import app.util.Exceptions
import app.util.StringUtils2

import java.io.IOException
import java.util.Objects

import org.json.JSONObject

/**
 * The write methods read generatorData and never change it. channelId selects the database and the
 * mask sources, processFolderPath roots the export folder, and patterns, effects and lookParams
 * supply the content.
 */
class NecklaceSerializer(private val generatorData: TemplateUtils.GeneratorData) : TemplateSerializer {

    /**
     * writeTo also uses this as the feature name, so it decides the export folder name and the
     * thumbnail and mask paths written to the XML.
     */
    override val tagName: String get() {
        return "necklace"
    }

    override val version: Float get() {
        return 22.0f
    }

    override val isSupported: Boolean get() {
        return true
    }

    @Throws(IOException::class)
    override fun writeTo(helper: XmlTemplateWriter) {
        val serializerName: String = tagName
        helper.writeStartTag(serializerName)
        // An empty patterns collection leaves an empty necklace element, with no patterns element,
        // no export folder and no file copies.
        if (!CollectionUtils.isEmpty(generatorData.patterns)) {
            val patterns: Collection<YMKPrimitiveData.PatternData> = generatorData.patterns
            val exportName = TemplateUtils.effectTypeToEffectExportName(serializerName)
            writePatterns(helper, patterns, serializerName, exportName)
        }
        helper.writeEndTag(serializerName)
    }

    /**
     * Writes one effect element whose children come from writeEffectParams. Any failure, including
     * an empty effects list, is passed to Exceptions.of and its result is thrown.
     */
    override fun writeAttributes(helper: XmlTemplateWriter) {
        try {
            helper.writeStartTag("effect")
            val effects = generatorData.effects
            writeEffectParams(helper, effects)
            helper.writeEndTag("effect")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    fun writePatterns(
        helper: XmlTemplateWriter,
        patterns: Collection<YMKPrimitiveData.PatternData>, featureName: String,
        exportName: String
    ) {
        // begin export folder
        val outputDir: String = generatorData.processFolderPath + exportName + "/"
        // For example, processFolderPath "/work/" with exportName "nk" gives outputDir "/work/nk/"
        // and thumbDir "/work/nk/thumb/". processFolderPath needs a trailing separator for the
        // folder to nest under it.
        val thumbDir: String = outputDir + "thumb/"
        // Both folders are created before the loop, because copyToDir here and in the mask writers
        // puts files into them.
        TemplateUtils.ensureDirectory(outputDir)
        TemplateUtils.ensureDirectory(thumbDir)
        try {
            // write patterns
            helper.writeStartTag("patterns")
            for (pattern in patterns) {
                // Item details come from the channel's readable database and may be null, in which
                // case is_premium and is_nft are left out.
                val itemDetails: ItemDetails? = PatternRepository.getItemDetails(
                    YmkDatabase.getReadableDatabaseFor(generatorData.channelId),
                    pattern.patternID
                )
                helper.writeStartTag("pattern")
                helper.writeStringAttribute("guid", pattern.patternID)
                // The attribute records a path built from the feature name, while copyToDir below
                // places the image itself in thumbDir.
                helper.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.buildThumbnailPath(featureName, pattern.imagePath)
                )
                val skuGuid = pattern.skuGuid
                // sku_guid is written only when the pattern has a non-empty SKU GUID.
                if (!StringUtils2.isEmpty(skuGuid)) {
                    helper.writeStringAttribute("sku_guid", skuGuid)
                }
                TemplateUtils.copyToDir(pattern.imagePath, thumbDir)
                helper.writeStringAttribute(
                    "texture_supported_mode",
                    pattern.textureSupportedMode.value
                )
                helper.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.value)
                // Written only when the flag is true, so when present its value is always "true".
                if (itemDetails != null && itemDetails.isPremium) {
                    helper.writeStringAttribute(
                        "is_premium",
                        itemDetails.isPremium.toString()
                    )
                }
                // Same rule as is_premium: when present, is_nft is always "true".
                if (itemDetails != null && itemDetails.isNft) {
                    helper.writeStringAttribute("is_nft", itemDetails.isNft.toString())
                }
                // Child elements come after all of the pattern's attributes: masks first, copied
                // into outputDir, then palettes. The pattern ID is the key for every mask lookup.
                writeFeatureData(helper, pattern.patternID, featureName, outputDir)
                writePalettes(helper, pattern)
                helper.writeEndTag("pattern")
            }
            helper.writeEndTag("patterns")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    @Throws(IOException::class)
    fun writePalettes(helper: XmlTemplateWriter, pattern: YMKPrimitiveData.PatternData) {
        val db = YmkDatabase.getReadableDatabaseFor(generatorData.channelId)
        val paletteGuids =
            PatternLookup.getPaletteGuids(db, pattern.patternID, null)
        // An empty palette GUID list only logs at debug level and writes no palettes element.
        if (CollectionUtils.isEmpty(paletteGuids)) {
            Log.debug(
                TAG,
                ("getPattern: getPalettesGuidList is empty, patternID: "
                        + pattern.patternID)
            )
            return
        }
        helper.writeStartTag("palettes")
        for (paletteGuid in paletteGuids) {
            // Intensities are looked up for this pattern and palette pair. When the result is
            // empty, the fallback below takes the coloring section from the first look params
            // stored under the palette item's name.
            var coloringSection = PatternLookup.getColorIntensities(
                db, pattern.patternID,
                paletteGuid
            )
            if (StringUtils2.isEmpty(coloringSection)) {
                val item = PaletteRepository.getItem(db, paletteGuid)
                // A palette GUID with no item throws NullPointerException here before item!! is
                // reached, and the exception propagates out of writePalettes.
                Objects.requireNonNull(item)
                val lookParamsList = LookRepository.getLookParams(db, item!!.name)
                // If there are no look params, the coloring section stays empty and is written as
                // it is.
                if (!lookParamsList.isEmpty()) {
                    coloringSection = lookParamsList[0].coloringSection
                }
            }
            val radius = PatternLookup.getRadius(
                db, pattern.patternID,
                paletteGuid
            )
            val patternParams = PatternLookup.getPatternParams(
                db, pattern.patternID,
                paletteGuid
            )
            // Each palette_guid element holds the pattern parameters as attributes and the palette
            // GUID as its text, and the text is written after every attribute.
            helper.writeStartTag("palette_guid")
            helper.writeStringAttribute("color_intensities", coloringSection)
            helper.writeStringAttribute("radius", radius)
            helper.writeStringAttribute(
                "lipstick_pattern",
                patternParams.lipstickPattern
            )
            helper.writeIntAttribute("gloss", patternParams.gloss)
            helper.writeStringAttribute("shimmer_color", patternParams.shimmerColor)
            helper.writeIntAttribute(
                "shimmer_intensity",
                patternParams.shimmerIntensity
            )
            helper.writeIntAttribute(
                "shimmer_density",
                patternParams.shimmerDensity
            )
            helper.writeIntAttribute(
                "shimmer_granularity",
                patternParams.shimmerGranularity
            )
            helper.writeStringAttribute(
                "lipstick_style",
                patternParams.lipstickStyle
            )
            helper.writeStringAttribute(
                "inner_ratio",
                patternParams.innerRatio
            )
            helper.writeStringAttribute(
                "feather_strength",
                patternParams.featherStrength
            )
            helper.writeText(paletteGuid)
            helper.writeEndTag("palette_guid")
        }
        helper.writeEndTag("palettes")
    }

    @Throws(IOException::class)
    fun writePatternMasks(
        helper: XmlTemplateWriter, patternID: String,
        featureName: String, exportDir: String
    ) {
        // Masks are fetched by pattern ID and channel. An empty result writes no pattern_mask
        // element.
        val patternMasks = PanelDataCenter.getMasks(patternID, this.generatorData.channelId)
        val masks = patternMasks
        if (!CollectionUtils.isEmpty(masks)) {
            helper.writeStartTag("pattern_mask")
            for (pm in masks) {
                helper.writeStartTag("mask")
                val src = pm.sourcePath
                // The source image is copied into exportDir, while the src attribute holds the
                // path that buildExportPath derives from featureName and the source path.
                TemplateUtils.copyToDir(src, exportDir)
                helper.writeStringAttribute("src", TemplateUtils.buildExportPath(featureName, src))
                helper.writeIntAttribute("eyewearwidth", pm.eyewearWidth)
                helper.writePointAttribute("modelanchorleft", pm.anchorLeft)
                helper.writePointAttribute("modelanchorlefttop", pm.anchorLeftTop)
                helper.writePointAttribute(
                    "modelanchorleftbottom",
                    pm.anchorLeftBottom
                )
                helper.writePointAttribute("modelanchorright", pm.anchorRight)
                helper.writePointAttribute("modelanchorrighttop", pm.anchorRightTop)
                helper.writePointAttribute(
                    "modelanchorrightbottom",
                    pm.anchorRightBottom
                )
                // Unlike in colored masks, the thumbnail is written unchanged rather than passed
                // through toThumbnailFileName.
                helper.writeStringAttribute("thumbnail", pm.thumbnail)
                helper.writeIntAttribute(
                    "hair_warping_strength",
                    pm.hairWarpingStrength
                )
                helper.writeEndTag("mask")
            }
            helper.writeEndTag("pattern_mask")
        }
    }

    @Throws(IOException::class)
    fun writeColoredMasks(
        helper: XmlTemplateWriter, effectKey: String, featureName: String,
        exportDir: String
    ) {
        val coloredMasks = PanelDataCenter.getColoredMasks(effectKey, this.generatorData.channelId)
        // With no colored masks, no colored_mask element is written at all.
        if (coloredMasks.size() == 0) return

        //else proceed to write data into xml
        helper.writeStartTag("colored_mask") //begin colored_mask
        //begin - write definition inside <mask /> tag
        for (i in 0 until coloredMasks.size()) {
            // Index i pairs each mask definition with its color list from getColors(i).
            val maskdef = coloredMasks.getMask(i)
            val src = maskdef.sourcePath
            val secondsrc = maskdef.secondarySourcePath
            // Files are copied only for non-empty paths, but the src and secondsrc attributes
            // below are written in every case.
            if (!StringUtils2.isEmpty(src)) {
                TemplateUtils.copyToDir(src, exportDir)
            }
            if (!StringUtils2.isEmpty(secondsrc)) {
                TemplateUtils.copyToDir(secondsrc, exportDir)
            }
            helper.writeStartTag("mask")
            helper.writeStringAttribute("src", TemplateUtils.buildExportPath(featureName, src))
            helper.writeStringAttribute("secondsrc", TemplateUtils.buildExportPath(featureName, secondsrc))
            helper.writeIntAttribute("eyewearwidth", maskdef.eyewearWidth)
            helper.writePointAttribute("modelanchorleft", maskdef.anchorLeft)
            helper.writePointAttribute("modelanchorlefttop", maskdef.anchorLeftTop)
            helper.writePointAttribute(
                "modelanchorleftbottom",
                maskdef.anchorLeftBottom
            )
            helper.writePointAttribute("modelanchorright", maskdef.anchorRight)
            helper.writePointAttribute("modelanchorrighttop", maskdef.anchorRightTop)
            helper.writePointAttribute(
                "modelanchorrightbottom",
                maskdef.anchorRightBottom
            )
            helper.writeStringAttribute("thumbnail", TemplateUtils.toThumbnailFileName(maskdef.thumbnail))
            //begin - write colors inside <mask //content> tag
            for (color in coloredMasks.getColors(i)) {
                helper.writeStartTag("color")
                val colorText = TemplateUtils.getColorCode(color)
                helper.writeText(colorText)
                helper.writeEndTag("color")
            }
            //end - write colors inside <mask //content> tag
            helper.writeEndTag("mask") //end mask
        }
        helper.writeEndTag("colored_mask") //end colored_mask
    }

    fun writeTattooMasks(
        helper: XmlTemplateWriter, key: String
    ) {
        val tattooMasks = TemplateUtils.getTattooMasks(key, this.generatorData.channelId)
        // An empty tattoo mask list writes nothing, not even the wrapper element.
        if (CollectionUtils.isEmpty(tattooMasks)) {
            return
        }
        try {
            helper.writeStartTag("tattoo_mask")
            for (i in tattooMasks.indices) {
                helper.writeStartTag("mask")
                helper.writeEndTag("mask")
            }
            helper.writeEndTag("tattoo_mask")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    fun writeEffectParams(helper: XmlTemplateWriter, effects: List<ZendeMex>) {
        try {
            // Only the first effect is serialized. An empty list throws here, and the error is
            // rethrown through Exceptions.of.
            val effect: ZendeMex = effects[0]
            // Color params are looked up by the effect's key. A missing key gives null, which
            // skips both the colors and color_intensities elements.
            val colorParams: List<LookParams>? = this.generatorData.lookParams[effect.key]
            // Color settings are parsed from effect.iconPath, and the brow settings below from
            // effect.thumbnailUrl.
            val settings = ZendeMex.ColorSettings.fromJson(effect.iconPath)
            val patternGuid = effect.kind
            val paletteGuid = settings.paletteGuid
            helper.writeStringElement("effect_type", effect.label)
            helper.writeStringElement("pattern_guid", patternGuid)
            helper.writeStringElement("palette_guid", paletteGuid)
            //<color>  - 1
            if (!(colorParams == null || colorParams.isEmpty())) {
                helper.writeStartTag("colors") //begin colors
                for (colorParam in colorParams) {
                    // dalveTro must be valid JSON text or the JSONObject constructor throws.
                    // optString returns an empty string for a missing key, which sends the param
                    // to the plain color branch.
                    val json = JSONObject(colorParam.dalveTro)
                    var levelDefaultString = json.optString("level_default")
                    var levelMaxString = json.optString("level_max")
                    if (StringUtils2.isEmpty(levelMaxString) == false && StringUtils2.isEmpty(
                            levelDefaultString
                        ) == false
                    ) {
                        //<level_color>  - level max + level default
                        var levelMaxInt = levelMaxString.toInt()
                        var levelDefaultInt = levelDefaultString.toInt()
                        // Levels are formatted as lowercase hex with at least two digits. For
                        // example, level_max "100", level_default "50" and position "ff0000" give
                        // "64" + "32" + "00" + "ff0000" = "643200ff0000". A value above 255 gives
                        // three digits, and non-numeric text throws NumberFormatException.
                        var levelMaxHex = "%02x".format(levelMaxInt)
                        var levelDefaultHex = "%02x".format(levelDefaultInt)
                        var levelColor = levelMaxHex + levelDefaultHex + "00" + colorParam.position
                        helper.writeStringElement(LEVEL_COLOR, levelColor)
                    } else { //<color>  - actual color (default)
                        helper.writeStartTag("color")
                        // Without both levels, the color text is "00" followed by the position.
                        helper.writeText("00" + colorParam.position)
                        helper.writeEndTag("color")
                    }
                }
                helper.writeEndTag("colors") //end colors
                helper.writeStartTag("color_intensities") //begin color_intensities
                // Intensities follow the same order as the colors above, so the nth
                // color_intensity belongs to the nth colors entry.
                for (colorParam in colorParams) {
                    helper.writeStringElement("color_intensity", colorParam.coloringSection)
                }
                helper.writeEndTag("color_intensities") //end color_intensities
            }
            val browSettings = ZendeMex.BrowSettings.fromJson(effect.thumbnailUrl)
            helper.writeIntElementIfSet("intensity", browSettings.intensity)
            helper.writeIntElementIfSet("hidden_intensity", browSettings.hiddenIntensity)
            helper.writeIntElementIfSet("radius", browSettings.radius)
            // browdefinition is compared against -1, while the other five brow values are compared
            // against BROW_DEFAULT converted to Int.
            helper.writeIntElementIfChanged(
                "browdefinition",
                browSettings.browDefinition, -1
            )
            helper.writeIntElementIfChanged(
                "browcurvature", browSettings.browCurvature,
                BROW_DEFAULT.toInt()
            )
            helper.writeIntElementIfChanged(
                "browthickness",
                browSettings.browThickness, BROW_DEFAULT.toInt()
            )
            helper.writeIntElementIfChanged(
                "browpositionx", browSettings.browPositionX,
                BROW_DEFAULT.toInt()
            )
            helper.writeIntElementIfChanged(
                "browpositiony", browSettings.browPositionY,
                BROW_DEFAULT.toInt()
            )
            helper.writeIntElementIfChanged(
                "browheadlocation",
                browSettings.browHeadLocation, BROW_DEFAULT.toInt()
            )
            helper.writeIntElementIfChanged(
                "browtaillocation",
                browSettings.browTailLocation, BROW_DEFAULT.toInt()
            )
            helper.writeIntElementIfSet(
                "colored_mask_index",
                settings.coloredMaskIndex
            )
            helper.writeStringElement("position", settings.position)
            helper.writeStringElement(
                "foundation_intensity_mode",
                settings.foundationIntensityMode
            )
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    fun writeFeatureData(
        helper: XmlTemplateWriter, callKey: String,
        featureName: String, exportDir: String
    ) {
        try {
            // This order sets the order of child elements inside each pattern: pattern_mask,
            // colored_mask, then tattoo_mask. callKey serves as both the pattern ID and the effect
            // key.
            writePatternMasks(helper, callKey, featureName, exportDir)
            writeColoredMasks(helper, callKey, featureName, exportDir)
            writeTattooMasks(helper, callKey)
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    companion object {
        /**
         * Used only as the tag of the debug log in writePalettes.
         */
        private const val TAG = "NecklaceSerializerV22"
        private const val LEVEL_COLOR = "level_color"
        /**
         * Comparison value passed to writeIntElementIfChanged for five of the brow fields.
         */
        private const val BROW_DEFAULT = -1000
    }
}
