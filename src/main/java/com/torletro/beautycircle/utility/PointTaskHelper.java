/*
 * Ties user actions to reward points: builders for signed query strings, functions that record a
 * point action through PointHelper.INSTANCE once the action succeeds, and toast hints shown only
 * when FeatureUtils.hasCreditAsync reports true. The network wrappers chain a PromisedTask whose
 * complete records the action before passing the result on, so the record exists before later
 * steps see it. Persistent markers, the open-app deadline and the pending-share flag, are kept in
 * preferences.
 */
package com.torletro.beautycircle.utility;

import com.torletro.beautycircle.model.Comment;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.SubPost;
import com.torletro.beautycircle.model.Tags;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Calendar;

import app.appinfo.PfCommons;
import app.futures.FutureCallbacks;
import app.resources.AppPreferences;
import app.resources.LayoutRes2;
import app.resources.ViewIds;
import app.util.PreferencesWrapper;
import app.util.PrefsHelper;
import util.SignatureUtils;

public class PointTaskHelper {

    public static boolean enabled = false;

    public static String buildPostQuery(int limit, String next, Long timeStamp, Long userId) {
        // Values are concatenated without encoding, and a null next, timeStamp or userId is
        // written as the text null. The signature covers this exact string, so any change in key
        // order or formatting changes the signed result.
        String query = "limit="+ limit +"&next=" + next + "&timeStamp=" + timeStamp + "&userId=" + userId;

        return SignatureUtils.sign(query, "YOUR_SIGNING_SECRET", "");
    }

    public static String buildTimestampQuery(long timeStamp, long userId) {
        String query = "timeStamp="+timeStamp;
        query += "&userId="+userId;

        return SignatureUtils.sign(query, "YOUR_SIGNING_SECRET", "");
    }

    public static String buildCouponQuery(long couponCodeId, long groupId, Long timeStamp, Long userId) {
        String query = "";
        query += "couponId="+couponCodeId;
        query += "&groupId="+groupId;
        query += "&timeStamp=" + timeStamp;
        query += "&userId=" + userId;

        return SignatureUtils.sign(query, "YOUR_SIGNING_SECRET", "");
    }

    public static String buildLogQuery(String logId, long timeStamp, long userId) {
        String query = "";
        // logId is the only value passed through SignatureUtils.encode; the other values are
        // numbers.
        query += "logId="+ SignatureUtils.encode(logId);
        query += "&timeStamp=" + timeStamp;
        query += "&userId=" + userId;

        return SignatureUtils.sign(query, "YOUR_SIGNING_SECRET", "");
    }

    public static void grantOpenAppPoints() {
        final String PREF_KEY_OPEN_APP_TIMESTAMP = "PREF_KEY_OPEN_APP_TIMESTAMP";
        final String PREF_NAME = "BeautyCircle";
        PrefsHelper lastPrefs = new PreferencesWrapper(PREF_NAME);

        // The stored value is the end of the day on which open-app points were last granted, or 0
        // if never.
        long lastTimeStamp = lastPrefs.getLong(PREF_KEY_OPEN_APP_TIMESTAMP, 0);
        long today = System.currentTimeMillis();

        // Grants at most once per local day: after a grant at 10:00 the stored mark is 23:59:59
        // that day, so later calls that day fail today > lastTimeStamp and the first call after
        // that moment grants again. A signed-out user is skipped and nothing is stored.
        if (today > lastTimeStamp && AccountManager.getUserInfo() != null) {
            // The action id is the UTC day start from truncateToDay, while the deadline below uses
            // the local calendar day.
            PointHelper.INSTANCE.markActionShown(PointActionSetting.OpenApp, truncateToDay(System.currentTimeMillis()), false);
            Calendar calendar = Calendar.getInstance();

            // Milliseconds keep their current value, so the deadline is 23:59:59 plus the current
            // millisecond count.
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            long expiredTimeMs = calendar.getTimeInMillis();

            lastPrefs.setLong(PREF_KEY_OPEN_APP_TIMESTAMP, expiredTimeMs);
        }
    }

    /**
     * When enabled is true the share is marked with its action id; in both cases enabled is stored
     * as the pending-share flag. Nothing happens while signed out, including clearing the flag.
     */
    public static void grantSharePoints(boolean enabled, Long actionId) {
        final String PREF_KEY_SHARE_POST = "PREF_KEY_SHARE_POST";
        if (AccountManager.getUserInfo() != null) {
            if (enabled) {
                PointHelper.INSTANCE.markActionShown(
                    PointActionSetting.ShareToOther, actionId, true
                );
            }
            AppPreferences.getInstance().setBoolean(PREF_KEY_SHARE_POST, enabled);
        }
    }

    public static void checkSharePoints(){
        final String PREF_KEY_SHARE_POST = "PREF_KEY_SHARE_POST";
        // A pending flag is settled by marking ShareToOther with id 0 and then clearing the flag
        // through grantSharePoints(false, 0L), which clears it only for a signed-in user.
        if(AppPreferences.getInstance().getBoolean(PREF_KEY_SHARE_POST, false)) {
            PointHelper.INSTANCE.markActionShown(PointActionSetting.ShareToOther, 0L, false);
            grantSharePoints(false, 0L);
        }
    }

