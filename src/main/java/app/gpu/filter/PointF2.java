/*
 * A mutable pair of float coordinates with public fields and no behaviour.
 */
package app.gpu.filter;

public class PointF2 {
  public float x,y;
}
