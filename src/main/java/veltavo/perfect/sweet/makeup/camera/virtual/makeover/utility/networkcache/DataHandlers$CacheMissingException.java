package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

/** Exception used internally to indicates that we encounter situation that cache data is missing. */
public final class DataHandlers$CacheMissingException extends RuntimeException {}
