package makeup.mask;

import com.pf.ymk.model.YMKPrimitiveData;

/**
 * A row of the MaskInfo table (Contract.DatabaseTable.MASK_INFO): one mask image of a pattern.
 * thumbnail is Ext_1 and colorSetGuid Ext_2 (the Set_GUID of the mask's own colors in ColorInfo,
 * empty for a mask without colors).
 */
public final class MaskInfo {

    private final String patternGuid;
    private final String order;
    private final String srcPath;
    private final String extraData;
    private final String thumbnail;
    private final String colorSetGuid;
    private final String obbPath;
    private final String occluderPath;
    private final int hairWarpingStrength;

    public MaskInfo(String patternGuid, String order, String srcPath, String extraData, String thumbnail,
                    String colorSetGuid, String obbPath, String occluderPath, int hairWarpingStrength) {
        this.patternGuid = patternGuid;
        this.order = order;
        this.srcPath = srcPath;
        this.extraData = extraData;
        this.thumbnail = thumbnail;
        this.colorSetGuid = colorSetGuid;
        this.obbPath = obbPath;
        this.occluderPath = occluderPath;
        this.hairWarpingStrength = hairWarpingStrength;
    }

    public String getPatternGuid() {
        return patternGuid;
    }

    public String getOrder() {
        return order;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /** The guid the mask's colors are stored under. */
    public String getColorSetId() {
        return colorSetGuid;
    }

    public String getGuid() {
        return colorSetGuid;
    }

    public String getObbPath() {
        return obbPath;
    }

    public String getOccluderPath() {
        return occluderPath;
    }

    public int getHairWarpingStrength() {
        return hairWarpingStrength;
    }

    public YMKPrimitiveData.Mask toMask() {
        return new YMKPrimitiveData.Mask(patternGuid, srcPath, extraData, thumbnail, colorSetGuid, obbPath, occluderPath,
                hairWarpingStrength);
    }
}
