package bannerkit;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.Nullable;


/**
 * One locally stored banner tile of a rotating ad unit (the launcher's DeDEFP and one-on-one tiles):
 * its 16:9 image file, the link it opens, and its place in the unit's rotation.
 */
public class BannerData {
    /** Path of the banner image on this device. */
    public final String imagePath;
    /** The deep link the tile opens. */
    public final Uri actionUri;
    /** The ad unit item id of the banner. */
    public final String tileId;
    public final long lastModified;
    /** 1-based position of this banner in its unit's rotation. */
    public final int tileSequence;
    /** Number of banners in the rotation. */
    public final int totalTile;
    public final String title;

    public BannerData(String imagePath, Uri actionUri, String tileId, long lastModified, int tileSequence, int totalTile, String title) {
        this.imagePath = imagePath;
        this.actionUri = actionUri;
        this.tileId = tileId;
        this.lastModified = lastModified;
        this.tileSequence = tileSequence;
        this.totalTile = totalTile;
        this.title = title;
    }

    /**
     * The banner image decoded from its file; null when the file can't be read.
     */
    @Nullable
    public Drawable getDrawable() {
        return Drawable.createFromPath(imagePath);
    }

    @Override
    public String toString() {
        return "BannerData{" + tileId + " " + tileSequence + "/" + totalTile + " " + imagePath + "}";
    }
}
