/*
 * Builds the YMK_BarcodeScan event with ver 3 and an operation of success or failed plus the
 * barcode. Either the direct constructor or the Builder is used, and the Builder can also add
 * campaign, customer, store and item keys. Both paths pass the map to addExtraParams.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.HashMap;
import java.util.Map;

public final class YMKBarcodeScanEvent extends FlurryEvent {
    public YMKBarcodeScanEvent(final Builder builder) {
        super("YMK_BarcodeScan");

        final Map<String, String> params = new HashMap<>();
        params.put("ver", "3");
        // Builder keys are copied after ver, so a builder key of the same name would replace it.
        params.putAll(Builder.getParams(builder));
        addExtraParams(params);
    }

    public enum Operation {
        SUCCESS("success"),
        FAILED("failed"),
        ;
        private final String name;

        private Operation(String name) {
            this.name = name;
        }

        public void applyTo(Map<String, String> params) {
            params.put("operation", name);
        }
    }

    /**
     * Gives the same operation, barcode and ver keys as the Builder path, without the optional
     * ids.
     */
    public YMKBarcodeScanEvent(YMKBarcodeScanEvent.Operation operation, String barcode) {
        super("YMK_BarcodeScan");
        final Map<String, String> params = new HashMap<>();
        operation.applyTo(params);
        params.put("barcode", barcode);
        params.put("ver", "3");
        addExtraParams(params);
    }

    public static final class Builder {
        public final Map<String, String> params;

        public Builder(Operation op, String barcode) {
            params = new HashMap<>();
            op.applyTo(params);
            params.put("barcode", barcode);
        }

        /**
         * Returns the builder's own live map as a raw Map, which is why putAll accepts it
         * unchecked.
         */
        public static Map getParams(Builder builder) {
            return builder.params;
        }

        public void send() {
            new YMKBarcodeScanEvent(Builder.this).logSync();
        }

        public Builder withCampaignId(final String campaignId) {
            params.put("campaign_id", campaignId);
            return this;
        }

        public Builder withCustomerId(final String customerId) {
            params.put("customer_id", customerId);
            return this;
        }

        public Builder withStoreId(final String itemId) {
            params.put("store_id", itemId);
            return this;
        }

        public Builder withItemGuid(final String type, final String itemId) {
            // The key is derived from type, so type "sku" gives the key "sku_item_guid"; different
            // types add separate keys.
            params.put(type + "_item_guid", itemId);
            return this;
        }
    }
}
