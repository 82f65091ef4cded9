/*
 * Starts the live-video screens: live rooms, replays, the program guide (EPG), coin and coupon
 * pages. LiveIntentBuilder and the deprecated openLiveRoom methods take a live's info, passed in
 * or fetched by fetchLiveInfo, and branch on its status: Started or Paused opens the audience
 * screen with the room info serialized into an intent extra, Ended opens the ended live's post,
 * and other statuses show a toast and open the EPG, as fetch failures do. ReplayIntentBuilder
 * replaces that branching with a launch of the replay screen.
 */
package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.LiveAudienceActivity;
import com.torletro.beautycircle.controller.activity.LiveCoinActivity;
import com.torletro.beautycircle.controller.activity.LiveCoinBalanceActivity;
import com.torletro.beautycircle.controller.activity.LiveCoinHistoryActivity;
import com.torletro.beautycircle.controller.activity.LiveCouponExchangeActivity;
import com.torletro.beautycircle.controller.activity.LiveEpgActivity;
import com.torletro.beautycircle.controller.activity.LiveMyCouponWalletActivity;
import com.torletro.beautycircle.controller.activity.LiveReplayActivity;
import com.torletro.beautycircle.controller.activity.LiveTestActivity;
import com.torletro.beautycircle.model.CompletePost;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.CacheRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.util.HangupListeners;
import app.util.ResourceUtils;
import app.futures.FutureCallbacks;
import app.ui.ToastHelper;
import app.resources.StringResources;
import analytics.LiveVideoEvent;
import com.torletro.beautycircle.utility.LimitedConvertDialog;
import liveconfig.LiveConfig;

import w.dialogs.AlertDialog;

import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.NetworkLive;
import ycl.daltarex.model.network.NetworkManager;
import ycl.daltarex.pages.live.LiveRoomInfo;

/**
 * Go to LiveXXXX Activity
 */
public final class LiveIntentUtils {

    /**
     * Shared by the UTC timestamps that openMostViewedLive sends with each listing request.
     */
    private static final TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
    /**
     * Built from the platform slug; liveAudienceUri is used on isYmkPlatform builds to reach the
     * audience screen through an ACTION_VIEW intent.
     */
    public static final String liveAudienceUri = PackageUtils.getPlatformSlug() + "://camera_live_audience";
    public static final String replayUri = PackageUtils.getPlatformSlug() + "://camera_post_replay";

    /**
     * Collects all currently started lives matching the tags, page by page, then opens the one
     * with the most current viewers, or the EPG when none are found. The returned task resolves to
     * null in every case, since the outcome is an activity launch.
     */
    public static PromisedTask<?, ?, Live.GetLiveInfoResponse> openMostViewedLive(
            @Nullable final List<String> tags,
            @NonNull final Activity activity
    ) {
        return new PromisedTask<Void, Void, Live.GetLiveInfoResponse>() {
            @Override
            public Live.GetLiveInfoResponse doWork(Void aVoid) {
                List<Live.GetLiveInfoResponse> recentStartedLiveInfoList = new ArrayList<>();
                try {
                    Live.ListLiveResponse recentStartedLivePage;
                    // page through the started lives until a page with fewer than 20 results is returned
                    do {
                        // The offset is the count gathered so far and the page size is 20, so
                        // pages of 20 and then 7 results take two requests, at offsets 0 and 20,
                        // leaving 27 lives. A page with null results or fewer than 20 ends the
                        // loop, and a fresh timestamp is formatted for each request.
                        SimpleDateFormat sdfUtcDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                        sdfUtcDate.setTimeZone(utcTimeZone);
                        String utcDate = sdfUtcDate.format(new Date());
                        recentStartedLivePage = NetworkLive.listLives(tags, "", utcDate, recentStartedLiveInfoList.size(), 20L, false,
                                Arrays.asList(NetworkLive.Status.Started), 0L
                        ).get2();
                        if (recentStartedLivePage.results != null) {
                            recentStartedLiveInfoList.addAll(recentStartedLivePage.results);
                        }
                    } while (recentStartedLivePage.results != null && recentStartedLivePage.results.size() >= 20);
                } catch (Throwable e) {
                    // A failure on any page only shows a toast; the lives already gathered are
                    // still used below.
                    ToastHelper.show("getRecentStartedLiveFromNow get exception: " + e);
                }

                // showDefaultEpg when no live
                if (recentStartedLiveInfoList.isEmpty()) {
                    openEpg(activity);
                    return null;
                }
                // Starting at 0 with >= lets a live with 0 viewers win and gives ties to the later
                // entry: viewers 5, 9, 9 select the third live. Entries with null currentViewers
                // are skipped, and if every entry has null nothing is opened.
                Long max = 0L;
                Long mostViewedLiveId = null;
                for (Live.GetLiveInfoResponse liveInfo : recentStartedLiveInfoList) {
                    if (liveInfo.currentViewers != null && liveInfo.currentViewers >= max) {
                        max = liveInfo.currentViewers;
                        mostViewedLiveId = liveInfo.liveId;
                    }
                }

                if (mostViewedLiveId != null) {
                    openLiveRoomById(activity, mostViewedLiveId);
                }
                return null;
            }
        }.execute(null);
    }

