package w;

/** A pair of horizontal and vertical sizes: a toast's padding, or a width and height. */
public final class ToastPadding {
    private final int horizontal;
    private final int vertical;

    public ToastPadding(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    public int getHorizontal() {
        return horizontal;
    }

    public int getVertical() {
        return vertical;
    }

    public int getWidth() {
        return horizontal;
    }

    public int getHeight() {
        return vertical;
    }
}
