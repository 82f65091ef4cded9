/*
 * Decides whether a one-to-one video call to a brand or to one named BA can start, and starts it.
 * onCreate fetches server settings first and stops on a required update or an underage logged-in
 * user; otherwise readIntentExtras fills the shared fields and shows either the call dialog or a
 * nobody-online message. Pressing call runs login if needed, then consent and camera permissions,
 * then a coin-balance check, then a brand-info fetch and a call-id request before the meeting
 * opens. The cancel, dismiss and outside-tap handlers close the screen through
 * finishWithAnimation.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.appinfo.PfCommons;
import app.ui.ToastHelper;
import app.util.BooleanUtils;
import app.util.ResourceUtils;
import analytics.RegisterEvent;
import consent.BipaConsentManager;
import rx.ErrorConsumers;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneCallingEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHint;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.model.MeetingInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.BrandCallDialog;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.BipaDialogBridge;
import com.torletro.beautycircle.utility.BipaDialogCallback;
import com.torletro.beautycircle.utility.doserver.DoNetworkBrand;
import com.torletro.beautycircle.utility.doserver.DoNetworkCall;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import w.dialogs.AlertDialog;

import java.util.Date;

public class VideoConsultationCallFromBCActivity extends BaseFragmentActivity {

    /**
     * Kept as the raw extra string and parsed with Integer.valueOf in readIntentExtras,
     * showCallDialog and onCallButtonClick, so a non-numeric value throws at each of those points.
     */
    public String feePerMin;
    public String brandId, baId, brandName, brandAvatar, brandServiceHour;
    public String previousPage;
    /**
     * Chosen in readIntentExtras; it is a format string whose first placeholder receives brandName
     * in showNoOnlineDialog.
     */
    @StringRes
    public int messageRes;
    public BrandCallDialog.CallFromWhere callFromWhere;
    public BrandCallDialog callDialog;
    /**
     * Both come from the server settings in onCreate; if those settings are absent minAge stays 0,
     * so the age checks pass for any non-negative age.
     */
    public String minVersion;
    public int minAge;
    /**
     * True in the test free mode or when the fee is zero; it skips the balance check and is passed
     * on to MeetingInfo.
     */
    public boolean freeCall;

    /**
     * Adds regular credit and time-limited coins, returning 0 with no logged-in user or no credit
     * record; for example credit 30 and timeLimitCoin 12 give 42.
     */
    public static long getTotalCoin() {
        long totalCoin = 0;
        UserInfo userInfo = AccountManager.getUserInfo();
        if (userInfo != null && userInfo.credit != null) {
            totalCoin = BooleanUtils.toLong(userInfo.credit.credit) + BooleanUtils.toLong(userInfo.credit.timeLimitCoin);
        }
        return totalCoin;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transparent);
        // Tapping the transparent area around the dialogs closes the activity.
        final View itemOutside = findViewById(R.id.itemOutside);
        if (itemOutside != null) {
            itemOutside.setOnClickListener(this::onOutsideClick);
        }

        // No dialog appears until the settings fetch resolves; readIntentExtras runs when the
        // result is null or lacks settings, and when the version and age checks pass.
        DoNetworkManager.fetch().done(new PromisedTask.ResultTask<DoNetworkManager>() {
            @Override
            public void onResult(DoNetworkManager param) {
                if (param != null) {
                    // If any part of the settings chain is missing, the version and age checks are
                    // skipped entirely.
                    if (param.response != null && param.response.misc != null && param.response.misc.appVer != null) {
                        minVersion = param.response.misc.appVer.minimum;
                        minAge = param.response.misc.minAge;
                        if (VideoConsultationUtility.isNewerThanAppVersion(minVersion)) {
                            VideoConsultationUtility.showUpdateRequiredDialog(VideoConsultationCallFromBCActivity.this, this::onUpdateRequiredDismissed);
                            return;
                        } else if (AccountManager.getUserInfo() != null) {
                            int age = AccountManager.getAge(new Date());
                            if (age < minAge) {
                                VideoConsultationUtility.showMessageDialog(VideoConsultationCallFromBCActivity.this, String.format(getString(R.string.min_age_prompt), minAge), this::onMinAgeDismissed);
                                return;
                            }
                        }
                    }
                }
                readIntentExtras();
            }

            private void onUpdateRequiredDismissed(DialogInterface dialog, int which) {
                finishWithAnimation();
            }

            private void onMinAgeDismissed(DialogInterface dialog, int which) {
                finishWithAnimation();
            }
        });
    }

    /**
     * With no extras nothing is shown, leaving just the transparent view, which closes on an
     * outside tap.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            brandId = bundle.getString("BrandId", "");
            String brandServerId = bundle.getString("BrandServerId", "");
            String brandActiveBA = bundle.getString("BrandActiveBA", "0");
            brandServiceHour = bundle.getString("BrandServiceHour", "");
            baId = bundle.getString("BAId", null);
            String baIsActive = bundle.getString("BAIsActive", "");

            feePerMin = bundle.getString("FeePerMin", "0");
            previousPage = bundle.getString("PreviousPage", "");

            // An empty or absent BAId means a call to any BA of the brand; otherwise the call
            // targets that BA, and the name and avatar keys switch to the BA ones.
            callFromWhere = TextUtils.isEmpty(baId) ? BrandCallDialog.CallFromWhere.BRAND : BrandCallDialog.CallFromWhere.BA;
            messageRes = TextUtils.isEmpty(baId) ? R.string.brand_ba_nobody_online : R.string.ba_is_not_online;

            brandName = bundle.getString(TextUtils.isEmpty(baId) ? "BrandName" : "BAName", "");
            brandAvatar = bundle.getString(TextUtils.isEmpty(baId) ? "BrandAvatar" : "BAAvatar", "");

            // For example FeePerMin "0" makes the call free even outside test mode.
            freeCall = (TestConfigHelper.getInstance().isVideoConsultationIsFreeMode() || Integer.valueOf(feePerMin) == 0);
            //check any online BA
            if (Integer.valueOf(brandActiveBA) > 0 || Boolean.valueOf(baIsActive)) {
                showCallDialog();
            } else {
                showNoOnlineDialog();
            }
        }
    }

    public final void showNoOnlineDialog() {
        // The service-hour line is appended after a blank line only when an hour string was
        // supplied, before the span is set.
        Spannable message = new SpannableString(String.format(getResources().getString(messageRes), brandName));
        if(!TextUtils.isEmpty(brandServiceHour))
            message = new SpannableString(message+"\n\n"+String.format(getResources().getString(R.string.service_hour), brandServiceHour));
        // String.format copies the text before the first placeholder unchanged, so the
        // placeholder's index in the raw string is where brandName begins in the message; with "%s
        // is offline" the pink span covers 0 to brandName.length().
        int startIndex = getResources().getString(messageRes).indexOf("%");
        message.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.call_panel_text_color_pink)),
                startIndex, startIndex + brandName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        new AlertDialog.StyledBuilder(this)
                .setNoTitle()
                .setMessage(message)
                .setPositiveButtonRes(R.string.dialog_Ok, this::onFinishDialogOk)
                .show10();
    }

    public final void showCallDialog() {
        // Stored so onCallButtonClick can dismiss it and requireLogin can dismiss or refresh it.
        callDialog = new BrandCallDialog.Builder(this, freeCall, brandName, callFromWhere)
                .setCoinPerMin(Integer.valueOf(feePerMin))
                .setPrimaryListener(this::onCallButtonClick)
                .setCancelable2(true)
                .setSecondaryListener(this::onCancelClick)
                .show();
    }

    private void onCallButtonClick(View view) {
        final int fee = Integer.valueOf(feePerMin);
        final UserInfo ui = AccountManager.getUserInfo();
        // A missing user, id 0 or empty display name counts as logged out; the call dialog stays
        // open so the user can press call again after logging in.
        if (ui == null || ui.id == 0 || TextUtils.isEmpty(ui.displayName)) {
            requireLogin();
            return;
        }
        callDialog.dismiss();
        // The same runnable is passed for grant and for denial, so the balance check runs
        // whichever way the permission request ends.
        checkPermissionsThen(() -> checkBalanceAndCall(fee, ui));
    }

    /**
     * The int parameter shadows the string field. Fewer coins than one minute's fee shows the
     * not-enough dialog; fewer than five whole minutes warns first. For example 42 coins at 10 per
     * minute gives 4, so the warning appears, while at 8 per minute it gives 5 and the call
     * proceeds.
     */
    private void checkBalanceAndCall(int feePerMin, UserInfo ui) {
        long totalCoin = getTotalCoin();
        if (feePerMin == 0 || freeCall) {
            fetchBrandAndCall(ui);
            return;
        }
        if (totalCoin < feePerMin) {
            VideoConsultationUtility.showNotEnoughCoinsDialog(this, this::onLowBalanceCancel, this::onLowBalanceDismiss);
        } else if (totalCoin / feePerMin < 5) {
            // The confirm handler only closes the screen; the other button closes it and still
            // places the call through finishThenCall.
            VideoConsultationUtility.showLowBalanceDialog(this, this::onLowBalanceConfirm, (dialog, which) -> finishThenCall(ui, dialog, which), totalCoin, feePerMin);
        } else {
            fetchBrandAndCall(ui);
        }
    }

    private void finishThenCall(UserInfo ui, DialogInterface dialog, int which) {
        finishWithAnimation();
        fetchBrandAndCall(ui);
    }

    /**
     * brandId is parsed as a long, so an empty or non-numeric id throws here and lands in the
     * catch; both failure paths call beginCall with null, which makes the trial flag false.
     */
    public final void fetchBrandAndCall(UserInfo ui) {
        try {
            addDisposable(DoNetworkBrand.getBrandInfo(Long.parseLong(brandId)).toSingle()
                    .map(DoNetworkBrand.Result::getResult)
                    .subscribe(
                            (DoNetworkBrand.BrandResult brandResult) -> beginCall(ui, brandResult),
                            (Throwable e) -> {
                                Log.errorThrowable("VideoConsultationCallFromBCActivity", "Fail to get Brand info, just begin call without brand info", e);
                                beginCall(ui, null);
                            }));
        } catch (Throwable e) {
            Log.errorThrowable("VideoConsultationCallFromBCActivity", "Fail to get Brand info, just begin call without brand info", e);
            beginCall(ui, null);
        }
    }

    public final void beginCall(final UserInfo ui, @Nullable final DoNetworkBrand.BrandResult brandResult) {
        // The call id is needed before MeetingInfo can be built; the result is handled on the main
        // thread because enterMeeting starts UI, and a failure is only logged, leaving this screen
        // as it is.
        addDisposable(DoNetworkCall.requestCallId().toSingle()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        (DoNetworkCall.GetCallIdResponse response) -> {
                            // Set on the static event field so the calling event records which
                            // page led here.
                            YMKOneToOneCallingEvent.previousPage = previousPage;
                            // A trial needs brand info, trial info and its isTrial flag all
                            // present and true.
                            boolean isTrialCall = brandResult != null && brandResult.getTrialInfo() != null && brandResult.getTrialInfo().isTrial();
                            MeetingInfo meetingInfo = new MeetingInfo.Builder()
                                    .setCallId(response.getCallId())
                                    .setIsBA(false)
                                    .setAccountId(ui.id)
                                    .setAccountToken(AccountManager.getAccountToken())
                                    .setDisplayName(ui.displayName)
                                    .setBrandIds(String.valueOf(brandId))
                                    .setCallType(0)
                                    .setAvatarName(brandName)
                                    .setAvatarUrl(brandAvatar)
                                    .setSpecificCalleeId(baId)
                                    .setFreeMode(freeCall)
                                    .setTrialFlag(isTrialCall)
                                    .build();
                            // Call type 0 and setIsBA(false) build the caller-side meeting; baId
                            // is the callee and may be null for a brand-wide call.
                            VideoConsultationUtility.enterMeeting(VideoConsultationCallFromBCActivity.this, meetingInfo, false);
                        },
                        ErrorConsumers.errorLogger));
    }

    public final void requireLogin() {
        // The source type is set before the login request so the register event carries it.
        RegisterEvent.setSourceType("1to1call");
        AccountManager.requestAccountToken(this, ResourceUtils.getString(R.string.login_to_call_ba), new AccountManager.LoginCallback() {
            @Override
            public void onSuccess(String s) {
                ToastHelper.show5("Get AccountToken Success");

                // minAge comes from onCreate; an underage user gets the call dialog closed and a
                // message whose button finishes, otherwise the dialog refreshes its coin display
                // for the new account.
                int age = AccountManager.getAge(new Date());
                if (age < minAge) {
                    callDialog.dismiss();
                    VideoConsultationUtility.showMessageDialog(VideoConsultationCallFromBCActivity.this, String.format(getString(R.string.min_age_prompt), minAge), this::onMinAgeConfirmed);
                } else {
                    callDialog.updateCoinInfo();
                }
            }

            private void onMinAgeConfirmed(DialogInterface dialog, int which) {
                finishWithAnimation();
            }

            // Failure and cancel only show a toast and leave the call dialog open.
            @Override
            public void onFail() {
                ToastHelper.show5("Get AccountToken Fail");
            }

            @Override
            public void onCancel() {
                ToastHelper.show5("Get AccountToken Cancel");
            }
        });
    }

    public final void checkPermissionsThen(Runnable runnable) {
        // Consent is shown only if needed; agreeing or skipping both request camera permissions,
        // while cancelling does nothing, leaving the call dialog dismissed and only the
        // transparent view showing.
        new BipaConsentManager().showConsentIfNeeded(this, new BipaDialogBridge(this, new BipaDialogCallback() {
            @Override
            public void onAgree() {
                requestCameraPermissions();
            }

            @Override
            public void onCancel() {
                //DoNothingWhenDeny
            }

            @Override
            public void onSkipped() {
                requestCameraPermissions();
            }

            public final void requestCameraPermissions() {
                // The runnable is supplied as both the granted and the failed action, so the next
                // step always follows.
                new PermissionHint().requestPrimaryPermissions(
                        VideoConsultationCallFromBCActivity.this,
                        PermissionHint.Type.VIDEO_CONSULTATION_DO_NOTHING_WHEN_FAILED,
                        VideoConsultationCameraCtrl.getCameraPermissions(),
                        VideoConsultationCameraCtrl.collectPermissions(),
                        runnable,
                        runnable);
            }
        }));
    }

    private void onLowBalanceCancel(DialogInterface dialog, int which) {
        finishWithAnimation();
    }

    private void onLowBalanceDismiss(DialogInterface dialog, int which) {
        finishWithAnimation();
    }

    private void onLowBalanceConfirm(DialogInterface dialog, int which) {
        finishWithAnimation();
    }

    private void onCancelClick(View view) {
        finishWithAnimation();
    }

    /**
     * Dismissing first and finishing 250 ms later lets the dialog close before the activity's
     * fade-out starts.
     */
    private void onFinishDialogOk(DialogInterface dialog, int which) {
        dialog.dismiss();

        PfCommons.postDelayed(() -> {
            finishWithAnimation();
        }, 250);
    }

    private void onOutsideClick(View view) {
        finishWithAnimation();
    }

    /**
     * Passing 0 gives no enter animation for the screen below, and this activity fades out
     * quickly.
     */
    public final void finishWithAnimation() {
        finish();
        overridePendingTransition(0, R.anim.fade_out_faster);
    }

}
