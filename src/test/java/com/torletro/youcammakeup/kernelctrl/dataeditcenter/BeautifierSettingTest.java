/*
 * Sets three features on a BeautifierSetting, calls clearAll, and reads them back through its
 * configSetting mirror.
 */
package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A makeup setting cleared: its mirror, which an export writes out, holds none of the makeup. */
@RunWith(RobolectricTestRunner.class)
public class BeautifierSettingTest {

    @Test
    public void clearAll_dropsEveryMirroredFeature() {
        final BeautifierSetting setting = new BeautifierSetting();
        setting.setJawIntensity(30);
        setting.setTeethWhiteningConfig(true, 50);
        setting.setIsMouthOpenConfig(true);

        setting.clearAll();

        // A cleared intensity or whitening config reads as null, not as zero.
        assertNull(setting.configSetting.getJawIntensity());
        assertNull(setting.configSetting.getTeethWhiteningConfig());
        // The mouth-open flag reads as false once cleared.
        assertFalse(setting.configSetting.isMouthOpenConfig());
    }
}
