// Part of the local stand-in for the app's content server (stubs/server): the store's catalog,
// from data/store/catalog.json: SKUs by guid and by type, the more-view (extras) categories and
// their pages, the beauty-circle contests and votes, and the NFT wallet pages.
package localserver.endpoints;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

public final class StoreCatalogEndpoints implements Endpoints {
    /** Votes kept by this server instance: "postId/token". */
    private static final Set<String> VOTES = new HashSet<>();

    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/service/V2/getSkuByGuidsV2", StoreCatalogEndpoints::skusByGuids);
        routes.on("/service/V3/getSkuByGuids", StoreCatalogEndpoints::skusByGuids);
        routes.on("/service/V2/getSkuTree", StoreCatalogEndpoints::skuTree);
        routes.on("/service/V2/getProductsByGuids", StoreCatalogEndpoints::productsByGuids);
        routes.on("/service/V2/getMoreview", StoreCatalogEndpoints::moreview);
        routes.on("/service/V2/getCategoryMoreview", StoreCatalogEndpoints::categoryMoreview);
        routes.on("/bc/api/contest/contestInfo", StoreCatalogEndpoints::contestInfo);
        routes.on("/bc/api/contest/votePost", StoreCatalogEndpoints::votePost);
        routes.on("/nft/*", StoreCatalogEndpoints::nftPage);
    }

    private static JsonObject catalog(LocalServer server) {
        return server.data("store/catalog.json").getAsJsonObject();
    }

    /**
     * The SKUs named in guids (comma-separated), each with its statusCode (SkuMetadata.StatusCode):
     * OK (0) for a SKU of the catalog, NOT_FOUND (1) with only its guid for one the store doesn't know.
     */
    static Response skusByGuids(Request request, LocalServer server) {
        Set<String> wanted = new LinkedHashSet<>(Arrays.asList(request.required("guids").split(",")));
        JsonArray skus = new JsonArray();
        for (JsonElement e : catalog(server).getAsJsonArray("skus")) {
            if (wanted.remove(e.getAsJsonObject().get("skuGUID").getAsString())) {
                JsonObject sku = e.getAsJsonObject().deepCopy();
                sku.addProperty("statusCode", 0);
                skus.add(sku);
            }
        }
        for (String guid : wanted) {
            JsonObject unknown = new JsonObject();
            unknown.addProperty("skuGUID", guid);
            unknown.addProperty("statusCode", 1);
            skus.add(unknown);
        }
        JsonObject out = new JsonObject();
        out.add("skus", skus);
        return Response.ok(out);
    }

    /**
     * The catalog's SKUs named in guids (comma-separated; unknown ones left out) as the type asked wants
     * them: "sku" gives each SKU's prices by item (item guid -> currency -> price; an item without
     * "prices" has none) as results, any other type each SKU as a product (its type, and the id, name and
     * vendor as payload) as result.
     */
    static Response productsByGuids(Request request, LocalServer server) {
        boolean prices = "sku".equals(request.required("type"));
        Set<String> wanted = new HashSet<>(Arrays.asList(request.required("guids").split(",")));
        JsonArray entries = new JsonArray();
        for (JsonElement e : catalog(server).getAsJsonArray("skus")) {
            JsonObject sku = e.getAsJsonObject();
            if (!wanted.contains(sku.get("skuGUID").getAsString())) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.add("guid", sku.get("skuGUID"));
            JsonObject details = new JsonObject();
            if (prices) {
                for (JsonElement item : sku.getAsJsonArray("items")) {
                    JsonElement itemPrices = item.getAsJsonObject().get("prices");
                    details.add(item.getAsJsonObject().get("itemGUID").getAsString(), itemPrices != null ? itemPrices : new JsonObject());
                }
                JsonObject info = new JsonObject();
                info.add("prices", details);
                entry.add("info", info);
            } else {
                entry.add("type", sku.get("type"));
                details.addProperty("product_id", sku.get("skuId").getAsString());
                details.add("name", sku.get("skuLongName"));
                details.add("vendor", sku.get("vendor"));
                entry.add("payload", details);
            }
            entries.add(entry);
        }
        JsonObject out = new JsonObject();
        out.add(prices ? "results" : "result", entries);
        return Response.ok(out);
    }

    /** The SKUs of a type (the tree's one level the app asks for). */
    static Response skuTree(Request request, LocalServer server) {
        String type = request.required("type");
        JsonObject tree = catalog(server).getAsJsonObject("skuTree");
        JsonArray guids = tree.has(type) ? tree.getAsJsonArray(type) : new JsonArray();
        JsonArray skus = new JsonArray();
        for (JsonElement e : catalog(server).getAsJsonArray("skus")) {
            if (guids.contains(e.getAsJsonObject().get("skuGUID"))) {
                skus.add(e);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("type", type);
        out.add("skus", skus);
        return Response.ok(out);
    }

    private static JsonArray pageOf(JsonArray all, Request request) {
        int start = Math.max(0, request.intParam("sindex", 0));
        int count = Math.max(0, request.intParam("count", 20));
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + count); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private static Response page(JsonArray all, Request request) {
        JsonObject out = new JsonObject();
        out.add("categoryList", pageOf(all, request));
        out.addProperty("totalCount", all.size());
        return Response.ok(out);
    }

    /** The extras' categories, a page (sindex, count) at a time. */
    static Response moreview(Request request, LocalServer server) {
        return page(catalog(server).getAsJsonArray("categories"), request);
    }

    /** One category's items (categoryId is required; an unknown one has none). */
    static Response categoryMoreview(Request request, LocalServer server) {
        String id = request.required("categoryId");
        JsonArray items = new JsonArray();
        for (JsonElement e : catalog(server).getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            if (id.equals(category.get("categoryId").getAsString())) {
                for (JsonElement guid : category.getAsJsonArray("items")) {
                    JsonObject item = new JsonObject();
                    item.add("guid", guid);
                    item.add("categoryId", category.get("categoryId"));
                    items.add(item);
                }
            }
        }
        // The beauty tips list the same categories; their films (content/beauty-films.json)
        // come as filmList, a page at a time (the films' sindex counts from 1).
        JsonElement films = server.data("content/beauty-films.json").getAsJsonObject().get(id);
        JsonArray filmList = new JsonArray();
        if (films != null) {
            int start = Math.max(0, request.intParam("sindex", 1) - 1);
            int count = Math.max(0, request.intParam("count", 20));
            for (int i = start; i < Math.min(films.getAsJsonArray().size(), start + count); i++) {
                filmList.add(films.getAsJsonArray().get(i));
            }
        }
        JsonObject out = new JsonObject();
        out.add("categoryList", pageOf(items, request));
        out.addProperty("totalCount", films == null ? items.size() : films.getAsJsonArray().size());
        out.add("filmList", filmList);
        return Response.ok(out);
    }

    static Response contestInfo(Request request, LocalServer server) {
        String id = request.required("contestId");
        for (JsonElement e : catalog(server).getAsJsonArray("contests")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                JsonObject out = new JsonObject();
                out.add("result", e);
                return Response.ok(out);
            }
        }
        return Response.error(404, "NOTFOUND", "no contest " + id);
    }

    /** A vote needs the signed-in token; a second vote for the same post answers "Repeat". */
    static Response votePost(Request request, LocalServer server) {
        String postId = request.required("postId");
        String token = request.required("token");
        JsonObject result = new JsonObject();
        synchronized (VOTES) {
            result.addProperty("status", VOTES.add(postId + "/" + token) ? "OK" : "Repeat");
        }
        result.addProperty("postId", Long.parseLong(postId));
        JsonObject out = new JsonObject();
        out.add("result", result);
        return Response.ok(out);
    }

    /** The NFT pages: what NFT looks are (learn_more) and the wallet's purchase page. */
    static Response nftPage(Request request, LocalServer server) {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        String title;
        if ("learn_more.html".equals(name)) {
            title = "NFT looks: looks you own in your wallet";
        } else if ("wallet.html".equals(name)) {
            title = "Buy the look with your wallet";
        } else {
            return Response.error(404, "ERROR", "no NFT page " + name);
        }
        String guid = request.param("guid", "");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + (guid.isEmpty() ? "" : "<p class=\"look\">" + guid.replace("<", "&lt;") + "</p>")
                + "</body></html>";
        return Response.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
