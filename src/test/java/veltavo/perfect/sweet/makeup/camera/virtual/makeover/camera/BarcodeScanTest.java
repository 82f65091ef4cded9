package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.ui.GdprManager;
import consent.BipaConsentManager;
import localserver.LocalServer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.BarcodeCamActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DeepLinkActivity;

/**
 * The barcode link opens the scanner; a product's code read from the camera finds its SKU on the
 * server and opens the makeup camera on it; a code the store does not know says "Product not found".
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {

    private static void run(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static byte[] frameOf(String code, Camera.Size size) {
        BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 500, 200);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 235);
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.get(x, y)) {
                    frame[(y + (size.height - 200) / 2) * size.width + x + (size.width - 500) / 2] = 20;
                }
            }
        }
        return frame;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|" + view.getId() + ";";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (tap(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        return texts(view).contains(text);
    }

    private static BarcodeCamActivity openScanner() throws Exception {
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://action/barcode?format=EAN-13"))).setup().get();
        Intent intent = shadowOf(link).getNextStartedActivity();
        assertEquals(BarcodeCamActivity.class.getName(), intent.getComponent().getClassName());
        BarcodeCamActivity scanner = Robolectric.buildActivity(BarcodeCamActivity.class, intent).setup().get();
        View decor = scanner.getWindow().getDecorView();
        Object viewRoot = View.class.getMethod("getViewRootImpl").invoke(decor);
        viewRoot.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(viewRoot, true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing() && consent.findViewById(R.id.agree_btn) != null) {
            consent.findViewById(R.id.agree_btn).performClick();
        }
        run(1500);
        assertNotNull(scanner.cameraFragment);
        return scanner;
    }

    private static void scan(BarcodeCamActivity scanner, String code) throws Exception {
        ScannerViewCamera view = scanner.findViewById(R.id.barcode_cam_camera_view);
        view.surfaceCreated(null);
        run(500);
        java.lang.reflect.Field opened = ScannerViewCamera.class.getDeclaredField("camera");
        opened.setAccessible(true);
        Camera camera = (Camera) opened.get(view);
        shadowOf(camera).invokePreviewCallback(frameOf(code, camera.getParameters().getPreviewSize()));
        run(5000);
    }

    @Test
    public void knownCodeOpensTheCameraOnItsProductUnknownCodeIsNotFound() throws Exception {
        LocalServer server = LocalServerSetup.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GdprManager.setAgreed(true);
        new BipaConsentManager().setAgreed(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);

        BarcodeCamActivity scanner = openScanner();
        scan(scanner, "0012345678905");
        Dialog notFound = ShadowDialog.getLatestDialog();
        assertTrue(notFound.isShowing());
        assertTrue(shows(notFound.getWindow().getDecorView(), scanner.getString(R.string.barcode_product_not_found)));
        tap(notFound.getWindow().getDecorView(), scanner.getString(R.string.dialog_Ok));
        run(500);
        run(500);

        scan(scanner, "4006381333931");
        Intent camera = shadowOf(scanner).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("sku_lipstick_velvet_rose", camera.getStringExtra("SkuGuid"));
        assertEquals("sku_lipstick_velvet_rose_01", camera.getStringExtra("SkuItemGuid"));
        assertFalse(server.received("/service/V3/getSkuByGuids").isEmpty());
        // no "Product not found" over the camera: the scanner closes
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(scanner.isFinishing());
    }
}
