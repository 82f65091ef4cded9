// Stand-in for WebRTC's TextureViewRenderer (the WebRTC build the app used; no served release has it): a TextureView that takes
// frames; it draws nothing, it counts what it was given.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Keeps the EGL context, events, scaling and mirror settings it is handed and counts frames
 * without drawing them; the first frame fires onFirstFrameRendered.
 */
public class TextureViewRenderer extends TextureView implements VideoRenderer.Callbacks {
    public EglBase.Context eglContext;
    public RendererCommon.RendererEvents events;
    public RendererCommon.ScalingType scalingMatchOrientation = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    public RendererCommon.ScalingType scalingMismatchOrientation = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    public boolean mirror;
    public int framesRendered;

    public TextureViewRenderer(Context context) {
        super(context);
    }

    public TextureViewRenderer(Context context, AttributeSet attrs) {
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
