// Part of the local stand-in for the app's content server (stubs/server): the editor's shopping
// and tutorial services.
package localserver.endpoints;

import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

/**
 * /service/V2/getShoppingLink: the shopping link of each SKU item of store/catalog.json as
 * resultList (guid, shoppingLink).
 * <p>
 * /service/V2/getShopItems: needs "type"; the shop-the-look items of that type
 * (store/shop-items.json) as itemList, none for a type not listed.
 * <p>
 * /service/V2/getProductInfo: needs "type"; that type's settings (content/product-info.json) as
 * result; an unknown type is answered NOTFOUND.
 * <p>
 * /service/V2/getLangInfo: the editor's tutorial buttons and their posts (community/tutorials.json)
 * as resultList (buttonId, postId).
 * <p>
 * /service/V2/getAppInfo: the kiosk printing (ibon) setting of store/ibon.json as result.
 */
public final class ShopEndpoints implements Endpoints {

    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/service/V2/getShoppingLink", ShopEndpoints::shoppingLinks)
                .on("/service/V2/getShopItems", ShopEndpoints::shopItems)
                .on("/service/V2/getProductInfo", ShopEndpoints::productInfo)
                .on("/service/V2/getLangInfo", ShopEndpoints::tutorialPosts)
                .on("/service/V2/getAppInfo", (request, server) -> {
                    JsonObject ibon = server.data("store/ibon.json").getAsJsonObject();
                    ibon.remove("comment");
                    JsonObject out = new JsonObject();
                    out.add("result", ibon);
                    return Response.ok(out);
                });
    }

    static Response shoppingLinks(Request request, LocalServer server) {
        JsonArray links = new JsonArray();
        for (JsonElement sku : server.data("store/catalog.json").getAsJsonObject().getAsJsonArray("skus")) {
            for (JsonElement e : sku.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                if (item.has("shoppingUrl")) {
                    JsonObject link = new JsonObject();
                    link.addProperty("guid", item.get("itemGUID").getAsString());
                    link.addProperty("shoppingLink", item.get("shoppingUrl").getAsString());
                    links.add(link);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("resultList", links);
        return Response.ok(out);
    }

    static Response shopItems(Request request, LocalServer server) {
        String type = request.required("type");
        JsonObject types = server.data("store/shop-items.json").getAsJsonObject().getAsJsonObject("types");
        JsonObject out = new JsonObject();
        out.add("itemList", types.has(type) ? types.get(type) : new JsonArray());
        return Response.ok(out);
    }

    static Response productInfo(Request request, LocalServer server) {
        String type = request.required("type");
        JsonObject types = server.data("content/product-info.json").getAsJsonObject().getAsJsonObject("types");
        if (!types.has(type)) {
            return Response.error(400, "NOTFOUND", "no product info " + type);
        }
        JsonObject out = new JsonObject();
        out.add("result", types.get(type));
        return Response.ok(out);
    }

    static Response tutorialPosts(Request request, LocalServer server) {
        JsonArray posts = new JsonArray();
        for (Map.Entry<String, JsonElement> e : server.data("community/tutorials.json").getAsJsonObject().getAsJsonObject("buttons").entrySet()) {
            JsonObject post = new JsonObject();
            post.addProperty("buttonId", e.getKey());
            post.addProperty("postId", e.getValue().getAsLong());
            posts.add(post);
        }
        JsonObject out = new JsonObject();
        out.add("resultList", posts);
        return Response.ok(out);
    }
}
