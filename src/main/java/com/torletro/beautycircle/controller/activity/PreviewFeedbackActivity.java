/*
 * Builds a feedback report, shows it for the user to check, and sends it to the feedback server.
 * onCreate reads the description, e-mail, config and attachment URIs from the intent and turns
 * them into one FeedbackData with createFeedbackData. The send button runs send, which checks the
 * config and the total attachment size and then posts the report. The result comes back through a
 * PromisedTask callback, and every view change in it goes through runOnUiThread. The static
 * helpers and the feedbackSent flag are shared with the other feedback screens.
 */
package com.torletro.beautycircle.controller.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.ui.ToastHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Shows the feedback the user wrote (description, e-mail, the app's version and the device) before
 * it is sent, and sends it. The helpers build the feedback (FeedbackOptions) for the feedback
 * screens and tell the user how sending went.
 */
public class PreviewFeedbackActivity extends BaseActivity {
    /** Attachments of one feedback may add up to 5 MB. */
    public static final long MAX_ATTACHMENT_BYTES = 5242880L;

    /** Set once feedback was sent from the community, so it is not asked for again. */
    public static boolean feedbackSent;

    /** What the user wrote, and the extra files to attach. */
    public static final class FeedbackOptions {
        @Nullable
        public final String description;
        @Nullable
        public final String email;
        @Nullable
        public final ArrayList<String> extraFiles;

        /**
         * The fields take the Builder's references as they are, so a field that was never set
         * stays null.
         */
        FeedbackOptions(Builder builder) {
            description = builder.description;
            email = builder.email;
            extraFiles = builder.extraFiles;
        }

        public static final class Builder {
            String description;
            String email;
            ArrayList<String> extraFiles;

            public Builder setDescription(@Nullable String description) {
                this.description = description;
                return this;
            }

            public Builder setEmail(@Nullable String email) {
                this.email = email;
                return this;
            }

            public Builder setExtraFiles(@Nullable ArrayList<String> extraFiles) {
                this.extraFiles = extraFiles;
                return this;
            }

            public FeedbackOptions build() {
                return new FeedbackOptions(this);
            }
        }
    }

    /** The feedback for the product: what the user wrote, the device, and the config's log files. */
    public static NetworkFeedback.FeedbackData createFeedbackData(FeedbackOptions options, @Nullable NetworkFeedback.FeedbackConfig config) {
        // The device fields (OS release, model, default locale) are always filled in. The product,
        // app and version come only from the config. Log files are added only when the config asks
        // for them.
        NetworkFeedback.FeedbackData data = new NetworkFeedback.FeedbackData();
        data.description = options.description;
        data.email = options.email;
        data.extraFiles = options.extraFiles;
        data.osVersion = Build.VERSION.RELEASE;
        data.model = Build.MODEL;
        data.locale = Locale.getDefault().toString();
        data.attachments = new ArrayList<>();
        // With no config, product, appName and version stay null, and only the attachments from
        // the intent are sent.
        if (config != null) {
            data.product = config.product;
            data.appName = config.appName;
            data.version = config.build;
            if (config.bNeedLog && config.attachmentPath != null) {
                for (String path : config.attachmentPath) {
                    File entry = new File(path);
                    // A directory contributes its direct entries, one level deep. Any other path
                    // is tried as a single file.
                    File[] logs = entry.isDirectory() ? entry.listFiles() : new File[]{entry};
                    // listFiles gives null when the directory can't be read. That path is skipped
                    // and the rest are still gathered.
                    if (logs == null) {
                        continue;
                    }
                    for (File log : logs) {
                        NetworkFile.AttachmentFile file = NetworkFile.createAttachment(log.getAbsolutePath());
                        // createAttachment can return null for a path, and such a file is left out
                        // of the report.
                        if (file != null) {
                            data.attachments.add(file);
                        }
                    }
                }
            }
        }
        return data;
    }

    public static void setFeedbackSent(boolean sent) {
        feedbackSent = sent;
    }

    public static void showAttachmentTooLarge(final Activity activity) {
        // The dialog is posted through runOnUiThread, so callers on a network thread can use it
        // too.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage(R.string.bc_feedback_dialog_file_size_excceed)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }

    /** Thanks the user; the feedback page closes with the dialog. */
    public static void showSendSuccess(final Activity activity) {
        // The activity is finished on any dismiss, by OK or by back, so the feedback page closes
        // once the user has seen the thanks.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(R.string.bc_feedback_title_send_ok)
                .setMessage(R.string.bc_feedback_dialog_send_ok)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> activity.finish())
                .show());
    }

    /**
     * This stays null when the intent carries no FeedbackConfig, and send then refuses before any
     * network call.
     */
    @Nullable
    public NetworkFeedback.FeedbackConfig config;
    public NetworkFeedback.FeedbackData data;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An extra of 0, or no extra at all, falls back to the default preview layout. A nonzero
        // value lets a caller use its own layout with the same view ids.
        setContentView(getIntent().getIntExtra("feedbackPreviewRes", 0) != 0
                ? getIntent().getIntExtra("feedbackPreviewRes", 0) : R.layout.bc_activity_preview_feedback);
        setTopBarTitle(R.string.bc_feedback_preview_title);
        config = (NetworkFeedback.FeedbackConfig) getIntent().getSerializableExtra("FeedbackConfig");
        data = createFeedbackData(new FeedbackOptions.Builder()
                .setDescription(getIntent().getStringExtra("FeedbackDescription"))
                .setEmail(getIntent().getStringExtra("FeedbackContactEmail"))
                .build(), config);
        // The user's attachments are added after any log files the config asked for, and they
        // count toward the same size limit.
        ArrayList<Uri> attachments = getIntent().getParcelableArrayListExtra("FeedbackAttachments");
        if (attachments != null) {
            for (Uri uri : attachments) {
                // Only the URI's path is used, so the file must be readable at that path. A null
                // URI or path is skipped.
                NetworkFile.AttachmentFile file = uri != null && uri.getPath() != null ? NetworkFile.createAttachment(uri.getPath()) : null;
                if (file != null) {
                    data.attachments.add(file);
                }
            }
        }
        setText(R.id.bc_feedback_preview_description, data.description);
        setText(R.id.bc_feedback_preview_email, data.email);
        setText(R.id.bc_feedback_preview_device, data.model + " / Android " + data.osVersion + " / " + data.version);
        findViewById(R.id.bc_feedback_preview_send).setOnClickListener(v -> send());
    }

    /**
     * A custom layout may leave out a field, so a missing view is ignored.
     */
    public final void setText(int id, @Nullable String text) {
        TextView view = findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    public void send() {
        if (config == null || config.apiUri == null) {
            ToastHelper.showResText(R.string.bc_feedback_message_send_fail);
            return;
        }
        // All attachments are summed before sending. For example, a 3 MB log and a 2.5 MB photo
        // make 5.5 MB, which is more than MAX_ATTACHMENT_BYTES, so the dialog shows and nothing is
        // sent. A total of exactly 5 MB still passes.
        long size = 0;
        for (NetworkFile.AttachmentFile file : data.attachments) {
            size += file.size;
        }
        if (size > MAX_ATTACHMENT_BYTES) {
            showAttachmentTooLarge(this);
            return;
        }
        showBusyIndicator();
        // The config is captured here so the callback reads the config this send used.
        final NetworkFeedback.FeedbackConfig sentConfig = config;
        NetworkFeedback.sendFeedback(config.apiUri, data).chainTo(new PromisedTask.ResultTask<NetworkFeedback.FeedbackResult>() {
            @Override
            public void onResult(NetworkFeedback.FeedbackResult result) {
                runOnUiThread(() -> hideBusyIndicator());
                // A missing result or any status other than "OK" is routed to onErrorCode. Both
                // failures then end the same way, with the busy indicator hidden and the failure
                // toast shown.
                if (result == null || !"OK".equals(result.status)) {
                    onErrorCode(-1);
                    return;
                }
                setResult(Activity.RESULT_OK);
                // feedbackSent is set only for the community product's config, and the flag is
                // shared statically with other screens.
                if ("BeautyCircle".equals(sentConfig.product)) {
                    setFeedbackSent(true);
                }
                showSendSuccess(PreviewFeedbackActivity.this);
            }

            @Override
            public void onErrorCode(int errorCode) {
                runOnUiThread(() -> {
                    hideBusyIndicator();
                    ToastHelper.showResText(R.string.bc_feedback_message_send_fail);
                });
            }
        });
    }
}
