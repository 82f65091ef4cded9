/*
 * Touch listener for a horizontal scroll view that snaps to page-wide steps when the finger lifts.
 * On ACTION_UP it picks a page from the horizontal fling speed or the scroll position, then starts
 * a Scroller with an overshoot interpolator toward that page. The posted settleRunnable moves the
 * view one step per frame until the scroller is done, and then calls pageListener. Every touch
 * event stops any running settle, so a new touch takes control right away. currentPage is kept
 * between gestures so that flings can move relative to it.
 */
package w;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Scroller;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherEvent;

public class PagerSnapTouchListener implements View.OnTouchListener {


    public static String TAG = "HorizontalScrollViewPager";

    public final HorizontalScrollView scrollView;
    public final ViewGroup container;
    public final Scroller scroller;
    public final boolean snapEnabled;
    public final Runnable settleRunnable;
    public final boolean trackEvents;
    public PageSelectListener pageSelectListener;
    public int currentPage;
    public final int scrollDuration = 500;
    public VelocityTracker velocityTracker;
    public int activePointerId;
    public PageChangeListener pageListener;

    /**
     * pageSelectListener is kept only when snapping is on. Without snapping it stays null and is
     * never called.
     */
    public PagerSnapTouchListener(HorizontalScrollView s, ViewGroup content, boolean snapEnabled, PageSelectListener pageSelectListener,boolean tE) {
        this.scrollView = s;
        this.container = content;
        this.snapEnabled = snapEnabled;
        this.trackEvents=tE;
        if (snapEnabled) {
            this.pageSelectListener = pageSelectListener;
        }
        scroller = new Scroller(s.getContext(), new OvershootInterpolator());
        settleRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs again on each post until the scroller is finished. The view follows the
                // scroller only when snapping is on. When the scroller finishes, pageListener is
                // called with the fixed value 0.
                scroller.computeScrollOffset();
                if (snapEnabled) {
                    scrollView.scrollTo(scroller.getCurrX(), 0);
                }
                if (!scroller.isFinished()) {
                    scrollView.post(this);
                } else if (pageListener != null) {
                    pageListener.onPageChanged(0);
                }
            }
        };
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A tracker is obtained when needed, because ACTION_UP and ACTION_CANCEL recycle it and
        // set the field to null.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        if(trackEvents) {
            YMKLauncherEvent.setSlide(true);
        }
        velocityTracker.addMovement(event);
        scroller.forceFinished(true);
        scrollView.removeCallbacks(settleRunnable);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                velocityTracker.clear();
                // Returns false so the scroll view still handles the press itself.
                return false;
            case MotionEvent.ACTION_UP:
                // Units of 1000 give the velocity in pixels per second. A positive value means the
                // finger moved right, which is why it selects the previous page.
                velocityTracker.computeCurrentVelocity(1000);
                float xVelocity = velocityTracker.getXVelocity(activePointerId);
                Log.d(TAG,xVelocity+"");
                final int pixelWidth = scrollView.getWidth();
                int paddingLeft = container.getPaddingLeft();
                int contentWidth = container.getWidth() - container.getPaddingLeft();
                int scrollRange = contentWidth - pixelWidth;
                final int currScrollX = scrollView.getScrollX();
                // Position of the viewport centre inside the content, used to pick the nearest
                // page. For example, width 1000, padding 0 and scrollX 1400 give 1900 / 1000,
                // which is page 1.
                final int scrollX = currScrollX + (pixelWidth / 2) - paddingLeft;
                int dx=0;
                if (snapEnabled) {
                    int whichPage;
                    if (xVelocity > 500) {
                        whichPage = currentPage - 1;
                    } else if (xVelocity < -500) {
                        whichPage = currentPage + 1;
                    } else {
                       whichPage = scrollX / pixelWidth;
                        // On the page where the scrolling ends, the index moves one further if the
                        // view has passed that page's start by more than half the width of the
                        // leftover partial page. This lets a short last page be reached.
                        if (scrollRange / pixelWidth == whichPage
                                && currScrollX > whichPage * pixelWidth
                                && (currScrollX % pixelWidth > contentWidth % pixelWidth / 2)) {
                            ++whichPage;
                        }
                    }
                    final int cap = whichPage * pixelWidth + paddingLeft;
                    // currentPage changes, and the listener is told, only for an index from 0 to
                    // contentWidth / pixelWidth. Out-of-range flings still animate to the clamped
                    // target.
                    if (0 <= whichPage && whichPage <= contentWidth / pixelWidth) {
                        currentPage = whichPage;
                        if (pageSelectListener != null) {
                            pageSelectListener.onPageSelected(currentPage);
                        }
                    }
                    // The target is limited to paddingLeft..scrollRange. For example, a
                    // scrollRange of 2500 and a page-3 target of 3000 scroll to 2500.
                    final int clamp = Math.max(Math.min(scrollRange, cap), paddingLeft);
                    dx = clamp - currScrollX;
                    scroller.startScroll(currScrollX, 0, dx, 0, scrollDuration);
                }
                scrollView.post(settleRunnable);
                velocityTracker.clear();
                velocityTracker.recycle();
                velocityTracker = null;
                // Returns true so the scroll view does not also handle the lift. The settle
                // animation runs the scroll instead.
                return true;
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.clear();
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return false;
    }


    public void setPageListener(PageChangeListener listener) {
        pageListener = listener;
    }


    @FunctionalInterface
    public interface PageChangeListener {
        void onPageChanged(int page);
    }

    public interface PageSelectListener {
        void onPageSelected(int page);
    }


}
