/*
 * Builds and logs a bottom launcher banner event named YMK_Launcher_Banner_Bottom. A Builder
 * records the operation and an optional banner type in its extras map. send() constructs the event
 * from the builder and calls logSync on it. The constructor takes the version "1" map for the
 * operation, adds the extras and merges the result as session params.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKLauncherBannerBottomEvent extends FlurryEvent {
    public enum Operation {
        SHOW("show"),
        CLICK("click");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }


    public enum BannerType {
        LIVESHOW("liveshow"),
        AD("ad");

        private final String name;

        BannerType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static final class Builder {
        public final Operation operation;
        public Map<String, String> extras = new HashMap<>();

        public Builder(Operation operation) {
            this.operation = operation;
        }

        /**
         * Stores the enum's string form, so calling this again replaces the earlier banner_type.
         */
        public Builder withBannerType(BannerType bannerType) {
            extras.put("banner_type", bannerType.getName());
            return this;
        }
        
        public void send() {
            new YMKLauncherBannerBottomEvent(this).logSync();
        }
    }

    public YMKLauncherBannerBottomEvent(Builder builder) {
        super("YMK_Launcher_Banner_Bottom");
        Map<String, String> params = buildVersionMap("1", builder.operation.getName());
        // Extras are added after the version map, so an extra with the same key overrides whatever
        // buildVersionMap put there.
        params.putAll(builder.extras);
        mergeSessionParams(params);
    }
}
