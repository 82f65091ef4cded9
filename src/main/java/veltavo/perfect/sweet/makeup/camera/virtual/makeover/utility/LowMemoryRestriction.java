/*
 * Decides which launcher and camera features to switch off on weak devices. Each DisableItem
 * carries a memory bound and reports whether DeviceUtils.getTotalMemory() is at or below it. The
 * static is...Restricted methods each consult one item, and most also return true when
 * isLowMemoryDevice() does, which checks a fixed model set and the platform low-RAM flag. Each
 * call reads the device state again rather than caching it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility;

import com.google.common.collect.ImmutableSet;
import com.pf.common.android.DeviceUtils;

import java.util.Set;

public final class LowMemoryRestriction {
    public enum DisableItem {
        LAUNCHER_BANNER(2 * 1024 * 1024),
        LAUNCHER_CARDS(2 * 1024 * 1024),
        LAUNCHER_HOROSCOPE(1153433L),
        LAUNCHER_BACKKEY_AD(2 * 1024 * 1024),
        LAUNCHER_BC_PAGE(1153433L),
        LAUNCHER_TRENDING(1153433L),
        LAUNCHER_TRENDING_AD(2 * 1024 * 1024),
        ACNE(2 * 1024 * 1024),
        NEW_LAUNCHER_FEATURED(2 * 1024 * 1024),
        NEW_LAUNCHER_LOOKS(2 * 1024 * 1024),
        NEW_LAUNCHER_HOW_TO(2 * 1024 * 1024),
        NEW_LAUNCHER_RETOUCH(1153433L),
        NEW_LAUNCHER_EDITOR_CHOICE(1153433L),
        NEW_LAUNCHER_CENTER_AD(2 * 1024 * 1024),
        NEW_LAUNCHER_FEATURED_VIDEO_PLAYBACK(1024 * 1024 * 2),
        NEW_LAUNCHER_HOW_TO_VIDEO_PLAYBACK(1024 * 1024 * 2),
        ;

        /**
         * Largest total memory, in whatever units getTotalMemory returns, at which the feature
         * counts as restricted; 2 * 1024 * 1024 gives 2097152.
         */
        private final long memoryBound;

        DisableItem(final long memoryBound) {
            this.memoryBound = memoryBound;
        }

        /**
         * An unknown (null) size gives false, so it never restricts. Otherwise the Integer is
         * unboxed and widened to long, so a reported 2097152 is within a 2097152 bound and 2097153
         * is not.
         */
        public boolean isWithinMemoryBound() {
            final Integer memorySize = DeviceUtils.getTotalMemory();
            return null != memorySize && memorySize <= memoryBound;
        }

    }

    /**
     * Listed models are restricted whatever their memory; matching uses contains against
     * DeviceInfo.DeviceModel.current, so it depends on DeviceModel equality.
     */
    public static final Set<DeviceInfo.DeviceModel> restrictedDevices = ImmutableSet.of(
            new DeviceInfo.DeviceModel("samsung", "SM-J250G")

    );

    /**
     * Unlike most checks here, only the memory bound decides; a listed model or the low-RAM flag
     * does not restrict this page.
     */
    public static boolean isBcPageRestricted() {
        return DisableItem.LAUNCHER_BC_PAGE.isWithinMemoryBound();
    }

    public static boolean isBackKeyAdRestricted() {
        return isLowMemoryDevice() || DisableItem.LAUNCHER_BACKKEY_AD.isWithinMemoryBound();
    }

    /**
     * Like isBcPageRestricted, this ignores isLowMemoryDevice and goes by the memory bound alone.
     */
    public static boolean isBannerRestricted() {
        return DisableItem.LAUNCHER_BANNER.isWithinMemoryBound();
    }

    public static boolean isCardsRestricted() {
        return isLowMemoryDevice() || DisableItem.LAUNCHER_CARDS.isWithinMemoryBound();
    }

    public static boolean isHoroscopeRestricted() {
        return isLowMemoryDevice() || DisableItem.LAUNCHER_HOROSCOPE.isWithinMemoryBound();
    }

    public static boolean isTrendingRestricted() {
        return isLowMemoryDevice() || DisableItem.LAUNCHER_TRENDING.isWithinMemoryBound();
    }

    public static boolean isTrendingAdRestricted() {
        return isLowMemoryDevice() || DisableItem.LAUNCHER_TRENDING_AD.isWithinMemoryBound();
    }

    public static boolean isCenterAdRestricted() {
        return isLowMemoryDevice() || DisableItem.NEW_LAUNCHER_CENTER_AD.isWithinMemoryBound();
    }

    public static boolean isEditorChoiceRestricted() {
        return isLowMemoryDevice() || DisableItem.NEW_LAUNCHER_EDITOR_CHOICE.isWithinMemoryBound();
    }

    public static boolean isFeaturedRestricted() {
        return isLowMemoryDevice() || DisableItem.NEW_LAUNCHER_FEATURED.isWithinMemoryBound();
    }

    public static boolean isFeaturedVideoPlaybackRestricted() {
        return isLowMemoryDevice() || DisableItem.NEW_LAUNCHER_FEATURED_VIDEO_PLAYBACK.isWithinMemoryBound();
    }

    public static boolean isHowToRestricted() {
        return isLowMemoryDevice() || DisableItem.NEW_LAUNCHER_HOW_TO.isWithinMemoryBound();
    }

    public static boolean isHowToVideoPlaybackRestricted() {
        return isLowMemoryDevice() || DisableItem.NEW_LAUNCHER_HOW_TO_VIDEO_PLAYBACK.isWithinMemoryBound();
    }

    public static boolean isLooksRestricted() {
        return isLowMemoryDevice() || DisableItem.NEW_LAUNCHER_LOOKS.isWithinMemoryBound();
    }

    public static boolean isRetouchRestricted() {
        return isLowMemoryDevice() || DisableItem.NEW_LAUNCHER_RETOUCH.isWithinMemoryBound();
    }

    /**
     * isLowMemoryDevice under the name the acne camera uses.
     */
    public static boolean isLowMemory() {
        return isLowMemoryDevice();
    }

    /**
     * True when the current model is listed or the platform reports a low-RAM device; the set
     * lookup runs first and short-circuits the second call.
     */
    public static boolean isLowMemoryDevice() {
        return restrictedDevices.contains(DeviceInfo.DeviceModel.current) || DeviceInfo.isLowRamDevice();
    }
}
