/*
 * Caches makeup item metadata, keyed by item id, in the database chosen by listType. getState
 * never reports expiry, so freshness rests on getCached: it wipes the table when the stored
 * language differs from the current one and succeeds only when every requested id is found.
 * convert stores the usable items from a network list and records the current language, which
 * keeps the next getCached from wiping them.
 */
package app.cache.strategies;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.DataHandlers;

import app.cache.CachePolicy;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import checks.Preconditions2;

import app.ids.YmkDatabase;
import app.response.MakeupItemListResponse;
import app.util.CollectionUtils;

import makeupitem.MakeupItemApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MakeupItemMetadataCacheStrategy extends CacheStrategies.AbstractCacheHandler<List<MakeupItemMetadata>, MakeupItemListResponse> {

    /**
     * Ids to look up; a cache hit needs one row per id.
     */
    public final Collection<String> ids;
    /**
     * Database context for all reads and writes; the two-argument constructor replaces this
     * default.
     */
    public NetworkTaskHelper.NetworkTaskContext listType = NetworkTaskHelper.getDefaultContext();

    public MakeupItemMetadataCacheStrategy(@NonNull Collection<String> ids) {
        this.ids = Preconditions2.checkNotNull(ids);
    }

    public MakeupItemMetadataCacheStrategy(@NonNull Collection<String> ids, NetworkTaskHelper.NetworkTaskContext listType) {
        this.ids = Preconditions2.checkNotNull(ids);
        this.listType = listType;
    }

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder().expired(false).build();
    }

    @Override
    public ListenableFuture<List<MakeupItemMetadata>> getCached() {
        // The default "" means no language has been recorded yet, so unless the current code is
        // also empty, the first call clears the table.
        String cachedLanguage = PreferenceHelper.getStringPreference("MAKEUP_TEMPLATE_LANGUAGE", "");
        if (!cachedLanguage.equals(Value.getLanguageCode())) {
            // Locale is changing, should clear all MakeupItemMetadata
            MakeupItemApi.deleteAll(YmkDatabase.getWritableDatabaseFor(listType));
        }
        List<MakeupItemMetadata> metadata = MakeupItemApi.query(YmkDatabase.getReadableDatabaseFor(listType), new ArrayList<>(this.ids));
        // A partial result is a miss: for ids {a, b, c} with two rows found, the caller gets
        // CacheMissingException and no list.
        if (metadata != null && metadata.size() == this.ids.size()) {
            return Futures.immediateFuture(metadata);
        }
        return Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
    }

    @Override
    public List<MakeupItemMetadata> convert(MakeupItemListResponse getMakeupItemListResponse) {
        if (getMakeupItemListResponse == null) {
            throw new RuntimeException("getMakeupItemListResponse is null");
        } else {
            List<MakeupItemMetadata> makeupItemMetadataList = getMakeupItemListResponse.getItems();
            if (CollectionUtils.isEmpty(makeupItemMetadataList)) {
                throw new RuntimeException("Makeup item metadata list is empty");
            } else {
                // Null items and items whose status is not 0 are not stored, yet the returned list
                // still contains them unchanged.
                for (MakeupItemMetadata itemMetadata : makeupItemMetadataList) {
                    // Add to Cache
                    if (itemMetadata != null && itemMetadata.getStatus() == 0) {
                        MakeupItemApi.insert(YmkDatabase.getWritableDatabaseFor(listType), itemMetadata.getId(), itemMetadata);
                    }
                }
                // Written after the inserts, so the next getCached treats the stored rows as
                // belonging to the current language.
                PreferenceHelper.putStringPreference("MAKEUP_TEMPLATE_LANGUAGE", Value.getLanguageCode());
                return makeupItemMetadataList;
            }
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "[GetMKItemMetadataHandler, key:" + ids + "]";
    }

}
