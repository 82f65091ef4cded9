package overlay;

import android.content.ContentValues;

/**
 * An overlay layer of a look (an image drawn over the made-up photo): the look it belongs to,
 * the image file and its position among the look's overlays. Stored by OverlayDao.
 */
public final class OverlayItem {
    public final String lookGuid;
    public final String imagePath;
    public final int order;

    public OverlayItem(String lookGuid, String imagePath, int order) {
        this.lookGuid = lookGuid;
        this.imagePath = imagePath;
        this.order = order;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("LookGUID", lookGuid);
        values.put("ImagePath", imagePath);
        values.put("OrderIndex", order);
        return values;
    }
}
