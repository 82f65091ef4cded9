/*
 * Overrides the feedback editor's preview step so that the preview opens in
 * Y4BPreviewFeedbackActivity, with the feedback fields passed as intent extras.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;
import android.net.Uri;

import com.torletro.beautycircle.controller.activity.EditFeedbackActivity;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.renvivel.model.Model;

import java.util.ArrayList;

public final class Y4BEditFeedbackActivity extends EditFeedbackActivity {

    @Override
    public void launchPreview(int mode, NetworkFeedback.FeedbackConfig config, String desc, String userContactEmail, ArrayList<Uri> fileUris, int previewTextRes, boolean onlyAllowEmailToReadMailContent) {
        Intent intent = new Intent();
        intent.setClass(this, Y4BPreviewFeedbackActivity.class).putExtra("FeedbackConfig", config)
                                                                .putExtra("FeedbackDesc", desc)
                                                                .putExtra("FeedbackEmail", userContactEmail)
                                                                .putExtra("feedbackPreviewRes", previewTextRes)
                                                                .putExtra("IsOneOnOne", onlyAllowEmailToReadMailContent);
        // With null file URIs the "FeedbackImage" extra is left out entirely, so the preview
        // screen finds it absent rather than empty.
        if (fileUris != null) {
            // The URI list travels as one JSON string built by Model.toJson, so the receiver must
            // parse it back.
            intent.putExtra("FeedbackImage", Model.toJson(fileUris).toString());
        }
        // The preview's reply arrives in onActivityResult with request code 48160, which any
        // result handler must match.
        startActivityForResult(intent, 48160);
    }
}
