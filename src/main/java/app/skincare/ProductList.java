/*
 * Gson model for the product list response: each ProductWrapper carries a product ID,
 * last-modified time and a ProductDetail payload. Each ProductDetail holds names, URLs, prices,
 * flags, badges, an age range and a SkinCareScore whose four concerns each map to a ScoreRange.
 * Every class has a no-argument constructor that sets defaults, which fields absent from the JSON
 * keep. Several getters only give a second name to another getter's value.
 */
package app.skincare;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

import app.response.GsonBaseResponse;

/**
 * For product list api
 */
@Gsonlizable
public final class ProductList extends GsonBaseResponse {
    @Gsonlizable
    public static final class ProductWrapper {
        private final String productId;
        private final long lastModified;
        private final ProductDetail payload;

        /**
         * A missing payload key leaves an empty ProductDetail rather than null, though an explicit
         * JSON null would still replace it.
         */
        public ProductWrapper() {
            productId = "";
            payload = new ProductDetail();
            lastModified = 0;
        }

        public String getProductId() {
            return productId;
        }

        public long getLastModified() {
            return lastModified;
        }

        public ProductDetail getPayload() {
            return payload;
        }

        /** Callers' other name for getPayload. */
        public ProductDetail getProduct() {
            return payload;
        }
    }

    @Gsonlizable
    public static final class ProductDetail {
        private final String routineId;
        private final String productId;
        private final String productName;
        private final String productDesc;
        private final String brandId;
        private final String brandName;
        private final String brandImageUrl;
        private final String imageUrl;
        private final String detailUrl;
        private final String postUrl;
        private final String findStoreUrl;
        /**
         * Raw numeric prices; the formatted strings next to them are kept separately and are what
         * getPrice returns.
         */
        private final float originalPrice;
        private final String formattedOriginalPrice;
        private final float sellingPrice;
        private final String formattedSellingPrice;
        private final boolean isSoldOut;
        private final boolean isBuyable;
        private final boolean isPriceDisplayed;
        private final String titleOfProductDetailUrl;
        /**
         * Bound to the JSON key spelled with lowercase url, which differs from the field name.
         */
        @SerializedName("iconTypeOfProductDetailurl")
        private final String iconTypeOfProductDetailUrl;
        private final String productDetailUrl;
        private final List<String> badges;
        private final int minAge;
        private final int maxAge;
        private final SkinCareScore skinCareScore;

        /**
         * Defaults describe an unavailable product: isSoldOut starts true and isBuyable and
         * isPriceDisplayed false, so a product whose JSON omits these flags reads as sold out and
         * not for sale. The age range 0 to Integer.MAX_VALUE puts no limit on age, and the prices
         * start at 0 with empty formatted strings.
         */
        public ProductDetail() {
            routineId = "";
            productId = "";
            productName = "";
            productDesc = "";
            brandId = "";
            brandName = "";
            brandImageUrl = "";
            imageUrl = "";
            detailUrl = "";
            postUrl = "";
            findStoreUrl = "";
            originalPrice = 0.0f;
            formattedOriginalPrice = "";
            sellingPrice = 0.0f;
            formattedSellingPrice = "";
            isSoldOut = true;
            isBuyable = false;
            isPriceDisplayed = false;
            titleOfProductDetailUrl = "";
            iconTypeOfProductDetailUrl = "";
            productDetailUrl = "";
            badges = Collections.emptyList();
            minAge = 0;
            maxAge = Integer.MAX_VALUE;
            skinCareScore = new SkinCareScore();
        }

        @NonNull
        public List<String> getBadges() {
            // A JSON null badges value would replace the empty default, so it is mapped back to an
            // empty list here; a non-null list comes back read-only.
            return badges != null ? Collections.unmodifiableList(badges) : Collections.<String>emptyList();
        }

        public String getBrandId() {
            return brandId;
        }

