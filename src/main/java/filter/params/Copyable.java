/*
 * Lets each parameter type return a new instance carrying its current values.
 */
package filter.params;

public interface Copyable {
    Copyable copy();
}
