/*
 * Runs one HTTP GET or POST as a prioritized network task and turns the response body into a typed
 * result. compute gets an ApiRequest from the provider and hands it to executeWithRetry, which
 * calls executeRequest with growing timeouts until one attempt succeeds. executeRequest picks
 * executeGet or executePost by the configured method. Each of these opens a connection, records
 * start, response and end marks in NetTask's cache entries, reads the UTF-8 body and disconnects.
 * The raw body goes to the response cache listener before the converter builds T. Builder gathers
 * the settings and can submit the task to a NetworkTaskManager.
 */
package com.pf.common.network;

import android.app.Activity;
import android.net.TrafficStats;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;


import checks.Preconditions2;

import com.google.common.collect.ImmutableList;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pf.common.io.IO;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.CacheRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;

import app.util.Exceptions;

import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.nio.charset.StandardCharsets;

import com.pf.common.network.NetworkResponse;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.network.ResponseListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

/**
 * After construction every field is final. The header list is a snapshot built from the builder,
 * so headers added to the same builder later do not reach tasks already built.
 */
public final class HttpRequestTask<T> extends NetworkTask<NetworkResponse<T>> {
    public final RequestProvider requestProvider;
    public final ResponseConverter<T> responseConverter;
    public final RequestMethod requestMethod;
    public final List<Pair<String, String>> headers;

    /**
     * Gets every raw body with its URL from executeRequest before conversion; the builder defaults
     * it to ResponseListener.DEFAULT.
     */
    public final ResponseListener responseCache;

    // Timeouts of the attempts that may fail before the last attempt, which uses 21000 ms.
    public static final List<Integer> RETRY_TIMEOUTS_MS = ImmutableList.of(3000, 6000);

    /**
     * The builder's header builder is turned into an immutable list here, which fixes the headers
     * for this task.
     */
    public HttpRequestTask(final Builder<T> builder) {
        super(Builder.getPriority(builder));
        this.requestProvider = Builder.getRequestProvider(builder);
        this.responseConverter = Builder.getResponseConverter(builder);
        this.requestMethod = Builder.getRequestMethod(builder);
        this.headers = Builder.getHeaders(builder).build();
        this.responseCache = Builder.getResponseCache(builder);
    }

    public final HttpURLConnection openFormConnection(final ApiRequest request, final String getUrl, final int connectTimeoutms) {
        final HttpURLConnection connection;
        try {
            // If the URL is malformed or opening fails, there is no connection to clean up yet, so
            // the error is only rethrown.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(getUrl).openConnection());
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }

        try {
            connection.setConnectTimeout(connectTimeoutms);
            connection.setReadTimeout(connectTimeoutms);
            connection.setUseCaches(true);

            // This is a process-wide system property, so it affects every HTTP connection in the
            // process, not just this one.
            System.setProperty("http.maxConnections", "10");

            // The abort check comes before the method, headers and body are set, so an aborted
            // task never writes a body.
            throwIfAborted();

            connection.setRequestMethod(requestMethod.name);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            for (final Pair<String, String> header : this.headers) {
                connection.addRequestProperty(header.first, header.second);
            }
            // Output must be enabled before writeFormBody asks for the output stream, or
            // HttpURLConnection refuses to give one.
            connection.setDoOutput(true);
            // Any failure while writing the body disconnects the connection in the catch below, so
            // a caller only ever receives a connection whose body was fully written.
            writeFormBody(connection, request);
        } catch (Throwable e) {
            disconnectQuietly(connection);
            throw Exceptions.propagate(e);
        }

        return connection;
    }

    /**
     * Swallows errors from disconnect so that cleanup inside catch and finally blocks never
     * replaces the exception being propagated.
     */
    public static void disconnectQuietly(HttpURLConnection connection) {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    /**
     * Sends no body and no Content-Type. Nothing goes over the network here; the request is sent
     * when the caller asks for the response code.
     */
    public final HttpURLConnection openGetConnection(final String getUrl, final int connectTimeoutms) {
        final HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(getUrl).openConnection());
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }

        try {
            throwIfAborted();

            connection.setRequestMethod(requestMethod.name);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setUseCaches(true);

            for (final Pair<String, String> header : this.headers) {
                connection.addRequestProperty(header.first, header.second);
            }

            connection.setConnectTimeout(connectTimeoutms);
            connection.setReadTimeout(connectTimeoutms);
        } catch (Throwable e) {
            disconnectQuietly(connection);
            throw Exceptions.propagate(e);
        }

