/*
 * Keeps the home screen's A/B experiment state in one private SharedPreferences file, reached
 * through a lazily created singleton. Each getter reads one key with a default: "" for a group
 * name, 0 for an override index, 0 for a timestamp. So an experiment that was never stored reads
 * as no group and override 0. Each setter writes one key with apply(), which updates the in-memory
 * values at once and writes to disk in the background.
 */
package com.torletro.youcammakeup.kernelctrl.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * The home screen's stored A/B settings: for each experiment (price, IAP web layout, launcher text)
 * the group the server assigned, and a developer override index (0 = use the server's group,
 * 1 = force A, 2 = force B); plus when the launcher layout was chosen and which, and when the
 * subscription promotion was last shown from it.
 */
public final class LauncherSharedPreferenceStorage {
    private static final String NAME = "LAUNCHER_SHARED_PREFERENCE";
    /**
     * volatile is what makes the double-checked locking below correct: without it, another thread
     * could see a non-null reference to an object whose prefs field was not yet set.
     */
    private static volatile LauncherSharedPreferenceStorage instance;

    private final SharedPreferences prefs;

    private LauncherSharedPreferenceStorage(@NonNull Context context) {
        // The application context is used so the singleton keeps no Activity or Service alive.
        // Only the first caller's context matters; later calls reuse the same instance.
        prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static LauncherSharedPreferenceStorage getInstance(@NonNull Context context) {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (LauncherSharedPreferenceStorage.class) {
                if (instance == null) {
                    instance = new LauncherSharedPreferenceStorage(context);
                }
            }
        }
        return instance;
    }

    private String getString(String key) {
        return prefs.getString(key, "");
    }

    private void putString(String key, String value) {
        // apply() returns before the disk write, but a read right after already sees the new
        // value, because the in-memory copy changes first.
        prefs.edit().putString(key, value).apply();
    }

    private int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String getPriceGroup() {
        // Empty until the server's group has been stored.
        return getString("PRICE_GROUP");
    }

    public void setPriceGroup(String group) {
        putString("PRICE_GROUP", group);
    }

    public int getPriceGroupIndex() {
        // 0 until an override is stored.
        return getInt("PRICE_GROUP_INDEX");
    }

    public void setPriceGroupIndex(int index) {
        putInt("PRICE_GROUP_INDEX", index);
    }

    public String getIapWebLayoutGroup() {
        return getString("IAP_WEB_LAYOUT_GROUP");
    }

    public void setIapWebLayoutGroup(String group) {
        putString("IAP_WEB_LAYOUT_GROUP", group);
    }

    public int getIapWebLayoutGroupIndex() {
        return getInt("IAP_WEB_LAYOUT_GROUP_INDEX");
    }

    public void setIapWebLayoutGroupIndex(int index) {
        putInt("IAP_WEB_LAYOUT_GROUP_INDEX", index);
    }

    public String getLauncherTextGroup() {
        return getString("LAUNCHER_TEXT_GROUP");
    }

    public void setLauncherTextGroup(String group) {
        putString("LAUNCHER_TEXT_GROUP", group);
    }

    public int getLauncherTextGroupIndex() {
        return getInt("LAUNCHER_TEXT_GROUP_INDEX");
    }

    public void setLauncherTextGroupIndex(int index) {
        putInt("LAUNCHER_TEXT_GROUP_INDEX", index);
    }

    public long getLauncherTimestamp() {
        // 0 until a launcher layout time is stored.
        return prefs.getLong("LAUNCHER_TIMESTAMP", 0L);
    }

    public void setLauncherTimestamp(long timestamp) {
        prefs.edit().putLong("LAUNCHER_TIMESTAMP", timestamp).apply();
    }

    public int getLauncherGroupIndex() {
        return getInt("LAUNCHER_GROUP_INDEX");
    }

    public void setLauncherGroupIndex(int index) {
        putInt("LAUNCHER_GROUP_INDEX", index);
    }

    public long getPromoteIapShownTime() {
        // 0 until the promotion has been shown and recorded.
        return prefs.getLong("PROMOTE_IAP_SHOWN_TIME", 0L);
    }

    public void setPromoteIapShownTime(long time) {
        prefs.edit().putLong("PROMOTE_IAP_SHOWN_TIME", time).apply();
    }
}
