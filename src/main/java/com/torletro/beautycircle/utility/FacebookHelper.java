/*
 * Wraps the Facebook SDK for one screen: setup finds the login button view, creates a
 * CallbackManager and registers both the login button and a ShareDialog on it. Results the
 * activity forwards through onActivityResult then reach loginResultCallback or
 * shareResultCallback, which relay them to the caller's FbLoginCallback and FbShareCallback. The
 * static helpers tie sharing to login: loginThenShare either scrapes and shares at once when a
 * current access token exists, or parks that work on the BaseFbActivity and starts login. The
 * scrape and the profile lookups are asynchronous Graph requests that report back through
 * callbacks. initSdk initializes the SDK and then moves its background work onto a single-thread
 * executor.
 */
package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torletro.beautycircle.BaseFbActivity;
import com.torletro.beautycircle.view.widgetpool.facebook.LoginButton;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import java.util.concurrent.Executor;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;

import java.util.Arrays;

import org.json.JSONObject;

import app.appinfo.PfCommons;
import app.resources.ViewIds;
import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;

/**
 * Helper for Facebook login, link sharing and Graph API requests.
 */
public class FacebookHelper {
    /**
     * One method reports all three login outcomes. Success passes the token and its string with a
     * null exception, cancel passes three nulls, and error passes only the exception. The token is
     * typed Object, so callers need not use the SDK type.
     */
    public static interface FbLoginCallback {
        void onLoginResult(Object accessToken, Exception e, String tokenString);
    }

    public static interface FbShareCallback {
        void onSuccess(String sharedId);

        void onError(Exception e);

        void onCancel();
    }

