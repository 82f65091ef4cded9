package app.response;

import androidx.annotation.Nullable;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to init: the server's clock, the user's country, the domain of the other services,
 * and the links and notices the app shows (share info, NFT pages, AI services, consultation and
 * FAQ pages, an upgrade notice). Parts the server leaves out stay at their empty defaults.
 */
public final class InitResponse extends ApiResponse {
    public final Meta meta;
    public final String currentZoneTime;
    public final String countryCode;
    public final String domainUrl;
    public final int adHours;
    public final Info info;
    public final AiApi aiApi;
    @Nullable
    public final Consultation consultation;
    public final FaqInfo faqInfo;
    public final String faqUrl;
    public final UpgradeInfo upgradeInfo;
    public final String quickLaunchConfig;
    /** Whether the looks panel hides its natural/costume switcher; false (shown) when init leaves it out. */
    public final boolean lookTypeSwitcherHidden;

    public static final class Meta {
        public final String receiveTime;

        Meta(JSONObject o) {
            receiveTime = o.optString("receiveTime", "");
        }
    }

    public static final class Info {
        public final String getShareInfo;
        public final String getShareUrl;
        public final String ymkNft;
        public final String ymkNftTestbed;

        Info(JSONObject o) {
            getShareInfo = o.optString("getShareInfo", "");
            getShareUrl = o.optString("getShareUrl", "");
            ymkNft = o.optString("ymkNft", "");
            ymkNftTestbed = o.optString("ymkNftTestbed", "");
        }
    }

    public static final class AiApi {
        public final String aging;

        AiApi(JSONObject o) {
            aging = o.optString("aging", "");
        }
    }

    public static final class Consultation {
        public final String url;

        Consultation(JSONObject o) {
            url = o.optString("url", "");
        }
    }

    public static final class FaqInfo {
        public final String url;
        public final String testUrl;
        /** The help row offers the FAQ alone (no feedback); false when left out. */
        public final boolean faqOnly;

        FaqInfo(JSONObject o) {
            url = o.optString("url", "");
            testUrl = o.optString("testUrl", "");
            faqOnly = o.optBoolean("faqOnly", false);
        }
    }

    public static final class UpgradeInfo {
        public final boolean hasNewVersion;
        public final boolean forceUpgrade;
        public final String latestVersion;
        public final String title;
        public final String message;
        public final String buttonText;

        UpgradeInfo(JSONObject o) {
            hasNewVersion = o.optBoolean("hasNewVersion", false);
            forceUpgrade = o.optBoolean("forceUpgrade", false);
            latestVersion = o.optString("latestVersion", "");
            title = o.optString("title", "");
            message = o.optString("message", "");
            buttonText = o.optString("buttonText", "");
        }

        public boolean hasUpgrade() {
            return hasNewVersion || forceUpgrade;
        }
    }

    private static JSONObject part(JSONObject json, String name) {
        JSONObject o = json.optJSONObject(name);
        return o == null ? new JSONObject() : o;
    }

    /**
     * Throws when the body is not JSON or its status is not OK.
     */
    public InitResponse(String response) throws IOException, JSONException {
        super(response);
        if (getStatus() != com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI.ResponseStatus.OK) {
            throw new IOException("init status " + getStatus());
        }
        meta = new Meta(part(json, "meta"));
        currentZoneTime = json.optString("currentZoneTime", "");
        countryCode = json.optString("countryCode", "");
        domainUrl = json.optString("domainUrl", "");
        adHours = json.optInt("adHours", 0);
        info = new Info(part(json, "info"));
        aiApi = new AiApi(part(json, "aiApi"));
        consultation = json.has("consultation") ? new Consultation(part(json, "consultation")) : null;
        faqInfo = new FaqInfo(part(json, "faq"));
        faqUrl = faqInfo.url;
        upgradeInfo = new UpgradeInfo(part(json, "upgradeInfo"));
        quickLaunchConfig = part(json, "quickLaunchConfig").toString();
        lookTypeSwitcherHidden = json.optBoolean("lookTypeSwitcherHidden", false);
    }

    public Meta getMeta() {
        return meta;
    }

    public String getCurrentZoneTime() {
        return currentZoneTime;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDomainUrl() {
        return domainUrl;
    }

    @Nullable
    public Consultation getConsultation() {
        return consultation;
    }

    public FaqInfo getFaqInfo() {
        return faqInfo;
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    /**
     * The quick-launch settings as JSON text, to be kept in the preferences.
     */
    public String getQuickLaunchConfig() {
        return quickLaunchConfig;
    }

    public boolean isLookTypeSwitcherHidden() {
        return lookTypeSwitcherHidden;
    }
}
