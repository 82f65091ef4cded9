package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A template database written before patterns carried the premium and NFT flags is brought to
 * Contract's schema by the upgrade step: its rows stay, the new columns read their defaults and
 * the tables it lacked exist.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeHelperTest {

    @Test
    public void olderDatabaseGetsContractsTablesAndColumns() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            db.execSQL("CREATE TABLE PatternInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, GUID TEXT, PatternType TEXT)");
            db.execSQL("INSERT INTO PatternInfo (GUID, PatternType) VALUES ('P1', 'eye_shadow')");

            for (DatabaseUpgradeHelper.UpgradeStep step : DatabaseUpgradeHelper.getUpgradeSteps()) {
                assertEquals(65571, step.getVersion());
                step.upgrade(db);
            }

            try (Cursor c = db.rawQuery("SELECT GUID, is_premium, is_nft, SkuGUID FROM PatternInfo", null)) {
                c.moveToFirst();
                assertEquals("P1", c.getString(0));
                assertEquals(0, c.getInt(1));
                assertEquals(0, c.getInt(2));
            }
            db.execSQL("INSERT INTO PaletteInfo (GUID) VALUES ('A')");
        } finally {
            db.close();
        }
    }

    /** The built-in database the app copies from its assets is Contract's schema at the helper's version. */
    @Test
    public void shippedBuiltInDatabaseHasContractsSchema() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "builtin.sqlite");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("makeup/youcammakeup.sqlite");
             FileOutputStream out = new FileOutputStream(file)) {
            com.pf.common.io.IO.copy(in, out);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            assertEquals(65571, db.getVersion());
            for (Contract.DatabaseTable table : Contract.DatabaseTable.values()) {
                try (Cursor c = db.rawQuery("SELECT * FROM '" + table.tableName + "' LIMIT 0", null)) {
                    assertEquals(table.tableName, 0, c.getCount());
                }
            }
        } finally {
            db.close();
        }
    }
}
