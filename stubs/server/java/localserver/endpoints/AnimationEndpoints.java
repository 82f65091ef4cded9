// Part of the local stand-in for the app's content server (stubs/server): the photo editor's
// animation catalogue (content categories by purpose, hot categories, category chips, animated
// templates), from data/content/animation.json.
package localserver.endpoints;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

/**
 * What IAPWebStoreHelper's animated-content loaders and AnimatedHelper ask for: the categories of a
 * purpose (each with its item guids), the hot categories of a purpose, the category chips of the
 * ids asked and the animated templates of the guids asked. An unknown purpose has no categories.
 */
public final class AnimationEndpoints implements Endpoints {
    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/service/V2/getPurpose", AnimationEndpoints::purpose)
                .on("/service/V2/getAnimationHotCategory", AnimationEndpoints::hotCategory)
                .on("/service/V2/getAnimatedCategory", AnimationEndpoints::animatedCategory)
                .on("/service/V2/getTemplate", AnimationEndpoints::templates);
    }

    static JsonObject data(LocalServer server) {
        return server.data("content/animation.json").getAsJsonObject();
    }

    static Response categoriesOf(JsonObject byPurpose, String purpose) {
        JsonObject out = new JsonObject();
        out.add("results", byPurpose.has(purpose) ? byPurpose.get(purpose) : new JsonArray());
        return Response.ok(out);
    }

    /** /service/V2/getPurpose: the content categories (ContentCategoryResponse) of the purpose. */
    static Response purpose(Request request, LocalServer server) {
        return categoriesOf(data(server).getAsJsonObject("purposes"), request.required("purpose"));
    }

    /** /service/V2/getAnimationHotCategory: the hot categories (HotCategoryResponse) of the purpose. */
    static Response hotCategory(Request request, LocalServer server) {
        return categoriesOf(data(server).getAsJsonObject("hot"), request.required("purpose"));
    }

    /**
     * /service/V2/getAnimatedCategory: the chips of the category ids asked (CategoryListResponse):
     * each with its metadata as a JSON string and its last change in ms.
     */
    static Response animatedCategory(Request request, LocalServer server) {
        request.required("categoryIds");
        Set<String> ids = new HashSet<>(request.list("categoryIds"));
        JsonArray list = new JsonArray();
        for (JsonElement e : data(server).getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            if (!ids.contains(category.get("categoryId").getAsString())) {
                continue;
            }
            JsonObject meta = new JsonObject();
            meta.add("categoryId", category.get("categoryId"));
            meta.add("name", category.get("name"));
            meta.add("color", category.get("color"));
            JsonObject row = new JsonObject();
            row.add("categoryId", category.get("categoryId"));
            row.addProperty("jsonString", meta.toString());
            row.addProperty("lastModified", String.valueOf(ContentEndpoints.daysAgo(category.get("lastModifiedDaysAgo").getAsLong())));
            list.add(row);
        }
        JsonObject out = new JsonObject();
        out.add("categoryList", list);
        return Response.ok(out);
    }

    /** /service/V2/getTemplate: the animated templates (CollageTemplatesResponse) of the guids asked. */
    static Response templates(Request request, LocalServer server) {
        request.required("guids");
        List<String> guids = request.list("guids");
        JsonArray templates = new JsonArray();
        for (JsonElement e : data(server).getAsJsonArray("templates")) {
            JsonObject template = e.getAsJsonObject();
            if (guids.contains(template.get("guid").getAsString())) {
                template.addProperty("lastModified", ContentEndpoints.daysAgo(template.remove("lastModifiedDaysAgo").getAsLong()));
                templates.add(template);
            }
        }
        JsonObject out = new JsonObject();
        out.add("templates", templates);
        return Response.ok(out);
    }
}
