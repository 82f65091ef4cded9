package style;

/**
 * A row of the StyleInfo table (Contract.DatabaseTable.STYLE_INFO): a lipstick style as a
 * template declares it. The template parser fills Ext1 with the inner ratio and Ext2 with the
 * feather strength.
 */
public final class StyleItem {

    public final String guid;
    public final String extraData;
    public final String ext1;
    public final String ext2;
    public final String ext3;
    public final String ext4;
    public final String ext5;

    public StyleItem(String guid, String extraData, String ext1, String ext2, String ext3, String ext4, String ext5) {
        this.guid = guid;
        this.extraData = extraData;
        this.ext1 = ext1;
        this.ext2 = ext2;
        this.ext3 = ext3;
        this.ext4 = ext4;
        this.ext5 = ext5;
    }

    public String getGuid() {
        return guid;
    }

    public String getInnerRatio() {
        return ext1;
    }

    public String getFeatherStrength() {
        return ext2;
    }

    /** As a YMKPrimitiveData.LipstickStyle: its name is the guid, intensity the inner ratio, gloss the feather strength. */
    public String getName() {
        return guid;
    }

    public String getIntensity() {
        return ext1;
    }

    public String getGloss() {
        return ext2;
    }
}
