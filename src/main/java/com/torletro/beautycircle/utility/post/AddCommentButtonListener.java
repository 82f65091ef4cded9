/*
 * Handles taps on a post's add-comment control. It resolves the post shown at the host's current
 * position and records analytics, then asks AccountManager for an account token;
 * AddCommentAccountCallback continues once the user is signed in. Unlike CommentButtonListener, it
 * neither reads nor sets the helper's busy flag.
 */
package com.torletro.beautycircle.utility.post;

import android.view.View;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.utility.AccountManager;

import app.resources.StringResources;
import app.util.ResourceUtils;

import analytics.PostDurationEvent;
import analytics.PostEvent;
import analytics.RegisterEvent;

public class AddCommentButtonListener implements View.OnClickListener {
    public final PostViewHelper helper;

    public AddCommentButtonListener(PostViewHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        // The host is held weakly; if it has been cleared the tap is ignored.
        final PostActionHost owner = helper.ownerRef.get();
        if (owner == null) {
            return;
        }
        // Null when no item view was registered in the helper for that position.
        final PostUtility.PostItemView item = helper.getPostView(owner.getPosition());
        if (item == null) {
            return;
        }

        RegisterEvent.setSourceType("comment");
        String source = PostUtility.getCreatorSource(item.getPost());
        if (source != null) {
            new PostDurationEvent(source, 0, "comment", helper.intentParams.slide, 0, 0);
        }

        // The PostEvent is logged only when the post has a creator, because it reads the creator's
        // user id.
        if (item.getPost().creator != null) {
            new PostEvent("postview", "comment", item.postId, item.getPost().creator.userId, owner.getTitle(), null, null, null, helper.intentParams.channel, helper.intentParams.source, BaseActivity.getCurrentSourceId(), item.getPost());
        }

        // Without an activity no login is requested and the tap ends after the analytics.
        final BaseActivity activity = owner.getActivity3();
        if (activity != null) {
            AccountManager.requestAccountToken(
                    activity,
                    ResourceUtils.getString(StringResources.bc_promote_register_title_comment),
                    new AddCommentAccountCallback(this, activity, item)
            );
        }
    }
}
