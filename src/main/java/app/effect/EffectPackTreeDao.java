/*
 * Converts rows of the EffectPackTree table to EffectPackTree objects and back, and fetches the
 * packs whose supportedTypes flags share at least one bit with a given mask. The usage type
 * round-trips through its text field and EffectUsageType.fromText. The lookup asserts a background
 * thread and returns an empty list on failure.
 */
package app.effect;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.database2.DatabaseTable;
import app.threading.ThreadChecks;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.effect.EffectUsageType;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.List;

public final class EffectPackTreeDao extends DatabaseTable<EffectPackTree> {
    private static final String TAG = "EffectPackTreeDao";

    public static final EffectPackTreeDao INSTANCE = new EffectPackTreeDao();

    public EffectPackTreeDao() {
        super(TAG, "EffectPackTree", Contract.EffectPackTreeTable.columns);
    }

    @NonNull
    @WorkerThread
    public List<EffectPackTree> getBySupportedTypes(@NonNull final SQLiteDatabase database, int supportedTypes) {
        ThreadChecks.assertBackgroundThread();

        Cursor cursor = null;
        try {
            // Bitwise AND in SQL. With a mask of 5 (0b101), a row storing 4 matches because 4 & 5
            // = 4, while a row storing 2 does not because 2 & 5 = 0. A mask of 0 matches no row.
            // The number is concatenated into the string, with no selectionArgs.
            final String selection = "(supportedTypes & " + supportedTypes + ") > 0";
            cursor = database.query(true, tableName, columns, selection, null, null, null, null, null);
            return readAll(cursor);
        } catch (final Throwable t) {
            // The mask is logged in binary to show which bits were asked for. For example, 5 is
            // printed as 0b101, and a negative mask prints all 32 two's-complement bits.
            Log.errorThrowable(TAG, "[getBySupportedTypes] failed. supportedTypes=0b" + Integer.toBinaryString(supportedTypes), t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }
    }

    @NonNull
    @Override
    public EffectPackTree readRow(@NonNull final Cursor cursor) {
        final String guid = getString(cursor, "guid");
        final String usageType = getString(cursor, "usageType");
        final int supportedTypes = getInt(cursor, "supportedTypes");
        final long lastModified = getLong(cursor, "lastModified");
        return EffectPackTree.builder()
                .setGuid(guid)
                .setUsageType(EffectUsageType.fromText(usageType))
                .setSupportedTypes(supportedTypes)
                .setLastModified(lastModified)
                .build();
    }

    @NonNull
    @Override
    public ContentValues toContentValues(@NonNull final EffectPackTree item) {
        final ContentValues values = new ContentValues();
        values.put("guid", item.guid);
        values.put("usageType", item.usageType.text);
        values.put("supportedTypes", item.supportedTypes);
        values.put("lastModified", item.lastModified);
        return values;
    }
}
