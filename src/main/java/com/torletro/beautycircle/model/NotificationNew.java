package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

/**
 * What is new for the signed-in user: notices about them (countYou), about the people they follow
 * (countFriend), and whether their follow feed has new posts.
 */
public class NotificationNew extends Model {
    public long countYou;
    public long countFriend;
    public boolean newFeed;
}
