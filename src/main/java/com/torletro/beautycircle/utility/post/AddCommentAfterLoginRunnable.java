/*
 * Runs on the UI thread after a successful login from the add-comment button. When the activity is
 * a BaseArcMenuActivity it first reports a COMMENT post action, then opens the comments screen for
 * the item's post.
 */
package com.torletro.beautycircle.utility.post;

import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.Intents;

public class AddCommentAfterLoginRunnable implements Runnable {
    public final AddCommentAccountCallback callback;

    public AddCommentAfterLoginRunnable(AddCommentAccountCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.activity instanceof BaseArcMenuActivity) {
            BaseArcMenuActivity arcMenuActivity = (BaseArcMenuActivity) callback.activity;
            arcMenuActivity.performPostAction(BaseArcMenuActivity.PostAction.COMMENT, callback.item.getPost().postId, "postview");
        }
        // The comments screen opens whatever the activity type is; the fourth argument is true
        // here, where CommentButtonListener's no-login path passes false.
        Intents.openComments(callback.activity, callback.item.getPost(), null, true, 2);
    }
}
