/*
 * Writes eye-lash makeup data from the generator data into an XML template through an
 * XmlTemplateWriter, and copies the image files it references into the export folder as it goes.
 * writeTo emits the eye_lash element, which holds the patterns section, written only when patterns
 * exist, followed by the palettes section. Each pattern calls writeMasks, which writes pattern
 * masks, colored masks and tattoo masks in that order. Each of the three mask writers skips its
 * section when no masks are found for the pattern and channel. writeAttributes is a separate entry
 * point that writes an effect element built from the first effect and its look parameters.
 */
package makeover.export

import app.zendemex.ZendeMex
import app.ids.YmkDatabase
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import app.util.CollectionUtils
import app.util.Exceptions
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.pf.ymk.model.YMKPrimitiveData
import makeup.pattern.PatternLookup
import makeup.pattern.PatternRepository
import org.json.JSONObject
import java.io.IOException
import java.util.Locale

/**
 * The constructor argument is the only state the class holds. Methods read the channel id, process
 * folder path and the pattern, palette, effect and look-parameter data from it, and nothing is
 * stored between calls.
 */
class EyeLashSerializer(private val processGeneratorData: TemplateUtils.GeneratorData) : TemplateSerializer {
    companion object {}

    /**
     * This value is both the element name and, through effectTypeToEffectExportName in writeTo,
     * the source of the resource folder name.
     */
    override val tagName: String get() {
        return "eye_lash"
    }

    override val version: Float get() {
        return 9.0f
    }

    override val isSupported: Boolean get() {
        return true
    }

    /**
     * If writing the effect data fails, the error is rethrown through Exceptions.of and the
     * closing effect tag is not written. An empty effects list is one such failure.
     */
    override fun writeAttributes(writer: XmlTemplateWriter) {
        try {
            writer.writeStartTag("effect")
            val effects = processGeneratorData.effects
            writeEffectData(writer, effects)
            writer.writeEndTag("effect")
        } catch (err: Throwable) {
            throw Exceptions.of(err)
        }
    }

    @Throws(IOException::class)
    override fun writeTo(writer: XmlTemplateWriter) {
        // The tag is read once, so the start tag, the end tag and the mask path prefix passed to
        // writePatterns all use the same value.
        val tagName = this.tagName
        writer.writeStartTag(tagName)
        // The patterns element is left out entirely when there are no patterns, but the palettes
        // element below is always written.
        if (!CollectionUtils.isEmpty(processGeneratorData.patterns)) {
            writePatterns(
                writer,
                processGeneratorData.patterns,
                tagName,
                TemplateUtils.effectTypeToEffectExportName(tagName)
            )
        }

        // Palettes get the export name as their resource path, the same folder name writePatterns
        // uses for its copies.
        writePalettes(
            writer,
            processGeneratorData.palettes,
            TemplateUtils.effectTypeToEffectExportName(tagName)
        )

        writer.writeEndTag(tagName)
    }

