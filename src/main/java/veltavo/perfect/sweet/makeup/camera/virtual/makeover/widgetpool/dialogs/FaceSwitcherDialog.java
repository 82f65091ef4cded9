package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.ImageView;

/** Shows the photo whose faces the user switches between (FaceSwitcherUtils.openSwitcher). */
public class FaceSwitcherDialog extends Dialog {

    /** Told about the user's choice in the dialog. */
    public interface Callback {
    }

    private final ImageView imageView;
    private Callback callback;

    public FaceSwitcherDialog(Activity activity) {
        super(activity);
        imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        setContentView(imageView);
    }

    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
