/*
 * Builds the client's typed API requests. Each static factory collects QueryParam entries, most of
 * them starting with the session token from AppContext. It passes them to ApiRequest.Builder with
 * a category string, a method string and an element class, and that class also types the returned
 * ApiRequest. The builder then gets the ChatSession, the caller's response and error callbacks,
 * and an executor: either the one the caller passes or AsyncTask.THREAD_POOL_EXECUTOR. The
 * factories only build the request; the caller starts it, as GroupBatchOperation does with
 * start().
 */
package app.social.api;

import android.os.AsyncTask;

import app.db.AppContext;
import app.social.api.ApiRequest.Builder;

import com.torletro.you.database.Group;
import com.torletro.you.database.StickerPackObj;
import com.torletro.you.friends.Friend;
import com.torletro.you.friends.UserInfo;
import com.torletro.you.sticker.StickerPack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Holds no state, only static factories. Each factory that sends a token reads it from the
 * AppContext singleton when it builds the request, so a request built before the token changes
 * keeps the String it read.
 */
public class ApiRequests {

    /**
     * Builds the group/listGroups request for one page. pageIndex is sent as its decimal text, so
     * 3 becomes "3". The caller's executor decides where the request runs, and the callback is
     * typed on List<Group>.
     */
    public static ApiRequest<Group> listGroups(final ChatSession apiContext, final Executor executor,
                                               int pageIndex,
                                               final ApiRequest.ResponseCallback<List<Group>> responseCallback,
                                               final ApiRequest.ErrorCallback errorCallback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("token", AppContext.getInstance().getToken()));
        params.add(new QueryParam("pageIndex", String.valueOf(pageIndex)));

