/*
 * Finds the largest rectangle with the target's aspect ratio that fits inside an orgW by orgH
 * area, then centers it there.
 */
package app.content;

import android.graphics.Point;
import android.graphics.RectF;

public class AspectFitUtils {
    /**
     * Example: org 1000x500 with target 1x1 gives a fit of 500x500, so x = round(500/2) = 250 and
     * y = 0, giving the rect (250, 0, 750, 500).
     */
    public static RectF computeCenteredRect(int orgW, int orgH, int targetW, int targetH) {
        final Point newWH = computeFitSize(orgW, orgH, targetW, targetH);
        final float x = Math.round((orgW - newWH.x) / 2f);
        final float y = Math.round((orgH - newWH.y) / 2f);
        return new RectF(x, y, x + newWH.x, y + newWH.y);
    }

    /**
     * The side whose ratio is larger is shrunk. For 1000x500 against 1x1, rx = 1000 and ry = 500,
     * so ratioW = 0.5 and the result is (500, 500).
     */
    public static Point computeFitSize(int orgW, int orgH, int targetW, int targetH) {
        float ratioW = 1;
        float ratioH = 1;
        final float rx = (float) orgW / (float) targetW;
        final float ry = (float) orgH / (float) targetH;
        if (rx < ry) {
            ratioH = rx / ry;
        } else if (rx > ry) {
            ratioW = ry / rx;
        }

        return new Point(Math.round(orgW * ratioW), Math.round(orgH * ratioH));
    }
}
