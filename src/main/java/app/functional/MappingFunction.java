package app.functional;

import kotlin.jvm.functions.Function1;

/**
 * Adds no members of its own; only narrows Function1 to a named type.
 */
public interface MappingFunction<P, R> extends Function1<P, R> {
}
