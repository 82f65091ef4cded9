// Part of the local stand-in for the app's content server (stubs/server): the beauty-circle
// (community) server under /bc: its init answer (which endpoints exist), accounts made, sign-in and sign-out,
// user info and lists, follows, upload URLs, posts (made, read, liked, listed by user and in the
// follow feed) and top keywords, from data/community/. Who is signed in, who follows whom, the
// posts made, the accounts made and the users' edits live in this server instance, so a follow or a post is seen by
// the next request.
package localserver.endpoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;
import localserver.XmppServer;

public final class CommunityEndpoints implements Endpoints {
    /** Account token to user id. */
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    /** User id to the ids they follow. */
    private final Map<Long, Set<Long>> follows = new ConcurrentHashMap<>();
    /** Accounts made here (createCLAccount), after the data file's users. */
    private final List<JsonObject> accounts = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final AtomicLong nextUserId = new AtomicLong(2000);
    /** Uploaded files by path. */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Posts made here, oldest first (main posts with their sub posts under "subPosts"). */
    private final List<JsonObject> posts = new ArrayList<>();
    private final AtomicLong nextPostId = new AtomicLong(5000);
    /** Coins each user spent here (gifts on the live server), by user id. */
    private final Map<Long, Long> spent = new ConcurrentHashMap<>();
    /** What each user spent coins on here (coin history "use" entries), oldest first, by user id. */
    private final Map<Long, List<JsonObject>> coinLogs = new ConcurrentHashMap<>();
    /** The coupons each user got for coins (their wallet), oldest first, by user id. */
    private final Map<Long, List<JsonObject>> wallets = new ConcurrentHashMap<>();
    private final AtomicLong nextLogId = new AtomicLong(9000);
    /** The instance the server runs: the live server's gifts are paid from its users' coins. */
    private static volatile CommunityEndpoints running;
    /** The data file's posts are in posts. */
    private boolean seeded;
    /** Post id to the ids of the users who like it. */
    private final Map<Long, Set<Long>> likes = new ConcurrentHashMap<>();
    /** Users' edits of their info (updateUser), by id, laid over the data file's. */
    private final Map<Long, JsonObject> userEdits = new ConcurrentHashMap<>();
    /** "userId/type" to when that user last read that type of notice (ms). */
    private final Map<String, Long> lastRead = new ConcurrentHashMap<>();
    /** "userId/groupId" to the status its user gave that chat request (APPROVED, DECLINED). */
    private final Map<String, String> chatStatus = new ConcurrentHashMap<>();
    private static final Pattern HASH_TAG = Pattern.compile("#(\\w+)");

    /** The user signed in with the account token (the consultation server checks its BAs with it), or null. */
    public static Long userOfToken(String token) {
        CommunityEndpoints self = running;
        return self == null || token == null ? null : self.sessions.get(token);
    }

    /** The ids the user follows (none when the server is not running). */
    public static Set<Long> followedBy(long userId) {
        CommunityEndpoints self = running;
        return self == null ? new HashSet<>() : new HashSet<>(self.follows.getOrDefault(userId, new HashSet<>()));
    }

    /** Back to the data files' state: no sessions, accounts made, follows, posts made, likes, coins spent, edits or consultation calls. */
    public static void reset() {
        CommunityEndpoints self = running;
        if (self == null) {
            return;
        }
        synchronized (self.posts) {
            self.posts.clear();
            self.seeded = false;
        }
        self.sessions.clear();
        self.accounts.clear();
        self.follows.clear();
        self.uploads.clear();
        self.spent.clear();
        self.coinLogs.clear();
        self.wallets.clear();
        self.likes.clear();
        self.userEdits.clear();
        self.lastRead.clear();
        self.chatStatus.clear();
        LiveEndpoints.reset();
        DoServerEndpoints.reset();
    }

