/*
 * Reports the one-to-one age limit popup as an analytics event. A Builder takes one Operation and
 * stores its wire string under "operation". send() then constructs the event and calls logSync on
 * it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class YMKOneToOneAgeLimitPopupEvent extends FlurryEvent {
    public enum Operation {
        SHOW("show"),
        AGREE_YES("agree_yes"),
        AGREE_NO("agree_no"),
        AGREE_NONE("agree_none");

        public final String name;

        Operation(String name) {
            this.name = name;
        }
    }

    public static final class Builder {
        public final Map<String, String> params = Collections.synchronizedMap(new HashMap<>());

        public Builder(@NonNull Operation operation) {
            params.put("operation", operation.name);
        }

        public static Map<String, String> getParams(YMKOneToOneAgeLimitPopupEvent.Builder builder) {
            return builder.params;
        }

        public void send() {
            new YMKOneToOneAgeLimitPopupEvent(this).logSync();
        }
    }

    public YMKOneToOneAgeLimitPopupEvent(YMKOneToOneAgeLimitPopupEvent.Builder builder) {
        super("YMK_1to1_Age_Limit_Popup", "1");

        Map<String, String> map = newBaseParams();
        // Builder entries are copied after the base params, so a builder key that also appears in
        // the base map replaces the base value.
        map.putAll(Builder.getParams(builder));
        mergeSessionParams(map);
    }
}
