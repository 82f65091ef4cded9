package app.imagebuffer;

import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

/**
 * Holds a native handle together with its image buffer.
 */
public class ImageBufferHandle {
    /**
     * The handle is fixed at construction, but the buffer field is public and may be reassigned
     * later.
     */
    public final long handle;
    public ImageBufferWrapper buffer;

    public ImageBufferHandle(long handle, ImageBufferWrapper buffer) {
        this.handle = handle;
        this.buffer = buffer;
    }

    public ImageBufferWrapper getBuffer() {
        return buffer;
    }
}
