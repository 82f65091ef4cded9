package com.torletro.youcammakeup.jniproxy;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native Athena stroke (smart brush) engine's JNI proxy. The native engine is
 * not on this host: it keeps the image it was initialized with and hands that image's pixels back
 * unchanged as the stroke result; it records the stroke type and size, never starts a stroke and
 * reports no hit.
 */
public class CUIAthena {

    private CImageBuffer image;
    private AthenaStrokeType strokeType = AthenaStrokeType.ATN_FOREGROUND;
    private int strokeSize;

    public boolean initialize(CImageBuffer image) {
        this.image = image;
        return image != null;
    }

    public boolean isReady() {
        return image != null;
    }

    public boolean setStrokeType(AthenaStrokeType type, int size) {
        if (image == null || type == null) {
            return false;
        }
        strokeType = type;
        strokeSize = size;
        return true;
    }

    public AthenaStrokeType getStrokeType() {
        return strokeType;
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public boolean hitTest(float x, float y) {
        return false;
    }

    public boolean isStarted() {
        return false;
    }

    public boolean isPaused() {
        return false;
    }

    public boolean isDirty() {
        return false;
    }

    /** The initialized image's pixels, unchanged; null before initialize. */
    public Object getBuffer(boolean isNewStroke) {
        ByteBuffer buffer = image != null ? image.getByteBuffer() : null;
        return buffer != null ? buffer.duplicate() : null;
    }

    /** Takes a point of the stroke (no stroke is drawn here). */
    public boolean appendStrokePoint(float x, float y) {
        return image != null;
    }

    public boolean commitStroke() {
        return image != null;
    }

    public boolean rollBackStroke() {
        return image != null;
    }

    public void release() {
        image = null;
    }
}
