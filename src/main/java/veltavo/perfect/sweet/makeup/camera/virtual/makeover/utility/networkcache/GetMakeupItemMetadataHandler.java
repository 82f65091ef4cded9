/*
 * Loads metadata for a list of category items from the local makeup database, and writes server
 * responses back into it. getCached first checks that the stored template language matches the
 * current one. If it does not, it calls MakeupItemApi.clear on the writable database and fails.
 * Otherwise fillCache looks up each item id inside a read transaction and puts what it finds into
 * metadataByKey. The lookup succeeds only when the map size equals the item count, and then the
 * results come back in item order. convert checks a response, writes each row in a write
 * transaction, and then records the current language.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CachePolicy;
import app.content.dao.CursorUtils;
import app.ids.YmkDatabase;
import makeupitem.MakeupItemApi;
import checks.Preconditions2;
import app.response.MakeupItemListResponse;
import app.util.CollectionUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.collect.Collections2;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetMakeupItemMetadataHandler extends CacheStrategies.AbstractCacheHandler<List<MakeupItemMetadata>, MakeupItemListResponse> {
    public final List<MakeupItemTreeManager.CategoryItem> items;
    public final List<Long> keys;
    /**
     * Filled by fillCache and never emptied, so entries found by one getCached call stay for later
     * calls on the same handler.
     */
    public final Map<Long, MakeupItemMetadata> metadataByKey;

    public GetMakeupItemMetadataHandler(List<MakeupItemTreeManager.CategoryItem> items) {
        this.items = items;
        keys = new ArrayList<>(Collections2.transform(items, GetMakeupItemMetadataHandler::getItemKey));
        metadataByKey = new HashMap<>();
    }

    @NonNull
    @Override
    public String toString() {
        return "[GetMKItemMetadataHandler, key:" + keys + "]";
    }

    public static Long getItemKey(MakeupItemTreeManager.CategoryItem item) {
        return Preconditions2.checkNotNull(item).itemId;
    }

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder().forceUpdate(false).build();
    }

    @Override
    public ListenableFuture<List<MakeupItemMetadata>> getCached() {
        String lans = PreferenceHelper.getStringPreference("MAKEUP_TEMPLATE_LANGUAGE", "");
        // convert stores the language after writing rows. A mismatch means the stored rows may
        // belong to another language, so they are cleared and the call fails instead of returning
        // them.
        if (!lans.equals(Value.getLanguage())) {
            MakeupItemApi.clear(YmkDatabase.getWritableDatabase());
            return Futures.immediateFailedFuture(new RuntimeException("language changed"));
        }

        CursorUtils.runInTransaction(YmkDatabase.getReadableDatabase(), this::fillCache);
        // Duplicate item ids collapse into one map key. For example, ids [5, 5] with both found
        // give a size of 1 against 2, which reports a miss. Any item without a stored row also
        // leaves the map short.
        if (metadataByKey.size() == items.size()) {
            // This local shadows the items field. From here on in this branch, items means the
            // returned metadata list.
            final List<MakeupItemMetadata> items = getCachedMetadataList();
            Log.debug(getClass().getName(), " getFromCache:" +  items);
            return Futures.immediateFuture(items);
        } else {
            return Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
        }
    }

    private void fillCache() {
        for (int i = 0; i < items.size(); ++i) {
            MakeupItemTreeManager.CategoryItem item = items.get(i);
            MakeupItemMetadata metadata = MakeupItemApi.query(
                    YmkDatabase.getReadableDatabase(), item.itemId);
            if (metadata != null) {
                metadataByKey.put(item.itemId, metadata);
            }
        }
    }

    /**
     * Builds the list in the order of items and skips ids with no entry. A repeated id adds the
     * same metadata once for each time it occurs.
     */
    public final List<MakeupItemMetadata> getCachedMetadataList() {
        final List<MakeupItemMetadata> metadataOfItems = new ArrayList<>();
        for (int i = 0; i < items.size(); ++i) {
            final long id = items.get(i).itemId;
            if (metadataByKey.containsKey(id)) {
                metadataOfItems.add(metadataByKey.get(id));
            }
        }
        return metadataOfItems;
    }

    @Override
    public List<MakeupItemMetadata> convert(MakeupItemListResponse response) {
        if (response == null) {
            throw new RuntimeException("getMakeupItemListResponse is null");
        }
        final List<MakeupItemMetadata> metadataOfItems = response.getItems();
        // An empty list is rejected before anything is written, so neither the rows nor the
        // language preference change.
        if (CollectionUtils.isEmpty(metadataOfItems)) {
            throw new RuntimeException("Makeup item metadata list is empty");
        }
        CursorUtils.runInTransaction(YmkDatabase.getWritableDatabase(), () -> cacheMetadataList(metadataOfItems));
        // Recorded after the write transaction, so getCached compares against the language of the
        // rows just stored.
        PreferenceHelper.putStringPreference("MAKEUP_TEMPLATE_LANGUAGE", Value.getLanguage());
        return metadataOfItems;
    }

    public static void cacheMetadataList(List<MakeupItemMetadata> metadataOfItems) {
        for (MakeupItemMetadata metadata : metadataOfItems) {
            if (metadata != null) {
                MakeupItemApi.insertOrReplace(YmkDatabase.getWritableDatabase(),
                        metadata.getGuid(), metadata);
            }
        }
    }
}