        // Group.class fixes the element type, so the method returns ApiRequest<Group> while the
        // callback receives List<Group>. The builder calls between the constructor and build()
        // only set options, so their order differs between factories without any other change.
        return new Builder<>(
                "group",
                "listGroups",
                params,
                Group.class
        )
                .setSession(apiContext)
                .setListResult()
                .setParseResults()
                .setExecutor(executor)
                .setResponseCallback(responseCallback)
                .setErrorCallback(errorCallback)
                .build();
    }

    /**
     * Sends one group id, yet the builder is marked with setListResult and the callback takes
     * List<Group>, so the caller gets a List even for a single id. Unlike listGroups it has no
     * executor parameter and always runs on AsyncTask.THREAD_POOL_EXECUTOR.
     */
    public static ApiRequest<Group> getGroupInfo(final ChatSession apiContext, long grouId,
                                               final ApiRequest.ResponseCallback<List<Group>> responseCallback,
                                               final ApiRequest.ErrorCallback errorCallback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("token", AppContext.getInstance().getToken()));
        params.add(new QueryParam("groupId", String.valueOf(grouId)));

        return new Builder<>(
                "group",
                "groupInfo",
                params,
                Group.class
        )
                .setSession(apiContext)
                .setParseResults()
                .setListResult()
                .setResponseCallback(responseCallback)
                .setErrorCallback(errorCallback)
                .setExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                .build();
    }

    /**
     * Same shape as listGroups: token plus pageIndex, list result, and the caller's executor. It
     * targets the followship category, and replies are typed as Friend.
     */
    public static ApiRequest<Friend> listFollowings(final ChatSession apiContext, final Executor executor,
                                                    int pageIndex,
                                                    final ApiRequest.ResponseCallback<List<Friend>> responseCallback,
                                                    final ApiRequest.ErrorCallback errorCallback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("token", AppContext.getInstance().getToken()));
        params.add(new QueryParam("pageIndex", String.valueOf(pageIndex)));

        return new Builder<>(
                "followship",
                "listFollowings",
                params,
                Friend.class
        )
                .setSession(apiContext)
                .setListResult()
                .setParseResults()
                .setExecutor(executor)
                .setResponseCallback(responseCallback)
                .setErrorCallback(errorCallback)
                .build();
    }

    /**
     * The reply is a single Group, because the callback is not typed on a List. groupType is added
     * as given, even when it is null.
     */
    public static ApiRequest<Group> createGroup(final ChatSession apiContext, List<Long> userIds, String groupDisplayName, String groupType,
                                                final ApiRequest.ResponseCallback<Group> responseCallback,
                                                final ApiRequest.ErrorCallback errorCallback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("token", AppContext.getInstance().getToken()));
        params.add(new QueryParam("groupType", groupType));

        // displayName is left out when it is null or empty, so passing "" sends no name at all.
        if (groupDisplayName != null && !groupDisplayName.isEmpty()) {
            params.add(new QueryParam("displayName", groupDisplayName));
        }
        // userIds must not be null, since the loop reads it directly. Each id becomes its own
        // userId entry with the same name, so [5, 9] adds two entries with values "5" and "9", and
        // an empty list adds none.
        for (Long userId: userIds) {
            params.add(new QueryParam("userId", String.valueOf(userId)));
        }

        return new ApiRequest.Builder<>(
                "group",
                "createGroup",
                params,
                Group.class
        )
                .setSession(apiContext)
                .setParseResults()
                .setResponseCallback(responseCallback)
                .setErrorCallback(errorCallback)
                .setExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                .build();
    }

    /**
     * groupId and the token are always sent. displayName and each Boolean are added only when they
     * are not null, so a null argument leaves that setting out of the request. A Boolean is sent
     * as "true" or "false". GroupBatchOperation calls this with the name and the notification flag
     * set to null, so only the approval and block flags go out.
     */
    public static ApiRequest<Group> updateGroup(final ChatSession apiContext, long groupId, String groupDisplayName,
                                                Boolean isNotificationDisabled, Boolean isMessageRequestApproved, Boolean isUserBlocked,
                                                final ApiRequest.ResponseCallback<Group> responseCallback, final ApiRequest.ErrorCallback errorCallback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("token", AppContext.getInstance().getToken()));
        params.add(new QueryParam("groupId", String.valueOf(groupId)));
        // Unlike createGroup, an empty display name is sent here; only null is skipped.
        if (groupDisplayName != null) {
            params.add(new QueryParam("displayName", groupDisplayName));
        }
        if (isNotificationDisabled != null) {
            params.add(new QueryParam("isNotificationDisabled", String.valueOf(isNotificationDisabled.booleanValue())));
        }
        if (isMessageRequestApproved != null) {
            params.add(new QueryParam("isMessageRequestApproved", String.valueOf(isMessageRequestApproved.booleanValue())));
        }
        if (isUserBlocked != null) {
            params.add(new QueryParam("isUserBlocked", String.valueOf(isUserBlocked.booleanValue())));
        }
        return new ApiRequest.Builder<>(
                "group",
                "updateGroup",
                params,
                Group.class
        )
                .setSession(apiContext)
                .setParseResults()
                .setResponseCallback(responseCallback)
                .setErrorCallback(errorCallback)
                .setExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                .build();
    }

    /**
     * Removes one user per call: a single userId is sent, unlike addGroupMembers, which takes a
     * list. The reply is typed as String, and no setParseResults call is made.
     */
    public static ApiRequest<String> deleteGroupMembers(final ChatSession apiContext, long groupId, long userId,
                                                        final ApiRequest.ResponseCallback<String> responseCallback,
                                                        final ApiRequest.ErrorCallback errorCallback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("token", AppContext.getInstance().getToken()));
        params.add(new QueryParam("groupId", String.valueOf(groupId)));
        params.add(new QueryParam("userId", String.valueOf(userId)));

        return new ApiRequest.Builder<>(
                "group",
                "deleteMembers",
                params,
                String.class
        )
                .setSession(apiContext)
                .setResponseCallback(responseCallback)
                .setErrorCallback(errorCallback)
                .setExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                .build();
    }

    /**
     * A null userIds list is allowed and sends no userId entries. In the loop each Long is unboxed
     * to long, so a null element throws NullPointerException before the request is built.
     */
    public static ApiRequest<Group> addGroupMembers(final ChatSession apiContext, long groupId, List<Long> userIds,
                                                final ApiRequest.ResponseCallback<Group> responseCallback,
                                                final ApiRequest.ErrorCallback errorCallback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("token", AppContext.getInstance().getToken()));
        params.add(new QueryParam("groupId", String.valueOf(groupId)));
        if (userIds != null) {
            for (long userId: userIds) {
                params.add(new QueryParam("userId", String.valueOf(userId)));
            }
        }

        return new ApiRequest.Builder<>(
                "group",
                "addGroupMembers",
                params,
                Group.class
        )
                .setSession(apiContext)
                .setParseResults()
                .setResponseCallback(responseCallback)
                .setErrorCallback(errorCallback)
                .setExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                .build();
    }

    /**
     * Pages through a group's members as Friend objects. groupId and pageIndex are both sent as
     * decimal text, and the caller picks the executor.
     */
    public static ApiRequest<Friend> listGroupMembers(final ChatSession apiContext, final Executor executor, long groupId, int pageIndex,
                                                      final ApiRequest.ResponseCallback<List<Friend>> responseCallback,
                                                      final ApiRequest.ErrorCallback errorCallback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("token", AppContext.getInstance().getToken()));
        params.add(new QueryParam("groupId", String.valueOf(groupId)));
        params.add(new QueryParam("pageIndex", String.valueOf(pageIndex)));

        return new Builder<>(
                "group",
                "listGroupMembers",
                params,
                Friend.class
        )
                .setSession(apiContext)
                .setListResult()
                .setParseResults()
                .setResponseCallback(responseCallback)
                .setErrorCallback(errorCallback)
                .setExecutor(executor)
                .build();
    }

    /**
     * Fixes the executor to AsyncTask.THREAD_POOL_EXECUTOR and forwards every other argument to
     * listGroupMembers unchanged.
     */
    public static ApiRequest<Friend> listGroupMembersDefault(final ChatSession apiContext, long groupId, int pageIndex,
                                                      final ApiRequest.ResponseCallback<List<Friend>> responseCallback,
                                                      final ApiRequest.ErrorCallback errorCallback) {
        return listGroupMembers(apiContext, AsyncTask.THREAD_POOL_EXECUTOR, groupId, pageIndex, responseCallback, errorCallback);
    }

    /**
     * Same paging shape as listFollowings, with the user category and Friend elements. The
     * caller's executor decides where it runs.
     */
    public static ApiRequest<Friend> listBlockedUsers(final ChatSession apiContext, final Executor executor, int pageIndex,
                                                      final ApiRequest.ResponseCallback<List<Friend>> responseCallback,
                                                      final ApiRequest.ErrorCallback errorCallback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("token", AppContext.getInstance().getToken()));
        params.add(new QueryParam("pageIndex", String.valueOf(pageIndex)));

        return new Builder<>(
                "user",
                "listBlockedUsers",
                params,
                Friend.class
        )
                .setSession(apiContext)
                .setListResult()
                .setParseResults()
                .setExecutor(executor)
                .setResponseCallback(responseCallback)
                .setErrorCallback(errorCallback)
                .build();
    }

    /**
     * blockUser and unblockUser build identical parameter lists (token and userId) and differ only
     * in the method string. Both read the reply as a plain String on the shared thread pool.
     */
    public static ApiRequest<String> blockUser(final ChatSession apiContext, long userId,
                                               final ApiRequest.ResponseCallback<String> responseCallback,
                                               final ApiRequest.ErrorCallback errorCallback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("token", AppContext.getInstance().getToken()));
        params.add(new QueryParam("userId", String.valueOf(userId)));

        return new ApiRequest.Builder<>(
                "user",
                "blockUser",
                params,
                String.class
        )
                .setSession(apiContext)
                .setResponseCallback(responseCallback)
                .setErrorCallback(errorCallback)
                .setExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                .build();
    }

    /**
     * Mirror of blockUser; only the method string differs.
     */
    public static ApiRequest<String> unblockUser(final ChatSession apiContext, long userId,
                                                 final ApiRequest.ResponseCallback<String> responseCallback,
                                                 final ApiRequest.ErrorCallback errorCallback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("token", AppContext.getInstance().getToken()));
        params.add(new QueryParam("userId", String.valueOf(userId)));

        return new ApiRequest.Builder<>(
                "user",
                "unblockUser",
                params,
                String.class
        )
                .setSession(apiContext)
                .setResponseCallback(responseCallback)
                .setErrorCallback(errorCallback)
                .setExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                .build();
    }

    /**
     * Both ids are formatted with Long.toString, which gives the same text as the String.valueOf
     * used elsewhere, for example 1024 becomes "1024". casterName, title and imageUrl are added as
     * given. Unlike createGroup's displayName, none of them is checked for null or empty.
     */
    public static ApiRequest<String> shareLiveToFollowers(final ChatSession apiContext, long postId, long casterId,
                                                          String casterName, String title, String imageUrl,
                                            final ApiRequest.ResponseCallback<String> responseCallback,
                                            final ApiRequest.ErrorCallback errorCallback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("token", AppContext.getInstance().getToken()));
        params.add(new QueryParam("postId", Long.toString(postId)));
        params.add(new QueryParam("casterId", Long.toString(casterId)));
        params.add(new QueryParam("casterName", casterName));
        params.add(new QueryParam("title", title));
        params.add(new QueryParam("imageUrl", imageUrl));

        return new Builder<>(
                "misc",
                "shareLiveToFollowers",
                params,
                String.class
        )
                .setSession(apiContext)
                .setResponseCallback(responseCallback)
                .setErrorCallback(errorCallback)
                .setExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                .build();
    }

    /**
     * Sends only the token and reads the reply as a single UserInfo, not a list.
     */
    public static ApiRequest<UserInfo> getUserInfo(final ChatSession apiContext,
                                             final ApiRequest.ResponseCallback<UserInfo> responseCallback,
                                             final ApiRequest.ErrorCallback errorCallback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("token", AppContext.getInstance().getToken()));

        return new ApiRequest.Builder<>(
                "user",
                "userInfo",
                params,
                UserInfo.class
        )
                .setSession(apiContext)
                .setResponseCallback(responseCallback)
                .setErrorCallback(errorCallback)
                .setExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                .build();
    }

    /**
     * The only paged factory here that also sends pageSize. Like the other list calls it sets
     * setListResult, but unlike them it does not call setParseResults.
     */
    public static ApiRequest<StickerPack> listUserStickerPacks(final ChatSession apiContext,
                                                    final Executor executor, int pageIndex, int pageSize,
                                                    final ApiRequest.ResponseCallback<List<StickerPack>> responseCallback,
                                                    final ApiRequest.ErrorCallback errorCallback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("token", AppContext.getInstance().getToken()));
        params.add(new QueryParam("pageIndex", String.valueOf(pageIndex)));
        params.add(new QueryParam("pageSize", String.valueOf(pageSize)));

        return new Builder<>(
                "sticker",
                "user.pack.list",
                params,
                StickerPack.class
        )
                .setSession(apiContext)
                .setListResult()
                .setResponseCallback(responseCallback)
                .setErrorCallback(errorCallback)
                .setExecutor(executor)
                .build();
    }

    /**
     * Turns each StickerPack into a packId entry holding its id, so one request covers every pack
     * passed in. A List<StickerPack> such as the one listUserStickerPacks delivers fits this
     * parameter directly. stickerPacks must not be null, and an empty list sends only the token.
     */
    public static ApiRequest<StickerPackObj> getStickerPackInfo(final ChatSession apiContext,
                                                                final Executor executor, List<StickerPack> stickerPacks,
                                                                final ApiRequest.ResponseCallback<List<StickerPackObj>> responseCallback,
                                                                final ApiRequest.ErrorCallback errorCallback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("token", AppContext.getInstance().getToken()));
        for (StickerPack stickerPack : stickerPacks) {
            params.add(new QueryParam("packId", Long.toString(stickerPack.getId())));
        }

        return new Builder<>(
                "sticker",
                "pack.info",
                params,
                StickerPackObj.class
        )
                .setSession(apiContext)
                .setListResult()
                .setParseResults()
                .setResponseCallback(responseCallback)
                .setErrorCallback(errorCallback)
                .setExecutor(executor)
                .build();
    }

    /**
     * Sends no token and fixes platform to "android". The category and method come from
     * ChatSession constants instead of literals. country, locale, ap and version are added even
     * when they are null.
     */
    public static ApiRequest<String> getAppInfo(final ChatSession apiContext,
                final Executor executor, String countryCode, String localeCode,
                String ap, String version, String cursor,
                final ApiRequest.ResponseCallback<String> responseCallback,
                final ApiRequest.ErrorCallback errorCallback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("platform", "android"));
        params.add(new QueryParam("country", countryCode));
        params.add(new QueryParam("locale", localeCode));
        params.add(new QueryParam("ap", ap));
        params.add(new QueryParam("version", version));
        // cursor is optional; when it is null the parameter is omitted rather than sent empty.
        if (cursor != null) {
            params.add(new QueryParam("cursor", cursor));
        }

        return new ApiRequest.Builder<>(
                ChatSession.APP_INFO_CATEGORY,
                ChatSession.APP_INFO_METHOD,
                params,
                String.class
        )
                .setSession(apiContext)
                .setResponseCallback(responseCallback)
                .setErrorCallback(errorCallback)
                .setExecutor(executor)
                .build();
    }

    /**
     * Same parameters as getAppInfo, plus isNewInstalled sent as "true" or "false", and it uses
     * the ChatSession new-install method constant.
     */
    public static ApiRequest<String> getAppInfoForNewInstall(final ChatSession apiContext,
                final Executor executor, String countryCode, String localeCode,
                String ap, String version, String cursor, boolean isNewInstalled,
                final ApiRequest.ResponseCallback<String> responseCallback,
                final ApiRequest.ErrorCallback errorCallback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("platform", "android"));
        params.add(new QueryParam("country", countryCode));
        params.add(new QueryParam("locale", localeCode));
        params.add(new QueryParam("ap", ap));
        params.add(new QueryParam("version", version));
        params.add(new QueryParam("isNewInstalled", String.valueOf(isNewInstalled)));
        if (cursor != null) {
            params.add(new QueryParam("cursor", cursor));
        }
        // The token is optional here. It is added only when it is non-null and non-empty, so a
        // device with no stored token can still build this request. When present it goes last in
        // the list instead of first.
        if (AppContext.getInstance().getToken() != null && !AppContext.getInstance().getToken().isEmpty()) {
            params.add(new QueryParam("token", AppContext.getInstance().getToken()));
        }

        return new ApiRequest.Builder<>(
                ChatSession.APP_INFO_CATEGORY,
                ChatSession.APP_INFO_NEW_INSTALL_METHOD,
                params,
                String.class
        )
                .setSession(apiContext)
                .setResponseCallback(responseCallback)
                .setErrorCallback(errorCallback)
                .setExecutor(executor)
                .build();
    }

    /**
     * Identifies the client by user id and client version instead of the token. u holds the user
     * id as text through String.valueOf, and cv holds the client version string. It always runs on
     * the shared thread pool.
     */
    public static ApiRequest<String> sendHeartbeat(final ChatSession apiContext,
                final ApiRequest.ResponseCallback<String> responseCallback,
                final ApiRequest.ErrorCallback errorCallback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("u", String.valueOf(AppContext.getInstance().getUserId())));
        params.add(new QueryParam("cv", AppContext.getInstance().getClientVersion()));

        return new ApiRequest.Builder<>(
                "chat",
                "heartbeatV2",
                params,
                String.class
        )
                .setSession(apiContext)
                .setResponseCallback(responseCallback)
                .setErrorCallback(errorCallback)
                .setExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                .build();
    }

    /**
     * Unlike deleteGroupMembers, no userId is sent: only the token and groupId go out. The reply
     * is read as a String.
     */
    public static ApiRequest<String> leaveGroup(final ChatSession apiContext, long groupId,
                                               final ApiRequest.ResponseCallback<String> responseCallback,
                                               final ApiRequest.ErrorCallback errorCallback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("token", AppContext.getInstance().getToken()));
        params.add(new QueryParam("groupId", String.valueOf(groupId)));

        return new ApiRequest.Builder<>(
                "group",
                "leaveGroup",
                params,
                String.class
        )
                .setSession(apiContext)
                .setResponseCallback(responseCallback)
                .setErrorCallback(errorCallback)
                .setExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                .build();
    }
}
