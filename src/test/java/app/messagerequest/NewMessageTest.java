package app.messagerequest;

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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SettingActivity;
import localserver.XmppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A new message from the chat list: its "+" opens the chat page with the people picker (the "To"
 * field, her chats and the people Amy follows); she picks one she follows, writes and sends, which
 * makes their chat on the chat API (ChatGroupCreator) and sends the message through the chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMessageTest {
    private static final String AMY = "1001@" + XmppServer.DOMAIN;
    private static final String BEN = "1002@" + XmppServer.DOMAIN;
    private static final String ROSY = "1003@" + XmppServer.DOMAIN;

    @Before
    public void pointAtTheChatServer() throws Exception {
        XmppServer server = XmppServer.start();
        AppContext.getInstance().setChatServer(XmppServer.DOMAIN, Collections.singletonList(server.host() + ":" + server.port()));
    }

    /**
     * Amy follows Rosy Brand, with whom she has no chat, and has Ben's request among her chats: the
     * picker shows her chats and the people she follows under "Following" (collapsed while she has
     * chats; a tap on it opens it); she picks Rosy Brand and writes, and Rosy Brand gets it.
     */
    @Test
    public void newMessageToAPersonFollowed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CommunityServer.start();
        NetworkUser.SignInResult signedIn = CommunityServer.await(NetworkUser.signIn("amy@bc.example", "amy-pass"));
        CommunityServer.await(NetworkUser.followUser(signedIn.token, 1003L));
        AccountManager.signedIn(signedIn.token, signedIn.userInfo, AccountManager.AccountSource.EMAIL, "amy@bc.example");
        CommunityServer.waitFor(AppContext.getInstance()::isLoggedIn);
        ChatManager ben = new ChatManager();
        ben.connect(BEN, "ben-pass", false, null);
        ChatManager rosy = new ChatManager();
        rosy.connect(ROSY, "brand-pass", false, null);
        CommunityServer.waitFor(() -> ben.isConnected() && rosy.isConnected());
        BlockingQueue<ChatManager.Entry> received = new LinkedBlockingQueue<>();
        rosy.addMessageListener(received::add);
        ben.sendMessage(AMY, "Hi Amy");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bc_home_message_btn).performClick();
        Activity messages = open(main);
        CommunityServer.waitFor(() -> DatabaseHolder.getGroupDao().queryGroupByJid(BEN) != null);
        messages.findViewById(R.id.u_linearlayout_create_group).performClick();
        ChatDialogActivity page = (ChatDialogActivity) open(messages);
        assertEquals(page.getString(R.string.u_new_message), ((TextView) page.findViewById(R.id.chat_title)).getText().toString());
        ListView people = page.findViewById(R.id.ChatAddMemberListView);
        CommunityServer.waitFor(() -> row(people, "Following") >= 0);
        assertEquals(-1, row(people, "Rosy Brand"));
        people.performItemClick(people.getAdapter().getView(row(people, "Following"), null, people), row(people, "Following"), 0);
        int pick = row(people, "Rosy Brand");
        people.performItemClick(people.getAdapter().getView(pick, null, people), pick, 0);
        CommunityServer.waitFor(() -> page.picker.getTokenObjects().size() == 1);
        assertEquals("Rosy Brand", page.picker.getTokenObjects().get(0).displayName);

        ((EditText) page.findViewById(R.id.message_edit_text)).setText("Hi Rosy, new blush?");
        page.findViewById(R.id.message_btn).performClick();
        CommunityServer.waitFor(() -> page.chatId != null);
        ChatManager.Entry entry = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("the message did not arrive", entry);
        assertEquals(AMY, entry.chatId);
        assertEquals("Hi Rosy, new blush?", entry.body);
        assertEquals(ROSY, page.chatId);
        assertEquals(View.GONE, page.findViewById(R.id.chat_picker).getVisibility());
        assertEquals("Rosy Brand", ((TextView) page.findViewById(R.id.chat_title)).getText().toString());
        Group chat = DatabaseHolder.getGroupDao().queryGroupByJid(ROSY);
        assertEquals("Dual", chat.type);
        assertTrue(chat.groupId > 0);
        ChatManager.getInstance().disconnect();
        ben.disconnect();
        rosy.disconnect();
        AccountManager.clearAccount(false, false, null);
    }

    /** A second tap on the person picked takes her out of the "To" field again. */
    @Test
    public void aSecondTapUnpicksThePerson() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CommunityServer.start();
        signIn("amy@bc.example", "amy-pass", 1003L);
        Activity messages = messages();
        messages.findViewById(R.id.u_linearlayout_create_group).performClick();
        ChatDialogActivity page = (ChatDialogActivity) open(messages);
        ListView people = page.findViewById(R.id.ChatAddMemberListView);
        CommunityServer.waitFor(() -> row(people, "Following") >= 0);
        if (row(people, "Rosy Brand") < 0) {
            people.performItemClick(people.getAdapter().getView(row(people, "Following"), null, people), row(people, "Following"), 0);
        }
        int pick = row(people, "Rosy Brand");
        people.performItemClick(people.getAdapter().getView(pick, null, people), pick, 0);
        CommunityServer.waitFor(() -> page.picker.getTokenObjects().size() == 1);
        pick = row(people, "Rosy Brand");
        people.performItemClick(people.getAdapter().getView(pick, null, people), pick, 0);
        CommunityServer.waitFor(() -> page.picker.getTokenObjects().isEmpty());
        assertTrue(page.picker.getSelectedIds().isEmpty());
        ChatManager.getInstance().disconnect();
        AccountManager.clearAccount(false, false, null);
    }

    /** Names typed in the "To" field narrow the people listed, each time the typing pauses. */
    @Test
    public void typingANameNarrowsThePeopleListed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CommunityServer.start();
        signIn("amy@bc.example", "amy-pass", 1003L);
        Activity messages = messages();
        messages.findViewById(R.id.u_linearlayout_create_group).performClick();
        ChatDialogActivity page = (ChatDialogActivity) open(messages);
        ListView people = page.findViewById(R.id.ChatAddMemberListView);
        CommunityServer.waitFor(() -> row(people, "Following") >= 0);
        if (row(people, "Rosy Brand") < 0) {
            people.performItemClick(people.getAdapter().getView(row(people, "Following"), null, people), row(people, "Following"), 0);
        }
        page.picker.completeView.append("Ben");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        CommunityServer.waitFor(() -> row(people, "Rosy Brand") < 0);
        page.picker.completeView.setText("Ros");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        CommunityServer.waitFor(() -> row(people, "Rosy Brand") >= 0);
        ChatManager.getInstance().disconnect();
        AccountManager.clearAccount(false, false, null);
    }

    /**
     * Fay, who has just signed up and follows Amy, picks Amy in a new message and writes: Amy gets
     * it and answers, and the answer shows on Fay's chat page. Then Amy, signed in on the app and
     * following Fay, starts a chat with her the same way, and Fay's own connection gets it.
     */
    @Test
    public void aNewAccountChatsWithAUserOfTheDataFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CommunityServer.start();
        CommunityServer.await(NetworkUser.createAccount("fay@bc.example", "fay-pass", "1999-04-02"));
        NetworkUser.SignInResult fay = signIn("fay@bc.example", "fay-pass", 1001L);
        String fayJid = fay.userInfo.id + "@" + XmppServer.DOMAIN;
        ChatManager amy = new ChatManager();
        amy.connect(AMY, "amy-pass", false, null);
        CommunityServer.waitFor(amy::isConnected);
        BlockingQueue<ChatManager.Entry> toAmy = new LinkedBlockingQueue<>();
        amy.addMessageListener(toAmy::add);
        ChatDialogActivity page = newMessage("Amy", "Hi Amy, I'm new here");
        ChatManager.Entry entry = toAmy.poll(10, TimeUnit.SECONDS);
        assertNotNull("the message did not arrive", entry);
        assertEquals(fayJid, entry.chatId);
        assertEquals("Hi Amy, I'm new here", entry.body);
        amy.sendMessage(fayJid, "Welcome, Fay!");
        CommunityServer.waitFor(() -> page.entries.stream().anyMatch(e -> "Welcome, Fay!".equals(e.body)));
        ChatManager.getInstance().disconnect();
        amy.disconnect();
        AccountManager.clearAccount(false, false, null);

        ChatManager fayElsewhere = new ChatManager();
        fayElsewhere.connect(fayJid, "fay-pass", false, null);
        CommunityServer.waitFor(fayElsewhere::isConnected);
        BlockingQueue<ChatManager.Entry> toFay = new LinkedBlockingQueue<>();
        fayElsewhere.addMessageListener(toFay::add);
        signIn("amy@bc.example", "amy-pass", fay.userInfo.id);
        newMessage("fay", "Hi Fay, welcome!");
        entry = toFay.poll(10, TimeUnit.SECONDS);
        assertNotNull("the message did not arrive", entry);
        assertEquals(AMY, entry.chatId);
        assertEquals("Hi Fay, welcome!", entry.body);
        ChatManager.getInstance().disconnect();
        fayElsewhere.disconnect();
        AccountManager.clearAccount(false, false, null);
    }

    /**
     * Chats stay with their user: Yara, just signed up, writes to Amy and logs out from Settings;
     * Amy, signed in on the phone, sees her chat with Yara under Yara's name and not Yara's own chat
     * (titled Amy); after Amy logs out, a user who signs up sees none of their chats ("No chats yet").
     */
    @Test
    public void signingOutTakesTheUsersChatsAlong() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CommunityServer.start();
        CommunityServer.await(NetworkUser.createAccount("yara@bc.example", "yara-pass", "1998-05-06"));
        NetworkUser.SignInResult yara = signIn("yara@bc.example", "yara-pass", 1001L);
        newMessage("Amy", "Hi Amy, which shade?");
        logOut();

        signIn("amy@bc.example", "amy-pass", yara.userInfo.id);
        Activity messages = messages();
        CommunityServer.waitFor(() -> titles(messages).contains("yara"));
        assertFalse(titles(messages).contains("Amy"));
        logOut();

        CommunityServer.await(NetworkUser.createAccount("zoe@bc.example", "zoe-pass", "2000-01-02"));
        signIn("zoe@bc.example", "zoe-pass", 1001L);
        Activity zoesMessages = messages();
        CommunityServer.waitFor(ChatManager.getInstance()::isConnected);
        // The official news group may come to a new sign-in as to a new install; no one else's chat does.
        List<String> zoes = titles(zoesMessages);
        if (!zoes.remove("Beauty news")) {
            assertTrue(zoesMessages.findViewById(R.id.empty_layout_messages).isShown());
        }
        assertEquals(Collections.emptyList(), zoes);
        ChatManager.getInstance().disconnect();
        AccountManager.clearAccount(false, false, null);
    }

    /** Settings' "Log out" (it says so), then its dialog's "Log out"; the page closes, signed out. */
    private static void logOut() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView button = settings.findViewById(R.id.bc_log_out_btn);
        assertTrue(button.isShown());
        assertEquals("Log out", button.getText().toString());
        button.performClick();
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Log out"));
        CommunityServer.waitFor(settings::isFinishing);
        assertNull(AccountManager.getAccountToken());
    }

    /** Messages, from the community page's message button. */
    private static Activity messages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bc_home_message_btn).performClick();
        return open(main);
    }

    /** The titles of the chats and message requests that Messages lists. */
    private static List<String> titles(Activity messages) {
        List<String> titles = new ArrayList<>();
        for (int list : new int[]{R.id.pendingGroupListView, R.id.listView}) {
            ListView rows = messages.findViewById(list);
            for (int i = 0; i < rows.getCount(); i++) {
                titles.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.bc_notification_main_desc)).getText().toString());
            }
        }
        return titles;
    }

    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Signs in on the app as that user, who follows the user of that id, once the chat module has their chat account. */
    private static NetworkUser.SignInResult signIn(String email, String password, long follows) throws Exception {
        NetworkUser.SignInResult signedIn = CommunityServer.await(NetworkUser.signIn(email, password));
        CommunityServer.await(NetworkUser.followUser(signedIn.token, follows));
        AccountManager.signedIn(signedIn.token, signedIn.userInfo, AccountManager.AccountSource.EMAIL, email);
        CommunityServer.waitFor(AppContext.getInstance()::isLoggedIn);
        return signedIn;
    }

    /** From the community page's message button and the chat list's "+": picks the person followed of that name, writes and sends. */
    private static ChatDialogActivity newMessage(String name, String text) throws Exception {
        Activity messages = messages();
        messages.findViewById(R.id.u_linearlayout_create_group).performClick();
        ChatDialogActivity page = (ChatDialogActivity) open(messages);
        ListView people = page.findViewById(R.id.ChatAddMemberListView);
        CommunityServer.waitFor(() -> row(people, "Following") >= 0);
        if (row(people, name) < 0) {
            people.performItemClick(people.getAdapter().getView(row(people, "Following"), null, people), row(people, "Following"), 0);
        }
        int pick = row(people, name);
        people.performItemClick(people.getAdapter().getView(pick, null, people), pick, 0);
        CommunityServer.waitFor(() -> page.picker.getTokenObjects().size() == 1);
        ((EditText) page.findViewById(R.id.message_edit_text)).setText(text);
        page.findViewById(R.id.message_btn).performClick();
        CommunityServer.waitFor(() -> page.chatId != null);
        return page;
    }

    /** The list's row showing text (a person's name or a section's title), or -1. */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))
                    || view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private static Activity open(Activity from) throws ClassNotFoundException {
        Intent opened = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
    }
}
