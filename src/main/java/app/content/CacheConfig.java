/*
 * Defines named caches that each hold one text value in preferences, with every CacheConfig
 * wrapping a PreferenceCache kept in its own preferences file and given a set of rule factories. A
 * Builder collects the factories, the constructor hands them to the PreferenceCache builder and
 * then reads the language and country rules back out of those factories so callers can test them
 * one at a time. The timed, daily, language and country rules each keep one preference entry
 * beside the value and compare it with the clock, the current locale name or the saved region. The
 * static fields are the configured caches. A separate store holds a one-time flag, and
 * CacheKeyCleaner lists older key names for bulk removal.
 */
package app.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.collect.ImmutableList;

import app.cache.PreferenceCache;
import app.cache.PreferenceCache.CacheRule;
import app.cache.PreferenceCache.RuleFactory;
import app.util.LocaleNames;
import app.util.PreferencesWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CacheConfig {

    /**
     * A preferences file apart from every PERIODIC_CACHE_ file; only the OLD_KEYS_REMOVED flag is
     * read or written through it.
     */
    public static final PreferencesWrapper oldKeyStore = new PreferencesWrapper("PeriodicCacheOldKey");

    /**
     * Owns the stored value and the rules built from the builder's factories; every read, write
     * and staleness test below goes through it.
     */
    public final PreferenceCache cache;
    /**
     * The country rule of this cache, or null when no CountryCheckFactory was added; set once by
     * applyCheckers.
     */
    public CountryCheck contyCheck;
    /**
     * The language rule; null only when the builder had no LanguageCheckFactory, which builder()
     * always adds but a direct new Builder does not.
     */
    public LanguageCheck languageCheck;

    /**
     * Every config here gets fresh factory objects, so the rule each factory remembers belongs to
     * that config alone; builder() has already added a language factory, so these carry a language
     * rule and a timed rule.
     */
    public static final CacheConfig launcherBanner = builder("PF_YMK_LAUNCHER_BANNER").addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig launcherBannerNext = builder("YMK_LAUNCHER_BANNER_NEXT").addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig consultationBanner = builder("PF_YMK_CONSULTATION_BANNER").addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig liveBanner = builder("YMK_LAUNCHER_LIVE_BANNER").addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig howToPostMapping = builder("BC_HOW_TO_POST_MAPPING_TO_LOOK").addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig promotionDefault = builder("GET_PROMOTION_TASK_DEFAULT").addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig promotionCostumeLooks = builder("GET_PROMOTION_TASK_COSTUME_LOOKS").addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig promotionNaturalLooks = builder("GET_PROMOTION_TASK_NATURAL_LOOKS").addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig skuStatusCache = builder("SKU_STATUS_CACHE").addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig skuGuidStatus = builder("SKU_GUID_STATUS").addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig adUnitList = builder("GET_AD_UNIT_LIST_TASK").addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig adUnitContent = builder("GET_AD_UNIT_CONTENT_TASK").addCheck(new TimedExpiryFactory()).build();
    /**
     * A timed rule whose age limit is read from quick-launch preferences at every staleness test,
     * so a change there takes effect without rebuilding the cache.
     */
    public static final CacheConfig nativeAd = builder("NATIVE_AD").addCheck(new RuleFactory() {
        @Override
        @NonNull
        public CacheRule create(@NonNull PreferencesWrapper preferences, @NonNull String key) {
            return new TimedExpiryCheck(preferences, key) {
                // Uses the configured hour limit when set, otherwise the default one day.
                @Override
                public boolean isStale() {
                    // Example: 6 hours gives 21,600,000 ms; 0 or a negative value falls back to
                    // 86,400,000 ms.
                    int hours = QuickLaunchPreferenceHelper.getNativeAdCacheHours();
                    return hours > 0 ? isOlderThan(TimeUnit.HOURS.toMillis(hours)) : super.isStale();
                }
            };
        }
    }).build();
    /**
     * Same object as nativeAd, so both names read and write one stored value and one set of rules.
     */
    public static final CacheConfig ads = nativeAd;
    public static final CacheConfig tutorialPostStatus = builder("TUTORIAL_POST_STATUS").addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig makeupStoreShoppingLinkStatus = builder("MAKEUP_STORE_SHOPPING_LINK_STATUS").addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig productPreview = builder("PRODUCT_PREVIEW").addCheck(new TimedExpiryFactory()).build();
    /**
     * Country is listed before time, so these caches carry language, country and timed rules in
     * that order.
     */
    public static final CacheConfig shopTheLook = builder("SHOP_THE_LOOK").addCheck(new CountryCheckFactory()).addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig inplaceMakeupCollectionNetworkCache = builder("INPLACE_MAKEUP_COLLECTION_NETWORK_CACHE").addCheck(new CountryCheckFactory()).addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig inplaceMakeupCollection = builder("INPLACE_MAKEUP_COLLECTION").addCheck(new CountryCheckFactory()).addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig inplaceMakeupCollectionMetadata = builder("INPLACE_MAKEUP_COLLECTION_METADATA").addCheck(new CountryCheckFactory()).addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig lipArtInplaceMakeupItemNetworkCache = builder("LIP_ART_INPLACE_MAKEUP_ITEM_NETWORK_CACHE").addCheck(new CountryCheckFactory()).addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig lipArtMakeupItemMetadata = builder("LIP_ART_MAKEUP_ITEM_METADATA").addCheck(new CountryCheckFactory()).addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig lipArtStoreMakeupItemMetadata = builder("LIP_ART_STORE_MAKEUP_ITEM_METADATA").addCheck(new CountryCheckFactory()).addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig topNMakeupCollection = builder("TOP_N_MAKEUP_COLLECTION").addCheck(new CountryCheckFactory()).addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig topNMakeupCollectionMetadata = builder("TOP_N_MAKEUP_COLLECTION_METADATA").addCheck(new CountryCheckFactory()).addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig ycsTile = builder("YCS_TILE").addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig iapCache = builder("IAP_CACHE").addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig bcPost = builder("BC_POST").addCheck(new TimedExpiryFactory()).build();
    /**
     * Built with new Builder rather than builder(), so this cache has only the daily rule:
     * languageCheck and contyCheck stay null and isCountryStale returns false.
     */
    public static final CacheConfig premiumCounter = new CacheConfig.Builder("YMK_PREMIUM_COUNTER").addCheck(new DailyExpiryFactory()).build();
    /**
     * builder() already added a language factory and another is listed here, so two language rules
     * are attached; applyCheckers keeps the later one in languageCheck.
     */
    public static final CacheConfig lookCategoryTree = builder("LOOK_CATEGORY_TREE").addCheck(new LanguageCheckFactory()).addCheck(new TimedExpiryFactory()).addCheck(new CountryCheckFactory()).build();
    public static final CacheConfig nftLookCategoryTree = builder("NFT_LOOK_CATEGORY_TREE").addCheck(new LanguageCheckFactory()).addCheck(new TimedExpiryFactory()).addCheck(new CountryCheckFactory()).build();
    public static final CacheConfig inplaceByCategoryMakeupCollection = builder("INPLACE_BY_CATEGORY_MAKEUP_COLLECTION").addCheck(new CountryCheckFactory()).addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig inplaceByCategoryMakeupCollectionMetadata = builder("INPLACE_BY_CATEGORY_MAKEUP_COLLECTION_METADATA").addCheck(new CountryCheckFactory()).addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig dauPromotionLocalNotification = builder("DAU_PROMOTION_LOCAL_NOTIFICATION").addCheck(new TimedExpiryFactory()).build();
    public static final CacheConfig launcherAdUnit = builder("LAUNCHER_AD_UNIT").addCheck(new TimedExpiryFactory()).addCheck(new CountryCheckFactory()).build();
    /**
     * Carries the same pair of language rules as lookCategoryTree, plus timed and country rules.
     */
    public static final CacheConfig ycvbCrossPromotionAdUnit = builder("YCVB_CROSS_PROMOTION_AD_UNIT").addCheck(new LanguageCheckFactory()).addCheck(new TimedExpiryFactory()).addCheck(new CountryCheckFactory()).build();
    public static final CacheConfig ymkNewLauncherLiveShow = builder("YMK_NEW_LAUNCHER_LIVE_SHOW").addCheck(new TimedExpiryFactory()).addCheck(new CountryCheckFactory()).build();
    public static final CacheConfig faceAgingApiKeyRaw = CacheConfig.builder("FACE_AGING_API_KEY_RAW").addCheck(new TimedExpiryFactory()).build();

    /**
     * Empties the cache, the same call that clear() and clearCache() make; no value is read in
     * here.
     */
    public void load() {
        cache.clear();
    }

    /** Drops the kept value, so the next read fetches again. */
    public void clear() {
        cache.clear();
    }

    public void clearCache() {
        cache.clear();
    }

    /** The kept value (JSON text), "" when none. */
    @NonNull
    public String getContent() {
        return cache.getValue();
    }

    public void save() {
        cache.commit();
    }

    /**
     * Tests the language rule alone, not the cache as a whole.
     */
    public boolean isLanguageStale() {
        return languageCheck.isStale();
    }

    /**
     * Without a country rule the country is never reported stale.
     */
    public boolean isCountryStale() {
        return contyCheck != null ? contyCheck.isStale() : false;
    }

    /**
     * Whole-cache test delegated to PreferenceCache.needsRefresh; the two methods above each cover
     * a single rule.
     */
    public boolean isExpired() {
        return cache.needsRefresh();
    }

    public void reset() {
        cache.markRefreshed();
    }

    /**
     * Stores newValue as the cached text, replacing what was there; nothing is deleted.
     */
    public void removeEntry(String newValue) {
        cache.setValue(newValue);
    }

    /**
     * Returns the stored value, the same text as getContent, not a key name.
     */
    @NonNull
    public String getCacheKey() {
        return cache.getValue();
    }

    /**
     * Serializes the array to JSON text and stores it; getJsonArray reads it back.
     */
    public void removeArray(JSONArray jSONArray) {
        cache.setValue(jSONArray.toString());
    }

    @Nullable
    public JSONArray getJsonArray() {
        // Nullable: JsonCache.parseArray decides the result when the stored text is empty or is
        // not an array.
        return JsonCache.parseArray(cache.getValue());
    }

    /**
     * Stores the object as JSON text in the same slot the array methods use, so the last write
     * wins whichever kind it was.
     */
    public void removeObject(JSONObject jSONObject) {
        cache.setValue(jSONObject.toString());
    }

    @Nullable
    public JSONObject getJsonObject() {
        return JsonCache.parseObject(cache.getValue());
    }

    /**
     * False until markOldKeysRemoved has run once, since the flag defaults to false.
     */
    public static boolean isOldKeysRemoved() {
        return oldKeyStore.getBoolean("OLD_KEYS_REMOVED", false);
    }

    public static void markOldKeysRemoved() {
        oldKeyStore.setBoolean("OLD_KEYS_REMOVED", true);
    }

    /**
     * Each cache gets its own preferences file named PERIODIC_CACHE_ plus the key, e.g.
     * PERIODIC_CACHE_YCS_TILE, so caches with different keys keep separate entries.
     */
    public CacheConfig(CacheConfig.Builder builder) {
        PreferenceCache.Builder cacheBuilder = new PreferenceCache.Builder(
                new PreferencesWrapper("PERIODIC_CACHE_" + builder.cacheKey),
                builder.cacheKey
        );

        // Factories go to the cache builder in the order they were added, with builder()'s
        // language factory first.
        Iterator<RuleFactory> iterator = builder.checks.iterator();
        while (iterator.hasNext()) {
            cacheBuilder.addRule(iterator.next());
        }
        cache = cacheBuilder.build();
        // Runs after build() because a factory's instance field is filled only by its create()
        // call; a factory whose create() has not run leaves null behind.
        applyCheckers(builder);
    }

    /**
     * Walks the factories in order; with two factories of one kind, the later one's rule wins.
     * Timed and daily factories are ignored here.
     */
    public final void applyCheckers(CacheConfig.Builder builder) {
        for (RuleFactory rule : builder.checks) {
            if (rule instanceof LanguageCheckFactory) {
                languageCheck = ((LanguageCheckFactory) rule).getInstance();
            } else if (rule instanceof CountryCheckFactory) {
                contyCheck = ((CountryCheckFactory) rule).getInstance();
            }
        }
    }

    /**
     * Starts a builder that already holds a language factory, so every cache made this way carries
     * a language rule.
     */
    public static Builder builder(String key) {
        return new Builder(key).addCheck(new LanguageCheckFactory());
    }

    public static final class Builder {
        public final String cacheKey;
        /**
         * Rule factories in insertion order; several of one kind are all kept.
         */
        public final Collection<RuleFactory> checks = new ArrayList<>();

        public Builder(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        public CacheConfig.Builder addCheck(@NonNull RuleFactory check) {
            checks.add(check);
            return this;
        }

        public CacheConfig build() {
            return new CacheConfig(this);
        }
    }

    /**
     * Remembers the last rule it created so CacheConfig can reach the concrete rule after the
     * cache builder has made it; volatile so a rule set on one thread is seen by readers on
     * another.
     */
    public abstract static class CheckFactory<T extends CacheRule> implements RuleFactory {
        public volatile T instance;

        public CheckFactory() {
        }

        @NonNull
        public abstract T createRule(@NonNull PreferencesWrapper preferences, @NonNull String key);

        @Override
        @NonNull
        public final T create(@NonNull PreferencesWrapper preferences, @NonNull String key) {
            // Assigns and returns in one step; a second create() replaces the remembered rule.
            return (instance = createRule(preferences, key));
        }

        public T getInstance() {
            return instance;
        }
    }

    public static final class TimedExpiryFactory extends CheckFactory<TimedExpiryCheck> {
        public TimedExpiryFactory() {
        }

        @Override
        @NonNull
        public TimedExpiryCheck createRule(@NonNull PreferencesWrapper preferences, @NonNull String key) {
            return new TimedExpiryCheck(preferences, key);
        }
    }

    public static final class DailyExpiryFactory extends CheckFactory<DailyExpiryCheck> {
        public DailyExpiryFactory() {
        }

        @Override
        @NonNull
        public DailyExpiryCheck createRule(@NonNull PreferencesWrapper preferences, @NonNull String key) {
            return new DailyExpiryCheck(preferences, key);
        }
    }

    public static final class LanguageCheckFactory extends CheckFactory<LanguageCheck> {
        public LanguageCheckFactory() {
        }

        @Override
        @NonNull
        public LanguageCheck createRule(@NonNull PreferencesWrapper preferences, @NonNull String key) {
            return new LanguageCheck(preferences, key);
        }
    }

    public static final class CountryCheckFactory extends CheckFactory<CountryCheck> {
        public CountryCheckFactory() {
        }

        @Override
        @NonNull
        public CountryCheck createRule(@NonNull PreferencesWrapper preferences, @NonNull String key) {
            return new CountryCheck(preferences, key);
        }
    }

    /**
     * Stale once the saved update falls on an earlier local calendar day than now, however few
     * hours have passed.
     */
    public static class DailyExpiryCheck extends CacheRule {
        @Override
        public boolean isStale() {
            // An unset timestamp reads as epoch time 0, far in the past, so a never-updated cache
            // is stale.
            Date cacheDay = startOfDay(preferences.getLong(key, 0L));
            Date today = startOfDay(System.currentTimeMillis());
            // Example: saved at 23:50 yesterday and checked at 00:05 today, the days differ, so it
            // is stale after fifteen minutes; saved at 00:05 and checked at 23:50 the same day, it
            // stays fresh.
            return cacheDay.getTime() < today.getTime();
        }

        // Midnight of the given day, truncated to whole seconds.
        public final Date startOfDay(long time) {
            // The deprecated Date getters and setters work in the device's local time zone, so a
            // day here runs from local midnight.
            Date date = new Date(time);
            // Starts from the current time and overwrites year, month and day, so only the
            // milliseconds of now survive until the last line drops them.
            Date startTime = new Date();
            startTime.setYear(date.getYear());
            startTime.setMonth(date.getMonth());
            startTime.setDate(date.getDate());
            startTime.setHours(0);
            startTime.setMinutes(0);
            startTime.setSeconds(0);
            // Subtracting getTime() % 1000 clears those leftover milliseconds, e.g. 123 ms past
            // midnight becomes exact midnight.
            return new Date(startTime.getTime() - startTime.getTime() % 1000);
        }

        public DailyExpiryCheck(PreferencesWrapper preferences, String baseKey) {
            // Stores under the base key plus _TIMESTAMP, the same entry name TimedExpiryCheck
            // uses.
            super(preferences, baseKey + "_TIMESTAMP");
        }

        @Override
        public void markUpdated() {
            preferences.setLong(key, System.currentTimeMillis());
        }
    }

    public static class TimedExpiryCheck extends CacheRule {
        /**
         * 86,400,000 ms, the default age limit.
         */
        public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1L);

        public TimedExpiryCheck(PreferencesWrapper preferences, String baseKey) {
            super(preferences, baseKey + "_TIMESTAMP");
        }

        /**
         * Compares age strictly: with a one-day limit, an age of exactly 86,400,000 ms is still
         * fresh and 86,400,001 ms is stale.
         */
        public final boolean isOlderThan(long maxAge) {
            // An unset stamp reads as 0, so the age equals the current epoch time and any
            // realistic limit reports stale.
            long lastUpdateStamp = preferences.getLong(key, 0L);
            long now = System.currentTimeMillis();
            return now - lastUpdateStamp > maxAge;
        }

        @Override
        public boolean isStale() {
            return isOlderThan(ONE_DAY_MILLIS);
        }

        @Override
        public void markUpdated() {
            preferences.setLong(key, System.currentTimeMillis());
        }
    }

    public static final class LanguageCheck extends CacheRule {
        public LanguageCheck(PreferencesWrapper preferences, String baseKey) {
            // Saved under the base key plus _LANGUAGE.
            super(preferences, baseKey + "_LANGUAGE");
        }

        @Override
        public boolean isStale() {
            String oldLanguage = preferences.getString(key, "");
            String currLanguage = LocaleNames.getCurrentLocaleName();
            // Names differing only in letter case count as equal; any other difference from the
            // saved name makes the rule stale.
            return !(currLanguage.equalsIgnoreCase(oldLanguage));
        }

        @Override
        public void markUpdated() {
            preferences.setString(key, LocaleNames.getCurrentLocaleName());
        }
    }

    public static final class CountryCheck extends CacheRule {
        public CountryCheck(PreferencesWrapper preferences, String baseKey) {
            super(preferences, baseKey + "_COUNTRY");
        }

        @Override
        public boolean isStale() {
            String oldValue = preferences.getString(key, "");
            String currValue = LocaleHelper.getSavedRegion();
            // Compared case-insensitively with the region LocaleHelper holds now, so changing the
            // saved region makes every country-checked cache stale.
            return !(currValue.equalsIgnoreCase(oldValue));
        }

        @Override
        public void markUpdated() {
            preferences.setString(key, LocaleHelper.getSavedRegion());
        }
    }

    /**
     * Lists preference names in a different pattern from the _TIMESTAMP, _LANGUAGE and _COUNTRY
     * entries the rules above write, and removes them from PreferenceHelper's store.
     */
    public static final class CacheKeyCleaner {
        @WorkerThread
        public static void clearCacheKeys() {
            PreferenceHelper.getPreferences().removeAllNow(getCacheKeys());
        }

        public static Iterable<String> getCacheKeys() {
            // 19 base keys, some of which, such as FULL_TREE, match none of the configs above.
            List<String> baseKeys = ImmutableList.<String>of(
                    "PF_YMK_LAUNCHER_BANNER", "PF_YMK_CONSULTATION_BANNER", "BC_HOW_TO_POST_MAPPING_TO_LOOK", "GetPromotionTaskDefault",
                    "GetPromotionTaskCostume_Looks", "GetPromotionTaskNatural_Looks", "SKU_STATUS_CACHE", "GetStatus", "GetADUnitListTask",
                    "GetADUnitContentTask", "FULL_TREE", "EDIT_TREE", "LIVE_TREE", "NATIVE_AD", "TUTORIAL_POST_STATUS", "MAKEUP_STORE_SHOPPING_LINK_STATUS", "PRODUCT_PREVIEW",
                    "SHOP_THE_LOOK", "YCS_TILE"
            );

            ImmutableList.Builder<String> keyBuilder = ImmutableList.builder();

            // Each base key yields four names, e.g. YCS_TILE gives "CacheUtils YCS_TILE",
            // YCS_TILE_LAST_QUERY_TIME, YCS_TILE_LAST_QUERY_LANGUAGE and
            // YCS_TILE_LAST_QUERY_COUNTRY, so 19 keys give 76 names.
            for (String baseKey: baseKeys) {
                keyBuilder.add("CacheUtils " + baseKey);
                keyBuilder.add(baseKey + "_LAST_QUERY_TIME");
                keyBuilder.add(baseKey + "_LAST_QUERY_LANGUAGE");
                keyBuilder.add(baseKey + "_LAST_QUERY_COUNTRY");
            }
            return keyBuilder.build();
        }
    }
}
