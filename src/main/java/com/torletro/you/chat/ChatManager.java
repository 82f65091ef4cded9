package com.torletro.you.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StreamMgmt;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import app.db.AppContext;
import app.db.DatabaseHolder;

import app.social.api.ChatSession;
import com.torletro.you.ChatListHandler;
import com.torletro.you.friends.Friend;
import com.torletro.you.database.Group;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat connection of the signed-in user: signs in to the chat (XMPP) server named in
 * AppContext, sends text messages to other users (by jid) and keeps the conversations, with the
 * count of messages not read yet per chat. Listeners hear of new messages, of the connection
 * going up or down, of the server taking (acking) a sent message, and of unread counts changing.
 */
public final class ChatManager {
    private static final String TAG = "ChatManager";
    public static final String RESOURCE = "android";

    /** Told when the unread counts change. */
    public interface UnreadListener {
        void onUnreadChanged();
    }

    /** Told of each message that comes in. */
    public interface MessageListener {
        void onMessage(Entry entry);
    }

    /** Told when the connection goes up (true) or down (false). */
    public interface ConnectionStateListener {
        void onConnectionStateChanged(boolean connected);
    }

    /** How a connect ended. */
    public interface ConnectCallback {
        void onConnected();

        void onFailure(Exception e);
    }

    /** One message of a conversation. */
    public static final class Entry {
        /** The other user's bare jid: the conversation's id. */
        public final String chatId;
        public final boolean fromMe;
        public final String body;
        public final String stanzaId;
        public final long time;

        public Entry(String chatId, boolean fromMe, String body, String stanzaId, long time) {
            this.chatId = chatId;
            this.fromMe = fromMe;
            this.body = body;
            this.stanzaId = stanzaId;
            this.time = time;
        }
    }

    private static final class Holder {
        static final ChatManager INSTANCE = new ChatManager();
    }

    /** Ids of chats new here, until the server gives theirs (negative; two may begin in one ms). */
    private static final AtomicLong LOCAL_GROUP_ID = new AtomicLong(System.currentTimeMillis());

