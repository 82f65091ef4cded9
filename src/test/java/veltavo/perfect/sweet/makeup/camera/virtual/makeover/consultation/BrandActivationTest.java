/*
 * Requests brand activation through ConsultationModeUnit against the local server and checks the
 * consultation preferences it leaves. blockingGet waits for the result, so the preferences are
 * read only after the request has finished.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;

/**
 * Activating a brand on this device against the local server (Factory.BrandActivationRequest ->
 * checkBrandActivation): a valid brand stores its licence date and unblocks; an unknown brand
 * fails with its own message and blocks further activation.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandActivationTest {
    /**
     * JUnit creates a new instance for each test method, so this field starts a server for every
     * test.
     */
    private final LocalServer server = LocalServerSetup.start();

    @Test
    public void validBrandStoresItsLicenceDate() {
        ConsultationModeUnit.requestBrandActivation("DEMO_STORE").blockingGet();

        // The expected value is the licence date the local server returns for this brand.
        assertEquals(4102444800000L, QuickLaunchPreferenceHelper.ConsultationPrefs.getExpiredDate());
        assertFalse(QuickLaunchPreferenceHelper.ConsultationPrefs.isBlockingActivation());
        assertTrue(QuickLaunchPreferenceHelper.ConsultationPrefs.isActivated());
    }

    @Test
    public void unknownBrandFailsAndBlocks() {
        // blockingGet rethrows the failure, so fail is reached only if activation of the unknown
        // brand succeeds.
        try {
            ConsultationModeUnit.requestBrandActivation("NO_SUCH_BRAND").blockingGet();
            fail("activation of an unknown brand went through");
        } catch (ConsultationModeUnit.BrandActivationFailedException e) {
            assertEquals("This brand ID was not found.", e.getMessage());
        }
        // Checked after the try block, so the blocking flag must be set once the failure has been
        // caught.
        assertTrue(QuickLaunchPreferenceHelper.ConsultationPrefs.isBlockingActivation());
    }
}
