// Part of the local stand-in for the app's content server (stubs/server): one request as the
// handlers see it.
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Method, path, headers and parameters of one request. Parameters come from the query string, a
 * form body and the text parts of a multipart body, in that order; a key may repeat. File parts
 * of a multipart body are kept in files.
 */
public final class Request {
    public final String method;
    public final String path;
    public final Map<String, List<String>> headers;
    public final Map<String, List<String>> params = new LinkedHashMap<>();
    public final Map<String, FilePart> files = new LinkedHashMap<>();
    public final byte[] body;

    public static final class FilePart {
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        FilePart(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public Request(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body;
        parseForm(query);
        String type = header("Content-Type");
        // A request with no Content-Type has its body read as a form too, which a standard HTTP
        // server would not do; an empty body adds nothing.
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(type);
        }
    }

    static Request of(HttpExchange exchange) throws IOException {
        Map<String, List<String>> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.US), v));
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), headers, readAll(exchange.getRequestBody()));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void add(String key, String value) {
        params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void parseMultipart(String type) {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            // Exactly two bytes are skipped after a boundary and taken as CRLF; multipart also
            // allows spaces before that line break, and this parser does not skip them.
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = attribute(partHeaders, "name");
            String fileName = attribute(partHeaders, "filename");
            if (name != null) {
                if (fileName != null) {
                    String partType = null;
                    for (String line : partHeaders.split("\r\n")) {
                        if (line.toLowerCase(Locale.US).startsWith("content-type:")) {
                            partType = line.substring(13).trim();
                        }
                    }
                    // A second file part with the same name replaces the first here, while text
                    // parts under one name all stay in params.
                    files.put(name, new FilePart(fileName, partType, data));
                } else {
                    add(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    /**
     * Only quoted values are found (name="x"); a plain token value, which Content-Disposition also
     * allows, gives null, so such a part is left out.
     */
    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            key = ";" + name + "=\"";
            at = headers.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int end = headers.indexOf('"', at + key.length());
        return end < 0 ? null : headers.substring(at + key.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public String header(String name) {
        List<String> values = headers.get(name.toLowerCase(Locale.US));
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /**
     * The first value of a parameter, or null.
     */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public String param(String name, String fallback) {
        String value = param(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    /**
     * Every value of a repeated parameter, each also split at commas ("a,b" and a=..&a=.. both
     * give [a, b]).
     */
    public List<String> list(String name) {
        List<String> out = new ArrayList<>();
        for (String value : params.getOrDefault(name, Collections.emptyList())) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    out.add(part.trim());
                }
            }
        }
        return out;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * The value of a parameter the endpoint can't do without; a request without it is answered
     * with 400 and status ERROR.
     */
    public String required(String name) {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            throw new Response.Failure(Response.error(400, "ERROR", "missing parameter " + name));
        }
        return value;
    }

    @Override
    public String toString() {
        return method + " " + path + " " + params.keySet();
    }
}
