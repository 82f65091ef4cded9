// Stand-in for WebRTC's SurfaceViewRenderer (org.webrtc is not served): a SurfaceView that takes
// frames; it draws nothing, it counts what it was given.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Keeps the EGL context, events, scaling and mirror settings it is handed and counts the frames it
 * gets, without drawing any of them.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {
    public EglBase.Context eglContext;
    public RendererCommon.RendererEvents events;
    public RendererCommon.ScalingType scalingMatchOrientation = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    public RendererCommon.ScalingType scalingMismatchOrientation = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    public boolean mirror;
    public int framesRendered;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        eglContext = sharedContext;
        events = rendererEvents;
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void setScalingType(RendererCommon.ScalingType matchOrientation, RendererCommon.ScalingType mismatchOrientation) {
        scalingMatchOrientation = matchOrientation;
        scalingMismatchOrientation = mismatchOrientation;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        // Only the first frame fires an event; unlike WebRTC, nothing is drawn and
        // onFrameResolutionChanged is never called.
        if (framesRendered++ == 0 && events != null) {
            events.onFirstFrameRendered();
        }
        VideoRenderer.renderFrameDone(frame);
    }

    public void release() {
        eglContext = null;
        events = null;
    }
}
