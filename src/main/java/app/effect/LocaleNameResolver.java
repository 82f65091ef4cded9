/*
 * Chooses a display name from a map keyed by product-specific language codes. LANGUAGE_CODES
 * translates a Java locale key into one or more of those codes. getLocalizedName tries the
 * effective locale's language_region key first, then the bare language, and then the "def" entry.
 */
package app.effect;

import androidx.annotation.Nullable;

import app.util.CollectionUtils;
import app.util.LocaleUtils2;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ListMultimap;

import java.util.Locale;
import java.util.Map;

/**
 * Resolves a locale specific name.
 */
public final class LocaleNameResolver {
    /**
     * The order within each key's list is the lookup order; for example, "pt_BR" tries "ptb"
     * before "ptr".
     */
    public static final ListMultimap<String, String> LANGUAGE_CODES =
            ImmutableListMultimap.<String, String>builder()
                    .put("zh_CN", "chs") // China
                    .putAll("pt_BR", "ptb", "ptr") // Brazil
                    .put("pt_PT", "ptg") // Portugal
                    .put("zh", "cht") // Chinese
                    .put("de", "deu") // German
                    .put("en", "enu") // English
                    .put("es", "esp") // Spanish
                    .put("fr", "fra") // French
                    .put("it", "ita") // Italian
                    .put("ja", "jpn") // Japanese
                    .put("ko", "kor") // Korean
                    .put("nl", "nld") // Dutch
                    .put("ru", "rus") // Russian

                    .put("in", "ind") // Indonesia
                    .putAll("ms", "msl", "mys") // Malaysia
                    .put("pt", "ptb") // Portuguese
                    .put("th", "tha") // Thailand
                    .putAll("tr", "trk", "tur") // Turkey
                    .put("fa", "fas") // Iran
                    .put("pl", "plk") // Poland
                    .build();

    public final Map<String, String> names;

    /**
     * Null keys and values are skipped, because Guava's ImmutableMap rejects nulls. A null map
     * yields an empty resolver.
     */
    public LocaleNameResolver(@Nullable Map<String, String> from) {
        ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        for (Map.Entry<String, String> entry : CollectionUtils.nullToEmptyMap(from).entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key != null && value != null) {
                builder.put(key, value);
            }
        }
        names = builder.build();
    }

    public String getLocalizedName() {
        // Example: a zh_TW locale builds "zh_TW", which has no entry in LANGUAGE_CODES, so that
        // step returns null. The lookup then falls back to "zh", which maps to "cht". A zh_CN
        // locale matches "chs" on the first step.
        Locale locale = LocaleUtils2.getEffectiveLocale();
        String lowerLanguage = locale.getLanguage();
        String region = locale.getCountry();
        String key1 = lowerLanguage + "_" + region; // look first for <language>_<region> keys
        String result;
        result = findNameForCode(key1);
        if (result != null) {
            return result;
        }
        String key2 = lowerLanguage;
        result = findNameForCode(key2);
        if (result != null) {
            return result;
        }
        return getDefaultName();
    }

    @Nullable
    public final String findNameForCode(String code) {
        for (String alternate : LANGUAGE_CODES.get(code)) {
            String result = names.get(alternate);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns null when the map has no "def" entry.
     */
    public String getDefaultName() {
        return names.get("def");
    }
}
