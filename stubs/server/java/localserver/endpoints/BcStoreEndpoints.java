// Part of the local stand-in for the app's content server (stubs/server): the beauty-circle
// store's product and cart requests (NetworkStore), from data/consultation/bcstore.json. Carts
// are kept by this server instance, one per account token.
package localserver.endpoints;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

public final class BcStoreEndpoints implements Endpoints {
    private final AtomicLong nextCart = new AtomicLong(5000);
    /** Cart id to the number of items in it. */
    private final Map<Long, Integer> carts = new ConcurrentHashMap<>();
    /** Account token (or web session cookie) to its cart id. */
    private final Map<String, Long> owners = new ConcurrentHashMap<>();

    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/bc/api/store/queryProduct", BcStoreEndpoints::queryProduct)
                .on("/bc/api/store/queryProductByLook", (request, server) -> queryLooks(request, server, false))
                .on("/bc/api/store/queryProductByLooks", (request, server) -> queryLooks(request, server, true))
                .on("/bc/api/store/addProduct", this::addProduct)
                .on("/bc/api/store/queryShoppingCart", this::queryCart)
                .on("/bc/api/store/checkout", this::checkout);
    }

    private static JsonObject data(LocalServer server) {
        return server.data("consultation/bcstore.json").getAsJsonObject();
    }

    /** The ids of a comma-separated parameter; none when it is empty or not sent (the app asks an empty batch so). */
    private static Set<String> list(Request request, String name) {
        return new HashSet<>(Arrays.asList(request.param(name, "").split(",")));
    }

    /** The products of the SKU items in skuItemGuids, or those in productIds in the order asked (unknown ones left out). */
    private static Response queryProduct(Request request, LocalServer server) {
        JsonArray results = new JsonArray();
        if (request.param("productIds") != null) {
            for (String id : request.required("productIds").split(",")) {
                for (JsonElement product : data(server).getAsJsonArray("products")) {
                    if (id.equals(product.getAsJsonObject().get("productId").getAsString())) {
                        results.add(product);
                    }
                }
            }
            JsonObject out = new JsonObject();
            out.add("results", results);
            return Response.ok(out);
        }
        Set<String> wanted = list(request, "skuItemGuids");
        for (JsonElement product : data(server).getAsJsonArray("products")) {
            if (wanted.contains(product.getAsJsonObject().get("skuItemGuid").getAsString())) {
                results.add(product);
            }
        }
        JsonObject out = new JsonObject();
        out.add("results", results);
        return Response.ok(out);
    }

    /** The looks in lookGuids; withProducts adds the products of the SKU items each look wears. */
    private static Response queryLooks(Request request, LocalServer server, boolean withProducts) {
        Set<String> wanted = list(request, "lookGuids");
        JsonObject data = data(server);
        JsonArray results = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("looks")) {
            JsonObject look = element.getAsJsonObject().deepCopy();
            if (!wanted.contains(look.get("lookGuid").getAsString())) {
                continue;
            }
            JsonArray refs = new JsonArray();
            if (withProducts) {
                Set<String> items = new HashSet<>();
                look.getAsJsonArray("skuItemGuids").forEach(item -> items.add(item.getAsString()));
                for (JsonElement product : data.getAsJsonArray("products")) {
                    if (items.contains(product.getAsJsonObject().get("skuItemGuid").getAsString())) {
                        refs.add(product);
                    }
                }
            }
            look.remove("skuItemGuids");
            look.add("productRefs", refs);
            results.add(look);
        }
        JsonObject out = new JsonObject();
        out.add("results", results);
        return Response.ok(out);
    }

    /** Adds one of a product that can go in a cart; needs productId and the account token. */
    private Response addProduct(Request request, LocalServer server) {
        String productId = request.required("productId");
        String token = request.required("token");
        JsonObject product = null;
        for (JsonElement element : data(server).getAsJsonArray("products")) {
            if (element.getAsJsonObject().get("productId").getAsString().equals(productId)) {
                product = element.getAsJsonObject();
            }
        }
        if (product == null) {
            return Response.error(404, "NOTFOUND", "unknown product " + productId);
        }
        if (!product.get("isAbleToAddToCart").getAsBoolean()) {
            return Response.error(409, "ERROR", "product " + productId + " cannot be added to a cart");
        }
        String cartParam = request.param("cartId");
        long cartId = cartParam != null && carts.containsKey(Long.parseLong(cartParam))
                ? Long.parseLong(cartParam) : owners.computeIfAbsent(token, t -> nextCart.incrementAndGet());
        owners.put(token, cartId);
        int total = carts.merge(cartId, 1, Integer::sum);
        return Response.ok(cart(cartId, total));
    }

    /** The cart of the token (or web session cookie), or of cartId; empty when there is none. */
    private Response queryCart(Request request, LocalServer server) {
        String owner = request.param("token") != null ? request.param("token") : request.param("cookie");
        Long cartId = owner != null ? owners.get(owner) : null;
        if (cartId == null && request.param("cartId") != null) {
            cartId = Long.parseLong(request.param("cartId"));
        }
        if (cartId == null || !carts.containsKey(cartId)) {
            return Response.ok(cart(null, 0));
        }
        return Response.ok(cart(cartId, carts.get(cartId)));
    }

    /** The web page that checks the cart out (cartId, else the token's cart); 404 when there is no cart. */
    private Response checkout(Request request, LocalServer server) {
        Long cartId = request.param("cartId") != null ? Long.valueOf(request.param("cartId"))
                : request.param("token") != null ? owners.get(request.param("token")) : null;
        if (cartId == null || !carts.containsKey(cartId)) {
            return Response.error(404, "NOTFOUND", "no cart");
        }
        JsonObject out = new JsonObject();
        out.addProperty("cartId", String.valueOf(cartId));
        out.addProperty("totalQuantity", carts.get(cartId));
        out.addProperty("targetUrl", server.baseUrl() + "/bc/shop/checkout?cartId=" + cartId
                + (request.param("productId") != null ? "&productId=" + request.param("productId") : ""));
        return Response.ok(out);
    }

    private static JsonObject cart(Long cartId, int totalQuantity) {
        JsonObject out = new JsonObject();
        out.addProperty("cartId", cartId == null ? null : String.valueOf(cartId));
        out.addProperty("totalQuantity", totalQuantity);
        return out;
    }
}
