package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Settings' country row on a French device (its own class: the country list is made once per
 * process in the device's language, and each test class runs in its own process).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class SettingsCountryFrenchDeviceTest {

    /** France is the new user's country; the United States and Germany are kept in English and German. */
    @Test
    public void countryRowStoresEachCountryInItsLanguage() throws Exception {
        assertEquals(Arrays.asList("France", "en_US", "en_US", "de_DE", "de_DE"),
                SettingsOpenTest.pickCountries(SettingsOpenTest.openSettingsAsNewUser(), "États-Unis", "Allemagne"));
    }
}
