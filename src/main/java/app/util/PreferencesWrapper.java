package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.appinfo.PfCommons;
import com.pf.common.utility.AsyncSharedPreferences;
import com.pf.common.utility.DatabaseSharedPreferences;

public class PreferencesWrapper extends PrefsHelper {
    public final SharedPreferences preferences;

    public PreferencesWrapper(String str) {
        this.preferences = AsyncSharedPreferences.openDefault(str, Context.MODE_PRIVATE);
    }

    public PreferencesWrapper(String name, int mode) {
        this(PfCommons.getAppContext(), name, mode);
    }

    public PreferencesWrapper(Context context, String name, int mode) {
        this.preferences = AsyncSharedPreferences.open(context, name, mode);
    }

    public PreferencesWrapper(DatabaseSharedPreferences preferences2) {
        this.preferences = preferences2;
    }

    /**
     * The context is ignored, so this behaves like the single-argument constructor.
     */
    @Deprecated
    public PreferencesWrapper(Context context, String name) {
        this(name);
    }

    /**
     * Returns the same preferences instance given or opened at construction.
     */
    @Override
    public Object delegate() {
        return getDelegate();
    }

    @Override
    public final SharedPreferences getDelegate() {
        return this.preferences;
    }
}
