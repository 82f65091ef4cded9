package chart.component;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.LimitLine;

import fh.i_2;
import yg.a_2;
import yg.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Base-class of all axes.
 */
public abstract class AxisBase extends ComponentBase {

  /**
   * Custom formatter that is used instead of the auto-formatter if set
   */
  public c_2 valueFormatter;

  /**
   * the number of entries the axis contains
   */
  public int entryCount;

  /**
   * the number of decimal digits to use
   */
  public int significantDigits;

  /**
   * the color of the grid lines
   */
  public int gridColor = Color.GRAY;

  /**
   * the width of the grid lines
   */
  public float gridLineWidth = 1f;

  /**
   * the color of the axis line
   */
  public int axisLineColor = Color.GRAY;

  /**
   * the width of the axis line
   */
  public float axisLineWidth = 1f;

  /**
   * the actual array of entries
   */
  public float[] entries = new float[]{};

  /**
   * the centered entries of the axis
   */
  public float[] centeredEntries = new float[]{};

  /**
   * the number of label entries the axis should have, default 6
   */
  public int labelCount = 6;

  /**
   * the minimum interval between axis values
   */
  public float granularity = 1f;

  /**
   * enabled/disable the grid lines for this axis
   */
  public boolean drawGridLines = false;

  /**
   * flag that indicates if the labels should be drawn
   */
  public boolean drawLabels = false;

  /**
   * enabled/disable the axis line
   */
  public boolean drawAxisLine = true;

  /**
   * flag that indicates if the axis labels should be drawn
   */
  public boolean drawAxisLabels = true;

  /**
   * flag that indicates if drawing the labels of this axis is enabled
   */
  public boolean drawLabelsEnabled = true;

  /**
   * flag indicating the limit lines layer depth
   */
  public boolean drawLimitLinesBehindData = false;

  /**
   * array of limitlines that can be set for the axis
   */
  public List<LimitLine> limitLines;

  /**
   * the dash path effect of the grid lines
   */
  public DashPathEffect gridDashPathEffect = null;

  /**
   * the dash path effect of the axis line
   */
  public DashPathEffect axisLineDashPathEffect = null;

  /**
   * indicates if the bars are centered under the labels
   */
  public boolean centerAxisLabels = false;

  /**
   * indicates if the axis minimum is custom or not
   */
  public boolean useCustomMinimum = false;

  /**
   * indicates if the axis maximum is custom or not
   */
  public boolean useCustomMaximum = false;

  /**
   * space that is left out on the bottom side of the axis in percentage of the whole axis.
   */
  public float spaceBottom;

  /**
   * space that is left out on the top of the axis in percentage of the whole axis.
   */
  public float spaceTop;

  /**
   * the top axis value - the maximum value in the whole data
   */
  public float axisMaximum = 0;

  /**
   * the bottom axis value - the minimum value in the whole data
   */
  public float axisMinimum = 0;

  /**
   * the total range of values this axis covers
   */
  public float axisRange = 0;

  /**
   * Text size and both offsets are set through i_2.e here, replacing the plain 5f offsets from
   * ComponentBase.
   */
  public AxisBase() {

    // default textSize
    this.textSize = i_2.e(10f);
    this.xOffset = i_2.e(5f);
    this.yOffset = i_2.e(5f);
    this.limitLines = new ArrayList<>();
  }

  /**
   * Additional spacing to add to maximum of actual data spans.
   */
  public void setSpaceTop(float percent) {
    spaceTop = percent;
  }

  /**
   * Additional spacing to add to minimum of actual data span.
   */
  public void setSpaceBottom(float percent) {
    spaceBottom = percent;
  }

