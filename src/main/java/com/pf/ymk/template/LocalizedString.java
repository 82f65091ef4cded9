/*
 * Holds one text in several languages, keyed by locale enum names plus "def" for the default. It
 * loads that text from JSON or from an XML element, looks it up for a locale with fallbacks, and
 * writes it back to JSON. The values map never stores empty text: putting null or "" removes the
 * key, so a missing translation reads as null and getForLocale falls through to its next choice.
 */
package com.pf.ymk.template;

import android.text.TextUtils;

import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.util.LocaleUtils2;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class LocalizedString {
    /**
     * Maps lookup keys to enum names; the names serve both as the JSON keys or XML tags that are
     * read and as the keys in values.
     */
    public static final Map<String, String> LOCALE_NAMES = buildLocaleNames();
    public final Map<String, String> values = new HashMap<String, String>() {
        @SuppressWarnings("NullableProblems")
        @Override
        public String put(String key, String value) {
            if (TextUtils.isEmpty(value)) {
                return remove(key);
            } else {
                return super.put(key, value);
            }
        }
    };

    public LocalizedString() {
    }

    public LocalizedString(Node node) {
        fromNode(node);
    }

    public LocalizedString(String json) {
        if (!TextUtils.isEmpty(json)) {
            fromJson(json);
        }
    }

    public static Map<String, String> buildLocaleNames() {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, TemplateConsts.LocaleEnum> e : TemplateConsts.LocaleEnum.LOCALE_BY_KEY.entrySet()) {
            map.put(e.getKey(), e.getValue().name());
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Trimmed value of the first child of the first node, or "" when either is missing; values.put
     * then drops that empty result.
     */
    public static String textOf(NodeList nodes) {
        if (hasItem(nodes, 0)) {
            NodeList textNodes = nodes.item(0).getChildNodes();
            if (hasItem(textNodes, 0)) {
                return textNodes.item(0).getNodeValue().trim(); //string of node
            }
        }
        return "";
    }

    public static boolean hasItem(NodeList nodes, int index) {
        return nodes != null && nodes.item(index) != null;
    }

    /**
     * optString gives "" for absent keys, which clears that locale; after a parse error the values
     * put so far stay in place.
     */
    public final void fromJson(String json) {
        try {
            JSONObject stringNode = new JSONObject(json);
            for (Map.Entry<String, String> localeName : LOCALE_NAMES.entrySet()) {
                putValue(localeName.getValue(), stringNode.optString(localeName.getValue()));
            }
            setDefault(stringNode.optString("def"));
        } catch (Throwable t) {
            Log.errorThrowable("LocalizedString", "[fromJSON]", t);
            Log.error("LocalizedString", json);
        }
    }

    public final void fromNode(Node node) {
        if (node instanceof Element) {
            Element localeElement = (Element) node;
            for (Map.Entry<String, String> localeName : LOCALE_NAMES.entrySet()) {
                NodeList localizedNodes = localeElement.getElementsByTagName(localeName.getValue());
                putValue(localeName.getValue(), textOf(localizedNodes));
            }
            setDefault(textOf(localeElement.getElementsByTagName("def")));
        }
    }

    public final String getValue(String key) {
        return values.get(key);
    }

    /**
     * Returns null when locale is not a key of LOCALE_NAMES, without looking in values.
     */
    public final String getLocalized(String locale) {
        String key = LOCALE_NAMES.get(locale);
        return key != null ? getValue(key) : null;
    }

    /**
     * Tries language_country, then language, then "cht" for Chinese, then the default; e.g. fr_CA
     * looks up "fr_CA", then "fr", then "def". Returns null when the default is missing too.
     */
    public final String getForLocale(Locale locale) {
        String lang = locale.getLanguage();
        String value = getLocalized(lang + "_" + locale.getCountry());
        if (value != null) {
            return value;
        }

        value = getLocalized(lang);
        if (value != null) {
            return value;
        }

        if ("zh".equals(lang)) {
            value = getValue("cht");
            if (value != null) {
                return value;
            }
        }

        return getDefault();
    }

    public String getDefault() {
        return getValue("def");
    }

    public String getForCurrentLocale() {
        return getForLocale(LocaleUtils2.getEffectiveLocale());
    }

    /** The text for the device's locale (falling back as getForLocale does). */
    public String getText() {
        return getForCurrentLocale();
    }

    public String getLocalizedText() {
        return getForCurrentLocale();
    }

    public String get() {
        return getForCurrentLocale();
    }

    /** Replaces every locale's text with one text (a name the user typed). */
    public void setText(String text) {
        // Clearing first stops old translations from winning over the new text in getForLocale.
        values.clear();
        setDefault(text);
    }

    public void set(String text) {
        setText(text);
    }

    public Map<String, String> getMap() {
        return values;
    }

    public final String putValue(String key, String value) {
        return values.put(key, value);
    }

    public void setDefault(String defValue) {
        values.put("def", defValue);
    }

    /**
     * Writes every locale name and "def", using "" for missing values, so fromJson on the output
     * restores those entries.
     */
    public JSONObject toJson() {
        JSONObject stringNode = new JSONObject();
        try {
            for (Map.Entry<String, String> localeName : LOCALE_NAMES.entrySet()) {
                String value = getValue(localeName.getValue());
                stringNode.put(localeName.getValue(), value != null ? value : "");
            }
            String value = getValue("def");
            stringNode.put("def", value != null ? value : "");
        } catch (Throwable t) {
            Log.errorThrowable("LocalizedString", "[toJSON]", t);
        }
        return stringNode;
    }
}
