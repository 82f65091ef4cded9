package com.torletro.you;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torletro.you.database.Group;
import com.torletro.you.friends.Friend;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.db.DatabaseHolder;
import io.reactivex.Observable;

/**
 * The chat list's groups as the device keeps them (DatabaseHolder's group DAO), and the listeners
 * that hear when a group is created, changed or deleted (told on the main thread).
 */
public final class ChatListHandler {

    public interface OnChatListChangedListener {
        enum ChangedType {GROUP_CREATE, GROUP_UPDATE, GROUP_DELETE}

        void onChanged(ChangedType changedType, long groupId);
    }

    private static final List<OnChatListChangedListener> listeners = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ChatListHandler() {
    }

    public static void addListener(OnChatListChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void registerListener(OnChatListChangedListener listener) {
        addListener(listener);
    }

    public static void removeListener(OnChatListChangedListener listener) {
        listeners.remove(listener);
    }

    public static void unregisterListener(OnChatListChangedListener listener) {
        removeListener(listener);
    }

    /** The chat list's groups one by one (prepared), or Group.EMPTY alone when there are none. */
    public static Observable<Group> loadGroups() {
        return Observable.fromCallable(() -> {
            List<Group> groups = DatabaseHolder.getGroupDao().queryApprovedGroups();
            prepareGroups(groups);
            return groups;
        }).flatMapIterable(groups -> groups.isEmpty() ? java.util.Collections.singletonList(Group.EMPTY) : groups);
    }

    /** The chat requests the user has not answered. */
    public static List<Group> getPendingGroups() {
        List<Group> groups = DatabaseHolder.getGroupDao().queryPendingGroups();
        prepareGroups(groups);
        return groups;
    }

    /** A one-to-one chat without its own name or picture takes the other user's. */
    public static void prepareGroup(Group group, boolean notify) {
        if ("Dual".equals(group.type) && (TextUtils.isEmpty(group.displayName) || !group.hasAvatar()) && group.jid != null) {
            for (Friend friend : DatabaseHolder.getFriendDao().queryAllFriends()) {
                if (group.jid.equals(friend.jid)) {
                    if (TextUtils.isEmpty(group.displayName)) {
                        group.displayName = friend.displayName;
                    }
                    if (!group.hasAvatar()) {
                        group.avatar = friend.avatar;
                    }
                }
            }
        }
        if (notify) {
            notifyListeners(OnChatListChangedListener.ChangedType.GROUP_UPDATE, group.groupId);
        }
    }

    public static void prepareGroups(List<Group> groups) {
        for (Group group : groups) {
            prepareGroup(group, false);
        }
    }

    /** Keeps the group and tells the lists it is new. */
    public static void addGroup(Group group) {
        DatabaseHolder.getGroupDao().saveGroup(group);
        notifyListeners(OnChatListChangedListener.ChangedType.GROUP_CREATE, group.groupId);
    }

    /** A group the device already keeps was created: the lists load it. */
    public static void addGroup(long groupId) {
        notifyListeners(OnChatListChangedListener.ChangedType.GROUP_CREATE, groupId);
    }

    public static void updateGroup(long groupId) {
        notifyListeners(OnChatListChangedListener.ChangedType.GROUP_UPDATE, groupId);
    }

    public static void notifyGroupChanged(long groupId) {
        updateGroup(groupId);
    }

    public static void deleteGroup(Group group) {
        DatabaseHolder.getGroupDao().deleteGroup(String.valueOf(group.groupId));
        notifyListeners(OnChatListChangedListener.ChangedType.GROUP_DELETE, group.groupId);
    }

    private static void notifyListeners(OnChatListChangedListener.ChangedType type, long groupId) {
        mainHandler.post(() -> {
            for (OnChatListChangedListener listener : listeners) {
                listener.onChanged(type, groupId);
            }
        });
    }
}
