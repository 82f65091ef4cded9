package push;

import android.content.Intent;

import app.db.AppContext;

import com.torletro.you.chat.ChatManager;

/**
 * A chat push (a user's message waiting on the chat server): connects the chat with the kept
 * account, so the server hands over what waits. False when no chat account is signed in.
 */
public final class PushMessageHandler {
    private PushMessageHandler() {
    }

    public static boolean handle(Intent intent) {
        AppContext appContext = AppContext.getInstance();
        if (!appContext.isLoggedIn()) {
            return false;
        }
        ChatManager.getInstance().connect(appContext.getJid(), appContext.getPassword(), false, null);
        return true;
    }
}
