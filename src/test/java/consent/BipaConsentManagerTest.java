/*
 * Sets the default Locale to choose the region, then calls BipaConsentManager.showConsentIfNeeded
 * on a plain activity and records each listener callback in order. The agreed flag outlives
 * manager instances, so setUp resets it before every test, and a fresh manager sees an earlier
 * agreement. The dialog is shown through the main looper, which is drained before the latest
 * dialog is read.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The BIPA consent step the face-scanning cameras run before they open (skin care, acne, aging,
 * AI advisor, AI detection, shade finder, barcode): in a regulated region nothing goes on until
 * the user agrees, cancelling leaves it required, and once agreed it is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class BipaConsentManagerTest {
    /**
     * Captured at construction so restoreLocale can put back the default that the tests change.
     */
    private final Locale saved = Locale.getDefault();
    /**
     * Holds listener callbacks in arrival order; the tests compare the whole list.
     */
    private final List<String> calls = new ArrayList<>();
    private final ConsentListener listener = new ConsentListener() {
        @Override public void onSkipped() { calls.add("skipped"); }
        @Override public void onCancel() { calls.add("cancel"); }
        @Override public void onAgree() { calls.add("agree"); }
        @Override public void onShow() { calls.add("show"); }
        @Override public void onOpenPrivacyPolicy(String title, String uri) { calls.add("policy " + uri); }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resetting through a throwaway instance works because the agreed state is not held per
        // instance, as the later fresh-manager checks show.
        new BipaConsentManager().setAgreed(false);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    /**
     * Drains the main looper first so a dialog posted there is showing before it is looked up.
     */
    private Dialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void inARegulatedRegionTheScanWaitsUntilTheUserAgrees() {
        Locale.setDefault(Locale.US);
        BipaConsentManager manager = new BipaConsentManager();
        manager.showConsentIfNeeded(activity, listener);
        Dialog dialog = shownDialog();
        assertTrue(dialog.isShowing());
        assertEquals(List.of("show"), calls);

        dialog.findViewById(R.id.cancel_btn).performClick();
        // Drains the looper so the dismissal from the click has run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("show", "cancel"), calls);
        // Cancelling reports cancel without recording agreement, so shouldShow stays true.
        assertTrue("cancelling leaves consent required", manager.shouldShow());

        manager.showConsentIfNeeded(activity, listener);
        Dialog again = shownDialog();
        again.findViewById(R.id.agree_btn).performClick();
        // The agree callback is recorded straight from the click, with no looper drain needed.
        assertEquals(List.of("show", "cancel", "show", "agree"), calls);

        // A later scan goes straight on.
        new BipaConsentManager().showConsentIfNeeded(activity, listener);
        assertEquals("skipped", calls.get(calls.size() - 1));
        assertFalse(new BipaConsentManager().shouldShow());
    }

    @Test
    public void outsideTheRegulatedRegionsNoConsentIsAsked() {
        // France is outside the regulated regions, so the listener hears only skipped, with no
        // show.
        Locale.setDefault(Locale.FRANCE);
        new BipaConsentManager().showConsentIfNeeded(activity, listener);
        assertEquals(List.of("skipped"), calls);

        // With a zh-HK locale, a new manager reports consent as required.
        Locale.setDefault(new Locale("zh", "HK"));
        assertTrue(new BipaConsentManager().shouldShow());
    }
}
