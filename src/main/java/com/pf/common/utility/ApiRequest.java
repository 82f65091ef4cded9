package com.pf.common.utility;

import android.util.Pair;

import app.cache.CacheValidator;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One HTTP request: a base URL, its parameters in the order they were added (a key may repeat),
 * headers, and for POST an optional multipart file list or JSON body. A query string given in the
 * URL is read into the parameters, so getUrl() always rebuilds the URL from them.
 */
public class ApiRequest {
    public static final String FORM_URLENCODED = "application/x-www-form-urlencoded";
    public static final String MULTIPART = "multipart/form-data";
    public static final String JSON = "application/json";

    public final String baseUrl;
    public final List<Pair<String, String>> parameters = new ArrayList<>();
    public final List<FilePart> files = new ArrayList<>();
    public Map<String, String> headers = new LinkedHashMap<>();
    public String contentType = FORM_URLENCODED;
    public String jsonBody;
    public final Map<String, Object> bodyParams = new LinkedHashMap<>();
    public boolean quiet;
    public boolean cacheEnabled;
    /** The key its reply is cached under when not the full URL (Builder.cacheKey). */
    public String cacheKey;
    public CacheValidator cacheValidator;
    public boolean useRefreshValidator;
    public CacheValidator refreshValidator;
    public boolean refreshing;
    public ResponseCallback callback;

    /** Told the reply when a cached request is fetched again in the background. */
    public interface ResponseCallback {
        void onResponse(NetTask.HttpResponse response);
    }

    /**
     * A file sent as one part of a multipart body.
     */
    public static final class FilePart {
        public final String name;
        public final byte[] data;
        public final String mimeType;
        public final String fileName;

        public FilePart(String name, byte[] data, String mimeType, String fileName) {
            this.name = name;
            this.data = data;
            this.mimeType = mimeType;
            this.fileName = fileName;
        }
    }

