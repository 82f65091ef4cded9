// Part of the local stand-in for the app's content server (stubs/server): the one-on-one
// consultation ("do") server the DoNetwork* classes talk to, under /bc/do (beside the community server): its init answer (settings
// and the URL of each request), whether a user is a beauty advisor (BA), the brands a country can
// call with their service hours, the server clock, its page texts and new call ids (and guests' accounts), from
// data/community/do.json.
package localserver.endpoints;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

public final class DoServerEndpoints implements Endpoints {
    private static final String[] REQUESTS = {"isBA", "listBrands", "getBrandInfo", "getServiceHours", "getServerTime", "getServerTexts", "getCallId", "isClientExist", "getStats", "listCalledBA", "listProducts", "createCall", "preJoinCall", "getCallStatus", "leaveCall", "listCustomers", "listCallHistory", "online", "offline", "sendMessage", "getUploadUrl", "bindGuestCall"};
    /**
     * The calls made (call id -> brand id, the caller signed in with the token sent (userId) or a guest's token
     * (guestToken), call and join tokens, when offered, status: waiting for a BA, accepted by one (baUserId), ended,
     * with its length),
     * kept by this server instance.
     */
    private static final java.util.Map<String, JsonObject> CALLS = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * The messages sent in each call (call id -> its message files, one a message, in the order they came):
     * file n is what a side reads at its msgDownloadUrl/hi/(its first offset + n).
     */
    private static final java.util.Map<String, java.util.List<JsonObject>> MESSAGES = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Each side counts the call's messages from its own offset: the caller from 0, the BA from this. Both
     * sides of a test call run in one process, where the messenger keeps one download file per offset.
     */
    private static final long BA_OFFSET = 1_000_000L;
    /** The files uploaded (a call's recording...) by path, kept by this server instance. */
    private static final java.util.Map<String, byte[]> FILES = new java.util.concurrent.ConcurrentHashMap<>();
    private final AtomicLong nextCall = new AtomicLong(9000);
    private final AtomicLong nextGuest = new AtomicLong(80000);
    /** The BAs taking calls now (user id -> the push token of the device they went online on), kept by this server instance. */
    private static final java.util.Map<Long, String> ONLINE = new java.util.concurrent.ConcurrentHashMap<>();

    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/bc/do/api/init", DoServerEndpoints::init)
                .on("/bc/do/api/isBA", DoServerEndpoints::isBA)
                .on("/bc/do/api/listBrands", DoServerEndpoints::listBrands)
                .on("/bc/do/api/getBrandInfo", DoServerEndpoints::brandInfo)
                .on("/bc/do/api/getServiceHours", DoServerEndpoints::serviceHours)
                .on("/bc/do/api/getServerTime", (request, server) -> {
                    JsonObject out = new JsonObject();
                    out.addProperty("time", System.currentTimeMillis());
                    return Response.ok(out);
                })
                .on("/bc/do/api/getServerTexts", DoServerEndpoints::texts)
                .on("/bc/do/api/getCallId", (request, server) -> {
                    JsonObject out = new JsonObject();
                    out.addProperty("callId", String.valueOf(nextCall.incrementAndGet()));
                    out.addProperty("guestToken", UUID.randomUUID().toString());
                    // the account the service gives a caller who is not signed in: a new one each time
                    long guest = nextGuest.incrementAndGet();
                    out.addProperty("guestId", guest);
                    out.addProperty("guestAccountId", guest);
                    return Response.ok(out);
                })
                .on("/bc/do/api/isClientExist", DoServerEndpoints::waitingClients)
                .on("/bc/do/api/online", (request, server) -> {
                    long ba = signedInBA(request, server);
                    ONLINE.put(ba, request.param("pushToken", ""));
                    JsonObject out = new JsonObject();
                    out.addProperty("isOnline", true);
                    out.addProperty("pollingInterval", 1);
                    return Response.ok(out);
                })
                .on("/bc/do/api/offline", (request, server) -> {
                    ONLINE.remove(signedInBA(request, server));
                    return Response.ok(new JsonObject());
                })
                .on("/bc/do/api/listCustomers", DoServerEndpoints::customers)
                .on("/bc/do/api/listCallHistory", DoServerEndpoints::callHistory)
                .on("/bc/do/api/createCall", DoServerEndpoints::createCall)
                .on("/bc/do/api/preJoinCall", DoServerEndpoints::preJoinCall)
                .on("/bc/do/api/getCallStatus", DoServerEndpoints::callStatus)
                .on("/bc/do/api/leaveCall", DoServerEndpoints::leaveCall)
                .on("/bc/do/api/sendMessage", DoServerEndpoints::sendMessage)
                .on("/bc/do/api/bindGuestCall", DoServerEndpoints::bindGuestCall)
                .on("/bc/do/msg/*", DoServerEndpoints::messageFile)
                .on("/bc/do/api/getUploadUrl", DoServerEndpoints::uploadUrl)
                // PUT keeps the file at an upload URL, GET serves it
                .on("/bc/do/file/*", (request, server) -> {
                    if ("PUT".equals(request.method)) {
                        FILES.put(request.path, request.body);
                        return Response.ok(new JsonObject());
                    }
                    byte[] data = FILES.get(request.path);
                    return data != null ? Response.bytes("application/octet-stream", data) : Response.error(404, "NOT_FOUND", "no file");
                })
                // a brand's products for the call (its info and productObjects, none when do.json lists none: Glow Brand has two SKUs of the store's catalog)
                .on("/bc/do/api/listProducts", (request, server) -> {
                    JsonObject brand = brand(server, Long.parseLong(request.required("id")));
                    JsonObject products = new JsonObject();
                    products.add("info", brand.get("info"));
                    products.add("productObjects", brand.has("productObjects") ? brand.get("productObjects") : new JsonObject());
                    JsonArray results = new JsonArray();
                    results.add(products);
                    JsonObject out = new JsonObject();
                    out.add("result", results);
                    return Response.ok(out);
                })
                // the calls the user made or took (do.json's and those made here) and their length
                .on("/bc/do/api/getStats", (request, server) -> {
                    long userId = Long.parseLong(request.required("userId"));
                    long count = 0;
                    long length = 0;
                    for (JsonElement element : pastCalls(server)) {
                        JsonObject call = element.getAsJsonObject();
                        if (call.get("userId").getAsLong() == userId || call.get("baUserId").getAsLong() == userId) {
                            count++;
                            length += call.has("callLength") ? call.get("callLength").getAsLong() : 0;
                        }
                    }
                    JsonObject stats = new JsonObject();
                    stats.addProperty("callCount", count);
                    stats.addProperty("callLength", length);
                    stats.addProperty("ratingTotal", 0);
                    stats.addProperty("ratingCount", 0);
                    JsonObject out = new JsonObject();
                    out.add("result", stats);
                    return Response.ok(out);
                })
                .on("/bc/do/api/listCalledBA", DoServerEndpoints::calledBAs);
    }

    /**
     * The caller's call (an id getCallId gave) now waits for a BA of the brand; the caller gets its call token.
     * The caller is the user signed in with the token sent; a guest's call is kept under the guest token getCallId gave.
     */
    private static Response createCall(Request request, LocalServer server) {
        String callId = request.required("callId");
        JsonObject call = new JsonObject();
        call.addProperty("callId", callId);
        call.addProperty("userId", CommunityEndpoints.userOfToken(request.param("token")));
        if (Boolean.parseBoolean(request.param("guest", "false"))) {
            call.addProperty("guestToken", request.required("token"));
        }
        call.addProperty("consultId", request.required("brandId"));
        call.addProperty("callToken", UUID.randomUUID().toString());
        call.addProperty("joinToken", UUID.randomUUID().toString());
        call.addProperty("brandId", Long.parseLong(request.required("brandId")));
        call.addProperty("offeredAt", System.currentTimeMillis());
        call.addProperty("status", "waiting");
        CALLS.put(callId, call);
        return Response.ok(roomOf(call, "callToken", server));
    }

    /** A BA answers a waiting call with the join token the waiting list gave: the call is accepted. */
    private static Response preJoinCall(Request request, LocalServer server) {
        JsonObject call = CALLS.get(request.required("callId"));
        if (call == null || !call.get("joinToken").getAsString().equals(request.required("joinToken"))) {
            return Response.error(404, "NOT_FOUND", "no such call");
        }
        long ba = signedInBA(request, server);
        synchronized (call) {
            if (!"waiting".equals(call.get("status").getAsString())) {
                return Response.error(409, "CALL_TAKEN", "the call is " + call.get("status").getAsString());
            }
            call.addProperty("status", "accepted");
            call.addProperty("acceptedAt", System.currentTimeMillis());
            call.addProperty("baUserId", ba);
        }
        return Response.ok(roomOf(call, "joinToken", server));
    }

    /** What a side needs to join the call's room: the room is the call, its token is the side's. */
    private static JsonObject roomOf(JsonObject call, String token, LocalServer server) {
        JsonObject out = new JsonObject();
        out.add("callId", call.get("callId"));
        out.add(token, call.get(token));
        JsonArray profiles = new JsonArray();
        profiles.add(0);
        out.add("peerId", profiles);
        out.addProperty("serverUrl", server.baseUrl() + "/bc/do/rtc");
        out.addProperty("iceServers", 0);
        // where the side reads the call's messages: from the first one
        boolean ba = "joinToken".equals(token);
        out.addProperty("msgDownloadUrl", server.baseUrl() + "/bc/do/msg/" + call.get("callId").getAsString() + (ba ? "/ba" : "/caller"));
        JsonObject offset = new JsonObject();
        offset.addProperty("hi", ba ? BA_OFFSET : 0);
        offset.addProperty("lo", 0);
        out.add("msgOffset", offset);
        return out;
    }

    /**
     * Where a file (fileName, of a fileType and contentType) goes: a PUT to uploadUrl keeps it and
     * downloadUrl serves it. A token sent must be a signed-in user's or a side's of a call.
     */
    private static Response uploadUrl(Request request, LocalServer server) {
        String token = request.param("token", "");
        if (!token.isEmpty() && CommunityEndpoints.userOfToken(token) == null && CALLS.values().stream()
                .noneMatch(call -> token.equals(call.get("callToken").getAsString()) || token.equals(call.get("joinToken").getAsString()))) {
            return Response.error(401, "ERROR", "invalid token");
        }
        request.required("fileType");
        request.required("contentType");
        String fileId = UUID.randomUUID().toString();
        String url = server.baseUrl() + "/bc/do/file/" + fileId + "/" + request.required("fileName");
        JsonObject result = new JsonObject();
        result.addProperty("fileId", fileId);
        result.addProperty("uploadUrl", url);
        result.addProperty("downloadUrl", url);
        JsonObject out = new JsonObject();
        out.add("result", result);
        return Response.ok(out);
    }

    /** The call of that id whose call or join token is given, or null. */
    private static JsonObject callOf(Request request) {
        JsonObject call = CALLS.get(request.required("callId"));
        String token = request.required("callToken");
        return call != null && (token.equals(call.get("callToken").getAsString()) || token.equals(call.get("joinToken").getAsString())) ? call : null;
    }

    /** A side of the call sends a message (its type and JSON): it becomes the call's next message file. */
    private static Response sendMessage(Request request, LocalServer server) {
        JsonObject call = callOf(request);
        if (call == null) {
            return Response.error(404, "NOT_FOUND", "no such call");
        }
        JsonObject message = new JsonObject();
        message.addProperty("userId", Long.parseLong(request.required("userId")));
        message.addProperty("type", request.required("type"));
        message.addProperty("message", request.required("message"));
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject file = new JsonObject();
        file.addProperty("timestamp", System.currentTimeMillis());
        file.add("message", messages);
        MESSAGES.computeIfAbsent(call.get("callId").getAsString(), id -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(file);
        return Response.ok(new JsonObject());
    }

    /**
     * The call's message file at msgDownloadUrl/{priority}/{offset} (msgDownloadUrl is the call's URL and the
     * side, caller or ba); 404 until that many were sent (the side asks again).
     */
    private static Response messageFile(Request request, LocalServer server) {
        String[] parts = request.path.substring("/bc/do/msg/".length()).split("/");
        java.util.List<JsonObject> files = MESSAGES.get(parts[0]);
        long offset = parts.length == 4 && "hi".equals(parts[2]) && parts[3].matches("\\d{1,12}")
                ? Long.parseLong(parts[3]) - ("ba".equals(parts[1]) ? BA_OFFSET : 0) : -1;
        if (files == null || offset < 0 || offset >= files.size()) {
            return Response.error(404, "NOT_FOUND", "no message " + request.path);
        }
        return Response.json(200, files.get((int) offset));
    }

    /** Where the call stands: waiting, accepted (by the BA baUserId, baInfo) or ended. */
    private static Response callStatus(Request request, LocalServer server) {
        JsonObject call = callOf(request);
        if (call == null) {
            return Response.error(404, "NOT_FOUND", "no such call");
        }
        JsonObject out = new JsonObject();
        out.add("status", call.get("status"));
        out.add("baUserId", call.get("baUserId"));
        if (call.has("baUserId")) {
            out.add("baInfo", baInfo(server, call.get("baUserId").getAsLong(), call.get("brandId").getAsLong()));
        }
        return Response.ok(out);
    }

    /** A guest's call (callId, made with guestToken) becomes the call of the user signed in with the token sent. */
    private static Response bindGuestCall(Request request, LocalServer server) {
        JsonObject call = CALLS.get(request.required("callId"));
        Long user = CommunityEndpoints.userOfToken(request.required("token"));
        if (user == null || call == null || !call.has("guestToken") || !call.get("guestToken").getAsString().equals(request.required("guestToken"))) {
            return Response.error(401, "ERROR", "invalid token");
        }
        synchronized (call) {
            call.addProperty("userId", user);
        }
        return Response.ok(new JsonObject());
    }

    /**
     * A side leaves: the call ends for both, with its length from the answer (0 if never answered) and the
     * products the side sent (a JSON of what was shown in it) as the call's productInfo.
     */
    private static Response leaveCall(Request request, LocalServer server) {
        JsonObject call = callOf(request);
        if (call == null) {
            return Response.error(404, "NOT_FOUND", "no such call");
        }
        synchronized (call) {
            if (!"ended".equals(call.get("status").getAsString())) {
                call.addProperty("callLength", call.has("acceptedAt") ? System.currentTimeMillis() - call.get("acceptedAt").getAsLong() : 0);
                call.addProperty("status", "ended");
                if (!request.param("products", "").isEmpty()) {
                    call.add("productInfo", com.google.gson.JsonParser.parseString(request.param("products")));
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("callLength", call.get("callLength"));
        return Response.ok(out);
    }

    /** The calls waiting for the brands asked (brandId, repeated), with how long each waited; poll again in a second. */
    private static Response waitingClients(Request request, LocalServer server) {
        java.util.List<String> brands = request.list("brandId");
        JsonArray clients = new JsonArray();
        for (JsonObject call : CALLS.values()) {
            if (brands.contains(call.get("brandId").getAsString()) && "waiting".equals(call.get("status").getAsString())) {
                JsonObject client = new JsonObject();
                client.add("callId", call.get("callId"));
                client.add("consultId", call.get("consultId"));
                client.add("joinToken", call.get("joinToken"));
                client.addProperty("waitingTime", System.currentTimeMillis() - call.get("offeredAt").getAsLong());
                clients.add(client);
            }
        }
        JsonObject out = new JsonObject();
        out.add("clients", clients);
        out.addProperty("pollingInterval", 1);
        return Response.ok(out);
    }

    /**
     * The past calls (a customer's call a BA took): do.json's "calls", each at now less its daysAgo, and the
     * calls made here that a BA accepted, by a signed-in caller, at the time they were offered.
     */
    private static JsonArray pastCalls(LocalServer server) {
        JsonArray calls = new JsonArray();
        for (JsonElement element : data(server).getAsJsonArray("calls")) {
            JsonObject call = element.getAsJsonObject().deepCopy();
            call.addProperty("timestamp", System.currentTimeMillis() - call.get("daysAgo").getAsLong() * 24 * 3600 * 1000);
            calls.add(call);
        }
        for (JsonObject made : CALLS.values()) {
            synchronized (made) {
                if (made.has("baUserId") && !made.get("userId").isJsonNull()) {
                    JsonObject call = new JsonObject();
                    call.add("id", made.get("callId"));
                    for (String name : new String[]{"baUserId", "userId", "brandId", "callLength"}) {
                        if (made.has(name)) {
                            call.add(name, made.get(name));
                        }
                    }
                    call.add("timestamp", made.get("offeredAt"));
                    call.add("productInfo", made.has("productInfo") ? made.get("productInfo") : JsonNull.INSTANCE);
                    calls.add(call);
                }
            }
        }
        return calls;
    }

    /** Back to do.json's calls only, no BA taking calls (with the community server's reset). */
    static void reset() {
        CALLS.clear();
        ONLINE.clear();
    }

    private static long longParam(Request request, String name) {
        String value = request.param(name);
        return value == null || value.isEmpty() || "null".equals(value) ? -1 : Long.parseLong(value);
    }

    /** The customers who called the BA (baId, a user id), newest call first, a page (limit, after the customer id lastId) at a time. */
    private static Response customers(Request request, LocalServer server) {
        long baId = Long.parseLong(request.required("baId"));
        long lastId = longParam(request, "lastId");
        int limit = request.intParam("limit", 10);
        java.util.Map<Long, JsonObject> byUser = new java.util.LinkedHashMap<>();
        for (JsonElement element : pastCalls(server)) {
            JsonObject call = element.getAsJsonObject();
            long userId = call.get("userId").getAsLong();
            long time = call.get("timestamp").getAsLong();
            if (call.get("baUserId").getAsLong() == baId && (!byUser.containsKey(userId) || byUser.get(userId).get("lastCallTime").getAsLong() < time)) {
                JsonObject customer = new JsonObject();
                customer.addProperty("id", userId);
                customer.addProperty("userId", userId);
                customer.add("userInfo", profile(server, userId));
                customer.addProperty("lastCallTime", time);
                byUser.put(userId, customer);
            }
        }
        java.util.List<JsonObject> sorted = new java.util.ArrayList<>(byUser.values());
        sorted.sort((a, b) -> Long.compare(b.get("lastCallTime").getAsLong(), a.get("lastCallTime").getAsLong()));
        int from = 0;
        for (int i = 0; i < sorted.size(); i++) {
            if (sorted.get(i).get("id").getAsLong() == lastId) {
                from = i + 1;
            }
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(sorted.size(), from + limit); i++) {
            page.add(sorted.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("result", page);
        if (from + limit < sorted.size()) {
            out.add("nextId", sorted.get(from + limit - 1).get("id"));
        }
        return Response.ok(out);
    }

    /** The BAs the user (userId, or the one signed in with token) called in do.json's past calls, the latest called first. */
    private static Response calledBAs(Request request, LocalServer server) {
        String userId = request.param("userId");
        Long user = userId != null && !userId.isEmpty() ? Long.valueOf(userId) : CommunityEndpoints.userOfToken(request.required("token"));
        if (user == null) {
            return Response.error(401, "ERROR", "invalid token");
        }
        java.util.Map<Long, Long> lastCall = new java.util.HashMap<>();
        java.util.Map<Long, Long> brandOf = new java.util.HashMap<>();
        for (JsonElement element : pastCalls(server)) {
            JsonObject call = element.getAsJsonObject();
            long ba = call.get("baUserId").getAsLong();
            if (call.get("userId").getAsLong() == user.longValue() && lastCall.getOrDefault(ba, 0L) < call.get("timestamp").getAsLong()) {
                lastCall.put(ba, call.get("timestamp").getAsLong());
                brandOf.put(ba, call.get("brandId").getAsLong());
            }
        }
        java.util.List<Long> bas = new java.util.ArrayList<>(lastCall.keySet());
        bas.sort((a, b) -> Long.compare(lastCall.get(b), lastCall.get(a)));
        JsonArray result = new JsonArray();
        for (int i = 0; i < Math.min(bas.size(), request.intParam("limit", 20)); i++) {
            result.add(baInfo(server, bas.get(i), brandOf.get(bas.get(i))));
        }
        JsonObject out = new JsonObject();
        out.add("result", result);
        return Response.ok(out);
    }

    /** A BA of the brand as the app shows one (DoNetworkUser.BAInfo): her profile, her brand, whether she takes calls. */
    private static JsonObject baInfo(LocalServer server, long ba, long brandId) {
        JsonObject info = new JsonObject();
        info.addProperty("id", ba);
        info.add("userInfo", profile(server, ba));
        info.add("brandInfo", brand(server, brandId).get("info"));
        info.addProperty("isOnline", ONLINE.containsKey(ba));
        return info;
    }

    /** A community user (users.json or an account made) as the do server shows them. */
    private static JsonObject profile(LocalServer server, long userId) {
        for (JsonElement element : CommunityEndpoints.users(server)) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("id").getAsLong() == userId) {
                JsonObject profile = new JsonObject();
                profile.addProperty("id", userId);
                profile.addProperty("userId", userId);
                profile.add("displayName", user.get("displayName"));
                return profile;
            }
        }
        throw new Response.Failure(Response.error(404, "ERROR", "no user " + userId));
    }

    /**
     * The calls between the user and the other side ("page" carries its user id): as a BA
     * (role BA) with that customer, or as a customer (role USER) with that BA; newest first, a
     * page (limit) after the cursor (an index), with the next page's cursor as nextToken.
     */
    private static Response callHistory(Request request, LocalServer server) {
        long userId = Long.parseLong(request.required("userId"));
        boolean asBA = "BA".equals(request.required("role"));
        long other = Long.parseLong(request.required("page"));
        long cursor = longParam(request, "cursor");
        int limit = request.intParam("limit", 10);
        java.util.List<JsonObject> calls = new java.util.ArrayList<>();
        for (JsonElement element : pastCalls(server)) {
            JsonObject call = element.getAsJsonObject();
            long ba = call.get("baUserId").getAsLong();
            long customer = call.get("userId").getAsLong();
            if (asBA ? ba == userId && customer == other : customer == userId && ba == other) {
                JsonObject history = new JsonObject();
                history.add("id", call.get("id"));
                history.add("timestamp", call.get("timestamp"));
                history.add("productInfo", call.get("productInfo"));
                calls.add(history);
            }
        }
        calls.sort((a, b) -> Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong()));
        int from = cursor < 0 ? 0 : (int) cursor;
        JsonArray histories = new JsonArray();
        for (int i = from; i < Math.min(calls.size(), from + limit); i++) {
            histories.add(calls.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("histories", histories);
        if (from + limit < calls.size()) {
            out.addProperty("nextToken", from + limit);
        }
        return Response.ok(out);
    }

    /**
     * do.json; a brand with "opensInHours" is open one minute a day, that many hours from now (UTC),
     * so it is out of its service hours whenever it is asked.
     */
    private static JsonObject data(LocalServer server) {
        JsonObject data = server.data("community/do.json").getAsJsonObject();
        for (JsonElement element : data.getAsJsonArray("brands")) {
            JsonObject brand = element.getAsJsonObject();
            if (brand.has("opensInHours")) {
                java.time.ZonedDateTime opens = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).plusHours(brand.get("opensInHours").getAsLong());
                for (JsonElement hours : brand.getAsJsonObject("serviceHours").getAsJsonArray("normalServiceHours")) {
                    for (String end : new String[]{"start", "end"}) {
                        hours.getAsJsonObject().addProperty(end + "Hour", opens.getHour());
                        hours.getAsJsonObject().addProperty(end + "Minute", opens.getMinute());
                    }
                }
            }
        }
        return data;
    }

    /** The settings and, under "api", the URL of each request this server answers. */
    private static Response init(Request request, LocalServer server) {
        JsonObject data = data(server);
        JsonObject out = new JsonObject();
        out.add("misc", data.get("misc"));
        out.add("enableConsult", data.get("enableConsult"));
        JsonObject api = new JsonObject();
        for (String name : REQUESTS) {
            api.addProperty(name, server.baseUrl() + "/bc/do/api/" + name);
        }
        out.add("api", api);
        return Response.ok(out);
    }

    /** The BA signed in with the request's token (401 when no one is, 404 when they are no BA). */
    private static long signedInBA(Request request, LocalServer server) {
        Long user = CommunityEndpoints.userOfToken(request.required("token"));
        if (user == null) {
            throw new Response.Failure(Response.error(401, "ERROR", "invalid token"));
        }
        for (JsonElement ba : data(server).getAsJsonArray("bas")) {
            if (ba.getAsJsonObject().get("userId").getAsLong() == user) {
                return user;
            }
        }
        throw new Response.Failure(Response.error(404, "ERROR", "not a BA"));
    }

    /** The user's BA record in "result", or null when the user is not a BA. */
    private static Response isBA(Request request, LocalServer server) {
        long userId = Long.parseLong(request.required("userId"));
        JsonObject out = new JsonObject();
        out.add("result", JsonNull.INSTANCE);
        for (JsonElement ba : data(server).getAsJsonArray("bas")) {
            JsonObject record = ba.getAsJsonObject();
            if (record.get("userId").getAsLong() == userId) {
                JsonObject result = record.deepCopy();
                JsonArray brandIds = new JsonArray();
                brandIds.add(record.get("brandId"));
                result.add("brandIds", brandIds);
                result.add("brand", brand(server, record.get("brandId").getAsLong()).get("info"));
                // whether the BA takes calls now (and on which device), and their brand's service hours (a JSON text)
                result.addProperty("isActive", ONLINE.containsKey(userId));
                result.addProperty("isOnline", ONLINE.containsKey(userId));
                result.addProperty("pushToken", ONLINE.get(userId));
                JsonObject brand = brand(server, record.get("brandId").getAsLong());
                result.addProperty("serviceHours", brand.get("serviceHours").toString());
                result.add("serviceHourText", brand.get("serviceHourText"));
                out.add("result", result);
            }
        }
        return Response.ok(out);
    }

    private static JsonObject brand(LocalServer server, long id) {
        for (JsonElement brand : data(server).getAsJsonArray("brands")) {
            if (brand.getAsJsonObject().get("id").getAsLong() == id) {
                return brand.getAsJsonObject();
            }
        }
        throw new Response.Failure(Response.error(404, "ERROR", "no brand " + id));
    }

    /** The brands of the country (a page of them) and its default one. */
    private static Response listBrands(Request request, LocalServer server) {
        String country = request.param("country", "US");
        int offset = request.intParam("offset", 0);
        int limit = request.intParam("limit", 20);
        JsonArray matching = new JsonArray();
        JsonObject defaultBrand = null;
        for (JsonElement element : data(server).getAsJsonArray("brands")) {
            JsonObject brand = element.getAsJsonObject();
            for (JsonElement code : brand.getAsJsonArray("countries")) {
                if (code.getAsString().equalsIgnoreCase(country)) {
                    matching.add(brand);
                    if (brand.has("isDefault") && brand.get("isDefault").getAsBoolean()) {
                        defaultBrand = brand;
                    }
                }
            }
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(matching.size(), offset + limit); i++) {
            page.add(matching.get(i));
        }
        JsonObject out = new JsonObject();
        out.addProperty("count", matching.size());
        out.add("brands", page);
        out.add("defaultBrand", defaultBrand);
        return Response.ok(out);
    }

    /** A brand by id in "result"; by country, the country's default brand itself. */
    private static Response brandInfo(Request request, LocalServer server) {
        String id = request.param("brandId");
        if (id != null) {
            JsonObject out = new JsonObject();
            out.add("result", brand(server, Long.parseLong(id)));
            return Response.ok(out);
        }
        JsonObject listed = (JsonObject) Response.GSON.fromJson(new String(listBrands(request, server).body, java.nio.charset.StandardCharsets.UTF_8), JsonObject.class);
        if (!listed.has("defaultBrand") || listed.get("defaultBrand").isJsonNull()) {
            return Response.error(404, "ERROR", "no brand for the country");
        }
        return Response.ok(listed.getAsJsonObject("defaultBrand"));
    }

    private static Response serviceHours(Request request, LocalServer server) {
        JsonArray results = new JsonArray();
        results.add(brand(server, Long.parseLong(request.required("brandId"))));
        JsonObject out = new JsonObject();
        out.add("brandResults", results);
        return Response.ok(out);
    }

    /** The asked texts (key) in the locale's language, falling back to en-US. */
    private static Response texts(Request request, LocalServer server) {
        JsonObject all = data(server).getAsJsonObject("texts");
        String locale = request.param("locale", "en-US");
        JsonObject texts = new JsonObject();
        for (String key : request.list("key")) {
            if (all.has(key)) {
                JsonObject byLocale = all.getAsJsonObject(key);
                texts.add(key, byLocale.has(locale) ? byLocale.get(locale) : byLocale.get("en-US"));
            }
        }
        JsonObject out = new JsonObject();
        out.add("texts", texts);
        return Response.ok(out);
    }
}
