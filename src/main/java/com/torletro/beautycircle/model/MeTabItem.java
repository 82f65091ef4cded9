package com.torletro.beautycircle.model;

/** A tab of a user's page (MeActivity): which of the user's lists it shows. */
public class MeTabItem {
    /** The lists a user's page can show; Unknown leaves the page on its first tab. */
    public enum MeListMode {
        Unknown, Post, Look, Like, Follower, Following
    }
}
