/*
 * Keeps one in-memory table of retouch intensities, keyed by the strings from getModeKey, and
 * drives the live camera's retouch effects from it. The table is read once from the live-retouch
 * JSON preference on first use, and all readers and writers share it. Its changes stay in memory
 * until saveIntensities, clearLiveRetouchIntensities or resetRetouch writes the preference. The
 * payload and effect builders turn a mode and an intensity into an EffectFeature for the camera's
 * effect controller. The mode helpers map side or part variants to their base mode and back, and
 * map modes to analytics features.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraHost
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.google.common.util.concurrent.FutureCallback
import com.google.gson.reflect.TypeToken
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.BeautyMode.*
import com.pf.ymk.model.YMKFeatures.EventFeature
import app.futures.FutureCallbacks
import java.util.LinkedList
import kotlin.jvm.JvmStatic
import app.util.StringUtils2
import json.GsonHelper
import app.makeup.background.IntensityHolder
import app.makeup.background.OffIntensity
import app.makeup.background.ZeroIntensity

object RetouchHelper {

    /**
     * Built on first access only, so later preference writes do not reload it within the process.
     * A blank stored JSON leaves the map empty. Otherwise every stored entry is copied in, for
     * example {"skin_smooth":40} gives getIntensity("skin_smooth") == 40.
     */
    val intensityMap: HashMap<String, Int> by lazy {
        HashMap<String, Int>().apply {
            val json: String = PreferenceHelper.getLiveRetouchValueJson()
            if (!StringUtils2.isEmpty(json)) {
                val type = object : TypeToken<HashMap<String, Int>>() {}.type
                val valueMap: HashMap<String, Int>? = GsonHelper.fromJson(json, type)
                putAll(valueMap!!)
            }
        }
    }

    /**
     * Holds the same modes, in the same order, that getModeKey and toEventFeature name explicitly.
     */
    @JvmStatic
    val retouchModeList: List<BeautyMode> by lazy {
        listOf(
            BeautyMode.SKIN_SMOOTHER,
            BeautyMode.TEETH_WHITENER,
            BeautyMode.FACE_RESHAPE,
            BeautyMode.FACE_RESHAPE_LEFT,
            BeautyMode.FACE_RESHAPE_RIGHT,
            BeautyMode.CHIN_RESHAPE,
            BeautyMode.CHIN_RESHAPE_LEFT,
            BeautyMode.CHIN_RESHAPE_RIGHT,
            BeautyMode.FACE_WIDTH,
            BeautyMode.FACE_CHEEKBONE,
            BeautyMode.CHIN_LENGTH,
            BeautyMode.FACE_JAW,
            BeautyMode.NOSE_SIZE,
            BeautyMode.NOSE_LENGTH,
            BeautyMode.NOSE_BRIDGE,
            BeautyMode.NOSE_TIP,
            BeautyMode.NOSE_WIDTH,
            BeautyMode.NOSE_WING,
            BeautyMode.LIP_SIZE,
            BeautyMode.LIP_HEIGHT,
            BeautyMode.LIP_HEIGHT_LOWER,
            BeautyMode.LIP_HEIGHT_UPPER,
            BeautyMode.LIP_WIDTH,
            BeautyMode.LIP_PEAK,
            BeautyMode.EYE_SIZE,
            BeautyMode.EYE_SIZE_LEFT,
            BeautyMode.EYE_SIZE_RIGHT,
            BeautyMode.EYE_HEIGHT,
            BeautyMode.EYE_WIDTH,
            BeautyMode.EYE_DISTANCE,
            BeautyMode.EYE_SLANT
        )
    }

    /**
     * Computed afresh on each read, so each caller gets a new list that holds either nothing or
     * the teeth-whitener key.
     */
    @JvmStatic
    val freeTrialKeys: ArrayList<String>
        get() {
            val keys = ArrayList<String>()
            if (PremiumFeatureFreeTrialUtils
                    .isFreeTrialActive(PremiumFeatureFreeTrialUtils.FreeTrialFeature.TEETH_WHITENER)
            ) {
                val value = intensityMap[getModeKey(BeautyMode.TEETH_WHITENER)]
                // A missing entry counts as "not switched off", so the key is added unless the
                // stored value is exactly 0.
                if (value == null || value != 0) {
                    keys.add(getModeKey(BeautyMode.TEETH_WHITENER))
                }
            }
            return keys
        }

    /**
     * Works on a copy, so the shared map keeps the live-mode entries while the result drops them.
     */
    @JvmStatic
    fun getNonLiveIntensityMap(): HashMap<String, Int> {
        val nonLiveIntensityMap = HashMap(intensityMap)
        for (key in LiveRetouchAdapter.getLiveModes()) {
            val modeKey = getModeKey(key)
            nonLiveIntensityMap.remove(modeKey)
        }
        return nonLiveIntensityMap
    }

    /**
     * Goes through getIntensity, so a mode with no entry counts as 0. For example, the map
     * {"skin_smooth":0} with no other live entries gives false.
     */
    @JvmStatic
    fun hasLiveRetouchIntensity() = LiveRetouchAdapter.getLiveModes().any {
        val key = getModeKey(it)
        val value = getIntensity(key)
        value != 0
    }

    /**
     * Does nothing unless at least one live mode holds a non-zero intensity.
     */
    @JvmStatic
    fun applyLiveRetouch(cameraCtrl: LiveCameraHost) {
        if (hasLiveRetouchIntensity()) {
            // Drops the live entries only from memory, without writing the preference.
            removeLiveRetouchIntensities()
            val ctrlStates = LinkedList<ApplyEffectCtrl.EffectFeature>()
            for (mode in LiveRetouchAdapter.getEffectModes()) {
                val payload = createDefaultPayload(mode)
                val applyEffectFeature = buildApplyEffect(cameraCtrl, mode, payload)
                ctrlStates.add(applyEffectFeature)
            }
            // Sends all effect modes as a single collection, each with a default payload of
            // intensity 0, rather than making one call per mode.
            cameraCtrl.liveCamCtrl.applyEffect(ApplyEffectCtrl.AnyValidFeatureCollection(ctrlStates))
        }
    }

    /**
     * Unlike clearLiveRetouchIntensities, this leaves the stored JSON untouched, so the preference
     * can still hold the removed values.
     */
    fun removeLiveRetouchIntensities() {
        for (mode in LiveRetouchAdapter.getLiveModes()) {
            intensityMap.remove(getModeKey(mode))
        }
    }

    @JvmStatic
    fun clearLiveRetouchIntensities() {
        for (mode in LiveRetouchAdapter.getLiveModes()) {
            val key = getModeKey(mode)
            intensityMap.remove(key)
        }
        // Writes the remaining non-live entries back, so only the live-mode values are dropped
        // from storage.
        PreferenceHelper.setLiveRetouchValueJson(GsonHelper.toJson(intensityMap))
    }

    /**
     * The result depends on the enum's declaration order, so adding or reordering BeautyMode
     * constants changes which modes match.
     */
    @JvmStatic
    fun isRetouchMode(beautyMode: BeautyMode): Boolean {
        // Matched by BeautyMode ordinal
        when (beautyMode.ordinal) {
            28, 29, 30, 31, 32, 33,
            55, 57, 56,
            46, 47, 48 -> return true
        }
        return false
    }

    /**
     * Empties the in-memory map and stores blank JSON, so the next process also starts with an
     * empty map. It then restores the camera's smoothing to 70 with the filter on, and saves those
     * same settings.
     */
    @JvmStatic
    fun resetRetouch(cameraCtrl: LiveCameraHost) {
        clearIntensities()
        cameraCtrl.liveCamCtrl.makeupCtrl
            .setSmoothLevel(70)
        cameraCtrl.liveCamCtrl.makeupCtrl.setFilterEnabled(true)
        PreferenceHelper.setLiveRetouchValueJson("")
        PreferenceHelper.setCameraSettingFilter(true)
        PreferenceHelper.setCameraSkinSmoothValue(70)
        PreferenceHelper.setCameraEyeEnlargerValue(0)
        PreferenceHelper.setCameraFaceReshaperValue(0)
    }

    /**
     * Any mode not named here falls to the else branch, so all such modes share one key and
     * therefore one slot in intensityMap.
     */
    @JvmStatic
    fun getModeKey(beautyMode: BeautyMode) = when (beautyMode) {
        BeautyMode.SKIN_SMOOTHER -> "skin_smooth"
        BeautyMode.TEETH_WHITENER -> "whiten_teeth"
        BeautyMode.FACE_RESHAPE -> "face_reshaper"
        BeautyMode.FACE_RESHAPE_LEFT -> "face_reshape_left"
        BeautyMode.FACE_RESHAPE_RIGHT -> "face_reshape_right"
        BeautyMode.CHIN_RESHAPE -> "chin_reshape"
        BeautyMode.CHIN_RESHAPE_LEFT -> "chin_reshape_left"
        BeautyMode.CHIN_RESHAPE_RIGHT -> "chin_reshape_right"
        BeautyMode.FACE_WIDTH -> "face_width"
        BeautyMode.FACE_CHEEKBONE -> "cheekbone"
        BeautyMode.CHIN_LENGTH -> "chin_length"
        BeautyMode.FACE_JAW -> "jaw"
        BeautyMode.NOSE_SIZE -> "nose_size"
        BeautyMode.NOSE_LENGTH -> "nose_length"
        BeautyMode.NOSE_BRIDGE -> "nose_bridge"
        BeautyMode.NOSE_TIP -> "nose_tip"
        BeautyMode.NOSE_WIDTH -> "nose_width"
        BeautyMode.NOSE_WING -> "nose_wing"
        BeautyMode.LIP_SIZE -> "lip_size"
        BeautyMode.LIP_HEIGHT -> "lip_height"
        BeautyMode.LIP_HEIGHT_LOWER -> "lip_height_lower"
        BeautyMode.LIP_HEIGHT_UPPER -> "lip_height_upper"
        BeautyMode.LIP_WIDTH -> "lip_width"
        BeautyMode.LIP_PEAK -> "lip_peak"
        BeautyMode.EYE_SIZE -> "eye_enlarge"
        BeautyMode.EYE_SIZE_LEFT -> "eye_size_left"
        BeautyMode.EYE_SIZE_RIGHT -> "eye_size_right"
        BeautyMode.EYE_HEIGHT -> "eye_height"
        BeautyMode.EYE_WIDTH -> "eye_width"
        BeautyMode.EYE_DISTANCE -> "eye_distance"
        BeautyMode.EYE_SLANT -> "eye_slant"
        else -> ""
    }

    /**
     * For the live camera the saved JSON leaves out live-mode entries, so those intensities are
     * not restored on the next load.
     */
    @JvmStatic
    fun saveIntensities(isLiveCam: Boolean) {
        if (isLiveCam) {
            PreferenceHelper.setLiveRetouchValueJson(GsonHelper.toJson(getNonLiveIntensityMap()))
        } else {
            PreferenceHelper.setLiveRetouchValueJson(GsonHelper.toJson(intensityMap))
        }
    }

    /**
     * A missing key reads as 0, so "never set" and "set to 0" look the same to callers.
     */
    @JvmStatic
    fun getIntensity(key: String): Int {
        val value = intensityMap[key]
        return value ?: 0
    }

    @JvmStatic
    fun clearIntensities() {
        intensityMap.clear()
    }

    /**
     * Changes memory only. Call saveIntensities to make the value persist.
     */
    @JvmStatic
    fun putIntensity(key: String, intensity: Int) {
        intensityMap[key] = intensity
    }

    /**
     * TEETH_WHITENER gets a ZeroIntensity holder, and every other mode gets OffIntensityDefault.
     */
    fun newPayload(beautyMode: BeautyMode): IntensityHolder = when (beautyMode) {
        BeautyMode.TEETH_WHITENER -> ZeroIntensity()
        else -> OffIntensity.OffIntensityDefault()
    }

    /**
     * Picks the same holder types as newPayload, but always forces the intensity to 0.
     */
    fun createDefaultPayload(beautyMode: BeautyMode): IntensityHolder = when (beautyMode) {
        BeautyMode.TEETH_WHITENER -> ZeroIntensity()
        else -> OffIntensity.OffIntensityDefault()
    }.apply { intensity = 0 }

    /**
     * For example, createPayload(35, TEETH_WHITENER) returns a ZeroIntensity whose intensity is
     * 35.
     */
    fun createPayload(intensity: Int, currentBeautyMode: BeautyMode): IntensityHolder {
        Log.debug(
            "RetouchHelper",
            "createPayload(): currentBeautyMode = $currentBeautyMode, input intensity = $intensity"
        )
        val payload = newPayload(currentBeautyMode)
        payload.intensity = intensity
        return payload
    }

    /**
     * Requests a new configuration for the mode from the camera's effect controller and puts the
     * one payload on all of its targets.
     */
    fun buildApplyEffect(
        cameraCtrl: LiveCameraHost,
        beautyMode: BeautyMode,
        payload: IntensityHolder
    ): ApplyEffectCtrl.EffectFeature =
        cameraCtrl.liveCamCtrl.applyEffectCtrl.newConfiguration(beautyMode).setPayloadForAll(payload).build()

    /**
     * Returns without waiting for the result. The effect is applied through the returned future,
     * and intensityMap is not updated here.
     */
    @JvmStatic
    fun applyPayload(cameraCtrl: LiveCameraHost, beautyMode: BeautyMode, payload: IntensityHolder) {
        val applyEffectFeature = buildApplyEffect(cameraCtrl, beautyMode, payload)
        FutureCallbacks.addCallback(cameraCtrl.liveCamCtrl.applyEffect(applyEffectFeature), object : FutureCallback<ApplyEffectCtrl.EffectFeature> {
                override fun onSuccess(result: ApplyEffectCtrl.EffectFeature?) {
                }

                // A failure is only logged. No retry or rollback follows.
                override fun onFailure(t: Throwable) {
                    Log.errorThrowable("RetouchHelper", "applyPayload(): fail", t)
                }
            })
    }

    /** The feature analytics events name for a mode (its side or part variants count as the mode). */
    @JvmStatic
    fun getEventFeature(beautyMode: BeautyMode): EventFeature = getBaseMode(beautyMode).eventFeature

    /**
     * For example, EYE_SIZE_RIGHT returns EYE_SIZE. Modes without side or part variants are
     * returned unchanged.
     */
    fun getBaseMode(detailBeautyMode: BeautyMode): BeautyMode = when (detailBeautyMode) {
        FACE_RESHAPE_LEFT, FACE_RESHAPE_RIGHT -> FACE_RESHAPE
        CHIN_RESHAPE_LEFT, CHIN_RESHAPE_RIGHT -> CHIN_RESHAPE
        LIP_HEIGHT_LOWER, LIP_HEIGHT_UPPER -> LIP_HEIGHT
        EYE_SIZE_LEFT, EYE_SIZE_RIGHT -> EYE_SIZE
        else -> detailBeautyMode
    }

    /**
     * Normalises first, so either side of a pair gives the same answer. For LIP_HEIGHT the "left"
     * slot is the upper lip. Modes without variants give UNDEFINED.
     */
    fun getLeftDetailMode(beautyMode: BeautyMode): BeautyMode {
        val baseMode = getBaseMode(beautyMode)
        return when (baseMode) {
            FACE_RESHAPE -> FACE_RESHAPE_LEFT
            CHIN_RESHAPE -> CHIN_RESHAPE_LEFT
            LIP_HEIGHT -> LIP_HEIGHT_UPPER
            EYE_SIZE -> EYE_SIZE_LEFT
            else -> UNDEFINED
        }
    }

    /**
     * For LIP_HEIGHT the "right" slot is the lower lip. Modes without variants give UNDEFINED.
     */
    fun getRightDetailMode(beautyMode: BeautyMode): BeautyMode {
        val baseMode = getBaseMode(beautyMode)
        return when (baseMode) {
            FACE_RESHAPE -> FACE_RESHAPE_RIGHT
            CHIN_RESHAPE -> CHIN_RESHAPE_RIGHT
            LIP_HEIGHT -> LIP_HEIGHT_LOWER
            EYE_SIZE -> EYE_SIZE_RIGHT
            else -> UNDEFINED
        }
    }

    /**
     * For example, LEFT with CHIN_RESHAPE_RIGHT resolves to the base CHIN_RESHAPE and then to
     * CHIN_RESHAPE_LEFT. Any button other than LEFT or RIGHT returns the base mode.
     */
    fun getDetailMode(detail: LiveRetouchPanel.DetailButton, currentBeautyMode: BeautyMode): BeautyMode {
        val baseMode = getBaseMode(currentBeautyMode)
        return when (detail) {
            LiveRetouchPanel.DetailButton.LEFT -> getLeftDetailMode(baseMode)
            LiveRetouchPanel.DetailButton.RIGHT -> getRightDetailMode(baseMode)
            else -> baseMode
        }
    }

    /**
     * Unlike getEventFeature, this keeps the side and part variants distinct. Modes not listed
     * report FaceReshaper.
     */
    fun toEventFeature(beautyMode: BeautyMode): EventFeature =
        when (beautyMode) {
            SKIN_SMOOTHER -> EventFeature.SkinSmoothener
            TEETH_WHITENER -> EventFeature.TeethWhitener
            FACE_RESHAPE -> EventFeature.FaceReshaper
            FACE_RESHAPE_LEFT -> EventFeature.FaceReshaperLeft
            FACE_RESHAPE_RIGHT -> EventFeature.FaceReshaperRight
            CHIN_RESHAPE -> EventFeature.ChinReshaper
            CHIN_RESHAPE_LEFT -> EventFeature.ChinReshaperLeft
            CHIN_RESHAPE_RIGHT -> EventFeature.ChinReshaperRight
            FACE_WIDTH -> EventFeature.FaceWidth
            FACE_CHEEKBONE -> EventFeature.FaceCheekbone
            CHIN_LENGTH -> EventFeature.ChinLength
            FACE_JAW -> EventFeature.FaceJaw
            NOSE_SIZE -> EventFeature.NoseSize
            NOSE_LENGTH -> EventFeature.NoseLength
            NOSE_BRIDGE -> EventFeature.NoseBridge
            NOSE_TIP -> EventFeature.NoseTip
            NOSE_WIDTH -> EventFeature.NoseWidth
            NOSE_WING -> EventFeature.NoseWing
            LIP_SIZE -> EventFeature.LipReshape
            LIP_HEIGHT -> EventFeature.LipHeight
            LIP_HEIGHT_LOWER -> EventFeature.LipHeightLower
            LIP_HEIGHT_UPPER -> EventFeature.LipHeightUpper
            LIP_WIDTH -> EventFeature.LipWidth
            LIP_PEAK -> EventFeature.LipPeak
            EYE_SIZE -> EventFeature.EyeEnlarger
            EYE_SIZE_LEFT -> EventFeature.EyeLeft
            EYE_SIZE_RIGHT -> EventFeature.EyeRight
            EYE_HEIGHT -> EventFeature.EyeHeight
            EYE_WIDTH -> EventFeature.EyeWidth
            EYE_DISTANCE -> EventFeature.EyeDistance
            EYE_SLANT -> EventFeature.EyeAngle
            else -> EventFeature.FaceReshaper
        }
}
