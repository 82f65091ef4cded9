package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

/**
 * A tap on a product's purchase, free sample or more-info button, and how the page it opens loads.
 * The button's fields travel with the page's intent (FEATURE_ROOM_PROMOTE_BUTTON_INFO, a map), so
 * the browser that shows the page can report LOADING and LOADED under the same button.
 */
public final class YMKClickFeatureRoomPromotionButtonEvent extends FlurryEvent {
    public enum Page {
        LIVE_CAM("livecam"),
        PHOTO_EDIT("photoedit");

        private final String name;

        Page(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** The page of this name; PHOTO_EDIT for any other. */
        public static Page fromName(String name) {
            for (Page page : values()) {
                if (page.name.equals(name)) {
                    return page;
                }
            }
            return PHOTO_EDIT;
        }
    }

    public enum BrowserType {
        CHROMETAB("chrometab"),
        WEBVIEW("webview");

        private final String name;

        BrowserType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum BrowserStatus {
        CLICK("click"),
        LOADING("loading"),
        LOADED("loaded");

        private final String name;

        BrowserStatus(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static Page page = Page.PHOTO_EDIT;

    /**
     * The screen the buttons are on, reported with every later button event.
     */
    public static void setPage(Page newPage) {
        page = newPage;
    }

    public static class Builder {
        final HashMap<String, String> info = new HashMap<>();
        private BrowserStatus browserStatus = BrowserStatus.CLICK;

        public Builder(String skuGuid, String itemGuid, String operation) {
            info.put("sku_guid", skuGuid);
            info.put("item_guid", itemGuid);
            info.put("operation", operation);
            info.put("page", page.getName());
        }

        Builder(@NonNull Map<String, String> buttonInfo) {
            info.putAll(buttonInfo);
        }

        public Builder setEventFeature(YMKFeatures.EventFeature feature) {
            info.put("feature", String.valueOf(feature));
            return this;
        }

        /** Whether the page's link was right ("yes"/"no"). */
        public Builder setUrlCorrect(boolean correct) {
            info.put("url_correct", correct ? "yes" : "no");
            return this;
        }

        public Builder setFaceAttribute(String faceAttribute) {
            info.put("face_attribute", faceAttribute);
            return this;
        }

        public Builder setBrowserType(BrowserType type) {
            info.put("browser_type", type.getName());
            return this;
        }

        public Builder setBrowserStatus(BrowserStatus status) {
            browserStatus = status;
            info.put("browser_status", status.getName());
            return this;
        }

        public BrowserStatus getBrowserStatus() {
            return browserStatus;
        }

        public YMKClickFeatureRoomPromotionButtonEvent build() {
            return new YMKClickFeatureRoomPromotionButtonEvent(this);
        }
    }

    /**
     * Rebuilds the builder from the map a page's intent carries.
     */
    public static final class ButtonInfoBuilder extends Builder {
        public ButtonInfoBuilder(@NonNull Map<String, String> buttonInfo) {
            super(buttonInfo);
        }
    }

    private final HashMap<String, String> buttonInfo;

    private YMKClickFeatureRoomPromotionButtonEvent(Builder builder) {
        super("YMK_Click_FeatureRoom_Promotion_Button", "3");
        buttonInfo = new HashMap<>(builder.info);
        final Map<String, String> params = newBaseParams();
        params.putAll(buttonInfo);
        mergeSessionParams(params);
    }

    /**
     * The button's fields, to put in the intent of the page it opens.
     */
    public HashMap<String, String> getButtonInfo() {
        return new HashMap<>(buttonInfo);
    }

    public String toJson() {
        return new Gson().toJson(buttonInfo);
    }

    public void send() {
        logAsync();
    }
}
