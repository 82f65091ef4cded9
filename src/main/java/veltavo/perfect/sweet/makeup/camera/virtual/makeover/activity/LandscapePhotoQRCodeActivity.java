/*
 * Shows the PhotoQRCodeActivity screen, forced to landscape while consultation mode is enabled. It
 * also gives the collage close button, when the layout has one, a click handler that runs
 * ConsultationModeUnit.showUSStatePageOrAction.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import app.feedback.Marker;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;

public class LandscapePhotoQRCodeActivity extends PhotoQRCodeActivity implements Marker {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ConsultationModeUnit.getInstance().isEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        View closeButton = findViewById(R.id.collageCloseButton);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConsultationModeUnit.showUSStatePageOrAction(LandscapePhotoQRCodeActivity.this);
                }
            });
            // The handler is attached but the button starts hidden, so it only takes clicks after
            // other code makes it visible.
            closeButton.setVisibility(View.GONE);
        }
    }
}
