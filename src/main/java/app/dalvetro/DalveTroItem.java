package app.dalvetro;

import android.content.ContentValues;

/**
 * One row of the DalveTroItem table, linking a sku set id to a sku guid and an item guid. metadata
 * is kept as a raw string and never parsed here.
 */
public class DalveTroItem {
    public final String dalveTroId;
    public final String skuGuid;
    public final String itemGuid;
    public final String metadata;

    public DalveTroItem(DalveTroItemBuilder builder) {
        this.dalveTroId = DalveTroItemBuilder.getDalveTroId(builder);
        this.skuGuid = DalveTroItemBuilder.getSkuGuid(builder);
        this.itemGuid = DalveTroItemBuilder.getItemGuid(builder);
        this.metadata = DalveTroItemBuilder.getMetadata(builder);
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // This table spells the column DalveTroId. The keys must match what DalveTroItemDao.fromCursor
        // reads.
        values.put("DalveTroId", dalveTroId);
        values.put("SkuGuid", skuGuid);
        values.put("ItemGuid", itemGuid);
        values.put("Metadata", metadata);

        return values;
    }

    public String getItemGuid() {
        return itemGuid;
    }

    public String getSkuGuid() {
        return skuGuid;
    }

    /**
     * Only dalveTroId is fixed at construction; unset fields stay null.
     */
    public static class DalveTroItemBuilder {
        public final String dalveTroId;
        public String skuGuid;
        public String itemGuid;
        public String metadata;

        public DalveTroItemBuilder(String dalveTroId) {
            this.dalveTroId = dalveTroId;
        }

        public static String getDalveTroId(DalveTroItemBuilder builder) {
            return builder.dalveTroId;
        }

        public static String getSkuGuid(DalveTroItemBuilder builder) {
            return builder.skuGuid;
        }

        public static String getItemGuid(DalveTroItemBuilder builder) {
            return builder.itemGuid;
        }

        public static String getMetadata(DalveTroItemBuilder builder) {
            return builder.metadata;
        }

        public DalveTroItem build() {
            return new DalveTroItem(this);
        }

        public DalveTroItemBuilder setItemGuid(String itemGuid) {
            this.itemGuid = itemGuid;
            return this;
        }

        public DalveTroItemBuilder setMetadata(String metadata) {
            this.metadata = metadata;
            return this;
        }

        public DalveTroItemBuilder setSkuGuid(String skuGuid) {
            this.skuGuid = skuGuid;
            return this;
        }
    }
}
