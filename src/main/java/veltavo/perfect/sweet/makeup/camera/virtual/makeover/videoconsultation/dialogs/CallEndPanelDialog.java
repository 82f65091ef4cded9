/*
 * Shows the end-of-call panel: the other party's name, avatar and call length, a coin balance
 * sheet for type 10002 calls, and a one-to-five star rating form. A builder collects the call
 * details, and the constructor copies them into final fields. onCreate then binds the views and
 * wires up the rating bar and the submit button. Submitting either hands the rating to
 * ReportUserDialog, with onCallEnded as its done callback, or sends the rating and uploads
 * feedback attachments before calling onCallEnded. That method picks the follow-up by call type;
 * for type 10002 it chains stats, gift group and gift detail requests to decide whether a
 * PouDialog opens before the done callback runs.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.dialogs;

import static veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility.Logger.logInfo2;
import static veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility.Logger.logWarning2;
import static veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility.formatDuration;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;

import com.torletro.beautycircle.model.network.FeedbackUploader;
import com.torletro.beautycircle.utility.doserver.DoNetworkBA;
import com.torletro.beautycircle.utility.doserver.DoNetworkCall;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkUser;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ad.dialog.BaseDialog;
import app.editflow.Session;
import app.ui.WindowUtils;
import app.util.HangupListeners;
import app.util.ResourceUtils;

public class CallEndPanelDialog extends BaseDialog {
    public AppCompatRatingBar ratingBar;
    public TextView ratingComment;
    public View balanceSheet;
    public View ratingDialog;
    public View statusText;
    public TextView othersNameView;
    public TextView callDurationView;
    /**
     * Labels for ratings 1 through 5 in order. updateRatingViews reads index rating minus one, so
     * the rounded rating must stay within 1..5.
     */
    private final List<String> ratingLabels = Arrays.asList(ResourceUtils.getString(R.string.terrible),
            ResourceUtils.getString(R.string.bad),
            ResourceUtils.getString(R.string.fine),
            ResourceUtils.getString(R.string.good),
            ResourceUtils.getString(R.string.excellent));

    private final Activity activity;

    /**
     * Id of the other party. It is sent with the rating or the report and, for type 10001 calls,
     * passed to finishCall.
     */
    private final String reportedUserId;
    private final String callId;
    /**
     * This is not the builder's callback. The constructor wraps it so that running it first
     * dismisses this dialog and then runs the builder's onDone. Every path out of onCallEnded and
     * the gift check ends by running it, except when the activity is already gone before the gift
     * check starts.
     */
    private final Runnable onDone;
    /**
     * Only 10002 and 10001 get special handling. 10002 gets its own rating texts, the balance
     * sheet and the gift check; 10001 gets its own rating texts and finishCall on the server.
     */
    private final int callType;
    /**
     * Account whose stats and gift details are fetched in showPouDialogIfEligible.
     */
    private final long userId;
    /**
     * True only when the builder did not hide the balance and the call type is 10002.
     */
    private final boolean showBalanceSheet;

    private final String avatarUrl;
    private final String othersDisplayName;
    private final long coinSpent;
    private final long previousBalance;
    private final long callDuration;
    private final String feedbackFile;
    private final String feedbackFilePath;
    /**
     * When set, initViews saves the guest call time. The same flag is passed as the first argument
     * of DoNetworkCall.rate and as setAllowAnonymous on the report dialog.
     */
    private final boolean uploadFeedback;

    /**
     * Unset fields keep Java defaults (null, 0, false), so a callType left at 0 gets neither the
     * 10001 nor the 10002 handling.
     */
    public static class CallEndPanelDialogBuilder {
        private final Activity activity;
        @LayoutRes
        private final int layoutRes = R.layout.user_call_end_panel;
        private String reportedUserId;
        private String callId;
        /**
         * Must be set before the dialog's onDone runs, because the wrapper built in the dialog
         * constructor calls it.
         */
        private Runnable onDone;
        private int callType;
        private long userId;
        private boolean hideBalance;
        private String avatarUrl;
        private String othersName;
        private long coinSpent;
        private long previousBalance;
        private long callDuration;
        private String feedbackFile;
        private String feedbackFilePath;
        private boolean uploadFeedback;

        public CallEndPanelDialogBuilder(@NonNull Activity activity) {
            this.activity = activity;
        }

        public CallEndPanelDialogBuilder setReportedUserId(String reportedUserId) {
            this.reportedUserId = reportedUserId;
            return this;
        }

        public CallEndPanelDialogBuilder setCallId(String callId) {
            this.callId = callId;
            return this;
        }

        public CallEndPanelDialogBuilder setOnDone(Runnable onDone) {
            this.onDone = onDone;
            return this;
        }

        public CallEndPanelDialogBuilder setCallType(int callType) {
            this.callType = callType;
            return this;
        }

        public CallEndPanelDialogBuilder setUserId(long userId) {
            this.userId = userId;
            return this;
        }

        public CallEndPanelDialogBuilder setHideBalance(boolean hideBalance) {
            this.hideBalance = hideBalance;
            return this;
        }

        public CallEndPanelDialogBuilder setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public CallEndPanelDialogBuilder setOthersName(String othersName) {
            this.othersName = othersName;
            return this;
        }

        /**
         * Argument order is previous balance first, then the amount spent.
         */
        public CallEndPanelDialogBuilder setCoinInfo(long previousBalance, long coinSpent) {
            this.coinSpent = coinSpent;
            this.previousBalance = previousBalance;
            return this;
        }

        public CallEndPanelDialogBuilder setCallDuration(long callDuration) {
            this.callDuration = callDuration;
            return this;
        }

        public CallEndPanelDialogBuilder setFeedbackFile(String feedbackFile) {
            this.feedbackFile = feedbackFile;
            return this;
        }

        public CallEndPanelDialogBuilder setFeedbackFilePath(String feedbackFilePath) {
            this.feedbackFilePath = feedbackFilePath;
            return this;
        }

        public CallEndPanelDialogBuilder setUploadFeedback(boolean uploadFeedback) {
            this.uploadFeedback = uploadFeedback;
            return this;
        }

        public CallEndPanelDialog build() {
            return new CallEndPanelDialog(this);
        }

        /**
         * Dialog.show runs here, so call this from the UI thread.
         */
        public CallEndPanelDialog buildAndShow() {
            CallEndPanelDialog dialog = build();
            dialog.show();
            logInfo2("CallEndPanelDialog", "CallEndPanelDialog show.");
            return dialog;
        }
    }

    /**
     * Mutable slot shared by the chained tasks in showPouDialogIfEligible. The first task stores
     * the user's stats, and the final result handler reads the call length from it.
     */
    static class StatsHolder {
        private DoNetworkUser.Stats stats;

        DoNetworkUser.Stats getStats() {
            return stats;
        }

        void setStats(DoNetworkUser.Stats stats) {
            this.stats = stats;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        logInfo2("CallEndPanelDialog", "CallEndPanelDialog dismiss.");
    }

    public CallEndPanelDialog(@NonNull CallEndPanelDialogBuilder builder) {
        super(builder.activity, builder.layoutRes);
        this.activity = builder.activity;
        this.reportedUserId = builder.reportedUserId;
        this.callId = builder.callId;
        // The lambda captures the builder, so builder.onDone is read when onDone runs, not at
        // construction.
        this.onDone = () -> dismissAndRunCallback(builder);
        this.callType = builder.callType;
        this.userId = builder.userId;
        // For example, hideBalance false with callType 10001 still gives false.
        this.showBalanceSheet = !builder.hideBalance && builder.callType == 10002;
        this.avatarUrl = builder.avatarUrl;
        this.othersDisplayName = builder.othersName;
        this.coinSpent = builder.coinSpent;
        this.previousBalance = builder.previousBalance;
        this.callDuration = builder.callDuration;
        this.feedbackFile = builder.feedbackFile;
        this.feedbackFilePath = builder.feedbackFilePath;
        this.uploadFeedback = builder.uploadFeedback;
        // Back presses and outside touches cannot close the panel; it closes only when onDone runs
        // dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Dismisses before running the callback, so the caller's code runs with this panel already
     * closed.
     */
    private void dismissAndRunCallback(@NonNull CallEndPanelDialogBuilder builder) {
        dismiss();
        builder.onDone.run();
    }

    private void initViews() {
        ratingBar = findViewById(R.id.rating_bar);
        ratingComment = findViewById(R.id.rating_comment);
        balanceSheet = findViewById(R.id.balanceSheet);
        ratingDialog = findViewById(R.id.ratingDialog);
        statusText = findViewById(R.id.statusText);
        othersNameView = findViewById(R.id.othersName);
        callDurationView = findViewById(R.id.callDuration);
        TextView ratingHeader = findViewById(R.id.rating_header);
        TextView ratingWord = findViewById(R.id.rating_word);
        TextView ratingPrompt = findViewById(R.id.rating_prompt);
        CheckBox checkBox_reportUser = findViewById(R.id.btnReportUserChecked);
        View btnSubmit = findViewById(R.id.submit);
        ImageView othersAvatar = findViewById(R.id.othersAvatar);
        ImageView background = findViewById(R.id.background);
        TextView previousTotal = findViewById(R.id.previousTotal);
        TextView coinSpent = findViewById(R.id.coinSpent);
        TextView newBalance = findViewById(R.id.newBalance);

        // Alpha 102 out of 255 draws the background image at about 40 percent opacity.
        background.setImageAlpha(102);

        // Any failure while parsing or loading the avatar URL falls back to the default mugshot
        // drawable.
        try {
            othersAvatar.setImageURI(Uri.parse(this.avatarUrl));
        } catch (Throwable t) {
            othersAvatar.setImageResource(R.drawable.bc_avatar_mugshot);
        }

        // When the name is null or empty, INVISIBLE rather than GONE keeps the name's space in the
        // layout.
        if (TextUtils.isEmpty(this.othersDisplayName)) {
            othersNameView.setVisibility(View.INVISIBLE);
        } else {
            othersNameView.setText(this.othersDisplayName);
        }

        if (this.showBalanceSheet) {
            previousTotal.setText(String.valueOf(this.previousBalance));
            coinSpent.setText(String.valueOf(this.coinSpent));
            // The new balance is clamped at zero. Previous 50 and spent 80 give -30, which shows
            // as 0; previous 120 and spent 80 show 40.
            long newValue = this.previousBalance - this.coinSpent;
            newBalance.setText(String.valueOf(newValue >= 0 ? newValue : 0));
            this.balanceSheet.setVisibility(View.VISIBLE);
        }

        String duration = formatDuration(this.callDuration);
        this.callDurationView.setText(duration);

        // Call types other than 10001 and 10002 keep the header, prompt and hint from the layout.
        switch (this.callType) {
            case 10002:
                ratingHeader.setText(R.string.rate_your_beauty_consultant);
                ratingPrompt.setText(R.string.any_feedback);
                this.ratingComment.setHint(R.string.consultation_rating_comment_hint);
                break;
            case 10001:
                ratingHeader.setText(R.string.rate_your_customer);
                ratingPrompt.setText(R.string.add_a_note);
                this.ratingComment.setHint(R.string.consultation_rating_comment_hint_ba);
                break;
        }

        // The listener and the click handler capture the local views found above, so those views
        // need no fields of their own.
        ratingBar.setOnRatingBarChangeListener((v, rating, fromUser) -> updateRatingViews(checkBox_reportUser, ratingWord, ratingPrompt, btnSubmit, v, rating, fromUser));
        btnSubmit.setOnClickListener(v -> onSubmitClicked(checkBox_reportUser, v));

        if (uploadFeedback) {
            VideoConsultationUtility.saveGuestCallTime();
        }
    }

    private void updateRatingViews(CheckBox checkBox_reportUser, TextView ratingWord,
                                   TextView ratingPrompt, View btnSubmit, RatingBar v, float rating, boolean fromUser) {
        // Programmatic rating changes, including the setRating below, arrive with fromUser false
        // and are ignored, so snapping the rating does not loop.
        if (fromUser) {
            // The report checkbox appears for every type except 10002. For 10002 the balance sheet
            // is hidden instead once the user starts rating.
            if (this.callType != 10002) {
                checkBox_reportUser.setVisibility(View.VISIBLE);
            } else {
                this.balanceSheet.setVisibility(View.GONE);
            }
            // Rounds half up to a whole star and never goes below one. 2.5 becomes 3, 2.4 becomes
            // 2, and 0.3 becomes 0 and is raised to 1.
            int idx = (int) (rating + 0.5f);
            if (idx < 1) {
                idx = 1;
            }
            // Snaps the bar to the whole star, so the rating cast to int at submit matches the
            // word shown.
            v.setRating(idx);
            ratingWord.setText(this.ratingLabels.get(idx - 1));
            ratingWord.setVisibility(View.VISIBLE);
            ratingPrompt.setVisibility(View.VISIBLE);
            this.ratingComment.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.VISIBLE);
            // Swaps the call summary for the rating form. The comment, prompt, word and submit
            // button appear, while the status, name and duration are hidden.
            this.statusText.setVisibility(View.GONE);
            this.othersNameView.setVisibility(View.GONE);
            this.callDurationView.setVisibility(View.GONE);
        }
    }

    private void onSubmitClicked(CheckBox checkBox_reportUser, View v) {
        this.submitFeedback(checkBox_reportUser.isChecked());
    }

    /**
     * Hides the rating form and brings back the status, name and duration views before either
     * submit path starts.
     */
    private void submitFeedback(boolean checked) {
        this.ratingDialog.setVisibility(View.GONE);
        this.statusText.setVisibility(View.VISIBLE);
        this.othersNameView.setVisibility(View.VISIBLE);
        this.callDurationView.setVisibility(View.VISIBLE);
        // One uploader is shared by the report dialog, or by the rating request and its attachment
        // upload.
        FeedbackUploader uploader = new FeedbackUploader(Globals.getFeedbackConfig());

        // With the report box checked, the rating and comment go to ReportUserDialog instead of
        // being sent from here.
        if (checked) {
            new ReportUserDialog.Builder(this.activity, this.feedbackFilePath, this.reportedUserId,
                    (int) this.ratingBar.getRating(), this.ratingComment.getText().toString(),
                    this.callType, this.callId, uploader, this.feedbackFile)
                    .setOnDone(this::onCallEnded)
                    .setDisplayName(this.othersDisplayName)
                    .setAllowAnonymous(uploadFeedback)
                    .show();
        } else {
            BaseFragmentActivity.Support support = new BaseFragmentActivity.Support(this.activity);
            // The session is opened before the request and closed in doFinally, whatever the
            // outcome.
            Session session = support.openSession(0, 0);

            // The rate response feeds the attachment upload. doFinally sits after observeOn, so
            // closing the session and calling onCallEnded happen on the main thread after either
            // success or error.
            DoNetworkCall.rate(uploadFeedback, feedbackFilePath, reportedUserId, (int) ratingBar.getRating(), ratingComment.getText().toString(),
                    callType, callId, uploader)
                    .toSingle()
                    .flatMapCompletable(rateResponse -> submitRatingResult(uploader, rateResponse))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doFinally(() -> closeAndContinue(session))
                    .subscribe(CallEndPanelDialog::logFileUploaded, CallEndPanelDialog::logRateError);
        }
    }

    /**
     * Errors from the rate request and from the attachment upload both end here; onCallEnded still
     * runs through doFinally.
     */
    private static void logRateError(Throwable t) throws Exception {
        logInfo2("CallEndPanelDialog", "something wrong when rate, taskError: " + t);
    }

    private void closeAndContinue(Session session) throws Exception {
        session.close();
        this.onCallEnded();
    }

    /**
     * A null response completes at once with nothing uploaded. Otherwise the stream completes only
     * when the attachment upload future finishes, and a failed future becomes an error that
     * reaches logRateError.
     */
    private static io.reactivex.CompletableSource submitRatingResult(FeedbackUploader uploader, DoNetworkCall.RateResponse rateResponse) throws Exception {
        if (rateResponse != null) {
            logInfo2("CallEndPanelDialog", "rate success, isSuccess: " + rateResponse.isSuccess() + ", feedback: " + rateResponse.getFeedback());
            return io.reactivex.Completable.fromFuture(uploader.uploadAttachments(rateResponse.getFeedback()));
        }
        logInfo2("CallEndPanelDialog", "rate success, but result is null");
        return io.reactivex.Completable.complete();
    }

    private static void logFileUploaded() throws Exception {
        logInfo2("CallEndPanelDialog", "uploadFeedbackFile completes");
    }

    /**
     * Type 10001 finishes the call on the server and then runs onDone. Type 10002 hands off to the
     * gift check, which runs onDone itself. Any other type runs onDone directly.
     */
    private void onCallEnded() {
        switch (this.callType) {
            case 10001:
                // onDone here is the wrapper, so the panel is dismissed right after finishCall
                // returns.
                DoNetworkBA.finishCall(this.reportedUserId, this.callId);
                onDone.run();
                break;
            case 10002:
                logInfo2("CallEndPanelDialog", "Show TCL");
                showPouDialogIfEligible();
                break;
            default:
                onDone.run();
                break;
        }
    }

    /**
     * Orders gift details by calledLength ascending. A detail with null info is logged and
     * compares equal to anything, so its position does not follow its length.
     */
    private static class GiftDetailComparator implements Comparator<DoNetworkUser.GiftDetail> {
        @Override
        public int compare(DoNetworkUser.GiftDetail g1, DoNetworkUser.GiftDetail g2) {
            if (g1.getInfo() == null || g2.getInfo() == null) {
                Log.wtfThrowable("CallEndPanelDialog", new Throwable("The info of giftDetail should not be null"));
                return 0;
            }
            return compareLong(g1.getInfo().getCalledLength(), g2.getInfo().getCalledLength());
        }
    }
    /**
     * Same result as Long.compare: 1, -1 or 0.
     */
    private static int compareLong(long x, long y) {
        return (x > y) ? 1 : ((x < y) ? -1 : 0);
    }
    /**
     * Sorts and reverses the caller's list in place, so the returned Iterable is that same list
     * with the largest calledLength first. Lengths 300, 60, 600 come back as 600, 300, 60.
     */
    private static Iterable<DoNetworkUser.GiftDetail> sortGiftDetailsDescending(List<DoNetworkUser.GiftDetail> giftDetails) {
        Collections.sort(giftDetails, new GiftDetailComparator());
        Collections.reverse(giftDetails);
        return giftDetails;
    }

    private void showPouDialogIfEligible() {
        // If the activity is already gone, this returns without running onDone, so nothing here
        // dismisses the panel or runs the builder callback.
        if (!HangupListeners.activityAlive(this.activity).isAlive()) {
            return;
        }

        logInfo2("CallEndPanelDialog", "Show POUDialog in CallEndPanelDialog");

        // Anonymous tasks can capture only effectively final locals, so the stats go into this
        // holder rather than into a variable.
        StatsHolder stats = new StatsHolder();

        // Each step returns null to pass a failure down the chain, and the final handler runs
        // onDone for a null result.
        DoNetworkUser.getStats(this.userId)
                .setNext(new PromisedTask<DoNetworkUser.Result<DoNetworkUser.Stats>, Object, DoNetworkUser.Result<List<DoNetworkUser.GiftGroup>>>() {
                    @Override
                    public DoNetworkUser.Result<List<DoNetworkUser.GiftGroup>> doWork(DoNetworkUser.Result<DoNetworkUser.Stats> result) throws TaskError {
                        // Stats are stored only after this null check. So any non-null result that
                        // reaches the final handler means stats.getStats() has been set.
                        if (result == null || result.getResult() == null) {
                            logWarning2("CallEndPanelDialog", "getStats result is null");
                            return null;
                        }

                        stats.setStats(result.getResult());

                        try {
                            logInfo2("CallEndPanelDialog", "getStats result - callLen: " + result.getResult().getCallLength());
                            // The gift group list is read within this step. On any throwable, the
                            // error goes to reportError and null is passed on.
                            return DoNetworkUser.listGiftGroup().get2();
                        } catch (Throwable t) {
                            this.reportError(new TaskError(t));
                            logWarning2("CallEndPanelDialog", "something wrong when listGiftGroup: " + t);
                            return null;
                        }
                    }
                })
                .setNext(new PromisedTask<DoNetworkUser.Result<List<DoNetworkUser.GiftGroup>>, Void, DoNetworkUser.Result<List<DoNetworkUser.GiftDetail>>>() {
                    @Override
                    public DoNetworkUser.Result<List<DoNetworkUser.GiftDetail>> doWork(DoNetworkUser.Result<List<DoNetworkUser.GiftGroup>> result) throws TaskError {
                        if (result == null || result.getResult() == null) {
                            logWarning2("CallEndPanelDialog", "listGiftGroup result is null");
                            return null;
                        }

                        // Takes the first group whose type and on value both match TCL_END_CALL
                        // and whose detail fetch succeeds. A failed fetch moves on to the next
                        // matching group, and no match yields null.
                        for (DoNetworkUser.GiftGroup group : result.getResult()) {
                            if (group.getInfo() != null && 
                                DoNetworkManager.GiftType.TCL_END_CALL.getType().equals(group.getInfo().getType()) &&
                                DoNetworkManager.GiftType.TCL_END_CALL.getOn().equals(group.getInfo().getOn())) {
                                try {
                                    logInfo2("CallEndPanelDialog", "listGiftGroup result - type: " + group.getInfo().getType() + " on: " + group.getInfo().getOn());
                                    return DoNetworkUser.getGiftDetail(group.getId(), CallEndPanelDialog.this.userId).get2();
                                } catch (Throwable t) {
                                    this.reportError(new TaskError(t));
                                    logWarning2("CallEndPanelDialog", "something wrong when getGiftDetail: " + t);
                                }
                            }
                        }
                        return null;
                    }
                })
                .chainTo(new PromisedTask.ResultTask<DoNetworkUser.Result<List<DoNetworkUser.GiftDetail>>>() {
                    @Override
                    public void onResult(DoNetworkUser.Result<List<DoNetworkUser.GiftDetail>> result) {
                        // The activity is checked again when the requests finish. If it is gone,
                        // onDone still runs, so the panel is dismissed and the caller continues.
                        if (!HangupListeners.activityAlive(CallEndPanelDialog.this.activity).isAlive()) {
                            // If finished, do not show POU
                            logInfo2("CallEndPanelDialog", "Already leave VC when GiftDetail result get");
                            CallEndPanelDialog.this.onDone.run();
                            return;
                        }

                        if (result == null || result.getResult() == null) {
                            logWarning2("CallEndPanelDialog", "getGiftDetail result is null");
                            CallEndPanelDialog.this.onDone.run();
                            return;
                        }

                        // Walks the gifts from the largest calledLength down, acts on the first
                        // one whose threshold the call length reaches, then stops. With a call
                        // length of 400 and thresholds 600, 300 and 60, the 600 gift is skipped
                        // and the 300 gift is used. If the 300 gift is already claimed, onDone
                        // runs and 60 is never checked.
                        for (DoNetworkUser.GiftDetail giftDetail : sortGiftDetailsDescending(result.getResult())) {
                            if (giftDetail.getInfo() == null) {
                                continue;
                            }

                            Log.debug("CallEndPanelDialog", "getGiftDetail result - CalledLen: " + giftDetail.getInfo().getCalledLength() + " isClaimed: " + giftDetail.isClaimed());
                            // The threshold is inclusive: a call of exactly 300 qualifies for a
                            // 300 gift.
                            if (giftDetail.getInfo().getCalledLength() <= stats.getStats().getCallLength()) {
                                if (!giftDetail.isClaimed()) {
                                    logInfo2("CallEndPanelDialog", "Call TCLDialog");
                                    // PouDialog receives this panel's onDone wrapper. After its
                                    // claim request finishes, the panel is dismissed and the
                                    // builder callback runs.
                                    new PouDialog.PouDialogBuilder(CallEndPanelDialog.this.activity, giftDetail)
                                            .setOnDone(CallEndPanelDialog.this.onDone)
                                            .setShowSuccessDialog(true)
                                            .buildAndShow();
                                } else {
                                    logInfo2("CallEndPanelDialog", "This gift was already claimed");
                                    CallEndPanelDialog.this.onDone.run();
                                }
                                return;
                            }
                        }
                        
                        // Also reached for an empty list, or when every detail has null info.
                        logInfo2("CallEndPanelDialog", "Didn't fit conditions of calling POUDialog");
                        CallEndPanelDialog.this.onDone.run();
                    }

                    @Override
                    public void onError(PromisedTask.TaskError taskError) {
                        logWarning2("CallEndPanelDialog", "listGiftGroup fail, task error: " + taskError);
                        // On error, onDone is posted to the UI thread rather than run directly.
                        Globals.runOnUiThread(CallEndPanelDialog.this.onDone);
                    }
                });
    }

    @Override
    public void onAttachedToWindow() {
        WindowUtils.addLockFlags(this.getWindow());
    }
}