    /**
     * Adapts the PromisedTask call into a Guava ListenableFuture: a result completes it, and a
     * server error code fails it with a RuntimeException whose message carries the code, which
     * reaches a FutureCallback's onFailure.
     */
    public static ListenableFuture<Live.GetLiveInfoResponse> fetchLiveInfo(long liveId) {
        SettableFuture<Live.GetLiveInfoResponse> future = SettableFuture.create();
        NetworkLive.getLiveInfo(liveId).chainTo(new PromisedTask.ResultTask<Live.GetLiveInfoResponse>() {
            @Override
            public void onResult(Live.GetLiveInfoResponse result) {
                future.set(result);
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                future.setException(new RuntimeException("error code:" + errorCode));
            }
        });
        return future;
    }

    /**
     * Writes static fields on LiveConfig, so the values are shared by every later reader until
     * overwritten.
     */
    public static void setLiveLogInfo(String eventId, String from) {
        LiveConfig.eventId = eventId;
        LiveConfig.from = from;
    }

    public static void openLiveCoin(Context context) {
        Intents.IntentBuilder.of(context)
                .setClass(LiveCoinActivity.class)
                .start();
    }

    /**
     * Extras are added only when they carry something: a null mode or a channel id of 0 leaves
     * them out, which is how openEpg shows the plain guide.
     */
    public static void openEpgChannel(Context context, LiveConst.LiveEpgMode liveEpgMode, long privateChannelId) {
        Intents.IntentBuilder intentBuilder = Intents.IntentBuilder.of(context);
        if (liveEpgMode != null) {
            intentBuilder.getIntent().putExtra("LiveIntentKey_epg_mode", liveEpgMode);
        }
        if (privateChannelId != 0L) {
            intentBuilder.getIntent().putExtra("LiveIntentKey_private_channel", privateChannelId);
        }
        intentBuilder
                .setClass(LiveEpgActivity.class)
                .start();
    }

    public static void openCoinBalance(Context context) {
        Intents.IntentBuilder.of(context)
                .setClass(LiveCoinBalanceActivity.class)
                .start();
    }

    public static void openCouponExchange(Context context, long groupId, String groupName) {
        Intents.IntentBuilder intentBuilder = Intents.IntentBuilder.of(context);
        intentBuilder.getIntent().putExtra("COUPON_GROUP_ID", groupId);
        intentBuilder.getIntent().putExtra("COUPON_GROUP_INFO", groupName);
        intentBuilder
                .setClass(LiveCouponExchangeActivity.class)
                .start();

    }

    public static void openCouponWallet(Context context, Bundle bundle) {
        Intents.IntentBuilder.of(context)
                .setClass(LiveMyCouponWalletActivity.class)
                .putExtras(bundle)
                .start();
    }

