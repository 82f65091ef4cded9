package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.banner.BannerFragment;
import app.launcher.LauncherLookAdapter;
import app.launcher2.LauncherLookItem;
import app.renretor.LooksImageAdapter;
import app.content.CacheConfig;
import app.banner.LauncherBanner;
import app.banner.LauncherBannerRequest;
import app.editflow.UpgradePromotion;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.makeupcam.camera.LiveSettings;

import localserver.LocalServer;
import localserver.Request;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.edit.EditFlowTest;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home: opened from the start, it shows its photo and camera tiles with their icons and labels and
 * asks the server for its rotating banners; the settings top button stays hidden on this (non-China)
 * build, where settings open from their link (SettingsOpenTest). On the first start both banners
 * show their pictures (the pager is refilled once the first answer is kept) and a tap opens the
 * banner's link; each camera look's tile opens the camera on its look, a photo look's tile (Dewy, not stored) the
 * picker and then the editor with the look downloaded, listed and on the photo; a newer version in the server's init
 * data shows one upgrade prompt, on home (none without one), and About's latest version row.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTilesTest {

    @Test
    public void homeShowsItsTilesAndAsksForItsBanners() throws Exception {
        LocalServer server = LocalServerSetup.start();
        LauncherActivity home = AppStart.home();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(home.isLauncherFragmentShown());
        assertTrue(home.findViewById(R.id.launcherNaturalMakeupBtn).isShown());
        assertTrue(home.findViewById(R.id.launcherMakeupCamBtn).isShown());
        assertEquals(home.getString(R.string.launcher_photo_makeup), ((TextView) home.findViewById(R.id.photoMakeupTextView)).getText().toString());
        assertEquals(home.getString(R.string.launcher_makeup_cam), ((TextView) home.findViewById(R.id.cameraMakeupTextView)).getText().toString());
        assertTrue(((ImageView) home.findViewById(R.id.photoMakeupImage)).getDrawable() != null);
        assertTrue(((ImageView) home.findViewById(R.id.cameraImage)).getDrawable() != null);

        boolean asked = false;
        for (int i = 0; i < 200 && !asked; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (Request request : server.received("/service/V2/getBanner")) {
                asked |= request.list("adUnitIDs").contains("PF_YMK_LAUNCHER_BANNER_ROTATE");
            }
        }
        assertTrue(asked);
        assertFalse(home.findViewById(R.id.launcherSettingButton).isShown());
        // the server's version is this one: no update prompt
        assertTrue(prompts(home).isEmpty());
    }

    @Test
    public void bothBannersShowTheirPicturesOnTheFirstStartAndATapOpensItsLink() throws Exception {
        newProcess();
        LocalServerSetup.start();
        LauncherActivity home = AppStart.home();
        LauncherFragment2 launcher = (LauncherFragment2) home.getLauncherFragment();
        Set<String> drawn = new HashSet<>();
        ImageView looksBanner = null;
        for (int i = 0; i < 400 && drawn.size() < 2; i++) {
            idle(20);
            for (Fragment page : launcher.getChildFragmentManager().getFragments()) {
                if (page instanceof BannerFragment && page.getView() != null
                        && ((ImageView) page.getView().findViewById(R.id.banner_image)).getDrawable() != null) {
                    String id = page.getArguments().getString("BannerFragment_ARG_BANNER_ID");
                    drawn.add(id);
                    if ("home-looks".equals(id)) {
                        looksBanner = page.getView().findViewById(R.id.banner_image);
                    }
                }
            }
        }
        assertEquals(Set.of("home-looks", "home-camera"), drawn);
        looksBanner.performClick();
        idle(20);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(IAPWebViewActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the looks' blush masks are drawn as a device draws them
    public void aLookTileOpensTheCameraOnItsLook() throws Exception {
        LocalServer server = LocalServerSetup.start();
        EditFlowTest.addPhoto(47, 640, 480);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        LauncherActivity home = AppStart.home();
        RecyclerView looks = null;
        for (int i = 0; i < 400 && (looks == null || looks.getChildCount() == 0); i++) {
            idle(20);
            View host = ((ViewGroup) home.findViewById(R.id.launcherLookItemsHost)).getChildAt(0);
            looks = host instanceof RecyclerView ? (RecyclerView) host : null;
        }
        List<LauncherLookItem> tiles = ((LauncherLookAdapter) looks.getAdapter()).getCurrentList();
        for (int t = 0; t < tiles.size(); t++) {
            looks.scrollToPosition(t);
            idle(20);
            looks.findViewHolderForAdapterPosition(t).itemView.performClick();
            Intent opened = null;
            for (int i = 0; i < 200 && opened == null; i++) {
                idle(20);
                opened = shadowOf(home).getNextStartedActivity();
            }
            String guid = tiles.get(t).getGuid();
            if (!tiles.get(t).getLiveMode()) {
                // a photo-only look's tile opens the photo picker: the photo picked opens in the editor, whose looks list
                // the look (downloaded first, as it is not stored) among the pending ones first, with the look on the photo
                EditViewActivity editor = EditFlowTest.pickPhotoIn(opened, 47);
                EditFlowTest.waitUntil(() -> editor.getLookSettings() != null && guid.equals(editor.getLookSettings().getLookGuid()));
                assertEquals(guid, editor.getLookSettings().getLookGuid());
                LooksImageAdapter listed = ((MakeupLooksBottomToolbar) editor.getMainFlowPanel()).getAdapter();
                assertTrue(listed.indexOf(guid) >= 0 && listed.indexOf(guid) < listed.frontSpecialLooks.size());
                assertFalse(server.received("/files/content/" + guid + ".zip").isEmpty());
                editor.finish();
                continue;
            }
            assertEquals(CameraActivity.class.getName(), opened.getComponent().getClassName());
            Robolectric.buildActivity(CameraActivity.class, opened).setup();
            for (int i = 0; i < 500 && !guid.equals(LiveSettings.getInstance().getCurrentLookGuid()); i++) {
                idle(10);
            }
            assertEquals(guid, LiveSettings.getInstance().getCurrentLookGuid());
        }
    }

    @Test
    public void aNewerVersionInTheServersDataShowsTheUpgradePromptAndAboutsLatestVersion() throws Exception {
        File init = new File("stubs/server/data/core/init.json");
        String data = new String(Files.readAllBytes(init.toPath()), StandardCharsets.UTF_8);
        try {
            Files.write(init.toPath(), data.replace("\"latestVersion\": \"62.0.0\"", "\"latestVersion\": \"62.1.0\"").getBytes(StandardCharsets.UTF_8));
            newProcess();
            LocalServerSetup.start();
            LauncherActivity home = AppStart.home();
            for (int i = 0; i < 300 && prompts(home).isEmpty(); i++) {
                idle(20);
            }
            idle(500);
            // one prompt, home's, for the one update
            assertEquals(1, prompts(home).size());
            assertTrue(shows(prompts(home).get(0).getWindow().getDecorView(), "A new version of the app is available."));
            Context shownOn = prompts(home).get(0).getContext();
            while (!(shownOn instanceof Activity) && shownOn instanceof ContextWrapper) {
                shownOn = ((ContextWrapper) shownOn).getBaseContext();
            }
            assertEquals(home, shownOn);
            // The prompt and the launch are counted: the next launch, the second, asks nothing.
            assertEquals(1, PreferenceHelper.getShowUpgradePromotionCount());
            assertFalse(UpgradePromotion.shouldPrompt(false));

            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            settings.findViewById(R.id.aboutBtn).performClick();
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            assertTrue(about.findViewById(R.id.latestVersionBtn).isShown());
            assertTrue(shows(about.findViewById(R.id.latestVersionBtn), "62.1.0"));
        } finally {
            Files.write(init.toPath(), data.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * What a new install starts with: home's kept banner answers, its banner query and loaded
     * banners and the upgrade prompt's once-a-run flag and kept counts are process-wide, and an
     * earlier test's home leaves them set.
     */
    private static void newProcess() throws Exception {
        CacheConfig.launcherBanner.clear();
        CacheConfig.launcherBannerNext.clear();
        LauncherBannerRequest.onQueryEnd();
        LauncherBannerRequest.bannerGroups.clear();
        LauncherBannerRequest.banners.clear();
        LauncherBannerRequest.banners.add(LauncherBanner.EMPTY);
        UpgradePromotion.initialized = false;
        PreferenceHelper.removePreference(PreferenceHelper.Keys.getLaunchEnterCountKey());
        PreferenceHelper.removePreference(PreferenceHelper.Keys.getShowUpgradePromotionDialogCountKey());
    }

    /** The update prompts shown so far (home's and any other). */
    private static List<Dialog> prompts(LauncherActivity home) {
        List<Dialog> prompts = new java.util.ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View decor = dialog.getWindow().getDecorView();
            if (shows(decor, "A new version of the app is available.") || shows(decor, home.getString(R.string.update_required_prompt))) {
                prompts.add(dialog);
            }
        }
        return prompts;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(10);
    }
}
