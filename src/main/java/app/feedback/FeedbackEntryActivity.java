/*
 * Adds feedbackClickListener, which opens Y4BEditFeedbackActivity for a result with the shared
 * feedback config, an empty attachment list and the preview page kept. When no config is
 * available, it shows a toast instead. this::goBack binds to this class's private goBack, not to
 * the base class's private method of the same name.
 */
package app.feedback;

import android.content.Intent;
import android.view.View;

import app.content.ToastUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.Y4BEditFeedbackActivity;

import com.torletro.beautycircle.model.network.NetworkFeedback;

import java.util.Collections;

public abstract class FeedbackEntryActivity extends BaseFeedbackActivity {
    public final View.OnClickListener feedbackClickListener = this::goBack;

    private void goBack(View view) {
        final NetworkFeedback.FeedbackConfig feedbackConfig = Globals.getFeedbackConfig();

        if (feedbackConfig == null) {
            ToastUtils.show("Can't not get application context, failed to enter feedback page");
            return;
        }

        feedbackConfig.attachmentPath = Collections.emptyList();
        startActivityForResult(
                new Intent()
                        .setClass(FeedbackEntryActivity.this, Y4BEditFeedbackActivity.class)
                        .putExtra("FeedbackConfig", feedbackConfig)
                        .putExtra("skipPreviewPage", false),
                48159);
    }
}
