/*
 * Process-wide static configuration for the DaltaRex code: the client id, the host object, an
 * application context wrapper, a preferences store and helper paths for cache and external
 * directories. requireHost only works after setHost has stored a non-null host. getAppContext and
 * getPrefs create their objects on first call and reuse them afterwards. getCacheDirectory reads
 * the appContext field directly, so appContext must already be set, for example by an earlier
 * getAppContext call.
 */
package app.daltarex;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.text.TextUtils;

import com.pf.common.utility.Log;

import java.io.File;

import app.appinfo.PfCommons;
import app.host.DaltaRexHost;
import app.util.PreferencesWrapper;
import ycl.daltarex.model.network.NetworkManager;

public final class DaltaRexConfig {
    public static String clientId;
    public static DaltaRexHost host;
    public static ContextWrapper appContext;
    public static PreferencesWrapper prefs;

    public static DaltaRexHost requireHost() {
        if (host == null) {
            throw new IllegalStateException("DaltaRex.init() must be called first.");
        }
        return host;
    }

    public static void setClientId(String clientId) {
        DaltaRexConfig.clientId = clientId;
        // Every call refreshes NetworkManager after the field is stored, even if the new id equals
        // the old one.
        NetworkManager.refresh();
    }

    public static String getClientId() {
        return clientId;
    }

    public static Context getAppContext() {
        if (appContext == null) {
            appContext = new ContextWrapper(PfCommons.getAppContext());
        }
        // Returns the wrapper's application context rather than the wrapper itself.
        return appContext.getApplicationContext();
    }

    /**
     * Synchronized, so concurrent callers do not race on the check-then-mkdirs below.
     */
    public static synchronized String getCacheDirectory(String suffix) {

        File cacheDir = appContext.getCacheDir();

        if (cacheDir == null) {
            return null;
        }

        try {
            // With suffix "img" this gives the cache path plus File.separator plus "img". A null
            // suffix is concatenated as the text "null".
            cacheDir = new File(cacheDir.getAbsolutePath() + File.separator + suffix);
        } catch (IllegalArgumentException e) {
            Log.errorThrowable("DaltaRex", "", e);
            return null;
        }

        if (!cacheDir.exists()) {
            // The result of mkdirs is not checked, so the path is returned even if creating the
            // directory failed.
            cacheDir.mkdirs();
        }

        return cacheDir.getAbsolutePath();
    }

    /**
     * Gives "" if anything throws. An empty name resolves to the DaltaRex root itself. For
     * example, "LOG" gives <external storage>/DaltaRex/LOG.
     */
    public static String getExternalDirectory(String name) {
        String path = "";
        try {
            String dirPath = Environment.getExternalStorageDirectory() + File.separator + "DaltaRex" + File.separator + (TextUtils.isEmpty(name) ? "" : name);
            File fDir = new File(dirPath);
            if (!fDir.exists()) {
                fDir.mkdirs();
            }
            path = dirPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static PreferencesWrapper getPrefs() {
        if (prefs == null) {
            // Created on first use with the store name "BeautyCircle". Every DaltaRexPrefs key
            // lives in this one store.
            prefs = new PreferencesWrapper("BeautyCircle");
        }
        return prefs;
    }

    public static String getLogDirectory() {
        return getExternalDirectory("LOG");
    }

    public static void setHost(final DaltaRexHost pHost) {
        // Passing null makes requireHost throw again.
        DaltaRexConfig.host = pHost;
    }
}
