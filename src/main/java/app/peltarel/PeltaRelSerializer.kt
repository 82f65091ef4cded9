/*
 * Writes a hair-dye makeup template as XML through an XmlTemplateWriter, taking every input from
 * one GeneratorData and from the database chosen by its channelId. writeAttributes emits an effect
 * element: the first filter's JSON settings come first, then all filters grouped by pattern.
 * writeTo emits the hair_dye element, which holds the pattern list (copying mask and thumbnail
 * files into the process folder) followed by every palette with its supported patterns. All
 * helpers nest their start and end tags on the same writer, so each must run between its parent's
 * tags. Most helpers pass any failure to Exceptions.of and throw the result.
 */
package app.peltarel

import app.zendemex.ZendeMex
import app.zendemex.LookParams
import app.ids.YmkDatabase
import makeup.look.LookRepository
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import app.util.CollectionUtils
import app.util.Exceptions
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.base.Joiner
import com.google.common.collect.Lists
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.TemplateConsts
import java.io.IOException
import makeup.pattern.PatternData
import makeup.pattern.PatternLookup
import makeup.pattern.PatternRepository
import org.json.JSONObject

/**
 * The constructor property is the only state. The writers read effects, patterns, palettes, the
 * lookParams map, channelId and processFolderPath from it, and nothing here reassigns it.
 */
