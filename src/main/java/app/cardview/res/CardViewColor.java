/*
 * Holds fixed int identifiers for card-view colors; the two background entries are set in the
 * static block, so they are not compile-time constants.
 */
package app.cardview.res;

public final class CardViewColor {
    public static final int cardview_dark_background;
    public static final int cardview_light_background;
    public static final int cardview_shadow_end_color = 0x7f06016a;
    public static final int cardview_shadow_start_color = 0x7f06016b;

    static {
        cardview_dark_background = 0x7f060168;
        cardview_light_background = 0x7f060169;
    }
}
