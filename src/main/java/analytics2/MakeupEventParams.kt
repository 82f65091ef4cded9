/*
 * Builds the string-to-string parameter map for a makeup feature's analytics event from that
 * feature's look settings. buildFeatureParams creates an EventBuilder, picks which setting slots
 * to report, and hands them to exactly one fill method chosen by the feature; that method writes
 * values into the builder, and the builder's params map is returned. Multi-valued fields are sent
 * as "^"-separated lists, while single-palette features send comma-separated color codes. Color
 * codes are cut to their last six characters by joinColorSuffixes. Palette, effect and style data
 * come from PanelDataCenter, and buildFeatureParams is marked to run on a worker thread.
 */
package analytics2

import android.text.TextUtils
import androidx.annotation.WorkerThread
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.PostfixKey
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings as MakeupState
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.YMKFeatures.EventFeature
import com.pf.ymk.model.YMKPrimitiveData
import checks.Preconditions2
import app.util.CollectionUtils
import app.util.StringUtils2

/**
 * Create the params for makeup basic panel's feature.
 */
object MakeupEventParams {

    /**
     * Skips null or empty colors, keeps only the last six characters of longer ones and joins the
     * rest with the delimiter; for example ("^", "FFAABBCC", null, "123") gives "AABBCC^123".
     */
    @JvmStatic
    fun joinColorSuffixes(delimiter: String, vararg colors: String?): String {
        // 6 色碼 無背景資訊
        val colorWithoutBackground = ArrayList<String>()
        for (color in colors) {
            if (!(TextUtils.isEmpty(color))) {
                var current = color!!
                // Codes of six characters or fewer are kept whole.
                if (current.length > 6) {
                    current = current.substring(current.length - 6)
                }
                colorWithoutBackground.add(current)
            }
        }
        return joinWithDelimiter(delimiter, *colorWithoutBackground.toTypedArray())
    }

    /**
     * Appends each non-null argument, adding the delimiter only when something is already
     * accumulated, so nulls leave no gap and no delimiter ever leads. An empty first value also
     * adds no delimiter: ("^", "", "b") gives "b". A later empty value still adds one: ("^", "a",
     * "", "b") gives "a^^b". With no non-null arguments the result is "".
     */
    @JvmStatic
    fun joinWithDelimiter(delimiter: String, vararg args: String?): String {
        var s = ""
        for (arg in args) {
            if (arg != null) {
                if (s.isNotEmpty()) {
                    s += delimiter
                }
                s += arg
            }
        }
        return s
    }

    @WorkerThread
    @JvmStatic
    fun buildFeatureParams(
        featureName: EventFeature,
        settings: List<MakeupState.BaseSetting?>,
        postfixKeys: List<PostfixKey>,
    ): Map<String, String> {
        // The builder is created before any check, so every early return below still hands back
        // the builder's params.
        val eb = EventBuilder(featureName, postfixKeys)

        // With no settings at all, nothing feature-specific is added.
        if (CollectionUtils.isEmpty(settings)) {
            return eb.params
        }
        // can't check empty since index 0 maybe Null and object 1 is available
        val setting = when (featureName) {
            // Contour features use two slots and read the whole list later, so the single setting
            // is null for them. They end early only when both slot 0 and slot 1 are null.
            EventFeature.FaceContourPattern, EventFeature.FaceHighlight, EventFeature.HighlightContour -> {
                if (CollectionUtils.isEmpty(settings) || settings[0] == null && settings[1] == null) {
                    return eb.params
                }
                null
            }
            else -> {
                // Every other feature reads only slot 0; a null there ends with the builder's
                // params unchanged.
                if (settings[0] == null) {
                    return eb.params
                } else {
                    settings[0]
                }
            }
        }

        // Features not listed reach the empty else branch and get only what the builder already
        // holds.
        when (featureName) {
        EventFeature.FaceContourPattern, EventFeature.FaceHighlight, EventFeature.HighlightContour -> fillFaceContourParams(featureName, settings, eb)
        EventFeature.Blush, EventFeature.Eyelashes, EventFeature.EyeLiner, EventFeature.Eyebrows, EventFeature.Foundation -> fillEyelashParams(featureName, setting, eb)
        EventFeature.EyeColor, EventFeature.Wig -> fillWigParams(featureName, setting, eb)
        EventFeature.PeltaRel -> fillPeltaRelParams(featureName, setting, eb)
        EventFeature.EyeShadow -> fillEyeShadowParams(featureName, setting, eb)
        EventFeature.LipColor -> fillLipColorParams(featureName, setting, eb)
        // The setting cannot be null here, because the branch above already returned on a null
        // slot 0.
        EventFeature.LipArt -> eb.setPatternGuid(Preconditions2.checkNotNull<MakeupState.BaseSetting>(setting).patternId)
        EventFeature.DoubleEyelid -> fillNameAndIntensity(featureName, setting, eb)
        EventFeature.FaceArt -> fillFaceTattooParams(setting, eb)
        EventFeature.Concealer -> fillConcealerParams(setting, eb)
        else -> {
        }
        }
        return eb.params
    }

