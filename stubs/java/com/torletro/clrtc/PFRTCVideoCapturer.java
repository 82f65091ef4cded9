// Stand-in for the PFRTC video capturer's JNI side (not loadable here): it keeps the capture
// formats the app offers; no frame is captured.
package com.torletro.clrtc;

import java.util.ArrayList;
import java.util.List;

public final class PFRTCVideoCapturer {
    public static final List<int[]> supportedFormats = new ArrayList<>();

    private PFRTCVideoCapturer() {
    }

    public static synchronized void nativeAddSupportedCaptureFormat(long capturer, int width, int height, int maxFps, int imageFormat) {
        supportedFormats.add(new int[]{width, height, maxFps, imageFormat});
    }
}
