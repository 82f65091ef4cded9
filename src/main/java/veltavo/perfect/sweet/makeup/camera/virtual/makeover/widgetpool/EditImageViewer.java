/*
 * Shows the photo and, while the hair-dye brush is on, paints with it. setPeltaRelBrushVisible
 * sets the state that onTouchEvent and onDraw read: whether the brush shows, the cursor bitmap and
 * the mask bitmap. onTouchEvent maps each touch from view pixels to photo-relative coordinates for
 * the brush handler. It records whether a stroke is in progress and where the finger is, then
 * redraws. onDraw lays the mask over the photo through the same image matrix, and draws the cursor
 * at the finger while painting.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.torletro.youcammakeup.kernelctrl.PeltaRelBrushHandler;

/**
 * The editor's photo view. While the hair-dye brush shows, the brushed hair mask is drawn over the
 * photo, the brush cursor follows the finger, and touches paint through PeltaRelBrushHandler.
 */
public class EditImageViewer extends AppCompatImageView {
    /**
     * Bitmap filtering smooths the mask when it is scaled up to the photo's size. The alpha of 128
     * keeps the photo visible under the tint.
     */
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean brushVisible;
    @Nullable
    private Bitmap brushCursor;
    @Nullable
    private Bitmap brushMask;
    private boolean touching;
    private float touchX;
    private float touchY;

    public EditImageViewer(Context context) {
        this(context, null);
    }

    public EditImageViewer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.argb(128, 242, 59, 119));
    }

    public void setPeltaRelBrushVisible(boolean visible, @Nullable Bitmap cursor, @Nullable Bitmap mask) {
        brushVisible = visible;
        brushCursor = cursor;
        // A mask passed while the brush is hidden is dropped. Resetting touching keeps a cursor
        // from a previous stroke from being drawn again.
        brushMask = visible ? mask : null;
        touching = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final Drawable photo = getDrawable();
        // Without a photo, or with a zero intrinsic size, the normalising divisions below could
        // not be done, so the touch is handled as a plain view touch.
        if (!brushVisible || photo == null || photo.getIntrinsicWidth() <= 0 || photo.getIntrinsicHeight() <= 0) {
            return super.onTouchEvent(event);
        }
        // The inverted image matrix takes a point inside the padding back to photo pixels. For a
        // 1000×800 photo, a point that maps to (500, 200) is passed on as (0.5, 0.25).
        final Matrix toPhoto = new Matrix();
        getImageMatrix().invert(toPhoto);
        final float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        toPhoto.mapPoints(point);
        final float[] values = new float[9];
        getImageMatrix().getValues(values);
        // The third value is the image scale times photo width over mask width, which converts
        // mask pixels to view pixels. At scale 0.5 with a 1000-wide photo and a 500-wide mask, it
        // is 1.0. With no mask it is just the image scale.
        final boolean painted = PeltaRelBrushHandler.getInstance().onTouch(event,
                point[0] / photo.getIntrinsicWidth(), point[1] / photo.getIntrinsicHeight(),
                values[Matrix.MSCALE_X] * photo.getIntrinsicWidth() / (brushMask == null ? photo.getIntrinsicWidth() : brushMask.getWidth()));
        final int action = event.getActionMasked();
        // The cursor shows only while the handler accepts the stroke, and it hides on lift or
        // cancel.
        touching = painted && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        // The raw view coordinates are kept because the cursor is drawn in view space, not photo
        // space.
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return painted || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Drawable photo = getDrawable();
        if (!brushVisible || photo == null) {
            return;
        }
        // Drawing a recycled bitmap throws, so a mask recycled elsewhere is skipped.
        if (brushMask != null && !brushMask.isRecycled()) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            canvas.concat(getImageMatrix());
            // After padding and the image matrix, this scale stretches the mask to the photo's
            // intrinsic size. For example, a 500×400 mask on a 1000×800 photo is scaled by 2 on
            // each axis.
            canvas.scale((float) photo.getIntrinsicWidth() / brushMask.getWidth(), (float) photo.getIntrinsicHeight() / brushMask.getHeight());
            canvas.drawBitmap(brushMask, 0, 0, maskPaint);
            canvas.restore();
        }
        if (touching && brushCursor != null) {
            // Offsetting by half the cursor's size centres it on the finger.
            canvas.drawBitmap(brushCursor, touchX - brushCursor.getWidth() / 2f, touchY - brushCursor.getHeight() / 2f, null);
        }
    }
}
