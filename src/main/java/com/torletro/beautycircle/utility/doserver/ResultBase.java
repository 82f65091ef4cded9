package com.torletro.beautycircle.utility.doserver;

import com.renvivel.model.Model;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the consultation server's replies share: one value (an object, or a list) in "result",
 * null when the server has none. Each DoNetwork* class names its own Result after it.
 */
abstract class ResultBase<T> extends Model {
    public T result;
    /** Where the next page starts (list replies), null on the last page. */
    @androidx.annotation.Nullable
    public Long nextId;
    /** The server's error, null when the call went through. */
    @androidx.annotation.Nullable
    public String error;

    public T getResult() {
        return result;
    }

    /** The reply's value (its result). */
    public T get() {
        return result;
    }

    /** The list a list reply holds (its result). */
    public T getResults() {
        return result;
    }

    @androidx.annotation.Nullable
    public Long getNextId() {
        return nextId;
    }

    @androidx.annotation.Nullable
    public String getError() {
        return error;
    }

    /** Takes "nextId" and "error" from the reply when it has them. */
    static void readMeta(ResultBase<?> out, String body) {
        try {
            final JSONObject object = new JSONObject(body);
            out.nextId = object.has("nextId") && !object.isNull("nextId") ? object.getLong("nextId") : null;
            out.error = object.has("error") && !object.isNull("error") ? object.getString("error") : null;
        } catch (Exception e) {
            out.nextId = null;
        }
    }

    /** Reads "result" as one object of the class. */
    static <T, R extends ResultBase<T>> DoNetworkManager.Parser<R> one(final Callable<R> factory, final Class<T> resultClass) {
        return body -> {
            final R out = create(factory);
            final Object value = field(body);
            out.result = value != null ? Model.parseFromJSON(resultClass, value.toString()) : null;
            readMeta(out, body);
            return out;
        };
    }

    /** Reads "result" as a list of objects of the class. */
    @SuppressWarnings("unchecked")
    static <E, R extends ResultBase<List<E>>> DoNetworkManager.Parser<R> list(final Callable<R> factory, final Class<E> elementClass) {
        return body -> {
            final R out = create(factory);
            final Object value = field(body);
            out.result = value != null ? Model.parseList(elementClass, value.toString()) : null;
            readMeta(out, body);
            return out;
        };
    }

    private static <R> R create(Callable<R> factory) throws PromisedTask.TaskError {
        try {
            return factory.call();
        } catch (Exception e) {
            throw new PromisedTask.TaskError(e);
        }
    }

    private static Object field(String body) throws PromisedTask.TaskError {
        try {
            final JSONObject object = new JSONObject(body);
            return object.isNull("result") ? null : object.get("result");
        } catch (Exception e) {
            throw new PromisedTask.TaskError(e).withCode(NetTask.ErrorCode.emptyResponse.getCode());
        }
    }
}
