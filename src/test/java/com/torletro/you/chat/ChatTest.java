package com.torletro.you.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.db.AppContext;
import app.db.DatabaseHolder;
import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.you.activity.ChatDialogActivity;
import com.torletro.you.activity.ChatListActivity;
import com.torletro.you.database.Group;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import localserver.XmppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Chat from the app's own entry: the community page's message button opens the user's messages,
 * where another user's message shows as a request; answering it on the chat page reaches that user
 * through the chat server (the local XMPP stand-in); the page's sync keeps the members of her chats. A wrong password is refused and nothing can be
 * sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private static final String AMY = "1001@" + XmppServer.DOMAIN;
    private static final String BEN = "1002@" + XmppServer.DOMAIN;

    @Before
    public void pointAtTheChatServer() throws Exception {
        XmppServer server = XmppServer.start();
        AppContext.getInstance().setChatServer(XmppServer.DOMAIN, Collections.singletonList(server.host() + ":" + server.port()));
    }

    /** Connects and waits (running the main looper, where the callback comes) for the outcome. */
    private static Exception connect(ChatManager chat, String jid, String password) throws InterruptedException {
        final AtomicReference<Object> outcome = new AtomicReference<>();
        chat.connect(jid, password, false, new ChatManager.ConnectCallback() {
            @Override
            public void onConnected() {
                outcome.set(Boolean.TRUE);
            }

            @Override
            public void onFailure(Exception e) {
                outcome.set(e);
            }
        });
        for (int i = 0; i < 500 && outcome.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("connect did not end", outcome.get());
        return outcome.get() instanceof Exception ? (Exception) outcome.get() : null;
    }

    /**
     * Amy, signed in, opens her messages from the community page's message button (ChatListFragment
     * in its page); Ben's message shows there as a message request; with three requests the list's
     * "more" opens them all (PendingChatListActivity); she opens Ben's on the chat page and answers;
     * Ben, on his own connection, gets the answer.
     */
    @Test
    public void messageFromTheChatList() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CommunityServer.start();
        NetworkUser.SignInResult signedIn = CommunityServer.await(NetworkUser.signIn("amy@bc.example", "amy-pass"));
        AccountManager.signedIn(signedIn.token, signedIn.userInfo, AccountManager.AccountSource.EMAIL, "amy@bc.example");
        // Signing in started the chat module (UModule.init): it gets her chat account from the chat API.
        CommunityServer.waitFor(AppContext.getInstance()::isLoggedIn);
        assertEquals(AMY, AppContext.getInstance().getJid());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bc_home_message_btn).performClick();
        ChatListActivity messages = (ChatListActivity) open(main);
        ChatManager amy = ChatManager.getInstance();
        CommunityServer.waitFor(amy::isConnected);
        // The page's sync keeps the members of her chats on the chat API (data/community/chats.json).
        CommunityServer.waitFor(() -> DatabaseHolder.getGroupMemberDao().getMemberIds(6001).size() == 3);

        ChatManager ben = new ChatManager();
        assertNull(connect(ben, BEN, "ben-pass"));
        BlockingQueue<ChatManager.Entry> received = new LinkedBlockingQueue<>();
        ben.addMessageListener(received::add);
        assertNotNull(ben.sendMessage(AMY, "Hi Amy"));
        ListView requests = messages.findViewById(R.id.pendingGroupListView);
        CommunityServer.waitFor(() -> requests.getCount() == 1);
        assertEquals(View.VISIBLE, messages.findViewById(R.id.messageRequestTitle).getVisibility());
        // Two more requests: the list shows two and its "more" opens them all.
        ChatManager rosy = new ChatManager();
        ChatManager official = new ChatManager();
        assertNull(connect(rosy, "1003@" + XmppServer.DOMAIN, "brand-pass"));
        assertNull(connect(official, "1000@" + XmppServer.DOMAIN, "official-pass"));
        java.util.List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        ChatManager.MessageListener hearing = e -> heard.add(e.chatId.startsWith("1000@") ? "Beauty Circle" : e.chatId.equals(BEN) ? "Ben" : "Rosy Brand");
        amy.addMessageListener(hearing);
        rosy.sendMessage(AMY, "New blush is out");
        rosy.sendMessage(AMY, "Try it live");
        official.sendMessage(AMY, "Welcome to Beauty Circle");
        View more = messages.findViewById(R.id.messageRequestMoreBtn);
        CommunityServer.waitFor(() -> more.getVisibility() == View.VISIBLE && heard.size() == 3);
        assertEquals(2, requests.getCount());
        // Ben writes again: his request, below the two rows shown, takes the message; still three requests.
        ben.sendMessage(AMY, "Still there?");
        CommunityServer.waitFor(() -> ((app.chatlist.PendingChatListAdapter) requests.getAdapter()).getAllGroups().stream().anyMatch(g -> String.valueOf(g.lastMessage).contains("Still there?")));
        assertTrue(((TextView) messages.findViewById(R.id.messageRequestTitle)).getText().toString().endsWith("(3)"));
        more.performClick();
        ListView allRequests = open(messages).findViewById(R.id.listView);
        assertEquals(3, allRequests.getCount());
        // The quick messages are one request per sender, the newest request first, in the order they came in.
        java.util.List<String> newestFirst = new java.util.ArrayList<>(java.util.Arrays.asList("Ben"));
        for (String sender : heard) {
            if (!newestFirst.contains(sender)) {
                newestFirst.add(0, sender);
            }
        }
        assertEquals(newestFirst, java.util.Arrays.asList(name(allRequests, 0), name(allRequests, 1), name(allRequests, 2)));
        amy.removeMessageListener(hearing);
        // Each request shows its sender's name (the chat API's user list), not their id.
        int fromBen = 0;
        while (!"Ben".equals(name(allRequests, fromBen))) {
            fromBen++;
        }
        allRequests.performItemClick(allRequests.getAdapter().getView(fromBen, null, allRequests), fromBen, 0);

        ChatDialogActivity page = (ChatDialogActivity) open((Activity) allRequests.getContext());
        assertEquals("Ben", ((TextView) page.findViewById(R.id.chat_title)).getText().toString());
        assertEquals("Hi Amy", page.entries.get(0).body);
        ((EditText) page.findViewById(R.id.message_edit_text)).setText("Hello Ben");
        page.findViewById(R.id.message_btn).performClick();
        ChatManager.Entry entry = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("the message did not arrive", entry);
        assertEquals(AMY, entry.chatId);
        assertEquals("Hello Ben", entry.body);
        assertEquals(1, ben.getUnreadCount());
        assertTrue(amy.getMessages(BEN).get(2).fromMe);
        // She accepts Ben's request on the request page: it leaves the requests, a chat now.
        allRequests.getAdapter().getView(fromBen, null, allRequests).findViewById(R.id.approved_button).performClick();
        CommunityServer.waitFor(() -> allRequests.getCount() == 2);
        assertEquals("APPROVED", DatabaseHolder.getGroupDao().queryGroupByJid(BEN).status);
        amy.disconnect();
        ben.disconnect();
        rosy.disconnect();
        official.disconnect();
        AccountManager.clearAccount(false, false, null);
    }

    private static String name(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.bc_notification_main_desc)).getText().toString();
    }

    private static Activity open(Activity from) throws ClassNotFoundException {
        Intent opened = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        ChatManager amy = new ChatManager();
        assertNotNull(connect(amy, AMY, "not-amys"));
        assertFalse(amy.isConnected());
        assertNull(amy.sendMessage(BEN, "never sent"));
    }
}
