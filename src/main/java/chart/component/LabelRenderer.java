/*
 * Contract for drawing a label at a canvas point and an entry's value with a supplied renderer.
 */
package chart.component;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;

import zg.d_2;

public interface LabelRenderer {
    void drawLabel(Canvas c, float posX, float posY);
    void drawEntryValue(Entry entry, d_2 renderer);
}
