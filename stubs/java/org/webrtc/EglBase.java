// Stand-in for WebRTC's EglBase (org.webrtc is not served): an EGL context handle. No GL context
// is made; the handle only identifies the context the app hands to the renderers and the RTC client.
package org.webrtc;

import java.util.concurrent.atomic.AtomicLong;

public abstract class EglBase {
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    public interface Context {
        long getNativeEglContext();
    }

    public static EglBase create() {
        final long handle = NEXT_HANDLE.getAndIncrement();
        final Context context = () -> handle;
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }

    public abstract Context getEglBaseContext();

    public abstract void release();
}
