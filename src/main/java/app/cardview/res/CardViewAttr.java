/*
 * Holds fixed int identifiers for card-view attributes, one per name. cardViewStyle is assigned in
 * the static block rather than at its declaration, so it is not a compile-time constant and code
 * reading it gets the value at class load instead of inlining it.
 */
package app.cardview.res;

public final class CardViewAttr {
    public static final int cardBackgroundColor = 0x7f0400be;
    public static final int cardCornerRadius = 0x7f0400bf;
    public static final int cardElevation = 0x7f0400c0;
    public static final int cardMaxElevation = 0x7f0400c2;
    public static final int cardPreventCornerOverlap = 0x7f0400c3;
    public static final int cardUseCompatPadding = 0x7f0400c4;
    public static final int cardViewStyle;
    public static final int contentPadding = 0x7f04016a;
    public static final int contentPaddingBottom = 0x7f04016b;
    public static final int contentPaddingLeft = 0x7f04016d;
    public static final int contentPaddingRight = 0x7f04016e;
    public static final int contentPaddingTop = 0x7f040170;

    static {
        cardViewStyle = 0x7f0400c5;
    }
}
