package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;


import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.edit.EditFlowTest;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;

/** After a save in the editor the share page shows the saved photo, and a share target is sent that file. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePageTest {
    /** The camera shot's id, not the edit tests' one: the view engine keeps state per image id across tests. */
    private static final long SHOT_ID = -8L;

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <V> V await(Future<V> future) throws Exception {
        waitUntil(future::isDone);
        return future.get(1, TimeUnit.SECONDS);
    }

    private static SharePageLibrary sharePage() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SharePageLibrary) {
                return (SharePageLibrary) dialog;
            }
        }
        return null;
    }

    @Test
    public void savedPhotoShowsOnTheSharePage_andAShareTargetIsSentTheFile() throws Exception {
        // An app on the device that takes shared photos (WhatsApp).
        final ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(whatsApp);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(whatsApp, filter);

        // The user's photo, picked from home, opens in the editor.
        final EditViewActivity editor = EditFlowTest.openEditorOnShot(SHOT_ID);

        EditFlowTest.tap(editor.findViewById(R.id.saveButton));
        final File saved = new File(Exporter.getExportFolder());
        waitUntil(() -> sharePage() != null && sharePage().tipImage.getDrawable() != null);

        final SharePageLibrary page = sharePage();
        assertTrue(page.isShowing());
        // The nail and photo editor cards (neither app installed) show wordings, not their strings' names.
        assertEquals("Try nail looks on your own hands", ((android.widget.TextView) page.findViewById(R.id.sharePageYCNTitle)).getText().toString());
        assertEquals("Get the free nail art app to try nail colors and designs.", ((android.widget.TextView) page.findViewById(R.id.sharePageYCNDescription)).getText().toString());
        assertEquals("Get the free photo editor to retouch your photos.", ((android.widget.TextView) page.findViewById(R.id.sharePageYCPDescription)).getText().toString());
        final Bitmap shown = ((BitmapDrawable) page.tipImage.getDrawable()).getBitmap();
        // The saved 640x480 photo, scaled to the page: its shape and its colour.
        assertEquals(shown.getWidth() * 480 / 640, shown.getHeight(), 1);
        final int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertEquals(200, Color.red(pixel), 8);
        assertEquals(120, Color.green(pixel), 8);
        final String path = page.media.fileUri.getPath();
        assertEquals(saved, new File(path).getParentFile());

        // The first share button is the installed app's; the user taps it a moment later.
        final android.widget.TextView shareButton = page.findViewById(R.id.shareToApp1);
        assertEquals(android.view.View.VISIBLE, shareButton.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        EditFlowTest.tap(shareButton);
        final Intent sent = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(whatsApp, sent.getComponent());
        final Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        assertEquals(path, stream.getPath());

        // "More": the share sheet lists the same app, and a tap on it sends it the file.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        EditFlowTest.tap(page.findViewById(R.id.sharePageContinueEditing));
        waitUntil(() -> editor.getSupportFragmentManager().findFragmentByTag("ShareDialog") != null);
        final android.view.ViewGroup sheet = (android.view.ViewGroup) editor.getSupportFragmentManager().findFragmentByTag("ShareDialog").getView();
        final android.widget.ListView targets = (android.widget.ListView) sheet.getChildAt(sheet.getChildCount() - 1);
        waitUntil(() -> targets.getChildCount() > 0);
        assertEquals(1, targets.getAdapter().getCount());
        assertTrue(targets.getChildAt(0).isShown());
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        final Intent more = shadowOf(editor).getNextStartedActivity();
        assertEquals(whatsApp, more.getComponent());
        assertEquals(path, ((Uri) more.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        page.dismiss();
        waitUntil(() -> true);
    }
}
