// Part of the local stand-in for the app's content server (stubs/server): ad units (the content
// the app asks for by unit id, such as its local re-engagement notifications), from
// data/ads/adunits.json.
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
 * per id), in the order asked; unknown ids are left out.
 */
public final class AdUnitEndpoints implements Endpoints {
    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/service/V2/getAdUnit", AdUnitEndpoints::adUnits);
    }

    static Response adUnits(Request request, LocalServer server) {
        request.required("adUnitIDs");
        List<String> ids = request.list("adUnitIDs");
        JsonArray units = server.data("ads/adunits.json").getAsJsonObject().getAsJsonArray("adUnits");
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
}
