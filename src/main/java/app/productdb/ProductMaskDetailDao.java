/*
 * Maps ProductMaskDetail records to and from the ProductMaskDetail SQLite table, building on
 * DatabaseTable, which supplies tableName, columns and the generic text-column helpers. readRow
 * and toContentValues must agree on the four column names. The two batch queries build an IN
 * clause from the given guids and close their cursor in finally. On any error they log it and
 * return an empty list, so callers cannot tell a failure from no matches.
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

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProductMaskDetailDao extends DatabaseTable<ProductMaskDetail> {
    private static final String TAG = "ProductMaskDetailDao";
    public static final ProductMaskDetailDao INSTANCE = new ProductMaskDetailDao();

    public ProductMaskDetailDao() {
        super(TAG, "ProductMaskDetail", Contract.ProductMaskDetailTable.columns);
    }

    @Override
    @NonNull
    public ProductMaskDetail readRow(@NonNull Cursor cursor) {
        // Columns are looked up by name for each row. Rebuilding through the builder means a row
        // with an empty productGuid, skuGuid or featureType throws IllegalArgumentException
        // instead of yielding a partial record.
        final String productGuid = cursor.getString(cursor.getColumnIndex("productGuid"));
        final String skuGuid = cursor.getString(cursor.getColumnIndex("skuGuid"));
        final long lastModified = cursor.getLong(cursor.getColumnIndex("lastModified"));
        final String featureType = cursor.getString(cursor.getColumnIndex("featureType"));

        return ProductMaskDetail.builder()
                .productGuid(productGuid)
                .skuGuid(skuGuid)
                .lastModified(lastModified)
                .featureType(featureType)
                .build();
    }

    @Override
    @NonNull
    public ContentValues toContentValues(@NonNull ProductMaskDetail item) {
        ContentValues cv = new ContentValues();
        cv.put("productGuid", item.getProductGuid());
        cv.put("skuGuid", item.getSkuGuid());
        cv.put("lastModified", item.getLastModified());
        cv.put("featureType", item.getFeatureType());

        return cv;
    }

    @WorkerThread
    @NonNull
    public List<ProductMaskDetail> queryByProductGuid(@NonNull final SQLiteDatabase db, @NonNull final String productGuid) {
        return getByTextColumn(db, "productGuid", productGuid);
    }

    @WorkerThread
    public void deleteByProductGuid(@NonNull final SQLiteDatabase db, @NonNull final String productGuid) {
        deleteByTextColumn(db, "productGuid", productGuid);
    }

    @WorkerThread
    @NonNull
    public List<ProductMaskDetail> queryByProductGuids(@NonNull final SQLiteDatabase db, @NonNull final Iterable<String> productGuids) {
        ThreadChecks.assertNotMainThread();
        List<ProductMaskDetail> details;
        Cursor cursor = null;
        try {
            final String conditions = "productGuid" + CursorUtils.inClause(productGuids);
            // distinct is true, so fully identical rows come back only once.
            cursor = db.query(true, tableName, columns, conditions, null, null, null, null, null);
            details = readAll(cursor);
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "getByProductGuids", e);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }

        return details;
    }

    @WorkerThread
    public List<String> queryHasMaskDetailProductGuids(@NonNull final SQLiteDatabase db, @NonNull final Iterable<String> productGuids) {
        ThreadChecks.assertNotMainThread();
        final List<String> hasDetailIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            final String[] columns = new String[] {"productGuid"};
            final String selection = "productGuid" + CursorUtils.inClause(productGuids);
            // Groups by productGuid and selects only that column, so each matching guid appears
            // once. The result is the subset of the given guids that have at least one detail row;
            // for example, input [a, b, c] with rows only for a gives [a].
            cursor = db.query(true, tableName, columns, selection, null, "productGuid", null, null, null);
            if (!CursorUtils.moveToFirst(cursor)) {
                // Returning from inside try still runs finally, so the cursor is closed on this
                // empty path too.
                return hasDetailIds;
            }

            do {
                hasDetailIds.add(cursor.getString(cursor.getColumnIndex("productGuid")));
            } while (cursor.moveToNext());

        } catch (Throwable e) {
            Log.errorThrowable(TAG, "getHasMaskDetailProductGuids", e);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }

        return hasDetailIds;
    }
}
