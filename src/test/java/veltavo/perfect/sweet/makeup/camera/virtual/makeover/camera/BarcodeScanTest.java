/*
 * Sets up a back camera and the consent state, opens the scanner through its deep link, and feeds
 * it built frames. frameOf draws an EAN-13 bar pattern into the luminance bytes of a YUV 4:2:0
 * sized buffer, and scan passes that frame to the camera that the scanner view opened. The unknown
 * code is scanned first and its dialog dismissed, so the same scanner is reused for the first
 * known code; each later code gets a fresh scanner. Every wait goes through waitFor, which fails
 * the test if its condition is still false after a minute of wall-clock time.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.ui.GdprManager;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import consent.BipaConsentManager;
import localserver.LocalServer;
import localserver.Request;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.BarcodeCamActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DeepLinkActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraPatternPalettePanel;

/**
 * The barcode link opens the scanner; a product's code read from the camera finds its SKU on the
 * server and opens the makeup camera with it chosen and live; a code the store does not know says
 * "Product not found".
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {

    /** Runs the main looper until done holds, up to a minute (a loaded machine's lookups are slow). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is measured in real time, not looper time. The condition is checked before
        // each step, so a condition that is already true returns at once.
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checks the condition again, so a timeout fails here with the waiting caller on the
        // stack.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Encodes the code as a 500 by 200 bit matrix and copies its dark modules into the centre of a
     * preview-sized frame.
     */
    private static byte[] frameOf(String code, Camera.Size size) {
        BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 500, 200);
        // Width times height times 3/2 is the YUV 4:2:0 size. For 640 by 480 that is 460800 bytes,
        // and the first 307200 of them are luminance.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Light background at 235 with dark bars at 20, so the bars stand out in luminance. The
        // chroma bytes are filled with 235 too.
        Arrays.fill(frame, (byte) 235);
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.get(x, y)) {
                    // Offsets centre the pattern. For 640 by 480 the bars start at row (480-200)/2
                    // = 140 and column (640-500)/2 = 70. A preview narrower than 500 or shorter
                    // than 200 gives negative offsets.
                    frame[(y + (size.height - 200) / 2) * size.width + x + (size.width - 500) / 2] = 20;
                }
            }
        }
        return frame;
    }

    /**
     * Flattens the tree into "text|id;" entries, one per TextView, in depth-first order. Other
     * views contribute only through their children.
     */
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

    /**
     * Clicks the first shown TextView whose text matches exactly. If performClick returns false
     * because no listener ran, the search carries on to later views.
     */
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

    /**
     * This is a substring match over the flattened texts, so the text may be part of a longer
     * label.
     */
    private static boolean shows(View view, String text) {
        return texts(view).contains(text);
    }

    private static BarcodeCamActivity openScanner() throws Exception {
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://action/barcode?format=EAN-13"))).setup().get();
        Intent intent = shadowOf(link).getNextStartedActivity();
        assertEquals(BarcodeCamActivity.class.getName(), intent.getComponent().getClassName());
        BarcodeCamActivity scanner = Robolectric.buildActivity(BarcodeCamActivity.class, intent).setup().get();
        // Marks the window as visible through the view root. Without this, isShown stays false,
        // and tap would find nothing to click.
        View decor = scanner.getWindow().getDecorView();
        Object viewRoot = View.class.getMethod("getViewRootImpl").invoke(decor);
        viewRoot.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(viewRoot, true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        // The latest dialog can belong to an earlier screen, so the agree button is clicked only
        // on a showing dialog that actually has one.
        if (consent != null && consent.isShowing() && consent.findViewById(R.id.agree_btn) != null) {
            consent.findViewById(R.id.agree_btn).performClick();
        }
        // scan looks the camera view up by id, so the test waits until the fragment and the view
        // both exist.
        waitFor(() -> scanner.cameraFragment != null && scanner.findViewById(R.id.barcode_cam_camera_view) != null);
        return scanner;
    }

    private static void scan(BarcodeCamActivity scanner, String code) throws Exception {
        ScannerViewCamera view = scanner.findViewById(R.id.barcode_cam_camera_view);
        waitFor(view::isScanning);
        // The test calls surfaceCreated itself to run the view's camera start-up. The opened
        // camera is then read from the view's camera field by reflection, because the view does
        // not expose it.
        view.surfaceCreated(null);
        java.lang.reflect.Field opened = ScannerViewCamera.class.getDeclaredField("camera");
        opened.setAccessible(true);
        Camera camera = (Camera) opened.get(view);
        // Exactly one built frame is delivered for each scan.
        shadowOf(camera).invokePreviewCallback(frameOf(code, camera.getParameters().getPreviewSize()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the eye shadow's masks are drawn as a device draws them
    public void knownCodeOpensTheCameraOnItsProductUnknownCodeIsNotFound() throws Exception {
        LocalServer server = LocalServerSetup.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GdprManager.setAgreed(true);
        // BIPA consent is not given, so the scanner asks for it, and openScanner agrees.
        new BipaConsentManager().setAgreed(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The single camera, at index 0, faces back.
        ShadowCamera.addCameraInfo(0, back);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);

        BarcodeCamActivity unknown = openScanner();
        scan(unknown, "0012345678905");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notFound = ShadowDialog.getLatestDialog();
        assertTrue(shows(notFound.getWindow().getDecorView(), unknown.getString(R.string.barcode_product_not_found)));
        // Dismissing the not-found dialog leaves this scanner open, so it can be reused for the
        // first known code.
        assertTrue(tap(notFound.getWindow().getDecorView(), unknown.getString(R.string.dialog_Ok)));

        // Each known code (the first scanned where the unknown one was): the camera opens on its product, chosen and live.
        String[][] known = {{"4006381333931", "lipstick", "sku_lipstick_velvet_rose", "sku_lipstick_velvet_rose_01"},
                {"5901234123457", "skin_toner", "sku_foundation_silk_glow", "sku_foundation_silk_glow_natural"},
                {"9780201379624", "eye_shadow", "sku_eyeshadow_sunset", "sku_eyeshadow_sunset_02"}};
        for (String[] code : known) {
            // Reference comparison picks out the first row, which reuses the scanner that reported
            // not found.
            BarcodeCamActivity scanner = code == known[0] ? unknown : openScanner();
            scan(scanner, code[0]);
            // no "Product not found" over the camera: the scanner closes
            waitFor(scanner::isFinishing);
            // A known code must not raise the not-found dialog while the scanner is closing.
            assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Intent opened = shadowOf(scanner).getNextStartedActivity();
            assertEquals(CameraActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(code[2], opened.getStringExtra("SkuGuid"));
            CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, opened).setup().get();
            // Column two is the deep-link type name, and it selects the mode whose live palette is
            // checked.
            BeautyMode mode = BeautyMode.valueOfDeepLinkType(code[1]);
            // The camera counts as ready only when the panel shows this SKU (column three) and the
            // mode's palette is column four and is applied.
            waitFor(() -> {
                Object panel = camera.getSupportFragmentManager().findFragmentById(R.id.cameraPanelContainer);
                return panel instanceof CameraPatternPalettePanel && ((CameraPatternPalettePanel) panel).skuUnit.getSkuInfo() != null
                        && code[2].equals(((CameraPatternPalettePanel) panel).skuUnit.getSkuInfo().getMetadata().getGuid())
                        && code[3].equals(LiveSettings.getInstance().getPaletteGuid(mode)) && LiveSettings.getInstance().isApplied(mode);
            });
        }
        // At least one SKU lookup reached the server.
        assertFalse(server.received("/service/V3/getSkuByGuids").isEmpty());
        // the scanner's and the camera's SKU lookups ask in the device's language (the US has Spanish too)
        for (Request lookup : server.received("/service/V3/getSkuByGuids")) {
            // Each lookup, whether from the scanner or the camera, passes en_US as its lang.
            assertEquals("en_US", lookup.param("lang"));
        }
    }
}
