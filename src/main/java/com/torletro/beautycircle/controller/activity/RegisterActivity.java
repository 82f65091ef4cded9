package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Sign-in and joining: the e-mail and password form (and the birthday, joining). Joining makes the
 * account at the community server (an address already used is refused), then signs in with it. A
 * valid form signs in at the community server; the account is kept in AccountManager, the screens
 * waiting for a token get it, and the caller gets Intents.RESULT_LOGIN, with isUser. Subclasses (ChinaBcLoginActivity) add their own checks
 * and their own layout. The social accounts (Facebook, WeChat, Weibo) can't be reached here: such a
 * sign-in fails with ERROR_SOCIAL_UNAVAILABLE and the form stays.
 */
public class RegisterActivity extends BaseActivity {
    private static final String TAG = "RegisterActivity";

    /** Which flow: 0 join with e-mail, 1 sign in, 2 with a social account (EXTRA_SOURCE says which). */
    public static final String EXTRA_MODE = "RegisterMode";
    public static final String EXTRA_SOURCE = "RegisterSource";
    public static final String EXTRA_FLAGS = "RegisterFlags";

    /** onLoginFailed codes besides the server's HTTP statuses. */
    public static final int ERROR_INVALID_INPUT = -1;
    public static final int ERROR_SOCIAL_UNAVAILABLE = -2;

    public TextView titleView;
    public EditText emailView;
    public EditText passwordView;
    public EditText birthdayView;
    private View progressView;
    private boolean signedIn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutInflater().inflate(getLayoutId(), null));
        titleView = findViewById(R.id.register_title);
        emailView = findViewById(R.id.register_email);
        passwordView = findViewById(R.id.register_password);
        birthdayView = findViewById(R.id.register_birthday);
        progressView = findViewById(R.id.register_progress);
        final String title = getIntent().getStringExtra(AccountManager.EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(isSignUp() ? R.string.bc_register_with_email : R.string.bc_register_sign_in);
        }
        if (isSignUp()) {
            birthdayView.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.register_accept_btn)).setText(R.string.bc_register_sign_up);
        }
        findViewById(R.id.register_accept_btn).setOnClickListener(v -> onAccept());
        final View back = findViewById(R.id.register_back_btn);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
        if (getIntent().getIntExtra(EXTRA_MODE, 1) == 2) {
            onLoginFailed(ERROR_SOCIAL_UNAVAILABLE);
        }
    }

    @LayoutRes
    public int getLayoutId() {
        return R.layout.bc_activity_register;
    }

    private void onAccept() {
        final String email = emailView.getText().toString().trim();
        final String password = passwordView.getText().toString();
        final String birthDay = isSignUp() ? birthDay() : null;
        if (!validateInput(email, password) || isSignUp() && birthDay == null) {
            onLoginFailed(ERROR_INVALID_INPUT);
            return;
        }
        if (isSignUp()) {
            performSignUp(email, password, birthDay);
        } else {
            performLogin(email, password);
        }
    }

    private boolean isSignUp() {
        return getIntent().getIntExtra(EXTRA_MODE, 1) == 0;
    }

    /** The birthday entered, as yyyy-MM-dd (as AccountManager.getAge reads it), or null when it is no date. */
    @Nullable
    private String birthDay() {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            return format.format(format.parse(birthdayView.getText().toString().trim()));
        } catch (ParseException e) {
            return null;
        }
    }

    /** Makes the account at the server, then signs in with it; a refusal comes to onLoginFailed. */
    private void performSignUp(String email, String password, String birthDay) {
        showProgress();
        NetworkUser.createAccount(email, password, birthDay).setNext(new PromisedTask<Void, Void, Void>() {
            @Override
            public Void doWork(Void result) {
                runOnUiThread(() -> performLogin(email, password));
                return null;
            }

            @Override
            public void onErrorCode(int errorCode) {
                Log.warn(TAG, "sign-up failed: " + errorCode);
                runOnUiThread(() -> onLoginFailed(errorCode));
            }
        });
    }

    /** A well-formed e-mail address and a password of at least six characters. */
    public boolean validateInput(@Nullable String email, @Nullable String password) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
                && password != null && password.length() >= 6;
    }

    /** Signs in at the server; the answer comes to onRegisterResult, a failure to onLoginFailed. */
    public void performLogin(String email, String password) {
        showProgress();
        NetworkUser.signIn(email, password).setNext(new PromisedTask<NetworkUser.SignInResult, Void, Void>() {
            @Override
            public Void doWork(NetworkUser.SignInResult result) {
                NetworkUser.setSignedIn(true);
                runOnUiThread(() -> {
                    // On the UI thread: the screens waiting for the token update their views.
                    AccountManager.signedIn(result.token, result.userInfo, AccountManager.AccountSource.EMAIL, email);
                    signedIn = true;
                    hideProgress();
                    setResult(Intents.RESULT_LOGIN, new Intent().putExtra("isUser", true));
                    onRegisterResult(Intents.RESULT_LOGIN);
                });
                return null;
            }

            @Override
            public void onErrorCode(int errorCode) {
                Log.warn(TAG, "sign-in failed: " + errorCode);
                runOnUiThread(() -> onLoginFailed(errorCode));
            }
        });
    }

    /** The sign-in ended: RESULT_LOGIN when signed in. This screen closes. */
    public void onRegisterResult(int code) {
        finish();
    }

    /** The form stays, with the error said (an invalid form, the server's refusal). */
    public void onLoginFailed(int code) {
        hideProgress();
        final TextView error = findViewById(R.id.register_error);
        if (error != null) {
            error.setText(code == ERROR_INVALID_INPUT ? (isSignUp() ? R.string.bc_register_invalid_sign_up : R.string.bc_register_invalid_input)
                    : code == ERROR_SOCIAL_UNAVAILABLE ? R.string.bc_register_social_unavailable
                    : code == HttpURLConnection.HTTP_CONFLICT ? R.string.bc_register_error_account_be_registered_before : R.string.bc_register_failed);
            error.setVisibility(View.VISIBLE);
        }
    }

    public void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        if (!signedIn) {
            AccountManager.loginEnded(true, 0);
        }
        super.finish();
    }
}
