package com.torletro.beautycircle.view.widgetpool.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torletro.beautycircle.utility.AccountManager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The "sign up to go on" card shown over community and skin-diary pages while signed out: a title,
 * a message and a sign-in button that opens the login page. Hides itself once signed in.
 */
public class PromoteRegisterView extends FrameLayout {

    private final TextView titleView;
    private final TextView messageView;
    private final Button registerButton;
    @Nullable private Activity activity;
    @Nullable private String title;

    public PromoteRegisterView(Context context) {
        this(context, null);
    }

    public PromoteRegisterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView = new TextView(context);
        messageView = new TextView(context);
        registerButton = new Button(context);
        registerButton.setText(R.string.bc_register_sign_in);
        column.addView(titleView);
        column.addView(messageView);
        column.addView(registerButton);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        registerButton.setOnClickListener(v -> register());
    }

    /** Shows the card with the page's title and message (either null: the default title, no message). */
    public void init(Activity activity, @Nullable String title, @Nullable String message) {
        setup(activity, title, message, false);
    }

    /** As init; autoRegister opens the login page at once while signed out. */
    public void setup(Activity activity, @Nullable String title, @Nullable String message, boolean autoRegister) {
        this.activity = activity;
        this.title = title;
        titleView.setText(TextUtils.isEmpty(title) ? getContext().getString(R.string.bc_promote_register_title_upload_look) : title);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
        refresh();
        if (autoRegister && !AccountManager.isSignedIn()) {
            register();
        }
    }

    public void setTitle(@androidx.annotation.StringRes int titleRes) {
        title = getContext().getString(titleRes);
        titleView.setText(title);
    }

    /** The line under the title (null or empty: none). */
    public void setSubtitle(@Nullable String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
    }

    /** Hides the card when signed in, shows it otherwise. */
    public void refresh() {
        setVisibility(AccountManager.isSignedIn() ? GONE : VISIBLE);
    }

    private void register() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AccountManager.requestAccountToken(activity, title, accountToken -> refresh());
    }
}
