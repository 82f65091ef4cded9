package w;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * A colour swatch for a palette of one to four colours:
 * one colour fills the view; two split it into left and right halves; three put the first two
 * side by side in the top part (split of the height) over the third along the bottom; four fill
 * the quarters (top left, top right, bottom left, bottom right). setBitmapWithColor fills the
 * colour and draws a texture bitmap over it.
 */
public class MultiColorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF rect = new RectF();
    private final Rect bitmapRect = new Rect();
    private int[] colors = {Color.TRANSPARENT};
    private float split = 0.5f;
    @Nullable
    private Bitmap bitmap;

    public MultiColorView(Context context) {
        super(context);
    }

    public MultiColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiColorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** One colour over the whole view (drawn by the swatch, not as the view background). */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        setColors(null, color);
    }

    public void setColor(@ColorInt int color) {
        setColors(null, color);
    }

    public void setTwoColors(@ColorInt int left, @ColorInt int right) {
        setColors(null, left, right);
    }

    /** split: the share of the height the first two colours take; the third fills the rest. */
    public void setThreeColors(@ColorInt int first, @ColorInt int second, @ColorInt int third, float split) {
        this.split = Math.max(0f, Math.min(1f, split));
        setColors(null, first, second, third);
    }

    public void setFourColors(@ColorInt int first, @ColorInt int second, @ColorInt int third, @ColorInt int fourth) {
        setColors(null, first, second, third, fourth);
    }

    /** The colour with the texture bitmap drawn over it, scaled to the view. */
    public void setBitmapWithColor(@Nullable Bitmap bitmap, @ColorInt int color) {
        setColors(bitmap, color);
    }

    public int getColorCount() {
        return colors.length;
    }

    private void setColors(@Nullable Bitmap bitmap, int... colors) {
        this.bitmap = bitmap;
        this.colors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        float midX = (left + right) / 2f;
        float midY = (top + bottom) / 2f;
        switch (colors.length) {
            case 1:
                fill(canvas, colors[0], left, top, right, bottom);
                break;
            case 2:
                fill(canvas, colors[0], left, top, midX, bottom);
                fill(canvas, colors[1], midX, top, right, bottom);
                break;
            case 3:
                float splitY = top + (bottom - top) * split;
                fill(canvas, colors[0], left, top, midX, splitY);
                fill(canvas, colors[1], midX, top, right, splitY);
                fill(canvas, colors[2], left, splitY, right, bottom);
                break;
            default:
                fill(canvas, colors[0], left, top, midX, midY);
                fill(canvas, colors[1], midX, top, right, midY);
                fill(canvas, colors[2], left, midY, midX, bottom);
                fill(canvas, colors[3], midX, midY, right, bottom);
                break;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmapRect.set((int) left, (int) top, (int) right, (int) bottom);
            canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint);
        }
    }

    private void fill(Canvas canvas, int color, float left, float top, float right, float bottom) {
        paint.setColor(color);
        rect.set(left, top, right, bottom);
        canvas.drawRect(rect, paint);
    }
}
