/*
 * Turns a redirect request into an intent for VideoConsultationRedirectActivity, and holds the
 * per-page logic that runs once that activity is open. buildRedirectIntent stores the page ordinal
 * in the "page" extra and lets the page copy its URI query parameters into extras through
 * applyUri. fromOrdinal maps such an ordinal back to a page, and go reads those same extras to
 * start the destination screen, usually finishing the redirect activity. checkConsultationSupport
 * validates server settings and stores minAge, which checkBAAndRedirect later reads when deciding
 * whether a non-advisor may continue.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.about.ProductInfo;

import app.appinfo.PfCommons;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneConsultationEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.model.MeetingInfo;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkBA;
import com.torletro.beautycircle.utility.doserver.DoNetworkBrand;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkMisc;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.PromisedTask;

import app.content.OneOnOnePreview;

import app.editflow.Session;

import intents.ActivityLauncher;

import app.share.CameraFeatureFlags;

import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.ResourceUtils;

import w.dialogs.AlertDialog;

import io.reactivex.Single;

import java.util.Date;

/**
 * Redirects to the 1:1 videocall (VC) pages.
 */
public final class RedirectUtils {
    /**
     * Each constant pairs applyUri, which copies URI query parameters into intent extras when the
     * intent is built, with go, which reads them back from the redirect activity's intent. Pages
     * travel as ordinals, so reordering or inserting constants changes which page an existing
     * ordinal selects.
     */
    public enum RedirectPage {
        /**
         * Fallback page returned by fromOrdinal for any unknown ordinal; go shows an error dialog
         * whose button opens the launcher.
         */
        UNDEFINE {
            @Override
            public void go(@NonNull final BaseFragmentActivity activity) {
                VideoConsultationUtility.showMessageDialog(activity,
                        PfCommons.getAppContext().getResources().getString(R.string.more_error) + "\n Try to go an undefine page.",
                        (dialog, which) -> goToLauncher(activity, dialog, which));
            }

            private void goToLauncher(Activity activity, DialogInterface dialog, int which) {
                ActivityLauncher.startLauncher(activity);
            }

            @Override
            public void applyUri(@NonNull final Intent intent,
                          @NonNull final Uri uri) {
                // do nothing
            }
        },
        TILE {
            @Override
            public void go(@NonNull final BaseFragmentActivity activity) {
                // TO_BA_PAGE is written by buildRedirectIntent from the request's
                // backTargetFinish. When it is true, source tracking is skipped, and the same flag
                // becomes useLauncherActivity for redirectToBA.
                final boolean tobaPage = activity.getIntent().getBooleanExtra("TO_BA_PAGE", false);

                if (!tobaPage) {
                    YMKOneToOneConsultationEvent.setSource(
                            activity.getIntent().getStringExtra("SourceType"),
                            activity.getIntent().getStringExtra("SourceId"));
                }

                // There are three branches. A signed-in user goes straight to the advisor check. A
                // signed-out user coming from the advisor page gets the opening tutorial. Any
                // other signed-out user triggers a brand lookup whose answer picks the next
                // screen.
                final Long userId = AccountManager.getUserId();
                if (userId != null) {
                    redirectToBA(activity, userId, tobaPage);
                } else if (tobaPage) {
                    ActivityLauncher.startOpeningTutorial(activity, true);
                    activity.finish();
                } else {
                    // The subscription is registered with the activity through addDisposable and
                    // observed on the main thread, because both callbacks show dialogs or start
                    // activities.
                    activity.addDisposable(DoNetworkBrand.listBrands(
                            AccountManager.getCountryCode(),
                            0L,
                            2)
                            .toSingle()
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(result -> checkBrandAccount(activity, result),
                                    error -> onBrandError(activity, error)));
                }
            }

            private void checkBrandAccount(@NonNull final BaseFragmentActivity activity,
                                                  @Nullable final DoNetworkBrand.ListBrandResult result) throws Exception {
                // A null or empty brand list is treated like a network failure; unlike
                // onBrandError, this branch leaves the activity open behind the dialog.
                if (result == null || CollectionUtils.isEmpty(result.getResults())) {
                    VideoConsultationUtility.showNetworkUnavailableDialog(activity);
                    return;
                }

                boolean hasBA = false;
                // The loop has no break, so every brand is visited; a single brand with an advisor
                // is enough to set hasBA.
                for (DoNetworkBrand.BrandResult brandResult : result.getResults()) {
                    DoNetworkBrand.ExtraInfo extraInfo = brandResult.getExtraInfo();
                    if (extraInfo != null && extraInfo.hasBA()) {
                        hasBA = true;
                    }
                }

                // The tutorial is shown only when some brand has an advisor and there is no
                // signed-in user info; otherwise the user page opens. The activity finishes in
                // both cases.
                if (hasBA && AccountManager.getUserInfo() == null) {
                    ActivityLauncher.startOpeningTutorial(activity, false);
                } else {
                    final Intent intent = new Intent().setComponent(VideoConsultationComponents.userActivityComponent);
                    activity.startActivity(intent);
                }

                activity.finish();
            }

            private void onBrandError(@NonNull final BaseFragmentActivity activity,
                                             @NonNull Throwable error) throws Exception {
                // Network errors show the dialog and finish the activity at once.
                VideoConsultationUtility.showNetworkUnavailableDialog(activity);
                activity.finish();
            }

            @Override
            public void applyUri(@NonNull final Intent intent,
                          @NonNull final Uri uri) {
                // Copies SourceType and SourceId from the query into extras of the same names,
                // which go passes to YMKOneToOneConsultationEvent.setSource.
                String sourceId = uri.getQueryParameter("SourceType");
                String time = uri.getQueryParameter("SourceId");

                intent.putExtra("SourceType", sourceId);
                intent.putExtra("SourceId", time);
            }
        },
        INCOMING_CALL {
            public void go(@NonNull final BaseFragmentActivity activity) {
                // Without signed-in user info there is no account to join the call with, so the
                // activity just closes.
                UserInfo userInfo = AccountManager.getUserInfo();
                if (userInfo == null) {
                    activity.finish();
                    return;
                }
                VideoConsultationUtility.Logger2.logInfo(TAG, "[LIFECYCLE]INCOMING_CALL.go()");
                // The push URI saved by applyUri is parsed again here. Its event_id, join_token,
                // consult_id and caller_name supply the meeting's call id, join token, consult id
                // and caller name.
                Uri uri = Uri.parse(activity.getIntent().getStringExtra("INCOMING_URI_FROM_PUSH"));
                final String eventid = uri.getQueryParameter("event_id");
                final String jointoken = uri.getQueryParameter("join_token");
                final String consultid = uri.getQueryParameter("consult_id");
                final String fromname = uri.getQueryParameter("caller_name");
                final long accountId = userInfo.id;
                final String displayName = userInfo.displayName;


                // The builder is filled with the account fields now and completed inside the zip
                // combiner. build() is called only in the success handler, after the advisor
                // fields have been set.
                MeetingInfo.Builder meetingInfoBuilder = new MeetingInfo.Builder()
                        .setAccountId(accountId)
                        .setAccountToken(AccountManager.getAccountToken())
                        .setDisplayName(displayName)
                        .setCallId(eventid)
                        .setJoinToken(jointoken)
                        .setConsultId(consultid)
                        .setCallerName(fromname)
                        .setCallType(1);

                Single<DoNetworkBA.Result<DoNetworkBA.IsBAResult>> isBaApiSingle = DoNetworkBA.isBA(userInfo.id, false).toSingle();
                Single<DoNetworkMisc.ServerTime> serverTimeApiSingle = DoNetworkMisc.getServerTime().toSingle();

                // Both requests run on the io scheduler, and the combiner runs only after both
                // succeed. A missing or inactive advisor result, or missing server time, throws
                // inside the combiner. Like any failed request, that reaches the error handler,
                // which only finishes the activity.
                Single.zip(isBaApiSingle, serverTimeApiSingle, (isBAResultResult, serverTime) -> {
                    if (isBAResultResult != null
                            && isBAResultResult.get() != null
                            && isBAResultResult.get().isActive()
                            && serverTime != null) {
                        final DoNetworkBrand.ExtraInfo extraInfo = isBAResultResult.get().getExtraInfo();
                        // Brand ids are comma-joined, so ids 3 and 7 become "3,7". The trial flag
                        // is true only when extra info exists and reports a trial.
                        meetingInfoBuilder
                                .setBrandIds(android.text.TextUtils.join(",", isBAResultResult.get().getBrandIds()))
                                .setIsBA(true)
                                .setTrialFlag(extraInfo != null && extraInfo.isTrial());
                        // Service hours are checked against the server's time rather than the
                        // device clock; the boolean becomes isInService below.
                        return VideoConsultationUtility.isServiceOpen(isBAResultResult.get().serviceHours, serverTime.getTime());
                    } else {
                        throw new RuntimeException("isBAResultResult == null || isBAResultResult.get() == null || " +
                                "!isBAResultResult.get().isActive() || " +
                                "serverTime == null");
                    }
                })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                isInService -> {
                                    VideoConsultationUtility.Logger2.logInfo(TAG, "[LIFECYCLE]INCOMING_CALL.go() success");
                                    VideoConsultationUtility.Logger2.logError(TAG, "isPreviewMode: "+VideoConsultationUtility.getCurrentInstance().isPreviewMode());
                                    // The meeting is entered only inside service hours and when
                                    // VideoConsultationUtility allows it; the redirect activity
                                    // finishes either way.
                                    if (isInService && VideoConsultationUtility.shouldEnterMeeting()) {
                                        VideoConsultationUtility.enterMeeting(activity, meetingInfoBuilder.build(), true);
                                    }
                                    activity.finish();
                                },
                                error -> {
                                    VideoConsultationUtility.Logger2.logWarning(TAG, "INCOMING_CALL.go() error" + error);

                                    activity.finish();
                                }
                        );
            }

