package zenratro;

import androidx.annotation.NonNull;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

import app.response.GsonBaseResponse;

@Gsonlizable
public final class ProductListResponse extends GsonBaseResponse {
    /**
     * Starts as an immutable empty list, so a response without "products" gives callers an empty
     * list rather than null.
     */
    private final List<ProductEntry> products = Collections.emptyList();

    @NonNull
    public List<ProductEntry> getProducts() {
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
         * Gson uses this constructor, so these values stay when a key is absent from the JSON; -1
         * means no modification time was sent.
         */
        public ProductEntry() {
            productGUID = "";
            mask = new ProductMask();
            lastModified = -1;
        }
    }

    @Gsonlizable
    public static final class ProductMask {
        private final List<String> itemGuids = Collections.emptyList();

        @NonNull
        public List<String> getItemGuids() {
            return itemGuids;
        }
    }

}
