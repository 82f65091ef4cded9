/*
 * Share-result dialog for the library page. Its constructor wires the capture, home and backup
 * buttons to ShareDialogs actions on the host activity, and passes the activity's intent to
 * ActivityLauncher.setAnimationPosting. For images, it also dismisses fbCard after the usual card
 * refresh.
 */
package app.share;

import android.app.Activity;
import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.ShareDialogs;

import intents.ActivityLauncher;

public class SharePageLibrary extends ShareResultDialog
{
    public SharePageLibrary(Activity activity, boolean isImage)
    {
        super(activity, isImage);
        // Runs after the superclass constructor has set up the dialog, because the views found
        // here are used without null checks.
        bindButtons();
        ActivityLauncher.setAnimationPosting(activity.getIntent());
    }

    @Override
    public void refreshCards()
    {
        super.refreshCards();
        // fbCard is dismissed only for image results, and only when the superclass created that
        // card.
        if (super.isImage) {
            if (super.fbCard != null) {
                super.fbCard.dismissCard();
            }
        }
    }

    public final void bindButtons()
    {
        final View capture = findViewById(R.id.captureButton);
        // The capture button is reused on this page: it gets a library-specific background, and a
        // click opens the library.
        capture.setBackgroundResource(R.drawable.image_selector_share_page_library_btn);
        capture.setOnClickListener(this::onCaptureClick);

        findViewById(R.id.homeButton).setOnClickListener(this::onHomeClick);
        findViewById(R.id.enableBackupBtn).setOnClickListener(this::onBackupClick);
    }

    private void onCaptureClick(View view)
    {
        ShareDialogs.openLibrary(getHostActivity());
    }

    private void onHomeClick(View view)
    {
        ShareDialogs.goHome(getHostActivity());
    }

    private void onBackupClick(View view)
    {
        ShareDialogs.enableBackup(getHostActivity());
    }
}
