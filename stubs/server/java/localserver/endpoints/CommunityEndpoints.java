// Part of the local stand-in for the app's content server (stubs/server): the beauty-circle
// (community) server under /bc: its init answer (which endpoints exist), sign-in and sign-out,
// user info and lists, follows, and upload URLs, from data/community/. Who is signed in and who
// follows whom live in this server instance, so a follow is seen by the next user-info request.
package localserver.endpoints;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

public final class CommunityEndpoints implements Endpoints {
    /** Account token to user id. */
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    /** User id to the ids they follow. */
    private final Map<Long, Set<Long>> follows = new ConcurrentHashMap<>();
    /** Uploaded files by path. */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/bc/api/init", (request, server) -> Response.json(200, server.data("community/init.json")))
                .on("/bc/api/misc/getServerTime", (request, server) -> {
                    JsonObject out = new JsonObject();
                    out.addProperty("serverTime", System.currentTimeMillis());
                    return Response.ok(out);
                })
                .on("/bc/api/user/signIn", this::signIn)
                .on("/bc/api/user/signOut", (request, server) -> {
                    sessions.remove(request.required("token"));
                    return Response.ok(new JsonObject());
                })
                .on("/bc/api/user/userInfo", this::userInfo)
                .on("/bc/api/user/getUsrInfos", this::userInfos)
                .on("/bc/api/user/listByType", this::listByType)
                .on("/bc/api/user/followUser", (request, server) -> follow(request, server, true))
                .on("/bc/api/user/unfollowUser", (request, server) -> follow(request, server, false))
                .on("/bc/api/file/getUploadUrl", this::uploadUrls)
                .on("/bc/upload/*", (request, server) -> {
                    if ("PUT".equals(request.method)) {
                        uploads.put(request.path, request.body);
                        return Response.ok(new JsonObject());
                    }
                    byte[] data = uploads.get(request.path);
                    return data != null ? Response.bytes("application/octet-stream", data) : Response.error(404, "ERROR", "no file");
                });
    }

    private static JsonArray users(LocalServer server) {
        return server.data("community/users.json").getAsJsonObject().getAsJsonArray("users");
    }

    private static JsonObject findUser(LocalServer server, long id) {
        for (JsonElement user : users(server)) {
            if (user.getAsJsonObject().get("id").getAsLong() == id) {
                return user.getAsJsonObject();
            }
        }
        throw new Response.Failure(Response.error(404, "ERROR", "no user " + id));
    }

    private long signedInUser(Request request) {
        Long id = sessions.get(request.required("token"));
        if (id == null) {
            throw new Response.Failure(Response.error(401, "ERROR", "invalid token"));
        }
        return id;
    }

    /** The user as others see it (no password), with follow counts and whether viewer follows. */
    private JsonObject view(JsonObject user, Long viewer) {
        JsonObject out = user.deepCopy();
        out.remove("password");
        long id = out.get("id").getAsLong();
        int followers = 0;
        for (Set<Long> followed : follows.values()) {
            followers += followed.contains(id) ? 1 : 0;
        }
        out.addProperty("followerCount", followers);
        out.addProperty("followingCount", follows.getOrDefault(id, new HashSet<>()).size());
        if (viewer != null) {
            out.addProperty("isFollowed", follows.getOrDefault(viewer, new HashSet<>()).contains(id));
        }
        return out;
    }

    /** Needs email and password; a wrong pair is answered 401. */
    private Response signIn(Request request, LocalServer server) {
        String email = request.required("email");
        String password = request.required("password");
        for (JsonElement element : users(server)) {
            JsonObject user = element.getAsJsonObject();
            if (email.equalsIgnoreCase(user.get("email").getAsString()) && password.equals(user.get("password").getAsString())) {
                String token = UUID.randomUUID().toString();
                long id = user.get("id").getAsLong();
                sessions.put(token, id);
                JsonObject out = new JsonObject();
                out.addProperty("token", token);
                out.add("userInfo", view(user, id));
                return Response.ok(out);
            }
        }
        return Response.error(401, "ERROR", "wrong e-mail or password");
    }

    private Response userInfo(Request request, LocalServer server) {
        long id = Long.parseLong(request.required("userId"));
        String viewer = request.param("curUserId");
        return Response.ok(view(findUser(server, id), viewer != null ? Long.valueOf(viewer) : null));
    }

    private Response userInfos(Request request, LocalServer server) {
        JsonObject out = new JsonObject();
        JsonArray results = new JsonArray();
        for (String id : request.list("userIds")) {
            results.add(view(findUser(server, Long.parseLong(id)), null));
        }
        out.add("results", results);
        if (Boolean.parseBoolean(request.param("withOfficial", "false"))) {
            long official = server.data("community/users.json").getAsJsonObject().get("official").getAsLong();
            out.add("official", view(findUser(server, official), null));
        }
        return Response.ok(out);
    }

    /** Users whose type is one of userType, a page (offset, limit) at a time. */
    private Response listByType(Request request, LocalServer server) {
        Set<String> types = new HashSet<>(request.list("userType"));
        String viewer = request.param("curUserId");
        int offset = request.intParam("offset", 0);
        int limit = request.intParam("limit", 20);
        JsonArray matching = new JsonArray();
        for (JsonElement user : users(server)) {
            if (types.contains(user.getAsJsonObject().get("userType").getAsString())) {
                matching.add(view(user.getAsJsonObject(), viewer != null ? Long.valueOf(viewer) : null));
            }
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(matching.size(), offset + limit); i++) {
            page.add(matching.get(i));
        }
        JsonObject out = new JsonObject();
        out.addProperty("totalSize", matching.size());
        out.add("results", page);
        return Response.ok(out);
    }

    /** The signed-in user (by token) follows or stops following targetId. */
    private Response follow(Request request, LocalServer server, boolean follow) {
        long me = signedInUser(request);
        long target = Long.parseLong(request.required("targetId"));
        findUser(server, target);
        if (target == me) {
            return Response.error(400, "ERROR", "cannot follow yourself");
        }
        Set<Long> followed = follows.computeIfAbsent(me, id -> ConcurrentHashMap.newKeySet());
        if (follow) {
            followed.add(target);
        } else {
            followed.remove(target);
        }
        return Response.ok(new JsonObject());
    }

    /** An upload and a download URL under /files/uploads for each file described. */
    private Response uploadUrls(Request request, LocalServer server) {
        signedInUser(request);
        JsonArray results = new JsonArray();
        for (JsonElement file : com.google.gson.JsonParser.parseString(request.required("files")).getAsJsonArray()) {
            JsonObject info = file.getAsJsonObject();
            String name = UUID.randomUUID() + "-" + info.get("fileName").getAsString();
            JsonObject result = new JsonObject();
            result.add("fileName", info.get("fileName"));
            result.add("filePath", info.get("filePath"));
            result.addProperty("upload", server.baseUrl() + "/bc/upload/" + name);
            result.addProperty("download", server.baseUrl() + "/bc/upload/" + name);
            results.add(result);
        }
        JsonObject out = new JsonObject();
        out.add("results", results);
        return Response.ok(out);
    }
}
