/*
 * Holds one resource id, assigned in a static block, so it is not a compile-time constant.
 */
package app.daltarex;

public final class BuyingItemResIds {
    public static final int daltarex_buying_item;

    static {
        daltarex_buying_item = 2131755045;
    }
}
