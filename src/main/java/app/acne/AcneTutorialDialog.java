/*
 * Shows a tutorial popup that plays two animations, one from the "left" and one from the "right"
 * popup subfolder of the acne animation download folder, and closes when its start button is
 * tapped. onCreate binds the views before starting the animations, because playAnimation receives
 * the two ImageViews.
 */
package app.acne;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import ad.dialog.BaseDialog;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.AcneCameraCtrl;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;

public class AcneTutorialDialog extends BaseDialog {
    public View getStartBtn;
    public ImageView leftAnimation, rightAnimation;

    /**
     * Both paths are built once, when the class is loaded, from the folder that
     * DownloadFolderHelper returns at that moment.
     */
    public static final String leftAnimationPath = DownloadFolderHelper.getAcneAnimationFolder()
            + "/" + "popup" + "/" + "left" ;

    public static final String rightAnimationPath = DownloadFolderHelper.getAcneAnimationFolder()
            + "/" + "popup" + "/" + "right" ;

    public AcneTutorialDialog(Activity activity) {
        super(activity, R.layout.dialog_acne_cam_tutorial);
    }

    public final void bindViews() {
        getStartBtn = findViewById(R.id.acneGetStartBtn);
        getStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        leftAnimation = findViewById(R.id.leftAnimation);
        rightAnimation = findViewById(R.id.rightAnimation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        // The two animations are started one after the other with the same arguments.
        AcneCameraCtrl.playAnimation(leftAnimation, leftAnimationPath, false, 250);
        AcneCameraCtrl.playAnimation(rightAnimation, rightAnimationPath, false, 250);
    }
}
