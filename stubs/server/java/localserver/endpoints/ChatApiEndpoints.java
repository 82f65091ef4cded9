package localserver.endpoints;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;
import localserver.XmppServer;

/**
 * The chat (U) module's API for a new message (loadApi's apiUrl, /bc/chat/api): the signed-in
 * user's followings and other users as chat friends, chats made with users (a "Dual" chat is the
 * other user's chat address, a "Circle" one its own) and their info, and the chat's photo uploads
 * (/bc/chat/upload). Chats made live in this server instance. Also the signed-in user's chats
 * (group/listGroups, paged by pageIndex), their blocked users, sticker packs and the packs' info (none:
 * blocking and the sticker store are not served), and the official broadcast group (app/info.newInstall, from
 * community/broadcast.json, whose messages the XML lists: none yet, so app/info answers 0).
 */
public final class ChatApiEndpoints implements Endpoints {
    private static final int PAGE_SIZE = 20;
    private final Map<Long, JsonObject> groups = new ConcurrentHashMap<>();
    /** The users in each chat (its owner and members), by group id. */
    private final Map<Long, java.util.Set<Long>> members = new ConcurrentHashMap<>();
    private final AtomicLong nextGroupId = new AtomicLong(7000);
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/bc/chat/api/followship/listFollowings", (request, server) -> {
            long me = signedInUser(request);
            List<Long> followed = new java.util.ArrayList<>(new TreeSet<>(CommunityEndpoints.followedBy(me)));
            int from = (Math.max(1, request.intParam("pageIndex", 1)) - 1) * PAGE_SIZE;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(followed.size(), from + PAGE_SIZE); i++) {
                page.add(friend(server, followed.get(i)));
            }
            return results(page);
        })
                .on("/bc/chat/api/user/listUsers", (request, server) -> {
                    signedInUser(request);
                    JsonArray users = new JsonArray();
                    for (String id : request.list("userId")) {
                        users.add(friend(server, Long.parseLong(id)));
                    }
                    return results(users);
                })
                .on("/bc/chat/api/group/createGroup", this::createGroup)
                .on("/bc/chat/api/group/groupInfo", (request, server) -> {
                    signedInUser(request);
                    JsonObject group = groups.get(Long.parseLong(request.required("groupId")));
                    if (group == null) {
                        return Response.error(404, "ERROR", "no group " + request.param("groupId"));
                    }
                    JsonArray list = new JsonArray();
                    list.add(group);
                    return results(list);
                })
                .on("/bc/chat/api/group/listGroups", (request, server) -> {
                    long me = signedInUser(request);
                    List<JsonObject> mine = new java.util.ArrayList<>();
                    for (Map.Entry<Long, JsonObject> e : groups.entrySet()) {
                        if (members.get(e.getKey()).contains(me)) {
                            mine.add(e.getValue());
                        }
                    }
                    int from = (Math.max(1, request.intParam("pageIndex", 1)) - 1) * PAGE_SIZE;
                    JsonArray page = new JsonArray();
                    for (int i = from; i < Math.min(mine.size(), from + PAGE_SIZE); i++) {
                        page.add(mine.get(i));
                    }
                    return results(page);
                })
                .on("/bc/chat/api/user/listBlockedUsers", (request, server) -> {
                    signedInUser(request);
                    return results(new JsonArray());
                })
                .on("/bc/chat/api/sticker/user.pack.list", (request, server) -> results(new JsonArray()))
                .on("/bc/chat/api/sticker/pack.info", (request, server) -> results(new JsonArray()))
                .on("/bc/chat/api/app/info", (request, server) -> Response.text(200, "0"))
                .on("/bc/chat/api/app/info.newInstall", (request, server) -> {
                    JsonObject group = server.data("community/broadcast.json").getAsJsonObject().getAsJsonObject("group");
                    return Response.text(200, "<messages groupId=\"" + group.get("groupId").getAsLong()
                            + "\" displayName=\"" + group.get("displayName").getAsString() + "\" avatar=\"" + group.get("avatar").getAsString()
                            + "\" cursor=\"0\" from=\"" + group.get("jid").getAsString() + "\"></messages>");
                })
                .on("/bc/chat/upload/*", (request, server) -> {
                    if ("PUT".equals(request.method)) {
                        uploads.put(request.path, request.body);
                        return Response.ok(new JsonObject());
                    }
                    byte[] data = uploads.get(request.path);
                    return data != null ? Response.bytes("application/octet-stream", data) : Response.error(404, "ERROR", "no file");
                });
    }

    /**
     * A chat of the signed-in user with the users named (userId, at least one): "Dual" takes one
     * user, and is that user's chat; "Circle" takes several. The display name, when given, names it.
     */
    private Response createGroup(Request request, LocalServer server) {
        long me = signedInUser(request);
        String type = request.required("groupType");
        List<String> members = request.list("userId");
        if (members.isEmpty() || "Dual".equals(type) && members.size() != 1 || !"Dual".equals(type) && !"Circle".equals(type)) {
            return Response.error(400, "ERROR", "a Dual chat has one other user, a Circle one or more");
        }
        StringBuilder names = new StringBuilder();
        JsonObject first = null;
        for (String member : members) {
            JsonObject user = friend(server, Long.parseLong(member));
            first = first == null ? user : first;
            names.append(names.length() > 0 ? ", " : "").append(user.get("displayName").getAsString());
        }
        long groupId = nextGroupId.incrementAndGet();
        JsonObject group = new JsonObject();
        group.addProperty("groupId", groupId);
        group.addProperty("jid", "Dual".equals(type) ? first.get("jid").getAsString() : "circle" + groupId + "@" + XmppServer.DOMAIN);
        group.addProperty("chatId", group.get("jid").getAsString());
        group.addProperty("displayName", request.param("displayName", names.toString()));
        group.addProperty("type", type);
        group.addProperty("status", "APPROVED");
        group.addProperty("memberCount", members.size() + 1);
        group.addProperty("ownerId", me);
        groups.put(groupId, group);
        java.util.Set<Long> inChat = new TreeSet<>();
        inChat.add(me);
        for (String member : members) {
            inChat.add(Long.parseLong(member));
        }
        this.members.put(groupId, inChat);
        JsonObject out = new JsonObject();
        out.add("results", group);
        return Response.ok(out);
    }

    /** A user as the chat knows them: id, chat address and name. */
    private static JsonObject friend(LocalServer server, long id) {
        for (JsonElement element : server.data("community/users.json").getAsJsonObject().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("id").getAsLong() == id) {
                JsonObject friend = new JsonObject();
                friend.addProperty("userId", id);
                friend.addProperty("jid", id + "@" + XmppServer.DOMAIN);
                friend.addProperty("displayName", user.get("displayName").getAsString());
                return friend;
            }
        }
        throw new Response.Failure(Response.error(404, "ERROR", "no user " + id));
    }

    private static long signedInUser(Request request) {
        Long id = CommunityEndpoints.userOfToken(request.required("token"));
        if (id == null) {
            throw new Response.Failure(Response.error(401, "ERROR", "invalid token"));
        }
        return id;
    }

    private static Response results(JsonArray list) {
        JsonObject out = new JsonObject();
        out.add("results", list);
        return Response.ok(out);
    }
}
