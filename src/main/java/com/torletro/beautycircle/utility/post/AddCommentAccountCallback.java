/*
 * Receives the result of the account-token request started by the add-comment button. Failure and
 * cancel only show a toast. Success posts an AddCommentAfterLoginRunnable to the activity's UI
 * thread and passes this object to it, so the runnable reads the activity and post item held in
 * these fields.
 */
package com.torletro.beautycircle.utility.post;

import android.app.Activity;

import com.torletro.beautycircle.utility.AccountManager;

import app.ui.ToastHelper;

public class AddCommentAccountCallback implements AccountManager.LoginCallback {
    public final AddCommentButtonListener listener;
    public final Activity activity;
    public final PostUtility.PostItemView item;

    public AddCommentAccountCallback(AddCommentButtonListener listener, Activity activity, PostUtility.PostItemView item) {
        this.listener = listener;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onFail() {
        ToastHelper.show5("(onAddCommentBtnClickListener) Get AccountToken Fail");
    }

    @Override
    public void onCancel() {
        ToastHelper.show5("(onAddCommentBtnClickListener) Get AccountToken Cancel");
    }

    @Override
    public void onSuccess(String accountToken) {
        activity.runOnUiThread(new AddCommentAfterLoginRunnable(this));
    }
}
