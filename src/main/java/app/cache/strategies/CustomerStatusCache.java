/*
 * Caches the customer list under ModifiedDateCacheUtils.CUSTOMER_STATUS through
 * ModifiedDateCacheStrategy, with a codec that turns CustomerListResponse into and out of JSON.
 * The constructor's lastModified becomes the parent's ttl, so the cache counts as expired while
 * this value is greater than the stored modified date.
 */
package app.cache.strategies;

import androidx.annotation.NonNull;

import app.response.CustomerListResponse;
import app.util.CollectionUtils;
import app.util.Exceptions;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ModifiedDateCacheUtils;

import checks.Preconditions2;

import org.json.JSONObject;

public final class CustomerStatusCache extends ModifiedDateCacheStrategy<CustomerListResponse> {

    public CustomerStatusCache(long lastModified) {
        super(
                lastModified,
                ModifiedDateCacheUtils.CUSTOMER_STATUS,
                new JsonCodec<CustomerListResponse>() {
                    @NonNull
                    @Override
                    public CustomerListResponse fromJson(@NonNull JSONObject json) {
                        try {
                            return new CustomerListResponse(json.toString());
                        } catch (Throwable e) {
                            throw Exceptions.propagate(e);
                        }
                    }

                    @NonNull
                    @Override
                    public JSONObject toJson(@NonNull CustomerListResponse response) {
                        // Throwing here keeps an empty list from being stored:
                        // ModifiedDateCacheStrategy.convert swallows the exception, skips the
                        // write and still returns the response.
                        if (CollectionUtils.isEmpty(response.getCustomer())) {
                            throw new IllegalArgumentException("No customer");
                        }
                        return Preconditions2.checkNotNull(response.toJson());
                    }
                });
    }
}
