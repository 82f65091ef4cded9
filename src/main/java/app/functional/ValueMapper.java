package app.functional;

import kotlin.jvm.functions.Function1;

/**
 * Adds no members; a distinct return type from MappingFunction over Function1.
 */
public interface ValueMapper<P, R> extends Function1<P, R> {
}
