/*
 * Robolectric tests that drive the shop camera end to end through deep links. Each test builds a
 * link and passes it through DeepLinkActivity, then sets up ShopCameraActivity with the intent
 * that activity launched. The setup before each test registers a front camera, grants the camera
 * permission, mounts storage and records GDPR agreement, so the camera opens without prompts. SKU
 * installation and panel setup finish asynchronously, so the tests poll with waitFor, which idles
 * the main looper between checks. Results are read from the panel fragment, the shared
 * LiveSettings singleton, started intents and shown dialogs.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ids.ViewIds;
import app.ui.GdprManager;

import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIVenusJNI;
import com.torletro.beautycircle.controller.activity.DiscoverWebShopActivity;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import makeup.state.BeautifierStateHelper;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DeepLinkActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ShopCameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraLipstickPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraPatternPalettePanel;

/**
 * The shop camera: the store's product link opens it on the product's panel; a store SKU is
 * downloaded, installed and chosen, its shade live, its cart button opens the link's shopping page,
 * and it is chosen again when the link is opened again after the camera closed; the volume key's
 * shot takes the link's shade to the share page; a SKU the store doesn't know is told.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopCameraTest {

    @Before
    public void frontCameraAndTheStore() {
        // The cart test calls start() again, but only to read the server's base URL for the
        // shopping page.
        LocalServerSetup.start();
        // Cleared before each test so quick-launch preferences written by an earlier test do not
        // carry into this one.
        QuickLaunchPreferenceHelper.clearAll();
        // The only camera this setup registers: id 0, front-facing, mounted at 270 degrees.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        // Like every step here, this runs before any activity is built, so the first launch reads
        // it.
        QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setHadRunGpuBenchmark(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GdprManager.setAgreed(true);
    }

    /**
     * Polls at most 1000 rounds, each idling the main looper and then sleeping 10 ms so background
     * work can advance: roughly ten seconds plus idle time. The condition is checked before each
     * round, so one that is already true returns without idling. The final assert fails the test
     * if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the controller rather than the activity so a caller can later drive its lifecycle,
     * as the cart test does with pause, stop and destroy.
     */
    private static ActivityController<ShopCameraActivity> openLink(String link) {
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // The intent DeepLinkActivity started is reused unchanged, so its extras reach the shop
        // camera exactly as the link produced them.
        Intent opened = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(ShopCameraActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(ShopCameraActivity.class, opened).setup();
    }

    @Test
    @Config(qualifiers = "w480dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the eye shadow's masks are drawn as a device draws them
    public void storeSkuFromTheLinkIsInstalledChosenAndLiveAndItsCartButtonOpensTheShoppingLink() throws Exception {
        // The page is nested two levels deep: encoded into the redirect link, which is itself
        // encoded into ECShoppingUrl. For example, the page's '?' and '=' become %3F and %3D, so
        // they stay inside the inner parameter instead of splitting the outer query.
        String page = LocalServerSetup.start().baseUrl() + "/webstore/store.html?category=lipstick";
        String shoppingLink = "ymk://action/redirect?RedirectUrl=" + Uri.encode(page);
        String link = "ymk://action/shopmakeupcam/lipstick?SkuGuid=demo_lipstick_sku&ECShoppingUrl=" + Uri.encode(shoppingLink);
        ActivityController<ShopCameraActivity> opened = openLink(link);
        ShopCameraActivity camera = opened.get();

        // The SKU guid is demo_lipstick_sku but its live palette is demo_lipstick_red, so this
        // wait ends only after download, install and selection are all done.
        waitFor(() -> "demo_lipstick_red".equals(LiveSettings.getInstance().getPaletteGuid(BeautyMode.LIP_STICK)));
        // The cast also checks that the link's lipstick type opened the lipstick panel; any other
        // panel throws here.
        CameraLipstickPanel panel = (CameraLipstickPanel) camera.getSupportFragmentManager().findFragmentById(R.id.cameraPanelContainer);
        assertEquals("demo_lipstick_sku", panel.skuUnit.getSkuInfo().getMetadata().getGuid());
        assertEquals("demo_lipstick_red", panel.getPaletteAdapter().getSelectedItem().getItemGuid());

        // The chosen shade's cart button (once the tap throttle's quiet time has passed).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A breadth-first walk of the view tree from the decor view. It takes the first cart
        // button that is actually shown, skipping hidden copies of the same id.
        View cart = null;
        ArrayDeque<View> views = new ArrayDeque<>(Collections.singleton(camera.getWindow().getDecorView()));
        while (cart == null && !views.isEmpty()) {
            View view = views.poll();
            if (view.getId() == R.id.item_shopping_cart_button && view.isShown()) {
                cart = view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        cart.performClick();

        Intent shop = shadowOf(camera).getNextStartedActivity();
        assertEquals(DiscoverWebShopActivity.class.getName(), shop.getComponent().getClassName());
        // The extra equals the plain page URL, so both levels of encoding were undone before the
        // web shop was started.
        assertEquals(page, shop.getStringExtra("RedirectUrl"));
        // Opened once: the tap starts nothing else (no second open of the link through DeepLinkActivity).
        assertNull(shadowOf(camera).getNextStartedActivity());

        // The camera left with system back and the same link opened again: the SKU is chosen and its shade selected again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // presses close together are held back
        // The back press must finish the activity. The old controller is then driven through
        // pause, stop and destroy, so the first camera is gone before the link is opened again.
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
        opened.pause().stop().destroy();
        ShopCameraActivity again = openLink(link).get();
        waitFor(() -> {
            CameraLipstickPanel second = (CameraLipstickPanel) again.getSupportFragmentManager().findFragmentById(R.id.cameraPanelContainer);
            // The first selected position is checked before getSelectedItem, so the selected item
            // is read only once a selection exists.
            return second != null && second.getPaletteAdapter().getFirstSelectedPosition() >= 0
                    && "demo_lipstick_red".equals(second.getPaletteAdapter().getSelectedItem().getItemGuid());
        });

        // The store's other SKUs, each from its own link: chosen in its panel and live, its product info shown without a throw.
        java.util.List<Throwable> thrown = new java.util.ArrayList<>();
        // Throws from any thread during the loop are collected instead of ending the process, and
        // the earlier handler is put back afterwards.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        // Each row holds the deep-link type, the SKU guid, and the palette guid expected to be
        // live for that SKU.
        String[][] skus = {{"lipstick", "sku_lipstick_velvet_rose", "sku_lipstick_velvet_rose_01"},
                {"skin_toner", "sku_foundation_silk_glow", "sku_foundation_silk_glow_natural"},
                {"eye_shadow", "sku_eyeshadow_sunset", "sku_eyeshadow_sunset_02"}};
        for (String[] sku : skus) {
            ShopCameraActivity other = openLink("ymk://action/shopmakeupcam/" + sku[0] + "?SkuGuid=" + sku[1]).get();
            // The beauty mode comes from the link type, e.g. skin_toner, so the right LiveSettings
            // entry is read for each row.
            BeautyMode mode = BeautyMode.valueOfDeepLinkType(sku[0]);
            waitFor(() -> {
                Object shown = other.getSupportFragmentManager().findFragmentById(R.id.cameraPanelContainer);
                return shown instanceof CameraPatternPalettePanel && ((CameraPatternPalettePanel) shown).skuUnit.getSkuInfo() != null
                        && sku[1].equals(((CameraPatternPalettePanel) shown).skuUnit.getSkuInfo().getMetadata().getGuid())
                        && sku[2].equals(LiveSettings.getInstance().getPaletteGuid(mode)) && LiveSettings.getInstance().isApplied(mode);
            });
        }
        // Work posted late by the last panel still runs while throws are being collected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.setDefaultUncaughtExceptionHandler(before);
        // Comparing against an empty list makes a failure print every collected throwable.
        assertEquals(new java.util.ArrayList<Throwable>(), thrown);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's 9:16 screen
    public void shopCameraShotWithTheVolumeKeyGoesToTheSharePageWithTheLinksShade() throws Exception {
        // A 280 by 300 face rectangle, (100,150) to (380,450), added to a shared static list and
        // cleared at the end of this test.
        UIFaceRect face = new UIFaceRect();
        face.setLeft(100);
        face.setTop(150);
        face.setRight(380);
        face.setBottom(450);
        UIVenusJNI.photoFaces.add(face);
        ShopCameraActivity camera = openLink("ymk://action/shopmakeupcam/lipstick?SkuGuid=sku_lipstick_velvet_rose").get();
        // the link's shade is live before the camera has started, and stays live once its preview shows
        waitFor(() -> "sku_lipstick_velvet_rose_01".equals(LiveSettings.getInstance().getPaletteGuid(BeautyMode.LIP_STICK))
                && LiveSettings.getInstance().isApplied(BeautyMode.LIP_STICK));
        SurfaceView preview = camera.findViewById(R.id.cameraGLSurfaceView);
        // Called directly with the preview's holder to start the camera on that surface.
        camera.cameraCtrl.surfaceCreated(preview.getHolder());
        LiveMakeupCtrl live = ((CameraCtrl) camera.cameraCtrl).getMakeupCamCtrl().getLiveMakeupCtrl();
        waitFor(() -> live.camera != null);
        // The byte count of a YUV 4:2:0 frame for the camera's preview size; 640 by 480 gives
        // 640*480*3/2 = 460800 bytes.
        Camera.Size size = live.camera.getParameters().getPreviewSize();
        waitFor(() -> {
            // A new frame is fed on every poll round until the preview's alpha reaches 1, which
            // marks it as shown.
            shadowOf(live.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            return preview.getAlpha() == 1f;
        });

        // the shop camera hides the on-screen controls: the volume key is its shutter
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        waitFor(() -> camera.getSupportFragmentManager().findFragmentByTag("SharePageDialog") != null);
        // Null is guarded so a missing lipstick setting fails the assertion with null instead of a
        // NullPointerException.
        MakeupLookSettings.LipColorSetting shot = BeautifierStateHelper.getLastMakeupState().getLipstickSetting();
        assertEquals("sku_lipstick_velvet_rose_01", shot != null ? shot.getPaletteGuid() : null);
        UIVenusJNI.photoFaces.clear();
    }

    @Test
    @Config(qualifiers = "w480dp-h640dp")
    public void skuTheStoreDoesNotKnowIsTold() throws Exception {
        // The controller is not kept; the test only checks the dialog the unknown SKU produces.
        openLink("ymk://action/shopmakeupcam/lipstick?SkuGuid=no_such_sku");

        // The wait requires the dialog's text view as well, so the dialog is read only once its
        // content is in place.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(ViewIds.alertDialog_text) != null);
        Dialog told = ShadowDialog.getLatestDialog();
        assertTrue(told.isShowing());
        // The text is compared with the app's own string resource, so the check holds in whatever
        // locale the test runs.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_error_item_does_not_exist),
                ((TextView) told.findViewById(ViewIds.alertDialog_text)).getText().toString());
    }
}
