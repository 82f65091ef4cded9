// Part of the local stand-in for the beauty-circle server (stubs/server): the challenge (contest
// event) page, from data/community/challenges.json.
package localserver.endpoints;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

public final class EventEndpoints implements Endpoints {
    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/bc/event/challenge.html", EventEndpoints::challengePage);
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The challenge of eventId with its entries, most voted first as listed; an unknown one is 404. */
    static Response challengePage(Request request, LocalServer server) {
        String id = request.required("eventId");
        for (JsonElement e : server.data("community/challenges.json").getAsJsonObject().getAsJsonArray("challenges")) {
            JsonObject challenge = e.getAsJsonObject();
            if (!id.equals(challenge.get("eventId").getAsString())) {
                continue;
            }
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(html(challenge.get("title").getAsString())).append("</title></head><body><h1>")
                    .append(html(challenge.get("title").getAsString())).append("</h1><p>")
                    .append(html(challenge.get("description").getAsString())).append("</p><ul class=\"entries\">");
            for (JsonElement entry : challenge.getAsJsonArray("entries")) {
                JsonObject post = entry.getAsJsonObject();
                page.append("<li class=\"entry\" data-post-id=\"").append(post.get("postId").getAsLong()).append("\">")
                        .append(html(post.get("title").getAsString())).append(" by ").append(html(post.get("author").getAsString()))
                        .append(" (").append(post.get("votes").getAsInt()).append(" votes)</li>");
            }
            page.append("</ul></body></html>");
            return Response.bytes("text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
        }
        return Response.error(404, "NOTFOUND", "no challenge " + id);
    }
}
