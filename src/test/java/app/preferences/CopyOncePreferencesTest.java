/*
 * Checks that CopyOncePreferences, built from old, new and flag stores and a set of listed keys,
 * reads a listed key from the old store before copyIfNeeded. After the copy, listed keys are read
 * from and written to the new store and removed from the old one. A key that is not listed stays
 * only in the old store.
 */
package app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util.PreferencesWrapper;

import com.google.common.collect.ImmutableSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The startup preference move (SplashActivity's preferenceUpdaters): values read from the old
 * store until the copy, then from the new one; only the listed keys move, and the old copies go.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyOncePreferencesTest {

    @Test
    public void listedKeysMoveOnceAndReadsFollowThem() {
        PreferencesWrapper oldPrefs = new PreferencesWrapper("CopyOnceTest.old");
        PreferencesWrapper newPrefs = new PreferencesWrapper("CopyOnceTest.new");
        PreferencesWrapper flags = new PreferencesWrapper("CopyOnceTest.flags");
        oldPrefs.setString("campaign", "spring");
        oldPrefs.setLong("shown", 3L);
        oldPrefs.setString("other", "stays");

        CopyOncePreferences prefs = new CopyOncePreferences(new CopyOncePreferences.PreferencesBuilder()
                .setOldPreferences(oldPrefs).setNewPreferences(newPrefs).setCopyOnceFlagPreferences(flags)
                .setKeysForCopying(ImmutableSet.of("campaign", "shown")));
        // Before the copy, "campaign" exists only in the old store, so this value comes from
        // there.
        assertEquals("spring", prefs.getString("campaign", null));

        prefs.copyIfNeeded();
        // Read straight from newPrefs below, this shows that writes after the copy land in the new
        // store.
        prefs.setLong("shown", 4L);

        assertTrue(prefs.isCopied());
        assertEquals("spring", prefs.getString("campaign", null));
        assertEquals(4L, newPrefs.getLong("shown", 0));
        assertFalse(oldPrefs.contains("campaign"));
        // "other" is not in the key set, so it is neither copied nor removed.
        assertFalse(newPrefs.contains("other"));
        assertEquals("stays", oldPrefs.getString("other", null));
    }
}
