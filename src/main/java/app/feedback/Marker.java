/*
 * Empty interface with no methods.
 */
package app.feedback;

public interface Marker {
}
