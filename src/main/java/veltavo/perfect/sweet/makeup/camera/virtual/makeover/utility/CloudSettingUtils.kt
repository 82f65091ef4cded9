/*
 * Keeps the last cloud-settings response in a private preferences file and reads per-feature JSON
 * payloads from it by id, with each getter falling back to a fixed default when a payload is
 * missing or fails to parse. fetchCloudSettings starts a network request only when fetching is not
 * paused, no consultation brand id is set, the store is not China, the request is due and no
 * request is in flight. saveResponse, saveRequestTime and saveRequestCountry write the values that
 * getSettingPayload and shouldRequestSettings read back. pause and resume suspend fetching, and
 * resume can force an immediate refetch.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.text.TextUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.OneOnOneUploadRecordService
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.renvivel.model.Model
import app.content.AppGuard
import app.preferences.SubscriptionPrefs
import app.util.LocaleUtils2
import app.util.PreferencesWrapper
import java.util.concurrent.atomic.AtomicBoolean

object CloudSettingUtils {
    private var enabled: Boolean = false
    /**
     * Set true just before subscribing and set false again by both the success and the error
     * callback, so fetchCloudSettings starts no second request while one is running.
     */
    val requestInFlight: AtomicBoolean = AtomicBoolean(false)

    /**
     * The connector is built on the first getOneOnOneUploadService call and reused after that.
     */
    private val oneOnOneService = lazy { OneOnOneUploadRecordService.ServiceConnector() }

    /** While paused (a consultation call runs), fetchCloudSettings asks nothing. */
    @Volatile
    private var paused: Boolean = false
    /**
     * Read and cleared by resume, so one setRestart(true) causes at most one forced fetch.
     */
    private var restartOnResume: Boolean = false

    /**
     * Returns the object itself, so Java callers can use CloudSettingUtils.getInstance().
     */
    @JvmStatic
    fun getInstance(): CloudSettingUtils = this

    fun pause() {
        paused = true
    }

    /** Whether resume asks for the settings again at once. */
    fun setRestart(restart: Boolean): CloudSettingUtils {
        restartOnResume = restart
        return this
    }

    fun resume() {
        paused = false
        if (restartOnResume) {
            restartOnResume = false
            // Storing 0 as the last request time lets shouldRequestSettings see the request as
            // due, and paused is already false here, so the fetch below is not skipped for either
            // reason.
            resetRequestTime()
            fetchCloudSettings()
        }
    }

    @JvmStatic
    fun getDailyExportCount(): Int {
        // The result is 1 when the setting is absent, when daily_export is null, or when parsing
        // throws.
        var count = 1
        return try {
            val payload = getSettingPayload("ymk_and_object_removal_export")
            if (payload != null) {
                val objectRemoval = Model.parseFromJSON(GetCloudSettingsResponse.ObjectRemoval::class.java, payload)
                count = objectRemoval?.daily_export ?: count
            }
            count
        } catch (e: Exception) {
            count
        }
    }

    /** Whether settings offers the FAQ/feedback row: on unless the "ymk_and_feedback" setting says {"enabled": false}. */
    @JvmStatic
    fun isFeedbackEnabled(): Boolean {
        return try {
            // A payload of {"enabled": false} gives false. A missing setting, a missing key or
            // invalid JSON gives true.
            getSettingPayload("ymk_and_feedback")?.let { org.json.JSONObject(it).optBoolean("enabled", true) } ?: true
        } catch (e: Exception) {
            true
        }
    }

    fun getAdShowCondition(): GetCloudSettingsResponse.AdShowCondition {
        return try {
            val payload = getSettingPayload("ymk_an_ad_show_condition")
            val adShowCondition = if (payload != null) Model.parseFromJSON(GetCloudSettingsResponse.AdShowCondition::class.java, payload) else null
            // Callers never get null: a missing or unparseable payload yields a
            // default-constructed AdShowCondition.
            adShowCondition ?: GetCloudSettingsResponse.AdShowCondition()
        } catch (e: Exception) {
            GetCloudSettingsResponse.AdShowCondition()
        }
    }

    fun fetchCloudSettings() {
        // The paused check comes first, so while paused even the export status update below is
        // skipped.
        if (paused) return
        CloudExportHelper.updateCloudExportStatus()
        // When this returns, the export status has already been updated, but no settings are
        // requested.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() || StoreProvider.CURRENT.isChina()) {
            return
        }
        // Due means a day has passed since the saved request time or the account country has
        // changed.
        if (shouldRequestSettings() && !requestInFlight.get()) {
            requestInFlight.set(true)
            Factory.getCloudSettings().subscribe(this::onCloudSettingsLoaded) { throwable -> onCloudSettingsError(throwable) }
        }
    }

    fun getSettingPayload(id: String): String? {
        // The whole stored response is parsed on every call. The first result whose id matches
        // ignoring case supplies the payload, and null means no match or no stored response.
        val response = Model.parseFromJSON(GetCloudSettingsResponse::class.java, preferences.getString("CLOUD_SETTINGS_RESPONSE", ""))
        return response?.result?.find { id.equals(it.id, true) }?.payload
    }

    // Looks up the text for the full locale tag first, then falls back to the language code.
    fun getLocalizedText(translation: GetCloudSettingsResponse.Translation): String {
        val locale = LocaleUtils2.getDefaultLocale()
        val lang = locale.language.substringBefore("_")
        val country = locale.country
        var text = when (locale.language) {
            "zh_TW" -> translation.cht ?: ""
            "zh_CN" -> translation.chs ?: ""
            "pt_BR" -> translation.ptb ?: ""
            "pt_PT" -> translation.ptb ?: ""
            else -> ""
        }
        if (TextUtils.isEmpty(text)) {
            // Falls back to the language code: "pt" with country "PT" returns "" at once and skips
            // def. "zh" uses chs only for country "CN" when chs is set, and cht otherwise. "fa"
            // and unlisted languages use def.
            text = when (lang) {
                "pt" -> if ("BR" == country) translation.ptb ?: "" else return ""
                "zh" -> if ("CN" == country && translation.chs != null) translation.chs
                else translation.cht ?: ""
                "th" -> translation.tha ?: ""
                "in" -> translation.idn ?: ""
                "ko" -> translation.kor ?: ""
                "ja" -> translation.jpn ?: ""
                "de" -> translation.deu ?: ""
                "it" -> translation.ita ?: ""
                "fr" -> translation.fra ?: ""
                "es" -> translation.esp ?: ""
                "ms" -> translation.mys ?: ""
                "ru" -> translation.rus ?: ""
                "ar" -> translation.ara ?: ""
                "fa" -> translation.def ?: ""
                "tr" -> translation.tur ?: ""
                "nl" -> translation.nld ?: ""
                "en" -> translation.enu ?: ""
                else -> translation.def ?: ""
            }
        }
        return text
    }

    fun isCountryChanged(): Boolean {
        // Compares the country saved by saveRequestCountry with the current account country code.
        return preferences.getString("CLOUD_SETTINGS_REQUEST_COUNTRY", "") != AccountManager.getCountryCode()
    }

    fun isSubscribePromoteDue(): Boolean {
        val lastInvisibleTime = SubscriptionPrefs.getPreviousPromoteSubscribeTime()
        val currentTime = System.currentTimeMillis()
        // Due when no time was ever stored (0), or when the clock is past the stored time and the
        // promote duration has expired. With the default 30 days, a time stored 31 days ago is
        // due.
        return lastInvisibleTime == 0L || (currentTime > lastInvisibleTime && AppGuard.isExpired(lastInvisibleTime, getPromoteSubscribeDurationMillis()))
    }

    fun getPromoteIapPopupConfig(): GetCloudSettingsResponse.PromoteIapPopupConfig? {
        return try {
            val payload = getSettingPayload("and_ymk_promote_iap_popup")
            if (payload != null) {
                Model.parseFromJSON(GetCloudSettingsResponse.PromoteIapPopupConfig::class.java, payload)
            } else {
                null
            }
        } catch (e: Exception) {
            // Null covers both a missing setting and a payload that fails to parse.
            return null
        }
    }

    fun getPromoteSubscribeDurationMillis(): Long {
        var duration = 30
        return try {
            val payload = getSettingPayload("an_ymk_promote_subscribe_duration")
            if (payload != null) {
                val promoteSubscribeDuration = Model.parseFromJSON(GetCloudSettingsResponse.PromoteSubscribeDuration::class.java, payload)
                duration = promoteSubscribeDuration?.promote_subscribe_duration ?: duration
            }
            // Converts days to milliseconds with Long arithmetic: 30 × 86400000 = 2,592,000,000,
            // which would overflow an Int.
            duration * 86400000L
        } catch (e: Exception) {
            duration * 86400000L
        }
    }

    private fun onCloudSettingsLoaded(response: GetCloudSettingsResponse) {
        // Releasing the flag lets the next fetchCloudSettings call request again.
        requestInFlight.set(false)
    }

    private fun onCloudSettingsError(throwable: Throwable) {
        // The error path also releases the flag, so one failed request does not block later
        // fetches.
        requestInFlight.set(false)
    }

    fun getOneOnOneUploadService(): OneOnOneUploadRecordService.ServiceConnector = oneOnOneService.value

    @JvmStatic
    fun getEnabled() = enabled

    @JvmStatic
    fun setEnabled(value: Boolean) { enabled = value }

    fun resetRequestTime() {
        saveRequestTime(0L)
    }

    @JvmStatic
    fun isDailyQuotaReset(): Boolean {
        val lastResetTime = SubscriptionPrefs.getLastPhotoPickerCheckTime()
        // True when no check time is stored, or when one day (86,400,000 ms) has expired since it.
        return lastResetTime <= 0L || AppGuard.isExpired(lastResetTime, 86400000L)
    }

    /**
     * Server-side setting ids spelled exactly as the server expects, since getSettingPayload
     * compares ids as strings.
     */
    val settingKeys: List<String> = listOf(
        "an_ymk_promote_subscribe_duration",
        "ymk_an_ad_show_condition",
        "an_live_and_photo_lip_color_export",
        "an_photo_blemish_export",
        "an_photo_eyebag_removal_export",
        "an_photo_shine_removal_export",
        "ymk_andriod_pore_removal",
        "ymk_an_animation_export",
        "ymk_an_photo_lip_plumper_export",
        "ymk_an_photo_wrinkle_removal_export",
        "ymk_an_aging_export",
        "ymk_and_concealer_export",
        "ymk_and_teeth_whiten_export",
        "ymk_android_body_tuner_export",
        "ymk_and_object_removal_export",
        "and_ymk_promote_iap_popup",
        "ymk_and_eyelash_export"
    )

    /**
     * Each access builds a new PreferencesWrapper over the same private file named
     * YOUCAM_MAKEUP_CLOUD_SETTING.
     */
    private val preferences: SharedPreferences
        get() = PreferencesWrapper("YOUCAM_MAKEUP_CLOUD_SETTING", MODE_PRIVATE)

    fun shouldUseCloudSettings(): Boolean {
        // Requires both access to the subscription page and a due promotion.
        return SubscriptionPrefs.canEnterSubscriptionPage() && isSubscribePromoteDue()
    }

    fun shouldRequestSettings(): Boolean {
        return AppGuard.isExpired(preferences.getLong("CLOUD_SETTINGS_REQUEST_LAST_TIME", 0L), 86400000L) || isCountryChanged()
    }

    fun saveResponse(json: String) {
        preferences.edit().putString("CLOUD_SETTINGS_RESPONSE", json).apply()
    }

    fun saveRequestCountry() {
        preferences.edit().putString("CLOUD_SETTINGS_REQUEST_COUNTRY", AccountManager.getCountryCode()).apply()
    }

    fun saveRequestTime(time: Long) {
        preferences.edit().putLong("CLOUD_SETTINGS_REQUEST_LAST_TIME", time).apply()
    }

    /** Drops the kept settings (response, request time and country): the next start asks again. */
    fun clearCache() {
        // Once cleared, getSettingPayload finds nothing and every getter returns its default until
        // a response is saved again.
        preferences.edit().clear().apply()
    }
}
