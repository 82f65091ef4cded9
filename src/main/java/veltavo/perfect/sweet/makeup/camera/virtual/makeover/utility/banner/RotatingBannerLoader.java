package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner;

import androidx.annotation.NonNull;

import ad.unit.AdUnitPayload;

import bannerkit.BannerData;

import app.util.CollectionUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import app.response.ResultResponse;

/**
 * Cycles through the stored banners of one ad unit type, handing out only those whose 16:9 image
 * file exists on disk. index and count carry the rotation position between calls to
 * nextBannerItem.
 */
public class RotatingBannerLoader extends BannerLoader {
    public int index;
    public int count;
    public final String adUnitKey;
    public final String folder = BannerUtils.prepareSaveFolder();

    public RotatingBannerLoader(@NonNull BannerUtils.BannerAdUnitType bannerType, int startIndex) {
        super(bannerType);
        adUnitKey = bannerType.getType();
        index = startIndex;
    }

    /**
     * Starts at index modulo count and tries at most count items, advancing index past each one,
     * so the next call resumes after the returned item. When getBannerItems returns null, size()
     * throws, and the catch returns null.
     */
    public BannerData nextBannerItem() {
        try {
            List<AdUnitPayload.BannerItem> items = getBannerItems();
            String[] bannerFiles;
            AdUnitPayload.BannerItem item = null;

            count = items.size();

            int i = 0;
            for (; i < count; i ++) {
                item = items.get(index % count);

                String bannerFolder = folder + item.getAdUnitItemID();
                bannerFiles = new File(bannerFolder).list((d, f) -> "banner_16to9".equals(FilenameUtils.removeExtension(f)));

                index++;
                if (!CollectionUtils.isArrayEmpty(bannerFiles)) {
                    break;
                }
            }

            if (i == count) {
                return null;
            }

            // Reports a 1-based position: with count 3 and index 2, item 2 is used, index becomes
            // 3, and 3 % 3 is 0, so position 3 is passed.
            return createLocalBannerItem(item, index % count == 0 ? count : index % count, count);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets the index from the current time
     */
    public void randomizeIndex() {
        // Does nothing until nextBannerItem has set count; after that the clock modulo count gives
        // a start from 0 to count - 1.
        if (count == 0) {
            return;
        }

        index = (int) (System.currentTimeMillis() % count);
    }

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public ResultResponse getBannerResponse() {
        return BannerPrefs.getResult(adUnitKey);
    }
}
