/*
 * Sends HTTP requests over HttpURLConnection on background tasks and records each attempt's timing
 * and outcome in a bounded in-memory map. The GET, POST and PUT tasks share one HttpTask.doWork
 * flow: it tries the local CacheStore first, then opens a connection, writes headers and body,
 * follows one redirect by calling itself again, and reads the body or the error stream. A single
 * handler thread shared by all tasks runs the per-task timeout runnable, which works with
 * openReader through a lock on the task's cancelled flag. The factory methods build one task per
 * retry attempt, each with its own copy of the timeouts, scaled timeouts and a start delay, and
 * pass the list to PromisedTask.whenAll.
 */
package com.pf.common.utility;

import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.common.io.CharStreams;
import com.google.common.io.Closer;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.renvivel.model.Cache;
import com.pf.common.database.CacheStore;
import app.appinfo.PfCommons;
import app.cache.CacheValidator;
import app.util.RandomSource;
import charset.Charsets2;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class NetTask {
    /**
     * Lower bound in milliseconds of the simulated network delay; the delay is applied only while
     * both bounds are non-zero.
     */
    public static int slowMinMs = 0;
    public static int slowMaxMs = 0;
    /**
     * Shared by every caller of simulatedDelay.
     */
    public static final SecureRandom random = RandomSource.getSecureRandom();
    /**
     * Maps a CacheRequest id to the latest snapshot of that request; it stays null until getCache
     * or cacheResponse first needs it.
     */
    public static Map<Integer, CacheRequest> cache;

    /**
     * Builds a synchronized LinkedHashMap in access order that holds at most init entries. For
     * init 100 the initial capacity is 150 with load factor 0.7; putting a 101st key makes
     * removeEldestEntry see size 101 > 100, and the least recently read or written entry is
     * dropped.
     */
    public static <K, V> Map<K, V> createLruCache(final int init) {
        return Collections.synchronizedMap(new LinkedHashMap<K, V>(init * 3 / 2, 0.7f, true) {
            @Override
            public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > init;
            }
        });
    }

    /**
     * Synchronized on the class so that two threads cannot both see null and each build a separate
     * map.
     */
    public static synchronized Map<Integer, CacheRequest> getCache() {
        if (cache == null) {
            initCache(100);
        }

        return cache;
    }

    /**
     * Returns a delay in the half-open range [slowMinMs, slowMaxMs): with bounds 500 and 1500,
     * nextInt(1000) yields 0..999, giving 500..1499.
     */
    public static int simulatedDelay() {
        int s =  random.nextInt(slowMaxMs - slowMinMs) + slowMinMs;
        Log.debug("NetTask", "simulate slow network [" + slowMinMs + ", " + slowMaxMs + "] : " + s);
        return s;
    }

    /**
     * Each call stores a new build of the builder under the same id, so later calls for one
     * request replace the earlier snapshot instead of adding entries.
     */
    public static synchronized void cacheResponse(int id, CacheRequest.CacheRequestBuilder builder) {
        if (cache == null) {
            initCache(100);
        }

        cache.put(id, builder.build());
    }

    /**
     * Task-level failure codes passed to TaskError and CacheRequest; all are negative, so none
     * equals an HTTP status code.
     */
    public static class ErrorCode {
        public static final ErrorCode connectFail = create(-1, "E_CONNECT_FAIL");
        public static final ErrorCode badRequest = create(-2, "E_BAD_REQUEST");
        public static final ErrorCode notInitialized = create(-3, "E_NOT_INITIALIZED");
        public static final ErrorCode emptyResponse = create(-4, "E_EMPTY_RESPONSE");
        public static final ErrorCode connectCancelled = create(-5, "E_CONNECT_CANCELLED");
        public static final ErrorCode timeout = create(-6, "E_TIMEOUT");
        public static final ErrorCode illegalParameter = create(-7, "E_ILLEGAL_PARAMETER");

        public final int code;
        public final String message;

        public ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public static ErrorCode create(int code, String message) {
            return new ErrorCode(code, message);
        }

        public String getMessage() {
            return message;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Reduces an HttpResponse to its body text, or null when there is no response.
     */
    public static class BodyTask extends PromisedTask<HttpResponse, Void, String> {
        @Override
        public String doWork(HttpResponse response) throws TaskError {
            return response != null ? response.body : null;
        }
    }

    /**
     * Records the response it was given so that onErrorCode can log its message later.
     */
    public static class ResponseTask extends BodyTask {
        public HttpResponse response;
        @Override
        public String doWork(HttpResponse response) throws TaskError {
            this.response = response;
            if (response == null) {
                return super.doWork(null);
            }
            // Any 4xx or 5xx status is passed to fail with the HTTP status as the code; other
            // statuses fall through to return the body.
            if (response.statusCode >= 400 && response.statusCode < 600) {
                fail(response.statusCode);
            }
            return super.doWork(response);
        }

        @Override
        public void onErrorCode(int code) {
            // Logs only when a response with a URI was recorded, so a failure with no response is
            // not logged here.
            if (response != null && response.uri != null) {
                String errStr = response.responseMessage != null ? response.responseMessage : "null";
                Log.error("NetTask", "Network Fail: " + code + " " + errStr);
            }
        }
    }

    /**
     * Result of one request: status code, body text, status message, the URI asked for and, in
     * cacheInfo, the measured duration of the request.
     */
    public static class HttpResponse {
        public int statusCode;
        public String body;
        public String responseMessage;
        public Uri uri;
        public long cacheInfo;

        public HttpResponse() {
        }

        public HttpResponse(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }
    }

    public static class RequestOptions {
        /**
         * Timeouts of 30000 ms for connect, read and the whole-request timer.
         */
        public static final RequestOptions defaultOptions = new RequestOptionsBuilder().build();
        /**
         * Used by the retry factories; each retry attempt scales the connect and read values,
         * while the 15000 ms write value stays fixed.
         */
        public static final RequestOptions shortTimeoutOptions = new RequestOptionsBuilder()
                .setConnectTimeoutMs(3000).setReadTimeoutMs(3000).setWriteTimeoutMs(15000).build();

        public int connectTimeoutMs;
        public int readTimeoutMs;
        /**
         * Delay after which the task's timeout runnable cancels the request; zero or less disables
         * that timer.
         */
        public int writeTimeoutMs;

        public RequestOptions(RequestOptionsBuilder builder) {
            this.connectTimeoutMs = RequestOptionsBuilder.getConnectTimeoutMs(builder);
            this.readTimeoutMs = RequestOptionsBuilder.getReadTimeoutMs(builder);
            this.writeTimeoutMs = RequestOptionsBuilder.getWriteTimeoutMs(builder);
        }

        /**
         * Copies the three timeouts so that the retry factories can scale a copy without changing
         * the shared static options.
         */
        public RequestOptions(RequestOptions options) {
            this.connectTimeoutMs = options.connectTimeoutMs;
            this.readTimeoutMs = options.readTimeoutMs;
            this.writeTimeoutMs = options.writeTimeoutMs;
        }

        public static class RequestOptionsBuilder {
            public int connectTimeoutMs;
            public int readTimeoutMs;
            public int writeTimeoutMs;

            public RequestOptionsBuilder() {
                resetDefaults();
            }

            /**
             * Final so that the constructor's call cannot run an overriding version on a subclass
             * that is not yet initialised.
             */
            public final RequestOptionsBuilder resetDefaults() {
                connectTimeoutMs = 30 * 1000;
                readTimeoutMs = 30 * 1000;
                writeTimeoutMs = 30 * 1000;
                return this;
            }

            public RequestOptionsBuilder setConnectTimeoutMs(int connectTimeoutMs) {
                this.connectTimeoutMs = connectTimeoutMs;
                return this;
            }

            public RequestOptionsBuilder setReadTimeoutMs(int readTimeoutMs) {
                this.readTimeoutMs = readTimeoutMs;
                return this;
            }

            public RequestOptionsBuilder setWriteTimeoutMs(int writeTimeoutMs) {
                this.writeTimeoutMs = writeTimeoutMs;
                return this;
            }

            public RequestOptions build() {
                return new RequestOptions(this);
            }

            public static int getConnectTimeoutMs(RequestOptionsBuilder builder) {
                return builder.connectTimeoutMs;
            }

            public static int getReadTimeoutMs(RequestOptionsBuilder builder) {
                return builder.readTimeoutMs;
            }

            public static int getWriteTimeoutMs(RequestOptionsBuilder builder) {
                return builder.writeTimeoutMs;
            }
        }
    }

    // Up to maxCount requests are scheduled; request n (from 0) starts after retryIntervalMs * n
    // and its connect/read timeouts are scaled by retryTimeoutMultiple^n.
    public enum RetryOption {
        /**
         * A single request with no delay and unscaled timeouts.
         */
        NoRetry(1, 0, 1.0f),
        /**
         * With shortTimeoutOptions, attempts 0, 1 and 2 start after 0, 3000 and 6000 ms and use
         * connect and read timeouts of 3000, 6000 and 12000 ms.
         */
        DefaultRetry(3, 3000, 2.0f);

        private final int maxCount;
        private final int retryIntervalMs;
        private final float retryTimeoutMultiple;

        RetryOption(int maxCount, int retryIntervalMs, float retryTimeoutMultiple) {
            this.maxCount = maxCount;
            this.retryIntervalMs = retryIntervalMs;
            this.retryTimeoutMultiple = retryTimeoutMultiple;
        }

        public static int getMaxCount(RetryOption option) {
            return option.maxCount;
        }

        public static int getRetryIntervalMs(RetryOption option) {
            return option.retryIntervalMs;
        }

        public static float getRetryTimeoutMultiple(RetryOption option) {
            return option.retryTimeoutMultiple;
        }
    }

    /**
     * Replaces the map outright, dropping every stored CacheRequest snapshot.
     */
    public static void initCache(int size) {
        cache = createLruCache(size);
    }

    public static boolean isSlowNetworkEnabled() {
        return slowMinMs != 0 && slowMaxMs != 0;
    }

    /**
     * Base for one HTTP request; subclasses supply the URL through resolveUrl and may write a body
     * or inspect headers through the two hook methods.
     */
    public abstract static class HttpTask extends PromisedTask<ApiRequest, Float, HttpResponse> {
        public final String method;
        /**
         * Set by openReader and closed by the timeout runnable, which is why both touch it only
         * while holding the cancelled lock.
         */
        public InputStreamReader reader;
        public CacheRequest.CacheRequestBuilder cacheRequest;
        public ApiRequest request;
        /**
         * When set, doWork connects to this URL instead of resolveUrl's; doWork sets it from a
         * redirect's Location header.
         */
        public String overrideUrl;
        /**
         * Collects every stream the task opens so that closeQuietly can close them all in one call
         * at the end of doWork.
         */
        public Closer closer = Closer.create();
        public HttpTask(String method) {
            this.method = method;
        }

        /**
         * Set only by the timeout runnable; it also serves as the lock shared with openReader.
         */
        public final AtomicBoolean cancelled = new AtomicBoolean(false);

        public RequestOptions requestOptions = RequestOptions.defaultOptions;
        /**
         * Set by loadFromCache when caching is on but no usable entry exists, which makes complete
         * store a 200 body into CacheStore.
         */
        public boolean fromCache;
        public int attempt; // start from 0

        /**
         * One handler thread serves the timeouts of every HttpTask instance; it is started once in
         * the static initializer.
         */
        public static Handler timeoutHandler;
        public static HandlerThread timeoutThread;
        /**
         * Runs on the timeout thread writeTimeoutMs after doWork posts it, unless doWork's finally
         * block removes it first.
         */
        public final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                synchronized (cancelled) {
                    cancelled.set(true);

                    // Closing the reader makes a read blocked in CharStreams.toString end with an
                    // exception on the request thread.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                            // swallow
                        } catch (IllegalStateException e) {
                            Log.debug("HttpTask", "[Method]" + method + ", [Url]" + resolveUrl(request) + ", [Exception]" + e);
                        }
                    }

                    // The timeout is reported as an error before handleCancel runs.
                    reportError(new TaskError().withCode(ErrorCode.timeout.getCode()).withMessage("timeout"));
                    handleCancel();
                }
            }
        };

        static {
            Log.debug("HttpTask", "static init mHandlerThread for Timeout");
            // Started here because Handler needs the thread's Looper, which exists only once the
            // thread is running.
            timeoutThread = new HandlerThread("HttpTaskHandlerThread");
            timeoutThread.start();

            timeoutHandler = new Handler(timeoutThread.getLooper());
        }

        public final void openReader(InputStream stream) throws TaskError, UnsupportedEncodingException {
            // We need to do this in a synchronized block, in case that something has closed the reader before we open it,
            // which would cause the reader to be a zombie.
            synchronized (cancelled) {
                if (cancelled.get()) {
                    throw new TaskError().withCode(ErrorCode.timeout.getCode());
                }

                // The stream is registered with the closer before it is wrapped, so closeQuietly
                // closes it even when reading fails.
                reader = new InputStreamReader(closer.register(stream), Charsets2.DEFAULT);
            }
        }

        public HttpTask withOptions(RequestOptions options) {
            this.requestOptions = options;
            return this;
        }

        public HttpTask withAttempt(int attempt) {
            this.attempt = attempt;
            return this;
        }

        /**
         * Records the code in the cache snapshot and logs unless the request is quiet, then always
         * throws; callers never continue past it.
         */
        public void failWithCode(ErrorCode code, String reason) throws TaskError {
            if (reason == null) {
                reason = "Unknown reason";
            }
            if (cacheRequest != null) {
                cacheRequest.setErrorCode(code.getCode());
            }
            if (request != null && !request.isQuiet()) {
                Log.debug("HttpTask", String.format("Request fail: %s, code (%s), reason (%s)", request.getUrl(), code.getMessage(), reason));
            }
            throw new TaskError().withCode(code.getCode()).withMessage(reason);
        }

        /**
         * Same as failWithCode but keeps the throwable as the cause and uses its message as the
         * reason.
         */
        public void failWithException(ErrorCode code, Throwable e) throws TaskError {
            if (cacheRequest != null) {
                cacheRequest.setErrorCode(code.getCode());
            }
            if (request != null && !request.isQuiet()) {
                Log.debug("HttpTask", String.format("Request fail: %s, code (%s), reason (%s)", request.getUrl(), code.getMessage(), e.getMessage()));
            }
            throw new TaskError(e).withCode(code.getCode()).withMessage(e.getMessage());
        }

        /**
         * Called between stages in doWork so that a task cancelled from outside stops with
         * connectCancelled before the next network step.
         */
        public void checkCancelled() throws TaskError {
            if (this.isCancelled()) {
                failWithCode(ErrorCode.connectCancelled, ErrorCode.connectCancelled.getMessage());
            }
        }


        public abstract String resolveUrl(ApiRequest request);

        /**
         * Hook called once the status is known and no redirect is being followed; the default does
         * nothing.
         */
        public void onResponseHeaders(HttpURLConnection connection) {

        }

        /**
         * Hook called before getResponseCode, while the connection can still take output; GET
         * keeps the empty default.
         */
        public void writeRequestBody(HttpURLConnection connection, ApiRequest request) throws IOException {

        }

        /**
         * Returns a 200 response built from the stored data when the request allows caching and
         * the entry is non-empty and not expired; otherwise returns null so that doWork goes to
         * the network.
         */
        public HttpResponse loadFromCache(ApiRequest request) {
            if (request.isCacheEnabled()) {
                Cache local = CacheStore.getInstance().get(request);

                if (local != null && !TextUtils.isEmpty(local.data)) {
                    CacheValidator validator = request.getCacheValidator();
                    // A missing validator means the stored entry never expires.
                    if (validator == null || !validator.isExpired(local.lastModified.getTime(), request.getUrl())) {
                        // Without the refresh-validator option every cache hit starts a background
                        // refresh; with it, a refresh starts only when that validator exists and
                        // reports the entry as expired.
                        boolean needsRefresh = true;
                        if (request.useRefreshValidator()) {
                            validator = request.getRefreshValidator();
                            needsRefresh = validator != null && validator.isExpired(local.lastModified.getTime(), request.getUrl());
                        }

                        if (needsRefresh) {
                            // Only the literal method "GET" refreshes with GET; POST and PUT tasks
                            // refresh with POST.
                            refreshCache(request, (method.equals("GET")));
                        }

                        return new HttpResponse(200, local.data);
                    }
                }

                // An expired or empty entry is dropped, and fromCache is set so that complete
                // stores the next 200 body.
                CacheStore.getInstance().remove(this.request);
                this.fromCache = true;
            }
            return null;
        }

        /**
         * Fetches a fresh copy in the background and updates CacheStore: a 200 replaces the entry,
         * a 4xx removes it and any other status leaves it as it is.
         */
        public static void refreshCache(ApiRequest request, final boolean useGet) {
            // The copy has caching and both validators turned off so that its own doWork skips
            // loadFromCache and cannot start another refresh.
            final ApiRequest copy = new ApiRequest(request);
            copy.setRefreshing(true);
            copy.setCacheEnabled(false);
            copy.setCacheValidator(null);
            copy.setUseRefreshValidator(false);
            copy.setRefreshValidator(null);
            PromisedTask<ApiRequest, Float, HttpResponse> task;
            if (useGet) {
                task = NetTask.getNoRetry();
            } else {
                task = NetTask.postNoRetry();
            }
            // The chained task also hands the response to the request's callback, if one is set.
            task.execute2(copy).setNext(new PromisedTask<HttpResponse, Void, Void>(){
                @Override
                public Void doWork(HttpResponse response) throws TaskError {
                    if (response.statusCode == 200) {
                        CacheStore.getInstance().put(copy, response.body);
                    } else if (response.statusCode >= 400 && response.statusCode < 500) {
                        CacheStore.getInstance().remove(copy);
                    }
                    final ApiRequest.ResponseCallback callback = copy.getCallback();
                    if (callback != null) {
                        callback.onResponse(response);
                    }
                    return null;
                }
            });
        }

        /**
         * Runs one request on the calling thread: cache lookup, connection set-up, optional body,
         * status and one redirect hop, then body or error stream. The finally block always
         * disconnects, stops the timer, closes streams and stores the final CacheRequest snapshot.
         */
        @Override
        public final HttpResponse doWork(ApiRequest request) throws TaskError {
            // failWithCode always throws, so the return below is never reached.
            if (request == null) {
                failWithCode(ErrorCode.badRequest, ErrorCode.badRequest.getMessage());
                return null;
            }

            this.request = request;
            // A hit returns at once, with no CacheRequest snapshot and no timer.
            HttpResponse cachedResponse = loadFromCache(request);
            if (cachedResponse != null) {
                return cachedResponse;
            }
            HttpResponse response = new HttpResponse();

            // On a redirect's recursive call overrideUrl holds the Location value, so resolveUrl
            // is skipped.
            String urlString = overrideUrl != null ? overrideUrl : resolveUrl(request);

            //creating cache Request
            final int id = CacheRequest.nextId();
            // The snapshot is stored three times under this id: at start, once headers arrive, and
            // in finally.
            cacheRequest = new CacheRequest.CacheRequestBuilder(id);
            cacheRequest.setUri(Uri.parse(urlString)).setAttempt(attempt).setMethod(method);
            NetTask.cacheResponse(id, cacheRequest.markStart());

            // A value of zero or less means the request runs with no overall timeout.
            if (requestOptions.writeTimeoutMs > 0) {
                timeoutHandler.postDelayed(timeoutTask, requestOptions.writeTimeoutMs);
            }

            response.uri = Uri.parse(urlString);

            HttpURLConnection connection = null;
            try {
                // Inside the try so that the finally block still cleans up after the throw for an
                // empty URL.
                if (TextUtils.isEmpty(urlString)) {
                    failWithCode(ErrorCode.badRequest, ErrorCode.badRequest.getMessage());
                }
                // FirebasePerfUrlConnection wraps the connection for Firebase Performance
                // monitoring before it is cast.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(urlString).openConnection());

                //set request connection info
                connection.setConnectTimeout(requestOptions.connectTimeoutMs);
                connection.setReadTimeout(requestOptions.readTimeoutMs);
                connection.setRequestMethod(this.method);
                // Allows the platform HTTP cache; the X-Android-Response-Source header read later
                // reports where the response came from.
                connection.setUseCaches(true);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0");

                // Tags socket traffic from this thread for TrafficStats; the finally block clears
                // the tag so that later work on a pooled thread is not counted under it.
                TrafficStats.setThreadStatsTag(0xF001);

                Map<String, String> headers = request.getHeaders();
                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        // Request headers are set after User-Agent, so a request header with that
                        // name replaces it.
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                checkCancelled();
                // The simulated delay runs after the cancel check, so the sleep itself is not
                // interrupted by cancellation.
                if (isSlowNetworkEnabled()) {
                    SystemClock.sleep(simulatedDelay());
                }

                writeRequestBody(connection, request);
                // getResponseCode sends the request and blocks until the status line arrives,
                // under the connect and read timeouts.
                response.statusCode = connection.getResponseCode();

                // Covers 301, 302 and 303 only; other redirect codes are returned to the caller as
                // they are.
                if (response.statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || response.statusCode == HttpURLConnection.HTTP_MOVED_PERM
                        || response.statusCode == HttpURLConnection.HTTP_SEE_OTHER) {
                    String location = connection.getHeaderField("Location");
                    // A Location equal to the current URL is not followed, which stops a loop back
                    // to the same address.
                    if (location != null && !location.equals(urlString)) {
                        overrideUrl = location;
                        return doWork(request);
                    }
                }

                onResponseHeaders(connection);
                // Stores the second snapshot with the status and response source before the body
                // is read.
                NetTask.cacheResponse(id, cacheRequest.setResponseCode(response.statusCode)
                        .setResponseSource(connection.getHeaderField("X-Android-Response-Source"))
                        .markResponse());
                response.responseMessage = connection.getResponseMessage();

                checkCancelled();

                // getInputStream throws an IOException for error statuses, so the error stream is
                // read instead; with no error stream the original exception reaches the outer
                // catch.
                try {
                    openReader(connection.getInputStream());
                    response.body = CharStreams.toString(reader);

                    // Counts characters of the decoded body, not bytes received.
                    cacheRequest.setContentLength(response.body.length());
                } catch (IOException ex) {
                    InputStream errorStream = connection.getErrorStream();
                    if (errorStream == null) {
                        throw ex;
                    }
                    openReader(errorStream);
                    response.body = CharStreams.toString(reader);
                    Log.debug("HttpTask", "[WebRequest] get error String, URL:" + request.getFullUrl());
                }

                if (!request.isQuiet()) {
                    Log.debug("HttpTask", String.format("Request Done: %s", request.getUrl()));
                }
            } catch (SocketTimeoutException e) {
                // SocketTimeoutException extends IOException, so it must be caught first to map to
                // timeout rather than badRequest.
                response.responseMessage = e.getClass().getSimpleName();
                failWithException(ErrorCode.timeout, e);
            } catch (IOException e) {
                // Thread.interrupted also clears the thread's interrupt flag as it checks it.
                if (Thread.interrupted()) {
                    failWithException(ErrorCode.connectCancelled, e);
                } else {
                    failWithException(ErrorCode.badRequest, e);
                }
            } finally {
                TrafficStats.clearThreadStatsTag();
                if (connection != null) {
                    connection.disconnect();
                }
                // Removes the pending timeout so that it cannot fire after this request has
                // finished.
                timeoutHandler.removeCallbacks(timeoutTask);
                cacheRequest.markEnd();

                // A timeout that already fired is recorded as the timeout code; only a request
                // that was not cancelled reports its duration in cacheInfo.
                if (cancelled.get()) {
                    cacheRequest.setErrorCode(ErrorCode.timeout.getCode());
                } else {
                    response.cacheInfo = cacheRequest.duration;
                }

                NetTask.cacheResponse(id, cacheRequest);
                closeQuietly();
            }

            return response;
        }

        public final void closeQuietly() {
            try {
                closer.close();
            } catch (IOException ignored) {
                // swallow
            }
        }

        /**
         * Stores a 200 body into CacheStore when loadFromCache found no usable entry, then passes
         * the response on.
         */
        @Override
        public synchronized void complete(final HttpResponse response) {
            if (fromCache && response.statusCode == 200) {
                CacheStore.getInstance().put(this.request, response.body);
            }
            super.complete(response);
        }
    }

    /**
     * Sends form data or a multipart body to the request's POST URL.
     */
    public static class PostTask extends HttpTask {
        public PostTask() {
            super("POST");
        }

        @Override
        public String resolveUrl(ApiRequest request) {
            return request == null ? null : request.getPostUrl();
        }

        @Override
        public void writeRequestBody(HttpURLConnection connection, ApiRequest request) throws IOException {
            final String enctype = request.getEnctype();
            // Multipart is used only when the request says so and the encoding type is not the
            // URL-encoded form type.
            if (!"application/x-www-form-urlencoded".equals(enctype) && request.isMultipart()) {
                // The boundary holds the current time in hex; for a time of 255 ms it would be
                // "====ff====".
                String boundary = "====" + Long.toHexString(System.currentTimeMillis()) + "====";
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setDoOutput(true);
                DataOutputStream out = closer.register(new DataOutputStream(connection.getOutputStream()));
                PrintWriter writer = new PrintWriter(out);
                request.writeMultipart(writer, out, boundary);
            } else {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setDoOutput(true);
                DataOutputStream out = closer.register(new DataOutputStream(connection.getOutputStream()));
                // writeBytes writes only the low byte of each char.
                out.writeBytes(request.getFormData());
                out.flush();
            }
        }
    }

    /**
     * Sends no body and uses the request's full URL.
     */
    public static class GetTask extends HttpTask {
        public GetTask() {
            super("GET");
        }

        @Override
        public String resolveUrl(ApiRequest request) {
            return request == null ? null : request.getFullUrl();
        }
    }

    /**
     * Uploads a byte range of a file with PUT; offset and limit of 0 send the whole file.
     */
    public static class PutTask extends HttpTask {
        public final long offset;
        /**
         * Zero or less means no limit.
         */
        public long limit;
        public final File file;
        /**
         * Bytes written so far in the current writeRequestBody call; logged when the body is
         * flushed and on error.
         */
        public long bytesSent;

        public final long id;
        public static final AtomicLong idCounter = new AtomicLong();
        /**
         * Ids of uploads that are currently sending; every access holds the list's own lock.
         */
        public static final List<Long> activeIds = new ArrayList<>();

        public PutTask(File file) {
            this(file, 0, 0);
        }

        public PutTask(File file, long offset, long limit) {
            super("PUT");
            this.id = idCounter.getAndIncrement();
            this.file = file;
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        public String resolveUrl(ApiRequest request) {
            return request == null ? null : request.getFullUrl();
        }

        @Override
        public void writeRequestBody(HttpURLConnection connection, ApiRequest request) throws IOException {
            // For a 10000-byte file with offset 4000 and limit 5000, length goes 10000 to 6000 to
            // 5000.
            long length = file.length();

            if (offset > 0) {
                length -= offset;
            }

            if (limit > 0) {
                length = Math.min(length, limit);
            }

            synchronized (activeIds) {
                activeIds.add(id);
                Log.infoWithCode("[", id, "] Start: {", offset, "; ", length, "}; ", activeIds);
            }

            connection.setDoOutput(true);
            // Fixed-length mode makes the connection send exactly length bytes, declared as
            // Content-Length.
            connection.setFixedLengthStreamingMode(length);
            OutputStream out = closer.register(connection.getOutputStream());
            InputStream in = null;

            // Files that PfCommons reports as decodable bitmaps are opened through the content
            // resolver; other files are opened directly.
            if (PfCommons.canDecodeBitmap(file.getPath())) {
                ParcelFileDescriptor fd = closer.register(PfCommons.getAppContext().getContentResolver()
                        .openFileDescriptor(UriUtils.resolveUri(Uri.fromFile(file)), "r"));
                if (fd != null) {
                    in = closer.register(new FileInputStream(fd.getFileDescriptor()));
                }
            } else {
                in = closer.register(new FileInputStream(file));
            }

            if (in != null) {
                // skip may return fewer bytes than asked; a difference is only logged, and sending
                // continues from wherever the stream stands.
                if (offset > 0) {
                    long skipped = in.skip(offset);
                    if (skipped != offset) {
                        Log.infoWithCode("[", id, "] SKIP DIFF: ", offset, ":", skipped);
                    }
                }

                bytesSent = 0;

                byte[] buffer = new byte[1024];
                // Each pass reads at most 1024 bytes or what remains; a cancel or end of stream
                // ends the loop early.
                while (!this.isCancelled() && bytesSent < length) {
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, length - bytesSent));

                    if (read == -1) {
                        break;
                    } else if (read == 0) {
                        continue;
                    }

                    bytesSent += read;
                    out.write(buffer, 0, read);
                }

                Log.infoWithCode("[", id, "][", bytesSent, "] Flush");
                out.flush();
            }
        }

        @Override
        public synchronized void complete(HttpResponse httpResponse) {
            synchronized (activeIds) {
                Log.infoWithCode("[", id, "] End");
                // id is a long, so remove(Object) is chosen with a boxed Long and removes that
                // value rather than an index.
                activeIds.remove(id);
            }
            super.complete(httpResponse);
        }

        /**
         * Removes the id before cancelling, so the upload stops appearing in the activeIds log.
         */
        @Override
        public void cancel() {
            synchronized (activeIds) {
                Log.infoWithCode("[", id, "] Cancel");
                activeIds.remove(id);
            }
            super.cancel();
        }

        /**
         * Logs how many bytes were sent before the failure, then passes the error on.
         */
        @Override
        public void onError(TaskError taskError) {
            synchronized (activeIds) {
                Log.infoWithCode("[", id, "][", bytesSent, "] Error: ", taskError);
                activeIds.remove(id);
            }
            super.onError(taskError);
        }
    }

    public static HttpTask newGetTask(RequestOptions options) {
        return new GetTask().withOptions(options);
    }

    public static PromisedTask<ApiRequest, Float, HttpResponse> getNoRetry() {
        return retryGet(RequestOptions.defaultOptions, RetryOption.NoRetry);
    }

    public static PromisedTask<ApiRequest, Float, HttpResponse> getWithRetry() {
        return retryGet(RequestOptions.shortTimeoutOptions, RetryOption.DefaultRetry);
    }

    /**
     * Builds one GetTask per attempt, each with its own copy of the options, its attempt number
     * and its start delay, and combines them with PromisedTask.whenAll.
     */
    public static PromisedTask<ApiRequest, Float, HttpResponse> retryGet(RequestOptions retryOptions, RetryOption retryOption) {
        List<PromisedTask<ApiRequest, Float, HttpResponse>> tasks = new ArrayList<>();
        for (int attempt = 0; attempt < RetryOption.getMaxCount(retryOption); attempt++) {
            RequestOptions options = new RequestOptions(retryOptions);
            double multiple = Math.pow(RetryOption.getRetryTimeoutMultiple(retryOption), attempt);
            // The compound assignment casts the product back to int; with 3000 ms and multiple 4.0
            // the timeout becomes 12000.
            options.connectTimeoutMs *= multiple;
            options.readTimeoutMs *= multiple;
            HttpTask task = newGetTask(options).withAttempt(attempt);
            // The multiply is done in long, so a large interval times the attempt number does not
            // overflow int.
            tasks.add(task.setDelay((long) attempt * RetryOption.getRetryIntervalMs(retryOption)));
        }
        return PromisedTask.whenAll(tasks);
    }

    public static HttpTask newPostTask(RequestOptions options) {
        return new PostTask().withOptions(options);
    }

    public static PromisedTask<ApiRequest, Float, HttpResponse> postNoRetry() {
        return retryPost(RequestOptions.defaultOptions, RetryOption.NoRetry);
    }

    public static PromisedTask<ApiRequest, Float, HttpResponse> postWithRetry() {
        return retryPost(RequestOptions.shortTimeoutOptions, RetryOption.DefaultRetry);
    }

    /**
     * Builds the same single-attempt task as postNoRetry.
     */
    public static PromisedTask<ApiRequest, Float, HttpResponse> postOnce() {
        return retryPost(RequestOptions.defaultOptions, RetryOption.NoRetry);
    }

    /**
     * Same construction as retryGet, but with PostTask attempts.
     */
    public static PromisedTask<ApiRequest, Float, HttpResponse> retryPost(RequestOptions retryOptions, RetryOption retryOption) {
        List<PromisedTask<ApiRequest, Float, HttpResponse>> tasks = new ArrayList<>();
        for (int attempt = 0; attempt < RetryOption.getMaxCount(retryOption); attempt++) {
            RequestOptions options = new RequestOptions(retryOptions);
            double multiple = Math.pow(RetryOption.getRetryTimeoutMultiple(retryOption), attempt);
            options.connectTimeoutMs *= multiple;
            options.readTimeoutMs *= multiple;
            HttpTask task = newPostTask(options).withAttempt(attempt);
            tasks.add(task.setDelay((long) attempt * RetryOption.getRetryIntervalMs(retryOption)));
        }

        return PromisedTask.whenAll(tasks);
    }
}
