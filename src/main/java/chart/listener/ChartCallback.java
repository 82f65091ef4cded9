package chart.listener;

import entry.DataEntry;

/**
 * Implementations answer whether a given DataEntry is held and whether nothing is held.
 */
public interface ChartCallback {
    public boolean containsEntry(DataEntry data);
    public boolean isEmpty();
}
