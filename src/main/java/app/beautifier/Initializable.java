/*
 * Lets callers ask an object whether its initialization has finished.
 */
package app.beautifier;

public interface Initializable {
    boolean isInitialized();
}
