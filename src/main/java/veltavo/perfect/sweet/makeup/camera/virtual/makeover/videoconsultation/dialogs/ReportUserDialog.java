/*
 * Shows a non-cancelable dialog for reporting another user, submits the report over the network
 * and then runs a caller-supplied callback. A Builder collects the report data and is read field
 * by field in the dialog's constructor. onCreate builds one radio button per named ReportReason,
 * and choosing one sets selectedReason and enables the report button. Both the report and cancel
 * buttons go through submitReport, whose chain closes the client session and runs onDone on the
 * main thread. onDone dismisses the dialog and shows a confirmation only when a description and a
 * reason name are both present.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import ad.dialog.BaseDialog;
import app.editflow.Session;
import app.util.ResourceUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;

import com.torletro.beautycircle.model.network.FeedbackUploader;
import com.torletro.beautycircle.utility.doserver.DoNetworkCall;
import com.pf.common.utility.Log;

import w.dialogs.AlertDialog;

import io.reactivex.CompletableSource;

/**
 * Each instance is built from one Builder and keeps its values as final fields, except for the
 * chosen reason and the report button.
 */
public class ReportUserDialog extends BaseDialog {
    public final String logTag = "ReportUserDialog";
    public final Activity activity;
    /**
     * Built in the constructor and run only from closeSession, after the network chain ends with
     * either success or error.
     */
    public final Runnable onDone;
    public final String targetUserId;
    public final String targetUserGuid;
    public final int reportType;
    public final String conversationId;
    public final int reportSource;
    public final String sessionKey;
    public final FeedbackUploader uploader;
    public final String reportDescription;
    public final String displayName;
    public final boolean allowAnonymous;
    /**
     * Stays null until a radio button is chosen or a report ends. The report and cancel paths, and
     * any error, set it to NONE_MATCH.
     */
    public ReportReason selectedReason;
    /**
     * Kept as a field so onReasonChanged can enable it after initViews has looked it up.
     */
    public View reportButton;

    /**
     * Static accessors that read the fields of a given dialog instance.
     */
    public static Activity getActivity(ReportUserDialog dialog) {
        return dialog.activity;
    }

    public static String getDisplayName(ReportUserDialog dialog) {
        return dialog.displayName;
    }

    public static String getReportDescription(ReportUserDialog dialog) {
        return dialog.reportDescription;
    }

    public static ReportReason getSelectedReason(ReportUserDialog dialog) {
        return dialog.selectedReason;
    }

    /**
     * The activity and layout come from the builder and go to BaseDialog first, so a Builder must
     * carry both before create() is called.
     */
    public ReportUserDialog(ReportUserDialog.Builder builder) {
        super(Builder.getActivity(builder), Builder.getLayoutRes(builder));

        activity = Builder.getActivity(builder);
        // Dismisses the dialog; confirms the report first when a description and reason were given.
        onDone = new Runnable() {
            @Override
            public void run() {
                dismiss();
                // reportDescription is the builder's value, not the description that was sent.
                // selectedReason.name is empty after cancel or error, so those paths skip the
                // confirmation.
                if (TextUtils.isEmpty(reportDescription) || TextUtils.isEmpty(selectedReason.name)) {
                    if (Builder.getOnDone(builder) != null) {
                        Builder.getOnDone(builder).run();
                    }
                } else {
                    // The OK button runs the caller's callback, so the callback runs only after
                    // the user has acknowledged the report.
                    new AlertDialog.StyledBuilder(activity)
                            .setTitle(String.format(ResourceUtils.getString(R.string.you_have_reported_someone), displayName))
                            .setMessageRes(R.string.this_user_will_no_longer_be_able_to_make_calls)
                            .setPositiveButtonRes(R.string.dialog_Ok, (di, which) -> {
                                if (Builder.getOnDone(builder) != null) {
                                    Builder.getOnDone(builder).run();
                                }
                            })
                            .setCancelable(false).show();
                }
            }
        };
        targetUserId = Builder.getTargetUserId(builder);
        targetUserGuid = Builder.getTargetUserGuid(builder);
        reportType = Builder.getReportType(builder);
        conversationId = Builder.getConversationId(builder);
        reportSource = Builder.getReportSource(builder);
        sessionKey = Builder.getSessionKey(builder);
        uploader = Builder.getUploader(builder);
        reportDescription = Builder.getReportDescription(builder);
        displayName = Builder.getDisplayName(builder);
        allowAnonymous = Builder.getAllowAnonymous(builder);

        // The user can leave the dialog only through the report or cancel button, and both of
        // those still submit a report.
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run after super.onCreate, because findViewById needs the content view
        // that BaseDialog sets up.
        initViews();
    }

