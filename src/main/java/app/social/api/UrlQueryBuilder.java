/*
 * Encodes name/value parameters as a form-urlencoded query string joined with ampersands.
 */
package app.social.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class UrlQueryBuilder {
    public static String urlEncode(String data, String charset) {
        try {
            // A null charset falls back to ISO-8859-1. An unknown charset name is rethrown as
            // IllegalArgumentException.
            return URLEncoder.encode(data, charset == null ? "ISO-8859-1" : charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String buildQuery(List<? extends QueryParam> params, String charset) {
        StringBuilder query = new StringBuilder();
        for(QueryParam value: params) {
            String key = urlEncode(value.getName(), charset);
            String rawValue = value.getValue();
            // A null value still writes its name: name "a b" with a null value gives "a+b=". An
            // ampersand is written only before the second and later pairs.
            String val = rawValue != null ? urlEncode(rawValue, charset) : "";
            if(query.length() > 0) query.append("&");
            query.append(key).append("=").append(val);
        }
        return query.toString();
    }
}
