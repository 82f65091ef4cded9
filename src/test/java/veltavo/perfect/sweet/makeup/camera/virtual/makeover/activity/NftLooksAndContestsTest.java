package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.camera.looks.NftLooksFragment;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.controller.activity.ChallengeActivity;
import com.torletro.beautycircle.model.network.NetworkEvent;
import app.ui.GdprManager;
import localserver.LocalServer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.NftUtils;

/**
 * NFT look links: the wallet's access code is checked with the NFT server (local server), the
 * looks the wallet holds unlock, and the camera opens on the NFT tab with the linked look; an
 * access code the server refuses leaves the look locked and opens the plain camera; the unlock is
 * told once, not again when the link is redeemed a second time. A challenge
 * (contest) page opens on the challenge page the beauty-circle server names, with its entries.
 */
@RunWith(RobolectricTestRunner.class)
public class NftLooksAndContestsTest {

    @Before
    public void firstLaunch() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        GdprManager.setAgreed(false);
        // No wallet linked and no NFT look owned yet (NftUtils' preferences outlive Robolectric's reset).
        NftUtils.saveAccessCodeAsync("").andThen(NftUtils.removeUnpurchasedLooksAsync(Collections.emptyList()))
                .andThen(NftUtils.checkAndSyncNftEntry()).blockingAwait();
    }

    /** Opens the link as DeepLinkTest does, and the NFT redirect page it starts, until that page hands over. */
    private static Intent followNftLink(String url) throws Exception {
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent.isShowing()) { // asked once
            consent.findViewById(R.id.agree_btn).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent redirect = shadowOf(link).getNextStartedActivity();
        assertEquals(NftRedirectActivity.class.getName(), redirect.getComponent().getClassName());

        NftRedirectActivity page = Robolectric.buildActivity(NftRedirectActivity.class, redirect).setup().get();
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(page.isFinishing());
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the blush's masks are drawn as a device draws them
    public void nftLinkUnlocksTheWalletsLooksAndOpensTheNftTab() throws Exception {
        LocalServer server = LocalServerSetup.start();

        Intent opened = followNftLink("ymk://action/trynftlook?guid=look-party-glitter&accesscode=wallet-ada-7f3c");

        assertTrue(new String(server.received("/nft/api/v1.0/nft/getOwnNft").get(0).body).contains("wallet-ada-7f3c"));
        assertTrue(NftUtils.isLookUnlocked("look-party-glitter"));
        assertTrue(NftUtils.isLookUnlocked("look-natural-golden-hour"));
        assertEquals(CameraActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("is_nft_tab", false));
        assertEquals("look-party-glitter", opened.getStringExtra("Guid"));
        assertEquals("nft", opened.getStringExtra("category"));

        // the camera opens on its NFT looks panel
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, opened).setup().get();
        for (int i = 0; i < 500 && !(camera.getSupportFragmentManager().findFragmentById(R.id.cameraPanelContainer) instanceof NftLooksFragment); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(camera.getSupportFragmentManager().findFragmentById(R.id.cameraPanelContainer) instanceof NftLooksFragment);

        // the panel syncs the NFT look tree from the server and lists the linked look
        NftLooksFragment nft = (NftLooksFragment) camera.getSupportFragmentManager().findFragmentById(R.id.cameraPanelContainer);
        for (int i = 0; i < 500 && nft.findCategoryById("look-party-glitter") == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(server.received("/service/V2/getLookCategory").size() > 0);
        assertTrue(nft.findCategoryById("look-party-glitter") != null);
        // and downloads the NFT looks it does not hold yet, the linked one among them
        for (int i = 0; i < 500 && server.received("/files/content/look-party-glitter.zip").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(server.received("/files/content/look-party-glitter.zip").isEmpty());
        // the linked look, once in, is selected and tried on: the camera's settings hold its makeup
        for (int i = 0; i < 500 && LiveSettings.getInstance().getPaletteGuid(BeautyMode.LIP_STICK) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(PanelDataCenter.itemExists("look-party-glitter"));
        assertEquals("look-party-glitter", LiveSettings.getInstance().getCurrentLookGuid());
        assertEquals("glitter-berry-lip", LiveSettings.getInstance().getPaletteGuid(BeautyMode.LIP_STICK));
    }

    @Test
    public void secondRedeemOfTheLinkDoesNotTellTheUnlockAgain() throws Exception {
        LocalServerSetup.start();
        String link = "ymk://action/trynftlook?guid=look-party-glitter&accesscode=wallet-ada-7f3c";

        followNftLink(link);
        assertEquals("This look is unlocked.", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString());

        // back on the link a while later (DeepLinkActivity drops a repeat within 500 ms)
        ShadowToast.reset();
        Thread.sleep(600);
        Intent opened = followNftLink(link);
        assertTrue(NftUtils.isLookUnlocked("look-party-glitter"));
        assertEquals("look-party-glitter", opened.getStringExtra("Guid"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void refusedAccessCodeKeepsTheLookLocked() throws Exception {
        LocalServerSetup.start();

        Intent opened = followNftLink("ymk://action/trynftlook?guid=look-party-glitter&accesscode=no-such-wallet");

        assertFalse(NftUtils.isLookUnlocked("look-party-glitter"));
        assertEquals(CameraActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("is_nft_tab_but_disabled", false));
        assertFalse(opened.getBooleanExtra("is_nft_tab", false));
    }

    @Test
    public void challengePageOpensWithItsEntries() throws Exception {
        LocalServer server = CommunityServer.start();
        // as AgingPreviewActivity opens a challenge event's page
        String url = NetworkEvent.getChallengeUrl(701L, null, null);
        Intent open = new Intent().putExtra("RedirectUrl", url).putExtra("ChallengeId", "701");

        ChallengeActivity page = Robolectric.buildActivity(ChallengeActivity.class, open).setup().get();

        String loaded = shadowOf(page.webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(server.baseUrl() + "/bc/event/challenge.html?eventId=701"));
        assertEquals("701", page.challengeId);
        try (InputStream in = new URL(loaded).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("data-post-id=\"9101\"") && html.contains("data-post-id=\"9102\""));
        }
    }
}
