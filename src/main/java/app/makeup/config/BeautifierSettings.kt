/*
 * Holds one set of beautifier and makeup choices and pushes them into a UIVenusPipelineSettings
 * object. Nullable members act as opt-in switches. applyToPipeline forwards each non-null
 * intensity through its matching setter and each non-null nested config through that config's own
 * method, and makes no call for null members. The two plain Boolean members are the exception and
 * are written on every apply. The copy constructor builds new nested config objects and copies
 * scalar values. The eyebrowConfig setter ties eyebrowConfig to eyebrowModeOnly, which fixes the
 * order of two assignments there.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

/**
 * Beautifier settings.
 *
 * It's serializable to JSON.
 * Almost all members in this class are nullable. A non-null member means we want to apply this setting
 * to VenusPipeline. A null member means we ignore this setting.
 *
 */
@Gsonlizable
class BeautifierSettings {
    /********** Skin feature **********/
    var darkCircleRemovalIntensity: Int? = null
    /**
     * Like every Int? intensity in this class, null means applyToPipeline skips the setter. Any
     * non-null value is sent, zero included, so 0 and unset are not the same thing.
     */
    var rednessRemovalIntensity: Int? = null
    var unevenSkintoneIntensity: Int? = null
    var poreRemovalIntensity: Int? = null

    /********** Smile feature **********/
    var smileIntensity: Int? = null

    /********** Mouth feature **********/
    var mouthSizeIntensity: Int? = null
    /**
     * Size, width, height and the upper and lower height parts are separate members, and each
     * non-null one gets its own setter call. Setting several sends several values, in the order
     * they appear in applyToPipeline.
     */
    var mouthWidthIntensity: Int? = null
    var mouthHeightIntensity: Int? = null
    var mouthHeightUpperIntensity: Int? = null
    var mouthHeightLowerIntensity: Int? = null
    var lipPeakIntensity: Int? = null
    var lipPlumperIntensity: Int? = null
    var lipWrinkleIntensity: Int? = null
    /**
     * This member is not nullable, unlike its neighbours. It defaults to false and applyToPipeline
     * always sends it, so even a fresh instance writes false to the pipeline.
     */
    var isMouthOpenConfig: Boolean = false

    /********** Wrinkle Feature **********/
    var foreheadLinesIntensity: Int? = null
    var eyeWrinkleIntensity: Int? = null
    var nasolabialIntensity: Int? = null

    /********** Blush **********/
    var blushConfig: BlushConfig? = null

    /********** Face reshape **********/
    var faceReshapeIntensity: Int? = null
    /**
     * The whole-face, left and right variants are independent. If all three are set,
     * applyToPipeline sends three values in the order whole, left, right.
     */
    var faceReshapeLeftIntensity: Int? = null
    var faceReshapeRightIntensity: Int? = null
    var chinReshapeIntensity: Int? = null
    /**
     * Same pattern as the face reshape trio: plain, left and right are forwarded separately, in
     * that order.
     */
    var chinReshapeLeftIntensity: Int? = null
    var chinReshapeRightIntensity: Int? = null
    var chinLengthIntensity: Int? = null
    var faceWidthIntensity: Int? = null
    var appleCheekIntensity: Int? = null
    var cheekbonesIntensity: Int? = null
    var jawIntensity: Int? = null
    var foreheadIntensity: Int? = null

    /********** Blend skin **********/
    var enableAutoSpotRemoval: Boolean? = null
    var antiShineIntensity: Int? = null
    var skinSmoothIntensity: Int? = null

    /********** Foundation **********/
    var foundationConfig: FoundationConfig? = null

    /********** Nose **********/
    var noseEnhancementIntensity: Int? = null
    var noseLengthIntensity: Int? = null
    var noseSizeIntensity: Int? = null
    var noseBridgeIntensity: Int? = null
    var noseTipIntensity: Int? = null
    var noseWingIntensity: Int? = null
    var noseTipWidthIntensity: Int? = null

