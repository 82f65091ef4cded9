/*
 * Maps Group objects to the Groups table. All reads share one query that selects the COLUMNS list
 * and fills a Group by index, so the list and the cursor indexes must change together. The list
 * queries differ only in their WHERE on Status, Type, ReadOnly and LastMessageTime, and each
 * returns newest first. Writes build their values without the Official column, so only upsertGroup
 * sets that flag, and saveGroup updates in place so that it leaves the flag as it is.
 */
package com.torletro.you.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHolder;

/**
 * The chat groups (table Groups). Pending groups (status PENDING) are requests the user has not
 * answered; the chat list shows the others. The official group is the broadcast channel's group
 * (one at a time): upsertGroup keeps it, getOfficialGroup reads it back.
 */
public class GroupDao {
    /**
     * Official is left out: reads never fill it and values never writes it.
     */
    private static final String COLUMNS = "GroupId, Jid, DisplayName, Avatar, AvatarUrl1, AvatarUrl2, Muted, Type, Status,"
            + " MemberCount, OwnerId, AdminId, ChatId, ReadOnly, LastMessage, LastMessageTime, LastModified";

    @Nullable
    public Group getGroup(String groupId) {
        List<Group> groups = query("GroupId = ?", new String[]{groupId}, null);
        return groups.isEmpty() ? null : groups.get(0);
    }

    @Nullable
    public Group queryGroupByJid(String jid) {
        // Jid is not a unique column, so if two rows share one, the first row the cursor returns
        // is used.
        List<Group> groups = query("Jid = ?", new String[]{jid}, null);
        return groups.isEmpty() ? null : groups.get(0);
    }

    @Nullable
    public Group getOfficialGroup() {
        // Null until a group has been written by upsertGroup.
        List<Group> groups = query("Official = 1", null, null);
        return groups.isEmpty() ? null : groups.get(0);
    }

    /** Writes the broadcast channel's group: it becomes the official group. */
    public void upsertGroup(Group group) {
        SQLiteDatabase db = DatabaseHolder.getWriteDb();
        ContentValues clear = new ContentValues();
        clear.put("Official", 0);
        // The flag is cleared on every other row first, so at most the group passed here stays
        // official. The group's own row is left out of this update because the insert below sets
        // it.
        db.update("Groups", clear, "GroupId <> ?", new String[]{String.valueOf(group.groupId)});
        ContentValues values = values(group);
        values.put("Official", 1);
        // REPLACE rewrites the whole row, so the group is added if new or overwritten in every
        // column, with Official set to 1.
        db.insertWithOnConflict("Groups", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Adds the group or writes its new state. */
    public void saveGroup(Group group) {
        ContentValues values = values(group);
        SQLiteDatabase db = DatabaseHolder.getWriteDb();
        // The update runs first and the insert only when no row matched: a REPLACE would reset
        // Official to its default 0, while this update leaves an official group flagged.
        if (db.update("Groups", values, "GroupId = ?", new String[]{String.valueOf(group.groupId)}) == 0) {
            db.insert("Groups", null, values);
        }
    }

    public void deleteGroup(String groupId) {
        DatabaseHolder.getWriteDb().delete("Groups", "GroupId = ?", new String[]{groupId});
        // The group's member rows go too, so getMemberIds for this id returns an empty list
        // afterwards.
        DatabaseHolder.getWriteDb().delete("GroupMembers", "GroupId = ?", new String[]{groupId});
    }

    /** The groups of the chat list (all but pending and declined requests). */
    public List<Group> queryApprovedGroups() {
        // Status IS NULL is needed because NOT IN on a NULL status yields NULL, not true, and that
        // would drop groups that never had a status.
        return query("Status IS NULL OR Status NOT IN ('PENDING', 'DECLINED')", null, "LastMessageTime DESC");
    }

    public List<Group> queryPendingGroups() {
        return query("Status = 'PENDING'", null, "LastMessageTime DESC");
    }

    /** The one-to-one chats that had messages, newest first. */
    public List<Group> queryRecentGroups() {
        // LastMessageTime > 0 leaves out one-to-one chats with no message yet; pending requests
        // stay in, and only declined ones are dropped.
        return query("Type = 'Dual' AND LastMessageTime > 0 AND (Status IS NULL OR Status <> 'DECLINED')", null,
                "LastMessageTime DESC");
    }

    /** The groups a post or photo can be shared to: approved and writable. */
    public List<Group> queryShareGroups() {
        // Uses the same status rule as queryApprovedGroups and keeps only writable groups.
        return query("ReadOnly = 0 AND (Status IS NULL OR Status NOT IN ('PENDING', 'DECLINED'))", null, "LastMessageTime DESC");
    }

    private static List<Group> query(String selection, @Nullable String[] args, @Nullable String orderBy) {
        List<Group> groups = new ArrayList<>();
        // selection is pasted into the SQL as it stands, so callers pass fixed text and put values
        // in args behind a ?.
        try (Cursor cursor = DatabaseHolder.getReadDb().rawQuery("SELECT " + COLUMNS + " FROM Groups WHERE " + selection
                + (orderBy != null ? " ORDER BY " + orderBy : ""), args)) {
            while (cursor.moveToNext()) {
                Group group = new Group();
                group.groupId = cursor.getLong(0);
                group.jid = cursor.getString(1);
                group.displayName = cursor.getString(2);
                group.avatar = cursor.getString(3);
                group.groupAvatarUrl1 = cursor.getString(4);
                group.groupAvatarUrl2 = cursor.getString(5);
                // Booleans are stored by values as 1 or 0 and read back as non-zero.
                group.muted = cursor.getInt(6) != 0;
                group.type = cursor.getString(7);
                group.status = cursor.getString(8);
                group.memberCount = cursor.getInt(9);
                group.ownerId = cursor.getLong(10);
                group.adminId = cursor.getLong(11);
                group.chatId = cursor.getString(12);
                group.readOnly = cursor.getInt(13) != 0;
                group.lastMessage = cursor.getString(14);
                group.lastMessageTime = cursor.getLong(15);
                group.lastModified = cursor.getLong(16);
                groups.add(group);
            }
        }
        return groups;
    }

    private static ContentValues values(Group group) {
        ContentValues values = new ContentValues();
        values.put("GroupId", group.groupId);
        values.put("Jid", group.jid);
        values.put("DisplayName", group.displayName);
        values.put("Avatar", group.avatar);
        values.put("AvatarUrl1", group.groupAvatarUrl1);
        values.put("AvatarUrl2", group.groupAvatarUrl2);
        values.put("Muted", group.muted ? 1 : 0);
        values.put("Type", group.type);
        values.put("Status", group.status);
        values.put("MemberCount", group.memberCount);
        values.put("OwnerId", group.ownerId);
        values.put("AdminId", group.adminId);
        values.put("ChatId", group.chatId);
        values.put("ReadOnly", group.readOnly ? 1 : 0);
        values.put("LastMessage", group.lastMessage);
        values.put("LastMessageTime", group.lastMessageTime);
        values.put("LastModified", group.lastModified);
        return values;
    }
}
