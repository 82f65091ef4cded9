/*
 * Drives the feedback screens with Robolectric against the local test server. Each test reaches
 * the editor the way a user does, through settings and the FAQ page the server serves, then
 * submits and checks the requests the server recorded. The success test polls until the send
 * arrives. The two refusal tests check the dialog shown and that nothing reached the send
 * endpoint.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.torletro.beautycircle.controller.activity.EditFeedbackActivity;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.ids.ViewIds;
import localserver.LocalServer;
import localserver.Request;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Feedback: settings' FAQ/feedback row opens the FAQ page, whose feedback link opens the editor;
 * what is written there is sent to the app's server. An empty message is refused on the spot.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSendTest {
    /**
     * Kept per test so each test can ask the server which requests it received.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Set before any activity is built, so the screens below find external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = LocalServerSetup.start();
        // The app's init has answered (it names the FAQ page), as after the app's start.
        YMKNetworkAPI.getReady().get(10, TimeUnit.SECONDS);
    }

    /** Settings, the FAQ/feedback row, then the link the FAQ page (from the server) offers for feedback. */
    private static EditFeedbackActivity openEditorFromSettings() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.sendFeedbackBtn).performClick();
        Intent faq = shadowOf(settings).getNextStartedActivity();
        WebViewerExActivity faqPage = Robolectric.buildActivity(WebViewerExActivity.class, faq).setup().get();
        String page;
        // Robolectric's WebView renders nothing, so the URL it was last told to load is fetched
        // directly and read as UTF-8 to find the feedback link.
        try (InputStream in = new URL(shadowOf(faqPage.webView).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // This pattern only matches when the id attribute comes right before href; any other order
        // makes find fail at the next assertion.
        Matcher link = Pattern.compile("id=\"send-feedback\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(link.find());
        // The link is handed to the web view client as a tap would be, and the client is expected
        // to start the editor instead of loading the link.
        shadowOf(faqPage.webView).getWebViewClient().shouldOverrideUrlLoading(faqPage.webView, link.group(1));
        Intent editor = shadowOf(faqPage).getNextStartedActivity();
        assertEquals(EditFeedbackActivity.class.getName(), editor.getComponent().getClassName());
        return Robolectric.buildActivity(EditFeedbackActivity.class, editor).setup().get();
    }

    @Test
    public void feedbackWrittenInTheEditorArrivesAtTheServer() throws Exception {
        EditFeedbackActivity editor = openEditorFromSettings();
        editor.feedbackText.setText("The blush slider resets after saving");
        editor.feedbackEmail.setText("user@example.com");
        editor.findViewById(ViewIds.btn_agree_continue).performClick();

        // Up to 100 rounds of a 50 ms sleep plus a main-looper idle, about 5 seconds, give the
        // send time to finish off the main thread while queued main-thread work runs.
        List<Request> sent = server.received("/service/V2/sendFeedback");
        for (int i = 0; i < 100 && sent.isEmpty(); i++) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            sent = server.received("/service/V2/sendFeedback");
        }
        // Exactly one request is expected, so a repeated send also fails the test.
        assertEquals(1, sent.size());
        List<String> feedback = sent.get(0).params.get("feedback");
        assertEquals(1, feedback.size());
        assertTrue(feedback.get(0).contains("The blush slider resets after saving"));
    }

    @Test
    public void emptyMessageIsRefusedWithoutSending() throws Exception {
        EditFeedbackActivity editor = openEditorFromSettings();
        editor.feedbackEmail.setText("user@example.com");
        editor.findViewById(ViewIds.btn_agree_continue).performClick();

        // This dialog's text sits in the view with id alertDialog_text, not in the standard
        // message view that shows reads.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.bc_feedback_dialog_missing_description),
                ((TextView) shown.findViewById(ViewIds.alertDialog_text)).getText().toString());
        // Checked right after the click, with no waiting, because a refused message should never
        // reach the network.
        assertTrue(server.received("/service/V2/sendFeedback").isEmpty());
    }

    /** Six grainy photos picked in the editor are over the 5 MB the server takes: she is told so, and the page is hers again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tooLargeAttachmentsAreRefusedAndThePageIsFreedAgain() throws Exception {
        EditFeedbackActivity editor = openEditorFromSettings();
        editor.feedbackText.setText("The blush slider resets after saving");
        editor.feedbackEmail.setText("user@example.com");
        // The fixed seed makes the photos the same on every run. Random opaque colours barely
        // compress, so each PNG is near the raw 1280 × 1280 × 3 ≈ 4.9 MB, and six are far over the
        // limit.
        Random random = new Random(7);
        int[] pixels = new int[1280 * 1280];
        for (int i = 0; i < 6; i++) {
            for (int p = 0; p < pixels.length; p++) {
                // Alpha is forced to 0xff, and only the 24 colour bits are random.
                pixels[p] = 0xff000000 | random.nextInt(0x1000000);
            }
            File photo = File.createTempFile("screen", ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(pixels, 1280, 1280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            editor.findViewById(ViewIds.edit_feedback_image_btn).performClick();
            // The image button starts a picker. Its intent is answered as a successful pick
            // carrying this file's URI.
            shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(photo)));
        }
        editor.findViewById(ViewIds.btn_agree_continue).performClick();

        String tooLarge = editor.getString(R.string.bc_feedback_dialog_file_size_excceed);
        // Up to 600 rounds of 50 ms, about 30 seconds, since the size check runs while the
        // attachments are prepared.
        for (int i = 0; i < 600 && !shows(ShadowDialog.getLatestDialog(), tooLarge); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shows(ShadowDialog.getLatestDialog(), tooLarge));
        // One more idle lets queued main-thread work finish before the busy indicator is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.getSupport().isBusyIndicatorShowing());
        assertTrue(server.received("/service/V2/sendFeedback").isEmpty());
    }

    private static boolean shows(Dialog dialog, String message) {
        // Reads android.R.id.message, the standard alert message view. A null dialog or a missing
        // view gives false instead of throwing.
        TextView text = dialog != null ? dialog.findViewById(android.R.id.message) : null;
        return text != null && message.equals(text.getText().toString());
    }
}
