/*
 * Logs launcher banner events, gated by a static on/off flag. The Builder starts with the app
 * country in its extras and can add banner id, status, manual-scroll, sequence and ad id entries.
 * Some of these entries, and the event version, depend on whether LauncherUtil reports that
 * launcher fragment 2 is in use. send() returns without logging when the flag is off. Otherwise
 * the constructor picks version "7" or "6", adds the extras on top and merges the result as
 * session params.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtil;

import java.util.HashMap;
import java.util.Map;

import app.banner.LauncherBanner;
import app.content.LocaleHelper;

public class YMKLauncherBannerEvent extends FlurryEvent {
    /**
     * Shared by every event and builder in the process: isEnabled and isActive both read it, and
     * setEnabled writes it.
     */
    public static boolean mEnabled = true;

    public enum Operation {
        SHOW("show"),
        CLICK("click"),
        SLIP("slip"),
        LEAVE("leave");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum BannerStatus {
        VIDEO("video"),
        IMAGE("image"),
        NOT_LIVE("");

        private final String name;

        BannerStatus(String name) {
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
            // The country is read once, when the builder is created, not when send() runs.
            extras.put("app_country", LocaleHelper.getCountry());
        }

        public Builder withBannerId(String bannerId) {
            extras.put("banner_id", bannerId);
            return this;
        }

        public Builder withStatus(BannerStatus bannerStatus) {
            extras.put("banner_status", bannerStatus.getName());
            return this;
        }

        public Builder withManualScroll(String manualScroll) {
            extras.put("manual_scroll", manualScroll);
            return this;
        }

        public Builder withSequence(LauncherBanner launcherBanner) {
            // banner_sequence comes from getWidth() and total_banner from getHeight(). When
            // launcher fragment 2 is in use, only the sequence is written.
            extras.put("banner_sequence", String.valueOf(launcherBanner.getWidth()));
            if (!LauncherUtil.isUsingLauncherFragment2()) {
                extras.put("total_banner", String.valueOf(launcherBanner.getHeight()));
            }
            return this;
        }

        public Builder withAdId(String ymkAdId) {
            // When launcher fragment 2 is in use the extras are left unchanged and the builder is
            // still returned, so chaining keeps working.
            if (!LauncherUtil.isUsingLauncherFragment2()) {
                extras.put("ad_id", ymkAdId);
            }

            return this;
        }

        public void send() {
            // The flag is checked at send time, not when the builder is created, so disabling it
            // after a builder exists still drops the event.
            if (!YMKLauncherBannerEvent.isEnabled()) {
                return;
            }

            new YMKLauncherBannerEvent(this).logSync();
        }
    }

    public static boolean isEnabled() {
        return mEnabled;
    }

    public static void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public static boolean isActive() {
        return mEnabled;
    }

    public YMKLauncherBannerEvent(Builder builder) {
        super("YMK_Launcher_Banner");
            final Map<String, String> param;

            if (LauncherUtil.isUsingLauncherFragment2()) {
                param = buildVersionMap("7", builder.operation.getName());
            } else {
                param = buildVersionMap("6", builder.operation.getName());
            }

        // Extras are added after the version map, so an extra whose key matches an entry from
        // buildVersionMap replaces it.
        param.putAll(builder.extras);
        mergeSessionParams(param);
    }
}
