package chart;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.lineChart.model.Viewport;

import app.chart.ChartController;

import data.ChartData;

import renderer.ChartRenderer;

/**
 * A chart surface: callers set its viewport and zoom, read its controller, data and renderer, and
 * call invalidate to redraw.
 */
public interface ChartView {
    void setCurrentViewport(Viewport viewport);

    void setZoom(float zoom);

    void resetChart();

    ChartController getChartComputator();

    ChartData getChartData();

    ChartRenderer getChartRenderer();

    void invalidate();
}
