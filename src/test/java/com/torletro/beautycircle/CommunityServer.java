package com.torletro.beautycircle;

import com.torletro.beautycircle.model.network.FeatureFlags;

import localserver.LocalServer;

/**
 * Starts the local content server and points the community at it through the setting the app
 * already reads: the BC server mode TEST_ENV and the test-environment domain (the server's "bc"
 * service), then loads the community init answer from it.
 */
public final class CommunityServer {
    private CommunityServer() {
    }

    public static LocalServer start() throws Exception {
        LocalServer server = LocalServer.start();
        BcLib.saveServerMode(FeatureFlags.ServerModeList.TEST_ENV);
        BcLib.setTestEnvironmentDomain(server.baseUrl() + "/bc");
        FeatureFlags.initTask(true).get2();
        return server;
    }
}
