/*
 * Mutable wrapper around a single SkuMetadata reference, which may be null or reassigned through
 * the public field.
 */
package app.sku;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

public class SkuMetadataHolder {
    public SkuMetadata metadata;

    public SkuMetadataHolder(SkuMetadata metadata) {
        this.metadata = metadata;
    }

    public SkuMetadata getMetadata() {
        return metadata;
    }
}
