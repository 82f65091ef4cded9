package us;

/**
 * The scrolling direction of a list and where its content starts after the padding.
 */
public interface OrientationHelper {
    /** 0 for a horizontal list, 1 for a vertical one. */
    int getOrientation();

    int getStartAfterPadding();
}
