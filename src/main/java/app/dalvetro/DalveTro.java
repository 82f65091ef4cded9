/*
 * Holds one DalveTro table row as final fields and turns it into ContentValues for writing.
 * DalveTroBuilder collects values through chained setters. build passes the builder to the
 * constructor, which copies each field through the builder's static getters and parses metadata as
 * JSON into ShoppingDetails. Both the raw metadata and the parsed details are kept, so
 * toContentValues writes the raw text and a later read parses it again.
 */
package app.dalvetro;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;

import app.response.GsonBaseResponse;

/**
 * Immutable value for one row of the DalveTro table. Instances come from DalveTroBuilder, or from the
 * no-arg constructor as EMPTY.
 */
public class DalveTro {
    /**
     * Shared default made by the no-arg constructor: empty strings, a lastModified of -1, a
     * makeupVersion of 0 and a ShoppingDetails made by its private constructor.
     */
    public static final DalveTro EMPTY = new DalveTro();

    public final String dalveTroId;
    public final String type;
    public final String vendor;
    public final String customerId;
    public final long lastModified;
    public final int makeupVersion;
    public final ShoppingDetails details;
    public final String metadata;
    public final boolean deleted;

    /**
     * A null builder throws NullPointerException in the first static getter.
     */
    public DalveTro(DalveTroBuilder builder) {
        this.dalveTroId = DalveTroBuilder.getDalveTroId(builder);
        this.type = DalveTroBuilder.getType(builder);
        this.vendor = DalveTroBuilder.getVendor(builder);
        this.customerId = DalveTroBuilder.getCustomerId(builder);
        this.lastModified = DalveTroBuilder.getLastModified(builder);
        this.makeupVersion = DalveTroBuilder.getMakeupVersion(builder);
        this.metadata = DalveTroBuilder.getMetadata(builder);
        // details is parsed from the same metadata string stored just above. Gson returns null for
        // null input, so a builder without setMetadata gives null details. Malformed JSON makes
        // Gson throw, so build fails.
        this.details = GsonBaseResponse.gson.fromJson(DalveTroBuilder.getMetadata(builder), ShoppingDetails.class);
        this.deleted = DalveTroBuilder.isDeleted(builder);
    }

    /**
     * Keys must match the DalveTro column names that DalveTroDao.fromCursor reads back. details is not
     * written because it is rebuilt from Metadata on read.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("DalveTroID", dalveTroId);
        values.put("Type", type);
        values.put("Vendor", vendor);
        values.put("CustomerId", customerId);
        values.put("LastModified", lastModified);
        values.put("MakeupVersion", makeupVersion);
        values.put("Metadata", metadata);
        // The boolean is stored as 1 or 0, and DalveTroDao.fromCursor reads any value above 0 as
        // deleted.
        values.put("IsDeleted", deleted ? 1 : 0);

        return values;
    }

    public String getCustomerId() {
        return customerId;
    }

    public long getLastModified() {
        return lastModified;
    }

    public int getMakeupVersion() {
        return makeupVersion;
    }

    public ShoppingDetails getDetails() {
        return details;
    }

    public String getDalveTroId() {
        return dalveTroId;
    }

    public String getType() {
        return type;
    }

    public String getVendor() {
        return vendor;
    }

    /**
     * getGuid, getSubType, getBrand, getExtraInfo and getShoppingDetails return the same fields as
     * getDalveTroId, getType, getVendor, getMetadata and getDetails.
     */
    public String getGuid() {
        return dalveTroId;
    }

    public String getSubType() {
        return type;
    }

    public String getBrand() {
        return vendor;
    }

    public String getExtraInfo() {
        return metadata;
    }

    public ShoppingDetails getShoppingDetails() {
        return details;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public DalveTro() {
        this.dalveTroId = "";
        this.type = "";
        this.vendor = "";
        this.customerId = "";
        this.lastModified = -1;
        this.makeupVersion = 0;
        this.metadata = "";
        this.details = new ShoppingDetails();
        this.deleted = false;
    }

    /**
     * Gson target for the metadata JSON, with the keys NAME, THUMBNAIL and SHOPPING_URL mapped
     * onto the three fields. Gson calls the private constructor before filling fields, so keys
     * missing from the JSON keep the values that constructor sets.
     */
    @Gsonlizable
    public final static class ShoppingDetails {
        @SerializedName("NAME")
        public String name;

        @SerializedName("THUMBNAIL")
        public String thumbnail;

        @SerializedName("SHOPPING_URL")
        public String shoppingUrl;

        private ShoppingDetails() {
            this.name = "";
            this.thumbnail = "";
            this.shoppingUrl = "";
        }

        public ShoppingDetails(String name, String thumbnail, String shoppingUrl) {
            this.name = name;
            this.thumbnail = thumbnail;
            this.shoppingUrl = shoppingUrl;
        }
    }

    /**
     * Mutable builder. Only dalveTroId is fixed; unset fields stay null, 0 or false. Every setter
     * returns this so calls can be chained.
     */
    public static class DalveTroBuilder {
        /**
         * The fields are public and can also be assigned directly. The constructor copies them
         * when build runs, so later changes to the builder don't reach a DalveTro already built.
         */
        public final String dalveTroId;
        public String type;
        public String vendor;
        public String customerId;
        public long lastModified;
        public int makeupVersion;
        public String metadata;
        public boolean deleted;

        /**
         * The id is the only constructor argument and can't be changed afterwards, while the
         * setters may be called in any order.
         */
        public DalveTroBuilder(String dalveTroId) {
            this.dalveTroId = dalveTroId;
        }

        /**
         * The DalveTro constructor reads the builder only through these static getters.
         */
        public static boolean isDeleted(DalveTroBuilder builder) {
            return builder.deleted;
        }

        public static String getDalveTroId(DalveTroBuilder builder) {
            return builder.dalveTroId;
        }

        public static String getType(DalveTroBuilder builder) {
            return builder.type;
        }

        public static String getVendor(DalveTroBuilder builder) {
            return builder.vendor;
        }

        public static String getCustomerId(DalveTroBuilder builder) {
            return builder.customerId;
        }

        public static long getLastModified(DalveTroBuilder builder) {
            return builder.lastModified;
        }

        public static int getMakeupVersion(DalveTroBuilder builder) {
            return builder.makeupVersion;
        }

        public static String getMetadata(DalveTroBuilder builder) {
            return builder.metadata;
        }

        /**
         * Each call makes a new DalveTro and so parses metadata again.
         */
        public DalveTro build() {
            return new DalveTro(this);
        }

        public DalveTroBuilder setCustomerId(String customerId) {
            this.customerId = customerId;
            return this;
        }

        public DalveTroBuilder setDeleted(boolean deleted) {
            this.deleted = deleted;
            return this;
        }

        public DalveTroBuilder setLastModified(long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public DalveTroBuilder setMakeupVersion(int makeupVersion) {
            this.makeupVersion = makeupVersion;
            return this;
        }

        public DalveTroBuilder setMetadata(String metadata) {
            this.metadata = metadata;
            return this;
        }

        public DalveTroBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public DalveTroBuilder setVendor(String vendor) {
            this.vendor = vendor;
            return this;
        }
    }
}
