/*
 * Draws every category name on one baseline, spaced itemWidth apart, with the current index at the
 * horizontal centre, so the whole row shifts when the index changes. A tap is turned back into an
 * index using the same spacing. Taps and setCurrentIndex both go through select, which ignores
 * out-of-range indices and tells the listener whether the view was visible at the time.
 */
package w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of category names (CategoryBar) with the current one in the middle, in the highlight
 * colour; about displayCount names fit across the view. Tapping a name selects it and tells the
 * listener (byInternal true); setCurrentIndex selects one from the code (byInternal false).
 */
public class TextLoopView extends View {

    public interface OnIndexChangeListener {
        void onIndexChanged(int index, boolean visible, boolean byInternal);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> categories = new ArrayList<>();
    private float displayCount = 1f;
    private int currentIndex;
    private int normalColor = Color.BLACK;
    private int highlightColor = Color.BLACK;
    @Nullable
    private OnIndexChangeListener listener;

    public TextLoopView(Context context) {
        this(context, null);
    }

    public TextLoopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14f * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCategoryList(List<String> list) {
        categories.clear();
        categories.addAll(list);
        // Keeps the old index when it still fits: index 5 with a new three-name list becomes 2.
        // With an empty list, min gives -1 and max lifts it to 0, and onDraw then draws nothing.
        currentIndex = Math.max(0, Math.min(currentIndex, categories.size() - 1));
        invalidate();
    }

    public void setDisplayCount(float count) {
        // A count of zero or less would make itemWidth infinite or negative, so it falls back to
        // one name across.
        displayCount = count > 0 ? count : 1f;
    }

    public void setCurrentIndex(int index) {
        select(index, false);
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setOnIndexChangeListener(@Nullable OnIndexChangeListener listener) {
        this.listener = listener;
    }

    private float itemWidth() {
        // For example, a width of 300 and displayCount 3 give 100 px per name.
        return getWidth() / displayCount;
    }

    private void select(int index, boolean byInternal) {
        if (index < 0 || index >= categories.size()) {
            return;
        }
        currentIndex = index;
        invalidate();
        if (listener != null) {
            // The listener is also called when the index is unchanged (from setCurrentIndex); only
            // the tap path filters that case out.
            listener.onIndexChanged(index, getVisibility() == VISIBLE, byInternal);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ascent is negative, so subtracting the mean of ascent and descent centres the glyphs
        // vertically on half the height.
        final float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        for (int i = 0; i < categories.size(); i++) {
            paint.setColor(i == currentIndex ? highlightColor : normalColor);
            // Width 300, itemWidth 100, current 2: name 0 is centred at 150 - 200 = -50, outside
            // the view.
            canvas.drawText(categories.get(i), getWidth() / 2f + (i - currentIndex) * itemWidth(), baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // Tap at x=260 with width 300 and itemWidth 100: (260-150)/100 = 1.1, which rounds to
            // 1, so the next name is chosen. A result past either end is dropped by select.
            final int tapped = currentIndex + Math.round((event.getX() - getWidth() / 2f) / itemWidth());
            if (tapped != currentIndex) {
                select(tapped, true);
            }
        }
        // Every event is consumed, including ACTION_DOWN, so this view goes on to receive the
        // ACTION_UP it acts on.
        return true;
    }
}
