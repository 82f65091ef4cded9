/*
 * Wraps a SharedPreferences store that subclasses supply through getDelegate, forwards every
 * SharedPreferences call to it, and adds typed setters, batch removal, counters and
 * XorCodec-encoded string values. Every operation calls getDelegate again instead of caching its
 * result. The typed setters read the current value first and skip the write when the key already
 * holds an equal value, so an unchanged value causes no apply and no change-listener callback.
 * Writes made through apply are asynchronous, while the @WorkerThread methods use commit and
 * return whether the write succeeded.
 */
package app.util;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.common.collect.ForwardingObject;

import checks.Preconditions2;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public abstract class PrefsHelper extends ForwardingObject implements SharedPreferences {

    /**
     * This is the key given to XorCodec by setSecureString, getSecureString and renameSecureKey.
     */
    private static final String SECRET_KEY = "ExampleKey";

    public static String requireKey(final String key) {
        // Passes the key through Preconditions2.checkNotNull with this message and returns
        // whatever that call returns.
        return Preconditions2.checkNotNull(key, "key can't be null");
    }

    public abstract SharedPreferences getDelegate();

    /** True when the store opened and its values can be read. */
    public final boolean isValid() {
        try {
            // Any RuntimeException raised by getDelegate or getAll is reported as false;
            // getDelegate is called twice.
            return getDelegate() != null && getDelegate().getAll() != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public final boolean contains(final String key) {
        // contains, edit and getAll pass the key straight to the store without requireKey.
        return getDelegate().contains(key);
    }

    @Override
    public final SharedPreferences.Editor edit() {
        return getDelegate().edit();
    }

    @Override
    public final Map<String, ?> getAll() {
        return getDelegate().getAll();
    }

    @Override
    public final boolean getBoolean(@NonNull final String key, final boolean defValue) {
        // Each typed getter runs requireKey before it asks the store.
        return getDelegate().getBoolean(requireKey(key), defValue);
    }

    @Override
    public final float getFloat(@NonNull final String key, final float defValue) {
        return getDelegate().getFloat(requireKey(key), defValue);
    }

    @Override
    public final int getInt(@NonNull final String key, final int defValue) {
        return getDelegate().getInt(requireKey(key), defValue);
    }

    @Override
    public final long getLong(@NonNull final String key, final long defValue) {
        return getDelegate().getLong(requireKey(key), defValue);
    }

    @Override
    public final String getString(@NonNull final String key, @Nullable final String defValue) {
        return getDelegate().getString(requireKey(key), defValue);
    }

    public final void setBoolean(@NonNull final String key, final boolean value) {
        requireKey(key);
        // The contains check keeps the default from hiding an absent key. For example, with no
        // stored key, setBoolean(key, false) still writes false, while a stored true followed by
        // setBoolean(key, true) writes nothing.
        if (contains(key) && getBoolean(key, false) == value) {
            return;
        }
        edit().putBoolean(key, value).apply();
    }

    public final void setFloat(@NonNull final String key, final float value) {
        requireKey(key);
        // Floats are compared with ==, so NaN never equals itself and is always written again.
        if (contains(key) && getFloat(key, 0) == value) {
            return;
        }
        edit().putFloat(key, value).apply();
    }

    public final void setInt(@NonNull final String key, final int value) {
        requireKey(key);
        if (contains(key) && getInt(key, 0) == value) {
            return;
        }
        edit().putInt(key, value).apply();
    }

    public final void setLong(@NonNull final String key, final long value) {
        requireKey(key);
        if (contains(key) && getLong(key, 0) == value) {
            return;
        }
        edit().putLong(key, value).apply();
    }

    public final void setString(@NonNull final String key, @Nullable final String value) {
        requireKey(key);
        // The write is skipped when both values are null or the strings are equal. Android's store
        // treats putString with null as removing the key.
        if (contains(key)) {
            final String s = getString(key, null);
            if ((s == null && value == null) || (s != null && s.equals(value))) {
                return;
            }
        }
        edit().putString(key, value).apply();
    }


    @Override
    public final void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        getDelegate().registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public final void unregisterOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        getDelegate().unregisterOnSharedPreferenceChangeListener(listener);
    }

    public final void setSecureString(@NonNull final String key, @Nullable final String value) {
        setEncryptedString(key, value, SECRET_KEY);
    }

    public final String getSecureString(@NonNull final String key) {
        return getEncryptedString(key, SECRET_KEY);
    }

    public final void removeKey(final String key) {
        // Each call opens its own editor and applies it asynchronously.
        edit().remove(key).apply();
    }

    public final void removeKeys(final String key0, final String... keyN) {
        // key0 comes first and keyN follows, and all of them are removed through one editor.
        removeAll(Iterables2.prepend(key0, Arrays.asList(keyN)));
    }

    public final void removeAll(final Iterable<String> keys) {
        // Batching every removal into one editor gives a single apply, not one per key.
        final android.content.SharedPreferences.Editor editor = edit();
        for (final String k : keys) {
            editor.remove(k);
        }
        editor.apply();
    }

    @WorkerThread
    public final boolean removeAllNow(final Iterable<String> keys) {
        final android.content.SharedPreferences.Editor editor = edit();
        for (final String k : keys) {
            editor.remove(k);
        }
        // commit writes synchronously and returns whether the write reached storage, which is why
        // the method is marked @WorkerThread.
        return editor.commit();
    }

    @WorkerThread
    public final boolean clearAndCommit() {
        // Every key in the store is removed and the result is committed synchronously.
        return edit().clear().commit();
    }

    @Override
    public final Set<String> getStringSet(@NonNull final String key, @Nullable final Set<String> defValues) {
        final Set<String> ori = getDelegate().getStringSet(requireKey(key), defValues);
        // Callers get a read-only view, so they cannot change the set the store returned; a null
        // result stays null.
        return ori == null ? null : Collections.unmodifiableSet(ori);
    }

    @WorkerThread
    public final boolean commitEdits() {
        // Commits a new editor that holds no changes and returns commit's result.
        return edit().commit();
    }
    public final void setStringSet(
            @NonNull final String key, @Nullable final Set<String> values) {
        requireKey(key);
        if (contains(key)) {
            final Set<String> set = getStringSet(key, null);
            // Set.equals compares contents regardless of order, so a reordered set with the same
            // strings is not written.
            if ((set == null && values == null) || (set != null && set.equals(values))) {
                return;
            }
        }
        edit().putStringSet(key, values).apply();
    }


    public final void incrementInt(final String key, final int defValue) {
        // A missing key stores defValue + 1; for example, with default 0 the first call stores 1.
        // Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
        setInt(key, getInt(key, defValue) + 1);
    }

    public final void incrementLong(final String key, final long defValue) {
        setLong(key, getLong(key, defValue) + 1);
    }
    // start of secure prefs

    public final String getEncryptedString(@NonNull final String key, @NonNull final String secretKey) {
        // An absent key returns null without calling XorCodec.
        final String val = getString(key, null);
        return val == null ? null : XorCodec.decodeBase64Xor(val, secretKey);
    }

    public final void setEncryptedString(@NonNull final String key, @Nullable final String value, @NonNull final String secretKey) {
        // A null value stays null and is passed to setString, which removes the key, rather than
        // being encoded.
        setString(key, value == null ? null : XorCodec.encodeXorBase64(value, secretKey));
    }

    public final void renameSecureKey(@NonNull final String keyFrom, @NonNull final String keyTo) {
        renameKey(keyFrom, keyTo, SECRET_KEY);
    }

    /**
     * Runs only when keyFrom exists and keyTo does not. The value under keyFrom is read as stored,
     * with no decoding, and is then written encoded under keyTo with secretKey. keyFrom is removed
     * even when its value was null.
     */
    public final void renameKey(@NonNull final String keyFrom, @NonNull final String keyTo, @NonNull final String secretKey) {
        if (contains(keyFrom) && !contains(keyTo)) {
            final String s = getString(keyFrom, null);
            if (s != null) {
                setEncryptedString(keyTo, s, secretKey);
            }
            removeKey(keyFrom);
        }
    }

    /**
     * Still abstract, so a concrete subclass must supply getDelegate.
     */
    public static abstract class Impl extends PrefsHelper {
    }
}
