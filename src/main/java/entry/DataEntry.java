package entry;

/**
 * An entry handed to an effect panel (ChartCallback.containsEntry, MultiLayerPanel.canHandleEntry):
 * the panel answers whether it takes it. The panels of this app take any entry, so no member is read.
 */
public interface DataEntry {
}
