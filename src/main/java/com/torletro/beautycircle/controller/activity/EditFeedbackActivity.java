/*
 * Collects a feedback description, a contact email and optional gallery images, then either sends
 * them directly or hands them to the preview page. onCreate reads its options from intent extras
 * and wires the buttons. onRightBtnClick validates the form, decorates the description and
 * branches on skipPreview. The direct path runs submitWithAttachments, which builds the feedback
 * data, turns image URIs into attachments, checks the total size and calls requestSendFeedback;
 * that method's callbacks hide the busy indicator and report success or failure. Picked images
 * come back through onActivityResult and become panel items through addImageItem.
 */
package com.torletro.beautycircle.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.ToastHelper;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.renvivel.utility.ImageUtils;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import attachment.ImageAttachmentItem;
import androidx.core.content.ContextCompat;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import app.resources.LayoutRes2;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.CollectionUtils;
import app.util.LocaleUtils2;
import app.util.ResourceUtils;
import app.util.StringUtils2;

import w.TintableImageView;
import w.dialogs.AlertDialog;

public class EditFeedbackActivity extends BaseActivity
{
    /**
     * One entry per picked image, in pick order; each has a view in the image panel and is read
     * back for its URI on submit.
     */
    public final ArrayList<ImageAttachmentItem> imageItems = new ArrayList<>();
    public EditText feedbackText;
    public TextView feedbackEmail;
    /**
     * Config from the launching intent; it is passed unchanged to the preview page or to the
     * direct send, where its apiUri and product are used.
     */
    public NetworkFeedback.FeedbackConfig feedbackConfig;
    public int feedbackPreviewRes;
    /**
     * 0 means the default top bar. Style 1 also switches the bar to the dark style in onCreate,
     * and any nonzero value sends the preview through the top-bar variant of the launcher.
     */
    public int topBarStyle = 0;
    public int rating;
    /**
     * Serialized list of extra file paths; it is parsed with Model.parseList only when non-empty,
     * and forwarded as-is to the preview page.
     */
    public String extraFilesZip;
    public String prefillDescription;
    public boolean oneOnOne, skipPreview;
    /** Whether the community (beauty circle) parts of the feedback page show; off in the makeup app. */
    public boolean bcFeatureEnabled = true;
    public String faqDeeplink;
    /**
     * Static, so it is shared by every instance and outlives the activity; it is read and written
     * through the static getter and setter below.
     */
    public static NetworkFeedback.FeedbackConfig sharedFeedbackConfig;

