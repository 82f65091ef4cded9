/*
 * Builds the YMK_All_Features_Clicks event with version "18", sending a single FeatureName
 * parameter. The Builder holds either an eventFeature or a promotionFeature. send constructs the
 * event from the builder and logs it synchronously.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import com.pf.ymk.model.YMKFeatures;

import java.util.Map;

public class YMKAllFeaturesClicksEvent extends FlurryEvent {

    public enum PromotionFeature {
        FUN_CAM("fun_cam"),
        COVER_GIRL("cover_girl"),
        NAILS("nails"),
        STICKER("sticker"),
        FRAME("frame"),
        PREMIUM("premium_photo_edit"),
        MAKEUP_GROUP("makeup_group"),
        RETOUCH_GROUP("retouch_group"),
        EDIT_GROUP("edit_group"),
        YCVB("ycv"),
        AGING("aging"),
        NFT_GROUP("nft_group");

        private final String name;

        private PromotionFeature(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public YMKAllFeaturesClicksEvent(Builder builder) {
        super("YMK_All_Features_Clicks", "18");
        Map<String, String> params = newBaseParams();
        String featureName;

        // eventFeature wins over promotionFeature. If neither is set, FeatureName is sent as an
        // empty string rather than omitted.
        if (builder.eventFeature != null) {
            featureName = builder.eventFeature.getFeatureName();
        } else if (builder.promotionFeature != null) {
            featureName = builder.promotionFeature.getName();
        } else {
            featureName = "";
        }
        params.put("FeatureName", featureName);
        mergeSessionParams(params);
    }

    public static final class Builder {
        public YMKFeatures.EventFeature eventFeature;
        public PromotionFeature promotionFeature;


        /**
         * Only promotionFeature is set here. eventFeature is a public field that callers can
         * assign afterwards, and it then takes precedence in the event constructor.
         */
        public Builder(PromotionFeature feature) {
            this.promotionFeature = feature;
        }

        public void send() {
            new YMKAllFeaturesClicksEvent(this).logSync();
        }
    }

}
