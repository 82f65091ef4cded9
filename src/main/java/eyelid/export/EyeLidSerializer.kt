/*
 * Writes the eye lid part of a makeup template as XML through an XmlTemplateWriter and copies the
 * referenced images into the export folder. writeTo emits an eye_lid element with one pattern
 * entry per pattern in the generator data; each entry carries its pattern masks, colored masks and
 * tattoo masks in that order. writeAttributes separately emits an effect element from the first
 * look: its guids, colors, intensities and brow settings. All lookups use the channelId of the
 * constructor's processGeneratorData, the only state the class holds. Most failures are rethrown
 * through Exceptions.of.
 */
package eyelid.export

import app.zendemex.ZendeMex
import app.zendemex.LookParams as TrueIntensity
import app.ids.YmkDatabase
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import app.util.CollectionUtils
import app.util.Exceptions
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.pf.ymk.model.YMKPrimitiveData
import makeup.pattern.PatternRepository
import org.json.JSONObject
import java.io.IOException

/**
 * processGeneratorData supplies effects, lookParams, patterns, channelId and processFolderPath for
 * every write method.
 */
class EyeLidSerializer(val processGeneratorData: TemplateUtils.GeneratorData) : TemplateSerializer {

    override val tagName: String
        get() = "eye_lid"

    override val version: Float get() {
        return 9.0f
    }

    override val isSupported: Boolean
        get() = true

