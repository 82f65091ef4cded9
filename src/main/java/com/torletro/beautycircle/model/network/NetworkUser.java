package com.torletro.beautycircle.model.network;

import androidx.annotation.Nullable;

import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.List;

import app.network.response.BaseResponse;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The user requests of the beauty-circle server: signing in and out, user info and lists, follows
 * and blocks, subscriptions and skin-care logs. Each starts from FeatureFlags.initTask() and takes
 * its endpoint from the init answer's user group; a missing endpoint fails the task with
 * notInitialized.
 */
public class NetworkUser {

    /** The lists of users the community shows. */
    public enum UserListType {
        FOLLOWER, FOLLOWING, BRAND, EDITORIAL, RECOMMENDATION, RECOMMENDATION_IN_NOTIFICATION
    }

    /** The answer to signing in: the account token and the user. */
    public static class SignInResult extends Model {
        public String token;
        public UserInfo userInfo;
    }

    /** Several users' info, and the official account's. */
    public static class UsrInfosResult extends Model {
        public ArrayList<UserInfo> results;
        public UserInfo official;
    }

    public static class ListFollowingResult extends Model {
        /** One page of users, kept as it came (also cached as JSON). */
        public static class Users extends Model {
            public ArrayList<UserInfo> results;
            public Integer totalSize;
        }
    }

    public static class RecommandUserResult extends Model {
        public ArrayList<UserInfo> result;
    }

    private static final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    private static volatile boolean signedIn;
    private static volatile boolean useCache = true;

    public static void setSignedIn(boolean isSignedIn) {
        signedIn = isSignedIn;
    }

    public static boolean isSignedIn() {
        return signedIn;
    }

    /** Whether user info may be answered from the response cache. */
    public static void setUseCache(boolean enabled) {
        useCache = enabled;
    }

    private interface EndpointOf {
        @Nullable
        String of(Key.Init.Response.User user);
    }

    private interface Params {
        void addTo(ApiRequest request);
    }

    private interface Parser<T> {
        T parse(String body) throws PromisedTask.TaskError;
    }

