/*
 * Creates the chat module's SQLite file with six tables, which the DAOs in this package read and
 * write by table and column name, so a renamed column here must be renamed in their SQL too. An
 * upgrade rebuilds the schema from scratch instead of migrating it.
 */
package com.torletro.you.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat (U) module's database: groups and their members, friends, messages, sticker packs and
 * stickers. The legacy file "u.sqlite" is not this one (DatabaseHolder deletes it).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String NAME = "u_chat.sqlite";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which wipes all chat
     * data kept on the device.
     */
    public static final int VERSION = 1;

    public DatabaseHelper(Context context, DatabaseErrorHandler errorHandler) {
        super(context, NAME, null, VERSION, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Official marks the broadcast channel's group; a row written without it gets 0 from the
        // default.
        db.execSQL("CREATE TABLE Groups (GroupId INTEGER PRIMARY KEY, Jid TEXT, DisplayName TEXT, Avatar TEXT,"
                + " AvatarUrl1 TEXT, AvatarUrl2 TEXT, Muted INTEGER, Type TEXT, Status TEXT, MemberCount INTEGER,"
                + " OwnerId INTEGER, AdminId INTEGER, ChatId TEXT, ReadOnly INTEGER, LastMessage TEXT,"
                + " LastMessageTime INTEGER, LastModified INTEGER, Official INTEGER DEFAULT 0)");
        // The two-column key lets a user be in a group only once; GroupMemberDao relies on it to
        // ignore repeated adds.
        db.execSQL("CREATE TABLE GroupMembers (GroupId INTEGER, UserId INTEGER, PRIMARY KEY (GroupId, UserId))");
        db.execSQL("CREATE TABLE Friends (UserId INTEGER PRIMARY KEY, Jid TEXT, DisplayName TEXT, Avatar TEXT,"
                + " IsBlocked INTEGER DEFAULT 0, IsFollowing INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE Messages (MessageId TEXT PRIMARY KEY, GroupId TEXT, SenderId INTEGER, Body TEXT,"
                + " SendTime INTEGER)");
        db.execSQL("CREATE TABLE StickerPacks (PackId INTEGER PRIMARY KEY, PackName TEXT, isDownloaded INTEGER DEFAULT 0,"
                + " isShowed INTEGER DEFAULT 0, ThumbnailPath TEXT)");
        db.execSQL("CREATE TABLE Stickers (StickerId INTEGER PRIMARY KEY, PackId INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table whatever oldVersion is, so onCreate can make them anew; nothing is
        // carried over.
        for (String table : new String[]{"Groups", "GroupMembers", "Friends", "Messages", "StickerPacks", "Stickers"}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
