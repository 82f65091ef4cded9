package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.launcher;

/**
 * The kind of a launcher banner. The server's banner items name their kind with one of these
 * constant names; AD_BANNER and MODEL are the app's own built-in banners.
 */
public enum Type {
    CONSULTATION_BANNER,
    FEATURE_BANNER,
    VIDEO_BANNER,
    EVENT_BANNER,
    LIVE_BANNER,
    AD_BANNER,
    MODEL
}