    public static ChatManager getInstance() {
        return Holder.INSTANCE;
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<Entry>> conversations = new HashMap<>();
    private final Map<String, Integer> unread = new HashMap<>();
    private final List<UnreadListener> unreadListeners = new CopyOnWriteArrayList<>();
    private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<ConnectionStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<StreamMgmtHandler.StreamMgmtListener> ackListeners = new CopyOnWriteArrayList<>();
    private volatile XMPPTCPConnection connection;
    private volatile boolean xmppEnabled;
    /** The conversation on screen: its messages count as read. */
    @Nullable
    private volatile String activeChat;

    /** A chat connection of its own (the app uses getInstance()). */
    public ChatManager() {
    }

    /** Reads whether chat is enabled for the account kept in AppContext. */
    public void init() {
        xmppEnabled = !"0".equals(AppContext.getInstance().getAccountType());
    }

    public boolean isXmppEnabled() {
        return xmppEnabled;
    }

    public void setXmppEnabled(boolean enabled) {
        xmppEnabled = enabled;
    }

    public boolean isConnected() {
        XMPPTCPConnection c = connection;
        return c != null && c.isAuthenticated();
    }

    /** The signed-in user's bare jid, null while not connected. */
    @Nullable
    public String getUser() {
        XMPPTCPConnection c = connection;
        return c != null && c.getUser() != null ? c.getUser().asBareJid().toString() : null;
    }

    /**
     * Signs in to the chat server of AppContext as jid (name@domain) with the password, off the
     * calling thread; callback (on the main thread) hears how it ended. Already connected as the
     * same user, it does nothing unless forceReconnect.
     */
    public void connect(final String jid, final String password, final boolean forceReconnect, @Nullable final ConnectCallback callback) {
        worker.execute(() -> {
            try {
                doConnect(jid, password, forceReconnect);
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onConnected();
                    }
                });
            } catch (Exception e) {
                Log.w(TAG, "connect failed: " + e);
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                });
            }
        });
    }

    private void doConnect(String jid, String password, boolean forceReconnect) throws Exception {
        if (TextUtils.isEmpty(jid) || TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("no chat account");
        }
        XMPPTCPConnection current = connection;
        if (current != null && current.isAuthenticated() && !forceReconnect && jid.equals(getUser())) {
            return;
        }
        if (current != null) {
            current.disconnect();
        }
        List<String> servers = AppContext.getInstance().getServerList();
        String domain = AppContext.getInstance().getServerName();
        if (servers.isEmpty() || domain == null) {
            throw new IllegalStateException("no chat server");
        }
        String[] address = servers.get(0).split(":");
        String localpart = jid.contains("@") ? jid.substring(0, jid.indexOf('@')) : jid;
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(localpart, password)
                .setXmppDomain(domain)
                .setHost(address[0])
                .setPort(address.length > 1 ? Integer.parseInt(address[1]) : 5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setResource(RESOURCE)
                .build();
        XMPPTCPConnection c = new XMPPTCPConnection(config);
        c.addSyncStanzaListener(this::onStanza, StanzaTypeFilter.MESSAGE);
        c.addConnectionListener(new ConnectionListener() {
            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                notifyState(true);
            }

            @Override
            public void connectionClosed() {
                notifyState(false);
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                notifyState(false);
            }
        });
        try {
            c.connect().login();
        } catch (Exception e) {
            c.disconnect();
            throw e;
        }
        connection = c;
    }

    public void disconnect() {
        XMPPTCPConnection c = connection;
        connection = null;
        if (c != null) {
            c.disconnect();
        }
    }

    /** Signs out of the chat server and forgets the conversations kept (the account signed out). */
    public void clear() {
        disconnect();
        synchronized (this) {
            conversations.clear();
            unread.clear();
        }
        notifyUnread();
    }

    /**
     * Sends a text message to the user of toJid; the ack listeners hear when the server took it.
     * Returns the message's id, or null when not connected (nothing is sent then).
     */
    @Nullable
    public String sendMessage(String toJid, String body) {
        XMPPTCPConnection c = connection;
        if (c == null || !c.isAuthenticated()) {
            return null;
        }
        String chatId = bare(toJid);
        try {
            Message message = c.getStanzaFactory().buildMessageStanza()
                    .to(JidCreate.entityBareFrom(chatId))
                    .ofType(Message.Type.chat)
                    .setBody(body)
                    .build();
            String id = message.getStanzaId();
            add(new Entry(chatId, true, body, id, System.currentTimeMillis()));
            c.sendStanza(message);
            notifyAck(new StreamMgmt(id, StreamMgmt.ACK));
            return id;
        } catch (Exception e) {
            Log.w(TAG, "send failed: " + e);
            return null;
        }
    }

    private void onStanza(Stanza stanza) {
        if (stanza instanceof Message) {
            handleMessages(Collections.singletonList((Message) stanza), "(LIVE)", false);
        }
    }

    /**
     * Takes in messages that came in (tag names where from: "(LIVE)", "(NEW)" kept ones,
     * "(BROADCAST)"); read ones (alreadyRead) count as read.
     */
    public void handleMessages(List<Message> messages, String tag, boolean alreadyRead) {
        for (Message message : messages) {
            if (message.getBody() == null || message.getFrom() == null) {
                Log.d(TAG, tag + " skipped: no body or sender");
            } else {
                onMessage(message, alreadyRead);
            }
        }
    }

    private void onMessage(Message message, boolean alreadyRead) {
        String chatId = message.getFrom().asBareJid().toString();
        final Entry entry = new Entry(chatId, false, message.getBody(), message.getStanzaId(), System.currentTimeMillis());
        add(entry);
        if (!alreadyRead && !chatId.equals(activeChat)) {
            synchronized (this) {
                Integer count = unread.get(chatId);
                unread.put(chatId, count == null ? 1 : count + 1);
            }
            notifyUnread();
        }
        for (MessageListener listener : messageListeners) {
            listener.onMessage(entry);
        }
    }

    private void add(Entry entry) {
        synchronized (this) {
            List<Entry> list = conversations.get(entry.chatId);
            if (list == null) {
                list = new ArrayList<>();
                conversations.put(entry.chatId, list);
            }
            list.add(entry);
        }
        if (this == Holder.INSTANCE) {
            keepGroup(entry);
        }
    }

    /**
     * The device's chat list (its Groups) keeps the signed-in user's chat with the entry as its
     * last message: a chat the other user began is a message request (PENDING) until answered,
     * one begun here is approved. A chat new here has no server id yet (needsUpdate).
     */
    private static synchronized void keepGroup(Entry entry) {
        try {
            Group group = DatabaseHolder.getGroupDao().queryGroupByJid(entry.chatId);
            boolean created = group == null;
            if (created) {
                group = new Group();
                group.groupId = -LOCAL_GROUP_ID.incrementAndGet();
                group.jid = entry.chatId;
                group.chatId = entry.chatId;
                group.type = "Dual";
                group.status = entry.fromMe ? "APPROVED" : "PENDING";
                group.displayName = entry.chatId.contains("@") ? entry.chatId.substring(0, entry.chatId.indexOf('@')) : entry.chatId;
                // A chat the other user began is named after them, as the chat API knows them
                // (asked here, off the main thread, where their message came in).
                if (!entry.fromMe && TextUtils.isDigitsOnly(group.displayName)) {
                    for (Friend friend : new ChatSession().fetchFriends(Collections.singletonList(Long.valueOf(group.displayName)))) {
                        group.displayName = friend.displayName;
                        group.avatar = friend.avatar;
                    }
                }
            }
            group.lastMessage = new JSONObject().put("content", entry.body).put("time", String.valueOf(entry.time)).toString();
            group.lastMessageTime = entry.time;
            group.lastModified = entry.time;
            if (created) {
                ChatListHandler.addGroup(group);
            } else {
                DatabaseHolder.getGroupDao().saveGroup(group);
                ChatListHandler.updateGroup(group.groupId);
            }
        } catch (JSONException | RuntimeException e) {
            Log.w(TAG, "chat not kept: " + e);
        }
    }

    /** The messages with the user of chatId, oldest first. */
    public synchronized List<Entry> getMessages(String chatId) {
        List<Entry> list = conversations.get(bare(chatId));
        return list != null ? new ArrayList<>(list) : Collections.<Entry>emptyList();
    }

    /** The users chatted with. */
    public synchronized List<String> getChats() {
        return new ArrayList<>(conversations.keySet());
    }

    // ---- unread counts

    /** The conversation on screen (null: none); opening one marks it read. */
    public void setActiveChat(@Nullable String chatId) {
        activeChat = chatId != null ? bare(chatId) : null;
        if (activeChat != null) {
            markRead(activeChat);
        }
    }

    public void markRead(String chatId) {
        boolean changed;
        synchronized (this) {
            changed = unread.remove(bare(chatId)) != null;
        }
        if (changed) {
            notifyUnread();
        }
    }

    /** Messages not read, in all chats. */
    public synchronized int getUnreadCount() {
        int total = 0;
        for (int count : unread.values()) {
            total += count;
        }
        return total;
    }

    /** Messages not read in one chat; none for a group with no chat address (the official broadcast group). */
    public synchronized long getUnreadCount(String chatId) {
        if (chatId == null) {
            return 0;
        }
        Integer count = unread.get(bare(chatId));
        return count != null ? count : 0;
    }

    /** Chats with messages not read. */
    public synchronized int getNotifyCount() {
        return unread.size();
    }

    /** A chat (group) changed elsewhere: the unread listeners look again. */
    public void notifyGroupChanged(@Nullable String chatKey) {
        notifyUnread();
    }

    // ---- listeners

    public void addUnreadListener(UnreadListener listener) {
        unreadListeners.add(listener);
    }

    public void removeUnreadListener(UnreadListener listener) {
        unreadListeners.remove(listener);
    }

    public void addMessageListener(MessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addConnectionStateListener(ConnectionStateListener listener) {
        stateListeners.add(listener);
    }

    public void removeConnectionStateListener(ConnectionStateListener listener) {
        stateListeners.remove(listener);
    }

    public void addAckListener(StreamMgmtHandler.StreamMgmtListener listener) {
        ackListeners.add(listener);
    }

    public void removeAckListener(StreamMgmtHandler.StreamMgmtListener listener) {
        ackListeners.remove(listener);
    }

    private void notifyUnread() {
        mainHandler.post(() -> {
            for (UnreadListener listener : unreadListeners) {
                listener.onUnreadChanged();
            }
        });
    }

    private void notifyState(final boolean connected) {
        mainHandler.post(() -> {
            for (ConnectionStateListener listener : stateListeners) {
                listener.onConnectionStateChanged(connected);
            }
        });
    }

    private void notifyAck(StreamMgmt sm) {
        for (StreamMgmtHandler.StreamMgmtListener listener : ackListeners) {
            listener.handle(sm);
        }
    }

    /** name@domain/resource to name@domain. */
    public static String bare(String jid) {
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }
}
