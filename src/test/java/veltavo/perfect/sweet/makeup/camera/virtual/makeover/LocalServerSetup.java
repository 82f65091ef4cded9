package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import localserver.LocalServer;

/**
 * Starts the local content server (stubs/server) and points the app at it through the test
 * environment setting the app reads (TestConfigHelper's env name and env list, whose "app"
 * service ServerUrlResolver returns). The server lives across tests: start() clears what it
 * received, so a test counts only the requests of its own job.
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
        JsonObject app = new JsonObject();
        app.addProperty("name", "app");
        app.addProperty("domain", server.baseUrl());
        JsonArray services = new JsonArray();
        services.add(app);
        JsonObject env = new JsonObject();
        env.addProperty("name", ENV_NAME);
        env.add("services", services);
        JsonArray envs = new JsonArray();
        envs.add(env);
        TestConfigHelper.getInstance().setEnvName(ENV_NAME);
        TestConfigHelper.getInstance().setEnvInfo(envs.toString());
        YMKNetworkAPI.resetServerUrl();
        YMKInitDomainHandler.invalidate();
    }
}
