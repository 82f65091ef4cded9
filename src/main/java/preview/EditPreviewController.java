package preview;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * The live preview over the photo (the wig panel's draggable wig): the view that shows it, and
 * whether it is on. A prepared preview is shown; clearing hides it until it is prepared again.
 */
public final class EditPreviewController {
    private static final EditPreviewController INSTANCE = new EditPreviewController();

    @Nullable
    private View previewView;
    private boolean previewing;

    public static EditPreviewController getInstance() {
        return INSTANCE;
    }

    @Nullable
    public View getPreviewView() {
        return previewView;
    }

    public void setPreviewView(@Nullable View view) {
        previewView = view;
    }

    public void setFlag(boolean previewing) {
        this.previewing = previewing;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /** Shows the preview view and turns the preview on. */
    public void prepare() {
        previewing = true;
        if (previewView != null) {
            previewView.setVisibility(View.VISIBLE);
        }
    }

    /** Hides what the preview view shows; the preview stays on. */
    public void clear() {
        if (previewView != null) {
            previewView.setVisibility(View.INVISIBLE);
        }
    }

    /** Hides the preview and turns it off. */
    public void clearPreview() {
        clear();
        previewing = false;
    }

    public void stopPreview() {
        previewing = false;
    }
}
