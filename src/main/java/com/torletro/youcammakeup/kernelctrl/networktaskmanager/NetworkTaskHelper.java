package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.CapacityUnit;
import com.pf.common.utility.Log;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The product a request speaks for. Requests name a product, its version, version type and
 * platform; the app itself is the default, and a brand channel (consultation mode) can stand in
 * for it, with its own content kept apart under its channel id.
 */
public final class NetworkTaskHelper {
    public static final NetworkTaskContext DEFAULT_CONTEXT =
            new NetworkTaskContext("Perfect Sweet Makeup", "1.0", "for Android", "Android");
    public static final NetworkTaskContext ALTERNATE_CONTEXT =
            new NetworkTaskContext("Perfect Sweet Makeup", "1.0", "for Android China", "Android");

    public static volatile NetworkTaskContext current = DEFAULT_CONTEXT;

    public static final class NetworkTaskContext {
        public final String product;
        public final String version;
        public final String versionType;
        public final String platform;

        public NetworkTaskContext(String product, String version, String versionType, String platform) {
            this.product = product;
            this.version = version;
            this.versionType = versionType;
            this.platform = platform;
        }

        public String getProduct() {
            return product;
        }

        public String getVersion() {
            return version;
        }

        public String getVersionType() {
            return versionType;
        }

        public String getPlatform() {
            return platform;
        }

