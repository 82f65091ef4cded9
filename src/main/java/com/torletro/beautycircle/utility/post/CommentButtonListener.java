/*
 * Handles taps on a post's comment control. The helper's busy flag is shared with
 * circleItListener, so a tap is dropped while one of those actions is pending. After logging
 * analytics, it opens the comments directly if the post already has comments; with zero comments
 * it requires login first through CommentAccountCallback.
 */
package com.torletro.beautycircle.utility.post;

import android.view.View;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.utility.AccountManager;

import app.resources.StringResources;
import app.util.ResourceUtils;

import analytics.PostDurationEvent;
import analytics.PostEvent;
import analytics.RegisterEvent;

public class CommentButtonListener implements View.OnClickListener {
    public final PostViewHelper helper;

    public CommentButtonListener(PostViewHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        if (helper.busy) {
            return;
        }
        // The flag is set before any lookup, and each early return below clears it again.
        helper.setBusy(true);
        final PostActionHost owner = helper.ownerRef.get();
        if (owner == null) {
            helper.setBusy(false);
            return;
        }
        final PostUtility.PostItemView item = helper.getPostView(owner.getPosition());
        if (item == null) {
            helper.setBusy(false);
            return;
        }

        RegisterEvent.setSourceType("comment");
        String source = PostUtility.getCreatorSource(item.getPost());
        if (source != null) {
            new PostDurationEvent(source, 0, "comment", helper.intentParams.slide, 0, 0);
        }

        // Logged whether or not a creator exists; a missing creator is reported as user id 0.
        new PostEvent("postview", "comment", item.postId, item.getPost().creator != null ? item.getPost().creator.userId : 0, owner.getTitle(), null, null, null, helper.intentParams.channel, helper.intentParams.source, BaseActivity.getCurrentSourceId(), item.getPost());

        // With at least one comment the list opens without an account token. With zero comments
        // the login prompt comes first.
        if (item.getCommentCount() > 0) {
            if (owner.getActivity3() instanceof BaseArcMenuActivity) {
                BaseArcMenuActivity arcMenuActivity = (BaseArcMenuActivity) owner.getActivity3();
                arcMenuActivity.performPostAction(BaseArcMenuActivity.PostAction.COMMENT, item.getPost().postId, "postview");
            }
            // Passes false as the fourth argument, where both after-login runnables pass true.
            Intents.openComments(owner.getActivity3(), item.getPost(), null, false, 2);
        } else {
            // If the activity is null, no token is requested.
            final BaseActivity activity = owner.getActivity3();
            if (activity != null) {
                AccountManager.requestAccountToken(
                        activity,
                        ResourceUtils.getString(StringResources.bc_promote_register_title_comment),
                        new CommentAccountCallback(this, activity, item)
                );
            }
        }
    }
}
