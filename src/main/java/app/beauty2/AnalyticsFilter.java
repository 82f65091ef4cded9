/*
 * Decides whether an analytics event may be sent, based on the platform, the saved consultation
 * brand state and two tables keyed by event name. shouldLogEvent applies its checks in a fixed
 * order. A non-ymk4b platform blocks everything. A missing brand id or a set brand flag then lets
 * everything through. Only after that are the brand-mode table from getBrandModeEvents and the
 * language map from ConsultationModeUnit consulted. The brand-mode table maps event names to
 * operation lists, and an empty list suppresses the event whatever its operation.
 */
package app.beauty2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.collect.ImmutableMap;
import com.pf.common.android.PackageUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.util.CollectionUtils;

public class AnalyticsFilter {

    /**
     * Builds a new immutable map on every call, and each value is an empty list, so under the rule
     * in shouldLogEvent every listed name is suppressed outright. A non-empty list would instead
     * suppress the event only when its "operation" parameter is in that list.
     */
    public static Map<String, List<String>> getBrandModeEvents() {
        return ImmutableMap.<String, List<String>>builder()
                .put("BrandMode_YMK_Tryout", Collections.<String>emptyList())
                .put("BrandMode_YMK_Heartbeat", Collections.<String>emptyList())
                .put("BrandMode_YMK_PageView_PromotionPage", Collections.<String>emptyList())
                .put("BrandMode_YMK_Session_Start", Collections.<String>emptyList())
                .put("BrandMode_YMK_Skincare_Livecam", Collections.<String>emptyList())
                .put("BrandMode_YMK_Skincare_Preview", Collections.<String>emptyList())
                .put("BrandMode_YMK_Click_FeatureRoom_PromotionButton", Collections.<String>emptyList())
                .put("BrandMode_YMK_Clicks_PromotionPage", Collections.<String>emptyList())
                .put("BrandMode_YMK_Capture", Collections.<String>emptyList())
                .put("BrandMode_YMK_Get_Photo", Collections.<String>emptyList())
                .put("BrandMode_YMK_ShadeFinder_Livecam", Collections.<String>emptyList())
                .put("BrandMode_YMK_ShadeFinder_Matched", Collections.<String>emptyList())
                .put("BrandMode_YMK_Launcher", Collections.<String>emptyList())
                .put("BrandMode_YMK_Skincare_Score_Previewpage", Collections.<String>emptyList())
                .put("BrandMode_YMK_Skincare_Score", Collections.<String>emptyList())
                .put("BrandMode_YMK_Facial_Session_Start", Collections.<String>emptyList())
                .put("BrandMode_YMK_Facial_Recognition", Collections.<String>emptyList())
                .put("BrandMode_YMK_Facial_Session_End", Collections.<String>emptyList())
                .put("BrandMode_YMK_Skincare_Score_Analysis", Collections.<String>emptyList())
                .put("BrandMode_YMK_Savingpage", Collections.<String>emptyList())
                .put("BrandMode_YMK_Impression_FeatureRoom_Brand_Icon", Collections.<String>emptyList())
                .put("BrandMode_YMK_Click_FeatureRoom_Brand_Icon", Collections.<String>emptyList())
                .put("BrandMode_YMK_LiveCam_PageView_FeatureRoom", Collections.<String>emptyList())
                .put("BrandMode_YMK_Impression_FeatureRoom_Brand_List", Collections.<String>emptyList())
                .put("BrandMode_YMK_Impression_LiveCam_Brand_Icon", Collections.<String>emptyList())
                .put("BrandMode_YMK_LiveCam_Previewpage", Collections.<String>emptyList())
                .put("BrandMode_YMK_Impression_HairCam_Brand_Icon", Collections.<String>emptyList())
                .put("BrandMode_YMK_Looks_Store", Collections.<String>emptyList())
                .put("BrandMode_YMK_Impression_LiveCam_Brand_List", Collections.<String>emptyList())
                .put("BrandMode_YMK_Looks_Category", Collections.<String>emptyList())
                .put("BrandMode_YMK_Click_LiveCam_Brand_Icon", Collections.<String>emptyList())
                .put("BrandMode_YMK_Hair_Cam", Collections.<String>emptyList())
                .put("BrandMode_YMK_Click_LiveCam_Brand_List", Collections.<String>emptyList())
                .put("BrandMode_YMK_Click_FeatureRoom_Brand_List", Collections.<String>emptyList())
                .put("BrandMode_YMK_Impression_HairCam_Brand_List", Collections.<String>emptyList())
                .put("BrandMode_YMK_Session_End", Collections.<String>emptyList())
                .put("BrandMode_YMK_Skincare_questionary", Collections.<String>emptyList())
                .put("BrandMode_YMK_AI_Transfer_Result", Collections.<String>emptyList())
                .put("BrandMode_YMK_Questionary", Collections.<String>emptyList())
                .put("BrandMode_YMK_ShadeFinder_questionary", Collections.<String>emptyList())
                .put("BrandMode_BIPA_Dialog", Collections.<String>emptyList())
                .build();
    }

    /**
     * Synchronized on the class, so concurrent callers evaluate the filter one at a time.
     */
    public synchronized static boolean shouldLogEvent(FlurryEvent event) {
        if (!PackageUtils.isYmk4bPlatform()) {
            return false;
        }

        // With no brand id saved, nothing is filtered on this platform.
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            return true;
        }

        if (ConsultationModeUnit.isBrandFlagSet()) {
            return true;
        }

        Map<String, List<String>> eventMap = getBrandModeEvents();
        String eventName = event.getEventName();
        // Empty extra parameters give an empty operation; otherwise the "operation" entry is read
        // as a String, which is null when absent and so matches no listed operation.
        String operationText = CollectionUtils.isEmpty(event.getExtraParams()) ? "" : (String) event.getExtraParams().get("operation");

        // Example: "BrandMode_YMK_Capture" maps to an empty list, so the expression becomes !(true
        // || …) and the event is dropped; a name mapped to a list of ["share"] would log unless
        // its operation is "share".
        if (eventMap.containsKey(eventName)) {
            List<String> operations = eventMap.get(eventName);
            return !(CollectionUtils.isEmpty(operations) || operations.contains(operationText));
        } else {
            // Names outside the brand-mode table fall back to the language map. When that map has
            // entries, any name that is a key there is suppressed and every other name logs. An
            // empty map lets the event through via the final return.
            Map<String, List<String>> languageMap = ConsultationModeUnit.getLanguageMap();
            if (!languageMap.isEmpty()) {
                return !languageMap.containsKey(eventName);
            }
        }

        return true;
    }
}
