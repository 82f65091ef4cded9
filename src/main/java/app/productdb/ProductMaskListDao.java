/*
 * Stores ProductMaskInfo records in the ProductMaskList table through DatabaseTable, reading and
 * writing the productGuid, lastModified and featureType columns by name. Besides lookup of whole
 * records by feature type, it offers guid-only queries that report which products are present: for
 * one guid, for a feature type, or for a set of guids. Each hand-written query closes its cursor
 * in finally and turns any error into a logged empty result.
 */
package app.productdb;

import app.content.dao.CursorUtils;
import app.database2.DatabaseTable;
import app.threading.ThreadChecks;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract;

import com.google.common.base.Optional;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProductMaskListDao extends DatabaseTable<ProductMaskInfo> {
    private static final String TAG = "ProductMaskInfoDao";
    public static final ProductMaskListDao INSTANCE = new ProductMaskListDao();

    public ProductMaskListDao() {
        super(TAG, "ProductMaskList", Contract.ProductMaskListTable.columns);
    }

    @Override
    @NonNull
    public ProductMaskInfo readRow(@NonNull Cursor cursor) {
        // Goes through the builder, so a stored row with an empty productGuid or featureType
        // throws rather than being returned.
        final String productGuid = cursor.getString(cursor.getColumnIndex("productGuid"));
        final long lastModified = cursor.getLong(cursor.getColumnIndex("lastModified"));
        final String featureType = cursor.getString(cursor.getColumnIndex("featureType"));

        return ProductMaskInfo.builder()
                .productGuid(productGuid)
                .lastModified(lastModified)
                .featureType(featureType)
                .build();
    }

    @Override
    @NonNull
    public ContentValues toContentValues(@NonNull ProductMaskInfo item) {
        ContentValues cv = new ContentValues();
        cv.put("productGuid", item.getProductGuid());
        cv.put("lastModified", item.getLastModified());
        cv.put("featureType", item.getFeatureType());
        return cv;
    }

    @NonNull
    @WorkerThread
    public List<ProductMaskInfo> queryByFeatureType(@NonNull final SQLiteDatabase db, @NonNull final String featureType) {
        return getByTextColumn(db, "featureType", featureType);
    }

    @NonNull
    @WorkerThread
    public Optional<String> queryProductGuidByGuid(@NonNull final SQLiteDatabase db, @NonNull final String productGuid) {
        ThreadChecks.assertNotMainThread();
        Optional<String> guid;
        Cursor cursor = null;
        try {
            final String[] columns = new String[] {"productGuid"};
            final String conditions = "productGuid=?";
            final String[] condValues = new String[] {productGuid};
            // The guid is bound as a selection argument rather than concatenated, so its
            // characters need no escaping.
            cursor = db.query(true, tableName, columns, conditions, condValues, null, null, null, null);
            if (!CursorUtils.moveToFirst(cursor)) {
                return Optional.absent();
            }
            // fromNullable turns a NULL column into absent rather than throwing.
            guid = Optional.fromNullable(cursor.getString(cursor.getColumnIndex("productGuid")));

        } catch (Throwable e) {
            Log.errorThrowable(TAG, "getProductIdsByGuid", e);
            return Optional.absent();
        } finally {
            IO.closeQuietly(cursor);
        }

        return guid;
    }

    @NonNull
    @WorkerThread
    public List<String> queryProductGuidsByFeatureType(@NonNull final SQLiteDatabase db, @NonNull final String featureType) {
        ThreadChecks.assertNotMainThread();
        final List<String> guids = new ArrayList<>();
        Cursor cursor = null;
        try {
            final String[] columns = new String[] {"productGuid"};
            final String conditions = "featureType=?";
            final String[] condValues = new String[] {featureType};
            // distinct is true and only productGuid is selected, so a product stored more than
            // once under this feature type is listed once.
            cursor = db.query(true, tableName, columns, conditions, condValues, null, null, null, null);
            if (!CursorUtils.moveToFirst(cursor)) {
                return guids;
            }

            do {
                guids.add(cursor.getString(cursor.getColumnIndex("productGuid")));
            } while (cursor.moveToNext());

        } catch (Throwable e) {
            Log.errorThrowable(TAG, "getProductIdsByFeatureType", e);
            // This path returns an immutable empty list, while success or no rows return a mutable
            // ArrayList, so callers should not add to the result.
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }

        return guids;
    }

    @NonNull
    @WorkerThread
    public List<String> queryProductGuidsByGuids(@NonNull final SQLiteDatabase db, @NonNull final Iterable<String> guids) {
        ThreadChecks.assertNotMainThread();
        final List<String> guidList = new ArrayList<>();
        Cursor cursor = null;
        try {
            final String[] columns = new String[] {"productGuid"};
            // Unlike the bound queries above, the guids go into an IN clause built by
            // CursorUtils.inClause, and no selection arguments are passed.
            final String conditions = "productGuid" + CursorUtils.inClause(guids);
            cursor = db.query(true, tableName, columns, conditions, null, null, null, null, null);
            // The result is the distinct subset of the given guids found in the table; for
            // example, [a, b] with only b stored gives [b].
            if (!CursorUtils.moveToFirst(cursor)) {
                return guidList;
            }

            do {
                guidList.add(cursor.getString(cursor.getColumnIndex("productGuid")));
            } while (cursor.moveToNext());

        } catch (Throwable e) {
            Log.errorThrowable(TAG, "getProductIdsByGuids", e);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }

        return guidList;
    }

    @WorkerThread
    public void deleteByProductGuid(@NonNull final SQLiteDatabase db, @NonNull final String productGuid) {
        deleteByTextColumn(db, "productGuid", productGuid);
    }
}
