package looks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

/**
 * The "look unlocked" notice waiting to be shown on the looks page: set when a premium look or
 * collection is unlocked elsewhere, shown once, then cleared. The pending notice is a JSON text
 * {"guid":..., "title":...} kept in preferences.
 */
public final class UnlockNotification {

    private static final String PREFS = "UnlockNotification";
    private static final String KEY_PENDING = "pending";

    private UnlockNotification() {
    }

    /** Records that the look (or collection) was unlocked, with the title to show. */
    public static void setPending(String guid, String title) {
        try {
            prefs().edit().putString(KEY_PENDING, new JSONObject().put("guid", guid).put("title", title).toString()).apply();
        } catch (Throwable ignored) {
            clear();
        }
    }

    @Nullable
    public static String getPending() {
        return prefs().getString(KEY_PENDING, null);
    }

    /** True when the pending text names an unlocked item. */
    public static boolean isValid(@Nullable String pending) {
        return !TextUtils.isEmpty(parse(pending).optString("guid"));
    }

    public static String getGuid(@Nullable String pending) {
        return parse(pending).optString("guid");
    }

    public static String getTitle(@Nullable String pending) {
        return parse(pending).optString("title");
    }

    public static void clear() {
        prefs().edit().remove(KEY_PENDING).apply();
    }

    private static JSONObject parse(@Nullable String pending) {
        try {
            return TextUtils.isEmpty(pending) ? new JSONObject() : new JSONObject(pending);
        } catch (Throwable t) {
            return new JSONObject();
        }
    }

    private static SharedPreferences prefs() {
        return Globals.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
