package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLES20;
import android.os.Build;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import com.facebook.device.yearclass.YearClass;

import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * What the app knows about the device it runs on: its model, how much memory it has, and from that
 * whether the makeup engine can run on it at all, only in a reduced way, or fully.
 */
public final class DeviceInfo {

    /** Below this the engine can't hold a photo and its effects: the device is blocked. */
    private static final long BLOCKED_BELOW_BYTES = 512L * 1024 * 1024;
    /** Below this, or on a device older than LOW_END_YEAR, the app runs reduced (no preloads, no AI tracking). */
    private static final long LOW_END_BELOW_BYTES = 1536L * 1024 * 1024;
    private static final int LOW_END_YEAR = 2014;
    private static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;

    private static volatile boolean testMode;
    private static int maxTextureSize;

    private DeviceInfo() {
    }

    /** A maker and model, as Build reports them; equal when both match, ignoring case. */
    public static final class DeviceModel {
        public static final DeviceModel CURRENT = new DeviceModel(Build.MANUFACTURER, Build.MODEL);
        public static final DeviceModel current = CURRENT;
        public static final DeviceModel device = CURRENT;

        public final String manufacturer;
        public final String modelName;

        public DeviceModel(@NonNull String manufacturer, @NonNull String modelName) {
            this.manufacturer = manufacturer;
            this.modelName = modelName;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof DeviceModel)) {
                return false;
            }
            final DeviceModel other = (DeviceModel) o;
            return manufacturer.equalsIgnoreCase(other.manufacturer) && modelName.equalsIgnoreCase(other.modelName);
        }

        @Override
        public int hashCode() {
            return (manufacturer.toLowerCase(Locale.US) + "/" + modelName.toLowerCase(Locale.US)).hashCode();
        }

        @Override
        public String toString() {
            return manufacturer + " " + modelName;
        }
    }

    /** Whether the engine can run here, worked out once. A blocked device can still be let through in test mode. */
    public static final class Compatibility {
        public static final boolean blocked = totalMemory() > 0 && totalMemory() < BLOCKED_BELOW_BYTES;
        public static final boolean overridden = testMode;
        public static final boolean fullySupported = !blocked && !isLowEnd();

        private Compatibility() {
        }
    }

    /** Test builds run on any device; set before Compatibility is first read. */
    /**
     * This device as the consultation server identifies it: maker, model, OS version and the
     * Android id, as a JSON object string.
     */
    public static String collect(Context context) {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("vendor", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            json.put("os", Build.VERSION.RELEASE);
            json.put("androidId", String.valueOf(android.provider.Settings.Secure.getString(
                    context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    private static ActivityManager activityManager() {
        return (ActivityManager) Globals.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** Bytes of RAM, or 0 when the system does not report it. */
    private static long totalMemory() {
        final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager().getMemoryInfo(info);
        return info.totalMem;
    }

    public static boolean isLowRamDevice() {
        final long total = totalMemory();
        return activityManager().isLowRamDevice() || (total > 0 && total < LOW_END_BELOW_BYTES);
    }

    public static boolean isLowEnd() {
        final int year = Globals.getDeviceYearClass();
        return isLowRamDevice() || (year != YearClass.CLASS_UNKNOWN && year < LOW_END_YEAR);
    }

    /** Low-memory devices get no ads. */
    public static boolean isRestrictedDevice() {
        return isLowRamDevice();
    }

    public static boolean isAiFaceTrackingEnabled() {
        return !isLowEnd();
    }

    /** Whether screens may load their next content ahead of time. */
    public static boolean shouldPreload() {
        return !isLowEnd();
    }

    /** Android 7 lays out dialogs shown in onStart before their window size is final. */
    public static boolean needsLayoutRefresh() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }

    /** GL_MAX_TEXTURE_SIZE of the device's GPU, asked once through a small EGL context. */
    public static synchronized int getMaxTextureSize() {
        if (maxTextureSize == 0) {
            maxTextureSize = queryMaxTextureSize();
        }
        return maxTextureSize;
    }

    private static int queryMaxTextureSize() {
        try {
            return queryMaxTextureSize((EGL10) EGLContext.getEGL());
        } catch (RuntimeException | LinkageError e) {
            // No GL on this host (no driver, or EGL's native part missing).
            return DEFAULT_MAX_TEXTURE_SIZE;
        }
    }

    private static int queryMaxTextureSize(EGL10 egl) {
        final EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == null || display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
            return DEFAULT_MAX_TEXTURE_SIZE;
        }
        try {
            final EGLConfig[] configs = new EGLConfig[1];
            final int[] count = new int[1];
            final int[] attribs = {EGL10.EGL_RENDERABLE_TYPE, 4 /* EGL_OPENGL_ES2_BIT */, EGL10.EGL_NONE};
            if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0) {
                return DEFAULT_MAX_TEXTURE_SIZE;
            }
            final EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT,
                    new int[]{0x3098 /* EGL_CONTEXT_CLIENT_VERSION */, 2, EGL10.EGL_NONE});
            final EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE});
            try {
                if (context == null || context == EGL10.EGL_NO_CONTEXT || !egl.eglMakeCurrent(display, surface, surface, context)) {
                    return DEFAULT_MAX_TEXTURE_SIZE;
                }
                final int[] size = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
                return size[0] > 0 ? size[0] : DEFAULT_MAX_TEXTURE_SIZE;
            } finally {
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                if (surface != null) {
                    egl.eglDestroySurface(display, surface);
                }
                if (context != null) {
                    egl.eglDestroyContext(display, context);
                }
            }
        } finally {
            egl.eglTerminate(display);
        }
    }
}
