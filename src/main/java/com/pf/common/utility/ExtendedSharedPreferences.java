/*
 * Narrows the return types of SharedPreferences.edit() and of each Editor setter to
 * PreferencesEditor, so a chain such as edit().putInt(...).remove(...) keeps the extended type to
 * its end; apply and commit are inherited unchanged.
 */
package com.pf.common.utility;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

/**
 * SharedPreferences whose editor returns its own type from every chained call.
 */
public interface ExtendedSharedPreferences extends SharedPreferences {

    @Override
    PreferencesEditor edit();

    /**
     * Implementations must return a PreferencesEditor from every override below, or a chained call
     * falls back to the plain Editor type.
     */
    interface PreferencesEditor extends SharedPreferences.Editor {
        @Override
        PreferencesEditor putString(@NonNull String key, @Nullable String value);

        @Override
        PreferencesEditor putStringSet(@NonNull String key, @Nullable Set<String> values);

        @Override
        PreferencesEditor putInt(@NonNull String key, int value);

        @Override
        PreferencesEditor putLong(@NonNull String key, long value);

        @Override
        PreferencesEditor putFloat(@NonNull String key, float value);

        @Override
        PreferencesEditor putBoolean(@NonNull String key, boolean value);

        @Override
        PreferencesEditor remove(@NonNull String key);

        @Override
        PreferencesEditor clear();
    }
}
