/*
 * Hands out increasing positive ids persisted in the "PushIds" preferences, so numbering continues
 * across runs.
 */
package app.push;

import app.util.PreferencesWrapper;

public class PushIdGenerator {

    public static final PreferencesWrapper prefs = new PreferencesWrapper("PushIds");

    public static int nextId() {
        // With nothing stored, the first id is 1; after Integer.MAX_VALUE the sum turns negative
        // and the check below resets it.
        int lastId = prefs.getInt(Values.KEY_LAST_ID, 0);
        lastId += 1;
        // wrap around to 1 when the counter overflows
        if (lastId <= 0) {
            lastId = 1;
        }
        prefs.setInt(Values.KEY_LAST_ID, lastId);
        return lastId;
    }

    private interface Values {
        String KEY_LAST_ID = "KEY_LAST_ID";
    }
}
