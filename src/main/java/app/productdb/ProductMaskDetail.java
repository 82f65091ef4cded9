/*
 * Immutable record linking a product guid to one mask item (sku) guid, together with the product's
 * lastModified and a feature type. fromGuids flattens a server product list into these records:
 * createAll emits one record per item guid in an entry's mask, and create fills the builder from
 * the entry. Validation happens once, in the constructor, so every built instance has a non-empty
 * productGuid, skuGuid and featureType.
 */
package app.productdb;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

import checks.Preconditions2;

import java.util.List;

import zenratro.ProductListResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class ProductMaskDetail {
    @NonNull
    public final String productGuid;
    @NonNull
    public final String skuGuid;
    public final long lastModified;
    @NonNull
    public final String featureType;

    public static List<ProductMaskDetail> fromGuids(@NonNull List<ProductListResponse.ProductEntry> guids, @NonNull final String featureType) {
        // Blocks the calling thread until all entries are mapped. For example, two entries with 3
        // and 2 mask item guids give 5 records, and an entry with no item guids contributes none.
        // A failure in create ends the stream, and blockingGet then throws.
        return Observable.fromIterable(guids).flatMap(productEntry -> createAll(featureType, productEntry)).toList().blockingGet();
    }

    public static ObservableSource<ProductMaskDetail> createAll(final String featureType, final ProductListResponse.ProductEntry productEntry) throws Exception {
        return Observable.fromIterable(productEntry.getMask().getItemGuids()).map(s -> create(productEntry, featureType, s));
    }

    public static ProductMaskDetail create(ProductListResponse.ProductEntry productEntry, String featureType, String guid) throws Exception {
        return ProductMaskDetail.builder()
                .productGuid(productEntry.getProductGuid())
                .skuGuid(guid)
                .lastModified(productEntry.getLastModified())
                .featureType(featureType)
                .build();
    }

    public ProductMaskDetail(ProductMaskDetailBuilder b) {
        // Builder fields start as empty strings, so a setter that was never called fails here with
        // IllegalArgumentException. lastModified is not checked and stays -1 when unset.
        Preconditions.checkArgument(!TextUtils.isEmpty(b.productGuid), "productGuid can't be empty");
        Preconditions.checkArgument(!TextUtils.isEmpty(b.skuGuid), "skuGuid can't be empty");
        Preconditions.checkArgument(!TextUtils.isEmpty(b.featureType), "featureType can't be empty");

        productGuid = b.productGuid;
        skuGuid = b.skuGuid;
        lastModified = b.lastModified;
        featureType = b.featureType;
    }

    public static ProductMaskDetailBuilder builder() {
        return new ProductMaskDetailBuilder();
    }

    @NonNull
    public String getProductGuid() {
        return productGuid;
    }

    @NonNull
    public String getSkuGuid() {
        return skuGuid;
    }

    public long getLastModified() {
        return lastModified;
    }

    @NonNull
    public String getFeatureType() {
        return featureType;
    }

    /**
     * Fields are public and mutable, so a builder can be edited between build calls. Each build
     * reads whatever values the builder holds at that moment.
     */
    public static final class ProductMaskDetailBuilder {
        @NonNull
        public String productGuid = "";
        @NonNull
        public String skuGuid = "";
        public long lastModified = -1;
        @NonNull
        public String featureType = "";

        public ProductMaskDetail build() {
            return new ProductMaskDetail(this);
        }

        public ProductMaskDetailBuilder productGuid(@NonNull final String productGuid) {
            this.productGuid = Preconditions2.checkNotNull(productGuid);
            return this;
        }

        public ProductMaskDetailBuilder skuGuid(@NonNull final String skuGuid) {
            this.skuGuid = Preconditions2.checkNotNull(skuGuid);
            return this;
        }

        public ProductMaskDetailBuilder lastModified(final long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public ProductMaskDetailBuilder featureType(@NonNull final String featureType) {
            this.featureType = Preconditions2.checkNotNull(featureType);
            return this;
        }
    }
}
