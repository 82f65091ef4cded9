/*
 * Gson-mapped shapes for product replies: a generic product list, plus entry, mask, SKU-set,
 * SKU-item and pattern types that fill such a list or describe a set being uploaded. The types
 * give their fields non-null defaults (empty strings, empty lists, -1 timestamps), either in
 * initializers or in no-argument constructors. Gson uses a no-argument constructor when one
 * exists, so keys missing from the JSON keep those defaults.
 */
package zenratro;

import androidx.annotation.NonNull;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

import app.response.GsonBaseResponse;

@Gsonlizable
public final class ProductListResponse<P> extends GsonBaseResponse {
    /**
     * Starts as the shared immutable empty list, so callers must not add to it. A reply without
     * "products" returns this empty list.
     */
    private final List<P> products = Collections.emptyList();

    @NonNull
    public List<P> getProducts() {
        return products;
    }

    @Gsonlizable
    public static final class ProductEntry {
        private final String productGUID;
        private final long lastModified;
        private final ProductMask mask;

        @NonNull
        public String getProductGuid() {
            return productGUID;
        }

        public long getLastModified() {
            return lastModified;
        }

        @NonNull
        public ProductMask getMask() {
            return mask;
        }

        /**
         * Gson calls this constructor, so an entry missing a key reads an empty GUID, an empty
         * mask, or -1 rather than 0 for lastModified.
         */
        public ProductEntry() {
            productGUID = "";
            mask = new ProductMask();
            lastModified = -1;
        }
    }

    @Gsonlizable
    public static final class ProductMask {
        /**
         * When the mask JSON has no item GUIDs, this stays the immutable empty list.
         */
        private final List<String> itemGuids = Collections.emptyList();

        @NonNull
        public List<String> getItemGuids() {
            return itemGuids;
        }
    }

    /** One SKU set (DalveTro) as the DalveTro info request sends it: its SKUs and the patterns it supports. */
    @Gsonlizable
    public static final class Product2 {
        public String dalveTroId = "";
        public String type = "";
        public String vendor = "";
        public String customerId = "";
        /**
         * The upload constructor takes no timestamp, so this stays -1 for sets built there.
         */
        public long lastModified = -1;
        public int makeupVersion;
        public String name = "";
        public String thumbnail = "";
        public String shoppingUrl = "";
        /** The set's stored extra info (its shopping details as JSON), sent when a console uploads a set. */
        public String metadata = "";
        /**
         * These lists are private and final, so only the constructors, or Gson through reflection,
         * set them. The no-argument constructor uses immutable empty lists.
         */
        private final List<SkuItem> items;
        private final List<Pattern2> supportedPatterns;

        public Product2() {
            items = Collections.emptyList();
            supportedPatterns = Collections.emptyList();
        }

        /** A set as the console uploads it. */
        public Product2(String dalveTroId, String type, String name, String thumbnail, String shoppingUrl, String customerId,
                        String vendor, int makeupVersion, String metadata, List<SkuItem> items, List<Pattern2> supportedPatterns) {
            this.dalveTroId = dalveTroId;
            this.type = type;
            this.name = name;
            this.thumbnail = thumbnail;
            this.shoppingUrl = shoppingUrl;
            this.customerId = customerId;
            this.vendor = vendor;
            this.makeupVersion = makeupVersion;
            this.metadata = metadata;
            // The caller's lists are stored as given, without a copy, so later changes by the
            // caller show through the getters. Callers must pass non-null lists to keep the
            // @NonNull getters true.
            this.items = items;
            this.supportedPatterns = supportedPatterns;
        }

        @NonNull
        public List<SkuItem> getItems() {
            return items;
        }

        @NonNull
        public List<Pattern2> getSupportedPatterns() {
            return supportedPatterns;
        }
    }

    /** A SKU of a set and the item of it the set uses. */
    @Gsonlizable
    public static final class SkuItem {
        public String skuGuid = "";
        public String itemGuid = "";

        /**
         * Gson uses this constructor, so absent keys keep the empty-string defaults.
         */
        public SkuItem() {
        }

        public SkuItem(String skuGuid, String itemGuid) {
            this.skuGuid = skuGuid;
            this.itemGuid = itemGuid;
        }
    }

    /** A pattern a set supports, with its thumbnail, colour references and ombre values. */
    @Gsonlizable
    public static final class Pattern2 {
        public String patternGuid = "";
        public String thumbnail = "";
        public float ombreRange;
        public float ombreLineOffset;
        private final List<String> colorReferences;

        public Pattern2() {
            // A pattern read from JSON without colour references keeps this immutable empty list.
            colorReferences = Collections.emptyList();
        }

        public Pattern2(String patternGuid, String thumbnail, float ombreRange, float ombreLineOffset, List<String> colorReferences) {
            this.patternGuid = patternGuid;
            this.thumbnail = thumbnail;
            this.ombreRange = ombreRange;
            this.ombreLineOffset = ombreLineOffset;
            // Like Product2, stores the caller's list without copying it.
            this.colorReferences = colorReferences;
        }

        @NonNull
        public List<String> getColorReferences() {
            return colorReferences;
        }
    }
}
