/*
 * Draws a bubble image centered on each touch-down point, animating its size and vibrating, then
 * hides it and notifies a listener. A tap places the bubble, restarts a two-stage scale animation
 * and resets two timers on a shared handler: drawing stops after 1500 ms, and at 3500 ms vibration
 * and animation are cancelled and onDismiss is reported. Both animators share one update listener
 * that rescales bubbleRect around baseRect, the rect recorded at the tap, and onDraw paints the
 * bitmap into bubbleRect only while visible is set.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.foundation;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.util.BitmapUtils;

import bubble.BubbleListener;

/**
 * Display an bubble
 */
public class FoundationBubbleView extends View {
    /**
     * Android vibration pattern: start at once, 100 ms on, 200 ms off, 100 ms on; showAt passes -1
     * so it plays once.
     */
    public static final long[] VIBRATE_PATTERN = new long[]{ 0, 100, 200, 100 };

    public Bitmap bubbleBitmap;

    public final RectF baseRect = new RectF();

    public final RectF bubbleRect = new RectF();

    public boolean visible;

    public Vibrator vibrator;

    public BubbleListener listener;

    /**
     * Starts at 1.5 and passes 1 and 1.2 before ending at 0.8 over 300 ms; bounceAnimator then
     * takes it from 0.8 back to full size.
     */
    public final ValueAnimator scaleInAnimator = ValueAnimator.ofFloat(1.5f, 1f, 1.2f, 0.8f).setDuration(300);

    public final ValueAnimator bounceAnimator = ValueAnimator.ofFloat(0.8f, 1f).setDuration(200);

    public final AnimatorSet animatorSet = new AnimatorSet();

    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            visible = false;
            invalidate();
        }
    };

    public final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            vibrator.cancel();
            animatorSet.cancel();
            if (listener != null) {
                listener.onDismiss();
            }
            invalidate();
        }
    };

    public final ValueAnimator.AnimatorUpdateListener scaleUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final float progress = (float) animation.getAnimatedValue();
            final float scaleDelta = 1 - progress;
            // Offsets keep the scaled rect centered on baseRect: for a 100 px wide bitmap at 1.5,
            // offsetX is -25, so the rect spans base.left-25 to base.left+125.
            final float offsetX = scaleDelta * bubbleBitmap.getWidth() / 2;
            final float offsetY = scaleDelta * bubbleBitmap.getHeight() / 2;
            bubbleRect.left = baseRect.left + offsetX;
            bubbleRect.top = baseRect.top + offsetY;
            bubbleRect.right = bubbleRect.left + bubbleBitmap.getWidth() * progress;
            bubbleRect.bottom = bubbleRect.top + bubbleBitmap.getHeight() * progress;
            invalidate();
        }
    };

    public final Handler handler = new Handler();

    public FoundationBubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoundationBubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor setup stops here, leaving vibrator and bubbleBitmap unset.
        if (isInEditMode()) {
            return;
        }
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        bubbleBitmap = BitmapUtils.decodeResourceSafely(getResources(), R.drawable.pad);
        scaleInAnimator.addUpdateListener(scaleUpdateListener);
        // A null interpolator makes the first stage linear.
        scaleInAnimator.setInterpolator(null);
        bounceAnimator.addUpdateListener(scaleUpdateListener);
        bounceAnimator.setInterpolator(new BounceInterpolator());
        animatorSet.playSequentially(scaleInAnimator, bounceAnimator);
    }

    public final void showAt(MotionEvent motionEvent) {
        bubbleRect.left = motionEvent.getX() - bubbleBitmap.getWidth() / 2f;
        bubbleRect.top = motionEvent.getY() - bubbleBitmap.getHeight() / 2f;
        bubbleRect.right = bubbleRect.left + bubbleBitmap.getWidth();
        bubbleRect.bottom = bubbleRect.top + bubbleBitmap.getHeight();
        baseRect.set(bubbleRect);

        visible = true;
        // Cancelling before starting makes a tap during a running animation restart it from 1.5.
        animatorSet.cancel();
        animatorSet.start();
        vibrator.vibrate(VIBRATE_PATTERN, -1);
        if (listener != null) {
            listener.onShow();
        }
        // Removing before posting restarts both timers on each tap instead of stacking them, so
        // hiding happens 1500 ms after the latest tap.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 1500);
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, 3500);
    }

    /** Dismiss the bubble view immediately. */
    public void dismiss() {
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(dismissRunnable);
        visible = false;
        // visible is cleared here because dismissRunnable does not clear it; on the timed path
        // hideRunnable has already done so.
        dismissRunnable.run();
    }

    @Override
    public void onDetachedFromWindow() {
        dismiss();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (visible) {
            canvas.drawBitmap(bubbleBitmap, null, bubbleRect, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            showAt(event);
            // Returning true consumes the gesture; later move and up events reach this method and
            // go to the default handling.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
