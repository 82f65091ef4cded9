package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLES20
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager
import com.pf.common.gson.Gsonlizable
import com.pf.common.opengl.GLMoreUtils
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.makeupcam.camera.PeltaRel
import com.pf.makeupcam.camera.HighlightContour
import com.pf.makeupcam.camera.ItemSettings
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.YMKPrimitiveData
import effects.BrightnessUtils
import java.util.concurrent.ExecutionException
import app.makeup.background.IntensityHolder
import app.makeup.background.ZeroIntensity
import proguard.annotation.KeepPublicClassMembers
import app.util.CollectionUtils

class ApplyEffectTestActivity : BaseFragmentActivity() {

    /**
     * Validity and the effect data come only from the look configuration, so a null or invalid
     * filter never makes this invalid.
     */
    class CombinedConfig(
        val lookConfiguration: ApplyEffectCtrl.EffectFeature,
        val effectFilterConfiguration: ApplyEffectCtrl.EffectFeature?
    ) : ApplyEffectCtrl.EffectFeature {
        override fun isValid(): Boolean {
            return lookConfiguration.isValid()
        }

        /**
         * The look is applied first, then the filter if one is present.
         */
        override fun apply2() {
            lookConfiguration.apply2()
            effectFilterConfiguration?.apply2()
        }

        override fun getEffect(): YMKPrimitiveData.LookData? {
            return lookConfiguration.getEffect()
        }

    }

