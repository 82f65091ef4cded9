/*
 * Wraps a SurfaceView and a translucent overlay view, and ties the camera to the surface through
 * two flags: surfaceReady, set by the surface callbacks, and scanning, set by startScanner() and
 * stopScanner(). The preview starts only once both hold, whichever comes first. Each preview frame
 * goes through onPreviewFrame() to onFrame(), which clears scanning when a code is read.
 * stopScanner() releases the camera, and the next startScanner() opens it again.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.decode.TextDecoder;

/**
 * The barcode scanner's camera view: shows the back camera's preview, hands every preview frame
 * (NV21) to the decoder, and reports the first code read. Scanning stops at the first code; the
 * owner restarts it with startScanner().
 */
@SuppressWarnings("deprecation")
public class ScannerViewCamera extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * onScannerStarted fires as soon as scanning is set, even before the surface exists;
     * onScannerError fires when starting the preview throws.
     */
    public interface ScannerListener {
        void onScannerStarted(ScannerViewCamera scannerViewCamera);

        void onScannerStopped(ScannerViewCamera scannerViewCamera);

        void onScannerError(Throwable throwable);

        void onCodeScanned(String data);
    }

    private final SurfaceView preview;
    private final View hud;
    /**
     * Lets onFrame() report a code on the main thread whichever thread calls it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    @Nullable
    private ScannerListener listener;
    @Nullable
    private TextDecoder decoder;
    @Nullable
    private Camera camera;
    private boolean surfaceReady;
    private boolean scanning;

    public ScannerViewCamera(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        hud = new View(context);
        hud.setBackgroundColor(Color.argb(64, 255, 255, 255));
        addView(hud, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScannerViewEventListener(@Nullable ScannerListener listener) {
        this.listener = listener;
    }

    public void setDecoder(@Nullable TextDecoder decoder) {
        this.decoder = decoder;
    }

    public void setHudVisible(boolean visible) {
        hud.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Opens the back camera and starts handing frames to the decoder. Throws when the camera
     * cannot be opened.
     */
    public void startScanner() {
        if (scanning) {
            return;
        }
        // A camera left open after a code was read is reused here rather than opened a second
        // time.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IllegalStateException("no camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
        }
        scanning = true;
        // Without a surface yet, surfaceCreated() starts the preview later because scanning is
        // already true.
        if (surfaceReady) {
            startPreview();
        }
        if (listener != null) {
            listener.onScannerStarted(this);
        }
    }

    public void stopScanner() {
        // Taken before the camera is cleared, so a second stopScanner() call reports nothing.
        boolean wasOpen = camera != null;
        scanning = false;
        if (camera != null) {
            // The callback is removed before release so no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (wasOpen && listener != null) {
            listener.onScannerStopped(this);
        }
    }

    private void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Throwable t) {
            // Clearing scanning keeps surfaceCreated() from retrying; the camera stays open until
            // stopScanner().
            scanning = false;
            if (listener != null) {
                listener.onScannerError(t);
            }
        }
    }

    /**
     * Decodes one NV21 frame of the given size; the first code read stops scanning and is
     * reported on the main thread. Returns the code, or null.
     */
    @Nullable
    public String onFrame(byte[] data, int width, int height) {
        // Read once into a local so a concurrent setDecoder() cannot swap it between the check and
        // the decode.
        TextDecoder current = decoder;
        if (!scanning || current == null || data == null) {
            return null;
        }
        String code = current.decode(data, width, height);
        if (code != null) {
            // Later frames fail the scanning check and return null, although the preview keeps
            // running.
            scanning = false;
            // Captured so the posted call reaches the listener that was set when the code was
            // read.
            ScannerListener l = listener;
            if (l != null) {
                mainHandler.post(() -> l.onCodeScanned(code));
            }
        }
        return code;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        onFrame(data, size.width, size.height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (scanning) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes; when the surface is created again while scanning, the preview
        // restarts.
        surfaceReady = false;
    }
}
