/*
 * Gson model for the brand-by-country response: a message and a list of BrandProducts, each naming
 * a brand, its last-modified time, a default flag and the product entries with their own
 * timestamps. List getters turn a null list from the JSON into an empty one and hand out read-only
 * views.
 */
package app.skincare;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

import app.response.GsonBaseResponse;

/**
 * For brand and country api response
 */
@Gsonlizable
public final class BrandResponse extends GsonBaseResponse {

    private final String message;
    private final List<BrandProducts> brandIds;

    public BrandResponse() {
        this.message = "";
        this.brandIds = Collections.emptyList();
    }

    @NonNull
    public List<BrandProducts> getBrandIds() {
        return brandIds != null ? Collections.unmodifiableList(brandIds) : Collections.<BrandProducts>emptyList();
    }

    @Gsonlizable
    public static final class BrandProducts {

        /**
         * Read from the JSON key def; a missing key leaves the false set in the constructor.
         */
        @SerializedName("def")
        private final boolean isDefault;
        private final String brandId;
        private final long lastModified;
        private final List<ProductEntry> products;

        public BrandProducts() {
            this.brandId = "";
            this.lastModified = 0L;
            this.products = Collections.emptyList();
            isDefault = false;
        }

        public String getBrandId() {
            return brandId;
        }

        public long getLastModified() {
            return lastModified;
        }

        @NonNull
        public List<ProductEntry> getProducts() {
            // An explicit null products value from the JSON would overwrite the empty default,
            // hence this check.
            return products != null ? Collections.unmodifiableList(products) : Collections.<ProductEntry>emptyList();
        }

        public boolean isDefault() {
            return isDefault;
        }
    }

    @Gsonlizable
    public static final class ProductEntry {
        private final String productId;
        private final long lastModified;

        /**
         * Empty ID and zero timestamp stay when the JSON omits them.
         */
        public ProductEntry() {
            this.productId = "";
            this.lastModified = 0L;
        }

        public String getProductId() {
            return productId;
        }

        public long getLastModified() {
            return lastModified;
        }
    }
}
