package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.Objects;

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

    /** Stages (the template database's version while it opens) that have finished. */
    private static final java.util.Set<Integer> finished = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** A stage that begins again is not finished until it ends again. */
    public static void markStart(int stage) {
        finished.remove(stage);
    }

    public static void markEnd(int stage) {
        finished.add(stage);
    }

    /** True once the stage has finished and not begun again since. */
    public static boolean isInitialized(int stage) {
        return finished.contains(stage);
    }
}