    /** Builds the request on the init answer's endpoint, posts it and parses the body. */
    private static <T> PromisedTask<?, ?, T> call(final EndpointOf endpoint, final boolean cached, final Params params, final Parser<T> parser) {
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags featureFlags) {
                        final String url = FeatureFlags.response != null && FeatureFlags.response.user != null
                                ? endpoint.of(FeatureFlags.response.user) : null;
                        if (url == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }
                        final ApiRequest request = new ApiRequest(url);
                        params.addTo(request);
                        request.setCacheEnabled(cached && useCache);
                        return request;
                    }
                })
                .setNext(cached ? NetTask.getNoRetry() : NetTask.postNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, T>() {
                    @Override
                    public T doWork(String body) throws TaskError {
                        return parser.parse(body);
                    }
                });
    }

    private static <T> Parser<T> model(final Class<T> modelClass) {
        return body -> {
            final T result = Model.parseFromJSON(modelClass, body);
            if (result == null) {
                throw new PromisedTask.TaskError().withCode(NetTask.ErrorCode.emptyResponse.getCode());
            }
            return result;
        };
    }

    private static Parser<Void> none() {
        return body -> null;
    }

    private static Parser<BaseResponse<UserInfo>> users() {
        return body -> new BaseResponse<>(UserInfo.class, body);
    }

    /** Signs in with an e-mail address and password. */
    public static PromisedTask<?, ?, SignInResult> signIn(final String email, final String password) {
        return call(user -> user.signIn, false, request -> {
            request.addParam("email", email);
            request.addParam("password", password);
        }, model(SignInResult.class));
    }

    /** Makes an account with an e-mail address, a password and a birthday (yyyy-MM-dd); an address already used is refused. */
    public static PromisedTask<?, ?, Void> createAccount(final String email, final String password, final String birthDay) {
        return call(user -> user.createCLAccount, false, request -> {
            request.addParam("email", email);
            request.addParam("password", password);
            request.addParam("birthDay", birthDay);
        }, none());
    }

    public static PromisedTask<?, ?, Void> signOut(final String token) {
        return call(user -> user.signOut, false, request -> request.addParam("token", token), none());
    }

    /** Changes the privacy switches; a null value leaves that switch as it is. */
    public static PromisedTask<?, ?, Void> updateUserSetting(final String token, @Nullable final Boolean autoFollow, @Nullable final Boolean messageNotFollowed) {
        return call(user -> user.updateSetting, false, request -> {
            request.addParam("token", token);
            request.addParam("autoFollow", autoFollow);
            request.addParam("messageNotFollowed", messageNotFollowed);
        }, none());
    }

    /** The user's privacy switches. */
    public static PromisedTask<?, ?, com.torletro.beautycircle.model.UserSetting> getUserSetting(final Long userId) {
        return call(user -> user.getSetting, false, request -> request.addParam("userId", userId), model(com.torletro.beautycircle.model.UserSetting.class));
    }

    /** The user's info, seen by the current user (isFollowed is theirs). */
    public static PromisedTask<?, ?, UserInfo> queryUserInfo(final long userId, @Nullable final Long curUserId, @Nullable final String token) {
        return queryUserInfo(userId, curUserId, token, true);
    }

    public static PromisedTask<?, ?, UserInfo> queryUserInfo(final long userId, @Nullable final Long curUserId, @Nullable final String token, final boolean cached) {
        return call(user -> user.userInfo, cached, request -> {
            request.addParam("userId", userId);
            request.addParam("curUserId", curUserId);
            request.addParam("token", token);
        }, model(UserInfo.class));
    }

    /** Fetches the signed-in user's info again and keeps it in AccountManager. */
    public static PromisedTask<?, ?, Void> queryMe(final String token) {
        final Long userId = AccountManager.getUserId();
        if (userId == null || token == null) {
            return call(user -> null, false, request -> {
            }, none());
        }
        return queryUserInfo(userId, userId, token, false).setNext(new PromisedTask<UserInfo, Void, Void>() {
            @Override
            public Void doWork(UserInfo userInfo) {
                AccountManager.updateUserInfo(token, userInfo, false);
                return null;
            }
        });
    }

    /** The info of several users (none: just the official account's, when asked for). */
    public static PromisedTask<?, ?, UsrInfosResult> listUserInfos(final List<Long> userIds, final boolean withOfficial) {
        return call(user -> user.getUsrInfos, true, request -> {
            for (Long id : userIds) {
                request.appendParameter("userIds", id);
            }
            request.addParam("withOfficial", withOfficial);
        }, model(UsrInfosResult.class));
    }

    /** Users of the given types (such as Brand or Publisher), a page at a time. */
    public static PromisedTask<?, ?, BaseResponse<UserInfo>> listByType(@Nullable final Long curUserId, final int offset, final int limit, final ArrayList<String> userTypes) {
        return call(user -> user.listByType, true, request -> {
            request.addParam("curUserId", curUserId);
            request.addParam("offset", offset);
            request.addParam("limit", limit);
            for (String type : userTypes) {
                request.appendParameter("userType", type);
            }
        }, users());
    }

    /** The brand accounts of the given brand codes. */
    public static PromisedTask<?, ?, BaseResponse<UserInfo>> listUsers(final ArrayList<String> userTypes, final ArrayList<String> brandCodes, @Nullable final Long curUserId, final int offset, final int limit) {
        return call(user -> user.listBrandUser, true, request -> {
            for (String type : userTypes) {
                request.appendParameter("userType", type);
            }
            for (String code : brandCodes) {
                request.appendParameter("brandCode", code);
            }
            request.addParam("curUserId", curUserId);
            request.addParam("offset", offset);
            request.addParam("limit", limit);
        }, users());
    }

    /** Users the server suggests following, for the given page (such as "search"). */
    public static PromisedTask<?, ?, RecommandUserResult> listRecommendUsers(final String page, @Nullable final Long userId, @Nullable final String locale, final int limit, final boolean cached) {
        return call(user -> user.recommandUser, cached, request -> {
            request.addParam("page", page);
            request.addParam("userId", userId);
            request.addParam("locale", locale != null ? locale : AccountManager.getLocale());
            request.addParam("limit", limit);
        }, model(RecommandUserResult.class));
    }

    /** Writes the user's info (name, region, about me, ...) back to the server. */
    public static PromisedTask<?, ?, Void> updateUser(final String token, final UserInfo userInfo) {
        return call(user -> user.updateUser, false, request -> {
            request.addParam("token", token);
            request.addParam("userInfo", userInfo.toString());
        }, none());
    }

    /**
     * Writes the account's changed user info to the server; once it is there, keeps it (telling
     * the user-info listeners unless silent) and tells the callback, else tells it the error.
     */
    public static void setAccountInfo(final String token, final UserInfo userInfo, final AccountManager.AccountInfoCallback callback, final boolean silent) {
        updateUser(token, userInfo).setNext(new PromisedTask<Void, Void, Void>() {
            @Override
            public Void doWork(Void param) {
                AccountManager.updateUserInfo(token, userInfo, silent);
                return null;
            }

            @Override
            public void complete(Void result) {
                super.complete(result);
                if (callback != null) {
                    mainHandler.post(callback::onSuccess);
                }
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                if (callback != null) {
                    mainHandler.post(() -> callback.onError(errorCode));
                }
            }
        });
    }

    /** The signed-in user (token) reports a user, for the given reason. */
    public static PromisedTask<?, ?, Void> reportUser(final String token, final long userId, final String reason) {
        return call(user -> user.reportUser, false, request -> {
            request.addParam("token", token);
            request.addParam("targetId", userId);
            request.addParam("reason", reason);
        }, none());
    }

    public static PromisedTask<?, ?, Void> followUser(final String token, final long userId) {
        return call(user -> user.followUser, false, request -> {
            request.addParam("token", token);
            request.addParam("targetId", userId);
        }, none());
    }

    public static PromisedTask<?, ?, Void> unfollowUser(final String token, final long userId) {
        return call(user -> user.unfollowUser, false, request -> {
            request.addParam("token", token);
            request.addParam("targetId", userId);
        }, none());
    }

    public static PromisedTask<?, ?, Void> blockUser(final String token, final long userId) {
        return call(user -> user.blockUser, false, request -> {
            request.addParam("token", token);
            request.addParam("targetId", userId);
        }, none());
    }

    public static PromisedTask<?, ?, Void> unblockUser(final String token, final long userId) {
        return call(user -> user.unblockUser, false, request -> {
            request.addParam("token", token);
            request.addParam("targetId", userId);
        }, none());
    }

    /** The subscriptions the server knows for the account. */
    public static PromisedTask<?, ?, UserInfo.CheckIAPResponse> checkIap(final String token) {
        return call(user -> user.checkIAP, false, request -> request.addParam("token", token), model(UserInfo.CheckIAPResponse.class));
    }

    /** Sends the account's subscription receipt (of the given kind) to the server. */
    public static PromisedTask<?, ?, Void> updateIap(final String token, final String type, final String receipt) {
        return call(user -> user.updateIAPReceipt, false, request -> {
            request.addParam("token", token);
            request.addParam("type", type);
            request.addParam("receipt", receipt);
        }, none());
    }

    /** Stores one skin-care or acne record (and the photos uploaded for it) for the account. */
    public static PromisedTask<?, ?, Void> createUserSkinLog(final String token, final String type, final String date, final String title, final String note, final String record,
                                                           @Nullable final NetworkFile.GetUploadUrlResults uploads) {
        return call(user -> user.createSkinLog, false, request -> {
            request.addParam("token", token);
            request.addParam("type", type);
            request.addParam("date", date);
            request.addParam("title", title);
            request.addParam("note", note);
            request.addParam("record", record);
            if (uploads != null) {
                request.addParam("files", uploads.toString());
            }
        }, none());
    }

    public static PromisedTask<?, ?, Void> deleteUserSkinLog(final String token, final String type, final String uid) {
        return call(user -> user.deleteSkinLog, false, request -> {
            request.addParam("token", token);
            request.addParam("type", type);
            request.addParam("uid", uid);
        }, none());
    }

    /** The account's records of a type up to a date, over a period, as the server's JSON. */
    public static PromisedTask<?, ?, String> listUserSkinLogs(final String token, final String type, final String date, final String period) {
        return call(user -> user.listSkinLog, false, request -> {
            request.addParam("token", token);
            request.addParam("type", type);
            request.addParam("date", date);
            request.addParam("period", period);
        }, body -> body);
    }

    /**
     * Skin-care products suited to an acne result (GEA grade, pimple counts, survey answers), in a
     * language and country, as the server's JSON. Brand and category narrow the list when given.
     */
    public static PromisedTask<?, ?, String> querySkinCareProducts(final String token, final int geaGrade, final int pimples, final int blackheads,
                                                                 final boolean videoOnly, final boolean doctor, final boolean tightFit, final String lang,
                                                                 @Nullable final String brandId, @Nullable final String category, final String country) {
        return call(user -> user.querySkinCareProduct, false, request -> {
            request.addParam("token", token);
            request.addParam("geaGrade", geaGrade);
            request.addParam("pimples", pimples);
            request.addParam("blackheads", blackheads);
            request.addParam("videoOnly", videoOnly);
            request.addParam("doctor", doctor);
            request.addParam("tightFit", tightFit);
            request.addParam("lang", lang);
            if (brandId != null) {
                request.addParam("brandId", brandId);
            }
            if (category != null) {
                request.addParam("category", category);
            }
            request.addParam("country", country);
        }, body -> body);
    }

    private static boolean isType(String userType, String... types) {
        for (String type : types) {
            if (type.equalsIgnoreCase(userType)) {
                return true;
            }
        }
        return false;
    }

    /** Brands, publishers, experts and masters are marked apart from other users. */
    public static boolean isSpecialUserType(@Nullable String userType) {
        return isType(userType, "Brand", "Publisher", "Expert", "Master", "CL");
    }

    /** Users the community vouches for: experts, masters and stars of the week. */
    public static boolean isGoodUserType(@Nullable String userType) {
        return isType(userType, "Expert", "Master");
    }

    /** The badge drawn by a user's name, or 0 for none. */
    public static int getUserTypeBadge(@Nullable String userType, @Nullable String userSubType, @Nullable String starOfWeek) {
        if (isType(userType, "Brand")) {
            return R.drawable.bc_badge_brand;
        }
        if (isType(userType, "Publisher")) {
            return R.drawable.bc_badge_publisher;
        }
        if (isType(userType, "Expert", "Master") || isType(userSubType, "Expert", "Master")) {
            return R.drawable.bc_badge_expert;
        }
        return starOfWeek != null ? R.drawable.bc_badge_star : 0;
    }

    /** The star-of-the-week badge of a user who is not marked otherwise, or 0. */
    public static int getStarBadge(@Nullable String userType, @Nullable String starOfWeek) {
        return starOfWeek != null && !isSpecialUserType(userType) ? R.drawable.bc_badge_star : 0;
    }
}
