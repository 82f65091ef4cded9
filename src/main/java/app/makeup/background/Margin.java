/*
 * Mutable four-sided inset. EMPTY is one shared, reassignable instance of all zeros.
 */
package app.makeup.background;

public class Margin {
    public static Margin EMPTY = new Margin(0, 0, 0, 0);

    public int top;
    public int bottom;
    public int left;
    public int right;


    /**
     * Arguments go top, bottom, left, right, not in left-top-right-bottom order.
     */
    public Margin(int top, int bottom, int left, int right) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public int getTop() {
        return top;
    }
}
