/*
 * Exports a hat effect held in GeneratorData as XML template elements and copies its mask and
 * thumbnail images into the export folder. writeTo opens a <hat> element and, when patterns exist,
 * writePatterns emits one <pattern> per entry: first its attributes, then the pattern, colored and
 * tattoo mask groups from writePattern, then palettes read from the channel's database.
 * writeAttributes separately writes an <effect> element from the first ZendeMex through
 * writeEffect. Every method reads the shared template field for folder paths, channel id, effects
 * and look parameters, and failures in many paths are rethrown through Exceptions.of.
 */
package app.template.serializer2

import android.database.sqlite.SQLiteDatabase
import android.graphics.Point
import app.zendemex.ZendeMex
import app.zendemex.Item
import app.zendemex.ItemDetails
import app.zendemex.LookParams
import app.ids.YmkDatabase
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import app.util.CollectionUtils
import app.util.Exceptions
import app.util.StringUtils2 as StringUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKPrimitiveData
import makeup.palette.PaletteRepository
import makeup.look.LookRepository
import makeup.pattern.PatternLookup
import makeup.pattern.PatternData
import makeup.pattern.PatternRepository
import org.json.JSONObject
import java.io.IOException

/**
 * Holds only the GeneratorData it is given; its output is identified by the tag name "hat" and
 * version 29, and isSupported is unconditionally true.
 */
class HatEffectSerializer(template: TemplateUtils.GeneratorData) : TemplateSerializer {
    @JvmField
    val template: TemplateUtils.GeneratorData
    override val tagName: String
        get() = "hat"
    override val version: Float
        get() = 29f
    override val isSupported: Boolean
        get() = true

    @Throws(IOException::class)
    override fun writeTo(serializerHelper: XmlTemplateWriter) {
        // One local tagName names the outer element and is also the source of the export folder
        // name, so the tags and the mask folder stay in step.
        val tagName: String = this.tagName
        serializerHelper.writeStartTag(tagName)

        // write mask info
        if (!CollectionUtils.isEmpty(template.patterns)) {
            // With no patterns, no directories are created and <hat> is written with no children.
            val patterns: List<YMKPrimitiveData.PatternData> = template.patterns
            val folder: String = TemplateUtils.effectTypeToEffectExportName(tagName)
            writePatterns(serializerHelper, patterns, tagName, folder)
        }

        // tag end
        serializerHelper.writeEndTag(tagName)
    }

