package veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.common.collect.ImmutableList;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The size photos are edited and saved at (the setting "Photo quality"): the long side of the
 * image, which depends on how much memory the device gives the app. Ultra high and Smart HD
 * are the large-photo modes (the photo is edited at preview size and exported at full size).
 */
public enum PhotoQuality {
    NORMAL(R.string.photo_quality_normal),
    HIGH(R.string.photo_quality_high),
    ULTRA_HIGH(R.string.photo_quality_ultra_high),
    SMART_HD(R.string.photo_quality_smart_hd);

    /** The quality of a new install. */
    public static final PhotoQuality DEFAULT = HIGH;

    /** The largest texture the GL editor works with. */
    private static final int MAX_TEXTURE_LENGTH = 4096;

    @StringRes
    private final int titleRes;

    PhotoQuality(@StringRes int titleRes) {
        this.titleRes = titleRes;
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }

    /** The kinds of textures the editor allocates. */
    public enum TextureType {
        SINGLE, MULTILAYER
    }

    /**
     * Devices by the memory the app may use: the long side of a photo at normal, high and ultra
     * high quality (Smart HD keeps the photo's own size up to twice ultra high).
     */
    public enum MemoryCriteria {
        LOW(1080, 1600, 2048),
        MEDIUM(1600, 2048, 3264),
        HIGH(2048, 3264, 4096);

        public final int normal;
        public final int high;
        public final int ultraHigh;

        MemoryCriteria(int normal, int high, int ultraHigh) {
            this.normal = normal;
            this.high = high;
            this.ultraHigh = ultraHigh;
        }

        /** By the heap limit of this process. */
        public static MemoryCriteria current() {
            final long maxMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);
            if (maxMb >= 384) return HIGH;
            if (maxMb >= 192) return MEDIUM;
            return LOW;
        }

        public static MemoryCriteria getCurrent() {
            return current();
        }
    }

    /** Reads the setting's stored form; unknown text throws. */
    public static PhotoQuality fromString(String value) {
        return valueOf(value.trim().toUpperCase(Locale.US));
    }

    /** Like fromString, but unknown or missing text gives DEFAULT. */
    public static PhotoQuality getEnum(String value) {
        try {
            return fromString(value);
        } catch (RuntimeException e) {
            return DEFAULT;
        }
    }

    /** The qualities the setting dialog offers, smallest first. */
    public static List<PhotoQuality> getDisplayList() {
        return new ArrayList<>(getSupportedQualities());
    }

    /** Smart HD needs a device with a lot of memory. */
    public static List<PhotoQuality> getSupportedQualities() {
        return MemoryCriteria.current() == MemoryCriteria.HIGH
                ? ImmutableList.copyOf(values())
                : ImmutableList.of(NORMAL, HIGH, ULTRA_HIGH);
    }

    private static PhotoQuality current() {
        return PreferenceHelper.getSettingPhotoQuality();
    }

    /** The long side of a photo at quality on this device. */
    public static int getMaxSize(@NonNull PhotoQuality quality) {
        final MemoryCriteria criteria = MemoryCriteria.current();
        switch (quality) {
            case NORMAL: return criteria.normal;
            case HIGH: return criteria.high;
            case ULTRA_HIGH: return criteria.ultraHigh;
            default: return criteria.ultraHigh * 2;
        }
    }

    /** The long side of a photo at the chosen quality. */
    public static int getMaxSize() {
        return getMaxSize(current());
    }

    public static int getMaxLength() {
        return getMaxSize();
    }

    public static int getMaxTextureLength() {
        return MAX_TEXTURE_LENGTH;
    }

    /** A multi-layer texture shares the GPU with the layers under it: half the limit. */
    public static int getMaxTextureSize(@NonNull TextureType type) {
        return type == TextureType.MULTILAYER ? MAX_TEXTURE_LENGTH / 2 : MAX_TEXTURE_LENGTH;
    }

    /** The smaller sizes to retry at when a photo does not fit in memory, largest first. */
    public static List<Integer> getDownscaleSizes() {
        final int max = getMaxSize();
        final List<Integer> sizes = new ArrayList<>();
        for (int size : new int[]{4096, 3264, 2048, 1600, 1080, 800}) {
            if (size < max) sizes.add(size);
        }
        return sizes;
    }

    public static boolean isHighQuality() {
        return current() != NORMAL;
    }

    /** Whether the photo of imageId is edited at high quality (the app's own images are not). */
    public static boolean isHighQuality(long imageId) {
        return isHighQuality() && !ViewEngine.ImageIds.isSpecialId(imageId);
    }

    /** Whether the photo of imageId takes the large-photo path (edited small, exported full size). */
    public static boolean isLargePhoto(long imageId) {
        final PhotoQuality quality = current();
        return (quality == ULTRA_HIGH || quality == SMART_HD) && !ViewEngine.ImageIds.isSpecialId(imageId);
    }

    /** A large-photo export needs the memory an ad would take: show the ad after it. */
    public static boolean shouldDelayLoadAd(long imageId) {
        return isLargePhoto(imageId);
    }
}