    /**
     * Wraps writeEffectList in an effect element; any Throwable from it, including one already
     * wrapped there, passes through Exceptions.of again.
     */
    override fun writeAttributes(serializerHelper: XmlTemplateWriter) {
        try {
            serializerHelper.writeStartTag("effect")
            val effects: List<ZendeMex> = processGeneratorData.effects
            this.writeEffectList(serializerHelper, effects)
            serializerHelper.writeEndTag("effect")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    @Throws(IOException::class)
    override fun writeTo(serializerHelper: XmlTemplateWriter) {
        // The tag name doubles as the path prefix for thumbnail and mask paths written into the
        // XML.
        val name = tagName
        serializerHelper.writeStartTag(name)
        // With a null or empty pattern collection only an empty eye_lid element is written and no
        // folders are created.
        if (!CollectionUtils.isEmpty(processGeneratorData.patterns)) {
            val patterns: Collection<YMKPrimitiveData.PatternData> = processGeneratorData.patterns
            // The export name, not the tag name, names the resource folder that
            // writePatternEntries creates.
            val effectName = TemplateUtils.effectTypeToEffectExportName(name)
            this.writePatternEntries(serializerHelper, patterns, name, effectName)
        }
        serializerHelper.writeEndTag(name)
    }

    @Throws(IOException::class)
    private fun writeColoredMasks(
        serializerHelper: XmlTemplateWriter,
        patternGuid: String?,
        effectName: String,
        effectResourceDir: String
    ) {
        // A null guid is replaced by an empty string before the lookup, unlike writePatternMasks,
        // which passes the guid as it is.
        val coloredMasks = PanelDataCenter.getColoredMasks(patternGuid ?: "", processGeneratorData.channelId)
        // No colored_mask element is written when there are no masks.
        if (coloredMasks.size() == 0) return
        serializerHelper.writeStartTag("colored_mask")
        val size = coloredMasks.size()
        for (i in 0 until size) {
            val maskData = coloredMasks.getMask(i)
            val imageName = maskData.imageName
            val secondaryName = maskData.secondaryImageName
            // Each image file is copied only when its name is non-empty, yet both src and
            // secondsrc attributes are written for every mask.
            if (!StringUtils2.isEmpty(imageName)) {
                TemplateUtils.copyAsset(imageName, effectResourceDir)
            }
            if (!StringUtils2.isEmpty(secondaryName)) {
                TemplateUtils.copyAsset(secondaryName, effectResourceDir)
            }
            serializerHelper.writeStartTag("mask")
            serializerHelper.writeStringAttribute("src", TemplateUtils.buildPath(effectName, imageName))
            serializerHelper.writeStringAttribute("secondsrc", TemplateUtils.buildPath(effectName, secondaryName))
            serializerHelper.writeIntAttribute("eyewearwidth", maskData.eyewearWidth)

            serializerHelper.writePointAttribute("modelanchorleft", maskData.anchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", maskData.anchorLeftTop)
            serializerHelper.writePointAttribute("modelanchorleftbottom", maskData.anchorLeftBottom)
            serializerHelper.writePointAttribute("modelanchorright", maskData.anchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", maskData.anchorRightTop)
            serializerHelper.writePointAttribute("modelanchorrightbottom", maskData.anchorRightBottom)

            // Only this thumbnail goes through toThumbnailName; pattern mask thumbnails are
            // written unchanged.
            serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.toThumbnailName(maskData.thumbnailName))

            // getColors(i) gives the colors belonging to the mask at the same index, each written
            // as its own color element holding the color code.
            val colors = coloredMasks.getColors(i)
            for (color in colors) {
                serializerHelper.writeStartTag("color")
                val colorCode = TemplateUtils.getColorCode(color)
                serializerHelper.writeText(colorCode)
                serializerHelper.writeEndTag("color")
            }
            serializerHelper.writeEndTag("mask")
        }
        serializerHelper.writeEndTag("colored_mask")
    }

    private fun writeEffectList(serializerHelper: XmlTemplateWriter, lookList: List<ZendeMex>) {
        try {
            // Only the first look is written; an empty list throws IndexOutOfBoundsException,
            // rethrown through Exceptions.of.
            val look = lookList[0]
            // Intensity entries are looked up by the look's key; a missing key or empty list skips
            // both the colors and color_intensities elements.
            val trueIntensityList: List<TrueIntensity>? =
                processGeneratorData.lookParams[look.key]
            // The look's iconPath is parsed as JSON for the palette guid, mask index, position and
            // foundation intensity mode written below.
            val settings = ZendeMex.ColorSettings.fromJson(look.iconPath)
            val patternGuid = look.kind
            val paletteGuid = settings.paletteGuid
            serializerHelper.writeStringElement("effect_type", look.label)
            serializerHelper.writeStringElement("pattern_guid", patternGuid)
            serializerHelper.writeStringElement("palette_guid", paletteGuid)
            if (trueIntensityList != null && !trueIntensityList.isEmpty()) {
                val colorPrefix = "00"
                serializerHelper.writeStartTag("colors")
                val colorIterator: Iterator<*> = trueIntensityList.iterator()

                while (colorIterator.hasNext()) {
                    val t = colorIterator.next() as TrueIntensity
                    // optString gives an empty string for a missing key, so an entry lacking
                    // either level takes the plain color branch. The %02x width is a minimum: a
                    // level of 300 becomes "12c", three digits.
                    val levels = JSONObject(t.getDalveTro())
                    val levelDefault: String = levels.optString("level_default")
                    val levelMax: String = levels.optString("level_max")
                    // Both levels present: hex(max) + hex(default) + color
                    if (!StringUtils2.isEmpty(levelMax) && !StringUtils2.isEmpty(levelDefault)) {
                        // Levels are written as two-digit hex. For example, max "200", default
                        // "100" and position 5 give "c8" + "64" + "00" + "5" = "c864005".
                        // Non-numeric levels throw NumberFormatException.
                        val code = "%02x".format(Integer.parseInt(levelMax)) + "%02x".format(
                            Integer.parseInt(levelDefault)
                        ) + colorPrefix + t.getPosition()
                        serializerHelper.writeStringElement("level_color", code)
                    } else {
                        serializerHelper.writeStartTag("color")
                        // Without levels the text is just the prefix and position, so position 5
                        // gives "005".
                        serializerHelper.writeText(colorPrefix + t.getPosition())
                        serializerHelper.writeEndTag("color")
                    }
                }

                serializerHelper.writeEndTag("colors")
                serializerHelper.writeStartTag("color_intensities")
                // A second pass over the same list writes one color_intensity per entry, so the
                // nth intensity pairs with the nth color element.
                val intensityIterator: Iterator<*> = trueIntensityList.iterator()

                while (intensityIterator.hasNext()) {
                    val t = intensityIterator.next() as TrueIntensity
                    serializerHelper.writeStringElement("color_intensity", t.getColoringSection())
                }

                serializerHelper.writeEndTag("color_intensities")
            }

            // Brow values come from a separate JSON string, the look's thumbnailUrl.
            val browSettings = ZendeMex.BrowSettings.fromJson(look.thumbnailUrl)

            serializerHelper.writeIntElementIfSet("intensity", browSettings.intensity)
            serializerHelper.writeIntElementIfSet("hidden_intensity", browSettings.hiddenIntensity)
            serializerHelper.writeIntElementIfSet("radius", browSettings.radius)
            // browdefinition is passed -1 as its comparison value, while the other brow fields are
            // passed -1000.
            serializerHelper.writeIntElementIfChanged("browdefinition", browSettings.browDefinition, -1)
            serializerHelper.writeIntElementIfChanged("browcurvature", browSettings.browCurvature, -1000)
            serializerHelper.writeIntElementIfChanged("browthickness", browSettings.browThickness, -1000)
            serializerHelper.writeIntElementIfChanged("browpositionx", browSettings.browPositionX, -1000)
            serializerHelper.writeIntElementIfChanged("browpositiony", browSettings.browPositionY, -1000)
            serializerHelper.writeIntElementIfChanged("browheadlocation", browSettings.browHeadLocation, -1000)
            serializerHelper.writeIntElementIfChanged("browtaillocation", browSettings.browTailLocation, -1000)
            serializerHelper.writeIntElementIfSet("colored_mask_index", settings.coloredMaskIndex)
            serializerHelper.writeStringElement("position", settings.position)
            serializerHelper.writeStringElement("foundation_intensity_mode", settings.foundationIntensityMode)
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    private fun writePatternEntries(
        serializerHelper: XmlTemplateWriter,
        patterns: Collection<YMKPrimitiveData.PatternData>,
        effectPrefix: String,
        effectName: String
    ) {
        // The parts are concatenated directly, so processFolderPath must end with a separator; for
        // "/out/" and export name "x" this gives "/out/x/" and "/out/x/thumb/".
        val effectResourceDir = processGeneratorData.processFolderPath + effectName + "/"
        val thumbnailDir = effectResourceDir + "thumb/"

        // Both folders are created before the try block, so a failure here is not wrapped by
        // Exceptions.of.
        TemplateUtils.ensureDirectory(effectResourceDir)
        TemplateUtils.ensureDirectory(thumbnailDir)

        try {
            serializerHelper.writeStartTag("patterns")
            for (pattern in patterns) {
                // The readable database for the channel is looked up again for every pattern and
                // used to fetch that pattern's details, which may be null.
                val db = YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId)
                val patternItem = PatternRepository.getItemDetails(db, pattern.patternID)

                serializerHelper.writeStartTag("pattern")
                serializerHelper.writeStringAttribute("guid", pattern.patternID)

                // The thumbnail attribute names a path under the tag-name prefix, while the image
                // itself is copied into the thumb folder under the export-name folder.
                val thumbPath = TemplateUtils.buildThumbnailPath(effectPrefix, pattern.imageName)
                serializerHelper.writeStringAttribute("thumbnail", thumbPath)

                val skuGuid = pattern.skuGuid
                if (!StringUtils2.isEmpty(skuGuid)) {
                    serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                }

                val imageName = pattern.imageName
                TemplateUtils.copyAsset(imageName, thumbnailDir)

                val textureMode = pattern.textureSupportedMode
                serializerHelper.writeStringAttribute("texture_supported_mode", textureMode.value)

                val hiddenValue = pattern.hiddenInRoom
                serializerHelper.writeStringAttribute("hidden_in_room", hiddenValue.value)

                // is_premium and is_nft are written only when true, so each attribute is either
                // absent or "true"; a null patternItem omits both.
                if (patternItem != null && patternItem.isPremium) {
                    serializerHelper.writeStringAttribute("is_premium", patternItem.isPremium.toString())
                }

                if (patternItem != null && patternItem.isNft) {
                    serializerHelper.writeStringAttribute("is_nft", patternItem.isNft.toString())
                }

                val patternGuid = pattern.patternID
                // The mask sections go inside the still-open pattern element, so they must be
                // written before its end tag.
                this.writePatternData(serializerHelper, patternGuid, effectPrefix, effectResourceDir)
                serializerHelper.writeEndTag("pattern")
            }
            serializerHelper.writeEndTag("patterns")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    @Throws(IOException::class)
    private fun writePatternMasks(
        serializerHelper: XmlTemplateWriter,
        patternGuid: String?,
        effectName: String,
        effectResourceDir: String
    ) {
        val masks = PanelDataCenter.getPatternMasks(patternGuid, processGeneratorData.channelId)
        // A null or empty mask list writes no pattern_mask element.
        if (CollectionUtils.isEmpty(masks)) return

        serializerHelper.writeStartTag("pattern_mask")
        for (mask in masks) {
            serializerHelper.writeStartTag("mask")
            val imageName = mask.imageName
            // The image is copied without an emptiness check, unlike the colored mask images.
            TemplateUtils.copyAsset(imageName, effectResourceDir)
            serializerHelper.writeStringAttribute("src", TemplateUtils.buildPath(effectName, imageName))
            serializerHelper.writeIntAttribute("eyewearwidth", mask.eyewearWidth)

            serializerHelper.writePointAttribute("modelanchorleft", mask.anchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", mask.anchorLeftTop)
            serializerHelper.writePointAttribute("modelanchorleftbottom", mask.anchorLeftBottom)
            serializerHelper.writePointAttribute("modelanchorright", mask.anchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", mask.anchorRightTop)
            serializerHelper.writePointAttribute("modelanchorrightbottom", mask.anchorRightBottom)

            serializerHelper.writeStringAttribute("thumbnail", mask.thumbnailName)
            serializerHelper.writeIntAttribute("hair_warping_strength", mask.hairWarpingStrength)
            serializerHelper.writeEndTag("mask")
        }
        serializerHelper.writeEndTag("pattern_mask")
    }

    private fun writePatternData(
        serializerHelper: XmlTemplateWriter,
        patternGuid: String,
        effectName: String,
        effectResourceDir: String
    ) {
        // Masks are written in a fixed order: pattern, colored, then tattoo; an IOException from
        // the first two is rethrown through Exceptions.of.
        try {
            this.writePatternMasks(serializerHelper, patternGuid, effectName, effectResourceDir)
            this.writeColoredMasks(serializerHelper, patternGuid, effectName, effectResourceDir)
            this.writeTattooMasks(serializerHelper, patternGuid)
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    private fun writeTattooMasks(serializerHelper: XmlTemplateWriter, patternGuid: String?) {
        val tattooMask = TemplateUtils.getTattooMasks(patternGuid, processGeneratorData.channelId)
        // A null or empty tattoo mask list writes nothing.
        if (CollectionUtils.isEmpty(tattooMask)) return
        try {
            serializerHelper.writeStartTag("tattoo_mask")
            // One mask element with no attributes is written per tattoo entry.
            for (maskData in tattooMask) {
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
