/*
 * Orientation picks one of two helper objects that answer every axis-dependent question for a
 * discrete scroll layout manager: which of width and height counts, how a point moves or steps
 * back, how far a point is from the far edge, whether it is in bounds, and how children are
 * shifted. Each enum constant builds its helper through createHelper, so callers hold the helper
 * and call it instead of branching on orientation. HorizontalHelper reads and writes only x and
 * width, and VerticalHelper only y and height. The other coordinate passes through unchanged or is
 * returned as zero.
 */
package discretescrollview;

import android.graphics.Point;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public enum Orientation {
    HORIZONTAL {
        @Override
        public OrientationHelper createHelper() {
            return new HorizontalHelper();
        }
    },

    VERTICAL {
        @Override
        public OrientationHelper createHelper() {
            return new VerticalHelper();
        }
    };

    /**
     * Each constant returns a new instance on every call, so one caller's helper is never handed
     * to another.
     */
    public abstract OrientationHelper createHelper();

    public interface OrientationHelper {
        int chooseDimension(int width, int height);

        void offsetPoint(Direction direction, int offset, Point point);

        void reversePoint(Point from, int step, Point to);

        boolean canScroll(DiscreteScrollLayoutManager layoutManager);

        float calculateDistance(Point current, int width, int height);

        int getOffsetX(int offset);

        int getOffsetY(int offset);

        int getMeasuredSize(int w, int h);

        int getAvailableSpace(int w, int h);

        void scrollToPosition(int movePosition, RecyclerView.LayoutManager recycler);

        boolean isVertical();

        boolean isHorizontal();

        boolean isInBounds(Point currentOffsetPoint, int width, int height, int consumed);
    }

    public static class HorizontalHelper implements OrientationHelper {
        @Override
        public void offsetPoint(Direction direction, int direct, Point point) {
            // Only x moves, by the signed amount that direction.applyTo gives for direct, so the
            // same offset can push the point either way; y is kept.
            point.set(point.x + direction.applyTo(direct), point.y);
        }

        public void reversePoint(Point from, int step, Point to) {
            // Writes into to rather than from, so from is left intact unless the caller passes the
            // same Point for both; e.g. from (300, 40) with step 100 gives to (200, 40).
            to.set(from.x - step, from.y);
        }

        public float calculateDistance(Point current, int width, int height) {
            // Distance from the point to the right edge: width 1080 and x 400 give 680.0, and an x
            // past width gives a negative value.
            return (float) width - current.x;
        }

        public boolean canScroll(DiscreteScrollLayoutManager lm) {
            View firstVisible = lm.getFirstChild();
            View lastVisible = lm.getLastChild();
            // Room remains toward the start only when the first child's decorated left edge lies
            // inside the view (above 0) and that child is not adapter item 0.
            boolean canScrollLeft = lm.getDecoratedLeft(firstVisible) > 0 && lm.getPosition(firstVisible) > 0;
            // Likewise toward the end: the last child's right edge falls short of the layout width
            // and it is not the final item.
            boolean canScrollRight = lm.getDecoratedRight(lastVisible) < lm.getWidth() &&
                    lm.getPosition(lastVisible) < lm.getItemCount() - 1;
            return canScrollLeft || canScrollRight;
        }

        public int chooseDimension(int width, int height) {
            return width;
        }

        public boolean isInBounds(Point currentOffsetPoint, int maxOffset, int width, int height) {
            // True when the span from x minus maxOffset to x plus maxOffset overlaps the open
            // range 0 to width; with width 1080 and maxOffset 200, x = 1250 passes (1050 < 1080)
            // while x = -200 fails (0 is not above 0).
            return currentOffsetPoint.x - maxOffset < width && currentOffsetPoint.x + maxOffset > 0;
        }

        public int getOffsetY(int offset) {
            return 0;
        }

        public int getOffsetX(int expectedDistance) {
            return expectedDistance;
        }

        public boolean isHorizontal() {
            return true;
        }

        public boolean isVertical() {
            return false;
        }

        public void scrollToPosition(int movePosition, RecyclerView.LayoutManager recycler) {
            // The value goes to offsetChildrenHorizontal, which moves every attached child by that
            // many pixels.
            recycler.offsetChildrenHorizontal(movePosition);
        }

        public int getMeasuredSize(int w, int h) {
            return w;
        }

        public int getAvailableSpace(int w, int h) {
            return w;
        }
    }

    public static class VerticalHelper implements OrientationHelper {
        public void offsetPoint(Direction direction, int direct, Point point) {
            // Mirror of the horizontal case on the y axis, with the same signed offset from
            // direction.applyTo.
            point.set(point.x, point.y + direction.applyTo(direct));
        }

        public boolean canScroll(DiscreteScrollLayoutManager lm) {
            View firstVisible = lm.getFirstChild();
            View lastVisible = lm.getLastChild();
            // Same start and end rule as the horizontal helper, using top and bottom edges against
            // the layout height.
            boolean canScrollUp = lm.getDecoratedTop(firstVisible) > 0 && lm.getPosition(firstVisible) > 0;
            boolean canScrollDown = lm.getDecoratedBottom(lastVisible) < lm.getHeight() &&
                    lm.getPosition(lastVisible) < lm.getItemCount() - 1;
            return canScrollUp || canScrollDown;
        }

        public void reversePoint(Point from, int step, Point to) {
            to.set(from.x, from.y - step);
        }

        public float calculateDistance(Point current, int width, int height) {
            return (float) height - current.y;
        }

        public int chooseDimension(int width, int height) {
            return height;
        }

        public boolean isInBounds(Point currentOffsetPoint, int maxOffset, int width, int height) {
            // Same overlap test as the horizontal helper, applied to y against height.
            return currentOffsetPoint.y - maxOffset < height && currentOffsetPoint.y + maxOffset > 0;
        }

        public int getOffsetY(int offset) {
            return offset;
        }

        public int getOffsetX(int expectedDistance) {
            return 0;
        }

        public boolean isHorizontal() {
            return false;
        }

        public boolean isVertical() {
            return true;
        }

        public void scrollToPosition(int movePosition, RecyclerView.LayoutManager recycler) {
            recycler.offsetChildrenVertical(movePosition);
        }

        public int getMeasuredSize(int w, int h) {
            return h;
        }

        public int getAvailableSpace(int w, int h) {
            return h;
        }
    }

}
