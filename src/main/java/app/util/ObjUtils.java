package app.util;

import androidx.annotation.Nullable;

/**
 * Null-safe reads of server values: a missing (null) string reads as "".
 */
public final class ObjUtils {

    private ObjUtils() {
    }

    public static String safe(@Nullable String s) {
        return s == null ? "" : s;
    }
}
