/*
 * Wraps one Android camera2 device behind the PfCamera interface. Static helpers find a camera by
 * facing, and the private Builder collects its id and largest YUV and JPEG sizes. The constructor
 * then opens the device asynchronously on a private HandlerThread. startPreview creates one
 * preview request builder, which every later setting and trigger writes into, and runs it as a
 * repeating request to the bound preview surface and a YUV reader whose frames are handed on as
 * NV21. Tap-to-focus, the lock-focus and precapture sequence behind a still, and the JPEG reader
 * all report through callbacks on the background thread, and most mutable state is read and
 * written under one shared lock. Callers bind a surface texture, let the device finish opening,
 * start the preview and finally release, after which the background thread is gone and the
 * instance cannot be reused.
 */
package app.camera2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.pf.common.utility.Log;
import com.pf.pfcamera.PfCamera;
import com.pf.pfcamera.PfCameraFactory;
import com.pf.pfcamera.PfCameraFactory.CameraFacing;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import app.appinfo.PfCommons;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

import static checks.Preconditions2.checkNotNull;
import static app.util.CollectionUtils.isEmpty;
import static app.util.Exceptions.propagate;

/**
 * Instances come only from open(), since the constructor and Builder are private. Each instance
 * owns one camera device, one background thread and, while previewing, one capture session.
 */
@TargetApi(21)
public final class PfCamera2 implements PfCamera {

    private static final String TAG = "PfCamera2";

    // Key: lens facing, Value: PfCamera facing
    public static final Map<Integer, PfCameraFactory.CameraFacing> facingByLensId =
            ImmutableMap.<Integer, PfCameraFactory.CameraFacing>builder()
                    .put(CameraCharacteristics.LENS_FACING_FRONT,
                            PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT)
                    .put(CameraCharacteristics.LENS_FACING_BACK,
                            PfCameraFactory.CameraFacing.CAMERA_FACING_BACK)
                    .build();

    /**
     * Orders sizes by pixel area only, so 4000x3000 (12,000,000) ranks above 4608x2592
     * (11,943,936) even though the latter is wider. Long.signum reduces the long difference to -1,
     * 0 or 1 for the int result.
     */
    private static class SizeAreaComparator implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    private final CameraManager cameraManager;
    private final String cameraId;
    /**
     * Read once in the constructor and used afterwards for the sensor size, the zoom limit, the
     * hardware level and every CameraParameters snapshot.
     */
    private final CameraCharacteristics characteristics;
    /**
     * Taken from FLASH_INFO_AVAILABLE, which must be present or construction fails. When false,
     * applyFlashMode leaves requests untouched.
     */
    private final boolean flashAvailable;
    /**
     * Started in the constructor and stopped by release. Every device, session and image-reader
     * callback runs on its looper through backgroundHandler.
     */
    private final HandlerThread backgroundThread;
    private final Handler backgroundHandler;
    /**
     * Monitor shared by the public methods and by the background callbacks, so caller threads and
     * callbacks take turns on the builder, the readers and the callback fields.
     */
    private final Object lock = new Object();
    /** @Nullable through out this class */
    private CameraDevice cameraDevice;
    /**
     * Sizes of the YUV and JPEG readers. setParameters replaces them, but they take effect only
     * when startPreview next creates the readers.
     */
    private CameraSize previewSize;
    private CameraSize pictureSize;
    /**
     * Set in onConfigured and closed by stopPreview. It is volatile because it is written on the
     * background thread and read by caller threads.
     */
    private volatile CameraCaptureSession captureSession;
    /**
     * Wraps the texture from setSurfaceTextureProvider. It must be non-null before startPreview,
     * which lists it as a session output and as a request target.
     */
    private Surface previewSurface;
    private ImageReader yuvReader;
    private ImageReader jpegReader;
    /**
     * Created by startPreview from the preview template. Every apply method and trigger writes
     * into this one builder, and the repeating request is rebuilt from it. It is null until the
     * first startPreview, which the apply methods check for.
     */
    private CaptureRequest.Builder requestBuilder;
    /**
     * Flash mode name, starting at "off". setParameters compares new values against it, and it is
     * applied to both preview and still requests.
     */
    private volatile String flashMode = "off";
    /**
     * Chosen in the constructor: "auto" when the device lists it, otherwise the first listed mode.
     * With no focus modes reported it stays null.
     */
    private String focusMode;
    /**
     * Index into the CameraParameters zoom-ratio list, where index 0 is the 1.0 ratio.
     */
    private int zoomIndex = 0;
    /**
     * Last target fps range applied. It stays null until setParameters receives one that matches a
     * supported range.
     */
    private Range<Integer> fpsRange;
    private int exposureCompensation;
    /**
     * Becomes true in startPreview. Until then, CameraParameters snapshots report no metering
     * areas.
     */
    private boolean meteringSet;
    /**
     * AE regions from the last setParameters call. When null or empty, applyMeteringAreas falls
     * back to defaultAeMeteringAreas, the preview template's own regions recorded in startPreview.
     */
    private MeteringRectangle[] aeMeteringAreas;
    private MeteringRectangle[] defaultAeMeteringAreas;
    /**
     * Selects the FACE_PRIORITY scene mode when true and DISABLED when false. cancelAutoFocus sets
     * it and release2 clears it.
     */
    private boolean sceneModeEnabled;
    /**
     * Told about passive-scan starts and ends by processAfState.
     */
    private AutoFocusCallback previewCallback;
    /**
     * Receives each preview frame as NV21 bytes from previewListener.
     */
    private PreviewFrameCallback readyCallback;
    /**
     * Receives the JPEG bytes of a still. Setting it through setPictureCallback also starts the
     * capture sequence.
     */
    private PictureCallback pictureCallback;
    /**
     * Listener of the one pending tap-to-focus request. It is cleared as soon as it has been
     * answered.
     */
    private FocusResultListener focusCallback;
    // 1: waiting for focus lock, 2: waiting for precapture, 3: waiting for precapture end,
    // 4: still picture requested
    private int focusState = 0;

