/*
 * Checks that the referral service splits a referrer string into utm_source and utm_campaign, kept
 * as the initial source and id, and that a later push notification changes only the session
 * source.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.referral;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Referral: the install referrer is kept as where the app first came from, its source and campaign together. */
@RunWith(RobolectricTestRunner.class)
public class ReferralSourceTest {

    @Test
    public void referrerIsTheInitialSourceAndALaterPushChangesNoPartOfIt() {
        // onHandleWork is called directly on the created service, so the referrer is handled on
        // the test thread before the assertions.
        Robolectric.buildService(ReferralIntentService.class).create().get()
                .onHandleWork(new Intent().putExtra("referrer", "utm_source=partner_blog&utm_campaign=spring_looks"));
        assertEquals("partner_blog", FlurryEvent.getInitialSource());
        assertEquals("spring_looks", FlurryEvent.getInitialId());

        FlurryEvent.applyPushNotification("n-7");
        assertEquals("push_notification", FlurryEvent.getSessionSource());
        assertEquals("partner_blog", FlurryEvent.getInitialSource());
        assertEquals("spring_looks", FlurryEvent.getInitialId());
    }
}
