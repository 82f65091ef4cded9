package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.ids.ViewIds;
import app.ui.GdprManager;
import localserver.LocalServer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.edit.EditFlowTest;
import w.dialogs.AlertDialog;

/**
 * Deep links: a link opens the screen it names; a link the app doesn't know takes the error path; a link naming a photo
 * opens the editor on it; and a try-look or shared look's link to a look the server lacks is told in the editor (the
 * network text with the network off).
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Before
    public void firstLaunch() {
        // A phone with its shared storage mounted (Robolectric's default is removed, which the app
        // answers with its fatal no-storage dialog on every resume).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No consent stored yet: the preferences singleton outlives Robolectric's per-test reset.
        GdprManager.setAgreed(false);
    }

    /** Opens the link and, as a first-time user in a regulated region (the test's US locale), agrees to the consent dialog. */
    private static DeepLinkActivity openAfterConsent(String url) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof GdprManager.GdprDialog);
        consent.findViewById(R.id.agree_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherLinkOpensTheHomeScreen() {
        DeepLinkActivity activity = openAfterConsent("ymk://launcher");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** The editor the link opens (consent given already), once its photo is in. */
    private static EditViewActivity openEditor(String url) throws Exception {
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        EditFlowTest.waitUntil(() -> shadowOf(link).peekNextStartedActivity() != null);
        return EditFlowTest.openEditor(shadowOf(link).getNextStartedActivity());
    }

    /** A shared look's link (as a look's share makes it) to the look's zip on the local server, on the photo at the path. */
    private static String shareLink(LocalServer server, String look, String photo) {
        return "ymk://action_getShareLook/?version=12.0&guid=" + look + "&downloadurl="
                + Uri.encode(server.baseUrl() + "/files/content/" + look + ".zip") + "&imageURL=" + Uri.encode(photo);
    }

    private static String size(EditViewActivity editor) {
        return editor.getShownBitmap().getWidth() + "x" + editor.getShownBitmap().getHeight();
    }

    @Test
    public void linksNamingAPhotoOpenTheEditorOnIt_freshOrAfterAnotherWasEdited() throws Exception {
        LocalServer server = LocalServerSetup.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // A shared look's link on a photo of the user's own (its path), on a fresh install: the editor opens on it with
        // the look on.
        DeepLinkActivity link = openAfterConsent(shareLink(server, "look-shared-coral", EditFlowTest.photoFile(360, 480).getPath()));
        EditFlowTest.waitUntil(() -> shadowOf(link).peekNextStartedActivity() != null);
        EditViewActivity shared = EditFlowTest.openEditor(shadowOf(link).getNextStartedActivity());
        EditFlowTest.waitUntil(() -> shared.getLookSettings() != null && "look-shared-coral".equals(shared.getLookSettings().getLookGuid()));
        assertEquals("look-shared-coral", shared.getLookSettings().getLookGuid());
        assertEquals("360x480", size(shared));

        // After that edit, another app hands a photo (its content url) to pick_photo: the editor opens on it, as a new
        // photo with nothing to undo.
        byte[] handed = Files.readAllBytes(EditFlowTest.photoFile(300, 400).toPath());
        Uri uri = Uri.parse("content://gallery.elsewhere/photos/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(handed));
        EditViewActivity picked = openEditor("ymk://action/pickphoto?an_file_uri=" + Uri.encode(uri.toString()));
        assertEquals("300x400", size(picked));
        assertFalse(picked.findViewById(R.id.EditViewUndoBtn).isEnabled());
    }

    @Test
    public void aLookLinkToALookTheServerLacksSaysItNoLongerExistsOrThatTheNetworkIsOff() throws Exception {
        EditFlowTest.addPhoto(64, 640, 480);
        LocalServer server = LocalServerSetup.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        DeepLinkActivity link = openAfterConsent("ymk://trylooks?Guid=look-none");
        EditFlowTest.waitUntil(() -> shadowOf(link).peekNextStartedActivity() != null);
        EditFlowTest.pickPhotoIn(shadowOf(link).getNextStartedActivity(), 64);
        assertEquals(link.getString(R.string.common_error_item_does_not_exist), told());

        // a shared look's link whose zip is gone from the server: the editor opens on its photo and says the same
        alert().dismiss();
        EditViewActivity shared = openEditor(shareLink(server, "look-none", EditFlowTest.photoFile(360, 480).getPath()));
        assertEquals("360x480", size(shared));
        assertEquals(link.getString(R.string.common_error_item_does_not_exist), told());

        // the same link with the network off
        alert().dismiss();
        shadowOf((ConnectivityManager) link.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DeepLinkActivity again = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://trylooks?Guid=look-none"))).setup().get();
        EditFlowTest.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        EditFlowTest.pickPhotoIn(shadowOf(again).getNextStartedActivity(), 64);
        assertEquals(link.getString(R.string.network_not_available), told());
    }

    /** The text of the alert on screen, once one shows. */
    private static String told() throws InterruptedException {
        EditFlowTest.waitUntil(() -> alert() != null);
        return ((TextView) alert().findViewById(ViewIds.alertDialog_text)).getText().toString();
    }

    private static Dialog alert() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(ViewIds.alertDialog_text) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void unknownLinkShowsTheUnsupportedDialog() {
        DeepLinkActivity activity = openAfterConsent("ymk://no_such_page");
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof AlertDialog);
        assertEquals(activity.getString(R.string.feature_is_not_supported_coming_soon),
                ((TextView) shown.findViewById(ViewIds.alertDialog_text)).getText().toString());
    }
}
