/*
 * Serializes skin toner template data from the GeneratorData given at construction into XML
 * through an XmlTemplateWriter, and copies pattern resources into the process folder along the
 * way. writeTo emits the skin_toner element. It holds a patterns block when patterns exist, with
 * each pattern's pattern masks, colored masks and tattoo masks, then a colors block built from the
 * palettes, whose look parameters are read from the channel's database. writeAttributes separately
 * emits an effect element from the first entry of the effects list, its per-key colors and its
 * settings JSON. The only state is the GeneratorData, whose channelId selects the database and
 * mask sources; start and end tags are paired inside each method, so calls must stay nested in the
 * order shown.
 */
package makeup.skintoner

import android.text.TextUtils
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
import com.pf.ymk.model.YMKPrimitiveData
import makeup.look.LookRepository
import makeup.pattern.PatternRepository
import org.json.JSONObject

/**
 * Skin toner generator
 */
class SkinTonerGenerator(
    private val processGeneratorData: TemplateUtils.GeneratorData
) : TemplateSerializer {

    companion object {
    }

    /**
     * Writes one color element for a palette. The look parameters come from the first row
     * LookRepository returns for the palette id in the channel's database, so index 0 and the cast
     * expect at least one LookParams row. Any failure, including an empty result, is passed
     * through Exceptions.of and thrown.
     */
    private fun writePaletteColor(serializerHelper: XmlTemplateWriter, palette: YMKPrimitiveData.PaletteData) {
        try {
            val look = LookRepository.getLookParams(YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId), palette.paletteId).get(0) as LookParams

            serializerHelper.writeStartTag("color")
            val replacementSKUGuid = palette.skuGuid
            // guid, sku_guid and color_number are written only together, and only when the palette
            // has a non-empty SKU guid; otherwise the color carries just intensity and text.
            if (!TextUtils.isEmpty(replacementSKUGuid)) {
                serializerHelper.writeStringAttribute("guid", palette.guid)
                serializerHelper.writeStringAttribute("sku_guid", replacementSKUGuid)
                serializerHelper.writeStringAttribute("color_number", palette.colorNumber)
            }

            serializerHelper.writeStringAttribute("intensity", look.getColoringSection())
            // The element text is "00" followed by the position; for example, position 7 gives
            // "007".
            serializerHelper.writeText("00" + look.getPosition())
            serializerHelper.writeEndTag("color")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Generates skin toner effect
     */
    private fun writeEffect(serializerHelper: XmlTemplateWriter,
                            list: MutableList<ZendeMex>) {
        // Only the first element of list is read, so an empty list fails at index 0 and is
        // rethrown through Exceptions.of.
        try {
            val effect = list.get(0)
            // Colors are looked up by the effect's key in lookParams. A missing key gives null
            // and, like an empty list, skips both the colors and the color_intensities blocks.
            val colorsPerInstance = processGeneratorData.lookParams[effect.key]
            // settings are parsed from effect.iconPath and later also supply coloredMaskIndex,
            // position and foundation_intensity_mode, while the brow values are parsed separately
            // from the thumbnail URL further down.
            val settings = ZendeMex.ColorSettings.fromJson(effect.iconPath)

            val knockoutKind = effect.kind
            val paletteGuid = settings.paletteGuid
            serializerHelper.writeStringElement(
                "effect_type",
                effect.getLabel()
            )

            serializerHelper.writeStringElement("pattern_guid", knockoutKind)
            if (colorsPerInstance != null && !colorsPerInstance.isEmpty()) {
                // Write colors
                serializerHelper.writeStartTag("colors")
                for (zendeMex in colorsPerInstance) {
                    // Each entry's getDalveTro() must be valid JSON or JSONObject throws;
                    // optString yields an empty string for a missing key.
                    val json = JSONObject(zendeMex.getDalveTro())

                    val defaultLevel = json.optString("level_default")
                    val maxLevel = json.optString("level_max")

                    // If either level is missing or empty, the entry falls back to a color element
                    // holding the palette guid, when set, and "00" plus the position; for example,
                    // position 3 gives "003".
                    if (StringUtils2.isEmpty(maxLevel) ||
                        StringUtils2.isEmpty(defaultLevel)
                    ) {
                        serializerHelper.writeStartTag("color")
                        if (!StringUtils2.isEmpty(paletteGuid)) {
                            serializerHelper.writeStringAttribute(
                                "guid",
                                paletteGuid
                            )
                        }
                        serializerHelper.writeText("00" + zendeMex.getPosition())
                        serializerHelper.writeEndTag("color")
                    } else {
                        // Both levels are written as two-digit hex, then "00" and the position. For
                        // example, max "255", default "128" and position 7 give "ff80007", while
                        // max "10" gives "0a". A level that is not an integer makes toInt
                        // throw, and the catch below rethrows it.
                        serializerHelper.writeStringElement(
                            "level_color",
                            "%02x".format(maxLevel.toInt()) +
                                    "%02x".format(defaultLevel.toInt()) + "00" + zendeMex.getPosition()
                        )
                    }
                }

                serializerHelper.writeEndTag("colors")

                // Write color intensities
                serializerHelper.writeStartTag("color_intensities")
                // This loop walks the same list in the same order as the colors loop, so the n-th
                // color_intensity matches the n-th color or level_color entry.
                for (look in colorsPerInstance) {
                    serializerHelper.writeStringElement("color_intensity", look.getColoringSection())
                }
                serializerHelper.writeEndTag("color_intensities")
            }

            val brows = ZendeMex.BrowSettings.fromJson(effect.getThumbnailUrl())
            // Whether each of these elements is emitted is decided inside XmlTemplateWriter. The
            // writeIntElementIfChanged calls pass -1 for browdefinition and -1000 for every other
            // brow value as their reference value.
            serializerHelper.writeIntElementIfSet(
                "intensity",
                brows.intensity
            )
            serializerHelper.writeIntElementIfSet(
                "hidden_intensity",
                brows.hiddenIntensity
            )
            serializerHelper.writeIntElementIfSet(
                "radius",
                brows.radius
            )
            serializerHelper.writeIntElementIfChanged(
                "browdefinition",
                brows.browDefinition,
                -1
            )
            serializerHelper.writeIntElementIfChanged(
                "browcurvature",
                brows.browCurvature,
                -1000
            )
            serializerHelper.writeIntElementIfChanged(
                "browthickness",
                brows.browThickness,
                -1000
            )
            serializerHelper.writeIntElementIfChanged(
                "browpositionx",
                brows.browPositionX,
                -1000
            )
            serializerHelper.writeIntElementIfChanged(
                "browpositiony",
                brows.browPositionY,
                -1000
            )
            serializerHelper.writeIntElementIfChanged(
                "browheadlocation",
                brows.browHeadLocation,
                -1000
            )
            serializerHelper.writeIntElementIfChanged(
                "browtaillocation",
                brows.browTailLocation,
                -1000
            )
            serializerHelper.writeIntElementIfSet(
                "colored_mask_index",
                settings.coloredMaskIndex
            )
            serializerHelper.writeStringElement(
                "position",
                settings.position
            )
            serializerHelper.writeStringElement(
                "foundation_intensity_mode",
                settings.foundationIntensityMode
            )
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Wraps every palette in one colors element, in the collection's iteration order; an empty
     * collection still produces an empty colors element. Because writeTo calls this
     * unconditionally, skin_toner always ends with a colors block.
     */
    private fun writePalettes(serializerHelper: XmlTemplateWriter, palettes: MutableCollection<out YMKPrimitiveData.PaletteData>) {
        serializerHelper.writeStartTag("colors")
        for (palette in palettes) {
            writePaletteColor(serializerHelper, palette)
        }

        serializerHelper.writeEndTag("colors")
    }

    /**
     * Emits the three mask kinds for one pattern in a fixed order: pattern masks, then colored
     * masks, then tattoo masks. Each of these writers returns without output when its mask source
     * is empty.
     */
    private fun writePattern(serializerHelper: XmlTemplateWriter,
                             patternId: String,
                             tagName: String,
                             dir: String) {
        try {
            writePatternMasks(serializerHelper, patternId, tagName, dir)
            writeColoredMasks(serializerHelper, patternId, tagName, dir)
            writeTattooMasks(serializerHelper, patternId)
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    /**
     * templateDir is the process folder plus the export name and a slash, with a thumb subfolder
     * below it. Both folders are created before any pattern is written, because the thumbnail and
     * mask files are copied into them during the loop.
     */
    private fun writePatterns(serializerHelper: XmlTemplateWriter,
                              patterns: MutableCollection<out YMKPrimitiveData.PatternData>,
                              tagName: String,
                              templateTagName: String) {
        val channel = processGeneratorData.channelId
        val templateDir = processGeneratorData.processFolderPath + templateTagName + "/"
        val thumbDir = templateDir + "thumb/"

        TemplateUtils.createFolder(templateDir)
        TemplateUtils.createFolder(thumbDir)

        try {
            serializerHelper.writeStartTag("patterns")

            for (patternData in patterns) {
                // Item details may be null, in which case is_premium and is_nft are omitted. They
                // are also omitted when the flag is false, so only true values appear.
                val props = PatternRepository.getItemDetails(YmkDatabase.getReadableDatabaseFor(channel), patternData.patternID)
                // <pattern>
                serializerHelper.writeStartTag("pattern")
                serializerHelper.writeStringAttribute(
                    "guid",
                    patternData.patternID
                )
                serializerHelper.writeStringAttribute(
                    "thumbnail", TemplateUtils.getThumbnailPath(tagName,
                                                                patternData.thumbnail)
                )

                val replacementSKUGuid = patternData.skuGuid
                if (!StringUtils2.isEmpty(replacementSKUGuid)) {
                    serializerHelper.writeStringAttribute(
                        "sku_guid",
                        replacementSKUGuid
                    )
                }
                // The thumbnail file is copied into thumbDir, while the XML attribute holds the
                // path getThumbnailPath builds from the tag name.
                TemplateUtils.copyFile(
                    patternData.thumbnail,
                    thumbDir
                )

                serializerHelper.writeStringAttribute("texture_supported_mode",
                                                      patternData.textureSupportedMode.value
                )

                serializerHelper.writeStringAttribute(
                    "hidden_in_room",
                    patternData.hiddenInRoom.value
                )

                if (props != null && props.isPremium) {
                    serializerHelper.writeStringAttribute(
                        "is_premium",
                        props.isPremium.toString()
                    )
                }

                if (props != null && props.isNft) {
                    serializerHelper.writeStringAttribute(
                        "is_nft",
                        props.isNft.toString()
                    )
                }

                // The mask writers receive tagName for building source paths and templateDir as
                // the copy destination, so mask files land beside the thumb folder rather than
                // inside it.
                writePattern(serializerHelper, patternData.patternID,
                             tagName, templateDir)
                serializerHelper.writeEndTag("pattern")
                // </pattern>
            }

            serializerHelper.writeEndTag("patterns")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    private fun writePatternMasks(serializerHelper: XmlTemplateWriter,
                                  patternGuid: String,
                                  tagName: String,
                                  resourceRoot: String) {
        // Returns with no output when there are no pattern masks, so an empty pattern_mask element
        // is never written.
        val masks = PanelDataCenter.getPatternMasks(patternGuid,
                                                    processGeneratorData.channelId)
        if (CollectionUtils.isEmpty(masks)) {
            return
        }

        //<pattern_mask>
        serializerHelper.writeStartTag(
            "pattern_mask")

        for (maskData in masks) {
            // <mask>
            serializerHelper.writeStartTag("mask")
            val maskGuid = maskData.src

            // Each mask's src file is copied into resourceRoot, and the attribute then records the
            // path getSourcePath builds from the tag name and that file.
            TemplateUtils.copyFile(maskGuid, resourceRoot)
            serializerHelper.writeStringAttribute(
                "src",
                TemplateUtils.getSourcePath(tagName, maskGuid)
            )
            serializerHelper.writeIntAttribute("eyewearwidth", maskData.eyewearWidth)

            serializerHelper.writePointAttribute("modelanchorleft", maskData.anchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", maskData.anchorLeftTop)
            serializerHelper.writePointAttribute("modelanchorleftbottom", maskData.anchorLeftBottom)

            serializerHelper.writePointAttribute("modelanchorright", maskData.anchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", maskData.anchorRightTop)
            serializerHelper.writePointAttribute("modelanchorrightbottom", maskData.anchorRightBottom)
            serializerHelper.writeStringAttribute("thumbnail", maskData.thumbnail)
            serializerHelper.writeIntAttribute("hair_warping_strength", maskData.hairWarpingStrength)

             // </mask>
            serializerHelper.writeEndTag("mask")
        }

        serializerHelper.writeEndTag("pattern_mask")
    }

    private fun writeColoredMasks(serializerHelper: XmlTemplateWriter,
                                  patternGuid: String,
                                  tagName: String,
                                  resourceRoot: String) {
        val channel = processGeneratorData.channelId
        val coloredMaskList =
            PanelDataCenter.getColoredMasks(patternGuid, channel)
        // The list is indexed by position: getMask and getColors take the same index, so the
        // colors written inside each mask belong to that mask.
        if (coloredMaskList.size() == 0) {
            return
        }

        val maskCount = coloredMaskList.size()
        // <colored_mask>
        serializerHelper.writeStartTag("colored_mask")
        for (index in 0 until maskCount) {
            val mask = coloredMaskList.getMask(index)
            val driverFileName = mask.src
            val secondSrc = mask.secondSrc
            // Empty file names are skipped for copying; the src and secondsrc attributes below are
            // written regardless.
            if (!StringUtils2.isEmpty(driverFileName)) {
                TemplateUtils.copyFile(driverFileName, resourceRoot)
            }

            if (!StringUtils2.isEmpty(secondSrc)) {
                TemplateUtils.copyFile(secondSrc, resourceRoot)
            }

            // <mask>
            serializerHelper.writeStartTag("mask")
            serializerHelper.writeStringAttribute(
                "src",
                TemplateUtils.getSourcePath(tagName, driverFileName)
            )

            serializerHelper.writeStringAttribute(
                "secondsrc",
                TemplateUtils.getSourcePath(tagName, secondSrc)
            )

            serializerHelper.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
            serializerHelper.writePointAttribute("modelanchorleft", mask.anchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", mask.anchorLeftTop)
            serializerHelper.writePointAttribute("modelanchorleftbottom", mask.anchorLeftBottom)

            serializerHelper.writePointAttribute("modelanchorright", mask.anchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", mask.anchorRightTop)
            serializerHelper.writePointAttribute("modelanchorrightbottom", mask.anchorRightBottom)
            // Pattern masks write their thumbnail value as it is, but colored masks write only the
            // file name that getFileName extracts.
            serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.getFileName(mask.thumbnail))

            val colors = coloredMaskList.getColors(index)
            for (color in colors) {
                // <color>
                serializerHelper.writeStartTag("color")
                // Each color becomes its own color element, whose text is the code returned by
                // getColorCode.
                val hexColor = TemplateUtils.getColorCode(color)
                serializerHelper.writeText(hexColor)
                serializerHelper.writeEndTag("color")
                // </color>
            }

            // </mask>
            serializerHelper.writeEndTag(
                "mask"
            )
        }

        serializerHelper.writeEndTag("colored_mask")
    }

    private fun writeTattooMasks(serializerHelper: XmlTemplateWriter,
                                 patternGuid: String) {
        // Returns early when getTattooMasks gives an empty collection, so tattoo_mask appears only
        // when at least one entry exists.
        val channel = processGeneratorData.channelId
        val tattooMaskList = TemplateUtils.getTattooMasks(patternGuid, channel)
        if (CollectionUtils.isEmpty(tattooMaskList)) {
            return
        }

        try {
            // <tattoo_mask>
            serializerHelper.writeStartTag(
                "tattoo_mask"
            )

            val iterator: Iterator<*> = tattooMaskList.iterator()

            while (iterator.hasNext()) {
                // Each element is cast to PanelDataCenter.TattooMask, and an element of another
                // type throws ClassCastException, which is rethrown through Exceptions.of. For
                // every entry an empty mask element is written.
                val tattooMaskData = iterator.next() as PanelDataCenter.TattooMask

                // <mask>
                serializerHelper.writeStartTag(
                    "mask"
                )
                // </mask>
                serializerHelper.writeEndTag(
                    "mask"
                )
            }

            // </tattoo_mask>
            serializerHelper.writeEndTag(
                "tattoo_mask"
            )
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    override val version: Float get() {
        return 9.0f
    }

    override val isSupported: Boolean get() {
        return true
    }

    /**
     * writeTo reads this name for the outer element and also maps it to the export folder name
     * through effectTypeToEffectExportName.
     */
    override val tagName: String get() {
        return "skin_toner"
    }

    /**
     * The effect element wraps writeEffect's output, which reads the effects list from
     * GeneratorData. This runs independently of writeTo.
     */
    override fun writeAttributes(serializerHelper: XmlTemplateWriter) {
        try {
            serializerHelper.writeStartTag("effect")
            writeEffect(serializerHelper, processGeneratorData.effects)
            serializerHelper.writeEndTag("effect")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    override fun writeTo(serializerHelper: XmlTemplateWriter) {
        val tagName = this.tagName

        // <skin_toner>
        serializerHelper.writeStartTag(tagName)

        // The patterns block, with its folder creation and file copies, is produced only when
        // GeneratorData has patterns; palettes are written either way.
        if (!CollectionUtils.isEmpty(processGeneratorData.patterns)) {
            val templateTagName = TemplateUtils.effectTypeToEffectExportName(tagName)
            writePatterns(serializerHelper,
                          processGeneratorData.patterns, tagName,
                          templateTagName)
        }
        val palettes = processGeneratorData.palettes
        writePalettes(serializerHelper, palettes)
        serializerHelper.writeEndTag(tagName)
        // </skin_toner>
    }
}