class PeltaRelSerializer(
    val processGeneratorData: TemplateUtils.GeneratorData
) : TemplateSerializer {
    /**
     * Fixed format version reported through TemplateSerializer; isSupported is always true, and
     * tagName "hair_dye" serves as the root element name in writeTo and as the feature name for
     * pattern thumbnails and mask paths.
     */
    override val version: Float
        get() {
            return 38.0f
        }

    override val isSupported: Boolean
        get() = true

    override val tagName: String
        get() = "hair_dye"


    /**
     * Wraps writeEffect in one effect element. An empty effects list makes writeEffect fail at
     * filters[0], and that failure goes through Exceptions.of, so the effect start tag may already
     * be written when the exception surfaces.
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

    @Throws(IOException::class)
    override fun writeTo(serializerHelper: XmlTemplateWriter) {
        // The same name opens and closes the element and feeds both naming arguments of
        // writePatternList: featureName stays "hair_dye", while the export name comes from
        // TemplateUtils.effectTypeToEffectExportName.
        val exportName = tagName

        serializerHelper.writeStartTag(exportName)

        // The patterns element is left out when CollectionUtils.isEmpty reports no patterns, but
        // the palettes element is always written, even if it ends up with no children.
        if (!CollectionUtils.isEmpty(processGeneratorData.patterns)) {
            writePatternList(
                serializerHelper,
                processGeneratorData.patterns,
                exportName,
                TemplateUtils.effectTypeToEffectExportName(exportName)
            )
        }

        // write palettes.
        writePalettes(serializerHelper, processGeneratorData.palettes)
        serializerHelper.writeEndTag(exportName)
    }


    /**
     * Child order is fixed as pattern_mask, then colored_mask, then tattoo_mask. Each section
     * returns early on its own when it has no entries, so a pattern may carry none of them.
     */
    private fun writePatternMasksAndTattoos(
        writer: XmlTemplateWriter,
        patternGuid: String,
        effectExportName: String,
        basePath: String
    ) {
        try {
            // write pattern mask.
            writePatternMask(writer, patternGuid, effectExportName, basePath)

            // write effect masks.
            writeEffectMasks(writer, patternGuid, effectExportName, basePath)

            // write tattoo masks.
            writeTattooMasks(writer, patternGuid)
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    private fun writeTattooMasks(xmlSerializer: XmlTemplateWriter, patternGuid: String) {
        val tattooMasks = TemplateUtils.getTattooMasks(patternGuid, processGeneratorData.channelId)
        // Returning before the start tag means a pattern with no tattoo masks gets no empty
        // tattoo_mask element.
        if (CollectionUtils.isEmpty(tattooMasks)) return

        try {
            xmlSerializer.writeStartTag("tattoo_mask")
            for (mask in tattooMasks) {
                xmlSerializer.writeStartTag("mask")
                xmlSerializer.writeEndTag("mask")
            }
            xmlSerializer.writeEndTag("tattoo_mask")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    @Throws(IOException::class)
    private fun writeEffectMasks(
        xmlSerializer: XmlTemplateWriter,
        patternGuid: String,
        effectExportName: String,
        basePath: String
    ) {
        // Colored masks come in an indexed container where getMask(i) and getColors(i) share index
        // i, so each mask element lists the colors stored at its own position.
        val coloredMasks = PanelDataCenter.getColoredMasks(patternGuid, processGeneratorData.channelId)
        if (coloredMasks.size() == 0) return
        xmlSerializer.writeStartTag("colored_mask")
        for (i in 0 until coloredMasks.size()) {
            val maskFileName = coloredMasks.getMask(i)
            val src = maskFileName.src
            val secondSrc = maskFileName.secondSrc
            // Only non-empty source files are copied into basePath, but the src and secondsrc
            // attributes are written in every case, built from effectExportName and the raw value
            // even when that value is empty.
            if (!StringUtils2.isEmpty(src)) {
                TemplateUtils.copyToDirectory(src, basePath)
            }
            if (!StringUtils2.isEmpty(secondSrc)) {
                TemplateUtils.copyToDirectory(secondSrc, basePath)
            }
            xmlSerializer.writeStartTag("mask")
            xmlSerializer.writeStringAttribute("src", TemplateUtils.buildPath(effectExportName, src))
            xmlSerializer.writeStringAttribute("secondsrc", TemplateUtils.buildPath(effectExportName, secondSrc))
            xmlSerializer.writeIntAttribute("eyewearwidth", maskFileName.eyewearWidth)
            xmlSerializer.writePointAttribute("modelanchorleft", maskFileName.anchorLeft)
            xmlSerializer.writePointAttribute("modelanchorlefttop", maskFileName.anchorLeftTop)
            xmlSerializer.writePointAttribute("modelanchorleftbottom", maskFileName.anchorLeftBottom)
            xmlSerializer.writePointAttribute("modelanchorright", maskFileName.anchorRight)
            xmlSerializer.writePointAttribute("modelanchorrighttop", maskFileName.anchorRightTop)
            xmlSerializer.writePointAttribute("modelanchorrightbottom", maskFileName.anchorRightBottom)
            // The thumbnail goes through TemplateUtils.thumbnailPath here, whereas
            // writePatternMask writes mask.thumbnail unchanged.
            xmlSerializer.writeStringAttribute("thumbnail", TemplateUtils.thumbnailPath(maskFileName.thumbnail))
            val colors = coloredMasks.getColors(i)
            for (color in colors) {
                xmlSerializer.writeStartTag("color")
                xmlSerializer.writeText(TemplateUtils.getColorCode(color))
                xmlSerializer.writeEndTag("color")
            }
            xmlSerializer.writeEndTag("mask")
        }
        xmlSerializer.writeEndTag("colored_mask")
    }

    /**
     * Writes three parallel lists in lookParams order, so entry k of colors, shine_intensities and
     * color_intensities describes the same look. Each color's text is "00" put in front of
     * position, so a position of 12 is written as "0012".
     */
    private fun writeColorAttributes(xmlSerializer: XmlTemplateWriter, lookParams: List<LookParams>) {
        xmlSerializer.writeStartTag("colors")
        for (params in lookParams) {
            xmlSerializer.writeStartTag("color")
            xmlSerializer.writeText("00" + params.position)
            xmlSerializer.writeEndTag("color")
        }
        xmlSerializer.writeEndTag("colors")

        xmlSerializer.writeStartTag("shine_intensities")
        for (params in lookParams) {
            // dalveTro must be JSON object text, or the JSONObject constructor throws. If
            // shine_intensity is missing, optDouble returns NaN, which toInt turns into 0, and
            // that 0 is what gets passed. A value of 42.7 becomes 42.
            val skuEntities = JSONObject(params.dalveTro)
            xmlSerializer.writeIntElementIfSet("shine_intensity", skuEntities.optDouble("shine_intensity").toInt())

        }
        xmlSerializer.writeEndTag("shine_intensities")

        xmlSerializer.writeStartTag("color_intensities")
        for (params in lookParams) {
            xmlSerializer.writeStringElement("color_intensity", params.coloringSection)
        }
        xmlSerializer.writeEndTag("color_intensities")
    }

    /**
     * Only the first filter supplies effect_type and the effect-level settings. colorSettings is
     * parsed as JSON from its iconPath, and browSettings from its thumbnailUrl. Its key selects
     * the lookParams list; a key missing from the map yields null, which writeEffectBody accepts.
     */
    private fun writeEffect(xmlSerializer: XmlTemplateWriter, filters: List<ZendeMex>) {
        try {
            val headEffect = filters[0]
            val lookParams = processGeneratorData.lookParams[headEffect.key]
            val colorSettings = ZendeMex.ColorSettings.fromJson(headEffect.iconPath)

            // write effect specific attributes.
            xmlSerializer.writeStringElement("effect_type", headEffect.label)
            val browSettings = ZendeMex.BrowSettings.fromJson(headEffect.thumbnailUrl)
            xmlSerializer.writeIntElementIfSet("intensity", browSettings.intensity)
            xmlSerializer.writeIntElementIfSet("hidden_intensity", browSettings.hiddenIntensity)
            xmlSerializer.writeIntElementIfSet("radius", browSettings.radius)
            // The third argument is the reference value each brow field is compared with: -1 for
            // browdefinition and -1000 for the other six brow fields.
            xmlSerializer.writeIntElementIfChanged("browdefinition", browSettings.browDefinition, -1)
            xmlSerializer.writeIntElementIfChanged("browcurvature", browSettings.browCurvature, -1000)
            xmlSerializer.writeIntElementIfChanged("browthickness", browSettings.browThickness, -1000)
            xmlSerializer.writeIntElementIfChanged("browpositionx", browSettings.browPositionX, -1000)
            xmlSerializer.writeIntElementIfChanged("browpositiony", browSettings.browPositionY, -1000)
            xmlSerializer.writeIntElementIfChanged("browheadlocation", browSettings.browHeadLocation, -1000)
            xmlSerializer.writeIntElementIfChanged("browtaillocation", browSettings.browTailLocation, -1000)
            xmlSerializer.writeIntElementIfSet("colored_mask_index", colorSettings.coloredMaskIndex)
            xmlSerializer.writeStringElement("position", colorSettings.position)
            xmlSerializer.writeStringElement(
                "foundation_intensity_mode",
                colorSettings.foundationIntensityMode
            )

            // write common filter specific attributes.
            writeEffectBody(xmlSerializer, filters, lookParams)
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Emits one pattern element per group key built in writeEffectBody, in first-seen order. A key
     * is split on commas, so "abc,2" gives pattern_guid "abc" and pattern_mask_index "2"; this
     * relies on the filter kind holding no comma. Every pattern element receives the same palettes
     * list.
     */
    private fun writePatterns(
        xmlSerializer: XmlTemplateWriter,
        patterns: LinkedHashMap<String, MutableList<ZendeMex>>,
        lookParams: List<LookParams>?,
        paletteColorIndices: LinkedHashMap<String, Int>, dalveTroId: String, paletteId: String
    ) {
        xmlSerializer.writeStartTag("patterns")

        // write pattern data.
        for (key in patterns.keys) {
            xmlSerializer.writeStartTag("pattern")
            var pattern = key.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            xmlSerializer.writeStringAttribute("pattern_guid", pattern[0])

            pattern = key.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            xmlSerializer.writeStringAttribute("pattern_mask_index", pattern[1])

            xmlSerializer.writeStartTag("palettes")
            // Fallback used when the first filter has no sku set or no filter named a palette. It
            // writes one palette per lookParams entry, each with the first filter's palette guid
            // and indices 0 to n-1; for example, three looks give indices 0, 1 and 2. With null
            // lookParams, the palettes element stays empty.
            if (StringUtils2.isEmpty(dalveTroId) || CollectionUtils.isEmpty(
                    paletteColorIndices
                )
            ) {
                if (lookParams != null) {
                    for (i in lookParams.indices) {
                        xmlSerializer.writeStartTag("palette")
                        xmlSerializer.writeStringAttribute(
                            "palette_guid",
                            paletteId
                        )
                        xmlSerializer.writeIntAttribute("palette_color_index", i)
                        xmlSerializer.writeEndTag("palette")
                    }
                }
            } else {
                // Otherwise the collected map is used. A guid set by several filters appears once,
                // at the position where it was first seen, carrying the color index of the last
                // filter that set it.
                for ((paletteGuid, positionIndex) in paletteColorIndices) {
                    xmlSerializer.writeStartTag("palette")
                    xmlSerializer.writeStringAttribute("palette_guid", paletteGuid)
                    xmlSerializer.writeIntAttribute("palette_color_index", positionIndex)
                    xmlSerializer.writeEndTag("palette")
                }
            }
            xmlSerializer.writeEndTag("palettes")

            xmlSerializer.writeEndTag("pattern")
        }
        xmlSerializer.writeEndTag("patterns")
    }

    /**
     * Groups the filters by kind and pattern mask index, then writes, in this fixed order, the
     * hair-dye properties taken from the first filter, the color lists and the pattern groups.
     */
    private fun writeEffectBody(
        xmlSerializer: XmlTemplateWriter,
        filters: List<ZendeMex>?,
        lookParams: List<LookParams>?
    ) {
        try {
            // The early return on empty input is what makes the filters!! below non-null and
            // filters[0] present.
            if (CollectionUtils.isEmpty(filters)) return
            val patterns = LinkedHashMap<String, MutableList<ZendeMex>>()
            val paletteColorIndices = LinkedHashMap<String, Int>()

            // Group pattern data.
            for (filter in filters!!) {
                val colorSettings = ZendeMex.ColorSettings.fromJson(filter.iconPath)
                val patternMaskIndex = colorSettings.patternMaskIndex
                val paletteGuid = colorSettings.paletteGuid
                val paletteColorIndex = colorSettings.paletteColorIndex
                if (!StringUtils2.isEmpty(paletteGuid)) {
                    paletteColorIndices[paletteGuid] = paletteColorIndex
                }

                // Example: filters with kind and mask index A/0, A/0 and B/1 produce the key "A,0"
                // holding two filters and the key "B,1" holding one. LinkedHashMap keeps "A,0"
                // first.
                val key = filter.kind + "," + patternMaskIndex
                val list = patterns[key] ?: ArrayList()
                list.add(filter)
                patterns[key] = list
            }
            val firstFilter = filters[0]
            val firstOne = ZendeMex.ColorSettings.fromJson(firstFilter.iconPath)
            // defaultDalveTro is used twice: as the sku_set value and, inside writePatterns, as
            // the switch between the collected palette map and the per-look fallback.
            val defaultDalveTro = firstOne.dalveTro
            val defaultPaletteGuid = firstOne.paletteGuid
            val ombreRange = firstOne.ombreRange
            val ombreLineOffset = firstOne.ombreLineOffset

            // write hair dye specific properties.
            if (!StringUtils2.isEmpty(defaultDalveTro)) {
                xmlSerializer.writeStringElement("sku_set", defaultDalveTro)
            }
            // -1f and -2f are the reference values passed for ombre range and line offset;
            // writePatternList passes the same values for the pattern attributes.
            xmlSerializer.writeFloatElementIfChanged("ombre_range", ombreRange, -1f)
            xmlSerializer.writeFloatElementIfChanged("ombre_line_offset", ombreLineOffset, -2f)

            // The color lists are skipped when lookParams is null or empty, but writePatterns
            // still runs and may then write an empty palettes element per pattern.
            if (lookParams != null && !lookParams.isEmpty()) writeColorAttributes(xmlSerializer, lookParams)

            writePatterns(
                xmlSerializer,
                patterns,
                lookParams,
                paletteColorIndices,
                defaultDalveTro,
                defaultPaletteGuid
            )
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }

    /**
     * Writes one palette with its guid, color number and sku guid. Color data is read from the
     * database only when colorCount is positive, while supported patterns are looked up for every
     * palette.
     */
    private fun writePalette(
        xmlSerializer: XmlTemplateWriter,
        palette: YMKPrimitiveData.PaletteData
    ) {
        try {
            xmlSerializer.writeStartTag("palette")
            xmlSerializer.writeStringAttribute("guid", palette.guid)
            xmlSerializer.writeStringAttribute("color_number", palette.colorNumber)
            xmlSerializer.writeStringAttribute("sku_guid", palette.skuGuid)

            if (palette.colorCount > 0) {
                val colorIntensities: MutableList<Int> = ArrayList()
                val shineIntensities: MutableList<Int> = ArrayList()
                var peltaRelMode: String? = null
                // color data from db.
                val lookParams = LookRepository
                    .getLookParams(
                        YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
                        palette.colorSetGuid
                    )
                // Each look row gives a color intensity from coloringSection and a shine intensity
                // from the dalveTro JSON. Values that parseIntOrMinusOne maps to -1 are dropped.
                // hair_dye_mode is overwritten on each row, so the last row's value is the one
                // written, and it stays null when no rows come back.
                for (params in lookParams) {
                    val dalveTroObject = JSONObject(params.dalveTro)
                    var colorIntensity =
                        TemplateConsts.parseIntOrMinusOne(params.coloringSection)
                    if (colorIntensity != -1) colorIntensities.add(colorIntensity)

                    val shineIntensity = dalveTroObject.optString("shine_intensity")
                    colorIntensity = TemplateConsts.parseIntOrMinusOne(shineIntensity)
                    if (colorIntensity != -1) shineIntensities.add(colorIntensity)

                    peltaRelMode = dalveTroObject.optString("hair_dye_mode")
                }

                // write color intensities.
                if (colorIntensities.size == palette.colorCount) {
                    xmlSerializer.writeStringAttribute(
                        "color_intensities",
                        Joiner.on(',').join(
                            Lists.transform(colorIntensities) { "" + it!! })
                    )
                }

                // write shine intensities.
                if (shineIntensities.size == palette.colorCount) {
                    xmlSerializer.writeStringAttribute(
                        "shine_intensities",
                        Joiner.on(',').join(
                            Lists.transform(shineIntensities) { "" + it!! })
                    )
                }

                xmlSerializer.writeStringAttribute("hair_dye_mode", peltaRelMode)

                // write color data.
                writeColors(xmlSerializer, lookParams)
            }

            // supporting patterns.
            val patterns = PatternLookup.getPatternsForPalette(
                YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
                palette.guid
            )
            if (!CollectionUtils.isEmpty(patterns)) {
                writeSupportedPatterns(xmlSerializer, patterns)
            }
            xmlSerializer.writeEndTag("palette")
        } catch (t: Throwable) {
            throw Exceptions.of(t)
        }
    }


    @Throws(IOException::class)
    private fun writePalettes(
        xmlSerializer: XmlTemplateWriter,
        allPalettes: Collection<YMKPrimitiveData.PaletteData>
    ) {
        xmlSerializer.writeStartTag("palettes")
        // Palettes are written in the collection's iteration order. Each one goes through
        // writePalette, which passes its own failures to Exceptions.of.
        for (palette in allPalettes) {
            writePalette(xmlSerializer, palette)
        }
        xmlSerializer.writeEndTag("palettes")
    }

    private fun writeColors(xmlSerializer: XmlTemplateWriter, lookParams: List<LookParams>) {
        xmlSerializer.writeStartTag("colors")
        for (params in lookParams) {
            xmlSerializer.writeStartTag("color")
            xmlSerializer.writeText("00" + params.position)
            xmlSerializer.writeEndTag("color")
        }
        xmlSerializer.writeEndTag("colors")
    }

    /**
     * Each pattern's comma lists are trimmed and split. A blank list yields an empty array,
     * because dropLastWhile removes the single empty piece. paletteColorIndices stays null when
     * the pattern's index text is empty.
     */
    private fun writeSupportedPatterns(
        xmlSerializer: XmlTemplateWriter,
        patterns: List<PatternData>
    ) {
        xmlSerializer.writeStartTag("supported_patterns")
        for (pattern in patterns) {
            var paletteColorIndices: Array<String>? = null
            if (!StringUtils2.isEmpty(pattern.paletteColorIndex)) {
                paletteColorIndices = pattern.paletteColorIndex.trim { it <= ' ' }.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            }
            val colorIntensities =
                pattern.colorIntensities.trim { it <= ' ' }.split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            val shineIntensities =
                pattern.shineIntensities.trim { it <= ' ' }.split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()

            // one entry per intensity; without palette indices also one for the pattern's own color count.
            val patternRefCount: MutableList<Int> = ArrayList()
            patternRefCount.add(colorIntensities.size)
            // Example: color intensities "50,60,70" with colorCount 4 and no palette indices
            // produce two pattern elements, one with 3 color references and one with 4. With
            // colorCount 3, or when palette indices are present, only the first element is
            // written.
            if (paletteColorIndices == null && colorIntensities.size != pattern.colorCount) {
                patternRefCount.add(pattern.colorCount)
            }
            for (refCount in patternRefCount) {
                xmlSerializer.writeStartTag("pattern")
                xmlSerializer.writeStringAttribute("pattern_guid", pattern.patternGuid)

                // write color references.
                writeColorReferences(
                    xmlSerializer,
                    refCount,
                    paletteColorIndices,
                    colorIntensities,
                    shineIntensities
                )
                xmlSerializer.writeEndTag("pattern")
            }
        }
        xmlSerializer.writeEndTag("supported_patterns")
    }

    /**
     * Creates basePath (the process folder plus the export name) and its thumb subfolder before
     * anything is copied. Thumbnails are copied into thumb and mask files straight into basePath.
     * Each pattern's database entry is fetched only to read the premium and nft flags.
     */
    private fun writePatternList(
        xmlSerializer: XmlTemplateWriter,
        patterns: Collection<YMKPrimitiveData.PatternData>,
        featureName: String,
        effectExportName: String
    ) {
        val basePath = processGeneratorData.processFolderPath + effectExportName + "/"
        val thumbnailFolder = basePath + "thumb/"
        TemplateUtils.createFolder(basePath)
        TemplateUtils.createFolder(thumbnailFolder)
        try {
            xmlSerializer.writeStartTag("patterns")
            for (pattern in patterns) {
                val patternEntry = PatternRepository.getItemDetails(
                    YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
                    pattern.patternID
                )
                xmlSerializer.writeStartTag("pattern")
                xmlSerializer.writeStringAttribute("guid", pattern.patternID)
                // The thumbnail attribute is built from featureName, while the file itself is
                // copied into the thumb folder under the effect export name.
                xmlSerializer.writeStringAttribute("thumbnail", TemplateUtils.buildThumbnailPath(featureName, pattern.thumbnail))
                val skuGuid = pattern.skuGuid
                if (!StringUtils2.isEmpty(skuGuid)) {
                    xmlSerializer.writeStringAttribute("sku_guid", skuGuid)
                }
                TemplateUtils.copyToDirectory(pattern.thumbnail, thumbnailFolder)
                xmlSerializer.writeStringAttribute("texture_supported_mode", pattern.textureSupportedMode.value)
                xmlSerializer.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.value)
                xmlSerializer.writeStringAttribute("type", pattern.patternType.code)
                xmlSerializer.writeFloatAttributeIfChanged("ombre_range", pattern.ombreRange, -1f)
                xmlSerializer.writeFloatAttributeIfChanged("ombre_line_offset", pattern.ombreLineOffset, -2f)
                // These flags are written only when true, so "false" never appears. A pattern with
                // no database entry leaves both flags out.
                if (patternEntry != null && patternEntry.isPremium) {
                    xmlSerializer.writeStringAttribute("is_premium", patternEntry.isPremium.toString())
                }
                if (patternEntry != null && patternEntry.isNft) {
                    xmlSerializer.writeStringAttribute("is_nft", patternEntry.isNft.toString())
                }
                // featureName, not effectExportName, is passed on as the export name used in mask
                // src paths, while basePath still points to the effect export folder.
                writePatternMasksAndTattoos(xmlSerializer, pattern.patternID, featureName, basePath)
                xmlSerializer.writeEndTag("pattern")
            }
            xmlSerializer.writeEndTag("patterns")
        } catch (e: Throwable) {
            throw Exceptions.of(e)
        }
    }

    /**
     * Writes referenceCount color_reference elements. Example: referenceCount 4 with null indices
     * and intensities ["50","60","70"] gives index 3 a palette_color_index of "3" and a
     * color_intensity of "0".
     */
    @Throws(IOException::class)
    private fun writeColorReferences(
        xmlSerializer: XmlTemplateWriter,
        referenceCount: Int,
        paletteColorIndices: Array<String>?,
        colorIntensities: Array<String>,
        shineIntensities: Array<String>
    ) {
        xmlSerializer.writeStartTag("color_references")
        for (i in 0 until referenceCount) {
            xmlSerializer.writeStartTag("color_reference")
            // With palette indices, the i-th entry is used; without them, or past their end, the
            // loop index itself is the palette color index.
            val colorIndex = paletteColorIndices?.getOrNull(i)?.trim { it <= ' ' } ?: Integer.toString(i)
            xmlSerializer.writeStringAttribute("palette_color_index", colorIndex)
            xmlSerializer.writeStringAttribute(
                "color_intensity",
                colorIntensities.getOrNull(i)?.trim { it <= ' ' } ?: "0")
            // Shine values are written only when the shine list is exactly as long as the color
            // list. Otherwise no reference gets one, so a shine value always sits at the same
            // position as its color intensity.
            if (!CollectionUtils.isEmpty(shineIntensities)) {
                if (shineIntensities.size == colorIntensities.size && i < shineIntensities.size) {
                    val shineIntensity = shineIntensities[i]
                    xmlSerializer.writeStringAttribute("shine_intensity", shineIntensity)
                }
            }

            xmlSerializer.writeEndTag("color_reference")
        }
        xmlSerializer.writeEndTag("color_references")
    }

    /**
     * Unlike colored masks, every pattern mask source is copied into basePath without an emptiness
     * check. The thumbnail is written unchanged, and hair_warping_strength appears only on this
     * mask kind.
     */
    @Throws(IOException::class)
    private fun writePatternMask(
        serializer: XmlTemplateWriter,
        patternGuid: String,
        effectExportName: String,
        basePath: String
    ) {
        val allPatternMasks = PanelDataCenter.getMasks(patternGuid, processGeneratorData.channelId)
        if (CollectionUtils.isEmpty(allPatternMasks)) return
        serializer.writeStartTag("pattern_mask")
        for (mask in allPatternMasks) {
            serializer.writeStartTag("mask")
            val src = mask.src
            TemplateUtils.copyToDirectory(src, basePath)
            serializer.writeStringAttribute("src", TemplateUtils.buildPath(effectExportName, src))
            serializer.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
            serializer.writePointAttribute("modelanchorleft", mask.anchorLeft)
            serializer.writePointAttribute("modelanchorlefttop", mask.anchorLeftTop)
            serializer.writePointAttribute("modelanchorleftbottom", mask.anchorLeftBottom)
            serializer.writePointAttribute("modelanchorright", mask.anchorRight)
            serializer.writePointAttribute("modelanchorrighttop", mask.anchorRightTop)
            serializer.writePointAttribute("modelanchorrightbottom", mask.anchorRightBottom)
            serializer.writeStringAttribute("thumbnail", mask.thumbnail)
            serializer.writeIntAttribute("hair_warping_strength", mask.hairWarpingStrength)
            serializer.writeEndTag("mask")
        }
        serializer.writeEndTag("pattern_mask")
    }

    companion object


}
