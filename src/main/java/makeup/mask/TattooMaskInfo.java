/*
 * An immutable holder of one tattoo mask row's six text values. MaskRepository builds it from
 * cursor columns 0 to 5 and writes ext1 and ext2 back to Ext_1 and Ext_2.
 */
package makeup.mask;

/**
 * A row of the TattooMaskInfo table (Contract.DatabaseTable.TATTOO_MASK_INFO): one tattoo mask
 * image of a pattern, with its position data (ExtraData).
 */
public final class TattooMaskInfo {

    private final String patternGuid;
    private final String order;
    private final String srcPath;
    private final String extraData;
    private final String ext1;
    private final String ext2;

    /**
     * The argument order follows TATTOO_COLUMNS: pattern id, order, mask path, extra data, then
     * Ext_1 and Ext_2.
     */
    public TattooMaskInfo(String patternGuid, String order, String srcPath, String extraData, String ext1, String ext2) {
        this.patternGuid = patternGuid;
        this.order = order;
        this.srcPath = srcPath;
        this.extraData = extraData;
        this.ext1 = ext1;
        this.ext2 = ext2;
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

    public String getExt1() {
        return ext1;
    }

    public String getExt2() {
        return ext2;
    }
}
