/*
 * Runs one HTTP request as a network task and converts the response text into a typed result. A
 * Builder collects the request provider, converter, method, headers, priority and listener, and
 * build or submit creates the task. compute takes the request from the provider and passes it to
 * executeWithRetry, which calls executeRequest with growing timeouts. executeRequest dispatches to
 * doGet or doPost, which open a connection through one of the open methods, read the status and
 * body, and record timings in the response cache. throwIfAborted is checked between steps so an
 * aborted task stops early.
 */
package com.pf.common.network;

import android.app.Activity;
import android.net.TrafficStats;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pf.common.io.IO;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.CacheRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;

import io.reactivex.annotations.Nullable;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.List;

import com.google.common.base.Preconditions;
import java.nio.charset.StandardCharsets;
import com.pf.common.network.NetworkResponse;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.network.ResponseListener;
import app.util.Exceptions;

import io.reactivex.Scheduler;
import io.reactivex.Single;

public final class RequestTask<Result> extends NetworkTask<Result> {

    /**
     * Timeouts in milliseconds for the retried attempts, 3000 then 6000. executeWithRetry then
     * makes one last attempt at 21000, so there are three attempts in all.
     */
    public static final List<Integer> RETRY_TIMEOUTS = ImmutableList.of(3 * 1000, 6 * 1000);

    public final RequestProvider requestSupplier;
    public final ResponseConverter<Result> responseConverter;
    public final RequestMethod requestMethod;
    /**
     * Taken from the builder at construction and added to every connection after the default
     * headers.
     */
    public final List<Pair<String, String>> headers;
    public final ResponseListener listener;

    public static final class Builder<Result> {
        @NonNull
        public final RequestProvider urlUtils;
        @NonNull
        public final ResponseConverter<Result> responseConverter;
        @NonNull
        public NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.HIGH;
        @NonNull
        public RequestMethod requestMethod = RequestMethod.POST;
        @NonNull
        public final ImmutableList.Builder<Pair<String, String>> headers = ImmutableList.builder();
        @Nullable
        public Activity lifecycleActivity;

        @NonNull
        public ResponseListener listener = ResponseListener.DEFAULT;

        public Builder(@NonNull RequestProvider urlUtils, @NonNull ResponseConverter<Result> responseConverter) {
            this.urlUtils = Preconditions.checkNotNull(urlUtils, "urlUtils can't be null");
            this.responseConverter = Preconditions.checkNotNull(responseConverter, "responseConverter can't be null");
        }

        @NonNull
        public Builder<Result> setPriority(@NonNull NetworkTaskManager.TaskPriority priority) {
            this.priority = Preconditions.checkNotNull(priority, "priority can't be null");
            return this;
        }

        @NonNull
        public Builder<Result> setRequestMethod(@NonNull RequestMethod requestMethod) {
            this.requestMethod = Preconditions.checkNotNull(requestMethod, "requestMethod can't be null");
            return this;
        }

        @NonNull
        public Builder<Result> addHeader(@NonNull String key, @NonNull String value) {
            // Headers keep insertion order and duplicates. A task copies them once when it is
            // created, so later calls affect only tasks built afterwards.
            headers.add(new Pair<>(Preconditions.checkNotNull(key), Preconditions.checkNotNull(value)));
            return this;
        }

        @NonNull
        public Builder<Result> setLifecycleActivity(@NonNull Activity lifecycleActivity) {
            this.lifecycleActivity = Preconditions.checkNotNull(lifecycleActivity, "lifecycleActivity can't be null");
            return this;
        }

        @NonNull
        public Builder<Result> setListener(@NonNull ResponseListener listener) {
            this.listener = Preconditions.checkNotNull(listener);
            return this;
        }

        @NonNull
        public RequestTask<Result> build() {
            RequestTask<Result> task = new RequestTask<>(this);

            // With an activity set, the new task is passed to
            // NetworkLifecycleFragment.attachTaskAsync for that activity.
            if (lifecycleActivity != null)
                NetworkLifecycleFragment.attachTaskAsync(task, lifecycleActivity);

            return task;
        }

