package localserver.endpoints;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

/**
 * The photo editor's services: the community's how-to post of each look (getAccount, read by
 * RequestBuilderHelper.fetchAccount as the look-to-post mapping, for the account's language) and
 * the brand console's upload and leave (TemplateUtils.uploadTemplate, YMKNetworkAPI.leaveConsole).
 */
public final class EditEndpoints implements Endpoints {
    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/service/V2/getAccount", EditEndpoints::howToPosts)
                .on("/service/V2/uploadSkuTemplate", EditEndpoints::uploadSkuTemplate)
                .on("/service/V2/leaveConsole", EditEndpoints::leaveConsole);
    }

    /** The mappings of the language asked for ("lang", a locale such as en_US); every mapping when none is asked for. */
    static Response howToPosts(Request request, LocalServer server) {
        String lang = request.param("lang", "");
        JsonArray results = new JsonArray();
        for (JsonElement e : server.data("content/howto-posts.json").getAsJsonObject().getAsJsonArray("results")) {
            JsonObject o = e.getAsJsonObject();
            if (lang.isEmpty() || lang.toLowerCase(java.util.Locale.US).startsWith(o.get("lang").getAsString())) {
                results.add(o);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return Response.ok(answer);
    }

    /** Takes the template (a JSON object naming its SKU) and answers the SKU it stored it for. */
    static Response uploadSkuTemplate(Request request, LocalServer server) {
        String template = request.required("template");
        request.required("intensity");
        JsonObject parsed;
        try {
            parsed = com.google.gson.JsonParser.parseString(template).getAsJsonObject();
        } catch (RuntimeException e) {
            return Response.error(400, "ERROR", "template is not a JSON object");
        }
        if (!parsed.has("skuId")) {
            return Response.error(400, "ERROR", "template names no skuId");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("skuId", parsed.get("skuId").getAsString());
        return Response.ok(answer);
    }

    /** The SKU of the last template uploaded ("" when none was), which the app goes back with. */
    static Response leaveConsole(Request request, LocalServer server) {
        String skuId = "";
        for (Request sent : server.received("/service/V2/uploadSkuTemplate")) {
            String template = sent.param("template", "");
            try {
                skuId = com.google.gson.JsonParser.parseString(template).getAsJsonObject().get("skuId").getAsString();
            } catch (RuntimeException ignored) {
                // a malformed upload was already answered with an error
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("skuId", skuId);
        return Response.ok(answer);
    }
}
