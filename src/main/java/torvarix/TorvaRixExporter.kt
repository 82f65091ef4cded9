/*
 * Turns the generator data into one XML template element, named by tagName, and copies the pattern
 * and mask image files that the element refers to into folders under processFolderPath. writeTo
 * opens that element, writes the patterns if there are any, then always writes the palettes, and
 * closes it. Each pattern pulls its pattern, colored and tattoo masks by pattern id and channel.
 * Each palette reads its colors, pattern parameters and style from the database for the same
 * channel. writeAttributes separately writes the effect block from the first look. The only shared
 * state is processGeneratorData, and every method must close each tag it opens so that the output
 * stays nested.
 */
package torvarix

import android.graphics.Point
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
import makeup.palette.PaletteStyleLookup
import makeup.pattern.PatternData
import makeup.pattern.PatternLookup
import makeup.pattern.PatternRepository
import org.json.JSONObject
import java.io.IOException
import java.util.Locale

class TorvaRixExporter(@JvmField val processGeneratorData: TemplateUtils.GeneratorData) : TemplateSerializer {
    /**
     * Fixed template format version; it never depends on the data.
     */
    override val version: Float get() {
        return 9.0f
    }

    override val isSupported: Boolean get() {
        return true
    }

    /**
     * This name is used both as the root element and as the input to effectTypeToEffectExportName,
     * which gives the folder key for copied files.
     */
    override val tagName: String get() {
        return "eye_line"
    }

