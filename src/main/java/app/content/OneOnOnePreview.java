/*
 * Starts a video consultation preview for the signed-in user. startPreview asks the server whether
 * the user is a BA, and on success it opens an agreement preview whose id is the returned value,
 * then finishes the current activity. A missing user or an empty result shows an error dialog that
 * leads back to the launcher. A network error also goes to the launcher. A session opened on the
 * activity spans the asynchronous request and is closed when the request ends.
 */
package app.content;

import android.app.Activity;
import android.content.DialogInterface;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.model.MeetingInfo;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkBA;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.PromisedTask;

import app.appinfo.PfCommons;

import intents.ActivityLauncher;

import app.editflow.Session;

import app.util.HangupListeners;

public class OneOnOnePreview {

    /**
     * Uses the same BA flag and call type as startMeetingPreview. The only difference is that the
     * id is passed as a preview id rather than a consult id.
     */
    public static void startAgreementPreview(Activity activity, String agreementId) {
        MeetingInfo meetingInfo = new MeetingInfo.Builder()
                .setIsBA(true)
                .setCallType(2)
                .setPreviewId(agreementId)
                .build();
        VideoConsultationUtility.startVideoConsultation(activity,
                                    meetingInfo,
                                    true);
    }

    /**
     * With no signed-in user, the error dialog is shown and no request is made. The session is
     * opened before the asynchronous call. onDone closes it in a finally block whatever the
     * outcome. onError closes it only inside the UI-thread block, and only after the activity is
     * found alive both before posting and when the block runs.
     */
    public static void startPreview(final BaseFragmentActivity fragmentActivity) {
        UserInfo ui = AccountManager.getUserInfo();
        if (ui == null) {
            showPreviewError(fragmentActivity);
            return;
        }

        final Session session = fragmentActivity.startSession();
        DoNetworkBA.isBA(ui.id, true)
                .then(new PromisedTask.ResultTask<DoNetworkBA.Result<DoNetworkBA.IsBAResult>>() {
                    @Override
                    public void onDone(DoNetworkBA.Result<DoNetworkBA.IsBAResult> isBAResult) {
                        try {
                            if (isBAResult != null && isBAResult.getResult() != null) {
                                // The result value is turned into a string and used as the
                                // agreement id. The activity finishes after the consultation has
                                // been started.
                                startAgreementPreview(fragmentActivity, String.valueOf(isBAResult.getResult().getValue()));
                                fragmentActivity.finish();
                            } else {
                                // Covers both a null response and a response without an inner
                                // result.
                                showPreviewError(fragmentActivity);
                            }
                        } finally {
                            session.close();
                        }
                    }

                    @Override
                    public void onError(PromisedTask.TaskError error) {
                        try {
                            // Logging sits in the try block so that the navigation in the finally
                            // block still runs if logging throws.
                            DoNetworkManager.getInstance().log("OneOnOnePreviewUtility", "[onError]isBA:" + error);
                        } finally {
                            if (HangupListeners.of(fragmentActivity).isAlive()) {
                                fragmentActivity.runOnUiThread(() -> {
                                    // Checked again on the UI thread, because the activity can die
                                    // between posting the block and the block running.
                                    if (HangupListeners.of(fragmentActivity).isAlive()) {
                                        session.close();
                                        ActivityLauncher.startLauncher(fragmentActivity);
                                        fragmentActivity.finish();
                                    }
                                });
                            }
                        }
                    }
                });
    }

    public static void startMeetingPreview(Activity activity, String meetingId) {
        MeetingInfo meetingInfo = new MeetingInfo.Builder()
                .setIsBA(true)
                .setCallType(2)
                .setConsultId(meetingId)
                .build();
        VideoConsultationUtility.startVideoConsultation(activity,
                                    meetingInfo,
                                    true);
    }

    /**
     * Every button click is handled the same way, whatever the dialog or which values: the
     * launcher is started and the current activity finishes.
     */
    public static void onErrorDialogClick(final BaseFragmentActivity fragmentActivity,
                         DialogInterface dialog,
                         int which) {
        ActivityLauncher.startLauncher(fragmentActivity);
        fragmentActivity.finish();
    }

    /**
     * The message text is read from the application context, not from the activity passed in.
     */
    public static void showPreviewError(final BaseFragmentActivity fragmentActivity) {
        VideoConsultationUtility.showErrorDialog(
                fragmentActivity,
                PfCommons.getAppContext().getString(R.string.enter_preview_mode_error_message),
                (dialog2, which) -> onErrorDialogClick(fragmentActivity,
                                                      dialog2,
                                                      which));
    }
}