    @Override
    public void register(LocalServer.Routes routes) {
        running = this;
        routes.on("/bc/api/init", (request, server) -> Response.json(200, server.data("community/init.json")))
                // The home's how-to tiles (init's event.getHowToSetting): the tiles and their order.
                .on("/bc/api/event/getHowToSetting", (request, server) -> Response.json(200, server.data("community/howto.json")))
                .on("/bc/api/misc/getServerTime", (request, server) -> {
                    JsonObject out = new JsonObject();
                    out.addProperty("serverTime", System.currentTimeMillis());
                    return Response.ok(out);
                })
                .on("/bc/api/misc/listEditorPicks", (request, server) -> {
                    // the picks of the asked kind; each result's metadata is JSON text
                    JsonArray results = new JsonArray();
                    for (JsonElement pick : server.data("community/editor-picks.json").getAsJsonObject().getAsJsonArray("picks")) {
                        if (pick.getAsJsonObject().get("type").getAsString().equals(request.required("type"))) {
                            JsonObject result = new JsonObject();
                            result.addProperty("type", pick.getAsJsonObject().get("type").getAsString());
                            result.addProperty("metadata", pick.getAsJsonObject().get("metadata").toString());
                            results.add(result);
                        }
                    }
                    JsonObject out = new JsonObject();
                    out.add("results", results);
                    return Response.ok(out);
                })
                .on("/bc/api/coin/types", this::credit)
                .on("/bc/api/coin/listCoinGroup", (request, server) -> {
                    String type = request.required("type");
                    JsonArray groups = new JsonArray();
                    for (JsonElement group : credit(server).getAsJsonArray("coinGroups")) {
                        if (type.equals(group.getAsJsonObject().get("type").getAsString())) {
                            groups.add(group);
                        }
                    }
                    return Response.ok(slice(groups, request));
                })
                .on("/bc/api/coin/listCouponDetail", (request, server) -> {
                    long group = Long.parseLong(request.required("couponGroupId"));
                    return Response.ok(slice(couponsOf(server, group), request));
                })
                .on("/bc/api/coin/useRed", this::exchangeCoupon)
                .on("/bc/api/coin/listActLog", this::coinHistory)
                // The wallet is asked with the server time and a query signed with it (not checked here).
                .on("/bc/api/coin/listRedLog", (request, server) -> {
                    long userId = signedInUser(request);
                    request.required("timestamp");
                    request.required("query");
                    JsonArray logs = new JsonArray();
                    for (JsonObject log : wallets.getOrDefault(userId, new ArrayList<>())) {
                        logs.add(log);
                    }
                    JsonObject out = new JsonObject();
                    out.add("logs", logs);
                    return Response.ok(out);
                })
                .on("/bc/api/user/createCLAccount", this::createAccount)
                .on("/bc/api/user/signIn", this::signIn)
                .on("/bc/api/user/signOut", (request, server) -> {
                    sessions.remove(request.required("token"));
                    return Response.ok(new JsonObject());
                })
                .on("/bc/api/user/userInfo", this::userInfo)
                // The account's store subscriptions (checked after each sign-in): none is bought here.
                .on("/bc/api/user/checkIAP", (request, server) -> {
                    signedInUser(request);
                    JsonObject out = new JsonObject();
                    out.add("results", new JsonArray());
                    return Response.ok(out);
                })
                // The chat (U) module's API (init's makeupChat.domainUrl): its settings for the
                // signed-in user, with the chat server the XMPP stand-in runs, and the user's chat account.
                .on("/bc/chat/loadApi", this::chatApi)
                // A message request answered: "userId/groupId" keeps the chat's status for its user.
                .on("/bc/chat/api/group/updateGroup", (request, server) -> {
                    long userId = signedInUser(request);
                    String groupId = request.required("groupId");
                    String status = "true".equals(request.param("isMessageRequestApproved")) ? "APPROVED" : "DECLINED";
                    chatStatus.put(userId + "/" + groupId, status);
                    JsonObject group = new JsonObject();
                    group.addProperty("groupId", Long.parseLong(groupId));
                    group.addProperty("status", status);
                    JsonObject out = new JsonObject();
                    out.add("results", group);
                    return Response.ok(out);
                })
                .on("/bc/chat/api/user/userInfo", (request, server) -> {
                    JsonObject user = findUser(server, signedInUser(request));
                    JsonObject out = new JsonObject();
                    out.addProperty("userId", user.get("id").getAsLong());
                    out.addProperty("jid", user.get("id").getAsString() + "@" + XmppServer.DOMAIN);
                    out.addProperty("password", user.get("password").getAsString());
                    out.addProperty("displayName", user.get("displayName").getAsString());
                    out.addProperty("accountType", "1");
                    return Response.ok(out);
                })
                .on("/bc/api/user/getUsrInfos", this::userInfos)
                .on("/bc/api/user/listByType", this::listByType)
                .on("/bc/api/user/followUser", (request, server) -> follow(request, server, true))
                .on("/bc/api/user/unfollowUser", (request, server) -> follow(request, server, false))
                .on("/bc/api/user/updateUser", this::updateUser)
                .on("/bc/api/user/reportUser", (request, server) -> {
                    signedInUser(request);
                    findUser(server, Long.parseLong(request.required("targetId")));
                    request.required("reason");
                    return Response.ok(new JsonObject());
                })
                .on("/bc/api/post/createPosts", this::createPosts)
                .on("/bc/api/post/queryCompletePostById", this::completePost)
                .on("/bc/api/post/queryPostById", this::postsById)
                .on("/bc/api/post/listPostByUser", this::postsOfUser)
                .on("/bc/api/post/listTrending", this::trending)
                .on("/bc/api/post/like", (request, server) -> like(request, true))
                .on("/bc/api/post/unlike", (request, server) -> like(request, false))
                .on("/bc/api/feed/listMyFeed", this::myFeed)
                .on("/bc/api/notify/checkNewNotify", this::checkNewNotify)
                .on("/bc/api/notify/listNotify", this::listNotify)
                .on("/bc/api/notify/setNotifyReaded", (request, server) -> {
                    long user = Long.parseLong(request.required("userId"));
                    lastRead.put(user + "/" + request.required("type"), System.currentTimeMillis());
                    return Response.ok(new JsonObject());
                })
                .on("/bc/api/search/listTopPostKeyword", this::topKeywords)
                .on("/bc/api/search/searchPost", this::searchPost)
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

    /** The data file's users and the accounts made here. */
    public static JsonArray users(LocalServer server) {
        JsonArray users = server.data("community/users.json").getAsJsonObject().getAsJsonArray("users");
        CommunityEndpoints self = running;
        if (self != null) {
            self.accounts.forEach(account -> users.add(account.deepCopy()));
        }
        return users;
    }

    private Response chatApi(Request request, LocalServer server) throws java.io.IOException {
        findUser(server, Long.parseLong(request.required("userName")));
        XmppServer xmpp = XmppServer.start();
        JsonObject out = new JsonObject();
        out.addProperty("apiUrl", server.baseUrl() + "/bc/chat/api");
        out.addProperty("socketUrl", server.baseUrl() + "/bc/chat/socket");
        out.addProperty("uploadUrl", server.baseUrl() + "/bc/chat/upload");
        out.addProperty("serverName", XmppServer.DOMAIN);
        JsonArray servers = new JsonArray();
        servers.add(xmpp.host() + ":" + xmpp.port());
        out.add("serverList", servers);
        out.addProperty("whenToConnect", "afterOpenningMessages");
        return Response.ok(out);
    }

    private JsonObject findUser(LocalServer server, long id) {
        for (JsonElement user : users(server)) {
            if (user.getAsJsonObject().get("id").getAsLong() == id) {
                JsonObject found = user.getAsJsonObject();
                JsonObject edits = userEdits.get(id);
                if (edits != null) {
                    for (Map.Entry<String, JsonElement> edit : edits.entrySet()) {
                        found.add(edit.getKey(), edit.getValue());
                    }
                }
                return found;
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

    /**
     * The credit service (data/community/credit.json): type PayType answers the coin packs on sale;
     * any other type the balance of userId (the coins it was given, less those it spent here) and
     * the point actions.
     */
    private Response credit(Request request, LocalServer server) {
        JsonObject data = credit(server);
        JsonObject out = new JsonObject();
        if ("PayType".equals(request.required("type"))) {
            out.add("payTypes", data.getAsJsonArray("payTypes"));
            return Response.ok(out);
        }
        long userId = Long.parseLong(request.required("userId"));
        findUser(server, userId);
        JsonObject credit = new JsonObject();
        credit.addProperty("credit", balance(server, userId));
        credit.addProperty("timeLimitCoin", 0);
        credit.addProperty("IAPCredit", 0);
        out.add("credit", credit);
        out.add("types", data.getAsJsonArray("types"));
        return Response.ok(out);
    }

    private static JsonObject credit(LocalServer server) {
        return server.data("community/credit.json").getAsJsonObject();
    }

    private static JsonArray couponsOf(LocalServer server, long groupId) {
        JsonArray coupons = new JsonArray();
        for (JsonElement coupon : credit(server).getAsJsonArray("coupons")) {
            if (coupon.getAsJsonObject().get("couponGroupId").getAsLong() == groupId) {
                coupons.add(coupon);
            }
        }
        return coupons;
    }

    /** The page of a list from offset (0) of limit (20) entries, with the total. */
    private static JsonObject slice(JsonArray all, Request request) {
        int offset = request.intParam("offset", 0);
        int limit = request.intParam("limit", 20);
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            page.add(all.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("results", page);
        out.addProperty("totalSize", all.size());
        return out;
    }

    /**
     * The signed-in user exchanges coins for a coupon of a group (its amount in coins); 601 when
     * the coins are too few.
     */
    private Response exchangeCoupon(Request request, LocalServer server) {
        long couponId = Long.parseLong(request.required("couponId"));
        long groupId = Long.parseLong(request.required("couponGroupId"));
        request.required("sign");
        for (JsonElement element : couponsOf(server, groupId)) {
            JsonObject coupon = element.getAsJsonObject();
            if (coupon.get("id").getAsLong() == couponId) {
                String title = com.google.gson.JsonParser.parseString(coupon.get("info").getAsString()).getAsJsonObject().get("title").getAsString();
                if (pay(server, request.required("token"), coupon.get("amount").getAsLong(), title) < 0) {
                    return Response.error(601, "ERROR", "not enough coins");
                }
                JsonObject log = new JsonObject();
                log.addProperty("logId", nextLogId.incrementAndGet());
                log.addProperty("type", title);
                JsonObject redeemInfo = new JsonObject();
                redeemInfo.addProperty("code", "C" + couponId + "-" + log.get("logId").getAsLong());
                log.add("redeemInfo", redeemInfo);
                wallets.computeIfAbsent(sessions.get(request.required("token")), id -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(log);
                return Response.ok(new JsonObject());
            }
        }
        return Response.error(404, "NOTFOUND", "no coupon " + couponId + " in group " + groupId);
    }

    private long balance(LocalServer server, long userId) {
        JsonObject given = credit(server).getAsJsonObject("balances");
        long start = given.has(String.valueOf(userId)) ? given.get(String.valueOf(userId)).getAsLong() : 0;
        return start - spent.getOrDefault(userId, 0L);
    }

    /**
     * The signed-in user's coin history of a type (earn: the coins given in credit.json's history;
     * use: what they spent coins on here), newest first, paged by offset/limit.
     */
    private Response coinHistory(Request request, LocalServer server) {
        long userId = signedInUser(request);
        String type = request.param("type");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement given : credit(server).getAsJsonArray("history")) {
            JsonObject log = given.getAsJsonObject().deepCopy();
            if (log.remove("userId").getAsLong() == userId) {
                log.addProperty("type", "earn");
                log.addProperty("createdTime", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(log.remove("daysAgo").getAsLong()));
                all.add(log);
            }
        }
        all.addAll(coinLogs.getOrDefault(userId, new ArrayList<>()));
        JsonArray matching = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type == null || type.equals(all.get(i).get("type").getAsString())) {
                matching.add(all.get(i));
            }
        }
        return Response.ok(slice(matching, request));
    }

    /**
     * Pays coins from the balance of the token's user for what (kept in their coin history): the
     * coins left, or -1 when it has too few. Nothing (0 coins) is not kept.
     */
    static long pay(LocalServer server, String token, long coins, String what) {
        CommunityEndpoints self = running;
        Long userId = self.sessions.get(token);
        if (userId == null) {
            throw new Response.Failure(Response.error(401, "ERROR", "invalid token"));
        }
        synchronized (self.spent) {
            long left = self.balance(server, userId);
            if (left < coins) {
                return -1;
            }
            if (coins == 0) {
                return left;
            }
            self.spent.merge(userId, coins, Long::sum);
            JsonObject log = new JsonObject();
            log.addProperty("id", self.nextLogId.incrementAndGet());
            log.addProperty("type", "use");
            log.addProperty("amount", coins);
            log.addProperty("description", what);
            log.addProperty("createdTime", System.currentTimeMillis());
            self.coinLogs.computeIfAbsent(userId, id -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(log);
            return left - coins;
        }
    }

    /** The user as others see it (no password), with post and follow counts and whether viewer follows. */
    private JsonObject view(LocalServer server, JsonObject user, Long viewer) {
        JsonObject out = user.deepCopy();
        out.remove("password");
        long id = out.get("id").getAsLong();
        int postCount = 0;
        synchronized (posts) {
            seedPosts(server);
            for (JsonObject post : posts) {
                postCount += post.get("creatorId").getAsLong() == id ? 1 : 0;
            }
        }
        out.addProperty("postCount", postCount);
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

    /** Needs email, password and birthDay (yyyy-MM-dd): a new user with them; an address already used is answered 409. */
    private Response createAccount(Request request, LocalServer server) {
        String email = request.required("email");
        String password = request.required("password");
        String birthDay = request.required("birthDay");
        synchronized (accounts) {
            for (JsonElement user : users(server)) {
                if (email.equalsIgnoreCase(user.getAsJsonObject().get("email").getAsString())) {
                    return Response.error(409, "ERROR", "e-mail already registered");
                }
            }
            JsonObject user = new JsonObject();
            user.addProperty("id", nextUserId.incrementAndGet());
            user.addProperty("displayName", email.replaceAll("@.*", ""));
            user.addProperty("userType", "Normal");
            user.addProperty("email", email);
            user.addProperty("password", password);
            user.addProperty("birthDay", birthDay);
            accounts.add(user);
        }
        return Response.ok(new JsonObject());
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
                out.add("userInfo", view(server, user, id));
                return Response.ok(out);
            }
        }
        return Response.error(401, "ERROR", "wrong e-mail or password");
    }

    private Response userInfo(Request request, LocalServer server) {
        long id = Long.parseLong(request.required("userId"));
        String viewer = request.param("curUserId");
        return Response.ok(view(server, findUser(server, id), viewer != null ? Long.valueOf(viewer) : null));
    }

    private Response userInfos(Request request, LocalServer server) {
        JsonObject out = new JsonObject();
        JsonArray results = new JsonArray();
        for (String id : request.list("userIds")) {
            results.add(view(server, findUser(server, Long.parseLong(id)), null));
        }
        out.add("results", results);
        if (Boolean.parseBoolean(request.param("withOfficial", "false"))) {
            long official = server.data("community/users.json").getAsJsonObject().get("official").getAsLong();
            out.add("official", view(server, findUser(server, official), null));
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
                matching.add(view(server, user.getAsJsonObject(), viewer != null ? Long.valueOf(viewer) : null));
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

    /** An upload and a download URL under /bc/upload for each file described, with the headers its put sends. */
    private Response uploadUrls(Request request, LocalServer server) {
        // the in-store kiosk uploads its photos with no account (an empty token); a token sent must be signed in
        if (!request.param("token", "").isEmpty()) {
            signedInUser(request);
        }
        JsonArray results = new JsonArray();
        for (JsonElement file : com.google.gson.JsonParser.parseString(request.required("files")).getAsJsonArray()) {
            JsonObject info = file.getAsJsonObject();
            String name = UUID.randomUUID() + "-" + info.get("fileName").getAsString();
            JsonObject result = new JsonObject();
            result.add("fileName", info.get("fileName"));
            result.add("filePath", info.get("filePath"));
            result.addProperty("upload", server.baseUrl() + "/bc/upload/" + name);
            result.addProperty("download", server.baseUrl() + "/bc/upload/" + name);
            // The file's type goes with the put, as a storage upload URL asks (the body is no form).
            JsonObject headers = new JsonObject();
            headers.addProperty("Content-Type", info.has("mimeType") ? info.get("mimeType").getAsString() : "application/octet-stream");
            result.add("headers", headers);
            results.add(result);
        }
        JsonObject out = new JsonObject();
        out.add("results", results);
        return Response.ok(out);
    }

    /** The signed-in user changes their name, region, about me... (not their id, e-mail or password). */
    private Response updateUser(Request request, LocalServer server) {
        long me = signedInUser(request);
        JsonObject info = com.google.gson.JsonParser.parseString(request.required("userInfo")).getAsJsonObject();
        JsonObject edits = userEdits.computeIfAbsent(me, id -> new JsonObject());
        for (String field : new String[]{"displayName", "region", "description", "gender", "birthDay", "avatarUrl"}) {
            if (info.has(field) && !info.get(field).isJsonNull()) {
                edits.add(field, info.get(field));
            }
        }
        return Response.ok(view(server, findUser(server, me), me));
    }

    /** A post as the viewer sees it: its creator, like count and whether the viewer likes it. */
    private JsonObject postView(LocalServer server, JsonObject post, Long viewer) {
        JsonObject out = post.deepCopy();
        out.remove("subPosts");
        long id = out.get("postId").getAsLong();
        Set<Long> likers = likes.getOrDefault(id, new HashSet<>());
        out.addProperty("likeCount", likers.size());
        out.addProperty("isLiked", viewer != null && likers.contains(viewer));
        JsonObject user = findUser(server, out.get("creatorId").getAsLong());
        JsonObject creator = new JsonObject();
        creator.add("userId", user.get("id"));
        creator.add("displayName", user.get("displayName"));
        creator.add("userType", user.get("userType"));
        if (user.has("avatarUrl")) {
            creator.add("avatar", user.get("avatarUrl"));
        }
        out.add("creator", creator);
        return out;
    }

    private JsonObject findPost(long postId) {
        synchronized (posts) {
            for (JsonObject post : posts) {
                if (post.get("postId").getAsLong() == postId) {
                    return post;
                }
            }
        }
        // 524: the app's code for a post that is gone
        throw new Response.Failure(Response.error(524, "ERROR", "no post " + postId));
    }

    private static Long viewer(Request request) {
        String viewer = request.param("curUserId");
        return viewer != null ? Long.valueOf(viewer) : null;
    }

    /** The signed-in user posts: the main post (needs a postType) and its sub posts get ids. */
    private Response createPosts(Request request, LocalServer server) {
        long me = signedInUser(request);
        JsonObject mainPost = com.google.gson.JsonParser.parseString(request.required("mainPost")).getAsJsonObject();
        if (!mainPost.has("postType") || mainPost.get("postType").isJsonNull()) {
            return Response.error(400, "ERROR", "postType is required");
        }
        JsonArray subPosts = com.google.gson.JsonParser.parseString(request.param("subPosts", "[]")).getAsJsonArray();
        long postId = nextPostId.incrementAndGet();
        mainPost.addProperty("postId", postId);
        mainPost.addProperty("creatorId", me);
        mainPost.addProperty("createdTime", System.currentTimeMillis());
        mainPost.addProperty("lastModified", System.currentTimeMillis());
        mainPost.addProperty("status", "Published");
        mainPost.addProperty("commentCount", 0);
        mainPost.addProperty("circleInCount", 0);
        JsonObject answer = new JsonObject();
        JsonObject main = new JsonObject();
        main.addProperty("postId", postId);
        answer.add("mainPost", main);
        JsonArray subAnswers = new JsonArray();
        JsonArray stored = new JsonArray();
        for (JsonElement element : subPosts) {
            JsonObject sub = element.getAsJsonObject().deepCopy();
            long subPostId = nextPostId.incrementAndGet();
            sub.addProperty("subPostId", subPostId);
            stored.add(sub);
            JsonObject subAnswer = new JsonObject();
            subAnswer.addProperty("postId", postId);
            subAnswer.addProperty("subPostId", subPostId);
            subAnswers.add(subAnswer);
        }
        mainPost.add("subPosts", stored);
        answer.add("subPosts", subAnswers);
        synchronized (posts) {
            posts.add(mainPost);
        }
        return Response.ok(answer);
    }

    private Response completePost(Request request, LocalServer server) {
        synchronized (posts) {
            seedPosts(server);
        }
        JsonObject post = findPost(Long.parseLong(request.required("postId")));
        JsonObject out = new JsonObject();
        out.add("mainPost", postView(server, post, viewer(request)));
        out.add("subPosts", post.get("subPosts").deepCopy());
        return Response.ok(out);
    }

    private Response postsById(Request request, LocalServer server) {
        JsonArray results = new JsonArray();
        for (String id : request.list("postId")) {
            results.add(postView(server, findPost(Long.parseLong(id)), viewer(request)));
        }
        JsonObject out = new JsonObject();
        out.addProperty("totalSize", results.size());
        out.add("results", results);
        return Response.ok(out);
    }

    /** Newest first, a page at a time: seq is the index the page starts at (answered for the next). */
    private Response page(List<JsonObject> matching, Request request, LocalServer server, Long viewer) {
        int start = 0;
        String seq = request.param("seq");
        if (seq != null && !seq.isEmpty()) {
            start = Integer.parseInt(seq);
        }
        int limit = request.intParam("limit", 20);
        JsonArray results = new JsonArray();
        for (int i = start; i < Math.min(matching.size(), start + limit); i++) {
            results.add(postView(server, matching.get(i), viewer));
        }
        JsonObject out = new JsonObject();
        out.addProperty("totalSize", matching.size());
        if (start + limit < matching.size()) {
            out.addProperty("seq", String.valueOf(start + limit));
        }
        out.add("results", results);
        return Response.ok(out);
    }

    private List<JsonObject> newestFirst(Set<Long> creators, String lookTag) {
        List<JsonObject> matching = new ArrayList<>();
        synchronized (posts) {
            for (int i = posts.size() - 1; i >= 0; i--) {
                JsonObject post = posts.get(i);
                if (creators.contains(post.get("creatorId").getAsLong())
                        && (lookTag == null || (post.has("lookTag") && lookTag.equals(post.get("lookTag").getAsString())))) {
                    matching.add(post);
                }
            }
        }
        return matching;
    }

    /** The posts a user made. */
    private Response postsOfUser(Request request, LocalServer server) {
        long userId = Long.parseLong(request.required("userId"));
        findUser(server, userId);
        Set<Long> creators = new HashSet<>();
        creators.add(userId);
        String viewer = request.param("token") != null ? String.valueOf(sessions.get(request.param("token"))) : null;
        return page(newestFirst(creators, request.param("lookTag")), request, server,
                viewer != null && !"null".equals(viewer) ? Long.valueOf(viewer) : null);
    }

    /** The trending posts: every post, the most liked first, newer first among equals. */
    private Response trending(Request request, LocalServer server) {
        List<JsonObject> all = new ArrayList<>();
        synchronized (posts) {
            seedPosts(server);
            for (int i = posts.size() - 1; i >= 0; i--) {
                all.add(posts.get(i));
            }
        }
        all.sort((a, b) -> Integer.compare(likeCount(b), likeCount(a)));
        String viewer = request.param("token") != null ? String.valueOf(sessions.get(request.param("token"))) : null;
        return page(all, request, server, viewer != null && !"null".equals(viewer) ? Long.valueOf(viewer) : null);
    }

    /** Once: the posts already on the server (data/community/posts.json, newest first), before those made here. */
    private void seedPosts(LocalServer server) {
        if (seeded) {
            return;
        }
        seeded = true;
        JsonArray seeds = server.data("community/posts.json").getAsJsonArray();
        for (JsonElement seed : seeds) {
            posts.add(0, seed.getAsJsonObject());
        }
    }

    private int likeCount(JsonObject post) {
        Set<Long> likers = likes.get(post.get("postId").getAsLong());
        return likers != null ? likers.size() : 0;
    }

    /** The user's follow feed: the posts of the users they follow, and their own. */
    private Response myFeed(Request request, LocalServer server) {
        long userId = Long.parseLong(request.required("userId"));
        findUser(server, userId);
        Set<Long> creators = new HashSet<>(follows.getOrDefault(userId, new HashSet<>()));
        creators.add(userId);
        return page(newestFirst(creators, null), request, server, userId);
    }

    private Response like(Request request, boolean like) {
        long me = signedInUser(request);
        long postId = Long.parseLong(request.required("targetId"));
        findPost(postId);
        Set<Long> likers = likes.computeIfAbsent(postId, id -> ConcurrentHashMap.newKeySet());
        if (like) {
            likers.add(me);
        } else {
            likers.remove(me);
        }
        return Response.ok(new JsonObject());
    }

    /** The posts whose title or text holds the keyword (any case), newest first. */
    private Response searchPost(Request request, LocalServer server) {
        String keyword = request.required("keyword").toLowerCase();
        List<JsonObject> matching = new ArrayList<>();
        synchronized (posts) {
            seedPosts(server);
            for (int i = posts.size() - 1; i >= 0; i--) {
                JsonObject post = posts.get(i);
                String text = (post.has("title") && !post.get("title").isJsonNull() ? post.get("title").getAsString() : "") + " "
                        + (post.has("content") && !post.get("content").isJsonNull() ? post.get("content").getAsString() : "");
                if (text.toLowerCase().contains(keyword)) {
                    matching.add(post);
                }
            }
        }
        String viewer = request.param("curUserId");
        return page(matching, request, server, viewer != null && !viewer.isEmpty() && !"null".equals(viewer) ? Long.valueOf(viewer) : null);
    }

    /** The hash tags used in the posts' text, most used first. */
    private Response topKeywords(Request request, LocalServer server) {
        Map<String, Integer> counts = new HashMap<>();
        synchronized (posts) {
            for (JsonObject post : posts) {
                String text = (post.has("title") && !post.get("title").isJsonNull() ? post.get("title").getAsString() : "") + " "
                        + (post.has("content") && !post.get("content").isJsonNull() ? post.get("content").getAsString() : "");
                Matcher matcher = HASH_TAG.matcher(text);
                while (matcher.find()) {
                    counts.merge(matcher.group(1), 1, Integer::sum);
                }
            }
        }
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray results = new JsonArray();
        for (int i = 0; i < Math.min(sorted.size(), request.intParam("limit", 10)); i++) {
            JsonObject keyword = new JsonObject();
            keyword.addProperty("tag", sorted.get(i).getKey());
            keyword.addProperty("postCount", sorted.get(i).getValue());
            results.add(keyword);
        }
        JsonObject out = new JsonObject();
        out.add("results", results);
        return Response.ok(out);
    }

    /**
     * What is new for userId since they last read each type of notice: "you" counts the likes on
     * their posts, "friend" the posts of the users they follow; newFeed says the follow feed has
     * posts since the feed was last read.
     */
    private Response checkNewNotify(Request request, LocalServer server) {
        long user = Long.parseLong(request.required("userId"));
        long youSince = lastRead.getOrDefault(user + "/you", 0L);
        long friendSince = lastRead.getOrDefault(user + "/friend", 0L);
        long feedSince = lastRead.getOrDefault(user + "/feed", 0L);
        Set<Long> followed = follows.getOrDefault(user, new HashSet<>());
        long countYou = 0;
        long countFriend = 0;
        boolean newFeed = false;
        synchronized (posts) {
            for (JsonObject post : posts) {
                long creator = post.get("creatorId").getAsLong();
                long created = post.get("createdTime").getAsLong();
                if (creator == user && created > youSince) {
                    countYou += likes.getOrDefault(post.get("postId").getAsLong(), new HashSet<>()).size();
                }
                if (followed.contains(creator)) {
                    if (created > friendSince) {
                        countFriend++;
                    }
                    newFeed |= created > feedSince;
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("countYou", countYou);
        out.addProperty("countFriend", countFriend);
        out.addProperty("newFeed", newFeed);
        return Response.ok(out);
    }

    /**
     * The user's notices of a type, newest posts first: "You" (likes of their posts, then who
     * follows them) or "Friend" (posts of the people they follow).
     */
    private Response listNotify(Request request, LocalServer server) {
        long user = Long.parseLong(request.required("userId"));
        String type = request.param("type") != null ? request.param("type") : "You";
        List<JsonObject> notices = new ArrayList<>();
        synchronized (posts) {
            for (int i = posts.size() - 1; i >= 0; i--) {
                JsonObject post = posts.get(i);
                long creator = post.get("creatorId").getAsLong();
                long postId = post.get("postId").getAsLong();
                if ("Friend".equalsIgnoreCase(type)) {
                    if (follows.getOrDefault(user, new HashSet<>()).contains(creator)) {
                        notices.add(notice(server, "Friend", "post", creator, postId, post.get("createdTime").getAsLong()));
                    }
                } else if (creator == user) {
                    for (long liker : likes.getOrDefault(postId, new HashSet<>())) {
                        notices.add(notice(server, "You", "like", liker, postId, post.get("createdTime").getAsLong()));
                    }
                }
            }
        }
        if (!"Friend".equalsIgnoreCase(type)) {
            for (Map.Entry<Long, Set<Long>> entry : follows.entrySet()) {
                if (entry.getValue().contains(user)) {
                    notices.add(notice(server, "You", "follow", entry.getKey(), null, 0L));
                }
            }
        }
        int start = request.param("offset") != null ? Integer.parseInt(request.param("offset")) : 0;
        int limit = request.intParam("limit", 20);
        JsonArray results = new JsonArray();
        for (int i = start; i < Math.min(notices.size(), start + limit); i++) {
            results.add(notices.get(i));
        }
        JsonObject out = new JsonObject();
        out.addProperty("totalSize", notices.size());
        out.add("results", results);
        return Response.ok(out);
    }

    private JsonObject notice(LocalServer server, String type, String notifyType, long senderId, Long postId, long time) {
        JsonObject sender = findUser(server, senderId);
        JsonObject notice = new JsonObject();
        notice.addProperty("type", type);
        notice.addProperty("notifyType", notifyType);
        notice.addProperty("senderId", senderId);
        notice.addProperty("senderName", sender.get("displayName").getAsString());
        if (postId != null) {
            notice.addProperty("postId", postId);
        }
        notice.addProperty("createdTime", time);
        return notice;
    }
}
