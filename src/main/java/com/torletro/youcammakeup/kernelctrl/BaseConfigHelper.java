package com.torletro.youcammakeup.kernelctrl;

import android.os.Environment;

import androidx.annotation.NonNull;

import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Keeps a set of settings, one per constant of the enum C, in a properties file under BASE_PATH.
 * Values are held as strings; a key with no stored value reads as its default. Writes change the
 * values in memory only, until save() writes the file.
 */
public abstract class BaseConfigHelper<C extends Enum<C>> {
    /**
     * The app's folder on external storage, where debug dumps and backups are written.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/YouCamMakeup/";
    /**
     * The folder holding the config files.
     */
    public static final String BASE_PATH = ROOT_PATH + "config/";

    public final Properties values = new Properties();
    public boolean loaded;

    public abstract Class<C> getConfigClass();

    public abstract String getDefaultValue(C c);

    @NonNull
    public abstract String getConfigFileName();

    public final File getConfigFile() {
        return new File(BASE_PATH, getConfigFileName());
    }

    public final boolean hasConfigFile() {
        return getConfigFile().isFile();
    }

    /**
     * Drops the values in memory and reads the file again. A missing or unreadable file leaves
     * every key at its default.
     */
    public synchronized void reload() {
        values.clear();
        loaded = true;
        File file = getConfigFile();
        if (!file.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            values.load(in);
        } catch (Throwable e) {
            Log.errorThrowable("BaseConfigHelper", "load " + file + " failed", e);
            values.clear();
        }
    }

    public synchronized void save() {
        ensureLoaded();
        File file = getConfigFile();
        File folder = file.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            Log.error("BaseConfigHelper", "cannot create " + folder);
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, getConfigClass().getSimpleName());
        } catch (Throwable e) {
            Log.errorThrowable("BaseConfigHelper", "save " + file + " failed", e);
        }
    }

    /**
     * Deletes the file and puts every key back to its default.
     */
    public synchronized void reset() {
        File file = getConfigFile();
        if (file.exists() && !file.delete()) {
            Log.error("BaseConfigHelper", "cannot delete " + file);
        }
        values.clear();
        loaded = true;
    }

    public final void ensureLoaded() {
        if (!loaded) {
            reload();
        }
    }

    public synchronized String getString(C key) {
        ensureLoaded();
        return values.getProperty(key.name(), getDefaultValue(key));
    }

    public boolean getBoolean(C key) {
        return Boolean.parseBoolean(getString(key));
    }

    /**
     * A stored value that is not a number reads as the key's default.
     */
    public int getInt(C key) {
        try {
            return Integer.parseInt(getString(key).trim());
        } catch (NumberFormatException e) {
            return Integer.parseInt(getDefaultValue(key));
        }
    }

    public synchronized void writeString(C key, String value) {
        ensureLoaded();
        if (value == null) {
            values.remove(key.name());
        } else {
            values.setProperty(key.name(), value);
        }
    }

    public void writeBoolean(C key, boolean value) {
        writeString(key, Boolean.toString(value));
    }
}