    public final View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // 48138 is the request code for picking an image from the gallery
            DialogUtils.pickFromGallery(EditFeedbackActivity.this, 48138);
        }
    };

    public final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditFeedbackActivity.this.handleBack();
        }
    };

    public final View.OnClickListener rightBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRightBtnClick(v);
        }
    };

    /**
     * The item is returned without a URI, so the caller sets it, as onActivityResult does; its
     * view is inflated into the image panel and appended after earlier images.
     */
    public final ImageAttachmentItem addImageItem() {
        final ImageAttachmentItem newItem = new ImageAttachmentItem(this, false);
        imageItems.add(newItem);
        final ViewGroup cameraPanel = (ViewGroup) findViewById(ViewIds.edit_feedback_image_panel);
        final View view = newItem.createView(LayoutInflater.from(this), cameraPanel, null);
        cameraPanel.addView(view);
        return newItem;
    }

    /**
     * Each of the three views is looked up and null-checked on its own, so a layout that lacks any
     * of them is still styled as far as it can be.
     */
    public final void applyDarkTopBarStyle() {
        final View topbar = findViewById(ViewIds.include_topbar_panel);
        if (topbar != null) {
            topbar.setBackgroundResource(R.color.bc_color_black);
        }

        final TextView title = (TextView) findViewById(ViewIds.edit_feedback_title);
        if (title != null) {
            title.setTextColor(ResourceUtils.getColor(R.color.bc_color_white));
        }

        final TintableImageView back = (TintableImageView) findViewById(ViewIds.edit_feedback_back);
        if (back != null) {
            back.setColorFilter(ContextCompat.getColor(EditFeedbackActivity.this, R.color.bc_topbar_btn_icon_white));
        }
    }

    /**
     * A nonzero top bar style uses the top-bar launcher, which takes the style but not
     * previewPageResId; style 0 passes the preview layout instead.
     */
    public void launchPreview(int topBarStyle, NetworkFeedback.FeedbackConfig config, String description, String contactEmail,
            ArrayList<Uri> attachments, int previewPageResId, boolean singlePageFlow) {
        if (topBarStyle != 0) {
            Intents.startPreviewFeedbackWithTopBar(EditFeedbackActivity.this, topBarStyle, config, description, contactEmail, attachments, singlePageFlow, extraFilesZip);
        } else {
            Intents.startPreviewFeedback(EditFeedbackActivity.this, config, description, contactEmail, attachments, previewPageResId, singlePageFlow, extraFilesZip);
        }
    }

    /**
     * Builds and sends feedback without the preview page. The caller's attachments list is emptied
     * as it is read, because the iterator removes each URI after taking it, and null URIs are
     * dropped.
     */
    public final void submitWithAttachments(@Nullable final ArrayList<Uri> attachments, @Nullable final String description, @Nullable final String contactEmail, @NonNull final NetworkFeedback.FeedbackConfig config) {
        new PromisedTask<Void, Void, Void>() {
            @Override
            public Void doWork(Void input) {
                final ArrayList<String> extraFiles = StringUtils2.isEmpty(extraFilesZip) ? null : Model.parseList(String.class, extraFilesZip);
                // The data starts from the description, email and extra files; image attachments
                // are appended to any attachment list it already carries, and one is created if it
                // has none.
                final NetworkFeedback.FeedbackData data = PreviewFeedbackActivity.createFeedbackData(new PreviewFeedbackActivity.FeedbackOptions.Builder().setDescription(description).setEmail(contactEmail).setExtraFiles(extraFiles).build(), config);
                ArrayList<NetworkFile.AttachmentFile> fs = data.attachments;

                if (attachments != null && !attachments.isEmpty()) {
                    if (fs == null) {
                        fs = new ArrayList<>();
                        data.attachments = fs;
                    }
                    for (final Iterator<Uri> ite = attachments.iterator(); ite.hasNext(); ) {
                        final Uri uri = ite.next();
                        ite.remove();
                        if (uri != null) {
                            final NetworkFile.AttachmentFile file = NetworkFile.createAttachment(uri, ImageUtils.CompressSetting.FeedbackSnapshot);
                            fs.add(file);
                        }
                    }
                }
                // Sums the size of every attachment in data, including any that createFeedbackData
                // put there, not just the images added above.
                long size = 0;
                if (fs != null) {
                    for (final NetworkFile.AttachmentFile file : fs) {
                        size += file.size;
                    }

                    Log.infoArgs("Attachment size: ", size);
                    // attachments are limited to 5 MB in total
                    if (size > 5242880L) {
                        // The hide is posted with runOnUiThread, and returning here means
                        // requestSendFeedback is never called for oversized attachments.
                        runOnUiThread(() -> hideBusyIndicator());
                        PreviewFeedbackActivity.showAttachmentTooLarge(EditFeedbackActivity.this);
                        return null;
                    }
                }

                requestSendFeedback(config, data);
                return null;
            }
        }.execute(null);
    }

    /**
     * Request code 48138 adds the picked image as a new panel item, or only logs when the pick was
     * cancelled. On 48160 with RESULT_OK, the activity passes RESULT_OK on and closes through
     * handleBack. Other codes, and non-OK results for 48160, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        switch (requestCode) {
        case 48138:
            if (resultCode == Activity.RESULT_OK) {
                final Uri uri = result.getData();
                addImageItem().setUri(uri);
            } else {
                Log.verboseArgs("User canceled PickFromGallery");
            }
            break;
        case 48160:
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                handleBack();
            }
            break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        // A custom layout can be supplied through the intent; 0, which is also the value when the
        // extra is absent, falls back to the standard layout. setContentView must run before every
        // findViewById below.
        int editResId = intent.getIntExtra("feedbackEditRes", 0);
        if (editResId == 0) {
            editResId = LayoutRes2.bc_activity_edit_feedback;
        }
        setContentView(editResId);
        feedbackConfig = (NetworkFeedback.FeedbackConfig) intent.getSerializableExtra("FeedbackConfig");
        feedbackPreviewRes = intent.getIntExtra("feedbackPreviewRes", 0);
        oneOnOne = intent.getBooleanExtra("IsOneOnOne", false);
        topBarStyle = intent.getIntExtra("TopBarStyle", topBarStyle);
        extraFilesZip = intent.getStringExtra("extraFilesInZip");
        // Defaults to true, so without this extra the right button submits directly instead of
        // opening the preview.
        skipPreview = intent.getBooleanExtra("skipPreviewPage", true);
        rating = intent.getIntExtra("ratingValue", 0);
        prefillDescription = intent.getStringExtra("FeedbackPrefillDes");
        final String privacyUrl = intent.getStringExtra("FeedbackPrivacyPageUrl");
        final String tosUrl = intent.getStringExtra("FeedbackTermsOfServiceUrl");

        feedbackText = (EditText) findViewById(ViewIds.edit_feedback_text);
        feedbackEmail = (TextView) findViewById(ViewIds.edit_feedback_email);

        faqDeeplink = ResourceUtils.getString(StringResources.app_faq_deeplink);
        // The FAQ banner shows only when the deeplink string is non-empty, the layout has the
        // banner and PackageUtils.isYmkPlatform() is false; tapping it opens the deeplink with
        // ACTION_VIEW.
        if (!TextUtils.isEmpty(faqDeeplink)) {
            final View faqBanner = findViewById(ViewIds.faq_banner);
            if (faqBanner != null && !PackageUtils.isYmkPlatform()) {
                faqBanner.setVisibility(View.VISIBLE);
                faqBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(faqDeeplink));
                        startActivity(intent);
                    }
                });
            }
        }

        if (topBarStyle == 1) {
            applyDarkTopBarStyle();
        }

        final TextView gdprNotice = (TextView) findViewById(ViewIds.tv_gdpr_notice);
        // The notice string takes two placeholders, the privacy URL and the terms URL. An empty or
        // missing intent URL falls back to a default URL template filled with the current locale
        // tag. The result is rendered as HTML.
        final String formatNotice = String.format(Locale.US,
                ResourceUtils.getString(StringResources.bc_feedback_gdpr_notice),
                TextUtils.isEmpty(privacyUrl) ? String.format(ResourceUtils.getString(StringResources.bc_url_privacy_policy), LocaleUtils2.getLocaleTag()) : privacyUrl,
                TextUtils.isEmpty(tosUrl) ? String.format(ResourceUtils.getString(StringResources.bc_url_terms_of_service), LocaleUtils2.getLocaleTag()) : tosUrl);
        gdprNotice.setText(StringUtils2.fromHtml(formatNotice));

        if (feedbackText != null) {
            String hint = getResources().getString(StringResources.bc_feedback_hint);
            // The alternate hint is used only when a config is present and bNeedLog is false; with
            // no config the first hint stays.
            if (feedbackConfig != null && !feedbackConfig.bNeedLog) {
                hint = getResources().getString(StringResources.bc_feedback_hint2);
            }
            feedbackText.setHint(hint);
        }

        if (feedbackEmail != null) {
            final UserInfo info = AccountManager.getUserInfo();
            // The email is prefilled only when there is user info with a non-empty email;
            // otherwise the field keeps what the layout gave it.
            if (info != null && info.email != null && !info.email.isEmpty()) {
                feedbackEmail.setText(info.email);
            }
        }

        final View imageBtn = findViewById(ViewIds.edit_feedback_image_btn);
        if (imageBtn != null) {
            imageBtn.setOnClickListener(imageClickListener);
        }

        final View backBtn = findViewById(ViewIds.edit_feedback_back);
        if (backBtn != null) {
            backBtn.setOnClickListener(backClickListener);
        }

        final TextView rightBtn = (TextView) findViewById(ViewIds.btn_agree_continue);
        if (rightBtn != null) {
            // The label follows skipPreview: agree-and-submit when sending directly,
            // agree-and-continue when the preview page comes next.
            rightBtn.setText(ResourceUtils.getString(skipPreview ? StringResources.bc_feedback_agree_submit : StringResources.bc_feedback_agree_continue));
            rightBtn.setOnClickListener(rightBtnClickListener);
        }

        if (PackageUtils.isYmkPlatform()) {
            bcFeatureEnabled = false;
        }
    }

    @Override
    public void onRightBtnClick(final View view) {
        String description = null;
        if (feedbackText != null) {
            description = feedbackText.getText().toString();
            if (description.isEmpty()) {
                new AlertDialog.StyledBuilder(EditFeedbackActivity.this)
                        .setNoTitle()
                        .setPositiveButtonRes(StringResources.bc_dialog_button_ok, null)
                        .setMessageRes(StringResources.bc_feedback_dialog_missing_description)
                        .show();
                return;
            } else {
                // The rating is prefixed first and the prefill text goes outside it: rating 4,
                // prefill "Crash" and text "App closes" give "(Crash)(4-star)App closes".
                if (rating > 0) {
                    description = "(" + rating + "-star)" + description;
                }
                if (!TextUtils.isEmpty(prefillDescription)) {
                    description = "(" + prefillDescription + ")" + description;
                }
            }
        }
        String contactEmail = null;
        if (feedbackEmail != null) {
            contactEmail = feedbackEmail.getText().toString();
            // matches() requires the whole text to fit the pattern, so an email with surrounding
            // spaces also fails.
            if (contactEmail.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(contactEmail).matches()) {
                new AlertDialog.StyledBuilder(EditFeedbackActivity.this)
                        .setNoTitle()
                        .setPositiveButtonRes(StringResources.bc_dialog_button_ok, null)
                        .setMessageRes(StringResources.bc_feedback_dialog_missing_email)
                        .show();
                return;
            }
        }
        // attachments stays null when no images were picked, and items without a URI are skipped.
        ArrayList<Uri> attachments = null;
        if (!CollectionUtils.isEmpty(imageItems)) {
            attachments = new ArrayList<>();
            for (final ImageAttachmentItem a : imageItems) {
                if (a != null && a.getUri() != null) {
                    attachments.add(a.getUri());
                }
            }
        }

        // The busy indicator shown here is hidden by the result, cancel and error callbacks in
        // requestSendFeedback, or by submitWithAttachments when the attachments are too large.
        if (skipPreview) {
            showBusyIndicator();
            submitWithAttachments(attachments, description, contactEmail, feedbackConfig);
        } else {
            launchPreview(topBarStyle, feedbackConfig, description, contactEmail, attachments, feedbackPreviewRes, oneOnOne);
        }
    }

    public static NetworkFeedback.FeedbackConfig getSharedFeedbackConfig() {
        return sharedFeedbackConfig;
    }

    public static void setSharedFeedbackConfig(NetworkFeedback.FeedbackConfig config) {
        sharedFeedbackConfig = config;
    }

    /**
     * Sends data to config.apiUri. Success needs a result whose status equals "OK". A null result
     * is compared as an empty string and, like any other status, goes to onErrorCode with the
     * fixed code -2147483647, which hides the indicator and shows the failure toast.
     */
    public final void requestSendFeedback(@NonNull final NetworkFeedback.FeedbackConfig config, @NonNull final NetworkFeedback.FeedbackData data) {
        NetworkFeedback.sendFeedback(config.apiUri, data).chainTo(new PromisedTask.ResultTask<NetworkFeedback.FeedbackResult>() {
            @Override
            public void onResult(final NetworkFeedback.FeedbackResult result) {
                hideBusyIndicator();
                if (!"OK".equals(result != null ? result.status : "")) {
                    onErrorCode(-2147483647);
                    return;
                }
                // RESULT_OK is set before the success dialog, so the result is already in place
                // whenever the activity finishes.
                EditFeedbackActivity.this.setResult(Activity.RESULT_OK);

                // The sent flag on PreviewFeedbackActivity is set only for the product
                // "BeautyCircle".
                if ("BeautyCircle".equals(config.product)) {
                    PreviewFeedbackActivity.setFeedbackSent(true);
                }
                PreviewFeedbackActivity.showSendSuccess(EditFeedbackActivity.this);
            }

            @Override
            public void cancel() {
                hideBusyIndicator();
                super.cancel();
            }

            // Reached both from send errors and from the non-OK status path in onResult, so both
            // end with the same failure toast.
            @Override
            public void onErrorCode(int errorCode) {
                hideBusyIndicator();
                super.onErrorCode(errorCode);
                ToastHelper.showToast(StringResources.bc_feedback_message_send_fail);
            }
        });
    }
}
