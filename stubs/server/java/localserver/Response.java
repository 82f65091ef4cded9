// Part of the local stand-in for the app's content server (stubs/server): what a handler answers.
package localserver;

import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Status, content type and body of one answer. The app's JSON services answer an object with a
 * "status" field ("OK", "ERROR", "NOTFOUND", ...), so ok() and error() build those.
 */
public final class Response {
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final int status;
    public final String contentType;
    public final byte[] body;

    public Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Response json(int status, JsonElement json) {
        return new Response(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The object's own fields with status OK added (a status already in it is kept).
     */
    public static Response ok(JsonObject fields) {
        JsonObject out = new JsonObject();
        out.addProperty("status", "OK");
        for (String key : fields.keySet()) {
            out.add(key, fields.get(key));
        }
        return json(200, out);
    }

    public static Response error(int httpStatus, String status, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("message", message);
        return json(httpStatus, out);
    }

    public static Response text(int status, String text) {
        return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Response bytes(String contentType, byte[] data) {
        return new Response(200, contentType, data);
    }

    /**
     * Thrown by a handler (or Request.required) to answer at once with the response it holds.
     */
    public static final class Failure extends RuntimeException {
        public final Response response;

        public Failure(Response response) {
            super(new String(response.body, StandardCharsets.UTF_8));
            this.response = response;
        }
    }
}
