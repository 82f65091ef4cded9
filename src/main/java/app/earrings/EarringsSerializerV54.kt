/*
 * Writes an earrings effect into an XML template through XmlTemplateWriter and copies the files it
 * references into the output folder. writeAttributes emits an effect element built from the first
 * ZendeMex effect, its looks and two JSON settings strings. writeTo emits the earrings element.
 * Inside it, each pattern gets its attributes, its thumbnail copy, then its pattern masks, colored
 * masks, tattoo masks and palettes, in that order. Every lookup reads processGeneratorData:
 * channelId picks the database and the panel data, and processFolderPath roots the copied files.
 * Most methods rethrow any Throwable through Exceptions.of.
 */
package app.earrings

import app.zendemex.ZendeMex
import app.zendemex.LookParams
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
import makeup.look.LookRepository
import makeup.palette.PaletteRepository
import makeup.pattern.PatternLookup
import makeup.pattern.PatternRepository
import org.json.JSONObject
import java.io.IOException

/**
 * Holds one generator data object for its whole life; effects, patterns, lookParams, channelId and
 * processFolderPath are all read from it at write time rather than copied in.
 */
class EarringsSerializerV54(
    @JvmField
    val processGeneratorData: TemplateUtils.GeneratorData
) : TemplateSerializer {
    override val version: Float get() = 54f

    /**
     * tagName is both the element name writeTo opens and closes and the key writeTo passes to
     * effectTypeToEffectExportName.
     */
    override val tagName: String get() = "earrings"

    override val isSupported: Boolean get() = processGeneratorData.supported

    /**
     * Wraps the effect data in an effect element; any failure inside, including from
     * serializeEffectData, leaves through Exceptions.of rather than as the raw exception.
     */
    override fun writeAttributes(serializerHelper: XmlTemplateWriter) {
        try {
            serializerHelper.writeStartTag("effect")
            serializeEffectData(serializerHelper, processGeneratorData.effects)
            serializerHelper.writeEndTag("effect")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    @Throws(IOException::class)
    override fun writeTo(serializerHelper: XmlTemplateWriter) {
        val featureName = tagName
        serializerHelper.writeStartTag(featureName)
        // With an empty or missing pattern collection nothing is written between the earrings
        // start and end tags, and no folder is created or file copied.
        if (!CollectionUtils.isEmpty(processGeneratorData.patterns)) {
            val patterns: Collection<YMKPrimitiveData.PatternData> = processGeneratorData.patterns
            // The export name is passed on as dataPath, so it becomes the subfolder under
            // processFolderPath that serializePatterns creates.
            val exportName = TemplateUtils.effectTypeToEffectExportName(featureName)
            serializePatterns(serializerHelper, patterns, featureName, exportName)
        }
        serializerHelper.writeEndTag(featureName)
    }

    @Throws(IOException::class)
    fun serializeColoredMasks(
        serializerHelper: XmlTemplateWriter,
        patternID: String,
        effectTagName: String,
        dataPath: String
    ) {
        // Colored masks are looked up per pattern and channel; when there are none, no
        // colored_mask element is written at all.
        val coloredMasks = PanelDataCenter.getColoredMasks(patternID, processGeneratorData.channelId)
        if (coloredMasks.size() == 0) {
            return
        }

        serializerHelper.writeStartTag("colored_mask")
        val coloredMaskSize = coloredMasks.size()
        for (maskIndex in 0 until coloredMaskSize) {
            val coloredMask = coloredMasks.getMask(maskIndex)

            //copy to image data folder
            val src = coloredMask.src
            val secondSrc = coloredMask.secondSrc
            // Copies are skipped for an empty src or secondSrc, but both attributes are still
            // written through resolvePath with whatever value they hold.
            if (!StringUtils2.isEmpty(src)) {
                TemplateUtils.copyToDir(src, dataPath)
            }
            if (!StringUtils2.isEmpty(secondSrc)) {
                TemplateUtils.copyToDir(secondSrc, dataPath)
            }
            serializerHelper.writeStartTag("mask")
            // The attribute path is resolved against effectTagName, while the file itself was
            // copied into dataPath, the pattern folder.
            serializerHelper.writeStringAttribute("src", TemplateUtils.resolvePath(effectTagName, src))
            serializerHelper.writeStringAttribute("secondsrc", TemplateUtils.resolvePath(effectTagName, secondSrc))
            serializerHelper.writeIntAttribute("eyewearwidth", coloredMask.eyewearWidth)
            serializerHelper.writePointAttribute("modelanchorleft", coloredMask.anchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", coloredMask.anchorLeftTop)
            serializerHelper.writePointAttribute("modelanchorleftbottom", coloredMask.anchorLeftBottom)
            serializerHelper.writePointAttribute("modelanchorright", coloredMask.anchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", coloredMask.anchorRightTop)
            serializerHelper.writePointAttribute("modelanchorrightbottom", coloredMask.anchorRightBottom)
            // Unlike pattern masks, the thumbnail here goes through thumbnailName before being
            // written.
            serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.thumbnailName(coloredMask.thumbnail))

            // write the colors
            val colors = coloredMasks.getColors(maskIndex)
            // getColors uses the same maskIndex as getMask, so color list i belongs to mask i;
            // each entry becomes one color child inside that mask.
            for (color in colors) {
                serializerHelper.writeStartTag("color")
                serializerHelper.writeText(TemplateUtils.getColorCode(color))
                serializerHelper.writeEndTag("color")
            }
            serializerHelper.writeEndTag("mask")
        }
        serializerHelper.writeEndTag("colored_mask")
    }

    fun serializeEffectData(
        serializerHelper: XmlTemplateWriter,
        effects: List<ZendeMex>
    ) {
        try {
            // Only the first effect is used; an empty list makes effects[0] throw, and the catch
            // at the end rethrows it through Exceptions.of.
            val effectData = effects[0]

            // Basic effect data.
            val looks: List<LookParams>? = processGeneratorData.lookParams.get(effectData.key)
            // iconPath is parsed as the ColorSettings JSON that supplies the palette guid, colored
            // mask index, position and foundation intensity mode written below.
            val cs = ZendeMex.ColorSettings.fromJson(effectData.iconPath)
            val patternID = effectData.kind
            val paletteID = cs.paletteGuid
            serializerHelper.writeStringElement("effect_type", effectData.label)
            serializerHelper.writeStringElement("pattern_guid", patternID)
            serializerHelper.writeStringElement("palette_guid", paletteID)

            if (looks != null && !looks.isEmpty()) {
                serializerHelper.writeStartTag("colors")
                for (look in looks) {
                    // Each look's getDalveTro string must be JSON, since the JSONObject
                    // constructor throws on anything else; optString gives an empty string for a
                    // missing key, so a look lacking either level goes to the else branch.
                    val skuConfig = JSONObject(look.getDalveTro())
                    val default_color = skuConfig.optString("level_default")
                    val max_color = skuConfig.optString("level_max")
                    if (!StringUtils2.isEmpty(max_color) && !StringUtils2.isEmpty(default_color)) {
                        // Builds the level colour as hex(level_max) + hex(level_default) + "00" +
                        // position, each level padded to two digits. For example, max "255",
                        // default "128" and position 3 give "ff" + "80" + "00" + "3" = "ff80003",
                        // and a max of 10 gives "0a". A value that is not an integer makes toInt
                        // throw, and the catch below rethrows it through Exceptions.of.
                        val decimalColor =
                            "%02x".format(max_color.toInt()) + "%02x".format(default_color.toInt()) + "00" + look.getPosition()
                        serializerHelper.writeStringElement("level_color", decimalColor)
                    } else {
                        // Without both levels only "00" plus the position is written, for example
                        // position 3 gives "003", and it goes in a color element instead of
                        // level_color.
                        serializerHelper.writeStartTag("color")
                        serializerHelper.writeText("00" + look.getPosition())
                        serializerHelper.writeEndTag("color")
                    }
                }
                serializerHelper.writeEndTag("colors")
                serializerHelper.writeStartTag("color_intensities")
                // This second pass walks the same list, so the nth color_intensity matches the nth
                // entry under colors.
                for (look in looks) {
                    serializerHelper.writeStringElement("color_intensity", look.getColoringSection())
                }
                serializerHelper.writeEndTag("color_intensities")
            }

            // Various parameters.
            val params = ZendeMex.BrowSettings.fromJson(effectData.thumbnailUrl)

            serializerHelper.writeIntElementIfSet("intensity", params.intensity)
            serializerHelper.writeIntElementIfSet("hidden_intensity", params.hiddenIntensity)
            serializerHelper.writeIntElementIfSet("radius", params.radius)

            // The third argument is the comparison value: -1 for browdefinition and -1000 for the
            // other brow values.
            serializerHelper.writeIntElementIfChanged("browdefinition", params.browDefinition, -1)
            serializerHelper.writeIntElementIfChanged("browcurvature", params.browCurvature, -1000)
            serializerHelper.writeIntElementIfChanged("browthickness", params.browThickness, -1000)
            serializerHelper.writeIntElementIfChanged("browpositionx", params.browPositionX, -1000)
            serializerHelper.writeIntElementIfChanged("browpositiony", params.browPositionY, -1000)
            serializerHelper.writeIntElementIfChanged("browheadlocation", params.browHeadLocation, -1000)
            serializerHelper.writeIntElementIfChanged("browtaillocation", params.browTailLocation, -1000)

            // These last three elements come from the ColorSettings parsed from iconPath, not from
            // the brow settings.
            serializerHelper.writeIntElementIfSet("colored_mask_index", cs.coloredMaskIndex)

            serializerHelper.writeStringElement("position", cs.position)
            serializerHelper.writeStringElement("foundation_intensity_mode", cs.foundationIntensityMode)
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    fun serializePatternDetails(
        serializerHelper: XmlTemplateWriter,
        patternID: String,
        effectTagName: String,
        dataPath: String
    ) {
        // Fixes the order pattern_mask, colored_mask, tattoo_mask inside a pattern; each call
        // returns without writing anything when its list is empty.
        try {
            serializePatternMasks(serializerHelper, patternID, effectTagName, dataPath)
            serializeColoredMasks(serializerHelper, patternID, effectTagName,dataPath)
            serializeTattooMasks(serializerHelper, patternID)
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    @Throws(IOException::class)
    fun serializePalettes(
        serializerHelper: XmlTemplateWriter,
        pattern: YMKPrimitiveData.PatternData
    ) {
        // Opened once per pattern and reused for every palette query below.
        val db  = YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId)
        // pattern info
        val palettesGuidList = PatternLookup.getPaletteGuids(db, pattern.patternID, null)
        // A pattern with no palette guids is logged and gets no palettes element.
        if (CollectionUtils.isEmpty(palettesGuidList)) {
            Log.debug(
                TAG,
                "getPattern: getPalettesGuidList is empty, patternID: ${pattern.patternID}"
            )
            return
        }
        serializerHelper.writeStartTag("palettes")
        for (paletteID in palettesGuidList) {

            // Intensities come from the pattern and palette pair first; only when that is empty
            // are they taken from the first look params of the palette's name.
            var colorIntensities =
                PatternLookup.getColorIntensities(db, pattern.patternID, paletteID)
            if (StringUtils2.isEmpty(colorIntensities)) {
                val paletteItem = PaletteRepository.getItem(db, paletteID)
                // A palette guid with no palette item makes this throw; serializePalettes has no
                // catch, so the exception reaches the catch in serializePatterns.
                paletteItem!!
                val lookParams = LookRepository.getLookParams(db, paletteItem.name)
                // With no look params the empty intensities value is kept and still written as the
                // attribute.
                if (!lookParams.isEmpty()) {
                    colorIntensities = lookParams[0].getColoringSection()
                }
            }
            val radius = PatternLookup.getRadius(db, pattern.patternID, paletteID)
            val patternParams = PatternLookup.getPatternParams(db, pattern.patternID, paletteID)

            serializerHelper.writeStartTag("palette_guid")
            serializerHelper.writeStringAttribute("color_intensities", colorIntensities)
            serializerHelper.writeStringAttribute("radius", radius)
            serializerHelper.writeStringAttribute("lipstick_pattern", patternParams.lipstickPattern)
            serializerHelper.writeIntAttribute("gloss", patternParams.gloss)
            serializerHelper.writeStringAttribute("shimmer_color", patternParams.shimmerColor)
            serializerHelper.writeIntAttribute("shimmer_intensity", patternParams.shimmerIntensity)
            serializerHelper.writeIntAttribute(
                "shimmer_density",
                patternParams.shimmerDensity
            )
            serializerHelper.writeIntAttribute(
                "shimmer_granularity",
                patternParams.shimmerGranularity
            )
            serializerHelper.writeStringAttribute("lipstick_style", patternParams.lipstickStyle)
            serializerHelper.writeStringAttribute("inner_ratio", patternParams.innerRatio)
            serializerHelper.writeStringAttribute("feather_strength", patternParams.featherStrength)
            // The palette guid becomes the element's text, written after all its attributes, as in
            // every other element here.
            serializerHelper.writeText(paletteID)
            serializerHelper.writeEndTag("palette_guid")
        }
        serializerHelper.writeEndTag("palettes")
    }

    fun serializePatterns(
        serializerHelper: XmlTemplateWriter,
        patterns: Collection<YMKPrimitiveData.PatternData>,
        effectTagName: String,
        dataPath: String
    ) {
        // The pattern folder is processFolderPath + dataPath + "/", so "/tmp/p/" and "ex" give
        // "/tmp/p/ex/" and the thumb folder "/tmp/p/ex/thumb/".
        val patternFolderPath = processGeneratorData.processFolderPath + dataPath + "/"
        val thumbFolderPath = patternFolderPath + "thumb/"
        // Both folders are made before the try, so a failure here is not wrapped by Exceptions.of,
        // and they exist before any copyToDir below.
        TemplateUtils.ensureDirectory(patternFolderPath)
        TemplateUtils.ensureDirectory(thumbFolderPath)

        try {
            serializerHelper.writeStartTag("patterns")
            for (pattern in patterns) {
                // The item lookup may return null; then the is_premium and is_nft attributes are
                // both left out.
                val item = PatternRepository.getItemDetails(
                    YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
                    pattern.patternID
                )
                serializerHelper.writeStartTag("pattern")
                serializerHelper.writeStringAttribute("guid", pattern.patternID)
                serializerHelper.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.thumbnailPath(effectTagName, pattern.imagePath)
                )
                val skuGuid = pattern.skuGuid
                if (!StringUtils2.isEmpty(skuGuid)) {
                    serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                }

                //copy thumbnail
                TemplateUtils.copyToDir(pattern.imagePath, thumbFolderPath)

                serializerHelper.writeStringAttribute("texture_supported_mode", pattern.textureMode.value)
                serializerHelper.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.value)

                // is_premium is written only when true, so the output carries "true" or nothing;
                // is_nft below follows the same rule.
                if (item != null && item.isPremium) {
                    serializerHelper.writeStringAttribute("is_premium", item.isPremium.toString())
                }
                if (item != null && item.isNft) {
                    serializerHelper.writeStringAttribute("is_nft", item.isNft.toString())
                }

                val patternID = pattern.patternID
                // The full pattern folder path is passed as dataPath, so mask files are copied
                // beside the thumb folder, not into it.
                serializePatternDetails(serializerHelper, patternID, effectTagName, patternFolderPath)
                // Palettes are written after the mask details and before the pattern element
                // closes.
                serializePalettes(serializerHelper, pattern)
                serializerHelper.writeEndTag("pattern")
            }
            serializerHelper.writeEndTag("patterns")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    @Throws(IOException::class)
    fun serializePatternMasks(
        serializerHelper: XmlTemplateWriter,
        patternID: String,
        effectTagName: String,
        dataPath: String,
    ) {
        val masks = PanelDataCenter.getMasks(patternID, processGeneratorData.channelId)
        // A pattern with no masks gets no pattern_mask element.
        if (CollectionUtils.isEmpty(masks)) {
            return
        }
        serializerHelper.writeStartTag("pattern_mask")
        for (mask in masks) {
            serializerHelper.writeStartTag("mask")
            val src = mask.src
            // Here src is copied without the empty check used for colored masks.
            TemplateUtils.copyToDir(src, dataPath)
            serializerHelper.writeStringAttribute("src", TemplateUtils.resolvePath(effectTagName, src))
            serializerHelper.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
            serializerHelper.writePointAttribute("modelanchorleft", mask.anchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", mask.anchorLeftTop)
            serializerHelper.writePointAttribute("modelanchorleftbottom", mask.anchorLeftBottom)
            serializerHelper.writePointAttribute("modelanchorright", mask.anchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", mask.anchorRightTop)
            serializerHelper.writePointAttribute("modelanchorrightbottom", mask.anchorRightBottom)
            // The thumbnail attribute is the mask's raw value, not passed through thumbnailName or
            // resolvePath.
            serializerHelper.writeStringAttribute("thumbnail", mask.thumbnail)
            serializerHelper.writeIntAttribute("hair_warping_strength", mask.hairWarpingStrength)
            // Both obb files are copied into the same pattern folder and written with the same
            // effectTagName prefix as src.
            TemplateUtils.copyToDir(mask.leftObbPath, dataPath)
            serializerHelper.writeStringAttribute(
                "left_obb_path",
                TemplateUtils.resolvePath(effectTagName, mask.leftObbPath)
            )
            TemplateUtils.copyToDir(mask.rightObbPath, dataPath)
            serializerHelper.writeStringAttribute(
                "right_obb_path",
                TemplateUtils.resolvePath(effectTagName, mask.rightObbPath)
            )
            serializerHelper.writeEndTag("mask")
        }
        serializerHelper.writeEndTag("pattern_mask")
    }

    fun serializeTattooMasks(serializerHelper: XmlTemplateWriter, patternID: String) {
        // Tattoo masks come from TemplateUtils rather than PanelDataCenter, still keyed by pattern
        // and channel.
        val tattooMasks = TemplateUtils.getTattooMasks(patternID, processGeneratorData.channelId)
        if (CollectionUtils.isEmpty(tattooMasks)) {
            return
        }
        try {
            serializerHelper.writeStartTag("tattoo_mask")
            // Each tattoo mask yields an empty mask element, so only their count shows in the
            // output.
            for (mask in tattooMasks) {
                serializerHelper.writeStartTag("mask")
                serializerHelper.writeEndTag("mask")
            }
            serializerHelper.writeEndTag("tattoo_mask")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    companion object {
        /**
         * Log tag for the empty-palette debug message in serializePalettes.
         */
        private const val TAG = "EarringsSerializerV54"
    }
}
