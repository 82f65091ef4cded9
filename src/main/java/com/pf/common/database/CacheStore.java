package com.pf.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.renvivel.model.Cache;
import com.pf.common.utility.ApiRequest;

import app.appinfo.PfCommons;
import app.cache2.CacheDao;

/**
 * The app's response cache: server replies kept under their request's cache id, and other text
 * kept under a named key, in the Cache table of cache.db.
 */
public final class CacheStore {
    private static final String DATABASE_NAME = "cache.db";
    private static final int DATABASE_VERSION = 1;

    /** "?, ?, ?" for an IN clause of n bound values. */
    public static final class Placeholders {
        public static String placeholders(int count) {
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < count; i++) {
                builder.append(i == 0 ? "?" : ", ?");
            }
            return builder.toString();
        }
    }

    private static final class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Contract.CACHE.createSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + Contract.CACHE.TABLE_NAME);
            onCreate(db);
        }
    }

    private static volatile OpenHelper openHelper;
    private static volatile CacheStore instance;
    private final CacheDao dao = new CacheDao();

    private CacheStore() {
    }

    public static CacheStore getInstance() {
        if (instance == null) {
            synchronized (CacheStore.class) {
                if (instance == null) {
                    instance = new CacheStore();
                }
            }
        }
        return instance;
    }

    private static OpenHelper helper() {
        if (openHelper == null) {
            synchronized (CacheStore.class) {
                if (openHelper == null) {
                    openHelper = new OpenHelper(PfCommons.getAppContext());
                }
            }
        }
        return openHelper;
    }

    public static SQLiteDatabase getReadableDatabase() {
        return helper().getReadableDatabase();
    }

    public static SQLiteDatabase getWritableDatabase() {
        return helper().getWritableDatabase();
    }

    /** The cached reply of the request, or null. */
    @Nullable
    public Cache get(ApiRequest request) {
        return dao.getCacheFor(request);
    }

    /** The entry under the key, or null when there is none or it is empty. */
    @Nullable
    public Cache get(String key) {
        return dao.getCache(key);
    }

    /** The text under the key, or null when there is none or it is empty. */
    @Nullable
    public String getString(String key) {
        return dao.getData(key);
    }

    public void put(ApiRequest request, String data) {
        dao.saveData(request.getCacheId(), data);
    }

    public void put(String key, String data) {
        dao.saveData(key, data);
    }

    /** Keeps the entry's data under its id (stored now). */
    public void put(Cache cache) {
        dao.saveData(cache.id, cache.data);
    }

    public void remove(ApiRequest request) {
        dao.deleteCacheFor(request);
    }

    public void remove(String key) {
        dao.deleteCache(key);
    }

    /** Drops every entry whose key starts with the prefix. */
    public void removeByPrefix(String prefix) {
        dao.deleteByPrefix(prefix);
    }

    public void clearAll() {
        getWritableDatabase().delete(Contract.CACHE.TABLE_NAME, null, null);
    }
}
