/*
 * Gson response model for a list of brand entries, each pairing a brand ID and last-modified time
 * with a BrandInfo payload. The no-argument constructors set empty defaults that fields absent
 * from the JSON keep, and getBrandIds never returns null.
 */
package app.skincare;

import androidx.annotation.NonNull;

import app.response.GsonBaseResponse;
import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * list of all skincare brand IDs
 */
@Gsonlizable
public final class BrandList extends GsonBaseResponse {
    @Gsonlizable
    public static final class BrandEntry {
        private final String brandId;
        private final long lastModified;
        // 它的type是 BrandInfo。
        private final BrandInfo payload;

        /**
         * Empty string, zero timestamp and an empty BrandInfo are the values a missing JSON key
         * leaves in place.
         */
        public BrandEntry() {
            brandId = "";
            payload = new BrandInfo();
            lastModified = 0;
        }

        public String getBrandId() {
            return brandId;
        }

        public long getLastModified() {
            return lastModified;
        }

        public BrandInfo getPayload() {
            return payload;
        }
    }

    @Gsonlizable
    public static final class BrandInfo {
        private final String brandId;
        private final String brandName;
        private final String brandImage;

        public BrandInfo() {
            brandId = "";
            brandName = "";
            brandImage = "";
        }

        public String getBrandId() {
            return brandId;
        }

        public String getBrandImage() {
            return brandImage;
        }

        public String getBrandName() {
            return brandName;
        }
    }

    /**
     * NOTE:
     * For Gson deserialisation.
     */
    public BrandList() {
        brandIds = Collections.emptyList();
    }

    public BrandList(@NonNull List<BrandEntry> brandPairs) {
        this.brandIds = brandPairs;
    }

    // Path 是brandIds.
    @NonNull
    public List<BrandEntry> getBrandIds() {
        // The field can still be null if the JSON gives brandIds as null, so that case maps to an
        // empty list; otherwise callers get a read-only view.
        return brandIds != null ? Collections.unmodifiableList(brandIds) : Collections.emptyList();
    }

    private final List<BrandEntry> brandIds;
}
