/*
 * Wraps a collection of SKU ids, with EMPTY as a shared instance over an immutable empty list.
 */
package app.sku;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.Collections;

import app.util.CollectionUtils;

public final class SkuIdList {
    public static final SkuIdList EMPTY = new SkuIdList(Collections.emptyList());
    public final Collection<String> ids;

    public SkuIdList(@NonNull Collection<String> ids) {
        this.ids = ids;
    }

    public boolean hasMultiple() {
        // True only for two or more ids.
        return !CollectionUtils.isEmpty(ids) && ids.size() > 1;
    }
}
