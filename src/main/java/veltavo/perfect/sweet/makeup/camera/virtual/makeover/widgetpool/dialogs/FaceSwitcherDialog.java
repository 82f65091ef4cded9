/*
 * Builds a vertical dialog with an image above a row of face buttons. The buttons are made once,
 * from the session state read in the constructor. Each click goes through whatever Callback is set
 * at that moment, so setCallback may come after construction, and setImage can be called at any
 * time.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Shows the photo whose faces the user switches between (FaceSwitcherUtils.openSwitcher), with one
 * button per face of the photo's current state; the selected face's button is off.
 */
public class FaceSwitcherDialog extends Dialog {

    /** Told about the user's choice in the dialog. */
    public interface Callback {
        void onFaceSelected(int index);
    }

    private final ImageView imageView;
    private Callback callback;

    public FaceSwitcherDialog(Activity activity) {
        super(activity);
        final LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        // A height of 0 with weight 1 gives the image all the height the button row leaves free.
        content.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        final LinearLayout faces = new LinearLayout(activity);
        // Read only here, so later face changes do not update the buttons. A null state gives no
        // buttons.
        final ImageStateInfo state = StatusManager.getDefault().getCurrentSession().getCurrentState();
        for (int i = 0; state != null && i < state.faceList.size(); i++) {
            // A final copy of the loop index for the click lambda to capture.
            final int index = i;
            final Button button = new Button(activity);
            // Faces are numbered from 1 on screen, so index 0 shows as face 1.
            button.setText(activity.getString(R.string.face_switcher_face, i + 1));
            button.setEnabled(i != state.selectedFaceIndex);
            button.setOnClickListener(v -> {
                // Read at click time. With no callback set, a click does nothing.
                if (callback != null) {
                    callback.onFaceSelected(index);
                }
            });
            faces.addView(button);
        }
        content.addView(faces);
        setContentView(content);
    }

    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
