package app.beauty.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils.FreeTrialFeature;

/**
 * The concealer's free trial as the cloud settings home fetches allow it (two free exports, from the
 * local server): each export counted lowers what is left, and once none is left the trial has
 * expired while the paywall still applies to the unpaid user, as it does to every premium feature.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialCountdownTest {

    @Test
    public void concealerTrialCountsDownToExpiry() throws Exception {
        LocalServer server = LocalServerSetup.start();
        // home asks for the cloud settings as it shows (the local server allows two free concealer exports)
        AppStart.home();
        for (int i = 0; i < 500 && CloudExportHelper.getConcealerExportValue() != 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(server.received("/service/V2/getCloudSettings").isEmpty());
        assertEquals(2, CloudExportHelper.getConcealerExportValue());
        // every premium feature's gate stays locked for the unpaid user
        for (boolean paywall : new boolean[] {ConcealerGate.shouldShowPaywall(), BlemishRemovalGate.shouldShowPaywall(),
                EyeBagGate.shouldShowPaywall(), LipPlumperGate.shouldShowPaywall(), PoreRemovalGate.shouldShowPaywall(),
                PriviLixGate.shouldShowPaywall(), RemovalGate.shouldShowPaywall(), ShineGate.shouldShowPaywall(),
                TeethWhitenerGate.shouldShowPaywall()}) {
            assertTrue(paywall);
        }

        assertEquals(2, ConcealerGate.getFreeTrialRemaining());
        assertFalse(ConcealerGate.isFreeTrialExpired());

        PremiumFeatureFreeTrialUtils.setUsedCount(FreeTrialFeature.CONCEALER, "1");
        assertEquals(1, ConcealerGate.getFreeTrialRemaining());
        assertFalse(ConcealerGate.isFreeTrialExpired());

        PremiumFeatureFreeTrialUtils.setUsedCount(FreeTrialFeature.CONCEALER, "2");
        assertEquals(0, ConcealerGate.getFreeTrialRemaining());
        assertTrue(ConcealerGate.isFreeTrialExpired());
    }
}