    /**
     * Any Throwable from writeEffectParams is passed to Exceptions.of and the result is thrown, so
     * the closing effect tag is never written after a failure.
     */
    override fun writeAttributes(writer: XmlTemplateWriter) {
        try {
            writer.writeStartTag("effect")
            writeEffectParams(writer, processGeneratorData.effects)
            writer.writeEndTag("effect")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    @Throws(IOException::class)
    override fun writeTo(writer: XmlTemplateWriter) {
        val effectName = tagName

        writer.writeStartTag(effectName)

        // Patterns are optional, but the palettes element is always written, so an empty palette
        // collection still gives an empty palettes element.
        if (!CollectionUtils.isEmpty(processGeneratorData.patterns)) {
            val patternKey = TemplateUtils.effectTypeToEffectExportName(effectName)
            writePatterns(writer, processGeneratorData.patterns, effectName, patternKey)
        }

        // This is computed from the same tagName as patternKey, so pattern files and palette files
        // resolve to the same folder.
        val paletteKey = TemplateUtils.effectTypeToEffectExportName(effectName)
        writePalettes(writer, processGeneratorData.palettes, paletteKey)

        writer.writeEndTag(effectName)
    }

    @Throws(IOException::class)
    fun writeColoredMasks(
        writer: XmlTemplateWriter, patternId: String, effectName: String, baseDir: String
    ) {
        // Masks are addressed by index, and the mask and its colors are read with the same index
        // m.
        val masks = PanelDataCenter.getColoredMasks(patternId, processGeneratorData.channelId)
        // Returns before any tag is written, so a pattern without colored masks gets no empty
        // colored_mask element.
        if (masks.size() == 0) {
            return
        }

        writer.writeStartTag("colored_mask")

        for (m in 0 until masks.size()) {
            val mask = masks.getMask(m)

            val maskFile = mask.src
            val maskSecondFile = mask.secondSrc

            // Files are copied only when their path is non-empty, but the src and secondsrc
            // attributes are written either way.
            if (!StringUtils2.isEmpty(maskFile)) {
                TemplateUtils.copyToDir(maskFile, baseDir)
            }

            if (!StringUtils2.isEmpty(maskSecondFile)) {
                TemplateUtils.copyToDir(maskSecondFile, baseDir)
            }

            writer.writeStartTag("mask")
            writer.writeStringAttribute("src", TemplateUtils.buildPath(effectName, maskFile))
            writer.writeStringAttribute("secondsrc", TemplateUtils.buildPath(effectName, maskSecondFile))
            writer.writeIntAttribute("eyewearwidth", mask.eyewearWidth)

            // The variable p is reused for all six anchors, and the attribute order follows the
            // order of these calls.
            var p = mask.anchorLeft
            writer.writePointAttribute("modelanchorleft", p)
            p = mask.anchorLeftTop
            writer.writePointAttribute("modelanchorlefttop", p)
            p = mask.anchorLeftBottom
            writer.writePointAttribute("modelanchorleftbottom", p)
            p = mask.anchorRight
            writer.writePointAttribute("modelanchorright", p)
            p = mask.anchorRightTop
            writer.writePointAttribute("modelanchorrighttop", p)
            p = mask.anchorRightBottom
            writer.writePointAttribute("modelanchorrightbottom", p)

            writer.writeStringAttribute("thumbnail", TemplateUtils.thumbnailName(mask.thumbnail))

            // getColors(m) must line up with getMask(m); each color becomes its own color element
            // inside this mask.
            val colors = masks.getColors(m)
            for (color in colors) {
                writer.writeStartTag("color")
                writer.writeText(TemplateUtils.getColorCode(color))
                writer.writeEndTag("color")
            }

            writer.writeEndTag("mask")
        }

        writer.writeEndTag("colored_mask")
    }

    fun writeEffectParams(
        writer: XmlTemplateWriter, effects: List<ZendeMex>
    ) {
        try {
            // Only the first look is used, and an empty list throws IndexOutOfBoundsException,
            // which the catch wraps.
            val look = effects[0]
            // Params are looked up by the look's key, so a missing entry gives null and the colors
            // and intensities blocks are skipped.
            val params = processGeneratorData.lookParams[look.key]
            // The color settings come from JSON held in look.iconPath, and the pattern guid is
            // taken from look.kind.
            val settings = ZendeMex.ColorSettings.fromJson(look.iconPath)
            val patternGuid = look.kind
            val paletteGuid = settings.paletteGuid
            writer.writeStringElement("effect_type", look.label)
            writer.writeStringElement("pattern_guid", patternGuid)
            writer.writeStringElement("palette_guid", paletteGuid)

            if (params != null && !params.isEmpty()) {
                writer.writeStartTag("colors")
                // Each param produces exactly one entry: a level_color element when both levels
                // are present, otherwise a color element.
                for (param in params) {
                    val skus = JSONObject(param.dalveTro)
                    val levelDefault = skus.optString("level_default")
                    val levelMax = skus.optString("level_max")
                    // Example: level_max "255", level_default "128" and position "3" give "ff" +
                    // "80" + "00" + "3" = "ff80003". Values under 16 are zero-padded to two
                    // digits. A non-numeric level throws
                    // NumberFormatException.
                    if (!StringUtils2.isEmpty(levelMax) && !StringUtils2.isEmpty(levelDefault)) {
                        writer.writeStringElement(
                            "level_color",
                            "%02x".format(
                                Integer.parseInt(
                                    levelMax
                                )
                            ) + "%02x".format(Integer.parseInt(levelDefault)) + "00" + param.position
                        )
                    } else {
                        // This fallback has no levels, so it writes only "00" plus the position,
                        // for example "003" for position "3".
                        writer.writeStartTag("color")
                        writer.writeText("00" + param.position)
                        writer.writeEndTag("color")
                    }
                }
                writer.writeEndTag("colors")

                writer.writeStartTag("color_intensities")
                // This second pass walks the same params in the same order, so the nth intensity
                // matches the nth color entry.
                for (param in params) {
                    writer.writeStringElement("color_intensity", param.coloringSection)
                }
                writer.writeEndTag("color_intensities")
            }

            // The brow values are parsed separately from JSON held in look.thumbnailUrl.
            val browSettings = ZendeMex.BrowSettings.fromJson(look.thumbnailUrl)
            writer.writeIntElementIfSet("intensity", browSettings.intensity)
            writer.writeIntElementIfSet("hidden_intensity", browSettings.hiddenIntensity)
            writer.writeIntElementIfSet("radius", browSettings.radius)

            // browdefinition is passed -1 as its reference value, while the other brow fields
            // below are passed -1000.
            writer.writeIntElementIfChanged("browdefinition", browSettings.browDefinition, -1)
            writer.writeIntElementIfChanged("browcurvature", browSettings.browCurvature, -1000)
            writer.writeIntElementIfChanged("browthickness", browSettings.browThickness, -1000)
            writer.writeIntElementIfChanged("browpositionx", browSettings.browPositionX, -1000)
            writer.writeIntElementIfChanged("browpositiony", browSettings.browPositionY, -1000)

            writer.writeIntElementIfChanged("browheadlocation", browSettings.browHeadLocation, -1000)
            writer.writeIntElementIfChanged("browtaillocation", browSettings.browTailLocation, -1000)
            writer.writeIntElementIfSet("colored_mask_index", settings.coloredMaskIndex)
            writer.writeStringElement("position", settings.position)
            writer.writeStringElement("foundation_intensity_mode", settings.foundationIntensityMode)
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Details are written in a fixed order: pattern masks, then colored masks, then tattoo masks.
     * Each writes nothing when its list is empty.
     */
    fun writePatternDetails(
        writer: XmlTemplateWriter,
        patternId: String,
        effectName: String,
        baseDir: String
    ) {
        try {
            writePatternMasks(writer, patternId, effectName, baseDir)

            run {
                writeColoredMasks(writer, patternId, effectName, baseDir)
            }
            run {
                writeTattooMasks(writer, patternId, effectName, baseDir)
            }
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    fun writePalette(
        writer: XmlTemplateWriter, palette: YMKPrimitiveData.PaletteData, paletteKey: String
    ) {
        try {
            val paletteId = palette.guid
            // These are the pattern ids linked to this palette on this channel. They are written
            // inside the palette's patterns element.
            val patternIds = PanelDataCenter.getPatternIds(paletteId, null, processGeneratorData.channelId)

            val colors = PanelDataCenter.getOrLoadMasks(
                palette, processGeneratorData.channelId
            )
            // The key is appended directly, so processFolderPath must end with a separator. For
            // example "/out/" and key "K" give "/out/K/" and "/out/K/thumb/".
            val baseDir = processGeneratorData.processFolderPath + paletteKey + "/"
            val thumbDir = "${baseDir}thumb/"
            TemplateUtils.ensureDir(baseDir)
            TemplateUtils.ensureDir(thumbDir)

            writer.writeStartTag("palette")

            writer.writeStringAttribute("guid", paletteId)
            writer.writeStringAttribute("color_number", palette.colorNumber)
            writer.writeStringAttribute("sku_guid", palette.skuGuid)

            // This block depends on palette.colorCount, not on the size of the loaded colors, so a
            // positive count with no loaded colors writes an empty colors element.
            if (palette.colorCount > 0) {
                writer.writeStartTag("colors")

                for (c in colors) {
                    writer.writeStartTag("color")
                    val colorCode = TemplateUtils.getColorCode(c)
                    writer.writeText(colorCode)
                    writer.writeEndTag("color")
                }

                writer.writeEndTag("colors")
            }

            if (!CollectionUtils.isEmpty(patternIds)) {
                writer.writeStartTag("patterns")
                for (id in patternIds) {
                    // Two database reads are made per pattern id, both keyed by pattern and
                    // palette.
                    val colorIntensities = PatternLookup.getColorIntensities(
                        YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId), id, paletteId
                    )

                    // get pattern params
                    val params = PatternLookup.getPatternParams(
                        YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId), id, paletteId
                    )

                    // A pattern with empty color intensities is left out entirely, including its
                    // params.
                    if (!StringUtils2.isEmpty(colorIntensities)) {
                        writer.writeStartTag("pattern_guid")
                        writer.writeStringAttribute("color_intensities", colorIntensities)

                        // write the params if not default
                        if (PatternData.DEFAULT_PARAMS != params) {
                            writer.writeIntAttributeChecked("gloss", params.gloss)
                            writer.writeStringAttribute("shimmer_color", params.shimmerColor)
                            writer.writeIntAttributeChecked(
                                "shimmer_intensity",
                                params.shimmerIntensity
                            )
                            writer.writeIntAttributeChecked("shimmer_density", params.shimmerDensity)
                            writer.writeIntAttributeChecked(
                                "shimmer_granularity",
                                params.shimmerGranularity
                            )
                        }

                        writer.writeText(id)
                        writer.writeEndTag("pattern_guid")
                    }
                }

                writer.writeEndTag("patterns")
            }
            // The style element comes after the patterns and still inside palette, because the end
            // tag follows it.
            writePaletteStyles(writer, paletteId)
            writer.writeEndTag("palette")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    @Throws(IOException::class)
    fun writePalettes(
        writer: XmlTemplateWriter, palettes: Collection<YMKPrimitiveData.PaletteData>, paletteKey: String
    ) {
        // There is no try here, because writePalette already wraps its own failures.
        writer.writeStartTag("palettes")
        for (palette in palettes) {
            writePalette(writer, palette, paletteKey)
        }
        writer.writeEndTag("palettes")
    }

    fun writePatterns(
        writer: XmlTemplateWriter,
        patterns: Collection<YMKPrimitiveData.PatternData>,
        effectName: String,
        patternKey: String
    ) {
        // The folders are created outside the try, so a failure here escapes without passing
        // through Exceptions.of.
        val baseDir = processGeneratorData.processFolderPath + patternKey + "/"
        val thumbDir = "${baseDir}thumb/"
        TemplateUtils.ensureDir(baseDir)
        TemplateUtils.ensureDir(thumbDir)
        try {
            writer.writeStartTag("patterns")
            for (iter in patterns) {
                // Item details may be null, and in that case the is_premium and is_nft attributes
                // are left out.
                val item = PatternRepository.getItemDetails(
                    YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId), iter.patternID
                )
                writer.writeStartTag("pattern")
                writer.writeStringAttribute("guid", iter.patternID)
                writer.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.getThumbnailPath(effectName, iter.thumbnail)
                )

                val skuGuid = iter.skuGuid
                if (!StringUtils2.isEmpty(skuGuid)) {
                    writer.writeStringAttribute("sku_guid", skuGuid)
                }

                // Pattern thumbnails go into thumbDir, while mask files are copied into baseDir
                // itself.
                TemplateUtils.copyToDir(iter.thumbnail, thumbDir)

                writer.writeStringAttribute(
                    "texture_supported_mode",
                    iter.textureSupportedMode.value
                )

                writer.writeStringAttribute("hidden_in_room", iter.hiddenInRoom.value)

                // The flag is written only when it is true, so false and unknown both produce no
                // attribute.
                if (item != null && item.isPremium) {
                    writer.writeStringAttribute("is_premium", item.isPremium.toString())
                }

                if (item != null && item.isNft) {
                    writer.writeStringAttribute("is_nft", item.isNft.toString())
                }
                val id = iter.patternID
                // Details are nested inside this pattern element, before its end tag.
                writePatternDetails(writer, id, effectName, baseDir)

                writer.writeEndTag("pattern")
            }
            writer.writeEndTag("patterns")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    @Throws(IOException::class)
    fun writePatternMasks(
        writer: XmlTemplateWriter, patternId: String, effectType: String, baseDir: String
    ) {
        val masks = PanelDataCenter.getMasks(
            patternId, processGeneratorData.channelId
        )

        // Returns before writing pattern_mask, so patterns without masks produce no empty element.
        if (CollectionUtils.isEmpty(masks)) {
            return
        }
        writer.writeStartTag("pattern_mask")
        for (m in masks) {
            writer.writeStartTag("mask")

            var p = m.eyebottom
            writer.writePointAttribute("eyebottom", p)

            p = m.eyeleft
            writer.writePointAttribute("eyeleft", p)

            p = m.eyeright
            writer.writePointAttribute("eyeright", p)

            p = m.eyetop
            writer.writePointAttribute("eyetop", p)

            // Locale.US keeps lowercasing independent of the device locale, for example the
            // Turkish dotted and dotless i.
            writer.writeStringAttribute("position", m.position.toString().lowercase(Locale.US))

            val maskFile = m.src
            writer.writeStringAttribute("src", TemplateUtils.buildPath(effectType, maskFile))
            // The copy here is unconditional, unlike the empty-path check in writeColoredMasks.
            TemplateUtils.copyToDir(maskFile, baseDir)

            writer.writeEndTag("mask")
        }
        writer.writeEndTag("pattern_mask")
    }

    fun writePaletteStyles(writer: XmlTemplateWriter, paletteId: String) {
        // A missing style returns before any tag is written, so the palette then has no styles
        // element.
        val paletteStyle = PaletteStyleLookup.findPaletteStyle(
            YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId), paletteId
        ) ?: return

        try {
            writer.writeStartTag("styles")
            writer.writeStartTag("style_guid")
            writer.writeIntAttribute("inner_ratio", paletteStyle.innerRatio)
            writer.writeIntAttribute("feather_strength", paletteStyle.featherStrength)
            writer.writeText(paletteStyle.styleID)
            writer.writeEndTag("style_guid")
            writer.writeEndTag("styles")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    fun writeTattooMasks(
        writer: XmlTemplateWriter, patternId: String, effectType: String, baseDir: String
    ) {
        val masks = TemplateUtils.getTattooMasks(
            patternId, processGeneratorData.channelId
        )

        if (CollectionUtils.isEmpty(masks)) {
            return
        }
        try {
            writer.writeStartTag("tattoo_mask")
            for (m in masks) {
                writer.writeStartTag("mask")

                var p: Point = m.eyeTop
                writer.writePointAttribute("eyetop", p)

                p = m.eyeLeft
                writer.writePointAttribute("eyeleft", p)

                p = m.eyeRight
                writer.writePointAttribute("eyeright", p)

                p = m.eyeBottom
                writer.writePointAttribute("eyebottom", p)

                // A NONE position is left out instead of being written as "none".
                if (m.position != PanelDataCenter.TattooMask.TattooPosition.NONE) {
                    writer.writeStringAttribute(
                        "position",
                        m.position.name.lowercase(Locale.US)
                    )
                }
                writer.writeStringAttribute("side", m.eyeShadowSide.name.lowercase(Locale.US))
                writer.writeStringAttribute("blend_mode", m.blendMode.name.lowercase(Locale.US))

                // The mask's opacity is exported under the attribute name intensity.
                writer.writeStringAttribute("intensity", m.opacity.toString())

                // The mask guid serves as the file name for both the src path and the copy.
                val maskFile = m.guid
                writer.writeStringAttribute("src", TemplateUtils.buildPath(effectType, maskFile))
                TemplateUtils.copyToDir(maskFile, baseDir)

                writer.writeEndTag("mask")
            }
            writer.writeEndTag("tattoo_mask")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    companion object
}
