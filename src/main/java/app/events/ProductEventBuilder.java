package app.events;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import ycl.daltarex.clflurry.ProductEventOperation;

/**
 * The live show's product event (BC_Live_Product): what the viewer did with a product of the
 * bottom bar (shown, clicked, tried on, bought), with the SKU and the live it belongs to.
 */
public final class ProductEventBuilder extends FlurryEvent.Builder<ProductEventBuilder> {
    public static final String EVENT_NAME = "BC_Live_Product";
    public static final String VERSION = "1";

    public ProductEventBuilder(@NonNull ProductEventOperation operation) {
        super(EVENT_NAME, VERSION);
        put(ProductEventOperation.getFieldName(), operation.getValue());
    }

    public ProductEventBuilder skuGuid(String skuGuid) {
        return skuGuid == null ? this : put("sku_guid", skuGuid);
    }

    public ProductEventBuilder liveId(String liveId) {
        return liveId == null ? this : put("live_id", liveId);
    }

    public FlurryEvent build() {
        return new FlurryEvent(this);
    }
}
