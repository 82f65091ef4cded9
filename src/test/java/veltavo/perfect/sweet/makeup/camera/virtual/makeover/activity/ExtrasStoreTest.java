package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.InputStream;
import java.time.Duration;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import androidx.recyclerview.widget.RecyclerView;

import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import app.ids.ViewIds;
import app.panel.accessory.HeadbandPanel;
import app.ui.GdprManager;
import localserver.LocalServer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.edit.EditFlowTest;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.accessory.AccessoryPatternAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar;

/**
 * Extras (looks, products) from the home screen: the extras tile opens the looks store, whose page
 * comes from the local server and lists its free looks; a look's Download button (the page
 * hands its data to the app's store bridge, ymk.downloadItem) brings the look's package in, the look
 * is stored for use, and the page is told it is downloaded; its Use button (ymk.useItem) opens the
 * camera on the look, which its looks panel tries on (the look's lipstick and blush are on the preview).
 * The extras links (ymk://extra/looks, costume_looks) open the looks store at their category, which
 * lists that category's looks, each of which downloads; a look whose package the server lacks fails to download. A downloaded
 * look (Classic Red too) is in the photo editor's looks toolbar and goes on the photo; a try-look link to a stored look opens
 * the editor with it on the photo, and one to a look made for the camera only leaves it out of the editor's looks. The editor's Costume tab's More opens
 * the costume store, whose costume look, downloaded, the tab lists and puts on the photo. The editor's hair band panel's "more" opens the
 * store at the hair bands, whose hair band downloads, is listed by the panel and goes on the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtrasStoreTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the blush's masks are drawn as a device draws them
    public void extrasTileOpensTheStoreAndALookIsDownloaded() throws Exception {
        LocalServer server = LocalServerSetup.start();
        LauncherActivity home = AppStart.home();
        shadowOf(Looper.getMainLooper()).idle();

        // the home screen's extras button (its second top button)
        LauncherFragment2 launcher = (LauncherFragment2) home.getSupportFragmentManager().findFragmentByTag("launcherFragment");
        launcher.binding.secondaryInclude.getRoot().performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MoreMakeupActivity.class.getName(), opened.getComponent().getClassName());

        MoreMakeupActivity store = Robolectric.buildActivity(MoreMakeupActivity.class, opened).setup().get();
        String html = pageOf(store, server, "category=look");
        String told = download(store, html, "look-natural-golden-hour");
        assertTrue(told, told.contains("downloaded"));
        assertFalse(server.received("/files/content/look-natural-golden-hour.zip").isEmpty());
        assertTrue(PanelDataCenter.itemExists("look-natural-golden-hour"));
        Matcher useData = Pattern.compile("data-guid=\"look-natural-golden-hour\"[^>]* data-use=\"([^\"]*)\"").matcher(html);
        assertTrue(useData.find());
        ShadowWebView web = shadowOf(store.webView);

        // its Use button: the camera (the device has one) opens on the look and tries it on
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ((IAPWebViewActivity.JsBridge) web.getJavascriptInterface("ymk")).useItem(useData.group(1).replace("&quot;", "\"").replace("&amp;", "&"));
        Intent use = shadowOf(store).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), use.getComponent().getClassName());
        Robolectric.buildActivity(CameraActivity.class, use).setup();
        EditFlowTest.waitUntil(() -> "golden-hour-peach-lip".equals(LiveSettings.getInstance().getPaletteGuid(BeautyMode.LIP_STICK))
                && "golden-hour-bronze-blush".equals(LiveSettings.getInstance().getPaletteGuid(BeautyMode.BLUSH)));
        assertEquals("golden-hour-peach-lip", LiveSettings.getInstance().getPaletteGuid(BeautyMode.LIP_STICK));
        // its blush too (drawn on its blush shape's masks), and the look is the current one
        assertEquals("golden-hour-bronze-blush", LiveSettings.getInstance().getPaletteGuid(BeautyMode.BLUSH));
        assertEquals("look-natural-golden-hour", LiveSettings.getInstance().getCurrentLookGuid());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lookDownloadedFromTheStoreIsInTheEditorsLooksAndGoesOnThePhoto() throws Exception {
        EditFlowTest.addPhoto(61, 640, 480);
        LocalServer server = LocalServerSetup.start();
        LauncherActivity home = AppStart.home();
        shadowOf(Looper.getMainLooper()).idle();
        ((LauncherFragment2) home.getSupportFragmentManager().findFragmentByTag("launcherFragment")).binding.secondaryInclude.getRoot().performClick();
        MoreMakeupActivity store = Robolectric.buildActivity(MoreMakeupActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        String html = pageOf(store, server, "category=look");
        for (String guid : new String[] {"look-natural-golden-hour", "look-classic-red"}) {
            String told = download(store, html, guid);
            assertTrue(told, told.contains("downloaded"));
        }

        // home's photo tile, the photo: the editor's looks toolbar lists each look, and a tap puts it on
        EditViewActivity editor = EditFlowTest.pickPhoto(61);
        MakeupLooksBottomToolbar looks = (MakeupLooksBottomToolbar) editor.getMainFlowPanel();
        EditFlowTest.waitUntil(() -> looks.looksGridView.getChildCount() > 0);
        for (String[] look : new String[][] {{"look-natural-golden-hour", "golden-hour-peach-lip"}, {"look-classic-red", "classic-red-lip"}}) {
            int position = looks.getAdapter().indexOf(look[0]);
            assertTrue(look[0], position >= 0);
            EditFlowTest.tap(looks.looksGridView.getChildAt(position));
            EditFlowTest.waitUntil(() -> editor.getLookSettings() != null && editor.getLookSettings().getLipstickSetting() != null
                    && look[1].equals(editor.getLookSettings().getLipstickSetting().getPaletteGuid()));
            assertEquals(look[0], editor.getLookSettings().getLookGuid());
            assertEquals(look[1], editor.getLookSettings().getLipstickSetting().getPaletteGuid());
        }

        // a try-look link to the stored look (consent asked first): the photo picked opens in the editor with the look on it
        editor.finish();
        int fetched = server.received("/files/content/look-natural-golden-hour.zip").size();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GdprManager.setAgreed(false);
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://trylooks?Guid=look-natural-golden-hour"))).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();
        EditFlowTest.waitUntil(() -> shadowOf(link).peekNextStartedActivity() != null);
        EditViewActivity linked = EditFlowTest.pickPhotoIn(shadowOf(link).getNextStartedActivity(), 61);
        EditFlowTest.waitUntil(() -> linked.getLookSettings() != null && "look-natural-golden-hour".equals(linked.getLookSettings().getLookGuid()));
        assertEquals("look-natural-golden-hour", linked.getLookSettings().getLookGuid());
        assertEquals(fetched, server.received("/files/content/look-natural-golden-hour.zip").size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editorsCostumeTabListsItsLooksAndOpensTheCostumeStore() throws Exception {
        EditFlowTest.addPhoto(62, 640, 480);
        EditViewActivity editor = EditFlowTest.pickPhoto(62);
        MakeupLooksBottomToolbar looks = (MakeupLooksBottomToolbar) editor.getMainFlowPanel();
        EditFlowTest.tap(looks.costumeButton);
        EditFlowTest.waitUntil(() -> looks.costumeButton.isSelected());
        assertTrue(looks.costumeButton.isSelected() && looks.getAdapter().getLookType() == PanelDataCenter.LookType.COSTUME);

        // the list's More opens the costume store
        EditFlowTest.tap(looks.moreItem);
        IAPWebViewActivity store = Robolectric.buildActivity(IAPWebViewActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        String html = pageOf(store, LocalServerSetup.start(), "category=costume_looks");
        assertTrue(html, html.contains("data-guid=\"look-party-smoky\""));

        // a costume look downloaded there: back in the editor, the Costume tab (tapped) lists it and a tap puts it on
        assertTrue(download(store, html, "look-party-glitter").contains("downloaded"));
        store.finish();
        EditFlowTest.tap(looks.costumeButton);
        EditFlowTest.waitUntil(() -> looks.getAdapter().indexOf("look-party-glitter") >= 0);
        EditFlowTest.tap(looks.looksGridView.getChildAt(looks.getAdapter().indexOf("look-party-glitter")));
        EditFlowTest.waitUntil(() -> editor.getLookSettings() != null && editor.getLookSettings().getLipstickSetting() != null);
        assertEquals("look-party-glitter", editor.getLookSettings().getLookGuid());
        assertEquals("glitter-berry-lip", editor.getLookSettings().getLipstickSetting().getPaletteGuid());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCameraOnlyLooksTryLookLinkLeavesItOutOfTheEditor() throws Exception {
        EditFlowTest.addPhoto(63, 640, 480);
        LocalServer server = LocalServerSetup.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        IAPWebViewActivity store = openExtrasLink("ymk://extra/costume_looks");
        assertTrue(download(store, pageOf(store, server, "category=costume_looks"), "look-party-glitter").contains("downloaded"));

        // a try-look link to Smoky, made for the camera only: the photo picked opens in the editor, which downloads the
        // look, and its Costume tab (tapped) lists the costume look made for photos but not Smoky, which is not on the photo
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://trylooks?Guid=look-party-smoky"))).setup().get();
        EditFlowTest.waitUntil(() -> shadowOf(link).peekNextStartedActivity() != null);
        EditViewActivity editor = EditFlowTest.pickPhotoIn(shadowOf(link).getNextStartedActivity(), 63);
        MakeupLooksBottomToolbar looks = (MakeupLooksBottomToolbar) editor.getMainFlowPanel();
        EditFlowTest.waitUntil(() -> PanelDataCenter.itemExists("look-party-smoky"));
        EditFlowTest.tap(looks.costumeButton);
        EditFlowTest.waitUntil(() -> looks.costumeButton.isSelected() && looks.getAdapter().indexOf("look-party-glitter") >= 0);
        assertTrue(looks.getAdapter().indexOf("look-party-glitter") >= 0);
        assertEquals(-1, looks.getAdapter().indexOf("look-party-smoky"));
        assertTrue(editor.getLookSettings() == null || !"look-party-smoky".equals(editor.getLookSettings().getLookGuid()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hairBandDownloadedFromTheEditorsPanelIsListedAndGoesOnThePhoto() throws Exception {
        EditFlowTest.addPhoto(62, 640, 480);
        EditViewActivity editor = EditFlowTest.pickPhoto(62);
        LocalServer server = LocalServerSetup.start();
        EditFlowTest.tap(editor.findViewById(R.id.topToolBarBackBtn));
        openHairBandPanel(editor);

        // its "more" button opens the store at the hair bands, whose Download brings the hair band in
        EditFlowTest.tap(editor.findViewById(R.id.moreButtonView));
        IAPWebViewActivity store = Robolectric.buildActivity(IAPWebViewActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        String told = download(store, pageOf(store, server, "category=hair_band"), "hairband-satin-bow");
        assertTrue(told, told.contains("downloaded"));
        store.finish();

        // the panel opened again lists it; a tap puts it on the photo
        EditFlowTest.tap(editor.findViewById(R.id.topToolBarBackBtn));
        EditFlowTest.waitUntil(() -> !(editor.getMainFlowPanel() instanceof HeadbandPanel));
        HeadbandPanel panel = openHairBandPanel(editor);
        RecyclerView patterns = editor.findViewById(R.id.patternRecyclerView);
        int position = position(patterns, "hairband-satin-bow");
        assertTrue(position >= 0);
        patterns.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditFlowTest.tap(patterns.findViewHolderForAdapterPosition(position).itemView);
        EditFlowTest.waitUntil(() -> panel.getEditData().getSetting(BeautyMode.HAIR_BAND) != null
                && "hairband-satin-bow".equals(panel.getEditData().getSetting(BeautyMode.HAIR_BAND).getItemGuid()));
        assertEquals("hairband-satin-bow", panel.getEditData().getSetting(BeautyMode.HAIR_BAND).getItemGuid());
    }

    /** The makeup menu's hair band row (after eyewear, behind the eight makeup features) opens its panel. */
    private static HeadbandPanel openHairBandPanel(EditViewActivity editor) throws Exception {
        RecyclerView menu = editor.findViewById(R.id.makeupMenu);
        menu.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditFlowTest.tap(menu.findViewHolderForAdapterPosition(9).itemView);
        EditFlowTest.waitUntil(() -> editor.getMainFlowPanel() instanceof HeadbandPanel
                && ((RecyclerView) editor.findViewById(R.id.patternRecyclerView)).getChildCount() > 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (HeadbandPanel) editor.getMainFlowPanel();
    }

    /** Where the panel's list holds the pattern, -1 when it does not. */
    private static int position(RecyclerView patterns, String guid) {
        AccessoryPatternAdapter adapter = (AccessoryPatternAdapter) patterns.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (guid.equals(adapter.getItem(i).getGuid())) {
                return i;
            }
        }
        return -1;
    }

    /** The store page on screen, as the local server gives it; the page's script tells the app it is ready. */
    private static String pageOf(IAPWebViewActivity store, LocalServer server, String category) throws Exception {
        String loaded = shadowOf(store.webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(server.baseUrl() + "/webstore/store.html") && loaded.contains(category));
        shadowOf(store.webView).getWebViewClient().shouldOverrideUrlLoading(store.webView, "ymk://web_ready");
        try (InputStream in = new URL(loaded).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The look's Download button on the page: what the page is told of it at the end. */
    private static String download(IAPWebViewActivity store, String html, String guid) throws Exception {
        ShadowWebView web = shadowOf(store.webView);
        Matcher extra = Pattern.compile("data-guid=\"" + guid + "\" data-download=\"([^\"]*)\"").matcher(html);
        assertTrue(html, extra.find());
        ((IAPWebViewActivity.JsBridge) web.getJavascriptInterface("ymk")).downloadItem(extra.group(1).replace("&quot;", "\"").replace("&amp;", "&"));
        EditFlowTest.waitUntil(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains(guid)
                && String.valueOf(web.getLastEvaluatedJavascript()).matches("(?s).*(downloaded|failed).*"));
        return web.getLastEvaluatedJavascript();
    }

    /** An extras link (ymk://extra/...) through the link page and its consent: the looks store it opens. */
    private static IAPWebViewActivity openExtrasLink(String link) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GdprManager.setAgreed(false);
        DeepLinkActivity page = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.agree_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(IAPWebViewActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(IAPWebViewActivity.class, opened).setup().get();
    }

    @Test
    public void extrasLinkOpensTheLooksStoreAndALookIsDownloaded() throws Exception {
        LocalServer server = LocalServerSetup.start();
        IAPWebViewActivity store = openExtrasLink("ymk://extra/costume_looks");
        String html = pageOf(store, server, "category=costume_looks");
        // the costume looks: the party category's, none of the natural ones, free or premium
        assertTrue(html, html.contains("data-guid=\"look-party-smoky\"") && !html.contains("data-guid=\"look-natural-")
                && !html.contains("data-guid=\"premium_look_"));
        for (String guid : new String[] {"look-party-glitter", "look-party-smoky"}) {
            String told = download(store, html, guid);
            assertTrue(told, told.contains("downloaded"));
            assertTrue(PanelDataCenter.itemExists(guid));
        }
    }

    @Test
    public void looksLinkListsTheNaturalLooksAndOneWithNoPackageFails() throws Exception {
        LocalServer server = LocalServerSetup.start();
        IAPWebViewActivity store = openExtrasLink("ymk://extra/looks");
        String html = pageOf(store, server, "category=natural_looks");
        assertTrue(html, html.contains("data-guid=\"look-natural-dewy\"") && !html.contains("data-guid=\"look-party-")
                && html.contains("data-guid=\"premium_look_velvet_rose\""));
        for (String guid : new String[] {"look-natural-velvet-rose", "look-natural-dewy"}) {
            assertTrue(download(store, html, guid).contains("downloaded"));
            assertTrue(PanelDataCenter.itemExists(guid));
        }
        // a look the server has no package of (a guid it lacks) fails, and is not stored
        String told = download(store, html.replace("look-natural-golden-hour", "look-natural-none"), "look-natural-none");
        assertTrue(told, told.contains("failed"));
        assertFalse(PanelDataCenter.itemExists("look-natural-none"));
    }

    /** The store opened with no address of its own (it asks for its page itself) while online: nothing says the network is down. */
    @Test
    public void theStoreOpenedOnlineWithoutAnAddressDoesNotSayTheNetworkIsDown() {
        LocalServerSetup.start();
        IAPWebViewActivity store = Robolectric.buildActivity(IAPWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), IAPWebViewActivity.class)
                .putExtra("is_web_store", true).putExtra("HideTopBar", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(ViewIds.alertDialog_text);
            assertFalse(dialog.isShowing() && text != null && store.getString(R.string.network_not_available).contentEquals(text.getText()));
        }
    }
}
