/*
 * Reports user actions during a live one-to-one call, such as ending the call, muting or switching
 * cameras. The Builder starts from an Operation and takes optional call details through chained
 * setters. send() builds the event from newBaseParams plus the builder's entries and logs it
 * synchronously.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class YMKOneToOneDuringTheCallEvent extends FlurryEvent {
    public enum Operation {
        END_CALL("end_call"),
        SWITCH_PIP("switch_pip"),
        SWITCH_CAM("switch_cam"),
        PANEL("panel"),
        MUTE("mute"),
        UNMUTE("unmute"),
        TURN_OFF_CAM("turn_off_cam"),
        TURN_ON_CAM("turn_on_cam"),
        SHOW("show"),
        CART("cart"),
        SKIN_DIAGNOSIS("skin_diagnosis"),
        USER_PHOTO_SHOW("user_photo_show"),
        RETAKE("retake");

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

        public static Map<String, String> getParams(YMKOneToOneDuringTheCallEvent.Builder builder) {
            return builder.params;
        }

        /**
         * Each setter returns this for chaining and replaces any earlier value under its key, so
         * the last call wins.
         */
        public Builder setBrandId(String brandId) {
            params.put("brand_id", brandId);
            return this;
        }

        public Builder setCallingId(String id) {
            params.put("calling_id", id);
            return this;
        }

        /**
         * length is passed through as given; no unit or format is checked here.
         */
        public Builder setLength(String length) {
            params.put("length", length);
            return this;
        }

        /**
         * true is sent as "ba" and false as "user", the same encoding YMKOneToOneHistory uses.
         */
        public Builder setApplier(boolean applier) {
            params.put("applier", applier ? "ba" : "user");
            return this;
        }

        public Builder setBaId(String id) {
            params.put("ba_id", id);
            return this;
        }

        public Builder setCallerBcId(String id) {
            params.put("caller_bc_id", id);
            return this;
        }

        public Builder setTeachingMode(boolean teachingMode) {
            params.put("teaching_mode", teachingMode ? "yes" : "no");
            return this;
        }

        public void send() {
            new YMKOneToOneDuringTheCallEvent(this).logSync();
        }
    }

    public YMKOneToOneDuringTheCallEvent(YMKOneToOneDuringTheCallEvent.Builder builder) {
        super("YMK_1to1_during_the_call", "4");

        Map<String, String> map = newBaseParams();
        // Copying after the base params lets builder keys take precedence over same-named base
        // entries.
        map.putAll(Builder.getParams(builder));
        mergeSessionParams(map);
    }
}
