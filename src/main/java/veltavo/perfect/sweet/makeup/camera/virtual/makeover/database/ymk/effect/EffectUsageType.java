/*
 * Lists the usage kinds of an effect, each with a lowercase text form.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.effect;

public enum EffectUsageType {
    FREE("free"), 
    PURCHASE("purchase"), 
    NFT("nft");


    public final String text;

    EffectUsageType(final String text) {
        this.text = text;
    }

    /**
     * Case-insensitive match on text, so "NFT" gives NFT, while null or unmatched input returns
     * FREE.
     */
    public static EffectUsageType fromText(final String input) {
        for (EffectUsageType type : EffectUsageType.values()) {
            if (type.text.equalsIgnoreCase(input)) {
                return type;
            }
        }
        return FREE;
    }
}
