// Part of the local stand-in for the app's content server (stubs/server): the feedback the app
// sends (NetworkFeedback.sendFeedback, to YMKNetworkAPI.serviceUrl("sendFeedback")).
package localserver.endpoints;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.atomic.AtomicLong;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

/**
 * /service/V2/sendFeedback takes a POST whose "feedback" parameter is the feedback as JSON
 * (product, version, device, description, email...) and whose "attachments" file parts are the
 * attached files. Feedback without a product or a description is refused (400); else it gets an id.
 * What was sent is kept by the server's received list.
 */
public final class FeedbackEndpoints implements Endpoints {
    private final AtomicLong nextId = new AtomicLong(1);

    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/service/V2/sendFeedback", this::sendFeedback);
    }

    Response sendFeedback(Request request, LocalServer server) {
        if (!"POST".equals(request.method)) {
            return Response.error(405, "ERROR", "POST only");
        }
        JsonObject feedback;
        try {
            feedback = JsonParser.parseString(request.required("feedback")).getAsJsonObject();
        } catch (RuntimeException e) {
            if (e instanceof Response.Failure) {
                throw e;
            }
            return Response.error(400, "ERROR", "feedback is not a JSON object");
        }
        if (!feedback.has("product") || !feedback.has("description")
                || feedback.get("description").isJsonNull() || feedback.get("description").getAsString().trim().isEmpty()) {
            return Response.error(400, "ERROR", "product and description are required");
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", String.valueOf(nextId.getAndIncrement()));
        out.addProperty("attachments", request.files.size());
        return Response.ok(out);
    }
}
