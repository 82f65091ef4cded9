/*
 * Drives the beauty adviser's chat menu: it shows online or offline status, switches that status
 * with the server, and polls for waiting clients so an incoming call opens a meeting.
 * updateOnlineStatusUI reads server time and the adviser record, then either shows the stored
 * status or re-registers through goOnline. goOnline and goOffline report to OnlineCallback or
 * StatusCallback, which resume or pause CallPollingTask and redraw through applyOnlineStatus.
 * CallPollingTask polls on its own HandlerThread between onResume and onPause. An end-consult
 * intent instead sets pendingIntent, which makes onResume skip the refresh, and starts a countdown
 * or an immediate tick that ends in goOnline with ReceiveCallCallback.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.core.content.res.ResourcesCompat;

import app.appinfo.PfCommons;
import consent.BipaConsentManager;
import app.content.OneOnOnePreview;
import intents.ActivityLauncher;
import push.ExternalPushHandler;
import rx.ErrorConsumers;
import app.editflow.Session;
import app.editflow.WindowController;
import app.ui.ToastHelper;
import app.ui.WindowUtils;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.ResourceUtils;
import app.util.ViewSet;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHint;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.model.MeetingInfo;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.BipaDialogBridge;
import com.torletro.beautycircle.utility.ConsentCallback;
import com.torletro.beautycircle.utility.doserver.DoNetworkBA;
import com.torletro.beautycircle.utility.doserver.DoNetworkCall;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkMisc;
import com.torletro.beautycircle.utility.doserver.DoNetworkUser;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import w.dialogs.AlertDialog;

public class BAChatMenuActivity extends BaseFragmentActivity {
    private static final String TAG = "BAChatMenuActivity";
    /**
     * The pattern ".#" keeps at most one fraction digit, so an average of 4.333... formats as
     * "4.3".
     */
    public static final DecimalFormat ratingFormat = new DecimalFormat(".#");
    /**
     * Holds the current end-consult subscription, which is either the four-tick countdown or the
     * single immediate tick. The tick handlers and onResume check isDisposed on it, and the switch
     * button disposes it when going offline.
     */
    public io.reactivex.disposables.Disposable pollingSubscription;
    public TextView backOnlineView;
    public TextView statusView;
    public TextView onlineStatusView;
    public TextView switchStatusButton;
    public TextView hostNameView;
    public TextView hintView;
    public TextView ratingText;
    public View ratingContainer;
    public TextView customerListButton;
    public UserInfo userInfo;
    public boolean isOnline;
    /**
     * Created with the activity, so its worker thread starts at construction. onResume resumes it,
     * onPause pauses it and onDestroy ends the thread.
     */
    public final CallPollingTask pollingTask = new CallPollingTask();
    /**
     * Non-null while an end-consult intent is being handled; onResume then skips
     * updateOnlineStatusUI so that the countdown path decides the status. ReceiveCallCallback and
     * the go-offline click reset it to null.
     */
    public Intent pendingIntent = null;
    /**
     * False when the server's service hours do not cover the estimated server time, or after
     * online registration fails with 702. applyOnlineStatus ANDs it into isOnline, so that method
     * cannot show the adviser online while it is false.
     */
    public boolean baActive = true;
    public AlertDialog dialog;
    /**
     * Only updateOnlineStatusUI stores its session here, and while one is held a second call
     * returns early. goOffline and goOnline keep their sessions in locals, so this throttle does
     * not apply to them.
     */
    public final Session.SessionHolder busySession = new Session.SessionHolder();
    /**
     * Server clock minus device clock, in milliseconds, set from the server-time request. Adding
     * it to currentTimeMillis estimates server time when service hours are checked.
     */
    public long timeOffset;
    /**
     * Call id from the last end-consult intent. It is static, so it outlives the activity, and the
     * polling worker skips any waiting client with this id so the call that just ended is not
     * offered again.
     */
    public static String lastCallId;

    /**
     * Toggles status. Going offline also cancels a running end-consult subscription and clears
     * pendingIntent, so the countdown cannot bring the adviser back online. Going online first
     * passes the consent check, then the permission request, and only then re-reads the activity
     * intent and calls goOnline; declining consent does nothing.
     */
    public final View.OnClickListener switchStatusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isOnline) {
                goOffline(new OfflineCallback());
                if (pollingSubscription != null && !pollingSubscription.isDisposed()) {
                    pendingIntent = null;
                    pollingSubscription.dispose();
                }
            } else {
                BipaConsentManager consentManager = new BipaConsentManager();
                consentManager.showConsentIfNeeded(BAChatMenuActivity.this, new BipaDialogBridge(BAChatMenuActivity.this, new ConsentCallback() {
                    @Override
                    public void onAccepted() {
                        retryWithPermission();
                    }

                    @Override
                    public void onDeclined() {
                    }

                    @Override
                    public void onNotRequired() {
                        retryWithPermission();
                    }

                    // Both the accepted and the not-required consent outcomes land here.
                    public final void retryWithPermission() {
                        runWithPermission(BAChatMenuActivity.this, this::onLoginSucceeded);
                    }

                    private void onLoginSucceeded() {
                        // Reprocesses the activity's current intent first. If it still carries an
                        // end-consult extra, this restarts the countdown or the immediate online
                        // check before goOnline is sent.
                        handleIntent(BAChatMenuActivity.this, getIntent());
                        goOnline(new OnlineCallback());
                    }
                }));
            }
        }
    };

    public final View.OnClickListener backListener = v -> handleBackPress();

    public final View.OnClickListener reportIssueListener = this::openFeedback;

    /**
     * Opens the edit-feedback screen with the shared feedback config and does nothing if no config
     * is set. Attachments are reset to an empty list before launching.
     */
    private void openFeedback(View view) {
        NetworkFeedback.FeedbackConfig config = Globals.getFeedbackConfig();
        if (config == null) {
            return;
        }
        config.attachmentPath = Collections.emptyList();
        Intents.startEditFeedback(this, config, R.layout.activity_edit_feedback, R.layout.activity_preview_feedback);
    }

    @Override
    public void handleBackPress() {
        startActivity(new Intent(getApplicationContext(), LauncherActivity.class));
        overridePendingTransition(R.anim.bc_slide_in_left, R.anim.bc_slide_out_right);
        finish();
    }


    /**
     * Used after online registration fails with 702. It fetches the adviser record, shows the
     * service-hour text in a dialog and in the hint, then redraws as offline. If no user is known,
     * it logs in first and re-enters itself; a missing record sends the user to the launcher.
     */
    public final void checkBaStatus() {
        if (userInfo == null) {
            userInfo = AccountManager.getUserInfo();
        }
        if (userInfo == null) {
            checkLogin(this::checkBaStatus);
            return;
        }
        DoNetworkBA.isBA(userInfo.id).chainTo(new PromisedTask.ResultTask<DoNetworkBA.Result<DoNetworkBA.IsBAResult>>() {
            @Override
            public void onResult(DoNetworkBA.Result<DoNetworkBA.IsBAResult> result) {
                if (result == null || result.getResult() == null) {
                    goToLauncher();
                    return;
                }
                String serviceHour = result.getResult().getServiceHourText();
                VideoConsultationUtility.showMessageDialog(BAChatMenuActivity.this, buildOutOfServiceText(serviceHour), null);
                getHintView(BAChatMenuActivity.this).setText(buildOutOfServiceText(serviceHour));
                applyOnlineStatus(false);
            }
        });
    }

    /**
     * Dialog click handler that ignores its arguments and dismisses the activity's own dialog
     * field if it is still showing.
     */
    private void dismissDialog(DialogInterface dialog, int which) {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    /**
     * Handles an intent returned after a consultation ends. Status 0 or 2 shows the back-online
     * countdown and starts a one-second ticker that calls goOnlineWithCallbacks after three
     * seconds. Any other status goes online on the first tick, right away. Codes 813 and 808 also
     * show the another-adviser dialog.
     */
    public final void handlePendingEndConsultIntent(@NonNull Intent newIntent) {
        if (!newIntent.hasExtra("INTENT_KEY_END_CONSULT"))
            return; // Nothing to do.

        pendingIntent = newIntent;
        // The extra is known to exist here, so the 0 default applies only if it is stored with a
        // non-int type.
        int statusCode = pendingIntent.getIntExtra("INTENT_KEY_END_CONSULT", 0);

        // Overwrites the static lastCallId, which the polling worker compares against each waiting
        // client's call id.
        lastCallId = pendingIntent.getStringExtra("INTENT_KEY_LAST_CALL_ID");

        // Set polling interval based on statusCode.
        if (statusCode == 0 || statusCode == 2) {
            // refreshBaStatusUi marks the screen online and shows the countdown label before the
            // ticker starts writing numbers into it.
            refreshBaStatusUi();
            pollingSubscription = createSlowPollingSubscription(); // Countdown every sec.
        } else {
            DoNetworkManager.getInstance().log(TAG, "Call updateOnlineStatusUI in handlePendingEndConsultIntent");
            pollingSubscription = createFastPollingSubscription(); // Single check right away.
        }

        // Show dialog based on statusCode.
        if (statusCode == 813 || statusCode == 808) {
            showAnotherBaPickedUpDialog();
        }
        addDisposable(pollingSubscription);
    }

    /**
     * Rewrites this activity's intent with a BACK_TARGET_CLASS extra naming this class, copying
     * the current intent when there is one. It then starts the video-consultation screen.
     */
    private void openCustomerList(View view) {
        if (getIntent() != null) {
            setIntent(new Intent(getIntent())
                    .putExtra(getResources().getString(R.string.BACK_TARGET_CLASS), BAChatMenuActivity.class));
        } else {
            setIntent(new Intent()
                    .putExtra(getResources().getString(R.string.BACK_TARGET_CLASS), BAChatMenuActivity.class));
        }
        ActivityLauncher.startVideoConsultation(this);
    }

    /**
     * Binds the customer-list button and shows it only when the server lists at least one customer
     * for this adviser; the request asks for up to 10. An empty or null result, a cancellation, an
     * error or an unknown user hides it. onResume calls this again until the button is visible.
     */
    public final void loadCustomerList() {
        customerListButton = findViewById(R.id.btnCustomerList);
        if (customerListButton != null) {
            customerListButton.setOnClickListener(this::openCustomerList);
            if (userInfo != null) {
                DoNetworkUser.listCustomers(userInfo.id, 10, null, false).chainTo(new PromisedTask.ResultTask<DoNetworkUser.Result<List<DoNetworkUser.CustomerInfo>>>() {
                    @Override
                    public void onResult(DoNetworkUser.Result<List<DoNetworkUser.CustomerInfo>> result) {
                        if (result == null || CollectionUtils.isEmpty(result.getResults())) {
                            getCustomerListButton(BAChatMenuActivity.this).setVisibility(View.GONE);
                        } else {
                            getCustomerListButton(BAChatMenuActivity.this).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void cancel() {
                        super.cancel();
                        getCustomerListButton(BAChatMenuActivity.this).setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(PromisedTask.TaskError error) {
                        super.onError(error);
                        getCustomerListButton(BAChatMenuActivity.this).setVisibility(View.GONE);
                    }
                });
            } else {
                customerListButton.setVisibility(View.GONE);
            }
        }
    }

    @UiThread
    public final void showAnotherBaPickedUpDialog() {
        // Filters duplicates by returning if a dialog is already showing or the activity is no
        // longer alive. The && binds before ||, so either condition alone is enough.
        if (dialog != null && dialog.isShowing() || !HangupListeners.activityAlive(this).isAlive()) {
            DoNetworkManager.getInstance().log(TAG, "[UI] showToastDialog ERROR_ANOTHER_BA_HAS_PICKED_UP filtered!");
            return;
        }
        DoNetworkManager.getInstance().log(TAG, "[UI] showToastDialog ERROR_ANOTHER_BA_HAS_PICKED_UP");
        dialog = new AlertDialog.Builder(this)
                .hideTitle()
                .setMessage(R.string.another_beauty_adviser_has_picked_up_the_incoming_call)
                .setPositiveButton(R.string.dialog_Ok, this::dismissDialog)
                .show();
        // The dialog is not cancelable, so only the OK button, through dismissDialog, closes it.
        dialog.setCancelable(false);
    }

    /**
     * Prepares the end-consult countdown view. The host name and rating arrive later from the isBA
     * request; everything else runs right away. The countdown label appears, the status labels are
     * hidden and isOnline is set true. The switch button therefore reads go offline, and a tap
     * during the countdown takes the going-offline branch that disposes the ticker.
     */
    public final void refreshBaStatusUi() {
        if (userInfo == null) {
            userInfo = AccountManager.getUserInfo();
        }
        if (userInfo == null) {
            checkLogin(this::refreshBaStatusUi);
            return;
        }
        DoNetworkBA.isBA(userInfo.id).chainTo(new PromisedTask.ResultTask<DoNetworkBA.Result<DoNetworkBA.IsBAResult>>() {
            @Override
            public void onResult(DoNetworkBA.Result<DoNetworkBA.IsBAResult> result) {
                if (result == null || result.getResult() == null) {
                    goToLauncher();
                    return;
                }
                // With no brand, or with an empty brand name, the title is the plain adviser
                // label; otherwise the brand name is formatted into the longer label.
                if (result.getResult().getBrand() == null) {
                    getHostNameView(BAChatMenuActivity.this).setText(getString(R.string.beauty_adviser));
                } else {
                    String brandNames = result.getResult().getBrand().getName();
                    getHostNameView(BAChatMenuActivity.this).setText(TextUtils.isEmpty(brandNames) ?
                            getString(R.string.beauty_adviser) :
                            String.format(BAChatMenuActivity.this.getString(R.string.beauty_adviser_and_brand_name), brandNames));
                }

                showRating(result);
            }
        });
        backOnlineView.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.INVISIBLE);
        onlineStatusView.setVisibility(View.INVISIBLE);
        isOnline = true;
        switchStatusButton.setBackground(getResources().getDrawable(R.drawable.background_btn_go_online));
        switchStatusButton.setTextColor(getResources().getColor(R.color.offline_color));
        switchStatusButton.setText(R.string.go_offline_switch);
        switchStatusButton.setOnClickListener(switchStatusListener);
        switchStatusButton.setVisibility(View.VISIBLE);
        hintView.setText(R.string.chat_menu_prompt);
    }

    /**
     * Formats the back_online template with the seconds and colors just that number. The span
     * starts where the first % sits in the unformatted template and is as long as the digit
     * string. For example, with % at index 8 and secondsLeft 3, indices 8 to 9 are colored. This
     * holds only if the placeholder is the first % and nothing before it changes length when
     * formatted.
     */
    public final void showBackOnlineCountdown(long secondsLeft) {
        String backOnlineCountdown = String.valueOf(secondsLeft);
        Spannable backOnlineText = new SpannableString(String.format(getResources().getString(R.string.back_online), backOnlineCountdown));
        int subStringStart = getResources().getString(R.string.back_online).indexOf("%");
        backOnlineText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.back_online_second_color)), subStringStart, subStringStart + backOnlineCountdown.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        backOnlineView.setText(backOnlineText);
    }

    /**
     * Returns the out-of-service prompt and adds a second line with the service-hour text only
     * when that text is non-empty. With null or empty input, only the prompt is returned.
     */
    public final CharSequence buildOutOfServiceText(CharSequence serviceHour) {
        String prompt = getString(R.string.out_of_service_hour_prompt);
        if (!TextUtils.isEmpty(serviceHour)) {
            prompt += "\n" + String.format(PfCommons.getContext().getString(R.string.service_hour), serviceHour);
        }
        return prompt;
    }

    /**
     * Rebuilds the screen from the server. It returns early with a dialog when the network is
     * down, returns if an earlier call still holds busySession, and logs in first if no user is
     * known. Otherwise it opens a busy session and fetches server time, then the adviser record.
     * Not active shows offline; active but outside service hours offers to go offline; active with
     * a matching push token shows online; active with another token calls goOnline again.
     */
    public final void updateOnlineStatusUI() {
        if (!YMKNetworkAPI.isNetworkAvailable()) {
            VideoConsultationUtility.showNetworkUnavailableDialog(this);
            return;
        }
        if (busySession.hasSession()) {
            DoNetworkManager.getInstance().log(TAG, "updateOnlineStatusUI throttle!");
            return;
        }
        if (userInfo == null) {
            userInfo = AccountManager.getUserInfo();
        }
        if (userInfo == null) {
            checkLogin(this::updateOnlineStatusUI);
            return;
        }
        DoNetworkManager.getInstance().log(TAG, "Open busy session when updateOnlineStatusUI");
        // The session is stored in busySession before any request is sent, which is what lets the
        // throttle check above reject overlapping calls. Its setConfig callback closes it and
        // leaves through handleBackPress.
        WindowController session = (WindowController) this.support.createAction(0L, 0);
        this.busySession.set(session);
        session.setViews(ViewSet.ofActivity(this, R.id.btnChatMenuBack));
        session.setEnabled(true);
        session.setConfig(this::closeBusySessionAfterUpdate);
        DoNetworkMisc.getServerTime().setNext(new PromisedTask<DoNetworkMisc.ServerTime, Object, DoNetworkBA.Result<DoNetworkBA.IsBAResult>>() {
            @Override
            public DoNetworkBA.Result<DoNetworkBA.IsBAResult> doWork(DoNetworkMisc.ServerTime timestamp) throws PromisedTask.TaskError {
                // For example, a server time of 1,000,500 and a device time of 1,000,000 give 500,
                // which onResult later adds to the device clock.
                timeOffset = timestamp.getTime() - System.currentTimeMillis();
                try {
                    // The adviser record is fetched inside this step so that it follows the
                    // server-time request. Any failure is passed to reportError and logged.
                    return DoNetworkBA.isBA(getUserInfo(BAChatMenuActivity.this).id).get2();
                } catch (Throwable e) {
                    reportError(new PromisedTask.TaskError(e));
                    VideoConsultationUtility.Logger2.logWarning(TAG, "something wrong when getServerTimestamp: " + e);
                }
                return null;
            }
        }).chainTo(new PromisedTask.ResultTask<DoNetworkBA.Result<DoNetworkBA.IsBAResult>>() {
            @Override
            public void onResult(DoNetworkBA.Result<DoNetworkBA.IsBAResult> result) {
                DoNetworkManager.getInstance().log(TAG, "Enter isBA onDone after updateOnlineStatusUI");
                try {
                    if (result == null || result.getResult() == null) {
                        applyOnlineStatus(false);
                    } else {
                        long serverTime = System.currentTimeMillis() + timeOffset;
                        // Service hours are judged against estimated server time rather than the
                        // raw device clock.
                        baActive = VideoConsultationUtility.isServiceOpen(result.getResult().getServiceHours(), serverTime);
                        getHintView(BAChatMenuActivity.this).setText(baActive ? getString(R.string.chat_menu_prompt) : buildOutOfServiceText(result.getResult().getServiceHourText()));
                        if (result.getResult().getBrand() == null) {
                            getHostNameView(BAChatMenuActivity.this).setText(getString(R.string.beauty_adviser));
                        } else {
                            String brandNames = result.getResult().getBrand().getName();
                            getHostNameView(BAChatMenuActivity.this).setText(TextUtils.isEmpty(brandNames) ?
                                    getString(R.string.beauty_adviser) :
                                    String.format(BAChatMenuActivity.this.getString(R.string.beauty_adviser_and_brand_name), brandNames));
                        }
                        // isActive is the server's own flag, separate from the locally computed
                        // baActive.
                        boolean isActive = result.getResult().isActive();
                        String pushToken = result.getResult().getPushToken();

                        Log.debug(TAG, "BA " + getUserInfo(BAChatMenuActivity.this).id + " isActive : " + isActive );
                        if (isActive) {
                            if (!baActive) {
                                VideoConsultationUtility.showOutOfServiceHourDialog(BAChatMenuActivity.this, this::onGoOfflineClicked);
                            } else {
                                // When the server's stored push token equals this device's token,
                                // only the UI is updated. Otherwise goOnline sends the online
                                // request again with the current token.
                                if (Objects.equals(ExternalPushHandler.getToken(), pushToken)) {
                                    applyOnlineStatus(true);
                                } else {
                                    goOnline(new OnlineCallback());
                                }
                            }

                        } else {
                            applyOnlineStatus(false);
                        }
                    }
                    showRating(result);
                } finally {
                    DoNetworkManager.getInstance().log(TAG, "Close busy session in onDone after updateOnlineStatusUI");
                    // The busy session is closed on every result, cancellation or error.
                    getBusySession(BAChatMenuActivity.this).close();
                }
            }

            @Override
            public void cancel() {
                try {
                    super.cancel();
                } finally {
                    DoNetworkManager.getInstance().log(TAG, "Close busy session in onCancelled after updateOnlineStatusUI");
                    // Cancellation and errors post the close to the UI thread, whereas onResult
                    // closes directly.
                    Globals.runOnUiThread(getBusySession(BAChatMenuActivity.this)::close);
                }
            }

            @Override
            public void onError(PromisedTask.TaskError error) {
                try {
                    DoNetworkManager.getInstance().logError(TAG, "[onError]isBA:" + error);
                    Globals.runOnUiThread(this::showConnectionErrorDialog);
                } finally {
                    DoNetworkManager.getInstance().log(TAG, "Close busy session in onError after updateOnlineStatusUI");
                    Globals.runOnUiThread(getBusySession(BAChatMenuActivity.this)::close);
                }
            }

            private void showConnectionErrorDialog() {
                VideoConsultationUtility.showCheckConnectionDialog(BAChatMenuActivity.this, this::onRetryClicked, this::onExitClicked);
            }

            // Retry reruns the whole updateOnlineStatusUI flow; exit goes to the launcher.
            private void onRetryClicked(DialogInterface dialog, int which) {
                refreshOnlineStatus(BAChatMenuActivity.this);
            }

            private void onExitClicked(DialogInterface dialog, int which) {
                goToLauncher();
            }

            private void onGoOfflineClicked(DialogInterface dialog, int which) {
                goOffline(new OfflineCallback());
            }

        });
    }

    /**
     * setConfig callbacks for the three busy sessions. Each closes its session, leaves through
     * handleBackPress and returns false. closeBusySessionAfterUpdate closes the shared holder
     * rather than a captured session.
     */
    private boolean closeBusySessionOnBack(@NonNull WindowController session) {
        DoNetworkManager.getInstance().log(TAG, "Close busy session in back");
        session.close();
        handleBackPress();
        return false;
    }

    private boolean closeBusySessionAfterUpdate() {
        DoNetworkManager.getInstance().log(TAG, "Close busy session in back after updateOnlineStatusUI");
        busySession.close();
        handleBackPress();
        return false;
    }

    private boolean closeBusySessionAfterOffline(@NonNull WindowController session) {
        DoNetworkManager.getInstance().log(TAG, "Close busy session in back after goOffline");
        session.close();
        handleBackPress();
        return false;
    }

    /**
     * Sends the offline request with the account token, push token and client info. The busy
     * session is held in a local that shadows the busySession field, so updateOnlineStatusUI's
     * throttle does not see it. The callback gets success or the error code, and the session is
     * closed in every outcome.
     */
    public final void goOffline(@NonNull StatusCallback callback) {
        DoNetworkManager.getInstance().log(TAG, "Open busy session when goOffline");
        WindowController busySession = (WindowController) this.support.createAction(0L, 0);
        busySession.setViews(ViewSet.ofActivity(this, R.id.btnChatMenuBack));
        busySession.setEnabled(true);
        busySession.setConfig(() -> closeBusySessionAfterOffline(busySession));
        DoNetworkBA.goOffline(AccountManager.getAccountToken(), ExternalPushHandler.getToken(), AccountManager.getClientInfo()).chainTo(new PromisedTask.ResultTask<Void>() {
            @Override
            public void onResult(Void result) {
                try {
                    callback.onSuccess();
                } finally {
                    DoNetworkManager.getInstance().log(TAG, "Close busy session in onDone after goOffline");
                    busySession.close();
                }
            }

            @Override
            public void cancel() {
                try {
                    super.cancel();
                } finally {
                    DoNetworkManager.getInstance().log(TAG, "Close busy session in onCancelled after goOffline");
                    Globals.runOnUiThread(busySession::close);
                }
            }

            @Override
            public void onError(PromisedTask.TaskError error) {
                try {
                    DoNetworkManager.getInstance().logError(TAG, "[onError]offline:" + error);
                    callback.onError(error.errorCode);
                } finally {
                    DoNetworkManager.getInstance().log(TAG, "Close busy session in onError after goOffline");
                    Globals.runOnUiThread(busySession::close);
                }
            }
        });
    }

    /**
     * Same shape as goOffline, but it sends the online request and reports through an
     * OnlineCallback. Passing a ReceiveCallCallback also clears pendingIntent and refreshes the
     * status afterwards.
     */
    public final void goOnline(@NonNull OnlineCallback callback) {
        DoNetworkManager.getInstance().log(TAG, "Open busy session when goOnline");
        WindowController busySession = (WindowController) this.support.createAction(0L, 0);
        busySession.setViews(ViewSet.ofActivity(this, R.id.btnChatMenuBack));
        busySession.setEnabled(true);
        busySession.setConfig(() -> closeBusySessionOnBack(busySession));
        DoNetworkBA.online(AccountManager.getAccountToken(), ExternalPushHandler.getToken(), AccountManager.getClientInfo()).chainTo(new PromisedTask.ResultTask<DoNetworkBA.OnlineResult>() {
            @Override
            public void onResult(DoNetworkBA.OnlineResult result) {
                try {
                    // Only whether each token is set is logged, never its value.
                    Log.debug(TAG, "AccountToken : " + (AccountManager.getAccountToken() != null ? "<set>" : "null"));
                    Log.debug(TAG, "ApnsToken : " + (ExternalPushHandler.getToken() != null ? "<set>" : "null"));
                    callback.onOnlineSuccess(result);
                } finally {
                    DoNetworkManager.getInstance().log(TAG, "Close busy session in onDone after goOnline");
                    busySession.close();
                }
            }

            @Override
            public void cancel() {
                try {
                    super.cancel();
                } finally {
                    DoNetworkManager.getInstance().log(TAG, "Close busy session in onCancelled after goOnline");
                    Globals.runOnUiThread(busySession::close);
                }
            }

            @Override
            public void onError(PromisedTask.TaskError error) {
                try {
                    DoNetworkManager.getInstance().logError(TAG, "[onError]online:" + error);
                    callback.onOnlineError(error.errorCode);
                } finally {
                    DoNetworkManager.getInstance().log(TAG, "Close busy session in onError after goOnline");
                    Globals.runOnUiThread(busySession::close);
                }
            }
        });
    }

    /**
     * Slow-ticker handler. Ticks 0 to 3 arrive one second apart and show 3, 2, 1 and 0; tick 3
     * calls goOnlineWithCallbacks. The disposed check stops both the drawing and the online call
     * once the go-offline click has disposed the subscription.
     */
    private void onBusyCountdownTick(Long timer) throws Exception {
        if (!pollingSubscription.isDisposed()) {
            showBackOnlineCountdown(3L - timer);

            // Trigger online check when counter is complete.
            if (timer.longValue() == 3L) {
                goOnlineWithCallbacks();
            }
        }
    }

    /**
     * Redraws the status from newValue and hides the countdown label. isOnline becomes baActive &&
     * newValue, so newValue true with baActive false shows offline. While baActive is false, the
     * button gets the disabled background and always reads go online, but its click listener stays
     * set.
     */
    public final void applyOnlineStatus(boolean newValue) {
        backOnlineView.setVisibility(View.INVISIBLE);
        statusView.setVisibility(View.VISIBLE);
        onlineStatusView.setVisibility(View.VISIBLE);
        Drawable onlineStatusIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.dot_online_status, null);
        this.isOnline = baActive && newValue;
        statusView.setText(this.isOnline ? R.string.online : R.string.offline);
        statusView.setTextColor(getResources().getColor(this.isOnline ? R.color.receive_call_btn_background : R.color.offline_color));
        onlineStatusIcon.setColorFilter(getResources().getColor(!this.isOnline ? R.color.offline_color : R.color.receive_call_btn_background), PorterDuff.Mode.SRC_ATOP);
        if (baActive) {
            switchStatusButton.setBackground(getResources().getDrawable(isOnline ? R.drawable.background_btn_go_online : R.drawable.background_btn_go_offline));
            switchStatusButton.setTextColor(getResources().getColor(!isOnline ? R.color.white : R.color.offline_color));
            switchStatusButton.setText(isOnline ? R.string.go_offline_switch : R.string.go_online_switch);
        } else {
            switchStatusButton.setBackgroundResource(R.drawable.background_btn_disable);
            switchStatusButton.setTextColor(getResources().getColor(R.color.white));
            switchStatusButton.setText(R.string.go_online_switch);
        }
        switchStatusButton.setOnClickListener(switchStatusListener);
        switchStatusButton.setVisibility(View.VISIBLE);
        onlineStatusView.setCompoundDrawablesRelativeWithIntrinsicBounds(onlineStatusIcon, null, null, null);
    }

    public final void showRating(DoNetworkBA.Result<DoNetworkBA.IsBAResult> result) {
        // Needs at least 3 ratings and an average between 0 and 5. The count test runs first, so a
        // zero count never reaches the division. For example, 2 ratings hide the container, while
        // a total of 14 over 4 ratings shows "3.5".
        if (result == null || result.getResult() == null || result.getResult().getRatingCount() < 3L || !isValidRating((double) result.getResult().getRatingTotal() / result.getResult().getRatingCount())) {
            ratingContainer.setVisibility(View.INVISIBLE);
        } else {
            ratingText.setText(ratingFormat.format((double) result.getResult().getRatingTotal() / result.getResult().getRatingCount()));
            ratingContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inclusive at both ends: 0 and 5.0 pass, while 5.01 or any negative average fails.
     */
    public static boolean isValidRating(double rating) {
        return rating >= 0 && rating <= 5.0;
    }

    /**
     * Leaves for LauncherActivity without the slide animation used by handleBackPress. It is used
     * when login or the adviser check fails.
     */
    public final void goToLauncher() {
        startActivity(new Intent(getApplicationContext(), LauncherActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.keepScreenOn(this);
        setContentView(R.layout.activity_bachat_menu);
        userInfo = AccountManager.getUserInfo();
        ImageView avatarView = findViewById(R.id.hostAvatar);
        ImageView backButton = findViewById(R.id.btnChatMenuBack);
        View onePreviewButton = findViewById(R.id.oneOnOnePreviewButton);
        TextView greetingView = findViewById(R.id.greeting);
        hostNameView = findViewById(R.id.hostName);
        onlineStatusView = findViewById(R.id.onlineStatus);
        statusView = findViewById(R.id.status);
        switchStatusButton = findViewById(R.id.btnSwitchOnlineStatus);
        backOnlineView = findViewById(R.id.backOnline);
        ratingContainer = findViewById(R.id.chat_menu_rating_container);
        ratingText = findViewById(R.id.chat_menu_rating_text);
        hintView = findViewById(R.id.chatMenuHint);
        TextView reportIssueText = findViewById(R.id.reportIssue);
        reportIssueText.setOnClickListener(reportIssueListener);
        Uri userAvatarUri = userInfo != null ? userInfo.avatarUrl : null;
        String displayName = userInfo != null && userInfo.displayName != null ? userInfo.displayName : getResources().getString(R.string.bc_me_anonymous);
        if (userAvatarUri != null) {
            avatarView.setImageURI(userAvatarUri);
        }
        greetingView.setText(String.format(getResources().getString(R.string.hi_someone), displayName));
        backButton.setOnClickListener(backListener);
        onePreviewButton.setOnClickListener(this::onPreviewClicked);
    }


    @Override
    public void onDestroy() {
        // Pauses polling and quits the worker thread that CallPollingTask started at construction.
        super.onDestroy();
        pollingTask.destroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // While an end-consult intent is pending, the countdown or immediate online check owns the
        // status, so the server refresh is skipped.
        if (pendingIntent == null)
        {
            DoNetworkManager.getInstance().log(TAG, "Call updateOnlineStatusUI in onResume");
            updateOnlineStatusUI();
        }
        Globals.getInstance().setPausedActivityTag(null);
        // Polling resumes only when no end-consult subscription is running. In that case
        // OnlineCallback's success, reached through ReceiveCallCallback, resumes it later.
        if (pollingSubscription == null || pollingSubscription.isDisposed()) {
            pollingTask.resume();
        }
        // Reloads the customer list until the button has been shown once.
        if (customerListButton == null || customerListButton.getVisibility() != View.VISIBLE) {
            loadCustomerList();
        }
    }


    @Override
    public void onNewIntent(Intent newIntent) {
        Log.debug(TAG, "NewIntent");
        // Intents flagged IGNORE_ON_NEW_INTENT are dropped. The new intent is not stored with
        // setIntent, so getIntent still returns the launching intent.
        if (newIntent.getBooleanExtra("IGNORE_ON_NEW_INTENT", false))
            return;

        handleNewIntent(newIntent);
    }


    @Override
    public void onPause() {
        super.onPause();
        Globals.getInstance().setPausedActivityTag(TAG);
        // Pausing clears queued polls. A poll already in flight is dropped when it completes,
        // because onReceiveCallSuccess checks paused.
        pollingTask.pause();
    }

    private void onOnlineCheckTick(Long timer) throws Exception {
        if (!pollingSubscription.isDisposed()) {
            goOnlineWithCallbacks();
        }
    }

    /**
     * Emits a single 0 immediately on the main thread, so onOnlineCheckTick calls
     * goOnlineWithCallbacks at once.
     */
    public final io.reactivex.disposables.Disposable createFastPollingSubscription() {
        return io.reactivex.Observable.intervalRange(0L, 1L, 0L, 100L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onOnlineCheckTick, ErrorConsumers.DEFAULT);
    }

    /**
     * Emits 0, 1, 2 and 3 on the main thread, the first at once and then one per second, for
     * onBusyCountdownTick.
     */
    public final io.reactivex.disposables.Disposable createSlowPollingSubscription() {
        return io.reactivex.Observable.intervalRange(0L, 4L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onBusyCountdownTick, ErrorConsumers.DEFAULT);
    }


    public final void handleNewIntent(@NonNull Intent newIntent) {
        handlePendingEndConsultIntent(newIntent);
    }

    private void onPreviewClicked(View view) {
        openFeedbackFlow();
    }

    /**
     * Uses the same consent and permission gate as going online. It ends by reprocessing the
     * intent, adding a BACK_TARGET_INTENT extra that points back to this activity, and starting
     * the one-on-one preview.
     */
    public final void openFeedbackFlow() {
        BipaConsentManager consentManager = new BipaConsentManager();
        consentManager.showConsentIfNeeded(this, new BipaDialogBridge(this, new ConsentCallback() {
            @Override
            public void onAccepted() {
                retryWithPermission();
            }

            @Override
            public void onDeclined() {
            }

            @Override
            public void onNotRequired() {
                retryWithPermission();
            }

            public final void retryWithPermission() {
                runWithPermission(BAChatMenuActivity.this, this::onLoginSucceeded);
            }

            private void onLoginSucceeded() {
                handleIntent(BAChatMenuActivity.this, getIntent());
                getIntent().putExtra(PfCommons.getContext().getString(R.string.BACK_TARGET_INTENT), new Intent(BAChatMenuActivity.this, BAChatMenuActivity.class));
                OneOnOnePreview.startPreview(BAChatMenuActivity.this);
            }
        }));
    }

    /**
     * The same runnable is passed as both the acquired and the failed action, so the caller's next
     * step runs on either outcome.
     */
    public final void requestVideoConsultationPermission(final Runnable onPermissionsAcquired) {
        new PermissionHint().requestPrimaryPermissions(
                this,
                PermissionHint.Type.VIDEO_CONSULTATION_DO_NOTHING_WHEN_FAILED,
                VideoConsultationCameraCtrl.getCameraPermissions(),
                VideoConsultationCameraCtrl.collectPermissions(),
                onPermissionsAcquired,
                onPermissionsAcquired // we do nothing when failed
        );
    }

    /**
     * Asks for a fresh account token with the token-expired message. Cancel, failure, a null user
     * id, a missing adviser record or an isBA error all go to the launcher. Otherwise userInfo is
     * reloaded and onLoggedIn, which may be null, runs on the main thread. Callers pass themselves
     * as onLoggedIn so they rerun with userInfo set.
     */
    public final void checkLogin(Runnable onLoggedIn) {
        AccountManager.requestAccountToken(this, ResourceUtils.getString(R.string.bc_dialog_message_token_expired), new AccountManager.LoginCallback() {
            @Override
            public void onCancel() {
                goToLauncher();
            }

            @Override
            public void onFail() {
                goToLauncher();
            }

            @Override
            public void onSuccess(String mode) {
                Long baId = AccountManager.getUserId();
                if (baId == null) {
                    goToLauncher();
                    return;
                }
                DoNetworkBA.isBA(baId)
                        .toSingle()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                result -> onBaChecked(onLoggedIn, result),
                                throwable -> onBaCheckError(throwable)
                        );
            }

            private void onBaChecked(Runnable onLoggedIn, DoNetworkBA.Result<DoNetworkBA.IsBAResult> result) throws Exception {
                if (result == null || result.getResult() == null) {
                    goToLauncher();
                    return;
                }
                userInfo = AccountManager.getUserInfo();
                if (onLoggedIn != null) {
                    onLoggedIn.run();
                }
            }

            private void onBaCheckError(Throwable e) throws Exception {
                DoNetworkManager.getInstance().logError(TAG, "Error when call isBA at checkLoginAtBAChatMenu: " + e);
                goToLauncher();
            }
        });
    }

    /**
     * Polls for waiting clients on its own HandlerThread. Message 1 starts one poll, and each
     * result schedules the next one; scheduleMessage refuses duplicates, so only one poll is
     * queued at a time. Results are handled on the main thread.
     */
    public class CallPollingTask {
        /**
         * Written on the io scheduler and read from other threads, which is why it is volatile.
         */
        private volatile DoNetworkBA.Result<DoNetworkBA.IsBAResult> cachedBaResult;
        // isBA request for the current account; the first successful result is kept for later polls.
        public final io.reactivex.Single<DoNetworkBA.Result<DoNetworkBA.IsBAResult>> baResultSingle = io.reactivex.Single
                .defer(() -> cachedBaResult != null ? io.reactivex.Single.just(cachedBaResult) : io.reactivex.Single
                .fromCallable(AccountManager::getUserInfo)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(info -> DoNetworkBA.isBA(info.id)
                        .toSingle())
                .doOnSuccess(result -> cachedBaResult = result));

        /**
         * Started in the constructor before the Handler is built on its Looper, because getLooper
         * needs a running thread.
         */
        public final HandlerThread workerThread = new HandlerThread("TryReceiveCallPollingTask_worker");
        public final Handler handler;
        public volatile boolean paused;

        public CallPollingTask() {
            workerThread.start();
            handler = new Handler(workerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Any other message code is ignored.
                    if (msg.what != 1) {
                        return;
                    }
                    // A new state for each poll carries the adviser record and the chosen client
                    // from one stage to the next.
                    PollingState state = new PollingState();
                    baResultSingle
                            .flatMap(result -> {
                                // Throwing here sends the poll to onReceiveCallError, which
                                // retries after 3000 ms.
                                if (result.getResult() == null) {
                                    throw new RuntimeException("result == null");
                                }
                                state.setBaResult(result.getResult());
                                return DoNetworkCall.isClientExist("", result.getResult().getBrandIds(), 10001)
                                        .toSingle();
                            })
                            .map(result -> {
                                if (result == null) {
                                    throw new RuntimeException("result == null");
                                }

                                // The server's polling interval, in seconds; it is multiplied by
                                // 1000 when the next poll is scheduled.
                                state.setDelay(result.getPollingInterval());
                                if (CollectionUtils.isEmpty(result.getClients())) {
                                    return state;
                                }
                                for (DoNetworkCall.Client client : result.getClients()) {
                                    // Takes the first client that has waited at most 20000 ms and
                                    // is not the call that just ended. For example, clients with
                                    // waits of 25000 and 8000 pick the second.
                                    if (client.getWaitingTime() <= 20000L && !Objects.equals(client.getCallId(), BAChatMenuActivity.getLastCallId())) {
                                        state.setClient(client);
                                        break;
                                    }
                                }
                                return state;
                            })
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(
                                    this::onReceiveCallSuccess,
                                    this::onReceiveCallError
                            );
                }

                // A poll that finishes after pause is dropped without rescheduling. If a meeting
                // cannot be entered, or no client was chosen, the next poll waits the server
                // interval times 1000 ms, or 3000 ms when the interval is 0; an interval of 5
                // gives 5000 ms. A chosen client with no user triggers login. Otherwise
                // showMeeting is called and no next poll is scheduled here.
                private void onReceiveCallSuccess(PollingState state) throws Exception {
                    Log.verbose(TAG, "[TryReceiveCallPollingTask] tryReceiveCall success");
                    if (paused) {
                        return;
                    }
                    if (!VideoConsultationUtility.shouldEnterMeeting()) {
                        ToastHelper.show5("Already in meeting, ignored!");
                        scheduleMessage(1, state.getDelay() != 0 ? state.getDelay() * 1000 : 3000);
                    } else if (state.getClient() == null) {
                         if (state.getDelay() != 0) {
                            scheduleMessage(1, state.getDelay() * 1000);
                        } else {
                            scheduleMessage(1, 3000);
                        }
                    } else if (getUserInfo(BAChatMenuActivity.this) == null) {
                        requestLogin(BAChatMenuActivity.this, null);
                    } else {
                        showMeeting(state);
                    }
                }

                // Error 602 takes the adviser offline, and that success pauses polling. Any other
                // error retries in 3000 ms, which scheduleMessage skips while paused.
                private void onReceiveCallError(Throwable e) throws Exception {
                    Log.verbose(TAG, "[TryReceiveCallPollingTask] tryReceiveCall error: " + e);
                    if (e instanceof PromisedTask.TaskError
                            && ((PromisedTask.TaskError) e).errorCode
                            == 602) {
                        goOffline(new OfflineCallback());
                    } else {
                        scheduleMessage(1, 3000);
                    }
                }
            };
        }

        /**
         * Pauses first so that no queued poll runs, then quits the worker thread with quitSafely.
         */
        public void destroy() {
            Log.debug(TAG, "[TryReceiveCallPollingTask] destroy");
            pause();
            workerThread.quitSafely();
        }

        @Override
        public void finalize() throws Throwable {
            try {
                destroy();
            } finally {
                super.finalize();
            }
        }

        public void pause() {
            Log.debug(TAG, "[TryReceiveCallPollingTask] pause");
            paused = true;
            handler.removeCallbacksAndMessages(null);
        }

        public void resume() {
            Log.debug(TAG, "[TryReceiveCallPollingTask] resume");
            paused = false;
            scheduleMessage(1, 10);
        }

        /**
         * Does nothing while paused or when a message with the same code is already queued, which
         * keeps at most one pending poll.
         */
        public final void scheduleMessage(int msg, int delayMs) {
            if (handler.hasMessages(msg) || this.paused) {
                return;
            }
            handler.sendMessageDelayed(handler.obtainMessage(msg), delayMs);
        }

        /**
         * Builds the adviser-side meeting from the logged-in user and the chosen client. Brand ids
         * are comma-joined, so 12 and 34 become "12,34". The caller checks that userInfo is
         * non-null first.
         */
        public final void showMeeting(PollingState state) {
            MeetingInfo meetingInfo = new MeetingInfo.Builder()
                    .setAccountId(getUserInfo(BAChatMenuActivity.this).id)
                    .setAccountToken(AccountManager.getAccountToken())
                    .setDisplayName(getUserInfo(BAChatMenuActivity.this).displayName)
                    .setCallId(state.getClient().getCallId())
                    .setJoinToken(state.getClient().getJoinToken())
                    .setConsultId(String.valueOf(state.getClient().getConsultId()))
                    .setCallType(1)
                    .setBrandIds(android.text.TextUtils.join(",", state.getBaResult().getBrandIds()))
                    .setIsBA(true)
                    .build();
            VideoConsultationUtility.enterMeeting(BAChatMenuActivity.this, meetingInfo, true);
        }
    }

    /**
     * Per-poll holder passed between the Rx stages. client stays null when no suitable waiting
     * client was found, and delay is the server interval in seconds.
     */
    public static class PollingState {
        public DoNetworkCall.Client client;
        public int delay;
        public DoNetworkBA.IsBAResult baResult;

        public DoNetworkCall.Client getClient() {
            return client;
        }

        public DoNetworkBA.IsBAResult getBaResult() {
            return baResult;
        }

        public int getDelay() {
            return delay;
        }

        public void setClient(DoNetworkCall.Client client) {
            this.client = client;
        }

        public void setBaResult(DoNetworkBA.IsBAResult baResult) {
            this.baResult = baResult;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

    }

    /**
     * Handles the result of goOnline: success marks the adviser active, resumes polling and shows
     * online. Errors are handled on the UI thread. No network shows a dialog, 420 asks for login,
     * 702 marks the adviser inactive and rechecks service hours, 604 shows the quota dialog, and
     * anything else shows the connection dialog.
     */
    public class OnlineCallback {
        public void onOnlineSuccess(DoNetworkBA.OnlineResult result) {
            baActive = true;
            pollingTask.resume();
            applyOnlineStatus(true);
        }

        public void onOnlineError(int errorCode) {
            Globals.runOnUiThread(() -> handleErrorCode(errorCode));
        }

        private void handleErrorCode(int errorCode) {
            if (!YMKNetworkAPI.isNetworkAvailable()) {
                VideoConsultationUtility.showNetworkUnavailableDialog(BAChatMenuActivity.this);
                return;
            }

            if (errorCode == 420) {
                requestLogin(BAChatMenuActivity.this, null);
                return;
            }

            if (errorCode == 702) {
                baActive = false;
                checkBaStatus();
            } else if (errorCode == 604) {
                VideoConsultationUtility.showBaQuotaExceededDialog(BAChatMenuActivity.this);
            } else {
                VideoConsultationUtility.showCheckConnectionDialog(BAChatMenuActivity.this);
            }
        }

    }

    /**
     * Handles goOffline: success pauses polling and shows offline. Errors go to the UI thread and
     * are handled like OnlineCallback's, except that 702 and 604 get no special case.
     */
    public class OfflineCallback implements StatusCallback {
        @Override
        public void onSuccess() {
            pollingTask.pause();
            applyOnlineStatus(false);
        }

        @Override
        public void onError(int errorCode) {
            Globals.runOnUiThread(() -> handleErrorCode(errorCode));
        }

        private void handleErrorCode(int errorCode) {
            if (!YMKNetworkAPI.isNetworkAvailable()) {
                VideoConsultationUtility.showNetworkUnavailableDialog(BAChatMenuActivity.this);
                return;
            }

            if (errorCode == 420) {
                requestLogin(BAChatMenuActivity.this, null);
                return;
            }

            VideoConsultationUtility.showCheckConnectionDialog(BAChatMenuActivity.this);
        }
    }

    /**
     * Result hook for goOffline; OfflineCallback is its only implementation here.
     */
    public interface StatusCallback {
        void onError(int errorCode);

        void onSuccess();
    }

    /**
     * Ends the end-consult path. ReceiveCallCallback clears pendingIntent and reruns
     * updateOnlineStatusUI after either success or error.
     */
    public final void goOnlineWithCallbacks() {
        goOnline(new ReceiveCallCallback(this));
    }

    /**
     * The static accessors below only read, write or forward to this activity's members, and the
     * setters return the value they store. ReceiveCallCallback and several callbacks above go
     * through them.
     */
    public static Intent setPendingIntent(BAChatMenuActivity activity, Intent intent) {
        activity.pendingIntent = intent;
        return intent;
    }

    public static void refreshOnlineStatus(BAChatMenuActivity activity) {
        activity.updateOnlineStatusUI();
    }

    public static CallPollingTask getPollingTask(BAChatMenuActivity activity) {
        return activity.pollingTask;
    }

    public static void showOnlineStatus(BAChatMenuActivity activity, boolean online) {
        activity.applyOnlineStatus(online);
    }

    public static boolean isBaActive(BAChatMenuActivity activity) {
        return activity.baActive;
    }

    public static boolean setBaActive(BAChatMenuActivity activity, boolean active) {
        activity.baActive = active;
        return active;
    }

    public static void recheckBaStatus(BAChatMenuActivity activity) {
        activity.checkBaStatus();
    }

    public static void exitToLauncher(BAChatMenuActivity activity) {
        activity.goToLauncher();
    }

    public static CharSequence getOutOfServiceText(BAChatMenuActivity activity, CharSequence serviceHour) {
        return activity.buildOutOfServiceText(serviceHour);
    }

    public static TextView getHintView(BAChatMenuActivity activity) {
        return activity.hintView;
    }

    public static void runWithPermission(BAChatMenuActivity activity, Runnable runnable) {
        activity.requestVideoConsultationPermission(runnable);
    }

    public static void handleIntent(BAChatMenuActivity activity, Intent intent) {
        activity.handleNewIntent(intent);
    }

    public static TextView getCustomerListButton(BAChatMenuActivity activity) {
        return activity.customerListButton;
    }

    public static boolean isOnlineState(BAChatMenuActivity activity) {
        return activity.isOnline;
    }

    public static io.reactivex.disposables.Disposable getPollingSubscription(BAChatMenuActivity activity) {
        return activity.pollingSubscription;
    }

    public static void startGoOnline(BAChatMenuActivity activity, OnlineCallback callback) {
        activity.goOnline(callback);
    }

    public static long getTimeOffset(BAChatMenuActivity activity) {
        return activity.timeOffset;
    }

    public static long setTimeOffset(BAChatMenuActivity activity, long offset) {
        activity.timeOffset = offset;
        return offset;
    }

    public static TextView getHostNameView(BAChatMenuActivity activity) {
        return activity.hostNameView;
    }

    public static void updateRating(BAChatMenuActivity activity, DoNetworkBA.Result result) {
        activity.showRating(result);
    }

    public static Session.SessionHolder getBusySession(BAChatMenuActivity activity) {
        return activity.busySession;
    }

    public static void startGoOffline(BAChatMenuActivity activity, StatusCallback callback) {
        activity.goOffline(callback);
    }

    public static UserInfo getUserInfo(BAChatMenuActivity activity) {
        return activity.userInfo;
    }

    public static UserInfo setUserInfo(BAChatMenuActivity activity, UserInfo info) {
        activity.userInfo = info;
        return info;
    }

    public static void requestLogin(BAChatMenuActivity activity, Runnable runnable) {
        activity.checkLogin(runnable);
    }

    /**
     * Read by the polling worker when it chooses a client.
     */
    public static String getLastCallId() {
        return lastCallId;
    }
}
