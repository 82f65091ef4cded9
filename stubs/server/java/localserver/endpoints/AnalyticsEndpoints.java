// Part of the local stand-in for the app's content server (stubs/server): the analytics (UMA)
// service, which keeps the events the app sends.
package localserver.endpoints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

/**
 * POST /uma/events takes a batch ("events": a JSON array of {name, time, params, ...}, with the
 * app_name and session parameters in the query) and keeps each event with the batch's session
 * fields; GET /uma/events lists what was kept. A batch with an event that has no name is refused
 * whole, as the app then keeps it for the next flush.
 */
public final class AnalyticsEndpoints implements Endpoints {
    private static final Map<LocalServer, List<JsonObject>> KEPT = Collections.synchronizedMap(new IdentityHashMap<>());

    /**
     * The events this server kept, oldest first.
     */
    public static List<JsonObject> events(LocalServer server) {
        List<JsonObject> kept = KEPT.getOrDefault(server, Collections.emptyList());
        synchronized (kept) {
            return new ArrayList<>(kept);
        }
    }

    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/uma/events", AnalyticsEndpoints::events);
    }

    static Response events(Request request, LocalServer server) {
        List<JsonObject> kept = KEPT.computeIfAbsent(server, s -> Collections.synchronizedList(new ArrayList<>()));
        if ("GET".equals(request.method)) {
            JsonArray all = new JsonArray();
            for (JsonObject o : events(server)) {
                all.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("events", all);
            return Response.ok(out);
        }
        String appName = request.required("app_name");
        JsonArray batch;
        try {
            JsonElement parsed = JsonParser.parseString(request.required("events"));
            batch = parsed.getAsJsonArray();
        } catch (RuntimeException e) {
            if (e instanceof Response.Failure) {
                throw e;
            }
            return Response.error(400, "ERROR", "events is not a JSON array");
        }
        List<JsonObject> accepted = new ArrayList<>();
        for (JsonElement e : batch) {
            if (!e.isJsonObject() || !e.getAsJsonObject().has("name") || e.getAsJsonObject().get("name").getAsString().isEmpty()) {
                return Response.error(400, "ERROR", "an event has no name");
            }
            JsonObject event = e.getAsJsonObject().deepCopy();
            event.addProperty("app_name", appName);
            event.addProperty("session_id", request.param("session_id", ""));
            event.addProperty("session_id_idx", request.param("session_id_idx", ""));
            accepted.add(event);
        }
        kept.addAll(accepted);
        JsonObject out = new JsonObject();
        out.addProperty("accepted", accepted.size());
        return Response.ok(out);
    }
}
