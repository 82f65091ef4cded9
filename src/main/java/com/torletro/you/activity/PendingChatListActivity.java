/*
 * Shows every message request in one list. The groups come from ChatListFragment.ListCache under
 * "PendingGroupList", or from ChatListHandler.getPendingGroups() when nothing is found there. The
 * adapter works on its own copy of that list and uses a ChatSession as its controller. onDestroy
 * undoes both: it drops the adapter's change listener and releases the session. A tap opens
 * ChatDialogActivity with the tapped group as its "Group" extra.
 */
package com.torletro.you.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.torletro.you.ChatListHandler;
import com.torletro.you.database.Group;

import java.util.ArrayList;
import java.util.List;

import app.chatlist.PendingChatListAdapter;
import app.chatlist2.ChatListFragment;
import app.social.api.ChatSession;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * All the message requests (the chat list shows two; its "more" opens this page with the whole list
 * handed over as "PendingGroupList" in ChatListFragment.ListCache): accept or decline each, a tap
 * opens the chat.
 */
public class PendingChatListActivity extends FragmentActivity {
    public PendingChatListAdapter adapter;
    public ChatSession session;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.u_activity_chat_list);
        List<Group> groups = ChatListFragment.ListCache.getInstance().take("PendingGroupList");
        // A null from the cache means nothing was handed over, so the requests are read from the
        // database instead.
        if (groups == null) {
            groups = ChatListHandler.getPendingGroups();
        }
        session = new ChatSession(this);
        adapter = new PendingChatListAdapter(this, R.layout.u_view_item_pending_chat_list, new ArrayList<>(groups), false);
        adapter.setController(session);
        ListView list = findViewById(R.id.listView);
        list.setAdapter(adapter);
        list.setEmptyView(findViewById(R.id.empty_layout_messages));
        list.setOnItemClickListener((parent, view, position, id) -> open(adapter.getItem(position)));
    }

    @Override
    public void onDestroy() {
        // session is set just before adapter in onCreate, so a non-null adapter means session is
        // set as well.
        if (adapter != null) {
            adapter.unregisterChangeListener();
            session.release();
        }
        super.onDestroy();
    }

    public void open(@Nullable Group group) {
        // getItem can return null; then nothing opens.
        if (group != null) {
            startActivity(new Intent(this, ChatDialogActivity.class).putExtra("Group", group));
        }
    }
}
