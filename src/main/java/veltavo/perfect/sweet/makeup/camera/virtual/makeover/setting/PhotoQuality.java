package veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.pf.common.android.DeviceUtils;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DeviceInfo;

/**
 * The size a photo is edited and saved at, chosen in the settings ("PHOTO_QUALITY" preference).
 * DEFAULT keeps the long side at 1600, HIGH at what the device's memory allows, ULTRA_HIGH and
 * SMART_HD at the GPU's texture limit (SMART_HD also scales a slightly smaller result back up to
 * the original size when saving).
 */
public enum PhotoQuality {
    DEFAULT(R.string.setting_photo_quality_normal),
    HIGH(R.string.setting_photo_quality_high),
    ULTRA_HIGH(R.string.setting_photo_quality_ultra_high),
    SMART_HD(R.string.setting_photo_quality_smart_hd);

    private static final int DEFAULT_MAX_SIZE = 1600;
    /** Used when the GPU's limit can't be read (no GL context). */
    private static final int FALLBACK_TEXTURE_LENGTH = 4096;

    @StringRes
    private final int titleRes;

    PhotoQuality(@StringRes int titleRes) {
        this.titleRes = titleRes;
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }

    @StringRes
    public int getNameRes() {
        return titleRes;
    }

    /** The constant of that name; throws IllegalArgumentException for any other string. */
    public static PhotoQuality fromString(String name) {
        return valueOf(name);
    }

    /** Like fromString, but null or an unknown name gives DEFAULT. */
    public static PhotoQuality getEnum(@Nullable String name) {
        for (PhotoQuality quality : values()) {
            if (quality.name().equals(name)) {
                return quality;
            }
        }
        return DEFAULT;
    }

    /** The qualities this device can edit at: the large ones need more than the lowest memory tier. */
    public static List<PhotoQuality> getSupportedQualities() {
        return MemoryCriteria.current() == MemoryCriteria.LOW
                ? Arrays.asList(DEFAULT, HIGH)
                : Arrays.asList(DEFAULT, HIGH, ULTRA_HIGH, SMART_HD);
    }

    /** The settings dialog's rows: largest first, so SMART_HD (when supported) heads the list. */
    public static List<PhotoQuality> getDisplayList() {
        List<PhotoQuality> list = new ArrayList<>(getSupportedQualities());
        Collections.reverse(list);
        return list;
    }

    /** The long side a photo of this quality is limited to. */
    public static int getMaxSize(PhotoQuality quality) {
        switch (quality) {
            case HIGH:
                return Math.min(MemoryCriteria.current().high, getMaxTextureLength());
            case ULTRA_HIGH:
            case SMART_HD:
                return Math.min(MemoryCriteria.current().ultraHigh, getMaxTextureLength());
            default:
                return DEFAULT_MAX_SIZE;
        }
    }

    /** The long side of the quality chosen in the settings. */
    public static int getMaxSize() {
        return getMaxSize(PreferenceHelper.getPhotoQuality());
    }

    public static int getMaxLength() {
        return getMaxSize();
    }

    /** The GPU's texture limit, or 4096 when it can't be read. */
    public static int getMaxTextureLength() {
        int size = DeviceInfo.getMaxTextureSize();
        return size > 0 ? size : FALLBACK_TEXTURE_LENGTH;
    }

    /** A layered texture (text, stickers) holds several images at once, so it stays within 4096. */
    public static int getMaxTextureSize(TextureType type) {
        return type == TextureType.MULTILAYER
                ? Math.min(getMaxTextureLength(), FALLBACK_TEXTURE_LENGTH)
                : getMaxTextureLength();
    }

    /** Each quality's limit, largest first: the sizes a failed render retries at. */
    public static List<Integer> getDownscaleSizes() {
        List<Integer> sizes = new ArrayList<>();
        for (PhotoQuality quality : Arrays.asList(SMART_HD, ULTRA_HIGH, HIGH, DEFAULT)) {
            int size = getMaxSize(quality);
            if (!sizes.contains(size)) {
                sizes.add(size);
            }
        }
        Collections.sort(sizes, Collections.reverseOrder());
        return sizes;
    }

    /** True when the settings ask for more than DEFAULT. */
    public static boolean isHighQuality() {
        return PreferenceHelper.getPhotoQuality() != DEFAULT;
    }

    /** True when the image is edited above DEFAULT's size. */
    public static boolean isHighQuality(long imageId) {
        return longSide(imageId) > DEFAULT_MAX_SIZE;
    }

    /** True when the image is edited above HIGH's size: saving it is the slow, large-photo path. */
    public static boolean isLargePhoto(long imageId) {
        return longSide(imageId) > getMaxSize(HIGH);
    }

    /** A large photo's save keeps the device busy, so the result page's ad loads after it. */
    public static boolean shouldDelayLoadAd(long imageId) {
        return isLargePhoto(imageId);
    }

    private static long longSide(long imageId) {
        ImageStateInfo state = StatusManager.getDefault().getImageStateOf(imageId);
        return state == null ? 0 : Math.max(state.width, state.height);
    }

    public enum TextureType {
        SINGLE,
        MULTILAYER
    }

    /** The device's memory tier and the sizes it allows. */
    public enum MemoryCriteria {
        LOW(2048, 2048),
        MEDIUM(3264, 4096),
        HIGH(4096, 6144);

        /** Total RAM (kB) from which MEDIUM and HIGH apply. */
        private static final int MEDIUM_FROM_KB = 2 * 1024 * 1024;
        private static final int HIGH_FROM_KB = 4 * 1024 * 1024;

        public final int high;
        public final int ultraHigh;

        MemoryCriteria(int high, int ultraHigh) {
            this.high = high;
            this.ultraHigh = ultraHigh;
        }

        /** From the device's total RAM; unknown RAM counts as LOW. */
        public static MemoryCriteria current() {
            Integer memoryKb = DeviceUtils.getMemorySize();
            if (memoryKb == null || memoryKb < MEDIUM_FROM_KB) {
                return LOW;
            }
            return memoryKb < HIGH_FROM_KB ? MEDIUM : HIGH;
        }

        public static MemoryCriteria getCurrent() {
            return current();
        }
    }
}
