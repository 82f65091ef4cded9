// Part of the local stand-in for the app's content server (stubs/server): the start-up services
// (init, the environment list, the server clock), from data/core/.
package localserver.endpoints;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.google.gson.JsonObject;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

public final class CoreEndpoints implements Endpoints {
    /** The app parses server times in this pattern (NetworkManager2.dateFormat). */
    static String format(Date date, TimeZone zone) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        f.setTimeZone(zone);
        return f.format(date);
    }

    /**
     * "62.0" vs "61.3": compares the dotted numbers one by one.
     */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9].*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/service/V2/init", CoreEndpoints::init)
                .on("/service/V2/getEnvs", (request, server) -> Response.ok(server.data("core/envs.json").getAsJsonObject()))
                .on("/service/V2/getServerTimestamp", (request, server) -> {
                    JsonObject out = new JsonObject();
                    out.addProperty("timestamp", System.currentTimeMillis());
                    return Response.ok(out);
                });
    }

    /**
     * Country from the request's lang (e.g. "en_GB" gives GB), the clock now (UTC and in the
     * request's time zone), and an upgrade notice when the app version is older than the latest.
     */
    static Response init(Request request, LocalServer server) {
        String appVersion = request.required("appversion");
        JsonObject config = server.data("core/init.json").getAsJsonObject();
        JsonObject out = config.getAsJsonObject("response");

        String lang = request.param("lang", "");
        JsonObject byLanguage = config.getAsJsonObject("countryByLanguage");
        String country = byLanguage.has(lang) ? byLanguage.get(lang).getAsString()
                : lang.contains("_") ? lang.substring(lang.indexOf('_') + 1).toUpperCase(Locale.US)
                : config.get("defaultCountry").getAsString();
        out.addProperty("countryCode", country);

        Date now = new Date();
        JsonObject meta = new JsonObject();
        meta.addProperty("receiveTime", format(now, TimeZone.getTimeZone("UTC")));
        out.add("meta", meta);
        String zone = request.param("timezone", "UTC");
        out.addProperty("currentZoneTime", format(now, TimeZone.getTimeZone(zone)));

        JsonObject upgrade = config.getAsJsonObject("upgrade");
        boolean older = compareVersions(appVersion, config.get("latestVersion").getAsString()) < 0;
        upgrade.addProperty("hasNewVersion", older);
        upgrade.addProperty("forceUpgrade", compareVersions(appVersion, config.get("minimumVersion").getAsString()) < 0);
        upgrade.addProperty("latestVersion", config.get("latestVersion").getAsString());
        out.add("upgradeInfo", upgrade);
        return Response.ok(out);
    }
}
