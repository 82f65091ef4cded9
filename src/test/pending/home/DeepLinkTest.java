package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Deep links: a link opens the screen it names; a link the app doesn't know takes the error path. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void launcherLinkOpensTheHomeScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://launcher"));
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void unknownLinkShowsTheUnsupportedDialog() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://no_such_page"));
        Robolectric.buildActivity(DeepLinkActivity.class, link).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
