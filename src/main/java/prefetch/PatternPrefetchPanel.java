package prefetch;

/**
 * Marks a pattern panel whose pattern tap also starts downloading the next patterns of its list.
 */
public interface PatternPrefetchPanel {
}