    /**
     * Writes the intensity only for a ConcealerSetting; a null setting or any other type leaves
     * the builder untouched.
     */
    @JvmStatic
    fun fillConcealerParams(
        setting: MakeupState.BaseSetting?,
        eb: EventBuilder,
    ) {
        setting?.let {
            if (it is MakeupState.ConcealerSetting) {
                eb.setIntensity(it.intensity.toString())
            }
        }
    }

    /**
     * Writes the pattern id and strength as they are. With a null setting, Kotlin's toString on
     * the null strength produces the text "null".
     */
    @JvmStatic
    fun fillNameAndIntensity(
        feature: EventFeature,
        setting: MakeupState.BaseSetting?,
        eb: EventBuilder,
    ) {
        val patternId = setting?.patternId
        val intensity = setting?.strength
        eb.setPatternGuid(patternId)
        eb.setIntensity(intensity.toString())
    }

    /**
     * Writes one "^"-separated entry per color unit for pattern names, palette color indexes,
     * color codes, intensities and shimmer intensities. Palette and SKU lists only get entries
     * while the colors are unchanged and the palette is not custom. A null or non-eyeshadow
     * setting makes the cast fail with an exception.
     */
    @JvmStatic
    fun fillEyeShadowParams(
        feature: EventFeature,
        setting: MakeupState.BaseSetting?,
        eb: EventBuilder,
    ) {
        setting as MakeupState.EyeShadowSetting
        val paletteId = setting.paletteId
        // Every unit shares this one palette, so the palette list repeats the same id; two units
        // give "P^P".
        val palette = PanelDataCenter.getPaletteById(paletteId)

        val units = setting.colorUnits
        val colorSourceIds = ArrayList<String>()
        var secondaryIntensity = ""
        var paletteGuid = ""
        var styleGuid = ""
        var colorIndex = ""
        var skuItemGuid = ""
        var skuGuid = ""
        var colorIntensity = ""

        for (i in units.indices) {
            val unit = units[i]
            val colors = unit.getColors()
            // Each list adds "^" only when it is not empty yet, so an empty first value means the
            // next value gets no separator.
            styleGuid += if (TextUtils.isEmpty(styleGuid)) unit.getName() else "^" + unit.getName()
            val currentColorIndex = unit.getPaletteColorIndex()
            colorIndex +=
                if (TextUtils.isEmpty(colorIndex)) currentColorIndex.toString() else "^$currentColorIndex"

            // A color index outside the unit's colors yields "" for source, shimmer and intensity.
            // joinColorSuffixes drops empty sources, so the color code list can be shorter than
            // the unit count.
            val source = if ((currentColorIndex >= 0 && currentColorIndex < colors.size)) colors.get(currentColorIndex)
                .getId() else ""
            colorSourceIds.add(source)

            val currentSecondaryIntensity = if ((currentColorIndex >= 0 && currentColorIndex < colors.size)) colors.get(
                currentColorIndex
            ).getShimmerIntensity().toString() else ""
            secondaryIntensity += if (TextUtils.isEmpty(secondaryIntensity)) currentSecondaryIntensity else "^$currentSecondaryIntensity"

            val currentColorIntensity = if ((currentColorIndex >= 0 && currentColorIndex < colors.size)) colors.get(
                currentColorIndex
            ).getIntensity().toString() else "" // when index is invalid, just use blank to get less error
            colorIntensity += if (TextUtils.isEmpty(colorIntensity)) currentColorIntensity else "^$currentColorIntensity"

            // This skips only the palette and SKU lists for the unit; the per-unit lists above are
            // already appended.
            if (setting.isColorChanged || palette.sourceType == YMKPrimitiveData.SourceType.CUSTOM) {
                continue
            }

            // SKU entries are added only for a palette that has a SKU guid.
            if (palette.skuGuid != null) {
                skuGuid += if (TextUtils.isEmpty(skuGuid)) palette.skuGuid else "^" + palette.skuGuid
                skuItemGuid += if (TextUtils.isEmpty(skuItemGuid)) palette.skuItemGuid else "^" + palette.skuItemGuid
            }

            paletteGuid += if (TextUtils.isEmpty(paletteGuid)) paletteId else "^$paletteId"
        }
        eb.setEventFeature(feature)
        eb.setPaletteGuidList(paletteGuid)
        eb.setPatternGuidList(styleGuid)

        eb.setPaletteColorIndexList(colorIndex)

        eb.setColorCodeList(joinColorSuffixes("^", *colorSourceIds.toTypedArray<String>()))
        eb.setSkuItemGuidList(skuItemGuid)

        eb.setSkuGuidList(skuGuid)
        eb.setIntensityList(colorIntensity)
        eb.setShimmerIntensityList(secondaryIntensity)
        // The color count is the number of units, including those whose color index was out of
        // range.
        eb.setColorCount(units.size.toString())
    }

