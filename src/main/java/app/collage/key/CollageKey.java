/*
 * Holds the four values that identify a collage entry: order, category, collage type and layout.
 * They are fixed at construction and read through getters.
 */
package app.collage.key;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CollageLayoutType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CollageType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.OrderType;

public class CollageKey {
    public final OrderType order;
    public final CategoryType category;
    public final CollageType collage;

    public CollageType getCollage() {
        return collage;
    }

    public CollageLayoutType getLayout() {
        return layout;
    }

    public final CollageLayoutType layout;

    public CollageKey(OrderType order, CategoryType category, CollageType collage, CollageLayoutType layout) {
        this.order = order;
        this.category = category;
        this.collage = collage;
        this.layout = layout;
    }

    /**
     * For entries that have only an order and a category; collage and layout default to NONE.
     */
    public CollageKey(OrderType order, CategoryType category) {
        this(order, category, CollageType.NONE, CollageLayoutType.NONE);
    }

    public CategoryType getCategory() {
        return category;
    }

    public OrderType getOrder() {
        return order;
    }
}
