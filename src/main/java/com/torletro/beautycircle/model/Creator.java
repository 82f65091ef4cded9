package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;

/** Who made a post or comment (or reacted in a feed), as the server describes them. */
public class Creator extends Model {
    public Long userId;
    public String displayName;
    public Uri avatar;
    public String userType;
    public Boolean isFollowed;
}
