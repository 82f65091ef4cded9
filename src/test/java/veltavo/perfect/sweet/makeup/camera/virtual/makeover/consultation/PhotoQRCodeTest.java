/*
 * Drives the photo QR page against a local CommunityServer that records every request it receives,
 * so the tests can check the upload and QR calls by method, path and parameters. The first test
 * writes a JPEG by hand and opens the page with the same extras the share dialog puts in. The
 * second goes the whole way: activation, brand settings and collage templates, then a faked front
 * camera, preview frame and detected face, the shutter, the collage dialog's get-photo button and
 * the QR page that opens. Brand settings, preferences and the injected face list are shared static
 * state, so @After clears all three.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.torletro.beautycircle.CommunityServer;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIVenusJNI;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import localserver.LocalServer;
import localserver.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import static org.robolectric.Shadows.shadowOf;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.PhotoQRCodeActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKPhoto_QrcodeEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.SaveMyLookCollageShareDialog;

/**
 * The kiosk's "get photo" page (PhotoQRCodeActivity, opened by the collage share dialog's
 * qrCodeClickListener with the saved collage): the photo is uploaded, the QR code of its link is
 * fetched from the community's qrCode service, and the page shows the photo with that QR code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoQRCodeTest {

    /**
     * UIVenusJNI.photoFaces is a static list that the second test fills; clearing it keeps the
     * injected face out of later tests.
     */
    @After
    public void leaveTheMode() {
        QuickLaunchPreferenceHelper.clearAll();
        ConsultationModeUnit.clearBrandSettings();
        UIVenusJNI.photoFaces.clear();
    }

    @Test
    public void theSavedPhotoIsUploadedAndItsQrCodeShown() throws Exception {
        // The returned server records each request, which the assertions below filter by method
        // and path.
        LocalServer server = CommunityServer.start();
        ConsultationModeUnit.requestBrandActivation("DEMO_STORE").blockingGet();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "collage.jpg");
        // A 60x80 magenta bitmap, saved as a JPEG at quality 90, stands in for a saved collage;
        // only its file length is checked later.
        Bitmap collage = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        collage.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            collage.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // As SaveMyLookCollageShareDialog.openQrCode opens the page.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoQRCodeActivity.class)
                .putExtra("KEY_IMAGE_URI", Uri.parse("file://" + photo.getPath()));
        // The source is written into the intent the same way the share dialog tags it.
        YMKPhoto_QrcodeEvent.Source.B_A_CARD.putInto(open);

        PhotoQRCodeActivity page = Robolectric.buildActivity(PhotoQRCodeActivity.class, open).setup().get();
        // The loading layout going to GONE marks the end of the upload and QR fetch, so the
        // recorded requests are complete after this wait.
        CommunityServer.waitFor(() -> page.findViewById(R.id.photoQRCodeLoadingLayout).getVisibility() == View.GONE);

        List<Request> uploads = server.received().stream().filter(r -> "PUT".equals(r.method) && r.path.startsWith("/bc/upload/")).collect(Collectors.toList());
        assertEquals(1, uploads.size());
        // The PUT body has exactly the file's byte count, so the photo is uploaded unchanged.
        assertEquals(photo.length(), uploads.get(0).body.length);
        Request qrCode = server.received("/bc/api/misc/qrCode").get(0);
        // The QR code is requested for the uploaded file's full address: the server's base URL
        // followed by the upload's path.
        assertEquals(server.baseUrl() + uploads.get(0).path, qrCode.param("url"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.photoQRCodeContentLayout).getVisibility());
        assertNotNull(((ImageView) page.findViewById(R.id.photoQRCodeContentImage)).getDrawable());
        // The QR code is cached under the same file URI the page was opened with.
        assertTrue(PhotoQRCodeActivity.qrCodeCache.containsKey(Uri.parse("file://" + photo.getPath())));
    }

    @Test
    @Config(qualifiers = "w480dp-h640dp") // a phone whose screen has the camera's 3:4 shape
    public void anActivatedStoresShotGoesToTheCollageWhoseGetPhotoOpensTheQrPage() throws Exception {
        LocalServer server = CommunityServer.start();
        // Activation, then the brand setting fetched with 0L, run in order, blocking the test
        // thread until each completes.
        ConsultationModeUnit.requestBrandActivation("DEMO_STORE").blockingGet(); // as the link's activation
        ConsultationModeUnit.requestBrandSetting("DEMO_STORE", 0L).blockingGet();
        // the brand's collage templates, which the mode's start keeps (downloadSkuAndCustomerLogos)
        io.reactivex.observers.TestObserver<Void> kept = CollageUnit.downloadCollagePage(ConsultationModeUnit.CompletionCallback.noOp).test();
        // The download reports through the observer, so the wait polls until it has either
        // completed or failed; the next line rejects a failure.
        CommunityServer.waitFor(kept::isTerminated);
        kept.assertComplete();
        // A single front camera with sensor orientation 270 is registered as camera id 0 for the
        // shadow camera service.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        // The GPU benchmark is marked as already run.
        QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setHadRunGpuBenchmark(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A face box 280 wide (100 to 380) and 300 tall (150 to 450) is added to the face list the
        // JNI proxy reports.
        UIFaceRect face = new UIFaceRect();
        face.setLeft(100);
        face.setTop(150);
        face.setRight(380);
        face.setBottom(450);
        UIVenusJNI.photoFaces.add(face);
        // A test media provider is registered under MediaStore's authority, so the collage can be
        // saved to a media store.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY,
                Robolectric.setupContentProvider(app.content.dao.PhotoLibraryTest.MediaProvider.class)); // the phone's media store

        // home's Makeup Cam
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)).setup().get();
        // The GL surface callback is invoked by hand with the preview view's holder; the camera
        // opens only after it, hence the wait below.
        camera.cameraCtrl.surfaceCreated(((SurfaceView) camera.findViewById(R.id.cameraGLSurfaceView)).getHolder());
        LiveMakeupCtrl live = ((CameraCtrl) camera.cameraCtrl).getMakeupCamCtrl().getLiveMakeupCtrl();
        CommunityServer.waitFor(() -> live.camera != null);
        Camera.Size size = live.camera.getParameters().getPreviewSize();
        // A preview frame is width*height*3/2 bytes, the size of a 4:2:0 YUV frame; for example, a
        // 640x480 preview gives 460800 bytes.
        shadowOf(live.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // 100 ms of main-looper time lets the frame's work finish before the shutter is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View shutter = camera.findViewById(R.id.cameraShotButton);
        assertTrue(shutter.isShown());
        shutter.performClick();

        CommunityServer.waitFor(() -> camera.getSupportFragmentManager().findFragmentByTag("SaveMyLookCollageShareDialog") != null);
        SaveMyLookCollageShareDialog collage = (SaveMyLookCollageShareDialog) camera.getSupportFragmentManager().findFragmentByTag("SaveMyLookCollageShareDialog");
        // The dialog fills its adapter asynchronously, so the test waits for at least one collage
        // before looking for the button.
        CommunityServer.waitFor(() -> collage.collageAdapter != null && collage.collageAdapter.getCount() > 0);
        View getPhoto = collage.getView().findViewById(R.id.collageRightButtonText);
        // isShown alone does not show that the button was laid out; a width above zero does.
        assertTrue(getPhoto.isShown() && getPhoto.getWidth() > 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.get_photo), ((android.widget.TextView) getPhoto).getText().toString());
        getPhoto.performClick();

        CommunityServer.waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent qrPage = shadowOf(camera).getNextStartedActivity();
        assertEquals(PhotoQRCodeActivity.class.getName(), qrPage.getComponent().getClassName());
        // The page's image URI is a file URI, so its path names the saved collage whose length the
        // upload must match.
        File saved = new File(((Uri) qrPage.getParcelableExtra("KEY_IMAGE_URI")).getPath()); // the collage as saved
        PhotoQRCodeActivity page = Robolectric.buildActivity(PhotoQRCodeActivity.class, qrPage).setup().get();
        CommunityServer.waitFor(() -> page.findViewById(R.id.photoQRCodeLoadingLayout).getVisibility() == View.GONE);
        List<Request> uploads = server.received().stream().filter(r -> "PUT".equals(r.method) && r.path.startsWith("/bc/upload/")).collect(Collectors.toList());
        assertEquals(saved.length(), uploads.get(0).body.length);
        assertEquals(View.VISIBLE, page.findViewById(R.id.photoQRCodeContentLayout).getVisibility());
        // the camera asked the brand's consent data once and was answered (no retry)
        List<Request> bipa = server.received("/service/V2/getBipaInfo");
        assertEquals(1, bipa.size());
        assertEquals("DEMO_STORE", bipa.get(0).param("brandid"));
    }
}
