package com.pf.common.utility;

import android.net.Uri;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One network request as the connection history shows it: what was asked, when, how long the
 * connect and the body took, and how it ended. A builder follows the request through its phases;
 * each snapshot it builds replaces the earlier one under the same id (NetTask.cacheResponse).
 */
public final class CacheRequest {
    public static final AtomicInteger ids = new AtomicInteger();

    public final int id;
    public final Uri uri;
    public final String method;
    /** Wall-clock time the request started, in ms. */
    public final long requestTime;
    /** From start to the response headers, in ms. */
    public final long connectTime;
    /** From the response headers to the end of the body, in ms. */
    public final long streamTime;
    public final int responseCode;
    public final long responseSize;
    public final String responseSource;
    public final int retryCount;
    public final int errorCode;
    public final boolean finished;

    public CacheRequest(CacheRequestBuilder b) {
        id = b.id;
        uri = b.uri == null ? Uri.EMPTY : b.uri;
        method = b.method;
        requestTime = b.requestTime;
        connectTime = b.connectTime;
        streamTime = b.streamTime;
        responseCode = b.responseCode;
        responseSize = b.responseSize;
        responseSource = b.responseSource;
        retryCount = b.retryCount;
        errorCode = b.errorCode;
        finished = b.finished;
    }

    public static int nextId() {
        return ids.incrementAndGet();
    }

    @Override
    public String toString() {
        return method + " " + uri + " -> " + (errorCode != 0 ? "error " + errorCode : String.valueOf(responseCode));
    }

    public static final class CacheRequestBuilder {
        public final int id;
        public Uri uri;
        public String method = "GET";
        public long requestTime;
        public long startElapsed;
        public long responseElapsed;
        public long connectTime;
        public long streamTime;
        /** Total time of the request, in ms, once it has ended. */
        public long duration;
        public int responseCode;
        public long responseSize;
        public String responseSource;
        public int retryCount;
        public int errorCode;
        public boolean finished;

        public CacheRequestBuilder(int id) {
            this.id = id;
        }

        public CacheRequestBuilder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public CacheRequestBuilder setMethod(String method) {
            this.method = method;
            return this;
        }

        /** The attempt number, 0 for the first. */
        public CacheRequestBuilder setAttempt(int attempt) {
            this.retryCount = attempt;
            return this;
        }

        public CacheRequestBuilder markStart() {
            requestTime = System.currentTimeMillis();
            startElapsed = SystemClock.elapsedRealtime();
            return this;
        }

        public CacheRequestBuilder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public CacheRequestBuilder setResponseSource(String responseSource) {
            this.responseSource = responseSource;
            return this;
        }

        /** The response headers arrived. */
        public CacheRequestBuilder markResponse() {
            responseElapsed = SystemClock.elapsedRealtime();
            connectTime = responseElapsed - startElapsed;
            return this;
        }

        public CacheRequestBuilder setContentLength(long length) {
            this.responseSize = length;
            return this;
        }

        public CacheRequestBuilder setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        /** The request ended, with or without a body. */
        public CacheRequestBuilder markEnd() {
            long now = SystemClock.elapsedRealtime();
            if (responseElapsed > 0) {
                streamTime = now - responseElapsed;
            } else {
                connectTime = now - startElapsed;
            }
            duration = now - startElapsed;
            finished = true;
            return this;
        }

        public CacheRequest build() {
            return new CacheRequest(this);
        }
    }
}
