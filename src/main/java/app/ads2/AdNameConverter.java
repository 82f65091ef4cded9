/*
 * Turns a fully qualified adapter class name into a short network label. The simple class name is
 * matched, ignoring case, against a few fixed keywords in order, so the first match wins; a name
 * that matches none is returned with its adapter suffixes cut.
 */
package app.ads2;

import android.text.TextUtils;

import java.util.Locale;

/** The ad network's name from the mediation adapter class that served an ad. */
public final class AdNameConverter {
    private AdNameConverter() {
    }

    /** "com.google.ads.mediation.applovin.AppLovinMediationAdapter" gives "AppLovin". */
    public static String convert(String adapterClassName) {
        if (TextUtils.isEmpty(adapterClassName)) {
            return "";
        }
        // With no dot, lastIndexOf gives -1, so the whole string is kept as the simple name.
        String name = adapterClassName.substring(adapterClassName.lastIndexOf('.') + 1);
        String lower = name.toLowerCase(Locale.US);
        if (lower.contains("applovin")) {
            return "AppLovin";
        }
        if (lower.contains("facebook") || lower.contains("meta")) {
            return "Facebook";
        }
        if (lower.startsWith("admob") || lower.contains("google")) {
            return "AdMob";
        }
        // For example, "a.b.FooMediationAdapter" gives "Foo". The longer suffix is cut first so
        // that it is not left behind as "Mediation".
        return name.replace("MediationAdapter", "").replace("Adapter", "");
    }
}
