package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.util.ArrayList;

/** A post with all its parts: the main post and its sub posts. */
public class CompletePost extends Model {
    public Post mainPost;
    public ArrayList<SubPost> subPosts;
}
