// Part of the local stand-in for the app's content server (stubs/server): the NFT wallet service
// (init's ymkNft domain, this server's /nft), from data/nft/wallets.json.
package localserver.endpoints;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

public final class NftEndpoints implements Endpoints {
    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/nft/api/v1.0/nft/getOwnNft", NftEndpoints::ownNft);
    }

    /**
     * The NFT looks the wallet linked by the access code holds (the code comes in the JSON body),
     * as result.nftInfo; an access code no wallet is linked with is answered 401.
     */
    static Response ownNft(Request request, LocalServer server) {
        String accessCode = null;
        if (request.body != null && request.body.length > 0 && new String(request.body, StandardCharsets.UTF_8).trim().startsWith("{")) {
            JsonElement code = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject().get("accessCode");
            accessCode = code == null || code.isJsonNull() ? null : code.getAsString();
        }
        if (accessCode == null || accessCode.isEmpty()) {
            return Response.error(400, "ERROR", "missing accessCode");
        }
        JsonObject wallets = server.data("nft/wallets.json").getAsJsonObject().getAsJsonObject("wallets");
        if (!wallets.has(accessCode)) {
            return Response.error(401, "ERROR", "no wallet linked with this access code");
        }
        JsonObject result = new JsonObject();
        result.add("nftInfo", wallets.getAsJsonArray(accessCode));
        JsonObject out = new JsonObject();
        out.add("result", result);
        return Response.ok(out);
    }
}
