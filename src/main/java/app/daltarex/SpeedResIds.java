/*
 * Holds two array resource ids, one assigned in a static block.
 */
package app.daltarex;

public final class SpeedResIds {
    public static final int speed_values;
    public static final int speeds = 2130903046;

    static {
        speed_values = 2130903045;
    }
}
