package app.beauty.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvivel.model.Model;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils.FreeTrialFeature;

/**
 * The concealer's free trial as the cloud settings allow it (two free exports): each export
 * counted lowers what is left, and once none is left the trial has expired while the paywall
 * still applies to the unpaid user.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialCountdownTest {

    @Test
    public void concealerTrialCountsDownToExpiry() throws Exception {
        GetCloudSettingsResponse settings = Model.parseFromJSON(GetCloudSettingsResponse.class,
                "{\"status\":\"OK\",\"result\":[{\"id\":\"ymk_and_concealer_export\",\"payload\":\"{\\\"concealer_export\\\":2}\"}]}");
        CloudExportHelper.setCloudExport(settings);
        for (int i = 0; i < 200 && CloudExportHelper.getConcealerExportValue() != 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, CloudExportHelper.getConcealerExportValue());
        assertTrue(ConcealerGate.shouldShowPaywall());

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
