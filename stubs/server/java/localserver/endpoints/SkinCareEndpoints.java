// Part of the local stand-in for the app's content server (stubs/server): the skin care, AI and
// barcode part's services (downloadable components, barcode lookup).
package localserver.endpoints;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashSet;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

/**
 * GET/POST /service/V2/getNameList: the downloadable components asked for in "names"
 * (comma-separated): for each known name its zip under /files/, the zip's size and its MD5
 * (computed from the served file; an entry's "md5" in the data overrides it). Unknown names are
 * left out.
 * <p>
 * GET/POST /service/V2/getBarcode: the products of the barcodes in "barcodes" (comma-separated),
 * from skincare/barcodes.json; barcodes the store does not know are left out.
 * <p>
 * GET/POST /service/V2/getBrandCountry, getBrandList ("brandIds") and getProductList ("productIds"):
 * the skin care brands sold in the country with their product ids, the brands' names, and the
 * products' details, from skincare/brands.json; unknown ids are left out. getBrandList is shared
 * with the consultation brands (ConsultationEndpoints answers it and hands requests naming
 * "brandIds" here).
 */
public final class SkinCareEndpoints implements Endpoints {

    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/service/V2/getNameList", SkinCareEndpoints::nameList)
                .on("/service/V2/getBarcode", SkinCareEndpoints::barcodes)
                .on("/service/V2/getBrandCountry", SkinCareEndpoints::brandCountry)
                .on("/service/V2/getProductList", SkinCareEndpoints::productList);
    }

    static Response nameList(Request request, LocalServer server) throws IOException {
        Set<String> names = split(request.required("names"));
        JsonArray files = new JsonArray();
        for (JsonElement e : server.data("skincare/components.json").getAsJsonObject().getAsJsonArray("components")) {
            JsonObject component = e.getAsJsonObject();
            String name = component.get("name").getAsString();
            if (!names.contains(name)) {
                continue;
            }
            String relative = component.get("file").getAsString();
            File file = new File(new File(server.dataDir, "files"), relative);
            byte[] data = Files.readAllBytes(file.toPath());
            JsonObject entry = new JsonObject();
            entry.addProperty("name", name);
            entry.addProperty("url", server.baseUrl() + "/files/" + relative);
            entry.addProperty("fileSize", data.length);
            entry.addProperty("md5", component.has("md5") ? component.get("md5").getAsString() : md5(data));
            files.add(entry);
        }
        JsonObject out = new JsonObject();
        out.add("files", files);
        return Response.ok(out);
    }

    static Response barcodes(Request request, LocalServer server) {
        Set<String> asked = split(request.required("barcodes"));
        JsonArray found = new JsonArray();
        for (JsonElement e : server.data("skincare/barcodes.json").getAsJsonObject().getAsJsonArray("barcodes")) {
            if (asked.contains(e.getAsJsonObject().get("barcode").getAsString())) {
                found.add(e);
            }
        }
        JsonObject out = new JsonObject();
        out.add("barcodes", found);
        return Response.ok(out);
    }

    static Response brandCountry(Request request, LocalServer server) {
        JsonArray out = new JsonArray();
        for (JsonElement e : server.data("skincare/brands.json").getAsJsonObject().getAsJsonArray("brands")) {
            JsonObject brand = e.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.addProperty("brandId", brand.get("brandId").getAsString());
            entry.addProperty("lastModified", 0);
            entry.addProperty("def", brand.get("def").getAsBoolean());
            JsonArray products = new JsonArray();
            for (JsonElement id : brand.getAsJsonArray("products")) {
                JsonObject product = new JsonObject();
                product.addProperty("productId", id.getAsString());
                product.addProperty("lastModified", 0);
                products.add(product);
            }
            entry.add("products", products);
            out.add(entry);
        }
        JsonObject body = new JsonObject();
        body.add("brandIds", out);
        return Response.ok(body);
    }

    static Response brandList(Request request, LocalServer server) {
        Set<String> asked = split(request.required("brandIds"));
        JsonArray out = new JsonArray();
        for (JsonElement e : server.data("skincare/brands.json").getAsJsonObject().getAsJsonArray("brands")) {
            JsonObject brand = e.getAsJsonObject();
            String id = brand.get("brandId").getAsString();
            if (!asked.contains(id)) {
                continue;
            }
            JsonObject payload = new JsonObject();
            payload.addProperty("brandId", id);
            payload.addProperty("brandName", brand.get("brandName").getAsString());
            payload.addProperty("brandImage", brand.get("brandImage").getAsString());
            JsonObject entry = new JsonObject();
            entry.addProperty("brandId", id);
            entry.addProperty("lastModified", 0);
            entry.add("payload", payload);
            out.add(entry);
        }
        JsonObject body = new JsonObject();
        body.add("brandIds", out);
        return Response.ok(body);
    }

    static Response productList(Request request, LocalServer server) {
        Set<String> asked = split(request.required("productIds"));
        JsonArray out = new JsonArray();
        for (JsonElement e : server.data("skincare/brands.json").getAsJsonObject().getAsJsonArray("products")) {
            JsonObject product = e.getAsJsonObject();
            String id = product.get("productId").getAsString();
            if (!asked.contains(id)) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("productId", id);
            entry.addProperty("lastModified", 0);
            entry.add("payload", product);
            out.add(entry);
        }
        JsonObject body = new JsonObject();
        body.add("productIds", out);
        return Response.ok(body);
    }

    private static Set<String> split(String joined) {
        Set<String> out = new LinkedHashSet<>();
        for (String part : joined.split(",")) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
