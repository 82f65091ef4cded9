package com.pf.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import java.io.IOException;

import camera.preview.CameraController;
import camera.preview.CameraDescriptor;

/**
 * A view that shows a camera's live preview. startCamera opens the camera (openCamera) and
 * stopCamera closes it; the listener hears when it opened, closed or failed.
 */
public abstract class BaseCamera extends FrameLayout {
    private boolean started;

    public BaseCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCamera(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Opens the camera (the back one when null) and shows its preview once it is ready. */
    public abstract void openCamera(@Nullable CameraDescriptor camera);

    public abstract void closeCamera();

    /** True when a preview was started. */
    public abstract boolean startPreview();

    public abstract void setCamera(@Nullable CameraController camera) throws IOException;

    @Nullable
    public abstract CameraController getController();

    public void startCamera(@Nullable CameraDescriptor camera) {
        started = true;
        openCamera(camera);
    }

    public void stopCamera() {
        started = false;
        closeCamera();
    }

    public boolean isStarted() {
        return started;
    }

    /** Hears the camera of a BaseCamera open, close or fail. */
    public interface LiveViewListener {
        void onCameraOpened(BaseCamera camera);

        void onCameraClosed(BaseCamera camera);

        void onCameraError(Throwable error);
    }

    /** The same events under the names the camera screens use. */
    public interface CameraLiveViewListener extends LiveViewListener {
        void onStarted(BaseCamera camera);

        void onClosed(BaseCamera camera);

        void onError(Throwable error);

        @Override
        default void onCameraOpened(BaseCamera camera) {
            onStarted(camera);
        }

        @Override
        default void onCameraClosed(BaseCamera camera) {
            onClosed(camera);
        }

        @Override
        default void onCameraError(Throwable error) {
            onError(error);
        }
    }
}
