package com.torletro.beautycircle.model;

import java.util.Date;

/** A comment on a post. Like a post, it may carry tags and attached photos. */
public class Comment extends PostBase {
    public Long commentId;
    public Long postId;
    public Creator creator;
    public String comment;
    public Date createdTime;
    public Long likeCount = 0L;
    public Boolean isLiked;
}
