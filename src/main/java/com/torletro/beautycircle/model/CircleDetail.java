package com.torletro.beautycircle.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;

/** A circle as its card shows it: when it last changed, how many posts it holds and its first posts' thumbnails. */
public class CircleDetail extends Post.CircleBasic {
    public Date lastModified;
    public Long postCount;
    public ArrayList<Uri> postThumbnails;
}
