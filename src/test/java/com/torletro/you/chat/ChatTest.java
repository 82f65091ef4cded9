package com.torletro.you.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.db.AppContext;
import com.torletro.you.activity.ChatDialogActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import localserver.XmppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A chat message one user sends on the chat page reaches the other through the chat server (the
 * local XMPP stand-in), and counts as unread there; a wrong password is refused and nothing can be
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

    /** Amy writes to Ben on the chat page (ChatDialogActivity); Ben, on another connection, gets it. */
    @Test
    public void messageReachesTheOtherUser() throws Exception {
        ChatManager ben = new ChatManager();
        assertNull(connect(ben, BEN, "ben-pass"));
        BlockingQueue<ChatManager.Entry> received = new LinkedBlockingQueue<>();
        ben.addMessageListener(received::add);
        AppContext.getInstance().setAccount(AMY, "amy-pass", "1");

        ChatDialogActivity page = Robolectric.buildActivity(ChatDialogActivity.class,
                new Intent().putExtra("UserId", 1002L).putExtra("DisplayName", "Ben")).setup().get();
        ChatManager amy = ChatManager.getInstance();
        for (int i = 0; i < 500 && !amy.isConnected(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("Amy's chat did not connect", amy.isConnected());
        ((EditText) page.findViewById(R.id.message_edit_text)).setText("Hello Ben");
        page.findViewById(R.id.message_btn).performClick();

        ChatManager.Entry entry = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("the message did not arrive", entry);
        assertEquals(AMY, entry.chatId);
        assertEquals("Hello Ben", entry.body);
        assertFalse(entry.fromMe);
        assertEquals(1, ben.getUnreadCount());
        assertEquals("", ((EditText) page.findViewById(R.id.message_edit_text)).getText().toString());
        assertTrue(amy.getMessages(BEN).get(0).fromMe);
        amy.disconnect();
        ben.disconnect();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        ChatManager amy = new ChatManager();
        assertNotNull(connect(amy, AMY, "not-amys"));
        assertFalse(amy.isConnected());
        assertNull(amy.sendMessage(BEN, "never sent"));
    }
}
