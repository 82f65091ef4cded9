package com.torletro.you.database;

import android.content.ContentValues;

import app.db.DatabaseHolder;

/** The chat messages kept on the device (table Messages). */
public class MessageDao {
    /** Moves the messages of one group to another (the group got a new id). */
    public int updateGroupId(String oldGroupId, String newGroupId) {
        ContentValues values = new ContentValues();
        values.put("GroupId", newGroupId);
        return DatabaseHolder.getWriteDb().update("Messages", values, "GroupId = ?", new String[]{oldGroupId});
    }
}
