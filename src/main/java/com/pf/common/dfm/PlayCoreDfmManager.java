/*
 * Wraps the Play Core split-install API behind the PfDFMManager.GestureListener interface. The
 * constructor registers one state listener. install starts a request, and once Play Core returns a
 * session id, registerSession stores the caller's BlushConfig under that id in pendingSessions.
 * Each later state update is looked up by session id and turned into progress, installed, error or
 * confirmation-dialog callbacks, and the entry is dropped on install or failure. Module enums are
 * translated to and from their playConsoleName strings for queries and deferred uninstalls.
 */
package com.pf.common.dfm;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.pf.common.utility.Log;

import checks.Preconditions2;

import app.appinfo.PfCommons;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashMap;

import com.google.android.play.core.splitinstall.SplitInstallHelper;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public class PlayCoreDfmManager implements PfDFMManager.GestureListener {

    public final SplitInstallManager splitInstallManager;
    /**
     * Keyed by Play Core session id. An entry lives from the successful start of an install until
     * a status 5 or 6 update removes it.
     */
    public final Map<Integer, PfDFMManager.BlushConfig> pendingSessions;
    /**
     * Kept as a field so that this exact instance is the one registered with the manager in the
     * constructor.
     */
    public final SplitInstallStateUpdatedListener stateListener;

    public PlayCoreDfmManager() {
        pendingSessions = new HashMap<>();
        stateListener = this::onStateUpdate;
        splitInstallManager = SplitInstallManagerFactory.create(PfCommons.getAppContext());
        splitInstallManager.registerListener(stateListener);
    }

    /**
     * Updates for ids not in pendingSessions are ignored, including any update that arrives before
     * registerSession has run. Statuses other than the four handled here fall through the switch
     * with only the log line.
     */
    private void onStateUpdate(SplitInstallSessionState state) {
        PfDFMManager.BlushConfig session = pendingSessions.get(state.sessionId());
        if (session != null) {
            Log.debug("PlayCoreImpl", "state:" + state);
            PfDFMManager.Landmark listener = session.callbacks;
            switch (state.status()) {
                case 2: // downloading
                    long bytesDownloaded = state.bytesDownloaded();
                    long totalBytesToDownload = state.totalBytesToDownload();
                    if (listener != null) {
                        listener.onProgress(bytesDownloaded, totalBytesToDownload);
                    }
                    break;
                case 5: // installed
                    pendingSessions.remove(state.sessionId());
                    if (listener != null) {
                        listener.onInstalled();
                    }
                    break;
                case 6: // failed
                    pendingSessions.remove(state.sessionId());
                    if (listener != null) {
                        listener.onError(state.errorCode());
                    }
                    break;
                case 8: // requires user confirmation
                    // The activity is held weakly. If it has been collected, no dialog is shown,
                    // no callback fires and the session stays pending.
                    Activity activity = session.activityRef.get();
                    if (activity != null) {
                        try {
                            splitInstallManager.startConfirmationDialogForResult(state, activity, session.requestCode);
                        } catch (IntentSender.SendIntentException e) {
                            Log.warn("PlayCoreImpl", "" + e);
                            if (listener != null) {
                                // The dialog could not be launched, so the caller gets the same
                                // fixed code -100 that reportFailure uses, while the session entry
                                // stays in the map.
                                listener.onError(-100);
                            }
                        }
                    }
                    break;
            }
        }
    }

    private void registerSession(PfDFMManager.BlushConfig session, Integer sessionId) {
        // Stored before onRegistered runs so that any state update triggered from that callback
        // already finds the session.
        pendingSessions.put(sessionId, session);

        PfDFMManager.Landmark listener = session.callbacks;
        if (listener != null) {
            listener.onRegistered(sessionId);
        }
    }

    /**
     * The exception is only logged. The listener always receives -100 whatever the cause, and
     * nothing is added to pendingSessions.
     */
    public static void reportFailure(PfDFMManager.BlushConfig session,
                                                 Exception e) {
        Log.debug("PlayCoreImpl", "exception:" + e);

        PfDFMManager.Landmark listener = session.callbacks;
        if (listener != null) {
            listener.onError(-100);
        }
    }

    @Override
    public Set<PfDFMManager.DynamicFeatureModule> getInstalledModules() {
        Log.debug("PlayCoreImpl", "");
        // Installed split names are matched against each enum constant's playConsoleName. Names
        // with no matching constant are dropped, and the returned set is read-only.
        Set<String> installedModules = splitInstallManager.getInstalledModules();
        Set<PfDFMManager.DynamicFeatureModule> modules = new HashSet<>();

        for(PfDFMManager.DynamicFeatureModule module : PfDFMManager.DynamicFeatureModule.values()) {
            if (installedModules.contains(module.playConsoleName)) {
                modules.add(module);
            }
        }

        return Collections.unmodifiableSet(modules);
    }

    @Override
    public void uninstall(Context context, String moduleName) {
        Log.debug("PlayCoreImpl", "name:" + moduleName);
        SplitInstallHelper.loadLibrary(context, moduleName);
    }

    @Override
    public void install(List<PfDFMManager.DynamicFeatureModule> modules, PfDFMManager.BlushConfig session) {
        Log.debug("PlayCoreImpl", "");
        // All listed modules go into one request, so they are tracked together under a single
        // session id.
        SplitInstallRequest.Builder modulesBuilder = SplitInstallRequest.newBuilder();
        for (PfDFMManager.DynamicFeatureModule module : modules) {
            modulesBuilder.addModule(module.playConsoleName);
        }

        final SplitInstallRequest request = modulesBuilder.build();

        splitInstallManager.startInstall(request)

                .addOnSuccessListener(sessionId -> {
                    // Only from this point does onStateUpdate recognise the session; updates for
                    // this id that arrive earlier are dropped.
                    registerSession(session, sessionId);

                })
                .addOnFailureListener(e -> {
                    // A failed start never yields a session id, so the caller hears about it
                    // through reportFailure instead of the state listener.
                    reportFailure(session, e);

                });
    }

    @Override
    public void deferUninstall(List<PfDFMManager.DynamicFeatureModule> modules) {
        Log.debug("PlayCoreImpl", "");
        // Lists.transform returns a lazy view, so moduleNameFunction runs as Play Core reads the
        // list rather than up front.
        splitInstallManager.deferredUninstall(Lists.transform(modules, moduleNameFunction));
    }


    /**
     * Maps a module enum to the split name Play Core uses, and backs deferUninstall.
     */
    public static final Function moduleNameFunction = new Function<PfDFMManager.DynamicFeatureModule, String>() {
        @NullableDecl
        @Override
        public String apply(@NullableDecl PfDFMManager.DynamicFeatureModule input) {
            return Preconditions2.requireNonNull(input).playConsoleName;
        }
    };
}
