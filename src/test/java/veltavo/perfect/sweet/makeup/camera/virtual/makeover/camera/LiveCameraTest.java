package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.look.LookThumbHelper;
import camera.preview.FrameProcessThread;
import camera.preview.FrameProcessor;
import app.ui.GdprManager;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIVenusJNI;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import makeup.state.BeautifierStateHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import intents.ActivityLauncher;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ExitTrap;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraLandscapeActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LiveCameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DeepLinkActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.GpuBenchmarkActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.VideoPlayActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraLipstickPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraPatternPalettePanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.HairPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.LookEffectPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.CameraLookItemViewHolder2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.EffectItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.EffectsPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.ShareDialogs;
import app.makeup.background.LipstickParams;

/**
 * The live makeup camera: home's makeup camera tile opens it with its makeup categories and the
 * looks panel; a look chosen in that panel puts its makeup into the live settings the preview
 * draws from, and the shutter takes the shot to the result page, which saves the photo with the
 * look and shows it on the share page.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveCameraTest {

    @After
    public void noFaceLeft() {
        UIVenusJNI.photoFaces.clear();
    }

    @Before
    public void frontCameraAndNoStoreBrand() {
        // a store brand another test left (the quick-launch store lives across tests) would open the
        // in-store consultation camera instead
        QuickLaunchPreferenceHelper.clearAll();
        ConsultationModeUnit.clearBrandSettings();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        // a phone that ran the GPU benchmark before
        QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setHadRunGpuBenchmark(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Runs the main looper until the condition holds (up to a minute), letting the app's worker threads go on. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (SecurityException exitTrapped) {
                // the share page's ad class's package check (ExitTrap)
            }
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Fragment panelOf(CameraActivity camera) {
        return camera.getSupportFragmentManager().findFragmentById(R.id.cameraPanelContainer);
    }

    /** A user's tap: only on a view that is shown on the screen. */
    static void tap(View view) {
        assertTrue(view + " is shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }

    /** The category strip's row of a tab (the strip lists the tabs). */
    static View stripRow(CameraActivity camera, LiveCategoryCtrl.TabCategory tab) {
        LiveCategoryCtrl strip = ((CameraCtrl) camera.cameraCtrl).categoryCtrl;
        for (int i = 0; strip.categoryAdapter != null && i < strip.categoryAdapter.getItemCount(); i++) {
            if (strip.categoryAdapter.getItem(i).tabCategory == tab) {
                RecyclerView.ViewHolder row = strip.categoryRecyclerView.findViewHolderForAdapterPosition(i);
                return row != null ? row.itemView : null;
            }
        }
        return null;
    }

    /** The makeup tab's menu row of a product, laid out on the screen. */
    static View menuRow(LiveMakeupMenuFragment menu, LiveCategoryCtrl.LiveCategory product) {
        for (int i = 0; menu.items != null && i < menu.items.size(); i++) {
            if (menu.items.get(i).getCategory() == product) {
                menu.recyclerView.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                RecyclerView.ViewHolder row = menu.recyclerView.findViewHolderForAdapterPosition(i);
                return row != null ? row.itemView : null;
            }
        }
        return null;
    }

    @Test
    public void makeupCameraTileOpensTheCameraWithItsCategories() throws Exception {
        LocalServerSetup.start(); // home's requests
        LauncherActivity home = AppStart.home();
        shadowOf(Looper.getMainLooper()).idle();
        tap(home.findViewById(R.id.launcherMakeupCamBtn));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), opened.getComponent().getClassName());

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, opened).setup().get();
        waitFor(() -> panelOf(camera) != null);

        assertTrue(camera.cameraCtrl instanceof CameraCtrl);
        RecyclerView categories = camera.findViewById(R.id.categoryRecyclerView);
        assertTrue(categories.getAdapter().getItemCount() >= 4);
        // no category asked for: the looks tab opens its panel
        assertTrue(String.valueOf(panelOf(camera)), panelOf(camera) instanceof LookEffectPanel);
        // the on-screen back opens home, once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(camera.findViewById(R.id.cameraBackButton));
        assertEquals(LauncherActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(camera).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w480dp-h640dp")
    public void hairColourFromTheHairCamLinkGoesLiveNoneTakesItOffAndTheShotCarriesIt() throws Exception {
        GdprManager.setAgreed(true);
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://action/haircam"))).setup().get();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(deepLink).getNextStartedActivity()).setup().get();
        waitFor(() -> panelOf(camera) instanceof HairPanel && ((HairPanel) panelOf(camera)).paletteAdapter.getItemCount() > 1);
        HairPanel hair = (HairPanel) panelOf(camera);
        int row = hair.paletteAdapter.indexOfGuid("default_hair_dye_chestnut");
        for (int item : new int[] {row, 0, row}) { // the colour, "none", the colour again
            hair.mainRecyclerView.scrollToPosition(item);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame, and the list's click throttle ends
            tap(hair.mainRecyclerView.findViewHolderForAdapterPosition(item).itemView);
            waitFor(() -> LiveSettings.getInstance().isApplied(BeautyMode.HAIR_DYE) == (item != 0));
        }
        UIFaceRect face = new UIFaceRect();
        face.setLeft(100);
        face.setTop(150);
        face.setRight(380);
        face.setBottom(450);
        UIVenusJNI.photoFaces.add(face);
        SurfaceView preview = camera.findViewById(R.id.cameraGLSurfaceView);
        camera.cameraCtrl.surfaceCreated(preview.getHolder());
        LiveMakeupCtrl live = ((CameraCtrl) camera.cameraCtrl).getMakeupCamCtrl().getLiveMakeupCtrl();
        waitFor(() -> live.camera != null);
        Camera.Size size = live.camera.getParameters().getPreviewSize();
        shadowOf(live.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(camera.findViewById(R.id.cameraShotButton));
        waitFor(() -> camera.getSupportFragmentManager().findFragmentByTag("SharePageDialog") != null);
        assertEquals("default_hair_dye_chestnut", BeautifierStateHelper.getLastMakeupState().getPeltaRel().getPaletteGuid());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's 9:16 screen, taller than the camera's 3:4 frames
    public void lookChosenInTheLooksPanelGoesLiveAndOnTheShotToTheSharePage() throws Exception {
        // a new phone: the GPU benchmark never ran here, and the cloud benchmark doesn't know the model
        QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setHadRunGpuBenchmark(false);
        ShadowBuild.setModel("new phone");
        // the user's own look, stored as "save my look" stores it
        MakeupLookSettings saved = new MakeupLookSettings();
        saved.setLipstickSetting(new MakeupLookSettings.LipColorSetting(null, "lip-pattern", "lip-palette", null,
                Collections.singletonList(new YMKPrimitiveData.ColorData(Color.RED, 60)), 60, 0, null));
        // (it answers the look's template package, <guid>.zip, which a share uploads)
        String look = new java.io.File(TemplateUtils.saveLookTemplate(saved, PanelDataCenter.SupportMode.LIVE, "", "Rose", null,
                NetworkTaskHelper.INSTANCE.createContext(), "")).getName().replace(".zip", "");

        LocalServerSetup.start();
        LauncherActivity home = AppStart.home();
        shadowOf(Looper.getMainLooper()).idle();
        tap(home.findViewById(R.id.launcherMakeupCamBtn));
        org.robolectric.android.controller.ActivityController<CameraActivity> opened = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        CameraActivity camera = opened.get();
        // the first camera screen measures the GPU in a screen of its own, which hands its result back
        ShadowActivity.IntentForResult benchmark = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(GpuBenchmarkActivity.class.getName(), benchmark.intent.getComponent().getClassName());
        opened.pause().stop();
        GpuBenchmarkActivity measured = Robolectric.buildActivity(GpuBenchmarkActivity.class, benchmark.intent).setup().get();
        waitFor(measured::isFinishing);
        opened.restart();
        shadowOf(camera).receiveResult(benchmark.intent, shadowOf(measured).getResultCode(), shadowOf(measured).getResultIntent());
        opened.resume();
        // its measure is kept as the camera reads it: the score of the 1280x720 frames it drew
        assertEquals(1280, QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getResolution().getWidth());
        waitFor(() -> panelOf(camera) instanceof LookEffectPanel && ((LookEffectPanel) panelOf(camera)).panelState.isReady());
        LookEffectPanel looks = (LookEffectPanel) panelOf(camera);
        int row = looks.getLookAdapter().indexOf(look);
        assertTrue(row > 0);
        looks.getListView().scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the list lays out its rows
        LiveSettings.getInstance().reset();
        tap(looks.getListView().findViewHolderForAdapterPosition(row).itemView);

        waitFor(() -> LiveSettings.getInstance().getPayload(BeautyMode.LIP_STICK) != null);
        assertTrue(LiveSettings.getInstance().getPayload(BeautyMode.LIP_STICK) instanceof LipstickParams);
        assertEquals("lip-pattern", LiveSettings.getInstance().getPatternGuid(BeautyMode.LIP_STICK));
        assertEquals("lip-palette", LiveSettings.getInstance().getPaletteGuid(BeautyMode.LIP_STICK));

        // The shutter: the preview (fitted to the camera's 3:4 frames) shows a face; the shot with the look
        // goes to the result page, which saves it and offers it for sharing.
        UIFaceRect face = new UIFaceRect();
        face.setLeft(100);
        face.setTop(150);
        face.setRight(380);
        face.setBottom(450);
        UIVenusJNI.photoFaces.add(face);
        SurfaceView preview = camera.findViewById(R.id.cameraGLSurfaceView);
        camera.cameraCtrl.surfaceCreated(preview.getHolder());
        LiveMakeupCtrl live = ((CameraCtrl) camera.cameraCtrl).getMakeupCamCtrl().getLiveMakeupCtrl();
        waitFor(() -> live.camera != null);
        Camera.Size size = live.camera.getParameters().getPreviewSize();
        waitFor(() -> { // the camera's frames, until the preview shows them
            shadowOf(live.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            return preview.getAlpha() == 1f;
        });
        tap(camera.findViewById(R.id.cameraShotButton));

        waitFor(() -> camera.getSupportFragmentManager().findFragmentByTag("SharePageDialog") != null);
        ShareDialogs share = (ShareDialogs) camera.getSupportFragmentManager().findFragmentByTag("SharePageDialog");
        // the photo carries the look, and the page shows the saved shot
        assertEquals("lip-pattern", BeautifierStateHelper.getLastMakeupState().getLipstickSetting().getPatternGuid());
        assertEquals(look, BeautifierStateHelper.getLastMakeupState().getLookGuid());
        Bitmap shown = ((BitmapDrawable) ((ImageView) ((ViewGroup) share.getView()).getChildAt(0)).getDrawable()).getBitmap();
        assertEquals("the camera frame's size, standing as the portrait preview showed it",
                size.height + "x" + size.width, shown.getWidth() + "x" + shown.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the blush's masks are drawn as a device draws them
    public void lookWithABlushPutsItsBlushLiveBesideItsLipstick() throws Exception {
        MakeupLookSettings saved = new MakeupLookSettings();
        saved.setLipstickSetting(new MakeupLookSettings.LipColorSetting(null, "lip-pattern", "lip-palette", null,
                Collections.singletonList(new YMKPrimitiveData.ColorData(Color.RED, 60)), 60, 0, null));
        saved.setBlushSetting(new MakeupLookSettings.BaseSetting(null, "default_blush_round", "default_blush_coral", null,
                Collections.singletonList(new YMKPrimitiveData.ColorData(0xFFF08070, 50)), 50));
        String look = new java.io.File(TemplateUtils.saveLookTemplate(saved, PanelDataCenter.SupportMode.LIVE, "", "Coral", null,
                NetworkTaskHelper.INSTANCE.createContext(), "")).getName().replace(".zip", "");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)).setup().get();
        waitFor(() -> panelOf(camera) instanceof LookEffectPanel && ((LookEffectPanel) panelOf(camera)).panelState.isReady());
        LookEffectPanel looks = (LookEffectPanel) panelOf(camera);
        int row = looks.getLookAdapter().indexOf(look);
        looks.getListView().scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        LiveSettings.getInstance().reset();
        tap(looks.getListView().findViewHolderForAdapterPosition(row).itemView);
        waitFor(() -> LiveSettings.getInstance().isApplied(BeautyMode.LIP_STICK) && LiveSettings.getInstance().isApplied(BeautyMode.BLUSH));
        assertEquals("default_blush_round", LiveSettings.getInstance().getPatternGuid(BeautyMode.BLUSH));
    }

    @Test
    public void lipstickColourTappedInTheLipstickPanelGoesLiveTheNoneItemTakesItOffAndBackReturnsToTheMenu() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)).setup().get();
        waitFor(() -> panelOf(camera) instanceof LookEffectPanel);
        LiveSettings.getInstance().reset();
        // the makeup tab's menu, and its lipstick row
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tabs' click throttle
        tap(stripRow(camera, LiveCategoryCtrl.TabCategory.MAKEUP));
        waitFor(() -> panelOf(camera) instanceof LiveMakeupMenuFragment
                && menuRow((LiveMakeupMenuFragment) panelOf(camera), LiveCategoryCtrl.LiveCategory.LIP_COLOR) != null);
        tap(menuRow((LiveMakeupMenuFragment) panelOf(camera), LiveCategoryCtrl.LiveCategory.LIP_COLOR));
        // the shipped database's built-in lipstick colour, after the "none" item
        waitFor(() -> panelOf(camera) instanceof CameraLipstickPanel && ((CameraLipstickPanel) panelOf(camera)).getPaletteAdapter() != null
                && ((CameraLipstickPanel) panelOf(camera)).getPaletteAdapter().getItemCount() > 1);
        CameraLipstickPanel panel = (CameraLipstickPanel) panelOf(camera);
        RecyclerView palettes = panel.getPaletteListView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list lays out its rows

        tap(palettes.findViewHolderForAdapterPosition(1).itemView);
        waitFor(() -> "default_lipstick_rouge".equals(LiveSettings.getInstance().getPaletteGuid(BeautyMode.LIP_STICK))
                && LiveSettings.getInstance().isApplied(BeautyMode.LIP_STICK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps close together are held back
        tap(palettes.findViewHolderForAdapterPosition(0).itemView);
        waitFor(() -> !LiveSettings.getInstance().isApplied(BeautyMode.LIP_STICK));

        // system back closes the panel: the camera stays, on its makeup menu; a second back leaves it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // presses close together are held back
        camera.onBackPressed();
        waitFor(() -> panelOf(camera) instanceof LiveMakeupMenuFragment && panelOf(camera).getView() != null && panelOf(camera).getView().isShown());
        assertFalse(camera.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the blush's masks are drawn as a device draws them
    public void eachMakeupMenuProductListsItsBuiltInColourAndATapPutsItLive() throws Exception {
        // the shipped database's built-in colour of each product, and the pattern it goes on with
        java.util.Map<LiveCategoryCtrl.LiveCategory, String[]> colours = new java.util.LinkedHashMap<>();
        colours.put(LiveCategoryCtrl.LiveCategory.FOUNDATION, new String[] {"default_foundation_ivory", null}); // a colour only
        colours.put(LiveCategoryCtrl.LiveCategory.BLUSH, new String[] {"default_blush_coral", "default_blush_round"});
        colours.put(LiveCategoryCtrl.LiveCategory.EYE_LINER, new String[] {"default_eyeliner_black", "default_eyeliner_classic"});
        colours.put(LiveCategoryCtrl.LiveCategory.EYELASHES, new String[] {"default_eyelash_black", "default_eyelash_natural"});
        // the contour and the highlight: the contour palette's two colours on the built-in contour pattern
        colours.put(LiveCategoryCtrl.LiveCategory.CONTOUR, new String[] {"default_face_contour_bronze", "default_face_contour_soft"});
        colours.put(LiveCategoryCtrl.LiveCategory.HIGHLIGHT, new String[] {"default_face_contour_bronze", "default_face_contour_soft"});
        // the eye shadow's layers name their pattern (its palette goes by the shade's SKU item)
        colours.put(LiveCategoryCtrl.LiveCategory.EYE_SHADOW, new String[] {null, "default_eyeshadow_lid"});
        // next, as the eye shadow's camera has closed right after its apply (a late scroll of its list): a brow colour, then its shape
        colours.put(LiveCategoryCtrl.LiveCategory.EYE_BROW, new String[] {"default_eyebrow_brown", "default_eyebrow_arch"});
        // the eye colour: the built-in colours first, which take the first lens pattern
        colours.put(LiveCategoryCtrl.LiveCategory.EYE_CONTACT, new String[] {"default_eye_contact_hazel", "default_eye_contact_round"});
        java.util.Map<LiveCategoryCtrl.LiveCategory, String> labels = new java.util.HashMap<>();
        labels.put(LiveCategoryCtrl.LiveCategory.FOUNDATION, "Foundation");
        labels.put(LiveCategoryCtrl.LiveCategory.BLUSH, "Blush");
        for (java.util.Map.Entry<LiveCategoryCtrl.LiveCategory, String[]> product : colours.entrySet()) {
            org.robolectric.android.controller.ActivityController<CameraActivity> opened = Robolectric.buildActivity(CameraActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)).setup();
            CameraActivity camera = opened.get();
            waitFor(() -> panelOf(camera) instanceof LookEffectPanel);
            LiveSettings.getInstance().reset();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tabs' click throttle
            tap(stripRow(camera, LiveCategoryCtrl.TabCategory.MAKEUP));
            waitFor(() -> panelOf(camera) instanceof LiveMakeupMenuFragment
                    && menuRow((LiveMakeupMenuFragment) panelOf(camera), product.getKey()) != null);
            View row = menuRow((LiveMakeupMenuFragment) panelOf(camera), product.getKey());
            if (labels.containsKey(product.getKey())) { // the row is named as the feature it opens
                assertEquals(labels.get(product.getKey()), ((TextView) row.findViewById(R.id.liveMakeupName)).getText().toString());
            }
            tap(row);
            waitFor(() -> panelOf(camera) instanceof CameraPatternPalettePanel && ((CameraPatternPalettePanel) panelOf(camera)).getPaletteAdapter() != null
                    && ((CameraPatternPalettePanel) panelOf(camera)).getPaletteAdapter().getItemCount() > 1);
            CameraPatternPalettePanel panel = (CameraPatternPalettePanel) panelOf(camera);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list lays out its rows
            RecyclerView.ViewHolder shape = panel.getSubMenuRecyclerView().findViewHolderForAdapterPosition(1);
            tap(panel.getPaletteRecyclerView().findViewHolderForAdapterPosition(1).itemView);
            if (product.getKey() == LiveCategoryCtrl.LiveCategory.EYE_SHADOW || product.getKey() == LiveCategoryCtrl.LiveCategory.EYE_BROW) {
                int pattern = product.getKey() == LiveCategoryCtrl.LiveCategory.EYE_BROW ? 1 : 0; // a colour, then where it goes (the brow's shape after "none")
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                waitFor(() -> panel.getSubMenuRecyclerView().findViewHolderForAdapterPosition(pattern) != null // the brow's shapes are drawn again for the colour
                        && (pattern == 0 || panel.getSubMenuRecyclerView().findViewHolderForAdapterPosition(pattern) != shape));
                tap(panel.getSubMenuRecyclerView().findViewHolderForAdapterPosition(pattern).itemView);
            }
            BeautyMode mode = panel.getBeautyMode();
            String palette = product.getValue()[0];
            waitFor(() -> (palette == null || palette.equals(LiveSettings.getInstance().getPaletteGuid(mode)))
                    && java.util.Objects.equals(product.getValue()[1], LiveSettings.getInstance().getPatternGuid(mode))
                    && LiveSettings.getInstance().isApplied(mode));
            if (labels.containsKey(product.getKey()) || product.getKey() == LiveCategoryCtrl.LiveCategory.EYE_LINER
                    || product.getKey() == LiveCategoryCtrl.LiveCategory.EYELASHES) { // the colour list's "none" takes it off
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                tap(panel.getPaletteRecyclerView().findViewHolderForAdapterPosition(0).itemView);
                waitFor(() -> !LiveSettings.getInstance().isApplied(mode));
            }
            if (product.getKey() == LiveCategoryCtrl.LiveCategory.EYE_CONTACT) { // the lens list's "none" takes the lens off
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                tap(panel.getSubMenuRecyclerView().findViewHolderForAdapterPosition(0).itemView);
                waitFor(() -> !LiveSettings.getInstance().isApplied(mode));
            }
            opened.pause().stop().destroy();
        }
    }

    /** A user's touch (press and release) on a shown view, for lists that answer touches, not clicks. */
    static void touch(View view) {
        assertTrue(view + " is shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void effectsTabOpensABuiltInPackAndItsEffectGoesOnThePreview() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)).setup().get();
        waitFor(() -> panelOf(camera) instanceof LookEffectPanel);
        SurfaceView preview = camera.findViewById(R.id.cameraGLSurfaceView);
        camera.cameraCtrl.surfaceCreated(preview.getHolder());
        LiveMakeupCtrl live = ((CameraCtrl) camera.cameraCtrl).getMakeupCamCtrl().getLiveMakeupCtrl();
        waitFor(() -> live.camera != null);
        Camera.Size size = live.camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tabs' click throttle
        tap(stripRow(camera, LiveCategoryCtrl.TabCategory.EFFECTS));
        waitFor(() -> panelOf(camera) instanceof EffectsPanel && ((EffectsPanel) panelOf(camera)).adapter != null
                && ((EffectsPanel) panelOf(camera)).adapter.getItemCount() > 1);
        EffectsPanel effects = (EffectsPanel) panelOf(camera);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list lays out its rows
        // the first built-in pack (after "none") opens to its effects
        touch(effects.recyclerView.findViewHolderForAdapterPosition(1).itemView);
        waitFor(() -> effects.adapter.getItem(2) instanceof EffectItem.BuiltInItem);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // an effect of the pack shows its own thumbnail, not the default look thumbnail
        ImageView thumb = ((CameraLookItemViewHolder2) effects.recyclerView.findViewHolderForAdapterPosition(2)).effectGridPhoto;
        assertTrue(shadowOf(thumb.getDrawable()).getCreatedFromResId() != LookThumbHelper.getThumbRes());
        touch(effects.recyclerView.findViewHolderForAdapterPosition(2).itemView);
        // the effect is set on the preview's renderer as it draws the next frames
        waitFor(() -> {
            shadowOf(live.camera).invokePreviewCallback(frame);
            return LiveSettings.getInstance().getEffectSetting(BeautyMode.COLOR_EFFECT) != null;
        });
        // the opened pack swiped to its end, where the divider before the next pack is drawn
        int end = 2;
        while (!(effects.adapter.getItem(end) instanceof EffectItem.DividerItem)) {
            end++;
        }
        int divider = end;
        waitFor(() -> {
            effects.recyclerView.scrollBy(100, 0); // a swipe along the list
            return effects.recyclerView.findViewHolderForAdapterPosition(divider) != null;
        });
    }

    /** Opens a product of the makeup menu (from the strip) and taps its built-in colour. */
    private static void chooseColour(CameraActivity camera, LiveCategoryCtrl.LiveCategory product) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tabs' click throttle
        if (panelOf(camera) instanceof CameraPatternPalettePanel) { // a product's panel is on the MAKEUP tab: another tab first
            tap(stripRow(camera, LiveCategoryCtrl.TabCategory.LOOKS));
            waitFor(() -> panelOf(camera) instanceof LookEffectPanel);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        tap(stripRow(camera, LiveCategoryCtrl.TabCategory.MAKEUP));
        waitFor(() -> panelOf(camera) instanceof LiveMakeupMenuFragment && menuRow((LiveMakeupMenuFragment) panelOf(camera), product) != null);
        tap(menuRow((LiveMakeupMenuFragment) panelOf(camera), product));
        waitFor(() -> panelOf(camera) instanceof CameraPatternPalettePanel && ((CameraPatternPalettePanel) panelOf(camera)).getPaletteAdapter() != null
                && ((CameraPatternPalettePanel) panelOf(camera)).getPaletteAdapter().getItemCount() > 1);
        CameraPatternPalettePanel panel = (CameraPatternPalettePanel) panelOf(camera);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list lays out its rows
        // the contour's and highlight's colour row under their palette row (the menu's test taps the palette row)
        boolean face = product == LiveCategoryCtrl.LiveCategory.CONTOUR || product == LiveCategoryCtrl.LiveCategory.HIGHLIGHT;
        tap(panel.getPaletteRecyclerView().findViewHolderForAdapterPosition(face ? 2 : 1).itemView);
        if (product == LiveCategoryCtrl.LiveCategory.EYE_SHADOW) { // a colour, then where it goes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitFor(() -> panel.getSubMenuRecyclerView().findViewHolderForAdapterPosition(0) != null);
            tap(panel.getSubMenuRecyclerView().findViewHolderForAdapterPosition(0).itemView);
        }
        waitFor(() -> LiveSettings.getInstance().isApplied(panel.getBeautyMode()) && (!face || panel.getPaletteAdapter().getFirstSelectedPosition() == 2));
    }

    @Test
    @Config(qualifiers = "w480dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the eye features' masks are drawn as a device draws them
    public void coloursChosenInTheProductPanelsAreShotWithTheirColours() throws Exception {
        try (ExitTrap trap = ExitTrap.install()) { // in native graphics the share page's ad class's package check exits
            UIFaceRect face = new UIFaceRect();
            face.setLeft(100);
            face.setTop(150);
            face.setRight(380);
            face.setBottom(450);
            UIVenusJNI.photoFaces.add(face);
            CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)).setup().get();
            waitFor(() -> panelOf(camera) instanceof LookEffectPanel);
            SurfaceView preview = camera.findViewById(R.id.cameraGLSurfaceView);
            camera.cameraCtrl.surfaceCreated(preview.getHolder());
            LiveMakeupCtrl live = ((CameraCtrl) camera.cameraCtrl).getMakeupCamCtrl().getLiveMakeupCtrl();
            waitFor(() -> live.camera != null);
            Camera.Size size = live.camera.getParameters().getPreviewSize();
            waitFor(() -> { // the preview shows its first frames
                shadowOf(live.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
                return preview.getAlpha() == 1f;
            });
            LiveSettings.getInstance().reset();

            // a lipstick colour, then (through the strip under the lipstick panel) eyeliner, eyelashes and the face and eye products
            for (LiveCategoryCtrl.LiveCategory product : new LiveCategoryCtrl.LiveCategory[] {LiveCategoryCtrl.LiveCategory.LIP_COLOR,
                    LiveCategoryCtrl.LiveCategory.EYE_LINER, LiveCategoryCtrl.LiveCategory.EYELASHES, LiveCategoryCtrl.LiveCategory.FOUNDATION,
                    LiveCategoryCtrl.LiveCategory.CONTOUR, LiveCategoryCtrl.LiveCategory.HIGHLIGHT, LiveCategoryCtrl.LiveCategory.EYE_SHADOW}) {
                chooseColour(camera, product);
            }
            shadowOf(live.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            tap(camera.findViewById(R.id.cameraShotButton));

            waitFor(() -> camera.getSupportFragmentManager().findFragmentByTag("SharePageDialog") != null);
            MakeupLookSettings shot = BeautifierStateHelper.getLastMakeupState();
            assertEquals("default_lipstick_rouge", shot.getLipstickSetting().getPaletteGuid());
            // each product with its colour (palette): the foundation, the highlight and the contour, the eye shadow's colour
            assertEquals("default_foundation_ivory", shot.getSetting(BeautyMode.SKIN_TONER).getPaletteGuid());
            assertEquals("default_face_contour_bronze", shot.getSetting(BeautyMode.FACE_CONTOUR).getPaletteGuid());
            assertEquals("default_face_contour_bronze", shot.getFaceContourAlt().getPaletteGuid());
            assertEquals("default_eyeshadow_bronze", shot.getEyeShadowSetting().getColorUnits().get(0).getItemGuid());
        }
    }

    @Test
    public void liveCameraOpenedWithALookAppliesIt() throws Exception {
        MakeupLookSettings saved = new MakeupLookSettings();
        saved.setLipstickSetting(new MakeupLookSettings.LipColorSetting(null, "lip-pattern", "lip-palette", null,
                Collections.singletonList(new YMKPrimitiveData.ColorData(Color.RED, 60)), 60, 0, null));
        String look = new java.io.File(TemplateUtils.saveLookTemplate(saved, PanelDataCenter.SupportMode.LIVE, "", "Rose", null,
                NetworkTaskHelper.INSTANCE.createContext(), "")).getName().replace(".zip", "");
        // as the one-on-one history's look row opens the live camera (a device grants the app the internet)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        LocalServerSetup.start();
        LauncherActivity home = AppStart.home();
        ActivityLauncher.startCamera(home, new Intent().putExtra("extra_look_guid", look).putExtra("LiveCameraMode", true));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveCameraActivity.class.getName(), opened.getComponent().getClassName());
        LiveSettings.getInstance().reset();
        org.robolectric.android.controller.ActivityController<LiveCameraActivity> first = Robolectric.buildActivity(LiveCameraActivity.class, opened).setup();
        CameraActivity camera = first.get();
        SurfaceView preview = camera.findViewById(R.id.cameraGLSurfaceView);
        camera.cameraCtrl.surfaceCreated(preview.getHolder());

        waitFor(() -> "lip-palette".equals(LiveSettings.getInstance().getPaletteGuid(BeautyMode.LIP_STICK)));
        waitFor(() -> camera.findViewById(R.id.tryLookName).isShown());
        // the live camera fills the screen: it shows the camera's frames, cut to the screen's shape
        LiveMakeupCtrl live = ((LiveCameraCtrl) camera.cameraCtrl).getMakeupCamCtrl().getLiveMakeupCtrl();
        waitFor(() -> live.camera != null);
        Camera.Size size = live.camera.getParameters().getPreviewSize();
        waitFor(() -> {
            shadowOf(live.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            return preview.getAlpha() == 1f;
        });

        // the history's own start (CallingHistoryFragment): its look on the camera's looks panel
        first.pause().stop().destroy();
        ActivityLauncher.startCamera(home, new Intent().putExtra("extra_look_guid", look).putExtra("FROM_ONE_ON_ONE_HISTORY", true)
                .putExtra("WITHOUT_BOTTOM_CONTAINER_ENTER", true).putExtra("LiveCameraMode", true));
        LiveSettings.getInstance().reset();
        CameraActivity history = Robolectric.buildActivity(LiveCameraActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        history.cameraCtrl.surfaceCreated(((SurfaceView) history.findViewById(R.id.cameraGLSurfaceView)).getHolder());
        waitFor(() -> "lip-palette".equals(LiveSettings.getInstance().getPaletteGuid(BeautyMode.LIP_STICK)));
    }

    @Test
    public void landscapeDemoCameraFromHomesTileStaysLandscape() throws Exception {
        LiveDemoConfigHelper.getInstance().writeBoolean(LiveDemoConfigHelper.Config.DemoMode, true);
        LiveDemoConfigHelper.getInstance().writeBoolean(LiveDemoConfigHelper.Config.LandscapeMode, true);
        try {
            LocalServerSetup.start();
            LauncherActivity home = AppStart.home();
            shadowOf(Looper.getMainLooper()).idle();
            tap(home.findViewById(R.id.launcherMakeupCamBtn));
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(CameraLandscapeActivity.class.getName(), opened.getComponent().getClassName());
            CameraActivity camera = Robolectric.buildActivity(CameraLandscapeActivity.class, opened).setup().get();
            assertTrue(camera.getRequestedOrientation() != android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } finally {
            LiveDemoConfigHelper.getInstance().reset();
        }
    }

    @Test
    @Config(qualifiers = "w480dp-h640dp") // the preview has the camera's 3:4 shape
    public void videoModeLinkRecordsTheLiveFramesToAVideoFileForTheVideoPage() throws Exception {
        GdprManager.setAgreed(true); // a user past the first start's consent
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://makeupcam_videomode"))).setup().get();
        Intent opened = shadowOf(deepLink).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, opened).setup().get();
        waitFor(() -> panelOf(camera) != null);
        assertTrue(camera.cameraCtrl.isVideoMode());
        assertFalse(camera.findViewById(R.id.cameraShotButton).isShown());

        SurfaceView preview = camera.findViewById(R.id.cameraGLSurfaceView);
        camera.cameraCtrl.surfaceCreated(preview.getHolder());
        LiveMakeupCtrl live = ((CameraCtrl) camera.cameraCtrl).getMakeupCamCtrl().getLiveMakeupCtrl();
        waitFor(() -> live.camera != null);
        Camera.Size size = live.camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        shadowOf(live.camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // frames are drawn as the clock moves on from here: the recording light pulses without end
        ShadowChoreographer.setPaused(true);
        tap(camera.findViewById(R.id.videoRecBtn));
        assertTrue(camera.findViewById(R.id.videoRecordingIndicator).isShown());
        for (int i = 0; i < 3; i++) {
            shadowOf(live.camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        tap(camera.findViewById(R.id.videoRecBtn));

        Intent page = shadowOf(camera).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), page.getComponent().getClassName());
        Exporter.VideoSaveInfo video = page.getParcelableExtra("INTENT_VIDEO_SAVE_INFO");
        assertEquals("the three frames drawn while recording", 3L * frame.length, new java.io.File(video.path).length());
        assertFalse(camera.findViewById(R.id.videoRecordingIndicator).isShown());
        VideoPlayActivity played = Robolectric.buildActivity(VideoPlayActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(video.path, played.savedPath);
        assertTrue(played.findViewById(R.id.videoSaveButton).isShown());
    }

    @Test
    public void frameThreadQuitsOnItsQuitMessage() throws Exception {
        FrameProcessThread thread = new FrameProcessThread(new Handler(Looper.getMainLooper()), new FrameProcessor() {
            @Override
            public Object processFrame(byte[] frame, int frameWidth, int frameHeight) {
                return frame;
            }

            @Override
            public void onFrameProcessed(Object result) {
            }
        });
        // The live preview's frame thread, stopped by its owner.
        thread.start();
        thread.sendQuit();
        thread.join(5_000);
        assertFalse("the frame thread still runs", thread.isAlive());
    }
}
