package chart.math;

/**
 * Holds computed axis label values.
 */
public class AxisLabelBuffer {

  /**
   * May be longer than count. Only the first count values are valid.
   */
  public float[] entries = new float[0];
  public int count = 0;
  public int decimals = 0;
}
