/*
 * Interface with one method, validate, that takes no arguments and returns nothing.
 */
package app.makeup.background;

public interface Validatable {
    void validate();
}
