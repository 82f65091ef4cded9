/*
 * Runs on the UI thread after a successful login from the comment button. It reports a COMMENT
 * action when the activity is a BaseArcMenuActivity, then opens the post's comments with true as
 * the fourth argument, as the add-comment runnable does.
 */
package com.torletro.beautycircle.utility.post;

import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.Intents;

public class CommentAfterLoginRunnable implements Runnable {
    public final CommentAccountCallback callback;

    public CommentAfterLoginRunnable(CommentAccountCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.activity instanceof BaseArcMenuActivity) {
            BaseArcMenuActivity arcMenuActivity = (BaseArcMenuActivity) callback.activity;
            arcMenuActivity.performPostAction(BaseArcMenuActivity.PostAction.COMMENT, callback.item.getPost().postId, "postview");
        }
        Intents.openComments(callback.activity, callback.item.getPost(), null, true, 2);
    }
}
