/*
 * Builds people-search rows from friends or groups. Rows are matched against a query by display
 * name. They travel through a Parcel, and only a Group payload goes with them. A Friend payload is
 * rebuilt on the reading side from the row's id, jid, name and avatar. Equality and hashing use
 * type and id alone, so a list can find or drop a row by those two values however its other fields
 * differ.
 */
package com.torletro.you.adapter.searchpeople;

import android.os.Parcel;
import android.os.Parcelable;

import com.torletro.you.database.Group;
import com.torletro.you.friends.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the people search: a user (data holds the Friend) or a group (data holds the Group).
 * Two rows are the same when type and id match (user id for users, group id for groups).
 */
public class SearchPeopleData implements Parcelable {

    public enum Type {
        USER,
        GROUP
    }

    public Type type;
    public long id;
    public String jid;
    public String displayName;
    public String avatar;
    public Object data;

    public SearchPeopleData(Type type, long id, String jid, String displayName, String avatar, Object data) {
        this.type = type;
        this.id = id;
        this.jid = jid;
        this.displayName = displayName;
        this.avatar = avatar;
        this.data = data;
    }

    public static SearchPeopleData fromFriend(Friend friend) {
        // userId is boxed. A friend without one gets id 0, so every such friend equals every other
        // one as a row.
        long id = friend.userId != null ? friend.userId : 0L;
        return new SearchPeopleData(Type.USER, id, friend.jid, friend.displayName, friend.avatar, friend);
    }

    public static List<SearchPeopleData> fromFriends(List<Friend> friends) {
        List<SearchPeopleData> list = new ArrayList<>();
        // A null list yields an empty list rather than null.
        if (friends != null) {
            for (Friend friend : friends) {
                list.add(fromFriend(friend));
            }
        }
        return list;
    }

    public static SearchPeopleData fromGroup(Group group) {
        return new SearchPeopleData(Type.GROUP, group.groupId, group.jid, group.displayName, group.avatar, group);
    }

    public static List<SearchPeopleData> fromGroups(List<Group> groups) {
        List<SearchPeopleData> list = new ArrayList<>();
        if (groups != null) {
            for (Group group : groups) {
                list.add(fromGroup(group));
            }
        }
        return list;
    }

    /** True when the display name contains the query, ignoring case; an empty query matches all. */
    public boolean matches(String query) {
        if (query == null || query.isEmpty()) {
            return true;
        }
        // Both sides are lowercased in the default locale: the query "an" matches "Ann" and
        // "JOANNA". A row with no name matches only an empty query.
        return displayName != null && displayName.toLowerCase().contains(query.toLowerCase());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SearchPeopleData)) {
            return false;
        }
        SearchPeopleData other = (SearchPeopleData) o;
        // jid, name, avatar and data take no part. A USER row and a GROUP row with the same id are
        // still different.
        return type == other.type && id == other.id;
    }

    @Override
    public int hashCode() {
        // Folds the long id into an int and mixes in the type, so equal rows (same type and id)
        // always hash alike.
        return 31 * (type != null ? type.hashCode() : 0) + (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return displayName != null ? displayName : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as a null string and read back as a null type.
        dest.writeString(type != null ? type.name() : null);
        dest.writeLong(id);
        dest.writeString(jid);
        dest.writeString(displayName);
        dest.writeString(avatar);
        // Only a Group payload is carried. A Friend or any other payload is written as a null
        // serializable.
        dest.writeSerializable(data instanceof Group ? (Group) data : null);
    }

    public static final Creator<SearchPeopleData> CREATOR = new Creator<SearchPeopleData>() {
        @Override
        public SearchPeopleData createFromParcel(Parcel in) {
            // Fields are read in exactly the order writeToParcel wrote them; reordering either
            // side would shift every later field.
            String typeName = in.readString();
            Type type = typeName != null ? Type.valueOf(typeName) : null;
            long id = in.readLong();
            String jid = in.readString();
            String displayName = in.readString();
            String avatar = in.readString();
            // The serializable is read for every row to keep the parcel position. It is the Group
            // for GROUP rows and null otherwise.
            Object data = in.readSerializable();
            if (type == Type.USER) {
                // A Friend is not serializable: it is rebuilt from the row's own fields.
                Friend friend = new Friend();
                // The rebuilt friend's userId comes from the row id, so a friend that had no
                // userId comes back with 0.
                friend.userId = id;
                friend.jid = jid;
                friend.displayName = displayName;
                friend.avatar = avatar;
                data = friend;
            }
            return new SearchPeopleData(type, id, jid, displayName, avatar, data);
        }

        @Override
        public SearchPeopleData[] newArray(int size) {
            return new SearchPeopleData[size];
        }
    };
}
