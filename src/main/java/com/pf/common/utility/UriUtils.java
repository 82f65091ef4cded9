package com.pf.common.utility;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import app.appinfo.PfCommons;

/**
 * Uri helpers. From Android 10 on, shared-storage files are opened through the media store, so a
 * file:// uri is turned into the content:// uri of the same file when the media store knows it.
 */
public final class UriUtils {

    private static final String TAG = "UriUtils";

    private UriUtils() {
    }

    /**
     * The media-store content uri of a file:// uri; any other uri, or a file the media store does
     * not know, comes back unchanged.
     */
    public static Uri toContentUri(@Nullable Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme()) || TextUtils.isEmpty(uri.getPath())) return uri;
        final Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = PfCommons.getAppContext().getContentResolver().query(files,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?",
                new String[]{uri.getPath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(files, cursor.getLong(0));
            }
        } catch (Throwable t) {
            Log.warnThrowable(TAG, "toContentUri " + uri, t);
        }
        return uri;
    }

    public static Uri convertUri(@Nullable Uri uri) {
        return toContentUri(uri);
    }

    public static Uri resolveUri(@Nullable Uri uri) {
        return toContentUri(uri);
    }

    public static Uri convertToContentUri(@Nullable Uri uri) {
        return toContentUri(uri);
    }

    public static Uri normalizeUri(@Nullable Uri uri) {
        return toContentUri(uri);
    }

    public static Uri normalize(@Nullable Uri uri) {
        return toContentUri(uri);
    }

    public static Uri convert(@Nullable Uri uri) {
        return toContentUri(uri);
    }

    public static Uri fromFileUri(@Nullable Uri uri) {
        return toContentUri(uri);
    }

    /** The uri to hand another app as a place to write its output. */
    public static Uri toOutputUri(@Nullable Uri uri) {
        return toContentUri(uri);
    }

    /** True when s parses as a uri with a scheme ("https://...", "content://..."). */
    public static boolean isUri(@Nullable String s) {
        return !TextUtils.isEmpty(s) && !TextUtils.isEmpty(Uri.parse(s).getScheme());
    }

    /** The decoded query parameters of url, in order; a repeated name keeps its last value. */
    public static Map<String, String> getQueryMap(URL url) throws UnsupportedEncodingException {
        final Map<String, String> map = new LinkedHashMap<>();
        final String query = url.getQuery();
        if (TextUtils.isEmpty(query)) return map;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            final int eq = pair.indexOf('=');
            final String key = eq < 0 ? pair : pair.substring(0, eq);
            final String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    /** Notes a url a web page has loaded, for the debug log. */
    public static void recordUrl(@Nullable String url) {
        Log.debug(TAG, "url: " + url);
    }

    public static void trackUrl(@Nullable String url) {
        recordUrl(url);
    }

    public static void logUrl(@Nullable String url) {
        recordUrl(url);
    }

    public static void handleLoadedUrl(@Nullable String url) {
        recordUrl(url);
    }

    /**
     * The http(s) link wrapped inside a decoded link (after its own scheme), up to the next
     * whitespace, or null when there is none.
     */
    @Nullable
    public static String getUrl(@Nullable String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("https?://\\S+").matcher(text);
        return m.find(1) ? m.group() : null;
    }

    @Nullable
    public static String extractUrl(@Nullable String text) {
        return getUrl(text);
    }
}
