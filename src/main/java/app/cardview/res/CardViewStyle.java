/*
 * Holds fixed int identifiers for card-view styles; CardView alone is set in the static block, so
 * it is not inlined.
 */
package app.cardview.res;

public final class CardViewStyle {
    public static final int Base_CardView = 0x7f130039;
    public static final int CardView;
    public static final int CardView_Dark = 0x7f130304;
    public static final int CardView_Light = 0x7f130305;

    static {
        CardView = 0x7f130303;
    }
}
