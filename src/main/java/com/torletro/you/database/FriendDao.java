/*
 * Maps Friend objects to and from the Friends table. Every read goes through one query that fills
 * a Friend from six columns in a fixed order, and every write goes through values, which stores
 * the booleans as 1 and 0. A write either replaces the whole row or changes only the named
 * columns, and it falls back to a full insert when the user has no row yet.
 */
package com.torletro.you.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.torletro.you.friends.Friend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.db.DatabaseHolder;

/** The users the signed-in user knows (table Friends). */
public class FriendDao {
    public List<Friend> queryAllFriends() {
        return query(null, null);
    }

    /** The users the signed-in user follows, as the last followings answer marked them (IsFollowing). */
    public List<Friend> queryFollowings() {
        return query("IsFollowing = ?", new String[]{"1"});
    }

    /** The friends with these ids that are on the device (ids with no row are left out). */
    public List<Friend> queryFriends(List<Long> userIds) {
        // An empty id list returns at once, with no query made.
        if (userIds.isEmpty()) {
            return new ArrayList<>();
        }
        String[] args = new String[userIds.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(userIds.get(i));
        }
        // One placeholder per id: ids [7, 9] give UserId IN (?,?) with the arguments "7" and "9".
        return query("UserId IN (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")", args);
    }

    /** Adds the friend or writes all its columns. */
    public void save(Friend friend) {
        DatabaseHolder.getWriteDb().insertWithOnConflict("Friends", null, values(friend, null), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Writes only the named columns (IsBlocked, IsFollowing, DisplayName...) of the friend's row. */
    public void update(Friend friend, List<String> fields) {
        // Example: fields [IsBlocked] leaves only IsBlocked in the values, so the row's other
        // columns stay as they were. fields must name at least one column, since an update with no
        // values throws.
        ContentValues values = values(friend, fields);
        // When the user has no row yet, the whole friend is inserted, not only the named fields.
        if (DatabaseHolder.getWriteDb().update("Friends", values, "UserId = ?", new String[]{String.valueOf(friend.userId)}) == 0) {
            save(friend);
        }
    }

    private static List<Friend> query(@Nullable String selection, @Nullable String[] args) {
        List<Friend> friends = new ArrayList<>();
        // A null selection reads the whole table; the column order here must match the indexes
        // read below.
        try (Cursor cursor = DatabaseHolder.getReadDb().rawQuery("SELECT UserId, Jid, DisplayName, Avatar, IsBlocked, IsFollowing FROM Friends"
                + (selection != null ? " WHERE " + selection : ""), args)) {
            while (cursor.moveToNext()) {
                Friend friend = new Friend();
                friend.userId = cursor.getLong(0);
                friend.jid = cursor.getString(1);
                friend.displayName = cursor.getString(2);
                friend.avatar = cursor.getString(3);
                friend.isBlocked = cursor.getInt(4) != 0;
                friend.isFollowing = cursor.getInt(5) != 0;
                friends.add(friend);
            }
        }
        return friends;
    }

    private static ContentValues values(Friend friend, @Nullable List<String> fields) {
        ContentValues values = new ContentValues();
        values.put("UserId", friend.userId);
        values.put("Jid", friend.jid);
        values.put("DisplayName", friend.displayName);
        values.put("Avatar", friend.avatar);
        values.put("IsBlocked", friend.isBlocked ? 1 : 0);
        values.put("IsFollowing", friend.isFollowing ? 1 : 0);
        // retainAll on the key set removes the other columns from the values themselves; a null
        // list keeps all six.
        if (fields != null) {
            values.keySet().retainAll(fields);
        }
        return values;
    }
}
