package com.torletro.youcammakeup.kernelctrl.preference;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The quick-launch store asked whether it is empty while it holds a key. */
@RunWith(RobolectricTestRunner.class)
public class QuickLaunchPreferenceHelperTest {

    @Test
    public void storeHoldingAKey_isNotEmpty() {
        QuickLaunchPreferenceHelper.putString("TEST_KEY", "value");

        assertFalse(QuickLaunchPreferenceHelper.isStoreEmpty());
    }
}