        @NonNull
        public Single<Result> submit(@NonNull NetworkTaskManager manager, @Nullable Scheduler scheduler) {
            // Creates its own task the same way build does, then hands it to the manager and
            // returns the manager's Single instead of the task.
            RequestTask<Result> task = new RequestTask<>(this);

            if (lifecycleActivity != null)
                NetworkLifecycleFragment.attachTaskAsync(task, lifecycleActivity);

            return manager.submitObserved(task, scheduler);
        }

        /** The name some callers use for submit. */
        @NonNull
        public Single<Result> execute(@NonNull NetworkTaskManager manager, @Nullable Scheduler scheduler) {
            return submit(manager, scheduler);
        }

        /**
         * Raw-typed accessors that the RequestTask constructor uses to read the builder fields.
         */
        public static NetworkTaskManager.TaskPriority getPriority(Builder builder) {
            return builder.priority;
        }

        public static RequestProvider getUrlUtils(Builder builder) {
            return builder.urlUtils;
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

        public static ResponseListener getListener(Builder builder) {
            return builder.listener;
        }
    }

    public RequestTask(Builder<Result> builder) {
        super(Builder.getPriority(builder));

        this.requestSupplier = Builder.getUrlUtils(builder);
        this.responseConverter = Builder.getResponseConverter(builder);
        this.requestMethod = Builder.getRequestMethod(builder);
        // Freezes the headers added so far into an immutable list.
        this.headers = Builder.getHeaders(builder).build();
        this.listener = Builder.getListener(builder);
    }


    public static class RequestTaskException extends RuntimeException {

        /**
         * Last status code read before the failure, or 0 when none was read; the exception message
         * is the URL.
         */
        public final int errorCode;

        public RequestTaskException(int errorCode, String url, Throwable cause) {
            super(url, cause);
            this.errorCode = errorCode;
        }

        @Override
        public String toString() {
            return "errorCode:" + errorCode + ", message:" + getMessage();
        }

    }

    /**
     * Null is ignored and any error from disconnect is swallowed, so this can run in catch and
     * finally blocks without replacing the original exception.
     */
    public static void disconnectQuietly(@Nullable HttpURLConnection connection) {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    public Result compute() {
        try {
            // The provider is asked once per compute, and every retry attempt reuses that one
            // request. Any failure in fetching, sending or converting is rethrown through
            // Exceptions.propagate.
            return responseConverter.convert(
                    executeWithRetry(requestSupplier.get()));

        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    @NonNull
    public final HttpURLConnection openUrlEncodedConnection(ApiRequest request, String url, int timeout) {
        HttpURLConnection connection = null;
        try {
            // The connection is wrapped by Firebase Performance instrumentation before any setup.
            connection = (HttpURLConnection) ((URLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection()));
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Sets a system property for the whole process, not just this connection; the
            // multipart path sets it too.
            System.setProperty("http.maxConnections", "10");
            connection.setUseCaches(true);

            // Checked after opening but before writing anything, so an aborted task sends no body;
            // the catch then disconnects.
            throwIfAborted();

            connection.setRequestMethod(requestMethod.name);

            connection.setRequestProperty("User-Agent", "Mozilla/5.0"); //add request header
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            for (Pair<String, String> header : headers) {
                // addRequestProperty adds a value instead of replacing one, so a custom
                // Content-Type or User-Agent is added next to the defaults.
                connection.addRequestProperty(header.first, header.second);
            }

            // Pass data to server
            connection.setDoOutput(true);

            // Writing the body here makes the connection; the caller then reads the status and
            // body.
            writeFormBody(connection, request);

            return connection;
        } catch (Throwable e) {
            disconnectQuietly(connection);
            throw Exceptions.propagate(e);
        }
    }

    @NonNull
    public final HttpURLConnection openGetConnection(String url, int timeout) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) ((URLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection()));
            // No body is written for GET. The connection is made later, when doGet asks for the
            // response code, which is why the timeouts can still be set after the headers.
            throwIfAborted();

            connection.setRequestMethod(requestMethod.name);
            // add request header
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setUseCaches(true);
            for (Pair<String, String> header : headers) {
                connection.addRequestProperty(header.first, header.second);
            }
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);

            return connection;
        } catch (Throwable e) {
            disconnectQuietly(connection);
            throw Exceptions.propagate(e);
        }
    }

