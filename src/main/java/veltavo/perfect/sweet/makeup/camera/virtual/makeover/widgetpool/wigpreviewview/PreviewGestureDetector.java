/*
 * Tracks one press at a time. DOWN keeps a copy of the event, MOVE marks it as moved once it
 * passes the slop, and a qualifying UP posts a delayed runnable that reports the tap. A new DOWN
 * while that runnable is pending removes it and marks the press as a second one, so neither tap of
 * a double tap is reported.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.wigpreviewview;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

/**
 * Finds confirmed single taps in a stream of touch events: a press released quickly without
 * moving more than the touch slop, and not followed by a second press within the double-tap
 * timeout. The listener is told on the main thread.
 */
public final class PreviewGestureDetector {

    public interface Listener {
        void onSingleTapConfirmed(MotionEvent e);
    }

    /**
     * Converted to pixels in the constructor by the display density; at density 3 this is 24px.
     */
    private static final float TOUCH_SLOP_DP = 8f;

    private final float touchSlopPx;
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private Listener listener;
    /**
     * Our own copy of the press event, since the framework can reuse the event it passes in.
     * recycleDown owns and frees it.
     */
    @Nullable
    private MotionEvent down;
    /**
     * Non-null only between a qualifying UP and the end of the double-tap timeout, and it also
     * marks that a first tap is waiting.
     */
    @Nullable
    private Runnable pendingTap;
    private boolean moved;
    private boolean secondPress;

    public PreviewGestureDetector(Resources resources) {
        touchSlopPx = TOUCH_SLOP_DP * resources.getDisplayMetrics().density;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Must be set before pendingTap is cleared, because the following UP checks it and
                // is then ignored.
                secondPress = pendingTap != null;
                if (pendingTap != null) {
                    // A second press: a double tap, not a single one.
                    handler.removeCallbacks(pendingTap);
                    pendingTap = null;
                }
                recycleDown();
                down = MotionEvent.obtain(event);
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Measured from the press point. Once set, moved stays true until the next DOWN.
                if (down != null && (Math.abs(event.getX() - down.getX()) > touchSlopPx
                        || Math.abs(event.getY() - down.getY()) > touchSlopPx)) {
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (down != null && !moved && !secondPress
                        && event.getEventTime() - down.getEventTime() <= ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()) {
                    // A copy is needed because the runnable runs after the UP event has been
                    // handed back; the runnable frees it after the listener runs.
                    final MotionEvent tap = MotionEvent.obtain(event);
                    pendingTap = () -> {
                        pendingTap = null;
                        if (listener != null) {
                            listener.onSingleTapConfirmed(tap);
                        }
                        tap.recycle();
                    };
                    handler.postDelayed(pendingTap, ViewConfiguration.getDoubleTapTimeout());
                }
                recycleDown();
                return true;
            case MotionEvent.ACTION_CANCEL:
                recycleDown();
                return true;
            default:
                // Other actions, such as a second finger going down, are not consumed.
                return false;
        }
    }

    private void recycleDown() {
        if (down != null) {
            down.recycle();
            down = null;
        }
    }
}
