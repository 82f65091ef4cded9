package chart.component;

import android.graphics.Color;
import android.graphics.Typeface;

import fh.i_2;

/**
 * Common properties of chart components such as axes and descriptions.
 */
public abstract class ComponentBase {

  /**
   * flag that indicates if this component is enabled or not
   */
  public boolean enabled = true;

  /**
   * the offset in pixels this component has on the x-axis
   */
  public float xOffset = 5f;

  /**
   * the offset in pixels this component has on the Y-axis
   */
  public float yOffset = 5f;

  /**
   * the typeface used for the labels
   */
  public Typeface typeface = null;

  /**
   * the text size of the component
   */
  public float textSize = i_2.e(10f);

  /**
   * the text color of the component
   */
  public int textColor = Color.BLACK;

  /**
   * returns the used text color
   */
  public int getTextColor() {
    return textColor;
  }

  /**
   * returns the text size that is currently set for the component
   */
  public float getTextSize() {
    // AxisBase and Description replace this default in their constructors.
    return textSize;
  }

  /**
   * Returns the Typeface used for the labels.
   */
  public Typeface getTypeface() {
    return typeface;
  }

  /**
   * returns the used offset on the x-axis for drawing the component
   */
  public float getXOffset() {
    // AxisBase replaces the 5f default through i_2.e.
    return xOffset;
  }

  /**
   * returns the used offset on the y-axis for drawing the component
   */
  public float getYOffset() {
    return yOffset;
  }

  /**
   * returns true if this component is enabled for drawings, false if not
   */
  public boolean isEnabled() {
    return enabled;
  }

}
