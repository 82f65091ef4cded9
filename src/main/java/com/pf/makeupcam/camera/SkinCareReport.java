/*
 * Data holder for one skin report: an id, a time, a measured skin colour, a matched colour with
 * its name, three ranked shades with names, and three more ranked colour names. The copy
 * constructor copies every field, and toString prints colour ints in hex. SkinCareCheckListener is
 * the callback that receives a report together with a check result and the frame data.
 */
package com.pf.makeupcam.camera;

import com.google.common.base.MoreObjects;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public final class SkinCareReport {
    public int report_id;
    public double report_time;
    public int skin_color;
    public int pantone_color;
    public int perfect_shade_1st;
    public int perfect_shade_2nd;
    public int perfect_shade_3rd;
    public String pantone_color_name;
    public String perfect_shade_name_1st;
    public String perfect_shade_name_2nd;
    public String perfect_shade_name_3rd;
    public String imatch_color_name_1st;
    public String imatch_color_name_2nd;
    public String imatch_color_name_3rd;

    /**
     * Copies all fourteen fields one by one. The strings are shared rather than duplicated, which
     * is harmless because Java strings are immutable. A null argument throws NullPointerException.
     */
    public SkinCareReport(SkinCareReport r) {
        report_id = r.report_id;
        report_time = r.report_time;
        skin_color = r.skin_color;
        pantone_color = r.pantone_color;
        perfect_shade_1st = r.perfect_shade_1st;
        perfect_shade_2nd = r.perfect_shade_2nd;
        perfect_shade_3rd = r.perfect_shade_3rd;
        pantone_color_name = r.pantone_color_name;
        perfect_shade_name_1st = r.perfect_shade_name_1st;
        perfect_shade_name_2nd = r.perfect_shade_name_2nd;
        perfect_shade_name_3rd = r.perfect_shade_name_3rd;
        imatch_color_name_1st = r.imatch_color_name_1st;
        imatch_color_name_2nd = r.imatch_color_name_2nd;
        imatch_color_name_3rd = r.imatch_color_name_3rd;
    }

    public SkinCareReport() {

    }

    @Override
    public String toString() {
            // The colour ints are printed in hex, so for example 0xFF336699 shows as "ff336699",
            // and a negative int shows all eight hex digits.
            return MoreObjects.toStringHelper(SkinCareReport.class)
                    .add("report_id", report_id)
                    .add("report_time", report_time)
                    .add("skin_color", Integer.toHexString(skin_color))
                    .add("pantone_color", Integer.toHexString(pantone_color))
                    .add("perfect_shade_1st", Integer.toHexString(perfect_shade_1st))
                    .add("perfect_shade_2nd", Integer.toHexString(perfect_shade_2nd))
                    .add("perfect_shade_3rd", Integer.toHexString(perfect_shade_3rd))
                    .add("pantone_color_name", pantone_color_name)
                    .add("perfect_shade_name_1st", perfect_shade_name_1st)
                    .add("perfect_shade_name_2nd", perfect_shade_name_2nd)
                    .add("perfect_shade_name_3rd", perfect_shade_name_3rd)
                    .add("imatch_color_name_1st", imatch_color_name_1st)
                    .add("imatch_color_name_2nd", imatch_color_name_2nd)
                    .add("imatch_color_name_3rd", imatch_color_name_3rd)
                    .toString();
    }

    /**
     * One abstract method, so a lambda can implement it; NO_OP does nothing and can stand in where
     * no listener is wanted.
     */
    @FunctionalInterface
    public interface SkinCareCheckListener {
        SkinCareCheckListener NO_OP = new SkinCareCheckListener() {
            @Override
            public void onCheckResult(SkinCareReport report, SkinCare.SkinCareCheckResult result, LiveMakeupCtrl.FrameData frameData) {

            }
        };
        void onCheckResult(SkinCareReport report, SkinCare.SkinCareCheckResult skinCareCheckResult, LiveMakeupCtrl.FrameData frameData);
    }
}
