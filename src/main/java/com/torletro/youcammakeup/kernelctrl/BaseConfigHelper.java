package com.torletro.youcammakeup.kernelctrl;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Settings keyed by the constants of an enum, kept as text in a properties file in the app's data
 * folder. Each write is saved at once; a value never written reads as its key's default.
 */
public abstract class BaseConfigHelper<E extends Enum<E>> {
    /** The app's data folder, with a trailing separator. */
    public static final String ROOT_PATH = Globals.getAppContext().getApplicationInfo().dataDir + File.separator;
    /** The app's files folder, with a trailing separator. */
    public static final String BASE_PATH = Globals.getAppContext().getFilesDir().getAbsolutePath() + File.separator;

    private final Properties values = new Properties();
    private boolean loaded;

    public abstract Class<E> getConfigClass();

    public abstract String getDefaultValue(E key);

    @NonNull
    public abstract String getConfigFileName();

    public File getConfigFile() {
        return new File(ROOT_PATH, getConfigFileName());
    }

    public final boolean hasConfigFile() {
        return getConfigFile().isFile();
    }

    /**
     * Deletes the file and drops every value, so each key reads as its default again.
     */
    public synchronized void reset() {
        File file = getConfigFile();
        if (file.exists() && !file.delete()) {
            android.util.Log.w("BaseConfigHelper", "can't delete " + file);
        }
        values.clear();
        loaded = true;
    }

    private synchronized Properties values() {
        if (!loaded) {
            reload();
        }
        return values;
    }

    /**
     * Reads the file again, dropping what is held in memory.
     */
    public synchronized void reload() {
        values.clear();
        File file = getConfigFile();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                android.util.Log.w("BaseConfigHelper", "can't read " + file, e);
            }
        }
        loaded = true;
    }

    public synchronized void save() {
        File file = getConfigFile();
        try (OutputStream out = new FileOutputStream(file)) {
            values().store(out, getConfigClass().getSimpleName());
        } catch (IOException e) {
            android.util.Log.w("BaseConfigHelper", "can't write " + file, e);
        }
    }

    public final synchronized String readString(E key, String defaultValue) {
        return values().getProperty(key.name(), defaultValue);
    }

    public final boolean readBoolean(E key, boolean defaultValue) {
        String value = readString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public final int readInt(E key, int defaultValue) {
        String value = readString(key, null);
        try {
            return value == null ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public final synchronized void writeString(E key, String value) {
        if (value == null) {
            values().remove(key.name());
        } else {
            values().setProperty(key.name(), value);
        }
        save();
    }

    public final void writeBoolean(E key, boolean value) {
        writeString(key, Boolean.toString(value));
    }

    public final void writeInt(E key, int value) {
        writeString(key, Integer.toString(value));
    }
}
