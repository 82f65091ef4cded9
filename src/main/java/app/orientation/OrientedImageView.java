package app.orientation;

import android.content.Context;
import android.view.View;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

/**
 * The Class OrientedImageView.
 */
public class OrientedImageView extends View {

    /** The image id. */
    public long imageId = -1;

    /** The orientation. */
    public UIImageOrientation orientation = UIImageOrientation.ImageRotate0;

    /**
     * Instantiates a new oriented image view.
     *
     * @param context the context
     */
    public OrientedImageView(final Context context) {
        super(context);
    }

    /**
     * Gets the image id.
     *
     * @return the image id
     */
    public long getImageId() {
        return imageId;
    }

    /**
     * Gets the orientation.
     *
     * @return the orientation
     */
    public UIImageOrientation getOrientation() {
        // Defaults to ImageRotate0; this class has no setter, so it changes only through the
        // public field.
        return orientation;
    }

    /**
     * Sets the image id.
     *
     * @param imageId the new image id
     */
    public void setImageId(long imageId) {
        // Leaves orientation alone; a caller switching images must update it separately.
        this.imageId = imageId;
    }
}
