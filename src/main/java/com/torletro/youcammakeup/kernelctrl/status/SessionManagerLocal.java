/*
 * Keeps one edit history per image id for a single local edit type, created on first write and
 * named with that type's suffix. apply and applyWithCallback create the session through getSession
 * before saving a step. hasSession, getImageState and getSessionState only look sessions up, so
 * they never create one. clear ends every session at once.
 */
package com.torletro.youcammakeup.kernelctrl.status;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.FineTuneToolBar;

import app.ids.TaskCallback;

import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

import io.reactivex.functions.BiFunction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The short histories kept beside an image's global session while a fine-tune or local edit is
 * open: one session per image, dropped with clear() when the edit closes.
 */
public final class SessionManagerLocal {
    public enum LocalSessionType {
        FINE_TUNE("_fine_tune"), LOCAL("_local");

        /**
         * Passed as the session name, so it becomes part of the session's dump folder name after
         * the image id.
         */
        public final String suffix;

        LocalSessionType(String suffix) {
            this.suffix = suffix;
        }
    }

    public final LocalSessionType type;
    private final Map<Long, SessionManager> sessions = new ConcurrentHashMap<>();

    public SessionManagerLocal(LocalSessionType type) {
        this.type = type;
    }

    @NonNull
    public SessionManager getSession(long imageId) {
        SessionManager session = sessions.get(imageId);
        // The plain get serves the common hit; computeIfAbsent on a miss makes racing callers
        // share one SessionManager instead of each keeping its own.
        if (session == null) {
            session = sessions.computeIfAbsent(imageId, id -> new SessionManager(imageId, type.suffix));
        }
        return session;
    }

    public boolean hasSession(long imageId) {
        final SessionManager session = sessions.get(imageId);
        // A session that exists but holds no step, for example one just cleared, counts as absent.
        return session != null && !session.isEmpty();
    }

    @Nullable
    public ImageStateInfo getImageState(long imageId) {
        final SessionManager session = sessions.get(imageId);
        return session == null ? null : session.getCurrentState();
    }

    @Nullable
    public SessionState getSessionState(long imageId) {
        final SessionManager session = sessions.get(imageId);
        return session == null ? null : session.getCurrentSessionState();
    }

    public void apply(@NonNull ImageStateInfo state, @Nullable ImageBufferWrapper image, @Nullable FineTuneToolBar.FineTuneTabType tabType) {
        // saveState needs a tab type, so a null one becomes NONE.
        getSession(state.imageId).applyState(state, image, tabType == null ? FineTuneToolBar.FineTuneTabType.NONE : tabType);
    }

    /**
     * Saves the step and reports to callback: onSucceed when kept, cancel when not.
     */
    public void applyWithCallback(@NonNull ImageStateInfo state, @Nullable ImageBufferWrapper image, @Nullable FineTuneToolBar.FineTuneTabType tabType,
                                  @Nullable BiFunction<ImageStateInfo, ImageStateInfo, Boolean> comparator, @Nullable TaskCallback callback) {
        final boolean saved = getSession(state.imageId).saveState(state, image,
                tabType == null ? FineTuneToolBar.FineTuneTabType.NONE : tabType, comparator, null, null, false, null,
                SessionManager.RemoveType.NONE);
        // saveState returns false only when the session was already released, which is reported as
        // cancel.
        if (callback != null) {
            if (saved) {
                callback.onSucceed();
            } else {
                callback.cancel();
            }
        }
    }

    public void clear() {
        for (SessionManager session : sessions.values()) {
            // Releasing before removal makes any caller still holding a session get false from
            // later saves instead of adding steps to a dropped history.
            session.release();
        }
        sessions.clear();
    }
}
