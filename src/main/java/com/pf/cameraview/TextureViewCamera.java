/*
 * Shows a camera preview inside a TextureView that it creates and adds as its own child. Preview
 * starts only once there is both a ready CameraController and an available texture surface, and
 * the two may arrive in either order. setCamera starts preview if the surface already exists, and
 * onSurfaceTextureAvailable starts it if a camera is already set. openCamera opens a camera
 * asynchronously through CameraFinder and installs it with setCamera inside the callback,
 * reporting success or errors to the LiveViewListener. closeCamera notifies that listener and
 * releases the controller.
 */
package com.pf.cameraview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import androidx.annotation.Nullable;

import camera.preview.CameraController;
import camera.preview.LegacyCameraController;

import camera.preview.CameraCallback;
import camera.preview.CameraDescriptor;
import camera.preview.CameraFinder;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TextureViewCamera extends BaseCamera implements TextureView.SurfaceTextureListener {

    /**
     * Written by the surface callbacks and read by setCamera, so a camera set before the surface
     * exists waits for onSurfaceTextureAvailable.
     */
    public AtomicBoolean surfaceAvailable = new AtomicBoolean(false);

    public CameraController camera;
    public TextureView textureView;
    public LiveViewListener liveViewListener;

    public TextureViewCamera(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTextureView();
    }

    public TextureViewCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextureView();
    }

    @Override
    public boolean startPreview() {
        if (camera != null) {
            try {
                camera.startPreview();
                return true;
            } catch (IOException e) {
                Log.e("TextureViewCamera", "", e);
            }
        }
        return false;
    }

    @Override
    public void openCamera(CameraDescriptor camera) {
        // A null descriptor falls back to the back camera; if none is found, the RuntimeException
        // is thrown before any open is attempted.
        if (camera == null) {
            camera = CameraFinder.findBackCamera(getContext());
        }
        if (camera == null) {
            throw new RuntimeException("Cannot find any camera on device");
        }

        CameraFinder.openCamera(camera, false, new CameraCallback() {
            @Override
            public void onCameraReady(CameraController cameraController) {
                // An IOException from attaching the texture or starting preview reaches the
                // listener as an error; the IllegalArgumentException setCamera throws for an
                // unready controller is not caught here.
                try {
                    TextureViewCamera.this.setCamera(cameraController);
                    if(listenerOf(TextureViewCamera.this) != null) {
                        listenerOf(TextureViewCamera.this).onCameraOpened(TextureViewCamera.this);
                    }
                } catch (IOException e) {
                    Log.e("TextureViewCamera", "", e);
                    if(listenerOf(TextureViewCamera.this) != null) {
                        listenerOf(TextureViewCamera.this).onCameraError(e);
                    }
                }
            }

            @Override
            public void onCameraError(@Nullable Throwable throwable, int error) {
                Log.e("TextureViewCamera", throwable != null ? "" : "n/a");

                if (listenerOf(TextureViewCamera.this) != null) {
                    // When no Throwable is supplied, the integer error code is wrapped in a
                    // RuntimeException, so this call never passes null.
                    listenerOf(TextureViewCamera.this).onCameraError(throwable != null ? throwable : new RuntimeException("Camera system error " + error));
                }
            }
        });
    }

    @Override
    public void closeCamera() {
        try {
            // The listener hears of the close before setCamera(null) releases the controller; an
            // IOException from closing is swallowed.
            if (liveViewListener != null) {
                liveViewListener.onCameraClosed(TextureViewCamera.this);
            }
            setCamera(null);
        } catch (IOException e) {
            // ignored.
        }
    }

    public final void initTextureView() {
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        addView(textureView);
    }

    public final void restartPreview() {
        // Expects camera to be non-null; onConfigurationChanged checks this before calling.
        camera.stopPreview();
        try {
            camera.startPreview();
        } catch (IOException e) {
            Log.e("TextureViewCamera", "", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (camera != null) {
            restartPreview();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceAvailable.set(true);
        // A camera set before the surface existed is bound to the texture and started now; binding
        // requires the controller to be a LegacyCameraController.
        if (camera != null) {
            try {
                ((LegacyCameraController) camera).setPreviewTexture(textureView);
                camera.startPreview();
            } catch (IOException e) {
                Log.e("TextureViewCamera", "", e);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells the TextureView not to release the SurfaceTexture itself; clearing
        // the flag makes a later setCamera wait for the next available callback.
        surfaceAvailable.set(false);
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void setCamera(@Nullable CameraController camera) throws IOException {
        // Null means release: any current controller is closed and cleared, and nothing happens
        // when none is held.
        if (camera == null) {
            if (this.camera != null) {
                this.camera.close();
                this.camera = null;
            }
        } else {
            if (!camera.isReady()) {
                throw new IllegalArgumentException("Camera is not ready, please provide only " +
                        "initialized camera objects here !");
            }
            this.camera = camera;
            // Preview starts here only if the surface already exists; otherwise
            // onSurfaceTextureAvailable starts it later.
            if (surfaceAvailable.get()) {
                ((LegacyCameraController) camera).setPreviewTexture(textureView);
                camera.startPreview();
            }
        }
    }

    public static LiveViewListener listenerOf(TextureViewCamera camera) {
        return camera.liveViewListener;
    }

    @Override
    public CameraController getController() {
        return camera;
    }

    public void setCameraLiveViewEventsListener(LiveViewListener cameraEventsListener) {
        this.liveViewListener = cameraEventsListener;
    }

    public LiveViewListener getCameraLiveViewEventsListener() {
        return liveViewListener;
    }
}
