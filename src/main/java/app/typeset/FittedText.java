/*
 * Picks the largest text size at which a string's StaticLayout fits a rectangle, then draws it
 * centred there. create first measures at the minimum size to choose single-line or wrapped mode.
 * It then binary-searches sizes through fitsWithin, clamps the result, and measures how many
 * sample lines fit the bounds at that size. draw rebuilds the layout from the stored size,
 * typeface and alignment. When more than one sample line fits, it trims the clip to their height,
 * then centres the text in that clip.
 */
package app.typeset;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class FittedText {
    /**
     * Kept for getMaxWidth and getMaxHeight; layout and drawing use bounds instead.
     */
    public int width;
    public int height;
    public float textSize;
    public RectF bounds;
    public Typeface typeface;
    public String text;
    public Layout.Alignment alignment;
    public LineInfo lineInfo;

    public static class LineInfo {
        public int lineCount = 0;
        public float height = 0.f;
    }

    public FittedText(int width, int height, Typeface typeface, float textSize, RectF bounds, Layout.Alignment alignment) {
        this.width = width;
        this.height = height;
        this.textSize = textSize;
        this.typeface = typeface;
        this.bounds = bounds;
        this.alignment = alignment;
    }

    // Binary search over text sizes in [low, high) using fitsWithin
    public static int microBinary(final String text, final TextPaint textPaint, int low, int high, final RectF targetRect, boolean singleLine, Layout.Alignment alignment) {
        // Example where sizes up to 17 fit, with low 10 and high 21: mid 15 fits (maxSize 10, low
        // 16), 18 fails (high and maxSize 17), 16 fits (maxSize 16, low 17), 17 fits (maxSize 17,
        // low 18); the loop ends and 17 is returned.
        int maxSize = low;
        // high is exclusive: the largest size tried is high - 1.
        high = high - 1;
        int binarySearchLow = low;
        while (binarySearchLow <= high) {
            int mid = (high + binarySearchLow) / 2;
            if (fitsWithin(text, textPaint, mid, targetRect, singleLine, alignment)) {
                maxSize = binarySearchLow;
                binarySearchLow = mid + 1;
            } else {
                high = mid - 1;
                maxSize = high;
            }
        }
        return maxSize;
    }

    public static boolean fitsWithin(String text, TextPaint textPaint, int maxSize, RectF targetRect, boolean singleLine, Layout.Alignment alignment) {
        textPaint.setTextSize((float) maxSize);
        RectF bounds = new RectF(targetRect);
        int width = (int) targetRect.width();
        StaticLayout staticLayout = buildStaticLayout(text, textPaint, width, alignment, 1.f, 0.f, false);
        if (singleLine && staticLayout.getLineCount() > 1) {
            // In single-line mode a size that wraps does not fit
            return false;
        }
        bounds.bottom = bounds.top + staticLayout.getHeight();
        // StaticLayout.getWidth returns the width the layout was built with, so this edge matches
        // targetRect's truncated width and in practice the height decides the fit.
        bounds.right = bounds.left + staticLayout.getWidth();
        return targetRect.contains(bounds);
    }

    public static StaticLayout buildStaticLayout(CharSequence waterfallCharSequence, TextPaint textPaint, int textWidth, Layout.Alignment alignment, float spacingMult, float spacingAdd, boolean includePad) {
        return StaticLayout.Builder.obtain(waterfallCharSequence, 0, waterfallCharSequence.length(), textPaint, textWidth)
                .setAlignment(alignment)
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(includePad).build();
    }

    public static FittedText create(int width, int height, RectF bounds, String text, Typeface typeface, float maxTextSize, float minTextSize, Layout.Alignment alignment) {
        if (text == null) {
            return null;
        }

        final TextPaint textPaint = newTextPaint(typeface, null, maxTextSize);
        float textSize = fitTextSize(text, textPaint, minTextSize, maxTextSize, bounds, alignment);

        LineInfo lineInfo = new LineInfo();
        // The search leaves textPaint at whatever size it tried last, so the chosen size must be
        // set again before measuring lines.
        textPaint.setTextSize(textSize);
        computeLineInfo(bounds.height(), bounds.width(), textPaint, lineInfo, alignment);

        FittedText fittedText = new FittedText(width, height, typeface, textSize, bounds, alignment);
        fittedText.setText(text);
        fittedText.setLineInfo(lineInfo);

        return fittedText;
    }

    // Counts how many extra sample lines fit in the given height and the height they take
    public static void computeLineInfo(float height, float width, TextPaint textPaint, LineInfo lineInfo, Layout.Alignment alignment) {
        int lineCount = 0;
        float totalHeight = 0.f;
        String text = "Py我";
        StaticLayout staticLayout = FittedText.buildStaticLayout(text, textPaint, (int) width, alignment, 1.f, 0.f, false);
        // With a line height of 20 and a height of 65, the loop grows the sample to 4 lines and
        // stops at 80, leaving lineCount 3 and height 60; a height of one line or less gives 0 and
        // 0.
        while (staticLayout.getHeight() < height) {
            text = text + "\n" + "Py我";
            lineCount += 1;
            totalHeight = staticLayout.getHeight();
            staticLayout = FittedText.buildStaticLayout(text, textPaint, (int) width, alignment, 1.f, 0.f, false);
        }

        lineInfo.lineCount = lineCount;
        lineInfo.height = totalHeight;
    }

    public static float fitTextSize(String text, TextPaint textPaint, float minTextSize, float maxTextSize, final RectF targetRect, Layout.Alignment alignment) {
        textPaint.setTextSize(minTextSize);
        StaticLayout staticLayout = FittedText.buildStaticLayout(text, textPaint, (int) targetRect.width(), alignment, 1.f, 0.f, false);

        float finalTextSize;
        // Text that fits on one line at the minimum size is searched in single-line mode, so any
        // larger size that wraps is rejected.
        if (staticLayout.getLineCount() <= 1) {
            finalTextSize = microBinary(text, textPaint, (int) minTextSize, (int) maxTextSize, targetRect, true, alignment);
        } else {
            finalTextSize = microBinary(text, textPaint, (int) minTextSize, (int) maxTextSize, targetRect, false, alignment);
        }
        finalTextSize = (finalTextSize > maxTextSize) ? maxTextSize : finalTextSize;
        // The clamps matter when no size fits: with min 10 and max 12 both failing, the search
        // returns 9, which is raised to 10 here.
        finalTextSize = (finalTextSize < minTextSize) ? minTextSize : finalTextSize;
        return finalTextSize;
    }

    /**
     * paint = {@link Paint#ANTI_ALIAS_FLAG} | {@link Paint#FILTER_BITMAP_FLAG} | {@link Paint#LINEAR_TEXT_FLAG}
     * | {@link Paint#SUBPIXEL_TEXT_FLAG}
     */
    public static TextPaint newTextPaint(Typeface typeface, Paint paint, float textSize) {
        TextPaint textPaint;
        if (paint == null) {
            int flags = Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG;
            textPaint = new TextPaint(flags);
        } else {
            textPaint = new TextPaint(paint);
        }

        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        return textPaint;
    }

    public void draw(Canvas canvas, Paint paint) {
        TextPaint textPaint = newTextPaint(typeface, paint, textSize);
        StaticLayout staticLayout = FittedText.buildStaticLayout(text, textPaint, (int) bounds.width(), alignment, 1.f, 0.f, false);
        int textWidth = staticLayout.getWidth();
        int textHeight = staticLayout.getHeight();

        canvas.save();
        RectF clipRect = new RectF(bounds);

        if (lineInfo.lineCount > 1) {
            // With bounds 65 high and a sample height of 60, 2.5 is trimmed from the top and from
            // the bottom, so the clip matches the whole lines that fit.
            float paddingY = (bounds.height() - lineInfo.height) / 2.f;
            clipRect.top += paddingY;
            clipRect.bottom -= paddingY;
        }
        canvas.clipRect(clipRect);

        // Text taller than the clip is pinned to the clip's top, so the overflow is cut off at the
        // bottom.
        if (clipRect.height() > textHeight) {
            float x = clipRect.left + (clipRect.width() - textWidth) / 2.f;
            float y = clipRect.top + (clipRect.height() - textHeight) / 2.f;
            canvas.translate(x, y);
        } else {
            float x = clipRect.left + (clipRect.width() - textWidth) / 2.f;
            canvas.translate(x, clipRect.top);
        }

        staticLayout.draw(canvas);
        canvas.restore();
    }

    public int getMaxWidth() {
        return width;
    }

    public int getMaxHeight() {
        return height;
    }

    public void setLineInfo(LineInfo lineInfo) {
        this.lineInfo = lineInfo;
    }

    public void setText(String text) {
        this.text = text;
    }
}
