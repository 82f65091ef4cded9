/*
 * Read-only view of one beauty item: its identity, labels, access flags, SKU GUID, mode, image
 * URLs and an untyped payload.
 */
package app.beauty;

import com.pf.ymk.model.BeautyMode;

public interface BeautyItem {
    String getCategoryName();
    String getId();
    String getLabel();
    boolean isPremium();
    boolean isEnabled();
    boolean isFree();
    String getSkuGuid();
    String getTitle();
    String getDescription();
    BeautyMode getType();
    String getThumbnailUrl();
    String getIconUrl();
    Object getPayload();
}
