// Part of the local stand-in for the app's content server (stubs/server): ad units (the content
// the app asks for by unit id, such as its local re-engagement notifications), from
// data/ads/adunits.json, and the ad settings of the app's ad placements, from data/ads/ads.json.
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
 * /service/V2/getAdUnit: the content of each unit named by an adUnitIDs parameter (repeated once
 * per id), in the order asked; unknown ids are left out. /service/V2/getAds: the same for the ad
 * placements' settings (each unit's ad sources).
 */
public final class AdUnitEndpoints implements Endpoints {
    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/service/V2/getAdUnit", (request, server) -> adUnits(request, server, "ads/adunits.json"));
        routes.on("/service/V2/getAds", (request, server) -> adUnits(request, server, "ads/ads.json"));
        routes.on("/service/V2/getAdUnits", AdUnitEndpoints::adStatus);
    }

    /** The units of the data file that the request's adUnitIDs name, in the order asked. */
    static Response adUnits(Request request, LocalServer server, String data) {
        request.required("adUnitIDs");
        List<String> ids = request.list("adUnitIDs");
        JsonArray units = server.data(data).getAsJsonObject().getAsJsonArray("adUnits");
        JsonArray result = new JsonArray();
        for (String id : ids) {
            for (JsonElement e : units) {
                JsonObject unit = e.getAsJsonObject();
                if (id.equals(unit.getAsJsonObject("adUnit").get("adUnitID").getAsString())) {
                    result.add(unit);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("result", result);
        return Response.ok(out);
    }

    /** /service/V2/getAdUnits: each unit asked in adUnitIDs with whether it is on (ads/ads.json has settings for it). */
    static Response adStatus(Request request, LocalServer server) {
        request.required("adUnitIDs");
        JsonArray units = server.data("ads/ads.json").getAsJsonObject().getAsJsonArray("adUnits");
        JsonArray result = new JsonArray();
        for (String id : request.list("adUnitIDs")) {
            boolean on = false;
            for (JsonElement e : units) {
                on |= id.equals(e.getAsJsonObject().getAsJsonObject("adUnit").get("adUnitID").getAsString());
            }
            JsonObject status = new JsonObject();
            status.addProperty("adUnitID", id);
            status.addProperty("on", on);
            result.add(status);
        }
        JsonObject out = new JsonObject();
        out.add("result", result);
        return Response.ok(out);
    }
}
