/*
 * Immutable per-product mask summary holding the product guid, its lastModified and a feature
 * type, with no sku guids. fromList maps each server summary to exactly one record under the given
 * feature type and blocks until done. fromRecord fills the builder, and the constructor rejects an
 * empty productGuid or featureType.
 */
package app.productdb;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

import checks.Preconditions2;

import java.util.List;

import zenratro.ProductSummaryResponse;

import io.reactivex.Observable;

public final class ProductMaskInfo {
    @NonNull
    public final String productGuid;
    public final long lastModified;
    @NonNull
    public final String featureType;

    public static List<ProductMaskInfo> fromList(@NonNull final List<ProductSummaryResponse.ProductSummary> summaries, @NonNull final String featureType) {
        return Observable.fromIterable(summaries).map(info -> fromRecordWithFeature(featureType, info)).toList().blockingGet();
    }

    /**
     * Only reorders the arguments to fit the lambda in fromList; fromRecord itself declares no
     * checked exception.
     */
    public static ProductMaskInfo fromRecordWithFeature(final String featureType, ProductSummaryResponse.ProductSummary info) throws Exception {
        return fromRecord(info, featureType);
    }

    public static ProductMaskInfo fromRecord(@NonNull ProductSummaryResponse.ProductSummary info, @NonNull String featureType) {
        return ProductMaskInfo.builder()
                .productGuid(info.getProductGuid())
                .lastModified(info.getLastModified())
                .featureType(featureType)
                .build();
    }

    /**
     * lastModified is copied unchecked, so an unset builder value of -1 reaches the record. An
     * empty string for either text field throws IllegalArgumentException.
     */
    public ProductMaskInfo(ProductMaskInfoBuilder b) {
        Preconditions.checkArgument(!TextUtils.isEmpty(b.productGuid), "productGuid can't be empty");
        Preconditions.checkArgument(!TextUtils.isEmpty(b.featureType), "featureType can't be empty");
        productGuid = b.productGuid;
        lastModified = b.lastModified;
        featureType = b.featureType;
    }

    public static ProductMaskInfoBuilder builder() {
        return new ProductMaskInfoBuilder();
    }

    @NonNull
    public String getProductGuid() {
        return productGuid;
    }

    public long getLastModified() {
        return lastModified;
    }

    @NonNull
    public String getFeatureType() {
        return featureType;
    }


    /**
     * Defaults are empty strings, so calling build without setting productGuid or featureType
     * fails in the constructor.
     */
    public static final class ProductMaskInfoBuilder {
        @NonNull
        public String productGuid = "";
        public long lastModified = -1;
        @NonNull
        public String featureType = "";

        public ProductMaskInfo build() {
            return new ProductMaskInfo(this);
        }

        public ProductMaskInfoBuilder productGuid(@NonNull final String productGuid) {
            this.productGuid = Preconditions2.checkNotNull(productGuid);
            return this;
        }

        public ProductMaskInfoBuilder lastModified(final long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public ProductMaskInfoBuilder featureType(@NonNull String featureType) {
            this.featureType = Preconditions2.checkNotNull(featureType);
            return this;
        }

    }
}
