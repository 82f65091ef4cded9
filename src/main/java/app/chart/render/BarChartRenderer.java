/*
 * Renders bar data sets onto a canvas. initBuffers creates one point buffer per data set. drawData
 * fills each buffer according to the animation phases and converts it to pixels in place.
 * drawValues and drawHighlighted then read those same buffers and the shared rectangles. Each bar,
 * or each stack segment, takes four consecutive floats: left, top, right, bottom. Loops skip bars
 * left of the viewport and stop at the first bar past the right edge, which relies on entries
 * being ordered by x.
 */
package app.chart.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import chartanimation.PhaseAnimator;
import chartbuffer.BarPointBuffer;
import chartbuffer.PointBuffer;
import chartdata.BarSeriesData;
import chartdata.SeriesData;
import chartdataset.BarSeries;
import charthighlight.ChartHighlight;
import charthighlight.StackRange;
import chartprovider.BarChartProvider;
import chartutil.ChartUtils;
import chartutil.PositionProvider;
import chartutil.ValueTransformer;
import chartutil.ViewPortBounds;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChartRenderer extends ChartRenderer
{
    /**
     * 資料提供者
     */
    public BarChartProvider chart;

    /**
     * 每個 DataSet 的 Bar buffer
     */
    public BarPointBuffer[] barBuffers;

    /**
     * Its colour is reset for each data set before shadow columns are drawn.
     */
    public Paint shadowPaint;
    /**
     * Stroke-only paint, drawn over each filled bar when the data set's border width is positive.
     */
    public Paint borderPaint;

    /**
     * Reused by prepareBarHighlight. setHighlightPosition and the highlight draw then read it, so
     * it is only valid right after prepareBarHighlight.
     */
    public RectF barRect = new RectF();
    /**
     * Reused for each shadow column in drawDataSet, and overwritten for every bar.
     */
    public RectF highlightRect = new RectF();

    public BarChartRenderer(BarChartProvider chart, PhaseAnimator animator, ViewPortBounds viewPortHandler)
    {
        super(animator, viewPortHandler);
        this.chart = chart;

        // These defaults (black at alpha 120) are replaced per data set in drawHighlighted.
        this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.highlightPaint.setStyle(Paint.Style.FILL);
        this.highlightPaint.setColor(Color.rgb(0, 0, 0));
        this.highlightPaint.setAlpha(120);

        this.shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.shadowPaint.setStyle(Paint.Style.FILL);

        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void drawData(Canvas c)
    {
        BarSeriesData barData = chart.getBarData();

        // The loop index is passed down so each data set uses the buffer at the same position in
        // barBuffers.
        for (int i = 0; i < barData.getDataSetCount(); i++)
        {
            BarSeries set = (BarSeries) barData.getDataSet(i);

            if (set.isVisible())
            {
                drawDataSet(c, set, i);
            }
        }
    }

    /**
     * 繪製 BarDataSet
     */
    public void drawDataSet(Canvas c, BarSeries dataSet, int index)
    {
        // Each data set converts values to pixels with the transformer of the axis it depends on.
        ValueTransformer trans = chart.getTransformer(dataSet.getAxisDependency());

        borderPaint.setColor(dataSet.getBorderColor());
        // The border width is stored in dp and converted to pixels here. A width of zero disables
        // the border pass below.
        borderPaint.setStrokeWidth(ChartUtils.dpToPx(dataSet.getBorderWidth()));

        final boolean drawBorder = dataSet.getBorderWidth() > 0.0f;

        float phaseX = animator.getPhaseX();
        float phaseY = animator.getPhaseY();

        // 繪製陰影背景
        if (chart.isShadowEnabled())
        {
            shadowPaint.setColor(dataSet.getShadowColor());

            // Bar 寬度的一半
            float barWidth = chart.getBarData().getBarWidth() / 2f;

            // The number of shadow columns follows the x animation phase. With 10 entries and
            // phaseX 0.25, ceil(2.5) gives 3 columns. The min clamps the count in case the phase
            // exceeds 1.
            int visibleEntryCount = (int) Math.ceil(dataSet.getEntryCount() * phaseX);
            visibleEntryCount = Math.min(visibleEntryCount, dataSet.getEntryCount());

            for (int j = 0; j < visibleEntryCount; j++)
            {
                float x = dataSet.getEntryAt(j).f();

                highlightRect.left = x - barWidth;
                highlightRect.right = x + barWidth;

                // Only left and right matter in this transform. Top and bottom are replaced
                // afterwards, so each shadow spans the full content height.
                trans.rectToPixels(highlightRect);

                // 不在可視範圍，直接往下一根走
                if (!viewPort.isInBoundsLeft(highlightRect.right))
                {
                    continue;
                }

                // 已經超過可視範圍，直接 break loop
                if (!viewPort.isInBoundsRight(highlightRect.left))
                {
                    break;
                }

                // 紀錄 Y Range
                highlightRect.top = viewPort.getContentTop();
                highlightRect.bottom = viewPort.getContentBottom();

                c.drawRect(highlightRect, shadowPaint);
            }
        }

        // 依動畫進度填入 buffer
        BarPointBuffer buffer = barBuffers[index];
        // The buffer needs the phases, index, inversion and width set before feed, because feed
        // turns entries into rectangles using them.
        buffer.setPhases(phaseX, phaseY);
        buffer.setDataSetIndex(index);
        buffer.setInverted(chart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(chart.getBarData().getBarWidth());
        buffer.feed(dataSet);

        // 轉換成像素座標
        trans.valuesToPixels(buffer.values);

        // With a single colour, the paint is set once instead of per bar.
        final boolean isSingleColor = dataSet.getColors().size() == 1;

        if (isSingleColor)
        {
            renderPaint.setColor(dataSet.getColor());
        }

        for (int j = 0; j < buffer.size(); j += 4)
        {
            // Index j+2 is the right edge: a bar whose right edge is still left of the viewport is
            // skipped.
            if (!viewPort.isInBoundsLeft(buffer.values[j + 2]))
            {
                continue;
            }

            // Index j is the left edge. Once a bar starts past the right edge, no later bar can be
            // visible, so the loop ends.
            if (!viewPort.isInBoundsRight(buffer.values[j]))
            {
                break;
            }

            if (!isSingleColor)
            {
                // The colour index is j / 4, counting rectangles. For stacked sets, it therefore
                // advances per segment, not per entry.
                renderPaint.setColor(dataSet.getColorAt(j / 4));
            }

            c.drawRect(buffer.values[j], buffer.values[j + 1], buffer.values[j + 2], buffer.values[j + 3], renderPaint);

            if (drawBorder)
            {
                c.drawRect(buffer.values[j], buffer.values[j + 1], buffer.values[j + 2], buffer.values[j + 3], borderPaint);
            }
        }
    }

    /**
     * width is half the bar width. For x = 3 and width 0.4, the rectangle spans 2.6 to 3.4 before
     * transformation. The phased transform scales the height by the y phase, so the highlight
     * follows the grow animation.
     */
    public void prepareBarHighlight(float x, float top, float bottom, float width, ValueTransformer trans)
    {

        float left = x - width;
        float right = x + width;

        barRect.set(left, top, right, bottom);

        trans.rectToPixelsPhased(barRect, animator.getPhaseY());
    }

    public void setHighlightPosition(ChartHighlight high, RectF bar)
    {
        // Records the top centre of the highlighted bar as the highlight's draw position.
        high.setDrawPosition(bar.centerX(), bar.top);
    }

    @Override
    public void drawValues(Canvas c)
    {

        // if values are drawn
        if (canDrawValues(chart))
        {

            List<BarSeries> dataSets = chart.getBarData().getDataSets();

            // There is a fixed 4.5 dp gap between a bar edge and its label.
            final float valueOffsetPlus = ChartUtils.dpToPx(4.5f);
            float posOffset;
            float negOffset;
            final boolean drawValueAboveBar = chart.isValueAboveBar();

            for (int i = 0; i < chart.getBarData().getDataSetCount(); i++)
            {

                BarSeries dataSet = dataSets.get(i);

                if (!shouldDrawValues(dataSet))
                {
                    continue;
                }

                applyValueTextStyle(dataSet);

                boolean isInverted = chart.isInverted(dataSet.getAxisDependency());

                // calculate the correct offset depending on the draw position of
                // the value
                float valueOffset = ChartUtils.textHeight(valuePaint, "8");
                // When labels sit above bars, positive labels move up by the gap and negative
                // labels move down by the height plus the gap. When labels sit inside, the offsets
                // swap. With a height of 10 and a gap of 4.5 above bars, the offsets are -4.5 and
                // 14.5.
                posOffset = (drawValueAboveBar ? -valueOffsetPlus : valueOffset + valueOffsetPlus);
                negOffset = (drawValueAboveBar ? valueOffset + valueOffsetPlus : -valueOffsetPlus);

                if (isInverted)
                {
                    // Inverted axes flip the direction and shift by one text height. The earlier
                    // -4.5 and 14.5 become -5.5 and -24.5.
                    posOffset = -posOffset - valueOffset;
                    negOffset = -negOffset - valueOffset;
                }

                // These are the pixel values drawData produced for the same data set index, so
                // drawData must run first.
                PointBuffer buffer = barBuffers[i];

                final float phaseY = animator.getPhaseY();

                // Takes a pooled copy in pixels so the data set's own offset is untouched. The
                // copy is returned to the pool after the data set is done.
                PositionProvider iconsOffset = PositionProvider.copyOf(dataSet.getIconsOffset());
                iconsOffset.x = ChartUtils.dpToPx(iconsOffset.x);
                iconsOffset.y = ChartUtils.dpToPx(iconsOffset.y);

                // if only single values are drawn (sum)
                if (!dataSet.isStacked())
                {

                    // The float count scaled by the x phase limits labels to bars already
                    // revealed. With 40 floats (10 bars) and a phase of 0.5, j runs 0 to 16,
                    // giving 5 labels.
                    for (int j = 0; j < buffer.values.length * animator.getPhaseX(); j += 4)
                    {

                        // The label x is the horizontal centre of the bar.
                        float x = (buffer.values[j] + buffer.values[j + 2]) / 2f;

                        if (!viewPort.isInBoundsRight(x))
                        {
                            break;
                        }

                        // Labels whose bar top lies outside the vertical bounds, or whose centre
                        // is left of the viewport, are skipped.
                        if (!viewPort.isInBoundsY(buffer.values[j + 1]) || !viewPort.isInBoundsLeft(x))
                        {
                            continue;
                        }

                        int index = j / 4;
                        BarEntry barEntry = dataSet.getEntryAt(index);
                        float val = barEntry.c();

                        if (dataSet.isDrawValuesEnabled())
                        {
                            // Labels for non-negative values anchor to the bar top. Labels for
                            // negative values anchor to the bar bottom, each with its matching
                            // offset.
                            drawValue(c, dataSet.getValueFormatter(), val, barEntry, i, x,
                                (val >= 0 ? (buffer.values[j + 1] + posOffset) : (buffer.values[j + 3] + negOffset)),
                                dataSet.getValueTextColor(index));
                        }

                        // An icon is drawn only when the entry has one and icons are enabled,
                        // independently of whether values are drawn.
                        if (barEntry.b() != null && dataSet.isDrawIconsEnabled())
                        {

                            Drawable icon = barEntry.b();

                            float px = x + iconsOffset.x;
                            float py = (val >= 0 ? (buffer.values[j + 1] + posOffset) : (buffer.values[j + 3] + negOffset)) + iconsOffset.y;

                            ChartUtils.drawIcon(c, icon, (int) px, (int) py, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                        }
                    }

                    // if we have stacks
                }
                else
                {

                    ValueTransformer trans = chart.getTransformer(dataSet.getAxisDependency());

                    // bufferIndex advances separately from index, because a stacked entry occupies
                    // four floats per segment rather than four in total.
                    int bufferIndex = 0;
                    int index = 0;

                    while (index < dataSet.getEntryCount() * animator.getPhaseX())
                    {

                        BarEntry e = dataSet.getEntryAt(index);

                        float[] vals = e.j();
                        float x = (buffer.values[bufferIndex] + buffer.values[bufferIndex + 2]) / 2f;

                        int color = dataSet.getValueTextColor(index);

                        // we still draw stacked bars, but there is one
                        // non-stacked
                        // in between
                        if (vals == null)
                        {

                            if (!viewPort.isInBoundsRight(x))
                            {
                                break;
                            }

                            if (viewPort.isInBoundsY(buffer.values[bufferIndex + 1]) && viewPort.isInBoundsLeft(x))
                            {

                                if (dataSet.isDrawValuesEnabled())
                                {
                                    drawValue(c, dataSet.getValueFormatter(), e.c(), e, i, x, buffer.values[bufferIndex + 1] + (e.c() >= 0 ? posOffset : negOffset), color);
                                }

                                if (e.b() != null && dataSet.isDrawIconsEnabled())
                                {

                                    Drawable icon = e.b();

                                    float px = x + iconsOffset.x;
                                    float py = buffer.values[bufferIndex + 1] + (e.c() >= 0 ? posOffset : negOffset) + iconsOffset.y;

                                    ChartUtils.drawIcon(c, icon, (int) px, (int) py, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                                }
                            }

                        }
                        else
                        {

                            // Holds x,y pairs, but only the y slots are filled. The label x comes
                            // from the buffer instead.
                            float[] transformed = new float[vals.length * 2];

                            // posY accumulates positive segments. negY starts at the negated total
                            // the entry reports and moves up as negative segments are subtracted.
                            float posY = 0f;
                            float negY = -e.g();

                            for (int k = 0, idx = 0; k < transformed.length; k += 2, idx++)
                            {

                                float value = vals[idx];
                                float y;

                                // A zero segment stays at 0 while either running side is still 0.
                                if (value == 0.0f && (posY == 0.0f || negY == 0.0f))
                                {
                                    y = value;
                                } else if (value >= 0.0f)
                                {
                                    // For positive segments the label y is the running top. Values
                                    // {2, 3} give label heights 2 and 5, one at each segment's
                                    // top.
                                    posY += value;
                                    y = posY;
                                }
                                else
                                {
                                    // A negative segment takes the current negY as its label y
                                    // before negY moves by that value.
                                    y = negY;
                                    negY -= value;
                                }

                                // The y phase scales each label height so labels ride the grow
                                // animation.
                                transformed[k + 1] = y * phaseY;
                            }

                            trans.valuesToPixels(transformed);

                            for (int k = 0; k < transformed.length; k += 2)
                            {

                                final float val = vals[k / 2];

                                final boolean isNegative;

                                // This reads the final totals after the first loop, not
                                // per-segment state. A zero segment counts as negative only when
                                // the negative total ended at 0 and the positive total is above 0.
                                isNegative =
                                    (
                                        val == 0.0f && negY == 0.0f && posY > 0.0f ||
                                            val < 0.0f
                                    );

                                float y = transformed[k + 1] + (isNegative ? negOffset : posOffset);

                                // This break only leaves the segment loop. The outer loop still
                                // moves on to the next entry.
                                if (!viewPort.isInBoundsRight(x))
                                {
                                    break;
                                }

                                if (!viewPort.isInBoundsY(y) || !viewPort.isInBoundsLeft(x))
                                {
                                    continue;
                                }

                                if (dataSet.isDrawValuesEnabled())
                                {
                                    drawValue(c, dataSet.getValueFormatter(), vals[k / 2], e, i, x, y, color);
                                }

                                if (e.b() != null && dataSet.isDrawIconsEnabled())
                                {

                                    Drawable icon = e.b();

                                    ChartUtils.drawIcon(c, icon, (int) (x + iconsOffset.x), (int) (y + iconsOffset.y), icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                                }
                            }
                        }

                        // Moves to the next entry's rectangles. A three-segment stack advances 12
                        // floats, and a plain bar advances 4.
                        bufferIndex = vals == null ? bufferIndex + 4 : bufferIndex + 4 * vals.length;
                        index++;
                    }
                }

                PositionProvider.recycle(iconsOffset);
            }
        }
    }

    @Override
    public void initBuffers()
    {

        BarSeriesData barData = chart.getBarData();
        // One buffer per data set. drawData and drawValues index barBuffers by data set position,
        // so the sizes must be rebuilt whenever the data set count changes.
        barBuffers = new BarPointBuffer[barData.getDataSetCount()];

        for (int i = 0; i < barBuffers.length; i++)
        {
            BarSeries set = (BarSeries) barData.getDataSet(i);
            // Allocates four floats per rectangle. 10 entries with a stack size of 3 need 120
            // floats.
            barBuffers[i] = new BarPointBuffer(
                set.getEntryCount() * 4 * (set.isStacked() ? set.getStackSize() : 1),
                barData.getDataSetCount(),
                set.isStacked());
        }
    }

    /**
     * 在已經顯示出來的 Bar 上表示高亮顯示
     */
    @Override
    public void drawHighlighted(Canvas c, ChartHighlight[] indices)
    {

        BarSeriesData barData = chart.getBarData();

        for (ChartHighlight high : indices)
        {

            BarSeries set = (BarSeries) barData.getDataSet(high.getDataSetIndex());

            // The highlight's data set index may point to a missing set or one with highlighting
            // turned off; both are skipped.
            if (set == null || !set.isHighlightEnabled()) // 如果 < Highlight > 特性未被指定HIGHLIGHT
            {
                continue;
            }

            // 高亮的資料必須要是在已經被繪製的資料之下
            BarEntry e = set.getEntryForXValue(high.getX(), high.getY());

            if (!isInBoundsX(e, set))
            {
                continue;
            }

            ValueTransformer trans = chart.getTransformer(set.getAxisDependency());

            // Each data set's highlight colour and alpha replace the paint values left by the
            // previous highlight.
            this.highlightPaint.setColor(set.getHighlightColor());
            this.highlightPaint.setAlpha(set.getHighlightAlpha());

            // 是否為堆疊的 Bar
            final boolean isStack = high.getStackIndex() >= 0 && e.k();

            final float top;
            final float bottom;

            if (isStack)
            {
                // 屬於 堆疊形的 BarDataSet
                if (!chart.isFullBarHighlight())
                {
                    final StackRange range = e.i()[high.getStackIndex()];
                    throw null;
                }
                // A stacked highlight spans the entry's full stack rather than one segment.
                top = e.h();
                bottom = -e.g();
            }
            else
            {
                top = e.c();
                bottom = 0.0f;
            }

            // Half the bar width is passed, matching prepareBarHighlight's use of width as a
            // half-extent.
            prepareBarHighlight(e.f(), top, bottom, barData.getBarWidth() / 2f, trans);

            // This must follow prepareBarHighlight, because it reads barRect in pixel coordinates.
            setHighlightPosition(high, barRect);

            c.drawRect(barRect, this.highlightPaint);
        }
    }

    @Override
    public void drawExtras(Canvas canvas)
    {
    }
}
