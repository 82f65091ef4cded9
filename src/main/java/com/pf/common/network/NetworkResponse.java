package com.pf.common.network;

import java.net.HttpURLConnection;

/**
 * The HTTP status of one exchange with its body. The connection is kept for its response headers;
 * it is already disconnected.
 */
public final class NetworkResponse<T> {
    public final int responseCode;
    public final T body;
    public final HttpURLConnection connection;

    public NetworkResponse(int responseCode, T body, HttpURLConnection connection) {
        this.responseCode = responseCode;
        this.body = body;
        this.connection = connection;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public T getBody() {
        return body;
    }

    public T getData() {
        return body;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }
}
