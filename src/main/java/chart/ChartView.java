/*
 * Describes a chart view that callers drive by setting its viewport and zoom, resetting it,
 * reading its computator, data and renderer, and calling invalidate.
 */
package chart;

import lecho.lib.hellocharts.model.Viewport;

import lecho.lib.hellocharts.computator.ChartComputator;

import lecho.lib.hellocharts.model.ChartData;

import lecho.lib.hellocharts.renderer.ChartRenderer;

public interface ChartView {
    void setCurrentViewport(Viewport viewport);

    void setZoom(float zoom);

    void resetChart();

    ChartComputator getChartComputator();

    ChartData getChartData();

    ChartRenderer getChartRenderer();

    void invalidate();
}
