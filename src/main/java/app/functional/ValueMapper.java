package app.functional;

import kotlin.jvm.functions.Function1;

/**
 * Adds no members; a distinct return type from MappingFunction over l_2.
 */
public interface ValueMapper<P, R> extends Function1<P, R> {
}
