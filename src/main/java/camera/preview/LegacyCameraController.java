package camera.preview;

import android.hardware.Camera;
import android.view.TextureView;

import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * A camera opened through android.hardware.Camera. The constructor opens the camera the
 * descriptor names and reports it ready, or reports the failure, through the callback.
 */
public class LegacyCameraController implements CameraController {
    public static final int ERROR_OPEN = 1;

    public final CameraDescriptor descriptor;
    @Nullable
    public Camera camera;
    private boolean previewing;

    public LegacyCameraController(CameraDescriptor descriptor, CameraCallback callback) {
        this.descriptor = descriptor;
        try {
            camera = Camera.open(Integer.parseInt(descriptor.getId()));
        } catch (RuntimeException e) {
            camera = null;
            callback.onCameraError(e, ERROR_OPEN);
            return;
        }
        callback.onCameraReady(this);
    }

    /** Shows the preview on the view's surface, turned for the current screen rotation. */
    public void setPreviewTexture(TextureView textureView) throws IOException {
        if (camera == null) {
            return;
        }
        camera.setPreviewTexture(textureView.getSurfaceTexture());
        CameraParamsUtils.setCameraDisplay(Integer.parseInt(descriptor.getId()), camera, textureView);
    }

    @Override
    public boolean isReady() {
        return camera != null;
    }

    @Override
    public void startPreview() throws IOException {
        if (camera == null) {
            throw new IOException("camera " + descriptor.getId() + " is closed");
        }
        camera.startPreview();
        previewing = true;
    }

    @Override
    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        previewing = false;
    }

    @Override
    public void takePicture(FrameListener listener) {
        if (camera == null) {
            listener.onStreamClosed();
            return;
        }
        // The shot is the camera's JPEG picture; the caller (AiCamFragment) decodes and uploads the
        // bytes it gets through onFrameDropped.
        camera.takePicture(null, null, (data, cam) -> listener.onFrameDropped(data));
    }

    @Override
    public void close() {
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
