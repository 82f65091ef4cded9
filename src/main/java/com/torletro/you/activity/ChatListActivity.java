package com.torletro.you.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.chatlist2.ChatListFragment;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The signed-in user's messages (the community's message button opens it): ChatListFragment with
 * the message requests and the chats. Entering the page connects the chat and syncs the lists; back
 * leaves the list's delete mode first.
 */
public class ChatListActivity extends FragmentActivity {
    public ChatListFragment chatListFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.u_activity_chat_list_host);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.u_chat_list_fragment);
        if (fragment instanceof ChatListFragment) {
            chatListFragment = (ChatListFragment) fragment;
        } else {
            chatListFragment = new ChatListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.u_chat_list_fragment, chatListFragment, ChatListFragment.TAG).commit();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        chatListFragment.onEnterPage(this);
    }

    @Override
    public void onBackPressed() {
        if (!chatListFragment.handleBackPress()) {
            super.onBackPressed();
        }
    }
}