    public final void initViews() {
        reportButton = findViewById(R.id.btnReport);
        View cancelButton = findViewById(R.id.btnCancel);
        TextView textAreYouSure = findViewById(R.id.reportName);
        // displayName is set only through Builder.setDisplayName. The same value fills the title
        // of the confirmation dialog.
        String areYouSure = String.format(ResourceUtils.getString(R.string.bc_me_report_someone), displayName);
        textAreYouSure.setText(areYouSure);
        reportButton.setOnClickListener(this::onReportClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        buildReasonButtons();
    }

    /**
     * The four reasons with a non-empty name each add a radio button and a divider, so the group
     * gets eight children. NONE_MATCH is skipped.
     */
    public final void buildReasonButtons() {
        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        int margin = (int) activity.getResources().getDimension(R.dimen.t16dp);
        for (ReportReason reason : ReportReason.values()) {
            RadioButton radioButton = new RadioButton(activity);
            // The button is created before this check, so a skipped reason leaves an unused view
            // that is never added.
            if (TextUtils.isEmpty(reason.name)) {
                continue;
            }
            radioButton.setText(reason.message);
            // Removing the standard circle and adding the selector as a right-hand drawable makes
            // the checked state show at the row's end.
            radioButton.setButtonDrawable(null);
            radioButton.setBackgroundColor(ResourceUtils.getColor(R.color.transparent));
            radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawable(R.drawable.ono_on_one_report_radio_selector), null);
            // Checks the tapped button by its view id, the same thing checkRadio does.
            radioButton.setOnClickListener((v) -> radioGroup.check(v.getId()));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.t14dp));
            LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, margin, margin, margin);
            radioGroup.addView(radioButton, layoutParams);
            // A full-width line, t1dp high, placed after each reason to separate the rows.
            View view = new View(activity);
            view.setBackgroundColor(ResourceUtils.getColor(R.color.main_top_divider_line_color));
            radioGroup.addView(view, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) activity.getResources().getDimension(R.dimen.t1dp)));
        }
        // The listener is attached after all buttons are added, so adding the rows does not
        // trigger onReasonChanged.
        radioGroup.setOnCheckedChangeListener(this::onReasonChanged);
    }

    private void onReportClicked(View view) {
        // Sends the builder's description together with the chosen reason's name. selectedReason
        // is set only once a radio button has been chosen.
        submitReport(reportDescription, selectedReason.name);
    }

    private void onCancelClicked(View view) {
        reportWithoutDetails();
    }

    /**
     * The cancel path still calls the server, sending an empty description and reason. Setting
     * NONE_MATCH first makes onDone skip the confirmation.
     */
    public final void reportWithoutDetails() {
        selectedReason = ReportReason.NONE_MATCH;
        submitReport("", "");
    }

    public final void submitReport(String description, String reason) {
        // The session stays open for the whole network chain and is closed in doFinally, which is
        // placed after observeOn so it runs on the main thread.
        final Session clientSession = new BaseFragmentActivity.Support(activity).openSession(0L, 0);
        // Sends the rating with the report, then uploads the returned feedback on the main thread.
        DoNetworkCall.rateWithReport(
                allowAnonymous,
                targetUserId,
                targetUserGuid,
                reportType,
                conversationId,
                reportSource,
                sessionKey,
                uploader,
                description,
                reason)
                .toSingle()
                .flatMapCompletable(this::handleRateResponse)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> closeSession(clientSession))
                .subscribe(this::onUploadComplete, this::onRateError);
    }

    /**
     * A non-null response turns into a Completable that ends when the uploader's attachment future
     * finishes. A null response completes at once, so onDone still runs.
     */
    private CompletableSource handleRateResponse(final DoNetworkCall.RateResponse result) throws Exception {
        if (result != null) {
            VideoConsultationUtility.Logger2.logInfo(logTag, "rate with report success, isSuccess: " + result.isSuccess() + ", feedback: " + result.getFeedback());
            // Completable.fromFuture waits on the future on the upstream thread, before observeOn
            // moves the result to the main thread.
            return io.reactivex.Completable.fromFuture(uploader.uploadAttachments(result.getFeedback()));
        }
        VideoConsultationUtility.Logger2.logInfo(logTag, "rate with report success, but result is null");
        return io.reactivex.Completable.complete();
    }

    /**
     * The client session is closed first, then onDone dismisses the dialog and may show the
     * confirmation. Both steps run whether the chain succeeded or failed.
     */
    private void closeSession(Session clientSession) throws Exception {
        clientSession.close();
        onDone.run();
    }

    /**
     * Only logs the result, because closing the dialog is left to doFinally.
     */
    private void onUploadComplete() throws Exception {
        VideoConsultationUtility.Logger2.logInfo(logTag, "uploadFeedbackFile completes");
    }

    /**
     * doFinally runs after this error handler, so by the time onDone runs it sees NONE_MATCH.
     */
    private void onRateError(Throwable taskError) throws Exception {
        VideoConsultationUtility.Logger2.logInfo(logTag, "something wrong when rate with report, taskError: " + taskError);
        // A failed report closes the dialog without the confirmation.
        selectedReason = ReportReason.NONE_MATCH;
    }

    private void onReasonChanged(RadioGroup group, int checkedId) {
        // The button is enabled on the first choice and stays enabled, since a radio group cannot
        // be cleared by tapping.
        reportButton.setEnabled(true);
        RadioButton radioButton = findViewById(checkedId);
        String message = radioButton.getText().toString();
        // The reason is found again from the button's shown text. For example, the text of
        // R.string.this_user_is_underage maps back to UNDERAGE, and text that matches nothing
        // gives NONE_MATCH.
        selectedReason = ReportReason.fromMessage(message);
        Log.debug(logTag, "onCheckedChanged, checkedId: " + checkedId + ", name: " + selectedReason.name);
    }

    /**
     * Each constant pairs the name sent to the server with the localized text shown on the button.
     * The text is read from resources when the enum class is first loaded.
     */
    public enum ReportReason {
        UNDERAGE("Underage", ResourceUtils.getString(R.string.this_user_is_underage)),
        ABUSIVE("Abusive", ResourceUtils.getString(R.string.this_user_is_abusive_or_harmful)),
        HARASSING("SexualHarassment", ResourceUtils.getString(R.string.this_user_is_sexually_harassing_me)),
        SPAM("Spam", ResourceUtils.getString(R.string.this_user_is_making_spam_calls)),
        /**
         * Its empty name marks "no reason": it gets no button and it suppresses the confirmation
         * in onDone.
         */
        NONE_MATCH("", "");

        public final String name;
        public final String message;

        ReportReason(String name, String message) {
            this.name = name;
            this.message = message;
        }

        /**
         * Compares message text in declaration order and returns the first equal constant. A
         * message that matches none falls back to NONE_MATCH.
         */
        public static ReportReason fromMessage(String msg) {
            for (ReportUserDialog.ReportReason reportReason : values()) {
                if (reportReason.message.equals(msg)) {
                    return reportReason;
                }
            }
            return NONE_MATCH;
        }
    }

    /**
     * The constructor takes the required report data. The display name, anonymity flag and
     * completion callback are optional and set through chained setters.
     */
    public static class Builder {
        public final Activity activity;
        public final String targetUserId;
        public final String targetUserGuid;
        public final int reportType;
        public final String conversationId;
        public final int reportSource;
        public final String sessionKey;
        public final FeedbackUploader uploader;
        public final String reportDescription;
        @LayoutRes
        public final int layoutRes;

        /**
         * May stay null, in which case onDone only dismisses the dialog and, when it applies,
         * shows the confirmation.
         */
        public Runnable onDone;
        public String displayName;
        public boolean allowAnonymous;

        public static Activity getActivity(Builder builder) {
            return builder.activity;
        }

        public static String getTargetUserId(Builder builder) {
            return builder.targetUserId;
        }

        public static String getTargetUserGuid(Builder builder) {
            return builder.targetUserGuid;
        }

        public static int getReportType(Builder builder) {
            return builder.reportType;
        }

        public static String getConversationId(Builder builder) {
            return builder.conversationId;
        }

        public static int getReportSource(Builder builder) {
            return builder.reportSource;
        }

        public static String getSessionKey(Builder builder) {
            return builder.sessionKey;
        }

        public static FeedbackUploader getUploader(Builder builder) {
            return builder.uploader;
        }

        public static String getReportDescription(Builder builder) {
            return builder.reportDescription;
        }

        public static int getLayoutRes(Builder builder) {
            return builder.layoutRes;
        }

        public static Runnable getOnDone(Builder builder) {
            return builder.onDone;
        }

        public static String getDisplayName(Builder builder) {
            return builder.displayName;
        }

        public static boolean getAllowAnonymous(Builder builder) {
            return builder.allowAnonymous;
        }

        /**
         * Every value passed here is stored as is. The layout is always the report-user page.
         */
        public Builder(
                final Activity activity,
                final String targetUserId,
                final String targetUserGuid,
                final int reportType,
                final String conversationId,
                final int reportSource,
                final String sessionKey,
                final FeedbackUploader uploader,
                final String reportDescription) {
            this.activity = activity;
            this.layoutRes = R.layout.dialog_ba_reports_user_page;
            this.targetUserId = targetUserId;
            this.targetUserGuid = targetUserGuid;
            this.reportType = reportType;
            this.conversationId = conversationId;
            this.reportSource = reportSource;
            this.sessionKey = sessionKey;
            this.uploader = uploader;
            this.reportDescription = reportDescription;
            // Reports are not anonymous unless setAllowAnonymous(true) is called.
            this.allowAnonymous = false;
        }

        public ReportUserDialog.Builder setOnDone(Runnable onDone) {
            this.onDone = onDone;
            return this;
        }

        public ReportUserDialog.Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public ReportUserDialog.Builder setAllowAnonymous(boolean allowAnonymous) {
            this.allowAnonymous = allowAnonymous;
            return this;
        }

        /**
         * Creates the dialog and shows it at once. The views are built in onCreate during show.
         */
        public ReportUserDialog show() {
            ReportUserDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * Each call returns a new dialog, which reads this builder's current optional values.
         */
        public ReportUserDialog create() {
            return new ReportUserDialog(this);
        }
    }

    /**
     * Checks the group's child whose id equals v's id, the same action as each reason button's
     * click listener.
     */
    public static void checkRadio(RadioGroup group, View v) {

        group.check(v.getId());

    }
}
