/*
 * Keeps one adapter item centered and places its neighbours at fixed steps of
 * scrollDistancePerItem along the axis chosen by an OrientationHelper. currentPosition is the
 * centered item, and scrollOffset is the signed distance the content has moved away from that
 * place. Scroll deltas passed to H1 or J1 go through scrollBy, which caps them with
 * computeScrollAmount, shifts the children and relays out when the helper asks. Smooth scrolls
 * keep their remaining distance in pendingScroll, which CenterSmoothScroller reads.
 * settleAfterScroll and settleIfIdle fold whole-item offsets back into currentPosition, and scroll
 * events go to the ScrollCallback.
 */
package discretescrollview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.accessibility.AccessibilityEventCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.o_2;

import transform.ItemTransformer;

import v0.l_2;

public class DiscreteScrollLayoutManager extends RecyclerView.m_2 {
    /**
     * Receives start, end, progress, center-lock and first-layout notifications; it is final and
     * annotated non-null, so it is called without null checks.
     */
    @NonNull public final ScrollCallback callback;

    public Context context;
    public Orientation.OrientationHelper orientationHelper;
    public ItemTransformer itemTransformer;

    /**
     * Signed distance from currentPosition's centered place; settling keeps it at most one item,
     * and its sign picks the direction in computeScrollAmount and settleIfIdle.
     */
    public int scrollOffset;
    /**
     * Distance a smooth scroll still has to travel; while nonzero it overrides
     * computeScrollAmount, and scrollBy subtracts each consumed step so it counts down toward 0.
     */
    public int pendingScroll;
    /**
     * Last state stored by o1, compared with the incoming state to detect a change away from idle.
     */
    public int scrollState;

    /**
     * Center-to-center spacing of neighbours, measured from the first child; it is a divisor in
     * getItemScale, dispatchScrollProgress and settleAfterScroll, so measurement must come first.
     */
    public int scrollDistancePerItem;
    /**
     * Value CenterSmoothScroller.x returns for a distance of one full item; shorter distances get
     * a proportional share.
     */
    public int scrollDuration;
    /**
     * Half of the first child's measured size; every item is placed in a box of twice these values
     * around its center.
     */
    public int halfWidth;
    public int halfHeight;

    public int currentPosition;
    public Point centerPoint;

    /**
     * centerPoint shifted by scrollOffset, where the centered item's view sits; fillDirection
     * steps outward from it.
     */
    public Point offsetCenterPoint;
    public Point scratchPoint;
    /**
     * Attached views keyed by r0 during one layout pass and looked up by position in layoutView;
     * entries left after placement are recycled.
     */
    public SparseArray<View> viewsByPosition;
    /**
     * Target of a smooth scroll started by U1; settleIfIdle and n1 copy it into currentPosition,
     * and settleAfterScroll drops it.
     */
    public int pendingPosition;

    public DiscreteScrollLayoutManager(Context context, @NonNull ScrollCallback callback,
            @NonNull Orientation orientation) {
        this.context = context;
        // One item's distance maps to 150 unless setScrollDuration changes it.
        scrollDuration = 150;

        pendingPosition = RecyclerView.NO_POSITION;
        currentPosition = RecyclerView.NO_POSITION;

        centerPoint = new Point();
        offsetCenterPoint = new Point();
        scratchPoint = new Point();

        viewsByPosition = new SparseArray<>();

        this.callback = callback;
        this.orientationHelper = orientation.createHelper();
        K1(true);
    }