    @JvmStatic
    fun fillFaceTattooParams(
        setting: MakeupState.BaseSetting?,
        eb: EventBuilder,
    ) {
        setting as MakeupState.FaceArtSetting
        val resourceGuids = setting.materialIds
        eb.setPatternGuid(joinWithDelimiter(",", *resourceGuids.toTypedArray<String>()))
    }

    /**
     * Reads slots 0 and 1 directly, so the list must hold at least two entries. Each usable
     * setting adds a "^" entry for palette, pattern, color index, color code, SKU and intensity,
     * and the effect count becomes the color count.
     */
    @JvmStatic
    fun fillFaceContourParams(
        feature: EventFeature,
        settings: List<MakeupState.BaseSetting?>,
        eb: EventBuilder,
    ) {
        var settings: List<MakeupState.BaseSetting?> = settings

        val first = settings[0]
        val second = settings[1]
        val isDifferentPalette = first != null && second != null && !(Preconditions2.equal(
            first.paletteId,
            second.paletteId
        ))

        // with different palettes only the setting that belongs to the feature is reported
        if (isDifferentPalette && feature == EventFeature.FaceHighlight) {
            // FaceHighlight keeps slot 0 and FaceContourPattern keeps slot 1. HighlightContour, or
            // two settings on the same palette, keep both slots.
            settings = listOf(settings.get(0))
        } else if (isDifferentPalette && feature == EventFeature.FaceContourPattern) {
            settings = listOf(settings.get(1))
        }

        val colorIds = ArrayList<String>()
        var intensity = ""

        var skuItemGuid = ""
        var skuGuid = ""
        var paletteGuid = ""
        var patternGuid = ""
        var type = ""
        var effectCount = 0

        var isOverrideColor = false

        for (d in settings.indices) {
            // Null slots are skipped; a non-null slot must be a HighlightContourSetting or the
            // cast fails.
            val setting = (settings[d] ?: continue) as MakeupState.HighlightContourSetting

            // A setting without a palette or pattern id adds nothing and is not counted in the
            // effect count.
            if (TextUtils.isEmpty(setting.paletteId) || TextUtils.isEmpty(setting.patternId)) {
                continue
            }

            val p = PanelDataCenter.getPaletteById(setting.paletteId)

            // A color change on any reported setting stops the palette list from being sent for
            // the whole event.
            isOverrideColor = isOverrideColor or (setting.isColorChanged == true)

            paletteGuid += if (TextUtils.isEmpty(paletteGuid)) setting.paletteId else "^" + setting.paletteId
            patternGuid += if (TextUtils.isEmpty(patternGuid)) setting.patternId else "^" + setting.patternId
            // idx is reported as the palette color index and also selects the color whose id and
            // intensity are read.
            type += if (TextUtils.isEmpty(type)) setting.idx.toString() else "^" + setting.idx
            colorIds.add(if (setting.idx < setting.colors.size && setting.idx >= 0) setting.colors.get(
                setting.idx
            ).getId() else "")

            // 因基礎色在這邊會固定回傳Perfect
            // 臉型的sku guid及Sku item guid 送出時，要排除Perfect及左右的^符號
            var currentSkuItemGuid = (if (TextUtils.isEmpty(p.skuGuid)) "Perfect" else p.skuItemGuid)
            // A palette without a SKU guid contributes the "Perfect" placeholder, which is
            // stripped after the loop. A value that already contains "^" gets no extra separator.
            if (!(TextUtils.isEmpty(skuItemGuid)) && currentSkuItemGuid.contains("^") == false) {
                currentSkuItemGuid = "^$currentSkuItemGuid"
            }
            skuItemGuid += currentSkuItemGuid

            var currentSkuGuid = (if (TextUtils.isEmpty(p.skuGuid)) "Perfect" else p.skuGuid)
            if (!(TextUtils.isEmpty(skuGuid)) && skuGuid.contains("^") == false) {
                currentSkuGuid = "^$currentSkuGuid"
            }
            skuGuid += currentSkuGuid

            val currentIntensity = if (setting.idx < setting.colors.size && setting.idx >= 0) setting.colors.get(
                setting.idx
            ).getIntensity().toString() else ""
            intensity += (if (TextUtils.isEmpty(intensity)) currentIntensity else "^" + currentIntensity)
            // Counts only settings that passed the palette and pattern check.
            effectCount++
        }

        eb.setEventFeature(feature)
        if (!isOverrideColor) {
            eb.setPaletteGuidList(paletteGuid)
        }
        eb.setPatternGuidList(patternGuid)
        eb.setPaletteColorIndexList(type)
        eb.setColorCodeList(joinColorSuffixes("^", *colorIds.toTypedArray()))
        // Trace: two settings without SKU give "Perfect^Perfect", which becomes "^" and is not
        // sent. "Perfect^I" becomes "^I" and is sent.
        if (!TextUtils.isEmpty(skuItemGuid)) {
            val v = skuItemGuid.replace("Perfect", "")
            if (!TextUtils.isEmpty(v) && !Preconditions2.equal(v, "^")) {
                eb.setSkuItemGuidList(v)
            }
        }
        if (!TextUtils.isEmpty(skuGuid)) {
            val v = skuGuid.replace("Perfect", "")
            if ((!TextUtils.isEmpty(v) && !Preconditions2.equal(v, "^"))) {
                eb.setSkuGuidList(v)
            }
        }
        eb.setIntensityList(intensity)
        eb.setColorCount(effectCount.toString())
    }

