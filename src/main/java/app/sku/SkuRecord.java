/*
 * Pairs a JSON object with a SkuMetadata; the constructor rejects null for either, and the getters
 * return the same references it received.
 */
package app.sku;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import java.util.Objects;

import org.json.JSONObject;

public final class SkuRecord {

    public final JSONObject json;
    public final SkuMetadata metadata;

    public SkuRecord(@NonNull JSONObject json, @NonNull SkuMetadata metadata) {
        this.json = Objects.requireNonNull(json);
        this.metadata = Objects.requireNonNull(metadata);
    }

    @NonNull
    public JSONObject getJson() {
        return json;
    }

    @NonNull
    public SkuMetadata getMetadata() {
        return metadata;
    }
}
