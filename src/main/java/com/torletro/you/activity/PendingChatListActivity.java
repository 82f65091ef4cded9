package com.torletro.you.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.torletro.you.chat.ChatManager;

import java.util.ArrayList;
import java.util.List;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The signed-in user's chats: one row per user chatted with, with the count of messages not read;
 * a tap opens the chat.
 */
public class PendingChatListActivity extends FragmentActivity {
    public final List<String> chats = new ArrayList<>();
    public final List<String> rows = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    public final ChatManager.UnreadListener unreadListener = this::refresh;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.u_activity_chat_list);
        ListView list = findViewById(R.id.listView);
        adapter = new ArrayAdapter<>(this, R.layout.u_view_item_chat_message, rows);
        list.setAdapter(adapter);
        list.setEmptyView(findViewById(R.id.empty_layout_messages));
        list.setOnItemClickListener((parent, view, position, id) -> open(chats.get(position)));
        ChatManager.getInstance().addUnreadListener(unreadListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroy() {
        ChatManager.getInstance().removeUnreadListener(unreadListener);
        super.onDestroy();
    }

    public void refresh() {
        ChatManager chat = ChatManager.getInstance();
        chats.clear();
        chats.addAll(chat.getChats());
        rows.clear();
        for (String chatId : chats) {
            long unread = chat.getUnreadCount(chatId);
            rows.add(chatId.substring(0, chatId.indexOf('@') > 0 ? chatId.indexOf('@') : chatId.length()) + (unread > 0 ? "  (" + unread + ")" : ""));
        }
        adapter.notifyDataSetChanged();
    }

    public void open(String chatId) {
        String user = chatId.contains("@") ? chatId.substring(0, chatId.indexOf('@')) : chatId;
        try {
            startActivity(new Intent(this, ChatDialogActivity.class).putExtra("UserId", Long.parseLong(user)));
        } catch (NumberFormatException e) {
            // a chat with someone who is not a community user: no page to open
        }
    }
}