    @Deprecated
    public static void openLiveRoom(Context context, Live.GetLiveInfoResponse result, String from) {
        final String pullUrl;
        final Intents.IntentBuilder myIntentBuilder;
        // Started and Paused both count as watchable. Ended opens the post only when the context
        // is an Activity, so an Ended live with a non-Activity context falls into the last branch,
        // shows the invalid-live toast and opens the EPG.
        if (NetworkLive.Status.fromValue(result.status) == NetworkLive.Status.Started ||
                NetworkLive.Status.fromValue(result.status) == NetworkLive.Status.Paused) {
            if (TextUtils.isEmpty(from) == false) {
                LiveVideoEvent.setSource(from);
            }
            // The secure pull URL is preferred for playback when present; the plain pull URL is
            // still stored separately in the room info.
            if (TextUtils.isEmpty(result.pullUrlSecure)) {
                pullUrl = result.pullUrl;
            } else {
                pullUrl = result.pullUrlSecure;
            }
            // On isYmkPlatform builds the screen is reached through an ACTION_VIEW intent on
            // liveAudienceUri, and setPackage below keeps that intent inside this app; other
            // builds name LiveAudienceActivity directly.
            if (PackageUtils.isYmkPlatform()) {
                myIntentBuilder = Intents.IntentBuilder.of(context).setAction(Intent.ACTION_VIEW).setData(Uri.parse(liveAudienceUri));
            } else {
                myIntentBuilder = Intents.IntentBuilder.of(context).setClass(LiveAudienceActivity.class);
            }
            // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance of the target
            // in the task; the room info travels as its toString form, and ExoPlayer infers the
            // stream type from the chosen URL.
            myIntentBuilder.getIntent()
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("BaseLiveFragment_KEY_LIVE_ROOM_INFO", new
                            LiveRoomInfo.LiveRoomInfoBuilder()
                            .setLiveInfo(result)
                            .setPullUrl(result.pullUrl)
                            .setPlayUrl(pullUrl)
                            .setUrlType(com.google.android.exoplayer2.util.Util.inferContentType(pullUrl))
                            .build().toString())
                    .setPackage(PackageUtils.getOwnPackageName());
            myIntentBuilder.start();
        } else if (NetworkLive.Status.fromValue(result.status) == NetworkLive.Status.Ended &&
                context instanceof Activity) {
            if (result.postId != null) {
                Intents.openEndedLivePost((Activity) context, result.postId, true, 0, from, "", from, result.liveId.toString());
            }
        } else {
            logInvalidLive(result.status, null);
            openEpg(context);
        }
    }

    public static ArrayList<CacheRequest> getServerList() {
        return NetworkManager.listServers();
    }

    public static LiveIntentBuilder newLiveIntentBuilder(Context context) {
        return new LiveIntentBuilder(context);
    }

    public static LiveIntentBuilder newReplayIntentBuilder(Context context) {
        return new ReplayIntentBuilder(context);
    }

    /**
     * Shows the status and URL in a toast; every caller opens the EPG right after it.
     */
    private static void logInvalidLive(final String status, String bannerUrl) {
        ToastHelper.show("Invalid live, status:" + status + ", bannerUrl" + bannerUrl);
    }

    public static void showLiveInfoDialog(Activity activity) {
        new LimitedConvertDialog.Builder(activity).show();
    }

    public static void openEpg(Context context) {
        openEpgMode(context, null);
    }

    public static void openEpgMode(Context context, LiveConst.LiveEpgMode liveEpgMode) {
        openEpgChannel(context, liveEpgMode, 0L);
    }

    public static void openCoinHistory(Context context) {
        Intents.IntentBuilder.of(context)
                .setClass(LiveCoinHistoryActivity.class)
                .start();
    }

    @Deprecated
    public static void openLiveRoomById(
            final Context context,
            long liveId) {
        // Passes a null source, so openLiveRoom leaves the LiveVideoEvent source unchanged.
        openLiveRoomByIdFrom(context, liveId, null);
    }

    @Deprecated
    public static void openLiveRoomByIdFrom(
            final Context context,
            long liveId,
            final String from) {
        // Fetches the live first; any fetch failure, including a server error code, falls back to
        // the EPG.
        FutureCallbacks.addCallback(LiveIntentUtils.fetchLiveInfo(liveId), new FutureCallback<Live.GetLiveInfoResponse>() {
            @Override
            public void onSuccess(Live.GetLiveInfoResponse result) {
                LiveIntentUtils.openLiveRoom(context, result, from);
            }

            @Override
            public void onFailure(Throwable t) {
                Log.debug("LiveIntentUtils", "" + t);
                LiveIntentUtils.openEpg(context);
            }
        });
    }

