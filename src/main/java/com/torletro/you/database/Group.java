package com.torletro.you.database;

import java.io.Serializable;
import java.util.Comparator;

import app.db.AppContext;

/**
 * A chat group (U module): a one-to-one ("Dual") or many-member ("Circle") chat, with its server id,
 * chat address (jid), name, avatar, message-request status and the last message shown in the list.
 */
public class Group implements Serializable {
    /** Stands for "no group" where a list update carries none. */
    public static final Group EMPTY = new Group();

    public long groupId;
    public String jid;
    public String displayName;
    public String avatar;
    /** A group without its own avatar shows its first two members' avatars. */
    public String groupAvatarUrl1;
    public String groupAvatarUrl2;
    /** Notifications of this chat are off. */
    public boolean muted;
    /** "Dual" or "Circle". */
    public String type;
    /** Message-request status: "PENDING", "APPROVED", "DECLINED". */
    public String status;
    public int memberCount;
    public long ownerId;
    public long adminId;
    public String chatId;
    public boolean readOnly;
    public String lastMessage;
    public long lastMessageTime;
    public long lastModified;

    public boolean hasAvatar() {
        return avatar != null && !avatar.isEmpty();
    }

    /** A group made here that the server has not given its id yet. */
    public boolean needsUpdate() {
        return groupId <= 0;
    }

    public boolean isValid() {
        return groupId > 0 && jid != null && !jid.isEmpty();
    }

    /** The one-to-one chat with oneself. */
    public boolean isSelfGroup() {
        String own = AppContext.getInstance().getJid();
        return "Dual".equals(type) && jid != null && own != null && localPart(jid).equals(localPart(own));
    }

    private static String localPart(String jid) {
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /** Copies of one group (the lists remove one loaded anew from the device) are equal. */
    @Override
    public boolean equals(Object other) {
        return other instanceof Group && ((Group) other).groupId == groupId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(groupId);
    }

    /** Takes the other copy's values (a newer state of the same group). */
    public void update(Group other) {
        groupId = other.groupId;
        jid = other.jid;
        displayName = other.displayName;
        avatar = other.avatar;
        groupAvatarUrl1 = other.groupAvatarUrl1;
        groupAvatarUrl2 = other.groupAvatarUrl2;
        muted = other.muted;
        type = other.type;
        status = other.status;
        memberCount = other.memberCount;
        ownerId = other.ownerId;
        adminId = other.adminId;
        chatId = other.chatId;
        readOnly = other.readOnly;
        lastMessage = other.lastMessage;
        lastMessageTime = other.lastMessageTime;
        lastModified = other.lastModified;
    }

    /** The chat list's order: the newest message first. */
    public static class SortComparator implements Comparator<Group> {
        @Override
        public int compare(Group a, Group b) {
            return Long.compare(b.lastMessageTime, a.lastMessageTime);
        }
    }

    /** Recent chats: the group changed last first. */
    public static class RecentOrderComparator implements Comparator<Group> {
        @Override
        public int compare(Group a, Group b) {
            return Long.compare(Math.max(b.lastModified, b.lastMessageTime), Math.max(a.lastModified, a.lastMessageTime));
        }
    }

    /** By name. */
    public static class OrderComparator implements Comparator<Group> {
        @Override
        public int compare(Group a, Group b) {
            return String.valueOf(a.displayName).compareToIgnoreCase(String.valueOf(b.displayName));
        }
    }
}
