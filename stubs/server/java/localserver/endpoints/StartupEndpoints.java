// Part of the local stand-in for the app's content server (stubs/server): the services the app
// asks when home starts (A/B test groups, content versions, the subscription upgrade offer).
package localserver.endpoints;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

/**
 * /service/V2/getCaseResult: needs "caseIds" (comma-separated) and "deviceId"; each known A/B test
 * (core/cases.json) as a case with the group this device draws (the same each time); unknown
 * cases are left out.
 * <p>
 * /service/V2/getContentVersion: with "contentVer" (the subscription plans of the country), each
 * plan and win-back offer of store/products.json as the package its "package" names (the names
 * the app looks its plans up by); with "contentver"
 * (the top makeup collections), the looks of content/looks.json, most downloaded first, as items.
 * <p>
 * /service/V2/getPromotionUpgrade: "type" is the plan the user has; the next longer plan of
 * store/products.json as its upgrade, or no result when there is none.
 */
public final class StartupEndpoints implements Endpoints {

    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/service/V2/getCaseResult", StartupEndpoints::caseResult)
                .on("/service/V2/getContentVersion", StartupEndpoints::contentVersion)
                .on("/service/V2/getPromotionUpgrade", StartupEndpoints::promotionUpgrade);
    }

    static Response caseResult(Request request, LocalServer server) {
        List<String> asked = request.list("caseIds");
        String device = request.required("deviceId");
        JsonArray cases = new JsonArray();
        for (JsonElement e : server.data("core/cases.json").getAsJsonObject().getAsJsonArray("cases")) {
            String name = e.getAsJsonObject().get("name").getAsString();
            if (!asked.contains(name)) {
                continue;
            }
            JsonArray groups = e.getAsJsonObject().getAsJsonArray("groups");
            JsonObject drawn = new JsonObject();
            drawn.addProperty("name", name);
            drawn.addProperty("group", groups.get(Math.floorMod((device + name).hashCode(), groups.size())).getAsString());
            cases.add(drawn);
        }
        JsonObject out = new JsonObject();
        out.add("cases", cases);
        return Response.ok(out);
    }

    static Response contentVersion(Request request, LocalServer server) {
        JsonObject out = new JsonObject();
        if (request.param("contentVer") != null) {
            JsonObject products = server.data("store/products.json").getAsJsonObject();
            JsonArray result = new JsonArray();
            for (String list : new String[] {"subscriptions", "winBackOffers"}) {
                for (JsonElement e : products.getAsJsonArray(list)) {
                    JsonObject id = new JsonObject();
                    id.addProperty("id", e.getAsJsonObject().get("pid").getAsString());
                    id.addProperty("main", true);
                    JsonArray ids = new JsonArray();
                    ids.add(id);
                    JsonObject pack = new JsonObject();
                    pack.addProperty("package", e.getAsJsonObject().get("package").getAsString());
                    pack.add("purchaseIds", ids);
                    result.add(pack);
                }
            }
            out.add("result", result);
            return Response.ok(out);
        }
        request.required("contentver");
        List<JsonObject> looks = new ArrayList<>();
        for (JsonElement e : server.data("content/looks.json").getAsJsonObject().getAsJsonArray("items")) {
            if ("look".equalsIgnoreCase(e.getAsJsonObject().get("type").getAsString())) {
                looks.add(e.getAsJsonObject());
            }
        }
        looks.sort((a, b) -> Integer.compare(b.get("downloads").getAsInt(), a.get("downloads").getAsInt()));
        JsonArray items = new JsonArray();
        for (JsonObject look : looks) {
            JsonObject item = new JsonObject();
            item.addProperty("guid", look.get("guid").getAsString());
            items.add(item);
        }
        out.add("items", items);
        return Response.ok(out);
    }

    static Response promotionUpgrade(Request request, LocalServer server) {
        String pid = request.param("type", "");
        JsonObject current = null;
        JsonObject upgrade = null;
        for (JsonElement e : subscriptions(server)) {
            if (pid.equals(e.getAsJsonObject().get("pid").getAsString())) {
                current = e.getAsJsonObject();
            }
        }
        for (JsonElement e : subscriptions(server)) {
            int months = e.getAsJsonObject().get("months").getAsInt();
            if (current != null && months > current.get("months").getAsInt()
                    && (upgrade == null || months < upgrade.get("months").getAsInt())) {
                upgrade = e.getAsJsonObject();
            }
        }
        JsonObject out = new JsonObject();
        if (upgrade != null) {
            JsonObject result = payload(current);
            result.add("upgradePayload", payload(upgrade));
            out.add("result", result);
        }
        return Response.ok(out);
    }

    private static JsonObject payload(JsonObject plan) {
        JsonObject payload = new JsonObject();
        payload.addProperty("subscriptionId", plan.get("pid").getAsString());
        payload.addProperty("duration", plan.get("months").getAsInt());
        return payload;
    }

    private static JsonArray subscriptions(LocalServer server) {
        return server.data("store/products.json").getAsJsonObject().getAsJsonArray("subscriptions");
    }
}
