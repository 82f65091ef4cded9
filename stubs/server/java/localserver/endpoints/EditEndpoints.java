package localserver.endpoints;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

/**
 * The photo editor's services: the community's how-to post of each look (getAccount, read by
 * RequestBuilderHelper.fetchAccount as the look-to-post mapping, for the account's language) and
 * the brand console's upload and leave (TemplateUtils.uploadTemplate, YMKNetworkAPI.leaveConsole);
 * the short share links of looks (CopyLinkUtil: getShareUrl keeps a look's deep link, name and
 * thumbnail under a new share id; getShareInfo gives them back by that id); the community's look
 * categories a shared look is posted under (listLookType, community/looktypes.json).
 */
public final class EditEndpoints implements Endpoints {
    /** Share id to the look's share data (deeplink, look_name, look_thumb), kept by this server instance. */
    private final Map<String, JsonObject> shares = new ConcurrentHashMap<>();
    private final AtomicLong nextShareId = new AtomicLong(1);

    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/service/V2/getAccount", EditEndpoints::howToPosts)
                .on("/service/V2/uploadSkuTemplate", EditEndpoints::uploadSkuTemplate)
                .on("/service/V2/leaveConsole", EditEndpoints::leaveConsole)
                .on("/service/V2/getShareUrl", this::shareUrl)
                .on("/service/V2/getShareInfo", this::shareInfo)
                .on("/bc/api/look/listLookType", (request, server) -> {
                    JsonObject types = server.data("community/looktypes.json").getAsJsonObject();
                    types.addProperty("totalSize", types.getAsJsonArray("results").size());
                    return Response.ok(types);
                });
    }

    /** Needs app, action and data (a JSON object with the look's deeplink); answers the short link of a new share id. */
    private Response shareUrl(Request request, LocalServer server) {
        request.required("app");
        request.required("action");
        JsonObject data;
        try {
            data = com.google.gson.JsonParser.parseString(request.required("data")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Response.error(400, "ERROR", "data is not a JSON object");
        }
        if (!data.has("deeplink")) {
            return Response.error(400, "ERROR", "data names no deeplink");
        }
        String id = "s" + nextShareId.getAndIncrement();
        shares.put(id, data);
        JsonObject answer = new JsonObject();
        answer.addProperty("share_url", server.baseUrl() + "/share?share_id=" + id);
        return Response.ok(answer);
    }

    /** The share data kept for share_id; an unknown id is NOTFOUND. */
    private Response shareInfo(Request request, LocalServer server) {
        JsonObject data = shares.get(request.required("share_id"));
        return data != null ? Response.ok(data.deepCopy()) : Response.error(404, "NOTFOUND", "no such share");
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
