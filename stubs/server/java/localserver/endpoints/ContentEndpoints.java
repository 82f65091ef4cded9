// Part of the local stand-in for the app's content server (stubs/server): the makeup looks (their
// tree, metadata and lists) and the status of the cached content, from data/content/looks.json.
package localserver.endpoints;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

/**
 * The look content: a category tree whose categories list item guids, and each item's metadata.
 * Times in the data are days ago, so the content stays current; a category or item shows in the
 * edit tree or the live tree only when its editMode or liveMode says so.
 */
public final class ContentEndpoints implements Endpoints {
    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/service/V2/getLookCategory", ContentEndpoints::lookCategory)
                .on("/service/V2/getMakeupItem", ContentEndpoints::makeupItems)
                .on("/service/V2/getCategories", ContentEndpoints::categories)
                .on("/service/V2/getMakeupItemList", ContentEndpoints::makeupItemList)
                .on("/service/V2/getStatus", ContentEndpoints::status);
    }

    /**
     * Days ago as a time in ms, counted from the start of today (UTC), so the times stay the same
     * all day and a kept answer compares equal to a new one.
     */
    static long daysAgo(long days) {
        long day = TimeUnit.DAYS.toMillis(1);
        long today = System.currentTimeMillis() / day * day;
        return today - days * day;
    }

    /**
     * The content with every "...DaysAgo" turned into a time in ms, and each item this server has
     * the package of with the size of the zip it serves (the app checks the download against it).
     */
    static JsonObject content(LocalServer server) {
        JsonObject data = server.data("content/looks.json").getAsJsonObject();
        for (String list : new String[]{"categories", "items"}) {
            for (JsonElement e : data.getAsJsonArray(list)) {
                JsonObject o = e.getAsJsonObject();
                o.addProperty("lastModified", daysAgo(o.remove("lastModifiedDaysAgo").getAsLong()));
            }
        }
        String files = server.baseUrl() + "/files/";
        for (JsonElement e : data.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            String url = item.get("downloadurl").getAsString();
            try {
                byte[] zip = url.startsWith(files) ? server.fileBytes(url.substring(files.length())) : null;
                if (zip != null) {
                    item.addProperty("downloadFileSize", zip.length);
                }
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return data;
    }

    static Map<String, JsonObject> itemsByGuid(JsonObject content) {
        Map<String, JsonObject> items = new LinkedHashMap<>();
        for (JsonElement e : content.getAsJsonArray("items")) {
            items.put(e.getAsJsonObject().get("guid").getAsString(), e.getAsJsonObject());
        }
        return items;
    }

    /**
     * Whether a category or item belongs to the tree asked for: editMode=true asks for the edit
     * tree, liveMode=true for the live tree, neither for all.
     */
    static boolean inMode(Request request, JsonObject o) {
        if ("true".equals(request.param("editMode"))) {
            return o.get("editMode").getAsBoolean();
        }
        if ("true".equals(request.param("liveMode"))) {
            return o.get("liveMode").getAsBoolean();
        }
        return true;
    }

    /**
     * /service/V2/getLookCategory: the look tree (TreeResponse): each category of the mode asked
     * with its items of that mode (guid, lastModified and modes).
     */
    static Response lookCategory(Request request, LocalServer server) {
        JsonObject content = content(server);
        Map<String, JsonObject> items = itemsByGuid(content);
        JsonArray tree = new JsonArray();
        for (JsonElement e : content.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            // a category in neither mode (the hair bands) is in no look tree
            if (!inMode(request, category) || !category.get("liveMode").getAsBoolean() && !category.get("editMode").getAsBoolean()) {
                continue;
            }
            JsonArray makeupItems = new JsonArray();
            for (JsonElement guid : category.getAsJsonArray("items")) {
                JsonObject item = items.get(guid.getAsString());
                if (item != null && inMode(request, item)) {
                    JsonObject ref = new JsonObject();
                    ref.addProperty("guid", item.get("guid").getAsString());
                    ref.add("lastModified", item.get("lastModified"));
                    ref.add("liveMode", item.get("liveMode"));
                    ref.add("editMode", item.get("editMode"));
                    makeupItems.add(ref);
                }
            }
            JsonObject node = new JsonObject();
            node.add("categoryId", category.get("categoryId"));
            node.add("internalName", category.get("internalName"));
            node.add("name", category.get("name"));
            node.add("lastModified", category.get("lastModified"));
            node.add("liveMode", category.get("liveMode"));
            node.add("editMode", category.get("editMode"));
            node.add("subCategoryList", new JsonArray());
            node.add("makeupItems", makeupItems);
            tree.add(node);
        }
        JsonObject out = new JsonObject();
        out.add("tree", tree);
        return Response.ok(out);
    }

    /**
     * /service/V2/getMakeupItem: the metadata of the items in guids, in the order asked; unknown
     * guids are left out, and when none is known the answer is NOTFOUND. Without guids, the makeup
     * tree (makeupItemTree): each look category that names the app's category it fills
     * (appCategoryId) as that category, with its items of the mode asked (mkId, guid, lastModified).
     */
    static Response makeupItems(Request request, LocalServer server) {
        if (request.param("guids") == null) {
            return makeupTree(request, server);
        }
        Map<String, JsonObject> items = itemsByGuid(content(server));
        JsonArray itemList = new JsonArray();
        for (String guid : request.list("guids")) {
            JsonObject item = items.get(guid);
            if (item != null) {
                itemList.add(item);
            }
        }
        if (itemList.size() == 0) {
            return Response.error(200, "NOTFOUND", "no makeup item of " + request.param("guids"));
        }
        JsonObject out = new JsonObject();
        out.add("itemList", itemList);
        out.addProperty("totalCount", itemList.size());
        return Response.ok(out);
    }

    static Response makeupTree(Request request, LocalServer server) {
        JsonObject content = content(server);
        Map<String, JsonObject> items = itemsByGuid(content);
        JsonArray tree = new JsonArray();
        for (JsonElement e : content.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            if (!category.has("appCategoryId")) {
                continue;
            }
            JsonArray makeupItems = new JsonArray();
            for (JsonElement guid : category.getAsJsonArray("items")) {
                JsonObject item = items.get(guid.getAsString());
                if (item != null && inMode(request, item)) {
                    JsonObject ref = new JsonObject();
                    ref.add("mkId", item.get("mkId"));
                    ref.add("guid", item.get("guid"));
                    ref.add("lastModified", item.get("lastModified"));
                    makeupItems.add(ref);
                }
            }
            JsonObject node = new JsonObject();
            node.add("categoryId", category.get("appCategoryId"));
            node.add("lastModified", category.get("lastModified"));
            node.add("internalName", category.get("internalName"));
            node.add("makeupItems", makeupItems);
            node.add("subCategoryList", new JsonArray());
            tree.add(node);
        }
        JsonObject out = new JsonObject();
        out.add("makeupItemTree", tree);
        return Response.ok(out);
    }

    /**
     * /service/V2/getCategories: the metadata (categoryId, lastModified, internalName, name) of the
     * categories in categoryIds (one comma-joined value), as categoryList; unknown ids are left out.
     */
    static Response categories(Request request, LocalServer server) {
        List<String> ids = request.list("categoryIds");
        JsonArray categoryList = new JsonArray();
        for (JsonElement e : content(server).getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            if (ids.contains(category.get("categoryId").getAsString())) {
                JsonObject meta = new JsonObject();
                meta.add("categoryId", category.get("categoryId"));
                meta.add("lastModified", category.get("lastModified"));
                meta.add("internalName", category.get("internalName"));
                meta.add("name", category.get("name"));
                categoryList.add(meta);
            }
        }
        JsonObject out = new JsonObject();
        out.add("categoryList", categoryList);
        return Response.ok(out);
    }

    /**
     * /service/V2/getMakeupItemList: the items of a type (as items: guid, mkId, modes and time)
     * or one page (sindex, count) of a category's items (categoryId, -1 for all; as itemList with
     * totalCount), newest first for order=new, most downloaded first for order=top.
     */
    static Response makeupItemList(Request request, LocalServer server) {
        JsonObject content = content(server);
        String order = request.param("order", "new");
        Comparator<JsonObject> comparator = "top".equals(order)
                ? Comparator.comparingLong((JsonObject o) -> o.get("downloads").getAsLong()).reversed()
                : Comparator.comparingLong((JsonObject o) -> o.get("lastModified").getAsLong()).reversed();
        JsonObject out = new JsonObject();
        String type = request.param("type");
        if (type != null) {
            List<JsonObject> listed = new ArrayList<>();
            for (JsonElement e : content.getAsJsonArray("items")) {
                if (type.equalsIgnoreCase(e.getAsJsonObject().get("type").getAsString())) {
                    listed.add(e.getAsJsonObject());
                }
            }
            listed.sort(comparator);
            JsonArray items = new JsonArray();
            for (JsonObject item : listed) {
                JsonObject brief = new JsonObject();
                brief.add("mkId", item.get("mkId"));
                brief.add("guid", item.get("guid"));
                brief.add("editMode", item.get("editMode"));
                brief.add("liveMode", item.get("liveMode"));
                brief.add("lastModified", item.get("lastModified"));
                items.add(brief);
            }
            out.add("items", items);
            return Response.ok(out);
        }
        long categoryId = Long.parseLong(request.required("categoryId"));
        Map<String, JsonObject> items = itemsByGuid(content);
        List<JsonObject> listed = new ArrayList<>();
        for (JsonElement e : content.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            if (categoryId == -1 || category.get("categoryId").getAsLong() == categoryId) {
                for (JsonElement guid : category.getAsJsonArray("items")) {
                    JsonObject item = items.get(guid.getAsString());
                    if (item != null && !listed.contains(item)) {
                        listed.add(item);
                    }
                }
            }
        }
        listed.sort(comparator);
        int start = Math.max(0, request.intParam("sindex", 0));
        int count = Math.max(0, request.intParam("count", 20));
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(listed.size(), start + count); i++) {
            page.add(listed.get(i));
        }
        out.add("itemList", page);
        out.addProperty("totalCount", listed.size());
        return Response.ok(out);
    }

    /**
     * /service/V2/getStatus: when the cached content last changed: the makeup tree's version (the
     * newest category or item) and its categories' status, the notices' newest time, and the key to
     * ask the luxury status with.
     */
    static Response status(Request request, LocalServer server) {
        JsonObject content = content(server);
        long treeVersion = 0;
        for (String list : new String[]{"categories", "items"}) {
            for (JsonElement e : content.getAsJsonArray(list)) {
                treeVersion = Math.max(treeVersion, e.getAsJsonObject().get("lastModified").getAsLong());
            }
        }
        long newestNotice = 0;
        for (JsonElement e : server.data("notice/notices.json").getAsJsonObject().getAsJsonArray("notices")) {
            newestNotice = Math.max(newestNotice, daysAgo(e.getAsJsonObject().get("publishDaysAgo").getAsLong()));
        }
        JsonObject out = new JsonObject();
        out.add("statusKey", content.get("statusKey"));
        out.addProperty("maxAge", treeVersion);
        JsonObject mkStatus = new JsonObject();
        mkStatus.addProperty("version", treeVersion);
        out.add("mk_status", mkStatus);
        // the status of the makeup tree's categories (those of the app's categories)
        JsonArray categoryStatus = new JsonArray();
        Map<String, JsonObject> items = itemsByGuid(content);
        for (JsonElement e : content.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            if (category.has("appCategoryId")) {
                long maxMkId = 0;
                for (JsonElement guid : category.getAsJsonArray("items")) {
                    maxMkId = Math.max(maxMkId, items.get(guid.getAsString()).get("mkId").getAsLong());
                }
                JsonObject status = new JsonObject();
                status.add("categoryId", category.get("appCategoryId"));
                status.addProperty("maxMkId", maxMkId);
                status.addProperty("mode", "Normal");
                status.addProperty("showNew", false);
                status.add("lastModified", category.get("lastModified"));
                status.add("subCategoryList", new JsonArray());
                categoryStatus.add(status);
            }
        }
        JsonObject mkCategoryStatus = new JsonObject();
        mkCategoryStatus.addProperty("lastModified", treeVersion);
        mkCategoryStatus.add("categoryList", new JsonArray());
        mkCategoryStatus.add("category", categoryStatus);
        out.add("mkCategoryStatus", mkCategoryStatus);
        JsonObject notice = new JsonObject();
        notice.addProperty("lastModified", newestNotice);
        out.add("notice", notice);
        JsonObject beautyTip = new JsonObject();
        beautyTip.addProperty("lastModified", 0);
        beautyTip.add("categories", new JsonArray());
        out.add("beautyTip", beautyTip);
        out.add("filmVersions", new JsonArray());
        out.addProperty("extraLastModified", treeVersion);
        return Response.ok(out);
    }
}