    /**
     * Created in setup only when the login button is found; while it is null, onActivityResult
     * does nothing.
     */
    public CallbackManager callbackManager;
    public LoginButton loginButton;
    public FbLoginCallback loginCallback;
    public FbShareCallback shareCallback;
    /**
     * Null until setup finds the login button; while it is null, shareLink logs a failure instead
     * of showing anything.
     */
    public ShareDialog shareDialog;
    /**
     * Registered on shareDialog in setup. Each outcome is forwarded only when a shareCallback was
     * supplied, so with a null shareCallback share results are dropped apart from the logging in
     * onCancel and onError.
     */
    public FacebookCallback<Sharer.Result> shareResultCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            String postId = result.getPostId();
            if (shareCallback != null) {
                shareCallback.onSuccess(postId);
            }
        }

        @Override
        public void onCancel() {
            Log.info("FbHelperOn", "FB dialog cancel");
            if (shareCallback != null) {
                shareCallback.onCancel();
            }
        }

        @Override
        public void onError(FacebookException error) {
            Log.errorThrowable("FbHelperOn", "FB dialog error", error);
            if (shareCallback != null) {
                shareCallback.onError(error);
            }
        }
    };

    /**
     * Registered on the login button in setup. A null loginResult or null token turns into null
     * token and string values rather than an exception, so onSuccess can still report a null
     * token.
     */
    public FacebookCallback<LoginResult> loginResultCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken accessToken = (loginResult != null) ? loginResult.getAccessToken() : null;
            String tokenString = (accessToken != null) ? accessToken.getToken() : null;
            if (loginCallback != null) {
                loginCallback.onLoginResult(accessToken, null, tokenString);
            }
        }

        @Override
        public void onCancel() {
            if (loginCallback != null) {
                loginCallback.onLoginResult(null, null, null);
            }
        }

        @Override
        public void onError(FacebookException error) {
            if (loginCallback != null) {
                loginCallback.onLoginResult(null, error, null);
            }
        }
    };

    /** The SDK's debug logging. */
    public static void setDebugEnabled(boolean enabled) {
        FacebookSdk.setIsDebugEnabled(enabled);
    }

    /** The executor the SDK runs its background work on. */
    public static void setExecutor(Executor executor) {
        FacebookSdk.setExecutor(executor);
    }

    /**
     * Returns true here, unlike ShareHelper.isSupported, which returns false.
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * Returns the SDK's current token as Object, the form fetchProfile and fetchFullProfile accept
     * and then check with instanceof.
     */
    public Object getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    public static interface FbUserInfoCallback {
        void onUserInfo(JSONObject jsonObject);

        void onUserInfoFailed();
    }

    /**
     * With a product id, sends a GET Graph request on the empty path with id and scrape=true under
     * the current token, which may be null. Its callback then calls activity.share with the title,
     * description and image URI string from shareInfo. The response is only logged, so the share
     * runs once it arrives whether the request succeeded or not. A null product id skips the
     * request and reports activity.onShareFailed instead.
     */
    public static void scrapeAndShare(final BaseFbActivity activity, final ShareOutUtils.ShareInfo shareInfo, final String shareProductId) {
        // 1. Get FbToken
        AccessToken fbToken = AccessToken.getCurrentAccessToken();
        // 2. Call FB Scrape API through the Graph API and share once the response arrives
        if (shareProductId != null) {
            Bundle params = new Bundle();
            params.putString("id", shareProductId);
            params.putString("scrape", "true");
            GraphRequest postRequest = new GraphRequest(
                    fbToken,
                    "",
                    params,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            Log.info("response", response.toString());
                            // Go ahead and call share after response done.
                            String title = shareInfo.title;
                            String description = shareInfo.description;
                            String imgUrl = shareInfo.imageUri.toString();
                            activity.share(title, description, imgUrl, shareProductId, "com.facebook.katana", null, -1L);
                        }
                    }
            );
            // executeAsync returns at once and onCompleted runs later, so scrapeAndShare returns
            // before anything is shared.
            postRequest.executeAsync();
        } else {
            activity.onShareFailed();
        }

    }

    /**
     * With a current token it goes straight to scrapeAndShare. Otherwise it sets hasPendingShare,
     * stores a Runnable that repeats scrapeAndShare with the same arguments, and starts login.
     * When that Runnable runs, it reads whatever token is current at that time.
     */
    public static void loginThenShare(final BaseFbActivity activity, final ShareOutUtils.ShareInfo shareInfo, final String shareProductId) {
        AccessToken fbToken = AccessToken.getCurrentAccessToken();
        if (fbToken != null) {
            scrapeAndShare(activity, shareInfo, shareProductId);
        } else {
            activity.hasPendingShare = true; // Draft a share request
            activity.pendingShareTask = new Runnable() {
                @Override
                public void run() {
                    scrapeAndShare(activity, shareInfo, shareProductId);
                }
            };
            activity.login();
        }
    }

    /**
     * Returns null when no token is current, otherwise the token's string.
     */
    public String getTokenString() {
        AccessToken fbToken = AccessToken.getCurrentAccessToken();
        return (AccessToken.getCurrentAccessToken() != null) ? fbToken.getToken() : null;
    }

    /**
     * Builds link content from url and a quote made of title, a space and description, with null
     * parts taken as empty. For example, title "New look" with a null description gives the quote
     * "New look ", and two nulls give a single space. The dialog is shown only when setup created
     * it and the SDK reports it can show link content; otherwise a failure is logged and no share
     * callback fires.
     */
    public void shareLink(String title,
                   String description,
                   String imgUrl,
                   String url,
                   String go,
                   String name,
                   long caption) {
        String quote = (title == null) ? "" : title;
        String quoteSuffix = (description == null) ? "" : description;
        // A null url leaves the content URL null.
        Uri contentUri = null;
        if (url != null) {
            contentUri = Uri.parse(url);
        }
        if (shareDialog != null && ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setQuote(quote + " " + quoteSuffix)
                    .setContentUrl(contentUri)
                    .build();
            shareDialog.show(linkContent);
        } else {
            Log.errorArgs("Fail to share to fb!");
        }
    }

    public boolean hasLoginButton() {
        return loginButton != null;
    }

    /**
     * Stores both callbacks, then does the rest only if the activity's layout has the
     * register_facebook view. One CallbackManager serves both the login button and the share
     * dialog, so a single onActivityResult forward covers both flows. With readProfile, the button
     * is reset and asks for the email read permission. Calling setup again replaces the callbacks,
     * and when the button is found it also replaces the manager and the dialog.
     */
    public void setup(Activity activity, boolean readProfile, FbLoginCallback loginCallback, FbShareCallback shareCallback) {
        this.loginCallback = loginCallback;
        this.shareCallback = shareCallback;
        loginButton = (LoginButton) activity.findViewById(ViewIds.register_facebook);
        if (loginButton != null) {
            callbackManager = CallbackManager.Factory.create();
            if (readProfile) {
                loginButton.reset();
                loginButton.setReadPermissions(Arrays.asList("email"));
            }
            loginButton.setSoundEffectsEnabled(false);
            loginButton.registerCallback(callbackManager, loginResultCallback);
            shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, shareResultCallback);
        }
    }

    /**
     * The activity's results have to come through here for the login and share callbacks to fire.
     * Any exception from the SDK is logged and swallowed, so it does not reach the activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Log.errorThrowable("FbHelperOn", "onActivityResult Error", e);
        }
    }

    /**
     * Initializes the SDK with the application context and logs a debug trace when that completes.
     * It then sets a named single-thread executor, so the SDK's background work runs one task at a
     * time. This replaces any executor set earlier through setExecutor.
     */
    public void initSdk() {
        FacebookSdk.sdkInitialize(PfCommons.getAppContext(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                Log.debugThrowable("FbHelperOn", "BaseFbActivity FacebookSdk.sdkInitialize done", new NotAnError());
            }
        });
        FacebookSdk.setExecutor(PfThreadPoolExecutor.newSingleThreadExecutor(ThreadFactories.named("FACKBOOK_SDK_EXECUTOR")));
    }

    /**
     * Starts the login flow as a user tap would; the result arrives later through onActivityResult
     * and loginResultCallback. Does nothing when setup found no button.
     */
    public void clickLoginButton() {
        if (loginButton != null) {
            loginButton.performClick();
        }
    }

    /**
     * Requests only the email field of the token's own user. onUserInfo receives the returned
     * JSON, and a null object leads to onUserInfoFailed. A token that is not an AccessToken,
     * including null, is only logged, and callback is not called.
     */
    public void fetchProfile(Object fbToken, final FbUserInfoCallback callback) {
        if (fbToken instanceof AccessToken) {
            GraphRequest request = GraphRequest.newMeRequest(
                (AccessToken) fbToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        if (object != null) {
                            callback.onUserInfo(object);
                        } else {
                            Log.warnArgs("Can't get GraphUser.");
                            callback.onUserInfoFailed();
                        }
                    }
                });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "email");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            Log.debugThrowable("FbHelperOn", "fbToken type wrong", new RuntimeException("fbToken not AccessToken"));
        }
    }

    /**
     * Same flow as fetchProfile, but asks for id, name, email, gender and birthday.
     */
    public void fetchFullProfile(Object fbToken, final FbUserInfoCallback callback) {
        if (fbToken instanceof AccessToken) {
            GraphRequest request = GraphRequest.newMeRequest(
                    (AccessToken) fbToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {
                            if (object != null) {
                                callback.onUserInfo(object);
                            } else {
                                Log.warnArgs("Can't get GraphUser.");
                                callback.onUserInfoFailed();
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email,gender,birthday");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            Log.debugThrowable("FbHelperOn", "fbToken type wrong", new RuntimeException("fbToken not AccessToken"));
        }
    }

    /**
     * Only resets the login button; unlike clickLoginButton, it does not start the login flow.
     */
    public void logIn(){
        if(loginButton != null){
            loginButton.reset();
        }
    }
}
