package com.pf.common.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Turns a response body into the task's result. A converter that fails throws, which fails the
 * task.
 */
public interface ResponseConverter<T> {
    T convert(String response);

    /**
     * Parses the body as JSON into the type the token names.
     */
    final class GsonResponseConverter<T> implements ResponseConverter<T> {
        public final Gson gson;
        public final TypeToken<T> typeToken;

        public GsonResponseConverter(Gson gson, TypeToken<T> typeToken) {
            this.gson = gson;
            this.typeToken = typeToken;
        }

        @Override
        public T convert(String response) {
            T result = gson.fromJson(response, typeToken.getType());
            if (result == null) {
                throw new IllegalStateException("empty response");
            }
            return result;
        }
    }

    /**
     * Hands the body back as it came.
     */
    final class StringConverter implements ResponseConverter<String> {
        @Override
        public String convert(String response) {
            return response;
        }
    }
}
