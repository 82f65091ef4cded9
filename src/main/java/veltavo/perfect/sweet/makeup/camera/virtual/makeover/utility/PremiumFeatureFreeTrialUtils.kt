package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility

import com.pf.ymk.model.BeautyMode
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import app.util.PreferencesWrapper
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Free trials of premium features: how many times each was used (kept as text, as the cloud and
 * the counters read it), how many the cloud settings allow, and whether a feature's trial is
 * running. Listeners hear every change of a use count.
 */
object PremiumFeatureFreeTrialUtils {

    /** A premium feature with a free trial: its preference key and the id premium states list. */
    enum class FreeTrialFeature(private val key: String, private val featureId: String) {
        SHINE("free_trial_shine", "shine_removal"),
        TEETH_WHITENER("free_trial_teeth_whitener", "teeth_whitener"),
        EYE_BAG("free_trial_eye_bag", "eye_bag_removal"),
        CONCEALER("free_trial_concealer", "concealer"),
        BODY_TUNER("free_trial_body_tuner", "body_tuner"),
        LIP_PLUMPER("free_trial_lip_plumper", "lip_plumper"),
        PORE_REMOVAL("free_trial_pore_removal", "pore_removal"),
        WRINKLE_REMOVAL("free_trial_wrinkle_removal", "wrinkle_removal"),
        BLEMISH("free_trial_blemish", "blemish_removal"),
        ANIMATION("free_trial_animation", "animation"),
        OBJECT_REMOVAL("free_trial_object_removal", "object_removal"),
        AGING("free_trial_aging", "aging"),
        EYE_LASHES("free_trial_eye_lashes", "eye_lashes"),
        NOT_SUPPORT("", "");

        fun getKey(): String = key

        fun getFeatureId(): String = featureId
    }

    /** Told when a feature's use count changes. */
    interface FreeTrialListener {
        fun onUsageCountChange(feature: FreeTrialFeature, count: String)

        /** The editor switched to another beauty mode (see notifyBeautyModeChanged). */
        fun onBeautyModeChanged(beautyMode: BeautyMode) {}
    }

    interface UsageCountListener {
        fun onUsageCountChange(feature: FreeTrialFeature, count: String)

        fun onBeautyModeChanged(beautyMode: BeautyMode) {}
    }

    private const val STATUS_IN_TRIAL = "2"

    private val prefs: PreferencesWrapper by lazy { PreferencesWrapper("PREMIUM_FEATURE_FREE_TRIAL") }
    private val trialListeners = CopyOnWriteArraySet<FreeTrialListener>()
    private val countListeners = CopyOnWriteArraySet<UsageCountListener>()

    /** How many times the feature was used, as text ("0" when never). */
    @JvmStatic
    fun getValue(feature: FreeTrialFeature): String = prefs.getString(feature.getKey(), "0") ?: "0"

    @JvmStatic
    fun getUsedTimes(feature: FreeTrialFeature): String = getValue(feature)

    @JvmStatic
    fun getUsedCount(feature: FreeTrialFeature): String = getValue(feature)

    /** The trial days the cloud counts are measured in: the uses so far. */
    @JvmStatic
    fun getFreeTrialDays(feature: FreeTrialFeature): String = getValue(feature)

    @JvmStatic
    fun setValue(feature: FreeTrialFeature, count: String) {
        if (feature == FreeTrialFeature.NOT_SUPPORT) {
            return
        }
        prefs.edit().putString(feature.getKey(), count).apply()
        for (listener in trialListeners) {
            listener.onUsageCountChange(feature, count)
        }
        for (listener in countListeners) {
            listener.onUsageCountChange(feature, count)
        }
    }

    @JvmStatic
    fun setUsedCount(feature: FreeTrialFeature, count: String) = setValue(feature, count)

    /** Tells the listeners that the editor now edits the beauty mode. */
    @JvmStatic
    fun notifyBeautyModeChanged(mode: BeautyMode) {
        for (listener in trialListeners) {
            listener.onBeautyModeChanged(mode)
        }
        for (listener in countListeners) {
            listener.onBeautyModeChanged(mode)
        }
    }

    /** How many uses the cloud settings allow for the feature (0 when none are set). */
    @JvmStatic
    fun getFreeTrialLimit(feature: FreeTrialFeature): Int = when (feature) {
        FreeTrialFeature.SHINE -> CloudExportHelper.shineExportValue
        FreeTrialFeature.TEETH_WHITENER -> CloudExportHelper.teethWhitenExportValue
        FreeTrialFeature.EYE_BAG -> CloudExportHelper.eyebagExportValue
        FreeTrialFeature.CONCEALER -> CloudExportHelper.concealerExportValue
        FreeTrialFeature.BODY_TUNER -> CloudExportHelper.priviLixExportValue
        FreeTrialFeature.LIP_PLUMPER -> CloudExportHelper.lipPlumperExportValue
        FreeTrialFeature.PORE_REMOVAL -> CloudExportHelper.poreExportValue
        FreeTrialFeature.WRINKLE_REMOVAL -> CloudExportHelper.wrinkleExportValue
        FreeTrialFeature.BLEMISH -> CloudExportHelper.blemishExportValue
        FreeTrialFeature.ANIMATION -> CloudExportHelper.animationExportValue
        FreeTrialFeature.OBJECT_REMOVAL -> CloudExportHelper.removalExportValue
        FreeTrialFeature.AGING -> CloudExportHelper.agingExportValue
        FreeTrialFeature.EYE_LASHES -> CloudExportHelper.eyelashExportValue
        FreeTrialFeature.NOT_SUPPORT -> 0
    }.coerceAtLeast(0)