    class EffectApplier(
        val name: String,
        val onError: (Int, Int, String) -> Unit,
        val onProgress: (Int, Int) -> Unit,
        val onBitmapReady: (Bitmap) -> Unit,
    ) {
        companion object {
            val gson: com.google.gson.Gson = com.google.gson.GsonBuilder().b()
            /**
             * These must be assigned before the first read. Reading one earlier throws
             * UninitializedPropertyAccessException.
             */
            lateinit var featureTestJson: String
            lateinit var lookTestJson: String
            lateinit var resultFileName: String

            // Drains all pending GL errors; an out-of-memory error is rethrown.
            fun checkGlError(op: String) {
                // glGetError returns one flag per call and clears it, which is why the else branch
                // calls this again until GL_NO_ERROR.
                when (val error = GLES20.glGetError()) {
                    GLES20.GL_NO_ERROR -> {
                    }

                    // An out-of-memory error stops the draining, so later flags stay queued.
                    GLES20.GL_OUT_OF_MEMORY -> {
                        throw OutOfMemoryError("[GL error][OOM] $op")
                    }

                    else -> {
                        // The code is logged in hex, so GL_INVALID_OPERATION (1282) appears as
                        // 0x502.
                        Log.error("EffectApplier", "[GL error] $op error=0x${Integer.toHexString(error)} ${GLMoreUtils.getErrorString(error)}")
                        checkGlError(op)
                    }
                }
            }
        }

        /**
         * Public members keep their names when the code is shrunk.
         */
        @KeepPublicClassMembers
        enum class Type {
            /**
             * Only prepare is rejected for LOOK. getConfiguration still uses the default path.
             */
            LOOK {
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    throw UnsupportedOperationException("Unsupported type '$name'")
                }
            },
            EYESHADOW {
                @Throws(ExecutionException::class)
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    // Indexes arrive as a comma list, so "0, 2" becomes [0, 2]. A null field
                    // throws at !!, and an empty or non-numeric entry throws
                    // NumberFormatException.
                    val colorIndexes = effect.paletteColorIndexes!!.split(",").map { it.trim().toInt() }
                    require(colorIndexes.any()) {
                        "No valid palette color indexes"
                    }
                    val makeupColors = getMakeupColors(effect.palette!!)
                    // Intensities pair with palette indexes by position: intensities[i] is set on
                    // makeupColors[colorIndexes[i]]. With indexes "0, 2" and intensities "60, 40",
                    // color 0 gets 60 and color 2 gets 40. Fewer intensities than indexes throws
                    // IndexOutOfBoundsException, and extra intensities are ignored.
                    val intensities = effect.intensity!!.split(",").map { it.trim().toInt() }
                    colorIndexes.forEachIndexed { i, colorIndex ->
                        makeupColors[colorIndex].setIntensity(intensities[i])
                    }

                    // Every ColorUnit is handed this same makeupColors list, so the intensity loop
                    // above has to finish before the setting is built. Each unit also gets its own
                    // palette index and its layer position i.
                    makeupState.setEyeShadow(
                        MakeupLookSettings.EyeShadowSetting(
                            SkuManager.defaultSkuMetadata,
                            colorIndexes.mapIndexed { i, colorIndex ->
                                MakeupLookSettings.EyeShadowSetting.ColorUnit(
                                    effect.pattern,
                                    effect.palette,
                                    colorIndex,
                                    i,
                                    makeupColors
                                )
                            }
                        )
                    )
                }

                @Throws(ExecutionException::class)
                override fun setupParameters(
                    effect: EffectItem2,
                    builder: ApplyEffectCtrl.EffectConfig.EffectConfigBuilder
                ) {
                    // Unlike prepare, no intensities are applied here, so the layers use the
                    // palette colors as returned.
                    val makeupColors = getMakeupColors(effect.palette!!)
                    val paletteColorIndexes = effect.paletteColorIndexes!!.split(",").map { it.trim().toInt() }
                    // Layer i takes the i-th index, so "3, 1" puts color 3 on layer 0 and color 1
                    // on layer 1.
                    val layers = paletteColorIndexes.mapIndexed { i, paletteIndex ->
                        ItemSettings.ItemSetting(
                            effect.pattern,
                            effect.palette,
                            paletteIndex,
                            i,
                            makeupColors
                        )
                    }
                    builder.setLayers(layers)
                }
            },
            EYELINER {
                @Throws(ExecutionException::class)
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    makeupState.setEyeLiner(
                        MakeupLookSettings.BaseSetting(
                            SkuManager.defaultSkuMetadata,
                            effect.pattern!!,
                            effect.palette!!,
                            null,
                            getMakeupColors(effect.palette!!),
                            effect.intensity!!.toFloat()
                        )
                    )
                }
            },
            EYELASHES {
                @Throws(ExecutionException::class)
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    makeupState.setEyeLashes(
                        MakeupLookSettings.BaseSetting(
                            SkuManager.defaultSkuMetadata,
                            effect.pattern!!,
                            effect.palette!!,
                            null,
                            getMakeupColors(effect.palette!!),
                            effect.intensity!!.toFloat()
                        )
                    )
                }
            },
            EYEBROW {
                @Throws(ExecutionException::class)
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    // The pattern must exist, otherwise this throws at !!. The first mask supplies
                    // every default below, and an empty mask list throws
                    // IndexOutOfBoundsException.
                    val pattern = PanelDataCenter.getPattern(effect.pattern!!, NetworkTaskHelper.getDataSource())!!
                    val masks = PanelDataCenter.getPatternMasks(effect.pattern, NetworkTaskHelper.getDataSource())
                    val mask = masks[0]

                    makeupState.setEyebrow(
                        if (pattern.options.isEnabled) {
                            MakeupLookSettings.EyebrowSetting(
                                SkuManager.defaultSkuMetadata,
                                effect.pattern,
                                effect.palette!!,
                                getMakeupColors(effect.palette!!),
                                effect.intensity!!.toFloat(),

                                when {
                                    // A null or empty string falls back to the mask value. For
                                    // example, "" uses mask.archIntensity and "30" gives 30.
                                    effect.archIntensity.isNullOrEmpty() -> mask.archIntensity
                                    else ->  effect.archIntensity!!.toInt()
                                },
                                when {
                                    effect.thicknessIntensity.isNullOrEmpty() -> mask.thicknessIntensity
                                    else ->  effect.thicknessIntensity!!.toInt()
                                },
                                when {
                                    effect.positionHorizontalIntensity.isNullOrEmpty() -> mask.positionHorizontalIntensity
                                    else ->  effect.positionHorizontalIntensity!!.toInt()
                                },
                                when {
                                    effect.positionVerticalIntensity.isNullOrEmpty() -> mask.positionVerticalIntensity
                                    else ->  effect.positionVerticalIntensity!!.toInt()
                                },

                                effect.shapeIntensity!!.toInt(),

                                mask.baseIntensity,
                                mask.strength,
                                mask.opacity,

                                mask.isHighlightEnabled,
                                mask.isShadeEnabled,

                                pattern.eyebrowMode
                            )
                        } else {
                            MakeupLookSettings.EyebrowSetting(
                                SkuManager.defaultSkuMetadata,
                                effect.pattern,
                                effect.palette!!,
                                getMakeupColors(effect.palette!!),
                                effect.intensity!!.toFloat(),

                                effect.shapeIntensity!!.toInt(),
                                pattern.eyebrowMode
                            )
                        }
                    )
                }

                override fun setupParameters(
                    effect: EffectItem2,
                    builder: ApplyEffectCtrl.EffectConfig.EffectConfigBuilder
                ) {
                    // Only a null field is skipped here; an empty string still reaches toInt and
                    // throws NumberFormatException, while prepare treats an empty string the same
                    // as a missing value and falls back to the mask.
                    effect.shapeIntensity?.let { intensity ->
                        builder.setTexture(intensity.toInt())
                    }

                    // Arch goes to the color-id slot, thickness to the hue-index slot, horizontal
                    // position to the level slot and vertical position to the shade slot. Any
                    // reader of these builder slots has to use the same mapping.
                    effect.archIntensity?.let { intensity ->
                        builder.setColorId(intensity.toInt())
                    }
                    effect.thicknessIntensity?.let { intensity ->
                        builder.setHueIndex(intensity.toInt())
                    }
                    effect.positionHorizontalIntensity?.let { intensity ->
                        builder.setLevel(intensity.toInt())
                    }
                    effect.positionVerticalIntensity?.let { intensity ->
                        builder.setShade(intensity.toInt())
                    }
                    // Strength and opacity always come from the first mask, never from the effect,
                    // and an empty mask list throws here.
                    val mask = PanelDataCenter.getPatternMasks(effect.pattern, NetworkTaskHelper.getDataSource())[0]
                    builder.setStrength(mask.strength)
                    builder.setOpacity(mask.opacity)
                }
            },
            BLUSH {
                @Throws(ExecutionException::class)
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    makeupState.setBlush(
                        MakeupLookSettings.BaseSetting(
                            SkuManager.defaultSkuMetadata,
                            effect.pattern!!,
                            effect.palette!!,
                            null,
                            getMakeupColors(effect.palette!!),
                            effect.intensity!!.toFloat()
                        )
                    )
                }
            },
            FOUNDATION {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl
                ): ApplyEffectCtrl.EffectFeature {
                    // The palette field holds a color string for Color.parseColor, such as
                    // "#C08060". Unparseable text throws IllegalArgumentException.
                    return applyEffectCtrl.newConfiguration(effect.type.toBeautyMode())
                        .setPalette("N/A")
                        .setColors(
                            arrayListOf(
                                YMKPrimitiveData.ColorData(Color.parseColor(effect.palette!!)).apply {
                                    // The intensity must be integer text here because of toInt,
                                    // while prepare reads the same field with toFloat and also
                                    // accepts "50.5".
                                    setIntensity(effect.intensity!!.toInt())
                                }
                            )
                        )
                        .build()
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    makeupState.setFoundation(
                        MakeupLookSettings.FoundationSetting(
                            SkuManager.defaultSkuMetadata,
                            "dummy",
                            arrayListOf(YMKPrimitiveData.ColorData(Color.parseColor(effect.palette!!))),
                            effect.intensity!!.toFloat(),
                            YMKPrimitiveData.FoundationIntensityMode.NORMAL
                        )
                    )
                }
            },
            FACE_CONTOUR {
                // HIGHLIGHT and CONTOUR each use layer 0 with the first palette index.
                // HIGHLIGHT_CONTOUR puts the highlight on layer 0 with index[0] and the contour on
                // layer 1 with index[1], so it needs at least two indexes. Any other subtype
                // throws.
                fun createFaceContour(
                    paletteGuid: String,
                    patternGuid: String,
                    makeupColors: List<YMKPrimitiveData.ColorData>,
                    paletteColorIndexes: List<Int>,
                    itemSubType: ItemSubType
                ): HighlightContour {
                    val highlightContourBuilder = HighlightContour.HighlightContourBuilder()
                    // The pattern must exist, otherwise this throws at !!. Its options flag is
                    // passed as the mode to every ItemConfig.
                    val mode = PanelDataCenter.getPattern(patternGuid, NetworkTaskHelper.getDataSource())!!.options.isEnabled
                    when (itemSubType) {
                        ItemSubType.HIGHLIGHT -> {
                            highlightContourBuilder.setHighlight(
                                HighlightContour.ItemConfig(
                                    patternGuid,
                                    paletteGuid,
                                    makeupColors,
                                    itemSubType,
                                    0,
                                    paletteColorIndexes[0],
                                    mode,
                                )
                            )
                        }
                        ItemSubType.CONTOUR -> {
                            highlightContourBuilder.setContour(
                                HighlightContour.ItemConfig(
                                    patternGuid,
                                    paletteGuid,
                                    makeupColors,
                                    itemSubType,
                                    0,
                                    paletteColorIndexes[0],
                                    mode,
                                )
                            )
                        }
                        ItemSubType.HIGHLIGHT_CONTOUR -> {
                            highlightContourBuilder.setHighlight(
                                HighlightContour.ItemConfig(
                                    patternGuid,
                                    paletteGuid,
                                    makeupColors,
                                    itemSubType,
                                    0,
                                    paletteColorIndexes[0],
                                    mode
                                )
                            ).setContour(
                                HighlightContour.ItemConfig(
                                    patternGuid,
                                    paletteGuid,
                                    makeupColors,
                                    itemSubType,
                                    1,
                                    paletteColorIndexes[1],
                                    mode
                                )
                            )
                        }
                        else -> {
                            throw IllegalArgumentException("Unsupported item sub type \"$itemSubType\"")
                        }
                    }
                    return highlightContourBuilder.build()
                }

                // Exactly one mask picks the subtype from that mask's position. Two or more masks
                // always give HIGHLIGHT_CONTOUR without checking their positions. A null mask list
                // throws at !!, and an empty one fails the require.
                fun getItemSubType(patternGuid: String): ItemSubType {
                    val masks = PanelDataCenter.getPatternMasks(patternGuid, NetworkTaskHelper.getDataSource())!!
                    require(masks.isNotEmpty()) {
                        "No mask in pattern \"$patternGuid\""
                    }
                    return when (masks.size) {
                        1 -> when (masks[0].position) {
                            YMKPrimitiveData.Mask.Position.HIGHLIGHT -> ItemSubType.HIGHLIGHT
                            YMKPrimitiveData.Mask.Position.CONTOUR -> ItemSubType.CONTOUR
                            else -> throw IllegalArgumentException("Unsupported mask position \"${masks[0].position}\"")
                        }
                        else -> ItemSubType.HIGHLIGHT_CONTOUR
                    }

                }

                @Throws(ExecutionException::class)
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl
                ): ApplyEffectCtrl.EffectFeature {

                    val beautyMode = effect.type.toBeautyMode()
                    val faceContourSubType = getItemSubType(effect.pattern!!)
                    val makeupColors = getMakeupColors(effect.palette!!)

                    // Intensities pair with palette indexes by position, as in EYESHADOW. They are
                    // set on the shared makeupColors list before createFaceContour receives it.
                    val intensities = effect.intensity!!.split(",").map { it.trim().toInt() }
                    val paletteColorIndexes = effect.paletteColorIndexes!!.split(",").map { it.trim().toInt() }
                    paletteColorIndexes.forEachIndexed { index, colorIndex ->
                        val makeupColor = makeupColors[colorIndex]
                        makeupColor.setIntensity(intensities[index])
                    }
                    val faceContour = createFaceContour(
                        effect.palette!!,
                        effect.pattern!!,
                        makeupColors,
                        paletteColorIndexes,
                        faceContourSubType
                    )
                    // Each accepted subtype sets at least one side, so this only fails if the
                    // builder returns neither.
                    require(faceContour.highlight != null
                            || faceContour.contour != null) {
                        "Invalid face contour payload"
                    }

                    val configuration = applyEffectCtrl.newConfiguration(beautyMode)
                        .setPayload(faceContour)
                    // Building a configuration also writes the face contour into PanelDataCenter,
                    // so calling getConfiguration changes stored state as well as returning a
                    // feature.
                    PanelDataCenter.updateFaceContourSetting(beautyMode, faceContour, NetworkTaskHelper.getDataSource())
                    return configuration.build()
                }

                @Throws(ExecutionException::class)
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    // Prepare sets one intensity on every color of the palette, not only on the
                    // chosen index. The highlight uses intensities[0], and in HIGHLIGHT_CONTOUR
                    // the contour uses intensities[1] and paletteColorIndexes[1], so both lists
                    // need two entries there.
                    val faceContourSubType = getItemSubType(effect.pattern!!)
                    val intensities = effect.intensity!!.split(",").map { it.trim().toInt() }
                    val paletteColorIndexes = effect.paletteColorIndexes!!.split(",").map { it.trim().toInt() }
                    when (faceContourSubType) {
                        ItemSubType.CONTOUR -> makeupState.setContour(
                            MakeupLookSettings.LookPatternSetting(
                                SkuManager.defaultSkuMetadata,
                                effect.pattern,
                                effect.palette!!,

                                getMakeupColors(effect.palette!!).also { makeupColors ->
                                    makeupColors.forEach { makeupColor ->
                                        makeupColor.setIntensity(intensities[0])
                                    }
                                },
                                intensities[0].toFloat(),

                                50,
                                0,
                                paletteColorIndexes[0]
                            )
                        )
                        ItemSubType.HIGHLIGHT -> makeupState.setHighlight(
                            MakeupLookSettings.LookPatternSetting(
                                SkuManager.defaultSkuMetadata,
                                effect.pattern,
                                effect.palette!!,

                                getMakeupColors(effect.palette!!).also { makeupColors ->
                                    makeupColors.forEach { makeupColor ->
                                        makeupColor.setIntensity(intensities[0])
                                    }
                                },

                                intensities[0].toFloat(),

                                50,
                                0,
                                paletteColorIndexes[0]
                            )
                        )
                        ItemSubType.HIGHLIGHT_CONTOUR -> {
                            makeupState.setHighlight(
                                MakeupLookSettings.LookPatternSetting(
                                    SkuManager.defaultSkuMetadata,
                                    effect.pattern,
                                    effect.palette!!,

                                    getMakeupColors(effect.palette!!).also { makeupColors ->
                                        makeupColors.forEach { makeupColor ->
                                            makeupColor.setIntensity(intensities[0])
                                        }
                                    },

                                    intensities[0].toFloat(),

                                    50,
                                    0,
                                    paletteColorIndexes[0]
                                )
                            )
                            // Layer 1 and the second index match the contour layer that
                            // createFaceContour builds for HIGHLIGHT_CONTOUR.
                            makeupState.setContour(
                                MakeupLookSettings.LookPatternSetting(
                                    SkuManager.defaultSkuMetadata,
                                    effect.pattern,
                                    effect.palette!!,

                                    getMakeupColors(effect.palette!!).also { makeupColors ->
                                        makeupColors.forEach { makeupColor ->
                                            makeupColor.setIntensity(intensities[1])
                                        }
                                    },

                                    intensities[1].toFloat(),

                                    50,
                                    1,
                                    paletteColorIndexes[1]
                                )
                            )
                        }
                        else -> {
                            throw IllegalArgumentException("Unsupported item subtype \"$faceContourSubType\"")
                        }
                    }
                }
            },
            EYE_COLOR {
                @Throws(ExecutionException::class)
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    makeupState.setEyeColor(
                        MakeupLookSettings.ContactLensSetting(
                            SkuManager.defaultSkuMetadata,
                            effect.pattern!!,
                            effect.palette!!,
                            getMakeupColors(effect.palette!!),
                            effect.intensity!!.toFloat(),
                            effect.eyeShadow!!.toInt()
                        )
                    )
                }

                // This overrides the ConfigurationBuilder overload, so it only runs where a
                // ConfigurationBuilder is passed. A null eyeShadow is skipped here, while prepare
                // throws on null.
                override fun setupParameters(
                    effect: EffectItem2,
                    builder: ApplyEffectCtrl.ConfigurationBuilder
                ) {
                    effect.eyeShadow?.let { eyeShadow ->
                        builder.setEyeShadow(eyeShadow.toInt())
                    }
                }
            },
            LIPSTICK {
                @Throws(ExecutionException::class)
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    // The lipstick type and the shimmer values come from the palette extra for
                    // this pattern and palette pair, not from the effect.
                    val extra = PanelDataCenter.getPaletteExtra(effect.pattern!!, effect.palette!!, NetworkTaskHelper.getDataSource())
                    val shimmer = MakeupLookSettings.ShimmerSetting(
                        extra.shimmerIntensity,
                        extra.shimmerGranularity,
                        extra.shimmerDensity,
                        extra.shimmerGlow
                    )
                    makeupState.setLipColor(
                        MakeupLookSettings.LipColorSetting(
                            SkuManager.defaultSkuMetadata,
                            effect.pattern,
                            effect.palette,
                            null,
                            getMakeupColors(effect.palette!!),
                            effect.intensity!!.toFloat(),
                            extra.lipstickType,
                            shimmer
                        )
                    )
                }
            },
            /**
             * Three paths lead here: a two-color palette gives an upper/lower dye, a FULL_COLORS
             * pattern uses its mask and pattern data, and anything else must be one of the two
             * named one-color patterns. The function returns the colors actually used together
             * with the built payload.
             */
            HAIR_DYE {
                @Throws(ExecutionException::class)
                fun buildPeltaRel(effect: EffectItem2): Pair<List<YMKPrimitiveData.ColorData>, PeltaRel> {
                    val makeupColors = getMakeupColors(effect.palette!!)
                    // An empty palette is rejected before any index into makeupColors.
                    require(makeupColors.isNotEmpty()) {
                        "No color in palette \"${effect.palette}\""
                    }
                    val finalColors = arrayListOf<YMKPrimitiveData.ColorData>()
                    val peltaRelBuilder = PeltaRel.PeltaRelBuilder()

                    // A palette with exactly two colors takes the upper/lower path. The palette
                    // must belong to the requested pattern, and exactly two indexes are required.
                    // Color intensities come from PanelDataCenter here, not from effect.intensity,
                    // and effect.intensity is never read on this path.
                    if (makeupColors.size == 2) {
                        val palette = PanelDataCenter.getPalette(effect.palette, NetworkTaskHelper.getDataSource())
                        require(palette.patternGuid == effect.pattern!!) {
                            "Unsupported pattern \"${effect.pattern}\" for the palette \"${effect.palette}\""
                        }
                        val paletteColorIndexes = effect.paletteColorIndexes!!.split(",")
                            .map { it.trim().toInt() }
                        require (paletteColorIndexes.size == 2) {
                            "Expect palette color indexes has two values"
                        }
                        // joinToString uses ", " as its separator, so [0, 1] is passed as "0, 1".
                        val colorIntensities = PanelDataCenter.getColorIntensities(effect.pattern, effect.palette, paletteColorIndexes.joinToString(), NetworkTaskHelper.getDataSource())
                        val extra = PanelDataCenter.getPaletteExtra(effect.pattern, effect.palette, NetworkTaskHelper.getDataSource())
                        // Shine values here are a comma list from the palette extra. The one-color
                        // path below instead reads a single integer from effect.shineIntensities.
                        val shineIntensities = extra.shineIntensities.split(",").map { it.trim().toInt() }
                        // finalColors keeps the order of the index list, first index then second.
                        finalColors.add(makeupColors[paletteColorIndexes[0]])
                        finalColors.add(makeupColors[paletteColorIndexes[1]])
                        peltaRelBuilder
                            .setPatternType(YMKPrimitiveData.PeltaRelPatternType.UPPER_LOWER)
                            .setHairColors(
                                PeltaRel.createUpperLowerColors(
                                    listOf(effect.palette),
                                    colorIntensities,
                                    shineIntensities
                                )
                            )
                            .setCoverageIntensity(effect.coverageIntensity!!.toFloat())
                            .setBlendIntensity(effect.blendIntensity!!.toFloat())
                    } else {
                        // A pattern that cannot be found throws IllegalArgumentException rather
                        // than returning null.
                        val pattern = PanelDataCenter.queryPattern(effect.pattern)
                            ?: throw IllegalArgumentException("Cannot find pattern \"${effect.pattern}\"")
                        if (pattern.peltaRelPatternType == YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS) {
                            // The intensity is set before PeltaRel.createColors receives
                            // makeupColors[0].
                            makeupColors[0].setIntensity(effect.intensity!!.toInt())
                            val patternMasks = PanelDataCenter.queryPatternMasks(effect.pattern)
                            val extra = PanelDataCenter.getPaletteExtra(effect.pattern, effect.palette, NetworkTaskHelper.getDataSource())
                            // A missing mask list or palette extra rejects the pattern. A null
                            // first mask still throws at the !! below.
                            require(!CollectionUtils.isEmpty(patternMasks)
                                    && extra != null) {
                                "Unsupported pattern of PeltaRelPatternType.FULL_COLORS \"${effect.pattern}\""
                            }
                            val peltaRelColors = PeltaRel.createColors(
                                listOf(effect.palette),
                                listOf(makeupColors[0])
                            )
                            finalColors.add(makeupColors[0])
                            peltaRelBuilder
                                .setPatternType(YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS)
                                .setMaskImagePath(patternMasks[0]!!.maskImagePath)
                                .setPatternData(pattern.patternData)
                                .setBrightness(BrightnessUtils.toBrightness(extra.brightness.toInt()))
                                .setHairColors(peltaRelColors)
                        } else {
                            // The intensity and the shine are set on the first color before
                            // createColors receives it.
                            makeupColors[0].setIntensity(effect.intensity!!.toInt())
                            makeupColors[0].setShineIntensity(effect.shineIntensities!!.toInt())
                            val peltaRelColors = PeltaRel.createColors(
                                listOf(effect.palette),
                                listOf(makeupColors[0])
                            )
                            finalColors.add(makeupColors[0])

                            // Only these two pattern names are accepted. The ombre variant also
                            // needs coverage and blend values, which throw at !! when null.
                            when (effect.pattern) {
                                "peltarel_pattern_one_color_full" -> {
                                    peltaRelBuilder
                                        .setPatternType(YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR)
                                        .setHairColors(peltaRelColors)
                                }
                                "peltarel_pattern_one_color_ombre" -> {
                                    peltaRelBuilder
                                        .setPatternType(YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE)
                                        .setHairColors(peltaRelColors)
                                        .setCoverageIntensity(effect.coverageIntensity!!.toFloat())
                                        .setBlendIntensity(effect.blendIntensity!!.toFloat())
                                }
                                else ->
                                    throw IllegalArgumentException("Unsupported pattern \"${effect.pattern}\"")
                            }
                        }
                    }
                    return finalColors to peltaRelBuilder.build()
                }

                @Throws(ExecutionException::class)
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl
                ): ApplyEffectCtrl.EffectFeature {

                    val beautyMode = effect.type.toBeautyMode()
                    // getConfiguration and prepare each call buildPeltaRel, so the PanelDataCenter
                    // lookups and the intensity changes run again on every call.
                    val (finalColors, peltaRel) = buildPeltaRel(effect)

                    val configuration = applyEffectCtrl.newConfiguration(beautyMode)
                        .setPalette(effect.palette)
                        .setPattern(effect.pattern)
                        .setColors(finalColors)
                        .setPayload(peltaRel)
                    // The stored hair dye setting is updated from the first item of the
                    // configuration, as a side effect of this call.
                    PanelDataCenter.updatePeltaRelSetting(beautyMode, configuration.getItem(0), NetworkTaskHelper.getDataSource())
                    return configuration.build()
                }

                @Throws(ExecutionException::class)
                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    val (finalColors, peltaRel) = buildPeltaRel(effect)
                    makeupState.setPeltaRel(
                        MakeupLookSettings.PeltaRelSetting(
                            MakeupLookSettings.BaseSetting(
                                SkuManager.defaultSkuMetadata,
                                effect.pattern,
                                effect.palette,
                                null,
                                finalColors,
                                0F
                            ),
                            peltaRel
                        )
                    )
                }
            },
            SMILE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setSmileIntensity(effect.intensity!!.toInt())
                }
            },
            FACE_RESHAPE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    // Null intensities become 0, so any of the three may be omitted. Types with a
                    // single intensity use !! and throw on null instead. The collection order is
                    // default, left, right.
                    val defaultIntensity = effect.intensity?.toInt() ?: 0
                    val leftIntensity = effect.leftIntensity?.toInt() ?: 0
                    val rightIntensity = effect.rightIntensity?.toInt() ?: 0
                    val configurationCollection = arrayListOf<ApplyEffectCtrl.EffectFeature>()
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.FACE_RESHAPE, defaultIntensity, applyEffectCtrl))
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.FACE_RESHAPE_LEFT, leftIntensity, applyEffectCtrl))
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.FACE_RESHAPE_RIGHT, rightIntensity, applyEffectCtrl))
                    return ApplyEffectCtrl.AnyValidFeatureCollection(
                        configurationCollection
                    )
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setFaceReshapeIntensity(effect.intensity?.toInt() ?: 0)
                    makeupState.setFaceReshapeLeftIntensity(effect.leftIntensity?.toInt() ?: 0)
                    makeupState.setFaceReshapeRightIntensity(effect.rightIntensity?.toInt() ?: 0)
                }
            },
            CHIN_RESHAPE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    val defaultIntensity = effect.intensity?.toInt() ?: 0
                    val leftIntensity = effect.leftIntensity?.toInt() ?: 0
                    val rightIntensity = effect.rightIntensity?.toInt() ?: 0
                    val configurationCollection = arrayListOf<ApplyEffectCtrl.EffectFeature>()
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.CHIN_RESHAPE, defaultIntensity, applyEffectCtrl))
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.CHIN_RESHAPE_LEFT, leftIntensity, applyEffectCtrl))
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.CHIN_RESHAPE_RIGHT, rightIntensity, applyEffectCtrl))
                    return ApplyEffectCtrl.AnyValidFeatureCollection(
                        configurationCollection
                    )
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    makeupState.setChinReshapeIntensity(effect.intensity?.toInt() ?: 0)
                    makeupState.setChinReshapeLeftIntensity(effect.leftIntensity?.toInt() ?: 0)
                    makeupState.setChinReshapeRightIntensity(effect.rightIntensity?.toInt() ?: 0)
                }
            },
            CHIN_LENGTH {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setChinLengthIntensity(effect.intensity!!.toInt())
                }
            },
            FACE_WIDTH {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setFaceWidthIntensity(effect.intensity!!.toInt())
                }
            },
            APPLE_CHEEK {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setAppleCheekIntensity(effect.intensity!!.toInt())
                }
            },
            FACE_CHEEKBONE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setFaceCheekboneIntensity(effect.intensity!!.toInt())
                }
            },
            FACE_JAW {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setFaceJawIntensity(effect.intensity!!.toInt())
                }
            },
            FACE_FOREHEAD {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setFaceForeheadIntensity(effect.intensity!!.toInt())
                }
            },
            NOSE_SIZE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setNoseSizeIntensity(effect.intensity!!.toInt())
                }
            },
            NOSE_LENGTH {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setNoseLengthIntensity(effect.intensity!!.toInt())
                }
            },
            NOSE_BRIDGE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setNoseBridgeIntensity(effect.intensity!!.toInt())
                }
            },
            NOSE_TIP {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setNoseTipIntensity(effect.intensity!!.toInt())
                }
            },
            NOSE_WING {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setNoseWingIntensity(effect.intensity!!.toInt())
                }
            },
            NOSE_WIDTH {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setNoseWidthIntensity(effect.intensity!!.toInt())
                }
            },
            EYE_SIZE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    val defaultIntensity = effect.intensity?.toInt() ?: 0
                    val leftIntensity = effect.leftIntensity?.toInt() ?: 0
                    val rightIntensity = effect.rightIntensity?.toInt() ?: 0
                    val configurationCollection = arrayListOf<ApplyEffectCtrl.EffectFeature>()
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.EYE_SIZE, defaultIntensity, applyEffectCtrl))
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.EYE_SIZE_LEFT, leftIntensity, applyEffectCtrl))
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.EYE_SIZE_RIGHT, rightIntensity, applyEffectCtrl))
                    return ApplyEffectCtrl.AnyValidFeatureCollection(
                        configurationCollection
                    )
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    makeupState.setEyeSizeIntensity(effect.intensity?.toInt() ?: 0)
                    makeupState.setEyeSizeLeftIntensity(effect.leftIntensity?.toInt() ?: 0)
                    makeupState.setEyeSizeRightIntensity(effect.rightIntensity?.toInt() ?: 0)
                }
            },
            EYE_WIDTH {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setEyeWidthIntensity(effect.intensity!!.toInt())
                }
            },
            EYE_HEIGHT {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setEyeHeightIntensity(effect.intensity!!.toInt())
                }
            },
            EYE_DISTANCE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setEyeDistanceIntensity(effect.intensity!!.toInt())
                }
            },
            EYE_SLANT {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setEyeSlantIntensity(effect.intensity!!.toInt())
                }
            },
            LIP_SIZE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setLipSizeIntensity(effect.intensity!!.toInt())
                }
            },
            LIP_WIDTH {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setLipWidthIntensity(effect.intensity!!.toInt())
                }
            },
            LIP_HEIGHT {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    // Null intensities become 0. The collection order is default, upper, lower.
                    val defaultIntensity = effect.intensity?.toInt() ?: 0
                    val upperIntensity = effect.upperIntensity?.toInt() ?: 0
                    val lowerIntensity = effect.lowerIntensity?.toInt() ?: 0
                    val configurationCollection = arrayListOf<ApplyEffectCtrl.EffectFeature>()
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.LIP_HEIGHT, defaultIntensity, applyEffectCtrl))
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.LIP_HEIGHT_UPPER, upperIntensity, applyEffectCtrl))
                    configurationCollection.add(createRetouchConfiguration(BeautyMode.LIP_HEIGHT_LOWER, lowerIntensity, applyEffectCtrl))
                    return ApplyEffectCtrl.AnyValidFeatureCollection(
                        configurationCollection
                    )
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {
                    makeupState.setLipHeightIntensity(effect.intensity?.toInt() ?: 0)
                    makeupState.setLipHeightUpperIntensity(effect.upperIntensity?.toInt() ?: 0)
                    makeupState.setLipHeightLowerIntensity(effect.lowerIntensity?.toInt() ?: 0)
                }
            },
            LIP_PEAK {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setLipPeakIntensity(effect.intensity!!.toInt())
                }
            },
            LIP_PLUMPER {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setLipPlumperIntensity(effect.intensity!!.toInt())
                }
            },
            LIP_WRINKLE {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    return getRetouchConfiguration(effect, applyEffectCtrl)
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setLipWrinkleIntensity(effect.intensity!!.toInt())
                }
            },
            SKIN_SMOOTHER {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {

                    // The intensity is an integer here, while prepare reads the same field as a
                    // float.
                    return applyEffectCtrl.SkinSmootherFeature(effect.intensity!!.toInt())
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setSkinSmootherIntensity(effect.intensity!!.toFloat())
                }
            },
            TEETH_WHITENER {
                override fun getConfiguration(
                    effect: EffectItem2,
                    applyEffectCtrl: ApplyEffectCtrl,
                ): ApplyEffectCtrl.EffectFeature {
                    val configuration = applyEffectCtrl.newConfiguration(BeautyMode.TEETH_WHITENER)
                    // The intensity is set on the holder before it becomes the payload.
                    val intensity: IntensityHolder = ZeroIntensity().apply {
                        setIntensity(effect.intensity!!.toInt())
                    }
                    return configuration.setPayload(intensity).build()
                }

                override fun prepare(
                    effect: EffectItem2,
                    makeupState: MakeupLookSettings
                ) {

                    makeupState.setTeethWhitenerIntensity(effect.intensity!!.toFloat())
                }
            };

            /**
             * The default path builds a configuration for the effect's own beauty mode and lets
             * setupParameters add extras. A type that overrides this skips that hook.
             */
            internal open fun getConfiguration(
                effect: EffectItem2,
                applyEffectCtrl: ApplyEffectCtrl,
            ): ApplyEffectCtrl.EffectFeature {
                val configuration = applyEffectCtrl.newConfiguration(effect.type.toBeautyMode())
                setupParameters(effect, configuration)
                return configuration.build()
            }

            // No extra parameters unless a type overrides this.
            internal open fun setupParameters(
                effect: EffectItem2,
                builder: ApplyEffectCtrl.EffectConfig.EffectConfigBuilder
            ) {

            }

            // No extra parameters unless a type overrides this.
            internal open fun setupParameters(
                effect: EffectItem2,
                builder: ApplyEffectCtrl.ConfigurationBuilder
            ) {

            }

            /**
             * Every type must write its values into makeupState. LOOK always throws here.
             */
            abstract fun prepare(effect: EffectItem2, makeupState: MakeupLookSettings)
        }

        /**
         * Every field defaults to null, so a field missing from the JSON stays null and readers
         * must check for it.
         */
        @Gsonlizable
        class EffectTestConfig {
            val testVideoZipUrl: String? = null
            val testImageZipUrl: String? = null
            val videoStep: Int? = null
            val uploadResultUrl: String? = null
            val testCases: List<TestCase>? = null
        }

        @Gsonlizable
        class TestCase {
            val testId: String? = null
            val effects: List<EffectItem2>? = null
        }

        @Gsonlizable
        class EffectTestResult {
            /**
             * A result that is never updated reports "Failure".
             */
            var applyEffectStatus: String = "Failure"
            var throwable : String? = null
            var outputImageName: String? = null
            var testCase: TestCase? = null
        }

    }
}
