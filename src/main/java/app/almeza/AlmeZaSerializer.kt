/*
 * Writes the eye_contact section of a template as XML through XmlTemplateWriter. It takes its data
 * from the GeneratorData given at construction and from database lookups keyed by that data's
 * channelId. writeAttributes emits an effect element built from the first entry of effects, its
 * lookParams and two JSON settings strings. writeTo emits the patterns, each with its masks and
 * palettes, followed by the generator's own palettes. While writing patterns it also creates asset
 * folders under processFolderPath and copies the mask, image and thumbnail files that the XML
 * refers to, and many steps rethrow failures through Exceptions.of.
 */
package app.almeza

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import app.zendemex.ZendeMex
import app.zendemex.ItemDetails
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

/**
 * The constructor's GeneratorData is the only state held. Effects, patterns, palettes, lookParams,
 * channelId and processFolderPath are all read from it, and nothing in this class writes back to
 * it.
 */
class AlmeZaSerializer(
    private val processGeneratorData: TemplateUtils.GeneratorData
) : TemplateSerializer {
    /**
     * Reports the companion VERSION, 20f. isSupported below returns true unconditionally, and
     * tagName returns TAG, "eye_contact".
     */
    override val version: Float
        get() = VERSION
    override val isSupported: Boolean
        get() = true
    override val tagName: String
        get() = TAG

    /**
     * Wraps the effect data in an effect element. Any throwable from the writer or from
     * serializeEffectData is rethrown as the exception that Exceptions.of builds, so callers see a
     * single exception path. That includes the index error raised when effects is empty.
     */
    override fun writeAttributes(writer: XmlTemplateWriter) = try {
        writer.writeStartTag("effect")
        val effectsEnabled = processGeneratorData.effects

        serializeEffectData(writer, effectsEnabled)

        writer.writeEndTag("effect")
    } catch (throwable: Throwable) {
        throw Exceptions.of(throwable)
    }

    /**
     * Writes the eye_contact element in two parts, in this order. The patterns block comes first
     * and is written only when patterns is non-empty. The palettes block follows and is always
     * written, even when empty.
     */
    override fun writeTo(writer: XmlTemplateWriter) {
        writer.writeStartTag(TAG)
        if (!CollectionUtils.isEmpty(processGeneratorData.patterns)) {
            val patterns = processGeneratorData.patterns
            // featureName becomes the output folder name under processFolderPath. TAG itself is
            // passed as assetsSrc, the prefix used for the asset and thumbnail paths written into
            // the XML.
            val featureName = TemplateUtils.effectTypeToEffectExportName(TAG)
            serializePatterns(writer, patterns, TAG, featureName)
        }

        // The pattern id used for palette lookups is the first effect's kind. With no effects, the
        // default pattern's id is used, so serializePalette still queries intensities and radius
        // against a defined pattern.
        val patternId = if (CollectionUtils.isEmpty(processGeneratorData.effects)) {
            YMKPrimitiveData.PatternData.DEFAULT.patternID
        } else {
            processGeneratorData.effects[0].kind
        }
        val palettes: Collection<YMKPrimitiveData.PaletteData> = processGeneratorData.palettes
        serializePalettes(writer, palettes, patternId)

        writer.writeEndTag(TAG)
    }

    /**
     * Writes a colored_mask element for the pattern's colored masks, or nothing at all when
     * PanelDataCenter returns none. Files are copied into outputDirectory before their paths are
     * written. The mask at index i is paired with the colors at the same index.
     */
    private fun serializeColoredMasks(
        writer: XmlTemplateWriter,
        patternId: String,
        assetsSrc: String,
        outputDirectory: String
    ) {
        val coloredMasks: PanelDataCenter.ColoredMaskList =
            PanelDataCenter.getColoredMasks(patternId, processGeneratorData.channelId)
        if (coloredMasks.size() == 0) {
            return
        }

        writer.writeStartTag(TAG_COLOR_MASK)
        val maskCount = coloredMasks.size()
        for (i in 0 until maskCount) {
            val mask = coloredMasks.getMask(i)
            val maskSrc = mask.src
            val maskSecondSrc = mask.secondSrc
            // Copying is skipped for an empty src or secondsrc. Both attributes are still written
            // below, built by getAssetPath from the possibly empty value.
            if (!StringUtils2.isEmpty(maskSrc)) {
                TemplateUtils.copyFile(maskSrc, outputDirectory)
            }
            if (!StringUtils2.isEmpty(maskSecondSrc)) {
                TemplateUtils.copyFile(maskSecondSrc, outputDirectory)
            }
            writer.writeStartTag(TAG_MASK)
            writer.writeStringAttribute("src", TemplateUtils.getAssetPath(assetsSrc, maskSrc))
            writer.writeStringAttribute("secondsrc", TemplateUtils.getAssetPath(assetsSrc, maskSecondSrc))
            writer.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
            writer.writePointAttribute("modelanchorleft", mask.anchorLeft)
            writer.writePointAttribute("modelanchorlefttop", mask.anchorLeftTop)
            writer.writePointAttribute("modelanchorleftbottom", mask.anchorLeftBottom)
            writer.writePointAttribute("modelanchorright", mask.anchorRight)
            writer.writePointAttribute("modelanchorrighttop", mask.anchorRightTop)
            writer.writePointAttribute("modelanchorrightbottom", mask.anchorRightBottom)
            writer.writeStringAttribute("thumbnail", TemplateUtils.toThumbnailPath(mask.thumbnail))


            // Colors are read by mask index, so getMask(i) and getColors(i) must stay aligned.
            // Each color becomes a color child whose text comes from getColorCode.
            val colors: Collection<YMKPrimitiveData.ColorData> = coloredMasks.getColors(i)
            for (color in colors) {
                writer.writeStartTag(TAG_COLOR)
                val colorStr = TemplateUtils.getColorCode(color)
                writer.writeText(colorStr)
                writer.writeEndTag(TAG_COLOR)
            }

            writer.writeEndTag(TAG_MASK)
        }

        writer.writeEndTag(TAG_COLOR_MASK)
    }


    /**
     * Builds the effect body from effectsEnabled[0] only, so an empty list throws and is rethrown
     * through Exceptions.of. The effect's key selects its lookParams entry. iconPath is parsed as
     * ColorSettings JSON and thumbnailUrl as BrowSettings JSON, and those two objects supply every
     * element after the three guid-style elements.
     */
    private fun serializeEffectData(writer: XmlTemplateWriter, effectsEnabled: List<ZendeMex>) = try {
        val effectData = effectsEnabled[0]
        val params = processGeneratorData.lookParams[effectData.key]
        val settings: ZendeMex.ColorSettings = ZendeMex.ColorSettings.fromJson(effectData.iconPath)
        val patternId = effectData.kind
        val paletteId = settings.paletteGuid

        writer.writeStringElement(TAG_EFFECT_TYPE, effectData.label)
        writer.writeStringElement(TAG_PATTERN_GUID, patternId)
        writer.writeStringElement(TAG_PALETTE_GUID, paletteId)

        // A null or empty params list skips both colors and color_intensities. Otherwise each
        // param yields one entry in colors and one color_intensity, in the same order, so the two
        // lists line up by index.
        if (params != null && params.isNotEmpty()) {
            writer.writeStartTag(TAG_COLORS)
            for (color in params) {
                // dalveTro must hold a JSON object string; a parse failure throws and is rethrown.
                // optString gives an empty string for a missing key, which routes that param to
                // the plain color branch.
                val dalveTroObj = JSONObject(color.dalveTro)
                val levelDefaultStr = dalveTroObj.optString("level_default")
                val levelMaxStr = dalveTroObj.optString("level_max")
                if (StringUtils2.isEmpty(levelMaxStr) || StringUtils2.isEmpty(levelDefaultStr)) {
                    writer.writeStartTag(TAG_COLOR)
                    // Without both level keys, the text is "00" followed by position, written
                    // inside a color element rather than a level_color element.
                    writer.writeText("00" + color.position)
                    writer.writeEndTag(TAG_COLOR)
                } else {
                    // toInt throws on non-numeric text, and the outer catch rethrows it.
                    val levelMax = levelMaxStr.toInt()
                    val levelDefault = levelDefaultStr.toInt()

                    // level_max and level_default in hex, followed by the color
                    val level = "%02x".format(levelMax) + "%02x".format(levelDefault)
                    // For level_max "100" and level_default "50", level is "64" + "32" = "6432",
                    // so the element text is "643200" followed by position. "%02x" only pads up to
                    // two digits: a value of 256 or more gives three or more, for example 300
                    // becomes "12c", so the prefix length is not fixed.
                    val plainColor = "00" + color.position
                    val colorStr = level + plainColor
                    writer.writeStringElement(TAG_LEVEL_COLOR, colorStr)
                }
            }

            writer.writeEndTag(TAG_COLORS)

            writer.writeStartTag(TAG_COLOR_INTENSITIES)
            for (color in params) {
                // Each param's coloringSection is written verbatim as its color_intensity, in the
                // same order as the colors loop above.
                writer.writeStringElement(TAG_COLOR_INTENSITY, color.coloringSection)
            }
            writer.writeEndTag(TAG_COLOR_INTENSITIES)
        }

        // Brow values come from thumbnailUrl parsed as JSON, separately from the color settings
        // parsed from iconPath.
        val browSettings = ZendeMex.BrowSettings.fromJson(effectData.thumbnailUrl)

        // intensity, hidden_intensity and radius go through writeIntElementIfSet with no baseline.
        // The brow values below go through writeIntElementIfChanged with an explicit baseline: -1
        // for browdefinition, and -1000 for curvature, thickness, both positions and both
        // locations.
        writer.writeIntElementIfSet(TAG_INTENSITY, browSettings.intensity)
        writer.writeIntElementIfSet(TAG_HIDDEN_INTENSITY, browSettings.hiddenIntensity)
        writer.writeIntElementIfSet(TAG_RADIUS, browSettings.radius)
        writer.writeIntElementIfChanged(
            TAG_BROW_DEFINITION,
            browSettings.browDefinition,
            -1
        )
        writer.writeIntElementIfChanged(
            TAG_BROW_CURVATURE,
            browSettings.browCurvature,
            -1000
        )
        writer.writeIntElementIfChanged(
            TAG_BROW_THICKNESS,
            browSettings.browThickness,
            -1000
        )
        writer.writeIntElementIfChanged(
            TAG_BROW_POSITION_X,
            browSettings.browPositionX,
            -1000
        )
        writer.writeIntElementIfChanged(
            TAG_BROW_POSITION_Y,
            browSettings.browPositionY,
            -1000
        )
        writer.writeIntElementIfChanged(
            TAG_BROW_HEAD_LOCATION,
            browSettings.browHeadLocation,
            -1000
        )
        writer.writeIntElementIfChanged(
            TAG_BROW_TAIL_LOCATION,
            browSettings.browTailLocation,
            -1000
        )

        // These three values come from the ColorSettings parsed from iconPath. position and
        // foundation_intensity_mode are passed to writeStringElement whatever their value.
        writer.writeIntElementIfSet(TAG_COLORED_MASK_INDEX, settings.coloredMaskIndex)
        writer.writeStringElement(TAG_POSITION, settings.position)
        writer.writeStringElement(
            TAG_FOUNDATION_INTENSITY_MODE,
            settings.foundationIntensityMode
        )
    } catch (throwable: Throwable) {
        throw Exceptions.of(throwable)
    }

    /**
     * Emits a pattern's mask children in a fixed order: pattern_mask, colored_mask, then
     * tattoo_mask. Each helper writes nothing when its lookup is empty, so a pattern may carry any
     * subset of the three.
     */
    private fun serializePatternDetails(
        writer: XmlTemplateWriter,
        patternId: String,
        paletteId: String?,
        assetsSrc: String,
        outputDirectory: String
    ) = try {
        serializePatternMasks(writer, patternId, paletteId, assetsSrc, outputDirectory)
        serializeColoredMasks(writer, patternId, assetsSrc, outputDirectory)
        serializeTattooMasks(writer, patternId)
    } catch (throwable: Throwable) {
        throw Exceptions.of(throwable)
    }


    /**
     * Writes one palette element with its guid, color_number and sku_guid. color_intensities and
     * radius are looked up in the channel's database by pattern id and palette guid, and each is
     * added only when non-empty. Color children are added only when colorCount is positive, using
     * the masks from PanelDataCenter.getOrLoadMasks.
     */
    private fun serializePalette(
        writer: XmlTemplateWriter,
        palette: YMKPrimitiveData.PaletteData,
        patternId: String
    ) = try {
        writer.writeStartTag(TAG_PALETTE)
        writer.writeStringAttribute("guid", palette.guid)
        writer.writeStringAttribute("color_number", palette.colorNumber)
        writer.writeStringAttribute("sku_guid", palette.skuGuid)
        val colorIntensities = PatternLookup.getColorIntensities(
            YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
            patternId,
            palette.guid
        )
        if (!StringUtils2.isEmpty(colorIntensities)) {
            writer.writeStringAttribute("color_intensities", colorIntensities)
        }
        val radius = PatternLookup.getRadius(
            YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
            patternId,
            palette.guid
        )
        if (!StringUtils2.isEmpty(radius)) {
            writer.writeStringAttribute("radius", radius)
        }
        if (palette.colorCount > 0) {
            writer.writeStartTag(TAG_COLORS)
            val masks: Collection<YMKPrimitiveData.ColorData> =
                PanelDataCenter.getOrLoadMasks(palette, processGeneratorData.channelId)
            for (mask in masks) {
                writer.writeStartTag(TAG_COLOR)
                val colorStr = TemplateUtils.getColorCode(mask)
                writer.writeText(colorStr)
                writer.writeEndTag(TAG_COLOR)
            }
            writer.writeEndTag(TAG_COLORS)
        }
        writer.writeEndTag(TAG_PALETTE)
    } catch (throwable: Throwable) {
        throw Exceptions.of(throwable)
    }

    /**
     * Always writes a palettes element, which is empty when the collection is empty. Each palette
     * is written against the same patternId chosen in writeTo.
     */
    private fun serializePalettes(
        writer: XmlTemplateWriter,
        palettes: Collection<YMKPrimitiveData.PaletteData>,
        patternId: String
    ) {
        writer.writeStartTag(TAG_PALETTES)
        for (palette in palettes) {
            serializePalette(writer, palette, patternId)
        }
        writer.writeEndTag(TAG_PALETTES)
    }

    /**
     * Lists every palette guid the database links to the pattern as a palette_guid element, with
     * the guid as text and the look parameters as attributes. With no guids it only logs at debug
     * level and writes nothing, not even an empty palettes element.
     */
    private fun serializePatternPalettes(
        writer: XmlTemplateWriter,
        pattern: YMKPrimitiveData.PatternData
    ) {
        // Lấy tất cả palette cho pattern
        val db = YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId)
        val palettes = PatternLookup.getPaletteGuids(db, pattern.patternID, null)

        if (CollectionUtils.isEmpty(palettes)) {
            Log.debug(
                "EyeContactSerializerV20",
                "getPattern: getPalettesGuidList is empty, patternID: " + pattern.patternID
            )
            return
        }

        writer.writeStartTag(TAG_PALETTES)
        for (paletteId in palettes) {
            var colorIntensities =
                PatternLookup.getColorIntensities(db, pattern.patternID, paletteId)
            // When the pattern has no stored color intensities for this palette, the palette
            // item's name is used to fetch look params, and the first one's coloringSection is
            // used instead. If that list is empty, the looked-up value is kept. The !! requires a
            // palette item for every guid returned above; otherwise this throws.
            if (StringUtils2.isEmpty(colorIntensities)) {
                val skuGuid = PaletteRepository.getItem(db, paletteId)!!
                val skuItem = LookRepository.getLookParams(db, skuGuid.name)
                if (skuItem.isNotEmpty()) {
                    colorIntensities = skuItem[0].coloringSection
                }
            }
            val radius =
                PatternLookup.getRadius(db, pattern.patternID, paletteId)
            val params =
                PatternLookup.getPatternParams(db, pattern.patternID, paletteId)

            // Unlike serializePalette, every attribute here is written unconditionally, including
            // empty intensities or radius.
            writer.writeStartTag(TAG_PALETTE_GUID)
            writer.writeStringAttribute(TAG_COLOR_INTENSITIES, colorIntensities)
            writer.writeStringAttribute(TAG_RADIUS, radius)
            writer.writeStringAttribute(TAG_LIPSTICK_PATTERN, params.lipstickPattern)
            writer.writeIntAttribute(TAG_GLOSS, params.gloss)
            writer.writeStringAttribute(TAG_SHIMMER_COLOR, params.shimmerColor)
            writer.writeIntAttribute(TAG_SHIMMER_INTENSITY, params.shimmerIntensity)
            writer.writeIntAttribute(TAG_SHIMMER_DENSITY, params.shimmerDensity)
            writer.writeIntAttribute(TAG_SHIMMER_GRANULARITY, params.shimmerGranularity)
            writer.writeStringAttribute(TAG_LIPSTICK_STYLE, params.lipstickStyle)
            writer.writeStringAttribute(TAG_INNER_RATIO, params.innerRatio)
            writer.writeStringAttribute(TAG_FEATHER_STRENGTH, params.featherStrength)
            writer.writeText(paletteId)
            writer.writeEndTag(TAG_PALETTE_GUID)
        }
        writer.writeEndTag(TAG_PALETTES)
    }


    /**
     * Writes the patterns element. The default color guid from the first effect, or null when
     * there are no effects, is shared by every pattern's masks. Asset directories are created
     * before any writing, at processFolderPath + outputDirectory + "/" and its thumb/ child. For
     * example, "/work/" and "out" give "/work/out/" and "/work/out/thumb/".
     */
    private fun serializePatterns(
        writer: XmlTemplateWriter,
        patterns: Collection<YMKPrimitiveData.PatternData>,
        assetsSrc: String,
        outputDirectory: String
    ) {
        val paletteId = if (!CollectionUtils.isEmpty(processGeneratorData.effects)) {
            TemplateUtils.getDefaultColorGuid(processGeneratorData.effects[0])
        } else {
            null
        }
        val assetsDirectory = processGeneratorData.processFolderPath + outputDirectory + "/"
        val thumbDirectory = assetsDirectory + "thumb/"
        TemplateUtils.createDirectory(assetsDirectory)
        TemplateUtils.createDirectory(thumbDirectory)
        try {
            writer.writeStartTag("patterns")
            for (pattern in patterns) {
                // Details may be null, and then is_premium and is_nft are omitted. They are also
                // omitted when their flag is false, so they only ever appear with the value
                // "true".
                val details: ItemDetails? = PatternRepository.getItemDetails(
                    YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
                    pattern.patternID
                )
                writer.writeStartTag("pattern")
                writer.writeStringAttribute("guid", pattern.patternID)
                writer.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.getThumbnailPath(assetsSrc, pattern.thumbnail)
                )
                val skuGuid = pattern.skuGuid
                if (!StringUtils2.isEmpty(skuGuid)) {
                    writer.writeStringAttribute("sku_guid", skuGuid)
                }

                // The thumbnail file is copied into thumb/, while the path written in the XML is
                // built separately from assetsSrc by getThumbnailPath.
                TemplateUtils.copyFile(pattern.thumbnail, thumbDirectory)
                writer.writeStringAttribute("texture_supported_mode", pattern.textureSupportedMode.value)
                writer.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.value)
                if (details != null && details.isFlagA) {
                    writer.writeStringAttribute("is_premium", details.isFlagA.toString())
                }
                if (details != null && details.isFlagB) {
                    writer.writeStringAttribute("is_nft", details.isFlagB.toString())
                }

                val patternId = pattern.patternID
                // The details step receives assetsDirectory, the created folder, as the
                // destination for mask files, while paths in the XML still use assetsSrc. Palettes
                // are written after the masks, inside the same pattern element.
                serializePatternDetails(
                    writer,
                    patternId,
                    paletteId,
                    assetsSrc,
                    assetsDirectory
                )
                serializePatternPalettes(writer, pattern)
                writer.writeEndTag("pattern")
            }
            writer.writeEndTag("patterns")
        } catch (throwable: Throwable) {
            throw Exceptions.of(throwable)
        }
    }


    /**
     * Writes one mask per pattern mask, each with the same defaultcolorguid, and copies both the
     * src and imagesrc files into outputDirectory for every mask. Returns without writing anything
     * when the lookup is empty.
     */
    private fun serializePatternMasks(
        writer: XmlTemplateWriter,
        patternId: String,
        paletteId: String?,
        assetsSrc: String,
        outputDirectory: String
    ) {
        val patternMasks = PanelDataCenter.getPatternMasks(patternId, processGeneratorData.channelId)
        if (CollectionUtils.isEmpty(patternMasks)) {
            return
        }
        writer.writeStartTag("pattern_mask")
        for (patternMask in patternMasks) {
            writer.writeStartTag("mask")
            val maskSrc = patternMask.src
            writer.writeStringAttribute("defaultcolorguid", paletteId)
            writer.writeStringAttribute("src", TemplateUtils.getAssetPath(assetsSrc, maskSrc))
            TemplateUtils.copyFile(maskSrc, outputDirectory)
            val imageSrc = patternMask.imageSrc
            writer.writeStringAttribute(TAG_IMAGE_SRC, TemplateUtils.getAssetPath(assetsSrc, imageSrc))
            TemplateUtils.copyFile(imageSrc, outputDirectory)
            writer.writeEndTag("mask")
        }
        writer.writeEndTag("pattern_mask")
    }


    /**
     * The list comes from TemplateUtils.getTattooMasks for this pattern and channel. An empty
     * result writes nothing; otherwise a tattoo_mask element holds one mask child per entry.
     */
    private fun serializeTattooMasks(
        writer: XmlTemplateWriter,
        patternId: String
    ) {
        val tattooMasks: List<PanelDataCenter.TattooMask> =
            TemplateUtils.getTattooMasks(patternId, processGeneratorData.channelId)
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
        } catch (throwable: Throwable) {
            throw Exceptions.of(throwable)
        }
    }

    /**
     * TAG serves as the root element name, the assetsSrc prefix and the input to
     * effectTypeToEffectExportName. TAG_COLOR_INTENSITIES and TAG_RADIUS are used as element names
     * in the effect body and as attribute names in serializePatternPalettes. TAG_PALETTE_GUID
     * names both the effect's palette element and each palette entry of a pattern.
     */
    companion object {
        private const val VERSION = 20f
        private const val TAG = "eye_contact"
        private const val TAG_COLOR_MASK = "colored_mask"
        private const val TAG_MASK = "mask"
        private const val TAG_IMAGE_SRC = "imagesrc"
        private const val TAG_EFFECT_TYPE = "effect_type"
        private const val TAG_PATTERN_GUID = "pattern_guid"
        private const val TAG_PALETTE_GUID = "palette_guid"
        private const val TAG_PALETTES = "palettes"
        private const val TAG_PALETTE = "palette"
        private const val TAG_COLOR_INTENSITIES = "color_intensities"
        private const val TAG_COLOR_INTENSITY = "color_intensity"
        private const val TAG_RADIUS = "radius"
        private const val TAG_INTENSITY = "intensity"
        private const val TAG_HIDDEN_INTENSITY = "hidden_intensity"
        private const val TAG_BROW_DEFINITION = "browdefinition"
        private const val TAG_BROW_CURVATURE = "browcurvature"
        private const val TAG_BROW_THICKNESS = "browthickness"
        private const val TAG_BROW_POSITION_X = "browpositionx"
        private const val TAG_BROW_POSITION_Y = "browpositiony"
        private const val TAG_BROW_HEAD_LOCATION = "browheadlocation"

        /**
         * These lipstick, gloss, shimmer, inner ratio and feather names are used only as
         * attributes on the palette_guid entries written by serializePatternPalettes.
         */
        private const val TAG_LIPSTICK_PATTERN = "lipstick_pattern"
        private const val TAG_GLOSS = "gloss"
        private const val TAG_SHIMMER_COLOR = "shimmer_color"
        private const val TAG_SHIMMER_INTENSITY = "shimmer_intensity"
        private const val TAG_SHIMMER_DENSITY = "shimmer_density"
        private const val TAG_SHIMMER_GRANULARITY = "shimmer_granularity"
        private const val TAG_LIPSTICK_STYLE = "lipstick_style"
        private const val TAG_INNER_RATIO = "inner_ratio"
        private const val TAG_FEATHER_STRENGTH = "feather_strength"

        private const val TAG_BROW_TAIL_LOCATION = "browtaillocation"
        private const val TAG_POSITION = "position"
        private const val TAG_FOUNDATION_INTENSITY_MODE = "foundation_intensity_mode"
        private const val TAG_COLORS = "colors"
        private const val TAG_COLOR = "color"
        private const val TAG_LEVEL_COLOR = "level_color"
        private const val TAG_COLORED_MASK_INDEX = "colored_mask_index"
    }
}
