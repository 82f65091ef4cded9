/*
 * Converts a string to the Base64 of its bytes XORed with a repeating key, and back again. Since
 * XOR with the same key undoes itself, that key decodes what encode produced. Both directions use
 * the platform default charset and return an empty string after logging any exception.
 */
package app.util;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.pf.common.utility.Log;

/**
 * Encodes and decodes strings with a repeating XOR key and Base64.
 */
public class XorCodec {
    
    public static String decodeBase64Xor(@NonNull String base64PayLoad, @NonNull String xorKey) {
        try {
            byte[] pBytes = base64Decode(base64PayLoad);
            byte[] kBytes = xorKey.getBytes();
            return new String(xorBytes(pBytes, kBytes));
        } catch (Exception e) {
            Log.wtf("XorUtils", "decodeNoThrow exception", e);
            return "";
        }
    }
    
    public static String encodeXorBase64(@NonNull String plain, @NonNull String xorKey) {
        try {
            byte[] pBytes = plain.getBytes();
            byte[] kBytes = xorKey.getBytes();
            return base64Encode(xorBytes(pBytes, kBytes));
        } catch (Exception e) {
            Log.wtf("XorUtils", "encodeNoThrow exception", e);
            return "";
        }
    }
    
    /**
     * The output has the length of bytes1 and the key repeats by index: with a 3-byte key, byte 4
     * uses key byte 1.
     */
    public static byte[] xorBytes(byte[] bytes1, byte[] bytes2) {
        byte[] result = new byte[bytes1.length];
        for (int i = 0; i < bytes1.length; i++) {
            result[i] = (byte) (bytes1[i] ^ bytes2[i % bytes2.length]);
        }

        return result;
    }

    public static byte[] base64Decode(String base64) {
        // NO_WRAP means the encoded text contains no line breaks.
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