    public ApiRequest(String url) {
        String base = url == null ? "" : url;
        int query = base.indexOf('?');
        if (query >= 0) {
            for (String pair : base.substring(query + 1).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                parameters.add(Pair.create(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1))));
            }
            base = base.substring(0, query);
        }
        this.baseUrl = base;
    }

    /**
     * A copy that can be changed without touching the original.
     */
    public ApiRequest(ApiRequest other) {
        this.baseUrl = other.baseUrl;
        this.parameters.addAll(other.parameters);
        this.files.addAll(other.files);
        this.headers = new LinkedHashMap<>(other.headers);
        this.contentType = other.contentType;
        this.jsonBody = other.jsonBody;
        this.bodyParams.putAll(other.bodyParams);
        this.quiet = other.quiet;
        this.cacheEnabled = other.cacheEnabled;
        this.cacheKey = other.cacheKey;
        this.cacheValidator = other.cacheValidator;
        this.useRefreshValidator = other.useRefreshValidator;
        this.refreshValidator = other.refreshValidator;
        this.refreshing = other.refreshing;
        this.callback = other.callback;
    }

    /** A request for a URL with its cache settings. */
    public static class Builder {
        private final ApiRequest request;

        public Builder(String url) {
            request = new ApiRequest(url);
        }

        public Builder cacheEnabled(boolean cacheEnabled) {
            request.cacheEnabled = cacheEnabled;
            return this;
        }

        public Builder cacheKey(String cacheKey) {
            request.cacheKey = cacheKey;
            return this;
        }

        /** A cached reply always goes to the persistent CacheStore, the only cache NetTask keeps. */
        public Builder persistCache(boolean persistCache) {
            return this;
        }

        public ApiRequest build() {
            return request;
        }
    }

    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * A null value is left out. Other values are sent as String.valueOf(value).
     */
    public void addParameter(String key, Object value) {
        if (key != null && value != null) {
            parameters.add(Pair.create(key, String.valueOf(value)));
        }
    }

    public void addParam(String key, Object value) {
        addParameter(key, value);
    }

    public void add(String key, Object value) {
        addParameter(key, value);
    }

    public void put(String key, Object value) {
        addParameter(key, value);
    }

    public void appendParameter(String key, Object value) {
        addParameter(key, value);
    }

    /**
     * The first value given for key, or null.
     */
    public String getParameter(String key) {
        for (Pair<String, String> p : parameters) {
            if (p.first.equals(key)) {
                return p.second;
            }
        }
        return null;
    }

    public String getParam(String key) {
        return getParameter(key);
    }

    public void removeParameter(String key) {
        for (Iterator<Pair<String, String>> it = parameters.iterator(); it.hasNext(); ) {
            if (it.next().first.equals(key)) {
                it.remove();
            }
        }
    }

    public List<Pair<String, String>> getParameters() {
        return parameters;
    }

    /**
     * The parameters URL-encoded as "a=1&b=2", the body of a form POST.
     */
    public String getUrlParameters() {
        StringBuilder sb = new StringBuilder();
        for (Pair<String, String> p : parameters) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(p.first)).append('=').append(encode(p.second));
        }
        return sb.toString();
    }

    public String getFormBody() {
        return getUrlParameters();
    }

    public String getFormData() {
        return getUrlParameters();
    }

    /**
     * The base URL with every parameter in its query string.
     */
    public String getUrl() {
        String query = getUrlParameters();
        return query.isEmpty() ? baseUrl : baseUrl + "?" + query;
    }

    public String getFullUrl() {
        return getUrl();
    }

    public String buildUrl() {
        return getUrl();
    }

    public String build() {
        return getUrl();
    }

    public String toUrl() {
        return getUrl();
    }

    public String toHttpRequest() {
        return getUrl();
    }

    /**
     * The URL a POST goes to: its parameters travel in the body.
     */
    public String getPostUrl() {
        return baseUrl;
    }

    /**
     * Cached responses are keyed by the full URL, so one set of parameters maps to one entry,
     * unless the request names its own key.
     */
    public String getCacheId() {
        return cacheKey != null ? cacheKey : getUrl();
    }

    public String getCacheKey() {
        return getCacheId();
    }

    /**
     * A cache-enabled request may be answered from the stored copy while the validator says it
     * is not expired; the refresh validator, when used, decides when that copy is fetched again.
     */
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setCacheable(boolean cacheable) {
        setCacheEnabled(cacheable);
    }

    public CacheValidator getCacheValidator() {
        return cacheValidator;
    }

    public void setCacheValidator(CacheValidator cacheValidator) {
        this.cacheValidator = cacheValidator;
    }

    public void setCachePolicy(CacheValidator cachePolicy) {
        setCacheValidator(cachePolicy);
    }

    public boolean useRefreshValidator() {
        return useRefreshValidator;
    }

    public void setUseRefreshValidator(boolean useRefreshValidator) {
        this.useRefreshValidator = useRefreshValidator;
    }

    public CacheValidator getRefreshValidator() {
        return refreshValidator;
    }

    public void setRefreshValidator(CacheValidator refreshValidator) {
        this.refreshValidator = refreshValidator;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers == null ? new LinkedHashMap<>() : new LinkedHashMap<>(headers);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public String getEnctype() {
        return contentType;
    }

    public boolean isQuiet() {
        return quiet;
    }

    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    public void addFile(String name, byte[] data, String mimeType, String fileName) {
        files.add(new FilePart(name, data, mimeType, fileName));
    }

    public void addFileParameter(String name, byte[] data, String mimeType, String fileName) {
        addFile(name, data, mimeType, fileName);
    }

    public void addFilePart(String name, byte[] data, String mimeType, String fileName) {
        addFile(name, data, mimeType, fileName);
    }

    public void addFile(String name, File file, String fileName, String mimeType) {
        try {
            addFile(name, Files.readAllBytes(file.toPath()), mimeType, fileName);
        } catch (IOException e) {
            throw new IllegalArgumentException("can't read " + file, e);
        }
    }

    public boolean hasMultipartData() {
        return !files.isEmpty();
    }

    public boolean hasMultipartBody() {
        return hasMultipartData();
    }

    public boolean isMultipart() {
        return MULTIPART.equals(contentType) && hasMultipartData();
    }

    public void setJsonBody(String json) {
        this.jsonBody = json;
    }

    /**
     * A field of the JSON body (sent when the content type is application/json).
     */
    public void addBodyParam(String key, Object value) {
        if (key != null) {
            bodyParams.put(key, value);
        }
    }

    public boolean hasJsonBody() {
        return jsonBody != null || !bodyParams.isEmpty();
    }

    /**
     * The body set with setJsonBody, or else an object of the body fields.
     */
    public String getJsonBody() {
        return jsonBody != null ? jsonBody : new JSONObject(bodyParams).toString();
    }

    public void writeJson(DataOutputStream out) throws IOException {
        out.write(getJsonBody().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Writes each parameter as a form-data part, then each file, then the closing boundary.
     */
    public void writeMultipart(DataOutputStream out, String boundary) throws IOException {
        for (Pair<String, String> p : parameters) {
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + p.first + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                    + p.second + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        for (FilePart f : files) {
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + f.name + "\"; filename=\"" + f.fileName + "\"\r\n"
                    + "Content-Type: " + f.mimeType + "\r\n"
                    + "Content-Transfer-Encoding: binary\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(f.data);
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    public void writeMultipart(PrintWriter writer, DataOutputStream out, String boundary) throws IOException {
        writer.flush();
        writeMultipart(out, boundary);
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
