package bce;

import com.pf.common.database.CacheStore;

/**
 * The community's background start-up (BcLib.initialize runs it off the UI thread): opens the
 * community's cache store, so the first page that reads cached answers does not wait for it.
 */
public final class Bce {
    private Bce() {
    }

    public static void init() {
        CacheStore.getReadableDatabase();
    }
}