    /**
     * Any failure here, including an empty effects list in writeEffect, is rethrown through
     * Exceptions.of.
     */
    override fun writeAttributes(serializerHelper: XmlTemplateWriter) {
        try {
            val tagName: String = "effect"
            serializerHelper.writeStartTag(tagName)
            val effects: List<ZendeMex> = template.effects
            writeEffect(serializerHelper, effects)
            serializerHelper.writeEndTag(tagName)
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Creates the folders once before the loop, then for each pattern writes every attribute
     * before writePattern and writePalettes add child elements.
     */
    fun writePatterns(
        writer: XmlTemplateWriter,
        patterns: Collection<YMKPrimitiveData.PatternData>,
        effectType: String?,
        srcFolderName: String
    ) {
        // create target directories
        val masksBasePath: String
        val thumbPath: String
        // Example: processFolderPath "/out/" and srcFolderName "masks" give "/out/masks/" and a
        // thumbnail folder "/out/masks/thumb/"; plain concatenation means processFolderPath must
        // end with a separator.
        masksBasePath = template.processFolderPath + srcFolderName + "/"
        thumbPath = "$masksBasePath$TEMPLATE_THUMBNAIL_FOLDER_NAME"
        TemplateUtils.createDirectories(masksBasePath)
        TemplateUtils.createDirectories(thumbPath)

        try {
            // write xml
            writer.writeStartTag("patterns")
            for (pattern in patterns) {
                // The readable database is fetched again for every pattern; patternItem is null
                // when the repository has no details, and the premium and NFT flags are then
                // skipped.
                val db: SQLiteDatabase =
                    YmkDatabase.getReadableDatabaseFor(template.channelId)
                val patternItem: ItemDetails? = PatternRepository.getItemDetails(db, pattern.getPatternID())
                writer.writeStartTag("pattern")

                // write basic info
                writer.writeStringAttribute("guid", pattern.getPatternID())
                // The attribute records a path built from the effect type, while the thumbnail
                // file itself is copied into thumbPath a few steps later.
                writer.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.buildThumbnailPath(effectType, pattern.getThumbnailPath())
                )
                val skuGuid: String = pattern.getSkuGuid()
                if (!StringUtils.isEmpty(skuGuid)) {
                    writer.writeStringAttribute("sku_guid", skuGuid)
                }

                // thumbnail
                TemplateUtils.copyToDirectory(pattern.getThumbnailPath(), thumbPath)
                writer.writeStringAttribute(
                    "texture_supported_mode",
                    pattern.getTextureSupportedMode().getValue()
                )
                writer.writeStringAttribute(
                    "hidden_in_room",
                    pattern.getHiddenInRoom().getValue()
                )
                // is_premium and is_nft appear only with the value "true"; they are absent when
                // false or when no details were found.
                if (patternItem != null) {
                    if (patternItem.isPremium()) {
                        writer.writeStringAttribute(
                            "is_premium",
                            patternItem.isPremium().toString()
                        )
                    }
                    if (patternItem.isNft()) {
                        writer.writeStringAttribute("is_nft", patternItem.isNft().toString())
                    }
                }

                // write patterns and palettes
                val patternID: String = pattern.getPatternID()
                // Masks and palettes are written inside this <pattern>, before its end tag.
                writePattern(writer, patternID, effectType, masksBasePath)
                writePalettes(writer, pattern)

                // tag end
                writer.writeEndTag("pattern")
            }
            writer.writeEndTag("patterns")
        } catch (e: Throwable) {
            // Wraps any failure, including IOException from the writer or the file copies, through
            // Exceptions.of.
            throw Exceptions.of(e)
        }
    }

    /**
     * Writes the groups in a fixed order, pattern_mask then colored_mask then tattoo_mask; each
     * helper returns without output when its group is empty.
     */
    fun writePattern(
        writer: XmlTemplateWriter,
        patternID: String,
        effectTag: String?,
        masksDir: String
    ) {
        try {
            writePatternMasks(writer, patternID, effectTag, masksDir)
            writeColoredMasks(writer, patternID, effectTag, masksDir)
            writeTattooMasks(writer, patternID)
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    @Throws(IOException::class)
    fun writePatternMasks(
        writer: XmlTemplateWriter,
        patternID: String,
        effectTag: String?,
        masksDir: String
    ) {
        // An empty mask list for this pattern and channel emits no pattern_mask element at all.
        val patternMasks: List<YMKPrimitiveData.Mask> = PanelDataCenter.getPatternMasks(patternID, template.channelId)
        if (CollectionUtils.isEmpty(patternMasks)) return

        // pattern mask
        writer.writeStartTag("pattern_mask")

        // mask data
        for (mask in patternMasks) {
            // mask start tag
            writer.writeStartTag("mask")

            // copy mask image to dst dir
            val maskPath: String? = mask.getSrc()
            // The image is copied into masksDir, while the src attribute holds the path
            // buildSrcPath makes from the effect tag and the original path.
            TemplateUtils.copyToDirectory(maskPath, masksDir)

            // write xml
            writer.writeStringAttribute("src", TemplateUtils.buildSrcPath(effectTag, maskPath))
            // After the width come the six anchor points, then the thumbnail as returned by the
            // mask and the hair warping strength; unlike colored masks, the thumbnail is not
            // passed through toThumbnailPath.
            val eyewareWidth: Int = mask.getEyewearWidth()
            writer.writeIntAttribute("eyewearwidth", eyewareWidth)
            val anchorLeft: Point = mask.anchorLeft
            writer.writePointAttribute("modelanchorleft", anchorLeft)
            val anchorLeftTop: Point = mask.anchorLeftTop
            writer.writePointAttribute("modelanchorlefttop", anchorLeftTop)
            val anchorLeftBottom: Point = mask.anchorLeftBottom
            writer.writePointAttribute("modelanchorleftbottom", anchorLeftBottom)
            val anchorRight: Point = mask.anchorRight
            writer.writePointAttribute("modelanchorright", anchorRight)
            val anchorRightTop: Point = mask.anchorRightTop
            writer.writePointAttribute("modelanchorrighttop", anchorRightTop)
            val anchorRightBottom: Point = mask.anchorRightBottom
            writer.writePointAttribute("modelanchorrightbottom", anchorRightBottom)
            writer.writeStringAttribute("thumbnail", mask.getThumbnail())
            writer.writeIntAttribute("hair_warping_strength", mask.getHairWarpingStrength())

            // mask end tag
            writer.writeEndTag("mask")
        }

        // pattern mask end tag
        writer.writeEndTag("pattern_mask")
    }

    // the tag "mask" is shared by both [pattern] & [colored_mask]
    @Throws(IOException::class)
    fun writeColoredMasks(
        writer: XmlTemplateWriter,
        patternID: String,
        effectTag: String?,
        masksDir: String
    ) {
        // Masks and their colors are read by the same index from one ColoredMaskList, so
        // getMask(i) and getColors(i) belong together.
        val coloredMaskSet: PanelDataCenter.ColoredMaskList =
            PanelDataCenter.getColoredMasks(patternID, template.channelId)
        if (coloredMaskSet.size() == 0) return

        // colored mask
        writer.writeStartTag("colored_mask")

        // mask data
        val maskCount: Int = coloredMaskSet.size()
        for (i in 0 until maskCount) {
            // mask start tag
            writer.writeStartTag("mask")
            val coloredMask: YMKPrimitiveData.Mask = coloredMaskSet.getMask(i)

            // copy mask image to dst dir
            val maskPath: String? = coloredMask.getSrc()
            val mask2ndPath: String? = coloredMask.getSecondSrc()
            // Only non-empty paths are copied, but src and secondsrc are written either way, so a
            // mask without a second image still gets a secondsrc attribute.
            if (!StringUtils.isEmpty(maskPath)) TemplateUtils.copyToDirectory(maskPath, masksDir)
            if (!StringUtils.isEmpty(mask2ndPath)) TemplateUtils.copyToDirectory(mask2ndPath, masksDir)

            // write xml
            writer.writeStringAttribute("src", TemplateUtils.buildSrcPath(effectTag, maskPath))
            writer.writeStringAttribute("secondsrc", TemplateUtils.buildSrcPath(effectTag, mask2ndPath))
            writer.writeIntAttribute("eyewearwidth", coloredMask.getEyewearWidth())
            val anchorLeft: Point = coloredMask.anchorLeft
            writer.writePointAttribute("modelanchorleft", anchorLeft)
            val anchorLeftTop: Point = coloredMask.anchorLeftTop
            writer.writePointAttribute("modelanchorlefttop", anchorLeftTop)
            val anchorLeftBottom: Point = coloredMask.anchorLeftBottom
            writer.writePointAttribute("modelanchorleftbottom", anchorLeftBottom)
            val anchorRight: Point = coloredMask.anchorRight
            writer.writePointAttribute("modelanchorright", anchorRight)
            val anchorRightTop: Point = coloredMask.anchorRightTop
            writer.writePointAttribute("modelanchorrighttop", anchorRightTop)
            val anchorRightBottom: Point = coloredMask.anchorRightBottom
            writer.writePointAttribute("modelanchorrightbottom", anchorRightBottom)
            writer.writeStringAttribute("thumbnail", TemplateUtils.toThumbnailPath(coloredMask.getThumbnail()))

            // <color> tag
            val colorList: List<YMKPrimitiveData.ColorData> = coloredMaskSet.getColors(i)
            // Each color becomes its own <color> element whose text is the code from getColorCode,
            // in list order.
            for (color in colorList) {
                writer.writeStartTag("color")
                writer.writeText(TemplateUtils.getColorCode(color))
                writer.writeEndTag("color")
            }

            // mask end tag
            writer.writeEndTag("mask")
        }

        // colored mask end tag
        writer.writeEndTag("colored_mask")
    }

    fun writeTattooMasks(writer: XmlTemplateWriter, patternID: String) {
        val tattooMaskList: List<PanelDataCenter.TattooMask> =
            TemplateUtils.getTattooMasks(patternID, template.channelId)
        if (CollectionUtils.isEmpty(tattooMaskList)) return

        try {
            // tattoo mask
            writer.writeStartTag("tattoo_mask")

            // mask data
            for (tattooMask in tattooMaskList) {
                // mask start tag
                writer.writeStartTag("mask")

                // mask end tag
                writer.writeEndTag("mask")
            }

            // tattoo mask end tag
            writer.writeEndTag("tattoo_mask")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    fun writeEffect(writer: XmlTemplateWriter, effects: List<ZendeMex>) {
        try {
            // Only the first effect is serialized; an empty list throws IndexOutOfBoundsException,
            // which the catch below wraps. Its look params come from template.lookParams under
            // getKey, and a missing key gives null.
            val zendeMex: ZendeMex = effects[0]

            // color lookup
            val looksList: List<LookParams>? = template.lookParams.get(zendeMex.getKey())

            // palette
            val settings: ZendeMex.ColorSettings = ZendeMex.ColorSettings.fromJson(zendeMex.getIconPath())
            // The pattern guid is getKind, while the palette guid, colored mask index, position
            // and foundation mode come from ColorSettings parsed out of getIconPath's JSON.
            val patternGuid: String? = zendeMex.getKind()
            val paletteGuid: String? = settings.getPaletteGuid()

            // effect base info
            writer.writeStringElement("effect_type", zendeMex.getLabel())
            writer.writeStringElement("pattern_guid", patternGuid)
            writer.writeStringElement("palette_guid", paletteGuid)

            // color
            if (looksList != null && !looksList.isEmpty()) {
                // color
                writer.writeStartTag("colors")
                // Reached only with a non-empty list. Each entry's getDalveTro JSON decides the
                // form: lacking either level, it writes a <color> of "00" plus the position, e.g.
                // position 3 gives "003".
                for (lookParams in looksList) {
                    val dalveTro = JSONObject(lookParams.getDalveTro())
                    // A missing key makes optString return an empty value, which sends the entry
                    // to the plain <color> branch.
                    val levelDefault = dalveTro.optString(SKU_LEVEL_DEFAULT_KEY)
                    val levelMax = dalveTro.optString(SKU_LEVEL_MAX_KEY)
                    if (StringUtils.isEmpty(levelMax) || StringUtils.isEmpty(levelDefault)) {
                        writer.writeStartTag("color")
                        writer.writeText("00" + lookParams.getPosition())
                        writer.writeEndTag("color")
                    } else {
                        // additional color map
                        val levelMaxHex: String =
                            "%02x".format(Integer.parseInt(levelMax))
                        val levelDefaultHex: String =
                            "%02x".format(Integer.parseInt(levelDefault))
                        // Example: level_max "255", level_default "128" and position 3 give "ff" +
                        // "80" + "00" + "3" = "ff80003"; a level above 255 yields more than two
                        // hex digits, and a non-numeric level throws NumberFormatException,
                        // wrapped below.
                        writer.writeStringElement(
                            "level_color",
                            levelMaxHex + levelDefaultHex + "00" + lookParams.getPosition()
                        )
                    }
                }
                writer.writeEndTag("colors")

                // color_intensities
                writer.writeStartTag("color_intensities")
                // A second pass over the same list writes one color_intensity per entry, so
                // intensities line up with the colors by position.
                for (lookParams in looksList) {
                    writer.writeStringElement("color_intensity", lookParams.getColoringSection())
                }
                writer.writeEndTag("color_intensities")
            }

            // effect attributes
            val browSettings: ZendeMex.BrowSettings = ZendeMex.BrowSettings.fromJson(zendeMex.getThumbnailUrl())
            // BrowSettings is parsed from getThumbnailUrl's JSON; intensity, hidden_intensity,
            // radius and colored_mask_index go through writeIntElementIfSet, while the brow values
            // go through writeIntElementIfChanged with a baseline.
            writer.writeIntElementIfSet("intensity", browSettings.getIntensity())
            writer.writeIntElementIfSet("hidden_intensity", browSettings.getHiddenIntensity())
            writer.writeIntElementIfSet("radius", browSettings.getRadius())
            // Brow definition is compared against -1, while the other six brow values use -1000.
            writer.writeIntElementIfChanged("browdefinition", browSettings.getBrowDefinition(), -1)
            writer.writeIntElementIfChanged("browcurvature", browSettings.getBrowCurvature(), -1000)
            writer.writeIntElementIfChanged("browthickness", browSettings.getBrowThickness(), -1000)
            writer.writeIntElementIfChanged("browpositionx", browSettings.getBrowPositionX(), -1000)
            writer.writeIntElementIfChanged("browpositiony", browSettings.getBrowPositionY(), -1000)
            writer.writeIntElementIfChanged("browheadlocation", browSettings.getBrowHeadLocation(), -1000)
            writer.writeIntElementIfChanged("browtaillocation", browSettings.getBrowTailLocation(), -1000)
            writer.writeIntElementIfSet("colored_mask_index", settings.getColoredMaskIndex())
            writer.writeStringElement("position", settings.getPosition())
            writer.writeStringElement(
                "foundation_intensity_mode",
                settings.getFoundationIntensityMode()
            )
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    @Throws(IOException::class)
    fun writePalettes(writer: XmlTemplateWriter, patternData: YMKPrimitiveData.PatternData) {
        // query color intensity of the palette
        // if the palette not in pattern-palette table
        // then get it from the look params of the palette item
        val db: SQLiteDatabase =
            YmkDatabase.getReadableDatabaseFor(template.channelId)
        val paletteList: List<String> =
            PatternLookup.getPaletteGuids(db, patternData.getPatternID(), null)
        // An empty palette list logs the pattern id and writes no palettes element.
        if (CollectionUtils.isEmpty(paletteList)) {
            Log.debug(
                "HatSerializerV29",
                "getPattern: getPalettesGuidList is empty, patternID: " + patternData.getPatternID()
            )
            return
        }

        // writer palettes
        writer.writeStartTag("palettes")
        for (paletteID in paletteList) {
            var colorIntensity: String? =
                PatternLookup.getColorIntensities(db, patternData.getPatternID(), paletteID)
            if (StringUtils.isEmpty(colorIntensity)) {
                val item: Item? = PaletteRepository.getItem(db, paletteID)
                // If PaletteRepository returns no item, the !! throws NullPointerException, which
                // writePatterns wraps through Exceptions.of; an item with no look params leaves
                // colorIntensity empty.
                val itemID: String = item!!.getName()
                val colorList: List<LookParams> = LookRepository.getLookParams(db, itemID)
                if (!colorList.isEmpty()) {
                    colorIntensity = colorList[0].getColoringSection()
                }
            }
            // Radius and the lipstick and shimmer parameters are all looked up per pattern and
            // palette pair on the same database handle.
            val radius: String? =
                PatternLookup.getRadius(db, patternData.getPatternID(), paletteID)
            val patternParams: PatternData.PatternParams =
                PatternLookup.getPatternParams(db, patternData.getPatternID(), paletteID)

            // writer palette
            writer.writeStartTag("palette_guid")
            // All values go on as attributes, and the palette id is written as text only after the
            // last attribute.
            writer.writeStringAttribute("color_intensities", colorIntensity)
            writer.writeStringAttribute("radius", radius)
            writer.writeStringAttribute("lipstick_pattern", patternParams.getLipstickPattern())
            writer.writeIntAttribute("gloss", patternParams.getGloss())
            writer.writeStringAttribute("shimmer_color", patternParams.getShimmerColor())
            writer.writeIntAttribute("shimmer_intensity", patternParams.getShimmerIntensity())
            writer.writeIntAttribute("shimmer_density", patternParams.getShimmerDensity())
            writer.writeIntAttribute(
                "shimmer_granularity",
                patternParams.getShimmerGranularity()
            )
            writer.writeStringAttribute("lipstick_style", patternParams.getLipstickStyle())
            writer.writeStringAttribute("inner_ratio", patternParams.getInnerRatio())
            writer.writeStringAttribute("feather_strength", patternParams.getFeatherStrength())
            writer.writeText(paletteID)
            writer.writeEndTag("palette_guid")
        }
        writer.writeEndTag("palettes")
    }

    companion object {
        /**
         * The two level keys are read from each look's getDalveTro JSON in writeEffect; the
         * thumbnail folder name ends in a slash because it is appended directly to masksBasePath.
         */
        private const val SKU_LEVEL_DEFAULT_KEY = "level_default"
        private const val SKU_LEVEL_MAX_KEY = "level_max"
        private const val TEMPLATE_THUMBNAIL_FOLDER_NAME = "thumb/"
    }

    /**
     * Assigns the constructor argument to the template field that every write method reads.
     */
    init {
        this.template = template
    }
}
