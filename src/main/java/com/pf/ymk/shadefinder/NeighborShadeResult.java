package com.pf.ymk.shadefinder;

/**
 * What the shade finder engine answers for the shades next to a centre shade: for each direction
 * (cooler, lighter, darker, warmer) the index of the nearest shade in the colours given and its
 * colour difference (delta E). An index stays -1 where the engine finds no shade that way.
 */
public class NeighborShadeResult {
    public int cooler_item_index = -1;
    public float cooler_item_delta_e;
    public int lighter_item_index = -1;
    public float lighter_item_delta_e;
    public int darker_item_index = -1;
    public float darker_item_delta_e;
    public int warmer_item_index = -1;
    public float warmer_item_delta_e;

    @Override
    public String toString() {
        return "NeighborShadeResult{cooler=" + cooler_item_index + "/" + cooler_item_delta_e
                + ", lighter=" + lighter_item_index + "/" + lighter_item_delta_e
                + ", darker=" + darker_item_index + "/" + darker_item_delta_e
                + ", warmer=" + warmer_item_index + "/" + warmer_item_delta_e + "}";
    }
}
