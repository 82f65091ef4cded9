/*
 * Draws a centred title line and a wrapped subtitle block, placed on the left or right quarter of
 * the width and measured up from the bottom edge. Sizes and offsets are fixed pixel dimensions
 * scaled by the ratio of the drawable's bounds to the canvas size, and that ratio and the text
 * sizes are recomputed only when the bounds change. The subtitle StaticLayout is built once on the
 * first draw; Arabic and Persian locales change its alignment and shift it left.
 */
package skincare;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.util.LocaleUtils2;
import app.util.ResourceUtils;

/**
 * 用來在頁面上顯示浮水印, 以Canvas方式分割標題與副標題
 */
@SuppressWarnings({"WeakerAccess", "unused", "PointlessArithmeticExpression"})
public class TextWatermarkDrawable extends Drawable {
    // Pixel sizes read once at class load; draw scales all of them by scaleX or scaleY.
    public static final int TITLE_OFFSET = ResourceUtils.getDimensionPixelSize(R.dimen.t182dp);
    public static final int SUBTITLE_OFFSET = ResourceUtils.getDimensionPixelSize(R.dimen.t160dp);
    public static final int TITLE_SIZE = ResourceUtils.getDimensionPixelSize(R.dimen.t30dp);
    public static final int SUBTITLE_SIZE = ResourceUtils.getDimensionPixelSize(R.dimen.t13dp);
    // Bounds seen at the last size update; a change triggers recomputing the scale and text sizes.
    public int lastWidth;
    public int lastHeight;
    public float scaleX;
    public float scaleY;
    public final String title;
    public final String subtitle;
    public final boolean alignRight;
    public final Paint titlePaint;
    public final TextPaint subtitlePaint;

    // 副標題的多行排版, 第一次繪製時建立
    public StaticLayout layout;

    public TextWatermarkDrawable(String title, String subtitle, boolean alignRight) {
        this.title = title;
        this.subtitle = subtitle;
        this.alignRight = alignRight;
        titlePaint = new Paint();
        titlePaint.setColor(Color.parseColor("#8de3ff"));
        titlePaint.setAntiAlias(true);
        titlePaint.setFakeBoldText(true);
        titlePaint.setShadowLayer(ResourceUtils.getDimensionPixelSize(R.dimen.t1dp), 0, ResourceUtils.getDimensionPixelSize(R.dimen.t1dp), Color.parseColor("#b3000000"));
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setTextAlign(Paint.Align.CENTER);

        subtitlePaint = new TextPaint();
        subtitlePaint.setColor(Color.WHITE);
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setShadowLayer(ResourceUtils.getDimensionPixelSize(R.dimen.t1dp), 0, ResourceUtils.getDimensionPixelSize(R.dimen.t1dp), Color.parseColor("#b3000000"));
        subtitlePaint.setStyle(Paint.Style.FILL);
        subtitlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public final void drawSubtitle(Canvas canvas, int textX, int textY) {
        if (layout == null) {
            // Wrap width is half the canvas minus 45dp, scaled; e.g. canvas width 1080, 45dp as
            // 135 px and scaleX 1 give 405 px. The layout is cached, so later changes to the
            // canvas width or scale do not resize it.
            layout = new StaticLayout(subtitle, subtitlePaint, (int) Math.round((canvas.getWidth() * 0.5 - ResourceUtils.getDimensionPixelSize(R.dimen.f45dp)) * scaleX),
                    isRtl() ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        }
        // save and restore keep the translation from affecting anything drawn after the subtitle.
        canvas.save();
        if (isRtl()) {
            textX -= ResourceUtils.getDimensionPixelSize(R.dimen.f15dp);
        }
        canvas.translate(textX, textY);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        int canvasWidth = canvas.getWidth();
        final int canvasHeight = canvas.getHeight();
        // 計算並快取縮放比例
        if (lastWidth != getBounds().width() || lastHeight != getBounds().height()) {
            lastWidth = getBounds().width();
            lastHeight = getBounds().height();
            scaleX = (float) getBounds().width() / canvasWidth;
            scaleY = (float) getBounds().height() / canvasHeight;
            titlePaint.setTextSize(TITLE_SIZE * scaleX);
            subtitlePaint.setTextSize(SUBTITLE_SIZE * scaleX);
        }

        // Both Y values are baselines measured up from the canvas bottom, then scaled.
        final int titleY = Math.round((canvasHeight - TITLE_OFFSET) * scaleY);
        final int subtitleY = Math.round((canvasHeight - SUBTITLE_OFFSET) * scaleY);

        if (alignRight) {
            // 我們只顯示右側
            int textX = (Math.round((canvasWidth / 4f) * scaleX)) * 3;
            canvas.drawText(title, textX, titleY, titlePaint);
            drawSubtitle(canvas, textX, subtitleY);
        } else {
            // 我們只顯示左側
            int textX = Math.round((canvasWidth / 4f) * scaleX);
            canvas.drawText(title, textX, titleY, titlePaint);
            drawSubtitle(canvas, textX, subtitleY);
        }
    }

    // Only Arabic and Persian count as right to left here.
    public static boolean isRtl() {
        return LocaleUtils2.getDefaultLocale().getLanguage().equals("ar") ||
                LocaleUtils2.getDefaultLocale().getLanguage().equals("fa");
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter affect only the title; the subtitle paint is left unchanged.
        titlePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        titlePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
