/*
 * Reports actions on the page shown when a one-to-one call finds the BA busy. A Builder starts
 * from one Operation, such as calling another BA or setting a busy reminder, and may add a brand
 * id. send() creates the event and logs it synchronously.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class YMKOneToOneCallingBusyPageEvent extends FlurryEvent {
    public enum Operation {
        SHOW("show"),
        CALL_OTHER_BA("call_other_BA"),
        BUSY_REMINDER("busy_reminder"),
        EL_WEB_MESSAGE("el_web_message");

        public final String name;

        Operation(String name) {
            this.name = name;
        }
    }

    public static final class Builder {
        public final Map<String, String> params = Collections.synchronizedMap(new HashMap<>());

        public Builder(@NonNull Operation operation) {
            // The operation key is set only here, so every event from this builder carries exactly
            // one operation.
            params.put("operation", operation.name);
        }

        public static Map<String, String> getParams(YMKOneToOneCallingBusyPageEvent.Builder builder) {
            return builder.params;
        }

        public Builder setBrandId(String brandId) {
            params.put("brand_id", brandId);
            return this;
        }

        /**
         * Each call builds a new event from the current params, so one builder can be sent more
         * than once.
         */
        public void send() {
            new YMKOneToOneCallingBusyPageEvent(this).logSync();
        }
    }

    public YMKOneToOneCallingBusyPageEvent(YMKOneToOneCallingBusyPageEvent.Builder builder) {
        super("YMK_1to1_calling_busy_page", "2");

        Map<String, String> map = newBaseParams();
        map.putAll(Builder.getParams(builder));
        mergeSessionParams(map);
    }
}
