package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

/**
 * The fine-tune toolbar of the editor. A history step records which of its tabs made it; NONE is
 * a step made outside fine-tuning.
 */
public final class FineTuneToolBar {
    public enum FineTuneTabType {
        NONE
    }

    private FineTuneToolBar() {
    }
}
