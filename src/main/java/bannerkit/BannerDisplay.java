package bannerkit;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerLoader;

/**
 * One banner ready to show full screen (the promote-subscription interstitial): its stored image,
 * or its video when it is a video banner, and the link it opens.
 */
public class BannerDisplay {
    /** True for the built-in default banner: its image is the placeholder, not a stored file. */
    public final boolean isDefault;
    /** Path of the banner image on this device. */
    public final String imagePath;
    /** The deep link the banner opens. */
    public final Uri actionUrl;
    public final String adUnitItemID;
    public final long lastModified;
    public final long endDate;
    /** Whether the banner carries a tag (its display limitation is set). */
    public final boolean tagAdded;
    public final boolean isVideo;
    /** Path of the banner video on this device; null for image banners. */
    public final String videoPath;

    public BannerDisplay(boolean isDefault, String imagePath, Uri actionUrl, String adUnitItemID, long lastModified,
                         long endDate, boolean tagAdded, boolean isVideo, String videoPath) {
        this.isDefault = isDefault;
        this.imagePath = imagePath;
        this.actionUrl = actionUrl;
        this.adUnitItemID = adUnitItemID;
        this.lastModified = lastModified;
        this.endDate = endDate;
        this.tagAdded = tagAdded;
        this.isVideo = isVideo;
        this.videoPath = videoPath;
    }

    /**
     * Loads the banner image into imageView, keeping it under cacheKey so BannerLoader.showCachedBanner
     * can load it again at a new size.
     */
    public void loadImage(@NonNull Context context, @NonNull ImageView imageView, boolean is16to9, @NonNull String cacheKey) {
        BannerLoader.loadBanner(context, imageView, isDefault ? "" : imagePath, is16to9, R.drawable.top_default_banner_16to9, cacheKey);
    }

    @Override
    public String toString() {
        return "BannerDisplay{" + adUnitItemID + " " + (isVideo ? videoPath : imagePath) + "}";
    }
}
