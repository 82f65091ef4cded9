package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import androidx.annotation.Nullable;

import app.appinfo.PfCommons;
import app.cache.CachePolicy;
import app.util.PreferencesWrapper;

import com.google.common.hash.Hashing;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * Many JSON answers, one file per key (a page of a list, a notice query) in the app's cache
 * folder; the preferences keep when each key was written. The answers do not expire here:
 * NetworkCacheSource adds an age.
 */
public abstract class FileCacheSource implements Cacheable {
    private PreferencesWrapper preferences;

    public abstract PreferencesWrapper createPreferences();

    public final synchronized PreferencesWrapper getPreferences() {
        if (preferences == null) {
            preferences = createPreferences();
        }
        return preferences;
    }

    public File getFolder() {
        return new File(PfCommons.getAppContext().getCacheDir(), "networkcache/" + getClass().getSimpleName());
    }

    public File fileOf(String key) {
        return new File(getFolder(), Hashing.sha256().hashString(key, StandardCharsets.UTF_8) + ".json");
    }

    public synchronized void setValue(String key, JSONObject json) {
        File file = fileOf(key);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
            getPreferences().setLong(key, System.currentTimeMillis());
        } catch (IOException e) {
            Log.errorThrowable("FileCacheSource", "write " + key, e);
        }
    }

    public void put(String key, JSONObject json) {
        setValue(key, json);
    }

    /**
     * The answer kept under key, or null when none is kept or it does not parse.
     */
    @Nullable
    public synchronized JSONObject getValue(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public JSONObject get(String key) {
        return getValue(key);
    }

    /**
     * When the newest answer was written (ms), 0 when none is kept.
     */
    public long lastWritten() {
        long newest = 0;
        for (Object value : getPreferences().getAll().values()) {
            if (value instanceof Long) {
                newest = Math.max(newest, (Long) value);
            }
        }
        return newest;
    }

    /**
     * Whether the kept answers are too old to use: never, for this store.
     */
    public CachePolicy getStatus() {
        return new CachePolicy.Builder().build();
    }

    /**
     * Whether answers must come from the server even when kept: never, for this store.
     */
    public CachePolicy getCachePolicy() {
        return new CachePolicy.Builder().build();
    }

    public synchronized void clear() {
        File[] files = getFolder().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        getPreferences().clearAndCommit();
    }

    @Override
    public void clearAll() {
        clear();
    }
}
