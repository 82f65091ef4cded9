/*
 * Turns a fling's velocities into one of four directions, and turns left/right directions into
 * wrapped list indices. SimpleFlingListener picks the dominant axis and reports it through
 * onFlingDirection. FlingGestureAdapter hands its onFling to an inner SimpleFlingListener, which
 * calls back into the adapter's own onFlingDirection. CyclicIndexer is built through its Builder
 * and steps an index around a list, skipping every index below minIndex.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import android.view.GestureDetector;
import android.view.MotionEvent;

public interface FlingGestureListener {

    void onFlingDirection(Direction direction);

    enum Direction {
        LEFT, RIGHT, UP, DOWN;
    }

    abstract class SimpleFlingListener extends GestureDetector.SimpleOnGestureListener implements FlingGestureListener {
        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Direction direction;
            // Equal magnitudes fall to the vertical branch. Screen y grows downward, so negative
            // velocityY means UP; e.g. vx=-300, vy=100 gives LEFT.
            if (Math.abs(velocityX) > Math.abs(velocityY)) {// horizontal (left or right)
                direction = (velocityX < 0) ? Direction.LEFT : Direction.RIGHT;
            } else {
                direction = (velocityY < 0) ? Direction.UP : Direction.DOWN;
            }
            onFlingDirection(direction);
            // Returning true reports the fling as consumed to the GestureDetector.
            return true;
        }
    }

    abstract class FlingGestureAdapter implements GestureDetector.OnGestureListener, FlingGestureListener {
        /**
         * Subclasses implement onFlingDirection once; the delegate routes its computed direction
         * back to that method.
         */
        public final FlingGestureListener.SimpleFlingListener delegate = new FlingGestureListener.SimpleFlingListener() {
            @Override
            public void onFlingDirection(final Direction direction) {
                FlingGestureAdapter.this.onFlingDirection(direction);
            }
        };

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            delegate.onFling(e1, e2, velocityX, velocityY);
            return true;
        }
    }

    final class CyclicIndexer {
        public final int minIndex;
        public final int maxIndex;

        public CyclicIndexer(Builder builder){
            minIndex = builder.minIndex;
            maxIndex = builder.maxIndex;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public int minIndex;
            public int maxIndex;

            public Builder setMinIndex(int minIndex) {
                this.minIndex = minIndex;
                return this;
            }

            public Builder setMaxIndex(int maxIndex) {
                this.maxIndex = maxIndex;
                return this;
            }

            public CyclicIndexer build() {
                return new CyclicIndexer(this);
            }
        }

        /**
         * LEFT advances and RIGHT steps back; UP and DOWN give -1. Example with minIndex 2,
         * listSize 5, current 4 and LEFT: 0 and then 1 are skipped, so it returns 2.
         */
        public int getCyclicIndex(Direction direction, int listSize, int currentIndex) {
            switch (direction) {
                case LEFT:
                    return nextIndex(currentIndex, listSize);
                case RIGHT:
                    return previousIndex(currentIndex, listSize);
                default:
                    return -1;
            }
        }

        public int getEdgeIndex(Direction direction, int listSize) {
            // Gives -1 when the list has no index past maxIndex; otherwise LEFT jumps to maxIndex
            // and RIGHT jumps to the last index.
            if (listSize <= maxIndex) return -1;
            switch (direction) {
                case LEFT:
                    return maxIndex;
                case RIGHT:
                    return listSize - 1;
                default:
                    return -1;
            }
        }

        // steps forward with wrap-around, skipping indices below minIndex
        public final int nextIndex(int currentIndex, int listSize) {
            // Requires listSize > 0, because % by zero throws. It also requires minIndex <
            // listSize, or no index ever passes the check and the loop does not end.
            do {
                currentIndex = (currentIndex + 1) % listSize;
            } while (currentIndex < minIndex);

            return currentIndex;
        }

        // steps backward with wrap-around, skipping indices below minIndex
        public final int previousIndex(int currentIndex, int listSize) {
            do {
                // Adding listSize keeps the operand non-negative, so index 0 wraps to the end:
                // (0+5-1)%5 = 4, not -1.
                currentIndex = (currentIndex + listSize - 1) % listSize;
            } while (currentIndex < minIndex);

            return currentIndex;
        }
    }

}