    /**
     * Masks are fetched by pattern id and channel. Mask i is paired with color list i from the
     * same result, so both are read by the same index.
     */
    @Throws(IOException::class)
    fun writeColoredMasks(
        writer: XmlTemplateWriter,
        patternId: String,
        resSourcePath: String,
        resDestinationPath: String
    ) {
        val coloredMasks = PanelDataCenter.getColoredMasks(
            patternId,
            processGeneratorData.channelId
        )
        // With zero masks, not even an empty colored_mask element is written.
        if (coloredMasks.size() != 0) {
            writer.writeStartTag("colored_mask")
            var i: Int = 0
            val size1: Int = coloredMasks.size()
            while (i < size1) {
                val x = coloredMasks.getMask(i)
                val sourcePath = x.sourcePath
                val secondarySourcePath = x.secondarySourcePath
                // Each file is copied only when its path is non-empty. The src and secondsrc
                // attributes below are written either way, resolved against resSourcePath.
                if (!StringUtils2.isEmpty(
                        sourcePath
                    )
                ) {
                    TemplateUtils.copyTemplateFile(sourcePath, resDestinationPath)
                }
                if (!StringUtils2.isEmpty(
                        secondarySourcePath
                    )
                ) {
                    TemplateUtils.copyTemplateFile(secondarySourcePath, resDestinationPath)
                }
                writer.writeStartTag("mask")
                writer.writeStringAttribute(
                    "src",
                    TemplateUtils.resolveSourcePath(resSourcePath, sourcePath)
                )
                writer.writeStringAttribute(
                    "secondsrc",
                    TemplateUtils.resolveSourcePath(resSourcePath, secondarySourcePath)
                )
                writer.writeIntAttribute("eyewearwidth", x.eyewearWidth)
                writer.writePointAttribute("modelanchorleft", x.anchorLeft)
                writer.writePointAttribute(
                    "modelanchorlefttop",
                    x.anchorLeftTop
                )
                writer.writePointAttribute(
                    "modelanchorleftbottom",
                    x.anchorLeftBottom
                )
                writer.writePointAttribute("modelanchorright", x.anchorRight)
                writer.writePointAttribute(
                    "modelanchorrighttop",
                    x.anchorRightTop
                )
                writer.writePointAttribute(
                    "modelanchorrightbottom",
                    x.anchorRightBottom
                )
                writer.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.resolveThumbnail(x.thumbnailPath)
                )
                // The colors for mask i become nested color elements inside that mask, after all
                // its attributes.
                for (color in coloredMasks.getColors(i)) {
                    writer.writeStartTag("color")
                    writer.writeText(TemplateUtils.getColorCode(color))
                    writer.writeEndTag("color")
                }
                writer.writeEndTag("mask")
                i++
            }
            writer.writeEndTag("colored_mask")
        }
    }

    /**
     * Only effects[0] is used, and an empty list throws, which the catch rethrows. The color
     * settings are parsed from effect.iconPath and the brow settings from effect.thumbnailUrl,
     * each by fromJson.
     */
    fun writeEffectData(
        writer: XmlTemplateWriter, effects: List<ZendeMex>
    ) {
        try {
            val effect = effects[0]
            // Colors are looked up by effect.key. A missing or empty entry skips both the colors
            // and the color_intensities sections.
            val colors = processGeneratorData.lookParams[effect.key]
            val settings = ZendeMex.ColorSettings.fromJson(effect.iconPath)
            val pattern_guid = effect.kind
            val palette_guid = settings.paletteGuid
            writer.writeStringElement("effect_type", effect.label)
            writer.writeStringElement("pattern_guid", pattern_guid)
            writer.writeStringElement("palette_guid", palette_guid)
            if (null != colors && colors.isNotEmpty()) {
                writer.writeStartTag("colors")
                // Each item yields either a level_color element or a color element, depending on
                // whether both levels are present in its dalveTro JSON.
                for (item2 in colors) {
                    val jSONObject = JSONObject(item2.dalveTro)
                    val level_default = jSONObject.optString("level_default")
                    val level_max = jSONObject.optString("level_max")
                    if (!StringUtils2.isEmpty(level_max) && !StringUtils2.isEmpty(level_default)) {
                        // Each level is converted to two-digit hex. For example, max 255,
                        // default 16 and position "3" give "ff" + "10" + "00" + "3" = "ff10003". A
                        // level below 16 is padded with a leading 0. A non-numeric level throws
                        // NumberFormatException.
                        val str_lvl_color = "%02x".format(
                            level_max.toInt()
                        ) + "%02x".format(level_default.toInt()) + "00" + item2.position
                        writer.writeStringElement("level_color", str_lvl_color)
                    } else {
                        // Without both levels, only the "00" prefix and the position are written.
                        // For example, position "3" gives "003".
                        writer.writeStartTag("color")
                        writer.writeText("00" + item2.position)
                        writer.writeEndTag("color")
                    }
                }
                writer.writeEndTag("colors")
                writer.writeStartTag("color_intensities")
                // This second pass walks the same list in the same order, so the nth intensity
                // belongs to the nth entry written under colors.
                for (item2 in colors) {
                    writer.writeStringElement(
                        "color_intensity", item2.coloringSection
                    )
                }
                writer.writeEndTag("color_intensities")
            }
            val settings2 = ZendeMex.BrowSettings.fromJson(effect.thumbnailUrl)
            writer.writeIntElementIfSet("intensity", settings2.intensity)
            writer.writeIntElementIfSet("hidden_intensity", settings2.hiddenIntensity)
            writer.writeIntElementIfSet("radius", settings2.radius)
            // The third argument is the comparison value each field is checked against.
            // browdefinition uses -1 and the other brow fields use -1000.
            writer.writeIntElementIfChanged(
                "browdefinition", settings2.browDefinition, -1
            )
            writer.writeIntElementIfChanged(
                "browcurvature", settings2.browCurvature, -1000
            )
            writer.writeIntElementIfChanged(
                "browthickness", settings2.browThickness, -1000
            )
            writer.writeIntElementIfChanged(
                "browpositionx", settings2.browPositionX, -1000
            )
            writer.writeIntElementIfChanged(
                "browpositiony", settings2.browPositionY, -1000
            )
            writer.writeIntElementIfChanged(
                "browheadlocation", settings2.browHeadLocation, -1000
            )
            writer.writeIntElementIfChanged(
                "browtaillocation", settings2.browTailLocation, -1000
            )
            // These last three fields come from the color settings parsed earlier, not from the
            // brow settings.
            writer.writeIntElementIfSet("colored_mask_index", settings.coloredMaskIndex)
            writer.writeStringElement("position", settings.position)
            writer.writeStringElement(
                "foundation_intensity_mode", settings.foundationIntensityMode
            )
        } catch (err: Throwable) {
            throw Exceptions.of(err)
        }
    }

    /**
     * The call order sets the child order inside the pattern element: pattern_mask, then
     * colored_mask, then tattoo_mask. Each writer returns early on its own when it finds no masks.
     */
    fun writeMasks(
        writer: XmlTemplateWriter,
        patternId: String,
        resSourcePath: String,
        resDestinationPath: String
    ) {
        try {
            writePatternMask(writer, patternId, resSourcePath, resDestinationPath)
            writeColoredMasks(writer, patternId, resSourcePath, resDestinationPath)
            writeTattooMasks(writer, patternId, resSourcePath, resDestinationPath)
        } catch (err: Throwable) {
            throw Exceptions.of(err)
        }
    }

    /**
     * Writes one palette element with its colors and its linked pattern ids. Any failure is
     * rethrown through Exceptions.of.
     */
    fun writePalette(
        writer: XmlTemplateWriter, palette: YMKPrimitiveData.PaletteData,
        resourcePath: String
    ) {
        try {
            val paletteGuid = palette.guid
            val patternIds = PanelDataCenter.getPatternIds(
                paletteGuid, null, processGeneratorData.channelId
            )
            val colors = PanelDataCenter.getOrLoadMasks(palette, processGeneratorData.channelId)
            // For example, a process folder "/out/" and a resource path "lash" give "/out/lash/",
            // with "/out/lash/thumb/" under it. Both directories are ensured before any XML is
            // written.
            val resourcePalette = processGeneratorData.processFolderPath + resourcePath + "/"
            val resourcePaletteThumb = "${resourcePalette}thumb/"
            TemplateUtils.ensureDirectory(resourcePalette)
            TemplateUtils.ensureDirectory(resourcePaletteThumb)
            writer.writeStartTag("palette")
            writer.writeStringAttribute("guid", paletteGuid)
            // color_number and sku_guid are always written. subtype is written only when it is
            // non-empty.
            writer.writeStringAttribute("color_number", palette.colorNumber)
            writer.writeStringAttribute("sku_guid", palette.skuGuid)
            val subtype = palette.subtype
            if (!StringUtils2.isEmpty(subtype)) {
                writer.writeStringAttribute("subtype", subtype)
            }
            // Whether the colors element appears depends on palette.colorCount, not on the loaded
            // list. A positive count with no loaded masks gives an empty colors element.
            if (palette.colorCount > 0) {
                writer.writeStartTag("colors")
                for (color in colors) {
                    writer.writeStartTag("color")
                    writer.writeText(TemplateUtils.getColorCode(color))
                    writer.writeEndTag("color")
                }
                writer.writeEndTag("colors")
            }
            if (!CollectionUtils.isEmpty(patternIds)) {
                writer.writeStartTag("patterns")

                // Each id is looked up together with the palette guid. Ids with no matching
                // pattern are skipped, which can leave the patterns element empty.
                for (patternId in patternIds) {
                    val pattern = PatternLookup
                        .getPattern(
                            YmkDatabase.getReadableDatabaseFor(
                                processGeneratorData.channelId
                            ), patternId, paletteGuid
                        )
                    if (null != pattern) {
                        val colorIntensities = pattern.colorIntensities
                        writer.writeStartTag("pattern_guid")
                        writer.writeStringAttribute(
                            "color_intensities",
                            colorIntensities
                        )
                        writer.writeText(patternId)
                        writer.writeEndTag("pattern_guid")
                    }
                }
                writer.writeEndTag("patterns")
            }
            writer.writeEndTag("palette")
        } catch (err: Throwable) {
            throw Exceptions.of(err)
        }
    }

    @Throws(IOException::class)
    fun writePalettes(
        writer: XmlTemplateWriter, palettes: Collection<YMKPrimitiveData.PaletteData>,
        resourcePath: String
    ) {
        // The palettes element is written even for an empty collection.
        writer.writeStartTag("palettes")
        for (palette in palettes) {
            writePalette(writer, palette, resourcePath)
        }
        writer.writeEndTag("palettes")
    }

    /**
     * resourceMask is the prefix for thumbnail and mask paths in the XML. resourcePath names the
     * folder under the process folder that receives the copied files.
     */
    fun writePatterns(
        writer: XmlTemplateWriter, patterns: Collection<YMKPrimitiveData.PatternData>,
        resourceMask: String, resourcePath: String
    ) {
        val resourcePalette = processGeneratorData.processFolderPath + resourcePath + "/"
        val resourcePaletteThumb = "${resourcePalette}thumb/"
        // These directory calls run before the try block, so a failure here is not passed through
        // Exceptions.of.
        TemplateUtils.ensureDirectory(resourcePalette)
        TemplateUtils.ensureDirectory(resourcePaletteThumb)
        try {
            writer.writeStartTag("patterns")
            for (item in patterns) {
                // Details may be null. The premium and NFT attributes are written only when
                // details exist and the flag is true, so false never appears in the output.
                val data = PatternRepository.getItemDetails(
                    YmkDatabase.getReadableDatabaseFor(
                        processGeneratorData.channelId
                    ), item.patternID
                )

                writer.writeStartTag("pattern")
                writer.writeStringAttribute("guid", item.patternID)
                writer.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.resolveThumbnailPath(resourceMask, item.fileName)
                )
                val skuGuid = item.skuGuid
                if (!StringUtils2.isEmpty(skuGuid)) {
                    writer.writeStringAttribute("sku_guid", skuGuid)
                }
                // The thumbnail file goes into the thumb subfolder, while mask files go into the
                // palette folder itself through writeMasks.
                TemplateUtils.copyTemplateFile(item.fileName, resourcePaletteThumb)

                writer.writeStringAttribute(
                    "texture_supported_mode",
                    item.textureSupportedMode.value
                )
                writer.writeStringAttribute("hidden_in_room", item.hiddenInRoom.value)
                if (null != data && data.isPremium) {
                    writer.writeStringAttribute(
                        "is_premium",
                        data.isPremium.toString()
                    )
                }
                if (null != data && data.isNft) {
                    writer.writeStringAttribute(
                        "is_nft",
                        data.isNft.toString()
                    )
                }

                // The resolved palette folder is passed on as the destination for every mask file
                // of this pattern.
                writeMasks(writer, item.patternID, resourceMask, resourcePalette)
                writer.writeEndTag("pattern")
            }
            writer.writeEndTag("patterns")
        } catch (err: Throwable) {
            throw Exceptions.of(err)
        }
    }

    /**
     * Writes one mask element per pattern mask, with the four eye anchor points, the position, and
     * a src path. Each source file is copied into resourcePath.
     */
    @Throws(IOException::class)
    fun writePatternMask(
        writer: XmlTemplateWriter, id: String, resourceMask: String,
        resourcePath: String
    ) {
        val maskData = PanelDataCenter.getPatternMasks(
            id, processGeneratorData.channelId
        )
        if (CollectionUtils.isEmpty(maskData)) {
            return
        }
        writer.writeStartTag("pattern_mask")
        for (mask in maskData) {
            writer.writeStartTag("mask")
            writer.writePointAttribute("eyebottom", mask.eyebottom)
            writer.writePointAttribute("eyeleft", mask.eyeleft)
            writer.writePointAttribute("eyeright", mask.eyeright)
            writer.writePointAttribute("eyetop", mask.eyetop)
            writer.writeStringAttribute(
                "position",
                mask.position.toString().lowercase(Locale.US)
            )
            val sourcePath = mask.sourcePath
            writer.writeStringAttribute(
                "src",
                TemplateUtils.resolveSourcePath(resourceMask, sourcePath)
            )
            TemplateUtils.copyTemplateFile(sourcePath, resourcePath)
            writer.writeEndTag("mask")
        }
        writer.writeEndTag("pattern_mask")
    }

    /**
     * Writes one mask element per tattoo mask. The empty check runs before the try block, so
     * nothing is written when no masks are found.
     */
    fun writeTattooMasks(
        writer: XmlTemplateWriter,
        patternId: String,
        resSourcePath: String,
        resDestinationPath: String
    ) {
        val tattooMasks = TemplateUtils.getTattooMasks(
            patternId, processGeneratorData.channelId
        )
        if (CollectionUtils.isEmpty(tattooMasks)) {
            return
        }
        try {
            writer.writeStartTag("tattoo_mask")
            for (x in tattooMasks) {
                writer.writeStartTag("mask")
                writer.writePointAttribute(
                    "eyetop",
                    x.eyeTop
                )
                writer.writePointAttribute(
                    "eyeleft",
                    x.eyeLeft
                )
                writer.writePointAttribute(
                    "eyeright",
                    x.eyeRight
                )
                writer.writePointAttribute(
                    "eyebottom",
                    x.eyeBottom
                )
                // position is left out when it is NONE. side, blend_mode and intensity are always
                // written.
                if (x.position != PanelDataCenter.TattooMask.TattooPosition.NONE) {
                    writer.writeStringAttribute(
                        "position",
                        x.position.name.lowercase(Locale.US)
                    )
                }
                writer.writeStringAttribute(
                    "side",
                    x.eyeShadowSide.name.lowercase(Locale.US)
                )
                writer.writeStringAttribute(
                    "blend_mode",
                    x.blendMode.name.lowercase(Locale.US)
                )
                writer.writeStringAttribute(
                    "intensity",
                    x.opacity.toString()
                )
                // The mask guid serves both as the source path in src and as the file copied into
                // the destination folder.
                val sourcePath = x.guid
                writer.writeStringAttribute(
                    "src", TemplateUtils.resolveSourcePath(resSourcePath, sourcePath)
                )
                TemplateUtils.copyTemplateFile(sourcePath, resDestinationPath)
                writer.writeEndTag("mask")
            }
            writer.writeEndTag("tattoo_mask")
        } catch (err: Throwable) {
            throw Exceptions.of(err)
        }
    }
}
