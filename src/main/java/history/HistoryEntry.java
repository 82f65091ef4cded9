package history;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;

/**
 * One step of an image state's history (ImageStateInfo.getHistory(), at historyIndex): the image
 * state that step restores, whose face points the looks toolbar hands back to the Stylist when the
 * step has no look state of its own.
 */
public final class HistoryEntry {
    private final ImageStateInfo imageState;

    public HistoryEntry(ImageStateInfo imageState) {
        this.imageState = imageState;
    }

    public ImageStateInfo getImageState() {
        return imageState;
    }
}
