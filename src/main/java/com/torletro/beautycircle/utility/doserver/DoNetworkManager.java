package com.torletro.beautycircle.utility.doserver;

import androidx.annotation.Nullable;

import com.torletro.beautycircle.model.network.FeatureFlags;
import com.renvivel.model.Model;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import io.reactivex.Single;

/**
 * The one-on-one consultation server ("do" server): its settings (minimum app version and age,
 * the intro video, whether consulting is on) and the URLs of its requests, loaded once from its
 * init answer, and the log the consultation writes. The server sits beside the community server
 * (FeatureFlags.getServerUrl() + "/do"), so the test-environment setting points both at one place.
 * The DoNetwork* classes send their requests through call().
 */
public final class DoNetworkManager {
    private static final String TAG = "DoNetworkManager";

    /** Who a call history is listed for. */
    public enum UserRole {
        USER, BA
    }

    /** The gifts (coupons) the consultation hands out, by type and by the moment they are given on. */
    public enum GiftType {
        POU_ENTER_CONSULTATION("POU", "EnterConsultation"),
        TCL_END_CALL("TCL", "EndCall");

        private final String type;
        private final String on;

        GiftType(String type, String on) {
            this.type = type;
            this.on = on;
        }

        public String getType() {
            return type;
        }

        public String getOn() {
            return on;
        }
    }

    /** The init answer. */
    public static class Response extends Model {
        public static class AppVer extends Model {
            /** The oldest app version that may consult. */
            public String minimum;
            public String latest;
        }

        public static class Misc extends Model {
            public AppVer appVer;
            /** Users younger than this may not consult. */
            public int minAge;
            public String introVideo;
            public String introCover;
        }

        public Misc misc;
        public boolean enableConsult;
        /** The URL of each request, by its name (such as "isBA" or "listBrands"). */
        public Model.JSONMap<String> api;
    }

    private static final DoNetworkManager instance = new DoNetworkManager();
    private static final Object initLock = new Object();
    private static volatile boolean enabled;
    private static volatile PairCallback logger = Logger.NO_OP;

    /** The init answer; null until it has loaded. */
    public volatile Response response;

    private DoNetworkManager() {
    }

    public static DoNetworkManager getInstance() {
        return instance;
    }

    /** Consultation requests are sent only once the app turned them on (at start). */
    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void setLogger(@Nullable PairCallback newLogger) {
        logger = newLogger != null ? newLogger : Logger.NO_OP;
    }

    /** The consultation's log (a no-op until the app sets one). */
    public static PairCallback getLogger() {
        return logger;
    }

    public void log(String tag, String message) {
        logger.onAdd(tag, message);
    }

    public void logError(String tag, String message) {
        logger.onRemove(tag, message);
    }

    /** The server's base URL. */
    public static String getServerUrl() {
        return FeatureFlags.getServerUrl() + "/do";
    }

    /** A started task that ends with the manager once its init answer is loaded. */
    public static PromisedTask<?, ?, DoNetworkManager> fetch() {
        return new PromisedTask<Void, Void, DoNetworkManager>() {
            @Override
            public DoNetworkManager doWork(Void param) throws TaskError {
                instance.waitForInit();
                return instance;
            }
        }.execute2(null);
    }

    /** fetch() as a Single. */
    public Single<DoNetworkManager> requestConfig() {
        return fetch().toSingle();
    }

    private void waitForInit() throws PromisedTask.TaskError {
        if (!enabled) {
            throw new PromisedTask.TaskError().withCode(NetTask.ErrorCode.notInitialized.getCode()).withMessage("consultation is off");
        }
        synchronized (initLock) {
            if (response != null) {
                return;
            }
            final ApiRequest request = new ApiRequest(getServerUrl() + "/api/init");
            request.addParam("locale", com.torletro.beautycircle.utility.AccountManager.getLocale());
            final NetTask.HttpResponse httpResponse;
            try {
                httpResponse = NetTask.newGetTask(NetTask.RequestOptions.defaultOptions).doWork(request);
            } catch (Exception e) {
                logger.onRemove(TAG, "init failed: " + e);
                throw new PromisedTask.TaskError(e).withCode(NetTask.ErrorCode.connectFail.getCode());
            }
            final Response init = httpResponse.statusCode == 200 ? Model.parseFromJSON(Response.class, httpResponse.body) : null;
            if (init == null) {
                logger.onRemove(TAG, "init answered " + httpResponse.statusCode);
                throw new PromisedTask.TaskError().withCode(NetTask.ErrorCode.notInitialized.getCode()).withMessage("init failed: " + httpResponse.statusCode);
            }
            response = init;
        }
    }

    /** Fills a request's parameters. */
    interface Params {
        void addTo(ApiRequest request);
    }

    /** Reads a reply's body. */
    interface Parser<T> {
        T parse(String body) throws PromisedTask.TaskError;
    }

    /**
     * Sends the named request (its URL from the init answer) and parses the reply; a request the
     * server does not offer fails with notInitialized, a reply other than 200 with its status.
     */
    static <T> PromisedTask<?, ?, T> call(final String name, final boolean post, final Params params, final Parser<T> parser) {
        return fetch()
                .setNext(new PromisedTask<DoNetworkManager, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(DoNetworkManager manager) {
                        final String url = manager.response.api != null ? manager.response.api.get(name) : null;
                        if (url == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }
                        final ApiRequest request = new ApiRequest(url);
                        params.addTo(request);
                        return request;
                    }
                })
                .setNext(post ? NetTask.postNoRetry() : NetTask.getNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, T>() {
                    @Override
                    public T doWork(String body) throws TaskError {
                        return parser.parse(body);
                    }
                });
    }

    /** Parses the reply as the model class; an empty reply fails with emptyResponse. */
    static <T> Parser<T> model(final Class<T> modelClass) {
        return body -> {
            final T result = Model.parseFromJSON(modelClass, body);
            if (result == null) {
                throw new PromisedTask.TaskError().withCode(NetTask.ErrorCode.emptyResponse.getCode());
            }
            return result;
        };
    }

    static Parser<Void> none() {
        return body -> null;
    }
}
