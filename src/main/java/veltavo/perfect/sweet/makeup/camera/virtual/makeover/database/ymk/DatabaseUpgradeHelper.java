package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pf.common.io.IO;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The steps that bring a template database written by an older version to Contract's schema.
 */
final class DatabaseUpgradeHelper {

    interface UpgradeStep {
        int getVersion();

        void upgrade(SQLiteDatabase db);
    }

    /** DatabaseOpenHelper.VERSION: packVersion(1, 35), schema 1 and internal version 35. */
    private static final int CONTRACT_VERSION = (1 << 16) | 35;

    private DatabaseUpgradeHelper() {
    }

    static List<UpgradeStep> getUpgradeSteps() {
        return Collections.singletonList(new UpgradeStep() {
            @Override
            public int getVersion() {
                return CONTRACT_VERSION;
            }

            @Override
            public void upgrade(SQLiteDatabase db) {
                addMissingTablesAndColumns(db);
            }
        });
    }

    /**
     * Creates every Contract table the database lacks (with its indexes) and adds the columns an
     * older table lacks, with the type and default Contract gives them. Existing rows keep their
     * values; nothing is dropped.
     */
    static void addMissingTablesAndColumns(SQLiteDatabase db) {
        SQLiteDatabase reference = SQLiteDatabase.create(null);
        try {
            for (Contract.DatabaseTable table : Contract.DatabaseTable.values()) {
                Map<String, String[]> existing = columns(db, table.tableName);
                if (existing.isEmpty()) {
                    db.execSQL(table.createTableCommand);
                    for (String index : table.createIndexCommand) {
                        db.execSQL(index);
                    }
                    continue;
                }
                reference.execSQL(table.createTableCommand);
                for (Map.Entry<String, String[]> column : columns(reference, table.tableName).entrySet()) {
                    if (!existing.containsKey(column.getKey())) {
                        String name = column.getValue()[0];
                        String type = column.getValue()[1];
                        String defaultValue = column.getValue()[2];
                        db.execSQL("ALTER TABLE " + table.tableName + " ADD COLUMN " + name + " " + type
                                + (defaultValue != null ? " DEFAULT " + defaultValue : ""));
                    }
                }
            }
        } finally {
            reference.close();
        }
    }

    /** Column name (lower case) to {name, type, default} for the table; empty when it does not exist. */
    private static Map<String, String[]> columns(SQLiteDatabase db, String table) {
        Map<String, String[]> result = new LinkedHashMap<>();
        Cursor c = null;
        try {
            c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            int name = c.getColumnIndexOrThrow("name");
            int type = c.getColumnIndexOrThrow("type");
            int defaultValue = c.getColumnIndexOrThrow("dflt_value");
            while (c.moveToNext()) {
                result.put(c.getString(name).toLowerCase(java.util.Locale.US),
                        new String[]{c.getString(name), c.getString(type), c.isNull(defaultValue) ? null : c.getString(defaultValue)});
            }
        } finally {
            IO.closeQuietly(c);
        }
        return result;
    }
}
