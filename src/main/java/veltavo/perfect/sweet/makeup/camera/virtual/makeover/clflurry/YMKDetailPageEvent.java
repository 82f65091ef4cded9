/*
 * Builds the YMK_Detail_Page event with version "4" from an Operation and an optional item_guid.
 * The constructor writes the operation into the base params and copies the builder's map over
 * them. It then merges the result into the session, and send constructs and logs the event
 * synchronously.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class YMKDetailPageEvent extends FlurryEvent {

    public enum Operation {
        SHOW("show"),
        BACK("back"),
        PURCHASE_ALL("purchase_all"),
        TUTORIAL("tutorial"),
        SHARE_LOOK("sharelook"),
        PURCHASE("purchase"),
        MORE_INFO("more_info");

        private final String name;
        private Operation(String name) {
            this.name = name;
        }
        public void applyTo(Map<String, String> params) {
            params.put("operation", name);
        }
    }

    public YMKDetailPageEvent(Builder builder) {
        super("YMK_Detail_Page", "4");
        Map<String, String> params = newBaseParams();
        // A Builder created with a null operation throws NullPointerException here, when the event
        // is constructed.
        Builder.getOperation(builder).applyTo(params);
        // Builder entries are copied after the operation, so they override base keys of the same
        // name.
        params.putAll(builder.params);

        mergeSessionParams(params);
    }

    public static final class Builder {
        /**
         * The map is public and not final, so callers may replace or edit it directly before send.
         */
        public Map<String, String> params = new HashMap<>();
        public final Operation operation;

        public Builder(Operation operation) {
            this.operation = operation;
        }

        public static Operation getOperation(Builder builder) {
            return builder.operation;
        }

        public Builder withItemGuid(@Nonnull String itemGuid) {
            params.put("item_guid", itemGuid);
            return this;
        }

        /**
         * Alias of withItemGuid that writes the same item_guid key.
         */
        public Builder setItemGuid(@Nonnull String itemGuid) {
            return withItemGuid(itemGuid);
        }

        public void send() {
            new YMKDetailPageEvent(Builder.this).logSync();
        }
    }
}
