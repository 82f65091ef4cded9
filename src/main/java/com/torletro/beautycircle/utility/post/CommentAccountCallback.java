/*
 * Receives the token result for the comment button. CommentButtonListener sets the helper's busy
 * flag before it asks for a token, so failure and cancel clear that flag here to let later taps
 * through. Success hands off to CommentAfterLoginRunnable on the UI thread.
 */
package com.torletro.beautycircle.utility.post;

import android.app.Activity;

import com.torletro.beautycircle.utility.AccountManager;

import app.ui.ToastHelper;

public class CommentAccountCallback implements AccountManager.LoginCallback {
    public final CommentButtonListener listener;
    public final Activity activity;
    public final PostUtility.PostItemView item;

    public CommentAccountCallback(CommentButtonListener listener, Activity activity, PostUtility.PostItemView item) {
        this.listener = listener;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onFail() {
        listener.helper.setBusy(false);
        ToastHelper.show5("(onCommentBtnClickListener) Get AccountToken Fail");
    }

    @Override
    public void onCancel() {
        listener.helper.setBusy(false);
        ToastHelper.show5("(onCommentBtnClickListener) Get AccountToken Cancel");
    }

    @Override
    public void onSuccess(String accountToken) {
        activity.runOnUiThread(new CommentAfterLoginRunnable(this));
    }
}
