/*
 * Checks that resuming a screen in consultation mode opens the brand's expired page only once the
 * licence date has passed. The @Before step stores a one-brand setting cache, switches the mode
 * on, writes a saved expired page to disk and records its path. Each test then sets the expiry
 * date one day either side of now and resumes a web viewer. The @After step wipes the preferences
 * and the in-memory brand settings, because both would otherwise carry into later tests.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ExpiredWebViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.WebViewerExActivity;

/**
 * The in-store consultation licence check every screen makes on resume
 * (BaseFragmentActivity.Support.checkConsultationExpired): past the brand's licence date the
 * brand's expired page opens, and back does not leave it; before it, nothing opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultationExpiryTest {

    @Before
    public void brandWithSavedExpiredPage() throws Exception {
        // The cached brand setting is a brand list holding the single brand OLD_STORE, saved as
        // JSON before the in-memory settings are cleared.
        JSONObject setting = new JSONObject().put("brandList",
                new JSONArray().put(new JSONObject().put("brandId", "OLD_STORE")));
        QuickLaunchPreferenceHelper.ConsultationPrefs.saveBrandSettingJsonCache(setting);
        ConsultationModeUnit.clearBrandSettings();
        ConsultationModeUnit.setEnabled(true);
        // The page is written into the expired-page downloader's own directory; mkdirs creates the
        // directory if it does not exist yet, since Files.write does not create parents.
        File page = ConsultationWebPages.getExpiredBrandPageDownloader().getDirectory();
        page.mkdirs();
        File index = new File(page, "index.html");
        Files.write(index.toPath(), "<h1>expired</h1>".getBytes(StandardCharsets.UTF_8));
        // Recording the file's path marks the expired page as downloaded for the check.
        QuickLaunchPreferenceHelper.ConsultationPrefs.setExpiredBrandPage(index.getPath());
    }

    /** The brand and its settings are kept in memory for the process: the next test starts without them. */
    @After
    public void leaveTheMode() {
        // This also drops the expiry date and page path that each test sets, not only the values
        // from @Before.
        QuickLaunchPreferenceHelper.clearAll();
        ConsultationModeUnit.clearBrandSettings();
    }

    /**
     * setup() takes the viewer through create, start and resume, so the resume check has run by
     * the time the first activity it started is read; the result is null when it started none.
     */
    private Intent nextScreenAfterResume() {
        // about:blank gives the viewer a page to load that needs no network.
        Intent open = new Intent().putExtra("RedirectUrl", "about:blank");
        WebViewerExActivity screen = Robolectric.buildActivity(WebViewerExActivity.class, open).setup().get();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void pastTheLicenceDateTheExpiredPageOpens() {
        // One day before now, so the licence date has already passed.
        QuickLaunchPreferenceHelper.ConsultationPrefs.setExpiredDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));

        Intent next = nextScreenAfterResume();

        assertEquals(ExpiredWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ConsultationWebPages.getExpiredBrandPageUrl(), next.getStringExtra("RedirectUrl"));
        // the expired page holds the kiosk: back does not leave it
        ExpiredWebViewActivity expired = Robolectric.buildActivity(ExpiredWebViewActivity.class, next).setup().get();
        // Idling the main looper lets the page load posted during setup run before the web view's
        // last loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConsultationWebPages.getExpiredBrandPageUrl(), shadowOf(expired.webView).getLastLoadedUrl());
        expired.handleBackPress();
        // A finishing activity would mean back left the expired page.
        assertFalse(expired.isFinishing());
    }

    @Test
    public void beforeTheLicenceDateNothingOpens() {
        // One day after now, so the licence is still valid and the check should start nothing.
        QuickLaunchPreferenceHelper.ConsultationPrefs.setExpiredDate(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));

        assertNull(nextScreenAfterResume());
    }
}
