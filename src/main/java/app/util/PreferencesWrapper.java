/*
 * A PrefsHelper bound to one SharedPreferences object chosen at construction; delegate() and
 * getDelegate() both return it. The constructors differ only in how that object is opened or
 * supplied.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.appinfo.PfCommons;
import com.pf.common.utility.AsyncSharedPreferences;
import com.pf.common.utility.DatabaseSharedPreferences;

public class PreferencesWrapper extends PrefsHelper {
    public final SharedPreferences preferences;

    /**
     * Opens through AsyncSharedPreferences.openDefault with private mode.
     */
    public PreferencesWrapper(String name) {
        this.preferences = AsyncSharedPreferences.openDefault(name, Context.MODE_PRIVATE);
    }

    public PreferencesWrapper(String name, int mode) {
        // Uses the application context for the given name and mode.
        this(PfCommons.getAppContext(), name, mode);
    }

    public PreferencesWrapper(Context context, String name, int mode) {
        this.preferences = AsyncSharedPreferences.open(context, name, mode);
    }

    public PreferencesWrapper(DatabaseSharedPreferences preferences) {
        // The given instance is stored as is, not reopened through AsyncSharedPreferences.
        this.preferences = preferences;
    }

    @Deprecated
    public PreferencesWrapper(Context context, String name) {
        // The context is ignored; this behaves as the name-only constructor.
        this(name);
    }

    @Override
    public Object delegate() {
        return getDelegate();
    }

    @Override
    public final SharedPreferences getDelegate() {
        return this.preferences;
    }
}
