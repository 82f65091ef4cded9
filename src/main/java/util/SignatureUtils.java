package util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * URL-encodes links that go behind the app-scheme redirect prefix ("...?RedirectUrl="), decodes
 * them back, and signs request queries with an HMAC-SHA256 of the query.
 */
public final class SignatureUtils {

    private SignatureUtils() {
    }

    /** The link as one query value (UTF-8 URL encoding). */
    public static String encode(String url) {
        if (url == null) return "";
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    /** Undoes {@link #encode}; text that is not URL-encoded comes back as it is. */
    public static String decode(String url) {
        if (url == null) return "";
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return url;
        }
    }

    /** A link with its encoded parts decoded, so a link embedded in it can be read out. */
    public static String normalizeUrl(String url) {
        return decode(url);
    }

    /** A deep link made safe to append to the redirect prefix. */
    public static String sign(String deepLink) {
        return encode(deepLink);
    }

    /** The query with "&signature=" + hex HMAC-SHA256 of (query + salt) under secret appended. */
    public static String sign(String query, String secret, String salt) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
            byte[] digest = mac.doFinal((query + (salt == null ? "" : salt)).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(query).append("&signature=");
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
