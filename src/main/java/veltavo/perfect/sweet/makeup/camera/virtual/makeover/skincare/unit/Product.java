/*
 * Holds one immutable skincare product record: its identity, texts, links, prices, stock flags,
 * badges, target age span and per-concern score ranges. A record is built from a server product
 * wrapper, from a daily skincare product, or by copying another record while stamping it with a
 * major concern type. The first two paths always leave the type NONE, and only the copy path can
 * set a real one. Score ranges come from the server's skin care score block through
 * buildScoreRanges and are looked up per concern with getScoreRange. Every field is final, so a
 * caller that needs a different type makes a new record.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.skincare.ProductList;
import checks.Preconditions2;

public final class Product {

    /**
     * NONE marks a record with no major concern; validateType refuses it, so a record carrying any
     * other value came through the copy constructor.
     */
    public enum Type {NONE, SPOT, WRINKLE, TEXTURE, DARK_CIRCLE, ACNE}

    /**
     * Inclusive score window for one concern, with both bounds copied as given from the server's
     * score range.
     */
    public final static class ScoreRange {
        public final int min;
        public final int max;

        public ScoreRange(ProductList.ScoreRange responseScoreRange) {
            min = responseScoreRange.getMinScore();
            max = responseScoreRange.getMaxScore();
        }

        /**
         * Both ends count: with min 20 and max 40, scores 20 and 40 match while 19 and 41 do not.
         */
        public boolean contains(int score) {
            return min <= score && score <= max;
        }
    }

    public final String routineId;
    public final String productId;
    public final String productName;
    public final String productDesc;
    public final String brandName;
    public final String brandImageUrl;
    public final String imageUrl;
    public final String detailUrl;
    public final String postUrl;
    public final String findStoreUrl;
    public final float originalPrice;
    public final String formattedOriginalPrice;
    public final float sellingPrice;
    public final String formattedSellingPrice;
    public final boolean isSoldOut;
    public final boolean isBuyable;
    public final boolean isPriceDisplayed;
    public final String titleOfProductDetailUrl;
    public final String iconTypeOfProductDetailUrl;
    public final String productDetailUrl;
    /**
     * Immutable copy of the server's badges when built from a response; the copy and daily
     * constructors reuse the source's list instance.
     */
    public final List<String> badges;
    /**
     * minAge and maxAge bound the target age span inclusively, as checked by isAgeInRange.
     */
    public final int minAge;
    public final int maxAge;

    // The names the acne camera reads the product by.
    public String getGuid() {
        return productId;
    }

    public String getRoutine() {
        return routineId;
    }

    public String getMoreUrl() {
        return detailUrl;
    }

    public String getStoreUrl() {
        return findStoreUrl;
    }

    public String getReadMoreUrl() {
        return postUrl;
    }
    /**
     * Has keys only for concerns the server sent a range for; the daily constructor and a null
     * score block leave it empty.
     */
    public final Map<Type, ScoreRange> scoreRanges;
    /**
     * Major concern of the record; NONE unless set through the copy constructor.
     */
    public final Type type;

    /**
     * Adds an entry only for each of spot, wrinkle, texture and dark circle whose range is
     * present, so ACNE never gets a key and getScoreRange(ACNE) is always absent. A null block
     * yields an empty map, and the built map keeps the insertion order spot, wrinkle, texture,
     * dark circle.
     */
    public static Map<Type, ScoreRange> buildScoreRanges(@Nullable ProductList.SkinCareScore responseSkinCareScore) {
        if (responseSkinCareScore == null)
            return Collections.emptyMap();

        ImmutableMap.Builder<Type, ScoreRange> mapBuilder = ImmutableMap.builder();

        if (responseSkinCareScore.getSpot() != null)
            mapBuilder.put(Type.SPOT, new ScoreRange(responseSkinCareScore.getSpot()));

        if (responseSkinCareScore.getWrinkle() != null)
            mapBuilder.put(Type.WRINKLE, new ScoreRange(responseSkinCareScore.getWrinkle()));

        if (responseSkinCareScore.getTexture() != null)
            mapBuilder.put(Type.TEXTURE, new ScoreRange(responseSkinCareScore.getTexture()));

        if (responseSkinCareScore.getDarkCircle() != null)
            mapBuilder.put(Type.DARK_CIRCLE, new ScoreRange(responseSkinCareScore.getDarkCircle()));

        return mapBuilder.build();
    }

    /**
     * Clones another record under a concrete major type, for example to list the same product
     * under WRINKLE; every field other than type comes from that, including the very same badges
     * list and score range map instances.
     */
    public Product(
            @NonNull Product that,
            @NonNull Type majorType) {

        Preconditions2.checkNotNull(that);

        this.routineId = that.routineId;
        this.productId = that.productId;
        this.productName = that.productName;
        this.productDesc = that.productDesc;
        this.brandName = that.brandName;
        this.brandImageUrl = that.brandImageUrl;
        this.imageUrl = that.imageUrl;
        this.detailUrl = that.detailUrl;
        this.postUrl = that.postUrl;
        this.findStoreUrl = that.findStoreUrl;
        this.originalPrice = that.originalPrice;
        this.formattedOriginalPrice = that.formattedOriginalPrice;
        this.sellingPrice = that.sellingPrice;
        this.formattedSellingPrice = that.formattedSellingPrice;
        this.isSoldOut = that.isSoldOut;
        this.isBuyable = that.isBuyable;
        this.isPriceDisplayed = that.isPriceDisplayed;
        this.titleOfProductDetailUrl = that.titleOfProductDetailUrl;
        this.iconTypeOfProductDetailUrl = that.iconTypeOfProductDetailUrl;
        this.productDetailUrl = that.productDetailUrl;
        this.badges = that.badges;
        this.minAge = that.minAge;
        this.maxAge = that.maxAge;
        this.scoreRanges = that.scoreRanges;
        // validateType throws IllegalArgumentException for NONE, so no record built here carries
        // NONE.
        this.type = validateType(majorType);
    }

    /**
     * Adapts a daily skincare product, which has no score data, so the ranges stay empty and the
     * type stays NONE.
     */
    public Product(@NonNull SkinCareDaily.Product that) {
        this.routineId = that.routineId;
        this.productId = that.productId;
        this.productName = that.productName;
        this.productDesc = that.productDesc;
        this.brandName = that.brandName;
        this.brandImageUrl = that.brandImageUrl;
        this.imageUrl = that.imageUrl;
        this.detailUrl = that.detailUrl;
        this.postUrl = that.postUrl;
        this.findStoreUrl = that.findStoreUrl;
        this.originalPrice = that.originalPrice;
        this.formattedOriginalPrice = that.formattedOriginalPrice;
        this.sellingPrice = that.sellingPrice;
        this.formattedSellingPrice = that.formattedSellingPrice;
        this.isSoldOut = that.isSoldOut;
        this.isBuyable = that.isBuyable;
        this.isPriceDisplayed = that.isPriceDisplayed;
        this.titleOfProductDetailUrl = that.titleOfProductDetailUrl;
        this.iconTypeOfProductDetailUrl = that.iconTypeOfProductDetailUrl;
        this.productDetailUrl = that.productDetailUrl;
        this.badges = that.badges;
        this.minAge = that.minAge;
        this.maxAge = that.maxAge;
        this.scoreRanges = Collections.emptyMap();
        this.type = Type.NONE;
    }

    public static Product fromResponse(@NonNull ProductList.ProductWrapper wrapper) {
        return new Product(wrapper);
    }

    /**
     * Parses a server product wrapper. The payload and its product id are required, and the
     * payload's id must equal the wrapper's id; otherwise construction stops before any other
     * field is read.
     */
    public Product(ProductList.ProductWrapper wrapper) {
        ProductList.ProductDetail productDetails =
                Preconditions2.checkNotNull(wrapper.getPayload());

        this.productId = Preconditions2.checkNotNull(productDetails.getProductId());

        // Mismatch example: wrapper id "a1" with payload id "b2" throws IllegalArgumentException
        // naming both ids.
        if (!this.productId.equals(wrapper.getProductId())) {
            throw new IllegalArgumentException("Server respond wrong ID."
                    + " id=" + wrapper.getProductId()
                    + ", payloadId=" + this.productId);
        }

        // Every text field is stored as the empty string when the server omits it, so readers
        // never get null text.
        this.routineId = Strings.nullToEmpty(productDetails.getRoutineId());
        this.productName = Strings.nullToEmpty(productDetails.getProductName());
        this.productDesc = Strings.nullToEmpty(productDetails.getProductDesc());
        this.brandName = Strings.nullToEmpty(productDetails.getBrandName());
        this.brandImageUrl = Strings.nullToEmpty(productDetails.getBrandImageUrl());
        this.imageUrl = Strings.nullToEmpty(productDetails.getImageUrl());
        this.detailUrl = Strings.nullToEmpty(productDetails.getDetailUrl());
        this.postUrl = Strings.nullToEmpty(productDetails.getPostUrl());
        this.findStoreUrl = Strings.nullToEmpty(productDetails.getFindStoreUrl());
        this.originalPrice = productDetails.getOriginalPrice();
        this.formattedOriginalPrice = Strings.nullToEmpty(productDetails.getFormattedOriginalPrice());
        this.sellingPrice = productDetails.getSellingPrice();
        this.formattedSellingPrice = Strings.nullToEmpty(productDetails.getFormattedSellingPrice());
        this.isSoldOut = productDetails.isSoldOut();
        this.isBuyable = productDetails.isBuyable();
        this.isPriceDisplayed = productDetails.isPriceDisplayed();
        this.titleOfProductDetailUrl = Strings.nullToEmpty(productDetails.getTitleOfProductDetailUrl());
        this.iconTypeOfProductDetailUrl = Strings.nullToEmpty(productDetails.getIconTypeOfProductDetailUrl());
        this.productDetailUrl = Strings.nullToEmpty(productDetails.getProductDetailUrl());
        // Guava's copyOf freezes the list and fails on a null list or a null element.
        this.badges = ImmutableList.copyOf(productDetails.getBadges());
        this.minAge = productDetails.getMinAge();
        this.maxAge = productDetails.getMaxAge();
        this.scoreRanges = buildScoreRanges(productDetails.getSkinCareScore());
        this.type = Type.NONE;
    }

    /**
     * Returns the range stored for the concern, or absent when the map has no key for it, as for
     * ACNE or for any record whose ranges are empty.
     */
    @NonNull
    public Optional<ScoreRange> getScoreRange(@NonNull Type type) {

        if (scoreRanges.containsKey(Preconditions2.checkNotNull(type))) {
            return Optional.of(Preconditions2.checkNotNull(scoreRanges.get(type)));
        }

        return Optional.absent();
    }

    /**
     * Passes a concrete concern type through unchanged and throws IllegalArgumentException with
     * the given message for NONE.
     */
    public static Type validateType(@NonNull Type majorType) {
        Preconditions.checkArgument(Preconditions2.checkNotNull(majorType) != Type.NONE, "majorType can't be NONE.");
        return majorType;
    }

    /**
     * Inclusive on both ends: with ages 20 to 35, ages 20 and 35 are in range and 36 is not.
     */
    public boolean isAgeInRange(int age) {
        return this.minAge <= age && age <= this.maxAge;
    }

    public String getBrandImageUrl() {
        return this.brandImageUrl;
    }

    public String getBrandName() {
        return this.brandName;
    }

    @NonNull
    public String getDetailUrl() {
        return this.detailUrl;
    }

    public String getFindStoreUrl() {
        return this.findStoreUrl;
    }

    public boolean isBuyable() {
        return this.isBuyable;
    }

    public boolean isSoldOut() {
        return this.isSoldOut;
    }

    @NonNull
    public String getProductId() {
        return this.productId;
    }

    @NonNull
    public String getImageUrl() {
        return this.imageUrl;
    }

    @NonNull
    public Type getType() {
        return this.type;
    }

    public String getPostUrl() {
        return this.postUrl;
    }

    public String getDescription() {
        return this.productDesc;
    }

    @NonNull
    public String getProductName() {
        return this.productName;
    }

    public String getRoutineId() {
        return this.routineId;
    }

    @NonNull
    public Map<Type, ScoreRange> getScoreRanges() {
        return this.scoreRanges;
    }
}
