/*
 * Context and surface handles come from one static counter starting at 1, so no handle equals the
 * handle-0 EGL_NO_CONTEXT; attribute lists passed in are ignored.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the device's EGL (the framework's EGLImpl, whose native part the JVM host lacks;
 * EGLContext.getEGL() makes one). There is no GPU here: one display with one RGBA 8888 config,
 * contexts and surfaces are plain handles, every call succeeds, and the current display, surfaces
 * and context are kept per thread, as EGL keeps them. On a device the framework's own class wins.
 */
public class EGLImpl implements EGL10 {

    /** The config's attributes, name then value. */
    private static final int[] CONFIG = {EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8,
            EGL_DEPTH_SIZE, 16, EGL_MAX_PBUFFER_WIDTH, 4096, EGL_MAX_PBUFFER_HEIGHT, 4096,
            EGL_SURFACE_TYPE, EGL_PBUFFER_BIT | EGL_WINDOW_BIT, EGL_RENDERABLE_TYPE, 4 /* EGL_OPENGL_ES2_BIT */};
    private static long handles;
    private final ThreadLocal<Object[]> current =
            ThreadLocal.withInitial(() -> new Object[]{EGL_NO_DISPLAY, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT});

    private static synchronized long nextHandle() {
        return ++handles;
    }

    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        return eglGetConfigs(display, configs, configSize, numConfig);
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        if (configs != null && configSize > 0) {
            configs[0] = new EGLConfigImpl(1);
        }
        numConfig[0] = 1;
        return true;
    }

    /**
     * An attribute not in CONFIG yields 0 and true here, where real EGL returns false with
     * EGL_BAD_ATTRIBUTE.
     */
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        for (int i = 0; i < CONFIG.length; i += 2) {
            if (CONFIG[i] == attribute) {
                value[0] = CONFIG[i + 1];
                return true;
            }
        }
        value[0] = 0;
        return true;
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return new EGLDisplayImpl(1);
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
        return new EGLContextImpl(nextHandle());
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        return new EGLSurfaceImpl(nextHandle());
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
        return new EGLSurfaceImpl(nextHandle());
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
        return new EGLSurfaceImpl(nextHandle());
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        current.set(new Object[]{display, draw, read, context});
        return true;
    }

    public EGLContext eglGetCurrentContext() {
        return (EGLContext) current.get()[3];
    }

    public EGLDisplay eglGetCurrentDisplay() {
        return (EGLDisplay) current.get()[0];
    }

    public EGLSurface eglGetCurrentSurface(int readdraw) {
        return (EGLSurface) current.get()[readdraw == EGL_READ ? 2 : 1];
    }

    public int eglGetError() {
        return EGL_SUCCESS;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    /**
     * Every query yields 0 here, so a surface reports width and height 0, where a device reports
     * its real size.
     */
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    /**
     * Only EGL_VERSION answers; vendor, extension and other strings come back empty here, unlike
     * on a device.
     */
    public String eglQueryString(EGLDisplay display, int name) {
        return name == EGL_VERSION ? "1.4" : "";
    }

    public boolean eglReleaseThread() {
        current.remove();
        return true;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