    @NonNull
    public final HttpURLConnection openMultipartConnection(ApiRequest request, int timeout) {
        HttpURLConnection connection = null;
        try {
            // Connects to request.getUrl(), not the post URL that doPost resolves.
            connection = (HttpURLConnection) ((URLConnection) FirebasePerfUrlConnection.instrument(new URL(request.getUrl()).openConnection()));
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            System.setProperty("http.maxConnections", "10");
            connection.setUseCaches(true);

            throwIfAborted();

            connection.setRequestMethod(requestMethod.name);

            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // The boundary is the current time in hex between four equals signs; for example, 1000
            // ms gives ====3e8====. It is passed to writeMultipartBody so that the header and the
            // body use the same boundary.
            final String boundary = "====" + Long.toHexString(System.currentTimeMillis()) + "====";
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            for (Pair<String, String> header : headers) {
                connection.addRequestProperty(header.first, header.second);
            }

            // Pass data to server
            connection.setDoOutput(true);

            writeMultipartBody(connection, request, boundary);

            return connection;
        } catch (Throwable e) {
            disconnectQuietly(connection);
            throw Exceptions.propagate(e);
        }
    }

    /**
     * A JSON POST (ApiRequest's body fields, or the body it was given) to request.getUrl().
     */
    @NonNull
    public final HttpURLConnection openJsonConnection(ApiRequest request, int timeout) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) ((URLConnection) FirebasePerfUrlConnection.instrument(new URL(request.getUrl()).openConnection()));
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(true);

            throwIfAborted();

            connection.setRequestMethod(requestMethod.name);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            for (Pair<String, String> header : headers) {
                connection.addRequestProperty(header.first, header.second);
            }
            connection.setDoOutput(true);
            // Try-with-resources closes the stream after writeJson, which finishes the request
            // body before the connection is returned.
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                request.writeJson(out);
            }
            return connection;
        } catch (Throwable e) {
            disconnectQuietly(connection);
            throw Exceptions.propagate(e);
        }
    }

    @NonNull
    public final HttpURLConnection openPostConnection(ApiRequest request, String url, int timeout) {

        // Multipart is used only when the content type is exactly "multipart/form-data" and data
        // is present; a JSON content type with a body goes as JSON; otherwise the body is URL-encoded. The multipart path connects to
        // request.getUrl() and ignores the url argument.
        if (request.getContentType().equals("multipart/form-data") && request.hasMultipartData()) {
            return openMultipartConnection(request, timeout);
        } else if (request.getContentType().equals("application/json") && request.hasJsonBody()) {
            // The JSON path also connects to request.getUrl() rather than url.
            return openJsonConnection(request, timeout);
        } else {
            return openUrlEncodedConnection(request, url, timeout);
        }
    }

    @NonNull
    public final String readResponseBody(HttpURLConnection connection) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = connection.getInputStream();
            // Decoded as UTF-8, whatever charset the server declares.
            inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);

            StringBuilder response = new StringBuilder();
            String inputLine;
            while ((inputLine = bufferedReader.readLine()) != null) {
                throwIfAborted();
                // readLine drops line terminators, so lines are joined with nothing between them:
                // a body of a, newline, b comes back as "ab". The abort check runs once per line.
                response.append(inputLine);
            }
            return response.toString();
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        } finally {
            // The readers are closed on success and on failure; disconnecting the connection is
            // left to the caller.
            IO.closeQuietly(bufferedReader, inputStreamReader, inputStream);
        }
    }

    public final String executeWithRetry(@NonNull ApiRequest request) {
        Preconditions.checkNotNull(request);

        for (int timeout : RETRY_TIMEOUTS) {
            try {
                // Each attempt tags its traffic with a thread bucket, and the tag is cleared in
                // finally whether the attempt succeeds or fails.
                TrafficStats.setThreadStatsTag(NetworkTaskManager.threadHashBucket());
                NetworkResponse<String> response = executeRequest(request, timeout);
                try {
                    // Status-listener errors are caught and logged here so they cannot turn a
                    // successful response into a retry.
                    NetworkTask.DEFAULT_LISTENER.onStatus(response.getResponseCode(), new ApiRequest(request), requestMethod, headers);
                } catch (Throwable e) {
                    Log.errorThrowable("RequestTask", "onNetworkErrorListener", e);
                }
                return response.getBody();
            } catch (AbortByPausedException e) {
                throw Exceptions.propagate(e);
            } catch (Throwable e) {
                // Any other failure is logged at debug level and the next timeout is tried. This
                // includes an HTTP error status or an exception from the response listener.
                Log.debugThrowable("RequestTask", "retry " +
                        request.getUrl() + " with error", e);
            } finally {
                TrafficStats.clearThreadStatsTag();
            }
        }

        try {
            TrafficStats.setThreadStatsTag(NetworkTaskManager.threadHashBucket());
            // Final attempt with a 21000 ms timeout; only its failure reaches the error listener
            // and the caller.
            NetworkResponse<String> response = executeRequest(request, 21 * 1000);
            try {
                NetworkTask.DEFAULT_LISTENER.onStatus(response.getResponseCode(), new ApiRequest(request), requestMethod, headers);
            } catch (Throwable e) {
                Log.errorThrowable("RequestTask", "onNetworkErrorListener", e);
            }
            return response.getBody();
        } catch (AbortByPausedException e) {
            throw Exceptions.propagate(e);
        } catch (Throwable e) {
            Log.errorThrowable("RequestTask", "URL:" + request.getUrl() + ", failed with exception", e);
            try {
                // The error listener gets a copy of the request. Its own exceptions are logged,
                // and the original exception is rethrown.
                NetworkTask.DEFAULT_LISTENER.onError(e, new ApiRequest(request), requestMethod, headers);
            } catch (Throwable listenerError) {
                Log.errorThrowable("RequestTask", "onNetworkErrorListener", listenerError);
            }
            throw Exceptions.propagate(e);
        } finally {
            TrafficStats.clearThreadStatsTag();
        }
    }

    @NonNull
    public final NetworkResponse<String> executeRequest(@NonNull ApiRequest request, int timeout) {
        NetworkResponse<String> response;

        // Only GET and POST are handled. Any other method throws AssertionError, which
        // executeWithRetry catches as a Throwable and retries like any other failure.
        switch (requestMethod) {
            case GET:
                response = doGet(request, timeout);
                break;
            case POST:
                response = doPost(request, timeout);
                break;
            default:
                throw new AssertionError();
        }

        // The response listener sees each body before the caller does; if it throws, the attempt
        // counts as failed.
        listener.onResponse(request.getUrl(), response.getBody());

        return response;
    }

    @NonNull
    public final NetworkResponse<String> doGet(@NonNull ApiRequest inputRequest, int timeout) {
        if (inputRequest == null) {
            throw new NullPointerException("Input HttpRequest is null");
        }

        String baseUrl = inputRequest.getUrl();
        if (baseUrl == null) {
            throw new NullPointerException("Bad get url");
        }

        int requestId = CacheRequest.nextId();
        CacheRequest.CacheRequestBuilder builder = new CacheRequest.CacheRequestBuilder(requestId);
        // The URL is decoded only for the cache record, while the connection uses the raw baseUrl.
        // The attempt is recorded as 0 on every call, including retries.
        NetTask.cacheResponse(requestId, builder
                .setUri(Uri.parse(URLDecoder.decode(baseUrl)))
                .setAttempt(0)
                .setMethod(requestMethod.name)
                .markStart());
        if (NetworkTaskManager.isTestMode())
            Log.debug("RequestTask", "request url #" + requestId + "::" + baseUrl);

        HttpURLConnection connection = null;
        try {
            connection = openGetConnection(baseUrl, timeout);

            int responseCode = connection.getResponseCode();
            if (NetworkTaskManager.isTestMode()) {
                Log.debug("RequestTask", "response code #" + requestId + "::" + responseCode);
            }
            NetTask.cacheResponse(requestId, builder.setResponseCode(responseCode).setResponseSource(connection.getHeaderField("X-Android-Response-Source")).markResponse());
            // A 4xx or 5xx status fails before the body is read. For example, a 404 raises
            // IllegalStateException with the server's message, and executeWithRetry retries it.
            // Statuses below 400 go on to read the body.
            if (responseCode >= 400 && responseCode < 600) {
                throw new IllegalStateException(connection.getResponseMessage() + ", " +
                        "url=" + baseUrl + ", responseCode=" + responseCode);
            }

            String response = readResponseBody(connection);
            builder.setContentLength(response.length());
            throwIfAborted();
            if (NetworkTaskManager.isTestMode()) {
                Log.debug("RequestTask", "GET URL:" + inputRequest.getUrl() + ", response = " + response);
            }

            return new NetworkResponse<>(responseCode, response, connection);
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        } finally {
            // The end mark and the disconnect run in every case, so the returned NetworkResponse
            // carries a connection that has already been disconnected.
            NetTask.cacheResponse(requestId, builder.markEnd());
            disconnectQuietly(connection);
        }
    }

    @NonNull
    public final NetworkResponse<String> doPost(@NonNull ApiRequest request, int timeout) {
        // An aborted task fails here, before any cache record is made or any connection is opened.
        this.throwIfAborted();

        int requestId = CacheRequest.nextId();
        CacheRequest.CacheRequestBuilder builder = new CacheRequest.CacheRequestBuilder(requestId);
        if (request == null) {
            throw new NullPointerException("Input HttpRequest is null");
        }

        // The connection uses getPostUrl, while the cache record below uses getUrl.
        String url = request.getPostUrl();
        if (url == null) {
            throw new NullPointerException("Bad post url");
        }

        int responseCode = 0;
        NetTask.cacheResponse(requestId, builder
                .setUri(Uri.parse(request.getUrl()))
                .setAttempt(0)
                .setMethod(requestMethod.name)
                .markStart());
        HttpURLConnection connection = null;
        try {
            connection = openPostConnection(request, url, timeout);

            // There is no status check here. For a status of 400 or more,
            // HttpURLConnection.getInputStream throws inside readResponseBody, and that failure is
            // wrapped with the status read here.
            responseCode = connection.getResponseCode();

            NetTask.cacheResponse(requestId, builder.setResponseCode(responseCode).setResponseSource(connection.getHeaderField("X-Android-Response-Source")).markResponse());

            if (NetworkTaskManager.isTestMode()) {
                Log.debug("RequestTask", "POST URL:" + request.getUrl());
            }
            String response = readResponseBody(connection);
            builder.setContentLength(response.length());
            throwIfAborted();
            if (NetworkTaskManager.isTestMode()) {
                Log.debug("RequestTask", "POST URL:" + request.getUrl() + ", response = " + response);
            }

            return new NetworkResponse<>(responseCode, response, connection);
        } catch (AbortByPausedException e) {
            // Rethrown unwrapped so that executeWithRetry recognises it and stops retrying.
            throw Exceptions.propagate(e);
        } catch (Throwable e) {
            // Every other failure is wrapped with the last status read, or 0 if none was read.
            throw Exceptions.propagate(new RequestTaskException(responseCode, url, e));
        } finally {
            NetTask.cacheResponse(requestId, builder.markEnd());
            disconnectQuietly(connection);
        }
    }

    /**
     * The body is encoded with StandardCharsets.UTF_8. Closing the streams in finally
     * completes the request body.
     */
    public final void writeFormBody(HttpURLConnection connection, ApiRequest request) {
        String urlParameters = request.getUrlParameters();

        OutputStream outputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            outputStream = connection.getOutputStream();
            dataOutputStream = new DataOutputStream(outputStream);
            // The getUrlParameters string is written verbatim, with no further encoding here.
            dataOutputStream.write(urlParameters.getBytes(StandardCharsets.UTF_8));
            dataOutputStream.flush();
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        } finally {
            IO.closeQuietly(dataOutputStream, outputStream);
        }
    }

    public final void writeMultipartBody(HttpURLConnection connection, ApiRequest request, String boundary) {
        OutputStream outputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            outputStream = connection.getOutputStream();
            dataOutputStream = new DataOutputStream(outputStream);
            // ApiRequest writes the parts using the same boundary that openMultipartConnection put
            // in the Content-Type header; closing the streams in finally ends the body.
            request.writeMultipart(dataOutputStream, boundary);
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        } finally {
            IO.closeQuietly(dataOutputStream, outputStream);
        }
    }

    public ApiRequest getRequest() {
        // Asks the provider again on each call, as compute does.
        return requestSupplier.get();
    }


}