        /**
         * Empty for the app itself; otherwise a name made of the four fields, safe for a file or
         * database name.
         */
        public String getChannelId() {
            if (isDefault(this)) {
                return "";
            }
            return (product + "_" + version + "_" + versionType + "_" + platform)
                    .toLowerCase(Locale.US).replaceAll("[^a-z0-9._-]", "_");
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof NetworkTaskContext)) {
                return false;
            }
            NetworkTaskContext c = (NetworkTaskContext) o;
            return product.equals(c.product) && version.equals(c.version) && versionType.equals(c.versionType) && platform.equals(c.platform);
        }

        @Override
        public int hashCode() {
            return Objects.hash(product, version, versionType, platform);
        }

        @Override
        public String toString() {
            return product + " " + version + " " + versionType + " " + platform;
        }
    }

    public static NetworkTaskContext getDefaultContext() {
        return DEFAULT_CONTEXT;
    }

    public static NetworkTaskContext defaultContext() {
        return DEFAULT_CONTEXT;
    }

    /**
     * The context requests use now: the app's own unless a channel was set.
     */
    public static NetworkTaskContext currentContext() {
        return current;
    }

    /**
     * A context for one task, fixed to what is current when it is made.
     */
    public static NetworkTaskContext newContext() {
        NetworkTaskContext c = current;
        return new NetworkTaskContext(c.product, c.version, c.versionType, c.platform);
    }

    public static NetworkTaskContext getAlternateTaskContext() {
        return ALTERNATE_CONTEXT;
    }

    public static void setContext(@NonNull NetworkTaskContext context) {
        current = Objects.requireNonNull(context);
    }

    public static void setCurrentContext(@NonNull NetworkTaskContext context) {
        setContext(context);
    }

    /**
     * Back to the app's own context.
     */
    public static void reset() {
        current = DEFAULT_CONTEXT;
    }

    public static boolean isDefault(NetworkTaskContext context) {
        return context == null || DEFAULT_CONTEXT.equals(context);
    }

    /**
     * The network work marked by id (see markStart/markEnd): the id whose start-up the app's
     * network tasks share is NETWORK_INIT.
     */
    public static final int NETWORK_INIT = 65571;
    public static final Map<Integer, Long> started = new ConcurrentHashMap<>();
    public static final Map<Integer, Long> finished = new ConcurrentHashMap<>();

    /**
     * What a live show sent about itself (its looks and products), kept while the show's screen is
     * open.
     */
    @Nullable
    public static volatile Object staticLiveInfo;

    /**
     * The contexts and the threads requests run on, as one object.
     */
    public static final class ContextFactory {
        public final Executor serialExecutor = Executors.newSingleThreadExecutor();
        public final Scheduler scheduler = Schedulers.from(serialExecutor);

        public NetworkTaskContext getDefaultContext() {
            return DEFAULT_CONTEXT;
        }

        public NetworkTaskContext getDefaultChannel() {
            return DEFAULT_CONTEXT;
        }

        public NetworkTaskContext getContext() {
            return current;
        }

        public NetworkTaskContext channel() {
            return current;
        }

        public NetworkTaskContext createContext() {
            return newContext();
        }

        /**
         * Runs one task at a time, in the order given.
         */
        public Executor serialExecutor() {
            return serialExecutor;
        }

        public Scheduler getScheduler() {
            return scheduler;
        }
    }

    public static final ContextFactory factory = new ContextFactory();
    public static final ContextFactory instance = factory;
    public static final ContextFactory INSTANCE = factory;

    public static NetworkTaskContext getInstance() {
        return current;
    }

    public static NetworkTaskContext getContext() {
        return current;
    }

    public static NetworkTaskContext getCurrent() {
        return current;
    }

    public static NetworkTaskContext getCurrentSetting() {
        return current;
    }

    public static NetworkTaskContext getCurrentTask() {
        return current;
    }

    public static NetworkTaskContext getDataSource() {
        return current;
    }

    public static NetworkTaskContext channelId() {
        return current;
    }

    public static NetworkTaskContext getChannel() {
        return current;
    }

    public static NetworkTaskContext getYmkChannel() {
        return current;
    }

    public static NetworkTaskContext getRegion() {
        return current;
    }

    /**
     * A brand channel's content when one is set (consultation), else the app's.
     */
    public static NetworkTaskContext remoteContext() {
        return current;
    }

    /**
     * The app's own content, shared by every channel.
     */
    public static NetworkTaskContext genericContext() {
        return DEFAULT_CONTEXT;
    }

    public static NetworkTaskContext getDefaultChannel() {
        return DEFAULT_CONTEXT;
    }

    public static NetworkTaskContext getDefault() {
        return DEFAULT_CONTEXT;
    }

    public static NetworkTaskContext defaultPolicy() {
        return DEFAULT_CONTEXT;
    }

    public static NetworkTaskContext getDefaultPolicy() {
        return DEFAULT_CONTEXT;
    }

    public static NetworkTaskContext defaultPriority() {
        return DEFAULT_CONTEXT;
    }

    public static NetworkTaskContext getDefaultOptions() {
        return DEFAULT_CONTEXT;
    }

    public static NetworkTaskContext defaultRequestOptions() {
        return DEFAULT_CONTEXT;
    }

    public static NetworkTaskContext getRequestOptions() {
        return current;
    }

    public static NetworkTaskContext requestOption() {
        return current;
    }

    public static NetworkTaskContext defaultDownloader() {
        return current;
    }

    public static NetworkTaskContext getMainHelper() {
        return current;
    }

    public static NetworkTaskContext getBackgroundHelper() {
        return DEFAULT_CONTEXT;
    }

    public static NetworkTaskContext getNetworkManager() {
        return current;
    }

    public static NetworkTaskContext create() {
        return newContext();
    }

    public static NetworkTaskContext createContext() {
        return newContext();
    }

    public static NetworkTaskContext createDefaultContext() {
        return DEFAULT_CONTEXT;
    }

    /**
     * Whether the context keeps its content apart from the app's (a brand channel).
     */
    public static boolean isStandalone(NetworkTaskContext context) {
        return !isDefault(context);
    }

    /**
     * The start of the file and folder names of a context's content: empty for the app's own.
     */
    public static String getPrefix(NetworkTaskContext context) {
        return isStandalone(context) ? context.getChannelId() + "_" : "";
    }

    public static Executor getExecutor() {
        return factory.serialExecutor;
    }

    public static void markStart(int id) {
        started.put(id, SystemClock.elapsedRealtime());
    }

    public static void markEnd(int id) {
        Long start = started.remove(id);
        long now = SystemClock.elapsedRealtime();
        finished.put(id, now);
        if (start != null) {
            Log.debug("NetworkTaskHelper", "task " + id + " took " + (now - start) + " ms");
        }
    }

    /**
     * Whether the work of this id has run to its end once.
     */
    public static boolean isInitialized(int id) {
        return finished.containsKey(id);
    }

    /**
     * Sets up what the app's network tasks share: the HTTP response cache.
     */
    public static synchronized void init() {
        if (isInitialized(NETWORK_INIT)) {
            return;
        }
        markStart(NETWORK_INIT);
        NetworkTaskManager.installHttpCache("http", 10, CapacityUnit.MBS);
        markEnd(NETWORK_INIT);
    }

    public static <T> void saveStaticLiveInfo(T info) {
        staticLiveInfo = info;
    }

    /**
     * Leaving a live show: its info is dropped and requests speak for the app again.
     */
    public static void release() {
        staticLiveInfo = null;
        reset();
    }

    /**
     * Leaving a consultation: back to the app's own context.
     */
    public static void resetAll() {
        staticLiveInfo = null;
        reset();
    }
}
