/*
 * Keeps the link between groups and their members' user ids, one row per pair, and reads the ids
 * back for one group at a time.
 */
package com.torletro.you.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHolder;

/** Who is in which chat group (table GroupMembers). */
public class GroupMemberDao {
    /**
     * Gives an empty list when the group has no rows; the ids come in no set order.
     */
    public List<Long> getMemberIds(long groupId) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = DatabaseHolder.getReadDb().rawQuery("SELECT UserId FROM GroupMembers WHERE GroupId = ?",
                new String[]{String.valueOf(groupId)})) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    public void addMember(long groupId, long userId) {
        ContentValues values = new ContentValues();
        values.put("GroupId", groupId);
        values.put("UserId", userId);
        // CONFLICT_IGNORE with the (GroupId, UserId) key makes a repeated add do nothing instead
        // of failing.
        DatabaseHolder.getWriteDb().insertWithOnConflict("GroupMembers", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeMember(long groupId, long userId) {
        // Removing a pair that is not stored deletes nothing and raises no error.
        DatabaseHolder.getWriteDb().delete("GroupMembers", "GroupId = ? AND UserId = ?",
                new String[]{String.valueOf(groupId), String.valueOf(userId)});
    }
}
