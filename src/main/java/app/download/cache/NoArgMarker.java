package app.download.cache;

/**
 * No args marker!
 */
public class NoArgMarker {
}
