/*
 * Non-underlined clickable span that bindCommentView lays over a comment's like count. A tap opens
 * the liked-users screen for that comment's id, and does nothing once the weakly held host is
 * gone.
 */
package com.torletro.beautycircle.utility.post;

import android.view.View;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.Comment;

public class CommentSpan extends PostViewHelper.NoUnderlineClickableSpan {
    public final Comment comment;
    public final PostViewHelper helper;
    public CommentSpan(PostViewHelper helper, String text, Comment comment) {
        helper.super(text);
        this.helper = helper;
        this.comment = comment;
    }

    @Override
    public void onClick(View widget) {
        PostActionHost owner = helper.ownerRef.get();
        if (owner != null) {
            Intents.openLikedUsers(owner.getActivity3(), "Comment", comment.commentId);
        }
    }
}