    /**
     * Shared by the repeating preview request and by every focus, lock and precapture capture, so
     * each result must be told apart. The tagged tap-to-focus capture is handled on its own, while
     * all results also feed the passive-AF reporting and, when untagged, the still-capture state
     * machine.
     */
    private CameraCaptureSession.CaptureCallback captureCallback =
            new CameraCaptureSession.CaptureCallback() {

                // True between reporting a passive scan start and reporting its end, so each scan
                // yields one true followed by at most one false.
                private boolean focused;

                // Edge detector on continuous-AF states. The first PASSIVE_SCAN after a settled
                // state reports true, and the next PASSIVE_FOCUSED or PASSIVE_UNFOCUSED reports
                // false. Repeated frames in the same state report nothing, and results without an
                // AF state or without a listener are skipped.
                private void processAfState(CaptureResult result) {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    if (previewCallback == null || afState == null) {
                        return;
                    }

                    if (CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN == afState && !focused) {
                        focused = true;
                        previewCallback.onAutoFocus(true, PfCamera2.this);
                    } else if (focused &&
                            (CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED == afState
                            || CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED == afState)) {
                        focused = false;
                        previewCallback.onAutoFocus(false, PfCamera2.this);
                    }
                }

                // Advances the still sequence started by lockFocus. State 1 waits for AF to lock,
                // then either starts the AE precapture or, if AE has converged or reports no
                // state, takes the picture. State 2 waits for AE to enter PRECAPTURE or
                // FLASH_REQUIRED, and state 3 waits for it to leave PRECAPTURE. Every path to the
                // picture sets state 4 first, which the switch ignores, so the still is requested
                // once per lockFocus.
                private void processFocusState(CaptureResult result) {
                    synchronized (lock) {
                        switch (focusState) {
                            case 1 : {
                                Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                                // A null AF state, or INACTIVE in the trigger's own result, means
                                // the trigger has no effect on this device. The still is taken at
                                // once instead of waiting for a lock that never comes. Preview
                                // frames sent before the trigger still report INACTIVE.
                                if (afState == null ||
                                        afState == CaptureResult.CONTROL_AF_STATE_INACTIVE
                                        && Integer.valueOf(CaptureRequest.CONTROL_AF_TRIGGER_START)
                                        .equals(result.getRequest().get(
                                                CaptureRequest.CONTROL_AF_TRIGGER))) {
                                    focusState = 4;
                                    captureStillPicture();
                                    break;
                                }
                                // Either locked state moves on, so a failed focus lock still leads
                                // to a picture rather than stalling the sequence.
                                if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                                        CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                                    // A null AE state counts as converged here and goes straight
                                    // to the still.
                                    if (aeState != null &&
                                            aeState != CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                                        runPrecaptureSequence();
                                        break;
                                    }

                                    focusState = 4;
                                    captureStillPicture();
                                }
                                break;
                            }
                            case 2 : {
                                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                                // A null AE state also moves on, so a device that reports no AE
                                // state does not stall in state 2.
                                if (aeState == null ||
                                        aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                                        aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                                    focusState = 3;
                                }
                                break;
                            }
                            case 3 : {
                                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                                // Any state other than PRECAPTURE ends the wait, for example
                                // CONVERGED or FLASH_REQUIRED.
                                if (aeState == null ||
                                        aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                                    focusState = 4;
                                    captureStillPicture();
                                }
                                break;
                            }
                            default : break;
                        }
                    }
                }

