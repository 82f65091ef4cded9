/*
 * Reports the prompt that lets a user register or continue a one-to-one flow without an account.
 * The Builder carries only the chosen Operation. send() wraps it in an event whose constructor
 * combines the base params with the operation, passes them to mergeSessionParams and logs
 * synchronously.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class YMKOneToOneContinueWithoutAccountEvent extends FlurryEvent {
    public enum Operation {
        SHOW("show"),
        REGISTER("register"),
        CONTINUE("continue");

        public final String name;

        Operation(String name) {
            this.name = name;
        }
    }

    public static final class Builder {
        public final Map<String, String> params = Collections.synchronizedMap(new HashMap<>());

        public Builder(@NonNull Operation operation) {
            // With no setters, the operation is the only entry this builder adds to the event.
            params.put("operation", operation.name);
        }

        public static Map<String, String> getParams(YMKOneToOneContinueWithoutAccountEvent.Builder builder) {
            return builder.params;
        }

        public void send() {
            new YMKOneToOneContinueWithoutAccountEvent(this).logSync();
        }
    }

    public YMKOneToOneContinueWithoutAccountEvent(YMKOneToOneContinueWithoutAccountEvent.Builder builder) {
        super("YMK_1to1_Continue_Without_Account", "1");

        Map<String, String> map = newBaseParams();
        map.putAll(Builder.getParams(builder));
        mergeSessionParams(map);
    }
}