            @Override
            public void applyUri(@NonNull final Intent intent, @NonNull final Uri uri) {
                // The whole URI is kept as one string and go re-parses it, so no individual
                // parameters are extracted here.
                intent.putExtra("INCOMING_URI_FROM_PUSH", uri.toString());
            }
        },
        CALL_FROM_BC_BRAND {
            @Override
            public void go(@NonNull final BaseFragmentActivity activity) {
                // Every extra of the redirect intent, including those applyUri copied from the
                // URI, is forwarded to the brand call screen.
                final Intent intent = new Intent()
                        .setComponent(VideoConsultationComponents.callFromBcComponent)
                        .putExtras(activity.getIntent());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.fade_in_faster, 0);
                activity.finish();
            }

            @Override
            public void applyUri(@NonNull final Intent intent,
                          @NonNull final Uri uri) {
                // A query parameter that is absent yields null, which is still put under its key.
                intent.putExtra("BrandId", uri.getQueryParameter("BrandId"));
                intent.putExtra("BrandName", uri.getQueryParameter("BrandName"));
                intent.putExtra("BrandServerId", uri.getQueryParameter("BrandServerId"));
                intent.putExtra("BrandAvatar", uri.getQueryParameter("BrandAvatar"));
                intent.putExtra("BrandActiveBA", uri.getQueryParameter("BrandActiveBA"));
                intent.putExtra("BrandServiceHour", uri.getQueryParameter("BrandServiceHour"));
                intent.putExtra("FeePerMin", uri.getQueryParameter("FeePerMin"));
                intent.putExtra("PreviousPage", uri.getQueryParameter("PreviousPage"));
            }
        },
        CALL_FROM_BC_BA {
            @Override
            public void go(@NonNull final BaseFragmentActivity activity) {
                // Reads back exactly the extras that this constant's applyUri wrote.
                ActivityLauncher.startBeautyAdvisor(
                        activity,
                        activity.getIntent().getStringExtra("BAId"),
                        activity.getIntent().getStringExtra("BAName"),
                        activity.getIntent().getStringExtra("BrandId"),
                        activity.getIntent().getStringExtra("BAAvatar"),
                        activity.getIntent().getStringExtra("BAIsActive"),
                        activity.getIntent().getStringExtra("FeePerMin"),
                        activity.getIntent().getStringExtra("PreviousPage"));
                activity.finish();
            }

            @Override
            public void applyUri(@NonNull final Intent intent,
                          @NonNull final Uri uri) {
                intent.putExtra("BAId", uri.getQueryParameter("BAId"));
                intent.putExtra("BAName", uri.getQueryParameter("BAName"));
                intent.putExtra("BrandId", uri.getQueryParameter("BrandId"));
                intent.putExtra("BAAvatar", uri.getQueryParameter("BAAvatar"));
                intent.putExtra("BAIsActive", uri.getQueryParameter("BAIsActive"));
                intent.putExtra("FeePerMin", uri.getQueryParameter("FeePerMin"));
                intent.putExtra("PreviousPage", uri.getQueryParameter("PreviousPage"));
            }
        },
        CALLING_HISTORY {
            @Override
            public void go(@NonNull final BaseFragmentActivity activity) {
                final Intent intent = new Intent()
                        .setComponent(VideoConsultationComponents.callingHistoryComponent)
                        .putExtras(activity.getIntent());
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void applyUri(@NonNull final Intent intent, @NonNull final Uri uri) {
                // setFlags replaces the flags buildRedirectIntent already set from the request, so
                // this page always ends up with FLAG_ACTIVITY_CLEAR_TOP alone. The values are
                // added through putStringIfNotEmpty rather than putExtra.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityLauncher.putStringIfNotEmpty(intent, "BackActivity", uri.getQueryParameter("BackActivity"));
                ActivityLauncher.putStringIfNotEmpty(intent, "BAInfo", uri.getQueryParameter("BAInfo"));
                ActivityLauncher.putStringIfNotEmpty(intent, "CustomerInfo", uri.getQueryParameter("CustomerInfo"));
            }
        },
        PREVIEW {
            private final String KEY_ID = "Id";
            @Override
            public void go(@NonNull final BaseFragmentActivity activity) {
                // Without an Id, the generic preview opens and this activity is not finished here.
                // With an Id, LauncherActivity is stored as the back target before the meeting
                // preview starts, and the activity finishes.
                final String ref = activity.getIntent().getStringExtra(KEY_ID);
                if (TextUtils.isEmpty(ref)) {
                    OneOnOnePreview.startPreview(activity);
                } else {
                    activity.getIntent().putExtra(
                            PfCommons.getAppContext().getResources().getString(R.string.BACK_TARGET_INTENT),
                            LauncherActivity.class);
                    OneOnOnePreview.startMeetingPreview(activity, ref);
                    activity.finish();
                }
            }

            @Override
            public void applyUri(@NonNull final Intent intent, @NonNull final Uri uri) {
                // The Id parameter is copied under the same KEY_ID that go reads.
                intent.putExtra(KEY_ID, uri.getQueryParameter(KEY_ID));
            }
        }
        ;

        /**
         * A linear scan over values(). Any ordinal without a constant, such as -1 or 99, yields
         * UNDEFINE instead of throwing, while 4 returns CALL_FROM_BC_BA.
         */
        public static RedirectPage fromOrdinal(int ordinal) {
            for (RedirectPage page : RedirectPage.values()) {
                if (page.ordinal() == ordinal) {
                    return page;
                }
            }
            return UNDEFINE;
        }

        RedirectPage() {
        }

        /**
         * Starts this page's destination using the extras that applyUri stored in the redirect
         * activity's intent.
         */
        public abstract void go(@NonNull final BaseFragmentActivity activity);

        /**
         * Called by buildRedirectIntent with the request's URI, after the common extras and flags
         * are set.
         */
        public abstract void applyUri(@NonNull final Intent intent, @NonNull final Uri uri);
    }

    /**
     * Immutable snapshot of a RedirectRequestBuilder, consumed by buildRedirectIntent.
     */
    public static class RedirectRequest {
        public static class RedirectRequestBuilder {
            public final Uri uri;
            public final RedirectPage page;
            /**
             * Used only for TILE, where buildRedirectIntent writes it as TO_BA_PAGE. The
             * BACK_TARGET_FINISH extra comes from the URI instead.
             */
            public boolean backTargetFinish;
            /**
             * Starts at FLAG_ACTIVITY_CLEAR_TOP, and addIntentFlags ORs more flags on. Adding
             * FLAG_ACTIVITY_NEW_TASK gives CLEAR_TOP | NEW_TASK; the builder cannot remove the
             * default.
             */
            public int intentFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP;

            public RedirectRequestBuilder(Uri uri, RedirectPage page) {
                this.uri = uri;
                this.page = page;
            }

            public RedirectRequest build() {
                return new RedirectRequest(this);
            }

            public RedirectRequestBuilder addIntentFlags(int flags) {
                this.intentFlags |= flags;
                return this;
            }

            public RedirectRequestBuilder setBackTargetFinish(boolean backTargetFinish) {
                this.backTargetFinish = backTargetFinish;
                return this;
            }
        }

        public final Uri uri;
        public final RedirectPage page;
        public final boolean backTargetFinish;
        public final int intentFlags;

        public RedirectRequest(RedirectRequestBuilder builder) {
            uri = builder.uri;
            page = builder.page;
            backTargetFinish = builder.backTargetFinish;
            intentFlags = builder.intentFlags;
        }
    }

    private static final String TAG = "RedirectUtils";

    /**
     * Shared across the process and stays 0 until checkConsultationSupport succeeds. With 0, the
     * age check in checkBAAndRedirect rejects only negative ages.
     */
    public static int minAge;

    public static void showUnsupportedDialog(final Activity activity) {
        // The dialog is shown only while the activity is alive; otherwise nothing happens.
        if (HangupListeners.activityAlive(activity).isValid()) {
            new AlertDialog.StyledBuilder(activity)
                    .setNoTitle()
                    .setMessageRes(R.string.not_support_video_consultation)
                    .setOnDismissListener(dialog -> finishActivity(activity, dialog))
                    .setPositiveButtonRes(R.string.dialog_Ok, (dialog, which) -> dismissAndExit(activity, dialog, which))
                    .show10();
        }
    }

    public static void finishActivity(Activity activity, DialogInterface dialog) {
        activity.finish();
    }

    /**
     * When the activity's intent carries BACK_TARGET_FINISH, only the activity closes; otherwise
     * the launcher is started.
     */
    public static void dismissAndExit(Activity activity, DialogInterface dialog, int which) {
        dialog.dismiss();

        final Intent intent = activity.getIntent();
        if (intent != null && intent.getBooleanExtra(ResourceUtils.getString(R.string.BACK_TARGET_FINISH), false)) {
            activity.finish();
        } else {
            ActivityLauncher.startLauncher(activity);
        }
    }

    public static void start(Context context, RedirectRequest request) {
        context.startActivity(buildRedirectIntent(context, request));
    }

    public static Intent buildRedirectIntent(Context context, RedirectRequest request) {
        // BACK_TARGET_FINISH comes from the URI query and is false when the URI is null or lacks
        // it. The request's own backTargetFinish field is used only for TILE below.
        boolean backTargetFinish = request.uri != null && request.uri.getBooleanQueryParameter(ResourceUtils.getString(R.string.BACK_TARGET_FINISH), false);

        // The page is stored as its ordinal; fromOrdinal turns it back into a constant.
        Intent intent =
                new Intent(context, VideoConsultationRedirectActivity.class)
                        .setFlags(request.intentFlags)
                        .putExtra(ResourceUtils.getString(R.string.BACK_TARGET_FINISH), backTargetFinish)
                        .putExtra("page", request.page.ordinal());

        if (request.page == RedirectPage.TILE) {
            intent.putExtra("TO_BA_PAGE", request.backTargetFinish);
        }

        // Runs last, so the page can add its own extras and, for CALLING_HISTORY, override the
        // flags set above.
        request.page.applyUri(intent, request.uri);

        return intent;
    }

    /**
     * Completes with the fetched settings, or fails in one of three ways. It fails with
     * IllegalStateException when consultation is disabled or settings are incomplete, with
     * VersionNotSupportException when the app is older than the required minimum, or with the
     * fetch's TaskError.
     */
    public static ListenableFuture<DoNetworkManager> checkConsultationSupport() {
        SettableFuture<DoNetworkManager> future = SettableFuture.create();
        DoNetworkManager.fetch().chainTo(new PromisedTask.ResultTask<DoNetworkManager>() {
            @Override
            public void onResult(DoNetworkManager result) {
                // isSupported is checked first because it guarantees that
                // response.misc.appVer.minimum is non-null and non-empty before the version
                // comparison reads it.
                if (!isSupported(result)) {
                    future.setException(new IllegalStateException("VC not supported"));
                } else if (VideoConsultationUtility.isNewerThanAppVersion(result.response.misc.appVer.minimum)) {
                    future.setException(new VersionNotSupportException("minimum version=" + result.response.misc.appVer.minimum + " current version=" + ProductInfo.getVersionName()));
                } else {
                    // minAge is stored before the future completes, so callers waiting on the
                    // future see the new value.
                    setMinAge(result.response.misc.minAge);
                    future.set(result);
                }
            }

            @Override
            public void onError(PromisedTask.TaskError error) {
                future.setException(error);
            }
        });
        return future;
    }

    public static int getMinAge() {
        return minAge;
    }

    /**
     * Returns the value it stored so callers can use it inline.
     */
    public static int setMinAge(int minAge) {
        RedirectUtils.minAge = minAge;
        return minAge;
    }

    public static boolean isSupported(DoNetworkManager result) {
        return isConsultationEnabled(result);
    }

    /**
     * Every link of result.response.misc.appVer must be non-null. The minimum version must also be
     * non-empty, consultation enabled by the server, and
     * CameraFeatureFlags.isGoogleStoreEligible() true; any failed check returns false.
     */
    public static boolean isConsultationEnabled(DoNetworkManager result) {
        return result != null
                && result.response != null
                && result.response.misc != null
                && result.response.misc.appVer != null
                && !TextUtils.isEmpty(result.response.misc.appVer.minimum)
                && result.response.enableConsult
                && CameraFeatureFlags.isGoogleStoreEligible()
                ;
    }

    public static void checkBAAndRedirect(final BaseFragmentActivity activity, final Long accountId, final boolean useLauncherActivity) {
        // The session is closed once per request. On a result, the finally block closes it,
        // including the early return for the age prompt. On error, it is closed after the
        // unsupported dialog is shown.
        final Session session = activity.createAction(0, 0);
        DoNetworkBA.isBA(accountId, true)
                .done(new PromisedTask.ResultTask<DoNetworkBA.Result<DoNetworkBA.IsBAResult>>() {
                    @Override
                    public void onResult(DoNetworkBA.Result<DoNetworkBA.IsBAResult> isBAResultResult) {
                        try {
                            // A null IsBAResult means the account is not an advisor, which is the
                            // only case subject to the age check.
                            DoNetworkBA.IsBAResult isBAResult = isBAResultResult.get();
                            if (isBAResult == null) {
                                int age = AccountManager.getAge(new Date());
                                // For example, with minAge 18 and an age of 16, the prompt shows
                                // 18 and its button restarts the launcher; the activity is not
                                // finished before then.
                                if (age < getMinAge()) {
                                    VideoConsultationUtility.showMessageDialog(activity, String.format(activity.getString(R.string.min_age_prompt), getMinAge()), (dialog, which) -> restartLauncher(activity, dialog, which));
                                    return;
                                }
                            }
                            final Intent intent;
                            // Advisors go to the chat menu. Other users go to the user page, or,
                            // when useLauncherActivity is true, to a fresh launcher task that
                            // clears the back stack.
                            if (isBAResult != null) {
                                intent = new Intent().setComponent(VideoConsultationComponents.chatMenuComponent);
                            } else {
                                if (!useLauncherActivity) {
                                    intent = new Intent().setComponent(VideoConsultationComponents.userActivityComponent);
                                } else {
                                    intent = new Intent(activity, LauncherActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                }
                            }
                            activity.startActivity(intent);
                            activity.finish();
                        } finally {
                            session.close();
                        }
                    }

                    @Override
                    public void onError(PromisedTask.TaskError error) {
                        DoNetworkManager.getLogger().onRemove(TAG, "[onError] isBA: " + error);

                        // The unsupported dialog is posted to the UI thread before it is shown.
                        PfCommons.runOnUiThread(() -> showUnsupportedThenClose(activity, session));
                    }

                    private void showUnsupportedThenClose(BaseFragmentActivity activity, Session session) {
                        RedirectUtils.showUnsupportedDialog(activity);
                        session.close();
                    }

                    // Starts the launcher as a new, cleared task and finishes this activity.
                    private void restartLauncher(BaseFragmentActivity activity, DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, LauncherActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                });
    }

    /**
     * Delegates unchanged to checkBAAndRedirect; TILE uses this entry point.
     */
    public static void redirectToBA(final BaseFragmentActivity activity, final Long accountId, final boolean useLauncherActivity) {
        checkBAAndRedirect(activity, accountId, useLauncherActivity);
    }

    /**
     * Thrown by checkConsultationSupport when the server's minimum version is newer than the
     * installed app; its message carries both versions.
     */
    public static class VersionNotSupportException extends Exception {
        public VersionNotSupportException(String s) {
            super(s);
        }
    }
}
