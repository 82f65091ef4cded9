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
 */
public final class SkinCareEndpoints implements Endpoints {

    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/service/V2/getNameList", SkinCareEndpoints::nameList)
                .on("/service/V2/getBarcode", SkinCareEndpoints::barcodes);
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
