/*
 * Wraps one native stroke engine (CUIAthena) behind one lock, so that the engine and its init
 * timestamp are only read or changed while the lock is held. init() creates the engine from an
 * image buffer and records a timestamp, release() frees it and resets the timestamp to -1, and
 * every stroke or query call in between delegates to the engine. With no engine, each boolean call
 * returns false and getBuffer returns null instead of failing.
 */
package app.imagecache;

import androidx.annotation.GuardedBy;

import com.torletro.youcammakeup.jniproxy.AthenaStrokeType;
import com.torletro.youcammakeup.jniproxy.CUIAthena;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

import java.nio.ByteBuffer;

public class AthenaStrokeEngine {
    /**
     * Static holder class. Both instance and getInstance() return its single INSTANCE.
     */
    public static class SingletonHolder {
        public static final AthenaStrokeEngine INSTANCE = new AthenaStrokeEngine();

        public static AthenaStrokeEngine get() {
            return INSTANCE;
        }
    }

    public static final AthenaStrokeEngine instance = SingletonHolder.INSTANCE;

    public final Object lock = new Object();
    @GuardedBy("lock")
    public CUIAthena engine;
    /**
     * -1 means no successful init() since construction or the last release().
     */
    @GuardedBy("lock")
    public long initTimestamp = -1;

    public boolean hitTest(final float xCoordinateOnViewport, final float yCoordinateOnViewport) {
        synchronized (lock) {
            return engine != null && engine.hitTest(xCoordinateOnViewport, yCoordinateOnViewport);
        }
    }

    public boolean setStrokeType(final AthenaStrokeType type, final int value) {
        synchronized (lock) {
            return engine != null && engine.setStrokeType(type, value);
        }
    }

    /**
     * Widens the short to int and reuses the int overload, so both paths share one lock and one
     * null check.
     */
    public boolean setStrokeType(final AthenaStrokeType type, final short value) {
        return setStrokeType(type, (int) value);
    }

    /** A point of the current stroke, as a fraction of the image's width and height. */
    public boolean appendStrokePoint(final float x, final float y) {
        synchronized (lock) {
            return engine != null && engine.appendStrokePoint(x, y);
        }
    }

    public boolean commitStroke() {
        synchronized (lock) {
            return engine != null && engine.commitStroke();
        }
    }

    public boolean rollBackStroke() {
        synchronized (lock) {
            return engine != null && engine.rollBackStroke();
        }
    }

    public boolean isStarted() {
        synchronized (lock) {
            return engine != null && engine.isStarted();
        }
    }

    public boolean isPaused() {
        synchronized (lock) {
            return engine != null && engine.isPaused();
        }
    }

    public boolean isDirty() {
        synchronized (lock) {
            return engine != null && engine.isDirty();
        }
    }

    public long getInitTimestamp() {
        synchronized (lock) {
            return initTimestamp;
        }
    }

    public ByteBuffer getBuffer(boolean isNewStroke) {
        synchronized (lock) {
            if (engine != null) {
                // isNewStroke is passed straight to the engine, and the cast requires the engine's
                // buffer to be a ByteBuffer.
                return (ByteBuffer) engine.getBuffer(isNewStroke);
            }
            return null;
        }
    }

    public void init(final long timestamp, final ImageBufferWrapper imgSrc) {
        synchronized (lock) {
            // Only one init() is allowed per engine lifetime. Call release() before initializing
            // again.
            if (engine != null) {
                throw new IllegalStateException("Could not reinitialize.");
            }

            engine = new CUIAthena();
            // If initialize() fails, engine is already assigned, so it stays non-null and
            // initTimestamp keeps its old value. release() must run before another init() can
            // succeed.
            if (!engine.initialize(imgSrc.getImageBuffer())) {
                throw new IllegalStateException("initialize() failed. Check the log.");
            }

            initTimestamp = timestamp;
        }
    }

    public boolean isReady() {
        synchronized (lock) {
            return engine != null && engine.isReady();
        }
    }

    public void release() {
        synchronized (lock) {
            if (engine != null) {
                engine.release();
                engine = null;
            }
            // Reset even when no engine existed, so getInitTimestamp() reads -1 after any
            // release().
            initTimestamp = -1;
        }
    }

    public static AthenaStrokeEngine getInstance() {
        return SingletonHolder.get();
    }
}
