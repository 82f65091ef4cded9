/*
 * Each request is fixed by its Builder and then sent with start(), which runs the blocking session
 * call and the parsing on the executor. Results and errors are both posted to one main-thread
 * handler. Delivery is dropped when the request was cancelled or its session released, and both
 * are checked at delivery time.
 */
package app.social.api;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import json.GsonHelper;

/**
 * One chat (U) API call, made by ApiRequests: start() sends it on its executor through its session
 * and hands the answer to the callbacks on the main thread. An answer other than HTTP 200 goes to the
 * error callback. The result is the body itself (String results), or the body parsed as the result
 * class; with parseResults the value is the body's "results" member, and with listResult it is a list.
 */
public class ApiRequest<T> {

    /**
     * The value handed over is a String, a single result object or a List, depending on how the
     * request was built.
     */
    public interface ResponseCallback<R> {
        void onSuccess(R result);
    }

    public interface ErrorCallback {
        void onError(String errorMessage);
    }

    /**
     * A single handler shared by all requests; posting to it is how both callbacks reach the main
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final String category;
    public final String method;
    public final List<QueryParam> params;
    public final Class<T> resultClass;
    private ChatSession session;
    private boolean listResult;
    private boolean parseResults;
    private Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
    private ResponseCallback<Object> responseCallback;
    private ErrorCallback errorCallback;
    /**
     * cancel() writes this and the posted runnables read it on the main thread; volatile makes a
     * write from any thread visible.
     */
    private volatile boolean cancelled;

    private ApiRequest(Builder<T> builder) {
        category = builder.category;
        method = builder.method;
        params = builder.params;
        resultClass = builder.resultClass;
        // A request built without a session gets a fresh one that no other code holds, so only
        // cancel() can stop its delivery.
        session = builder.session != null ? builder.session : new ChatSession();
        listResult = builder.listResult;
        parseResults = builder.parseResults;
        if (builder.executor != null) {
            executor = builder.executor;
        }
        responseCallback = builder.responseCallback;
        errorCallback = builder.errorCallback;
    }

    /**
     * Every call queues another send, so calling start() twice sends twice and can deliver twice.
     */
    public void start() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Pair<String, String> response = session.request(category, method, params);
                if (!"200".equals(response.first)) {
                    // A null code (unreachable server or no API URL) reports the session's text,
                    // an IOException message or null; any other code, such as 404, reports "HTTP
                    // 404".
                    deliverError(response.first == null ? response.second : "HTTP " + response.first);
                    return;
                }
                final Object result;
                try {
                    // Gson throws RuntimeExceptions for malformed JSON or mismatched types; these
                    // become the error text instead of reaching the executor.
                    result = parse(response.second);
                } catch (RuntimeException e) {
                    deliverError(e.toString());
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A cancel or release between sending and this moment drops the result,
                        // although the request itself already went out.
                        if (!cancelled && !session.isReleased() && responseCallback != null) {
                            responseCallback.onSuccess(result);
                        }
                    }
                });
            }
        });
    }

    /** No callback is called after this. */
    public void cancel() {
        // Only delivery stops; a call already running on the executor still completes.
        cancelled = true;
    }

    private Object parse(String body) {
        // String results skip parsing entirely, so setListResult and setParseResults have no
        // effect on them.
        if (resultClass == String.class) {
            return body;
        }
        JsonElement json = JsonParser.parseString(body);
        if (parseResults && json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            // With neither key present json becomes null, which Gson turns into a null result, or
            // into an empty list below.
            json = object.has("results") ? object.get("results") : object.get("result");
        }
        if (!listResult) {
            return GsonHelper.gson.fromJson(json, resultClass);
        }
        List<T> list = new ArrayList<>();
        // A missing or non-array value gives an empty list rather than an error.
        if (json != null && json.isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray()) {
                list.add(GsonHelper.gson.fromJson(element, resultClass));
            }
        }
        return list;
    }

    private void deliverError(final String message) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Errors pass the same checks as results, so a cancelled request reports nothing
                // at all.
                if (!cancelled && !session.isReleased() && errorCallback != null) {
                    errorCallback.onError(message);
                }
            }
        });
    }

    public static class Builder<T> {
        final String category;
        final String method;
        final List<QueryParam> params;
        final Class<T> resultClass;
        ChatSession session;
        boolean listResult;
        boolean parseResults;
        Executor executor;
        ResponseCallback<Object> responseCallback;
        ErrorCallback errorCallback;

        public Builder(String category, String method, List<QueryParam> params, Class<T> resultClass) {
            this.category = category;
            this.method = method;
            this.params = params;
            this.resultClass = resultClass;
        }

        public Builder<T> setSession(ChatSession session) {
            this.session = session;
            return this;
        }

        public Builder<T> setListResult() {
            listResult = true;
            return this;
        }

        public Builder<T> setParseResults() {
            parseResults = true;
            return this;
        }

        public Builder<T> setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        /**
         * The callback's type is not checked here; if its parameter does not match what parse
         * returns (a List after setListResult), a ClassCastException is thrown on the main thread
         * when onSuccess runs.
         */
        @SuppressWarnings("unchecked")
        public Builder<T> setResponseCallback(ResponseCallback<?> callback) {
            responseCallback = (ResponseCallback<Object>) callback;
            return this;
        }

        public Builder<T> setErrorCallback(ErrorCallback callback) {
            errorCallback = callback;
            return this;
        }

        public ApiRequest<T> build() {
            return new ApiRequest<>(this);
        }
    }
}
