package com.torletro.you.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.torletro.you.chat.ChatManager;
import app.chat.message.ChatGroupCreator;
import app.db.DatabaseHolder;
import app.messagerequest.TagSearchFragment;
import app.social.api.ChatSession;
import com.torletro.you.database.Group;

import java.util.ArrayList;
import java.util.List;

import app.db.AppContext;
import app.ui.ToastHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * A chat with one user (the chat list's Group extra, or UserId/userId with DisplayName as its title): the messages both sent, newest
 * last, and a box to write and send one. Opened by the chat list's new-message button (createNewMessage), it first shows the
 * people picker (TagSearchFragment): the first message sent starts a chat with the people picked (ChatGroupCreator). The signed-in chat account (AppContext) is connected on
 * the way in when it is not yet; messages of this chat count as read while it is open.
 */
public class ChatDialogActivity extends FragmentActivity {
    /** The chat list's group of this chat (its "Group" extra), null when opened for a user. */
    @Nullable
    public Group group;
    public String chatId;
    public ListView messageList;
    public EditText messageText;
    public final List<ChatManager.Entry> entries = new ArrayList<>();
    public ArrayAdapter<ChatManager.Entry> adapter;
    /** The people picker of a new message, null once its chat is made. */
    @Nullable
    public TagSearchFragment picker;

    public final ChatManager.MessageListener messageListener = entry -> {
        if (entry.chatId.equals(chatId)) {
            runOnUiThread(this::refresh);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.u_activity_chat_dialog);
        group = (Group) getIntent().getSerializableExtra("Group");
        long userId = getIntent().getLongExtra("UserId", getIntent().getLongExtra("userId", -1));
        String domain = AppContext.getInstance().getServerName();
        boolean newMessage = getIntent().getBooleanExtra("createNewMessage", false);
        if ((group == null || group.jid == null) && userId < 0 && !newMessage || domain == null || !AppContext.getInstance().isLoggedIn()) {
            ToastHelper.showResText(R.string.u_chat_sign_in_first);
            finish();
            return;
        }
        messageList = findViewById(R.id.chat_window);
        if (newMessage) {
            ((TextView) findViewById(R.id.chat_title)).setText(R.string.u_new_message);
            picker = new TagSearchFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.chat_picker, picker).commitNow();
            messageList.setVisibility(View.GONE);
        } else {
            chatId = group != null && group.jid != null ? ChatManager.bare(group.jid) : userId + "@" + domain;
            String title = group != null ? group.displayName : getIntent().getStringExtra("DisplayName");
            ((TextView) findViewById(R.id.chat_title)).setText(TextUtils.isEmpty(title) ? String.valueOf(userId) : title);
            findViewById(R.id.chat_picker).setVisibility(View.GONE);
        }
        messageText = findViewById(R.id.message_edit_text);
        adapter = new ArrayAdapter<ChatManager.Entry>(this, R.layout.u_view_item_chat_message, entries) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                ChatManager.Entry entry = getItem(position);
                view.setText(DateFormat.format("HH:mm ", entry.time) + entry.body);
                view.setTextAlignment(entry.fromMe ? View.TEXT_ALIGNMENT_VIEW_END : View.TEXT_ALIGNMENT_VIEW_START);
                return view;
            }
        };
        messageList.setAdapter(adapter);
        findViewById(R.id.message_btn).setOnClickListener(v -> send());
        ChatManager chat = ChatManager.getInstance();
        chat.addMessageListener(messageListener);
        if (!chat.isConnected()) {
            chat.connect(AppContext.getInstance().getJid(), AppContext.getInstance().getPassword(), false, null);
        }
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chatId != null) {
            ChatManager.getInstance().setActiveChat(chatId);
        }
    }

    @Override
    public void onPause() {
        ChatManager.getInstance().setActiveChat(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        ChatManager.getInstance().removeMessageListener(messageListener);
        super.onDestroy();
    }

    /** Sends what was written; it stays in the box when the chat is not connected. */
    public void send() {
        String text = messageText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        if (chatId == null) {
            startChat();
            return;
        }
        if (ChatManager.getInstance().sendMessage(chatId, text) == null) {
            ToastHelper.showResText(R.string.u_warning_fail_to_send);
            return;
        }
        messageText.setText("");
        refresh();
    }

    /** Makes the chat with the people picked; the message goes once it is made. */
    public void startChat() {
        List<Long> userIds = picker != null ? picker.getSelectedIds() : new ArrayList<Long>();
        if (userIds.isEmpty()) {
            return;
        }
        ChatGroupCreator creator = new ChatGroupCreator(this, new ChatSession(this), userIds);
        creator.setListener(new ChatGroupCreator.ChatCreateListener() {
            @Override
            public void onSuccess(Group created) {
                if (isFinishing() || created.jid == null) {
                    return;
                }
                DatabaseHolder.getGroupDao().saveGroup(created);
                group = created;
                chatId = ChatManager.bare(created.jid);
                ChatManager.getInstance().setActiveChat(chatId);
                ((TextView) findViewById(R.id.chat_title)).setText(created.displayName);
                getSupportFragmentManager().beginTransaction().remove(picker).commitNow();
                picker = null;
                findViewById(R.id.chat_picker).setVisibility(View.GONE);
                messageList.setVisibility(View.VISIBLE);
                send();
            }

            @Override
            public void onError(String message) {
                ToastHelper.showResText(R.string.u_warning_fail_to_send);
            }
        });
        creator.createGroup();
    }

    public void refresh() {
        entries.clear();
        if (chatId != null) {
            entries.addAll(ChatManager.getInstance().getMessages(chatId));
        }
        adapter.notifyDataSetChanged();
        messageList.setSelection(entries.size() - 1);
    }
}