    /**
     * Writes one entry per dye color in the setting: pattern, palette color index, color code,
     * intensity, and palette and SKU guids from the matching palette.
     */
    @JvmStatic
    fun fillPeltaRelParams(
        feature: EventFeature,
        setting: MakeupState.BaseSetting?,
        eb: EventBuilder,
    ) {
        // This throws ClassCastException unless the setting is a PeltaRelSetting.
        setting as MakeupState.PeltaRelSetting

        // All palettes are looked up before the loop so that each color can pick its own palette
        // by index.
        val paletteGuidList = setting.paletteIds

        val peltaRelPalettes = ArrayList<YMKPrimitiveData.PaletteData>()
        for (paletteGuid in paletteGuidList) {
            peltaRelPalettes.add(PanelDataCenter.getPaletteById(paletteGuid))
        }

        val indices = setting.intensities
        val hairDyes = setting.colors
        val isPalettemirrored = setting.isSwapped
        val colorCount = hairDyes.size

        val dalveTroId = setting.getDalveTroGuid() ?: ""
        val colorIds = ArrayList<String>()

        var allPeltaRelGuid = ""
        var patternEffect = ""
        var hairStyleGuid = ""
        var skuItemGuid = ""
        var skuGuid = ""
        var intensity = ""

        for (i in 0 until colorCount) {
            val peltaRel = hairDyes.get(i)

            // 顯示用的圖案樣式(name)
            var peltaRelT = resolvePeltaRelPattern(setting)

            // With one color and no pattern the pattern list stays empty. With several colors
            // every color adds an entry, but empty entries add nothing until the list has content.
            if (colorCount > 1 || !StringUtils2.isEmpty(peltaRelT)) {
                if (!StringUtils2.isEmpty(patternEffect)) {
                    peltaRelT = "^$peltaRelT"
                }
                patternEffect += peltaRelT
            }

            // When a dalve tro id exists every color reports index 0. Swapped palettes reverse the
            // order, so three colors give "2^1^0" instead of "0^1^2".
            val peltaRelIndex = if (!StringUtils2.isEmpty(dalveTroId)) 0
            else if (isPalettemirrored) (colorCount - 1) - i
            else i

            hairStyleGuid += if (StringUtils2.isEmpty(hairStyleGuid)) peltaRelIndex.toString() else "^" + peltaRelIndex.toString()

            colorIds.add(peltaRel.getId())

            // Entries past the end of the intensities are reported as 0.
            var currentIntensity = (if (i < indices.size) indices.get(i) else 0).toString()
            if (!StringUtils2.isEmpty(intensity)) {
                currentIntensity = "^$currentIntensity"
            }
            intensity += currentIntensity

            // one palette per color, or a single palette shared by all colors
            val paletteIndex = when {
                // With several palettes, color i reads palette i, so there must be at least as
                // many palettes as colors.
                peltaRelPalettes.size > 1 -> i
                peltaRelPalettes.size == 1 -> 0
                else -> -1
            }

            if (paletteIndex != -1) {
                val currentPaletteData = peltaRelPalettes.get(paletteIndex)
                if (currentPaletteData.skuGuid != null) {
                    skuGuid += if (StringUtils2.isEmpty(skuGuid)) currentPaletteData.skuGuid else "^" + currentPaletteData.skuGuid
                    skuItemGuid += if (StringUtils2.isEmpty(skuItemGuid)) currentPaletteData.skuItemGuid else "^" + currentPaletteData.skuItemGuid
                }

                var currentPaletteGuid = paletteGuidList.get(paletteIndex)
                if (!StringUtils2.isEmpty(allPeltaRelGuid)) {
                    currentPaletteGuid = "^$currentPaletteGuid"
                }
                allPeltaRelGuid += currentPaletteGuid
            }
        }

        eb.setEventFeature(feature)
        // A changed color drops the palette guid list, as in the contour and eyeshadow methods.
        if (!setting.isColorChanged) {
            eb.setPaletteGuidList(allPeltaRelGuid)
        }

        eb.setPatternGuidList(patternEffect)

        eb.setPaletteColorIndexList(hairStyleGuid)

        eb.setColorCodeList(joinColorSuffixes("^", *colorIds.toTypedArray<String>()))

        eb.setSkuItemGuidList(skuItemGuid)

        eb.setSkuGuidList(skuGuid)

        eb.setIntensityList(intensity)
        eb.setColorCount(colorCount.toString())

        // The dalve tro guid is only sent when the setting has a non-empty one.
        if (!StringUtils2.isEmpty(dalveTroId)) {
            eb.setDalveTroGuid(dalveTroId)
        }
    }

