/*
 * Gson-mapped list of SKU entries, each with a GUID and a last-modified time, plus a view that
 * exposes only the GUIDs.
 */
package zenratro;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

import app.response.GsonBaseResponse;

import checks.Preconditions2;

@Gsonlizable
public class SkuListResponse extends GsonBaseResponse {
    private final List<SkuEntry> skus;
    private final String message;

    public List<String> getSkuGuids() {
        // Lists.transform returns a lazy view and copies nothing. Each element access runs the
        // function again on the current skus list, and the view cannot be added to.
        return Lists.transform(skus, new Function<SkuEntry, String>() {
            @Override
            @NullableDecl
            public String apply(@NullableDecl SkuEntry skuEntry) {
                return SkuEntry.extractSkuGuid(Preconditions2.requireNonNull(skuEntry));
            }
        });
    }

    public List<SkuEntry> getSkus() {
        return skus;
    }

    @Gsonlizable
    public static final class SkuEntry {
        /**
         * The JSON key "skuGUID" is matched exactly. A key with any other spelling leaves the
         * empty default.
         */
        @SerializedName("skuGUID")
        private final String skuGuid;
        private final long lastModified;

        public String getSkuGuid() {
            return skuGuid;
        }

        public SkuEntry() {
            skuGuid = "";
            lastModified = -1;
        }

        public static String extractSkuGuid(SkuEntry skuEntry) {
            return skuEntry.skuGuid;
        }
    }

    /**
     * Gson uses this constructor, so a reply missing skus or message keeps these defaults.
     */
    public SkuListResponse() {
        skus = Collections.emptyList();
        message = "";
    }
}
