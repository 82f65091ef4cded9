/*
 * Non-underlined span over a comment's like text. A tap hands the host, the helper and the tapped
 * TextView to PostUtility.toggleCommentLike, and passes the host on even when its weak reference
 * has been cleared.
 */
package com.torletro.beautycircle.utility.post;

import android.view.View;
import android.widget.TextView;

public class ReplyClickSpan extends PostViewHelper.NoUnderlineClickableSpan {
    public final PostViewHelper helper;
    public ReplyClickSpan(PostViewHelper helper, String text) {
        helper.super(text);
        this.helper = helper;
    }

    @Override
    public void onClick(View widget) {
        PostActionHost owner = helper.ownerRef.get();
        PostUtility.toggleCommentLike(owner, helper, (TextView) widget);
    }
}
