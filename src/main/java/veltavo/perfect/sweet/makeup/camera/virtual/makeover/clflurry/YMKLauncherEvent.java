/*
 * Builds and logs the main launcher event, YMK_Launcher, at version "31". A Builder fixes a tile
 * type and an operation and collects extras. The constructor runs buildParams, where the tile type
 * and then the operation add their entries. It then adds the extras, the click-only source and
 * group_type before merging everything as session params. Public static fields hold launcher state
 * shared across events: slide, red dot and scroll-down flags, a nanoTime start stamp, a position
 * range, and the direct-launch and resumed flags that pick the source. Callers update that state
 * through the setters, reset() and updatePostRange before sending, because each event reads it at
 * construction.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtil;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtility;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import tracking.EventLogger;

public final class YMKLauncherEvent extends FlurryEvent {
    public enum Operation {
        SHOW("show") {
            @Override
            public void addExtras(Map<String, String> params) {
                // Only SHOW adds the entry written by putNetworkYesNo.
                putNetworkYesNo(params);
            }
        },
        CLICK("click"),
        NONE("") {
            @Override
            public void addExtras(Map<String, String> params) {
                // NONE marks a stay-time report: it drops any operation key and records the time
                // since startTime. For example, a startTime of 1,000,000,000 ns and a current time
                // of 3,500,000,000 ns pass 2,500,000,000 ns to nanosToMillisString.
                params.remove("operation");
                params.put("staytime", nanosToMillisString(System.nanoTime() - YMKLauncherEvent.getStartTime()));
                if (!LauncherUtil.isUsingLauncherFragment2()) {
                    params.put("start_post", String.valueOf(YMKLauncherEvent.getMinPosition()));
                    params.put("end_post", String.valueOf(YMKLauncherEvent.getMaxPosition()));
                }

            }
        };

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public static String getName(Operation operation) {
            return operation.name;
        }

        public void addExtras(Map<String, String> params) {
        }
    }

    public static final class Builder {
        public final Operation operation;
        public final TileType tileType;
        public final Map<String, String> extras = new HashMap<>();

        public Builder(@NonNull TileType tileType, @NonNull Operation operation) {
            // Guava's checkNotNull throws NullPointerException on a null argument, so the builder
            // never holds a null tile type or operation.
            this.tileType = com.google.common.base.Preconditions.checkNotNull(tileType);
            this.operation = com.google.common.base.Preconditions.checkNotNull(operation);
        }

        public Builder withIgEntryShow(String igEntryShow) {
            extras.put("ig_entry_show", igEntryShow);
            return this;
        }

        public Builder withYtEntryShow(String ytEntryShow) {
            extras.put("yt_entry_show", ytEntryShow);
            return this;
        }

        public Builder withCreate() {
            if (!LauncherUtil.isUsingLauncherFragment2()) {
                extras.put("create", "yes");
            }
            return this;
        }

        public Builder withScrollDown() {
            // Reads the shared scrollDown flag at call time. When the flag is false, no
            // scroll_down key is written at all, rather than a "no".
            if (isScrollDown()) {
                extras.put("scroll_down", "yes");
            }
            return this;
        }

        /**
         * Returns true as soon as any visible view has the id itself or contains a descendant with
         * it, since findViewById also searches the view's subtree. An empty set gives false.
         */
        public final boolean hasMonitoredView(@IdRes int viewId, Set<View> visibleViews) {
            for (View v : visibleViews) {
                if (v.getId() == viewId || v.findViewById(viewId) != null) {
                    return true;
                }
            }
            return false;
        }


        /**
         * Writes one yes/no entry per monitored view, keyed by its getKey(). The list comes from
         * MONITORED_VIEWS_V2 when launcher fragment 2 is in use, and from MONITORED_VIEWS
         * otherwise.
         */
        public Builder withMonitoredViews(Set<View> visibleViews) {
            final LauncherUtility.MonitoredView[] monitoredViews;

            if (LauncherUtil.isUsingLauncherFragment2()) {
                monitoredViews = LauncherUtility.MONITORED_VIEWS_V2;
            } else {
                monitoredViews = LauncherUtility.MONITORED_VIEWS;
            }

            for (LauncherUtility.MonitoredView monitoredView : monitoredViews) {
                extras.put(monitoredView.getKey(), yesNo(hasMonitoredView(monitoredView.getViewId(), visibleViews)));
            }
            return this;
        }

        public void send() {
            new YMKLauncherEvent(this).logSync();
        }
    }

    public enum TileType {
        CAM("cam"),
        NATURAL("natural"),
        LOOKS("looks"),
        YCP("ycp"),
        YCN("ycn"),
        YCF("ycf"),
        YCS("ycs"),
        YCV("ycv"),
        YCVB("ycvb"),
        AD_TILE("ad_tile"),
        BRAND_WALL("brand_wall"),
        TIPS("tips"),
        BC("bc"),
        NOTICE("notice"),
        RECOM("recom"),
        SETTING("setting"),
        /**
         * LAUNCHER writes only tiletype, never slide or reddot.
         */
        LAUNCHER("launcher") {
            @Override
            public void addParams(Map<String, String> params) {
                params.put("tiletype", this.tileTypeName);
            }
        },
        BACK("back"),
        SKINCARE("skin_care"),
        AGING("aging"),
        ONE_TO_ONE("1to1"),
        BEAUTY_ADVISER("beauty_advisor"),
        HAIR_CAM("hair_cam"),
        PREMIUM_BUTTON("premium_button"),
        IG_ENTRY("ig_entry"),
        YOUTUBE_ENTRY("yt_entry"),

        /**
         * NONE adds no tile entries at all, not even an empty tiletype.
         */
        NONE("") {
            @Override
            public void addParams(Map<String, String> params) {
            }
        };

        public final String tileTypeName;

        TileType(String name) {
            this.tileTypeName = name;
        }

        /**
         * This is the default for the other tile types: tiletype is always written, and slide and
         * reddot are added from the shared flags when launcher fragment 2 is not in use.
         */
        public void addParams(Map<String, String> params) {
            params.put("tiletype", this.tileTypeName);
            if (!LauncherUtil.isUsingLauncherFragment2()) {
                params.put("slide", yesNo(isSlide()));
                params.put("reddot", yesNo(isRedDot()));
            }
        }
    }

    public enum Source {
        DIRECT_LAUNCH("direct_launch"),
        RESUME("resume"),
        OTHER("others");

        private final String name;

        Source(String name) {
            this.name = name;
        }

        public static void applySource(Map<String, String> params) {
            final Source s;
            // DIRECT_LAUNCH needs both the directLaunch flag and an EventLogger entry type of
            // direct_launch. Otherwise resumed picks RESUME, and OTHER is the fallback. For
            // example, directLaunch true with any other entry type and resumed false gives
            // "others".
            if (directLaunch && "direct_launch".equals(EventLogger.getEntryType())) {
                s = DIRECT_LAUNCH;
            } else if (resumed) {
                s = RESUME;
            } else {
                s = OTHER;
            }
            s.putSource(params);
        }

        public void putSource(Map<String, String> params) {
            params.put("source", this.name);
        }
    }

    /**
     * Shared mutable launcher state, read when an event is built, so values set after construction
     * do not reach that event.
     */
    public static boolean slide = false;
    public static boolean redDot = false;
    public static boolean scrollDown = false;
    /**
     * A System.nanoTime() stamp, which is meaningful only as a difference against a later
     * nanoTime. It stays 0 until recordStartTime or reset runs.
     */
    public static long startTime = 0;
    public static long minPosition = 0;
    public static long maxPosition = 0;
    public static boolean directLaunch = true;
    public static boolean resumed = false;

    public static Map<String, String> buildParams(TileType tileType, Operation operation) {
        final Map<String, String> params = buildVersionMap("31", Operation.getName(operation));
        tileType.addParams(params);
        operation.addExtras(params);

        return params;
    }

    public static boolean isSlide() {
        return slide;
    }

    public static boolean isScrollDown() {
        return scrollDown;
    }

    public static boolean isRedDot() {
        return redDot;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static long getMinPosition() {
        return minPosition;
    }

    public static long getMaxPosition() {
        return maxPosition;
    }

    public static void recordStartTime() {
        startTime = System.nanoTime();
    }


    public static void setSlide(boolean slide) {
        YMKLauncherEvent.slide = slide;
    }

    public static void setRedDot(boolean redDot) {
        YMKLauncherEvent.redDot = redDot;
    }

    public static void setScrollDown(boolean scrollDown) {
        YMKLauncherEvent.scrollDown = scrollDown;
    }

    /**
     * Restarts the stay-time clock and clears the flags and the position range. directLaunch and
     * resumed are left as they are.
     */
    public static void reset() {
        YMKLauncherEvent.recordStartTime();
        YMKLauncherEvent.setSlide(false);
        YMKLauncherEvent.setRedDot(false);
        YMKLauncherEvent.setScrollDown(false);
        YMKLauncherEvent.minPosition = 0;
        YMKLauncherEvent.maxPosition = 0;
    }

    // Tracks the lowest positive and the highest position seen; once any position is recorded the lowest is at least 1.
    public static void updatePostRange(int position) {
        // Example starting from reset: positions 3, 1 and 5 leave minPosition at 1 and maxPosition
        // at 5. A position of 0 or below changes neither, because the min test requires a positive
        // value and max starts at 0.
        if (position > 0 && (minPosition > position || minPosition == 0)) {
            minPosition = position;
        }

        if (maxPosition < position) {
            if (minPosition == 0) {
                minPosition = 1;
            }
            maxPosition = position;
        }
    }

    public YMKLauncherEvent(Builder builder) {
        super("YMK_Launcher");
        Map<String, String> params = buildParams(builder.tileType, builder.operation);
        // Extras are added after buildParams, so an extra with a key such as tiletype overrides
        // the computed value.
        params.putAll(builder.extras);


        // Source is applied after the extras, so it overwrites any source extra. group_type is
        // added for every click, whichever launcher fragment is in use.
        if (builder.operation == Operation.CLICK && !LauncherUtil.isUsingLauncherFragment2()) {
            Source.applySource(params);
        }

        if (builder.operation == Operation.CLICK) {
            params.put("group_type", LauncherUtil.getLauncherTextCountlyGroup());
        }

        mergeSessionParams(params);
    }
}
