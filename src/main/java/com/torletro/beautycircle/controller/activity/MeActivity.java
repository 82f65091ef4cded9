/*
 * Shows a user's page in one DebugPanelFragment, passing the user id, where -1 stands for the
 * signed-in user, along with the source type and source id extras. On first creation a non-zero
 * EditMode extra is routed through edit. Name and about-me open a text dialog that sends the
 * changed user info to the server. REPORT_USER asks for a token and then a reason before
 * reporting. Any other mode only shows an unavailable toast.
 */
package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.renvivel.model.network.account.UserInfo;
import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.controller.fragment.DebugPanelFragment;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.PromisedTask;

import app.ui.ToastHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * A user's page (UserId extra; the signed-in user's when -1), on the list MeListMode names. With
 * EXTRA_EDIT_MODE it opens an editor of the signed-in user's profile (name, about me) or the
 * report form of the user shown; the account's password, e-mail and subscriptions are kept by the
 * account server, which has no pages here.
 */
public class MeActivity extends BaseArcMenuActivity {
    /**
     * Edit modes carried in EXTRA_EDIT_MODE; 0, the default when the extra is absent, means no
     * editor. Only EDIT_NAME, EDIT_ABOUT_ME and REPORT_USER have a handler in edit.
     */
    public static final String EXTRA_EDIT_MODE = "EditMode";
    public static final int EDIT_NAME = 2;
    public static final int EDIT_ABOUT_ME = 3;
    public static final int EDIT_PASSWORD = 4;
    public static final int EDIT_VERIFY_EMAIL = 5;
    public static final int EDIT_EMAIL_SUBSCRIPTIONS = 6;
    public static final int EDIT_BEAUTY_PROFILE = 7;
    public static final int REPORT_USER = 8;

    /**
     * The id passed to the page; -1 when the extra is missing or names the signed-in user.
     */
    public long userId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_search);
        userId = getIntent().getLongExtra("UserId", -1);
        Long me = AccountManager.getUserId();
        // Comparing the long with the Long unboxes it, so the null check must come first or
        // unboxing would throw.
        if (me != null && userId == me) {
            userId = -1;
        }
        // The page is added and edit is called only on first creation; after re-creation the
        // fragment manager restores the page, and edit is not called again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_main_panel, DebugPanelFragment.newInstance(userId,
                            getIntent().getStringExtra("SourceType"), getIntent().getStringExtra("SourceId")))
                    .commitNow();
            int editMode = getIntent().getIntExtra(EXTRA_EDIT_MODE, 0);
            if (editMode != 0) {
                edit(editMode);
            }
        }
    }

    public void edit(int editMode) {
        switch (editMode) {
            case EDIT_NAME:
            case EDIT_ABOUT_ME:
                editProfileText(editMode);
                break;
            case REPORT_USER:
                report();
                break;
            default:
                ToastHelper.showResText(R.string.bc_account_page_unavailable);
                break;
        }
    }

    /** Edits the signed-in user's name or about-me text and writes it to the server. */
    public void editProfileText(final int editMode) {
        final UserInfo me = AccountManager.getUserInfo();
        final String token = AccountManager.getAccountToken();
        // Without user info or a token the dialog never opens.
        if (me == null || TextUtils.isEmpty(token)) {
            return;
        }
        final EditText text = new EditText(this);
        // About-me allows several lines and the name allows one; the box starts with the current
        // value.
        text.setInputType(InputType.TYPE_CLASS_TEXT | (editMode == EDIT_ABOUT_ME ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
        text.setText(editMode == EDIT_NAME ? me.displayName : me.description);
        new AlertDialog.Builder(this)
                .setView(text)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String value = text.getText().toString().trim();
                    if (editMode == EDIT_NAME) {
                        // A blank name is ignored, while a blank about-me is sent as an empty
                        // description. The user info object is changed in place before it is sent.
                        if (value.isEmpty()) {
                            return;
                        }
                        me.displayName = value;
                    } else {
                        me.description = value;
                    }
                    NetworkUser.setAccountInfo(token, me, null, false);
                })
                .show();
    }

    /** Reports the user shown, for the reason picked. */
    public void report() {
        // The target comes from the raw extra, not from userId, so it keeps the id even when
        // onCreate reset the field to -1.
        final long target = getIntent().getLongExtra("UserId", -1);
        final String[] reasons = getResources().getStringArray(R.array.bc_report_user_reasons);
        AccountManager.requestAccountToken(this, new AccountManager.LoginCallback() {
            @Override
            public void onSuccess(final String token) {
                new AlertDialog.Builder(MeActivity.this)
                        .setItems(reasons, (dialog, which) -> NetworkUser.reportUser(token, target, reasons[which])
                                .chainTo(new PromisedTask.ResultTask<Void>() {
                                    @Override
                                    public void onResult(Void result) {
                                        runOnUiThread(() -> ToastHelper.showResText(R.string.bc_report_user_done));
                                    }
                                }))
                        .show();
            }
        });
    }
}
