package makeup.palette;

/**
 * A row of the PaletteStyleInfo table (Contract.DatabaseTable.PALETTE_STYLE_INFO): the lipstick
 * style a palette uses (style_guid) with its inner ratio, feather strength and intensity.
 */
public final class PaletteStyle {

    private final String paletteGuid;
    private final String styleGuid;
    private final int innerRatio;
    private final int featherStrength;
    private final int intensity;

    public PaletteStyle(String paletteGuid, String styleGuid, int innerRatio, int featherStrength, int intensity) {
        this.paletteGuid = paletteGuid;
        this.styleGuid = styleGuid;
        this.innerRatio = innerRatio;
        this.featherStrength = featherStrength;
        this.intensity = intensity;
    }

    public String getPaletteGuid() {
        return paletteGuid;
    }

    public String getStyleGuid() {
        return styleGuid;
    }

    /** The style guid, under the names the exporters read. */
    public String getStyleId() {
        return styleGuid;
    }

    public String getStyleID() {
        return styleGuid;
    }

    /** The lipstick style this row names (YMKPrimitiveData.LipstickStyle's name). */
    public String getName() {
        return styleGuid;
    }

    public int getInnerRatio() {
        return innerRatio;
    }

    public int getFeatherStrength() {
        return featherStrength;
    }

    public int getIntensity() {
        return intensity;
    }

    /** The gloss level of the style: its feather strength. */
    public int getGloss() {
        return featherStrength;
    }
}
