package com.torletro.beautycircle.model;

/** One photo or video of a post with several (a sub post), with its own text. */
public class SubPost extends PostBase {
    public Long subPostId;
    public String content;
    public String extLookUrl;
}