    /** Uses left: the cloud's allowance less the uses so far, never below zero. */
    @JvmStatic
    fun getRemainingFreeTrials(feature: FreeTrialFeature): Int =
        (getFreeTrialLimit(feature) - (getValue(feature).toIntOrNull() ?: 0)).coerceAtLeast(0)

    @JvmStatic
    fun isFreeTrialAvailable(feature: FreeTrialFeature): Boolean =
        feature != FreeTrialFeature.NOT_SUPPORT && getRemainingFreeTrials(feature) > 0

    @JvmStatic
    fun isSubscribed(): Boolean = IAPInfo.getInstance().checkPurchaseState()

    /** "2" marks the feature's trial as running for an unpaid user, "1" as not running. */
    @JvmStatic
    fun updateFreeTrialStatus(feature: FreeTrialFeature, status: String) {
        if (feature != FreeTrialFeature.NOT_SUPPORT) {
            prefs.edit().putString(feature.getKey() + "_status", status).apply()
        }
    }

    @JvmStatic
    fun isFreeTrialActive(feature: FreeTrialFeature): Boolean =
        !isSubscribed() && prefs.getString(feature.getKey() + "_status", "") == STATUS_IN_TRIAL

    /** A trial of some feature is running. */
    @JvmStatic
    val isActive: Boolean
        get() = FreeTrialFeature.values().any { it != FreeTrialFeature.NOT_SUPPORT && isFreeTrialActive(it) }

    /** The free-trial feature a beauty mode belongs to, or NOT_SUPPORT. */
    @JvmStatic
    fun getFreeTrialFeature(mode: BeautyMode): FreeTrialFeature = when (mode) {
        BeautyMode.SHINE_REMOVAL -> FreeTrialFeature.SHINE
        BeautyMode.TEETH_WHITENER -> FreeTrialFeature.TEETH_WHITENER
        BeautyMode.EYE_BAG_REMOVAL -> FreeTrialFeature.EYE_BAG
        BeautyMode.CONCEALER -> FreeTrialFeature.CONCEALER
        BeautyMode.BODY_TUNER -> FreeTrialFeature.BODY_TUNER
        BeautyMode.LIP_PLUMPER -> FreeTrialFeature.LIP_PLUMPER
        BeautyMode.PORE_REMOVAL -> FreeTrialFeature.PORE_REMOVAL
        BeautyMode.WRINKLE_REMOVAL -> FreeTrialFeature.WRINKLE_REMOVAL
        BeautyMode.BLEMISH_REMOVAL -> FreeTrialFeature.BLEMISH
        BeautyMode.ANIMATION -> FreeTrialFeature.ANIMATION
        BeautyMode.OBJECT_REMOVAL -> FreeTrialFeature.OBJECT_REMOVAL
        BeautyMode.EYE_LASHES -> FreeTrialFeature.EYE_LASHES
        else -> FreeTrialFeature.NOT_SUPPORT
    }

    /** The paywall of a mode's feature was shown: its trial is over for this session. */
    @JvmStatic
    fun markPaywallShown(mode: BeautyMode) {
        updateFreeTrialStatus(getFreeTrialFeature(mode), "1")
    }

    /**
     * The look uses the mode (a premium feature); a mode still inside its free trial does not
     * count when the trial is taken into account.
     */
    @JvmStatic
    fun isPremiumFeatureUsed(look: MakeupLookSettings?, mode: BeautyMode, countTrialAsFree: Boolean): Boolean {
        if (look == null || look.getSettingFor(mode) == null) {
            return false
        }
        return !(countTrialAsFree && isFreeTrialActive(getFreeTrialFeature(mode)))
    }

    /** Tells the listeners every feature's count again, after the counts were read anew. */
    @JvmStatic
    fun refreshFreeTrialCount() {
        for (feature in FreeTrialFeature.values()) {
            if (feature == FreeTrialFeature.NOT_SUPPORT) continue
            val count = getValue(feature)
            for (listener in trialListeners) {
                listener.onUsageCountChange(feature, count)
            }
            for (listener in countListeners) {
                listener.onUsageCountChange(feature, count)
            }
        }
    }

    @JvmStatic
    fun refreshTrialData() = refreshFreeTrialCount()

    @JvmStatic
    fun addListener(listener: FreeTrialListener) {
        trialListeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: FreeTrialListener) {
        trialListeners.remove(listener)
    }

    @JvmStatic
    fun register(listener: UsageCountListener) {
        countListeners.add(listener)
    }

    @JvmStatic
    fun unregister(listener: UsageCountListener) {
        countListeners.remove(listener)
    }
}
