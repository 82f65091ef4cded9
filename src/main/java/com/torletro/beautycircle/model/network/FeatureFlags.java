package com.torletro.beautycircle.model.network;

import android.text.TextUtils;

import com.torletro.beautycircle.BcLib;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.Model;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.Arrays;
import java.util.List;

/**
 * The beauty-circle server's init answer (Key.Init.Response): which endpoints and features the
 * server offers. Every community request starts from initTask(), which loads the answer once (and
 * again after a server or country change), then takes its endpoint URL from response.
 */
public class FeatureFlags {
    private static final String TAG = "FeatureFlags";

    /** The server picked in the developer settings, and where each one is. */
    public static class ServerModeList {
        public static final String PRODUCTION = "PRODUCTION";
        public static final String TEST_ENV = "TEST_ENV";
        public static final List<String> modes = Arrays.asList(PRODUCTION, TEST_ENV);
    }

    private static final String PRODUCTION_URL = "https://bc-api.service.example";

    /** The init answer, or null until it has loaded. */
    public static volatile Key.Init.Response response;

    private static final FeatureFlags instance = new FeatureFlags();
    private static final Object initLock = new Object();

    /**
     * Reads the reply of a cached request that was fetched again in the background: an answer the
     * server marked as failed drops the cached copy's use until the next fetch.
     */
    public static class ResponseHandler implements ApiRequest.ResponseCallback {
        @Override
        public void onResponse(NetTask.HttpResponse httpResponse) {
            if (httpResponse.statusCode != 200) {
                Log.warn(TAG, "refresh answered " + httpResponse.statusCode + " for " + httpResponse.uri);
            }
        }
    }

    public static FeatureFlags getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return response != null;
    }

    /** The server the community talks to: the test server named in the settings, else production. */
    public static String getServerUrl() {
        if (ServerModeList.TEST_ENV.equals(BcLib.getSavedServerMode()) && !TextUtils.isEmpty(BcLib.getTestEnvironmentDomain())) {
            return BcLib.getTestEnvironmentDomain();
        }
        return PRODUCTION_URL;
    }

    /** Loads the init answer on this thread unless it is loaded; throws when the server fails. */
    public void waitForInit() throws PromisedTask.TaskError {
        synchronized (initLock) {
            if (response == null) {
                response = fetchInit();
            }
        }
    }

    private static Key.Init.Response fetchInit() throws PromisedTask.TaskError {
        Key.Init.ensureInit();
        final ApiRequest request = new ApiRequest(getServerUrl() + "/api/init");
        final Key.Init.ClientInfo info = Key.Init.info;
        request.addParam("version", info.version);
        request.addParam("appVersion", info.appVersion);
        request.addParam("platform", info.platform);
        request.addParam("deviceId", info.deviceId);
        request.addParam("model", info.model);
        request.addParam("locale", AccountManager.getLocale());
        request.addParam("country", BcLib.getAppCountryCode());
        final NetTask.HttpResponse httpResponse;
        try {
            httpResponse = NetTask.newGetTask(NetTask.RequestOptions.defaultOptions).execute2(request).get2();
        } catch (Exception e) {
            throw new PromisedTask.TaskError(e).withCode(NetTask.ErrorCode.connectFail.getCode());
        }
        final Key.Init.Response init = httpResponse.statusCode == 200 ? Model.parseFromJSON(Key.Init.Response.class, httpResponse.body) : null;
        if (init == null) {
            throw new PromisedTask.TaskError().withCode(NetTask.ErrorCode.notInitialized.getCode()).withMessage("init failed: " + httpResponse.statusCode);
        }
        if (init.live != null && init.live.domainUrl != null) {
            com.torletro.beautycircle.utility.ApiInitializer.setDomainUrl(init.live);
        }
        return init;
    }

    /** Loads the init answer on this thread unless it is loaded (for Completable.fromAction). */
    public static void init() throws Exception {
        try {
            instance.waitForInit();
        } catch (PromisedTask.TaskError e) {
            throw new Exception(e);
        }
    }

    /** A started task that ends with the flags once the init answer is loaded. */
    public static PromisedTask<?, ?, FeatureFlags> initTask() {
        return initTask(false);
    }

    /** As initTask(), loading the init answer again first when force is set. */
    public static PromisedTask<?, ?, FeatureFlags> initTask(final boolean force) {
        return new PromisedTask<Void, Void, FeatureFlags>() {
            @Override
            public FeatureFlags doWork(Void param) throws TaskError {
                if (force) {
                    synchronized (initLock) {
                        response = null;
                    }
                }
                instance.waitForInit();
                return instance;
            }
        }.execute2(null);
    }

    /** The body of a 200 reply; any other status fails the chain with that status. */
    public static PromisedTask<NetTask.HttpResponse, Void, String> extractBody() {
        return new PromisedTask<NetTask.HttpResponse, Void, String>() {
            @Override
            public String doWork(NetTask.HttpResponse httpResponse) throws TaskError {
                if (httpResponse == null) {
                    throw new TaskError().withCode(NetTask.ErrorCode.emptyResponse.getCode());
                }
                if (httpResponse.statusCode != 200) {
                    throw new TaskError().withCode(httpResponse.statusCode).withMessage(httpResponse.body);
                }
                return httpResponse.body;
            }
        };
    }

    /** One-on-one chat is offered when the init answer names a chat server. */
    public static boolean isChatEnabled() {
        final Key.Init.Response init = response;
        return init != null && init.makeupChat != null && !TextUtils.isEmpty(init.makeupChat.domainUrl);
    }

    /** Broadcast messages are offered when the init answer names their server. */
    public static boolean isMessagesEnabled() {
        final Key.Init.Response init = response;
        return init != null && init.message != null && !TextUtils.isEmpty(init.message.domainUrl);
    }

    public static boolean isSearchEnabled() {
        final Key.Init.Response init = response;
        return init != null && init.search != null && !TextUtils.isEmpty(init.search.searchPost);
    }
}
