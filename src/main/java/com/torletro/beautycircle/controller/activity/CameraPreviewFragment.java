/*
 * Shows the back camera's preview in a SurfaceView using the legacy Camera API. The surface
 * callback records the surface size and readiness, and openCameraIfPermitted opens the camera on a
 * computation thread. Whichever of the two finishes last calls tryStartPreview, which sets the
 * preview display and size before starting. The flags and the camera field are shared across
 * threads and guarded by synchronizing on the fragment. onPause sets paused and releases the
 * camera, and an open that completes after a pause releases the camera it just opened instead of
 * keeping it.
 */
package com.torletro.beautycircle.controller.activity;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pf.common.utility.Log;
import permissions.PermissionRequest;
import app.resources.LayoutRes2;
import app.resources.ViewIds;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CameraPreviewFragment extends Fragment {
    public SurfaceHolder surfaceHolder = null;
    public Camera camera = null;
    /**
     * Last surface dimensions from surfaceChanged; they are the upper bounds passed to
     * findBestPreviewSize.
     */
    public int previewWidth;
    public int previewHeight;
    /**
     * True while the background open runs; the surface callbacks then leave starting and stopping
     * to the open task's completion.
     */
    public boolean opening;
    public boolean previewing = false;
    /**
     * Once a preview size is applied, configurePreview stops choosing sizes; startPreview refuses
     * to run while this is false.
     */
    public boolean previewSizeSet = false;
    public boolean surfaceReady = false;
    // True between onPause and the next openCameraIfPermitted call.
    private boolean paused = false;

    public SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        // when the surface of view is changed
        public void surfaceChanged(SurfaceHolder holder, final int format, final int width, final int height) {
            // Stops the running preview before the surface is resized; errors here are swallowed
            // by onErrorComplete so the recording step below still runs.
            io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
                @Override
                public void run() {
                    if(camera != null) {
                        camera.stopPreview();
                    }
                }
            }).onErrorComplete()
            .doOnComplete(new io.reactivex.functions.Action() {
                @Override
                public void run() {
                    synchronized (CameraPreviewFragment.this) {
                        surfaceReady = true;
                        previewWidth = width;
                        previewHeight = height;

                        // While an open is in progress the camera field is not yet set, and the
                        // open task calls tryStartPreview itself when it finishes, so nothing is
                        // started here.
                        if(!opening) {
                            tryStartPreview();
                        }
                    }
                }
            }).onErrorComplete().subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe();
        }

        // Required interfaces, no code is needed here.
        public void surfaceCreated(SurfaceHolder holder) {
        }

        // When the surface of view is destroyed, stop the preview
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Synchronized because surfaceChanged work and the open task write the same flags from
            // computation threads.
            synchronized (CameraPreviewFragment.this) {
                surfaceReady = false;
                if(!opening) {
                    stopPreview();
                }
            }

        }
    };

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View result = inflater.inflate(LayoutRes2.bc_camera_preview, container, false);

        final SurfaceView surfaceView = (SurfaceView) result.findViewById(ViewIds.bc_camera_view);
        // Install a SurfaceHolder to capture the preview of the camera
        surfaceHolder = surfaceView.getHolder();

        // Set the surfaceCallback of the SurfaceHolder
        surfaceHolder.addCallback(surfaceCallback);
        return result;
    }

    /**
     * Detaches the callback so the destroyed view's surface no longer calls into this fragment.
     */
    public void onDestroyView() {
        // release the SurfaceHolder
        surfaceHolder.removeCallback(surfaceCallback);
        super.onDestroyView();
    }

    public void onPause() {
        // release the camera
        synchronized (this) {
            // Setting paused under the lock before releasing makes an open that is still running
            // release its own camera instead of installing it.
            paused = true;
            releaseCamera();
        }
        super.onPause();
    }

    // Stop preview and release camera
    public final void releaseCamera() {
        // The preview is stopped before release, and the field is nulled so later tryStartPreview
        // and configurePreview calls do nothing.
        stopPreview();
        if (null != camera) {
            camera.release();
            camera = null;
        }
    }

    // Configure and start the camera preview
    public final void tryStartPreview() {
        // check whether surface can be reached
        if (surfaceReady && (null != camera)) {
            // Configuration must come first because startPreview needs previewSizeSet to be true.
            configurePreview();
            startPreview();
        }
    }

    // Find the largest supported preview size that fits within the given width and height
    public final Camera.Size findBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
        Camera.Size bestSize = null;
        for (Camera.Size s : supportedSizes) {
            if ((s.width <= width)
                && (s.height <= height)
                && ((bestSize == null) || (s.width * s.height > bestSize.width * bestSize.height))) {
                bestSize = s;
            }
        }
        return bestSize;
    }

    // Configure the preview
    public final void configurePreview() {
        if (camera == null) {
            return;
        }
        if (surfaceHolder.getSurface() == null) {
            return;
        }
        // Configure the preview display
        try {
            // A failure is only logged, and size configuration still goes ahead.
            camera.setPreviewDisplay(surfaceHolder);
        } catch (Throwable t) {
            Log.errorThrowable("Preview-surfaceCallback", "Exception in setPreviewDisplay()", t);
        }

        // Get the best preview size, and configure the parameters of this
        // preview
        if (!previewSizeSet) {
            final Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = findBestPreviewSize(previewWidth, previewHeight, parameters);
            // When nothing fits, previewSizeSet stays false, so the preview is never started.
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
                previewSizeSet = true;
            }
        }
    }

    // Open the camera in the background when the camera permission is granted
    public void openCameraIfPermitted(final Context context) {
        super.onResume();
        synchronized (this) {
            paused = false;
        }
        // Without the camera permission nothing is opened and the preview stays off.
        if (PermissionRequest.hasPermissions(context, Collections.singletonList(Manifest.permission.CAMERA))) {
            io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
                @Override
                public void run() {
                    synchronized (CameraPreviewFragment.this) {
                        // Raised before opening so surface callbacks defer to this task.
                        opening = true;
                    }
                    Camera opened = null;
                    try {
                        opened = Camera.open();
                        if (opened != null) {
                            int displayOrientation;
                            // Any orientation other than landscape rotates the display by 90
                            // degrees; landscape uses 0.
                            if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                                displayOrientation = 90;
                            } else {
                                displayOrientation = 0;
                            }
                            opened.setDisplayOrientation(displayOrientation);
                        }
                    } finally {
                        // The finally block runs even if opening throws; the inner finally clears
                        // opening in every case, and the exception is then swallowed by
                        // onErrorComplete.
                        synchronized (CameraPreviewFragment.this) {
                            try {
                                if (paused) {
                                    if (opened != null) {
                                        opened.release();
                                    }
                                } else if (opened != null) {
                                    camera = opened;
                                    tryStartPreview();
                                }
                            } finally {
                                opening = false;
                            }
                        }
                    }
                }
            }).onErrorComplete().subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe();
        }
    }

    // Start the camera preview
    public final void startPreview() {
        // Needs a camera, a ready surface and an applied size; a failed start is logged and
        // previewing stays false.
        if (camera != null && surfaceReady && previewSizeSet) {
            try {
                camera.startPreview();
                previewing = true;
            } catch (Exception ex) {
                Log.errorThrowable("CameraPreviewFragment", "", ex);
            }
        }
    }


    // Stop the camera preview
    public final void stopPreview() {
        // Does nothing unless a preview was started through startPreview.
        if (!previewing) {
            return;
        }
        if (camera != null) {
            camera.stopPreview();
        }
        previewing = false;
    }
}