    @Deprecated
    public static PromisedTask<?, ?, Comment> createPostComment(String url, String postId, long userId, String body, Tags tags, ArrayList<String> imageUriArrayList) {
        return NetworkPost.createComment(url, postId, userId, body, tags, imageUriArrayList).setNext(new PromisedTask<Comment, Void, Comment>() {
            @Override
            public Comment doWork(Comment result) {
                return result;
            }
        });
    }

    public static PromisedTask<?, ?, NetworkPost.CreatePostsResult> createPostWithSubposts(String title, String body, String url, Post post, ArrayList<SubPost> subPosts) {
        return NetworkPost.createPosts(title, body, url, post, subPosts).setNext(new PromisedTask<NetworkPost.CreatePostsResult, Void, NetworkPost.CreatePostsResult>() {
            @Override
            public synchronized void complete(NetworkPost.CreatePostsResult result) {
                NetworkPost.CreatePostResult mainPost = result.mainPost;
                if(mainPost != null) {
                    PointHelper.INSTANCE.markActionShown(PointActionSetting.CreatePost, mainPost.postId, false);
                }
                super.complete(result);
            }

            @Override
            public NetworkPost.CreatePostsResult doWork(NetworkPost.CreatePostsResult result) {
                return result;
            }
        });
    }

    public static PromisedTask<?, ?, Void> followUserWithPoints(String accessToken, long fromUserId, boolean follow) {
        return (follow ? NetworkUser.followUser(accessToken, fromUserId) : NetworkUser.unfollowUser(accessToken, fromUserId)).setNext(new PromisedTask<Void, Void, Void>() {
            @Override
            public synchronized void complete(Void result) {
                // Following records a FollowUser action with id 0; unfollowing removes that action
                // from the point cache by its code name.
                if (follow) {
                    PointHelper.INSTANCE.markActionShown(PointActionSetting.FollowUser, 0L, false);
                } else {
                    PointHelper.INSTANCE.getPointCache().removeAction(PointActionSetting.FollowUser.getCodeName());
                }

                super.complete(result);
            }

            @Override
            public Void doWork(Void result) {
                return null;
            }
        });
    }

    public static Long truncateToDay(Long timeMillis) {
        // Integer division drops the time within the day: with 86,400,000 ms per day, 90,000,000
        // becomes 1 and then 86,400,000, which is midnight UTC. The product 1000*60*60*24 fits in
        // an int.
        timeMillis = timeMillis / (1000 * 60 * 60 * 24);
        timeMillis = timeMillis * (1000 * 60 * 60 * 24);
        return timeMillis;
    }

    public static PromisedTask<?, ?, Void> likePostWithPoints(String accessToken, String uuid, long createdByUserId) {
        return NetworkPost.likePost(accessToken, uuid, createdByUserId).setNext(new PromisedTask<Void, Void, Void>() {
            @Override
            public synchronized void complete(Void result) {
                // Each successful like is recorded with id 0, before super.complete passes the
                // result on.
                PointHelper.INSTANCE.markActionShown(PointActionSetting.LikePost, 0L, false);
                super.complete(result);
            }

            @Override
            public Void doWork(Void result) {
                return null;
            }
        });
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void checkPointHint() {
        FutureCallbacks.addCallback(FeatureUtils.hasCreditAsync(), new FutureCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean enablePoint) {
                // Boolean.TRUE.equals treats a null result like false, and a failed check shows
                // nothing.
                if(Boolean.TRUE.equals(enablePoint)) {
                    PfCommons.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.showLayoutToast(LayoutRes2.bc_dialog_get_point_hint_small);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable t) {}
        });
    }

    public static void showPointHint(String prefKey, int points) {
        // Passes true, so after the first time the short hint is always shown.
        showPointHintIfNeeded(prefKey,points,true);
    }

    public static void showPointHintIfNeeded(final String prefKey, final int points, final boolean boolean_show_short) {
        FutureCallbacks.addCallback(FeatureUtils.hasCreditAsync(), new FutureCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean enablePoint) {
                if(Boolean.TRUE.equals(enablePoint)) {
                    // The first hint for a prefKey, default true, is the large centered toast with
                    // the point count, and the key is then set false; later calls show the small
                    // toast only when boolean_show_short is true.
                    if (AppPreferences.getInstance().getBoolean(prefKey, true)) {
                        CustomToast.showCenteredLayoutToast(LayoutRes2.bc_dialog_get_point_hint, ViewIds.bc_dialog_point_message, points);
                        AppPreferences.getInstance().setBoolean(prefKey, false);
                    } else {
                        PfCommons.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(boolean_show_short){
                                    CustomToast.showLayoutToast(LayoutRes2.bc_dialog_get_point_hint_small);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {}
        });
    }
}
