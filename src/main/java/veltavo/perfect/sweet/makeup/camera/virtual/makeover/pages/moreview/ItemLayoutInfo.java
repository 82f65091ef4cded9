/*
 * Plain data holder that pairs two float rectangles with a label and a detail string. All fields
 * are public and mutable, and getters exist for the two bounds and the detail but not for the
 * label.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.moreview;

public class ItemLayoutInfo {

    public FloatRect firstBounds;
    public FloatRect secondBounds;
    public String label;
    public String detail;


    public ItemLayoutInfo(final FloatRect firstBounds, final FloatRect secondBounds, String label, String detail) {
        this.firstBounds = firstBounds;
        this.secondBounds = secondBounds;
        this.label = label;
        this.detail = detail;
    }

    public FloatRect getFirstBounds() {
        return firstBounds;
    }

    public String getDetail() {
        return detail;
    }

    public FloatRect getSecondBounds() {
        return secondBounds;
    }

    /**
     * A rectangle stored as four float edges. The no-argument constructor leaves all four at 0,
     * and nothing checks that left is at most right or that top is at most bottom.
     */
    public static class FloatRect {

        public FloatRect() {
        }

        public FloatRect(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public float left, top, right, bottom;
    }
}
