package app.functional;

import jv.l_2;

/**
 * Adds no members of its own; only narrows l_2 to a named type.
 */
public interface MappingFunction<P, R> extends l_2<P, R> {
}