    /********** Concealer **********/
    var concealerConfig: ConcealerConfig? = null

    /********** Teeth Whitening **********/
    var teethWhiteningConfig: TeethWhiteningConfig? = null

    /********** Hair dye **********/
    var peltaRelConfig: PeltaRelConfig? = null
    var peltaRelAgingIntensity: Int? = null

    /********** Eye contact **********/
    var almeZaConfig: AlmeZaConfig? = null

    /********** Single color lipstick **********/
    var oneColorLipstickConfig: OneColorLipstickConfig? = null

    /********** Two colors lipstick **********/
    var twoColorsLipstickConfig: TwoColorsLipstickConfig? = null

    /********** Eyeshadow **********/
    var eyeshadowConfig: EyeshadowConfig? = null
    /**
     * Both eyeshadow tattoo sides share one type and are told apart only by the Boolean passed
     * when they are applied.
     */
    var eyeshadowTattooLeftConfig: EyeshadowTattooExtConfig? = null
    var eyeshadowTattooRightConfig: EyeshadowTattooExtConfig? = null

    /********* Eyeliner **********/
    var eyelinerConfig: EyelinerConfig? = null
    var eyelinerTattooLeftConfig: TattooConfig? = null
    var eyelinerTattooRightConfig: TattooConfig? = null

    /********** Eyelash **********/
    var eyelashConfig: EyelashConfig? = null
    /**
     * These are four instances of one type, distinguished only by the two Boolean arguments they
     * receive in applyToPipeline.
     */
    var eyelashTattooLeftUpperConfig: TattooBlendConfig? = null
    var eyelashTattooLeftLowerConfig: TattooBlendConfig? = null
    var eyelashTattooRightUpperConfig: TattooBlendConfig? = null
    var eyelashTattooRightLowerConfig: TattooBlendConfig? = null

    /********** Eye reshape **********/
    var eyeEnlargeIntensity: Int? = null
    /**
     * Both-eye, left and right enlargement are independent members, each forwarded only when
     * non-null.
     */
    var eyeEnlargeLeftIntensity: Int? = null
    var eyeEnlargeRightIntensity: Int? = null
    var eyeBagRemovalIntensity: Int? = null
    /**
     * This is a nullable Boolean. Null skips the setter, while false is sent and so actively
     * switches the option off.
     */
    var enableRedEyeRemoval: Boolean? = null
    var eyeWidthIntensity: Int? = null
    var eyeHeightIntensity: Int? = null
    var eyeDistanceIntensity: Int? = null
    var eyeSlantIntensity: Int? = null
    var sparkleEyeIntensity: Int? = null
    var doubleEyelidConfig: DoubleEyelidConfig? = null

    /********** Eyebrow **********/
    var eyebrowConfig: EyebrowConfig? = null
        set(value) {
            // The backing field is written before the reset below. The reset runs on every
            // assignment, including null and reassigning the same object, so any code that sets
            // both must assign eyebrowModeOnly after eyebrowConfig.
            field = value
            // A new eyebrow config clears the previously set mode
            eyebrowModeOnly = null
        }
    /**
     * Left and right eyebrow tattoos share one type and differ only in the Boolean given to
     * applyTattoo.
     */
    var eyebrowTattooLeftConfig: TattooOverlayConfig? = null
    var eyebrowTattooRightConfig: TattooOverlayConfig? = null
    /**
     * Consumed only as the second argument of eyebrowConfig.applyToSettings, where it may be null.
     * With eyebrowConfig null that call is skipped, so this value then has no effect in
     * applyToPipeline.
     */
    var eyebrowModeOnly: Int? = null

    /********** Face Contour :: Widget **********/
    var faceWidgetConfig: FaceWidgetConfig? = null

    /********** Face Contour :: Pattern **********/
    var faceContourPatternConfig: FaceContourPatternConfig? = null

