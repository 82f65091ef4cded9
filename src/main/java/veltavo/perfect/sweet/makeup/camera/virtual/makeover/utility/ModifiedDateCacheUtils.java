/*
 * Keeps a cached JSON object and its last-modified time for each of three status feeds, each
 * constant in its own preference file. For LUXURY_STATUS, the file name and the JSON key are both
 * "ModifiedDateCache_LuxuryCustomerStatus", and the time sits under
 * "LuxuryCustomerStatus_LAST_MODIFIED_DATE". PreferenceKeys rebuilds the same key names but
 * removes them from the shared PreferenceHelper store. A boolean kept in a separate file stays
 * false until markOldKeysRemoved sets it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import app.util.PreferencesWrapper;

import org.json.JSONObject;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.JsonUtils;

/**
 * Caches certain JSON preferences along with their last modified date.
 */
public enum ModifiedDateCacheUtils {
    LUXURY_STATUS("LuxuryCustomerStatus"),
    CUSTOMER_STATUS("CustomerStatus"),
    BRAND_SKU_STATUS("BrandSkuStatus");

    public static final PreferencesWrapper oldKeysPreferences = new PreferencesWrapper("ModifiedDateCacheOldKey");

    public static boolean areOldKeysRemoved() {
        return oldKeysPreferences.getBoolean("OLD_KEYS_REMOVED", false);
    }

    public static void markOldKeysRemoved() {
        oldKeysPreferences.setBoolean("OLD_KEYS_REMOVED", true);
    }

    private final PreferencesWrapper preferences;

    private final String  cachePreferenceKeey;
    private final String  modifiedDateKay;

    /**
     * The JSON key is the file name itself. PreferenceKeys rebuilds these two patterns by hand, so
     * changing one without the other leaves keys behind.
     */
    ModifiedDateCacheUtils(String jsonName) {
        preferences = new PreferencesWrapper("ModifiedDateCache_" + jsonName);
        cachePreferenceKeey = "ModifiedDateCache_" + jsonName;
        modifiedDateKay = jsonName + "_LAST_MODIFIED_DATE";
    }

    public void clearPreferences() {
        preferences.removeAllNow(Lists.newArrayList(cachePreferenceKeey, modifiedDateKay));
    }

    @Nullable
    public JSONObject getCachedJson() {
        // Reads the stored string, or the empty default when unset, and leaves parsing to
        // JsonUtils; callers must handle a null result.
        return JsonUtils.parseJsonObject(preferences.getString(cachePreferenceKeey, ""));
    }

    public long getModifiedDate() {
        // Returns 0 when no date has been stored.
        return preferences.getLong(modifiedDateKay, 0L);
    }

    public void setCachedJson(JSONObject json) {
        // A null json throws NullPointerException before anything is written.
        preferences.setString(cachePreferenceKeey, json.toString());
    }

    public void setModifiedDate(long modifiedDate) {
        preferences.setLong(modifiedDateKay, modifiedDate);
    }

    public static final class PreferenceKeys {
        public static Iterable<String> getPreferenceKeys() {
            // Must hold the same names the constants pass to their constructor. Three names give
            // six keys, each name's cache key followed by its date key.
            final List<String> enums = ImmutableList.of("LuxuryCustomerStatus",
                    "CustomerStatus",
                    "BrandSkuStatus");
            final ImmutableList.Builder<String> builder = ImmutableList.builder();
            for (final String enm : enums) {
                builder.add("ModifiedDateCache_" + enm);
                builder.add(enm + "_LAST_MODIFIED_DATE");
            }
            return builder.build();
        }

        @WorkerThread
        static public void clearPreferenceKeys() {
            // Removes these keys from PreferenceHelper's preferences, not from the per-constant
            // files the enum writes.
            PreferenceHelper.getPreferences().removeAllNow(getPreferenceKeys());
        }
    }
}
