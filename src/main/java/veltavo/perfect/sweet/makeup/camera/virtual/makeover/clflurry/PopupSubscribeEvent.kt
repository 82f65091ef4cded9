/*
 * Builds and logs a subscription-popup analytics event from two sources of parameters: per-call
 * values set on a Builder, and source, banner id and group held in companion-level fields that
 * registerSource, registerBannerId and registerGroup set beforehand. Builder.send copies that
 * shared state into the builder's map. It adds guid, group and premium_feature entries only when
 * their conditions hold, then creates the event. The event's init layers that map over the base
 * parameters and merges it into the session. The shared fields are never cleared here, so a value
 * registered once is reused by every later send until it is registered again.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

import android.text.TextUtils
import intents.ActivityLauncher
import com.torletro.youperfect.widgetpool.panel.bodytunerpanel.PriviLixSingleLayerPanel

class PopupSubscribeEvent(builder: Builder) : FlurryEvent(NAME, "40") {

    class Builder {

        private val params: MutableMap<String, String?> = HashMap()

        /**
         * True when the registered source matches one of five names, ignoring case; a null source
         * matches none, so send then leaves banner_id out.
         */
        val isInterstitialSource: Boolean
            get() = "interstitial_subscription".equals(source, ignoreCase = true) ||
                    "interstitial_purchase".equals(source, ignoreCase = true) ||
                    "interstitial_subscription_photopicker".equals(source, ignoreCase = true) ||
                    "interstitial_purchase_photopicker".equals(source, ignoreCase = true) ||
                    "complete_register".equals(source, ignoreCase = true)


        fun getParams(): Map<String, String?> {
            return params
        }

        fun withPurchaseSuccess(purchaseSuccess: String): Builder {
            params[PURCHASE_SUCCESS_KEY] = purchaseSuccess
            return this
        }

        fun withPurchaseId(purchaseId: String?): Builder {
            params[PURCHASEID_KEY] = purchaseId
            return this
        }

        /**
         * Reads the shared bannerId, so registerBannerId must be called first. A skipped promote
         * type is recorded as monthly_upgrade_yearly only for the two named banners; otherwise
         * promote_type stays unset.
         */
        fun withPromoteType(promoteType: String): Builder {
            if (!ActivityLauncher.isSkippedPromoteType(promoteType)) {
                params[PROMOTE_TYPE_KEY] = promoteType
            } else {
                if ("setting_member_status" == bannerId ||
                    "result_page_banner" == bannerId) {
                    params[PROMOTE_TYPE_KEY] = "monthly_upgrade_yearly"
                }
            }
            return this
        }

        fun send() {
            // The source key is always written, with a null value when no source has been
            // registered.
            params[SOURCE_KEY] = source
            if (isInterstitialSource) {
                params[BANNER_ID_KEY] = bannerId
            }

            //  send guid if get source id
            if (KNOWN_SOURCES.contains(source) &&
                !TextUtils.isEmpty(EventHelper.getSourceId())) {
                params["guid"] = EventHelper.getSourceId()
            }

            //  send group if we have its value
            if (!TextUtils.isEmpty(group)) {
                params["group"] = group
            }

            //  send premium features related subscription event
            if (source == "photoedit_body_tuner_button" || source == "photoedit_body_tuner_panel") {
                params["premium_feature"] = PriviLixSingleLayerPanel.premiumFeature
            }

            PopupSubscribeEvent(this).logSync()
        }
    }

    /**
     * Builder entries are put after the base parameters, so a builder key replaces a base entry of
     * the same name.
     */
    init {
        val params = newBaseParams()
        params.putAll(builder.getParams())
        mergeSessionParams(params)
    }

    companion object {

        /**
         * Sources for which send adds the guid entry, provided EventHelper returns a non-empty
         * source id.
         */
        val KNOWN_SOURCES: Set<String> = setOf(
            "cam_try_look",
            "cam_try_look_cart",
            "cam_try_look_premium",
            "cam_try_look_cart_premium",
            "photoedit_try_look_premium",
            "photoedit_try_look_cart_premium",
            "photoedit_try_look",
            "photoedit_try_look_cart",
            "bcpost_premiumtag_live_preview",
            "makeup_collection_detail",
            "store_live_preview",
            "livecam_lipart_cart",
            "livecam_lipart_panel",
            "photoedit_lipart_cart",
            "photoedit_lipart_panel",
            "store_live_preview_lipart",
            "photoedit_lipart_icon_panel",
            "photoedit_lipart_icon_cart",
            "livecam_effect_panel",
            "livecam_effect_cart",
            "photoedit_effect_panel",
            "photoedit_effect_cart",
            "store_live_preview_effect",
            "effect_detail",
            "livecam_reshape_panel",
            "photoedit_background_cart",
            "photoedit_background_panel",
            "photoedit_animation_panel"
        )

        private const val NAME = "YMK_Popup_Subscribe"
        private const val SOURCE_KEY = "source"
        private const val BANNER_ID_KEY = "banner_id"
        private const val PURCHASE_SUCCESS_KEY = "purchase_success"
        private const val PURCHASEID_KEY = "purchase_id"
        private const val PROMOTE_TYPE_KEY = "promote_type"

        /**
         * Shared by every Builder and read at send time, not when the builder is created.
         */
        private var source: String? = null

        @JvmStatic
        fun getLipArtPanelName(isLipArtPanel: Boolean): String {
            return if (isLipArtPanel)  "photoedit_lipart_icon_panel" else "photoedit_lipart_panel"
        }

        private var bannerId: String? = null

        private var group: String? = null

        @JvmStatic
        fun registerBannerId(bannerId: String) {
            this.bannerId = bannerId
        }

        @JvmStatic
        fun registerGroup(group: String?) {
            PopupSubscribeEvent.group = group
        }

        @JvmStatic
        fun registerSource(source: String) {
            PopupSubscribeEvent.source = source
        }
    }
}
