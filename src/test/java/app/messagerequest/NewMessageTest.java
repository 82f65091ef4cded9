package app.messagerequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.db.AppContext;
import app.db.DatabaseHolder;
import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.you.activity.ChatDialogActivity;
import com.torletro.you.chat.ChatManager;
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
 * A new message from the chat list: its "+" opens the chat page with the people picker (the "To"
 * field and the people Amy follows); she picks Ben, writes and sends, which makes their chat on
 * the chat API (ChatGroupCreator) and sends the message to Ben through the chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMessageTest {
    private static final String AMY = "1001@" + XmppServer.DOMAIN;
    private static final String BEN = "1002@" + XmppServer.DOMAIN;

    @Before
    public void pointAtTheChatServer() throws Exception {
        XmppServer server = XmppServer.start();
        AppContext.getInstance().setChatServer(XmppServer.DOMAIN, Collections.singletonList(server.host() + ":" + server.port()));
    }

    @Test
    public void newMessageToAPersonFollowed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CommunityServer.start();
        NetworkUser.SignInResult signedIn = CommunityServer.await(NetworkUser.signIn("amy@bc.example", "amy-pass"));
        CommunityServer.await(NetworkUser.followUser(signedIn.token, 1002L));
        AccountManager.signedIn(signedIn.token, signedIn.userInfo, AccountManager.AccountSource.EMAIL, "amy@bc.example");
        CommunityServer.waitFor(AppContext.getInstance()::isLoggedIn);
        ChatManager ben = new ChatManager();
        ben.connect(BEN, "ben-pass", false, null);
        CommunityServer.waitFor(ben::isConnected);
        BlockingQueue<ChatManager.Entry> received = new LinkedBlockingQueue<>();
        ben.addMessageListener(received::add);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bc_home_message_btn).performClick();
        Activity messages = open(main);
        messages.findViewById(R.id.u_linearlayout_create_group).performClick();
        ChatDialogActivity page = (ChatDialogActivity) open(messages);
        assertEquals(page.getString(R.string.u_new_message), ((TextView) page.findViewById(R.id.chat_title)).getText().toString());
        ListView people = page.findViewById(R.id.ChatAddMemberListView);
        CommunityServer.waitFor(() -> people.getCount() == 2);
        assertEquals("Ben", people.getAdapter().getItem(1).toString());
        people.performItemClick(people.getAdapter().getView(1, null, people), 1, 0);
        CommunityServer.waitFor(() -> page.picker.getTokenObjects().size() == 1);
        assertEquals("Ben", page.picker.getTokenObjects().get(0).displayName);

        ((EditText) page.findViewById(R.id.message_edit_text)).setText("Hi Ben, new look?");
        page.findViewById(R.id.message_btn).performClick();
        CommunityServer.waitFor(() -> page.chatId != null);
        ChatManager.Entry entry = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("the message did not arrive", entry);
        assertEquals(AMY, entry.chatId);
        assertEquals("Hi Ben, new look?", entry.body);
        assertEquals(BEN, page.chatId);
        assertEquals(View.GONE, page.findViewById(R.id.chat_picker).getVisibility());
        assertEquals("Ben", ((TextView) page.findViewById(R.id.chat_title)).getText().toString());
        Group chat = DatabaseHolder.getGroupDao().queryGroupByJid(BEN);
        assertEquals("Dual", chat.type);
        assertTrue(chat.groupId > 0);
        ChatManager.getInstance().disconnect();
        ben.disconnect();
        AccountManager.clearAccount(false, false, null);
    }

    private static Activity open(Activity from) throws ClassNotFoundException {
        Intent opened = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
    }
}
