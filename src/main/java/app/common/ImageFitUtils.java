/*
 * Computes the largest size with an image's aspect ratio that fits in a bound, and the rectangle
 * that centers it there.
 */
package app.common;

import android.graphics.Point;
import android.graphics.RectF;

public class ImageFitUtils {
    public static RectF fitRectInside(final int boundWidth,
                                      final int boundHeight,
                                      final int imageWidth,
                                      final int imageHeight) {
        final Point size = fitSizeInside(boundWidth, boundHeight, imageWidth, imageHeight);
        float left = Math.round((boundWidth - size.x) / 2.0f);
        float top = Math.round((boundHeight - size.y) / 2.0f);
        return new RectF(left, top, left + size.x, top + size.y);
    }

    public static Point fitSizeInside(final int boundWidth,
                                      final int boundHeight,
                                      final int imageWidth,
                                      final int imageHeight) {
        final float widthRatio = boundWidth / (float) imageWidth;
        final float heightRatio = boundHeight / (float) imageHeight;
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        // Example: bound 1000x800 and image 500x500 give ratios 2 and 1.6, so scaleX is 0.8 and
        // the size is 800x800; fitRectInside then places it at left 100, top 0.
        if (widthRatio < heightRatio) {
            scaleY = widthRatio / heightRatio;
        } else if (widthRatio > heightRatio) {
            scaleX = heightRatio / widthRatio;
        }

        return new Point(Math.round(boundWidth * scaleX), Math.round(boundHeight * scaleY));
    }
}
