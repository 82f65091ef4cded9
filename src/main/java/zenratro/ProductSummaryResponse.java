/*
 * Gson-mapped reply of the by-type product request: a list of product summaries, each holding only
 * a GUID and a last-modified time.
 */
package zenratro;

import androidx.annotation.NonNull;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

import app.response.GsonBaseResponse;

@Gsonlizable
public final class ProductSummaryResponse extends GsonBaseResponse {
    private final List<ProductSummary> products;

    @NonNull
    public List<ProductSummary> getProducts() {
        return products;
    }

    public ProductSummaryResponse() {
        // Gson calls this constructor, so a reply without "products" yields the immutable empty
        // list.
        products = Collections.emptyList();
    }

    @Gsonlizable
    public static final class ProductSummary {
        private final String productGUID;
        private final long lastModified;

        @NonNull
        public String getProductGuid() {
            return productGUID;
        }

        public long getLastModified() {
            return lastModified;
        }

        public ProductSummary() {
            productGUID = "";
            // An absent lastModified reads -1 rather than 0.
            lastModified = -1;
        }
    }
}
