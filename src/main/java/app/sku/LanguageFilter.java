/*
 * Checks requested language codes against an allowed list, where an empty allowed list means no
 * restriction.
 */
package app.sku;

import androidx.annotation.NonNull;

import com.pf.common.gson.Gsonlizable;

import java.util.Collection;
import java.util.Collections;

import app.util.CollectionUtils;

@Gsonlizable
public final class LanguageFilter {
    private final Collection<String> languages;

    public LanguageFilter() {
        languages = Collections.emptyList();
    }

    /**
     * Returns true as soon as one given language is missing from the allowed list. Example:
     * allowed [en, fr] with [en, de] gives true at de. If either list is empty, the result is
     * false.
     */
    public boolean containsUnsupportedLanguage(@NonNull Collection<String> languages) {
        if (CollectionUtils.isEmpty(this.languages) || CollectionUtils.isEmpty(languages)) {
            return false;
        }
        for (String language : languages) {
            if (!this.languages.contains(language)) {
                return true;
            }
        }
        return false;
    }

    public Collection<String> getLanguages() {
        return languages;
    }

    public LanguageFilter(Collection<String> languages) {
        this.languages = languages;
    }
}
