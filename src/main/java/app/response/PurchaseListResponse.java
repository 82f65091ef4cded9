/*
 * Carries a read-only list of purchase records, each defaulting to empty strings, a fresh default
 * Payload and a lastModified of 0, so no field is null unless something overwrites it.
 */
package app.response;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

@Gsonlizable
public final class PurchaseListResponse extends GsonBaseResponse {
    private final List<Purchase2> result = Collections.emptyList();

    public List<Purchase2> getPurchases() {
        // Callers get a view they cannot modify, though it still reflects the held list.
        return Collections.unmodifiableList(result);
    }

    @Gsonlizable
    public static final class Purchase2 {
        public final String guid;
        public final String type;
        public final IAPWebStoreHelper.Payload payload;
        public final String expiredDate;
        public final long lastModified;

        public Purchase2() {
            guid = "";
            type = "";
            payload = new IAPWebStoreHelper.Payload();
            expiredDate = "";
            lastModified = 0;
        }
    }
}
