/*
 * Builds the "YMK_Hair_Cam" event for actions on the hair camera screen. The screen that led there
 * is kept in the static source field, which defaults to LAUNCHER. It can travel between screens
 * through an Intent: writeToIntent on one side, restoreFromIntent on the other. Each Operation
 * writes its own keys; CAPTURE adds camera settings and BACK adds a stay time based on the static
 * startTime. Callers can chain addFeatureGuids after construction to add guids for each feature.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

public class YMKHairCamEvent extends FlurryEvent {
    public static final String KEY_SOURCE_CLASS_NAME = "SourceClassName";
    private static final String KEY_SOURCE = "Source";

    /**
     * Public and static, so it is set from outside this class; BACK measures from it with
     * System.nanoTime.
     */
    public static long startTime;
    private static Source source = Source.LAUNCHER;
    /**
     * Kept as a field so that addFeatureGuids and putIfNotEmpty can write further keys into the
     * same map that was passed to mergeSessionParams.
     */
    private Map<String, String> params2;

    public YMKHairCamEvent(@NonNull final Operation op) {
        super("YMK_Hair_Cam");
        params2 = new HashMap<>();
        source.putInto(params2);
        op.putInto(params2);
        params2.put("ver", "3");
        mergeSessionParams(params2);
    }

    public static void setSource(@NonNull final Source source) {
        YMKHairCamEvent.source = source;
    }

    public YMKHairCamEvent addFeatureGuids(@Nullable final YMKFeatures.EventFeature eventFeature, @Nullable final String skuGuid, @Nullable final String itemGuid) {
        // Keys are prefixed with the feature's name; a feature named F gives "F_sku_guid" and
        // "F_item_guid". Empty guids are skipped, and a null feature adds nothing.
        if (eventFeature != null) {
            String featureName = eventFeature.getFeatureName();
            putIfNotEmpty(featureName + "_sku_guid", skuGuid);
            putIfNotEmpty(featureName + "_item_guid", itemGuid);
        }
        return this;
    }

    public final void putIfNotEmpty(@NonNull final String key, @Nullable final String value) {
        if (!TextUtils.isEmpty(value)) {
            params2.put(key, value);
        }
    }

    public enum Operation {
        SHOW("show"),
        CAPTURE("capture") {
            @Override
            public void putInto(final Map<String, String> params) {
                super.putInto(params);
                // The timer counts as "on" when the stored timer value is anything other than 0.
                params.put("timer", onOff(PreferenceHelper.getCameraTimerValue() != 0));
                params.put("skin_beautify", onOff(PreferenceHelper.isCameraSettingFilter()));
            }
        },
        BACK("back") {
            @Override
            public void putInto(final Map<String, String> params) {
                super.putInto(params);
                params.put("staytime", nanosToMillisString(System.nanoTime() - startTime));
            }
        },
        SETTING("setting"),
        CHANGE_CAMERA("changecamera"),
        HIDE_EFFECTS("hideeffects"),
        SINGLE_VIEW("single_view"),
        DETAIL("details"),
        SKIN_BEAUTIFY("skin_beautify"),
        TIMER("timer"),
        SHINE_INTENSITY("shine_intensity"),
        COLOR_INTENSITY("color_intensity"),
        BUY_NOW("buy_now"),
        ADD_TO_CART("add_to_cart"),
        CART("cart");
        private final String name;

        Operation(final String name) {
            this.name = name;
        }

        public void putInto(final Map<String, String> params) {
            params.put("operation", name);
        }
    }

    public enum Source {
        LAUNCHER("launcher"), DEEP_LINK("deeplink"), PREVIEW_PAGE("preview_page"),
        SINGLE_VIEW("single_view"), YMK_SHOP("ymk_shop");
        private final String name;

        Source(final String name) {
            this.name = name;
        }

        /**
         * Matches on the reported name, not the enum constant name. Any unknown or null name
         * throws AssertionError.
         */
        public static Source fromName(final String name) {
            for (Source source : Source.values()) {
                if (source.name.equals(name)) {
                    return source;
                }
            }
            throw new AssertionError();
        }

        public static void restoreFromIntent(@NonNull final Intent intent) {
            String sourceClassName = intent.getStringExtra(KEY_SOURCE_CLASS_NAME);
            // The source is restored only when the Intent carries this enum's class-name marker.
            // Otherwise the static source stays unchanged.
            if (Source.class.getName().equals(sourceClassName)) {
                Source source = Source.fromName(intent.getStringExtra(KEY_SOURCE));
                YMKHairCamEvent.setSource(source);
            }
        }

        /**
         * Writes the name together with the class marker that restoreFromIntent checks.
         */
        public void writeToIntent(@NonNull final Intent intent) {
            intent.putExtra(KEY_SOURCE, name);
            intent.putExtra(KEY_SOURCE_CLASS_NAME, Source.class.getName());
        }

        public void putInto(@NonNull final Map<String, String> params) {
            params.put("previous_page", name);
        }
    }
}