                // For the tagged tap-to-focus capture, success means only that the capture
                // completed; the AF state it reached is not read. The trigger and tag are then
                // cleared and the preview repeating request is restarted from the builder. That
                // request keeps the regions and the AUTO AF mode that autoFocus set.
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                               @NonNull CaptureRequest request,
                                               @NonNull TotalCaptureResult result) {
                    synchronized (lock) {

                        if (request.getTag() == "FOCUS_TAG") {
                            //the focus trigger is complete -
                            //resume repeating (preview surface will get frames), clear AF trigger
                            if (focusCallback != null) {
                                focusCallback.onFocusResult(true, PfCamera2.this);
                                focusCallback = null;
                            }

                            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, null);
                            // The tag is reset so that later requests built from the same builder
                            // are not taken for the focus capture.
                            requestBuilder.setTag("");
                            try {
                                captureSession.setRepeatingRequest(requestBuilder.build(),
                                        PfCamera2.this.captureCallback, backgroundHandler);
                            } catch (CameraAccessException e) {
                                Log.debug(TAG, "AUTO FOCUS FAILURE: " + e);
                            }
                        } else {
                            processFocusState(result);
                        }
                        // Passive-AF reporting runs for every completed result, tagged or not.
                        processAfState(result);
                    }
                }

                // Mirrors the completion path when the tagged focus capture fails: it reports
                // false, clears the trigger and tag, and restarts the repeating request. Failures
                // of untagged requests are ignored.
                @Override
                public void onCaptureFailed(@NonNull CameraCaptureSession session,
                                            @NonNull CaptureRequest request,
                                            @NonNull CaptureFailure failure) {
                    synchronized (lock) {
                        if (request.getTag() == "FOCUS_TAG") {
                            Log.debug(TAG, "Manual AF failure: " + failure);
                            if (focusCallback != null) {
                                focusCallback.onFocusResult(false, PfCamera2.this);
                                focusCallback = null;
                            }

                            //clear AF trigger and resume repeating
                            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, null);
                            requestBuilder.setTag("");
                            try {
                                captureSession.setRepeatingRequest(requestBuilder.build(),
                                        PfCamera2.this.captureCallback, backgroundHandler);
                            } catch (CameraAccessException e) {
                                Log.debug(TAG, "AUTO FOCUS FAILURE: " + e);
                            }
                        }
                    }
                }

                // Partial results feed the same state machine, so a still can start before the
                // triggering capture has fully completed.
                @Override
                public void onCaptureProgressed(@NonNull CameraCaptureSession session,
                                                @NonNull CaptureRequest request,
                                                @NonNull CaptureResult partialResult) {
                    synchronized (lock) {
                        processFocusState(partialResult);
                        processAfState(partialResult);
                    }
                }
            };

    /**
     * Device callbacks on the background thread. The device is stored only once it is open; a
     * disconnect or an error closes readers and device as release does, but leaves the thread
     * running.
     */
    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            synchronized (lock) {
                // Until this runs, cameraDevice is null and startPreview cannot build requests.
                // The constructor returns before this happens.
                cameraDevice = camera;
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            handleDisconnect();
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            handleDisconnect();
        }
    };

    @SuppressLint("MissingPermission")
    private PfCamera2(@NonNull Builder builder) {
        cameraManager = checkNotNull(builder.getCameraManager());
        cameraId = checkNotNull(builder.getCameraId());
        previewSize = checkNotNull(builder.getPreviewSize());
        pictureSize = checkNotNull(builder.getPictureSize());

        try {
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
            flashAvailable = checkNotNull(characteristics.get(
                    CameraCharacteristics.FLASH_INFO_AVAILABLE));

            List<String> focusModes = CameraParameters.readFocusModeList(characteristics);

            if (!isEmpty(focusModes)) {
                focusMode = focusModes.contains("auto") ?
                        "auto" :
                        focusModes.get(0);
            }

            // The thread must be running before openCamera so that its handler can deliver the
            // open callback.
            backgroundThread = new HandlerThread("Camera2Background");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());

            cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (Throwable t) {
            throw propagate(t);
        }
    }

    private void handleDisconnect() {
        closeCamera();
    }

    @Override
    public PfCameraFactory.CameraLibrary getLibrary() {
        return PfCameraFactory.CameraLibrary.CAMERA_2;
    }

    @Override
    public void setSurfaceTextureProvider(@NonNull SurfaceTextureProvider provider) {
        bindPreviewTexture(provider);
    }

    /**
     * A null texture leaves any previously bound surface in place.
     */
    private void bindPreviewTexture(@NonNull SurfaceTextureProvider surfaceTextureProvider) {
        synchronized (lock) {
            SurfaceTexture texture = surfaceTextureProvider.getTexture();
            if (texture == null) {
                return;
            }

            previewSurface = new Surface(texture);
        }
    }

    /**
     * Each reader holds one image: YUV at the preview size for frames and JPEG at the picture size
     * for stills. startPreview calls this, so size changes from setParameters apply from the next
     * start.
     */
    private void createImageReaders() {
        yuvReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(),
                ImageFormat.YUV_420_888, 1);
        jpegReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(),
                ImageFormat.JPEG, 1);
        yuvReader.setOnImageAvailableListener(previewListener, backgroundHandler);
        jpegReader.setOnImageAvailableListener(pictureListener, backgroundHandler);
    }

    /**
     * quitSafely lets already queued callbacks run, and join waits for the thread to end; an
     * interrupt cuts the wait short and is swallowed. The handler runs nothing after this, and the
     * final thread field cannot be restarted.
     */
    private void stopBackgroundThread() {
        if (backgroundThread != null) {
            try {
                backgroundThread.quitSafely();
                backgroundThread.join();
            } catch (InterruptedException ignore) {
            }
        }
    }

    private final ImageReader.OnImageAvailableListener previewListener =
            new ImageReader.OnImageAvailableListener() {
                // Repacks the YUV_420_888 planes into one NV21 array, passing the image's row and
                // pixel strides to ImageUtils2.
                private byte[] toBytes(Image img) {
                    return ImageUtils2.toNv21(img, ImageUtils2.rowStride(img),
                            ImageUtils2.pixelStride(img));
                }

                @Override
                public void onImageAvailable(ImageReader reader) {
                    // Every frame is acquired and closed, so the one-image reader never fills; it is
                    // handed on only while a preview callback is set. The callback runs under lock
                    // on the background thread.
                    synchronized (lock) {
                        Image image = reader.acquireNextImage();
                        if (readyCallback != null) {
                            readyCallback.onPreviewFrame(toBytes(image), PfCamera2.this);
                        }
                        image.close();
                    }
                }
            };

    private final ImageReader.OnImageAvailableListener pictureListener =
            new ImageReader.OnImageAvailableListener() {
                // The JPEG data is the remaining bytes of the single plane. They are copied into
                // an array before the image is closed, so the callback may keep the array.
                @Override
                public void onImageAvailable(ImageReader reader) {
                    synchronized (lock) {
                        if (pictureCallback != null) {
                            Image image = reader.acquireNextImage();
                            ByteBuffer imageBuffer = image.getPlanes()[0].getBuffer();
                            byte[] jpegData = new byte[imageBuffer.remaining()];
                            imageBuffer.get(jpegData);
                            pictureCallback.onPictureTaken(jpegData, PfCamera2.this);
                            image.close();
                        }
                    }
                }
            };

    /**
     * Called from release and on device disconnect or error. It closes the readers and the device
     * under the lock and drops the frame and picture callbacks; the capture session is not closed
     * here.
     */
    private void closeCamera() {
        synchronized (lock) {
            // Close image readers
            if (yuvReader != null) {
                yuvReader.close();
                yuvReader = null;
                readyCallback = null;
            }
            if (jpegReader != null) {
                jpegReader.close();
                jpegReader = null;
            }

            // Close camera device
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }

            previewSurface = null;
            pictureCallback = null;
        }
    }

    @Override
    public void release() {
        // The device is closed first and the thread quit afterwards; after this the instance
        // cannot be opened again.
        closeCamera();
        stopBackgroundThread();
    }

    /**
     * Turns FACE_PRIORITY off in the builder only. The change reaches the camera with the next
     * request built from it.
     */
    @Override
    public void release2() {
        synchronized (lock) {
            sceneModeEnabled = false;
            applySceneMode();
        }
    }

    /**
     * Accepts only objects returned by getParameters, because it casts them to CameraParameters.
     * Sizes are stored for the next startPreview. Flash, focus and zoom are compared with the
     * current values, and any difference reissues the repeating request. Fps, exposure and
     * metering are written to the builder without reissuing, so they go out with the next request
     * sent.
     */
    @Override
    public void setParameters(Parameters parameters) {
        synchronized (lock) {
            previewSize = parameters.getPreviewSize();
            pictureSize = parameters.getPictureSize();
            boolean needUpdate = false;

            String flashMode = parameters.getFlashMode();
            if (!TextUtils.equals(flashMode, this.flashMode)) {
                this.flashMode = flashMode;
                applyFlashMode(this.flashMode, requestBuilder);
                needUpdate = true;
            }

            String focusMode = parameters.getFocusMode();
            if (!TextUtils.equals(focusMode, this.focusMode)) {
                this.focusMode = focusMode;
                applyFocusMode(focusMode, requestBuilder);
                needUpdate = true;
            }

            int zoomIndex = parameters.getMaxZoom();
            if (zoomIndex != this.zoomIndex) {
                this.zoomIndex = zoomIndex;
                // The ratio comes from the snapshot's own list, so index 0 gives 1.0. applyZoom
                // ignores ratios above the device maximum.
                applyZoom(CameraParameters.zoomRatioOf((CameraParameters) parameters));
                needUpdate = true;
            }

            Range<Integer> fpsRange = CameraParameters.fpsRangeOf((CameraParameters) parameters);
            // A null range, which comes from fps values that matched no supported range, keeps the
            // current one.
            if (fpsRange != null && !fpsRange.equals(this.fpsRange)) {
                this.fpsRange = fpsRange;
                applyFpsRange();
            }

            int exposureCompensation = parameters.getMinExposureCompensation();
            if (this.exposureCompensation != exposureCompensation) {
                this.exposureCompensation = exposureCompensation;
                applyExposureCompensation();
            }

            // Replaced on every call. Null or empty input restores the template defaults through
            // applyMeteringAreas.
            aeMeteringAreas = fromAreaList(parameters.getFocusAreas());
            applyMeteringAreas();

            // Needs a builder from a prior startPreview. Any failure to reissue, including a
            // session that is not yet configured, is logged rather than thrown.
            if (needUpdate && requestBuilder != null) {
                try {
                    captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback,
                            backgroundHandler);
                } catch (Throwable t) {
                    Log.errorThrowable(TAG, "setCameraParameter failed", t);
                }
            }
        }
    }

    @Override
    public Parameters getParameters() {
        // Each call builds a fresh snapshot from the characteristics and the current fields.
        // Editing the snapshot changes nothing until it is passed to setParameters.
        synchronized (lock) {
            try {
                return new CameraParameters(this);
            } catch (Throwable t) {
                throw propagate(t);
            }
        }
    }

    @Override
    public void stopPreview() {
        // The callbacks are cleared first so that image-available events arriving during teardown
        // hand nothing on. The preview surface is released, so a new texture must be bound before
        // startPreview.
        synchronized (lock) {
            readyCallback = null;
            previewCallback = null;

            // The closed session stays in the field; startPreview replaces it once the new session
            // is configured.
            if (captureSession != null) {
                captureSession.close();
            }

            if (yuvReader != null) {
                yuvReader.close();
            }

            if (jpegReader != null) {
                jpegReader.close();
            }

            if (previewSurface != null) {
                previewSurface.release();
            }
        }
    }

    @Override
    public void startPreview() {
        try {
            synchronized (lock) {
                // Configure image reader to receive preview result
                createImageReaders();
                List<Surface> surfaces = Arrays.asList(
                        previewSurface,
                        yuvReader.getSurface(),
                        jpegReader.getSurface());

                // Prepare the request builder
                requestBuilder = cameraDevice.createCaptureRequest(
                        CameraDevice.TEMPLATE_PREVIEW);
                requestBuilder.addTarget(previewSurface);
                requestBuilder.addTarget(yuvReader.getSurface());

                //save default values right after the request is created
                aeMeteringAreas = requestBuilder.get(CaptureRequest.CONTROL_AE_REGIONS);
                defaultAeMeteringAreas = requestBuilder.get(CaptureRequest.CONTROL_AE_REGIONS);
                meteringSet = true;

                // The surface list must hold every surface any later request targets, which is why
                // the JPEG reader used by stills is included although preview requests never
                // target it.
                cameraDevice.createCaptureSession(surfaces,
                        new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(@NonNull CameraCaptureSession session) {
                                synchronized (lock) {
                                    try {
                                        PfCamera2.this.captureSession = session;

                                        // Settings stored while no session existed are written to
                                        // the builder here, before the first repeating request is
                                        // built.
                                        applyFlashMode(flashMode, requestBuilder);
                                        applyFocusMode(focusMode, requestBuilder);
                                        applyFpsRange();
                                        applyExposureCompensation();
                                        applySceneMode();

                                        session.setRepeatingRequest(requestBuilder.build(),
                                                captureCallback, backgroundHandler);
                                    } catch (CameraAccessException e) {
                                        Log.debugThrowable(TAG, "configure camera failed", e);
                                    }
                                }
                            }

                            // A failed configuration sets no new session, so no preview runs.
                            @Override
                            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            }
                        }, backgroundHandler);
            }
        } catch (Throwable t) {
            throw propagate(t);
        }
    }

    @Override
    public void autoFocus(boolean ignoreAe, Rect view, Point point, int meteringWeight,
                          FocusResultListener listener) {
        Rect sensor =
                characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        if (sensor == null) {
            listener.onFocusResult(false, this);
            return;
        }

        Parameters parameters = getParameters();
        boolean useAfRegion = parameters.getMaxExposureCompensation() > 0;
        boolean useAeRegion = parameters.getMaxNumMeteringAreas() > 0 && !ignoreAe;

        if (!useAfRegion && !useAeRegion) {
            listener.onFocusResult(false, this);
            return;
        }

        // Example: a 1080x1920 view tapped at (540,960) with a 4000x3000 sensor gives touchX 2000
        // and touchY 1500, so the region starts at (1800,1300).
        int touchX = (int) (((float)point.x  / view.width()) * sensor.width());
        int touchY = (int) (((float)point.y  / view.height()) * sensor.height());

        // Corners left of or above the sensor are clamped to 0, so a tap at (0,0) puts the region
        // at (0,0).
        MeteringRectangle focusArea = new MeteringRectangle(
                Math.max(touchX - 200, 0),
                Math.max(touchY - 200, 0), 400, 400, meteringWeight);

        synchronized (lock) {
            // 1. Cancel previous trigger
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_OFF);
            try {
                captureSession.capture(requestBuilder.build(), captureCallback, backgroundHandler);
            } catch (CameraAccessException e) {
                listener.onFocusResult(false, this);
                Log.errorThrowable(TAG, "triggerFocusAndMetering failed", e);
            }

            // 2. Set metering
            if (useAfRegion) {
                requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS,
                        new MeteringRectangle[] {focusArea});
            }

            if (useAeRegion) {
                requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS,
                        new MeteringRectangle[] {focusArea});
            }

            // 3. Trigger autofocus sequence
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_START);
            requestBuilder.set(CaptureRequest.CONTROL_MODE,
                    CaptureRequest.CONTROL_MODE_AUTO);
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_AUTO);
            requestBuilder.setTag("FOCUS_TAG");
            try {
                // The listener is stored before sending so that the tagged result can answer it,
                // and it is cleared again if sending fails.
                focusCallback = listener;
                captureSession.capture(requestBuilder.build(), captureCallback, backgroundHandler);
            } catch (CameraAccessException e) {
                focusCallback = null;
                listener.onFocusResult(false, this);
                Log.errorThrowable(TAG, "triggerFocusAndMetering failed", e);
            }
        }
    }

    @Override
    public void cancelAutoFocus() {
        synchronized (lock) {
            sceneModeEnabled = true;
            applySceneMode();
        }
    }

    @Override
    public void setAutoFocusCallback(AutoFocusCallback cb) {
        synchronized (lock) {
            this.previewCallback = cb;
        }
    }

    @Override
    public void setPreviewCallback(PreviewFrameCallback callback) {
        synchronized (lock) {
            this.readyCallback = callback;
        }
    }

    @Override
    public void setPictureCallback(PictureCallback callback) {
        synchronized (lock) {
            this.pictureCallback = callback;

            lockFocus();
        }
    }

    @Override
    public void setDisplayOrientation(int degrees) {
        // Not supported
    }

    /**
     * Builds a still request aimed only at the JPEG reader, carrying the current flash and focus
     * modes. It stops the repeating preview and sends the still without a capture callback, so the
     * still's result never reaches captureCallback. Preview frames stop until a repeating request
     * is set again, for example by startPreview.
     */
    private void captureStillPicture() {
        try {
            CaptureRequest.Builder captureBuilder =
                    cameraDevice.createCaptureRequest(
                            CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(jpegReader.getSurface());

            applyFlashMode(flashMode, captureBuilder);
            applyFocusMode(focusMode, captureBuilder);
            applyZoom(CameraParameters.zoomRatioOf(new CameraParameters(this)));

            captureSession.stopRepeating();
            captureSession.capture(captureBuilder.build(), null, null);
        } catch (CameraAccessException e) {
            Log.debugThrowable(TAG, "captureStillPicture failed", e);
        }
    }

    /**
     * Starts the still sequence. focusState is set to 1 before the AF trigger goes out, so that
     * processFocusState waits for the lock. It is called with the lock held.
     */
    private void lockFocus() {
        try {
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_START);
            focusState = 1;
            captureSession.capture(requestBuilder.build(), captureCallback,
                    backgroundHandler);
        } catch (CameraAccessException e) {
            Log.debugThrowable(TAG, "lock focus failed", e);
        }
    }

    /**
     * Starts the AE precapture in one capture and moves the sequence to state 2. It is called from
     * processFocusState under the lock.
     */
    private void runPrecaptureSequence() {
        try {
            requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            focusState = 2;
            captureSession.capture(requestBuilder.build(), captureCallback,
                    backgroundHandler);
        } catch (CameraAccessException e) {
            Log.debugThrowable(TAG, "runPrecaptureSequence failed", e);
        }
    }

    /**
     * The LEGACY constant does not sit in order with the other hardware levels, so a LEGACY device
     * satisfies only a LEGACY requirement, while other devices compare the level constants
     * numerically. A missing level counts as unsupported.
     */
    private boolean isHardwareLevelSupported(int requiredLevel) {
        Integer supportedLevel = characteristics.get(
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

        if (supportedLevel == null) {
            return false;
        }

        return supportedLevel == CameraCharacteristics
                .INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                ? requiredLevel == supportedLevel
                : requiredLevel <= supportedLevel;
    }

    /**
     * Maps flash names onto an AE mode plus FLASH_MODE. "off" and "torch" keep plain auto-exposure
     * with the flash off or held on as a torch, while "auto" and "on" hand the flash to AE.
     * "red-eye" throws, and unknown names leave the request unchanged. A null name throws
     * NullPointerException from the string switch.
     */
    private void applyFlashMode(String flashMode, CaptureRequest.Builder request) {
        if (!flashAvailable || request == null) {
            return;
        }

        switch (flashMode) {
            case "off" : {
                request.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON);
                request.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            }
            case "auto" : {
                request.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                request.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            }
            case "on" : {
                request.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                request.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            }
            case "torch" : {
                request.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON);
                request.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                break;
            }
            case "red-eye" : {
                throw new UnsupportedOperationException("red eye flash mode is not supported");
            }
            default : break;
        }
    }

    /**
     * Maps focus names onto CONTROL_AF_MODE. "fixed" and "infinity" become AF off with focus
     * distance 0, which camera2 treats as infinity, but only when isHardwareLevelSupported accepts
     * LEGACY. Other names leave the request unchanged.
     */
    private void applyFocusMode(String focusMode, CaptureRequest.Builder request) {
        if (!flashAvailable || request == null) {
            return;
        }

        switch (focusMode) {
            case "auto" : {
                request.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_AUTO);
                break;
            }
            case "continuous-video" : {
                request.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                break;
            }
            case "continuous-picture" : {
                request.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                break;
            }
            case "edof" : {
                request.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_EDOF);
                break;
            }
            case "macro" : {
                request.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_MACRO);
                break;
            }
            case "fixed":
            case "infinity": {
                try {
                    if (isHardwareLevelSupported(
                            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)) {
                        request.set(CaptureRequest.CONTROL_AF_MODE,
                                CaptureRequest.CONTROL_AF_MODE_OFF);
                        request.set(CaptureRequest.LENS_FOCUS_DISTANCE, 0.0f);
                    }
                } catch (Throwable t) {
                    Log.debug(TAG, "set focus mode to infinity failed");
                }
                break;
            }
        }
    }

    /**
     * Zooms by cropping the active array around its centre. Example: a 4000x3000 sensor at ratio
     * 2.0 gives a 2000x1500 crop starting at (1000,750), i.e. Rect(1000,750,3000,2250). A ratio
     * above the device maximum, or a missing maximum or sensor size, leaves the crop unchanged.
     */
    private void applyZoom(float ratio) {
        if (requestBuilder == null) {
            return;
        }

        //apply zoom by calculating the cropped sensor region
        Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (maxZoom == null || maxZoom < ratio) {
            // Not supported
            return;
        }

        Rect sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (sensor == null) {
            // Unexpected
            return;
        }

        int cropWidth = (int) Math.floor(sensor.width() / ratio);
        int cropHeight = (int) Math.floor(sensor.height() / ratio);
        int left = (sensor.width() - cropWidth) / 2;
        int top = (sensor.height() - cropHeight) / 2;

        Rect zoomRegion = new Rect(left, top, left + cropWidth, top + cropHeight);
        requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRegion);
    }

    /**
     * Writes only once a range has been chosen; the range is sent with the next request built from
     * the builder.
     */
    private void applyFpsRange() {
        if (fpsRange != null && requestBuilder != null) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
        }
    }

    /**
     * The value is counted in the device's compensation steps, not in EV.
     */
    private void applyExposureCompensation() {
        if (requestBuilder != null) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                    exposureCompensation);
        }
    }

    private void applySceneMode() {
        if (requestBuilder != null) {
            requestBuilder.set(
                    CaptureRequest.CONTROL_SCENE_MODE,
                    sceneModeEnabled ?
                            CaptureRequest.CONTROL_SCENE_MODE_FACE_PRIORITY :
                            CaptureRequest.CONTROL_SCENE_MODE_DISABLED);
        }
    }

    private void applyMeteringAreas() {
        if (requestBuilder != null) {
            // use default areas if not specified
            MeteringRectangle[] rect = (isEmpty(aeMeteringAreas) ?
                    defaultAeMeteringAreas : aeMeteringAreas);

            requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, rect);
        }
    }

    /**
     * Converts FocusArea entries, each a rect plus a weight, into camera2 rectangles one for one;
     * null stays null.
     */
    private static MeteringRectangle[] fromAreaList(List<FocusArea> areas) {
        if (areas == null) {
            return null;
        }

        MeteringRectangle[] rects = new MeteringRectangle[areas.size()];
        for (int i = 0; i < areas.size(); ++i) {
            rects[i] = new MeteringRectangle(areas.get(i).area, areas.get(i).weight);
        }

        return rects;
    }

    /**
     * Inverse of fromAreaList, used to report the current AE regions in a parameters snapshot.
     */
    private static List<FocusArea> toAreaList(MeteringRectangle[] areas) {
        if (areas == null) {
            return null;
        }

        List<FocusArea> rects = new ArrayList<>();
        for (MeteringRectangle area : areas) {
            rects.add(new FocusArea(area.getRect(), area.getMeteringWeight()));
        }

        return rects;
    }

    /**
     * Snapshot of device capabilities and current settings, taken at construction. Its setters
     * change only the snapshot, and PfCamera2.setParameters reads it back through the getters and
     * the static zoomRatioOf and fpsRangeOf helpers.
     */
    private static final class CameraParameters implements Parameters {
        private final List<PfCamera.CameraSize> supportedPreviewSizes;
        private final List<PfCamera.CameraSize> supportedPictureSizes;
        private PfCamera.CameraSize previewSize;
        private PfCamera.CameraSize pictureSize;
        private String flashMode;
        private String focusMode;
        private final List<String> flashModes;
        private final List<String> focusModes;
        private final int maxFocusAreas;
        private final int maxMeteringAreas;
        private int zoomIndex;
        private final float maxZoom;
        /**
         * Zoom ratios in percent, from 100 up to the device maximum, filled by the constructor.
         * The list stays empty when the maximum is below 1.0.
         */
        private final List<Integer> zoomRatios = new ArrayList<>();
        private final android.util.Range<Integer> supportedFpsRanges[];
        private final android.util.Range<Integer> exposureRange;
        private final float exposureStep;
        private final int maxFaces;
        private int exposureCompensation;

        private List<FocusArea> meteringAreas;
        private android.util.Range<Integer> previewFpsRange;

        /**
         * Converts camera2 sizes to CameraSize. Because it is applied through Lists.transform, it
         * runs on each element as the size lists are read.
         */
        private static final Function<Size, CameraSize> SIZE_TO_PARAM
                = new Function<Size, CameraSize>() {
            @Override
            public CameraSize apply(@NullableDecl Size camera2Size) {
                checkNotNull(camera2Size);
                return new CameraSize(camera2Size.getWidth(), camera2Size.getHeight());
            }
        };

        /**
         * Copies sizes, modes and settings out of the camera's fields and characteristics without
         * locking anything itself. Both callers, getParameters and captureStillPicture, already
         * hold the camera's lock.
         */
        CameraParameters(PfCamera2 camera) {
            // Parameters
            StreamConfigurationMap configurationMap = camera.characteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            // A missing stream configuration map fails at checkNotNull.
            Size[] yuvSizes = checkNotNull(configurationMap).getOutputSizes(ImageFormat.YUV_420_888);
            Size[] jpegSizes = checkNotNull(configurationMap).getOutputSizes(ImageFormat.JPEG);

            // Lists.transform returns a view, so each read from these lists converts the size
            // afresh.
            supportedPreviewSizes = Lists.transform(Lists.newArrayList(yuvSizes), SIZE_TO_PARAM);
            supportedPictureSizes = Lists.transform(Lists.newArrayList(jpegSizes), SIZE_TO_PARAM);

            // Get current camera parameter
            previewSize = new CameraSize(camera.previewSize.getWidth(),
                    camera.previewSize.getHeight());
            pictureSize = new CameraSize(camera.pictureSize.getWidth(),
                    camera.pictureSize.getHeight());
            flashMode = camera.flashMode;
            focusMode = camera.focusMode;

            flashModes = readFlashModes(camera.characteristics);
            focusModes = readFocusModes(camera.characteristics);

            Integer maxAfRegions = camera.characteristics.get(
                    CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
            maxFocusAreas = maxAfRegions != null ? maxAfRegions : 0;

            Integer maxAeRegions = camera.characteristics.get(
                    CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
            maxMeteringAreas = maxAeRegions != null ? maxAeRegions : 0;

            zoomIndex = camera.zoomIndex;
            Float maxZoom = camera.characteristics.get(
                    CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            this.maxZoom = maxZoom != null ? maxZoom : 0.0f;
            // Example with a maximum of 4.0: step is 3.0 and maxZoomInt is 400, so i = 0 to 99 add
            // 100, 103, ... 397 and i = 100 adds 400, giving 101 entries. With 2.5 the list is
            // 100, 101, 103, ... 248, then 250. With exactly 1.0, step is 0 and the first zoom
            // already equals maxZoomInt, so the list is just [100].
            if (this.maxZoom >= 1.0f) {
                // Zoom ratios in percent, from 100 up to the max zoom
                float step = this.maxZoom - 1.0f;
                int maxZoomInt = (int) (maxZoom * 100.0f);
                for (int i = 0; i < 100 + 1; ++i) {
                    int zoom = 100 + (int) (i * step);
                    if (i != 100) {
                        if (zoom < maxZoomInt) {
                            zoomRatios.add(zoom);
                        } else {
                            zoomRatios.add(maxZoomInt);
                            break;
                        }
                    } else {
                        zoomRatios.add(maxZoomInt);
                        break;
                    }
                }
            }

            supportedFpsRanges = camera.characteristics.get(
                    CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            exposureRange = camera.characteristics.get(
                    CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);

            Rational step = camera.characteristics.get(
                    CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
            // A missing step reads as 0.
            exposureStep = step != null ? step.floatValue() : 0.0f;
            exposureCompensation = camera.exposureCompensation;

            Integer maxFaces = camera.characteristics.get(
                    CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT);
            this.maxFaces = maxFaces != null ? maxFaces : 0;

            // Regions are reported only after startPreview has recorded them; before that the
            // snapshot has none.
            meteringAreas = camera.meteringSet ? toAreaList(camera.aeMeteringAreas) : null;
        }

        /**
         * Example: a supported range [15,30] is reported as {15000, 30000}. No ranges gives an
         * empty list.
         */
        @Override
        public List<int[]> getSupportedPreviewFpsRanges() {
            if (isEmpty(supportedFpsRanges)) {
                return Collections.emptyList();
            }

            // Fps values are exchanged multiplied by 1000
            ImmutableList.Builder<int[]> builder = ImmutableList.builder();
            for (android.util.Range<Integer> range : supportedFpsRanges) {
                builder.add(new int[] {range.getLower() * 1000, range.getUpper() * 1000});
            }
            return builder.build();
        }

        @Override
        public void setPreviewSize(int width, int height) {
            // Fps values are exchanged multiplied by 1000
            width /= 1000;
            height /= 1000;

            for (android.util.Range<Integer> fpsRange : supportedFpsRanges) {
                if (fpsRange.getLower() == width && fpsRange.getUpper() == height) {
                    this.previewFpsRange = new android.util.Range<>(width, height);
                    return;
                }
            }

            this.previewFpsRange = null;
        }

        @Override
        public void setPreviewFpsRange(int width, int height) {
            pictureSize = new CameraSize(width, height);
        }

        @Override
        public void setPreviewFormat(int pixelFormat) {
            // Only NV21 is accepted, matching the NV21 frames that previewListener delivers; any
            // other format throws.
            if (pixelFormat != ImageFormat.NV21) {
                throw new IllegalArgumentException("Only support ImageFormat.NV21");
            }
        }

        @Override
        public int getPreviewFormat() {
            return zoomRatios.size() - 1;
        }

        @Override
        public void setPictureSize(int width, int height) {
            previewSize = new CameraSize(width, height);
        }

        /**
         * Static entry point for the outer constructor, which needs the focus modes before any
         * snapshot exists.
         */
        static List<String> readFocusModeList(@NonNull CameraCharacteristics characteristics) {
            return readFocusModes(characteristics);
        }

        static float zoomRatioOf(CameraParameters parameters) {
            return parameters.getZoomRatio();
        }

        static android.util.Range<Integer> fpsRangeOf(CameraParameters parameters) {
            return parameters.getFpsRange();
        }

        @Override
        public boolean isSmoothZoomSupported() {
            return maxZoom >= 1.0f;
        }

        @Override
        public List<Integer> getSupportedPreviewFrameRates() {
            return zoomRatios;
        }

        @Override
        public void setFocusMode(String value) {
            focusMode = value;
        }

        @Override
        public String getFocusMode() {
            return focusMode;
        }

        @Override
        public void setZoom(int value) {
            zoomIndex = value;
        }

        @Override
        public int getZoom() {
            return exposureRange != null ? exposureRange.getUpper() : 0;
        }

        @Override
        public int getMaxZoom() {
            return zoomIndex;
        }

        @Override
        public void setFlashMode(String value) {
            flashMode = value;
        }

        @Override
        public String getFlashMode() {
            return flashMode;
        }

        @Override
        public List<String> getSupportedFocusModes() {
            return focusModes;
        }

        @Override
        public List<String> getSupportedFlashModes() {
            return flashModes;
        }

        @Override
        public void setFocusAreas(List<FocusArea> focusAreas) {
            meteringAreas = focusAreas;
        }

        @Override
        public int getMaxNumFocusAreas() {
            return exposureRange == null ? 0 : exposureRange.getLower();
        }

        @Override
        public List<FocusArea> getFocusAreas() {
            return meteringAreas;
        }

        @Override
        public int getMaxNumMeteringAreas() {
            return maxMeteringAreas;
        }

        @Override
        public List<PfCamera.CameraSize> getSupportedPreviewSizes() {
            return supportedPreviewSizes;
        }

        @Override
        public CameraSize getPreviewSize() {
            return previewSize;
        }

        @Override
        public CameraSize getPictureSize() {
            return pictureSize;
        }

        @Override
        public List<PfCamera.CameraSize> getSupportedPictureSizes() {
            return supportedPictureSizes;
        }

        @Override
        public float getFocalLength() {
            return exposureStep;
        }

        @Override
        public int getExposureCompensation() {
            return maxFaces;
        }

        @Override
        public void setExposureCompensation(int value) {
            exposureCompensation = value;
        }

        @Override
        public int getMaxExposureCompensation() {
            return maxFocusAreas;
        }

        @Override
        public int getMinExposureCompensation() {
            return exposureCompensation;
        }

        /**
         * The index must lie within zoomRatios. Index 0 gives 1.0 and the last index gives the
         * device maximum, e.g. 400 becomes 4.0.
         */
        private float getZoomRatio() {
            return zoomRatios.get(zoomIndex) / 100.0f;
        }

        private android.util.Range<Integer> getFpsRange() {
            return previewFpsRange;
        }

        /**
         * Always starts with "off". With a flash it adds "auto", "on" and "torch", plus "red-eye"
         * for each red-eye AE mode the device lists. FLASH_INFO_AVAILABLE must be present.
         */
        private static List<String> readFlashModes(@NonNull CameraCharacteristics characteristics) {
            ImmutableList.Builder<String> builder = ImmutableList.builder();

            builder.add("off");

            boolean flashAvailable = checkNotNull(characteristics.get(
                    CameraCharacteristics.FLASH_INFO_AVAILABLE));
            if (flashAvailable) {
                builder.add("auto");
                builder.add("on");
                builder.add("torch");

                int[] modes = characteristics.get(
                        CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
                if (modes != null) {
                    for (int mode : modes) {
                        if (mode == CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE) {
                            builder.add("red-eye");
                        }
                    }
                }
            }

            return builder.build();
        }

        /**
         * AF_MODE_OFF is reported as "infinity", other known camera2 modes map to their names, and
         * unrecognised modes are dropped. The set removes duplicates and keeps the device's order
         * before the copy to a list.
         */
        private static List<String> readFocusModes(@NonNull CameraCharacteristics characteristics) {
            ImmutableSet.Builder<String> builder = ImmutableSet.builder();

            int[] availableFocusModes = characteristics.get(
                    CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

            if (availableFocusModes != null) {
                for (int mode : availableFocusModes) {
                    switch (mode) {
                        case CaptureRequest.CONTROL_AF_MODE_OFF: {
                            builder.add("infinity");
                            break;
                        }
                        case CaptureRequest.CONTROL_AF_MODE_AUTO: {
                            builder.add("auto");
                            break;
                        }
                        case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE: {
                            builder.add("continuous-picture");
                            break;
                        }
                        case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO: {
                            builder.add("continuous-video");
                            break;
                        }
                        case CaptureRequest.CONTROL_AF_MODE_EDOF: {
                            builder.add("edof");
                            break;
                        }
                        case CaptureRequest.CONTROL_AF_MODE_MACRO: {
                            builder.add("macro");
                            break;
                        }
                    }
                }
            }


            return ImmutableList.copyOf(builder.build());
        }
    }

    /**
     * Filled by configureSizes and checked by open before build; each setter returns the builder
     * for chaining.
     */
    private static final class Builder {
        private CameraManager cameraManager;
        private String cameraId;
        private CameraSize previewSize;
        private CameraSize pictureSize;

        private CameraManager getCameraManager() {
            return cameraManager;
        }

        private String getCameraId() {
            return cameraId;
        }

        private CameraSize getPreviewSize() {
            return previewSize;
        }

        private CameraSize getPictureSize() {
            return pictureSize;
        }

        @NonNull
        private Builder setCameraManager(@NonNull CameraManager cameraManager) {
            this.cameraManager = cameraManager;
            return this;
        }

        @NonNull
        private Builder setCameraId(@NonNull String cameraId) {
            this.cameraId = cameraId;
            return this;
        }

        @NonNull
        private Builder setPreviewSize(@NonNull CameraSize previewSize) {
            this.previewSize = previewSize;
            return this;
        }

        @NonNull
        private Builder setPictureSize(@NonNull CameraSize pictureSize) {
            this.pictureSize = pictureSize;
            return this;
        }

        private PfCamera2 build() {
            return new PfCamera2(this);
        }
    }

    @NonNull
    public static CameraFacing toCameraFacing(@NonNull Integer integer) {
        if (integer != CameraCharacteristics.LENS_FACING_FRONT
                && integer != CameraCharacteristics.LENS_FACING_BACK) {
            throw new UnsupportedOperationException(
                    "We only support front, back camera!!");
        }

        return integer == CameraCharacteristics.LENS_FACING_FRONT ?
                CameraFacing.CAMERA_FACING_FRONT : CameraFacing.CAMERA_FACING_BACK;
    }

    @NonNull
    public static CameraInfo getCameraInfo(@NonNull String cameraId) {
        try {
            CameraManager manager = (CameraManager) checkNotNull(
                    PfCommons.getAppContext().getSystemService(Context.CAMERA_SERVICE));

            CameraCharacteristics characteristics =
                    manager.getCameraCharacteristics(cameraId);

            Integer lensFace = checkNotNull(characteristics.get(CameraCharacteristics.LENS_FACING));
            Integer orientation = checkNotNull(characteristics.get(
                    CameraCharacteristics.SENSOR_ORIENTATION));

            return new CameraInfo(toCameraFacing(lensFace), orientation);
        } catch (Throwable t) {
            throw propagate(t);
        }
    }

    @NonNull
    public static String findCameraId(CameraFacing facing) {
        try {
            CameraManager manager = (CameraManager) checkNotNull(
                    PfCommons.getAppContext().getSystemService(Context.CAMERA_SERVICE));

            for (String id : manager.getCameraIdList()) {
                Integer lensFace = manager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.LENS_FACING);

                CameraFacing cameraFacing = facingByLensId.get(lensFace);
                if (cameraFacing != null && cameraFacing == facing) {
                    return id;
                }
            }
        } catch (Throwable t) {
            throw propagate(t);
        }

        throw new NoSuchElementException("Can't find camera with facing info: " + facing);
    }

    @NonNull
    public static List<String> listCameraIds() {
        try {
            ImmutableList.Builder<String> builder = ImmutableList.builder();

            CameraManager manager = (CameraManager) checkNotNull(
                    PfCommons.getAppContext().getSystemService(Context.CAMERA_SERVICE));

            builder.add(manager.getCameraIdList());

            return builder.build();
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "getCameraIds failed", t);
        }

        return Collections.emptyList();
    }

    /**
     * Scans every camera of the wanted facing that has JPEG outputs and fills the builder with its
     * id and its largest-area YUV and JPEG sizes. Each match overwrites the previous one, so with
     * several matches the last in the manager's order wins. With no match the builder stays empty,
     * for open to reject.
     */
    private static void configureSizes(CameraFacing facing,
                                       CameraManager cameraManager,
                                       Builder builder) {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics =
                        cameraManager.getCameraCharacteristics(id);

                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                CameraFacing cameraFacing = facingByLensId.get(lensFacing);
                if (cameraFacing == null || cameraFacing != facing) {
                    continue;
                }

                StreamConfigurationMap map = characteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) {
                    continue;
                }

                Size[] jpegSizes = map.getOutputSizes(ImageFormat.JPEG);
                if (jpegSizes == null || jpegSizes.length == 0) {
                    continue;
                }

                // Largest by area, so 4000x3000 wins over 3840x2160.
                Size previewSize = Collections.max(Arrays.asList(
                        map.getOutputSizes(ImageFormat.YUV_420_888)), new SizeAreaComparator());

                Size pictureSize = Collections.max(Arrays.asList(
                        map.getOutputSizes(ImageFormat.JPEG)), new SizeAreaComparator());

                builder.setCameraManager(cameraManager)
                        .setCameraId(id)
                        .setPreviewSize(new CameraSize(previewSize.getWidth(),
                                previewSize.getHeight()))
                        .setPictureSize(new CameraSize(pictureSize.getWidth(),
                                pictureSize.getHeight()));
            }
        } catch (Throwable t) {
            throw propagate(t);
        }
    }

    @NonNull
    public static PfCamera2 open(CameraFacing facing) {
        Builder builder = new Builder();
        CameraManager manager = (CameraManager) PfCommons.getAppContext()
                .getSystemService(Context.CAMERA_SERVICE);

        configureSizes(facing, manager, builder);

        // An empty builder means no camera of this facing reported JPEG output.
        if (builder.getCameraId() == null || builder.getCameraManager() == null ||
                builder.getPreviewSize() == null) {
            throw new IllegalStateException("Can't find camera id for facing=" + facing);
        }

        return builder.build();
    }
}
