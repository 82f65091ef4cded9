package app.common;

/**
 * Listener of the effect panels; a panel that has nothing to report hands out an empty one.
 */
public interface CommonListener {
}
