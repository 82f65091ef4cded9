// Part of the local stand-in for the app's content server (stubs/server): the in-app store pages
// the app opens in its web view (premium, store, upgrade, collection), built from
// data/store/products.json. Buying and restoring go back to the app through its own ymk:// links,
// where the billing stand-in answers; the page itself sells nothing. Also the app's cloud settings
// (free trial counts of the premium features, ad conditions) from data/store/cloud-settings.json, and
// the subscription product ids a restore asks the billing service about.
package localserver.endpoints;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

public final class StoreEndpoints implements Endpoints {
    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/webstore/*", StoreEndpoints::page);
        routes.on("/service/V2/getCloudSettings", StoreEndpoints::cloudSettings);
        routes.on("/service/V2/getSubscriptionIds", StoreEndpoints::subscriptionIds);
    }

    /** /service/V2/getSubscriptionIds : every subscription product id the store sells, its plans and win-back offers. */
    static Response subscriptionIds(Request request, LocalServer server) {
        JsonObject products = server.data("store/products.json").getAsJsonObject();
        JsonArray result = new JsonArray();
        for (String list : new String[] {"subscriptions", "winBackOffers"}) {
            for (JsonElement e : products.getAsJsonArray(list)) {
                result.add(e.getAsJsonObject().get("pid"));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return Response.ok(answer);
    }

    /** /service/V2/getCloudSettings?ids=a,b : each known setting asked for, in that order, its payload as JSON text. */
    static Response cloudSettings(Request request, LocalServer server) throws IOException {
        JsonObject settings = server.data("store/cloud-settings.json").getAsJsonObject();
        JsonArray result = new JsonArray();
        for (String id : request.required("ids").split(",")) {
            if (settings.has(id.trim())) {
                JsonObject setting = new JsonObject();
                setting.addProperty("id", id.trim());
                setting.addProperty("payload", settings.get(id.trim()).toString());
                result.add(setting);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return Response.ok(answer);
    }

    /** /webstore/premium.html?source=...&category=... : one of the known pages, else 404. */
    static Response page(Request request, LocalServer server) throws IOException {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1).replace(".html", "");
        JsonObject catalog = server.data("store/products.json").getAsJsonObject();
        JsonObject pages = catalog.getAsJsonObject("pages");
        if (!pages.has(name)) {
            return Response.error(404, "ERROR", "no store page " + name);
        }
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html lang=\"").append(escape(request.param("lang", "en"))).append("\"><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><title>").append(escape(pages.get(name).getAsString()))
                .append("</title><script>window.onload = function () { location.href = 'ymk://web_ready'; };</script>")
                .append("</head><body data-page=\"").append(escape(name)).append("\" data-source=\"")
                .append(escape(request.param("source", ""))).append("\"><h1>").append(escape(pages.get(name).getAsString())).append("</h1>");
        String category = request.param("category", "");
        // the app's store category (CategoryType's name, such as natural_looks) names the type of its items
        JsonObject types = catalog.getAsJsonObject("categoryTypes");
        String type = types.has(category) ? types.get(category).getAsString() : category;
        if (!category.isEmpty()) {
            html.append("<p class=\"category\">").append(escape(category)).append("</p>");
        }
        html.append("<ul class=\"plans\">");
        for (JsonElement e : catalog.getAsJsonArray("subscriptions")) {
            JsonObject plan = e.getAsJsonObject();
            html.append("<li><a class=\"buy\" href=\"ymk://iap_purchase?pid=").append(escape(plan.get("pid").getAsString()))
                    .append("&source=").append(escape(request.param("source", ""))).append("\">")
                    .append(escape(plan.get("title").getAsString())).append(" ").append(escape(plan.get("price").getAsString()))
                    .append(plan.get("canTrial").getAsBoolean() ? " (free trial)" : "").append("</a></li>");
        }
        html.append("</ul><ul class=\"items\">");
        // A look category's word (categoryLooks) lists the looks of that looks.json category only
        JsonElement lookCategory = catalog.getAsJsonObject("categoryLooks").get(category);
        JsonArray items = catalog.getAsJsonArray("premiumItems");
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (category.isEmpty() || type.equals(item.get("type").getAsString()) && (lookCategory == null || lookCategory.equals(item.get("category")))) {
                html.append("<li data-guid=\"").append(escape(item.get("guid").getAsString())).append("\"><img src=\"")
                        .append(escape(item.get("thumbnail").getAsString())).append("\" alt=\"\">")
                        .append(escape(item.get("title").getAsString())).append("</li>");
            }
        }
        html.append("</ul><ul class=\"extras\">");
        if (!category.isEmpty()) {
            // the free extras of the category: each one's Download button hands its data-download to
            // the app's store bridge (ymk.downloadItem); one whose package this server lacks fails.
            JsonObject content = ContentEndpoints.content(server);
            JsonArray listed = null;
            for (JsonElement c : content.getAsJsonArray("categories")) {
                if (c.getAsJsonObject().get("internalName").equals(lookCategory)) {
                    listed = c.getAsJsonObject().getAsJsonArray("items");
                }
            }
            for (JsonElement e : content.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                if (!type.equalsIgnoreCase(item.get("type").getAsString()) || listed != null && !listed.contains(item.get("guid"))) {
                    continue;
                }
                JsonObject meta = new JsonObject();
                meta.add("guid", item.get("guid"));
                meta.add("type", item.get("type"));
                meta.add("downloadurl", item.get("downloadurl"));
                meta.add("thumbnail", item.get("thumbnail"));
                JsonObject download = new JsonObject();
                download.addProperty("eid", "nf.ts.item.download");
                download.addProperty("type", "MakeupItem");
                download.add("itemGUID", item.get("guid"));
                download.addProperty("item", meta.toString());
                // its Use button (shown once it is in) hands data-use to ymk.useItem
                JsonObject use = new JsonObject();
                use.addProperty("eid", "nf.ts.item.use");
                use.addProperty("type", "MakeupItem");
                use.addProperty("category", item.get("type").getAsString().toLowerCase(Locale.ROOT));
                use.add("guid", item.get("guid"));
                use.add("item", meta);
                html.append("<li class=\"extra\" data-guid=\"").append(escape(item.get("guid").getAsString()))
                        .append("\" data-download=\"").append(escape(download.toString()))
                        .append("\" data-use=\"").append(escape(use.toString())).append("\"><img src=\"")
                        .append(escape(item.get("thumbnail").getAsString())).append("\" alt=\"\">")
                        .append(escape(item.get("name").getAsString()))
                        .append("<button onclick=\"ymk.downloadItem(this.parentNode.dataset.download)\">Download</button>")
                        .append("<button onclick=\"ymk.useItem(this.parentNode.dataset.use)\">Use</button>");
                if ("look".equals(type)) {
                    // a look's link: the app opens the camera on it (the brand wall's look links)
                    html.append("<a class=\"try\" href=\"ymk://action/trymakeupcamlooks?Guid=")
                            .append(escape(item.get("guid").getAsString())).append("\">Try</a>");
                }
                html.append("</li>");
            }
        }
        html.append("</ul><a class=\"restore\" href=\"ymk://iap_restore\">Restore purchases</a></body></html>");
        return Response.bytes("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
