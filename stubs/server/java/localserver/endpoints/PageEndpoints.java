// Part of the local stand-in for the app's content server (stubs/server): the promotion pages
// (web pages the app opens by id, such as the AI detection's result and try-on pages), from
// data/content/pages.json.
package localserver.endpoints;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

/**
 * /service/V2/getIdsLang needs "ids" (comma-separated page ids) and answers the known ones as
 * "pages" (id, pageURL, pageZipURL), in the order asked, each page URL carrying the "lang" sent;
 * unknown ids are left out.
 */
public final class PageEndpoints implements Endpoints {
    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/service/V2/getIdsLang", PageEndpoints::idsLang);
    }

    static Response idsLang(Request request, LocalServer server) {
        List<String> ids = List.of(request.required("ids").split(","));
        String lang = request.param("lang", "en_US");
        JsonObject known = server.data("content/pages.json").getAsJsonObject().getAsJsonObject("pages");
        JsonArray pages = new JsonArray();
        for (String id : ids) {
            JsonElement page = known.get(id.trim());
            if (page != null) {
                JsonObject out = page.getAsJsonObject().deepCopy();
                out.addProperty("id", id.trim());
                out.addProperty("pageURL", out.get("pageURL").getAsString() + "?lang=" + lang);
                pages.add(out);
            }
        }
        JsonObject out = new JsonObject();
        out.add("pages", pages);
        return Response.ok(out);
    }
}
