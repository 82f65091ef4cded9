// Part of the local stand-in for the app's content server (stubs/server): the in-store
// consultation (kiosk) services: activating a brand on a device, the brand's settings, moving a
// device to another brand, the brands an account may enter, a brand's collage templates, the
// brands whose luxury SKUs the app may show and a brand's BIPA consent, from data/consultation/brands.json.
package localserver.endpoints;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

public final class ConsultationEndpoints implements Endpoints {
    /** The devices each brand was activated on, kept by this server instance. */
    private final Map<String, Set<String>> devices = new HashMap<>();

    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/service/V2/getBrandActivation", this::activate)
                .on("/service/V2/getBrandSettings", ConsultationEndpoints::settings)
                .on("/service/V2/getBrandSwitch", ConsultationEndpoints::switchBrand)
                .on("/service/V2/getBrandList", ConsultationEndpoints::brandList)
                .on("/service/V2/getCollageTemplates", ConsultationEndpoints::collageTemplates)
                .on("/service/V2/getLuxuryStatus", ConsultationEndpoints::luxuryStatus)
                .on("/service/V2/getBipaInfo", ConsultationEndpoints::bipaInfo)
                .on("/bc/api/misc/qrCode", ConsultationEndpoints::qrCode);
    }

    /** The QR code (a PNG) of the link sent as url: the kiosk shows it for a photo the customer takes home. */
    private static Response qrCode(Request request, LocalServer server) {
        String url = request.required("url");
        try {
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(url, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(matrix.getWidth(), matrix.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            return Response.bytes("image/png", png.toByteArray());
        } catch (Exception e) {
            return Response.error(400, "ERROR", "no QR code for " + url + ": " + e);
        }
    }

    static JsonObject brand(LocalServer server, String brandId) {
        for (JsonElement e : server.data("consultation/brands.json").getAsJsonObject().getAsJsonArray("brands")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("brandId").getAsString().equalsIgnoreCase(brandId)) {
                return b;
            }
        }
        return null;
    }

    static Response status(String status, long expiredDate, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("expiredDate", expiredDate);
        out.addProperty("message", message);
        return Response.json(200, out);
    }

    /**
     * NOTFOUND for an unknown brand, EXPIRED past its licence date, EXCEEDLIMITATION when a new
     * device would pass the brand's device limit, else OK with the licence date.
     */
    private Response activate(Request request, LocalServer server) {
        String brandId = request.required("brandId");
        String deviceId = request.param("deviceId", "");
        JsonObject b = brand(server, brandId);
        if (b == null) {
            return status("NOTFOUND", 0L, "");
        }
        long expiredDate = b.get("expiredDate").getAsLong();
        if (System.currentTimeMillis() > expiredDate) {
            return status("EXPIRED", expiredDate, "");
        }
        synchronized (devices) {
            Set<String> used = devices.computeIfAbsent(brandId.toUpperCase(), k -> new HashSet<>());
            if (!used.contains(deviceId) && used.size() >= b.get("maxDevices").getAsInt()) {
                return status("EXCEEDLIMITATION", expiredDate, "");
            }
            used.add(deviceId);
        }
        return status("OK", expiredDate, "");
    }

    /** The settings of the brands named in brandIds (comma-separated); unknown ones are left out. */
    private static Response settings(Request request, LocalServer server) {
        JsonArray list = new JsonArray();
        for (String id : request.required("brandIds").split(",")) {
            JsonObject b = brand(server, id.trim());
            if (b != null) {
                list.add(b.get("setting"));
            }
        }
        JsonObject out = new JsonObject();
        out.add("brandList", list);
        return Response.ok(out);
    }

    /** Moves a device from its brand (brandId; empty on a device with none yet) to switchBrandId. */
    private static Response switchBrand(Request request, LocalServer server) {
        request.param("brandId", "");
        String target = request.required("switchBrandId");
        return brand(server, target) == null ? status("NOTFOUND", 0L, "") : Response.ok(new JsonObject());
    }

    /**
     * The brands the account (uniqueId) owns, with the servers each may be entered on; asked with
     * brandIds instead (skin care's brand lookup), the payloads of those brands.
     */
    private static Response brandList(Request request, LocalServer server) {
        if (request.param("brandIds") != null) {
            return SkinCareEndpoints.brandList(request, server);
        }
        String uniqueId = request.required("uniqueId");
        JsonArray result = new JsonArray();
        for (JsonElement e : server.data("consultation/brands.json").getAsJsonObject().getAsJsonArray("brands")) {
            JsonObject b = e.getAsJsonObject();
            for (JsonElement owner : b.getAsJsonArray("owners")) {
                if (owner.getAsString().equals(uniqueId)) {
                    JsonObject brand = new JsonObject();
                    brand.addProperty("brandId", b.get("brandId").getAsString());
                    brand.addProperty("brandName", b.get("brandId").getAsString());
                    brand.addProperty("description", b.get("description").getAsString());
                    brand.addProperty("testbed", b.get("testbed").getAsBoolean());
                    brand.addProperty("production", b.get("production").getAsBoolean());
                    result.add(brand);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("result", result);
        return Response.ok(out);
    }

    /**
     * The collage templates of the brand sent as brandId (its "collages"; none for a brand without
     * them, or when no brand is named), only those named in guids when it is sent, from offset on.
     */
    private static Response collageTemplates(Request request, LocalServer server) {
        JsonObject b = brand(server, request.param("brandId", ""));
        String guids = request.param("guids");
        java.util.List<String> wanted = guids == null ? null : java.util.Arrays.asList(guids.split(","));
        JsonArray templates = new JsonArray();
        JsonArray collages = b != null && b.has("collages") ? b.getAsJsonArray("collages") : new JsonArray();
        for (int i = Integer.parseInt(request.param("offset", "0")); i < collages.size(); i++) {
            if (wanted == null || wanted.contains(collages.get(i).getAsJsonObject().get("guid").getAsString())) {
                templates.add(collages.get(i));
            }
        }
        JsonObject out = new JsonObject();
        out.add("templates", templates);
        return Response.ok(out);
    }

    /**
     * The BIPA consent of the brand sent as brandid: on, with its consent and privacy pages (page ids
     * getIdsLang serves), for a customer in a US state its "bipa" lists; off with no pages elsewhere
     * and for a brand without one. NOTFOUND for an unknown brand.
     */
    private static Response bipaInfo(Request request, LocalServer server) {
        JsonObject b = brand(server, request.required("brandid"));
        if (b == null) {
            return status("NOTFOUND", 0L, "");
        }
        JsonObject bipa = b.has("bipa") ? b.getAsJsonObject("bipa") : new JsonObject();
        boolean on = "US".equalsIgnoreCase(request.param("country", "")) && bipa.has("states")
                && bipa.getAsJsonArray("states").contains(new com.google.gson.JsonPrimitive(request.param("state", "").toUpperCase()));
        JsonObject out = new JsonObject();
        out.addProperty("on", on);
        out.addProperty("consentPGID", on ? bipa.get("consentPGID").getAsString() : "");
        out.addProperty("ppPGID", on ? bipa.get("ppPGID").getAsString() : "");
        return Response.ok(out);
    }

    /** The brands (customers) marked "luxury", whose luxury SKUs the app may show. */
    private static Response luxuryStatus(Request request, LocalServer server) {
        JsonArray customerId = new JsonArray();
        for (JsonElement e : server.data("consultation/brands.json").getAsJsonObject().getAsJsonArray("brands")) {
            if (e.getAsJsonObject().has("luxury") && e.getAsJsonObject().get("luxury").getAsBoolean()) {
                customerId.add(e.getAsJsonObject().get("brandId"));
            }
        }
        JsonObject out = new JsonObject();
        out.add("customerId", customerId);
        return Response.ok(out);
    }
}
