package com.pf.makeupcam.camera;

import androidx.annotation.NonNull;

/**
 * One shade finder measurement: the skin tone the engine read and whether the face check of the
 * same frame passed, so the colours can be trusted.
 */
public class ShadeAnalysisData {

    public final SkinToneReport report;
    public final int skinColor;
    public final int pantoneColor;
    private final boolean valid;

    public ShadeAnalysisData(@NonNull SkinToneReport report, @NonNull ShadeFinderQualityCheck check) {
        this.report = report;
        this.skinColor = report.skin_color;
        this.pantoneColor = report.pantone_color;
        this.valid = check.isPassed();
    }

    public boolean isValid() {
        return valid;
    }
}
