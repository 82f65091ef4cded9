package com.pf.common.network;

/**
 * Told of every response body a task receives, before it is converted.
 */
public interface ResponseListener {
    ResponseListener DEFAULT = new ResponseListener() {
        @Override
        public void onResponse(String url, String body) {
        }
    };

    void onResponse(String url, String body);
}
