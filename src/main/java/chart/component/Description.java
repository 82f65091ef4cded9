package chart.component;

import android.graphics.Paint;

import fh.e_2;
import fh.i_2;

/**
 * Class representing the description text that can be shown in a chart.
 */
public class Description extends ComponentBase {

  /**
   * the text used in the description
   */
  public String text = "Description Label";

  /**
   * the custom position of the description text
   */
  public e_2 positionProvider;

  /**
   * the alignment of the description text
   */
  public Paint.Align textAlign = Paint.Align.RIGHT;

  public Description() {
    super();

    // Smaller than the i_2.e(10f) default set by ComponentBase.
    this.textSize = i_2.e(8f);
  }

  public e_2 getPositionProvider() {
    return positionProvider;
  }

  public Paint.Align getTextAlign() {
    return textAlign;
  }

  /**
   * returns the description text that is currently set to the chart
   */
  public String getText() {
    return text;
  }

}
