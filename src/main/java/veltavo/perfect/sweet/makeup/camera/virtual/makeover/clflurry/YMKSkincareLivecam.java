/*
 * Builds and logs "YMK_Skincare_Livecam" events from a SkincareLivecamBuilder. Its constructor
 * writes the operation, "ver" 6, the current static source and, when the A/B group is defined,
 * "group". Static state links the calls: setActive or setEnabled decides whether send() logs
 * anything, setResultShown or markScoreShown raises scoreShown, and resetSession clears it. For
 * the operations "skin_diary", "back" and "enter_background" the builder also reports whether the
 * score was shown.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.abtest.ABTestController;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;

public class YMKSkincareLivecam extends FlurryEvent {

    public static class SkincareLivecamBuilder {
        public final Map<String, String> params = new HashMap<>();

        public SkincareLivecamBuilder(@NonNull final String operation) {
            // Only these three operations get "score_show"; every other operation leaves the key
            // out. The flag is read when the builder is created, so a markScoreShown call made
            // after that is not reflected.
            switch (operation) {
                case "skin_diary":
                case "back":
                case "enter_background": {
                    final boolean scoreShown = isScoreShown();
                    params.put("score_show", yesNo(scoreShown));
                    break;
                }
            }
            params.put("operation", operation);
            params.put("ver", "6");
            // The source is read at construction time and is LAUNCHER until setSource changes it.
            params.put("source", getSource().getName());
            ABTestController.ABTestSkinCareIntro v = PreferenceHelper.getAbTestSkinCareIntro();
            // An UNDEFINED test group leaves "group" out of the map.
            if (v != ABTestController.ABTestSkinCareIntro.UNDEFINED) {
                params.put("group", v.getValue());
            }
        }

        public SkincareLivecamBuilder withStayTime(final long timeNanos) {
            // The value is stored exactly as passed, e.g. 1500 becomes "1500".
            params.put("staytime", String.valueOf(timeNanos));
            return this;
        }

        public SkincareLivecamBuilder setAcneButtonShown(final boolean shown) {
            params.put("acne_button", yesNo(shown));
            return this;
        }

        public SkincareLivecamBuilder setPage(@NonNull final String page) {
            params.put("page", page);
            return this;
        }

        public SkincareLivecamBuilder setCount(final int count) {
            params.put("count", String.valueOf(count));
            return this;
        }

        public void send() {
            // enabled starts false, so a builder's params are dropped silently until
            // setActive(true) or setEnabled(true) is called.
            if (isEnabled()) {
                new YMKSkincareLivecam(params).logSync();
            }
        }
    }

    /**
     * Same result as builder(operation).
     */
    @NonNull
    public static SkincareLivecamBuilder create(@NonNull final String operation) {
        return builder(operation);
    }

    /** Events are logged only while the skin care camera is active. */
    public static void setActive(final boolean active) {
        setEnabled(active);
    }

    public static void setResultShown(final boolean shown) {
        markScoreShown(shown);
    }

    /** A new camera session: the score has not been shown in it yet. */
    public static void resetSession() {
        resetScoreShown();
    }

    public static SkincareLivecamBuilder builder(@NonNull final String operation) {
        return new SkincareLivecamBuilder(operation);
    }

    public static boolean scoreShown = false;
    public static boolean enabled = false;

    public YMKSkincareLivecam(@NonNull final Map<String, String> data) {
        super("YMK_Skincare_Livecam");
        mergeSessionParams(data);
    }

    public static boolean isScoreShown() {
        return scoreShown;
    }

    // Marks the score as shown; it is only cleared by resetScoreShown().
    public static void markScoreShown(final boolean isShown) {
        // Passing false does nothing: once true, the flag stays true until resetScoreShown. For
        // example, markScoreShown(true) followed by markScoreShown(false) still reports
        // "score_show" as shown.
        if (isShown) {
            scoreShown = true;
        }
    }

    public enum Source {
        LAUNCHER("launcher"),
        LIVECAM("livecam"),
        FEATUREROOM("featureroom"),
        ;
        private final String name;
        Source(@NonNull final String name) {
            this.name = name;
        }
        @NonNull
        public String getName() {
            return name;
        }
    }

    public static Source source = Source.LAUNCHER;

    public static Source getSource() {
        return source;
    }

    public static void setSource(@NonNull final Source source) {
        YMKSkincareLivecam.source = source;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(final boolean enabled) {
        YMKSkincareLivecam.enabled = enabled;
    }

    public static void resetScoreShown() {
        scoreShown = false;
    }
}
