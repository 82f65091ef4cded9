/*
 * Enumerates how a background may be used, with a lowercase text form and an uppercase JSON name
 * for Gson.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.background;

import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;

@Gsonlizable
public enum BackgroundUsageType {
    @SerializedName("FREE")
    FREE("free"),
    @SerializedName("PURCHASE")
    PURCHASE("purchase"),
    @SerializedName("NFT")
    NFT("nft"),
    ;


    public final String text;

    BackgroundUsageType(final String text) {
        this.text = text;
    }

    /**
     * Matches text ignoring case, so "Purchase" gives PURCHASE; null or unknown input falls back
     * to FREE.
     */
    public static BackgroundUsageType as(final String input) {
        for (BackgroundUsageType type : BackgroundUsageType.values()) {
            if (type.text.equalsIgnoreCase(input)) {
                return type;
            }
        }
        return FREE;
    }
}
