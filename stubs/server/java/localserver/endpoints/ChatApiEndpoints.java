package localserver.endpoints;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;
import localserver.XmppServer;

/**
 * The chat (U) module's API for a new message (loadApi's apiUrl, /bc/chat/api): the signed-in
 * user's followings and other users as chat friends, chats made with users (a "Dual" chat is the
 * other user's chat address, a "Circle" one its own), their info and members, the chat list's sync
 * (the user's chats and blocked users), and the chat's photo uploads (/bc/chat/upload). Chats made
 * live in this server instance, beside those of data/community/chats.json. Also the user's sticker
 * packs and the packs' info (none: the sticker store is not served), and the official broadcast
 * group (app/info.newInstall, from community/broadcast.json, whose messages the XML lists: none
 * yet, so app/info answers 0).
 */
public final class ChatApiEndpoints implements Endpoints {
    private static final int PAGE_SIZE = 20;
    private final Map<Long, JsonObject> groups = new ConcurrentHashMap<>();
    private final Map<Long, List<Long>> members = new ConcurrentHashMap<>();
    private final Map<Long, Set<Long>> blocked = new ConcurrentHashMap<>();
    private final AtomicBoolean seeded = new AtomicBoolean();
    private final AtomicLong nextGroupId = new AtomicLong(7000);
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/bc/chat/api/followship/listFollowings", (request, server) -> {
            long me = signedInUser(request);
            List<Long> followed = new java.util.ArrayList<>(new TreeSet<>(CommunityEndpoints.followedBy(me)));
            return results(friends(server, page(request, followed)));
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
                    JsonArray list = new JsonArray();
                    list.add(view(server, memberOf(request, server), signedInUser(request)));
                    return results(list);
                })
                // The chat list's sync: the user's chats, a chat's members, the users blocked.
                .on("/bc/chat/api/group/listGroups", (request, server) -> {
                    long me = signedInUser(request);
                    seed(server);
                    List<Long> mine = new java.util.ArrayList<>();
                    for (Long groupId : new TreeSet<>(groups.keySet())) {
                        if (members.get(groupId).contains(me)) {
                            mine.add(groupId);
                        }
                    }
                    JsonArray page = new JsonArray();
                    for (Long groupId : page(request, mine)) {
                        page.add(view(server, groupId, me));
                    }
                    return results(page);
                })
                .on("/bc/chat/api/group/listGroupMembers", (request, server) ->
                        results(friends(server, page(request, members.get(memberOf(request, server))))))
                .on("/bc/chat/api/group/leaveGroup", (request, server) -> {
                    members.get(memberOf(request, server)).remove(signedInUser(request));
                    return Response.ok(new JsonObject());
                })
                .on("/bc/chat/api/user/listBlockedUsers", (request, server) -> results(friends(server,
                        page(request, new java.util.ArrayList<>(blocked.getOrDefault(signedInUser(request), new TreeSet<>()))))))
                .on("/bc/chat/api/user/blockUser", (request, server) -> {
                    long userId = friend(server, Long.parseLong(request.required("userId"))).get("userId").getAsLong();
                    blocked.computeIfAbsent(signedInUser(request), me -> new java.util.concurrent.ConcurrentSkipListSet<>()).add(userId);
                    return Response.ok(new JsonObject());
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
        List<Long> ids = new java.util.concurrent.CopyOnWriteArrayList<>();
        ids.add(me);
        for (String member : members) {
            ids.add(Long.parseLong(member));
        }
        keep(groupId, type, request.param("displayName", names.toString()), me, ids);
        JsonObject out = new JsonObject();
        out.add("results", view(server, groupId, me));
        return Response.ok(out);
    }

    private void keep(long groupId, String type, String displayName, long ownerId, List<Long> ids) {
        JsonObject group = new JsonObject();
        group.addProperty("groupId", groupId);
        group.addProperty("jid", "circle" + groupId + "@" + XmppServer.DOMAIN);
        group.addProperty("displayName", displayName);
        group.addProperty("type", type);
        group.addProperty("status", "APPROVED");
        group.addProperty("ownerId", ownerId);
        members.put(groupId, ids);
        groups.put(groupId, group);
    }

    /** The chats of data/community/chats.json, kept once as if made here. */
    private void seed(LocalServer server) {
        if (seeded.compareAndSet(false, true)) {
            for (JsonElement element : server.data("community/chats.json").getAsJsonObject().getAsJsonArray("chats")) {
                JsonObject chat = element.getAsJsonObject();
                List<Long> ids = new java.util.concurrent.CopyOnWriteArrayList<>();
                chat.getAsJsonArray("members").forEach(id -> ids.add(id.getAsLong()));
                keep(chat.get("groupId").getAsLong(), chat.get("type").getAsString(), chat.get("displayName").getAsString(),
                        chat.get("ownerId").getAsLong(), ids);
            }
        }
    }

    /** A chat as its member sees it: a "Dual" chat is the other member's address and name. */
    private JsonObject view(LocalServer server, long groupId, long me) {
        JsonObject group = groups.get(groupId).deepCopy();
        List<Long> ids = members.get(groupId);
        group.addProperty("memberCount", ids.size());
        if ("Dual".equals(group.get("type").getAsString())) {
            JsonObject other = friend(server, ids.get(0) == me ? ids.get(1) : ids.get(0));
            group.add("jid", other.get("jid"));
            group.add("displayName", other.get("displayName"));
        }
        group.add("chatId", group.get("jid"));
        return group;
    }

    /** The chat named by groupId, of which the signed-in user is a member. */
    private long memberOf(Request request, LocalServer server) {
        seed(server);
        long groupId = Long.parseLong(request.required("groupId"));
        if (!groups.containsKey(groupId) || !members.get(groupId).contains(signedInUser(request))) {
            throw new Response.Failure(Response.error(404, "ERROR", "no group " + groupId));
        }
        return groupId;
    }

    /** The page (pageIndex, from 1) of a list. */
    private static List<Long> page(Request request, List<Long> list) {
        int from = Math.min(list.size(), (Math.max(1, request.intParam("pageIndex", 1)) - 1) * PAGE_SIZE);
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static JsonArray friends(LocalServer server, List<Long> ids) {
        JsonArray out = new JsonArray();
        for (Long id : ids) {
            out.add(friend(server, id));
        }
        return out;
    }

    /** A user as the chat knows them: id, chat address and name. */
    private static JsonObject friend(LocalServer server, long id) {
        for (JsonElement element : CommunityEndpoints.users(server)) {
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
