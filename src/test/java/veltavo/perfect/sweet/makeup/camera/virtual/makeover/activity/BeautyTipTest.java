package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import app.ui.GdprManager;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** Beauty tips: the makeup_tip link opens the tips, whose categories and films come from the server. */
@RunWith(RobolectricTestRunner.class)
public class BeautyTipTest {

    @Test
    public void makeupTipLinkListsTheTipFilmsOfTheFirstCategory() throws Exception {
        LocalServerSetup.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GdprManager.setAgreed(true);
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://makeup_tip"))).setup().get();
        Intent opened = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(BeautyTipCategoryActivity.class.getName(), opened.getComponent().getClassName());

        BeautyTipCategoryActivity tips = Robolectric.buildActivity(BeautyTipCategoryActivity.class, opened).setup().get();
        for (int i = 0; i < 30 && (tips.adapter == null || tips.adapter.getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }

        assertEquals(2, tips.categoryTabs.getChildCount());
        assertEquals("Natural looks", ((TextView) tips.categoryTabs.getChildAt(0)).getText().toString());
        assertEquals(2, tips.adapter.getCount());
        View card = tips.adapter.getView(0, null, tips.filmGrid);
        assertEquals("A natural everyday look in five minutes",
                ((TextView) card.findViewById(R.id.galtaRaGridItemDescription)).getText().toString());
        assertEquals(View.GONE, tips.retryView.getVisibility());
    }
}
