package com.torletro.you.utility;

import com.torletro.you.ChatListHandler;
import com.torletro.you.chat.ChatManager;
import com.torletro.you.database.Group;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.db.DatabaseHolder;

/** Keeps the chat list's groups in step with the messages sent and received. */
public final class MessageUtils {
    private MessageUtils() {
    }

    /**
     * The group's last message becomes the newest one of its chat (kept as the chat list reads it:
     * JSON with its content and time), and the group is kept.
     */
    public static void refreshGroup(Group group) {
        if (group.chatId == null) {
            return;
        }
        List<ChatManager.Entry> messages = ChatManager.getInstance().getMessages(group.chatId);
        if (!messages.isEmpty()) {
            ChatManager.Entry last = messages.get(messages.size() - 1);
            try {
                group.lastMessage = new JSONObject().put("content", last.body).put("time", String.valueOf(last.time)).toString();
            } catch (JSONException e) {
                return;
            }
            group.lastMessageTime = last.time;
            group.lastModified = System.currentTimeMillis();
            DatabaseHolder.getGroupDao().saveGroup(group);
        }
    }

    /** The lists showing the group load it again. */
    public static void refreshGroupId(String groupId) {
        ChatListHandler.updateGroup(Long.parseLong(groupId));
    }
}
