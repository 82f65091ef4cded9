/*
 * Detects a tap on the watermark area of a pan-zoom view and reports it to a click listener, or to
 * a no-op listener when given null. onTouch refreshes the watermark rectangle from the view and
 * passes each event to a GestureDetector. The detector's inner listener records the down point,
 * flags movement beyond a 5 dp slop, and fires the click only for a confirmed single tap inside
 * the rectangle. The inner listener and the outer class share watermarkRect and longPressed.
 */
package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.content.Context;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.WatermarkToolbar;

public class WatermarkTouchHandler implements GLPanZoomView.PanZoomTouchListener {

	public interface OnWatermarkClickListener {
		void onClick();
	}

	public static final OnWatermarkClickListener NO_OP_LISTENER = new OnWatermarkClickListener() {
		@Override
		public void onClick() {}
	};

	public final TouchGestureListener gestureListener;
	public final GestureDetector gestureDetector;
	public final int touchSlopSquared;
	public final OnWatermarkClickListener clickListener;
	public RectF watermarkRect;
	public boolean longPressed;

	public WatermarkTouchHandler(OnWatermarkClickListener listener) {
		Context context = Globals.getInstance();
		// 5 dp in pixels, truncated to int, then squared: at a density of 2 this is 10 px, stored
		// as 100.
		int touchSlopSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, context.getResources().getDisplayMetrics());
		touchSlopSquared = touchSlopSize * touchSlopSize;

		gestureListener = new TouchGestureListener();
		gestureDetector = new GestureDetector(context, gestureListener);
		clickListener = listener == null ? NO_OP_LISTENER : listener;
	}

	public class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
		public float downX;
		public float downY;
		public boolean scrolledAway;

		@Override
		public boolean onDown(MotionEvent event) {
			// Don't support multi-touch
			if (event.getPointerCount() > 1) {
				return false;
			}
			// Records the down point and resets the per-gesture flags; the down is consumed only
			// when it lands inside the current watermark rectangle.
			downX = event.getX();
			downY = event.getY();
			scrolledAway = false;
			longPressed = false;
			return watermarkRect.contains(downX, downY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Once the finger leaves the slop circle, the gesture stays marked as moved away until
			// the next down, which blocks the tap confirmation.
			if (!isNearDownPoint(e2.getX(), e2.getY())) {
				scrolledAway = true;
				return false;
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			// Runs only after the detector has ruled out a double tap. The tap is ignored if the
			// finger moved away or if the event lies outside the rectangle.
			if (scrolledAway) {
				return false;
			}

			float x = event.getX();
			float y = event.getY();
			if (watermarkRect.contains(x, y)) {
				clickListener.onClick();
				return true;
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			longPressed = true;
		}

		public final boolean isNearDownPoint(float x, float y) {
			boolean isNear = false;
			// A -1 coordinate counts as "not near". The deltas are truncated to whole pixels
			// before squaring: a move of 6.9 px on each axis becomes 36 + 36 = 72, which is near
			// when the squared slop is 100.
			if (downX != -1 && downY != -1) {
				int deltaX = (int) (downX - x);
				int deltaY = (int) (downY - y);
				int distanceInPx = deltaX * deltaX + deltaY * deltaY;
				isNear = distanceInPx < touchSlopSquared;
			}
			return isNear;
		}
	}

	@Override
	public boolean onTouch(GLPanZoomView panZoomView, MotionEvent event, GLImageView.TouchState touchInfo) {
		if (WatermarkToolbar.WatermarkAssets.isWatermarkVisible()) {
			return false;
		}

		// Fetched on every event, before the detector runs, because onDown and
		// onSingleTapConfirmed test against it.
		watermarkRect = panZoomView.getWatermarkClickRect();

		boolean consume = gestureDetector.onTouchEvent(event);
		// Moves that the detector does not consume still count as consumed while they stay within
		// the slop of the down point.
		if (!consume && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			consume = gestureListener.isNearDownPoint(event.getX(), event.getY());
		}
		// After a long press nothing is consumed until the next onDown resets longPressed.
		return !longPressed && consume;
	}
}