        public String getBrandImageUrl() {
            return brandImageUrl;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public String getFindStoreUrl() {
            return findStoreUrl;
        }

        public String getFormattedOriginalPrice() {
            return formattedOriginalPrice;
        }

        public String getFormattedSellingPrice() {
            return formattedSellingPrice;
        }

        public String getIconTypeOfProductDetailUrl() {
            return iconTypeOfProductDetailUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getMaxAge() {
            return maxAge;
        }

        public int getMinAge() {
            return minAge;
        }

        public float getOriginalPrice() {
            return originalPrice;
        }

        public String getPostUrl() {
            return postUrl;
        }

        public String getProductDesc() {
            return productDesc;
        }

        public String getProductDetailUrl() {
            return productDetailUrl;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getRoutineId() {
            return routineId;
        }

        public float getSellingPrice() {
            return sellingPrice;
        }

        public SkinCareScore getSkinCareScore() {
            // Non-null by default, but each of its ScoreRange getters returns null unless the JSON
            // supplied that concern.
            return skinCareScore;
        }

        /** The names the call screens show the product by. */
        public String getName() {
            return getProductName();
        }

        public String getDescription() {
            return getProductDesc();
        }

        /**
         * Returns the formatted selling price string, not the float; with the default it is an
         * empty string.
         */
        public String getPrice() {
            return getFormattedSellingPrice();
        }

        /** Callers' other name for getSkinCareScore: the score range of each skin concern. */
        public SkinCareScore getScoreRanges() {
            return skinCareScore;
        }

        public String getTitleOfProductDetailUrl() {
            return titleOfProductDetailUrl;
        }

        public boolean isBuyable() {
            return isBuyable;
        }

        public boolean isPriceDisplayed() {
            return isPriceDisplayed;
        }

        public boolean isSoldOut() {
            return isSoldOut;
        }
    }

    @Gsonlizable
    public static final class SkinCareScore {

        /**
         * Keys are the upper-case concern names in the JSON.
         */
        @SerializedName("SPOT")
        private final ScoreRange spot;

        @SerializedName("WRINKLE")
        private final ScoreRange wrinkle;

        @SerializedName("TEXTURE")
        private final ScoreRange texture;

        @SerializedName("DARK_CIRCLE")
        private final ScoreRange darkCircle;

        /**
         * All four concerns start null, so callers must check each range before reading it; a
         * missing concern is null, not a 0 to 100 range.
         */
        public SkinCareScore() {
            spot = null;
            wrinkle = null;
            texture = null;
            darkCircle = null;
        }

        public ScoreRange getDarkCircle() {
            return darkCircle;
        }

        public ScoreRange getSpot() {
            return spot;
        }

        public ScoreRange getTexture() {
            return texture;
        }

        public ScoreRange getWrinkle() {
            return wrinkle;
        }
    }

    @Gsonlizable
    public static final class ScoreRange {
        private final int minScore;
        private final int maxScore;

        /**
         * A range present in the JSON without its bounds keeps 0 to 100; for example an object
         * with only minScore 40 gives 40 to 100.
         */
        public ScoreRange() {
            minScore = 0;
            maxScore = 100;
        }

        public int getMaxScore() {
            return maxScore;
        }

        public int getMinScore() {
            return minScore;
        }
    }

    /**
     * NOTE:
     * For Gson deserialisation.
     */
    public ProductList() {
        productIds = Collections.emptyList();
    }

    /**
     * Stores the given list itself, so later changes to it show through getProductIds.
     */
    public ProductList(@NonNull List<ProductWrapper> productWrappers) {
        this.productIds = productWrappers;
    }

    // payload 的type 是ProductDetail
    @NonNull
    public List<ProductWrapper> getProductIds() {
        // Same null handling as the other list getters: a JSON null maps to an empty list,
        // anything else to a read-only view.
        return productIds != null ? Collections.unmodifiableList(productIds) : Collections.<ProductWrapper>emptyList();
    }

    private final List<ProductWrapper> productIds;
}
