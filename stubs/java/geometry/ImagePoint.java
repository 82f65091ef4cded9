// Stand-in for the pan-zoom widget library (widget.panzoomview, geometry) that ManualAdjustDialog is built on and that is not here: own code, written from its callers.
package geometry;

/**
 * A point on a photo, in the photo's pixels.
 */
public class ImagePoint {
    public final float x;
    public final float y;

    public ImagePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
