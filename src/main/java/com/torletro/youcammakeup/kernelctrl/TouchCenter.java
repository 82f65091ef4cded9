/*
 * Relays touch points from one process-wide instance to three separate listener lists, one for
 * each gesture phase. Whoever owns the touches calls notifyPressed, notifyMoved and
 * notifyReleased. Each call passes the same coordinates to every listener of that phase, in the
 * order they were registered. The lists are copy-on-write, so a listener may add or remove
 * listeners while a notification is running.
 */
package com.torletro.youcammakeup.kernelctrl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the touches on the photo (view coordinates) to the tools drawing on it: one press, moves,
 * one release per gesture.
 */
public final class TouchCenter {
    /**
     * Created eagerly, so every getInstance call returns this one object and all listeners share
     * its lists.
     */
    private static final TouchCenter INSTANCE = new TouchCenter();

    public interface PressListener {
        void onTouchPressed(float x, float y);
    }

    public interface MoveListener {
        void onTouchMoved(float x, float y);
    }

    public interface ReleaseListener {
        void onTouchReleased(float x, float y);
    }

    /**
     * CopyOnWriteArrayList iterates over a snapshot. Listeners removed during a notify still get
     * that call, and listeners added during it wait for the next one.
     */
    private final List<PressListener> pressListeners = new CopyOnWriteArrayList<>();
    private final List<MoveListener> moveListeners = new CopyOnWriteArrayList<>();
    private final List<ReleaseListener> releaseListeners = new CopyOnWriteArrayList<>();

    private TouchCenter() {
    }

    public static TouchCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Null and already-registered listeners are ignored, so a listener added twice is still
     * notified once.
     */
    public void addPressListener(PressListener listener) {
        if (listener != null && !pressListeners.contains(listener)) {
            pressListeners.add(listener);
        }
    }

    public void addMoveListener(MoveListener listener) {
        if (listener != null && !moveListeners.contains(listener)) {
            moveListeners.add(listener);
        }
    }

    public void addReleaseListener(ReleaseListener listener) {
        if (listener != null && !releaseListeners.contains(listener)) {
            releaseListeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added, or null, leaves the list unchanged.
     */
    public void removePressListener(PressListener listener) {
        pressListeners.remove(listener);
    }

    public void removeMoveListener(MoveListener listener) {
        moveListeners.remove(listener);
    }

    public void removeReleaseListener(ReleaseListener listener) {
        releaseListeners.remove(listener);
    }

    /**
     * Runs on the caller's thread. An exception from one listener stops the loop, so later
     * listeners miss that touch.
     */
    public void notifyPressed(float x, float y) {
        for (PressListener listener : pressListeners) {
            listener.onTouchPressed(x, y);
        }
    }

    public void notifyMoved(float x, float y) {
        for (MoveListener listener : moveListeners) {
            listener.onTouchMoved(x, y);
        }
    }

    public void notifyReleased(float x, float y) {
        for (ReleaseListener listener : releaseListeners) {
            listener.onTouchReleased(x, y);
        }
    }
}
