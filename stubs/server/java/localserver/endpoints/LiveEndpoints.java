// Part of the local stand-in for the app's content server (stubs/server): the live-show server
// under /live (NetworkManager and NetworkLive), from data/live/lives.json: its init answer (the URL
// of each live request), the show lists, a show's info and static info (its products), joining,
// leaving, the heartbeat, and gifts (paid from the community server's coins; a free gift up to its limit per viewer and show). Each show's start time is now less its startHoursAgo, so the lists
// stay current; the stream URLs lead to this server (the video is a plain stand-in).
package localserver.endpoints;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

public final class LiveEndpoints implements Endpoints {
    /** "liveId/userId/giftId" to the free gifts of that id the user sent to the show (kept by this server instance). */
    private static final Map<String, Integer> FREE_SENT = new ConcurrentHashMap<>();

    /** Back to no free gift sent (with the community server's reset). */
    static void reset() {
        FREE_SENT.clear();
    }

    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/live/api/init", (request, server) -> Response.ok(data(server).getAsJsonObject("init")))
                .on("/live/api/gift/listGift", (request, server) -> {
                    com.google.gson.JsonObject list = new com.google.gson.JsonObject();
                    list.add("results", data(server).getAsJsonArray("gifts").deepCopy());
                    list.addProperty("totalSize", data(server).getAsJsonArray("gifts").size());
                    return Response.ok(list);
                })
                .on("/live/api/gift/sendGift", LiveEndpoints::sendGift)
                .on("/live/api/live/listLive", LiveEndpoints::listLive)
                .on("/live/api/live/getLiveInfo", (request, server) -> {
                    JsonObject live = find(request, server);
                    return live != null ? Response.ok(info(live)) : Response.error(404, "NOTFOUND", "no live " + request.param("liveId"));
                })
                // The shows of home's live cards: all shows, as their info; the app keeps the promoted
                // ones on air and those with a recording.
                .on("/live/api/live/listLauncherBanner", (request, server) -> {
                    JsonArray results = new JsonArray();
                    for (JsonElement e : data(server).getAsJsonArray("lives")) {
                        results.add(info(e.getAsJsonObject()));
                    }
                    JsonObject out = new JsonObject();
                    out.add("results", results);
                    return Response.ok(out);
                })
                .on("/live/api/live/getStaticLiveInfo", (request, server) -> {
                    JsonObject live = find(request, server);
                    return live != null ? Response.ok(staticInfo(request, server, live))
                            : Response.error(404, "NOTFOUND", "no live " + request.param("liveId"));
                })
                .on("/live/api/live/joinLive", (request, server) -> join(request, server, 1))
                .on("/live/api/live/leaveLive", (request, server) -> join(request, server, -1))
                .on("/live/api/live/heartBeat", (request, server) -> {
                    if (find(request, server) == null) {
                        return Response.error(404, "NOTFOUND", "no live " + request.param("liveId"));
                    }
                    JsonObject out = new JsonObject();
                    out.addProperty("nextTimeout", 30);
                    return Response.ok(out);
                })
                .on("/live/api/live/listLiveViewer", (request, server) -> {
                    request.required("liveId");
                    JsonObject out = new JsonObject();
                    out.add("results", new JsonArray());
                    return Response.ok(out);
                })
                .on("/live/api/live/getStreamStatus", (request, server) -> {
                    request.required("liveId");
                    JsonObject out = new JsonObject();
                    out.addProperty("accumulate_down", 0);
                    out.addProperty("threshold", 3);
                    return Response.ok(out);
                });
    }

    private static JsonObject data(LocalServer server) {
        return server.data("live/lives.json").getAsJsonObject();
    }

    private static JsonObject find(Request request, LocalServer server) {
        long id = Long.parseLong(request.required("liveId"));
        for (JsonElement e : data(server).getAsJsonArray("lives")) {
            if (e.getAsJsonObject().get("liveId").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static long startMs(JsonObject live) {
        return System.currentTimeMillis() - TimeUnit.HOURS.toMillis(live.get("startHoursAgo").getAsLong());
    }

    private static String utc(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }

    private static long parseUtc(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("not a UTC time: " + text);
        }
    }

    /** A show as GetLiveInfoResponse: its times as UTC texts, its static info left out. */
    private static JsonObject info(JsonObject live) {
        JsonObject out = live.deepCopy();
        out.remove("static");
        long start = startMs(live);
        out.remove("startHoursAgo");
        out.addProperty("startTime", utc(start));
        if (out.has("lengthMinutes")) {
            long length = TimeUnit.MINUTES.toMillis(out.remove("lengthMinutes").getAsLong());
            out.addProperty("endTime", utc(start + length));
            out.addProperty("duration", length);
        }
        return out;
    }

    /**
     * The shows in the states asked (status, comma-separated) that start between startDate and
     * endDate (UTC texts; an empty one leaves that side open), kept to liveIds when given, soonest
     * first when asc, else latest first; the page from offset of limit shows, with the total.
     */
    private static Response listLive(Request request, LocalServer server) {
        Set<String> statuses = new HashSet<>(Arrays.asList(request.param("status", "").split(",")));
        statuses.remove("");
        Set<String> ids = new HashSet<>(Arrays.asList(request.param("liveIds", "").split(",")));
        ids.remove("");
        String startDate = request.param("startDate", "");
        String endDate = request.param("endDate", "");
        long from;
        long to;
        try {
            from = startDate.isEmpty() ? Long.MIN_VALUE : parseUtc(startDate);
            to = endDate.isEmpty() ? Long.MAX_VALUE : parseUtc(endDate);
        } catch (IllegalArgumentException e) {
            return Response.error(400, "ERROR", e.getMessage());
        }
        int offset = Math.max(0, request.intParam("offset", 0));
        int limit = Math.max(0, request.intParam("limit", 20));
        boolean asc = Boolean.parseBoolean(request.param("asc", "false"));

        List<JsonObject> listed = new ArrayList<>();
        for (JsonElement e : data(server).getAsJsonArray("lives")) {
            JsonObject live = e.getAsJsonObject();
            long start = startMs(live);
            if ((statuses.isEmpty() || statuses.contains(live.get("status").getAsString()))
                    && (ids.isEmpty() || ids.contains(live.get("liveId").getAsString()))
                    && start >= from && start <= to) {
                listed.add(live);
            }
        }
        listed.sort((a, b) -> asc ? Long.compare(startMs(a), startMs(b)) : Long.compare(startMs(b), startMs(a)));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(listed.size(), offset + limit); i++) {
            page.add(info(listed.get(i)));
        }
        JsonObject out = new JsonObject();
        out.add("results", page);
        out.addProperty("totalSize", listed.size());
        return Response.ok(out);
    }

    /** A show's static info, with how many of each free, limited gift the viewer (token) may still send it. */
    private static JsonObject staticInfo(Request request, LocalServer server, JsonObject live) {
        JsonObject out = live.getAsJsonObject("static").deepCopy();
        Long userId = CommunityEndpoints.userOfToken(request.param("token"));
        JsonArray remains = new JsonArray();
        for (JsonElement e : data(server).getAsJsonArray("gifts")) {
            JsonObject gift = e.getAsJsonObject();
            if (gift.get("cost").getAsLong() == 0 && gift.get("limit").getAsInt() > 0) {
                JsonObject remain = new JsonObject();
                remain.addProperty("id", gift.get("id").getAsLong());
                remain.addProperty("remain", gift.get("limit").getAsInt()
                        - FREE_SENT.getOrDefault(live.get("liveId") + "/" + userId + "/" + gift.get("id"), 0));
                remains.add(remain);
            }
        }
        out.add("remainGifts", remains);
        return out;
    }

    /**
     * A viewer sends a show on air one gift, paid from their coins on the community server (the
     * gift's cost); 420 when they have too few. Answers the coins left.
     */
    private static Response sendGift(Request request, LocalServer server) {
        JsonObject live = find(request, server);
        if (live == null) {
            return Response.error(404, "NOTFOUND", "no live " + request.param("liveId"));
        }
        long giftId = Long.parseLong(request.required("giftId"));
        // Each request sends one gift; amount is its place in the viewer's run of taps (1, 2, 3...).
        request.required("amount");
        for (JsonElement e : data(server).getAsJsonArray("gifts")) {
            JsonObject gift = e.getAsJsonObject();
            if (gift.get("id").getAsLong() == giftId) {
                if (gift.get("cost").getAsLong() == 0 && gift.get("limit").getAsInt() > 0) {
                    return sendFree(request, server, live, gift);
                }
                long left = CommunityEndpoints.pay(server, request.required("token"), gift.get("cost").getAsLong(),
                        "Sent a " + gift.get("singularName").getAsString());
                if (left < 0) {
                    return Response.error(420, "ERROR", "not enough coins");
                }
                JsonObject out = new JsonObject();
                out.addProperty("remain", left);
                return Response.ok(out);
            }
        }
        return Response.error(404, "NOTFOUND", "no gift " + giftId);
    }

    /** A free gift costs no coins; past its limit for the viewer and show it is refused (400). */
    private static Response sendFree(Request request, LocalServer server, JsonObject live, JsonObject gift) {
        long left = CommunityEndpoints.pay(server, request.required("token"), 0, null);
        String key = live.get("liveId") + "/" + CommunityEndpoints.userOfToken(request.required("token")) + "/" + gift.get("id");
        synchronized (FREE_SENT) {
            int sent = FREE_SENT.getOrDefault(key, 0);
            if (sent >= gift.get("limit").getAsInt()) {
                return Response.error(400, "ERROR", "free gift limit reached");
            }
            FREE_SENT.put(key, sent + 1);
        }
        JsonObject out = new JsonObject();
        out.addProperty("remain", left);
        return Response.ok(out);
    }

    /** Joining (+1) or leaving (-1) a show that is on; joining gives its stream and message offsets. */
    private static Response join(Request request, LocalServer server, int step) {
        JsonObject live = find(request, server);
        if (live == null) {
            return Response.error(404, "NOTFOUND", "no live " + request.param("liveId"));
        }
        String status = live.get("status").getAsString();
        if (!"Started".equals(status) && !"Paused".equals(status)) {
            return Response.error(400, "ERROR", "live " + request.param("liveId") + " is " + status);
        }
        JsonObject out = new JsonObject();
        if (step > 0) {
            out.addProperty("pullUrl", live.get("pullUrl").getAsString());
            JsonObject offsets = new JsonObject();
            offsets.addProperty("hi", 0);
            offsets.addProperty("me", 0);
            offsets.addProperty("lo", 0);
            offsets.addProperty("totalHearts", live.has("totalHearts") ? live.get("totalHearts").getAsLong() : 0);
            out.add("msgOffset", offsets);
        }
        return Response.ok(out);
    }
}
