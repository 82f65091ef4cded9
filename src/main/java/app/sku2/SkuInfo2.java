/*
 * Immutable SKU record of id, name and timestamp, filled from a mutable Builder whose chained
 * setters return the same builder. build() reads the builder's current values, so one builder can
 * produce several records.
 */
package app.sku2;

public class SkuInfo2 {
    public final long skuId;
    public final String name;
    public final long timestamp;

    /**
     * Reads the builder through its static getters; fields never set keep Java defaults, 0 for the
     * longs and null for name.
     */
    public SkuInfo2(Builder builder) {
        this.skuId = Builder.getSkuId(builder);
        this.name = Builder.getName(builder);
        this.timestamp = Builder.getTimestamp(builder);
    }

    public static class Builder {
        public long skuId;

        public static long getSkuId(Builder builder) {
            return builder.skuId;
        }

        public String name;

        public static String getName(Builder builder) {
            return builder.name;
        }

        public long timestamp;

        public static long getTimestamp(Builder builder) {
            return builder.timestamp;
        }

        public SkuInfo2 build() {
            return new SkuInfo2(this);
        }

        public Builder setSkuId(long skuId) {
            this.skuId = skuId;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }
    }
}
