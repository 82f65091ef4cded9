package background;

import app.makeup.background.FaceAlignmentInfo;

/**
 * Hears an acne camera shot: onImageReady when the picture is taken (the camera may stop), then
 * onAlignmentReady with the picture, the picture with makeup and the face found.
 */
public interface CaptureCallback {
    void onAlignmentReady(FaceAlignmentInfo fai);

    void onImageReady();
}
