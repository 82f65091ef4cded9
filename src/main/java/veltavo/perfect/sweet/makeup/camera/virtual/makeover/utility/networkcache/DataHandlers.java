package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

/**
 * What the cache handlers share.
 */
public final class DataHandlers {
    private DataHandlers() {
    }

    /** Exception used internally to indicates that we encounter situation that cache data is missing. */
    public static final class CacheMissingException extends RuntimeException {}
}
