/*
 * Caches LuxuryStatus under ModifiedDateCacheUtils.LUXURY_STATUS through
 * ModifiedDateCacheStrategy, using a codec that maps the status to and from JSON. The lastModified
 * argument is used as the parent's ttl and is compared with the stored modified date to decide
 * expiry.
 */
package app.cache.strategies;

import androidx.annotation.NonNull;

import app.response.LuxuryStatus;
import app.util.CollectionUtils;
import app.util.Exceptions;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ModifiedDateCacheUtils;

import checks.Preconditions2;

import org.json.JSONObject;

public final class LuxuryStatusCache extends ModifiedDateCacheStrategy<LuxuryStatus> {

    public LuxuryStatusCache(long lastModified) {
        super(
                lastModified,
                ModifiedDateCacheUtils.LUXURY_STATUS,
                new JsonCodec<LuxuryStatus>() {
                    @NonNull
                    @Override
                    public LuxuryStatus fromJson(@NonNull JSONObject json) {
                        try {
                            return new LuxuryStatus(json.toString());
                        } catch (Throwable e) {
                            throw Exceptions.propagate(e);
                        }
                    }

                    @NonNull
                    @Override
                    public JSONObject toJson(@NonNull LuxuryStatus response) {
                        // A response without customer ids is refused here;
                        // ModifiedDateCacheStrategy.convert swallows the exception, so nothing is
                        // stored but the response is still returned.
                        if (CollectionUtils.isEmpty(response.getCustomerId())) {
                            throw new IllegalArgumentException("No customer id");
                        }
                        return Preconditions2.checkNotNull(response.toJson());
                    }
                });
    }
}
