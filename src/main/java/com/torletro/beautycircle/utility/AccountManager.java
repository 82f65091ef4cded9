package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import app.appinfo.PfCommons;
import app.chatlist2.SyncDataHelper;
import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.you.UModule;
import com.torletro.you.chat.ChatManager;
import lanrenor.UConfig;

/**
 * The signed-in beauty-circle account: its token, user info, sign-in source and locale, kept in
 * the app's preferences, with the listeners told when the user info changes and the login flow
 * that gets a token for a screen that needs one.
 */
public final class AccountManager {
    private static final String PREFS = "BC_AccountManager";
    private static final String KEY_TOKEN = "AccountToken";
    private static final String KEY_USER_INFO = "UserInfo";
    private static final String KEY_SOURCE = "AccountSource";
    private static final String KEY_ACCOUNT_NAME = "AccountName";
    private static final String KEY_LOCALE = "Locale";
    private static final String KEY_PUSH_TOKEN = "PushToken";
    private static final String KEY_SESSION_ADMIN = "SessionAdmin";

    /** The sign-in screen a login prompt opens (named, so this class needs no screen to build). */
    public static final String LOGIN_ACTIVITY = "com.torletro.beautycircle.controller.activity.RegisterActivity";
    public static final String EXTRA_TITLE = "LoginTitle";
    public static final String EXTRA_DESCRIPTION = "LoginDescription";
    /** The request code a registered screen gets the sign-in answered with (RESULT_LOGIN when signed in). */
    public static final int REQUEST_LOGIN = 48144;
    public static final int RESULT_LOGIN = 48256;
    /** The app's id at the credit (coin) server, and the id its feature promotions are listed under. */
    public static final String APP_ID = "YMK";
    public static final String FEATURE_APP_ID = "YMK_FEATURE";

    /** How the account signed in. */
    public enum AccountSource {
        EMAIL, FACEBOOK, WEIBO, WECHAT
    }

    /** Told on the main thread whenever the signed-in user info changes (null: signed out). */
    public interface UserInfoListener {
        void onUserInfoChanged(UserInfo userInfo);
    }

    /** The outcome of asking for an account token: the token, a failed or a cancelled login. */
    public interface LoginCallback {
        void onSuccess(String accountToken);

        default void onFail() {
        }

        default void onCancel() {
        }
    }

    /** Told once when a login started for it ends. */
    public interface AccountListener {
        void onSuccess();

        void onFail(int errorCode);
    }

    /** The outcome of writing the account info back to the server. */
    public interface AccountInfoCallback {
        void onSuccess();

        void onError(int error);
    }

    /** A login prompt: the screen to start it from, what to tell the user, and who gets the token. */
    public static final class LoginRequest {
        public final Activity activity;
        public final LoginCallback callback;
        public final String title;
        public final String description;

        LoginRequest(Builder builder) {
            activity = builder.activity;
            callback = builder.callback;
            title = builder.title;
            description = builder.description;
        }

        public static final class Builder {
            private final Activity activity;
            private final LoginCallback callback;
            private String title;
            private String description;

            public Builder(Activity activity, LoginCallback callback) {
                this.activity = activity;
                this.callback = callback;
            }

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public LoginRequest build() {
                return new LoginRequest(this);
            }
        }
    }

    private static final List<UserInfoListener> userInfoListeners = new CopyOnWriteArrayList<>();
    private static final List<AccountListener> accountListeners = new CopyOnWriteArrayList<>();
    private static final List<LoginCallback> pendingLogins = new ArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static WeakReference<Activity> loginHost = new WeakReference<>(null);
    private static UserInfo cachedUserInfo;
    private static boolean userInfoLoaded;

    private AccountManager() {
    }