    /********** Face Art **********/
    var faceArtConfig: FaceArtConfig? = null
    /**
     * Applied right after faceArtConfig, each through its own type's apply method.
     */
    var faceArtLayer2Config: FaceArtLayer2Config? = null

    /********** Wig **********/
    var wigConfig: WigConfig? = null

    /**
     * Non-nullable with a default of false, so it is always sent. applyToPipeline writes it after
     * the eyebrow configs and before peltaRelConfig and wigConfig.
     */
    var inputEditPointValid: Boolean = false

    /**
     * Applied first in applyToPipeline, ahead of every feature setting, and copied first in the
     * copy constructor.
     */
    var faceDataConfig: FaceDataConfig? = null

    /**
     * Walks the members in a fixed order and calls into venusPipelineSetting for each one that is
     * set. It returns nothing and makes no call for a null member, so a settings object reused
     * across calls keeps earlier values unless a later call overwrites them. Example: an instance
     * from the empty constructor with only smileIntensity = 40 makes three direct calls:
     * setIsMouthOpenConfig(false), setSmileIntensity(40) and setInputEditPointValid(false).
     */
    fun applyToPipeline(venusPipelineSetting: UIVenusPipelineSettings) {
        faceDataConfig?.applyTo(venusPipelineSetting)
        venusPipelineSetting.setIsMouthOpenConfig(isMouthOpenConfig)
        // Each call here resolves to a member apply of the config type that takes the settings
        // object, not Kotlin's scope function apply, which expects a lambda.
        teethWhiteningConfig?.apply(venusPipelineSetting)
        oneColorLipstickConfig?.apply(venusPipelineSetting)
        // The config types use different method names (apply, applyTo, applyToSettings,
        // applyTattoo), so a new member must use whichever name its own type declares.
        twoColorsLipstickConfig?.applyTo(venusPipelineSetting)
        smileIntensity?.let { venusPipelineSetting.setSmileIntensity(it) }
        darkCircleRemovalIntensity?.let { venusPipelineSetting.setDarkCircleRemovalIntensity(it) }
        rednessRemovalIntensity?.let { venusPipelineSetting.setRednessRemovalIntensity(it) }
        unevenSkintoneIntensity?.let { venusPipelineSetting.setUnevenSkintoneIntensity(it) }
        poreRemovalIntensity?.let { venusPipelineSetting.setPoreRemovalIntensity(it) }
        foreheadLinesIntensity?.let { venusPipelineSetting.setForeheadLinesIntensity(it) }
        eyeWrinkleIntensity?.let { venusPipelineSetting.setEyeWrinkleIntensity(it) }
        nasolabialIntensity?.let { venusPipelineSetting.setNasolabialIntensity(it) }
        mouthSizeIntensity?.let { venusPipelineSetting.setMouthSizeIntensity(it) }
        mouthWidthIntensity?.let { venusPipelineSetting.setMouthWidthIntensity(it) }
        mouthHeightIntensity?.let { venusPipelineSetting.setMouthHeightIntensity(it) }
        mouthHeightUpperIntensity?.let { venusPipelineSetting.setMouthHeightUpperIntensity(it) }
        mouthHeightLowerIntensity?.let { venusPipelineSetting.setMouthHeightLowerIntensity(it) }
        lipPeakIntensity?.let { venusPipelineSetting.setLipPeakIntensity(it) }
        // lipPlumperIntensity is forwarded through setLipsIntensity, not a setter named after the
        // field, so search for that name when tracing the value.
        lipPlumperIntensity?.let { venusPipelineSetting.setLipsIntensity(it) }
        lipWrinkleIntensity?.let { venusPipelineSetting.setLipWrinkleIntensity(it) }
        // Blush and the face contour pattern are applied between the lip settings and the face
        // reshape intensities.
        blushConfig?.applyToSettings(venusPipelineSetting)
        faceContourPatternConfig?.applyTo(venusPipelineSetting)
        faceReshapeIntensity?.let { venusPipelineSetting.setFaceReshapeIntensity(it) }
        faceReshapeLeftIntensity?.let { venusPipelineSetting.setFaceReshapeLeftIntensity(it) }
        faceReshapeRightIntensity?.let { venusPipelineSetting.setFaceReshapeRightIntensity(it) }
        chinReshapeIntensity?.let { venusPipelineSetting.setChinReshapeIntensity(it) }
        chinReshapeLeftIntensity?.let { venusPipelineSetting.setChinReshapeLeftIntensity(it) }
        chinReshapeRightIntensity?.let { venusPipelineSetting.setChinReshapeRightIntensity(it) }
        chinLengthIntensity?.let { venusPipelineSetting.setChinLengthIntensity(it) }
        faceWidthIntensity?.let { venusPipelineSetting.setFaceWidthIntensity(it) }
        appleCheekIntensity?.let { venusPipelineSetting.setAppleCheekIntensity(it) }
        cheekbonesIntensity?.let { venusPipelineSetting.setCheekbonesIntensity(it) }
        jawIntensity?.let { venusPipelineSetting.setJawIntensity(it) }
        foreheadIntensity?.let { venusPipelineSetting.setForeheadIntensity(it) }
        // This Boolean? behaves like enableRedEyeRemoval: null skips the call, and false is sent.
        enableAutoSpotRemoval?.let { venusPipelineSetting.setEnableAutoSpotRemoval(it) }
        antiShineIntensity?.let { venusPipelineSetting.setAntiShineIntensity(it) }
        skinSmoothIntensity?.let { venusPipelineSetting.setSkinSmoothIntensity(it) }
        // The foundation config goes in after the blend-skin values and before the nose
        // intensities.
        foundationConfig?.applyToSettings(venusPipelineSetting)
        noseEnhancementIntensity?.let { venusPipelineSetting.setNoseEnhancementIntensity(it) }
        noseLengthIntensity?.let { venusPipelineSetting.setNoseLengthIntensity(it) }
        noseSizeIntensity?.let { venusPipelineSetting.setNoseSizeIntensity(it) }
        noseBridgeIntensity?.let { venusPipelineSetting.setNoseBridgeIntensity(it) }
        noseTipIntensity?.let { venusPipelineSetting.setNoseTipIntensity(it) }
        noseWingIntensity?.let { venusPipelineSetting.setNoseWingIntensity(it) }
        noseTipWidthIntensity?.let { venusPipelineSetting.setNoseTipWidthIntensity(it) }
        concealerConfig?.applyToSettings(venusPipelineSetting)
        faceArtConfig?.apply(venusPipelineSetting)
        faceArtLayer2Config?.apply(venusPipelineSetting)
        faceWidgetConfig?.applyToSettings(venusPipelineSetting)
        eyeshadowConfig?.apply(venusPipelineSetting)
        // true marks the left instance and false the right one. Swapping these arguments would
        // swap the sides.
        eyeshadowTattooLeftConfig?.applyToSettings(venusPipelineSetting, true)
        eyeshadowTattooRightConfig?.applyToSettings(venusPipelineSetting, false)
        almeZaConfig?.applyToSettings(venusPipelineSetting)
        eyelinerConfig?.applyToSettings(venusPipelineSetting)
        // Same left/right convention: true for left, false for right.
        eyelinerTattooLeftConfig?.apply(venusPipelineSetting, true)
        eyelinerTattooRightConfig?.apply(venusPipelineSetting, false)
        eyelashConfig?.applyToSettings(venusPipelineSetting)
        // The first Boolean selects left (true) or right, and the second selects upper (true) or
        // lower. This instance gets (true, true), and the right lower one below gets (false,
        // false).
        eyelashTattooLeftUpperConfig?.applyTattoo(venusPipelineSetting, true, true)
        eyelashTattooLeftLowerConfig?.applyTattoo(venusPipelineSetting, true, false)
        eyelashTattooRightUpperConfig?.applyTattoo(venusPipelineSetting, false, true)
        eyelashTattooRightLowerConfig?.applyTattoo(venusPipelineSetting, false, false)
        eyeEnlargeIntensity?.let { venusPipelineSetting.setEyeEnlargeIntensity(it) }
        eyeEnlargeLeftIntensity?.let { venusPipelineSetting.setEyeEnlargeLeftIntensity(it) }
        eyeEnlargeRightIntensity?.let { venusPipelineSetting.setEyeEnlargeRightIntensity(it) }
        eyeBagRemovalIntensity?.let { venusPipelineSetting.setEyeBagRemovalIntensity(it) }
        enableRedEyeRemoval?.let { venusPipelineSetting.setEnableRedEyeRemoval(it) }
        eyeWidthIntensity?.let { venusPipelineSetting.setEyeWidthIntensity(it) }
        eyeHeightIntensity?.let { venusPipelineSetting.setEyeHeightIntensity(it) }
        eyeDistanceIntensity?.let { venusPipelineSetting.setEyeDistanceIntensity(it) }
        eyeSlantIntensity?.let { venusPipelineSetting.setEyeSlantIntensity(it) }
        sparkleEyeIntensity?.let { venusPipelineSetting.setSparkleEyeIntensity(it) }
        doubleEyelidConfig?.apply(venusPipelineSetting)
        // Passes eyebrowModeOnly as it stands, possibly null. Because the setter clears it, the
        // value here is only the mode set after the latest eyebrowConfig assignment.
        eyebrowConfig?.applyToSettings(venusPipelineSetting, eyebrowModeOnly)
        // true for the left eyebrow tattoo, false for the right.
        eyebrowTattooLeftConfig?.applyTattoo(venusPipelineSetting, true)
        eyebrowTattooRightConfig?.applyTattoo(venusPipelineSetting, false)
        // Sent unconditionally, like setIsMouthOpenConfig near the top.
        venusPipelineSetting.setInputEditPointValid(inputEditPointValid)
        peltaRelConfig?.applyToSettings(venusPipelineSetting)
        // The wig config is the last call of the sequence.
        wigConfig?.applyTo(venusPipelineSetting)
    }

