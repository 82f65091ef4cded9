/*
 * Keeps per-feature export settings that arrive in a cloud settings response, persists them to a
 * preferences store and mirrors them into atomic integers that callers read synchronously.
 * setCloudExport walks the known type ids, finds each matching result in the response, parses its
 * JSON payload and writes one integer under a matching preference key. It then calls
 * updateCloudExportStatus, which reloads every key into its atomic field on a background
 * coroutine. Until that reload has run, each field holds -1 and its isXxxSettingUnset getter
 * reports true, so callers should expect -1 on a cold start.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility

import androidx.annotation.WorkerThread
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse
import com.pf.common.utility.Log
import app.content.AgingExportSettings
import app.content.AnimationExportSettings
import app.content.BlemishExportSettings
import app.content.PriviLixExportSettings
import app.content.ConcealerExportSettings
import app.content.DailyRemovalExportFlags
import app.content.EyeBagExportSettings
import app.content.EyelashExportFlags
import app.content.LipColorExportFlags
import app.content.LipPlumperExportFlags
import app.content.PoreRemovalExportFlags
import app.content.ShineRemovalExportFlags
import app.content.TeethWhitenExportFlags
import app.content.WrinkleRemovalExportFlags
import json.GsonHelper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.util.PreferencesWrapper
import app.util.StringUtils2
import java.util.concurrent.atomic.AtomicInteger

public object CloudExportHelper {
    /**
     * Preference keys read back by updateCloudExportStatus; this list is only used for debug
     * logging, so a new key must also be added to the explicit reads there.
     */
    private val keyListLazy: Lazy<List<String>>   = lazy {
        listOf(
            "cloud_lip_color_export",
            "cloud_blemish_export",
            "cloud_eyebag_export",
            "cloud_shine_export",
            "cloud_animation_export",
            "cloud_lip_plumper_export",
            "cloud_wrinkle_export",
            "cloud_aging_export",
            "cloud_pore_export",
            "cloud_concealer_export",
            "cloud_teeth_whiten_export",
            "cloud_body_tuner_export",
            "cloud_removal_export",
            "cloud_eyelash_export")
    }
    /**
     * Cloud result ids to look for, in processing order; each one must have a branch in
     * storeExportValue, or its payload is logged but not stored.
     */
    private val typeIdListLazy: Lazy<List<String>> = lazy {
        listOf(
            "an_live_and_photo_lip_color_export",
            "an_photo_blemish_export",
            "an_photo_eyebag_removal_export",
            "an_photo_shine_removal_export",
            "ymk_an_animation_export",
            "ymk_an_photo_lip_plumper_export",
            "ymk_an_photo_wrinkle_removal_export",
            "ymk_an_aging_export",
            "ymk_andriod_pore_removal",
            "ymk_and_concealer_export",
            "ymk_and_teeth_whiten_export",
            "ymk_android_body_tuner_export",
            "ymk_and_object_removal_export",
            "ymk_and_eyelash_export")
    }
    /**
     * Built on first use, so the store is not opened until a setting is stored, logged or
     * reloaded.
     */
    private val prefLazy: Lazy<PreferencesWrapper> = lazy {
        PreferencesWrapper("YOUCAM_MAKEUP_CLOUD_EXPORT")
    }
    // -1 marks a setting whose stored value has not been loaded yet
    private var lipColorExport: AtomicInteger = AtomicInteger(-1)
    private var blemishExport: AtomicInteger = AtomicInteger(-1)
    private var eyebagExport: AtomicInteger = AtomicInteger(-1)
    private var shineExport: AtomicInteger = AtomicInteger(-1)
    private var animationExport: AtomicInteger = AtomicInteger(-1)
    private var lipPlumperExport: AtomicInteger = AtomicInteger(-1)
    private var wrinkleExport: AtomicInteger = AtomicInteger(-1)
    private var agingExport: AtomicInteger = AtomicInteger(-1)
    private var poreExport: AtomicInteger = AtomicInteger(-1)
    private var concealerExport: AtomicInteger = AtomicInteger(-1)
    private var teethWhitenExport: AtomicInteger = AtomicInteger(-1)
    /**
     * Loaded from the "cloud_body_tuner_export" key, which storeExportValue fills from the
     * "ymk_android_body_tuner_export" result.
     */
    private var priviLixExport: AtomicInteger = AtomicInteger(-1)
    private var removalExport: AtomicInteger = AtomicInteger(-1)
    private var eyelashExport: AtomicInteger = AtomicInteger(-1)
    /**
     * Delegating to the Lazy instances means neither list nor the preferences wrapper is created
     * until first access.
     */
    private val keyList: List<String> by keyListLazy
    private val prefs: PreferencesWrapper by prefLazy
    private val typeIdList: List<String> by typeIdListLazy
    /**
     * These getters return the latest reloaded value without blocking, and may be -1 if no reload
     * has finished yet.
     */
    @JvmStatic
    public val lipColorExportValue: Int
        get() = lipColorExport.get()
    @JvmStatic
    public val lipPlumperExportValue: Int
        get() = lipPlumperExport.get()
    @JvmStatic
    public val shineExportValue: Int
        get() = shineExport.get()
    @JvmStatic
    public val blemishExportValue: Int
        get() = blemishExport.get()
    @JvmStatic
    public val eyebagExportValue: Int
        get() = eyebagExport.get()
    @JvmStatic
    public val animationExportValue: Int
        get() = animationExport.get()
    @JvmStatic
    public val wrinkleExportValue: Int
        get() = wrinkleExport.get()
    @JvmStatic
    public val agingExportValue: Int
        get() = agingExport.get()
    @JvmStatic
    public val poreExportValue: Int
        get() = poreExport.get()
    @JvmStatic
    public val concealerExportValue: Int
        get() = concealerExport.get()
    @JvmStatic
    public val teethWhitenExportValue: Int
        get() = teethWhitenExport.get()
    @JvmStatic
    public val priviLixExportValue: Int
        get() = priviLixExport.get()
    @JvmStatic
    public val removalExportValue: Int
        get() = removalExport.get()
    @JvmStatic
    public val eyelashExportValue: Int
        get() = eyelashExport.get()
    /**
     * True only before the first reload completes, except for eyelash, whose reload default is
     * itself -1.
     */
    @JvmStatic
    public val isLipColorExportSettingUnset: Boolean
        get() = lipColorExport.get() == -1
    @JvmStatic
    public val isLipPlumperExportSettingUnset: Boolean
        get() = lipPlumperExport.get() == -1
    @JvmStatic
    public val isShineExportSettingUnset: Boolean
        get() = shineExport.get() == -1
    @JvmStatic
    public val isBlemishExportSettingUnset: Boolean
        get() = blemishExport.get() == -1
    @JvmStatic
    public val isEyebagExportSettingUnset: Boolean
        get() = eyebagExport.get() == -1
    @JvmStatic
    public val isAnimationExportSettingUnset: Boolean
        get() = animationExport.get() == -1
    @JvmStatic
    public val isAgingExportSettingUnset: Boolean
        get() = agingExport.get() == -1
    @JvmStatic
    public val isWrinkleExportSettingUnset: Boolean
        get() = wrinkleExport.get() == -1
    @JvmStatic
    public val isPoreExportSettingUnset: Boolean
        get() = poreExport.get() == -1
    @JvmStatic
    public val isConcealerExportSettingUnset: Boolean
        get() = concealerExport.get() == -1
    @JvmStatic
    public val isTeethWhitenExportSettingUnset: Boolean
        get() = teethWhitenExport.get() == -1
    @JvmStatic
    public val isPriviLixExportSettingUnset: Boolean
        get() = priviLixExport.get() == -1
    @JvmStatic
    public val isRemovalExportSettingUnset: Boolean
        get() = removalExport.get() == -1
    @JvmStatic
    public val isEyelashExportSettingUnset: Boolean
        get() = eyelashExport.get() == -1

    /**
     * Shared by both launched coroutines; an exception, for example a payload Gson cannot parse,
     * is logged here instead of crashing the process.
     */
    private val exceptionHandler = CoroutineExceptionHandler { coroutineContext, throwable ->
        Log.errorThrowable(
            "CloudExportHelper",
            "cloudExportCoroutineExceptionHandler(): " + coroutineContext[CoroutineName] + " error! ",
            throwable)
    }

    /**
     * Returns at once; the parsing and storing run on Dispatchers.Default in a new, unreferenced
     * scope.
     */
    @JvmStatic
    public fun setCloudExport(cloudSettings: GetCloudSettingsResponse) {
        CoroutineScope(exceptionHandler + Dispatchers.Default)
            .launch {
                // Runs in typeIdList order; if one payload throws, the rest of the loop and the
                // reload below are skipped for this pass.
                for (typeId: String in typeIdList) {
                    cloudSettings.updateExportPreference(typeId)
                }
                // Reached only after every store call has returned, so the reload sees all values
                // written in this pass.
                updateCloudExportStatus()
            }
    }

    /**
     * Reads with a default of 0 for every key, so the logged value can differ from the default the
     * reload applies, for example 2 for aging.
     */
    private fun logCloudExportStatus(): Unit {
        for (key: String in keyList) {
            Log.debug("CloudExportHelper", "logCloudExportStatus(): " + key + " = " + prefs.getInt(key, 0))
        }
    }

    /**
     * Can be called on its own to load values saved in an earlier session, with no cloud response
     * needed.
     */
    public fun updateCloudExportStatus() {
        CoroutineScope(exceptionHandler + Dispatchers.Default)
            .launch {
                // Logging comes first, so the log shows stored values before the atomic fields
                // change.
                logCloudExportStatus()
                // Each field is set separately, so a reader running during the reload can see some
                // fields updated and others still holding older values.
                lipColorExport.set(prefs.getInt("cloud_lip_color_export", 0))
                blemishExport.set(prefs.getInt("cloud_blemish_export", 0))
                eyebagExport.set(prefs.getInt("cloud_eyebag_export", 0))
                shineExport.set(prefs.getInt("cloud_shine_export", 0))
                animationExport.set(prefs.getInt("cloud_animation_export", 0))
                // The defaults differ by feature: when no value is stored, lip plumper, pore,
                // concealer and removal load 1, aging loads 2 and the rest load 0.
                lipPlumperExport.set(prefs.getInt("cloud_lip_plumper_export", 1))
                wrinkleExport.set(prefs.getInt("cloud_wrinkle_export", 0))
                agingExport.set(prefs.getInt("cloud_aging_export", 2))
                poreExport.set(prefs.getInt("cloud_pore_export", 1))
                concealerExport.set(prefs.getInt("cloud_concealer_export", 1))
                teethWhitenExport.set(prefs.getInt("cloud_teeth_whiten_export", 0))
                priviLixExport.set(prefs.getInt("cloud_body_tuner_export", 0))
                removalExport.set(prefs.getInt("cloud_removal_export", 1))
                // With no stored eyelash value this loads -1, so isEyelashExportSettingUnset stays
                // true after the reload.
                eyelashExport.set(prefs.getInt("cloud_eyelash_export", -1))
            }
    }

    @WorkerThread
    private fun GetCloudSettingsResponse.updateExportPreference(typeId: String): Unit {
        // Takes the first result whose id matches; a null result list or no match leaves the
        // stored preference unchanged.
        val result: GetCloudSettingsResponse.Result? = this.result?.firstOrNull { it.id == typeId }
        // An empty payload is treated like a missing one, so an older stored value is kept and not
        // reset.
        if (result == null || StringUtils2.isEmpty(result.payload)) {
            return
        }
        Log.debug("CloudExportHelper", "updateExportPreference(): " + typeId + " = " + result.payload)
        // Passes the whole result, because each branch deserializes the payload into its own type.
        storeExportValue(typeId, result)
    }

    @WorkerThread
    private fun storeExportValue(
        typeId: String,
        result: GetCloudSettingsResponse.Result): Unit {
        // An unlisted typeId falls through with no effect. For example,
        // "ymk_and_teeth_whiten_export" parses into TeethWhitenExportFlags, and its
        // teethwhitenExport value is saved under "cloud_teeth_whiten_export", where the reload
        // later reads it into teethWhitenExport.
        when (typeId) {
            "an_live_and_photo_lip_color_export"  ->  {
                // Each branch writes through apply(), which does not wait for the write to reach
                // disk before the next typeId is handled.
                val flags: LipColorExportFlags = GsonHelper.gson.fromJson(result.payload, LipColorExportFlags::class.java) as LipColorExportFlags
                prefs.edit().putInt("cloud_lip_color_export", flags.lipColorExport).apply()}
            "an_photo_blemish_export"             ->  {
                val settings: BlemishExportSettings = GsonHelper.gson.fromJson(result.payload, BlemishExportSettings::class.java) as BlemishExportSettings
                prefs.edit().putInt("cloud_blemish_export", settings.getBlemishExport()).apply()}
            "an_photo_eyebag_removal_export"      ->  {
                val settings: EyeBagExportSettings = GsonHelper.gson.fromJson(result.payload, EyeBagExportSettings::class.java) as EyeBagExportSettings
                prefs.edit().putInt("cloud_eyebag_export", settings.getEyeBagExport()).apply()}
            "an_photo_shine_removal_export"       ->  {
                val settings: ShineRemovalExportFlags = GsonHelper.gson.fromJson(result.payload, ShineRemovalExportFlags::class.java) as ShineRemovalExportFlags
                prefs.edit().putInt("cloud_shine_export", settings.shineExport).apply()}
            "ymk_an_animation_export"             ->  {
                val settings: AnimationExportSettings = GsonHelper.gson.fromJson(result.payload, AnimationExportSettings::class.java) as AnimationExportSettings
                prefs.edit().putInt("cloud_animation_export", settings.getAnimationExport()).apply()}
            "ymk_an_photo_lip_plumper_export"     ->  {
                val settings: LipPlumperExportFlags = GsonHelper.gson.fromJson(result.payload, LipPlumperExportFlags::class.java) as LipPlumperExportFlags
                prefs.edit().putInt("cloud_lip_plumper_export", settings.lipPlumperExport).apply()}
            "ymk_an_photo_wrinkle_removal_export" ->  {
                val settings: WrinkleRemovalExportFlags = GsonHelper.gson.fromJson(result.payload, WrinkleRemovalExportFlags::class.java) as WrinkleRemovalExportFlags
                prefs.edit().putInt("cloud_wrinkle_export", settings.wrinkleRemovalExport).apply()}
            "ymk_an_aging_export"                 ->  {
                val flags: AgingExportSettings = GsonHelper.gson.fromJson(result.payload, AgingExportSettings::class.java) as AgingExportSettings
                prefs.edit().putInt("cloud_aging_export", flags.getAgingExport()).apply()}
            "ymk_andriod_pore_removal"            ->  {
                val flags: PoreRemovalExportFlags = GsonHelper.gson.fromJson(result.payload, PoreRemovalExportFlags::class.java) as PoreRemovalExportFlags
                prefs.edit().putInt("cloud_pore_export", flags.poreExport).apply()}
            "ymk_and_concealer_export"            ->  {
                val flags: ConcealerExportSettings = GsonHelper.gson.fromJson(result.payload, ConcealerExportSettings::class.java) as ConcealerExportSettings
                prefs.edit().putInt("cloud_concealer_export", flags.getConcealerExport()).apply()}
            "ymk_and_teeth_whiten_export"         ->  {
                val flags: TeethWhitenExportFlags = GsonHelper.gson.fromJson(result.payload, TeethWhitenExportFlags::class.java) as TeethWhitenExportFlags
                prefs.edit().putInt("cloud_teeth_whiten_export", flags.teethwhitenExport).apply()}
            "ymk_android_body_tuner_export"       ->  {
                // The body tuner result is stored under the body tuner key, from which
                // priviLixExport is loaded.
                val flags: PriviLixExportSettings = GsonHelper.gson.fromJson(result.payload, PriviLixExportSettings::class.java) as PriviLixExportSettings
                prefs.edit().putInt("cloud_body_tuner_export", flags.getPriviLixExport()).apply()}
            "ymk_and_object_removal_export"       ->  {
                val flags: DailyRemovalExportFlags = GsonHelper.gson.fromJson(result.payload, DailyRemovalExportFlags::class.java) as DailyRemovalExportFlags
                prefs.edit().putInt("cloud_removal_export", flags.removalExport).apply()}
            "ymk_and_eyelash_export"              ->  {
                val flags: EyelashExportFlags = GsonHelper.gson.fromJson(result.payload, EyelashExportFlags::class.java) as EyelashExportFlags
                // The eyelash value comes from eyelashExportPayload, unlike the other branches'
                // single export fields, and is stored under "cloud_eyelash_export".
                prefs.edit().putInt("cloud_eyelash_export", flags.eyelashExportPayload).apply()}
        }
    }
}