  /**
   * Calculates the minimum and maximum value and the range between min and max.
   */
  public void calculateMinMax(float dataMin, float dataMax) {

    // Custom bounds are used unchanged. Otherwise spaceBottom and spaceTop are subtracted from and
    // added to the data bounds as given, with no scaling.
    float min = useCustomMinimum ? axisMinimum : (dataMin - spaceBottom);
    float max = useCustomMaximum ? axisMaximum : (dataMax + spaceTop);

    // Make sure max is greater than min
    float range = Math.abs(max - min);
    // A zero span is widened by 1 on each side. For example, 5..5 becomes 4..6 with range 2.
    if (range == 0f) {
      max = max + 1f;
      min = min - 1f;
    }

    axisMinimum = min;
    axisMaximum = max;

    // Use value min/max range including space top and space bottom.
    axisRange = Math.abs(max - min);
  }

  /**
   * the axis color
   */
  public int getAxisLineColor() {
    return axisLineColor;
  }

  /**
   * the grid line dash path effect
   */
  public DashPathEffect getGridDashPathEffect() {
    return gridDashPathEffect;
  }

  /**
   * the axis line dash path effect
   */
  public DashPathEffect getAxisLineDashPathEffect() {
    return axisLineDashPathEffect;
  }

  /**
   * the axis stroke width
   */
  public float getAxisLineWidth() {
    return axisLineWidth;
  }

  /**
   * get the array of limit-lines that are set to the axis
   */
  public List<LimitLine> getLimitLines() {
    return limitLines;
  }

  /**
   * the minimum interval between axis values
   */
  public float getGranularity() {
    return granularity;
  }

  /**
   * the color of the grid lines for this axis
   */
  public int getGridColor() {
    return gridColor;
  }

  /**
   * the width of the grid lines
   */
  public float getGridLineWidth() {
    return gridLineWidth;
  }

  /**
   * the desired number of label entries for the axis
   */
  public int getLabelCount() {
    return labelCount;
  }

  /**
   * returns true if the limit lines are drawn behind the data and the axis has entries
   */
  public boolean isDrawLimitLines() {
    // Both the flag and at least one entry are required.
    return drawLimitLinesBehindData && entryCount > 0;
  }

  /**
   * flag indicating if the axis-labels are enabled or not
   */
  public boolean isDrawAxisLabels() {
    return drawAxisLabels;
  }

  /**
   * flag indicating if the axis-line is enabled or not
   */
  public boolean isDrawAxisLine() {
    return drawAxisLine;
  }

  /**
   * flag that indicates if the grid lines for this axis should be drawn or not
   */
  public boolean isDrawGridLines() {
    return drawGridLines;
  }

  /**
   * Returns true if drawing the labels is enabled for this axis.
   */
  public boolean isDrawLabelsEnabled() {
    return drawLabelsEnabled;
  }

  /**
   * Returns true if centering the labels is enabled
   */
  public boolean isCenterAxisLabels() {
    return centerAxisLabels;
  }


  public boolean isDrawLabels() {
    return drawLabels;
  }

  /**
   * Get axis formatted label
   */
  public String getFormattedLabel(int index) {
    // An out-of-range index yields an empty string instead of throwing.
    if (index < 0 || index >= entries.length) {
      return "";
    } else {
      // getValueFormatter may replace valueFormatter as a side effect.
      return getValueFormatter().a(entries[index], this);
    }
  }

  /**
   * Get largest format label
   */
  public String getLongestLabel() {

    // On equal lengths the earliest label is kept.
    String longest = "";

    for (int i = 0; i < entries.length; i++) {
      String text = getFormattedLabel(i);

      if (text != null && longest.length() < text.length()) {
        longest = text;
      }
    }

    return longest;
  }

  /**
   * Built lazily. It is rebuilt when unset or when it is an a_2 whose b() no longer equals
   * significantDigits; any other custom formatter is kept as is.
   */
  public c_2 getValueFormatter() {

    if (valueFormatter == null ||
            (valueFormatter instanceof a_2
                    && ((a_2) valueFormatter).b() != significantDigits)) {
      valueFormatter = new a_2(significantDigits);
    }

    return valueFormatter;
  }

}
