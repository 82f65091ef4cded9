package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.moreview;

/**
 * The "more" page's content (its category list): the format version this app reads, sent with the
 * request so the server answers in it.
 */
public final class MoreViewContent {
    public static final int contentVersion = 1;

    private MoreViewContent() {
    }
}
