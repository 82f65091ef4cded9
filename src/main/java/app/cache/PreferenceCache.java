/*
 * Stores one string value under a primary key in a PreferencesWrapper and decides when it must be
 * reloaded, using a list of CacheRule objects. Each rule keeps its own bookkeeping entry under a
 * key derived from the primary key. A Builder collects the rules, which become fixed in an
 * immutable list when the cache is built. setValue writes the value and then has every rule record
 * the current state, and needsRefresh asks each rule whether that state has changed since.
 */
package app.cache;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.concurrent.TimeUnit;

import checks.Preconditions2;
import app.util.LocaleUtils2;
import app.util.PreferencesWrapper;

public final class PreferenceCache {

    public final PreferencesWrapper preferences;
    public final String key;
    public final List<CacheRule> rules;

    public PreferenceCache(Builder builder) {
        this.preferences = builder.preferences;
        this.key = builder.key;
        // build() snapshots the rules added so far, so rules added to the same Builder afterwards
        // do not change this cache.
        this.rules = builder.rules.build();
    }

    /**
     * Removes the primary entry and each rule's suffixed entry, so after clear a TimestampRule
     * reads 0 and a LanguageRule reads an empty tag, and both report stale.
     */
    public void clear() {
        preferences.removeKey(key);
        for (CacheRule rule: rules) {
            rule.clear();
        }
    }

    /**
     * clearAndCommit is invoked once here on the cache's wrapper, and then once more by each rule
     * on the wrapper that rule holds.
     */
    public void commit() {
        preferences.clearAndCommit();
        for (CacheRule rule: rules) {
            rule.commit();
        }
    }

    /**
     * Returns true as soon as any rule is stale; with no rules the result is always false, so such
     * a cache never asks for a refresh.
     */
    public boolean needsRefresh() {
        for (CacheRule rule: rules) {
            if (rule.isStale()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the empty string when nothing is stored under the key.
     */
    public String getValue() {
        return preferences.getString(key, "");
    }

    /**
     * Marking after the write keeps the rule entries in step with the value; setString alone would
     * leave the old timestamp and locale in place.
     */
    public void setValue(String value) {
        preferences.setString(key, value);
        markRefreshed();
    }

    public void markRefreshed() {
        for (CacheRule rule: rules) {
            rule.markUpdated();
        }
    }

    public interface RuleFactory {

        @NonNull
        CacheRule create(@NonNull PreferencesWrapper preferences, @NonNull String primaryKey);
    }

    /**
     * Every rule it creates gets the builder's wrapper and primary key, so two rules of the same
     * kind share one suffixed entry.
     */
    public static final class Builder {

        public final ImmutableList.Builder<CacheRule> rules = ImmutableList.builder();
        public final PreferencesWrapper preferences;
        public final String key;

        public Builder(@NonNull PreferencesWrapper preferences, @NonNull String primaryKey) {
            this.preferences = Preconditions2.checkNotNull(preferences, "preferences can't be null");
            this.key = Preconditions2.checkNotNull(primaryKey, "primaryKey can't be null");
        }

        public Builder addRule(@NonNull RuleFactory factory) {
            rules.add(factory.create(preferences, key));
            return this;
        }

        public Builder withLanguage() {
            rules.add(new LanguageRule(preferences, key));
            return this;
        }

        /**
         * Adding two max ages makes both rules read and write the same _TIMESTAMP entry, so the
         * smaller limit decides staleness.
         */
        public Builder withMaxAge(long millis) {
            rules.add(new TimestampRule(preferences, key, millis));
            return this;
        }

        /**
         * Converts with TimeUnit.toMillis, e.g. (2, HOURS) gives 7200000; durations too large for
         * a long saturate at Long.MAX_VALUE.
         */
        public Builder withMaxAge(long duration, TimeUnit unit) {
            return withMaxAge(unit.toMillis(duration));
        }

        public PreferenceCache build() {
            return new PreferenceCache(this);
        }
    }

    /**
     * Base for rules; subclasses pass a key derived from the primary key so their entry sits
     * beside the cached value, and the final clear and commit act only on that key and wrapper.
     */
    public abstract static class CacheRule {

        public final PreferencesWrapper preferences;
        public final String key;

        public CacheRule(PreferencesWrapper preferences, String key) {
            this.preferences = preferences;
            this.key = key;
        }

        public abstract boolean isStale();

        public abstract void markUpdated();

        public final void clear() {
            preferences.removeKey(key);
        }

        public final void commit() {
            preferences.clearAndCommit();
        }
    }

    public static final class LanguageRule extends CacheRule {

        public LanguageRule(PreferencesWrapper preferences, String primaryKey) {
            super(preferences, primaryKey + "_LANGUAGE");
        }

        @Override
        public boolean isStale() {
            // A missing entry reads as the empty string, which no non-empty default tag matches,
            // so a rule that was never marked is stale; the comparison ignores case.
            String cachedLocaleTag = preferences.getString(key, "");
            String defaultLocaleTag = LocaleUtils2.getDefaultLocaleTag();
            return !defaultLocaleTag.equalsIgnoreCase(cachedLocaleTag);
        }

        @Override
        public void markUpdated() {
            preferences.setString(key, LocaleUtils2.getDefaultLocaleTag());
        }
    }

    public static final class TimestampRule extends CacheRule {

        public final long maxAgeMillis;

        public TimestampRule(PreferencesWrapper preferences, String primaryKey, long maxAgeMillis) {
            super(preferences, primaryKey + "_TIMESTAMP");
            this.maxAgeMillis = maxAgeMillis;
        }

        @Override
        public boolean isStale() {
            long cachedTime = preferences.getLong(key, 0L);
            // A missing entry reads as 0, which is stale for any realistic limit, and Math.abs
            // also counts a timestamp in the future as aged. Example: with maxAgeMillis 60000 and
            // a stamp written 90000 ms ago, 90000 > 60000, so the rule is stale.
            return Math.abs(System.currentTimeMillis() - cachedTime) > maxAgeMillis;
        }

        @Override
        public void markUpdated() {
            preferences.setLong(key, System.currentTimeMillis());
        }
    }
}
