package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.torletro.beautycircle.BcLib;
import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import localserver.LocalServer;

/**
 * Starts the local content server (stubs/server) and points every server the app calls at it
 * through the settings the app reads: TestConfigHelper's env name and env list (whose "app" service
 * ServerUrlResolver returns) and the community's test server (BcLib's TEST_ENV mode and domain,
 * the env's "bc" service). The server lives across tests: start() clears what it received, so a
 * test counts only the requests of its own job.
 */
public final class LocalServerSetup {
    public static final String ENV_NAME = "local";

    private LocalServerSetup() {
    }

    public static LocalServer start() {
        LocalServer server = LocalServer.start();
        server.clearReceived();
        pointAppAt(server);
        return server;
    }

    public static void pointAppAt(LocalServer server) {
        // The env list the server answers (getEnvs), applied as the developer screen's env switch
        // does: the env's "app" service for the app's requests, its "bc" service for the community.
        JsonArray envs = server.data("core/envs.json").getAsJsonObject().getAsJsonArray("envs");
        TestConfigHelper.getInstance().setEnvName(ENV_NAME);
        TestConfigHelper.getInstance().setEnvInfo(envs.toString());
        for (JsonElement service : envs.get(0).getAsJsonObject().getAsJsonArray("services")) {
            if ("bc".equals(service.getAsJsonObject().get("name").getAsString())) {
                BcLib.clearTestEnvironment();
                BcLib.saveServerMode(FeatureFlags.ServerModeList.TEST_ENV);
                BcLib.setTestEnvironmentDomain(service.getAsJsonObject().get("domain").getAsString());
            }
        }
        YMKNetworkAPI.resetServerUrl();
        YMKInitDomainHandler.invalidate();
    }
}
