/*
 * Carries the outcome of a metadata refresh: all fetched metadata, whether the whole SKU cache is
 * to be cleared, and the ids found changed. finishMetadataUpdate fills a SkuUpdateBuilder step by
 * step, and build() fixes its three values in the result's final fields.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import checks.Preconditions2;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Collections;

public final class SkuUpdateResult {

    public final Collection<SkuMetadata> skus;

    public final boolean cleared;

    public final Collection<String> updatedIds;

    public SkuUpdateResult(SkuUpdateBuilder builder) {
        skus = SkuUpdateBuilder.getSkus(builder);
        cleared = SkuUpdateBuilder.isCleared(builder);
        updatedIds = SkuUpdateBuilder.getUpdatedIds(builder);
    }

    public static final class SkuUpdateBuilder {

        public boolean cleared;

        /**
         * Stays empty unless setUpdatedIds is called, so a built result never has null updatedIds.
         */
        public Collection<String> updatedIds = Collections.emptyList();

        public final Collection<SkuMetadata> skus;

        public SkuUpdateBuilder(@NonNull Collection<SkuMetadata> skusMetadata) {
            skus = Preconditions2.checkNotNull(skusMetadata);
        }

        public static Collection getSkus(SkuUpdateBuilder builder) {
            return builder.skus;
        }

        public static boolean isCleared(SkuUpdateBuilder builder) {
            return builder.cleared;
        }

        public static Collection getUpdatedIds(SkuUpdateBuilder builder) {
            return builder.updatedIds;
        }

        public SkuUpdateResult build() {
            return new SkuUpdateResult(this);
        }

        public SkuUpdateBuilder markCleared() {
            cleared = true;
            return this;
        }

        public SkuUpdateBuilder setUpdatedIds(@NonNull Collection<String> skuIds) {
            // Copied with ImmutableList.copyOf, so later changes to the given collection do not
            // reach the result, and a null id throws NullPointerException.
            updatedIds = ImmutableList.copyOf(skuIds);
            return this;
        }
    }

}