    public static void openLiveTest(final Context context) {
        Intents.IntentBuilder.of(context)
                .setClass(LiveTestActivity.class)
                .start();
    }

    /**
     * Opens the live with the fixed id 297015, as a replay when it has ended.
     **/
    public static void openFeaturedLive(final Context context) {
        FutureCallbacks.addCallback(LiveIntentUtils.fetchLiveInfo(297015L), new FutureCallback<Live.GetLiveInfoResponse>() {
            @Override
            public void onSuccess(Live.GetLiveInfoResponse result) {
                // Only the Ended status selects the replay builder; every other status goes
                // through LiveIntentBuilder, whose launchLiveRoom handles it.
                if (NetworkLive.Status.fromValue(result.status) == NetworkLive.Status.Ended) {
                    LiveIntentUtils.newReplayIntentBuilder(context)
                            .setLiveInfo(result)
                            .startLive();
                } else {
                    LiveIntentUtils.newLiveIntentBuilder(context)
                            .setLiveInfo(result)
                            .startLive();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.debug("LiveIntentUtils", "" + t);
                LiveIntentUtils.openEpg(context);
            }
        });
    }

    /**
     * Plays a live's recording from the liveInfo given to setLiveInfo, without fetching by id, so
     * setLiveInfo has to be called before startLive.
     */
    public static class ReplayIntentBuilder extends LiveIntentBuilder {

        private ReplayIntentBuilder(Context context) {
            super(context);
        }

        @Override
        public void startLive() {
            final Live.GetLiveInfoResponse result = this.liveInfo;
            String replayUrl = result.replayUrl;

            // An empty or null replay URL cannot be played, so the invalid-live toast is shown and
            // the EPG opens instead.
            if (TextUtils.isEmpty(replayUrl)) {
                logInvalidLive(result.status, replayUrl);
                LiveIntentUtils.openEpg(context);
                return;
            }

            // Unlike the audience path, the replay screen is always named by class, and the intent
            // carries no pull URL and no back-finish flag.
            Intents.IntentBuilder myIntentBuilder = Intents.IntentBuilder.of(context).setClass(LiveReplayActivity.class);
            myIntentBuilder.getIntent()
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("BaseLiveFragment_KEY_LIVE_ROOM_INFO", new
                            LiveRoomInfo.LiveRoomInfoBuilder()
                            .setLiveInfo(result)
                            .setPlayUrl(replayUrl)
                            .setUrlType(com.google.android.exoplayer2.util.Util.inferContentType(replayUrl))
                            .build().toString());
            myIntentBuilder.start();
        }
    }

    /**
     * Fluent builder for opening a live room: set a liveInfo, or a liveId for it to fetch, then
     * call start, launch or startLive, which all do the same. Each setter returns the builder for
     * chaining.
     */
    public static class LiveIntentBuilder {

        /**
         * liveId defaults to 0 and is used only when liveInfo is null; referrer, when non-empty,
         * becomes the LiveVideoEvent source and the post's source.
         */
        final Context context;
        long liveId;
        Live.GetLiveInfoResponse liveInfo;
        String referrer;

        /**
         * Sent to the audience screen under a key read from string resources.
         */
        boolean finishOnBack;

        public LiveIntentBuilder(Context context) {
            this.context = context;
        }

        public LiveIntentBuilder setLiveId(long liveId) {
            this.liveId = liveId;
            return this;
        }

        public LiveIntentBuilder setLiveInfo(Live.GetLiveInfoResponse liveInfo) {
            this.liveInfo = liveInfo;
            return this;
        }

        public LiveIntentBuilder setFinishOnBack(boolean finishOnBack) {
            this.finishOnBack = finishOnBack;
            return this;
        }

        /** Whether the banner asked for the recording (true) or the show itself (false). */
        boolean replay;
        /** Whether the player starts at once; banners open it paused. */
        boolean autoPlay = true;

        public LiveIntentBuilder setReplay(boolean replay) {
            this.replay = replay;
            return this;
        }

        public LiveIntentBuilder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public void start() {
            startLive();
        }

        public void launch() {
            startLive();
        }

        /**
         * A liveInfo that is already set wins over liveId and skips the network; otherwise the
         * info is fetched, and a failure opens the EPG.
         */
        public void startLive() {
            if (liveInfo != null) {
                launchLiveRoom(liveInfo);
            } else {
                FutureCallbacks.addCallback(LiveIntentUtils.fetchLiveInfo(liveId), new FutureCallback<Live.GetLiveInfoResponse>() {
                    @Override
                    public void onSuccess(Live.GetLiveInfoResponse result) {
                        launchLiveRoom(result);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.debug("LiveIntentUtils", "" + t);
                        LiveIntentUtils.openEpg(context);
                    }
                });
            }
        }

        private void launchLiveRoom(final Live.GetLiveInfoResponse result) {
            final String pullUrl;
            final Intents.IntentBuilder myIntentBuilder;
            if (NetworkLive.Status.fromValue(result.status) == NetworkLive.Status.Started ||
                    NetworkLive.Status.fromValue(result.status) == NetworkLive.Status.Paused) {
                if (!TextUtils.isEmpty(referrer)) {
                    LiveVideoEvent.setSource(referrer);
                }

                if (TextUtils.isEmpty(result.pullUrlSecure)) {
                    pullUrl = result.pullUrl;
                } else {
                    pullUrl = result.pullUrlSecure;
                }
                if (PackageUtils.isYmkPlatform()) {
                    myIntentBuilder = Intents.IntentBuilder.of(context).setAction(Intent.ACTION_VIEW).setData(Uri.parse(liveAudienceUri));
                } else {
                    myIntentBuilder = Intents.IntentBuilder.of(context).setClass(LiveAudienceActivity.class);
                }
                // Same intent as the static openLiveRoom, plus finishOnBack under the
                // BACK_TARGET_FINISH resource string as key.
                myIntentBuilder.getIntent()
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("BaseLiveFragment_KEY_LIVE_ROOM_INFO", new
                                LiveRoomInfo.LiveRoomInfoBuilder()
                                .setLiveInfo(result)
                                .setPullUrl(result.pullUrl)
                                .setPlayUrl(pullUrl)
                                .setUrlType(com.google.android.exoplayer2.util.Util.inferContentType(pullUrl))
                                .build().toString())
                        .putExtra(context.getResources().getString(StringResources.BACK_TARGET_FINISH),
                                finishOnBack)
                        .setPackage(PackageUtils.getOwnPackageName());
                myIntentBuilder.start();
            } else if (NetworkLive.Status.fromValue(result.status) == NetworkLive.Status.Ended &&
                    context instanceof Activity) {
                // An ended live without a post id does nothing here; with one, the full post is
                // queried and opened from its JSON form.
                if (result.postId == null) {
                    return;
                }
                final Activity activity = (Activity) context;
                NetworkPost.queryCompletePost(null, result.postId, null).chainTo(new PromisedTask.ResultTask<CompletePost>() {
                    @Override
                    public void onResult(CompletePost post) {
                        // The query finishes later, so the activity may be gone by then; the post
                        // opens only while the activity is alive and the post has a main post.
                        if (HangupListeners.activityAlive(activity).isAlive()) {
                            if (post != null && post.mainPost != null) {
                                Intents.openEndedLivePostJson((Activity) context, post.mainPost.toString(), true, 0,
                                        referrer, referrer, result.liveId.toString());
                            }
                        }
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        // Error code 524 shows the post-not-found dialog; any other code shows a
                        // network-error dialog, only while the activity is alive, whose button
                        // leaves through onBackPressed.
                        if (errorCode == 524) {
                            DialogUtils.showPostNotFoundDialog(activity, false);
                        } else if (HangupListeners.activityAlive(activity).isAlive()) {
                            new AlertDialog.StyledBuilder(activity)
                                    .setNoTitle()
                                    .setPositiveButtonRes(StringResources.bc_dialog_button_leave, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.onBackPressed();
                                        }
                                    })
                                    .setMessage(String.format(ResourceUtils.getString(StringResources.bc_error_network_off)))
                                    .show();
                        }
                    }
                });
            } else {
                // Statuses other than Started, Paused or Ended, and Ended with a non-Activity
                // context, land here.
                logInvalidLive(result.status, null);
                LiveIntentUtils.openEpg(context);
            }
        }
    }
}
