package com.torletro.clgpuimage;

import android.graphics.RectF;

/**
 * Stand-in for the face-landmark side of the CLGPUImage GL renderer library (not served): a filter
 * that draws relative to the faces it is given (rects normalised to 0..1), in the frame's
 * rotation and mirroring. The library's filters that implement it are not part of this build.
 */
public interface Landmark {
    void setRotation(Rotation rotation);

    void setFaceMode(int faceCount, boolean mirrored);

    void setFaceRects(RectF[] rects);
}
