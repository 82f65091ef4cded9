/*
 * Base64-encodes bytes URL-safe without line breaks and turns '=' padding into '~', so byte 0xFF
 * gives "_w~~".
 */
package metrics.analytics;

import android.util.Base64;

public final class ByteEncoder {
    public static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP).replace('=', '~');
    }
}
