package com.pf.common.dfm;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import app.appinfo.PfCommons;

/**
 * The app's dynamic feature modules (the one-on-one call engine, PFRTC): whether one is
 * installed, installing it (now, with progress and the user's confirmation, or deferred) and
 * loading its native libraries. Installs go to Play's split-install service (PlayCoreDfmManager).
 * This build bundles PFRTC: its native libraries are the in-process WebRTC stand-in
 * (stubs/java org.webrtc, com.torletro.clrtc.PfRtcNative), so the module counts as installed and
 * its libraries need no loading.
 */
public final class PfDFMManager {

    public enum DynamicFeatureModule {
        PFRTC("pfrtc", "c++_shared", "jingle_peerconnection_so", "DO");

        /** The module's name in the Play console (split name). */
        public final String playConsoleName;
        public final List<String> libraries;

        DynamicFeatureModule(String playConsoleName, String... libraries) {
            this.playConsoleName = playConsoleName;
            this.libraries = Collections.unmodifiableList(Arrays.asList(libraries));
        }
    }

    /** Modules this build carries in the app itself. */
    private static final Set<DynamicFeatureModule> BUNDLED = EnumSet.of(DynamicFeatureModule.PFRTC);

    /** The install service: the installed modules, installs, deferred removal, library loading. */
    public interface GestureListener {
        Set<DynamicFeatureModule> getInstalledModules();

        /** Loads a native library of an installed module. */
        void uninstall(Context context, String libraryName);

        void install(List<DynamicFeatureModule> modules, BlushConfig session);

        void deferUninstall(List<DynamicFeatureModule> modules);
    }

    /** What an install session reports. */
    public interface Landmark {
        void onRegistered(int sessionId);

        void onProgress(long bytesDownloaded, long totalBytes);

        void onInstalled();

        void onError(int errorCode);
    }

    /** What the caller of requestInstall hears. */
    public interface InstallCallback {
        void onSessionCreated(int sessionId);

        void onDownloadProgress(long downloadBytes, long totalBytes);

        void onSucceed();

        void onFailed(int errorCode);
    }

    /** One install request: its callbacks and the screen that confirms a large download. */
    public static final class BlushConfig {
        @Nullable
        public final Landmark callbacks;
        public final WeakReference<Activity> activityRef;
        public final int requestCode;

        BlushConfig(@Nullable Landmark callbacks, @Nullable Activity activity, int requestCode) {
            this.callbacks = callbacks;
            this.activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
        }
    }

    public static final class InstallRequestBuilder {
        private Activity activity;
        private int requestCode;
        private InstallCallback callback;

        public InstallRequestBuilder setActivity(@NonNull Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
            return this;
        }

        public InstallRequestBuilder setCallback(@Nullable InstallCallback callback) {
            this.callback = callback;
            return this;
        }

        public BlushConfig build() {
            final InstallCallback cb = callback;
            return new BlushConfig(cb == null ? null : new Landmark() {
                @Override
                public void onRegistered(int sessionId) {
                    cb.onSessionCreated(sessionId);
                }

                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                    cb.onDownloadProgress(bytesDownloaded, totalBytes);
                }

                @Override
                public void onInstalled() {
                    cb.onSucceed();
                }

                @Override
                public void onError(int errorCode) {
                    cb.onFailed(errorCode);
                }
            }, activity, requestCode);
        }
    }

    private static final PfDFMManager INSTANCE = new PfDFMManager();

    private GestureListener service;

    private PfDFMManager() {
    }

    public static PfDFMManager getInstance() {
        return INSTANCE;
    }

    private synchronized GestureListener service() {
        if (service == null) {
            service = new PlayCoreDfmManager();
        }
        return service;
    }

    public boolean isInstalled(@NonNull DynamicFeatureModule module) {
        return BUNDLED.contains(module) || service().getInstalledModules().contains(module);
    }

    /**
     * Installs the modules not yet installed; the session's callbacks hear its progress. With
     * every module already installed it reports success at once (on the main thread).
     */
    public void requestInstall(@NonNull List<DynamicFeatureModule> modules, @NonNull BlushConfig session) {
        for (DynamicFeatureModule module : modules) {
            if (!isInstalled(module)) {
                service().install(modules, session);
                return;
            }
        }
        if (session.callbacks != null) {
            PfCommons.post(session.callbacks::onInstalled);
        }
    }

    /** Installs the modules when the device sees fit (no callbacks). */
    public void installDeferred(@NonNull List<DynamicFeatureModule> modules) {
        for (DynamicFeatureModule module : modules) {
            if (!isInstalled(module)) {
                service().install(modules, new BlushConfig(null, null, 0));
                return;
            }
        }
    }

    /** Loads a native library of an installed module (nothing to load for a bundled module's). */
    public void loadLibrary(@NonNull Context context, @NonNull String libraryName) {
        for (DynamicFeatureModule module : BUNDLED) {
            if (module.libraries.contains(libraryName)) {
                return;
            }
        }
        service().uninstall(context, libraryName);
    }
}
