package com.pf.makeupcam.camera;

import androidx.annotation.Nullable;

/**
 * A face contour effect for the camera: its highlight part and its contour part, each a pattern
 * drawn in a palette's colours. Either part may be absent.
 */
public final class FaceContourSetting {

    /** One part: the pattern and the palette it is drawn with. */
    public static final class Part {
        private final String patternGuid;
        private final String paletteGuid;

        public Part(@Nullable String patternGuid, @Nullable String paletteGuid) {
            this.patternGuid = patternGuid != null ? patternGuid : "";
            this.paletteGuid = paletteGuid != null ? paletteGuid : "";
        }

        public String getPatternGuid() {
            return patternGuid;
        }

        public String getPaletteGuid() {
            return paletteGuid;
        }
    }

    @Nullable
    private final Part highlight;
    @Nullable
    private final Part contour;

    public FaceContourSetting(@Nullable Part highlight, @Nullable Part contour) {
        this.highlight = highlight;
        this.contour = contour;
    }

    @Nullable
    public Part getHighlight() {
        return highlight;
    }

    @Nullable
    public Part getContour() {
        return contour;
    }
}
