/*
 * Computes y-axis label positions. computeAxisRange narrows the given min and max to the visible
 * content when the chart is zoomed in, then computeAxisValues writes the label stops into the
 * shared axis. That axis gets the entries array, the entry count, the significant digits, and
 * optionally half-step centred entries. The paints are created only when a viewport is supplied
 * and are otherwise left null.
 */
package app.chart.render;

import android.graphics.Color;
import android.graphics.Paint;

import chart.component.AxisBase;
import chartutil.ChartUtils;
import chartutil.DoublePoint;
import chartutil.ValueTransformer;
import chartutil.ViewPortBounds;

public abstract class YAxisRenderer extends ViewPortRenderer {

    public AxisBase axis;

    public Paint axisLinePaint;

    public Paint gridPaint;

    public Paint limitLinePaint;

    public Paint labelPaint;

    public ValueTransformer transformer;

    public YAxisRenderer(ViewPortBounds viewPortHandler, ValueTransformer trans, AxisBase axis) {
        super(viewPortHandler);
        this.transformer = trans;
        this.axis = axis;

        // Without a viewport none of the paints are created, so callers must not draw through this
        // renderer.
        if (viewPort != null) {

            labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            gridPaint = new Paint();
            gridPaint.setColor(Color.GRAY);
            gridPaint.setStrokeWidth(1f);
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setAlpha(90);

            axisLinePaint = new Paint();
            axisLinePaint.setColor(Color.BLACK);
            axisLinePaint.setStrokeWidth(1f);
            axisLinePaint.setStyle(Paint.Style.STROKE);

            limitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            limitLinePaint.setStyle(Paint.Style.STROKE);
        }
    }

    public void computeAxisRange(float min, float max, boolean inverted) {

        // calculate the starting and entry point of the y-labels (depending on
        // zoom / contentrect bounds)

        if (viewPort != null && viewPort.getContentHeight() > 10 && !viewPort.isZoomedOutY()) {

            DoublePoint p1 = transformer.pixelsToValue(viewPort.getContentLeft(), viewPort.getContentTop());
            DoublePoint p2 = transformer.pixelsToValue(viewPort.getContentLeft(), viewPort.getContentBottom());

            // The bottom pixel maps to the minimum on a normal axis. On an inverted axis the top
            // pixel does.
            if (!inverted) {
                min = (float) p2.y;
                max = (float) p1.y;
            } else {
                min = (float) p1.y;
                max = (float) p2.y;
            }

            // Both points come from a pool and are released once their y values are copied.
            DoublePoint.recycle(p1);
            DoublePoint.recycle(p2);
        }

        computeAxisValues(min, max);
    }

    public void computeAxisValues(float min, float max) {

        int labelCount = axis.getLabelCount();
        double range = Math.abs(max - min);

        // With no labels, a zero range or an infinite range, the axis gets empty arrays and a
        // count of zero.
        if (labelCount == 0 || range <= 0 || Double.isInfinite(range)) {
            axis.entries = new float[]{};
            axis.centeredEntries = new float[]{};
            axis.entryCount = 0;
            return;
        }

        // Find out how much spacing (in y value space) between axis values
        double rawInterval = range / labelCount;
        double interval = ChartUtils.roundToSignificant(rawInterval);

        // If enabled, do not allow the interval to go below the granularity.
        if (axis.isDrawGridLines() && interval < axis.getGranularity()) {
            interval = axis.getGranularity();
        }

        // Normalize interval
        double intervalMagnitude = ChartUtils.roundToSignificant((double) Math.pow(10, (int) Math.log10(interval)));
        int intervalSigDigit = (int) (interval / intervalMagnitude);
        if (intervalSigDigit > 5) {
            // Use one order of magnitude higher, to avoid intervals like 0.9 or
            // 90
            interval = Math.floor(10 * intervalMagnitude);
        }

        // Centring follows the limit-line flag and adds one extra stop before the first multiple.
        boolean centeringEnabled = axis.isDrawLimitLines();

        int n = centeringEnabled ? 1 : 0;

        // force label count
        if (axis.isDrawLabels()) {
            // The label count is forced: stops are spread evenly from min. With min 0, max 100 and
            // 5 labels, the interval is 25, giving 0, 25, 50, 75, 100.
            interval = (float) range / (labelCount - 1);
            axis.entryCount = labelCount;

            // Arrays are only regrown, never shrunk, so entries may hold stale values beyond
            // entryCount.
            if (axis.entries.length < labelCount) {
                // Ensure stops contains at least numStops elements.
                axis.entries = new float[labelCount];
            }

            float v = min;

            for (int i = 0; i < labelCount; i++) {
                axis.entries[i] = v;
                v += interval;
            }

            // The forced branch replaces the extra centring stop with exactly labelCount stops.
            n = labelCount;

        } else {

            double f;
            double last;

            // f is the first multiple of the interval at or above min. For min 3 and interval 10
            // it is 10, or 0 when centring steps back one interval.
            f = (interval == 0.0 ? 0.0 : Math.ceil(min / interval) * interval);

            if (centeringEnabled) {
                f -= interval;
            }

            // last is the highest multiple at or below max, nudged up so rounding error cannot
            // drop it. For max 47 it is just above 40, giving stops 10, 20, 30, 40.
            last = (interval == 0.0 ? 0.0 : ChartUtils.nextUp(Math.floor(max / interval) * interval));

            if (interval != 0.0) {
                for (double x = f; x <= last; x += interval) {
                    ++n;
                }
            }

            axis.entryCount = n;

            if (axis.entries.length < n) {
                // Ensure stops contains at least numStops elements.
                axis.entries = new float[n];
            }

            for (int i = 0; i < n; i++) {

                if (f == 0.0) // Fix for negative zero case (Where value == -0.0, and 0.0 == -0.0)
                    f = 0.0;

                axis.entries[i] = (float) f;
                f += interval;
            }

        }

        // set decimals
        if (interval < 1) {
            // The decimal count covers the interval's fraction. An interval of 0.25 gives
            // ceil(0.602) = 1, and 0.05 gives 2.
            axis.significantDigits = (int) Math.ceil(-Math.log10(interval));
        } else {
            axis.significantDigits = 0;
        }

        if (axis.isDrawLimitLines()) {

            if (axis.centeredEntries.length < n) {
                axis.centeredEntries = new float[n];
            }

            // Each centred entry sits half an interval above its stop, between neighbouring
            // labels.
            float offset = (float) interval / 2f;

            for (int i = 0; i < n; i++) {
                axis.centeredEntries[i] = axis.entries[i] + offset;
            }
        }
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

}