    @NonNull @Override
    public RecyclerView.n_2 N() {
        return new RecyclerView.n_2(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /****************************************** Begin RecyclerView Hooks ******************************************/

    @Override public void O0(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Only a non-empty new adapter resets to position 0 with no offset; otherwise
        // currentPosition is kept.
        if (newAdapter != null && newAdapter.getItemCount() > 0) {
            pendingPosition = RecyclerView.NO_POSITION;
            pendingScroll = 0;
            scrollOffset = 0;
            currentPosition = 0;
        }
        u1();
    }
    @Override public void c1(RecyclerView view) {
        int centerPosition = currentPosition;
        // Clamps into 0 .. i0() - 1: 7 with i0() of 5 becomes 4, and -1 becomes 0. When i0() is 0
        // the bound -1 wins, giving the value of NO_POSITION.
        currentPosition = Math.min(Math.max(0, centerPosition), i0() - 1);
    }

    @Override public void e1(RecyclerView view, int positionStart, int itemCount) {
        if (i0() == 0) {
            currentPosition = RecyclerView.NO_POSITION;
        } else if (currentPosition >= positionStart) {
            // A change at or before the centered item pulls it back by itemCount, floored at 0:
            // current 5, start 2, count 3 gives 2; start 6 leaves 5.
            currentPosition = Math.max(0, currentPosition - itemCount);
        }
    }

    @Override public void b1(RecyclerView view, int positionStart, int itemCount) {
        // With no centered item the first becomes centered; otherwise a change at or before it
        // pushes it forward: current 4, start 1, count 2 gives 6.
        if (currentPosition == RecyclerView.NO_POSITION) {
            currentPosition = 0;
        } else if (currentPosition >= positionStart) {
            currentPosition = currentPosition + itemCount;
        }
    }

    @Override public Parcelable n1() {
        Bundle bundle = new Bundle();
        // A pending target replaces currentPosition before it is written, so the bundle holds
        // where a smooth scroll is heading.
        if (pendingPosition != RecyclerView.NO_POSITION) {
            currentPosition = pendingPosition;
        }
        bundle.putInt("extra_position", currentPosition);
        return bundle;
    }

    @Override public void m1(Parcelable savedState) {
        Bundle bundle = (Bundle) savedState;
        // Reads the value n1 wrote under the same key; scrollOffset is left as it is.
        currentPosition = bundle.getInt("extra_position");
    }

    @Override
    public int H1(int dx, RecyclerView.t_2 recycler,
            RecyclerView.y_2 state) {
        // Both axes pass the raw delta to scrollBy; which axis applies is decided by s() and t()
        // through the helper.
        return scrollBy(dx, recycler);
    }

    @Override
    public int J1(int dy, RecyclerView.t_2 recycler,
            RecyclerView.y_2 state) {
        return scrollBy(dy, recycler);
    }

    @Override public void h1(RecyclerView.t_2 recycler, RecyclerView.y_2 state) {
        int itemCount = state.b();

        // With no items, v1 is called and all positions and offsets are cleared, so later saves
        // and scrolls see NO_POSITION.
        if (itemCount == 0) {
            v1(recycler);
            pendingPosition = RecyclerView.NO_POSITION;
            currentPosition = RecyclerView.NO_POSITION;
            pendingScroll = 0;
            scrollOffset = 0;
            return;
        }

        // When T() is 0, position 0 is measured first so halfWidth, halfHeight and
        // scrollDistancePerItem exist before anything is placed.
        boolean initialLayout = T() == 0;
        if (initialLayout) {
            measureFirstChild(recycler);
        }

        // The center must be current before layoutViews derives offsetCenterPoint from it;
        // transforms run last because getItemScale reads the placed views' positions.
        updateCenter();
        E(recycler);
        layoutViews(recycler);
        updateItemTransforms();

        // onInitialLayout fires only on a pass that began with T() at 0, after views and
        // transforms are in place.
        if (initialLayout) {
            callback.onInitialLayout();
        }
    }

    @Override public void U0(AccessibilityEvent event) {
        super.U0(event);
        if (T() > 0) {
            l_2 recordCompat =
                    AccessibilityEventCompat.a(event);
            // Passes r0 of the first and last attached children to the record.
            recordCompat.a(r0(getFirstChildView()));
            recordCompat.e(r0(getLastChildView()));
        }
    }

    @Override public boolean s() {
        return orientationHelper.canScrollHorizontally();
    }

    @Override public boolean t() {
        return orientationHelper.canScrollVertically();
    }

    @Override public void o1(int newState) {
        // onScrollStart fires only when the state leaves idle, not on every change.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE && scrollState != newState) {
            callback.onScrollStart();
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // If settling starts a snap scroll, this returns before scrollState is updated, so it
            // stays non-idle and onScrollEnd waits for the next idle report after the snap.
            if (!settleIfIdle()) {
                return;
            }

            callback.onScrollEnd();
        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            // A new drag folds the offset into currentPosition and drops any pending target and
            // distance.
            settleAfterScroll();
        }

        scrollState = newState;
    }

    @Override
    public void U1(RecyclerView recyclerView, RecyclerView.y_2 state,
            int position) {
        if (currentPosition == position) return;

        // First undoes the current offset, then adds whole items: from 2 with offset 40 to 5 at
        // 300 per item, -40 plus the 900-unit distance passed through the direction.
        pendingScroll = -scrollOffset;
        Direction scrollDirection = Direction.fromDelta(position - currentPosition);
        int distance = Math.abs(position - currentPosition) * scrollDistancePerItem;
        pendingScroll += scrollDirection.applyTo(distance);

        // currentPosition takes this target only in settleIfIdle, once the scroll reports idle.
        pendingPosition = position;
        startSmoothScroll();
    }


    /************************************************* Layout Stuff *************************************************/

    public final void updateCenter() {
        centerPoint.set(y0() / 2, g0() / 2);
    }

    public final void measureFirstChild(RecyclerView.t_2 recycler) {
        // Position 0 is the template for every item: its size sets the half sizes and the per-item
        // distance, and the view is then passed to F.
        View firstChild = recycler.o(0);
        k(firstChild);
        K0(firstChild, 0, 0);
        int childWidth = c0(firstChild);
        int childHeight = b0(firstChild);

        // Integer halving drops odd pixels: a width of 301 gives 150, so items occupy a 300-wide
        // box.
        halfWidth = childWidth / 2;
        halfHeight = childHeight / 2;

        scrollDistancePerItem = orientationHelper.getDistancePerItem(childWidth, childHeight);
        F(firstChild, recycler);
    }

    public final void updateItemTransforms() {
        if (itemTransformer != null) {
            for (int i = 0; i < T(); i++) {
                View view = S(i);
                itemTransformer.transformItem(view, getItemScale(view));
            }
        }
    }

    public final void mapAttachedViews() {
        viewsByPosition.clear();
        for (int i = 0; i < T(); i++) {
            View view = S(i);
            // Indexing by r0 lets layoutView reuse the view already showing a position instead of
            // fetching a new one.
            if (view == null) {
                continue;
            }
            viewsByPosition.put(r0(view), view);
        }

        for (int i = 0; i < viewsByPosition.size(); i++) {
            // Each indexed view goes to G before placement; layoutView later hands reused ones to
            // o and removes them from the map.
            G(viewsByPosition.valueAt(i));
        }
    }

    public final void layoutViews(RecyclerView.t_2 recycler) {
        mapAttachedViews();

        orientationHelper.offsetCenter(centerPoint, scrollOffset, offsetCenterPoint);
        int startBound = orientationHelper.getLayoutBound(y0(), g0());

        // The centered item is placed only if its box is in bounds; neighbours are filled toward
        // START and END either way.
        if (isInBounds(offsetCenterPoint, startBound)) {
            layoutView(recycler, currentPosition, offsetCenterPoint);
        }

        fillDirection(recycler, Direction.START, startBound);
        fillDirection(recycler, Direction.END, startBound);

        recycleCachedViews(recycler);
    }

    public final void layoutView(RecyclerView.t_2 recycler, int position, Point viewCenter) {
        View cachedView = viewsByPosition.get(position);
        // A new view is measured and placed in a 2 * halfWidth by 2 * halfHeight box around
        // viewCenter; a reused view is not measured or moved here, only passed to o and removed
        // from the map.
        if (cachedView == null) {
            View view = recycler.o(position);
            k(view);
            K0(view, 0, 0);
            J0(view,
                    viewCenter.x - halfWidth,
                    viewCenter.y - halfHeight,
                    viewCenter.x + halfWidth,
                    viewCenter.y + halfHeight);
        } else {
            o(cachedView);
            viewsByPosition.remove(position);
        }
    }

    public final void fillDirection(RecyclerView.t_2 recycler, Direction direction, int startBound) {
        int step = direction.applyTo(1);

        scratchPoint.set(offsetCenterPoint.x, offsetCenterPoint.y);
        // Visits every valid position outward from currentPosition, moving the center one item per
        // step; out-of-bounds positions are skipped but do not end the loop, which stops only past
        // the first or last item.
        for (int pos = currentPosition + step; isValidPosition(pos); pos += step) {
            orientationHelper.shiftViewCenter(direction, scrollDistancePerItem, scratchPoint);

            if (isInBounds(scratchPoint, startBound)) {
                layoutView(recycler, pos, scratchPoint);
            }
        }
    }

    public final float getItemScale(View view) {
        // Center from a0 and e0 plus the half sizes, matching the box layoutView placed.
        int viewCenterX = a0(view) + halfWidth;
        int viewCenterY = e0(view) + halfHeight;

        float distanceToCenter = orientationHelper.getDistanceFromCenter(centerPoint, viewCenterX, viewCenterY);
        // Distance in item units clamped to -1..1: 150 away at 300 per item gives 0.5, and 900
        // away gives 1.
        float scale = distanceToCenter / scrollDistancePerItem;

        scale = Math.max(-1, scale);
        scale = Math.min(1, scale);
        return scale;
    }


    /************************************************ Scrolling Stuff ***********************************************/

    public final int scrollBy(int amount, RecyclerView.t_2 recycler) {
        // Nothing is consumed while T() is 0.
        if (T() == 0) {
            return 0;
        }

        Direction direction = Direction.fromDelta(amount);
        int availableScroll = computeScrollAmount(direction);
        if (availableScroll <= 0) {
            return 0;
        }

        // Consumes at most what remains: a request of 500 with 120 available moves 120, in the
        // request's direction.
        int consumed = direction.applyTo(Math.min(availableScroll, Math.abs(amount)));
        scrollOffset += consumed;
        // Counted down only during a smooth scroll, so a drag never creates a pending distance.
        if (pendingScroll != 0) {
            pendingScroll -= consumed;
        }
        orientationHelper.offsetChildren(-consumed, this); // move layout in opposite direction

        // Children are shifted on each step; a full layoutViews pass runs only when the helper
        // reports it is needed.
        if (orientationHelper.needsRelayout(this)) {
            layoutViews(recycler);
        }
        dispatchScrollProgress();
        updateItemTransforms();

        return consumed;
    }

    /**
     * Remaining distance to the next item, in the direction of the argument's sign: 300 per item
     * with offset 200 gives 100.
     */
    public final int computeDistanceToSnap(int pendingScroll) {
        Direction direction = Direction.fromDelta(pendingScroll);
        int distanceToScroll = scrollDistancePerItem - Math.abs(scrollOffset);
        return direction.applyTo(distanceToScroll);
    }

    public final int computeScrollAmount(Direction direction) {
        // A pending smooth scroll may travel its whole remaining distance.
        if (pendingScroll != 0) {
            return Math.abs(pendingScroll);
        }

        int scrollOffset = direction.applyTo(this.scrollOffset);
        boolean scrollToNextItem = scrollOffset > 0;

        int result;
        boolean centerLocked;

        // At the first or last item, scrolling outward only returns to center, |scrollOffset|; at
        // offset 0 nothing is allowed and the center is reported locked.
        if (direction == Direction.START && currentPosition == 0) { // top boundary
            centerLocked = this.scrollOffset == 0;
            result = centerLocked ? 0 : Math.abs(this.scrollOffset);
        } else if (direction == Direction.END && currentPosition == i0() - 1) { // bottom boundary
            centerLocked = this.scrollOffset == 0;
            result = centerLocked ? 0 : Math.abs(this.scrollOffset);
        } else if (scrollToNextItem) { // scroll to the next item
            centerLocked = false;
            result = scrollDistancePerItem - Math.abs(this.scrollOffset);
        } else { // scroll to previous item
            centerLocked = false;
            result = scrollDistancePerItem + Math.abs(this.scrollOffset);
        }

        // Reported on every call, including repeats of the same value.
        callback.onCenterLockUpdated(centerLocked);
        return result;
    }

    public final void dispatchScrollProgress() {
        // Offset in item units, clamped to -1..1 and negated: 150 at 300 per item reports -0.5.
        float currentScrollProgress = (float) this.scrollOffset / scrollDistancePerItem;
        currentScrollProgress = Math.max(-1, currentScrollProgress);
        currentScrollProgress = Math.min(1, currentScrollProgress);
        float progress = -currentScrollProgress;
        callback.onScroll(progress);
    }

    public final void settleAfterScroll() {
        // Folds whole items into currentPosition; the division truncates toward zero, so 750 at
        // 300 gives 2 items and 150 left, and -750 gives -2 and -150.
        if (Math.abs(scrollOffset) > scrollDistancePerItem) {
            int positionsToScroll = scrollOffset / scrollDistancePerItem;
            currentPosition += positionsToScroll;
            scrollOffset -= positionsToScroll * scrollDistancePerItem;
        }
        // An offset of at least 60% of an item advances currentPosition one item in the offset's
        // direction, and scrollOffset becomes the negated snap distance.
        if (shouldSnapToNext()) {
            Direction direction = Direction.fromDelta(scrollOffset);
            currentPosition += direction.applyTo(1);
            scrollOffset = -computeDistanceToSnap(scrollOffset);
        }

        pendingPosition = RecyclerView.NO_POSITION;
        pendingScroll = 0;
    }

    public final boolean shouldSnapToNext() {
        // At 300 per item the threshold is 180.
        return Math.abs(scrollOffset) >= (float) scrollDistancePerItem * 0.6f;
    }

    // Returns the neighbouring position in the fling direction, or scrolls back to the center and returns NO_POSITION.
    public int findTargetPosition(int velocityX, int velocityY) {
        // Only the helper-chosen velocity component counts; its sign picks the neighbour.
        int velocity = orientationHelper.getFlingVelocity(velocityX, velocityY);
        int targetPosition = currentPosition + Direction.fromDelta(velocity).applyTo(1);

        // True when offset and velocity share a sign or either is 0, so a fling against the
        // current displacement returns to center.
        boolean sameDirection = (scrollOffset * velocity) >= 0;
        boolean targetPositionValid = targetPosition >= 0 && targetPosition < i0();
        boolean vote = sameDirection && targetPositionValid;

        if (vote) {
            // currentPosition is unchanged here; settling commits it once the scroll ends.
            pendingScroll = computeDistanceToSnap(velocity);
            if (pendingScroll != 0) {
                startSmoothScroll();
            }
            return targetPosition;
        }

        scrollBackToCenter();
        return RecyclerView.NO_POSITION;
    }

    public final boolean settleIfIdle() {
        // A finished smooth scroll commits its target and treats the offset as 0.
        if (pendingPosition != RecyclerView.NO_POSITION) {
            currentPosition = pendingPosition;
            pendingPosition = RecyclerView.NO_POSITION;
            scrollOffset = 0;
        }
        Direction direction = Direction.fromDelta(scrollOffset);
        // An offset of exactly one item means the neighbour is centered, so it is folded in.
        if (Math.abs(scrollOffset) == scrollDistancePerItem) {
            currentPosition += direction.applyTo(1);
            scrollOffset = 0;
        }

        // pendingScroll either finishes the move to the neighbour or returns to center; 0 means
        // already centered and no scroll starts.
        if (shouldSnapToNext()) {
            pendingScroll = computeDistanceToSnap(scrollOffset);
        } else {
            pendingScroll = -scrollOffset;
        }

        if (pendingScroll == 0) {
            return true;
        } else {
            startSmoothScroll();
            return false;
        }
    }

    public void scrollBackToCenter() {
        // The negated offset is the distance back to currentPosition's centered place.
        pendingScroll = -scrollOffset;
        if (pendingScroll != 0) {
            startSmoothScroll();
        }
    }

    public final void startSmoothScroll() {
        // Passes currentPosition to p, but the distance travelled comes from pendingScroll through
        // the overrides below.
        RecyclerView.x_2 scroller = new CenterSmoothScroller(context);
        scroller.p(currentPosition);
        V1(scroller);
    }

    /************************************************ Utility Stuff ************************************************/

    public final boolean isValidPosition(int position) {
        return position >= 0 && position < i0();
    }

    public final boolean isInBounds(Point center, int startBound) {
        return orientationHelper.isViewVisible(center, halfWidth, halfHeight, startBound);
    }

    public final void recycleCachedViews(RecyclerView.t_2 recycler) {
        for (int i = 0; i < viewsByPosition.size(); i++) {
            // Views still in the map were not placed this pass; they go to recycler.B and the map
            // is cleared for the next pass.
            recycler.B(viewsByPosition.valueAt(i));
        }
        viewsByPosition.clear();
    }

    public View getFirstChildView() {
        return S(0);
    }

    public View getLastChildView() {
        return S(T() - 1);
    }

    // Public APIs //

    public interface ScrollCallback {
        void onScrollStart();
        void onScroll(float positionOffset);
        void onCenterLockUpdated(boolean centerLocked);
        void onScrollEnd();
        void onInitialLayout();
    }

    public void setItemTransformer(ItemTransformer transformer) {
        itemTransformer = transformer;
    }

    public void setOrientation(Orientation orientation) {
        // The new helper also changes what s() and t() return; u1 and E1 follow.
        orientationHelper = orientation.createHelper();
        u1();
        E1();
    }

    public void setScrollDuration(int timeMs) {
        scrollDuration = timeMs;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }


    @Override
    public void I1(int position) {
        // Jumps without animation, leaving scrollOffset and pendingScroll as they are.
        if (currentPosition == position) return;
        currentPosition = position;
        E1();
    }

    public class CenterSmoothScroller extends o_2 {

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        @Nullable
        @Override public PointF a(int targetPosition) {
            // The vector comes from pendingScroll whatever targetPosition is.
            return new PointF(orientationHelper.getDx(pendingScroll), orientationHelper.getDy(pendingScroll));
        }

        @Override
        public int x(int dx) {
            // Grows with distance, capped at one item and floored at 1%: with scrollDuration 150
            // and 300 per item, 150 gives 75, anything past 300 gives 150, and 0 gives (int) 1.5 =
            // 1.
            dx = Math.abs(dx);
            dx = Math.min(dx, scrollDistancePerItem);
            float ratio = Math.max(0.01f, (float) dx / scrollDistancePerItem);
            return (int) (ratio * scrollDuration);
        }

        /**
         * t and u return the negated remaining pendingScroll, split per axis by the helper.
         */
        @Override public int t(View view, int snapPreference) {
            return orientationHelper.getDx(-pendingScroll);
        }

        @Override public int u(View view, int snapPreference) {
            return orientationHelper.getDy(-pendingScroll);
        }
    }
}
