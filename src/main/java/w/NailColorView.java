/*
 * Draws an oval swatch that shows a solid colour, a texture bitmap, or a colour with a texture
 * drawn over it. setColor, setTexture and setBitmapWithColor pick the Mode, store the colour in
 * fillPaint or the bitmap in texture, and invalidate, and onDraw dispatches on that mode.
 * onSizeChanged fills in the oval bounds the draw methods use, inset from the view edges by
 * dimension resources, so drawing relies on a size pass having run first.
 */
package w;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.pf.common.utility.Bitmaps;

import app.util.BitmapUtils;

public class NailColorView extends View {

    public enum Mode {
        COLOR,
        TEXTURE,
        BOTH,
    }

    /**
     * Resolved once, when the class loads, through Globals.getInstance().
     */
    public static final int defaultColor = Globals.getInstance().getResources().getColor(R.color.style_pink);

    public final Paint bitmapPaint = BitmapUtils.defaultPaint();
    public final Paint strokePaint = BitmapUtils.defaultPaint();
    public final Paint accentStrokePaint = BitmapUtils.defaultPaint();
    public final Paint overlayPaint = BitmapUtils.defaultPaint();
    public final Paint fillPaint = BitmapUtils.defaultPaint();
    public final Paint basePaint = BitmapUtils.defaultPaint();
    public final Paint accentPaint = BitmapUtils.defaultPaint();

    public Mode mode = Mode.COLOR;

    public void setSelectedBitmap(Bitmap selectedBitmap) {
        this.selectedBitmap = selectedBitmap;
    }

    public Bitmap selectedBitmap;

    public NailColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    public NailColorView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        initPaints();
    }

    public Bitmap texture;

    public final RectF innerRect = new RectF();
    public final RectF outerRect = new RectF();
    public final RectF insetRect = new RectF();
    public final RectF colorRect = new RectF();

    public final RectF fullRect = new RectF();
    public final RectF spareRect = new RectF();

    /**
     * Draws a grey rim oval, then the fill colour inside it, then the texture over the inner
     * bounds only when Bitmaps.isValid accepts it, so BOTH mode still works without a texture.
     */
    public final void drawBoth(Canvas canvas) {
        canvas.drawOval(outerRect, basePaint);
        canvas.drawOval(innerRect, fillPaint);

        if (Bitmaps.isValid(texture)) {
            canvas.drawBitmap(texture, null, innerRect, bitmapPaint);
        }
    }

    /**
     * colorRect has the same bounds as outerRect, so the rim here matches the rim in the other
     * modes.
     */
    public final void drawColor(Canvas canvas) {
        canvas.drawOval(colorRect, basePaint);
        canvas.drawOval(innerRect, fillPaint);
    }

    /**
     * The texture is drawn without a check, so TEXTURE mode expects setTexture to have supplied a
     * drawable bitmap.
     */
    public final void drawTexture(Canvas canvas) {
        canvas.drawOval(outerRect, basePaint);
        canvas.drawBitmap(texture, null, innerRect, bitmapPaint);
    }

    public final void initPaints() {
        // fillPaint is not coloured here; setColor or setBitmapWithColor sets its colour.
        basePaint.setColor(0xffe4e3e3);

        accentPaint.setColor(defaultColor);

        strokePaint.setColor(0xffe4e3e3);
        strokePaint.setStyle(Paint.Style.STROKE);
        // getDimension returns pixels for the current screen density.
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.t1dp));

        accentStrokePaint.setColor(defaultColor);
        accentStrokePaint.setStyle(Paint.Style.STROKE);
        accentStrokePaint.setStrokeWidth(getResources().getDimension(R.dimen.t2dp));
    }

    public void setBitmapWithColor(Bitmap texture, int color) {
        this.mode = Mode.BOTH;
        this.texture = texture;
        fillPaint.setColor(color);

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        switch (mode) {
            case COLOR:
                drawColor(canvas);
                break;
            case TEXTURE:
                drawTexture(canvas);
                break;
            case BOTH:
                drawBoth(canvas);
                break;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        float t2dp = getResources().getDimension(R.dimen.t2dp);
        float t1dp = getResources().getDimension(R.dimen.t1dp);
        // With a 40x40 view, t2dp = 4px and t1dp = 2px, innerRect spans 4 to 36 and outerRect
        // spans 2 to 38, leaving a 2px grey ring between them. sort keeps the edges in order if
        // the view is smaller than the insets.
        innerRect.set(t2dp, t2dp, w - t2dp, h - t2dp); innerRect.sort();
        outerRect.set(t1dp, t1dp, w - t1dp, h - t1dp); outerRect.sort();

        insetRect.set(t2dp, t2dp, w - t2dp, h - t2dp); insetRect.sort();
        colorRect.set(t1dp, t1dp, w - t1dp, h - t1dp); colorRect.sort();

        fullRect.set(0, 0, w - 0, h - 0); fullRect.sort();
    }

    public void setColor(int color) {
        this.mode = Mode.COLOR;
        fillPaint.setColor(color);

        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        // Redraws whenever the pressed state changes.
        super.setPressed(pressed);
        invalidate();
    }

    public void setTexture(Bitmap texture) {
        this.mode = Mode.TEXTURE;
        this.texture = texture;

        invalidate();
    }
}