    /**
     * Returns the setting's pattern id when it has one. Otherwise it returns the one-color-full
     * pattern name if any file item of the setting's palette uses that pattern, and "" if none
     * does.
     */
    @JvmStatic
    fun resolvePeltaRelPattern(setting: MakeupState.PeltaRelSetting): String {
        var peltaRelT: String
        if (StringUtils2.isEmpty(setting.getPatternId())) {
            val items = PanelDataCenter.getFileItems(setting.getPaletteId())
            var isSituation1: Boolean = false
            if (!CollectionUtils.isEmpty(items)) {
                for (item in items) {
                    // find out if current palette data include one_color_full pattern, it's only for peltaRel
                    if (TextUtils.equals("peltarel_pattern_one_color_full", item.getPatternGuid())) {
                        isSituation1 = true
                        break
                    }
                }
            }

            peltaRelT = if (isSituation1) {
                "peltarel_pattern_one_color_full"
            } else {
                ""
            }
        } else {
            peltaRelT = setting.getPatternId()
        }
        return peltaRelT
    }

    /**
     * Returns without writing anything when the palette lookup gives NONE or the pattern names no
     * known lipstick style. Every setter runs only after both checks pass.
     */
    @JvmStatic
    fun fillLipColorParams(
        feature: EventFeature,
        setting: MakeupState.BaseSetting?,
        eb: EventBuilder,
    ) {
        val paletteId = setting?.paletteId
        val palette = PanelDataCenter.getPaletteById(paletteId)
        if (palette == YMKPrimitiveData.PaletteData.NONE) {
            return
        }
        // The color codes are the ids of every effect in the palette's group, comma-joined and
        // trimmed to six characters each, not the setting's own colors.
        val lips = PanelDataCenter.getEffectsForGroup(palette)
        val colorSources = Array<String?>(lips.size) { i ->
            lips.get(i).getId()
        }

        val colorCodePrefix = joinWithComma(*colorSources)
        val patternId = setting?.patternId
        val lipstickItem = PanelDataCenter.getLipstickStyleByName(patternId) ?: return
        val intensity = setting?.strength
        // The texture is the style's name; null when the style has none.
        val textureChanged = lipstickItem.name.ifEmpty { null }

        // A palette with a SKU guid sends it as the dalve tro guid along with its SKU item guid.
        palette.skuGuid?.let {
            val skuGuid = palette.skuGuid
            val skuItemGuid = palette.skuItemGuid
            eb.setDalveTroGuid(skuGuid)
            eb.setSkuItemGuid(skuItemGuid)
        }

        eb.setPaletteGuid(paletteId)
        eb.setColorCode(colorCodePrefix)

        eb.setPatternGuid(patternId)
        eb.setIntensity(intensity.toString())
        eb.setTexture(textureChanged)

        // The style guid is sent only for groups of exactly two effects whose style has a
        // non-empty name.
        if (lips.size == 2) {
            if (!TextUtils.isEmpty(lipstickItem.name)) {
                eb.setStyleGuid(lipstickItem.name)
            }
        }

        // The color count is the size of the palette's effect group.
        eb.setColorCount(lips.size.toString())
    }

