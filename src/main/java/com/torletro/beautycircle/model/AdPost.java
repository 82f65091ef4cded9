package com.torletro.beautycircle.model;

import java.util.concurrent.atomic.AtomicLong;

/**
 * An ad slot among the posts of a list. Its post id is -100 or below (one per slot), which the
 * lists and the post page use to leave ads out of the posts.
 */
public class AdPost extends Post {
    private static final AtomicLong NEXT_ID = new AtomicLong(-100L);

    /** The ad unit the slot shows. */
    public final String adUnitId;

    public AdPost(String adUnitId) {
        this.adUnitId = adUnitId;
        this.postId = NEXT_ID.getAndDecrement();
    }
}
