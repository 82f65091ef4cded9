package com.pf.makeupcam.camera;

import java.io.Serializable;

/**
 * The skin tone the live engine measured on the face: the skin colour, the nearest Pantone colour
 * and the names of the two best matching shades.
 */
public class SkinToneReport implements Serializable {
    private static final long serialVersionUID = 1L;
    public int skin_color;
    public int pantone_color;
    public String imatch_color_name_1st = "";
    public String imatch_color_name_2nd = "";

    public SkinToneReport() {}

    /**
     * A copy, so the copy keeps its values when the engine reuses the source.
     */
    public SkinToneReport(SkinToneReport report) {
        this.skin_color = report.skin_color;
        this.pantone_color = report.pantone_color;
        this.imatch_color_name_1st = report.imatch_color_name_1st;
        this.imatch_color_name_2nd = report.imatch_color_name_2nd;
    }
}
