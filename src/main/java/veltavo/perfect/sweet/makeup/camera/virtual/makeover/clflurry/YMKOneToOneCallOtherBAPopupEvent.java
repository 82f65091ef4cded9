/*
 * Reports the popup offering a call to another BA as an analytics event. The Builder is created
 * with an Operation and can also take a brand id. send() turns it into an event that is logged
 * synchronously.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class YMKOneToOneCallOtherBAPopupEvent extends FlurryEvent {
    public enum Operation {
        SHOW("show"),
        CALL_NOW("call_now");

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

        public static Map<String, String> getParams(YMKOneToOneCallOtherBAPopupEvent.Builder builder) {
            return builder.params;
        }

        public Builder setBrandId(String brandId) {
            // Calling setBrandId again overwrites the earlier value, and a null brandId is stored
            // as a null entry, which the backing HashMap accepts.
            params.put("brand_id", brandId);
            return this;
        }

        public void send() {
            new YMKOneToOneCallOtherBAPopupEvent(this).logSync();
        }
    }

    public YMKOneToOneCallOtherBAPopupEvent(YMKOneToOneCallOtherBAPopupEvent.Builder builder) {
        super("YMK_1to1_call_other_BA_popup", "1");

        Map<String, String> map = newBaseParams();
        // putAll copies the entries, so later changes to the builder do not reach this event.
        map.putAll(Builder.getParams(builder));
        mergeSessionParams(map);
    }
}
