/*
 * Builds a LiveMakeupCtrl through MakeupCameraController over a GPUImageCameraView and feeds it a
 * hand-made NV21 frame. It then drives capture with CaptureSettings and a CaptureCallback, idling
 * the main looper so the callbacks arrive. The busy flag and the makeup result image are static on
 * LiveMakeupCtrl, so clearShared resets both after every test. The last test passes a colour
 * intensity through LiveLookApplyHelper.applyLook, once with a BaseVenusLive whose engine call
 * returns an error, and checks that the intensity is unchanged.
 */
package com.pf.makeupcam.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.GPUImage;
import com.torletro.youcammakeup.jniproxy.UILookParameters;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.BaseVenusLive;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusPhotoHolder;

/**
 * The shutter's path below the camera screen: a preview frame goes through LiveMakeupCtrl and a
 * capture turns it into the picture the result page gets; a second capture is refused while one
 * runs, and a capture fails when the camera stops before a frame came.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveMakeupCaptureTest {

    @After
    public void clearShared() {
        // Without these resets, a test that left the flag set or an image held would change the
        // outcome of the next test.
        LiveMakeupCtrl.setBusy(false);
        LiveMakeupCtrl.releaseMakeupResultImage();
    }

    private static LiveMakeupCtrl newCtrl() {
        GPUImageCameraView view = new GPUImageCameraView(RuntimeEnvironment.getApplication());
        return new MakeupCameraController(view, new CLMakeupLiveFilter(),
                GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER, null).getLiveMakeupCtrl();
    }

    /** A 4x2 NV21 frame: left half black, right half white (no colour). */
    private static LiveMakeupCtrl.FrameData frame() {
        // NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes:
        // 4*2 = 8 luma plus 4 chroma, 12 bytes in all.
        byte[] nv21 = new byte[4 * 2 * 3 / 2];
        // One row of luma uses 16 and 235, the video-range black and white levels: two dark
        // pixels, then two light ones.
        byte[] y = {16, 16, (byte) 235, (byte) 235};
        System.arraycopy(y, 0, nv21, 0, 4);
        // Both rows get the same luma, so each column has one brightness.
        System.arraycopy(y, 0, nv21, 4, 4);
        // Bytes 8 to 11 are the chroma plane; 128 is the zero point for both V and U, which leaves
        // every pixel grey.
        Arrays.fill(nv21, 8, 12, (byte) 128);
        LiveMakeupCtrl.FrameData frame = new LiveMakeupCtrl.FrameData();
        frame.data = nv21;
        frame.width = 4;
        frame.height = 2;
        frame.firstFrame = true;
        return frame;
    }

    @Test
    public void shutterTurnsTheLastFrameIntoTheMirroredPictureForTheResultPage() {
        LiveMakeupCtrl ctrl = newCtrl();
        // The capture below turns this frame into the picture.
        ctrl.processFrame(frame());
        List<String> heard = new ArrayList<>();
        LiveMakeupCtrl.LiveMakeupResult[] result = new LiveMakeupCtrl.LiveMakeupResult[1];

        // The test takes the busy flag itself; compareAndSetBusy returns true only when the flag
        // was false.
        assertTrue(LiveMakeupCtrl.compareAndSetBusy(false, true));
        // With the flag now set, isClickAllowed refuses a further capture.
        assertFalse("a second capture waits for the first", LiveMakeupCtrl.isClickAllowed(false, true));
        ctrl.capture(new CaptureSettings.Builder().setFrontCamera(true).setKeepOriginal(true).build(), null,
                new LiveMakeupCtrl.CaptureCallback() {
                    @Override
                    public void onShutter() {
                        heard.add("shutter");
                    }

                    @Override
                    public void onCaptured(LiveMakeupCtrl.LiveMakeupResult r) {
                        heard.add("captured");
                        result[0] = r;
                    }
                });
        // The callbacks arrive only once the main looper runs, so heard is empty until this line.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("shutter", "captured"), heard);
        Bitmap picture = result[0].bitmap;
        // The width stays 4, so pixels 0 and 3 are the frame's first and last columns.
        assertEquals(4, picture.getWidth());
        // the front camera picture is mirrored as the preview shows it: white comes first
        assertTrue(Color.red(picture.getPixel(0, 0)) > 200);
        // Mirroring maps column x to 3 - x: source column 0, at luma 16, lands here, so red stays
        // below 40.
        assertTrue(Color.red(picture.getPixel(3, 0)) < 40);
        // setKeepOriginal(true) in the settings is why an original image comes with the result.
        assertNotNull(result[0].originalResultImage);
        // The result bitmap is also held statically, which is why clearShared releases it.
        assertEquals(picture, LiveMakeupCtrl.getMakeupResultImage());
    }

    @Test
    public void captureFailsWhenTheCameraStopsBeforeAFrameComes() {
        LiveMakeupCtrl ctrl = newCtrl();
        // No frame is processed in this test, so after this call the capture has nothing to take
        // and must wait.
        ctrl.setCamera(android.hardware.Camera.open(0), 0);
        boolean[] failed = new boolean[1];
        LiveMakeupCtrl.CaptureCallback callback = new LiveMakeupCtrl.CaptureCallback() {
            @Override
            public void onCaptured(LiveMakeupCtrl.LiveMakeupResult r) {
            }

            @Override
            public void onCaptureFailed() {
                failed[0] = true;
            }
        };
        ctrl.capture(new CaptureSettings.Builder().build(), null, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the capture waits for a frame", failed[0]);
        // Stopping the camera while the capture still waits is what makes it report failure,
        // delivered on the main looper.
        ctrl.onCameraStopped();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failed[0]);
    }

    @Test
    public void aLookKeepsItsIntensitiesThroughTheEngine_andWhenTheEngineFailsToBalanceIt() {
        Map<BeautyMode, ApplyEffectCtrl.ConfigurationBuilder> builders = new HashMap<>();
        // One lipstick request with a single red colour at intensity 60; applyLook reads and
        // updates the builders through this map, keyed by mode.
        builders.put(BeautyMode.LIP_STICK, newCtrl().getEffectCtrl().createRequest(BeautyMode.LIP_STICK, false)
                .setColors(Collections.singletonList(new YMKPrimitiveData.ColorData(Color.RED, 60))));
        LiveLookApplyHelper.applyLook(new BaseVenusLive(VenusPhotoHolder.getInstance()), builders, 1);
        // The intensity set at 60 still reads 60 after the engine pass.
        assertEquals(60, builders.get(BeautyMode.LIP_STICK).getConfiguration(0).colors.get(0).getIntensity());
        BaseVenusLive failing = new BaseVenusLive(VenusPhotoHolder.getInstance()) {
            @Override
            public int getLiveLookParameters(UILookParameters input, int distance, UILookParameters out) {
                return -1; // the engine's error code
            }
        };
        // With the engine returning an error, the configuration must be left as it was, so the
        // same 60 is read again.
        LiveLookApplyHelper.applyLook(failing, builders, 1);
        assertEquals(60, builders.get(BeautyMode.LIP_STICK).getConfiguration(0).colors.get(0).getIntensity());
    }
}
