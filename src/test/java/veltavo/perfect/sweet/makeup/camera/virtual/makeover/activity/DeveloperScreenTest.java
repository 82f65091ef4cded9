package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertFalse;

import android.os.Looper;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Developer screen: it opens, and opening it turns no fake purchase on; the app stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreenTest {

    @Test
    public void developerScreenOpensWithFakePurchasesOff() {
        TestSettingActivity activity = Robolectric.buildActivity(TestSettingActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertFalse(TestConfigHelper.getInstance().isEnableIapFakePro());
        assertFalse(TestConfigHelper.getInstance().isEnableIapFakeSubscribe());
        assertFalse(IAPInfo.getInstance().checkPurchaseState());
    }
}
