package app.functional;

import jv.l_2;

/**
 * Adds no members; a distinct return type from MappingFunction over l_2.
 */
public interface ValueMapper<P, R> extends l_2<P, R> {
}