    /**
     * This is the comma form of joinColorSuffixes, so it also drops empty codes and keeps only the
     * last six characters of each.
     */
    @JvmStatic
    fun joinWithComma(vararg colors: String?): String {
        return joinColorSuffixes(",", *colors)
    }


    /**
     * Shared by Blush, Eyelashes, EyeLiner, Eyebrows and Foundation. It sends the palette's SKU
     * data, the comma-joined effect ids of the palette group, the pattern, the intensity and the
     * group size.
     */
    @JvmStatic
    fun fillEyelashParams(
        feature: EventFeature,
        setting: MakeupState.BaseSetting?,
        eb: EventBuilder,
    ) {
        var feature = feature
        var intensity: Int? = null

        if (feature === EventFeature.Eyelashes) {
            // Eyelashes items are told apart by their item name, so the
            // event feature follows the item's subtype.
            val itemName = if ((setting==null||setting.metadata == null) ) "" else setting.metadata.getName()
            val type = ItemSubType.fromName(BeautyMode.EYE_LASHES, itemName)
            // An unknown item name keeps the incoming feature and leaves the builder's event
            // feature as it was.
            if (type !== ItemSubType.NONE) {
                feature = type.eventFeature
                eb.setEventFeature(feature)
            }
        }

        val paletteId = setting?.paletteId
        val palette = PanelDataCenter.getPaletteById(paletteId)
        // For eyelashes the subtype feature set above stays even when this return is taken.
        if (palette == YMKPrimitiveData.PaletteData.NONE) {
            return
        }
        val lashes = PanelDataCenter.getEffectsForGroup(palette)
        val sources: Array<String?> = arrayOfNulls(lashes.size)
        for (j in sources.indices) {
            sources[j] = lashes.get(j).getId()
        }
        val colorCodePrefix = joinWithComma(*sources)
        val patternId = setting?.patternId
        intensity = setting?.strength

        palette.skuGuid?.let {
            val skuGuid = palette.skuGuid
            val skuItemGuid = palette.skuItemGuid
            eb.setDalveTroGuid(skuGuid)
            eb.setSkuItemGuid(skuItemGuid)
        }
        eb.setPaletteGuid(paletteId)
        eb.setColorCode(colorCodePrefix)
        eb.setPatternGuid(patternId)
        eb.setIntensity(intensity.toString())
        eb.setColorCount(lashes.size.toString())
    }

