package chart.listener;

import hg.a_2;

/**
 * Implementations answer whether a given a_2 is held and whether nothing is held.
 */
public interface ChartCallback {
    public boolean containsEntry(a_2 data);
    public boolean isEmpty();
}
