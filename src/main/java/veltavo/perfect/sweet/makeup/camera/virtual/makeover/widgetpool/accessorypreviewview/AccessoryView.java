/*
 * Lets the user drag accessories and removes one on a tap. The controllers come from
 * AccessoryDrawingCtrl's shared instances, one per type. onTouchEvent shifts the transform of each
 * visible controller, and onDraw reads those same transforms to place the frames. The listeners
 * and the photo view are set from outside and dropped by clear. Every touch is also passed to the
 * panel listener and the GL photo view, and is then handled as a normal view touch, which is where
 * the tap comes from.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.accessorypreviewview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;

/**
 * The layer over the photo while an accessory is edited: it marks each shown accessory's place,
 * a drag moves the shown accessories (their controllers' transforms) and every touch goes on to
 * the panel's listener; a tap asks the delete listener to take the accessory off when it allows.
 */
public class AccessoryView extends FrameLayout {
    /**
     * canDelete is asked at tap time, so the panel can block removal.
     */
    public interface OnDeleteClickListener {
        void onDeleteClick();

        boolean canDelete();
    }

    public interface OnAccessoryTouchListener {
        boolean onTouch(View v, MotionEvent event);
    }

    /**
     * Frames are drawn as outlines only, so the accessory under them stays visible.
     */
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @Nullable private OnDeleteClickListener deleteClickListener;
    @Nullable private OnAccessoryTouchListener touchListener;
    @Nullable private GLImageView glImageView;
    private float lastX;
    private float lastY;

    public AccessoryView(Context context) {
        this(context, null);
    }

    public AccessoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw unless this flag is cleared, and the frames would never show.
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2dp, converted to pixels through the screen density.
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        // The click comes from super.onTouchEvent, so every tap here, including one at the end of
        // a drag, reaches this listener.
        setOnClickListener(v -> {
            final OnDeleteClickListener listener = deleteClickListener;
            if (listener != null && listener.canDelete()) {
                listener.onDeleteClick();
            }
        });
    }

    public void setOnDeleteClickListener(@Nullable OnDeleteClickListener listener) {
        deleteClickListener = listener;
    }

    public void setAccessoryOnTouchListener(@Nullable OnAccessoryTouchListener listener) {
        touchListener = listener;
    }

    public void setGLImageView(@Nullable GLImageView view) {
        glImageView = view;
    }

    /** Drops the listeners and the photo view it was tied to. */
    public void clear() {
        deleteClickListener = null;
        touchListener = null;
        glImageView = null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only moves shift anything. A press merely records its position, so the first move's
        // delta is measured from the press point: a press at (100, 100) then a move to (110, 95)
        // adds (+10, −5).
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            final float dx = event.getX() - lastX;
            final float dy = event.getY() - lastY;
            // Every visible controller gets the same delta, so both earrings of a pair move
            // together.
            for (AccessoryDrawingCtrl.AccessoryType type : AccessoryDrawingCtrl.AccessoryType.values()) {
                final AccessoryDrawingCtrl ctrl = AccessoryDrawingCtrl.getInstance(type);
                if (ctrl.isVisible()) {
                    final UITransform transform = ctrl.getTransform();
                    transform.setShiftX(transform.getShiftX() + dx);
                    transform.setShiftY(transform.getShiftY() + dy);
                }
            }
            invalidate();
        }
        // The position is stored after every action, so each move's delta is measured from the
        // event before it.
        lastX = event.getX();
        lastY = event.getY();
        // The listener's result is ignored, and the touch keeps going to the photo view and to
        // super.
        if (touchListener != null) {
            touchListener.onTouch(this, event);
        }
        if (glImageView != null) {
            // The event still holds this view's coordinates when it is passed on to the photo
            // view.
            glImageView.dispatchTouchEvent(event);
        }
        // Setting a click listener makes the view clickable. super then returns true, so the rest
        // of the gesture comes here too.
        return super.onTouchEvent(event);
    }

    /** A frame around each shown accessory, at its place from the view's centre. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At scale 1 the frame's side is half the shorter view side. A 1080×1920 view gives half =
        // 270, so the frame is a 540-pixel square.
        final float half = Math.min(getWidth(), getHeight()) / 4f;
        for (AccessoryDrawingCtrl.AccessoryType type : AccessoryDrawingCtrl.AccessoryType.values()) {
            final AccessoryDrawingCtrl ctrl = AccessoryDrawingCtrl.getInstance(type);
            if (ctrl.isVisible()) {
                final UITransform t = ctrl.getTransform();
                final float cx = getWidth() / 2f + t.getShiftX();
                final float cy = getHeight() / 2f + t.getShiftY();
                // A scale of zero or less falls back to 1, so the frame does not collapse or turn
                // inside out.
                final float size = half * (t.getScale() > 0 ? t.getScale() : 1f);
                canvas.save();
                // The frame is turned about its own centre. restore undoes the rotation so the
                // next frame is not turned.
                canvas.rotate(t.getRotation(), cx, cy);
                canvas.drawRect(cx - size, cy - size, cx + size, cy + size, framePaint);
                canvas.restore();
            }
        }
    }
}