    private static SharedPreferences prefs() {
        return PfCommons.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The account token, or null when no one is signed in. */
    @Nullable
    public static String getAccountToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    public static boolean isSignedIn() {
        return getAccountToken() != null;
    }

    /** The signed-in user's info, or null when no one is signed in. */
    @Nullable
    public static synchronized UserInfo getUserInfo() {
        if (!userInfoLoaded) {
            cachedUserInfo = Model.parseFromJSON(UserInfo.class, prefs().getString(KEY_USER_INFO, null));
            userInfoLoaded = true;
        }
        return cachedUserInfo;
    }

    /** The signed-in user's id, or null when no one is signed in. */
    @Nullable
    public static Long getUserId() {
        final UserInfo info = getUserInfo();
        return info != null ? info.id : null;
    }

    /** A cache key kept apart per signed-in account (guests share one). */
    public static String getAccountScopedKey(String key) {
        final Long userId = getUserId();
        return key + "_" + (userId != null ? userId : "guest");
    }

    /** The e-mail address the account signed in with, or null. */
    @Nullable
    public static String getAccountName() {
        return prefs().getString(KEY_ACCOUNT_NAME, null);
    }

    @Nullable
    public static AccountSource getAccountSource() {
        final String source = prefs().getString(KEY_SOURCE, null);
        return source != null ? AccountSource.valueOf(source) : null;
    }

    /** The account's locale (such as en_US): the one set for the account, else the device's. */
    public static String getLocale() {
        final String locale = prefs().getString(KEY_LOCALE, null);
        return !TextUtils.isEmpty(locale) ? locale : Locale.getDefault().toString();
    }

    public static void setLocale(String locale) {
        prefs().edit().putString(KEY_LOCALE, locale).apply();
    }

    /** The account's country: the region in its user info, else the country of its locale. */
    public static String getCountryCode() {
        final UserInfo info = getUserInfo();
        if (info != null && !TextUtils.isEmpty(info.region)) {
            return info.region;
        }
        final String locale = getLocale();
        final String[] parts = locale.split("_");
        return parts.length > 1 ? parts[1] : "";
    }

    /** The push token this device registered, or null. */
    @Nullable
    public static String getApnsToken() {
        return prefs().getString(KEY_PUSH_TOKEN, null);
    }

    /**
     * The user's age in whole years on the given day, from the birthday in the user info; 0 when
     * no one is signed in or the birthday is unknown.
     */
    public static int getAge(Date date) {
        final UserInfo info = getUserInfo();
        if (info == null || TextUtils.isEmpty(info.birthDay)) {
            return 0;
        }
        final Date birthday;
        try {
            birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(info.birthDay);
        } catch (ParseException e) {
            return 0;
        }
        final Calendar born = Calendar.getInstance();
        born.setTime(birthday);
        final Calendar on = Calendar.getInstance();
        on.setTime(date);
        int age = on.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (on.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (on.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && on.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static String getFeatureAppId() {
        return FEATURE_APP_ID;
    }

    /**
     * What ads may be chosen by: the signed-in user's age, gender and country (empty when no one
     * is signed in).
     */
    public static Map<String, String> getAdTargeting() {
        final Map<String, String> targeting = new HashMap<>();
        final UserInfo info = getUserInfo();
        if (info == null) {
            return targeting;
        }
        final int age = getAge(new Date());
        if (age > 0) {
            targeting.put("age", String.valueOf(age));
        }
        if (!TextUtils.isEmpty(info.gender)) {
            targeting.put("gender", info.gender);
        }
        targeting.put("country", getCountryCode());
        return targeting;
    }

    /** This client as the consultation server is told of it: the app version and the device. */
    public static String getClientInfo() {
        String version = "";
        try {
            final Context context = PfCommons.getAppContext();
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // the version stays empty
        }
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + "; " + version;
    }

    /**
     * The screen sign-ins started from it answer to: a login it starts opens the sign-in screen for
     * result (REQUEST_LOGIN), so the screen hears of it in onActivityResult.
     */
    public static void registerCallback(Activity activity) {
        loginHost = new WeakReference<>(activity);
    }

    public static void unregisterCallback(Activity activity) {
        if (loginHost.get() == activity) {
            loginHost = new WeakReference<>(null);
        }
    }

    public static void addUserInfoListener(UserInfoListener listener) {
        if (listener != null && !userInfoListeners.contains(listener)) {
            userInfoListeners.add(listener);
        }
    }

    public static void removeUserInfoListener(UserInfoListener listener) {
        userInfoListeners.remove(listener);
    }

    public static void removeListener(AccountListener listener) {
        accountListeners.remove(listener);
    }

    /** Tells every user-info listener the current user info, on the main thread. */
    public static void dispatchAccountInfo() {
        final UserInfo info = getUserInfo();
        mainHandler.post(() -> {
            for (UserInfoListener listener : userInfoListeners) {
                listener.onUserInfoChanged(info);
            }
        });
    }

    /**
     * Stores a fresh user info for the account with this token (a token other than the stored
     * one is taken as a new sign-in) and tells the listeners, unless silent.
     */
    public static void updateUserInfo(String accountToken, UserInfo userInfo, boolean silent) {
        synchronized (AccountManager.class) {
            cachedUserInfo = userInfo;
            userInfoLoaded = true;
            prefs().edit()
                    .putString(KEY_TOKEN, accountToken)
                    .putString(KEY_USER_INFO, userInfo != null ? userInfo.toString() : null)
                    .apply();
        }
        if (!silent) {
            dispatchAccountInfo();
        }
    }

    /** Replaces the follower and following counts kept for the signed-in user (null keeps one). */
    public static void updateFollowCounts(@Nullable Integer followerCount, @Nullable Integer followingCount) {
        final UserInfo info = getUserInfo();
        if (info == null) {
            return;
        }
        if (followerCount != null) {
            info.followerCount = followerCount;
        }
        if (followingCount != null) {
            info.followingCount = followingCount;
        }
        updateUserInfo(getAccountToken(), info, false);
    }

    /** Records whether this session signed in as an administrator (a business account). */
    public static void updateSession(boolean isAdmin) {
        prefs().edit().putBoolean(KEY_SESSION_ADMIN, isAdmin).apply();
    }

    /**
     * A successful sign-in: keeps the account and hands its token to every screen waiting for one.
     */
    public static void signedIn(String accountToken, UserInfo userInfo, AccountSource source, @Nullable String accountName) {
        prefs().edit()
                .putString(KEY_SOURCE, source.name())
                .putString(KEY_ACCOUNT_NAME, accountName)
                .apply();
        updateUserInfo(accountToken, userInfo, false);
        startChat(userInfo);
        for (LoginCallback callback : takePendingLogins()) {
            callback.onSuccess(accountToken);
        }
        for (AccountListener listener : accountListeners) {
            listener.onSuccess();
        }
    }

    /** Starts the chat (U) module for the signed-in user when the community's init names a chat server. */
    private static void startChat(UserInfo userInfo) {
        if (!FeatureFlags.isChatEnabled()) {
            return;
        }
        final UConfig config = new UConfig();
        config.application = PfCommons.getApplication();
        config.userName = String.valueOf(userInfo.id);
        config.domainUrl = FeatureFlags.response.makeupChat.domainUrl;
        config.appName = APP_ID;
        config.language = getLocale();
        UModule.init(config);
    }

    /** The login screen closed without signing in: cancelled by the user, or failed with a code. */
    public static void loginEnded(boolean cancelled, int errorCode) {
        for (LoginCallback callback : takePendingLogins()) {
            if (cancelled) {
                callback.onCancel();
            } else {
                callback.onFail();
            }
        }
        for (AccountListener listener : accountListeners) {
            listener.onFail(errorCode);
        }
    }

    private static List<LoginCallback> takePendingLogins() {
        synchronized (pendingLogins) {
            final List<LoginCallback> callbacks = new ArrayList<>(pendingLogins);
            pendingLogins.clear();
            return callbacks;
        }
    }

    /**
     * Clears the stored account (signing out, or leaving a server); tells the listeners when
     * dispatch is set, and drops the account's cached pages when clearCache is set.
     */
    public static Future<Void> clearAccount(final boolean dispatch, final boolean clearCache, final String serverMode) {
        final FutureTask<Void> task = new FutureTask<>(() -> {
            synchronized (AccountManager.class) {
                cachedUserInfo = null;
                userInfoLoaded = true;
                final SharedPreferences.Editor editor = prefs().edit()
                        .remove(KEY_TOKEN)
                        .remove(KEY_USER_INFO)
                        .remove(KEY_SOURCE)
                        .remove(KEY_ACCOUNT_NAME)
                        .remove(KEY_SESSION_ADMIN);
                if (clearCache) {
                    editor.remove(KEY_LOCALE);
                }
                editor.apply();
            }
            UModule.stopSession();
            // The chat's database, settings and kept conversations go with the account (the chat
            // server's address stays); the next sign-in loads its own.
            final CountDownLatch chatCleaned = new CountDownLatch(1);
            UModule.logout(PfCommons.getAppContext(), () -> {
                SyncDataHelper.resetSyncFlags();
                ChatManager.getInstance().clear();
                chatCleaned.countDown();
            });
            chatCleaned.await();
            if (dispatch) {
                dispatchAccountInfo();
            }
            return null;
        });
        task.run();
        return task;
    }

    /**
     * Reloads the signed-in user's info as the last sign-in or query stored it (the account stays
     * signed in); tells the listeners when dispatch is set, and drops the account's locale when
     * clearCache is set, as clearAccount does.
     */
    public static Future<Void> refreshUserInfo(final boolean dispatch, final boolean clearCache, final String serverMode) {
        final FutureTask<Void> task = new FutureTask<>(() -> {
            synchronized (AccountManager.class) {
                userInfoLoaded = false;
                if (clearCache) {
                    prefs().edit().remove(KEY_LOCALE).apply();
                }
            }
            if (dispatch) {
                dispatchAccountInfo();
            }
            return null;
        });
        task.run();
        return task;
    }

    /** Gets the account token for a screen: at once when signed in, else after a login. */
    public static void requestAccountToken(Activity activity, LoginCallback callback) {
        requestAccountToken(activity, null, callback);
    }

    /** As requestAccountToken(activity, callback), with the title the login prompt shows. */
    public static void requestAccountToken(Activity activity, @Nullable String title, LoginCallback callback) {
        login(new LoginRequest.Builder(activity, callback).setTitle(title).build());
    }

    public static void login(@NonNull LoginRequest request) {
        final String token = getAccountToken();
        if (token != null) {
            if (request.callback != null) {
                request.callback.onSuccess(token);
            }
            return;
        }
        if (request.callback != null) {
            synchronized (pendingLogins) {
                pendingLogins.add(request.callback);
            }
        }
        final Intent intent = new Intent().setClassName(request.activity, LOGIN_ACTIVITY)
                .putExtra(EXTRA_TITLE, request.title)
                .putExtra(EXTRA_DESCRIPTION, request.description);
        if (loginHost.get() == request.activity) {
            request.activity.startActivityForResult(intent, REQUEST_LOGIN);
        } else {
            request.activity.startActivity(intent);
        }
    }
}
