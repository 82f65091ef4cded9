package com.torletro.youperfect.kernelctrl.panzoomviewer;

import androidx.annotation.Nullable;

/**
 * A viewer that can tell where a point of the view falls on the photo it shows, as fractions of
 * the photo's width and height (0 to 1), so a tool can scale it to any mask size.
 */
public interface CoordinateMapper {

    /**
     * The photo point under view point (x, y); null when no photo is shown, or when the point is
     * off the photo and clamp is false (with clamp, it is moved to the photo's nearest edge).
     */
    @Nullable
    Result mapToImage(float x, float y, boolean clamp);

    final class Result {
        public final float x;
        public final float y;

        public Result(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
