// Part of the local stand-in for the app's content server (stubs/server): the banners of the
// ad units the app shows (home's rotating banner), from data/home/banners.json.
package localserver.endpoints;

import java.util.concurrent.TimeUnit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

/**
 * /service/V2/getBanner: for each unit named by an adUnitIDs parameter, in the order asked, its ad
 * unit and its banners still running (each banner's endDate is now plus its endDaysAhead, so the
 * data stays current); a unit with no banners here is answered with an empty list.
 */
public final class BannerEndpoints implements Endpoints {
    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/service/V2/getBanner", BannerEndpoints::banners);
    }

    static Response banners(Request request, LocalServer server) {
        request.required("adUnitIDs");
        long now = System.currentTimeMillis();
        JsonArray result = new JsonArray();
        for (String id : request.list("adUnitIDs")) {
            JsonObject answer = new JsonObject();
            JsonObject adUnit = new JsonObject();
            adUnit.addProperty("adUnitID", id);
            JsonArray running = new JsonArray();
            for (JsonElement e : server.data("home/banners.json").getAsJsonObject().getAsJsonArray("adUnits")) {
                JsonObject unit = e.getAsJsonObject();
                if (!id.equals(unit.getAsJsonObject("adUnit").get("adUnitID").getAsString())) {
                    continue;
                }
                adUnit = unit.getAsJsonObject("adUnit");
                for (JsonElement b : unit.getAsJsonArray("banners")) {
                    JsonObject banner = b.getAsJsonObject().deepCopy();
                    long endDate = now + TimeUnit.DAYS.toMillis(banner.remove("endDaysAhead").getAsLong());
                    banner.addProperty("endDate", endDate);
                    if (endDate > now) {
                        running.add(banner);
                    }
                }
            }
            answer.add("adUnit", adUnit);
            answer.add("banners", running);
            result.add(answer);
        }
        JsonObject out = new JsonObject();
        out.add("result", result);
        return Response.ok(out);
    }
}
