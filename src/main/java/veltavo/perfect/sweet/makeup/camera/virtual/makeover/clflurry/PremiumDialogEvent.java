/*
 * Reports the dialog being shown as a "show" operation. A Builder gathers optional parameters such
 * as source, and send builds the event and passes it to logAsync.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.HashMap;
import java.util.Map;

/**
 * The premium (subscribe) dialog was shown; source names where it was opened from.
 */
public final class PremiumDialogEvent extends FlurryEvent {
    public static final class Builder {
        final Map<String, String> params = new HashMap<>();

        public Builder setSource(String source) {
            params.put("source", source);
            return this;
        }

        public void send() {
            new PremiumDialogEvent(this).logAsync();
        }
    }

    private PremiumDialogEvent(Builder builder) {
        super("YMK_Premium_Dialog", "1");
        final Map<String, String> params = newOperationParams("show");
        // Added after the operation params, so a builder key equal to one of them replaces it.
        params.putAll(builder.params);
        mergeSessionParams(params);
    }
}
