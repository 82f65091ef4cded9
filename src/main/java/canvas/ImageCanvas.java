package canvas;

import android.content.Context;

import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;

/**
 * The canvas an editor draws one photo on (an image id of ViewEngine): a GLImageView fitted by the
 * given options. EditViewActivity puts it in place of its layout's panZoomViewer and shows each
 * rendered buffer of the photo on it.
 */
public class ImageCanvas extends GLImageView {
    private final long imageId;

    public ImageCanvas(Context context, GLImageView.Options options, long imageId) {
        super(context);
        setOptions(options);
        this.imageId = imageId;
    }

    /** The photo this canvas shows. */
    public long getImageId() {
        return imageId;
    }
}
