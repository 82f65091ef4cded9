package app.cache3;

import android.database.sqlite.SQLiteDatabase;

/**
 * The community's cache database: the app's response cache (cache.db, com.pf.common.database's
 * CacheStore) and the store of its rows that the post cache uses.
 */
public final class CacheManager {
    private static volatile CacheStore store;

    private CacheManager() {
    }

    public static SQLiteDatabase getReadableDb() {
        return com.pf.common.database.CacheStore.getReadableDatabase();
    }

    public static SQLiteDatabase getWritableDb() {
        return com.pf.common.database.CacheStore.getWritableDatabase();
    }

    public static CacheStore getStore() {
        if (store == null) {
            synchronized (CacheManager.class) {
                if (store == null) {
                    store = new CacheStore();
                }
            }
        }
        return store;
    }

    /** "?, ?, ?" for an IN clause of n bound values. */
    public static final class Placeholders {
        public static String makeInClause(int count) {
            return com.pf.common.database.CacheStore.Placeholders.placeholders(count);
        }
    }
}