        return connection;
    }

    public final HttpURLConnection openJsonConnection(final ApiRequest request, final int connectTimeoutms) {
        // The connection starts as null so the catch block can call disconnectQuietly even when
        // building the URL fails.
        HttpURLConnection connection = null;
        try {
            // Unlike the form path, the JSON body goes to request.getUrl() rather than the post
            // URL that executePost computes.
            final URL url = new URL(request.getUrl());
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setConnectTimeout(connectTimeoutms);
            connection.setReadTimeout(connectTimeoutms);
            connection.setUseCaches(true);

            throwIfAborted();

            connection.setRequestMethod(requestMethod.name);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setRequestProperty("Content-Type", "application/json; utf-8");

            for (final Pair<String, String> header : this.headers) {
                connection.addRequestProperty(header.first, header.second);
            }

            connection.setDoOutput(true);
            writeJsonBody(connection, request);
        } catch (Throwable e) {
            disconnectQuietly(connection);
            throw Exceptions.propagate(e);
        }

        return connection;
    }

    public final HttpURLConnection openMultipartConnection(final ApiRequest request, final int connectTimeoutms) {
        HttpURLConnection connection = null;
        try {
            final URL url = new URL(request.getUrl());
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setConnectTimeout(connectTimeoutms);
            connection.setReadTimeout(connectTimeoutms);
            connection.setUseCaches(true);

            System.setProperty("http.maxConnections", "10");

            throwIfAborted();

            connection.setRequestMethod(requestMethod.name);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");

            // The boundary is the current time in hex between four equals signs, for example 1000
            // ms gives "====3e8====". The same string goes into the header and into
            // writeMultipartBody so that the parts and the header agree.
            String BOUNDARY = "====" + Long.toHexString(System.currentTimeMillis()) + "====";
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            for (final Pair<String, String> header : this.headers) {
                connection.addRequestProperty(header.first, header.second);
            }

            connection.setDoOutput(true);
            writeMultipartBody(connection, request, BOUNDARY);
        } catch (Throwable e) {
            disconnectQuietly(connection);
            throw Exceptions.propagate(e);
        }

        return connection;
    }

    /**
     * The content type must match exactly and the matching body must be present. For example,
     * "application/json" without a JSON body falls through to the form encoding, and only that
     * path uses getUrl.
     */
    public final HttpURLConnection openConnection2(final ApiRequest request, final String getUrl, final int connectTimeoutms) {
        if (request.getContentType().equals("multipart/form-data") && request.hasMultipartBody()) {
            return openMultipartConnection(request, connectTimeoutms);
        } else if (request.getContentType().equals("application/json") && request.hasJsonBody()) {
            return openJsonConnection(request, connectTimeoutms);
        } else {
            return openFormConnection(request, getUrl, connectTimeoutms);
        }
    }

    /**
     * readLine strips line terminators, so a body "a\nb" comes back as "ab". The abort check runs
     * after each line, so a long body can be cut off between lines. The whole reader chain is
     * closed in finally, whether reading succeeds or fails.
     */
    public final String readResponseBody(final HttpURLConnection connection) {
        InputStream stream = null;
        InputStreamReader reader = null;
        BufferedReader in = null;
        String responseString;
        try {
            // For error statuses HttpURLConnection throws here instead of returning a stream. On
            // the POST path, which has no explicit status check, this is how a 4xx or 5xx fails.
            stream = connection.getInputStream();
            reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
            in = new BufferedReader(reader);

            String line;
            final StringBuilder stringBuilder = new StringBuilder();
            while ((line = in.readLine()) != null) {
                throwIfAborted();
                stringBuilder.append(line);
            }

            responseString = stringBuilder.toString();
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        } finally {
            IO.closeQuietly(in, reader, stream);
        }
        return responseString;
    }

    public final NetworkResponse<T> executeWithRetry(@NonNull final ApiRequest request) {
        Preconditions2.checkNotNull(request);

        for (int i : RETRY_TIMEOUTS_MS) {
            try {
                try {
                    // Tags this thread's traffic for TrafficStats during the attempt. The finally
                    // below clears the tag after every attempt, including failed ones.
                    TrafficStats.setThreadStatsTag(NetworkTaskManager.threadHashBucket());
                    final NetworkResponse<T> response = executeRequest(request, i);

                    try {
                        // The listener gets a copy of the request. A listener failure is only
                        // logged, so it never turns a good response into a retry.
                        NetworkTask.DEFAULT_LISTENER.onStatus(response.getResponseCode(), new ApiRequest(request), requestMethod, headers);
                    } catch (Throwable e) {
                        Log.errorThrowable("RequestResponseTask", "onNetworkErrorListener", e);
                    }

                    return response;
                } catch (AbortByPausedException e) {
                    throw Exceptions.propagate(e);
                } catch (Throwable e) {
                    // retry
                    Log.debugThrowable("RequestResponseTask", "retry " + request.getUrl() + " with error", e);
                }
            } finally {
                TrafficStats.clearThreadStatsTag();
            }
        }

        try {
            TrafficStats.setThreadStatsTag(NetworkTaskManager.threadHashBucket());
            // The last attempt uses a 21000 ms connect and read timeout. Its failure is not
            // retried.
            final NetworkResponse<T> response = executeRequest(request, 21000);

            try {
                NetworkTask.DEFAULT_LISTENER.onStatus(response.getResponseCode(), new ApiRequest(request), requestMethod, headers);
            } catch (Throwable e) {
                Log.errorThrowable("RequestResponseTask", "onNetworkErrorListener", e);
            }

            return response;
        } catch (AbortByPausedException e) {
            throw Exceptions.propagate(e);
        } catch (Throwable e) {
            // Only the final failure is logged as an error and sent to onError. Earlier failures
            // are logged at debug level only.
            Log.errorThrowable("RequestResponseTask", "URL:" + request.getUrl() + ", failed with exception", e);
            try {
                NetworkTask.DEFAULT_LISTENER.onError(e, new ApiRequest(request), requestMethod, headers);
            } catch (Throwable listenerError) {
                Log.errorThrowable("RequestResponseTask", "onNetworkErrorListener", listenerError);
            }

            throw Exceptions.propagate(e);
        } finally {
            TrafficStats.clearThreadStatsTag();
        }
    }

    /**
     * Only POST and GET are handled. Any other method throws AssertionError before any connection
     * is opened.
     */
    public final NetworkResponse<T> executeRequest(@NonNull final ApiRequest request, int connectTimeoutms) {
        final NetworkResponse<String> response;

        switch (requestMethod) {
            case POST:
                response = executePost(request, connectTimeoutms);
                break;
            case GET:
                response = executeGet(request, connectTimeoutms);
                break;
            default:
                throw new AssertionError();
        }

        // The raw body is cached before conversion, so it is stored even if the converter then
        // throws and the attempt is retried.
        responseCache.onResponse(request.getUrl(), response.getBody());
        // The connection passed on has already been disconnected in executeGet or executePost, so
        // it only carries metadata such as headers.
        return new NetworkResponse<>(response.getResponseCode(), responseConverter.convert(response.getBody()), response.getConnection());
    }

    public final NetworkResponse<String> executeGet(@NonNull final ApiRequest request, int connectTimeoutms) {
        if (request == null) {
            throw new NullPointerException("Input HttpRequest is null");
        }

        final String getUrl = request.getUrl();
        if (getUrl == null) {
            throw new NullPointerException("Bad get url");
        }

        // Each call gets a new id, so every retry makes its own cache entry. The attempt number
        // recorded is always 0, even on retries.
        final int requestId = CacheRequest.nextId();
        CacheRequest.CacheRequestBuilder requestBuilder = new CacheRequest.CacheRequestBuilder(requestId);
        // The URL is URL-decoded before it is parsed for the recorded entry. The request itself
        // uses the undecoded URL.
        NetTask.cacheResponse(requestId, requestBuilder.setUri(Uri.parse(URLDecoder.decode(getUrl))).setAttempt(0).setMethod(requestMethod.name).markStart());

        if (NetworkTaskManager.isTestMode()) {
            Log.debug("RequestResponseTask", "request url #" + requestId + "::" + getUrl);
        }
        HttpURLConnection connection = null;

        final NetworkResponse<String> result;
        try {
            connection = openGetConnection(getUrl, connectTimeoutms);
            // Asking for the response code is what sends the request; the connect and read
            // timeouts apply here.
            final int responseCode = connection.getResponseCode();
            if (NetworkTaskManager.isTestMode()) {
                Log.debug("RequestResponseTask", "response code #" + requestId + "::" + responseCode);
            }

            // The response source header is recorded as-is, and may be null when the header is
            // absent.
            NetTask.cacheResponse(requestId, requestBuilder.setResponseCode(responseCode).setResponseSource(connection.getHeaderField("X-Android-Response-Source")).markResponse());
            // Codes 400 to 599 fail before the body is read. 2xx and 3xx codes go on to read the
            // body.
            if (responseCode >= 400 && responseCode < 600) {
                throw new IllegalStateException(connection.getResponseMessage() + ", url=" + getUrl + ", responseCode=" + responseCode);
            }

            final String responseText = readResponseBody(connection);
            // The recorded length counts the characters of the joined lines, not bytes. Stripped
            // line terminators are not included.
            requestBuilder.setContentLength(responseText.length());

            // Checked again after reading so that an aborted task does not return a result.
            throwIfAborted();
            if (NetworkTaskManager.isTestMode()) {
                Log.debug("RequestResponseTask", "GET URL:" + request.getUrl() + ", response = " + responseText);
            }

            result = new NetworkResponse<>(responseCode, responseText, connection);
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        } finally {
            // markEnd and disconnect run on success and on failure, so every entry that has a
            // start mark also gets an end mark.
            NetTask.cacheResponse(requestId, requestBuilder.markEnd());
            disconnectQuietly(connection);
        }

        return result;
    }

    public final NetworkResponse<String> executePost(@NonNull final ApiRequest request, int connectTimeoutms) {
        // Checked before any id or cache entry is created, so an aborted task leaves no record.
        throwIfAborted();

        final int requestId = CacheRequest.nextId();
        CacheRequest.CacheRequestBuilder requestBuilder = new CacheRequest.CacheRequestBuilder(requestId);

        if (request == null) {
            throw new NullPointerException("Input HttpRequest is null");
        }

        // Only the form path sends to this post URL. JSON and multipart requests go to
        // request.getUrl().
        final String getUrl = request.getPostUrl();
        if (getUrl == null) {
            throw new NullPointerException("Bad post url");
        }

        // Unlike executeGet, the recorded URI is not URL-decoded.
        NetTask.cacheResponse(requestId, requestBuilder.setUri(Uri.parse(request.getUrl())).setAttempt(0).setMethod(requestMethod.name).markStart());

        HttpURLConnection connection = null;

        final NetworkResponse<String> result;
        try {
            connection = openConnection2(request, getUrl, connectTimeoutms);
            // There is no status-range check here. An error status fails when readResponseBody
            // asks for the input stream.
            final int responseCode = connection.getResponseCode();

            NetTask.cacheResponse(requestId, requestBuilder.setResponseCode(responseCode).setResponseSource(connection.getHeaderField("X-Android-Response-Source")).markResponse());
            if (NetworkTaskManager.isTestMode()) {
                Log.debug("RequestResponseTask", "POST URL:" + request.getUrl());
            }
            final String responseText = readResponseBody(connection);
            requestBuilder.setContentLength(responseText.length());

            throwIfAborted();

            if (NetworkTaskManager.isTestMode()) {
                Log.debug("RequestResponseTask", "POST URL:" + request.getUrl() + ", response = " + responseText);
            }
            result = new NetworkResponse<>(responseCode, responseText, connection);
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        } finally {
            NetTask.cacheResponse(requestId, requestBuilder.markEnd());
            disconnectQuietly(connection);
        }

        return result;
    }

    /**
     * The provider is asked for a fresh request each time compute runs. Its errors propagate like
     * request errors, without going through the retry loop.
     */
    @Override
    public NetworkResponse<T> compute() {
        final ApiRequest request;
        try {
            request = requestProvider.get();
            return executeWithRetry(request);
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    public final void writeFormBody(final HttpURLConnection connection, final ApiRequest request) {
        OutputStream os = null;
        DataOutputStream wr = null;
        // The form is read before the stream opens. Both streams are closed in finally even if
        // writing fails.
        final String form = request.getFormBody();
        try {
            os = connection.getOutputStream();
            wr = new DataOutputStream(os);
            // Bytes use StandardCharsets.UTF_8, the same charset that readResponseBody uses for
            // decoding.
            wr.write(form.getBytes(StandardCharsets.UTF_8));
            wr.flush();
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        } finally {
            IO.closeQuietly(wr, os);
        }
    }

    public final void writeJsonBody(final HttpURLConnection connection, final ApiRequest request) {
        OutputStream os = null;
        DataOutputStream wr = null;

        try {
            os = connection.getOutputStream();
            wr = new DataOutputStream(os);
            // The request serializes itself into the stream. Closing the DataOutputStream in
            // finally flushes what it wrote.
            request.writeJson(wr);
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        } finally {
            IO.closeQuietly(wr, os);
        }
    }

    public final void writeMultipartBody(final HttpURLConnection connection, final ApiRequest request, final String boundary) {
        OutputStream os = null;
        DataOutputStream wr = null;

        try {
            os = connection.getOutputStream();
            wr = new DataOutputStream(os);
            // The boundary must be the same one sent in the Content-Type header by
            // openMultipartConnection.
            request.writeMultipart(wr, boundary);
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        } finally {
            IO.closeQuietly(wr, os);
        }
    }

    /**
     * Defaults to HIGH priority, GET and ResponseListener.DEFAULT. Provider and converter are
     * required in the constructor; everything else is optional.
     */
    public static final class Builder<T> {
        public final RequestProvider requestProvider;
        public final ResponseConverter<T> responseConverter;

        public NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.HIGH;
        public RequestMethod requestMethod = RequestMethod.GET;
        /**
         * Headers build up in order, and duplicates are kept. Each one is added with
         * addRequestProperty, so a key given twice sends both values.
         */
        public final ImmutableList.Builder<Pair<String, String>> headers = ImmutableList.builder();
        public Activity activity;
        public ResponseListener responseCache = ResponseListener.DEFAULT;

        public Builder(@NonNull final RequestProvider requestProvider, @NonNull ResponseConverter<T> responseConverter) {
            this.requestProvider = Preconditions2.checkNotNull(requestProvider, "requestProvider can't be null");
            this.responseConverter = Preconditions2.checkNotNull(responseConverter, "responseConverter can't be null");
        }

        /**
         * Unlike execute, build does not attach the task to the activity's lifecycle.
         */
        public HttpRequestTask<T> build() {
            return new HttpRequestTask<>(this);
        }

        /**
         * These static getters give raw types, which the task constructor assigns to its typed
         * fields.
         */
        public static NetworkTaskManager.TaskPriority getPriority(Builder builder) {
            return builder.priority;
        }

        public static RequestProvider getRequestProvider(Builder builder) {
            return builder.requestProvider;
        }

        public static ResponseConverter getResponseConverter(Builder builder) {
            return builder.responseConverter;
        }

        public static RequestMethod getRequestMethod(Builder builder) {
            return builder.requestMethod;
        }

        public static ImmutableList.Builder getHeaders(Builder builder) {
            return builder.headers;
        }

        public static ResponseListener getResponseCache(Builder builder) {
            return builder.responseCache;
        }

        public Builder<T> addHeader(@NonNull final String key, @NonNull final String value) {
            this.headers.add(new Pair<>(Preconditions2.checkNotNull(key), Preconditions2.checkNotNull(value)));
            return this;
        }

        public Builder<T> setActivity(@NonNull final Activity lifecycleActivity) {
            this.activity = Preconditions2.checkNotNull(lifecycleActivity, "lifecycleActivity can't be null");
            return this;
        }

        public Builder<T> setResponseCache(@NonNull ResponseListener responseCache) {
            this.responseCache = Preconditions2.checkNotNull(responseCache);
            return this;
        }

        public Builder<T> setPriority(@NonNull final NetworkTaskManager.TaskPriority priority) {
            this.priority = Preconditions2.checkNotNull(priority, "priority can't be null");
            return this;
        }

        public Builder<T> setRequestMethod(@NonNull final RequestMethod requestMethod) {
            this.requestMethod = Preconditions2.checkNotNull(requestMethod, "requestMethod can't be null");
            return this;
        }

        /**
         * Each call makes a new task, so calling execute twice runs the request twice. The task is
         * attached to the activity before it is submitted, and results are delivered on the given
         * scheduler.
         */
        public Single<NetworkResponse<T>> execute(@NonNull NetworkTaskManager netTaskManager, @NonNull Scheduler scheduler) {
            final HttpRequestTask<T> requestTask = new HttpRequestTask<>(this);

            if (activity != null) {
                NetworkLifecycleFragment.attachTaskAsync(requestTask, activity);
            }

            return netTaskManager.submitObservable(requestTask).observeOn(scheduler);
        }
    }
}
