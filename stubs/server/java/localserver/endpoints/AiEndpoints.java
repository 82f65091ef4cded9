// Part of the local stand-in for the app's servers (stubs/server): the cloud AI services of the
// face aging and AI beauty advisor jobs (skin care part).
package localserver.endpoints;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

/**
 * POST /api/aging (the "aging" URL of init's aiApi): the face aging service. Needs the multipart
 * "photo" and the API key "apik". Answers the ages it made (ai/ai.json), one photo per age under
 * aws_base_path, the index of the age it estimated for the face (agd_idx), the age and the gender.
 * There is no aging model here: each age's photo is the uploaded one. An upload without a key
 * answers err_code -1; without a photo, -2 (no face).
 * <p>
 * GET /api/aging/results/{request id}/{age}.jpg: the photos of an aging request.
 * <p>
 * POST /service/V2/getUploadForAiba: the AI beauty advisor. Needs the multipart "file" (the face),
 * "timestamp" and "signature"; answers the looks most like the face (ai/ai.json), the
 * thumbnails under base_path.
 * <p>
 * POST /api/look-transfer (init's domainUrl): the AI cam. Needs the multipart "image"; answers the
 * look the picture matched (ai/ai.json lookTransfer: class_id, conf, look_guid), or nothing.
 */
public final class AiEndpoints implements Endpoints {

    /** The uploaded photo of each aging request, by request id (kept by this server instance). */
    private final Map<String, byte[]> agingPhotos = new ConcurrentHashMap<>();

    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/api/aging", this::aging)
                .on("/api/aging/results/*", this::agingResult)
                .on("/service/V2/getUploadForAiba", AiEndpoints::aiba)
                .on("/api/look-transfer", AiEndpoints::lookTransfer)
                .on("/service/V2/getPromoteItems", AiEndpoints::promoteItems);
    }

    /** The AI cam's look transfer: the product look matched to the uploaded picture of a content. */
    private static Response lookTransfer(Request request, LocalServer server) {
        Request.FilePart image = request.files.get("image");
        if (image == null || image.data.length == 0) {
            return Response.ok(new JsonObject());
        }
        return Response.ok(server.data("ai/ai.json").getAsJsonObject().getAsJsonObject("lookTransfer"));
    }

    private Response aging(Request request, LocalServer server) {
        JsonObject out = new JsonObject();
        Request.FilePart photo = request.files.get("photo");
        String key = request.param("apik", "");
        if (key.isEmpty() || photo == null || photo.data.length == 0) {
            out.addProperty("err_code", key.isEmpty() ? -1 : -2);
            out.addProperty("request_id", "");
            return Response.ok(out);
        }
        JsonObject aging = server.data("ai/ai.json").getAsJsonObject().getAsJsonObject("aging");
        String id = UUID.randomUUID().toString();
        agingPhotos.put(id, photo.data);
        int estimated = aging.get("estimatedAge").getAsInt();
        JsonArray ages = aging.getAsJsonArray("ages");
        JsonArray photos = new JsonArray();
        int closest = 0;
        for (int i = 0; i < ages.size(); i++) {
            int age = ages.get(i).getAsInt();
            photos.add(age + ".jpg");
            if (Math.abs(age - estimated) < Math.abs(ages.get(closest).getAsInt() - estimated)) {
                closest = i;
            }
        }
        out.addProperty("err_code", 0);
        out.addProperty("request_id", id);
        out.addProperty("aws_base_path", server.baseUrl() + "/api/aging/results/" + id + "/");
        out.add("list_of_photos", photos);
        out.add("list_of_ages", ages);
        out.addProperty("agd_idx", closest);
        out.addProperty("age", estimated);
        out.addProperty("gender", aging.get("gender").getAsInt());
        return Response.ok(out);
    }

    private Response agingResult(Request request, LocalServer server) {
        String[] parts = request.path.split("/");
        byte[] photo = parts.length >= 2 ? agingPhotos.get(parts[parts.length - 2]) : null;
        if (photo == null || !parts[parts.length - 1].endsWith(".jpg")) {
            return Response.error(404, "NOTFOUND", "no such aging photo");
        }
        return Response.bytes("image/jpeg", photo);
    }

    private static Response aiba(Request request, LocalServer server) {
        Request.FilePart face = request.files.get("file");
        request.required("timestamp");
        request.required("signature");
        if (face == null || face.data.length == 0) {
            return Response.error(400, "ERROR", "no face uploaded");
        }
        JsonObject aiba = server.data("ai/ai.json").getAsJsonObject().getAsJsonObject("aiba");
        JsonArray looks = new JsonArray();
        for (JsonElement look : aiba.getAsJsonArray("looks")) {
            looks.add(look);
        }
        JsonObject out = new JsonObject();
        out.add("base_path", aiba.get("basePath"));
        out.add("recommendations", looks);
        return Response.ok(out);
    }

    /**
     * /service/V2/getPromoteItems: needs "type"; that type's settings and files (ai/promote-items.json),
     * each file with its URL under /files/, size and MD5 (fileName, URL, fileSize, checkSum); an
     * unknown type is answered NOTFOUND.
     */
    static Response promoteItems(Request request, LocalServer server) throws java.io.IOException {
        String type = request.required("type");
        JsonObject types = server.data("ai/promote-items.json").getAsJsonObject().getAsJsonObject("types");
        if (!types.has(type)) {
            return Response.error(400, "NOTFOUND", "no promote items " + type);
        }
        JsonObject result = types.getAsJsonObject(type);
        JsonArray files = new JsonArray();
        for (JsonElement e : result.getAsJsonArray("files")) {
            String relative = e.getAsJsonObject().get("file").getAsString();
            byte[] data = server.fileBytes(relative);
            JsonObject file = new JsonObject();
            file.addProperty("fileName", e.getAsJsonObject().get("fileName").getAsString());
            file.addProperty("URL", server.baseUrl() + "/files/" + relative);
            file.addProperty("fileSize", data.length);
            file.addProperty("checkSum", SkinCareEndpoints.md5(data));
            files.add(file);
        }
        result.add("files", files);
        JsonObject out = new JsonObject();
        out.add("result", result);
        return Response.ok(out);
    }
}
