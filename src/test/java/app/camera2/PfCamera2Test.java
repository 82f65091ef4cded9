/*
 * Registers a fake back camera with the Robolectric camera manager, opens it with PfCamera2 and
 * starts preview. The tests then reach its private fields through reflection. One test puts a
 * frame into the YUV reader while no preview callback is set and checks that the reader is left
 * empty. The other feeds results straight to the camera's own capture callback: first a preview
 * frame with AF inactive, then the trigger's result with AF locked, reading focusState after each.
 * Work PfCamera2 posts to its background thread runs only when that thread's looper is idled.
 */
package app.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.ImageReader;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;

import com.pf.pfcamera.PfCamera;
import com.pf.pfcamera.PfCameraFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * A picture taken with the Camera2 library in auto focus: the still is captured once the focus
 * trigger has locked focus, not on a preview frame sent before the trigger.
 */
@RunWith(RobolectricTestRunner.class)
public class PfCamera2Test {

    /**
     * Builds a completed result with the given AF state and AE already converged. The builder has
     * no request setter, so the private mRequest field is written directly, making getRequest on
     * the result return the request passed in.
     */
    private static TotalCaptureResult frame(CaptureRequest request, int afState) {
        TotalCaptureResult result = TotalCaptureResultBuilder.newBuilder()
                .set(CaptureResult.CONTROL_AF_STATE, afState)
                .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED)
                .build();
        ReflectionHelpers.setField(CaptureResult.class, result, "mRequest", request);
        return result;
    }

    /** The back camera, its preview started on a texture. */
    private static PfCamera2 startedCamera() throws Exception {
        // The app holds the camera permission before the camera is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics lens = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(lens).set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        shadowOf(lens).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // AUTO is the only AF mode listed, so auto focus is the one focus mode this camera
        // reports.
        shadowOf(lens).set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES,
                new int[]{CameraMetadata.CONTROL_AF_MODE_AUTO});
        shadowOf(lens).set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        // One 640×480 size is offered for YUV preview frames and one for JPEG stills, so each
        // format has a single size to pick.
        shadowOf(lens).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder()
                        .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                        .addOutputSize(0x21 /* HAL_PIXEL_FORMAT_BLOB: JPEG */, new Size(640, 480)).build());
        // The lens is registered with the system CameraManager under id "0", the only camera this
        // device reports.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("0", lens);

        PfCamera2 camera = PfCamera2.open(PfCameraFactory.CameraFacing.CAMERA_FACING_BACK);
        HandlerThread cameraThread = ReflectionHelpers.getField(camera, "backgroundThread");
        // open posts its work to the background thread; idling that looper runs it, so the device
        // is open before preview is set up.
        shadowOf(cameraThread.getLooper()).idle();
        camera.setSurfaceTextureProvider(() -> new SurfaceTexture(0));
        camera.startPreview();
        // This second idle runs what startPreview posted, leaving a capture session in place for
        // the tests to read.
        shadowOf(cameraThread.getLooper()).idle();
        return camera;
    }

    @Test
    public void previewFramesWithNoPreviewCallbackAreTakenFromTheReader() throws Exception {
        PfCamera2 camera = startedCamera();
        // startedCamera returns only the camera, so the thread is read again to idle its looper
        // here.
        HandlerThread cameraThread = ReflectionHelpers.getField(camera, "backgroundThread");
        // A preview frame reaches the YUV reader while no preview callback is set.
        ImageReader frames = ReflectionHelpers.getField(camera, "yuvReader");
        Surface target = frames.getSurface();
        // Locking and posting an empty canvas on the reader's surface queues one image into it, as
        // a preview frame arriving there would.
        target.unlockCanvasAndPost(target.lockCanvas(null));
        shadowOf(cameraThread.getLooper()).idle();
        // It was taken and closed, so the one-image reader is free for the next frame.
        assertNull(frames.acquireNextImage());
    }

    @Test
    public void autoFocusPictureWaitsForTheFocusLock() throws Exception {
        PfCamera2 camera = startedCamera();
        HandlerThread cameraThread = ReflectionHelpers.getField(camera, "backgroundThread");
        CameraDevice device = ReflectionHelpers.getField(camera, "cameraDevice");
        // A request built from the preview template is a different object from the camera's own
        // request, which lets the first result be told apart from the trigger's result.
        CaptureRequest preview = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).build();

        // The shot button: AF is triggered, and a preview frame sent before the trigger arrives
        // first, its AF still inactive.
        camera.setPictureCallback(new PfCamera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, PfCamera c) {
            }

            @Override
            public void onPictureFailed() {
            }
        });
        // The trigger request is built from the camera's own builder after setPictureCallback, so
        // it carries whatever the builder holds at that moment.
        CaptureRequest.Builder requests = ReflectionHelpers.getField(camera, "requestBuilder");
        CaptureRequest trigger = requests.build();
        CameraCaptureSession.CaptureCallback results = ReflectionHelpers.getField(camera, "captureCallback");
        CameraCaptureSession session = ReflectionHelpers.getField(camera, "captureSession");
        // The callback is called directly on the test thread rather than through the session, so
        // focusState can be read straight after without idling a looper.
        results.onCaptureCompleted(session, preview, frame(preview, CaptureResult.CONTROL_AF_STATE_INACTIVE));
        assertEquals(1, (int) ReflectionHelpers.getField(camera, "focusState"));

        // The trigger's result reports the lock: the still is captured.
        results.onCaptureCompleted(session, trigger, frame(trigger, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED));
        // The picture callback does nothing, so focusState is what shows the outcome: it stays at
        // 1 after the inactive preview frame and moves to 4 only on the trigger's locked result.
        assertEquals(4, (int) ReflectionHelpers.getField(camera, "focusState"));
    }
}
