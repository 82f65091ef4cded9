package com.torletro.youcammakeup.kernelctrl.status;

import androidx.annotation.Nullable;

/**
 * The current history state of an image moved (an edit was applied, undone or redone, or the
 * face changed). newState is where the session stands now, oldState where it stood before.
 */
public class ImageStateChangedEvent {
    public enum ActionDirection {
        APPLY, UNDO, REDO, FACE_CHANGED, RESET, LOAD
    }

    public final long imageId;
    @Nullable
    public final SessionState newState;
    @Nullable
    public final SessionState oldState;
    public final ActionDirection action;

    public ImageStateChangedEvent(long imageId, @Nullable SessionState newState, @Nullable SessionState oldState, ActionDirection action) {
        this.imageId = imageId;
        this.newState = newState;
        this.oldState = oldState;
        this.action = action;
    }

    public long getImageId() {
        return imageId;
    }

    @Nullable
    public SessionState getNewState() {
        return newState;
    }

    @Nullable
    public SessionState getOldState() {
        return oldState;
    }

    /**
     * The state the image is in after the change.
     */
    @Nullable
    public SessionState getSessionState() {
        return newState;
    }

    public ActionDirection getAction() {
        return action;
    }

    /** True when the change led to another state than the one before. */
    public boolean isChanged() {
        return newState != null && newState != oldState;
    }

    public boolean isFinished() {
        return newState != null;
    }

    /**
     * Undo, redo and reset show another image, so views refresh; a new apply already shows its
     * result.
     */
    public boolean shouldRefresh() {
        return action != ActionDirection.APPLY;
    }

    public boolean shouldResetMode() {
        return action == ActionDirection.RESET;
    }
}
