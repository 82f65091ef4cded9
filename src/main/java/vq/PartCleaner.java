/*
 * Keeps one preferences entry per download URL. Its value is a JSON array of objects with start,
 * length, copied and file; the URL is not in the objects, because findParts rebuilds each Part
 * from the key. insert reads the current list, drops any entry for the same file and start,
 * appends the new part and writes the array back. An entry that fails to parse is deleted.
 */
package vq;

import android.content.Context;
import android.content.SharedPreferences;

import app.appinfo.PfCommons;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store of downloaded parts, kept in the app's preferences per download URL, so a sequential
 * download can resume where it stopped. A part with the same file and start replaces the older.
 */
public final class PartCleaner {
    /**
     * Name of the preferences file that holds all URLs' entries.
     */
    public static final String PREFS = "download_parts";

    private static final PartCleaner INSTANCE = new PartCleaner();

    private PartCleaner() {
    }

    public static PartCleaner getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the same single instance as getInstance.
     */
    public static PartCleaner create() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return PfCommons.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Every public method locks the one instance, and insert calls findParts while holding that
     * lock, which Java's reentrant locks allow.
     */
    public synchronized List<Part> findParts(String url) {
        List<Part> parts = new ArrayList<>();
        try {
            // A URL with no entry reads as "[]", which gives an empty list.
            JSONArray array = new JSONArray(prefs().getString(url, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                parts.add(new Part(o.getInt("start"), o.getInt("length"), o.getInt("copied"), url, o.getString("file")));
            }
        } catch (JSONException e) {
            // A broken entry is removed, but the parts parsed before the error are still returned.
            deleteParts(url);
        }
        return parts;
    }

    public synchronized void insert(Part part) {
        JSONArray array = new JSONArray();
        try {
            for (Part p : findParts(part.url)) {
                // Replaces an entry, and the new part ends up last. For example, with parts
                // starting at 0 and 100 in file f, inserting start 0 for f keeps the 100 part and
                // appends the new 0 part.
                if (!(p.filePath.equals(part.filePath) && p.startByte == part.startByte)) {
                    array.put(toJson(p));
                }
            }
            array.put(toJson(part));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply updates the in-memory preferences at once and writes to disk later, so a later
        // findParts already sees this list.
        prefs().edit().putString(part.url, array.toString()).apply();
    }

    public synchronized void deleteParts(String url) {
        prefs().edit().remove(url).apply();
    }

    private static JSONObject toJson(Part p) throws JSONException {
        return new JSONObject().put("start", p.startByte).put("length", p.fileLength)
                .put("copied", p.copiedBytes).put("file", p.filePath);
    }
}
