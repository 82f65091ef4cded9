package com.torletro.youcammakeup.kernelctrl.featurepoints;

/**
 * The face feature points the manual adjust view draws and lets the user drag, one per part of
 * the face alignment (UIFaceAlignmentData). Main points (eye and mouth corners, brow ends, nose
 * tip, chin) are drawn red; the in-between points that follow them are drawn blue.
 */
public final class FeaturePointsDef {

    public enum FeaturePoints {
        LeftBrowLeft, LeftBrowTop, LeftBrowRight,
        RightBrowLeft, RightBrowTop, RightBrowRight,
        LeftEyeLeft, LeftEyeTop, LeftEyeRight, LeftEyeBottom, LeftEyeCenter,
        RightEyeLeft, RightEyeTop, RightEyeRight, RightEyeBottom, RightEyeCenter,
        NoseTop, NoseLeft, NoseTip, NoseRight,
        MouthLeft, MouthTop, MouthRight, MouthBottom, MouthCenter,
        LeftEar, RightEar,
        LeftShape, RightShape,
        Chin, Forehead
    }

    private FeaturePointsDef() {
    }

    /** In-between points: drawn blue, the main points red. */
    public static boolean isBluePoint(FeaturePoints point) {
        switch (point) {
            case LeftBrowTop:
            case RightBrowTop:
            case LeftEyeTop:
            case LeftEyeBottom:
            case LeftEyeCenter:
            case RightEyeTop:
            case RightEyeBottom:
            case RightEyeCenter:
            case NoseTop:
            case NoseLeft:
            case NoseRight:
            case MouthTop:
            case MouthBottom:
            case MouthCenter:
                return true;
            default:
                return false;
        }
    }
}