    /**
     * Leaves every member at its initializer: all nullable members null and both Booleans false.
     * applyToPipeline on such an instance therefore only sends the two Boolean flags.
     */
    constructor()

    /** Copy constructor */
    constructor(beautifierSettingConfig: BeautifierSettings) {
        // Each nested config is rebuilt with its type's constructor that takes the source
        // instance, so the copy holds new config objects, and reassigning one on either side
        // leaves the other alone. A null source member stays null through ?.run.
        faceDataConfig = beautifierSettingConfig.faceDataConfig?.run { FaceDataConfig(this) }

        isMouthOpenConfig = beautifierSettingConfig.isMouthOpenConfig

        teethWhiteningConfig = beautifierSettingConfig.teethWhiteningConfig?.run { TeethWhiteningConfig(this) }

        oneColorLipstickConfig = beautifierSettingConfig.oneColorLipstickConfig?.run { OneColorLipstickConfig(this) }

        twoColorsLipstickConfig = beautifierSettingConfig.twoColorsLipstickConfig?.run { TwoColorsLipstickConfig(this) }

        // Int? and Boolean? values are assigned directly. Their boxed values cannot be changed, so
        // no later edit on one side reaches the other through them.
        smileIntensity = beautifierSettingConfig.smileIntensity

        darkCircleRemovalIntensity = beautifierSettingConfig.darkCircleRemovalIntensity

        rednessRemovalIntensity = beautifierSettingConfig.rednessRemovalIntensity

        unevenSkintoneIntensity = beautifierSettingConfig.unevenSkintoneIntensity

        poreRemovalIntensity = beautifierSettingConfig.poreRemovalIntensity

        mouthSizeIntensity = beautifierSettingConfig.mouthSizeIntensity

        mouthWidthIntensity = beautifierSettingConfig.mouthWidthIntensity

        mouthHeightIntensity = beautifierSettingConfig.mouthHeightIntensity

        mouthHeightUpperIntensity = beautifierSettingConfig.mouthHeightUpperIntensity

        mouthHeightLowerIntensity = beautifierSettingConfig.mouthHeightLowerIntensity

        lipPeakIntensity = beautifierSettingConfig.lipPeakIntensity

        lipPlumperIntensity = beautifierSettingConfig.lipPlumperIntensity

        lipWrinkleIntensity = beautifierSettingConfig.lipWrinkleIntensity

        foreheadLinesIntensity = beautifierSettingConfig.foreheadLinesIntensity

        eyeWrinkleIntensity = beautifierSettingConfig.eyeWrinkleIntensity

        nasolabialIntensity = beautifierSettingConfig.nasolabialIntensity

        // Blush and the contour pattern follow the same rebuild-or-null pattern as the configs
        // above.
        blushConfig = beautifierSettingConfig.blushConfig?.run { BlushConfig(this) }

        faceContourPatternConfig = beautifierSettingConfig.faceContourPatternConfig?.run { FaceContourPatternConfig(this) }

        faceReshapeIntensity = beautifierSettingConfig.faceReshapeIntensity

        faceReshapeLeftIntensity = beautifierSettingConfig.faceReshapeLeftIntensity

        faceReshapeRightIntensity = beautifierSettingConfig.faceReshapeRightIntensity

        chinReshapeIntensity = beautifierSettingConfig.chinReshapeIntensity

        chinReshapeLeftIntensity = beautifierSettingConfig.chinReshapeLeftIntensity

        chinReshapeRightIntensity = beautifierSettingConfig.chinReshapeRightIntensity

        chinLengthIntensity = beautifierSettingConfig.chinLengthIntensity

        faceWidthIntensity = beautifierSettingConfig.faceWidthIntensity

        appleCheekIntensity = beautifierSettingConfig.appleCheekIntensity

        cheekbonesIntensity = beautifierSettingConfig.cheekbonesIntensity

        jawIntensity = beautifierSettingConfig.jawIntensity

        foreheadIntensity = beautifierSettingConfig.foreheadIntensity

        enableAutoSpotRemoval = beautifierSettingConfig.enableAutoSpotRemoval

        antiShineIntensity = beautifierSettingConfig.antiShineIntensity

        skinSmoothIntensity = beautifierSettingConfig.skinSmoothIntensity

        foundationConfig = beautifierSettingConfig.foundationConfig?.run { FoundationConfig(this) }

        noseEnhancementIntensity = beautifierSettingConfig.noseEnhancementIntensity

        noseLengthIntensity = beautifierSettingConfig.noseLengthIntensity

        noseSizeIntensity = beautifierSettingConfig.noseSizeIntensity

        noseBridgeIntensity = beautifierSettingConfig.noseBridgeIntensity

        noseTipIntensity = beautifierSettingConfig.noseTipIntensity

        noseWingIntensity = beautifierSettingConfig.noseWingIntensity

        noseTipWidthIntensity = beautifierSettingConfig.noseTipWidthIntensity

        concealerConfig = beautifierSettingConfig.concealerConfig?.run { ConcealerConfig(this) }

        faceArtConfig = beautifierSettingConfig.faceArtConfig?.run { FaceArtConfig(this) }

        faceArtLayer2Config = beautifierSettingConfig.faceArtLayer2Config?.run { FaceArtLayer2Config(this) }

        faceWidgetConfig = beautifierSettingConfig.faceWidgetConfig?.run { FaceWidgetConfig(this) }

        eyeshadowConfig = beautifierSettingConfig.eyeshadowConfig?.run { EyeshadowConfig(this) }

        // Left and right eyeshadow tattoos are copied into two separate new objects, keeping their
        // sides.
        eyeshadowTattooLeftConfig = beautifierSettingConfig.eyeshadowTattooLeftConfig?.run { EyeshadowTattooExtConfig(this) }

        eyeshadowTattooRightConfig = beautifierSettingConfig.eyeshadowTattooRightConfig?.run { EyeshadowTattooExtConfig(this) }

        almeZaConfig = beautifierSettingConfig.almeZaConfig?.run { AlmeZaConfig(this) }

        eyelinerConfig = beautifierSettingConfig.eyelinerConfig?.run { EyelinerConfig(this) }

        eyelinerTattooLeftConfig = beautifierSettingConfig.eyelinerTattooLeftConfig?.run { TattooConfig(this) }

        eyelinerTattooRightConfig = beautifierSettingConfig.eyelinerTattooRightConfig?.run { TattooConfig(this) }

        eyelashConfig = beautifierSettingConfig.eyelashConfig?.run { EyelashConfig(this) }

        // Each of the four eyelash tattoo slots gets its own new object, so the copy never holds
        // one object in two slots.
        eyelashTattooLeftUpperConfig = beautifierSettingConfig.eyelashTattooLeftUpperConfig?.run { TattooBlendConfig(this) }

        eyelashTattooLeftLowerConfig = beautifierSettingConfig.eyelashTattooLeftLowerConfig?.run { TattooBlendConfig(this) }

        eyelashTattooRightUpperConfig = beautifierSettingConfig.eyelashTattooRightUpperConfig?.run { TattooBlendConfig(this) }

        eyelashTattooRightLowerConfig = beautifierSettingConfig.eyelashTattooRightLowerConfig?.run { TattooBlendConfig(this) }

        eyeEnlargeIntensity = beautifierSettingConfig.eyeEnlargeIntensity

        eyeEnlargeLeftIntensity = beautifierSettingConfig.eyeEnlargeLeftIntensity

        eyeEnlargeRightIntensity = beautifierSettingConfig.eyeEnlargeRightIntensity

        eyeBagRemovalIntensity = beautifierSettingConfig.eyeBagRemovalIntensity

        enableRedEyeRemoval = beautifierSettingConfig.enableRedEyeRemoval

        eyeWidthIntensity = beautifierSettingConfig.eyeWidthIntensity

        eyeHeightIntensity = beautifierSettingConfig.eyeHeightIntensity

        eyeDistanceIntensity = beautifierSettingConfig.eyeDistanceIntensity

        eyeSlantIntensity = beautifierSettingConfig.eyeSlantIntensity

        sparkleEyeIntensity = beautifierSettingConfig.sparkleEyeIntensity

        doubleEyelidConfig = beautifierSettingConfig.doubleEyelidConfig?.run { DoubleEyelidConfig(this) }

        // This assignment goes through the setter, so it also resets eyebrowModeOnly to null. That
        // is why the mode is copied on the next step and not earlier. Example: a source with mode
        // 2 keeps 2 in the copy only in this order, since an earlier copy would be wiped to null
        // here.
        eyebrowConfig = beautifierSettingConfig.eyebrowConfig?.run { EyebrowConfig(this) }

        eyebrowModeOnly = beautifierSettingConfig.eyebrowModeOnly

        eyebrowTattooLeftConfig = beautifierSettingConfig.eyebrowTattooLeftConfig?.run { TattooOverlayConfig(this) }

        eyebrowTattooRightConfig = beautifierSettingConfig.eyebrowTattooRightConfig?.run { TattooOverlayConfig(this) }

        // The non-nullable flag is copied as is, so a true in the source stays true.
        inputEditPointValid = beautifierSettingConfig.inputEditPointValid

        peltaRelConfig = beautifierSettingConfig.peltaRelConfig?.run { PeltaRelConfig(this) }

        peltaRelAgingIntensity = beautifierSettingConfig.peltaRelAgingIntensity

        // The wig config is rebuilt last, matching its place at the end of applyToPipeline.
        wigConfig = beautifierSettingConfig.wigConfig?.run { WigConfig(this) }
    }
}
