/*
 * A mutable float pair; the empty constructor leaves both components at zero.
 */
package app.gpu.filter;

public class Vector2 {
  public float x,y;

  public Vector2() {
  }

  public Vector2(float x, float y) {
    this.x = x;
    this.y = y;
  }
}
