/*
 * Keeps one shared database helper, two database handles and a set of DAOs in static fields, each
 * created on first request by a getter synchronized on the class and then reused. The read and
 * write handles come from the helper, which is itself built lazily with a handler that logs
 * corruption. closeAll first removes the stale u.sqlite file, then closes the helper and clears
 * every cached field, so the next getter call builds fresh objects.
 */
package app.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.appinfo.PfCommons;

import com.torletro.you.utility.ULogUtility;

import java.io.File;

public class DatabaseHolder {
    public static final String VERSION = String.valueOf(1);

    /**
     * These fields are public, so code that writes them directly bypasses the class lock the
     * getters use.
     */
    public static com.torletro.you.database.DatabaseHelper databaseHelper = null;
    public static SQLiteDatabase writeDb = null;
    public static SQLiteDatabase readDb = null;

    public static com.torletro.you.database.MessageDao messageDao = null;
    public static com.torletro.you.database.GroupDao dataDao = null;
    public static com.torletro.you.database.FriendDao recordDao = null;
    public static com.torletro.you.database.GroupMemberDao entryDao = null;
    public static data.StickerPackDao infoDao = null;

    public static class CorruptionHandler implements DatabaseErrorHandler {
        public final DatabaseErrorHandler defaultHandler = new DefaultDatabaseErrorHandler();

        @Override
        public void onCorruption(SQLiteDatabase dbObj) {
            try {
                // The default handler runs first; if it throws, the log line is skipped and the
                // exception is swallowed.
                defaultHandler.onCorruption(dbObj);
                ULogUtility.writeLog("Database", "Corruption ", dbObj.getPath(), " Version: " + dbObj.getVersion());
            } catch (Exception e) {
                // errors while handling corruption are ignored
            }
        }
    }

    /**
     * Deletes the legacy "u.sqlite" file from the app's databases directory.
     */
    public static synchronized void deleteStaleDatabases(Context context) {
        // The databases directory is found as a sibling of the cache directory: the cache
        // directory's parent joined with "databases".
        File databaseFile = context.getCacheDir();
        String fullPath = databaseFile.getParent() + File.separator + "databases";
        File checkFile = new File(fullPath);
        if (checkFile.exists()) {
            File[] fileArray = checkFile.listFiles();
            for (File i: fileArray) {
                // Only an exact, case-sensitive name match is deleted; other files in the
                // directory are left alone.
                if (i.getName().equals("u.sqlite")) {
                    Log.i("Database", "Delete file : " + i.getName() + " complete.");
                    i.delete();
                }
            }
        }
    }

    public static synchronized void closeAll(Context context) {
        deleteStaleDatabases(context);
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
        // The handles are only nulled here, not closed individually.
        writeDb = null;
        readDb = null;
        messageDao = null;
        dataDao = null;
        recordDao = null;
        entryDao = null;
        infoDao = null;
    }

    public static synchronized com.torletro.you.database.DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            Context context = PfCommons.getAppContext();
            databaseHelper = new com.torletro.you.database.DatabaseHelper(context, new CorruptionHandler());
        }
        return databaseHelper;
    }

    /**
     * Shares the dataDao field with getGroupDao, which delegates here.
     */
    public static synchronized com.torletro.you.database.GroupDao getDataDaoC() {
        if (dataDao == null) {
            dataDao = new com.torletro.you.database.GroupDao();
        }
        return dataDao;
    }

    public static synchronized com.torletro.you.database.FriendDao getFriendDao() {
        if (recordDao == null) {
            recordDao = new com.torletro.you.database.FriendDao();
        }
        return recordDao;
    }

    public static synchronized com.torletro.you.database.GroupMemberDao getGroupMemberDao() {
        if (entryDao == null) {
            entryDao = new com.torletro.you.database.GroupMemberDao();
        }
        return entryDao;
    }

    /**
     * Caches the result of StickerPackDao.getInstance in infoDao, so after closeAll the next call
     * asks StickerPackDao again.
     */
    public static synchronized data.StickerPackDao getInstance() {
        if (infoDao == null) {
            infoDao = data.StickerPackDao.getInstance();
        }
        return infoDao;
    }

    /**
     * Not synchronized itself, but it only calls the synchronized getDataDaoC, so the same lock
     * guards creation.
     */
    public static com.torletro.you.database.GroupDao getGroupDao() {
        return getDataDaoC();
    }

    public static synchronized com.torletro.you.database.MessageDao getMessageDao() {
        if (messageDao == null) {
            messageDao = new com.torletro.you.database.MessageDao();
        }
        return messageDao;
    }

    public static synchronized SQLiteDatabase getReadDb() {
        if (readDb == null) {
            // The first call here also builds the helper through getDatabaseHelper if none exists;
            // later calls return the cached handle without asking the helper.
            readDb = getDatabaseHelper().getReadableDatabase();
        }
        return readDb;
    }

    public static synchronized SQLiteDatabase getWriteDb() {
        if (writeDb == null) {
            writeDb = getDatabaseHelper().getWritableDatabase();
        }
        return writeDb;
    }
}