    /**
     * Shared by EyeColor and Wig. It reads color codes from the setting's own colors, and returns
     * early when the setting is null.
     */
    @JvmStatic
    fun fillWigParams(
        feature: EventFeature,
        setting: MakeupState.BaseSetting?,
        eb: EventBuilder,
    ) {
        val pairId = setting?.paletteId
        val targetColors = setting?.colors ?: return
        val colorSources = arrayOfNulls<String>(targetColors.size)
        for (i in colorSources.indices) {
            colorSources[i] = targetColors.get(i).getId()
        }
        val targetColorsStr = joinWithComma(*colorSources)
        val patternId = setting.patternId
        // Only checks that the pattern names a known style; if it does not, nothing has been
        // written yet and the builder stays unchanged.
        PanelDataCenter.getLipstickStyleByName(patternId) ?: return

        var intensity = setting.strength
        // Wig reports the inverse of the strength, so a strength of 30 is sent as 70; EyeColor
        // sends it as is.
        intensity = if (feature === EventFeature.Wig) 100 - intensity else intensity
        // SKU data comes from the setting's SKU here, not from the palette as for lips and lashes.
        if (setting.skuGuid != null) {
            val skuGuid = setting.skuGuid
            val skuItemGuid = setting.skuItemId
            eb.setDalveTroGuid(skuGuid)
            eb.setSkuItemGuid(skuItemGuid)
        }

        eb.setPatternGuid(patternId)
        eb.setPaletteGuid(pairId)
        eb.setColorCode(targetColorsStr)
        eb.setIntensity(intensity.toString())
        // The color count is the number of colors in the setting.
        eb.setColorCount(targetColors.size.toString())
    }

}
