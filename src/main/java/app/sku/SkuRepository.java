/*
 * Declares SKU queries by guid, item guid, sub-type, type and filter setting, plus installation
 * checks and vendor listings. Most methods are marked for worker threads because implementations
 * read the database; SkuManager calls ThreadChecks.ensureNotOnUiThread in each implementation,
 * including the unmarked ones.
 */
package app.sku;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.pf.ymk.model.ItemSubType;

import java.util.Collection;
import java.util.List;

import app.sku2.SkuSelection;

public interface SkuRepository {

    /**
     * In SkuManager, allowDeleted is passed straight to the query helper.
     */
    @WorkerThread
    boolean isSkuInstalled(@NonNull String skuGuid, boolean allowDeleted);

    @NonNull
    @WorkerThread
    List<String> getSkuGuidsWithFilter(@NonNull SkuFilterSetting setting);

    /**
     * Not marked for worker threads here, though SkuManager reads the database and enforces a
     * worker thread; SkuManager returns a fallback entry instead of throwing.
     */
    @NonNull
    SkuInfo getSkuInfoByItemGuid(@NonNull String itemGuid, @NonNull Collection<String> boundSkuGuids);

    @NonNull
    @WorkerThread
    Collection<SkuInfo> getSkuInfosBySubType(Collection<String> skuGuids, String itemSubType, boolean includeSkuDS);

    @NonNull
    @WorkerThread
    Collection<SkuInfo> getSkuInfos(Collection<String> skuGuids, boolean includeSkuDS);

    @NonNull
    @WorkerThread
    List<SkuSelection> getSkuVendors(@NonNull SkuFilterSetting filterSetting);

    @NonNull
    @WorkerThread
    List<SkuMetadata> getSkuMetadataWithFilter(@NonNull SkuFilterSetting config);

    @NonNull
    @WorkerThread
    Collection<SkuMetadata> getSkuMetadatas(Collection<String> skuGuids, boolean includeSkuDS);

    @NonNull
    @WorkerThread
    List<SkuInfo> getSkuInfoWithFilter(@NonNull SkuFilterSetting setting);

    @WorkerThread
    boolean areSkusInstalled(@NonNull Collection<String> skuGuids, boolean allowDeleted);

    /**
     * The caller supplies the database, so one connection can serve several lookups.
     */
    @NonNull
    @WorkerThread
    SkuMetadata getSkuMetadataByGuid(SQLiteDatabase db, @NonNull String skuGuid, boolean allowDeleted);

    /**
     * Equivalent to getSkuInfo with allowDeleted false in SkuManager.
     */
    @NonNull
    SkuInfo getSkuInfoByGuid(@NonNull String skuGuid);

    @NonNull
    @WorkerThread
    Collection<SkuMetadata> getSkuMetadataByType(@NonNull String subType, ItemSubType... itemSubTypes);

    /**
     * SkuManager returns fallback metadata instead of throwing.
     */
    @NonNull
    SkuMetadata getSkuMetadataByItemGuid(@NonNull String itemGuid, @NonNull Collection<String> boundSkuGuids);

    @NonNull
    SkuMetadata getSkuMetadata(@NonNull String skuGuid, boolean allowDeleted);

    @NonNull
    SkuInfo getSkuInfo(@NonNull String skuGuid, boolean allowDeleted);

    /**
     * Unlike getSkuVendors, SkuManager returns an unordered set here and an empty list on failure.
     */
    @NonNull
    @WorkerThread
    Collection<SkuSelection> getSkuVendorsWithFilter(@NonNull SkuFilterSetting filterSetting);
}
