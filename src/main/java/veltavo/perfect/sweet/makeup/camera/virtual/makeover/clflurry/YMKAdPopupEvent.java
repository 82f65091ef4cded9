/*
 * Builds the YMK_Ad_Popup event from an Operation plus timing state held in static fields that all
 * instances share. Callers mark the start with startTiming, move the ad mark with startAdTimer,
 * and fold elapsed time into the totals with accumulateTime; resetTimes zeroes the totals. When an
 * event is built, the Operation writes operation and page: show adds a network flag, while click,
 * cancel and end add the stats. The constructor then adds ver 4 and merges the map into the
 * session.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKAdPopupEvent extends FlurryEvent {

    public static boolean hasAd = false;
    public static long stayNanos = 0;
    public static long adShowNanos = 0;
    /**
     * Base mark for stay time and base mark for ad-show time, read by accumulateTime; both stay 0
     * until startTiming runs.
     */
    public static long startNanos;
    public static long lastNanos;
    public static boolean isI2w;
    public static Page page = Page.SAVING_PAGE;

    public enum Operation {
        SHOW("show") {
            @Override
            public void applyTo(Map<String, String> params) {
                super.applyTo(params);
                FlurryEvent.putNetworkYesNo(params);
            }
        },
        CLICK("click") {
            @Override
            public void applyTo(Map<String, String> params) {
                super.applyTo(params);
                addStats(params);
            }
        },
        CANCEL("cancel") {
            @Override
            public void applyTo(Map<String, String> params) {
                super.applyTo(params);
                addStats(params);
            }
        },
        END("end") {
            @Override
            public void applyTo(Map<String, String> params) {
                super.applyTo(params);
                addStats(params);
            }
        };
        public final String name;

        Operation(String name) {
            this.name = name;
        }

        public void applyTo(Map<String, String> params) {
            params.put("operation", name);
            params.put("page", getPage().getName());
        }

        public static void addStats(Map<String, String> params) {
            addTimingStats(params);
        }

        /**
         * staytime is always written, while ad_showtime and is_i2w are written only when hasAd is
         * set, so the key set depends on that flag at build time.
         */
        public static void addTimingStats(Map<String, String> params) {
            params.put("with_ad", yesNo(YMKAdPopupEvent.getHasAd()));
            params.put("staytime", nanosToMillisString(getStayNanos()));

            if (getHasAd()) {
                params.put("ad_showtime", nanosToMillisString(getAdShowNanos()));
                params.put("is_i2w", yesNo(YMKAdPopupEvent.getIsI2w()));
            }
        }
    }

    public YMKAdPopupEvent(Operation operation) {
        super("YMK_Ad_Popup");
        final Map<String, String> params = new HashMap<>();
        // The operation fills its keys first, and ver is added after it.
        operation.applyTo(params);
        params.put("ver", "4");
        mergeSessionParams(params);
    }

    /**
     * Adds the time since startNanos to stayNanos, and only when hasAd is set adds the time since
     * lastNanos to adShowNanos. Neither mark is moved, so a second call without startTiming counts
     * from the same start again. Example: startTiming at 1000 ns and a call at 4000 ns add 3000 to
     * stayNanos.
     */
    public static void accumulateTime() {
        final long currentNanos = System.nanoTime();
        stayNanos += currentNanos - startNanos;

        if (hasAd) {
            adShowNanos += currentNanos - lastNanos;
        }
    }

    public static void resetTimes() {
        // Clears only the totals; startNanos and lastNanos keep their values.
        stayNanos = adShowNanos = 0;
    }

    public static void startTiming() {
        startNanos = lastNanos = System.nanoTime();
    }

    public static boolean getHasAd() {
        return hasAd;
    }

    public static long getStayNanos() {
        return stayNanos;
    }

    public static long getAdShowNanos() {
        return adShowNanos;
    }

    public static boolean getIsI2w() {
        return isI2w;
    }

    public static Page getPage() {
        return page;
    }

    public static void startAdTimer() {
        lastNanos = System.nanoTime();
    }

    public static void setHasAd(boolean hasAd) {
        YMKAdPopupEvent.hasAd = hasAd;
    }

    public static void setIsI2w(boolean isI2w) {
        YMKAdPopupEvent.isI2w = isI2w;
    }

    public static void setPage(Page page) {
        YMKAdPopupEvent.page = page;
    }

    public enum Page {
        SAVING_PAGE("savingpage"),
        LAUNCHER("launcher");

        private final String name;

        Page(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
