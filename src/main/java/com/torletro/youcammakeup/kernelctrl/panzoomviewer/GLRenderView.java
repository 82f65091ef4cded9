package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The GL surface the photo editor draws into: a GLES 2 surface that renders when asked.
 */
public class GLRenderView extends GLSurfaceView {

    /** What draws into a GLRenderView. */
    public interface Renderer extends GLSurfaceView.Renderer {
    }

    public GLRenderView(Context context) {
        this(context, null);
    }

    public GLRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setEGLContextClientVersion(2);
        }
    }

    /** Sets the renderer and switches to render-when-dirty. */
    public void setRenderView(Renderer renderer) {
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
