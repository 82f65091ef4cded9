package skucommon;

/**
 * Asked by a long SKU query between its steps; once it reports true the query stops.
 */
public interface CancellationToken {
    boolean isCancelled();
}
