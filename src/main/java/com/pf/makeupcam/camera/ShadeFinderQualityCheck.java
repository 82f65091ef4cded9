package com.pf.makeupcam.camera;

import androidx.annotation.NonNull;

/**
 * The live engine's face check for the shade finder, read as three quality levels (frontal face,
 * face in the circle, lighting) and the one warning the screen shows first. The engine reports
 * each quality as 0 (not measured yet), 1 (not good), 2 (ok) or 3 (good); a frontal face is
 * good at 2, the face fills the circle only at 3, and area 1 means the face is too far away.
 */
public class ShadeFinderQualityCheck {

    public enum Quality {
        UNKNOWN, NOT_GOOD, OK, GOOD
    }

    public enum WarningType {
        NONE, NO_FACE, NOT_SUPPORT_ORIENTATION, BAD_LIGHTING, TOO_DARK, LOOK_STRAIGHT, TOO_FAR, KEEP_FACE_IN_CENTER
    }

    public final SkinCare.SkinCareCheckResult result;
    public final boolean orientationSupported;
    public final Quality frontalFaceQuality;
    public final Quality faceAreaQuality;
    public final Quality lightingQuality;
    public final WarningType warningType;

    /**
     * orientationSupported is false while the device is held in an orientation the shade finder
     * can't measure in; that warning then comes before every other.
     */
    public ShadeFinderQualityCheck(@NonNull SkinCare.SkinCareCheckResult result, boolean orientationSupported) {
        this.result = result;
        this.orientationSupported = orientationSupported;
        lightingQuality = toLightingQuality(result.m_lighting_quality);
        frontalFaceQuality = toFrontalQuality(result.m_face_frontal_quality);
        faceAreaQuality = toAreaQuality(result.m_face_area_quality);
        warningType = findWarning();
    }

    private static Quality toLightingQuality(int value) {
        switch (value) {
            case 0:
                return Quality.UNKNOWN;
            case 2:
                return Quality.OK;
            case 3:
                return Quality.GOOD;
            default:
                return Quality.NOT_GOOD;
        }
    }

    private static Quality toFrontalQuality(int value) {
        switch (value) {
            case 0:
                return Quality.UNKNOWN;
            case 2:
                return Quality.GOOD;
            default:
                return Quality.NOT_GOOD;
        }
    }

    private static Quality toAreaQuality(int value) {
        switch (value) {
            case 0:
                return Quality.UNKNOWN;
            case 3:
                return Quality.GOOD;
            default:
                return Quality.NOT_GOOD;
        }
    }

    /**
     * Orientation first, then a missing face, then lighting, frontal face and distance or position,
     * as the skin-care cameras order their warnings.
     */
    private WarningType findWarning() {
        if (!orientationSupported) {
            return WarningType.NOT_SUPPORT_ORIENTATION;
        }
        if (!result.m_is_face_detected) {
            return WarningType.NO_FACE;
        }
        if (lightingQuality == Quality.NOT_GOOD) {
            return WarningType.BAD_LIGHTING;
        }
        if (frontalFaceQuality == Quality.NOT_GOOD) {
            return WarningType.LOOK_STRAIGHT;
        }
        if (faceAreaQuality == Quality.NOT_GOOD) {
            return result.m_face_area_quality == 1 ? WarningType.TOO_FAR : WarningType.KEEP_FACE_IN_CENTER;
        }
        return WarningType.NONE;
    }

    /**
     * True once all three qualities are measured and none of them is not good.
     */
    public boolean isPassed() {
        return warningType == WarningType.NONE
                && lightingQuality != Quality.UNKNOWN
                && frontalFaceQuality != Quality.UNKNOWN
                && faceAreaQuality != Quality.UNKNOWN;
    }
}
