/*
 * Fills the inherited feedback data from the intent extras, turns each attached picture's Uri path
 * into an attachment file, and then shows the description and email in the preview's text views.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.renvivel.model.Model;
import com.torletro.beautycircle.controller.activity.PreviewFeedbackActivity;
import com.torletro.beautycircle.model.network.NetworkFile;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import java.util.ArrayList;

/**
 * The business build's feedback preview. Y4BEditFeedbackActivity hands over what the user wrote as
 * FeedbackDesc and FeedbackEmail, and the attached pictures as FeedbackImage (the Uri list as JSON).
 */
public final class Y4BPreviewFeedbackActivity extends PreviewFeedbackActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data.description = getIntent().getStringExtra("FeedbackDesc");
        data.email = getIntent().getStringExtra("FeedbackEmail");
        // A null result from parseList leaves the attachment list as it is.
        final ArrayList<Uri> images = Model.parseList(Uri.class, getIntent().getStringExtra("FeedbackImage"));
        if (images != null) {
            for (Uri uri : images) {
                // Null Uris and Uris without a path are skipped one by one, so one bad entry does
                // not drop the rest; a null from createAttachment is skipped the same way.
                final NetworkFile.AttachmentFile file = uri != null && uri.getPath() != null ? NetworkFile.createAttachment(uri.getPath()) : null;
                if (file != null) {
                    data.attachments.add(file);
                }
            }
        }
        // An absent extra gives null here, and that null is passed on as is.
        setText(R.id.bc_feedback_preview_description, data.description);
        setText(R.id.bc_feedback_preview_email, data.email);
    }
}
